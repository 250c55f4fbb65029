/**
 * Runs one walking floor-boss monster as a state machine whose number is kept in the speed field.
 * In that machine, 1 shows a standing frame, 2 walks, 3 climbs, 4 settles and leaves, 5 turns, 6
 * pauses and 20 is a launch. Each tick, a shared ground probe first drops the monster 1 px and
 * reads the tiles under both feet. It then snaps the monster to a flat row or a slope surface, or
 * lets it fall faster the further it has dropped. State changes are queued in nextState, with a
 * follow-up in pendingState, and take effect in one place in tick, which restarts waitTicks, the
 * walk frame counter and the bob. placeAt or launchAt sets the position, the starting state and
 * the left and right turn bounds held in spinCounter and extraCount. render draws the frame that
 * setAnimation picked from the static tables, plus an overlay while progress is positive.
 */
public final class FloorBossMonster extends Actor
{
    /**
     * Shared by every instance and filled once in the static block; placeAt and setAnimation copy
     * one row into the seven drawing fields.
     */
    private static short spriteFrames[][];
    /**
     * Each row is one animation whose entries are row numbers into spriteFrames; the even row is
     * used for facing 0 and the following odd row for facing 1, except in the turn state, which
     * swaps them.
     */
    private static byte animationSequences[][];
    /**
     * Counts only ticks that reach the end of tick, so ticks spent in state 4, or cut short by
     * flag 2 or by progress above 252, do not move it toward the 300 limit.
     */
    private int tickCount;
    /**
     * Extra vertical draw offset used only by render's normal path; walking steps it between 0, -3
     * and -6.
     */
    private int bobOffset = 0;
    /**
     * 0 while bobOffset is moving toward -6, 1 while it returns to 0.
     */
    private int bobDirection = 0;
    /**
     * Set to 0 when a climb is queued; state 3 only moves the monster while it is 0.
     */
    int climbPhase;
    
    /**
     * Frame images for itemType 18 are loaded once into world.frameImages and reused by every
     * later instance, so only the first constructor pays for loading the sequence.
     */
    public FloorBossMonster(final SnowGameCanvas stage, final int size, final int index) {
        this.stage = stage;
        this.index = index;
        this.itemType = 18;
        this.offsetY = 13;
        if (this.stage.world.frameImages[this.itemType] != null) {
            this.frames = this.stage.world.frameImages[this.itemType];
        }
        else {
            this.stage.world.frameImages[this.itemType] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss4Monster1_.png", this.offsetY);
            this.frames = this.stage.world.frameImages[this.itemType];
        }
        // These sizes match getWidth and getHeight, 16 by 24.
        this.setBounds(-8, -24, 16, 24);
    }
    
    /**
     * Puts the monster in state 1 and gives it a 24 px span on the side it faces, read from posX
     * after setPosition. Example: facing 0 at posX 100 gives spinCounter 76 and extraCount 100, so
     * walking left it turns once posX falls below 84, and walking right it turns once posX passes
     * 92.
     */
    public final void placeAt(final int posX, final int posY, final int facing) {
        this.facing = facing;
        this.frameCount = posX;
        this.targetY = posY;
        // Rows 2 and 3 are images 0 and 1 with transform 2; the seven values are copied the same
        // way setAnimation copies them.
        final short[] array = FloorBossMonster.spriteFrames[(this.facing == 0) ? 2 : 3];
        this.imageIndex = array[0];
        this.frameOffsetX = array[1];
        this.frameOffsetY = array[2];
        this.transform = array[3];
        this.frameExtra = array[4];
        this.drawAnchor = array[5];
        this.drawAlpha = array[6];
        // State 1 has no movement of its own beyond the ground probe in tick.
        this.speed = 1;
        this.setPosition(posX, posY);
        this.spinCounter = ((this.facing == 0) ? (this.posX - 24) : this.posX);
        this.extraCount = ((this.facing == 1) ? (this.posX + 24) : this.posX);
        this.markFinished();
    }
    
    /**
     * Starts launch state 20, during which the ground probe is skipped; the turn bounds widen to 0
     * and GraphicsUtil.originX, so later walking turns only at those limits or at wall tiles.
     */
    final void launchAt(final int posX, final int posY, final int facing) {
        this.facing = facing;
        this.frameCount = posX;
        this.targetY = posY;
        this.speed = 20;
        this.setPosition(posX, posY);
        this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
    }
    
