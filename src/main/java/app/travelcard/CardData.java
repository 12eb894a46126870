package app.travelcard;

import app.card.error.DetailedException;
import app.card.reader.MifareCard;
import app.travelcard.event.CardEvent;
import app.travelcard.event.EventGroup;
import app.travelcard.event.EventType;
import app.travelcard.event.JourneyEventGroup;
import app.travelcard.profile.CustomerProfile;
import app.travelcard.purse.TravelcardPurse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A whole travel card, decoded. Card layout (sector numbers; blocks as MifareCard counts them):
 * block 1 the card info, blocks 4-5 the application status, sector 2 the customer profile,
 * sectors 3-7 the event log (one event a data block), sectors 8-11 the customer contracts,
 * sectors 32 and 33 the purse (TCPU), sectors 36-38 the seven check-in/check-out records.
 */
public class CardData implements Serializable {
    public static final int INFO_BLOCK = 1;
    public static final int STATUS_BLOCK = 4;
    public static final int PROFILE_SECTOR = 2;
    public static final int[] EVENT_LOG_SECTORS = {3, 4, 5, 6, 7};
    public static final int[] CONTRACT_SECTORS = {8, 9, 10, 11};
    public static final int[] TCPU_SECTORS = {32, 33};

    public final MifareCard mifareCard;
    /** The tag's UID as an unsigned number. */
    public final long serialNumber;
    public final TravelcardInfo details;
    public final TravelcardStatus status;
    public final CustomerProfile profile;
    public final TravelcardPurse purse;
    public final List<TravelcardCustomerContract> contracts = new ArrayList<>();
    public final SpecialTicketCheckInCheckOut checkInCheckOut;
    /** The event log oldest first, unused entries left out. */
    public final List<CardEvent> events = new ArrayList<>();
    public final List<EventGroup> eventGroups = new ArrayList<>();

    public CardData(MifareCard card, Date readTime) throws DetailedException {
        mifareCard = card;
        long serial = 0;
        for (byte b : card.uid)
            serial = (serial << 8) | (b & 0xFF);
        serialNumber = serial;
        details = new TravelcardInfo(card, INFO_BLOCK);
        status = new TravelcardStatus(card, STATUS_BLOCK, true);
        profile = new CustomerProfile(card, PROFILE_SECTOR);
        purse = new TravelcardPurse(card, details, status, TCPU_SECTORS);
        for (int sector : CONTRACT_SECTORS)
            contracts.add(new TravelcardCustomerContract(card, status, sector));
        checkInCheckOut = SpecialTicketCheckInCheckOut.fetchRecord(card, status, status.ticketLogRecordIndex[0]);

        int eventLogNo = 0;
        for (int sector : EVENT_LOG_SECTORS) {
            for (int block = MifareCard.getFirstBlock(sector); !MifareCard.isTrailerBlock(block); block++) {
                CardEvent event = new CardEvent(card.readBlockChecked(block, true), block, eventLogNo++, details.eventLogVersionNo);
                if (event.type != EventType.EMPTY)
                    events.add(event);
            }
        }
        Collections.sort(events);

        // each group starts after the previous one's events
        EventGroup group;
        for (int start = 0; (group = JourneyEventGroup.buildGroup(events, start, readTime)) != null; start += group.getEventCount())
            eventGroups.add(group);
    }

    /**
     * 16 digits: the card provider (5) and the serial number (10), then a Luhn check digit.
     */
    public String getCardNumber() {
        String digits = String.format(Locale.ROOT, "%05d%010d", details.cardProvider, serialNumber);
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 0)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return digits + (10 - sum % 10) % 10;
    }

    public TravelcardPurse getPurse() {
        return purse;
    }

    public boolean isPurseActive() {
        return purse.isActive();
    }

    /** The newest event group, or null for an empty log. */
    public EventGroup getLatestEventGroup() {
        return eventGroups.isEmpty() ? null : eventGroups.get(eventGroups.size() - 1);
    }

    public boolean isCheckedIn() {
        EventGroup latest = getLatestEventGroup();
        return latest != null && latest.hasCheckIn() && latest.getCheckOut() == null;
    }

    public boolean isTransitTimeExceeded() {
        return isCheckedIn() && getLatestEventGroup().isStale();
    }

    public boolean hasCheckInWarning() {
        return isTransitTimeExceeded();
    }
}
