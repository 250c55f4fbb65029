/**
 * A two-variant floor boss that drops onto the stage, then runs a state machine stored in speed:
 * 51 falls until it lands, 52 plays an opening summon, 53 walks, 54 turns round and summons again,
 * 55 climbs, 56 descends, and 4 is the death sequence. The direction given to placeAt sets
 * variant3, which picks one of two tile-coordinate routes and the sprite slots that summoned
 * FloorBossMonster actors fill (3 and 4, or 5 and 6). waitTicks is the per-state clock: tick adds
 * one to it at the end of each call, and a state sets it to -1 when it hands over, so the next
 * state starts at 0. Snow hits and knockAway lower health, and render reads health, recoil and
 * ballFlash to pick a damaged or flashing image. When health runs out, the boss in the other slot
 * of 18 and 19 decides whether the world's sprites are cleared.
 */
public final class FloorBoss4 extends Actor{
	
	/**
	 * Set from the placement direction: 1 follows the route counted by routeStep and summons into
	 * slots 5 and 6; 0 follows the routeStepAlt route and uses slots 3 and 4.
	 */
	private int variant3;
	/**
	 * Rows that setFrame copies into imageIndex, the two draw offsets, transform, frameExtra,
	 * drawAnchor and drawAlpha.
	 */
	private static short[][] frameTable;
	/**
	 * One row per animation id given to setFrame; each entry is a frameTable row, with even ids
	 * for facing left and odd ids for facing right.
	 */
	private static  byte[][] frameIndexTable;
	
	 /**
	  * Counts turns on the variant-1 route and is raised once at the start of each state-54 turn,
	  * so a waypoint that needs a given step fires only until the next turn.
	  */
	 private int routeStep=0;
	 /**
	  * Counts turns on the variant-0 route in the same way as routeStep, but the route reads it
	  * against a different waypoint table.
	  */
	 private int routeStepAlt=0;
	
     /**
      * Records which state (54 turn, 55 climb, 56 descend) the last variant-0 waypoint chose; the
      * tile-probe rule in state 53 reads it.
      */
     private int routeTarget=0;
    /**
     * Records the last state chosen by a variant-1 waypoint; it only matters when routeStep is 9
     * and the value is 56.
     */
    private int routeTargetAlt=0;
	/**
	 * Starts at -1 and gains 4 per snow hit; render counts it down while it is at least 0.
	 */
	private int recoil=-1; 
	/**
	 * Starts at -1 and gains 32 per knockAway; render counts it down while it is above 0.
	 */
	private int ballFlash=-1;
	int spawnY;
	int maxHealth;
	int health;
	
	 /**
     * Initializes the FloorBoss4 actor.
     * 
     * @param canvas The game canvas.
     */
	public FloorBoss4(SnowGameCanvas canvas) {
		stage=canvas;
		// The same 34 is passed to loadImageSequence and is also the limit render checks drawID
		// against.
		offsetY=34;
		// Load from cache if available, otherwise load from file
		if (stage.world.frameImages[17]!= null) {
			// Slot 17 of world.frameImages is shared, so only the first instance loads the image
			// sequence and later ones reuse the loaded frames.
			frames=stage.world.frameImages[17];
		} else {
			stage.world.frameImages[17]= GraphicsUtil.loadImageSequence("FloorBoss/FloorBoss4_.png", offsetY);
			frames=stage.world.frameImages[17];
		}
		// spinCounter and extraCount are the left and right limits that state 53 tests: the boss
		// turns when facing left with posX-20 below 0, or facing right with posX+20 above
		// GraphicsUtil.originX.
		this.spinCounter = 0;
        this.extraCount = GraphicsUtil.originX;
	}

	/** @return Left X boundary offset */
	int getBoxLeft() {return -12;}
	/** @return Top Y boundary offset */
	int getBoxTop() {return -46;}
	/** @return Right X boundary offset */
	int getBoxWidth() {return 24;}
	/** @return Bottom Y boundary offset */
	int getBoxHeight() {return 48-4;}

