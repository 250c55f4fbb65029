/**
 * A floor-boss minion whose behaviour state is held in speed: 1 stands still, 2 walks, 20 flies
 * along a launch arc and 51 plays a landing animation. States queued in nextState are applied in
 * the next pass of tick's state machine. progress measures how snowed the enemy is: addSnow raises
 * it, tick lowers it by one per tick, and above 252 render hides the body behind a snowball
 * overlay. While progress is positive, tick runs tile-based ground and slope physics instead of
 * the state machine. The collision methods kill the player, remove the enemy, or hand a full
 * snowball to world.registerSprite.
 */
public final class BossMonster extends Actor
{

    /**
     * Each row is copied field by field into imageIndex through drawAlpha. The first value
     * indexes frames, the next two are added to posX and posY when
     * drawing, and the fourth is the transform passed to drawImageTransformed. Rows differ only in
     * image and transform.
     */
    private static short[][] frameTable = new short[][] {
        { 0, -16, -26, 0, 0, 0, 255 },
        { 1, -16, -26, 0, 0, 0, 255 },
        { 2, -16, -26, 0, 0, 0, 255 },
        { 0, -16, -26, 2, 0, 0, 255 },
        { 1, -16, -26, 2, 0, 0, 255 },
        { 2, -16, -26, 2, 0, 0, 255 },
        { 3, -16, -26, 0, 0, 0, 255 },
        { 4, -16, -26, 0, 0, 0, 255 },
        { 3, -16, -26, 2, 0, 0, 255 },
        { 4, -16, -26, 2, 0, 0, 255 },
        { 5, -16, -26, 0, 0, 0, 255 },
        { 6, -16, -26, 0, 0, 0, 255 },
        { 7, -16, -26, 0, 0, 0, 255 },
        { 8, -16, -26, 0, 0, 0, 255 },
        { 5, -16, -26, 2, 0, 0, 255 },
        { 6, -16, -26, 2, 0, 0, 255 },
        { 7, -16, -26, 2, 0, 0, 255 },
        { 8, -16, -26, 2, 0, 0, 255 }
    };

    /**
     * These are indices into frameTable. Sequences 0 and 1 are the four-step walk for facing 0 and
     * 1, 2 and 3 the two-frame snowed shake, and 4 and 5 the four-frame launch and landing set;
     * each odd-numbered sequence uses the mirrored rows.
     */
    private static byte[][] animSequences = new byte[][] { {
            0, 1, 0, 2
        }, {
            3, 4, 3, 5
        }, {
            6, 7
        }, {
            8, 9
        }, {
            10, 11, 12, 13
        }, {
            14, 15, 16, 17
        }
    };

    /**
     * This is the horizontal window set by placeAt, 24 px on the facing side, or by launchAt, 0 to
     * GraphicsUtil.originX.
     */
    int leftBound;
    int rightBound;

    public BossMonster(SnowGameCanvas canvas, int i, int j)
    {
        super();
        stage = canvas;
        index = j;
        itemType = 0;
        // offsetY also serves as the image count here: nine frames are loaded once into
        // world.frameImages[16] and shared by every instance.
        offsetY = 9;
        if (stage.world.frameImages[16] != null) {
            frames = stage.world.frameImages[16];
        } else {
            stage.world.frameImages[16] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss3Monster_.png", offsetY);
            frames = stage.world.frameImages[16];
        }
        setBounds(-8, -24, 16, 24);
    }

    private void setAnimFrame(int seq, int idx)
    {
        // A negative step leaves the current frame untouched, and a step past the end wraps; for
        // example, sequence 2 (length 2) at step 3 uses entry 1, which is row 7.
        if (idx < 0) {
            return;
        }
        if (idx >= animSequences[seq].length) {
            idx %= animSequences[seq].length;
        }
        short frame[] = frameTable[animSequences[seq][idx]];
        imageIndex = frame[0];
        frameOffsetX = frame[1];
        frameOffsetY = frame[2];
        transform = frame[3];
        frameExtra = frame[4];
        drawAnchor = frame[5];
        drawAlpha = frame[6];
    }

