package unnamed;

/**
 * A constraint the world solves each step: Bead (a motor) and Segment (the thread).
 */
public interface Entity {
    /**
     * A copy bound to the bodies with the same indices in bodies.
     */
    Entity withBodies(Body[] bodies);

    /**
     * Once per step, before the velocity iterations: prepares and warm starts.
     */
    void updatePosition();

    /**
     * One velocity iteration.
     */
    void integrate();

    boolean isAttachedTo(Body body);
}
