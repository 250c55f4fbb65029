/**
 * A fireball effect that flies in a short arc, falls until it lands on ground or slope tiles, then
 * burns in place for a fixed number of ticks before finishing. spawn sets the position and stores
 * the direction in health (0 selects leftward motion and sequences 0/2, any other value rightward
 * motion and sequences 1/3). tick drives the phase held in frameNo (0 flight and fall, 1 burning,
 * 2 done), uses typeId as the per-phase tick counter, and picks the sprite through setFrame;
 * render then draws that frame from the effectFrames image cache. collideWithPlayer calls
 * startDeath on the player during both phases, while collideWithSprites and overlaps report hits
 * only while burning.
 */
public final class FireBall extends MovableEntity {

    // Sprite frame layouts: image index, x offset, y offset, transform, unused, unused, alpha
    private static short[][] frameData = {
        {0, -16, -24, 0, 0, 0, (short) 255},
        {0, -16, -24, 2, 0, 0, (short) 255},
        {1, -16, -26, 0, 0, 0, (short) 255},
        {2, -16, -26, 0, 0, 0, (short) 255},
        {3, -16, -26, 0, 0, 0, (short) 255},
        {4, -16, -26, 0, 0, 0, (short) 255},
        {5, -16, -26, 0, 0, 0, (short) 255},
        {6, -16, -26, 0, 0, 0, (short) 255},
        {1, -16, -26, 2, 0, 0, (short) 255},
        {2, -16, -26, 2, 0, 0, (short) 255},
        {3, -16, -26, 2, 0, 0, (short) 255},
        {4, -16, -26, 2, 0, 0, (short) 255},
        {5, -16, -26, 2, 0, 0, (short) 255},
        {6, -16, -26, 2, 0, 0, (short) 255},
    };

    // Frame sequences: flight (direction 0 / other), burning (direction 0 / other)
    private static byte[][] frameSeqs = {
        {0},                    // 0: flight, direction 0
        {1},                    // 1: flight, other direction
        {2, 3, 4, 5, 6, 7},     // 2: burning, direction 0
        {8, 9, 10, 11, 12, 13}, // 3: burning, other direction
    };

    private int fallStartY = -1; // Y position when FireBall starts falling (-1 = not started)
    private int hitCooldown; // Frames before FireBall can hit enemies again

    /**
     * Copies one row of frameData into the draw fields: set picks a row of frameSeqs and seqIdx a
     * position in it, a negative index is ignored and one past the end wraps; e.g. set 2 with
     * seqIdx 7 wraps to 1, giving frame 3, so image 2 drawn at offset (-16, -26) with no
     * transform.
     */
    private void setFrame(int set, int seqIdx) {
        if (seqIdx < 0) return;
        // Wrap seqIdx if sequence is shorter than index requested
        if (seqIdx >= frameSeqs[set].length) seqIdx = seqIdx % frameSeqs[set].length;
        short[] f = frameData[frameSeqs[set][seqIdx]];
        imageIndex = f[0];
        frameOffsetX = f[1];
        frameOffsetY = f[2];
        transform = f[3];
        frameExtra = f[4];
        drawAnchor = f[5];
        drawAlpha = f[6];
    }

    /**
     * The image sequence is loaded only when no frames are cached yet for this effectType. Type 8
     * starts straight in the burning phase with its counter at 16, which skips the 16 opening burn
     * ticks; every other type starts in flight with the counter at 0.
     */
    public FireBall(SnowGameCanvas game, int type) {
        this.game = game;
        effectType = type;
        imageCount = 7;
        if (game.world.effectFrames[effectType] == null) {
            System.out.println("WWWWWWWWWWWWWWWWWWWWWW1111111WWWWWWWWWWWWWWWWWWWWWWW" + effectType);
            System.out.println("WWWWWWWWWWWWWWWWWWWWWW2222222WWWWWWWWWWWWWWWWWWWWWWWW" + imageCount);
            game.world.effectFrames[effectType] = GraphicsUtil.loadImageSequence("Fire/FireBall_.png",7);
        }
        // Once finished is set, tick() and render() do nothing.
        finished = false;
        if (effectType == 8) {
            frameNo = 1;
            typeId = 16;
            return;
        }
        typeId = 0;
    }

