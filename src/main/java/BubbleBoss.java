/**
 * 地板 Boss 的泡泡实体。
 */
public final class BubbleBoss extends MovableEntity {

    /**
     * Each row holds seven values that applyFrame copies in order: image index, x offset, y
     * offset, transform, frameExtra, anchor and alpha. Rows 0 to 5 show images 0 to 5 with
     * transform 0, rows 6 to 11 show the same images with transform 2, and rows 12 to 15 show
     * images 6 and 7, each with transform 0 and then 2.
     */
    private static short[][] frameTable;
    /**
     * Maps a sequence number to frameTable rows. tick picks sequence 0 when health is 0 and
     * sequence 1 otherwise, so the direction also picks the transform value. Sequences 2 to 5 are
     * single frames and are used only while bursting.
     */
    private static byte[][] frameIndexTable;
    static {
        frameTable = new short[][]{
                {0, -16, -24, 0, 0, 0, 0xFF},
                {1, -16, -24, 0, 0, 0, 0xFF},
                {2, -16, -24, 0, 0, 0, 0xFF},
                {3, -16, -24, 0, 0, 0, 0xFF},
                {4, -16, -24, 0, 0, 0, 0xFF},
                {5, -16, -24, 0, 0, 0, 0xFF},
                {0, -16, -24, 2, 0, 0, 0xFF},
                {1, -16, -24, 2, 0, 0, 0xFF},
                {2, -16, -24, 2, 0, 0, 0xFF},
                {3, -16, -24, 2, 0, 0, 0xFF},
                {4, -16, -24, 2, 0, 0, 0xFF},
                {5, -16, -24, 2, 0, 0, 0xFF},
                {6, -16, -24, 0, 0, 0, 0xFF},
                {6, -16, -24, 2, 0, 0, 0xFF},
                {7, -16, -24, 0, 0, 0, 0xFF},
                {7, -16, -24, 2, 0, 0, 0xFF},
        };
        // For example, sequence 1 step 3 reads row 9, which is image 3 with transform 2. Sequence
        // 4 step 0 reads row 14, which is image 7 with transform 0.
        frameIndexTable = new byte[][]{
                {0, 1, 2, 3, 4, 5},
                {6, 7, 8, 9, 10, 11},
                {12},
                {13},
                {14},
                {15},
        };
    }
    // 破裂动画中当前与上一次随机选中的帧序列，二者不相同
    private int pickedIndex = -1;
    /**
     * Both start at -1, so on the first burst tick the loop in tick must draw a new sequence
     * before applyFrame runs.
     */
    private int lastPickedIndex = -1;

    /**
     * Returns false for tile type 0, a half-tile test on coord for types 42 and 52, and true for
     * every other type.
     */
    public final boolean canTrigger(int tileType, int coord) {
        switch (tileType) {
            case 0: {
                return false;
            }

            case 1:
            case 7:
            case 51:
            case 41: {
                return true;
            }

            case 42: {
                // tileStart rounds coord down to the left edge of its tile by integer division.
                // With tileWidth 16 and coord 45, tileStart is 32 and the middle is 40, so 45
                // passes. Coord 40 fails because the middle test is strict.
                int tileStart = (coord / game.stageScene.tileWidth) * game.stageScene.tileWidth;
                // For a non-negative coord the upper bound always holds, because coord is less
                // than tileStart plus tileWidth; only the middle test decides the result.
                if (coord > tileStart + (game.stageScene.tileWidth / 2) && coord <= tileStart + game.stageScene.tileWidth) {
                    return true;
                }
                return false;
            }

            case 52: {
                // Type 52 tests the left half instead. With tileWidth 16, coords 32 to 39 pass and
                // 40 to 47 fail, so the midpoint 40 passes for neither type 42 nor type 52.
                int tileStart = (coord / game.stageScene.tileWidth) * game.stageScene.tileWidth;
                if (coord >= tileStart && coord < tileStart + (game.stageScene.tileWidth / 2)) {
                    return true;
                }
                return false;
            }

            default: {
                return true;
            }
        }
    }

