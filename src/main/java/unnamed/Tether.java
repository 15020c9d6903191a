/*
 * Solves one contact-style constraint between bodyA and bodyB in Q12 fixed point, with up to two
 * points sharing one normal. A constructor or reset fixes the normal, tangent and combined
 * friction, and setPoint, optionally followed by setPoint2, places the points. computeImpulses
 * then builds effective masses and restitution and bias targets. warmStart reapplies earlier
 * totals, solveVelocity accumulates clamped normal and friction totals, and computePositionBias
 * followed by applyCorrection runs a bias-velocity pass. checkCollisions can mark a tether broken
 * so solveVelocity skips it; the static scratch vectors are shared by every tether.
 */
package unnamed;

/**
 * Constraint between two bodies along the unit normal, with friction along tangent,
 * its perpendicular. Values are Q12 fixed point (4096 is 1.0), so every product is shifted right
 * by 12. It uses one contact point, or two when onePoint is false.
 */
public final class Tether {
    Body bodyA;
    int featureA;
    Body bodyB;
    int featureB;
    private Vec2 normal = new Vec2();
    private Vec2 tangent = new Vec2();
    /**
     * relativeA holds the world position of the first point on A's side, and relativeB that of the
     * second.
     */
    Vec2 relativeA = new Vec2();
    Vec2 relativeB = new Vec2();
    /**
     * Signed depth along normal for each point; a negative value zeroes that point's restitution,
     * gives it a negative bias and skips its friction.
     */
    private int depth = 0;
    private int depth2 = 0;
    /**
     * Accumulated totals, x for the first point and y for the second; warmStart reapplies them,
     * and solveVelocity keeps the normal totals non-negative.
     */
    private Vec2 normalImpulse = new Vec2();
    private Vec2 tangentImpulse = new Vec2();
    /**
     * Restitution targets per point; impulseCarryA holds a target captured while depth is
     * negative.
     */
    private Vec2 impulseA = new Vec2();
    private Vec2 impulseCarryA = new Vec2();
    /**
     * Velocity bias per point, set by computeImpulses and overwritten by computePositionBias.
     */
    private Vec2 biasA = new Vec2();
    /**
     * Accumulated position-correction totals used by applyCorrection and zeroed by
     * computePositionBias.
     */
    private Vec2 correction = new Vec2();
    private static Vec2 scratchSolve = new Vec2();
    private static Vec2 scratchPair = new Vec2();
    boolean ready = true;
    /**
     * True unless setPoint2 has been called; clearFlags, or an ill-conditioned two-point mass,
     * sets it back.
     */
    private boolean onePoint = true;
    private boolean broken = false;
    /**
     * Lever arms from each body's position to its contact point, for the first point and then the
     * second.
     */
    private Vec2 jacobianA = new Vec2();
    private Vec2 jacobianB = new Vec2();
    private Vec2 jacobianA2 = new Vec2();
    private Vec2 jacobianB2 = new Vec2();
    /**
     * effectiveMass is the 2x2 normal mass matrix used as a divisor of values shifted left by 24;
     * massCache holds its inverse, computed only when the two-point matrix is accepted.
     */
    private Mat2 effectiveMass = new Mat2(24);
    private Mat2 massCache = new Mat2(24);
    /**
     * Tangential effective mass per point, used as the divisor in the friction step.
     */
    private Vec2 massSum = new Vec2();
    /**
     * Combined friction, the Q12 product of both shapes' coefficients.
     */
    private int friction = 0;
    private static Vec2 scratchDelta = new Vec2();
    private static Vec2 scratchDirection = new Vec2();
    private static Vec2 scratchDirection2 = new Vec2();
    private static Vec2 scratchRelVel = new Vec2();
    private static Vec2 scratchRelVel2 = new Vec2();
    private static Vec2 worldPointA = new Vec2();
    private static Vec2 worldPointB = new Vec2();
    private static Vec2 scratchImpulse = new Vec2();
    private static Vec2 scratchVelocityA = new Vec2();
    private static Vec2 scratchVelocityB = new Vec2();
    private static Vec2 scratchSum = new Vec2();
    private static Vec2 scratchVelA = new Vec2();
    private static Vec2 scratchVelB = new Vec2();
    private static Vec2 scratchTangent = new Vec2();
    /**
     * Two-entry buffer passed to world.fillContactEdge in place of the ground body's vertices.
     */
    private static Vec2[] collisionScratch = new Vec2[2];