	/**
     * Positions the boss and initializes AI state.
     * 
     * @param x            Initial X coordinate
     * @param y            Initial Y coordinate
     * @param direction    0 if facing left, 1 if facing right
     */
	@Override
	void placeAt(int x, int y, int direction) {
		facing= direction;
		// The instance field frameCount is set to the x coordinate here; render and tick read the
		// static SnowGameCanvas.frameCount instead.
		frameCount=x;
		spawnY=y;
		setPosition(x,y);
		maxHealth=1100;
		// The health starts at 1100.
		health=maxHealth;
		// Starts in state 51, so the first ticks after the intro drop the boss until it lands on a
		// tile.
		speed=51;
		// waitTicks starts at 0 here, while the states themselves reset it to -1.
		waitTicks=0;
        // This choice of route and summon slots stays fixed for the life of the actor.
        variant3=direction;
	}
	
	/**
     * Draws the current frame; low health and recent hits select the damaged frame variants.
     */
	@Override
	void render() {
        // Nothing is drawn until the global frame counter reaches 182; tick waits for the same
        // value.
        if(SnowGameCanvas.frameCount<182)return;
		// imageIndex is copied from frameTable by setFrame. Images come in groups of
		// four (0, 4, 8, …), and the offsets added below pick a variant within the group. Health
		// at most 400 adds 1, at most 200 adds 2, and a flash adds one more.
		int drawID=imageIndex;
		 
           // While dying (speed 4) the plain imageIndex is drawn, with no damage or flash offset.
           if(speed!=4){
                if (this.health <= 200) {
                    drawID=this.imageIndex + 2;
                } else if (this.health <= 400) {
                    drawID=this.imageIndex + 1;
                }else{
					drawID=this.imageIndex;
				}

                 // knockAway adds 32 to ballFlash, so from -1 it flashes for 31 draw ticks. On
                 // counts that are not a multiple of 4 the next variant is shown, so the steady
                 // frame appears only at 28, 24, … 4.
                 if(ballFlash>0){
                    if (ballFlash % 4 != 0 ) {
                        if (this.health <= 200) {
                            drawID=this.imageIndex + 3;
                        } else if (this.health <= 400) {
                            drawID=this.imageIndex + 2;
                        }else{
                            drawID=this.imageIndex + 1;
                        
                        }
                    }else if (this.health <= 200) {
                            drawID=this.imageIndex + 2;
                    }else if (this.health <= 400) {
                        drawID=this.imageIndex + 1;
                    }else{
                        drawID=this.imageIndex;
                    
                    }
                    ballFlash--;
                    // Recoil keeps counting down while ballFlash runs, so its ticks are spent
                    // here rather than afterwards.
                    if(recoil>=0){
                        recoil--;
                    }
                }else if(recoil>=0){
                    if (recoil % 4 != 0 ) {
                        if (this.health <= 200) {
                            drawID=this.imageIndex + 3;
                        } else if (this.health <= 400) {
                            drawID=this.imageIndex + 2;
                        }else{
                            drawID=this.imageIndex + 1;
                        
                        }
                    }else if (this.health <= 200) {
                            drawID=this.imageIndex + 3;
                    }else if (this.health <= 400) {
                        drawID=this.imageIndex + 2;
                    }
                    recoil--;
                }
            }
            // Any drawID at or above 34 is not drawn; the method returns early.
            if(drawID>=offsetY){
                System.out.println("Out");
                return;
            }

			// frameOffsetX and frameOffsetY come from the frameTable row, so for most rows the
			// image is drawn 24 px left of posX and 44 to 63 px above it.
			GraphicsUtil.drawImageTransformed(frames[drawID],posX+frameOffsetX,posY+frameOffsetY,transform,drawAnchor,drawAlpha);
	}

