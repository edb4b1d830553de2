/*
 * Starts the game: startApp builds the GameEngine once and shows it each time the app starts;
 * pauseApp stops the music but keeps the player; destroyApp stops the loop and releases the
 * player.
 */
package mtime.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    private GameEngine game = null;

    protected void startApp()
    {
        if (this.game == null) {
            this.game = new GameEngine(this);
        }
        Display.getDisplay(this).setCurrent(this.game);
    }

    protected void pauseApp()
    {
        this.game.stopMusic(false);
    }

    protected void destroyApp(boolean unconditional)
    {
        this.game.running = false;
        this.game.stopMusic(true);
    }
}
