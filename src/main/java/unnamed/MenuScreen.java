package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

/**
 * Scrollable list of hands; each row shows a name with its score and the hand's tiles. While phase
 * is 0, draw() and onCommand do nothing; show() sets it to 1.
 */
public final class MenuScreen extends BaseScreen
{
    private byte phase;
    private byte frame;
    private short[] arrowUpBox;
    private short[] arrowDownBox;
    private short[] listBox;
    private short[] menuBox;
    private short[] backBox;
    private String[] handTiles;
    private String[] handNames;
    public MahjongScreen round;
    public MahjongSolver rules;
    private boolean bgLoaded;

    public MenuScreen(final GameEngine game, final Graphics graphics, final byte screenId) {
        this.phase = 0;
        this.frame = 0;
        this.arrowUpBox = null;
        this.arrowDownBox = null;
        this.listBox = null;
        this.menuBox = null;
        this.backBox = null;
        this.handTiles = null;
        this.handNames = null;
        this.round = null;
        this.rules = null;
        this.bgLoaded = false;
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        this.state.secondaryIndex = -1;
    }
    
    public final void show() {
        this.graphics = GameEngine.screenGraphics;
        // The screen shown before this one is kept in previousScreen. It picks the item set here
        // and is where the right soft key returns.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;
        this.state.itemCount = 0;
        this.state.tertiaryIndex = 0;
        this.state.offset = 0;
        this.state.secondaryIndex = -1;
        // -1 marks the layout as not computed; draw() then sets primaryIndex to the item count
        // and secondaryIndex to the rows that fit. tertiaryIndex is the first visible row and
        // offset the selected one.
        this.state.primaryIndex = -1;
        // -1 marks a hit box not yet placed; hitTest ignores any box whose x or y is negative.
        if (this.arrowUpBox == null) {
            this.arrowUpBox = new short[4];
            this.arrowDownBox = new short[4];
            this.listBox = new short[4];
            this.backBox = new short[4];
            this.menuBox = new short[4];
            for (byte i = 0; i < 4; ++i) {
                this.arrowUpBox[i] = -1;
                this.arrowDownBox[i] = -1;
                this.listBox[i] = -1;
                this.backBox[i] = -1;
                this.menuBox[i] = -1;
            }
        }
        // bgLoaded records that this screen loaded the tile images, so reset releases only images
        // it loaded itself. A load failure is swallowed.
        if (this.game.bgUpImage == null) {
            this.bgLoaded = true;
            try {
                this.game.supRows = 0;
                this.game.supColumns = 34;
                if (this.game.supImage == null) {
                    this.game.supImage = Image.createImage("/picture/mjsup.png");
                }
                GameEngine.measureFrames(this.game.supImage, this.game.supColumns, (byte)0, this.game.cellSize);
                this.game.bgUpImage = Image.createImage("/picture/mjbgup.png");
            }
            catch (Exception ex) {}
        }
        if (this.handTiles == null) {
            if (this.state.previousScreen == 4) {
                this.handTiles = new String[MahjongSolver.HAND_NAMES.length];
                this.handNames = new String[MahjongSolver.HAND_NAMES.length];
                this.rules = new MahjongSolver();
                // tile strings of the three example hands, followed by the solver's hands
                this.handTiles[0] = "A1A2A3B4B4B4C7C8C9F1F1F1J1J1";
                this.handTiles[1] = "A1A2A3A6A7A8B3B4B5C5C6C7J1J1";
                this.handTiles[2] = "B4B4B4B8B8B8C2C2C2E1E1E1A1A1";
                // Preset hands land after the three example hands, so HAND_NAMES needs at least
                // three more entries than presetHands.
                System.arraycopy(this.rules.presetHands, 0, this.handTiles, 3, this.rules.presetHands.length);
                System.arraycopy(MahjongSolver.HAND_NAMES, 0, this.handNames, 0, MahjongSolver.HAND_NAMES.length);
                // The solver is only needed to copy its preset hands, so it is dropped here.
                this.rules.release();
                this.rules = null;
            }
            else {
                // From any other screen, rules must already be set by the caller. Names skip the
                // first three HAND_NAMES to line up with the preset hands.
                this.handTiles = new String[this.rules.presetHands.length];
                this.handNames = new String[this.rules.presetHands.length];
                System.arraycopy(this.rules.presetHands, 0, this.handTiles, 0, this.rules.presetHands.length);
                System.arraycopy(MahjongSolver.HAND_NAMES, 3, this.handNames, 0, this.rules.presetHands.length);
            }
        }
        this.frame = 0;
        this.phase = 1;
    }
    
