/*
 * Stand-in for the analytics service's measurement object: records and logs each event it is
 * given, with its parameters, so that what the app logged can be read back.
 */
package c.c.b.b.f.e;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class h {
    /** Runs each task given to it at once, on the calling thread. */
    public final Executor c_4 = Runnable::run;

    /** Session timeout in milliseconds, as the last task of type o set it. */
    public long sessionTimeoutMs;

    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();

    public void e(String origin, String name, Bundle params, boolean b1, boolean b2, Long timestamp) {
        eventNames.add(name);
        eventParams.add(params);
        Log.i("Analytics", "event " + name + " " + params);
    }
}
