/*
 * Stand-in for the mobile-ads SDK's mediation adapter: holds the listener ad events go to and the
 * loaded ad.
 */
package com.google.ads.mediation;

import android.os.Bundle;

public abstract class AbstractAdViewAdapter {
    public Object listener;
    public Ad ad;

    /** The adapter's listener, or null. */
    public static Object zza(AbstractAdViewAdapter adapter) {
        return adapter.listener;
    }

    /** The adapter's ad, or null before one is loaded. */
    public static Ad zzb(AbstractAdViewAdapter adapter) {
        return adapter.ad;
    }

    public static class Ad {
        public final Bundle metadata = new Bundle();

        public Bundle getAdMetadata() {
            return metadata;
        }
    }
}
