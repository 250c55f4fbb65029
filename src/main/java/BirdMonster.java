/**
 * Drives one bird actor through a per-tick state machine keyed on speed, with a separate caught
 * flight, and draws it with an overlay chosen by progress. tick is the hub: it returns 0 only
 * while flag bit 2 is set. Otherwise it runs the speed 4 flight or exit when caught, or else the
 * finished hold, the progress countdown, the ground probe and the walk checks, which only queue
 * nextState; the queued state is committed into speed before that state's pause or walk timeline
 * runs. collideWithPlayer, checkHitBy and knockAway switch the bird into speed 4 and post score
 * popups, while addSnow raises progress, which render and tick both read to pick frames and
 * overlay images. playAnim and initFrame copy one frameSets row into the current frame fields, so
 * animations are just index lists into frameSets. placeAt and launchAt set position, facing and
 * the starting frame; placeAt also calls markFinished, while launchAt sets bodyState 2 and open
 * walk bounds.
 */
public final class BirdMonster extends Actor {

    // Frame definitions; each row is copied into the current frame fields by playAnim/initFrame
    private static short[][] frameSets = {
        {0,-15,-25,0,0,0,255},
        {0,-15,-25,2,0,0,255},
        {1,-15,-25,0,0,0,255},
        {2,-15,-25,0,0,0,255},
        {1,-15,-25,2,0,0,255},
        {2,-15,-25,2,0,0,255},
        {5,-15,-25,0,0,0,255},
        {5,-15,-25,2,0,0,255},
        {1,-15,-25,0,0,0,255},
        {2,-15,-25,0,0,0,255},
        {3,-15,-25,0,0,0,255},
        {1,-15,-25,2,0,0,255},
        {2,-15,-25,2,0,0,255},
        {3,-15,-25,2,0,0,255},
        {7,-15,-25,0,0,0,255},
        {7,-15,-25,2,0,0,255},
        {9,-15,-25,0,0,0,255},
        {10,-15,-25,0,0,0,255},
        {9,-15,-25,2,0,0,255},
        {10,-15,-25,2,0,0,255},
        {11,-17,-25,0,0,0,255},
        {12,-15,-25,0,0,0,255},
        {11,-17,-25,2,0,0,255},
        {12,-15,-25,2,0,0,255},
        {3,0,-10,0,0,3,255},
        {4,0,-10,0,0,3,255},
        {1,0,-10,0,0,3,255},
        {1,0,-10,2,0,3,255},
        {11,0,-10,0,0,3,255},
        {11,0,-10,2,0,3,255},
        {5,0,-10,0,0,3,255},
        {6,0,-10,0,0,3,255},
        {7,0,-10,0,0,3,255},
        {5,0,-10,2,0,3,255},
        {6,0,-10,2,0,3,255},
        {7,0,-10,2,0,3,255},
    };
    // Animations as sequences of frameSets indices
    private static byte[][] animTable = {
        {0},
        {1},
        {2,3},
        {4,5},
        {8,4},
        {11,5},
        {1,6},
        {0,7},
        {8,9,8,10},
        {11,12,11,13},
        {14},
        {15},
        {16,17},
        {18,19},
        {20,21},
        {22,23},
        {26,26,24,25,24,25,24,25},
        {26,27,28,29},
        {30,31,32,32},
        {33,34,35,35},
    };

    /**
     * When 1, the pause timelines flip facing on every multiple of 8; it is set only when a pause
     * begins while facing is 0, and cleared when the walk starts.
     */
    private int turnFlag = 0;
    /**
     * Vertical direction of the walk: 0 moves up 1 px per step and 1 moves down. The walk timeline
     * forces it to 1 from pauseTimer 141, the off-top check sets it to 1, and landing on a blocked
     * tile in phase 1 resets it to 0.
     */
    private int walkPhase = 0;
    /**
     * Ticks since the last wrap from the bottom of the screen, stopped at 48; it picks the sink
     * step while the bird is above fallStartY.
     */
    private int animTick = 0;
    int startX;
    int startY;
    /**
     * Horizontal walk limits checked while speed is 11: the bird turns when x minus 8 passes
     * leftBound or x plus 8 passes rightBound.
     */
    int leftBound;
    int rightBound;
    /**
     * Copied from column 4 of the current frameSets row.
     */
    int frameFlags;
    /**
     * Ticks spent in the current state; tick increments it at the end and resets it to 0 whenever
     * nextState is committed, so each pause and walk timeline restarts from 0.
     */
    int pauseTimer;
    /**
     * -1 when settled; 2 marks an airborne bird (set by launchAt and when the ground probe finds
     * nothing), so the next landing commits state 6, which then queues the pause state 0.
     */
    int bodyState = -1;
    /**
     * Set to 1 on a slope rising to the right and 2 on one rising to the left; the ground probe
     * resets it to 0 each tick unless it holds 100.
     */
    int slopeDir;
    /**
     * Ticks since the bird entered the caught state; it drives the flight frames and, in mode 3,
     * the 32-tick exit.
     */
    int knockedTicks;
    /**
     * Index into Actor.directionTable giving the vertical step of the caught flight each tick; it
     * starts at 0 and is clamped at 141.
     */
    int arcIndex;
    int flightTick;

