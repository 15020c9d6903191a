/*
 * Plays levels from the main menu through Phone, and every test gets a game with no saved
 * progress. Before each test the record stores are wiped and a new canvas is built to read them.
 * Tests reach into GameScreen and its physics world by reflection and put the spider straight onto
 * bodies instead of swinging it. The game loop runs on its own thread, so results are awaited with
 * waitFor or waitScreen before they are asserted. Tests that leave canvas state 2 return to it, or
 * the next test's restart handles the change.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Playing the game from the main menu, each test on a freshly started game.
 */
public class PlayTest
{
    /**
     * Assigned by each test before any wait, because the lambdas handed to Phone.waitFor read this
     * field when they are polled.
     */
    private GameScreen game;

    @Before
    public void freshGame()
    {
        Phone.start();
        // The order matters: restart builds a canvas that reads the stores, so clearing them after
        // the restart would leave the old progress loaded.
        Phone.clearStores();
        Phone.restart();
    }

    private GameBase world()
    {
        // Null while the level grid is showing, as the grid test asserts, so callers must already
        // be in play.
        return (GameBase) Phone.get(game, "physicsWorld");
    }

    /**
     * Drags across the hanging thread until the game lets it go.
     */
    private void cutThread()
    {
        // The predicate both checks and acts. Each poll drags through the midpoint of constraint
        // 0, and polling stops once the world has no constraints. For example, endpoints (100, 50)
        // and (140, 130) give a drag at (120, 90).
        Phone.waitFor("the thread cut", () -> {
            GameBase world = world();
            if (world.getConstraintCount() == 0)
            {
                return true;
            }
            // Assumes that the first constraint is always the thread.
            Segment thread = (Segment) world.constraints[0];
            Vec2 start = thread.getStartPoint();
            Vec2 end = thread.getEndPoint();
            Phone.canvas.pointerDragged((start.getX() + end.getX()) / 2, (start.getY() + end.getY()) / 2);
            return false;
        });
    }

    /**
     * Starts the level, puts the spider on the fly and waits for the screen that follows, scored
     * 1000 for a level won without stars.
     */
    private void win(int level, int screen) throws InterruptedException
    {
        game = Phone.startLevel(level);
        Phone.moveSpiderTo((Body) Phone.get(game, "goal"));
        Phone.waitScreen("the screen after a win", () -> game.state == screen);
        // With no stars a win scores exactly 1000, and each star adds 1000 (see the 2000 and the
        // 1000 + starCount * 1000 checks below).
        assertEquals(1000, game.score);
    }

    @Test
    public void levelOneIsWonByTyingTheThreadToItsAnchorPoints() throws InterruptedException
    {
        // Play opens the level grid (game.state 0), and the cell tapped next starts level 1 in
        // play (game.state 1).
        Phone.tap(120, 118);
        game = Phone.game();
        assertEquals(0, game.state);
        Phone.tap(40, 130);
        assertEquals(1, game.state);
        Body spider = (Body) Phone.get(game, "ball");
        Body cocoon = (Body) Phone.get(game, "launcher");
        Segment thread = (Segment) world().constraints[0];
        Thread.sleep(500);
        // Half a second in, the thread's start point lies lower than its end point, and the spider
        // is already moving.
        assertTrue(thread.getStartPoint().getY() > thread.getEndPoint().getY());
        assertTrue(spider.velocity.length() > 0);
        Phone.tap(130, 110);
        // The tap clears the cocoon's slot, at its own index, in the world's bodies array.
        assertNull(world().getBodies()[cocoon.index]);
        // The reel-in is done only when the length is exactly 25.
        Phone.waitFor("the thread reeled in", () -> ((Segment) world().constraints[0]).getLength() == 25);
        Thread.sleep(1500);
        assertEquals(2, game.starCount);
        Phone.tap(190, 200);
        Phone.waitScreen("the results", () -> game.state == 2);
        // The check is at least 2, not exactly 2, because stars may still be taken before the
        // results show.
        assertTrue(game.starCount >= 2);
        assertEquals(1000 + game.starCount * 1000, game.score);
    }

