/*
 * Stand-in for the mobile-ads SDK's ad view listener interface; AdViewListener extends it.
 */
package c.c.b.b.a.a0;

public interface s {
}
