/*
 * Stand-in for the mobile-ads SDK's ad metadata listener.
 */
package c.c.b.b.a.d0;

public abstract class a_2 {
    /** The ad's metadata changed. */
    public abstract void K();
}