	/**
     * Updates boss AI and state logic.
     * 
     * @return 1 while the intro is still running, otherwise 0
     */
	@Override
	int tick() {
       
        // Until frame 182 tick changes no state, doesn't advance waitTicks, and reports 1.
        if(SnowGameCanvas.frameCount<182)return 1;
		
        // Drop-in: the boss moves 1 px down to probe the tiles under its left and right feet, at
        // posX-7 and posX+7.
        if(speed==51){
            setFrame((facing==0)?0:1, 0);
            this.translate(0, 1);
			int leftTile = (posX - 7) / stage.stageScene.tileWidth;
            int rightTile = (posX  + 7) / stage.stageScene.tileWidth;
            int tileY = posY / stage.stageScene.tileHeight;
            int leftTileId = stage.stageScene.getTile(leftTile, tileY) ;
            int rightTileId = stage.stageScene.getTile(rightTile, tileY) ;
            // It keeps falling if neither foot is on a blocked tile, or if posY is more than 5 px
            // from the top of its tile row; the probe step is undone first.
            if((!this.isBlockedTile(leftTileId,posX-7) && !this.isBlockedTile(rightTileId,posX+7)) ||(GraphicsUtil.abs(posY-(tileY*stage.stageScene.tileHeight))>5)){
            
                this.translate(0, -1);
                // fallStartY marks where the fall began; once it is set, the boss falls 4 px per
                // tick.
                if(fallStartY == -1){
                           fallStartY=posY;
                    }
        
                    if(fallStartY!=-1){
                        this.translate(0, 4);
                    }
            }else{
                // Snaps the feet to the top of the tile row and starts the opening summon with its
                // clock at 0 on the next tick.
                posY=tileY*stage.stageScene.tileHeight;
                speed=52;
                waitTicks=-1;
            }
        }else if(speed==52){

            // For the first 20 ticks no frame is set, so the drop-in frame stays on screen. The
            // summon frames then run up through 0..3, hold on 3 from 80 to 227, and step back down
            // until 288.
            if(waitTicks >= 20){
                if (waitTicks< 28) {
					setFrame((facing==0)?6:7, 0);			
				} else if(waitTicks< 72) {
                    setFrame((facing==0)?6:7, 1);
                }else if(waitTicks< 80) {
                    setFrame((facing==0)?6:7, 2);
                }else if(waitTicks< 228) {
                    setFrame((facing==0)?6:7, 3);
                    // Each summon spawns two monsters, at ticks 136 and 184, into the variant's
                    // pair of slots; a new monster replaces whatever the slot held.
                    if(waitTicks==136){
                        if(variant3==0){
                         SoundPlayer.playSound(5, 0);
                            if(stage.world.sprites[3]!=null){
                                stage.world.sprites[3]= null;
                            }
                            stage.world.sprites[3]=  new FloorBossMonster(stage, 18, 3);
                            // Launched 10 px ahead of the boss in its facing direction and 20 px
                            // above its feet.
                            stage.world.sprites[3].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                        }else{
                        
                            SoundPlayer.playSound(5, 0);
                            if(stage.world.sprites[5]!=null){
                                stage.world.sprites[5]= null;
                            }
                            stage.world.sprites[5]=  new FloorBossMonster(stage, 18, 5);
                            stage.world.sprites[5].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                        }
                    }else if(waitTicks==184){
                        if(variant3==0){
                            SoundPlayer.playSound(5, 0);
                            if(stage.world.sprites[4]!=null){
                                stage.world.sprites[4]= null;
                            }
                            stage.world.sprites[4]=  new FloorBossMonster(stage, 18, 4);
                            stage.world.sprites[4].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                        }else{
                        
                            SoundPlayer.playSound(5, 0);
                            if(stage.world.sprites[6]!=null){
                                stage.world.sprites[6]= null;
                            }
                            stage.world.sprites[6]=  new FloorBossMonster(stage, 18, 6);
                            stage.world.sprites[6].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                        }
                    } 
                }else if(waitTicks< 236) {
                    setFrame((facing==0)?6:7, 2);
                }else if(waitTicks< 280) {
                    setFrame((facing==0)?6:7, 1);
                }else if(waitTicks< 288) {
                    setFrame((facing==0)?6:7, 0);
                } else if(waitTicks==288) {
                    speed=53;
					waitTicks=-1;

                }
            }
        }else if(speed==53){
            // Turn around when reaching the horizontal stage bounds
            paused = (facing==0 && posX-20 < spinCounter) || (facing==1 && posX+20 > extraCount);
            // At a stage edge the boss switches to the turn state.
            if(paused ){
                speed=54;
                waitTicks=-1;
                // Returning here skips the waitTicks++ at the end, so state 54 first runs with
                // waitTicks -1 and flips facing one tick later.
                return 0;
            }else if(variant3==1){
                int tx,ty;
                // The waypoint tile is normally probed 20 px behind the boss (facing left adds
                // 20). After routeStep 3 it uses the boss's own position, except at step 9 after a
                // descend.
                if(routeStep>3 &&! (routeStep==9 && routeTargetAlt==56)){
                    tx=(posX)/ stage.stageScene.tileWidth;
                    ty=posY/ stage.stageScene.tileHeight;
                }else{
                    tx=(posX+(facing==0?20:-20))/ stage.stageScene.tileWidth;
                    ty=posY/ stage.stageScene.tileHeight;
                }
			
                // Each waypoint matches a tile and a route step and picks the next state: 56
                // descends, 54 turns (which advances the step), and 55 climbs.
                if(tx==5 && ty== 5 && routeStep==0 ){
                    speed=56;
                    routeTargetAlt=54;
                    waitTicks=-1;
                }else if(tx==5 && ty== 7 && routeStep==0){
                    speed=54;
                    routeTargetAlt=56;
                    waitTicks=-1;
                }else if(tx==3 && ty== 7 && routeStep==1 ){
             
                    speed=56;
                    routeTargetAlt=56;
                    waitTicks=-1;
                }else if(tx==5 && ty== 9 && routeStep==2 ){
             
                    speed=56;
                    routeTargetAlt=54;
                    waitTicks=-1;
                }else if(tx==5 && ty== 11 && routeStep==2 ){
             
                    speed=54;
                    routeTargetAlt=56;
                    waitTicks=-1;
                }else if(tx==3 && ty== 11 && routeStep==3){
             
                    speed=56;
                    routeTargetAlt=55;
                    waitTicks=-1;
                }else if(tx==11 && ty== 13 && routeStep==5){
             
                    speed=55;
                    routeTargetAlt=54;
                    waitTicks=-1;
                }else if(tx==10 && ty== 11 && routeStep==5){
             
                    speed=54;
                    routeTargetAlt=55;
                    waitTicks=-1;
                }else if(tx==10 && ty== 11 && routeStep==6){
             
                    speed=55;
                    routeTargetAlt=55;
                    waitTicks=-1;
                }else if(tx==11 && ty== 9 && routeStep==7){
             
                    speed=55;
                    routeTargetAlt=54;
                    waitTicks=-1;
                }else if(tx==10 && ty== 7 && routeStep==7){
             
                    speed=54;
                    routeTargetAlt=55;
                    waitTicks=-1;
                }else if(tx==10 && ty== 7 && routeStep==8){
             
                    speed=55;
                    routeTargetAlt=56;
                    waitTicks=-1;
                }else if(tx==10 && ty== 5 && routeStep==9){
             
                    speed=56;
                    routeTargetAlt=55;
                    waitTicks=-1;
                }else if(tx==4 && ty== 7 && routeStep==9){
             
                    speed=55;
                    routeTargetAlt=56;
                    waitTicks=-1;
                    // Set to -1 so that the increment at the next turn brings it to 0 and the
                    // route starts over.
                    routeStep=-1;
                }else if (waitTicks < 18) {
					setFrame((facing==0)?2:3, 0);
				} else if (waitTicks < 19) {
					setFrame((facing==0)?2:3, 1);
                    this.translate((facing==0)?-2:2, 0);
				} else if (waitTicks < 20) {
					setFrame((facing==0)?2:3, 1);
                    this.translate((facing==0)?-1:1, 0);
				} else if (waitTicks < 30) {
					setFrame((facing==0)?2:3, 1);
                    if(waitTicks%2==0){
                        this.translate((facing==0)?-1:1, 0);
                    }
				} else if(waitTicks==30) {
					waitTicks=-1;
                }

            }if(variant3==0){
                int tx,ty;
                // These step and state pairs make the variant-0 route probe the boss's own tile
                // instead of the tile 20 px behind it.
                if((routeStepAlt== 2 && (routeTarget== 54 || routeTarget== 55)) ||(routeStepAlt== 3 && routeTarget== 55)||
                        (routeStepAlt== 4 && routeTarget== 55)||(routeStepAlt== 5 && routeTarget== 55)||
                        (routeStepAlt== 10 && routeTarget== 55)||(routeStepAlt== 11 && routeTarget== 55)||
                        (routeStepAlt== 13 && routeTarget== 55)){

                    tx=(posX)/ stage.stageScene.tileWidth;
                    ty=posY/ stage.stageScene.tileHeight;
                }else{
                    tx=(posX+(facing==0?20:-20))/ stage.stageScene.tileWidth;
                    ty=posY/ stage.stageScene.tileHeight;
                }
			
                if(tx==10 && ty== 5 && routeStepAlt==0 ){
                    speed=56;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==10 && ty== 7 && routeStepAlt==0){
                    speed=54;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==12 && ty== 7 && routeStepAlt==1 ){
             
                    speed=56;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==11 && ty== 9 && routeStepAlt==2 ){
             
                    speed=55;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==10 && ty== 7 && routeStepAlt==2){
                    speed=54;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==10 && ty== 7 && routeStepAlt==3 ){
                    speed=55;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==10 && ty== 5 && routeStepAlt==4){
             
                    speed=56;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==4 && ty== 7 && routeStepAlt==4){
             
                    speed=55;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==5 && ty== 5 && routeStepAlt==5){
             
                    speed=56;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==5 && ty== 7 && routeStepAlt==5){
             
                    speed=54;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==3 && ty== 7 && routeStepAlt==6){
             
                    speed=56;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==5 && ty== 9 && routeStepAlt==7){
             
                    speed=56;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==5 && ty== 11 && routeStepAlt==7){
             
                    speed=54;
                    routeTarget=56;
                    waitTicks=-1;
                }else if(tx==3 && ty== 11 && routeStepAlt==8){
             
                    speed=56;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==3 && ty== 11 && routeStepAlt==8){
             
                    speed=56;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==12 && ty== 13 && routeStepAlt==10){
             
                    speed=55;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==11 && ty==11 && routeStepAlt==10){
             
                    speed=54;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==11 && ty== 11 && routeStepAlt==11){
             
                    speed=55;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==12 && ty== 9 && routeStepAlt==12){
             
                    speed=55;
                    routeTarget=54;
                    waitTicks=-1;
                }else if(tx==11 && ty== 7 && routeStepAlt==12){
             
                    speed=54;
                    routeTarget=55;
                    waitTicks=-1;
                }else if(tx==11 && ty== 7 && routeStepAlt==13){
             
                    speed=55;
                    routeTarget=54;
                    waitTicks=-1;
                    // Set to 3 so the next turn raises it to 4 and the loop repeats from step 4
                    // rather than from the start.
                    routeStepAlt=3;
                }else if (waitTicks < 18) {
					setFrame((facing==0)?2:3, 0);
				} else if (waitTicks < 19) {
					setFrame((facing==0)?2:3, 1);
                    this.translate((facing==0)?-2:2, 0);
				} else if (waitTicks < 20) {
					setFrame((facing==0)?2:3, 1);
                    this.translate((facing==0)?-1:1, 0);
				} else if (waitTicks < 30) {
					setFrame((facing==0)?2:3, 1);
                    if(waitTicks%2==0){
                        this.translate((facing==0)?-1:1, 0);
                    }
				} else if(waitTicks==30) {
					waitTicks=-1;
                }

                
            }
        }else if(speed==54){

            // A turn flips facing once, at tick 0, and advances only the current variant's step
            // counter.
            if (waitTicks == 0) {
				facing = 1-facing;
                if(variant3==1){
                    routeStep++;
                }if(variant3==0){
                    routeStepAlt++;
                }
			} else if (waitTicks < 22) {
					setFrame((facing==0)?4:5, 0);			
			} else if (waitTicks < 38) {
					setFrame((facing==0)?4:5, 1);			
			} else if (waitTicks < 46) {
					setFrame((facing==0)?6:7, 0);			
			} else if(waitTicks< 90) {
                    setFrame((facing==0)?6:7, 1);
            }else if(waitTicks< 98) {
                setFrame((facing==0)?6:7, 2);
            }else if(waitTicks< 246) {
                setFrame((facing==0)?6:7, 3);
                if(waitTicks==154){
                    if(variant3==0){
                        SoundPlayer.playSound(5, 0);
                            if(stage.world.sprites[3]!=null){
                                stage.world.sprites[3]= null;
                            }
                            stage.world.sprites[3]=  new FloorBossMonster(stage, 18, 3);
                            stage.world.sprites[3].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                        
                    }else{
                         SoundPlayer.playSound(5, 0);
                        if(stage.world.sprites[5]!=null){
                            stage.world.sprites[5]= null;
                        }
                        stage.world.sprites[5]=  new FloorBossMonster(stage, 18, 5);
                        stage.world.sprites[5].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                    }
                }else if(waitTicks==202){
                    if(variant3==0){
                        SoundPlayer.playSound(5, 0);
                        if(stage.world.sprites[4]!=null){
                            stage.world.sprites[4]= null;
                        }
                        stage.world.sprites[4]=  new FloorBossMonster(stage, 18, 4);
                        stage.world.sprites[4].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                    }else{
                        
                        SoundPlayer.playSound(5, 0);
                        if(stage.world.sprites[6]!=null){
                            stage.world.sprites[6]= null;
                        }
                        stage.world.sprites[6]=  new FloorBossMonster(stage, 18, 6);
                        stage.world.sprites[6].launchAt(posX+((facing==0)?-10:10), posY-20, facing);
                    }
                } 
            }else if(waitTicks< 254) {
                setFrame((facing==0)?6:7, 2);
            }else if(waitTicks< 298) {
                setFrame((facing==0)?6:7, 1);
            }else if(waitTicks< 306) {
                    setFrame((facing==0)?6:7, 0);
            }else if(waitTicks==306) {
                speed=53;
                waitTicks=-1;
            }

        }else if(speed==55){
            // Climbs 2 px per tick for 16 ticks (ticks 0 to 15), 32 px in all, then goes back to
            // walking.
            setFrame((facing==0)?10:11, 0);
            if (waitTicks < 16) {
				this.translate(0,-2);
			}else if(waitTicks==16) {
				speed=53;
				waitTicks=-1;
			}
        }else if(speed==56){
            // Descends with a 1 px probe at posX and lands once the tile there is blocked and posY
            // is within 5 px of its row top.
            setFrame((facing==0)?8:9, 0);
            this.translate(0,1);
            int tx=posX/ stage.stageScene.tileWidth;
            int ty=posY/ stage.stageScene.tileHeight;
            int tile = stage.stageScene.getTile(tx, ty) ;
            if(this.isBlockedTile(tile,posX)&& GraphicsUtil.abs(posY- (ty * stage.stageScene.tileHeight))<=5){
                posY=ty*stage.stageScene.tileHeight;
                speed=53;
                waitTicks=-1;
            }else{
                this.translate(0,-1);
                if(fallStartY == -1){
                           fallStartY=posY;
                    }
        
                    if(fallStartY!=-1){
                        // While descending, the fall speed is 2 px per tick, half the drop-in
                        // rate.
                        this.translate(0, 2);
                    }
            }
        }else if(speed==4){//Dead
            // Death starts with waitTicks at 0 (set by adjustHealth), so the boss rises 2 px for
            // 17 ticks (34 px). It then falls 4 px per tick until posY reaches originY + 45.
            if (waitTicks < 17) {
                setFrame((facing==0)?12:13, 0);
            
                posY-=2;
            }else if (posY < (GraphicsUtil.originY + 45)) {
                setFrame((facing==0)?12:13, 1);
                posY+=4;
			}else{
                
                // Once off screen, the boss frees slot 18 (variant 0) or slot 19 (variant 1).
                if(variant3==0){
                    stage.world.sprites[18]= null;
                }else if(variant3==1){
                    stage.world.sprites[19]= null;
                }
            }
        }
		// This increment is shared by every state, which is why the states reset waitTicks to -1
		// rather than 0.
		waitTicks++;
		return 0;
	}
	
