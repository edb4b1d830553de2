/*
 * Drives the page shown after a round: a loading view first, then a picture view with a wrapped,
 * scrollable story panel and two soft keys. loadResources() fills the images and the saved rescue
 * flags and raises loadProgress; draw() shows that progress until loading is done and a minimum
 * number of frames has passed. It then fixes scorePercent, which sets how much of the picture a
 * shade covers and which story text and keys appear. onCommand() scrolls the panel until a soft
 * key sets choiceActive, and the next key leaves. Leaving either returns to the calling page,
 * possibly with the next unrescued map, or goes to screen 4. Each exit drops this screen's
 * resources and starts a ResourceLoadThread for the target.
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
 * Result screen for one round with girl girlIndex. While phase is 0 it shows a loading bar. At 1
 * it shows the score as a share of GameConfig.levelThresholds, saves a rescue to the "hold" record
 * store at 100%, and offers continue and return buttons.
 */
public final class RescueResultScreen extends BaseScreen
{
    // Screen state
    private byte phase = 0;
    /**
     * 0 while the story panel is shown and the arrow keys scroll it. A soft key sets 1, which
     * hides the panel, and the next key then decides where to go.
     */
    private byte choiceActive = 0;

    /**
     * In phase 0 both draw() and tick() raise it to time the loading view; in phase 1 tick()
     * cycles it from 0 to 4 for the arrow pulse.
     */
    private int frameCounter = 0;
    /**
     * Runs from 0 to 100. draw() leaves the loading state only at exactly 100.
     */
    private byte loadProgress = 0;

    /**
     * Index into GameConfig.levelThresholds, GameConfig.storyTexts and rescuedFlags, and the
     * number in the picture file name.
     */
    public byte girlIndex = 0;
    public int score = 0;

    private Image figureImage = null;
    private Image shadeImage = null;
    private Image axesImage = null;

    /**
     * Fixed once, when draw() leaves the loading view.
     */
    private int scorePercent = 0;
    /**
     * Flags read from the "hold" record store, one per story entry; a nonzero entry counts as
     * rescued.
     */
    private int[] rescuedFlags = null;
    /**
     * Touch boxes as {x, y, width, height}; an x or y of -1 means the box is not laid out, and
     * hitTest skips it.
     */
    private short[] continueButtonArea = null;
    private short[] returnButtonArea = null;
    private short[] upArrowArea = null;
    private short[] downArrowArea = null;
    /**
     * Set to storyTexts.length only when every flag is nonzero; draw() then hides the continue
     * key.
     */
    private byte allRescuedCount = 0;

    public RescueResultScreen(GameEngine game, Graphics graphics, byte screenId)
    {
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        this.state.secondaryIndex = -1;
    }

