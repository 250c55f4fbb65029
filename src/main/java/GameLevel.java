/*
 * Runs one level of a tile-based action game. It loads enemy placements and falling coin positions
 * from level resource files, and on each tick it moves the player's thrown projectiles, caught
 * sprites, enemies, effects, pickups, score popups, coins and homing chasers, and draws them back
 * to front. resetLevel loads the canvas's current level number, startLevel respawns the player,
 * update advances one tick and draw renders the current state. Sprites, effects and pickups live
 * in fixed 20-slot arrays, while pickups, popups and coins are kept packed at the front behind a
 * live count. Tallies that update rebuilds each tick decide when coins rain, when a normal level
 * is cleared and when a boss level ends, and score and high score are static, shared by all
 * instances.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Owns the per-level object pools. Most arrays are allocated once in the constructor and only
 * their contents are reset between levels; sprites is the exception, since loadLevel replaces it.
 */
public final class GameLevel {
	/**
	 * Owning canvas, which supplies the level number, stage tiles, shared image caches and
	 * game.world. Several methods reach the player, effects and sprites through game.world.
	 */
	SnowGameCanvas game;
	/**
	 * Not assigned in this class; it must be set before update, draw, startLevel or any collision
	 * method, because each of them dereferences it.
	 */
	Player2 player;
	/**
	 * Twenty enemy slots, null when empty. loadLevel allocates a fresh array for each level, and
	 * every loop here indexes it 0 to 19.
	 */
	Actor[] sprites;

	/**
	 * Indices into sprites for caught, rolling sprites, with -1 meaning free. A slot whose sprite
	 * became null also counts as free in findFreeSlot, and update resets such a slot to -1.
	 */
	int[] spriteSlots;
	/**
	 * Number of pickups packed at the front of events. addEvent writes at this index, so no more
	 * than 20 may be live at once.
	 */
	int eventCount;
	GameEvent[] events;
	/**
	 * Number of live coins packed at the front of coins. mirrored marks a coin as still in play,
	 * and groundTicks counts its ticks on the floor.
	 */
	private int coinCount;
	private FrameData[] coins;
	/**
	 * 22 pickup frames: 0-9 for point items, 10-19 two alternating frames for each of types 10-14,
	 * 20 for type 15 and 21 for coins.
	 */
	private Image[] itemImages;
	Image[][] frameImages;
	/**
	 * Forty reusable popup objects. scorePopupCount counts the live ones at the front, and each
	 * one indexes scoreImages by its type, 0-20.
	 */
	private GameEvent[] scorePopups;
	private int scorePopupCount;
	private Image[] scoreImages;
	/**
	 * Six homing sprites. kind 0 is idle, 1 drifts sideways for 32 ticks, 2 homes on the player
	 * and 3 circles a point; value counts ticks within the current kind.
	 */
	SpriteRecord[] chasers;
	private Image[] ghostImages;
	/**
	 * True while the coin shower runs. update turns it on, and only resetLevel turns it off.
	 */
	private boolean rainActive;
	public static int lives;
	public static long score;
	public static boolean playerActive;
	public char[] letters;
	public static int frameCount;
	public static long highScore;
	MovableEntity[] effects;
	Image[][] effectFrames;
	/**
	 * Per-tick tallies that update zeroes before its bookkeeping passes. activeSprites counts
	 * updated rolling sprites, threatLevel sums enemy tick results, and the others count live
	 * pickups, popups, coins and effects; on a normal level all must be zero for the level to
	 * clear.
	 */
	private byte activeSprites;
	private byte threatLevel;
	private byte eventTally;
	private byte popupTally;
	private byte coinTally;
	private byte effectTally;
	/**
	 * Set when eventTally comes out -1, that is, when the pickup compaction saw an active type-20
	 * pickup. Once set, it keeps the coin shower from starting until resetLevel.
	 */
	private boolean gameOver;
	/**
	 * Countdowns for sprite slots 0-2, used by the level-40 spawner; each drops by one per tick
	 * and stops at 0.
	 */
	int[] spawnCooldowns;
	private int spawnTimer;
	/**
	 * Incremented by each attackNearby hit and by each type-13 pickup added. The coin shower
	 * starts only when it equals exactly 1.
	 */
	public byte hitCount;
	public int bonusCount;
	/**
	 * While set, only itemType 8 or speed-4 sprites tick. frozenTicks counts the ticks since the
	 * freeze began, and the freeze ends after 405.
	 */
	boolean frozen;
	private int frozenTicks;
	/**
	 * Number of non-null effects. spawnEffect raises it, and update lowers it for each finished
	 * effect it clears.
	 */
	private byte effectCount;
	Image[] bonusImages;
	Image[] flashImages;
	Image[] extraImages;

	/**
	 * Allocates every pool once. events, coins and scorePopups are filled with objects that later
	 * code overwrites in place, while sprites, chasers and the image arrays stay null until
	 * resetLevel or loadLevel fills them.
	 */
	public GameLevel(SnowGameCanvas paramCanvas) {
		spriteSlots = new int[20];
		events = new GameEvent[20];
		coins = new FrameData[20];
		frameImages = new Image[30][];
		scorePopups = new GameEvent[40];
		chasers = new SpriteRecord[6];
		letters = new char[] { 'A', 'B', 'C' };
		effects = new MovableEntity[20];
		effectFrames = new Image[20][];
		spawnCooldowns = new int[] { 64, 64, 128 };
		bonusCount = 0;
		game = paramCanvas;
		for (int idx = 0; idx < 20; idx++) {
			events[idx] = new GameEvent();
			coins[idx] = new FrameData();
		}
		for (int idx = 0; idx < 40; idx++)
			scorePopups[idx] = new GameEvent();
	}

	/**
	 * Clears the per-level state, loads the canvas's current level, then fills any image cache
	 * that is still null. The caches survive across levels, so only the first reset loads images.
	 */
	public final void resetLevel() {
		for (int i = 0; i < 20; i++)
			spriteSlots[i] = -1;
		for (int i = 0; i < 20; i++)
			frameImages[i] = null;
		for (int i = 0; i < 20; i++)
			effects[i] = null;
		for (int i = 0; i < 20; i++)
			effectFrames[i] = null;
		effectCount = 0;
		// Only the first 20 popups are deactivated, but scorePopupCount is zeroed below, so
		// entries past it are not read again before addScorePopup overwrites them.
		for (int i = 0; i < 20; i++) {
			events[i].active = false;
			scorePopups[i].active = false;
		}
		eventCount = 0;
		scorePopupCount = 0;
		// Effects are cleared above before this call, and on level 50 loadLevel spawns two effects
		// through game.world.
		loadLevel(game.level);
		// Coins load for every level number, boss levels included. A missing file leaves coinCount
		// as it was.
		loadCoins(game.level);
		// Chasers are created on the first reset and reused afterwards; kind 0 makes each one
		// idle.
		for (int i = 0; i < 6; i++) {
			if (chasers[i] == null)
				chasers[i] = new SpriteRecord();
			chasers[i].kind = 0;
		}
		rainActive = false;
		hitCount = 0;
		gameOver = false;
		if (extraImages == null) {
			extraImages = new Image[4];
			for (int idx = 0; idx < 4; idx++) {
				// Names run from Other27 to Other30. bonusImages below uses Other8 to Other22, and
				// flashImages uses Other23 to Other26.
				extraImages[idx] = GraphicsUtil.loadImage(
						new StringBuffer("Other/Other").append(idx + 27).toString());
			}
		}
		if (bonusImages == null) {
			bonusImages = new Image[15];
			for (int idx = 0; idx < 15; idx++) {
				bonusImages[idx] = GraphicsUtil.loadImage(
						new StringBuffer("Other/Other").append(idx + 8).toString());
			}
		}
		if (flashImages == null) {
			flashImages = new Image[4];
			for (int idx = 0; idx < 4; idx++) {
				flashImages[idx] = GraphicsUtil.loadImage(
						new StringBuffer("Other/Other").append(idx + 23).toString());
			}
		}
		if (itemImages == null) {
			itemImages = new Image[22];
			for (int idx = 0; idx < 22; idx++) {
				itemImages[idx] = GraphicsUtil.loadImage(
						new StringBuffer("Item/Item").append(idx).toString());
			}
		}
		if (scoreImages == null) {
			scoreImages = new Image[21];
			for (int i = 0; i < 21; i++) {
				scoreImages[i] = GraphicsUtil.loadImage(
						new StringBuffer("Score/Score").append(i).toString());
			}
		}
		if (ghostImages == null) {
			ghostImages = new Image[10];
			for (int i = 0; i < 10; i++) {
				ghostImages[i] = GraphicsUtil.loadImage(
						new StringBuffer("Ghost/Ghost").append(i).toString());
			}
		}
	}

