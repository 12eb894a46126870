package app.travelcard;

/**
 * Ordinal equals the coded value (0 sales machine, 1 auto-renewed), so keep the order.
 */
public enum RenewalType {
    /**
     * 0 - Sales machine renewal.
     */
    SALES_MACHINE,

    /**
     * 1 - Auto-renewed.
     */
    AUTO_RENEWED;
}
