package unnamed;

/**
 * Finds the contact of two bodies: circle-circle, circle-polygon and polygon-polygon (convex,
 * separating axes, up to two points); a ground edge counts as a two-vertex polygon, solid from
 * both sides. The result follows Tether: the normal points from body B to body A and the depth is
 * the overlap along it (negative for a gap). Each point is given as p - normal * depth, so that
 * Tether's point on A is p: a circle's deepest point, or a clipped vertex of the incident polygon
 * (the one without the reference face). A circle is always body A. The features (edge or vertex
 * indices) become the Tether's featureA and featureB, which tell a lasting contact from a new
 * one.
 */
public final class Collider {
    private static Body bodyA;
    private static Body bodyB;
    private static int featureA;
    private static int featureB;
    private static int count;
    private static Vec2 normal = new Vec2();
    private static Vec2[] points = {new Vec2(), new Vec2()};
    private static int[] depths = new int[2];
    private static Vec2 side = new Vec2();
    private static Vec2 kept = new Vec2();
    private static Vec2 start = new Vec2();
    private static Vec2 end = new Vec2();
    private static int separation;

    /**
     * The contact of two bodies that touch or overlap, else null; their types do not matter.
     */
    public static Tether collide(Body a, Body b) {
        return find(a, a.worldVertices(), b, b.worldVertices(), 0) ? fill(null) : null;
    }

    /**
     * Finds a contact of a and b (world vertices va and vb) with a gap of at most margin (Q12
     * pixels) and keeps it for fill and matches.
     */
    static boolean find(Body a, Vec2[] va, Body b, Vec2[] vb, int margin) {
        bodyA = a;
        bodyB = b;
        featureA = 0;
        featureB = 0;
        count = 1;
        if (va.length == 1 && vb.length == 1) {
            normal.setDifference(a.position, b.position);
            int distance = normal.length();
            int depth = a.shape.radius + b.shape.radius - distance;
            if (depth < -margin) {
                return false;
            }
            if (distance == 0) {
                normal.set(0, -4096);
            } else {
                normal.divide(distance);
            }
            return circle(a.shape.radius, depth);
        }
        if (vb.length == 1) {
            bodyA = b;
            bodyB = a;
            return circlePolygon(vb, va, margin);
        }
        if (va.length == 1) {
            return circlePolygon(va, vb, margin);
        }
        return polygons(va, vb, margin);
    }

    /**
     * Sets the feature of body B, for a ground edge.
     */
    static void setFeatureB(int feature) {
        featureB = feature;
    }

    /**
     * True when contact is the one found last: same bodies, same features.
     */
    static boolean matches(Tether contact) {
        return contact.bodyA == bodyA && contact.bodyB == bodyB
                && contact.featureA == featureA && contact.featureB == featureB;
    }

    /**
     * Writes the contact found last into contact (keeping its accumulated impulses), or into a new
     * Tether when contact is null.
     */
    static Tether fill(Tether contact) {
        if (contact == null) {
            contact = new Tether(normal, bodyA, featureA, bodyB, featureB);
        } else {
            contact.reset(normal, bodyA, featureA, bodyB, featureB);
            contact.clearFlags();
        }
        contact.setPoint(points[0], depths[0], true);
        if (count == 2) {
            contact.setPoint2(points[1], depths[1], true);
        }
        return contact;
    }

    /**
     * One point for circle A: its deepest point, centre - normal * radius.
     */
    private static boolean circle(int radius, int depth) {
        point(0, bodyA.position, radius + depth, depth);
        return true;
    }

    /**
     * points[i] = p - normal * back, with its depth.
     */
    private static void point(int i, Vec2 p, int back, int depth) {
        points[i].copy(p);
        points[i].addScaled(normal, -back);
        depths[i] = depth;
    }

    private static boolean circlePolygon(Vec2[] circle, Vec2[] v, int margin) {
        Vec2 c = circle[0];
        int radius = bodyA.shape.radius;
        int n = v.length;
        int best = face(v, circle);
        normal.copy(side);
        if (separation > radius + margin) {
            return false;
        }
        featureB = best;
        if (separation > 0) {
            // The centre lies outside the edge: past either end, the end vertex is the feature.
            Vec2 p = v[best];
            Vec2 q = v[(best + 1) % n];
            Vec2 corner = beyond(c, p, q) ? p : beyond(c, q, p) ? q : null;
            if (corner != null) {
                normal.setDifference(c, corner);
                separation = normal.length();
                if (separation > radius + margin) {
                    return false;
                }
                normal.divide(separation);
                featureB = n + (corner == p ? best : (best + 1) % n);
            }
        }
        return circle(radius, radius - separation);
    }

