package unnamed;

/**
 * The thread: it keeps the distance between a point of bodyA (the cocoon or an anchor point) and
 * a point of bodyB (the spider) at most length, pulling and never pushing. It is a velocity
 * constraint: a slack thread lets the points part by up to the slack in a step, a stretched one
 * pulls back half the stretch (at most 4 px) in a step, and the running impulse warm starts the
 * next step. Lengths are whole pixels outside, Q12 inside; impulses are Q12 like Tether's.
 */
public final class Segment implements Entity {
    /** Stretch counted for the pull-back, at most, Q12 pixels: a sudden shortening stays smooth. */
    private static final int MOST_PULL = 8 << 12;
    private Body bodyA;
    private Body bodyB;
    private Vec2 anchorA;
    private Vec2 anchorB;
    private int length;
    /** Running impulse on B along normal, Q12; never positive, since the thread only pulls. */
    private int impulse;
    /** The highest separating speed allowed in this step, Q12 pixels per second. */
    private int bias;
    /** Inverse effective mass along normal, Q24. */
    private long mass;
    private Vec2 normal = new Vec2();
    private Vec2 armA = new Vec2();
    private Vec2 armB = new Vec2();
    private Vec2 start = new Vec2();
    private Vec2 end = new Vec2();
    private static Vec2 scratchA = new Vec2();
    private static Vec2 scratchB = new Vec2();

    /**
     * anchorA and anchorB are local offsets from the body positions; a length of -1 takes the
     * current distance.
     */
    public Segment(Body bodyA, Body bodyB, Vec2 anchorA, Vec2 anchorB, int length) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.anchorA = anchorA;
        this.anchorB = anchorB;
        scratchA.setDifference(getStartPoint(), getEndPoint());
        this.length = length < 0 ? scratchA.length() : length << 12;
    }

    private Segment(Segment other, Body[] bodies) {
        this(bodies[other.bodyA.index], bodies[other.bodyB.index], other.anchorA, other.anchorB, 0);
        length = other.length;
    }

    public final Entity withBodies(Body[] bodies) {
        return new Segment(this, bodies);
    }

    public final int getLength() {
        return length >> 12;
    }

    public final void setLength(int length) {
        this.length = length << 12;
    }

    /**
     * Shortens the thread to at most max pixels.
     */
    public final void setMaxLength(int max) {
        length = Math.min(length, max << 12);
    }

    /**
     * The end on bodyB (the spider), in world space.
     */
    public final Vec2 getStartPoint() {
        return place(bodyB, anchorB, armB, start);
    }

    /**
     * The end on bodyA (the cocoon or anchor point), in world space.
     */
    public final Vec2 getEndPoint() {
        return place(bodyA, anchorA, armA, end);
    }

    private static Vec2 place(Body body, Vec2 anchor, Vec2 arm, Vec2 point) {
        new Mat2(body.angle).multiply(anchor, arm);
        point.copy(body.position);
        point.x += arm.x;
        point.y += arm.y;
        return point;
    }

    public final void updatePosition() {
        normal.setDifference(getStartPoint(), getEndPoint());
        int distance = normal.length();
        if (distance != 0) {
            normal.divide(distance);
        }
        long stretch = distance - length;
        if (stretch < 0) {
            bias = (int) (-stretch * GameBase.inverseStep >> 12);
        } else {
            bias = (int) (-Math.min(stretch, MOST_PULL) * GameBase.inverseStep >> 13);
        }
        long crossA = (long) armA.x * normal.y - (long) armA.y * normal.x >> 12;
        long crossB = (long) armB.x * normal.y - (long) armB.y * normal.x >> 12;
        mass = bodyA.inverseMass() + bodyB.inverseMass()
                + ((crossA * crossA >> 12) * bodyA.inverseInertia() + (crossB * crossB >> 12) * bodyB.inverseInertia() >> 12);
        apply(impulse);
    }

    public final void integrate() {
        bodyA.velocityAt(armA, scratchA);
        bodyB.velocityAt(armB, scratchB);
        scratchB.subtract(scratchA);
        long speed = (long) scratchB.x * normal.x + (long) scratchB.y * normal.y >> 12;
        int old = impulse;
        impulse = Math.min(0, impulse - (int) ((speed - bias << 24) / mass));
        apply(impulse - old);
    }

    private void apply(int amount) {
        scratchA.setScaled(normal, amount);
        bodyB.applyImpulseAt(scratchA, armB);
        bodyA.applyReactionImpulseAt(scratchA, armA);
    }

    public final boolean isAttachedTo(Body body) {
        return body == bodyA || body == bodyB;
    }
}
