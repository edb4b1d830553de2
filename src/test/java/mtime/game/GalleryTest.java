/*
 * Opens the gallery (screen 9) through menu item 2 and checks that LEFT from picture 0 wraps to
 * the last map and RIGHT wraps back to 0, waiting for phase 1 before each read; the right soft key
 * returns to the menu.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GalleryTest
{
    @Test
    public void menuItemTwoShowsOnePicturePerMapWrappingBothWays() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(2);
        phone.waitForScreen(9);
        Phone.waitForField(phone.game.screens[9], "phase", 1);
        phone.action(Canvas.LEFT);
        Phone.waitForField(phone.game.screens[9], "phase", 1);
        assertEquals(GameConfig.storyTexts.length - 1, phone.game.states[9].offset);
        phone.action(Canvas.RIGHT);
        Phone.waitForField(phone.game.screens[9], "phase", 1);
        assertEquals(0, phone.game.states[9].offset);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(4);
    }
}
