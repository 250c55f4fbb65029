/*
 * Checks that starting block 0 loads level 1 with its 15 by 14 tile map, red monsters in the first
 * two sprite slots and the hero images, and that the game keeps running frames afterwards. It then
 * draws a one-pixel image through both alpha paths of GraphicsUtil and checks that the two target
 * pixels stay white.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest {
    @Test
    public void levelOneLoadsItsMapMonstersAndHeroAndKeepsRunning() {
        SnowGameCanvas canvas = Game.startBlock(0);
        assertEquals(1, canvas.level);
        TileMap map = canvas.stageScene;
        assertEquals(15, map.columns);
        assertEquals(14, map.rows);
        assertEquals(1, map.getTile(0, 13));
        assertEquals(1, map.getTile(0, 11));
        GameLevel world = canvas.world;
        assertTrue(world.sprites[0] instanceof RedMonEntity);
        assertTrue(world.sprites[1] instanceof RedMonEntity);
        assertNotNull(world.player.heroImages[67]);
        Player2 player = Game.playing();
        assertEquals(104, player.posX);
        int frame = GraphicsUtil.frameCount;
        Game.frames(60);
        // frameCount is a static counter, so the check compares against the value read just
        // before, not against zero.
        assertTrue(GraphicsUtil.frameCount >= frame + 60);
        assertNotNull(world.sprites[0].frames[0]);
    }

    @Test
    public void semiTransparentDrawsLeaveTheSecondKeyColourClear() {
        Game.startBlock(0);
        final Image target = Image.createImage(4, 4);
        final Image key = Image.createRGBImage(new int[] {0xFFFC00FC}, 1, 1, false);
        Game.arrange(new Runnable() {
            public void run() {
                Graphics screen = GraphicsUtil.screenGraphics;
                // Every draw goes to the static GraphicsUtil.screenGraphics, so it is swapped to
                // the test image for these two calls and restored afterwards, or later frames
                // would keep painting into the test image.
                GraphicsUtil.screenGraphics = target.getGraphics();
                GraphicsUtil.drawImageAlpha(key, 0, 0, 0, 128);
                GraphicsUtil.drawImageTransformed(key, 2, 2, 2, 0, 128);
                GraphicsUtil.screenGraphics = screen;
            }
        });
        int[] pixels = new int[16];
        target.getRGB(pixels, 0, 4, 0, 0, 4, 4);
        // getRGB fills row by row with stride 4, so index 0 is pixel (0,0) and index 10 is pixel
        // (2,2), where each image was drawn. The alpha byte is masked off, so only the colour is
        // checked.
        assertEquals(0xFFFFFF, pixels[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, pixels[10] & 0xFFFFFF);
    }
}
