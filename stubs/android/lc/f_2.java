package lc;

/**
 * Stand-in for FirebaseApp (R8 name lc.f_2) as the Firebase Performance module names it: a type
 * only. firebase-common's FirebaseApp cannot be built here: its constructor needs
 * firebase-annotations, which is not served.
 */
public class f_2 {
}
