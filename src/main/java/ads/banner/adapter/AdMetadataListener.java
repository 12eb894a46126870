/*
 * Reacts to a callback by reading the adapter's current ad metadata bundle and passing it to the
 * adapter's listener, and does nothing when either the metadata source or the listener is absent.
 */
package ads.banner.adapter;

import android.os.Bundle;
import android.os.RemoteException;

import c.c.b.b.a.d0.a_2;
import c.c.b.b.c.k;
import c.c.b.b.f.a.yh;

import com.google.ads.mediation.AbstractAdViewAdapter;

import java.util.Objects;

/**
 * Passes changed ad metadata of the adapter's ad on to its listener.
 */
public final class AdMetadataListener extends a_2 {

    public final AbstractAdViewAdapter adapter;

    public AdMetadataListener(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void K() {
        // Both lookups must be non-null, otherwise the whole call is skipped without any message.
        if (AbstractAdViewAdapter.zzb(adapter) != null && AbstractAdViewAdapter.zza(adapter) != null) {
            Bundle adMetadata = AbstractAdViewAdapter.zzb(adapter).getAdMetadata();
            yh listener = (yh) AbstractAdViewAdapter.zza(adapter);
            Objects.requireNonNull(listener);
            k.j("#008 Must be called on the main UI thread.");
            k.g3("Adapter called onAdMetadataChanged.");
            try {
                listener.a.W(adMetadata);
            } catch (RemoteException e) {
                k.b3("#007 Could not call remote method.", e);
            }
        }
    }
}