	/**
     * Checks for collision between boss and player.
     */
	@Override
	int collideWithPlayer() {
		// No contact damage while player.buildInputMask(0) is nonzero, while player.state2 is 3 or
		// 100, or while this boss is dying or dropping in.
		if(stage.world.player.buildInputMask(0) != 0) {return 0;}
		if(stage.world.player.state2==3){
			return 0;
		}
		if(stage.world.player.state2==100){
			return 0;
		}
		if(speed==4 || speed==51) return 0;

		// The player box is 12x12 above its feet. The boss box is 20 wide from posX-11 ((24-2)/2 =
		// 11) and 30 tall; any overlap calls the player's startDeath.
		int[] rectPlayer = {stage.world.player.posX-6, stage.world.player.posY-12, 12, 12};
		int[] bossRect = {posX - (getWidth()-2)/2, posY - getHeight(), getWidth()-4, getHeight() };
		if(GraphicsUtil.rectsIntersect(rectPlayer, bossRect)) {
			stage.world.player.startDeath(0);
		}
		return 0;
	}

	@Override
	int getCenterX() {return posX;}
	@Override
	int getCenterY() {return posY;}
	/**
	 * Width 24 and height 30 size the boxes in collideWithPlayer and checkHitBy.
	 */
	@Override
	int getWidth() {return 24;}
	@Override
	int getHeight() {return 30;}

