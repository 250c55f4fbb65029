/**
 * tick advances one tick, reset draws, collideWithPlayer handles contact with the player.
 */
final class Monster3 extends Actor {
    // Frame table: image index, x offset, y offset, transform, then three draw parameters.
    private static short[][] frames3 = new short[][]{{0, -16, -27, 0, 0, 0, 255}, {0, -16, -27, 2, 0, 0, 255}, {1, -16, -27, 0, 0, 0, 255}, {2, -16, -27, 0, 0, 0, 255}, {1, -16, -27, 2, 0, 0, 255}, {2, -16, -27, 2, 0, 0, 255}, {3, -16, -27, 0, 0, 0, 255}, {3, -16, -27, 2, 0, 0, 255}, {4, -16, -27, 0, 0, 0, 255}, {5, -16, -27, 0, 0, 0, 255}, {4, -16, -27, 2, 0, 0, 255}, {5, -16, -27, 2, 0, 0, 255}, {6, -16, -27, 0, 0, 0, 255}};
    /**
     * Each row lists indexes into frames3 that one animation plays in turn, and setFrame picks the
     * row by seq and wraps the step by the row length; for example seq 0, step 5 gives 5 % 4 = 1,
     * so frames3[2], image 1.
     */
    private static byte[][] frameSequences = new byte[][]{{0, 2, 0, 3}, {1, 4, 1, 5}, {6}, {7}, {8, 9}, {10, 11}, {12}};
    /**
     * While colIndex is 1 this holds GraphicsUtil.frameCount; once the actor is active and it is
     * above 18, the patrol limits are reset and it becomes -1, so that reset happens only once.
     */
    private int landFrame;
    /**
     * Entry phase: 0 while dropping onto the stage, 1 for the two landing ticks, 2 once active;
     * tick, collideWithPlayer and addSnow all do nothing below 2.
     */
    int colIndex;
    /**
     * A one-element array so setFrameFromArray can write back the wrapped step; a state change
     * sets it back to 0.
     */
    int[] animStep = new int[1];

    /**
     * The image sequence is cached in world.frameImages[8], so only the first instance loads it
     * and later ones reuse it; offsetY is set first because the loader receives it.
     */
    public Monster3(SnowGameCanvas stage, int type, int id) {
        this.stage = stage;
        this.index = id;
        this.itemType = type;
        Monster3 self = this;
        this.offsetY = 20;
        if (self.stage.world.frameImages[8] != null) {
            self.frames = self.stage.world.frameImages[8];
        } else {
            self.stage.world.frameImages[8] = GraphicsUtil.loadImageSequence("MonData/HideMon_.png", self.offsetY);
            self.frames = self.stage.world.frameImages[8];
        }
        // A 16 by 20 box standing on the foot point, the same size getWidth and getHeight report.
        self.setBounds(-8, -20, 16, 20);
    }

    /**
     * The actor starts one screen height above y so the colIndex 0 phase in tick can drop it in;
     * spinCounter and extraCount become patrol limits 24 pixels to the side it faces, so facing 0
     * at posX 100 gives limits 76 and 100.
     */
    final void placeAt(int x, int y, int direction) {
        this.facing = direction;
        this.frameCount = x;
        this.targetY = y;
        this.setPosition(x, y - GraphicsUtil.height);
        this.spinCounter = this.facing == 0 ? this.posX - 24 : this.posX;
        this.extraCount = this.facing == 1 ? this.posX + 24 : this.posX;
    }

