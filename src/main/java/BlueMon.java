/**
 * Runs one enemy that walks on tile ground, can be covered in snow, and can be knocked away.
 * tick() runs once per frame. It first handles the knocked-out arc (speed 4), then the snowed time
 * kept in progress, then a ground and slope pass that reads the tiles under both feet. Last comes
 * a state machine in which speed holds the current state and nextState queues the next one.
 * setFrame and setFrameFromArray fill the drawing fields from the shared frameTable and
 * frameIndexTable, and render draws those fields with a snow overlay that grows with progress.
 * addSnow, checkHitBy, knockAway and collideWithPlayer are how other objects change progress or
 * start the state 4 arc.
 */
final class BlueMon extends Actor {
   /**
    * Ticks since the actor last wrapped from the bottom of the screen to -32, stopped at 48. tick
    * uses it in place of fall distance while the actor is above its fall start.
    */
   private int ticksSinceWrap;

   public BlueMon(SnowGameCanvas game, int type, int slot)
   {
      ticksSinceWrap = 0;
      stage = game;
      index = slot;
      itemType = type;
      offsetY = 33;
      // Only the first instance loads the image sequence; later instances reuse the array cached
      // in stage.world.frameImages[3], so all instances share the same frames.
      if(stage.world.frameImages[3] != null)
      {
         frames = stage.world.frameImages[3];
      } else
      {
         stage.world.frameImages[3] = GraphicsUtil.loadImageSequence("MonData/BlueMon_.png", offsetY);
         frames = stage.world.frameImages[3];
      }
      // A 16 by 24 box around the origin, the same size getWidth and getHeight report.
      setBounds(-8, -24, 16, 24);
   }

   /**
    * Places the actor at (i, j) with facing k, shows a standing frame taken straight from
    * frameTable rows 2 or 3, and sets a 24 px patrol range behind it.
    */
   final void placeAt(int i, int j, int k)
   {
      facing = k;
      frameCount = i;
      targetY = j;
      short frame[] = frameTable[facing != 0 ? 3 : 2];
      imageIndex = frame[0];
      frameOffsetX = frame[1];
      frameOffsetY = frame[2];
      transform = frame[3];
      frameExtra = frame[4];
      drawAnchor = frame[5];
      drawAlpha = frame[6];
      speed = 1;
      setPosition(i, j);
      // spinCounter is the left limit and extraCount the right limit of the patrol range. For
      // facing 0 at posX 100 they are 76 and 100; for facing 1 they are 100 and 124.
      spinCounter = facing != 0 ? posX : posX - 24;
      extraCount = facing != 1 ? posX : posX + 24;
      // This is the start point for the 32 px travel check in tick.
      lastX = frameCount;
      markFinished();
   }

   final void launchAt(int i, int j, int k)
   {
   }

