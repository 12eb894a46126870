/*
 * Passenger class codes whose ordinal equals the 2-bit code read from the card.
 */
package app.travelcard.profile;

public enum PassengerClass {
    UNSPECIFIED, //0
    FIRST, //1
    STANDARD, //2
    CUSTOM //3
}
