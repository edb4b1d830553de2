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
        while (phone.waitForTurn(round) == 3) {
            if (turns == 0) {
                assertEquals(13, round.players[1].subtitle.length() >> 1);
            }
            phone.action(Canvas.FIRE);
            turns++;
        }
        assertTrue(turns > 0);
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
