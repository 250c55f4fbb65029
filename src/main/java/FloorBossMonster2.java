/**
 * Drives a floor-boss enemy that walks between two patrol bounds, follows slope tiles, climbs or
 * turns at obstacles, and can be covered in snow and removed. Two static tables hold the frame
 * data: sequences pick entries of frameTable, and selectStandFrame, showSequenceFrame and the
 * walking branch of tick copy an entry's seven values into the Actor's drawing fields. Each tick
 * snaps the monster to an anchoring effect, ages the snow counter progress, applies gravity and
 * landing against the tiles, and then, only for an unsnowed monster, chooses the next state and
 * animates it. render draws the sprite and a snow overlay chosen from progress. placeAt or
 * launchAt must run before ticking, because they set the patrol bounds, the facing and the first
 * state.
 */
public final class FloorBossMonster2 extends Actor {
    /**
     * Fourteen frames of seven values each; every pair holds the same image with transform 0 and
     * then 2.
     */
    private static short[][] frameTable;
    /**
     * Six sequences of frameTable indices; even sequences serve facing 0 and odd ones facing 1:
     * 0/1 a single frame, 2/3 images 0 to 3, 4/5 the walking images 4 to 6.
     */
    private static byte[][] sequenceTable;

    static {
        // Each frame holds seven values in the order they are copied into imageIndex through
        // drawAlpha. Odd entries repeat the preceding even entry
        // with element 3 set to 2, so the facing == 1 sequences pass that value as the transform.
        short[][] table = new short[14][];
        short[] frame;
        frame = new short[7]; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[0] = frame;
        frame = new short[7]; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[1] = frame;
        frame = new short[7]; frame[0] = 1; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[2] = frame;
        frame = new short[7]; frame[0] = 1; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[3] = frame;
        frame = new short[7]; frame[0] = 2; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[4] = frame;
        frame = new short[7]; frame[0] = 2; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[5] = frame;
        frame = new short[7]; frame[0] = 3; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[6] = frame;
        frame = new short[7]; frame[0] = 3; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[7] = frame;
        frame = new short[7]; frame[0] = 4; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[8] = frame;
        frame = new short[7]; frame[0] = 4; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[9] = frame;
        frame = new short[7]; frame[0] = 5; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[10] = frame;
        frame = new short[7]; frame[0] = 5; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[11] = frame;
        frame = new short[7]; frame[0] = 6; frame[1] = -16; frame[2] = -26; frame[6] = 255; table[12] = frame;
        frame = new short[7]; frame[0] = 6; frame[1] = -16; frame[2] = -26; frame[3] = 2; frame[6] = 255; table[13] = frame;
        frameTable = table;

        byte[][] seqs = new byte[6][];
        seqs[0] = new byte[1];
        seqs[1] = new byte[1]; seqs[1][0] = 1;
        seqs[2] = new byte[4]; seqs[2][1] = 2; seqs[2][2] = 4; seqs[2][3] = 6;
        seqs[3] = new byte[4]; seqs[3][0] = 1; seqs[3][1] = 3; seqs[3][2] = 5; seqs[3][3] = 7;
        seqs[4] = new byte[3]; seqs[4][0] = 8; seqs[4][1] = 10; seqs[4][2] = 12;
        seqs[5] = new byte[3]; seqs[5][0] = 9; seqs[5][1] = 11; seqs[5][2] = 13;
        sequenceTable = seqs;
    }

    /**
     * effectIndex is kept in jumpCount, which snapToAnchor matches against effect bubbleIds and
     * which must be -1 before collideWithPlayer tests the player.
     */
    public FloorBossMonster2(SnowGameCanvas canvas, int type, int slot, int effectIndex) {
        this.stage = canvas;
        this.index = slot;
        this.itemType = type;
        this.jumpCount = effectIndex;
        Actor self = this;
        self.offsetY = 7;
        // Slot 22 of the world's frameImages is a shared cache, so the image sequence is loaded by
        // the first instance only and reused by later ones.
        if (self.stage.world.frameImages[22] != null) {
            self.frames = self.stage.world.frameImages[22];
        } else {
            self.stage.world.frameImages[22] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss5Monster1_.png", self.offsetY);
            self.frames = self.stage.world.frameImages[22];
        }
        // Same 16x24 box that getWidth and getHeight report, hanging 24 pixels above the position
        // and centred on it.
        self.setBounds(-8, -24, 16, 24);
    }

