/*
 * Shows a message that wraps to the screen width and scrolls one row at a time, and in mode 0 asks
 * a two-way question whose answer goes back to the screen that opened it. open() stores the text
 * and the calling screen, allocates the touch boxes and activates the dialog. draw() wraps the
 * text on its first call, paints the visible rows and scroll arrows, and records the arrow touch
 * boxes. onCommand() and hitTest() act on the same fields: state.primaryIndex is the row count,
 * secondaryIndex the rows that fit, and tertiaryIndex the first visible row. tick() steps the
 * counter that animates the arrows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import mtime.game.BaseScreen;
import mtime.game.GameEngine;

public final class ChoiceDialog extends BaseScreen {
    /**
     * Stepped by tick() from 0 to 4 and back to 0; draw() turns it into the arrow pulse.
     */
    private int tickCount;
    private String message;
    /**
     * 0 shows the two answer soft keys and reports the answer to the caller; 1 shows no labels,
     * and any command or touch closes the dialog.
     */
    private int mode;
    /**
     * Wrapped rows of message; null means draw() must wrap the text again, as after open() or
     * closing.
     */
    private Vector lines;
    private int wrapWidth;
    /**
     * Touch boxes as {x, y, width, height}. An x or y of -1 marks a box not laid out yet, and
     * hitTest never matches it.
     */
    private short[] yesButtonArea;
    private short[] noButtonArea;
    private short[] upArrowArea;
    private short[] downArrowArea;

    public ChoiceDialog(GameEngine game, Graphics graphics, byte screenId) {
        this.tickCount = 0;
        this.message = null;
        this.mode = 0;
        this.lines = null;
        this.wrapWidth = 0;
        this.yesButtonArea = null;
        this.noButtonArea = null;
        this.upArrowArea = null;
        this.downArrowArea = null;
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        if (this.state.itemList != null) {
            this.state.itemList = null;
        }
        // itemList holds the left label and effectList the right label; draw() reads element 0 of
        // each.
        this.state.itemList = new Vector();
        this.state.itemList.addElement("是");
        if (this.state.effectList != null) {
            this.state.effectList = null;
        }
        this.state.effectList = new Vector();
        this.state.effectList.addElement("否");
        // Stays -1 until draw() has computed how many rows fit.
        this.state.secondaryIndex = -1;
    }

    /**
     * The calling page is kept in previousScreen, and mode 0 answers go to that screen's onChoice.
     */
    public final void open(String text, int mode) {
        this.graphics = GameEngine.screenGraphics;
        this.state.previousScreen = this.game.currentScreen;
        this.message = text;
        this.mode = mode;
        // Dropping the old rows makes the next draw() wrap the new text.
        this.lines = null;
        this.state.tertiaryIndex = 0;
        this.state.offset = 0;
        this.state.secondaryIndex = -1;
        // The boxes are allocated only when missing, which happens on first use and after
        // setActive(false) has dropped them.
        if (this.yesButtonArea == null) {
            this.yesButtonArea = new short[4];
            this.noButtonArea = new short[4];
            this.upArrowArea = new short[4];
            this.downArrowArea = new short[4];

            for (int i = 0; i < 4; ++i) {
                this.yesButtonArea[i] = -1;
                this.noButtonArea[i] = -1;
                this.upArrowArea[i] = -1;
                this.downArrowArea[i] = -1;
            }
        }

        this.setActive(true);
        System.gc();
    }

    public final void setActive(boolean active) {
        this.active = active;
        // Closing drops the rows and every touch box, so the next open() starts with new boxes at
        // -1 and a fresh wrap.
        if (!active) {
            this.lines = null;
            this.yesButtonArea = null;
            this.noButtonArea = null;
            this.upArrowArea = null;
            this.downArrowArea = null;
        }

        System.gc();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void draw() {
        if (this.active) {
            int fontHeight = this.game.font.getHeight();
            int usableHeight;
            // Wrapped once per open. wrapWidth is the wrap width: width 240, font 16 and padding 4
            // give 203.
            if (this.lines == null) {
                TextWrapper textWrapper = new TextWrapper();
                this.wrapWidth = this.game.screenWidth - (fontHeight << 1) - this.game.padding - 1;
                this.lines = textWrapper.wrapText(this.message, this.game.font, this.wrapWidth, true);
                this.state.primaryIndex = (short) this.lines.size();
                this.state.tertiaryIndex = 0;
                this.state.offset = 0;
                usableHeight = this.game.screenHeight - (this.game.margin << 1);
                // A 320 high screen with margin 20 and font 16 gives 280 / 16 = 17 visible rows.
                this.state.secondaryIndex = (short) (usableHeight / this.game.font.getHeight());
            }

            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            this.graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            short count = this.state.primaryIndex;
            short first = this.state.tertiaryIndex;
            short visibleRows = this.state.secondaryIndex;
            int textX = fontHeight;
            int textY = this.game.margin;
            int rowHeight = this.game.font.getHeight();

            int row;
            // Starts at the first visible row and stops after visibleRows rows or at the last row;
            // with first 2, 17 visible and 30 rows it draws rows 2 to 18.
            for (row = first; row < count; ++row) {
                GameEngine.drawText(this.graphics, textX, textY + (row - first) * rowHeight, this.game.font, 16187193, (String) this.lines.elementAt(row));
                if (row >= first + visibleRows - 1) {
                    break;
                }
            }

            // Mode 0 passes both labels and the two answer boxes to drawSoftKeys; mode 1 passes
            // null for all four.
            if (this.mode == 0) {
                this.game.drawSoftKeys(this.graphics, (String) this.state.itemList.elementAt(0), (String) this.state.effectList.elementAt(0), this.yesButtonArea, this.noButtonArea);
            } else {
                this.game.drawSoftKeys(this.graphics, null, null, null, null);
            }

            // The arrow pulse runs 0, 1, 1, 3, 4 over the tick values.
            int pulse = this.tickCount;
            if (this.tickCount == 2) {
                pulse = 1;
            }

            int arrowX;
            int arrowY;
            // The up arrow appears only once the text is scrolled. Because - binds tighter than
            // >>, arrowX is (screenWidth - arrow height) / 2, which centres the rotated image.
            // arrowY rises by pulse thirds of the arrow width: with width 12 and pulse 3 it is 12
            // - 12 = 0.
            if (first > 0) {
                arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                arrowY = this.game.arrowImage.getWidth() - pulse * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT90, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                // The box is recorded only on the first draw after open(), as a strip from y 0
                // that is two arrow widths tall and covers the whole pulse range.
                if (this.upArrowArea[0] == -1) {
                    this.upArrowArea[0] = (short) arrowX;
                    this.upArrowArea[1] = 0;
                    this.upArrowArea[2] = (short) this.game.arrowImage.getHeight();
                    this.upArrowArea[3] = (short) (this.game.arrowImage.getWidth() << 1);
                }
            }

            // The down arrow appears while rows remain below the last visible one.
            if (first + visibleRows < count) {
                arrowX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                arrowY = this.game.arrowImage.getHeight() + this.state.secondaryIndex * this.game.font.getHeight() + pulse * this.game.arrowImage.getWidth() / 3;
                this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT270, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                if (this.downArrowArea[0] == -1) {
                    this.downArrowArea[0] = (short) arrowX;
                    // The box is anchored two arrow widths above the screen bottom, not at the
                    // drawn y.
                    this.downArrowArea[1] = (short) (this.game.screenHeight - (this.game.arrowImage.getWidth() << 1));
                    this.downArrowArea[2] = (short) this.game.arrowImage.getHeight();
                    this.downArrowArea[3] = (short) (this.game.arrowImage.getWidth() << 1);
                }
            }

            System.gc();
        }
    }

    public final void onCommand(int keyCode, String label, int gameAction) {
        if (this.active) {
            // In mode 1 any command closes the dialog without calling onChoice.
            if (this.mode == 1) {
                this.setActive(false);
            } else if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
                // Keys other than the two soft keys are ignored here.
                if (keyCode == this.game.leftSoftKey || keyCode == this.game.rightSoftKey) {
                    // Closes before calling onChoice, so a caller that reopens the dialog from
                    // onChoice keeps it open.
                    this.setActive(false);
                    int answer;
                    // The left soft key answers 0 and the right one answers 1.
                    if (keyCode == this.game.leftSoftKey) {
                        answer = 0;
                    } else {
                        answer = 1;
                    }

                    this.game.screens[this.state.previousScreen].onChoice(answer);
                }
            } else if (gameAction == Canvas.UP) {
                // UP stops at the first row, and offset always mirrors tertiaryIndex.
                if (this.state.tertiaryIndex <= 0) {
                    this.state.offset = 0;
                    this.state.tertiaryIndex = 0;
                } else {
                    --this.state.tertiaryIndex;
                    this.state.offset = this.state.tertiaryIndex;
                }
            } else if (this.state.primaryIndex > this.state.secondaryIndex && this.state.secondaryIndex + this.state.tertiaryIndex < this.state.primaryIndex) {
                ++this.state.tertiaryIndex;
                this.state.offset = this.state.tertiaryIndex;
            }

        }
    }

    // Returns the key code under the point; -1001 / -1002 stand for the up / down scroll arrows
    public final int hitTest(int x, int y) {
        // -1000 is returned when no box is hit.
        short result = -1000;
        // In mode 1 every touch maps to the left soft key, which onCommand treats as a close.
        if (this.mode == 1) {
            result = this.game.leftSoftKey;
        } else {
            // Each later match overwrites the result, so where boxes overlap the arrows win over
            // the buttons.
            if (x >= this.yesButtonArea[0] && x <= this.yesButtonArea[0] + this.yesButtonArea[2] && y >= this.yesButtonArea[1] && y <= this.yesButtonArea[1] + this.yesButtonArea[3] && this.yesButtonArea[0] >= 0 && this.yesButtonArea[1] >= 0) {
                result = this.game.leftSoftKey;
            }

            if (x >= this.noButtonArea[0] && x <= this.noButtonArea[0] + this.noButtonArea[2] && y >= this.noButtonArea[1] && y <= this.noButtonArea[1] + this.noButtonArea[3] && this.noButtonArea[0] >= 0 && this.noButtonArea[1] >= 0) {
                result = this.game.rightSoftKey;
            }

            if (x >= this.upArrowArea[0] && x <= this.upArrowArea[0] + this.upArrowArea[2] && y >= this.upArrowArea[1] && y <= this.upArrowArea[1] + this.upArrowArea[3] && this.upArrowArea[0] >= 0 && this.upArrowArea[1] >= 0) {
                result = -1001;
            }

            if (x >= this.downArrowArea[0] && x <= this.downArrowArea[0] + this.downArrowArea[2] && y >= this.downArrowArea[1] && y <= this.downArrowArea[1] + this.downArrowArea[3] && this.downArrowArea[0] >= 0 && this.downArrowArea[1] >= 0) {
                result = -1002;
            }
        }

        return result;
    }

    public final void tick() {
        // Counts 0, 1, 2, 3, 4 and then wraps to 0.
        if (this.tickCount > 3) {
            this.tickCount = 0;
        } else {
            ++this.tickCount;
        }

    }
}
