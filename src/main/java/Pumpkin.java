/**
 * Drives a pumpkin enemy that stays hidden until a shared timer reaches 2340 ticks, drops in from
 * above the screen, plays two flashing entrance animations, and then walks the tile map. Each tick
 * advances the shared timer and the entrance phases, applies gravity and slope snapping from the
 * tiles under both feet, picks the next behaviour while walking, commits any requested state into
 * speed, and runs that state. speed holds the current behaviour, nextState is a request committed
 * once per tick, and pendingState defers a follow-up until a landing or a pause ends. Snow and
 * sprite hits send it away to a random spawn point, and touching the player starts the player's
 * death.
 */
public final class Pumpkin extends Actor {
    /**
     * Shared by every Pumpkin. Each visible pumpkin's tick adds one, so two visible pumpkins
     * advance it twice per frame, and placeAt sets it back to 0.
     */
    public static short timer2;

    /**
     * Each row holds {image, x offset, y offset, transform, frameFlags, drawAnchor, drawAlpha} and
     * is copied into fields by setFrame.
     */
    private static short[][] frameTable = { new short[] {0, -16, -26, 0, 0, 0, 255}, new short[] {1, -16, -26, 0, 0, 0, 255}, new short[] {0, -16, -26, 2, 0, 0, 255}, new short[] {1, -16, -26, 2, 0, 0, 255}, new short[] {2, -16, -26, 0, 0, 0, 255}, new short[] {3, -16, -26, 0, 0, 0, 255}, new short[] {2, -16, -26, 2, 0, 0, 255}, new short[] {3, -16, -26, 2, 0, 0, 255}, new short[] {4, -16, -26, 0, 0, 0, 255}, new short[] {4, -16, -26, 2, 0, 0, 255}, new short[] {5, -16, -26, 0, 0, 0, 255}, new short[] {5, -16, -26, 2, 0, 0, 255}, new short[] {6, -16, -26, 0, 0, 0, 255}, new short[] {7, -16, -26, 0, 0, 0, 255}, new short[] {8, -16, -26, 0, 0, 0, 255}, new short[] {9, -16, -26, 0, 0, 0, 255}, new short[] {10, -16, -26, 0, 0, 0, 255}, new short[] {11, -16, -26, 0, 0, 0, 255}, new short[] {12, -16, -26, 0, 0, 0, 255}, new short[] {13, -16, -26, 0, 0, 0, 255}};

    /**
     * Each row is an animation group of frameTable row numbers. setFrame takes a sub-index modulo
     * the row length, so group 7 with 16 entries and waitTicks / 4 % 16 cycles once every 64
     * ticks.
     */
    private static byte[][] frameMap = { {0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 8}, {2, 9}, {10, 11}, {12, 12, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18}, {19}, {2, 19}, {0, 19}};

    /**
     * Eight x,y positions, one of which is chosen at random when a knocked-away pumpkin reappears.
     */
    private short[][] spawnPoints = { {80, 56}, {192, 56}, {32, 104}, {160, 104}, {32, 152}, {160, 152}, {96, 200}, {192, 200}};

    /**
     * Ticks since the last throw roll. Rolls happen only once it exceeds 80.
     */
    private int throwTicks;

    /**
     * Entrance progress: 0 dropping, 1 and 2 flashing, 3 active. Hit and collision handlers ignore
     * the pumpkin until it reaches 3.
     */
    private int phase;

    /**
     * Added to the drawn y. It starts one screen height above and rises 4 pixels per tick to 0.
     */
    private int dropInOffset;

    int spawnX;

    int spawnY;

    /**
     * minX and maxX are the horizontal limits at which walking turns around (see the decide
     * block).
     */
    int minX;

    int maxX;

    /**
     * Pixel row where a climb stops, set when a blocking tile is found above.
     */
    int climbTopY;

    int frameFlags;

    /**
     * Kept as a one-element array so setFrameByIndex can write the wrapped index back.
     */
    int[] animIndex = new int[1];

