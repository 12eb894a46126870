/*
 * Robolectric tests of the scan screen: how it reports missing, disabled and enabled NFC, and what
 * happens when a card tag arrives as a new intent. Each read test enables NFC through TestHost and
 * delivers a tag intent. It then waits with TestHost.awaitRead for the background read and its
 * main-thread callback. Last it checks the progress dialog, the started activity, the last toast
 * or the recorded analytics event. Card images come from sample files or TestHost.card, and
 * FakeMifareCard makes them into tags whose MIFARE Classic calls a Robolectric shadow answers from
 * the image.
 */
package com.elvavel.rejsekort.scanner.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.card.ReadResult;
import app.core.AppServices;
import app.travelcard.CardType;

import com.elvavel.rejsekort.scanner.result.ResultActivity;
import com.elvavel.rejsekortscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.nfc.FakeMifareCard;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Resolves a string resource through the test application, so expected texts follow the same
     * resources the screen uses.
     */
    private static String string(int id) {
        return TestHost.app().getString(id);
    }

    private static ScanActivity scan() {
        // setup() takes the activity through create, start and resume, so the info text and
        // overlay are already set when the tests read them.
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    /** Hands the tag to a scan screen and returns the toast the read ends with. */
    private static String toastAfterReading(Intent tagIntent) throws Exception {
        // A refused card always comes after NFC is on, so every call enables it first; the screen
        // must be ready to read.
        TestHost.enableNfc();
        // A fresh activity on each call, so a test can read several tags in a row without one
        // read's dialog or started activity leaking into the next.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        // Clears earlier toasts, so the returned text belongs to this read only.
        ShadowToast.reset();
        controller.newIntent(tagIntent);
        TestHost.awaitRead();
        assertFalse(controller.get().progressDialog.isShowing());
        // A refused or failed read must end on the scan screen: no activity is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void withoutNfcTheScreenSaysSo() {
        // NFC is not enabled here, so the screen must report it as unsupported, in red, with the
        // overlay shown.
        ScanActivity activity = scan();
        assertEquals(string(R.string.message_nfcnotsupported), activity.infoView.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.travelcard_red), activity.infoView.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.iconOverlay.getVisibility());
    }

    @Test
    public void withNfcOffTappingTheMessageOpensTheNfcSettings() {
        // The device now has the NFC feature, but its adapter is not turned on, which is a
        // different message from having no NFC.
        shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ScanActivity activity = scan();
        assertEquals(string(R.string.message_nfcnotactivated), activity.infoView.getText().toString());
        assertEquals(View.VISIBLE, activity.iconOverlay.getVisibility());
        activity.infoView.performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withNfcOnTheScreenIsReadyForCards() {
        TestHost.enableNfc();
        ScanActivity activity = scan();
        assertEquals(string(R.string.info_text), activity.infoView.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.travelcard_black), activity.infoView.getCurrentTextColor());
        assertEquals(View.GONE, activity.iconOverlay.getVisibility());
        // The adapter's enabled activity is this one, so tags are dispatched to the screen while
        // it is in front.
        assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
    }

    @Test
    public void aReadCardGoesToTheResultScreenAndIsLogged() throws Exception {
        TestHost.enableNfc();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        controller.newIntent(TestHost.cardIntent(TestHost.sample("checked_out")));
        // The dialog shows as soon as the tag arrives, before the read has run; awaitRead must
        // come after this check.
        assertTrue(controller.get().progressDialog.isShowing());
        TestHost.awaitRead();
        assertFalse(controller.get().progressDialog.isShowing());

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        // The whole read result travels to the result screen as the "CARD" parcelable extra.
        ReadResult result = next.getParcelableExtra("CARD");
        assertEquals(0x11223344L, result.travelcard.serialNumber);
        assertEquals("Keyset 1", result.keyProvider.getName());
        assertEquals(CardType.STRICTLY_PERSONALIZED_CARD, result.travelcard.details.cardType);
        assertEquals(15000, result.travelcard.getPurse().dynamicTcpu.getPurseValue());
        assertTrue(result.blockCount > 0);

        // The read is logged as the newest event, so the check looks at the last recorded name and
        // its parameters, not the first.
        int last = AppServices.analytics.a.eventNames.size() - 1;
        assertEquals("control_reading", AppServices.analytics.a.eventNames.get(last));
        Bundle params = AppServices.analytics.a.eventParams.get(last);
        assertTrue(params.getBoolean("success"));
        // The logged count must match the one carried in the result, so both come from the same
        // read.
        assertEquals(result.sectorAuthCount, params.getInt("sector_auth_count"));
        assertEquals("Keyset 1", params.getString("key_provider"));
        assertEquals(CardType.STRICTLY_PERSONALIZED_CARD.ordinal(), params.getInt("card_type"));
        assertTrue(params.getBoolean("purse_active"));
    }

    @Test
    public void aCardThatLaunchesTheAppIsReadAndOtherIntentsAreIgnored() throws Exception {
        TestHost.enableNfc();
        ScanActivity launched = Robolectric.buildActivity(ScanActivity.class,
                TestHost.cardIntent(TestHost.sample("checked_out"))).setup().get();
        TestHost.awaitRead();
        assertNotNull(shadowOf(launched).getNextStartedActivity().getParcelableExtra("CARD"));

        ScanActivity activity = scan();
        // An intent without the tag-discovered action must not start a read, so no dialog appears.
        activity.handleIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void cardsNoKeySetFitsAreRefused() throws Exception {
        assertEquals(string(R.string.message_card_unknown_keys), toastAfterReading(TestHost.cardIntent(TestHost.sample("unknown_keys"))));
        // The 4K sample image with SAK 0x08 makes the framework see a 1K card, so the screen
        // refuses it as not a 4K card.
        assertEquals(string(R.string.message_card_not_4k),
                toastAfterReading(TestHost.tagIntent(new FakeMifareCard(TestHost.sample("checked_out")).toTag((short) 0x08))));

        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x03});
        // A tag with NfcA only and no MifareClassic technology, with its own SAK and ATQA.
        Intent desfire = TestHost.tagIntent(Tag.createMockTag(new byte[] {1, 2, 3, 4, 5, 6, 7},
                new int[] {TagTechnology.NFC_A}, new Bundle[] {nfcA}, 0L));
        // a phone that reads MIFARE Classic: the card isn't one; otherwise the phone can't tell
        assertEquals(string(R.string.message_card_read_error), toastAfterReading(desfire));
        // Declaring this system feature makes the same tag refused as a non-MIFARE Classic card
        // instead of failing as a read error.
        shadowOf(TestHost.app().getPackageManager()).setSystemFeature("com.nxp.mifare", true);
        assertEquals(string(R.string.message_card_not_mifare_classic), toastAfterReading(desfire));
    }

    @Test
    public void aHardBlockedCardIsRefused() throws Exception {
        assertEquals(string(R.string.message_card_is_blocked), toastAfterReading(TestHost.cardIntent(TestHost.sample("blocked"))));
    }

    @Test
    public void failedReadsTellTheUser() throws Exception {
        FakeMifareCard removed = new FakeMifareCard(TestHost.sample("checked_out"));
        Tag tag = removed.toTag();
        // Without the image in its tech extras, the shadow's connect throws TagLostException,
        // which the screen reports as a lost card.
        tag.getTechExtras(TagTechnology.MIFARE_CLASSIC).remove(FakeMifareCard.EXTRA_IMAGE);
        assertEquals(string(R.string.message_card_lost), toastAfterReading(TestHost.tagIntent(tag)));

        // An intent with the right action but no EXTRA_TAG ends in the generic read error.
        assertEquals(string(R.string.message_card_read_error), toastAfterReading(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)));

        // A built card image changed through bits, which the screen cannot read and reports as a
        // generic read error.
        byte[] unknownVersion = TestHost.card(0x0A0B0C0D).bits(1, 16, 6, 9).image;
        assertEquals(string(R.string.message_card_read_error), toastAfterReading(TestHost.cardIntent(unknownVersion)));
    }

    @Test
    public void theErrorReportCarriesVersionDeviceAndOs() {
        ScanActivity activity = scan();
        // Runs pending main-thread work before the toolbar menu is looked up, so the report item
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menuitemreporterror));

        // The started intent carries the email intent in EXTRA_INTENT; its fields are checked, not
        // the outer one's.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(string(R.string.error_feedback_email_address), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(string(R.string.error_feedback_email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("App version: 2.2004.160 (220400160)"));
        assertTrue(text, text.contains("Android: " + android.os.Build.VERSION.RELEASE));
    }
}
