/**
 * A ground enemy that walks between two x limits, stops now and then to charge and burst, and
 * vanishes after a blinking knock-away when hit. placeAt starts it in a 32-tick blinking appear
 * state (speed 20). Each tick then applies gravity and snaps it to flat or sloped tiles, turns the
 * walker at limits, walls and ledges, and moves any queued nextState into speed. It then plays the
 * animation for the current speed. render draws the chosen frame, skips any frame that tick
 * flagged with locked, and overlays a fire ring while charging. Hits from snow or other sprites
 * lead to knockAway, which switches to the vanishing state 4; a player touch either hurts this
 * enemy or kills the player.
 */
public final class Patroller extends Actor {
    // Per-frame draw parameters: image index, x offset, y offset, transform, unused, unused, alpha.
    private static short[][] spriteFrames;
    // Frame index sequences per animation: walk left, walk right, charge, burst.
    private static byte[][] frameSequences;

    /**
     * Set during the first 50 ticks of a burst; cleared when the burst fires and by knockAway.
     */
    private boolean ringVisible;
    /**
     * Counts ticks spent walking; only the burst trigger in tick resets it, so the count carries
     * across walking spells.
     */
    private int walkTicks;
    int targetX;
    /**
     * One-shot skip-draw flag: tick sets it on odd waitTicks in the blinking states, and render
     * clears it instead of drawing.
     */
    boolean locked;

    public Patroller(SnowGameCanvas snowGameCanvas, int type, int index) {
        this.stage = snowGameCanvas;
        this.itemType = type;
        this.index = index;
        offsetY = 4;
        // Frames are cached in world.frameImages[7], so only the first Patroller loads the image
        // sequence and later ones share it.
        if (this.stage.world.frameImages[7] != null) {
            this.frames = this.stage.world.frameImages[7];
        }
        else {
            this.stage.world.frameImages[7] = GraphicsUtil.loadImageSequence("MonData/Unusual_.png", this.offsetY);
            this.frames = this.stage.world.frameImages[7];
        }
        // The fire ring frames are shared in the same way; render picks one of the 4 loaded
        // frames.
        if (this.stage.world.effectFrames[3] == null) {
            this.stage.world.effectFrames[3] = GraphicsUtil.loadImageSequence("Fire/FireRing_.png", 4);
        }
        this.setBounds(-28, -32, 28, 32);
    }

    final void placeAt(int posX, int posY, int facing) {
        this.facing = facing;
        this.targetX = posX;
        this.targetY = posY;
        setPosition(posX, posY);
        // spinCounter and extraCount act as the left and right patrol limits in tick's walk check,
        // so the right limit comes from GraphicsUtil.originX.
        this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
        // Speed 20 is the appear state: it blinks for 32 ticks, then queues walking.
        this.speed = 20;
        this.waitTicks = 0;
    }

    final void render() {
        if (!visible) {
            return;
        }
        // Skipping here on the ticks that set locked draws the sprite only every other tick, which
        // gives the blink.
        if (locked) {
            locked = false;
            return;
        }
        GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
        if (ringVisible) {
            // The ring cycles through its 4 frames with waitTicks and is drawn with anchor 33 at
            // full alpha.
            GraphicsUtil.drawImageAlpha(stage.world.effectFrames[3][waitTicks % 4], posX, posY, 33, 255);
        }
    }

