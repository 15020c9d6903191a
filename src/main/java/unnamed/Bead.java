/*
 * Pushes one body's velocity toward a target: linearly along (targetX, targetY), or in pinned mode
 * angularly. read builds an instance from a stream, and withBodies clones it against another body
 * array. Each step, updatePosition caches the target direction and reapplies the stored impulse,
 * then integrate adds a clamped increment. The three static scratch vectors are shared by every
 * Bead.
 */
package unnamed;

import java.util.Vector;

/**
 * Drives a body's velocity along (targetX, targetY) to that vector's length, keeping a running
 * impulse clamped to plus or minus limit. Pinned mode instead drives the angular velocity toward
 * targetX.
 */
public final class Bead implements Entity {
    private Body body;
    private int targetX;
    private int targetY;
    private boolean pinned;
    private boolean rotating;
    private int limit;
    private static Vec2 tmpOffset = new Vec2();
    private static Vec2 tmpDelta = new Vec2();
    private static Vec2 tmpForce = new Vec2();
    private Vec2 velocity = new Vec2();
    private Vec2 position = new Vec2();
    private Vec2 localPosition = new Vec2();
    private Vec2 impulse = new Vec2();
    private Behavior behavior = null;

    private Bead(Bead other, Body[] bodies) {
        if (bodies != null) {
            // The clone takes the body at the same index in the new array, so each body's index
            // must match that array; a null array keeps the same body.
            body = bodies[other.body.index];
        } else {
            body = other.body;
        }
        targetX = other.targetX;
        targetY = other.targetY;
        pinned = other.pinned;
        rotating = other.rotating;
        limit = other.limit;
        if (other.behavior != null) {
            // Only the behaviour is duplicated; the velocity, position, direction and impulse
            // vectors are not copied from the source.
            behavior = other.behavior.copy();
        }
    }

    public final Entity withBodies(Body[] bodies) {
        return new Bead(this, bodies);
    }

    private Bead() {
    }

    public static Bead read(DataReader reader, Vector vector, Behavior behavior) {
        Bead bead = new Bead();
        // The body is looked up by a one-byte index into the list of bodies already read.
        bead.body = (Body)vector.elementAt(reader.readByte());
        bead.targetX = reader.readInt();
        bead.targetY = reader.readInt();
        bead.limit = reader.readInt();
        int flags = reader.readByte();
        // Bit 0 selects pinned mode and bit 1 rotating; other flag bits are ignored.
        bead.pinned = (flags & 1) > 0;
        bead.rotating = (flags & 2) > 0;
        // Streams above this version carry an extra field that is skipped, and only then is a
        // behaviour created from the template.
        if (reader.version() > 1792) {
            reader.skip();
            if (behavior != null) {
                bead.behavior = behavior.create();
            }
        }
        return bead;
    }

    /**
     * Warm start: reapplies the stored impulse. When rotating, the target is turned by the inverse
     * body rotation.
     */
    public final void updatePosition() {
        if (pinned) {
            body.applyAngularImpulse(impulse.x);
            return;
        }
        tmpOffset.set(targetX, targetY);
        if (rotating) {
            Mat2 rot = new Mat2(body.getAngle());
            rot.invert();
            rot.multiply(tmpOffset, position);
        } else {
            position.x = tmpOffset.x;
            position.y = tmpOffset.y;
        }
        localPosition.x = position.x;
        localPosition.y = position.y;
        localPosition.normalize();
        body.applyLinearImpulse(impulse);
    }

    public final void integrate() {
        if (pinned) {
            // The angular velocity error times inertia, shifted down by 24 bits, is the impulse
            // wanted this pass.
            int spin = (int)((body.angularVelocity - targetX) * body.shape.inertia >> 24);
            tmpForce.x = impulse.x;
            // Example: with limit 100 and a stored total of 80, a spin of 50 gives 130, clamped to
            // 100, so only 20 is applied to the body.
            impulse.x = Math.max(Math.min(impulse.x + spin, limit), -limit);
            body.applyAngularImpulse(impulse.x - tmpForce.x);
            return;
        }
        velocity.x = position.x;
        velocity.y = position.y;
        // Removes the body velocity's component along the normalised target, then scales by mass.
        long proj = (long)localPosition.x * body.velocity.x + (long)localPosition.y * body.velocity.y >> 12;
        velocity.addScaled(localPosition, -proj);
        velocity.scale(body.shape.mass);
        // tmpForce keeps the previous total so that only the change left after clamping reaches
        // the body.
        tmpForce.copy(impulse);
        impulse.x += velocity.x;
        impulse.y += velocity.y;
        impulse.clampMax(limit);
        impulse.clampMin(-limit);
        tmpDelta.setDifference(impulse, tmpForce);
        body.applyLinearImpulse(tmpDelta);
    }

    public final boolean isAttachedTo(Body other) {
        return other.matches(body);
    }
}
