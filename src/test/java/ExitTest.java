/*
 * Walks the main menu cursor to entry 5, opens the exit prompt (state 88) and confirms it with the
 * left soft key, which ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitConfirmedWithTheLeftSoftKeyEndsTheMidlet() {
        SnowGameCanvas canvas = Game.toMenu();
        while (canvas.menuSelection != 5) {
            Game.press(Game.LEFT);
        }
        Game.press(Game.OK);
        assertEquals(88, canvas.state);
        Game.frames(2);
        Game.press(Game.LSK);
        assertTrue(Game.destroyed());
    }
}
