/*
 * States that JourneyEventGroup.getState assigns to a group of events.
 */
package app.travelcard.event;

public enum JourneyState {
    JOURNEY_ONGOING,
    JOURNEY_COMPLETE,
    JOURNEY_NULL,
    JOURNEY_INCOMPLETE,

    ADMINISTRATIVE,

}
