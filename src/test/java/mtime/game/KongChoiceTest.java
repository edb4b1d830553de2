package mtime.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameRecord;
import unnamed.MahjongScreen;

public class KongChoiceTest
{
    @Test
    public void aTapOnTheSecondClaimedSetPicksItsKong() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        final MahjongScreen round = phone.toRound();
        // Every offer is passed, so the player claims no set of his own.
        assertEquals(3, phone.toDiscard(round));
        final GameRecord player = round.players[0];
        String first = player.hand.substring(0, 2);
        String last = player.hand.substring(24, 26);
        synchronized (phone.game) {
            // Two claimed pungs whose fourth tile the hand holds: the player picks which to
            // make a kong of, as findKongs and the kong action leave it.
            player.pungs[0] = first + first + first;
            player.pungs[1] = last + last + last;
            player.pungCount = 2;
            player.kongTiles = first + last;
            player.kongSlots[0] = -2;
            player.kongSlots[1] = -2;
            player.kongChoice = 0;
            player.choosingKong = true;
            round.subPhase = 13;
        }
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Short)Phone.field(round, "handPointerX")).shortValue() != -1);
            }
        }, "the claimed sets drawn");
        // The sets lie left of the hand, each three lying tiles wide.
        short[] hand = (short[])Phone.field(round, "handRect");
        short[] tile = (short[])Phone.field(round, "tileDownSize");
        int sets = hand[0] - 2 * 3 * phone.game.cellSize[0];
        phone.tap(sets + 3 * tile[0] + 3 * tile[0] / 2, hand[1] + hand[3] / 2);
        assertEquals(1, player.kongChoice);
    }
}
