/*
 * Uses up the free round by writing 1 to "try", then pays by text message from the trial-over
 * panel: the notice, then the price dialog, then acceptance. Acceptance switches the round to mode
 * 1 with four rounds, three of item 0 and "try" set to 5. From the round's options it then opens
 * the hand list, picks hand 2 and pays for it. Finally it checks that the dealt hand came mostly
 * from that preset.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.RecordStoreUtil;

public class PaidRoundsTest
{
    @Test
    public void afterTheTrialPaidSmsOpenRoundsAndAPaidHandFromTheListIsDealt() throws Exception
    {
        final AcceptingSmsGateway gateway = AcceptingSmsGateway.install();
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        // The free round is over.
        RecordStoreUtil.writeInt("try", 1);
        final MahjongScreen round = phone.toRound();
        Phone.waitForTrialOver(round);
        assertEquals(1, ((Byte)Phone.field(round, "phase")).byteValue());

        phone.key(Phone.LEFT_SOFT);
        assertEquals(GameConfig.smsNoticeText, Phone.field(phone.game.screens[0], "message"));
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(phone.game.paidFlag == 1 && phone.dialogOpen());
            }
        }, "the price dialog");
        phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Byte)Phone.field(round, "mode")).byteValue() == 1 && !phone.dialogOpen());
            }
        }, "the paid rounds");
        assertEquals(5, RecordStoreUtil.readFirstInt("try"));
        assertEquals(4, phone.game.roundCount);
        assertEquals(3, phone.game.itemCounts[0]);
        assertEquals(3, RecordStoreUtil.readFirstInt("cp"));

        // The second option lists the preset hands; the one chosen is paid for and dealt.
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        phone.waitForHandList();
        phone.action(Canvas.DOWN);
        phone.action(Canvas.DOWN);
        phone.action(Canvas.FIRE);
        assertEquals(10, phone.game.currentScreen);
        assertEquals(2, round.chosenHand);
        assertEquals(GameConfig.paymentMessages[3], Phone.field(phone.game.screens[0], "message"));
        // The sent count taken before the confirm shows that paying for the chosen hand sends a
        // message.
        int before = gateway.sent;
        phone.key(Phone.LEFT_SOFT);
        Phone.waitForField(round, "phase", 3);
        assertTrue(gateway.sent > before);
        String preset = round.rules.presetHands[2];
        String dealt = round.players[0].fullHand;
        // Counts the dealt tiles still found in the preset, removing each match so that a preset
        // tile counts only once; only even offsets start a tile. With dealt "A1A1" and preset
        // "A1B2", the first A1 counts and the second finds none, giving 1.
        int fromPreset = 0;
        for (int i = 0; i < dealt.length(); i += 2) {
            int at = preset.indexOf(dealt.substring(i, i + 2));
            if (at >= 0 && at % 2 == 0) {
                preset = preset.substring(0, at) + preset.substring(at + 2);
                fromPreset++;
            }
        }
        assertTrue(dealt + " holds " + fromPreset + " of the preset", fromPreset >= 11);
    }
}
