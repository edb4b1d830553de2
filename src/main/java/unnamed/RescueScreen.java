/*
 * Pages through a wrapping gallery with one picture per GameConfig.storyTexts entry. show()
 * records the screen to return to, allocates the hit areas and resets to phase 0. loadResources()
 * loads the picture for state.offset, the axes and shade images and the stored flags, then sets
 * progress to 100. draw() shows progress until progress is 100 and enough frames have passed. It
 * then paints the picture and its title, plus an extra notice for entries whose flag is 0. Paging
 * reloads at once, and the back key shows the previous screen and releases everything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

/**
 * A gallery with one picture per storyTexts entry. Each entry is marked as rescued or not from the
 * "hold" record. phase 0 is the loading phase; 1 is viewing.
 */
public final class RescueScreen
extends BaseScreen {
    public RescueScreen(GameEngine game, Graphics graphics, byte screenId) {
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        if (this.state.itemList != null) {
            this.state.itemList = null;
        }
        // Only the back label goes into itemList; draw() passes it to drawSoftKeys.
        this.state.itemList = new Vector();
        this.state.itemList.addElement("返回");
        this.state.secondaryIndex = -1;
    }

    public final void show() {
        this.graphics = GameEngine.screenGraphics;
        // Saved so the back key in onCommand() can show that screen again.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;
        // itemCount 0 marks the first load of a visit, which draw() treats differently from loads
        // after paging.
        this.state.itemCount = 0;
        // offset is the picture index, so each visit starts at entry 0.
        this.state.offset = 0;
        // Hit areas are {x, y, width, height} and stay at -1 until draw() first places them;
        // hitTest() ignores any area with a negative x or y.
        if (this.leftArea == null) {
            this.leftArea = new short[4];
            this.rightArea = new short[4];
            this.backArea = new short[4];
            byte i = 0;
            while (i < 4) {
                this.leftArea[i] = -1;
                this.rightArea[i] = -1;
                this.backArea[i] = -1;
                ++i;
            }
        }
        // Back to the loading phase; draw() waits there until progress reaches 100.
        this.progress = 0;
        this.frameCounter = 0;
        this.phase = 0;
    }

    /**
     * Loads the picture for state.offset on the calling thread, including a 500 ms pause.
     * Progress goes to 2, then 22. It then adds 20 for each of the axes and shade images that
     * still had to be loaded, and finally ends at 100.
     */
    public final void loadResources() {
        this.frameCounter = 0;
        this.progress = 0;
        try {
            // When neither cached image is held, progress goes 2, 22, 42, 62 and then 100. After
            // paging, with axes and shade kept, it goes 2, 22 and then 100.
            this.progress = 2;
            Thread.sleep(500L);
            // The previous picture is dropped and collection requested before the next one is
            // loaded.
            if (this.pictureImage != null) {
                this.pictureImage = null;
                System.gc();
            }
            // Offset 3 loads /picture/mm3.png.
            this.pictureImage = Image.createImage(new StringBuffer().append("/picture/mm").append(this.state.offset).append(".png").toString());
            this.progress = (byte)(this.progress + 20);
            // The axes and shade images are kept across pages and loaded only while null.
            if (this.axesImage == null) {
                this.axesImage = Image.createImage("/picture/axes.png");
                this.progress = (byte)(this.progress + 20);
            }
            if (this.shadowImage == null) {
                this.shadowImage = Image.createImage("/picture/shade.png");
                this.progress = (byte)(this.progress + 20);
            }
            // The flags are read again on every load and indexed by state.offset in draw().
            this.rescuedFlags = RecordStoreUtil.readIntArray("hold");
            System.gc();
        }
        catch (Exception exception) {
            // Any failure skips the remaining loads of this call, but progress is still set to 100
            // below, so draw() leaves the loading phase.
            exception.printStackTrace();
        }
        this.progress = 100;
    }

    public final void draw() {
        // Loading phase. The screen is cleared only for the first load (itemCount 0); later loads
        // draw the progress over the current picture.
        if (this.phase == 0) {
            if (this.state.itemCount == 0) {
                GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                this.game.drawBackground(this.graphics);
            }
            if (this.state.itemCount == 0) {
                this.game.drawProgress(this.graphics, this.progress, true, true);
            } else {
                this.game.drawProgress(this.graphics, this.progress, false, true);
            }
            // tick also increments frameCounter in this phase. Loading ends only when progress
            // is 100 and frameCounter reaches 1 + 500 / frameDelay; frameDelay 100 needs 6.
            ++this.frameCounter;
            if (1 + 500 / this.frameDelay > this.frameCounter || this.progress != 100) return;
            this.phase = 1;
            this.frameCounter = 0;
            // Only the first load sets itemCount to 1, so later loads skip the screen clear.
            if (this.state.itemCount != 0) return;
            this.state.itemCount = 1;
        } else if (this.phase == 1) {
            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            // A rescued entry uses the background header and the normal title colour; otherwise
            // the axes image becomes the header and the title takes a different colour.
            Image image = this.rescuedFlags[this.state.offset] != 0 ? this.game.backgroundImage : this.axesImage;
            int titleColour = this.rescuedFlags[this.state.offset] != 0 ? 16187193 : 16711680;
            this.graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            int pictureTop = image.getHeight();
            int pictureWidth = this.game.screenWidth;
            // The picture is clipped between the header and the bottom margin: screen 208, header
            // 24 and margin 20 leave 164 pixels.
            int pictureHeight = this.game.screenHeight - (image.getHeight() + this.game.margin);
            this.graphics.setClip(0, pictureTop, pictureWidth, pictureHeight);
            this.graphics.drawImage(this.pictureImage, 0, pictureTop, Graphics.TOP | Graphics.LEFT);
            // The clip is restored to the full screen so the title and arrows are not cut.
            this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            String string = GameConfig.storyTexts[this.state.offset][0];
            int textWidth = this.game.font.stringWidth(string);
            int textX = this.game.screenWidth - textWidth >> 1;
            int textY = image.getHeight() - this.game.font.getHeight() >> 1;
            GameEngine.drawText(this.graphics, textX, textY, this.game.font, titleColour, string);
            // Unrescued entries get the axes image again, above a shade strip that carries a
            // notice line.
            if (this.rescuedFlags[this.state.offset] == 0) {
                int shadeHeight = this.shadowImage.getHeight();
                // Stacks upward from the bottom margin: with screen 208, margin 20, shade 30 and
                // axes 24, the axes image starts at y 134 and the shade at 158.
                int axesY = this.game.screenHeight - this.game.margin - shadeHeight - this.axesImage.getHeight();
                this.graphics.drawImage(this.axesImage, 0, axesY, Graphics.TOP | Graphics.LEFT);
                int shadeClipY = axesY + this.axesImage.getHeight();
                int shadeClipWidth = this.game.screenWidth;
                int shadeY = this.game.screenHeight - this.shadowImage.getHeight() - this.game.margin;
                // The clip covers from the bottom of the axes image down to the bottom margin.
                int shadeClipHeight = this.game.screenHeight - shadeClipY - this.game.margin;
                this.graphics.setClip(0, shadeClipY, shadeClipWidth, shadeClipHeight);
                this.graphics.drawImage(this.shadowImage, 0, shadeY, Graphics.TOP | Graphics.LEFT);
                this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                string = "美人尚未获救!";
                textWidth = this.game.font.stringWidth(string);
                textX = this.game.screenWidth - textWidth >> 1;
                // Centres the notice in the shade band: with shade 30 and font 12 it sits 9 pixels
                // below the band top, at y 167 in the example above.
                textY = this.game.screenHeight - this.game.margin - this.shadowImage.getHeight() + (this.shadowImage.getHeight() - this.game.font.getHeight() >> 1);
                GameEngine.drawText(this.graphics, textX, textY, this.game.font, 16711680, string);
            }
            int arrowFrame = this.frameCounter;
            if (this.frameCounter == 2) {
                arrowFrame = 1;
            }
            // Both arrows are always shown because paging wraps around. frameCounter runs from 0 to
            // 4 here, and 2 reuses the offset of 1.
            int arrowX = (3 - arrowFrame) * this.game.arrowImage.getWidth() / 3;
            this.graphics.drawImage(this.game.arrowImage, arrowX, 0, Graphics.TOP | Graphics.LEFT);
            // Areas are fixed at twice the arrow size and placed only once, so the sliding
            // animation does not move them.
            if (this.leftArea[0] == -1) {
                this.leftArea[0] = 0;
                this.leftArea[1] = 0;
                this.leftArea[2] = (short)(this.game.arrowImage.getWidth() << 1);
                this.leftArea[3] = (short)(this.game.arrowImage.getHeight() << 1);
            }
            arrowX = this.game.screenWidth - (this.game.arrowImage.getWidth() << 1) + (arrowFrame * this.game.arrowImage.getWidth() / 3);
            // Mirroring the left arrow makes the right one.
            this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_MIRROR, arrowX, 0, Graphics.TOP | Graphics.LEFT);
            if (this.rightArea[0] == -1) {
                this.rightArea[0] = (short)(this.game.screenWidth - (this.game.arrowImage.getWidth() << 1));
                this.rightArea[1] = 0;
                this.rightArea[2] = (short)(this.game.arrowImage.getWidth() << 1);
                this.rightArea[3] = (short)(this.game.arrowImage.getHeight() << 1);
            }
            this.game.drawSoftKeys(this.graphics, null, (String)this.state.itemList.elementAt(0), null, this.backArea);
        }
    }

    public final void onCommand(int keyCode, String label, int gameAction) {
        // Input is ignored during the loading phase.
        if (this.phase == 0) return;
        if (this.phase == 1) {
            // LEFT or UP steps back, wrapping from 0 to the last entry. RIGHT or DOWN steps
            // forward, wrapping from the last entry to 0. Either one reloads at once through
            // loadResources.
            if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                // With 5 entries, stepping back from 0 lands on 4.
                if (this.state.offset <= 0) {
                    this.state.offset = (short)(GameConfig.storyTexts.length - 1);
                } else {
                    this.state.offset = (short)(this.state.offset - 1);
                }
                // The screen returns to phase 0 before loading. After the blocking load returns,
                // draw() still shows the progress for 1 + 500 / frameDelay frames.
                this.phase = 0;
                this.frameCounter = 0;
                this.loadResources();
            } else if (gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                // With 5 entries, stepping forward from 4 lands on 0.
                if (this.state.offset >= GameConfig.storyTexts.length - 1) {
                    this.state.offset = 0;
                } else {
                    this.state.offset = (short)(this.state.offset + 1);
                }
                this.phase = 0;
                this.frameCounter = 0;
                this.loadResources();
            } else if (keyCode == this.game.rightSoftKey) {
                // The previous screen is shown first. Images, flags and hit areas are dropped
                // after that, and show() allocates the areas again on the next visit.
                this.game.screens[this.state.previousScreen].show();
                this.axesImage = null;
                this.shadowImage = null;
                this.pictureImage = null;
                this.rescuedFlags = null;
                this.leftArea = null;
                this.rightArea = null;
                this.backArea = null;
                System.gc();
                // Created last, after this screen's images have been released.
                new ResourceLoadThread(this.game, this.state.previousScreen);
            }
        }
    }

    public final int hitTest(int x, int y) {
        // There are no up or down areas here, only left, right and back. The back area wins over
        // an overlapping arrow because it is checked last, and edges count as inside.
        int code = -1000; // nothing hit
        if (x >= this.leftArea[0] && x <= this.leftArea[0] + this.leftArea[2] && y >= this.leftArea[1] && y <= this.leftArea[1] + this.leftArea[3] && this.leftArea[0] >= 0 && this.leftArea[1] >= 0) {
            code = -1003; // left arrow
        }
        if (x >= this.rightArea[0] && x <= this.rightArea[0] + this.rightArea[2] && y >= this.rightArea[1] && y <= this.rightArea[1] + this.rightArea[3] && this.rightArea[0] >= 0 && this.rightArea[1] >= 0) {
            code = -1004; // right arrow
        }
        if (x >= this.backArea[0] && x <= this.backArea[0] + this.backArea[2] && y >= this.backArea[1] && y <= this.backArea[1] + this.backArea[3] && this.backArea[0] >= 0 && this.backArea[1] >= 0) {
            code = this.game.rightSoftKey;
        }
        return code;
    }

    /**
     * While loading, frameCounter counts frames with no upper limit. While viewing, it cycles from
     * 0 to 4 to animate the arrows.
     */
    public final void tick() {
        if (this.phase == 0) {
            ++this.frameCounter;
        } else if (this.phase == 1) {
            if (this.frameCounter > 3) this.frameCounter = 0;
            else ++this.frameCounter;
        }
    }

    /**
     * 0 while loading and 1 while viewing; draw(), onCommand() and tick() all branch on it.
     */
    private byte phase = 0;
    private int frameCounter = 0;
    /**
     * Stays within 0 to 100, so a byte can hold it.
     */
    private byte progress = 0;
    private Image shadowImage = null;
    private Image axesImage = null;
    private Image pictureImage = null;
    /**
     * Indexed by state.offset. A non-zero entry means rescued, and it picks the header, the title
     * colour and whether the notice is drawn.
     */
    private int[] rescuedFlags = null;
    private short[] leftArea = null;
    private short[] rightArea = null;
    private short[] backArea = null;
}
