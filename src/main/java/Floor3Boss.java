/**
 * Drives a floor boss through a tick-based state machine kept in the inherited speed field. It
 * descends to the floor, climbs, spawns three BossMonster sprites, then walks a straight line to a
 * random floor point, stands idle and climbs again; a thrown sprite hitting it mid-walk makes it
 * fall, and zero health starts the dying sequence. Both tick and render wait until the canvas's
 * global frame count passes a start threshold, 100 frames later when the variant set by placeAt is
 * nonzero. waitTicks is the per-state clock: tick increments it after every state, so states set
 * it to -1 to start the next one at 0. render picks an image by health tier and counts down the
 * flicker counters that addSnow and knockAway add to, while checkHitBy and collideWithPlayer test
 * fixed boxes against other sprites and the player.
 */
public final class Floor3Boss extends Actor {

    public Floor3Boss(SnowGameCanvas nnn) {
        int nXX1;
        // 34 is stored in offsetY and serves both as the image count to load and as the bound
        // render checks frame indices against.
        nXX1 = 34;
        this.stage = nnn;
        offsetY = nXX1;
        // Images are cached in world slot 15, so only the first instance loads them and later ones
        // share that array.
        if (stage.world.frameImages[15] != null) {
            this.frames = stage.world.frameImages[15];
            return;
        }
        stage.world.frameImages[15] = GraphicsUtil.loadImageSequence("FloorBoss/Floor3Boss_.png", offsetY);
        this.frames = stage.world.frameImages[15];
    }

    /**
     * The box is relative to the position: 24 wide starting 12 left of posX, and 44 tall starting
     * 46 above posY, so it ends 2 pixels above the feet.
     */
    final int getBoxLeft()
    {
        return -12;
    }
    final int getBoxTop()
    {
        return -46;
    }
    final int getBoxWidth()
    {
        return 24;
    }
    final int getBoxHeight()
    {
        return 44;
    }
    
    /**
     * frameCount and targetY receive the start coordinates, and the direction argument is stored
     * both as facing and as variant2.
     */
    final void placeAt(int nX, int nY, int iii)
    {
        this.facing = iii;
        this.frameCount = nX;
        this.targetY = nY;
        
        setPosition(nX, nY);
        // Speed 51 starts the descending state.
        maxHealth = 600;
        health = maxHealth;
        speed = 51;
        waitTicks = 0;
        variant2 = iii;
    }

    final void render()
    {
        int frameNum;

        // Drawing starts at global frame 72 (172 for a nonzero variant), while tick starts at 220,
        // so the boss is shown motionless for 148 frames first.
        if(SnowGameCanvas.frameCount < 72 + (variant2==0?0:100))
            return;
        
        frameNum = imageIndex;
        
        // The dying state (speed 4) skips the health tiers and both flicker effects.
        if(speed != 4)
        {
            // The health starts at 600. At 400 or below the image index
            // shifts by 10, and at 200 or below by 17.
            if(health <= 200)
                frameNum = imageIndex + 17;
            else if(health <= 400)
                frameNum = imageIndex + 10;
            
            // During a knockAway flicker, three renders of four use the current tier and the
            // fourth uses the less damaged tier; at health 300 the image alternates between
            // imageIndex+10 and imageIndex. Both counters drop here, so they run per render call,
            // not per tick.
            if(hitFlashFrames > 0)
            {
                if(hitFlashFrames % 4 != 0)
                {
                    if(health <= 200)
                        frameNum = imageIndex + 17;
                    else if(health <= 400)
                        frameNum = imageIndex + 10;
                }
                else
                {
                    if(health <= 200)
                        frameNum = imageIndex + 10;
                    else if(health <= 400)
                        frameNum = imageIndex;
                }
                hitFlashFrames--;
                // The addSnow counter keeps running down during the flicker, so only what remains
                // after it ends is shown.
                if(pendingFrames >= 0) pendingFrames--;
            }
            else if(pendingFrames >= 0)
            {
                // After a hit from addSnow, a larger offset (24, 17 or 10) is used on three ticks
                // out of four.
                if(pendingFrames % 4 != 0)
                {
                    if(health <= 200)
                        frameNum = imageIndex + 24;
                    else if(health <= 400)
                        frameNum = imageIndex + 17;
                    else
                        frameNum = imageIndex + 10;
                }
                else
                {
                    // On the fourth render the image drops back one tier; above 400 health
                    // frameNum stays at imageIndex.
                    if(health <= 200)
                        frameNum = imageIndex + 10;
                    else if(health <= 400)
                        frameNum = imageIndex;
                }
                pendingFrames--;
            }
        }
        else //dying
        {
            // In the dying sequence, image 6 is replaced by image 23.
            if(imageIndex == 6)
            {
                frameNum = 23;
            }
        }
        
        // Any index at or past the 34 loaded images is skipped with a console message instead of
        // drawn.
        if(frameNum >= offsetY)
        {
            System.out.println("Out");
            return;
        }
        
        GraphicsUtil.drawImageTransformed(
            frames[frameNum],
            posX + frameOffsetX,
            posY + frameOffsetY,
            transform,
            drawAnchor,
            drawAlpha);
    }

