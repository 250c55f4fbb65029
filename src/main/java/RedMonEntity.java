/**
 * An enemy actor that patrols, jumps, falls and gets stunned, driven by tick as a state machine
 * keyed by speed. A state change is queued in nextState and applied partway through tick, which
 * resets waitTicks and tmpBuffer[0]. setFrame and setFrameFromCounter map an animation sequence in
 * frameIndexTable to a record in frameTable, which render then draws. addSnow raises progress,
 * tick counts it down, and values above 252 stun the body and draw an overlay. knockAway or a
 * contact in collideWithPlayer switches to state 4, an arc flight that ends in a landing
 * animation; placeAt or launchAt must run first to set position, frames and patrol limits.
 */
public final class RedMonEntity extends Actor {

   // Frame table: each record stores one displayable frame state.
   private static short[][] frameTable = new short[][]{
      new short[]{0, -16, -26, 0, 0, 0, 255},
      new short[]{0, -16, -26, 2, 0, 0, 255},
      new short[]{6, -16, -26, 0, 0, 0, 255},
      new short[]{6, -16, -26, 2, 0, 0, 255},
      new short[]{4, -16, -26, 0, 0, 0, 255},
      new short[]{4, -16, -26, 2, 0, 0, 255},
      new short[]{5, -16, -26, 0, 0, 0, 255},
      new short[]{5, -16, -26, 2, 0, 0, 255},
      new short[]{1, -16, -26, 0, 0, 0, 255},
      new short[]{2, -16, -26, 0, 0, 0, 255},
      new short[]{3, -16, -26, 0, 0, 0, 255},
      new short[]{1, -16, -26, 2, 0, 0, 255},
      new short[]{2, -16, -26, 2, 0, 0, 255},
      new short[]{3, -16, -26, 2, 0, 0, 255},
      new short[]{7, -16, -26, 0, 0, 0, 255},
      new short[]{7, -16, -26, 2, 0, 0, 255},
      new short[]{9, -16, -26, 0, 0, 0, 255},
      new short[]{10, -16, -26, 0, 0, 0, 255},
      new short[]{9, -16, -26, 2, 0, 0, 255},
      new short[]{10, -16, -26, 2, 0, 0, 255},
      new short[]{11, -16, -26, 0, 0, 0, 255},
      new short[]{12, -16, -26, 0, 0, 0, 255},
      new short[]{11, -16, -26, 2, 0, 0, 255},
      new short[]{12, -16, -26, 2, 0, 0, 255},
      new short[]{13, 0, -10, 0, 0, 3, 255},
      new short[]{14, 0, -10, 0, 0, 3, 255},
      new short[]{15, 0, -10, 0, 0, 3, 255},
      new short[]{16, 0, -10, 0, 0, 3, 255},
      new short[]{17, 0, -10, 0, 0, 3, 255},
      new short[]{18, 0, -10, 0, 0, 3, 255},
      new short[]{19, 0, -10, 0, 0, 3, 255},
      new short[]{20, 0, -10, 0, 0, 3, 255},
      new short[]{21, 0, -10, 0, 0, 3, 255},
      new short[]{19, 0, -10, 2, 0, 3, 255},
      new short[]{20, 0, -10, 2, 0, 3, 255},
      new short[]{21, 0, -10, 2, 0, 3, 255}
   };

   // Animation sequences: each entry lists indices into frameTable.
   private static byte[][] frameIndexTable = new byte[][]{
      new byte[]{0}, 
      new byte[]{1}, 
      new byte[]{2}, 
      new byte[]{3}, 
      new byte[]{8, 4}, 
      new byte[]{11, 5}, 
      new byte[]{1, 6}, 
      new byte[]{0, 7}, 
      new byte[]{8, 9, 8, 10}, 
      new byte[]{11, 12, 11, 13}, 
      new byte[]{14}, 
      new byte[]{15}, 
      new byte[]{16, 17}, 
      new byte[]{18, 19}, 
      new byte[]{20, 21}, 
      new byte[]{22, 23}, 
      new byte[]{26, 26, 24, 25, 24, 25, 24, 25}, 
      new byte[]{26, 27, 28, 29}, 
      new byte[]{30, 31, 32, 32}, 
      new byte[]{33, 34, 35, 35}
   };

   /**
    * startX and startY keep the position passed to placeAt or launchAt; nothing else in the shown
    * code writes them.
    */
   int startX;
   int startY;
   /**
    * Chooses the rise profile in state 3: 0 goes straight up, 1 or 2 is the short forward jump,
    * and 3 or 4 the high forward jump; the facing value picks the odd or even member of each pair.
    */
   int jumpKind;
   
