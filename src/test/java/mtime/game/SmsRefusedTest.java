/*
 * Selects the closed map 1 with no gateway installed by this test, accepts the text-message notice
 * and waits for a message beginning 短信未能发出. The refusal must leave smsResult at 2, paidFlag at 0
 * and map 1 unbought in "class". A tap then closes the dialog, leaving the map page, screen 7,
 * showing.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.RecordStoreUtil;

public class SmsRefusedTest
{
    @Test
    public void aClosedMapsSmsIsRefusedSoThePlayerStaysUnpaidAndIsTold() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.toMap();
        phone.action(Canvas.RIGHT);
        phone.waitForMapPage();
        phone.action(Canvas.FIRE);
        assertTrue(phone.dialogOpen());
        assertEquals(GameConfig.smsNoticeText, Phone.field(phone.game.screens[0], "message"));
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return String.valueOf(Phone.field(phone.game.screens[0], "message")).startsWith("短信未能发出") ? Boolean.TRUE : null;
            }
        }, "the refusal");
        assertTrue(phone.dialogOpen());
        assertEquals(2, phone.game.smsResult);
        assertEquals(0, phone.game.paidFlag);
        assertEquals(0, RecordStoreUtil.readIntArray("class")[1]);
        phone.tap(120, 160);
        assertEquals(false, phone.dialogOpen());
        assertEquals(7, phone.game.currentScreen);
    }
}