    /**
     * pendingState 2 makes the first landing in tick switch to state 6 before walking. The patrol
     * bounds are spinCounter 0 and extraCount GraphicsUtil.originX; walking turns once the monster
     * is within 8 pixels of either.
     */
    public final void placeAt(int x, int y, int dir) {
        this.facing = dir;
        this.frameCount = x;
        this.targetY = y;
        this.pendingState = 2;
        selectStandFrame(this.facing);
        setPosition(x, y);
        spinCounter = 0;
        extraCount = GraphicsUtil.originX;
    }

    /**
     * Same setup as placeAt, reachable only from inside the package.
     */
    final void launchAt(int x, int y, int dir) {
        this.facing = dir;
        this.frameCount = x;
        this.targetY = y;
        this.pendingState = 2;
        selectStandFrame(this.facing);
        setPosition(x, y);
        spinCounter = 0;
        extraCount = GraphicsUtil.originX;
    }

    final void render() {
        // Flag 2 hides the monster entirely; flag 4 draws only the sprite, with no snow overlay.
        if ((getFlags() & 2) == 2)
            return;
        if ((getFlags() & 4) == 4) {
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
            return;
        }
        // Past 252 the sprite is no longer drawn and the overlay alone stands for the monster.
        if (progress <= 252)
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, drawAnchor, drawAlpha);
        if (progress > 0) {
            // Overlay index: 0 up to 108, 1 up to 216, 2 up to 252, then 3 plus a phase from
            // hopCount. Example: hopCount 9 gives (9-1)/4%4 = 2, so image 5.
            int i = 0, y = posY;
            if (progress > 252) {
                i = 3;
                i += (hopCount != 0 ? (hopCount - 1) / 4 % 4 : 0);
            } else if (progress > 216) i = 2;
            else if (progress > 108) i = 1;

            // The overlay is raised 2 pixels in every phase except phase 2, and not at all while
            // hopCount is 0.
            if (progress > 252 && hopCount != 0 && (hopCount - 1) / 4 % 4 != 2)
                y -= 2;
            GraphicsUtil.drawImageAlpha(stage.world.bonusImages[i], posX, y + 6, 33, 255);
        }
    }

    /**
     * Returns 0 while hidden by flag 2, otherwise 1.
     */
    final int tick() {
        if ((getFlags() & 2) == 2) return 0;
        // Snapping comes first so that the tile tests below use the anchored position.
        snapToAnchor();
        if (progress > 0) {
            checkCatch();
            if (progress < 252) {
                // frameCount%8/4 gives 0 for counts 0 to 3 and 1 for 4 to 7, so the first two
                // frames alternate every four frames.
                showSequenceFrame(facing == 0 ? 2 : 3, GraphicsUtil.frameCount % 8 / 4);
                if (state != 0) state = 0;
                if (fallStartY != -1) fallStartY = -1;
            } else if (visibleOnly) {
                visibleOnly = false;
            } else {
                updateRiding();
            }
            // Reaching 0 queues state 7. Values still above 252 after the decrement skip physics
            // and AI; for example 300 becomes 299 and the tick returns 1.
            progress--;
            if (progress == 0) nextState = 7; else if (progress > 252) return 1;
        }
        // Physics runs for an unsnowed monster unless speed is 3, and for a snowed one only below
        // 252.
        if ((speed != 3 && progress == 0) || (progress > 0 && progress < 252)) {
            if (driftDir != 100) driftDir = 0;
            // One-pixel probe downward; the fall branch takes it back before applying its own
            // step.
            translate(0, 1);
            // Samples the tiles under the left and right edges, 7 pixels either side of the
            // centre, in the row of the probed position.
            int colLeft = (posX - 7) / stage.stageScene.tileWidth;
            int colRight = (posX + 7) / stage.stageScene.tileWidth;
            int rowTo = posY / stage.stageScene.tileHeight;
            int tileLeft = stage.stageScene.getTile(colLeft, rowTo);
            int tileRight = stage.stageScene.getTile(colRight, rowTo);
            // The pair 8 on the left with 9 on the right counts as flat ground and snaps the feet
            // to the row top.
            if (tileLeft == 8 && tileRight == 9) {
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
                posY = rowTo * stage.stageScene.tileHeight;
            } else if (tileRight == 8 || (tileLeft == 8 && tileRight == 81) || tileRight == 82) {
                // slope tiles under the right edge
                int tileOffsetX = posX + 7 - colRight * stage.stageScene.tileWidth;
                // Tile 82 lies one row higher, so the row is moved up and the monster is lifted by
                // the edge's offset into the tile.
                if (tileRight == 82) {
                    rowTo--;
                    translate(0, -tileOffsetX);
                }
                if (tileLeft == 8 && tileRight == 81) {
                    if (facing == 1) {
                        translate(0, -tileOffsetX);
                        rowTo--;
                    } else if (facing == 0) {
                        translate(0, -(posX - colRight * stage.stageScene.tileWidth));
                        rowTo--;
                    }
                    landState = 0;
                }
                // Surface height at the right edge. Example with 16-pixel tiles: row 5, edge 4
                // pixels into its tile, gives 80 + (16 - 4) = 92.
                int landY = rowTo * stage.stageScene.tileHeight + (stage.stageScene.tileWidth - tileOffsetX);
                if (posY >= landY || landState == 1) {
                    // driftDir 1 makes walking use dy = -dx, so the monster climbs when moving
                    // right and descends when moving left.
                    driftDir = 1;
                    setY(landY);
                    if (pendingState == 2) {
                        nextState = 6;
                        pendingState = -1;
                        // driftDir 100 survives the reset at the start of the physics step and
                        // gives dy 0 while walking.
                        driftDir = 100;
                    } else if (speed != 2) {
                        nextState = 2;
                        pendingState = -1;
                    }
                    landState = 0;
                }
            } else if (tileLeft == 9 || (tileRight == 9 && tileLeft == 91) || tileLeft == 92) {
                // slope tiles under the left edge
                int tileOffsetX = posX - 7 - colLeft * stage.stageScene.tileWidth;
                if (tileLeft == 92) {
                    rowTo--;
                    translate(0, tileOffsetX);
                }
                if (tileRight == 9 && tileLeft == 91) {
                    if (facing == 1) {
                        translate(0, tileOffsetX);
                        rowTo--;
                    } else if (facing == 0) {
                        translate(0, -(posY - rowTo * stage.stageScene.tileHeight));
                        rowTo--;
                    }
                }
                // Surface height at the left edge grows with the edge's offset into the tile, the
                // mirror of the right-edge slope.
                int landY = rowTo * stage.stageScene.tileHeight + tileOffsetX;
                if (posY >= landY || landState == 1) {
                    // driftDir 2 makes walking use dy = dx, so the monster climbs when moving
                    // left.
                    driftDir = 2;
                    setY(landY);
                    if (pendingState == 2) {
                        nextState = 6;
                        pendingState = -1;
                    } else if (speed != 2) {
                        nextState = 2;
                        pendingState = -1;
                    }
                    landState = 0;
                }
            } else if (((!isBlockedTile(tileLeft, posX - 7) && !isBlockedTile(tileRight, posX + 7)) || GraphicsUtil.abs(posY - rowTo * stage.stageScene.tileHeight) > 2) && landState != 0) {
                // nothing solid below: fall
                translate(0, -1);
                // A walking or snowed monster that falls is switched to state 1, with pendingState
                // 2 queued for the landing.
                if (speed == 2) {
                    nextState = 1;
                    pendingState = 2;
                }
                if (progress > 0 && speed != 1) {
                    nextState = 1;
                    pendingState = 2;
                }
                // Together with the probe and its undo, each falling tick moves the monster down 3
                // pixels in total.
                if (fallStartY == -1) fallStartY = posY;
                if (fallStartY != -1)
                    translate(0, 3);
                landState = 2;
            } else {
                // Solid ground: a pending landing starts state 6, and the position is snapped to
                // the row top.
                if (pendingState == 2) {
                    nextState = 6;
                    pendingState = -1;
                }
                if (progress <= 252 || fallStartY == -1 || posY - fallStartY <= 48)
                    landState = 1;
                fallStartY = -1;
                posY = rowTo * stage.stageScene.tileHeight;
            }
        }
        // Once 32 pixels below the screen height the monster is removed.
        if (posY >= GraphicsUtil.height + 32)
            vanish();
        // A snowed monster makes no decisions and keeps its current animation.
        if (progress > 0) return 1;

        Actor self = this;

        decide:
        {
            // Decisions are made only while walking (speed 2).
            if (speed == 2) {
                if (!self.paused) {
                    // Paused when the next step would come within 8 pixels of the patrol bound it
                    // is facing.
                    self.paused = (self.facing == 0 && self.posX - 8 < self.spinCounter) || (self.facing == 1 && self.posX + 8 > self.extraCount);
                    boolean blocked;
                    if (self.paused)
                        blocked = self.paused;
                    else {
                        // collideSprite can change paused, so the flag is read again after the
                        // call.
                        self.stage.world.collideSprite(self.index);
                        blocked = self.paused;
                    }

                    if (!blocked) {
                        int col = self.posX / self.stage.stageScene.tileWidth;
                        int rowTop = (self.posY - 1) / self.stage.stageScene.tileHeight;
                        int aboveTile = self.stage.stageScene.getTile(col, rowTop - 1);
                        // When compareRowToPlayer returns 2 and the tile above the head is solid,
                        // pendingState 3 is queued with spare 0.
                        if (self.compareRowToPlayer() == 2 && self.isBlockedTile(aboveTile, self.posX)) {
                            self.nextState = 6;
                            self.pendingState = 3;
                            self.spare = 0;
                            break decide;
                        }
                        // Probes 6 pixels ahead in the facing direction, at the row of the feet.
                        int aheadCol = (self.posX + (self.facing == 0 ? -6 : 6)) / self.stage.stageScene.tileWidth;
                        int aheadRow = (self.posY - 1) / self.stage.stageScene.tileHeight;
                        int nextTile = self.stage.stageScene.getTile(aheadCol, aheadRow);
                        int beyond = 0;

                        // beyond marks a partial obstacle: tile 5 or 51 to 59 with the probe in
                        // the tile's right half, or tile 4 or 41 to 49 with the probe in its left
                        // half.
                        if (nextTile != 4 && (nextTile <= 40 || nextTile >= 50)) {
                            if ((nextTile == 5 || (nextTile > 50 && nextTile < 60))
                                    && self.posX + (self.facing == 0 ? -6 : 6) > aheadCol * self.stage.stageScene.tileWidth + self.stage.stageScene.tileWidth / 2
                                    && self.posX + (self.facing == 0 ? -6 : 6) < aheadCol * self.stage.stageScene.tileWidth + self.stage.stageScene.tileWidth)
                                beyond = 1;
                        } else if (self.posX + (self.facing == 0 ? -6 : 6) > aheadCol * self.stage.stageScene.tileWidth
                                && self.posX + (self.facing == 0 ? -6 : 6) < aheadCol * self.stage.stageScene.tileWidth + self.stage.stageScene.tileWidth / 2) {
                            beyond = 1;
                        }

                        // Tiles 2, 3, 7 and 83, and any partial obstacle, block the way; anything
                        // else keeps walking.
                        if (nextTile != 2 && nextTile != 3 && nextTile != 7 && nextTile != 83 && beyond == 0)
                            break decide;
                        // obstacle ahead: climb one or two tiles if there is room, otherwise turn around
                        if (self.stage.stageScene.getTile(aheadCol, aheadRow - 1) == 0) {
                            self.nextState = 6;
                            self.pendingState = 3;
                            self.spare = self.facing == 0 ? 1 : 2;
                            break decide;
                        }
                        if (self.stage.stageScene.getTile(aheadCol, aheadRow - 2) == 0) {
                            self.nextState = 6;
                            self.pendingState = 3;
                            self.spare = self.facing == 0 ? 3 : 4;
                            break decide;
                        }
                        // No room to climb: reverse facing and replay state 6.
                        self.nextState = 6;
                        self.facing = 1 - self.facing;
                        break decide;
                    }
                }
                // Reached only while paused, since every unpaused path breaks out above. At a
                // patrol bound, a 1 in 10 roll can climb one step if the tile above is 1 and the
                // tile above that is empty; otherwise the monster turns.
                if (((self.facing == 0 && self.posX - 8 < self.spinCounter) || (self.facing == 1 && self.posX + 8 > self.extraCount))
                        && GraphicsUtil.randomBelow(10) % 10 == 1) {
                    int col = self.posX / self.stage.stageScene.tileWidth;
                    int row = (self.posY - 1) / self.stage.stageScene.tileHeight;
                    if (self.stage.stageScene.getTile(col, row - 1) == 1 && self.stage.stageScene.getTile(col, row - 2) == 0 && !self.finished) {
                        self.nextState = 6;
                        self.pendingState = 3;
                        self.spare = 0;
                    } else {
                        self.nextState = 6;
                        self.facing = 1 - self.facing;
                    }
                } else {
                    self.nextState = 6;
                    self.facing = 1 - self.facing;
                }
                // Clearing paused makes the next walking tick test the bounds and collisions
                // afresh.
                self.paused = false;
            }
        }

        // A queued state takes effect here, restarting its frame counter and timer.
        if (nextState != -1) {
            speed = nextState;
            nextState = -1;
            tmpBuffer[0] = 0;
            waitTicks = 0;
        }
        if (speed == 1) {
            showSequenceFrame(facing == 0 ? 0 : 1, 0);
        } else if (speed == 7) {
            // Holds the fourth frame for five ticks, then walks.
            showSequenceFrame(facing == 0 ? 2 : 3, 3);
            if (waitTicks > 4)
                nextState = 2;
        } else if (speed == 6) {
            // Plays the four frames at 8 ticks each; at tick 32 walking is queued and takes effect
            // on the next tick.
            if (waitTicks < 32)
                showSequenceFrame(facing == 0 ? 2 : 3, waitTicks / 8);
            else if (waitTicks == 32)
                nextState = 2;
        } else if (speed == 2) {
            int dx;
            // Steps alternate 2 and 1 pixels, averaging 1.5 pixels per tick in the facing
            // direction.
            if (facing == 0)
                dx = waitTicks % 2 == 1 ? -1 : -2;
            else
                dx = waitTicks % 2 == 1 ? 1 : 2;
            // Vertical step follows the slope recorded by driftDir, so the monster moves
            // diagonally along slope tiles.
            int dy = driftDir == 1 ? -dx : (driftDir == 2 ? dx : 0);
            translate(dx, dy);
            int seqIndex = facing == 0 ? 4 : 5;
            if (tmpBuffer[0] >= 0) {
                // The frame counter wraps over the three walking frames.
                if (tmpBuffer[0] >= sequenceTable[seqIndex].length)
                    tmpBuffer[0] %= sequenceTable[seqIndex].length;
                short[] params = frameTable[sequenceTable[seqIndex][tmpBuffer[0]]];
                imageIndex = params[0];
                frameOffsetX = params[1];
                frameOffsetY = params[2];
                transform = params[3];
                frameExtra = params[4];
                drawAnchor = params[5];
                drawAlpha = params[6];
            }
            // The animation advances every 4 ticks when finished is set, otherwise every 2.
            if (finished) {
                if (waitTicks != 0 && waitTicks % 4 == 0)
                    tmpBuffer[0]++;
            } else if (waitTicks != 0 && waitTicks % 2 == 0)
                tmpBuffer[0]++;
        }
        // Counts ticks in the current state.
        waitTicks++;
        return 1;
    }

    private void selectStandFrame(int facing) {
        // Uses the image-1 frame, not the single frame of sequences 0/1, and puts the monster into
        // state 1.
        short[] params = frameTable[facing == 0 ? 2 : 3];
        imageIndex = params[0];
        frameOffsetX = params[1];
        frameOffsetY = params[2];
        transform = params[3];
        frameExtra = params[4];
        drawAnchor = params[5];
        drawAlpha = params[6];
        speed = 1;
    }

    private void showSequenceFrame(int index, int position) {
        // Negative positions leave the current frame unchanged; large ones wrap, so position 5 in
        // a four-frame sequence shows its second frame.
        if (position < 0)
            return;
        if (position >= sequenceTable[index].length)
            position %= sequenceTable[index].length;
        short[] params = frameTable[sequenceTable[index][position]];
        imageIndex = params[0];
        frameOffsetX = params[1];
        frameOffsetY = params[2];
        transform = params[3];
        frameExtra = params[4];
        drawAnchor = params[5];
        drawAlpha = params[6];
    }

    final int getCenterX() { return posX; }
    /**
     * Reference point 6 pixels below posY, matching the bottom of the box that checkHitBy tests.
     */
    final int getCenterY() { return posY + 6; }
    final int getWidth() { return 16; }
    final int getHeight() { return 24; }

    /**
     * Returns false and adds nothing while held by an anchoring effect; otherwise returns true.
     */
    final boolean addSnow(int amount) {
        if (snapToAnchor()) return false;
        if (progress < 252) GameLevel.addScore(10);
        // Crossing 252 from below adds 192 instead of amount, so the value lands well above 252.
        // Example: progress 100 plus amount 200 becomes 292, not 300. Score is only awarded
        // while progress is still under 252.
        if (progress < 252 && progress + amount > 252)
            progress += 192;
        else
            progress += amount;
        return true;
    }

    /**
     * The arguments are ignored; this behaves like vanish.
     */
    public final void knockAway(int unused, int slot) {
        SoundPlayer.playSound(12, 0);
        exited = true;
    }

    /**
     * Removal plays sound 12 and sets exited; the instance itself stays in place.
     */
    private void vanish() {
        SoundPlayer.playSound(12, 0);
        exited = true;
    }

    /**
     * Every path returns 0; any effect comes from the death and removal calls.
     */
    final int collideWithPlayer() {
        // Skipped under flag 2, and under flag 1 unless the player is dying or state is 7.
        if (((getFlags() & 1) == 1 && (!stage.world.player.dying || this.state == 7)) || (getFlags() & 2) == 2) return 0;
        if (4 == speed) return 0;
        // Tested only when the player is dying or the monster carries no snow.
        if (stage.world.player.dying || progress <= 0) {
            if (stage.world.player.buildInputMask(2) == 0) {
                if (stage.world.player.state2 == 3) return 0;
                if (stage.world.player.state2 == 100) return 0;
                // Only monsters not tied to an effect (jumpCount -1) touch the player, and only
                // while currentLevelIndex is -1.
                if (jumpCount == -1) {
                    if (stage.world.player.currentLevelIndex != -1) return 0;
                    int[] rect1 = new int[4];
                    int[] rect2 = new int[4];
                    // A dying player gets a 48x48 box centred horizontally and ending 3 pixels
                    // above posY; otherwise a 12x12 box just above the feet.
                    if (stage.world.player.dying) {
                        rect1[0] = stage.world.player.posX - 24;
                        rect1[1] = stage.world.player.posY - 3 - 48;
                        rect1[2] = 48;
                        rect1[3] = 48;
                    } else {
                        rect1[0] = stage.world.player.posX - 6;
                        rect1[1] = stage.world.player.posY - 12;
                        rect1[2] = 12;
                        rect1[3] = 12;
                    }
                    FloorBossMonster2 self = this;
                    // Monster box 12x14. Example: posX 100, posY 200 covers x 94 to 106 and y 184
                    // to 198.
                    rect2[0] = self.posX - 6;
                    rect2[1] = self.posY - 16;
                    rect2[2] = 12;
                    rect2[3] = 14;
                    if (GraphicsUtil.rectsIntersect(rect1, rect2)) {
                        // A dying player finishes a monster snowed past 252 via startDeath,
                        // registering it first unless flag 1 is set, and removes any other; either
                        // case adds a hit.
                        if (stage.world.player.dying) {
                            if (progress > 252) {
                                if ((getFlags() & 1) != 1)
                                    stage.world.registerSprite(index, stage.world.player.stance);
                                startDeath();
                            } else
                                vanish();
                            stage.world.hitCount++;
                        } else
                            stage.world.player.startDeath(0);
                    }
                    return 0;
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }

    /**
     * True while any snow remains.
     */
    final boolean isSnowed() { return progress > 0; }

    public final void checkHitBy(int slot) {
        // Empty sprite slots are ignored.
        if (stage.world.sprites[slot] == null) return;
        int cx = stage.world.sprites[slot].getCenterX();
        int cy = stage.world.sprites[slot].getCenterY();
        // The snowball box is 24x24, centred horizontally on the snowball and ending at its centre
        // Y. It is tested against the same 16x24 box that getWidth and getHeight report.
        cx -= 12;
        cy -= 24;
        FloorBossMonster2 self = this;
        int centerX = self.posX;
        int halfWidth = 16 >> 1;
        int bottom = self.posY + 6;
        int height = 24;
        // Example: snowball centre (50,80) gives a box from x 38 and y 56; a monster at posX 40,
        // posY 74 covers x 32 to 48 and y 56 to 80, so they overlap and the monster is removed.
        if (GraphicsUtil.rectsOverlap(cx, cy, 24, 24, centerX - halfWidth, bottom - height, 16, 24))
            vanish();
    }

    /**
     * While an effect with effectType 9 and bubbleId equal to jumpCount exists, the monster is held
     * 3 pixels above that effect. addSnow refuses while this is so.
     */
    private boolean snapToAnchor() {
        // Scans the 20 effect slots; the first match wins.
        for (int i = 0; i < 20; i++) {
            if (stage.world.effects[i] != null && stage.world.effects[i].effectType == 9)
                if (stage.world.effects[i].bubbleId == jumpCount) {
                    posX = stage.world.effects[i].posX;
                    posY = stage.world.effects[i].posY - 3;
                    return true;
                }
        }
        return false;
    }
}
