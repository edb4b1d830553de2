/*
 * Pays twice by text message through a gateway installed before the phone starts. First, map 1,
 * which is closed on a fresh phone, is bought from the map page: the "class" store gets 1 at index
 * 1 and the page's status line changes. Then a round on map 1 is played to player 0's discard
 * choice and an item bundle is bought there. The bundle sets the three item counts to 3, 2 and 1,
 * saves the first two in "cp" and "hp", and ends on screen 8.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.RecordStoreUtil;

public class PaidMapAndItemsTest
{
    @Test
    public void aPaidSmsOpensAClosedMapAndBuysAnItemBundle() throws Exception
    {
        AcceptingSmsGateway.install();
        final Phone phone = new Phone();
        // Zeroing "cp" before the menu loads makes item 0 read 0 there, so the later 3 comes from
        // the bundle alone.
        RecordStoreUtil.writeInt("cp", 0);
        phone.toMenu(Phone.RIGHT_SOFT);
        assertEquals(0, phone.game.itemCounts[0]);
        phone.toMap();
        phone.action(Canvas.RIGHT);
        phone.waitForMapPage();
        phone.action(Canvas.FIRE);
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(phone.game.paidFlag == 1 && GameConfig.paymentMessages[4].equals(Phone.field(phone.game.screens[0], "message")));
            }
        }, "the price dialog");
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(RecordStoreUtil.readIntArray("class")[1] == 1);
            }
        }, "map 1 bought");
        phone.waitForMapPage();
        assertEquals("闺房：请进", ((Vector)Phone.field(phone.game.screens[7], "textLines")).elementAt(1));

        phone.action(Canvas.FIRE);
        phone.waitForScreen(10);
        MahjongScreen round = (MahjongScreen)phone.game.screens[10];
        assertEquals(1, round.mapIndex);
        // Passes each offer (LEFT first picks the last entry at subPhase 1 or 11) until the
        // discard choice, subPhase 15, or until the round ends.
        while (phone.waitForTurn(round) == 3 && round.subPhase != 15) {
            if (round.subPhase == 1 || round.subPhase == 11) {
                phone.action(Canvas.LEFT);
            }
            phone.action(Canvas.FIRE);
        }
        phone.key(Phone.LEFT_SOFT);
        phone.action(Canvas.FIRE);
        assertEquals(GameConfig.paymentMessages[0], Phone.field(phone.game.screens[0], "message"));
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(phone.game.itemCounts[0] == 3 && !phone.dialogOpen());
            }
        }, "the bundle");
        assertEquals(2, phone.game.itemCounts[1]);
        assertEquals(1, phone.game.itemCounts[2]);
        assertEquals(3, RecordStoreUtil.readFirstInt("cp"));
        assertEquals(2, RecordStoreUtil.readFirstInt("hp"));
        assertEquals(8, phone.game.currentScreen);
    }
}
