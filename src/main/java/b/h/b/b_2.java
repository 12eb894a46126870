package b.h.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NavUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

/**
 * The app's static holder: the analytics and crash-report instances the Application stores, and
 * the helpers the screens share.
 */
public class b_2 {
    public static FirebaseAnalytics m_2;
    public static FirebaseCrashlytics n;

    /**
     * Logs an analytics event the way ScanActivity.onCardRead does.
     */
    public static void S(String event, Bundle params) {
        m_2.a.e(null, event, params, false, true, null);
    }

    /**
     * The string resource named prefix plus the constant's name in lower case, e.g.
     * "travel_card_type_" and ANONYMOUS give R.string.travel_card_type_anonymous.
     */
    public static String E(Context context, String prefix, Enum value) {
        return context.getString(context.getResources().getIdentifier(
                prefix + value.name().toLowerCase(Locale.ROOT), "string", context.getPackageName()));
    }

    /**
     * The intent for the activity's parent named in the manifest, or null.
     */
    public static Intent G(Activity activity) {
        return NavUtils.getParentActivityIntent(activity);
    }
}
