/**
 * A fire projectile. While finished is set it is neither drawn nor updated, and typeId counts its
 * ticks.
 */
public final class FireRing extends MovableEntity
{
    /**
     * Shared by every ring and filled once by the static initializer at the bottom, before any
     * instance can tick.
     */
    private static short[][] frameTable;
    private static byte[][] indexTable;
    
    /**
     * Loads the four-frame fire sequence into the world's shared effectFrames slot 3 only when
     * that slot is still empty, so later rings reuse the same images; the variant argument is not
     * read.
     */
    public FireRing(final SnowGameCanvas game, final int variant) {
        this.game = game;
        this.effectType = 3;
        final FireRing fireRing = this;
        this.imageCount = 4;
        if (fireRing.game.world.effectFrames[fireRing.effectType] == null) {
            fireRing.game.world.effectFrames[fireRing.effectType] = GraphicsUtil.loadImageSequence("Fire/FireRing_.png", fireRing.imageCount);
        }
        this.finished = false;
        this.typeId = 0;
    }
    
    @Override
    public final void render() {
        if (this.finished) {
            return;
        }
        // The draw point is the position plus the current frame's offsets, and every row in
        // frameTable has frameOffsetY -5, so the image sits five pixels above posY.
        GraphicsUtil.drawImageTransformed(this.game.world.effectFrames[this.effectType][this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY, this.transform, this.drawAnchor, this.drawAlpha);
    }
    
    @Override
    public final int tick() {
        if (this.finished) {
            return 0;
        }
        // spawn sets frameNo to 0, and only then does the ring pick a frame, move and check the
        // screen edges.
        if (this.frameNo == 0) {
            // The frame advances every second tick and wraps after four: typeId 0 or 1 gives frame
            // 0, 6 or 7 gives 3, and 8 gives 4 % 4 = 0 again.
            int frame = this.typeId / 2 % 4;
            final FireRing fireRing = this;
            if (frame >= 0) {
                // Keeps the lookup inside the play list even if that list were shorter than the
                // four frames the modulo allows.
                if (frame >= FireRing.indexTable[0].length) {
                    frame %= FireRing.indexTable[0].length;
                }
                final short[] frameData = FireRing.frameTable[FireRing.indexTable[0][frame]];
                fireRing.imageIndex = frameData[0];
                fireRing.frameOffsetX = frameData[1];
                fireRing.frameOffsetY = frameData[2];
                fireRing.transform = frameData[3];
                fireRing.frameExtra = frameData[4];
                fireRing.drawAnchor = frameData[5];
                fireRing.drawAlpha = frameData[6];
            }
            // ringPath picks one of four arcs, mirrored in x. Paths 0 and 3 move 2 pixels per
            // tick, with dy -1 for ticks 0 to 11, +1 for 12 to 23 and +4 from 24 on. Paths 1 and 2
            // move 1 pixel per tick and switch dy at ticks 6 and 12. Any other ringPath value
            // leaves the ring in place.
            if (this.ringPath == 0 || this.ringPath == 3) {
                if (this.typeId < 12) {
                    this.move((this.ringPath == 0) ? -2 : 2, -1);
                }
                else if (this.typeId < 24) {
                    this.move((this.ringPath == 0) ? -2 : 2, 1);
                }
                else {
                    this.move((this.ringPath == 0) ? -2 : 2, 4);
                }
            }
            else if (this.ringPath == 1 || this.ringPath == 2) {
                if (this.typeId < 6) {
                    this.move((this.ringPath == 1) ? -1 : 1, -1);
                }
                else if (this.typeId < 12) {
                    this.move((this.ringPath == 1) ? -1 : 1, 1);
                }
                else {
                    this.move((this.ringPath == 1) ? -1 : 1, 4);
                }
            }
            // The ring ends itself once x drops below 16, x passes originX + 16, or y goes more
            // than 32 past the screen height.
            if (fireRing.posX < 16 || fireRing.posX > GraphicsUtil.originX + 16 || fireRing.posY > GraphicsUtil.height + 32) {
                fireRing.finished = true;
                fireRing.frameNo = 0;
            }
        }
        ++this.typeId;
        // Returns 1 while the ring is live and 0 once it has finished.
        return 1;
    }
    
    @Override
    public final int collideWithPlayer() {
        // No hit is possible while the player's input mask for 0 is non-zero or while state2 is 3
        // or 100.
        if (this.game.world.player.buildInputMask(0) != 0) {
            return 0;
        }
        if (this.game.world.player.state2 == 3) {
            return 0;
        }
        if (this.game.world.player.state2 == 100) {
            return 0;
        }
        // The player box is 16x16, centred on posX with its bottom at posY. The ring box is 14x12;
        // for a ring at (100, 200) it spans x 93 to 107 and y 186 to 198, two pixels short of
        // posY.
        final int[] playerBox = new int[4];
        playerBox[0] = this.game.world.player.posX - 8;
        playerBox[1] = this.game.world.player.posY - 16;
        playerBox[2] = 16;
        playerBox[3] = 16;
        final int[] ringBox = new int[4];
        ringBox[0] = this.posX - 7;
        ringBox[1] = this.posY - 14;
        ringBox[2] = 14;
        ringBox[3] = 12;
        if (GraphicsUtil.rectsIntersect(playerBox, ringBox)) {
            // A hit kills the player with startDeath(1) and ends the ring. Setting frameNo to 1
            // also makes collideWithSprites ignore the ring from then on.
            this.game.world.player.startDeath(1);
            this.frameNo = 1;
            this.finished = true;
        }
        return 0;
    }
    
    @Override
    public final void spawn(final int x, final int y, final int health) {
        this.posX = x;
        this.posY = y;
        this.health = health;
        this.frameNo = 0;
    }
    
    /**
     * Damage has no effect on a ring.
     */
    @Override
    public final void onDamaged(final int damage) {
    }
    
    @Override
    public final int collideWithSprites() {
        if (this.frameNo != 0) {
            return 0;
        }
        final int[] otherBox = new int[4];
        final int[] ringBox = new int[4];
        // Against sprites the ring uses a 16x16 box, larger than the 14x12 box it uses against the
        // player.
        ringBox[0] = this.posX - 8;
        ringBox[1] = this.posY - 16;
        ringBox[2] = 16;
        ringBox[3] = 16;
        // First pass walks the 20 spriteSlots; -1 marks an empty slot, and sprites with flag bit
        // 0x4 set are skipped. The box uses Actor's static hitbox size, centred on posX with its
        // bottom at posY.
        for (int i = 0; i < 20; ++i) {
            if (this.game.world.spriteSlots[i] != -1) {
                if ((this.game.world.sprites[this.game.world.spriteSlots[i]].getFlags() & 0x4) != 0x4) {
                    otherBox[0] = this.game.world.sprites[this.game.world.spriteSlots[i]].posX - Actor.getHitboxWidth() / 2;
                    otherBox[1] = this.game.world.sprites[this.game.world.spriteSlots[i]].posY - Actor.getHitboxHeight();
                    otherBox[2] = Actor.getHitboxWidth();
                    otherBox[3] = Actor.getHitboxHeight();
                    if (GraphicsUtil.rectsIntersect(otherBox, ringBox)) {
                        this.finished = true;
                        this.frameNo = 0;
                        // Touching such a sprite only absorbs the ring and returns 1; the sprite
                        // itself is left unchanged.
                        return 1;
                    }
                }
            }
        }
        // Second pass indexes sprites directly. It skips null entries, sprites with flag bit 0x1
        // set and any sprite that is not snowed, and uses each sprite's own box getters.
        for (int j = 0; j < 20; ++j) {
            if (this.game.world.sprites[j] != null) {
                if ((this.game.world.sprites[j].getFlags() & 0x1) != 0x1) {
                    if (this.game.world.sprites[j].isSnowed()) {
                        otherBox[0] = this.game.world.sprites[j].getCenterX() + this.game.world.sprites[j].getBoxLeft();
                        otherBox[1] = this.game.world.sprites[j].posY + this.game.world.sprites[j].getBoxTop();
                        otherBox[2] = this.game.world.sprites[j].getBoxWidth();
                        otherBox[3] = this.game.world.sprites[j].getBoxHeight();
                        if (GraphicsUtil.rectsIntersect(otherBox, ringBox)) {
                            // Knocks progress down one band: above 252 to 228, above 216 to 120,
                            // above 108 to 12, and 108 or less stays as it is. For example, 230
                            // becomes 120. The ring is used up either way.
                            if (this.game.world.sprites[j].progress > 252) {
                                this.game.world.sprites[j].progress = 228;
                            }
                            else if (this.game.world.sprites[j].progress > 216) {
                                this.game.world.sprites[j].progress = 120;
                            }
                            else if (this.game.world.sprites[j].progress > 108) {
                                this.game.world.sprites[j].progress = 12;
                            }
                            this.finished = true;
                            this.frameNo = 0;
                            return 1;
                        }
                    }
                }
            }
        }
        // Returns 0 when nothing was hit.
        return 0;
    }
    
    @Override
    public final boolean overlaps(final int x, final int y, final int width, final int height) {
        // Reports no overlap for any rectangle.
        return false;
    }
    
    static {
        (FireRing.frameTable = new short[4][])[0] = new short[] { 0, 0, -5, 0, 0, 33, 255 };
        // Each row holds, in order, the values for imageIndex, frameOffsetX, frameOffsetY, transform,
        // frameExtra, drawAnchor and drawAlpha. indexTable[0] gives the play order.
        FireRing.frameTable[1] = new short[] { 1, 0, -5, 0, 0, 33, 255 };
        FireRing.frameTable[2] = new short[] { 2, 0, -5, 2, 0, 33, 255 };
        FireRing.frameTable[3] = new short[] { 3, 0, -5, 2, 0, 33, 255 };
        FireRing.indexTable = new byte[][] { { 0, 1, 2, 3 } };
    }
}
