/**
 * A floor-boss minion actor whose behaviour is a state machine keyed on the inherited speed field:
 * 20 is the launch arc, 2 walking, 5 turning, 6 standing, 3 climbing, 1 airborne until a landing,
 * 4 the knocked-away flight and 51 the exit animation. tick advances one frame: snow progress and
 * gravity run first, then walking decisions queue a state in nextState, which is committed before
 * the per-state motion runs. addSnow raises progress, which render shows as a snow overlay and
 * which decides how collideWithPlayer resolves a touch. setFrame copies a frameBoxes row, chosen
 * through frameIndices, into the fields render draws from.
 */
public final class FloorBossMonster4 extends Actor
{
    // per-frame draw parameters, selected through frameIndices
    private static short frameBoxes[][] = {
    {
        0, -16, -26, 0, 0, 0, 255
    }, {
        0, -16, -26, 2, 0, 0, 255
    }, {
        1, -16, -26, 0, 0, 0, 255
    }, {
        2, -16, -26, 0, 0, 0, 255
    }, {
        3, -16, -26, 0, 0, 0, 255
    }, {
        1, -16, -26, 2, 0, 0, 255
    }, {
        2, -16, -26, 2, 0, 0, 255
    }, {
        3, -16, -26, 2, 0, 0, 255
    }, {
        4, -16, -26, 0, 0, 0, 255
    }, {
        5, -16, -26, 0, 0, 0, 255
    }, {
        4, -16, -26, 2, 0, 0, 255
    }, {
        5, -16, -26, 2, 0, 0, 255
    }, {
        12, -16, -26, 0, 0, 0, 255
    },  {
        13, -16, -26, 0, 0, 0, 255
    }, {
        12, -16, -26, 2, 0, 0, 255
    },  {
        13, -16, -26, 2, 0, 0, 255
    },  {
        14, -16, -26, 0, 0, 0, 255
    },   {
        14, -16, -26, 2, 0, 0, 255
    },   {
        15, -16, -26, 0, 0, 0, 255
    },   {
        16, -16, -26, 0, 0, 0, 255
    },   {
        17, -16, -26, 0, 0, 0, 255
    },   {
        18, -16, -26, 0, 0, 0, 255
    },   {
        19, -16, -26, 0, 0, 0, 255
    },   {
        20, -16, -26, 0, 0, 0, 255
    }
    };

    /**
     * Each row is an animation passed to setFrame as its first argument, and its entries are
     * frameBoxes row numbers; setFrame wraps the step modulo the row length, so row 2 cycles
     * frameBoxes rows 2, 3, 2, 4. Rows 0/1 are standing, 2/3 walking, 4/5 airborne, 6/7 the snowed
     * shake, 8/9 and 10 the two exit phases, 11/12 the launch and 13 the knocked-away spin.
     */
    private static byte frameIndices[][] = {
    {
        0
    }, {
        1
    }, {
        2, 3, 2, 4
    }, {
        5, 6, 5, 7
    }, {
        8, 9
    }, {
        10, 11
    }, {
        12, 13
    }, {
        14, 15
    }, {
        0, 18, 0, 19
    }, {
        1, 18, 1, 19
    }, {
        20, 21, 22, 23
    }, {
        16
    }, {
        17
    }, {
        18, 19
    }
    };
    /**
     * Launch start offsets indexed by the category given to launchAt: entries 0 to 2 lie left of
     * the launch point and 3 to 5 mirror them on the right, matching the facing chosen there, and
     * every y offset is above the launch point.
     */
    private short spawnOffsets[][] = {
    {
        -75, -6
    }, {
        -60, -56
    }, {
        -33, -66
    }, {
        33, -66
    }, {
        60, -56
    }, {
        75, -6
    }
    };
    /**
     * Counts ticks since launchAt, incremented at the end of tick; past 284 a walking minion is
     * sent to the exit state.
     */
    private int lifeTicks;
    /**
     * Sub-step of exit state 51: 0 plays the 64-tick first animation and 1 the final one; a
     * landing from the knocked-away flight jumps straight to 1.
     */
    private int phase;
    /**
     * Horizontal walking bounds; tick turns the minion when a point 8 px ahead of posX would pass
     * them.
     */
    int minX;
    int maxX;
    /**
     * Selects the climb motion of state 3: 0 rises straight to the row above, 3 and 4 climb a
     * ledge ahead while moving left or right.
     */
    int climbType;

