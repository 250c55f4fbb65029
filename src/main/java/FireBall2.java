/**
 * A hazard actor that rides along with a linked effect, settles on the tile map and plays a timed
 * animation before it marks itself exited. Each tick copies its position from the effect whose
 * bubbleId equals jumpCount, then probes one pixel below two feet to snap onto flat or sloped
 * ground, or to fall. A landing turns pendingState into nextState, and the state step commits
 * nextState into speed, which picks frames through setFrame and frameTable. render and
 * collideWithPlayer branch on progress: above zero a staged bonus image is drawn, and above 252
 * only that image shows. placeAt or launchAt sets facing, frames and speed 1, and queues the first
 * landing.
 */
public final class FireBall2
  extends Actor
{
  /**
   * Each row holds seven values that setFrame and selectFrames copy in order: image index, x
   * offset, y offset, transform, extra, anchor and alpha.
   */
  private static short[][] frameTable;
  /**
   * Each sequence lists frameTable rows. Sequence 0 has one row, sequence 1 has two and sequence 2
   * has four.
   */
  private static byte[][] frameSequences;
  
  public FireBall2(SnowGameCanvas game, int inKind, int inIndex, int bubbleId)
  {
    super();
    this.stage = game;
    this.index = inIndex;
    this.itemType = inKind;
    // tick matches this against an effect's bubbleId, and collideWithPlayer only tests balls whose
    // value is -1.
    this.jumpCount = bubbleId;
    // The value 7 is also passed as the second argument to loadImageSequence below, the slot where
    // FireWalker passes its image count.
    this.offsetY = 7;
    // Slot 23 on the world caches the image sequence, so the first ball loads it and every later
    // ball reuses the same array.
    if (this.stage.world.frameImages[23] != null)
    {
      this.frames = this.stage.world.frameImages[23];
    }
    else
    {
      this.stage.world.frameImages[23] = GraphicsUtil.loadImageSequence("Fire/FireBall_.png", this.offsetY);
      this.frames = this.stage.world.frameImages[23];
    }
    // The box is 16 wide and 24 tall with its origin at the bottom centre, which matches getWidth
    // and getHeight.
    setBounds(-8, 
      -24, 16, 24);
  }
  
  /**
   * Same as launchAt. pendingState 2 makes the next landing queue state 6, which then hands over to
   * state 2.
   */
  public final void placeAt(int worldX, int worldY, int facingDir)
  {
    this.facing = facingDir;
    // frameCount and targetY keep the spawn point. Nothing else in this class reads them.
    this.frameCount = worldX;
    this.targetY = worldY;
    
    this.pendingState = 2;
    // selectFrames also forces speed to 1, so the ball starts in the state that shows frameTable
    // row 0.
    selectFrames(this.facing);
    setPosition(worldX, worldY);
    this.spinCounter = 0;
    this.extraCount = GraphicsUtil.originX;
  }
  
  final void launchAt(int inX, int inY, int inFacing)
  {
    this.facing = inFacing;
    this.frameCount = inX;
    this.targetY = inY;
    
    // The flow matches placeAt: pendingState 2 makes the first landing queue state 6.
    this.pendingState = 2;
    selectFrames(this.facing);
    setPosition(inX, inY);
    this.spinCounter = 0;
    this.extraCount = GraphicsUtil.originX;
  }
  
  final void render()
  {
    // Flag bit 0x2 hides the ball completely. Bit 0x4 draws the plain frame and skips the bonus
    // image.
    if ((getFlags() & 0x2) == 2) {
      return;
    }
    if ((getFlags() & 0x4) == 4)
    {
      GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + 
        resetY, this.transform, this.drawAnchor, this.drawAlpha);
      return;
    }
    // The ball is drawn only while progress is 252 or less. Above that, only the bonus image
    // appears.
    if (this.progress <= 252) {
      GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + 
        resetY, this.transform, this.drawAnchor, this.drawAlpha);
    }
    if (this.progress > 0)
    {
      int dy = 0;
      int frame = 0;
      if (this.progress > 252)
      {
        // The image cycles through 3 to 6, one step every 4 hops. For example, hopCount 5 gives
        // (4/4)%4=1, so frame 4 with dy -2, and hopCount 9 gives 2, so frame 5 with dy 0.
        frame = 3 + (this.hopCount == 0 ? 0 : (this.hopCount - 1) / 4 % 4);
        if ((this.hopCount == 0) || ((this.hopCount - 1) / 4 % 4 == 2)) {
          dy = 0;
        } else {
          dy = -2;
        }
      }
      else
      {
        // Progress 1–108 picks image 0, 109–216 picks 1 and 217–252 picks 2. These are the same
        // bands FireWalker uses when it lowers progress.
        frame = this.progress > 216 ? 2 : this.progress > 108 ? 1 : 0;
      }
      // The +6 matches getCenterY. The image uses anchor 33 and full alpha.
      GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[frame], this.posX, 
        this.posY + dy + 6, 33, 255);
    }
  }
  
  final int tick()
  {
    if ((getFlags() & 0x2) == 2) {
      return 0;
    }
    // follow the fire effect linked to this ball
    for (int i = 0; i < 20; i++) {
      // Only the first of the 20 slots that matches is followed. With no match the ball keeps its
      // position.
      if ((this.stage.world.effects[i] != null) && (this.stage.world.effects[i].effectType == 9) && 
        (this.stage.world.effects[i].bubbleId == this.jumpCount))
      {
        this.posX = this.stage.world.effects[i].posX;
        this.posY = (this.stage.world.effects[i].posY - 3);
        break;
      }
    }
    // Ground physics run when progress is 0 and speed is not 3, or when progress is between 1 and
    // 251. Progress of exactly 252 skips them.
    if (((this.speed != 3) && (this.progress == 0)) || ((this.progress > 0) && (this.progress < 252)))
    {
      // A driftDir of 100 is set by a slope landing with pendingState 2. It is kept here so it
      // survives into the next tick, and any other value is cleared.
      if (this.driftDir != 100) {
        this.driftDir = 0;
      }
      
      // The ball steps one pixel down to probe for ground. The airborne branch undoes this step.
      translate(0, 1);
      
      // Two feet are sampled 7 pixels either side of the centre.
      int tilex1 = (this.posX - 7) / this.stage.stageScene.tileWidth;
      int tilex2 = (this.posX + 7) / this.stage.stageScene.tileWidth;
      int tiley = this.posY / this.stage.stageScene.tileHeight;
      
      int tt1 = this.stage.stageScene.getTile(tilex1, tiley);
      int tt2 = this.stage.stageScene.getTile(tilex2, tiley);
      if ((tt1 == 8) && (tt2 == 9))
      {
        // pendingState 2 queues state 6. The state step then turns state 6 into state 2 one tick
        // later.
        if (this.pendingState == 2)
        {
          this.nextState = 6;
          this.pendingState = -1;
        }
        // pendingState 8 queues state 2 and clears state, fall ticks and the recorded fall start.
        if (this.pendingState == 8)
        {
          this.nextState = 2;
          this.state = 0;
          this.fallTicks = 0;
          this.fallStartY = -1;
          this.pendingState = -1;
        }
        // A ball past progress 252 that drops more than 48 pixels starts falling. For example,
        // fallStartY 100 and posY 150 gives a drop of 50.
        if ((this.progress > 252) && (this.fallStartY != -1) && (this.posY - this.fallStartY > 48)) {
          startFall();
        }
        this.posY = (tiley * this.stage.stageScene.tileHeight);
      }
      else if ((tt2 == 8) || ((tt1 == 8) && (tt2 == 81)) || (tt2 == 82))
      {
        int offset = this.posX + 7 - tilex2 * this.stage.stageScene.tileWidth;
        // Tile 82 moves the probe up one row and lifts the ball by offset.
        if (tt2 == 82)
        {
          tiley--;
          translate(0, -offset);
        }
        if ((tt1 == 8) && (tt2 == 81)) {
          if (this.facing == 1)
          {
            translate(0, -offset);
            tiley--;
          }
          else if (this.facing == 0)
          {
            translate(0, -(this.posX - tilex2 * 
              this.stage.stageScene.tileWidth));
            tiley--;
          }
          this.landState = 0;
        }
        int yy = tiley * this.stage.stageScene.tileHeight + 
          (this.stage.stageScene.tileWidth - offset);
        // landState 1 snaps the ball to the surface even when it is still above yy.
        if ((this.posY >= yy) || (this.landState == 1))
        {
          this.driftDir = 1;
          setY(yy);
          if (this.pendingState == 2)
          {
            this.nextState = 6;
            this.pendingState = -1;
            // driftDir 100 keeps the ball from being cleared at the top of the next tick. Speed 2
            // never queues state 2 here, so its animation keeps running.
            this.driftDir = 100;
          }
          else if (this.speed != 2)
          {
            this.nextState = 2;
            this.pendingState = -1;
          }
          this.landState = 0;
        }
      }
      else if ((tt1 == 9) || ((tt2 == 9) && (tt1 == 91)) || (tt1 == 92))
      {
        // This mirrors the branch above using the left foot. yy is the row top plus offset, so the
        // surface drops as x grows. For example, offset 4 gives the row top plus 4.
        int offset = this.posX - 7 - tilex1 * this.stage.stageScene.tileWidth;
        if (tt1 == 92)
        {
          tiley--;
          translate(0, offset);
        }
        if ((tt2 == 9) && (tt1 == 91)) {
          if (this.facing == 1)
          {
            translate(0, offset);
            tiley--;
          }
          else if (this.facing == 0)
          {
            translate(0, -(this.posY - tiley * 
              this.stage.stageScene.tileHeight));
            tiley--;
          }
        }
        int yy = tiley * this.stage.stageScene.tileHeight + offset;
        if ((this.posY >= yy) || (this.landState == 1))
        {
          this.driftDir = 2;
          setY(yy);
          if (this.pendingState == 2)
          {
            this.nextState = 6;
            this.pendingState = -1;
          }
          else if (this.speed != 2)
          {
            this.nextState = 2;
            this.pendingState = -1;
          }
          this.landState = 0;
        }
      }
      else if ((((isBlockedTile(tt1, this.posX - 7)) || (isBlockedTile(tt2, this.posX + 7))) && 
        (GraphicsUtil.abs(this.posY - tiley * this.stage.stageScene.tileHeight) <= 2)) || (this.landState == 0))
      {
        if (this.pendingState == 2)
        {
          this.nextState = 6;
          this.pendingState = -1;
        }
        // landState becomes 1 unless the ball is past progress 252 and has a recorded drop of more
        // than 48 pixels.
        if ((this.progress <= 252) || (this.fallStartY == -1) || (this.posY - this.fallStartY <= 48)) {
          this.landState = 1;
        }
        this.fallStartY = -1;
        this.posY = (tiley * this.stage.stageScene.tileHeight);
      }
      else
      {
        // With no ground, the probe step is undone first, so the net fall is 3 pixels per tick.
        translate(0, -1);
        if (this.speed == 2)
        {
          this.nextState = 1;
          // Setting pendingState 2 again makes the next landing go through state 6 and then state
          // 2.
          this.pendingState = 2;
        }
        if ((this.progress > 0) && (this.speed != 1))
        {
          this.nextState = 1;
          this.pendingState = 2;
        }
        // The height is recorded only on the first airborne tick. That lets the 48-pixel test
        // measure the whole drop.
        if (this.fallStartY == -1) {
          this.fallStartY = this.posY;
        }
        if (this.fallStartY != -1) {
          translate(0, 3);
        }
        this.landState = 2;
      }
    }
    // Once the ball is 32 pixels below the screen height, handleEdge plays a sound and marks it
    // exited.
    if (this.posY >= GraphicsUtil.height + 32) {
      handleEdge();
    }
    // While progress is above 0, the state step is skipped, so the current frame and waitTicks
    // stay frozen.
    if (this.progress > 0) {
      return 1;
    }
    if (this.nextState != -1)
    {
      // Committing resets waitTicks, so each new state times its animation from tick 0.
      this.speed = this.nextState;
      this.nextState = -1;
      this.tmpBuffer[0] = 0;
      this.waitTicks = 0;
    }
    if (this.speed == 1)
    {
      setFrame(0, 0);
    }
    else if (this.speed == 6)
    {
      // State 6 lasts one tick. The next tick commits state 2.
      this.nextState = 2;
    }
    else if (this.speed == 2)
    {
      // Ticks 0–15 show sequence 1 (rows 1 then 2). Ticks 16–315 cycle sequence 2 every 4 ticks;
      // an index of 4 or 5 wraps, so tick 24 shows row 3. Ticks 316–331 step back through rows 2
      // and 1, and the ball exits at tick 331.
      if (this.waitTicks < 16) {
        setFrame(1, this.waitTicks / 8);
      } else if (this.waitTicks < 316) {
        setFrame(2, (this.waitTicks - 16) / 4 % 4 + 2);
      } else if (this.waitTicks < 324) {
        setFrame(1, 1);
      } else if (this.waitTicks < 332) {
        setFrame(1, 0);
      }
      if (this.waitTicks == 331) {
        this.exited = true;
      }
    }
    this.waitTicks += 1;
    
    return 1;
  }
  
  static
  {
    // All rows share the offset (-16, -26), transform 0 and alpha 255. Only the image index
    // differs.
    frameTable = new short[][] { { 0, -16, -26, 0, 0, 0, 255 },  { 1, -16, -26, 0, 0, 0, 255 },  { 2, -16, -26, 0, 0, 0, 255 },  { 3, -16, -26, 0, 0, 0, 255 }, 
      { 4, -16, -26, 0, 0, 0, 255 },  { 5, -16, -26, 0, 0, 0, 255 },  { 6, -16, -26, 0, 0, 0, 255 } };
    
    frameSequences = new byte[][] { { 0 }, { 1, 2 }, { 3, 4, 5, 6 } };
  }
  
  /**
   * A negative index leaves the current frame unchanged. An index past the end of the sequence
   * wraps, so setFrame(2, 5) shows row 4.
   */
  private void setFrame(int which, int index)
  {
    if (index < 0) {
      return;
    }
    if (index >= frameSequences[which].length) {
      index %= frameSequences[which].length;
    }
    short[] row = frameTable[frameSequences[which][index]];
    this.imageIndex = row[0];
    this.frameOffsetX = row[1];
    this.frameOffsetY = row[2];
    this.transform = row[3];
    this.frameExtra = row[4];
    this.drawAnchor = row[5];
    this.drawAlpha = row[6];
  }
  
  private void selectFrames(int facingDir)
  {
    // Facing 0 shows row 2 and any other facing shows row 3.
    short[] row = frameTable[(facingDir == 0 ? 2 : 3)];
    this.imageIndex = row[0];
    this.frameOffsetX = row[1];
    this.frameOffsetY = row[2];
    this.transform = row[3];
    this.frameExtra = row[4];
    this.drawAnchor = row[5];
    this.drawAlpha = row[6];
    this.speed = 1;
  }
  
  public final void checkHitBy(int spriteIndex) {}
  
  final int getCenterX()
  {
    return this.posX;
  }
  
  final int getCenterY()
  {
    // The +6 matches the y offset used for the bonus image in render.
    return this.posY + 6;
  }
  
  final int getWidth()
  {
    return 16;
  }
  
  final int getHeight()
  {
    return 24;
  }
  
  final boolean addSnow(int amount)
  {
    // Returns true for every amount and changes no state.
    return true;
  }
  
  /**
   * Speed 4 excludes the ball from player collision in collideWithPlayer.
   */
  public final void knockAway(int cause, int spriteIndex)
  {
    SoundPlayer.playSound(12, 0);
    
    // collideWithPlayer ignores speed 4, so a knocked-away ball can no longer hit the player.
    this.speed = 4;
    this.hidden = true;
    this.offsetX = 0;
    this.offsetY2 = 0;
    this.mode = 1;
    this.weight = 0;
    // The ball is lifted by half its 24-pixel height.
    this.posY -= 24 >> 1;
    
    int value = 8;
    // The bonus steps up with the sprite's catches but caps at 8. It also uses 8 when variant is
    // nonzero. For example, catches 3 with variant 0 gives popup 13.
    if ((this.stage.world.sprites[spriteIndex].catches > 8) || (this.stage.world.sprites[spriteIndex].variant != 0)) {
      value = 8;
    } else {
      value = this.stage.world.sprites[spriteIndex].catches;
    }
    this.stage.world.addScorePopup(10 + value, this.posX, this.posY + 6 - 
      (24 >> 1) + GraphicsUtil.randomBelow(3));
    
    // The count is raised after the popup, so the first knock uses the sprite's prior count.
    this.stage.world.sprites[spriteIndex].catches += 1;
  }
  
  private void handleEdge()
  {
    SoundPlayer.playSound(12, 0);
    
    this.exited = true;
  }
  
  final int collideWithPlayer()
  {
    // The check runs when flag bit 0 is clear, or when the player is dying and this ball's state
    // is not 7.
    if (((getFlags() & 0x1) != 1) || ((this.stage.world.player.dying) && (this.state != 7)))
    {
      if (((getFlags() & 0x2) != 2) && (4 != this.speed))
      {
        // Unless the player is dying, only balls with progress 0 or less can touch the player.
        if ((this.stage.world.player.dying) || (this.progress <= 0))
        {
          if ((this.stage.world.player.buildInputMask(2) == 0) && 
            (this.stage.world.player.state2 != 3) && (this.stage.world.player.state2 != 100))
          {
            if ((this.jumpCount == -1) && (this.stage.world.player.currentLevelIndex == -1))
            {
              int[] a = new int[4];
              int[] b = new int[4];
              
              // A dying player gets a 48×48 box whose bottom sits 3 pixels above posY. Otherwise
              // the box is 12×12, centred on posX and resting on posY.
              if (this.stage.world.player.dying)
              {
                a[0] = (this.stage.world.player.posX - 24);
                a[1] = (this.stage.world.player.posY - 3 - 48);
                a[2] = 48;
                a[3] = 48;
              }
              else
              {
                a[0] = (this.stage.world.player.posX - 6);
                a[1] = (this.stage.world.player.posY - 12);
                a[2] = 12;
                a[3] = 12;
              }
              // The ball's 12×14 box sits 16 pixels above posY, centred on posX.
              b[0] = (this.posX - 6);
              b[1] = (this.posY - 16);
              b[2] = 12;
              b[3] = 14;
              if (GraphicsUtil.rectsIntersect(a, b))
              {
                if (this.stage.world.player.dying)
                {
                  // When the player is dying, a ball past progress 252 is registered with the
                  // player's stance and runs startDeath, and any other ball exits. hitCount rises
                  // in both cases.
                  if (this.progress > 252)
                  {
                    if ((getFlags() & 0x1) != 1) {
                      this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
                    }
                    startDeath();
                  }
                  else
                  {
                    handleEdge();
                  }
                  this.stage.world.hitCount += 1;
                }
                else
                {
                  // A living player is killed with cause 0. The method returns 0 on every path.
                  this.stage.world.player.startDeath(0);
                }
              }
            }
          }
        }
      }
    }
    return 0;
  }
  
  final boolean isSnowed()
  {
    if (this.progress > 0) {
      return true;
    }
    return false;
  }
}
