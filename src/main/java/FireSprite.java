/**
 * Animates a fire effect that falls straight down the screen, plays a short burn-out and then
 * marks itself finished. tick drives two phases in frameNo, 0 for falling and 1 for burning out,
 * with typeId as the tick counter of the current phase. Each tick picks a step through setFrame,
 * which copies one frameTable row into the drawing fields that render reads. health, set by spawn,
 * selects between two row sets. The two collision methods end the fall early by switching to
 * burn-out. The image strip is loaded once per effectType slot and shared through the world's
 * effectFrames.
 */
public final class FireSprite extends MovableEntity {
    /**
     * Each row is read by setFrame in this order: image index, x offset, y offset, transform,
     * extra value, anchor and alpha.
     */
    private static short[][] frameTable;
    /**
     * Each sequence lists frameTable row numbers. Sequences 0 and 2 use rows whose transform is 2,
     * and sequences 1 and 3 use rows whose transform is 0.
     */
    private static byte[][] frameSequence;

    static {
        frameTable = new short[][]{
            // Image indexes 0-4, srcX 0
            new short[]{0, 0, 0, 0, 0, 17, (short)255},
            new short[]{1, 0, 0, 0, 0, 17, (short)255},
            new short[]{2, 0, 0, 0, 0, 17, (short)255},
            new short[]{3, 0, 0, 0, 0, 17, (short)255},
            new short[]{4, 0, 0, 0, 0, 17, (short)255},
            // Image indexes 0-4, srcX 2
            new short[]{0, 0, 0, 2, 0, 17, (short)255},
            new short[]{1, 0, 0, 2, 0, 17, (short)255},
            new short[]{2, 0, 0, 2, 0, 17, (short)255},
            new short[]{3, 0, 0, 2, 0, 17, (short)255},
            new short[]{4, 0, 0, 2, 0, 17, (short)255},

            // Image indexes 5-8, srcX 0
            new short[]{5, 0, 0, 0, 0, 17, (short)255},
            new short[]{6, 0, 0, 0, 0, 17, (short)255},
            new short[]{7, 0, 0, 0, 0, 17, (short)255},
            new short[]{8, 0, 0, 0, 0, 17, (short)255},
            // Image indexes 5-8, srcX 2
            new short[]{5, 0, 0, 2, 0, 17, (short)255},
            new short[]{6, 0, 0, 2, 0, 17, (short)255},
            new short[]{7, 0, 0, 2, 0, 17, (short)255},
            new short[]{8, 0, 0, 2, 0, 17, (short)255},
        };

        // Repeated entries hold a frame for longer. With health != 0, falling steps 0 to 6 show
        // images 0, 1, 2, 3, 3, 4 and 4.
        frameSequence = new byte[][]{
            // Falling (frameNo == 0, health == 0)
            new byte[]{5, 6, 7, 8, 8, 9, 9, 9},
            // Falling (frameNo == 0, health != 0)
            new byte[]{0, 1, 2, 3, 3, 4, 4, 4},
            // Burning out (frameNo == 1, health == 0)
            new byte[]{14, 15, 16, 17},
            // Burning out (frameNo == 1, health != 0)
            new byte[]{10, 11, 12, 13},
        };
    }

    /**
     * A negative step draws nothing new and keeps the previous frame. A step past the end wraps,
     * so step 9 of an 8-entry sequence gives entry 1.
     */
    private void setFrame(int sequence, int index) {
        if (index < 0) {
            return;
        }
        if (index >= frameSequence[sequence].length) {
            index = index % frameSequence[sequence].length;
        }
        short[] row = frameTable[frameSequence[sequence][index]];
        this.imageIndex = row[0];
        this.frameOffsetX = row[1];
        this.frameOffsetY = row[2];
        this.transform = row[3];
        this.frameExtra = row[4];
        this.drawAnchor = row[5];
        this.drawAlpha = row[6];
    }

    /**
     * The 9-image strip is loaded only when the slot is still empty, so fires given the same
     * slotIndex share one strip.
     */
    public FireSprite(SnowGameCanvas game, int slotIndex) {
        this.game = game;
        this.effectType = slotIndex;
        this.imageCount = 9;
        if (this.game.world.effectFrames[this.effectType] == null) {
            this.game.world.effectFrames[this.effectType] = GraphicsUtil.loadImageSequence("Fire/FireV_.png", this.imageCount);
        }
        this.finished = false;
        this.typeId = 0;
    }

