package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet on MicroEmulator, headless, with an in-memory record store, and drives
 * its canvas as a player would. The splash delays are cut so that a test reaches the menu at once.
 */
final class Phone
{
    static MIDlet midlet;
    static MainMenuCanvas canvas;

    private Phone() {}

    /**
     * Starts the MIDlet once per JVM and waits for the main menu; later calls leave it as it is.
     */
    static MainMenuCanvas start()
    {
        if (midlet == null)
        {
            GameConfig.delayMillis = 0;
            GameConfig.maxCounter = 1;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "400", "com.tt.j2me.main.TTAppMIDlet" });
            waitFor("the menu canvas", () -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainMenuCanvas);
            midlet = MIDletBridge.getCurrentMIDlet();
            canvas = (MainMenuCanvas) Display.getDisplay(midlet).getCurrent();
            waitState(2);
        }
        return canvas;
    }

    /**
     * A restart of the game on the same phone: the old canvas's loop stops and a new canvas reads
     * the record stores again.
     */
    static MainMenuCanvas restart()
    {
        set(canvas, "running", Boolean.FALSE);
        canvas = new MainMenuCanvas((com.tt.j2me.main.TTAppMIDlet) midlet);
        Display.getDisplay(midlet).setCurrent(canvas);
        waitState(2);
        return canvas;
    }

    /**
     * Empties every record store, as on a phone that never ran the game.
     */
    static void clearStores()
    {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++)
        {
            try
            {
                RecordStore.deleteRecordStore(names[i]);
            }
            catch (RecordStoreException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for a screen the game loop has just shown, then lets the loop finish its pass, as a
     * player's next tap would.
     */
    static void waitScreen(String what, BooleanSupplier shown) throws InterruptedException
    {
        waitFor(what, shown);
        Thread.sleep(200);
    }

    static GameScreen game()
    {
        return (GameScreen) get(canvas, "gameModel");
    }

    static void tap(int x, int y)
    {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /**
     * A tap that ends the MIDlet: its release waits on a display that is gone, so it runs on a
     * thread of its own; returns once the MIDlet has ended.
     */
    static void tapToEnd(final int x, final int y)
    {
        Thread tap = new Thread()
        {
            public void run()
            {
                tap(x, y);
            }
        };
        tap.setDaemon(true);
        tap.start();
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    static void key(int keyCode)
    {
        canvas.keyPressed(keyCode);
    }

    /**
     * From the main menu: Play, then level n on the level grid by the keypad.
     */
    static GameScreen startLevel(int n)
    {
        tap(120, 118);
        GameScreen game = game();
        game.maxUnlockedLevel = Math.max(game.maxUnlockedLevel, n);
        canvas.selectedIndex = n - 1;
        key(53);
        return game;
    }

    /**
     * Puts the spider on the given body, as if it had swung there.
     */
    static void moveSpiderTo(Body to)
    {
        ((Body) get(game(), "ball")).position.copy(to.position);
    }

    static void waitFor(String what, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("waited for " + what);
            }
            Thread.yield();
        }
    }

    /**
     * Soft left in play opens the pause menu; the game loop's pass in flight ends before the
     * player's next tap.
     */
    static void pause() throws InterruptedException
    {
        tap(20, 380);
        Thread.sleep(100);
    }

    static int state()
    {
        return ((Byte) get(canvas, "state")).intValue();
    }

    static void waitState(int state)
    {
        waitFor("canvas state " + state, () -> state() == state);
    }

    static Object get(Object owner, String name)
    {
        try
        {
            return field(owner, name).get(owner);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    static void set(Object owner, String name, Object value)
    {
        try
        {
            field(owner, name).set(owner, value);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object owner, String name)
    {
        try
        {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException(e);
        }
    }
}
