/*
 * Checks that booting shows the game canvas as the current screen, that the game thread keeps
 * drawing frames, and that level 1 is loaded with its tile layer and a first sprite.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class BootTest {
    @Test
    public void theCanvasIsCurrentAndItsGameThreadRuns() {
        final SnowGameCanvas canvas = Game.canvas();
        Game.waitFor("the canvas shown", new Game.Condition() {
            public boolean holds() {
                return canvas.isShown();
            }
        });
        assertSame(canvas, Display.getDisplay(SnowMidlet.instance).getCurrent());
        // GraphicsUtil.frameCount grows with each frame drawn, so ten more frames show the game
        // thread is running.
        int before = GraphicsUtil.frameCount;
        Game.frames(10);
        assertTrue(GraphicsUtil.frameCount >= before + 10);
        assertEquals(1, canvas.level);
        assertNotNull(canvas.stageScene.layer2);
        assertNotNull(canvas.world.sprites[0]);
    }
}
