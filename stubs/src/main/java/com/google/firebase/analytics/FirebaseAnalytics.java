/*
 * Stand-in for the analytics service's entry point (the real SDK can't be had here): one instance
 * per process, holding the measurement object that records what the app logs.
 */
package com.google.firebase.analytics;

import android.content.Context;

import c.c.b.b.f.e.h;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final h a = new h();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }
}
