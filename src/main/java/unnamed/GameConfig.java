package unnamed;

/**
 * GameConfig holds information that is unique to certain
 * properties
 */
public final class GameConfig
{
    /* game features */
    
    public static int delayMillis = 3000;
    public static int maxCounter = 1000000;

    /**
     * Negative platform key codes for the soft keys.
     */
    private static int softLeftKey = -6;
    private static int softRightKey = -7;
    
    public static int softKeyMargin = 2;
    public static int versionMargin = 2;

    private GameConfig() {}
    
    public static int getSoftLeftKey()
    {
        return softLeftKey;
    }

    public static int getSoftRightKey()
    {
        return softRightKey;
    }
}
