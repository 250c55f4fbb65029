/*
 * Runs one enemy actor on a tile map. The constructor shares a sprite strip through the world's
 * frame cache, placeAt sets its position, patrol bounds and first frame, and from then on tick
 * moves it and changes state while render draws it. The field speed holds the current action
 * state: tick queues a change in nextState, with an optional follow-up in pendingState, and
 * applies it by resetting waitTicks, which every state uses as its clock. Snow from addSnow raises
 * progress, which counts down one per tick and holds off the walking logic while positive.
 * collideWithPlayer, knockAway and checkHitBy switch the monster into state 4, a flight whose tick
 * branch ends by setting exited.
 */
import javax.microedition.lcdui.Image;

public final class Monster extends Actor {
    /**
     * Each row holds seven values that applyFrame, setFrameFromSeq and placeAt copy, in order,
     * into imageIndex, frameOffsetX, frameOffsetY, transform, frameExtra, drawAnchor and
     * drawAlpha. Most rows come in pairs that differ only in the transform column (0 or 2), and
     * callers choose between them by facing. Rows 24 to 35 use offset (0, -10) and anchor 3 where
     * the others use (-16, -26) and 0.
     */
    private static short[][] frameTable = {
            {0, -16, -26, 0, 0, 0, 255},
            {0, -16, -26, 2, 0, 0, 255},
            {6, -16, -26, 0, 0, 0, 255},
            {6, -16, -26, 2, 0, 0, 255},
            {4, -16, -26, 0, 0, 0, 255},
            {4, -16, -26, 2, 0, 0, 255},
            {5, -16, -26, 0, 0, 0, 255},
            {5, -16, -26, 2, 0, 0, 255},
            {1, -16, -26, 0, 0, 0, 255},
            {2, -16, -26, 0, 0, 0, 255},
            {3, -16, -26, 0, 0, 0, 255},
            {1, -16, -26, 2, 0, 0, 255},
            {2, -16, -26, 2, 0, 0, 255},
            {3, -16, -26, 2, 0, 0, 255},
            {7, -16, -26, 0, 0, 0, 255},
            {7, -16, -26, 2, 0, 0, 255},
            {9, -16, -26, 0, 0, 0, 255},
            {10, -16, -26, 0, 0, 0, 255},
            {9, -16, -26, 2, 0, 0, 255},
            {10, -16, -26, 2, 0, 0, 255},
            {11, -16, -26, 0, 0, 0, 255},
            {12, -16, -26, 0, 0, 0, 255},
            {11, -16, -26, 2, 0, 0, 255},
            {12, -16, -26, 2, 0, 0, 255},
            {13, 0, -10, 0, 0, 3, 255},
            {14, 0, -10, 0, 0, 3, 255},
            {15, 0, -10, 0, 0, 3, 255},
            {16, 0, -10, 0, 0, 3, 255},
            {17, 0, -10, 0, 0, 3, 255},
            {18, 0, -10, 0, 0, 3, 255},
            {19, 0, -10, 0, 0, 3, 255},
            {20, 0, -10, 0, 0, 3, 255},
            {21, 0, -10, 0, 0, 3, 255},
            {19, 0, -10, 2, 0, 3, 255},
            {20, 0, -10, 2, 0, 3, 255},
            {21, 0, -10, 2, 0, 3, 255},
            {23, -16, -26, 0, 0, 0, 255},
            {24, -16, -26, 0, 0, 0, 255},
            {25, -16, -26, 0, 0, 0, 255},
            {23, -16, -26, 2, 0, 0, 255},
            {24, -16, -26, 2, 0, 0, 255},
            {25, -16, -26, 2, 0, 0, 255},
            {26, -16, -26, 0, 0, 0, 255},
            {27, -16, -26, 0, 0, 0, 255},
            {26, -16, -26, 2, 0, 0, 255},
            {27, -16, -26, 2, 0, 0, 255},
            {28, -16, -26, 0, 0, 0, 255},
            {29, -16, -26, 0, 0, 0, 255},
            {28, -16, -26, 2, 0, 0, 255},
            {29, -16, -26, 2, 0, 0, 255}
    };

    /**
     * Each entry lists the frameTable rows one animation steps through, and applyFrame and
     * setFrameFromSeq wrap indexes past the end. Most callers pass an even sequence for facing 0
     * and the next odd one for facing 1. For example, sequence 8 steps through rows 8, 9, 8, 10
     * and sequence 9 through the matching transform-2 rows 11, 12, 11, 13.
     */
    private static byte[][] animSequences = {
            {0},
            {1},
            {2},
            {3},
            {8, 4},
            {11, 5},
            {1, 6},
            {0, 7},
            {8, 9, 8, 10},
            {11, 12, 11, 13},
            {14},
            {15},
            {16, 17},
            {18, 19},
            {20, 21},
            {22, 23},
            {26, 26, 24, 25, 24, 25, 24, 25},
            {26, 27, 28, 29},
            {30, 31, 32, 32},
            {33, 34, 35, 35},
            {46, 47},
            {48, 49},
            {14, 42, 43, 36},
            {15, 44, 45, 39},
            {36, 37, 38},
            {39, 40, 41}
    };

    /**
     * Drawn by render 13 pixels to the facing side with anchor 33, only while progress is 0, so a
     * monster snowed mid-throw stops showing it.
     */
    private Image fireBallImage;
    /**
     * Set during ticks 38 to 45 of state 22 and cleared on landing. From tick 46 on it gates the
     * fall that attackTimer speeds up.
     */
    private int attackFlag = 0;
    /**
     * Counts the ticks of the state-22 fall. It selects the per-tick drop from the same 1-to-4
     * pixel table the ordinary fall uses, and is reset to 0 on landing.
     */
    private int attackTimer = 0;

