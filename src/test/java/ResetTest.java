/*
 * Writes a 4-byte record into each of the two stores. It opens the options entry, moves UP from
 * the first row, which reaches the reset row, and presses OK. The left soft key then confirms.
 * Both stores must be gone and the MIDlet ended.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ResetTest {
    @Test
    public void confirmedResetDeletesBothSavesAndEnds() throws Exception {
        SnowGameCanvas canvas = Game.toMenu();
        String[] names = {"guanqia", "option_fjx"};
        for (String name : names) {
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(new byte[4], 0, 4);
            store.closeRecordStore();
            assertTrue(Resources.recordExists(name));
        }
        while (canvas.menuSelection != 2) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.OK);
        Game.press(Game.UP);
        Game.press(Game.OK);
        Game.frames(2);
        Game.press(Game.LSK);
        assertFalse(Resources.recordExists("guanqia"));
        assertFalse(Resources.recordExists("option_fjx"));
        assertTrue(Game.destroyed());
    }
}
