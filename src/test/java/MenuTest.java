/*
 * Drives the start menu with key presses sent through Game and checks the canvas's public
 * menuSelection and state fields, plus private fields that Game.get reads by name. Each test
 * starts from Game.toMenu. The open helper presses RIGHT until the wanted entry is selected and
 * then presses OK, so it relies on RIGHT reaching every entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuTest {
    /**
     * Never returns if RIGHT cannot reach entry. The wrap test shows the entries are numbered 0 to
     * 5.
     */
    private static void open(SnowGameCanvas canvas, int entry) {
        while (canvas.menuSelection != entry) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.OK);
    }

    @Test
    public void menuWrapsAroundItsSixEntries() {
        SnowGameCanvas canvas = Game.toMenu();
        // Starts from entry 0 so the wrap is tested from a known place: LEFT from 0 gives 5, and
        // key 54 from 5 moves forward back to 0.
        while (canvas.menuSelection != 0) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.LEFT);
        assertEquals(5, canvas.menuSelection);
        Game.press(54);
        assertEquals(0, canvas.menuSelection);
        Game.press(Game.LSK);
        assertEquals("soft keys do nothing in the menu", 2, canvas.state);
    }

    @Test
    public void helpAboutAndExitReturnWithTheRightSoftKey() {
        SnowGameCanvas canvas = Game.toMenu();
        // Each pair holds a menu entry and the state its screen must set. After two frames the
        // right soft key must give back state 2 with the same entry still selected, and the next
        // loop pass starts from that selection.
        int[][] entries = {{3, 7}, {4, 8}, {5, 88}};
        for (int[] entry : entries) {
            open(canvas, entry[0]);
            assertEquals(entry[1], canvas.state);
            Game.frames(2);
            Game.press(Game.RSK);
            assertEquals(2, canvas.state);
            assertEquals(entry[0], canvas.menuSelection);
        }
        // Leaving the exit entry's screen with the right soft key must not end the MIDlet.
        assertFalse(Game.destroyed());
    }

    @Test
    public void optionsChangeSoundAndSpeedAndCloseTheResetBox() {
        SnowGameCanvas canvas = Game.toMenu();
        open(canvas, 2);
        assertEquals(6, canvas.state);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals("three entries wrap", 0, Game.get(canvas, "optionCursor"));
        // On the first options row, RIGHT sets the sound volume to 0 and soundMuted to 1. LEFT
        // sets the volume to 95 and soundMuted to 0.
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get(SoundPlayer.class, "volume"));
        assertEquals(1, canvas.soundMuted);
        Game.press(Game.LEFT);
        assertEquals(95, Game.get(SoundPlayer.class, "volume"));
        assertEquals(0, canvas.soundMuted);
        // On the second row, RIGHT gives a speed of 40 and two more RIGHT presses give 0. LEFT
        // from 0 gives 80, which fits a cycle over 0, 40 and 80.
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        assertEquals(40, Game.get(canvas, "optionSpeed"));
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(0, Game.get(canvas, "optionSpeed"));
        Game.press(Game.LEFT);
        assertEquals(80, Game.get(canvas, "optionSpeed"));
        // RIGHT brings the speed back to 0 before the third row's OK opens the reset box. One
        // right soft key closes only the box and stays in state 6; a second one returns to the
        // menu on entry 2.
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(1, Game.get(canvas, "exitDialogOpen"));
        Game.frames(2);
        Game.press(Game.RSK);
        assertEquals(0, Game.get(canvas, "exitDialogOpen"));
        assertEquals(6, canvas.state);
        Game.press(Game.RSK);
        assertEquals(2, canvas.state);
        assertEquals(2, canvas.menuSelection);
    }
}
