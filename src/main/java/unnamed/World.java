package unnamed;

/**
 * The level's fixed ground: a list of edges (line segments, solid from both sides) that belong
 * to one body that never moves. The ground is not in the world's body array. A ground contact has
 * the ground as its body B and the edge index as its second feature (Tether.featureB).
 */
public final class World {
    /** Edge i runs from edges[i][0] to edges[i][1], Q12 pixels. */
    final Vec2[][] edges;
    private final Body ground;

    World(Vec2[][] edges) {
        this.edges = edges;
        ground = new Body(-1, new Shape(new Vec2[0], 0, 0), null);
        // Friction and restitution 1.0, so a ground contact takes the other body's values.
        ground.shape.friction = 4096;
        ground.shape.restitution = 4096;
    }

    public final Body getGroundBody() {
        return ground;
    }

    /**
     * Fills two[0] and two[1] (made when null) with the end points of the ground edge that
     * contact lies on.
     */
    public final void fillContactEdge(Vec2[] two, Tether contact) {
        for (int i = 0; i < 2; i++) {
            if (two[i] == null) {
                two[i] = new Vec2();
            }
            two[i].copy(edges[contact.featureB][i]);
        }
    }
}
