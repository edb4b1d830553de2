package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GalleryTest
{
    private static void waitForPicture(final Phone phone) throws Exception
    {
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Byte)Phone.field(phone.game.screens[9], "state2")).byteValue() == 1);
            }
        }, "a gallery picture");
    }

    @Test
    public void menuItemTwoShowsOnePicturePerMapWrappingBothWays() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(2);
        phone.waitForScreen(9);
        waitForPicture(phone);
        phone.action(Canvas.LEFT);
        waitForPicture(phone);
        assertEquals(GameConfig.storyTexts.length - 1, phone.game.states[9].offset);
        phone.action(Canvas.RIGHT);
        waitForPicture(phone);
        assertEquals(0, phone.game.states[9].offset);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(4);
    }
}
