/*
 * Base for locations stored as one long; ordering compares that long.
 */
package app.card.fare.model;

public abstract class PackedLocation implements java.io.Serializable, Comparable {
    public final long packed;

    public PackedLocation(long x, long y) {
        // x goes above the low 14 bits, y into them
        this.packed = (x << 14) | y;
    }

    @Override
    public int compareTo(Object o) {
        return Long.valueOf(this.packed).compareTo(Long.valueOf(((PackedLocation) o).packed));
    }

    /**
     * E.g. x=2, y=3 packs to 32771; this gives 3 (the low 14 bits) and extractHigh gives 2 (the
     * next 12 bits), so y above 16383 or x above 4095 won't round-trip.
     */
    public static long extractLow(long pack) {
        return (int) (pack & 16383);
    }

    public static long extractHigh(long pack) {
        return (int) ((pack >> 14) & 4095);
    }


}
