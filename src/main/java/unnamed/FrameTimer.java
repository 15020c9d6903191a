package unnamed;

/**
 * Measures the time between passes of the game loop: tick() once a pass, getElapsed() the
 * milliseconds between the last two ticks.
 */
public final class FrameTimer
{
    private long lastTick = 0;
    private long elapsed = 0;

    public final void tick()
    {
        long now = System.currentTimeMillis();
        // The first tick has no earlier one, so it leaves elapsed at 0.
        if (lastTick != 0)
        {
            elapsed = now - lastTick;
        }
        lastTick = now;
    }

    public final long getElapsed()
    {
        return elapsed;
    }
}
