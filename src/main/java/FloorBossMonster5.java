/**
 * Drives one boss-floor enemy as an Actor, using the shared image sequence in world.frameImages
 * slot 19 and two static tables, where animFrames sequences point at spriteParts poses. The speed
 * field serves as the state code, and placeAt or launchAt must run first to set position, facing
 * and the starting state. Each tick() either flies the knocked-away arc (speed 4) or applies
 * gravity and tile collision and then steps the walk, turn and wait states through nextState and
 * pendingState. The progress counter is raised by addSnow and lowered each tick, and it picks the
 * overlay that render draws. collideWithPlayer and checkHitBy lead into knockAway, startDeath or
 * the player's death.
 */
public final class FloorBossMonster5
extends Actor
{
    // Sprite parts: image index, x offset, y offset, then drawing parameters
    private static short[][] spriteParts;
    // Animation sequences as indices into spriteParts
    private static byte[][] animFrames;

    /**
     * The sequence is loaded only when slot itemType (19) of world.frameImages is empty, so every
     * later instance shares that one array. offsetY is set before the load because it is passed to
     * loadImageSequence.
     */
    public FloorBossMonster5(SnowGameCanvas canvas, int x, int spriteIndex) {
        this.stage = canvas;
        this.index = spriteIndex;
        this.itemType = 19;
        this.offsetY = 22;


        if (this.stage.world.frameImages[this.itemType] != null) {
            this.frames = this.stage.world.frameImages[this.itemType];
        } else {

            this.stage.world.frameImages[this.itemType] =
                    GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss4Monster2_.png", this.offsetY);

            this.frames = this.stage.world.frameImages[this.itemType];
        }

        // The box is 16 wide and 24 tall, left at -8 and top at -24, which matches getWidth and
        // getHeight.
        this.setBounds(-8, -24, 16, 24);
    }

    static {
        // Each part has seven shorts, copied in order into imageIndex, frameOffsetX, frameOffsetY,
        // transform, frameExtra, drawAnchor and drawAlpha. Any slot left unset stays 0, and every
        // part sets alpha 255.
        short[][] tmp = new short[36][];
        short[] arrs = new short[7];
        arrs[1] = -16;
        arrs[2] = -26;
        arrs[6] = 255;
        // Parts come in pairs that share an image and differ in slot 3, with transform 0 followed
        // by transform 2. For example, part 2 is image 6 with transform 0 and part 3 is image 6
        // with transform 2.
        tmp[0] = arrs;
        short[] nextTmp = new short[7];
        nextTmp[1] = -16;
        nextTmp[2] = -26;
        nextTmp[3] = 2;
        nextTmp[6] = 255;
        tmp[1] = nextTmp;
        short[] nextTmp2 = new short[7];
        nextTmp2[0] = 6;
        nextTmp2[1] = -16;
        nextTmp2[2] = -26;
        nextTmp2[6] = 255;
        tmp[2] = nextTmp2;
        short[] nextTmp3 = new short[7];
        nextTmp3[0] = 6;
        nextTmp3[1] = -16;
        nextTmp3[2] = -26;
        nextTmp3[3] = 2;
        nextTmp3[6] = 255;
        tmp[3] = nextTmp3;
        short[] nextTmp4 = new short[7];
        nextTmp4[0] = 4;
        nextTmp4[1] = -16;
        nextTmp4[2] = -26;
        nextTmp4[6] = 255;
        tmp[4] = nextTmp4;
        short[] nextTmp5 = new short[7];
        nextTmp5[0] = 4;
        nextTmp5[1] = -16;
        nextTmp5[2] = -26;
        nextTmp5[3] = 2;
        nextTmp5[6] = 255;
        tmp[5] = nextTmp5;
        short[] nextTmp6 = new short[7];
        nextTmp6[0] = 5;
        nextTmp6[1] = -16;
        nextTmp6[2] = -26;
        nextTmp6[6] = 255;
        tmp[6] = nextTmp6;
        short[] nextTmp7 = new short[7];
        nextTmp7[0] = 5;
        nextTmp7[1] = -16;
        nextTmp7[2] = -26;
        nextTmp7[3] = 2;
        nextTmp7[6] = 255;
        tmp[7] = nextTmp7;
        short[] nextTmp8 = new short[7];
        nextTmp8[0] = 1;
        nextTmp8[1] = -16;
        nextTmp8[2] = -26;
        nextTmp8[6] = 255;
        tmp[8] = nextTmp8;
        short[] nextTmp9 = new short[7];
        nextTmp9[0] = 2;
        nextTmp9[1] = -16;
        nextTmp9[2] = -26;
        nextTmp9[6] = 255;
        tmp[9] = nextTmp9;
        short[] nextTmp10 = new short[7];
        nextTmp10[0] = 3;
        nextTmp10[1] = -16;
        nextTmp10[2] = -26;
        nextTmp10[6] = 255;
        tmp[10] = nextTmp10;
        short[] nextTmp11 = new short[7];
        nextTmp11[0] = 1;
        nextTmp11[1] = -16;
        nextTmp11[2] = -26;
        nextTmp11[3] = 2;
        nextTmp11[6] = 255;
        tmp[11] = nextTmp11;
        short[] nextTmp12 = new short[7];
        nextTmp12[0] = 2;
        nextTmp12[1] = -16;
        nextTmp12[2] = -26;
        nextTmp12[3] = 2;
        nextTmp12[6] = 255;
        tmp[12] = nextTmp12;
        short[] nextTmp13 = new short[7];
        nextTmp13[0] = 3;
        nextTmp13[1] = -16;
        nextTmp13[2] = -26;
        nextTmp13[3] = 2;
        nextTmp13[6] = 255;
        tmp[13] = nextTmp13;
        short[] nextTmp14 = new short[7];
        nextTmp14[0] = 7;
        nextTmp14[1] = -16;
        nextTmp14[2] = -26;
        nextTmp14[6] = 255;
        tmp[14] = nextTmp14;
        short[] nextTmp15 = new short[7];
        nextTmp15[0] = 7;
        nextTmp15[1] = -16;
        nextTmp15[2] = -26;
        nextTmp15[3] = 2;
        nextTmp15[6] = 255;
        tmp[15] = nextTmp15;
        short[] nextTmp16 = new short[7];
        nextTmp16[0] = 9;
        nextTmp16[1] = -16;
        nextTmp16[2] = -26;
        nextTmp16[6] = 255;
        tmp[16] = nextTmp16;
        short[] nextTmp17 = new short[7];
        nextTmp17[0] = 10;
        nextTmp17[1] = -16;
        nextTmp17[2] = -26;
        nextTmp17[6] = 255;
        tmp[17] = nextTmp17;
        short[] nextTmp18 = new short[7];
        nextTmp18[0] = 9;
        nextTmp18[1] = -16;
        nextTmp18[2] = -26;
        nextTmp18[3] = 2;
        nextTmp18[6] = 255;
        tmp[18] = nextTmp18;
        short[] nextTmp19 = new short[7];
        nextTmp19[0] = 10;
        nextTmp19[1] = -16;
        nextTmp19[2] = -26;
        nextTmp19[3] = 2;
        nextTmp19[6] = 255;
        tmp[19] = nextTmp19;
        short[] nextTmp20 = new short[7];
        nextTmp20[0] = 11;
        nextTmp20[1] = -16;
        nextTmp20[2] = -26;
        nextTmp20[6] = 255;
        tmp[20] = nextTmp20;
        short[] nextTmp21 = new short[7];
        nextTmp21[0] = 12;
        nextTmp21[1] = -16;
        nextTmp21[2] = -26;
        nextTmp21[6] = 255;
        tmp[21] = nextTmp21;
        short[] nextTmp22 = new short[7];
        nextTmp22[0] = 11;
        nextTmp22[1] = -16;
        nextTmp22[2] = -26;
        nextTmp22[3] = 2;
        nextTmp22[6] = 255;
        tmp[22] = nextTmp22;
        short[] nextTmp23 = new short[7];
        nextTmp23[0] = 12;
        nextTmp23[1] = -16;
        nextTmp23[2] = -26;
        nextTmp23[3] = 2;
        nextTmp23[6] = 255;
        tmp[23] = nextTmp23;
        // Parts 24 to 35 use offset (0, -10) and anchor 3, while parts 0 to 23 use offset (-16,
        // -26) and anchor 0.
        short[] nextTmp24 = new short[7];
        nextTmp24[0] = 13;
        nextTmp24[2] = -10;
        nextTmp24[5] = 3;
        nextTmp24[6] = 255;
        tmp[24] = nextTmp24;
        short[] nextTmp25 = new short[7];
        nextTmp25[0] = 14;
        nextTmp25[2] = -10;
        nextTmp25[5] = 3;
        nextTmp25[6] = 255;
        tmp[25] = nextTmp25;
        short[] nextTmp26 = new short[7];
        nextTmp26[0] = 15;
        nextTmp26[2] = -10;
        nextTmp26[5] = 3;
        nextTmp26[6] = 255;
        tmp[26] = nextTmp26;
        short[] nextTmp27 = new short[7];
        nextTmp27[0] = 16;
        nextTmp27[2] = -10;
        nextTmp27[5] = 3;
        nextTmp27[6] = 255;
        tmp[27] = nextTmp27;
        short[] nextTmp28 = new short[7];
        nextTmp28[0] = 17;
        nextTmp28[2] = -10;
        nextTmp28[5] = 3;
        nextTmp28[6] = 255;
        tmp[28] = nextTmp28;
        short[] nextTmp29 = new short[7];
        nextTmp29[0] = 18;
        nextTmp29[2] = -10;
        nextTmp29[5] = 3;
        nextTmp29[6] = 255;
        tmp[29] = nextTmp29;
        short[] nextTmp30 = new short[7];
        nextTmp30[0] = 19;
        nextTmp30[2] = -10;
        nextTmp30[5] = 3;
        nextTmp30[6] = 255;
        tmp[30] = nextTmp30;
        short[] nextTmp31 = new short[7];
        nextTmp31[0] = 20;
        nextTmp31[2] = -10;
        nextTmp31[5] = 3;
        nextTmp31[6] = 255;
        tmp[31] = nextTmp31;
        short[] nextTmp32 = new short[7];
        nextTmp32[0] = 21;
        nextTmp32[2] = -10;
        nextTmp32[5] = 3;
        nextTmp32[6] = 255;
        tmp[32] = nextTmp32;
        short[] nextTmp33 = new short[7];
        nextTmp33[0] = 19;
        nextTmp33[2] = -10;
        nextTmp33[3] = 2;
        nextTmp33[5] = 3;
        nextTmp33[6] = 255;
        tmp[33] = nextTmp33;
        short[] nextTmp34 = new short[7];
        nextTmp34[0] = 20;
        nextTmp34[2] = -10;
        nextTmp34[3] = 2;
        nextTmp34[5] = 3;
        nextTmp34[6] = 255;
        tmp[34] = nextTmp34;
        short[] nextTmp35 = new short[7];
        nextTmp35[0] = 21;
        nextTmp35[2] = -10;
        nextTmp35[3] = 2;
        nextTmp35[5] = 3;
        nextTmp35[6] = 255;
        tmp[35] = nextTmp35;

        spriteParts = tmp;

        // There are 20 sequences, and each entry is a part index below 36. Callers pick the even
        // sequence for facing 0 and the odd one for facing 1 in pairs 2/3 through 14/15. Sequences
        // 16 and 17 serve both facings.
        byte[][] tmp2 = new byte[20][];
        tmp2[0] = new byte[1];
        byte[] arrby;
        int n;
        tmp2[1] = new byte[]{1};
        arrby = new byte[]{2};
        tmp2[2] = arrby;
        n = 3;
        arrby = new byte[]{3};
        tmp2[n] = arrby;
        n = 4;
        arrby = new byte[]{8, 4};
        tmp2[n] = arrby;
        n = 5;
        arrby = new byte[]{11, 5};
        tmp2[n] = arrby;
        n = 6;
        arrby = new byte[]{1, 6};
        tmp2[n] = arrby;
        n = 7;
        arrby = new byte[2];
        arrby[1] = 7;
        tmp2[n] = arrby;
        n = 8;
        arrby = new byte[]{8, 9, 8, 10};
        tmp2[n] = arrby;
        n = 9;
        arrby = new byte[]{11, 12, 11, 13};
        tmp2[n] = arrby;
        n = 10;
        arrby = new byte[]{14};
        tmp2[n] = arrby;
        n = 11;
        arrby = new byte[]{15};
        tmp2[n] = arrby;
        n = 12;
        arrby = new byte[]{16, 17};
        tmp2[n] = arrby;
        n = 13;
        arrby = new byte[]{18, 19};
        tmp2[n] = arrby;
        n = 14;
        arrby = new byte[]{20, 21};
        tmp2[n] = arrby;
        n = 15;
        arrby = new byte[]{22, 23};
        tmp2[n] = arrby;
        n = 16;
        // Sequence 16 has eight frames and is indexed by offsetX >> 1 for offsetX below 18.
        // offsetX 17 gives index 8, which setAnimFrame wraps to 0 and so to part 26.
        arrby = new byte[]{26, 26, 24, 25, 24, 25, 24, 25};
        tmp2[n] = arrby;
        n = 17;
        arrby = new byte[]{26, 27, 28, 29};
        tmp2[n] = arrby;
        n = 18;
        // The knocked-away landing uses sequence 18 when facing is 1 and sequence 19 otherwise.
        // The last part repeats, so offsetX / 8 from 0 to 3 ends on a held pose.
        arrby = new byte[]{30, 31, 32, 32};
        tmp2[n] = arrby;
        n = 19;
        byte[] arrby2 = new byte[4];
        arrby2[0] = 33;
        arrby2[1] = 34;
        arrby2[2] = 35;
        arrby2[3] = 35;
        arrby = arrby2;
        tmp2[n] = arrby;

        animFrames = tmp2;
    }

    /**
     * Places the actor standing still with speed 1 and a 24-pixel patrol window on its facing
     * side. The window is later checked by the speed-2 walk in tick. The parameter n is the
     * facing, where 0 gives transform 0 and 1 gives transform 2.
     */
    public final void placeAt(final int x, final int y, final int n) {
        this.facing = n;
        this.frameCount = x;
        this.targetY = y;

        short[] array = spriteParts[(this.facing == 0) ? 2 : 3];

        this.imageIndex = array[0];
        this.frameOffsetX = array[1];
        this.frameOffsetY = array[2];
        this.transform = array[3];
        this.frameExtra = array[4];
        this.drawAnchor = array[5];
        this.drawAlpha = array[6];

        this.speed = 1;
        this.setPosition(x, y);
        // For facing 0 at posX 100 the window is 76..100, so a walk to the left turns once posX -
        // 8 < 76. For facing 1 the window is 100..124.
        this.spinCounter = ((this.facing == 0) ? (this.posX - 24) : this.posX);
        this.extraCount = ((this.facing == 1) ? (this.posX + 24) : this.posX);

        this.markFinished();
    }

    /**
     * Starts the drop-in state 20 with the patrol window spread from 0 to GraphicsUtil.originX.
     * Unlike placeAt, this sets no pose here, because tick sets frames 2/3 while speed is 20.
     */
    final void launchAt(final int x, final int y, final int n) {
        this.facing = n;
        this.frameCount = x;
        this.targetY = y;

        this.speed = 20;
        this.setPosition(x, y);
        this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
    }

    /**
     * Draws the current pose and then, while progress is positive, a world.bonusImages overlay at
     * posY + 6. The overlay does not include Actor.resetY, which the pose does add.
     */
    final void render() {
        // Flag 2 hides the actor completely. Flag 4 draws only the pose, whatever the progress
        // value.
        if ((this.getFlags() & 0x2) == 0x2) {
            return;
        }
        if ((this.getFlags() & 0x4) == 0x4) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
            return;
        }
        // Above 252 the pose is no longer drawn, so only the full overlay shows.
        if (this.progress <= 252) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
        }
        if (this.progress > 0) {
            int n = 0;
            int i = this.posY;
            // The overlay index is 0 for progress 1..108, 1 for 109..216 and 2 for 217..252. Above
            // 252 it runs from 3 to 6 as hopCount advances, changing every 4 counts. For example,
            // hopCount 9 gives (8 / 4) % 4 = 2, so image 5.
            if (this.progress > 252) {
                n = 3;
                if (this.hopCount != 0) {
                    n += (this.hopCount - 1) / 4 % 4;
                }
            } else if (this.progress > 216) {
                n = 2;
            } else if (this.progress > 108) {
                n = 1;
            }
            // In the over-252 cycle, every phase except phase 2 lifts the overlay 2 pixels. This
            // gives a bob while hopCount runs.
            if (this.progress > 252 && this.hopCount != 0 && (this.hopCount - 1) / 4 % 4 != 2) {
                i -= 2;
            }
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[n], this.posX, i + 6, 33, 255);
        }
    }

    /**
     * Returns 0 only when flag 2 is set, and 1 on every other path.
     */
    final int tick() {
        if ((this.getFlags() & 0x2) == 2) {
            return 0;
        }
        if (4 == this.speed) {
            // Knocked away: flies along an arc, lands and then disappears
            if (3 == this.mode) {
                // offsetX / 8 runs from 0 to 3 over the 32 landing ticks, so each frame of the
                // four-frame sequence shows for 8 ticks.
                this.setAnimFrame((this.facing == 1) ? 18 : 19, this.offsetX / 8);
                this.offsetX++;
                if (this.offsetX >= 32) {
                    this.visible = false;
                    this.exited = true;
                    // The 128 written to spawnCooldowns under this actor's index is the same value
                    // used when the actor walks off screen.
                    this.stage.world.spawnCooldowns[this.index] = 128;
                } else if (this.offsetX == 30) {
                    this.stage.world.addEvent(GraphicsUtil.randomBelow(10), this.posX, this.posY - (24 >> 1));
                }
                return 1;
            }
            // Samples the tile 8 pixels ahead in the facing direction, at the row 8 pixels below
            // posY, to decide whether the flight bounces.
            final int column = (this.posX + ((this.facing == 0) ? -8 : 8)) / this.stage.stageScene.tileWidth;
            final int row = (this.posY + 8) / this.stage.stageScene.tileHeight;
            final int tile = this.stage.stageScene.getTile(column, row);
            // Mode 2 starts only after the arc index reaches 141. The flight can then land on a
            // blocked edge tile, or on slope tile 9 or 8 for the matching facing, if posY is
            // within 8 pixels of the row top. It then settles 2 pixels above that row and plays
            // mode 3.
            if (this.mode == 2) {
                final int leftTile = this.stage.stageScene.getTile((this.posX - 7) / this.stage.stageScene.tileWidth, row);
                final int rightTile = this.stage.stageScene.getTile((this.posX + 7) / this.stage.stageScene.tileWidth, row);
                if ((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7)
                        || this.facing == 0 && leftTile == 9 || this.facing == 1 && leftTile == 8)
                        && GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) <= 8) {
                    this.posY = row * this.stage.stageScene.tileHeight - 2;
                    this.mode = 3;
                    this.offsetX = 0;
                    return 1;
                }
            }
            // Tiles 4, 2, 6 and 5 ahead reverse the flight, and so does coming within 8 pixels of
            // either stage edge. The stage width is tileWidth times columns.
            if (tile == 4 || tile == 2 || tile == 6) {
                this.facing = 1 - this.facing;
            } else if (tile == 5) {
                this.facing = 1 - this.facing;
            } else if (this.facing == 0 && this.posX <= 8) {
                this.facing = 1 - this.facing;
            } else if (this.facing == 1 && this.posX >= this.stage.stageScene.tileWidth * this.stage.stageScene.columns - 8) {
                this.facing = 1 - this.facing;
            }
            // offsetY2 indexes Actor.directionTable for the vertical step. At the top edge, values
            // below 71 are mirrored to 142 - offsetY2, so 30 becomes 112. During the first 18
            // ticks the actor is also pushed down 16 pixels.
            if (this.posY <= 0 && this.offsetY2 < 71) {
                this.offsetY2 = 142 - this.offsetY2;
                if (this.offsetX < 18) {
                    this.posY += 16;
                }
            }
            // Clamping at 141 keeps every directionTable index within 0..141 and holds the final
            // vertical step.
            if (this.offsetY2 >= 141) {
                if (this.mode != 2) {
                    this.mode = 2;
                }
                this.offsetY2 = 141;
            }
            // Horizontal speed is 2 pixels per tick. During the first 18 ticks, odd offsetX adds 1
            // more, which gives 3 pixels on those ticks.
            this.translate((this.facing == 0) ? -2 : 2, Actor.directionTable[this.offsetY2]);
            if (this.offsetX < 18) {
                this.setAnimFrame(16, this.offsetX >> 1);
                if (this.offsetX % 2 == 1) {
                    this.translate((this.facing == 0) ? -1 : 1, 0);
                }
            } else {
                this.setAnimFrame(17, (this.offsetX >> 1) % 4);
            }
            this.offsetX++;
            this.offsetY2++;
            // Falling 32 pixels past the screen height wraps the actor to 32 pixels above the top.
            if (this.posY >= GraphicsUtil.height + 32) {
                this.posY = -32;
            }
            return 1;
        } else {
            // Actor.counterI and counterH are shared by all actors. When counterH reaches 240,
            // finished is cleared and the patrol window widens to 0..originX, as in launchAt.
            if (this.finished) {
                if (Actor.counterI == 0) {
                    if (Actor.resetY >= -8) {
                        this.setAnimFrame((this.facing == 0) ? 10 : 11, 0);
                    }
                } else if (Actor.counterH == Actor.counterI + 1) {
                    this.nextState = 6;
                } else if (Actor.counterH == 240) {
                    this.finished = false;
                    this.spinCounter = 0;
                    this.extraCount = GraphicsUtil.originX;
                }
            }
            // While progress is positive, the enemy cannot walk. Below 252 it shows sequence
            // 12/13, changing frame every 4 frameCount steps, and clears state and fallStartY. At
            // 252 or above it calls updateRiding, except on a tick where visibleOnly is consumed
            // instead.
            if (this.progress > 0) {
                this.checkCatch();
                if (this.progress < 252) {
                    this.setAnimFrame((this.facing == 0) ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);
                    if (this.state != 0) {
                        this.state = 0;
                    }
                    if (this.fallStartY != -1) {
                        this.fallStartY = -1;
                    }
                } else {
                    if (this.visibleOnly) {
                        this.visibleOnly = false;
                    } else {
                        this.updateRiding();
                    }
                }
                // Counting down to 0 queues state 7. If the value is still above 252 after the
                // decrement, the method returns at once, so gravity and the state machine are
                // skipped.
                this.progress--;
                if (this.progress == 0) {
                    this.nextState = 7;
                } else if (this.progress > 252) {
                    return 1;
                }
            }
            // Gravity runs when not snowed (unless speed is 3), while progress is between 1 and
            // 251, or during the speed-20 drop. The one-pixel translate probes the floor and is
            // undone later if nothing is found.
            if (this.speed != 3 && this.progress == 0 || this.progress > 0 && this.progress < 252 || this.speed == 20) {
                // driftDir 100 is kept so that state 6 can turn it into 1 after its wait. Every
                // other value is cleared and set again by the slope code below.
                if (this.driftDir != 100) {
                    this.driftDir = 0;
                }
                this.translate(0, 1);

                // The two probes sit 7 pixels either side of posX, on the row that holds the
                // probed posY.
                final int leftColumn = (this.posX - 7) / this.stage.stageScene.tileWidth;
                final int rightColumn = (this.posX + 7) / this.stage.stageScene.tileWidth;
                int row = this.posY / this.stage.stageScene.tileHeight;
                final int leftTile = this.stage.stageScene.getTile(leftColumn, row);
                final int rightTile = this.stage.stageScene.getTile(rightColumn, row);
                // Tile 8 on the left and 9 on the right meet at a floor point, so posY snaps to
                // the row top. A fall of more than 48 pixels while progress exceeds 252 calls
                // startFall.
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
                } else if (rightTile != 8 && (leftTile != 8 || rightTile != 81) && rightTile != 82) {
                    // Likewise, a left edge on 9 or 92, or the pair 91 with 9, goes to the
                    // left-rising slope branch.
                    if (leftTile != 9 && (rightTile != 9 || leftTile != 91) && leftTile != 92) {
                        // The actor falls when neither edge is blocked, or when it is more than 4
                        // pixels from the row top. landState 0, left by a slope landing, skips the
                        // fall once and snaps to the row instead.
                        if ((!this.isBlockedTile(leftTile, this.posX - 7) && !this.isBlockedTile(rightTile, this.posX + 7)
                                || GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) > 4) && this.landState != 0) {
                            // Nothing to stand on: fall, faster the longer the drop
                            this.translate(0, -1);

                            // The speed-20 drop nets 4 pixels per tick because the probe pixel was
                            // taken back.
                            if (this.speed == 20) {
                                this.translate(0, 4);
                            } else {
                                // A walking actor, or a snowed one that is not in state 1, is
                                // switched to state 1 with pendingState 2. That way the landing
                                // below plays state 6.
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
                                if (this.fallStartY != -1) {
                                    int fallen;
                                    // The fall speeds up with distance. Under 6 pixels it moves 1
                                    // pixel per tick, under 18 pixels 2 (or 1 when frameCount is
                                    // 0), under 30 pixels 2, under 36 pixels 3 (or 2 when
                                    // frameCount is 0), under 48 pixels 3, and 4 after that. For
                                    // example, 20 pixels fallen gives 2.
                                    if ((fallen = this.posY - this.fallStartY) < 6) {
                                        this.translate(0, 1);
                                    } else if (fallen < 18) {
                                        this.translate(0, (GraphicsUtil.frameCount == 0) ? 1 : 2);
                                    } else if (fallen < 30) {
                                        this.translate(0, 2);
                                    } else if (fallen < 36) {
                                        this.translate(0, (GraphicsUtil.frameCount == 0) ? 2 : 3);
                                    } else if (fallen < 48) {
                                        this.translate(0, 3);
                                    } else {
                                        this.translate(0, 4);
                                    }
                                }
                                this.landState = 2;
                            }
                        } else {
                            if (this.pendingState == 2) {
                                this.nextState = 6;
                                this.pendingState = -1;
                            }
                            if (this.speed == 20) {
                                this.pendingState = 20;
                                this.nextState = 6;
                            }
                            // After a drop of more than 48 pixels while progress is above 252,
                            // landState stays unchanged instead of becoming 1.
                            if (this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                                this.landState = 1;
                            }
                            this.fallStartY = -1;
                            this.posY = row * this.stage.stageScene.tileHeight;
                        }
                    } else {
                        // Slope rising to the left (tiles 9, 91, 92)
                        final int slope = this.posX - 7 - leftColumn * this.stage.stageScene.tileWidth;
                        if (leftTile == 92) {
                            row--;
                            this.translate(0, slope);
                        }
                        if (rightTile == 9 && leftTile == 91) {
                            if (this.facing == 1) {
                                this.translate(0, slope);
                                row--;
                            } else if (this.facing == 0) {
                                this.translate(0, -(this.posY - row * this.stage.stageScene.tileHeight));
                                row--;
                            }
                        }
                        // slope is how far the left edge has entered its column, so the ground
                        // here drops one pixel for each pixel moved right. Tile 92, or 91 with 9,
                        // raises the reference row by one.
                        final int groundY = row * this.stage.stageScene.tileHeight + slope;
                        // landState 1 forces the snap even when posY is above groundY, so a walker
                        // leaving flat ground stays on the slope.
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
                } else {
                    // Slope rising to the right (tiles 8, 81, 82)
                    final int slope = this.posX + 7 - rightColumn * this.stage.stageScene.tileWidth;
                    if (rightTile == 82) {
                        row--;
                        this.translate(0, -slope);
                    }
                    if (leftTile == 8 && rightTile == 81) {
                        if (this.facing == 1) {
                            this.translate(0, -slope);
                            row--;
                        } else if (this.facing == 0) {
                            this.translate(0, -(this.posX - rightColumn * this.stage.stageScene.tileWidth));
                            row--;
                        }
                        this.landState = 0;
                    }
                    // The ground is tileWidth - slope below the row top, so it rises one pixel for
                    // each pixel the right edge moves right.
                    final int groundY = row * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - slope);
                    if (this.posY >= groundY || this.landState == 1) {
                        this.driftDir = 1;
                        this.setY(groundY);
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                            // driftDir 100 carries the slope direction through the state-6 wait.
                            // The reset at the top of the gravity block keeps it, and state 6
                            // later converts it to 1.
                            this.driftDir = 100;
                        } else if (this.speed != 2) {
                            this.nextState = 2;
                            this.pendingState = -1;
                        }
                        this.landState = 0;
                    }
                }
            }
            if (this.posY >= GraphicsUtil.height + 32) {
                this.posY = -32;
            }
            if (this.progress > 0) {
                return 1;
            }
            // A walker that crosses its patrol window turns around by way of state 5, unless the
            // row of posY - 1 is 12. Otherwise collideSprite runs for this index.
            if (this.speed == 2) {
                if (!this.paused) {
                    final int tileRow = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    this.paused = (this.facing == 0 && this.posX - 8 < this.spinCounter
                            || this.facing == 1 && this.posX + 8 > this.extraCount) && tileRow != 12;
                    if (!this.paused) {
                        this.stage.world.collideSprite(this.index);
                    }
                    if (this.paused) {
                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                        this.paused = false;
                    }
                } else {
                    this.nextState = 5;
                    this.facing = 1 - this.facing;
                    this.paused = false;
                }
            }

            // A queued state takes effect here, before the state's own step. This resets the
            // animation counter in tmpBuffer[0] and waitTicks, so each new state starts on frame 0
            // with its timers at zero.
            if (this.nextState != -1) {
                this.speed = this.nextState;
                this.nextState = -1;
                this.tmpBuffer[0] = 0;
                this.waitTicks = 0;
            }
            if (this.speed == 1) {
                this.setAnimFrame((this.facing == 0) ? 2 : 3, 0);
            } else if (this.speed == 7) {
                this.setAnimFrame((this.facing == 0) ? 14 : 15, GraphicsUtil.frameCount / 4 % 2);
                // State 7 alternates its two frames every 4 frameCount steps and returns to
                // walking once waitTicks passes 31, which is 32 ticks.
                if (this.waitTicks > 31) {
                    this.nextState = 2;
                }
            } else if (this.speed == 6) {
                // State 6 shows frame 0 on its first tick and frame 1 through tick 17. On tick 18
                // it moves to pendingState 3 if that is queued. Otherwise it restores driftDir and
                // then turns into state 5, or walks straight on when pendingState is 20 after a
                // speed-20 landing.
                if (this.waitTicks == 0) {
                    this.setAnimFrame((this.facing == 0) ? 4 : 5, 0);
                } else if (this.waitTicks <= 17) {
                    this.setAnimFrame((this.facing == 0) ? 4 : 5, 1);
                } else if (this.waitTicks == 18) {
                    if (this.pendingState == 3) {
                        this.nextState = this.pendingState;
                        this.pendingState = -1;
                    } else {
                        if (this.driftDir == 100) {
                            this.driftDir = 1;
                        } else if (this.driftDir == 200) {
                            this.driftDir = 2;
                        }

                        if (this.pendingState != 20) {
                            this.nextState = 5;
                            this.facing = 1 - this.facing;
                        } else {
                            this.nextState = 2;
                            this.pendingState = -1;
                        }
                    }
                }
            } else if (this.speed == 2) {
                // On a slope, every third frameCount adds a diagonal nudge of (-1, +1) for
                // driftDir 1 or (+1, +1) for driftDir 2.
                if (this.driftDir == 1) {
                    if (GraphicsUtil.frameCount % 3 == 1) {
                        this.translate(-1, 1);
                    }
                } else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                    this.translate(1, 1);
                }
                // The vertical step follows the 2-pixel horizontal step. It takes the opposite
                // sign for driftDir 1 and the same sign for driftDir 2, so at facing 1 and
                // driftDir 1 the translate is (2, -2).
                int n8 = (this.facing == 0) ? -2 : 2;
                this.translate(n8, (this.driftDir == 1) ? (-n8) : ((this.driftDir == 2) ? n8 : 0));
                this.setAnimFrameFromCounter((this.facing == 0) ? 8 : 9, this.tmpBuffer);
                // The walk cycle advances every 4 ticks while finished is set and every 2 ticks
                // otherwise. setAnimFrameFromCounter wraps the counter at the sequence length of
                // 4.
                if (this.finished) {
                    if (this.waitTicks != 0 && this.waitTicks % 4 == 0) {
                        final int[] tmpBuffer = this.tmpBuffer;
                        tmpBuffer[0]++;
                    }
                } else if (this.waitTicks != 0 && this.waitTicks % 2 == 0) {
                    final int[] tmpBuffer2 = this.tmpBuffer;
                    tmpBuffer2[0]++;
                }
            } else if (this.speed == 5) {
                this.setAnimFrameFromCounter((this.facing == 0) ? 6 : 7, this.tmpBuffer);
                if (this.waitTicks != 0 && this.waitTicks % 12 == 0) {
                    final int[] tmpBuffer3 = this.tmpBuffer;
                    tmpBuffer3[0]++;
                }
                // The turn frame changes every 12 ticks, and the counter reaching 2 ends the turn
                // after 24 ticks.
                if (this.tmpBuffer[0] == 2) {
                    this.nextState = 2;
                }
            } else if (this.speed == 20) {
                this.setAnimFrame((this.facing == 0) ? 2 : 3, 0);
            }

            // Moving more than 5 pixels outside 0..originX retires the actor in the same way as
            // the end of the knocked-away landing.
            if (this.posX > GraphicsUtil.originX + 5 || this.posX < -5) {
                this.visible = false;
                this.exited = true;
                this.stage.world.spawnCooldowns[this.index] = 128;
            }
            ++this.waitTicks;
            return 1;
        }
    }

    /**
     * Negative frames are ignored, and frames past the end wrap by modulo. For example, frame 5 of
     * a 4-frame sequence shows frame 1.
     */
    private void setAnimFrame(final int index, final int n) {
        if (n < 0) {
            return;
        }
        int n2 = n;
        if (n2 >= animFrames[index].length) {
            n2 %= animFrames[index].length;
        }

        short[] array = spriteParts[animFrames[index][n2]];
        this.imageIndex = array[0];
        this.frameOffsetX = array[1];
        this.frameOffsetY = array[2];
        this.transform = array[3];
        this.frameExtra = array[4];
        this.drawAnchor = array[5];
        this.drawAlpha = array[6];
    }

    private void setAnimFrameFromCounter(final int index, final int[] array) {
        if (array[0] < 0) {
            return;
        }
        // The wrapped value is written back into the caller's array, so tmpBuffer[0] stays within
        // the sequence length as it keeps counting.
        if (array[0] >= animFrames[index].length) {
            array[0] %= animFrames[index].length;
        }

        short[] array2 = spriteParts[animFrames[index][array[0]]];
        this.imageIndex = array2[0];
        this.frameOffsetX = array2[1];
        this.frameOffsetY = array2[2];
        this.transform = array2[3];
        this.frameExtra = array2[4];
        this.drawAnchor = array2[5];
        this.drawAlpha = array2[6];
    }

    final int getCenterX() {
        return this.posX;
    }

    /**
     * The reported centre sits 6 pixels below posY, which matches the offset render uses for the
     * overlay.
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
     * Adds n to progress and scores 10 only while progress is below 252. It always returns true.
     */
    final boolean addSnow(final int n) {
        if (this.progress < 252) {
            GameLevel.addScore(10);
        }
        // Crossing 252 from below adds 192 instead of n. For example, progress 240 with n 20
        // becomes 432, while progress 100 with n 20 becomes 120.
        if (this.progress < 252 && this.progress + n > 252) {
            this.progress += 192;
        } else {
            this.progress += n;
        }
        return true;
    }

    /**
     * Starts the speed-4 flight from offsetX and offsetY2 0 in mode 1, raised 12 pixels. n2 is the
     * world.sprites index of the hitter, and its catches count raises the popup value.
     */
    public final void knockAway(final int n, final int n2) {
        SoundPlayer.playSound(12, 0);
        this.speed = 4;
        this.hidden = true;
        this.offsetX = 0;
        this.offsetY2 = 0;
        this.mode = 1;
        this.weight = 0;
        this.posY -= 24 >> 1;
        int n3;
        // The popup value is catches + 10, capped at 18, and is always 18 when the hitter's
        // variant is not 0. Successive knocks by one sprite give 10, 11, and so on up to 18.
        if ((n3 = this.stage.world.sprites[n2].catches) > 8 || this.stage.world.sprites[n2].variant != 0) {
            n3 = 8;
        }
        this.stage.world.addScorePopup(n3 + 10, this.posX, this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));

        ++this.stage.world.sprites[n2].catches;
    }

    /**
     * Always returns 0. The effects are the knock, death or player death below. It exits early for
     * flag 2, for flag 1 unless the player is dying or state is 7, during the flight, while snowed
     * with the player not dying, and when the player's input mask 2 or state2 of 3 or 100 applies.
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
        // The arrays hold left, top, width and height. A dying player gets a 48 by 48 box centred
        // on posX, ending 3 pixels above posY. Otherwise the player gets a 12 by 12 box above
        // posY.
        if (this.stage.world.player.dying) {
            array[0] = this.stage.world.player.posX - 24;
            array[1] = this.stage.world.player.posY - 3 - 48;
            array[2] = 48;
            array[3] = 48;
        } else {
            array[0] = this.stage.world.player.posX - 6;
            array[1] = this.stage.world.player.posY - 12;
            array[2] = 12;
            array[3] = 12;
        }
        // The enemy's own box is 12 wide and 14 tall, from posY - 16, and is smaller than its 16
        // by 24 bounds.
        array2[0] = this.posX - 6;
        array2[1] = this.posY - 16;
        array2[2] = 12;
        array2[3] = 14;
        if (GraphicsUtil.rectsIntersect(array, array2)) {
            if (this.stage.world.player.dying) {
                // With player.dying, an actor above 252 is registered (unless flag 1) and starts
                // dying. Otherwise it is knocked away as in knockAway, with a fixed popup of 11.
                if (this.progress > 252) {
                    if ((this.getFlags() & 0x1) != 0x1) {
                        this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                    }
                    this.startDeath();
                } else {
                    SoundPlayer.playSound(12, 0);
                    this.speed = 4;
                    this.hidden = true;
                    this.offsetX = 0;
                    this.offsetY2 = 0;
                    this.mode = 1;
                    this.weight = 0;
                    this.posY -= 24 >> 1;
                    this.stage.world.addScorePopup(11, this.posX, this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));
                }
                this.stage.world.hitCount++;
            } else {
                // Any overlap with a player that is not dying ends that player's life through
                // startDeath(0).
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
     * Skips empty slots. Otherwise it tests the other sprite's 24 by 24 box, centred horizontally
     * and ending at its centre y, against this actor's 16 by 24 box, which ends at posY + 6. An
     * overlap calls knockAway with n as the hitter.
     */
    public final void checkHitBy(final int n) {
        if (this.stage.world.sprites[n] == null) {
            return;
        }
        final int otherX = this.stage.world.sprites[n].getCenterX() - (24 >> 1);
        final int otherY = this.stage.world.sprites[n].getCenterY() - 24;
        final int posX = this.posX;
        final int posY = this.posY + 6;
        if (GraphicsUtil.rectsOverlap(otherX, otherY, 24, 24, posX - (16 >> 1), posY - 24, 16, 24)) {
            this.knockAway(9, n);
        }
    }
}
