/*
 * Kinds of card event, each carrying the numeric code that CardEvent matches against its decoded
 * 6-bit event field; codes that match none become EMPTY.
 */
package app.travelcard.event;

import java.io.Serializable;

public enum EventType implements Serializable {
    EMPTY(0),
    RECHARGE_CHANGE(55),
    CHECKOUT(0x1C),
    CHECK(0x1D),
    INITIATION(0x16),
    CHECKIN(0x1B),
    RECHARGE_AUTO(0x1F),
    RECHARGE_MANUAL(0x08);

    public final int code;

    private EventType(int code) {
        this.code = code;
    }
}
