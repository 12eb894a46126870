package app.travelcard;

/**
 * Period Pass Dynamic Mode
 * This field informs about the state of dynamic fare management for the Smart Card.
 */
public enum DynamicMode {
    /**
     * Constants carry no codes; ordinals are their only numeric form.
     */
    UNDEFINED,

    AT1_OR_AT5_DYN0,

    AT1_OR_AT5_DYN1,

    AT2_OR_AT1_OR_AT5_DYN0
}
