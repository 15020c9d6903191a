/*
 * Taps through the main menu's screens on the single MIDlet that Phone keeps for the whole JVM.
 * Each test starts at canvas state 2, taps into one screen and checks the canvas state and the
 * GameScreen statics it shows. Each test then taps back, because the next test starts from
 * wherever this one leaves the canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The menus as a player taps through them; the more-games test ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    /**
     * Phone.start launches the game only on its first call, so every later test depends on the
     * test before it having returned to state 2.
     */
    @Before
    public void toTheMenu()
    {
        Phone.start();
    }

    @Test
    public void soundTogglesInOptionsAndStaysOffAfterARestart()
    {
        Phone.tap(120, 168);
        assertEquals(4, Phone.state());
        assertTrue(SoundManager.isEnabled());
        Phone.tap(165, 160);
        // The toggle is polled for up to five seconds rather than checked straight after the tap,
        // so a change that lands after the tap returns still passes.
        long end = System.currentTimeMillis() + 5000;
        while (SoundManager.isEnabled() && System.currentTimeMillis() < end)
        {
            Thread.yield();
        }
        assertFalse(SoundManager.isEnabled());
        Phone.tap(220, 380);
        assertEquals(2, Phone.state());
        // The flag is turned back on in memory just before the restart, so the last assertion
        // passes only if the new canvas reads the off setting back from its record store.
        SoundManager.getInstance().setEnabled(true);
        Phone.restart();
        assertFalse(SoundManager.isEnabled());
    }

    @Test
    public void helpShowsAndBackReturns()
    {
        Phone.tap(120, 218);
        assertEquals(5, Phone.state());
        Phone.tap(220, 380);
        assertEquals(2, Phone.state());
    }

    @Test
    public void highScoresStartWithTheDefaultTable()
    {
        Phone.tap(120, 268);
        assertEquals(6, Phone.state());
        assertEquals("ROY", GameScreen.highScoreNames[0]);
        assertEquals("16000", GameScreen.highScoreTexts[0]);
        assertEquals("EDWARD", GameScreen.highScoreNames[4]);
        assertEquals("8000", GameScreen.highScoreTexts[4]);
        Phone.tap(220, 380);
        assertEquals(2, Phone.state());
    }

    @Test
    public void aboutLoadsItsLinesAndBackDropsThem()
    {
        Phone.tap(120, 318);
        assertEquals(7, Phone.state());
        String[] lines = (String[]) Phone.get(Phone.canvas, "aboutText");
        assertEquals("Spider Swing", lines[0]);
        assertTrue(lines.length > 3);
        Phone.tap(220, 380);
        assertEquals(2, Phone.state());
        // The lines are read by reflection, and null after going back shows that leaving the
        // screen releases them.
        assertNull(Phone.get(Phone.canvas, "aboutText"));
    }

    @Test
    public void zMoreGamesNoReturnsToOptionsAndYesEndsTheMidlet()
    {
        Phone.tap(120, 168);
        Phone.tap(120, 270);
        assertEquals(10, Phone.state());
        Phone.tap(200, 325);
        assertEquals(4, Phone.state());
        Phone.tap(120, 270);
        // The MIDlet is still the one Phone started, so the taps before this one only opened and
        // closed state 10.
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.tapToEnd(30, 325);
    }
}
