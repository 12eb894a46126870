package app.travelcard;

import java.io.Serializable;

/**
 * Validation Status of the journey
 */
public enum ValidationStatus implements Serializable {
    /**
     * Decoded by ordinal through values(), so reordering changes how card data maps.
     */
    PRE_ENGAGED,

    OPEN,

    CLOSED,

    UPGRADED
}