    /**
     * When set, the next render draws nothing and clears it, which makes the sprite flash.
     */
    boolean locked;

    public Pumpkin(SnowGameCanvas stage, int itemType, int index) {
        this.stage = stage;
        this.itemType = itemType;
        this.index = index;
        this.offsetY = 14;
        // The image sequence is loaded once into world.frameImages[9] and reused by every later
        // pumpkin.
        if (this.stage.world.frameImages[9] != null) {
            this.frames = this.stage.world.frameImages[9];
        } else {
            this.stage.world.frameImages[9] = GraphicsUtil.loadImageSequence("MonData/Pumpkin_.png", this.offsetY);
            this.frames = this.stage.world.frameImages[9];
        }

        // A 20 by 32 box centred on posX and ending at posY, so posY is the foot line. getWidth
        // and getHeight return the same sizes.
        this.setBounds(-10, -32, 20, 32);
    }

    /**
     * Resetting timer2 restarts the appearance countdown for all pumpkins, not only this one.
     */
    final void placeAt(int spawnX, int spawnY, int facing) {
        this.facing = facing;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.setPosition(spawnX, spawnY);
        this.minX = 0;
        this.maxX = GraphicsUtil.width;
        this.waitTicks = 0;
        timer2 = 0;
    }

    final void render() {
        if (!this.visible) return;
        if (this.locked) {
            this.locked = false;
            return;
        }

        // Hidden until the shared timer reaches its appearance tick.
        if (timer2 < 2340) return;

        // imageIndex selects the image and the two frame offsets place it. transform, drawAnchor
        // and drawAlpha go to the draw call. All of these come from the current frameTable row.
        GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + this.dropInOffset,
                                          this.transform, this.drawAnchor, this.drawAlpha);
    }

    final int tick() {
        if (!this.visible) return 0;

        timer2++;

        // Wrapping to 2341 instead of 0 keeps the timer past the appearance tick, so the drop-in
        // never replays. The caps keep the short and the ints far from overflow.
        if (timer2 > 29999) timer2 = 2341;
        if (this.throwTicks > 29999) this.throwTicks = 0;
        if (this.waitTicks > 29999) this.waitTicks = 0;

        if (timer2 < 2340) {
            this.phase = 0;
            return 0;
        } else if (timer2 == 2340) {
            this.phase = 0;
            this.dropInOffset = -GraphicsUtil.height;
        } else if (this.phase == 0) {
            // With a 320-pixel screen height the drop takes 80 ticks, alternating the two frames
            // of group 6 every 4 frames.
            this.dropInOffset += 4;
            this.setFrame(6, GraphicsUtil.frameCount / 4 % 2);
            if (this.dropInOffset >= 0) {
                this.phase = 1;
                this.waitTicks = 0;
            }
        } else if (this.phase == 1) {
            this.setFrame(7, this.waitTicks / 4 % 16);
            // Skips drawing on every odd frame, so the entrance flashes.
            if (GraphicsUtil.frameCount % 2 == 1) this.locked = true;
            if (this.waitTicks >= 64) {
                this.waitTicks = 0;
                this.phase = 2;
            }
        } else if (this.phase == 2) {
            // Group 8 has a single entry, so the index always wraps to 0.
            this.setFrame(8, this.waitTicks / 4);
            if (GraphicsUtil.frameCount % 2 == 1) this.locked = true;
            if (this.waitTicks >= 72) {
                this.waitTicks = 0;
                this.phase = 3;
                // Entering phase 3 starts walking, and every behaviour below becomes active.
                this.speed = 2;
            }
        }

        // Entrance phases only count ticks; movement and decisions wait for phase 3.
        if (this.phase < 3) {
            ++this.waitTicks;
            return 0;
        }

        // Gravity runs unless climbing (3) or knocked away (100), except on the tick a knock-away
        // is requested.
        if ((this.speed != 3 && this.speed != 100) || this.nextState == 100) {
            // 100 is kept so a rising-slope marker survives the pause in state 6.
            if (this.driftDir != 100) this.driftDir = 0;
            // Probes one pixel down. The flat-ground and air branch undoes this if nothing is
            // underneath.
            this.translate(0, 1);

            // Samples the tiles under the left and right feet, 7 pixels either side of centre, in
            // the row containing posY.
            int leftTileX = (this.posX - 7) / this.stage.stageScene.tileWidth;
            int rightTileX = (this.posX + 7) / this.stage.stageScene.tileWidth;
            int tileY = this.posY / this.stage.stageScene.tileHeight;

            int leftTile = this.stage.stageScene.getTile(leftTileX, tileY);
            int rightTile = this.stage.stageScene.getTile(rightTileX, tileY);


            // This tile pair snaps the feet to the row top, ending any fall or pending pause.
            if (leftTile == 8 && rightTile == 9) {
                if (this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }

                // A pendingState of 8 resumes walking on landing and clears the fall tracking.
                if (this.pendingState == 8) {
                    this.nextState = 2;
                    this.state = 0;
                    this.fallTicks = 0;
                    this.fallStartY = -1;
                    this.pendingState = -1;
                }

                // A landing after dropping more than 48 pixels from fallStartY calls startFall
                // when progress is above 252.
                if (this.progress > 252 && this.fallStartY != -1 && this.posY - this.fallStartY > 48) this.startFall();


                // Rounds down to the row top, so with 16-pixel rows posY 97 becomes 96.
                this.posY = tileY * this.stage.stageScene.tileHeight;
            } else if (rightTile == 8 || (leftTile == 8 && rightTile == 81) || rightTile == 82) {
                // Example with 16-pixel tiles: posX 40 gives rightTileX 2 and slope 47 - 32 = 15,
                // so with tileY 6 groundY is 96 + 16 - 15 = 97.
                int slope = this.posX + 7 - rightTileX * this.stage.stageScene.tileWidth;
                if (rightTile == 82) {
                    --tileY;
                    this.translate(0, -slope);
                }

                if (leftTile == 8 && rightTile == 81) {
                    if (this.facing == 1) {
                        this.translate(0, -slope);
                        --tileY;
                    } else if (this.facing == 0) {
                        this.translate(0, -(this.posX - rightTileX * this.stage.stageScene.tileWidth));
                        --tileY;
                    }

                    this.landState = 0;
                }

                int groundY = tileY * this.stage.stageScene.tileHeight + this.stage.stageScene.tileWidth - slope;
                // landState records the last contact: 1 after flat ground, 0 after a slope, 2
                // while airborne. Coming from flat ground snaps onto the slope even when above it.
                if (this.posY >= groundY || this.landState == 1) {
                    this.driftDir = 1;
                    this.setY(groundY);
                    // A pending pause starts now, and driftDir 100 marks the rising slope so state
                    // 6 restores it as 1.
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                        this.driftDir = 100;
                    } else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }

                    this.landState = 0;
                }
            } else if (leftTile != 9 && (rightTile != 9 || leftTile != 91) && leftTile != 92) {
                // Lands if a blocked tile is under either foot within 2 pixels of the row top, or
                // if the last contact was a slope (landState 0).
                if ((isBlockedTile(leftTile, this.posX - 7) || isBlockedTile(rightTile, this.posX + 7)) && GraphicsUtil.abs(this.posY - tileY * this.stage.stageScene.tileHeight) <= 2 || this.landState == 0) {
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    }

                    this.landState = 1;
                    this.fallStartY = -1;
                    this.posY = tileY * this.stage.stageScene.tileHeight;
                } else {
                    // Undoes the probe step, then falls by a distance-dependent amount below.
                    this.translate(0, -1);
                    // Walking off an edge switches to state 1 and defers a pause until the
                    // landing.
                    if (this.speed == 2) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }

                    if (this.fallStartY == -1) this.fallStartY = this.posY - 1;

                    if (this.fallStartY != -1) {
                        // Fall speed grows with the distance fallen so far.
                        int fallDistance;
                        // Example: 20 pixels fallen gives 2 per tick, and more than 48 gives 4.
                        if ((fallDistance = this.posY - this.fallStartY) < 6) {
                            this.translate(0, 1);
                        } else if (fallDistance < 18) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                        } else if (fallDistance < 30) {
                            this.translate(0, 2);
                        } else if (fallDistance < 36) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                        } else if (fallDistance < 48) {
                            this.translate(0, 3);
                        } else {
                            this.translate(0, 4);
                        }
                    }

                    this.landState = 2;
                }
            } else {
                // Slope that falls to the right: the ground height follows the left foot's offset
                // inside its tile, and driftDir becomes 2.
                int slope = this.posX - 7 - leftTileX * this.stage.stageScene.tileWidth;
                if (leftTile == 92) {
                    --tileY;
                    this.translate(0, slope);
                }

                if (rightTile == 9 && leftTile == 91) {
                    if (this.facing == 1) {
                        this.translate(0, slope);
                        --tileY;
                    } else if (this.facing == 0) {
                        // Facing left pulls posY up to its row top before moving to the row above.
                        this.translate(0, -(this.posY - tileY * this.stage.stageScene.tileHeight));
                        --tileY;
                    }
                }

                int groundY = tileY * this.stage.stageScene.tileHeight + slope;
                if (this.posY >= groundY || this.landState == 1) {
                    this.driftDir = 2;
                    this.setY(groundY);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    } else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }

                    this.landState = 0;
                }
            }
        }

        // Falling below the screen by 32 pixels wraps the pumpkin to just above the top.
        if (this.posY >= GraphicsUtil.height + 32) this.posY = -32;


        // Equivalent to walking (speed 2) with no fall (1) or knock-away (100) already requested.
        if (this.speed == 2 && ((this.speed != 2 || this.nextState != 1) && this.nextState != 100)) {
            decide: {
                if (this.throwTicks > 80) {
                    GameLevel world = this.stage.world;
                    boolean hasFreeSlot = false;

                    // A throw needs one of the six chaser slots to have kind 0.
                    for (int slot = 0; slot < 6; slot++) {
                        if (world.chasers[slot].kind == 0) {
                            hasFreeSlot = true;
                            break;
                        }
                    }

                    // throwTicks is cleared only when a slot is free. With all six chasers busy,
                    // the throw roll is retried every tick.
                    if (hasFreeSlot) {
                        this.throwTicks = 0;
                        // Half of the rolls with a free slot become a throw (state 9).
                        if (GraphicsUtil.randomBelow(100) < 50) {
                            this.nextState = 9;
                            break decide;
                        }
                    }
                }

                // Turns around when within 8 pixels of minX while facing left, or within 12 pixels
                // of maxX while facing right.
                if ((this.facing != 0 || this.posX - 8 >= this.minX) && (this.facing != 1 || this.posX + 12 <= this.maxX)) {
                    int column = this.posX / this.stage.stageScene.tileWidth;
                    int row = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    // When compareRowToPlayer reports 2, it scans upward from the row above the
                    // feet for a blocking tile to climb to.
                    if (this.compareRowToPlayer() == 2) {
                        int rowsUp = 1;

                        while (true) {
                            int tileAbove;
                            // A negative tile value ends the scan with no climb.
                            if ((tileAbove = this.stage.stageScene.getTile(column, row - rowsUp)) < 0) break;

                            if (this.isBlockedTile(tileAbove, column)) {
                                // The climb (state 3) starts after a pause in state 6, which hands
                                // over pendingState 3.
                                this.nextState = 6;
                                this.pendingState = 3;
                                this.spare = 0;
                                // climbTopY is the top y of the blocking row, which is where the
                                // climb stops.
                                this.climbTopY = (row - rowsUp) * this.stage.stageScene.tileHeight;
                                break decide;
                            }

                            ++rowsUp;
                        }
                    }

                    // Samples the tile 6 pixels ahead at 4 pixels above the feet.
                    int aheadTileX = (this.posX + (this.facing != 0 ? 6 : -6)) / this.stage.stageScene.tileWidth;
                    int aheadTileY = (this.posY - 4) / this.stage.stageScene.tileHeight;
                    int aheadTile;
                    // Tile 4 and tiles 41 to 49 turn it only while the probe is in the tile's left
                    // half: with 16-pixel tiles, the probe at x 43 in tile 2 (32 to 47) does not
                    // turn yet, but x 38 does.
                    if ((aheadTile = this.stage.stageScene.getTile(aheadTileX, aheadTileY)) == 4 || (aheadTile > 40 && aheadTile < 50)) {
                        if (this.posX + (this.facing != 0 ? 6 : -6) > aheadTileX * this.stage.stageScene.tileWidth && this.posX + (this.facing != 0 ? 6 : -6) < aheadTileX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        }
                    } else if (aheadTile != 5 && (aheadTile <= 50 || aheadTile >= 60)) {
                        // Tiles 2, 3, 7 and 83 always turn it. Other tiles trigger a ledge check.
                        if (aheadTile != 2 && aheadTile != 3 && aheadTile != 7 && aheadTile != 83) {
                            // Looks one column ahead of a point 8 pixels behind centre, at the
                            // foot row, for an empty tile 0.
                            int backTileX = (this.posX + (this.facing != 0 ? -8 : 8)) / this.stage.stageScene.tileWidth;
                            int footTileY = this.posY / this.stage.stageScene.tileHeight;
                            int edgeTile = this.stage.stageScene.getTile(backTileX + (this.facing != 0 ? 1 : -1), footTileY);
                            int footTile = this.stage.stageScene.getTile(backTileX, footTileY);
                            // At a ledge there is one 50% roll to turn back. dirty stops further
                            // rolls until the next state change clears it.
                            if (!this.dirty && edgeTile == 0 && footTile != 9 && footTile != 8) {
                                if (GraphicsUtil.randomBelow(100) < 50) {
                                    this.nextState = 5;
                                    this.facing = 1 - this.facing;
                                    // mark is lowered by one per random turn while positive, and
                                    // every turn sets it to 1 when committed.
                                    if (this.mark > 0) --this.mark;
                                } else {
                                    this.dirty = true;
                                }
                            }
                        } else {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        }
                    } else if (this.posX + (this.facing != 0 ? 6 : -6) > aheadTileX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2 && this.posX + (this.facing != 0 ? 6 : -6) < aheadTileX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                    }
                } else {
                    this.nextState = 5;
                    this.facing = 1 - this.facing;
                }
            }
        }

        // Commits the request once per tick, restarting the animation, the state tick count and
        // the ledge roll.
        if (this.nextState != -1) {
            if (this.nextState == 5) this.mark = 1;

            this.speed = this.nextState;
            this.nextState = -1;
            this.animIndex[0] = 0;
            this.waitTicks = 0;
            this.dirty = false;
        }

        // State 1 shows a still frame while falling or after a climb; gravity does the moving.
        if (this.speed == 1) {
            this.setFrame(this.facing == 0 ? 2 : 3, 0);
        } else if (this.speed == 6) {
            this.setFrame( this.facing == 0 ? 0 : 1, 0);
            if (this.waitTicks == 18) {
                if (this.pendingState == 3) {
                    this.nextState = this.pendingState;
                    this.pendingState = -1;
                } else {
                    if (this.driftDir == 100) {
                        this.driftDir = 1;
                    } else if (this.driftDir == 200) {
                        this.driftDir = 2;
                    }

                    this.nextState = 2;
                }
            }
        } else if (this.speed == 3) {
            this.setFrame( this.facing == 0 ? 2 : 3, 0);
            if (this.posY > this.climbTopY) {
                int climbDistance;
                int step;
                // Climb speed grows with the distance left to climbTopY: -4 per tick when far,
                // down to one pixel every other tick in the last 10 pixels.
                if ((climbDistance = this.posY - this.climbTopY) < 11) {
                    if (GraphicsUtil.frameCount % 2 != 0) {
                        step = 0;
                    } else {
                        step = -1;
                    }
                } else if (climbDistance < 19) {
                    step = -1;
                } else if (climbDistance < 34) {
                    step = -2;
                } else {
                    step = -4;
                }

                this.translate(0, step);
            } else {
                // Reaching climbTopY hands over to state 1. pendingState 2 turns the next landing
                // into a pause.
                this.nextState = 1;
                this.pendingState = 2;
            }
        } else if (this.speed == 2) {
            if (this.driftDir == 1) {
                if ((GraphicsUtil.frameCount % 3) == 1) this.translate(-1, 1);
            } else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                this.translate(1, 1);
            }

            int step;
            // Steps alternate 3 and 2 pixels, averaging 2.5 per tick in the facing direction.
            if (this.facing == 0) {
                if ((this.waitTicks % 2) == 1) {
                    step = -2;
                } else {
                    step = -3;
                }
            } else if (this.waitTicks % 2 == 1) {
                step = 2;
            } else {
                step = 3;
            }

            // On a rising slope the vertical move mirrors the step, so walking right climbs; on a
            // falling slope it descends.
            this.translate(step, this.driftDir == 1 ? -step : (this.driftDir == 2 ? step : 0));
            this.setFrameByIndex(this.facing == 0 ? 0 : 1, this.animIndex);
            // The walk frame advances every 4 frames, and setFrameByIndex wraps it within the
            // two-entry group.
            if (GraphicsUtil.frameCount % 4 == 0) ++this.animIndex[0];
        } else if (this.speed == 5) {
            this.setFrameByIndex(this.facing == 0 ? 9 : 10, this.animIndex);
            if (this.waitTicks != 0 && (this.waitTicks % 12) == 0) ++this.animIndex[0];

            if (this.animIndex[0] == 2) this.nextState = 2;
        } else if (this.speed == 9) {
            this.setFrame( this.facing == 0 ? 4 : 5, this.waitTicks % 2);
            if (this.waitTicks == 12) {
                // Launch a chaser from the first free slot.
                GameLevel world = this.stage.world;
                // If every slot filled up since the roll, nothing is launched.
                for (int slot = 0; slot < 6; slot++) {
                    if (world.chasers[slot].kind == 0) {
                        // The chaser starts 14 pixels ahead and 9 pixels above the feet, with its
                        // state set to the pumpkin's facing.
                        world.chasers[slot].left = (short) (this.posX + (this.facing == 0 ? -14 : 14));
                        world.chasers[slot].top = (short) (this.posY - 9);
                        world.chasers[slot].state = (byte) this.facing;
                        world.chasers[slot].kind = 1;
                        world.chasers[slot].value = 0;
                        break;
                    }
                }
            } else if (this.waitTicks == 36) {
                this.nextState = 2;
            }
        } else if (this.speed == 100) {
            this.setFrame(this.facing == 0 ? 2 : 3, this.waitTicks % 2);
            if (this.waitTicks != 0 && this.waitTicks % 2 == 0) this.locked = true;

            if (this.waitTicks == 36) {
                byte spawnIndex = (byte) GraphicsUtil.randomBelow(8);
                this.setPosition(this.spawnPoints[spawnIndex][0], this.spawnPoints[spawnIndex][1]);
            } else if (this.waitTicks == 92) {
                // Set directly rather than through nextState, so animIndex is not reset and
                // waitTicks keeps counting.
                this.speed = 2;
            }
        }

        ++this.throwTicks;
        ++this.waitTicks;
        return 0;
    }

    /**
     * Copies one frameTable row into the drawing fields. A negative sub-index leaves the frame
     * unchanged, and a large one wraps.
     */
    private void setFrame(int group, int subIndex) {
        if (subIndex < 0) return;

        if (subIndex >= frameMap[group].length) subIndex %= frameMap[group].length;

        short[] frameData = frameTable[frameMap[group][subIndex]];

        this.imageIndex = frameData[0];
        this.frameOffsetX = frameData[1];
        this.frameOffsetY = frameData[2];
        this.transform = frameData[3];
        this.frameFlags = frameData[4];
        this.drawAnchor = frameData[5];
        this.drawAlpha = frameData[6];
    }

    /**
     * Same as setFrame but stores the wrapped index back into idxRef, so a counter that keeps
     * rising stays inside the group.
     */
    private void setFrameByIndex(int group, int[] idxRef) {
        if (idxRef[0] < 0) return;

        if (idxRef[0] >= frameMap[group].length) idxRef[0] %= frameMap[group].length;

        short[] frameData = frameTable[frameMap[group][idxRef[0]]];

        this.imageIndex = frameData[0];
        this.frameOffsetX = frameData[1];
        this.frameOffsetY = frameData[2];
        this.transform = frameData[3];
        this.frameFlags = frameData[4];
        this.drawAnchor = frameData[5];
        this.drawAlpha = frameData[6];
    }

    final int getCenterX() { return this.posX; }

    final int getCenterY() { return this.posY; }

    final int getWidth() { return 20; }

    final int getHeight() { return 32; }

    final void launchAt(int x, int y, int value) {}

    /**
     * Before the entrance ends, or when already knocked away, this does nothing and returns false.
     * Otherwise it requests state 100 and returns true.
     */
    final boolean addSnow(int value) {
        if (this.phase < 3) return false;
        if (this.speed != 100) {
            this.nextState = 100;
            return true;
        }
        return false;
    }

    /**
     * Requests state 100 once the entrance has ended, unless already knocked away.
     */
    public final void knockAway(int reason, int sourceIndex) {
        if (this.phase < 3) return;
        if (this.speed == 100) return;
        this.nextState = 100;
    }

    /**
     * Returns 0 on every path. Its only effect is starting the player's death on overlap, and it
     * is skipped for an inactive pumpkin, flag bit 2, state 4, or the listed player conditions.
     */
    final int collideWithPlayer() {
        if (!this.visible) return 0;
        if (this.phase < 3) return 0;
        if (this.speed == 100) return 0;
        if ((this.getFlags() & 2) == 2) return 0;
        if (4 == this.speed) return 0;
        if (this.stage.world.player.buildInputMask(2) != 0) return 0;
        if (this.stage.world.player.state2 == 3) return 0;
        if (this.stage.world.player.state2 == 100) return 0;
        if (this.stage.world.player.dying) return 0;

        // The player's box is 12 by 12 above its feet, and the pumpkin's is 12 by 14, ending 2
        // pixels above its feet.
        int[] playerBox = new int[] { this.stage.world.player.posX - 6, this.stage.world.player.posY - 12, 12, 12};
        int[] pumpkinBox = new int[] { this.posX - 6, this.posY - 16, 12, 14};
        if (GraphicsUtil.rectsIntersect(playerBox, pumpkinBox)) {
            this.stage.world.player.startDeath(0);
        }

        return 0;
    }

    final boolean isSnowed() {
        return false;
    }

    /**
     * Tests a 24 by 24 box placed at the sprite's centre minus 12 and 24 against this pumpkin's
     * full 20 by 32 bounds, and knocks it away on overlap.
     */
    public final void checkHitBy(int spriteIndex) {
        if (this.phase < 3) return;
        if (this.speed == 100) return;
        if (this.stage.world.sprites[spriteIndex] == null) return;

        int otherX = this.stage.world.sprites[spriteIndex].getCenterX() - 12;
        int otherY = this.stage.world.sprites[spriteIndex].getCenterY() - 24;
        if (GraphicsUtil.rectsOverlap(otherX, otherY, 24, 24, this.posX - (this.getWidth() >> 1), this.posY - this.getHeight(), this.getWidth(), this.getHeight())) {
            this.knockAway(9, spriteIndex);
        }
    }
}