    /**
     * Copies one frameTable row into the fields render draws from: imageIndex, the x and y
     * offsets frameOffsetX and frameOffsetY, and the drawing values passed to drawImageTransformed. A
     * negative step leaves the current frame unchanged. A step past the end wraps; for example,
     * step 5 on a one-frame sequence becomes 0.
     */
    private void applyFrame(int seq, int step) {
        if (step < 0) return;
        // The modulo applies only past the end, so steps inside the sequence are used as given.
        // Sequences 2 to 5 have one frame, so every step there reads their single row.
        if (step >= frameIndexTable[seq].length) {
            step = step % frameIndexTable[seq].length;
        }
        // Two lookups: the sequence and step give a row number, and that row gives the fields.
        // Sequence 1 step 5 reads row 11: image 5 at offsets -16 and -24 with transform 2.
        short[] frame = frameTable[frameIndexTable[seq][step]];
        imageIndex = frame[0];
        frameOffsetX = frame[1];
        frameOffsetY = frame[2];
        transform = frame[3];
        frameExtra = frame[4];
        drawAnchor = frame[5];
        drawAlpha = frame[6];
    }

    /**
     * bubbleId is both the path selector used in tick and the id that links the player, spawned
     * sprites and events to this bubble.
     */
    public BubbleBoss(SnowGameCanvas game, int type, int bubbleId) {
        this.game = game;
        this.effectType = type;
        this.bubbleId = bubbleId;
        // carriesItem starts false and only the two item branches below set it.
        this.carriesItem = false;
        // Eight images match the image indices 0 to 7 that appear in frameTable.
        this.imageCount = 8;
        // The bubble images are loaded once per effectType and shared by every bubble with the same
        // effectType.
        if (this.game.world.effectFrames[this.effectType] == null) {
            this.game.world.effectFrames[this.effectType] = GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss5Bubble_.png", this.imageCount);
        }
        // finished false means the bubble is still alive; tick and render skip everything once it
        // becomes true.
        this.finished = false;
        // hitsToBurst counts the hits still needed to burst the bubble while the player rides it; see
        // overlaps.
        this.hitsToBurst = 4;
        // A single roll decides what extra the bubble gets: below 10 a bonus event, 26 to 39 an
        // item sprite of type 10, and above 50 one of type 11. The branches exclude each other, so
        // a bubble never gets both a bonus and an item.
        int roll = GraphicsUtil.randomBelow(60);
        if (roll < 10) {
            // The bonus is added only while the world holds fewer than 2 events; otherwise this
            // roll gives nothing.
            if (this.game.world.eventCount < 2) {
                this.hasBonusEvent = true;
                int owner = this.bubbleId;
                BubbleBoss self = this;
                // bonusCount lives on the shared world, so each bonus bubble overwrites the value
                // the previous one stored. Values 0, 1 and 2 add an event of type 10, 11 or 12
                // owned by this bubble's id. For 3 no event is added, but hasBonusEvent is already
                // true.
                self.game.world.bonusCount = GraphicsUtil.randomBelow(4);
                switch (self.game.world.bonusCount) {
                    case 0:
                        // The event is placed at -100, -100 with this bubble's id as owner. When
                        // the bubble bursts, tick clears every event whose targetSlot equals this
                        // id.
                        self.game.world.game.world.addEvent(10, -100, -100, owner);
                        return;
                    case 1:
                        self.game.world.game.world.addEvent(11, -100, -100, owner);
                        return;
                    case 2:
                        self.game.world.game.world.addEvent(12, -100, -100, owner);
                        return;
                    case 3:
                        break;
                }
            }
        } else {
            if (roll > 25 && roll < 40) {
                // With carriesItem set, collideWithPlayer ignores this bubble, so the player cannot
                // board a bubble that carries an item. The sprite is spawned with bubbleId so it
                // can be unlinked when the bubble bursts.
                this.carriesItem = true;
                this.game.world.spawnSprite(0, 0, 10, GraphicsUtil.randomBelow(2), this.bubbleId);
                return;
            }
            // Rolls 10 to 25 and 40 to 50 pass none of these tests and leave the bubble with no
            // extra.
            if (roll > 50 && roll < 60) {
                this.carriesItem = true;
                this.game.world.spawnSprite(0, 0, 11, GraphicsUtil.randomBelow(2), this.bubbleId);
                return;
            }
        }
    }

