/*
 * Shows text from GameConfig.helpTexts one page at a time, with line scrolling, a title header, a
 * back soft key and animated arrows. show() records the screen to return to, resets page and
 * scroll, and allocates the hit areas, so it must run before draw() or hitTest(). draw() wraps the
 * current page only when state.effectList is null. It then paints the visible window and places
 * each arrow's hit area the first time that arrow appears. onCommand() and hitTest() turn keys and
 * touches into page, scroll and back actions, and tick() advances the arrow animation frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

/**
 * Fields of the shared state are reused here: effectList holds the wrapped lines, primaryIndex
 * their count, secondaryIndex the number of visible lines, tertiaryIndex the top visible line,
 * offset a copy of it, and itemList the back label.
 */
public final class HelpMenu
extends BaseScreen {
    public HelpMenu(GameEngine game, Graphics graphics, byte screenId) {
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        if (this.state.itemList != null) {
            this.state.itemList = null;
        }
        // Only the back label goes into itemList; draw() passes element 0 to drawSoftKeys, and the
        // back action is bound to the right soft key in onCommand().
        this.state.itemList = new Vector();
        this.state.itemList.addElement("返回");
        // -1 means the number of visible lines has not been measured yet. draw() computes it
        // once from the screen height.
        this.state.secondaryIndex = -1;
    }

    /**
     * Each show starts at page 0, line 0. It drops the wrapped lines so draw() wraps the page
     * text again.
     */
    public final void show() {
        this.graphics = GameEngine.screenGraphics;
        // The current screen is saved so the right soft key in onCommand() can return to it.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;
        this.state.itemCount = 0;
        this.state.tertiaryIndex = 0;
        this.state.offset = 0;
        if (this.state.effectList != null) {
            this.state.effectList = null;
        }
        // Hit areas are {x, y, width, height}. They are allocated once and kept until the back key
        // nulls them, and -1 marks an area that draw() has not placed yet.
        if (this.leftArea == null) {
            this.leftArea = new short[4];
            this.rightArea = new short[4];
            this.upArea = new short[4];
            this.downArea = new short[4];
            this.backArea = new short[4];
            byte i = 0;
            while (i < 4) {
                this.leftArea[i] = -1;
                this.rightArea[i] = -1;
                this.upArea[i] = -1;
                this.downArea[i] = -1;
                this.backArea[i] = -1;
                ++i;
            }
        }
        // Each visit starts at the first page and the first arrow frame.
        this.pageIndex = 0;
        this.frame = 0;
    }

    /**
     * Draws one frame. Text is wrapped only when lines is null, so a page change or show() forces
     * a rewrap, while scrolling reuses the existing lines.
     */
    public final void draw() {
        if (this.state.effectList == null) {
            TextWrapper textWrapper = new TextWrapper();
            String string = GameConfig.helpTexts[this.pageIndex];
            // wrapWidth holds the width passed to wrapText: screen width minus two font heights,
            // padding and 1. With width 176, font height 12 and padding 2 it is 176 - 24 - 2 - 1 =
            // 149.
            this.wrapWidth = this.game.screenWidth - (this.game.font.getHeight() << 1) - this.game.padding - 1;
            // Wrapping also resets scrolling, so a newly wrapped page opens at its first line.
            this.state.effectList = textWrapper.wrapText(string, this.game.font, this.wrapWidth, true);
            this.state.primaryIndex = (short)this.state.effectList.size();
            this.state.tertiaryIndex = 0;
            this.state.offset = 0;
        }
        GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
        this.game.drawBackground(this.graphics);
        this.graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        String string = this.mode == 1 ? "游戏关于" : "游戏帮助";
        // Shift binds looser than minus, so this is (screenWidth - textWidth) / 2; a 48-pixel
        // title on a 176-pixel screen starts at x 64.
        int titleX = this.game.screenWidth - this.game.font.stringWidth(string) >> 1;
        // Centres the title vertically within the header image drawn just above.
        int titleY = this.game.backgroundImage.getHeight() - this.game.font.getHeight() >> 1;
        GameEngine.drawText(this.graphics, titleX, titleY, this.game.font, 16187193, string);
        // Measured once per construction: with height 208, margin 20 and font height 12 it gives
        // (208 - 40) / 12 = 14 lines.
        if (this.state.secondaryIndex == -1) {
            this.state.secondaryIndex = (short)((this.game.screenHeight - (this.game.margin << 1)) / this.game.font.getHeight());
        }
        short lineCount = this.state.primaryIndex;
        short topLine = this.state.tertiaryIndex;
        short visibleLines = this.state.secondaryIndex;
        int textX = this.game.font.getHeight();
        int textTop = this.game.margin;
        int lineHeight = this.game.font.getHeight();
        int line = topLine;
        while (line < lineCount) {
            GameEngine.drawText(this.graphics, textX, textTop + (line - topLine) * lineHeight, this.game.font, 16187193, (String)this.state.effectList.elementAt(line));
            if (line >= topLine + visibleLines - 1) {
                break;
            }
            ++line;
        }
        this.game.drawSoftKeys(this.graphics, null, (String)this.state.itemList.elementAt(0), null, this.backArea);
        // frame runs 0 to 4, and 2 reuses the offset of 1. For a 12-pixel-wide arrow the left
        // arrow sits at x 12, 8, 8, 0 and -4 on frames 0 to 4, so it slides left and then jumps
        // back.
        int arrowFrame = this.frame;
        if (this.frame == 2) {
            arrowFrame = 1;
        }
        // The left arrow appears only in help mode with several pages and a page before this one;
        // in about mode it never shows.
        if (this.pageIndex > 0 && this.mode > 1) {
            int arrowX = (3 - arrowFrame) * this.game.arrowImage.getWidth() / 3;
            this.graphics.drawImage(this.game.arrowImage, arrowX, 0, Graphics.TOP | Graphics.LEFT);
            // The area is fixed at twice the arrow size in the top-left corner and set only while
            // unplaced, so the sliding animation does not move it.
            if (this.leftArea[0] == -1) {
                this.leftArea[0] = 0;
                this.leftArea[1] = 0;
                this.leftArea[2] = (short)(this.game.arrowImage.getWidth() << 1);
                this.leftArea[3] = (short)(this.game.arrowImage.getHeight() << 1);
            }
        }
        // In about mode pageIndex stays 0, which is not below mode - 1 = 0, so the right arrow
        // never shows there.
        if (this.pageIndex < this.mode - 1) {
            // Right arrow when more pages follow
             int arrowX = this.game.screenWidth - (this.game.arrowImage.getWidth() << 1) + (arrowFrame * this.game.arrowImage.getWidth() / 3);
             // The right arrow is the left arrow image flipped.
             this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_MIRROR, arrowX, 0, Graphics.TOP | Graphics.LEFT);
             // The right area spans the arrow's whole slide: on a 176-pixel screen with a 12-pixel
             // arrow, the arrow x moves over 152, 156, 156, 164 and 168, and the area covers x 152
             // to 176.
             if (this.rightArea[0] == -1) {
                this.rightArea[0] = (short)(this.game.screenWidth - (this.game.arrowImage.getWidth() << 1));
                this.rightArea[1] = 0;
                this.rightArea[2] = (short)(this.game.arrowImage.getWidth() << 1);
                this.rightArea[3] = (short)(this.game.arrowImage.getHeight() << 1);
            }
        }
        if (topLine > 0) {
            // Up arrow
             int arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
             // Starts one arrow width down and moves up by a third of that width per frame step.
             int arrowY = this.game.arrowImage.getWidth() - (arrowFrame * this.game.arrowImage.getWidth() / 3);
             this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT90, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
             if (this.upArea[0] == -1) {
                // The up area starts half an arrow height left of the arrow and is twice its
                // rotated size.
                this.upArea[0] = (short)(arrowX - (this.game.arrowImage.getHeight() >> 1));
                this.upArea[1] = 0;
                this.upArea[2] = (short)(this.game.arrowImage.getHeight() << 1);
                this.upArea[3] = (short)(this.game.arrowImage.getWidth() << 1);
            }
        }
        // The down arrow shows only while lines remain below the visible window.
        if (topLine + visibleLines < lineCount) {
             // Down arrow
             int arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
             // Places the arrow under the text window, one arrow height plus visibleLines rows of
             // font height down, and slides it downward with the frame.
             int arrowY = this.game.arrowImage.getHeight() + this.state.secondaryIndex * this.game.font.getHeight() + (arrowFrame * this.game.arrowImage.getWidth() / 3);
             this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT270, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
             if (this.downArea[0] == -1) {
                this.downArea[0] = (short)(arrowX - (this.game.arrowImage.getHeight() >> 1));
                // Unlike the drawn arrow, the down area is pinned to the bottom edge of the
                // screen.
                this.downArea[1] = (short)(this.game.screenHeight - (this.game.arrowImage.getWidth() << 1));
                this.downArea[2] = (short)(this.game.arrowImage.getHeight() << 1);
                this.downArea[3] = (short)(this.game.arrowImage.getWidth() << 1);
            }
        }
    }

    /**
     * gameAction is a Canvas game action: LEFT and RIGHT change page, UP and DOWN scroll one
     * line. keyCode is the raw key code, compared with the soft keys.
     */
    public final void onCommand(int keyCode, String label, int gameAction) {
        if (gameAction == Canvas.LEFT) {
            // About mode has a single page, so left and right do nothing there.
            if (this.mode == 1) return;
            // On the first page the press only clamps the index, and the wrapped lines are kept.
            if (this.pageIndex <= 0) {
                this.pageIndex = 0;
            } else {
                --this.pageIndex;
                // Dropping the lines makes draw() wrap the new page and reset topLine to 0.
                if (this.state.effectList != null) this.state.effectList = null;
            }
            // Which arrows draw() shows depends on the page, so every area is passed to
            // GameEngine.clearArea.
            GameEngine.clearArea(this.leftArea);
            GameEngine.clearArea(this.rightArea);
            GameEngine.clearArea(this.upArea);
            GameEngine.clearArea(this.downArea);
        } else if (gameAction == Canvas.RIGHT) {
            if (this.mode == 1) return;
            // Past the last page the index is clamped to mode - 1, and nothing is rewrapped.
            if (this.pageIndex >= this.mode - 1) {
                this.pageIndex = (byte)(this.mode - 1);
            } else {
                ++this.pageIndex;
                if (this.state.effectList != null) this.state.effectList = null;
            }
            GameEngine.clearArea(this.leftArea);
            GameEngine.clearArea(this.rightArea);
            GameEngine.clearArea(this.upArea);
            GameEngine.clearArea(this.downArea);
        } else if (gameAction == Canvas.UP) {
            if (this.state.tertiaryIndex <= 0) {
                this.state.offset = 0;
                this.state.tertiaryIndex = 0;
            } else {
                --this.state.tertiaryIndex;
                this.state.offset = this.state.tertiaryIndex;
            }
            // The page did not change, so only the up and down areas are cleared.
            GameEngine.clearArea(this.upArea);
            GameEngine.clearArea(this.downArea);
        } else if (gameAction == Canvas.DOWN) {
            if (this.state.primaryIndex > this.state.secondaryIndex && this.state.secondaryIndex + this.state.tertiaryIndex < this.state.primaryIndex) {
                ++this.state.tertiaryIndex;
                this.state.offset = this.state.tertiaryIndex;
            }
            GameEngine.clearArea(this.upArea);
            GameEngine.clearArea(this.downArea);
        } else if (keyCode == this.game.leftSoftKey) {
            // nothing
        } else if (keyCode == this.game.rightSoftKey) {
            // Returns to the screen recorded by show() and releases the text and hit areas. show()
            // allocates the areas again on the next visit.
            this.game.currentScreen = this.state.previousScreen;
            this.state.effectList = null;
            this.leftArea = null;
            this.rightArea = null;
            this.upArea = null;
            this.downArea = null;
            this.backArea = null;
            // Requests collection of the released text and area arrays.
            System.gc();
        }
    }

    /**
     * Returns a code for a touch at (x, y): -1000 for nothing; -1001, -1002, -1003, -1004 for up,
     * down, left, right; or the right soft key for the back area. Later checks override earlier
     * ones, so back wins over an overlapping arrow. Edges count as inside.
     */
    public final int hitTest(int x, int y) {
        // An area counts only when its x and y are non-negative, so areas still marked -1 never
        // match.
        int code = -1000; // nothing hit
        if (x >= this.leftArea[0] && x <= this.leftArea[0] + this.leftArea[2] && y >= this.leftArea[1] && y <= this.leftArea[1] + this.leftArea[3] && this.leftArea[0] >= 0 && this.leftArea[1] >= 0) {
             code = -1003; // left arrow
        }
        if (x >= this.rightArea[0] && x <= this.rightArea[0] + this.rightArea[2] && y >= this.rightArea[1] && y <= this.rightArea[1] + this.rightArea[3] && this.rightArea[0] >= 0 && this.rightArea[1] >= 0) {
             code = -1004; // right arrow
        }
        if (x >= this.upArea[0] && x <= this.upArea[0] + this.upArea[2] && y >= this.upArea[1] && y <= this.upArea[1] + this.upArea[3] && this.upArea[0] >= 0 && this.upArea[1] >= 0) {
             code = -1001; // up arrow
        }
        if (x >= this.downArea[0] && x <= this.downArea[0] + this.downArea[2] && y >= this.downArea[1] && y <= this.downArea[1] + this.downArea[3] && this.downArea[0] >= 0 && this.downArea[1] >= 0) {
             code = -1002; // down arrow
        }
        if (x >= this.backArea[0] && x <= this.backArea[0] + this.backArea[2] && y >= this.backArea[1] && y <= this.backArea[1] + this.backArea[3] && this.backArea[0] >= 0 && this.backArea[1] >= 0) {
             code = this.game.rightSoftKey;
        }
        return code;
    }

    /**
     * frame goes 0, 1, 2, 3, 4 and then back to 0; draw() maps it to the arrow slide offset.
     */
    public final void tick() {
        if (this.frame > 3) this.frame = 0;
        else ++this.frame;
    }

    /**
     * Index into GameConfig.helpTexts for the page shown; onCommand() keeps it between 0 and mode
     * - 1.
     */
    public byte pageIndex = 0;
    /**
     * Width passed to TextWrapper.wrapText, recomputed at each rewrap.
     */
    private int wrapWidth = 0;
    private int frame = 0;
    private short[] leftArea = null;
    private short[] rightArea = null;
    private short[] upArea = null;
    private short[] downArea = null;
    private short[] backArea = null;
    public byte mode = 0; // 1 shows the about page, otherwise the number of help pages
}
