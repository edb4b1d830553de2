/*
 * Runs main in a child JVM on a fresh home directory; it reaches the menu, writes the trial flag,
 * the "hold" and "class" arrays and the three item stores, and exits. The test then starts a phone
 * on the same home. The counts must load into itemCounts and both arrays must read back. The used
 * trial must open the round on its trial-over panel, with one attempt and phase 1.
 */
package mtime.game;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.MahjongScreen;
import unnamed.RecordStoreUtil;

public class SavedDataTest
{
    /** The first run, in a JVM of its own: reaches the menu, then stores what a long game leaves. */
    public static void main(String[] args) throws Exception
    {
        Phone phone = new Phone(args[0]);
        phone.toMenu(Phone.RIGHT_SOFT);
        RecordStoreUtil.writeInt("try", 1);
        RecordStoreUtil.writeIntArray("hold", new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        RecordStoreUtil.writeIntArray("class", new int[] {0, 0, 1, 0, 0, 0, 0, 0, 0, 0});
        RecordStoreUtil.writeInt("cp", 5);
        RecordStoreUtil.writeInt("hp", 6);
        RecordStoreUtil.writeInt("hx", 7);
        // An exception thrown before System.exit ends the child with a status other than 0, which
        // the parent's waitFor assertion catches.
        phone.game.exitGame();
        System.exit(0);
    }

    @Test
    public void recordStoresSurviveARestartAndTheTrialStaysUsed() throws Exception
    {
        String home = Files.createTempDirectory("mahjong").toString();
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), SavedDataTest.class.getName(), home)
            .inheritIO().start();
        assertEquals(0, first.waitFor());

        final Phone phone = new Phone(home);
        phone.toMenu(Phone.RIGHT_SOFT);
        assertEquals(5, phone.game.itemCounts[0]);
        assertEquals(6, phone.game.itemCounts[1]);
        assertEquals(7, phone.game.itemCounts[2]);
        assertEquals(1, RecordStoreUtil.readIntArray("hold")[0]);
        assertEquals(1, RecordStoreUtil.readIntArray("class")[2]);
        final MahjongScreen round = phone.toRound();
        Phone.waitForTrialOver(round);
        assertEquals(1, ((Byte)Phone.field(round, "attempts")).byteValue());
        assertEquals(1, ((Byte)Phone.field(round, "phase")).byteValue());
    }
}