   final void render()
   {
      // Flag 2 hides the actor and flag 4 draws only the body frame. Otherwise the body is drawn
      // while progress is at most 252, so above 252 only the snow overlay is visible.
      if((getFlags() & 2) == 2)
         return;
      if((getFlags() & 4) == 4)
      {
         GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + resetY, transform, drawAnchor, drawAlpha);
         return;
      }
      if(progress <= 252)
         GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + resetY, transform, drawAnchor, drawAlpha);
      if(progress > 0)
      {
         // The overlay grows with progress: 1 to 108 uses image 0, 109 to 216 image 1, 217 to 252
         // image 2. Above 252 it uses image 3 plus a hop step; for example hopCount 5 gives (4 /
         // 4) % 4 = 1, which is image 4.
         int i = 0;
         int j = posY;
         if(progress > 252)
         {
            i = 3;
            if(hopCount != 0)
               i += (hopCount - 1) / 4 % 4;
         } else
         if(progress > 216)
            i = 2;
         else
         if(progress > 108)
            i = 1;
         // On every hop step except 2 the overlay is lifted 2 px; hopCount 9 gives step 2 and
         // leaves it in place.
         if(progress > 252 && hopCount != 0 && (hopCount - 1) / 4 % 4 != 2)
            j -= 2;
         GraphicsUtil.drawImageAlpha(stage.world.bonusImages[i], posX, j + 6, 33, 255);
      }
   }

   final int tick()
   {
      if((getFlags() & 2) == 2)
         return 0;
      // speed 4 is entered from collideWithPlayer or knockAway. In this state the actor moves along
      // directionTable, mode 2 also checks for ground, and mode 3 plays out and then hides the
      // actor.
      if(4 == speed)
      {
         if(3 == mode)
         {
            // Mode 3 shows group 19 or 18, advancing one frame per 8 ticks. At offsetX 30 it adds
            // an event of random type below 15, 12 px above posY, and at 32 the actor becomes
            // invisible and is marked exited.
            setFrame(facing != 1 ? 19 : 18, offsetX / 8);
            offsetX++;
            if(offsetX >= 32)
            {
               visible = false;
               exited = true;
            } else
            if(offsetX == 30)
               stage.world.addEvent(GraphicsUtil.randomBelow(15), posX, posY - (24 >> 1));
            return 1;
         }
         // Tile 8 px ahead at 8 px below posY, used below to bounce off walls.
         int aheadColumn = (posX + (facing != 0 ? 8 : -8)) / stage.stageScene.tileWidth;
         int footRow = (posY + 8) / stage.stageScene.tileHeight;
         int aheadTile = stage.stageScene.getTile(aheadColumn, footRow);
         // Mode 2 begins when the arc reaches its last directionTable entry. The actor then lands
         // when either foot probe meets a blocked or slope tile within 8 px of that row's top,
         // ending 2 px above it in mode 3.
         if(mode == 2)
         {
            int leftColumn = (posX - 7) / stage.stageScene.tileWidth;
            int rightColumn = (posX + 7) / stage.stageScene.tileWidth;
            int leftTile = stage.stageScene.getTile(leftColumn, footRow);
            int rightTile = stage.stageScene.getTile(rightColumn, footRow);
            if(((isBlockedTile(leftTile, posX - 7) || isBlockedTile(rightTile, posX + 7) || facing == 0 && leftTile == 9 || facing == 1 && leftTile == 8) && GraphicsUtil.abs(posY - footRow * stage.stageScene.tileHeight) <= 8))
            {
               posY = footRow * stage.stageScene.tileHeight - 2;
               mode = 3;
               offsetX = 0;
               return 1;
            }
         }
         // Turns back within 8 px of either edge of the scene, which is tileWidth * columns wide,
         // or when the tile ahead is 2, 4, 5 or 6.
         if(facing == 0 && posX <= 8 || facing == 1 && posX >= stage.stageScene.tileWidth * stage.stageScene.columns - 8)
         {
            facing = 1 - facing;
         } else
         if(aheadTile == 2 || aheadTile == 6)
            facing = 1 - facing;
         else
         if(aheadTile == 4)
            facing = 1 - facing;
         else
         if(aheadTile == 5)
            facing = 1 - facing;
         // At the top of the screen, while still in the first half of the arc, the index is
         // mirrored to 142 - offsetY2 so the actor heads down; for example 30 becomes 112. During
         // the first 18 ticks it is also pushed down 16 px.
         if(posY <= 0 && offsetY2 < 71)
         {
            offsetY2 = 142 - offsetY2;
            if(offsetX < 18)
               posY += 16;
         }
         // offsetY2 is held at 141, so directionTable needs at least 142 entries, and the last
         // vertical step repeats until landing.
         if(offsetY2 >= 141)
         {
            if(mode != 2)
               mode = 2;
            offsetY2 = 141;
         }
         // Moves 2 px a tick sideways, plus 1 more on odd ticks during the first 18. The frame
         // index offsetX >> 1 runs 0 to 8, and 8 wraps to 0 in the eight-row group 16.
         translate(facing != 0 ? 2 : -2, Actor.directionTable[offsetY2]);
         if(offsetX < 18)
         {
            setFrame(16, offsetX >> 1);
            if(offsetX % 2 == 1)
               translate(facing != 0 ? 1 : -1, 0);
         } else
         {
            setFrame(17, (offsetX >> 1) % 4);
         }
         offsetX++;
         offsetY2++;
         if(posY >= GraphicsUtil.height + 32)
            posY = -32;
         return 1;
      }
      // While finished is set, the shared Actor counters drive the actor. With counterI 0 it shows
      // group 11 or 10 once resetY is at least -8. When counterH equals counterI + 1 it enters
      // state 6. At counterH 240 it clears finished and widens its patrol range to 0 through
      // GraphicsUtil.originX.
      if(finished)
         if(Actor.counterI == 0)
         {
            if(Actor.resetY >= -8)
               setFrame(facing != 0 ? 11 : 10, 0);
         } else
         if(Actor.counterH == Actor.counterI + 1)
            nextState = 6;
         else
         if(Actor.counterH == 240)
         {
            finished = false;
            spinCounter = 0;
            extraCount = GraphicsUtil.originX;
         }
      // Same wrap as in the knocked-out branch, but it also restarts ticksSinceWrap for the fall
      // ramp below.
      if(posY >= GraphicsUtil.height + 32)
      {
         posY = -32;
         ticksSinceWrap = 0;
      }
      if(progress > 0)
      {
         checkCatch();
         if(fallStartY == -1)
            fallStartY = posY;
         // The fall speed rises with the distance below fallStartY: 1 px under 6, then 1 or 2, 2
         // under 30, 2 or 3, 3 under 48, and 4 beyond. In each pair the lower value is used when
         // GraphicsUtil.frameCount is 0.
         if(fallStartY != -1)
         {
            int fallDistance = posY - fallStartY;
            // Above the start point, for example after wrapping to -32, the distance is negative,
            // so the ramp follows ticksSinceWrap instead; ticksSinceWrap is capped at 48.
            if(fallDistance < 0)
            {
               if(ticksSinceWrap % 48 < 6)
                  translate(0, 1);
               else
               if(ticksSinceWrap % 48 < 12)
                  translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
               else
               if(ticksSinceWrap % 48 < 30)
                  translate(0, 2);
               else
               if(ticksSinceWrap % 48 < 36)
                  translate(0, 3);
               else
               if(ticksSinceWrap % 48 < 48)
                  translate(0, 4);
            } else
            if(fallDistance < 6)
               translate(0, 1);
            else
            if(fallDistance < 18)
               translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
            else
            if(fallDistance < 30)
               translate(0, 2);
            else
            if(fallDistance < 36)
               translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
            else
            if(fallDistance < 48)
               translate(0, 3);
            else
               translate(0, 4);
         }
         // Below 252, fallStartY is cleared every tick, so the ramp only builds up while progress
         // stays at 252 or more.
         if(progress < 252)
         {
            setFrame(facing != 0 ? 13 : 12, GraphicsUtil.frameCount % 8 / 4);
            if(state != 0)
               state = 0;
            if(fallStartY != -1)
               fallStartY = -1;
         } else
         if(visibleOnly)
            visibleOnly = false;
         else
            updateRiding();
         // progress drains by 1 per tick and queues state 7 when it reaches 0. While it is still
         // above 252 the tick ends here, before the ground pass.
         progress--;
         if(progress == 0)
            nextState = 7;
         else if(progress > 252)
            return 1;
      }
      // ground and slope handling
      if((speed != 3 && progress == 0 || progress > 0 && progress < 252) && speed != 9 && speed != 20)
      {
         // The pass runs when the actor is not snowed and not in state 3, or when it is snowed
         // below 252. It never runs in states 9 or 20. driftDir 100 is kept so state 6 can turn it
         // into 1.
         if(driftDir != 100)
            driftDir = 0;
         // Steps 1 px down as a probe, then reads the tiles under both feet, at posX - 7 and posX
         // + 7, in the row now holding posY.
         translate(0, 1);
         int leftColumn = (posX - 7) / stage.stageScene.tileWidth;
         int rightColumn = (posX + 7) / stage.stageScene.tileWidth;
         int row = posY / stage.stageScene.tileHeight;
         int leftTile = stage.stageScene.getTile(leftColumn, row);
         int rightTile = stage.stageScene.getTile(rightColumn, row);
         // Left tile 8 with right tile 9 counts as flat ground at the row top. A pending landing
         // resolves here: pendingState 2 gives state 6, and 8 gives state 2 with the fall data
         // cleared.
         if(leftTile == 8 && rightTile == 9)
         {
            if(pendingState == 2)
            {
               nextState = 6;
               pendingState = -1;
            }
            if(pendingState == 8)
            {
               nextState = 2;
               state = 0;
               fallTicks = 0;
               fallStartY = -1;
               pendingState = -1;
            }
            if(progress > 252 && fallStartY != -1 && posY - fallStartY > 48)
               startFall();
            posY = row * stage.stageScene.tileHeight;
         } else
         if(rightTile != 8 && (leftTile != 8 || rightTile != 81) && rightTile != 82)
         {
            if(leftTile != 9 && (rightTile != 9 || leftTile != 91) && leftTile != 92)
            {
               // Lands when a foot is on a blocked tile within 2 px of the row top, or straight
               // after a slope (landState 0). landState becomes 1 unless a fully snowed actor fell
               // more than 48 px.
               if((isBlockedTile(leftTile, posX - 7) || isBlockedTile(rightTile, posX + 7)) && GraphicsUtil.abs(posY - row * stage.stageScene.tileHeight) <= 2 || landState == 0)
               {
                  if(pendingState == 2)
                  {
                     nextState = 6;
                     pendingState = -1;
                  }
                  if(progress <= 252 || fallStartY == -1 || posY - fallStartY <= 48)
                     landState = 1;
                  fallStartY = -1;
                  posY = row * stage.stageScene.tileHeight;
               } else
               {
                  // Off the ground, the probe step is undone and the actor falls on the same ramp.
                  // A walking actor, or a snowed one not in state 1, moves to state 1 with
                  // pendingState 2 so its landing goes through state 6. mark 1 makes that landing
                  // set dirty.
                  translate(0, -1);
                  if(speed == 2)
                  {
                     nextState = 1;
                     pendingState = 2;
                     mark = 1;
                  }
                  if(progress > 0 && speed != 1)
                  {
                     nextState = 1;
                     pendingState = 2;
                  }
                  if(fallStartY == -1)
                     fallStartY = posY;
                  if(fallStartY != -1)
                  {
                     int fallDistance = posY - fallStartY;
                     if(fallDistance < 6)
                        translate(0, 1);
                     else
                     if(fallDistance < 18)
                        translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                     else
                     if(fallDistance < 30)
                        translate(0, 2);
                     else
                     if(fallDistance < 36)
                        translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                     else
                     if(fallDistance < 48)
                        translate(0, 3);
                     else
                        translate(0, 4);
                  }
                  landState = 2;
               }
            } else
            {
               // On a slope falling to the right, the surface is the row top plus the left foot's
               // offset inside its tile. With 16 px tiles, posX 40 puts the foot at 33, column 2,
               // offset 1, so in row 3 the surface is 49. Tile 92, and tile 91 with 9 on the
               // right, move it up one row.
               int slopeOffset = (posX - 7) - leftColumn * stage.stageScene.tileWidth;
               if(leftTile == 92)
               {
                  row--;
                  translate(0, slopeOffset);
               }
               if(rightTile == 9 && leftTile == 91)
               {
                  if(facing == 1)
                  {
                     translate(0, slopeOffset);
                     row--;
                  } else
                  if(facing == 0)
                  {
                     translate(0, -(posY - row * stage.stageScene.tileHeight));
                     row--;
                  }
               }
               int slopeY = row * stage.stageScene.tileHeight + slopeOffset;
               // Snaps onto the slope when at or below its surface, or when landState is 1.
               // driftDir 2 makes walking right go down the slope.
               if(posY >= slopeY || landState == 1)
               {
                  driftDir = 2;
                  setY(slopeY);
                  if(pendingState == 2)
                  {
                     nextState = 6;
                     pendingState = -1;
                  } else
                  if(speed != 2)
                  {
                     nextState = 2;
                     pendingState = -1;
                  }
                  landState = 0;
               }
            }
         } else
         {
            // Mirror case for slopes rising to the right: the offset is counted back from the
            // tile's right edge. With 16 px tiles, offset 3 puts the surface 13 px below the row
            // top. driftDir 1 makes walking right climb.
            int slopeOffset = (posX + 7) - rightColumn * stage.stageScene.tileWidth;
            if(rightTile == 82)
            {
               row--;
               translate(0, -slopeOffset);
            }
            if(leftTile == 8 && rightTile == 81)
            {
               if(facing == 1)
               {
                  translate(0, -slopeOffset);
                  row--;
               } else
               if(facing == 0)
               {
                  translate(0, -(posX - rightColumn * stage.stageScene.tileWidth));
                  row--;
               }
               landState = 0;
            }
            int slopeY = row * stage.stageScene.tileHeight + (stage.stageScene.tileWidth - slopeOffset);
            if(posY >= slopeY || landState == 1)
            {
               driftDir = 1;
               setY(slopeY);
               if(pendingState == 2)
               {
                  nextState = 6;
                  pendingState = -1;
                  // driftDir 100 marks a landing that is still waiting in state 6; state 6 turns
                  // it back into 1.
                  driftDir = 100;
               } else
               if(speed != 2)
               {
                  nextState = 2;
                  pendingState = -1;
               }
               landState = 0;
            }
         }
      }
      if(progress > 0)
         return 1;
      // While walking, paused is set once the actor passes a limit of its patrol range. If it is
      // not paused, collideSprite runs for this slot.
      if(speed == 2)
      {
         if(!paused)
         {
            paused = facing == 0 && posX - 8 < spinCounter || facing == 1 && posX + 12 > extraCount;
            if(!paused)
               stage.world.collideSprite(index);
         }
         if(!paused)
         {
            // Probes 6 px ahead at body height. Tiles 4 and 41 to 49 block only in the left half
            // of their column, and tiles 5 and 51 to 59 only in the right half; a blocking probe
            // counts as tile 2.
            int frontColumn = (posX + (facing != 0 ? 6 : -6)) / stage.stageScene.tileWidth;
            int bodyRow = (posY - 1) / stage.stageScene.tileHeight;
            int frontTile = stage.stageScene.getTile(frontColumn, bodyRow);
            if(frontTile == 4 || frontTile > 40 && frontTile < 50)
            {
               if(posX + (facing != 0 ? 6 : -6) > frontColumn * stage.stageScene.tileWidth && posX + (facing != 0 ? 6 : -6) < frontColumn * stage.stageScene.tileWidth + stage.stageScene.tileWidth / 2)
                  frontTile = 2;
            } else
            if(frontTile == 5 || frontTile > 50 && frontTile < 60)
            {
               if(posX + (facing != 0 ? 6 : -6) > frontColumn * stage.stageScene.tileWidth + stage.stageScene.tileWidth / 2 && posX + (facing != 0 ? 6 : -6) < frontColumn * stage.stageScene.tileWidth + stage.stageScene.tileWidth)
                  frontTile = 2;
            }
            // At a wall tile (2, 3, 7 or 83) the actor jumps sideways if the tile above is empty,
            // with spare 1 for facing 0 and 2 for facing 1. Otherwise it turns in state 5.
            if(frontTile == 2 || frontTile == 3 || frontTile == 7 || frontTile == 83)
            {
               frontTile = stage.stageScene.getTile(frontColumn, bodyRow - 1);
               if(frontTile == 0)
               {
                  nextState = 6;
                  pendingState = 3;
                  spare = facing != 0 ? 2 : 1;
               } else
               {
                  nextState = 5;
                  facing = 1 - facing;
               }
            } else
            {
               // Reads the foot-level tile one column ahead of the rear probe. If dirty is set by
               // a landing in state 6 and that tile is empty, the actor turns once and clears
               // dirty.
               int backColumn = (posX + (facing != 0 ? -6 : 6)) / stage.stageScene.tileWidth;
               int footRow = posY / stage.stageScene.tileHeight;
               frontTile = stage.stageScene.getTile(backColumn + (facing == 0 ? -1 : 1), footRow);
               if(dirty && frontTile == 0)
               {
                  nextState = 5;
                  facing = 1 - facing;
                  dirty = false;
               }
            }
            // After each 32 px of travel a roll from 0 to 99 decides: below 15 gives state 9, 15
            // to 39 gives state 20 from phase 0, and 40 to 69 gives a straight jump (spare 0) only
            // when the tile above is blocked. Anything else changes nothing.
            if(GraphicsUtil.abs(lastX - posX) >= 32)
            {
               int roll;
               if((roll = GraphicsUtil.randomBelow(100)) < 15)
               {
                  nextState = 9;
               } else
               if(roll >= 15 && roll < 40)
               {
                  nextState = 20;
                  phase = 0;
               } else
               {
                  int centerColumn = posX / stage.stageScene.tileWidth;
                  int centerRow = (posY - 1) / stage.stageScene.tileHeight;
                  int aboveTile = stage.stageScene.getTile(centerColumn, centerRow - 1);
                  if(roll >= 40 && roll < 70 && isBlockedTile(aboveTile, posX))
                  {
                     nextState = 6;
                     pendingState = 3;
                     spare = 0;
                  }
               }
               lastX = posX;
            }
         } else
         {
            // At a limit, a 1-in-10 roll jumps straight up if the tile above is 1, the one above
            // that is empty, and finished is clear; every other case turns. The right-hand test
            // uses 8 px instead of the pause test's 12, so a pause between the two also turns.
            if((facing == 0 && posX - 8 < spinCounter || facing == 1 && posX + 8 > extraCount) && GraphicsUtil.randomBelow(10) % 10 == 1)
            {
               int centerColumn = posX / stage.stageScene.tileWidth;
               int centerRow = (posY - 1) / stage.stageScene.tileHeight;
               if(stage.stageScene.getTile(centerColumn, centerRow - 1) == 1 && stage.stageScene.getTile(centerColumn, centerRow - 2) == 0 && !finished)
               {
                  nextState = 6;
                  pendingState = 3;
                  spare = 0;
               } else
               {
                  nextState = 5;
                  facing = 1 - facing;
               }
            } else
            {
               nextState = 5;
               facing = 1 - facing;
            }
            paused = false;
         }
      }
      // Queued state changes apply here, before the state code, and restart waitTicks and the
      // animation index tmpBuffer[0]. Because waitTicks is incremented at the end, each state sees
      // 0 on its first tick.
      if(nextState != -1)
      {
         speed = nextState;
         nextState = -1;
         tmpBuffer[0] = 0;
         waitTicks = 0;
      }
      if(speed == 1)
      {
         setFrame(facing != 0 ? 3 : 2, 0);
      } else
      if(speed == 7)
      {
         setFrame(facing != 0 ? 15 : 14, GraphicsUtil.frameCount / 4 % 2);
         if(waitTicks > 31)
            nextState = 2;
      } else
      if(speed == 6)
      {
         if(waitTicks == 0)
            setFrame(facing != 0 ? 5 : 4, 0);
         else
         if(waitTicks <= 17)
            setFrame(facing != 0 ? 5 : 4, 1);
         else
         if(waitTicks == 18)
         {
            if(pendingState == 3)
            {
               nextState = pendingState;
               pendingState = -1;
            } else
            {
               if(driftDir == 100)
                  driftDir = 1;
               else
               if(driftDir == 200)
                  driftDir = 2;
               nextState = 2;
               if(!finished)
               {
                  if(mark == 1)
                  {
                     dirty = true;
                     mark = 0;
                  }
               }
            }
         }
      } else
      if(speed == 2)
      {
         // On slopes the actor also slides 1 px downhill every third frame.
         if(driftDir == 1)
         {
            if(GraphicsUtil.frameCount % 3 == 1)
               translate(-1, 1);
         } else
         if(driftDir == 2)
            if(GraphicsUtil.frameCount % 3 == 1)
               translate(1, 1);
         // Steps alternate between 2 px and 1 px, 1.5 px per tick on average. driftDir 1 or 2 adds
         // a matching vertical step along the slope.
         int stepX;
         if(facing == 0)
         {
            if(waitTicks % 2 == 1)
               stepX = -1;
            else
               stepX = -2;
         } else
         if(waitTicks % 2 == 1)
            stepX = 1;
         else
            stepX = 2;
         translate(stepX, driftDir == 1 ? -stepX : driftDir == 2 ? stepX : 0);
         setFrameFromArray(facing != 0 ? 9 : 8, tmpBuffer);
         // The walk cycle advances every 2 ticks, or every 4 while finished is set.
         if(finished)
         {
            if(waitTicks != 0 && waitTicks % 4 == 0)
               tmpBuffer[0]++;
         } else
         if(waitTicks != 0 && waitTicks % 2 == 0)
            tmpBuffer[0]++;
      } else
      if(speed == 5)
      {
         // State 5 turns around: each of its two frames shows for 12 ticks, and it walks again
         // when the index reaches 2, before setFrameFromArray would wrap it.
         setFrameFromArray(facing != 0 ? 7 : 6, tmpBuffer);
         if(waitTicks != 0 && waitTicks % 12 == 0)
            tmpBuffer[0]++;
         if(tmpBuffer[0] == 2)
            nextState = 2;
      } else
      if(speed == 3)
      {
         setFrame(facing != 0 ? 11 : 10, 0);
         // With spare 0 the jump rises 2 px for 9 ticks, 1 px for 12, then 1 px on the even ticks
         // 22 to 30, 35 px in all. On tick 32 it enters state 1 with pendingState 2 to fall and
         // land.
         if(spare == 0)
         {
            if(waitTicks < 9)
               translate(0, -2);
            else
            if(waitTicks < 21)
               translate(0, -1);
            else
            if(waitTicks < 32 && waitTicks % 2 == 0)
               translate(0, -1);
            else
            if(waitTicks == 32)
            {
               nextState = 1;
               pendingState = 2;
            }
         } else
         if(spare == 1 || spare == 2)
         {
            if(waitTicks > 8 && waitTicks < 24 && waitTicks % 4 != 0)
               translate(facing != 0 ? 1 : -1, 0);
            if(waitTicks < 11)
               translate(0, -1);
            else
            if(waitTicks < 24 && waitTicks % 2 == 0)
               translate(0, -1);
            else
            if(waitTicks == 24)
            {
               nextState = 1;
               pendingState = 2;
            }
         } else
         if(spare == 3 || spare == 4)
         {
            if(waitTicks > 17 && waitTicks < 30)
               translate(facing != 0 ? 1 : -1, 0);
            if(waitTicks < 9)
               translate(0, -2);
            else
            if(waitTicks < 21)
               translate(0, -1);
            else
            if(waitTicks < 30 && waitTicks % 2 == 0)
               translate(0, -1);
            else
            if(waitTicks == 30)
            {
               nextState = 1;
               pendingState = 2;
            }
         }
      } else
      if(speed == 9)
      {
         // State 9 holds frame 0 for 40 ticks and then frame 1. On tick 41 it spawns effect 1, 16
         // px in front and 10 px above posY, and it walks again at tick 64.
         if(waitTicks < 40)
            setFrame(facing != 0 ? 21 : 20, 0);
         else
         if(waitTicks < 64)
         {
            setFrame(facing != 0 ? 21 : 20, 1);
            if(waitTicks == 41)
            {
               stage.world.spawnEffect(1, posX + (facing != 0 ? 16 : -16), posY - 10, facing);
            }
         } else
         if(waitTicks == 64)
            nextState = 2;
      } else
      if(speed == 20)
      {
         // Phase 0 spins group 22 ever faster, at one frame per 8, 4, 2 and then 1 tick, and then
         // plays group 23 for 8 ticks. Setting waitTicks to -1 lets the next phase start at 0
         // after the increment at the end.
         if(phase == 0)
         {
            if(waitTicks < 120)
            {
               int frameDelay = 1;
               if(waitTicks < 32)
                  frameDelay = 8;
               else
               if(waitTicks < 64)
                  frameDelay = 4;
               else
               if(waitTicks < 88)
                  frameDelay = 2;
               else
               if(waitTicks < 120)
                  frameDelay = 1;
               setFrame(22, waitTicks / frameDelay);
            } else
            if(waitTicks < 128)
               setFrame(23, waitTicks - 120);
            else
            if(waitTicks == 128)
            {
               phase = 1;
               waitTicks = -1;
            }
         } else
         if(phase == 1)
         {
            // Homing lasts 208 ticks. During it, addSnow and checkHitBy(int) return early.
            if(waitTicks < 208)
            {
               // home in on the player along the line between both positions
               setFrame(24, waitTicks % 4);
               // Each tick the actor moves 1 px toward the player along the longer axis, then
               // recomputes the other coordinate on the line through the player, using posY + 5 as
               // its own height. For example, actor (100, 45) and player (60, 30) give slope 0.5;
               // x becomes 99, and y = 0.5 * 39 + 30 + 0.5 = 50, stored as 45.
               int playerX = stage.world.player.posX;
               int playerY = stage.world.player.posY;
               int selfX = posX;
               int selfY = posY + 5;
               float slope = 0.0F;
               slope = selfX - playerX != 0 ? (float)((double)selfY - (double)playerY) / (float)(selfX - playerX) : 0.0F;
               int mostlyVertical;
               if(GraphicsUtil.abs(selfY - playerY) > GraphicsUtil.abs(selfX - playerX))
                  mostlyVertical = 1;
               else
                  mostlyVertical = 0;
               if(mostlyVertical == 0)
               {
                  translate(selfX <= playerX ? 1 : -1, 0);
                  posY = (int)(slope * (float)(posX - playerX) + (float)playerY + 0.5D) - 5;
               } else
               {
                  translate(0, selfY <= playerY ? 1 : -1);
                  // With equal x the slope is 0, so x is left unchanged.
                  if(selfX - playerX != 0)
                     posX = (int)((float)(posY + 5) / slope - (float)playerY / slope + (float)playerX + 0.5D);
               }
            } else
            {
               phase = 2;
               waitTicks = -1;
            }
         } else
         if(phase == 2)
            if(waitTicks < 8)
               setFrame(23, waitTicks);
            else
            if(waitTicks < 128)
            {
               int frameDelay = 8;
               if(waitTicks < 8)
                  frameDelay = 1;
               else
               if(waitTicks < 40)
                  frameDelay = 2;
               else
               if(waitTicks < 64)
                  frameDelay = 4;
               else
               if(waitTicks < 96)
                  frameDelay = 8;
               setFrame(22, waitTicks / frameDelay);
            } else
            if(waitTicks == 128)
            {
               phase = 0;
               waitTicks = -1;
               pendingState = 2;
               nextState = 1;
            }
      }
      waitTicks++;
      if(ticksSinceWrap < 48)
         ticksSinceWrap++;
      return 1;
   }

   /**
    * Always returns 0. While player.dying is set, the player's box is 48 by 48 and ends 3 px above
    * its posY; otherwise it is 12 by 12 and ends at posY, and an overlap calls
    * player.startDeath(0). Knocked-out actors and snowed actors meeting a player without dying set
    * are skipped, so neither harms the player.
    */
   final int collideWithPlayer()
   {
      if((getFlags() & 1) == 1 && (!stage.world.player.dying || state == 7))
         return 0;
      if((getFlags() & 2) == 2)
         return 0;
      if(4 == speed)
         return 0;
      if(!stage.world.player.dying && progress > 0)
         return 0;
      if(stage.world.player.buildInputMask(2) != 0)
         return 0;
      if(stage.world.player.state2 == 3)
         return 0;
      if(stage.world.player.state2 == 100)
         return 0;
      int playerBox[] = new int[4];
      int selfBox[] = new int[4];
      if(stage.world.player.dying)
      {
         playerBox[0] = (stage.world.player.posX - 24);
         playerBox[1] = (stage.world.player.posY - 3) - 48;
         playerBox[2] = 48;
         playerBox[3] = 48;
      } else
      {
         playerBox[0] = (stage.world.player.posX - 6);
         playerBox[1] = stage.world.player.posY - 12;
         playerBox[2] = 12;
         playerBox[3] = 12;
      }
      // The actor's box is 12 by 14 and starts 16 px above posY; both boxes are x, y, width,
      // height.
      selfBox[0] = posX - 6;
      selfBox[1] = posY - 16;
      selfBox[2] = 12;
      selfBox[3] = 14;
      if(GraphicsUtil.rectsIntersect(playerBox, selfBox))
         if(stage.world.player.dying)
         {
            if(speed == 20 && phase == 1)
               return 0;
            // Above 252 the overlap ends in startDeath. Otherwise the actor is knocked out the
            // same way as in knockAway.
            if(progress > 252)
            {
               if((getFlags() & 1) != 1)
                  stage.world.registerSprite(index, stage.world.player.stance);
               startDeath();
            } else
            {
               SoundPlayer.playSound(12, 0);
               speed = 4;
               hidden = true;
               offsetX = 0;
               offsetY2 = 0;
               mode = 1;
               weight = 0;
               posY = posY - (24 >> 1);
               stage.world.addScorePopup(11, posX, (posY + 6) - (24 >> 1) + GraphicsUtil.randomBelow(3));
            }
            // hitCount rises for either outcome of an overlap while player.dying is set.
            stage.world.hitCount++;
         } else
         {
            stage.world.player.startDeath(0);
         }
      return 0;
   }

   /**
    * Copies the frameTable row named by entry j of group i into the seven drawing fields. A
    * negative j is ignored and a j past the end wraps, so j 8 in the eight-row group 16 becomes 0.
    */
   private void setFrame(int i, int j)
   {
      if(j < 0)
         return;
      if(j >= frameIndexTable[i].length)
         j %= frameIndexTable[i].length;
      short frame[] = frameTable[frameIndexTable[i][j]];
      imageIndex = frame[0];
      frameOffsetX = frame[1];
      frameOffsetY = frame[2];
      transform = frame[3];
      frameExtra = frame[4];
      drawAnchor = frame[5];
      drawAlpha = frame[6];
   }

   /**
    * Same as setFrame, but the wrapped index is written back into frameIndex[0], which keeps
    * tmpBuffer[0] within the group.
    */
   private void setFrameFromArray(int i, int frameIndex[])
   {
      if(frameIndex[0] < 0)
         return;
      if(frameIndex[0] >= frameIndexTable[i].length)
         frameIndex[0] %= frameIndexTable[i].length;
      short frame[] = frameTable[frameIndexTable[i][frameIndex[0]]];
      imageIndex = frame[0];
      frameOffsetX = frame[1];
      frameOffsetY = frame[2];
      transform = frame[3];
      frameExtra = frame[4];
      drawAnchor = frame[5];
      drawAlpha = frame[6];
   }

   final int getCenterX()
   {
      return posX;
   }

   final int getCenterY()
   {
      // Same 6 px offset below posY that render uses for the snow overlay.
      return posY + 6;
   }

   final int getWidth()
   {
      return 16;
   }

   final int getHeight()
   {
      return 24;
   }

   /**
    * Adds i to progress and returns true, or returns false with no effect while homing. A score of
    * 10 is given only while progress is below 252. Crossing 252 adds 192 instead of i, so 200 plus
    * 60 gives 392, not 260. Snow also ends state 20 phases 0 and 2 by switching to walking.
    */
   final boolean addSnow(int i)
   {
      if(speed == 20 && phase == 1)
         return false;
      if(progress < 252)
         GameLevel.addScore(10);
      if(speed == 20 && phase == 1)
         return false;
      if(progress < 252 && progress + i > 252)
         progress += 192;
      else
         progress += i;
      if(speed == 20)
         speed = 2;
      return true;
   }

   final boolean isSnowed()
   {
      if(progress > 0)
         return true;
      return false;
   }

   /**
    * Starts the state 4 arc and lifts the actor 12 px. The incoming i is replaced: the popup is 10
    * plus sprite j's catches, or 18 when catches is above 8 or its variant is not 0. For example,
    * catches 3 gives popup 13. Each call then increments that sprite's catches.
    */
   public final void knockAway(int i, int j)
   {
      SoundPlayer.playSound(12, 0);
      speed = 4;
      hidden = true;
      offsetX = 0;
      offsetY2 = 0;
      mode = 1;
      weight = 0;
      posY -= 24 >> 1;
      if(stage.world.sprites[j].catches > 8 || stage.world.sprites[j].variant != 0)
         i = 8;
      else
         i = stage.world.sprites[j].catches;
      stage.world.addScorePopup(10 + i, posX, (posY + 6) - (24 >> 1) + GraphicsUtil.randomBelow(3));
      stage.world.sprites[j].catches++;
   }

   /**
    * Knocks the actor away when sprite i's 24 by 24 box overlaps the actor's 16 by 24 box from
    * posX - 8, posY - 18. Sprite i's box is centred on its x and ends at its centre y. Empty slots
    * and homing actors are skipped.
    */
   public final void checkHitBy(int i)
   {
      if(stage.world.sprites[i] == null)
         return;
      if(speed == 20 && phase == 1)
         return;
      int left = stage.world.sprites[i].getCenterX();
      int top = stage.world.sprites[i].getCenterY();
      int boxWidth = 24;
      int boxHeight = 24;
      left -= boxWidth >> 1;
      top -= boxHeight;
      if(GraphicsUtil.rectsOverlap(left, top, boxWidth, boxHeight, posX - (16 >> 1), posY + 6 - 24, 16, 24))
         knockAway(9, i);
   }

   /**
    * Each row gives imageIndex, frameOffsetX, frameOffsetY, transform, frameExtra, drawAnchor and
    * drawAlpha, in the order setFrame copies them. Most images appear twice, with transform 0 and
    * with transform 2.
    */
   private static short frameTable[][] = {
   new short[] {
   0, -16, -26, 0, 0, 0, 255
   }, new short[] {
   0, -16, -26, 2, 0, 0, 255
   }, new short[] {
   6, -16, -26, 0, 0, 0, 255
   }, new short[] {
   6, -16, -26, 2, 0, 0, 255
   }, new short[] {
   4, -16, -26, 0, 0, 0, 255
   }, new short[] {
   4, -16, -26, 2, 0, 0, 255
   }, new short[] {
   5, -16, -26, 0, 0, 0, 255
   }, new short[] {
   5, -16, -26, 2, 0, 0, 255
   }, new short[] {
   1, -16, -26, 0, 0, 0, 255
   }, new short[] {
   2, -16, -26, 0, 0, 0, 255
   }, new short[] {
   3, -16, -26, 0, 0, 0, 255
   }, new short[] {
   1, -16, -26, 2, 0, 0, 255
   }, new short[] {
   2, -16, -26, 2, 0, 0, 255
   }, new short[] {
   3, -16, -26, 2, 0, 0, 255
   }, new short[] {
   7, -16, -26, 0, 0, 0, 255
   }, new short[] {
   7, -16, -26, 2, 0, 0, 255
   }, new short[] {
   9, -16, -26, 0, 0, 0, 255
   }, new short[] {
   10, -16, -26, 0, 0, 0, 255
   }, new short[] {
   9, -16, -26, 2, 0, 0, 255
   }, new short[] {
   10, -16, -26, 2, 0, 0, 255
   }, new short[] {
   11, -16, -26, 0, 0, 0, 255
   }, new short[] {
   12, -16, -26, 0, 0, 0, 255
   }, new short[] {
   11, -16, -26, 2, 0, 0, 255
   }, new short[] {
   12, -16, -26, 2, 0, 0, 255
   }, new short[] {
   13, 0, -10, 0, 0, 3, 255
   }, new short[] {
   14, 0, -10, 0, 0, 3, 255
   }, new short[] {
   15, 0, -10, 0, 0, 3, 255
   }, new short[] {
   16, 0, -10, 0, 0, 3, 255
   }, new short[] {
   17, 0, -10, 0, 0, 3, 255
   }, new short[] {
   18, 0, -10, 0, 0, 3, 255
   }, new short[] {
   19, 0, -10, 0, 0, 3, 255
   }, new short[] {
   20, 0, -10, 0, 0, 3, 255
   }, new short[] {
   21, 0, -10, 0, 0, 3, 255
   }, new short[] {
   19, 0, -10, 2, 0, 3, 255
   }, new short[] {
   20, 0, -10, 2, 0, 3, 255
   }, new short[] {
   21, 0, -10, 2, 0, 3, 255
   }, new short[] {
   22, -16, -26, 0, 0, 0, 255
   }, new short[] {
   22, -16, -26, 2, 0, 0, 255
   }, new short[] {
   23, -16, -26, 0, 0, 0, 255
   }, new short[] {
   24, -16, -26, 0, 0, 0, 255
   }, new short[] {
   23, -16, -26, 2, 0, 0, 255
   }, new short[] {
   24, -16, -26, 2, 0, 0, 255
   }, new short[] {
   25, -16, -26, 0, 0, 0, 255
   }, new short[] {
   26, -16, -26, 0, 0, 0, 255
   }, new short[] {
   27, -16, -26, 0, 0, 0, 255
   }, new short[] {
   28, -16, -26, 0, 0, 0, 255
   }, new short[] {
   29, -16, -26, 0, 0, 0, 255
   }, new short[] {
   30, -16, -26, 0, 0, 0, 255
   }, new short[] {
   31, -16, -26, 0, 0, 0, 255
   }, new short[] {
   32, -16, -26, 0, 0, 0, 255
   }
   };
   /**
    * Groups of frameTable rows, picked by setFrame's first argument. Most facing pairs use the
    * even group for facing 0 and the next odd group for facing 1; groups 18 and 19 are the other
    * way round. Groups 16, 17, 22, 23 and 24 ignore facing.
    */
   private static byte frameIndexTable[][] = {
   new byte[1], {
   1
   }, {
   2
   }, {
   3
   }, {
   8, 4
   }, {
   11, 5
   }, {
   37, 6
   }, {
   36, 7
   }, {
   8, 9, 8, 10
   }, {
   11, 12, 11, 13
   }, {
   14
   }, {
   15
   }, {
   16, 17
   }, {
   18, 19
   }, {
   20, 21
   }, {
   22, 23
   }, {
   26, 26, 24, 25, 24, 25, 24, 25
   }, {
   26, 27, 28, 29
   }, {
   30, 31, 32, 32
   }, {
   33, 34, 35, 35
   }, {
   38, 39
   }, {
   40, 41
   }, {
   42, 43, 44, 45
   }, {
   46, 42, 47, 43, 48, 44, 48, 49
   }, {
   46, 47, 48, 49
   }
   };
   /**
    * Sub-phase of state 20: 0 is the spin-up animation, 1 is homing and 2 is the closing
    * animation.
    */
   private int phase;
   /**
    * x at the last 32 px travel check while walking.
    */
   int lastX;
}
