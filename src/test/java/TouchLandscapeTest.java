/*
 * Boots a 640 by 360 screen and plays only by touch. The left pad answers the sound question, the
 * title and the menu. The right pad backs out of state 6, raises the hero in a level and ends on
 * phase 82. The pad layout is read from the canvas once and kept in a static field that both tap
 * helpers use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A wide screen: a direction pad left of the game and a keypad right of it. */
public class TouchLandscapeTest {
    private static TouchControls pads;

    /**
     * Each layout row is [x, y, w, h, code] relative to the pad origin (x, y), and the touch lands
     * at the key's centre. For example, a row 10, 20, 40, 30 is tapped at x + 30, y + 35. A code
     * missing from the layout fails the test.
     */
    private static void tap(int[][] layout, int x, int y, int code) {
        for (int[] key : layout) {
            if (key[4] == code) {
                Game.touch(x + key[0] + key[2] / 2, y + key[1] + key[3] / 2);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static void left(int code) {
        tap(pads.dpadLayout, 0, pads.leftY, code);
    }

    private static void right(int code) {
        tap(pads.digitLayout, pads.rightX, pads.rightY, code);
    }

    @Test
    public void theSidePadsPlayTheMenusAndALevel() {
        SnowGameCanvas canvas = Game.boot("memory", 640, 360);
        Game.frames(3);
        pads = (TouchControls) Game.value(canvas, "screenLayout");
        assertEquals(200, TouchControls.panelX);
        assertTrue(pads.rightX >= 440);
        left(Game.LSK);
        assertEquals(5, canvas.soundLevel);
        Game.waitForState(1);
        left(Game.OK);
        Game.waitForState(2);
        Game.frames(8);
        left(Game.RIGHT);
        left(Game.RIGHT);
        assertEquals(2, canvas.menuSelection);
        left(Game.OK);
        assertEquals(6, canvas.state);
        right(Game.RSK);
        assertEquals(2, canvas.state);
        left(Game.LEFT);
        left(Game.LEFT);
        left(Game.OK);
        Game.waitForState(99);
        left(Game.UP);
        left(Game.OK);
        Game.waitForState(3);
        Player2 player = Game.playing();
        // hurtTimer is set far beyond the few frames the test runs.
        player.hurtTimer = 100000;
        int y = player.posY;
        right(50);
        Game.frames(6);
        assertTrue("2 jumps", player.posY < y);
        right(Game.RSK);
        assertEquals(82, SnowGameCanvas.phase);
    }
}
