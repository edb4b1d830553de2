/*
 * Drives HelpMenu on screen 6. Menu item 4 opens the help pages, which stop at page 2 going right;
 * once page 1 has been laid out, its fan list scrolls through tertiaryIndex up to lines - visible.
 * Menu item 1 opens the about page, 3, which LEFT does not leave.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.HelpMenu;

public class HelpTest
{
    @Test
    public void helpPagesTurnUpToTheLastAndScrollAndAboutStaysOnItsPage() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        HelpMenu help = (HelpMenu)phone.game.screens[6];
        phone.menuItem(4);
        phone.waitForScreen(6);
        // Three presses from page 0 would reach page 3 if turning did not stop at the last help
        // page.
        for (int i = 0; i < 3; i++) {
            phone.action(Canvas.RIGHT);
        }
        assertEquals(2, help.pageIndex);
        phone.action(Canvas.LEFT);
        assertEquals(1, help.pageIndex);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return phone.game.states[6].effectList;
            }
        }, "page 1 laid out");
        // The fan list is longer than the page: it scrolls down to its last line and no further.
        int lines = phone.game.states[6].primaryIndex;
        int visible = phone.game.states[6].secondaryIndex;
        assertTrue(lines > visible);
        // One press more than the scroll needs: with 20 lines and 12 visible this is 9 presses,
        // and the index must still stop at 8.
        for (int i = 0; i <= lines - visible; i++) {
            phone.action(Canvas.DOWN);
        }
        assertEquals(lines - visible, phone.game.states[6].tertiaryIndex);
        phone.action(Canvas.UP);
        assertEquals(lines - visible - 1, phone.game.states[6].tertiaryIndex);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(4, phone.game.currentScreen);

        phone.menuItem(1);
        phone.waitForScreen(6);
        assertEquals(3, help.pageIndex);
        phone.action(Canvas.LEFT);
        assertEquals(3, help.pageIndex);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(4, phone.game.currentScreen);
    }
}
