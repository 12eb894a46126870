/*
 * Transport modes, each with a numeric code and a display label, plus lookup maps by label and by
 * code.
 */
package app.card.fare.model;

import java.util.HashMap;
import java.util.Map;

public enum TransportType {

    UNSPECIFIED(0, "00: Unspecified"),
    METRO(1, "01: Metro"),
    BUS(2, "02: Bus"),
    TRAMWAY(3, "03: Tramway"),
    TRAIN(4, "04: Train"),
    BOAT(5, "05: Boat"),
    TAXI(6, "06: Taxi"),
    TROLLEY(7, "07: Trolley");
    
    public static final Map<String, TransportType> byName = new HashMap<String, TransportType>();
    public static final Map<Integer, TransportType> byCode = new HashMap<Integer, TransportType>();

    static {
        // Runs after all constants exist, so values() is complete; byName keys are full labels
        // such as "02: Bus", not the constant names.
        for (TransportType v : TransportType.values()) {
            byName.put(v.label, v);
            byCode.put(v.code, v);
        }
    }
    
    public final int code;
    public final String label;

    private TransportType(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
