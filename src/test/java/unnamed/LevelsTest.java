/*
 * Replays one scripted solution per level and fails on the first broken rule. Each level's bodies
 * are sorted by vertex count and movability into spider, cocoon, fly, anchors, stars and
 * electrodes. The layout counts are checked, then up to 1000 steps run in a fixed order: the
 * step's actions, the thread shortening, star pickup, the win check, the electrode and fall
 * checks, and only then game.step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

/**
 * Plays a stored solution of every level through the engine as GameScreen does: the thread runs
 * from the cocoon; a tap ties it to an anchor point (at most 200 px, 150 from level 14) and it
 * shortens 1 px a step; any electrode (type 1 as if always on) or y 380 loses; the fly wins.
 */
public class LevelsTest {
    /**
     * Per level, "step:action": a number ties the thread to that anchor point (the n-th
     * four-vertex body, tapped at its position at that step), c cuts the thread.
     */
    static final String[] SOLUTIONS = {
        "40:0 200:1", "30:0 58:1", "14:0 40:1", "20:c 44:0", "20:0 63:1 99:2",
        "20:0 60:1 110:2", "20:0 62:1 93:2", "20:0 58:c 79:1 92:2", "20:0 65:1 92:2 149:3",
        "20:0 67:c 100:1 122:2", "20:0 41:1 87:2 145:3 159:4", "20:0 73:1 90:2 133:3",
        "20:0 78:1 126:2", "20:0 66:1 91:2", "20:0 51:1 103:2", "40:0 205:1",
        "20:0 60:1 116:2 152:3", "20:0 56:1 115:2 138:3", "20:0 68:1 81:2", "20:0 63:1 92:2",
        "20:0 58:1 106:2 122:3", "20:0 49:1 67:2 102:3", "20:0 60:1 109:2 122:3",
        "20:0 47:1 75:2 93:3", "20:0 45:1 92:2 106:3",
    };

    @Test
    public void everyLevelCanBeWon() {
        for (int level = 1; level <= 25; level++) {
            // Splitting on spaces gives "step:action" entries, which must come in step order.
            play(level, SOLUTIONS[level - 1].split(" "));
        }
    }

    private static void play(int level, String[] actions) {
        String at = "level " + level;
        GameBase game = new GameBase(GameBase.readWorld(new DataReader("/levels/level" + level + ".phy")));
        Body spider = null;
        Body cocoon = null;
        Body fly = null;
        Vector<Body> anchors = new Vector<Body>();
        Vector<Body> stars = new Vector<Body>();
        Vector<Body> electrodes = new Vector<Body>();
        for (int i = 0; i < game.getBodyCount(); i++) {
            Body body = game.getBodies()[i];
            int n = body.getPoints().length;
            // One vertex and movable is the spider, one vertex and fixed the cocoon, six vertices
            // the fly, four an anchor and three a star; every other count is an electrode. The
            // assertNull checks require a single spider, cocoon and fly.
            if (n == 1 && body.isMovable()) {
                assertNull(at, spider);
                spider = body;
            } else if (n == 1) {
                assertNull(at, cocoon);
                cocoon = body;
            } else if (n == 6) {
                assertNull(at, fly);
                fly = body;
            } else {
                (n == 4 ? anchors : n == 3 ? stars : electrodes).addElement(body);
            }
        }
        assertEquals(at, 10 << 12, spider.shape.radius);
        assertEquals(at, 4096, spider.shape.mass);
        assertEquals(at, 12 << 12, cocoon.shape.radius);
        // Levels 1 to 20 hold three stars, levels 21 to 25 four or five.
        assertTrue(at, level <= 20 ? stars.size() == 3 : stars.size() >= 4 && stars.size() <= 5);
        // Any level has at most five electrodes, and from level 13 on it has at least one.
        assertTrue(at, electrodes.size() <= 5 && (level < 13 || electrodes.size() > 0));
        for (int i = 0; i < electrodes.size(); i++) {
            Body electrode = electrodes.elementAt(i);
            assertTrue(at, electrode.shape.type == electrode.getInfo().getKind() && electrode.shape.type > 0);
        }
        Segment thread = new Segment(cocoon, spider, new Vec2(), new Vec2(), -1);
        game.addConstraint(thread);
        boolean aimed = false;
        int next = 0;
        for (int step = 0; step < 1000; step++) {
            // Several actions may share a step: next advances while entries begin with this step's
            // "n:".
            for (; next < actions.length && actions[next].startsWith(step + ":"); next++) {
                String action = actions[next].substring(actions[next].indexOf(':') + 1);
                if (action.equals("c")) {
                    // A drag cuts only in the box from the anchor down to the spider.
                    assertTrue(at, thread.getStartPoint().getY() > thread.getEndPoint().getY()
                            && thread.getStartPoint().getX() + 5 > thread.getEndPoint().getX() - 5);
                    game.removeConstraint(thread);
                    continue;
                }
                Body anchor = anchors.elementAt(Integer.parseInt(action));
                Vec2 tap = anchor.getPosition();
                // The first anchor within 15 px of the tap on both axes must be the intended one,
                // so a tap that reaches a different anchor first fails.
                for (int k = 0; k < anchors.size(); k++) {
                    Vec2 p = anchors.elementAt(k).getPosition();
                    if (Math.abs(p.getX() - tap.getX()) <= 15 && Math.abs(p.getY() - tap.getY()) <= 15) {
                        assertSame(at + " tap at step " + step, anchor, anchors.elementAt(k));
                        break;
                    }
                }
                for (int i = game.getConstraintCount() - 1; i >= 0; i--) {
                    if (game.constraints[i] instanceof Segment) {
                        game.removeConstraint(game.constraints[i]);
                    }
                }
                game.removeBody(cocoon);
                thread = new Segment(anchor, spider, new Vec2(), new Vec2(), -1);
                // The new thread starts at its current length, capped at 200 px before level 14
                // and at 150 px from it on.
                thread.setMaxLength(level < 14 ? 200 : 150);
                game.addConstraint(thread);
                aimed = true;
            }
            if (aimed) {
                // Only once a thread has been tied does it shorten 1 px a step; before that the
                // cocoon thread keeps its length.
                thread.setLength(Curves.limit(thread.getLength() - 1));
            }
            for (int i = 0; i < stars.size(); i++) {
                if (Collider.collide(spider, stars.elementAt(i)) != null) {
                    game.removeBody(stars.elementAt(i));
                    // Stepping i back checks the star that moves into slot i after the removal.
                    stars.removeElementAt(i--);
                }
            }
            if (Collider.collide(spider, fly) != null) {
                // Stars are collected before the fly check, so touching the fly with a star left
                // fails the level.
                assertEquals(at + ": stars left", 0, stars.size());
                return;
            }
            for (int i = 0; i < electrodes.size(); i++) {
                assertNull(at + ": shocked at step " + step, Collider.collide(spider, electrodes.elementAt(i)));
            }
            assertTrue(at + ": fell at step " + step, spider.getPosition().getY() < 380);
            // Every check sees the state left by the previous step, just before the next step
            // runs.
            game.step();
        }
        fail(at + ": the fly is not reached");
    }
}
