package app.travelcard;

import java.io.Serializable;

/**
 * Validation Level indicates if the extended Tariff sector and “national extension” sector (or equivalent) is present
 */
public class ValidationLevel implements Serializable {
    /**
     * When true, the extended tariff sector is present
     */
    public final boolean extension;

    /**
     * When true, the “national extension” sector or equivalent is present
     */
    public final boolean national;

    /**
     * Built from two consecutive card bits: extension first, then national.
     */
    public ValidationLevel(boolean extension, boolean national) {
        this.extension = extension;
        this.national = national;
    }

    @Override
    public String toString() {
        return "TravelcardValidationLevel{" +
                "extension=" + extension +
                ", national=" + national +
                '}';
    }
}
