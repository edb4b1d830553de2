/*
 * Checks MahjongSolver's rules directly, without the emulator. A hand is a string of two-character
 * tiles: letters A to C are suits numbered 1 to 9, and letters D to J are honours ending in 1,
 * giving the 27 plus 7 kinds that counts indexes. Each test hand is 13 held tiles plus one offered
 * tile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MahjongSolverTest
{
    private final MahjongSolver rules = new MahjongSolver();

    /** A player holding hand (sorted), offered tile at tileSource (0 own draw, 1 another's discard). */
    private static GameRecord player(String hand, String tile, int level)
    {
        GameRecord record = new GameRecord();
        MahjongSolver.resetPlayer(record, (byte)0, MahjongSolver.sortTiles(hand, 1));
        record.currentTile = tile;
        record.tileSource = (byte)level;
        return record;
    }

    private static byte[] counts(GameRecord record)
    {
        byte[] counts = new byte[34];
        MahjongSolver.countTiles(record.hand, counts, new byte[10]);
        return counts;
    }

    @Test
    public void winningHandsAndTheirPatterns()
    {
        // Four sets and a J1 paired by the offered J1 win with pattern 0 in slot 0 and no bonus,
        // -1, in slot 1.
        GameRecord chicken = player("A1A2A3B4B4B4C7C8C9F1F1F1J1", "J1", 0);
        assertTrue(this.rules.canWin(chicken));
        assertEquals(0, this.rules.evaluateHand(chicken)[0]);
        GameRecord allRuns = player("A1A2A3A6A7A8B3B4B5C5C6C7J1", "J1", 0);
        assertEquals(1, this.rules.evaluateHand(allRuns)[0]);
        GameRecord allPungs = player("B4B4B4B8B8B8C2C2C2E1E1E1A1", "A1", 0);
        assertEquals(2, this.rules.evaluateHand(allPungs)[0]);
        GameRecord pureSuit = player("A1A2A3A4A5A6A7A8A9A2A2A5A5", "A5", 0);
        assertTrue(this.rules.canWin(pureSuit));
        assertEquals(4, this.rules.evaluateHand(pureSuit)[1]);
        assertEquals(-1, this.rules.evaluateHand(chicken)[1]);
        assertFalse(this.rules.canWin(player("A1A2A3B4B4B4C7C8C9F1F1F1J1", "D1", 0)));
        // C1 and C9 tripled, C2 to C8 once each and an extra C5 give bonus pattern 15.
        assertEquals(15, this.rules.evaluateHand(player("C1C1C1C2C3C4C5C6C7C8C9C9C9", "C5", 0))[1]);
    }

    /** The pattern of a fourteen-tile hand, the bonus one where there is one. */
    private byte pattern(String hand)
    {
        byte[] both = this.rules.evaluateHand(player(hand.substring(0, 26), hand.substring(26), 0));
        // The bonus slot is used when set: the pure-suit hand gives 4 and the chicken hand gives
        // 0.
        return both[1] != -1 ? both[1] : both[0];
    }

    @Test
    public void presetHandsHoldTheirPatterns() throws Exception
    {
        // presetHands is indexed by pattern minus 3, so entry 8 holds pattern 11, made of honours
        // only, and entry 9 evaluates to pattern 12.
        String honours = this.rules.presetHands[11 - 3];
        for (int i = 0; i < honours.length(); i += 2) {
            assertTrue(honours, honours.charAt(i) >= 'D');
        }
        assertEquals(12, pattern(this.rules.presetHands[12 - 3]));
        // 大三元 whose triplet and pair fall on the same tile, C5: the pair moves to another suit.
        final int[] picks = {1, 2, 4, 2, 4};
        // Only nextInt is overridden, returning the five picks in order, so generateHand's choices
        // that go through it are fixed.
        this.rules.random = new java.util.Random() {
            private int next = 0;

            public int nextInt() {
                return picks[this.next++];
            }
        };
        java.lang.reflect.Method generate = MahjongSolver.class.getDeclaredMethod("generateHand", byte.class);
        generate.setAccessible(true);
        String dragons = (String)generate.invoke(this.rules, Byte.valueOf((byte)13));
        assertEquals(13, pattern(dragons));
        for (int i = 0; i < dragons.length(); i += 2) {
            assertTrue(dragons, dragons.charAt(i) < 'D' || dragons.charAt(i + 1) == '1');
        }
    }

    @Test
    public void sevenPairsWinWithTheirOwnPattern()
    {
        // Six pairs and an E1 completed by the offered E1 win as seven pairs, pattern 6; an
        // offered F1 leaves E1 single.
        GameRecord pairs = player("A1A1A3A3B5B5B7B7C2C2D1D1E1", "E1", 0);
        assertTrue(this.rules.canWin(pairs));
        assertEquals(6, this.rules.evaluateHand(pairs)[0]);
        assertFalse(this.rules.canWin(player("A1A1A3A3B5B5B7B7C2C2D1D1E1", "F1", 0)));
    }

    @Test
    public void claimsAreOfferedOnlyOnAnotherPlayersDiscard()
    {
        // Source 0, an own draw, offers no pung even with a B5 pair; source 1, another player's
        // discard, does; a single B5 does not.
        GameRecord own = player("A2A3B5B5C1C9D1E1F1G1H1I1J1", "B5", 0);
        assertFalse(MahjongSolver.canPung(own, counts(own)));
        GameRecord discard = player("A2A3B5B5C1C9D1E1F1G1H1I1J1", "B5", 1);
        assertTrue(MahjongSolver.canPung(discard, counts(discard)));
        GameRecord single = player("A2A3B5C1C9D1E1F1G1H1I1J1J1", "B5", 1);
        assertFalse(MahjongSolver.canPung(single, counts(single)));

        GameRecord chow = player("A2A3B5B5C1C9D1E1F1G1H1I1J1", "A4", 1);
        assertTrue(MahjongSolver.canChow(chow, counts(chow)));
        assertEquals("A2A3", chow.chowTiles);
        assertEquals("A2A3A4", this.rules.findChow(chow, counts(chow)));
        // A chow needs source 1, a suit tile and two held neighbours; A2 and A6 leave a gap that
        // A4 cannot close.
        assertFalse(MahjongSolver.canChow(player("A2A3B5B5C1C9D1E1F1G1H1I1J1", "A4", 0), counts(chow)));
        GameRecord honour = player("A2A3B5B5C1C9D1D1F1G1H1I1J1", "D1", 1);
        assertFalse(MahjongSolver.canChow(honour, counts(honour)));
        GameRecord gap = player("A2A6B5B5C1C9D1E1F1G1H1I1J1", "A4", 1);
        assertFalse(MahjongSolver.canChow(gap, counts(gap)));
        assertNull(this.rules.findChow(player("A1A2A3B5B5C1C9D1E1F1G1H1I1", "A4", 1), counts(player("A1A2A3B5B5C1C9D1E1F1G1H1I1", "A4", 1))));
    }

    @Test
    public void kongsWithTheOfferedTileOrFourHeld()
    {
        // findKongs gives 0 when the offered tile completes a held triplet, noting it in
        // kongTiles. It gives 1 for four tiles held on an own draw, and -1 for four held on a
        // discard or for a mere pair.
        GameRecord three = player("A2A2A2B5C1C9D1E1F1G1H1I1J1", "A2", 1);
        assertEquals(0, this.rules.findKongs(three, counts(three)));
        assertEquals("A2", three.kongTiles);
        GameRecord four = player("A2A2A2A2C1C9D1E1F1G1H1I1J1", "B5", 0);
        assertEquals(1, this.rules.findKongs(four, counts(four)));
        GameRecord fourOnDiscard = player("A2A2A2A2C1C9D1E1F1G1H1I1J1", "B5", 1);
        assertEquals(-1, this.rules.findKongs(fourOnDiscard, counts(fourOnDiscard)));
        GameRecord none = player("A2A2B5C1C9D1E1F1G1H1I1J1J1", "A2", 1);
        assertEquals(-1, this.rules.findKongs(none, counts(none)));
    }

    @Test
    public void readyOnlyWhenOneTileFromWinning()
    {
        // An empty offered tile judges the 13 held tiles alone: the first hand waits on J1, and
        // the second lies three apart in each suit.
        GameRecord ready = player("A1A2A3B4B4B4C7C8C9F1F1F1J1", "", 0);
        assertTrue(this.rules.isReady(ready, counts(ready)));
        GameRecord scattered = player("A1A4A7B2B5B8C3C6C9D1E1F1G1", "", 0);
        assertFalse(this.rules.isReady(scattered, counts(scattered)));
    }

    @Test
    public void theDiscardIsALooseTileHonoursFirst()
    {
        // A9, J1 and the offered C1 are loose; pointer is J1's tile index, its character offset
        // halved.
        GameRecord record = player("A1A2A3B4B4B4C7C8C9A9F1F1J1", "C1", 0);
        this.rules.chooseDiscard(record, counts(record));
        assertEquals(record.hand.indexOf("J1") >> 1, record.pointer);
        // With only the offered J1 loose, pointer -1 marks the offered tile rather than a hand
        // tile.
        GameRecord drawnIsLoose = player("A1A2A3B4B4B4C7C8C9F1F1A5A5", "J1", 0);
        this.rules.chooseDiscard(drawnIsLoose, counts(drawnIsLoose));
        assertEquals(-1, drawnIsLoose.pointer);
    }

    @Test
    public void theWallHoldsEveryTileFourTimesAndDealsAPresetHandFirst()
    {
        // A fresh wall holds 136 tiles, four of each of 34 kinds; drawing them all empties it, and
        // one more draw gives null.
        assertEquals(136, this.rules.wallSize());
        byte[] seen = new byte[34];
        for (int i = 0; i < 136; i++) {
            seen[this.rules.tileIndex(this.rules.drawTile())]++;
        }
        for (int i = 0; i < 34; i++) {
            assertEquals(4, seen[i]);
        }
        assertEquals(0, this.rules.wallSize());
        assertNull(this.rules.drawTile());

        this.rules.resetWall((byte)4);
        assertEquals(136, this.rules.wallSize());
        String preset = this.rules.presetHands[4];
        // After resetWall with 4, the 1st, 3rd and so on up to the 21st draw must each appear in
        // preset 4; the draws between are taken but not checked.
        for (int i = 0; i < 11; i++) {
            String tile = this.rules.drawTile();
            assertTrue(tile + " from " + preset, preset.indexOf(tile) >= 0);
            this.rules.drawTile();
        }
    }
}
