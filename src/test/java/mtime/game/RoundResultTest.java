/*
 * Plays the free round on map 0 by pressing select at each of player 0's turns. Once the result
 * panel is built, the total is set to the first level threshold before select closes the panel.
 * The result screen (11) then saves 1 at index 0 of "hold", the left soft key opens map 1, and a
 * second left soft key starts a round there.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.RecordStoreUtil;

public class RoundResultTest
{
    @Test
    public void aRoundWorthTheThresholdSavesTheMapOpensTheNextAndContinuePlaysIt() throws Exception
    {
        final Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        MahjongScreen round = phone.toRound();
        while (phone.waitForTurn(round) == 3) {
            phone.action(Canvas.FIRE);
        }
        // The round's points, as if it had been won with the map's threshold.
        Phone.waitForResult(round);
        round.totalScore = (short)GameConfig.levelThresholds[0];
        phone.action(Canvas.FIRE);
        phone.waitForScreen(11);
        Phone.waitForField(phone.game.screens[11], "phase", 1);
        assertEquals(1, RecordStoreUtil.readIntArray("hold")[0]);
        assertEquals(0, RecordStoreUtil.readIntArray("hold")[1]);
        phone.key(Phone.LEFT_SOFT);
        assertEquals(1, phone.game.unlockedMaps[1]);
        phone.key(Phone.LEFT_SOFT);
        phone.waitForScreen(10);
        assertEquals(1, round.mapIndex);
    }
}
