package unnamed;

public final class GameRecord {
    public byte kind = 0;
    public String title = "";
    public String subtitle = "";
    public String text = "";
    public byte level = 0;
    public String label = "";
    public byte rank = 0;
    public String[] names = null;
    public byte count = 0;
    public String[] options = null;
    public byte group = 0;
    public String[] choices = null;
    public byte size = 0;
    public String[] tags = null;
    public byte flags = 0;
    public byte[] data = null;
    public boolean enabled = false;
    public String caption = "";
    public byte[] bytes = null;
    public byte state = 0;
    public boolean visible = false;
    public String note = "";
    public byte[] extra = null;
    public byte index = 0;

    /**
     * Every new record is passed to MahjongSolver.initState with -1 and an empty string, which may
     * overwrite the field defaults above.
     */
    public GameRecord() {
        MahjongSolver.resetPlayer(this, (byte) -1, "");
    }
}
