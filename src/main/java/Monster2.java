/**
 * Drives one enemy actor through a per-tick state machine kept in speed, and reacts to snow,
 * catches and contact with the player. tick moves the monster and applies gravity and ground
 * snapping against stage tiles. It queues a new state in nextState, and the transition step inside
 * tick applies it, restarting counter0 and tmpBuffer[0]. setFrame and setFrameFromCounter copy a
 * frameTable row, picked through animTable, into the draw fields that render uses. progress holds
 * the snow level that addSnow raises: above 252 only a snow image is drawn and the monster skips
 * its own movement, and the level drops by one each tick. knockAway, checkHitBy and
 * collideWithPlayer send it into state 4, a tumbling arc that ends by clearing visible and setting
 * exited.
 */
public final class Monster2 extends Actor {

    // 몬스터 캐릭터 프레임 테이블
    private static short[][] frameTable;

    // 몬스터 애니메이션 테이블
    private static byte[][] animTable;

    // 로컬 틱
    private int ticksSinceWrap = 0;
    /**
     * Ticks spent in the current state. It is reset to 0 at each state change and raised only at
     * the end of a tick that reaches the state handlers, which time their wind-ups, jumps and
     * turns from it.
     */
    int counter0;

    static {
        // Each row holds an image index into frames, the x and y draw offsets, then values for
        // transform, frameExtra, drawAnchor and drawAlpha.
        frameTable = new short[][] {
            { 0, -16, -26, 0, 0, 0, 255 },
            { 0, -16, -26, 2, 0, 0, 255 },
            { 6, -17, -26, 0, 0, 0, 255 },
            { 6, -15, -26, 2, 0, 0, 255 },
            { 4, -16, -26, 0, 0, 0, 255 },
            { 4, -16, -26, 2, 0, 0, 255 },
            { 5, -16, -26, 0, 0, 0, 255 },
            { 5, -16, -26, 2, 0, 0, 255 },
            { 1, -16, -26, 0, 0, 0, 255 },
            { 2, -16, -26, 0, 0, 0, 255 },
            { 3, -16, -26, 0, 0, 0, 255 },
            { 1, -16, -26, 2, 0, 0, 255 },
            { 2, -16, -26, 2, 0, 0, 255 },
            { 3, -16, -26, 2, 0, 0, 255 },
            { 7, -16, -26, 0, 0, 0, 255 },
            { 7, -16, -26, 2, 0, 0, 255 },
            { 9, -16, -26, 0, 0, 0, 255 },
            { 10, -16, -26, 0, 0, 0, 255 },
            { 9, -16, -26, 2, 0, 0, 255 },
            { 10, -16, -26, 2, 0, 0, 255 },
            { 11, -16, -26, 0, 0, 0, 255 },
            { 12, -16, -26, 0, 0, 0, 255 },
            { 11, -16, -26, 2, 0, 0, 255 },
            { 12, -16, -26, 2, 0, 0, 255 },
            { 13, 0, -10, 0, 0, 3, 255 },
            { 14, 0, -10, 0, 0, 3, 255 },
            { 15, 0, -10, 0, 0, 3, 255 },
            { 16, 0, -10, 0, 0, 3, 255 },
            { 17, 0, -10, 0, 0, 3, 255 },
            { 18, 0, -10, 0, 0, 3, 255 },
            { 19, 0, -10, 0, 0, 3, 255 },
            { 20, 0, -10, 0, 0, 3, 255 },
            { 21, 0, -10, 0, 0, 3, 255 },
            { 19, 0, -10, 2, 0, 3, 255 },
            { 20, 0, -10, 2, 0, 3, 255 },
            { 21, 0, -10, 2, 0, 3, 255 },
            { 22, 0, -9, 0, 0, 3, 255 },
            { 23, 0, -10, 0, 0, 3, 255 },
            { 22, 0, -9, 2, 0, 3, 255 },
            { 23, 0, -9, 2, 0, 3, 255 }
        };

        // Each row lists frameTable row indices that play in order, and the step index wraps
        // modulo the row length, so row 8 loops 8, 9, 8, 10 and single-entry rows hold a still
        // pose. Most rows come in pairs, and the even row is used when facing is 0.
        animTable = new byte[][] {
            { 0 },
            { 1 },
            { 2 },
            { 3 },
            { 8, 4 },
            { 11, 5 },
            { 1, 6, },
            { 0, 7 },
            { 8, 9, 8, 10 },
            { 11, 12, 11, 13 },
            { 14 },
            { 15 },
            { 16, 17 },
            { 18, 19 },
            { 20, 21 },
            { 22, 23 },
            { 26, 26, 24, 25, 24, 25, 24, 25 },
            { 26, 27, 28, 29 },
            { 30, 31, 32, 32 },
            { 33, 34, 35, 35 },
            { 36, 37 },
            { 38, 39 }
        };
    }

