/*
 * Named categories a block can be in after it is read.
 */
package app.travelcard.block;

public enum BlockState {
    GENERIC_READ_EXCEPTION, //Generic read error
    HARD_BLOCK_EXCEPTION,
    SOFT_BLOCK_SUSPENDED,
    SOFT_BLOCK_EXPIRED,
    DONT_CARE,
}