   /**
    * The image sequence is loaded once into stage.world.frameImages[0] and reused by every later
    * instance. offsetY is set to 28 first because it is passed to the loader.
    */
   public RedMonEntity(SnowGameCanvas stage, int subType, int index) {
      this.stage = stage;
      this.index = index;
      this.itemType = subType;
      this.offsetY = 28;
      if(this.stage.world.frameImages[0] != null) {
         this.frames = this.stage.world.frameImages[0];
      } else {
         this.stage.world.frameImages[0] = GraphicsUtil.loadImageSequence("MonData/RedMon_.png", this.offsetY);
         this.frames = this.stage.world.frameImages[0];
      }

      // The 16 by 24 box above the foot point matches getWidth and getHeight.
      this.setBounds(-8, -24, 16, 24);
   }

   /**
    * Patrol limits come from posX after setPosition. Facing 0 gives spinCounter = posX - 24 and
    * extraCount = posX; facing 1 gives posX and posX + 24. For example, posX 100 facing 0 patrols
    * between 76 and 100.
    */
   public final void placeAt(int startX, int startY, int facing) {
      this.facing = facing;
      this.startX = startX;
      this.startY = startY;
      this.setBaseFrames(this.facing);
      this.setPosition(startX, startY);
      this.spinCounter = this.facing == 0?this.posX - 24:this.posX;
      this.extraCount = this.facing == 1?this.posX + 24:this.posX;
      this.markFinished();
   }

    /**
     * pendingState 2 makes the next landing in tick queue state 6 before walking. Patrol limits
     * are widened to the span from 0 to GraphicsUtil.originX.
     */
    final void launchAt(int x, int y, int facing) {
      this.facing = facing;
      this.startX = x;
      this.startY = y;
      this.pendingState = 2;
      this.setBaseFrames(this.facing);
      this.setPosition(x, y);
      this.spinCounter = 0;
      this.extraCount = GraphicsUtil.originX;
   }

    /**
     * Flag bit 2 suppresses all drawing, and flag bit 4 draws only the body with no overlay.
     * Otherwise the body and an overlay chosen by progress are drawn.
     */
    final void render() {
      if((getFlags() & 2) == 2) {
         return;
      }

      if((getFlags() & 4) == 4) {
         GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
         return;
      }

      // Once progress exceeds 252 the body is not drawn, only the overlay.
      if(this.progress <= 252) {
         GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + Actor.resetY, this.transform, this.drawAnchor, this.drawAlpha);
      }

