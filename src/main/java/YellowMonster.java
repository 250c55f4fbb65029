/**
 * An enemy actor that walks, pauses, hops, climbs and drops over a tile map, builds up a progress
 * value through addSnow, and can be knocked into a flight that ends by clearing visible and
 * setting exited. Each frame, tick() runs the knock-away flight, then the progress countdown, then
 * gravity with slope snapping, then the walking decisions, and finally a dispatch on the state
 * held in speed. State changes are queued in nextState and committed before the dispatch, which
 * zeroes waitTicks and tmpBuffer[0]. render() draws the pose that setAnimFrame copies from the
 * shared static tables, and collideWithPlayer() and checkHitBy() test overlap boxes.
 */
public final class YellowMonster extends Actor {
    /**
     * Set to 1 on every tick of the state-22 phase with waitTicks 38 to 45; while it is nonzero,
     * the ticks from 46 on run the drop physics. Landing with no pending state clears it.
     */
    private int chargeArmed = 0;
    /**
     * Counts the ticks of the state-22 drop and picks the fall step from the same 6/18/30/36/48
     * thresholds that gravity applies to fall distance. It is reset only when that drop lands with
     * pendingState -1.
     */
    private int chargeTicks = 0;
    /**
     * Number of images loaded from the sheet. The imageIndex values in spriteFrames run from 0 to
     * 28, so each one falls within the 29 images loaded.
     */
    int imageCount;
    /**
     * Recorded by placeAt together with startY from the placement coordinates.
     */
    int startX;
    int startY;
    /**
     * Walking bounds, together with maxX. placeAt sets a 24 px range on the side the actor faces,
     * and the finished branch of tick later widens it to 0..GraphicsUtil.originX.
     */
    int minX;
    int maxX;
    /**
     * Each row holds seven shorts, which setAnimFrame copies in order into imageIndex,
     * frameOffsetX, frameOffsetY, transform, frameExtra, drawAnchor and drawAlpha. The static
     * block builds it once, and all instances share it.
     */
    private static short[][] spriteFrames;
    /**
     * Each row lists positions in spriteFrames, and setAnimFrame reads the entry at index modulo
     * the row length. Callers mostly pass the even row for facing 0 and the odd row for facing 1,
     * but the flight-end call uses 18 for facing 1.
     */
    private static byte[][] animSequences;

