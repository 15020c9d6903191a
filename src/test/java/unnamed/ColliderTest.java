package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Each shape pair touching and apart. A contact's relativeA is its point on body A, so it also
 * shows the normal's direction (from B to A) and the depth.
 */
public class ColliderTest {
    static Body body(Vec2[] vertices, int radius, int x, int y, int angle) {
        Body body = new Body(0, new Shape(vertices, radius << 12, 4096), new Behavior(0));
        body.position.set(x << 12, y << 12);
        body.angle = angle;
        return body;
    }

    static Body circle(int radius, int x, int y) {
        return body(new Vec2[] {new Vec2()}, radius, x, y, 0);
    }

    /** A square of side 2 * half, turned by angle (Q12 radians). */
    static Body square(int half, int x, int y, int angle) {
        Vec2[] vertices = new Vec2[4];
        for (int i = 0; i < 4; i++) {
            vertices[i] = new Vec2();
            vertices[i].set((i == 1 || i == 2 ? half : -half) << 12, (i < 2 ? -half : half) << 12);
        }
        return body(vertices, 0, x, y, angle);
    }

    static void assertPoint(int x, int y, Vec2 point) {
        assertEquals(x, point.x / 4096.0, 0.2);
        assertEquals(y, point.y / 4096.0, 0.2);
    }

    @Test
    public void circles() {
        Body a = circle(10, 0, 0);
        Tether contact = Collider.collide(a, circle(10, 15, 0));
        assertNotNull(contact);
        assertPoint(10, 0, contact.relativeA);
        assertNull(Collider.collide(a, circle(10, 21, 0)));
    }

    @Test
    public void circleAndPolygon() {
        Body box = square(10, 100, 100, 0);
        // On the top face, the circle is body A whichever way the pair is given.
        Tether contact = Collider.collide(box, circle(10, 103, 82));
        assertNotNull(contact);
        assertPoint(103, 92, contact.relativeA);
        // Off a corner along the diagonal: within the faces' reach but apart from the corner.
        assertNull(Collider.collide(circle(10, 118, 82), box));
        contact = Collider.collide(circle(10, 116, 84), box);
        assertNotNull(contact);
        assertEquals(4 + 1, contact.featureB);
        // A star-like triangle and a sensor type change nothing.
        Body star = body(new Vec2[] {new Vec2(), new Vec2(), new Vec2()}, 0, 50, 50, 0);
        star.shape.vertices[0].set(0, -9 << 12);
        star.shape.vertices[1].set(8 << 12, 6 << 12);
        star.shape.vertices[2].set(-8 << 12, 6 << 12);
        star.shape.type = 3;
        assertNotNull(Collider.collide(circle(10, 50, 65), star));
        assertNull(Collider.collide(circle(10, 50, 67), star));
    }

    @Test
    public void polygons() {
        Body floor = square(20, 100, 100, 0);
        // A box sinking 1 px into the top face: two points, at its lower corners.
        Tether contact = Collider.collide(square(10, 105, 71, 0), floor);
        assertNotNull(contact);
        assertPoint(115, 81, contact.relativeA);
        assertPoint(95, 81, contact.relativeB);
        assertNull(Collider.collide(square(10, 105, 69, 0), floor));
        // Turned 45 degrees, only its lowest corner touches.
        Body turned = square(10, 100, 66, 3217);
        contact = Collider.collide(turned, floor);
        assertNotNull(contact);
        assertPoint(100, 80, contact.relativeA);
        turned.position.y -= 2 << 12;
        assertNull(Collider.collide(turned, floor));
    }
}
