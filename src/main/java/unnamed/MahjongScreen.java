/*
 * Runs one two-player mahjong round on a J2ME canvas, from loading its images through the deal,
 * the turns and the result page. draw both paints each frame and advances the round: phase selects
 * loading (0), the start menu (1), the deal (2), play (3) or the result (4), and during play
 * subPhase steps through the turn of the seat named by currentPlayer. Seat 0 waits in its
 * subPhases for onCommand, which hitTest feeds by turning touch coordinates into key codes, while
 * seat 1's choices are made inside draw from MahjongSolver calls. tick advances the counters and
 * blink flags that draw reads, and the SMS callbacks and onChoice decide how phase 1 hands over to
 * a dealt round. releaseAll drops every image, seat and rectangle when the screen hands over to
 * another one, so loadResources must run again before the next round.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

/**
 * All round state lives in fields shared by draw, tick, onCommand and hitTest. players[0] is laid
 * out along the bottom from left to right and players[1] along the top from right to left,
 * following the GameRecord.kind value set in loadResources.
 */
public final class MahjongScreen extends BaseScreen {
    /**
     * Public, so it is set from outside before loading. Besides naming the avatar picture in
     * loadResources, it is passed to the result screen as girlIndex when the round ends.
     */
    public byte mapIndex = -1;
    /**
     * Tile logic shared by both seats: the wall (drawTile, wallSize, resetWall), the claim, kong,
     * readiness and win checks, meld building and hand scoring. It is also handed to MenuScreen.
     * releaseAll calls release on it and drops it, so loadResources or show must create it again.
     */
    public MahjongSolver rules = null;
    /**
     * Two seats indexed by currentPlayer: seat 0 is played through onCommand and hitTest, seat 1
     * is played automatically inside draw. Each GameRecord holds the hand, melds, discards and the
     * selection state (pointer, raised, chowChoice, kongChoice, choosingChow, choosingKong) that
     * drawPlayer reads.
     */
    public GameRecord[] players = null;
    private boolean ready = false;
    /**
     * While true, draw shows the quit panel on top and onCommand only answers the two soft keys:
     * the left one quits to previousScreen, the right one closes the panel.
     */
    private boolean menuOpen = false;
    private byte lastKey = -1;
    /**
     * Top-level step: 0 loading, 1 start menu, 2 dealing, 3 playing, 4 result. draw moves 0 to 1,
     * 2 to 3 and 3 to 4; beginRound moves 1 to 2.
     */
    private byte phase = 0;
    /**
     * One counter reused by phase: in phase 0 it times the loading screen, in phase 2 it counts
     * the 13 deal frames, in phase 3 it times seat 1's win delay in subPhase 13, and in phase 4 it
     * counts up to autoNextTicks.
     */
    private short ticks = 0;
    /**
     * Counts tick calls and restarts after passing 30, flipping blinkOn each time; draw also uses
     * it to blink the avatar while the first hint is shown.
     */
    private byte blinkTick = 0;
    /**
     * Progress value from 0 to 100 shown by the loading bar in phase 0; reset puts it back at 0.
     */
    private byte loadProgress = 0;
    /**
     * Images are loaded in loadResources only while they are still null, and set back to null by
     * releaseImages or releaseAll, so a later load fetches them again.
     */
    private Image avatarImage = null;
    private Image badgeImage = null;
    private Image tingImage = null;
    private Image bgDownImage = null;
    private Image tileDownImage = null;
    /**
     * Grid of tileDownImage, the smaller face-up tiles used for melds and discards: 34 columns in
     * one row, one per tile kind as numbered by rules.tileIndex. measureFrames writes one frame's
     * width and height into tileDownSize.
     */
    private byte tileDownColumns = 0;
    private byte tileDownRows = 0;
    private short[] tileDownSize = {0, 0};
    private Image[] cardImages = null;
    /**
     * Action button strip with seven columns, one per action code 0 to 6, drawn for list entries
     * not under the cursor. opOkImage is the matching strip drawn for the entry under the cursor,
     * and its frame size sets the slot width of the list.
     */
    private Image opImage = null;
    private byte opColumns = 0;
    private byte opRows = 0;
    private short[] opSize = {0, 0};
    private Image[] opImages = null;
    private Image opOkImage = null;
    private byte opOkColumns = 0;
    private byte opOkRows = 0;
    private short[] opOkSize = {0, 0};
    private Image[] opOkImages = null;
    /**
     * opXgImage draws the banner for a seat's last action (five columns, cell chosen through
     * GameConfig.orderIndices) and opXg1Image the three-frame overlay on it, whose frame is taken
     * from resultTicks.
     */
    private Image opXgImage = null;
    private byte opXgColumns = 0;
    private byte opXgRows = 0;
    private short[] opXgSize = {0, 0};
    private Image[] opXgImages = null;
    private Image opXg1Image = null;
    private byte opXg1Columns = 0;
    private byte opXg1Rows = 0;
    private short[] opXg1Size = {0, 0};
    private Image[] drawnGameImages = null;
    private Image drawnGameImage = null;
    /**
     * Flips between 0 and 1 on every tick call. The offered tile and the candidate dots are drawn
     * only while it is even, so they flash on alternate frames.
     */
    private byte blinkFlag = 0;
    /**
     * Seat that gets tiles first in the deal. buildResult compares it with the winner for the
     * bonuses tied to extraDraws.
     */
    private byte startPlayer = 0;
    /**
     * Seat whose turn it is. Every hand-over uses (currentPlayer + 1 + players.length) %
     * players.length, which with two seats maps 0 to 1 and 1 to 0.
     */
    private byte currentPlayer = 0;
    /**
     * Pixel lift of a kong's fourth tile above its three base tiles, and the starting top offset
     * of seat 1's row through lineOffset.
     */
    private byte lineGap = 3;
    /**
     * Two-character tile code passed between the seats: the last discard, or the kong tile offered
     * when claimType is 0. It is set to "" once a claim takes it or the turn moves on to a wall
     * draw.
     */
    private String pendingTile = "";
    /**
     * Seat that produced pendingTile. When the other seat claims the tile, it is cut from the end
     * of this seat's discards string.
     */
    private byte lastPlayer = 0;
    /**
     * Result of rules.performKong after a kong. 0 makes the other seat see the kong tile at
     * subPhase 0 with only the win check (action 6 for seat 0, result code 6 and winType 1 for
     * seat 1); -1 marks an ordinary discard.
     */
    private byte claimType = -1;
    /**
     * Number of valid entries in actions, or -1 while no choice list is open.
     */
    private byte actionCount = -1;
    /**
     * Choice list of action codes built in draw: 0 from canChow, 1 from canPung, 2 from findKongs,
     * 3 from canWin, 4 from isReady, 6 for a win on a tile offered with claimType 0, and 5 always
     * last. At most four checks fire at once, so five bytes hold the list with 5 added. Each code
     * is also the frame index in opImage and opOkImage.
     */
    private byte[] actions = null;
    /**
     * Index of the highlighted entry; subPhase 2 and 12 act on actions[actionCursor]. The value -1
     * used in subPhase 17 highlights no entry.
     */
    private byte actionCursor = 0;
    /**
     * Set true when a kong is made or a claimType 0 offer is declined, and false when a discard or
     * offered kong tile passes to the other seat. buildResult adds the SPECIAL_NAMES[2] line when
     * it is still true at the win.
     */
    private boolean discardPending = false;
    /**
     * Step within the current seat's turn. The same number means different steps for seat 0
     * (handled in draw and onCommand) and seat 1 (handled only in draw). It is public, so other
     * screens can set it.
     */
    public byte subPhase = 0;
    /**
     * Hand indexes from rules.evaluateHand into HAND_NAMES and HAND_SCORES; the second may be -1
     * when only one applies. winInfo[0] still -1 at phase 4 means no one won and the drawn-game
     * panel is shown.
     */
    private byte[] winInfo = {-1, -1};
    /**
     * Index into SPECIAL_NAMES and HAND_LIMITS for how the win came: 0 after a wall draw, 1 on a
     * tile offered with claimType 0, and -1 for a win on a discard, which adds no line.
     */
    private byte winType = -1;
    /**
     * Per seat, the action code whose banner is drawn: 0 to 4 and 6 show a banner through
     * GameConfig.orderIndices, while 5 and -1 show nothing. tick turns any value other than 5 into
     * 5 after three calls.
     */
    private byte[] resultCodes = {-1, -1};
    /**
     * Per seat banner counter: it runs 0, 1, 2 while a banner is up, and draw uses it as the frame
     * of opXg1Image laid over the banner.
     */
    private byte[] resultTicks = {0, 0};
    /**
     * While seat 1 chooses a discard, drawPlayer leaves out the tile at its pointer (or its drawn
     * tile when pointer is -1), so the hand shows a gap until subPhase 5 or 12 throws it.
     */
    private boolean selectingTile = false;
    /**
     * Points for this round as listed by buildResult: -1 before any result, 0 when seat 1 wins.
     */
    private short scoreShown = -1;
    /**
     * Running score carried in from game.score by loadResources. buildResult adds scoreShown to
     * it, and phase 4 passes it to the result screen.
     */
    public short totalScore = 0;
    public Image pointerImage = null;
    /**
     * Highlighted option, 0 or 1, in the mode 1 start menu of phase 1. draw chooses the
     * highlighted or plain frames from it, onCommand toggles it, and hitTest sets it from a tap.
     */
    private byte tileCursor = 0;
    /**
     * Attempt counter read from the "try" record. 0 starts a round straight away in phase 1,
     * values 1 to 4 choose mode in loadResources, and 5 is the only value onChoice acts on in
     * phase 2.
     */
    private byte attempts = 0;
    /**
     * Hit rectangles stored as {x, y, width, height}. -1 means not placed yet, and hitTest skips
     * any rectangle whose x or y is below 0. Several are stored the first time their item is
     * drawn, while handRect and discardRect are refreshed by drawPlayer on each draw of seat 0.
     */
    private short[] okRect = null;
    private short[] cancelRect = null;
    private short[] handRect = null;
    private short[] discardRect = null;
    private short[] actionRect = null;
    private short[] menuRect = null;
    /**
     * Two rectangles for the start menu options in mode 1, rewritten every frame that menu is
     * drawn.
     */
    private short[][] choiceRects = null;
    private short[] scoreRect = null;
    private short[] avatarRect = null;
    /**
     * Pixel gap kept between seat 0's row and the footer.
     */
    private byte gapUnit = 2;
    /**
     * Left offset that centres a 14-tile row: (screenWidth - 14 × cell width) >> 1. Example: a
     * 240-pixel screen with 16-pixel cells gives (240 - 224) >> 1 = 8. drawPlayer uses it as the
     * pad for the drawn tile and drawActions for the list position.
     */
    public byte leftMargin = 0;
    /**
     * Top of seat 0's tile row: screen height less the footer, one cell and gapUnit. Example: 320
     * high, footer 20, cell 24 and gap 2 give 274.
     */
    private int playerRowY = 0;
    private int opponentX = 0;
    private int lineOffset = lineGap;
    public boolean declaredReady = false;
    /**
     * 34 per-kind counts of the current seat's hand, filled by MahjongSolver.countTiles before
     * each turn step and passed to the claim, kong and readiness checks. suitCounts is filled in
     * the same call.
     */
    private byte[] handTiles = null;
    private byte[] suitCounts = null;
    /**
     * Public preset index set elsewhere and passed to beginRound when an SMS is reported sent in
     * mode 1.
     */
    public byte chosenHand = -1;
    /**
     * Counts every wall draw in the round by either seat (subPhase 9 for seat 0, subPhase 7 for
     * seat 1). buildResult gives the starting seat the SPECIAL_NAMES[3] bonus when it is 1 and the
     * SPECIAL_NAMES[4] bonus when it is 2.
     */
    private short extraDraws = 0;
    /**
     * Left x of seat 0's first pung while a kong is being chosen, stored by drawPlayer; -1 turns
     * off the pung tap test in hitTest.
     */
    private short handPointerX = -1;
    /**
     * Number of ticks the result page stays up before the result screen opens by itself.
     */
    private short autoNextTicks = 250;
    /**
     * Hand seen at the last readiness check in subPhase 10. isReady runs there only when the hand
     * string differs, so an unchanged hand is not offered readiness again after passing.
     */
    private String lastHand = "";
    private boolean warned = false;
    /**
     * Flips every 31 tick calls. It is passed to drawSoftKeys on every soft key draw.
     */
    private boolean blinkOn = true;
    /**
     * Layout of phase 1: 0 shows the activation messages with two answers, 1 shows the two-option
     * start menu. It starts as 1 and is changed by loadResources, onSmsSent and onSmsFailed, but
     * reset leaves it alone.
     */
    private byte mode = 1;
    /**
     * Hint progress: 0 not shown yet, 1 while seat 0's first turn shows the text and blinks the
     * avatar, 2 once seat 1 has taken a turn. draw shows the hint only at 0 and 1.
     */
    private byte hintStage = 0;

    /**
     * Binds the screen to the shared state slot states[screenId] and copies the screen size.
     * Setting effectList to null matters later: buildResult fills the result text only while
     * effectList is null.
     */
    public MahjongScreen(GameEngine game, Graphics graphics, byte screenId) {
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        if (this.state.itemList != null) {
            this.state.itemList = null;
        }
        if (this.state.effectList != null) {
            this.state.effectList = null;
        }
        this.state.secondaryIndex = -1;
    }

