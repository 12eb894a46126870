/*
 * Splits a list of card events into journeys and classifies each one. buildGroup starts at an
 * index and extends the group while each neighbouring pair of event types fits its joining rules.
 * It hands a copied sublist to the constructor, which picks out the first check-in and the last
 * check-out. getState, getCharge and isStale then judge the group from those two events, the
 * lastGroup flag and the reference timeStamp, treating a check-in left unpaired for over 12 hours
 * as stale. The next group starts at index + getEventCount().
 */
package app.travelcard.event;

import app.travelcard.util.TravelcardFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static app.text.StringHelper.newBuilder;

public class JourneyEventGroup implements EventGroup, Serializable {
    public final Date timeStamp;
    /**
     * Holds the very list passed to the constructor, not a copy; buildGroup passes in its own
     * fresh copy.
     */
    public List<CardEvent> events = new ArrayList<>();
    public CardEvent checkIn = null;
    public CardEvent checkOut = null;
    /**
     * True when the group reached the end of the event list; only such a group can be
     * JOURNEY_ONGOING.
     */
    public boolean lastGroup = true;

    public JourneyEventGroup(final List<CardEvent> cardEvents, boolean lastGroup, final Date timeStamp) {
        events = cardEvents;
        this.lastGroup = lastGroup;
        this.timeStamp = timeStamp;

        for (CardEvent event : cardEvents) {
            EventType type = event.type;
            if (type == EventType.CHECKIN) {
                // Keeps the first check-in, while each later check-out overwrites the one before,
                // so checkOut ends up as the last.
                if (checkIn == null)
                    checkIn = event;
            } else if (type == EventType.CHECKOUT)
                checkOut = event;
        }
    }

    public static EventGroup buildGroup(final List<CardEvent> cardEvents, final int index, final Date timeStamp) {
        // An index at or past the end yields null, so callers can loop until they get null.
        if (index >= cardEvents.size())
            return null;

        CardEvent cardEvent1 = cardEvents.get(index);
        CardEvent cardEvent2;

        //Loop through all subsequent events until the group is over.
        boolean ongoingJourney = false;
        // lastEventIndex is exclusive; on exit it points at the first event not taken into the
        // group.
        int lastEventIndex = index + 1;
        for (; lastEventIndex < cardEvents.size();) {
            cardEvent2 = cardEvents.get(lastEventIndex);

            EventType type1 = cardEvent1.type;

            // ongoingJourney records whether the most recent CHECKIN or CHECKOUT seen as the
            // earlier event of a pair was a CHECKIN; a CHECK leaves it unchanged.
            if (type1 == EventType.CHECKIN) {
                ongoingJourney = true;
            } else if (type1 == EventType.CHECKOUT) {
                ongoingJourney = false;
            }

            final boolean sameGroup;

            switch (type1) {
                case CHECKOUT:
                    //Only events at the very same instant as the CHECKOUT stay in its group
                    switch (cardEvent2.type) {
                        case CHECKIN:
                        case RECHARGE_AUTO:
                        case RECHARGE_MANUAL:
                            sameGroup = cardEvent1.dateTime.equals(cardEvent2.dateTime);
                            break;
                        default:
                            sameGroup = false;
                    }
                    break;
                case CHECK:
                    switch (cardEvent2.type) {
                        case CHECKOUT:
                        case CHECK:
                        case RECHARGE_AUTO:
                        case RECHARGE_MANUAL:
                            sameGroup = true;
                            break;
                        case CHECKIN:
                            // For example, in CHECKIN, CHECK, CHECKIN the CHECK inherits
                            // ongoingJourney = true from the first pair, so the second check-in
                            // joins; a group that starts with CHECK and then CHECKIN stops before
                            // the CHECKIN.
                            sameGroup = ongoingJourney;
                            break;
                        default:
                            sameGroup = false;
                    }
                    break;
                case CHECKIN:
                    switch (cardEvent2.type) {
                        case CHECKOUT:
                        case CHECK:
                        case RECHARGE_AUTO:
                            sameGroup = true;
                            break;
                        // For example, check-ins at 08:00 and 19:59 stay together, while 08:00 and
                        // 20:00 split, because exactly 43200000 ms is not less than 12 hours.
                        case CHECKIN:
                            //A second CHECKIN stays in the group only within 12 hours
                            sameGroup = cardEvent2.dateTime.getTime() - cardEvent1.dateTime.getTime() < 43200000L;
                            break;
                        default:
                            sameGroup = false;
                    }
                    break;

                case RECHARGE_AUTO:
                    switch (cardEvent2.type) {
                        case CHECKOUT:
                        case CHECKIN:
                            sameGroup = true;
                            break;
                        default:
                            sameGroup = false;
                    }
                    break;

                // Any other earlier type (EMPTY, INITIATION, RECHARGE_MANUAL, RECHARGE_CHANGE)
                // closes the group right after that event.
                default:
                    sameGroup = false;
            }

            if (!sameGroup)
                break;

            lastEventIndex++;
            cardEvent1 = cardEvent2;
        }

        // lastGroup is true only when no event remains after this group.
        boolean lastGroup = (lastEventIndex == cardEvents.size());

        // The sublist is copied because subList is a view that would change along with the
        // caller's list.
        return new JourneyEventGroup(
                new ArrayList<>(cardEvents.subList(index, lastEventIndex)), lastGroup, timeStamp);
    }

