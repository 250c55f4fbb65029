/*
 * Plays each boss level to its end through the shared MIDlet. Game.level jumps straight to the
 * level, the tests wait for the helpers each boss brings, and defeat() beats the bosses one at a
 * time by kicking snowballs into them. After the last boss, blockClearedScreenFollows() checks
 * that OK on the block-cleared screen saves the block and moves the map cursor on. Other tests
 * build single scenes with Game.arrange, which runs them while the world is held in the pause
 * phase, and then read back the positions, frames and states the game computes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The boss levels that end each block of ten. */
public class BossTest {
    /**
     * True once any sprite slot holds an instance of type.
     */
    private static boolean has(Class type) {
        return first(type) != null;
    }

    /**
     * Scans the sprite slots in order and returns the first instance of type; null slots fail
     * isInstance and are skipped.
     */
    private static Actor first(Class type) {
        for (Actor actor : Game.world().sprites) {
            if (type.isInstance(actor)) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Bosses bring their helpers in over time, so this waits up to 40 seconds, twice the default.
     */
    private static void waitForSprite(final Class type) {
        Game.waitFor(type.getName(), new Game.Condition() {
            public boolean holds() {
                return has(type);
            }
        }, 40000);
    }

    /**
     * A helper is snowed up and kicked, and the rolling snowball is steered into the boss until
     * the boss's health goes down; with little health left the boss dies.
     */
    private static void defeat(final Actor boss) {
        final Player2 player = Game.world().player;
        // Game.set looks the field up on the boss's own class only, so each boss class must
        // declare health itself.
        Game.set(boss, "health", Integer.valueOf(50));
        // Speed 4 is the value updateRolling skips when it looks for sprites to hit, so a boss at
        // speed 4, gone, or heading to next state 4 counts as beaten.
        while (!(boss.speed == 4 || boss.exited || boss.nextState == 4)) {
            Actor ball = null;
            // The loop keeps the last match in slot order: a sprite that is not blinking, has no
            // flag bits (so it is not rolling) and is still hittable.
            for (Actor actor : Game.world().sprites) {
                if (actor != null && !actor.blinking && actor.getFlags() == 0 && actor.speed != 4) {
                    ball = actor;
                }
            }
            // States 3 and 100 are the ones in which a rolling snowball does not grab the hero, so
            // the kick is put off for five frames.
            if (ball == null || player.state2 == 3 || player.state2 == 100) {
                Game.frames(5);
                continue;
            }
            final Actor snowball = ball;
            // The hero is made to blink for good, and the ball stands 12 px to his right on the
            // same floor, with the hero facing right (1) so that OK kicks it that way.
            Game.arrange(new Runnable() {
                public void run() {
                    player.hurtTimer = 100000;
                    snowball.progress = 400;
                    snowball.posX = 130;
                    snowball.posY = 208;
                    player.posX = 118;
                    player.posY = 208;
                    player.facing = 1;
                }
            });
            Game.press(Game.OK);
            Game.frames(3);
            // For at most ten frames, while the ball is still rolling, it is moved onto the boss,
            // and updateRolling then tests it against the boss through checkHitBy.
            for (int i = 0; i < 10 && snowball.getFlags() == 1 && !snowball.exited; i++) {
                Game.arrange(new Runnable() {
                    public void run() {
                        // The ball's own box in updateRolling is 24 by 24 above posY, so posY at
                        // centerY + 12 centres that box on the boss; a centre y of 100 gives posY
                        // 112 and a box from 88 to 112.
                        snowball.posX = boss.getCenterX();
                        snowball.posY = boss.getCenterY() + 12;
                    }
                });
                Game.frames(1);
            }
        }
    }

    /** OK saves the block, started from its own map entry, as cleared and opens the next. */
    private static void blockClearedScreenFollows(int block) {
        SnowGameCanvas canvas = Game.canvas();
        // Phase 84 is the block-cleared screen; the 40 frames after it give the screen time to
        // come up before OK.
        Game.waitFor("the block-cleared screen", new Game.Condition() {
            public boolean holds() {
                return SnowGameCanvas.phase == 84;
            }
        }, 60000);
        Game.frames(40);
        // The cursor is put on the block's own entry, block - 1, so the check below shows that OK
        // moved it on by one.
        Game.set(canvas, "mapCursor", Integer.valueOf(block - 1));
        Game.press(Game.OK);
        // State 99 is the map; the cleared flag is a private field named by block number, and the
        // saved record guanqia holds one entry per block at index block - 1.
        assertEquals(99, canvas.state);
        assertEquals(1, Game.get(canvas, "stage" + block + "Cleared"));
        assertEquals(block, Game.get(canvas, "mapCursor"));
        assertTrue(Resources.readRecord("guanqia")[block - 1] == 1);
    }

    @Test
    public void levelTenBossAndItsHelpers() {
        Game.level(10);
        // Level 10 puts its boss in the last sprite slot, 19.
        Actor boss = Game.world().sprites[19];
        assertTrue(boss instanceof FloorBoss2);
        waitForSprite(FloorBossMonster3.class);
        defeat(boss);
        blockClearedScreenFollows(1);
    }

    @Test
    public void levelTwentyBossAndItsHelpers() {
        Game.level(20);
        Actor boss = Game.world().sprites[19];
        assertTrue(boss instanceof FloorBoss);
        waitForSprite(FloorBossMonster4.class);
        defeat(boss);
        blockClearedScreenFollows(2);
    }

    @Test
    public void levelThirtyTwoBossesAndTheirHelpers() {
        Game.level(30);
        // Level 30 has two bosses, in slots 19 and 18; the second is fought only after the first
        // one's loop ends.
        Actor first = Game.world().sprites[19];
        Actor second = Game.world().sprites[18];
        assertTrue(first instanceof Floor3Boss);
        assertTrue(second instanceof Floor3Boss);
        waitForSprite(BossMonster.class);
        defeat(first);
        defeat(second);
        blockClearedScreenFollows(3);
    }

    @Test
    public void levelFortyTwoBossesTheirHelpersAndTheSpawns() {
        Game.level(40);
        Actor first = Game.world().sprites[19];
        Actor second = Game.world().sprites[18];
        assertTrue(first instanceof FloorBoss4);
        assertTrue(second instanceof FloorBoss4);
        waitForSprite(FloorBossMonster5.class);
        waitForSprite(FloorBossMonster.class);
        defeat(first);
        defeat(second);
        blockClearedScreenFollows(4);
    }

    @Test
    public void levelFortyMovesOnToFortyOneAfterItsTime() {
        final SnowGameCanvas canvas = Game.canvas();
        Game.level(40);
        // The static frame counter is pushed far forward, so the level's time runs out without
        // waiting it out.
        SnowGameCanvas.frameCount = 21130;
        Game.waitFor("level 41", new Game.Condition() {
            public boolean holds() {
                return canvas.level == 41;
            }
        });
    }

    @Test
    public void levelFiftyBossesBubblesAndTheEndingBackToTheMenu() {
        final SnowGameCanvas canvas = Game.canvas();
        Game.level(50);
        Actor first = Game.world().sprites[19];
        Actor second = Game.world().sprites[18];
        assertTrue(first instanceof FloorBoss3);
        assertTrue(second instanceof FloorBoss3);
        // Level 50 starts with exactly two BossFire effects in the effect pool.
        int fires = 0;
        for (MovableEntity effect : Game.world().effects) {
            fires += effect instanceof BossFire ? 1 : 0;
        }
        assertEquals(2, fires);
        Game.waitFor("a bubble", new Game.Condition() {
            public boolean holds() {
                for (MovableEntity effect : Game.world().effects) {
                    if (effect instanceof BubbleBoss) {
                        return true;
                    }
                }
                return false;
            }
        }, 40000);
        waitForSprite(FloorBossMonster2.class);
        defeat(first);
        defeat(second);
        Game.waitFor("the ending", new Game.Condition() {
            public boolean holds() {
                return canvas.endingActive;
            }
        }, 60000);
        // The ending plays out by itself and returns to the menu, state 2, within two minutes.
        Game.waitFor("the menu", new Game.Condition() {
            public boolean holds() {
                return canvas.state == 2;
            }
        }, 120000);
        // A new game from block 0 must start with the ending off and its tick counter back at 0.
        Game.startBlock(0);
        Game.playing();
        Game.frames(30);
        assertFalse("a new game plays without the ending", canvas.endingActive);
        assertEquals("a later ending starts from its first tick", 0, Game.get(canvas, "animTick"));
    }

    @Test
    public void levelFiftyLastLifeStartsTheIdleTimerToGameOver() {
        final SnowGameCanvas canvas = Game.canvas();
        final Player2 player = Game.level(50);
        Game.arrange(new Runnable() {
            public void run() {
                // With no lives left and no blink time, startDeath(0) costs the hero his last
                // life.
                GameLevel.lives = 0;
                player.hurtTimer = 0;
                player.startDeath(0);
            }
        });
        Game.waitFor("the idle timer", new Game.Condition() {
            public boolean holds() {
                return Game.get(canvas, "idleTimerEnabled") == 1;
            }
        });
        // The counter is set to 990, and the test then waits for game over, phase 5.
        Game.set(canvas, "idleCounter", Integer.valueOf(990));
        Game.waitForPhase(5);
        Game.startBlock(0);
        Game.playing();
        // The same counter value set after the continue must not end the game: the phase stays at
        // 1, play.
        Game.set(canvas, "idleCounter", Integer.valueOf(990));
        Game.frames(30);
        assertEquals("no second game over after the continue", 1, SnowGameCanvas.phase);
    }

    @Test
    public void levelFortyHelperStandsOnASlopeUnderItsLeftFoot() {
        Game.level(40);
        waitForSprite(FloorBossMonster.class);
        final Actor helper = first(FloorBossMonster.class);
        final TileMap map = Game.canvas().stageScene;
        Game.arrange(new Runnable() {
            public void run() {
                // Row 11 gets tile 9 in column 4, under the left foot at posX - 7 = 66 with 16 px
                // tiles, and nothing in column 5 under the right foot at 80.
                map.layer2[11][4] = 9;
                map.layer2[11][5] = 0;
                helper.posX = 73;
                helper.posY = 11 * 16 + 2;
                // Next and pending states go back to their -1 defaults, so no queued state runs
                // during the two frames.
                helper.progress = 0;
                helper.speed = 1;
                helper.nextState = -1;
                helper.pendingState = -1;
                helper.facing = 1;
                helper.landState = 1;
            }
        });
        Game.frames(2);
        final int[] at = new int[2];
        Game.arrange(new Runnable() {
            public void run() {
                at[0] = helper.posX;
                at[1] = helper.posY;
            }
        });
        // The expected y is the row top plus the left foot's offset into column 4; at posX 73 that
        // is 176 + (66 - 64) = 178, and y grows by one for each pixel to the right.
        assertEquals(11 * 16 + at[0] - 7 - 4 * 16, at[1]);
    }

    @Test
    public void levelFortyFireBallLoadsItsFramesAndBurnsFacingItsWay() {
        Game.level(40);
        final GameLevel world = Game.world();
        final MovableEntity[] ball = new MovableEntity[1];
        Game.arrange(new Runnable() {
            public void run() {
                // The first empty effect slot is noted before the spawn, because the new effect is
                // read back from it.
                int slot = 0;
                while (world.effects[slot] != null) {
                    slot++;
                }
                // Clearing the cached frames for effect 8 makes the spawn load them itself.
                world.effectFrames[8] = null;
                world.spawnEffect(8, 120, 200, 1);
                ball[0] = world.effects[slot];
            }
        });
        Game.waitFor("the fourth burning frame", new Game.Condition() {
            public boolean holds() {
                return ball[0].imageIndex == 4;
            }
        });
        // Transform 2 is MIDP's Sprite.TRANS_MIRROR, expected here for direction 1.
        assertEquals("mirrored", 2, ball[0].transform);
    }

    @Test
    public void levelFiftyBossBodyHurtsTheHero() {
        final Player2 player = Game.level(50);
        final Actor boss = Game.world().sprites[19];
        Game.arrange(new Runnable() {
            public void run() {
                // Three lives keep a hit from ending the game; the hero stands 10 px above the
                // boss's y at the same x, and state2 3 is expected after they touch.
                GameLevel.lives = 3;
                boss.posX = 40;
                player.hurtTimer = 0;
                player.posX = 40;
                player.posY = boss.posY - 10;
            }
        });
        Game.frames(3);
        assertEquals(3, player.state2);
    }

    @Test
    public void levelFiftyRidersFallingPastTheBottomAreRemoved() {
        Game.level(50);
        final GameLevel world = Game.world();
        final Actor[] riders = new Actor[2];
        Game.arrange(new Runnable() {
            public void run() {
                for (int k = 0; k < 2; k++) {
                    // Each rider is read back from the slot that findEmptySlot gave before its
                    // spawn.
                    int slot = world.findEmptySlot();
                    world.spawnSprite(0, 0, 10 + k, 0, -1);
                    riders[k] = world.sprites[slot];
                    riders[k].posX = 120;
                    // Each rider starts 30 px below the bottom edge of the screen and must have
                    // left the level within three seconds.
                    riders[k].posY = GraphicsUtil.height + 30;
                    riders[k].progress = 0;
                    riders[k].speed = 1;
                    riders[k].landState = 2;
                }
            }
        });
        Game.waitFor("the riders gone", new Game.Condition() {
            public boolean holds() {
                return riders[0].exited && riders[1].exited;
            }
        }, 3000);
    }
}
