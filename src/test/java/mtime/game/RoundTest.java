package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.RecordStoreUtil;
import unnamed.RescueResultScreen;

public class RoundTest
{
    @Test
    public void theFreeRoundIsDealtPlayedToItsResultPanelAndScored() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        MahjongScreen round = phone.toRound();
        int turns = 0;
        boolean tapped = false;
        while (phone.waitForTurn(round) == 3) {
            if (turns == 0) {
                assertEquals(13, round.players[1].subtitle.length() >> 1);
            }
            if (round.subPhase == 15 && !tapped) {
                // The first discard by taps: a hand tile, then the avatar to confirm.
                short[] hand = (short[])Phone.field(round, "handRect");
                short[] avatar = (short[])Phone.field(round, "flowRect");
                String tile = round.players[0].subtitle.substring(2, 4);
                phone.tap(hand[0] + hand[2] + hand[2] / 2, hand[1] + hand[3] / 2);
                phone.tap(avatar[0] + avatar[2] / 2, avatar[1] + avatar[3] / 2);
                assertTrue(round.players[0].label.endsWith(tile));
                tapped = true;
                continue;
            }
            phone.action(Canvas.FIRE);
            turns++;
        }
        assertTrue(turns > 0);
        assertTrue(tapped);
        final MahjongScreen ended = round;
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return ended.state.effectList;
            }
        }, "the result panel");
        phone.action(Canvas.FIRE);
        phone.waitForScreen(11);
        RescueResultScreen result = (RescueResultScreen)phone.game.screens[11];
        assertEquals(round.totalScore, result.score);
        assertEquals(1, RecordStoreUtil.readFirstInt("try"));
        assertEquals(phone.game.score, RecordStoreUtil.readFirstInt("jf"));
    }
}
