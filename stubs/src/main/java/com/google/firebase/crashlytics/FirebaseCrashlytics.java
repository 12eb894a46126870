/*
 * Stand-in for the crash-report service's client; the app only stores it.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
}
