package app.card.fare.model;

/**
 * Inherits Object's equals and hashCode, so comparison is by identity.
 */
public class GpsCoordinate {

    public GpsCoordinate(double lattitude, double longitude) {
    }

    @Override
    public String toString() {
        return "GpsCoordinate{" + "lattitude=" + 0.0 + ", longitude=" + 0.0 + '}';
    }

}