    /**
     * Creates the hit rectangles once, resets the round, loads each image only while it is null,
     * and creates the solver, the two seats and the work arrays. Everything dropped by releaseAll
     * is rebuilt here, so this must run after releaseAll before the screen draws again. It ends
     * with loadProgress at 100, which lets draw leave phase 0.
     */
    public final void loadResources() {
        // okRect marks whether the rectangles exist at all; they are created together here and
        // dropped together in releaseAll.
        if (okRect == null) {
            okRect = new short[4];
            cancelRect = new short[4];
            menuRect = new short[4];
            handRect = new short[4];
            discardRect = new short[4];
            actionRect = new short[4];
            scoreRect = new short[4];
            avatarRect = new short[4];
            for (byte i = 0; i < 4; i++) {
                okRect[i] = -1;
                cancelRect[i] = -1;
                menuRect[i] = -1;
                handRect[i] = -1;
                discardRect[i] = -1;
                actionRect[i] = -1;
                scoreRect[i] = -1;
                avatarRect[i] = -1;
            }
            // Each option rectangle starts as a copy of okRect's four -1 values, so none answers
            // taps until the menu draws it.
            choiceRects = new short[2][4];
            for (byte i = 0; i < 2; i++) {
                System.arraycopy(okRect, 0, choiceRects[i], 0, 4);
            }
        }
        // reset also sets actions to null and phase to 0, so actions is allocated further down,
        // after this call.
        this.reset();
        // game.score is the persistent total; buildResult adds the round's points to both it and
        // totalScore.
        this.totalScore = (short) this.game.score;
        try {
            // draw() draws the progress bar from loadProgress, so it shows 2 during this
            // half-second pause. Each image loaded adds 3; the value is then forced to 100 after
            // the try block.
            this.loadProgress = 2;
            Thread.sleep(500L);
            // Rows and columns are set before each measureFrames call, which splits the sheet by
            // them and writes one frame's size into the given array. The tool font is split by
            // rows (10); most sheets below are split by columns.
            this.game.toolFontRows = 10;
            this.game.toolFontColumns = 0;
            if (this.game.toolFontImage == null) {
                this.game.toolFontImage = Image.createImage("/picture/toolfont.png");
                // Progress steps: 2 at the start and 3 for each of up to 14 counted loads, so at
                // most 2 + 42 = 44 before it is forced to 100. Images already held add nothing.
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.game.toolFontImage, (byte) 0, this.game.toolFontRows, this.game.toolFontSize);
            this.game.toolRows = 0;
            this.game.toolColumns = 3;
            if (this.game.toolImage == null) {
                this.game.toolImage = Image.createImage("/picture/tool.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.game.toolImage, this.game.toolColumns, (byte) 0, this.game.toolSize);
            if (this.game.xImage == null) {
                this.game.xImage = Image.createImage("/picture/x.png");
                loadProgress += 3;
            }
            if (this.avatarImage == null) {
                // mapIndex must be set before this call, because the file name is built from it:
                // mapIndex 3 gives "/picture/03.png".
                this.avatarImage = Image.createImage("/picture/0" + this.mapIndex + ".png");
                loadProgress += 3;
            }
            if (this.badgeImage == null) {
                this.badgeImage = Image.createImage("/picture/99.png");
                loadProgress += 3;
            }
            if (this.tingImage == null) {
                this.tingImage = Image.createImage("/picture/ting.png");
                loadProgress += 3;
            }
            this.game.supRows = 0;
            this.game.supColumns = 34;
            if (this.game.supImage == null) {
                this.game.supImage = Image.createImage("/picture/mjsup.png");
            }
            // mjsup holds the 34 large tile faces used for hands; cellSize, its frame size, sets
            // the tile grid of the whole layout, including leftMargin and playerRowY below.
            GameEngine.measureFrames(this.game.supImage, this.game.supColumns, (byte) 0, this.game.cellSize);
            if (this.game.bgUpImage == null) {
                this.game.bgUpImage = Image.createImage("/picture/mjbgup.png");
            }
            if (this.bgDownImage == null) {
                this.bgDownImage = Image.createImage("/picture/mjbgdown.png");
                loadProgress += 3;
            }
            this.tileDownRows = 0;
            this.tileDownColumns = 34;
            if (this.tileDownImage == null) {
                this.tileDownImage = Image.createImage("/picture/mjsdown.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.tileDownImage, this.tileDownColumns, (byte) 0, this.tileDownSize);
            this.opRows = 0;
            this.opColumns = 7;
            if (this.opImage == null) {
                this.opImage = Image.createImage("/picture/op.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.opImage, this.opColumns, (byte) 0, this.opSize);
            this.opOkRows = 0;
            this.opOkColumns = 7;
            if (this.opOkImage == null) {
                this.opOkImage = Image.createImage("/picture/opok.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.opOkImage, this.opOkColumns, (byte) 0, this.opOkSize);
            this.opXgRows = 0;
            this.opXgColumns = 5;
            if (this.opXgImage == null) {
                this.opXgImage = Image.createImage("/picture/opxg.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.opXgImage, this.opXgColumns, (byte) 0, this.opXgSize);
            this.opXg1Rows = 0;
            this.opXg1Columns = 3;
            if (this.opXg1Image == null) {
                this.opXg1Image = Image.createImage("/picture/opxg1.png");
                loadProgress += 3;
            }
            GameEngine.measureFrames(this.opXg1Image, this.opXg1Columns, (byte) 0, this.opXg1Size);
            if (this.pointerImage == null) {
                this.pointerImage = Image.createImage("/picture/pointer.png");
                loadProgress += 3;
            }
            if (this.drawnGameImage == null) {
                this.drawnGameImage = Image.createImage("/picture/liuju.png");
                loadProgress += 3;
            }
            // The solver, the seat array and each seat are created only when missing, so loading a
            // second time keeps the existing round objects.
            if (this.rules == null) {
                this.rules = new MahjongSolver();
            }
            if (this.players == null) {
                this.players = new GameRecord[2];
            }
            for (byte i = 0; i < 2; i++) {
                if (this.players[i] == null) {
                    this.players[i] = new GameRecord();
                    // kind chooses the layout in drawPlayer: 0 is the bottom row drawn left to
                    // right, 1 the top row drawn right to left.
                    this.players[i].kind = i;
                }
            }
            this.actionCount = -1;
            if (this.actions == null) {
                this.actions = new byte[5];
            }
            // These layout values use the sizes measured above, so they must come after the
            // measureFrames calls.
            this.leftMargin = (byte) ((this.game.screenWidth - 14 * this.game.cellSize[0]) >> 1);
            this.playerRowY = this.game.screenHeight - this.game.footerHeight - this.game.cellSize[1] - this.gapUnit;
            this.opponentX = 0;
            this.lineOffset = lineGap;
            // 34 count slots, one per tile kind, matching the 34 frames of the tile sheets.
            if (this.handTiles == null) {
                this.handTiles = new byte[34];
                this.suitCounts = new byte[10];
            }
            // "try" holds the stored attempt count, which decides the phase 1 menu and is written
            // back in onSmsSent and after a finished round.
            this.attempts = (byte) RecordStoreUtil.readFirstInt("try");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside 1 to 4, mode keeps its current value, which is 1 unless changed earlier.
        if (this.attempts > 0 && this.attempts <= 4) {
            if (this.game.roundCount == 0) {
                this.mode = 0;
            } else {
                this.mode = 1;
            }
        }
        this.loadProgress = 100;
        System.gc();
    }

    /**
     * Makes this the current screen, recording the previous one for quitting, and resets the round
     * state. It loads no images; that is done by loadResources.
     */
    public final void show() {
        // Drawing goes to GameEngine.screenGraphics from here on.
        this.graphics = GameEngine.screenGraphics;
        // The page shown before this one is kept in previousScreen; quitting returns to it.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;
        this.state.itemCount = 0;
        this.state.offset = 0;
        if (this.rules == null) {
            this.rules = new MahjongSolver();
        }
        if (this.players == null) {
            this.players = new GameRecord[2];
        }
        this.reset();
    }

    /**
     * Paints one frame and, while doing so, advances the round: most state changes happen here,
     * one step per call, so play moves only as frames are drawn. Seat 1's whole turn is also
     * played here. The banners, the quit panel and the footer label are drawn last so they sit on
     * top.
     */
    public final void draw() {
        // White fill first, then the shared background, so nothing from the last frame remains.
        GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0x00FFFFFF, 0, 0, true);
        this.game.drawBackground(this.graphics);
        // In phases 1 to 3 the avatar sits centred in the area above the footer, and the badge is
        // drawn over it on every frame even while the avatar blinks off.
        if (this.phase != 0 && this.phase != 4) {
            int avatarX = (this.game.screenWidth - this.avatarImage.getWidth()) >> 1;
            int avatarY = (this.game.screenHeight - this.game.footerHeight - this.avatarImage.getHeight()) >> 1;
            // hintStage 1 hides the avatar on three frames out of six: blinkTick % 6 of 0, 1 or 2
            // hides it, 3, 4 or 5 shows it.
            if (this.hintStage != 1 || this.blinkTick % 6 >= 3) {
                this.graphics.drawImage(this.avatarImage, avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
            }
            this.graphics.drawImage(this.badgeImage, avatarX, avatarY, Graphics.TOP | Graphics.LEFT);
            // avatarRect takes the avatar area the first time it is drawn; hitTest turns a tap there
            // into -1005.
            if (this.avatarRect[0] == -1) {
                this.avatarRect[0] = (short) avatarX;
                this.avatarRect[1] = (short) avatarY;
                this.avatarRect[2] = (short) this.avatarImage.getWidth();
                this.avatarRect[3] = (short) this.avatarImage.getHeight();
            }
        }
        // Loading: the bar reflects loadProgress, which loadResources raises as images arrive.
        if (this.phase == 0) {
            this.game.drawProgress(this.graphics, this.loadProgress, true, true);
            this.ticks++;
            // Loading stays on screen for at least 500 / frameDelay + 1 frames after loading
            // finishes. Example: frameDelay 50 gives 11 frames. tick also advances ticks in phase
            // 0.
            if (500 / this.frameDelay + 1 <= this.ticks && this.loadProgress == 100) {
                this.ticks = 0;
                this.phase = 1;
            }
        } else if (this.phase > 0 && this.phase <= 3) {
            if (this.phase == 1) {
                // With no stored attempts the menu is skipped: beginRound sets phase 2 on this
                // first frame.
                if (this.attempts == 0) {
                    this.beginRound((byte) -1);
                    this.game.drawSoftKeys(this.graphics, null, "\u8fd4\u56de", null, this.cancelRect, this.blinkOn);
                } else if (this.mode == 0) {
                    // Panel height is one font line per activation message, but never less than
                    // lineImage's height. Example: three messages with a 16-pixel font give 48.
                    int panelWidth = this.game.screenWidth;
                    int panelHeight = GameConfig.activationMessages.length * this.game.font.getHeight();
                    if (panelHeight < this.game.lineImage.getHeight()) {
                        panelHeight = this.game.lineImage.getHeight();
                    }
                    int panelTop = this.game.screenHeight - panelHeight - this.game.footerHeight;
                    this.game.fillPanel(this.graphics, 0, panelTop, panelWidth, panelHeight);
                    for (byte i = 0; i < GameConfig.activationMessages.length; i++) {
                        String msg = GameConfig.activationMessages[i];
                        int textX = (this.game.screenWidth - this.game.font.stringWidth(msg)) >> 1;
                        int textY = panelTop + i * this.game.font.getHeight();
                        GameEngine.drawText(this.graphics, textX, textY, this.game.font, 16187193, msg);
                    }
                    GameEngine.drawBorder(this.graphics, 0, panelTop, panelWidth, panelHeight, 0, this.game.hintCornerImage);
                    this.game.drawSoftKeys(this.graphics, "\u662f", "\u5426", this.okRect, this.cancelRect, this.blinkOn);
                } else if (this.mode == 1) {
                    int panelWidth = this.game.screenWidth;
                    // Two option rows, each one toolFont frame high. Frames 3 and 4 draw the
                    // highlighted option, 8 and 9 the other one.
                    int panelHeight = this.game.toolFontSize[1] << 1;
                    if (panelHeight < this.game.lineImage.getHeight()) {
                        panelHeight = this.game.lineImage.getHeight();
                    }
                    int panelTop = this.game.screenHeight - panelHeight - this.game.footerHeight;
                    this.game.fillPanel(this.graphics, 0, panelTop, panelWidth, panelHeight);
                    int optionX = (this.game.screenWidth - this.game.toolFontSize[0]) >> 1;
                    int optionY = panelTop + ((panelHeight - (this.game.toolFontSize[1] << 1)) >> 1);
                    int firstCell = (tileCursor == 0 ? 3 : 8);
                    this.game.drawCell(this.graphics, this.game.toolFontImage, (byte) firstCell, (byte) 0, this.game.toolFontRows, optionX, optionY, this.game.toolFontSize[0], this.game.toolFontSize[1]);
                    this.choiceRects[0][0] = (short) optionX;
                    this.choiceRects[0][1] = (short) optionY;
                    this.choiceRects[0][2] = this.game.toolFontSize[0];
                    this.choiceRects[0][3] = this.game.toolFontSize[1];
                    optionY += this.game.toolFontSize[1];
                    int secondCell = (tileCursor == 1 ? 4 : 9);
                    this.game.drawCell(this.graphics, this.game.toolFontImage, (byte) secondCell, (byte) 0, this.game.toolFontRows, optionX, optionY, this.game.toolFontSize[0], this.game.toolFontSize[1]);
                    this.choiceRects[1][0] = (short) optionX;
                    this.choiceRects[1][1] = (short) optionY;
                    this.choiceRects[1][2] = this.game.toolFontSize[0];
                    this.choiceRects[1][3] = this.game.toolFontSize[1];
                    GameEngine.drawBorder(this.graphics, 0, panelTop, panelWidth, panelHeight, 2, this.game.hintCornerImage);
                    this.game.drawSoftKeys(this.graphics, "\u9009\u62e9", "\u8fd4\u56de", this.okRect, this.cancelRect, this.blinkOn);
                }
            } else if (this.phase == 2) {
                // Dealing: each frame adds one wall tile to each seat, for 13 frames, so each seat
                // ends with 13 tiles.
                if (this.ticks < 13) {
                    for (byte i = 0; i < this.players.length; i++) {
                        // Seat order starts at startPlayer: with startPlayer 1, i 0 gives seat 1
                        // and i 1 gives seat 0.
                        byte seat = (byte) ((this.startPlayer + i + this.players.length) % this.players.length);
                        this.players[seat].hand += this.rules.drawTile();
                    }
                    this.ticks++;
                }
                this.drawPlayer(this.graphics, this.opponentX, this.lineOffset, this.leftMargin, this.players[1], this.blinkFlag, false, this.selectingTile);
                // The rows are drawn as they fill: seat 1's tiles face down, seat 0's face up.
                this.drawPlayer(this.graphics, 0, this.playerRowY, this.leftMargin, this.players[0], this.blinkFlag, false, this.selectingTile);
                if (this.ticks >= 13) {
                    for (byte i = 0; i < this.players.length; i++) {
                        // The sorted hand goes into fullHand, and the rules state is set up from
                        // that sorted copy.
                        this.players[i].fullHand = MahjongSolver.sortTiles(this.players[i].hand, 1);
                        MahjongSolver.resetPlayer(this.players[i], i, this.players[i].fullHand);
                    }
                    this.ticks = 0;
                    // The starting seat opens with a wall draw: seat 0 at subPhase 9, seat 1 at
                    // subPhase 7.
                    if (this.currentPlayer == 0) {
                        this.subPhase = 9;
                    } else {
                        this.subPhase = 7;
                    }
                    this.pendingTile = "";
                    this.phase = 3;
                }
            } else if (this.phase == 3) {
                // While seat 0 has declared ready the ting image sits above its row; menuRect
                // stores its area the first time it is drawn.
                if (this.declaredReady) {
                    int tingX = (this.game.screenWidth - this.tingImage.getWidth()) >> 1;
                    int tingY = this.playerRowY - this.tingImage.getHeight() - (this.tingImage.getHeight() >> 1);
                    this.graphics.drawImage(this.tingImage, tingX, tingY, Graphics.TOP | Graphics.LEFT);
                    if (this.menuRect[0] == -1) {
                        this.menuRect[0] = (short) tingX;
                        this.menuRect[1] = (short) tingY;
                        this.menuRect[2] = (short) this.tingImage.getWidth();
                        this.menuRect[3] = (short) this.tingImage.getHeight();
                    }
                }
                // Discard area: ten tiles per row, centred. Seat 1's discards start two tile
                // heights from the top and grow downward (direction 1); seat 0's start three
                // heights above the footer and grow upward (direction 0).
                int bgStartX = (this.game.screenWidth - 10 * this.bgDownImage.getWidth()) >> 1;
                int topBgY = this.bgDownImage.getHeight() << 1;
                this.drawTileRows(this.graphics, bgStartX, topBgY, this.players[1].discards, true, (byte) 0, (byte) 10, (byte) 1);
                this.drawPlayer(this.graphics, this.opponentX, this.lineOffset, this.leftMargin, this.players[1], this.blinkFlag, false, this.selectingTile);
                int bottomBgY = this.game.screenHeight - this.game.footerHeight - 3 * this.bgDownImage.getHeight();
                this.drawTileRows(this.graphics, bgStartX, bottomBgY, this.players[0].discards, true, (byte) 0, (byte) 10, (byte) 0);
                this.drawPlayer(this.graphics, 0, this.playerRowY, this.leftMargin, this.players[0], this.blinkFlag, false, this.selectingTile);
                if (this.currentPlayer == 0) {
                    // human player's turn: subPhase drives the claim / draw / discard flow
                    if (this.hintStage == 0 || this.hintStage == 1) {
                        this.hintStage = 1;
                        int hintX = (this.game.screenWidth - this.game.font.stringWidth("\u70b9\u51fb\u5934\u50cf\u533a\u57df\u53ef")) >> 1;
                        int hintY = (this.game.screenHeight - (this.game.font.getHeight() << 1) - this.game.footerHeight) >> 1;
                        hintY += this.game.font.getHeight() + (this.badgeImage.getHeight() >> 1);
                        GameEngine.drawText(this.graphics, hintX, hintY, this.game.font, 16187193, "\u70b9\u51fb\u5934\u50cf\u533a\u57df\u53ef");
                        hintX = (this.game.screenWidth - this.game.font.stringWidth("\u786e\u5b9a\u9009\u62e9/\u51fa\u724c")) >> 1;
                        hintY += this.game.font.getHeight();
                        GameEngine.drawText(this.graphics, hintX, hintY, this.game.font, 16187193, "\u786e\u5b9a\u9009\u62e9/\u51fa\u724c");
                    }
                    // Counts are refreshed before any step, so every check below sees the current
                    // hand.
                    MahjongSolver.countTiles(this.players[this.currentPlayer].hand, this.handTiles, this.suitCounts);
                    // subPhase 0: seat 0 answers the tile in pendingTile, thrown or offered by
                    // seat 1. It is copied into currentTile so the checks see it.
                    if (this.subPhase == 0) {
                        // tileSource 2 when claimType is 0, otherwise 1. Either way it is non-zero,
                        // so drawPlayer does not show currentTile as a drawn tile; the offered tile
                        // is drawn by drawHand in subPhases 1 and 3.
                        if (this.claimType == 0) {
                            this.players[this.currentPlayer].tileSource = 2;
                        } else {
                            this.players[this.currentPlayer].tileSource = 1;
                        }
                        this.players[this.currentPlayer].currentTile = this.pendingTile;
                        byte kongOptions = -1;
                        boolean canPung = false;
                        boolean canChow = false;
                        boolean canWin = this.rules.canWin(this.players[this.currentPlayer]);
                        // When claimType is 0, or once declaredReady is set, only the winning check
                        // runs on the offered tile.
                        if (this.claimType != 0 && !declaredReady) {
                            // findKongs returns -1 when no kong applies; only the results 0 and 2
                            // put a kong on this list.
                            kongOptions = this.rules.findKongs(this.players[this.currentPlayer], this.handTiles);
                            canPung = MahjongSolver.canPung(this.players[this.currentPlayer], this.handTiles);
                            canChow = MahjongSolver.canChow(this.players[this.currentPlayer], this.handTiles);
                        }
                        this.actionCount = 0;
                        this.actionCursor = 0;
                        // The list is built in a fixed order: win, kong, pung, chow, then pass.
                        if (canWin) {
                            if (this.claimType == 0) {
                                this.actions[this.actionCount] = 6;
                            } else {
                                this.actions[this.actionCount] = 3;
                            }
                            this.actionCount++;
                        }
                        if (kongOptions == 0 || kongOptions == 2) {
                            this.actions[this.actionCount] = 2;
                            this.actionCount++;
                        }
                        if (canPung) {
                            this.actions[this.actionCount] = 1;
                            this.actionCount++;
                        }
                        if (canChow) {
                            this.actions[this.actionCount] = 0;
                            this.actionCount++;
                        }
                        // Pass is added only when another choice exists, so an open list always
                        // has at least two entries.
                        if (this.actionCount > 0) {
                            this.actions[this.actionCount] = 5;
                            this.actionCount++;
                            this.subPhase = 1;
                        } else if (this.claimType == 0) {
                            this.claimType = -1;
                            this.subPhase = 7;
                            this.lastPlayer = this.currentPlayer;
                            this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                            this.discardPending = true;
                        } else {
                            this.subPhase = 9;
                            this.actionCount = -1;
                        }
                    } else if (this.subPhase == 1) {
                        if (this.blinkFlag % 2 == 0) {
                            int noticeX = (this.game.screenWidth - this.game.bgUpImage.getWidth()) >> 1;
                            int noticeY = (this.game.screenHeight - this.game.footerHeight - this.game.bgUpImage.getHeight()) >> 1;
                            this.drawHand(this.graphics, noticeX, noticeY, this.players[this.currentPlayer].currentTile, true, (byte) 0);
                        }
                        this.drawActions();
                    } else if (this.subPhase == 2) {
                        // A win goes straight to phase 4. With code 3 winType stays -1, so
                        // buildResult adds no line for the way of winning.
                        if (this.actions[this.actionCursor] == 3 || this.actions[this.actionCursor] == 6) {
                            this.resultCodes[0] = 3;
                            this.winInfo = this.rules.evaluateHand(this.players[this.currentPlayer]);
                            if (this.actions[this.actionCursor] == 6) {
                                this.winType = 1;
                            }
                            this.game.playEffect((byte) 3);
                            this.ticks = 0;
                            this.phase = 4;
                        } else if (this.actions[this.actionCursor] == 2) {
                            this.resultCodes[0] = 2;
                            this.game.playEffect((byte) 2);
                            this.discardPending = true;
                            // After any claim, pointer 0 puts the discard pointer on the first hand
                            // tile.
                            this.players[this.currentPlayer].pointer = 0;
                            this.rules.addKong(this.players[this.currentPlayer]);
                            // The claimed tile is the last two characters of the giver's discards.
                            // Example: a length of 8 (four tiles) keeps substring(0, 6), three
                            // tiles.
                            byte trim = (byte) this.players[this.lastPlayer].discards.length();
                            this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                            this.pendingTile = "";
                            this.subPhase = 9;
                            this.actionCount = -1;
                        } else if (this.actions[this.actionCursor] == 1) {
                            this.resultCodes[0] = 1;
                            this.game.playEffect((byte) 1);
                            // After addPung or addChow, subPhase 4 offers readiness and then
                            // the discard.
                            this.subPhase = 4;
                            this.players[this.currentPlayer].pointer = 0;
                            this.rules.addPung(this.players[this.currentPlayer]);
                            byte trim = (byte) this.players[this.lastPlayer].discards.length();
                            this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                            this.pendingTile = "";
                            this.actionCount = -1;
                        } else if (this.actions[this.actionCursor] == 0) {
                            // When chowTiles holds exactly two tiles there is only one pairing, so
                            // the set is formed at once from chowTiles plus the offered tile.
                            if (this.players[this.currentPlayer].chowTiles.length() >> 1 == 2) {
                                this.resultCodes[0] = 0;
                                this.game.playEffect((byte) 0);
                                this.subPhase = 4;
                                this.players[this.currentPlayer].pointer = 0;
                                // The set string is the two codes of chowTiles followed by the
                                // offered tile.
                                this.rules.addChow(this.players[this.currentPlayer], this.players[this.currentPlayer].chowTiles + this.players[this.currentPlayer].currentTile);
                                byte trim = (byte) this.players[this.lastPlayer].discards.length();
                                this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                                this.pendingTile = "";
                            } else {
                                // Several pairings: subPhase 3 lets the player pick one. chowChoice
                                // is the start of the pair inside chowTiles, the chowSlots entries
                                // raise the pair's two tiles, and choosingChow switches drawPlayer
                                // and hitTest to pair selection. The raised flags are cleared for
                                // the whole hand first.
                                this.subPhase = 3;
                                this.players[this.currentPlayer].chowChoice = 0;
                                this.players[this.currentPlayer].pointer = this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice];
                                this.players[this.currentPlayer].choosingChow = true;
                                for (byte j = 0; j < this.players[this.currentPlayer].hand.length() >> 1; j++) {
                                    this.players[this.currentPlayer].raised[j] = 0;
                                }
                                this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[0]] = 1;
                                this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[1]] = 1;
                            }
                        } else if (this.actions[this.actionCursor] == 5) {
                            this.subPhase = 9;
                            this.actionCount = -1;
                        }
                        // drawActions stores actionRect again only while actionRect[0] is -1.
                        GameEngine.clearArea(this.actionRect);
                    } else if (this.subPhase == 3) {
                        if (this.blinkFlag % 2 == 0) {
                            int chowX = (this.game.screenWidth - this.game.bgUpImage.getWidth()) >> 1;
                            int chowY = (this.game.screenHeight - this.game.footerHeight - this.game.bgUpImage.getHeight()) >> 1;
                            this.drawHand(this.graphics, chowX, chowY, this.players[this.currentPlayer].currentTile, true, (byte) 0);
                        }
                    } else if (this.subPhase == 4) {
                        this.actionCount = 0;
                        // isReady sees the hand after the claim, as counted at the start of this
                        // frame.
                        boolean canReady = this.rules.isReady(this.players[this.currentPlayer], this.handTiles);
                        if (canReady) {
                            this.actions[this.actionCount] = 4;
                            this.actionCount++;
                        }
                        if (this.actionCount > 0) {
                            this.actions[this.actionCount] = 5;
                            this.actionCount++;
                            this.subPhase = 5;
                        } else {
                            this.subPhase = 7;
                            this.actionCount = -1;
                        }
                    } else if (this.subPhase == 5) {
                        short opWidth = this.opOkSize[0];
                        short opHeight = this.opOkSize[1];
                        int opStartX = this.game.screenWidth - this.actionCount * opWidth - this.leftMargin - this.game.cellSize[0];
                        int opStartY = this.playerRowY - opHeight;
                        if (this.actionRect[0] == -1) {
                            this.actionRect[0] = (short) opStartX;
                            this.actionRect[1] = (short) opStartY;
                            this.actionRect[2] = opWidth;
                            this.actionRect[3] = opHeight;
                        }
                        for (byte i = 0; i < this.actionCount; i++) {
                            if (i == this.actionCursor) {
                                this.game.drawCell(this.graphics, this.opOkImage, this.actions[i], this.opOkColumns, (byte) 0, opStartX + i * this.opOkSize[0], opStartY, this.opOkSize[0], this.opOkSize[1]);
                            } else {
                                int cellX = opStartX + i * this.opOkSize[0] + ((this.opOkSize[0] - this.opSize[0]) >> 1);
                                int cellY = opStartY + ((this.opOkSize[1] - this.opSize[1]) >> 1);
                                this.game.drawCell(this.graphics, this.opImage, this.actions[i], this.opColumns, (byte) 0, cellX, cellY, this.opSize[0], this.opSize[1]);
                            }
                        }
                    } else if (this.subPhase == 6) {
                        // Choosing 4 sets declaredReady, which shows the ting image and later adds
                        // a bonus in buildResult.
                        if (this.actions[this.actionCursor] == 4) {
                            this.resultCodes[0] = 4;
                            this.declaredReady = true;
                        }
                        // At subPhase 7, onCommand moves pointer over the hand and, on confirm,
                        // discards and sets subPhase 8.
                        this.subPhase = 7;
                        this.actionCount = -1;
                        GameEngine.clearArea(this.actionRect);
                    } else if (this.subPhase == 7) {
                    } else if (this.subPhase == 8) {
                        this.ticks = 0;
                        this.subPhase = 0;
                        this.lastPlayer = this.currentPlayer;
                        this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                        this.discardPending = false;
                        this.resultCodes[1] = 5;
                    } else if (this.subPhase == 9) {
                        byte nextPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                        byte remaining = (byte) (this.players[nextPlayer].discards.length() >> 1);
                        if (this.rules.wallSize() == 0 || remaining >= 30) {
                            this.ticks = 0;
                            this.phase = 4;
                        } else {
                            this.players[this.currentPlayer].tileSource = 0;
                            // The new tile is held in currentTile. pointer -1 puts the pointer on
                            // it, and tileSource 0 makes drawPlayer show it at the right edge.
                            this.players[this.currentPlayer].currentTile = this.rules.drawTile();
                            this.players[this.currentPlayer].pointer = -1;
                            this.extraDraws++;
                            this.subPhase = 10;
                        }
                    } else if (this.subPhase == 10) {
                        byte kongOptions = -1;
                        boolean canReady = false;
                        // canWin runs whatever declaredReady is, so a ready hand can still win on
                        // its draw.
                        boolean canWin = this.rules.canWin(this.players[this.currentPlayer]);
                        if (!this.declaredReady) {
                            kongOptions = this.rules.findKongs(this.players[this.currentPlayer], this.handTiles);
                            if (!this.lastHand.equals(this.players[this.currentPlayer].hand)) {
                                this.lastHand = this.players[this.currentPlayer].hand;
                                canReady = this.rules.isReady(this.players[this.currentPlayer], this.handTiles);
                            }
                        }
                        // List order here: win, kong, ready, then pass.
                        this.actionCount = 0;
                        this.actionCursor = 0;
                        if (canWin) {
                            this.actions[this.actionCount] = 3;
                            this.actionCount++;
                        }
                        // warned lets the first result from findKongs other than -1 offer
                        // action 2 once. After that, action 2 is offered only for 0 or 2.
                        if (kongOptions == 0 || kongOptions == 2 || (kongOptions != -1 && !warned)) {
                            warned = true;
                            this.actions[this.actionCount] = 2;
                            this.actionCount++;
                        }
                        if (canReady) {
                            this.actions[this.actionCount] = 4;
                            this.actionCount++;
                        }
                        if (this.actionCount > 0) {
                            this.actions[this.actionCount] = 5;
                            this.actionCount++;
                            this.subPhase = 11;
                        } else {
                            // With nothing to choose, subPhase 15 lets the player pick a discard.
                            // Under declaredReady, subPhase 14 throws the drawn tile at once.
                            if (!this.declaredReady) {
                                this.subPhase = 15;
                            } else {
                                this.subPhase = 14;
                            }
                            this.actionCount = -1;
                        }
                    } else if (this.subPhase == 11) {
                        this.drawActions();
                    } else if (this.subPhase == 12) {
                        if (this.actions[this.actionCursor] == 3) {
                            this.resultCodes[0] = 3;
                            this.winInfo = this.rules.evaluateHand(this.players[this.currentPlayer]);
                            // winType 0 marks a win after a wall draw.
                            this.winType = 0;
                            this.game.playEffect((byte) 4);
                            this.ticks = 0;
                            this.phase = 4;
                        }
                        if (this.actions[this.actionCursor] == 2) {
                            // With a single candidate the set is made directly. rules.performKong
                            // returns the new claimType: 0 hands the candidate tile to player 1 at
                            // subPhase 0, anything else makes player 0 draw again. In that second
                            // case discardPending stays true, and buildResult reads it.
                            if (this.players[this.currentPlayer].kongTiles.length() >> 1 == 1) {
                                this.resultCodes[0] = 2;
                                this.game.playEffect((byte) 2);
                                this.pendingTile = this.players[this.currentPlayer].kongTiles;
                                this.players[this.currentPlayer].pointer = 0;
                                this.claimType = this.rules.performKong(this.players[this.currentPlayer]);
                                this.discardPending = true;
                                if (this.claimType == 0) {
                                    this.subPhase = 0;
                                    this.lastPlayer = this.currentPlayer;
                                    this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                                    this.discardPending = false;
                                } else {
                                    this.pendingTile = "";
                                    this.subPhase = 9;
                                    this.actionCount = -1;
                                }
                            } else {
                                this.subPhase = 13;
                                this.players[this.currentPlayer].pointer = this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice];
                                this.players[this.currentPlayer].choosingKong = true;
                                resetTileFlags(this.players[this.currentPlayer]);
                                if (this.players[this.currentPlayer].kongTiles.substring(this.players[this.currentPlayer].kongChoice << 1, this.players[this.currentPlayer].kongChoice + 1 << 1).equals(this.players[this.currentPlayer].currentTile)) {
                                    if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                                        markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 3);
                                    }
                                } else if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                                    markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 4);
                                }
                            }
                        }
                        // Declaring ready here leads straight to a free discard at subPhase 15.
                        if (this.actions[this.actionCursor] == 4) {
                            this.resultCodes[0] = 4;
                            this.declaredReady = true;
                            this.subPhase = 15;
                            this.actionCount = -1;
                        }
                        // Pass: a free discard at subPhase 15, or under declaredReady the drawn
                        // tile is thrown by subPhase 14.
                        if (this.actions[this.actionCursor] == 5) {
                            if (!this.declaredReady) {
                                this.subPhase = 15;
                            } else {
                                this.subPhase = 14;
                            }
                            this.actionCount = -1;
                        }
                        GameEngine.clearArea(this.actionRect);
                    } else if (this.subPhase == 13) {
                    } else if (this.subPhase == 14) {
                        // Under declaredReady the drawn tile is discarded without asking.
                        this.pendingTile = this.players[this.currentPlayer].currentTile;
                        // The tile is added to the seat's discards and removed through
                        // rules.discard; the turn then passes with subPhase 0, so seat 1 may claim
                        // it.
                        this.players[this.currentPlayer].discards += this.pendingTile;
                        this.rules.discard(this.players[this.currentPlayer], this.pendingTile);
                        this.ticks = 0;
                        this.game.playEffect((byte) 8);
                        this.subPhase = 0;
                        this.lastPlayer = this.currentPlayer;
                        this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                        this.discardPending = false;
                    } else if (this.subPhase == 15) {
                    } else if (this.subPhase == 16) {
                        boolean canWin = this.rules.canWin(this.players[this.currentPlayer]);
                        byte kongOptions = this.rules.findKongs(this.players[this.currentPlayer], this.handTiles);
                        boolean canReady = this.rules.isReady(this.players[this.currentPlayer], this.handTiles);
                        this.actionCount = 0;
                        this.actionCursor = 0;
                        if (canWin) {
                            this.actions[this.actionCount] = 3;
                            this.actionCount++;
                        }
                        if (kongOptions != -1) {
                            this.actions[this.actionCount] = 2;
                            this.actionCount++;
                        }
                        if (canReady) {
                            this.actions[this.actionCount] = 4;
                            this.actionCount++;
                        }
                        if (this.actionCount > 0) {
                            this.actions[this.actionCount] = 5;
                            this.actionCount++;
                            this.subPhase = 11;
                        } else {
                            // Nothing applies: a fixed list of all four codes is shown in subPhase
                            // 17 with actionCursor -1, so no entry is highlighted.
                            this.actionCount = 0;
                            this.actionCursor = -1;
                            this.actions[this.actionCount] = 3;
                            this.actionCount++;
                            this.actions[this.actionCount] = 2;
                            this.actionCount++;
                            this.actions[this.actionCount] = 4;
                            this.actionCount++;
                            this.actions[this.actionCount] = 5;
                            this.actionCount++;
                            this.subPhase = 17;
                        }
                    } else if (this.subPhase == 17) {
                        this.drawActions();
                    }
                } else {
                    // opponent's turn: decisions are taken automatically
                    if (this.hintStage == 1) {
                        this.hintStage = 2;
                    }
                    // Seat 1's steps follow; each frame runs at most one of them.
                    MahjongSolver.countTiles(this.players[this.currentPlayer].hand, this.handTiles, this.suitCounts);
                    // subPhase 0: seat 1 answers pendingTile from seat 0. Unlike seat 0 it does
                    // not ask: it takes the first option in the order win, kong, pung, chow.
                    if (this.subPhase == 0) {
                        if (this.claimType == 0) {
                            this.players[this.currentPlayer].tileSource = 2;
                        } else {
                            this.players[this.currentPlayer].tileSource = 1;
                        }
                        this.players[this.currentPlayer].currentTile = this.pendingTile;
                        // resultCodes[1] stays 5 while player 1 takes nothing; the "Nothing taken"
                        // check below tests for that.
                        this.resultCodes[1] = 5;
                        boolean canWin = this.rules.canWin(this.players[this.currentPlayer]);
                        boolean canPung = false;
                        boolean canChow = false;
                        byte kongOptions = -1;
                        // With claimType 0 only the win check runs.
                        if (this.claimType != 0) {
                            kongOptions = this.rules.findKongs(this.players[this.currentPlayer], this.handTiles);
                            canPung = MahjongSolver.canPung(this.players[this.currentPlayer], this.handTiles);
                            canChow = MahjongSolver.canChow(this.players[this.currentPlayer], this.handTiles);
                        }
                        this.actionCount = 0;
                        this.actionCursor = 0;
                        if (canWin) {
                            if (this.claimType == 0) {
                                this.resultCodes[1] = 6;
                                this.winType = 1;
                            } else {
                                this.resultCodes[1] = 3;
                            }
                            this.game.playEffect((byte) 3);
                            this.ticks = 0;
                            // A win is shown after a delay: subPhase 13 waits until ticks, reset
                            // here, passes 10.
                            this.subPhase = 13;
                        } else if (kongOptions != -1) {
                            this.resultCodes[1] = 2;
                            this.discardPending = true;
                            this.game.playEffect((byte) 2);
                            this.rules.addKong(this.players[this.currentPlayer]);
                            byte trim = (byte) this.players[this.lastPlayer].discards.length();
                            this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                            this.pendingTile = "";
                            // After a claimed kong, seat 1 draws a replacement at subPhase 7.
                            this.subPhase = 7;
                        } else if (canPung) {
                            this.resultCodes[1] = 1;
                            this.game.playEffect((byte) 1);
                            this.rules.addPung(this.players[this.currentPlayer]);
                            byte trim = (byte) this.players[this.lastPlayer].discards.length();
                            this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                            this.subPhase = 4;
                            this.pendingTile = "";
                        } else if (canChow) {
                            String chowCombo = this.rules.findChow(this.players[this.currentPlayer], this.handTiles);
                            // findChow may return null or "" even though canChow held; seat 1 then
                            // draws as if it had passed.
                            if (chowCombo == null || chowCombo.equals("")) {
                                this.subPhase = 7;
                            } else {
                                this.resultCodes[1] = 0;
                                this.game.playEffect((byte) 0);
                                this.rules.addChow(this.players[this.currentPlayer], chowCombo);
                                byte trim = (byte) this.players[this.lastPlayer].discards.length();
                                this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                                this.subPhase = 4;
                                this.pendingTile = "";
                            }
                        }
                        // Nothing taken: after a declined claimType 0 offer the turn goes back to
                        // seat 0 at subPhase 9 to draw a replacement; otherwise seat 1 draws at
                        // subPhase 7.
                        if (this.resultCodes[1] == 5) {
                            if (this.claimType == 0) {
                                this.claimType = -1;
                                this.subPhase = 9;
                                this.lastPlayer = this.currentPlayer;
                                this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                                this.discardPending = true;
                            } else {
                                this.subPhase = 7;
                            }
                        }
                    } else if (this.subPhase != 1 && this.subPhase != 2 && this.subPhase != 3) {
                        // subPhase 4: after a claim, pick a discard; the throw happens on the next
                        // frame at subPhase 5, so the gap in the hand shows for one frame.
                        if (this.subPhase == 4) {
                            // chooseDiscard leaves the chosen index in pointer. selectingTile hides
                            // that tile in drawPlayer until the discard happens.
                            this.rules.chooseDiscard(this.players[this.currentPlayer], this.handTiles);
                            this.selectingTile = true;
                            this.subPhase = 5;
                        } else if (this.subPhase == 5) {
                            // pointer -1 means the drawn tile is thrown; otherwise it is the hand
                            // tile at that index.
                            if (this.players[this.currentPlayer].pointer != -1) {
                                this.pendingTile = this.players[this.currentPlayer].hand.substring(this.players[this.currentPlayer].pointer << 1, (this.players[this.currentPlayer].pointer + 1) << 1);
                            } else {
                                this.pendingTile = this.players[this.currentPlayer].currentTile;
                            }
                            this.players[this.currentPlayer].discards += this.pendingTile;
                            this.rules.discard(this.players[this.currentPlayer], this.pendingTile);
                            this.game.playEffect((byte) 8);
                            this.subPhase = 6;
                            this.players[this.currentPlayer].pointer = -1;
                            this.selectingTile = false;
                        } else if (this.subPhase == 6) {
                            this.subPhase = 0;
                            this.lastPlayer = this.currentPlayer;
                            this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                            this.discardPending = false;
                        } else if (this.subPhase == 7) {
                            byte nextPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                            byte nextLength = (byte) (this.players[nextPlayer].discards.length() >> 1);
                            if (this.rules.wallSize() == 0 || nextLength >= 30) {
                                this.ticks = 0;
                                this.phase = 4;
                            } else {
                                this.players[this.currentPlayer].tileSource = 0;
                                this.players[this.currentPlayer].currentTile = this.rules.drawTile();
                                this.players[this.currentPlayer].pointer = -1;
                                this.extraDraws++;
                                this.subPhase = 8;
                            }
                        } else if (this.subPhase == 8) {
                            this.resultCodes[1] = 5;
                            boolean canWin = this.rules.canWin(this.players[this.currentPlayer]);
                            byte kongOptions = this.rules.findKongs(this.players[this.currentPlayer], this.handTiles);
                            this.actionCount = 0;
                            this.actionCursor = 0;
                            if (canWin) {
                                this.resultCodes[1] = 3;
                                this.winType = 0;
                                this.game.playEffect((byte) 4);
                                this.ticks = 0;
                                this.subPhase = 13;
                            } else if (kongOptions != -1) {
                                this.resultCodes[1] = 2;
                                this.discardPending = true;
                                this.game.playEffect((byte) 2);
                                this.claimType = this.rules.performKong(this.players[this.currentPlayer]);
                                // The kong tile offered to player 0 is the candidate at kongChoice.
                                this.pendingTile = this.players[this.currentPlayer].kongTiles.substring(this.players[this.currentPlayer].kongChoice << 1, this.players[this.currentPlayer].kongChoice + 1 << 1);
                                // claimType 0: seat 0 gets the kong tile at subPhase 0; otherwise
                                // seat 1 draws again.
                                if (this.claimType == 0) {
                                    this.subPhase = 0;
                                    this.lastPlayer = this.currentPlayer;
                                    this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                                    this.discardPending = false;
                                } else {
                                    this.subPhase = 7;
                                    this.pendingTile = "";
                                }
                            }
                            if (this.resultCodes[1] == 5) {
                                this.subPhase = 11;
                            }
                        } else if (this.subPhase != 9 && this.subPhase != 10) {
                            // subPhase 11 picks the discard and subPhase 12 throws it one frame
                            // later.
                            if (this.subPhase == 11) {
                                this.rules.chooseDiscard(this.players[this.currentPlayer], this.handTiles);
                                this.selectingTile = true;
                                this.subPhase = 12;
                            } else if (this.subPhase == 12) {
                                if (this.players[this.currentPlayer].pointer != -1) {
                                    this.pendingTile = this.players[this.currentPlayer].hand.substring(this.players[this.currentPlayer].pointer << 1, (this.players[this.currentPlayer].pointer + 1) << 1);
                                } else {
                                    this.pendingTile = this.players[this.currentPlayer].currentTile;
                                }
                                this.players[this.currentPlayer].discards += this.pendingTile;
                                this.rules.discard(this.players[this.currentPlayer], this.pendingTile);
                                this.ticks = 0;
                                this.players[this.currentPlayer].pointer = -1;
                                this.game.playEffect((byte) 8);
                                this.selectingTile = false;
                                this.subPhase = 0;
                                this.lastPlayer = this.currentPlayer;
                                this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                                this.discardPending = false;
                            } else if (this.subPhase == 13 && this.ticks > 10) {
                                this.winInfo = this.rules.evaluateHand(this.players[this.currentPlayer]);
                                this.phase = 4;
                            }
                        }
                    }
                }
            }
            // Phase 1 draws its own soft keys, and so does the quit panel.
            if (!this.menuOpen && this.phase != 1) {
                // The extra left label shows only while player 0 picks a discard; that is where
                // leftSoftKey opens the item screen.
                if (this.currentPlayer != 0 || this.subPhase != 15) {
                    this.game.drawSoftKeys(this.graphics, null, "\u8fd4\u56de", this.okRect, this.cancelRect, this.blinkOn);
                } else {
                    this.game.drawSoftKeys(this.graphics, "\u9053\u5177", "\u8fd4\u56de", this.okRect, this.cancelRect, this.blinkOn);
                }
            }
        } else if (this.phase == 4) {
            this.buildResult();
            // No winner: a dark band three image heights tall with the drawn-game image in its
            // middle third.
            if (this.winInfo[0] == -1) {
                int panelWidth = this.game.screenWidth;
                int panelHeight = (this.drawnGameImage.getHeight() << 1) + this.drawnGameImage.getHeight();
                int panelY = (this.game.screenHeight - this.game.footerHeight - panelHeight) >> 1;
                GameEngine.fillBox(this.graphics, 0, panelY, panelWidth, panelHeight, 0, 0, 0, true);
                GameEngine.fillBox(this.graphics, 0, panelY - 1, panelWidth, panelHeight - 2, 6047232, 0, 0, true);
                int drawnGameX = (this.game.screenWidth - this.drawnGameImage.getWidth()) >> 1;
                int drawnGameY = panelY + this.drawnGameImage.getHeight();
                this.graphics.drawImage(this.drawnGameImage, drawnGameX, drawnGameY, Graphics.TOP | Graphics.LEFT);
            } else {
                int panelWidth = this.game.screenWidth;
                int resultHeight = this.bgDownImage.getHeight() << 1;
                int infoHeight = resultHeight + (this.game.font.getHeight() << 1);
                infoHeight += 4;
                GameEngine.fillBox(this.graphics, 0, 1, panelWidth, infoHeight, 0, 0, 0, true);
                GameEngine.fillBox(this.graphics, 0, 0, panelWidth, infoHeight - 2, 14532146, 0, 0, true);
                String title = "\u5bf9\u5bb6";
                int titleX = (this.game.screenWidth - this.game.font.stringWidth(title)) >> 1;
                GameEngine.drawText(this.graphics, titleX, 1, this.game.font, 6047232, title);
                // currentPlayer is reused below to lay out both seats, seat 1 first and then seat
                // 0, and is left at 0. The result text is not affected, as buildResult has already
                // built it.
                this.currentPlayer = 1;
                byte originalPointer = this.players[this.currentPlayer].pointer;
                byte originalSource = this.players[this.currentPlayer].tileSource;
                // pointer -20 matches no hand index and is not -1, so no tile is lifted. tileSource
                // 0 makes currentTile show as a drawn tile. Both values are restored right after.
                this.players[this.currentPlayer].pointer = -20;
                this.players[this.currentPlayer].tileSource = 0;
                int playerX = (this.currentPlayer == 1 ? this.opponentX : 0);
                int playerY = 1 + this.game.font.getHeight();
                this.drawPlayer(this.graphics, playerX, playerY, this.leftMargin, this.players[this.currentPlayer], this.blinkFlag, true, false);
                this.players[this.currentPlayer].pointer = originalPointer;
                this.players[this.currentPlayer].tileSource = originalSource;
                int labelY = playerY + this.game.cellSize[1];
                String label = "\u73a9\u5bb6";
                int labelX = (this.game.screenWidth - this.game.font.stringWidth(label)) >> 1;
                GameEngine.drawText(this.graphics, labelX, labelY, this.game.font, 6047232, label);
                this.currentPlayer = 0;
                originalPointer = this.players[this.currentPlayer].pointer;
                originalSource = this.players[this.currentPlayer].tileSource;
                this.players[this.currentPlayer].pointer = -20;
                this.players[this.currentPlayer].tileSource = 0;
                playerX = (this.currentPlayer == 1 ? this.opponentX : 0);
                playerY = labelY + this.game.font.getHeight();
                this.drawPlayer(this.graphics, playerX, playerY, this.leftMargin, this.players[this.currentPlayer], this.blinkFlag, true, false);
                this.players[this.currentPlayer].pointer = originalPointer;
                this.players[this.currentPlayer].tileSource = originalSource;
                int textTop = infoHeight;
                int textWidth = this.game.screenWidth;
                int textHeight = this.game.screenHeight - infoHeight - this.game.footerHeight;
                GameEngine.fillBox(this.graphics, 0, textTop, textWidth, textHeight, 0, 0, 0, true);
                GameEngine.fillBox(this.graphics, 0, textTop - 1, textWidth, textHeight - 2, 6047232, 0, 0, true);
                int lineHeight = this.game.font.getHeight();
                // The result lines come from effectList, already wrapped to the screen width by
                // buildResult.
                for (byte i = 0; i < this.state.effectList.size(); i++) {
                    GameEngine.drawText(this.graphics, 0, textTop + i * lineHeight, this.game.font, 16187193, (String) this.state.effectList.elementAt(i));
                }
            }
            this.game.drawSoftKeys(this.graphics, null, "\u7ee7\u7eed", this.okRect, this.cancelRect, this.blinkOn);
            // Reached by waiting autoNextTicks ticks, or at once after any command in phase 4
            // (onCommand sets ticks to autoNextTicks).
            if (this.ticks >= autoNextTicks) {
                // screens[11] is the result screen: show runs first, then releaseAll drops this
                // screen's data, and a ResourceLoadThread is started for screen 11. The return
                // skips the rest of draw, which would use the released images.
                RescueResultScreen resultScreen = (RescueResultScreen) this.game.screens[11];
                resultScreen.show();
                resultScreen.girlIndex = this.mapIndex;
                resultScreen.score = this.totalScore;
                this.releaseAll();
                new ResourceLoadThread(this.game, (byte) 11);
                // "try" is raised to 1 only after the first finished round; later rounds leave it
                // to onSmsSent.
                if (this.attempts == 0) {
                    this.attempts = 1;
                    RecordStoreUtil.writeInt("try", this.attempts);
                }
                // The running score is stored under "jf" after every finished round.
                RecordStoreUtil.writeInt("jf", this.game.score);
                return;
            }
        }
        // Seat 1's banner sits just below its row, seat 0's just above its row. The banner cell
        // comes from GameConfig.orderIndices[code] and the overlay frame from resultTicks, 0 to 2.
        if (this.resultCodes[1] != 5 && this.resultCodes[1] != -1) {
            int x = (this.game.screenWidth - this.opXgSize[0]) >> 1;
            int y = this.lineOffset + this.game.bgUpImage.getHeight();
            this.game.drawCell(this.graphics, this.opXgImage, GameConfig.orderIndices[this.resultCodes[1]], this.opXgColumns, (byte) 0, x, y, this.opXgSize[0], this.opXgSize[1]);
            byte tickIndex = this.resultTicks[1];
            int tickX = x + ((this.opXgSize[0] - this.opXg1Size[0]) >> 1);
            int tickY = y + ((this.opXgSize[1] - this.opXg1Size[1]) >> 1);
            this.game.drawCell(this.graphics, this.opXg1Image, tickIndex, this.opXg1Columns, (byte) 0, tickX, tickY, this.opXg1Size[0], this.opXg1Size[1]);
        }
        if (this.resultCodes[0] != 5 && this.resultCodes[0] != -1) {
            int x = (this.game.screenWidth - this.opXgSize[0]) >> 1;
            int y = this.playerRowY - this.opXgSize[1];
            this.game.drawCell(this.graphics, this.opXgImage, GameConfig.orderIndices[this.resultCodes[0]], this.opXgColumns, (byte) 0, x, y, this.opXgSize[0], this.opXgSize[1]);
            byte mark = this.resultTicks[0];
            int markX = x + ((this.opXgSize[0] - this.opXg1Size[0]) >> 1);
            int markY = y + ((this.opXgSize[1] - this.opXg1Size[1]) >> 1);
            this.game.drawCell(this.graphics, this.opXg1Image, mark, this.opXg1Columns, (byte) 0, markX, markY, this.opXg1Size[0], this.opXg1Size[1]);
        }
        // Quit confirmation panel, drawn over everything but the footer label.
        if (this.menuOpen) {
            int panelWidth = this.game.screenWidth;
            int panelHeight = this.game.lineImage.getHeight();
            int panelY = this.game.screenHeight - panelHeight - this.game.footerHeight;
            this.game.fillPanel(this.graphics, 0, panelY, panelWidth, panelHeight);
            String text = "\u9000\u51fa\u6e38\u620f?";
            int textX = (this.game.screenWidth - this.game.font.stringWidth(text)) >> 1;
            int textY = panelY + ((this.game.lineImage.getHeight() - this.game.font.getHeight()) >> 1);
            GameEngine.drawText(this.graphics, textX, textY, this.game.font, 16187193, text);
            GameEngine.drawBorder(this.graphics, 0, panelY, panelWidth, panelHeight, 0, this.game.hintCornerImage);
            this.game.drawSoftKeys(this.graphics, "\u662f", "\u5426", this.okRect, this.cancelRect, this.blinkOn);
        }
        // The label in the footer shows while blinkOn is false. Its rectangle is taken the first
        // time it is drawn and then feeds hitTest code KEY_NUM0.
        if (!this.blinkOn) {
            int labelWidth = this.game.font.stringWidth(GameConfig.panelLabels[1]);
            int scoreLabelX = (this.game.screenWidth - labelWidth) >> 1;
            int scoreLabelY = this.game.screenHeight - this.game.footerHeight + ((this.game.footerHeight - this.game.font.getHeight()) >> 1);
            GameEngine.drawText(this.graphics, scoreLabelX, scoreLabelY, this.game.font, 16187193, GameConfig.panelLabels[1]);
            if (this.scoreRect[0] == -1) {
                this.scoreRect[0] = (short) scoreLabelX;
                this.scoreRect[1] = (short) scoreLabelY;
                this.scoreRect[2] = (short) labelWidth;
                this.scoreRect[3] = (short) this.game.font.getHeight();
            }
        }
    }

    /**
     * Handles one key press: keyCode is compared with the soft keys and number keys, gameAction
     * with the Canvas directions and FIRE. Most inputs only change selection fields or subPhase,
     * and draw then carries out the step on its next frame. The deal, loading, seat 1's turn and
     * the subPhases that run on their own ignore keys.
     */
    public final void onCommand(int keyCode, String label, int gameAction) {
        // Back while declaredReady is set only withdraws declaredReady, in any phase.
        if (this.declaredReady && keyCode == this.game.rightSoftKey) {
            this.declaredReady = false;
            GameEngine.clearArea(this.menuRect);
            return;
        }
        // The right soft key opens the quit panel in phases 2 and 3, except while seat 0 is
        // choosing a kong, where it cancels the choice further down.
        if (this.phase != 0 && this.phase != 1 && this.phase != 4 && this.phase != 5 && keyCode == this.game.rightSoftKey && (this.currentPlayer != 0 || this.phase != 3 || this.subPhase != 13) && !this.menuOpen) {
            this.menuOpen = true;
            return;
        }
        // With the panel open, only the two soft keys do anything.
        if (this.menuOpen) {
            if (keyCode == this.game.leftSoftKey) {
                // Quitting clears the score and returns to the page recorded in previousScreen by
                // show().
                this.game.score = 0;
                this.game.screens[this.state.previousScreen].show();
                this.releaseAll();
                new ResourceLoadThread(this.game, this.state.previousScreen);
            } else if (keyCode == this.game.rightSoftKey) {
                this.menuOpen = false;
            }
        } else {
            if (this.phase == 0) {
                return;
            }
            // Phase 1 start menu. With no attempts there is nothing to choose, as draw starts the
            // round itself.
            if (this.phase == 1) {
                if (this.attempts == 0) {
                    return;
                }
                if (this.mode != 0) {
                    // The game actions UP and LEFT, as well as DOWN and RIGHT, all toggle
                    // tileCursor between its two options.
                    if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                        if (tileCursor > 0) {
                            tileCursor = 0;
                        } else {
                            tileCursor++;
                        }
                        this.game.playEffect((byte) 7);
                    } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                        if (tileCursor <= 0) {
                            tileCursor = 1;
                        } else {
                            tileCursor--;
                        }
                        this.game.playEffect((byte) 7);
                    } else if (keyCode == this.game.leftSoftKey || gameAction == Canvas.FIRE) {
                        if (tileCursor == 0) {
                            this.beginRound((byte) -1);
                        } else {
                            MenuScreen menuScreen = (MenuScreen) this.game.screens[5];
                            menuScreen.round = this;
                            menuScreen.rules = this.rules;
                            menuScreen.show();
                        }
                        return;
                    } else if (keyCode == this.game.rightSoftKey) {
                        this.game.playEffect((byte) 12);
                        this.game.screens[this.state.previousScreen].show();
                        this.releaseAll();
                        new ResourceLoadThread(this.game, this.state.previousScreen);
                        return;
                    }
                } else if (keyCode == this.game.leftSoftKey) {
                    ChoiceDialog dialog = (ChoiceDialog) this.game.screens[0];
                    if (GameConfig.minValue != 1 || this.game.paidFlag != 0) {
                        dialog.open(GameConfig.payDetailText + (this.attempts - 1), 0);
                    } else {
                        dialog.open(GameConfig.smsNoticeText, 0);
                    }
                } else if (keyCode == this.game.rightSoftKey) {
                    this.game.screens[this.state.previousScreen].show();
                    this.releaseAll();
                    new ResourceLoadThread(this.game, this.state.previousScreen);
                    return;
                }
            } else if (this.phase == 2) {
                return;
            } else if (this.phase == 3) {
                // Only seat 0's turn takes input in phase 3.
                if (this.currentPlayer != 0) {
                    return;
                }
                if (this.subPhase == 0) {
                    return;
                }
                // subPhase 1: left or 4 and right or 6 move the cursor, FIRE or 5 confirms to
                // subPhase 2.
                if (this.subPhase == 1) {
                    // The cursor wraps at both ends.
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        // Example with three entries: cursor 0 stepping left gives 2, and 2
                        // stepping right gives 0.
                        this.actionCursor = (byte) (this.actionCursor - 1 < 0 ? this.actionCount - 1 : this.actionCursor - 1);
                        return;
                    }
                    if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        this.actionCursor = (byte) (this.actionCursor + 1 >= this.actionCount ? 0 : this.actionCursor + 1);
                        return;
                    }
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.subPhase = 2;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 2) {
                    return;
                }
                // subPhase 3: left and right move between pairs and update which two candidate
                // tiles are raised; FIRE makes the chow.
                if (this.subPhase == 3) {
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        byte len = (byte) (this.players[this.currentPlayer].chowTiles.length() >> 1);
                        // chowChoice is the start of the chosen pair and runs from 0 to len - 2.
                        // Example: 4 choices give pairs starting at 0, 1 and 2, and stepping left
                        // from 0 goes to 2.
                        this.players[this.currentPlayer].chowChoice = (byte) (this.players[this.currentPlayer].chowChoice - 1 < 0 ? len - 2 : this.players[this.currentPlayer].chowChoice - 1);
                        this.players[this.currentPlayer].pointer = this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice];
                        for (byte j = 0; j < len; j++) {
                            this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[j]] = 0;
                        }
                        this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice]] = 1;
                        this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice + 1]] = 1;
                        this.game.playEffect((byte) 7);
                    } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        byte len = (byte) (this.players[this.currentPlayer].chowTiles.length() >> 1);
                        // Stepping right wraps to 0 once chowChoice + 1 reaches len - 1.
                        this.players[this.currentPlayer].chowChoice = (byte) (this.players[this.currentPlayer].chowChoice + 1 >= len - 1 ? 0 : this.players[this.currentPlayer].chowChoice + 1);
                        this.players[this.currentPlayer].pointer = this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice];
                        for (byte j = 0; j < len; j++) {
                            this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[j]] = 0;
                        }
                        this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice]] = 1;
                        this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice + 1]] = 1;
                        this.game.playEffect((byte) 7);
                    } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.resultCodes[0] = 0;
                        this.game.playEffect((byte) 0);
                        this.subPhase = 4;
                        this.players[this.currentPlayer].choosingChow = false;
                        this.players[this.currentPlayer].pointer = 0;
                        // The set is the chosen pair from chowTiles followed by the offered tile in
                        // currentTile.
                        String tiles = this.players[this.currentPlayer].chowTiles.substring(this.players[this.currentPlayer].chowChoice << 1, (this.players[this.currentPlayer].chowChoice + 1) << 1);
                        tiles += this.players[this.currentPlayer].chowTiles.substring((this.players[this.currentPlayer].chowChoice + 1) << 1, (this.players[this.currentPlayer].chowChoice + 2) << 1);
                        tiles += this.players[this.currentPlayer].currentTile;
                        this.rules.addChow(this.players[this.currentPlayer], tiles);
                        byte trim = (byte) this.players[this.lastPlayer].discards.length();
                        this.players[this.lastPlayer].discards = this.players[this.lastPlayer].discards.substring(0, trim - 2);
                        this.pendingTile = "";
                        this.actionCount = -1;
                    } else if (keyCode == this.game.rightSoftKey) {
                        this.subPhase = 0;
                        this.players[this.currentPlayer].pointer = -1;
                        this.players[this.currentPlayer].choosingChow = false;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 4) {
                    return;
                }
                // subPhase 5: readiness list, confirmed to subPhase 6.
                if (this.subPhase == 5) {
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        this.actionCursor = (byte) (this.actionCursor - 1 < 0 ? this.actionCount - 1 : this.actionCursor - 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        this.actionCursor = (byte) (this.actionCursor + 1 >= this.actionCount ? 0 : this.actionCursor + 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.subPhase = 6;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 6) {
                    return;
                }
                // subPhase 7: discard after a claim, picked with left and right and thrown with
                // FIRE; draw's subPhase 8 then passes the turn.
                if (this.subPhase == 7) {
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        byte len = (byte) (this.players[this.currentPlayer].hand.length() >> 1);
                        // After a claim there is no drawn tile, so pointer cycles only over hand
                        // indexes 0 to len - 1.
                        this.players[this.currentPlayer].pointer = (byte) (this.players[this.currentPlayer].pointer - 1 < 0 ? len - 1 : this.players[this.currentPlayer].pointer - 1);
                        this.game.playEffect((byte) 7);
                    } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        byte len = (byte) (this.players[this.currentPlayer].hand.length() >> 1);
                        this.players[this.currentPlayer].pointer = (byte) (this.players[this.currentPlayer].pointer + 1 >= len ? 0 : this.players[this.currentPlayer].pointer + 1);
                        this.game.playEffect((byte) 7);
                    } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.pendingTile = this.players[this.currentPlayer].hand.substring(this.players[this.currentPlayer].pointer << 1, (this.players[this.currentPlayer].pointer + 1) << 1);
                        this.players[this.currentPlayer].discards += this.pendingTile;
                        this.rules.discard(this.players[this.currentPlayer], this.pendingTile);
                        this.game.playEffect((byte) 8);
                        this.ticks = 0;
                        this.subPhase = 8;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 8) {
                    return;
                }
                if (this.subPhase == 9) {
                    return;
                }
                if (this.subPhase == 10) {
                    return;
                }
                // subPhase 11: action list after a wall draw, confirmed to subPhase 12.
                if (this.subPhase == 11) {
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        this.actionCursor = (byte) (this.actionCursor - 1 < 0 ? this.actionCount - 1 : this.actionCursor - 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        this.actionCursor = (byte) (this.actionCursor + 1 >= this.actionCount ? 0 : this.actionCursor + 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.subPhase = 12;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 12) {
                    return;
                }
                // subPhase 13: left and right cycle kongChoice over every candidate and lift that
                // candidate's tiles; FIRE makes the kong, and the right soft key cancels to
                // subPhase 10.
                if (this.subPhase == 13) {
                    byte index;
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        index = (byte) (this.players[this.currentPlayer].kongTiles.length() >> 1);
                        this.players[this.currentPlayer].kongChoice = (byte) (this.players[this.currentPlayer].kongChoice - 1 < 0 ? index - 1 : this.players[this.currentPlayer].kongChoice - 1);
                        resetTileFlags(this.players[this.currentPlayer]);
                        if (this.players[this.currentPlayer].kongTiles.substring(this.players[this.currentPlayer].kongChoice << 1, this.players[this.currentPlayer].kongChoice + 1 << 1).equals(this.players[this.currentPlayer].currentTile)) {
                            if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                                markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 3);
                            }
                        } else if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                            markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 4);
                        }
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        index = (byte) (this.players[this.currentPlayer].kongTiles.length() >> 1);
                        this.players[this.currentPlayer].kongChoice = (byte) (this.players[this.currentPlayer].kongChoice + 1 >= index ? 0 : this.players[this.currentPlayer].kongChoice + 1);
                        resetTileFlags(this.players[this.currentPlayer]);
                        if (this.players[this.currentPlayer].kongTiles.substring(this.players[this.currentPlayer].kongChoice << 1, this.players[this.currentPlayer].kongChoice + 1 << 1).equals(this.players[this.currentPlayer].currentTile)) {
                            if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                                markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 3);
                            }
                        } else if (this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice] != -2) {
                            markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[this.players[this.currentPlayer].kongChoice], (byte) 4);
                        }
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    // Confirm: the chosen candidate goes to pendingTile and performKong decides
                    // what follows. With claimType 0 seat 1 gets the tile at subPhase 0; otherwise
                    // seat 0 draws a replacement at subPhase 9.
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        this.resultCodes[0] = 2;
                        this.game.playEffect((byte) 2);
                        this.pendingTile = this.players[this.currentPlayer].kongTiles.substring(this.players[this.currentPlayer].kongChoice << 1, this.players[this.currentPlayer].kongChoice + 1 << 1);
                        this.players[this.currentPlayer].pointer = -1;
                        this.claimType = this.rules.performKong(this.players[this.currentPlayer]);
                        this.players[this.currentPlayer].choosingKong = false;
                        this.handPointerX = -1;
                        this.actionCount = -1;
                        this.discardPending = true;
                        if (this.claimType == 0) {
                            this.subPhase = 0;
                            this.lastPlayer = this.currentPlayer;
                            this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                            this.discardPending = false;
                        } else {
                            this.pendingTile = "";
                            this.subPhase = 9;
                            this.actionCount = -1;
                        }
                        return;
                    }
                    // Cancel: subPhase 10 rebuilds the list from the drawn tile.
                    if (keyCode == this.game.rightSoftKey) {
                        this.subPhase = 10;
                        this.players[this.currentPlayer].pointer = -1;
                        this.players[this.currentPlayer].choosingKong = false;
                        this.handPointerX = -1;
                        return;
                    }
                    return;
                }
                if (this.subPhase == 14) {
                    return;
                }
                // subPhase 15: free discard after a wall draw.
                if (this.subPhase == 15) {
                    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                        byte len = (byte) (this.players[this.currentPlayer].hand.length() >> 1);
                        // pointer cycles from -1 to len - 1, where -1 stands for the drawn tile.
                        this.players[this.currentPlayer].pointer = (byte) (this.players[this.currentPlayer].pointer - 1 < -1 ? len - 1 : this.players[this.currentPlayer].pointer - 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                        byte len = (byte) (this.players[this.currentPlayer].hand.length() >> 1);
                        this.players[this.currentPlayer].pointer = (byte) (this.players[this.currentPlayer].pointer + 1 >= len ? -1 : this.players[this.currentPlayer].pointer + 1);
                        this.game.playEffect((byte) 7);
                        return;
                    }
                    if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                        if (this.players[this.currentPlayer].pointer == -1) {
                            this.pendingTile = this.players[this.currentPlayer].currentTile;
                        } else {
                            this.pendingTile = this.players[this.currentPlayer].hand.substring(this.players[this.currentPlayer].pointer << 1, (this.players[this.currentPlayer].pointer + 1) << 1);
                        }
                        this.players[this.currentPlayer].discards += this.pendingTile;
                        this.rules.discard(this.players[this.currentPlayer], this.pendingTile);
                        this.ticks = 0;
                        this.game.playEffect((byte) 8);
                        // Throwing the drawn tile leaves the hand unchanged. Throwing a hand tile
                        // changes it, so readiness is checked again and declaredReady is dropped if
                        // it is lost.
                        if (this.declaredReady && !this.pendingTile.equals(this.players[this.currentPlayer].currentTile)) {
                            MahjongSolver.countTiles(this.players[this.currentPlayer].hand, this.handTiles, this.suitCounts);
                            if (!this.rules.isReady(this.players[this.currentPlayer], this.handTiles)) {
                                this.declaredReady = false;
                            }
                        }
                        this.subPhase = 0;
                        this.lastPlayer = this.currentPlayer;
                        this.currentPlayer = (byte) ((this.currentPlayer + 1 + this.players.length) % this.players.length);
                        this.discardPending = false;
                        return;
                    }
                    // The left soft key opens SelectionScreen (screens[8]) with this screen as its
                    // battle.
                    if (keyCode == this.game.leftSoftKey) {
                        SelectionScreen itemScreen = (SelectionScreen) this.game.screens[8];
                        itemScreen.show();
                        itemScreen.battle = this;
                        return;
                    }
                    // KEY_NUM0, or a tap on the score label, which hitTest reports as KEY_NUM0,
                    // opens the re-evaluated list.
                    if (keyCode == Canvas.KEY_NUM0) {
                        this.players[this.currentPlayer].pointer = -1;
                        this.subPhase = 16;
                        return;
                    }
                    if (keyCode == Canvas.KEY_NUM1) {
                        return;
                    }
                    if (keyCode == Canvas.KEY_NUM3) {
                        return;
                    }
                    if (keyCode == Canvas.KEY_POUND) {
                        return;
                    }
                    return;
                }
                if (this.subPhase == 16) {
                    return;
                }
                // subPhase 17: any key selects the last entry, pass, and confirms it.
                if (this.subPhase == 17) {
                    this.actionCursor = (byte) (this.actionCount - 1);
                    this.subPhase = 12;
                }
            } else if (this.phase == 4) {
                this.ticks = this.autoNextTicks;
            }
        }
    }

    /**
     * Turns a tap at (x, y) into a key code for the caller: leftSoftKey, rightSoftKey, KEY_NUM0,
     * -1005, or -1000 when nothing matched, with later matches overwriting earlier ones. Taps on
     * tiles and list entries change the selection fields directly, so draw shows the new choice on
     * its next frame.
     */
    public final int hitTest(int x, int y) {
        int action = -1000;
        // Bounds are inclusive: x from okRect[0] to okRect[0] + width, and the same for y.
        if (x >= okRect[0] && x <= okRect[0] + okRect[2] && y >= okRect[1] && y <= okRect[1] + okRect[3] && okRect[0] >= 0 && okRect[1] >= 0) {
            action = this.game.leftSoftKey;
        }
        if (x >= cancelRect[0] && x <= cancelRect[0] + cancelRect[2] && y >= cancelRect[1] && y <= cancelRect[1] + cancelRect[3] && cancelRect[0] >= 0 && cancelRect[1] >= 0) {
            action = this.game.rightSoftKey;
        }
        // Start menu options: a first tap highlights the option, a second tap on the same one
        // returns leftSoftKey at once.
        for (byte i = 0; i < this.choiceRects.length; i++) {
            if (x >= this.choiceRects[i][0] && x <= this.choiceRects[i][0] + this.choiceRects[i][2] && y >= this.choiceRects[i][1] && y <= this.choiceRects[i][1] + this.choiceRects[i][3] && this.choiceRects[i][0] >= 0 && this.choiceRects[i][1] >= 0) {
                if (tileCursor != i) {
                    tileCursor = i;
                } else {
                    action = this.game.leftSoftKey;
                    return action;
                }
                break;
            }
        }
        // The remaining areas belong to seat 0's play and are tested only during its turn in phase
        // 3.
        if (this.phase != 3 || this.currentPlayer != 0) {
            return action;
        }
        if (x >= scoreRect[0] && x <= scoreRect[0] + scoreRect[2] && y >= scoreRect[1] && y <= scoreRect[1] + scoreRect[3] && scoreRect[0] >= 0 && scoreRect[1] >= 0) {
            action = Canvas.KEY_NUM0;
        }
        if (x >= avatarRect[0] && x <= avatarRect[0] + avatarRect[2] && y >= avatarRect[1] && y <= avatarRect[1] + avatarRect[3] && avatarRect[0] >= 0 && avatarRect[1] >= 0) {
            action = -1005;
        }
        if (x >= menuRect[0] && x <= menuRect[0] + menuRect[2] && y >= menuRect[1] && y <= menuRect[1] + menuRect[3] && menuRect[0] >= 0 && menuRect[1] >= 0) {
            // A tap on the ting image withdraws declaredReady, the same as back in onCommand.
            this.declaredReady = false;
        }
        // Action list: entry index = (x - actionRect[0]) / entry width. Example: left edge 126,
        // width 30 and x 170 give 44 / 30 = 1. A tap on the highlighted entry returns -1005; a tap
        // on another only moves the cursor. The subPhase 17 list takes no taps.
        if (this.subPhase != 17 && x >= actionRect[0] && x < actionRect[0] + actionRect[2] * this.actionCount && y >= this.actionRect[1] && y <= this.actionRect[1] + this.actionRect[3] && this.actionRect[0] >= 0 && this.actionRect[1] >= 0) {
            if (this.actionCursor == (x - this.actionRect[0]) / this.actionRect[2]) {
                return -1005;
            }
            this.actionCursor = (byte) ((x - this.actionRect[0]) / this.actionRect[2]);
        }
        // A tap on the drawn tile selects it as the discard, except while choosing a kong or a
        // chow.
        if (x >= discardRect[0] && x <= discardRect[0] + discardRect[2] && y >= discardRect[1] && y <= discardRect[1] + discardRect[3] && discardRect[0] >= 0 && discardRect[1] >= 0 && !this.players[this.currentPlayer].choosingKong && !this.players[this.currentPlayer].choosingChow) {
            this.players[this.currentPlayer].pointer = -1;
        }
        // Tap on seat 0's pungs while choosing a kong: pung index = (x - handPointerX) / tile
        // width / 3. Example: 16-pixel tiles and x 50 pixels past handPointerX give 50 / 16 = 3,
        // then 3 / 3 = 1, the second pung. If that pung's tile is a candidate, kongChoice moves to
        // it.
        if (this.players[this.currentPlayer].choosingKong && this.handPointerX != -1 && x >= this.handPointerX && x < this.handPointerX + this.players[this.currentPlayer].pungCount * 3 * this.handRect[2] && y >= this.handRect[1] && y <= this.handRect[1] + this.handRect[3] && this.handRect[0] >= 0 && this.handRect[1] >= 0) {
            byte slot = (byte) ((x - this.handPointerX) / this.handRect[2] / 3);
            byte pos = (byte) this.players[this.currentPlayer].kongTiles.indexOf(this.players[this.currentPlayer].pungs[slot].substring(0, 2));
            if (pos != -1) {
                resetTileFlags(this.players[this.currentPlayer]);
                this.players[this.currentPlayer].kongChoice = (byte) (pos / 2);
            }
        }
        // Hand tile index = (x - handRect[0]) / tile width. Example: a hand starting at 104 with
        // 16-pixel tiles and x 150 give 46 / 16 = 2, the third tile.
        byte handLen = (byte) (this.players[this.currentPlayer].hand.length() >> 1);
        if (x >= this.handRect[0] && x < this.handRect[0] + this.handRect[2] * handLen && y >= this.handRect[1] && y <= this.handRect[1] + this.handRect[3] && this.handRect[0] >= 0 && this.handRect[1] >= 0) {
            byte tile = (byte) ((x - this.handRect[0]) / this.handRect[2]);
            // Choosing a chow: only a candidate tile that is not already raised moves the choice.
            // Candidate 0 picks the first pair, 1 or 2 the second and 3 the third, and both tiles
            // of the new pair are raised.
            if (this.players[this.currentPlayer].choosingChow) {
                byte len = (byte) (this.players[this.currentPlayer].chowTiles.length() >> 1);
                byte idx;
                for (idx = 0; idx < len && this.players[this.currentPlayer].chowSlots[idx] != tile; idx++) {
                }
                if (idx < len && this.players[this.currentPlayer].raised[tile] == 0) {
                    this.players[this.currentPlayer].pointer = tile;
                    if (idx == 0) {
                        this.players[this.currentPlayer].chowChoice = 0;
                    } else if (idx == 1 || idx == 2) {
                        this.players[this.currentPlayer].chowChoice = 1;
                    } else if (idx == 3) {
                        this.players[this.currentPlayer].chowChoice = 2;
                    }
                    for (byte j = 0; j < len; j++) {
                        this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[j]] = 0;
                    }
                    this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice]] = 1;
                    this.players[this.currentPlayer].raised[this.players[this.currentPlayer].chowSlots[this.players[this.currentPlayer].chowChoice + 1]] = 1;
                }
            } else {
                // Choosing a kong: the tap picks the first candidate whose lifted tiles (3 or 4
                // from its slot, as in draw's subPhase 12) cover the tapped index, skipping slots
                // of -2. If none covers it, nothing changes.
                byte offset;
                if (this.players[this.currentPlayer].choosingKong) {
                    offset = 0;
                    byte len = (byte) (this.players[this.currentPlayer].kongTiles.length() >> 1);
                    byte idx;
                    for (idx = 0; idx < len; idx++) {
                        if (this.players[this.currentPlayer].kongSlots[idx] != -2) {
                            if (this.players[this.currentPlayer].kongTiles.substring(idx << 1, idx + 1 << 1).equals(this.players[this.currentPlayer].currentTile)) {
                                offset = 3;
                            } else {
                                offset = 4;
                            }
                            // A candidate at kongSlots[idx] covers offset tiles: 3 when it
                            // matches the drawn tile, 4 otherwise.
                            if (this.players[this.currentPlayer].kongSlots[idx] <= tile && this.players[this.currentPlayer].kongSlots[idx] + (offset - 1) >= tile) {
                                break;
                            }
                        }
                    }
                    if (idx < len) {
                        resetTileFlags(this.players[this.currentPlayer]);
                        this.players[this.currentPlayer].kongChoice = idx;
                        markTiles(this.players[this.currentPlayer], this.players[this.currentPlayer].kongSlots[idx], offset);
                    }
                } else {
                    this.players[this.currentPlayer].pointer = tile;
                }
            }
        }
        return action;
    }

    /**
     * Builds the result text once, only while effectList is null, and adds the round's points.
     * Lines are joined with "\r" and wrapped to the screen width into effectList. Points are the
     * hand values from HAND_SCORES plus HAND_LIMITS bonuses for winType, seat 0's declaredReady,
     * discardPending, the starting seat's extraDraws and a long game. Example: hands worth 2 and 4
     * plus one bonus of 1 give 7.
     */
    private void buildResult() {
        String message = "";
        if (this.state.effectList == null) {
            if (this.winInfo[0] == -1) {
                message = "\u6d41\u5c40";
                this.game.playEffect((byte) 10);
            } else {
                this.scoreShown = 0;
                message += "\u80e1\u724c: ";
                if (this.currentPlayer == 0) {
                    message += "\u73a9\u5bb6";
                    this.game.playEffect((byte) 9);
                } else {
                    message += "\u5bf9\u5bb6";
                    this.game.playEffect((byte) 10);
                }
                message += "\r";
                message += "\u756a\u5f62: ";
                message += "\r";
                // Each hand line shows the name and the second value of its HAND_SCORES row, which
                // is also the value added.
                message += "  " + MahjongSolver.HAND_NAMES[this.winInfo[0]] + " : " + MahjongSolver.HAND_SCORES[this.winInfo[0]][1] + "\u756a";
                this.scoreShown = MahjongSolver.HAND_SCORES[this.winInfo[0]][1];
                if (this.winInfo[1] != -1) {
                    message += "\r";
                    message += "  " + MahjongSolver.HAND_NAMES[this.winInfo[1]] + " : " + MahjongSolver.HAND_SCORES[this.winInfo[1]][1] + "\u756a";
                    this.scoreShown += MahjongSolver.HAND_SCORES[this.winInfo[1]][1];
                }
                if (this.winType != -1) {
                    message += "\r";
                    message += "  " + MahjongSolver.SPECIAL_NAMES[this.winType] + " : " + MahjongSolver.HAND_LIMITS[this.winType][1] + "\u756a";
                    this.scoreShown += MahjongSolver.HAND_LIMITS[this.winType][1];
                }
                if (this.currentPlayer == 0 && this.declaredReady) {
                    message += "\r";
                    message += "  " + MahjongSolver.SPECIAL_NAMES[6] + " : " + MahjongSolver.HAND_LIMITS[6][1] + "\u756a";
                    this.scoreShown += MahjongSolver.HAND_LIMITS[6][1];
                }
                if (this.discardPending) {
                    message += "\r";
                    message += "  " + MahjongSolver.SPECIAL_NAMES[2] + " : " + MahjongSolver.HAND_LIMITS[2][1] + "\u756a";
                    this.scoreShown += MahjongSolver.HAND_LIMITS[2][1];
                }
                // Only the starting seat gets these, and only when the whole round saw one or two
                // wall draws in all.
                if (this.startPlayer == this.currentPlayer) {
                    if (this.extraDraws == 1) {
                        message += "\r";
                        message += "  " + MahjongSolver.SPECIAL_NAMES[3] + " : " + MahjongSolver.HAND_LIMITS[3][1] + "\u756a";
                        this.scoreShown += MahjongSolver.HAND_LIMITS[3][1];
                    } else if (this.extraDraws == 2) {
                        message += "\r";
                        message += "  " + MahjongSolver.SPECIAL_NAMES[4] + " : " + MahjongSolver.HAND_LIMITS[4][1] + "\u756a";
                        this.scoreShown += MahjongSolver.HAND_LIMITS[4][1];
                    }
                }
                // Long-game bonus: either seat has 30 discards (60 characters), or the winner has
                // 29 (58 characters).
                if (this.players[0].discards.length() >= 60 || this.players[1].discards.length() >= 60 || this.players[this.currentPlayer].discards.length() == 58) {
                    message += "\r";
                    message += "  " + MahjongSolver.SPECIAL_NAMES[5] + " : " + MahjongSolver.HAND_LIMITS[5][1] + "\u756a";
                    this.scoreShown += MahjongSolver.HAND_LIMITS[5][1];
                }
                // Only seat 0 scores: for a seat 1 win the values are listed, but scoreShown
                // becomes 0 before it is added.
                if (this.currentPlayer != 0) {
                    this.scoreShown = 0;
                }
                this.totalScore += this.scoreShown;
                this.game.score += this.scoreShown;
                message += "\r";
                message += "\u83b7\u5f97: " + this.scoreShown + "\u756a";
                message += "\r";
                message += "\u7d2f\u8ba1: " + this.totalScore + "\u756a";
            }
            TextWrapper wrapper = new TextWrapper();
            // wrapText splits the text to the screen width; the returned list is what draw prints
            // in phase 4.
            this.state.effectList = wrapper.wrapText(message, this.game.font, this.game.screenWidth, true);
            Math.abs(this.rules.random.nextInt() % 3);
            // The result page still needs the tile sheets, bgUp, bgDown, the drawn-game image and
            // the opXg banners, so those stay loaded.
            this.releaseImages();
        }
    }

    /**
     * pointer -10 matches no hand index and is not -1 (the drawn tile), so no pointer or lift
     * shows. raised is cleared only over the current hand length.
     */
    private static void resetTileFlags(GameRecord player) {
        player.pointer = -10;
        for (byte j = 0; j < player.hand.length() >> 1; j++) {
            player.raised[j] = 0;
        }
    }

    /**
     * The caller must keep start + count within the length of raised.
     */
    private static void markTiles(GameRecord player, byte start, byte count) {
        for (byte j = 0; j < count; j++) {
            player.raised[start + j] = 1;
        }
    }

    /**
     * Advances the timers and always asks for a repaint: in phase 0 only ticks moves; otherwise
     * the blink counters, the banner timers and, outside phase 2, ticks.
     */
    public final void tick() {
        this.game.needsRepaint = true;
        if (this.phase == 0) {
            this.ticks++;
            return;
        }
        this.blinkTick++;
        // blinkTick restarts after passing 30, so blinkOn flips once every 31 calls.
        if (this.blinkTick > 30) {
            if (this.blinkOn) {
                this.blinkOn = false;
            } else {
                this.blinkOn = true;
            }
            this.blinkTick = 0;
        }
        if (this.blinkFlag == 0) {
            this.blinkFlag = 1;
        } else {
            this.blinkFlag = 0;
        }
        // Banner timer: while a seat's code is not 5, including -1, resultTicks counts 1, then 2,
        // and at 3 the code becomes 5 and the counter returns to 0. So a new banner is drawn with
        // frames 0, 1 and 2 before it goes.
        for (byte i = 0; i < this.resultTicks.length; i++) {
            if (this.resultCodes[i] != 5) {
                this.resultTicks[i]++;
                if (this.resultTicks[i] < 3) {
                    continue;
                }
                this.resultCodes[i] = 5;
            }
            this.resultTicks[i] = 0;
        }
        // In phase 2, draw() uses ticks as the deal counter, so it is not advanced here. It
        // wraps at 300, so autoNextTicks must stay below 300 or the result screen never moves on
        // by itself.
        if (this.phase != 2) {
            this.ticks++;
            if (this.ticks >= 300) {
                this.ticks = 0;
            }
        }
    }

    /**
     * Clears round state only: mode, attempts, mapIndex, images, players, rules and the hit
     * rectangles keep their values. actions becomes null and is allocated again in loadResources.
     */
    private void reset() {
        this.loadProgress = 0;
        this.ticks = 0;
        this.tileCursor = 0;
        this.ready = false;
        this.menuOpen = false;
        this.scoreShown = -1;
        this.phase = 0;
        this.startPlayer = 0;
        this.currentPlayer = 0;
        this.blinkFlag = 0;
        this.pendingTile = "";
        this.lastPlayer = 0;
        this.actionCount = -1;
        this.actions = null;
        this.discardPending = false;
        this.subPhase = 0;
        this.selectingTile = false;
        this.winInfo[0] = -1;
        this.winInfo[1] = -1;
        this.winType = -1;
        this.claimType = -1;
        this.actionCursor = 0;
        this.resultCodes[0] = -1;
        this.resultCodes[1] = -1;
        this.resultTicks[0] = 0;
        this.resultTicks[1] = 0;
        this.ready = false;
        this.declaredReady = false;
        this.chosenHand = -1;
        this.extraDraws = 0;
        this.handPointerX = -1;
        this.lastHand = "";
        this.warned = false;
        this.blinkOn = true;
        this.blinkTick = 0;
        this.hintStage = 0;
    }

    /**
     * Drops images that only the play view needs (tool font and sheets, avatar, badge, ting,
     * action buttons) and asks for a collection.
     */
    private void releaseImages() {
        this.game.toolFontImage = null;
        this.game.fontCache = null;
        this.game.toolImage = null;
        this.game.sideImage = null;
        this.game.xImage = null;
        this.avatarImage = null;
        this.badgeImage = null;
        this.tingImage = null;
        this.opImage = null;
        this.opImages = null;
        this.opOkImage = null;
        this.opOkImages = null;
        System.gc();
    }

    /**
     * Drops everything this screen holds before another screen loads; loadResources must run again
     * before this screen is drawn.
     */
    private void releaseAll() {
        this.releaseImages();
        this.pointerImage = null;
        this.game.tileCache = null;
        this.game.supImage = null;
        this.game.bgUpImage = null;
        this.bgDownImage = null;
        this.tileDownImage = null;
        this.cardImages = null;
        this.opXgImage = null;
        this.opXgImages = null;
        this.opXg1Image = null;
        this.drawnGameImages = null;
        this.drawnGameImage = null;
        // release lets the solver drop its own data before it is discarded.
        if (this.rules != null) {
            this.rules.release();
            this.rules = null;
        }
        if (this.players != null) {
            // Assumes both player entries exist, as loadResources creates them.
            for (byte i = 0; i < 2; i++) {
                GameRecord player = this.players[i];
                // Each seat's strings and arrays are set to null before the seat itself.
                player.addedKongs = null;
                player.kongs = null;
                player.pungs = null;
                player.chows = null;
                player.chowSlots = null;
                player.raised = null;
                player.kongSlots = null;
                player.fullHand = null;
                player.hand = null;
                player.currentTile = null;
                player.discards = null;
                player.chowTiles = null;
                player.kongTiles = null;
                this.players[i] = null;
            }
            this.players = null;
        }
        this.okRect = null;
        this.cancelRect = null;
        this.choiceRects = null;
        this.menuRect = null;
        this.handRect = null;
        this.discardRect = null;
        this.actionRect = null;
        this.scoreRect = null;
        this.avatarRect = null;
        // With effectList null, buildResult produces new text in the next round.
        this.state.effectList = null;
        this.handTiles = null;
        this.suitCounts = null;
        this.reset();
        System.gc();
    }

    /**
     * Draws a string of two-character tile codes left to right from (x, y). reveal false draws
     * tile backs, small (flag 0) or large; reveal true draws faces from tileDown (flag 0) or
     * mjsup. The step is always bgDownImage's width. Example: a six-character string draws three
     * tiles at x, x + w and x + 2w.
     */
    private void drawHand(Graphics graphics, int x, int y, String hand, boolean reveal, byte flag) {
        for (byte i = 0; i < hand.length() >> 1; i++) {
            if (!reveal) {
                if (flag == 0) {
                    graphics.drawImage(this.bgDownImage, x + i * this.bgDownImage.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(this.game.bgUpImage, x + i * this.game.bgUpImage.getWidth(), y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // tileIndex maps a two-character code to its column in the 34-frame sheets.
                byte tile = this.rules.tileIndex(hand.substring(i << 1, i + 1 << 1));
                if (flag == 0) {
                    this.game.drawCell(graphics, this.tileDownImage, tile, this.tileDownColumns, (byte) 0, x + i * this.bgDownImage.getWidth(), y, this.tileDownSize[0], this.tileDownSize[1]);
                } else {
                    this.game.drawCell(graphics, this.game.supImage, tile, this.game.supColumns, (byte) 0, x + i * this.bgDownImage.getWidth(), y, this.game.cellSize[0], this.game.cellSize[1]);
                }
            }
        }
    }

    /**
     * Draws up to ten tiles per row, rows going up (direction 0) or down from y. Example: 23 tiles
     * give 2 full rows plus 1, holding tiles 0 to 9, 10 to 19 and 20 to 22.
     */
    private void drawTileRows(Graphics graphics, int x, int y, String hand, boolean reveal, byte flag, byte maxRows, byte direction) {
        byte handLen = (byte) (hand.length() >> 1);
        byte tileLen = (byte) hand.length();
        byte fullRows = (byte) (handLen / 10);
        byte rowCount = (byte) (fullRows + (byte) (handLen % 10 > 0 ? 1 : 0));
        for (byte row = 0; row < rowCount; row++) {
            int rowY;
            if (direction == 0) {
                rowY = y - row * this.bgDownImage.getHeight();
            } else {
                rowY = y + row * this.bgDownImage.getHeight();
            }
            // end is the character index just past the row's last tile, (row + 1) × 10 × 2,
            // clamped to the string length on the last row.
            byte end = (byte) ((row + 1) * 10 << 1);
            if (end > tileLen) {
                end = tileLen;
            }
            drawHand(graphics, x, rowY, hand.substring(row * 10 << 1, end), true, (byte) 0);
        }
    }

    /**
     * Draws one seat's row: melds, hand and drawn tile. For kind 0 it also stores handRect,
     * discardRect and handPointerX, so hitTest follows the last draw of seat 0. reveal turns
     * face-down tiles face up, as on the result page; selecting hides seat 1's chosen discard.
     */
    public final void drawPlayer(Graphics graphics, int x, int y, int pad, GameRecord player, byte blink, boolean reveal, boolean selecting) {
        byte spriteIndex = 0;
        String markedTile = "";
        if (player.kind == 0) {
            // player laid out left to right: melds, then hand, then the drawn tile on the right
            int rowY = y;
            byte meld;
            // Each kongs set is three tiles plus a fourth raised lineGap over the middle one. It
            // is face down unless reveal is set.
            for (meld = 0; meld < player.kongCount; meld++) {
                // Each meld takes three tile widths: meld i starts at x + i × 3 × tile width, in
                // the order kongs, added kongs, pungs, chows.
                int meldX = x + meld * 3 * this.tileDownSize[0];
                for (byte j = 0; j < 3; j++) {
                    if (!reveal) {
                        graphics.drawImage(this.bgDownImage, meldX + j * this.bgDownImage.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // For a face-up kong every tile uses the kind of its first code.
                        byte sprite = this.rules.tileIndex(player.kongs[meld].substring(0, 2));
                        this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                    }
                }
                int topX = meldX + this.bgDownImage.getWidth();
                byte sprite = this.rules.tileIndex(player.kongs[meld].substring(0, 2));
                this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, topX, rowY - this.lineGap, this.tileDownSize[0], this.tileDownSize[1]);
            }
            byte kong;
            // addedKongs sets use the same four-tile shape but are always face up.
            for (kong = meld; kong < player.addedKongCount + meld; kong++) {
                int meldX = x + kong * 3 * this.tileDownSize[0];
                byte sprite = this.rules.tileIndex(player.addedKongs[kong - meld].substring(0, 2));
                for (byte j = 0; j < 3; j++) {
                    this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                }
                int topX = meldX + this.bgDownImage.getWidth();
                this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, topX, rowY - this.lineGap, this.tileDownSize[0], this.tileDownSize[1]);
            }
            byte pong;
            for (pong = kong; pong < player.pungCount + kong; pong++) {
                int meldX = x + pong * 3 * this.tileDownSize[0];
                byte sprite = this.rules.tileIndex(player.pungs[pong - kong].substring(0, 2));
                for (byte j = 0; j < 3; j++) {
                    if (player.choosingKong) {
                        // While a kong is being chosen, pungs sets whose tile is a candidate get a
                        // flashing dot. The one at kongChoice is lifted half a cell with a pointer
                        // and remembered in markedTile for the hand loop.
                        if (player.kongTiles.indexOf(player.pungs[pong - kong].substring(0, 2)) != -1) {
                            if (player.kongTiles.substring(player.kongChoice << 1, player.kongChoice + 1 << 1).equals(player.pungs[pong - kong].substring(0, 2))) {
                                markedTile = player.pungs[pong - kong].substring(0, 2);
                                int liftedY = rowY - (this.game.cellSize[1] >> 1);
                                int pointerX = meldX + ((this.game.cellSize[0] - this.pointerImage.getWidth()) >> 1);
                                int pointerY = liftedY - this.pointerImage.getHeight();
                                graphics.drawImage(this.pointerImage, pointerX + j * this.bgDownImage.getWidth(), pointerY, Graphics.TOP | Graphics.LEFT);
                                int tileY = rowY - (this.game.cellSize[1] >> 1);
                                this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), tileY, this.tileDownSize[0], this.tileDownSize[1]);
                            } else {
                                this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                            }
                            // handPointerX records where the pungs start, for the pung tap test in
                            // hitTest.
                            this.handPointerX = (short) (x + kong * 3 * this.tileDownSize[0]);
                            int dotX = meldX + j * this.bgDownImage.getWidth() + ((this.game.cellSize[0] - 2) >> 1);
                            int dotY = rowY + this.game.cellSize[1];
                            if (blink % 2 == 0) {
                                GameEngine.fillBox(graphics, dotX, dotY, 2, 2, 16187193, 0, 0, true);
                            }
                        } else {
                            this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                        }
                    } else {
                        this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                    }
                }
            }
            for (byte chow = pong; chow < player.chowCount + pong; chow++) {
                int meldX = x + chow * 3 * this.tileDownSize[0];
                for (byte j = 0; j < 3; j++) {
                    // A chows set has three different codes, so each tile is read from its own
                    // slot.
                    byte sprite = this.rules.tileIndex(player.chows[chow - pong].substring(j << 1, j + 1 << 1));
                    this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX + j * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                }
            }
            // The hand starts after all melds: x + meld count × 3 × cell width. Example: two melds
            // with 16-pixel cells put it at x + 96.
            int handX = x + (byte) (player.kongCount + player.addedKongCount + player.pungCount + player.chowCount) * 3 * this.game.cellSize[0];
            byte length = (byte) (player.hand.length() >> 1);
            // handRect holds the first hand tile's position and one tile's size; hitTest derives
            // the tapped index from it.
            this.handRect[0] = (short) handX;
            this.handRect[1] = (short) y;
            this.handRect[2] = (short) this.game.bgUpImage.getWidth();
            this.handRect[3] = (short) this.game.bgUpImage.getHeight();
            for (byte i = 0; i < length; i++) {
                int tileX = handX + i * this.game.cellSize[0];
                int tileY = y;
                byte sprite = this.rules.tileIndex(player.hand.substring(i << 1, i + 1 << 1));
                // Three ways to draw a hand tile: normally, where only pointer lifts one; while
                // choosing a kong, where raised tiles and matches of markedTile lift and
                // candidates get dots; and while choosing a chow, where raised tiles lift and
                // candidates get dots.
                if (!player.choosingChow) {
                    if (!player.choosingKong) {
                        // Only the tile at pointer is lifted; -1 (the drawn tile) and -10 lift
                        // none.
                        if (i == player.pointer) {
                            tileY = rowY - (this.game.cellSize[1] >> 1);
                            int pointerX = tileX + ((this.game.cellSize[0] - this.pointerImage.getWidth()) >> 1);
                            int pointerY = tileY - this.pointerImage.getHeight();
                            graphics.drawImage(this.pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
                        }
                        this.game.drawCell(graphics, this.game.supImage, sprite, this.game.supColumns, (byte) 0, tileX, tileY, this.game.cellSize[0], this.game.cellSize[1]);
                    } else {
                        int liftedY = rowY;
                        // A hand tile is lifted when marked in raised, or when it matches the kong
                        // tile picked in the pungs loop above.
                        if (player.raised[i] == 1 || markedTile.equals(player.hand.substring(i << 1, i + 1 << 1))) {
                            liftedY = tileY - (this.game.cellSize[1] >> 1);
                        }
                        this.game.drawCell(graphics, this.game.supImage, sprite, this.game.supColumns, (byte) 0, tileX, liftedY, this.game.cellSize[0], this.game.cellSize[1]);
                        if (player.raised[i] == 1) {
                            int pointerX = tileX + ((this.game.cellSize[0] - this.pointerImage.getWidth()) >> 1);
                            int pointerY = liftedY - this.pointerImage.getHeight();
                            graphics.drawImage(this.pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (player.kongTiles.indexOf(player.hand.substring(i << 1, i + 1 << 1)) != -1) {
                            int dotX = tileX + ((this.game.cellSize[0] - 2) >> 1);
                            int dotY = rowY + this.game.cellSize[1];
                            if (blink % 2 == 0) {
                                GameEngine.fillBox(graphics, dotX, dotY, 2, 2, 16187193, 0, 0, true);
                            }
                        }
                    }
                } else {
                    int liftedY = rowY;
                    if (player.raised[i] == 1) {
                        liftedY = tileY - (this.game.cellSize[1] >> 1);
                    }
                    this.game.drawCell(graphics, this.game.supImage, sprite, this.game.supColumns, (byte) 0, tileX, liftedY, this.game.cellSize[0], this.game.cellSize[1]);
                    if (player.raised[i] == 1) {
                        int pointerX = tileX + ((this.game.cellSize[0] - this.pointerImage.getWidth()) >> 1);
                        int pointerY = liftedY - this.pointerImage.getHeight();
                        graphics.drawImage(this.pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
                    }
                    // Every chow candidate gets a flashing dot under it.
                    for (byte c = 0; c < player.chowTiles.length() >> 1; c++) {
                        if (i == player.chowSlots[c]) {
                            int dotX = tileX + ((this.game.cellSize[0] - 2) >> 1);
                            int dotY = rowY + this.game.cellSize[1];
                            if (blink % 2 == 0) {
                                GameEngine.fillBox(graphics, dotX, dotY, 2, 2, 16187193, 0, 0, true);
                            }
                        }
                    }
                }
            }
            // The drawn tile sits at the right end of the row, pad pixels in from the screen edge.
            int drawnX = this.game.screenWidth - pad - this.game.cellSize[0];
            // The drawn tile sits at the right edge only for a self draw (tileSource 0). It is
            // lifted with a pointer while pointer is -1.
            if (!player.currentTile.equals("") && player.tileSource == 0) {
                int drawnY;
                if (player.pointer == -1) {
                    drawnY = y - (this.game.cellSize[1] >> 1);
                    int pointerX = drawnX + ((this.game.cellSize[0] - this.pointerImage.getWidth()) >> 1);
                    int pointerY = drawnY - this.pointerImage.getHeight();
                    graphics.drawImage(this.pointerImage, pointerX, pointerY, Graphics.TOP | Graphics.LEFT);
                } else {
                    drawnY = y;
                }
                byte sprite = this.rules.tileIndex(player.currentTile);
                this.game.drawCell(graphics, this.game.supImage, sprite, this.game.supColumns, (byte) 0, drawnX, drawnY, this.game.cellSize[0], this.game.cellSize[1]);
                // discardRect follows the drawn tile, lifted or not, so hitTest can select it.
                this.discardRect[0] = (short) drawnX;
                this.discardRect[1] = (short) drawnY;
                this.discardRect[2] = (short) this.game.bgUpImage.getWidth();
                this.discardRect[3] = (short) this.game.bgUpImage.getHeight();
                return;
            }
            // With no drawn tile shown, discardRect is passed to clearArea once it has been set.
            if (this.discardRect[0] != -1) {
                GameEngine.clearArea(this.discardRect);
                return;
            }
        } else {
            // opponent laid out right to left, drawn tile at pad
            int drawnX = pad;
            int rowY = y;
            // Player 1's drawn tile sits at pad. It is hidden while pointer is -1 and selectingTile
            // is set, that is, while it is being thrown.
            if (!player.currentTile.equals("") && player.tileSource == 0 && (player.pointer != -1 || !selecting)) {
                if (!reveal) {
                    graphics.drawImage(this.game.bgUpImage, drawnX, rowY, Graphics.TOP | Graphics.LEFT);
                } else {
                    spriteIndex = this.rules.tileIndex(player.currentTile);
                    this.game.drawCell(graphics, this.game.supImage, spriteIndex, this.game.supColumns, (byte) 0, drawnX, rowY, this.game.cellSize[0], this.game.cellSize[1]);
                }
            }
            // Seat 1's hand ends where its melds begin, at screenWidth - meld count × 3 × cell
            // width, and tile i is drawn one cell further left each step.
            byte meldTotal = (byte) (player.kongCount + player.addedKongCount + player.pungCount + player.chowCount);
            int handRight = this.game.screenWidth - meldTotal * 3 * this.game.cellSize[0];
            byte length = (byte) (player.hand.length() >> 1);
            for (byte i = 0; i < length; i++) {
                // With selecting set, the tile at pointer is skipped, leaving its slot empty.
                if (player.pointer != i || !selecting) {
                    int tileX = handRight - (i + 1) * this.game.cellSize[0];
                    if (!reveal) {
                        graphics.drawImage(this.game.bgUpImage, tileX, rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        spriteIndex = this.rules.tileIndex(player.hand.substring(i << 1, i + 1 << 1));
                        this.game.drawCell(graphics, this.game.supImage, spriteIndex, this.game.supColumns, (byte) 0, tileX, rowY, this.game.cellSize[0], this.game.cellSize[1]);
                    }
                }
            }
            // Melds grow leftward from the right screen edge, each three tiles wide, in the same
            // order as seat 0.
            int right = this.game.screenWidth;
            byte meld;
            for (meld = 0; meld < player.kongCount; meld++) {
                int meldX = right - meld * 3 * this.tileDownSize[0];
                for (byte j = 0; j < 3; j++) {
                    if (!reveal) {
                        graphics.drawImage(this.bgDownImage, meldX - (j + 1) * this.bgDownImage.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        spriteIndex = this.rules.tileIndex(player.kongs[meld].substring(0, 2));
                        this.game.drawCell(graphics, this.tileDownImage, spriteIndex, this.tileDownColumns, (byte) 0, meldX - (j + 1) * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                    }
                }
                // The fourth kong tile is lifted over the middle tile, two tile widths left of the
                // meld's right edge.
                int topX = meldX - (this.bgDownImage.getWidth() << 1);
                if (!reveal) {
                    graphics.drawImage(this.bgDownImage, topX, rowY - this.lineGap, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.game.drawCell(graphics, this.tileDownImage, spriteIndex, this.tileDownColumns, (byte) 0, topX, rowY - this.lineGap, this.tileDownSize[0], this.tileDownSize[1]);
                }
            }
            byte kong;
            for (kong = meld; kong < player.addedKongCount + meld; kong++) {
                int meldX = right - kong * 3 * this.tileDownSize[0];
                byte sprite = this.rules.tileIndex(player.addedKongs[kong - meld].substring(0, 2));
                for (byte j = 0; j < 3; j++) {
                    this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX - (j + 1) * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                }
                int topX = meldX - (this.bgDownImage.getWidth() << 1);
                this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, topX, rowY - this.lineGap, this.tileDownSize[0], this.tileDownSize[1]);
            }
            byte pong;
            for (pong = kong; pong < player.pungCount + kong; pong++) {
                int meldX = right - pong * 3 * this.tileDownSize[0];
                byte sprite = this.rules.tileIndex(player.pungs[pong - kong].substring(0, 2));
                for (byte j = 0; j < 3; j++) {
                    this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX - (j + 1) * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                }
            }
            for (byte chow = pong; chow < player.chowCount + pong; chow++) {
                int meldX = right - chow * 3 * this.tileDownSize[0];
                for (byte j = 0; j < 3; j++) {
                    // Chow tiles are read in reverse (slot 2 - j) because they are placed right to
                    // left, so the set still reads in order from the left.
                    byte sprite = this.rules.tileIndex(player.chows[chow - pong].substring(2 - j << 1, 2 - j + 1 << 1));
                    this.game.drawCell(graphics, this.tileDownImage, sprite, this.tileDownColumns, (byte) 0, meldX - (j + 1) * this.bgDownImage.getWidth(), rowY, this.tileDownSize[0], this.tileDownSize[1]);
                }
            }
        }
    }

    /**
     * Draws the open action list right-aligned, ending one cell and leftMargin short of the screen
     * edge. Example: width 240, three entries 30 wide, margin 8 and cell 16 start at 240 - 90 - 8
     * - 16 = 126. actionRect stores the first entry's area, and hitTest multiplies its width by
     * actionCount.
     */
    private void drawActions() {
        short opWidth = this.opOkSize[0];
        short opHeight = this.opOkSize[1];
        final int opStartX = this.game.screenWidth - this.actionCount * opWidth - this.leftMargin - this.game.cellSize[0];
        final int opStartY = this.playerRowY - opHeight;
        if (this.actionRect[0] == -1) {
            this.actionRect[0] = (short) opStartX;
            this.actionRect[1] = (short) opStartY;
            this.actionRect[2] = opWidth;
            this.actionRect[3] = opHeight;
        }
        for (byte i = 0; i < this.actionCount; i++) {
            // The highlighted entry uses the larger opOk frame; the others use the op frame
            // centred inside an opOk-sized slot.
            if (i == this.actionCursor) {
                this.game.drawCell(this.graphics, this.opOkImage, this.actions[i], this.opOkColumns, (byte) 0, opStartX + i * this.opOkSize[0], opStartY, this.opOkSize[0], this.opOkSize[1]);
            } else {
                final int cellX = opStartX + i * this.opOkSize[0] + ((this.opOkSize[0] - this.opSize[0]) >> 1);
                final int cellY = opStartY + ((this.opOkSize[1] - this.opSize[1]) >> 1);
                this.game.drawCell(this.graphics, this.opImage, this.actions[i], this.opColumns, (byte) 0, cellX, cellY, this.opSize[0], this.opSize[1]);
            }
        }
    }

    /**
     * Only answer 0 is acted on, and only in phase 1 and, with five attempts, in phase 2.
     */
    public final void onChoice(int answer) {
        if (this.phase == 1) {
            if (this.mode == 0) {
                if (answer == 0) {
                    // sendSms gets the retry code and argument unless GameConfig.minValue is 1 and
                    // game.paidFlag is 0, when the send code and argument are used; a waiting
                    // dialog of type 1 follows.
                    if (GameConfig.minValue != 1 || this.game.paidFlag != 0) {
                        this.game.sendSms(this.game.smsRetryCode, this.game.smsRetryArg);
                    } else {
                        this.game.sendSms(this.game.smsSendCode, this.game.smsSendArg);
                    }
                    ((ChoiceDialog) this.game.screens[0]).open("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...", 1);
                }
            } else if (this.mode == 1 && answer == 0) {
                if (GameConfig.minValue != 1 || this.game.paidFlag != 0) {
                    this.game.sendSms(this.game.smsRetryCode, this.game.smsRetryArg);
                } else {
                    this.game.sendSms(this.game.smsSendCode, this.game.smsSendArg);
                }
                ((ChoiceDialog) this.game.screens[0]).open("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...", 1);
            }
        } else if (this.phase == 2) {
            // In phase 2 only an attempts value of exactly 5 acts.
            if (this.attempts == 5) {
                if (answer == 0) {
                    if (GameConfig.minValue != 1 || this.game.paidFlag != 0) {
                        this.game.sendSms(this.game.smsRetryCode, this.game.smsRetryArg);
                    } else {
                        this.game.sendSms(this.game.smsSendCode, this.game.smsSendArg);
                    }
                    ((ChoiceDialog) this.game.screens[0]).open("\u77ed\u4fe1\u53d1\u9001\u4e2d,\u8bf7\u7a0d\u5019...", 1);
                }
            }
        }
    }

    /**
     * Reaction to a sent SMS in phase 1, in three cases. With minValue 1 and paidFlag 0 a dialog
     * opens and paidFlag becomes 1, so the next call takes one of the other branches. Mode 0
     * counts attempts, and mode 1 deals the chosen hand.
     */
    public final void onSmsSent() {
        if (this.phase == 1) {
            if (GameConfig.minValue == 1 && this.game.paidFlag == 0) {
                ChoiceDialog dialog = (ChoiceDialog) this.game.screens[0];
                if (this.mode == 0) {
                    dialog.open(GameConfig.payDetailText + (this.attempts - 1), 0);
                } else if (this.mode == 1) {
                    dialog.open(GameConfig.paymentMessages[3], 0);
                }
                this.game.paidFlag = 1;
            } else if (this.mode == 0) {
                // Each call in mode 0 raises attempts and stores it under "try". Past 4 it
                // switches to mode 1 and stores itemCounts[0] plus 2 under "cp".
                ++this.game.roundCount;
                // Example: attempts 2 becomes 3, is stored, another sendSms follows and the dialog
                // shows payCountText with 2. From 4 it becomes 5, and mode turns to 1 instead.
                this.attempts = (byte) (this.attempts + 1);
                RecordStoreUtil.writeInt("try", this.attempts);
                if (this.attempts > 4) {
                    this.mode = 1;
                    this.game.itemCounts[0] += 2;
                    RecordStoreUtil.writeInt("cp", this.game.itemCounts[0]);
                } else {
                    this.game.sendSms(this.game.smsRetryCode, this.game.smsRetryArg);
                    ChoiceDialog dialog2 = (ChoiceDialog) this.game.screens[0];
                    dialog2.open(GameConfig.payCountText + (this.attempts - 1) + ",\u8bf7\u7a0d\u5019...", 1);
                }
            } else if (this.mode == 1) {
                // The hand chosen in the hand list is paid for: deal it.
                this.beginRound(this.chosenHand);
            }
        }
    }

    /**
     * Starts a round: phase 2 makes draw deal on the following frames. With a presetIndex other
     * than -1 the wall is reset to that preset first.
     */
    private void beginRound(byte presetIndex) {
        this.ticks = 0;
        this.phase = 2;
        this.startPlayer = (byte) Math.abs(this.rules.random.nextInt() % 2);
        this.startPlayer = 0;
        this.currentPlayer = this.startPlayer;
        // -1 skips rules.resetWall.
        if (presetIndex != -1) {
            this.rules.resetWall(presetIndex);
        }
        // The start menu's hit areas are passed to clearArea once play begins.
        GameEngine.clearArea(this.choiceRects[0]);
        GameEngine.clearArea(this.choiceRects[1]);
        GameEngine.clearArea(this.okRect);
    }

    /**
     * In phase 1 and mode 0, when roundCount is above 0 the screen switches to mode 1 and deals a
     * normal round; otherwise nothing changes.
     */
    public final void onSmsFailed() {
        if (this.phase == 1) {
            if (this.mode == 0) {
                if (this.game.roundCount > 0) {
                    this.mode = 1;
                    this.beginRound((byte) -1);
                }
            }
        }
    }
}
