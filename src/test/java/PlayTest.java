/*
 * Plays the first level through Game.safePlay (or Game.startBlock) and checks the hero's walking,
 * jumping, snow hits, kicks, item pickups, death, game over, the change of level, and the in-game
 * menu and pause phases. The checks read Player2 fields, GameLevel statics and the static
 * SnowGameCanvas.phase. Setup changes are made inside Game.arrange. The monster helper moves the
 * actor already in a sprite slot and returns it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PlayTest {
    /**
     * Has no null check, so the slot must hold an actor.
     */
    private static Actor monster(int index, int x, int y, int facing) {
        Actor monster = Game.canvas().world.sprites[index];
        monster.posX = x;
        monster.posY = y;
        monster.facing = facing;
        return monster;
    }

    @Test
    public void levelStartShowsTheBannerAndDropsTheHeroIn() {
        // Before Game.playing, the hero's state2 is 100, fewer than 80 frames have passed and the
        // level badge exists. After it, the hero stands at (104, 208) with hurtTimer running.
        SnowGameCanvas canvas = Game.startBlock(0);
        Player2 player = canvas.world.player;
        assertEquals(100, player.state2);
        assertTrue(SnowGameCanvas.frameCount < 80);
        assertNotNull(canvas.levelBadge);
        Game.playing();
        assertEquals(104, player.posX);
        assertEquals(208, player.posY);
        assertTrue(player.hurtTimer > 0);
    }

    @Test
    public void walkingMovesTwoPixelsATickAndStopsAtTheWall() {
        Player2 player = Game.safePlay(0);
        int x = player.posX;
        // Ten ticks of RIGHT must move him at least 16 pixels. Holding key 54 for 80 ticks takes
        // him no further right than x 222, and 10 more ticks leave him where he is. LEFT then
        // moves him back and sets facing to 0.
        Game.hold(Game.RIGHT, 10);
        assertTrue("moved " + (player.posX - x), player.posX >= x + 16);
        assertEquals(1, player.facing);
        Game.hold(54, 80);
        assertTrue("at " + player.posX, player.posX <= 222);
        x = player.posX;
        Game.hold(54, 10);
        assertEquals("the wall stops him", x, player.posX);
        Game.hold(Game.LEFT, 10);
        assertTrue(player.posX < x);
        assertEquals(0, player.facing);
    }

    @Test
    public void upJumpsAndHeLandsAgain() {
        final Player2 player = Game.safePlay(0);
        final int y = player.posY;
        // Eight frames after UP he must be more than 10 pixels higher. Landing counts once state2
        // is 2 and he is within 2 pixels of his starting y.
        Game.press(Game.UP);
        Game.frames(8);
        assertTrue(player.posY < y - 10);
        Game.waitFor("landing", new Game.Condition() {
            public boolean holds() {
                return player.state2 == 2 && Math.abs(player.posY - y) <= 2;
            }
        });
    }

    @Test
    public void fallingOffTheBottomReappearsAtTheTop() {
        final Player2 player = Game.safePlay(0);
        Game.arrange(new Runnable() {
            public void run() {
                // Starting at y 250 in the air, he must come back with y under 100.
                player.posY = 250;
                player.becomeAirborne();
            }
        });
        Game.waitFor("the hero back at the top", new Game.Condition() {
            public boolean holds() {
                return player.posY < 100;
            }
        });
    }

    @Test
    public void snowCoversAMonsterAndScores() {
        final Player2 player = Game.safePlay(0);
        final Actor[] target = new Actor[1];
        Game.arrange(new Runnable() {
            public void run() {
                // Monster 0 stands at (150, 208) with speed 1, and the hero is at x 120 facing 1.
                // The first snow hit must add exactly 10 to the score.
                target[0] = monster(0, 150, 208, 0);
                target[0].speed = 1;
                player.posX = 120;
                player.facing = 1;
            }
        });
        long score = GameLevel.score;
        Game.press(Game.OK);
        Game.waitFor("a hit", new Game.Condition() {
            public boolean holds() {
                return target[0].progress > 0;
            }
        });
        assertEquals(score + 10, GameLevel.score);
    }

    @Test
    public void aKickedSnowballRollsAndKnocksOutTheNextMonster() {
        final Player2 player = Game.safePlay(0);
        final GameLevel world = Game.canvas().world;
        final Actor ball = world.sprites[0];
        final Actor victim = world.sprites[1];
        Game.arrange(new Runnable() {
            public void run() {
                // The ball is slot 0 at x 130 with progress 400, and the victim is slot 1 at x 200
                // with speed 2. The kick must add at least 500, the knock-out must bring the total
                // gain to at least 1500, and the ball then has 2 catches.
                monster(0, 130, 208, 0).progress = 400;
                monster(1, 200, 208, 0).speed = 2;
                player.posX = 118;
                player.facing = 1;
            }
        });
        long score = GameLevel.score;
        Game.press(Game.OK);
        Game.waitFor("the kick", new Game.Condition() {
            public boolean holds() {
                return (ball.getFlags() & 1) == 1;
            }
        });
        assertTrue(GameLevel.score >= score + 500);
        Game.waitFor("the second monster knocked out", new Game.Condition() {
            public boolean holds() {
                return victim.speed == 4;
            }
        });
        assertTrue(GameLevel.score >= score + 1500);
        assertEquals(2, ball.catches);
        Game.waitFor("its item", new Game.Condition() {
            public boolean holds() {
                return world.eventCount > 0;
            }
        });
    }

    @Test
    public void walkingIntoASnowballPushesIt() {
        final Player2 player = Game.safePlay(0);
        final Actor ball = Game.canvas().world.sprites[0];
        Game.arrange(new Runnable() {
            public void run() {
                // With progress 2000 the ball at x 140 is pushed past 140 by 20 ticks of walking.
                // Its flags stay 0, so no kick was started.
                monster(0, 140, 208, 0).progress = 2000;
                player.posX = 120;
            }
        });
        Game.hold(Game.RIGHT, 20);
        assertTrue(ball.posX > 140);
        assertEquals(0, ball.getFlags());
    }

    @Test
    public void itemsGivePowerUpsStocksAndTheStockKeysSpendThem() {
        final Player2 player = Game.safePlay(0);
        final GameLevel world = Game.canvas().world;
        // These three counters are cleared first so the pickups start from 0. Events 10, 10, 11,
        // 12 and 12 are added at the hero one at a time, with two frames each for the pickup.
        player.swingPhase = player.swingTick = player.jumpPhase = 0;
        final int[] types = {10, 10, 11, 12, 12};
        for (final int type : types) {
            Game.arrange(new Runnable() {
                public void run() {
                    world.addEvent(type, player.posX, player.posY - 8);
                }
            });
            Game.frames(2);
        }
        assertTrue(player.crouching);
        assertEquals(1, player.swingPhase);
        assertTrue("the range item gives its own power-up", player.aiming);
        assertEquals(0, player.jumpPhase);
        assertTrue(player.ducking);
        assertEquals(1, player.swingTick);
        // Keys 42 and 48 bring swingPhase and swingTick back to 0.
        Game.press(42);
        Game.press(48);
        assertEquals(0, player.swingPhase);
        assertEquals(0, player.swingTick);
    }

    @Test
    public void aMonsterKillsTheHeroAndHeRespawnsWithALifeLess() {
        final Player2 player = Game.safePlay(0);
        final int lives = GameLevel.lives;
        Game.arrange(new Runnable() {
            public void run() {
                // Monster 0 is put 2 pixels above the hero while his hurtTimer is 0. His death
                // (state2 3) must be followed by exactly one lost life and a new hurtTimer.
                player.hurtTimer = 0;
                monster(0, player.posX, player.posY - 2, 0).speed = 2;
            }
        });
        Game.waitFor("the death", new Game.Condition() {
            public boolean holds() {
                return player.state2 == 3;
            }
        });
        Game.waitFor("the respawn", new Game.Condition() {
            public boolean holds() {
                return GameLevel.lives == lives - 1;
            }
        });
        Game.waitFor("the blink", new Game.Condition() {
            public boolean holds() {
                return player.hurtTimer > 0;
            }
        });
    }

    @Test
    public void withNoLifeLeftGameOverAndOkContinuesOnTheMap() {
        final Player2 player = Game.safePlay(0);
        SnowGameCanvas canvas = Game.canvas();
        // GameLevel.frameCount is kept here as credits. With 0 lives, startDeath(0) leads to phase
        // 5 with playerActive false and the score at 0. OK then gives state 99, 3 lives, one less
        // frameCount and playerActive true.
        final int credits = GameLevel.frameCount;
        Game.arrange(new Runnable() {
            public void run() {
                GameLevel.lives = 0;
                player.hurtTimer = 0;
                player.startDeath(0);
            }
        });
        Game.waitForPhase(5);
        assertFalse(GameLevel.playerActive);
        assertEquals(0, GameLevel.score);
        Game.press(Game.OK);
        assertEquals(99, canvas.state);
        assertEquals(3, GameLevel.lives);
        assertEquals(credits - 1, GameLevel.frameCount);
        assertTrue(GameLevel.playerActive);
    }

    @Test
    public void aClearedLevelScrollsToTheNext() {
        final Player2 player = Game.safePlay(0);
        final SnowGameCanvas canvas = Game.canvas();
        Game.arrange(new Runnable() {
            public void run() {
                // Emptying all 20 slots clears the level. Phase 2 must come with level 2 and the
                // hero rising over 5 frames. Phase 1 must follow with layer1 loaded and slot 0
                // filled again.
                for (int i = 0; i < 20; i++) {
                    canvas.world.sprites[i] = null;
                }
            }
        });
        Game.waitForPhase(2);
        assertEquals(2, canvas.level);
        int y = player.posY;
        Game.frames(5);
        assertTrue("the hero is carried up with the scroll", player.posY < y);
        Game.waitForPhase(1);
        assertNotNull(canvas.stageScene.layer1);
        assertTrue(canvas.world.sprites[0] != null);
    }

    @Test
    public void inGameMenuResumesSavesAndShowsOptionsAndHelp() throws Exception {
        final Player2 player = Game.safePlay(0);
        SnowGameCanvas canvas = Game.canvas();
        player.swingPhase = 2;
        // The left soft key opens phase 77, and OK on the first entry resumes phase 1. The second
        // entry gives phase 78 and writes option_fjx, whose first two ints read back as the
        // current lives and 2.
        Game.press(Game.LSK);
        assertEquals(77, SnowGameCanvas.phase);
        Game.press(Game.OK);
        assertEquals("resume", 1, SnowGameCanvas.phase);
        Game.press(Game.LSK);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(78, SnowGameCanvas.phase);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Resources.readRecord("option_fjx")));
        assertEquals(GameLevel.lives, saved.readInt());
        assertEquals(2, saved.readInt());
        Game.press(Game.OK);
        assertEquals(77, SnowGameCanvas.phase);
        // The third entry gives phase 79, and the right soft key returns to 77 with the cursor
        // left at 2. The fourth entry gives 80, where three RIGHT presses stop at help page 2 and
        // LEFT goes to page 1.
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(79, SnowGameCanvas.phase);
        Game.press(Game.RSK);
        assertEquals(77, SnowGameCanvas.phase);
        assertEquals(2, SnowGameCanvas.menuCursor);
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(80, SnowGameCanvas.phase);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        assertEquals(2, Game.get(canvas, "helpPage"));
        Game.press(Game.LEFT);
        assertEquals(1, Game.get(canvas, "helpPage"));
        Game.press(Game.RSK);
        // The fifth entry gives 81. Back in 77, OK and then the left soft key leave play for
        // canvas state 2.
        Game.press(Game.DOWN);
        Game.press(Game.OK);
        assertEquals(81, SnowGameCanvas.phase);
        Game.press(Game.RSK);
        assertEquals(77, SnowGameCanvas.phase);
        Game.press(Game.OK);
        Game.press(Game.LSK);
        assertEquals(2, canvas.state);
    }

    @Test
    public void pauseStopsTheWorldAndAHiddenCanvasAsksForOk() {
        final Player2 player = Game.safePlay(0);
        SnowGameCanvas canvas = Game.canvas();
        // The right soft key pauses in phase 82, and 20 frames leave monster 0 in place.
        // hideNotify also sets 82, and from there the right soft key only resumes after OK has
        // been pressed.
        Game.press(Game.RSK);
        assertEquals(82, SnowGameCanvas.phase);
        Actor monster = canvas.world.sprites[0];
        int x = monster.posX;
        int y = monster.posY;
        Game.frames(20);
        assertEquals(x, monster.posX);
        assertEquals(y, monster.posY);
        Game.press(Game.RSK);
        assertEquals(1, SnowGameCanvas.phase);
        canvas.hideNotify();
        assertEquals(82, SnowGameCanvas.phase);
        Game.press(Game.RSK);
        assertEquals("only OK leaves the hidden screen", 82, SnowGameCanvas.phase);
        Game.press(Game.OK);
        Game.press(Game.RSK);
        assertEquals(1, SnowGameCanvas.phase);
    }
}
