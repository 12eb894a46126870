/*
 * Kinds of fare point; FarePoint's constructor always assigns BUS.
 */
package app.card.fare.model;

public enum PointType {
    UNDEFINED,
    BUS,
    STATION,
    VIRTUAL
}
