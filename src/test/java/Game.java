import org.microemu.app.Headless;

/**
 * The booted MIDlet shared by all tests, and ways to drive it as a user does: key codes through
 * the canvas, and waits for the game thread's frames.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LSK = -6, RSK = -7;

    interface Condition {
        boolean holds();
    }

    static SnowGameCanvas canvas() {
        return boot("memory", 240, 320);
    }

    /** Boots the MIDlet once per test JVM, with record stores in memory or in files. */
    static SnowGameCanvas boot(String rms, int width, int height) {
        if (SnowMidlet.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                    "--resizableDevice", "" + width, "" + height, "SnowMidlet"});
        }
        return SnowMidlet.instance.canvas;
    }

    static GameLevel world() {
        return canvas().world;
    }

    static boolean destroyed() {
        return org.microemu.MIDletBridge.getCurrentMIDlet() == null;
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(2);
        }
    }

    static void frames(int count) {
        final int target = GraphicsUtil.frameCount + count;
        waitFor(count + " frames", new Condition() {
            public boolean holds() {
                return GraphicsUtil.frameCount >= target;
            }
        });
    }

    /** A press queued and handled by the game thread, then the release. */
    static void press(int key) {
        final SnowGameCanvas canvas = canvas();
        Condition idle = new Condition() {
            public boolean holds() {
                return GraphicsUtil.pendingKeyCode == 0;
            }
        };
        waitFor("the key queue", idle);
        canvas.keyPressed(key);
        waitFor("key " + key + " handled", idle);
        canvas.keyReleased(key);
        frames(1);
    }

    static void waitForState(final int state) {
        final SnowGameCanvas canvas = canvas();
        waitFor("state " + state, new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        });
    }

    static void waitForPhase(final int phase) {
        waitFor("phase " + phase, new Condition() {
            public boolean holds() {
                return SnowGameCanvas.phase == phase;
            }
        });
    }

    /** From any screen to the main menu, with the keys a user has. */
    static SnowGameCanvas toMenu() {
        SnowGameCanvas canvas = canvas();
        waitFor("the canvas shown", new Condition() {
            public boolean holds() {
                return SnowMidlet.instance.canvas.isShown();
            }
        });
        set(canvas, "paused", Boolean.FALSE);
        if (canvas.state == 0) {
            press(RSK);
            waitForState(1);
        }
        if (canvas.state == 1) {
            press(OK);
        } else if (canvas.state == 3) {
            if (SnowGameCanvas.phase == 5) {
                press(OK);
                waitForState(99);
                press(RSK);
                waitForState(2);
                return canvas;
            }
            if (SnowGameCanvas.phase != 77) {
                SnowGameCanvas.phase = 77;
                frames(2);
            }
            while (SnowGameCanvas.menuCursor != 4) {
                press(DOWN);
            }
            press(OK);
            press(LSK);
        } else if (canvas.state != 2) {
            press(RSK);
        }
        waitForState(2);
        frames(8);
        return canvas;
    }

    /** Main menu, Start, then OK on the map's block (0 to 4): play begins on its first level. */
    static SnowGameCanvas startBlock(int block) {
        SnowGameCanvas canvas = toMenu();
        while (canvas.menuSelection != 0) {
            press(LEFT);
        }
        press(OK);
        waitForState(99);
        while (get(canvas, "mapCursor") != block) {
            press(UP);
        }
        press(OK);
        waitForState(3);
        waitForPhase(1);
        return canvas;
    }

    /** Waits until the hero has dropped in and takes keys. */
    static Player2 playing() {
        final Player2 player = canvas().world.player;
        waitFor("the hero in play", new Condition() {
            public boolean holds() {
                return player.state2 == 2 && SnowGameCanvas.phase == 1;
            }
        });
        return player;
    }

    /** Level play with the hero blinking, so that no monster ends the test early. */
    static Player2 safePlay(int block) {
        startBlock(block);
        Player2 player = playing();
        player.hurtTimer = 100000;
        player.crouching = player.aiming = player.ducking = false;
        return player;
    }

    /** Moves play on to a level as a level clear does, the hero blinking on arrival. */
    static Player2 level(int number) {
        SnowGameCanvas canvas = canvas();
        if (canvas.state != 3) {
            startBlock(0);
        }
        Player2 player = playing();
        SnowGameCanvas.phase = 82;
        frames(2);
        set(canvas, "level", Integer.valueOf(number - 1));
        canvas.onLevelClear();
        waitForPhase(1);
        playing();
        player.hurtTimer = 100000;
        player.crouching = player.aiming = player.ducking = false;
        return player;
    }

    /** A tap on the screen at (x, y), pressed and released as a finger does. */
    static void touch(int x, int y) {
        SnowGameCanvas canvas = canvas();
        Condition idle = new Condition() {
            public boolean holds() {
                return GraphicsUtil.pendingKeyCode == 0;
            }
        };
        waitFor("the key queue", idle);
        canvas.pointerPressed(x, y);
        waitFor("the touch handled", idle);
        canvas.pointerReleased(x, y);
        frames(1);
    }

    /** Holds a key down for some frames, as a thumb does. */
    static void hold(int key, int count) {
        SnowGameCanvas canvas = canvas();
        waitFor("the key queue", new Condition() {
            public boolean holds() {
                return GraphicsUtil.pendingKeyCode == 0;
            }
        });
        canvas.keyPressed(key);
        frames(count);
        canvas.keyReleased(key);
    }

    /** Sets up a scene between frames, with the world stopped in the pause phase. */
    static void arrange(Runnable scene) {
        SnowGameCanvas.phase = 82;
        frames(2);
        scene.run();
        SnowGameCanvas.phase = 1;
    }

    /** A private field of the game's own classes, read as a user cannot but a test must. */
    static int get(Object owner, String name) {
        Object value = value(owner, name);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    static Object value(Object owner, String name) {
        try {
            Class type = owner instanceof Class ? (Class) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
