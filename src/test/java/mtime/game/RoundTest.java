package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.MahjongSolver;
import unnamed.RecordStoreUtil;
import unnamed.RescueResultScreen;

public class RoundTest
{
    @Test
    public void theFreeRoundIsDealtPlayedToItsResultPanelAndScored() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        MahjongScreen round = phone.toRound();
        boolean tapped = false;
        phone.waitForTurn(round);
        assertEquals(13, round.players[1].hand.length() >> 1);
        while (phone.waitForTurn(round) == 3) {
            if (round.subPhase == 15 && !tapped) {
                // The first discard by taps: the second hand tile, then the avatar to confirm. The
                // opponent may claim it from the pool, so the hand shows what went: that tile
                // left it and the drawn one joined it.
                short[] hand = (short[])Phone.field(round, "handRect");
                short[] avatar = (short[])Phone.field(round, "avatarRect");
                String held = round.players[0].hand;
                String drawn = round.players[0].currentTile;
                // Just right of the last hand tile lies none.
                byte pointed = round.players[0].pointer;
                phone.tap(hand[0] + hand[2] * (held.length() >> 1), hand[1] + hand[3] / 2);
                assertEquals(pointed, round.players[0].pointer);
                phone.tap(hand[0] + hand[2] + hand[2] / 2, hand[1] + hand[3] / 2);
                phone.tap(avatar[0] + avatar[2] / 2, avatar[1] + avatar[3] / 2);
                assertEquals(MahjongSolver.sortTiles(MahjongSolver.removeTile(held, held.substring(2, 4)) + drawn, 1), round.players[0].hand);
                tapped = true;
                continue;
            }
            phone.action(Canvas.FIRE);
        }
        assertTrue(tapped);
        Phone.waitForResult(round);
        phone.action(Canvas.FIRE);
        phone.waitForScreen(11);
        RescueResultScreen result = (RescueResultScreen)phone.game.screens[11];
        assertEquals(round.totalScore, result.score);
        // The loop writes them right after it shows the result screen.
        Phone.waitFor(new Phone.Check() {
            public Object get() {
                return Boolean.valueOf(RecordStoreUtil.readFirstInt("try") == 1 && RecordStoreUtil.readFirstInt("jf") == phone.game.score);
            }
        }, "the trial used and the points saved");
    }
}