    protected Tether(Vec2 direction, Body bodyA, int featureA, Body bodyB, int featureB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.featureA = featureA;
        this.featureB = featureB;
        normal.copy(direction);
        tangent.copy(normal);
        tangent.perpendicular();
        // Example: coefficients of 2048 each (0.5) give 2048 * 2048 >> 12 = 1024, which is 0.25.
        friction = bodyA.shape.friction * bodyB.shape.friction >> 12;
    }

    /**
     * normal becomes the unit direction from otherPos to anchorPos, and depth takes the distance
     * before normalising. The point on A is anchorPos and the point on B otherPos.
     */
    protected Tether(Vec2 anchorPos, Vec2 otherPos, Body bodyA, Body bodyB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        normal.copy(anchorPos);
        normal.subtract(otherPos);
        // Example: anchorPos (4096, 0) and otherPos (0, 0) give a depth of 4096 and the unit
        // normal (4096, 0).
        depth = normal.length();
        normal.divide(depth);
        // This must run after normal is normalised, because setPoint steps depth along normal.
        setPoint(otherPos, depth, true);
        tangent.copy(normal);
        tangent.perpendicular();
        friction = bodyA.shape.friction * bodyB.shape.friction >> 12;
    }

    /**
     * Re-targets an existing tether without allocating. The accumulated totals and flags are left
     * untouched; clearFlags or resetAll resets them.
     */
    public final void reset(Vec2 direction, Body bodyA, int featureA, Body bodyB, int featureB) {
        normal.copy(direction);
        tangent.copy(normal);
        tangent.perpendicular();
        this.bodyA = bodyA;
        this.bodyB = bodyB;
        this.featureA = featureA;
        this.featureB = featureB;
        friction = this.bodyA.shape.friction * this.bodyB.shape.friction >> 12;
    }

    public final void clearFlags() {
        ready = true;
        onePoint = true;
        broken = false;
    }

    /**
     * Zeroes the warm-start totals that warmStart reapplies.
     */
    public final void resetAll() {
        clearFlags();
        normalImpulse.set(0, 0);
        tangentImpulse.set(0, 0);
    }

    /**
     * Sets the first contact point and the lever arms from each body's position. With inWorld
     * false, pos lies on A and the B point is depth back along normal. With inWorld true, pos lies
     * on B and the A point is pos + normal * depth.
     */
    public final void setPoint(Vec2 pos, int depth, boolean inWorld) {
        this.depth = depth;
        if (!inWorld) {
            relativeA.x = pos.x;
            relativeA.y = pos.y;
            jacobianA.setDifference(relativeA, bodyA.position);
            scratchPair.copy(relativeA);
            // Example: pos (1000, 0), normal (4096, 0) and depth 200 put B's point at (800, 0).
            scratchPair.addScaled(normal, -depth);
            jacobianB.setDifference(scratchPair, bodyB.position);
            return;
        }
        scratchPair.copy(pos);
        scratchPair.addScaled(normal, depth);
        relativeA.x = scratchPair.x;
        relativeA.y = scratchPair.y;
        jacobianA.setDifference(scratchPair, bodyA.position);
        jacobianB.setDifference(pos, bodyB.position);
    }

