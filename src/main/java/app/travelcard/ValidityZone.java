/*
 * Immutable value describing one zone the card is valid in: a zone-group flag plus two integers,
 * compared for equality on all three fields and sorted by the place value alone.
 */
package app.travelcard;

import java.io.Serializable;

import static app.text.StringHelper.newBuilder;

/**
 * An immutable representation of the travelcard zones this travelcard is valid for.
 */
public class ValidityZone implements Serializable, Comparable {
    public final boolean zoneGroup;
    public final int validityZoneAid;
    public final int validityZonePlace;

    @Override
    public int compareTo(Object o) {
        // Zones are ordered only by validityZonePlace, so two zones with the same place compare as
        // 0 even when equals reports them as different.
        return Integer.valueOf(validityZonePlace).compareTo(((ValidityZone) o).validityZonePlace);
    }

    public ValidityZone() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ValidityZone(int zoneGroupCode, int validityZoneAid, int validityZonePlace) {
        // Only a code of exactly 1 sets the flag; 0, 2 or any other value yields false.
        zoneGroup = (zoneGroupCode == 1);
        this.validityZoneAid = validityZoneAid;
        this.validityZonePlace = validityZonePlace;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (ValidityZone.class != o.getClass())
            return false;

        final ValidityZone other = (ValidityZone) o;
        if (zoneGroup != other.zoneGroup)
            return false;

        if (validityZoneAid != other.validityZoneAid)
            return false;
        if (validityZonePlace != other.validityZonePlace)
            return false;


        return true;
    }

    @Override
    public int hashCode() {
        // The hash depends on zoneGroup alone, which equals also compares, so equal zones always
        // hash alike while all zones sharing a flag collide.
        return 177 + (zoneGroup ? 1 : 0);
    }

    @Override
    public String toString() {
        return newBuilder("TravelcardValidityZone{zoneGroup=")
                .append(zoneGroup).append(", validityZoneAid=")
                .append(validityZoneAid).append(", validityZonePlace=")
                .append(validityZonePlace).append('}').toString();
    }
}
