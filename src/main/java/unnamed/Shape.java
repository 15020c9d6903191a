package unnamed;

/**
 * A body's shape and material. One vertex is a circle of radius around the body position; more
 * are a convex polygon (local vertices around the body position, either winding). Type 0 is
 * solid; any other type is a sensor that the world step ignores and only Collider.collide sees
 * (3 stars and the fly, 1 and 2 electrodes). Lengths and vertices are Q12 pixels, mass, friction
 * and restitution Q12 (4096 is 1.0), inertia Q24 (mass times pixels squared).
 */
public final class Shape {
    Vec2[] vertices;
    int radius;
    int mass;
    long inertia;
    int friction;
    int restitution;
    int type;

    Shape(Vec2[] vertices, int radius, int mass) {
        this.vertices = vertices;
        this.radius = radius;
        this.mass = mass;
        // Inertia about the body position: a disc's m r^2 / 2, or a polygon's
        // m / 6 * sum(cross * (v1^2 + v1.v2 + v2^2)) / sum(cross), on whole pixels.
        int count = vertices.length;
        long top = 0;
        long bottom = 0;
        for (int i = 0; i < count; i++) {
            int x1 = vertices[i].x >> 12;
            int y1 = vertices[i].y >> 12;
            int x2 = vertices[(i + 1) % count].x >> 12;
            int y2 = vertices[(i + 1) % count].y >> 12;
            long cross = x1 * y2 - x2 * y1;
            top += cross * (x1 * x1 + y1 * y1 + x1 * x2 + y1 * y2 + x2 * x2 + y2 * y2);
            bottom += cross;
        }
        if (count == 1) {
            inertia = ((long) mass * radius >> 12) * radius >> 1;
        } else if (bottom != 0) {
            inertia = ((long) mass << 12) * top / (6 * bottom);
        }
    }

    public final int getType() {
        return type;
    }
}
