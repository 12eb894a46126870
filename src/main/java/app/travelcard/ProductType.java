package app.travelcard;

/**
 * Codes are sparse (no 3, 4 or 6), so a constant's ordinal never equals its code. Map to and from
 * cards through the code field, and keep existing codes unchanged.
 */
public enum ProductType {
    /**
     * Value of product type code of season pass
     */
    SEASON_PASS(1),

    /**
     * Value of product type code of period right to travel
     */
    PERIOD_RIGHT_TO_TRAVEL(2),

    /**
     * Value of product type code of easy trip
     */
    EASY_TRIP(5),

    /**
     * Value of product type code of the deprecated TNLD product
     */
    TNLD_DEPRECATED(7),

    /**
     * Value of product type code of restricted easy trip
     */
    EASY_TRIP_RESTRICTED(8),

    /**
     * Value of product type code of season pass limited to a FAA
     */
    SEASON_PASS_LIMITED_TO_A_FAA(9),

    /**
     * Value of product type code of season pass limited to specific operator
     */
    SEASON_PASS_LIMITED_TO_OPERATOR(10),

    /**
     * The season pass with purse product type identifier code
     */
    SEASON_PASS_WITH_PURSE(11);

    /**
     * The code number of the product type.
     */
    public final int code;

    /**
     * Each code is fixed per constant; nothing here enforces uniqueness.
     */
    ProductType(int code) {
        this.code = code;
    }
}
