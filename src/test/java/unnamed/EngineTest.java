/*
 * Loads physics levels from the /levels resources, steps them with the run helper and checks
 * positions, velocities, thread lengths and contact and constraint counts within tolerances. Each
 * test reads its own level, so bodies are fresh, but GameBase.inverseStep and GameBase.flags are
 * static and shared between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world step, threads, motors and level files.
 */
public class EngineTest {
    /**
     * The name becomes "/levels/" + name + ".phy", so "test/motor" reads /levels/test/motor.phy.
     */
    static GameBase load(String name) {
        return new GameBase(GameBase.readWorld(new DataReader("/levels/" + name + ".phy")));
    }

    static void run(GameBase game, int steps) {
        for (int i = 0; i < steps; i++) {
            game.step();
        }
    }

    /**
     * Distance between the two body positions in pixels: the Q12 length divided by 4096, so 274432
     * gives 67.0.
     */
    static double distance(Body a, Body b) {
        Vec2 d = new Vec2();
        d.setDifference(a.position, b.position);
        return d.length() / 4096.0;
    }

    @Test
    public void readsALevel() {
        GameBase game = load("test/motor");
        // 40 in Q12 is 40 steps a second, so 800 steps below are 20 s and 40 steps are 1 s.
        assertEquals(40 << 12, GameBase.inverseStep);
        assertEquals(2, game.getBodyCount());
        Body ball = game.getBodies()[0];
        Body box = game.getBodies()[1];
        assertEquals(1, ball.getPoints().length);
        assertEquals(10 << 12, ball.shape.radius);
        assertTrue(ball.isMovable());
        assertEquals(150, box.getPosition().getX());
        assertEquals(100, box.getPosition().getY());
        assertEquals(3, box.getShape().getType());
        assertEquals(2, box.getInfo().getKind());
        assertEquals(2, game.getConstraintCount());
        assertEquals(1, load("test/rest").getWorld().edges.length);
    }

    @Test
    public void threadHoldsShortensAndSettles() {
        GameBase game = load("test/hang");
        Body spider = game.getBodies()[0];
        Body cocoon = game.getBodies()[1];
        // A length of -1 takes the current cocoon-to-spider distance, here 67 px.
        Segment thread = new Segment(cocoon, spider, new Vec2(), new Vec2(), -1);
        game.addConstraint(thread);
        assertEquals(67, thread.getLength());
        // Swinging, it stays within the thread's length and settles under the cocoon in 20 s.
        for (int i = 0; i < 800; i++) {
            game.step();
            // The bound is the 67 px length plus 1.5 px of tolerance for the stretch a single step
            // allows.
            assertTrue(distance(spider, cocoon) < 68.5);
        }
        assertEquals(120, spider.getPosition().getX(), 2);
        assertEquals(127, spider.getPosition().getY(), 1);
        assertTrue(thread.getEndPoint().getY() < thread.getStartPoint().getY());
        // Shortened 1 px a step, it pulls the spider up smoothly down to Curves.limit.
        for (int i = 0; i < 60; i++) {
            // Curves.limit stops the shortening: 60 steps from 67 would reach 7, yet the length
            // ends at 25.
            thread.setLength(Curves.limit(thread.getLength() - 1));
            game.step();
            assertEquals(thread.getLength(), distance(spider, cocoon), 3);
        }
        assertEquals(25, thread.getLength());
        run(game, 40);
        assertEquals(25, distance(spider, cocoon), 0.5);
        // setMaxLength only shortens: 100 leaves 25 alone, while 20 cuts it to 20.
        thread.setMaxLength(100);
        assertEquals(25, thread.getLength());
        thread.setMaxLength(20);
        assertEquals(20, thread.getLength());
    }

    @Test
    public void restingBodiesStayPut() {
        GameBase game = load("test/rest");
        Body box = game.getBodies()[0];
        Body ball = game.getBodies()[2];
        for (int i = 0; i < 400; i++) {
            game.step();
            assertEquals(290, box.position.y / 4096.0, 0.5);
            assertEquals(250, ball.position.y / 4096.0, 0.5);
        }
        assertEquals(60, box.position.x / 4096.0, 0.1);
        assertEquals(0, box.getAngle(), 10);
        assertEquals(160, ball.position.x / 4096.0, 0.1);
        assertTrue(Math.abs(ball.velocity.y) < 4096);
    }

    @Test
    public void frictionActsOnlyWhereBodiesTouch() {
        GameBase game = load("test/rest");
        Body box = game.getBodies()[0];
        Body ball = game.getBodies()[2];
        GameBase.flags = 2;
        // Friction is Q12, so 2048 is 0.5 and 4096 is 1.0.
        box.shape.friction = 2048;
        game.getBodies()[1].shape.friction = 4096;
        ball.shape.friction = 4096;
        // The box slides along the ground while the ball hangs 1 px above the fixed box.
        box.velocity.x = 100 << 12;
        ball.position.y -= 1 << 12;
        game.step();
        assertTrue(box.velocity.x < 100 << 12);
        // Exactly 0: a ball 1 px clear of the fixed box gets no friction impulse from it.
        assertEquals(0, ball.velocity.x);
    }

    @Test
    public void motorsDriveTheirBodies() {
        GameBase game = load("test/motor");
        Body ball = game.getBodies()[0];
        Body box = game.getBodies()[1];
        run(game, 40);
        // After 1 s the ball moves at about 40 px/s and has reached x 88 within 2 px, while the
        // box turns in place with its x still 150.
        assertEquals(40, ball.velocity.x / 4096.0, 1);
        assertEquals(88, ball.getPosition().getX(), 2);
        assertEquals(1, box.angularVelocity / 4096.0, 0.05);
        assertEquals(150, box.getPosition().getX());
    }

    @Test
    public void removeBodyTakesItsContactsAndThreads() {
        GameBase game = load("test/rest");
        Body floor = game.getBodies()[1];
        Body ball = game.getBodies()[2];
        game.addConstraint(new Segment(floor, ball, new Vec2(), new Vec2(), -1));
        run(game, 2);
        // After 2 steps there are two contacts; removing the floor drops its contact and the
        // thread tied to it.
        assertEquals(2, game.contactCount);
        game.removeBody(floor);
        assertEquals(1, game.contactCount);
        assertEquals(0, game.constraintCount);
        game.addBody(floor);
        // addBody puts the floor back at index 1, and the ball then rests on it at y 250.
        assertSame(floor, game.getBodies()[1]);
        run(game, 40);
        assertEquals(250, ball.getPosition().getY());
        game.removeBody(floor);
        run(game, 10);
        // With the floor gone again, 10 steps let the ball fall below y 260.
        assertTrue(ball.getPosition().getY() > 260);
    }

    @Test
    public void copiesRebindConstraints() {
        GameBase game = load("test/hang");
        Body spider = game.getBodies()[0];
        game.addConstraint(new Segment(game.getBodies()[1], spider, new Vec2(), new Vec2(), -1));
        // The copy rebinds the thread to the copied bodies, so stepping the copy leaves the
        // original spider at x 150.
        GameBase copy = new GameBase(game);
        Body copied = copy.getBodies()[0];
        assertNotSame(spider, copied);
        assertTrue(copy.constraints[0].isAttachedTo(copied));
        assertFalse(copy.constraints[0].isAttachedTo(spider));
        run(copy, 40);
        assertEquals(150, spider.getPosition().getX());
        assertEquals(67, distance(copied, copy.getBodies()[1]), 1);
    }
}
