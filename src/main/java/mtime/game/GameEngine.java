/*
 * Draws every screen of the game and routes its input through one Canvas. The constructor makes a
 * 240x320 off-screen image and its Graphics, twelve screens and twelve TextPageState objects, both
 * indexed by screen id, and then starts GameLoopThread. render draws the active screen into that
 * image and paint only copies it out; key and tap handlers lock on the canvas as render does, so a
 * frame is never drawn while input is changing a screen. An SMS send runs on two threads:
 * SmsSendThread sends, and run waits for it, then raises changePending with the sender's id so
 * switchScreen can report the result to that screen.
 */
package mtime.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.ChoiceDialog;
import unnamed.GameLoopThread;
import unnamed.HelpMenu;
import unnamed.LoadingScene;
import unnamed.MahjongScreen;
import unnamed.MahjongSolver;
import unnamed.MapSelectPage;
import unnamed.MenuScreen;
import unnamed.MenuScreen2;
import unnamed.MusicPromptScene;
import unnamed.RescueResultScreen;
import unnamed.RescueScreen;
import unnamed.SelectionScreen;
import unnamed.StoryScene;
import unnamed.TextPageState;

/**
 * The game's one Canvas: it owns the screens and their states, draws every screen into one
 * off-screen image, hands keys and taps to the current screen (or to the open dialog, screen 0),
 * and holds what the screens share: images, counts, music, SMS and HTTP results.
 */
public final class GameEngine extends Canvas implements Runnable
{
    /**
     * The Graphics of screenImage, handed to every screen at construction; all drawing goes into
     * that image, never straight to the display.
     */
    public static Graphics screenGraphics = null;

    private MIDlet midlet = null;
    /**
     * Made once at screenWidth x screenHeight in the constructor, so changing those fields later
     * does not resize it.
     */
    private Image screenImage = null;

    public int screenWidth = 240;
    public int screenHeight = 320;
    public TextPageState[] states = null;
    public BaseScreen[] screens = null;
    /**
     * Starts on screen 2, MusicPromptScene; the constructor sets it again after building the
     * screens.
     */
    public byte currentScreen = 2;
    /**
     * mapKey folds every soft-key code it knows into these two values, so screens only compare
     * against them.
     */
    public short leftSoftKey = -6;
    public short rightSoftKey = -7;
    public int margin = 0;
    public int footerHeight = 0;
    public int padding = 4;
    public Font font = null;
    /**
     * Subtracted from tap coordinates before hitTest, so screens test taps in their own drawing
     * space.
     */
    public short offsetX = 0;
    public short offsetY = 0;

    public Image arrowImage = null;
    public Image backgroundImage = null;
    public Image coverImage = null;
    public Image bottomImage = null;
    public Image bottomEndImage = null;
    public Image lineImage = null;
    public Image hintCornerImage = null;
    public Image scrollBgImage = null;
    public Image scrollBarImage = null;
    public Image supImage = null;
    public byte supColumns = 0;
    public byte supRows = 0;
    /**
     * Width and height of one tile frame in supImage, used by drawTiles.
     */
    public short[] cellSize = {0, 0};
    public Image bgUpImage = null;
    public Image tileCache = null;
    public Image toolFontImage = null;
    public byte toolFontRows = 0;
    public byte toolFontColumns = 0;
    public short[] toolFontSize = {0, 0};
    public Image toolImage = null;
    public byte toolColumns = 0;
    public byte toolRows = 0;
    public short[] toolSize = {0, 0};
    public Image xImage = null;
    public Image smallNumImage = null;
    public short[] smallNumFrameSize = {0, 0};
    public byte smallNumCount = 0;
    public byte smallNumIndex = 0;
    public Image bgFontImage = null;
    public byte bgFontFrame = 0;
    public byte bgFontFrameCount = 0;
    public short[] bgFontFrameSize = {0, 0};
    public Image smallMenuImage = null;
    public byte smallMenuIndex = 0;
    public byte smallMenuCount = 0;
    public short[] smallMenuFrameSize = {0, 0};
    public Image fontCache = null;
    public Image sideImage = null;

