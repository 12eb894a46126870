package app.travelcard.event;

import java.io.Serializable;
import java.util.List;

/**
 * getCheckIn and getCheckOut can return null; hasCheckIn and isPaired tell which exist.
 */
public interface EventGroup extends Serializable {
    int getEventCount();

    /**
     * @return incoming or outgoing charge
     */
    int getCharge();

    /**
     * @return checkout event if one exists for this event group, null otherwise
     */
    CardEvent getCheckOut();

    /**
     * @return checkin event if one exists for this event group, null otherwise
     */
    CardEvent getCheckIn();

    boolean hasCheckIn();

    /**
     * @return true if the group has both a check-in and a check-out, or neither, otherwise false
     */
    boolean isPaired();

    List<CardEvent> getEvents();

    boolean isNullJourney();

    JourneyState getState();

    /**
     * Staleness feeds into getState, so it can turn an ongoing or complete group into incomplete.
     */
    boolean isStale();
}
