/*
 * Shared helpers for the scan and result tests: they turn on the phone's NFC, load or build card
 * images, and wrap images in tag intents as Android delivers them. awaitRead is what makes reads
 * deterministic, as it waits for the background reader and then runs the main looper. resultIntent
 * chains these steps to get the intent a read starts the result screen with.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import app.card.reader.KeyProvider;
import app.core.scanner.ui.BaseScanActivity;
import app.travelcard.CardImageBuilder;
import app.travelcard.CardStatus;
import app.travelcard.CardType;
import app.travelcard.EnablementStatus;

import com.elvavel.rejsekort.scanner.scanning.ScanActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.nfc.FakeMifareCard;

/** What the tests share: the phone's NFC, card images and reads as Android delivers them. */
public final class TestHost {
    /**
     * One hour in milliseconds, the unit hoursAgo scales by.
     */
    public static final long HOUR = 3600000L;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void enableNfc() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The feature flag alone leaves the adapter off; both are needed for the screen to be
        // ready for cards.
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
    }

    public static byte[] sample(String name) throws IOException {
        // Resolved against the working directory, so "checked_out" reads samples/checked_out.mfd.
        return Files.readAllBytes(Paths.get("samples", name + ".mfd"));
    }

    public static KeyProvider keySet(int index) throws Exception {
        // Index into the key sets loaded from the app's resources; index 0 is the one card builds
        // images with.
        return KeyProvider.load(app().getResources()).get(index);
    }

    /** A valid card with an active purse of 150,00 kr and an empty event log. */
    public static CardImageBuilder card(int uid) throws Exception {
        return new CardImageBuilder(uid, keySet(0)).info(42, 12418, CardStatus.ENABLED, CardType.PERSONALIZED_CARD)
                .status(0).profile(2, 1024, 1, true)
                .purse(15000, CardStatus.ENABLED, EnablementStatus.ENABLED, 30000, 10000)
                .checkInCheckOutRecord(1);
    }

    public static Date hoursAgo(double hours) {
        // For example 1.5 gives 5400000 ms before now; the cast drops any fraction of a
        // millisecond.
        return new Date(System.currentTimeMillis() - (long) (hours * HOUR));
    }

    public static Intent tagIntent(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    public static Intent cardIntent(byte[] image) {
        // Uses the default SAK of FakeMifareCard.toTag, so the framework sees a 4K card.
        return tagIntent(new FakeMifareCard(image).toTag());
    }

    /** Lets the running card read finish and its callback run. */
    public static void awaitRead() throws Exception {
        // Queues an empty task on the reader executor and blocks until it has run.
        BaseScanActivity.READER.submit(() -> { }).get();
        // Then runs the main looper's pending work, where the read's outcome is handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads the card on the scan screen and returns the intent it starts ResultActivity with. */
    public static Intent resultIntent(byte[] image) throws Exception {
        enableNfc();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        scan.newIntent(cardIntent(image));
        awaitRead();
        // Null if the read started no activity, as with a refused or failed card.
        return shadowOf(scan.get()).getNextStartedActivity();
    }
}