    /**
     * Draws nothing while not grounded or while flag 2 is set; a snow-covered actor not in the
     * rising state 4 uses a snow image instead of its frame table.
     */
    final void render() {
        Monster3 self = this;
        if (!grounded) {
            return;
        }
        if ((self.getFlags() & 2) == 2) {
            return;
        }
        // f is 0 up to 108 for every row, then 1 up to 216, 2 up to 252 and 3 above, plus rowIndex
        // times 3.
        if (progress > 0 && speed != 4) {
            int f = 0;
            int y = this.posY;
            if (progress > 252) {
                f = 3 + rowIndex * 3;
            } else if (progress > 216) {
                f = 2 + rowIndex * 3;
            } else if (progress > 108) {
                f = 1 + rowIndex * 3;
            }
            // When fully covered, an even nonzero hopCount lifts the drawing by one pixel, so the
            // snowball appears to bob.
            if (progress > 252 && hopCount != 0 && hopCount % 2 == 0) {
                y--;
            }
            // Snow images start at index 7; for example progress 230 with rowIndex 1 gives f = 2 +
            // 3 = 5, so frames[12] is drawn.
            GraphicsUtil.drawImageAlpha(frames[f + 7], posX, y + 6, 33, 255);
        } else {
            // Draws the frame that setFrame or setFrameFromArray last copied into the image,
            // offset, transform, anchor and alpha fields.
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, this.posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
        }
    }