    static {
        // Entries that are never assigned keep Java's default of 0. For example, frame0 ends up as
        // imageIndex 0, offsets -16 and -26, transform 0, frameExtra 0, anchor 0 and alpha 255.
        short[] frame0 = new short[7];
        frame0[1] = -16;
        frame0[2] = -26;
        frame0[6] = 255;
        short[] frame1 = new short[7];
        frame1[1] = -16;
        frame1[2] = -26;
        frame1[3] = 2;
        frame1[6] = 255;
        short[] frame2 = new short[7];
        frame2[0] = 6;
        frame2[1] = -16;
        frame2[2] = -26;
        frame2[6] = 255;
        short[] frame3 = new short[7];
        frame3[0] = 6;
        frame3[1] = -16;
        frame3[2] = -26;
        frame3[3] = 2;
        frame3[6] = 255;
        short[] frame4 = new short[7];
        frame4[0] = 4;
        frame4[1] = -16;
        frame4[2] = -26;
        frame4[6] = 255;
        short[] frame5 = new short[7];
        frame5[0] = 4;
        frame5[1] = -16;
        frame5[2] = -26;
        frame5[3] = 2;
        frame5[6] = 255;
        short[] frame6 = new short[7];
        frame6[0] = 5;
        frame6[1] = -16;
        frame6[2] = -26;
        frame6[6] = 255;
        short[] frame7 = new short[7];
        frame7[0] = 5;
        frame7[1] = -16;
        frame7[2] = -26;
        frame7[3] = 2;
        frame7[6] = 255;
        short[] frame8 = new short[7];
        frame8[0] = 1;
        frame8[1] = -16;
        frame8[2] = -26;
        frame8[6] = 255;
        short[] frame9 = new short[7];
        frame9[0] = 2;
        frame9[1] = -16;
        frame9[2] = -26;
        frame9[6] = 255;
        short[] frame10 = new short[7];
        frame10[0] = 3;
        frame10[1] = -16;
        frame10[2] = -26;
        frame10[6] = 255;
        short[] frame11 = new short[7];
        frame11[0] = 1;
        frame11[1] = -16;
        frame11[2] = -26;
        frame11[3] = 2;
        frame11[6] = 255;
        short[] frame12 = new short[7];
        frame12[0] = 2;
        frame12[1] = -16;
        frame12[2] = -26;
        frame12[3] = 2;
        frame12[6] = 255;
        short[] frame13 = new short[7];
        frame13[0] = 3;
        frame13[1] = -16;
        frame13[2] = -26;
        frame13[3] = 2;
        frame13[6] = 255;
        short[] frame14 = new short[7];
        frame14[0] = 7;
        frame14[1] = -16;
        frame14[2] = -26;
        frame14[6] = 255;
        short[] frame15 = new short[7];
        frame15[0] = 7;
        frame15[1] = -16;
        frame15[2] = -26;
        frame15[3] = 2;
        frame15[6] = 255;
        short[] frame16 = new short[7];
        frame16[0] = 9;
        frame16[1] = -16;
        frame16[2] = -26;
        frame16[6] = 255;
        short[] frame17 = new short[7];
        frame17[0] = 10;
        frame17[1] = -16;
        frame17[2] = -26;
        frame17[6] = 255;
        short[] frame18 = new short[7];
        frame18[0] = 9;
        frame18[1] = -16;
        frame18[2] = -26;
        frame18[3] = 2;
        frame18[6] = 255;
        short[] frame19 = new short[7];
        frame19[0] = 10;
        frame19[1] = -16;
        frame19[2] = -26;
        frame19[3] = 2;
        frame19[6] = 255;
        short[] frame20 = new short[7];
        frame20[0] = 11;
        frame20[1] = -16;
        frame20[2] = -26;
        frame20[6] = 255;
        short[] frame21 = new short[7];
        frame21[0] = 12;
        frame21[1] = -16;
        frame21[2] = -26;
        frame21[6] = 255;
        short[] frame22 = new short[7];
        frame22[0] = 11;
        frame22[1] = -16;
        frame22[2] = -26;
        frame22[3] = 2;
        frame22[6] = 255;
        short[] frame23 = new short[7];
        frame23[0] = 12;
        frame23[1] = -16;
        frame23[2] = -26;
        frame23[3] = 2;
        frame23[6] = 255;
        short[] frame24 = new short[7];
        // Frames 24 to 35 differ from the rest: they have no x offset, a -10 y offset and field 5
        // set to 3. All 56 frames set alpha to 255.
        frame24[0] = 13;
        frame24[2] = -10;
        frame24[5] = 3;
        frame24[6] = 255;
        short[] frame25 = new short[7];
        frame25[0] = 14;
        frame25[2] = -10;
        frame25[5] = 3;
        frame25[6] = 255;
        short[] frame26 = new short[7];
        frame26[0] = 15;
        frame26[2] = -10;
        frame26[5] = 3;
        frame26[6] = 255;
        short[] frame27 = new short[7];
        frame27[0] = 16;
        frame27[2] = -10;
        frame27[5] = 3;
        frame27[6] = 255;
        short[] frame28 = new short[7];
        frame28[0] = 17;
        frame28[2] = -10;
        frame28[5] = 3;
        frame28[6] = 255;
        short[] frame29 = new short[7];
        frame29[0] = 18;
        frame29[2] = -10;
        frame29[5] = 3;
        frame29[6] = 255;
        short[] frame30 = new short[7];
        frame30[0] = 19;
        frame30[2] = -10;
        frame30[5] = 3;
        frame30[6] = 255;
        short[] frame31 = new short[7];
        frame31[0] = 20;
        frame31[2] = -10;
        frame31[5] = 3;
        frame31[6] = 255;
        short[] frame32 = new short[7];
        frame32[0] = 21;
        frame32[2] = -10;
        frame32[5] = 3;
        frame32[6] = 255;
        short[] frame33 = new short[7];
        frame33[0] = 19;
        frame33[2] = -10;
        frame33[3] = 2;
        frame33[5] = 3;
        frame33[6] = 255;
        short[] frame34 = new short[7];
        frame34[0] = 20;
        frame34[2] = -10;
        frame34[3] = 2;
        frame34[5] = 3;
        frame34[6] = 255;
        short[] frame35 = new short[7];
        frame35[0] = 21;
        frame35[2] = -10;
        frame35[3] = 2;
        frame35[5] = 3;
        frame35[6] = 255;
        short[] frame36 = new short[7];
        frame36[0] = 22;
        frame36[1] = -16;
        frame36[2] = -26;
        frame36[6] = 255;
        short[] frame37 = new short[7];
        frame37[0] = 27;
        frame37[1] = -16;
        frame37[2] = -26;
        frame37[6] = 255;
        short[] frame38 = new short[7];
        frame38[0] = 26;
        frame38[1] = -16;
        frame38[2] = -26;
        frame38[6] = 255;
        short[] frame39 = new short[7];
        frame39[0] = 28;
        frame39[1] = -16;
        frame39[2] = -26;
        frame39[6] = 255;
        short[] frame40 = new short[7];
        frame40[0] = 8;
        frame40[1] = -16;
        frame40[2] = -26;
        frame40[6] = 255;
        short[] frame41 = new short[7];
        frame41[0] = 22;
        frame41[1] = -16;
        frame41[2] = -26;
        frame41[3] = 2;
        frame41[6] = 255;
        short[] frame42 = new short[7];
        frame42[0] = 27;
        frame42[1] = -16;
        frame42[2] = -26;
        frame42[3] = 2;
        frame42[6] = 255;
        short[] frame43 = new short[7];
        frame43[0] = 26;
        frame43[1] = -16;
        frame43[2] = -26;
        frame43[3] = 2;
        frame43[6] = 255;
        short[] frame44 = new short[7];
        frame44[0] = 28;
        frame44[1] = -16;
        frame44[2] = -26;
        frame44[3] = 2;
        frame44[6] = 255;
        short[] frame45 = new short[7];
        frame45[0] = 8;
        frame45[1] = -16;
        frame45[2] = -26;
        frame45[3] = 2;
        frame45[6] = 255;
        short[] frame46 = new short[7];
        frame46[0] = 23;
        frame46[1] = -16;
        frame46[2] = -26;
        frame46[6] = 255;
        short[] frame47 = new short[7];
        frame47[0] = 23;
        frame47[1] = -16;
        frame47[2] = -26;
        frame47[3] = 2;
        frame47[6] = 255;
        short[] frame48 = new short[7];
        frame48[0] = 24;
        frame48[1] = -16;
        frame48[2] = -26;
        frame48[6] = 255;
        short[] frame49 = new short[7];
        frame49[0] = 25;
        frame49[1] = -16;
        frame49[2] = -26;
        frame49[6] = 255;
        short[] frame50 = new short[7];
        frame50[0] = 4;
        frame50[1] = -16;
        frame50[2] = -26;
        frame50[6] = 255;
        short[] frame51 = new short[7];
        frame51[0] = 23;
        frame51[1] = -16;
        frame51[2] = -26;
        frame51[3] = 2;
        frame51[6] = 255;
        short[] frame52 = new short[7];
        frame52[0] = 23;
        frame52[1] = -16;
        frame52[2] = -26;
        frame52[6] = 255;
        short[] frame53 = new short[7];
        frame53[0] = 24;
        frame53[1] = -16;
        frame53[2] = -26;
        frame53[3] = 2;
        frame53[6] = 255;
        short[] frame54 = new short[7];
        frame54[0] = 25;
        frame54[1] = -16;
        frame54[2] = -26;
        frame54[3] = 2;
        frame54[6] = 255;
        short[] frame55 = new short[7];
        frame55[0] = 4;
        frame55[1] = -16;
        frame55[2] = -26;
        frame55[3] = 2;
        frame55[6] = 255;
        // The position of a frame in this array is the number that animSequences stores, so
        // inserting or reordering frames here silently changes every sequence.
        spriteFrames = new short[][]{frame0, frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8, frame9, frame10, frame11, frame12, frame13, frame14, frame15, frame16, frame17, frame18, frame19, frame20, frame21, frame22, frame23, frame24, frame25, frame26, frame27, frame28, frame29, frame30, frame31, frame32, frame33, frame34, frame35, frame36, frame37, frame38, frame39, frame40, frame41, frame42, frame43, frame44, frame45, frame46, frame47, frame48, frame49, frame50, frame51, frame52, frame53, frame54, frame55};
        // new byte[1] is a one-entry sequence that holds frame 0. For example, sequence 8 is {8,
        // 9, 8, 10}, so index 5 wraps to 5 % 4 = 1 and selects frame 9.
        animSequences = new byte[][]{new byte[1], new byte[]{1}, new byte[]{2}, new byte[]{3}, new byte[]{8, 4}, new byte[]{11, 5}, new byte[]{1, 6}, new byte[]{0, 7}, new byte[]{8, 9, 8, 10}, new byte[]{11, 12, 11, 13}, new byte[]{14}, new byte[]{15}, new byte[]{16, 17}, new byte[]{18, 19}, new byte[]{20, 21}, new byte[]{22, 23}, new byte[]{26, 26, 24, 25, 24, 25, 24, 25}, new byte[]{26, 27, 28, 29}, new byte[]{30, 31, 32, 32}, new byte[]{33, 34, 35, 35}, new byte[]{6, 0, 6, 1, 6, 0, 6}, new byte[]{7, 1, 7, 0, 7, 1, 7}, new byte[]{36, 14, 37, 38, 39, 40, 0, 21, 20}, new byte[]{41, 15, 42, 43, 44, 45, 1, 23, 22}, new byte[]{46, 47, 48, 49, 50}, new byte[]{51, 52, 53, 54, 55}};
    }