    @Override
    public int getCharge() {
        // Complete journeys report the check-out's charge and null journeys report 0. Every other
        // state uses the absolute value of the first event's charge, which turns a negated
        // recharge back into a positive amount.
        switch (getState()) {
            case JOURNEY_COMPLETE:
                return checkOut.charge;
            case JOURNEY_NULL:
                return 0;
            case JOURNEY_ONGOING:
            case JOURNEY_INCOMPLETE:
            case ADMINISTRATIVE:
                return Math.abs(events.get(0).charge);
            default:
                throw new IllegalStateException("Not yet implemented!");
        }
    }

    /**
     * A null journey has both a check-in and a check-out, where the charge of the check-out is 0.
     *
     * @return
     */
    @Override
    public boolean isNullJourney() {
        return checkIn != null && checkOut != null
                && checkOut.charge == 0;
    }

    @Override
    public JourneyState getState() {
        // This is the same test as isNullJourney, and it runs first, so such a group is
        // JOURNEY_NULL even when it is the last group.
        boolean nullJourney = (checkIn != null && checkOut != null && checkOut.charge == 0);

        // With no check-in and no check-out the group is ADMINISTRATIVE. A last group with a
        // check-in, no check-out and no staleness is ONGOING. A check-out without a check-in, a
        // stale check-in, or an open check-in in an earlier group falls through to INCOMPLETE.
        if (nullJourney)
            return JourneyState.JOURNEY_NULL;
        else if (checkIn == null && checkOut == null)
            return JourneyState.ADMINISTRATIVE;
        else if (lastGroup && checkOut == null && !isStale())
            return JourneyState.JOURNEY_ONGOING;
        else if (checkIn != null && checkOut != null && !isStale())
            return JourneyState.JOURNEY_COMPLETE;
        else
            return JourneyState.JOURNEY_INCOMPLETE;

    }

    /**
     * For example, a check-in at 08:00 against a timeStamp of 20:00:01 is stale, but at exactly
     * 20:00:00 it is not; timeStamp is the reference time given to the constructor.
     */
    @Override
    public boolean isStale() {
        //An unpaired check-in older than 12 hours is stale
        return checkIn != null
                && !isPaired()
                && ((timeStamp.getTime() - checkIn.dateTime.getTime()) > 43200000L);
    }

    public String toString() {
        StringBuilder str = newBuilder("TravelcardEventGroup{timeStamp=")
                .append(TravelcardFormat.formatDateTime(events.get(0).dateTime))
                .append(",type=").append(getState())
                .append(",events=[");

        for (CardEvent event : events)
            str.append(event.type).append(", ");

        // Removes the ", " that follows the last event type.
        str.replace(str.length() - 2, str.length(), "");

        return str.append("]").append("}").toString();
    }

    @Override
    public int getEventCount() {
        return events.size();
    }

    @Override
    public CardEvent getCheckOut() {
        return checkOut;
    }

    @Override
    public CardEvent getCheckIn() {
        return checkIn;
    }

    @Override
    public boolean hasCheckIn() {
        return checkIn != null;
    }

    /**
     * @return true if the group has both a check-in and a check-out, or neither, otherwise false
     */
    @Override
    public boolean isPaired() {
        return (checkIn != null && checkOut != null)
                || (checkIn == null && checkOut == null);
    }

    @Override
    public List<CardEvent> getEvents() {
        return events;
    }

    /**
     * @param o
     *         JourneyEventGroup to compare with
     * @return true if both groups have equal events and the same lastGroup flag.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (JourneyEventGroup.class != o.getClass())
            return false;

        final JourneyEventGroup other = (JourneyEventGroup) o;

        // Equality rests on the event lists, compared element by element with CardEvent.equals,
        // and on lastGroup; timeStamp is not compared, and hashCode uses the same two fields.
        if (!events.equals(other.events))
            return false;

        if (lastGroup != other.lastGroup)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return 67 * (67 * 7 + events.hashCode()) + (lastGroup ? 1 : 0);
    }
}