    final int tick() {
        // Does nothing until Actor.counterH reaches 180; addSnow uses the same limit.
        if (Actor.counterH < 180) {
            return 0;
        }
        // Vanishing state: it returns early, so no gravity, walking or state change happens, and
        // any queued nextState is never applied.
        if (speed == 4) {
            if (waitTicks % 2 == 1) {
                this.locked = true;
            }
            else {
                this.applyFrame(this.facing == 0 ? 0 : 1, 0);
            }
            // After 32 ticks of blinking, event 15 is raised at half the 28-px height above the
            // feet before the actor is hidden.
            if (this.waitTicks == 32) {
                this.stage.world.addEvent(15, this.posX, this.posY - (28 >> 1));
                exited = true;
                hidden = true;
                this.visible = false;
            }
            ++this.waitTicks;
            return 0;
        }
        // Gravity and slope handling, skipped while bursting.
        if (speed != 9) {
            // driftDir is cleared every tick so slope drift only applies while a slope branch sets
            // it again; the value 100 survives.
            if (this.driftDir != 100) {
                this.driftDir = 0;
            }
            // Probe one pixel down before sampling tiles; the airborne branch undoes it with
            // translate(0, -1).
            translate(0, 1);
            int leftTileX = (posX - 7) / stage.stageScene.tileWidth;
            int rightTileX = (posX + 7) / stage.stageScene.tileWidth;
            int centerTileY = posY / stage.stageScene.tileHeight;
            int leftTile = stage.stageScene.getTile(leftTileX, centerTileY);
            int rightTile = stage.stageScene.getTile(rightTileX, centerTileY);
            // Tile 8 beside tile 9 is treated as level ground: posY snaps to the row top and
            // pending landing states are resolved.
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
                // A drop of more than 48 px with progress above 252 triggers startFall.
                if (this.progress > 252 && this.fallStartY != -1 && posY - this.fallStartY > 48) {
                    this.startFall();
                }
                posY = centerTileY * stage.stageScene.tileHeight;
            }
            else if (rightTile == 8 || (leftTile == 8 && rightTile == 81) || rightTile == 82) {
                // Offset of the right foot (posX + 7) into its tile column.
                int localX = posX + 7 - rightTileX * stage.stageScene.tileWidth;
                if (rightTile == 82) {
                    --centerTileY;
                    translate(0, -localX);
                }
                if (leftTile == 8 && rightTile == 81) {
                    if (this.facing == 1) {
                        translate(0, -localX);
                        --centerTileY;
                    }
                    else if (this.facing == 0) {
                        translate(0, -(this.posX - rightTileX * stage.stageScene.tileWidth));
                        --centerTileY;
                    }
                    this.landState = 0;
                }
                // Surface height falls as localX grows: with a 16-px tile and localX 4, the target
                // is 12 px below the row top, so the ground rises to the right and driftDir 1
                // lifts a right-walking actor.
                int desiredY = centerTileY * stage.stageScene.tileHeight + (stage.stageScene.tileWidth - localX);
                // landState 1 forces the snap even when the actor is still above the surface.
                if (posY >= desiredY || this.landState == 1) {
                    this.driftDir = 1;
                    this.setY(desiredY);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                        this.driftDir = 100;
                    }
                    else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    this.landState = 0;
                }
            }
            else if (leftTile == 9 || (rightTile == 9 && leftTile == 91) || leftTile == 92) {
                // Mirror of the tile-8 case using the left foot; desiredY = row top + localX, so
                // this surface falls to the right.
                int localX = posX - 7 - leftTileX * stage.stageScene.tileWidth;
                if (leftTile == 92) {
                    --centerTileY;
                    translate(0, localX);
                }
                if (rightTile == 9 && leftTile == 91) {
                    if (this.facing == 1) {
                        translate(0, localX);
                        --centerTileY;
                    }
                    else if (this.facing == 0) {
                        translate(0, -(posY - centerTileY * stage.stageScene.tileHeight));
                        --centerTileY;
                    }
                }
                int desiredY = centerTileY * stage.stageScene.tileHeight + localX;
                if (posY >= desiredY || this.landState == 1) {
                    this.driftDir = 2;
                    this.setY(desiredY);
                    if (this.pendingState == 2) {
                        this.nextState = 6;
                        this.pendingState = -1;
                    }
                    else if (this.speed != 2) {
                        this.nextState = 2;
                        this.pendingState = -1;
                    }
                    this.landState = 0;
                }
            }
            else if (((!isBlockedTile(leftTile, posX - 7) && !isBlockedTile(rightTile, posX + 7)) || GraphicsUtil.abs(posY - centerTileY * stage.stageScene.tileHeight) > 4) && this.landState != 0) {
                translate(0, -1);
                if (this.speed == 2) {
                    this.nextState = 1;
                    this.pendingState = 2;
                    // A walking actor that leaves the ground queues state 1 and remembers 2 as the
                    // state to land into.
                    this.mark = 1;
                }
                if (this.progress > 0 && this.speed != 1) {
                    this.nextState = 1;
                    this.pendingState = 2;
                }
                // fallStartY records where the fall began; the landing branches set it back to -1.
                if (this.fallStartY == -1) {
                    this.fallStartY = posY;
                }
                if (this.fallStartY != -1) {
                    // Fall speed grows with the distance fallen so far.
                    int deltaY = posY - this.fallStartY;
                    // For example, after 20 px fallen it moves 2 px per tick, and from 48 px on it
                    // moves 4 px per tick.
                    if (deltaY < 6) {
                        translate(0, 1);
                    }
                    else if (deltaY < 18) {
                        translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                    }
                    else if (deltaY < 30) {
                        translate(0, 2);
                    }
                    else if (deltaY < 36) {
                        translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                    }
                    else if (deltaY < 48) {
                        translate(0, 3);
                    }
                    else {
                        translate(0, 4);
                    }
                }
                this.landState = 2;
            }
            else {
                // Flat ground: clear the fall origin, snap to 3 px below the row top and queue
                // walking if not already walking.
                this.fallStartY = -1;
                posY = centerTileY * stage.stageScene.tileHeight + 3;
                if (this.speed != 2) {
                    this.nextState = 2;
                }
            }
        }
        // While walking, turn around at the patrol limits, walls and ledges.
        if (this.speed == 2 && (this.speed != 2 || this.nextState != 1) && this.nextState != 100) {
            ++this.walkTicks;
            // On the 81st walking tick the counter resets and a burst (state 9) is queued.
            if (this.walkTicks > 80) {
                this.walkTicks = 0;
                this.nextState = 9;
            }
            else if ((this.facing == 0 && posX - 8 < this.spinCounter) || (this.facing == 1 && posX + 8 > this.extraCount)) {
                this.facing = 1 - this.facing;
            }
            else {
                // Probe point 6 px ahead of the centre, 4 px above the feet.
                int nextTileX = (posX + (this.facing == 0 ? -6 : 6)) / stage.stageScene.tileWidth;
                int nextTileY = (posY - 4) / stage.stageScene.tileHeight;
                int nextTile = stage.stageScene.getTile(nextTileX, nextTileY);
                // Tiles 4 and 41–49 turn the actor only when the probe lies in the left half of
                // the tile; tiles 5 and 51–59 below use the right half.
                if (nextTile == 4 || (nextTile > 40 && nextTile < 50)) {
                    if (posX + (this.facing == 0 ? -6 : 6) > nextTileX * stage.stageScene.tileWidth && posX + (this.facing == 0 ? -6 : 6) < nextTileX * stage.stageScene.tileWidth + stage.stageScene.tileWidth / 2) {
                        this.facing = 1 - this.facing;
                    }
                }
                else if (nextTile == 5 || (nextTile > 50 && nextTile < 60)) {
                    if (posX + (this.facing == 0 ? -6 : 6) > nextTileX * stage.stageScene.tileWidth + stage.stageScene.tileWidth / 2 && posX + (this.facing == 0 ? -6 : 6) < nextTileX * stage.stageScene.tileWidth + stage.stageScene.tileWidth) {
                        this.facing = 1 - this.facing;
                    }
                }
                else if (nextTile == 2 || nextTile == 3 || nextTile == 7 || nextTile == 83) {
                    this.facing = 1 - this.facing;
                }
                else {
                    // Ledge check: the column 8 px behind the facing side is sampled, then the
                    // column one step ahead of it; tile 0 ahead with no slope tile underneath
                    // turns the actor.
                    int downTileX = (posX + (this.facing == 0 ? 8 : -8)) / stage.stageScene.tileWidth;
                    int downTileY = posY / stage.stageScene.tileHeight;
                    int forwardDownTile = stage.stageScene.getTile(downTileX + (this.facing == 0 ? -1 : 1), downTileY);
                    int currentDownTile = stage.stageScene.getTile(downTileX, downTileY);
                    if (forwardDownTile == 0 && currentDownTile != 9 && currentDownTile != 8) {
                        this.facing = 1 - this.facing;
                    }
                }
            }
        }
        // A queued state takes effect in the same tick and restarts the animation step and
        // waitTicks.
        if (nextState != -1) {
            speed = nextState;
            this.nextState = -1;
            this.tmpBuffer[0] = 0;
            this.waitTicks = 0;
        }
        if (speed == 20) {
            if (waitTicks % 2 == 1) {
                this.locked = true;
            }
            else {
                this.applyFrame(facing == 0 ? 0 : 1, 0);
            }
            if (waitTicks == 32) {
                // -1 becomes 0 after the increment at the end of tick, ready for walking.
                this.waitTicks = -1;
                this.nextState = 2;
            }
        }
        else if (this.speed == 2) {
            // Every third frame an extra diagonal step pulls the actor down the slope it stands
            // on.
            if (this.driftDir == 1) {
                if (GraphicsUtil.frameCount % 3 == 1) {
                    this.translate(-1, 1);
                }
            }
            else if (this.driftDir == 2 && GraphicsUtil.frameCount % 3 == 1) {
                this.translate(1, 1);
            }
            int move = (this.facing == 0) ? -1 : 1;
            // The vertical step follows the slope: walking right (move +1) on driftDir 1 gives -1
            // (up), and on driftDir 2 gives +1 (down).
            this.translate(move, (this.driftDir == 1) ? (-move) : ((this.driftDir == 2) ? move : 0));
            int frameIndex = (this.facing == 0) ? 0 : 1;
            // The step index wraps modulo the sequence length, so with two-frame walk sequences
            // step 2 goes back to 0.
            if (this.tmpBuffer[0] >= 0) {
                if (this.tmpBuffer[0] >= Patroller.frameSequences[frameIndex].length) {
                    this.tmpBuffer[0] %= Patroller.frameSequences[frameIndex].length;
                }
                this.applyFrame(frameIndex, this.tmpBuffer[0]);
            }
            // The step advances every 8 ticks, e.g. at waitTicks 8, 16 and 24.
            if (this.waitTicks != 0 && this.waitTicks % 8 == 0) {
                ++this.tmpBuffer[0];
            }
        }
        else if (speed == 9) {
            // Burst timeline: ticks 0–49 show the charge frame with the ring, tick 50 spawns
            // effects, ticks 50–54 show the burst frame, and tick 55 queues walking.
            if (waitTicks < 50) {
                this.applyFrame(2, 0);
                this.ringVisible = true;
            }
            else if (this.waitTicks < 55) {
                this.ringVisible = false;
                if (this.waitTicks == 50) {
                    this.stage.world.spawnEffect(3, this.posX, this.posY, 0);
                    this.stage.world.spawnEffect(6, this.posX, this.posY, 1);
                    // If the first draw is below 50, both effects 4 and 5 spawn; otherwise a
                    // second draw picks effect 4 alone or effect 5 alone.
                    if (GraphicsUtil.randomBelow(100) < 50) {
                        this.stage.world.spawnEffect(4, this.posX, this.posY, 0);
                        this.stage.world.spawnEffect(5, this.posX, this.posY, 1);
                    }
                    else if (GraphicsUtil.randomBelow(100) < 50) {
                        this.stage.world.spawnEffect(4, this.posX, this.posY, 0);
                    }
                    else {
                        this.stage.world.spawnEffect(5, this.posX, this.posY, 1);
                    }
                }
                this.applyFrame(3, 0);
            }
            else if (this.waitTicks == 55) {
                this.nextState = 2;
            }
        }
        ++this.waitTicks;
        return 0;
    }

    private void applyFrame(int sequence, int step) {
        if (0 >= Patroller.frameSequences[sequence].length) {
            step = 0 % Patroller.frameSequences[sequence].length;
        }
        // Resolves the sequence step to a spriteFrames row and copies its seven draw parameters
        // into the fields render uses.
        final short[] b = Patroller.spriteFrames[Patroller.frameSequences[sequence][step]];
        this.imageIndex = b[0];
        this.frameOffsetX = b[1];
        this.frameOffsetY = b[2];
        this.transform = b[3];
        this.frameExtra = b[4];
        this.drawAnchor = b[5];
        this.drawAlpha = b[6];
    }

    final int getCenterX() {
        return this.posX;
    }

    final int getCenterY() {
        return this.posY;
    }

    final int getWidth() {
        return 28;
    }

    final int getHeight() {
        return 28;
    }

    /**
     * The amount n is not read; once the activity gate is passed, any snow hit knocks the actor
     * away and returns true.
     */
    final boolean addSnow(final int n) {
        if (Actor.counterH >= 180) {
            this.knockAway(0, 0);
            return true;
        }
        return false;
    }

    /**
     * Both arguments are ignored. speed is set directly rather than through nextState, so the very
     * next tick takes the vanishing path.
     */
    public final void knockAway(final int n, final int n2) {
        this.speed = 4;
        this.waitTicks = 0;
        this.ringVisible = false;
        SoundPlayer.playSound(12, 0);
    }

    /**
     * Returns 0 on every path; the early exits cover flag bits, the vanishing state, positive
     * progress while the player is not dying, and the listed player input and states.
     */
    final int collideWithPlayer() {
        if ((this.getFlags() & 0x1) == 0x1 && (!stage.world.player.dying || state == 7)) {
            return 0;
        }
        if ((this.getFlags() & 0x2) == 0x2) {
            return 0;
        }
        if (4 == speed) {
            return 0;
        }
        if (!stage.world.player.dying && progress > 0) {
            return 0;
        }
        if (stage.world.player.buildInputMask(2) != 0) {
            return 0;
        }
        if (stage.world.player.state2 == 3) {
            return 0;
        }
        if (stage.world.player.state2 == 100) {
            return 0;
        }
        final int[] array = new int[4];
        final int[] array2 = new int[4];
        // A dying player gets a 48×48 box centred on its x, with its bottom 3 px above its feet;
        // otherwise a 12×12 box sits just above its feet.
        if (stage.world.player.dying) {
            array[0] = stage.world.player.posX - 24;
            array[1] = stage.world.player.posY - 3 - 48;
            array[2] = 48;
            array[3] = 48;
        }
        else {
            array[0] = stage.world.player.posX - 6;
            array[1] = stage.world.player.posY - 12;
            array[2] = 12;
            array[3] = 12;
        }
        // This enemy's 12×14 box ends 2 px above posY.
        array2[0] = posX - 6;
        array2[1] = posY - 16;
        array2[2] = 12;
        array2[3] = 14;
        if (GraphicsUtil.rectsIntersect(array, array2)) {
            if (stage.world.player.dying) {
                // Progress above 252 kills this enemy through startDeath, registering the sprite
                // unless flag bit 1 is set; otherwise it is knocked away. Either way hitCount
                // increases.
                if (progress > 252) {
                    if ((this.getFlags() & 0x1) != 0x1) {
                        stage.world.registerSprite(index, stage.world.player.stance);
                    }
                    this.startDeath();
                }
                else {
                    this.knockAway(0, 0);
                }
                ++stage.world.hitCount;
            }
            else {
                // A touch from a player who is not dying kills the player.
                stage.world.player.startDeath(0);
            }
        }
        return 0;
    }

    final boolean isSnowed() {
        return false;
    }

    /**
     * Being launched has no effect on this enemy.
     */
    final void launchAt(final int n, final int n2, final int n3) {
    }

    static {
        // There are six frames: rows 2 and 3 reuse images 0 and 1 with transform 2 for the
        // right-facing walk, and rows 4 and 5 are the charge and burst images.
        spriteFrames = new short[][] { { 0, -16, -32, 0, 0, 0, 255 }, { 1, -16, -32, 0, 0, 0, 255 }, { 0, -16, -32, 2, 0, 0, 255 }, { 1, -16, -32, 2, 0, 0, 255 }, { 2, -16, -32, 0, 0, 0, 255 }, { 3, -16, -32, 0, 0, 0, 255 } };
        frameSequences = new byte[][] { new byte[] { 0, 1 }, new byte[] { 2, 3 }, new byte[] { 4 }, new byte[] { 5 } };
    }

    public final void checkHitBy(final int spriteIndex) {
        if (stage.world.sprites[spriteIndex] == null) {
            return;
        }
        final int centerX = this.stage.world.sprites[spriteIndex].getCenterX();
        final int centerY = this.stage.world.sprites[spriteIndex].getCenterY();
        // A 24×24 box standing on the other sprite's centre point is tested against this actor's
        // 28×28 box standing on its feet; any overlap knocks it away.
        if (GraphicsUtil.rectsOverlap(centerX - 24 / 2, centerY - 24, 24, 24, this.posX - this.getWidth() / 2, this.posY - this.getHeight(), this.getWidth(), this.getHeight())) {
            this.knockAway(9, spriteIndex);
        }
    }

}
