/*
 * Stand-in for the mobile-ads SDK's mediation listener, whose remote end gets the ad metadata.
 */
package c.c.b.b.f.a;

import android.os.Bundle;
import android.os.RemoteException;

public class yh {
    public final Remote a;

    public yh(Remote a) {
        this.a = a;
    }

    public interface Remote {
        void W(Bundle adMetadata) throws RemoteException;
    }
}