    final int tick()
    {
        // Nothing moves before global frame 220, or 320 for a nonzero variant.
        if(SnowGameCanvas.frameCount < 220 + (variant2==0?0:100))
            return 0;
        
        //State: descending
        if(speed == 51)
        {
            // Falls 4 pixels per tick and snaps to the floor line, 16 above the screen height.
            if(subPhase == 0)
            {
                setFrame(0, 0);
                translate(0, 4);
                if(this.posY >= GraphicsUtil.height - 16)
                {
                    posY = GraphicsUtil.height - 16;
                    subPhase = 1;
                    // -1 so the increment at the end of tick starts the landing animation at 0.
                    waitTicks = -1;
                }
            }
            else if(subPhase == 1)
            {
                // Steps the sequence every 5 ticks; at waitTicks 25 the step is 6, which setFrame
                // wraps to 0, and the state switches to climbing on that same tick.
                setFrame(0, 1+waitTicks/5);
                
                if(waitTicks > 24)
                {
                    speed = 52;
                    waitTicks = -1;
                }
            }
        }
        //State: climbing
        else if(speed == 52)
        {
            // In each 12-tick cycle it rises on 10 ticks, alternating 1 and 2 pixels, and holds a
            // pause frame on the other 2.
            if(waitTicks%12<10)
            {
                translate(0, -(waitTicks%2+1));
                setFrame(2, 0);
            }
            else
            {
                setFrame(2, 1);
            }

            // Climbing stops at 146 above the screen height, snapped exactly to that line.
            if(this.posY < GraphicsUtil.height - 146)
            {
                posY = GraphicsUtil.height - 146;
                speed = 53;
                waitTicks = -1;
            }
        }
        //State: spawn monsters
        else if(speed == 53)
        {
            // Ticks 0 and 1 hold the climb frame; ticks 2 to 41 show the walking frames for the
            // facing side, changing every 5 ticks.
            if(waitTicks < 2)
                setFrame(2, 1);
            else if(waitTicks < 42)
            {
                setFrame(facing==0? 3 : 4, waitTicks/5%2);

                // Spawns fall on waitTicks 12, 22 and 32, where (waitTicks-2)/10 is 1, 2 and 3,
                // each with its own height offset (6, 15, 29) and category (0, 1, 2). A spawn is
                // skipped when findEmptySlot returns -1.
                if(waitTicks!=2 && (waitTicks-2)%10 == 0)
                {
                    int nHeight;
                    nHeight = stage.world.findEmptySlot();
                    if((waitTicks-2)/10 == 1)
                    {
                        if(nHeight != -1)
                        {
                            SoundPlayer.playSound(4, 0);
                            stage.world.sprites[nHeight] = new BossMonster(stage, 0, nHeight);
                            stage.world.sprites[nHeight].launchAt(posX, this.posY + 6, facing);
                            stage.world.sprites[nHeight].category = 0;
                        }
                    }
                    else if((waitTicks - 2) / 10 == 2)
                    {
                        if(nHeight != -1)
                        {
                            SoundPlayer.playSound(4, 0);
                            stage.world.sprites[nHeight] = new BossMonster(stage, 0, nHeight);
                            stage.world.sprites[nHeight].launchAt(posX, this.posY + 15, facing);
                            stage.world.sprites[nHeight].category = 1;
                        }
                    }
                    if((waitTicks - 2) / 10 == 3 && nHeight != -1)
                    {
                        SoundPlayer.playSound(4, 0);
                        stage.world.sprites[nHeight] = new BossMonster(stage, 0, nHeight);
                        stage.world.sprites[nHeight].launchAt(posX, this.posY + 29, facing);
                        stage.world.sprites[nHeight].category = 2;
                    }
                }
            }
            else if(waitTicks == 42)
            {
                waitTicks = -1;
                speed = 54;
            }
        }
        //State: moving to target
        else if(speed == 54)
        {
            setFrame((facing==0? 3 : 4), waitTicks/5%2);
            
            //Calculate slope
            if(waitTicks == 0)
            {
                // With a 20 percent chance the target lies beyond the screen edge on the facing
                // side (negative x, or past originX); otherwise it lies between that edge and 30
                // pixels short of posX.
                if(facing == 0)
                {
                    if(GraphicsUtil.randomBelow(100) < 20)
                        targetX = -GraphicsUtil.randomBelow(GraphicsUtil.originX-30);
                    else
                        targetX = GraphicsUtil.randomBelow(posX-30);
                }
                else
                {
                    if(GraphicsUtil.randomBelow(100) < 20)
                        targetX = GraphicsUtil.originX + GraphicsUtil.randomBelow(GraphicsUtil.originX-30);
                    else
                        targetX = GraphicsUtil.originX - GraphicsUtil.randomBelow(GraphicsUtil.originX-posX-30);
                }
                
                // The target is always on the floor line.
                targetY2 = GraphicsUtil.height-16;

                startX = posX;
                currentY = this.posY;

                // slope is dy/dx from the current point to the target, 0 for a vertical line; from
                // (100, 54) to (40, 184) it is (54-184)/(100-40), about -2.17.
                if(startX - targetX != 0)
                    slope = (float)(currentY - targetY2)/(startX - targetX);
                else
                    slope = 0;

                // The longer axis is stepped 2 pixels per tick: 0 left, 2 right, 1 up, 3 down. In
                // the example |dy| 130 exceeds |dx| 60 and dy is negative, giving 3.
                if(GraphicsUtil.abs(currentY-targetY2) > GraphicsUtil.abs(startX-targetX))
                    moveDirection = 1+(currentY-targetY2 > 0?0:2);
                else
                    moveDirection = 0+(startX-targetX > 0?0:2);
                
                // facing2 keeps the starting facing, so the wall test below still uses it after
                // facing flips.
                facing2 = (byte) facing;
            }

            //Step along the line toward the target
            if(moveDirection == 0 || moveDirection == 2) //horizontal
            {
                int nX2;
                nX2 = startX;

                // startX is the line parameter and y is recomputed from it, rounded to nearest.
                startX += moveDirection==0? -2 : 2;
                currentY = (int)(slope*(startX-targetX) + targetY2+ 0.5);

                // Within 20 pixels of the wall on the starting side, the step is applied mirrored
                // and facing turns away from that wall, while startX keeps heading to targetX, so
                // posX and startX then differ.
                if((facing2==1 || startX>=20) && (facing2==0 || startX<=GraphicsUtil.originX-20))
                    translate(startX-nX2, 0);
                else
                {
                    facing = startX < 20 ? 1 : 0;
                    translate(-(startX-nX2), 0);
                }
                
                posY = currentY;
            }
            else if(moveDirection == 1 || moveDirection == 3) //vertical
            {
                // x is solved from the line; with slope -2.17, y going from 54 to 56 gives
                // (56-184)/-2.17 + 40, about 99.08, rounded to 99.
                currentY += moveDirection==1? -2 : 2;

                if(slope != 0)
                    startX = (int)(currentY/slope - targetY2/slope + targetX + 0.5);

                posX = startX;

                posY = currentY;
            }
            
            // Arrival needs startX and currentY both within 2 pixels of the target; posX is not
            // tested.
            if(GraphicsUtil.abs(startX - targetX) < 3 &&
               GraphicsUtil.abs(currentY - targetY2) < 3)
            {
                posY = targetY2;
                targetX = -1;
                targetY2 = -1;
                speed = 55;
                waitTicks = -1;

                // Facing reverses after each walk, but within 60 pixels of an edge it is forced to
                // face inward.
                facing = 1-facing;

                if(posX < 60)
                    facing = 1;
                else if(posX > GraphicsUtil.originX - 60)
                    facing = 0;
            }
        }
        //State: stand idle
        else if(speed == 55)
        {
            // Idle lasts 33 ticks, waitTicks 0 to 32, before climbing again.
            setFrame(1, 0);

            if(waitTicks == 32)
            {
                waitTicks = -1;
                speed = 52;
            }
        }
        //State: falling after being hit
        else if(speed == 56)
        {
            // Falls 1 pixel per tick to the floor line, then idles.
            setFrame(5, waitTicks / 5 % 2);
            posY++;

            if(posY >= GraphicsUtil.height - 16)
            {
                waitTicks = -1;
                speed = 55;
            }
        }
        //State: dying
        else if(speed == 4)
        {
            if(subPhase == 0)
            {
                // Dying first flickers between two frames for 121 ticks.
                setFrame(6, waitTicks/3%2);

                if(waitTicks > 120)
                {
                    subPhase = 1;
                    waitTicks = -1;
                    
                    // facing2 becomes 1 (moving right) when posX is left of half of originX, else
                    // 0.
                    facing2 = (byte) (posX < GraphicsUtil.originX >>1 ? 1 : 0);
                }
            }
            else if(subPhase == 1)
            {
                setFrame(7, waitTicks/3%2);

                // Moves 2 pixels sideways and rises 0, 1 or 2 pixels by waitTicks%3, until within
                // 24 pixels of the edge it heads to.
                translate(facing2==0? -2 : 2, -(waitTicks%3));

                if((facing2==0 && posX < 24) || (facing2==1 && posX > GraphicsUtil.originX - 24))
                {
                    subPhase = 2;
                    waitTicks = -1;
                }
            }
            else if(subPhase == 2)
            {
                setFrame(7, waitTicks/3%2);

                if(waitTicks%2 == 0)
                {
                    // Then it leaves toward the other side, rising 5 and 4 pixels on alternate
                    // ticks; above y -100 it sets exited, and subPhase 3 matches no branch, so it
                    // stops moving.
                    translate(facing2==1? -3 : 3, -5);
                }
                else
                {
                    translate(facing2==1? -4 : 4, -4);
                }
                
                if(this.posY < -100)
                {
                    exited = true;
                    subPhase = 3;
                }
            }
        }
        // Shared clock for every state; reset values of -1 become 0 here.
        waitTicks++;
        return 0;
    }