    public final void draw() {
        if (this.phase == 0) {
            return;
        }
        if (this.phase == 1) {
            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            // Usable height is the screen minus the top margin at both ends.
            final int usableHeight = this.game.screenHeight - (this.game.margin << 1);
            if (this.state.primaryIndex == -1) {
                this.state.primaryIndex = (byte)this.handTiles.length;
                // Row height is font + tile + half a font; e.g. font 12 and tile 20 give 38, so
                // 300 usable pixels hold 7 rows.
                this.state.secondaryIndex = (byte)(usableHeight / (this.game.font.getHeight() + this.game.bgUpImage.getHeight() + (this.game.font.getHeight() >> 1)));
            }
            final int rowWidth = this.game.screenWidth;
            final int rowHeight = this.game.font.getHeight() + this.game.bgUpImage.getHeight() + (this.game.font.getHeight() >> 1);
            if (this.listBox[0] == -1) {
                this.listBox[0] = 0;
                // The list hit area begins a quarter font above the first row, which is drawn at
                // margin.
                this.listBox[1] = (short)(this.game.margin - (this.game.font.getHeight() >> 2));
                this.listBox[2] = (short)rowWidth;
                this.listBox[3] = (short)rowHeight;
            }
            int scoreOffset;
            if (this.state.previousScreen == 4) {
                scoreOffset = 0;
            }
            else {
                // Scores for names copied from index 3 of HAND_NAMES sit at the same offset in
                // HAND_SCORES.
                scoreOffset = 3;
            }
            for (byte item = (byte)this.state.tertiaryIndex; item < this.state.primaryIndex; ++item) {
                final int rowY = this.game.margin + (item - this.state.tertiaryIndex) * rowHeight;
                if (item == this.state.offset) {
                    // The selection highlight is a quarter font shorter than the row, leaving a
                    // gap before the next row.
                    GameEngine.fillBox(this.graphics, 0, rowY, rowWidth, rowHeight - (this.game.font.getHeight() >> 2), 8524697, 0, 0, true);
                }
                final String text = new StringBuffer().append(this.handNames[item]).append("  ").append(MahjongSolver.HAND_SCORES[item + scoreOffset][1]).append("\u756a").toString();
                GameEngine.drawText(this.graphics, this.game.screenWidth - this.game.font.stringWidth(text) >> 1, rowY, this.game.font, 16187193, text);
                // Tiles are centred as a 14-tile hand, matching the 28-character labels of two
                // characters per tile.
                this.game.drawTiles(this.graphics, this.game.screenWidth - 14 * this.game.bgUpImage.getWidth() >> 1, rowY + this.game.font.getHeight(), this.handTiles[item]);
                // Drawing stops after secondaryIndex rows even when more items remain.
                if (item >= this.state.tertiaryIndex + this.state.secondaryIndex - 1) {
                    break;
                }
            }
            byte frame;
            // tick cycles frame from 0 to 4. Frame 2 is drawn like 1, and the arrows shift by a
            // third of the arrow width per step.
            if (this.frame == 2) {
                frame = 1;
            }
            else {
                frame = this.frame;
            }
            if (this.state.tertiaryIndex > 0) {
                // TRANS_ROT90 is a 90° rotation, so width and height swap and centring uses the
                // height.
                final int arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                final int arrowY = this.game.arrowImage.getWidth() - frame * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT90, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                // The box is placed once, at the first drawn position. It is centred on the arrow
                // at twice its rotated width for an easier touch.
                if (this.arrowUpBox[0] == -1) {
                    this.arrowUpBox[0] = (short)(arrowX - (this.game.arrowImage.getHeight() >> 1));
                    this.arrowUpBox[1] = 0;
                    this.arrowUpBox[2] = (short)(this.game.arrowImage.getHeight() << 1);
                    this.arrowUpBox[3] = (short)(this.game.arrowImage.getWidth() << 1);
                }
            }
            // The down arrow appears only while items remain below the visible window, turned by
            // TRANS_ROT270.
            if (this.state.tertiaryIndex + this.state.secondaryIndex < this.state.primaryIndex) {
                final int arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                final int arrowY = this.game.arrowImage.getHeight() + this.state.secondaryIndex * rowHeight + frame * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT270, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                if (this.arrowDownBox[0] == -1) {
                    this.arrowDownBox[0] = (short)(arrowX - (this.game.arrowImage.getHeight() >> 1));
                    this.arrowDownBox[1] = (short)arrowY;
                    this.arrowDownBox[2] = (short)(this.game.arrowImage.getHeight() << 1);
                    this.arrowDownBox[3] = (short)(this.game.arrowImage.getWidth() << 1);
                }
            }
            if (this.state.previousScreen == 4) {
                // Selecting does nothing for a list opened from screen 4, so only the back soft
                // key is drawn.
                this.game.drawSoftKeys(this.graphics, null, "\u8fd4\u56de", null, this.backBox);
            }
            else {
                this.game.drawSoftKeys(this.graphics, "\u9009\u62e9", "\u8fd4\u56de", this.menuBox, this.backBox);
            }
        }
    }
    