    @Test
    public void theGridScrollsAndStartsOnlyUnlockedLevels()
    {
        Phone.tap(120, 118);
        game = Phone.game();
        // Level 21 with three stars saved: three yellow stars, and its second row stays brown.
        ((int[]) Phone.get(game, "levelStars"))[20] = 3;
        // Unlocking 25 levels and scrolling by 400 brings level 21 into the painted view, and the
        // two sampled pixels fall on its stars.
        game.maxUnlockedLevel = 25;
        game.scrollY = 400;
        Image grid = Image.createImage(240, 400);
        game.paint(grid.getGraphics());
        int[] stars = new int[2];
        grid.getRGB(stars, 0, 1, 215, 137, 1, 1);
        grid.getRGB(stars, 1, 1, 193, 152, 1, 1);
        assertEquals(0xFFD700, stars[0] & 0xFFFFFF);
        assertEquals(0x806020, stars[1] & 0xFFFFFF);
        game.maxUnlockedLevel = 1;
        game.scrollY = 0;
        // A 50-pixel drag upward scrolls by exactly 50, and dragging back scrolls to 0. The same
        // holds lower on the screen at y 340.
        Phone.canvas.pointerPressed(120, 200);
        Phone.canvas.pointerDragged(120, 150);
        Phone.canvas.pointerReleased(120, 150);
        assertEquals(50, game.scrollY);
        assertEquals(0, game.state);
        Phone.canvas.pointerPressed(120, 150);
        Phone.canvas.pointerDragged(120, 200);
        Phone.canvas.pointerReleased(120, 200);
        assertEquals(0, game.scrollY);
        Phone.canvas.pointerPressed(120, 340);
        Phone.canvas.pointerDragged(120, 290);
        Phone.canvas.pointerReleased(120, 290);
        assertEquals(50, game.scrollY);
        Phone.canvas.pointerPressed(120, 290);
        Phone.canvas.pointerDragged(120, 340);
        Phone.canvas.pointerReleased(120, 340);
        assertEquals(0, game.scrollY);
        // This cell is level 2, which is locked because only level 1 is unlocked. The levelNumber
        // changes, but state stays 0 and no world is built.
        Phone.tap(120, 130);
        assertEquals(2, game.levelNumber);
        assertEquals(0, game.state);
        assertNull(world());
        Phone.tap(40, 130);
        assertEquals(1, game.state);
        assertEquals(1, game.levelNumber);
    }

    @Test
    public void aWonLevelIsScoredSavedAndNextStartsTheFollowingOne() throws InterruptedException
    {
        game = Phone.startLevel(1);
        Body[] stars = (Body[]) Phone.get(game, "stars");
        // Finds the first filled star slot. The loop only ends because level 1 has at least one
        // star.
        int first = 0;
        while (stars[first] == null)
        {
            first++;
        }
        // A star in the last slot, as when a level's last body is a star, is taken too.
        stars[stars.length - 1] = stars[first];
        stars[first] = null;
        Phone.moveSpiderTo(stars[stars.length - 1]);
        Phone.waitFor("a star", () -> game.starCount == 1);
        Phone.moveSpiderTo((Body) Phone.get(game, "goal"));
        Phone.waitScreen("the results", () -> game.state == 2);
        assertEquals(2000, game.score);
        // Next goes straight into level 2 in play, without passing through the grid.
        Phone.tap(120, 210);
        assertEquals(1, game.state);
        assertEquals(2, game.levelNumber);
        // The restart reloads the progress from the stores: level 2 is unlocked and level 1 holds
        // its one star.
        Phone.restart();
        game = Phone.game();
        assertEquals(2, game.maxUnlockedLevel);
        assertEquals(1, ((int[]) Phone.get(game, "levelStars"))[0]);
    }

    @Test
    public void restartingAWonLevelTakesItsScoreBack() throws InterruptedException
    {
        win(1, 2);
        // Restart from the results asks for confirmation at state 11. Confirming replays the same
        // level with the score back at 0.
        Phone.tap(120, 260);
        assertEquals(11, Phone.state());
        Phone.tap(30, 325);
        assertEquals(3, Phone.state());
        assertEquals(1, game.state);
        assertEquals(1, game.levelNumber);
        assertEquals(0, game.score);
    }

    @Test
    public void aCutThreadDropsTheSpiderAndLosesTheLevel() throws InterruptedException
    {
        game = Phone.startLevel(1);
        cutThread();
        Phone.waitScreen("the lost screen", () -> game.state == 3);
        // This tap replays the same level. The second loss instead goes to the menu through the
        // confirm at state 12, and level 2 stays locked.
        Phone.tap(120, 235);
        assertEquals(1, game.state);
        assertEquals(1, game.levelNumber);
        cutThread();
        Phone.waitScreen("the lost screen", () -> game.state == 3);
        Phone.tap(120, 285);
        assertEquals(12, Phone.state());
        Phone.tap(30, 325);
        assertEquals(2, Phone.state());
        assertEquals(1, game.maxUnlockedLevel);
    }

    @Test
    public void anElectrodeShocksTheSpiderAndLosesTheLevel() throws InterruptedException
    {
        // Level 13 has electrodes, and the world, seen here as a SceneRenderer, records the shock.
        game = Phone.startLevel(13);
        Phone.moveSpiderTo(((Body[]) Phone.get(game, "electrodes"))[0]);
        Phone.waitScreen("the lost screen", () -> game.state == 3);
        assertTrue(((SceneRenderer) world()).shocked);
    }