    /**
     * Same as setPoint for the second point; calling it makes the tether two-point until
     * computeImpulses finds the pair ill-conditioned.
     */
    public final void setPoint2(Vec2 pos, int depth, boolean inWorld) {
        depth2 = depth;
        if (!inWorld) {
            relativeB.x = pos.x;
            relativeB.y = pos.y;
            jacobianA2.setDifference(relativeB, bodyA.position);
            scratchPair.copy(relativeB);
            scratchPair.addScaled(normal, -depth2);
            jacobianB2.setDifference(scratchPair, bodyB.position);
        } else {
            scratchPair.copy(pos);
            scratchPair.addScaled(normal, depth2);
            relativeB.x = scratchPair.x;
            relativeB.y = scratchPair.y;
            jacobianA2.setDifference(scratchPair, bodyA.position);
            jacobianB2.setDifference(pos, bodyB.position);
        }
        // Only this call enables two-point mode; setPoint leaves onePoint unchanged.
        onePoint = false;
    }

    /**
     * Builds the normal effective mass, invMassA + invMassB + invI * (r x n)^2 per body. massSum
     * uses |r|^2 - (r x n)^2 as the squared tangential lever, which holds only while normal is
     * unit length. It also sets the restitution and bias targets.
     */
    protected final void computeImpulses() {
        long massA = bodyA.inverseMass();
        long massB = bodyB.inverseMass();
        long invA = bodyA.inverseInertia();
        long invB = bodyB.inverseInertia();
        // Sum of the inverse masses, the linear part of every mass entry and of massSum.
        int mass = (int) (massA + massB);
        // 2D cross products r x n of each lever arm with the normal, in Q12.
        long crossA = (long) jacobianA.x * normal.y - (long) jacobianA.y * normal.x >> 12;
        long crossB = (long) jacobianB.x * normal.y - (long) jacobianB.y * normal.x >> 12;
        // Example: inverse masses of 4096 each and zero arms give a = 8192; an A-side cross of
        // 4096 with an inverse inertia of 4096 adds another 4096.
        effectiveMass.a = mass + ((crossA * crossA >> 12) * invA + (crossB * crossB >> 12) * invB >> 12);
        massSum.x = mass;
        massSum.x += (int) ((invA * (((long) jacobianA.x * jacobianA.x + (long) jacobianA.y * jacobianA.y >> 12) - (crossA * crossA >> 12)) >> 12)
                + (invB * (((long) jacobianB.x * jacobianB.x + (long) jacobianB.y * jacobianB.y >> 12) - (crossB * crossB >> 12)) >> 12));
        if (!onePoint) {
            long crossA2 = (long) jacobianA2.x * normal.y - (long) jacobianA2.y * normal.x >> 12;
            long crossB2 = (long) jacobianB2.x * normal.y - (long) jacobianB2.y * normal.x >> 12;
            // The off-diagonal entries couple the two points through each body's rotation.
            effectiveMass.b = mass + ((crossA * crossA2 >> 12) * invA + (crossB * crossB2 >> 12) * invB >> 12);
            effectiveMass.c = effectiveMass.b;
            effectiveMass.d = mass + ((crossA2 * crossA2 >> 12) * invA + (crossB2 * crossB2 >> 12) * invB >> 12);
            // If a squared exceeds 30 times the determinant, the matrix is treated as near
            // singular, the second point is dropped, and massCache keeps its old value.
            if (effectiveMass.a * effectiveMass.a >> 24 > 30L * ((effectiveMass.a * effectiveMass.d >> 24) - (effectiveMass.c * effectiveMass.c >> 24))) {
                onePoint = true;
            } else {
                massCache.copy(effectiveMass);
                massCache.invert();
            }
            // massSum.y is computed even when the pair was just dropped; friction then reads only
            // x.
            massSum.y = mass;
            massSum.y += (int) ((invA * (((long) jacobianA2.x * jacobianA2.x + (long) jacobianA2.y * jacobianA2.y >> 12) - (crossA2 * crossA2 >> 12)) >> 12)
                    + (invB * (((long) jacobianB2.x * jacobianB2.x + (long) jacobianB2.y * jacobianB2.y >> 12) - (crossB2 * crossB2 >> 12)) >> 12));
        }
        int ratio = bodyA.shape.restitution * bodyB.shape.restitution >> 12;
        bodyA.velocityAt(jacobianA, worldPointA);
        bodyB.velocityAt(jacobianB, worldPointB);
        scratchDirection.setDifference(worldPointA, worldPointB);
        // Approach speed: the negated relative normal velocity, A minus B, which is positive while
        // the points close.
        long normalA = -((long) scratchDirection.x * normal.x + (long) scratchDirection.y * normal.y >> 12);
        // A restitution target is captured once, stored while depth is negative and reused
        // unchanged. While depth is negative it is never applied. It is applied on the first step
        // depth is not negative, then cleared.
        if (impulseCarryA.x != 0) {
            impulseA.x = impulseCarryA.x;
        } else {
            impulseA.x = (int) (ratio * normalA >> 12);
        }
        impulseCarryA.x = 0;
        if (depth < 0) {
            impulseCarryA.x = impulseA.x;
        }
        // A restitution target below 256 * inverseStep >> 12 is zeroed, so slow approaches get no
        // bounce.
        if (impulseA.x < 256L * GameBase.inverseStep >> 12 || depth < 0) {
            impulseA.x = 0;
        }
        if (!onePoint) {
            bodyA.velocityAt(jacobianA2, worldPointA);
            bodyB.velocityAt(jacobianB2, worldPointB);
            scratchDirection2.setDifference(worldPointA, worldPointB);
            long normalB = -((long) scratchDirection2.x * normal.x + (long) scratchDirection2.y * normal.y >> 12);
            if (impulseCarryA.y != 0) {
                impulseA.y = impulseCarryA.y;
            } else {
                impulseA.y = (int) (ratio * normalB >> 12);
            }
            impulseCarryA.y = 0;
            if (depth2 < 0) {
                impulseCarryA.y = impulseA.y;
            }
            if (impulseA.y < 256L * GameBase.inverseStep >> 12 || depth2 < 0) {
                impulseA.y = 0;
            }
        }
        // Slop of 256. For example, depth = -1024 gives a bias of -1280 * inverseStep >> 12, and
        // a negative bias lowers the impulse the solver adds.
        if (depth < 0) {
            long overshootA = depth - 256;
            biasA.x = (int) (overshootA * GameBase.inverseStep >> 12);
        } else {
            biasA.x = 0;
        }
        if (!onePoint) {
            if (depth2 < 0) {
                long overshootB = depth2 - 256;
                biasA.y = (int) (overshootB * GameBase.inverseStep >> 12);
                return;
            }
            biasA.y = 0;
        }
    }