    public final void onCommand(final int keyCode, final String label, final int gameAction) {
        if (this.phase == 0) {
            return;
        }
        if (this.phase == 1) {
            // UP or LEFT moves up, RIGHT or DOWN moves down, and FIRE or the left soft key
            // selects.
            if (gameAction != Canvas.LEFT && gameAction != Canvas.UP) {
                if (gameAction != Canvas.RIGHT && gameAction != Canvas.DOWN) {
                    if (keyCode != this.game.leftSoftKey && gameAction != Canvas.FIRE) {
                        if (keyCode == this.game.rightSoftKey) {
                            this.game.currentScreen = this.state.previousScreen;
                            this.reset();
                        }
                    }
                    else if (this.state.previousScreen == 10) {
                        this.round.chosenHand = (byte)this.state.offset;
                        this.game.currentScreen = this.state.previousScreen;
                        final ChoiceDialog choiceDialog = (ChoiceDialog)this.game.screens[0];
                        // Which dialog text is shown depends on GameConfig.minValue and
                        // paidFlag.
                        if (GameConfig.minValue == 1 && this.game.paidFlag == 0) {
                            choiceDialog.open(GameConfig.smsNoticeText, 0);
                        }
                        else {
                            choiceDialog.open(GameConfig.paymentMessages[3], 0);
                        }
                        this.reset();
                        return;
                    }
                }
                else {
                    this.state.offset++;
                    // Passing the last visible row scrolls the window down by one. At the last
                    // item the selection is clamped instead, also in a list shorter than the window.
                    if (this.state.offset >= this.state.tertiaryIndex + this.state.secondaryIndex || this.state.offset >= this.state.primaryIndex) {
                        if (this.state.offset >= this.state.primaryIndex) {
                            this.state.offset = (byte)(this.state.primaryIndex - 1);
                        }
                        else {
                            ++this.state.tertiaryIndex;
                        }
                    }
                    // Moving plays effect 7 only for the screen 10 list.
                    if (this.state.previousScreen == 10) {
                        this.game.playEffect((byte)7);
                        return;
                    }
                }
            }
            else {
                // Inside the window the selection just moves up. On the top visible row the window
                // scrolls with it, and at row 0 both stay at 0.
                if (this.state.offset > this.state.tertiaryIndex) {
                    this.state.offset--;
                }
                else if (this.state.offset <= 0) {
                    this.state.offset = 0;
                    this.state.tertiaryIndex = 0;
                }
                else {
                    this.state.offset--;
                    this.state.tertiaryIndex--;
                }
                if (this.state.previousScreen == 10) {
                    this.game.playEffect((byte)7);
                    return;
                }
            }
        }
    }
    