    /**
     * Takes the owning canvas, an item type and this actor's slot index. collideSprite and
     * registerSprite later pass that index back to the world.
     */
    public YellowMonster(SnowGameCanvas game, int itemType, int index) {
        this.stage = game;
        this.index = index;
        this.itemType = itemType;
        this.imageCount = 29;
        // The loaded sequence is cached in world.frameImages[2]. Only the first instance pays for
        // the load, and later instances reuse the same array.
        if (this.stage.world.frameImages[2] != null) {
            this.frames = this.stage.world.frameImages[2];
        } else {
            this.stage.world.frameImages[2] = GraphicsUtil.loadImageSequence("MonData/YellowMon_.png", this.imageCount);
            this.frames = this.stage.world.frameImages[2];
        }

        // The 16 by 24 size matches what getWidth and getHeight return.
        this.setBounds(-8, -24, 16, 24);
    }

    /**
     * Places the actor at a position and direction, shows the idle pose, and starts it in state 1
     * so that gravity settles it onto the ground.
     */
    final void placeAt(int x, int y, int direction) {
        this.facing = direction;
        this.startX = x;
        this.startY = y;
        YellowMonster monster = this;
        short[] frame;
        // Copies frame 2 or frame 3 directly. This matches what sequences 2 and 3, used by state 1
        // in tick, would produce.
        frame = spriteFrames[this.facing == 0 ? 2 : 3];
        monster.imageIndex = frame[0];
        monster.frameOffsetX = frame[1];
        monster.frameOffsetY = frame[2];
        monster.transform = frame[3];
        monster.frameExtra = frame[4];
        monster.drawAnchor = frame[5];
        monster.drawAlpha = frame[6];
        // In state 1 the dispatch only sets the idle frame. Gravity still runs for it, because
        // speed is not 3, 21 or 22.
        monster.speed = 1;
        this.setPosition(x, y);
        // The bounds are computed from posX after setPosition. For example, posX 100 gives 76..100
        // when facing 0 and 100..124 when facing 1.
        this.minX = this.facing == 0 ? this.posX - 24 : this.posX;
        this.maxX = this.facing == 1 ? this.posX + 24 : this.posX;
        this.markFinished();
    }

