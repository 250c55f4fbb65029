/*
 * main runs in a separate JVM with its own user.home. It marks stage 1 and stage 2 cleared and
 * calls the private saveProgress by reflection. The test then points this JVM's user.home at the
 * same directory and boots a new canvas. It expects stages 1 and 2 cleared and stages 3 and 4 not.
 * On the map (state 99), two DOWN presses and OK stay on the map with mapCursor 2, and a second OK
 * starts state 3 at level 21.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** The block progress record outlives the MIDlet: a first run saves it, a second run reads it. */
public class ProgressTest {
    /** The first run: blocks 1 and 2 cleared and saved as the block-cleared screen does. */
    public static void main(String[] args) throws Exception {
        SnowGameCanvas canvas = Game.boot("file", 240, 320);
        Game.set(canvas, "stage1Cleared", Boolean.TRUE);
        Game.set(canvas, "stage2Cleared", Boolean.TRUE);
        java.lang.reflect.Method save = SnowGameCanvas.class.getDeclaredMethod("saveProgress");
        save.setAccessible(true);
        save.invoke(canvas);
        System.exit(0);
    }

    @Test
    public void theStageRecordUnlocksTheBlocksAfterTheClearedOnes() throws Exception {
        // Deleting the new temp file and making a directory under its name gives an empty home
        // that no other run uses.
        File home = File.createTempFile("snow", "home");
        home.delete();
        home.mkdirs();
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp",
                System.getProperty("java.class.path"), "ProgressTest").inheritIO().start();
        // An exit code other than 0 means the save run failed.
        assertEquals(0, first.waitFor());
        // This must be set before boot so that the records are looked up under the directory the
        // child run wrote to.
        System.setProperty("user.home", home.toString());
        SnowGameCanvas canvas = Game.boot("file", 240, 320);
        Game.frames(2);
        assertEquals(1, Game.get(canvas, "stage1Cleared"));
        assertEquals(1, Game.get(canvas, "stage2Cleared"));
        assertEquals(0, Game.get(canvas, "stage3Cleared"));
        assertEquals(0, Game.get(canvas, "stage4Cleared"));
        Game.toMenu();
        Game.press(Game.OK);
        Game.waitForState(99);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.frames(2);
        Game.press(Game.OK);
        assertEquals("block 4 stays locked", 99, canvas.state);
        assertEquals(2, Game.get(canvas, "mapCursor"));
        Game.press(Game.OK);
        assertEquals(3, canvas.state);
        assertEquals(21, canvas.level);
    }
}
