/*
 * Fixed-size scene whose reset clears a ready flag and requests garbage collection; isReady
 * reports that flag, draw returns early while it is false, and key commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import mtime.game.BaseScreen;
import mtime.game.GameEngine;

public final class LoadingScene extends BaseScreen
{
    private boolean ready = false;

    public LoadingScene(GameEngine game, Graphics graphics, byte screenId)
    {
        this.game = game;
        this.graphics = graphics;
        // Both sides are seven font lines, so a 12-pixel font gives an 84 by 84 area.
        this.screenWidth = game.font.getHeight() * 7;
        this.screenHeight = game.font.getHeight() * 7;
        this.state = game.states[screenId];
    }

    public final void reset(boolean hard)
    {
        this.ready = false;
        System.gc();
    }

    public final boolean isReady()
    {
        return this.ready;
    }

    public final void draw()
    {
        if(!this.ready)
        {
            return;
        }
    }

    public final void onCommand(int keyCode, String label, int gameAction)
    {
    }
}
