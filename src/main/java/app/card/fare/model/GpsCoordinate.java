/*
 * Holds a latitude and longitude pair with value-based equality and hashing.
 */
package app.card.fare.model;

import java.util.Objects;

/**
 * Compared by value, so fare points holding equal coordinates can be equal.
 */
public class GpsCoordinate {
    public final double lattitude;
    public final double longitude;

    public GpsCoordinate(double lattitude, double longitude) {
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof lets subclass instances compare equal to this class.
        if (!(obj instanceof GpsCoordinate)) {
            return false;
        }
        final GpsCoordinate other = (GpsCoordinate) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed Double hashes used in hashCode.
        return Double.compare(lattitude, other.lattitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lattitude, longitude);
    }

    @Override
    public String toString() {
        return "GpsCoordinate{" + "lattitude=" + lattitude + ", longitude=" + longitude + '}';
    }

}
