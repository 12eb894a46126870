package app.logging;

import android.util.Log;

public class LogHelper {
    /**
     * Logs the message at debug level with the category as its tag.
     */
    public static void log(String category, String message) {
        Log.d(category, message);
    }
}