    /**
     * Stands the enemy at (x, y) and gives it a 24 px window on the facing side. For example,
     * facing 0 at posX 100 gives bounds 76..100.
     */
    public final void placeAt(int x, int y, int direction)
    {
        facing = direction;
        frameCount = x;
        targetY = y;
        // Row 2 (image 2) is used when facing 0 and row 3 (image 0 mirrored) otherwise, so a pose
        // is set before the first tick.
        short frame[] = frameTable[facing != 0 ? 3 : 2];
        imageIndex = frame[0];
        frameOffsetX = frame[1];
        frameOffsetY = frame[2];
        transform = frame[3];
        frameExtra = frame[4];
        drawAnchor = frame[5];
        drawAlpha = frame[6];
        // State 1 has no movement branch in tick's state machine, so the enemy stays where it is
        // until something queues another state.
        speed = 1;
        setPosition(frameCount, targetY);
        leftBound = facing != 0 ? posX : posX - 24;
        rightBound = facing != 1 ? posX : posX + 24;
        markFinished();
    }

    final void launchAt(int x, int y, int direction)
    {
        facing = direction;
        frameCount = x;
        targetY = y;
        // State 20 starts the launch arc, and waitTicks 0 starts the category trajectory in tick
        // from its first step.
        speed = 20;
        waitTicks = 0;
        setPosition(frameCount, targetY);
        leftBound = 0;
        rightBound = GraphicsUtil.originX;
    }

    final void render()
    {
        // Flag bit 2 hides the enemy completely, and flag bit 4 draws only the body with no snow
        // overlay.
        if ((getFlags() & 2) == 2) {
            return;
        }
        if ((getFlags() & 4) == 4) {
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
            return;
        }
        // Above 252 the enemy is fully wrapped, so only the overlay is drawn.
        if (progress <= 252)
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
        if (progress > 0) {
            int frame = 0;
            int drawY = posY;
            // The overlay image comes from progress: 1..108 uses image 0, 109..216 image 1,
            // 217..252 image 2, and above 252 the images cycle 3..6, changing every 4 hops. For
            // example, hopCount 9 gives 3 + 2 = 5.
            if (progress > 252) {
                frame = 3;
                if (hopCount != 0) {
                    frame += (hopCount - 1) / 4 % 4;
                }
            } else if (progress > 216) {
                frame = 2;
            } else if (progress > 108)
                frame = 1;
            // The ball is raised 2 px in every hop phase except the third, which makes it bounce.
            if (progress > 252 && hopCount != 0) {
                if ((hopCount - 1) / 4 % 4 != 2)
                    drawY -= 2;
            }
            GraphicsUtil.drawImageAlpha(stage.world.bonusImages[frame], posX, drawY + 6, 33, 255);
        }
    }





