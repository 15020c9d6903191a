package unnamed;

/**
 * Strings that the screens draw in place of a text resource's line.
 */
public final class TextStrings
{
    /**
     * Drawn by the About screen in place of line 1 of the about text.
     */
    public static String aboutLine = "Swing to the fly!";

    private TextStrings() {}
}
