/*
 * How many items a read covers: none, one or all.
 */
package app.travelcard.block;

public enum ReadScope {
    NONE,
    ONE,
    ALL,
}
