/*
 * Answers the music prompt with the left soft key, which turns music on, and waits until the
 * game's active player has started. Three steps right and select then open menu item three, whose
 * question shows as menu phase 5. The right soft key there turns music off, leaves the player not
 * started and puts the menu back in phase 2.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
    @Test
    public void musicOnAtThePromptLoopsBgMidAndMenuItemThreeTurnsItOff() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.LEFT_SOFT);
        assertTrue(phone.game.musicOn);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                Player p = phone.game.activePlayer;
                return Boolean.valueOf(p != null && p.getState() == Player.STARTED);
            }
        }, "bg.mid playing");
        for (int i = 0; i < 3; i++) {
            phone.action(Canvas.RIGHT);
        }
        phone.action(Canvas.FIRE);
        Phone.waitForField(phone.game.screens[4], "phase", 5);
        phone.key(Phone.RIGHT_SOFT);
        assertFalse(phone.game.musicOn);
        assertTrue(phone.game.activePlayer.getState() != Player.STARTED);
        assertEquals(2, ((Byte)Phone.field(phone.game.screens[4], "phase")).byteValue());
    }
}
