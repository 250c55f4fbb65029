/*
 * Runs a boss enemy as a state machine whose state number is stored in speed. The boss drops to a
 * floor line (state 1) and idles (2). It then cycles through a spinning attack (51), a hovering
 * bob (52) and a jump (3) that swaps the floor between two offsets, until health reaches zero and
 * the defeat sequence (4) runs. tick advances the state once per game tick, and changes requested
 * through nextState are applied near its top, which also zeroes waitTicks. attackIndex counts
 * attacks and picks both the next state and which FloorBossMonster3 spawn schedule runs from
 * attackTimer. Hits from snow (addSnow) and from sprites (checkHitBy, knockAway) lower health
 * through adjustHealth and start a flash that render shows, and render adds effect images as
 * health falls.
 */
import javax.microedition.lcdui.Image;

/**
 * Boss actor: health is 1400 at placement, and imageIndex holds the current image
 * index written by setFrame. Each update tick runs an attack cycle of states 1, 2, 3, 51, 52 and
 * 4.
 */
public final class FloorBoss2 extends Actor
{
    /**
     * Frame images are loaded once into stage.world.frameImages[11] and reused by later instances.
     * offsetY is set first because the loader takes it. The four effect images that render draws
     * at low health are loaded for each instance.
     */
    public FloorBoss2(SnowGameCanvas stage)
    {
        this.stage = stage;
        offsetY = 15;
        if (stage.world.frameImages[11] != null)
            frames = stage.world.frameImages[11];
        else
        {
            stage.world.frameImages[11] = GraphicsUtil.loadImageSequence("FloorBoss/Floor1Boss_.png", offsetY);
            frames = stage.world.frameImages[11];
        }
        effectImages = new Image[4];
        for (int i = 0; i < 4; i++)
            effectImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("Other/Other").append(35 + i).toString());

    }

    /**
     * The hit box widens and flattens while image 6 is shown, so all four bounds switch together
     * on imageIndex == 6.
     */
    final int getBoxLeft()
    {
        return imageIndex != 6 ? -26 : -44;
    }

    final int getBoxTop()
    {
        // The box bottom stays at posY in both shapes: -70 + 70 = 0 and -30 + 30 = 0.
        return imageIndex != 6 ? -70 : -30;
    }

    final int getBoxWidth()
    {
        return imageIndex != 6 ? 52 : 100;
    }

    final int getBoxHeight()
    {
        return imageIndex != 6 ? 70 : 30;
    }

    /**
     * speed is the state number here, not a velocity, so 1 makes tick drop the boss onto the
     * floor. Setting phase to 1 and then toggling leaves phase 0 with the floor at idleOffset, and
     * nextAttack flips it again on each later attack.
     */
    final void placeAt(int x_init, int y_init, int facing)
    {
        this.facing = facing;
        targetX = x_init;
        targetY = y_init;
        speed = 1;
        setPosition(x_init, y_init);
        phase = 1;
        togglePhase();
        maxHealth = 1400;
        // Health starts at 1400, so seven 200-point hits from knockAway bring it to zero.
        health = maxHealth;
    }

    /**
     * Each call costs 200 health and adds 16 flash ticks. The sprite in slot idx is sent into its
     * death through startDeath.
     */
    public final void knockAway(int damage, int idx)
    {
        flashTimer += 16;
        stage.world.sprites[idx].startDeath();
        adjustHealth(-200);
    }

    final void render()
    {
        int frameId = imageIndex;
        // flashTimer -1 means no flash. After one knockAway from -1 it is 15, giving 16 flashing
        // frames down to 0, and on frames where flashTimer % 4 is 0 the normal image shows.
        // Outside a flash, image 6 is drawn as image 7 once waitTicks reaches 135.
        if (flashTimer >= 0)
        {
            // While flashing, 3 of every 4 ticks draw imageIndex + 8, so frames needs at least 16
            // entries (7 + 8 = 15).
            if (flashTimer % 4 == 0)
                frameId = imageIndex;
            else
                frameId = imageIndex + 8;
            flashTimer--;
        } else
        if (frameId == 6 && waitTicks >= 135)
            frameId = 7;
        GraphicsUtil.drawImageTransformed(frames[frameId], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
        // Effect images are skipped in the defeat state. One more appears at each drop to 600, 400
        // and 200 health. Each cycles through the four images, advancing every two frames. The +2
        // and +4 shifts put the second and third one and two images ahead, so at frameCount 10
        // they show images 1, 2 and 3.
        if (speed != 4)
        {
            if (health <= 600)
                GraphicsUtil.drawImageAlpha(effectImages[(GraphicsUtil.frameCount >> 1) % 4], posX - 6, posY - 57, 33, 255);
            if (health <= 400)
                GraphicsUtil.drawImageAlpha(effectImages[(GraphicsUtil.frameCount + 2 >> 1) % 4], posX + 14, posY - 43, 33, 255);
            if (health <= 200)
                GraphicsUtil.drawImageAlpha(effectImages[(GraphicsUtil.frameCount + 4 >> 1) % 4], posX + 6, posY - 14, 33, 255);
        }
    }

    final int tick()
    {
        // Nothing happens, and waitTicks does not advance, until the canvas frame counter reaches
        // 176. The method returns 0 then and 1 after a processed tick.
        if (SnowGameCanvas.frameCount < 176)
            return 0;
        // State 1 falls 4 pixels per tick. On reaching the floor it snaps to floorY and asks for
        // state 2, which the block below applies in this same tick.
        if (speed == 1)
            if (posY < floorY())
                translate(0, 4);
            else
            if (posY >= floorY())
            {
                posY = floorY();
                nextState = 2;
            }
        // Applies a pending state change and resets waitTicks, so each state's timings below count
        // from 0 on its first tick. Changes requested inside the state branches take effect on the
        // next tick.
        if (nextState != -1)
        {
            speed = nextState;
            nextState = -1;
            tmpBuffer[0] = 0;
            waitTicks = 0;
        }
        if (speed == 4)
        {
            // Defeat mode 0 holds for 16 ticks (waitTicks 0 to 15), then sinks 2 per tick to 32
            // above the floor, which adjustHealth has already moved to activeOffset. Setting
            // waitTicks to -1 makes mode 1 start at 0 after the increment at the end of tick.
            if (mode == 0)
            {
                if (waitTicks > 15)
                {
                    translate(0, 2);
                    if (posY >= floorY() - 32)
                    {
                        posY = floorY() - 32;
                        mode = 1;
                        waitTicks = -1;
                    }
                } else
                if (posY >= floorY() - 32)
                    posY = floorY() - 32;
                setFrame(2, 0);
            } else
            if (mode == 1)
            {
                // Mode 1 shows sequence 2 until tick 34. At tick 34 the boss drops to the floor
                // and moves 56 left. Sequence 4 runs to tick 84 and sequence 5 to tick 494.
                if (waitTicks < 35)
                {
                    setFrame(2, 0);
                    if (waitTicks == 34)
                    {
                        posY = floorY();
                        posX -= 56;
                        setFrame(4, 0);
                    }
                } else
                if (waitTicks < 85)
                    setFrame(4, 0);
                else
                if (waitTicks < 495)
                    setFrame(5, 0);
                // From tick 495, initLevel is called on every tick that reaches this point.
                if (waitTicks >= 495)
                    stage.initLevel();
                // At tick 490 the canvas phase becomes 84 and its frame counter restarts. The
                // eight images are loaded only into empty passImages slots, so images already
                // loaded are kept.
                if (waitTicks == 490)
                {
                    SnowGameCanvas.phase = 84;
                    SnowGameCanvas.frameCount = 0;
                    for (int i = 0; i < 8; i++)
                        if (stage.passImages[i] == null)
                            stage.passImages[i] = GraphicsUtil.loadImage((new StringBuffer()).append("PassGameOver/GameOver_").append(i).toString());

                }
            }
        } else
        if (speed == 1)
        {
            // Falling frames: sequence 2 while more than 40 above the floor, sequence 1 from 40 to
            // 17 above, and sequence 0 when 16 or less above.
            if (posY < floorY() - 40)
                setFrame(2, 0);
            else
            if (posY >= floorY() - 40 && posY < floorY() - 16)
                setFrame(1, 0);
            else
                setFrame(0, 0);
        } else
        if (speed == 2)
        {
            setFrame(0, 0);
            // After 9 idle ticks the next state depends on attackIndex. Values -1, 1, 3, 6 and 8
            // go to state 51, and 0, 5, 7 and 9 go to state 52. Any other value, such as 2 or 4,
            // waits until tick 36 and then starts the next attack directly.
            if (waitTicks >= 9)
                if (attackIndex != -1 && attackIndex != 1 && attackIndex != 3 && attackIndex != 6 && attackIndex != 8)
                {
                    if (attackIndex == 0 || attackIndex == 5 || attackIndex == 7 || attackIndex == 9)
                        nextState = 52;
                    else
                    if (waitTicks >= 36)
                        nextAttack();
                } else
                {
                    nextState = 51;
                }
        } else
        if (speed == 51)
        {
            // Sequence 3 steps every 9 ticks through its five entries (images 0, 1, 2, 1, 0) and
            // repeats. The state ends after tick 180.
            setFrame(3, (waitTicks / 9) % 5);
            if (waitTicks > 180)
                nextAttack();
        } else
        if (speed == 52)
        {
            // Bobs up 2 per tick for 18 ticks, then down 2 for 18. By tick 108 that is three up
            // and three down spans, so the boss ends where it began.
            if ((waitTicks / 18) % 2 == 0)
                translate(0, -2);
            else
                translate(0, 2);
            if (posY >= floorY() - 40 && posY < floorY() - 16)
                setFrame(1, 0);
            else
                setFrame(0, 0);
            // After attack 9 the index returns to -1 and the boss goes back to state 2. That state
            // then takes the -1 path to state 51, restarting the cycle.
            if (waitTicks >= 108)
                if (attackIndex == 9)
                {
                    attackIndex = -1;
                    nextState = 2;
                } else
                {
                    nextAttack();
                }
        } else
        if (speed == 3)
            if (phase == 0)
            {
                // State 3 jumps 4 per tick: 33 ticks (132 pixels) when phase is 0, and 22 ticks
                // (88 pixels) when phase is 1. It then falls in state 1 onto the floor line that
                // nextAttack has just swapped.
                if (waitTicks < 11)
                {
                    setFrame(1, 0);
                    translate(0, -4);
                } else
                if (waitTicks < 33)
                {
                    setFrame(2, 0);
                    translate(0, -4);
                } else
                {
                    nextState = 1;
                }
            } else
            if (waitTicks < 11)
            {
                setFrame(1, 0);
                translate(0, -4);
            } else
            if (waitTicks < 22)
            {
                setFrame(2, 0);
                translate(0, -4);
            } else
            {
                nextState = 1;
            }
        // Drift while jumping or falling: attackIndex 1 and 3 move 1 left every third tick, 7 and
        // 9 move 1 right, and 5 stays put. In Java, -1 % 2 is -1, so the -1 value never drifts,
        // and neither do even values.
        if ((speed == 3 || speed == 1) && attackIndex % 2 == 1)
            if (attackIndex < 4)
            {
                if (waitTicks != 0 && waitTicks % 3 == 0)
                    translate(-1, 0);
            } else
            if (attackIndex != 5 && waitTicks != 0 && waitTicks % 3 == 0)
                translate(1, 0);
        // attackTimer stays -1 until the first nextAttack, then counts every tick through the
        // jump, the fall and the states that follow. attackIndex above 5 and the current phase
        // pick the schedule: phase 0 spawns at counts 8, 28 and 40 at heights 149, 69 and 22 with
        // 1 as the last launchAt argument, and phase 1 passes 0. Each spawn is at posX - 30 in an
        // empty world slot and is skipped when findEmptySlot returns -1.
        if (attackTimer != -1)
        {
            attackTimer++;
            if (attackIndex > 5)
            {
                if (phase == 0)
                {
                    if (attackTimer == 8)
                    {
                        int i;
                        if ((i = stage.world.findEmptySlot()) != -1)
                        {
                            stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                            stage.world.sprites[i].launchAt(posX - 30, 149, 1);
                        }
                    } else
                    if (attackTimer == 28)
                    {
                        int i;
                        if ((i = stage.world.findEmptySlot()) != -1)
                        {
                            stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                            stage.world.sprites[i].launchAt(posX - 30, 69, 1);
                        }
                    } else
                    if (attackTimer == 40)
                    {
                        int i;
                        if ((i = stage.world.findEmptySlot()) != -1)
                        {
                            stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                            stage.world.sprites[i].launchAt(posX - 30, 22, 1);
                        }
                    }
                } else
                if (attackTimer == 26)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 30, 0);
                    }
                } else
                if (attackTimer == 50)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 109, 0);
                    }
                } else
                if (attackTimer == 61)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 148, 0);
                    }
                }
            } else
            if (phase == 0)
            {
                // For attackIndex 5 or less, phase 0 spawns three at counts 12, 23 and 34, and
                // phase 1 spawns two at counts 3 and 14. Because attackTimer is incremented first,
                // count 3 is the third tick after nextAttack.
                if (attackTimer == 12)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 134, 1);
                    }
                } else
                if (attackTimer == 23)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 90, 1);
                    }
                } else
                if (attackTimer == 34)
                {
                    int i;
                    if ((i = stage.world.findEmptySlot()) != -1)
                    {
                        stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                        stage.world.sprites[i].launchAt(posX - 30, 22, 1);
                    }
                }
            } else
            if (attackTimer == 3)
            {
                int i;
                if ((i = stage.world.findEmptySlot()) != -1)
                {
                    stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                    stage.world.sprites[i].launchAt(posX - 30, 89, 0);
                }
            } else
            if (attackTimer == 14)
            {
                int i;
                if ((i = stage.world.findEmptySlot()) != -1)
                {
                    stage.world.sprites[i] = new FloorBossMonster3(stage, 0, i);
                    stage.world.sprites[i].launchAt(posX - 30, 45, 0);
                }
            }
        }
        // Counted after the state work, so a state entered on this tick saw waitTicks 0.
        waitTicks++;
        return 1;
    }

    /**
     * Starts the next attack: the state 3 jump and a spawn schedule counted from attackTimer 0.
     * togglePhase swaps the floor line, so the fall after each jump lands on the other floor.
     */
    private void nextAttack()
    {
        attackIndex++;
        attackTimer = 0;
        togglePhase();
        nextState = 3;
    }

    /**
     * Kills the player on contact. The check is skipped while the player's buildInputMask(0) is
     * nonzero, its state2 is 3 or 100, or the boss is in state 4. The boss box runs from posX - 24
     * to posX + 22 and 65 up from posY. The player box is 12 by 12, centred on its x and ending at
     * its y. Always returns 0.
     */
    final int collideWithPlayer()
    {
        Player2 player;
        if ((player = stage.world.player).buildInputMask(0) != 0)
            return 0;
        if (stage.world.player.state2 == 3)
            return 0;
        if (stage.world.player.state2 == 100)
            return 0;
        if (speed == 4)
            return 0;
        int boundsPlayer[] = new int[4];
        int boundsMe[] = new int[4];
        boundsPlayer[0] = stage.world.player.posX - 6;
        boundsPlayer[1] = stage.world.player.posY - 12;
        boundsPlayer[2] = 12;
        boundsPlayer[3] = 12;
        boundsMe[0] = posX - (50 - 2) / 2;
        boundsMe[1] = posY - 65;
        boundsMe[2] = 50 - 4;
        boundsMe[3] = 65;
        if (GraphicsUtil.rectsIntersect(boundsPlayer, boundsMe))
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

    /**
     * 50 by 65 matches the boss box used by checkHitBy.
     */
    final int getWidth()
    {
        return 50;
    }

    final int getHeight()
    {
        return 65;
    }

    /**
     * Each snow hit costs 1 health, unless defeat has begun, and adds 4 flash ticks. 10 points are
     * scored only while progress is below 252. Always returns true.
     */
    final boolean addSnow(int kind)
    {
        if (progress < 252)
            GameLevel.addScore(10);
        flashTimer += 4;
        adjustHealth(-1);
        return true;
    }

    /**
     * The boss is never removed through isSnowed. Defeat runs through state 4 instead.
     */
    final boolean isSnowed()
    {
        return false;
    }

    /**
     * A negative offset leaves the frame unchanged, and an offset past the sequence end wraps:
     * offset 7 in the five-entry sequence 3 reads entry 2, image 2. The chosen frameData row sets
     * the image and every drawing value render uses.
     */
    private void setFrame(int seqIndex, int seqOffset)
    {
        if (seqOffset < 0)
            return;
        if (seqOffset >= frameSequences[seqIndex].length)
            seqOffset %= frameSequences[seqIndex].length;
        int dataIndex = frameSequences[seqIndex][seqOffset];
        imageIndex = frameData[dataIndex][0];
        frameOffsetX = frameData[dataIndex][1];
        frameOffsetY = frameData[dataIndex][2];
        transform = frameData[dataIndex][3];
        frameExtra = frameData[dataIndex][4];
        drawAnchor = frameData[dataIndex][5];
        drawAlpha = frameData[dataIndex][6];
    }

    /**
     * Health does not change once state 4 is current or pending, so hits after defeat do nothing.
     * Reaching 0 or below requests state 4 with mode 0 and moves the floor to activeOffset for the
     * defeat sequence.
     */
    private void adjustHealth(int amount)
    {
        if (speed == 4 || nextState == 4)
            return;
        health += amount;
        if (health <= 0)
        {
            nextState = 4;
            mode = 0;
            setPhase(1);
            // clear the remaining sprites once the boss is defeated
            for (int i = 0; i < 20; i++)
            {
                // Only the first 20 slots are scanned, and blinking sprites are kept.
                if (stage.world.sprites[i] == null)
                    continue;
                if (stage.world.sprites[i].blinking == false)
                    stage.world.sprites[i] = null;
            }

        }
    }

    private int floorY()
    {
        // The floor line is the offset times the scene height. For example, offset 8 with
        // tileHeight 16 gives 128.
        return currentOffset * stage.stageScene.tileHeight;
    }

    /**
     * Any nonzero phase selects activeOffset (13) and zero selects idleOffset (8). floorY
     * multiplies the result by the tile height.
     */
    private void setPhase(int newPhase)
    {
        currentOffset = newPhase != 0 ? activeOffset : idleOffset;
    }

    /**
     * phase only takes 0 and 1 here, so 1 - phase flips it.
     */
    private void togglePhase()
    {
        phase = 1 - phase;
        setPhase(phase);
    }

    final void launchAt(int x, int y, int facing)
    {
    }

    /**
     * Tests a 24 by 24 box, centred on the sprite's x and ending at its centre y, against a 50 by
     * 65 boss box centred on posX and rising 65 from posY. On overlap the sprite goes to
     * knockAway, costing 200 health. Empty slots are ignored.
     */
    public final void checkHitBy(int i)
    {
        if (stage.world.sprites[i] == null)
            return;
        int x = stage.world.sprites[i].getCenterX();
        int y = stage.world.sprites[i].getCenterY();
        x -= 12;
        y -= 24;
        int width = 50;
        int height = 65;
        if (GraphicsUtil.rectsOverlap(x, y, 24, 24, posX - (width >> 1), posY - height, width, height))
            knockAway(9, i);
    }

    /**
     * Columns: image index, x and y draw offsets, then four values copied into transform,
     * frameExtra, drawAnchor and drawAlpha. Rows are indexed by frameSequences entries.
     */
    private static short frameData[][] = {
        {
            0, -56, -77, 0, 0, 0, 255
        }, {
            1, -56, -77, 0, 0, 0, 255
        }, {
            2, -56, -77, 0, 0, 0, 255
        }, {
            3, -56, -77, 0, 0, 0, 255
        }, {
            4, -56, -77, 0, 0, 0, 255
        }, {
            5, -56, -108, 0, 0, 0, 255
        }, {
            6, -56, -108, 0, 0, 0, 255
        }, {
            7, -56, -108, 0, 0, 0, 255
        }
    };
    /**
     * Each row lists frameData row indices and is picked by setFrame's first argument. Only
     * sequence 3 has more than one entry.
     */
    private static byte frameSequences[][] = {
        new byte[] {
            0
        }, new byte[] {
            3
        }, new byte[] {
            4
        }, new byte[] {
            0, 1, 2, 1, 0
        }, new byte[] {
            5
        }, new byte[] {
            6
        }, new byte[] {
            7
        }
    };
    private Image effectImages[];
    /**
     * The two floor multipliers; currentOffset holds the one in use.
     */
    private byte idleOffset = 8;
    private byte activeOffset = 13;
    private byte currentOffset;
    /**
     * 0 or 1; picks both the floor line and the spawn schedule.
     */
    private int phase = 0;
    /**
     * -1 means no attack has run yet in the current cycle.
     */
    private int attackIndex = -1;
    /**
     * -1 until the first nextAttack; never set back to -1 afterwards.
     */
    private int attackTimer = -1;
    /**
     * -1 means no flash; render counts it down once per drawn frame.
     */
    private int flashTimer = -1;
    int targetX;
    int maxHealth;
    int health;

}
