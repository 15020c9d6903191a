package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound setting and its players: play() loops the menu music, play(n) plays effect n once (1
 * star taken, 2 level won, 3 level lost). One player at a time; a phone that cannot play a sound
 * only prints why, and the game goes on.
 */
public final class SoundManager
{
    /**
     * Resources of the menu music and of effects 1 to 3, in that order.
     */
    private static final String[] SOUNDS = { "/sound/menu.wav", "/sound/star.wav", "/sound/won.wav", "/sound/lost.wav" };

    private static SoundManager instance;
    private static boolean enabled = true;
    private MainMenuCanvas canvas;
    private Player player;

    private SoundManager() {}

    public static SoundManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoundManager();
        }
        return instance;
    }

    public final void setCanvas(MainMenuCanvas canvas)
    {
        this.canvas = canvas;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public final void setEnabled(boolean on)
    {
        enabled = on;
    }

    public final void toggle()
    {
        enabled = !enabled;
    }

    /**
     * Loops the menu music.
     */
    public final void play()
    {
        start(0, -1);
    }

    public final void play(int effect)
    {
        start(effect, 1);
    }

    public final void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }

    private void start(int sound, int loops)
    {
        stop();
        try
        {
            InputStream in = getClass().getResourceAsStream(SOUNDS[sound]);
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Problem in playing sound ").append(sound).append(" -> ").append(e).toString());
            player = null;
        }
    }
}