    final int collideWithPlayer()
    {
        Player2 player2;
        // No contact test when the player's input mask for 0 is nonzero, when its state2 is 3 or
        // 100, or while the boss is dying or descending.
        if((player2 = stage.world.player).buildInputMask(0) != 0)
            return 0;

        if(stage.world.player.state2 == 3)
            return 0;
        
        if(stage.world.player.state2 == 100)
            return 0;

        if(speed == 4 || speed == 51) //dying or descending
            return 0;

        {
            // The player box is 12 by 12, centred on its posX and ending at its posY; the boss box
            // is 20 by 48, starting 11 left of posX and ending at posY.
            int[] bb1 =
            {
                stage.world.player.posX-6,
                stage.world.player.posY-12,
                12, 12
            };

            int[] bb2 =
            {
                posX-(24-2)/2,
                this.posY-48,
                24-4, 48
            };

            if(GraphicsUtil.rectsIntersect(bb1, bb2))
            {
                // Any overlap starts the player's death; the result is always 0.
                stage.world.player.startDeath(0);
            }
        }

        return 0;
    }

    final int getCenterX()
    {
        return posX;
    }

    final int getCenterY()
    {
        return this.posY;
    }
    
    final int getWidth()
    {
        return 24;
    }
    
    final int getHeight()
    {
        return 48;
    }

