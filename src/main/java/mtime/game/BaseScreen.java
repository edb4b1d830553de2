/*
 * Gives every screen the shared fields and hooks: the constructor leaves the engine, graphics,
 * state and size empty and marks the screen inactive but visible, and each hook does nothing until
 * a subclass such as MenuScreen overrides it.
 */
package mtime.game;

import javax.microedition.lcdui.Graphics;

import unnamed.TextPageState;

// Base class for screens; subclasses override only the hooks they need.
public class BaseScreen
{
    public GameEngine game;
    public Graphics graphics;
    public TextPageState state;
    public int screenWidth;
    public int screenHeight;
    public boolean active;
    public byte speed;
    public boolean visible;
    public short frameDelay;

    public BaseScreen() {
        this.game = null;
        this.graphics = null;
        this.state = null;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.active = false;
        this.speed = 1;
        this.visible = true;
        this.frameDelay = 100;
    }

    public void draw() {
    }

    public void show() {
    }

    public void onCommand(final int keyCode, final String label, final int gameAction) {
    }

    /**
     * -1000 is the no-hit value; MenuScreen.hitTest starts from the same code and keeps it when no
     * box holds the point.
     */
    public int hitTest(final int x, final int y) {
        return -1000;
    }

    public void onChoice(final int answer) {
    }

    public void onSmsSent() {
    }

    public void onSmsFailed() {
    }

    public void tick() {
    }

    public void loadResources() {
    }
}
