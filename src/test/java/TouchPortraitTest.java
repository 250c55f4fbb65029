/*
 * Boots a 360 by 640 screen and plays through the single bottom panel. It turns sound off, passes
 * the title, moves the menu selection right and back, and enters a level. It then holds one key,
 * checks its pressed flag and that the hero moves right, and ends on phase 77.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A tall screen: one key panel below the game, pressed by touch alone. */
public class TouchPortraitTest {
    private static TouchControls pads;

    /** The centre of a key of the bottom panel, as [x, y, w, h, code] in keyLayout. */
    private static void tap(int code) {
        for (int[] key : pads.keyLayout) {
            if (key[4] == code) {
                Game.touch(pads.bottomX + key[0] + key[2] / 2, pads.bottomY + key[1] + key[3] / 2);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    @Test
    public void theBottomPanelPlaysTheMenusAndALevel() {
        final SnowGameCanvas canvas = Game.boot("memory", 360, 640);
        Game.frames(3);
        pads = (TouchControls) Game.value(canvas, "screenLayout");
        assertEquals(60, TouchControls.panelX);
        assertTrue(pads.bottomY >= 350);
        tap(Game.RSK);
        assertEquals(0, canvas.soundLevel);
        Game.waitForState(1);
        tap(Game.OK);
        Game.waitForState(2);
        Game.frames(8);
        tap(Game.RIGHT);
        assertEquals(1, canvas.menuSelection);
        tap(Game.LEFT);
        assertEquals(0, canvas.menuSelection);
        tap(Game.OK);
        Game.waitForState(99);
        tap(Game.UP);
        tap(Game.OK);
        Game.waitForState(3);
        Player2 player = Game.playing();
        int x = player.posX;
        // Rows of keyLayout carry a sixth entry, a pressed flag that the asserts below read.
        int[] key = pads.keyLayout[13];
        assertEquals(54, key[4]);
        // pointerPressed is called directly, 5 pixels inside the key's top-left corner, so the key
        // stays held through the 10 frames that follow.
        canvas.pointerPressed(pads.bottomX + key[0] + 5, pads.bottomY + key[1] + 5);
        assertEquals("the pressed key is shown", 1, key[5]);
        Game.frames(10);
        // The release at 0, 0 still clears the flag, so clearing does not depend on where the
        // touch ends.
        canvas.pointerReleased(0, 0);
        assertEquals(0, key[5]);
        assertTrue(player.posX > x);
        tap(Game.LSK);
        assertEquals(77, SnowGameCanvas.phase);
    }
}
