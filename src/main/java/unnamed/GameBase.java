package unnamed;

import java.util.Vector;

/**
 * The world: bodies, constraints (Segment threads and Bead motors), the contacts between bodies
 * (kept from step to step while they last, so that warm starting carries) and the ground. A body
 * keeps its slot in the body array for life; removing it empties the slot.
 */
public class GameBase {
    /** Steps per second, Q12. One step lasts 4096 / inverseStep seconds. */
    public static int inverseStep;
    /** (flags & 3) == 2 turns friction on. */
    public static int flags;
    private static final int ITERATIONS = 8;
    public Entity[] constraints = new Entity[4];
    public int constraintCount;
    private Body[] bodies;
    private int bodyCount;
    private Tether[] contacts = new Tether[8];
    int contactCount;
    private World world;
    /** Q12 pixels per second squared. */
    private Vec2 gravity;
    /** The share of a dynamic body's velocity lost per second, Q12. */
    private int damping;

    private GameBase() {
    }

    /**
     * A copy with bodies of its own (same slots) and the constraints rebound to them; the ground
     * is shared and contacts start anew.
     */
    public GameBase(GameBase other) {
        world = other.world;
        gravity = other.gravity;
        damping = other.damping;
        bodyCount = other.bodyCount;
        bodies = new Body[other.bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            if (other.bodies[i] != null) {
                bodies[i] = new Body(other.bodies[i]);
            }
        }
        for (int i = 0; i < other.constraintCount; i++) {
            addConstraint(other.constraints[i].withBodies(bodies));
        }
    }

