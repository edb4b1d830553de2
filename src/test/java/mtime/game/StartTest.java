/*
 * Checks that the game opens on screen 2. With music declined, the menu strip's offset must follow
 * the arrow keys and wrap across seven positions, 0 to 6. A tap on the drawn right arrow must step
 * the strip as RIGHT does.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenMusicPromptThenMenuWhoseStripMovesAndWrapsByKeysAndTaps() throws Exception
    {
        Phone phone = new Phone();
        assertEquals(2, phone.game.currentScreen);
        phone.toMenu(Phone.RIGHT_SOFT);
        assertEquals(false, phone.game.musicOn);
        assertEquals(0, phone.game.states[4].offset);
        phone.action(Canvas.RIGHT);
        assertEquals(1, phone.game.states[4].offset);
        phone.action(Canvas.LEFT);
        // From 1, two LEFT steps reach 0 and then wrap to 6; the tap below wraps 6 back to 0.
        phone.action(Canvas.LEFT);
        assertEquals(6, phone.game.states[4].offset);
        // A tap on the right arrow moves the strip too.
        final short[] arrow = (short[])Phone.field(phone.game.screens[4], "arrowRightRect");
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(arrow[0] >= 0);
            }
        }, "the right arrow drawn");
        phone.tap(arrow[0] + arrow[2] / 2, arrow[1] + arrow[3] / 2);
        assertEquals(0, phone.game.states[4].offset);
    }
}
