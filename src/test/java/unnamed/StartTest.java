/*
 * Checks that start-up reaches the menu and that exit needs a confirm: declining at state 8
 * returns to state 2 with the same MIDlet, and accepting ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
    @Test
    public void theMidletReachesTheMenuAndExitEndsItAfterTheConfirm()
    {
        Phone.start();
        Phone.tap(120, 370);
        assertEquals(8, Phone.state());
        Phone.tap(200, 325);
        assertEquals(2, Phone.state());
        assertSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.tap(120, 370);
        Phone.tapToEnd(30, 325);
    }
}