	@Override
	boolean addSnow(int amount) {
         // Snow has no effect during death or drop-in, and the false result tells the caller so.
         if (speed==4||speed==51) {
            return false;
        }
		// Hits score 10 only while progress is below 252.
		if(progress<252){
            GameLevel.addScore(10);
        }
        // Each hit adds 4 flicker ticks and removes 1 health, so snow alone needs 1100 hits from
        // full health.
        recoil+=4;
		adjustHealth(-1);
       
        return true;
       
	}
@Override
	public void knockAway(int unused, int projectileIndex) {
	
        // The projectile at projectileIndex is ended and health drops by 100, so 11 knocks kill
        // from full health; the first argument is ignored.
        ballFlash+=32;
      stage. world.sprites[projectileIndex].startDeath();
		adjustHealth(-100);
    }

	@Override
	boolean isSnowed(){
		return false;
	}

	private void setFrame(int p,int i) {
		// A negative frame position leaves the current frame unchanged.
		if (i<0) {
			return;
		}
		// Positions wrap around the row: summon row 6 has four entries, so position 5 becomes 1.
		if (i>=frameIndexTable[p].length) {
			i=i%frameIndexTable[p].length;
		}
		short[] data=frameTable[frameIndexTable[p][i]];
		// render() passes imageIndex, the two offsets, transform, drawAnchor and drawAlpha to the
		// draw call; frameExtra is not used there.
		imageIndex=data[0];
		frameOffsetX=data[1];
		frameOffsetY=data[2];
		transform=data[3];
		frameExtra=data[4];
		drawAnchor=data[5];
		drawAlpha=data[6];
	}

