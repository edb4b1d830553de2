/*
 * Shows a logo for a fixed number of ticks, then a prompt with two buttons that decides whether
 * music plays. During the logo stage, draw loads the logo and, if the engine lacks one, the cover
 * image, and resizes every screen except index 1 to the cover size. On frame 5 it loads the bar
 * images, starts the game and plays track 12. tick moves stage from 0 to 1 after displayFrames
 * ticks; before that onCommand ignores keys. Either softkey shows screen 4, starts a
 * ResourceLoadThread for it and drops both hit boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mtime.game.BaseScreen;
import mtime.game.GameEngine;

public final class MusicPromptScene extends BaseScreen
{
    /**
     * 0 draws the logo and ignores keys; 1 draws the prompt and accepts softkeys. Only tick
     * changes it.
     */
    private byte stage = 0;
    private Image logoImage = null;
    /**
     * With 20, the twentieth tick call sets stage to 1.
     */
    private int displayFrames = 20;
    private int frameCount = 0;
    /**
     * Button hit boxes as x, y, width, height, filled by the first prompt draw; onCommand nulls
     * both once a choice is made.
     */
    private short[] yesBounds = null;
    private short[] noBounds = null;

    public MusicPromptScene(GameEngine game, Graphics graphics, byte screenId)
    {
        this.game = game;
        this.graphics = graphics;
        this.state = game.states[screenId];

        // Both boxes start as four -1 entries, which draw reads as unmeasured and hitTest rejects
        // through its non-negative checks.
        if(this.yesBounds == null)
        {
            this.yesBounds = new short[4];
            this.noBounds = new short[4];
            for(byte i = 0; i < 4; i++)
            {
                this.yesBounds[i] = -1;
                this.noBounds[i] = -1;
            }
        }
    }

    public final void draw()
    {
        // The whole canvas is cleared to black each frame before either stage draws.
        GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, 0, 0, true);

        if(this.stage == 0)
        {
            // The null test keeps later frames from reloading the logo; the cover lives on the
            // engine and is loaded only if no earlier screen set it.
            if(this.logoImage == null)
            {
                try
                {
                    this.logoImage = Image.createImage("/picture/logo.png");

                    if(this.game.coverImage == null)
                    {
                        this.game.coverImage = Image.createImage("/picture/cover.png");

                        // adopt the cover image size as the canvas size and center it on a 240x320 screen
                        if(this.game.screenWidth != this.game.coverImage.getWidth() || this.game.screenHeight != this.game.coverImage.getHeight())
                        {
                            this.game.screenWidth = this.game.coverImage.getWidth();
                            this.game.screenHeight = this.game.coverImage.getHeight();

                            for(int screenIndex = 0; screenIndex < this.game.screens.length; screenIndex++)
                            {
                                // Screen index 1 is skipped and keeps its own size.
                                if(screenIndex != 1)
                                {
                                    this.game.screens[screenIndex].screenWidth = this.game.screenWidth;
                                    this.game.screens[screenIndex].screenHeight = this.game.screenHeight;
                                }
                            }

                            // Subtraction binds before the shift, so a 176 by 208 cover gives
                            // offsetX (240-176)>>1 = 32 and offsetY (320-208)>>1 = 56. The
                            // translate then centres all later drawing.
                            this.game.offsetX = (short)(240 - this.game.screenWidth >> 1);
                            this.game.offsetY = (short)(320 - this.game.screenHeight >> 1);
                            this.graphics.translate(this.game.offsetX, this.game.offsetY);
                            this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                        }

                        // The clip is reset to the canvas size whether or not the size changed.
                        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // Loads bar images on logo frame 5. margin becomes the bottom image height, which
            // StoryScene uses as its top and bottom margin.
            if(this.frameCount == 5)
            {
                try
                {
                    this.game.bottomEndImage = Image.createImage("/picture/bg_bottom_end.png");
                    this.game.margin = this.game.bottomEndImage.getHeight();
                    this.game.scrollBgImage = Image.createImage("/picture/scroll_bg.png");
                    this.game.scrollBarImage = Image.createImage("/picture/scroll_bar.png");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                // This runs on any draw while frameCount is 5, after the bar images are loaded or
                // have failed.
                this.game.startGame();
                this.game.playMusic((byte)12);
            }

            // Centres the logo: a 240-wide canvas and 100-wide logo give logoX 70.
            int logoX = this.game.screenWidth - this.logoImage.getWidth() >> 1;
            int logoY = this.game.screenHeight - this.logoImage.getHeight() >> 1;
            // logoX and logoY are the top-left corner.
            this.graphics.drawImage(this.logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // The prompt label is centred both ways from its measured width and the font height.
        int stringWidth = this.game.font.stringWidth("\u5f00\u542f\u97f3\u4e50?");
        int height = this.game.font.getHeight();
        int labelX = this.game.screenWidth - stringWidth >> 1;
        int labelY = this.game.screenHeight - height >> 1;
        GameEngine.drawText(this.graphics, labelX, labelY, this.game.font, 16777215, "\u5f00\u542f\u97f3\u4e50?");

        // One glyph's width is the padding unit. With a 16-pixel font and glyph, buttons are 16 +
        // 32 = 48 high, and buttonY is screenHeight - 48.
        int charWidth = this.game.font.stringWidth("\u5f3a");
        int buttonHeight = this.game.font.getHeight() + (charWidth << 1);
        String yesText = "\u5f00\u542f";
        int yesWidth = (charWidth << 1) + this.game.font.stringWidth(yesText);
        int buttonY = this.game.screenHeight - buttonHeight;

        // Recorded only on the first prompt draw; the yes box sits at the left edge, x 0.
        if(this.yesBounds[0] == -1)
        {
            this.yesBounds[0] = 0;
            this.yesBounds[1] = (short)buttonY;
            this.yesBounds[2] = (short)yesWidth;
            this.yesBounds[3] = (short)buttonHeight;
        }

        // Text is inset by one padding unit in both axes inside its box.
        GameEngine.drawText(this.graphics, charWidth, buttonY + charWidth, this.game.font, 16777215, yesText);

        String noText = "\u5173\u95ed";
        int noWidth = (charWidth << 1) + this.game.font.stringWidth(noText);
        // The no button is right-aligned, so its box ends at the canvas edge.
        int noX = this.game.screenWidth - noWidth;
        int noY = this.game.screenHeight - buttonHeight;

        if(this.noBounds[0] == -1)
        {
            this.noBounds[0] = (short)noX;
            this.noBounds[1] = (short)noY;
            this.noBounds[2] = (short)noWidth;
            this.noBounds[3] = (short)buttonHeight;
        }

        GameEngine.drawText(this.graphics, noX + charWidth, noY + charWidth, this.game.font, 16777215, noText);
    }

    public final void onCommand(int keyCode, String label, int gameAction)
    {
        if(this.stage == 0)
        {
            return;
        }

        // mapKey turns the raw code into an action. The left softkey turns music on and plays
        // track 12. The right softkey moves on without changing musicOn.
        int action = this.game.mapKey(keyCode);
        if(action == this.game.leftSoftKey || action == this.game.rightSoftKey)
        {
            if(action == this.game.leftSoftKey)
            {
                this.game.musicOn = true;
                this.game.playMusic((byte)12);
            }

            // Screen 4 is shown before its loader thread starts. The boxes are nulled afterwards
            // so the prompt can be collected.
            this.game.screens[4].show();
            new ResourceLoadThread(this.game, (byte)4);
            this.yesBounds = null;
            this.noBounds = null;

            System.gc();
        }
    }

    public final int hitTest(int x, int y)
    {
        // -1000 means no button was hit. If the boxes overlapped, the no box would win because it
        // is tested second.
        short result = -1000;

        // Edges are inclusive, so a 60-wide box at x 0 accepts x from 0 to 60. Unmeasured -1 boxes
        // fail the non-negative checks.
        if(x >= this.yesBounds[0] && x <= this.yesBounds[0] + this.yesBounds[2] && y >= this.yesBounds[1] && y <= this.yesBounds[1] + this.yesBounds[3] && this.yesBounds[0] >= 0 && this.yesBounds[1] >= 0)
        {
            result = this.game.leftSoftKey;
        }

        if(x >= this.noBounds[0] && x <= this.noBounds[0] + this.noBounds[2] && y >= this.noBounds[1] && y <= this.noBounds[1] + this.noBounds[3] && this.noBounds[0] >= 0 && this.noBounds[1] >= 0)
        {
            result = this.game.rightSoftKey;
        }

        return result;
    }

    public final void tick()
    {
        // Only the logo stage counts frames. Leaving it drops the logo image and requests
        // collection.
        if(this.stage == 0)
        {
            this.frameCount++;
            if(this.frameCount >= this.displayFrames)
            {
                this.stage = 1;
                this.logoImage = null;

                System.gc();
            }
        }
    }
}