    final boolean addSnow(int cc)
    {
        // Snow does no damage while dying or descending, and false reports that.
        if(speed == 4 || speed == 51)
            return false;
        
        // Score is added only while progress is below 252.
        if(progress < 252)
            GameLevel.addScore(10);

        // Adds 4 renders of the snow-hit flicker and 1 damage.
        pendingFrames += 4;
        applyDamage(-1);
        return true;
    }

    final boolean isSnowed()
    {
        return false;
    }

    public final void knockAway(int nn, int bb)
    {
        // Adds 16 renders of flicker and ends the sprite in slot bb.
        hitFlashFrames += 16;
        stage.world.sprites[bb].startDeath();
        // Each monster hit costs 200 of the 600 health, so three bring it to 0. An addSnow hit
        // costs only 1.
        applyDamage(-200);
    }

    private void setFrame(int type, int time)
    {
        short[] ss;
        // A negative time leaves the previous frame data in place.
        if(time < 0)
            return;

        // Times past the sequence length wrap around, so a free-running counter such as
        // waitTicks/5 can be passed.
        if(time >= sequenceTable[type].length)
            time %= sequenceTable[type].length;

        // Row fields are the image index, the x and y draw offsets, then the values passed to
        // drawImageTransformed, with frameExtra stored between them.
        ss = frameTable[sequenceTable[type][time]];

        imageIndex = ss[0];
        frameOffsetX = ss[1];
        frameOffsetY = ss[2];
        transform = ss[3];
        frameExtra = ss[4];
        drawAnchor = ss[5];
        drawAlpha = ss[6];
    }
    