    // Maps a pointer position to a key code; -1001 and -1002 stand for the up and down arrows.
    public final int hitTest(final int x, final int y) {
        int code = -1000;
        // Checks run in order and later matches win: soft keys, then list rows, then arrows.
        if (x >= this.menuBox[0] && x <= this.menuBox[0] + this.menuBox[2] && y >= this.menuBox[1] && y <= this.menuBox[1] + this.menuBox[3] && this.menuBox[0] >= 0 && this.menuBox[1] >= 0) {
            code = this.game.leftSoftKey;
        }
        if (x >= this.backBox[0] && x <= this.backBox[0] + this.backBox[2] && y >= this.backBox[1] && y <= this.backBox[1] + this.backBox[3] && this.backBox[0] >= 0 && this.backBox[1] >= 0) {
            code = this.game.rightSoftKey;
        }
        // A tap on a new row selects it, and a tap on the selected row acts as the left soft key.
        // E.g. with listBox[1] 20, row height 38 and tertiaryIndex 2, a tap at y 100 gives row 2 +
        // 80/38 = 4.
        if (y >= this.listBox[1] && y < this.listBox[1] + this.listBox[3] * Math.min(this.state.secondaryIndex, this.state.primaryIndex) && this.listBox[0] >= 0 && this.listBox[1] >= 0) {
            if (this.state.offset == (byte)(this.state.tertiaryIndex + (y - this.listBox[1]) / this.listBox[3])) {
                code = this.game.leftSoftKey;
            }
            else {
                this.state.offset = (byte)(this.state.tertiaryIndex + (y - this.listBox[1]) / this.listBox[3]);
            }
        }
        if (x >= this.arrowUpBox[0] && x <= this.arrowUpBox[0] + this.arrowUpBox[2] && y >= this.arrowUpBox[1] && y <= this.arrowUpBox[1] + this.arrowUpBox[3] && this.arrowUpBox[0] >= 0 && this.arrowUpBox[1] >= 0) {
            code = -1001;
        }
        if (x >= this.arrowDownBox[0] && x <= this.arrowDownBox[0] + this.arrowDownBox[2] && y >= this.arrowDownBox[1] && y <= this.arrowDownBox[1] + this.arrowDownBox[3] && this.arrowDownBox[0] >= 0 && this.arrowDownBox[1] >= 0) {
            code = -1002;
        }
        return code;
    }
    
    public final void tick() {
        // frame cycles 0, 1, 2, 3, 4, then back to 0.
        if (this.frame > 3) {
            this.frame = 0;
            return;
        }
        ++this.frame;
    }
    
    /**
     * Frees tile images only when this screen loaded them and clears layout and items so show()
     * rebuilds them. Phase 0 stops input and drawing, and round and rules must be set
     * again before the next show().
     */
    private void reset() {
        if (this.bgLoaded) {
            this.game.tileCache = null;
            this.game.supImage = null;
            this.game.bgUpImage = null;
            this.bgLoaded = false;
        }
        this.arrowUpBox = null;
        this.arrowDownBox = null;
        this.listBox = null;
        this.menuBox = null;
        this.backBox = null;
        this.handTiles = null;
        this.handNames = null;
        this.round = null;
        this.rules = null;
        this.phase = 0;
        System.gc();
    }
}
