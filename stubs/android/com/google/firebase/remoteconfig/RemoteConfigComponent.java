package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's RemoteConfigComponent: a type the perf module names, with
 * no member called.
 */
public class RemoteConfigComponent {
}
