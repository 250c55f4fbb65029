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
        if (SnowMidlet.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "SnowMidlet"});
        }
        return SnowMidlet.instance.canvas;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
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
                return GraphicsUtil.drawDepth == 0;
            }
        };
        waitFor("the key queue", idle);
        canvas.keyPressed(key);
        waitFor("key " + key + " handled", idle);
        canvas.keyReleased(key);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