    /**
     * index is the slot passed to collideSprite and registerSprite.
     * The WhiteMon_ strip is loaded once into frameImages[4] and shared; the fireball image is
     * loaded per monster.
     */
    public Monster(SnowGameCanvas game, int itemType, int index) {
        this.stage = game;
        this.index = index;
        this.itemType = itemType;
        this.offsetY = 30;
        // The first monster built loads the strip into frameImages[4], and later ones reuse that
        // cached array, so every monster created afterwards holds the same array. offsetY 30 is
        // passed to loadImageSequence on that first load.
        if (this.stage.world.frameImages[4] != null) {
            this.frames = this.stage.world.frameImages[4];
        } else {
            this.stage.world.frameImages[4] = GraphicsUtil.loadImageSequence("MonData/WhiteMon_.png", this.offsetY);
            this.frames = this.stage.world.frameImages[4];
        }
        this.fireBallImage = GraphicsUtil.loadImage("Fire/FireBall_0");
        // The 16 by 24 box, starting 8 pixels left of and 24 above the position, matches what
        // getWidth and getHeight return.
        setBounds(-8, -24, 16, 24);
    }

    /**
     * Places a new monster in state 1 and derives its patrol bounds from the start x. Facing 0
     * gets spinCounter = x - 24 and extraCount = x, and facing 1 gets x and x + 24. So a monster
     * placed at x 100 facing 0 is paused by the walk logic once posX - 8 falls below 76. x is also
     * stored in frameCount and y in targetY. Rows 2 and 3, read directly here, are the rows held
     * by sequences 2 and 3, so the first frame matches what state 1 later shows.
     */
    final void placeAt(int x, int y, int direction) {
        this.facing = direction;
        this.frameCount = x;
        this.targetY = y;
        short[] frame = frameTable[this.facing == 0 ? 2 : 3];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
        this.speed = 1;
        this.setPosition(x, y);
        this.spinCounter = this.facing == 0 ? this.posX - 24 : this.posX;
        this.extraCount = this.facing == 1 ? this.posX + 24 : this.posX;
        this.markFinished();
    }

