package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.HelpMenu;

public class HelpTest
{
    @Test
    public void helpPagesTurnUpToTheLastAndAboutStaysOnItsPage() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        HelpMenu help = (HelpMenu)phone.game.screens[6];
        phone.menuItem(4);
        phone.waitForScreen(6);
        for (int i = 0; i < 3; i++) {
            phone.action(Canvas.RIGHT);
        }
        assertEquals(2, help.pageIndex);
        phone.action(Canvas.LEFT);
        assertEquals(1, help.pageIndex);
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
