/*
 * Holds a validity domain as an immutable pair of area identifier and zone place. Both values are
 * stored exactly as given, with no range checks. toString shows both.
 */
package app.travelcard;

import java.io.Serializable;

/**
 * Travelcard Validity Domain
 */
public class ValidityDomain implements Serializable {

    /**
     * Validity domain Area IDentifier
     */
    public final int validityDomainAid;

    /**
     * Validity zone Place
     */
    public final int validityZonePlace;

    /**
     * The arguments map in order: the area identifier first, then the place.
     */
    public ValidityDomain(int aid, int place) {
        this.validityDomainAid = aid;
        this.validityZonePlace = place;
    }

    @Override
    public String toString() {
        return "TravelcardValidityDomain{" +
                "validityDomainAid=" + validityDomainAid +
                ", validityZonePlace=" + validityZonePlace +
                '}';
    }
}