    final void launchAt(int mm,int yy,int uu)
    {
    }
    
    private void applyDamage(int damage)
    {
        // Damage is ignored once the boss is dying or its nextState is 4.
        if(speed != 4 && nextState != 4)
        {
            health += damage;

            if(health <= 0)
            {
                // Reaching 0 switches to the dying state at its first subphase with a fresh clock.
                speed = 4;
                mode = 0;
                subPhase = 0;
                waitTicks = 0;

                boolean partnerDown;
                partnerDown = false;

                // The other slot checked is 18 when this one is 19, and 19 otherwise; it counts as
                // down if empty or dying.
                if(index == 19)
                {
                    if(stage.world.sprites[18] == null || stage.world.sprites[18].speed == 4)
                    {
                        partnerDown = true;
                    }
                }
                else
                {
                    if(stage.world.sprites[19] == null || stage.world.sprites[19].speed == 4)
                    {
                        partnerDown = true;
                    }
                }

                if(partnerDown)
                {
                    int zz;

                    // When both are down, every occupied slot 0 to 19 whose blinking flag is false
                    // is emptied.
                    for(zz = 0; zz < 20; zz++)
                        if(stage.world.sprites[zz] != null && !stage.world.sprites[zz].blinking)
                            stage.world.sprites[zz] = null;
                }
            }
        }
    }