    /**
     * One image sequence is shared per world: the first monster built fills frameImages[20] from
     * the PNG sequence, and later monsters reuse that array.
     */
    public Monster2(SnowGameCanvas stage, int itemType, int index) {
        this.stage = stage;
        this.index = index;
        this.itemType = itemType;

        offsetY = 24;
        if(this.stage.world.frameImages[20] != null) {
            this.frames = this.stage.world.frameImages[20];
        } else {
            this.stage.world.frameImages[20] = GraphicsUtil.loadImageSequence("MonData/RedMon1_.png", offsetY);
            this.frames = this.stage.world.frameImages[20];
        }

        // Bounds are 16 wide and 24 tall with the origin at the bottom centre, matching getWidth
        // and getHeight.
        setBounds(-8, -24, 16, 24);
    }

    // 특정위치에서 몬스터 활동
    public final void placeAt(int x, int y, int facing) {
        // 몬스터의 위치를 설정한다.
        this.facing = facing;
        // frameCount and targetY keep the start point, and setFrameSet leaves the monster in
        // falling state 1, facing the given way.
        this.frameCount = x;
        this.targetY = y;
        setFrameSet(this.facing);
        setPosition(x, y);
        // Patrol limits for walking: spinCounter is the left bound and extraCount the right.
        // Facing left at x = 100 gives 76..100 and facing right gives 100..124, so a placed
        // monster paces a 24-pixel strip on the side it faces.
        spinCounter = this.facing == 0 ? this.posX - 24 : this.posX;
        extraCount = this.facing == 1 ? this.posX + 24 : this.posX;
        markFinished();
    }

    /**
     * Unlike placeAt, this leaves finished unset and queues pendingState 2, so the first landing
     * plays squash state 6 before walking. The walking bounds span 0 to GraphicsUtil.originX.
     */
    final void launchAt(int x, int y, int facing) {
        this.facing = facing;
        this.frameCount = x;
        this.targetY = y;
        this.pendingState = 2;
        this.setFrameSet(this.facing);
        this.setPosition(x, y);
        this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
    }