    public final void render() {
        if (this.finished) {
            return;
        }
        // The frame offsets from setFrame are added to the position, so imageIndex must stay below
        // imageCount (9).
        GraphicsUtil.drawImageTransformed(this.game.world.effectFrames[this.effectType][this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY, this.transform, this.drawAnchor, this.drawAlpha);
    }

    /**
     * Returns 0 once the fire has finished and 1 on every tick before that.
     */
    public final int tick() {
        if (this.finished) {
            return 0;
        }
        if (this.frameNo == 0) {
            if (this.typeId != 0 && this.typeId % 4 == 0) {
                this.imageIndex++;
            }
            // typeId / 4 walks entries 0 to 6 over the first 28 ticks. After that the fire holds
            // entry 6 of its falling sequence.
            if (this.typeId < 28) {
                setFrame(this.health == 0 ? 0 : 1, this.typeId / 4);
            } else {
                setFrame(this.health == 0 ? 0 : 1, 6);
            }
            // The fire falls 3 pixels per tick.
            this.move(0, 3);
            // The fire's box is 28 tall, so with a screen height of 320 the burn-out starts once
            // posY passes 276. Resetting typeId restarts the counter for the burn-out sequence.
            if (this.posY + 28 > GraphicsUtil.height - 16) {
                this.frameNo = 1;
                this.typeId = 0;
            }
        } else if (this.frameNo == 1) {
            if (this.typeId != 0 && this.typeId % 4 == 0) {
                this.imageIndex++;
            }
            // Burn-out ends at typeId 11, so typeId / 4 only reaches entries 0 to 2.
            setFrame(this.health == 0 ? 2 : 3, this.typeId / 4);
            // The burn-out lasts 12 ticks, typeId 0 to 11, before finished is set.
            if (this.typeId >= 11) {
                this.finished = true;
            }
        }
        // The counter is raised after the frame is chosen, so each phase opens on step 0.
        this.typeId++;
        return 1;
    }

    /**
     * Always returns 0. No hit is checked while the player's input mask is nonzero or while state2
     * is 3 or 100.
     */
    public final int collideWithPlayer() {
        Player2 player;
        if ((player = this.game.world.player).buildInputMask(0) != 0) {
            return 0;
        }
        if (this.game.world.player.state2 == 3) {
            return 0;
        }
        if (this.game.world.player.state2 == 100) {
            return 0;
        }
        int[] hitA = new int[4];
        int[] hitB = new int[4];
        // The player box is 16 by 16, centred on posX and ending at posY. The fire box is 16 by
        // 28, starting at the fire's posY.
        hitA[0] = (player = this.game.world.player).posX - 8;
        hitA[1] = (player = this.game.world.player).posY - 16;
        hitA[2] = 16;
        hitA[3] = 16;
        hitB[0] = this.posX - 8;
        hitB[1] = this.posY;
        hitB[2] = 16;
        hitB[3] = 28;
        if (GraphicsUtil.rectsIntersect(hitA, hitB)) {
            // On a hit the player dies and the fire switches to burn-out. A fire already burning
            // out can still trigger this.
            this.game.world.player.startDeath(1);
            this.frameNo = 1;
            this.typeId = 0;
        }
        return 0;
    }

    public final void spawn(int x, int y, int dir) {
        this.posX = x;
        this.posY = y;
        // The direction is stored in health. tick only tests it against 0 to choose the image set.
        this.health = dir;
    }

    /**
     * Only a falling fire collides. It returns 1 and starts its burn-out at the first sprite hit,
     * checking the first pass before the second.
     */
    public final int collideWithSprites() {
        if (this.frameNo != 0) {
            return 0;
        }
        int[] hitA = new int[4];
        int[] hitB = new int[4];
        hitB[0] = this.posX - 8;
        hitB[1] = this.posY;
        hitB[2] = 16;
        hitB[3] = 28;
        // The first pass walks 20 spriteSlots entries and skips empty slots (-1) and sprites with
        // flag 4. It uses the shared Actor hitbox size, centred on the sprite's posX and ending at
        // its posY.
        for (int idx = 0; idx < 20; idx++) {
            if (this.game.world.spriteSlots[idx] != -1 && (this.game.world.sprites[this.game.world.spriteSlots[idx]].getFlags() & 4) != 4) {
                hitA[0] = this.game.world.sprites[this.game.world.spriteSlots[idx]].posX - Actor.getHitboxWidth() / 2;
                hitA[1] = this.game.world.sprites[this.game.world.spriteSlots[idx]].posY - Actor.getHitboxHeight();
                hitA[2] = Actor.getHitboxWidth();
                hitA[3] = Actor.getHitboxHeight();
                if (GraphicsUtil.rectsIntersect(hitA, hitB)) {
                    this.frameNo = 1;
                    this.typeId = 0;
                    return 1;
                }
            }
        }
        for (int idx = 0; idx < 20; idx++) {
            // The second pass covers slots whose flag 1 is clear and whose isSnowed() is true, using
            // each sprite's own edge offsets.
            if (this.game.world.sprites[idx] != null && (this.game.world.sprites[idx].getFlags() & 1) != 1 && this.game.world.sprites[idx].isSnowed()) {
                hitA[0] = this.game.world.sprites[idx].getCenterX() + this.game.world.sprites[idx].getBoxLeft();
                hitA[1] = this.game.world.sprites[idx].posY + this.game.world.sprites[idx].getBoxTop();
                hitA[2] = this.game.world.sprites[idx].getBoxWidth();
                hitA[3] = this.game.world.sprites[idx].getBoxHeight();
                if (GraphicsUtil.rectsIntersect(hitA, hitB)) {
                    // A hit lowers progress by band. Above 252 it becomes 228, from 217 to 252 it
                    // becomes 120, and from 109 to 216 it becomes 12. At 108 or below it is
                    // unchanged, so 240 becomes 120.
                    if (this.game.world.sprites[idx].progress > 252) {
                        this.game.world.sprites[idx].progress = 228;
                    } else if (this.game.world.sprites[idx].progress > 216) {
                        this.game.world.sprites[idx].progress = 120;
                    } else if (this.game.world.sprites[idx].progress > 108) {
                        this.game.world.sprites[idx].progress = 12;
                    }
                    this.frameNo = 1;
                    this.typeId = 0;
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * The fire reports no overlap for any rectangle.
     */
    public final boolean overlaps(int x, int y, int width, int height) {
        return false;
    }

    public final void onDamaged(int damage) {
    }
}
