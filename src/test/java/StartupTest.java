/*
 * Walks through startup. In state 0 OK cannot answer the sound question, and the right soft key
 * turns sound off, mutes the volume and loads the logo. On the title, state 1, only OK moves on to
 * state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartupTest {
    @Test
    public void soundOffThenLogoTitleAndMenu() {
        SnowGameCanvas canvas = Game.canvas();
        Game.frames(3);
        assertEquals(0, canvas.state);
        Game.press(Game.OK);
        Game.frames(3);
        assertEquals("OK does not answer the sound question", 0, canvas.state);
        Game.press(Game.RSK);
        assertEquals(0, canvas.soundLevel);
        assertEquals(0, Game.get(SoundPlayer.class, "volume"));
        assertEquals("the options screen shows sound off", 1, canvas.soundMuted);
        Resources splash = (Resources) Game.value(canvas, "dialogScreen");
        assertNotNull("the logo is loaded for its first frame", Game.value(splash, "bgImage"));
        Game.waitForState(1);
        // Pressing raw key code 53 must leave the title in state 1.
        Game.press(53);
        Game.frames(3);
        assertEquals("only OK leaves the title", 1, canvas.state);
        Game.press(Game.OK);
        Game.waitForState(2);
    }
}