    /**
     * Nothing is drawn while flag bit 2 is set. With flag bit 4 set, only the body frame is drawn,
     * whatever the snow level.
     */
    final void render() {
        if((this.getFlags() & 2) == 2) {
            return;
        }

        if((this.getFlags() & 4) == 4) {
            // 몬스터를 그린다.
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
            return;
        }

        // 몬스터를 그린다.
        if(this.progress <= 252) {
            // Above 252 the body is fully covered, so only the snow image shows.
            GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
        }

        // 보너스 이미지를 그린다.
        if(this.progress > 0) {
            // Snow image by level: 1..108 uses image 0, 109..216 image 1, 217..252 image 2, and
            // above 252 images 3 to 6.
            int bonusIndex = 0;
            int drawY = this.posY;
            if(this.progress > 252) {
                bonusIndex = 3;
                if(this.hopCount != 0) {
                    // hopCount steps the snowball image every 4 counts through 3, 4, 5, 6. For
                    // example, hopCount 9 gives (8 / 4) % 4 = 2, which is image 5.
                    bonusIndex = 3 + (this.hopCount - 1) / 4 % 4;
                }
            } else if(this.progress > 216) {
                bonusIndex = 2;
            } else if(this.progress > 108) {
                bonusIndex = 1;
            }

            // The snowball is raised 2 pixels in every roll phase except phase 2, which makes it
            // bob; with hopCount 0 it stays level.
            if(this.progress > 252 && this.hopCount != 0 && (this.hopCount - 1) / 4 % 4 != 2) {
                drawY -= 2;
            }

            // It is drawn 6 pixels below posY, the same point getCenterY returns.
            GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[bonusIndex], this.posX, drawY + 6, 33, 255);
        }
    }

    /**
     * Returns 1, or 0 while flag bit 2 is set. Steps run in this order: tumble, the finished
     * schedule, snow countdown, gravity, walking decisions, the state switch, then the per-state
     * handler. Several steps return early.
     */
    final int tick() {
        if((this.getFlags() & 2) == 2) {
            return 0;
        }

        // In state 4, offsetX counts ticks and offsetY2 indexes Actor.directionTable for the
        // vertical step. mode goes from 1 to 2 once offsetY2 reaches 141, and to 3 on touching
        // ground.
        if(4 == this.speed) {
            if(3 == this.mode) {
                // Mode 3 shows a new landing frame every 8 ticks, and after 32 ticks it clears
                // visible and sets exited. At tick 30 it adds an event of type
                // GraphicsUtil.randomBelow(15), half a body height above its feet.
                this.setFrame(this.facing == 1 ? 18 : 19, this.offsetX / 8);
                ++this.offsetX;
                if(this.offsetX >= 32) {
                    this.visible = false;
                    this.exited = true;
                } else if(this.offsetX == 30) {
                    GameLevel world = this.stage.world;
                    int eventType = GraphicsUtil.randomBelow(15);
                    int eventX = this.posX;
                    int eventY = this.posY;
                    world.addEvent(eventType, eventX, eventY - (24 >> 1));
                }

                return 1;
            }

            // These are the tile 8 pixels ahead in the facing direction and the tile just below
            // the feet; both the landing test and the bounce use them.
            int aheadX = (this.posX + (this.facing == 0 ? -8 : 8)) / this.stage.stageScene.tileWidth;
            int footY = (this.posY + 8) / this.stage.stageScene.tileHeight;
            int aheadTile = this.stage.stageScene.getTile(aheadX, footY);
            if(this.mode == 2) {
                int leftX = (this.posX - 7) / this.stage.stageScene.tileWidth;
                int rightX = (this.posX + 7) / this.stage.stageScene.tileWidth;
                int leftTile = this.stage.stageScene.getTile(leftX, footY);
                int rightTile = this.stage.stageScene.getTile(rightX, footY);
                // Landing is tested only in mode 2. It needs a blocked tile under either foot
                // edge, or tile 9 under the left edge while facing left, or tile 8 while facing
                // right, with the feet within 8 pixels of that row's top. The body is then pinned
                // 2 pixels above the row.
                if((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7) || this.facing == 0 && leftTile == 9 || this.facing == 1 && leftTile == 8)
                        && GraphicsUtil.abs(this.posY - footY * this.stage.stageScene.tileHeight) <= 8) {
                    this.posY = footY * this.stage.stageScene.tileHeight - 2;
                    this.mode = 3;
                    this.offsetX = 0;
                    return 1;
                }
            }

            // The monster bounces off the stage ends, 8 pixels in from each side, and off tiles 2,
            // 4, 5 and 6 ahead, by flipping facing.
            if(this.facing == 0 && this.posX <= 8 || this.facing == 1 && this.posX >= this.stage.stageScene.tileWidth * this.stage.stageScene.columns - 8) {
                this.facing = 1 - this.facing;
            } else if(aheadTile != 2 && aheadTile != 6) {
                if(aheadTile == 4) {
                    this.facing = 1 - this.facing;
                } else if(aheadTile == 5) {
                    this.facing = 1 - this.facing;
                }
            } else {
                this.facing = 1 - this.facing;
            }

            // Reaching the top while offsetY2 is below 71 mirrors the arc index as 142 - offsetY2,
            // so 30 becomes 112. During the first 18 ticks the body is also pushed down 16 pixels.
            if(this.posY <= 0 && this.offsetY2 < 71) {
                this.offsetY2 = 142 - this.offsetY2;
                if(this.offsetX < 18) {
                    this.posY += 16;
                }
            }

            // The index is held at 141, so directionTable is never read past it, and mode 2 lets
            // the landing test run.
            if(this.offsetY2 >= 141) {
                if(this.mode != 2) {
                    this.mode = 2;
                }

                this.offsetY2 = 141;
            }

            // Horizontal speed is 2 per tick. In the first 18 ticks, odd ticks add 1 more while
            // row 16 plays, and after that row 17 loops.
            this.translate(this.facing == 0 ? -2 : 2, Actor.directionTable[this.offsetY2]);
            if(this.offsetX < 18) {
                this.setFrame(16, this.offsetX >> 1);
                if(this.offsetX % 2 == 1) {
                    this.translate(this.facing == 0 ? -1 : 1, 0);
                }
            } else {
                this.setFrame(17, (this.offsetX >> 1) % 4);
            }

            ++this.offsetX;
            ++this.offsetY2;
            if(this.posY >= GraphicsUtil.height + 32) {
                this.posY = -32;
            }

            return 1;
        }

        // Schedule for a placed monster, driven by the shared Actor counters. With counterI 0 it
        // sets frame 10/11 while resetY is at least -8. At counterH = counterI + 1 it squashes. At
        // counterH 240 it drops finished and widens its bounds to 0..GraphicsUtil.originX.
        if(this.finished) {
            if(Actor.counterI == 0) {
                if(Actor.resetY >= -8) {
                    this.setFrame(this.facing == 0 ? 10 : 11, 0);
                }
            } else if(Actor.counterH == Actor.counterI + 1) {
                this.nextState = 6;
            } else if(Actor.counterH == 240) {
                this.finished = false;
                this.spinCounter = 0;
                this.extraCount = GraphicsUtil.originX;
            }
        }

        // Restarting ticksSinceWrap here makes a wrapped fall begin again from the slowest step.
        if(this.posY >= GraphicsUtil.height + 32) {
            this.posY = -32;
            this.ticksSinceWrap = 0;
        }

        // While carrying snow, the monster checks for a catch and falls on its own schedule, with
        // fallStartY taken at the current height on the first such tick.
        if(this.progress > 0) {
            this.checkCatch();
            if(this.fallStartY == -1) {
                this.fallStartY = this.posY;
            }

            if(this.fallStartY != -1) {
                int fallDistance = this.posY - this.fallStartY;
                // A negative distance means the monster wrapped to the top after fallStartY was
                // taken, so the tick count in ticksSinceWrap picks the speed instead.
                if(fallDistance < 0) {
                    // Buckets of ticksSinceWrap % 48: 0..5 move 1, 6..11 move one or two, 12..29
                    // two, 30..35 three, 36..47 four.
                    if(this.ticksSinceWrap % 48 < 6) {
                        this.translate(0, 1);
                    } else if(this.ticksSinceWrap % 48 < 12) {
                        this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                    } else if(this.ticksSinceWrap % 48 < 30) {
                        this.translate(0, 2);
                    } else if(this.ticksSinceWrap % 48 < 36) {
                        this.translate(0, 3);
                    } else if(this.ticksSinceWrap % 48 < 48) {
                        this.translate(0, 4);
                    }
                } else {
                    // Fall speed grows with distance from fallStartY: under 6 pixels it is 1 per
                    // tick, under 18 one or two, under 30 two, under 36 two or three, under 48
                    // three, then 4. The split steps take the lower value when
                    // GraphicsUtil.frameCount is 0.
                    if(fallDistance < 6) {
                        this.translate(0, 1);
                    } else if(fallDistance < 18) {
                        this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                    } else if(fallDistance < 30) {
                        this.translate(0, 2);
                    } else if(fallDistance < 36) {
                        this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                    } else if(fallDistance < 48) {
                        this.translate(0, 3);
                    } else {
                        this.translate(0, 4);
                    }
                }
            }

            // Below 252, the monster shakes between two frames every 4 frames, resets state and
            // clears fallStartY, so the fall above always measures 0 and moves 1. From 252 up, the
            // first tick only clears visibleOnly and later ticks call updateRiding.
            if(this.progress < 252) {
                this.setFrame(this.facing == 0 ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);
                if(this.state != 0) {
                    this.state = 0;
                }

                if(this.fallStartY != -1) {
                    this.fallStartY = -1;
                }
            } else if(this.visibleOnly) {
                this.visibleOnly = false;
            } else {
                this.updateRiding();
            }

            // Snow melts one unit per tick. Reaching 0 queues state 7, which applies this same
            // tick, while a level still above 252 ends the tick here.
            --this.progress;
            if(this.progress == 0) {
                this.nextState = 7;
            } else if(this.progress > 252) {
                return 1;
            }
        }

        // Gravity runs for monsters without snow unless they are in state 3, 9 or 10, and for
        // monsters with 1..251 snow. progress is already decremented here, so a level of 252 skips
        // this block.
        if(this.speed != 3 && this.progress == 0 && this.speed != 9 && this.progress == 0 && this.speed != 10 && this.progress == 0 || this.progress > 0 && this.progress < 252) {
            if(this.driftDir != 100) {
                this.driftDir = 0;
            }

            // Probes one pixel down and reads the tiles 10 pixels either side of centre at that
            // height.
            this.translate(0, 1);
            int leftX = (this.posX - 10) / this.stage.stageScene.tileWidth;
            int rightX = (this.posX + 10) / this.stage.stageScene.tileWidth;
            int rowY = this.posY / this.stage.stageScene.tileHeight;
            int leftTile = this.stage.stageScene.getTile(leftX, rowY);
            int rightTile = this.stage.stageScene.getTile(rightX, rowY);
            // The monster is airborne when neither foot is on a blocked tile, or the feet are more
            // than 2 pixels from the row top. This test counts only once landState is nonzero;
            // with landState 0 the monster is always snapped to its row. The probe pixel is taken
            // back first.
            if((!this.isBlockedTile(leftTile, this.posX - 7) && !this.isBlockedTile(rightTile, this.posX + 7) || GraphicsUtil.abs(this.posY - rowY * this.stage.stageScene.tileHeight) > 2) && this.landState != 0) {
                this.translate(0, -1);
                if(this.speed == 2) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }

                // A walking monster, or one with snow outside state 1, that loses the ground goes
                // to state 1. pendingState 2 makes it squash and walk again on landing.
                if(this.progress > 0 && this.speed != 1) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }

                if(this.fallStartY == -1) {
                    this.fallStartY = this.posY;
                }

                if(this.fallStartY != -1) {
                    int fallDistance = this.posY - this.fallStartY;
                    if(fallDistance < 0) {
                        if(this.ticksSinceWrap % 48 < 6) {
                            this.translate(0, 1);
                        } else if(this.ticksSinceWrap % 48 < 12) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                        } else if(this.ticksSinceWrap % 48 < 30) {
                            this.translate(0, 2);
                        } else if(this.ticksSinceWrap % 48 < 36) {
                            this.translate(0, 3);
                        } else if(this.ticksSinceWrap % 48 < 48) {
                            this.translate(0, 4);
                        }
                    } else {
                        if(fallDistance < 6) {
                            this.translate(0, 1);
                        } else if(fallDistance < 18) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                        } else if(fallDistance < 30) {
                            this.translate(0, 2);
                        } else if(fallDistance < 36) {
                            this.translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                        } else if(fallDistance < 48) {
                            this.translate(0, 3);
                        } else {
                            this.translate(0, 4);
                        }
                    }
                }
            } else {
                // On landing, a pending 2 becomes squash state 6. The feet snap to the row top:
                // with tileHeight 16, a posY of 37 becomes 32.
                if(this.pendingState == 2) {
                    this.nextState = 6;
                    this.pendingState = -1;
                }

                // progress is below 252 here, so landState always becomes 1, which lets the
                // airborne test act on later ticks.
                if(this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                    this.landState = 1;
                }

                this.fallStartY = -1;
                this.posY = rowY * this.stage.stageScene.tileHeight;
            }
        }

        // A monster with snow takes no walking or state action.
        if(this.progress > 0) {
            return 1;
        }

        // A turn is due near the bound in the facing direction, within 6 pixels for a placed
        // monster and 14 otherwise. With bounds 76..100 and margin 6, a monster facing left turns
        // once posX drops below 82.
        if(this.speed == 2) {
            boolean turn;
            if(this.finished) {
                if(!this.paused) {
                    this.paused = this.facing == 0 && this.posX - 6 < this.spinCounter || this.facing == 1 && this.posX + 6 > this.extraCount;
                }
                turn = this.paused;
            } else {
                if(!this.paused) {
                    this.paused = this.facing == 0 && this.posX - 14 < this.spinCounter || this.facing == 1 && this.posX + 14 > this.extraCount;
                    if(!this.paused) {
                        // Other sprites are checked only when the bound has not already forced a
                        // turn.
                        this.stage.world.collideSprite(this.index);
                    }
                }
                // collideSprite 호출 뒤의 값을 다시 읽는다.
                turn = this.paused;
            }

            // The turn flips facing at once and plays state 5. Clearing paused lets the next check
            // start fresh.
            if(turn) {
                this.nextState = 5;
                this.facing = 1 - this.facing;
                this.paused = false;
            } else {
                int tileX = this.posX / this.stage.stageScene.tileWidth;
                int tileY = (this.posY - 1) / this.stage.stageScene.tileHeight;
                int upperTile = this.stage.stageScene.getTile(tileX, tileY - 1);
                // If compareRowToPlayer returns 2 and a blocked tile sits in the row above the
                // head, other than tile 7, the monster squashes and then jumps with spare 0.
                if(this.compareRowToPlayer() == 2 && this.isBlockedTile(upperTile, this.posX)) {
                    if(upperTile != 7) {
                        this.nextState = 6;
                        this.pendingState = 3;
                        this.spare = 0;
                    }
                } else {
                    // This probes 6 pixels ahead at foot height. Tile 4 and tiles 41..49 count as
                    // a wall only in the tile's left half, and tile 5 and tiles 51..59 only in its
                    // right half, both strictly inside. For example, with tileWidth 16 and aheadX
                    // 3, point 50 hits tile 4 because 48 < 50 < 56, but not tile 5.
                    int aheadX = (this.posX + (this.facing == 0 ? -6 : 6)) / this.stage.stageScene.tileWidth;
                    int aheadY = (this.posY - 1) / this.stage.stageScene.tileHeight;
                    int aheadTile = this.stage.stageScene.getTile(aheadX, aheadY);
                    boolean onSlope = false;
                    if(aheadTile != 4 && (aheadTile <= 40 || aheadTile >= 50)) {
                        if((aheadTile == 5 || aheadTile > 50 && aheadTile < 60)
                                && this.posX + (this.facing == 0 ? -6 : 6) > aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2
                                && this.posX + (this.facing == 0 ? -6 : 6) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                            onSlope = true;
                        }
                    } else if(this.posX + (this.facing == 0 ? -6 : 6) > aheadX * this.stage.stageScene.tileWidth
                            && this.posX + (this.facing == 0 ? -6 : 6) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                        onSlope = true;
                    }

                    // Tiles 2, 3, 7 and 83, or a slope hit, turn the walker around through state
                    // 5.
                    if(aheadTile == 2 || aheadTile == 3 || aheadTile == 7 || aheadTile == 83 || onSlope) {
                        if(this.stage.stageScene.getTile(aheadX, aheadY - 1) != 0) {
                            this.stage.stageScene.getTile(aheadX, aheadY - 2);
                        }

                        this.nextState = 5;
                        this.facing = 1 - this.facing;
                    }
                }
            }
        }

        // 상태 전이
        if(this.nextState != -1) {
            // The new state's handler runs in this same tick, with counter0 and the animation step
            // at 0. States queued by the handlers below take effect next tick.
            this.speed = this.nextState;
            this.nextState = -1;
            this.tmpBuffer[0] = 0;
            this.counter0 = 0;
        }

        if(this.speed == 1) {
            this.setFrame(this.facing == 0 ? 2 : 3, 0);
        } else if(this.speed == 7) {
            // State 7 blinks between two frames every 4 frames, and after tick 31 it walks.
            this.setFrame(this.facing == 0 ? 14 : 15, GraphicsUtil.frameCount / 4 % 2);
            if(this.counter0 > 31) {
                this.nextState = 2;
            }
        } else if(this.speed == 6) {
            // Squash shows frame 0 on tick 0 and frame 1 for ticks 1..17. At tick 18 it starts the
            // queued jump if pendingState is 3, and otherwise walks.
            if(this.counter0 == 0) {
                this.setFrame(this.facing == 0 ? 4 : 5, 0);
            } else if(this.counter0 <= 17) {
                this.setFrame(this.facing == 0 ? 4 : 5, 1);
            } else if(this.counter0 == 18) {
                if(this.pendingState == 3) {
                    this.nextState = this.pendingState;
                    this.pendingState = -1;
                } else {
                    this.nextState = 2;
                }
            }
        } else if(this.speed == 2) {
            // An unplaced walker on the same tile row as the player queues charge state 9. The
            // player's row is measured at posY - 4 and the monster's at posY - 1.
            if(!this.finished && (this.stage.world.player.posY - 4) / this.stage.stageScene.tileHeight == (this.posY - 1) / this.stage.stageScene.tileHeight) {
                this.nextState = 9;
                this.pendingState = 1;
            }

            // Steps alternate 2 pixels on even ticks and 1 on odd ticks, 3 pixels per 2 ticks.
            // driftDir 1 or 2 adds an equal move up or down for a diagonal walk.
            int step;
            if(this.facing == 0) {
                if(this.counter0 % 2 == 1) {
                    step = -1;
                } else {
                    step = -2;
                }
            } else if(this.counter0 % 2 == 1) {
                step = 1;
            } else {
                step = 2;
            }

            this.translate(step, this.driftDir == 1 ? -step : this.driftDir == 2 ? step : 0);
            this.setFrameFromCounter(this.facing == 0 ? 8 : 9, this.tmpBuffer);
            // The animation advances every 4 ticks for a placed monster and every 2 otherwise.
            // setFrameFromCounter wraps tmpBuffer[0] back into the 4-step row.
            if(this.finished) {
                if(this.counter0 != 0 && this.counter0 % 4 == 0) {
                    this.tmpBuffer[0]++;
                }
            } else if(this.counter0 != 0 && this.counter0 % 2 == 0) {
                this.tmpBuffer[0]++;
            }
        } else if(this.speed == 5) {
            // Each turn frame lasts 12 ticks. tmpBuffer[0] reaches 2 at tick 24, which queues the
            // walk.
            this.setFrameFromCounter(this.facing == 0 ? 6 : 7, this.tmpBuffer);
            if(this.counter0 != 0 && this.counter0 % 12 == 0) {
                this.tmpBuffer[0]++;
            }

            if(this.tmpBuffer[0] == 2) {
                this.nextState = 2;
            }
        } else if(this.speed == 3) {
            // Jump paths are keyed by spare, and each ends by queuing fall state 1 with
            // pendingState 2. spare 0 rises straight: 9 ticks of 2, 12 of 1, then 1 on even ticks
            // 22..30, 35 pixels before falling at tick 32.
            this.setFrame(this.facing == 0 ? 10 : 11, 0);
            if(this.spare == 0) {
                if(this.counter0 < 9) {
                    this.translate(0, -2);
                } else if(this.counter0 < 21) {
                    this.translate(0, -1);
                } else if(this.counter0 < 32) {
                    if(this.counter0 % 2 == 0) {
                        this.translate(0, -1);
                    }
                } else if(this.counter0 == 32) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
            } else if(this.spare != 1 && this.spare != 2) {
                if(this.spare == 3 || this.spare == 4) {
                    if(this.counter0 > 17 && this.counter0 < 30) {
                        this.translate(this.facing == 0 ? -1 : 1, 0);
                    }

                    if(this.counter0 < 9) {
                        this.translate(0, -2);
                    } else if(this.counter0 < 21) {
                        this.translate(0, -1);
                    } else if(this.counter0 < 30) {
                        if(this.counter0 % 2 == 0) {
                            this.translate(0, -1);
                        }
                    } else if(this.counter0 == 30) {
                        this.nextState = 1;
                        this.pendingState = 2;
                    }
                }
            } else {
                // spare 1 or 2 moves 12 pixels forward on ticks 9..23 except multiples of 4. It
                // rises 17: 1 per tick to tick 10, then on even ticks 12..22, and it falls from
                // tick 24.
                if(this.counter0 > 8 && this.counter0 < 24 && this.counter0 % 4 != 0) {
                    this.translate(this.facing == 0 ? -1 : 1, 0);
                }

                if(this.counter0 < 11) {
                    this.translate(0, -1);
                } else if(this.counter0 < 24) {
                    if(this.counter0 % 2 == 0) {
                        this.translate(0, -1);
                    }
                } else if(this.counter0 == 24) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
            }
        } else if(this.speed == 9) {
            // State 9 winds up for 32 ticks, then dashes. It probes 14 pixels ahead with the
            // walking slope rule and stops at the bounds with margin 14, queuing state 10 when
            // blocked.
            if(this.counter0 < 32) {
                this.setFrame(this.facing == 0 ? 20 : 21, 0);
            } else {
                int aheadX = (this.posX + (this.facing == 0 ? -14 : 14)) / this.stage.stageScene.tileWidth;
                int aheadY = (this.posY - 1) / this.stage.stageScene.tileHeight;
                int aheadTile = this.stage.stageScene.getTile(aheadX, aheadY);
                boolean onSlope = false;
                if(aheadTile != 4 && (aheadTile <= 40 || aheadTile >= 50)) {
                    if((aheadTile == 5 || aheadTile > 50 && aheadTile < 60)
                            && this.posX + (this.facing == 0 ? -14 : 14) > aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2
                            && this.posX + (this.facing == 0 ? -14 : 14) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                        onSlope = true;
                    }
                } else if(this.posX + (this.facing == 0 ? -14 : 14) > aheadX * this.stage.stageScene.tileWidth
                        && this.posX + (this.facing == 0 ? -14 : 14) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                    onSlope = true;
                }

                boolean blocked;
                if(onSlope) {
                    blocked = true;
                } else if(aheadTile != 2 && aheadTile != 3 && aheadTile != 7) {
                    this.paused = this.facing == 0 && this.posX - 14 < this.spinCounter || this.facing == 1 && this.posX + 14 > this.extraCount;
                    blocked = this.paused;
                } else {
                    blocked = true;
                }

                if(blocked) {
                    this.nextState = 10;
                } else {
                    this.setFrame(this.facing == 0 ? 20 : 21, 1);
                    // Dash steps repeat 3, 3, 4, which is 10 pixels every 3 ticks.
                    if(this.counter0 % 3 == 0) {
                        this.translate(this.facing == 0 ? -3 : 3, 0);
                    } else if(this.counter0 % 3 == 1) {
                        this.translate(this.facing == 0 ? -3 : 3, 0);
                    } else if(this.counter0 % 3 == 2) {
                        this.translate(this.facing == 0 ? -4 : 4, 0);
                    }
                }
            }
        } else if(this.speed == 10) {
            this.setFrame(this.facing == 0 ? 20 : 21, 1);
            // This moves 3 up on even ticks and back down on odd ticks, ending level after 32
            // ticks. The tile at posY + 5 then decides: tile 1 or 7 gives state 7, and any other
            // tile gives a fall.
            if(this.counter0 < 32) {
                if(this.counter0 % 2 == 0) {
                    this.translate(0, -3);
                } else if(this.counter0 % 2 == 1) {
                    this.translate(0, 3);
                }
            } else if(this.counter0 == 32) {
                int tileX = this.posX / this.stage.stageScene.tileWidth;
                int tileY = (this.posY - 1 + 6) / this.stage.stageScene.tileHeight;
                int tile = this.stage.stageScene.getTile(tileX, tileY);
                if(tile == 1 || tile == 7) {
                    this.nextState = 7;
                } else {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
            }
        }

        // This is skipped on every early return, so only ticks that reach the handlers are
        // counted.
        this.counter0++;
        // ticksSinceWrap is capped at 48. It only drives the fall speed after a wrap past the bottom.
        if(this.ticksSinceWrap < 48) {
            ++this.ticksSinceWrap;
        }

        return 1;
    }

    // 좌우모습
    private void setFrameSet(int facing) {
        // Rows 2 and 3 are read directly rather than through animTable, and state 1 is forced, so
        // a placed monster starts by falling.
        short[] frame = frameTable[facing == 0 ? 2 : 3];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
        this.speed = 1;
    }

    // 애니메이션의 j번째 프레임을 적용
    private void setFrame(int i, int j) {
        // A negative step leaves the last frame in place. A step past the end wraps, so step 9 on
        // the 8-entry row 16 plays entry 1.
        if(j < 0) {
            return;
        }

        if(j >= animTable[i].length) {
            j %= animTable[i].length;
        }

        short[] frame = frameTable[animTable[i][j]];
        this.imageIndex = frame[0];
        this.frameOffsetX = frame[1];
        this.frameOffsetY = frame[2];
        this.transform = frame[3];
        this.frameExtra = frame[4];
        this.drawAnchor = frame[5];
        this.drawAlpha = frame[6];
    }

    // 카운터 배열의 첫 값으로 애니메이션 프레임을 적용
    private void setFrameFromCounter(int anim, int[] counter) {
        // Same lookup as setFrame, but the wrapped step is written back to counter[0], which keeps
        // the caller's counter inside the row.
        if(counter[0] < 0) {
            return;
        }

        if(counter[0] >= animTable[anim].length) {
            counter[0] %= animTable[anim].length;
        }

        short[] frame = frameTable[animTable[anim][counter[0]]];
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
        // The centre is 6 pixels below posY, the point where render draws the snow image.
        return this.posY + 6;
    }

    final int getWidth() {
        return 16;
    }

    final int getHeight() {
        return 24;
    }

    // 항상 true
    final boolean addSnow(int amount) {
        // Each hit scores 10 while the level is below 252. A hit crossing 252 adds 192 instead of
        // its amount: at 240, any amount above 12 gives 432, which takes 180 ticks to melt back to
        // 252.
        if(progress < 252) {
            GameLevel.addScore(10);
        }

        if(this.progress < 252 && this.progress + amount > 252) {
            this.progress += 192;
        } else {
            this.progress += amount;
        }

        return true;
    }

    // 몬스터가 붙잡혔을 경우
    public final void knockAway(int type, int spriteIndex) {
        // Starts the state 4 arc at index 0 in mode 1 and raises the body by half its height.
        SoundPlayer.playSound(12, 0);
        this.speed = 4;
        this.hidden = true;
        this.offsetX = 0;
        this.offsetY2 = 0;
        this.mode = 1;
        this.weight = 0;

        this.posY = this.posY - (24 >> 1);
        int popupScore;
        // The popup grows with the catching sprite's catch count, with at most 8 added, and a
        // nonzero variant always gets 8. The first catch shows 10 and the ninth onward 18.
        if((popupScore = this.stage.world.sprites[spriteIndex].catches) > 8 || this.stage.world.sprites[spriteIndex].variant != 0) {
            popupScore = 8;
        }

        GameLevel world = this.stage.world;
        int popupX = this.posX;
        int popupY = this.posY + 6;
        world.addScorePopup(popupScore + 10, popupX, popupY - (24 >> 1) + GraphicsUtil.randomBelow(3));
        // The count rises after the popup, so the same sprite's next catch is worth one more.
        ++this.stage.world.sprites[spriteIndex].catches;
    }

    final int collideWithPlayer() {
        // Returns 0 on every path and acts only through side effects. There is no contact when
        // flag bit 1 is set unless the player is dying and state is not 7, nor with flag bit 2,
        // during the tumble, or while the monster has snow and the player is not dying. The player
        // states listed below also block contact.
        if((this.getFlags() & 1) == 1 && (!this.stage.world.player.dying || this.state == 7)) {
            return 0;
        } else if((this.getFlags() & 2) == 2) {
            return 0;
        } else if(4 == this.speed) {
            return 0;
        } else if(!this.stage.world.player.dying && this.progress > 0) {
            return 0;
        } else if(this.stage.world.player.buildInputMask(2) != 0) {
            return 0;
        } else if(this.stage.world.player.state2 == 3) {
            return 0;
        } else if(this.stage.world.player.state2 == 100) {
            return 0;
        } else {
            int[] playerRect = new int[4];
            int[] monsterRect = new int[4];
            // A dying player gets a 48 by 48 box centred on its x, with its bottom at posY - 3.
            // Otherwise the player gets a 12 by 12 box ending at posY. The monster box is 12 by
            // 14, spanning posY - 16 to posY - 2.
            if(this.stage.world.player.dying) {
                playerRect[0] = this.stage.world.player.posX - 24;
                playerRect[1] = this.stage.world.player.posY - 3 - 48;
                playerRect[2] = 48;
                playerRect[3] = 48;
            } else {
                playerRect[0] = this.stage.world.player.posX - 6;
                playerRect[1] = this.stage.world.player.posY - 12;
                playerRect[2] = 12;
                playerRect[3] = 12;
            }

            monsterRect[0] = this.posX - 6;
            monsterRect[1] = this.posY - 16;
            monsterRect[2] = 12;
            monsterRect[3] = 14;
            if(GraphicsUtil.rectsIntersect(playerRect, monsterRect)) {
                if(this.stage.world.player.dying) {
                    // A full snowball registers with the player's stance unless flag bit 1 is set,
                    // then starts its own death. Any other monster tumbles with a fixed popup of
                    // 11, following knockAway's steps without the catch count.
                    if(this.progress > 252) {
                        if((this.getFlags() & 1) != 1) {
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
                        GameLevel world = this.stage.world;
                        int popupX = this.posX;
                        int popupY = this.posY + 6;
                        world.addScorePopup(11, popupX, popupY - (24 >> 1) + GraphicsUtil.randomBelow(3));
                    }

                    ++this.stage.world.hitCount;
                } else {
                    // A monster touching a player who is not dying kills the player.
                    this.stage.world.player.startDeath(0);
                }
            }

            return 0;
        }
    }

    /**
     * Any snow, even one unit, counts.
     */
    @Override
    final boolean isSnowed() {
        return this.progress > 0;
    }

    public final void checkHitBy(int i) {
        if(stage.world.sprites[i] == null) {
            return;
        }
        int otherX = stage.world.sprites[i].getCenterX();
        int otherY = stage.world.sprites[i].getCenterY();
        // The other sprite's box is 24 by 24, centred on its x with its bottom at its centre y.
        // This monster's box is 16 by 24 and ends 6 pixels below posY. Any overlap knocks the
        // monster away and credits that sprite.
        otherX -= 12;
        otherY -= 24;
        int px = this.posX;
        int py = this.posY + 6;
        int width = 16;
        int height = 24;
        if(GraphicsUtil.rectsOverlap(otherX, otherY, 24, 24, px - (width >> 1), py - height, width, height)) {
            knockAway(9, i);
        }
    }
}
