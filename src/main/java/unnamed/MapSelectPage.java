/*
 * Runs a map browser screen that shows one numbered picture between curtain images, the map's name
 * and story text, and arrows for moving between maps and scrolling the text. The screen has three
 * phases: 0 shows loading progress, 1 slides the current picture out and the next one in, and 2 is
 * interactive browsing. show() resets the screen's state and loadResources fills in the pictures
 * and the unlock flags. After that, draw renders the current phase on each frame and tick advances
 * the frame counter those phases use. onCommand and hitTest turn keys and touches into browsing,
 * scrolling, leaving, or entering screen 10, and a closed map goes through a dialog whose answers
 * arrive in onChoice and onSmsSent. state.itemCount holds the current map index and is shared by
 * all of these methods.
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

// 闺房选择界面
public final class MapSelectPage extends BaseScreen
{
	
    /**
     * Phase drives every method: draw, tick and onCommand each branch on it, and only draw,
     * onCommand and onChoice change it.
     */
    private byte phase;
    /**
     * tick increments it. In phases 0 and 1 it counts up without limit, and draw reads it for the
     * loading delay and the slide position. In phase 2 it cycles 0 to 4 and sets the arrow bounce.
     */
    private int frameCount;
    /**
     * Set to 100 at the end of loadResources even when loading throws, and draw waits for exactly
     * 100 before leaving phase 0.
     */
    private byte progress;
    /**
     * mapImage is the picture for state.itemCount. During phase 1, nextMapImage is the picture
     * sliding in, and it replaces mapImage at frame 20.
     */
    private Image mapImage;
    private Image nextMapImage;
    private Image curtainImage;
    /**
     * Wrapped story text with the name line inserted at index 0 and the status line at index 1.
     * Null means the next phase-2 frame rebuilds it and resets scrollIndex to 0.
     */
    private Vector textLines;
    /**
     * scrollIndex is the first visible line, lineCount is the size of textLines, and visibleLines
     * is how many lines fit under the picture.
     */
    private short scrollIndex;
    private short lineCount;
    private short visibleLines;
    /**
     * Per-map flags read from the "class" record, where 1 means the map is bought. onSmsSent
     * writes the array back after a purchase.
     */
    private int[] classFlags;
    private short slideDirection; // 切换方向 1向前 -1向后
    /**
     * Each hit rectangle is {x, y, width, height}. An x of -1 means draw has not placed that
     * rectangle yet.
     */
    private short[] selectRect;
    private short[] backRect;
    private short[] prevRect;
    private short[] nextRect;
    private short[] scrollUpRect;
    private short[] scrollDownRect;
    /**
     * Per-map flags read from the "hold" record. Each map flagged 1 is marked open in
     * game.unlockedMaps.
     */
    private int[] holdFlags;
    /**
     * drawSoftKeys reads element 0 of itemList and effectList, so each list must keep at least one
     * label.
     */
    public MapSelectPage(GameEngine game, Graphics graphics, byte screenId) {
        this.phase = 0;
        this.frameCount = 0;
        this.progress = 0;
        this.mapImage = null;
        this.nextMapImage = null;
        this.curtainImage = null;
        this.textLines = null;
        this.scrollIndex = 0;
        this.lineCount = 0;
        this.visibleLines = 0;
        this.classFlags = null;
        this.slideDirection = 0;
        this.selectRect = null;
        this.backRect = null;
        this.prevRect = null;
        this.nextRect = null;
        this.scrollUpRect = null;
        this.scrollDownRect = null;
        this.holdFlags = null;
        // screenId selects the shared state object in game.states. Its soft-key lists are replaced
        // with new single-label vectors each time a page is built.
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        if (this.state.itemList != null) {
            this.state.itemList = null;
        }

        this.state.itemList = new Vector();
        this.state.itemList.addElement("选择");
        if (this.state.effectList != null) {
            this.state.effectList = null;
        }

        this.state.effectList = new Vector();
        this.state.effectList.addElement("返回");
        this.state.secondaryIndex = -1;
    }

    public final void show() {
        // Drawing switches to the engine's screen Graphics instead of the one passed to the
        // constructor.
        this.graphics = GameEngine.screenGraphics;
        // The current screen is kept in previousScreen before this screen's screenId replaces it.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;
        // itemCount is reset to 0, so each visit starts at map 0 and loadResources loads
        // /picture/0.png.
        this.state.itemCount = 0;
        this.state.tertiaryIndex = 0;
        this.state.offset = 0;
        // All six hit rectangles are created together, but only selectRect is tested.
        // releaseResources must therefore null them together, or a later show() leaves some of
        // them null.
        if (this.selectRect == null) {
            this.prevRect = new short[4];
            this.nextRect = new short[4];
            this.selectRect = new short[4];
            this.backRect = new short[4];
            this.scrollUpRect = new short[4];
            this.scrollDownRect = new short[4];

            for(byte index = 0; index < 4; ++index) {
                this.prevRect[index] = -1;
                this.nextRect[index] = -1;
                this.selectRect[index] = -1;
                this.backRect[index] = -1;
                this.scrollUpRect[index] = -1;
                this.scrollDownRect[index] = -1;
            }
        }

        // Phase 0 with progress 0 makes draw show the loading bar until loadResources reports 100.
        // A null textLines forces the text to be wrapped again.
        this.progress = 0;
        this.frameCount = 0;
        this.phase = 0;
        this.textLines = null;
    }

    /**
     * Sleeps for 500 ms, so it blocks whichever thread calls it. It loads only the images that are
     * null, rereads both flag records, and then works out which maps are open.
     */
    public final void loadResources() {
        this.frameCount = 0;
        this.progress = 0;

        try {
            // The bar shows 2 first, and each image actually loaded adds 3, giving 5 and then 8,
            // before the final jump to 100.
            this.progress = 2;
            Thread.sleep(500L);
            // Images still held from an earlier visit are kept. Only releaseResources sets them to
            // null and makes them load again.
            if (this.mapImage == null) {
                this.mapImage = Image.createImage("/picture/" + this.state.itemCount + ".png");
                this.progress = (byte)(this.progress + 3);
            }

            if (this.curtainImage == null) {
                this.curtainImage = Image.createImage("/picture/curtain.png");
                this.progress = (byte)(this.progress + 3);
            }

            // These records are reread on every load, so a purchase saved by onSmsSent shows up
            // after the screen is reloaded.
            this.classFlags = RecordStoreUtil.readIntArray("class");
            this.holdFlags = RecordStoreUtil.readIntArray("hold");
            // unlockedMaps lives on the game object and releaseResources does not touch it. It is
            // created only once, sized to the class array, with only map 0 open.
            if (this.game.unlockedMaps == null) {
                this.game.unlockedMaps = new int[this.classFlags.length];

                for(int index = 0; index < this.classFlags.length; ++index) {
                    if (index == 0) {
                        this.game.unlockedMaps[index] = 1;
                    } else {
                        this.game.unlockedMaps[index] = 0;
                    }
                }
            }

            // 首个未持有的闺房也解锁
            int unlockedToMark = -1;
            // For example, hold flags {1, 1, 0, 0} open maps 0 and 1, and the first unheld index,
            // 2, is also opened, so maps 0, 1 and 2 can be entered.
            for(int index = 0; index < GameConfig.storyTexts.length; ++index) {
                if (this.holdFlags[index] == 0 && unlockedToMark == -1) {
                    unlockedToMark = index;
                }

                if (this.holdFlags[index] == 1) {
                    this.game.unlockedMaps[index] = 1;
                }
            }

            if (unlockedToMark >= 0) {
                this.game.unlockedMaps[unlockedToMark] = 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.progress = 100;
    }

    public final void draw() {
        // Horizontal shift of the slide in phase 1. It stays 0 in phase 0 and phase 2.
        int offset = 0;
        if (this.phase == 0) {
            // Phase 0 draws only the background and the loading bar.
            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            this.game.drawProgress(this.graphics, this.progress, true, true);
            ++this.frameCount;
            // Leaves phase 0 only when loading is done and about 500 ms of frames have passed.
            // With frameDelay 50 that is 11 frames.
            if (500 / this.frameDelay + 1 <= this.frameCount && this.progress == 100) {
                // Until a version report was sent it asks first, and onChoice leaves phase 0.
                if (this.game.requestState == 0) {
                    ((ChoiceDialog)this.game.screens[0]).open("是否发送版本报告?", 0);
                    return;
                }
                // With a report already sent, browsing starts at map 0 with no slide.
                this.phase = 2;
                this.frameCount = 0;
                this.state.itemCount = 0;
            }
        } else {
            int edgeX;
            int drawX;
            if (this.phase == 1) {
                GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                this.game.drawBackground(this.graphics);
                // Frame 0 drops the wrapped text. Frames 1 and 2 nudge the pictures 4 and then 8
                // px toward slideDirection. Frame 3 leaves the offset at 0, and from frame 4 on
                // the pictures move against slideDirection.
                if (this.frameCount == 0) {
                    this.textLines = null;
                    offset = 0;
                } else if(this.frameCount != 1 && this.frameCount != 2){
                    if (this.frameCount > 3) {
                        // Per-frame step of the slide. With screenWidth 240, step = 244 / 18 = 13,
                        // so by frame 20 the pictures have moved 17 * 13 = 221 px.
                        int step = (this.game.screenWidth + 4) / 18;
                        offset = -this.slideDirection * (this.frameCount - 3) * step;
                    }
                } else {
                    // For example, with slideDirection -1, frame 1 gives -4 and frame 2 gives -8
                    // before the main slide moves to the right.
                    offset = (this.frameCount << 2) * this.slideDirection;
                }

                // Going forward, the next picture is drawn to the right of the current one. Both
                // pictures are centred on a curtain pair whose plain left curtain sits at offset.
                if (this.slideDirection > 0) {
                    // nextMapImage is placed two curtain widths ahead in the slide direction, so
                    // it ends up where mapImage was. TRANS_MIRROR gives the mirrored half of each
                    // curtain pair.
                    drawX = offset + (this.curtainImage.getWidth() - (this.mapImage.getWidth() >> 1));
                    this.graphics.drawImage(this.mapImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = offset + this.curtainImage.getWidth() + this.curtainImage.getWidth();
                    drawX = edgeX + (this.curtainImage.getWidth() - (this.nextMapImage.getWidth() >> 1));
                    this.graphics.drawImage(this.nextMapImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = offset - this.curtainImage.getWidth();
                    this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                    this.graphics.drawImage(this.curtainImage, offset, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = offset + this.curtainImage.getWidth();
                    this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = edgeX + this.curtainImage.getWidth();
                    this.graphics.drawImage(this.curtainImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = drawX + this.curtainImage.getWidth();
                    this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Going back, the next picture is drawn two curtain widths to the left of the
                    // current one, so a positive offset brings it into view.
                    drawX = offset - (this.curtainImage.getWidth() << 1);
                    edgeX = drawX + (this.curtainImage.getWidth() - (this.nextMapImage.getWidth() >> 1));
                    this.graphics.drawImage(this.nextMapImage, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = offset + (this.curtainImage.getWidth() - (this.mapImage.getWidth() >> 1));
                    this.graphics.drawImage(this.mapImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = offset - (this.curtainImage.getWidth() << 1);
                    this.graphics.drawImage(this.curtainImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = offset - this.curtainImage.getWidth();
                    this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                    this.graphics.drawImage(this.curtainImage, offset, 0, Graphics.TOP | Graphics.LEFT);
                    edgeX = offset + this.curtainImage.getWidth();
                    this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, edgeX, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = edgeX + this.curtainImage.getWidth();
                    this.graphics.drawImage(this.curtainImage, drawX, 0, Graphics.TOP | Graphics.LEFT);
                }

                // At frame 20 the slid-in picture becomes current and phase 2 starts with
                // frameCount 0. tick never limits frameCount in phase 1, so only this test ends
                // the slide.
                if (this.frameCount >= 20) {
                    this.mapImage = this.nextMapImage;
                    this.nextMapImage = null;
                    this.frameCount = 0;
                    this.phase = 2;
                }
            } else if (this.phase == 2) {

                GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
                this.game.drawBackground(this.graphics);


                // Shift binds looser than minus, so this is (screenWidth - mapWidth) / 2. For
                // example, 240 and 200 give 20.
                int mapX = this.game.screenWidth - this.mapImage.getWidth() >> 1;
                this.graphics.drawImage(this.mapImage, mapX, 0, Graphics.TOP | Graphics.LEFT);
                // The curtain is drawn at the left edge and its mirror image at the right edge, on
                // top of the centred picture.
                this.graphics.drawImage(this.curtainImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawX = this.game.screenWidth - this.curtainImage.getWidth();
                this.graphics.drawRegion(this.curtainImage, 0, 0, this.curtainImage.getWidth(), this.curtainImage.getHeight(), Sprite.TRANS_MIRROR, drawX, 0, Graphics.TOP | Graphics.LEFT);
                

                // 箭头的晃动偏移
                int bounce = this.frameCount;
                if (this.frameCount == 2) {
                    bounce = 1;
                }

                // The left arrow moves away from the picture as bounce grows. With mapX 40 and an
                // arrow width of 12, bounce 0 puts it at x 28 and bounce 4 at x 12.
                int arrowX = mapX - (this.game.arrowImage.getWidth() << 1) + (3 - bounce) * this.game.arrowImage.getWidth() / 3;
                int arrowY = this.mapImage.getHeight() >> 1;
                // The previous arrow is drawn only after map 0. Its touch box is set once, twice
                // the arrow's size, starting two arrow widths left of the picture.
                if (this.state.itemCount > 0) {
                    this.graphics.drawImage(this.game.arrowImage, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    if (this.prevRect[0] == -1) {
                        this.prevRect[0] = (short)(mapX - (this.game.arrowImage.getWidth() << 1));
                        this.prevRect[1] = (short)arrowY;
                        this.prevRect[2] = (short)(this.game.arrowImage.getWidth() << 1);
                        this.prevRect[3] = (short)(this.game.arrowImage.getHeight() << 1);
                    }
                } else if (this.prevRect[0] != -1) {
                    GameEngine.clearArea(this.prevRect);
                }

                drawX = mapX + this.mapImage.getWidth() + bounce * this.game.arrowImage.getWidth() / 3;
                // The next arrow, a mirrored copy of the image, is drawn only before the last
                // index of storyTexts.
                if (this.state.itemCount < (short)(GameConfig.storyTexts.length - 1)) {
                    this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_MIRROR, drawX, arrowY, Graphics.TOP | Graphics.LEFT);
                    if (this.nextRect[0] == -1) {
                        this.nextRect[0] = (short)(mapX + this.mapImage.getWidth());
                        this.nextRect[1] = (short)arrowY;
                        this.nextRect[2] = (short)(this.game.arrowImage.getWidth() << 1);
                        this.nextRect[3] = (short)(this.game.arrowImage.getHeight() << 1);
                    }
                } else if (this.nextRect[0] != -1) {
                    GameEngine.clearArea(this.nextRect);
                }


                int lineHeight = this.game.font.getHeight();
                // The wrap width leaves a margin of one line height plus padding. Text starts half
                // a line height in from the left edge, just below the curtain's height.
                int wrapWidth = this.game.screenWidth - lineHeight - this.game.padding - 1;
                int textX = lineHeight >> 1;
                int textY = this.curtainImage.getHeight();

                String text;
                // The text is rebuilt only when textLines is null: after show(), on frame 0 of a
                // slide, and after a select.
                if (this.textLines == null) {
                    text = GameConfig.storyTexts[this.state.itemCount][1];
                    TextWrapper wrapper = new TextWrapper();
                    this.textLines = wrapper.wrapText(text, this.game.font, wrapWidth, true);

                    
                    text = "闺名：" + GameConfig.storyTexts[this.state.itemCount][0];
                    this.textLines.insertElementAt(text, 0);
                    // The status line uses the same open test as onCommand's select: bought in
                    // classFlags or marked in unlockedMaps.
                    if (this.classFlags[this.state.itemCount] == 1 || this.game.unlockedMaps[this.state.itemCount] == 1) {
                        text = "闺房：请进";
                    }else
                        text = "闺房：止步";
                    this.textLines.insertElementAt(text, 1);


                    this.scrollIndex = 0;
                    this.lineCount = (short)this.textLines.size();
                    // Number of font lines that fit below the map picture after footerHeight.
                    this.visibleLines = (short)((this.game.screenHeight - this.mapImage.getHeight() - this.game.footerHeight) / this.game.font.getHeight());
                }

                lineHeight = this.game.font.getHeight();

                for(int line = this.scrollIndex; line < this.lineCount; ++line) {
                    if (line == 1) {
                        GameEngine.drawText(this.graphics, textX, textY + (line - this.scrollIndex) * lineHeight, this.game.font, 16777215, (String)this.textLines.elementAt(line));
                    }else
                        GameEngine.drawText(this.graphics, textX, textY + (line - this.scrollIndex) * lineHeight, this.game.font, 16187193, (String)this.textLines.elementAt(line));

                    if (line >= this.scrollIndex + this.visibleLines - 1) {
                        break;
                    }
                }

                // The labels come from element 0 of each soft-key list, and selectRect and
                // backRect are handed over with them.
                this.game.drawSoftKeys(this.graphics, (String)this.state.itemList.elementAt(0), (String)this.state.effectList.elementAt(0), this.selectRect, this.backRect);
                bounce = this.frameCount;
                if (this.frameCount == 2) {
                    bounce = 1;
                }

                // The up arrow appears only after scrolling down. It rises as bounce grows, and
                // its touch box starts at the bottom of the picture.
                if (this.scrollIndex > 0) {
                    // Also parsed as (screenWidth - arrowHeight) / 2. TRANS_ROT90 and TRANS_ROT270
                    // turn the arrow so it points vertically.
                    int scrollX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                    int scrollY = this.mapImage.getHeight() + this.game.arrowImage.getWidth() - bounce * this.game.arrowImage.getWidth() / 3;
                    this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT90, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                    if (this.scrollUpRect[0] == -1) {
                        this.scrollUpRect[0] = (short)(scrollX - (this.game.arrowImage.getHeight() >> 1));
                        this.scrollUpRect[1] = (short)this.mapImage.getHeight();
                        this.scrollUpRect[2] = (short)(this.game.arrowImage.getHeight() << 1);
                        this.scrollUpRect[3] = (short)(this.game.arrowImage.getWidth() << 1);
                    }
                }

                // The down arrow appears only while lines lie below the window. It sits just under
                // the last visible line and sinks as bounce grows.
                if (this.scrollIndex + this.visibleLines < this.lineCount) {
                    int scrollX = this.game.screenWidth - this.game.arrowImage.getHeight() >> 1;
                    int scrollY = this.mapImage.getHeight() + this.visibleLines * this.game.font.getHeight() + bounce * this.game.arrowImage.getWidth() / 3;
                    this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT270, scrollX, scrollY, Graphics.TOP | Graphics.LEFT);
                    if (this.scrollDownRect[0] == -1) {
                        this.scrollDownRect[0] = (short)(scrollX - (this.game.arrowImage.getHeight() >> 1));
                        this.scrollDownRect[1] = (short)(this.mapImage.getHeight() + this.visibleLines * this.game.font.getHeight());
                        this.scrollDownRect[2] = (short)(this.game.arrowImage.getHeight() << 1);
                        this.scrollDownRect[3] = (short)(this.game.arrowImage.getWidth() << 1);
                    }
                }
            }
        }

    }

    public final void onCommand(int keyCode, String label, int gameAction) {
        // Keys are ignored while loading and during a slide, so a slide always runs to frame 20.
        if (this.phase == 0) {
            return;
        }
        if (this.phase == 1) {
            return;
        }
        if (this.phase == 2) {
            // Index 0 clamps instead of sliding.
            if (gameAction == Canvas.LEFT) {
                if (this.state.itemCount <= 0) {
                    this.state.itemCount = 0;
                    return;
                }

                // The index moves before the load, so the path names the map being slid to. Then
                // the old picture is dropped and System.gc() runs before the new one is created.
                this.state.itemCount = (short)(this.state.itemCount - 1);

                try {
                    this.nextMapImage = null;
                    System.gc();
                    this.nextMapImage = Image.createImage("/picture/" + this.state.itemCount + ".png");
                } catch (Exception e) {
                }

                // All six rectangles are cleared because draw places them again after the slide,
                // from the new picture's size.
                GameEngine.clearArea(this.selectRect);
                GameEngine.clearArea(this.backRect);
                GameEngine.clearArea(this.prevRect);
                GameEngine.clearArea(this.nextRect);
                GameEngine.clearArea(this.scrollUpRect);
                GameEngine.clearArea(this.scrollDownRect);
                this.slideDirection = -1;
                this.frameCount = 0;
                this.phase = 1;
                // Dropping the text makes phase 2 wrap the new map's story and start from the top.
                this.textLines = null;
                return;
            }

            if (gameAction == Canvas.RIGHT) {
                if (this.state.itemCount >= GameConfig.storyTexts.length - 1) {
                    this.state.itemCount = (short)(GameConfig.storyTexts.length - 1);
                    return;
                }

                this.state.itemCount = (short)(this.state.itemCount + 1);

                try {
                    this.nextMapImage = null;
                    System.gc();
                    this.nextMapImage = Image.createImage("/picture/" + this.state.itemCount + ".png");
                } catch (Exception e) {
                }

                GameEngine.clearArea(this.selectRect);
                GameEngine.clearArea(this.backRect);
                GameEngine.clearArea(this.prevRect);
                GameEngine.clearArea(this.nextRect);
                GameEngine.clearArea(this.scrollUpRect);
                GameEngine.clearArea(this.scrollDownRect);
                this.slideDirection = 1;
                this.frameCount = 0;
                this.phase = 1;
                this.textLines = null;
                return;
            }

            // Up and down only move scrollIndex. The next phase-2 frame redraws from the new index
            // without rewrapping.
            if (gameAction == Canvas.UP) {
                if (this.scrollIndex <= 0) {
                    this.scrollIndex = 0;
                    return;
                }

                --this.scrollIndex;
                return;
            }

            if (gameAction == Canvas.DOWN) {
                // It scrolls only while lines remain below the visible window.
                if (this.lineCount > this.visibleLines && this.visibleLines + this.scrollIndex < this.lineCount) {
                    ++this.scrollIndex;
                    return;
                }

                return;
            }

            // The left soft key and FIRE both select. The right soft key shows screen 4, releases
            // this page's resources, and then starts a ResourceLoadThread for screen 4.
            if (keyCode != this.game.leftSoftKey && gameAction != Canvas.FIRE) {
                if (keyCode == this.game.rightSoftKey) {
                    this.game.screens[4].show();
                    this.releaseResources();
                    new ResourceLoadThread(this.game, (byte)4);
                }
            } else {
                // The soft-key rectangles are left alone here. The arrow rectangles are cleared
                // and the text is dropped either way.
                this.textLines = null;
                GameEngine.clearArea(this.prevRect);
                GameEngine.clearArea(this.nextRect);
                GameEngine.clearArea(this.scrollUpRect);
                GameEngine.clearArea(this.scrollDownRect);
                // A closed map opens the payment dialog. Its text depends on minValue and
                // paidFlag, the same test that onChoice and onSmsSent use.
                if (this.classFlags[this.state.itemCount] != 1 && this.game.unlockedMaps[this.state.itemCount] != 1) {
                    ChoiceDialog dialog = (ChoiceDialog)this.game.screens[0];
                    // Which message opens depends on minValue and paidFlag. That same test later
                    // chooses the SMS in onChoice and the action in onSmsSent.
                    if (GameConfig.minValue != 1 || this.game.paidFlag != 0) {
                        System.out.println("收费");
                        dialog.open(GameConfig.paymentMessages[4], 0);
                    } else {
                        System.out.println("免费");
                        dialog.open(GameConfig.smsNoticeText, 0);
                    }
                } else {
                    // An open map enters screen 10: it is shown first, then this page is released
                    // and a loader thread for screen 10 starts.
                    MahjongScreen screen = (MahjongScreen)this.game.screens[10];
                    // The map index is handed to screen 10 as its mapIndex.
                    screen.mapIndex = (byte)this.state.itemCount;
                    screen.show();
                    this.releaseResources();
                    new ResourceLoadThread(this.game, (byte)10);
                }
            }
        }

    }

    /**
     * Returns -1000 when nothing is hit. Each rectangle includes its edges and counts only when
     * its x and y are at least 0, which excludes the -1 marker. Later checks override earlier
     * ones, so a point inside both the next rectangle and the scroll-down rectangle returns -1002.
     * For example, selectRect {0, 300, 60, 20} matches (60, 320).
     */
    public final int hitTest(int x, int y) {
        short result = -1000;
        if (x >= this.selectRect[0] && x <= this.selectRect[0] + this.selectRect[2] && y >= this.selectRect[1] && y <= this.selectRect[1] + this.selectRect[3] && this.selectRect[0] >= 0 && this.selectRect[1] >= 0) {
            result = this.game.leftSoftKey;
        }

        if (x >= this.backRect[0] && x <= this.backRect[0] + this.backRect[2] && y >= this.backRect[1] && y <= this.backRect[1] + this.backRect[3] && this.backRect[0] >= 0 && this.backRect[1] >= 0) {
            result = this.game.rightSoftKey;
        }

        if (x >= this.prevRect[0] && x <= this.prevRect[0] + this.prevRect[2] && y >= this.prevRect[1] && y <= this.prevRect[1] + this.prevRect[3] && this.prevRect[0] >= 0 && this.prevRect[1] >= 0) {
            result = -1003;
        }

        if (x >= this.nextRect[0] && x <= this.nextRect[0] + this.nextRect[2] && y >= this.nextRect[1] && y <= this.nextRect[1] + this.nextRect[3] && this.nextRect[0] >= 0 && this.nextRect[1] >= 0) {
            result = -1004;
        }

        if (x >= this.scrollUpRect[0] && x <= this.scrollUpRect[0] + this.scrollUpRect[2] && y >= this.scrollUpRect[1] && y <= this.scrollUpRect[1] + this.scrollUpRect[3] && this.scrollUpRect[0] >= 0 && this.scrollUpRect[1] >= 0) {
            result = -1001;
        }

        if (x >= this.scrollDownRect[0] && x <= this.scrollDownRect[0] + this.scrollDownRect[2] && y >= this.scrollDownRect[1] && y <= this.scrollDownRect[1] + this.scrollDownRect[3] && this.scrollDownRect[0] >= 0 && this.scrollDownRect[1] >= 0) {
            result = -1002;
        }


        return result;
    }

    /**
     * Phases 0 and 1 count frames without limit. Phase 2 counts 0 to 4 and then wraps to 0, and
     * any other phase leaves the counter alone.
     */
    public final void tick() {
        if (this.phase != 0 && this.phase != 1) {
            if (this.phase != 2) {
                return;
            }

            if (this.frameCount > 3) {
                this.frameCount = 0;
                return;
            }
        }

        ++this.frameCount;
    }

    /**
     * Drops images, flags and all hit rectangles together, so the next show() recreates the
     * rectangles and loadResources reloads the rest.
     */
    private void releaseResources() {
        // game.unlockedMaps is not touched here, so the unlock state carries over to the next
        // load.
        this.mapImage = null;
        this.nextMapImage = null;
        this.curtainImage = null;
        this.classFlags = null;
        this.textLines = null;
        this.selectRect = null;
        this.backRect = null;
        this.prevRect = null;
        this.nextRect = null;
        this.scrollUpRect = null;
        this.scrollDownRect = null;
        this.holdFlags = null;
        System.gc();
    }

    /**
     * In phase 0, answer 0 starts the HTTP request and any other answer skips to phase 2 at map 0.
     * Later, answer 0 sends the SMS picked by the minValue/paidFlag test and shows a waiting
     * dialog.
     */
    public final void onChoice(int answer) {
      
        if (this.phase == 0) {
            if (answer == 0) {
                // The answer 0 leaves phase at 0 while the version report is POSTed with the
                // configured URL and text.
                new HttpRequestTask(this.game, GameConfig.versionReportUrl, GameConfig.versionText, "POST");
                return;
            } else {
                this.phase = 2;
                this.frameCount = 0;
                this.state.itemCount = 0;
                return;
            }
        }else
        {
            if (answer == 0) {
                // The first-payment case sends the send code and argument, and every other case
                // sends the retry pair. Either way a waiting dialog of type 1 opens.
                if (GameConfig.minValue == 1 && this.game.paidFlag == 0) {
                    this.game.sendSms(this.game.smsSendCode, this.game.smsSendArg);
                  
                } else {
                    this.game.sendSms(this.game.smsRetryCode, this.game.smsRetryArg);
                 
                }
                
                ChoiceDialog dialog = (ChoiceDialog)this.game.screens[0];
                dialog.open("短信发送中,请稍候...", 1);
            }
        }
            
    }

    /**
     * In the minValue 1, unpaid case only paidFlag is set. Otherwise the current
     * map is marked bought and the whole "class" array is saved.
     */
    public final void onSmsSent() {
        // In the unpaid minValue-1 case, paidFlag is set after the payment dialog opens, so the
        // next sent SMS takes the other branch.
        if (GameConfig.minValue == 1 && this.game.paidFlag == 0) {
            ChoiceDialog dialog = (ChoiceDialog)this.game.screens[0];
            dialog.open(GameConfig.paymentMessages[4], 0);
            
           
            this.game.paidFlag = 1;
        } else {
            // Only the current map's flag changes, but the whole array is rewritten to the "class"
            // record.
            this.classFlags[this.state.itemCount] = 1;
            RecordStoreUtil.writeIntArray("class", this.classFlags);
        }
    }
}