    /**
     * Builds a world from a level file, /levels/levelN.phy. The file is text: integers separated
     * by white space; # starts a comment that runs to the end of the line. Units are whole pixels
     * (screen 240 x 400, y down) unless said otherwise; Q12 means 4096 is 1.0. In order:
     * <pre>
     * version            1793 (above 1792 each motor has one more, unused, value)
     * steps              steps per second; the game steps once a frame (40)
     * gravity x y        pixels per second squared (0 500)
     * damping            share of velocity lost per second, Q12 (1536 = 0.375): lets a swinging
     *                    spider settle in about 20 seconds
     * flags              2 turns friction on, 0 leaves it off
     * body count         then one entry per body; bodies get the indices 0, 1, ... in file order
     *   vertex count     1: a circle, followed by its radius
     *   vertices         else: that many x y pairs around the position (convex, either winding)
     *   x y              position
     *   angle            degrees, clockwise on screen
     *   dynamic          1 moves, 0 is fixed
     *   mass friction restitution   Q12 (4096 0 0 is mass 1.0, no friction, no bounce)
     *   type             0 solid: the world step collides it; other types are sensors that only
     *                    the game's Collider.collide sees: 3 a star or the fly, 1 an electrode
     *                    switched off and on every five seconds, 2 an electrode always on
     *   kind             an electrode's sprite kind, 1 or 2; 0 for the others
     * edge count         then x1 y1 x2 y2 per edge: fixed ground, solid from both sides
     * motor count        then per motor (Bead.read): body index; target velocity x y (Q12 pixels
     *                    per second: the velocity along it is driven to its length; a pinned
     *                    motor drives the angular velocity to x, Q12 radians per second); the
     *                    most impulse (Q12); flags (1 pinned, 2 target turned by the inverse of
     *                    the body's rotation); the unused value
     * </pre>
     * The game tells bodies apart by vertex count: one dynamic circle is the spider (radius 10)
     * and one fixed circle the cocoon, from which the first thread runs to the spider at their
     * distance; 4 vertices are anchor points (solid, about 20 x 20: a tap within 15 px of the
     * position ties the thread there at the current distance, at most 200 px, 150 from level 14
     * on, and it then shortens 1 px a step down to Curves.limit); 3 are stars (type 3; up to five
     * from level 21 on), 6 the fly (type 3; touching it wins) and 5 electrodes (types 1 or 2, at
     * least one from level 13 on). The spider is lost at y 380.
     */
    public static GameBase readWorld(DataReader reader) {
        GameBase game = new GameBase();
        inverseStep = reader.readInt() << 12;
        game.gravity = point(reader);
        game.damping = reader.readInt();
        flags = reader.readInt();
        game.bodyCount = reader.readInt();
        game.bodies = new Body[game.bodyCount];
        Vector list = new Vector();
        for (int i = 0; i < game.bodyCount; i++) {
            Vec2[] vertices = new Vec2[reader.readInt()];
            int radius = 0;
            for (int k = 0; k < vertices.length; k++) {
                vertices[k] = vertices.length == 1 ? new Vec2() : point(reader);
            }
            if (vertices.length == 1) {
                radius = reader.readInt() << 12;
            }
            Vec2 position = point(reader);
            int angle = reader.readInt() * 3217 / 45;
            boolean dynamic = reader.readInt() != 0;
            Shape shape = new Shape(vertices, radius, reader.readInt());
            shape.friction = reader.readInt();
            shape.restitution = reader.readInt();
            shape.type = reader.readInt();
            Body body = new Body(i, shape, new Behavior(reader.readInt()));
            body.position = position;
            body.angle = angle;
            body.dynamic = dynamic;
            game.bodies[i] = body;
            list.addElement(body);
        }
        Vec2[][] edges = new Vec2[reader.readInt()][];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = new Vec2[] {point(reader), point(reader)};
        }
        game.world = new World(edges);
        int motors = reader.readInt();
        Behavior prototype = new Behavior(0);
        for (int i = 0; i < motors; i++) {
            game.addConstraint(Bead.read(reader, list, prototype));
        }
        return game;
    }

    /**
     * Reads x y in whole pixels.
     */
    private static Vec2 point(DataReader reader) {
        Vec2 point = new Vec2();
        point.set(reader.readInt() << 12, reader.readInt() << 12);
        return point;
    }

    /**
     * The world's own body array; it may hold empty slots.
     */
    public final Body[] getBodies() {
        return bodies;
    }

    public final int getBodyCount() {
        return bodyCount;
    }

    public final World getWorld() {
        return world;
    }

    public final Entity[] getEntities() {
        return constraints;
    }

    public final int getConstraintCount() {
        return constraintCount;
    }

    /**
     * Puts a removed body back into its slot.
     */
    public final void addBody(Body body) {
        bodies[body.index] = body;
    }

    /**
     * Empties the body's slot and drops its contacts and the constraints attached to it.
     */
    public final void removeBody(Body body) {
        bodies[body.index] = null;
        int kept = 0;
        for (int i = 0; i < contactCount; i++) {
            if (!contacts[i].involves(body)) {
                contacts[kept++] = contacts[i];
            }
        }
        contactCount = kept;
        for (int i = constraintCount - 1; i >= 0; i--) {
            if (constraints[i].isAttachedTo(body)) {
                removeConstraint(constraints[i]);
            }
        }
    }

    public final void addConstraint(Entity constraint) {
        if (constraintCount == constraints.length) {
            Entity[] more = new Entity[constraintCount * 2];
            System.arraycopy(constraints, 0, more, 0, constraintCount);
            constraints = more;
        }
        constraints[constraintCount++] = constraint;
    }

    /**
     * Removes the constraint, keeping the order of the others.
     */
    public final void removeConstraint(Entity constraint) {
        for (int i = 0; i < constraintCount; i++) {
            if (constraints[i] == constraint) {
                System.arraycopy(constraints, i + 1, constraints, i, constraintCount - i - 1);
                constraints[--constraintCount] = null;
                return;
            }
        }
    }

    /**
     * One step of 1 / steps seconds: gravity and damping; contacts (speculative ones too, for a gap the bodies
     * may close in this step); the velocity solver with warm starting; then the bodies move by
     * their velocities plus the bias velocities of the position pass.
     */
    public final void step() {
        // dt in Q12 seconds.
        int dt = (int) ((1L << 24) / inverseStep);
        for (int i = 0; i < bodyCount; i++) {
            if (bodies[i] != null && bodies[i].dynamic) {
                bodies[i].velocity.addScaled(gravity, dt);
                bodies[i].velocity.scale(4096 - (damping * dt >> 12));
            }
        }
        findContacts(dt);
        for (int i = 0; i < contactCount; i++) {
            contacts[i].computeImpulses();
        }
        Tether.checkCollisions(contacts, contactCount, world);
        Tether.warmStart(contacts, contactCount);
        for (int i = 0; i < constraintCount; i++) {
            constraints[i].updatePosition();
        }
        for (int k = 0; k < ITERATIONS; k++) {
            for (int i = 0; i < contactCount; i++) {
                contacts[i].solveVelocity();
            }
            for (int i = 0; i < constraintCount; i++) {
                constraints[i].integrate();
            }
        }
        for (int i = 0; i < contactCount; i++) {
            contacts[i].computePositionBias(dt);
        }
        // The position pass runs until no contact adds more than a small impulse.
        for (int k = 0, most = 257; k < ITERATIONS && most > 256; k++) {
            most = 0;
            for (int i = 0; i < contactCount; i++) {
                most = Math.max(most, contacts[i].applyCorrection());
            }
        }
        for (int i = 0; i < bodyCount; i++) {
            if (bodies[i] != null && bodies[i].dynamic) {
                bodies[i].move(dt);
            }
        }
    }

    /**
     * Finds the contacts of every dynamic solid body with the other solid bodies and the ground
     * edges, refreshing the lasting ones (Tether.ready marks those found) and dropping the rest.
     */
    private void findContacts(int dt) {
        for (int i = 0; i < contactCount; i++) {
            contacts[i].ready = false;
        }
        Body ground = world.getGroundBody();
        // Each solid body's world vertices, placed once for all its pairs.
        Vec2[][] placed = new Vec2[bodyCount][];
        for (int i = 0; i < bodyCount; i++) {
            if (bodies[i] != null && bodies[i].shape.type == 0) {
                placed[i] = bodies[i].worldVertices();
            }
        }
        for (int i = 0; i < bodyCount; i++) {
            Body a = bodies[i];
            Vec2[] va = placed[i];
            if (va == null) {
                continue;
            }
            for (int j = i + 1; j < bodyCount; j++) {
                Body b = bodies[j];
                if (placed[j] != null && (a.dynamic || b.dynamic)) {
                    touch(a, va, b, placed[j], dt, -1);
                }
            }
            for (int e = 0; a.dynamic && e < world.edges.length; e++) {
                touch(a, va, ground, world.edges[e], dt, e);
            }
        }
        int kept = 0;
        for (int i = 0; i < contactCount; i++) {
            if (contacts[i].ready) {
                contacts[kept++] = contacts[i];
            }
        }
        contactCount = kept;
    }

    /**
     * Adds or refreshes the contact of a and b, if any. The margin is how far the two may close in
     * one step, plus two pixels.
     */
    private void touch(Body a, Vec2[] va, Body b, Vec2[] vb, int dt, int edge) {
        int margin = (int) ((long) (a.velocity.length() + b.velocity.length()) * dt >> 12) + (2 << 12);
        if (!Collider.find(a, va, b, vb, margin)) {
            return;
        }
        if (edge >= 0) {
            Collider.setFeatureB(edge);
        }
        for (int i = 0; i < contactCount; i++) {
            if (Collider.matches(contacts[i])) {
                Collider.fill(contacts[i]);
                return;
            }
        }
        if (contactCount == contacts.length) {
            Tether[] more = new Tether[contactCount * 2];
            System.arraycopy(contacts, 0, more, 0, contactCount);
            contacts = more;
        }
        contacts[contactCount++] = Collider.fill(null);
    }
}