    @Test
    public void thePauseMenuOpensFromTheSoftKeyAndWhenHidden() throws InterruptedException
    {
        // From pause: options (4), more games (10) and back, back to pause (9), help (5) and back,
        // then resume to play (3). Hiding the canvas pauses again after the loop's pass. Menu asks
        // for confirmation (8) and then returns to 2.
        game = Phone.startLevel(1);
        Phone.pause();
        assertEquals(9, Phone.state());
        Phone.tap(120, 155);
        assertEquals(4, Phone.state());
        Phone.tap(120, 270);
        assertEquals(10, Phone.state());
        Phone.tap(200, 325);
        assertEquals(4, Phone.state());
        Phone.tap(220, 380);
        assertEquals(9, Phone.state());
        Phone.tap(120, 230);
        assertEquals(5, Phone.state());
        Phone.tap(220, 380);
        Phone.tap(120, 90);
        assertEquals(3, Phone.state());
        Phone.canvas.hideNotify();
        Thread.sleep(100);
        assertEquals(9, Phone.state());
        Phone.canvas.showNotify();
        Phone.tap(120, 295);
        assertEquals(8, Phone.state());
        Phone.tap(30, 325);
        assertEquals(2, Phone.state());
    }

    @Test
    public void winningTheLastLevelsShowsTheCongratulations() throws InterruptedException
    {
        // Winning level 25 leads to state 5 rather than the results (2), and no level past 25 is
        // unlocked.
        win(24, 2);
        Phone.tap(120, 210);
        assertEquals(25, game.levelNumber);
        Phone.moveSpiderTo((Body) Phone.get(game, "goal"));
        Phone.waitScreen("the congratulations", () -> game.state == 5);
        Phone.tap(120, 280);
        assertEquals(2, Phone.state());
        assertEquals(25, game.maxUnlockedLevel);
    }

    @Test
    public void aScoreBelowTheStoredTableAfterARestartGetsNoName() throws InterruptedException
    {
        // The statics are saved here because the restart reloads them from the seeded store. The
        // finally block puts them back so the seeded table does not leak into later tests in this
        // JVM.
        int[] scores = (int[]) GameScreen.highScores.clone();
        String[] names = GameScreen.highScoreNames;
        String[] texts = GameScreen.highScoreTexts;
        String[] table = { "20000", "19000", "18000", "17000", "16000" };
        // Seeds records 1 to 5 with a table whose lowest entry, 16000, is above the 11000 set
        // below.
        RecordStorage store = new RecordStorage();
        store.open("score");
        for (int i = 0; i < table.length; i++)
        {
            store.setRecord(i + 1, table[i]);
        }
        store.close();
        try
        {
            Phone.restart();
            win(1, 2);
            game.score = 11000;
            // A score under the table's lowest entry skips name entry: game.state stays 2, the
            // canvas asks for confirmation at 12, and the store is unchanged.
            Phone.tap(120, 310);
            assertEquals(2, game.state);
            assertEquals(12, Phone.state());
            store.open("score");
            assertArrayEquals(table, store.getRecords());
            store.close();
        }
        finally
        {
            GameScreen.highScores = scores;
            GameScreen.highScoreNames = names;
            GameScreen.highScoreTexts = texts;
        }
    }

    @Test
    public void aHighScoreNameIsTypedSavedAndShownAfterARestart() throws InterruptedException
    {
        // Leaving through pause, menu and confirm with 9000, which beats the default table's last
        // entry of 8000, opens name entry (game.state 4).
        game = Phone.startLevel(1);
        game.score = 9000;
        Phone.pause();
        Phone.tap(120, 295);
        Phone.tap(30, 325);
        assertEquals(4, game.state);
        // A letter tapped and taken back before it is kept leaves nothing to keep.
        MainMenuCanvas.nameEntry.pointerPressed(35, 230);
        MainMenuCanvas.nameEntry.pointerPressed(120, 300);
        // The ticks let the pending letter run out, so nothing is kept.
        for (int i = 0; i < 5; i++)
        {
            MainMenuCanvas.nameEntry.tick();
        }
        assertEquals("", NameEntryScreen.name);
        Phone.key(50);
        Phone.waitFor("A typed", () -> NameEntryScreen.name.equals("A"));
        // A tapped letter is added, and the tap at (120, 300) removes the last letter.
        Phone.tap(15, 185);
        Phone.waitFor("Q tapped", () -> NameEntryScreen.name.equals("AQ"));
        Phone.tap(120, 300);
        assertEquals("A", NameEntryScreen.name);
        Phone.key(51);
        Phone.waitFor("D typed", () -> NameEntryScreen.name.equals("AD"));
        // Pressing the same key again adds a second D, giving "ADD".
        Phone.key(51);
        Phone.waitFor("D typed again", () -> NameEntryScreen.name.equals("ADD"));
        // The soft key keeps the name and returns to the menu.
        Phone.tap(20, 380);
        assertEquals(2, Phone.state());
        Phone.restart();
        Phone.tap(120, 268);
        // 9000 takes the last slot, and the top entry is unchanged.
        assertEquals("ADD", GameScreen.highScoreNames[4]);
        assertEquals("9000", GameScreen.highScoreTexts[4]);
        assertEquals("ROY", GameScreen.highScoreNames[0]);
    }
}