    /**
     * Subtracts the normal part of the relative velocity times scale from the depth. Excess beyond
     * 256 becomes a half-strength bias: slack 1280 gives (1024 << 11 >> 12) = 512, times
     * inverseStep. Clears the correction total for applyCorrection.
     */
    protected final void computePositionBias(int scale) {
        Vec2 pointA = worldPointA;
        Vec2 pointB = worldPointB;
        Vec2 impulseVec = scratchImpulse;
        bodyA.velocityAt(jacobianA, pointA);
        bodyB.velocityAt(jacobianB, pointB);
        impulseVec.setDifference(pointA, pointB);
        impulseVec.scale(scale);
        int slack = depth - (int) ((long) impulseVec.x * normal.x + (long) impulseVec.y * normal.y >> 12);
        // A slack of 256 or less gives no bias, the same 256 slop that computeImpulses uses.
        if (slack > 256) {
            biasA.x = (int) (((long) (slack - 256) << 11 >> 12) * GameBase.inverseStep >> 12);
        } else {
            biasA.x = 0;
        }
        if (!onePoint) {
            bodyA.velocityAt(jacobianA2, pointA);
            bodyB.velocityAt(jacobianB2, pointB);
            impulseVec.setDifference(pointA, pointB);
            impulseVec.scale(scale);
            int slack2 = depth2 - (int) ((long) impulseVec.x * normal.x + (long) impulseVec.y * normal.y >> 12);
            if (slack2 > 256) {
                biasA.y = (int) (((long) (slack2 - 256) << 11 >> 12) * GameBase.inverseStep >> 12);
            } else {
                biasA.y = 0;
            }
        }
        correction.set(0, 0);
    }

