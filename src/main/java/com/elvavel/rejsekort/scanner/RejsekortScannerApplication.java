/*
 * Sets up app-wide services when the process starts. It stores the analytics and crash-reporting
 * instances in AppServices static fields and logs fixed build values along with device details. It
 * then registers a LifecycleLogger so that activity lifecycle events are logged.
 * Application.onCreate runs before any activity is created, so activities that read AppServices
 * find these fields already set.
 */
package com.elvavel.rejsekort.scanner;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.core.AppServices;
import app.core.LifecycleLogger;
import c.c.b.b.f.e.h;
import c.c.b.b.f.e.o;
import c.c.d.c_2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;
import java.util.Objects;

public class RejsekortScannerApplication extends Application {
	/**
	 * The secure-settings ANDROID_ID for this device, set in onCreate and printed in the device
	 * log line.
	 */
	public String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		Context appContext = getApplicationContext();
		// The analytics instance is stored in AppServices.analytics only while it is empty, so only
		// the first call stores an instance and queues the task.
		if (AppServices.analytics == null) {
			h measurement = (AppServices.analytics = FirebaseAnalytics
					.getInstance(appContext.getApplicationContext())).a;
			// queue a 300000 ms setting task on the analytics executor
			o task = new o(measurement, 300000L);
			// The task runs on an executor, so onCreate goes on without waiting for it.
			measurement.c_4.execute(task);
		}
		c_2 firebaseApp = c_2.b();
		firebaseApp.a();
		FirebaseCrashlytics crashlytics = firebaseApp.d.a(FirebaseCrashlytics.class);
		// Throws NullPointerException with this message when the component lookup returns null, so
		// startup fails instead of AppServices.crashlytics holding null.
		Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
		// Set only after the null check above, so AppServices.crashlytics is non-null once
		// onCreate returns.
		AppServices.crashlytics = crashlytics;

		Log.v("Lifecycle", "Creating Application");
		// Every value here is a literal, so each run logs the same build info; FULL_VERSION_NAME
		// comes out as 2.2004.160-FREE-FREE-RELEASE because the flavor and build type are
		// upper-cased and appended.
		Log.v("Application", String
				.format("Application info:\nAPPLICATION_ID: %s\nBUILD_TYPE: %s\nFLAVOR: %s\nGIT_VERSION_NAME: %s\nFULL_VERSION_NAME: %s\nVERSION_NAME: %s\nVERSION_CODE: %s\nDEBUG: %s",
						"com.example.rejsekortscanner", "release",
						"free", "2.2004.160-FREE",
						"2.2004.160-FREE-" + "free".toUpperCase() + "-"
								+ "release".toUpperCase(),
						"2.2004.160", 220400160,
						Boolean.toString(false)));
		// Stored in the public deviceId field before it is logged with the Build constants below.
		deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		Log.v("Application", String
				.format("\nDeviceId=%s\nLanguage: %s\nManufacturer=%s\nBrand=%s\nModel=%s\nBoard=%s\nHardware=%s\nDisplay: %s\nFingerprint=%s\nHost: %s\nId=%s\nProduct=%s\nSerial=%s\nUser: %s\nTime: %s\nType: %s",
						deviceId, Locale.getDefault().getLanguage(),
						android.os.Build.MANUFACTURER, android.os.Build.BRAND,
						android.os.Build.MODEL, android.os.Build.BOARD,
						android.os.Build.HARDWARE, android.os.Build.DISPLAY,
						android.os.Build.FINGERPRINT, android.os.Build.HOST,
						android.os.Build.ID, android.os.Build.PRODUCT,
						android.os.Build.SERIAL, android.os.Build.USER,
						android.os.Build.TIME, android.os.Build.TYPE));

		// Registered last; activities created after this point get their lifecycle events logged.
		registerActivityLifecycleCallbacks(new LifecycleLogger());
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Log.v("Application", "Configuration change for Application");
	}
}
