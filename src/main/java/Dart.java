// Flying dart projectile: moves horizontally until it leaves the screen or reaches a blocking tile, and acts on the player on contact
public final class Dart extends MovableEntity {
	/**
	 * Each row holds, in order, the image index, x offset, y offset, transform, extra value,
	 * anchor and alpha that tick copies onto the entity for drawing.
	 */
	private static short[][] frameRects;
	/**
	 * One row per direction, indexed 0 when health is 0 and 1 otherwise, listing frameRects rows
	 * to cycle through.
	 */
	private static byte[][] frameSequences;

	public Dart(SnowGameCanvas game, int type) {
		this.game = game;
		effectType = type;
		imageCount = 2;
		MovableEntity movableEntity2 = this;
		// The frames are loaded once per type and shared by every dart using that slot.
		if (movableEntity2.game.world.effectFrames[movableEntity2.effectType] == null) {
			movableEntity2.game.world.effectFrames[movableEntity2.effectType] = GraphicsUtil.loadImageSequence("Dart/Dart_.png", movableEntity2.imageCount);
		}

		movableEntity2.finished = false;
		movableEntity2.typeId = 0;
	}

	public final void render() {
		// finished marks the dart as spent, so it is neither drawn nor moved again.
		if (this.finished) {
			return;
		} else {
			GraphicsUtil.drawImageTransformed(this.game.world.effectFrames[this.effectType][this.imageIndex], this.posX + this.frameOffsetX, this.posY + this.frameOffsetY, this.transform, this.drawAnchor, this.drawAlpha);
			return;
		}
	}

	public final int tick() {
		if (this.finished) {
			return 0;
		} else {
			if (this.frameNo == 0) {
				// health doubles as direction: 0 flies left, any other value flies right.
				int rectIndex = this.health == 0 ? 0 : 1;
				// typeId counts ticks, so the frame switches every two ticks: ticks 0 and 1 give
				// 0, ticks 2 and 3 give 1, tick 4 gives 0 again.
				int flyFrame = this.typeId / 2 % 2;
				MovableEntity movableEntity2 = this;
				if (flyFrame >= 0) {
					if (flyFrame >= Dart.frameSequences[rectIndex].length) {
						flyFrame %= Dart.frameSequences[rectIndex].length;
					}

					byte frameIndex = Dart.frameSequences[rectIndex][flyFrame];
					short[] frameRect = Dart.frameRects[frameIndex];
					movableEntity2.imageIndex = frameRect[0];
					movableEntity2.frameOffsetX = frameRect[1];
					movableEntity2.frameOffsetY = frameRect[2];
					movableEntity2.transform = frameRect[3];
					movableEntity2.frameExtra = frameRect[4];
					movableEntity2.drawAnchor = frameRect[5];
					movableEntity2.drawAlpha = frameRect[6];
				}

				// Speed is a fixed 2 pixels per tick along x only.
				this.move(this.health == 0 ? -2 : 2, 0);
				boolean hitSomething = false;
				MovableEntity movableEntity3 = this;
				// The nose sits 14 pixels ahead of posX; the right-edge test applies only when
				// health is exactly 1.
				if (this.health == 0 && movableEntity3.posX - 14 < 0 || movableEntity3.health == 1 && movableEntity3.posX + 14 > GraphicsUtil.originX) {
					movableEntity3.frameNo = 1;
					movableEntity3.typeId = 0;
					hitSomething = true;
				} else {
					// The tile probed is the one under the nose, in the row containing posY.
					int checkX = movableEntity3.posX + (movableEntity3.health == 0 ? -14 : 14);
					int tileXPos = checkX / movableEntity3.game.stageScene.tileWidth;
					int tileYPos = movableEntity3.posY / movableEntity3.game.stageScene.tileHeight;
					int tileCheck = movableEntity3.game.stageScene.getTile(tileXPos, tileYPos);

					int hitResult = 0;
					// Tile 4 and tiles 41 to 49 stop the dart only in their left half, tiles 5 and
					// 51 to 59 only in their right half; with a tileWidth of 16, column 3 spans 48
					// to 63, so on tile 4 a checkX of 50 hits but 58 does not.
					if (tileCheck != 4 && (tileCheck <= 40 || tileCheck >= 50)) {
						if ((tileCheck == 5 || tileCheck > 50 && tileCheck < 60) && checkX > tileXPos * movableEntity3.game.stageScene.tileWidth + movableEntity3.game.stageScene.tileWidth / 2 && checkX < tileXPos * movableEntity3.game.stageScene.tileWidth + movableEntity3.game.stageScene.tileWidth) {
							hitResult = 1;
						}
					} else if (checkX > tileXPos * movableEntity3.game.stageScene.tileWidth && checkX < tileXPos * movableEntity3.game.stageScene.tileWidth + movableEntity3.game.stageScene.tileWidth / 2) {
						hitResult = 1;
					}

					// Tiles 2, 3, 7, 81, 83 and 91 stop the dart wherever the nose lands in them.
					if (tileCheck != 2 && tileCheck != 3 && tileCheck != 7 && hitResult == 0 && tileCheck != 81 && tileCheck != 83 && tileCheck != 91) {
						hitSomething = false;
					} else {
						movableEntity3.frameNo = 1;
						movableEntity3.finished = true;
						hitSomething = true;
					}
				}

				if (hitSomething) {
					this.finished = true;
					this.frameNo = 1;
				}
			}

			// The counter advances on every live tick, even once frameNo is no longer 0.
			++this.typeId;
			return 1;
		}
	}

	/**
	 * health sets the direction, with 0 meaning leftward.
	 */
	public final void spawn(int posX, int posY, int health) {
		this.posX = posX;
		this.posY = posY;
		this.health = health;
	}

	public final int collideWithPlayer() {
		// No hit is checked while buildInputMask(0) is nonzero or state2 is 3 or 100.
		if (this.game.world.player.buildInputMask(0) != 0) {
			return 0;
		} else if (this.game.world.player.state2 == 3) {
			return 0;
		} else if (this.game.world.player.state2 == 100) {
			return 0;
		} else {
			// The player box is 16 by 16, centred on posX with posY as its bottom; the dart box
			// spans the 14 pixels from posX toward the nose and 5 pixels down from posY.
			int[] playerHitbox = new int[]{this.game.world.player.posX - 8, this.game.world.player.posY - 16, 16, 16};
			int[] dartHitbox = new int[]{this.posX + (this.health == 0 ? -7 : 7) - 7, this.posY + 5 - 5, 14, 5};
			if (GraphicsUtil.rectsIntersect(playerHitbox, dartHitbox)) {
				// One contact kills the player and spends the dart, so it cannot hit twice.
				this.game.world.player.startDeath(1);
				this.frameNo = 1;
				this.finished = true;
			}

			return 0;
		}
	}

	public final int collideWithSprites() {
		return 0;
	}

	public final boolean overlaps(int x, int y, int w, int h) {
		return false;
	}

	public final void onDamaged(int index) {
		return;
	}

	static {
		Dart.frameRects = new short[][]{{0, 0, -5, 0, 0, 24, 255}, {1, 0, -5, 0, 0, 24, 255}, {0, 0, -5, 2, 0, 20, 255}, {1, 0, -5, 2, 0, 20, 255}};
		Dart.frameSequences = new byte[][]{{0, 1}, {2, 3}};
	}
}
