package com.google.firebase.installations;

/**
 * Stand-in for FirebaseInstallationsApi as the Firebase Performance module names it: a type only.
 */
public interface FirebaseInstallationsApi {
}
