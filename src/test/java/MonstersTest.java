/*
 * Loads a level with Game.level, finds a monster of one class among the world's sprites and waits
 * through Game.waitFor for its behaviour to show in public fields: position, speed, the effects
 * list or the chasers list. Most tests end with coverKnockOutAndDrop, which snows the monster,
 * kicks a second snowed monster into it and waits for the knock-out, an item event and the monster
 * leaving. Positions are always changed inside Game.arrange runnables. All helpers work on the
 * world returned by Game.world() and its player. The waits key on the speed values the conditions
 * read: 3 for a jump, 4 for a knock-out and 20 for a charge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each monster type of the level files, in a level that places it. */
public class MonstersTest {
    /**
     * Returns the first sprite that is an instance of type. Empty slots are skipped because
     * isInstance is false for null. If no sprite matches, the test fails with the class name and
     * the canvas's level number.
     */
    private static Actor find(Class type) {
        for (Actor actor : Game.world().sprites) {
            if (type.isInstance(actor)) {
                return actor;
            }
        }
        throw new AssertionError("no " + type.getName() + " in level " + Game.canvas().level);
    }

    private static void waitFor(String what, Game.Condition condition) {
        Game.waitFor(what, condition);
    }

    /**
     * Returns true as soon as one live effect is an instance of type, and false for an empty list.
     */
    private static boolean hasEffect(Class type) {
        for (MovableEntity effect : Game.world().effects) {
            if (type.isInstance(effect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The monster is covered with snow as a hit does, another monster is snowed up and kicked into
     * it, and it is knocked out and drops its item.
     */
    private static void coverKnockOutAndDrop(final Actor victim, int item) {
        final Player2 player = Game.world().player;
        // addSnow(36) must report success and leave progress above 0, as a snow hit would.
        assertTrue(victim.addSnow(36));
        assertTrue(victim.progress > 0);
        // The ball is the last non-null sprite other than the victim whose flags are 0. If none
        // qualifies, ball stays null and the test fails inside the arrange step.
        Actor other = null;
        for (Actor actor : Game.world().sprites) {
            if (actor != null && actor != victim && actor.getFlags() == 0) {
                other = actor;
            }
        }
        final Actor ball = other;
        // Builds the same layout that PlayTest's kick test uses. The ball sits at x 130 with
        // progress 400 and the hero at 118 facing 1, so OK kicks the ball toward the victim at
        // 180, all on y 208. The victim's progress is cleared back to 0 first.
        Game.arrange(new Runnable() {
            public void run() {
                victim.progress = 0;
                victim.posX = 180;
                victim.posY = 208;
                ball.posX = 130;
                ball.posY = 208;
                ball.progress = 400;
                player.posX = 118;
                player.posY = 208;
                player.facing = 1;
            }
        });
        // The event count is taken before the kick, so the item wait only succeeds on events added
        // afterwards.
        final int events = Game.world().eventCount;
        Game.press(Game.OK);
        waitFor("the kick", new Game.Condition() {
            public boolean holds() {
                // Bit 1 of the ball's flags set is taken as the sign of the kick.
                return (ball.getFlags() & 1) == 1;
            }
        });
        waitFor("the knock-out", new Game.Condition() {
            public boolean holds() {
                return victim.speed == 4;
            }
        });
        waitFor("the item", new Game.Condition() {
            public boolean holds() {
                return Game.world().eventCount > events;
            }
        });
        // Every call in this class passes -1, so only the rise in the event count is checked, not
        // the item's type.
        if (item >= 0) {
            assertEquals(item, Game.world().events[Game.world().eventCount - 1].type);
        }
        waitFor("the monster gone", new Game.Condition() {
            public boolean holds() {
                // Either leaving the level or being made invisible counts as gone.
                return victim.exited || !victim.visible;
            }
        });
    }

    /**
     * Succeeds on any change of x or y from the values held when it is called.
     */
    private static void moves(final Actor monster) {
        final int x = monster.posX;
        final int y = monster.posY;
        waitFor("a move", new Game.Condition() {
            public boolean holds() {
                return monster.posX != x || monster.posY != y;
            }
        });
    }

    /** With the hero on the ledge above, a walker on the floor jumps up to him. */
    private static void jumps(final Actor monster) {
        // The monster is placed on the floor at (40, 208), facing 1. The hero is placed 16 pixels
        // to its left and 30 pixels higher, at (24, 178). The test waits for speed 3.
        final Player2 player = Game.world().player;
        Game.arrange(new Runnable() {
            public void run() {
                monster.posX = 40;
                monster.posY = 208;
                monster.facing = 1;
                player.posX = 24;
                player.posY = 178;
            }
        });
        waitFor("a jump", new Game.Condition() {
            public boolean holds() {
                return monster.speed == 3;
            }
        });
    }

    @Test
    public void redMonsterWalksJumpsAndIsKnockedOut() {
        Game.level(1);
        Actor monster = find(RedMonEntity.class);
        moves(monster);
        jumps(monster);
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void greenMonsterBreathesFire() {
        Game.level(3);
        final Actor monster = find(GreenMonster.class);
        waitFor("fire", new Game.Condition() {
            public boolean holds() {
                return hasEffect(FireWalker.class);
            }
        });
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void greenMonsterOnTerrainTwoSendsTheRisingFire() {
        // On level 2 the green monster has maxY 1, and its fire shows up as a FireSprite effect
        // instead of the FireWalker seen on level 3.
        Game.level(2);
        Actor monster = find(GreenMonster.class);
        assertEquals(1, monster.maxY);
        waitFor("fire", new Game.Condition() {
            public boolean holds() {
                return hasEffect(FireSprite.class);
            }
        });
    }

    @Test
    public void yellowMonsterCharges() {
        Game.level(3);
        final Actor monster = find(YellowMonster.class);
        moves(monster);
        waitFor("a charge", new Game.Condition() {
            public boolean holds() {
                return monster.speed == 20;
            }
        });
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void blueMonsterThrowsDarts() {
        Game.level(4);
        Actor monster = find(BlueMon.class);
        waitFor("a dart", new Game.Condition() {
            public boolean holds() {
                return hasEffect(Dart.class);
            }
        });
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void whiteMonsterThrowsFireballs() {
        Game.level(2);
        Actor monster = find(Monster.class);
        waitFor("a fireball", new Game.Condition() {
            public boolean holds() {
                return hasEffect(FireBall.class);
            }
        });
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void secondRedMonsterWalksAndJumps() {
        Game.level(5);
        Actor monster = find(Monster2.class);
        moves(monster);
        jumps(monster);
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void birdFlies() {
        Game.level(4);
        final Actor monster = find(BirdMonster.class);
        // The bird must rise more than 8 pixels above the y it had when found.
        final int y = monster.posY;
        waitFor("a flight", new Game.Condition() {
            public boolean holds() {
                return monster.posY < y - 8;
            }
        });
        coverKnockOutAndDrop(monster, -1);
    }

    @Test
    public void patrollerWaitsThenWalksWithFourFireRingsAndDropsTenThousand() {
        Game.level(8);
        final Actor monster = find(Patroller.class);
        // The static Actor.counterH must reach 170 while the patroller keeps its starting x. After
        // that exactly four FireRing effects must be live at once, and then it must move. A single
        // addSnow(36) finishes it, after which the newest event must be type 15.
        final int x = monster.posX;
        waitFor("the wait", new Game.Condition() {
            public boolean holds() {
                return Actor.counterH >= 170;
            }
        });
        assertEquals("it waits", x, monster.posX);
        waitFor("the rings", new Game.Condition() {
            public boolean holds() {
                int rings = 0;
                for (MovableEntity effect : Game.world().effects) {
                    rings += effect instanceof FireRing ? 1 : 0;
                }
                return rings == 4;
            }
        });
        moves(monster);
        assertTrue("one snow hit is enough", monster.addSnow(36));
        waitFor("its 10000 points item", new Game.Condition() {
            public boolean holds() {
                return Game.world().eventCount > 0 && Game.world().events[Game.world().eventCount - 1].type == 15;
            }
        });
    }

    @Test
    public void hiddenMonsterShowsOnlyAfterTheRevealItem() {
        final Player2 player = Game.level(8);
        final Actor monster = find(Monster3.class);
        // After 30 frames the Monster3 is still not grounded. Adding event 13 just above the hero
        // makes it grounded and sets the world's frozen flag. It then must reach colIndex 2 with
        // landState 1 at its targetY and start moving.
        Game.frames(30);
        assertFalse(monster.grounded);
        Game.arrange(new Runnable() {
            public void run() {
                Game.world().addEvent(13, player.posX, player.posY - 8);
            }
        });
        waitFor("the reveal", new Game.Condition() {
            public boolean holds() {
                return monster.grounded;
            }
        });
        assertTrue(Game.world().frozen);
        waitFor("the landing", new Game.Condition() {
            public boolean holds() {
                return ((Monster3) monster).colIndex == 2 && monster.landState == 1;
            }
        });
        assertEquals("it lands where its level file puts it", monster.targetY, monster.posY);
        moves(monster);
    }

    @Test
    public void pumpkinComesAfterItsTimerAndSendsGhosts() {
        Game.level(9);
        final Actor monster = find(Pumpkin.class);
        // The static pumpkin timer starts below 2340. Setting it to 2330 lets the pumpkin move
        // within the wait, after which a chaser of any kind other than 0 must appear.
        assertTrue(Pumpkin.timer2 < 2340);
        Game.arrange(new Runnable() {
            public void run() {
                Pumpkin.timer2 = 2330;
            }
        });
        moves(monster);
        waitFor("a ghost", new Game.Condition() {
            public boolean holds() {
                for (SpriteRecord chaser : Game.world().chasers) {
                    if (chaser.kind != 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aSnowballRollingBackCarriesTheHeroUntilUp() {
        final Player2 player = Game.level(1);
        // Slot 0 is the ball and slot 1 is moved to x 40 out of the path. The ball is at (184,
        // 176) with progress 400 and the hero at (172, 178) facing 1. OK must put the hero into
        // grabbing with the ball's index. After two frames he must be within 8 pixels of the ball,
        // and UP must release him with hurtTimer running.
        final Actor ball = Game.world().sprites[0];
        Game.arrange(new Runnable() {
            public void run() {
                Game.world().sprites[1].posX = 40;
                ball.posX = 184;
                ball.posY = 176;
                ball.progress = 400;
                player.posX = 172;
                player.posY = 178;
                player.facing = 1;
                player.hurtTimer = 0;
            }
        });
        Game.press(Game.OK);
        waitFor("the ride", new Game.Condition() {
            public boolean holds() {
                return player.grabbing;
            }
        });
        assertEquals(ball.index, player.grabIndex);
        Game.frames(2);
        assertTrue(Math.abs(player.posX - ball.posX) <= 8);
        Game.press(Game.UP);
        assertFalse(player.grabbing);
        assertTrue(player.hurtTimer > 0);
    }

    @Test
    public void aShotTouchingTheHeroKillsHim() {
        final Player2 player = Game.level(4);
        Game.arrange(new Runnable() {
            public void run() {
                player.hurtTimer = 0;
                // All 20 slots are moved to (20, 48) so no monster touches the hero. Effect 1 is
                // spawned 20 pixels left of and 10 above the hero, with direction 1, and state2 3
                // is awaited.
                for (int i = 0; i < 20; i++) {
                    if (Game.world().sprites[i] != null) {
                        Game.world().sprites[i].posX = 20;
                        Game.world().sprites[i].posY = 48;
                    }
                }
                Game.world().spawnEffect(1, player.posX - 20, player.posY - 10, 1);
            }
        });
        waitFor("the death", new Game.Condition() {
            public boolean holds() {
                return player.state2 == 3;
            }
        });
    }

    @Test
    public void oneKickClearingTheFieldBringsTheCoinRain() {
        final Player2 player = Game.level(1);
        final GameLevel world = Game.world();
        final Actor ball = world.sprites[0];
        Game.arrange(new Runnable() {
            public void run() {
                // Slots 1 to 19 are emptied so only the kicked ball is left. If the burst leaves
                // hitCount other than 1, the first event must be type 13 and the test stops there.
                for (int i = 1; i < 20; i++) {
                    world.sprites[i] = null;
                }
                ball.posX = 130;
                ball.posY = 208;
                ball.progress = 400;
                player.posX = 118;
                player.facing = 1;
            }
        });
        Game.press(Game.OK);
        waitFor("the burst", new Game.Condition() {
            public boolean holds() {
                return ball.exited;
            }
        });
        if (world.hitCount != 1) {
            assertEquals("a dropped reveal item counts as a hit", 13, world.events[0].type);
            return;
        }
        waitFor("the rain", new Game.Condition() {
            public boolean holds() {
                return Game.get(world, "rainActive") == 1;
            }
        });
        final long score = GameLevel.score;
        Game.arrange(new Runnable() {
            public void run() {
                // Every event is deactivated before the hero moves to x 120, so the score rise of
                // 10000 cannot come from an item pickup.
                for (int i = 0; i < world.eventCount; i++) {
                    world.events[i].active = false;
                }
                player.posX = 120;
            }
        });
        waitFor("a coin", new Game.Condition() {
            public boolean holds() {
                return GameLevel.score >= score + 10000;
            }
        });
        assertNotNull(world.sprites);
    }

    @Test
    public void birdDescendingLandsOnALedgeUnderItsLeftFoot() {
        Game.level(4);
        final Actor bird = find(BirdMonster.class);
        Game.arrange(new Runnable() {
            public void run() {
                // The bird is placed at x 155 and y 80, which is row 5 of 16-pixel rows, with
                // speed 11. Its private walkPhase, rightBound and pauseTimer are set by
                // reflection. Once its speed is 0, its row must still be 5.
                bird.finished = false;
                bird.progress = 0;
                bird.speed = 11;
                bird.nextState = -1;
                bird.facing = 1;
                bird.posX = 155;
                bird.posY = 5 * 16;
                Game.set(bird, "walkPhase", Integer.valueOf(1));
                Game.set(bird, "rightBound", Integer.valueOf(240));
                Game.set(bird, "pauseTimer", Integer.valueOf(0));
            }
        });
        waitFor("the landing", new Game.Condition() {
            public boolean holds() {
                return bird.speed == 0;
            }
        });
        assertEquals(5, bird.posY / 16);
    }

    @Test
    public void theFlyingHeroKnockingAMonsterAwayCountsOneHit() {
        final Player2 player = Game.level(5);
        final GameLevel world = Game.world();
        final Actor monster = find(Monster2.class);
        Game.arrange(new Runnable() {
            public void run() {
                // Every slot except the monster's is emptied. The monster and the hero share (120,
                // 208), with dying set and hurtTimer 0, and hitCount starts at 0. Two more frames
                // after the knock-away must leave hitCount at exactly 1 while the two still
                // overlap.
                for (int i = 0; i < 20; i++) {
                    if (world.sprites[i] != monster) {
                        world.sprites[i] = null;
                    }
                }
                monster.progress = 0;
                monster.posX = 120;
                monster.posY = 208;
                player.posX = 120;
                player.posY = 208;
                player.hurtTimer = 0;
                player.dying = true;
                world.hitCount = 0;
            }
        });
        waitFor("the knock-away", new Game.Condition() {
            public boolean holds() {
                return monster.speed == 4 && world.hitCount > 0;
            }
        });
        Game.frames(2);
        assertEquals(1, world.hitCount);
    }
}
