/*
 * Pairs a raw passenger type code with a category that the constructor picks once from a fixed
 * table. Codes 0 to 10, 13, 14 and 16 to 18 each map to their own category. Every other value,
 * including 11, 12, 15, negatives and anything above 18, falls to PTA_SPECIFIC. toString joins the
 * code and the category, so both show up in group descriptions.
 */
package app.travelcard;

import java.io.Serializable;

public class PassengerType implements Serializable {
    /**
     * Raw passenger type code as stored on the card.
     */
    public int code;
    /**
     * Only the constructor sets this, from code. Both fields are public and mutable, so assigning
     * a new code afterwards leaves category as it was.
     */
    public Category category;

    public PassengerType(int code) {
        this.code = code;
        switch (code) {
            case 0:
                category = Category.UNSPECIFIED;
                break;
            case 1:
                category = Category.PERSONAL_ADULT;
                break;
            case 2:
                category = Category.PERSONAL_CHILD;
                break;
            case 3:
                category = Category.FLEX_BIKE;
                break;
            case 4:
                category = Category.SENIOR;
                break;
            case 5:
                category = Category.YOUNG;
                break;
            case 6:
                category = Category.FLEX_DOG;
                break;
            case 7:
                category = Category.FLEX_ADULT;
                break;
            case 8:
                category = Category.ANONYMOUS_ADULT;
                break;
            case 9:
                category = Category.FLEX_CHILD;
                break;
            case 10:
                category = Category.ANONYMOUS_CHILD;
                break;
            case 13:
                category = Category.PERSONAL_BIKE;
                break;
            case 14:
                category = Category.PERSONAL_DOG;
                break;
            case 16:
                category = Category.ANONYMOUS_BIKE;
                break;
            case 17:
                category = Category.ANONYMOUS_DOG;
                break;
            case 18:
                category = Category.PERSONAL_HANDICAPPED;
                break;
            // For example, code 12 matches no case and becomes PTA_SPECIFIC, as does code 200 read
            // from an 8-bit field.
            default:
                category = Category.PTA_SPECIFIC;
                break;
        }
    }

    @Override
    public String toString() {
        // Code 8, for example, prints as 8/ANONYMOUS_ADULT.
        return this.code + "/" + this.category;
    }

    /**
     * The declaration order here does not follow the code table. PERSONAL_DOG has ordinal 3 but
     * code 14, so ordinals must not be treated as card codes.
     */
    public enum Category {
        UNSPECIFIED,
        PERSONAL_ADULT,
        PERSONAL_CHILD,
        PERSONAL_DOG,
        PERSONAL_BIKE,
        PERSONAL_HANDICAPPED,
        SENIOR,
        YOUNG,
        ANONYMOUS_ADULT,
        ANONYMOUS_CHILD,
        ANONYMOUS_DOG,
        ANONYMOUS_BIKE,
        FLEX_ADULT,
        FLEX_CHILD,
        FLEX_BIKE,
        FLEX_DOG,
        PTA_SPECIFIC
    }
}