    /**
     * True when c lies past p, looking from q.
     */
    private static boolean beyond(Vec2 c, Vec2 p, Vec2 q) {
        return (long) (p.x - q.x) * (c.x - p.x) + (long) (p.y - q.y) * (c.y - p.y) > 0;
    }

    /**
     * Polygon pair: the face that separates most is the reference, B's unless A's is clearly
     * better (so a ground edge keeps its normal); the incident edge of the other polygon, clipped to the reference edge's width,
     * gives up to two points.
     */
    private static boolean polygons(Vec2[] va, Vec2[] vb, int margin) {
        int edgeA = face(va, vb);
        int separationA = separation;
        int edgeB = face(vb, va);
        if (Math.max(separation, separationA) > margin) {
            return false;
        }
        boolean onB = separation + 128 >= separationA;
        Vec2[] reference = onB ? vb : va;
        Vec2[] incident = onB ? va : vb;
        int edge = onB ? edgeB : edgeA;
        int next = (edge + 1) % reference.length;
        normal(reference, edge, winding(reference), normal);
        // The incident edge is the one whose normal opposes the reference normal most.
        int wind = winding(incident);
        int other = 0;
        long least = Long.MAX_VALUE;
        for (int i = 0; i < incident.length; i++) {
            normal(incident, i, wind, side);
            long d = (long) side.x * normal.x + (long) side.y * normal.y;
            if (d < least) {
                least = d;
                other = i;
            }
        }
        start.copy(incident[other]);
        end.copy(incident[(other + 1) % incident.length]);
        side.setDifference(reference[next], reference[edge]);
        side.normalize();
        if (!clip(dot(side, reference[edge]))) {
            return false;
        }
        side.x = -side.x;
        side.y = -side.y;
        if (!clip(dot(side, reference[next]))) {
            return false;
        }
        featureA = onB ? other : edge;
        featureB = onB ? edge : other;
        // The normal points from B to A: it is the reference normal turned round when A holds the
        // reference face.
        int sign = onB ? 1 : -1;
        normal.x *= sign;
        normal.y *= sign;
        count = 0;
        int base = dot(normal, reference[edge]);
        for (int i = 0; i < 2; i++) {
            Vec2 p = i == 0 ? start : end;
            int depth = (base - dot(normal, p)) * sign;
            if (depth >= -margin) {
                point(count++, p, depth, depth);
            }
        }
        return count > 0;
    }

    /**
     * Cuts the segment start-end to the part where side . x >= bound; false when nothing is left.
     */
    private static boolean clip(int bound) {
        int ds = dot(side, start) - bound;
        int de = dot(side, end) - bound;
        if (ds < 0 && de < 0) {
            return false;
        }
        if (ds < 0) {
            start.x += (int) ((long) (end.x - start.x) * ds / (ds - de));
            start.y += (int) ((long) (end.y - start.y) * ds / (ds - de));
        } else if (de < 0) {
            end.x += (int) ((long) (start.x - end.x) * de / (de - ds));
            end.y += (int) ((long) (start.y - end.y) * de / (de - ds));
        }
        return true;
    }

    /**
     * The edge of polygon v whose outward normal separates the points other from it most; the
     * separation (negative for overlap) goes to separation and the normal to side.
     */
    private static int face(Vec2[] v, Vec2[] other) {
        int wind = winding(v);
        int best = 0;
        separation = Integer.MIN_VALUE;
        for (int i = 0; i < v.length; i++) {
            normal(v, i, wind, side);
            int least = Integer.MAX_VALUE;
            for (int j = 0; j < other.length; j++) {
                least = Math.min(least, dot(side, other[j]) - dot(side, v[i]));
            }
            if (least > separation) {
                separation = least;
                best = i;
                kept.copy(side);
            }
        }
        side.copy(kept);
        return best;
    }

    /**
     * 1 or -1 by the turn of the polygon's first corner; 1 for a two-vertex edge, whose two
     * "edges" then face both ways.
     */
    private static int winding(Vec2[] v) {
        if (v.length < 3) {
            return 1;
        }
        long turn = (long) (v[1].x - v[0].x) * (v[2].y - v[1].y) - (long) (v[1].y - v[0].y) * (v[2].x - v[1].x);
        return turn < 0 ? -1 : 1;
    }

    /**
     * out = the outward unit normal of edge i of v.
     */
    private static void normal(Vec2[] v, int i, int wind, Vec2 out) {
        Vec2 next = v[(i + 1) % v.length];
        out.set((next.y - v[i].y) * wind, (v[i].x - next.x) * wind);
        out.normalize();
    }

    private static int dot(Vec2 n, Vec2 p) {
        return (int) ((long) n.x * p.x + (long) n.y * p.y >> 12);
    }
}
