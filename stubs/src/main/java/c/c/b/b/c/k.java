/*
 * Stand-in for the mobile-ads SDK's checks and logging.
 */
package c.c.b.b.c;

import android.os.Looper;
import android.util.Log;

public class k {
    /** Throws with the message unless called on the main thread. */
    public static void j(String message) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException(message);
    }

    public static void g3(String message) {
        Log.i("Ads", message);
    }

    public static void b3(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
