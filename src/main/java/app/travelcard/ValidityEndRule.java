package app.travelcard;

/**
 * Ordinal 0 means calculated at sale and 1 means at first use.
 */
public enum ValidityEndRule {
    /**
     * The end of validity of the product is calculated on the sales date.
     */
    END_OF_VALIDITY_CALCULATED_AT_SALE,

    /**
     * The end of validity is calculated at validation when the product is used the first time.
     */
    END_OF_VALIDITY_CALCULATED_AT_FIRST_USE;
}
