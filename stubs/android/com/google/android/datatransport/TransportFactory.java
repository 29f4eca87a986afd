package com.google.android.datatransport;

/**
 * Stand-in for the data transport's TransportFactory as the Firebase Performance module names it:
 * a type only.
 */
public interface TransportFactory {
}
