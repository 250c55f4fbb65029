/*
 * Runs a boss actor whose state lives in speed, with one waitTicks counter that tick advances and
 * every state reads. placeAt sets the hit points and the waiting state. tick then alternates
 * between waiting and a cycle that bobs the boss and fires shots. addSnow and knockAway lower
 * health through adjustHealth, and at zero the boss switches to the defeated state, where it rises
 * and then sinks. render draws the frame that tick last loaded, flashes it while the hit timers
 * count down and stacks overlays as health falls.
 */
import javax.microedition.lcdui.Image;

/**
 * Boss whose state lives in speed: 51 waits, 52 bobs and fires, and 4 is defeated. Its hit points
 * are kept in health.
 */
public final class FloorBoss3 extends Actor
{
    public FloorBoss3(SnowGameCanvas game)
    {
		stage = game;
        offsetY = 4;
        // Slot 21 is cleared here, so the branch below reloads the image sequence from file and
        // stores it back in the slot.
        stage.world.frameImages[21] = null;
        if(stage.world.frameImages[21] != null)
        {
            frames = stage.world.frameImages[21];
        } else
        {
            // offsetY is 4 at this point, and render also uses it as the exclusive upper bound for
            // frame indices.
            stage.world.frameImages[21] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss5_.png", offsetY);
            frames = stage.world.frameImages[21];
        }
        bodyImages = new Image[4];
        // The four overlay images come from the names Other/Other35 through Other/Other38.
        for(int i = 0; i < 4; i++)
            bodyImages[i] = GraphicsUtil.loadImage("Other/Other".concat(String.valueOf(i + 35)));

        spinCounter = 0;
        extraCount = GraphicsUtil.originX;
    }

    final void placeAt(int x, int y, int facing)
    {
        this.facing = facing;
        frameCount = x;
        targetY = y;
        setPosition(x, y);
        maxHealth = 1100;
        // Starts with 1100 hit points, so the overlay thresholds of 600, 400 and 200 in render()
        // are crossed as damage builds up.
        health = maxHealth;
        speed = 51;
        waitTicks = 0;
        // mode3 copies facing and sets the wait length in tick: 128 ticks for 0, and 172 ticks for
        // 1 on the first wait only.
        mode3 = facing;
    }

