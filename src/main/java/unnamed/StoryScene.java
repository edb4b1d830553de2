package unnamed;

import javax.microedition.lcdui.Graphics;
import mtime.game.BaseScreen;
import mtime.game.GameEngine;

/**
 * Intro screen whose wrapped text scrolls up from below the text area. Once it has cleared the
 * top, it moves on after 20 more ticks; the next action or the skip box moves on at once.
 */
public final class StoryScene extends BaseScreen
{
    private byte phase = 0;
    /**
     * Scroll steps; each step lifts the text four pixels.
     */
    private short scroll = 0;
    /**
     * Counts ticks only after the text is done; draw() moves on at 20 or more.
     */
    private byte ticks = 0;
    /**
     * Skip hit box as x, y, width, height. All -1 until draw() first measures it.
     */
    private short[] skipBounds = null;
    private boolean textDone = false;

    public StoryScene(GameEngine game, Graphics graphics, byte screenId)
    {
        this.game = game;
        this.graphics = graphics;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        this.state = game.states[screenId];
        this.state.secondaryIndex = -1;
    }

    public final void show()
    {
        this.graphics = GameEngine.screenGraphics;

        // Keep the previous page in previousScreen, then record this page as the saved one.
        this.state.previousScreen = this.game.currentScreen;
        this.game.currentScreen = this.state.screenId;

        this.state.itemCount = 0;
        this.state.tertiaryIndex = 0;
        this.state.offset = 0;

        // Allocated once per show and marked -1 so draw() measures the box on its first draw.
        // goNext nulls it, so the next show allocates it again.
        if(this.skipBounds == null)
        {
            this.skipBounds = new short[4];
            for(byte i = 0; i < 4; i++)
            {
                this.skipBounds[i] = -1;
            }
        }
        // A null list makes draw() wrap the text again.
        this.state.effectList = null;

        this.scroll = 0;
        this.ticks = 0;
        this.textDone = false;
        this.phase = 0;
    }

    public final void draw()
    {
        int lineY = 0;
        // Leaves one font height on each side; for example, 240 wide with a 16 pixel font gives
        // 208.
        int maxWidth = this.game.screenWidth - (this.game.font.getHeight() << 1);

        GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 0, 0, 0, true);

        int usableHeight = this.game.screenHeight - (this.game.margin << 1);
        // Wraps once per show. primaryIndex keeps the line count and secondaryIndex how many lines
        // fit.
        if(this.state.effectList == null)
        {
            TextWrapper wrapper = new TextWrapper();
            this.state.effectList = wrapper.wrapText("\u4f20\u8bf4\u97e6\u5c0f\u5b9d\u6709\u4e03\u59bb\u516b\u59be,\u4e2a\u4e2a\u7f8e\u8273\u52a8\u4eba,"
                + "\u56fd\u8272\u5929\u9999,\u5978\u81e3\u87af\u62dc\u9634\u8c0b\u7b97\u5c3d,"
                + "\u4ee4\u5c0f\u5b9d\u75db\u5931\u5a07\u59bb,\u5c0f\u5b9d\u82e6\u6c42\u5bfb\u56de\u7231\u59bb\u7684\u65b9\u6cd5,"
                + "\u65e0\u610f\u95f4\u4e60\u5f97\u9ebb\u5c06\u7edd\u6280,\u52a0\u5c01\u6210\u4e3a\u97e6\u96c0\u58eb,"
                + "\u5c55\u5f00\u4e00\u6bb5\u89c5\u59bb\u4e4b\u65c5.\u98ce\u6d41\u97e6\u96c0\u58eb\u80fd\u5426\u5f97\u507f\u6240\u613f\u730e\u8273\u724c\u5a18,"
                + "\u518d\u4eab\u9f50\u4eba\u4e4b\u798f\uff1f",
                this.game.font, maxWidth, true);

            this.state.primaryIndex = (short)this.state.effectList.size();
            this.state.tertiaryIndex = 0;
            this.state.offset = 0;
            this.state.secondaryIndex = (short)(usableHeight / this.game.font.getHeight());
        }

        int lineCount = this.state.primaryIndex;
        int textTop = this.game.margin;
        this.graphics.setClip(0, textTop, this.game.screenWidth, usableHeight);

        int lineHeight = this.game.font.getHeight();
        int textX = this.game.font.getHeight();
        int i;
        // lines start below the text area and move up four pixels per scroll step
        for(i = 0; i < lineCount; i++)
        {
            lineY = textTop + usableHeight + i * lineHeight - (this.scroll << 2);
            // Skip lines whose bottom is already above the text area.
            if(lineY + lineHeight >= textTop)
            {
                GameEngine.drawText(this.graphics, textX, lineY, this.game.font, 16187193, (String)this.state.effectList.elementAt(i));
            }

            // Later lines sit lower still, so stop after the first one reaching below the area.
            if(lineY + lineHeight > textTop + usableHeight)
            {
                break;
            }
        }

        // every line has been shown and the text has scrolled past the top
        if(i == lineCount && lineY + lineHeight < textTop + usableHeight && textTop + usableHeight - (this.scroll << 2) <= textTop)
        {
            this.textDone = true;
        }

        this.graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
        String skipText = "\u8df3\u8fc7";

        int skipX = this.game.screenWidth - this.game.font.stringWidth(skipText);
        int skipY = this.game.screenHeight - this.game.font.getHeight();
        GameEngine.drawText(this.graphics, skipX, skipY, this.game.font, 16711680, skipText);

        if(this.skipBounds[0] == -1)
        {
            // The box reaches one font height left of and above the label. Its width is the label
            // plus one font height, and its height is two font heights.
            this.skipBounds[0] = (short)(skipX - this.game.font.getHeight());
            this.skipBounds[1] = (short)(skipY - this.game.font.getHeight());
            this.skipBounds[2] = (short)(this.game.font.stringWidth(skipText) + this.game.font.getHeight());
            this.skipBounds[3] = (short)(this.game.font.getHeight() << 1);
        }

        if(this.ticks >= 20)
        {
            this.goNext();
        }
    }

    public final void tick()
    {
        if(!this.textDone)
        {
            this.scroll++;
        }
        else
        {
            this.ticks++;
            // Wrap back to 0 so the byte counter stays well below 127.
            if(this.ticks > 100)
            {
                this.ticks = 0;
            }
        }
    }

    public final void onCommand(int keyCode, String label, int gameAction)
    {
        if(keyCode == this.game.rightSoftKey)
        {
            this.goNext();
        }
    }

    /**
     * Returns rightSoftKey inside the skip box, otherwise -1000. Unmeasured bounds of -1 fail the
     * non-negative check.
     */
    public final int hitTest(int x, int y)
    {
        short result = -1000;
        if(x >= this.skipBounds[0] && x <= this.skipBounds[0] + this.skipBounds[2] && y >= this.skipBounds[1] && y <= this.skipBounds[1] + this.skipBounds[3] && this.skipBounds[0] >= 0 && this.skipBounds[1] >= 0)
        {
            result = this.game.rightSoftKey;
        }
        return result;
    }
    
    /**
     * Shows map select screen 7, drops the wrapped text and hit box, and hands screen 7 to a
     * ResourceLoadThread.
     */
    private void goNext()
    {
        this.game.screens[7].show();
        this.state.effectList = null;
        this.skipBounds = null;
        new ResourceLoadThread(this.game, (byte)7);
    }
}