    final int tick()
    {
        // A hidden enemy neither moves nor animates, and tick reports 0.
        if ((getFlags() & 2) == 2) {
            return 0;
        }
        if (progress > 0) {
            checkCatch();
            // While partly snowed, the enemy shakes between two frames every 4 game frames. state
            // and fallStartY are reset so that a later fall is measured from scratch.
            if (progress < 252) {
                setAnimFrame(facing != 0 ? 3 : 2, GraphicsUtil.frameCount % 8 / 4);
                if (state != 0) {
                    state = 0;
                }
                if (fallStartY != -1) {
                    fallStartY = -1;
                }
            } else if (visibleOnly) {
                visibleOnly = false;
            } else {
                updateRiding();
            }
            // When progress reaches 0 the enemy goes back to walking (state 2); while it is still
            // above 252, the rest of the tick is skipped.
            progress--;
            if (progress == 0) {
                nextState = 2;
            }else if (progress > 252)
                return 1;
        }
        // Ground physics runs only while the enemy is partly snowed and not launched, and it uses
        // progress after the decrement above. It first moves down one pixel as a probe, and each
        // branch below then either snaps the enemy onto a surface or lets it keep falling.
        if (speed != 20 && progress > 0 && progress < 252) {
            if (driftDir != 100) {
                driftDir = 0;
            }
            translate(0, 1);
            // The tiles under the left and right edges, 7 px either side of posX, are probed in
            // the row that holds the feet.
            int tile_x1 = (posX - 7) / stage.stageScene.tileWidth;
            int tile_x2 = (posX + 7) / stage.stageScene.tileWidth;
            int row = posY / stage.stageScene.tileHeight;
            int tile1 = stage.stageScene.getTile(tile_x1, row);
            int tile2 = stage.stageScene.getTile(tile_x2, row);
            // Tile 8 next to tile 9 counts as flat ground: the enemy snaps to the top of the row,
            // and any pending state is resolved.
            if (tile1 == 8 && tile2 == 9) {
                if (pendingState == 2) {
                    nextState = 6;
                    pendingState = -1;
                }
                if (pendingState == 8) {
                    nextState = 2;
                    state = 0;
                    fallTicks = 0;
                    fallStartY = -1;
                    pendingState = -1;
                }
                if (progress > 252 && fallStartY != -1 && posY - fallStartY > 48)
                    startFall();
                posY = row * stage.stageScene.tileHeight;
            } else if (tile2 == 8 || tile1 == 8 && tile2 == 81 || tile2 == 82) {
                // i is how far the right probe reaches into its tile.
                int i = (posX + 7) - tile_x2 * stage.stageScene.tileWidth;
                if (tile2 == 82) {
                        row--;
                        translate(0, -i);
                }
                if (tile1 == 8 && tile2 == 81) {
                    if (facing == 1) {
                            translate(0, -i);
                            row--;
                        } else if (facing == 0) {
                            translate(0, -(posX - tile_x2 * stage.stageScene.tileWidth));
                            row--;
                        }
                    landState = 0;
                }


                // The surface y is the row top plus tileWidth - i. With 16 px tiles, row 5 and i =
                // 4, it is 80 + 12 = 92, so the ground rises toward the right.
                int j = row * stage.stageScene.tileHeight + (stage.stageScene.tileWidth - i);

                // Landing here sets driftDir 1, which makes walking add -i to y, so the enemy
                // climbs while moving right.
                if (posY >= j || landState == 1) {
                    driftDir = 1;
                    setY(j);
                    if (pendingState == 2) {
                            nextState = 6;
                            pendingState = -1;
                            driftDir = 100;
                    } else if (speed != 2) {
                                nextState = 2;
                                pendingState = -1;
                    }
                    landState = 0;
                }
            } else if (tile1 == 9 || tile2 == 9 && tile1 == 91 || tile1 == 92) {
                int j = (posX - 7) - tile_x1 * stage.stageScene.tileWidth;
                if (tile1 == 92) {
                        row--;
                        translate(0, j);
                }
                if (tile2 == 9 && tile1 == 91) {
                    if (facing == 1) {
                            translate(0, j);
                            row--;
                        } else if (facing == 0) {
                            translate(0, -(posY - row * stage.stageScene.tileHeight));
                            row--;
                        }
                }


                int j1 = row * stage.stageScene.tileHeight + j;

                if (posY >= j1 || landState == 1) {
                    driftDir = 2;
                    setY(j1);
                    if (pendingState == 2) {
                            nextState = 6;
                            pendingState = -1;
                    } else if (speed != 2) {
                                nextState = 2;
                                pendingState = -1;
                    }
                    landState = 0;
                }
            } else if ((isBlockedTile(tile1, posX - 7) || isBlockedTile(tile2, posX + 7))
                    && GraphicsUtil.abs(posY - row * stage.stageScene.tileHeight) <= 2
                    || landState == 0) {
                if (progress <= 252 || fallStartY == -1 || posY - fallStartY <= 48)
                    landState = 1;
                fallStartY = -1;
                posY = row * stage.stageScene.tileHeight;
            } else {
                // With nothing underfoot, the probe is undone, state 1 is queued with pendingState
                // 2 (which becomes state 6 on landing), and the enemy falls.
                translate(0, -1);
                if (speed == 2) {
                        nextState = 1;
                        pendingState = 2;
                }
                if (progress > 0 && speed != 1) {
                        nextState = 1;
                        pendingState = 2;
                }
                // fallStartY marks where the fall began; the distance fallen from it sets the fall
                // speed, rising from 1 to 4 px per tick.
                if (fallStartY == -1)
                    fallStartY = posY;
                if (fallStartY != -1) {
                    // fall speed grows with the distance already fallen
                    int dist = posY - fallStartY;
                    if (dist < 6)
                        translate(0, 1);
                    else if (dist < 18)
                        translate(0, GraphicsUtil.frameCount != 0 ? 2 : 1);
                    else if (dist < 30)
                        translate(0, 2);
                    else if (dist < 36)
                        translate(0, GraphicsUtil.frameCount != 0 ? 3 : 2);
                    else if (dist < 48)
                        translate(0, 3);
                    else
                        translate(0, 4);
                }
                landState = 2;
            }
        }
        // Falling more than 32 px below the screen brings the enemy back in 32 px above the top.
        if (posY >= GraphicsUtil.height + 32) {
            posY = -32;
        }
        // While the enemy is snowed, the state machine below does not run.
        if (progress > 0) {
            return 1;
        }
        // Queued states take effect here, and the walk counter and waitTicks restart.
        if (nextState != -1) {
                speed = nextState;
                nextState = -1;
                tmpBuffer[0] = 0;
                waitTicks = 0;
        }
        // On the launch arc, category picks one of three profiles whose horizontal speed decays
        // and vertical speed grows with waitTicks. After 46 or 48 ticks, category 4 drops the
        // enemy 4 px per tick until a blocked tile lies under posX, and then state 51 begins.
        if (speed == 20) {
            int frame = facing != 0 ? 5 : 4;
            setAnimFrame(frame, 0);
            if (category == 0) {
                if (waitTicks < 6)
                    translate(facing != 0 ? 2 + GraphicsUtil.frameCount % 2 : -(2 + GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 14)
                    translate(facing != 0 ? 1 + GraphicsUtil.frameCount % 2 : -(1 + GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 30)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 2 : -(GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 46)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 4 != 3 ? 0 : 1 : -(GraphicsUtil.frameCount % 4 != 3 ? 0 : 1), 0);
                if (waitTicks < 9)
                    translate(0, GraphicsUtil.frameCount % 3 != 0 ? 0 : 1);
                else if (waitTicks < 15)
                    translate(0, GraphicsUtil.frameCount % 2);
                else if (waitTicks < 23)
                    translate(0, 1);
                else if (waitTicks < 37)
                    translate(0, 1 + GraphicsUtil.frameCount % 2);
                else if (waitTicks < 46)
                    translate(0, 2);
                if (waitTicks == 46)
                    category = 4;
            } else if (category == 1) {
                if (waitTicks < 6)
                    translate(facing != 0 ? 1 + GraphicsUtil.frameCount % 2 : -(1 + GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 14)
                    translate(facing != 0 ? 1 : -1, 0);
                else if (waitTicks < 28)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 2 : -(GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 48)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 4 != 0 ? 0 : 1 : -(GraphicsUtil.frameCount % 4 != 0 ? 0 : 1), 0);
                if (waitTicks < 38)
                    translate(0, 1 + GraphicsUtil.frameCount % 2);
                else if (waitTicks < 48)
                    translate(0, 2);
                if (waitTicks == 48)
                    category = 4;
            } else if (category == 2) {
                if (waitTicks < 12)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 2 : -(GraphicsUtil.frameCount % 2), 0);
                else if (waitTicks < 20)
                    translate(facing != 0 ? GraphicsUtil.frameCount % 4 != 0 ? 0 : 1 : -(GraphicsUtil.frameCount % 4 != 3 ? 0 : 1), 0);
                else if (waitTicks == 26)
                    translate(facing != 0 ? 1 : -1, 0);
                else if (waitTicks == 34)
                    translate(facing != 0 ? 1 : -1, 0);
                if (waitTicks < 36)
                    translate(0, GraphicsUtil.frameCount % 4 != 3 ? 2 : 3);
                else if (waitTicks < 38)
                    translate(0, 2);
                else if (waitTicks < 46)
                    translate(0, 3);
                if (waitTicks == 46)
                    category = 4;
            } else if (category == 4) {
                int col = posX / stage.stageScene.tileWidth;
                int row = posY / stage.stageScene.tileHeight;
                int tile1 = stage.stageScene.getTile(col, row);
                if (isBlockedTile(tile1, posX)) {
                        fallStartY = -1;
                        posY = row * stage.stageScene.tileHeight;
                        nextState = 51;
                } else {
                            translate(0, 4);
                }
            }
        } else if (speed == 51) {
            int frame = facing != 0 ? 5 : 4;
            // Landing plays sequence entries 0..3 for 4 ticks each; at waitTicks 16 the step wraps
            // to 0, and walking is queued.
            setAnimFrame(frame, waitTicks / 4);
            if (waitTicks >= 16) {
                    nextState = 2;
            }
        } else if (speed == 2) {

            // The step alternates between 2 and 1 px, 1.5 px on average, in the facing direction.
            int i;
            if (facing == 0) {
                if (waitTicks % 2 == 1) {
                    i = -1;
                } else {
                    i = -2;
                }
            } else if (waitTicks % 2 == 1) {
                i = 1;
            } else {
                i = 2;
            }

            // driftDir 1 adds -i and driftDir 2 adds +i to y, so the enemy follows slopes. The
            // second call bobs y by +1 and then -1 within each four game frames, for a net change
            // of zero.
            translate(i, driftDir != 1 ? driftDir != 2 ? 0 : i : -i);
            translate(0, GraphicsUtil.frameCount % 4 != 1 ? GraphicsUtil.frameCount % 4 != 3 ? 0 : -1 : 1);
            int idx = facing != 0 ? 1 : 0;
            // keep the walk counter within the sequence length
            if (tmpBuffer[0] >= animSequences[idx].length) {
                tmpBuffer[0] %= animSequences[idx].length;
            }
            setAnimFrame(idx, tmpBuffer[0]);
            // The walk frame advances every second tick, skipping tick 0.
            if (waitTicks != 0 && waitTicks % 2 == 0) {
                    tmpBuffer[0]++;
            }
        }
        // Moving more than 20 px past either side of the screen removes the enemy.
        if (posX < -20 || posX > GraphicsUtil.originX + 20) {
            exited = true;
            visible = false;
        }
        waitTicks++;
        return 1;
    }

