/*
 * Reads one passenger group from a bit stream as an 8-bit passenger type code at the given offset,
 * followed by a 6-bit count, 14 bits in all.
 */
package app.travelcard;

import app.travelcard.util.BinaryCodec;
import java.io.Serializable;

/**
 * Travelcard Passenger Group
 */
public class TravelcardPassengerGroup implements Serializable {
    public final PassengerType passengerType;
    /**
     * Number of passengers of this type
     */
    public final int passengerCount;

    /**
     * The offset is a boxed Integer that is unboxed for the arithmetic, so passing null throws
     * NullPointerException.
     */
    public static TravelcardPassengerGroup parse(byte[] tcst, Integer bitOffset) {
        int rawPassengerType = BinaryCodec.readBits(tcst, bitOffset, 8);
        final PassengerType passengerType = new PassengerType(rawPassengerType);
        // The count comes from 6 bits, so it lies between 0 and 63.
        int passengerCount = BinaryCodec.readBits(tcst, bitOffset + 8, 6);
        return new TravelcardPassengerGroup(passengerType, passengerCount, bitOffset);
    }

    public TravelcardPassengerGroup(PassengerType passengerType, int passengerCount, int bitOffset) {
        this.passengerType = passengerType;
        this.passengerCount = passengerCount;
    }

    @Override
    public String toString() {
        return "TravelcardPassengerGroup{" +
                "passengerType=" + passengerType +
                ", passengerCount=" + passengerCount +
                '}';
    }
}
