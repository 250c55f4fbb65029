/*  FloorBossMonster3 -- floor-boss minion drawn from sprite sheet slot 12.
 *  16x24 bounds anchored at the bottom centre.
 *
 *  State:
 *    speed     -- current behaviour state (1 = idle, 2 = walking, 5 = turning,
 *                 6 = landing, 20 = scripted entry hop).
 *    nextState -- queued state, applied on the next update.
 *    pendingState -- state to switch to once the actor lands.
 *    progress  -- counter that runs down on each update while positive.
 *    landState -- 1 = standing on ground, 2 = falling.
 *    fallStartY-- y where the current fall started, -1 when not falling.
 *    mode2     -- which scripted entry path to run (taken from the facing passed in). */
public final class FloorBossMonster3 extends Actor {
    /**
     * Each row is copied in order into imageIndex, frameOffsetX and frameOffsetY, transform,
     * frameExtra, drawAnchor and drawAlpha. render passes these to drawImageTransformed.
     */
    private static short[][] frameTable = new short[][]{
            {0, -16, -26, 0, 0, 0, 255},
            {0, -16, -26, 2, 0, 0, 255},
            {1, -16, -26, 0, 0, 0, 255},
            {2, -16, -26, 0, 0, 0, 255},
            {3, -16, -26, 0, 0, 0, 255},
            {1, -16, -26, 2, 0, 0, 255},
            {2, -16, -26, 2, 0, 0, 255},
            {3, -16, -26, 2, 0, 0, 255},
            {4, -16, -26, 0, 0, 0, 255},
            {5, -16, -26, 0, 0, 0, 255},
            {6, -16, -26, 0, 0, 0, 255},
            {4, -16, -26, 2, 0, 0, 255},
            {5, -16, -26, 2, 0, 0, 255},
            {6, -16, -26, 2, 0, 0, 255}
    };

    /**
     * Each sequence lists rows of frameTable, and setFrame picks an entry modulo its length.
     */
    private static byte[][] frameSequences = new byte[][]{
            {0},
            {1},
            {0, 2, 3, 4},
            {1, 5, 6, 7},
            {1, 2, 3, 4},
            {0, 5, 6, 7},
            {9, 8, 9, 10},
            {12, 11, 12, 13},
            {2, 3, 2, 3},
            {6, 7, 6, 7},
    };

    private byte mode2;
    boolean enabled;

    /**
     * Each instance shares one frame array kept in the world's slot 12; only the first actor to be
     * built loads the image sequence, and later ones reuse the cached array. The bounds run from 8
     * px left to 8 px right of posX and from 24 px above posY down to posY.
     */
    public FloorBossMonster3(SnowGameCanvas stage, int type, int slot) {
        this.stage = stage;
        this.index = slot;
        this.itemType = 0;
        this.offsetY = 7;
        if (this.stage.world.frameImages[12] == null) {
            this.stage.world.frameImages[12] = GraphicsUtil.loadImageSequence(
                    "FloorBoss/FloorBoss1Monster_.png", this.offsetY);
            this.frames = this.stage.world.frameImages[12];
        } else {
            this.frames = this.stage.world.frameImages[12];
        }
        this.setBounds(-(16 / 2), -24, 16, 24);
    }

    /**
     * Puts the actor down idle (state 1) showing frame row 0, and sets a 24 px walking range on
     * the side it faces. The walking turn check in tick uses spinCounter as the left limit and
     * extraCount as the right limit.
     */
    public final void placeAt(int ox, int oy, int dir) {
        this.facing = dir;
        this.frameCount = ox;
        this.targetY = oy;
        short[] frame = frameTable[0];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
        this.speed = 1;
        this.setPosition(ox, oy);
        // With posX 100 and facing 0, the limits become 76 and 100; with facing 1 they become 100
        // and 124.
        this.spinCounter = this.facing == 0 ? (this.posX - 24) : this.posX;
        this.extraCount = this.facing == 1 ? (this.posX + 24) : this.posX;
        this.markFinished();
    }

    /**
     * Queues the scripted entry state 20, which takes effect on the next tick. The direction
     * doubles as the entry path choice in mode2. The walking limits span from 0 to
     * GraphicsUtil.originX, the same right edge the off-screen exit test uses.
     */
    final void launchAt(int ox, int oy, int dir) {
        this.facing = dir;
        this.frameCount = ox;
        this.targetY = oy;
        this.mode2 = (byte) dir;
        this.nextState = 20;
        this.setPosition(ox, oy);
        this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
        this.enabled = false;
    }

