/**
 * Flame that travels sideways and then fades. frameNo 0 means travelling, 1 means fading, and
 * finished true ends it.
 */
public final class FireWalker
  extends MovableEntity
{
  /**
   * Rows 0–4 and 10–13 use transform 0 and anchor 10. Rows 5–9 and 14–17 repeat the same images
   * with transform 2 and anchor 6.
   */
  private static short[][] frameTable;
  private static byte[][] frameSequences;
  
  /**
   * Same lookup as in FireBall2, stored in this class's fields; imageIndex is the image index.
   */
  private void setFrame(int which, int index)
  {
    if (index < 0) {
      return;
    }
    if (index >= frameSequences[which].length) {
      // An index past the end wraps. For example, a fade index of 5 in a four-entry sequence shows
      // entry 1.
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
  
  public FireWalker(SnowGameCanvas inGame, int inTileCol)
  {
    this.game = inGame;
    // effectType picks the world's shared image slot and stays fixed for this flame.
    this.effectType = inTileCol;
    // Nine images are loaded for each flame image set.
    this.imageCount = 9;
    // One image set per effectType, loaded once and shared.
    if (this.game.world.effectFrames[this.effectType] == null) {
      this.game.world.effectFrames[this.effectType] = GraphicsUtil.loadImageSequence("Fire/Fire_.png", this.imageCount);
    }
    this.finished = false;
    // typeId counts ticks within the current phase and is reset to 0 whenever the phase changes.
    this.typeId = 0;
  }
  
  public final void render()
  {
    if (this.finished) {
      return;
    }
    GraphicsUtil.drawImageTransformed(this.game.world.effectFrames[this.effectType][this.imageIndex], this.posX + this.frameOffsetX, 
      this.posY + this.frameOffsetY, this.transform, this.drawAnchor, this.drawAlpha);
  }
  
  public final int tick()
  {
    if (this.finished) {
      return 0;
    }
    if (this.frameNo == 0)
    {
      if ((this.typeId != 0) && (this.typeId % 4 == 0)) {
        this.imageIndex += 1;
      }
      // health 0 uses sequence 0 and any other value uses the mirrored sequence 1. Each of the 8
      // entries lasts 4 ticks, so typeId 20 gives index 5, which is row 4 or row 9.
      setFrame(this.health == 0 ? 0 : 1, this.typeId / 4);
      
      // The flame moves 3 pixels per tick, left when health is 0 and right otherwise.
      move(this.health == 0 ? -3 : 
        3, 0);
      // Travel lasts at most 32 ticks. The fade then starts with typeId 0, because this return
      // skips the increment.
      if (this.typeId >= 31)
      {
        this.frameNo = 1;
        this.typeId = 0;
        return 1;
      }
      int x;
      // The flame stops when it comes within 32 pixels of an edge: the left edge at 8, or the
      // right edge at originX minus 8.
      if (((this.health == 0) && (this.posX - 32 < 8)) || ((this.health == 1) && (this.posX + 32 > GraphicsUtil.originX - 8)))
      {
        this.frameNo = 1;
        this.typeId = 0;
      }
      else
      {
        // The tile is probed 27 pixels ahead in the direction of travel.
        x = this.posX + (this.health == 0 ? -27 : 27);
        int tilex = x / this.game.stageScene.tileWidth;
        int tiley = this.posY / this.game.stageScene.tileHeight;
        
        int t = this.game.stageScene.getTile(tilex, tiley);
        
        boolean blocked = false;
        // Tile 4 and tiles 41–49 block only the left half of the cell, and tile 5 and tiles 51–59
        // only the right half. With tileWidth 16 and tilex 2, the left half is x from 33 to 39.
        if ((t == 4) || ((t > 40) && (t < 50))) {
          if ((x > tilex * this.game.stageScene.tileWidth) && (x < tilex * this.game.stageScene.tileWidth + 
            this.game.stageScene.tileWidth / 2)) {
            blocked = true;
          }
        } else if ((t == 5) || ((t > 50) && (t < 60))) {
          if ((x > tilex * this.game.stageScene.tileWidth + this.game.stageScene.tileWidth / 
            2) && (x < tilex * this.game
            .stageScene.tileWidth + this.game.stageScene.tileWidth)) {
            blocked = true;
          }
        }
        // Tiles 2, 3 and 7 block the flame anywhere in the cell.
        if ((t == 2) || (t == 3) || (t == 7) || (blocked))
        {
          this.frameNo = 1;
          this.typeId = 0;
        }
      }
    }
    else if (this.frameNo == 1)
    {
      if ((this.typeId != 0) && (this.typeId % 4 == 0)) {
        this.imageIndex += 1;
      }
      // The fade uses four entries of 4 ticks each and ends when typeId reaches 11, so it lasts 12
      // ticks.
      setFrame(this.health == 0 ? 2 : 3, this.typeId / 4);
      if (this.typeId >= 11) {
        this.finished = true;
      }
    }
    this.typeId += 1;
    return 1;
  }
  
  public final int collideWithPlayer()
  {
    // The player is ignored when input mask 0 is nonzero or state2 is 3 or 100.
    if (this.game.world.player.buildInputMask(0) != 0) {
      return 0;
    }
    if (this.game.world.player.state2 == 3) {
      return 0;
    }
    if (this.game.world.player.state2 == 100) {
      return 0;
    }
    int[] a = new int[4];
    int[] b = new int[4];
    
    a[0] = (this.game.world.player.posX - 8);
    a[1] = (this.game.world.player.posY - 16);
    a[2] = 16;
    a[3] = 16;
    
    // The flame's 16×28 box is centred 16 pixels ahead of posX, with its top 14 pixels above posY.
    b[0] = (getAttackX() - 8);
    b[1] = (this.posY + 16 - 30);
    b[2] = 16;
    b[3] = 28;
    if (GraphicsUtil.rectsIntersect(a, b))
    {
      // Killing the player with cause 1 also switches the flame to its fade.
      this.game.world.player.startDeath(1);
      this.frameNo = 1;
      this.typeId = 0;
    }
    return 0;
  }
  
  public final void spawn(int inX, int inY, int inHealth)
  {
    this.posX = inX;
    this.posY = inY;
    // health sets the direction: 0 moves left and any other value moves right.
    this.health = inHealth;
  }
  
  private int getAttackX()
  {
    return this.posX + (this.health == 0 ? -16 : 16);
  }
  
  public final void onDamaged(int amount) {}
  
  public final int collideWithSprites()
  {
    // Only a travelling flame collides. A fading one returns 0.
    if (this.frameNo != 0) {
      return 0;
    }
    int[] a = new int[4];
    int[] b = new int[4];
    
    b[0] = (getAttackX() - 8);
    b[1] = (this.posY + 16 - 30);
    b[2] = 16;
    b[3] = 28;
    for (int i = 0; i < 20; i++) {
      if ((this.game.world.spriteSlots[i] != -1) && ((this.game.world.sprites[this.game.world.spriteSlots[i]].
        getFlags() & 0x4) != 4))
      {
        // Each sprite in the 20 slots uses the shared Actor hitbox, centred on posX and resting on
        // posY. Sprites with flag bit 0x4 are skipped.
        a[0] = (this.game.world.sprites[this.game.world.spriteSlots[i]].posX - Actor.getHitboxWidth() / 2);
        a[1] = (this.game.world.sprites[this.game.world.spriteSlots[i]].posY - Actor.getHitboxHeight());
        a[2] = Actor.getHitboxWidth();
        a[3] = Actor.getHitboxHeight();
        if (GraphicsUtil.rectsIntersect(a, b))
        {
          this.frameNo = 1;
          this.typeId = 0;
          return 1;
        }
      }
    }
    for (int i = 0; i < 20; i++) {
      if ((this.game.world.sprites[i] != null) && ((this.game.world.sprites[i].getFlags() & 1) != 1) && (this.game
        .world.sprites[i].isSnowed()))
      {
        a[0] = (this.game.world.sprites[i].getCenterX() + this.game.world.sprites[i].getBoxLeft());
        a[1] = (this.game.world.sprites[i].posY + this.game.world.sprites[i].getBoxTop());
        a[2] = this.game.world.sprites[i].getBoxWidth();
        a[3] = this.game.world.sprites[i].getBoxHeight();
        if (GraphicsUtil.rectsIntersect(a, b))
        {
          // Each hit lowers a snowed sprite by one band. Above 252 becomes 228, 217–252 becomes
          // 120, and 109–216 becomes 12; 1–108 is left as is, but the flame still fades.
          if (this.game.world.sprites[i].progress > 252) {
            this.game.world.sprites[i].progress = 228;
          } else if (this.game.world.sprites[i].progress > 216) {
            this.game.world.sprites[i].progress = 120;
          } else if (this.game.world.sprites[i].progress > 108) {
            this.game.world.sprites[i].progress = 12;
          }
          this.frameNo = 1;
          this.typeId = 0;
          return 1;
        }
      }
    }
    return 0;
  }
  
  public final boolean overlaps(int x, int y, int w, int h)
  {
    // Returns false for every rectangle.
    return false;
  }
  
  static
  {
    frameTable = new short[][] { { 0, 0, 0, 0, 0, 10, 255 },  { 1, 0, 0, 0, 0, 10, 255 },  { 2, 0, 0, 0, 0, 10, 255 },  { 3, 0, 0, 0, 0, 10, 255 }, 
      { 4, 0, 0, 0, 0, 10, 255 },  { 0, 0, 0, 2, 0, 6, 255 },  { 1, 0, 0, 2, 0, 6, 255 },  { 2, 0, 0, 2, 0, 6, 255 }, 
      { 3, 0, 0, 2, 0, 6, 255 },  { 4, 0, 0, 2, 0, 6, 255 },  { 5, 0, 0, 0, 0, 10, 255 },  { 6, 0, 0, 0, 0, 10, 255 }, 
      { 7, 0, 0, 0, 0, 10, 255 },  { 8, 0, 0, 0, 0, 10, 255 },  { 5, 0, 0, 2, 0, 6, 255 },  { 6, 0, 0, 2, 0, 6, 255 }, 
      { 7, 0, 0, 2, 0, 6, 255 },  { 8, 0, 0, 2, 0, 6, 255 } };
    
    // The travel sequences repeat images 3 and 4, so the last images hold longer than the first.
    frameSequences = new byte[][] { { 0, 1, 2, 3, 3, 4, 4, 4 }, { 5, 6, 7, 8, 8, 9, 9, 9 }, { 10, 11, 12, 13 }, { 14, 15, 16, 17 } };
  }
}
