package qd;

/**
 * Stand-in for FirebaseInstallationsApi (R8 name qd.e_2) as the Firebase Performance module names
 * it: a type only.
 */
public interface e_2 {
}
