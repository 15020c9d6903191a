package unnamed;

/**
 * A 2D vector in Q12 fixed point (4096 is 1.0). Positions are screen pixels, y down; velocities
 * are pixels per second. A product of two Q12 values is shifted right by 12.
 */
public final class Vec2 {
    public int x;
    public int y;

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void copy(Vec2 v) {
        x = v.x;
        y = v.y;
    }

    public final void subtract(Vec2 v) {
        x -= v.x;
        y -= v.y;
    }

    public final void setDifference(Vec2 a, Vec2 b) {
        x = a.x - b.x;
        y = a.y - b.y;
    }

    /**
     * this += v * s, with s in Q12. An int factor widens to long, so this serves both.
     */
    public final void addScaled(Vec2 v, long s) {
        x += (int) (v.x * s >> 12);
        y += (int) (v.y * s >> 12);
    }

    /**
     * this = v * s, with s in Q12.
     */
    public final void setScaled(Vec2 v, int s) {
        x = (int) ((long) v.x * s >> 12);
        y = (int) ((long) v.y * s >> 12);
    }

    public final void scale(long s) {
        x = (int) (x * s >> 12);
        y = (int) (y * s >> 12);
    }

    /**
     * this = this / d, with d in Q12.
     */
    public final void divide(int d) {
        x = (int) (((long) x << 12) / d);
        y = (int) (((long) y << 12) / d);
    }

    public final int length() {
        return (int) Curves.sqrt((long) x * x + (long) y * y);
    }

    /**
     * Makes this unit length; the zero vector stays zero.
     */
    public final void normalize() {
        int length = length();
        if (length != 0) {
            divide(length);
        }
    }

    /**
     * Turns this a quarter turn: (x, y) becomes (y, -x), the direction along which Tether's
     * friction takes the relative velocity (its cross product with the normal).
     */
    public final void perpendicular() {
        int t = x;
        x = y;
        y = -t;
    }

    public final void clampMin(int min) {
        x = Math.max(x, min);
        y = Math.max(y, min);
    }

    public final void clampMax(int max) {
        x = Math.min(x, max);
        y = Math.min(y, max);
    }

    /**
     * Whole pixels (rounded down).
     */
    public final int getX() {
        return x >> 12;
    }

    public final int getY() {
        return y >> 12;
    }
}