    protected final void solveVelocity() {
        // A tether marked by checkCollisions gets no normal or friction impulse until clearFlags
        // or resetAll clears broken.
        if (broken) {
            return;
        }
        Vec2 dirA = scratchDirection;
        Vec2 dirB = scratchDirection2;
        Body first = bodyA;
        Body second = bodyB;
        Vec2 anchorLocal = normal;
        Vec2 accum = normalImpulse;
        Vec2 velA = scratchVelocityA;
        Vec2 velB = scratchVelocityB;
        Vec2 sumVec = scratchSum;
        Vec2 pA = worldPointA;
        Vec2 pB = worldPointB;
        first.velocityAt(jacobianA, pA);
        second.velocityAt(jacobianB, pB);
        // The relative velocity at each point is sampled before any impulse of this pass is
        // applied.
        dirA.setDifference(pA, pB);
        if (!onePoint) {
            first.velocityAt(jacobianA2, pA);
            second.velocityAt(jacobianB2, pB);
            dirB.setDifference(pA, pB);
        }
        if (onePoint) {
            velA.x = accum.x;
            // The increment is (approach speed + restitution + bias) << 24 divided by the
            // effective mass. Clamping the total at zero lets a later pass take back earlier
            // impulse but never makes the total pull.
            accum.x += (int) ((((long) -dirA.x * anchorLocal.x + (long) -dirA.y * anchorLocal.y >> 12) + impulseA.x + biasA.x << 24) / effectiveMass.a);
            accum.x = Math.max(accum.x, 0);
            // Only the change in the clamped total is applied to the bodies.
            velB.x = accum.x - velA.x;
            applyImpulse(velB, anchorLocal);
        } else {
            Vec2 rhs;
            (rhs = scratchSolve).x = -(int) ((long) dirA.x * anchorLocal.x + (long) dirA.y * anchorLocal.y >> 12);
            rhs.y = -(int) ((long) dirB.x * anchorLocal.x + (long) dirB.y * anchorLocal.y >> 12);
            rhs.x += impulseA.x;
            rhs.y += impulseA.y;
            rhs.x += biasA.x;
            rhs.y += biasA.y;
            // Adding K times the current totals makes the system solve for the new totals
            // directly, using the cached inverse.
            effectiveMass.multiply(accum, pA);
            rhs.x += pA.x;
            rhs.y += pA.y;
            massCache.multiply(rhs, velB);
            // If either total would be negative, the code tries the first point alone, then the
            // second alone, then neither. It takes the first case in which the other point does
            // not approach.
            if (velB.x < 0 || velB.y < 0) {
                velB.x = (int) (((long) rhs.x << 24) / effectiveMass.a);
                velB.y = 0;
                int check = (int) (velB.x * effectiveMass.b >> 24) - rhs.y;
                if (velB.x < 0 || check < 0) {
                    velB.x = 0;
                    velB.y = (int) (((long) rhs.y << 24) / effectiveMass.d);
                    int check2 = (int) (velB.y * effectiveMass.c >> 24) - rhs.x;
                    if (velB.y < 0 || check2 < 0) {
                        velB.x = 0;
                        velB.y = 0;
                    }
                }
            }
            // Applies the change from the old totals, then stores the new ones.
            sumVec.setDifference(velB, accum);
            applyImpulse(sumVec, anchorLocal);
            accum.x = velB.x;
            accum.y = velB.y;
        }
        // Friction runs only when the two low bits of GameBase.flags equal 2.
        if ((GameBase.flags & 3) == 2) {
            // Returning here also avoids dividing by a zero tangential mass.
            if (friction == 0 || massSum.x == 0) {
                return;
            }
            Vec2 change = scratchTangent;
            Vec2 acc = tangentImpulse;
            // Coulomb bound: each tangential total stays within plus or minus friction times
            // its normal total.
            Vec2 limit;
            (limit = scratchImpulse).setScaled(accum, friction);
            velA.x = acc.x;
            velA.y = acc.y;
            change.set(0, 0);
            if (depth >= 0) {
                first.velocityAt(jacobianA, pA);
                second.velocityAt(jacobianB, pB);
                dirA.setDifference(pA, pB);
                // Relative velocity across the normal, the 2D cross product with it.
                acc.x -= (int) (((long) dirA.x * anchorLocal.y - (long) dirA.y * anchorLocal.x >> 12 << 24) / massSum.x);
                // Example: with limit.x 500, an unclamped total of -800 becomes -500, and change.x
                // is measured against the total saved in velA.
                if (acc.x < -limit.x) {
                    acc.x = -limit.x;
                }
                if (acc.x > limit.x) {
                    acc.x = limit.x;
                }
                change.x = acc.x - velA.x;
            }
            if (!onePoint && depth2 >= 0) {
                first.velocityAt(jacobianA2, pA);
                second.velocityAt(jacobianB2, pB);
                dirB.setDifference(pA, pB);
                acc.y -= (int) (((long) dirB.x * anchorLocal.y - (long) dirB.y * anchorLocal.x >> 12 << 24) / massSum.y);
                if (acc.y < -limit.y) {
                    acc.y = -limit.y;
                }
                if (acc.y > limit.y) {
                    acc.y = limit.y;
                }
                change.y = acc.y - velA.y;
            }
            // Both points' friction changes go through a single applyImpulse call along the
            // tangent.
            applyImpulse(change, tangent);
        }
    }

