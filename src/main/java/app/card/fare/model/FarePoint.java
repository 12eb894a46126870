/*
 * Fare point value object: a packed location plus a name and zone list, with fixed defaults for
 * coordinate, type and stop points. Equality and hashing cover the packed value and every field,
 * but ordering comes from PackedLocation and uses only the packed value. Two points can therefore
 * compare as 0 yet be unequal.
 */
package app.card.fare.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FarePoint extends PackedLocation {
    public final String name;
    public final List<Integer> zones;
    public final GpsCoordinate gpsCoordinate;
    public final PointType type;
    public final Set<Object> stopPoints;

    public FarePoint(long x, long y, String name, List<Integer> zones) {
        super(x, y);
        this.name = name;
        // Stored as passed, so later changes to the list by the caller alter equals and hashCode.
        this.zones = zones;
        // Every point built here gets the same defaults: coordinate (0, 0), type BUS and an empty
        // stop set.
        this.gpsCoordinate = new GpsCoordinate(0, 0);
        this.type = PointType.BUS;
        this.stopPoints = Collections.emptySet();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Needs the exact class, so a subclass instance is never equal to a FarePoint.
        if (FarePoint.class != obj.getClass()) {
            return false;
        }
        final FarePoint other = (FarePoint) obj;
        if (this.packed != other.packed) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.zones, other.zones)) {
            return false;
        }
        if (!Objects.equals(this.gpsCoordinate, other.gpsCoordinate)) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        if (!Objects.equals(this.stopPoints, other.stopPoints)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the 64-bit packed value into an int; for x=1, y=1 packed is 16385, the high half
        // is zero, and hash becomes 97*7+16385 = 17064.
        hash = 97 * hash + (int) (this.packed ^ (this.packed >>> 32));
        hash = 89 * hash + Objects.hashCode(this.name);
        hash = 89 * hash + Objects.hashCode(this.zones);
        hash = 89 * hash + Objects.hashCode(this.gpsCoordinate);
        hash = 89 * hash + Objects.hashCode(this.type);
        hash = 89 * hash + Objects.hashCode(this.stopPoints);
        return hash;
    }

    @Override
    public String toString() {
        return "FarePoint{"
                + "name=" + name
                + ", zones=" + zones
                + ", gpsCoordinate=" + gpsCoordinate
                + ", type=" + type
                + ", stopPoints=" + stopPoints
                + '}';
    }



}