    final void render()
    {
        // Nothing is drawn before global frame 182, which matches the early return in tick().
        if(SnowGameCanvas.frameCount < 182)
            return;
        int frame = imageIndex;
        if(speed != 4)
            if(recoilTimer > 0)
            {
                // While recoil runs, imageIndex+1 is shown on three ticks out of four. knockAway
                // raises recoilTimer from -1 to 31, which gives 31 ticks of flashing.
                if(recoilTimer % 4 != 0)
                    frame = imageIndex + 1;
                else
                    frame = imageIndex;
                recoilTimer--;
                if(shotFlash >= 0)
                    shotFlash--;
            } else
            if(shotFlash >= 0)
            {
                if(shotFlash % 4 != 0)
                    frame = imageIndex + 1;
                shotFlash--;
            }
        // The flashed frame is imageIndex+1. The frame tables only use image indices 0 and 2, so
        // the largest index reached is 3, which is below 4.
        if(frame >= offsetY)
        {
            System.out.println("Out");
            return;
        }
        GraphicsUtil.drawImageTransformed(frames[frame], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
        if(speed != 4)
        {
            // The overlays stack up: one below 601 hit points, two below 401 and three below 201.
            // Each cycles through the four images every two global frames and is mirrored with
            // transform 2 when facing is nonzero.
            if(health <= 600)
                GraphicsUtil.drawImageTransformed(bodyImages[(GraphicsUtil.frameCount >> 1) % 4], posX, posY - 35, facing != 0 ? 2 : 0, 33, 255);
            if(health <= 400)
                GraphicsUtil.drawImageTransformed(bodyImages[(GraphicsUtil.frameCount >> 1) % 4], posX, posY, facing != 0 ? 2 : 0, 33, 255);
            if(health <= 200)
                GraphicsUtil.drawImageTransformed(bodyImages[(GraphicsUtil.frameCount >> 1) % 4], posX, posY + 30, facing != 0 ? 2 : 0, 33, 255);
        }
    }

    final int tick()
    {
        if(SnowGameCanvas.frameCount < 182)
            return 1;
        if(speed == 51)
        {
            loadFrame(facing == 0 ? 0 : 1, 0);
            if(mode3 == 0)
            {
                if(waitTicks == 128)
                {
                    speed = 52;
                    // -1 becomes 0 after the increment at the end of tick, so the bob cycle starts
                    // at tick 0.
                    waitTicks = -1;
                }
            } else
            if(mode3 == 1 && waitTicks == 172)
            {
                speed = 52;
                waitTicks = -1;
            }
        } else
        if(speed == 52)
        {
            loadFrame(facing == 0 ? 0 : 1, 0);
            // On odd ticks from 0 to 31 the boss moves up 1 pixel, 16 pixels in total. It holds
            // from 32 to 59, then sinks the same 16 pixels back from 60 to 91.
            if(waitTicks < 32)
                translate(0, waitTicks % 2 != 0 ? -1 : 0);
            else
            if(waitTicks >= 60)
                if(waitTicks < 92)
                    translate(0, waitTicks % 2 != 0 ? 1 : 0);
                else
                if(waitTicks == 92)
                {
                    // mode3 0 restarts at 0 and waits 128 ticks again. mode3 1 resumes at 44 and
                    // waits until 172, which is also 128 ticks after the first long wait.
                    if(mode3 == 0)
                        waitTicks = -1;
                    else
                    if(mode3 == 1)
                        waitTicks = 43;
                    speed = 51;
                }
            if(mode3 == 0)
            {
                int roll;
                // Shots fire at ticks 32, 50 and 62, each only when randomBelow(20) returns more
                // than 0. They spawn on the side the boss faces.
                if(waitTicks == 32 && (roll = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 15 : -15), posY + 18, facing);
                int roll1;
                if(waitTicks == 50 && (roll1 = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 17 : -17), posY + 20, facing);
                int roll2;
                if(waitTicks == 62 && (roll2 = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 10 : -10), posY + 20, facing);
            }
            if(mode3 == 1)
            {
                int roll;
                if(waitTicks == 32 && (roll = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 15 : -15), posY + 18, facing);
                int roll1;
                if(waitTicks == 50 && (roll1 = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 17 : -17), posY + 20, facing);
                int roll2;
                if(waitTicks == 62 && (roll2 = GraphicsUtil.randomBelow(20)) > 0)
                    stage.world.spawnEffect(9, posX + (facing != 0 ? 10 : -10), posY + 20, facing);
            }
        } else
        if(speed == 4)
        {
            loadFrame(facing == 0 ? 2 : 3, 0);
            // When defeated, mode 0 moves up until posY is 156, then mode 1 moves down until posY
            // is 172, and phase 1 holds the frame.
            if(phase == 0)
            {
                if(mode == 0)
                {
                    if(posY > 156)
                        translate(0, -1);
                    else
                    if(posY == 156)
                        mode = 1;
                } else
                if(mode == 1)
                    if(posY < 172)
                        translate(0, 1);
                    else
                    if(posY == 172)
                        phase = 1;
            } else
            if(phase == 1)
                loadFrame(facing == 0 ? 2 : 3, 0);
        }
        // waitTicks advances on every tick after global frame 182, whatever the state.
        waitTicks++;
        return 0;
    }

    final void launchAt(int dx, int dy, int dir)
    {
    }

    final int collideWithPlayer()
    {
        Player2 player;
        // Every path returns 0. No contact is checked while the input mask is nonzero, while
        // state2 is 3 or 100, or once the boss is defeated.
        if((player = stage.world.player).buildInputMask(0) != 0)
            return 0;
        if(stage.world.player.state2 == 3)
            return 0;
        if(stage.world.player.state2 == 100)
            return 0;
        if(speed == 4)
            return 0;
        Player2 playerA;
        Player2 playerB;
        Player2 playerC;
        // A zone kills the player regardless of the boss position: posX from 61 to 194 with the
        // player's top, posY-12, at or above bossY+137.
        if((playerA = stage.world.player).posX > 60 && (playerB = stage.world.player).posX < 195 && (playerC = stage.world.player).posY - 12 <= stage.stageScene.bossY + 137)
            stage.world.player.startDeath(0);
        int[] playerBox = new int[4];
        int[] bossBox = new int[4];
        Player2 playerD;
        // The player box is 12 by 12 with its bottom at posY. The boss box is 40 by 48, centred on
        // posX with its bottom at posY, which matches getWidth and getHeight.
        playerBox[0] = (playerD = stage.world.player).posX - 6;
        Player2 playerE;
        playerBox[1] = (playerE = stage.world.player).posY - 12;
        playerBox[2] = 12;
        playerBox[3] = 12;
        FloorBoss3 self = this;
        int posX = this.posX;
        FloorBoss3 self1 = this;
        bossBox[0] = posX - 40 / 2;
        int posY = this.posY;
        FloorBoss3 self2 = this;
        bossBox[1] = posY - 48;
        FloorBoss3 self3 = this;
        bossBox[2] = 40;
        bossBox[3] = 48;
        if(GraphicsUtil.rectsIntersect(playerBox, bossBox))
            stage.world.player.startDeath(0);
        return 0;
    }

    final int getCenterX()
    {
        return posX;
    }

    final int getCenterY()
    {
        return posY;
    }

    final int getWidth()
    {
        return 40;
    }

    final int getHeight()
    {
        return 48;
    }

    /**
     * Each snow hit scores 10 while progress is below 252, removes 1 hit point and adds 4 flash
     * ticks. It returns false once the boss is defeated.
     */
    final boolean addSnow(int step)
    {
        if(speed == 4)
            return false;
        if(progress < 252)
            GameLevel.addScore(10);
        shotFlash += 4;
        adjustHealth(-1);
        return true;
    }

    /**
     * The sprite at index is destroyed and the boss loses 100 hit points, so eleven of these
     * defeat it from 1100.
     */
    public final void knockAway(int x, int index)
    {
        recoilTimer += 32;
        stage.world.sprites[index].startDeath();
        adjustHealth(-100);
    }

    final boolean isSnowed()
    {
        return false;
    }

    private void loadFrame(int seq, int step)
    {
        if(0 >= frameSequences[seq].length)
            step = 0 % frameSequences[seq].length;
        // Sequences 0 to 3 each hold one entry pointing at rows 0 to 3. Rows 0 and 1 use image 0,
        // plain and mirrored with transform 2. Rows 2 and 3 use image 2.
        short[] values = frameParams[frameSequences[seq][step]];
        imageIndex = values[0];
        frameOffsetX = values[1];
        frameOffsetY = values[2];
        transform = values[3];
        frameExtra = values[4];
        drawAnchor = values[5];
        drawAlpha = values[6];
    }

    private void adjustHealth(int delta)
    {
        // Damage is ignored once defeated. At zero or below, mode, phase and waitTicks reset so
        // that tick starts the rise and sink from the top.
        if(speed == 4 || nextState == 4)
            return;
        health += delta;
        if(health <= 0)
        {
            speed = 4;
            mode = 0;
            phase = 0;
            waitTicks = 0;
            // once the bosses in slots 18 and 19 are both down, clear the remaining non-blinking sprites
            int allGone = 0;
            // Slot 19 checks slot 18, and any other slot checks slot 19. The clearing pass also
            // empties this boss's own slot unless it is blinking.
            if(index == 19)
            {
                if(stage.world.sprites[18] == null || stage.world.sprites[18].speed == 4)
                    allGone = 1;

            } else
            if(stage.world.sprites[19] == null || stage.world.sprites[19].speed == 4)
                allGone = 1;
            if(allGone != 0)
            {
                for(int slot = 0; slot < 20; slot++)
                    if(stage.world.sprites[slot] != null && !stage.world.sprites[slot].blinking)
                        stage.world.sprites[slot] = null;

            }
        }
    }

    public final void checkHitBy(int index)
    {
        if(stage.world.sprites[index] == null)
            return;
        int cx = stage.world.sprites[index].getCenterX();
        int cy = stage.world.sprites[index].getCenterY();
        // The sprite is tested as a 24 by 24 box whose top-left is 12 left of and 24 above its
        // centre.
        cx -= 12;
        cy -= 24;

        FloorBoss3 self = this;
        int posX = this.posX;
        int height = GraphicsUtil.height;

        int boxW = 40;
        int boxH = 48;

        // The boss box here has its bottom edge at the screen height rather than at posY.
        if(GraphicsUtil.rectsOverlap(cx, cy, 24, 24, posX - (boxW >> 1), height - boxH, boxW, boxH))
            knockAway(9, index);
    }

    final int getBoxLeft()
    {
        // These extents, 44 by 140 from (-24, -70), differ from the 40 by 48 box used for
        // collisions.
        return -24;
    }

    final int getBoxTop()
    {
        return -70;
    }

    final int getBoxWidth()
    {
        return 44;
    }

    final int getBoxHeight()
    {
        return 140;
    }

    /**
     * Each row holds image index, x offset, y offset, transform, extra, anchor and alpha, copied
     * in that order by loadFrame.
     */
    private static short frameParams[][] = new short[][] {
        new short[] {
            0, -24, -60, 0, 0, 0, 255
        }, new short[] {
            0, -24, -60, 2, 0, 0, 255
        }, new short[] {
            2, -24, -45, 0, 0, 0, 255
        }, new short[] {
            2, -24, -45, 2, 0, 0, 255
        }, new short[] {
            3, 0, 0, 0, 0, 0, 255
        }
    };

    /**
     * new byte[1] is the one-entry sequence {0}.
     */
    private static byte frameSequences[][] = new byte[][] {
        new byte[1], new byte[] {
            1
        }, new byte[] {
            2
        }, new byte[] {
            3
        }, new byte[] {
            4
        }
    };

    /**
     * -1 means idle, and render only counts this down while it is 0 or more.
     */
    private int shotFlash = -1;
    private int recoilTimer = -1;
    private int mode3;
    private Image bodyImages[];
    /**
     * phase is 0 while the defeated rise and sink is running, and 1 once the boss has settled at
     * 172.
     */
    private int phase;
    int maxHealth;
    int health;
}
