/*
 * Checks what application startup leaves behind under Robolectric, which creates the application
 * before each test. It covers the analytics and crash reporting instances stored in AppServices,
 * the version and device id log lines, and a Lifecycle log line for each activity callback.
 */
package com.elvavel.rejsekort.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.AppServices;
import c.c.d.c_2;

import com.elvavel.rejsekort.scanner.scanning.ScanActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class RejsekortScannerApplicationTest {

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startSetsUpServicesAndLogsEveryActivityCallback() {
        FirebaseAnalytics analytics = AppServices.analytics;
        assertSame(FirebaseAnalytics.getInstance(TestHost.app()), analytics);
        // The analytics session timeout is 300000 ms, which is five minutes.
        assertEquals(300000L, analytics.a.sessionTimeoutMs);
        assertSame(c_2.b().d.a(FirebaseCrashlytics.class), AppServices.crashlytics);
        assertTrue(logged("Application", "VERSION_NAME: 2.2004.160"));
        assertTrue(logged("Application", "DeviceId="));

        // the analytics instance is stored once
        ((RejsekortScannerApplication) TestHost.app()).onCreate();
        assertSame(analytics, AppServices.analytics);

        // Driving ScanActivity through create, start, resume, pause, stop and destroy must log
        // each callback under the tag Lifecycle, prefixed with the activity's class name. The
        // created callback shows null because setup passes no saved state.
        Robolectric.buildActivity(ScanActivity.class).setup().pause().stop().destroy();
        for (String callback : new String[] {"onActivityCreated(null)", "onActivityStarted()", "onActivityResumed()",
                "onActivityPaused()", "onActivityStopped()", "onActivityDestroyed()"})
            assertTrue(callback, logged("Lifecycle", "ScanActivity." + callback));
    }
}
