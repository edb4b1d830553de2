/*
 * Holds one player's game state in public fields: hand and tile strings, byte counts beside string
 * arrays of added kongs, kongs, pungs and chows, a pointer with a raised byte array, and pending
 * chow and kong choices. The constructor hands each new record to MahjongSolver.resetPlayer.
 */
package unnamed;

public final class GameRecord {
    public byte kind = 0;
    public String fullHand = "";
    public String hand = "";
    public String currentTile = "";
    public byte tileSource = 0;
    public String discards = "";
    public byte addedKongCount = 0;
    public String[] addedKongs = null;
    public byte kongCount = 0;
    public String[] kongs = null;
    public byte pungCount = 0;
    public String[] pungs = null;
    public byte chowCount = 0;
    public String[] chows = null;
    public byte pointer = 0;
    public byte[] raised = null;
    /**
     * choosingChow, chowTiles, chowSlots and chowChoice form one group; the kong group below has
     * the same shape.
     */
    public boolean choosingChow = false;
    public String chowTiles = "";
    public byte[] chowSlots = null;
    public byte chowChoice = 0;
    public boolean choosingKong = false;
    public String kongTiles = "";
    public byte[] kongSlots = null;
    public byte kongChoice = 0;

    /**
     * Every new record is passed to MahjongSolver.resetPlayer with -1 and an empty string, which
     * may overwrite the field defaults above.
     */
    public GameRecord() {
        MahjongSolver.resetPlayer(this, (byte) -1, "");
    }
}
