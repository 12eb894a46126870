package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

/**
 * The app's static holder: the analytics and crash-report instances the Application stores, and
 * the helpers the screens share.
 */
public class AppServices {
    public static FirebaseAnalytics analytics;
    public static FirebaseCrashlytics crashlytics;

    /**
     * Logs an analytics event with its parameters.
     */
    public static void logEvent(String event, Bundle params) {
        analytics.a.e(null, event, params, false, true, null);
    }

    /**
     * The string resource named prefix plus the constant's name in lower case, e.g.
     * "travel_card_type_" and ANONYMOUS give R.string.travel_card_type_anonymous.
     */
    public static String enumString(Context context, String prefix, Enum value) {
        return context.getString(context.getResources().getIdentifier(
                prefix + value.name().toLowerCase(Locale.ROOT), "string", context.getPackageName()));
    }
}