      // The overlay frame follows progress: 1 to 108 gives frame 0, 109 to 216 frame 1, 217 to 252
      // frame 2, and above 252 frame 3 or the hopCount cycle. For example, progress 150 shows
      // frame 1.
      if(this.progress > 0) {
         int bonusFrame = 0;
         int drawY = this.posY;
         if(this.progress > 252) {
            bonusFrame = 3;
            if(this.hopCount != 0) {
               // Frames cycle through 3..6, changing every 4 counts of hopCount, so bonusImages
               // must hold at least 7 entries.
               bonusFrame = 3 + (this.hopCount - 1) / 4 % 4;
            }
         } else if(this.progress > 216) {
            bonusFrame = 2;
         } else if(this.progress > 108) {
            bonusFrame = 1;
         }

         // The 2-pixel lift applies on three of the four cycle steps; hopCount 9 gives (8/4)%4 = 2,
         // the one step drawn at base height.
         if(this.progress > 252 && this.hopCount != 0 && (this.hopCount - 1) / 4 % 4 != 2) {
            drawY -= 2;
         }

         // The overlay is placed at posY + 6, the same point getCenterY reports, with anchor 33
         // and full alpha.
         GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[bonusFrame], this.posX, drawY + 6, 33, 255);
      }
   }

    /**
     * Returns 0 only when flag bit 2 is set and 1 on every other path. The state 4 branch returns
     * before any of the ground, stun or patrol logic runs.
     */
    final int tick() {
      if((getFlags() & 2) == 2) {
         return 0;
      }

      if(4 == this.speed) {
         if(3 == this.mode) {
            // offsetX/8 steps through the 4 frames over 32 calls; at 30 an event is added, at 32
            // the body is hidden and marked finished.
            this.setFrame(this.facing == 1?18:19, this.offsetX / 8);
            ++this.offsetX;
            if(this.offsetX >= 32) {
               this.visible = false;
               this.exited = true;
            } else if(this.offsetX == 30) {
               this.stage.world.addEvent(GraphicsUtil.randomBelow(15), this.posX, this.posY - (24 >> 1));
            }

            return 1;
         }

         // The probe sits 8 px ahead in the facing direction, on the row under posY + 8, and its
         // tile decides whether the flight turns around.
         int aheadX = (this.posX + (this.facing == 0?-8:8)) / this.stage.stageScene.tileWidth;
         int tileY = (this.posY + 8) / this.stage.stageScene.tileHeight;
         int aheadTile = this.stage.stageScene.getTile(aheadX, tileY);
         if(this.mode == 2) {
            int leftX = (this.posX - 7) / this.stage.stageScene.tileWidth;
            int rightX = (this.posX + 7) / this.stage.stageScene.tileWidth;
            int leftTile = this.stage.stageScene.getTile(leftX, tileY);
            int rightTile = this.stage.stageScene.getTile(rightX, tileY);
            // Landing counts only within 8 px of the top of the row under posY + 8; the body is
            // placed 2 px above it and the death animation restarts from offsetX 0.
            if((this.isBlockedTile(leftTile, this.posX - 7) || this.isBlockedTile(rightTile, this.posX + 7) || this.facing == 0 && leftTile == 9 || this.facing == 1 && leftTile == 8) && GraphicsUtil.abs(this.posY - tileY * this.stage.stageScene.tileHeight) <= 8) {
               this.posY = tileY * this.stage.stageScene.tileHeight - 2;
               this.mode = 3;
               this.offsetX = 0;
               return 1;
            }
         }

         // The flight reverses within 8 px of either stage edge, where the right edge is tileWidth
         // * columns. It also reverses when the tile ahead is 2, 4, 5 or 6; any other tile keeps
         // the direction.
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

         // Reaching the top while still in the first half of the arc mirrors offsetY2 into the
         // second half, e.g. 30 becomes 112, so the flight turns downward.
         if(this.posY <= 0 && this.offsetY2 < 71) {
            this.offsetY2 = 142 - this.offsetY2;
            if(this.offsetX < 18) {
               this.posY += 16;
            }
         }

         // offsetY2 is clamped at 141, so Actor.directionTable is never read past that index;
         // mode 2 enables the landing test above.
         if(this.offsetY2 >= 141) {
            if(this.mode != 2) {
               this.mode = 2;
            }

            this.offsetY2 = 141;
         }

         // Each call moves 2 px horizontally, plus the vertical step stored at
         // directionTable[offsetY2]. offsetY2 rises by one per call, so the arc is read from that
         // table in order.
         this.translate(this.facing == 0? -2 : 2, Actor.directionTable[this.offsetY2]);
         // During the first 18 calls, sequence 16 is stepped every 2 calls; index 8 wraps to 0
         // because the sequence has 8 entries. Odd calls add 1 more px, so the early flight covers
         // 3 px on those calls.
         if(this.offsetX < 18) {
            this.setFrame(16, this.offsetX >> 1);
            if(this.offsetX % 2 == 1) {
               this.translate(this.facing == 0? -1 : 1, 0);
            }
         } else {
            this.setFrame(17, (this.offsetX >> 1) % 4);
         }

         ++this.offsetX;
         ++this.offsetY2;
         // Falling past the screen bottom by 32 px wraps the body back to 32 px above the top.
         if(this.posY >= GraphicsUtil.height + 32) {
            this.posY = -32;
         }

         return 1;
      }

      // This block is driven by the shared counters Actor.counterI and Actor.counterH. When
      // counterH reaches 240, finished is cleared and the patrol limits widen to 0 through
      // GraphicsUtil.originX.
      if(this.finished) {
         if(Actor.counterI == 0) {
            if(Actor.resetY >= -8) {
               this.setFrame(this.facing == 0?10:11, 0);
            }
         } else if(Actor.counterH == Actor.counterI + 1) {
            this.nextState = 6;
         } else if(Actor.counterH == 240) {
            this.finished = false;
            this.spinCounter = 0;
            this.extraCount = GraphicsUtil.originX;
         }
      }

      // While progress is positive, checkCatch runs on every call. Below 252 the frame alternates
      // within sequence 12 or 13 every 4 frameCount steps, and state and fallStartY are reset.
      // Above 252, a set visibleOnly flag skips updateRiding for exactly one call.
      if(this.progress > 0) {
         this.checkCatch();
         if(this.progress < 252) {
            this.setFrame(this.facing == 0?12:13, GraphicsUtil.frameCount % 8 / 4);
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

         // progress counts down once per call and queues state 7 on reaching 0. While it is above
         // 252 the call ends here, so gravity and patrol do not run.
         --this.progress;
         if(this.progress == 0) {
            this.nextState = 7;
         } else if(this.progress > 252) {
            return 1;
         }
      }

      // Ground handling runs when the body is not in state 3 with progress 0, or while progress
      // lies strictly between 0 and 252. A stunned body above 252 returned earlier, and a jumping
      // body moves only by its own profile.
      if(this.speed != 3 && this.progress == 0 || this.progress > 0 && this.progress < 252) {
         // Any driftDir other than 100 is cleared before each probe, so a slope step only lasts
         // while a slope branch below sets it again.
         if(this.driftDir != 100) {
            this.driftDir = 0;
         }

         // The body is moved 1 px down as a probe, and the two foot corners at posX - 7 and posX +
         // 7 are read on row posY / tileHeight.
         this.translate(0, 1);
         int leftX = (this.posX - 7) / this.stage.stageScene.tileWidth;
         int rightX = (this.posX + 7) / this.stage.stageScene.tileWidth;
         int tileY = this.posY / this.stage.stageScene.tileHeight;
         int leftTile = this.stage.stageScene.getTile(leftX, tileY);
         int rightTile = this.stage.stageScene.getTile(rightX, tileY);
         // When the corner tiles are 8 and 9, the body snaps to the row top. A pending 2 queues
         // state 6, and a pending 8 resumes walking with the fall bookkeeping cleared.
         if(leftTile == 8 && rightTile == 9) {
            if(this.pendingState == 2) {
               this.nextState = 6;
               this.pendingState = -1;
            }

            if(this.pendingState == 8) {
               this.nextState = 2;
               this.state = 0;
               this.fallTicks = 0;
               this.fallStartY = -1;
               this.pendingState = -1;
            }

            // A stunned body that has fallen more than 48 px from fallStartY starts its fall
            // handling through startFall.
            if(this.progress > 252 && this.fallStartY != -1 && this.posY - this.fallStartY > 48) {
               this.startFall();
            }

            this.posY = tileY * this.stage.stageScene.tileHeight;
         } else if(rightTile != 8 && (leftTile != 8 || rightTile != 81) && rightTile != 82) {
            if(leftTile != 9 && (rightTile != 9 || leftTile != 91) && leftTile != 92) {
               // Falling needs landState to be non-zero; it is 0 after a slope landing, 1 on flat
               // ground and 2 while airborne.
               if((!this.isBlockedTile(leftTile, this.posX - 7) && !this.isBlockedTile(rightTile, this.posX + 7) || GraphicsUtil.abs(this.posY - tileY * this.stage.stageScene.tileHeight) > 2) && this.landState != 0) {
                  // The 1 px probe step is undone before the real fall speed is applied. Falling
                  // from walking (state 2), or while snowed and not already in state 1, queues
                  // state 1 with pendingState 2, so the landing passes through state 6.
                  this.translate(0, -1);
                  if(this.speed == 2) {
                     this.nextState = 1;
                     this.pendingState = 2;
                  }

                  if(this.progress > 0 && this.speed != 1) {
                     this.nextState = 1;
                     this.pendingState = 2;
                  }

                  // fallStartY holds the height where the fall began; -1 means not falling.
                  if(this.fallStartY == -1) {
                     this.fallStartY = this.posY;
                  }

                  if(this.fallStartY != -1) {
                     // Fall speed grows with the distance fallen: 1 px per call under 6, 1 or 2
                     // under 18, 2 under 30, 2 or 3 under 36, 3 under 48, then 4 at most. For
                     // example, 20 px fallen moves 2 px per call.
                     int fallen = this.posY - this.fallStartY;
                     if(fallen < 6) {
                        this.translate(0, 1);
                     } else if(fallen < 18) {
                        this.translate(0, GraphicsUtil.frameCount == 0?1:2);
                     } else if(fallen < 30) {
                        this.translate(0, 2);
                     } else if(fallen < 36) {
                        this.translate(0, GraphicsUtil.frameCount == 0?2:3);
                     } else if(fallen < 48) {
                        this.translate(0, 3);
                     } else {
                        this.translate(0, 4);
                     }
                  }

                  this.landState = 2;
               } else {
                  // On landing, a pending 2 becomes state 6, the fall start is cleared and the
                  // body snaps to the top of the row.
                  if(this.pendingState == 2) {
                     this.nextState = 6;
                     this.pendingState = -1;
                  }

                  // After a stunned fall of more than 48 px landState is left unchanged.
                  if(this.progress <= 252 || this.fallStartY == -1 || this.posY - this.fallStartY <= 48) {
                     this.landState = 1;
                  }

                  this.fallStartY = -1;
                  this.posY = tileY * this.stage.stageScene.tileHeight;
               }
            } else {
               // Slope rising to the left: ground height follows the x offset inside the tile.
               int slope = this.posX - 7 - leftX * this.stage.stageScene.tileWidth;
               if(leftTile == 92) {
                  --tileY;
                  this.translate(0, slope);
               }

               if(rightTile == 9 && leftTile == 91) {
                  if(this.facing == 1) {
                     this.translate(0, slope);
                     --tileY;
                  } else if(this.facing == 0) {
                     this.translate(0, -(this.posY - tileY * this.stage.stageScene.tileHeight));
                     --tileY;
                  }
               }

               int groundY = tileY * this.stage.stageScene.tileHeight + slope;
               // The body snaps when it reaches the ground height, or when it was already grounded
               // (landState 1), so walking onto the slope keeps contact. driftDir 2 makes state 2
               // move 1 px down for each 1 px right.
               if(this.posY >= groundY || this.landState == 1) {
                  this.driftDir = 2;
                  this.setY(groundY);
                  if(this.pendingState == 2) {
                     this.nextState = 6;
                     this.pendingState = -1;
                  } else if(this.speed != 2) {
                     this.nextState = 2;
                     this.pendingState = -1;
                  }

                  this.landState = 0;
               }
            }
         } else {
            // Slope rising to the right: ground height follows the x offset inside the tile.
            int slope = this.posX + 7 - rightX * this.stage.stageScene.tileWidth;
            if(rightTile == 82) {
               --tileY;
               this.translate(0, -slope);
            }

            if(leftTile == 8 && rightTile == 81) {
               if(this.facing == 1) {
                  this.translate(0, -slope);
                  --tileY;
               } else if(this.facing == 0) {
                  this.translate(0, -(this.posX - rightX * this.stage.stageScene.tileWidth));
                  --tileY;
               }

               this.landState = 0;
            }

            int groundY = tileY * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - slope);
            // driftDir 1 makes state 2 climb while moving right. When state 6 is queued here,
            // driftDir 100 survives the reset at the top of the next call, and state 6 turns it
            // back into 1 when it finishes.
            if(this.posY >= groundY || this.landState == 1) {
               this.driftDir = 1;
               this.setY(groundY);
               if(this.pendingState == 2) {
                  this.nextState = 6;
                  this.pendingState = -1;
                  this.driftDir = 100;
               } else if(this.speed != 2) {
                  this.nextState = 2;
                  this.pendingState = -1;
               }

               this.landState = 0;
            }
         }
      }

      if(this.posY >= GraphicsUtil.height + 32) {
         this.posY = -32;
      }

      // While progress is positive, the call ends here. This skips patrol, the state switch and
      // the waitTicks increment, so the current state's animation is frozen.
      if(this.progress > 0) {
         return 1;
      }

      // Patrol logic runs only in walking state 2. It decides between continuing, jumping (state 6
      // with pendingState 3 and a jumpKind) and turning (state 5 with facing flipped).
      patrol:
      if(this.speed == 2) {
         if(!this.paused) {
            // spinCounter and extraCount hold the left and right patrol limits; the right test
            // allows 12 px here but 8 px in the random-jump test below.
            this.paused = this.facing == 0 && this.posX - 8 < this.spinCounter || this.facing == 1 && this.posX + 12 > this.extraCount;
            boolean blocked;
            if(this.paused) {
               blocked = this.paused;
            } else {
               this.stage.world.collideSprite(this.index);
               blocked = this.paused;
            }

            if(!blocked) {
               int tileX = this.posX / this.stage.stageScene.tileWidth;
               int tileY = (this.posY - 1) / this.stage.stageScene.tileHeight;
               int aboveTile = this.stage.stageScene.getTile(tileX, tileY - 1);
               // If compareRowToPlayer returns 2 and the tile above is blocked, a straight-up jump
               // (jumpKind 0) is queued.
               if(this.compareRowToPlayer() == 2 && this.isBlockedTile(aboveTile, this.posX)) {
                  this.nextState = 6;
                  this.pendingState = 3;
                  this.jumpKind = 0;
                  break patrol;
               }

               // The probe sits 6 px ahead. Tiles 4 and 41 to 49 block only when the probe is in
               // the left half of the tile, and tiles 5 and 51 to 59 only in the right half, which
               // sets halfBlocked.
               int aheadX = (this.posX + (this.facing == 0?-6:6)) / this.stage.stageScene.tileWidth;
               int aheadY = (this.posY - 1) / this.stage.stageScene.tileHeight;
               int aheadTile = this.stage.stageScene.getTile(aheadX, aheadY);
               int halfBlocked = 0;
               if(aheadTile != 4 && (aheadTile <= 40 || aheadTile >= 50)) {
                  if((aheadTile == 5 || aheadTile > 50 && aheadTile < 60) && this.posX + (this.facing == 0?-6:6) > aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2 && this.posX + (this.facing == 0?-6:6) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth) {
                     halfBlocked = 1;
                  }
               } else if(this.posX + (this.facing == 0?-6:6) > aheadX * this.stage.stageScene.tileWidth && this.posX + (this.facing == 0?-6:6) < aheadX * this.stage.stageScene.tileWidth + this.stage.stageScene.tileWidth / 2) {
                  halfBlocked = 1;
               }

               // Only tiles 2, 3, 7 and 83, or a half block, count as an obstacle; any other tile
               // lets the walk continue unchanged.
               if(aheadTile != 2 && aheadTile != 3 && aheadTile != 7 && aheadTile != 83 && halfBlocked == 0) {
                  break patrol;
               }

               // One free tile above the obstacle gives the short jump (jumpKind 1 or 2), two free
               // tiles the high jump (3 or 4); otherwise the body turns.
               if(this.stage.stageScene.getTile(aheadX, aheadY - 1) == 0) {
                  this.nextState = 6;
                  this.pendingState = 3;
                  this.jumpKind = this.facing == 0?1:2;
                  break patrol;
               }

               if(this.stage.stageScene.getTile(aheadX, aheadY - 2) == 0) {
                  this.nextState = 6;
                  this.pendingState = 3;
                  this.jumpKind = this.facing == 0?3:4;
                  break patrol;
               }

               this.nextState = 5;
               this.facing = 1 - this.facing;
               break patrol;
            }
         }

         // This is reached when paused is set. At a patrol limit, and when randomBelow(10) % 10 is
         // 1, a straight jump is queued if the tile above is 1 with 0 above it and finished is
         // clear; every other case turns around.
         if((this.facing == 0 && this.posX - 8 < this.spinCounter || this.facing == 1 && this.posX + 8 > this.extraCount) && GraphicsUtil.randomBelow(10) % 10 == 1) {
            int tileX = this.posX / this.stage.stageScene.tileWidth;
            int tileY = (this.posY - 1) / this.stage.stageScene.tileHeight;
            if(this.stage.stageScene.getTile(tileX, tileY - 1) == 1 && this.stage.stageScene.getTile(tileX, tileY - 2) == 0 && !this.finished) {
               this.nextState = 6;
               this.pendingState = 3;
               this.jumpKind = 0;
            } else {
               this.nextState = 5;
               this.facing = 1 - this.facing;
            }
         } else {
            this.nextState = 5;
            this.facing = 1 - this.facing;
         }

         // paused is cleared so the next call tests the limits again.
         this.paused = false;
      }

      // waitTicks and tmpBuffer[0] count from 0 in each new state.
      if(this.nextState != -1) {
         this.speed = this.nextState;
         this.nextState = -1;
         this.tmpBuffer[0] = 0;
         this.waitTicks = 0;
      }

      // State 1 only shows a fixed frame; it ends when the ground handling above detects a
      // landing.
      if(this.speed == 1) {
         this.setFrame(this.facing == 0?2:3, 0);
      } else if(this.speed == 7) {
         // State 7 alternates two frames every 4 frameCount steps and returns to walking once
         // waitTicks passes 31, which is after 32 calls.
         this.setFrame(this.facing == 0?14:15, GraphicsUtil.frameCount / 4 % 2);
         if(this.waitTicks > 31) {
            this.nextState = 2;
         }
      } else if(this.speed == 6) {
         // State 6 holds frame 0 on its first call and frame 1 through waitTicks 17. At 18 it
         // moves to the pending jump (state 3), or to walking with driftDir 100 or 200 converted
         // to 1 or 2.
         if(this.waitTicks == 0) {
            this.setFrame(this.facing == 0?4:5, 0);
         } else if(this.waitTicks <= 17) {
            this.setFrame(this.facing == 0?4:5, 1);
         } else if(this.waitTicks == 18) {
            if(this.pendingState == 3) {
               this.nextState = this.pendingState;
               this.pendingState = -1;
            } else {
               if(this.driftDir == 100) {
                  this.driftDir = 1;
               } else if(this.driftDir == 200) {
                  this.driftDir = 2;
               }

               this.nextState = 2;
            }
         }
      } else if(this.speed == 2) {
         // Walking alternates steps of 2 px and 1 px, an average of 1.5 px per call. On a slope
         // the vertical step equals the horizontal one, with its sign chosen by driftDir. driftDir
         // 1 or 2 also adds a diagonal 1 px step on every third frameCount.
         if(this.driftDir == 1) {
            if(GraphicsUtil.frameCount % 3 == 1) {
               this.translate(-1, 1);
            }
         } else if(this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
            this.translate(1, 1);
         }

         int stepX;
         if(this.facing == 0) {
            if(this.waitTicks % 2 == 1) {
               stepX = -1;
            } else {
               stepX = -2;
            }
         } else if(this.waitTicks % 2 == 1) {
            stepX = 1;
         } else {
            stepX = 2;
         }

         this.translate(stepX, this.driftDir == 1?-stepX:(this.driftDir == 2?stepX:0));
         this.setFrameFromCounter(this.facing == 0?8:9, this.tmpBuffer);
         // The walk animation advances every 2 calls, or every 4 while finished is set;
         // setFrameFromCounter wraps the counter at the sequence length.
         if(this.finished) {
            if(this.waitTicks != 0 && this.waitTicks % 4 == 0) {
               ++this.tmpBuffer[0];
            }
         } else if(this.waitTicks != 0 && this.waitTicks % 2 == 0) {
            ++this.tmpBuffer[0];
         }
      } else if(this.speed == 5) {
         // The turn animation steps every 12 calls, and tmpBuffer[0] reaches 2 at waitTicks 24,
         // which queues walking again.
         this.setFrameFromCounter(this.facing == 0?6:7, this.tmpBuffer);
         if(this.waitTicks != 0 && this.waitTicks % 12 == 0) {
            ++this.tmpBuffer[0];
         }

         if(this.tmpBuffer[0] == 2) {
            this.nextState = 2;
         }
      } else if(this.speed == 3) {
         this.setFrame(this.facing == 0?10:11, 0);
         // The straight jump rises 2 px for waitTicks 0 to 8, 1 px for 9 to 20, and 1 px on even
         // ticks 22 to 30: 18 + 12 + 5 = 35 px. At 32 it hands over to state 1 with pendingState
         // 2, so gravity brings it down.
         if(this.jumpKind == 0) {
            if(this.waitTicks < 9) {
               this.translate(0, -2);
            } else if(this.waitTicks < 21) {
               this.translate(0, -1);
            } else if(this.waitTicks < 32 && this.waitTicks % 2 == 0) {
               this.translate(0, -1);
            } else if(this.waitTicks == 32) {
               this.nextState = 1;
               this.pendingState = 2;
            }
         } else if(this.jumpKind != 1 && this.jumpKind != 2) {
            // The high jump rises the same way up to tick 29, for 34 px, and moves 1 px forward on
            // ticks 18 to 29, for 12 px. It ends at tick 30.
            if(this.jumpKind == 3 || this.jumpKind == 4) {
               if(this.waitTicks > 17 && this.waitTicks < 30) {
                  this.translate(this.facing == 0? -1 : 1, 0);
               }

               if(this.waitTicks < 9) {
                  this.translate(0, -2);
               } else if(this.waitTicks < 21) {
                  this.translate(0, -1);
               } else if(this.waitTicks < 30 && this.waitTicks % 2 == 0) {
                  this.translate(0, -1);
               } else if(this.waitTicks == 30) {
                  this.nextState = 1;
                  this.pendingState = 2;
               }
            }
         } else {
            // The short jump rises 1 px on ticks 0 to 10 and on even ticks 12 to 22, 17 px in
            // total. It moves forward on ticks 9 to 23 except 12, 16 and 20, 12 px in total, and
            // ends at tick 24.
            if(this.waitTicks > 8 && this.waitTicks < 24 && this.waitTicks % 4 != 0) {
               this.translate(this.facing == 0? -1 : 1, 0);
            }

            if(this.waitTicks < 11) {
               this.translate(0, -1);
            } else if(this.waitTicks < 24 && this.waitTicks % 2 == 0) {
               this.translate(0, -1);
            } else if(this.waitTicks == 24) {
               this.nextState = 1;
               this.pendingState = 2;
            }
         }
      }

      // waitTicks is incremented after the state logic, so each state sees 0 on its first call.
      this.waitTicks++;
      return 1;
   }

   // Select the 7-value frame record used by one animation direction.
   private void setBaseFrames(int direction) {
      // The record is taken straight from frameTable at index 2 or 3, not through frameIndexTable.
      // speed is set to 1 so a newly placed body starts in the falling state until it lands.
      int frameId = direction == 0? 2 : 3;
      short[] record = frameTable[frameId];
      this.imageIndex = record[0];
      this.frameOffsetX = record[1];
      this.frameOffsetY = record[2];
      this.transform = record[3];
      this.frameExtra = record[4];
      this.drawAnchor = record[5];
      this.drawAlpha = record[6];
      this.speed = 1;
   }

   // Apply one animated frame record by index.
   private void setFrame(int selector, int index) {
      // A negative index leaves the current frame unchanged. An index past the end wraps modulo
      // the sequence length; for example, index 8 of sequence 16 (8 entries) shows entry 0.
      // selector itself is not range checked.
      if(index < 0) {
         return;
      }

      if(index >= frameIndexTable[selector].length) {
         index %= frameIndexTable[selector].length;
      }

      short[] record = frameTable[frameIndexTable[selector][index]];
      this.imageIndex = record[0];
      this.frameOffsetX = record[1];
      this.frameOffsetY = record[2];
      this.transform = record[3];
      this.frameExtra = record[4];
      this.drawAnchor = record[5];
      this.drawAlpha = record[6];
   }

   // Apply one animated frame record from a mutable index buffer.
   private void setFrameFromCounter(int selector, int[] index) {
      // This works like setFrame, but the wrapped value is written back into the buffer, so
      // tmpBuffer[0] stays inside the sequence length while callers keep incrementing it.
      if(index[0] < 0) {
         return;
      }

      if(index[0] >= frameIndexTable[selector].length) {
         index[0] %= frameIndexTable[selector].length;
      }

      short[] record = frameTable[frameIndexTable[selector][index[0]]];
      this.imageIndex = record[0];
      this.frameOffsetX = record[1];
      this.frameOffsetY = record[2];
      this.transform = record[3];
      this.frameExtra = record[4];
      this.drawAnchor = record[5];
      this.drawAlpha = record[6];
   }

    final int getCenterX() {
      return this.posX;
   }

    final int getCenterY() {
      // The centre sits 6 px below the foot point, the same height render uses for the overlay.
      return this.posY + 6;
   }

    final int getWidth() {
      return 16;
   }

    final int getHeight() {
      return 24;
   }

    final boolean addSnow(int amount) {
      // Score is granted only while progress is still below 252.
      if(this.progress < 252) {
         GameLevel.addScore(10);
      }

      // Crossing 252 from below adds 192 instead of amount, so the hit lands well inside the
      // stunned range; e.g. progress 100 plus 160 gives 292, not 260. Values above 252 select the
      // stunned branch in tick and overlay frames 3 and up in reset.
      if(this.progress < 252 && this.progress + amount > 252) {
         this.progress += 192;
      } else {
         this.progress += amount;
      }

      return true;
   }

    public final void knockAway(int kind, int spriteIndex) {
      // The body enters flight state 4 with the arc counters at 0 and mode 1, and is lifted by 12
      // px.
      SoundPlayer.playSound(12, 0);
      this.speed = 4;
      this.hidden = true;
      this.offsetX = 0;
      this.offsetY2 = 0;
      this.mode = 1;
      this.weight = 0;
      this.posY -= 24 >> 1;
      int popup;
      // The popup is the hitting sprite's catches count, capped at 8 or forced to 8 when its
      // variant is non-zero, plus 10. For example, 3 catches gives 13. catches is incremented
      // afterwards, so repeated hits by the same sprite raise the popup up to 18.
      if((popup = this.stage.world.sprites[spriteIndex].catches) > 8 || this.stage.world.sprites[spriteIndex].variant != 0) {
         popup = 8;
      }

      this.stage.world.addScorePopup(popup + 10, this.posX, this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));
      this.stage.world.sprites[spriteIndex].catches++;
   }

    final int collideWithPlayer() {
      // Always returns 0; all of its effects happen through side effects. Contact is ignored when
      // flag bit 2 is set, in state 4, while snowed (unless the player is dying), and in several
      // player states.
      if((this.getFlags() & 1) == 1 && (!this.stage.world.player.dying || this.state == 7)) {
         return 0;
      }

      if((this.getFlags() & 2) == 2) {
         return 0;
      }

      if(4 == this.speed) {
         return 0;
      }

      if(!this.stage.world.player.dying && this.progress > 0) {
         return 0;
      }

      if(this.stage.world.player.buildInputMask(2) != 0) {
         return 0;
      }

      if(this.stage.world.player.state2 == 3) {
         return 0;
      }

      if(this.stage.world.player.state2 == 100) {
         return 0;
      }

      int[] playerBox = new int[4];
      int[] ownBox = new int[4];
      // A dying player uses a 48 by 48 box centred on posX and ending 3 px above posY. Otherwise
      // the player box is 12 by 12, and this body's box is 12 by 14.
      if(this.stage.world.player.dying) {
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

      ownBox[0] = this.posX - 6;
      ownBox[1] = this.posY - 16;
      ownBox[2] = 12;
      ownBox[3] = 14;
      if(GraphicsUtil.rectsIntersect(playerBox, ownBox)) {
         // When the player is dying, contact knocks this body away or kills it and adds to
         // hitCount; when the player is not dying, contact starts the player's death instead.
         if(this.stage.world.player.dying) {
            // A stunned body above 252 is registered and killed; otherwise it is knocked into
            // flight as in knockAway, with popup 11.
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
               this.stage.world.addScorePopup(11, this.posX, this.posY + 6 - (24 >> 1) + GraphicsUtil.randomBelow(3));
            }

            this.stage.world.hitCount++;
         } else {
            this.stage.world.player.startDeath(0);
         }
      }

      return 0;
   }

    /**
     * True while progress counts down.
     */
    final boolean isSnowed() {
      return this.progress > 0;
   }

    public final void checkHitBy(int spriteIndex) {
      // A null slot is ignored. A 24 by 24 box above the sprite's centre is tested against the 16
      // by 24 body box, and an overlap sends the body flying through knockAway.
      if(this.stage.world.sprites[spriteIndex] == null) {
         return;
      }

      int left = this.stage.world.sprites[spriteIndex].getCenterX();
      int top = this.stage.world.sprites[spriteIndex].getCenterY();
      left -= 12;
      top -= 24;
      if(GraphicsUtil.rectsOverlap(left, top, 24, 24, this.posX - (16 >> 1), this.posY + 6 - 24, 16, 24)) {
         this.knockAway(9, spriteIndex);
      }

   }

}