    public final void checkHitBy(int mine)
    {
        int otherX;
        int otherY;
        int monsterX;
        int ww;
        // Nothing happens when the slot is empty or the boss is dying.
        if(stage.world.sprites[mine] == null)
            return;

        if(speed == 4) //dying
            return;

        otherX = stage.world.sprites[mine].getCenterX();
        otherY = stage.world.sprites[mine].getCenterY();
        
        // The other sprite's box is 24 by 24, centred on its x and ending at its centre y; the
        // boss box is 24 by 48 above posY.
        otherX -= 12;
        otherY -= 24;

        monsterX = posX;
        ww = this.posY;

        {
      
            if(GraphicsUtil.rectsOverlap(otherX, otherY, 24, 24, monsterX - (24 >> 1), ww - 48, 24, 48))
            {
                // knockAway may kill the boss and set speed 4, in which case the test below fails
                // and dying is not overwritten.
                knockAway(9, mine);

                // A hit mid-walk knocks it into the falling state, turned around with the same
                // edge rule used after a walk.
                if(speed == 54)
                {
                    speed = 56;
                    waitTicks = 0;
                    facing = 1-facing;

                    if(posX < 60)
                        facing = 1;
                    else if(posX > GraphicsUtil.originX - 60)
                        facing = 0;
                }
            }
        }
    }
    
    /**
     * dy/dx of the current walk line, 0 when it is vertical.
     */
    private float slope;
    
    /**
     * Walk axis and direction: 0 left, 2 right, 1 up, 3 down.
     */
    private int moveDirection;
    
    /**
     * Renders left of the snow-hit flicker; -1 when idle.
     */
    private int pendingFrames = -1;
    
    /**
     * Walk target; both coordinates reset to -1 on arrival.
     */
    private int targetX;
    
    private int targetY2;

    /**
     * Line parameter x and current y of the walk, both stepped by tick.
     */
    private int startX;

    private int currentY;
    
    /**
     * Renders left of the knockAway flicker; not positive when idle.
     */
    private int hitFlashFrames = -1;

    /**
     * Nonzero delays render and tick by 100 global frames.
     */
    private int variant2;

    /**
     * Sub-step within the descending (0, 1) and dying (0 to 3) states.
     */
    private int subPhase;
    
    /**
     * Direction snapshot: the walk's starting facing, or the dying exit direction.
     */
    private byte facing2;

    /**
     * Starts at 600 from placeAt; the tiers at 400 and 200 change the image offset in render.
     */
    int health;

    int maxHealth;
    
    /**
     * Rows of 7 values read by setFrame; rows 10 and 11 reuse images 8 and 9 with the fourth value
     * 2 instead of 0.
     */
    private static short[][] frameTable =
    {
        {0, -24, -45, 0, 0, 0, 255},
        {1, -24, -45, 0, 0, 0, 255},
        {2, -24, -45, 0, 0, 0, 255},
        {3, -24, -45, 0, 0, 0, 255},
        {4, -24, -45, 0, 0, 0, 255},
        {5, -24, -45, 0, 0, 0, 255},
        {6, -24, -45, 0, 0, 0, 255},
        {7, -24, -45, 0, 0, 0, 255},
        {8, -24, -45, 0, 0, 0, 255},
        {9, -24, -45, 0, 0, 0, 255},
        {8, -24, -45, 2, 0, 0, 255},
        {9, -24, -45, 2, 0, 0, 255},
        {10, -24, -45, 0, 0, 0, 255},
        {11, -24, -45, 0, 0, 0, 255},
        {12, -24, -45, 0, 0, 0, 255},
        {13, -24, -45, 0, 0, 0, 255},
        {14, -24, -45, 0, 0, 0, 255},
    };

    /**
     * Animations indexed by setFrame's first argument, each a list of frameTable rows: 0 landing,
     * 1 idle, 2 climbing, 3 and 4 walking for facing 0 and 1, 5 falling, 6 and 7 dying.
     */
    private static byte[][] sequenceTable =
    {
        {0, 1, 2, 3, 4, 5},
        {5},
        {6, 7},
        {8, 9},
        {10, 11},
        {12, 13},
        {6, 14},
        {15, 16},
    };

}
