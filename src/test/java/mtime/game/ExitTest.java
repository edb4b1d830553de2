/*
 * Tests the exit confirm behind menu item 6: in phase 6 of the menu (screen 4), the right soft key
 * goes back to phase 2 and the game keeps running. After phase 6 is reached again through item 0,
 * the left soft key clears running and the current MIDlet stops being a GameMidlet.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void menuItemSixNoKeepsTheMenuYesEndsTheMidlet() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(6);
        Phone.waitForField(phone.game.screens[4], "phase", 6);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(2, ((Byte)Phone.field(phone.game.screens[4], "phase")).byteValue());
        assertTrue(phone.game.running);
        phone.menuItem(0);
        Phone.waitForField(phone.game.screens[4], "phase", 6);
        phone.key(Phone.LEFT_SOFT);
        assertFalse(phone.game.running);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
            }
        }, "the MIDlet to end");
    }
}