    /**
     * Draws nothing when flag bit 2 is set, and only the body frame when bit 4 is set. Otherwise
     * the body is drawn while progress is at most 252. Any positive progress adds a bonusImages
     * overlay at (posX, posY + 6), picked by threshold: progress 1 to 108 gives image 0, 109 to
     * 216 image 1, 217 to 252 image 2, and above 252 image 3 plus a step driven by hopCount.
     */
    final void render() {
        if ((this.getFlags() & 2) == 2) {
            return;
        }
        if ((this.getFlags() & 4) == 4) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX,
                    this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
            return;
        }
        // Above 252 only the overlay is drawn, so the body is hidden for that whole phase.
        if (this.progress <= 252) {
            // The fireball is shown only before tick 39 of state 9 and only with progress at 0.
            if (this.speed == 9 && this.waitTicks < 39 && this.progress == 0) {
                GraphicsUtil.drawImageAlpha(this.fireBallImage, this.posX + (this.facing == 0 ? -13 : 13),
                        this.posY + 4, 33, 255);
            }
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX,
                    this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
        }
        if (this.progress > 0) {
            int bonusFrame = 0, bonusY = this.posY;
            if (this.progress > 252) {
                bonusFrame = 3;
                // hopCount cycles the overlay through images 3 to 6, four counts per image.
                // hopCount 5 gives (4 / 4) % 4 = 1, so image 4 is used. hopCount 0 keeps image 3.
                if (this.hopCount != 0) {
                    bonusFrame += (this.hopCount - 1) / 4 % 4;
                }
            } else if (this.progress > 216) {
                bonusFrame = 2;
            } else if (this.progress > 108) {
                bonusFrame = 1;
            }
            // The overlay is raised 2 pixels except on the third image of the cycle. hopCount 9
            // gives step 2 and stays at bonusY, while hopCount 5 gives step 1 and is drawn 2
            // pixels higher. With hopCount 0 nothing is raised.
            if (this.progress > 252 && this.hopCount != 0 && (this.hopCount - 1) / 4 % 4 != 2) {
                bonusY -= 2;
            }
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[bonusFrame], this.posX, bonusY + 6, 33, 255);
        }
    }

    /**
     * Advances one tick and returns 1, or 0 when flag bit 2 is set. State 4 runs a separate flight
     * branch. Every other state first lets snow count down, then applies gravity against the tiles
     * under both feet, then, only with progress 0, picks the next move, then moves nextState into
     * speed and runs that state's animation step. A transition queued before that point gets its
     * first animation step in the same tick; one queued inside an animation step takes effect on
     * the next tick.
     */
    final int tick() {
        if ((this.getFlags() & 2) == 2) {
            return 0;
        }
        // State 4 is entered from knockAway or collideWithPlayer with mode 1 and with offsetX and
        // offsetY2 at 0.
        if (4 == this.speed) {
            // Mode 3 plays sequence 18 or 19 using offsetX / 8, so each of its four frames lasts 8
            // ticks. At offsetX 30 it adds a world event carrying a value from randomBelow(15), 12
            // pixels above the position. At 32 it hides the monster and marks it exited.
            if (3 == this.mode) {
                this.applyFrame(this.facing == 1 ? 18 : 19, this.offsetX / 8);
                ++this.offsetX;
                if (this.offsetX >= 32) {
                    this.visible = false;
                    this.exited = true;
                } else if (this.offsetX == 30) {
                    this.stage.world.addEvent(GraphicsUtil.randomBelow(15), this.posX, this.posY - (24 >> 1));
                }

                return 1;
            } else {
                // The tile 8 pixels ahead, in the row containing posY + 8, decides whether the
                // flight turns back.
                int frontCol = (this.posX + (this.facing == 0 ? -8 : 8)) / this.stage.stageScene.tileWidth;
                int row = (this.posY + 8) / this.stage.stageScene.tileHeight;
                int frontTile = this.stage.stageScene.getTile(frontCol, row);
                // Mode 2 begins once offsetY2 reaches 141. The monster lands when either foot tile
                // is blocked, or the left foot tile is 9 while facing 0 or 8 while facing 1, and
                // posY is within 8 pixels of that row's top. It is then set 2 pixels above the row
                // top, and mode 3 starts with offsetX reset so its animation counts from 0.
                if (this.mode == 2) {
                    int leftCol = (this.posX - 7) / this.stage.stageScene.tileWidth;
                    int rightCol = (this.posX + 7) / this.stage.stageScene.tileWidth;
                    int leftTile = this.stage.stageScene.getTile(leftCol, row);
                    int rightTile = this.stage.stageScene.getTile(rightCol, row);
                    if ((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7)
                            || (this.facing == 0 && leftTile == 9) || (this.facing == 1 && leftTile == 8))
                            && GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) <= 8) {
                        this.posY = row * this.stage.stageScene.tileHeight - 2;
                        this.mode = 3;
                        this.offsetX = 0;
                        return 1;
                    }
                }

                // Facing flips at the map edges (posX at most 8 while facing 0, or within 8 of the
                // right end while facing 1). It also flips when the front tile is 2, 4, 5 or 6.
                // Any other front tile keeps the direction.
                if ((this.facing != 0 || this.posX > 8)
                        && (this.facing != 1 || this.posX < this.stage.stageScene.tileWidth
                        * this.stage.stageScene.columns - 8)) {
                    if (frontTile != 2 && frontTile != 6) {
                        if (frontTile == 4) {
                            this.facing = 1 - this.facing;
                        } else if (frontTile == 5) {
                            this.facing = 1 - this.facing;
                        }
                    } else {
                        this.facing = 1 - this.facing;
                    }
                } else {
                    this.facing = 1 - this.facing;
                }

                // At or above the top of the screen, while the arc index is still under 71, the
                // index is mirrored to 142 - offsetY2. For example, 30 becomes 112, so the flight
                // carries on from the matching later point of directionTable. Within the first 18
                // ticks the monster is also pushed 16 pixels down.
                if (this.posY <= 0 && this.offsetY2 < 71) {
                    this.offsetY2 = 142 - this.offsetY2;
                    if (this.offsetX < 18) {
                        this.posY += 16;
                    }
                }

                // Clamping offsetY2 at 141 keeps the directionTable index within 0 to 141. It also
                // turns on mode 2, so the landing test above runs from then on.
                if (this.offsetY2 >= 141) {
                    if (this.mode != 2) {
                        this.mode = 2;
                    }

                    this.offsetY2 = 141;
                }

                // Each tick moves 2 pixels sideways and takes the vertical step from
                // directionTable[offsetY2]. During the first 18 ticks, odd offsetX values add one
                // more pixel, 9 in all. In that span sequence 16 is indexed by offsetX >> 1 (0 to
                // 8, where 8 wraps to 0). After that, sequence 17 loops every 8 ticks.
                this.translate(this.facing == 0 ? -2 : 2, Actor.directionTable[this.offsetY2]);
                if (this.offsetX < 18) {
                    this.applyFrame(16, this.offsetX >> 1);
                    if (this.offsetX % 2 == 1) {
                        this.translate(this.facing == 0 ? -1 : 1, 0);
                    }
                } else {
                    this.applyFrame(17, (this.offsetX >> 1) % 4);
                }

                ++this.offsetX;
                ++this.offsetY2;
                // A monster 32 pixels past GraphicsUtil.height wraps to 32 pixels above the top.
                if (this.posY >= GraphicsUtil.height + 32) {
                    this.posY = -32;
                }

                return 1;
            }
        } else {
            // While finished is set, this block follows the shared Actor counters. With counterI
            // at 0 and resetY at least -8 it shows sequence 10 or 11. When counterH equals
            // counterI + 1 it queues state 6. When counterH reaches 240 it clears finished and
            // widens the patrol bounds to 0 through GraphicsUtil.originX.
            if (this.finished) {
                if (Actor.counterI == 0) {
                    if (Actor.resetY >= -8) {
                        this.applyFrame(this.facing == 0 ? 10 : 11, 0);
                    }
                } else if (Actor.counterH == Actor.counterI + 1) {
                    this.nextState = 6;
                } else if (Actor.counterH == 240) {
                    this.finished = false;
                    this.spinCounter = 0;
                    this.extraCount = GraphicsUtil.originX;
                }
            }

            // checkCatch runs on every snowed tick. Below 252 the monster shows sequence 12 or 13,
            // switching every 4 frames, and its state and fallStartY are reset. From 252 up, one
            // tick is spent clearing visibleOnly before updateRiding takes over.
            if (this.progress > 0) {
                this.checkCatch();
                if (this.progress < 252) {
                    this.applyFrame(this.facing == 0 ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);
                    if (this.state != 0) {
                        this.state = 0;
                    }

                    if (this.fallStartY != -1) {
                        this.fallStartY = -1;
                    }
                } else if (this.visibleOnly) {
                    this.visibleOnly = false;
                } else {
                    this.updateRiding();
                }

                // progress drops by one per tick, and reaching 0 queues state 7. While it is still
                // above 252 the tick ends here, so gravity, move choice and waitTicks are all
                // skipped in that phase.
                --this.progress;
                if (this.progress == 0) {
                    this.nextState = 7;
                } else if (this.progress > 252) {
                    return 1;
                }
            }

            // Handle vertical motion
            if ((this.speed != 3 && this.progress == 0 && this.speed != 21 && this.progress == 0
                    && this.speed != 22 && this.progress == 0) || (this.progress > 0 && this.progress < 252)) {
                // Gravity runs with progress 0 in every state except 3, 21 and 22, which move
                // themselves vertically, and for progress 1 to 251. driftDir is cleared each time
                // unless it holds 100, the value parked by a landing on tile 8 that state 6 later
                // turns back into 1.
                if (this.driftDir != 100) {
                    this.driftDir = 0;
                }

                // The monster is probed 1 pixel down. The tiles under the left foot (posX - 7) and
                // the right foot (posX + 7), in the row containing posY, then choose one of four
                // cases. The airborne case undoes the probe.
                this.translate(0, 1);
                int leftCol = (this.posX - 7) / this.stage.stageScene.tileWidth;
                int rightCol = (this.posX + 7) / this.stage.stageScene.tileWidth;
                int row = this.posY / this.stage.stageScene.tileHeight;
                int leftTile = this.stage.stageScene.getTile(leftCol, row);
                int rightTile = this.stage.stageScene.getTile(rightCol, row);
                // Left 8 with right 9: pendingState 2 becomes state 6, pendingState 8 becomes a
                // reset walk, and the monster snaps to the row top.
                if (leftTile == 8 && rightTile == 9) {
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    }
                    if (this.pendingState == 8) {
                        this.nextState = 2;
                        this.state = 0;
                        this.fallTicks = 0;
                        this.fallStartY = -1;
                        this.pendingState = -1;
                    }
                    if (this.progress > 252 && this.fallStartY != -1 && this.posY - this.fallStartY > 48) {
                        this.startFall();
                    }
                    this.posY = row * this.stage.stageScene.tileHeight;
                } else if ((rightTile == 8 || (leftTile == 8 && rightTile == 81)) || rightTile == 82) {
                    int slopeOffset = this.posX + 7 - rightCol * this.stage.stageScene.tileWidth;
                    // Tiles 82 and 81 lift the monster by a foot offset and move the test one row
                    // up before groundY is computed.
                    if (rightTile == 82) {
                        --row;
                        this.translate(0, -slopeOffset);
                    }
                    if (leftTile == 8 && rightTile == 81) {
                        if (this.facing == 1) {
                            this.translate(0, -slopeOffset);
                            --row;
                        } else if (this.facing == 0) {
                            this.translate(0, -(this.posX - rightCol * this.stage.stageScene.tileWidth));
                            --row;
                        }
                        this.landState = 0;
                    }
                    int groundY = row * this.stage.stageScene.tileHeight
                            + (this.stage.stageScene.tileWidth - slopeOffset);
                    // Reaching groundY, or having landState 1, snaps the monster to groundY and
                    // sets driftDir 1 for the walk. A pending 2 becomes state 6 with driftDir
                    // parked at 100; otherwise any state other than 2 goes back to 2.
                    if (this.posY >= groundY || this.landState == 1) {
                        this.driftDir = 1;
                        this.setY(groundY);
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
                } else if (leftTile == 9 || (rightTile == 9 && leftTile == 91) || leftTile == 92) {
                    int slopeOffset = this.posX - 7 - leftCol * this.stage.stageScene.tileWidth;
                    if (leftTile == 92) {
                        --row;
                        this.translate(0, slopeOffset);
                    }
                    if (rightTile == 9 && leftTile == 91) {
                        if (this.facing == 1) {
                            this.translate(0, slopeOffset);
                            --row;
                        } else if (this.facing == 0) {
                            this.translate(0, -(this.posY - row * this.stage.stageScene.tileHeight));
                            --row;
                        }
                    }

                    int groundY = row * this.stage.stageScene.tileHeight + slopeOffset;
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
                } else {
                    // Flat case: the monster counts as landed when a foot tile is blocked and posY
                    // is within 2 pixels of the row top, or when landState is 0. It then snaps to
                    // the row top. landState becomes 1 unless the long-fall condition holds.
                    if ((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7))
                            && GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) <= 2
                            || this.landState == 0) {
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                        }

                        if (this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                            this.landState = 1;
                        }
                        this.fallStartY = -1;
                        this.posY = row * this.stage.stageScene.tileHeight;
                    } else {
                        // Airborne: a walking monster, or a snowed one not in state 1, switches to
                        // state 1 with pendingState 2, so a later landing routes it through state
                        // 6. A walker also sets mark, which state 6 turns into dirty.
                        this.translate(0, -1);
                        if (this.speed == 2) {
                            this.nextState = 1;
                            this.pendingState = 2;
                            this.mark = 1;
                        }

                        if (this.progress > 0 && this.speed != 1) {
                            this.nextState = 1;
                            this.pendingState = 2;
                        }

                        // fallStartY records where the fall began, and the drop per tick grows
                        // with the distance fallen. It is 1 pixel under 6, 1 or 2 under 18, 2
                        // under 30, 2 or 3 under 36, 3 under 48 and 4 beyond, with the smaller
                        // value only when GraphicsUtil.frameCount is 0. A monster 20 pixels below
                        // its start falls 2 pixels this tick.
                        if (this.fallStartY == -1) {
                            this.fallStartY = this.posY;
                        }

                        if (this.fallStartY != -1) {
                            int fallDistance;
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

                        // landState 2 marks an airborne tick. The landing branches set it back to
                        // 1 or 0.
                        this.landState = 2;
                    }
                }
            }

            // Same bottom-to-top wrap as in the flight branch.
            if (this.posY >= GraphicsUtil.height + 32) {
                this.posY = -32;
            }

            // While snowed, the tick ends after gravity. No move is chosen, nextState is not
            // applied and waitTicks does not advance.
            if (this.progress > 0) {
                return 1;
            }

            // Choose the next move while walking
            if (this.speed == 2) {
                // paused becomes true once the walker passes its patrol bound (posX - 8 below
                // spinCounter while facing 0, or posX + 8 above extraCount while facing 1). Until
                // then, every walking tick reports the monster to the world through collideSprite
                // with its slot index.
                if (!this.paused) {
                    this.paused = this.facing == 0 && this.posX - 8 < this.spinCounter
                            || this.facing == 1 && this.posX + 8 > this.extraCount;
                    if (!this.paused) {
                        this.stage.world.collideSprite(this.index);
                    }
                }

                if (!this.paused) {
                    // Three tiles in the monster's column are sampled, each one row above the row
                    // containing posY - 1, posY - 17 and posY - 33 respectively.
                    int col = this.posX / this.stage.stageScene.tileWidth;
                    int row = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    int aboveTile = this.stage.stageScene.getTile(col, row - 1);
                    int midCol = this.posX / this.stage.stageScene.tileWidth;
                    int midRow = (this.posY - 1 - 16) / this.stage.stageScene.tileHeight;
                    int midTile = this.stage.stageScene.getTile(midCol, midRow - 1);
                    int topCol = this.posX / this.stage.stageScene.tileWidth;
                    int topRow = (this.posY - 1 - 32) / this.stage.stageScene.tileHeight;
                    int topTile = this.stage.stageScene.getTile(topCol, topRow - 1);
                    // The checks run in priority order, and each routes through state 6 first.
                    // Every 100th frame, with landState -1 and topRow below rows - 2, leads to
                    // state 22. Every 30th frame, with a blocked midTile and an open topTile,
                    // leads to state 21. A blocked aboveTile while compareRowToPlayer returns 2
                    // leads to state 3 with spare 0.
                    if (GraphicsUtil.frameCount % 100 == 0 && topRow < this.stage.stageScene.rows - 2
                            && this.landState == -1) {
                        this.nextState = 6;
                        this.pendingState = 22;
                    } else if (GraphicsUtil.frameCount % 30 == 0 && this.isBlockedTile(midTile, this.posX)
                            && !this.isBlockedTile(topTile, this.posX)) {
                        this.nextState = 6;
                        this.pendingState = 21;
                    } else if (this.compareRowToPlayer() == 2 && this.isBlockedTile(aboveTile, this.posX)) {
                        this.nextState = 6;
                        this.pendingState = 3;
                        this.spare = 0;
                    } else {
                        int frontCol = (this.posX + (this.facing == 0 ? -6 : 6)) / this.stage.stageScene.tileWidth;
                        int frontRow = (this.posY - 1) / this.stage.stageScene.tileHeight;
                        int frontTile = this.stage.stageScene.getTile(frontCol, frontRow);
                        // halfBlocked marks a probe 6 pixels ahead that falls strictly inside the
                        // left half of tile 4 or 41 to 49, or the right half of tile 5 or 51 to
                        // 59. With 16-pixel tiles and frontCol 3, a probe at x 50 on tile 4 lies
                        // between 48 and 56 and counts; one at exactly 48 does not.
                        int halfBlocked = 0;
                        if (frontTile == 4 || frontTile > 40 && frontTile < 50) {
                            if (this.posX + (this.facing == 0 ? -6 : 6) > frontCol * this.stage.stageScene.tileWidth
                                    && this.posX + (this.facing == 0 ? -6 : 6) < frontCol * this.stage.stageScene.tileWidth
                                    + this.stage.stageScene.tileWidth / 2) {
                                halfBlocked = 1;
                            }
                        } else if ((frontTile == 5 || frontTile > 50 && frontTile < 60)
                                && this.posX + (this.facing == 0 ? -6 : 6) > frontCol * this.stage.stageScene.tileWidth
                                + this.stage.stageScene.tileWidth / 2
                                && this.posX + (this.facing == 0 ? -6 : 6) < frontCol * this.stage.stageScene.tileWidth
                                + this.stage.stageScene.tileWidth) {
                            halfBlocked = 1;
                        }

                        // With a clear front, the tile one column past the rear probe in the
                        // walking direction, at the foot row, is read. If it is 0 while dirty is
                        // set, the monster turns and dirty is cleared.
                        if (frontTile != 2 && frontTile != 3 && frontTile != 7 && frontTile != 83 && halfBlocked == 0) {
                            int backCol = (this.posX + (this.facing == 0 ? 6 : -6)) / this.stage.stageScene.tileWidth;
                            int footRow = this.posY / this.stage.stageScene.tileHeight;
                            int nextTile = this.stage.stageScene.getTile(backCol + (this.facing == 0 ? -1 : 1), footRow);
                            if (this.dirty && nextTile == 0) {
                                this.nextState = 5;
                                this.facing = 1 - this.facing;
                                this.dirty = false;
                            }
                        } else if (this.stage.stageScene.getTile(frontCol, frontRow - 1) == 0) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = this.facing == 0 ? 1 : 2;
                        } else if (this.stage.stageScene.getTile(frontCol, frontRow - 2) == 0) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = this.facing == 0 ? 3 : 4;
                        } else {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        }
                    }
                } else {
                    // A paused walker always leaves this block with a transition. Back within
                    // bounds it turns. Beyond them it also turns, except when randomBelow(10) % 10
                    // is 1, tile 1 is overhead with 0 above it, and finished is clear; then it
                    // starts state 3 with spare 0.
                    if ((this.facing != 0 || this.posX - 8 >= this.spinCounter)
                            && (this.facing != 1 || this.posX + 8 <= this.extraCount)) {
                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                    } else if (GraphicsUtil.randomBelow(10) % 10 == 1) {
                        int col = this.posX / this.stage.stageScene.tileWidth;
                        int row = (this.posY - 1) / this.stage.stageScene.tileHeight;
                        if (this.stage.stageScene.getTile(col, row - 1) == 1
                                && this.stage.stageScene.getTile(col, row - 2) == 0 && !this.finished) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = 0;
                        } else {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        }
                    } else {
                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                    }

                    this.paused = false;
                }
            }

            // A queued state replaces speed and restarts both waitTicks and the sequence index in
            // tmpBuffer[0], so each state below counts its ticks from 0.
            if (this.nextState != -1) {
                this.speed = this.nextState;
                this.nextState = -1;
                this.tmpBuffer[0] = 0;
                this.waitTicks = 0;
            }

            if (this.speed == 1) {
                this.applyFrame(this.facing == 0 ? 2 : 3, 0);
            } else if (this.speed == 7) {
                this.applyFrame(this.facing == 0 ? 14 : 15, GraphicsUtil.frameCount / 4 % 2);
                if (this.waitTicks > 31) {
                    this.nextState = 2;
                }
            } else if (this.speed == 6) {
                if (this.waitTicks == 0) {
                    this.applyFrame(this.facing == 0 ? 4 : 5, 0);
                } else if (this.waitTicks <= 17) {
                    this.applyFrame(this.facing == 0 ? 4 : 5, 1);
                } else if (this.waitTicks == 18) {
                    if (this.pendingState == 3) {
                        this.nextState = this.pendingState;
                        this.pendingState = -1;
                    } else if (this.pendingState == 21) {
                        this.nextState = this.pendingState;
                        this.pendingState = -1;
                    } else if (this.pendingState == 22) {
                        this.nextState = this.pendingState;
                        this.pendingState = -1;
                    } else {
                        if (this.driftDir == 100) {
                            this.driftDir = 1;
                        } else if (this.driftDir == 200) {
                            this.driftDir = 2;
                        }

                        if (this.compareRowToPlayer() != 0) {
                            this.nextState = 9;
                            if (this.mark == 1) {
                                this.dirty = true;
                                this.mark = 0;
                            }
                        } else {
                            if (this.posX > this.stage.world.player.posX) {
                                this.facing = 0;
                            } else {
                                this.facing = 1;
                            }

                            this.nextState = 2;
                        }
                    }
                }
            } else if (this.speed == 2) {
                if (this.driftDir == 1) {
                    if (GraphicsUtil.frameCount % 3 == 1) {
                        this.translate(-1, 1);
                    }
                } else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                    this.translate(1, 1);
                }

                // Steps alternate 3 and 2 pixels, starting at 3 on tick 0, for 5 pixels every two
                // ticks. With driftDir 1, y moves by the negated x step; with driftDir 2, by the
                // same step. Either way y changes one pixel per pixel of x.
                int step;
                if (this.facing == 0) {
                    if (this.waitTicks % 2 == 1) {
                        step = -2;
                    } else {
                        step = -3;
                    }
                } else if (this.waitTicks % 2 == 1) {
                    step = 2;
                } else {
                    step = 3;
                }

                this.translate(step, this.driftDir == 1 ? -step : (this.driftDir == 2 ? step : 0));
                // The walk cycle advances every 2 ticks, or every 4 while finished is set.
                // setFrameFromSeq wraps tmpBuffer[0] in place.
                this.setFrameFromSeq(this.facing == 0 ? 8 : 9, this.tmpBuffer);
                if (this.finished) {
                    if (this.waitTicks != 0 && this.waitTicks % 4 == 0) {
                        this.tmpBuffer[0]++;
                    }
                } else if (this.waitTicks != 0 && this.waitTicks % 2 == 0) {
                    this.tmpBuffer[0]++;
                }
            } else if (this.speed == 5) {
                // Sequence 6 or 7 has two frames. tmpBuffer[0] reaches 2 at tick 24 and queues the
                // walk, so a turn lasts 25 ticks.
                this.setFrameFromSeq(this.facing == 0 ? 6 : 7, this.tmpBuffer);
                if (this.waitTicks != 0 && this.waitTicks % 12 == 0) {
                    this.tmpBuffer[0]++;
                }

                if (this.tmpBuffer[0] == 2) {
                    this.nextState = 2;
                }
            } else if (this.speed == 3) {
                this.applyFrame(this.facing == 0 ? 10 : 11, 0);
                if (this.spare == 0) {
                    if (this.waitTicks < 9) {
                        this.translate(0, -2);
                    } else if (this.waitTicks < 21) {
                        this.translate(0, -1);
                    } else if (this.waitTicks < 32 && this.waitTicks % 2 == 0) {
                        this.translate(0, -1);
                    } else if (this.waitTicks == 32) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }
                } else if (this.spare != 1 && this.spare != 2) {
                    if (this.spare == 3 || this.spare == 4) {
                        if (this.waitTicks > 17 && this.waitTicks < 30) {
                            this.translate(this.facing == 0 ? -1 : 1, 0);
                        }
                        if (this.waitTicks < 9) {
                            this.translate(0, -2);
                        } else if (this.waitTicks < 21) {
                            this.translate(0, -1);
                        } else if (this.waitTicks < 30 && this.waitTicks % 2 == 0) {
                            this.translate(0, -1);
                        } else if (this.waitTicks == 30) {
                            this.nextState = 1;
                            this.pendingState = 2;
                        }
                    }
                } else {
                    if (this.waitTicks > 8 && this.waitTicks < 24 && this.waitTicks % 4 != 0) {
                        this.translate(this.facing == 0 ? -1 : 1, 0);
                    }

                    if (this.waitTicks < 11) {
                        this.translate(0, -1);
                    } else if (this.waitTicks < 24 && this.waitTicks % 2 == 0) {
                        this.translate(0, -1);
                    } else if (this.waitTicks == 24) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }
                }
            } else if (this.speed == 9) {
                // render() shows the fireball in hand until tick 39, when the projectile is spawned
                // at the same x offset; walking resumes at tick 64.
                if (this.waitTicks < 39) {
                    this.applyFrame(this.facing == 0 ? 20 : 21, 0);
                } else {
                    if (this.waitTicks == 39) {
                        this.stage.world.spawnEffect(7, this.posX + (this.facing == 0 ? -13 : 13), this.posY - 8,
                                this.facing);
                    }
                    this.applyFrame(this.facing == 0 ? 20 : 21, 1);
                }
                if (this.waitTicks >= 64) {
                    this.nextState = 2;
                }
            } else if (this.speed == 21) {
                if (this.waitTicks < 2) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 0);
                    this.translate(0, -2);
                } else if (this.waitTicks < 6) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 0);
                    if (this.waitTicks % 2 == 0) {
                        this.translate(0, -1);
                    } else {
                        this.translate(0, -2);
                    }
                } else if (this.waitTicks < 14) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 0);
                    this.translate(0, -1);
                } else if (this.waitTicks < 30) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 0);
                    if (this.waitTicks % 2 == 0) {
                        this.translate(0, 0);
                    } else {
                        this.translate(0, -1);
                    }
                } else if (this.waitTicks < 34) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 0);
                } else if (this.waitTicks < 38) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 1);
                    this.translate(0, -2);
                } else if (this.waitTicks < 42) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 1);
                } else if (this.waitTicks < 46) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 2);
                } else if (this.waitTicks < 50) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 2);
                    this.translate(0, -3);
                } else if (this.waitTicks < 62) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 3);
                } else if (this.waitTicks < 63) {
                    this.applyFrame(this.facing == 0 ? 22 : 23, 3);
                    this.translate(0, -1);
                } else if (this.waitTicks == 63) {
                    this.speed = 2;
                    this.pendingState = -1;
                }
            } else if (this.speed == 22) {
                if (this.waitTicks < 16) {
                    this.applyFrame(this.facing == 0 ? 24 : 25, 0);
                } else if (this.waitTicks < 32) {
                    this.applyFrame(this.facing == 0 ? 24 : 25, 1);
                } else if (this.waitTicks < 38) {
                    this.applyFrame(this.facing == 0 ? 24 : 25, 2);
                    if (this.waitTicks % 2 == 0) {
                        this.translate(0, 0);
                    } else {
                        this.translate(0, 1);
                    }
                } else if (this.waitTicks < 46) {
                    this.applyFrame(this.facing == 0 ? 24 : 25, 2);
                    this.translate(0, 1);
                    this.attackFlag = 1;
                } else if (this.waitTicks >= 46) {
                    this.applyFrame(this.facing == 0 ? 24 : 25, 2);
                    if (this.attackFlag != 0) {
                        ++this.attackTimer;
                        this.translate(0, 1);
                        // Same pattern as the gravity code: probe down, test the feet, undo the
                        // probe. The drop is keyed on attackTimer instead of the distance fallen.
                        int leftCol = (this.posX - 7) / this.stage.stageScene.tileWidth;
                        int rightCol = (this.posX + 7) / this.stage.stageScene.tileWidth;
                        int row = this.posY / this.stage.stageScene.tileHeight;
                        int leftTile = this.stage.stageScene.getTile(leftCol, row);
                        int rightTile = this.stage.stageScene.getTile(rightCol, row);
                        if ((!this.isBlockedTile(leftTile, this.posX - 7) && !this.isBlockedTile(rightTile, this.posX + 7)
                                || GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) > 2)
                                && this.landState != 0) {
                            this.translate(0, -1);
                            if (this.fallStartY == -1) {
                                this.fallStartY = this.posY;
                            }
                            if (this.fallStartY != -1) {
                                if (this.attackTimer < 6) {
                                    this.translate(0, 1);
                                } else if (this.attackTimer < 18) {
                                    this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                                } else if (this.attackTimer < 30) {
                                    this.translate(0, 2);
                                } else if (this.attackTimer < 36) {
                                    this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                                } else if (this.attackTimer < 48) {
                                    this.translate(0, 3);
                                } else {
                                    this.translate(0, 4);
                                }
                            }
                            this.landState = 2;
                        } else {
                            // The landing returns to walking and clears the attack fields only
                            // when nothing is pending. Either way the monster snaps to the row
                            // top.
                            if (this.pendingState == -1) {
                                this.nextState = 2;
                                this.pendingState = -1;
                                this.attackFlag = 0;
                                this.attackTimer = 0;
                            }
                            this.fallStartY = -1;
                            this.posY = row * this.stage.stageScene.tileHeight;
                        }
                    }
                }
            }

            // Only ticks that get past the snow checks reach this point, so waitTicks holds still
            // while progress is positive.
            this.waitTicks++;
            return 1;
        }
    }

    /**
     * Tests the monster against the player and always returns 0. The test is skipped for flag bit
     * 1 (unless player.dying is set and state is not 7), flag bit 2, state 4, snow without
     * player.dying, a nonzero player input mask 2, and player state2 of 3 or 100. With
     * player.dying set, contact finishes a monster above progress 252 through startDeath, or else
     * sends it into flight, and counts a hit. Without it, contact calls player.startDeath(0).
     */
    final int collideWithPlayer() {
        if ((this.getFlags() & 1) == 1 && (!this.stage.world.player.dying || this.state == 7)) {
            return 0;
        }
        if ((this.getFlags() & 2) == 2) {
            return 0;
        }
        if (4 == this.speed) {
            return 0;
        }
        if (!this.stage.world.player.dying && this.progress > 0) {
            return 0;
        }
        if (this.stage.world.player.buildInputMask(2) != 0) {
            return 0;
        }
        if (this.stage.world.player.state2 == 3) {
            return 0;
        }

        if (this.stage.world.player.state2 == 100) {
            return 0;
        }

        // Boxes are x, y, width, height. The normal player box is 12 by 12 ending at the player's
        // posY. The monster box spans posX - 6 to posX + 6 and posY - 16 to posY - 2. A player at
        // (100, 80) gets (94, 68, 12, 12), and a monster at (104, 82) gets (98, 66, 12, 14).
        int[] playerBox = new int[4];
        int[] monsterBox = new int[4];
        if (this.stage.world.player.dying) {
            // The player.dying box reaches 24 pixels to each side and ends 3 pixels above the
            // player's posY.
            playerBox[0] = this.stage.world.player.posX - 24;
            playerBox[1] = this.stage.world.player.posY - 3 - 48;
            playerBox[2] = 48;
            playerBox[3] = 48;
        } else {
            playerBox[0] = this.stage.world.player.posX - 6;
            playerBox[1] = this.stage.world.player.posY - 12;
            playerBox[2] = 12;
            playerBox[3] = 12;
        }

        monsterBox[0] = this.posX - 6;
        monsterBox[1] = this.posY - 16;
        monsterBox[2] = 12;
        monsterBox[3] = 14;
        if (GraphicsUtil.rectsIntersect(playerBox, monsterBox)) {
            if (this.stage.world.player.dying) {
                if (this.progress > 252) {
                    // registerSprite gets this monster's slot and the player's stance; it is
                    // skipped when flag bit 1 is already set.
                    if ((this.getFlags() & 1) != 1) {
                        this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                    }

                    this.startDeath();
                } else {
                    // Same switch to flight state 4 as knockAway, but with a fixed popup value of
                    // 11, drawn 12 pixels up plus a randomBelow(3) jitter.
                    SoundPlayer.playSound(12, 0);
                    this.speed = 4;
                    this.hidden = true;
                    this.offsetX = 0;
                    this.offsetY2 = 0;
                    this.mode = 1;
                    this.weight = 0;
                    this.posY -= 24 >> 1;
                    this.stage.world.addScorePopup(11, this.posX,
                            this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));
                }

                ++this.stage.world.hitCount;
            } else {
                this.stage.world.player.startDeath(0);
            }
        }

        return 0;
    }

    /**
     * Loads a frameTable row into imageIndex, the two frame offsets, transform, frameExtra,
     * drawAnchor and drawAlpha. render() draws frames[imageIndex] at the offsets and passes
     * the rest on. Negative indexes are ignored and larger ones wrap; index 5 in sequence 8 (4
     * frames) shows frame 1.
     */
    private void applyFrame(int frameSequence, int frameIndex) {
        if (frameIndex < 0) {
            return;
        }

        if (frameIndex >= animSequences[frameSequence].length) {
            frameIndex %= animSequences[frameSequence].length;
        }

        short[] frame = frameTable[animSequences[frameSequence][frameIndex]];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
    }

    /**
     * Same lookup as applyFrame, but the index lives in seqBuffer[0]. An index past the end is
     * reduced in place, so the caller's counter stays in range and keeps counting from there. The
     * walk and turn states pass tmpBuffer, whose slot 0 is reset to 0 when a new state takes over.
     */
    private void setFrameFromSeq(int seqIndex, int[] seqBuffer) {
        if (seqBuffer[0] < 0) {
            return;
        }

        if (seqBuffer[0] >= animSequences[seqIndex].length) {
            seqBuffer[0] %= animSequences[seqIndex].length;
        }

        short[] frame = frameTable[animSequences[seqIndex][seqBuffer[0]]];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
    }

    final int getCenterX() {
        return this.posX;
    }

    /**
     * The center sits 6 pixels below posY, the same offset render uses for the bonus overlay.
     */
    final int getCenterY() {
        return this.posY + 6;
    }

    /**
     * Width and height match the 16 by 24 box given to setBounds, and checkHitBy builds the
     * monster's rectangle from them.
     */
    final int getWidth() {
        return 16;
    }

    final int getHeight() {
        return 24;
    }

    /**
     * Each hit on a monster below progress 252 scores 10. Crossing 252 from below adds a fixed 192
     * instead of amount: at 240 with amount 20, progress becomes 432, which takes 180 ticks to
     * count back down to 252. A hit landing exactly on 252 adds normally, and hits at or above 252
     * add amount without scoring. Always returns true.
     */
    final boolean addSnow(int amount) {
        if (this.progress < 252) {
            GameLevel.addScore(10);
        }

        if (this.progress < 252 && this.progress + amount > 252) {
            this.progress += 192;
        } else {
            this.progress += amount;
        }

        return true;
    }

    /**
     * Any positive progress, even 1, counts as snowed.
     */
    final boolean isSnowed() {
        return this.progress > 0;
    }

    /**
     * Sends the monster into flight state 4: mode 1, arc indexes reset, lifted 12 pixels. The
     * popup value is 10 + the hitting sprite's catches, or 18 when catches exceeds 8 or the
     * sprite's variant is nonzero. With catches 3 the popup is 13; with 12 it is 18. catches then
     * grows by one, so each further monster the same sprite catches pays more, up to the cap.
     * sprites[spriteIndex] must not be null; checkHitBy checks this before calling.
     */
    public final void knockAway(int cause, int spriteIndex) {
        SoundPlayer.playSound(12, 0);
        this.speed = 4;
        this.hidden = true;
        this.offsetX = 0;
        this.offsetY2 = 0;
        this.mode = 1;
        this.weight = 0;
        this.posY -= 24 >> 1;
        int catchBonus;
        if ((catchBonus = this.stage.world.sprites[spriteIndex].catches) > 8 || this.stage.world.sprites[spriteIndex].variant != 0) {
            catchBonus = 8;
        }

        this.stage.world.addScorePopup(10 + catchBonus, this.posX, this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));
        this.stage.world.sprites[spriteIndex].catches++;
    }

    final void launchAt(int x, int y, int direction) {
    }

    /**
     * Knocks the monster away, with cause 9, when the sprite's 24 by 24 box overlaps the monster's
     * box. An empty slot returns with no effect. The sprite box is centered on the sprite's center
     * x and ends at its center y, so a sprite centered at (50, 60) yields (38, 36, 24, 24). The
     * monster box is 16 wide around posX and spans posY - 18 to posY + 6.
     */
    public final void checkHitBy(int spriteIndex) {
        if (this.stage.world.sprites[spriteIndex] == null) {
            return;
        }

        int left = this.stage.world.sprites[spriteIndex].getCenterX();
        int top = this.stage.world.sprites[spriteIndex].getCenterY();
        left -= 12;
        top -= 24;
        if (GraphicsUtil.rectsOverlap(left, top, 24, 24, this.posX - (this.getWidth() >> 1), this.posY + 6 - this.getHeight(), this.getWidth(), this.getHeight())) {
            this.knockAway(9, spriteIndex);
        }

    }
}
