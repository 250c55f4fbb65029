import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        assertTrue(GraphicsUtil.frameCount >= frame + 60);
        assertNotNull(world.sprites[0].frames[0]);
    }
}
