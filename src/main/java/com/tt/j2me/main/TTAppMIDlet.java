package com.tt.j2me.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainMenuCanvas;

/**
 * The game's MIDlet: creates the menu canvas once and shows it.
 */
public class TTAppMIDlet extends MIDlet
{
    private MainMenuCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new MainMenuCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    /**
     * Ends the MIDlet, from the exit confirm and the more-games prompt.
     */
    public void exitApp()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
