/*
 * Robolectric tests for ResultActivity, which shows a decoded card on a status page, a history
 * page and a details page. Each test turns a card image, built with CardImageBuilder or taken from
 * a TestHost sample, into a result intent, runs the activity through setup and then reads the
 * fragments' views. Later tests cover a new card read arriving while the screen is open, the sound
 * played for each card state, and the error report with its compressed block dump. The last ones
 * cover up navigation, recreation, and read errors that send the user back to ScanActivity.
 */
package com.elvavel.rejsekort.scanner.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import app.card.error.KeysetException;
import app.card.error.KeysetException.KeysetReason;
import app.card.error.TagReadException;
import app.card.error.TagReadException.TagReadReason;
import app.core.AppServices;
import app.travelcard.CardData;
import app.travelcard.CardImageBuilder;
import app.travelcard.CardStatus;
import app.travelcard.EnablementStatus;
import app.travelcard.event.CardEvent;
import app.travelcard.event.EventType;
import app.travelcard.util.TravelcardFormat;

import com.elvavel.rejsekort.scanner.scanning.ScanActivity;
import com.elvavel.rejsekortscanner.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Expected texts come from the same string resources the screen uses, formatted with the given
     * arguments.
     */
    private static String string(int id, Object... args) {
        return TestHost.app().getString(id, args);
    }

    /**
     * Builds the activity from TestHost's result intent for the image and runs it through create,
     * start and resume, so its fragments are laid out before any view is read.
     */
    private static ActivityController<ResultActivity> open(byte[] image) throws Exception {
        return Robolectric.buildActivity(ResultActivity.class, TestHost.resultIntent(image)).setup();
    }

    private static String status(byte[] image) throws Exception {
        return open(image).get().statusFragment.statusView.getText().toString();
    }

    /**
     * Yields the drawable resource id the image view was set from, for comparison with R.drawable
     * ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so repeated calls each
     * check a separate start.
     */
    private static void assertStartedScanActivity(ResultActivity activity) {
        assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts of a history row: title, cost, each event line with its amount, warning shown. */
    private static String row(View row) {
        StringBuilder text = new StringBuilder();
        text.append(((TextView) row.findViewById(R.id.eventGroupTitle)).getText()).append(" | ")
                .append(((TextView) row.findViewById(R.id.eventGroupCost)).getText());
        ViewGroup events = row.findViewById(R.id.eventListContainer);
        // Children without an eventDescription are skipped, and each event's amount follows its
        // description with no separator, as the expected strings below show.
        for (int i = 0; i < events.getChildCount(); i++) {
            TextView description = events.getChildAt(i).findViewById(R.id.eventDescription);
            if (description != null)
                text.append(" | ").append(description.getText())
                        .append(((TextView) events.getChildAt(i).findViewById(R.id.eventAmount)).getText());
        }
        if (row.findViewById(R.id.incomplete_warning).getVisibility() == View.VISIBLE)
            text.append(" | warning");
        return text.toString();
    }

    @Test
    public void aCheckedOutCardShowsItsLastCheckOutAndBalance() throws Exception {
        ResultActivity activity = open(TestHost.sample("checked_out")).get();
        CardEvent checkOut = activity.scanResult.travelcard.events.get(4);
        String date = TravelcardFormat.formatDate(checkOut.dateTime);
        String time = TravelcardFormat.formatTime(checkOut.dateTime);
        CharSequence status = activity.statusFragment.statusView.getText();
        assertEquals(string(R.string.card_status_checked_out_location_date, "Lufthavnen St.", date, "Metroselskabet", time),
                status.toString());
        StyleSpan[] bold = ((Spanned) status).getSpans(0, status.length(), StyleSpan.class);
        assertEquals(4, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(R.drawable.sticker_co, icon(activity.statusFragment.statusIconView));

        // The balance sentence bolds only the amount: the span's start and end cut out exactly
        // 150,00.
        CharSequence balance = activity.statusFragment.balanceView.getText();
        assertEquals("150,00 kr on the card", balance.toString());
        StyleSpan span = ((Spanned) balance).getSpans(0, balance.length(), StyleSpan.class)[0];
        assertEquals("150,00", balance.subSequence(((Spanned) balance).getSpanStart(span), ((Spanned) balance).getSpanEnd(span)).toString());
    }

    @Test
    public void aCheckedInCardShowsWhereAndWhen() throws Exception {
        // The check-in is written with values 3, 3 and 500 for the operator, area and place, which
        // the status text shows as Rådhuspladsen.
        ResultActivity activity = open(TestHost.card(0x01020304)
                .event(EventType.CHECKIN, TestHost.hoursAgo(1), 3, 3, 500, 5000).image).get();
        CardEvent checkIn = activity.scanResult.travelcard.events.get(0);
        assertEquals(string(R.string.card_status_checked_in_location_date, "Rådhuspladsen",
                        TravelcardFormat.formatDate(checkIn.dateTime), "Movia", TravelcardFormat.formatTime(checkIn.dateTime)),
                activity.statusFragment.statusView.getText().toString());
        assertEquals(R.drawable.sticker_ci, icon(activity.statusFragment.statusIconView));
    }

    @Test
    public void anOldCheckInShowsHowLongTheTransitTimeIsExceeded() throws Exception {
        // The hour count after 15 hours isn't pinned down, so the expected text becomes a pattern:
        // the plural hours string is formatted with zeros and every 0 is turned into \d+.
        String hours = status(TestHost.card(0x01020305).event(EventType.CHECKIN, TestHost.hoursAgo(15), 3, 3, 500, 5000).image);
        assertTrue(hours, hours.matches(string(R.string.card_status_checked_in_transit_time_exceeded,
                string(R.string.duration_plural_hours, 0, 0).replace("0", "\\d+"))));
        // Past these longer ages the text switches from hours to days: the singular day form at 30
        // hours and the plural form with 3 at 84 hours.
        assertEquals(string(R.string.card_status_checked_in_transit_time_exceeded, string(R.string.duration_singular_day)),
                status(TestHost.card(0x01020306).event(EventType.CHECKIN, TestHost.hoursAgo(30), 3, 3, 500, 5000).image));
        ResultActivity activity = open(TestHost.card(0x01020307)
                .event(EventType.CHECKIN, TestHost.hoursAgo(84), 3, 3, 500, 5000).image).get();
        assertEquals(string(R.string.card_status_checked_in_transit_time_exceeded, string(R.string.duration_plural_days, 3)),
                activity.statusFragment.statusView.getText().toString());
        // A stale check-in also swaps the icon for the warning variant.
        assertEquals(R.drawable.sticker_ci_warning, icon(activity.statusFragment.statusIconView));
    }

    @Test
    public void aSuspendedCardShowsBlocked() throws Exception {
        ResultActivity activity = open(TestHost.sample("suspended")).get();
        assertEquals(string(R.string.card_status_blocked), activity.statusFragment.statusView.getText().toString());
        assertEquals(R.drawable.suspendedwithcard, icon(activity.statusFragment.statusIconView));
    }

    @Test
    public void aCardWithoutHistoryOrActivePurseShowsPlainTextsAndDashes() throws Exception {
        // An expired purse with auto reload disabled and no events leaves the plain checked-out
        // text and an empty balance line.
        ResultActivity activity = open(TestHost.card(0x01020308)
                .purse(0, CardStatus.EXPIRED, EnablementStatus.DISABLED, 0, 0).image).get();
        assertEquals(string(R.string.card_status_checked_out), activity.statusFragment.statusView.getText().toString());
        assertEquals("", activity.statusFragment.balanceView.getText().toString());
        // Page 2 is the details page; idling the main looper lets the pager create that fragment
        // before its views are read.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With the purse inactive, these purse and profile fields show a dash instead of a value.
        for (TextView purseField : Arrays.asList(activity.detailsFragment.balanceView, activity.detailsFragment.autoReloadStatusView,
                activity.detailsFragment.autoReloadAmountView, activity.detailsFragment.autoReloadThresholdView,
                activity.detailsFragment.transactionCountView, activity.detailsFragment.birthdayMonthView))
            assertEquals("-", purseField.getText().toString());
        assertEquals(string(R.string.common_dialog_no), activity.detailsFragment.purseActiveView.getText().toString());
    }

    @Test
    public void theHistoryListsJourneysNewestFirst() throws Exception {
        // The events are a lone check-out 50 h ago, a recharge at 30 h, then a check-in at 20 h
        // followed by its check-out at 19 h, which the list shows as three groups, newest first.
        CardImageBuilder card = TestHost.card(0x01020309)
                .event(EventType.CHECKOUT, TestHost.hoursAgo(50), 1, 9, 9, 2400)
                .event(EventType.RECHARGE_MANUAL, TestHost.hoursAgo(30), 3, 3, 500, 20000)
                .event(EventType.CHECKIN, TestHost.hoursAgo(20), 3, 3, 500, 5000)
                .event(EventType.CHECKOUT, TestHost.hoursAgo(19), 1, 1, 100, 2400);
        ResultActivity activity = open(card.image).get();
        CardData travelcard = activity.scanResult.travelcard;
        ListAdapter groups = activity.historyFragment.getListAdapter();
        assertEquals(3, groups.getCount());
        ViewGroup list = activity.historyFragment.getListView();
        String[] times = new String[4];
        String[] dates = new String[4];
        for (int i = 0; i < 4; i++) {
            times[i] = TravelcardFormat.formatTime(travelcard.events.get(i).dateTime);
            dates[i] = TravelcardFormat.formatDate(travelcard.events.get(i).dateTime);
        }
        // The journey costs 24,00 kr: the check-in charges 5000 (-50,00), and the check-out, with
        // charge 2400, gives back 5000 - 2400 = 2600 as +26,00, so -50 + 26 = -24.
        assertEquals(dates[2] + " Journey | -24,00 kr | " + times[2] + " Check-in Rådhuspladsen -50,00 kr | "
                + times[3] + " Check-out København H +26,00 kr", row(groups.getView(0, null, list)));
        // A recharge forms its own administrative group with an empty cost and a +200,00 kr line
        // from its 20000 charge.
        assertEquals(dates[1] + " Administrative |  | " + times[1] + " Recharge Rådhuspladsen +200,00 kr",
                row(groups.getView(1, null, list)));
        // the oldest group shows unless it is itself paired; the check-out's place isn't known,
        // so only its name is left out
        assertEquals(dates[0] + " Incomplete journey | -24,00 kr | " + times[0] + " Check-out   | warning",
                row(groups.getView(2, null, list)));
    }

    @Test
    public void theDetailsShowEveryField() throws Exception {
        ResultActivity activity = open(TestHost.sample("checked_out")).get();
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The details fragment's first child holds one row per field, each a label view followed
        // by a value view, joined here as label=value lines.
        ViewGroup details = (ViewGroup) ((ViewGroup) activity.detailsFragment.getView()).getChildAt(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < details.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) details.getChildAt(i);
            text.append(((TextView) row.getChildAt(0)).getText()).append('=').append(((TextView) row.getChildAt(1)).getText()).append('\n');
        }
        // The read time is split into whole seconds and the remaining milliseconds: 1234 ms gives
        // 1 and 234.
        String readTime = string(R.string.seconds, activity.scanResult.readTimeMs / 1000, activity.scanResult.readTimeMs % 1000);
        // The serial 287454020 is the sample's 0x11223344 in decimal, and the card number shows
        // those digits grouped in threes after 000420.
        assertEquals("Card no.=000420 287 454 020 4\nSerial no.=287454020\nExpires=1.1.2031\n"
                + "Card type=" + string(R.string.travel_card_type_strictly_personalized_card) + "\n"
                + "Card status=" + string(R.string.travel_card_status_enabled) + "\nPurse active=Yes\nBalance=150,00 kr\n"
                + "Auto reload=" + string(R.string.travel_card_purse_autoreload_status_enabled) + "\n"
                + "Auto reload amount=300,00 kr\nAuto reload threshold=100,00 kr\nTransactions=7\n"
                + "Class=" + string(R.string.passenger_class_standard) + "\nBirthday month="
                + TravelcardFormat.capitalize(TravelcardFormat.MONTH_YEAR.format(activity.scanResult.travelcard.profile.birthdayMonth)) + "\n"
                + "Language=" + string(R.string.travel_card_customer_language_danish) + "\n"
                + "Balance shown=Yes\nBlind mode=No\nWeak sight mode=No\nBeginner mode=No\n"
                + "Read time=" + readTime + "\nBlocks read=" + activity.scanResult.blockCount + "\n"
                + "Sector authentications=" + activity.scanResult.sectorAuthCount + "\nKey set=Keyset 1\n", text.toString());
    }

    @Test
    public void aCardReadOnTheResultScreenRefreshesThePages() throws Exception {
        ActivityController<ResultActivity> controller = open(TestHost.sample("checked_out"));
        ResultActivity activity = controller.get();
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // A read of the same card while the details page is showing must end with the progress
        // dialog closed.
        controller.newIntent(TestHost.cardIntent(TestHost.sample("checked_out")));
        TestHost.awaitRead();
        assertFalse(activity.progressDialog.isShowing());
        // A different card then replaces the result, and every page reflects it: the status text,
        // the details status and the history group count.
        controller.newIntent(TestHost.cardIntent(TestHost.sample("suspended")));
        TestHost.awaitRead();
        assertEquals(0x33445566L, activity.scanResult.travelcard.serialNumber);
        assertEquals(string(R.string.card_status_blocked), activity.statusFragment.statusView.getText().toString());
        assertEquals(string(R.string.travel_card_status_suspended), activity.detailsFragment.statusView.getText().toString());
        assertEquals(2, activity.historyFragment.getListAdapter().getCount());
    }

    @Test
    public void theSoundTellsTheCardsState() throws Exception {
        // The app's audio preference is switched on before any of the screens below are opened.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putBoolean("com.elvavel.rejsekortscanner.audio", true).commit();
        // Each card pairs with the sound at the same index; the checked_in sample is expected to
        // give the warning sound, unlike a check-in made an hour ago.
        byte[][] cards = {TestHost.sample("suspended"), TestHost.sample("checked_in"), TestHost.sample("checked_out"),
                TestHost.card(0x0102030A).event(EventType.CHECKIN, TestHost.hoursAgo(1), 3, 3, 500, 5000).image};
        int[] sounds = {R.raw.audio_card_blocked, R.raw.audio_card_checked_in_warning, R.raw.audio_card_checked_out,
                R.raw.audio_card_checked_in};
        for (int i = 0; i < cards.length; i++) {
            ResultActivity activity = open(cards[i]).get();
            // The play is only expected once the load is reported finished, so the load is
            // reported before the check.
            shadowOf(activity.soundPool).notifyResourceLoaded(sounds[i], true);
            assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(sounds[i]));
        }

        ActivityController<ResultActivity> recreated = open(TestHost.sample("checked_out")).recreate();
        assertFalse(recreated.get().isFirstRun);

        ((AudioManager) TestHost.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // With the ringer silenced, no SoundPool is created at all.
        assertNull(open(TestHost.sample("checked_out")).get().soundPool);
    }

    @Test
    public void theErrorReportCarriesTheCardDump() throws Exception {
        byte[] image = TestHost.sample("checked_out");
        ResultActivity activity = open(image).get();
        // Choosing the report item starts a chooser whose EXTRA_INTENT is the email; its text
        // carries the app version and ends with the dump after the last space.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitemreporterror));
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("App version: 2.2004.160 (220400160)"));

        Inflater inflater = new Inflater();
        // Inflater with no arguments expects zlib-wrapped deflate data; inflating until it
        // finishes yields 4096 bytes, which is 256 blocks of 16.
        inflater.setInput(Base64.getDecoder().decode(text.substring(text.lastIndexOf(' ') + 1)));
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished())
            dump.write(buffer, 0, inflater.inflate(buffer));
        byte[] blocks = dump.toByteArray();
        assertEquals(4096, blocks.length);
        // Block 1 and blocks 130 to 131 hold the bytes that were read from the card.
        assertArrayEquals(Arrays.copyOfRange(image, 16, 32), Arrays.copyOfRange(blocks, 16, 32));
        assertArrayEquals(Arrays.copyOfRange(image, 130 * 16, 132 * 16), Arrays.copyOfRange(blocks, 130 * 16, 132 * 16));
        // trailers and blocks never read stay empty
        assertArrayEquals(new byte[16], Arrays.copyOfRange(blocks, 3 * 16, 4 * 16));
        assertArrayEquals(new byte[16], Arrays.copyOfRange(blocks, 2 * 16, 3 * 16));
    }

    /**
     * The byte-array assertArrayEquals is not among the static imports, so this helper delegates
     * to JUnit's.
     */
    private static void assertArrayEquals(byte[] expected, byte[] actual) {
        org.junit.Assert.assertArrayEquals(expected, actual);
    }

    @Test
    public void homeNavigatesUpToTheScanScreen() throws Exception {
        ResultActivity activity = open(TestHost.sample("checked_out")).get();
        // the host doesn't carry out navigateUpTo; its intent is the parent the manifest names
        assertEquals(ScanActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // Home is handled by the activity, so the menu call reports true.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void recreationKeepsTheResultAndNoResultFallsBackToScanning() throws Exception {
        // After recreation the result comes back with the same serial, and the status fragment is
        // attached again showing the checked-out text.
        ActivityController<ResultActivity> controller = open(TestHost.sample("checked_out")).recreate();
        ResultActivity recreated = controller.get();
        assertEquals(0x11223344L, recreated.scanResult.travelcard.serialNumber);
        assertTrue(recreated.statusFragment.isAdded());
        assertTrue(recreated.statusFragment.statusView.getText().toString().startsWith("Checked out at Lufthavnen St."));

        // An intent lacking the result extra leaves nothing to show, so the activity starts
        // ScanActivity and finishes.
        ResultActivity empty = Robolectric.buildActivity(ResultActivity.class,
                new Intent(TestHost.app(), ResultActivity.class).putExtra("OTHER", 1)).setup().get();
        assertStartedScanActivity(empty);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void readErrorsOnTheResultScreenGoBackToScanning() throws Exception {
        ResultActivity activity = open(TestHost.sample("checked_out")).get();
        // Clearing earlier toasts makes the latest-toast checks refer only to the calls below.
        ShadowToast.reset();
        activity.onCardBlocked();
        // The blocked card's analytics event is the last one recorded.
        int last = AppServices.analytics.a.eventNames.size() - 1;
        assertEquals("TRAVELCARD_HARDBLOCKED", AppServices.analytics.a.eventNames.get(last));
        assertEquals(string(R.string.message_card_is_blocked), ShadowToast.getTextOfLatestToast());
        assertStartedScanActivity(activity);

        // A key set error and an I/O read error each start ScanActivity again; only the read
        // error's toast is checked.
        activity.onKeysetError(new KeysetException(KeysetReason.EXHAUSTED_ALL_KNOWN_KEYSETS));
        assertStartedScanActivity(activity);
        activity.onReadError(new TagReadException(TagReadReason.IO_EXCEPTION), null);
        assertEquals(string(R.string.message_card_read_error), ShadowToast.getTextOfLatestToast());
        assertStartedScanActivity(activity);
    }
}