    public final void render() {
        if (finished) return;
        System.out.println("WWWWWWWWWWWWWWWWWWWWWW1111111WWWWWWWWWWWWWWWWWWWWWWW" + effectType);
        System.out.println("WWWWWWWWWWWWWWWWWWWWWW2222222WWWWWWWWWWWWWWWWWWWWWWWW" + imageCount);
        // imageIndex, offsets, transform and alpha are whatever the last setFrame call left, so
        // the drawn frame reflects the most recent tick.
        GraphicsUtil.drawImageTransformed(game.world.effectFrames[effectType][imageIndex], posX + frameOffsetX, posY + frameOffsetY, transform, drawAnchor, drawAlpha);
    }

    public final int tick() {
        if (finished) return 0;

        if (frameNo == 0) {
            // Flight phase: move forward in an arc, then fall until landing
            // Sprite set depends on direction: 0 uses set 0, any other uses set 1
            setFrame(health == 0 ? 0 : 1, 0);

            // typeId counts flight ticks from 0; a sideways step happens on ticks 2 to 8, 10 to 24
            // and 26 only, so ticks 0, 1, 9, 25 and 27 onward add no horizontal motion.
            if (typeId >= 2) {
                if (typeId < 9) {
                    // Move horizontally: speed 1 in current facing direction
                    move(health == 0 ? -1 : 1, 0);
                } else if (typeId >= 10 && typeId < 25) {
                    move(health == 0 ? -1 : 1, 0);
                } else if (typeId >= 26 && typeId < 27) {
                    move(health == 0 ? -1 : 1, 0);
                }
            }

            // Vertical arc: rise first, then sink
            if (typeId >= 2) {
                // Ticks 2 to 4 rise 4 px each (12 px) and ticks 5 to 9 rise 1 px each (5 px);
                // ticks 20 to 23 sink 1 px and 24 to 27 sink 2 px (12 px in all), so at tick 28
                // the fireball sits 5 px above where it started.
                if (typeId < 5) {
                    move(0, -4);
                } else if (typeId < 10) {
                    move(0, -1);
                } else if (typeId >= 20) {
                    if (typeId < 24) {
                        move(0, 1);
                    } else if (typeId < 28) {
                        move(0, 2);
                    }
                }
            }

            // Descent: land on ground or slope, otherwise keep falling
            if (typeId >= 28) {
                // Steps 1 px down as a probe, then reads the tiles under the points 6 px left and
                // right of posX in the row that now contains posY.
                move(0, 1);
                // probe the tiles under both edges
                int tileX1 = (posX - 6) / game.stageScene.tileWidth;
                int tileX2 = (posX + 6) / game.stageScene.tileWidth;
                int tileY = posY / game.stageScene.tileHeight;
                int bodyTile = game.stageScene.getTile(tileX1, tileY);
                int headTile = game.stageScene.getTile(tileX2, tileY);
                // When the left tile is 8 and the right tile is 9 none of the branches below runs,
                // so the probe step is kept and the fireball neither lands nor falls further this
                // tick.
                if (bodyTile != 8 || headTile != 9) {
                    if (headTile != 8 && (bodyTile != 8 || headTile != 81) && headTile != 82) {
                        if (bodyTile != 9 && (headTile != 9 || bodyTile != 91) && bodyTile != 92) {
                            // Lands when either edge tile passes canTrigger and posY lies 1 to 7
                            // px below the top of its row. Setting typeId to -1 lets the increment
                            // at the end of tick start the burn counter at 0.
                            if ((canTrigger(bodyTile, posX - 6) || canTrigger(headTile, posX + 6))
                                    && (posY - tileY * game.stageScene.tileHeight) > 0
                                    && GraphicsUtil.abs(posY - tileY * game.stageScene.tileHeight) <= 7) {
                                frameNo = 1;
                                typeId = -1;
                            } else {
                                move(0, -1); // undo the probe step
                                // Falling phase
                                if (fallStartY == -1) fallStartY = posY;
                                if (fallStartY != -1) {
                                    int dist = posY - fallStartY;
                                    if (dist < 6)        move(0, 1);
                                    else if (dist < 18)  move(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                                    else if (dist < 30)  move(0, 2);
                                    else if (dist < 36)  move(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                                    else if (dist < 48)  move(0, 3);
                                    else                 move(0, 4);
                                }
                            }
                        } else {
                            // Slope under the left edge
                            int slopeOffset = posX - 7 - tileX1 * game.stageScene.tileWidth;
                            // slopeOffset is one less than how far the left probe point is into
                            // its tile, e.g. 3 px in gives 2; a tile 92 makes the check use the
                            // row above and shifts the fireball by that offset.
                            if (bodyTile == 92) {
                                tileY--;
                                move(0, slopeOffset);
                            }
                            if (headTile == 9 && bodyTile == 91) {
                                if (health == 1) {
                                    move(0, slopeOffset);
                                    tileY--;
                                } else if (health == 0) {
                                    // Moves posY up to the top of the current row before the check
                                    // switches to the row above.
                                    move(0, -(posY - tileY * game.stageScene.tileHeight));
                                    tileY--;
                                }
                            }
                            // The ground line drops by 1 px per pixel further right inside the
                            // tile; landing happens once posY reaches it.
                            int groundY = tileY * game.stageScene.tileHeight + slopeOffset;
                            if (posY >= groundY) {
                                frameNo = 1;
                                typeId = -1;
                            }
                        }
                    } else {
                        // Slope under the right edge
                        int slopeOffset = posX + 7 - tileX2 * game.stageScene.tileWidth;
                        // Here slopeOffset is one more than how far the right probe point is into
                        // its tile, e.g. 3 px in gives 4, and the ground line below is the row top
                        // plus the tile width minus that offset.
                        if (headTile == 82) {
                            tileY--;
                            move(0, -slopeOffset);
                        }
                        if (bodyTile == 8 && headTile == 81) {
                            if (health == 1) {
                                move(0, -slopeOffset);
                                tileY--;
                            } else if (health == 0) {
                                move(0, -(posX - tileX2 * game.stageScene.tileWidth));
                                tileY--;
                            }
                        }
                        int groundY = tileY * game.stageScene.tileHeight + (game.stageScene.tileWidth - slopeOffset);
                        if (posY >= groundY) {
                            frameNo = 1;
                            typeId = -1;
                        }
                    }
                }
            }
        } else if (frameNo == 1) {
            // Burning phase
            if (typeId < 16) {
                // Ticks 0 to 7 show sequence frame 0 and 8 to 15 frame 1; from tick 16 the loop
                // shows frames 2 to 5 for 4 ticks each (tick 20 gives frame 3, tick 32 back to 2),
                // 25 cycles in 400 ticks, then frames 1 and 0 for 8 ticks each.
                setFrame(health == 0 ? 2 : 3, typeId / 8);
            } else if (typeId < 416) {
                // Loop sequence frames 2-5
                setFrame(health == 0 ? 2 : 3, (typeId - 16) / 4 % 4 + 2);
            } else if (typeId < 424) {
                // Dying down: sequence frame 1
                setFrame(health == 0 ? 2 : 3, 1);
            } else if (typeId < 432) {
                // Last frames: sequence frame 0, then finish
                setFrame(health == 0 ? 2 : 3, 0);
                // Tick 431 is the last burning tick, so a normal fireball burns 432 ticks and a
                // type 8 one 416; frameNo 2 matches neither phase branch.
                if (typeId == 431) {
                    finished = true;
                    frameNo = 2;
                }
            }
        }

        // The counter and the sprite hit cooldown advance once per live tick in either phase.
        typeId++;
        if (hitCooldown > 0) hitCooldown--;

        if (frameNo == 1) {
            // Only a burning fireball is ended here: within 8 px of the left edge, past originX
            // minus 8, or more than 32 px below the screen height.
            if (posX < 8 || posX > GraphicsUtil.originX - 8 || posY > GraphicsUtil.height + 32) {
                finished = true;
            }
        }

        return 1;
    }

    public final int collideWithPlayer() {
        // No collision is checked when buildInputMask(0) is nonzero or state2 is 3 or 100.
        if (game.world.player.buildInputMask(0) != 0) return 0;
        if (game.world.player.state2 == 3) return 0;
        if (game.world.player.state2 == 100) return 0;
        // The player box is 16 by 16, centred on posX and ending at posY; the fireball box is 14
        // by 24 in flight and 20 by 24 while burning, also ending at posY, and the phase is passed
        // on to startDeath as 0 or 1.
        int[] playerRect = new int[4];
        playerRect[0] = game.world.player.posX - 8;
        playerRect[1] = game.world.player.posY - 16;
        playerRect[2] = 16;
        playerRect[3] = 16;
        int[] fbRect = new int[4];
        if (frameNo == 0) {
            fbRect[0] = posX - 7;
            fbRect[1] = posY - 24;
            fbRect[2] = 14;
            fbRect[3] = 24;
        } else {
            fbRect[0] = posX - 10;
            fbRect[1] = posY - 24;
            fbRect[2] = 20;
            fbRect[3] = 24;
        }
        if (GraphicsUtil.rectsIntersect(playerRect, fbRect)) {
            if (frameNo == 0) game.world.player.startDeath(0);
            else game.world.player.startDeath(1);
        }
        return 0;
    }

    public final void spawn(int x, int y, int direction) {
        posX = x;
        posY = y;
        health = direction;
    }

    /**
     * Each sprite hit loses progress in steps: above 252 drops to 228, 217 to 252 to 120, 109 to
     * 216 to 12, and 108 or less is unchanged; e.g. 240 becomes 120.
     */
    public final int collideWithSprites() {
        if (frameNo != 1) return 0;
        if (hitCooldown != 0) return 0;
        int[] enemyRect = new int[4];
        enemyRect[0] = posX - 12;
        enemyRect[1] = posY - 28;
        enemyRect[2] = 24;
        enemyRect[3] = 28;
        boolean hit = false;
        // Only the first 20 sprite slots are scanned. Slots that are null, have flag bit 1 set, or
        // for which isSnowed() is false are skipped.
        for (int i = 0; i < 20; i++) {
            if (game.world.sprites[i] != null
                    && (game.world.sprites[i].getFlags() & 1) != 1
                    && game.world.sprites[i].isSnowed()) {
                int[] target = new int[4];
                target[0] = game.world.sprites[i].getCenterX() + game.world.sprites[i].getBoxLeft();
                target[1] = game.world.sprites[i].posY + game.world.sprites[i].getBoxTop();
                target[2] = game.world.sprites[i].getBoxWidth();
                target[3] = game.world.sprites[i].getBoxHeight();
                if (GraphicsUtil.rectsIntersect(target, enemyRect)) {
                    if (game.world.sprites[i].progress > 252) game.world.sprites[i].progress = 228;
                    else if (game.world.sprites[i].progress > 216) game.world.sprites[i].progress = 120;
                    else if (game.world.sprites[i].progress > 108) game.world.sprites[i].progress = 12;
                    hit = true;
                }
            }
        }
        // One cooldown covers all sprites hit this tick, and tick counts it down so the next hit
        // can come 16 ticks later.
        if (hit) hitCooldown = 16;
        return 0;
    }

    /**
     * Decides whether a tile under an edge can be landed on: 0 never, 1, 7, 41, 51 and unlisted
     * values always, 52 only in the left half of its tile and 42 only in the right half; e.g. with
     * a 16 px tile starting at 32, tile 52 passes for px 32 to 39 and tile 42 for 41 to 47, so px
     * 40 fails both.
     */
    public final boolean canTrigger(int tile, int px) {
        switch (tile) {
            case 0: return false;
            case 1:
            case 7:
            case 41:
            case 51:
                return true;
            case 52: {
                int tileStart = (px / game.stageScene.tileWidth) * game.stageScene.tileWidth;
                if (px >= tileStart && px < tileStart + (game.stageScene.tileWidth / 2)) return true;
                break;
            }
            case 42: {
                int tileStart = (px / game.stageScene.tileWidth) * game.stageScene.tileWidth;
                if (px > tileStart + (game.stageScene.tileWidth / 2) && px <= tileStart + game.stageScene.tileWidth) return true;
                break;
            }
            default:
                return true;
        }
        return false;
    }

    /**
     * Tests a caller's rectangle against a 24 by 20 box centred on posX and ending at posY, and
     * reports no overlap unless the fireball is burning.
     */
    public final boolean overlaps(int x, int y, int w, int h) {
        if (frameNo != 1) return false;
        int[] target = new int[4];
        target[0] = x;
        target[1] = y;
        target[2] = w;
        target[3] = h;
        int[] explosion = new int[4];
        explosion[0] = posX - 12;
        explosion[1] = posY - 20;
        explosion[2] = 24;
        explosion[3] = 20;
        return GraphicsUtil.rectsIntersect(target, explosion);
    }

    /**
     * Does nothing, so damage has no effect on a fireball.
     */
    public final void onDamaged(int power) {}
}
