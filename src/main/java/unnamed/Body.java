package unnamed;

/**
 * A rigid body. Scales: position Q12 pixels (y down), velocity Q12 pixels per second, angle Q12
 * radians, angularVelocity Q12 radians per second; an impulse is Q12 mass times velocity, an
 * angular impulse Q12 (pixels times impulse). inverseMass() and inverseInertia() are Q24, so an
 * impulse J changes the velocity by J * inverseMass() >> 24. A body that is not dynamic never
 * moves: both inverses are 0. The bias velocities carry the position pass of one step.
 */
public final class Body {
    /** The body's slot in its world's body array, kept for life. */
    int index;
    Shape shape;
    Vec2 position = new Vec2();
    Vec2 velocity = new Vec2();
    int angle;
    int angularVelocity;
    boolean dynamic;
    private Behavior info;
    private Vec2 biasVelocity = new Vec2();
    private int biasAngular;
    private Vec2[] world;

    Body(int index, Shape shape, Behavior info) {
        this.index = index;
        this.shape = shape;
        this.info = info;
        world = new Vec2[shape.vertices.length];
        for (int i = 0; i < world.length; i++) {
            world[i] = new Vec2();
        }
    }

    /**
     * A copy in the same slot, sharing shape and info, for a copied world.
     */
    Body(Body other) {
        this(other.index, other.shape, other.info);
        position.copy(other.position);
        velocity.copy(other.velocity);
        angle = other.angle;
        angularVelocity = other.angularVelocity;
        dynamic = other.dynamic;
    }

    public final int getAngle() {
        return angle;
    }

    public final Vec2 getPosition() {
        return position;
    }

    public final Shape getShape() {
        return shape;
    }

    public final Behavior getInfo() {
        return info;
    }

    /**
     * The local vertices; their count tells the body's role.
     */
    public final Vec2[] getPoints() {
        return shape.vertices;
    }

    /**
     * The vertices in world space, in an array the body reuses on every call.
     */
    public final Vec2[] worldVertices() {
        Mat2 rotation = new Mat2(angle);
        for (int i = 0; i < world.length; i++) {
            rotation.multiply(shape.vertices[i], world[i]);
            world[i].x += position.x;
            world[i].y += position.y;
        }
        return world;
    }

    public final boolean isMovable() {
        return dynamic;
    }

    public final boolean matches(Body other) {
        return this == other;
    }

    public final long inverseMass() {
        return dynamic ? (1L << 36) / shape.mass : 0;
    }

    public final long inverseInertia() {
        return dynamic && shape.inertia != 0 ? (1L << 48) / shape.inertia : 0;
    }

    /**
     * out = velocity + angularVelocity x r, the velocity of the point at offset r.
     */
    public final void velocityAt(Vec2 r, Vec2 out) {
        spin(velocity, angularVelocity, r, out);
    }

    public final void biasVelocityAt(Vec2 r, Vec2 out) {
        spin(biasVelocity, biasAngular, r, out);
    }

    private static void spin(Vec2 v, int w, Vec2 r, Vec2 out) {
        out.x = v.x - (int) ((long) w * r.y >> 12);
        out.y = v.y + (int) ((long) w * r.x >> 12);
    }

    public final void applyImpulseAt(Vec2 impulse, Vec2 r) {
        angularVelocity += push(velocity, impulse, r, 1);
    }

    public final void applyReactionImpulseAt(Vec2 impulse, Vec2 r) {
        angularVelocity += push(velocity, impulse, r, -1);
    }

    public final void applyBiasImpulseAt(Vec2 impulse, Vec2 r) {
        biasAngular += push(biasVelocity, impulse, r, 1);
    }

    public final void applyReactionBiasImpulseAt(Vec2 impulse, Vec2 r) {
        biasAngular += push(biasVelocity, impulse, r, -1);
    }

    /**
     * Adds sign * impulse to v and returns the change of spin from r x impulse.
     */
    private int push(Vec2 v, Vec2 impulse, Vec2 r, int sign) {
        long mass = inverseMass() * sign;
        v.x += (int) (impulse.x * mass >> 24);
        v.y += (int) (impulse.y * mass >> 24);
        return (int) (((long) r.x * impulse.y - (long) r.y * impulse.x >> 12) * inverseInertia() * sign >> 24);
    }

    public final void applyLinearImpulse(Vec2 impulse) {
        velocity.x += (int) (impulse.x * inverseMass() >> 24);
        velocity.y += (int) (impulse.y * inverseMass() >> 24);
    }

    /**
     * Takes the spin to remove: the angular velocity drops by impulse * inverseInertia() >> 24.
     * Bead's pinned motor passes (angularVelocity - target) * inertia, which brings it to target.
     */
    public final void applyAngularImpulse(int impulse) {
        angularVelocity -= (int) (impulse * inverseInertia() >> 24);
    }

    /**
     * Moves the body by its velocities and bias velocities over dt (Q12 seconds) and clears the
     * bias velocities.
     */
    final void move(int dt) {
        position.addScaled(velocity, dt);
        position.addScaled(biasVelocity, dt);
        angle += (int) ((long) (angularVelocity + biasAngular) * dt >> 12);
        biasVelocity.set(0, 0);
        biasAngular = 0;
    }
}
