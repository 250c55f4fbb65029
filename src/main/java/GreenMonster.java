/**
 * Runs one green enemy that walks a short patrol on a tile map, falls and lands on flat or sloped
 * tiles, can be coated in snow, and can be knocked flying. tick drives it once per frame: the
 * flight arc replaces everything else, then the finish counters, snow, gravity and walking
 * decisions run in that order. Those decisions only queue nextState, and speed, which holds the
 * current behaviour state, takes it near the end of tick; waitTicks and tmpBuffer then restart for
 * the new state. Each pose is chosen through animFrameTable and copied from a spriteRects row into
 * the drawing fields that render uses. collideWithPlayer and checkHitBy decide contacts, and
 * knockAway starts the flight.
 */
public final class GreenMonster extends Actor {
	/**
	 * Start x given to placeAt.
	 */
	int spawnX;

	public GreenMonster(SnowGameCanvas canvas, int type, int spriteIndex) {
		stage = canvas;
		index = spriteIndex;
		itemType = type;

		offsetY = 26;

		// The frame sequence is cached in slot 1 of the world's shared image array, so only the
		// first monster loads the file and later ones reuse that same array.
		if (this.stage.world.frameImages[1] != null)
			frames = this.stage.world.frameImages[1];
		else {
			this.stage.world.frameImages[1] = GraphicsUtil.loadImageSequence("MonData/GreenMon_.png", this.offsetY);
			frames = this.stage.world.frameImages[1];
		}

		// Collision box offsets -8 and -24 with size 16 by 24, so the box sits centred on posX
		// with its bottom edge at posY.
		setBounds(-8, -(16 + 8), 16, 24);
	}

	
	public final void placeAt(int startX, int row, int direction) {
		facing = direction;
		spawnX = startX;
		targetY = row;

		// The char literals widen to 2 and 3, the same standing rows that animations 2 and 3 pick
		// for facing 0 and 1.
		short[] data = spriteRects[((facing == 0) ? '\002' : '\003')];
		imageIndex = data[0];
		frameOffsetX = data[1];
		frameOffsetY = data[2];
		transform = data[3];
		frameExtra = data[4];
		drawAnchor = data[5];
		drawAlpha = data[6];
		// State 1 is the standing or falling state, drawn each tick with animation 2 or 3.
		speed = 1;

		setPosition(startX, row);

		// Sets up the patrol window that handleEdge checks, using posX after setPosition. With x
		// 100, facing 0 gives a window of 76 to 100, and facing 1 gives 100 to 124.
		spinCounter = ((facing == 0) ? this.posX - 24 : this.posX);
		extraCount = ((facing == 1) ? this.posX + 24 : this.posX);

		markFinished();
	}

	
	final void render() {
		// Flag bit 2 hides the monster, and flag bit 4 draws the bare sprite with no snow overlay.
		if ((getFlags() & 0x2) == 2) {
			return;
		}
		if ((getFlags() & 0x4) == 4) {
			GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + resetY, this.transform, this.drawAnchor, this.drawAlpha);
			return;
		}
		int i;
		// Once progress passes 252 the body is no longer drawn and only the snowball overlay
		// shows.
		if (this.progress <= 252) {
			GraphicsUtil.drawImageTransformed(this.frames[this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY + resetY, this.transform, this.drawAnchor, this.drawAlpha);
		}

		if (this.progress > 0) {
			i = 0;
			int j = this.posY;

			// The overlay index grows with snow: progress 1 to 108 gives 0, 109 to 216 gives 1,
			// and 217 to 252 gives 2. Above 252 it is 3 plus a four-step cycle of hopCount. For
			// example, hopCount 9 gives 8/4%4 = 2, so image 5.
			if (this.progress > 252) {
				i = 3;
				if (this.hopCount != 0)
					i += (this.hopCount - 1) / 4 % 4;
			} else if (this.progress > 216) {
				i = 2;
			} else if (this.progress > 108) {
				i = 1;
			}
			// The overlay is lifted 2px in every hop phase except phase 2, which makes it bob.
			if ((this.progress > 252) && (this.hopCount != 0) && ((this.hopCount - 1) / 4 % 4 != 2)) {
				j -= 2;
			}
			// The overlay is drawn at the monster's x, 6px below posY, or 4px when lifted.
			GraphicsUtil.drawImageAlpha(this.stage.world.bonusImages[i], this.posX, j + 6, 33, 255);
		}
	}

	
	final int tick() {
		if ((getFlags() & 0x2) == 2) {
			return 0;
		}

		// knocked away: fly along an arc across the screen, then vanish
		if (4 == this.speed) {
			// Mode 3 is the end of the flight. It plays animation 18 at offsetX/8, which stays
			// within its four frames for offsetX 0 to 31. At offsetX 30 it asks the world for an
			// event of random kind randomBelow(15), and at 32 the monster becomes invisible and
			// marked exited.
			if (3 == this.mode) {
				setFrame(this.facing == 1 ? 18 : 19, this.offsetX / 8);
				this.offsetX += 1;

				if (this.offsetX >= 32) {
					this.visible = false;
					this.exited = true;
				} else if (this.offsetX == 30) {
					this.stage.world.addEvent(GraphicsUtil.randomBelow(15), this.posX, this.posY - 12);
				}

				return 1;
			}

			// Samples the tile 8px ahead of the centre, in the row 8px below posY.
			int j = (this.posX + (this.facing == 0 ? -8 : 8)) / this.stage.stageScene.tileWidth;
			int k = (this.posY + 8) / this.stage.stageScene.tileHeight;

			int i = this.stage.stageScene.getTile(j, k);

			// Mode 2 is the falling half of the arc. The monster lands once either foot edge meets
			// a blocked tile or the wrong-way slope tile, and it is within 8px of that row's top;
			// it is then placed 2px above the row and mode 3 starts.
			if (this.mode == 2) {
				int m = (this.posX - 7) / this.stage.stageScene.tileWidth;
				j = (this.posX + 7) / this.stage.stageScene.tileWidth;

				int i4 = this.stage.stageScene.getTile(m, k);
				int i5 = this.stage.stageScene.getTile(j, k);

				if (((isBlockedTile(i4, this.posX - 7)) || (isBlockedTile(i5, this.posX + 7)) || ((this.facing == 0) && (i4 == 9)) || ((this.facing == 1) && (i4 == 8))) && (GraphicsUtil.abs(this.posY - k * this.stage.stageScene.tileHeight) <= 8)) {
					this.posY = (k * this.stage.stageScene.tileHeight - 2);
					this.mode = 3;
					this.offsetX = 0;
					return 1;
				}
			}

			// Turns back at 8px from either edge of the map width, or at tiles 2, 4, 5 or 6.
			if (((this.facing == 0) && (this.posX <= 8))
					|| ((this.facing == 1) && (this.posX >= this.stage.stageScene.tileWidth * this.stage.stageScene.columns - 8))) {
				this.facing = (1 - this.facing);
			} else if ((i == 2) || (i == 6)) {
				this.facing = (1 - this.facing);
			} else if (i == 4) {
				this.facing = (1 - this.facing);
			} else if (i == 5) {
				this.facing = (1 - this.facing);
			}

			// Crossing the top while still rising, with index below 71, mirrors the arc index so
			// the flight turns downward. For example, 40 becomes 102. In the first 18 ticks it is
			// also pushed down 16px.
			if ((this.posY <= 0) && (this.offsetY2 < 71)) {
				this.offsetY2 = (142 - this.offsetY2);

				if (this.offsetX < 18) {
					this.posY += 16;
				}
			}

			// The arc index is capped at 141 so the table read below stays in range, and from then
			// on mode 2 allows landing.
			if (this.offsetY2 >= 141) {
				if (this.mode != 2) {
					this.mode = 2;
				}
				this.offsetY2 = 141;
			}

			// Moves 2px sideways per tick; the vertical step is read from directionTable at the
			// arc index.
			translate(this.facing == 0 ? -2 : 2, directionTable[this.offsetY2]);

			// For the first 18 ticks it plays the tumble animation 16. The extra 1px on odd ticks
			// gives 5px per two ticks; after that it loops animation 17.
			if (this.offsetX < 18) {
				setFrame(16, this.offsetX >> 1);
				if (this.offsetX % 2 == 1)
					translate(this.facing == 0 ? -1 : 1, 0);
			} else {
				setFrame(17, (this.offsetX >> 1) % 4);
			}

			this.offsetX += 1;
			this.offsetY2 += 1;

			// Falling 32px below the screen wraps to 32px above it.
			if (this.posY >= GraphicsUtil.height + 32) {
				this.posY = -32;
			}
			return 1;
		}

		// Actor.counterI and Actor.counterH are shared static counters. When counterH reaches 180
		// the finished mode ends, and the patrol window widens from 0 to GraphicsUtil.originX.
		if ((this.finished) && (Actor.counterI == 0)) {
			if (Actor.resetY >= -8)
				setFrame(this.facing == 0 ? 10 : 11, 0);
		} else if ((this.finished) && (Actor.counterH == Actor.counterI + 1)) {
			this.nextState = 6;
		} else if ((this.finished) && (Actor.counterH == 180)) {
			this.finished = false;
			this.spinCounter = 0;
			this.extraCount = GraphicsUtil.originX;
		}

		// While snowed, frames 12 and 13 show struggling below 252, and the jump and fall records
		// are cleared. At 252 and above, a one-tick visibleOnly skip comes first, and after that
		// updateRiding runs.
		if (this.progress > 0) {
			checkCatch();

			if (this.progress < 252) {
				setFrame(this.facing == 0 ? 12 : 13, GraphicsUtil.frameCount % 8 / 4);

				if (this.state != 0) {
					this.state = 0;
				}
				if (this.fallStartY != -1)
					this.fallStartY = -1;
			} else if (this.visibleOnly) {
				this.visibleOnly = false;
			} else {
				updateRiding();
			}

			this.progress -= 1;

			// Thawing back to 0 queues state 7, the shake-off. Above 252 the tick ends here, so a
			// full snowball skips gravity and walking logic.
			if (this.progress == 0) {
				this.nextState = 7;
			} else if (this.progress > 252) {
				return 1;
			}
		}

		// The && binds tighter than the ||. So gravity runs when unsnowed and not jumping, or
		// whenever partly snowed, even mid-jump.
		if ((this.speed != 3) && (this.progress == 0) || ((this.progress > 0) && (this.progress < 252))) {
			// Only the marker value 100 outlives this line; any other drift direction is cleared
			// and is set again only by slope snapping below.
			if (this.driftDir != 100) {
				this.driftDir = 0;
			}
			// Probes 1px down, then reads the tiles under the left and right foot edges, at ±7px,
			// in the row the probe reached.
			translate(0, 1);

			int j = (this.posX - 7) / this.stage.stageScene.tileWidth;
			int k = (this.posX + 7) / this.stage.stageScene.tileWidth;
			int m = this.posY / this.stage.stageScene.tileHeight;

			int tileA = this.stage.stageScene.getTile(j, m);
			int tileB = this.stage.stageScene.getTile(k, m);

			// Tile 8 on the left and tile 9 on the right are treated as flat ground at the row
			// top. A pending landing moves to state 6, and pending 8 goes straight to walking with
			// the jump and fall records reset.
			if ((tileA == 8) && (tileB == 9)) {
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

				if ((this.progress > 252) && (this.fallStartY != -1) && (this.posY - this.fallStartY > 48)) {
					startFall();
				}

				this.posY = (m * this.stage.stageScene.tileHeight);
			} else if ((tileB == 8) || ((tileA == 8) && (tileB == 81)) || (tileB == 82)) {
				// slope tiles 8/81/82: snap onto the slope surface
				int t = this.posX + 7 - k * this.stage.stageScene.tileWidth;

				if (tileB == 82) {
					m--;
					translate(0, -t);
				}

				if ((tileA == 8) && (tileB == 81)) {
					if (this.facing == 1) {
						translate(0, -t);
						m--;
					} else if (this.facing == 0) {
						translate(0,
								-(this.posX - k * this.stage.stageScene.tileWidth));
						m--;
					}

					this.landState = 0;
				}

				int y = m * this.stage.stageScene.tileHeight + (this.stage.stageScene.tileWidth - t);

				// Snaps when at or below the surface, or when it was already grounded, landState
				// 1. driftDir 1 makes walking move y by minus dx, so it follows the slope.
				if ((this.posY >= y) || (this.landState == 1)) {
					this.driftDir = 1;
					setY(y);

					// The value 100 keeps the slope direction through the landing pause; state 6
					// turns it back into 1 at waitTicks 18.
					if (this.pendingState == 2) {
						this.nextState = 6;
						this.pendingState = -1;
						this.driftDir = 100;
					} else if (this.speed != 2) {
						this.nextState = 2;
						this.pendingState = -1;
					}
					this.landState = 0;
				}
			} else if ((tileA == 9) || ((tileB == 9) && (tileA == 91)) || (tileA == 92)) {
				// slope tiles 9/91/92: snap onto the slope surface
				int t = this.posX - 7 - j * this.stage.stageScene.tileWidth;

				if (tileA == 92) {
					m--;
					translate(0, t);
				}

				if ((tileB == 9) && (tileA == 91)) {
					if (this.facing == 1) {
						translate(0, t);
						m--;
					} else if (this.facing == 0) {
						translate(0,
								-(this.posY - m * this.stage.stageScene.tileHeight));
						m--;
					}

				}

				int y = m * this.stage.stageScene.tileHeight + t;

				if ((this.posY >= y) || (this.landState == 1)) {
					this.driftDir = 2;
					setY(y);

					if (this.pendingState == 2) {
						this.nextState = 6;
						this.pendingState = -1;
					} else if (this.speed != 2) {
						this.nextState = 2;
						this.pendingState = -1;
					}
					this.landState = 0;
				}
			} else if (((!isBlockedTile(tileA, this.posX - 7)) && (!isBlockedTile(tileB, this.posX + 7))
					|| (GraphicsUtil.abs(this.posY - m * this.stage.stageScene.tileHeight) > 2))
					&& (this.landState != 0)) {
				translate(0, -1);
				// A walker that steps off a ledge falls in state 1 with landing pending. mark 1
				// later sets dirty, so the next ledge check may turn it back.
				if (this.speed == 2) {
					this.nextState = 1;
					this.pendingState = 2;
					this.mark = 1;
				}

				if ((this.progress > 0) && (this.speed != 1)) {
					this.nextState = 1;
					this.pendingState = 2;
				}

				if (this.fallStartY == -1) {
					this.fallStartY = this.posY;
				}

				// Fall speed builds with the distance fallen: 1px per tick under 6, 2 from 18, 3
				// from 36 and 4 from 48. For example, 20px fallen gives 2px per tick.
				if (this.fallStartY != -1) {
					int fallDistance;
					if ((fallDistance = this.posY - this.fallStartY) < 6) {
						translate(0, 1);
					} else if (fallDistance < 18) {
						translate(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
					} else if (fallDistance < 30) {
						translate(0, 2);
					} else if (fallDistance < 36) {
						translate(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
					} else if (fallDistance < 48) {
						translate(0, 3);
					} else {
						translate(0, 4);
					}
				}

				this.landState = 2;
			} else {
				// Grounded on flat tiles: finishes any pending landing, records landState 1, and
				// aligns posY to the row top.
				if (this.pendingState == 2) {
					this.nextState = 6;
					this.pendingState = -1;
				}
				if ((this.progress <= 252) || (this.fallStartY == -1) || (this.posY - this.fallStartY <= 48)) {
					this.landState = 1;
				}
				this.fallStartY = -1;
				this.posY = (m * this.stage.stageScene.tileHeight);
			}
		}

		if (this.posY >= GraphicsUtil.height + 32) {
			this.posY = -32;
		}

		// Snowed monsters skip the decisions and state update, so any queued state waits until the
		// thaw.
		if (this.progress > 0) {
			return 1;
		}

		// Walking AI for the maxY 1 variant. At a patrol edge it turns. Otherwise it attacks
		// within 8px of the player, jumps if the tile above its head blocks, turns at walls, and
		// may turn at ledges.
		if ((this.maxY == 1) && (this.speed == 2)) {
			GreenMonster casted = this;

			if ((!casted.paused) && (!handleEdge())) {
				Player2 player = casted.stage.world.player;
				int i = player.posX;

				if (GraphicsUtil.abs(i - casted.posX) < 8) {
					casted.nextState = 9;
				} else {
					int j = casted.posX / casted.stage.stageScene.tileWidth;
					int k = (casted.posY - 1) / casted.stage.stageScene.tileHeight;

					if (casted.isBlockedTile(casted.stage.stageScene.getTile(j, k - 1), casted.posX)) {
						casted.nextState = 6;
						casted.pendingState = 3;
						casted.spare = 0;
					} else {
						j = (casted.posX + (casted.facing == 0 ? -6 : 6)) / casted.stage.stageScene.tileWidth;
						k = (casted.posY - 1) / casted.stage.stageScene.tileHeight;

						int tileC = casted.stage.stageScene.getTile(j, k);
						boolean blocked = false;
						// Wall probe 6px ahead. Tiles 4 and 41 to 49 block only when the point is
						// strictly inside the left half of the tile, and tiles 5 and 51 to 59 only
						// in the right half. With 16px tiles and j 3, tile 4 blocks for points 49
						// to 55.
						if ((tileC != 4) && ((tileC <= 40) || (tileC >= 50))) {
							if (((tileC == 5) || ((tileC > 50) && (tileC < 60))) && (casted.posX + (casted.facing == 0 ? -6 : 6) > j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth / 2) && (casted.posX + (casted.facing == 0 ? -6 : 6) < j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth))
								blocked = true;
						} else if ((casted.posX + (casted.facing == 0 ? -6 : 6) > j * casted.stage.stageScene.tileWidth) && (casted.posX + (casted.facing == 0 ? -6 : 6) < j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth / 2)) {
							blocked = true;
						}
						// Tiles 2, 3, 7 and 83 always block.
						if ((tileC == 2) || (tileC == 3) || (tileC == 7) || (tileC == 83) || (blocked)) {
							casted.nextState = 5;

							casted.facing = (1 - casted.facing);
						} else {
							// Looks one tile forward from the trailing edge, in the ground row. An
							// empty tile there is a drop-off; a dirty walker turns when
							// randomBelow(100) is above 5, and otherwise walks off with dirty
							// cleared.
							j = (casted.posX + (casted.facing == 0 ? 6 : -6)) / casted.stage.stageScene.tileWidth;
							k = casted.posY / casted.stage.stageScene.tileHeight;

							int tileD = casted.stage.stageScene.getTile(j + (casted.facing == 0 ? -1 : 1), k);
							if ((casted.dirty) && (tileD == 0)) {
								if (GraphicsUtil.randomBelow(100) > 5) {
									casted.nextState = 5;

									casted.facing = (1 - casted.facing);
								} else {
									casted.dirty = false;
								}
							}
						}
					}
				}
			} else {
				// Both branches turn around; paused is cleared so the next edge check starts
				// fresh.
				if (((casted.facing == 0) && (casted.posX - 8 < casted.spinCounter)) || ((casted.facing == 1) && (casted.posX + 8 > casted.extraCount))) {
					casted.nextState = 5;
					casted.facing = (1 - casted.facing);
				} else {
					casted.nextState = 5;
					casted.facing = (1 - casted.facing);
				}
				casted.paused = false;
			}
		} else if ((this.maxY != 1) && (this.speed == 2)) {
			GreenMonster casted = this;

			if ((!casted.paused) && (!handleEdge())) {
				int j = casted.posX / casted.stage.stageScene.tileWidth;
				int k = (casted.posY - 1) / casted.stage.stageScene.tileHeight;

				int tileA = casted.stage.stageScene.getTile(j, k - 1);
				if ((casted.compareRowToPlayer() == 2) && (casted.isBlockedTile(tileA, casted.posX))) {
					casted.nextState = 6;
					casted.pendingState = 3;
					casted.spare = 0;
				} else {
					j = (casted.posX + (casted.facing == 0 ? -6 : 6)) / casted.stage.stageScene.tileWidth;
					k = (casted.posY - 1) / casted.stage.stageScene.tileHeight;

					int tileB = casted.stage.stageScene.getTile(j, k);
					boolean blocked = false;
					if ((tileB != 4) && ((tileB <= 40) || (tileB >= 50))) {
						if (((tileB == 5) || ((tileB > 50) && (tileB < 60))) && (casted.posX + (casted.facing == 0 ? -6 : 6) > j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth / 2) && (casted.posX + (casted.facing == 0 ? -6 : 6) < j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth))
							blocked = true;
					} else if ((casted.posX + (casted.facing == 0 ? -6 : 6) > j * casted.stage.stageScene.tileWidth) && (casted.posX + (casted.facing == 0 ? -6 : 6) < j * casted.stage.stageScene.tileWidth + casted.stage.stageScene.tileWidth / 2)) {
						blocked = true;
					}
					if ((tileB == 2) || (tileB == 3) || (tileB == 7) || (tileB == 83) || (blocked)) {
						casted.nextState = 5;

						casted.facing = (1 - casted.facing);
					} else {
						j = (casted.posX + (casted.facing == 0 ? 6 : -6)) / casted.stage.stageScene.tileWidth;
						k = casted.posY / casted.stage.stageScene.tileHeight;

						int tileC = casted.stage.stageScene.getTile(j + (casted.facing == 0 ? -1 : 1), k);
						if ((casted.dirty) && (tileC == 0)) {
							casted.nextState = 5;

							casted.facing = (1 - casted.facing);

							casted.dirty = false;
						}
					}
				}
			} else {
				if (((casted.facing == 0) && (casted.posX - 8 < casted.spinCounter)) || ((casted.facing == 1) && (casted.posX + 8 > casted.extraCount))) {
					casted.nextState = 5;
					casted.facing = (1 - casted.facing);
				} else {
					casted.nextState = 5;
					casted.facing = (1 - casted.facing);
				}
				casted.paused = false;
			}
		}

		// This is the only point where a queued decision becomes the state. Clearing the frame
		// counter and waitTicks gives every state a fresh timeline.
		if (this.nextState != -1) {
			this.speed = this.nextState;
			this.nextState = -1;
			this.tmpBuffer[0] = 0;
			this.waitTicks = 0;
		}

		if (this.speed == 1) {
			setFrame(this.facing == 0 ? 2 : 3, 0);
		} else if (this.speed == 7) {
			setFrame(this.facing == 0 ? 14 : 15, GraphicsUtil.frameCount / 4 % 2);
			// The shake lasts until waitTicks 32, then walking resumes on the next tick.
			if (this.waitTicks > 31)
				this.nextState = 2;
		} else if (this.speed == 6) {
			if (this.waitTicks == 0) {
				setFrame(this.facing == 0 ? 4 : 5, 0);
			} else if (this.waitTicks <= 17) {
				setFrame(this.facing == 0 ? 4 : 5, 1);
			} else if (this.waitTicks == 18) {
				// At tick 18 of the landing pause, a queued jump is taken; otherwise it walks,
				// restoring the slope direction that was saved as 100.
				if (this.pendingState == 3) {
					this.nextState = this.pendingState;
					this.pendingState = -1;
				} else {
					if (this.driftDir == 100)
						this.driftDir = 1;
					else if (this.driftDir == 200) {
						this.driftDir = 2;
					}
					this.nextState = 2;

					// A walker that fell off a ledge becomes dirty, which lets the next ledge
					// check turn it back.
					if ((!this.finished) && (this.mark == 1)) {
						this.dirty = true;
						this.mark = 0;
					}
				}
			}

		} else if (this.speed == 2) {
			// Adds a diagonal step every third frame on slopes. The main step alternates 2px and
			// 1px, 3px per two ticks, and slopes add a matching vertical step.
			if (this.driftDir == 1) {
				if (GraphicsUtil.frameCount % 3 == 1)
					translate(-1, 1);
			} else if ((this.driftDir == 2) && (GraphicsUtil.frameCount % 3 == 1)) {
				translate(1, 1);
			}
			int dx;
			if (this.facing == 0) {
				if (this.waitTicks % 2 == 1)
					dx = -1;
				else
					dx = -2;
			} else if (this.waitTicks % 2 == 1)
				dx = 1;
			else {
				dx = 2;
			}
			translate(dx, this.driftDir == 1 ? -dx : this.driftDir == 2 ? dx : 0);

			setAnimFrameCounted(this.facing == 0 ? 8 : 9, this.tmpBuffer);

			// The walk animation advances every 2 ticks, or every 4 in finished mode.
			if (this.finished) {
				if ((this.waitTicks != 0) && (this.waitTicks % 4 == 0))
					this.tmpBuffer[0] += 1;
			}
			else if ((this.waitTicks != 0) && (this.waitTicks % 2 == 0))
				this.tmpBuffer[0] += 1;
		}
		else if (this.speed == 5)
		{
			setAnimFrameCounted(this.facing == 0 ? 6 : 7, this.tmpBuffer);

			// The turn lasts 24 ticks, two frames of 12. Afterwards it walks, except that the
			// non-1 variant attacks when not finished.
			if ((this.waitTicks != 0) && (this.waitTicks % 12 == 0)) {
				this.tmpBuffer[0] += 1;
			}
			if (this.tmpBuffer[0] == 2) {
				if (this.maxY == 1)
					this.nextState = 2;
				else if (!this.finished)
					this.nextState = 9;
				else
					this.nextState = 2;
			}
		}
		else if (this.speed == 3)
		{
			setFrame(this.facing == 0 ? 10 : 11, 0);

			// spare picks the jump shape. Shape 0 rises 18px over ticks 0 to 8, then 12px over
			// ticks 9 to 20, then 5px on even ticks to 30, 35px in all, before falling at tick 32.
			if (this.spare == 0) {
				if (this.waitTicks < 9) {
					translate(0, -2);
				} else if (this.waitTicks < 21) {
					translate(0, -1);
				} else if ((this.waitTicks < 32) && (this.waitTicks % 2 == 0)) {
					translate(0, -1);
				}
				else if (this.waitTicks == 32) {
					this.nextState = 1;
					this.pendingState = 2;
				}
			} else if ((this.spare == 1) || (this.spare == 2)) {
				if ((this.waitTicks > 8) && (this.waitTicks < 24) && (this.waitTicks % 4 != 0)) {
					translate(this.facing == 0 ? -1 : 1, 0);
				}
				if (this.waitTicks < 11) {
					translate(0, -1);
				} else if ((this.waitTicks < 24) && (this.waitTicks % 2 == 0)) {
					translate(0, -1);
				}
				else if (this.waitTicks == 24) {
					this.nextState = 1;
					this.pendingState = 2;
				}
			} else if ((this.spare == 3) || (this.spare == 4)) {
				// Shapes 3 and 4 rise like shape 0 but drift sideways for ticks 18 to 29, and fall
				// at tick 30.
				if ((this.waitTicks > 17) && (this.waitTicks < 30)) {
					translate(this.facing == 0 ? -1 : 1, 0);
				}
				if (this.waitTicks < 9) {
					translate(0, -2);
				} else if (this.waitTicks < 21) {
					translate(0, -1);
				} else if ((this.waitTicks < 30) && (this.waitTicks % 2 == 0)) {
					translate(0, -1);
				}
				else if (this.waitTicks == 30) {
					this.nextState = 1;
					this.pendingState = 2;
				}
			}
		}
		else if (this.speed == 9)
		{
			// Attack: the maxY 1 variant holds pose 22, changes frame and spawns effect 2 at tick
			// 15, and walks again at 64. The other variant spawns effect 0 14px higher at tick 12
			// and walks again at 40.
			if (this.maxY == 1) {
				if (this.waitTicks < 64) {
					if (this.waitTicks < 15)
						setFrame(22, 0);
					else {
						setFrame(22, 1);
					}
					if (this.waitTicks == 15)
						this.stage.world.spawnEffect(2, this.posX, this.posY, this.facing);
				}
				else if (this.waitTicks == 64) {
					this.nextState = 2;
				}
			} else if (this.waitTicks < 40) {
				setFrame(this.facing == 0 ? 20 : 21, 0);

				if (this.waitTicks == 12)
					this.stage.world.spawnEffect(0, this.posX, this.posY - 14, this.facing);
			}
			else if (this.waitTicks == 40) {
				this.nextState = 2;
			}

		}

		this.waitTicks += 1;

		return 1;
	}

	final int collideWithPlayer() {
		// Returns 0 on every path. Flag bit 1 monsters take part only while player.dying is set
		// and state is not 7; snowed or flying monsters and some player states never touch.
		if (((getFlags() & 0x1) == 1) && ((!this.stage.world.player.dying) || (this.state == 7))) {
			return 0;
		}
		if ((getFlags() & 0x2) == 2) {
			return 0;
		}
		if (4 == this.speed) {
			return 0;
		}
		if ((!this.stage.world.player.dying) && (this.progress > 0)) {
			return 0;
		}
		if (this.stage.world.player.buildInputMask(2) != 0) {
			return 0;
		}
		if (this.stage.world.player.state2 == 3) {
			return 0;
		}
		if (this.stage.world.player.state2 == 100) {
			return 0;
		}
		int[] playerBox = new int[4];
		int[] ownBox = new int[4];

		// The player box is 48 by 48 above the player while dying is set, and otherwise a 12 by 12
		// box at the feet. The monster's box covers 12 by 14 above posY.
		if (this.stage.world.player.dying) {
			playerBox[0] = (this.stage.world.player.posX - 24);
			playerBox[1] = (this.stage.world.player.posY - 3 - 48);
			playerBox[2] = 48;
			playerBox[3] = 48;
		} else {
			playerBox[0] = (this.stage.world.player.posX - 6);
			playerBox[1] =
					(this.stage.world.player.posY - 12);
			playerBox[2] = 12;
			playerBox[3] = 12;
		}
		GreenMonster casted = this;

		ownBox[0] = (casted.posX - 6);

		ownBox[1] = (casted.posY - 16);
		ownBox[2] = 12;
		ownBox[3] = 14;

		if (GraphicsUtil.rectsIntersect(playerBox, ownBox)) {
			// With progress above 252 a touch ends this monster. Otherwise it is knocked away like
			// knockAway, with popup 11.
			if (this.stage.world.player.dying) {
				if (this.progress > 252) {
					if ((getFlags() & 0x1) != 1) {
						this.stage.world.registerSprite(this.index, this.stage.world.player.stance);
					}
					startDeath();
				} else {
					GreenMonster casted2 = this;
					SoundPlayer.playSound(12, 0);

					casted2.speed = 4;
					casted2.hidden = true;
					casted2.offsetX = 0;
					casted2.offsetY2 = 0;
					casted2.mode = 1;
					casted2.weight = 0;
					casted2.posY -= 12;

					casted2.stage.world.addScorePopup(11,
							casted2.posX,
							casted2.posY +
							6 -
							12 + GraphicsUtil.randomBelow(3));

				}

				// Every contact while dying is set adds one to the world's hit count, whichever
				// outcome happened.
				this.stage.world.hitCount += 1;
			} else {
				// Without that flag, touching the monster starts the player's death.
				this.stage.world.player.startDeath(0);
			}
		}
		return 0;
	}

	/**
	 * Negative frames are ignored and large ones wrap. For example, animation 17 with frame 5 uses
	 * entry 1, which is row 27; the seven row values are copied in order.
	 */
	private void setFrame(int animation, int frame)
	{
		if (frame < 0)
		{
			return;
		}if (frame >= animFrameTable[animation].length)
		{
			frame %= animFrameTable[animation].length;
		}

		short[] rect = spriteRects[animFrameTable[animation][frame]];
		this.imageIndex = rect[0];
		this.frameOffsetX = rect[1];
		this.frameOffsetY = rect[2];
		this.transform = rect[3];
		this.frameExtra = rect[4];
		this.drawAnchor = rect[5];
		this.drawAlpha = rect[6];
	}

	/**
	 * Same lookup, but the wrap is written back into the holder, so the caller's counter stays in
	 * range; walking counter 4 of animation 8 becomes 0.
	 */
	private void setAnimFrameCounted(int animation, int[] frameHolder)
	{
		if (frameHolder[0] < 0)
		{
			return;
		}if (frameHolder[0] >= animFrameTable[animation].length)
		{
			frameHolder[0] %= animFrameTable[animation].length;
		}

		short[] rect = spriteRects[animFrameTable[animation][frameHolder[0]]];
		this.imageIndex = rect[0];
		this.frameOffsetX = rect[1];
		this.frameOffsetY = rect[2];
		this.transform = rect[3];
		this.frameExtra = rect[4];
		this.drawAnchor = rect[5];
		this.drawAlpha = rect[6];
	}

	final int getCenterX() {
		return this.posX;
	}

	final int getCenterY() {
		return this.posY + 6;
	}

	final int getWidth() {
		return 16;
	}

	final int getHeight() {
		return 24;
	}

	/**
	 * Adds 10 points per hit while below 252 and always returns true. Crossing 252 adds 192
	 * instead of amount, so 200 plus 60 gives 392.
	 */
	final boolean addSnow(int amount)
	{
		if (this.progress < 252) {
			GameLevel.addScore(10);
		}

		if ((this.progress < 252) && (this.progress + amount > 252))
		{
			this.progress += 192;
		}
		else {
			this.progress += amount;
		}
		return true;
	}

	/**
	 * The popup value is 10 plus the hitting sprite's catch count, and becomes 18 once catches
	 * passes 8 or the sprite's variant is nonzero. That sprite's count then rises, so 3 earlier
	 * catches gives 13.
	 */
	public final void knockAway(int cause, int spriteIndex)
	{
		int i = 10;

		SoundPlayer.playSound(12, 0);

		// Flight state 4: offsetX counts ticks, offsetY2 is the arc index, and mode 1 is rising.
		this.speed = 4;
		this.hidden = true;
		this.offsetX = 0;
		this.offsetY2 = 0;
		this.mode = 1;
		this.weight = 0;
		this.posY -= 12;

		if ((this.stage.world.sprites[spriteIndex].catches > 8) || (this.stage.world.sprites[spriteIndex].variant != 0))
			i += 8;
		else {
			i += this.stage.world.sprites[spriteIndex].catches;
		}

		this.stage.world.addScorePopup(i,
				this.posX,
				this.posY +
				6 -
				12 + GraphicsUtil.randomBelow(3));

		this.stage.world.sprites[spriteIndex].catches += 1;
	}

	private boolean handleEdge()
	{
		// The patrol window runs from spinCounter to extraCount. The right edge is checked with
		// 12px here but with 8px in tick.
		this.paused = (((this.facing == 0) && (this.posX - 8 < this.spinCounter)) || ((this.facing == 1) && (this.posX + 12 > this.extraCount)));
		if (this.paused) {
			return this.paused;
		}

		// Off the edge, the world's sprite collision runs; the field is read after that call, not
		// a saved value.
		this.stage.world.collideSprite(this.index);
		return this.paused;
	}

	final boolean isSnowed()
	{
		if (this.progress > 0) {
			return true;
		}

		return false;
	}

	final void launchAt(int x, int y, int z)
	{
	}

	/**
	 * Test box of 24 by 24, centred on the sprite's centre x, with its bottom at the centre y. The
	 * monster's box is 16 by 24, from posX minus 8 and posY minus 18.
	 */
	public final void checkHitBy(int spriteIndex)
	{
		if (this.stage.world.sprites[spriteIndex] == null) {
			return;
		}

		int i = this.stage.world.sprites[spriteIndex].getCenterX();
		int j = this.stage.world.sprites[spriteIndex].getCenterY();
		i -= 12;
		j -= 24;
		GreenMonster casted = this;

		if (GraphicsUtil.rectsOverlap(i, j, 24, 24, casted.posX - (16 >> 1), casted.posY + 6 - 24, 16, 24))
		{
			knockAway(9, spriteIndex);
		}
	}

	/**
	 * Seven values per row, copied in order into imageIndex, frameOffsetX, frameOffsetY,
	 * transform, frameExtra, drawAnchor and drawAlpha. Many images appear twice, once with
	 * transform 0 and once with 2.
	 */
	private static short[][] spriteRects = {
		new short[] { 0, -16, -26, 0, 0, 0, 255 },
		new short[] { 0, -16, -26, 2, 0, 0, 255 },
		new short[] { 6, -16, -26, 0, 0, 0, 255 },
		new short[] { 6, -16, -26, 2, 0, 0, 255 },
		new short[] { 4, -16, -26, 0, 0, 0, 255 },
		new short[] { 4, -16, -26, 2, 0, 0, 255 },
		new short[] { 5, -16, -26, 0, 0, 0, 255 },
		new short[] { 5, -16, -26, 2, 0, 0, 255 },
		new short[] { 1, -16, -26, 0, 0, 0, 255 },
		new short[] { 2, -16, -26, 0, 0, 0, 255 },
		new short[] { 3, -16, -26, 0, 0, 0, 255 },
		new short[] { 1, -16, -26, 2, 0, 0, 255 },
		new short[] { 2, -16, -26, 2, 0, 0, 255 },
		new short[] { 3, -16, -26, 2, 0, 0, 255 },
		new short[] { 7, -16, -26, 0, 0, 0, 255 },
		new short[] { 7, -16, -26, 2, 0, 0, 255 },
		new short[] { 9, -16, -26, 0, 0, 0, 255 },
		new short[] { 10, -16, -26, 0, 0, 0, 255 },
		new short[] { 9, -16, -26, 2, 0, 0, 255 },
		new short[] { 10, -16, -26, 2, 0, 0, 255 },
		new short[] { 11, -16, -26, 0, 0, 0, 255 },
		new short[] { 12, -16, -26, 0, 0, 0, 255 },
		new short[] { 11, -16, -26, 2, 0, 0, 255 },
		new short[] { 12, -16, -26, 2, 0, 0, 255 },
		new short[] { 13, 0, -10, 0, 0, 3, 255 },
		new short[] { 14, 0, -10, 0, 0, 3, 255 },
		new short[] { 15, 0, -10, 0, 0, 3, 255 },
		new short[] { 16, 0, -10, 0, 0, 3, 255 },
		new short[] { 17, 0, -10, 0, 0, 3, 255 },
		new short[] { 18, 0, -10, 0, 0, 3, 255 },
		new short[] { 19, 0, -10, 0, 0, 3, 255 },
		new short[] { 20, 0, -10, 0, 0, 3, 255 },
		new short[] { 21, 0, -10, 0, 0, 3, 255 },
		new short[] { 19, 0, -10, 2, 0, 3, 255 },
		new short[] { 20, 0, -10, 2, 0, 3, 255 },
		new short[] { 21, 0, -10, 2, 0, 3, 255 },
		new short[] { 22, -16, -26, 0, 0, 0, 255 },
		new short[] { 22, -16, -26, 2, 0, 0, 255 },
		new short[] { 23, -16, -26, 0, 0, 0, 255 },
		new short[] { 23, -16, -26, 2, 0, 0, 255 },
		new short[] { 24, -16, -26, 0, 0, 0, 255 },
		new short[] { 25, -16, -26, 0, 0, 0, 255 } };

	/**
	 * Maps an animation number to rows of spriteRects; most pairs use the even number for facing
	 * 0. The tumble, 16, has eight entries, so its ninth step, offsetX>>1 = 8, wraps to row 26.
	 */
	private static byte[][] animFrameTable = { new byte[1], { 1 }, { 2 }, { 3 }, { 8, 4 }, { 11, 5 }, { 37, 6 }, { 36, 7 }, { 8, 9, 8, 10 }, { 11, 12, 11, 13 }, { 14 }, { 15 }, { 16, 17 }, { 18, 19 }, { 20, 21 }, { 22, 23 }, { 26, 26, 24, 25, 24, 25, 24, 25 }, { 26, 27, 28, 29 }, { 30, 31, 32, 32 }, { 33, 34, 35, 35 }, { 38 }, { 39 }, { 40, 41 } };
}
