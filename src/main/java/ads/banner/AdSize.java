/*
 * Wraps a delegate built from a width and height, and hands equality, hashing and text form to it.
 * Two AdSize objects are equal exactly when their delegates are; the constants are preset
 * width-height pairs.
 */
package ads.banner;

import c.c.b.b.a.f_2;

@Deprecated
public final class AdSize {

    public static final AdSize AUTO = new AdSize(-1, -2);

    public static final AdSize BANNER = new AdSize(320, 50);

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    /**
     * Set once by a constructor; equals, hashCode and toString read only this field.
     */
    public final f_2 delegate;

    public AdSize(int width, int height) {
        this(new f_2(width, height));
    }

    public AdSize(f_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AdSize)) {
            return false;
        }
        AdSize adSize = (AdSize) o;
        return this.delegate.equals(adSize.delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