    /**
     * Skips drawing when flag bit 2 is set. The body sprite is drawn only while progress is at
     * most 252, and an overlay from bonusImages is drawn on top whenever progress is positive.
     */
    final void render() {
        int sx;
        int sy;
        if ((this.getFlags() & 2) == 2) {
            return;
        }
        if (this.progress <= 252) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY,
                    this.transform, this.drawAnchor, this.drawAlpha);
        }
        // The overlay picks image 0 for progress 1..108, 1 for 109..216, 2 for 217..252, and 3..6
        // above 252. For example, progress 150 gives image 1. Above 252, a nonzero hopCount adds
        // ((hopCount-1)/4)%4, so the image steps through 3..6, changing every 4 counts.
        if (this.progress > 0) {
            sx = 0;
            sy = this.posY;
            if (this.progress > 252) {
                sx = 3;
                if (this.hopCount != 0) {
                    sx += ((this.hopCount - 1) / 4) % 4;
                }
            } else if (this.progress > 216) {
                sx = 2;
            } else if (this.progress > 108) {
                sx = 1;
            }
            // In the above-252 cycle, every phase except phase 2 lifts the overlay by 2 px. The
            // base y is posY+6, which matches getCenterY.
            if (this.progress > 252 && this.hopCount != 0 && ((this.hopCount - 1) / 4) % 4 != 2) {
                sy -= 2;
            }
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[sx], this.posX, sy + 6, 33, 255);
        }
    }

    /**
     * Returns 0 only when flag bit 2 is set, otherwise 1. The work runs in order: the progress
     * countdown, the ground probe and gravity, the walking turn checks, then applying any queued
     * state. After that come the per-state behaviour, the waitTicks increment and the off-screen
     * test. A state queued in nextState during one tick is only acted on when it is applied in a
     * later pass through this method.
     */
    final int tick() {
        int sheet;
        int idx;
        int upper;
        int ty;
        int lower;
        int tx;
        if ((this.getFlags() & 2) == 2) {
            return 0;
        }
        // At 252 or more, updateRiding runs, except on a tick when visibleOnly is set; that flag
        // is cleared instead. Below 252, the struggle frames show and state and fallStartY are
        // reset.
        if (this.progress > 0) {
            this.checkCatch();
            if (!(this.progress < 252)) {
                if (this.visibleOnly) {
                    this.visibleOnly = false;
                } else {
                    this.updateRiding();
                }
            } else {
                sheet = this.facing == 0 ? 8 : 9;
                // (frameCount % 8) / 4 is 0 for frame counts 0..3 and 1 for 4..7, so the two
                // struggle frames alternate every 4 global frames.
                idx = (GraphicsUtil.frameCount % 8) / 4;
                this.setFrame(sheet, idx);
                if (this.state != 0) {
                    this.state = 0;
                }
                if (!(this.fallStartY == -1)) {
                    this.fallStartY = -1;
                }
            }
            // When the count runs out, the actor resumes walking. If the count is still above 252
            // after the decrement, the method returns early, so gravity and walking are skipped.
            // For example, 253 drops to 252 and falls through to gravity.
            this.progress--;
            if (this.progress == 0) {
                this.nextState = 2;
            } else if (this.progress > 252) {
                return 1;
            }
        }
        // Gravity runs in every state except scripted entry (20). During entry it runs only while
        // progress is strictly between 0 and 252, because the entry path moves the actor by
        // itself.
        if (this.speed != 20 || (this.progress > 0 && this.progress < 252)) {
            // driftDir 100 survives here because it marks a slope landing that state 6 turns back
            // into driftDir 1 when it finishes.
            if (!(this.driftDir == 100)) {
                this.driftDir = 0;
            }
            // The actor is pushed 1 px down as a probe. Then the tile under each foot is read,
            // with the left foot at posX-7 and the right foot at posX+7. A landing snaps y, and a
            // fall undoes the probe with translate(0, -1).
            this.translate(0, 1);
            // With a tile width of 16 and posX 40, tx is 33/16 = 2 and upper is 47/16 = 2, so both
            // feet sample column 2.
            tx = (this.posX + (1 - 8)) / this.stage.stageScene.tileWidth;
            upper = (this.posX + (1 + 6)) / this.stage.stageScene.tileWidth;
            ty = this.posY / this.stage.stageScene.tileHeight;
            lower = this.stage.stageScene.getTile(tx, ty);
            int tile = this.stage.stageScene.getTile(upper, ty);
            // The left foot is on tile 8 and the right foot on tile 9, where the two slope kinds
            // meet. The actor snaps to the top of row ty. A pending walk becomes the landing
            // state, and pending state 8 becomes an immediate walk with the fall data cleared.
            if (lower == 8 && tile == 9) {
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
                if (this.progress > 252) {
                    if (!(this.fallStartY == -1)) {
                        if (this.posY - this.fallStartY > 48) {
                            this.startFall();
                        }
                    }
                }
                this.posY = ty * this.stage.stageScene.tileHeight;
            } else {
                // This is a slope whose surface rises to the right. off is how far the right foot
                // sits into its tile, and the surface y is ty*tileHeight + tileWidth - off. For
                // example, with 16 px tiles, ty 5 and off 4, the surface is at 80 + 12 = 92. Tile
                // 82, and tile 81 paired with 8, move the sampling up one row.
                if (tile == 8 || (lower == 8 && tile == 81) || tile == 82) {
                    int off = (this.posX + 7) - upper * this.stage.stageScene.tileWidth;
                    if (tile == 82) {
                        ty--;
                        this.translate(0, -off);
                    }
                    if (lower == 8 && tile == 81) {
                        if (this.facing == 1) {
                            this.translate(0, -off);
                            ty--;
                        } else if (this.facing == 0) {
                            this.translate(0,
                                    -(this.posX - upper * this.stage.stageScene.tileWidth));
                            ty--;
                        }
                        this.landState = 0;
                    }
                    int ny = ty * this.stage.stageScene.tileHeight
                            + (this.stage.stageScene.tileWidth - off);
                    // The actor lands when it has reached the surface or is already standing
                    // (landState 1). Otherwise it keeps the extra probe pixel and sinks 1 px per
                    // tick until it reaches the surface. driftDir 1 makes walking climb when
                    // facing right and descend when facing left.
                    if (this.posY >= ny || this.landState == 1) {
                        this.driftDir = 1;
                        this.setY(ny);
                        // A pending walk turns into the landing state. driftDir is parked at 100
                        // so that the reset at the top of gravity does not clear it before state 6
                        // restores it to 1.
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                            this.driftDir = 100;
                        } else {
                            if (!(this.speed == 2)) {
                                this.nextState = 2;
                                this.pendingState = -1;
                            }
                        }
                        this.landState = 0;
                    }
                } else {
                    // This mirrors the rising-right case for a slope whose surface rises to the
                    // left. off is measured from the left foot at posX-7, and the surface is at
                    // ty*tileHeight + off, so it gets lower as x grows. driftDir 2 makes walking
                    // descend when facing right.
                    if (lower == 9 || (tile == 9 && lower == 91) || lower == 92) {
                        int off = (this.posX - 7) - tx * this.stage.stageScene.tileWidth;
                        if (lower == 92) {
                            ty--;
                            this.translate(0, off);
                        }
                        if (tile == 9 && lower == 91) {
                            if (this.facing == 1) {
                                this.translate(0, off);
                                ty--;

                            } else if (this.facing == 0) {
                                this.translate(0,
                                        -(this.posY - ty * this.stage.stageScene.tileHeight));
                                ty--;
                            }
                        }
                        int ny = ty * this.stage.stageScene.tileHeight + off;
                        if (this.posY >= ny || this.landState == 1) {
                            this.driftDir = 2;
                            this.setY(ny);
                            if (this.pendingState == 2) {
                                this.nextState = 6;
                                this.pendingState = -1;
                            } else {
                                if (!(this.speed == 2)) {
                                    this.nextState = 2;
                                    this.pendingState = -1;
                                }
                            }
                            this.landState = 0;
                        }
                    } else {
                        // This is a flat landing on a blocked tile under either foot. It counts
                        // only when posY is 0..5 px below the row top, or 0..8 px once the fall
                        // exceeds 36 px. The wider window matches the larger fall steps of 3 to 4
                        // px at that depth, so the actor cannot skip past the row top.
                        if ((isBlockedTile(lower, this.posX - 7)
                                || isBlockedTile(tile, this.posX + 7))
                                && this.posY - ty * this.stage.stageScene.tileHeight >= 0 && this.posY
                                - ty * this.stage.stageScene.tileHeight <= (this.fallStartY != -1 && this.posY - this.fallStartY > 36
                                ? 8 : 5)) {
                            if (this.pendingState == 2) {
                                this.nextState = 6;
                                this.pendingState = -1;
                            }
                            if (!(this.progress > 252)
                                    || (this.fallStartY == -1 || this.posY - this.fallStartY <= 48)) {
                                this.landState = 1;
                            }
                            this.fallStartY = -1;
                            this.posY = ty * this.stage.stageScene.tileHeight;
                        } else {
                            // The actor is airborne. The probe is undone, and the actor is queued
                            // to idle with a walk pending so that it resumes walking on landing.
                            // The first airborne tick records the start height in fallStartY.
                            this.translate(0, -1);
                            if (this.speed == 2) {
                                this.nextState = 1;
                                this.pendingState = 2;
                            }
                            if (this.progress > 0) {
                                lower = this.speed;
                                if (!(lower == 1)) {
                                    this.nextState = 1;
                                    this.pendingState = 2;
                                }
                            }
                            if (this.fallStartY == -1) {
                                this.fallStartY = this.posY;
                            }
                            // The fall speed grows with the distance fallen since fallStartY. It
                            // is 1 px per tick under 6 px, 2 under 30 and 3 under 48; the 6..17
                            // and 30..35 bands use the smaller step only when the global frame
                            // count is 0. At 48 px or more it is 4. For example, 20 px into a fall
                            // the actor moves 2 px per tick.
                            if (this.fallStartY != -1) {
                                lower = this.posY - this.fallStartY;
                                if (lower < 6) {
                                    this.translate(0, 1);
                                } else if (lower < 18) {
                                    this.translate(0, (GraphicsUtil.frameCount == 0 ? 1 : 2));
                                } else if (lower < 30) {
                                    this.translate(0, 2);
                                } else if (lower < 36) {
                                    this.translate(0, (GraphicsUtil.frameCount == 0 ? 2 : 3));
                                } else if (lower < 48) {
                                    this.translate(0, 3);
                                } else {
                                    this.translate(0, 4);
                                }
                            }
                            this.landState = 2;
                        }
                    }
                }
            }
        }
        // While progress is positive, the actor never turns, changes state or walks.
        if (this.progress > 0) {
            return 1;
        }
        Actor self = this;
        int tile;
        // Only the walking state turns. The turn fires at once, in the same tick, when the patrol
        // limit is passed or the tile ahead blocks. It queues state 5 and flips facing.
        if (self.speed == 2) {
            if (!self.paused) {
                Actor self2 = self;
                tile = (self2.posY - 1) / self2.stage.stageScene.tileHeight;
                Actor self3 = self;
                // Walking past a limit turns the actor, except while it walks in tile row 12, so
                // there it walks on off the screen.
                self.paused = (((self3.facing == 0) && ((self3.posX - 8) < self3.spinCounter)
                        || (self3.facing
                        == 1)
                        && ((self3.posX + 8) > self3.extraCount))
                        && !(tile == 12));
                if (!self.paused) {
                    // Sprite collision is checked only on ticks when the actor is not turning at a
                    // limit.
                    self.stage.world.collideSprite(self.index);
                }
                if (!self.paused) {
                    Actor self4 = self;
                    // The probe point is 6 px ahead of posX, in the row just above the feet. sheet
                    // is reused here as a turn flag. For example, with 16 px tiles and the probe
                    // at x 52 in column 3, the point lies between 48 and 56, inside the left half.
                    int col = (self4.posX
                            + (self4.facing == 0 ? -6 : 6))
                            / self4.stage.stageScene.tileWidth;
                    tile = (self4.posY - 1) / self4.stage.stageScene.tileHeight;
                    int t = self4.stage.stageScene.getTile(col, tile);
                    sheet = 0;

                    // Turn around at the edge of a half-tile block in the walking direction.
                    {
                        if ((t == 4) || ((t > 40) && (t < 50))) {
                            if ((self4.posX + (self4.facing == 0 ? -6 : 6)) > (col * self4.stage.stageScene.tileWidth) && (self4.posX + (self4.facing == 0 ? -6 : 6)) < (col * self4.stage.stageScene.tileWidth + (self4.stage.stageScene.tileWidth / 2)))
                                sheet = 1;
                        } else if ((t == 5 || (t > 50 && t < 60))) {
                            if ((self4.posX + (self4.facing == 0 ? -6 : 6)) > (col * self4.stage.stageScene.tileWidth + (self4.stage.stageScene.tileWidth / 2)) && (self4.posX + (self4.facing == 0 ? -6 : 6)) < (col * self4.stage.stageScene.tileWidth + self4.stage.stageScene.tileWidth))
                                sheet = 1;
                        }
                    }

                    {
                        // Tiles 2, 3, 7 and 83 always turn the actor, as does a hit on a half-tile
                        // block found above.
                        if (t == 2 || t == 3 || t == 7 || t == 83 || sheet != 0) {
                            self4.nextState = 5;
                            self4.facing = 1 - self4.facing;
                        }
                    }
                } else {
                    self.nextState = 5;
                    self.facing = 1 - self.facing;
                    self.paused = false;
                }
            } else {
                self.nextState = 5;
                self.facing = 1 - self.facing;
                self.paused = false;
            }
        }
        // Applying a queued state resets waitTicks and the walk animation index, so every state's
        // timing and frames start from 0.
        if (this.nextState != -1) {
            this.speed = this.nextState;
            this.nextState = -1;
            this.tmpBuffer[0] = 0;
            this.waitTicks = 0;
        }
        // Idle and scripted entry both show the still frame. Row 1 is row 0 drawn with transform 2
        // for the other facing.
        if (this.speed == 1) {
            this.setFrame(this.facing == 0 ? 0 : 1, 0);
        } else if (this.speed == 20) {
            this.setFrame(this.facing == 0 ? 0 : 1, 0);
            // Path 0 moves left by 3 px for 6 ticks, 2 px for 8 ticks, 1 px for 15 ticks, then 1
            // px on each odd tick from 29 to 41. That totals 18 + 16 + 15 + 7 = 56 px. The y steps
            // are set by tick number. At waitTicks 44 the actor idles with a walk pending.
            if (this.mode2 == 0) {
                if (this.waitTicks < 6) {
                    this.posX -= 3;
                } else if (this.waitTicks < 14) {
                    this.posX -= 2;
                } else if (this.waitTicks < 29) {
                    this.posX -= 1;
                } else if (this.waitTicks < 43 && (this.waitTicks % 2) == 1) {
                    this.posX -= 1;
                }
                if (this.waitTicks < 6 && (this.waitTicks % 2) == 0) {
                    this.posY += 1;
                } else if (this.waitTicks == 15 || this.waitTicks == 19 || this.waitTicks == 22
                        || this.waitTicks == 24 || this.waitTicks == 25) {
                    this.posY += 1;
                } else if (this.waitTicks <= 25 || this.waitTicks >= 35) {
                    if (this.waitTicks >= 35) {
                        this.posY += 2;
                    }
                } else if ((this.waitTicks % 2) == 0) {
                    this.posY += 1;
                } else {
                    this.posY += 2;
                }
                if (this.waitTicks >= 44) {
                    this.pendingState = 2;
                    this.nextState = 1;
                }
            } else if (this.mode2 == 1) {
                if (this.waitTicks < 10) {
                    this.posX -= 4;
                } else if (this.waitTicks < 34) {
                    this.posX -= 3;
                } else if (this.waitTicks < 46) {
                    this.posX -= 2;
                } else if (this.waitTicks < 54) {
                    this.posX -= 1;
                }
                if (this.waitTicks < 2 || (((this.waitTicks - 5) % 4) == 0 && this.waitTicks < 49)
                        || (((this.waitTicks - 49) % 2) == 0 && this.waitTicks < 55)
                        || ((this.waitTicks - 55) >= 55 && this.waitTicks < 49)) {
                    this.posY += 1;
                }
                if (this.waitTicks >= 54) {
                    this.pendingState = 2;
                    this.nextState = 1;
                }
            }
        } else if (this.speed == 6) {
            sheet = this.facing == 0 ? 2 : 3;
            idx = (this.waitTicks / 8) % 4;
            this.setFrame(sheet, idx);
            if (this.waitTicks >= 31) {
                if (this.driftDir == 100) {
                    this.driftDir = 1;
                } else if (this.driftDir == 200) {
                    this.driftDir = 2;
                }
                this.nextState = 2;
            }
        } else if (this.speed == 2) {
            // On a slope, every third global frame adds a 1 px diagonal slide, down-left for
            // driftDir 1 and down-right for driftDir 2. This comes on top of the normal step.
            if (this.driftDir == 1) {
                if (((GraphicsUtil.frameCount) % 3) == 1) {
                    this.translate(-1, 1);
                }
            } else if (this.driftDir == 2) {
                if (((GraphicsUtil.frameCount) % 3) == 1) {
                    this.translate(1, 1);
                }
            }
            // The walk moves 2 px per tick horizontally. On slopes the vertical step is the same
            // size, with its sign set by driftDir, so the actor follows a 45-degree surface.
            int dx = this.facing == 0 ? -2 : 2;
            this.translate(dx, this.driftDir == 1 ? -dx : (this.driftDir == 2 ? dx : 0));
            sheet = this.facing == 0 ? 6 : 7;
            // inline the walk-cycle setFrame with sheet index
            int[] tmp = this.tmpBuffer;
            int set = sheet;
            Actor self6 = this;
            // This repeats setFrame, but it writes the wrapped index back into tmpBuffer[0], which
            // keeps the stored index within the 4-entry walk sequence.
            if (tmp[0] >= 0) {
                if (tmp[0] >= frameSequences[set].length) {
                    tmp[0] %= frameSequences[set].length;
                }
                short[] frame = frameTable[frameSequences[set][tmp[0]]];
                self6.imageIndex = frame[0];
                self6.frameOffsetX = frame[1];
                self6.frameOffsetY = frame[2];
                self6.transform = frame[3];
                self6.frameExtra = frame[4];
                self6.drawAnchor = frame[5];
                self6.drawAlpha = frame[6];
            }
            // The walk frame advances every 4 ticks when finished is set, and every 2 ticks
            // otherwise. Tick 0 of the state never advances it.
            if (this.finished) {
                if (!(this.waitTicks == 0) && ((this.waitTicks % 4) == 0)) {
                    this.tmpBuffer[0] += 1;
                }
            } else if (!(this.waitTicks == 0) && ((this.waitTicks % 2) == 0)) {
                this.tmpBuffer[0] += 1;
            }
        } else if (this.speed == 5) {
            // The turn shows 3 frames, each held for 4 ticks, and queues the walk at waitTicks 11.
            // That makes it last 12 ticks.
            sheet = this.facing == 0 ? 4 : 5;
            idx = (this.waitTicks / 4) % 3;
            this.setFrame(sheet, idx);
            if (this.waitTicks >= 11) {
                this.nextState = 2;
            }
        }
        this.waitTicks += 1;
        // More than 5 px beyond either screen edge, the actor is hidden and marked as exited.
        if (this.posX > GraphicsUtil.originX + 5 || this.posX < -5) {
            this.visible = false;
            this.exited = true;
        }
        return 1;
    }

    /**
     * A negative idx leaves the current frame fields unchanged.
     */
    private void setFrame(int sheet, int idx) {
        if (idx >= 0) {
            if (idx >= frameSequences[sheet].length) {
                idx %= frameSequences[sheet].length;
            }
            short[] frame = frameTable[frameSequences[sheet][idx]];
            this.imageIndex = frame[0];
            this.frameOffsetX = frame[1];
            this.frameOffsetY = frame[2];
            this.transform = frame[3];
            this.frameExtra = frame[4];
            this.drawAnchor = frame[5];
            this.drawAlpha = frame[6];
        }
    }

    final int getCenterX() {
        return this.posX;
    }

    final int getCenterY() {
        // The 6 px offset matches the overlay's draw height in render and the hit box used in
        // checkHitBy.
        return this.posY + 6;
    }

    final int getWidth() {
        return 16;
    }

    final int getHeight() {
        return 24;
    }

    /**
     * Each hit below 252 scores 10. A hit that would carry the count across 252 adds 192 instead
     * of v. For example, 200 plus v 60 gives 392, while 100 plus 60 gives 160. A hit during the
     * scripted entry switches straight to idle without queueing. The method always returns true.
     */
    final boolean addSnow(int v) {
        if (this.progress < 252) {
            GameLevel.addScore(10);
        }
        if (this.progress < 252 && this.progress + v > 252) {
            this.progress += 192;
        } else {
            this.progress += v;
        }
        if (this.speed == 20) {
            this.speed = 1;
        }
        return true;
    }

    /**
     * Each knockout by the same sprite raises its catches. The popup value is 10 plus that
     * sprite's catches, capped at 8, and a nonzero variant forces 8. For example, with catches at
     * 3 the popup is 13 and catches becomes 4. v1 is not read.
     */
    public final void knockAway(int v1, int v2) {
        SoundPlayer.playSound(12, 0);
        this.visible = false;
        this.exited = true;
        int num = this.stage.world.sprites[v2].catches;
        if (num > 8 || this.stage.world.sprites[v2].variant != 0) {
            num = 8;
        }
        this.stage.world.addScorePopup(10 + num, this.posX,
                (this.posY + 6 - (24 >> 1)) + GraphicsUtil.randomBelow(3));
        this.stage.world.addEvent(GraphicsUtil.randomBelow(10), this.posX, this.posY - (24 >> 1));
        this.stage.world.sprites[v2].catches += 1;
    }

    final int collideWithPlayer() {
        // Flag bit 1 ignores the player, unless the player is dying and this actor's state is not
        // 7.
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
        // collideWithPlayer always returns 0, and contact is handled only through side effects.
        int[] rect2 = new int[4];
        int[] rect1 = new int[4];
        // A dying player gets a 48x48 box centred on posX that ends 3 px above posY. Otherwise the
        // player's box is 12x12 just above the feet. The actor's own box is 12 wide and spans y
        // from posY-16 to posY-2.
        if (this.stage.world.player.dying) {
            rect1[0] = this.stage.world.player.posX - 24;
            rect1[1] = this.stage.world.player.posY - 3 - 48;
            rect1[2] = 48;
            rect1[3] = 48;
        } else {
            rect1[0] = this.stage.world.player.posX - 6;
            rect1[1] = this.stage.world.player.posY - 12;
            rect1[2] = 12;
            rect1[3] = 12;
        }
        rect2[0] = this.posX - (12 >> 1);
        rect2[1] = this.posY - 16;
        rect2[2] = 12;
        rect2[3] = 14;
        // With a dying player and the count above 252, registerSprite is called unless flag 1 is
        // set, then startDeath runs. Otherwise the actor is removed with a score popup. A player
        // that is not dying gets startDeath(0).
        if (GraphicsUtil.rectsIntersect(rect1, rect2)) {
            if (this.stage.world.player.dying) {
                if (this.progress > 252) {
                    if ((this.getFlags() & 1) != 1) {
                        this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                    }
                    this.startDeath();
                } else {
                    SoundPlayer.playSound(12, 0);
                    this.visible = false;
                    this.exited = true;
                    this.stage.world.addScorePopup(11, this.posX,
                            (this.posY + 6 - (24 >> 1)) + GraphicsUtil.randomBelow(3));
                    this.stage.world.addEvent(GraphicsUtil.randomBelow(10), this.posX, this.posY - (24 >> 1));
                }
                // hitCount rises for either dying-player outcome, whether the actor is registered
                // or removed.
                this.stage.world.hitCount++;
            } else {
                this.stage.world.player.startDeath(0);
            }
        }
        return 0;
    }

    /**
     * Any positive progress counts, even before the count passes 252.
     */
    final boolean isSnowed() {
        if (this.progress > 0) {
            return true;
        }
        return false;
    }

    /**
     * An empty sprite slot is ignored. Sprite v gets a 24x24 box centred on its centre x and
     * ending at its centre y. The actor's box is 16x24 and ends at posY+6. An overlap knocks the
     * actor away and credits sprite v.
     */
    public final void checkHitBy(int v) {
        int v1;
        int v2;
        if (this.stage.world.sprites[v] == null) {
            return;
        }
        v2 = this.stage.world.sprites[v].getCenterX() - 12;
        v1 = this.stage.world.sprites[v].getCenterY() - 24;
        if (GraphicsUtil.rectsOverlap(v2, v1, 12 + 12, 24, this.posX - (16 >> 1), this.posY + 6 - 24, 16,
                24)) {
            this.knockAway(9, v);
        }
    }
}
