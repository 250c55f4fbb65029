/*
 * From the menu, one RIGHT press and a direct keyPressed(OK) on the canvas must end the MIDlet,
 * and afterwards the canvas state is still 2.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void moreGamesRequestsItsLinkAndEndsTheMidlet() {
        SnowGameCanvas canvas = Game.toMenu();
        Game.press(Game.RIGHT);
        canvas.keyPressed(Game.OK);
        Game.waitFor("the MIDlet ended", new Game.Condition() {
            public boolean holds() {
                return Game.destroyed();
            }
        });
        assertTrue(canvas.state == 2);
    }
}
