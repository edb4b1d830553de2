/*
 * Opens the hand list (screen 5) through menu item 1. Its state holds the number of HAND_NAMES in
 * primaryIndex and the visible rows in secondaryIndex; that many DOWNs move offset to the visible
 * count with tertiaryIndex 1, one UP moves it back by one, and the right soft key returns to
 * screen 4.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.MahjongSolver;

public class HandListTest
{
    @Test
    public void menuItemOneListsExampleAndPresetHandsThatScrollAndBackReturns() throws Exception
    {
        Phone phone = new Phone();
        phone.toMenu(Phone.RIGHT_SOFT);
        phone.menuItem(1);
        phone.waitForHandList();
        assertEquals(MahjongSolver.HAND_NAMES.length, phone.game.states[5].primaryIndex);
        int visible = phone.game.states[5].secondaryIndex;
        for (int i = 0; i < visible; i++) {
            phone.action(Canvas.DOWN);
        }
        assertEquals(visible, phone.game.states[5].offset);
        assertEquals(1, phone.game.states[5].tertiaryIndex);
        phone.action(Canvas.UP);
        assertEquals(visible - 1, phone.game.states[5].offset);
        phone.key(Phone.RIGHT_SOFT);
        assertEquals(4, phone.game.currentScreen);
    }
}
