/*
 * Checks that the left soft key turns sound on at level 5 and volume 95, and that a later right
 * soft key press keeps level 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundOnTest {
    @Test
    public void leftSoftKeyTurnsSoundOn() {
        SnowGameCanvas canvas = Game.canvas();
        Game.press(Game.LSK);
        assertEquals(5, canvas.soundLevel);
        assertEquals(95, Game.get(SoundPlayer.class, "volume"));
        assertEquals(0, canvas.soundMuted);
        Game.waitForState(1);
        Game.press(Game.RSK);
        Game.frames(3);
        assertEquals(5, canvas.soundLevel);
    }
}