    protected final int applyCorrection() {
        // With no bias on any active point, it returns 0 without touching either body.
        if (biasA.x == 0 && (onePoint || biasA.y == 0)) {
            return 0;
        }
        Vec2 velA = scratchVelA;
        Vec2 velB = scratchVelB;
        Vec2 dirA = scratchRelVel;
        Vec2 dirB = scratchRelVel2;
        Vec2 corr = correction;
        // Reads velocities through biasVelocityAt and writes through the bias impulse calls below,
        // not through velocityAt or applyImpulseAt.
        bodyA.biasVelocityAt(jacobianA, worldPointA);
        bodyB.biasVelocityAt(jacobianB, worldPointB);
        dirA.setDifference(worldPointA, worldPointB);
        if (!onePoint) {
            bodyA.biasVelocityAt(jacobianA2, worldPointA);
            bodyB.biasVelocityAt(jacobianB2, worldPointB);
            dirB.setDifference(worldPointA, worldPointB);
        }
        velA.x = corr.x;
        corr.x += (int) ((((long) -dirA.x * normal.x + (long) -dirA.y * normal.y >> 12) + biasA.x << 24) / effectiveMass.a);
        corr.x = Math.max(corr.x, 0);
        velB.x = corr.x - velA.x;
        velB.y = 0;
        if (!onePoint) {
            velA.y = corr.y;
            // The second point divides by its own diagonal entry d rather than solving the coupled
            // pair.
            corr.y += (int) ((((long) -dirB.x * normal.x + (long) -dirB.y * normal.y >> 12) + biasA.y << 24) / effectiveMass.d);
            corr.y = Math.max(corr.y, 0);
            velB.y = corr.y - velA.y;
        }
        Vec2 delta = scratchDelta;
        delta.setScaled(normal, velB.x);
        // A body that is not dynamic is skipped; B receives the reaction form of the same delta.
        if (bodyA.dynamic) {
            bodyA.applyBiasImpulseAt(delta, jacobianA);
        }
        if (bodyB.dynamic) {
            bodyB.applyReactionBiasImpulseAt(delta, jacobianB);
        }
        if (!onePoint) {
            delta.setScaled(normal, velB.y);
            if (bodyA.dynamic) {
                bodyA.applyBiasImpulseAt(delta, jacobianA2);
            }
            if (bodyB.dynamic) {
                bodyB.applyReactionBiasImpulseAt(delta, jacobianB2);
            }
        }
        // Returns the length of this call's increment, which is zero when clamping cancels it.
        return velB.length();
    }