	/**
	 * Paints in a fixed order, each layer over the previous ones: rolling sprites, enemies (those
	 * with progress above 252 first), effects, pickups, the coin shower, chasers, score popups and
	 * finally the player.
	 */
	public final void draw() {
		// Rolling sprites listed in spriteSlots are drawn through drawRolling before the normal
		// enemy pass.
		for (int idx = 0; idx < 20; idx++) {
			if (spriteSlots[idx] == -1)
				continue;
			if (sprites[spriteSlots[idx]] != null) {
				sprites[spriteSlots[idx]].drawRolling();
			}
		}
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			// Every sprite without flag bit 1 is rendered exactly once per draw. Those with progress
			// above 252 go first and are marked blocked, the rest go in the next loop, and blocked
			// is cleared again for all.
			if ((sprites[idx].getFlags() & 0x1) != 1
					&& sprites[idx].progress > 252) {
				sprites[idx].render();
				sprites[idx].blocked = true;
			}
		}
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] != null) {
				if ((sprites[idx].getFlags() & 0x1) != 1
						&& sprites[idx].blocked == false)
					sprites[idx].render();
				sprites[idx].blocked = false;
			}
		}
		// Finished effects stay in their slots until update clears them, so they are skipped here.
		for (int idx = 0; idx < 20; idx++) {
			if (effects[idx] == null || effects[idx].finished)
				continue;
			effects[idx].render();
		}
		for (int i = 0; i < eventCount; i++) {
			if (events[i].active) {
				// Types 0-9 use their own frame, type 15 uses frame 20 and types 10-14 alternate
				// between two frames. Any other type keeps frame 0.
				int frameIdx = 0;
				if (events[i].type < 10) {
					frameIdx = events[i].type;
				} else if (events[i].type < 15) {
					// Shift binds more loosely than minus, so this is 10 + 2 * (type - 10); type
					// 12 gives 14.
					frameIdx = 10 + (events[i].type - 10 << 1);
					// Switches to the second frame for four ages out of every eight: type 12 shows
					// frame 15 at age 4 and frame 14 again at age 8.
					if ((events[i].age >> 2) % 2 == 1)
						frameIdx++;
				} else if (events[i].type == 15) {
					frameIdx = 20;
				}
				GraphicsUtil.drawImageAlpha(itemImages[frameIdx],
						events[i].x, events[i].y, 3, 255);
				// Pickup age advances here in draw, and update drops pickups older than 406.
				events[i].age++;
			}
		}
		if (rainActive) {
			for (int idx = 0; idx < coins.length; idx++) {
				// Coins are drawn 16 px above their stored y, the same offset that update uses for
				// coin hit tests.
				if (coins[idx].mirrored)
					GraphicsUtil.drawImageAlpha(itemImages[21], coins[idx].srcX,
							coins[idx].srcY - 16, 3, 255);
			}
		}
		// threatLevel here is the value left by the last update, so chasers are hidden on the
		// frames after a tick with no threat.
		if (threatLevel != 0) {
			for (int i = 0; i < 6; i++) {
				if (chasers[i].kind == 0)
					continue;
				// chasers blink while closing in or circling
				if (chasers[i].value % 2 != 0
						|| (chasers[i].kind != 2 && chasers[i].kind != 3))
					GraphicsUtil.drawImageTransformed(ghostImages[chasers[i].phase],
							chasers[i].left, chasers[i].top,
							chasers[i].state == 0 ? 0 : 2, 3, 255);
			}
		}
		// Popups are drawn in packed order, and the image is chosen by type, so types must stay
		// within 0-20.
		for (int i = 0; i < scorePopupCount; i++)
			GraphicsUtil.drawImageAlpha(
					(scoreImages[scorePopups[i].type]), scorePopups[i].x,
					scorePopups[i].y, 3, 255);
		// The player is drawn last so that it appears over everything else.
		player.draw();
	}

	/**
	 * Advances one game tick, and the order of the passes matters. The player and its projectiles
	 * move first; the tallies are then zeroed and refilled while rolling sprites, pickups, popups,
	 * enemies, coins and effects advance and are compacted. Only after that are level clear, boss
	 * endings, chasers, the freeze and level-40 spawning decided from the tallies. Dead sprites
	 * are removed at the very end, after every pass that reads sprites.
	 */
	public final void update() {
		player.update();
		Player2 pl = player;
		// Each of the player's 20 projectiles has frameDelay 0 when idle, 1 while flying and 2
		// while bursting. frameIdx counts the ticks spent in the current phase.
		for (int idx = 0; idx < 20; idx++) {
			if (pl.actors[idx].frameDelay == 0)
				continue;
			if (pl.actors[idx].frameDelay == 1) {
				// A flying projectile first tests actors through collidesWith, then the tiles 5 px
				// below and 5 px above its point, and finally the slope tile it sits in.
				boolean bool = pl.collidesWith(pl.actors[idx]);
				if (!bool) {
					int i1 = pl.actors[idx].x / pl.world2.stageScene.tileWidth;
					int i2 = (pl.actors[idx].y + 5) / pl.world2.stageScene.tileHeight;
					int i4;
					// Stops on tile 3, or on tile 1 when the point 5 px below lies in the first 5
					// px of that tile row. With a tileHeight of 16 and row 2, a y + 5 between 33
					// and 36 counts.
					if (!(((i4 = pl.world2.stageScene.getTile(i1, i2)) == 1) && (pl.actors[idx].y + 5 > i2
							* pl.world2.stageScene.tileHeight && pl.actors[idx].y + 5 < i2
							* pl.world2.stageScene.tileHeight + 5))
							&& (i4 != 3)) {
					} else
						bool = true;
					i1 = pl.actors[idx].x / pl.world2.stageScene.tileWidth;
					i2 = (pl.actors[idx].y - 5) / pl.world2.stageScene.tileHeight;
					int i3;
					// Runs the same test 5 px above, and also stops when the probe below hits a
					// nonzero tile that differs from the one above. Tile 2 below with tile 0 above
					// stops it, while tile 0 below never triggers this rule.
					if (!(((i3 = pl.world2.stageScene.getTile(i1, i2)) == 1) && (pl.actors[idx].y - 5 > i2
							* pl.world2.stageScene.tileHeight && pl.actors[idx].y - 5 < i2
							* pl.world2.stageScene.tileHeight + 5))
							&& (i3 != 3) && (i4 == 0 || i4 == i3)) {
					} else
						bool = true;
				}
				if (!bool) {
					int i1 = pl.actors[idx].x / pl.world2.stageScene.tileWidth;
					int i2 = pl.actors[idx].y / pl.world2.stageScene.tileHeight;
					int i3 = pl.world2.stageScene.getTile(i1, i2);
					// width holds the travel direction. A width of 0 moves left and stops in the
					// left half of a tile 4; a width of 1 moves right and stops in the right half
					// of a tile 5.
					if (pl.actors[idx].width == 0) {
						if ((i3 == 4)
								&& (pl.actors[idx].x < i1 * pl.world2.stageScene.tileWidth + pl.world2.stageScene.tileWidth / 2)) {
							bool = true;
						}
					} else if ((pl.actors[idx].width == 1) && (i3 == 5)) {
						if (pl.actors[idx].x > i1 * pl.world2.stageScene.tileWidth
								+ pl.world2.stageScene.tileWidth / 2) {
							bool = true;
						}
					}
				}
				if (bool) {
					// The burst starts at frameIdx 0, and the increment at the end of the loop
					// makes it 1 on this same tick.
					pl.actors[idx].frameDelay = 2;
					pl.actors[idx].frameIdx = 0;
				}
			}
			// Steps come from the light or heavy table indexed by frameIdx, with x negated for
			// leftward travel.
			if (pl.actors[idx].frameDelay == 1) {
				byte stepX = pl.actors[idx].state != 1 ? pl.animLight[pl.actors[idx].frameIdx][0]
						: pl.animHeavy[pl.actors[idx].frameIdx][0];
				byte stepY = pl.actors[idx].state != 1 ? pl.animLight[pl.actors[idx].frameIdx][1]
						: pl.animHeavy[pl.actors[idx].frameIdx][1];
				pl.actors[idx].x += pl.actors[idx].width == 0 ? -stepX
						: stepX;
				pl.actors[idx].y += stepY;
			}
			// A burst that has reached six ticks resets every field so that the slot reads as
			// idle.
			if ((pl.actors[idx].frameDelay == 2)
					&& (pl.actors[idx].frameIdx >= 6)) {
				pl.actors[idx].x = 0;
				pl.actors[idx].y = 0;
				pl.actors[idx].width = 0;
				pl.actors[idx].height = 0;
				pl.actors[idx].state = 0;
				pl.actors[idx].frameIdx = 0;
				pl.actors[idx].frameDelay = 0;
			}
			// A flight lasts 31 ticks before it bursts on its own. frameIdx -1 becomes 0 after the
			// increment below, and collidesWith gets one more chance to hit.
			if ((pl.actors[idx].frameDelay == 1)
					&& (pl.actors[idx].frameIdx >= 31)) {
				pl.actors[idx].frameDelay = 2;
				pl.actors[idx].frameIdx = -1;
				pl.collidesWith(pl.actors[idx]);
			}
			pl.actors[idx].frameIdx += 1;
		}
		// These are zeroed here, so each tally holds only this tick's count when it is read below.
		activeSprites = 0;
		threatLevel = 0;
		eventTally = 0;
		popupTally = 0;
		coinTally = 0;
		effectTally = 0;
		// Rolling entries whose sprite became null are released. Sprites with flag bit 4 are
		// skipped and not counted.
		for (int i = 0; i < 20; i++) {
			if (spriteSlots[i] == -1)
				continue;
			if (sprites[spriteSlots[i]] == null)
				spriteSlots[i] = -1;
			else {
				if ((sprites[spriteSlots[i]].getFlags() & 0x4) == 4)
					continue;
				sprites[spriteSlots[i]].updateRolling();
				activeSprites += 1;
			}
		}
		for (int i = 0; i < eventCount; i++) {
			GameEvent ev = events[i];
			if (ev.active) {
				// items dropped by a carrier follow it until it is gone
				for (int j = 0; j < 20; j++) {
					// Only type-9 effects that carry a bonus are followed. Meeting a finished one
					// ends the scan over the remaining effects.
					if ((game.world.effects[j] == null)
							|| (game.world.effects[j].effectType != 9)
							|| (!game.world.effects[j].hasBonusEvent))
						continue;
					if (game.world.effects[j].finished) {
						break;
					}
					// targetSlot holds the owner passed to addEvent. A pickup whose owner matches
					// a bubble's bubbleId is pinned 3 px above that bubble.
					if (ev.targetSlot == game.world.effects[j].bubbleId) {
						ev.tracking = true;
						ev.x = game.world.effects[j].posX;
						ev.y = (short) (game.world.effects[j].posY - 3);
					}
				}
			}
			// A tracking pickup can only be collected when player.currentLevelIndex names its target slot.
			if (((!ev.tracking) || (game.world.player.currentLevelIndex == ev.targetSlot))
					&& (GraphicsUtil.rectsOverlap(
							player.posX - 8,
							player.posY - 19, 16, 19, ev.x - 8, ev.y - 8, 16,
							16))) {
				// The player box is 16x19 above posY, and the pickup box is 16x16 centred on the
				// pickup.
				SoundPlayer.playSound(11, 0);
				if (ev.type < 10)
					addScorePopup(ev.type, ev.x, ev.y);
				else if (ev.type < 15) {
					// Types 10-12 each enable a player power on the first pickup, then raise its
					// level up to 3. Past that cap they pay a type-19 popup worth 1000 points
					// instead.
					switch (ev.type - 10) {
					case 0:
						if (!player.crouching)
							player.crouching = true;
						else if (player.swingPhase < 3)
							player.swingPhase += 1;
						else
							addScorePopup(19, ev.x, ev.y);
						break;
					case 1:
						if (!player.aiming)
							player.aiming = true;
						else if (player.jumpPhase < 3)
							player.jumpPhase += 1;
						else
							addScorePopup(19, ev.x, ev.y);
						break;
					case 2:
						if (!player.ducking)
							player.ducking = true;
						else if (player.swingTick < 3)
							player.swingTick += 1;
						else
							addScorePopup(19, ev.x, ev.y);
						break;
					case 3: {
						// Type 13 freezes play. Each itemType 8 sprite on game.world gets a
						// distinct row number and is marked grounded.
						GameLevel wl = game.world;
						byte[] arrayOfByte = { 0, 1, 2, 3 };
						int picked = 0;
						for (int i2 = 0; i2 < 20; i2++) {
							if (((wl.sprites[i2] != null) && (wl.sprites[i2].itemType == 8)) != true)
								continue;
							// deal out the remaining row numbers in random order
							int i3 = GraphicsUtil.randomBelow(4 - picked);
							// Each sprite takes a row from the unused pool, and the last unused
							// row moves into the gap. With picked 0 and a draw of 2, this sprite
							// gets row 2 and the pool becomes 0, 1, 3; the pool holds four rows.
							wl.sprites[i2].rowIndex = (arrayOfByte[i3]);
							arrayOfByte[i3] = arrayOfByte[(3 - picked)];
							wl.sprites[i2].grounded = true;
							picked += 1;
						}
						wl.frozen = true;
						wl.frozenTicks = 0;
						break;
					}
					case 4:
						// Later in update, a normal level that is otherwise clear pushes
						// flightTimer up to at least 348 while dying is set.
						player.dying = true;
						player.flightTimer = 0;
						if (player.hurtTimer != 0)
							player.hurtTimer = 0;
						break;
					default:
						break;
					}
				} else if (ev.type == 15) {
					addScorePopup(20, ev.x, ev.y);
				}
				// The pickup is spent whatever its type, even when a power was already at its cap.
				ev.active = false;
			}
		}
		for (int idx = 0; idx < scorePopupCount; idx++) {
			GameEvent go;
			// Point popups and type 19 rise 1 px every second tick; all other types stay where
			// they appeared.
			if ((((go = scorePopups[idx]).type < 10) || (go.type == 19))
					&& (go.age % 2 == 1)) {
				go.y -= 1;
			}
			// age drives the popup lifetimes checked in the compaction pass below.
			go.age += 1;
		}
		// Every enemy checks contact with the player before any enemy ticks.
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] != null)
				sprites[idx].collideWithPlayer();
		}
		if (rainActive) {
			for (int i = 0; i < coinCount; i++) {
				// Coin hitboxes are shifted 16 px up to match their drawing. A coin that reaches
				// height - 16 is clamped there and starts counting ground ticks.
				if (coins[i].mirrored) {
					if (GraphicsUtil.rectsOverlap(player.posX - 8,
							player.posY - 19, 16, 19, coins[i].srcX - 8,
							coins[i].srcY - 8 - 16, 16, 16)) {
						SoundPlayer.playSound(11, 0);
						coins[i].mirrored = false;
						addScorePopup(20, coins[i].srcX,
								coins[i].srcY - 16);
					} else if (coins[i].srcY >= GraphicsUtil.height - 16) {
						coins[i].srcY = (short) (GraphicsUtil.height - 16);
						// groundTicks only advances while the coin rests on the floor line, so it
						// measures time on the ground.
						coins[i].groundTicks += 1;
					} else {
						// A coin falls 3 px per tick until it reaches the floor line.
						coins[i].srcY += 3;
					}
				}
			}
		}
		// pumpkinSlot keeps the last visible itemType 9 sprite found on an unfrozen tick.
		byte pumpkinSlot = 0;
		int hasItemSprite = 0;
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] != null
					&& (sprites[idx].getFlags() & 0x1) != 1) {
				// While frozen, tick results are not added, so threatLevel stays 0 for this tick.
				if (frozen) {
					if (sprites[idx].itemType == 8
							|| (sprites[idx].speed == 4)) {
						sprites[idx].tick();
					}
				} else {
					// tick returns this sprite's contribution to the threat sum. Any nonzero total
					// keeps the chasers active and blocks level clear.
					threatLevel += (byte) sprites[idx].tick();
					if ((sprites[idx] != null)
							&& (sprites[idx].itemType == 9)
							&& (sprites[idx].visible)) {
						pumpkinSlot = (byte) idx;
						hasItemSprite = 1;
					}
				}
			}
		}
		for (int idx = 0; idx < 20; idx++) {
			if (effects[idx] == null || effects[idx].finished)
				continue;
			effects[idx].tick();
		}
		// A visible pumpkin is hidden once nothing else adds threat. Otherwise threatLevel is
		// forced to -120, which is nonzero and keeps the chasers running.
		if (hasItemSprite != 0) {
			if (threatLevel == 0)
				sprites[pumpkinSlot].visible = false;
			else
				threatLevel = -120;
		}
		// drop finished pickups and pack the remaining ones to the front
		int removedEvents = 0;
		// The loop finds the first pickup to drop, walks the rest once swapping each live entry
		// into the gap, and exits after that single pass. For example, live, dead, live with a
		// count of 3 becomes live, live, dead with a count of 2; type-14 pickups are dropped
		// whenever threatLevel is 0.
		boolean bonusActive = false;
		int eventResult = eventCount;
		for (int idx = 0; idx < eventCount; idx++) {
			if ((events[idx].type == 14) && (events[idx].active)
					&& (threatLevel == 0))
				events[idx].active = false;
			if ((events[idx].type == 20) && (events[idx].active)) {
				bonusActive = true;
			}
			// A pickup stays while it is active and no more than 406 ages old.
			if ((events[idx].active)
					&& (events[idx].age <= 406))
				continue;
			events[idx].active = false;
			removedEvents++;
			// Dropping the last entry only shrinks the count.
			if (idx == eventCount - 1) {
				eventCount -= 1;
			} else {
				int eventActiveCount2 = idx + 1;
				while (eventActiveCount2 < eventCount) {
					if ((events[eventActiveCount2].type == 14)
							&& (events[eventActiveCount2].active)
							&& (threatLevel == 0))
						events[eventActiveCount2].active = false;
					if ((events[eventActiveCount2].type == 20)
							&& (events[eventActiveCount2].active)) {
						bonusActive = true;
					}
					if ((events[eventActiveCount2].active)
							&& (events[eventActiveCount2].age <= 406)) {
						GameEvent event3 = events[idx];
						events[idx] = events[eventActiveCount2];
						events[eventActiveCount2] = event3;
						idx++;
					} else {
						events[eventActiveCount2].active = false;
						removedEvents++;
					}
					eventActiveCount2++;
				}
				eventCount -= removedEvents;
			}
			// If no pickup is dropped this tick, the loop never reaches here and eventResult stays
			// eventCount. A -1 needs both a drop and an active type-20 pickup seen during the
			// pass.
			eventResult = bonusActive ? -1 : eventCount;
			break;
		}
		// eventTally was zeroed above, so it now equals eventResult.
		eventTally = (byte) (eventTally + eventResult);
		if (eventTally == -1) {
			if (!gameOver)
				gameOver = true;
		}
		int removedPopups = 0;
		// Lifetimes depend on type: 0-9 and 19 last 68 ticks, 10-18 last 156 and 20 lasts 87,
		// while other types only need to be active. Packing works as it does for pickups.
		for (int idx = 0; idx < scorePopupCount; idx++) {
			if (scorePopups[idx].active
					&& ((scorePopups[idx].type >= 10) || (scorePopups[idx].age <= 68))
					&& ((scorePopups[idx].type >= 19) || (scorePopups[idx].age <= 156))
					&& ((scorePopups[idx].type != 19) || (scorePopups[idx].age <= 68))
					&& ((scorePopups[idx].type != 20) || (scorePopups[idx].age <= 87)))
				continue;
			scorePopups[idx].active = false;
			removedPopups++;
			if (idx == scorePopupCount - 1) {
				scorePopupCount -= 1;
				break;
			}
			int eventActiveCount2 = idx + 1;
			while (eventActiveCount2 < scorePopupCount) {
				if (scorePopups[eventActiveCount2].active
						&& ((scorePopups[eventActiveCount2].type >= 10) || (scorePopups[eventActiveCount2].age <= 68))
						&& ((scorePopups[eventActiveCount2].type >= 19) || (scorePopups[eventActiveCount2].age <= 156))
						&& ((scorePopups[eventActiveCount2].type != 19) || (scorePopups[eventActiveCount2].age <= 68))
						&& ((scorePopups[eventActiveCount2].type != 20) || (scorePopups[eventActiveCount2].age <= 87))) {
					GameEvent event3 = scorePopups[idx];
					scorePopups[idx] = scorePopups[eventActiveCount2];
					scorePopups[eventActiveCount2] = event3;
					idx++;
				} else {
					scorePopups[eventActiveCount2].active = false;
					removedPopups++;
				}
				eventActiveCount2++;
			}
			scorePopupCount -= removedPopups;
			break;
		}
		popupTally = (byte) (popupTally + scorePopupCount);
		// The shower starts once there is no rolling sprite, no threat, no freeze and no type-20
		// flag, and exactly one hit has been counted.
		if ((activeSprites == 0) && (threatLevel == 0) && (!rainActive)
				&& (!gameOver) && (hitCount == 1) && (!frozen)) {
			rainActive = true;
		}
		int coinResult;
		if (rainActive) {
			int removedCoins = 0;
			// A coin is dropped once collected or after more than 50 ticks lying on the floor.
			// Live coins are swapped to the front as with pickups, and removedCoins counts the
			// removed ones.
			for (int idx = 0; idx < coinCount; idx++) {
				if ((!coins[idx].mirrored)
						|| (coins[idx].groundTicks > 50)) {
					coins[idx].mirrored = false;
					removedCoins++;
					if (idx == coinCount - 1) {
						coinCount -= 1;
						break;
					}
					int eventActiveCount2 = idx + 1;
					while (eventActiveCount2 < coinCount) {
						if ((!coins[eventActiveCount2].mirrored)
								|| (coins[eventActiveCount2].groundTicks > 50)) {
							coins[eventActiveCount2].mirrored = false;
							removedCoins++;
						} else {
							FrameData cd2 = coins[idx];
							coins[idx] = coins[eventActiveCount2];
							coins[eventActiveCount2] = cd2;
							idx++;
						}
						eventActiveCount2++;
					}
					coinCount -= removedCoins;
					break;
				}
			}
			// coinResult stays 0 while no shower runs, so the coins loaded for a level do not
			// block level clear before the shower starts.
			coinResult = coinCount;
		} else
			coinResult = 0;
		coinTally = (byte) (coinTally + coinResult);
		int effectActiveCount = 0;
		// Finished effects are dropped here and effectCount is lowered.
		if (effectCount != 0) {
			for (int idx = 0; idx < 20; idx++) {
				if (effects[idx] != null) {
					if (effects[idx].finished) {
						effects[idx] = null;
						effectCount = (byte) (effectCount - 1);
					} else {
						effectActiveCount++;
					}
				}
			}
		}
		effectTally = (byte) (effectTally + effectActiveCount);
		// Collisions run after the cleanup, so only unfinished effects test the player and
		// sprites.
		for (int idx = 0; idx < 20; idx++) {
			if (effects[idx] == null || effects[idx].finished)
				continue;
			effects[idx].collideWithPlayer();
			effects[idx].collideWithSprites();
		}
		// Levels 10, 20, 30, 40 and 50 skip the normal clear check. Levels 10 and 20 have no
		// ending branch here.
		if ((game.level != 0) && (game.level % 10 == 0)) {
			// On level 30 or 40, the canvas phase switches once neither sprite in slots 18 and 19
			// is blinking and the player is not grabbing. The eight pass images are loaded on
			// demand.
			if (game.level == 30 && !player.grabbing) {
				if (((sprites[19] == null) || (!sprites[19].blinking))
						&& ((sprites[18] == null) || (!sprites[18].blinking))) {
					SnowGameCanvas.phase = 84;
					SnowGameCanvas.frameCount = 0;
					for (int idx = 0; idx < 8; idx++) {
						if (game.passImages[idx] == null) {
							game.passImages[idx] =

									GraphicsUtil.loadImage(new StringBuffer("PassGameOver/GameOver_")
											.append(idx).toString());
						}
					}
				}
			} else if (game.level == 40 && !player.grabbing) {
				if (((sprites[19] == null) || (!sprites[19].blinking))
						&& ((sprites[18] == null) || (!sprites[18].blinking))) {
					SnowGameCanvas.phase = 84;
					SnowGameCanvas.frameCount = 0;
					for (int idx = 0; idx < 8; idx++) {
						if (game.passImages[idx] == null) {
							game.passImages[idx] =

									GraphicsUtil.loadImage(new StringBuffer("PassGameOver/GameOver_")
											.append(idx).toString());
						}
					}
				}
			} else if (game.level == 50 && (!player.grabbing)
					&& (sprites[19].speed == 4
							|| (sprites[19].blinking) != true)
					&& (sprites[18].speed == 4
							|| (sprites[18].blinking) != true)) {
				// Level 50 dereferences slots 18 and 19 directly, so both bosses must still be
				// present. It ends when each one is either speed 4 or no longer blinking, and
				// effects and pickups are cleared before endingActive is set.
				for (int idx = 0; idx < 20; idx++) {
					if (effects[idx] != null) {
						effects[idx] = null;
					}
				}
				for (int idx = 0; idx < 20; idx++) {
					if (events[idx] != null) {
						events[idx].active = false;
					}
				}
				game.endingActive = true;
			}
		} else if ((activeSprites == 0) && (threatLevel == 0)
				&& (eventTally == 0) && (popupTally == 0)
				&& (effectTally == 0) && (coinTally == 0) && (!frozen)) {
			// On a normal level, an empty field clears the level unless the player is dying, in
			// which case flightTimer is pushed to at least 348, or player.state2 is 3.
			if (player.dying) {
				if (player.flightTimer < 348)
					player.flightTimer = 348;
			} else if (player.state2 != 3)
				game.onLevelClear();
		}
		// Chasers run after threatLevel is final for this tick, and updateChasers returns at once
		// when it is 0.
		updateChasers();
		if (frozen) {
			// When the freeze runs past 405 ticks, grounded itemType 8 sprites get knockAway(0, 0)
			// before it ends.
			if (frozenTicks > 405) {
				for (int idx = 0; idx < 20; idx++) {
					if ((sprites[idx] != null)
							&& (sprites[idx].itemType == 8)
							&& (sprites[idx].speed != 4)
							&& (sprites[idx].grounded)) {
						sprites[idx].knockAway(0, 0);
					}
				}
				frozen = false;
			} else {
				// The freeze also ends early as soon as no grounded itemType 8 sprite with a speed
				// other than 4 remains.
				int idx;
				for (idx = 0; idx < 20; idx++) {
					if ((sprites[idx] != null)
							&& (sprites[idx].itemType == 8)
							&& (sprites[idx].speed != 4)
							&& (sprites[idx].grounded))
						break;
				}
				if (idx == 20)
					frozen = false;
			}
			// frozenTicks still advances on the tick the freeze ends. Only a type-13 pickup sets
			// it back to 0.
			frozenTicks += 1;
		}
		// Level 40 keeps sprite slots 0-2 supplied with minions, and spawnTimer spaces the spawns
		// 64 ticks apart.
		if (game.level == 40) {
			if (spawnTimer == 0) {
				// Slots 0 and 1 are filled together when both are empty, at least one of their
				// cooldowns has run out and the two cooldowns differ by less than 40. Both
				// cooldowns and the timer then restart at 64.
				if ((sprites[0] == null) && (sprites[1] == null)
						&& ((spawnCooldowns[0] == 0) || (spawnCooldowns[1] == 0))
						&& (GraphicsUtil.abs(spawnCooldowns[0]
								- spawnCooldowns[1]) < 40)) {
					sprites[0] = new FloorBossMonster5(game, 19, 0);
					sprites[0].launchAt(48, 0, 1);
					sprites[1] = new FloorBossMonster5(game, 19, 1);
					sprites[1].launchAt(208, 0, 0);
					spawnTimer = (spawnCooldowns[0] = spawnCooldowns[1] = 64);
				} else if ((sprites[0] == null) || (sprites[1] == null)
						|| (sprites[2] == null)) {
					for (int slot = 0; slot < 3; slot++) {
						if ((spawnCooldowns[slot] != 0)
								|| (sprites[slot] != null))
							continue;
						// side picks the entry point: side 0 enters at x 208, and any other value
						// enters at x 48.
						int side = 1 - GraphicsUtil.randomBelow(2);
						sprites[slot] = new FloorBossMonster5(game, 19, slot);
						sprites[slot].launchAt(side == 0 ? 208 : 48,
								0, side);
						spawnTimer = 64;
						break;
					}
				}
			}
			// The timers count down to 0 and stop there.
			if (spawnTimer > 0)
				spawnTimer -= 1;
			for (int idx = 0; idx < 3; idx++) {
				if (spawnCooldowns[idx] > 0)
					spawnCooldowns[idx] -= 1;
			}
		}
		// This runs last, so slots emptied this tick are not read by the earlier passes.
		removeDeadSprites();
		// While counterI is 0, resetY grows by 4 each tick once counterH passes 7, and counterI
		// takes counterH's value on a tick when resetY is 0. counterH counts ticks since
		// startLevel zeroed it.
		if (Actor.counterI == 0) {
			if (Actor.counterH > 7) {
				Actor.resetY += 4;
			}
			if (Actor.resetY == 0)
				Actor.counterI = Actor.counterH;
		}
		Actor.counterH += 1;
	}

	/**
	 * Respawns the player, zeroes the shared tick counters read at the end of update, drops the
	 * start images and loads the level badge and the ten digit images if they are not loaded yet.
	 */
	public final void startLevel() {
		player.respawn();
		Actor.counterI = 0;
		Actor.counterH = 0;
		SnowGameCanvas.frameCount = 0;
		for (int idx = 0; idx < 3; idx++) {
			if (game.startLevelImages[idx] != null)
				game.startLevelImages[idx] = null;
		}
		if (game.levelBadge == null) {
			game.levelBadge = GraphicsUtil
					.loadImage("ChangLevel/ChangLevel");
		}
		if (game.pinkNumbers == null) {
			game.pinkNumbers = new Image[10];
			for (int idx = 0; idx < 10; idx++) {
				game.pinkNumbers[idx] = GraphicsUtil.loadImage(new StringBuffer(
						"Num/Pink_").append(idx).toString());
			}
		}
		SoundPlayer.playSound(10, 0);
	}

	/**
	 * Pauses sprite index or the sprite it runs into. The mover's box is half its width wide and
	 * starts half a width from its centre on its facing side, so a centre of 100 and width of 20
	 * gives x 90 to 100 when facing 0 and x 110 to 120 when facing 1.
	 */
	public final void collideSprite(int index) {
		int borderX = sprites[index].facing == 0 ? -sprites[index].getWidth() / 2
				: sprites[index].getWidth() / 2;
		borderX += sprites[index].getCenterX();
		int borderY = sprites[index].getCenterY() - sprites[index].getHeight();
		int width = sprites[index].getWidth() / 2;
		int height = sprites[index].getHeight();
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			// Skips flagged sprites, sprites with progress above 252, the mover itself, itemType
			// 9, and speed 1 or 3 sprites at progress 0.
			if ((sprites[idx].getFlags() != 0)
					|| (sprites[idx].progress > 252)
					|| (idx == index)
					|| (sprites[idx].itemType == 9)
					|| ((sprites[idx].progress == 0) && ((sprites[idx].speed == 1) || (sprites[idx].speed == 3))))
				continue;
			int otherX;
			int otherY;
			int otherWidth;
			int otherHeight;
			boolean frontHalf;
			// A freely walking sprite (speed 2, neither blinking nor paused, progress at most 0)
			// counts only with its front half.
			if (!sprites[idx].blinking
					&& sprites[idx].progress <= 0
					&& sprites[idx].speed == 2
					&& !sprites[idx].paused) {
				// only the half of the other sprite it is facing counts
				frontHalf = true;
				otherX = sprites[idx].getCenterX()
						+ (sprites[idx].facing == 0 ? -sprites[idx]
								.getWidth() / 2 : sprites[idx]
								.getWidth() / 2);
				otherY = sprites[idx].getCenterY() - sprites[idx].getHeight();
				otherWidth = sprites[idx].getWidth() / 2;
				otherHeight = sprites[idx].getHeight();
			} else {
				frontHalf = false;
				otherX = sprites[idx].getCenterX() - sprites[idx].getWidth() / 2;
				otherY = sprites[idx].getCenterY() - sprites[idx].getHeight();
				otherWidth = sprites[idx].getWidth();
				otherHeight = sprites[idx].getHeight();
			}
			if (!GraphicsUtil.rectsOverlap(borderX,
					borderY, width, height, otherX, otherY, otherWidth, otherHeight))
				continue;
			// In that case the other sprite is paused, unless both face the same way and it is
			// already ahead of the mover. Otherwise the mover pauses when the other reaches at
			// least as far in the mover's facing direction.
			if (!sprites[idx].blinking && frontHalf) {
				if ((sprites[idx].facing != 0
						|| sprites[index].facing != 0
						|| sprites[idx].getCenterX() >= sprites[index].getCenterX())
						&& (sprites[idx].facing != 1
								|| sprites[index].facing != 1
								|| sprites[idx].getCenterX() <= sprites[index].getCenterX()))
					sprites[idx].paused = true;
			} else if ((sprites[index].facing != 0
					|| sprites[index].getCenterX() - sprites[index].getWidth() / 2 >= sprites[idx]
							.getCenterX() - sprites[idx].getWidth() / 2)
					&& (sprites[index].facing != 1
							|| sprites[index].getCenterX() + sprites[index].getWidth() / 2 <= sprites[idx]
									.getCenterX() + sprites[idx].getWidth() / 2)) {
				sprites[index].paused = true;
			}
		}
	}

	/**
	 * Checks whether sprite index can step in direction dir. It returns 1 when blocked by the
	 * stage edge, a tile or an unpushable sprite, 2 when it pushes a sprite with progress of at
	 * least 252, and 0 when the way is free. The edge test uses walkDir, while the tile and push
	 * tests use dir.
	 */
	public final int tryMove(int index, int dir, boolean flag) {
		if (((sprites[index].walkDir == 0) && (sprites[index].getCenterX()
				- (sprites[index].getWidth() >> 1) < 0))
				|| ((sprites[index].walkDir == 1) && (sprites[index]
						.getCenterX() + (sprites[index].getWidth() >> 1) > game.stageScene.columns
						* game.stageScene.tileWidth))) {
			return 1;
		}
		// The tile probe sits 6 px ahead of the centre and 7 px above getCenterY.
		int tileCol = (sprites[index].getCenterX() + (dir == 0 ? -6 : 6))
				/ game.stageScene.tileWidth;
		int tileRow = (sprites[index].getCenterY() - 7)
				/ game.stageScene.tileHeight;
		if (isBlockingTile(
				game.stageScene.getTile(tileCol, tileRow),
				sprites[index].getCenterX() + (dir == 0 ? -6 : 6))) {
			return 1;
		}
		int cx = sprites[index].getCenterX();
		int cy = sprites[index].getCenterY();
		int rectAX = cx - (Actor.getHitboxWidth() >> 1);
		int rectAY = cy - Actor.getHitboxHeight();
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			if ((sprites[idx].getFlags() != 0)
					|| (sprites[idx].progress < 252)
					|| (idx == index))
				continue;
			int rectBX = sprites[idx].getCenterX();
			int rectBY = sprites[idx].getCenterY();
			int rectCX = rectBX - (Actor.getHitboxWidth() >> 1);
			int rectCY = rectBY - Actor.getHitboxHeight();
			if (!GraphicsUtil.rectsOverlap(rectAX,
					rectAY, Actor.getHitboxWidth(),
					Actor.getHitboxHeight(), rectCX, rectCY,
					Actor.getHitboxWidth(),
					Actor.getHitboxHeight()))
				continue;
			// When pushing left into a sprite on the left, state 0 becomes 2, states 3 or 4 become
			// 0, states 1 or 2 are left unchanged, and any other state blocks. Every push marks
			// the mover visibleOnly.
			if (dir == 0 && rectCX < rectAX) {
				if (sprites[idx].state == 0) {
					sprites[idx].setState(2);
					sprites[index].visibleOnly = true;
					return 2;
				}
				if ((sprites[idx].state != 3)
						&& (sprites[idx].state != 4)) {
					if ((sprites[idx].state != 1)
							&& (sprites[idx].state != 2))
						return 1;
					sprites[index].visibleOnly = true;
					return 2;
				}
				sprites[idx].setState(0);
				sprites[index].visibleOnly = true;
				return 2;
			}
			// Pushing right mirrors the left case: state 0 becomes 4, states 1 or 2 become 0,
			// states 3 or 4 are left unchanged, and any other state blocks.
			if (dir == 1 && rectCX > rectAX) {
				if (sprites[idx].state == 0) {
					sprites[idx].setState(4);
					sprites[index].visibleOnly = true;
					return 2;
				}
				if ((sprites[idx].state != 1)
						&& (sprites[idx].state != 2)) {
					if ((sprites[idx].state != 3)
							&& (sprites[idx].state != 4))
						return 1;
					sprites[index].visibleOnly = true;
					return 2;
				}
				sprites[idx].setState(0);
				sprites[index].visibleOnly = true;
				return 2;
			}
		}
		// A sprite that overlaps from behind the mover is ignored, so the result can still be 0.
		return 0;
	}

	/**
	 * Applies the same tile and push rules as tryMove without the stage-edge test. It returns the
	 * pushed sprite's slot, or -1 both when blocked and when the way is free.
	 */
	public final int findPushTarget(int index, int dir,
			boolean flag) {
		int tileCol = (sprites[index].getCenterX() + (dir == 0 ? -6 : 6))
				/ game.stageScene.tileWidth;
		int tileRow = (sprites[index].getCenterY() - 7)
				/ game.stageScene.tileHeight;
		if (isBlockingTile(
				game.stageScene.getTile(tileCol, tileRow),
				sprites[index].getCenterX() + (dir == 0 ? -6 : 6))) {
			return -1;
		}
		int cx = sprites[index].getCenterX();
		int cy = sprites[index].getCenterY();
		int rectAX = cx - (Actor.getHitboxWidth() >> 1);
		int rectAY = cy - Actor.getHitboxHeight();
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			if ((sprites[idx].getFlags() != 0)
					|| (sprites[idx].progress < 252)
					|| (idx == index))
				continue;
			int rectBX = sprites[idx].getCenterX();
			int rectBY = sprites[idx].getCenterY();
			int rectCX = rectBX - (Actor.getHitboxWidth() >> 1);
			int rectCY = rectBY - Actor.getHitboxHeight();
			if (!GraphicsUtil.rectsOverlap(rectAX,
					rectAY, Actor.getHitboxWidth(),
					Actor.getHitboxHeight(), rectCX, rectCY,
					Actor.getHitboxWidth(),
					Actor.getHitboxHeight()))
				continue;
			if (dir == 0 && rectCX < rectAX) {
				if (sprites[idx].state == 0) {
					sprites[idx].setState(2);
					sprites[index].visibleOnly = true;
					return idx;
				}
				if ((sprites[idx].state != 3)
						&& (sprites[idx].state != 4)) {
					if ((sprites[idx].state != 1)
							&& (sprites[idx].state != 2))
						return -1;
					sprites[index].visibleOnly = true;
					return idx;
				}
				sprites[idx].setState(0);
				sprites[index].visibleOnly = true;
				return idx;
			}
			if (dir == 1 && rectCX > rectAX) {
				if (sprites[idx].state == 0) {
					sprites[idx].setState(4);
					sprites[index].visibleOnly = true;
					return idx;
				}
				if ((sprites[idx].state != 1)
						&& (sprites[idx].state != 2)) {
					if ((sprites[idx].state != 3)
							&& (sprites[idx].state != 4))
						return -1;
					sprites[index].visibleOnly = true;
					return idx;
				}
				sprites[idx].setState(0);
				sprites[index].visibleOnly = true;
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Tests the player's 16x19 box against each sprite with flags 0 and progress of at least 252,
	 * using a 12 px wide box for the sprite. A sprite to the player's right is set to state 4 and
	 * one to the left to state 2, and the method returns false at once when the player faces away
	 * from that sprite. A sprite at exactly the same x counts as a collision without a state
	 * change.
	 */
	public final boolean checkPlayerCollision() {
		boolean anyCollision = false;
		int rectAX;
		int rectAY;
		int rectAW = 16;
		int rectAH = 19;
		rectAX = player.posX - 8;
		rectAY = player.posY - rectAH;
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			if ((sprites[idx].getFlags() != 0)
					|| (sprites[idx].progress < 252))
				continue;
			int cx = sprites[idx].getCenterX();
			int cy = sprites[idx].getCenterY();
			int rectBW = 12;
			int rectBH = Actor.getHitboxHeight();
			int rectBX = cx - (rectBW >> 1);
			int rectBY = cy - rectBH;
			if (!GraphicsUtil.rectsOverlap(
					rectAX, rectAY, rectAW, rectAH, rectBX,
					rectBY, rectBW, rectBH))
				continue;
			if (rectAX < rectBX) {
				sprites[idx].setState(4);
				if (player.facing == 0)
					return false;
			} else if (rectBX < rectAX) {
				sprites[idx].setState(2);
				if (player.facing == 1)
					return false;
			}
			anyCollision = true;
		}
		return anyCollision;
	}

	/**
	 * Hits every sprite with flags 0 and progress of at least 252 whose 14x30 box overlaps a 16x19
	 * box in front of the player: posX to posX + 16 when facing 1, posX - 16 to posX otherwise.
	 * Each hit raises hitCount, sets the sprite rolling with the player's stance, pays a 500-point
	 * popup near 15 px above the sprite's centre and, for itemType 8, sets game.tempCounters at
	 * the sprite's row.
	 */
	public final boolean attackNearby() {
		boolean hit = false;
		int rectAX;
		int rectAY;
		int rectAW = 16;
		int rectAH = 19;
		rectAX = player.posX - (player.facing == 1 ? 0 : rectAW);
		rectAY = player.posY - rectAH;
		for (int idx = 0; idx < 20; idx++) {
			if (sprites[idx] == null)
				continue;
			if ((sprites[idx].getFlags() != 0)
					|| (sprites[idx].progress < 252))
				continue;
			int cx = sprites[idx].getCenterX();
			int cy = sprites[idx].getCenterY();
			int rectBW = 14;
			int rectBH = 30;
			int rectBX = cx - (rectBW >> 1);
			int rectBY = cy - rectBH;
			if (!GraphicsUtil.rectsOverlap(
					rectAX, rectAY, rectAW, rectAH, rectBX,
					rectBY, rectBW, rectBH))
				continue;
			hit = true;
			hitCount = (byte) (hitCount + 1);
			// If spriteSlots is full, the sprite is not set rolling, but the hit and the popup
			// still count.
			registerSprite(sprites[idx].index, player.stance);
			addScorePopup(10, sprites[idx].getCenterX(),
					sprites[idx].getCenterY() - 15
							+ GraphicsUtil.randomBelow(3));
			if (sprites[idx].itemType == 8) {
				game.tempCounters[sprites[idx].rowIndex] = 1;
			}
		}
		return hit;
	}

	/**
	 * A slot is free when it holds -1 or its sprite is null. Returns -1 when all 20 are taken.
	 */
	public final int findFreeSlot() {
		int idx = 0;
		while (idx < 20) {
			if ((spriteSlots[idx] != -1)
					&& (sprites[spriteSlots[idx]] != null))
				idx++;
			else {
				return idx;
			}
		}
		return -1;
	}

	/**
	 * Starts sprite index rolling in the player's facing direction in the first free rolling slot,
	 * with the given kind and a catch count of 1. With no free slot, nothing changes.
	 */
	public final void registerSprite(int index, int kind) {
		int slot;
		if ((slot = findFreeSlot()) == -1)
			return;
		sprites[index].spawn(player.facing);
		spriteSlots[slot] = index;
		sprites[index].kind = kind;
		sprites[index].catches = 1;
	}

	/**
	 * Adds a pickup with no owner, using -1 as the owner.
	 */
	public final void addEvent(int type, int x, int y) {
		addEvent(type, x, y, -1);
	}

	/**
	 * Reuses the object at eventCount. A type-13 pickup is also counted as a hit, so the coin
	 * shower check sees it.
	 */
	public final void addEvent(int type, int x, int y, int owner) {
		if (type == 13) {
			hitCount = (byte) (hitCount + 1);
		}
		events[eventCount].type = ((byte) type);
		events[eventCount].x = ((short) x);
		events[eventCount].y = ((short) y);
		events[eventCount].age = 0;
		events[eventCount].active = true;
		events[eventCount].targetSlot = owner;
		events[eventCount].tracking = false;
		eventCount += 1;
	}

	/**
	 * Adds to the shared score and raises the high score to match when it is passed.
	 */
	public static void addScore(int points) {
		score += points;
		if (score > highScore)
			highScore = score;
	}

	/**
	 * Pays the points for type and adds a popup at (x, y). Types 0-9 pay 100 to 2000, 10 pays 500,
	 * 11-18 pay 1000 per step (type 13 gives 3 * 1000), 19 pays 1000 and 20 pays 10000; any other
	 * type pays nothing but still adds a popup, and at most 40 popups fit.
	 */
	public final void addScorePopup(int type, int x, int y) {
		int points = 0;
		switch (type) {
		case 0:
			points = 100;
			break;
		case 1:
			points = 200;
			break;
		case 2:
			points = 300;
			break;
		case 3:
			points = 400;
			break;
		case 4:
			points = 600;
			break;
		case 5:
			points = 800;
			break;
		case 6:
			points = 1000;
			break;
		case 7:
			points = 1200;
			break;
		case 8:
			points = 1500;
			break;
		case 9:
			points = 2000;
			break;
		case 10:
			points = 500;
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			points = (1 + (type - 11)) * 1000;
			break;
		case 19:
			points = 1000;
			break;
		case 20:
			points = 10000;
			break;
		}
		if (points != 0)
			addScore(points);
		scorePopups[scorePopupCount].type = ((byte) type);
		scorePopups[scorePopupCount].x = ((short) x);
		scorePopups[scorePopupCount].y = ((short) y);
		scorePopups[scorePopupCount].age = 0;
		scorePopups[scorePopupCount].active = true;
		scorePopupCount += 1;
	}

	/**
	 * Tiles 2, 3 and 7 are solid. Tile 4 and tiles 41-49 block only strictly inside the left half
	 * of their tile, and tile 5 and tiles 51-59 only strictly inside the right half. With a
	 * tileWidth of 16 and px 37, tileLeft is 32, so tile 4 blocks (32 < 37 < 40) and tile 5 does
	 * not, because its half starts at 40.
	 */
	public final boolean isBlockingTile(int tile, int px) {
		if ((tile == 3) || (tile == 2) || (tile == 7)) {
			return true;
		}
		if ((tile == 4) || ((tile > 40) && (tile < 50))) {
			int tileLeft = px / game.stageScene.tileWidth
					* game.stageScene.tileWidth;
			if ((px > tileLeft)
					&& (px < tileLeft + game.stageScene.tileWidth / 2))
				return true;
		} else {
			if ((tile == 5) || ((tile > 50) && (tile < 60))) {
				int tileLeft = px / game.stageScene.tileWidth
						* game.stageScene.tileWidth + game.stageScene.tileWidth / 2;
				if ((px > tileLeft) && (px < tileLeft + game.stageScene.tileWidth))
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds sprites for a level. Level 0 and levels that are not multiples of 10 read
	 * /DataMap/<number>.kmd, while the other multiples of 10 get fixed boss placements in slots 18
	 * and 19. Returns 1 for a missing file, 2 for an empty one and 0 otherwise, including after an
	 * IOException.
	 */
	private int loadLevel(int number) {
		if (sprites != null) {
			for (int i = 0; i < 20; i++)
				sprites[i] = null;
		}
		if ((number == 0) || (number % 10 != 0)) {
			String fileName = "" + "/DataMap/" + number + ".kmd";
			InputStream isStream;
			if ((((isStream = getClass().getResourceAsStream(fileName)) == null)))
				return 1;
			try {
				int length;
				if ((((length = isStream.available()) == 0)))
					return 2;
				byte[] buff = new byte[length];
				isStream.read(buff);
				isStream.close();
				int[] cursor = new int[1];
				// The sprite count is the sum of four header bytes, and it must not exceed 20, the
				// size of the array.
				int count = Resources.readByte(buff, cursor) + Resources.readByte(buff, cursor) + Resources.readByte(buff, cursor) + Resources.readByte(buff, cursor);
				if (sprites != null)
					for (int i = 0; i < 20; i++) {
						sprites[i] = null;
					}
				sprites = new Actor[20];
				// Each record is eight bytes: x and y shorts, type, one skipped byte, terrain and
				// direction. Record i fills slot i, so each sprite's slot matches its position in
				// the file.
				for (int i = 0; i < count; i++) {
					short x = Resources.readShort(buff, cursor);
					short y = Resources.readShort(buff, cursor);
					byte type = Resources.readByte(buff, cursor);
					Resources.readByte(buff, cursor);
					byte terrainType = Resources.readByte(buff, cursor);
					byte direction = Resources.readByte(buff, cursor);
					if (sprites[i] != null) {
						sprites[i] = null;
					}
					// Types 0-9 each map to one class. terrainType matters only for type 1, where
					// a value of 2 sets maxY to 1.
					switch (type) {
					case 0:
						sprites[i] = new RedMonEntity(game, type, i);
						break;
					case 1:
						sprites[i] = new GreenMonster(game, type, i);
						if (terrainType == 2)
							sprites[i].maxY = 1;
						break;
					case 2:
						sprites[i] = new YellowMonster(game, type, i);
						break;
					case 3:
						sprites[i] = new BlueMon(game, type, i);
						break;
					case 4:
						sprites[i] = new Monster(game, type, i);
						break;
					case 5:
						sprites[i] = new Monster2(game, type, i);
						break;
					case 6:
						sprites[i] = new BirdMonster(game, type, i);
						break;
					case 7:
						sprites[i] = new Patroller(game, type, i);
						break;
					case 8:
						sprites[i] = new Monster3(game, type, i);
						break;
					case 9:
						sprites[i] = new Pumpkin(game, type, i);
						break;
					default:
						break;
					}
					sprites[i].placeAt(x, y, direction);
				}
				return 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Bosses sit in slot 19, plus slot 18 when there are two. Level 50 also spawns two
			// type-10 effects at the bottom edge, at x 48 and 208.
			sprites = new Actor[20];
			switch (number) {
			case 10:
				sprites[19] = new FloorBoss2(game);
				sprites[19].placeAt(226, 0, 0);
				sprites[19].blinking = true;
				break;
			case 20:
				sprites[19] = new FloorBoss(game);
				sprites[19].placeAt(
						GraphicsUtil.originX / 2,
						GraphicsUtil.height + 64 + 20, 0);
				sprites[19].blinking = true;
				break;
			case 30:
				sprites[19] = new Floor3Boss(game);
				sprites[19].placeAt(
						GraphicsUtil.originX - 15, -24, 0);
				sprites[19].blinking = true;
				sprites[18] = new Floor3Boss(
						game);
				sprites[18].placeAt(15, -24, 1);
				sprites[18].blinking = true;
				break;
			case 40:
				sprites[19] = new FloorBoss4(
						game);
				sprites[19].placeAt(16, 0, 1);
				sprites[19].blinking = true;
				sprites[18] = new FloorBoss4(
						game);
				sprites[18].placeAt(238, 0, 0);
				sprites[18].blinking = true;
				break;
			case 50: {
				sprites[19] = new FloorBoss3(game);
				sprites[19].placeAt(24, 172, 1);
				sprites[19].blinking = true;
				sprites[18] = new FloorBoss3(game);
				sprites[18].placeAt(232, 172, 0);
				sprites[18].blinking = true;
				game.world
						.spawnEffect(10, 48, GraphicsUtil.height, 0);
				game.world.spawnEffect(
						10, 208, GraphicsUtil.height, 1);
				break;
			}
			default:
				break;
			}
		}
		return 0;
	}

	/**
	 * Puts a type 10 or 11 sprite, with the given variant and direction, in the first null slot.
	 * When all 20 slots are taken it does nothing.
	 */
	public final void spawnSprite(int x, int y, int type, int dir, int variant) {
		if (sprites == null) {
			sprites = new Actor[20];
		}
		for (int i = 0; i < 20; i++) {
			if (sprites[i] == null) {
				switch (type) {
				case 10:
					sprites[i] = new FloorBossMonster2(
							game, type, i, variant);
					break;
				case 11:
					sprites[i] = new FireBall2(game, type, i,
							variant);
					break;
				default:
					break;
				}
				sprites[i].placeAt(0, 0, dir);
				return;
			}
		}
	}

	/**
	 * Reads /DataMap/<number>.kokd: one count byte, then an x and a y short per coin, with at most
	 * 20 coins fitting. Each y is shifted up by the screen height, so coins start above the top
	 * and fall 3 px per tick; with a height of 208, a file y of 150 starts at -58. Returns 1 for a
	 * missing file, 2 for an empty one and 0 otherwise.
	 */
	private int loadCoins(int number) {
		String fileName = "" + "/DataMap/" + number + ".kokd";
		InputStream isStream;
		if ((((isStream = getClass().getResourceAsStream(fileName)) == null))) {
			return 1;
		}
		try {
			int length;
			if ((((length = isStream.available()) == 0))) {
				return 2;
			}
			byte[] buff = new byte[length];
			isStream.read(buff);
			isStream.close();
			int[] cursor = new int[1];
			byte coinTotal = Resources.readByte(buff, cursor);
			coinCount = 0;
			while (coinCount < coinTotal) {
				coins[coinCount].srcX = Resources.readShort(buff, cursor);
				coins[coinCount].srcY = ((short) (Resources.readShort(buff, cursor) - GraphicsUtil.height));
				coins[coinCount].mirrored = true;
				coins[coinCount].groundTicks = 0;
				coinCount += 1;
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Advances every active chaser, but only on ticks with a nonzero threatLevel. Touching a
	 * living player kills the player and idles all chasers.
	 */
	private void updateChasers() {
		if (threatLevel == 0) {
			return;
		}
		for (int idx = 0; idx < 6; idx++) {
			if (chasers[idx].kind == 0)
				continue;
			SpriteRecord rec = chasers[idx];
			if ((game.world.player.dying != true)
					&& (game.world.player.state2 != 3)
					&& (game.world.player.state2 != 100)) {
				// The player box is 12x12 above posY, and the chaser box is 32x32, up and to the
				// left of (left, top).
				int[] playerBox = new int[4];
				int[] chaserBox = new int[4];
				playerBox[0] = (game.world.player.posX - 6);
				playerBox[1] = (game.world.player.posY - 12);
				playerBox[2] = 12;
				playerBox[3] = 12;
				chaserBox[0] = (rec.left - 32);
				chaserBox[1] = (rec.top - 32);
				chaserBox[2] = 32;
				chaserBox[3] = 32;
				if (true == GraphicsUtil.rectsIntersect(playerBox, chaserBox)) {
					game.world.player.startDeath(0);
					for (int idx2 = 0; idx2 < 6; idx2++) {
						chasers[idx2].kind = 0;
					}
					for (int idx2 = 0; idx2 < 20; idx2++) {
						if ((sprites[idx2] != null)
								&& (sprites[idx2].itemType == 9)) {
							// Pumpkin.timer2 is reset when any itemType 9 sprite exists.
							Pumpkin.timer2 = 0;
						}
					}
				}
			}
			// Kind 1 drifts sideways by 1 px on even ticks and 2 px on odd ticks, 48 px over its
			// 32 ticks, moving left for state 0. phase steps through frames 2 to 9, and then the
			// chaser starts homing.
			if (chasers[idx].kind == 1) {
				int step;
				if (chasers[idx].value % 2 == 0)
					step = chasers[idx].state == 0 ? -1 : 1;
				else {
					step = chasers[idx].state == 0 ? -2 : 2;
				}
				chasers[idx].left += step;
				chasers[idx].phase = (byte) (chasers[idx].value / 4 + 2);
				chasers[idx].value += 1;
				if (chasers[idx].value != 32)
					continue;
				chasers[idx].kind = 2;
				chasers[idx].value = 0;
			} else if (chasers[idx].kind == 2) {
				// While homing, the chaser alternates frames 0 and 1 every four ticks and turns to
				// face the player.
				chasers[idx].phase = (byte) (chasers[idx].value / 4 % 2);
				if (chasers[idx].left > player.posX)
					chasers[idx].state = 0;
				else {
					chasers[idx].state = 1;
				}
				// The target is 19 px above posY.
				int targetX = player.posX;
				int targetY = player.posY - 3 - 16;
				// slope stays 0 when the chaser is directly above or below the target.
				float slope = 0.0F;
				if (chasers[idx].left - targetX != 0) {
					slope = (float) ((double) chasers[idx].top - targetY) / (chasers[idx].left - targetX);
				}
				boolean steep;
				// For example, a chaser at (50, 10) with target (100, 40) has a slope of 0.6 and
				// is not steep, so left becomes 51 and top rounds 0.6 * -49 + 40.5 down to 11.
				if (GraphicsUtil.abs(chasers[idx].top - targetY) > GraphicsUtil
						.abs(chasers[idx].left - targetX))
					steep = true;
				else
					steep = false;
				// step along the longer axis toward the player
				if (!steep) {
					chasers[idx].left += chasers[idx].state == 0 ? -1 : 1;
					chasers[idx].top = ((short) (int) (slope
							* (chasers[idx].left - targetX)
							+ targetY + 0.5D));
				} else {
					chasers[idx].top += chasers[idx].top > targetY ? -1 : 1;
					if (chasers[idx].left - targetX != 0) {
						// In the steep case, x comes from inverting the line. When the chaser is
						// directly above or below the target, x is left unchanged.
						chasers[idx].left = ((short) (int) (chasers[idx].top
								/ slope - targetY / slope + targetX + 0.5D));
					}
				}
				chasers[idx].value += 1;
				// Circling starts only when the chaser lands exactly on the target point.
				if ((chasers[idx].left != targetX)
						|| (chasers[idx].top != targetY))
					continue;
				chasers[idx].value = 0;
				chasers[idx].kind = 3;
				// Circling starts with the chaser on the circle. The radius is 20 plus
				// randomBelow(5). The centre (centerX, centerY) lies one radius left, right, up
				// or down, and width, an angle in degrees, starts at 0, 180, 270 or 90 to match.
				// With level 0 and radius 22, the centre is 22 px left and angle 0 adds back +22
				// in x.
				chasers[idx].level = (byte) GraphicsUtil.randomBelow(4);
				chasers[idx].radius = ((short) (GraphicsUtil
						.randomBelow(5) + 20));
				if (chasers[idx].level == 0) {
					chasers[idx].centerX = ((short) (chasers[idx].left - chasers[idx].radius));
					chasers[idx].centerY = chasers[idx].top;
					chasers[idx].width = 0;
				} else if (chasers[idx].level == 1) {
					chasers[idx].centerX = ((short) (chasers[idx].left + chasers[idx].radius));
					chasers[idx].centerY = chasers[idx].top;
					chasers[idx].width = 180;
				} else if (chasers[idx].level == 2) {
					chasers[idx].centerX = chasers[idx].left;
					chasers[idx].centerY = ((short) (chasers[idx].top - chasers[idx].radius));
					chasers[idx].width = 270;
				} else if (chasers[idx].level == 3) {
					chasers[idx].centerX = chasers[idx].left;
					chasers[idx].centerY = ((short) (chasers[idx].top + chasers[idx].radius));
					chasers[idx].width = 90;
				}
			} else if (chasers[idx].kind == 3) {
				int targetX = player.posX;
				int targetY = player.posY - 3 - 16;
				// the player left the circle, go back to chasing
				if ((chasers[idx].centerX - targetX)
						* (chasers[idx].centerX - targetX)
						+ (chasers[idx].centerY - targetY)
						* (chasers[idx].centerY - targetY) > (16 + chasers[idx].radius)
						* (16 + chasers[idx].radius)) {
					chasers[idx].kind = 2;
					continue;
				}
				// Angles 0-179 set state 0 and angles 180-359 set state 1.
				if ((chasers[idx].width >= 0)
						&& (chasers[idx].width < 180))
					chasers[idx].state = 0;
				else {
					chasers[idx].state = 1;
				}
				// The angle grows by 3 degrees per tick, cos and sin values are divided by 1000,
				// and y is subtracted because screen y grows downward. The angle wraps to 0-359
				// only after the position is computed, so at that point it can read up to 362.
				chasers[idx].width += 3;
				chasers[idx].left = ((short) (chasers[idx].centerX + chasers[idx].radius
						* GraphicsUtil.cos(chasers[idx].width) / 1000));
				chasers[idx].top = ((short) (chasers[idx].centerY - chasers[idx].radius
						* GraphicsUtil.sin(chasers[idx].width) / 1000));
				chasers[idx].width = ((short) (chasers[idx].width % 360));
				chasers[idx].value += 1;
			}
		}
	}

	/**
	 * Returns false when all 20 effect slots are taken. Types 3-6 all create FireRing kind 3 with
	 * ringPath 0-3.
	 */
	public final boolean spawnEffect(int type, int x, int y, int dir) {
		// Returns false before creating anything when no slot is null. The effect goes into the
		// first null slot, and update clears it once it finishes.
		if (effectCount > 20) {
			return false;
		}
		int index = 0;
		while ((index < 20) && (effects[index] != null)) {
			index += 1;
		}
		if (index >= 20) {
			return false;
		}
		switch (type) {
		case 0:
			effects[index] = new FireWalker(game, type);
			effects[index].spawn(x, y, dir);
			break;
		case 1:
			effects[index] = new Dart(game, type);
			effects[index].spawn(x, y, dir);
			break;
		case 2:
			effects[index] = new FireSprite(game, type);
			effects[index].spawn(x, y, dir);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			effects[index] = new FireRing(game, 3);
			effects[index].spawn(x, y, dir);
			effects[index].ringPath = (type - 3);
			break;
		case 7:
		case 8:
			effects[index] = new FireBall(game, type);
			effects[index].spawn(x, y, dir);
			break;
		case 9:
			effects[index] = new BubbleBoss(game, type, index);
			effects[index].spawn(x, y, dir);
			break;
		case 10:
			effects[index] = new BossFire(game, type);
			effects[index].spawn(x, y, dir);
			break;
		default:
			break;
		}
		effectCount += 1;
		return true;
	}

	/**
	 * Returns the first null sprite slot, or -1 when all 20 are used. Unlike findFreeSlot, it
	 * looks at sprites rather than rolling slots.
	 */
	public final int findEmptySlot() {
		for (int i = 0; i < 20; i++) {
			if (sprites[i] == null)
				return i;
		}
		return -1;
	}

	/**
	 * Clears each sprite whose exited flag is set.
	 */
	private void removeDeadSprites() {
		for (int idx = 0; idx < 20; idx++) {
			if ((sprites[idx] == null)
					|| (sprites[idx].exited != true))
				continue;
			sprites[idx] = null;
		}
	}
}
