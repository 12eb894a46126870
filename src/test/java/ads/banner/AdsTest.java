/*
 * Robolectric tests for the banner ad types: AdSize equality, hashing and printing by value, and
 * how an AdMetadataListener tied to an AbstractAdViewAdapter passes the adapter's ad metadata to
 * the adapter's listener. The metadata test builds up the adapter state step by step: first no
 * listener, then a listener without an ad, then both, and then a listener that throws. After each
 * step it checks what the collecting list and the log hold.
 */
package ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;

import ads.banner.adapter.AdMetadataListener;

import c.c.b.b.f.a.yh;

import com.google.ads.mediation.AbstractAdViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void adSizesCompareHashAndPrintByValue() {
        assertEquals(new AdSize(320, 50), AdSize.BANNER);
        assertEquals(new AdSize(320, 50).hashCode(), AdSize.BANNER.hashCode());
        for (AdSize other : new AdSize[] {AdSize.AUTO, AdSize.MEDIUM_RECTANGLE, AdSize.FULL_BANNER, AdSize.LEADERBOARD, AdSize.WIDE_SKYSCRAPER})
            assertNotEquals(AdSize.BANNER, other);
        assertNotEquals(AdSize.BANNER, null);
        assertEquals("320x50", AdSize.BANNER.toString());
    }

    @Test
    public void metadataChangesReachTheListener() {
        List<Bundle> received = new ArrayList<>();
        AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() { };
        AdMetadataListener listener = new AdMetadataListener(adapter);
        listener.K();
        adapter.listener = new yh(received::add);
        listener.K();
        // Neither the bare adapter nor an adapter with a listener but no ad puts anything in the
        // list.
        assertTrue(received.isEmpty());

        adapter.ad = new AbstractAdViewAdapter.Ad();
        listener.K();
        assertEquals(1, received.size());
        // The very bundle the ad reports arrives, not merely an equal one.
        assertSame(adapter.ad.getAdMetadata(), received.get(0));

        adapter.listener = new yh(metadata -> {
            throw new RemoteException("gone");
        });
        // The test does not catch the RemoteException, so it must not escape; the exception is
        // expected in the log under the tag Ads instead.
        listener.K();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("#007")));
    }
}
