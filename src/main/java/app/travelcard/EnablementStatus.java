package app.travelcard;

/**
 * Ordinals follow the two-bit status codes in the comments below, so keep this declaration order.
 */
public enum EnablementStatus {
    /**
     * Status 00 means the product is disabled.
     */
    DISABLED,

    /**
     * Status 01 means the product is enabled.
     */
    ENABLED,

    /**
     * Status 10 and 11 are reserved for future use.
     */
    RFU1, RFU2;
}
