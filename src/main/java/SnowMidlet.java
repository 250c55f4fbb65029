/*
 * Creates the game canvas and makes it current in the constructor, leaving startApp and pauseApp
 * empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SnowMidlet extends MIDlet {
    private Display display;
    SnowGameCanvas canvas;
    
    // Static instance for easy access
    static SnowMidlet instance;

    public SnowMidlet() {
        instance = this;
        canvas = new SnowGameCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the MIDlet whatever the unconditional flag says.
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
    }
}