    final void render() {
        // Flag bit 2 suppresses all drawing, matching the early return of tick.
        if ((this.getFlags() & 2) == 2) {
            return;
        }
        // With flag bit 4 set, only the body is drawn, even when progress is positive.
        if ((this.getFlags() & 4) == 4) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
            return;
        }
        // At 252 and below the body is drawn. Above 252 only the icon is drawn in its place.
        if (this.progress <= 252) {
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
        }
        // The icon index rises with progress: 1..108 gives 0, 109..216 gives 1, 217..252 gives 2,
        // and above 252 gives 3 or the hopCount cycle. For example, progress 150 draws icon 1.
        if (this.progress > 0) {
            int iconIndex = 0;
            int iconY = this.posY;
            if (this.progress > 252) {
                iconIndex = 3;
                if (this.hopCount != 0) {
                    // Above 252 the icon cycles through indices 3..6, 4 ticks each, over a 16-tick
                    // loop. For example, hopCount 9 gives (8 / 4) % 4 = 2, which is icon 5.
                    iconIndex = 3 + ((this.hopCount - 1) / 4) % 4;
                }
            } else if (this.progress > 216) {
                iconIndex = 2;
            } else if (this.progress > 108) {
                iconIndex = 1;
            }
            // Raises the icon by 2 px in every phase of the hop cycle except the third. For
            // example, hopCount 1 (phase 0) is raised, while hopCount 9 (phase 2) is not.
            if (this.progress > 252 && this.hopCount != 0 && ((this.hopCount - 1) / 4) % 4 != 2) {
                iconY -= 2;
            }
            // iconY + 6 equals getCenterY(), so the icon sits on the actor's centre point, lifted
            // by the bob.
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[iconIndex], this.posX, iconY + 6, 33, 255);
        }
    }

    /**
     * Advances one frame and returns 1, or 0 when flag bit 2 is set. Returning early leaves
     * waitTicks unchanged, so the state timers pause while the actor is flagged or snowed.
     */
    final int tick() {
        if ((this.getFlags() & 2) == 2) {
            return 0;
        }
        // State 4 is the knock-away flight that collideWithPlayer and knockAway set up. It moves
        // the actor by itself and returns before gravity, the walking decisions and the state
        // commit.
        if (4 == this.speed) {
            if (3 == this.mode) {
                // Mode 3 is the end of the flight. Sequences 18 and 19 have four entries, so
                // offsetX 0..31 divided by 8 gives indices 0..3. For example, offsetX 20 shows
                // entry 2.
                this.setAnimFrame(this.facing == 1 ? 18 : 19, this.offsetX / 8);
                this.offsetX++;
                // After 32 end ticks the actor is hidden and marked exited. One tick earlier, at
                // offsetX 30, it spawns a world event of a kind drawn from
                // GraphicsUtil.randomBelow(15).
                if (this.offsetX >= 32) {
                    this.visible = false;
                    this.exited = true;
                } else if (this.offsetX == 30) {
                    GameLevel world = this.stage.world;
                    int event = GraphicsUtil.randomBelow(15);
                    int x = this.posX;
                    int y = this.posY;
                    // 24 >> 1 is half the 24 px height, so the event appears 12 px above posY.
                    world.addEvent(event, x, y - (24 >> 1));
                }
                return 1;
            }
            // Probe point 8 px ahead in the flight direction, on the row containing posY + 8.
            int aheadCol = (this.posX + (this.facing == 0 ? -8 : 8)) / this.stage.stageScene.tileWidth;
            int row = (this.posY + 8) / this.stage.stageScene.tileHeight;
            int aheadTile = this.stage.stageScene.getTile(aheadCol, row);
            // Mode 2 starts once offsetY2 has reached 141. From then on, the flight ends when
            // either foot probe at posX ± 7 hits a blocked tile within 8 px of that row's top.
            if (this.mode == 2) {
                int leftCol = (this.posX - 7) / this.stage.stageScene.tileWidth;
                int rightCol = (this.posX + 7) / this.stage.stageScene.tileWidth;
                int leftTile = this.stage.stageScene.getTile(leftCol, row);
                int rightTile = this.stage.stageScene.getTile(rightCol, row);
                if ((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7) || this.facing == 0 && leftTile == 9 || this.facing == 1 && leftTile == 8) && GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) <= 8) {
                    // Snaps posY to 2 px above the row top and restarts offsetX as the counter for
                    // the end sequence.
                    this.posY = row * this.stage.stageScene.tileHeight - 2;
                    this.mode = 3;
                    this.offsetX = 0;
                    return 1;
                }
            }
            // Reverses the horizontal direction within 8 px of either map edge. For example, with
            // tileWidth 16 and 20 columns, a rightward flight turns at posX 312 or more.
            if (this.facing == 0 && this.posX <= 8 || this.facing == 1 && this.posX >= this.stage.stageScene.tileWidth * this.stage.stageScene.columns - 8) {
                this.facing = 1 - this.facing;
            } else if (aheadTile != 2 && aheadTile != 6) {
                if (aheadTile == 4) {
                    this.facing = 1 - this.facing;
                } else if (aheadTile == 5) {
                    this.facing = 1 - this.facing;
                }
            } else {
                this.facing = 1 - this.facing;
            }
            // When the flight reaches the top of the map before index 71, offsetY2 is reflected as
            // 142 minus its value. For example, 30 becomes 112. During the first 18 ticks the
            // actor is also pushed 16 px down.
            if (this.posY <= 0 && this.offsetY2 < 71) {
                this.offsetY2 = 142 - this.offsetY2;
                if (this.offsetX < 18) {
                    this.posY += 16;
                }
            }
            // Clamping happens before directionTable is read, so the index used below never
            // exceeds 141, even though the increment later in the tick can reach 142.
            if (this.offsetY2 >= 141) {
                if (this.mode != 2) {
                    this.mode = 2;
                }
                this.offsetY2 = 141;
            }
            // Moves 2 px horizontally per tick. The vertical step comes from the inherited
            // directionTable at offsetY2.
            this.translate(this.facing == 0 ? -2 : 2, directionTable[this.offsetY2]);
            // During the first 18 ticks, sequence 16 advances one entry every two ticks. Index 8,
            // reached at offsetX 16 and 17, wraps to entry 0.
            if (this.offsetX < 18) {
                this.setAnimFrame(16, this.offsetX >> 1);
                // The extra pixel on odd ticks makes the early flight alternate between 2 and 3 px
                // per tick.
                if (this.offsetX % 2 == 1) {
                    this.translate(this.facing == 0 ? -1 : 1, 0);
                }
            } else {
                // After tick 18, the four-entry sequence 17 loops, with two ticks per entry.
                this.setAnimFrame(17, (this.offsetX >> 1) % 4);
            }
            this.offsetX++;
            this.offsetY2++;
            // Falling more than 32 px past the bottom of the screen wraps the actor to 32 px above
            // the top.
            if (this.posY >= GraphicsUtil.height + 32) {
                this.posY = -32;
            }
            return 1;
        }

        // The finished flag is read against the inherited counters. Only one branch runs per tick,
        // and the counterI == 0 test takes priority.
        if (this.finished) {
            if (counterI == 0) {
                if (resetY >= -8) {
                    this.setAnimFrame(this.facing == 0 ? 10 : 11, 0);
                }
            } else if (counterH == counterI + 1) {
                this.nextState = 6;
            } else if (counterH == 240) {
                this.finished = false;
                this.minX = 0;
                this.maxX = GraphicsUtil.originX;
            }
        }

        // While progress is positive, checkCatch runs every tick. Below 252 the actor shows
        // sequence 12 or 13, alternating entries every 4 frames, and drops any recorded fall
        // start.
        if (this.progress > 0) {
            this.checkCatch();
            if (this.progress < 252) {
                this.setAnimFrame(this.facing == 0 ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);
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

            // progress falls by 1 per tick. Reaching 0 queues state 7. Values still above 252
            // after the decrement return here, which skips gravity and patrol. For example, 253
            // becomes 252 and goes on to gravity.
            this.progress--;
            if (this.progress == 0) {
                this.nextState = 7;
            } else if (this.progress > 252) {
                return 1;
            }
        }

        // The repeated progress == 0 tests reduce to two cases. Gravity runs when progress is 0
        // and speed is not 3, 21 or 22, or when progress is between 1 and 251. Jumps, climbs and
        // charges move themselves, and progress above 251 skips gravity.
        if (this.speed != 3 && this.progress == 0 && this.speed != 21 && this.progress == 0 && this.speed != 22 && this.progress == 0 || this.progress > 0 && this.progress < 252) {
            // A driftDir of 100 is kept so that state 6 can convert it later. Any other value is
            // cleared, so the slope branches below must set it again on every tick spent on a
            // slope.
            if (this.driftDir != 100) {
                this.driftDir = 0;
            }
            // Steps 1 px down and then tests both feet at posX ± 7 on the row containing the new
            // posY.
            this.translate(0, 1);
            int leftCol = (this.posX - 7) / this.stage.stageScene.tileWidth;
            int rightCol = (this.posX + 7) / this.stage.stageScene.tileWidth;
            int row = this.posY / this.stage.stageScene.tileHeight;
            int leftTile = this.stage.stageScene.getTile(leftCol, row);
            int rightTile = this.stage.stageScene.getTile(rightCol, row);
            // Tile 8 under the left foot with 9 under the right is treated as flat ground: the
            // actor snaps to the row top and settles the pending states.
            if (leftTile == 8 && rightTile == 9) {
                // pendingState 2 is what the airborne branch queues, so landing here turns it into
                // the state-6 pause.
                if (this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }
                // pendingState 8 goes straight to walking and clears state, fallTicks and the fall
                // start.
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
                // Likewise excludes 9 on the left, 91 left with 9 right, and 92 on the left, which
                // use the left-hand slope branch.
                if (leftTile != 9 && (rightTile != 9 || leftTile != 91) && leftTile != 92) {
                    // Counts as standing when either foot is on a blocked tile within 2 px of the
                    // row top, or when landState is 0.
                    if ((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7)) && GraphicsUtil.abs(this.posY - row * this.stage.stageScene.tileHeight) <= 2 || this.landState == 0) {
                        if (this.pendingState == 2) {
                            this.nextState = 6;
                            this.pendingState = -1;
                        }
                        if (this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                            this.landState = 1;
                        }
                        // Clearing fallStartY restarts the fall-speed ramp at 1 px for the next
                        // drop.
                        this.fallStartY = -1;
                        this.posY = row * this.stage.stageScene.tileHeight;
                    } else {
                        // Airborne. The 1 px probe step is undone, and the fall is then applied
                        // with a speed that depends on the distance fallen.
                        this.translate(0, -1);
                        // A walking actor that loses its footing becomes state 1 with pendingState
                        // 2, so the next landing pauses it. mark = 1 later makes state 6 set
                        // dirty.
                        if (this.speed == 2) {
                            this.nextState = 1;
                            this.pendingState = 2;
                            this.mark = 1;
                        }
                        // A snowed actor that is not already in state 1 gets the same state-1,
                        // pending-2 treatment, without the mark.
                        if (this.progress > 0 && this.speed != 1) {
                            this.nextState = 1;
                            this.pendingState = 2;
                        }
                        // The first airborne tick records the starting height, and later ticks
                        // measure the fall from it.
                        if (this.fallStartY == -1) {
                            this.fallStartY = this.posY;
                        }
                        if (this.fallStartY != -1) {
                            int fallDistance;
                            // The step grows with distance: under 6 px it is 1, under 18 it is 2
                            // (1 when frameCount is 0), under 30 it is 2, under 36 it is 3 (2 when
                            // frameCount is 0), under 48 it is 3, and beyond that 4. For example,
                            // a 20 px fall moves 2 px.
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
                        // landState 2 marks the airborne case. The standing check accepts a
                        // landState of 0 without a blocked tile but does not accept 2.
                        this.landState = 2;
                    }
                } else {
                    // slope rising to the left
                    int slopeOffset = this.posX - 7 - leftCol * this.stage.stageScene.tileWidth;
                    // slopeOffset is how far the left foot sits into its tile. For example, posX
                    // 37 with tileWidth 16 gives leftCol 1 and slopeOffset 30 - 16 = 14. Tile 92
                    // moves the surface test up one row.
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
                    // The surface height rises along the tile with slopeOffset. For example, row 5
                    // with tileHeight 16 and slopeOffset 14 gives landY 94.
                    int landY = row * this.stage.stageScene.tileHeight + slopeOffset;
                    // landState 1, left by a recent flat landing, snaps the actor onto the slope
                    // even before its feet reach the surface.
                    if (this.posY >= landY || this.landState == 1) {
                        // driftDir 2 makes the walking step move diagonally: facing 1 moves right
                        // and down, facing 0 moves left and up. Every third frame it also adds a 1
                        // px right-and-down drift.
                        this.driftDir = 2;
                        this.setY(landY);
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
                // slope rising to the right
                int slopeOffset = this.posX + 7 - rightCol * this.stage.stageScene.tileWidth;
                // Here the surface falls as slopeOffset grows. Tile 82 moves the test up a row and
                // lifts the actor by slopeOffset.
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
                // For example, tileWidth 16, tileHeight 16, row 5 and slopeOffset 4 give landY 80
                // + 12 = 92.
                int landY = row * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - slopeOffset);
                if (this.posY >= landY || this.landState == 1) {
                    // driftDir 1 inverts the vertical step while walking: facing 0 moves left and
                    // down, facing 1 moves right and up. Every third frame it also adds a 1 px
                    // left-and-down drift.
                    this.driftDir = 1;
                    this.setY(landY);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                        // The value 100 survives the gravity reset and is turned back into 1 when
                        // state 6 makes its decision.
                        this.driftDir = 100;
                    } else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    this.landState = 0;
                }
            }
        }

        // Repeats the vertical wrap for actors moved by gravity.
        if (this.posY >= GraphicsUtil.height + 32) {
            this.posY = -32;
        }
        // A snowed actor stops here, so it skips the walking decisions, the state commit and the
        // waitTicks increment.
        if (this.progress > 0) {
            return 1;
        }

        // Runs only in walking state 2. Each decision leaves through break patrol and is committed
        // right after.
        patrol: {
            if (this.speed == 2) {
                if (!this.paused) {
                    // The turn margins are 8 px on the left and 12 px on the right. paused is read
                    // again after collideSprite, so anything that call sets takes effect.
                    this.paused = this.facing == 0 && this.posX - 8 < this.minX || this.facing == 1 && this.posX + 12 > this.maxX;
                    boolean stillPaused;
                    if (this.paused) {
                        stillPaused = this.paused;
                    } else {
                        this.stage.world.collideSprite(this.index);
                        stillPaused = this.paused;
                    }
                    if (!stillPaused) {
                        int col = this.posX / this.stage.stageScene.tileWidth;
                        int row = (this.posY - 1) / this.stage.stageScene.tileHeight;
                        int tileAbove = this.stage.stageScene.getTile(col, row - 1);
                        int col2 = this.posX / this.stage.stageScene.tileWidth;
                        int row2 = (this.posY - 1 - 16) / this.stage.stageScene.tileHeight;
                        int tileAbove2 = this.stage.stageScene.getTile(col2, row2 - 1);
                        int col3 = this.posX / this.stage.stageScene.tileWidth;
                        int row3 = (this.posY - 1 - 32) / this.stage.stageScene.tileHeight;
                        int tileAbove3 = this.stage.stageScene.getTile(col3, row3 - 1);
                        // On frames that are multiples of 100, an actor with landState -1 whose
                        // upper probe row is above the last two rows pauses and then drops in
                        // state 22.
                        if (GraphicsUtil.frameCount % 100 == 0 && row3 < this.stage.stageScene.rows - 2 && this.landState == -1) {
                            this.nextState = 6;
                            this.pendingState = 22;
                            break patrol;
                        }
                        // The three probes are the tiles one, two and three rows above the feet
                        // (for example posY 96, tileHeight 16 gives rows 4, 3 and 2). On frames
                        // that are multiples of 30, a blocked middle tile under an open top tile
                        // leads to the state-21 climb.
                        if (GraphicsUtil.frameCount % 30 == 0 && this.isBlockedTile(tileAbove2, this.posX) && !this.isBlockedTile(tileAbove3, this.posX)) {
                            this.nextState = 6;
                            this.pendingState = 21;
                            break patrol;
                        }
                        // compareRowToPlayer() returning 2, with a blocked tile directly above,
                        // leads to the straight jump (spare 0), which rises 35 px over 32 ticks.
                        if (this.compareRowToPlayer() == 2 && this.isBlockedTile(tileAbove, this.posX)) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = 0;
                            break patrol;
                        }
                        // Probe point 6 px ahead at foot level, used for the wall checks below.
                        int aheadCol = (this.posX + (this.facing == 0 ? -6 : 6)) / this.stage.stageScene.tileWidth;
                        int aheadRow = (this.posY - 1) / this.stage.stageScene.tileHeight;
                        int aheadTile = this.stage.stageScene.getTile(aheadCol, aheadRow);
                        int halfBlocked = 0;
                        // halfBlocked is 1 when the probe point, 6 px ahead, falls in the blocking
                        // half of a half-wall tile. For tile 4 and 41..49 that is the left half; for
                        // tile 5 and 51..59 it is the right half.
                        if (aheadTile != 4 && (aheadTile <= 40 || aheadTile >= 50)) {
                            if ((aheadTile == 5 || aheadTile > 50 && aheadTile < 60)
                                    && this.posX + (this.facing == 0 ? -6 : 6) > aheadCol * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2
                                    && this.posX + (this.facing == 0 ? -6 : 6) < aheadCol * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                                halfBlocked = 1;
                            }
                        } else if (this.posX + (this.facing == 0 ? -6 : 6) > aheadCol * this.stage.stageScene.tileWidth
                                && this.posX + (this.facing == 0 ? -6 : 6) < aheadCol * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                            halfBlocked = 1;
                        }
                        // Tiles other than 2, 3, 7 and 83 ahead, when not half-blocked, let walking
                        // continue. A turn happens here only if dirty is set and the tile behind
                        // is empty.
                        if (aheadTile != 2 && aheadTile != 3 && aheadTile != 7 && aheadTile != 83 && halfBlocked == 0) {
                            // The behind tile is one column further back than the point 6 px
                            // behind the actor.
                            int backCol = (this.posX + (this.facing == 0 ? 6 : -6)) / this.stage.stageScene.tileWidth;
                            int backRow = this.posY / this.stage.stageScene.tileHeight;
                            int behindTile = this.stage.stageScene.getTile(backCol + (this.facing == 0 ? -1 : 1), backRow);
                            // dirty is set in state 6 after a walk-off fall, so one open tile
                            // behind forces a single turn, after which the flag clears.
                            if (this.dirty && behindTile == 0) {
                                this.nextState = 5;
                                this.facing = 1 - this.facing;
                                this.dirty = false;
                            }
                            break patrol;
                        }
                        // A wall whose tile above is 0 gets the short hop (spare 1 or 2): 17 px up
                        // and 12 px forward, ending at tick 24.
                        if (this.stage.stageScene.getTile(aheadCol, aheadRow - 1) == 0) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = this.facing == 0 ? 1 : 2;
                            break patrol;
                        }
                        // A wall whose tile two rows up is 0 gets the tall hop (spare 3 or 4): 34
                        // px up and 12 px forward, ending at tick 30. A higher wall makes the
                        // actor turn.
                        if (this.stage.stageScene.getTile(aheadCol, aheadRow - 2) == 0) {
                            this.nextState = 6;
                            this.pendingState = 3;
                            this.spare = this.facing == 0 ? 3 : 4;
                            break patrol;
                        }
                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                        break patrol;
                    }
                }
                // This point is reached only with paused set. At a bound, when randomBelow(10) %
                // 10 equals 1, it jumps if tile 1 is above and tile 0 is above that (unless
                // finished), and otherwise it turns.
                if ((this.facing == 0 && this.posX - 8 < this.minX || this.facing == 1 && this.posX + 8 > this.maxX) && GraphicsUtil.randomBelow(10) % 10 == 1) {
                    int col = this.posX / this.stage.stageScene.tileWidth;
                    int row = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    if (this.stage.stageScene.getTile(col, row - 1) == 1 && this.stage.stageScene.getTile(col, row - 2) == 0 && !this.finished) {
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
                // The pause is cleared after the decision, so each bound contact produces exactly
                // one turn or jump.
                this.paused = false;
            }
        }

        // Queued states take effect here, and the per-state timers restart at 0. States queued by
        // the dispatch below are committed on the following tick.
        if (this.nextState != -1) {
            this.speed = this.nextState;
            this.nextState = -1;
            this.tmpBuffer[0] = 0;
            this.waitTicks = 0;
        }
        // State 1 shows a single frame and has no motion of its own. Gravity moves it, and landing
        // with pendingState 2 leads to state 6.
        if (this.speed == 1) {
            this.setAnimFrame(this.facing == 0 ? 2 : 3, 0);
        } else if (this.speed == 7) {
            this.setAnimFrame(this.facing == 0 ? 14 : 15, GraphicsUtil.frameCount / 4 % 2);
            if (this.waitTicks > 31) {
                this.nextState = 2;
            }
        } else if (this.speed == 6) {
            if (this.waitTicks == 0) {
                this.setAnimFrame(this.facing == 0 ? 4 : 5, 0);
            } else if (this.waitTicks <= 17) {
                this.setAnimFrame(this.facing == 0 ? 4 : 5, 1);
            } else if (this.waitTicks == 18) {
                // Pending states 3, 21 and 22 pass straight through, so the jump, climb and drop
                // always start after this 18-tick pause.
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
                    // Restores the slope drift that was parked as 100 or 200 so that it is not
                    // cleared during the pause.
                    if (this.driftDir == 100) {
                        this.driftDir = 1;
                    } else if (this.driftDir == 200) {
                        this.driftDir = 2;
                    }

                    // When compareRowToPlayer() is nonzero, the actor plays the 7-entry state-20
                    // sequence. Otherwise it turns toward the player's x and walks.
                    if (this.compareRowToPlayer() != 0) {
                        this.nextState = 20;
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

            int step;
            // Even waitTicks step 3 px and odd ones step 2, averaging 2.5 px per tick. The first
            // tick after a commit steps 3.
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

            // On a slope the vertical move equals the horizontal step (driftDir 2) or its negation
            // (driftDir 1), so walking follows a 45-degree surface.
            this.translate(step, this.driftDir == 1 ? -step : (this.driftDir == 2 ? step : 0));
            // The counter is read before it advances and is wrapped to the 4-entry sequence. It
            // advances every 4 ticks while finished and every 2 otherwise.
            this.setAnimFrameCounted(this.facing == 0 ? 8 : 9, this.tmpBuffer);
            if (this.finished) {
                if (this.waitTicks != 0 && this.waitTicks % 4 == 0) {
                    this.tmpBuffer[0]++;
                }
            } else if (this.waitTicks != 0 && this.waitTicks % 2 == 0) {
                this.tmpBuffer[0]++;
            }
        } else if (this.speed == 5) {
            this.setAnimFrameCounted(this.facing == 0 ? 6 : 7, this.tmpBuffer);
            if (this.waitTicks != 0 && this.waitTicks % 12 == 0) {
                this.tmpBuffer[0]++;
            }
            // This check runs after the increment and before the next wrap, so it sees the value 2
            // at waitTicks 24 and queues walking.
            if (this.tmpBuffer[0] == 2) {
                this.nextState = 2;
            }
        } else if (this.speed == 3) {
            this.setAnimFrame(this.facing == 0 ? 10 : 11, 0);
            // Straight up: 2 px for ticks 0 to 8, 1 px for ticks 9 to 20, and 1 px on even ticks
            // 22 to 30, a total of 35 px.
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
                // Forward motion of 1 px per tick for ticks 18 to 29 gives 12 px, while the rise
                // is 18 + 12 + 4 = 34 px.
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
                // Forward on ticks 9 to 23 except 12, 16 and 20 gives 12 px. The rise is 11 px
                // over ticks 0 to 10 plus 6 px on the even ticks 12 to 22.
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
        } else if (this.speed == 20) {
            this.setAnimFrame(this.facing == 0 ? 20 : 21, this.waitTicks / 8);
            if (this.waitTicks >= 55) {
                this.nextState = 2;
            }
        } else if (this.speed == 21) {
            if (this.waitTicks < 16) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 0);
            } else if (this.waitTicks < 18) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 1);
                this.translate(0, -2);
            } else if (this.waitTicks < 22) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 1);
                if (this.waitTicks % 2 == 0) {
                    this.translate(0, -1);
                } else {
                    this.translate(0, -2);
                }
            } else if (this.waitTicks < 30) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 1);
                this.translate(0, -1);
            } else if (this.waitTicks < 46) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 1);
                if (this.waitTicks % 2 == 0) {
                    this.translate(0, 0);
                } else {
                    this.translate(0, -1);
                }
            } else if (this.waitTicks < 50) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 1);
            } else if (this.waitTicks < 54) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 2);
            } else if (this.waitTicks < 58) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 2);
                this.translate(0, -2);
            } else if (this.waitTicks < 65) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 3);
                if (this.waitTicks % 2 == 0) {
                    this.translate(0, -1);
                }
            } else if (this.waitTicks < 69) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 3);
                this.translate(0, 2);
            } else if (this.waitTicks < 73) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 2);
            } else if (this.waitTicks < 77) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 2);
                this.translate(0, -2);
            } else if (this.waitTicks < 87) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 3);
            } else if (this.waitTicks < 91) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 3);
                this.translate(0, -2);
            } else if (this.waitTicks < 99) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 4);
            } else if (this.waitTicks < 100) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 4);
                this.translate(0, -1);
            } else if (this.waitTicks < 104) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 5);
            } else if (this.waitTicks < 108) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 6);
            } else if (this.waitTicks < 112) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 7);
            } else if (this.waitTicks < 116) {
                this.setAnimFrame(this.facing == 0 ? 22 : 23, 8);
            } else if (this.waitTicks == 116) {
                // Here speed is set directly rather than through nextState, so waitTicks and
                // tmpBuffer[0] carry on from the climb.
                this.speed = 2;
                this.pendingState = -1;
            }
        } else if (this.speed == 22) {
            if (this.waitTicks < 16) {
                this.setAnimFrame(this.facing == 0 ? 24 : 25, 0);
            } else if (this.waitTicks < 32) {
                this.setAnimFrame(this.facing == 0 ? 24 : 25, 1);
            } else if (this.waitTicks < 38) {
                this.setAnimFrame(this.facing == 0 ? 24 : 25, 2);
                if (this.waitTicks % 2 == 0) {
                    this.translate(0, 0);
                } else {
                    this.translate(0, 1);
                }
            } else if (this.waitTicks < 46) {
                this.setAnimFrame(this.facing == 0 ? 24 : 25, 2);
                this.translate(0, 1);
                this.chargeArmed = 1;
            } else if (this.waitTicks >= 46) {
                this.setAnimFrame(this.facing == 0 ? 24 : 25, 2);
                YellowMonster monster = this;
                // The drop stays disarmed only if ticks 38 to 45 never ran. It works like gravity,
                // but measures the fall with chargeTicks instead of the distance from fallStartY.
                if (monster.chargeArmed != 0) {
                    ++monster.chargeTicks;
                    monster.translate(0, 1);
                    int leftCol = (monster.posX - 7) / monster.stage.stageScene.tileWidth;
                    int rightCol = (monster.posX + 7) / monster.stage.stageScene.tileWidth;
                    int row = monster.posY / monster.stage.stageScene.tileHeight;
                    int leftTile = monster.stage.stageScene.getTile(leftCol, row);
                    int rightTile = monster.stage.stageScene.getTile(rightCol, row);
                    // The actor keeps falling unless a foot is on a blocked tile within 2 px of
                    // the row top, or landState is 0.
                    if ((!monster.isBlockedTile(leftTile, monster.posX - 7) && !monster.isBlockedTile(rightTile, monster.posX + 7) || GraphicsUtil.abs(monster.posY - row * monster.stage.stageScene.tileHeight) > 2) && monster.landState != 0) {
                        monster.translate(0, -1);
                        if (monster.fallStartY == -1) {
                            monster.fallStartY = monster.posY;
                        }

                        if (monster.fallStartY != -1) {
                            if (monster.chargeTicks < 6) {
                                monster.translate(0, 1);
                            } else if (monster.chargeTicks < 18) {
                                monster.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                            } else if (monster.chargeTicks < 30) {
                                monster.translate(0, 2);
                            } else if (monster.chargeTicks < 36) {
                                monster.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                            } else if (monster.chargeTicks < 48) {
                                monster.translate(0, 3);
                            } else {
                                monster.translate(0, 4);
                            }
                        }

                        monster.landState = 2;
                    } else {
                        // Landing returns to walking and disarms only when nothing is pending.
                        // Otherwise the actor snaps to the row and keeps its drop state.
                        if (monster.pendingState == -1) {
                            monster.nextState = 2;
                            monster.pendingState = -1;
                            monster.chargeArmed = 0;
                            monster.chargeTicks = 0;
                        }

                        monster.fallStartY = -1;
                        monster.posY = row * monster.stage.stageScene.tileHeight;
                    }
                }
            }
        }

        // Incremented last, so each state sees 0 on its first committed tick.
        ++this.waitTicks;
        return 1;
    }

    /**
     * Tests overlap with the player. The outcome depends on player.dying: when it is set, this
     * actor is hit, and otherwise the player is.
     */
    final int collideWithPlayer() {
        Player2 player;
        int[] playerRect;
        // Flag bit 1 skips the check unless the player is dying and state is not 7. collideWithPlayer
        // returns 0 on every path, and its effects are side effects only.
        if ((this.getFlags() & 1) == 1 && (!this.stage.world.player.dying || this.state == 7)) {
            return 0;
        } else if ((this.getFlags() & 2) == 2) {
            return 0;
        } else if (4 == this.speed) {
            return 0;
        } else if (!this.stage.world.player.dying && this.progress > 0) {
            return 0;
        } else if (this.stage.world.player.buildInputMask(2) != 0) {
            return 0;
        } else if (this.stage.world.player.state2 == 3) {
            return 0;
        } else if (this.stage.world.player.state2 == 100) {
            return 0;
        } else {
            // Both rectangles use x, y, width, height order, with y at the top edge.
            playerRect = new int[4];
            int[] ownRect = new int[4];
            // When the player is dying, the player's box is 48 by 48, centred on posX with its
            // bottom 3 px above posY. Otherwise it is a 12 px square just above posY.
            if (this.stage.world.player.dying) {
                player = this.stage.world.player;
                playerRect[0] = player.posX - 24;
                player = this.stage.world.player;
                playerRect[1] = player.posY - 3 - 48;
                playerRect[2] = 48;
                playerRect[3] = 48;
            } else {
                player = this.stage.world.player;
                playerRect[0] = player.posX - 6;
                player = this.stage.world.player;
                playerRect[1] = player.posY - 12;
                playerRect[2] = 12;
                playerRect[3] = 12;
            }

            // Own box: 12 wide, centred on posX, spanning posY - 16 to posY - 2.
            ownRect[0] = this.posX - 6;
            ownRect[1] = this.posY - 16;
            ownRect[2] = 12;
            ownRect[3] = 14;
            if (GraphicsUtil.rectsIntersect(playerRect, ownRect)) {
                if (this.stage.world.player.dying) {
                    // A fully snowed actor, above 252, is registered with the world unless flag
                    // bit 1 is set, and then starts its death.
                    if (this.progress > 252) {
                        if ((this.getFlags() & 1) != 1) {
                            this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                        }

                        this.startDeath();
                    } else {
                        // Otherwise it enters the same flight that knockAway starts, with a fixed
                        // popup value of 11 instead of one based on catches.
                        SoundPlayer.playSound(12, 0);
                        this.speed = 4;
                        this.hidden = true;
                        this.offsetX = 0;
                        this.offsetY2 = 0;
                        this.mode = 1;
                        this.weight = 0;
                        this.posY -= 24 >> 1;
                        GameLevel world = this.stage.world;
                        int popupX = this.posX;
                        int centerY = this.posY + 6;
                        world.addScorePopup(11, popupX, centerY - (24 >> 1) + GraphicsUtil.randomBelow(3));
                    }

                    // The hit count rises for both outcomes of a hit while the player is dying.
                    ++this.stage.world.hitCount;
                } else {
                    // When player.dying is not set, touching this actor starts the player's death
                    // with argument 0.
                    this.stage.world.player.startDeath(0);
                }
            }

            return 0;
        }
    }

    /**
     * Sets the pose to one entry of a sequence. A negative index leaves the pose unchanged, and an
     * index past the end wraps. For example, sequence 17 at index 6 wraps to 2, selecting frame
     * 28, which is image 17.
     */
    private void setAnimFrame(int sequence, int index) {
        if (index < 0) {
            return;
        }
        if (index >= animSequences[sequence].length) {
            index %= animSequences[sequence].length;
        }
        short[] frame = spriteFrames[animSequences[sequence][index]];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
    }

    /**
     * Works like setAnimFrame but reads its index from counter[0] and stores the wrapped value
     * back, so the caller's tmpBuffer counter never grows past the sequence length.
     */
    private void setAnimFrameCounted(int sequence, int[] counter) {
        if (counter[0] < 0) {
            return;
        }
        if (counter[0] >= animSequences[sequence].length) {
            counter[0] %= animSequences[sequence].length;
        }
        short[] frame = spriteFrames[animSequences[sequence][counter[0]]];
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
     * The centre is 6 px below posY. The icon and the hit boxes in checkHitBy and knockAway are
     * placed from this point.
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
     * Adds progress and always returns true. Score 10 is granted only while progress is below 252.
     */
    final boolean addSnow(int amount) {
        if (this.progress < 252) {
            GameLevel.addScore(10);
        }
        // Crossing 252 from below adds 192 instead of the given amount. For example, 200 + 60
        // gives 392, while 240 + 5 gives 245 and 252 + 5 gives 257.
        if (this.progress < 252 && this.progress + amount > 252) {
            this.progress = this.progress + 192;
        } else {
            this.progress = this.progress + amount;
        }
        return true;
    }

    /**
     * True for any positive progress, including the partial levels below 252.
     */
    final boolean isSnowed() {
        if (this.progress > 0) {
            return true;
        }
        return false;
    }

    /**
     * Starts the state-4 flight: offsetX and offsetY2 restart the flight counters, mode 1 precedes
     * the end mode, and posY is raised 12 px.
     */
    public final void knockAway(int kind, int spriteIndex) {
        SoundPlayer.playSound(12, 0);
        this.speed = 4;
        this.hidden = true;
        this.offsetX = 0;
        this.offsetY2 = 0;
        this.mode = 1;
        this.weight = 0;
        this.posY -= 24 >> 1;
        int catches;
        // The popup value is capped: more than 8 catches, or any nonzero variant on the hitting
        // sprite, counts as 8.
        if ((catches = this.stage.world.sprites[spriteIndex].catches) > 8 || this.stage.world.sprites[spriteIndex].variant != 0) {
            catches = 8;
        }

        GameLevel world = this.stage.world;
        int popupX = this.posX;
        int centerY = this.posY + 6;
        // The popup shows catches + 10, from 10 up to 18 for non-negative catches. For example, a
        // sprite with 3 catches shows 13.
        world.addScorePopup(catches + 10, popupX, centerY - (24 >> 1) + GraphicsUtil.randomBelow(3));
        world = this.stage.world;
        // The hitting sprite's count rises after the popup, so repeated hits from one sprite show
        // increasing values until the cap.
        world.sprites[spriteIndex].catches = world.sprites[spriteIndex].catches + 1;
    }

    final void launchAt(int x, int y, int direction) {
    }

    /**
     * A null slot is ignored.
     */
    public final void checkHitBy(int spriteIndex) {
        if (this.stage.world.sprites[spriteIndex] == null) {
            return;
        }
        // The other sprite's box is 24 by 24 with its bottom-centre at that sprite's centre. It is
        // tested against this actor's 16 by 24 box, which spans posY - 18 to posY + 6.
        int left = this.stage.world.sprites[spriteIndex].getCenterX();
        int top = this.stage.world.sprites[spriteIndex].getCenterY();
        left -= 12;
        top -= 24;
        int x = this.posX;
        int centerY = this.posY + 6;
        int width = 16;
        int height = 24;
        // An overlap starts the knock-away flight. The kind argument of 9 does not affect what
        // knockAway does.
        if (GraphicsUtil.rectsOverlap(left, top, 24, 24, x - (width >> 1), centerY - height, width, height)) {
            this.knockAway(9, spriteIndex);
        }
    }
}
