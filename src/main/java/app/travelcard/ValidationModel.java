package app.travelcard;

import java.io.Serializable;

/**
 * Validation Model defines application rule used.
 */
public enum ValidationModel implements Serializable {
    /**
     * Default, not specified
     */
    UNDEFINED,

    /**
     * Check-In/Check-Out
     */
    CI_CO,

    /**
     * Check-In with destination
     */
    CI_DEST,

    /**
     * Flat Fare model
     */
    FLAT_FARE
}