    final int getCenterX()
    {
        return posX;
    }

    final int getCenterY()
    {
        // The centre is 6 px below posY, matching the +6 used by the hit boxes and the overlay.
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

    final boolean addSnow(int inc)
    {

        // Snow is refused, and false returned, during the launch (20) and landing (51) states.
        if (51 != speed && speed != 20) {
            if (progress < 252) {
                // Each accepted hit scores 10 until the enemy is fully snowed.
                GameLevel.addScore(10);
            }
            // Crossing 252 adds 192 instead of inc, giving a long fully wrapped period; for
            // example, progress 240 plus 20 becomes 432.
            if (progress < 252 && progress + inc > 252) {
                progress += 192;
            } else {
                progress += inc;
            }
            if (speed == 20) {
                speed = 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the enemy when struck by sprite spriteIndex. The popup shows 10 plus catches, capped at 8 or
     * forced to 8 when variant is non-zero, so 10..18. catches grows afterwards.
     */
    public final void knockAway(int cause, int spriteIndex)
    {
        SoundPlayer.playSound(12, 0);
        visible = false;
        exited = true;
        int catches = stage.world.sprites[spriteIndex].catches;
        if (catches > 8 || stage.world.sprites[spriteIndex].variant != 0) {
            catches = 8;
        }
        // The popup sits at half height, the centre y (posY + 6) minus 12, plus a small random
        // offset.
        stage.world.addScorePopup(10 + catches, posX, (posY + 6) - (24 >> 1) + GraphicsUtil.randomBelow(3));
        stage.world.addEvent(GraphicsUtil.randomBelow(10), posX, posY - (24 >> 1));
        stage.world.sprites[spriteIndex].catches++;
    }

    final int collideWithPlayer()
    {
        // Flag bit 1 makes the enemy harmless unless the player is dying and this enemy's state is
        // not 7.
        if ((getFlags() & 1) == 1 && (!stage.world.player.dying || state == 7)) {
            return 0;
        }
        if ((getFlags() & 2) == 2) {
            return 0;
        }
        if (4 == speed) {
            return 0;
        }
        // A player who is not dying ignores a snowed enemy; only a dying player, with the 48 px
        // box, can touch it.
        if (!stage.world.player.dying && progress > 0) {
            return 0;
        }
        if (stage.world.player.buildInputMask(2) != 0) {
            return 0;
        }
        if (stage.world.player.state2 == 3) {
            return 0;
        }
        if (stage.world.player.state2 == 100) {
            return 0;
        }
        int i[] = new int[4];
        int j[] = new int[4];
        if (stage.world.player.dying) {
            i[0] = stage.world.player.posX - 24;
            i[1] = (stage.world.player.posY - 3) - 48;
            i[2] = 48;
            i[3] = 48;
        } else {
            i[0] = stage.world.player.posX - 6;
            i[1] = stage.world.player.posY - 12;
            i[2] = 12;
            i[3] = 12;
        }
        // The enemy box depends on the state. It is narrower while launched, and while landing
        // with mode 1 it is a 32 px square lined up with the player's y.
        if (speed == 20) {
            j[0] = posX - 5;
            j[1] = posY - 16;
            j[2] = 10;
            j[3] = 14;
        } else if (speed == 51 && mode == 1) {
            j[0] = posX - 16;
            j[1] = stage.world.player.posY - 32;
            j[2] = 32;
            j[3] = 32;
        } else {
            j[0] = posX - 6;
            j[1] = posY - 16;
            j[2] = 12;
            j[3] = 14;
        }
        if (GraphicsUtil.rectsIntersect(i, j)) {
            // When a dying player hits a full snowball (above 252), the enemy is registered
            // (unless flag bit 1 is set) and starts its own death. A weaker hit removes the enemy
            // with an 11 point popup. Either way hitCount rises; if the player is not dying, the
            // player dies instead.
            if (stage.world.player.dying) {
                if (progress > 252) {
                    if ((getFlags() & 1) != 1) {
                            stage.world.registerSprite(index, stage.world.player.stance);
                    }
                        startDeath();
                } else {
                    SoundPlayer.playSound(12, 0);
                    visible = false;
                    exited = true;
                    stage.world.addScorePopup(11, posX, (posY + 6) - (24 >> 1) + GraphicsUtil.randomBelow(3));
                    stage.world.addEvent(GraphicsUtil.randomBelow(10), posX, posY - (24 >> 1));
                }
                stage.world.hitCount++;
            } else {
                stage.world.player.startDeath(0);
            }
        }
        return 0;
    }

    final boolean isSnowed()
    {
        if (progress > 0) {
            return true;
        }
        return false;
    }

    public final void checkHitBy(int i)
    {
        if (stage.world.sprites[i] == null)
            return;
        // The sprite box is 24 by 24 with its bottom centre at the sprite centre, and the enemy
        // box is 16 by 24, centred on posX and ending at posY + 6.
        int j = stage.world.sprites[i].getCenterX();
        int table = stage.world.sprites[i].getCenterY();
        j -= 12;
        table -= 24;
        if (GraphicsUtil.rectsOverlap(j, table, 24, 24, posX - (getWidth() >> 1), (posY + 6) - getHeight(), getWidth(), getHeight())) {
            knockAway(9, i);
        }
    }


}
