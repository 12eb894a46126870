/*
 * Robolectric tests for CardData decoding images written by CardImageBuilder. They cover event
 * sorting and grouping into journeys, the checked-in state and transit time, the
 * check-in/check-out record chosen by the application status, and a card whose status is missing.
 * Each decode connects a fake MIFARE tag, finds the key set and decodes against the current time,
 * which is what the hoursAgo times are relative to.
 */
package app.travelcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.MifareClassic;

import app.card.error.DetailedException;
import app.card.reader.KeyProvider;
import app.card.reader.MifareCard;
import app.travelcard.event.EventType;
import app.travelcard.event.JourneyState;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.nfc.FakeMifareCard;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CardDataTest {

    private static CardData decode(CardImageBuilder builder) throws Exception {
        MifareClassic tech = MifareClassic.get(new FakeMifareCard(builder.image).toTag());
        tech.connect();
        MifareCard card = new MifareCard(tech);
        card.findKeyProvider(KeyProvider.load(TestHost.app().getResources()));
        return new CardData(card, new Date());
    }

    @Test
    public void eventsAreSortedAndGroupedIntoJourneys() throws Exception {
        Date threeHoursAgo = TestHost.hoursAgo(3);
        // The five events are written out of order, each to the next log block, so the expected
        // order comes from sorting: the 48 h check-in, the 47 h check-out, the 3 h check-in and
        // recharge, then the 2 h check-out.
        CardData card = decode(TestHost.card(0x11223344)
                .event(EventType.CHECKOUT, TestHost.hoursAgo(47), 1, 1, 102, 2400)
                .event(EventType.CHECKIN, threeHoursAgo, 1, 1, 100, 5000)
                .event(EventType.CHECKIN, TestHost.hoursAgo(48), 1, 1, 100, 5000)
                .event(EventType.RECHARGE_AUTO, threeHoursAgo, 1, 1, 100, 30000)
                .event(EventType.CHECKOUT, TestHost.hoursAgo(2), 1, 1, 102, 2000));
        assertEquals(5, card.events.size());
        assertEquals(EventType.CHECKIN, card.events.get(0).type);
        // at the same instant the event written first (the lower block) comes first
        assertEquals(5000, card.events.get(2).charge);
        // The recharge is written with charge 30000 and read back as -30000.
        assertEquals(-30000, card.events.get(3).charge);
        assertEquals(0, card.events.get(3).compareTo(card.events.get(3)));
        // The 48 h and 47 h pair forms the first, complete journey. The latest group holds the 3 h
        // check-in, the recharge and the 2 h check-out, so the card is no longer checked in.
        assertEquals(2, card.eventGroups.size());
        assertEquals(JourneyState.JOURNEY_COMPLETE, card.eventGroups.get(0).getState());
        assertEquals(3, card.getLatestEventGroup().getEventCount());
        assertFalse(card.isCheckedIn());
        assertFalse(card.isTransitTimeExceeded());
        // 0x11223344 is 287454020 in decimal, which the card number carries after 000420 and
        // before a final 4.
        assertEquals("000420287454020" + "4", card.getCardNumber());
    }

    @Test
    public void onlyAStaleCheckInExceedsTheTransitTime() throws Exception {
        // A check-in 2 hours old is still within the transit time and one 14 hours old is past it,
        // so the limit lies between these two ages.
        CardData fresh = decode(TestHost.card(1).event(EventType.CHECKIN, TestHost.hoursAgo(2), 1, 1, 100, 5000));
        assertTrue(fresh.isCheckedIn());
        assertFalse(fresh.hasCheckInWarning());
        CardData stale = decode(TestHost.card(2).event(EventType.CHECKIN, TestHost.hoursAgo(14), 1, 1, 100, 5000));
        assertTrue(stale.isCheckedIn());
        assertTrue(stale.isTransitTimeExceeded());
        assertTrue(stale.hasCheckInWarning());
    }

    @Test
    public void theCheckInCheckOutRecordIsTheOneTheStatusNames() throws Exception {
        CardImageBuilder builder = TestHost.card(3).status(1);
        // status(1) names record index 1, and this test writes that record at block 0xc6. It gives
        // the record the header byte and the 12-bit value 2 at bit 14, matching what
        // checkInCheckOutRecord writes for index 0 at block 0xc0.
        builder.image[0xc6 * 16] = (byte) 0xc5;
        builder.bits(0xc6, 14, 12, 2);
        // the validation model and status are two bits each, from bit 44
        builder.bits(0xc6, 44, 2, 2).bits(0xc6, 46, 2, 3);
        CardData card = decode(builder);
        assertEquals(2, card.checkInCheckOut.aidOperator);
        assertEquals(ValidationModel.CI_DEST, card.checkInCheckOut.validationModel);
        assertEquals(ValidationStatus.UPGRADED, card.checkInCheckOut.validationStatus);
        // Naming index 2, where no record header was written, makes decoding fail.
        assertThrows(DetailedException.class, () -> decode(TestHost.card(4).status(2)));
    }

    @Test
    public void aCardWithoutApplicationStatusStillDecodes() throws Exception {
        CardImageBuilder builder = TestHost.card(5);
        // Clearing the first byte of the status block is enough for the status to read as absent.
        builder.image[CardData.STATUS_BLOCK * 16] = 0;
        CardData card = decode(builder);
        assertFalse(card.status.present);
        assertTrue(card.status.toString(), card.status.toString().contains("0:UNDEFINED"));
        assertFalse(card.isPurseActive());
    }
}