    /**
     * Flag 2 draws nothing and flag 4 draws the bare frame; otherwise the body is drawn with the
     * bob while progress is at most 252, and an overlay from world.bonusImages is drawn whenever
     * progress is positive.
     */
    final void render() {
        if ((this.getFlags() & 0x2) == 0x2) {
            return;
        }
        if ((this.getFlags() & 0x4) == 0x4) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
            return;
        }
        // Above 252, only the overlay is drawn, so it replaces the body entirely.
        if (this.progress <= 252) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY + this.bobOffset, this.transform, this.drawAnchor, this.drawAlpha);
        }
        // The overlay index follows progress: 1 to 108 gives 0, 109 to 216 gives 1, 217 to 252
        // gives 2, and above 252 gives 3 to 6 by hopCount phase. Example: hopCount 9 gives 3 +
        // (8/4)%4 = 5.
        if (this.progress > 0) {
            int n = 0;
            int n2 = this.posY;
            if (this.progress > 252) {
                n = 3;
                if (this.hopCount != 0) {
                    n = 3 + (this.hopCount - 1) / 4 % 4;
                }
            }
            else if (this.progress > 216) {
                n = 2;
            }
            else if (this.progress > 108) {
                n = 1;
            }
            // Above 252, the overlay is lifted 2 px in every phase but phase 2. Example: hopCount
            // 1 (phase 0) is lifted, and hopCount 9 (phase 2) is not.
            if (this.progress > 252 && this.hopCount != 0 && (this.hopCount - 1) / 4 % 4 != 2) {
                n2 -= 2;
            }
            // Drawn at posX and 6 px below the possibly lifted posY, with anchor 33 and full
            // alpha.
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[n], this.posX, n2 + 6, 33, 255);
        }
    }
    
    /**
     * Returns 0 only when flag 2 is set, and 1 otherwise. The order of steps is: state 4 alone,
     * the finished counters, the progress countdown, the ground probe, the bottom wrap, walking
     * decisions, applying nextState, per-state motion, and the 300-tick limit.
     */
    final int tick() {
        if ((this.getFlags() & 0x2) == 0x2) {
            return 0;
        }
        // state 4: settle on the ground, then hand over to a new sprite after 32 ticks
        if (4 == this.speed) {
            if (this.mode == 0) {
                this.setAnimation((this.facing == 0) ? 2 : 3, GraphicsUtil.frameCount / 4 % 2);
                if (this.driftDir != 100) {
                    this.driftDir = 0;
                }
                this.translate(0, 1);
                // Same probe as the main path further down, except that the air check allows 5 px
                // instead of 4 and nothing is queued for walking while airborne.
                final int n = (this.posX - 7) / this.stage.stageScene.tileWidth;
                final int n2 = (this.posX + 7) / this.stage.stageScene.tileWidth;
                int n3 = this.posY / this.stage.stageScene.tileHeight;
                final int tile = this.stage.stageScene.getTile(n, n3);
                final int tile2 = this.stage.stageScene.getTile(n2, n3);
                if (tile == 8 && tile2 == 9) {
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
                    this.posY = n3 * this.stage.stageScene.tileHeight;
                }
                else if (tile2 == 8 || (tile == 8 && tile2 == 81) || tile2 == 82) {
                    final int n4 = this.posX + 7 - n2 * this.stage.stageScene.tileWidth;
                    if (tile2 == 82) {
                        --n3;
                        this.translate(0, -n4);
                    }
                    if (tile == 8 && tile2 == 81) {
                        if (this.facing == 1) {
                            this.translate(0, -n4);
                            --n3;
                        }
                        else if (this.facing == 0) {
                            this.translate(0, -(this.posX - n2 * this.stage.stageScene.tileWidth));
                            --n3;
                        }
                        this.landState = 0;
                    }
                    final int n5 = n3 * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - n4);
                    if (this.posY >= n5 || this.landState == 1) {
                        this.driftDir = 1;
                        this.setY(n5);
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                            this.driftDir = 100;
                        }
                        else if (this.speed != 2) {
                            this.nextState = 2;
                            this.pendingState = -1;
                        }
                        this.landState = 0;
                    }
                }
                else if (tile == 9 || (tile2 == 9 && tile == 91) || tile == 92) {
                    final int n6 = this.posX - 7 - n * this.stage.stageScene.tileWidth;
                    if (tile == 92) {
                        --n3;
                        this.translate(0, n6);
                    }
                    if (tile2 == 9 && tile == 91) {
                        if (this.facing == 1) {
                            this.translate(0, n6);
                            --n3;
                        }
                        else if (this.facing == 0) {
                            this.translate(0, -(this.posY - n3 * this.stage.stageScene.tileHeight));
                            --n3;
                        }
                    }
                    final int n7 = n3 * this.stage.stageScene.tileHeight + n6;
                    if (this.posY >= n7 || this.landState == 1) {
                        this.driftDir = 2;
                        this.setY(n7);
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                        }
                        else if (this.speed != 2) {
                            this.nextState = 2;
                            this.pendingState = -1;
                        }
                        this.landState = 0;
                    }
                }
                else if (((!this.isBlockedTile(tile, this.posX - 7) && !this.isBlockedTile(tile2, this.posX + 7)) || GraphicsUtil.abs(this.posY - n3 * this.stage.stageScene.tileHeight) > 5) && this.landState != 0) {
                    this.translate(0, -1);
                    if (this.fallStartY == -1) {
                        this.fallStartY = this.posY;
                    }
                    if (this.fallStartY != -1) {
                        final int n8 = this.posY - this.fallStartY;
                        if (n8 < 6) {
                            this.translate(0, 1);
                        }
                        else if (n8 < 18) {
                            this.translate(0, (GraphicsUtil.frameCount == 0) ? 1 : 2);
                        }
                        else if (n8 < 30) {
                            this.translate(0, 2);
                        }
                        else if (n8 < 36) {
                            this.translate(0, (GraphicsUtil.frameCount == 0) ? 2 : 3);
                        }
                        else if (n8 < 48) {
                            this.translate(0, 3);
                        }
                        else {
                            this.translate(0, 4);
                        }
                    }
                    this.landState = 2;
                }
                else {
                    this.fallStartY = -1;
                    this.posY = n3 * this.stage.stageScene.tileHeight;
                    // waitTicks is set to -1 so that the increment at the end of this block starts
                    // mode 1 at 0, giving the full 32 ticks before the exit.
                    this.mode = 1;
                    this.waitTicks = -1;
                }
            }
            else if (this.mode == 1) {
                this.setAnimation((this.facing == 0) ? 10 : 11, GraphicsUtil.frameCount % 4);
                if (this.waitTicks == 32) {
                    this.mode = 3;
                    this.exited = true;
                    this.visible = false;
                    // After the effect spawns, mode 3 does nothing but count waitTicks.
                    this.stage.world.spawnEffect(8, this.posX, this.posY, this.facing);
                }
            }
            // State 4 always returns here, so nothing after this point, including the tickCount
            // limit, runs in that state.
            ++this.waitTicks;
            return 1;
        }
        // While finished is set, behaviour follows the shared Actor counters. counterI 0 shows
        // frame 0 of sequence 10 or 11 once resetY is at least -8. counterH one past counterI
        // queues state 6. counterH 240 clears finished and widens the turn bounds as launchAt
        // does.
        if (this.finished) {
            if (Actor.counterI == 0) {
                if (Actor.resetY >= -8) {
                    this.setAnimation((this.facing == 0) ? 10 : 11, 0);
                }
            }
            else if (Actor.counterH == Actor.counterI + 1) {
                this.nextState = 6;
            }
            else if (Actor.counterH == 240) {
                this.finished = false;
                this.spinCounter = 0;
                this.extraCount = GraphicsUtil.originX;
            }
        }
        // A positive progress counts down by one per tick; while it is still above 252 after the
        // decrement, tick returns at once, so no gravity, walking or state change runs.
        if (this.progress > 0) {
            this.checkCatch();
            // Below 252, sequence 12 or 13 plays, and state and any fall measurement are cleared.
            if (this.progress < 252) {
                this.setAnimation((this.facing == 0) ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);
                if (this.state != 0) {
                    this.state = 0;
                }
                if (this.fallStartY != -1) {
                    this.fallStartY = -1;
                }
            }
            else if (this.visibleOnly) {
                this.visibleOnly = false;
            }
            else {
                this.updateRiding();
            }
            --this.progress;
            // Reaching 0 queues state 7, and because progress is now 0 the rest of tick runs this
            // time.
            if (this.progress == 0) {
                this.nextState = 7;
            }
            else if (this.progress > 252) {
                return 1;
            }
        }
        // The ground probe runs unless the monster is launching, and not during a climb at
        // progress 0 or at progress 252 and up. It drops 1 px, then reads the tile under each
        // foot. Tile 8 left with 9 right is flat, 8/81/82 on the right is a slope rising to the
        // right (driftDir 1), and 9/91/92 on the left is a slope falling to the right (driftDir
        // 2). Anything else is open air or flat ground.
        if (this.speed != 20 && (this.speed != 3 && this.progress == 0 || (this.progress > 0 && this.progress < 252))) {
            // driftDir 0 means flat; the value 100 is kept so that state 6 can restore slope 1
            // after a slope landing.
            if (this.driftDir != 100) {
                this.driftDir = 0;
            }
            this.translate(0, 1);
            final int n9 = (this.posX - 7) / this.stage.stageScene.tileWidth;
            final int n10 = (this.posX + 7) / this.stage.stageScene.tileWidth;
            // Foot columns are posX-7 and posX+7 on the row that holds posY after the test drop.
            int n11 = this.posY / this.stage.stageScene.tileHeight;
            final int tile3 = this.stage.stageScene.getTile(n9, n11);
            final int tile4 = this.stage.stageScene.getTile(n10, n11);
            // posY snaps to the row line; a queued walk (pendingState 2) becomes a 16-tick state 6
            // pause first, and pendingState 8 clears fall data and queues walking.
            if (tile3 == 8 && tile4 == 9) {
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
                this.posY = n11 * this.stage.stageScene.tileHeight;
            }
            else if (tile4 == 8 || (tile3 == 8 && tile4 == 81) || tile4 == 82) {
                // n12 is how far the right foot is into its tile, and the surface is the row top
                // plus tileWidth minus n12. Example with 16 px tiles: 5 px in on row 3 gives 48 +
                // 11 = 59.
                final int n12 = this.posX + 7 - n10 * this.stage.stageScene.tileWidth;
                // Tile 82, and tile 8 next to 81, put the surface on the row above, so the row is
                // stepped up and the monster lifted by the same amount.
                if (tile4 == 82) {
                    --n11;
                    this.translate(0, -n12);
                }
                if (tile3 == 8 && tile4 == 81) {
                    if (this.facing == 1) {
                        this.translate(0, -n12);
                        --n11;
                    }
                    else if (this.facing == 0) {
                        this.translate(0, -(this.posX - n10 * this.stage.stageScene.tileWidth));
                        --n11;
                    }
                    this.landState = 0;
                }
                final int n13 = n11 * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - n12);
                // The monster snaps when it is at or below the surface, or when it is already
                // grounded (landState 1), so that walking downhill stays on the slope instead of
                // dropping in small falls.
                if (this.posY >= n13 || this.landState == 1) {
                    this.driftDir = 1;
                    this.setY(n13);
                    // A queued walk becomes state 6 with driftDir 100, which state 6 turns back
                    // into 1 when it ends; otherwise walking starts at once unless the monster is
                    // already walking.
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                        this.driftDir = 100;
                    }
                    else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    // landState 0 marks a slope landing; while it is 0, the air branch below
                    // cannot be taken.
                    this.landState = 0;
                }
            }
            else if (tile3 == 9 || (tile4 == 9 && tile3 == 91) || tile3 == 92) {
                // Mirror case: n14 is the left foot's distance into its tile, and the surface is
                // the row top plus n14, so it falls to the right.
                final int n14 = this.posX - 7 - n9 * this.stage.stageScene.tileWidth;
                if (tile3 == 92) {
                    --n11;
                    this.translate(0, n14);
                }
                if (tile4 == 9 && tile3 == 91) {
                    if (this.facing == 1) {
                        this.translate(0, n14);
                        --n11;
                    }
                    else if (this.facing == 0) {
                        this.translate(0, -(this.posY - n11 * this.stage.stageScene.tileHeight));
                        --n11;
                    }
                }
                final int n15 = n11 * this.stage.stageScene.tileHeight + n14;
                if (this.posY >= n15 || this.landState == 1) {
                    this.driftDir = 2;
                    this.setY(n15);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    }
                    else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    this.landState = 0;
                }
            }
            else if (((!this.isBlockedTile(tile3, this.posX - 7) && !this.isBlockedTile(tile4, this.posX + 7)) || GraphicsUtil.abs(this.posY - n11 * this.stage.stageScene.tileHeight) > 4) && this.landState != 0) {
                // The 1 px test drop is undone before the real fall step is applied.
                this.translate(0, -1);
                // Walking off an edge, or falling with positive progress outside state 1, switches
                // to state 1 with walking queued for after the landing.
                if (this.speed == 2) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
                if (this.progress > 0 && this.speed != 1) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
                if (this.fallStartY == -1) {
                    this.fallStartY = this.posY;
                }
                // The fall step grows with the distance since fallStartY: under 6 px it is 1,
                // under 18 it is 1 or 2, under 30 it is 2, under 36 it is 2 or 3, under 48 it is
                // 3, and then 4. The smaller choice applies only when GraphicsUtil.frameCount is
                // 0. Example: 20 px into a fall, the monster moves 2 px per tick.
                if (this.fallStartY != -1) {
                    final int n16 = this.posY - this.fallStartY;
                    if (n16 < 6) {
                        this.translate(0, 1);
                    }
                    else if (n16 < 18) {
                        this.translate(0, (GraphicsUtil.frameCount == 0) ? 1 : 2);
                    }
                    else if (n16 < 30) {
                        this.translate(0, 2);
                    }
                    else if (n16 < 36) {
                        this.translate(0, (GraphicsUtil.frameCount == 0) ? 2 : 3);
                    }
                    else if (n16 < 48) {
                        this.translate(0, 3);
                    }
                    else {
                        this.translate(0, 4);
                    }
                }
                this.landState = 2;
            }
            else {
                // On flat ground, a queued walk starts with the state 6 pause, and posY snaps to
                // the row line.
                if (this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }
                if (this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                    this.landState = 1;
                }
                this.fallStartY = -1;
                this.posY = n11 * this.stage.stageScene.tileHeight;
            }
        }
        // Sinking 32 px past the screen height puts the monster back 32 px above the top.
        if (this.posY >= GraphicsUtil.height + 32) {
            this.posY = -32;
        }
        // Turning, climbing and applying state changes happen only with progress at 0.
        if (this.progress > 0) {
            return 1;
        }
        if (this.speed == 2) {
            if (!this.paused) {
                // Facing 0 moves left, so it turns when its left edge (posX-8) passes spinCounter;
                // facing 1 turns when its right edge passes extraCount. The facing flips
                // immediately and state 5 plays the turn.
                this.paused = ((this.facing == 0 && this.posX - 8 < this.spinCounter) || (this.facing == 1 && this.posX + 8 > this.extraCount));
                if (this.paused) {
                    this.nextState = 5;
                    this.facing = 1 - this.facing;
                    this.paused = false;
                }
                else {
                    final int n17 = this.posX / this.stage.stageScene.tileWidth;
                    final int n18 = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    // If compareRowToPlayer() is 2 and the tile above the feet row is blocked
                    // at posX, go to state 6. State 6 hands over to climb state 3 after 16 ticks.
                    final int tile5 = this.stage.stageScene.getTile(n17, n18 - 1);
                    if (this.compareRowToPlayer() == 2 && this.isBlockedTile(tile5, this.posX)) {
                        this.nextState = 6;
                        this.pendingState = 3;
                        this.climbPhase = 0;
                    }
                    else {
                        // The probe point is 6 px ahead of posX, on the row just above the feet.
                        final int n19 = (this.posX + ((this.facing == 0) ? -6 : 6)) / this.stage.stageScene.tileWidth;
                        final int n20 = (this.posY - 1) / this.stage.stageScene.tileHeight;
                        final int tile6 = this.stage.stageScene.getTile(n19, n20);
                        boolean b = false;
                        // Tiles 4 and 41-49 block only in the left half of their cell, and tiles 5
                        // and 51-59 only in the right half; the probe must lie strictly inside
                        // that half. Example with 16 px tiles: probe x 37 in cell 2 satisfies 32 <
                        // 37 < 40.
                        if (tile6 == 4 || (tile6 > 40 && tile6 < 50)) {
                            if (this.posX + ((this.facing == 0) ? -6 : 6) > n19 * this.stage.stageScene.tileWidth && this.posX + ((this.facing == 0) ? -6 : 6) < n19 * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                                b = true;
                            }
                        }
                        else if ((tile6 == 5 || (tile6 > 50 && tile6 < 60)) && this.posX + ((this.facing == 0) ? -6 : 6) > n19 * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2 && this.posX + ((this.facing == 0) ? -6 : 6) < n19 * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                            b = true;
                        }
                        // Tiles 2, 3, 7 and 83 turn the monster wherever the probe falls in them.
                        if (tile6 == 2 || tile6 == 3 || tile6 == 7 || tile6 == 83 || b) {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        }
                    }
                }
            }
            else {
                // paused being already true on entry also makes the monster turn.
                this.nextState = 5;
                this.facing = 1 - this.facing;
                this.paused = false;
            }
        }
        // This is the only place a queued state takes effect; the counters each state times itself
        // with restart from 0 here.
        if (this.nextState != -1) {
            this.speed = this.nextState;
            this.nextState = -1;
            this.tmpBuffer[0] = 0;
            this.waitTicks = 0;
            this.bobOffset = 0;
            this.bobDirection = 0;
        }
        if (this.speed == 1) {
            this.setAnimation((this.facing == 0) ? 2 : 3, GraphicsUtil.frameCount / 4 % 2);
        }
        else if (this.speed == 6) {
            this.setAnimation((this.facing == 0) ? 4 : 5, GraphicsUtil.frameCount / 4 % 2);
            // After 16 ticks, a queued climb (pendingState 3) starts; otherwise walking resumes,
            // with driftDir 100 or 200 turned back into 1 or 2 so that slope motion carries on.
            if (this.waitTicks == 16) {
                if (this.pendingState == 3) {
                    this.nextState = this.pendingState;
                    this.pendingState = -1;
                }
                else {
                    if (this.driftDir == 100) {
                        this.driftDir = 1;
                    }
                    else if (this.driftDir == 200) {
                        this.driftDir = 2;
                    }
                    this.nextState = 2;
                    this.pendingState = -1;
                }
            }
        }
        else if (this.speed == 2) {
            // On a slope, every third tick adds a 1 px slide down the slope on top of the walk
            // step.
            if (this.driftDir == 1) {
                if (GraphicsUtil.frameCount % 3 == 1) {
                    this.translate(-1, 1);
                }
            }
            else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                this.translate(1, 1);
            }
            int n21;
            if (this.facing == 0) {
                n21 = -2;
            }
            else {
                n21 = 2;
            }
            // The walk step is 2 px sideways, and on a slope the same 2 px vertically. With
            // driftDir 1, facing 0 moves (-2, +2) and facing 1 moves (+2, -2).
            this.translate(n21, (this.driftDir == 1) ? (-n21) : ((this.driftDir == 2) ? n21 : 0));
            final int sequence = (this.facing == 0) ? 6 : 7;
            // keep the walk frame counter cycling so the bobbing below repeats
            if (this.tmpBuffer[0] >= FloorBossMonster.animationSequences[sequence].length) {
                this.tmpBuffer[0] %= FloorBossMonster.animationSequences[sequence].length;
            }
            this.setAnimation(sequence, this.tmpBuffer[0]);
            // The bob changes by 3 px on odd ticks that show frame 0 or 2. With waitTicks starting
            // at 0, the frame index rises every second tick, so bobOffset is -3, -6, -3 and 0 at
            // waitTicks 1, 5, 9 and 13, repeating every 16 ticks.
            if ((this.tmpBuffer[0] == 0 || this.tmpBuffer[0] == 2) && this.waitTicks % 2 == 1) {
                if (this.bobDirection == 0) {
                    this.bobOffset -= 3;
                    if (this.bobOffset <= -6) {
                        this.bobDirection = 1;
                    }
                }
                else if (this.bobDirection == 1) {
                    this.bobOffset += 3;
                    if (this.bobOffset >= 0) {
                        this.bobDirection = 0;
                    }
                }
            }
            if (this.waitTicks != 0 && this.waitTicks % 2 == 0) {
                final int[] tmpBuffer = this.tmpBuffer;
                final int n22 = 0;
                ++tmpBuffer[n22];
            }
        }
        else if (this.speed == 5) {
            // Facing is already flipped, so the old direction's sequence plays. At 28, speed is
            // set directly rather than through nextState, so waitTicks keeps counting from 28
            // instead of restarting.
            this.setAnimation((this.facing == 0) ? 7 : 6, GraphicsUtil.frameCount / 2 % 4);
            if (this.waitTicks == 28) {
                this.speed = 2;
            }
        }
        else if (this.speed == 20) {
            // Launch from launchAt: 3 ticks at 3 px, then 24 ticks at 2 px, the last 8 also
            // dropping 1 px, giving 57 px sideways. At tick 27 it goes to state 1 with walking
            // queued.
            if (this.waitTicks < 3) {
                this.setAnimation((this.facing == 0) ? 12 : 13, 0);
                this.translate((this.facing == 0) ? -3 : 3, 0);
            }
            else if (this.waitTicks < 27) {
                // Frames 1 to 3 of sequence 12 or 13, advancing every 8 ticks.
                this.setAnimation((this.facing == 0) ? 12 : 13, (this.waitTicks - 3) / 8 % 3 + 1);
                if (this.waitTicks < 11) {
                    this.translate((this.facing == 0) ? -2 : 2, 0);
                }
                else if (this.waitTicks < 19) {
                    this.translate((this.facing == 0) ? -2 : 2, 0);
                }
                else if (this.waitTicks < 27) {
                    this.translate((this.facing == 0) ? -2 : 2, 1);
                }
            }
            else if (this.waitTicks == 27) {
                this.nextState = 1;
                this.pendingState = 2;
            }
        }
        else if (this.speed == 3) {
            // The climb rises 2 px for waitTicks 0-8 and 1 px for 9-20, then 1 px on even ticks
            // 22-30, 35 px in all; it then goes to state 1 with walking queued.
            this.setAnimation((this.facing == 0) ? 8 : 9, GraphicsUtil.frameCount / 4 % 2);
            if (this.climbPhase == 0) {
                if (this.waitTicks < 9) {
                    this.translate(0, -2);
                }
                else if (this.waitTicks < 21) {
                    this.translate(0, -1);
                }
                else if (this.waitTicks < 32 && this.waitTicks % 2 == 0) {
                    this.translate(0, -1);
                }
                else if (this.waitTicks == 32) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
            }
        }
        ++this.waitTicks;
        ++this.tickCount;
        // From 300 ticks on the monster is forced into state 4. startTransform does nothing once it is
        // there, so the repeated calls have no further effect.
        if (this.tickCount >= 300) {
            this.startTransform();
        }
        return 1;
    }
    
    /**
     * Copies the spriteFrames row found at position n2 of sequence n; a negative n2 is ignored and
     * a larger one wraps. Example: sequence 10 has 4 entries, so n2 6 uses entry 2, which is row
     * 5.
     */
    private void setAnimation(final int n, final int n2) {
        if (n2 < 0) {
            return;
        }
        final byte[][] animationSequences = FloorBossMonster.animationSequences;
        int n4 = n2;
        if (n2 >= animationSequences[n].length) {
            n4 = n2 % animationSequences[n].length;
        }
        final short[] array = FloorBossMonster.spriteFrames[animationSequences[n][n4]];
        this.imageIndex = array[0];
        this.frameOffsetX = array[1];
        this.frameOffsetY = array[2];
        this.transform = array[3];
        this.frameExtra = array[4];
        this.drawAnchor = array[5];
        this.drawAlpha = array[6];
    }
    
    final int getCenterX() {
        return this.posX;
    }
    
    /**
     * 6 px below posY; checkHitBy takes this as the bottom of the monster box.
     */
    final int getCenterY() {
        return this.posY + 6;
    }
    
    final int getWidth() {
        return 16;
    }
    
    final int getHeight() {
        return 24;
    }
    
    /**
     * Always returns true; outside states 20 and 4 it starts the transform into state 4.
     */
    final boolean addSnow(final int n) {
        if (this.speed == 20) {
            return true;
        }
        if (this.speed == 4) {
            return true;
        }
        this.startTransform();
        return true;
    }
    
    /**
     * Plays sound 12 in every state, even in 20 and 4, where startTransform then changes nothing.
     */
    public final void knockAway(final int n, final int n2) {
        SoundPlayer.playSound(12, 0);
        this.startTransform();
    }
    
    /**
     * Sets state 4 directly instead of through nextState, so waitTicks is not restarted here; mode
     * 0 does not use it, and mode 1 sets its own start. bobOffset goes to 0 so that the walking
     * offset does not stay in render.
     */
    private void startTransform() {
        if (this.speed == 20) {
            return;
        }
        if (this.speed == 4) {
            return;
        }
        this.mode = 0;
        this.speed = 4;
        this.bobOffset = 0;
    }
    
    /**
     * Always returns 0 and acts only through side effects. It does nothing when flag 1 is set
     * (unless the player is dying and state is not 7), when flag 2 is set, in state 4, with
     * positive progress while the player is not dying, or under the player conditions listed
     * below.
     */
    final int collideWithPlayer() {
        if ((this.getFlags() & 0x1) == 0x1 && (!this.stage.world.player.dying || this.state == 7)) {
            return 0;
        }
        if ((this.getFlags() & 0x2) == 0x2) {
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
        final int[] array = new int[4];
        final int[] array2 = new int[4];
        // A dying player uses a 48 px square centred on its posX, whose bottom edge is 3 px above
        // its posY; otherwise a 12 px square sits just above its feet.
        if (this.stage.world.player.dying) {
            array[0] = this.stage.world.player.posX - 24;
            array[1] = this.stage.world.player.posY - 3 - 48;
            array[2] = 48;
            array[3] = 48;
        }
        else {
            array[0] = this.stage.world.player.posX - 6;
            array[1] = this.stage.world.player.posY - 12;
            array[2] = 12;
            array[3] = 12;
        }
        // While launching, the monster box is 26 wide and 16 high, starting 18 px above posY;
        // otherwise it is 14 by 24 above posY.
        if (this.speed == 20) {
            array2[0] = this.posX - 13;
            array2[1] = this.posY - 20 + 2;
            array2[2] = 26;
            array2[3] = 16;
        }
        else {
            array2[0] = this.posX - 7;
            array2[1] = this.posY - 24;
            array2[2] = 14;
            array2[3] = 24;
        }
        if (GraphicsUtil.rectsIntersect(array, array2)) {
            // While the player is dying, a monster with progress above 252 dies, credited unless
            // flag 1 is set; otherwise it goes to state 4. Either way hitCount goes up. Otherwise
            // the player gets startDeath(0).
            if (this.stage.world.player.dying) {
                if (this.progress > 252) {
                    if ((this.getFlags() & 0x1) != 0x1) {
                        this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                    }
                    this.startDeath();
                }
                else {
                    this.startTransform();
                }
                final GameLevel world = this.stage.world;
                ++world.hitCount;
            }
            else {
                this.stage.world.player.startDeath(0);
            }
        }
        return 0;
    }
    
    final boolean isSnowed() {
        if (this.progress > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Tests a 24 px square above the other sprite's centre against this monster's 16 by 24 box,
     * which ends at getCenterY. Example: a sprite centred at (50, 60) covers x 38-62 and y 36-60.
     * An empty sprite slot is ignored.
     */
    public final void checkHitBy(final int index) {
        if (this.stage.world.sprites[index] == null) {
            return;
        }
        int n = this.stage.world.sprites[index].getCenterX();
        int n2 = this.stage.world.sprites[index].getCenterY();
        final int n3 = n - 12;
        final int n4 = n2 - 24;
        n = this.getCenterX();
        n2 = this.getCenterY();
        if (GraphicsUtil.rectsOverlap(n3, n4, 24, 24, n - (this.getWidth() >> 1), n2 - this.getHeight(), this.getWidth(), this.getHeight())) {
            this.knockAway(9, index);
        }
    }
    
    static {
        // Each row holds an image index into frames, the x and y draw offsets, then the values
        // copied into transform, frameExtra, drawAnchor and drawAlpha.
        FloorBossMonster.spriteFrames = new short[][] { { 0, -16, -26, 0, 0, 0, 255 }, { 1, -16, -26, 0, 0, 0, 255 }, { 0, -16, -26, 2, 0, 0, 255 }, { 1, -16, -26, 2, 0, 0, 255 }, { 5, -16, -26, 0, 0, 0, 255 }, { 6, -16, -26, 0, 0, 0, 255 }, { 5, -16, -26, 2, 0, 0, 255 }, { 6, -16, -26, 2, 0, 0, 255 }, { 2, -16, -26, 0, 0, 0, 255 }, { 2, -16, -26, 2, 0, 0, 255 }, { 0, -16, -26, 0, 0, 0, 255 }, { 1, -16, -26, 0, 0, 0, 255 }, { 2, -16, -26, 0, 0, 0, 255 }, { 0, -16, -26, 2, 0, 0, 255 }, { 1, -16, -26, 2, 0, 0, 255 }, { 2, -16, -26, 2, 0, 0, 255 }, { 3, -16, -26, 0, 0, 0, 255 }, { 4, -16, -26, 0, 0, 0, 255 }, { 3, -16, -26, 2, 0, 0, 255 }, { 4, -16, -26, 2, 0, 0, 255 }, { 7, -16, -26, 0, 0, 0, 255 }, { 8, -16, -26, 0, 0, 0, 255 }, { 9, -16, -24, 0, 0, 0, 255 }, { 10, -16, -24, 0, 0, 0, 255 }, { 11, -16, -24, 0, 0, 0, 255 }, { 12, -16, -24, 0, 0, 0, 255 }, { 9, -16, -24, 2, 0, 0, 255 }, { 10, -16, -24, 2, 0, 0, 255 }, { 11, -16, -24, 2, 0, 0, 255 }, { 12, -16, -24, 2, 0, 0, 255 } };
        // Sequences 6 and 7 are the four-step walk whose index is kept in tmpBuffer[0]. Sequences
        // 12 and 13 use rows 22-29, whose y offset of -24 draws them 2 px lower than the other
        // rows.
        FloorBossMonster.animationSequences = new byte[][] { { 0, 2 }, { 1, 3 }, { 4, 5 }, { 6, 7 }, { 0, 1 }, { 2, 3 }, { 10, 11, 12, 11 }, { 13, 14, 15, 14 }, { 16, 17 }, { 18, 19 }, { 4, 20, 5, 21 }, { 6, 20, 7, 21 }, { 22, 23, 24, 25 }, { 26, 27, 28, 29 } };
    }
}