    /**
     * Applies impulse.x along offset at the first lever arms and, in two-point mode, impulse.y at
     * the second; offset is the direction, either normal or tangent.
     */
    private final void applyImpulse(Vec2 impulse, Vec2 offset) {
        Vec2 delta = scratchDelta;
        delta.setScaled(offset, impulse.x);
        if (bodyA.dynamic) {
            bodyA.applyImpulseAt(delta, jacobianA);
        }
        if (bodyB.dynamic) {
            bodyB.applyReactionImpulseAt(delta, jacobianB);
        }
        if (!onePoint) {
            delta.setScaled(offset, impulse.y);
            if (bodyA.dynamic) {
                bodyA.applyImpulseAt(delta, jacobianA2);
            }
            if (bodyB.dynamic) {
                bodyB.applyReactionImpulseAt(delta, jacobianB2);
            }
        }
    }

    /**
     * True when other is either body, compared by reference.
     */
    public final boolean involves(Body other) {
        if (bodyA != other && bodyB != other) {
            return false;
        }
        return true;
    }

    /**
     * Warm start: reapplies the previous step's normal totals along normal and friction totals
     * along tangent.
     */
    static void warmStart(Tether[] tethers, int count) {
        // Uses the first count entries; totals zeroed by resetAll apply nothing here.
        for (int index = 0; index < count; index++) {
            Tether tether = tethers[index];
            tether.applyImpulse(tether.normalImpulse, tether.normal);
            tether.applyImpulse(tether.tangentImpulse, tether.tangent);
        }
    }

