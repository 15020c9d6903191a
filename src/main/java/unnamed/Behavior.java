package unnamed;

/**
 * The data a level attaches to a body or a motor: its kind (an electrode's kind, 1 or 2, picks
 * its sprites).
 */
public final class Behavior {
    private final int kind;

    public Behavior(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public final Behavior copy() {
        return new Behavior(kind);
    }

    /**
     * A new behavior made from this prototype, for a motor read from a level.
     */
    public final Behavior create() {
        return copy();
    }
}
