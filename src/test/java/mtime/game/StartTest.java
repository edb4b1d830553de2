package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenMusicPromptThenMenuWhoseStripMovesAndWraps() throws Exception
    {
        Phone phone = new Phone();
        assertEquals(2, phone.game.currentScreen);
        phone.toMenu(Phone.RIGHT_SOFT);
        assertEquals(false, phone.game.musicOn);
        assertEquals(0, phone.game.states[4].offset);
        phone.action(Canvas.RIGHT);
        assertEquals(1, phone.game.states[4].offset);
        phone.action(Canvas.LEFT);
        phone.action(Canvas.LEFT);
        assertEquals(6, phone.game.states[4].offset);
    }
}
