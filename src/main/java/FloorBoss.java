/*
 * Runs a floor boss that rises from below the screen, then loops through volleys fired from six
 * fixed launch points while moving up and down. Its `speed` field holds the current state (51
 * intro, 52 to 56 attack and move states, 4 dying), and `waitTicks` counts ticks within that
 * state. Each state ends by setting `waitTicks` to -1, so the increment at the end of `tick`
 * starts the next state at 0. `tick` sets body frames and arms `trunkFrame` countdowns, and
 * `render` draws those frames and counts the trunks down. Snow hits, knock-backs and player
 * contact go through `addSnow`, `knockAway`, `checkHitBy` and `collideWithPlayer`.
 */
import javax.microedition.lcdui.Image;

public final class FloorBoss extends Actor
{

    public FloorBoss(SnowGameCanvas s)
    {
        frameRow = new int[4];
        trunkFrame = new int[6];
        animTarget = new int[7];
        spriteWidth = 8;
        spriteHeight = 13;
        phase = 0;
        flagA = 0;
        flagD = -1;
        stage = s;
        offsetY = 10;
        // The body frame sequence is cached in `frameImages[13]`, so it is loaded from the file
        // only once and reused by later instances.
        if(stage.world.frameImages[13] != null)
        {
            frames = stage.world.frameImages[13];
        } else
        {
            stage.world.frameImages[13] = GraphicsUtil.loadImageSequence("FloorBoss/Floor2Boss_.png", offsetY);
            frames = stage.world.frameImages[13];
        }
        bubbleImages = new Image[4];
        hairImages = new Image[4];
        trunkImages = new Image[6];
        for(int i = 0; i < 4; i++)
        {
            bubbleImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("Other/Other").append(i + 35).toString());
            hairImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("Other/Other").append(i + 39).toString());
        }

        for(int i1 = 0; i1 < 6; i1++)
            trunkImages[i1] = GraphicsUtil.loadImage((new StringBuffer()).append("Other/Other").append(i1 + 43).toString());

        // terminates the attack queue
        animTarget[6] = -1;
    }

    final int getBoxLeft()
    {
        return -56;
    }

    final int getBoxTop()
    {
        return -60;
    }

    final int getBoxWidth()
    {
        return 100;
    }

    final int getBoxHeight()
    {
        return 50;
    }

    /**
     * Arms the boss at (x, y) in the intro state 51 with 2000 health, and restarts the tick count
     * so the intro timing in `tick` begins at 0.
     */
    final void placeAt(int x, int y, int dir)
    {
        facing = dir;
        targetX = x;
        targetY = y;
        setPosition(x, y);
        phase = 1;
        phase = 1 - phase;
        maxHealth = 2000;
        health = maxHealth;
        speed = 51;
        waitTicks = 0;
    }

    final void render()
    {
        if(SnowGameCanvas.frameCount < 72)
            return;
        int i = imageIndex;
        // While dying, the body frame becomes 4 when imageIndex is 0, otherwise imageIndex + 2.
        if(speed == 4)
            i += imageIndex != 0 ? 2 : 4;
        // `flagD` is a hit-flash countdown that `render` lowers once per call. A snow hit (+4)
        // from -1 gives 3, 2, 1, which is three flash frames. A knock-back (+16) gives 15 down to
        // 0, which flashes in a 3-on, 1-off blink.
        if(flagD >= 0 && flagD % 4 != 0)
            i = imageIndex + 6;
        GraphicsUtil.drawImageTransformed(frames[i], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
        if(speed != 4)
        {
            // health is what remains of maxHealth. Bubbles appear once 800, 1000 and 1400
            // have been lost, which is 8, 10 and 14 shot hits at 100 each.
            if(health <= maxHealth - 800)
                GraphicsUtil.drawImageAlpha(bubbleImages[(GraphicsUtil.frameCount >> 1) % 4], posX, posY - 50, 33, 255);
            if(health <= maxHealth - 1000)
                GraphicsUtil.drawImageAlpha(bubbleImages[(2 + GraphicsUtil.frameCount >> 1) % 4], posX - 33, posY - 42, 33, 255);
            if(health <= maxHealth - 1400)
                GraphicsUtil.drawImageAlpha(bubbleImages[(4 + GraphicsUtil.frameCount >> 1) % 4], posX + 33, posY - 42, 33, 255);
        }
        int j = posY + 16;
        // During the intro rise and the second dying phase, the hair row stays pinned to the
        // screen bottom instead of following the body.
        if(speed == 51 || speed == 4 && mode == 1)
            j = GraphicsUtil.height;
        // Four 32 px hair tiles span posX-64 to posX+32, each animated by its own `frameRow`
        // entry.
        GraphicsUtil.drawImageAlpha(hairImages[frameRow[0]], posX - 64, j, 36, 255);
        GraphicsUtil.drawImageAlpha(hairImages[frameRow[1]], posX - 32, j, 36, 255);
        GraphicsUtil.drawImageAlpha(hairImages[frameRow[2]], posX, j, 36, 255);
        GraphicsUtil.drawImageAlpha(hairImages[frameRow[3]], posX + 32, j, 36, 255);
        int k = 0;
        // While flashing, images 3 to 5 replace images 0 to 2 for every trunk.
        if(flagD >= 0 && flagD % 4 != 0)
            k = 3;
        // Each trunk slot stays visible for as many render calls as `fireBullet` or the intro put
        // in its counter (8 or 1). Slots 0 to 2 are the left side drawn with transform 2, and
        // slots 3 to 5 mirror them on the right with transform 0.
        if(trunkFrame[0] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 2], posX - 56, posY, 2, 40, 255);
            trunkFrame[0]--;
        }
        if(trunkFrame[1] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 1], posX - 40, posY - 46, 2, 40, 255);
            trunkFrame[1]--;
        }
        if(trunkFrame[2] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 0], posX - 16, posY - 55, 2, 40, 255);
            trunkFrame[2]--;
        }
        if(trunkFrame[3] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 0], posX + 16, posY - 55, 0, 36, 255);
            trunkFrame[3]--;
        }
        if(trunkFrame[4] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 1], posX + 40, posY - 46, 0, 36, 255);
            trunkFrame[4]--;
        }
        if(trunkFrame[5] > 0)
        {
            GraphicsUtil.drawImageTransformed(trunkImages[k + 2], posX + 56, posY, 0, 36, 255);
            trunkFrame[5]--;
        }
        if(flagD >= 0)
            flagD--;
    }

    final int tick()
    {
        // Returns 0 and does nothing until the canvas has run 72 frames. Otherwise it advances one
        // tick and returns 1.
        if(SnowGameCanvas.frameCount < 72)
            return 0;
        if(speed == 51)
        {
            // At tick 96 the hair tiles restart in staggered frames 0 to 3, and all six trunks
            // show for one render as the rise begins.
            if(waitTicks == 96)
            {
                frameRow[0] = 0;
                frameRow[1] = 1;
                frameRow[2] = 2;
                frameRow[3] = 3;
                trunkFrame[0] = 1;
                trunkFrame[1] = 1;
                trunkFrame[2] = 1;
                trunkFrame[3] = 1;
                trunkFrame[4] = 1;
                trunkFrame[5] = 1;
            }
            if(waitTicks > 96 && waitTicks % 2 == 0)
                posY--;
            setFrame(0, 0);
            // The intro ends once the boss has risen one tile above the screen bottom. It first
            // fires the four-shot queue 2, 3, 1, 4 in state 52, then rises to height-112 in state
            // 54.
            if(posY <= GraphicsUtil.height - stage.stageScene.tileHeight)
            {
                posY = GraphicsUtil.height - stage.stageScene.tileHeight;
                setActionQueue(2, 3, 1, 4, -1, -1);
                speed = 52;
                nextState = 54;
                targetY3 = GraphicsUtil.height - 112;
                waitTicks = -1;
            }
        } else
        if(speed == 52)
        {
            // Wind-up frames run at ticks 0 to 60. From tick 61, one queued slot fires every 7
            // ticks (61, 68, 75, 82, 89, 96), with frames alternating 2 and 3. For the intro
            // queue, index 4 at tick 89 is -1, so the count jumps to 97 after four shots.
            if(waitTicks < 18)
                setFrame(1, 0);
            else
            if(waitTicks < 61)
                setFrame(2, 0);
            else
            if(waitTicks >= 61 && waitTicks < 97)
            {
                if((waitTicks - 61) % 7 == 0)
                    if(animTarget[(waitTicks - 61) / 7] != -1)
                    {
                        setFrame((waitTicks - 61) / 7 % 2 == 0 ? 2 : 3, 0);
                        fireBullet(animTarget[(waitTicks - 61) / 7]);
                    } else
                    {
                        waitTicks = 97;
                    }
            } else
            if(waitTicks >= 97 && waitTicks < 114)
                setFrame(1, 0);
            else
            if(waitTicks == 114)
            {
                // Returns to the state stored in `nextState`, and leaves 52 as the default
                // follow-up.
                speed = nextState;
                nextState = 52;
                waitTicks = -1;
            }
        } else
        if(speed == 53)
        {
            // An idle of 256 ticks, then a wind-up, then two bursts: slots 2, 4, 0 at ticks 324,
            // 331 and 338, and slots 1, 3, 5 at ticks 395, 402 and 409.
            if(waitTicks < 256)
                setFrame(0, 0);
            else
            if(waitTicks < 274)
                setFrame(1, 0);
            else
            if(waitTicks < 317)
                setFrame(2, 0);
            else
            if(waitTicks == 324)
            {
                fireBullet(2);
                setFrame(2, 0);
            } else
            if(waitTicks == 331)
            {
                fireBullet(4);
                setFrame(3, 0);
            } else
            if(waitTicks == 338)
            {
                fireBullet(0);
                setFrame(2, 0);
            } else
            if(waitTicks == 395)
            {
                fireBullet(1);
                setFrame(3, 0);
            } else
            if(waitTicks == 402)
            {
                fireBullet(3);
                setFrame(2, 0);
            } else
            if(waitTicks == 409)
            {
                fireBullet(5);
                setFrame(3, 0);
            } else
            if(waitTicks > 409 && waitTicks < 427)
                setFrame(1, 0);
            else
            if(waitTicks == 427)
            {
                // If the boss is already at the bottom (height-16), it rises to height-48 and
                // starts the state-56 rounds with `phaseStep` 0. Otherwise it sinks to the bottom
                // through state 55.
                speed = posY != GraphicsUtil.height - 16 ? 55 : 56;
                if(speed == 54)
                {
                    targetY3 = GraphicsUtil.height - 112;
                    nextState = 53;
                } else
                if(speed == 56)
                {
                    speed = 54;
                    nextState = 56;
                    targetY3 = (GraphicsUtil.height - 16) - 32;
                    phaseStep = 0;
                }
                waitTicks = -1;
            }
        } else
        if(speed == 54)
        {
            // Rises 1 px every 4 ticks until it reaches `targetY3`. It then clamps, loads the
            // six-shot queue 2, 3, 1, 4, 0, 5, and switches to the saved `nextState`. That state
            // is then told to continue to 53.
            setFrame(0, 0);
            if(waitTicks != 0 && waitTicks % 4 == 0)
                translate(0, -1);
            if(posY <= targetY3)
            {
                posY = targetY3;
                setActionQueue(2, 3, 1, 4, 0, 5);
                speed = nextState;
                nextState = 53;
                waitTicks = -1;
            }
        } else
        if(speed == 55)
        {
            // Sinks 1 px every 4 ticks down to height-16, then fires the six-shot queue in state
            // 52 before returning to 53.
            setFrame(0, 0);
            if(waitTicks != 0 && waitTicks % 4 == 0)
                translate(0, 1);
            if(posY >= GraphicsUtil.height - 16)
            {
                posY = GraphicsUtil.height - 16;
                setActionQueue(2, 3, 1, 4, 0, 5);
                speed = 52;
                nextState = 53;
                waitTicks = -1;
            }
        } else
        if(speed == 56)
        {
            // Fires only the outer slots, 0 at tick 68 and 5 at tick 75. At tick 93, `phaseStep`
            // chooses what follows. Step 0 repeats at the same height. Step 1 rises to height-80
            // and repeats. Step 2 rises to height-112 and fires the full queue in state 52.
            if(waitTicks < 18)
                setFrame(1, 0);
            else
            if(waitTicks < 61)
                setFrame(2, 0);
            else
            if(waitTicks == 68)
            {
                fireBullet(0);
                setFrame(3, 0);
            } else
            if(waitTicks == 75)
            {
                fireBullet(5);
                setFrame(2, 0);
            } else
            if(waitTicks > 75 && waitTicks < 93)
                setFrame(1, 0);
            else
            if(waitTicks == 93)
            {
                if(phaseStep == 0)
                {
                    speed = 56;
                    nextState = 53;
                } else
                if(phaseStep == 1)
                {
                    targetY3 = (GraphicsUtil.height - 16) - 64;
                    speed = 54;
                    nextState = 56;
                } else
                if(phaseStep == 2)
                {
                    speed = 54;
                    nextState = 52;
                    targetY3 = GraphicsUtil.height - 112;
                }
                phaseStep++;
                waitTicks = -1;
            }
        } else
        if(speed == 4)
            if(mode == 0)
            {
                // Dying, mode 0: the boss drops 1 px every 2 ticks to the screen bottom. Mode 1
                // then sinks it 1 px every 4 ticks until it is 70 px below the screen. At that
                // point the canvas moves to phase 84 and any missing `GameOver_` images are
                // loaded.
                setFrame(3, 0);
                if(waitTicks % 2 == 0 && waitTicks != 0)
                    posY++;
                if(posY >= GraphicsUtil.height - 16)
                {
                    posY = GraphicsUtil.height - 16;
                    mode = 1;
                    waitTicks = -1;
                }
            } else
            if(mode == 1)
            {
                setFrame(0, 0);
                if(waitTicks % 4 == 0 && waitTicks != 0)
                    posY++;
                if(posY > GraphicsUtil.height + 70)
                {
                    SnowGameCanvas.phase = 84;
                    SnowGameCanvas.frameCount = 0;
                    for(int i = 0; i < 8; i++)
                        if(stage.passImages[i] == null)
                            stage.passImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("PassGameOver/GameOver_").append(i).toString());

                }
            }
        // Hair tiles advance one frame every 4 ticks, except before tick 96 of the intro and while
        // dying. Java's `-1 % 4` is -1, so the -1 reset value never triggers this.
        if((speed != 51 || waitTicks >= 96) && waitTicks % 4 == 0 && speed != 4)
        {
            for(int j = 0; j < 4; j++)
            {
                frameRow[j]++;
                frameRow[j] %= 4;
            }

        }
        waitTicks++;
        return 1;
    }

    /**
     * Kills the player on body contact. Contact is ignored when `buildInputMask(0)` is nonzero,
     * when `state2` is 3 or 100, and while the boss is in the intro or dying. It always returns 0.
     */
    final int collideWithPlayer()
    {
        Player2 player = stage.world.player;
        if(player.buildInputMask(0) != 0)
            return 0;
        if(stage.world.player.state2 == 3)
            return 0;
        if(stage.world.player.state2 == 100)
            return 0;
        if(speed == 4 || speed == 51)
            return 0;
        int ai[] = new int[4];
        int ai1[] = new int[4];
        // The player box is 12x12, centered on `posX`, with its bottom edge at `posY`.
        ai[0] = stage.world.player.posX - 6;
        ai[1] = stage.world.player.posY - 12;
        ai[2] = 12;
        ai[3] = 12;
        // This box is 96 px wide and starts 49 px left of posX: (100 - 2) / 2 = 49 and 100 - 4 =
        // 96. setFrame tests against the full 100 px instead.
        ai1[0] = posX - (getWidth() - 2) / 2;
        ai1[1] = posY - getHeight();
        ai1[2] = getWidth() - 4;
        ai1[3] = getHeight();
        if(GraphicsUtil.rectsIntersect(ai, ai1))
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
        return getBoxWidth();
    }

    final int getHeight()
    {
        return getBoxHeight();
    }

    /**
     * A snow hit adds 10 score while `progress` is below 252, starts a 3-frame flash and removes 1
     * health. It always returns true.
     */
    final boolean addSnow(int i)
    {
        if(progress < 252)
            GameLevel.addScore(10);
        flagD += 4;
        takeDamage(-1);
        return true;
    }

    /**
     * Plays the shot sound and shows trunk `i` for 8 render calls even when no sprite slot is
     * free. The projectile is spawned only if `findEmptySlot` finds a slot, and it starts from the
     * boss center heading in direction `i`.
     */
    private void fireBullet(int i)
    {
        SoundPlayer.playSound(5, 0);
        trunkFrame[i] = 8;
        int j;
        if((j = stage.world.findEmptySlot()) != -1)
        {
            stage.world.sprites[j] = new FloorBossMonster4(stage, 0, j);
            stage.world.sprites[j].launchAt(getCenterX(), getCenterY(), i);
        }
    }

    final boolean isSnowed()
    {
        return false;
    }

    /**
     * A knocked-back sprite `j` is destroyed, costs the boss 100 health and starts a 16-frame
     * blink.
     */
    public final void knockAway(int i, int j)
    {
        flagD += 16;
        stage.world.sprites[j].startDeath();
        takeDamage(-100);
    }

    /**
     * Copies the seven draw parameters of the queued frame into the actor fields read by `render`.
     * Every queue here has one entry, so `j` always wraps to 0.
     */
    private void setFrame(int i, int j)
    {
        if(j >= STATE_QUEUE[i].length)
            j %= STATE_QUEUE[i].length;
        short frame[] = frameTable[STATE_QUEUE[i][j]];
        imageIndex = frame[0];
        frameOffsetX = frame[1];
        frameOffsetY = frame[2];
        transform = frame[3];
        frameExtra = frame[4];
        drawAnchor = frame[5];
        drawAlpha = frame[6];
    }

    final void launchAt(int i, int j, int k)
    {
    }

    /**
     * Negative `i` is damage. Further hits are ignored once dying. Reaching 0 or below starts
     * dying: the hair is frozen at frame 0 and every non-blinking sprite in slots 0 to 19 is
     * removed.
     */
    private void takeDamage(int i)
    {
        if(speed == 4 || nextState == 4)
            return;
        health += i;
        if(health > 0)
            return;
        speed = 4;
        mode = 0;
        frameRow[0] = 0;
        frameRow[1] = 0;
        frameRow[2] = 0;
        frameRow[3] = 0;
        for(int j = 0; j < 20; j++)
            if(stage.world.sprites[j] != null && !stage.world.sprites[j].blinking)
                stage.world.sprites[j] = null;

    }

    public final void checkHitBy(int i)
    {
        Actor actor;
        if((actor = stage.world.sprites[i]) == null)
            return;
        // The other sprite's box is 24x24, centered horizontally with its bottom at its center Y.
        // The boss box is 100x50, from posX-50 and posY-50.
        int j = actor.getCenterX();
        int k = actor.getCenterY();
        int l = 12;
        int i1 = 12;
        j -= l;
        k -= i1 * 2;
        int j1 = 24;
        int k1 = 24;
        if(GraphicsUtil.rectsOverlap(j, k, j1, k1, getCenterX() - (getWidth() / 2), getCenterY() - getHeight(), getWidth(), getHeight()))
            knockAway(9, i);
    }

    // the first four slots are always 2, 3, 1, 4; only the last two vary
    private void setActionQueue(int i, int j, int k, int l, int i1, int j1)
    {
        animTarget[0] = 2;
        animTarget[1] = 3;
        animTarget[2] = 1;
        animTarget[3] = 4;
        animTarget[4] = i1;
        animTarget[5] = j1;
    }

    private Image bubbleImages[];
    private Image hairImages[];
    /**
     * The current animation frame (0 to 3) of each of the four hair tiles.
     */
    private int frameRow[];
    private Image trunkImages[];
    /**
     * The remaining render calls that each of the six trunk launch points stays visible.
     */
    private int trunkFrame[];
    /**
     * The fire queue read by state 52, one launch slot per entry, where -1 stops the volley early.
     */
    private int animTarget[];
    private byte spriteWidth;
    private byte spriteHeight;
    private int phase;
    /**
     * The Y that state 54 rises to before switching to `nextState`.
     */
    private int targetY3;
    /**
     * Counts completed state-56 rounds, from 0 to 2.
     */
    private int phaseStep;
    int targetX;
    int maxHealth;
    int health;
    private static final short frameTable[][] = {
        {
            0, -56, -64, 0, 0, 0, 255
        }, {
            1, -56, -64, 0, 0, 0, 255
        }, {
            2, -56, -64, 0, 0, 0, 255
        }, {
            3, -56, -64, 0, 0, 0, 255
        }
    };
    private int flagA;
    /**
     * The hit-flash countdown, where -1 means idle. Nonzero values mod 4 select the flash images.
     */
    private int flagD;
    private static final byte STATE_QUEUE[][] = {
        {
            (byte)0
        }, {
            (byte)1
        }, {
            (byte)2
        }, {
            (byte)3
        }
    };

}
