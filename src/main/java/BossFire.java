/**
 * An animated fire hazard that loads four shared images, cycles them from a counter in tick, and
 * kills the player on contact. spawn places it and stores its direction argument in health. tick
 * picks one of the four frameTable rows and copies its image index, draw offsets, transform,
 * anchor and alpha into the fields that render draws with. The player hit box depends on frameNo,
 * and overlaps only reports a hit while frameNo is 1.
 */
public final class BossFire extends MovableEntity
{

    /**
     * There is one row per image. Each row holds the image index, the x and y draw offsets, the
     * transform, an extra value, the anchor and the alpha, and the rows differ only in the image.
     */
    private static short[][] frameTable = new short[][] {
        { 0, -16, -26, 0, 0, 0, 255 },
        { 1, -16, -26, 0, 0, 0, 255 },
        { 2, -16, -26, 0, 0, 0, 255 },
        { 3, -16, -26, 0, 0, 0, 255 }
    };

    private static byte[][] animSequences = new byte[][] { {
                0, 1, 2, 3
        }
    };

    /**
     * Images are loaded once per effectType into world.effectFrames and shared.
     */
    public BossFire(SnowGameCanvas canvas, int type)
    {
        super();
        game = canvas;
        effectType = type;
        imageCount = 4;
        // Every fire with the same effectType shares one image array, so only the first fire
        // created loads it.
        if (game.world.effectFrames[effectType] == null) {
                game.world.effectFrames[effectType] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss5Fire_.png", imageCount);
        }
    }


    public final void spawn(int x, int y, int dir) {
        posX = x;
        posY = y;
        health = dir;
    }

    public final boolean overlaps(int x, int y, int w, int h)
    {
        // Only frame number 1 has a hit box, which is 24 wide and 20 high, centred on posX and
        // ending at posY.
        if (frameNo != 1) {
            return false;
        }
        int i[] = new int[4];
        int j[] = new int[4];
        i[0] = x;
        i[1] = y;
        i[2] = w;
        i[3] = h;
        j[0] = posX - 12;
        j[1] = posY - 20;
        j[2] = 24;
        j[3] = 20;
        if (GraphicsUtil.rectsIntersect(i, j)) {
            return true;
        }
        return false;
    }

    public final void render()
    {
        GraphicsUtil.drawImageTransformed(game.world.effectFrames[effectType][imageIndex], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
    }


    public final int tick()
    {
        // The frame advances every 4 ticks, starting at frame 2 when typeId is 16; typeId 24 gives
        // 4, which wraps to frame 0. Java division truncates toward zero, so below 16 the value
        // can be negative (typeId 4 gives -1), and then the current frame is kept.
        int j = ((typeId - 16) / 4) % 4 + 2;
        int idx = 0;
        if (j >= 0) {
            if (j >= animSequences[idx].length) {
                j %= animSequences[idx].length;
            }
            short frame[] = frameTable[animSequences[idx][j]];
            imageIndex = frame[0];
            frameOffsetX = frame[1];
            frameOffsetY = frame[2];
            transform = frame[3];
            frameExtra = frame[4];
            drawAnchor = frame[5];
            drawAlpha = frame[6];
        }
        typeId++;
        return 1;
    }

    /**
     * Always returns 0. frameNo 0 uses a 14 px box and startDeath(0); any other value uses a 20
     * px box and startDeath(1).
     */
    public final int collideWithPlayer()
    {
        if (game.world.player.buildInputMask(0) != 0) {
            return 0;
        }
        if (game.world.player.state2 == 3) {
            return 0;
        }
        if (game.world.player.state2 == 100) {
            return 0;
        }
        int i[] = new int[4];
        int j[] = new int[4];

        // The player box is 16 by 16, sitting on the player's feet and centred on posX.
        i[0] = game.world.player.posX - 8;
        i[1] = game.world.player.posY - 16;
        i[2] = 16;
        i[3] = 16;
        if (frameNo == 0) {
            j[0] = posX - 7;
            j[1] = posY - 24;
            j[2] = 14;
            j[3] = 24;
        } else {
            j[0] = posX - 10;
            j[1] = posY - 24;
            j[2] = 20;
            j[3] = 24;
        }
        if (GraphicsUtil.rectsIntersect(i, j)) {
            if (frameNo == 0) {
                game.world.player.startDeath(0);
            } else {
                game.world.player.startDeath(1);
            }
        }
        return 0;
    }

    public final void onDamaged(int i)
    {
    }

    public final int collideWithSprites()
    {
        return 0;
    }
}