    /**
     * Draws the frame that the last applyFrame call selected, taken from the image set shared by
     * this effectType, at the position plus the frame offsets. Every frameTable row uses offsets
     * of -16 and -24.
     */
    public final void render() {
        if (this.finished) return;
        GraphicsUtil.drawImageTransformed(this.game.world.effectFrames[this.effectType][this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY, this.transform, this.drawAnchor, this.drawAlpha);
    }

    /**
     * Advances the bubble one tick. While frameNo is 0 it floats along the path that bubbleId
     * selects, and typeId counts ticks so that each range of typeId is one phase. While frameNo is
     * 1 it plays the seven-tick burst. tick returns 1 for every live tick, including the tick that
     * sets finished, and 0 after that.
     */
    public final int tick() {
        if (this.finished) return 0;
        if (this.frameNo == 0) {
            // bubbleId picks the flight path: 4 or 7 takes the branch below, 3 or 6 the one after,
            // and 2 or 5 the last. Any other value does nothing while floating: no frame, no move
            // and no bursting by position.
            if (this.bubbleId != 2 && this.bubbleId != 5) {
                if (this.bubbleId != 3 && this.bubbleId != 6) {
                    if (this.bubbleId == 4 || this.bubbleId == 7) {
                        // In every move call below, health sets the sign of the x step: negative
                        // when health is 0 and positive otherwise. Here the x step alternates
                        // between 1 and 2, so typeId 0 to 7 cover 12 pixels.
                        if (this.typeId < 8) {
                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                            if (this.typeId % 2 == 0) {
                                move((this.health == 0) ? -1 : 1, 0);
                            } else {
                                move((this.health == 0) ? -2 : 2, 0);
                            }
                        } else {
                            // From typeId 8 to 31 the bubble moves 2 pixels a tick. The frame
                            // switches between steps 4 and 5 in blocks of four ticks, and typeId
                            // 24 to 31 stay on step 4.
                            if (this.typeId < 12) {
                                this.applyFrame((this.health == 0) ? 0 : 1, 4);
                                move((this.health == 0) ? -2 : 2, 0);
                            } else {
                                if (this.typeId < 16) {
                                    this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                    move((this.health == 0) ? -2 : 2, 0);
                                } else {
                                    if (this.typeId < 20) {
                                        this.applyFrame((this.health == 0) ? 0 : 1, 4);
                                        move((this.health == 0) ? -2 : 2, 0);
                                    } else {
                                        if (this.typeId < 24) {
                                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                            move((this.health == 0) ? -2 : 2, 0);
                                        } else {
                                            if (this.typeId < 32) {
                                                this.applyFrame((this.health == 0) ? 0 : 1, 4);
                                                move((this.health == 0) ? -2 : 2, 0);
                                            } else {
                                                // typeId 32 to 37 switch to step 2 at 1 pixel a
                                                // tick. typeId 38 and 39 also use a y step of -1.
                                                if (this.typeId < 38) {
                                                    this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                    move((this.health == 0) ? -1 : 1, 0);
                                                } else {
                                                    if (this.typeId < 38) {
                                                        this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                        move((this.health == 0) ? -1 : 1, 0);
                                                    } else {
                                                        if (this.typeId < 40) {
                                                            this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                            move((this.health == 0) ? -1 : 1, -1);
                                                        } else {
                                                            // typeId 40 to 47 hold step 3, and each tick has its
                                                            // own move. typeId 40 has none, so the bubble stands
                                                            // still for that tick.
                                                            if (this.typeId < 48) {
                                                                this.applyFrame((this.health == 0) ? 0 : 1, 3);
                                                                if (this.typeId != 40) {
                                                                    if (this.typeId == 41) {
                                                                        move((this.health == 0) ? -2 : 2, -2);
                                                                    } else {
                                                                        if (this.typeId == 42) {
                                                                            move((this.health == 0) ? -1 : 1, 0);
                                                                        } else {
                                                                            if (this.typeId == 43) {
                                                                                move((this.health == 0) ? -1 : 1, -1);
                                                                            } else {
                                                                                if (this.typeId == 44) {
                                                                                    move((this.health == 0) ? -2 : 2, 0);
                                                                                } else {
                                                                                    if (this.typeId == 45) {
                                                                                        move((this.health == 0) ? -1 : 1, -1);
                                                                                    } else {
                                                                                        if (this.typeId == 46) {
                                                                                            move((this.health == 0) ? -1 : 1, -1);
                                                                                        } else {
                                                                                            if (this.typeId == 47) {
                                                                                                move((this.health == 0) ? -2 : 2, 0);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                if (this.typeId >= 48) {
                                                                    // From typeId 48 on, the bubble keeps drifting until
                                                                    // a burst condition is met. typeId % 10 / 5 is 0 for
                                                                    // last digits 0 to 4 and 1 for 5 to 9, so the frame
                                                                    // switches between steps 0 and 1 every five ticks.
                                                                    // For typeId 48 this gives step 1, and because 48 %
                                                                    // 4 is 0 the move is diagonal. For 49 the move is
                                                                    // (0, -1).
                                                                    this.applyFrame((this.health == 0) ? 0 : 1, this.typeId % 10 / 5);
                                                                    if (this.typeId % 4 == 0) {
                                                                        move((this.health == 0) ? -1 : 1, -1);
                                                                    } else {
                                                                        move(0, -1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The bubble starts bursting when posX is strictly between 60 and 195 and
                        // posY is at or above bossY + 137, or when posY falls below 20. typeId is
                        // set to -1 so that the increment at the end of tick makes the first burst
                        // tick run with typeId 0.
                        if (this.posX > 60 && this.posX < 195 && this.posY <= this.game.stageScene.bossY + 137) {
                            this.frameNo = 1;
                            this.typeId = -1;
                        } else {
                            // The posY < 20 test holds for any posX, so a bubble outside the 60 to
                            // 195 strip still bursts once posY drops below 20.
                            if (this.posY < 20) {
                                this.frameNo = 1;
                                this.typeId = -1;
                            }
                        }
                    }
                } else {
                    // A typeId of 0 or less shows step 5 without moving, so the first tick on this
                    // path is a pause.
                    if (this.typeId <= 0) {
                        this.applyFrame((this.health == 0) ? 0 : 1, 5);
                    } else {
                        // typeId 1 to 7 move 2 pixels on x each tick. The y step is -1 on ticks 1,
                        // 3, 4, 6 and 7 and 0 on ticks 2 and 5.
                        if (this.typeId < 2) {
                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                            move((this.health == 0) ? -2 : 2, -1);
                        } else {
                            if (this.typeId < 3) {
                                this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                move((this.health == 0) ? -2 : 2, 0);
                            } else {
                                if (this.typeId < 5) {
                                    this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                    move((this.health == 0) ? -2 : 2, -1);
                                } else {
                                    if (this.typeId < 6) {
                                        this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                        move((this.health == 0) ? -2 : 2, 0);
                                    } else {
                                        if (this.typeId < 8) {
                                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                            move((this.health == 0) ? -2 : 2, -1);
                                        } else {
                                            // typeId 8 to 12 show step 1. typeId 12 falls into
                                            // this range but matches no move, so it is a still
                                            // tick.
                                            if (this.typeId < 13) {
                                                this.applyFrame((this.health == 0) ? 0 : 1, 1);
                                                if (this.typeId == 8) {
                                                    move((this.health == 0) ? -2 : 2, 0);
                                                } else {
                                                    if (this.typeId == 9) {
                                                        move((this.health == 0) ? -2 : 2, -1);
                                                    } else {
                                                        if (this.typeId == 10) {
                                                            move((this.health == 0) ? -2 : 2, -1);
                                                        } else {
                                                            if (this.typeId == 11) {
                                                                move((this.health == 0) ? -2 : 2, 0);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // typeId 13 to 15 show step 5 and move by 2, -2,
                                                // then 2, 0, then 2, -1, with the x sign set by
                                                // health.
                                                if (this.typeId < 16) {
                                                    this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                                    if (this.typeId == 12) {

                                                    } else
                                                        if (this.typeId == 13) {
                                                            move((this.health == 0) ? -2 : 2, -2);
                                                        } else {
                                                            if (this.typeId == 14) {
                                                                move((this.health == 0) ? -2 : 2, 0);
                                                            } else {
                                                                if (this.typeId == 15) {
                                                                    move((this.health == 0) ? -2 : 2, -1);
                                                                }
                                                            }
                                                        }
                                                } else {
                                                    // typeId 16 to 19 show step 1 and slow to 1 pixel on
                                                    // x. typeId 16 has no move.
                                                    if (this.typeId < 20) {
                                                        this.applyFrame((this.health == 0) ? 0 : 1, 1);
                                                        if (this.typeId == 16) {

                                                        } else
                                                            if (this.typeId == 17) {
                                                                move((this.health == 0) ? -1 : 1, 0);
                                                            } else
                                                                if (this.typeId == 18) {
                                                                    move((this.health == 0) ? -1 : 1, -1);
                                                                } else {
                                                                    if (this.typeId == 19) {
                                                                        move((this.health == 0) ? -1 : 1, 0);
                                                                    }
                                                                }
                                                    } else {
                                                        // typeId 20 to 23 show step 5. typeId 20 is a still
                                                        // tick, 21 jumps by 2, -2, and 22 and 23 move 1
                                                        // pixel on x.
                                                        if (this.typeId < 24) {
                                                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                                            if (this.typeId == 20) {

                                                            } else
                                                                if (this.typeId == 21) {
                                                                    move((this.health == 0) ? -2 : 2, -2);
                                                                } else
                                                                    if (this.typeId == 22) {
                                                                        move((this.health == 0) ? -1 : 1, 0);
                                                                    } else {
                                                                        if (this.typeId == 23) {
                                                                            move((this.health == 0) ? -1 : 1, -1);
                                                                        }
                                                                    }
                                                        } else {
                                                            // typeId 24 to 31 show step 1 with a mix of 1- and
                                                            // 2-pixel x steps. typeId 24 is a still tick.
                                                            if (this.typeId < 32) {
                                                                this.applyFrame((this.health == 0) ? 0 : 1, 1);
                                                                if (this.typeId == 24) {

                                                                } else
                                                                    if (this.typeId == 25) {
                                                                        move((this.health == 0) ? -1 : 1, -1);
                                                                    } else
                                                                        if (this.typeId == 26) {
                                                                            move((this.health == 0) ? -1 : 1, 0);
                                                                        } else {
                                                                            if (this.typeId == 27) {
                                                                                move((this.health == 0) ? -2 : 2, -1);
                                                                            } else {
                                                                                if (this.typeId == 28) {
                                                                                    move((this.health == 0) ? -1 : 1, -1);
                                                                                } else {
                                                                                    if (this.typeId == 29) {
                                                                                        move((this.health == 0) ? -2 : 2, 0);
                                                                                    } else {
                                                                                        if (this.typeId == 30) {
                                                                                            move((this.health == 0) ? -1 : 1, -1);
                                                                                        } else {
                                                                                            if (this.typeId == 31) {
                                                                                                move((this.health == 0) ? -1 : 1, 0);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                            } else {
                                                                if (this.typeId > 31) {
                                                                    // From typeId 32 on, this path drifts the same way
                                                                    // the 4 and 7 path does after 48. Steps 0 and 1
                                                                    // alternate every five ticks, the y step is -1 on
                                                                    // every tick, and there is an x step only when
                                                                    // typeId is a multiple of 4. For typeId 32, 32 % 10
                                                                    // / 5 is 0, so the frame is step 0.
                                                                    this.applyFrame((this.health == 0) ? 0 : 1, this.typeId % 10 / 5);
                                                                    if (this.typeId % 4 == 0) {
                                                                        move((this.health == 0) ? -1 : 1, -1);
                                                                    } else {
                                                                        move(0, -1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (this.posX > 60 && this.posX < 195 && this.posY <= this.game.stageScene.bossY + 137) {
                        this.frameNo = 1;
                        this.typeId = -1;
                    } else {
                        if (this.posY < 20) {
                            this.frameNo = 1;
                            this.typeId = -1;
                        }
                    }
                }
            } else {
                // On this path the x step is larger when health is 0 (3 or 2) than otherwise (2 or
                // 1), and the early ticks use a positive y step. Over typeId 0 to 7, a bubble with
                // health 0 moves 20 pixels on x and any other 12, and both move 12 on y.
                if (this.typeId < 8) {
                    this.applyFrame((this.health == 0) ? 0 : 1, 5);
                    if (this.typeId % 2 == 0) {
                        move((this.health == 0) ? -3 : 2, 2);
                    } else {
                        move((this.health == 0) ? -2 : 1, 1);
                    }
                } else {
                    if (this.typeId < 12) {
                        this.applyFrame((this.health == 0) ? 0 : 1, 4);
                        if (this.typeId % 2 == 0) {
                            // The y step here comes from randomBelow(3) on each call, so it can
                            // change from tick to tick.
                            move((this.health == 0) ? -3 : 2, GraphicsUtil.randomBelow(3));
                        } else {
                            move((this.health == 0) ? -2 : 1, GraphicsUtil.randomBelow(3));
                        }
                    } else {
                        if (this.typeId < 16) {
                            this.applyFrame((this.health == 0) ? 0 : 1, 5);
                            if (this.typeId % 2 == 0) {
                                move((this.health == 0) ? -3 : 2, GraphicsUtil.randomBelow(3));
                            } else {
                                move((this.health == 0) ? -2 : 1, GraphicsUtil.randomBelow(3));
                            }
                        } else {
                            // typeId 16 to 19 use a random y step only on even ticks. Odd ticks
                            // move on x alone.
                            if (this.typeId < 20) {
                                this.applyFrame((this.health == 0) ? 0 : 1, 4);
                                if (this.typeId % 2 == 0) {
                                    move((this.health == 0) ? -3 : 2, GraphicsUtil.randomBelow(2));
                                } else {
                                    move((this.health == 0) ? -2 : 1, 0);
                                }
                            } else {
                                if (this.typeId < 24) {
                                    this.applyFrame((this.health == 0) ? 0 : 1, 5);
                                    if (this.typeId % 2 == 0) {
                                        // On even ticks from 20 to 31 the x step is itself random:
                                        // randomRange(0, 1) negated when health is 0, and
                                        // randomRange(1, 2) otherwise, with a y step of 1.
                                        move((this.health == 0) ? -GraphicsUtil.randomRange(0, 1) : GraphicsUtil.randomRange(1, 2), 1);
                                    } else {
                                        move((this.health == 0) ? -1 : 1, 0);
                                    }
                                } else {
                                    if (this.typeId < 32) {
                                        this.applyFrame((this.health == 0) ? 0 : 1, 4);
                                        if (this.typeId % 2 == 0) {
                                            move((this.health == 0) ? -GraphicsUtil.randomRange(0, 1) : GraphicsUtil.randomRange(1, 2), 1);
                                        } else {
                                            move((this.health == 0) ? -1 : 1, 0);
                                        }
                                    } else {
                                        // typeId 32 to 47 move 1 pixel on x every tick, because
                                        // both parity branches make the same call. The frame
                                        // changes from step 2 to step 3 at 40.
                                        if (this.typeId < 40) {
                                            this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                            if (this.typeId % 2 == 0) {
                                                move((this.health == 0) ? -1 : 1, 0);
                                            } else {
                                                move((this.health == 0) ? -1 : 1, 0);
                                            }
                                        } else {
                                            if (this.typeId < 48) {
                                                this.applyFrame((this.health == 0) ? 0 : 1, 3);
                                                if (this.typeId % 2 == 0) {
                                                    move((this.health == 0) ? -1 : 1, 0);
                                                } else {
                                                    move((this.health == 0) ? -1 : 1, 0);
                                                }
                                            } else {
                                                // typeId 48 to 57 hold step 2. Ticks 48 and 53 make
                                                // no move call and 54 moves by 0, 0. The other ticks
                                                // move 1 pixel on x.
                                                if (this.typeId < 49) {
                                                    this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                } else if (this.typeId < 51) {
                                                    this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                    move((this.health == 0) ? -1 : 1, 0);
                                                } else {
                                                    if (this.typeId < 53) {
                                                        this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                        move((this.health == 0) ? -1 : 1, 0);
                                                    } else {
                                                        if (this.typeId < 54) {
                                                            this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                        } else if (this.typeId < 55) {
                                                            this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                            move(0, 0);
                                                        } else {
                                                            if (this.typeId < 58) {
                                                                this.applyFrame((this.health == 0) ? 0 : 1, 2);
                                                                move((this.health == 0) ? -1 : 1, 0);
                                                            } else {
                                                                if (this.typeId >= 58) {
                                                                    // Adding 2 puts the endless drift on steps 2 and 3.
                                                                    // typeId 58 gives 8 / 5 + 2 = 3, and 60 gives 0 + 2
                                                                    // = 2.
                                                                    this.applyFrame((this.health == 0) ? 0 : 1, this.typeId % 10 / 5 + 2);
                                                                    if (this.typeId % 4 == 0) {
                                                                        move((this.health == 0) ? -1 : 1, -1);
                                                                    } else {
                                                                        move(0, -1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (this.posX > 60 && this.posX < 195 && this.posY <= this.game.stageScene.bossY + 137) {
                    this.frameNo = 1;
                    this.typeId = -1;
                } else {
                    if (this.posY < 20) {
                        this.frameNo = 1;
                        this.typeId = -1;
                    }
                }
            }
        } else if (this.frameNo == 1) {
            // A new sequence is drawn only on even typeId, and the loop draws again until the
            // result differs from the last one. This needs randomRange(2, 5) to be able to return
            // more than one value. The picks at typeId 0, 2 and 4 are each applied for two ticks.
            // The pick at 6 is made on the same tick that sets finished.
            if (this.typeId % 2 == 0) {
                while (this.pickedIndex == this.lastPickedIndex) {
                    this.pickedIndex = GraphicsUtil.randomRange(2, 5);
                }
            }
            // The step is 0 because sequences 2 to 5 each hold a single frame.
            this.applyFrame(this.pickedIndex, 0);
            // Saving the pick lets the loop on the next even tick reject the same sequence, so
            // consecutive picks always differ.
            this.lastPickedIndex = this.pickedIndex;
            // The burst ends on its seventh tick (typeId 0 through 6). From then on finished is
            // true, so tick returns 0 and render draws nothing.
            if (this.typeId == 6) {
                this.finished = true;
                // bubbleId is this bubble's id. A player whose currentLevelIndex matches it is
                // dropped and set back to -1, which is the value collideWithPlayer needs before it
                // will board the player again.
                if (this.game.world.player.currentLevelIndex == this.bubbleId) {
                    this.game.world.player.onVehicle = false;
                    this.game.world.player.currentLevelIndex = -1;
                }
                // Sprites of item types 10 and 11 are the kinds the constructor spawns with
                // bubbleId, and they hold the owning bubble's id in jumpCount. Setting it to -1
                // stops them referring to a bubble that no longer exists.
                for (int i = 0; i < 20; i++) {
                    if (this.game.world.sprites[i] != null) {
                        if (this.game.world.sprites[i].itemType == 10) {
                            if (this.bubbleId == this.game.world.sprites[i].jumpCount) {
                                this.game.world.sprites[i].jumpCount = -1;
                            }
                        } else
                            if (this.game.world.sprites[i].itemType == 11 && this.bubbleId == this.game.world.sprites[i].jumpCount) {
                                this.game.world.sprites[i].jumpCount = -1;
                            }
                    }
                }
                // Events whose targetSlot is this bubble's id are unlinked in the same way. Only
                // the first eventCount entries are checked.
                for (int i = 0; i < game.world.eventCount; i++) {
                    if (this.bubbleId == game.world.events[i].targetSlot) {
                        game.world.events[i].targetSlot = -1;
                    }
                }
            }
        }
        // typeId goes up after both branches. That is why the burst triggers inside tick set it to
        // -1, while overlaps and onDamaged, which run outside tick, set it to 0.
        this.typeId++;
        return 1;
    }

    /**
     * Boards the player onto this bubble when their boxes meet, and always returns 0. Nothing
     * happens while the input mask is nonzero, state2 is 3 or 100, or carriesItem is set.
     */
    public final int collideWithPlayer() {
        if (this.game.world.player.buildInputMask(0) != 0) return 0;
        if (this.game.world.player.state2 == 3) return 0;
        if (this.game.world.player.state2 == 100) return 0;
        // Each box is laid out as x, y, width, height.
        int[] playerBox = new int[4];
        int[] bubbleBox = new int[4];
        if (this.carriesItem) return 0;
        // The player's 16 by 16 box is centered on posX and ends at posY. For a player at 100, 200
        // it covers x 92 to 108 and y 184 to 200. The bubble's 10 by 10 box starts 7 pixels left
        // of its position and 14 pixels above it.
        playerBox[0] = this.game.world.player.posX - 8;
        playerBox[1] = this.game.world.player.posY - 16;
        playerBox[2] = 16;
        playerBox[3] = 16;
        bubbleBox[0] = this.posX - 7;
        bubbleBox[1] = this.posY - 14;
        bubbleBox[2] = 10;
        bubbleBox[3] = 10;
        // Requiring currentLevelIndex to be -1 keeps a rider on their current bubble. In this
        // class, only a burst sets it back to -1.
        if (GraphicsUtil.rectsIntersect(playerBox, bubbleBox) && this.game.world.player.currentLevelIndex == -1) {
            this.game.world.player.onVehicle = true;
            this.game.world.player.currentLevelIndex = this.bubbleId;
        }
        return 0;
    }

    /**
     * Places the bubble and stores dir in health. Every move in tick reads health as the
     * direction: 0 gives negative x steps and any other value positive ones. health also chooses
     * frame sequence 0 or 1.
     */
    public final void spawn(int nx, int ny, int dir) {
        this.posX = nx;
        this.posY = ny;
        this.health = dir;
    }

    /**
     * Pushes this bubble 3 pixels when it touches the bubble the player is riding. It returns 1 on
     * the first such contact and 0 if none is found. Only the first 20 effect slots are scanned.
     */
    public final int collideWithSprites() {
        int[] buf = new int[4];
        int[] selfBox = new int[4];
        selfBox[0] = this.posX - 10;
        selfBox[1] = this.posY - 16;
        selfBox[2] = 20;
        selfBox[3] = 16;
        for (int i = 0; i < 20; i++) {
            // The last test keeps only the entry whose id the player holds in currentLevelIndex,
            // so bubbles are pushed by the ridden bubble but not by each other. Finished entries
            // and entries with this bubble's own id are skipped.
            if (this.game.world.effects[i] != null && !this.game.world.effects[i].finished && this.game.world.effects[i].bubbleId != this.bubbleId && this.game.world.effects[i].bubbleId == this.game.world.player.currentLevelIndex) {
                buf[0] = this.game.world.effects[i].posX - 12;
                buf[1] = this.game.world.effects[i].posY - 16;
                buf[2] = 24;
                buf[3] = 16;
                if (GraphicsUtil.rectsIntersect(buf, selfBox)) {
                    // health 1 gives a push of -3 and any other health a push of +3. tick moves
                    // health-0 bubbles toward negative x and health-1 bubbles toward positive x,
                    // so for those two values the push works against the direction of travel.
                    this.posX += ((this.health == 1) ? -3 : 3);
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Returns whether the given box meets this bubble's 24 by 20 box, which sits above its
     * position. Each hit taken while the player rides this bubble uses up one count from hitsToBurst.
     * A hit with no rider still returns true but costs nothing.
     */
    public final boolean overlaps(int nx, int ny, int width, int height) {
        int[] hitBox = new int[4];
        int[] bubbleBox = new int[4];
        hitBox[0] = nx;
        hitBox[1] = ny;
        hitBox[2] = width;
        hitBox[3] = height;
        // The box spans 12 pixels either side of posX and the 20 pixels above posY. With posX 100
        // and posY 200 that is x 88 to 112 and y 180 to 200.
        bubbleBox[0] = this.posX - 12;
        bubbleBox[1] = this.posY - 20;
        bubbleBox[2] = 24;
        bubbleBox[3] = 20;
        if (GraphicsUtil.rectsIntersect(hitBox, bubbleBox)) {
            // Starting from 4, the fourth hit taken while ridden brings hitsToBurst to 0.
            if (this.game.world.player.currentLevelIndex == this.bubbleId) {
                --this.hitsToBurst;
            }
            // When hitsToBurst reaches 0, the burst starts from its first tick.
            if (this.hitsToBurst == 0) {
                this.frameNo = 1;
                this.typeId = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Starts the burst when the sprite in the given slot touches the bubble, and flips that
     * sprite's facing. Nothing happens for an empty slot or a bubble that is already bursting.
     */
    public final void onDamaged(int index) {
        if (this.game.world.sprites[index] == null) return;
        if (this.frameNo == 1) return;
        int spriteX = this.game.world.sprites[index].getCenterX();
        int spriteY = this.game.world.sprites[index].getCenterY();
        // The sprite box is 24 by 24 with its bottom edge at the sprite's center y. A center of
        // 50, 80 gives x 38 to 62 and y 56 to 80. The bubble box is 24 by 16 and sits above the
        // bubble's position.
        spriteX -= 12;
        spriteY -= 24;
        if (GraphicsUtil.rectsOverlap(spriteX, spriteY, 24, 24, this.posX - 12, this.posY - 16, 24, 16)) {
            // typeId is set to 0 rather than -1 because this runs outside tick, so the next tick
            // starts the burst at its first frame before the increment.
            this.frameNo = 1;
            this.typeId = 0;
            // 1 - facing swaps facing between 0 and 1.
            this.game.world.sprites[index].facing = 1 - this.game.world.sprites[index].facing;
        }
    }
}
