package mtime.game;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.ChoiceDialog;

/** Starts the MIDlet in MicroEmulator without a window and plays it as a player would. */
final class Phone
{
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final GameEngine game;
    final Display display;

    /** Drawing, keys and taps hold the game's lock; checks hold it too, never seeing half a frame. */
    private static Object lock = new Object();

    /** A phone with no saved data. */
    Phone() throws Exception
    {
        this(java.nio.file.Files.createTempDirectory("mahjong").toString());
    }

    /** A phone whose record stores lie under home. */
    Phone(String home) throws Exception
    {
        System.setProperty("user.home", home);
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "mtime.game.GameMidlet"});
        this.game = (GameEngine)waitFor(new Check() {
            public Object get() {
                DisplayAccess display = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
                return display == null || !(display.getCurrent() instanceof GameEngine) ? null : display.getCurrent();
            }
        }, "the game on screen");
        lock = this.game;
        this.display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    interface Check
    {
        Object get() throws Exception;
    }

    /** Polls until the check gives a value other than null or false. */
    static Object waitFor(Check check, String what) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Object value;
            synchronized (lock) {
                value = check.get();
            }
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    void waitForScreen(final int screen) throws Exception
    {
        waitFor(new Check() {
            public Object get() {
                return Boolean.valueOf(game.currentScreen == screen);
            }
        }, "screen " + screen);
    }

    /** Presses and releases on one display, even if the press ends the MIDlet; waits until handled. */
    void key(int keyCode) throws Exception
    {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        this.handled();
    }

    void action(int gameAction) throws Exception
    {
        this.key(this.game.getKeyCode(gameAction));
    }

    void tap(int x, int y) throws Exception
    {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        access.pointerPressed(x, y);
        access.pointerReleased(x, y);
        this.handled();
    }

    /** Keys, taps and callSerially run in turn on one thread: waits until it ran all sent so far. */
    private void handled() throws Exception
    {
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        this.display.callSerially(new Runnable() {
            public void run() {
                done.set(true);
            }
        });
        waitFor(new Check() {
            public Object get() {
                return Boolean.valueOf(done.get() || !game.running);
            }
        }, "the input handled");
    }

    boolean dialogOpen()
    {
        return ((ChoiceDialog)this.game.screens[0]).isActive();
    }

    /** From the logo through the music prompt (left soft key: music on) to the main menu strip. */
    void toMenu(int musicKey) throws Exception
    {
        waitForField(game.screens[2], "stage", 1);
        this.key(musicKey);
        this.waitForScreen(4);
        waitForField(game.screens[4], "phase", 1);
        this.action(javax.microedition.lcdui.Canvas.FIRE);
        waitForField(game.screens[4], "phase", 2);
    }

    /** Moves the menu strip right to item and selects it. */
    void menuItem(int item) throws Exception
    {
        for (int i = 0; i < item; i++) {
            this.action(javax.microedition.lcdui.Canvas.RIGHT);
        }
        this.action(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** From the main menu strip to the map page (story skipped), answering 否 to the version report. */
    void toMap() throws Exception
    {
        this.menuItem(0);
        if (this.game.currentScreen == 3) {
            this.key(RIGHT_SOFT);
        }
        this.waitForScreen(7);
        this.answerReport(RIGHT_SOFT);
        this.waitForMapPage();
    }

    /** Waits for the loaded map page's question whether to send the version report; answers key. */
    void answerReport(int key) throws Exception
    {
        waitFor(new Check() {
            public Object get() {
                return Boolean.valueOf(dialogOpen() && game.currentScreen == 7);
            }
        }, "the version report question");
        this.key(key);
    }

    /** Waits until the map page shows a map, not loading or sliding. */
    void waitForMapPage() throws Exception
    {
        waitFor(new Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Byte)field(game.screens[7], "phase")).byteValue() == 2
                    && field(game.screens[7], "textLines") != null);
            }
        }, "the map page");
    }

    /** From the main menu strip to a round on map 0. */
    unnamed.MahjongScreen toRound() throws Exception
    {
        this.toMap();
        this.action(javax.microedition.lcdui.Canvas.FIRE);
        this.waitForScreen(10);
        return (unnamed.MahjongScreen)this.game.screens[10];
    }

    /** Waits until the round waits for player 0 (or has ended); returns its phase. */
    byte waitForTurn(final unnamed.MahjongScreen round) throws Exception
    {
        waitFor(new Check() {
            public Object get() throws Exception {
                byte phase = ((Byte)field(round, "phase")).byteValue();
                byte player = ((Byte)field(round, "currentPlayer")).byteValue();
                int sub = round.subPhase;
                return Boolean.valueOf(phase == 4 || phase == 3 && player == 0
                    && (sub == 1 || sub == 3 || sub == 5 || sub == 7 || sub == 11 || sub == 13 || sub == 15 || sub == 17));
            }
        }, "player 0's turn");
        return ((Byte)field(round, "phase")).byteValue();
    }

    /** Plays on, passing every offer (its last entry), until player 0 chooses a discard (subPhase
     *  15) or the round ends; returns the phase. */
    byte toDiscard(unnamed.MahjongScreen round) throws Exception
    {
        byte phase;
        while ((phase = this.waitForTurn(round)) == 3 && round.subPhase != 15) {
            if (round.subPhase == 1 || round.subPhase == 5 || round.subPhase == 11) {
                this.action(javax.microedition.lcdui.Canvas.LEFT);
            }
            this.action(javax.microedition.lcdui.Canvas.FIRE);
        }
        return phase;
    }

    /** Waits until the round's result panel is built, its points added. */
    static void waitForResult(final unnamed.MahjongScreen round) throws Exception
    {
        waitFor(new Check() {
            public Object get() {
                return round.state.effectList;
            }
        }, "the result panel");
    }

    /** Waits until the round shows the panel that a used trial opens instead of the deal. */
    static void waitForTrialOver(final unnamed.MahjongScreen round) throws Exception
    {
        waitFor(new Check() {
            public Object get() throws Exception {
                short[] ok = (short[])field(round, "okRect");
                return Boolean.valueOf(ok != null && ok[0] >= 0);
            }
        }, "the trial-over panel");
    }

    /** Waits until the hand list (screen 5) shows with its rows laid out. */
    void waitForHandList() throws Exception
    {
        this.waitForScreen(5);
        waitFor(new Check() {
            public Object get() {
                return Boolean.valueOf(game.states[5].primaryIndex != -1);
            }
        }, "the hand list");
    }

    /** Waits until the byte field name of owner holds value. */
    static void waitForField(final Object owner, final String name, final int value) throws Exception
    {
        waitFor(new Check() {
            public Object get() throws Exception {
                return Boolean.valueOf(((Byte)field(owner, name)).byteValue() == value);
            }
        }, name + " " + value);
    }

    static Object field(Object owner, String name) throws Exception
    {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
