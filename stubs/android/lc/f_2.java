package lc;

/**
 * Stand-in for FirebaseApp (R8 name lc.f_2) as the Firebase Performance module names it: a type
 * only.
 */
public class f_2 {
}
