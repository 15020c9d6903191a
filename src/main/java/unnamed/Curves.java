package unnamed;

/**
 * Fixed-point functions of the engine: square root, sine and cosine, and the shortest thread.
 */
public final class Curves {
    /** Pi in Q24. */
    private static final long PI = 52707179L;
    /** The shortest thread, whole pixels: an anchor point's half size, the spider's radius, 5. */
    private static final int MIN_LENGTH = 25;

    /**
     * Bounds a thread length (whole pixels) from below, so reeling in stops short of the anchor.
     */
    public static int limit(int length) {
        return Math.max(length, MIN_LENGTH);
    }

    /**
     * Integer square root, rounded down.
     */
    public static long sqrt(long n) {
        long root = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * Sine of a Q12 angle in radians, as Q24 (cos likewise): a Taylor series to x^11 after folding
     * the angle into [-pi/2, pi/2], which keeps the error near 1e-7.
     */
    public static long sin(int angle) {
        return sine((long) angle << 12);
    }

    public static long cos(int angle) {
        return sine(((long) angle << 12) + PI / 2);
    }

    /**
     * Sine of a Q24 angle.
     */
    private static long sine(long x) {
        x %= 2 * PI;
        if (x > PI) {
            x -= 2 * PI;
        } else if (x < -PI) {
            x += 2 * PI;
        }
        if (x > PI / 2) {
            x = PI - x;
        } else if (x < -PI / 2) {
            x = -PI - x;
        }
        long square = x * x >> 24;
        long term = x;
        long sum = x;
        for (int k = 2; k < 12; k += 2) {
            term = -(term * square >> 24) / (k * (k + 1));
            sum += term;
        }
        return sum;
    }
}
