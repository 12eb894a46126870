/*
 * Names the raw card status byte as an enum constant that keeps its numeric code.
 */
package app.travelcard;

/**
 * Circuitry Enablement Flag
 */
public enum CardStatus {
    UNKNOWN(0x00),
    ENABLED(0x01),
    ENABLED_CONDITIONALLY(0x25),
    UNUSED_DISABLED(0x21),
    SUSPENDED(0x3f),
    EXPIRED(0x58);

    public final int code;

    private CardStatus(int code) {
        this.code = code;
    }

    public static CardStatus fromCode(int code) {
        for (CardStatus t : CardStatus.values()) {
            if (t.code == code) {
                return t;
            }
        }
        // A code that matches no constant returns UNKNOWN, the same constant as code 0x00, so a
        // caller cannot tell the two apart.
        return UNKNOWN;
    }
}
