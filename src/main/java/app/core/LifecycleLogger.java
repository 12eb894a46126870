package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs every activity callback verbosely under the tag "Lifecycle", the way the activities log
 * their own.
 */
public class LifecycleLogger implements Application.ActivityLifecycleCallbacks {

    private static void log(Activity activity, String callback) {
        Log.v("Lifecycle", activity.getClass().getSimpleName() + "." + callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onActivityCreated(" + savedInstanceState + ")");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onActivityStarted()");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onActivityResumed()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onActivityPaused()");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onActivityStopped()");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log(activity, "onActivitySaveInstanceState(" + outState + ")");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onActivityDestroyed()");
    }
}