    /**
     * All minions share the image sequence in frameImages slot 14, loaded only while that slot is
     * still null; offsetY is set first because it is passed to loadImageSequence.
     */
    public FloorBossMonster4(SnowGameCanvas canvas, int i, int j)
    {
        stage = canvas;
        index = j;
        itemType = 0;
        offsetY = 21;
        if (stage.world.frameImages[14] != null)
            frames = stage.world.frameImages[14];
        else
        {
            stage.world.frameImages[14] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss2Monster_.png", offsetY);
            frames = stage.world.frameImages[14];
        }
        // Collision bounds relative to the position: 16 px wide and 24 px tall, ending at posY.
        setBounds(-8, -24, 16, 24);
    }

    /**
     * Stands the minion at (i, j) in state 1 facing k. The first frame comes straight from
     * frameBoxes row 2 or 3, not through frameIndices. The walk bounds span 24 px on the facing
     * side only: facing right at x 100 gives minX 100 and maxX 124, so it paces that stretch and
     * turns.
     */
    public final void placeAt(int i, int j, int k)
    {
        facing = k;
        frameCount = i;
        targetY = j;
        short box[] = frameBoxes[facing == 0 ? 2 : 3];
        imageIndex = box[0];
        frameOffsetX = box[1];
        frameOffsetY = box[2];
        transform = box[3];
        frameExtra = box[4];
        drawAnchor = box[5];
        drawAlpha = box[6];
        speed = 1;
        setPosition(i, j);
        minX = facing != 0 ? posX : posX - 24;
        maxX = facing != 1 ? posX : posX + 24;
        markFinished();
    }

    /**
     * Starts a launched minion in state 20 at the spawnOffsets entry for category k, which must be
     * 0 to 5; k also picks one of three arc shapes in tick, mirrored for the two sides. The bounds
     * widen to 0..GraphicsUtil.originX and lifeTicks restarts, so the 284-tick exit count runs
     * from the launch.
     */
    final void launchAt(int i, int j, int k)
    {
        category = (byte)k;
        if(k < 3)
            facing = 0;
        else
            facing = 1;
        frameCount = i + spawnOffsets[k][0];
        targetY = j + spawnOffsets[k][1];
        speed = 20;
        waitTicks = 0;
        setPosition(frameCount, targetY);
        minX = 0;
        maxX = GraphicsUtil.originX;
        lifeTicks = 0;
    }