    public final void loadResources()
    {
        this.frameCounter = 0;
        this.loadProgress = 0;
        try
        {
            // Progress runs 2, 5, 8 and 11 through the loads and then jumps to 100.
            this.loadProgress = 2;
            Thread.sleep(500L);
            if (this.axesImage != null)
            {
                this.axesImage = null;
            }
            this.axesImage = Image.createImage("/picture/axes.png");
            this.loadProgress += 3;
            if (this.shadeImage != null)
            {
                this.shadeImage = null;
            }
            this.shadeImage = Image.createImage("/picture/shade.png");
            if (this.figureImage != null)
            {
                this.figureImage = null;
            }
            // For girlIndex 3 this loads "/picture/mm3.png".
            this.figureImage = Image.createImage(new StringBuffer().append("/picture/mm").append(this.girlIndex).append(".png").toString());
            this.loadProgress += 3;
            this.loadProgress += 3;
            this.rescuedFlags = RecordStoreUtil.readIntArray("hold");
            System.gc();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Progress reaches 100 even after an exception, so draw() leaves the loading view in
        // either case.
        this.loadProgress = 100;
    }

    /**
     * Records the calling page in previousScreen so continue can return to it. It makes this the
     * current page, resets scrolling and restarts the loading state.
     */
    public final void show()
    {
        this.graphics = GameEngine.screenGraphics;
        this.state.previousScreen = this.game.currentScreen;
        // This screen becomes the current one.
        this.game.currentScreen = this.state.screenId;
        this.state.itemCount = 0;
        this.state.offset = 0;
        this.state.itemList = null;
        this.state.tertiaryIndex = 0;
        // The boxes are allocated only when null, which happens on the first show and after
        // releaseImages().
        if (this.continueButtonArea == null)
        {
            this.continueButtonArea = new short[4];
            this.returnButtonArea = new short[4];
            this.upArrowArea = new short[4];
            this.downArrowArea = new short[4];
            byte i = 0;
            while (i < 4)
            {
                this.continueButtonArea[i] = -1;
                this.returnButtonArea[i] = -1;
                this.upArrowArea[i] = -1;
                this.downArrowArea[i] = -1;
                ++i;
            }
        }
        this.loadProgress = 0;
        this.frameCounter = 0;
        this.phase = 0;
        this.choiceActive = 0;
    }

    public final void draw()
    {
        if (this.phase == 0)
        {
            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            this.game.drawProgress(this.graphics, this.loadProgress, true, true);
            ++this.frameCounter;
            // The loading view stays at least 500 / frameDelay + 1 frames, so a frameDelay of 50
            // gives 11 frames, and it ends only once progress is exactly 100.
            if (500 / this.frameDelay + 1 <= this.frameCounter && this.loadProgress == 100)
            {
                this.phase = 1;
                this.frameCounter = 0;
                this.choiceActive = 0;
                // A score of zero or less gives 0, so the percentage is never negative.
                if (this.score <= 0)
                {
                    this.scorePercent = 0;
                }
                else
                {
                    // Integer division rounds down: a score of 750 with a threshold of 1000 gives
                    // 75, and 999 gives 99.
                    this.scorePercent = this.score * 100 / GameConfig.levelThresholds[this.girlIndex];
                }
                if (this.scorePercent >= 100)
                {
                    // The current entry is flagged and the whole array is written back to "hold";
                    // the return ends this frame, and the result view is painted on the next call.
                    this.rescuedFlags[this.girlIndex] = 1;
                    RecordStoreUtil.writeIntArray("hold", this.rescuedFlags);
                    return;
                }
            }
        }
        else if (this.phase == 1)
        {
            GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
            this.game.drawBackground(this.graphics);
            this.graphics.drawImage(this.axesImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            int axesHeight = this.axesImage.getHeight();
            int width = this.game.screenWidth;
            // The clip starts below the top axes bar and ends one bar height above the bottom
            // margin, where the lower bar sits at 100%.
            int clipHeight = this.game.screenHeight - (this.game.margin + (this.axesImage.getHeight() << 1));
            this.graphics.setClip(0, axesHeight, width, clipHeight);
            this.graphics.drawImage(this.figureImage, 0, axesHeight, Graphics.TOP | Graphics.LEFT);
            // The clip is restored to the full screen so later drawing is not cut.
            this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            if (this.scorePercent < 100)
            {
                int shadeHeight;
                // The shade covers the missing share: a 200 high shade at 75% gives 200 * 25 / 100
                // = 50 pixels.
                int shadeVisible = (shadeHeight = this.shadeImage.getHeight()) * (100 - this.scorePercent) / 100;
                // The second axes bar sits just above the shaded strip.
                int axesY = (this.game.screenHeight - this.game.margin - shadeVisible) - this.axesImage.getHeight();
                this.graphics.drawImage(this.axesImage, 0, axesY, Graphics.TOP | Graphics.LEFT);
                int axesBottom = axesY + this.axesImage.getHeight();
                int shadeWidth = this.game.screenWidth;
                // The shade image is bottom-aligned above the margin and clipped to the area below
                // the bar, whose height equals shadeVisible.
                int shadeY = this.game.screenHeight - this.shadeImage.getHeight() - this.game.margin;
                int shadeClipHeight = this.game.screenHeight - axesBottom - this.game.margin;
                this.graphics.setClip(0, axesBottom, shadeWidth, shadeClipHeight);
                this.graphics.drawImage(this.shadeImage, 0, shadeY, Graphics.TOP | Graphics.LEFT);
                this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            }
            else
            {
                // At 100% or more the bar sits at the bottom and no shade is drawn.
                int axesY = this.game.screenHeight - this.axesImage.getHeight() - this.game.margin;
                this.graphics.drawImage(this.axesImage, 0, axesY, Graphics.TOP | Graphics.LEFT);
            }
            if (this.choiceActive == 0)
            {
                // The text is wrapped once per show. show() sets itemList to null to force a
                // rebuild.
                if (this.state.itemList == null)
                {
                    this.state.itemList = new Vector();
                    String text;
                    // Below 100% the text is story entry 2 plus a fixed suffix with the score;
                    // otherwise it is entry 3 plus a fixed suffix.
                    if (this.scorePercent < 100)
                    {
                        text = new StringBuffer().append(GameConfig.storyTexts[this.girlIndex][2]).append("\u5f53\u524d\u7684\u79ef\u5206\u662f").append(this.score).append(",\u8bf7\u518d\u63a5\u518d\u5389.").toString();
                    }
                    else
                    {
                        text = new StringBuffer().append(GameConfig.storyTexts[this.girlIndex][3]).append("\u56fe\u7247\u5df1\u4fdd\u5b58\u81f3\u60a8\u7684\u753b\u518c\u91cc,\u7ee7\u7eed\u5417.").toString();
                        byte index;
                        // Finds the first unrescued entry. The current entry was already flagged
                        // when draw() saved it, so reaching the end means every entry is rescued.
                        for (index = 0; index < GameConfig.storyTexts.length && this.rescuedFlags[index] != 0; ++index);
                        if (index == GameConfig.storyTexts.length)
                        {
                            // Recording the count switches the text to the all-rescued suffix and,
                            // further below, hides the continue key.
                            this.allRescuedCount = index;
                            text = new StringBuffer().append(GameConfig.storyTexts[this.girlIndex][3]).append("\u56fe\u7247\u5df1\u4fdd\u5b58\u81f3\u60a8\u7684\u753b\u518c\u91cc,\u6240\u6709\u7f8e\u5973\u90fd\u62ef\u6551\u6210\u529f,\u8bf7\u67e5\u6536").toString();
                        }
                    }
                    TextWrapper textWrapper = new TextWrapper();
                    // The wrap width leaves one font height, which matches the text x of half a
                    // font height on each side.
                    int wrapWidth = this.game.screenWidth - this.game.font.getHeight();
                    this.state.itemList = textWrapper.wrapText(text, this.game.font, wrapWidth, true);
                    this.state.primaryIndex = (short)this.state.itemList.size();
                    this.state.tertiaryIndex = 0;
                    this.state.offset = 0;
                }

                int panelWidth = this.game.screenWidth;
                int panelHeight;
                // The panel is one font height taller than its rows and is capped at the usable
                // height; 5 rows with font 16 give 96.
                if ((panelHeight = (this.state.itemList.size() + 1) * this.game.font.getHeight()) > this.game.screenHeight - (this.game.margin << 1))
                {
                    panelHeight = this.game.screenHeight - (this.game.margin << 1);
                }

                // The panel's bottom edge sits one margin above the screen bottom.
                int panelY = this.game.screenHeight - panelHeight - this.game.margin;
                this.game.fillPanel(this.graphics, 0, panelY, panelWidth, panelHeight);
                // Visible rows are recomputed on every frame from the usable height, not from the
                // panel height.
                this.state.secondaryIndex = (short)((this.game.screenHeight - (this.game.margin << 1)) / this.game.font.getHeight());
                short count = this.state.primaryIndex;
                short first = this.state.tertiaryIndex;
                short visibleRows = this.state.secondaryIndex;

                for (byte row = (byte)first; row < count; ++row)
                {
                    int textX = this.game.font.getHeight() >> 1;
                    // Each row is placed half a font height inside the panel's top edge.
                    int textY = panelY + ((row - first) * this.game.font.getHeight()) + (this.game.font.getHeight() >> 1);
                    GameEngine.drawText(this.graphics, textX, textY, this.game.font, 16187193, (String)this.state.itemList.elementAt(row));
                    if (row >= (first + visibleRows) - 1)
                    {
                        break;
                    }
                }
                GameEngine.drawBorder(this.graphics, 0, panelY, panelWidth, panelHeight, 0, this.game.hintCornerImage);

                // Over frameCounter values 0..4 the pulse runs 0, 1, 1, 3, 4. The arrows move by
                // pulse thirds of the arrow width.
                byte pulse = (byte)this.frameCounter;
                if (this.frameCounter == 2)
                {
                    pulse = 1;
                }

                if (first > 0)
                {
                    int arrowX = (this.game.screenWidth - this.game.arrowImage.getHeight() >> 1);
                    int arrowY = this.game.arrowImage.getWidth() - ((pulse * this.game.arrowImage.getWidth()) / 3);
                    // TRANS_ROT90 turns the image by 90 degrees, so its on-screen width is the
                    // image height.
                    this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT90, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    // Recorded once per show() as a fixed strip at the top of the screen; the down
                    // box is anchored above the screen bottom in the same way.
                    if (this.upArrowArea[0] == -1)
                    {
                        this.upArrowArea[0] = (short)arrowX;
                        this.upArrowArea[1] = 0;
                        this.upArrowArea[2] = (short)this.game.arrowImage.getHeight();
                        this.upArrowArea[3] = (short)(this.game.arrowImage.getWidth() << 1);
                    }
                }
                if (first + visibleRows < count)
                {
                    int arrowX = (this.game.screenWidth - this.game.arrowImage.getHeight() >> 1);
                    int arrowY = (this.game.arrowImage.getHeight() + (this.state.secondaryIndex * this.game.font.getHeight())) + ((pulse * this.game.arrowImage.getWidth()) / 3);
                    this.graphics.drawRegion(this.game.arrowImage, 0, 0, this.game.arrowImage.getWidth(), this.game.arrowImage.getHeight(), Sprite.TRANS_ROT270, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
                    if (this.downArrowArea[0] == -1)
                    {
                        this.downArrowArea[0] = (short)arrowX;
                        this.downArrowArea[1] = (short)(this.game.screenHeight - (this.game.arrowImage.getWidth() << 1));
                        this.downArrowArea[2] = (short)this.game.arrowImage.getHeight();
                        this.downArrowArea[3] = (short)(this.game.arrowImage.getWidth() << 1);
                    }
                }
            }
            // When every entry is rescued, only the return key is drawn with its box, so the
            // continue box stays at -1.
            if (this.scorePercent >= 100 && this.allRescuedCount == GameConfig.storyTexts.length)
            {
                this.game.drawSoftKeys(this.graphics, null, "\u8fd4\u56de", null, this.returnButtonArea);
                return;
            }
            this.game.drawSoftKeys(this.graphics, "\u7ee7\u7eed", "\u8fd4\u56de", this.continueButtonArea, this.returnButtonArea);
        }
    }

    /**
     * The UP and DOWN game actions scroll the text. Ok or FIRE and cancel act only once
     * choiceActive is 1.
     */
    public final void onCommand(int keyCode, String label, int gameAction)
    {
        if (this.phase == 0)
        {
            // Input is ignored while loading.
            return;
        }


        if (this.phase == 1)
        {
            if (this.scorePercent >= 100)
            {
                // This block runs on every key press in the rescued branch.
                this.game.pendingAction = 0;
                int index;
                // The first unrescued entry gets its map unlocked.
                for (index = 0; index < GameConfig.storyTexts.length; ++index)
                {
                    if (this.rescuedFlags[index] == 0)
                    {
                        this.game.unlockedMaps[index] = 1;
                        break;
                    }
                }

                // Some entries remain. Ok starts the calling mahjong page again with mapIndex set
                // to that entry and totalScore reset.
                if (index < GameConfig.storyTexts.length)
                {
                    if (this.choiceActive == 0)
                    {
                        if (gameAction == Canvas.UP)
                        {
                            if (this.state.tertiaryIndex <= 0)
                            {
                                this.state.offset = 0;
                                this.state.tertiaryIndex = 0;
                            }
                            else
                            {
                                --this.state.tertiaryIndex;
                                this.state.offset = this.state.tertiaryIndex;
                            }
                            GameEngine.clearArea(this.upArrowArea);
                            GameEngine.clearArea(this.downArrowArea);
                            return;
                        }
                        if (gameAction == Canvas.DOWN)
                        {
                            if (this.state.primaryIndex > this.state.secondaryIndex && this.state.secondaryIndex + this.state.tertiaryIndex < this.state.primaryIndex)
                            {
                                ++this.state.tertiaryIndex;
                                this.state.offset = this.state.tertiaryIndex;
                            }
                            GameEngine.clearArea(this.upArrowArea);
                            GameEngine.clearArea(this.downArrowArea);
                            return;
                        }
                        // Only the two soft keys move on to the choice step.
                        if (keyCode != this.game.leftSoftKey && keyCode != this.game.rightSoftKey)
                        {
                            return;
                        }
                        this.choiceActive = 1;
                        return;
                    }

                    // With the choice active, only the left soft key or FIRE continues; the right
                    // soft key goes to screen 4.
                    if (keyCode != this.game.leftSoftKey && gameAction != Canvas.FIRE)
                    {
                        if (keyCode == this.game.rightSoftKey)
                        {
                            // Screen 4's show() runs before this screen drops its resources and
                            // its resources start loading.
                            this.game.screens[4].show();
                            this.releaseImages();
                            new ResourceLoadThread(this.game, (byte)4);
                        }
                        return;
                    }

                    // Assumes the calling page is a MahjongScreen, because the cast throws
                    // otherwise.
                    MahjongScreen mahjong = (MahjongScreen) this.game.screens[this.state.previousScreen];
                    mahjong.mapIndex = (byte) index;
                    mahjong.totalScore = 0;
                    // currentScreen is switched before the load thread for that page starts.
                    this.game.currentScreen = this.state.previousScreen;
                    this.releaseImages();
                    new ResourceLoadThread(this.game, this.state.previousScreen);
                    return;
                }

                // Every entry is rescued: after the choice step only the right soft key does
                // anything, matching the hidden continue key.
                if (this.choiceActive == 0)
                {
                    if (gameAction == Canvas.UP)
                    {
                        if (this.state.tertiaryIndex <= 0)
                        {
                            this.state.offset = 0;
                            this.state.tertiaryIndex = 0;
                        }
                        else
                        {
                            --this.state.tertiaryIndex;
                            this.state.offset = this.state.tertiaryIndex;
                        }
                        GameEngine.clearArea(this.upArrowArea);
                        GameEngine.clearArea(this.downArrowArea);
                        return;
                    }
                    if (gameAction == Canvas.DOWN)
                    {
                        if (this.state.primaryIndex > this.state.secondaryIndex && this.state.secondaryIndex + this.state.tertiaryIndex < this.state.primaryIndex)
                        {
                            ++this.state.tertiaryIndex;
                            this.state.offset = this.state.tertiaryIndex;
                        }
                        GameEngine.clearArea(this.upArrowArea);
                        GameEngine.clearArea(this.downArrowArea);
                        return;
                    }
                    if (keyCode != this.game.leftSoftKey && keyCode != this.game.rightSoftKey)
                    {
                        return;
                    }
                    this.choiceActive = 1;
                    return;
                }

                if (keyCode == this.game.rightSoftKey)
                {
                    this.game.screens[4].show();
                    this.releaseImages();
                    new ResourceLoadThread(this.game, (byte)4);
                }
                return;
            }


            // Below 100% the same scroll and choice steps apply.
            if (this.choiceActive == 0)
            {
                if (gameAction == Canvas.UP)
                {
                    if (this.state.tertiaryIndex <= 0)
                    {
                        this.state.offset = 0;
                        this.state.tertiaryIndex = 0;
                    }
                    else
                    {
                        --this.state.tertiaryIndex;
                        this.state.offset = this.state.tertiaryIndex;
                    }
                    GameEngine.clearArea(this.upArrowArea);
                    GameEngine.clearArea(this.downArrowArea);
                    return;
                }
                if (gameAction == Canvas.DOWN)
                {
                    if (this.state.primaryIndex > this.state.secondaryIndex && this.state.secondaryIndex + this.state.tertiaryIndex < this.state.primaryIndex)
                    {
                        ++this.state.tertiaryIndex;
                        this.state.offset = this.state.tertiaryIndex;
                    }
                    GameEngine.clearArea(this.upArrowArea);
                    GameEngine.clearArea(this.downArrowArea);
                    return;
                }
                if (keyCode != this.game.leftSoftKey && keyCode != this.game.rightSoftKey)
                {
                    return;
                }
                this.choiceActive = 1;
                return;
            }

            // Continue returns to the calling page unchanged, so the same map is played again.
            if (keyCode == this.game.leftSoftKey || gameAction == Canvas.FIRE)
            {
                this.game.currentScreen = this.state.previousScreen;
                this.releaseImages();
                new ResourceLoadThread(this.game, this.state.previousScreen);
                return;
            }
            if (keyCode == this.game.rightSoftKey)
            {
                // The right soft key also clears pendingAction before it goes to screen 4.
                this.game.pendingAction = 0;
                this.game.screens[4].show();
                this.releaseImages();
                new ResourceLoadThread(this.game, (byte)4);
                return;
            }
        }
    }

    // Returns the key code under the point; -1001 / -1002 stand for the up / down scroll arrows
    public final int hitTest(int x, int y)
    {
        // -1000 means no box was hit. Later matches overwrite earlier ones, so the arrows win
        // where boxes overlap.
        short result = -1000;
        if (x >= this.continueButtonArea[0] && x <= this.continueButtonArea[0] + this.continueButtonArea[2] && y >= this.continueButtonArea[1] && y <= this.continueButtonArea[1] + this.continueButtonArea[3] && this.continueButtonArea[0] >= 0 && this.continueButtonArea[1] >= 0)
        {
            result = this.game.leftSoftKey;
        }
        if (x >= this.returnButtonArea[0] && x <= this.returnButtonArea[0] + this.returnButtonArea[2] && y >= this.returnButtonArea[1] && y <= this.returnButtonArea[1] + this.returnButtonArea[3] && this.returnButtonArea[0] >= 0 && this.returnButtonArea[1] >= 0)
        {
            result = this.game.rightSoftKey;
        }
        if (x >= this.upArrowArea[0] && x <= this.upArrowArea[0] + this.upArrowArea[2] && y >= this.upArrowArea[1] && y <= this.upArrowArea[1] + this.upArrowArea[3] && this.upArrowArea[0] >= 0 && this.upArrowArea[1] >= 0)
        {
            result = -1001;
        }
        if (x >= this.downArrowArea[0] && x <= this.downArrowArea[0] + this.downArrowArea[2] && y >= this.downArrowArea[1] && y <= this.downArrowArea[1] + this.downArrowArea[3] && this.downArrowArea[0] >= 0 && this.downArrowArea[1] >= 0)
        {
            result = -1002;
        }
        return result;
    }

    public final void tick()
    {
        // Phase 0 counts up without a bound for the loading timer; phase 1 cycles 0 to 4; any
        // other phase leaves the counter unchanged.
        if (this.phase != 0)
        {
            if (this.phase != 1)
            {
                return;
            }
            if (this.frameCounter > 3)
            {
                this.frameCounter = 0;
                return;
            }
        }
        ++this.frameCounter;
    }

    /**
     * Drops the images, flags, text and areas before leaving. show() reallocates the areas because
     * they are null.
     */
    private void releaseImages()
    {
        this.figureImage = null;
        this.shadeImage = null;
        this.axesImage = null;
        this.rescuedFlags = null;
        this.state.itemList = null;
        this.continueButtonArea = null;
        this.returnButtonArea = null;
        this.upArrowArea = null;
        this.downArrowArea = null;
        System.gc();
    }
}