    public int[] itemCounts = {0, 0, 0};
    public int score = 0;
    public int paidFlag = 0;
    public int roundCount = 0;
    public int[] unlockedMaps = null;
    public boolean storyPending = true;
    public boolean needsRepaint = false;
    public byte pendingAction = 0;

    public boolean musicOn = false;
    public Player bgmPlayer = null;
    public Player activePlayer = null;
    byte musicMode = 0;

    public String smsNumber = null;
    public String smsText = null;
    /**
     * -1 while a send is under way; switchScreen treats 0 as sent and any other value as failed,
     * and run sets 1 if its wait is interrupted.
     */
    public int smsResult = -1;
    public String smsSendCode = "10669588";
    public String smsSendArg = "MJ1";
    public String smsRetryCode = "10669588";
    public String smsRetryArg = "MJ2";
    private SmsSendThread smsThread = null;
    /**
     * The screen that called sendSms; run copies it into pendingScreen when the send thread has
     * finished.
     */
    private byte smsSender = 0;

    public int requestState = 0;
    public String responseText = null;

    public boolean running = false;
    /**
     * Raised by run once a send result is ready for pendingScreen; a second run waits while it is
     * still raised.
     */
    public boolean changePending = false;
    public byte pendingScreen = 0;

    public GameEngine(MIDlet midlet)
    {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.screenImage = Image.createImage(this.screenWidth, this.screenHeight);
        screenGraphics = this.screenImage.getGraphics();
        // Each state learns its own index through screenId, so states[i] belongs to screens[i].
        this.states = new TextPageState[12];
        for (byte i = 0; i < 12; i++) {
            this.states[i] = new TextPageState();
            this.states[i].screenId = i;
        }
        this.screens = new BaseScreen[12];
        // The id given to each screen matches its array index; screen 0 is the dialog that
        // activeScreen puts above all others while it is open.
        this.screens[0] = new ChoiceDialog(this, screenGraphics, (byte)0);
        this.screens[1] = new LoadingScene(this, screenGraphics, (byte)1);
        this.screens[2] = new MusicPromptScene(this, screenGraphics, (byte)2);
        this.screens[3] = new StoryScene(this, screenGraphics, (byte)3);
        this.screens[4] = new MenuScreen2(this, screenGraphics, (byte)4);
        this.screens[5] = new MenuScreen(this, screenGraphics, (byte)5);
        this.screens[6] = new HelpMenu(this, screenGraphics, (byte)6);
        this.screens[7] = new MapSelectPage(this, screenGraphics, (byte)7);
        this.screens[8] = new SelectionScreen(this, screenGraphics, (byte)8);
        this.screens[9] = new RescueScreen(this, screenGraphics, (byte)9);
        this.screens[10] = new MahjongScreen(this, screenGraphics, (byte)10);
        this.screens[11] = new RescueResultScreen(this, screenGraphics, (byte)11);
        this.currentScreen = 2;
        this.running = true;
        // Started only after every screen exists and running is true.
        new GameLoopThread(this);
    }

