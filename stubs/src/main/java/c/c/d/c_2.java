/*
 * Stand-in for the crash-report service's default app: holds the registered components, among
 * them the FirebaseCrashlytics instance the Application looks up.
 */
package c.c.d;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static c_2 defaultApp;

    public final Components d = new Components();

    private c_2() {
        d.components.put(FirebaseCrashlytics.class, new FirebaseCrashlytics());
    }

    public static synchronized c_2 b() {
        if (defaultApp == null)
            defaultApp = new c_2();
        return defaultApp;
    }

    /** Checks the app is usable; the stand-in is never deleted, so it always is. */
    public void a() {
    }

    public static class Components {
        final Map<Class<?>, Object> components = new HashMap<>();

        /** The registered component of that class, or null. */
        public <T> T a(Class<T> type) {
            return type.cast(components.get(type));
        }
    }
}
