package app.travelcard;

import java.io.Serializable;

/**
 * An amount of time calculated from a reference point of time.
 */
public class RelativeTime implements Serializable {
    /**
     * Minutes from a reference point set by the caller; no range check, so zero and negative
     * values pass.
     */
    public final int periodInMinutes;

    public RelativeTime(int periodInMinutes) {
        this.periodInMinutes = periodInMinutes;
    }

    @Override
    public String toString() {
        return "RelativeTime{periodInMinutes=" + periodInMinutes + '}';
    }
}
