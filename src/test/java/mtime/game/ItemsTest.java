package mtime.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.MahjongSolver;
import unnamed.RecordStoreUtil;

public class ItemsTest
{
    private Phone phone;
    private MahjongScreen round;

    /** Plays on until player 0 chooses a discard, then opens the items with 道具. */
    private void openItems() throws Exception
    {
        assertEquals(3, this.phone.toDiscard(this.round));
        this.phone.key(Phone.LEFT_SOFT);
        assertEquals(8, this.phone.game.currentScreen);
    }

    /** Moves to item and uses it, answering its own choice with FIRE. */
    private void use(int item) throws Exception
    {
        this.choose(item);
        this.phone.action(Canvas.FIRE);
        this.phone.waitForScreen(10);
    }

    /** Moves to item and selects it, until its own choice is laid out. */
    private void choose(int item) throws Exception
    {
        this.openItems();
        for (int i = 0; i < item; i++) {
            this.phone.action(Canvas.RIGHT);
        }
        this.phone.action(Canvas.FIRE);
        // Item 0 picks from the wall's tiles, which its first frame lays out.
        final Object items = this.phone.game.screens[8];
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Byte)Phone.field(items, "stage")).byteValue() != 2 || Phone.field(items, "choiceTiles") != null);
            }
        }, "the item's choices");
    }

    @Test
    public void eachItemSwapsWhatItSaysCountsDownAndWithNoneLeftAsksToPay() throws Exception
    {
        this.phone = new Phone();
        this.phone.toMenu(Phone.RIGHT_SOFT);
        this.round = this.phone.toRound();

        this.openItems();
        this.phone.key(Phone.RIGHT_SOFT);
        assertEquals(10, this.phone.game.currentScreen);
        assertEquals(15, this.round.subPhase);

        // Item 0: the drawn tile goes back into the wall for the first distinct tile still there.
        String drawn = this.round.players[0].currentTile;
        String firstInWall = MahjongSolver.sortTiles(this.round.rules.wall, 1).substring(0, 2);
        int wallSize = this.round.rules.wallSize();
        this.use(0);
        assertEquals(firstInWall, this.round.players[0].currentTile);
        assertEquals(wallSize, this.round.rules.wallSize());
        assertTrue(this.round.rules.wall.indexOf(drawn) >= 0);
        assertEquals(0, RecordStoreUtil.readFirstInt("cp"));

        // Item 1: the opponent's first tile for the player's first tile.
        String own = this.round.players[0].hand;
        String theirs = this.round.players[1].hand;
        this.choose(1);
        // A tap just right of the opponent's last tile points at none of them.
        final Object items = this.phone.game.screens[8];
        Phone.waitFor(new Phone.Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((short[])Phone.field(items, "choiceBounds"))[0] >= 0);
            }
        }, "the opponent's row");
        short[] row = (short[])Phone.field(items, "choiceBounds");
        this.phone.tap(row[0] + row[2] * (theirs.length() >> 1), row[1] + row[3] / 2);
        this.phone.action(Canvas.FIRE);
        this.phone.waitForScreen(10);
        assertEquals(MahjongSolver.sortTiles(MahjongSolver.removeTile(own, own.substring(0, 2)) + theirs.substring(0, 2), 1), this.round.players[0].hand);
        assertEquals(MahjongSolver.sortTiles(MahjongSolver.removeTile(theirs, theirs.substring(0, 2)) + own.substring(0, 2), 1), this.round.players[1].hand);
        assertEquals(0, RecordStoreUtil.readFirstInt("hp"));

        // Item 2: whole hands change places; the drawn tile stays.
        own = this.round.players[0].hand;
        theirs = this.round.players[1].hand;
        drawn = this.round.players[0].currentTile;
        this.use(2);
        assertEquals(theirs, this.round.players[0].hand);
        assertEquals(own, this.round.players[1].hand);
        assertEquals(drawn, this.round.players[0].currentTile);
        assertEquals(0, RecordStoreUtil.readFirstInt("hx"));

        this.openItems();
        this.phone.action(Canvas.FIRE);
        assertTrue(this.phone.dialogOpen());
        assertEquals(8, this.phone.game.currentScreen);
    }
}