    /**
     * With flag 2 nothing is drawn and with flag 4 only the body. Otherwise the body disappears
     * once progress passes 252, leaving the overlay. The overlay uses bonusImages 0 to 2 for
     * partial snow and 3 to 6 when fully covered, stepping every 4 counts of hopCount: progress
     * 120 gives image 1, progress 300 with hopCount 9 gives 3 + (8 / 4) % 4 = 5.
     */
    final void render()
    {
        if((getFlags() & 2) == 2)
            return;
        if((getFlags() & 4) == 4)
        {
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
            return;
        }
        if(progress <= 252)
        {
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
        }
        if(progress > 0)
        {
            int j = 0;
            int k = posY;
            if(progress > 252)
            {
                j = 3;
                if(hopCount != 0)
                    j += ((hopCount - 1) / 4) % 4;
            } else
            if(progress > 216)
                j = 2;
            else
            if(progress > 108)
                j = 1;
            // When fully covered the overlay sits 2 px higher in every hopCount step except the
            // one that shows image 5.
            if(progress > 252 && hopCount != 0 && ((hopCount - 1) / 4) % 4 != 2)
                k -= 2;
            GraphicsUtil.drawImageAlpha(stage.world.bonusImages[j], posX, k + 6, 33, 255);
        }
    }

/**
 * Returns 1 unless flag 2 is set. State 4 is handled wholly in its own branch; otherwise snow,
 * then gravity and slope landing, then walking decisions run, and any queued nextState is
 * committed before the per-state motion so a new state's first frame sees waitTicks 0.
 */
final int tick()
{
    if((getFlags() & 2) == 2)
        return 0;

    // Knocked-away flight: 2 px forward per tick, with the vertical step read from directionTable
    // at offsetY2.
    if(4 == speed)
    {
        // Tile 8 px ahead at foot level, used to decide whether to reverse.
        int j = ((posX + (facing != 0 ? 8 : -8)) / stage.stageScene.tileWidth);
        int i1 = ((posY + 8) / stage.stageScene.tileHeight);
        int l1 = stage.stageScene.getTile(j, i1);
        // mode becomes 2 once offsetY2 reaches 141; only then can the flight end, when either edge
        // is over a blocked tile (or tile 9 facing left, tile 8 facing right) within 8 px of the
        // row top. It then snaps to the row and enters exit phase 1.
        if(mode == 2)
        {
            int k3 = ((posX - 7) / stage.stageScene.tileWidth);
            int j4 = ((posX + 7) / stage.stageScene.tileWidth);
            int k4 = stage.stageScene.getTile(k3, i1);
            int l4 = stage.stageScene.getTile(j4, i1);
            if((isBlockedTile(k4, posX - 7) || isBlockedTile(l4, posX + 7) || facing == 0 && k4 == 9 || facing == 1 && k4 == 8) && GraphicsUtil.abs(posY - i1 * stage.stageScene.tileHeight) <= 8)
            {
                posY = i1 * stage.stageScene.tileHeight;
                speed = 51;
                nextState = -1;
                phase = 1;
                progress = 0;
                waitTicks = 0;
                return 1;
            }
        }
        if(facing == 0 && posX <= 8 || facing == 1 && posX >= stage.stageScene.tileWidth * stage.stageScene.columns - 8)
            facing = 1 - facing;
        else
        if(l1 == 2 || l1 == 6)
            facing = 1 - facing;
        else
        if(l1 == 4)
            facing = 1 - facing;
        else
        if(l1 == 5)
            facing = 1 - facing;
        // Reaching the screen top in the first half of the table (offsetY2 below 71) reflects the
        // index to 142 - offsetY2, so 40 becomes 102; during the first 18 spin ticks it is also
        // pushed 16 px down.
        if(posY <= 0 && offsetY2 < 71)
        {
            offsetY2 = 142 - offsetY2;
            if(offsetX < 18)
                posY += 16;
        }
        // Held at 141 so the descent keeps using the table's last entry.
        if(offsetY2 >= 141)
        {
            if(mode != 2)
                mode = 2;
            offsetY2 = 141;
        }
        translate(facing != 0 ? 2 : -2, directionTable[offsetY2]);
        // During the first 18 ticks each odd tick adds 1 px forward; afterwards the spin repeats
        // every 4 steps.
        if(offsetX < 18)
        {
            setFrame(13, offsetX >> 1);
            if((offsetX % 2) == 1)
                translate(facing != 0 ? 1 : -1, 0);
        } else
        {
            setFrame(13, (offsetX >> 1) % 4);
        }
        offsetX++;
        offsetY2++;
        // Dropping 32 px below the screen wraps the minion to 32 px above the top.
        if(posY >= GraphicsUtil.height + 32)
            posY = -32;
        return 1;
    }
    if(progress > 0)
    {
        checkCatch();
        // Below 252 the sprite shakes between two frames every 4 frames. At or above 252
        // visibleOnly is consumed once before updateRiding runs each tick.
        if(progress < 252)
        {
            setFrame((facing != 0 ? 7 : 6), GraphicsUtil.frameCount % 8 / 4);
            if(state != 0)
                state = 0;
            if(fallStartY != -1)
                fallStartY = -1;
        } else
        if(visibleOnly)
            visibleOnly = false;
        else
            updateRiding();
        // At progress 0 the minion is freed and walks again; while still above 252 the rest of
        // tick is skipped.
        progress--;
        if(progress == 0)
            nextState = 2;
        else
        if(progress > 252)
            return 1;
    }
    // Gravity runs in every state except launch (20) and exit (51), and not while climbing
    // unsnowed; a partly snowed minion (progress 1 to 251) also falls. Each tick moves 1 px down,
    // then probes the tiles under both edges, posX - 7 and posX + 7, in the foot row.
    if(speed != 20 && speed != 51 && (speed != 3 && progress == 0 || progress > 0 && progress < 252))
    {
        if(driftDir != 100)
            driftDir = 0;
        translate(0, 1);
        int j1 = ((posX - 7) / stage.stageScene.tileWidth);
        int i2 = ((posX + 7) / stage.stageScene.tileWidth);
        int l2 = (posY / stage.stageScene.tileHeight);
        int j3 = stage.stageScene.getTile(j1, l2);
        int l3 = stage.stageScene.getTile(i2, l2);
        // Tile 8 under the left edge with 9 under the right: snap to the row top and commit a
        // pending stand, or for pendingState 8 reset to plain walking.
        if(j3 == 8 && l3 == 9)
        {
            if(pendingState == 2)
            {
                nextState = 6;
                pendingState = -1;
            }
            if(pendingState == 8)
            {
                nextState = 2;
                state = 0;
                fallTicks = 0;
                fallStartY = -1;
                pendingState = -1;
            }
            if(progress > 252 && fallStartY != -1 && posY - fallStartY > 48)
                startFall();
            posY = l2 * stage.stageScene.tileHeight;
        } else
        if(l3 == 8 || j3 == 8 && l3 == 81 || l3 == 82)
        {
            int i4 = (posX + 7) - (i2 * stage.stageScene.tileWidth);
            if(l3 == 82)
            {
                l2--;
                translate(0, -i4);
            }
            if(j3 == 8 && l3 == 81)
            {
                if(facing == 1)
                {
                    translate(0, -i4);
                    l2--;
                } else
                if(facing == 0)
                {
                    translate(0, -(posX - (i2 * stage.stageScene.tileWidth)));
                    l2--;
                }
                landState = 0;
            }
            int l4 = (l2 * stage.stageScene.tileHeight) + (stage.stageScene.tileWidth - i4);
            if(posY >= l4 || landState == 1)
            {
                driftDir = 1;
                setY(l4);
                if(pendingState == 2)
                {
                    nextState = 6;
                    pendingState = -1;
                    driftDir = 100;
                } else
                if(speed != 2)
                {
                    nextState = 2;
                    pendingState = -1;
                }
                landState = 0;
            }
        } else
        if(j3 == 9 || l3 == 9 && j3 == 91 || j3 == 92)
        {
            int j4 = (posX - 7) - (j1 * stage.stageScene.tileWidth);
            if(j3 == 92)
            {
                l2--;
                translate(0, j4);
            }
            if(l3 == 9 && j3 == 91)
            {
                if(facing == 1)
                {
                    translate(0, j4);
                    l2--;
                } else
                if(facing == 0)
                {
                    translate(0, -(posY - (l2 * stage.stageScene.tileHeight)));
                    l2--;
                }
            }
            int i5 = (l2 * stage.stageScene.tileHeight) + j4;
            if(posY >= i5 || landState == 1)
            {
                driftDir = 2;
                setY(i5);
                if(pendingState == 2)
                {
                    nextState = 6;
                    pendingState = -1;
                } else
                if(speed != 2)
                {
                    nextState = 2;
                    pendingState = -1;
                }
                landState = 0;
            }
        } else
        if((!isBlockedTile(j3, posX - 7) && !isBlockedTile(l3, posX + 7) || GraphicsUtil.abs(posY - (l2 * stage.stageScene.tileHeight)) > 2) && landState != 0)
        {
            translate(0, -1);
            if(speed == 2)
            {
                nextState = 1;
                pendingState = 2;
            }
            if(progress > 0 && speed != 1)
            {
                nextState = 1;
                pendingState = 2;
            }
            if(fallStartY == -1)
                fallStartY = posY;
            if(fallStartY != -1)
            {
                int j5;
                if((j5 = posY - fallStartY) < 6)
                    translate(0, 1);
                else
                if(j5 < 18)
                    translate(0, GraphicsUtil.frameCount != 0 ? 2 : 1);
                else
                if(j5 < 30)
                    translate(0, 2);
                else
                if(j5 < 36)
                    translate(0, GraphicsUtil.frameCount != 0 ? 3 : 2);
                else
                if(j5 < 48)
                    translate(0, 3);
                else
                    translate(0, 4);
            }
            landState = 2;
        } else
        {
            if(pendingState == 2)
            {
                nextState = 6;
                pendingState = -1;
            }
            if(progress <= 252 || fallStartY == -1 || posY - fallStartY <= 48)
                landState = 1;
            fallStartY = -1;
            posY = l2 * stage.stageScene.tileHeight;
        }
    }
    if(posY >= GraphicsUtil.height + 32)
        posY = -32;
    // A snowed minion makes no walking decisions and runs no state motion.
    if(progress > 0)
        return 1;
    // Walking decisions; whether paused was already set on entry or is newly set by the bound
    // check or collideSprite, the minion turns around via state 5 and paused is cleared.
    if(speed == 2)
    {
        if(!paused)
        {
            paused = facing == 0 && posX - 8 < minX || facing == 1 && posX + 8 > maxX;
            // the world may mark this sprite as blocked
            if(!paused)
                stage.world.collideSprite(index);
            if(!paused)
            {
                // When compareRowToPlayer() returns 2 and the tile above the head is blocked, the
                // minion stands, then climbs straight up.
                int l = posX / stage.stageScene.tileWidth;
                int j1 = (posY - 1) / stage.stageScene.tileHeight;
                int i2 = stage.stageScene.getTile(l, j1 - 1);
                if(compareRowToPlayer() == 2 && isBlockedTile(i2, posX))
                {
                    nextState = 6;
                    pendingState = 3;
                    climbType = 0;
                } else
                {
                    // Otherwise probe 6 px ahead at foot level. Tiles 4 and 41 to 49 count only
                    // when the probe is in the tile's left half, 5 and 51 to 59 only in its right
                    // half; these and tiles 2, 3, 7 and 83 start a ledge climb when the tile two
                    // rows up is 0, else a turn.
                    int l1 = (posX + (facing != 0 ? 6 : -6)) / stage.stageScene.tileWidth;
                    int k2 = (posY - 1) / stage.stageScene.tileHeight;
                    int l2 = stage.stageScene.getTile(l1, k2);
                    boolean flag1 = false;
                    if(l2 == 4 || (l2 > 40 && l2 < 50))
                    {
                        if((posX + (facing != 0 ? 6 : -6)) > (l1 * stage.stageScene.tileWidth) && (posX + (facing != 0 ? 6 : -6)) < (l1 * stage.stageScene.tileWidth) + (stage.stageScene.tileWidth / 2))
                            flag1 = true;
                    } else
                    if((l2 == 5 || (l2 > 50 && l2 < 60)) && (posX + (facing != 0 ? 6 : -6)) > (l1 * stage.stageScene.tileWidth) + (stage.stageScene.tileWidth / 2) && (posX + (facing != 0 ? 6 : -6)) < (l1 * stage.stageScene.tileWidth) + stage.stageScene.tileWidth)
                        flag1 = true;
                    if(l2 == 2 || l2 == 3 || l2 == 7 || l2 == 83 || flag1)
                        if(stage.stageScene.getTile(l1, k2 - 2) == 0)
                        {
                            nextState = 6;
                            pendingState = 3;
                            climbType = facing != 0 ? 4 : 3;
                        } else
                        {
                            nextState = 5;
                            facing = 1 - facing;
                        }
                }
            } else
            {
                nextState = 5;
                facing = 1 - facing;
                paused = false;
            }
        } else
        {
            nextState = 5;
            facing = 1 - facing;
            paused = false;
        }
    }
    if(nextState != -1)
    {
        // Committing a state restarts waitTicks and the walk step in tmpBuffer[0].
        speed = nextState;
        nextState = -1;
        tmpBuffer[0] = 0;
        waitTicks = 0;
    }
    // One arc per category pair: 0/5 move 28 px at 2 then 14 px at 1 (42 px), rise 1 px on ticks 4
    // to 28 (7 px) and walk at tick 28; 1/4 walk at tick 26; 2/3 move 7 + 32 = 39 px, rise 56 + 16
    // + 4 = 76 px and walk at tick 30.
    if(speed == 20)
    {
        setFrame(facing != 0 ? 12 : 11, 0);
        if(category == 0 || category == 5)
        {
            if(waitTicks < 14)
                translate(facing != 0 ? 2 : -2, 0);
            else
            if(waitTicks < 28)
                translate(facing != 0 ? 1 : -1, 0);
            if(waitTicks < 30 && waitTicks % 4 == 0 && waitTicks != 0)
                translate(0, -1);
            if(waitTicks == 28)
                nextState = 2;
        } else
        if(category == 1 || category == 4)
        {
            if(waitTicks < 10)
                translate(facing != 0 ? 2 : -2, 0);
            else
            if(waitTicks < 26)
                translate(facing != 0 ? (waitTicks % 2) + 1 : -((waitTicks % 2) + 1), 0);
            if(waitTicks < 2)
                translate(0, -4);
            else
            if(waitTicks < 6)
                translate(0, -3);
            else
            if(waitTicks < 10)
                translate(0, -2);
            else
            if(waitTicks < 14)
                translate(0, -((waitTicks % 2) + 1));
            else
            if(waitTicks < 18)
                translate(0, 1);
            else
            if(waitTicks < 22)
                translate(0, -(waitTicks % 2));
            if(waitTicks == 26)
                nextState = 2;
        } else
        if(category == 2 || category == 3)
        {
            if(waitTicks < 14)
                translate(facing != 0 ? waitTicks % 2 : -(waitTicks % 2), 0);
            else
            if(waitTicks < 30)
                translate(facing != 0 ? 2 : -2, 0);
            if(waitTicks < 14)
                translate(0, -4);
            else
            if(waitTicks < 22)
                translate(0, -2);
            else
            if(waitTicks < 26)
                translate(0, -1);
            if(waitTicks == 30)
                nextState = 2;
        }
    } else
    if(speed == 1)
        setFrame(facing != 0 ? 5 : 4, waitTicks % 2);
    else
    if(speed == 6)
    {
        if(waitTicks == 0)
            setFrame(facing != 0 ? 1 : 0, 0);
        else
        if(waitTicks <= 17)
            setFrame(facing != 0 ? 1 : 0, 0);
        else
        if(waitTicks == 18)
        {
            if(pendingState == 3)
            {
                nextState = pendingState;
                pendingState = -1;
            } else
            {
                if(driftDir == 100)
                    driftDir = 1;
                else
                if(driftDir == 200)
                    driftDir = 2;
                nextState = 2;
            }
        }
    } else
    if(speed == 2)
    {
        if(driftDir == 1)
        {
            if(GraphicsUtil.frameCount % 3 == 1)
                translate(-1, 1);
        } else
        if(driftDir == 2 && GraphicsUtil.frameCount % 3 == 1)
            translate(1, 1);
        int i1 = facing != 0 ? (waitTicks % 2) != 1 ? 2 : 1 : (waitTicks % 2) != 1 ? -2 : -1;
        translate(i1, driftDir == 1 ? -i1 : driftDir != 2 ? 0 : i1);
        int k = facing != 0 ? 3 : 2;
        // The step index wraps to the row length before use; it advances every 4 ticks when
        // finished is set, else every 2.
        if(tmpBuffer[0] >= frameIndices[k].length)
            tmpBuffer[0] %= frameIndices[k].length;
        setFrame(k, tmpBuffer[0]);
        if(finished)
        {
            if(waitTicks != 0 && waitTicks % 4 == 0)
                tmpBuffer[0]++;
        } else
        if(waitTicks != 0 && waitTicks % 2 == 0)
            tmpBuffer[0]++;
    } else
    if(speed == 5)
    {
        setFrame(facing != 0 ? 1 : 0, 0);
        if(waitTicks == 12)
            nextState = 2;
    } else
    if(speed == 3)
    {
        setFrame(facing != 0 ? 5 : 4, waitTicks % 2);
        if(climbType == 0)
        {
            if(waitTicks < 9)
                translate(0, -2);
            else
            if(waitTicks < 21)
                translate(0, -1);
            else
            if(waitTicks < 32)
            {
                if(waitTicks % 2 == 0)
                    translate(0, -1);
            } else
            if(waitTicks == 32)
            {
                nextState = 1;
                pendingState = 2;
            }
        } else
        if(climbType == 1 || climbType == 2)
        {
            if(waitTicks > 8 && waitTicks < 24)
            {
                if(waitTicks % 4 != 0)
                    translate(facing != 0 ? 1 : -1, 0);
            }
            if(waitTicks < 11)
                translate(0, -1);
            else
            if(waitTicks < 24)
            {
                if(waitTicks % 2 == 0)
                    translate(0, -1);
            } else
            if(waitTicks == 24)
            {
                nextState = 1;
                pendingState = 2;
            }
        } else
        if(climbType == 3 || climbType == 4)
        {
            if(waitTicks > 17 && waitTicks < 30)
                translate(facing != 0 ? 1 : -1, 0);
            if(waitTicks < 9)
                translate(0, -2);
            else
            if(waitTicks < 21)
                translate(0, -1);
            else
            if(waitTicks < 30)
            {
                if(waitTicks % 2 == 0)
                    translate(0, -1);
            } else
            if(waitTicks == 30)
            {
                nextState = 1;
                pendingState = 2;
            }
        }
    } else
    if(speed == 51)
        if(phase == 0)
        {
            setFrame(facing != 0 ? 9 : 8, waitTicks);
            if(waitTicks == 64)
            {
                phase = 1;
                waitTicks = -1;
            }
        } else
        if(phase == 1)
        {
            setFrame(10, waitTicks / 2);
            if(waitTicks == 32)
            {
                if(hidden)
                    stage.world.addEvent(GraphicsUtil.randomBelow(10), posX, posY - (getHeight() >> 1));
                exited = true;
            }
        }
    waitTicks++;
    lifeTicks++;
    // Over 284 ticks a walking minion queues the exit, committed on the next tick.
    if(lifeTicks > 284)
    {
        if(speed == 2)
            nextState = 51;
    }
    return 1;
}

/**
 * A negative step is ignored and a large one wraps, so step 5 of the 4-step walk row is step 1.
 */
private void setFrame(int i, int j)
{
    if(j < 0)
        return;
    if(j >= frameIndices[i].length)
        j %= frameIndices[i].length;
    short box[] = frameBoxes[frameIndices[i][j]];
    imageIndex = box[0];
    frameOffsetX = box[1];
    frameOffsetY = box[2];
    transform = box[3];
    frameExtra = box[4];
    drawAnchor = box[5];
    drawAlpha = box[6];
}

final int getCenterX()
{
    return posX;
}

/**
 * 6 px below posY, the same point the overlay and the hit boxes build on.
 */
final int getCenterY()
{
    return posY + 6;
}

final int getWidth()
{
    return 16;
}

final int getHeight()
{
    return 24;
}

/**
 * The exit state refuses snow and returns false. Each hit scores 10 while not fully covered. A hit
 * crossing 252 adds 192 instead, so progress 200 plus 60 becomes 392, leaving 140 fully covered
 * ticks. A minion hit during its launch arc drops straight into walking.
 */
final boolean addSnow(int i)
{
    if(51 == speed)
        return false;
    if(progress < 252)
        GameLevel.addScore(10);
    if(progress < 252 && progress + i > 252)
        progress += 192;
    else
        progress += i;
    if(speed == 20)
        speed = 2;
    return true;
}

/**
 * Enters the knocked-away flight lifted 12 px with its table index at 0. The popup is 10 plus
 * sprite j's catches, or 10 + 8 when catches exceed 8 or its variant is nonzero, so catches 2
 * scores 12; catches then increase.
 */
public final void knockAway(int i, int j)
{
        SoundPlayer.playSound(12, 0);
    speed = 4;
    hidden = true;
    offsetX = 0;
    offsetY2 = 0;
    mode = 1;
    weight = 0;
    this.posY -= getHeight() >> 1;
    int bonus;
    if((bonus = stage.world.sprites[j].catches) > 8 || stage.world.sprites[j].variant != 0)
        bonus = 8;
    stage.world.addScorePopup(bonus + 10, posX, ((posY + 6) - (getHeight() >> 1)) + GraphicsUtil.randomBelow(3));
    stage.world.sprites[j].catches++;
}

/**
 * Returns 0 on every path. Touches are ignored in flight, during player input mask 2 or state2 3
 * or 100, and for any snowed minion unless the player is dying. A dying player uses a 48 px box
 * ending 3 px above its posY, otherwise 12 px. A fully covered minion then dies, registered with
 * the player's stance unless flag 1 is set; a lesser one is knocked away with an 11 popup; both
 * count in hitCount. Otherwise the player dies.
 */
final int collideWithPlayer()
{
    if((getFlags() & 1) == 1 && (!stage.world.player.dying || state == 7))
        return 0;
    if((getFlags() & 2) == 2)
        return 0;
    if(4 == speed)
        return 0;
    if(!stage.world.player.dying && progress > 0)
        return 0;
    if(stage.world.player.buildInputMask(2) != 0)
        return 0;
    if(stage.world.player.state2 == 3)
        return 0;
    if(stage.world.player.state2 == 100)
        return 0;
    int ai[] = new int[4];
    int ai1[] = new int[4];
    if(stage.world.player.dying)
    {
        ai[0] = stage.world.player.posX - 24;
        ai[1] = (stage.world.player.posY - 3) - 48;
        ai[2] = 48;
        ai[3] = 48;
    } else
    {
        ai[0] = stage.world.player.posX - 6;
        ai[1] = stage.world.player.posY - 12;
        ai[2] = 12;
        ai[3] = 12;
    }
    // The minion box is 10 px wide during launch and, in exit after a flight, a 32 px square level
    // with the player's y.
    if(speed == 20)
    {
        ai1[0] = posX - 5;
        ai1[1] = posY - 16;
        ai1[2] = 10;
        ai1[3] = 14;
    } else
    if(speed == 51 && mode == 1)
    {
        ai1[0] = posX - 16;
        ai1[1] = stage.world.player.posY - 32;
        ai1[2] = 32;
        ai1[3] = 32;
    } else
    {
        ai1[0] = posX - 6;
        ai1[1] = posY - 16;
        ai1[2] = 12;
        ai1[3] = 14;
    }
    if(GraphicsUtil.rectsIntersect(ai, ai1))
        if(stage.world.player.dying)
        {
            if(progress > 252)
            {
                if((getFlags() & 1) != 1)
                    stage.world.registerSprite(index, stage.world.player.stance);
                startDeath();
            } else
            {
                SoundPlayer.playSound(12, 0);
                speed = 4;
                hidden = true;
                offsetX = 0;
                offsetY2 = 0;
                mode = 1;
                weight = 0;
                posY -= getHeight() >> 1;
                stage.world.addScorePopup(11, posX, ((posY + 6) - (getHeight() >> 1)) + GraphicsUtil.randomBelow(3));
            }
            stage.world.hitCount++;
        } else
        {
            stage.world.player.startDeath(0);
        }
    return 0;
}

/**
 * True for any snow at all, partial included.
 */
final boolean isSnowed()
{
    if(progress > 0)
        return true;
    else
        return false;
}

/**
 * Sprite i's 24 px square spans its centre horizontally and rises 24 px above it; overlapping this
 * minion's 16 by 24 box ending at posY + 6 knocks the minion away, crediting sprite i.
 */
public final void checkHitBy(int i)
{
    if(stage.world.sprites[i] == null)
        return;
    int j = stage.world.sprites[i].getCenterX();
    int k = stage.world.sprites[i].getCenterY();
    j -= 12;
    k -= 24;
    if(GraphicsUtil.rectsOverlap(j, k, 24, 24, posX - (getWidth() >> 1), (posY + 6) - getHeight(), getWidth(), getHeight()))
        knockAway(9, i);
}
}