    /**
     * Only tethers whose depth is negative are tested. Both shapes are projected with a cross
     * product against the normalised relative velocity. Overlap under 512, including -1 for no
     * overlap, sets broken and stops velocity solving.
     */
    static void checkCollisions(Tether[] tethers, int count, World world) {
        Body worldBody = world.getGroundBody();
        for (int index = 0; index < count; index++) {
            Tether tether = tethers[index];
            if (tether.depth < 0) {
                Body first = tether.bodyA;
                Body second = tether.bodyB;
                // A one-vertex shape uses the body's linear velocity; other shapes use the
                // velocity at the lever arm.
                if (first.shape.vertices.length == 1) {
                    worldPointA.x = first.velocity.x;
                    worldPointA.y = first.velocity.y;
                } else {
                    first.velocityAt(tether.jacobianA, worldPointA);
                }
                if (second.shape.vertices.length == 1) {
                    worldPointB.x = second.velocity.x;
                    worldPointB.y = second.velocity.y;
                } else {
                    second.velocityAt(tether.jacobianB, worldPointB);
                }
                scratchImpulse.setDifference(worldPointA, worldPointB);
                // The normalised relative velocity is the axis, and each point's cross product
                // with it projects onto the axis's perpendicular.
                scratchImpulse.normalize();
                long sep;
                if (first.shape.vertices.length == 1) {
                    if (second.shape.vertices.length == 1) {
                        // A pair of one-vertex bodies is never tested, so it is never marked
                        // broken here.
                        continue;
                    }
                    Vec2[] verts = second.worldVertices();
                    // The ground body's own vertices are replaced by the edge that fillContactEdge
                    // writes into collisionScratch.
                    if (second == worldBody) {
                        verts = collisionScratch;
                        world.fillContactEdge(verts, tether);
                    }
                    sep = computeSeparation(verts, verts.length, first.position, first.shape.radius, scratchImpulse);
                } else if (second.shape.vertices.length == 1) {
                    Vec2[] verts = first.worldVertices();
                    if (first == worldBody) {
                        verts = collisionScratch;
                        world.fillContactEdge(verts, tether);
                    }
                    sep = computeSeparation(verts, verts.length, second.position, second.shape.radius, scratchImpulse);
                } else {
                    Vec2[] vertsA = first.worldVertices();
                    Vec2[] vertsB = second.worldVertices();
                    if (first == worldBody) {
                        vertsA = collisionScratch;
                        world.fillContactEdge(vertsA, tether);
                    } else if (second == worldBody) {
                        vertsB = collisionScratch;
                        world.fillContactEdge(vertsB, tether);
                    }
                    int lenA = vertsA.length;
                    int lenB = vertsB.length;
                    Vec2 axis = scratchImpulse;
                    int countB = lenB;
                    Vec2[] polyB = vertsB;
                    int countA = lenA;
                    Vec2[] polyA = vertsA;
                    if (countA != 0 && countB != 0) {
                        long minA;
                        long maxA = minA = (long) polyA[0].x * axis.y - (long) polyA[0].y * axis.x >> 12;
                        for (int k = 1; k < countA; k++) {
                            long proj;
                            if ((proj = (long) polyA[k].x * axis.y - (long) polyA[k].y * axis.x >> 12) < minA) {
                                minA = proj;
                            } else if (proj > maxA) {
                                maxA = proj;
                            }
                        }
                        long minB;
                        long maxB = minB = (long) polyB[0].x * axis.y - (long) polyB[0].y * axis.x >> 12;
                        for (int k = 1; k < countB; k++) {
                            long proj2;
                            if ((proj2 = (long) polyB[k].x * axis.y - (long) polyB[k].y * axis.x >> 12) < minB) {
                                minB = proj2;
                            } else if (proj2 > maxB) {
                                maxB = proj2;
                            }
                        }
                        long gap1 = minA - maxB;
                        long gap2 = minB - maxA;
                        // Example: A spans [0, 1000] and B spans [800, 2000], so gap1 = -2000 and
                        // gap2 = -200. The larger gap, -200, gives sep = 200, which is under 512,
                        // so the tether is marked broken.
                        sep = gap1 <= 0L && gap2 <= 0L ? gap1 > gap2 ? -gap1 : -gap2 : -1L;
                    } else {
                        sep = -1L;
                    }
                }
                if (sep < 512L) {
                    tether.broken = true;
                }
            }
        }
    }

    /**
     * Projects the polygon and the circle's interval [c - radius, c + radius] on the axis's
     * perpendicular. Returns the smaller overlap as a positive value, or -1 when they are disjoint
     * or the polygon is empty.
     */
    private static long computeSeparation(Vec2[] polys, int count, Vec2 center, int radius, Vec2 axis) {
        if (count == 0) {
            return -1L;
        }
        long minP;
        long maxP = minP = (long) polys[0].x * axis.y - (long) polys[0].y * axis.x >> 12;
        for (int k = 1; k < count; k++) {
            long proj;
            if ((proj = (long) polys[k].x * axis.y - (long) polys[k].y * axis.x >> 12) < minP) {
                minP = proj;
            } else if (proj > maxP) {
                maxP = proj;
            }
        }
        // Example: a polygon spanning [0, 1000] and a centre of 1200 with radius 300, spanning
        // [900, 1500], give gapMin = -1500 and gapMax = -100, so the result is 100.
        long lowCenter = ((long) center.x * axis.y - (long) center.y * axis.x >> 12) - radius;
        long gapMin = minP - (((long) center.x * axis.y - (long) center.y * axis.x >> 12) + radius);
        long gapMax = lowCenter - maxP;
        if (gapMin <= 0L && gapMax <= 0L) {
            if (gapMin > gapMax) {
                return -gapMin;
            }
            return -gapMax;
        }
        return -1L;
    }
}