    public BirdMonster(SnowGameCanvas stage, int type, int slot) {
        this.stage = stage;
        index = slot;
        itemType = type;
        // offsetY is set before loading because it is passed to loadImageSequence.
        offsetY = 12;
        stage.world.frameImages[21] = null;
        if(stage.world.frameImages[21] != null)
            frames = stage.world.frameImages[21];
        else
        {
            // The sequence goes into the shared frameImages slot 21 as well as into frames, which
            // render indexes through imageIndex.
            stage.world.frameImages[21] = GraphicsUtil.loadImageSequence("MonData/BirdMon_.png", offsetY);
            frames = stage.world.frameImages[21];
        }
        setBounds(-8, -24, 16, 24);
    }

    /**
     * Puts the bird at (i, j) facing l, with the standing frame and speed 1 from initFrame. Both
     * walk bounds become 0, and markFinished is called, which launchAt does not do.
     */
    public final void placeAt(int i, int j, int l)
    {
        facing = l;
        startX = i;
        startY = j;
        initFrame(facing);
        setPosition(i, j);
        leftBound = 0;
        rightBound = 0;
        markFinished();
    }

    /**
     * Like placeAt without markFinished: bodyState 2 makes the first landing pass through state 6
     * into a pause, and the walk may range from 0 to GraphicsUtil.originX.
     */
    final void launchAt(int i, int j, int k) {
        facing = k;
        startX = i;
        startY = j;
        bodyState = 2;
        initFrame(facing);
        setPosition(i, j);
        leftBound = 0;
        rightBound = GraphicsUtil.originX;
    }