    protected void paint(Graphics g)
    {
        // Only copies the finished frame; all drawing happens in render.
        g.drawImage(this.screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    // The open dialog takes over drawing and input.
    private BaseScreen activeScreen()
    {
        // While the dialog is active it receives the frame and all input, and the current screen
        // underneath is neither drawn nor told of keys.
        if (((ChoiceDialog)this.screens[0]).isActive()) {
            return this.screens[0];
        }
        return this.screens[this.currentScreen];
    }

    // Drawing and input take turns, so a key never changes a screen halfway through its frame.
    public void render()
    {
        synchronized (this) {
            this.activeScreen().draw();
            this.needsRepaint = false;
        }
        // serviceRepaints blocks until paint has copied screenImage, so the next render does not
        // draw into the image while it is still being copied.
        this.repaint();
        this.serviceRepaints();
    }

    // Applies, on the loop thread, the SMS result that the send thread left for screen.
    public synchronized void switchScreen(byte screen)
    {
        ChoiceDialog dialog = (ChoiceDialog)this.screens[0];
        // The dialog is closed before the screen hears the result, so a dialog the screen opens in
        // its handler stays open.
        dialog.setActive(false);
        if (this.smsResult == 0) {
            this.screens[screen].onSmsSent();
        } else {
            this.screens[screen].onSmsFailed();
            // The generic failure text is shown only if the failure handler opened no dialog of
            // its own; for example, smsResult 1 shows 短信未能发出(1).
            if (!dialog.isActive()) {
                dialog.open(new StringBuffer().append("短信未能发出(").append(this.smsResult).append(")").toString(), 1);
            }
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        this.activeScreen().onCommand(keyCode, null, this.actionOf(keyCode));
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        BaseScreen screen = this.activeScreen();
        // hitTest returns -1000 for a tap on nothing, -1001 to -1005 for a tap standing in for a
        // direction or fire, and any other value as a key code.
        int code = screen.hitTest(x - this.offsetX, y - this.offsetY);
        if (code == -1000) {
            return;
        }
        if (code <= -1001 && code >= -1005) {
            int[] actions = {UP, DOWN, LEFT, RIGHT, FIRE};
            // Maps -1001 to UP and -1005 to FIRE; for example, -1003 gives actions[2], LEFT, which
            // is sent with the device's key code for it.
            int action = actions[-1001 - code];
            screen.onCommand(this.getKeyCode(action), null, action);
        } else {
            screen.onCommand(code, null, this.actionOf(code));
        }
    }

    private int actionOf(int keyCode)
    {
        try {
            // getGameAction throws for codes that are not real keys, such as a code returned by
            // hitTest; those get action 0.
            return this.getGameAction(keyCode);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }

    public int mapKey(int keyCode)
    {
        // Different devices and emulators report the soft keys as -6/-7, -21/-22, 21/22 or
        // 57345/57346; all of them map to the two configured codes.
        if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == 57345) {
            return this.leftSoftKey;
        }
        if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == 57346) {
            return this.rightSoftKey;
        }
        return keyCode;
    }

    // Called once the logo's bars are loaded. The menu's first load creates the record stores and
    // reads the counts, so nothing else needs preparing here.
    public void startGame()
    {
    }

    public void exitGame()
    {
        // running is cleared before the MIDlet is destroyed, and the player is released.
        this.running = false;
        this.stopMusic(true);
        this.midlet.notifyDestroyed();
    }

    public void playMusic(byte mode)
    {
        // Only mode 12 does anything, and only while music is on; the player itself is built by
        // BgMusicThread.
        if (this.musicOn && mode == 12) {
            new BgMusicThread(this).start();
        }
    }

    // true plays from the beginning.
    public void startMusic(boolean fromStart) throws MediaException
    {
        // Does nothing while music is off or while no player has been built yet.
        if (this.musicOn && this.activePlayer != null) {
            if (fromStart) {
                this.activePlayer.setMediaTime(0);
            }
            this.activePlayer.start();
        }
    }

    // true also releases the player, so the next start builds it again.
    public void stopMusic(boolean release)
    {
        if (this.activePlayer == null) {
            return;
        }
        // A failed stop is only printed, and release still closes the player.
        try {
            this.activePlayer.stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        if (release) {
            this.activePlayer.close();
            this.activePlayer = null;
            this.bgmPlayer = null;
        }
    }

    public void playEffect(byte effect)
    {
        if (this.musicOn) {
            try {
                // Plays a 120 ms tone at volume 60 on MIDI note 60 + effect, so effect 0 plays
                // middle C and each step up is one semitone higher.
                Manager.playTone(60 + effect, 120, 60);
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    // The sending screen hears the result through switchScreen once the send thread ends.
    public void sendSms(String number, String text)
    {
        // smsResult is reset to -1 before either thread starts, so a result left from an earlier
        // send is never reported.
        this.smsNumber = number;
        this.smsText = text;
        this.smsResult = -1;
        this.smsSender = this.currentScreen;
        this.smsThread = new SmsSendThread(this);
        this.smsThread.start();
        // This second thread runs run(), which waits for the send and then hands the result to the
        // loop.
        new Thread(this).start();
    }

    public void run()
    {
        try {
            this.smsThread.join();
            // A send started by the sender's own answer waits until the loop has taken this one.
            while (this.changePending) {
                Thread.sleep(50);
            }
        } catch (InterruptedException ex) {
            this.smsResult = 1;
        }
        // pendingScreen is written before changePending is raised, so the screen id is already in
        // place when the flag is seen.
        this.pendingScreen = this.smsSender;
        this.changePending = true;
    }

    /**
     * Shows the HTTP reply text in the dialog with a single choice.
     */
    public void handleResponse()
    {
        ((ChoiceDialog)this.screens[0]).open(this.responseText, 1);
    }

    public void drawBackground(Graphics g)
    {
        // Covers the whole screen with corner arcs of 0, so the fill is a plain rectangle.
        fillBox(g, 0, 0, this.screenWidth, this.screenHeight, 0x5C2E0A, 0, 0, true);
    }

    public void drawCell(Graphics g, Image image, byte frame, byte columns, byte rows, int x, int y, int w, int h)
    {
        // With columns > 0 the sheet is a grid read row by row: frame 5 in 4 columns gives sx =
        // 1*w and sy = 1*h. With 0 columns it is one vertical strip, sy = frame*h. rows is not
        // read.
        int sx = 0;
        int sy = frame * h;
        if (columns > 0) {
            sx = frame % columns * w;
            sy = frame / columns * h;
        }
        g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSoftKeys(Graphics g, String left, String right, short[] leftArea, short[] rightArea)
    {
        this.drawSoftKeys(g, left, right, leftArea, rightArea, true);
    }

    // The bottom bar; labels are drawn while showLabels is true, their areas recorded always.
    public void drawSoftKeys(Graphics g, String left, String right, short[] leftArea, short[] rightArea, boolean showLabels)
    {
        int y = this.screenHeight - this.footerHeight;
        if (this.bottomImage != null) {
            g.drawImage(this.bottomImage, 0, y, Graphics.TOP | Graphics.LEFT);
        }
        // Centres the label in the footer: a footer of 30 and a font of 20 put the text 5 pixels
        // below the footer top.
        int textY = y + (this.footerHeight - this.font.getHeight() >> 1);
        if (left != null) {
            if (showLabels) {
                drawText(g, this.padding, textY, this.font, 16187193, left);
            }
            // The tap area is the label width plus padding on each side and is recorded even when
            // the label is hidden, so the key can still be tapped. A null label clears its area to
            // -1 instead.
            this.setArea(leftArea, 0, y, this.font.stringWidth(left) + (this.padding << 1), this.footerHeight);
        } else if (leftArea != null) {
            clearArea(leftArea);
        }
        if (right != null) {
            int w = this.font.stringWidth(right) + (this.padding << 1);
            if (showLabels) {
                // The right area ends at the screen edge; its text starts padding pixels inside
                // it.
                drawText(g, this.screenWidth - w + this.padding, textY, this.font, 16187193, right);
            }
            this.setArea(rightArea, this.screenWidth - w, y, w, this.footerHeight);
        } else if (rightArea != null) {
            clearArea(rightArea);
        }
    }

    private void setArea(short[] area, int x, int y, int w, int h)
    {
        // A null area is skipped, for callers that do not track taps.
        if (area != null) {
            area[0] = (short)x;
            area[1] = (short)y;
            area[2] = (short)w;
            area[3] = (short)h;
        }
    }

    public void fillPanel(Graphics g, int x, int y, int w, int h)
    {
        // The clip cuts off the last row and column of tiles where the image overruns the panel,
        // and it is then reset to the whole screen, so any clip set earlier is lost.
        g.setClip(x, y, w, h);
        for (int row = y; row < y + h; row += this.lineImage.getHeight()) {
            for (int col = x; col < x + w; col += this.lineImage.getWidth()) {
                g.drawImage(this.lineImage, col, row, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    // A bar across the middle; panel puts a dark box behind it, label adds the percentage.
    public void drawProgress(Graphics g, byte progress, boolean panel, boolean label)
    {
        // progress runs from 0 to 100: on a 240-wide screen the bar is 160 wide, and progress 50
        // fills 80 pixels.
        int w = this.screenWidth * 2 / 3;
        int h = this.font.getHeight();
        // Subtraction binds tighter than shift, so this is (screenWidth - w) / 2, which is 40 for
        // the example above.
        int x = this.screenWidth - w >> 1;
        int y = this.screenHeight - h >> 1;
        if (panel) {
            fillBox(g, x - 2, y - 2, w + 4, h + 4, 0, 0, 0, true);
        }
        fillBox(g, x, y, w, h, 16187193, 0, 0, false);
        fillBox(g, x, y, w * progress / 100, h, 16187193, 0, 0, true);
        if (label) {
            String text = progress + "%";
            drawText(g, this.screenWidth - this.font.stringWidth(text) >> 1, y + h + 2, this.font, 16777215, text);
        }
    }

    // tiles is two characters a tile, as MahjongSolver writes them.
    public void drawTiles(Graphics g, int x, int y, String tiles)
    {
        for (int i = 0; i < tiles.length() >> 1; i++) {
            // The frame is the suit's first frame plus the digit minus one; for example "B3" is
            // SUIT_OFFSETS[1] + 2. Tiles are spaced by bgUpImage's width, and an odd trailing
            // character is ignored.
            byte frame = (byte)(MahjongSolver.SUIT_OFFSETS[tiles.charAt(i << 1) - 'A'] + tiles.charAt((i << 1) + 1) - '1');
            this.drawCell(g, this.supImage, frame, this.supColumns, (byte)0, x + i * this.bgUpImage.getWidth(), y, this.cellSize[0], this.cellSize[1]);
        }
    }

    // The digits of value from a sheet of count digits in a row, after an optional sign image.
    public void drawNumber(Graphics g, int x, int y, int value, Image sign, Image digits, short[] size, byte count, byte row)
    {
        if (sign != null) {
            g.drawImage(sign, x, y, Graphics.TOP | Graphics.LEFT);
            x += sign.getWidth();
        }
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            // The digit frame is row*count + digit: with row 1, count 10 and the digit 7 it is
            // frame 17, which drawCell finds at column 7 of row 1.
            this.drawCell(g, digits, (byte)(row * count + text.charAt(i) - '0'), count, (byte)0, x + i * size[0], y, size[0], size[1]);
        }
    }

    public static void fillBox(Graphics g, int x, int y, int w, int h, int colour, int arcWidth, int arcHeight, boolean fill)
    {
        g.setColor(colour);
        if (fill) {
            g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
        } else {
            // The outline is drawn one pixel smaller, so it covers the same pixels as the filled
            // box of the same size.
            g.drawRoundRect(x, y, w - 1, h - 1, arcWidth, arcHeight);
        }
    }

    // A frame inset by inset pixels, with the corner image turned to each corner.
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int inset, Image corner)
    {
        g.setColor(16187193);
        g.drawRect(x + inset, y + inset, w - 1 - (inset << 1), h - 1 - (inset << 1));
        int cw = corner.getWidth();
        int ch = corner.getHeight();
        g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        // Top-left uses the image as it is, top-right mirrors it, bottom-left flips it top to
        // bottom, and bottom-right turns it 180 degrees.
        g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_MIRROR, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_MIRROR_ROT180, x, y + h - ch, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(corner, 0, 0, cw, ch, Sprite.TRANS_ROT180, x + w - cw, y + h - ch, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawText(Graphics g, int x, int y, Font font, int colour, String text)
    {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void clearArea(short[] area)
    {
        for (int i = 0; i < 4; i++) {
            // -1 in all four entries marks an area that taps cannot hit.
            area[i] = -1;
        }
    }

    // The size of one frame of a sheet; 0 columns or rows counts as one.
    public static void measureFrames(Image image, byte columns, byte rows, short[] size)
    {
        // A 200x60 image in 10 columns and 0 rows gives frames 20x60.
        size[0] = (short)(image.getWidth() / (columns > 0 ? columns : 1));
        size[1] = (short)(image.getHeight() / (rows > 0 ? rows : 1));
    }
}
