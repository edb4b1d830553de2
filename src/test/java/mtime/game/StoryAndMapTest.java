/*
 * Enters the map page from the menu twice. The first time, the story (screen 3) shows and is
 * skipped with the right soft key, and the report question is declined. On the page it checks
 * vertical scrolling, slides to the closed map 1 and opens its payment question. The second time
 * goes straight to the map page, and select there starts a round on map 0.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StoryAndMapTest
{
    private static String status(Phone phone) throws Exception
    {
        return (String)((Vector)Phone.field(phone.game.screens[7], "textLines")).elementAt(1);
    }

    @Test
    public void storyOnceThenMapPageScrollsAndSlidesClosedMapAsksToPayOpenMapStartsRound() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.action(Canvas.FIRE);
        phone.waitForScreen(3);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(7);
        phone.answerReport(Phone.RIGHT_SOFT);
        phone.waitForMapPage();
        assertEquals("闺房：请进", status(phone));
        phone.action(Canvas.DOWN);
        assertEquals(1, ((Short)Phone.field(phone.game.screens[7], "scrollIndex")).shortValue());
        phone.action(Canvas.UP);
        phone.action(Canvas.UP);
        assertEquals(0, ((Short)Phone.field(phone.game.screens[7], "scrollIndex")).shortValue());

        phone.action(Canvas.RIGHT);
        phone.waitForMapPage();
        assertEquals(1, phone.game.states[7].itemCount);
        assertEquals("闺房：止步", status(phone));
        phone.action(Canvas.FIRE);
        assertTrue(phone.dialogOpen());
        // The first right soft key declines payment; the second leaves the map page for the menu.
        phone.key(Phone.RIGHT_SOFT);

        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(4);
        Phone.waitForField(phone.game.screens[4], "phase", 2);
        phone.action(Canvas.FIRE);
        phone.waitForScreen(7);
        phone.answerReport(Phone.RIGHT_SOFT);
        phone.waitForMapPage();
        phone.action(Canvas.FIRE);
        phone.waitForScreen(10);
        assertEquals(0, ((unnamed.MahjongScreen)phone.game.screens[10]).mapIndex);
    }
}