    /**
     * Draws nothing while flag bit 2 is set; with bit 4 set it draws only the body frame and skips
     * the overlay.
     */
    final void render() {
        if((getFlags() & 2) == 2)
            return;
        if((getFlags() & 4) == 4)
        {
            // Actor.resetY, a static shared value, is added to the body y here and in the normal
            // body draw below.
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, frameExtra, drawAnchor);
            return;
        }
        // The body sprite is hidden while progress is above 252, so only the overlay image shows
        // in that range.
        if(progress <= 252)
            GraphicsUtil.drawImageTransformed(frames[imageIndex], posX + frameOffsetX, posY + frameOffsetY + Actor.resetY, transform, frameExtra, drawAnchor);
        if (progress > 0)
        {
            int imgIdx = 0;
            int drawY = posY;
            // The overlay picks an image by progress band: above 252 it cycles images 3..6,
            // 217..252 uses 2, 109..216 uses 1, and 1..108 uses 0. For example, hopCount 9 gives
            // 3 + (8/4)%4 = 5.
            if (progress > 252)
            {
                imgIdx = 3;
                if (hopCount != 0)
                    imgIdx = 3 + (hopCount - 1) / 4 % 4;
            } else
            if (progress > 216)
                imgIdx = 2;
            else
            if (progress > 108)
                imgIdx = 1;
            // The overlay is raised 2 px on every cycle frame except the one where
            // (hopCount-1)/4%4 is 2.
            if (progress > 252 && hopCount != 0 && (hopCount - 1) / 4 % 4 != 2)
                drawY -= 2;
            // The overlay is drawn at the bird's x and 6 px below its y, the same point getCenterY
            // reports, with alpha 255 and anchor 33.
            GraphicsUtil.drawImageAlpha(stage.world.bonusImages[imgIdx], posX, drawY + 6, 33, 255);
        }
    }

    /**
     * The order of the blocks matters: the caught flight returns early, and every later check only
     * queues nextState, which is applied just before the state timelines run. The return value is
     * 1 on every path except the flag bit 2 one.
     */
    final int tick() {
        if((getFlags() & 2) == 2)
            return 0;
        // Speed 4 is the caught state, entered through knockAway or collideWithPlayer. It runs its own
        // flight and never reaches the code below.
        if(4 == speed)
        {
            // Mode 3 runs a 32-tick exit: animation frame knockedTicks/8 (0..3), an item drop on tick
            // 30, and the actor is hidden and marked exited on tick 32.
            if(3 == mode)
            {
                playAnim(facing == 1 ? 18 : 19, knockedTicks / 8);
                knockedTicks++;
                if(knockedTicks >= 32)
                {
                    visible = false;
                    exited = true;
                } else
                if(knockedTicks == 30)
                {
                    GameLevel world = stage.world;
                    int k = GraphicsUtil.randomBelow(15);
                    int j2 = posX;
                    int i3 = posY;
                    // The event is placed 16 px above the bird, with its kind taken from
                    // randomBelow(15).
                    world.addEvent(k, j2, i3 - (32 >> 1));
                }
                return 1;
            }
            // k1 and k2 name the tile 8 px ahead in the facing direction and 8 px below y; its
            // code decides the bounces further down.
            int k1 = (posX + (facing == 0 ? -8 : 8)) / stage.stageScene.tileWidth;
            int k2 = (posY + 8) / stage.stageScene.tileHeight;
            int l2 = stage.stageScene.getTile(k1, k2);
            // Mode 2 is set only once arcIndex reaches its clamp, so ground is not tested during the
            // rising part of the arc.
            if(mode == 2)
            {
                // In mode 2 both sides (x-7 and x+7) are tested. A blocked tile, or slope tile 9
                // under the left probe while facing 0 or tile 8 there while facing 1, ends the
                // flight when y is within 8 px of the row's top; y is then snapped 2 px above that
                // top and the mode 3 exit starts.
                int l3 = (posX - 7) / stage.stageScene.tileWidth;
                int j4 = (posX + 7) / stage.stageScene.tileWidth;
                int k4 = stage.stageScene.getTile(l3, k2);
                int l4 = stage.stageScene.getTile(j4, k2);
                if((isBlockedTile(k4, posX - 7) || isBlockedTile(l4, posX + 7) || facing == 0 && k4 == 9 || facing == 1 && k4 == 8) && GraphicsUtil.abs(posY - k2 * stage.stageScene.tileHeight) <= 8)
                {
                    posY = k2 * stage.stageScene.tileHeight - 2;
                    mode = 3;
                    knockedTicks = 0;
                    return 1;
                }
            }
            // Facing reverses 8 px inside either edge of the stage (tileWidth * columns wide) or
            // when the tile ahead has code 2, 4, 5 or 6.
            if(facing == 0 && posX <= 8 || facing == 1 && posX >= (stage.stageScene.tileWidth * stage.stageScene.columns) - 8)
                facing = 1 - facing;
            else if(l2 == 2 || l2 == 6)
                facing = 1 - facing;
            else if(l2 == 4)
                facing = 1 - facing;
            else if(l2 == 5)
                facing = 1 - facing;
            // Hitting the top of the screen on the rising half mirrors the arc index, so the fall
            // continues from the matching point. For example, arcIndex 50 becomes 92.
            if(posY <= 0 && arcIndex < 71)
            {
                arcIndex = 142 - arcIndex;
                if(knockedTicks < 18)
                    posY += 16;
            }
            // arcIndex is capped at 141, so directionTable is never read past index 141. Reaching the cap
            // enables the mode 2 ground check.
            if(arcIndex >= 141)
            {
                if(mode != 2)
                    mode = 2;
                arcIndex = 141;
            }
            // Each tick moves 2 px forward and directionTable[arcIndex] vertically; during the
            // first 18 ticks, odd ticks add 1 px more, an average of 2.5 px a tick.
            translate(facing != 0 ? 2 : -2, Actor.directionTable[arcIndex]);
            if(knockedTicks < 18)
            {
                // Animation 16 has eight frames shown two ticks each, so knockedTicks 0..17 gives
                // steps 0..8, and step 8 wraps to frame 0 in playAnim; after that, animation 17
                // loops its four frames.
                playAnim(16, knockedTicks >> 1);
                if(knockedTicks % 2 == 1)
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            {
                playAnim(17, (knockedTicks >> 1) % 4);
            }
            knockedTicks++;
            arcIndex++;
            // The flight wraps from 32 px below the screen bottom to 32 px above the top without
            // touching arcIndex.
            if(posY >= GraphicsUtil.height + 32)
                posY = -32;
            return 1;
        }
        // While finished is set, the bird waits on the shared Actor counters: with counterI 0 it
        // stands (only when resetY is at least -8), when counterH equals counterI + 1 pauseTimer
        // restarts, and otherwise it follows a pause staggered by slot index. Slot 2, for example,
        // stands until pauseTimer 144, steps until 175 and is released to walk at 176 with bounds
        // 0..originX.
        if(finished)
            if(Actor.counterI == 0)
            {
                if(Actor.resetY >= -8)
                    playAnim(facing != 0 ? 1 : 0, 0);
            } else
            if(Actor.counterH == Actor.counterI + 1)
            {
                pauseTimer = 0;
                if(facing == 0)
                    turnFlag = 1;
            } else
            if(pauseTimer < 64 + (index * 40))
            {
                // With turnFlag set, facing flips on each multiple of 8 below 64 + index*40, which
                // is 8 + 5*index flips; slot 1 gets 13, an odd count, so it ends facing the other
                // way.
                if(turnFlag == 1 && pauseTimer % 8 == 0)
                    facing = 1 - facing;
                playAnim(facing != 0 ? 1 : 0, 0);
            } else
            if(pauseTimer < 96 + (index * 40))
                playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
            else
            if(pauseTimer == 96 + (index * 40))
            {
                finished = false;
                leftBound = 0;
                rightBound = GraphicsUtil.originX;
                nextState = 11;
                turnFlag = 0;
            }
        // Falling 32 px below the screen wraps the bird to 32 px above the top and restarts
        // animTick, which the sink table uses.
        if(posY >= GraphicsUtil.height + 32)
        {
            posY = -32;
            animTick = 0;
        }
        // While progress is positive, the bird sinks on its own schedule: the step grows with the
        // distance below fallStartY, so 20 px below gives 2 px a tick, and 48 or more gives 4.
        if(progress > 0)
        {
            checkCatch();
            if(fallStartY == -1)
                fallStartY = posY;
            if(fallStartY != -1)
            {
                int k3;
                if((k3 = posY - fallStartY) < 0)
                {
                    // When y is above fallStartY, the distance is negative, so the step comes from
                    // animTick instead, growing from 1 to 4 px across its first 48 ticks.
                    if(animTick % 48 < 6)
                        translate(0, 1);
                    else
                    if(animTick % 48 < 12)
                        translate(0, GraphicsUtil.frameCount != 0 ? 2 : 1);
                    else
                    if(animTick % 48 < 30)
                        translate(0, 2);
                    else
                    if(animTick % 48 < 36)
                        translate(0, 3);
                    else
                    if(animTick % 48 < 48)
                        translate(0, 4);
                } else
                if(k3 < 6)
                    translate(0, 1);
                else
                if(k3 < 18)
                    translate(0, GraphicsUtil.frameCount != 0 ? 2 : 1);
                else
                if(k3 < 30)
                    translate(0, 2);
                else
                if(k3 < 36)
                    translate(0, GraphicsUtil.frameCount != 0 ? 3 : 2);
                else
                if(k3 < 48)
                    translate(0, 3);
                else
                    translate(0, 4);
            }
            // Because fallStartY is cleared here on each tick with progress below 252, the
            // distance above is 0 in that range and the sink is 1 px a tick. The animation 12/13
            // pair switches frame every 4 frameCount ticks.
            if(progress < 252)
            {
                playAnim(facing != 0 ? 13 : 12, GraphicsUtil.frameCount % 8 / 4);
                if(state != 0)
                    state = 0;
                if(fallStartY != -1)
                    fallStartY = -1;
            } else
            if(visibleOnly)
                visibleOnly = false;
            else
                updateRiding();
            // progress counts down by one per tick. Reaching 0 queues the pause state 0, turning
            // if facing 0, while a value still above 252 returns here, so the ground probe and
            // walk are skipped in that range.
            progress--;
            if(progress == 0)
            {
                nextState = 0;
                if(facing == 0)
                    turnFlag = 1;
            } else
            if(progress > 252)
                return 1;
        }
        // The ground probe runs when progress is 0 and speed is not the walk (11), or while
        // progress is 1..251. It steps 1 px down and reads the tiles under x-7 and x+7 in the row
        // holding y. It then either snaps y to a floor or slope surface, or undoes the step and
        // falls.
        if(speed != 11 && progress == 0 || progress > 0 && progress < 252)
        {
            if(slopeDir != 100)
                slopeDir = 0;
            translate(0, 1);
            int l1 = (posX - 7) / stage.stageScene.tileWidth;
            int l2 = (posX + 7) / stage.stageScene.tileWidth;
            int l3 = posY / stage.stageScene.tileHeight;
            int j4 = stage.stageScene.getTile(l1, l3);
            int k4 = stage.stageScene.getTile(l2, l3);

            // Tile 8 under the left probe and 9 under the right one count as flat ground at the
            // row's top; an airborne bird (bodyState 2) queues state 6 here.
            if(j4 == 8 && k4 == 9)
            {
                if(bodyState == 2)
                {
                    nextState = 6;
                    bodyState = -1;
                }
                if(bodyState == 8)
                {
                    nextState = 2;
                    state = 0;
                    fallTicks = 0;
                    fallStartY = -1;
                    bodyState = -1;
                }
                if(progress > 252)
                    if(fallStartY != -1 && posY - fallStartY > 48)
                        startFall();
                posY = l3 * stage.stageScene.tileHeight;
            } else
            if(k4 == 8 || j4 == 8 && k4 == 81 || k4 == 82)
            {
                // slope rising to the right
                int l4 = (posX + 7) - l2 * stage.stageScene.tileWidth;
                if(k4 == 82)
                {
                    l3--;
                    translate(0, -l4);
                }
                if(j4 == 8 && k4 == 81)
                {
                    if(facing == 1)
                    {
                        translate(0, -l4);
                        l3--;
                    } else
                    if(facing == 0)
                    {
                        translate(0, -(posX - l2 * stage.stageScene.tileWidth));
                        l3--;
                    }
                    landState = 0;
                }
                // On this slope the surface lies tileWidth - l4 below the row's top, where l4 is
                // how far x+7 reaches into its tile, so it rises 1 px per px moved right. Code 82,
                // or 81 beside an 8 on the left, moves the reference row up one and lifts the bird
                // first.
                int i5 = l3 * stage.stageScene.tileHeight + (stage.stageScene.tileWidth - l4);
                // The bird lands once y reaches the surface, or at once if it was grounded last
                // tick (landState 1), which holds a grounded bird to the surface as the surface
                // drops.
                if(posY >= i5 || landState == 1)
                {
                    slopeDir = 1;
                    setY(i5);
                    // A landing from the air (bodyState 2) queues state 6 and sets slopeDir 100,
                    // which stops the probe from clearing slopeDir next tick; otherwise any speed
                    // but 2 is sent to state 2.
                    if(bodyState == 2)
                    {
                        nextState = 6;
                        bodyState = -1;
                        slopeDir = 100;
                    } else
                    if(speed != 2)
                    {
                        nextState = 2;
                        bodyState = -1;
                    }
                    landState = 0;
                }
            } else
            if(j4 == 9 || k4 == 9 && j4 == 91 || j4 == 92)
            {
                // slope rising to the left
                int j5 = (posX - 7) - l1 * stage.stageScene.tileWidth;
                if(j4 == 92)
                {
                    l3--;
                    translate(0, j5);
                }
                if(k4 == 9 && j4 == 91)
                {
                    if(facing == 1)
                    {
                        translate(0, j5);
                        l3--;
                    } else
                    if(facing == 0)
                    {
                        translate(0, -(posY - l3 * stage.stageScene.tileHeight));
                        l3--;
                    }
                }
                // On a slope rising to the left, the surface is j5 below the row's top, j5 being
                // how far x-7 reaches into its tile, so it rises as the bird moves left.
                int k5 = l3 * stage.stageScene.tileHeight + j5;
                if(posY >= k5 || landState == 1)
                {
                    slopeDir = 2;
                    setY(k5);
                    if(bodyState == 2)
                    {
                        nextState = 6;
                        bodyState = -1;
                    } else
                    if(speed != 2)
                    {
                        nextState = 2;
                        bodyState = -1;
                    }
                    landState = 0;
                }
            } else
            if((isBlockedTile(j4, posX - 7) || isBlockedTile(k4, posX + 7)) && GraphicsUtil.abs(posY - l3 * stage.stageScene.tileHeight) <= 4 || landState == 0)
            {
                if(bodyState == 2)
                {
                    nextState = 6;
                    bodyState = -1;
                }
                if(progress <= 252 || fallStartY == -1 || posY - fallStartY <= 48)
                    landState = 1;
                fallStartY = -1;
                posY = l3 * stage.stageScene.tileHeight;
            } else
            {
                // Nothing to stand on. The 1 px probe step is undone, and an airborne state
                // (nextState 1, bodyState 2) is queued when speed is 2, or when progress is
                // positive and speed is not 1. The bird then falls by the same distance table as
                // the sink, for example 1 px a tick in its first 6 px of drop.
                translate(0, -1);
                if(speed == 2)
                {
                    nextState = 1;
                    bodyState = 2;
                }
                if(progress > 0 && speed != 1)
                {
                    nextState = 1;
                    bodyState = 2;
                }
                if(fallStartY == -1)
                    fallStartY = posY;
                if(fallStartY != -1)
                {
                    int l5;
                    if((l5 = posY - fallStartY) < 6)
                        translate(0, 1);
                    else
                    if(l5 < 18)
                        translate(0, GraphicsUtil.frameCount != 0 ? 2 : 1);
                    else
                    if(l5 < 30)
                        translate(0, 2);
                    else
                    if(l5 < 36)
                        translate(0, GraphicsUtil.frameCount != 0 ? 3 : 2);
                    else
                    if(l5 < 48)
                        translate(0, 3);
                    else
                        translate(0, 4);
                }
                // landState 2 marks the bird airborne, so the slope branches land it only once y
                // reaches the surface.
                landState = 2;
            }
        }
        if(progress > 0)
            return 1;
        if(speed == 11)
        {
            // Walking turns back at leftBound and rightBound. placeAt sets both to 0, and
            // launchAt sets them to 0..originX.
            if(facing == 0 && posX - 8 < leftBound || facing == 1 && posX + 8 > rightBound)
            {
                nextState = 11;
                facing = 1 - facing;
            }
            // Climbing switches to descending once y+8 is above originY - height; a descending
            // bird that drops 16 px below the screen restarts at y 0.
            if(walkPhase == 0)
            {
                if(posY + 8 < GraphicsUtil.originY - GraphicsUtil.height)
                {
                    nextState = 11;
                    walkPhase = 1;
                }
            } else
            if(walkPhase == 1 && posY >= GraphicsUtil.height + 16)
            {
                posY = 0;
                nextState = 11;
                walkPhase = 1;
            }
            // These probes sit at x-8 and x+8, wider than the ground probe's x-7 and x+7, and
            // isBlockedTile gets the centre x for both. A descending bird within 4 px of a blocked
            // row ends its walk in the pause state 0.
            int i1 = (posX - 8) / stage.stageScene.tileWidth;
            int i2 = (posX + 8) / stage.stageScene.tileWidth;
            int i3 = posY / stage.stageScene.tileHeight;
            int k1 = stage.stageScene.getTile(i1, i3);
            int j2 = stage.stageScene.getTile(i2, i3);
            if(walkPhase == 1 && (isBlockedTile(k1, posX) || isBlockedTile(j2, posX)) && GraphicsUtil.abs(posY - i3 * stage.stageScene.tileHeight) <= 4)
            {
                nextState = 0;
                if(facing == 0)
                    turnFlag = 1;
                walkPhase = 0;
            }
        }
        // A queued state takes effect here, after every check above, so the timelines below
        // already run the new state from pauseTimer 0 on this tick; tmpBuffer[0] is cleared with
        // it.
        if(nextState != -1)
        {
            speed = nextState;
            nextState = -1;
            tmpBuffer[0] = 0;
            pauseTimer = 0;
        }
        // Speed 1, set by initFrame and while airborne, only shows the standing frame; state 6
        // queues the pause at once, turning first if facing 0.
        if(speed == 1)
            playAnim(facing != 0 ? 1 : 0, 0);
        else
        if(speed == 6)
        {
            nextState = 0;
            if(facing == 0)
                turnFlag = 1;
        } else
        if(speed == 0)
        {
            // Pause: the bird stands for 64 ticks, with eight flips at 0..56 when turnFlag is set,
            // so it ends facing as it began. Then 32 ticks of the stepping animation, then the
            // walk at pauseTimer 96.
            if(pauseTimer < 64)
            {
                if(turnFlag == 1 && pauseTimer % 8 == 0)
                    facing = 1 - facing;
                playAnim(facing != 0 ? 1 : 0, 0);
            } else
            if(pauseTimer < 96)
                playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
            else
            if(pauseTimer == 96)
            {
                nextState = 11;
                turnFlag = 0;
            }
        } else
        if(speed == 11)
        {
            // Walk: x moves 2 px on multiples of 4 and 1 px otherwise, an average of 1.25 px a
            // tick. Over the first 48 ticks y moves 1 px every tick in walkPhase's direction, 60
            // px across and 48 px vertically. After that the vertical step comes on even ticks up
            // to 116, on odd ticks for 117..136, not at all for 137..144, and from 145 on it goes
            // down on even ticks whatever walkPhase holds.
            if(pauseTimer < 48)
            {
                // While climbing (walkPhase 0), the stepping animation changes frame every 8 ticks
                // instead of every 4.
                playAnim(facing != 0 ? 3 : 2, walkPhase != 0 ? pauseTimer / 4 % 2 : pauseTimer / 8 % 2);
                if(pauseTimer % 4 == 0)
                    translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
            } else
            if(pauseTimer < 80)
            {
                if(walkPhase == 1)
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                else
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 8 % 2);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer < 84)
            {
                playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer < 100)
            {
                if(walkPhase == 1)
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                else
                    playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer < 104)
            {
                playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer <= 108)
            {
                if(walkPhase == 1)
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                else
                    playAnim(facing != 0 ? 3 : 2, 0);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer <= 116)
            {
                if(walkPhase == 1)
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                else
                    playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer <= 136)
            {
                if(walkPhase == 1)
                    playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                else
                    playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, 0);
                    else
                        translate(facing != 0 ? 2 : -2, walkPhase != 0 ? 1 : -1);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, 0);
                else
                    translate(facing != 0 ? 1 : -1, walkPhase != 0 ? 1 : -1);
            } else
            if(pauseTimer <= 140)
            {
                playAnim(facing != 0 ? 3 : 2, 0);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, 0);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, 0);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer <= 144)
            {
                // From here walkPhase is forced to 1, which the end-of-walk landing check above
                // requires.
                walkPhase = 1;
                playAnim(facing != 0 ? 3 : 2, 1);
                if(pauseTimer % 4 == 0)
                    translate(facing != 0 ? 2 : -2, 0);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer <= 204)
            {
                playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, 1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, 1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
            } else
            if(pauseTimer > 204)
            {
                playAnim(facing != 0 ? 3 : 2, pauseTimer / 4 % 2);
                if(pauseTimer % 4 == 0)
                {
                    if(pauseTimer % 2 == 0)
                        translate(facing != 0 ? 2 : -2, 1);
                    else
                        translate(facing != 0 ? 2 : -2, 0);
                } else
                if(pauseTimer % 2 == 0)
                    translate(facing != 0 ? 1 : -1, 1);
                else
                    translate(facing != 0 ? 1 : -1, 0);
                walkPhase = 1;
            }
        }
        // pauseTimer grows on every tick that reaches here, including during the finished hold,
        // while animTick stops at 48.
        pauseTimer++;
        if(animTick < 48)
            animTick++;
        return 1;
    }

    /**
     * Shows frameSets row 2 for facing 0 or row 3 otherwise, and sets speed 1 so the bird starts
     * in the standing state.
     */
    private void initFrame(int i) {
        short[] ss = frameSets[i == 0 ? 2 : 3];
        imageIndex = ss[0];
        frameOffsetX = ss[1];
        frameOffsetY = ss[2];
        transform = ss[3];
        frameFlags = ss[4];
        frameExtra = ss[5];
        drawAnchor = ss[6];
        speed = 1;
    }

    /**
     * Copies the frameSets row named by step j of animation i into the frame fields. A negative
     * step is ignored and a step past the end wraps, so step 9 of a 4-frame animation shows step
     * 1.
     */
    private void playAnim(int i, int j) {
        if(j < 0)
            return;
        if(j >= animTable[i].length)
            j %= animTable[i].length;
        short[] ss = frameSets[animTable[i][j]];
        imageIndex = ss[0];
        frameOffsetX = ss[1];
        frameOffsetY = ss[2];
        transform = ss[3];
        frameFlags = ss[4];
        frameExtra = ss[5];
        drawAnchor = ss[6];
    }

    /**
     * Returns 0 on every path; its effects fall on the bird or the player. It does nothing for bit
     * 2, the caught state, player input mask or state2 3 or 100, for bit 1 while player.dying is
     * false or state is 7, and for positive progress while player.dying is false. Otherwise the
     * player's box, 48 by 48 above it when dying and else 12 by 12, is tested against the bird's
     * 12 by 14 box.
     */
    final int collideWithPlayer() {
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
        int ai[] = new int[4];
        int ai1[] = new int[4];
        if(stage.world.player.dying)
        {
            ai[0] = stage.world.player.posX - 24;
            ai[1] = stage.world.player.posY - 3 - 48;
            ai[2] = 48;
            ai[3] = 48;
        } else
        {
            ai[0] = stage.world.player.posX - 6;
            ai[1] = stage.world.player.posY - 12;
            ai[2] = 12;
            ai[3] = 12;
        }
        ai1[0] = posX - 6;
        ai1[1] = posY - 16;
        ai1[2] = 12;
        ai1[3] = 14;
        if(GraphicsUtil.rectsIntersect(ai, ai1))
            if(stage.world.player.dying)
            {
                // With player.dying set, a bird whose progress is above 252 calls startDeath,
                // registering the sprite first unless bit 1 is set; any other bird enters the same
                // caught flight as knockAway with popup 11. hitCount counts both cases.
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
                    knockedTicks = 0;
                    arcIndex = 0;
                    mode = 1;
                    flightTick = 0;
                    posY -= 32 >> 1;
                    stage.world.addScorePopup(11, posX, (posY + 6 - (32 >> 1)) + GraphicsUtil.randomBelow(3));
                }
                stage.world.hitCount++;
            } else
            {
                // Without player.dying, touching the bird calls the player's startDeath(0).
                stage.world.player.startDeath(0);
            }
        return 0;
    }

    /**
     * True exactly while progress is positive.
     */
    final boolean isSnowed() {
        if(progress > 0)
            return true;
        else
            return false;
    }

    /**
     * Tests a 24 by 24 box centred horizontally on sprite i's centre and ending at it vertically
     * against the bird's 32 by 32 box, whose bottom is 6 px below y, and knocks the bird away on
     * overlap. An empty slot is ignored.
     */
    public final void checkHitBy(int i) {
        if(stage.world.sprites[i] == null)
            return;
        int x2 = stage.world.sprites[i].getCenterX();
        int y2 = stage.world.sprites[i].getCenterY();
        x2 -= 12;
        y2 -= 24;
        if(GraphicsUtil.rectsOverlap(x2, y2, 24, 24, posX - (32 >> 1), posY + 6 - 32, 32, 32))
            knockAway(9, i);
    }

    /**
     * cause is not read. The popup index is catches+10, capped at 18, and a non-zero variant forces
     * 18. For example, a first catch shows 10.
     */
    public final void knockAway(int cause, int spriteIndex) {
        // Enters the caught flight: speed 4, mode 1, knockedTicks and arcIndex 0, with the bird
        // lifted 16 px.
        SoundPlayer.playSound(12, 0);
        speed = 4;
        hidden = true;
        knockedTicks = 0;
        arcIndex = 0;
        mode = 1;
        flightTick = 0;
        posY -= 32 >> 1;
        int k;
        if((k = stage.world.sprites[spriteIndex].catches) > 8 || stage.world.sprites[spriteIndex].variant != 0)
            k = 8;
        stage.world.addScorePopup(k + 10, posX, ((posY + 6) - (32 >> 1)) + GraphicsUtil.randomBelow(3));
        // catches rises after the popup, so the same sprite's next catch shows one higher.
        stage.world.sprites[spriteIndex].catches++;
    }

    final int getCenterX() {
        return posX;
    }

    final int getCenterY() {
        // 6 px below y, matching the overlay's draw point.
        return posY + 6;
    }

    final int getWidth() {
        return 32;
    }

    final int getHeight() {
        return 32;
    }

    /**
     * Adds i to progress and returns true. Each call made below 252 scores 10, and a call that
     * would cross 252 adds 192 instead. For example, progress 240 with i 20 jumps to 432, into the
     * band where render hides the body and tick skips the ground probe and walk.
     */
    final boolean addSnow(int i) {
        if(progress < 252)
            GameLevel.addScore(10);
        if(progress < 252 && progress + i > 252)
            progress += 192;
        else
            progress += i;
        return true;
    }

}
