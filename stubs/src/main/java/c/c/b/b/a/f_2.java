/*
 * Stand-in for the mobile-ads SDK's ad size: a width and a height, compared, hashed and printed
 * by value.
 */
package c.c.b.b.a;

public final class f_2 {
    public final int width;
    public final int height;

    public f_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && ((f_2) o).width == width && ((f_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
