/*
 * Drives the level-select map, state 99, reached from the main menu's first entry: cursor moves,
 * the refusal of a locked block, going back, and starting a block with settings read from the
 * option_fjx record store.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MapTest {
    private static SnowGameCanvas openMap() {
        SnowGameCanvas canvas = Game.toMenu();
        while (canvas.menuSelection != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        Game.waitForState(99);
        return canvas;
    }

    @Test
    public void cursorWrapsALockedBlockRefusesAndRightSoftKeyGoesBack() {
        SnowGameCanvas canvas = openMap();
        // The map opens with the cursor on entry 5; UP wraps it to 0, and DOWN after key 56 brings
        // it to 4.
        assertEquals(5, Game.get(canvas, "mapCursor"));
        Game.press(Game.UP);
        assertEquals(0, Game.get(canvas, "mapCursor"));
        Game.press(56);
        Game.press(Game.DOWN);
        assertEquals(4, Game.get(canvas, "mapCursor"));
        Game.frames(2);
        // OK on the locked entry 4 keeps the map open and moves the cursor down to 3.
        Game.press(Game.OK);
        assertEquals("the locked block starts nothing", 99, canvas.state);
        assertEquals(3, Game.get(canvas, "mapCursor"));
        Game.press(Game.RSK);
        assertEquals(2, canvas.state);
        assertEquals(0, canvas.menuSelection);
    }

    @Test
    public void anOpenBlockStartsItsFirstLevelWithTheSavedLivesAndStocks() throws Exception {
        Game.canvas();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        // Four ints make 16 bytes, saved in the order startLives, swingPhase, swingTick and
        // jumpPhase, as the asserts below read them.
        data.writeInt(5);
        data.writeInt(1);
        data.writeInt(2);
        data.writeInt(3);
        RecordStore store = RecordStore.openRecordStore("option_fjx", true);
        store.addRecord(bytes.toByteArray(), 0, 16);
        store.closeRecordStore();
        SnowGameCanvas canvas = openMap();
        Game.press(Game.UP);
        Game.frames(2);
        Game.press(Game.OK);
        assertEquals(3, canvas.state);
        assertEquals(1, canvas.level);
        assertEquals(5, Game.get(canvas, "startLives"));
        Player2 player = canvas.world.player;
        assertEquals(1, player.swingPhase);
        assertEquals(2, player.swingTick);
        assertEquals(3, player.jumpPhase);
        // Deleting the store keeps it from reaching later tests in the same JVM.
        RecordStore.deleteRecordStore("option_fjx");
    }
}