	static {
		// Each row: image index, x offset, y offset, transform, two unused values, alpha
		frameTable=new short[][] { 
			new short[] {0,-24,-45,0,0,0,255},
			new short[] {4,-24,-45,0,0,0,255},
			new short[] {0,-24,-45,2,0,0,255},
			new short[] {4,-24,-45,2,0,0,255},
			new short[] {8,-24,-44,0,0,0,255},
			new short[] {0,-24,-45,0,0,0,255},
			new short[] {8,-24,-44,2,0,0,255},
			new short[] {0,-24,-45,2,0,0,255},
			new short[] {12,-24,-60,0,0,0,255},
			new short[] {16,-24,-60,0,0,0,255},
			new short[] {20,-24,-60,0,0,0,255},
			new short[] {24,-24,-60,0,0,0,255},
			new short[] {12,-24,-60,2,0,0,255},
			new short[] {16,-24,-60,2,0,0,255},
			new short[] {20,-24,-60,2,0,0,255},
			new short[] {24,-24,-60,2,0,0,255},
			new short[] {28,-24,-63,0,0,0,255},
			new short[] {28,-24,-63,2,0,0,255},
			new short[] {28,-24,-45,0,0,0,255},
			new short[] {28,-24,-45,2,0,0,255},
			new short[] {32,-24,-45,0,0,0,255},
			new short[] {33,-24,-45,0,0,0,255},
			new short[] {32,-24,-45,2,0,0,255},
			new short[] {33,-24,-45,2,0,0,255},
		};
		
		frameIndexTable=new byte[][] {
			new byte[] {0},//0.Drop in left
			new byte[] {2},//1.Drop in right
			new byte[] {0,1},//2.Walk left
			new byte[] {2,3},//3.Walk right
			new byte[] {4,5},//4.Turn left
			new byte[] {6,7},//5.Turn right
			new byte[] {8,9,10,11},//6.Summon left
			new byte[] {12,13,14,15},//7.Summon right
			new byte[] {16},//8.Descend left
			new byte[] {17},//9.Descend right
			new byte[] {18},//10.Climb left
			new byte[] {19},//11.Climb right
			new byte[] {20,21},//12.Dead left
			new byte[] {22,23}//13.Dead right
		};
	}
	/**
	 * Tests a 24x24 box above the other sprite's centre (x-12 to x+12, y-24 to y) against the boss
	 * box of posX±12 and 30 px up; on overlap it applies knockAway.
	 */
	public void checkHitBy(int index) {
		if (stage.world.sprites[index]== null) {
			return;
		}
		if (this.speed==4) {
			return;
		}
		
		int actorPosX=stage.world.sprites[index].getCenterX();
		int actorPosY=stage.world.sprites[index].getCenterY(); 
		actorPosX-=12;
		actorPosY-=24;
		if(GraphicsUtil.rectsOverlap(actorPosX, actorPosY, 24, 24, posX - (getWidth()>>1), posY - getHeight(), getWidth(), getHeight())){
            this.knockAway(9, index);
        }
		
	}
	
	@Override
	void launchAt(int targetX, int targetY, int face) {
		
	}

	
	
	private void adjustHealth(int i) {
       		// Damage is ignored once the boss is dying or nextState is 4.
       		if (speed==4 || nextState==4 ) {
				return;
			}
			health+=i;
			// At zero or below, death starts with waitTicks 0 instead of -1, so the rise in tick
			// begins at count 0 on the next call.
			if (health<=0) {
				speed=4;
				mode=0;
				waitTicks=0;
				boolean con=false;
				// When index is 19 the partner checked is slot 18; otherwise it is slot 19. The
				// clear happens only if that partner is empty or already dying.
				if(index==19){
					if(stage. world.sprites[18]==null ||stage. world.sprites[18].speed==4){
						con=true;
					}
				}else{
					if(stage. world.sprites[19]==null ||stage. world.sprites[19].speed==4){
						con=true;
					}
				}
				if(con){
					// Clears every non-blinking sprite in slots 0 to 19, this boss's own slot
					// included.
					for (int j=0;j<20;j++) {
						if (stage. world.sprites[j]==null || stage. world.sprites[j].blinking ) {
							continue;
						}
						stage. world.sprites[j]=null;
					}
				}
			}
	}		
}
