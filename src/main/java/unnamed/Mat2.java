package unnamed;

/**
 * A 2x2 matrix (a b / c d) in Q24 fixed point; it maps Q12 vectors to Q12 vectors.
 */
public final class Mat2 {
    public long a;
    public long b;
    public long c;
    public long d;

    /**
     * The rotation by angle (Q12 radians; y points down, so a positive angle turns clockwise on
     * screen). Tether only uses it as storage for its own values.
     */
    public Mat2(int angle) {
        a = d = Curves.cos(angle);
        c = Curves.sin(angle);
        b = -c;
    }

    public final void copy(Mat2 m) {
        a = m.a;
        b = m.b;
        c = m.c;
        d = m.d;
    }

    public final void invert() {
        long det = (a * d >> 24) - (b * c >> 24);
        long t = a;
        a = (d << 24) / det;
        d = (t << 24) / det;
        b = -(b << 24) / det;
        c = -(c << 24) / det;
    }

    /**
     * out = this * in; in and out must differ.
     */
    public final void multiply(Vec2 in, Vec2 out) {
        out.x = (int) (a * in.x + b * in.y >> 24);
        out.y = (int) (c * in.x + d * in.y >> 24);
    }
}
