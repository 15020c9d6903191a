package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The Canvas that MainMenuCanvas builds on.
 */
public abstract class BaseCanvas extends Canvas
{
}