    /**
     * Returns 0 when the actor is inactive and 1 whenever it did work this tick.
     */
    final int tick() {
        if (!grounded) {
            return 0;
        }
        if ((this.getFlags() & 2) == 2) {
            return 0;
        }
        // Keeps the tick counter bounded; no phase here reads it at such high values.
        if (this.waitTicks > 899999) {
            this.waitTicks = 0;
        }
        // State 4 rises 4 pixels per tick; once waitTicks times 4 passes the screen height (at 81
        // with a height of 320) the actor leaves play by clearing grounded and resetting colIndex
        // to 0.
        if (this.speed == 4) {
            this.posY -= 4;
            if (this.waitTicks << 2 > GraphicsUtil.height) {
                this.colIndex = 0;
                this.waitTicks = -1;
                this.grounded = false;
            }
            // Alternates steps 0 and 1 of seq 4 or 5 on the parity of the global frame count.
            this.setFrame(this.facing == 0 ? 4 : 5, GraphicsUtil.frameCount % 2);
            ++this.waitTicks;
            return 1;
        }
        // Drops 4 pixels per tick, matching the screen-height offset from placeAt; with height 320
        // the switch to colIndex 1 comes when waitTicks reaches 80, since 320 is greater than 316.
        if (this.colIndex == 0) {
            this.posY += 4;
            if (this.waitTicks << 2 > GraphicsUtil.height - 4) {
                this.colIndex = 1;
                // Set to -1 because the increment at the end of this phase brings it to 0 for the
                // next phase.
                this.waitTicks = -1;
            }
            this.setFrame(this.facing == 0 ? 2 : 3, 0);
        } else if (this.colIndex == 1) {
            // Landing shows step 1 and then step 0 of seq 0 or 1; pendingState 2 makes the next
            // ground contact switch to state 6.
            if (this.waitTicks == 0) {
                this.setFrame(this.facing == 0 ? 0 : 1, 1);
            } else if (this.waitTicks == 1) {
                this.setFrame(this.facing == 0 ? 0 : 1, 0);
                this.colIndex = 2;
                this.waitTicks = -1;
                this.pendingState = 2;
            }
            this.landFrame = GraphicsUtil.frameCount;
        } else if (this.landFrame > 0 && this.landFrame > 18) {
            this.spinCounter = 0;
            this.extraCount = GraphicsUtil.originX;
            this.landFrame = -1;
        }
        // Until the landing finishes, the tick only counts time and skips terrain, patrol and
        // states.
        if (this.colIndex < 2) {
            ++this.waitTicks;
            return 1;
        }
        // Snow progress drops by one each tick, and the actor returns early while it stays above
        // 252 after the drop, so a fully covered actor is not moved by this tick.
        if (progress > 0) {
            checkCatch();
            // At 252 or more updateRiding is called each tick, except that a set visibleOnly is
            // cleared instead.
            if (progress < 252) {
                if (state != 0) {
                    state = 0;
                }
                if (this.fallStartY != -1) {
                    this.fallStartY = -1;
                }
            } else if (visibleOnly) {
                visibleOnly = false;
            } else {
                updateRiding();
            }
            --progress;
            if (progress != 0 && progress > 252) {
                return 1;
            }
        }
        // Terrain runs when the actor is uncovered and not in state 3, or partly covered; at
        // exactly 252 it is skipped.
        if (this.speed != 3 && progress == 0 || progress > 0 && progress < 252) {
            int bot;
            int top;
            int y;
            // Value 100 marks a pending diagonal direction that state 6 converts at its end, so it
            // survives here.
            if (this.driftDir != 100) {
                this.driftDir = 0;
            }
            // Moves one pixel down, then reads the tiles under two probes 7 pixels left and right
            // of posX to decide whether to snap, follow a diagonal surface or fall.
            this.translate(0, 1);
            int cLeft = (this.posX - 7) / this.stage.stageScene.tileWidth;
            int cRight = (this.posX + 7) / this.stage.stageScene.tileWidth;
            int ty = this.posY / this.stage.stageScene.tileHeight;
            int cl = this.stage.stageScene.getTile(cLeft, ty);
            int cr = this.stage.stageScene.getTile(cRight, ty);
            // Tile 8 under the left probe with 9 under the right snaps the actor to the top of the
            // tile row; pendingState 8 additionally clears the fall data and returns to walking.
            if (cl == 8 && cr == 9) {
                if (this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }
                if (this.pendingState == 8) {
                    this.nextState = 2;
                    state = 0;
                    this.fallTicks = 0;
                    this.fallStartY = -1;
                    this.pendingState = -1;
                }
                if (progress > 252 && this.fallStartY != -1 && this.posY - this.fallStartY > 48) {
                    this.startFall();
                }
                this.posY = ty * this.stage.stageScene.tileHeight;
            } else if (cr == 8 || cl == 8 && cr == 81 || cr == 82) {
                int diff = this.posX + 7 - cRight * this.stage.stageScene.tileWidth;
                if (cr == 82) {
                    --ty;
                    this.translate(0, -diff);
                }
                if (cl == 8 && cr == 81) {
                    if (this.facing == 1) {
                        this.translate(0, -diff);
                        --ty;
                    } else if (this.facing == 0) {
                        this.translate(0, -(this.posX - cRight * this.stage.stageScene.tileWidth));
                        --ty;
                    }
                    this.landState = 0;
                }
                y = ty * this.stage.stageScene.tileHeight;
                top = y + (this.stage.stageScene.tileWidth - diff);
                // Snaps only once the actor reaches the surface or landState is 1; pendingState 2
                // goes to state 6 with driftDir 100 so the direction is restored after that state.
                if (this.posY >= top || this.landState == 1) {
                    this.driftDir = 1;
                    this.setY(top);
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
            } else if (cl == 9 || cr == 9 && cl == 91 || cl == 92) {
                int diff = this.posX - 7 - cLeft * this.stage.stageScene.tileWidth;
                if (cl == 92) {
                    --ty;
                    this.translate(0, diff);
                }
                if (cr == 9 && cl == 91) {
                    if (this.facing == 1) {
                        this.translate(0, diff);
                        --ty;
                    } else if (this.facing == 0) {
                        this.translate(0, -(this.posY - ty * this.stage.stageScene.tileHeight));
                        --ty;
                    }
                }
                y = ty * this.stage.stageScene.tileHeight;
                top = y + diff;
                if (this.posY >= top || this.landState == 1) {
                    this.driftDir = 2;
                    this.setY(top);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    } else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    this.landState = 0;
                }
            } else if (this.isBlockedTile(cl, this.posX - 7) || this.isBlockedTile(cr, this.posX + 7)) {
                if (GraphicsUtil.abs(this.posY - ty * this.stage.stageScene.tileHeight) <= 2 || this.landState == 0) {
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    }
                    if (progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                        this.landState = 1;
                    }
                    this.fallStartY = -1;
                    this.posY = ty * this.stage.stageScene.tileHeight;
                } else {
                    // Undoes the probe pixel, then switches to the falling state 1 and remembers
                    // pendingState 2 so the next landing triggers state 6.
                    this.translate(0, -1);
                    if (this.speed == 2) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }
                    if (progress > 0 && this.speed != 1) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }
                    if (this.fallStartY == -1) {
                        this.fallStartY = this.posY;
                    }
                    if (this.fallStartY != -1) {
                        // Fall speed grows with distance fallen since fallStartY: 1 pixel under 6,
                        // up to 4 pixels at 48 or more; 20 pixels fallen gives 2 per tick.
                        bot = this.posY - this.fallStartY;
                        if (bot < 6) {
                            this.translate(0, 1);
                        } else if (bot < 18) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                        } else if (bot < 30) {
                            this.translate(0, 2);
                        } else if (bot < 36) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                        } else if (bot < 48) {
                            this.translate(0, 3);
                        } else {
                            this.translate(0, 4);
                        }
                    }
                    // landState 2 marks an actor in mid-fall until one of the snapping branches
                    // clears it.
                    this.landState = 2;
                }
            } else if (this.landState != 0) {
                this.translate(0, -1);
                if (this.speed == 2) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
                if (progress > 0 && this.speed != 1) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
                if (this.fallStartY == -1) {
                    this.fallStartY = this.posY;
                }
                if (this.fallStartY != -1) {
                    bot = this.posY - this.fallStartY;
                    if (bot < 6) {
                        this.translate(0, 1);
                    } else if (bot < 18) {
                        this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                    } else if (bot < 30) {
                        this.translate(0, 2);
                    } else if (bot < 36) {
                        this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                    } else if (bot < 48) {
                        this.translate(0, 3);
                    } else {
                        this.translate(0, 4);
                    }
                }
                this.landState = 2;
            } else {
                if (this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }
                if (progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                    this.landState = 1;
                }
                this.fallStartY = -1;
                this.posY = ty * this.stage.stageScene.tileHeight;
            }
        }
        // Falling off the bottom of the screen brings the actor back in above the top.
        if (this.posY >= GraphicsUtil.height + 32) {
            this.posY = -32;
        }
        if (progress > 0) {
            return 1;
        }
        Monster3 actor = this;
        // Walking turns the actor around at its patrol limits, when collideSprite sets paused, or
        // when the tile ahead blocks; a turn starts state 5 and flips facing.
        if (actor.speed == 2) {
            if (!actor.paused) {
                actor.paused = actor.facing == 0 && actor.posX - 8 < actor.spinCounter || actor.facing == 1 && actor.posX + 8 > actor.extraCount;
                boolean hit;
                if (actor.paused) {
                    hit = actor.paused;
                } else {
                    // The world may set paused when this sprite touches another one.
                    actor.stage.world.collideSprite(actor.index);
                    hit = actor.paused;
                }
                if (hit) {
                    actor.nextState = 5;
                    actor.facing = 1 - actor.facing;
                    actor.paused = false;
                } else {
                    // The probe looks 6 pixels ahead of posX and one pixel above the feet.
                    int x = (actor.posX + (actor.facing == 0 ? -6 : 6)) / actor.stage.stageScene.tileWidth;
                    int y = (actor.posY - 1) / actor.stage.stageScene.tileHeight;
                    int tile = actor.stage.stageScene.getTile(x, y);
                    boolean halfBlocked = false;
                    // Tiles 4 and 41 to 49 block only the left half of their tile, 5 and 51 to 59
                    // only the right; with tileWidth 16 and tile column 3, the left half is probe
                    // x between 48 and 56, both ends excluded.
                    if (tile == 4 || tile > 40 && tile < 50) {
                        if (actor.posX + (actor.facing == 0 ? -6 : 6) > x * actor.stage.stageScene.tileWidth && actor.posX + (actor.facing == 0 ? -6 : 6) < x * actor.stage.stageScene.tileWidth + actor.stage.stageScene.tileWidth / 2) {
                            halfBlocked = true;
                        }
                    } else if (tile == 5 || tile > 50 && tile < 60) {
                        if (actor.posX + (actor.facing == 0 ? -6 : 6) > x * actor.stage.stageScene.tileWidth + actor.stage.stageScene.tileWidth / 2 && actor.posX + (actor.facing == 0 ? -6 : 6) < x * actor.stage.stageScene.tileWidth + actor.stage.stageScene.tileWidth) {
                            halfBlocked = true;
                        }
                    }
                    // Tiles 2, 3, 7 and 83 block the whole tile.
                    if (tile == 2 || tile == 3 || tile == 7 || tile == 83 || halfBlocked) {
                        actor.nextState = 5;
                        actor.facing = 1 - actor.facing;
                    }
                }
            } else {
                actor.nextState = 5;
                actor.facing = 1 - actor.facing;
                actor.paused = false;
            }
        }
        // State changes take effect here, and animStep and waitTicks restart at 0 so the new
        // state's timing begins fresh.
        if (this.nextState != -1) {
            this.speed = this.nextState;
            this.nextState = -1;
            this.animStep[0] = 0;
            this.waitTicks = 0;
        }
        if (this.speed == 1) {
            this.setFrame(this.facing == 0 ? 2 : 3, 0);
        } else if (this.speed == 6) {
            if (this.waitTicks == 0) {
                this.setFrame(this.facing == 0 ? 0 : 1, 0);
            } else if (this.waitTicks <= 17) {
                this.setFrame(6, 0);
            } else if (this.waitTicks == 18) {
                if (this.driftDir == 100) {
                    this.driftDir = 1;
                } else if (this.driftDir == 200) {
                    this.driftDir = 2;
                }
                this.nextState = 2;
            }
        } else if (this.speed == 2) {
            // Every third global frame an extra diagonal pixel is added on top of the one-pixel
            // step below.
            if (this.driftDir == 1) {
                if (GraphicsUtil.frameCount % 3 == 1) {
                    this.translate(-1, 1);
                }
            } else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                this.translate(1, 1);
            }
            int dx = this.facing == 0 ? -1 : 1;
            this.translate(dx, this.driftDir == 1 ? -dx : (this.driftDir == 2 ? dx : 0));
            this.setFrameFromArray(this.facing == 0 ? 0 : 1, this.animStep);
            // The walk cycle advances one step every 4 ticks and wraps inside setFrameFromArray.
            if (this.waitTicks != 0 && this.waitTicks % 4 == 0) {
                ++this.animStep[0];
            }
        } else if (this.speed == 5) {
            // Facing was already flipped when state 5 began, so for 8 ticks the old direction's
            // sequence shows, then the new one; walking resumes after tick 16.
            if (this.waitTicks < 8) {
                this.setFrameFromArray(this.facing == 0 ? 1 : 0, this.animStep);
            } else {
                this.setFrameFromArray(this.facing == 0 ? 0 : 1, this.animStep);
            }
            if (this.waitTicks != 0 && this.waitTicks % 4 == 0) {
                ++this.animStep[0];
            }
            if (this.waitTicks > 16) {
                this.nextState = 2;
            }
        }
        ++this.waitTicks;
        return 1;
    }

    /**
     * Always returns 0; contact is handled through side effects on this actor or the player.
     */
    final int collideWithPlayer() {
        Monster3 self = this;
        if ((self.getFlags() & 1) == 1 && (!self.stage.world.player.dying || this.state == 7)) {
            return 0;
        }
        if (!self.grounded) {
            return 0;
        }
        if (4 == self.speed) {
            return 0;
        }
        if (!self.stage.world.player.dying && progress > 0) {
            return 0;
        }
        if (self.stage.world.player.buildInputMask(2) != 0) {
            return 0;
        }
        if (self.stage.world.player.state2 == 3) {
            return 0;
        }
        if (self.stage.world.player.state2 == 100) {
            return 0;
        }
        // No contact while the actor is still dropping in or landing.
        if (self.colIndex < 2) {
            return 0;
        }
        int[] r2 = new int[4];
        int[] r1 = new int[4];
        // Rectangles are {x, y, width, height}; when player.dying is set, the player's box grows
        // to 48 by 48, centered on its x and ending 3 pixels above its feet.
        if (self.stage.world.player.dying) {
            r2[0] = self.stage.world.player.posX - 24;
            r2[1] = self.stage.world.player.posY - 3 - 48;
            r2[2] = 48;
            r2[3] = 48;
        } else {
            r2[0] = self.stage.world.player.posX - 6;
            r2[1] = self.stage.world.player.posY - 12;
            r2[2] = 12;
            r2[3] = 12;
        }
        // The actor's own box is 12 by 14, centered on posX and starting 16 pixels above the feet.
        r1[0] = self.posX - 6;
        r1[1] = this.posY - 16;
        r1[2] = 12;
        r1[3] = 14;
        if (GraphicsUtil.rectsIntersect(r2, r1)) {
            if (self.stage.world.player.dying) {
                // Above 252 the actor is registered unless flag 1 is set, then burst; otherwise
                // it starts rising.
                if (progress > 252) {
                    if ((self.getFlags() & 1) != 1) {
                        self.stage.world.registerSprite(self.index, self.stage.world.player.stance);
                    }
                    self.startDeath();
                } else {
                    SoundPlayer.playSound(12, 0);
                    self.speed = 4;
                    self.waitTicks = -1;
                }
            } else {
                // Without player.dying, any overlap that gets past the checks above starts the
                // player's death.
                self.stage.world.player.startDeath(0);
            }
        }
        return 0;
    }

    /**
     * Copies the seven values of one frames3 row into the drawing fields; a negative step is
     * ignored and a large one wraps.
     */
    private void setFrame(int seq, int step) {
        if (step < 0) {
            return;
        }
        if (step >= frameSequences[seq].length) {
            step %= frameSequences[seq].length;
        }
        short[] frame = frames3[frameSequences[seq][step]];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
    }

    /**
     * Like setFrame, but the wrapped step is written back, so the caller's counter stays inside
     * the sequence.
     */
    private void setFrameFromArray(int seq, int[] step) {
        if (step[0] < 0) {
            return;
        }
        if (step[0] >= frameSequences[seq].length) {
            step[0] = step[0] % frameSequences[seq].length;
        }
        short[] frame = frames3[frameSequences[seq][step[0]]];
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

    final int getCenterY() {
        return this.posY;
    }

    final int getWidth() {
        return 16;
    }

    final int getHeight() {
        return 20;
    }

    /**
     * Accepts snow only when active and grounded; returns false without changing anything
     * otherwise.
     */
    final boolean addSnow(int amount) {
        if (this.colIndex < 2) {
            return false;
        }
        if (!this.grounded) {
            return false;
        }
        // Each hit while not fully covered adds 10 points.
        if (progress < 252) {
            GameLevel.addScore(10);
        }
        // Crossing 252 adds 192 instead of the amount: progress 200 hit with 60 gives 392, not
        // 260.
        if (progress < 252 && progress + amount > 252) {
            progress += 192;
        } else {
            progress += amount;
        }
        return true;
    }


    /**
     * Starts the rising state 4; waitTicks -1 becomes 0 at the end of the next state 4 tick.
     */
    public final void knockAway(int cause, int spriteIndex) {
        SoundPlayer.playSound(12, 0);
        this.speed = 4;
        this.waitTicks = -1;
    }

    final boolean isSnowed() {
        if (progress > 0) {
            return true;
        }
        return false;
    }

    final void launchAt(int x, int y, int direction) {
    }

    public final void checkHitBy(int spriteIndex) {
        // The other sprite gets a 24 by 24 box centered on its x and ending at its center y; the
        // actor's box uses its 16 by 20 size, so at posX 100 it spans x 92 to 108.
        if (this.stage.world.sprites[spriteIndex] == null) {
            return;
        }
        int otherX = this.stage.world.sprites[spriteIndex].getCenterX();
        int otherY = this.stage.world.sprites[spriteIndex].getCenterY();
        otherX -= 12;
        otherY -= 24;
        if (GraphicsUtil.rectsOverlap(otherX, otherY, 24, 24, this.posX - (this.getWidth() >> 1), this.posY - this.getHeight(), this.getWidth(), this.getHeight())) {
            this.knockAway(9, spriteIndex);
        }
    }
}
