/*
 * Runs a MIDP game on one Canvas. The constructor loads the saved ranking and stage flags, builds
 * the level objects, and starts a thread whose run() loop drives the whole game. paint() only
 * stores the Graphics it is given. The game thread draws through that reference in renderFrame(),
 * which switches on state (splash, title, menu, play, options, help, about, exit prompt, stage
 * map) and, during play, on the static phase. keyPressed() queues one key in
 * GraphicsUtil.pendingKeyCode, and run() passes it to handleKeyPress() in place of drawing a
 * frame. Stage progress, lives and props persist in the RecordStores "guanqia" and "option_fjx".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so the constructor can start the game thread on this object. Game logic,
 * drawing and queued key presses are handled on that thread. The platform's event thread calls
 * keyPressed, keyReleased, the pointer methods and hideNotify; of these, keyReleased and the
 * pointer methods change player and pad state directly.
 */
public final class SnowGameCanvas
        extends Canvas
        implements Runnable {
    public static boolean initialized = false;
    /**
     * Touch pad images, their screen positions and hit rectangles. renderFrame sets the positions
     * for the current screen size, pointerPressed hit-tests against them, and paint draws them
     * after each frame.
     */
    private TouchControls screenLayout;
    /**
     * Holds the images for the splash (state 0) and the exit prompt (state 88), and handles keys
     * on the exit prompt.
     */
    private Resources dialogScreen;
    /**
     * Set to false by the second main-menu entry. run() then makes a platform request, destroys
     * the MIDlet and returns, so the game thread ends there.
     */
    private boolean running;
    /**
     * Top-level screen. renderFrame and handleKeyPress dispatch on it: 0 splash and sound choice,
     * 1 title, 2 main menu, 3 play, 6 options, 7 help, 8 about, 88 exit prompt, 99 stage map. The
     * value -1 lasts only until the constructor sets 0.
     */
    public int state;
    /**
     * Sub-state used while state is 3: 0 waits before a level, 1 play, 2 scrolls into the next
     * level, 4 updates the world without counting frames, 5 game over, 6 retry screen, 77 in-game
     * menu, 78 shown after saving, 79 in-game options, 80 help pages, 81 quit prompt, 82 pause
     * overlay, 84 stage passed.
     */
    public static int phase = -1;
    /**
     * Tile layers, tilesets, backgrounds and the level-50 figure frames (raniFrames) for the
     * current level; also scrolled during phase 2.
     */
    TileMap stageScene;
    /**
     * Level logic and the player. This class calls startLevel, resetLevel, update and draw on it
     * at the points each phase needs them.
     */
    GameLevel world;
    /**
     * Five ranking rows, each with three letters, a long stamp and a byte flag. They are filled
     * from rankingStoreName or from defaults in the constructor.
     */
    Alphabet[] rankingEntries;
    /**
     * Off-screen image of GraphicsUtil.originX by GraphicsUtil.height (240x224), drawn through
     * GraphicsUtil.screenGraphics. In play, run() blits it to the screen after each renderFrame.
     */
    private Image backBuffer;
    /**
     * Same size as backBuffer. During the ending fade it receives the alpha-faded copy of
     * backBuffer, and that copy is what reaches the screen.
     */
    private Image secondBuffer;
    /**
     * Current level, 1 to 50. Each map stage covers ten levels and is entered at 1, 11, 21, 31 or
     * 41. loadLevelAssets and onLevelClear each add one.
     */
    int level;
    /**
     * Stored by paint() and then used by the game thread for all screen drawing. run() draws
     * nothing and handles no keys until it is non-null.
     */
    static Graphics graphics;
    /**
     * Frame count of the current screen or phase. It is set back to 0 on phase changes, and timed
     * animations compare it with fixed frame numbers.
     */
    public static int frameCount;
    /**
     * Slot 2 holds the start banner of the current stage. initLevel reloads it and renderFrame
     * reloads it if it was freed.
     */
    Image[] startLevelImages;
    Image[] pinkNumbers;
    private Image[] yellowNumbers;
    Image levelBadge;
    private Image[] titleImages;
    private Snowflake[] snowflakes;
    private String rankingStoreName;
    private static int screenWidth;
    private static int screenHeight;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Set by hideNotify. While it is true, renderFrame draws only the resume prompt and
     * handleKeyPress reacts to nothing but key -5.
     */
    private boolean paused;
    private Image[] smallMenuImages;
    Image[] passImages;
    /**
     * Highlighted row, 0 to 4, of the in-game menu in phase 77. The up and down keys wrap it.
     */
    static int menuCursor;
    private int helpPage;
    /**
     * 1 while sound is off (soundLevel 0) and 0 while on (soundLevel 5). Only the option screens
     * change it, and they set both fields together.
     */
    int soundMuted;
    /**
     * Set by onLevelClear. It lets phase 2 load the tileset for level 4 or 7 once, halfway through
     * the scroll, and is then cleared.
     */
    private boolean mapImagePending;
    /**
     * Counts frames in run() while idleTimerEnabled is true. The level-50 figures also read it,
     * through scene.game, to pick their pose.
     */
    int idleCounter;
    /**
     * When true, run() counts idleCounter up and at 1000 turns itself off and calls onGameOver.
     */
    boolean idleTimerEnabled;
    /**
     * Alpha of the ending fade. It falls by 8 per frame from 255 and then rises back to 255.
     */
    private int fadeAlpha;
    /**
     * Frame count of the ending. Its ranges (below 60, 60, 90, 120, 198, 2000) choose what run()
     * draws.
     */
    private int animTick;
    /**
     * Position in the 129-frame hop cycle of the two ending figures. Values 0 to 63 move the right
     * figure and 64 to 128 the left one.
     */
    private int swayPhase;
    /**
     * Vertical offset of the hopping figure in the ending. It falls by 30 and climbs back by 30 in
     * each half-cycle, so it returns to 0.
     */
    private int swayOffsetY;
    /**
     * How far the ending text image has scrolled up. It grows by one pixel every 16 frames from
     * frame 198, and is reset when the ending finishes.
     */
    private int scrollOffset;
    /**
     * Cycles 0 to 2 every second frame and picks hero image 14, 15 or 16 in the ending.
     */
    private int flapFrame;
    /**
     * Horizontal offset of the hero in the ending. It moves between -20 and 20 one pixel per
     * frame.
     */
    private int swayOffsetX;
    /**
     * 0 while swayOffsetX is moving down toward -20 and 1 while it is moving up toward 20. It is
     * also passed on to select the hero's drawing transform.
     */
    private int swayDirection;
    /**
     * When true, run() plays the ending over the play field, and renderFrame stops drawing the
     * level-50 figures.
     */
    boolean endingActive;
    /**
     * Key code of the last pointer press. pointerReleased sends it to keyReleased and clears it.
     */
    private int lastKey;
    private Image[] gameOverImages;
    private long elapsedTime;
    /**
     * 17 slots. initLevel loads 0 to 3, and renderFrame loads 13 to 16 on first use for the prop
     * icons.
     */
    private Image[] uiImages;
    int[] tempCounters;
    private Image[] propImages;
    private int titleFrame;
    /**
     * Frame after which the title and pass screens start their two-image loop; 36 here.
     */
    private int animStartFrame;
    /**
     * Drives the title prompt blink. It counts up to 31 and then cycles 31 to 34, with the prompt
     * shown on 31 and 32.
     */
    private int titleBlinkTimer;
    /**
     * Main-menu entry, 0 to 5. It picks the menu background colour and image. Sub-screens set it
     * on return so the menu reopens on the entry that led there.
     */
    int menuSelection;
    private Image[] menuImages;
    /**
     * Stage-map cursor, 0 to 5. Values 0 to 4 start play at level 1, 11, 21, 31 or 41. Value 5 is
     * the start spot, where select does nothing; the map opens there from the menu and after game
     * over.
     */
    private int mapCursor;
    /**
     * Stage-map images 0 to 10. The map screen and the menu's start entry load them, and starting
     * a stage frees them.
     */
    private Image[] mapIcons;
    /**
     * Each stageNPending flag is set to the inverse of stageNCleared on every drawn frame. While
     * it is true, the map draws a lock icon and map slot N cannot be entered.
     */
    private boolean stage1Pending;
    private boolean stage2Pending;
    private boolean stage3Pending;
    private boolean stage4Pending;
    /**
     * stageNCleared means the stage at map slot N-1 has been passed. The four flags are stored in
     * order in "guanqia".
     */
    private boolean stage1Cleared;
    private boolean stage2Cleared;
    private boolean stage3Cleared;
    private boolean stage4Cleared;
    /**
     * Options images. Slot 0 is the full-screen background of state 6, and slots 1 to 9 are the
     * cursor, labels and value marks.
     */
    private Image[] optionImages;
    /**
     * 5 when sound is on and 0 when off. SoundPlayer.setVolume gets soundLevel * 19, so 95 or 0.
     */
    int soundLevel;
    /**
     * 0, 40 or 80. run() sleeps optionSpeed + 30 ms per frame, so a frame waits 30, 70 or 110 ms.
     */
    private int optionSpeed;
    /**
     * Options row. Phase 79 uses 0 to 1 (sound, speed) and state 6 uses 0 to 2, where row 2 opens
     * the reset dialog.
     */
    private int optionCursor;
    /**
     * 1 while the reset dialog of state 6 is showing. In that state -6 wipes both stores and
     * exits, and -7 closes the dialog.
     */
    private int exitDialogOpen;
    private Image[] helpImages;
    private Image[] aboutImages;
    /**
     * Lives added on each retry after game over. It starts at 3, becomes GameLevel.lives when the
     * in-game menu saves, and loadSavedGame overwrites it when a stage starts.
     */
    private int startLives = 3;
    private int unusedCounter = 0;
    /**
     * Prop counts saved with the lives and written back to the player when a stage starts:
     * swingPhase, swingTick and jumpPhase.
     */
    private int savedProp1;
    private int savedProp2;
    private int savedProp3;
    /**
     * The title and menu snow is a 6x6 grid of flakes spread over the 240x320 area that these
     * fields describe.
     */
    private int gridRows = 6;
    private int gridCols = 6;
    private int gridX = 0;
    private int gridY = 0;
    private int gridWidth = 240;
    private int gridHeight = 320;
    /**
     * Each Rect is one flake. left and top are its position, width and height are its per-frame x
     * and y step rather than a size, and type is its snowImages index.
     */
    private Rect[][] snowGrid = new Rect[gridRows][gridCols];
    private Image[] snowImages;
    /**
     * Shared generator behind randomUpTo, used for snow placement.
     */
    private static Random random = new Random();

    /**
     * Sets up everything before the game thread starts: GraphicsUtil sizes, the two buffers, the
     * ranking, the level objects, snow, the splash images and level 1 (through initLevel). The
     * thread starts before the "guanqia" flags are read. run() recomputes the pending flags from
     * them on each frame, so values read after the start still take effect.
     */
    public SnowGameCanvas() {
        this.running = true;
        this.state = -1;
        this.startLevelImages = new Image[3];
        this.titleImages = new Image[10];
        this.snowflakes = new Snowflake[50];
        this.rankingStoreName = "SnowRanking.Save";
        this.paused = false;
        this.smallMenuImages = new Image[13];
        this.passImages = new Image[10];
        this.mapImagePending = false;
        this.idleCounter = 0;
        this.idleTimerEnabled = false;
        this.fadeAlpha = 255;
        this.animTick = 0;
        this.swayPhase = 0;
        this.swayOffsetY = 0;
        this.scrollOffset = 0;
        this.flapFrame = 0;
        this.swayOffsetX = 0;
        this.swayDirection = 0;
        this.endingActive = false;
        this.lastKey = 0;
        this.elapsedTime = 0L;
        this.tempCounters = new int[4];
        this.propImages = new Image[10];
        this.titleFrame = 0;
        this.animStartFrame = 36;
        this.titleBlinkTimer = 0;
        this.menuImages = new Image[10];
        this.mapCursor = 0;
        this.mapIcons = new Image[12];
        this.stage1Cleared = false;
        this.optionImages = new Image[10];
        this.helpImages = new Image[10];
        this.aboutImages = new Image[10];
        this.snowImages = new Image[4];
        new Rect(this);
        // originX and height (240 and 224) size both buffers below. width and originY (256) are
        // used later for centring figures and clipping the ending.
        GraphicsUtil.originX = 240;
        GraphicsUtil.originY = 256;
        GraphicsUtil.width = 256;
        GraphicsUtil.height = 224;
        GraphicsUtil.offset = 0;

        // Logical layout size. Screen positions in this class are computed from these, while
        // getWidth() and getHeight() only decide the centring shift.
        screenWidth = 240;
        screenHeight = 320;

        // TileMap and GameLevel both receive this canvas. They must exist before initLevel below,
        // which loads a level into them.
        this.stageScene = new TileMap(this);

        this.world = new GameLevel(this);

        this.backBuffer = Image.createImage(GraphicsUtil.originX, GraphicsUtil.height);
        // screenGraphics draws into backBuffer and bufferGraphics into secondBuffer; the ending
        // fade draws an alpha-faded copy of one into the other.
        GraphicsUtil.screenGraphics = this.backBuffer.getGraphics();

        this.secondBuffer = Image.createImage(GraphicsUtil.originX, GraphicsUtil.height);
        GraphicsUtil.bufferGraphics = this.secondBuffer.getGraphics();

        graphics = null;
        this.rankingEntries = new Alphabet[5];
        for (int i = 0; i < 5; i++) {
            this.rankingEntries[i] = new Alphabet(this);
        }

        char letter = 'A';
        // Each stored ranking row is little-endian: three 2-byte chars, an 8-byte stamp, then the
        // flag read by Resources.readByte. offset[0] is the read position, passed to readByte as
        // an array.
        if (Resources.recordExists(this.rankingStoreName)) {
            int[] offset = new int[1];
            byte[] data = Resources.readRecord(this.rankingStoreName);
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 3; j++) {
                    // Low byte first: the bytes 0x41 then 0x00 give the char 'A'.
                    this.rankingEntries[i].letters[j] = ((char) ((data[(offset[0] + 1)] & 0xFF) << 8 | data[offset[0]] & 0xFF));
                    offset[0] += 2;
                }
                // Bytes offset to offset+7 are combined least significant first. The byte at
                // offset+7 becomes the top 8 bits of the stamp.
                this.rankingEntries[i].stamp = (long) (data[(offset[0] + 7)] & 0xFF) << 56 | (long) (data[(offset[0] + 6)] & 0xFF) << 48 | (long) (data[(offset[0] + 5)] & 0xFF) << 40 | (long) (data[(offset[0] + 4)] & 0xFF) << 32 | (long) (data[(offset[0] + 3)] & 0xFF) << 24 | (data[(offset[0] + 2)] & 0xFF) << 16 | (data[(offset[0] + 1)] & 0xFF) << 8 | data[offset[0]] & 0xFF;
                offset[0] += 8;
                this.rankingEntries[i].flag = Resources.readByte(data, offset);
            }
        } else {
            // Without a stored ranking, the rows get the letters A-C, D-F, G-I, J-L and M-O, the
            // stamps 0, -1000, -2000, -3000 and -4000, and the flags 15 down to 11.
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 3; j++) {
                    char current = letter;
                    letter = (char) (current + 1);
                    this.rankingEntries[i].letters[j] = current;
                }
                this.rankingEntries[i].stamp = (0 - i * 1000);
                this.rankingEntries[i].flag = ((byte) (15 - i));
            }
        }

        // A fresh game starts with score 0 and startLives (3) lives.
        GameLevel.score = 0L;
        GameLevel.lives = this.startLives;
        GameLevel.playerActive = true;

        // The title screen's blinking prompt draws Title/7 without a null check, so it is loaded
        // here ahead of the other title images.
        this.titleImages[7] = GraphicsUtil.loadImage("Title/7");

        for (int i = 0; i < 50; i++) {
            this.snowflakes[i] = new Snowflake(this);
        }

        // Resources loads the splash images now so that state 0 can draw them on the first frame.
        this.dialogScreen = new Resources(this);
        this.dialogScreen.loadTitle();

        this.state = 0;

        // Builds the 36 flakes that updateSnow moves on the title and menu screens.
        initSnowGrid(0, 0, 240, 320, -3, 3);

        System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb2222222bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
        // Called while state is still 0. Besides loading level 1 (level goes from 0 to 1),
        // initLevel scatters the title snowflakes and loads the GameOver frames that the title
        // animation draws.
        initLevel();

        // The touch layout must exist before the thread starts, because renderFrame reads it on
        // every frame.
        this.screenLayout = new TouchControls();

        setFullScreenMode(true);

        new Thread(this).start();
        try {
            // "guanqia" holds one record of four booleans written by saveProgress. Any exception
            // leaves all four flags false, so only the first map stage can be entered.
            RecordStore store = RecordStore.openRecordStore("guanqia", true);

            // A new, empty store has no record 1, so it is read only when a record exists.
            if (store.getNumRecords() != 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));

                DataInputStream dataStream = new DataInputStream(byteStream);

                this.stage1Cleared = dataStream.readBoolean();

                this.stage2Cleared = dataStream.readBoolean();

                this.stage3Cleared = dataStream.readBoolean();

                this.stage4Cleared = dataStream.readBoolean();

                System.out.println("-----读取关卡------aaaaaa-----open_a----" + this.stage1Cleared);
                System.out.println("-----读取关卡------bbbbbb-----open_b----" + this.stage2Cleared);
                System.out.println("-----读取关卡------cccccc-----open_c----" + this.stage3Cleared);
                System.out.println("-----读取关卡------dddddd-----open_d----" + this.stage4Cleared);

                dataStream.close();
                byteStream.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Draws nothing. The game thread draws on every pass through the Graphics kept here, and
     * repaint() in run() is what brings the first call.
     */
    protected final void paint(Graphics g) {
        graphics = g;
    }

    /**
     * Draws one frame through the stored Graphics. It shifts the 240x320 layout to the centre of
     * other screen sizes, draws the current state (and phase during play), undoes the shift, and
     * lets screenLayout paint the touch pads in full-screen coordinates.
     */
    private void renderFrame() {
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();

        graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        TouchControls layout = this.screenLayout;
        Graphics g = graphics;
        // Stored in TouchControls so that pointerPressed uses the same screen size the layout was
        // computed for.
        TouchControls.screenWidth = getWidth();
        TouchControls.screenHeight = getHeight();

        // Center the 240x320 game area on other screen sizes and place the touch pads around it
        if ((TouchControls.screenWidth != 240) || (TouchControls.screenHeight != 320)) {
            g.setClip(0, 0, TouchControls.screenWidth, TouchControls.screenHeight);
            // In portrait, the pad strip goes below the game area if 320 plus its height fits and
            // the strip is narrower than the screen. Example on 360x640 with a 100-pixel strip:
            // panelX = 60, panelY = (640 - 100 - 320) / 2 = 110, and the strip sits at y 540.
            if (TouchControls.screenWidth < TouchControls.screenHeight) {
                if ((TouchControls.screenHeight - (320 + layout.bottomImage.getHeight()) >= 0) && (TouchControls.screenWidth - layout.bottomImage.getWidth() > 0)) {
                    TouchControls.panelX = ((TouchControls.screenWidth - 240) / 2);
                    TouchControls.panelY = ((TouchControls.screenHeight - layout.bottomImage.getHeight() - 320) / 2);

                    layout.bottomX = ((TouchControls.screenWidth - layout.bottomImage.getWidth()) / 2);

                    layout.bottomY = (TouchControls.screenHeight - layout.bottomImage.getHeight());
                    layout.enabled = true;
                } else {
                    TouchControls.panelX = ((TouchControls.screenWidth - 240) / 2);
                    TouchControls.panelY = ((TouchControls.screenHeight - 320) / 2);

                    layout.enabled = false;
                }

                g.translate(TouchControls.panelX, TouchControls.panelY);
            } else if (TouchControls.screenWidth > TouchControls.screenHeight) {
                if (TouchControls.screenWidth - (240 + layout.leftImage.getWidth() + layout.rightImage.getWidth()) > 0) {
                    layout.enabled = true;
                    layout.padX = 0;

                    layout.leftY = ((TouchControls.screenHeight - layout.leftImage.getHeight()) / 2);

                    layout.rightX = (TouchControls.screenWidth - layout.rightImage.getWidth());

                    layout.rightY = ((TouchControls.screenHeight - layout.leftImage.getHeight()) / 2);
                } else {
                    layout.enabled = false;
                }

                TouchControls.panelX = ((TouchControls.screenWidth - 240) / 2);
                TouchControls.panelY = ((TouchControls.screenHeight - 320) / 2);
                g.translate(TouchControls.panelX, TouchControls.panelY);
            } else if (TouchControls.screenWidth == TouchControls.screenHeight) {
                TouchControls.panelX = ((TouchControls.screenWidth - 240) / 2);
                TouchControls.panelY = ((TouchControls.screenHeight - 320) / 2);
                layout.enabled = false;
                g.translate(TouchControls.panelX, TouchControls.panelY);
            }
        }
        graphics = g;

        System.out.println("cursor_SmallMenuMap------------------" + this.mapCursor);

        // In state 3, run() blits the back buffer over the screen after this method, so the prompt
        // is also written into the back buffer through GraphicsUtil, 48 pixels higher.
        if (this.paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            GraphicsUtil.clearRect(0, 0, 248, 320, 0);
            graphics.setColor(16777215);
            graphics.drawString("按确认键继续", screenWidth / 2 + 8, screenHeight / 2, 0x11);

            GraphicsUtil.setScreenColor(16777215);
            GraphicsUtil.drawString("按确认键继续", screenWidth / 2 + 8, screenHeight / 2 - 48, 0x11);
        } else {
            switch (this.state) {
                // Play. The background image comes first, then the content for the phase. The
                // soft-key labels, prop boxes, prop icons and top image after the phase chain are
                // drawn for every phase.
                case 3:
                    graphics.setColor(-7230721);
                    graphics.fillRect(0, 0, 240, 320);

                    if (this.titleImages[8] == null) {
                        this.titleImages[8] = GraphicsUtil.loadImage("Title/8");
                    }

                    graphics.drawImage(this.titleImages[8], 0, 0, 0);

                    if (phase == 1) {
                        this.stageScene.render();

                        this.world.draw();

                        // The start banner shows for frames 1 to 79 of a level; frame 0 is
                        // skipped. If the banner image was freed, it is reloaded here using the
                        // same stage thresholds as initLevel.
                        if ((frameCount != 0) && (frameCount < 80)) {
                            if (this.startLevelImages[2] == null) {
                                if (this.level < 11) {
                                    this.startLevelImages[2] = GraphicsUtil.loadImage("ChangLevel/Start_1");
                                } else if (this.level < 21) {
                                    this.startLevelImages[2] = GraphicsUtil.loadImage("ChangLevel/Start_2");
                                } else if (this.level < 31) {
                                    this.startLevelImages[2] = GraphicsUtil.loadImage("ChangLevel/Start_3");
                                } else if (this.level < 41) {
                                    this.startLevelImages[2] = GraphicsUtil.loadImage("ChangLevel/Start_4");
                                } else if (this.level < 51) {
                                    this.startLevelImages[2] = GraphicsUtil.loadImage("ChangLevel/Start_5");
                                }
                            }

                            GraphicsUtil.drawImageAlpha(this.startLevelImages[2], GraphicsUtil.originX / 2 - 25, GraphicsUtil.height / 2, 3, 255);
                            GraphicsUtil.drawImageAlpha(this.levelBadge, GraphicsUtil.originX / 2, GraphicsUtil.height / 2, 10, 255);
                            // Shows the level within its stage. Level 23 draws 3, and level 20
                            // draws 10 because 20 is below 21.
                            if (this.level < 11) {
                                GraphicsUtil.drawNumber(this.level, GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 2 - 4, 20, 255, 1, 8, this.pinkNumbers);
                            } else if (this.level < 21) {
                                GraphicsUtil.drawNumber(this.level - 10, GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 2 - 4, 20, 255, 1, 8, this.pinkNumbers);
                            } else if (this.level < 31) {
                                GraphicsUtil.drawNumber(this.level - 20, GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 2 - 4, 20, 255, 1, 8, this.pinkNumbers);
                            } else if (this.level < 41) {
                                GraphicsUtil.drawNumber(this.level - 30, GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 2 - 4, 20, 255, 1, 8, this.pinkNumbers);
                            } else if (this.level < 51) {
                                GraphicsUtil.drawNumber(this.level - 40, GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 2 - 4, 20, 255, 1, 8, this.pinkNumbers);
                            }
                        }
                        TileMap scene;
                        // On level 50, before the ending, two figures are drawn above the field.
                        // Their x shifts by scene.mode, which sways between -2 and 2.
                        if ((this.level == 50) && (!this.endingActive) && ((scene = this.stageScene).raniFrames != null)) {
                            // Every 4th frame mode steps one unit, with loaded as the direction:
                            // true means moving down. Trace from mode -1 with loaded true: one
                            // step gives -2; the next step clears loaded and raises mode to -1 in
                            // the same tick, and it then rises to 2, where loaded turns true
                            // again.
                            if (frameCount % 4 == 0) {
                                if ((scene.mode > -2) && (scene.loaded)) {
                                    scene.mode -= 1;
                                } else if (scene.mode == -2) {
                                    scene.loaded = false;
                                }
                                if ((scene.mode < 2) && (!scene.loaded)) {
                                    scene.mode += 1;
                                } else if (scene.mode == 2) {
                                    scene.loaded = true;
                                }
                            }

                            // scene.game.idleCounter above 0 selects the pose with images 2, 0 and
                            // 4.
                            if (scene.game.idleCounter > 0) {
                                GraphicsUtil.drawImageAlpha(scene.raniFrames[2], GraphicsUtil.width / 2 - 60 + scene.mode,
                                        -scene.raniFrames[2].getHeight() + 75, 17, 255);
                                GraphicsUtil.drawImageAlpha(scene.raniFrames[0], GraphicsUtil.width / 2 + 60 + scene.mode,
                                        -scene.raniFrames[0].getHeight() + 75, 17, 255);
                                GraphicsUtil.drawImageAlpha(scene.raniFrames[4], GraphicsUtil.width / 2 + scene.mode,
                                        -scene.raniFrames[4].getHeight() + 75, 17, 255);

                            } else if (frameCount < 257) {
                                GraphicsUtil.drawImageAlpha(scene.raniFrames[1], GraphicsUtil.width / 2 - 62,
                                        -scene.raniFrames[1].getHeight() + frameCount - 182, 17, 255);
                                GraphicsUtil.drawImageAlpha(scene.raniFrames[3], GraphicsUtil.width / 2 + 58,
                                        -scene.raniFrames[3].getHeight() + frameCount - 182, 17, 255);
                            } else {
                                // Every 70 frames, a random pose (0 or 1) and a duration from
                                // randomRange(5, 20) are picked.
                                if (frameCount % 70 == 0) {
                                    scene.frameCounter = GraphicsUtil.randomBelow(2);
                                    scene.lastLevel = GraphicsUtil.randomRange(5, 20);
                                }
                                // The duration counts down once per frame. While it is still at
                                // least 0 the chosen pose is shown; after that the rest pose
                                // (images 1 and 3) is shown until the next 70-frame pick.
                                if (--scene.lastLevel >= 0) {
                                    switch (scene.frameCounter) {
                                        case 0:
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[0], GraphicsUtil.width / 2 - 60 + scene.mode,
                                                    -scene.raniFrames[2].getHeight() + 75, 17, 255);
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[5], GraphicsUtil.width / 2 - 100 + scene.mode,
                                                    -scene.raniFrames[4].getHeight() + 65, 17, 255);
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[3], GraphicsUtil.width / 2 + 60 + scene.mode,
                                                    -scene.raniFrames[3].getHeight() + 75, 17, 255);
                                            break;
                                        case 1:
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[2], GraphicsUtil.width / 2 + 60 + scene.mode,
                                                    -scene.raniFrames[3].getHeight() + 75, 17, 255);
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[5], GraphicsUtil.width / 2 + 100 + scene.mode,
                                                    -scene.raniFrames[5].getHeight() + 65, 17, 255);
                                            GraphicsUtil.drawImageAlpha(scene.raniFrames[1], GraphicsUtil.width / 2 - 60 + scene.mode,
                                                    -scene.raniFrames[1].getHeight() + 75, 17, 255);
                                    }
                                } else {
                                    GraphicsUtil.drawImageAlpha(scene.raniFrames[1], GraphicsUtil.width / 2 - 60 + scene.mode,
                                            -scene.raniFrames[1].getHeight() + 75, 17, 255);
                                    GraphicsUtil.drawImageAlpha(scene.raniFrames[3], GraphicsUtil.width / 2 + 60 + scene.mode,
                                            -scene.raniFrames[3].getHeight() + 75, 17, 255);
                                }
                            }

                        }

                        // Top bar: the frame image, the score label and the score digits.
                        if (this.smallMenuImages[12] == null) {
                            this.smallMenuImages[12] = GraphicsUtil.loadImage("SmallMenu/12");
                        }

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[12], 120, 8, 3, 255);

                        GraphicsUtil.drawImageAlpha(this.uiImages[0], 104, 8, 3, 255);

                        GraphicsUtil.drawNumber(GameLevel.score, 222, 8, 10, 255, 0, 8, this.yellowNumbers);

                        if ((this.state == 3) && ((phase == 1) || (phase == 2))) {
                            // Lives counter next to its icon.
                            GraphicsUtil.drawImageAlpha(this.uiImages[3], 12, 8, 3, 255);
                            GraphicsUtil.drawNumber(GameLevel.lives, 29, 8, 6, 255, 0, 8, this.pinkNumbers);
                        }
                    } else if (phase == 2) {
                        // While scrolling into the next level, only the scrolling map and the
                        // player are drawn; the HUD is not.
                        this.stageScene.renderScrolling();

                        this.world.player.draw();
                    } else if (phase == 5) {
                        GraphicsUtil.clearRect(0, 0, GraphicsUtil.originX, GraphicsUtil.height, 0);

                        // Entering a stage frees the GameOver frames, so any missing frame is
                        // reloaded before the animation below uses it.
                        for (int i = 0; i < 14; i++) {
                            if (this.gameOverImages[i] == null) {
                                this.gameOverImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("GameOver/GameOver_").append(i).toString());
                            }
                        }
                        GraphicsUtil.drawImageAlpha(this.gameOverImages[8], GraphicsUtil.originX / 2 - 5 + 65, GraphicsUtil.height / 3, 24, 255);

                        // For the first 86 frames, eight letter slots in two groups of four each
                        // play images 10 to 13, starting 7 frames apart. Slot index = (frameCount
                        // - start) / 8 with starts 8, 15, ... 57; it is clamped at 0 and the slot
                        // is hidden from 4. Example: the slot starting at 22 shows image 12 at
                        // frame 40 and vanishes from frame 54.
                        if (frameCount < 86) {

                            int index;
                            if ((index = (frameCount - 8) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                System.out.println("======================GOSIndex-----------------" + index);
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 - 78, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 15) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 - 62, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 22) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 - 46, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 29) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 - 30, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 36) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 - 4, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 43) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 + 12, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 50) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 + 28, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                            if ((index = (frameCount - 57) / 8) < 0) {
                                index = 0;
                            }
                            if (index < 4) {
                                GraphicsUtil.drawImageAlpha(this.gameOverImages[(index + 10)], GraphicsUtil.originX / 2 + 44, GraphicsUtil.height / 3 - 10, 20, 255);
                            }
                        } else {
                            // (frameCount - 86) / 8 % 2 picks the even or the odd image of each
                            // pair, switching every 8 frames. Pairs 0-1 and 2-3 go to
                            // drawImageTransformed with argument 2; pairs 4-5 and 6-7 go to
                            // drawImageAlpha.
                            GraphicsUtil.drawImageTransformed(this.gameOverImages[((frameCount - 86) / 8 % 2)], GraphicsUtil.originX / 2 - 48 - 5, GraphicsUtil.height / 3 << 1, 2, 33, 255);

                            GraphicsUtil.drawImageTransformed(this.gameOverImages[((frameCount - 86) / 8 % 2 + 2)], GraphicsUtil.originX / 2 - 16 - 5, GraphicsUtil.height / 3 << 1, 2, 33, 255);

                            GraphicsUtil.drawImageAlpha(this.gameOverImages[((frameCount - 86) / 8 % 2 + 4)], GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 3 << 1, 33, 255);

                            GraphicsUtil.drawImageAlpha(this.gameOverImages[((frameCount - 86) / 8 % 2 + 6)], GraphicsUtil.originX / 2 + 48, GraphicsUtil.height / 3 << 1, 33, 255);
                        }
                    } else if (phase == 6) {
                        GraphicsUtil.clearRect(0, 0, GraphicsUtil.originX, GraphicsUtil.height, 0);

                        GraphicsUtil.drawImageTransformed(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3, 0, 40, 255);

                        GraphicsUtil.drawImageTransformed(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3, 2, 36, 255);

                        GraphicsUtil.drawImageTransformed(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3, 1, 24, 255);

                        GraphicsUtil.drawImageTransformed(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3, 3, 20, 255);

                        System.currentTimeMillis();

                        GraphicsUtil.drawImageAlpha(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3, 3, 255);

                        GraphicsUtil.drawImageAlpha(null, GraphicsUtil.originX / 2, GraphicsUtil.height / 3 << 1, 3, 255);

                        if (frameCount / 8 % 2 == 1) {
                            GraphicsUtil.drawImageAlpha(null, GraphicsUtil.originX / 2, 200, 33, 255);
                        }

                        GraphicsUtil.drawImageAlpha(null, GraphicsUtil.originX / 2 - 7, 224, 33, 255);

                        GraphicsUtil.drawNumber(GameLevel.frameCount, GraphicsUtil.originX / 2 + 24, 224, 36, 255, 1, 8, null);
                    } else if (phase == 77) {

                        // In-game menu. The five row images are loaded on first use and freed
                        // again when -7 resumes play.
                        if (this.smallMenuImages[7] == null) {
                            this.smallMenuImages[7] = GraphicsUtil.loadImage("SmallMenu/7");
                        }
                        if (this.smallMenuImages[6] == null) {
                            this.smallMenuImages[6] = GraphicsUtil.loadImage("SmallMenu/6");
                        }
                        if (this.smallMenuImages[2] == null) {
                            this.smallMenuImages[2] = GraphicsUtil.loadImage("SmallMenu/2");
                        }
                        if (this.smallMenuImages[1] == null) {
                            this.smallMenuImages[1] = GraphicsUtil.loadImage("SmallMenu/1");
                        }

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[7], screenWidth / 2 + 9, screenHeight / 2 + 50 + 3, 33, 255);

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[6], GraphicsUtil.originX / 2 + 8, 185, 33, 255);

                        // White rounded highlight behind the selected row, 28 pixels per row. Row
                        // 2 puts it at y 97.
                        GraphicsUtil.fillRoundedRect(84, 41 + menuCursor * 28, 86, 27, 22, 22, 16777215);
                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[2], GraphicsUtil.originX / 2 + 8, 185, 33, 255);
                    } else if (phase == 82) {
                        GraphicsUtil.clearRect(8, 0, 240, 320, 0);

                        if (this.smallMenuImages[4] == null) {
                            this.smallMenuImages[4] = GraphicsUtil.loadImage("SmallMenu/4");
                        }

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[4], screenWidth / 2 + 9, screenHeight / 2 - 15, 33, 255);
                    } else if (phase == 78) {
                        if (this.smallMenuImages[10] == null) {
                            this.smallMenuImages[10] = GraphicsUtil.loadImage("SmallMenu/10");
                        }
                        if (this.smallMenuImages[11] == null) {
                            this.smallMenuImages[11] = GraphicsUtil.loadImage("SmallMenu/11");
                        }

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[7], screenWidth / 2 + 9, screenHeight / 2 + 50 + 3, 33, 255);

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[6], GraphicsUtil.originX / 2 + 5, 185, 33, 255);

                        GraphicsUtil.fillRoundedRect(78, 35, 98, 152, 22, 22, 16777215);
                        GraphicsUtil.fillRoundedRect(80, 37, 94, 148, 20, 20, -12158209);

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[11], GraphicsUtil.originX / 2 + 8, 80, 33, 255);

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[10], GraphicsUtil.originX / 2 + 8, 155, 33, 255);
                    } else if (phase == 79) {

                        if (this.smallMenuImages[9] == null) {
                            this.smallMenuImages[9] = GraphicsUtil.loadImage("SmallMenu/9");
                        }
                        for (int i = 1; i < 10; i++) {
                            if (this.optionImages[i] == null) {
                                this.optionImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("Option/").append(i).toString());
                            }
                        }

                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[9], screenWidth / 2 + 9, screenHeight / 2 + 50 + 3, 33, 255);

                        // Cursor mark, 44 pixels per row. Row 0 puts it at y 103 and row 1 at y
                        // 147.
                        GraphicsUtil.drawImageAlpha(this.optionImages[1], 130, 115 + optionCursor * 44 - 12, 33, 255);

                        if (optionCursor == 0) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[2], screenWidth / 2 - 44 + 8, screenHeight / 2 - 51 - 12, 33, 255);
                        } else if (optionCursor == 1) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[6], screenWidth / 2 - 54 + 8, screenHeight / 2 - 5 - 12, 33, 255);
                        }

                        // soundMuted 1 goes with soundLevel 0, and 0 with soundLevel 5, as
                        // the option keys set them.
                        if ((soundMuted == 1) && (optionCursor == 0)) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[5], screenWidth / 2 + 56 + 8, screenHeight / 2 - 50 - 12, 33, 255);
                        } else if ((soundMuted == 0) && (optionCursor == 0)) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[3], screenWidth / 2 + 20 + 8, screenHeight / 2 - 50 - 12, 33, 255);
                        }

                        // Only values 0, 40 and 80 have a mark, which are the values the speed
                        // keys cycle through.
                        if ((optionSpeed == 0) && (optionCursor == 1)) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[7], screenWidth / 2 - 5 + 8, screenHeight / 2 - 5 - 12, 33, 255);
                        } else if ((optionSpeed == 40) && (optionCursor == 1)) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[4], screenWidth / 2 + 32 + 8, screenHeight / 2 - 5 - 12, 33, 255);
                        } else if ((optionSpeed == 80) && (optionCursor == 1)) {
                            GraphicsUtil.drawImageAlpha(this.optionImages[8], screenWidth / 2 + 64 + 8, screenHeight / 2 - 5 - 12, 33, 255);
                        }
                    } else if (phase == 80) {

                        // Help pages. helpPage 0 to 2 picks three lines of text. The < and > marks
                        // show only where a neighbouring page exists, and the heading is drawn
                        // twice, 1 pixel apart.
                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[7], screenWidth / 2 + 9, screenHeight / 2 + 50 + 3, 33, 255);
                        GraphicsUtil.setScreenColor(258756164);
                        GraphicsUtil.drawString(" 游戏帮助 ", screenWidth / 2 + 8, 40, 17);
                        GraphicsUtil.drawString(" 游戏帮助 ", screenWidth / 2 + 1 + 8, 40, 17);
                        GraphicsUtil.setScreenColor(0);

                        if (helpPage == 0) {
                            GraphicsUtil.drawString("移动:上,", screenWidth / 2 + 8, 65, 17);
                            GraphicsUtil.drawString("下,左,右 ", screenWidth / 2 + 8, 90, 17);
                            GraphicsUtil.drawString("方向键,", screenWidth / 2 + 8, 115, 17);
                            GraphicsUtil.drawString("2,4,6,8", screenWidth / 2 + 8, 140, 17);

                            GraphicsUtil.drawString(">", screenWidth / 2 + 20 + 8, 185, 33);
                        } else if (helpPage == 1) {
                            GraphicsUtil.drawString("数字键", screenWidth / 2 + 8, 65, 17);
                            GraphicsUtil.drawString("攻击:", screenWidth / 2 + 8, 90, 17);
                            GraphicsUtil.drawString("确认键,", screenWidth / 2 + 8, 115, 17);
                            GraphicsUtil.drawString("数字键,5", screenWidth / 2 + 8, 140, 17);

                            GraphicsUtil.drawString(">", screenWidth / 2 + 20 + 8, 185, 33);
                            GraphicsUtil.drawString("<", screenWidth / 2 - 20 + 8, 185, 33);
                        } else if (helpPage == 2) {
                            GraphicsUtil.drawString("左软键:", screenWidth / 2 + 8, 65, 17);
                            GraphicsUtil.drawString("菜单", screenWidth / 2 + 8, 90, 17);
                            GraphicsUtil.drawString("右软键:", screenWidth / 2 + 8, 115, 17);
                            GraphicsUtil.drawString("暂停", screenWidth / 2 + 8, 140, 17);

                            GraphicsUtil.drawString("<", screenWidth / 2 - 20 + 8, 185, 33);
                        }

                        // Page counter such as "2/3", built from the 0-based helpPage.
                        GraphicsUtil.drawString(new StringBuffer().append(helpPage + 1).append("/3").toString(), screenWidth / 2 + 8, 185, 33);

                        GraphicsUtil.setScreenColor(16777215);
                        GraphicsUtil.drawString(" 返回  ", screenWidth, screenHeight, 40);
                    } else if (phase == 81) {
                        // Quit prompt: -6 leaves for the main menu and -7 returns to the in-game
                        // menu.
                        GraphicsUtil.drawImageAlpha(this.smallMenuImages[1], screenHeight / 2 - 32, screenHeight / 2 - 10, 33, 255);
                    } else if (phase == 84) {
                        // Stage passed: a cleared screen with a title image and the same two-image
                        // loop as the title screen, starting after frame animStartFrame (36).
                        GraphicsUtil.clearRect(0, 0, GraphicsUtil.originX, GraphicsUtil.height, 0);

                        if (this.passImages[8] == null) {
                            this.passImages[8] = GraphicsUtil.loadImage("PassGameOver/8");
                        }

                        if (frameCount > this.animStartFrame) {
                            GraphicsUtil.drawImageAlpha(this.passImages[8], screenHeight / 2 + 9, screenHeight / 2 - 60, 33, 255);
                            GraphicsUtil.drawImageTransformed(this.passImages[((frameCount - this.animStartFrame) / 8 % 2)], GraphicsUtil.originX / 2 - 48, GraphicsUtil.height / 3 << 1, 2, 33, 255);

                            GraphicsUtil.drawImageTransformed(this.passImages[((frameCount - this.animStartFrame) / 8 % 2 + 2)], GraphicsUtil.originX / 2 - 16, GraphicsUtil.height / 3 << 1, 2, 33, 255);

                            GraphicsUtil.drawImageAlpha(this.passImages[((frameCount - this.animStartFrame) / 8 % 2 + 4)], GraphicsUtil.originX / 2 + 16, GraphicsUtil.height / 3 << 1, 33, 255);

                            GraphicsUtil.drawImageAlpha(this.passImages[((frameCount - this.animStartFrame) / 8 % 2 + 6)], GraphicsUtil.originX / 2 + 48, GraphicsUtil.height / 3 << 1, 33, 255);
                        }
                    }

                    // Drawn in every phase of state 3, straight to the screen Graphics: the
                    // bottom-corner labels (anchor 36 is BOTTOM|LEFT) and three prop boxes.
                    if (this.smallMenuImages[8] == null) {
                        this.smallMenuImages[8] = GraphicsUtil.loadImage("SmallMenu/8");
                    }
                    graphics.drawImage(this.smallMenuImages[8], 0, screenHeight - 5, 36);

                    if (this.smallMenuImages[5] == null) {
                        this.smallMenuImages[5] = GraphicsUtil.loadImage("SmallMenu/5");
                    }
                    graphics.drawImage(this.smallMenuImages[5], screenWidth - 45, screenHeight - 5, 36);

                    if (this.propImages[0] == null) {
                        this.propImages[0] = GraphicsUtil.loadImage("Prpo/0");
                    }
                    if (this.propImages[1] == null) {
                        this.propImages[1] = GraphicsUtil.loadImage("Prpo/1");
                    }
                    if (this.propImages[2] == null) {
                        this.propImages[2] = GraphicsUtil.loadImage("Prpo/2");
                    }

                    graphics.drawImage(this.propImages[0], screenWidth / 2 - 73, screenHeight - 4, 36);

                    graphics.drawImage(this.propImages[1], screenWidth / 2 - 24, screenHeight - 4, 36);

                    graphics.drawImage(this.propImages[2], screenWidth / 2 + 25, screenHeight - 4, 36);

                    if (this.uiImages[13] == null) {
                        this.uiImages[13] = GraphicsUtil.loadImage("UI/UI_13");
                    }
                    if (this.uiImages[14] == null) {
                        this.uiImages[14] = GraphicsUtil.loadImage("UI/UI_14");
                    }
                    if (this.uiImages[15] == null) {
                        this.uiImages[15] = GraphicsUtil.loadImage("UI/UI_15");
                    }
                    if (this.uiImages[16] == null) {
                        this.uiImages[16] = GraphicsUtil.loadImage("UI/UI_16");
                    }
                    // One icon per remaining use, 5 pixels apart: swingPhase (spent by key 42),
                    // swingTick (key 48) and jumpPhase (key 35). The first swingPhase icon is at x
                    // 256/4 - 43 + 5 + 37 = 63.
                    for (int count = this.world.player.swingPhase; count > 0; count--) {
                        graphics.drawImage(this.uiImages[13], GraphicsUtil.width / 2 / 2 - 43 + count * 5 + 60 - 23, GraphicsUtil.height / 2 -
                                this.uiImages[13].getHeight() / 2 - 7 + 190, 17);
                    }
                    for (int count = this.world.player.swingTick; count > 0; count--) {
                        graphics.drawImage(this.uiImages[15], GraphicsUtil.width / 2 / 2 - 9 + count * 5 + 60 - 9, GraphicsUtil.height / 2 -
                                this.uiImages[15].getHeight() / 2 - 7 + 190, 17);
                    }
                    for (int count = this.world.player.jumpPhase; count > 0; count--) {
                        graphics.drawImage(this.uiImages[14], GraphicsUtil.width / 2 / 2 + 25 + count * 5 + 60 + 6, GraphicsUtil.height / 2 -
                                this.uiImages[14].getHeight() / 2 - 7 + 190, 17);
                    }

                    if (this.smallMenuImages[0] == null) {
                        this.smallMenuImages[0] = GraphicsUtil.loadImage("SmallMenu/0");
                    }
                    graphics.drawImage(this.smallMenuImages[0], screenWidth / 2, 50, 33);
                    break;
                // Title. The background, title image, blinking prompt and a looping animation are
                // drawn, with snow on top.
                case 1:
                    graphics.setColor(6353107);
                    graphics.fillRect(0, 0, 240, 320);
                    if (this.titleImages[8] == null) {
                        this.titleImages[8] = GraphicsUtil.loadImage("Title/8");
                    }
                    graphics.drawImage(this.titleImages[8], 0, 0, 0);
                    if (this.titleImages[0] == null) {
                        this.titleImages[0] = GraphicsUtil.loadImage("Title/0");
                    }
                    graphics.drawImage(this.titleImages[0], screenWidth / 2, 10, 17);

                    if (++this.titleFrame > 11) {
                        this.titleFrame = 0;
                    }

                    // The timer counts up from 0, so the prompt first appears at 31. Trace of the
                    // cycle: 31 shown, 32 shown, 33 hidden, 34 hidden, then it wraps to 31, giving
                    // two frames on and two off.
                    if ((this.titleBlinkTimer == 31) || (this.titleBlinkTimer == 32)) {
                        GraphicsUtil.drawImageAt(this.titleImages[7], 60, screenHeight / 2 + 40);
                    }
                    if (++this.titleBlinkTimer > 34) {
                        this.titleBlinkTimer = 31;
                    }

                    // The loop uses the GameOver frames, which initLevel loads at startup.
                    // Transform 2 is Sprite.TRANS_MIRROR, so the first two pairs are drawn
                    // mirrored. (frameCount - 36) / 8 % 2 swaps images every 8 frames, so frame 50
                    // uses the odd images.
                    if (frameCount > this.animStartFrame) {
                        graphics.drawRegion(this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2)], 0, 0, this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2)].getWidth(), this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2)].getHeight(), 2, screenWidth / 2 - 48 - 5 + 5, (screenHeight / 3 << 1) + 40, 17);
                        graphics.drawRegion(this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2 + 2)], 0, 0, this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2 + 2)].getWidth(), this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2 + 2)].getHeight(), 2, screenWidth / 2 - 16 - 5 + 5, (screenHeight / 3 << 1) + 40, 17);
                        graphics.drawImage(this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2 + 4)], screenWidth / 2 + 16 + 5, (screenHeight / 3 << 1) + 32 + 40, 33);
                        graphics.drawImage(this.gameOverImages[((frameCount - this.animStartFrame) / 8 % 2 + 6)], screenWidth / 2 + 48 + 5, (screenHeight / 3 << 1) + 32 + 40, 33);
                    }

                    this.updateSnow();
                    break;
                case 2:
                    // Menu background images are loaded one per frame
                    if (menuImages[2] == null) {
                        this.menuImages[2] = GraphicsUtil.loadImage("Menu/02");
                    } else if (this.menuImages[3] == null) {
                        this.menuImages[3] = GraphicsUtil.loadImage("Menu/03");
                    } else if (this.menuImages[4] == null) {
                        this.menuImages[4] = GraphicsUtil.loadImage("Menu/04");
                    } else if (this.menuImages[5] == null) {
                        this.menuImages[5] = GraphicsUtil.loadImage("Menu/05");
                    } else if (this.menuImages[6] == null) {
                        this.menuImages[6] = GraphicsUtil.loadImage("Menu/06");
                    } else if (this.menuImages[7] == null) {
                        this.menuImages[7] = GraphicsUtil.loadImage("Menu/07");
                    }

                    // Each of the six entries has its own background colour and picture.
                    if (this.menuSelection == 0) {
                        graphics.setColor(12997120);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[2], screenWidth / 2, screenHeight / 2 + 80, 17);
                    } else if (this.menuSelection == 1) {
                        graphics.setColor(10870166);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[3], screenWidth / 2, screenHeight / 2 + 80, 17);
                    } else if (this.menuSelection == 2) {
                        graphics.setColor(254749981);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[4], screenWidth / 2, screenHeight / 2 + 80, 17);
                    } else if (this.menuSelection == 3) {
                        graphics.setColor(6951662);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[5], screenWidth / 2, screenHeight / 2 + 80, 17);
                    } else if (this.menuSelection == 4) {
                        graphics.setColor(15341047);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[6], screenWidth / 2, screenHeight / 2 + 80, 17);
                    } else if (this.menuSelection == 5) {
                        graphics.setColor(3224651);
                        graphics.fillRect(0, 0, 240, 320);
                        graphics.drawImage(this.menuImages[7], screenWidth / 2, screenHeight / 2 + 80, 17);
                    }

                    if (this.titleImages[8] == null) {
                        this.titleImages[8] = GraphicsUtil.loadImage("Title/8");
                    }
                    graphics.drawImage(this.titleImages[8], 0, 0, 0);

                    if (this.menuImages[0] == null) {
                        this.menuImages[0] = GraphicsUtil.loadImage("Menu/00");
                    }
                    if (this.menuImages[1] == null) {
                        this.menuImages[1] = GraphicsUtil.loadImage("Menu/01");
                    }

                    if (this.titleImages[0] == null) {
                        this.titleImages[0] = GraphicsUtil.loadImage("Title/0");
                    }
                    graphics.drawImage(this.titleImages[0], screenWidth / 2, 10, 17);

                    // Draws a 100x26 band of the menu strip, taken at y = menuSelection * 27.
                    // Entry 3 takes rows 81 to 106.
                    GraphicsUtil.drawImageRegion(70, 202, this.menuImages[0], 0, this.menuSelection * 27, 100, 26);

                    // The left and right arrows are two 6x11 cuts from one image, at x 0 and 7.
                    GraphicsUtil.drawImageRegion(55, 208, this.menuImages[1], 0, 0, 6, 11);

                    GraphicsUtil.drawImageRegion(179, 208, this.menuImages[1], 7, 0, 6, 11);

                    this.updateSnow();
                    break;
                case 0:
                    Resources splash = this.dialogScreen;
                    Graphics splashGraphics = graphics;
                    // Below 40 the splash waits for the sound choice. handleKeyPress sets
                    // splashStep to 40 once a soft key picks it.
                    if (splash.splashStep < 40) {
                        splashGraphics.setColor(0);
                        splashGraphics.fillRect(0, 0, splash.screenWidth, splash.screenHeight);

                        splashGraphics.drawImage(splash.titleImage, splash.screenWidth / 8 - 27, splash.screenHeight / 8 - 30, 0);

                        splashGraphics.drawImage(splash.logoImages[0], splash.centerX - splash.logoImages[0].getWidth() / 2, splash.screenHeight - 55, 20);

                        splashGraphics.drawImage(splash.logoImages[1], splash.centerX - splash.logoImages[1].getWidth() / 2, splash.screenHeight - 100, 20);
                    } else {
                        // From 40, splashStep counts frames: 40-54 first digit set, 55 starts the
                        // music, 55-74 cycling labels, 75-94 second digit set. At 95 it frees
                        // these images, calls loadSplashImages and moves to the title. Clearing
                        // awaitingSoundChoice ends the sound choice.
                        splash.awaitingSoundChoice = false;
                        splash.splashStep += 1;
                        splashGraphics.drawImage(splash.bgImage, splash.centerX, splash.centerY, 3);

                        if (splash.splashStep < 55) {
                            splashGraphics.drawImage(splash.digitImages[0], splash.centerX - splash.digitImages[0].getWidth() - 2, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.digitImages[1], splash.centerX + 2, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.digitImages[2], splash.centerX + splash.digitImages[2].getWidth() + 6, splash.centerY + 12, 3);
                        } else if (splash.splashStep < 75) {
                            // The music starts once, on the first frame of this range, at the
                            // level chosen on the splash.
                            if (splash.splashStep == 55) {
                                splash.playMusic(splash.game.soundLevel);
                            }

                            splashGraphics.drawImage(splash.labelImages[splash.leftLabelIndex], splash.centerX - splash.labelImages[0].getWidth() - 2, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.labelImages[splash.midLabelIndex], splash.centerX + 2, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.labelImages[splash.rightLabelIndex], splash.centerX + splash.labelImages[0].getWidth() + 6, splash.centerY + 12, 3);

                            // The three label slots each step through images 0, 1 and 2 on every
                            // frame.
                            splash.leftLabelIndex = ((splash.leftLabelIndex + 1) % 3);
                            if (splash.leftLabelIndex == 0) {
                                splash.leftLabelIndex = 0;
                            }
                            splash.midLabelIndex = ((splash.midLabelIndex + 1) % 3);
                            if (splash.midLabelIndex == 0) {
                                splash.midLabelIndex = 0;
                            }
                            splash.rightLabelIndex = ((splash.rightLabelIndex + 1) % 3);
                            if (splash.rightLabelIndex == 0) {
                                splash.rightLabelIndex = 0;
                            }
                        } else if (splash.splashStep < 95) {
                            splashGraphics.drawImage(splash.digitImages[3], splash.centerX - splash.digitImages[3].getWidth() - 20 + 17, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.digitImages[0], splash.centerX + 2, splash.centerY + 12, 3);

                            splashGraphics.drawImage(splash.digitImages[4], splash.centerX + splash.digitImages[4].getWidth() + 7, splash.centerY + 12, 3);
                        } else {
                            // The splash images are dropped and loadSplashImages runs before the
                            // title is shown. The volume becomes soundLevel * 19, which is 95 or
                            // 0.
                            splash.bgImage = null;
                            splash.digitImages = null;
                            splash.labelImages = null;

                            splash.loadSplashImages();

                            splash.game.state = 1;
                            SoundPlayer.setVolume(splash.game.soundLevel * 19);
                        }
                    }

                    break;
                case 99:
                    drawMap();
                    break;
                case 8:
                    if (this.aboutImages[0] == null) {
                        this.aboutImages[0] = GraphicsUtil.loadImage("Menu/BIG_About");
                    }
                    graphics.drawImage(this.aboutImages[0], 0, 0, 0);
                    break;
                case 7:
                    if (this.helpImages[0] == null) {
                        this.helpImages[0] = GraphicsUtil.loadImage("Menu/BIG_Hlep");
                    }
                    graphics.drawImage(this.helpImages[0], 0, 0, 0);
                    break;
                case 6:
                    drawOptions();
                    break;
                case 88:
                    // Exit prompt: text in the centre, and the two button images at the bottom
                    // corners (anchors 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT). The keys go to
                    // dialogScreen.handleExitKey.
                    Resources exitScreen = this.dialogScreen;
                    Graphics exitGraphics = graphics;
                    exitGraphics.setColor(0);
                    exitGraphics.fillRect(0, 0, exitScreen.screenWidth, exitScreen.screenHeight);
                    exitGraphics.setColor(16777215);

                    exitGraphics.drawString("确认退出", exitScreen.screenWidth / 2, exitScreen.screenHeight / 2 - 10, 17);

                    exitGraphics.drawImage(exitScreen.buttonImages[1], 0, exitScreen.screenHeight, 36);

                    exitGraphics.drawImage(exitScreen.buttonImages[0], exitScreen.screenWidth, exitScreen.screenHeight, 40);

                    break;
            }
        }
        // The centring shift is undone so the pads are painted in full-screen coordinates.
        Graphics target = graphics;
        if ((TouchControls.screenWidth != 240) || (TouchControls.screenHeight != 320)) {
            target.translate(-TouchControls.panelX, -TouchControls.panelY);
        }
        graphics = target;

        this.screenLayout.paint(graphics);
    }

    /**
     * Acts on the single key queued in GraphicsUtil.pendingKeyCode; the caller then clears it.
     * Negative codes and their digit twins act the same: Canvas.KEY_NUM2, 4, 6 and 8 (50, 52, 54,
     * 56) and KEY_NUM5 (53).
     */
    private void handleKeyPress() {
        // While paused, every key except -5 is swallowed. -5 is consumed here and play stays in
        // the phase hideNotify set.
        if (this.paused) {
            if (GraphicsUtil.pendingKeyCode == -5) {
                GraphicsUtil.pendingKeyCode = 0;
                this.paused = false;
            }
            return;
        }

        // Key 35 (KEY_POUND) is checked before the state switch, in every state. During play the
        // same key also spends a jumpPhase use below.
        if (GraphicsUtil.pendingKeyCode == 35) {
            GameLevel.frameCount += 1;
            GameLevel.playerActive = true;
        }

        switch (this.state) {
            case 0: {
                // Splash: only the sound choice is accepted here. Keys pressed after splashStep
                // reaches 40 are ignored.
                Resources splash = this.dialogScreen;
                int keyCode = GraphicsUtil.pendingKeyCode;
                // awaitingSoundChoice is true only until splashStep reaches 40, so the choice is
                // accepted once. -6 picks level 5 and -7 level 0.
                if (splash.awaitingSoundChoice) {
                    if (keyCode == -6) {
                        splash.game.soundLevel = 5;
                        System.out.println("kyeCode1111111111111===============" + keyCode);
                        splash.applySoundChoice();
                        splash.startLogo();
                        splash.splashStep = 40;
                    } else if (keyCode == -7) {
                        System.out.println("kyeCode22222222222222===============" + keyCode);
                        splash.game.soundLevel = 0;
                        splash.applySoundChoice();
                        splash.startLogo();
                        splash.splashStep = 40;
                    }
                }
                break;
            }
            case 2:
                handleMenuSelect();
                break;
            case 1:
                // Title: -5 frees all title images (renderFrame reloads the ones it needs) and
                // opens the main menu.
                if (GraphicsUtil.pendingKeyCode == -5) {
                    for (int i = 0; i < 10; i++) {
                        this.titleImages[i] = null;
                    }
                    this.state = 2;
                }
                break;
            case 3:
                if (phase == 1) {
                    Player2 player = this.world.player;

                    // Movement keys count only while GameLevel.playerActive is true and
                    // player.state2 is not 100.
                    if (GameLevel.playerActive) {
                        int turned = 0;
                        if (player.state2 != 100) {
                            // While grabbing, only the up keys do anything: they jump in the
                            // current facing, release the grab and set hurtTimer to 96.
                            if (player.grabbing) {
                                if ((GraphicsUtil.pendingKeyCode == 50) || (GraphicsUtil.pendingKeyCode == -1)) {
                                    player.startJump(player.facing);

                                    player.grabbing = false;

                                    player.hurtTimer = 96;
                                }

                            } else {
                                // Bit 2 is set once per hold, and keyReleased clears it. The
                                // facing turns left only if right is not already held, so the
                                // direction held first keeps the facing. turned tells the state2
                                // switch below that a direction key arrived.
                                if (((player.inputMask & 0x2) != 2) && ((GraphicsUtil.pendingKeyCode == -3) || (GraphicsUtil.pendingKeyCode == 52))) {
                                    player.inputMask |= 2;
                                    if ((player.inputMask & 0x4) != 4) {
                                        player.facing = 0;
                                    }
                                    turned = 1;
                                }
                                if (((player.inputMask & 0x4) != 4) && ((GraphicsUtil.pendingKeyCode == -4) || (GraphicsUtil.pendingKeyCode == 54))) {
                                    player.inputMask |= 4;
                                    if ((player.inputMask & 0x2) != 2) {
                                        player.facing = 1;
                                    }
                                    turned = 1;
                                }

                                // While player.dying is set, up and down set bits 8 and 16 in
                                // place of the menu and action keys.
                                if (player.dying) {
                                    if ((GraphicsUtil.pendingKeyCode == -1) || (GraphicsUtil.pendingKeyCode == 50)) {
                                        player.inputMask |= 8;
                                    } else if ((GraphicsUtil.pendingKeyCode == -2) || (GraphicsUtil.pendingKeyCode == 56)) {
                                        player.inputMask |= 16;
                                    }
                                } else {
                                    // -6 opens the in-game menu on row 0 and -7 shows the pause
                                    // overlay. Keys 42, 35 and 48 each spend one use of a prop and
                                    // set the matching player flag, but only while uses remain.
                                    if (GraphicsUtil.pendingKeyCode == -6) {
                                        menuCursor = 0;
                                        phase = 77;

                                    } else if (GraphicsUtil.pendingKeyCode == -7) {
                                        phase = 82;
                                    } else if (GraphicsUtil.pendingKeyCode == 42) {
                                        if (player.swingPhase > 0) {
                                            player.crouching = true;

                                            player.swingPhase -= 1;
                                        }
                                    } else if (GraphicsUtil.pendingKeyCode == 35) {
                                        if (player.jumpPhase > 0) {
                                            player.aiming = true;

                                            player.jumpPhase -= 1;
                                        }
                                    } else if ((GraphicsUtil.pendingKeyCode == 48) && (player.swingTick > 0)) {
                                        player.ducking = true;

                                        player.swingTick -= 1;
                                    }

                                    // The rest depends on player.state2. In states 1 and 2 a
                                    // direction key calls becomeAirborne or land. In state 2 an up
                                    // key jumps. In states 1, 2 and 4 fire (53 or -5) throws, and
                                    // state 4 also sets pendingState to 4.
                                    switch (player.state2) {
                                        case 1:
                                            if (turned != 0) {
                                                player.becomeAirborne();
                                            }

                                            if ((GraphicsUtil.pendingKeyCode != 53) && (GraphicsUtil.pendingKeyCode != -5)) {
                                                break;
                                            }
                                            SoundPlayer.playSound(27, 0);
                                            player.startThrow();
                                            break;
                                        case 2:
                                            if (turned != 0) {
                                                player.land(player.facing);
                                            }
                                            if ((GraphicsUtil.pendingKeyCode == 50) || (GraphicsUtil.pendingKeyCode == -1)) {
                                                SoundPlayer.playSound(31, 0);
                                                player.startJump(player.facing);
                                            }

                                            if ((GraphicsUtil.pendingKeyCode != 53) && (GraphicsUtil.pendingKeyCode != -5)) {
                                                break;
                                            }
                                            SoundPlayer.playSound(27, 0);
                                            player.startThrow();
                                            break;
                                        case 4:
                                            if ((GraphicsUtil.pendingKeyCode != 53) && (GraphicsUtil.pendingKeyCode != -5)) {
                                                break;
                                            }
                                            SoundPlayer.playSound(27, 0);
                                            player.startThrow();

                                            player.pendingState = 4;
                                    }

                                }
                            }
                        }
                    }
                } else if (phase == 5) {
                    // Game over: -5 spends one GameLevel.frameCount, adds startLives lives,
                    // restarts the level and returns to the stage map at the start spot.
                    if (GraphicsUtil.pendingKeyCode == -5) {
                        GameLevel.frameCount -= 1;
                        GameLevel.lives += this.startLives;
                        this.world.resetLevel();

                        this.world.startLevel();
                        phase = 1;
                        frameCount = 0;
                        GameLevel.playerActive = true;
                        this.mapCursor = 5;
                        this.state = 99;
                    }
                } else if (phase == 6) {
                    // Retry screen: key 42 (KEY_STAR) continues in place if GameLevel.frameCount
                    // is positive, spending one. Key 55 takes 1000 off elapsedTime.
                    if (GraphicsUtil.pendingKeyCode == 42) {
                        if (GameLevel.frameCount > 0) {
                            GameLevel.frameCount -= 1;
                            GameLevel.lives += this.startLives;
                            this.world.resetLevel();

                            this.world.startLevel();
                            phase = 1;
                            frameCount = 0;
                            GameLevel.playerActive = true;
                        }
                    } else if (GraphicsUtil.pendingKeyCode == 55) {
                        System.out.println("bbbbbbbbbbbbbbbb-----KEY_NUM7---bbbbbbbbbbbbbbbbbb");
                        this.elapsedTime -= 1000L;
                    }
                } else if (phase == 77) {
                    // In-game menu: up and down wrap over rows 0 to 4, -7 resumes, and select
                    // opens the chosen row.
                    switch (GraphicsUtil.pendingKeyCode) {
                        case -1:
                        case 50:
                            menuCursor -= 1;
                            if (menuCursor < 0) {
                                menuCursor = 4;
                            }
                            break;
                        case -2:
                        case 56:
                            menuCursor += 1;
                            if (menuCursor > 4) {
                                menuCursor = 0;
                            }
                            break;
                        case -7:
                            // Frees the menu, save and option images loaded in phases 77 to 79.
                            // renderFrame reloads them next time.
                            this.smallMenuImages[1] = null;
                            this.smallMenuImages[2] = null;
                            this.smallMenuImages[3] = null;
                            this.smallMenuImages[6] = null;
                            this.smallMenuImages[7] = null;
                            this.smallMenuImages[9] = null;
                            this.smallMenuImages[10] = null;
                            this.smallMenuImages[11] = null;
                            phase = 1;
                            break;
                        case -5:
                        case 53:
                            if (menuCursor == 0) {
                                phase = 1;
                            } else if (menuCursor == 1) {
                                phase = 78;
                                // Saving copies the current lives into startLives, so later
                                // retries add this many lives.
                                this.startLives = GameLevel.lives;
                                this.savedProp1 = this.world.player.swingPhase;
                                this.savedProp2 = this.world.player.swingTick;
                                this.savedProp3 = this.world.player.jumpPhase;

                                int lives = this.startLives;
                                int prop1 = this.savedProp1;
                                int prop2 = this.savedProp2;
                                int prop3 = this.savedProp3;

                                System.out.println("--------------------存档----------------------------");
                                try {
                                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                    DataOutputStream dataStream = new DataOutputStream(byteStream);

                                    System.out.println("Life===========***********存*****=========" + lives);
                                    System.out.println("prop_1===========*********存*****=========" + prop1);
                                    System.out.println("prop_2===========*********存*****=========" + prop2);
                                    System.out.println("prop_3===========*********存*****=========" + prop3);

                                    // Layout of "option_fjx": four big-endian ints (lives, then
                                    // props 1 to 3), 16 bytes in all, in the order loadSavedGame()
                                    // reads them.
                                    dataStream.writeInt(lives);

                                    dataStream.writeInt(prop1);

                                    dataStream.writeInt(prop2);

                                    dataStream.writeInt(prop3);

                                    byte[] data = byteStream.toByteArray();

                                    // "option_fjx" keeps one record. Record 1 is replaced if
                                    // present, otherwise added, and any exception skips the save
                                    // silently.
                                    RecordStore store = RecordStore.openRecordStore("option_fjx", true);
                                    if (store.getNumRecords() > 0) {
                                        store.setRecord(1, data, 0, data.length);
                                    } else {
                                        store.addRecord(data, 0, data.length);
                                    }
                                    store.closeRecordStore();
                                    dataStream.close();
                                    byteStream.close();
                                } catch (Exception e) {
                                }
                            } else if (menuCursor == 2) {
                                phase = 79;
                            } else if (menuCursor == 3) {
                                this.helpPage = 0;
                                phase = 80;
                            } else if (menuCursor == 4) {
                                phase = 81;
                            }
                    }
                } else if (phase == 82) {
                    // Leaving the pause overlay frees its image.
                    if (GraphicsUtil.pendingKeyCode == -7) {
                        this.smallMenuImages[4] = null;
                        phase = 1;
                    }
                } else if (phase == 78) {
                    if (GraphicsUtil.pendingKeyCode == -5) {
                        phase = 77;
                    } else if (GraphicsUtil.pendingKeyCode == -7) {
                        phase = 77;
                    }
                } else if (phase == 79) {
                    // In-game options: up and down wrap over rows 0 and 1, -7 returns to the menu
                    // on row 2, left and right change the value in the selected row.
                    switch (GraphicsUtil.pendingKeyCode) {
                        case -1:
                        case 50:
                            this.optionCursor -= 1;
                            if (this.optionCursor < 0) {
                                this.optionCursor = 1;
                            }
                            break;
                        case -2:
                        case 56:
                            this.optionCursor += 1;
                            if (this.optionCursor > 1) {
                                this.optionCursor = 0;
                            }
                            break;
                        case -7:
                            menuCursor = 2;
                            phase = 77;
                            break;
                        case -3:
                        case 52:
                            // Left turns sound on at level 5 and right turns it off. For speed,
                            // left steps 80, 40, 0 and then wraps to 80. Right steps 0, 40, 80; 80
                            // + 40 = 120 is over 81, so it wraps to 0.
                            if (this.optionCursor == 0) {
                                if (this.soundMuted == 1) {
                                    this.soundLevel = 5;
                                    SoundPlayer.setVolume(this.soundLevel * 19);
                                    this.soundMuted = 0;
                                }
                            } else if (this.optionCursor == 1) {
                                this.optionSpeed -= 40;
                                if (this.optionSpeed < 0) {
                                    this.optionSpeed = 80;
                                }
                            }
                            break;
                        case -4:
                        case 54:
                            if (this.optionCursor == 0) {
                                if (this.soundMuted == 0) {
                                    this.soundLevel = 0;
                                    SoundPlayer.setVolume(this.soundLevel * 19);
                                    this.soundMuted = 1;
                                }
                            } else if (this.optionCursor == 1) {
                                this.optionSpeed += 40;
                                if (this.optionSpeed > 81) {
                                    this.optionSpeed = 0;
                                }
                            }
                            break;
                    }
                } else if (phase == 80) {
                    switch (GraphicsUtil.pendingKeyCode) {
                        case -3:
                        case 52:
                            // Pages stop at 0 and 2 without wrapping.
                            if (this.helpPage > 0) {
                                this.helpPage -= 1;
                            }
                            break;
                        case -4:
                        case 54:
                            if (this.helpPage < 2) {
                                this.helpPage += 1;
                            }
                            break;
                        case -7:
                            phase = 77;
                    }
                } else if (phase == 81) {
                    // Quitting frees all in-game menu, option and prop images and opens the main
                    // menu. phase stays 81 until the next stage start, where initLevel sets it to
                    // 1.
                    if (GraphicsUtil.pendingKeyCode == -6) {
                        for (int i = 0; i < 13; i++) {
                            this.smallMenuImages[i] = null;
                        }
                        for (int i = 0; i < 10; i++) {
                            this.optionImages[i] = null;
                        }
                        this.propImages[0] = null;
                        this.propImages[1] = null;
                        this.propImages[2] = null;

                        this.state = 2;
                    } else if (GraphicsUtil.pendingKeyCode == -7) {
                        phase = 77;
                    }
                } else if ((phase == 84) && (GraphicsUtil.pendingKeyCode == -5)) {
                    // Stage passed, on -5. A stage cleared for the first time is marked, saved,
                    // and the map cursor moves to the newly opened next slot; a stage cleared
                    // before returns to the map on the same slot. Both paths free the pass images,
                    // frameImages[11] and both tilesets. Example: the first pass from slot 0 sets
                    // stage1Cleared and moves the cursor to 1.
                    if ((this.stage1Pending) && (this.mapCursor == 0)) {

                        System.out.println("________1111111______lock_alock_alock_alock_alock_alock_alock_a______________");
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;

                        this.stage1Pending = false;
                        this.stage1Cleared = true;

                        saveProgress();

                        this.mapCursor = 1;
                        this.state = 99;
                    } else if ((this.stage2Pending) && (this.mapCursor == 1)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;
                        System.out.println("______22222222________lock_block_block_block_block_blb______________");
                        this.stage2Pending = false;
                        this.stage2Cleared = true;

                        saveProgress();
                        this.mapCursor = 2;
                        this.state = 99;
                    } else if ((this.stage3Pending) && (this.mapCursor == 2)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;
                        System.out.println("______33333333________open_copen_copen_copen_copen_co_______________");
                        this.stage3Pending = false;
                        this.stage3Cleared = true;

                        saveProgress();

                        this.mapCursor = 3;
                        this.state = 99;
                    } else if ((this.stage4Pending) && (this.mapCursor == 3)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;
                        System.out.println("_______44444444_______open_dopen_dopen_dopen_dopen_dopen______________");
                        this.stage4Pending = false;
                        this.stage4Cleared = true;

                        saveProgress();

                        this.mapCursor = 4;
                        this.state = 99;
                    } else if ((!this.stage1Pending) && (this.mapCursor == 0)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;

                        this.mapCursor = 0;
                        this.state = 99;
                    } else if ((!this.stage2Pending) && (this.mapCursor == 1)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;

                        this.mapCursor = 1;
                        this.state = 99;
                    } else if ((!this.stage3Pending) && (this.mapCursor == 2)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;

                        this.mapCursor = 2;
                        this.state = 99;
                    } else if ((!this.stage4Pending) && (this.mapCursor == 3)) {
                        for (int i = 0; i < 10; i++) {
                            this.passImages[i] = null;
                        }
                        this.world.frameImages[11] = null;

                        this.stageScene.tileset = null;
                        this.stageScene.tilesetAlt = null;

                        this.mapCursor = 3;
                        this.state = 99;
                    }
                }
                break;
            case 6:
                // Options screen: up and down wrap over rows 0 to 2, and left and right change
                // sound or speed as in phase 79. Select on row 2 opens the reset dialog.
                switch (GraphicsUtil.pendingKeyCode) {
                    case -1:
                    case 50:
                        this.optionCursor -= 1;
                        if (this.optionCursor < 0) {
                            this.optionCursor = 2;
                        }
                        break;
                    case -2:
                    case 56:
                        this.optionCursor += 1;
                        if (this.optionCursor > 2) {
                            this.optionCursor = 0;
                        }
                        break;
                    case -7:
                        // -7 closes the dialog if open, otherwise frees the option images and
                        // returns to the menu on the options entry.
                        if (this.exitDialogOpen == 1) {
                            this.exitDialogOpen = 0;
                        } else {
                            for (int i = 0; i < 10; i++) {
                                this.optionImages[i] = null;
                            }
                            this.menuSelection = 2;
                            this.state = 2;
                        }
                        break;
                    case -6:
                        // Confirmed reset: wipe saved progress and options, then quit
                        if (this.exitDialogOpen == 1) {
                            Resources.deleteRecord("guanqia");
                            Resources.deleteRecord("option_fjx");

                            SnowMidlet.instance.destroyApp(true);
                            SnowMidlet.instance.notifyDestroyed();
                        }
                        break;
                    case -3:
                    case 52:
                        if (this.optionCursor == 0) {
                            if (this.soundMuted == 1) {
                                this.soundLevel = 5;
                                SoundPlayer.setVolume(this.soundLevel * 19);
                                this.soundMuted = 0;
                            }
                        } else if (this.optionCursor == 1) {
                            this.optionSpeed -= 40;
                            if (this.optionSpeed < 0) {
                                this.optionSpeed = 80;
                            }
                        }
                        break;
                    case -4:
                    case 54:
                        if (this.optionCursor == 0) {
                            if (this.soundMuted == 0) {
                                this.soundLevel = 0;
                                SoundPlayer.setVolume(this.soundLevel * 19);
                                this.soundMuted = 1;
                            }
                        } else if (this.optionCursor == 1) {
                            this.optionSpeed += 40;
                            if (this.optionSpeed > 81) {
                                this.optionSpeed = 0;
                            }
                        }
                        break;
                    case -5:
                    case 53:
                        if (this.optionCursor == 2) {
                            this.exitDialogOpen = 1;
                        }
                        break;
                }
                break;
            case 7:
                // Leaving help frees its image and reopens the menu on the help entry.
                if (GraphicsUtil.pendingKeyCode == -7) {
                    this.helpImages[0] = null;

                    this.menuSelection = 3;
                    this.state = 2;
                }
                break;
            case 88:
                // Every key on the exit prompt is passed on to dialogScreen.handleExitKey.
                this.dialogScreen.handleExitKey(GraphicsUtil.pendingKeyCode);
                break;
            case 8:
                switch (GraphicsUtil.pendingKeyCode) {
                    case -7:
                        // Leaving the about screen frees its image and reopens the menu on the
                        // about entry.
                        this.aboutImages[0] = null;

                        this.menuSelection = 4;
                        this.state = 2;
                }
                break;
            case 99:
                // Down keys step the cursor toward 0 and up keys toward 5, wrapping at both ends.
                if ((GraphicsUtil.pendingKeyCode == 56) || (GraphicsUtil.pendingKeyCode == -2)) {
                    this.mapCursor -= 1;
                    if (this.mapCursor < 0) {
                        this.mapCursor = 5;
                    }
                } else if ((GraphicsUtil.pendingKeyCode == 50) || (GraphicsUtil.pendingKeyCode == -1)) {
                    this.mapCursor += 1;
                    if (this.mapCursor > 5) {
                        this.mapCursor = 0;
                    }
                }

                // Select on slot k (0 to 4) starts play at level 10k + 1: level is set to 10k and
                // loadLevelAssets adds one. Slots 1 to 4 also need stage k cleared; otherwise the
                // cursor drops back to k - 1. Example: slot 2 with stage2Cleared false moves the
                // cursor to 1.
                if ((GraphicsUtil.pendingKeyCode == 53) || (GraphicsUtil.pendingKeyCode == -5)) {
                    SoundPlayer.playSound(2, 0);
                    if (this.mapCursor == 0) {
                        this.state = 3;
                        // A saved "option_fjx" record restores the props, and loadSavedGame also
                        // replaces startLives.
                        if (Resources.recordExists("option_fjx")) {
                            loadSavedGame();
                            this.world.player.swingPhase = this.savedProp1;
                            this.world.player.swingTick = this.savedProp2;
                            this.world.player.jumpPhase = this.savedProp3;
                        }
                        this.level = 0;
                        // Map icons and GameOver frames are freed before play. The map and
                        // game-over screens reload them when next drawn.
                        for (int i = 0; i < 12; i++) {
                            this.mapIcons[i] = null;
                        }
                        for (int i = 0; i < 14; i++) {
                            this.gameOverImages[i] = null;
                        }
                        initLevel();
                    } else if (this.mapCursor == 1) {
                        if (!this.stage1Pending) {
                            this.state = 3;
                            if (Resources.recordExists("option_fjx")) {
                                loadSavedGame();
                                this.world.player.swingPhase = this.savedProp1;
                                this.world.player.swingTick = this.savedProp2;
                                this.world.player.jumpPhase = this.savedProp3;
                            }
                            this.level = 10;
                            for (int i = 0; i < 14; i++) {
                                this.gameOverImages[i] = null;
                            }
                            for (int i = 0; i < 12; i++) {
                                this.mapIcons[i] = null;
                            }
                            initLevel();
                        } else {
                            this.mapCursor = 0;
                        }
                    } else if (this.mapCursor == 2) {
                        if (!this.stage2Pending) {
                            this.state = 3;
                            if (Resources.recordExists("option_fjx")) {
                                loadSavedGame();
                                this.world.player.swingPhase = this.savedProp1;
                                this.world.player.swingTick = this.savedProp2;
                                this.world.player.jumpPhase = this.savedProp3;
                            }
                            this.level = 20;
                            for (int i = 0; i < 14; i++) {
                                this.gameOverImages[i] = null;
                            }
                            for (int i = 0; i < 12; i++) {
                                this.mapIcons[i] = null;
                            }
                            initLevel();
                        } else {
                            this.mapCursor = 1;
                        }
                    } else if (this.mapCursor == 3) {
                        if (!this.stage3Pending) {
                            this.state = 3;
                            if (Resources.recordExists("option_fjx")) {
                                loadSavedGame();
                                this.world.player.swingPhase = this.savedProp1;
                                this.world.player.swingTick = this.savedProp2;
                                this.world.player.jumpPhase = this.savedProp3;
                            }
                            this.level = 30;
                            for (int i = 0; i < 14; i++) {
                                this.gameOverImages[i] = null;
                            }
                            for (int i = 0; i < 12; i++) {
                                this.mapIcons[i] = null;
                            }
                            initLevel();
                        } else {
                            this.mapCursor = 2;
                        }
                    } else if (this.mapCursor == 4) {
                        if (!this.stage4Pending) {
                            this.state = 3;
                            if (Resources.recordExists("option_fjx")) {
                                loadSavedGame();
                                this.world.player.swingPhase = this.savedProp1;
                                this.world.player.swingTick = this.savedProp2;
                                this.world.player.jumpPhase = this.savedProp3;
                            }
                            this.level = 40;
                            for (int i = 0; i < 14; i++) {
                                this.gameOverImages[i] = null;
                            }
                            for (int i = 0; i < 12; i++) {
                                this.mapIcons[i] = null;
                            }
                            initLevel();
                        } else {
                            this.mapCursor = 3;
                        }
                    }
                }

                // -7 leaves the map for the main menu on its first entry.
                if (GraphicsUtil.pendingKeyCode == -7) {
                    this.menuSelection = 0;
                    this.state = 2;
                }
                break;
        }
    }

    /**
     * Main menu keys: left and right wrap over six entries with a click sound, and select (53 or
     * -5) opens the chosen entry.
     */
    private void handleMenuSelect() {
        if ((GraphicsUtil.pendingKeyCode == 52) || (GraphicsUtil.pendingKeyCode == -3)) {
            this.menuSelection -= 1;
            if (this.menuSelection < 0) {
                this.menuSelection = 5;
            }
            SoundPlayer.playSound(1, 0);
        } else if ((GraphicsUtil.pendingKeyCode == 54) || (GraphicsUtil.pendingKeyCode == -4)) {
            this.menuSelection += 1;
            if (this.menuSelection > 5) {
                this.menuSelection = 0;
            }
            SoundPlayer.playSound(1, 0);
        } else if ((GraphicsUtil.pendingKeyCode == 53) || (GraphicsUtil.pendingKeyCode == -5)) {
            if (this.menuSelection == 0) {
                // Starting the game frees the menu pictures and the title images 0 and 8, loads
                // the snow and stage-map images, and opens the map at the start spot (cursor 5).
                for (int i = 0; i < 10; i++) {
                    this.menuImages[i] = null;
                }
                for (int i = 0; i < this.snowImages.length; i++) {
                    if (this.snowImages[i] == null) {
                        this.snowImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("snow").append(i).toString());
                    }
                }

                this.titleImages[0] = null;
                this.titleImages[8] = null;
                for (int i = 0; i < 11; i++) {
                    this.mapIcons[i] = GraphicsUtil.loadImage(new StringBuffer().append("MenuSmallMap/").append(i).toString());
                }

                this.mapCursor = 5;
                this.state = 99;
            } else if (this.menuSelection == 1) {
                // Ending the loop lets run() make its platform request and destroy the MIDlet.
                this.running = false;
            } else if (this.menuSelection == 2) {
                this.optionCursor = 0;
                this.state = 6;
            } else if (this.menuSelection == 3) {
                this.state = 7;
            } else if (this.menuSelection == 4) {
                this.state = 8;
            } else if (this.menuSelection == 5) {
                // The exit prompt needs its button images before it is first drawn.
                this.state = 88;

                this.dialogScreen.loadButtons();
            }
        }
    }

    // The key is only queued here; the game thread handles it on its next pass
    protected final void keyPressed(int keyCode) {
        // Only one key can wait at a time. A press that arrives while an earlier one is still
        // queued in GraphicsUtil.pendingKeyCode is dropped, and 0 means the slot is empty.
        if (GraphicsUtil.pendingKeyCode == 0) {
            GraphicsUtil.pendingKeyCode = keyCode;
        }
    }

    /**
     * Runs on the event thread as soon as a key is released; presses instead wait in the queue. It
     * acts only in play (state 3, phase 1) while GameLevel.playerActive is true, and both key
     * codes of each direction pair count.
     */
    protected final void keyReleased(int keyCode) {
        switch (this.state) {
            case 2:
                break;
            case 3:
                if (phase == 1) {
                    Player2 player = this.world.player;
                    if (GameLevel.playerActive) {
                        int turned = 0;
                        // The bit is cleared only if it was set, so a release without a matching
                        // press changes nothing.
                        if (((player.inputMask & 0x2) == 2) && ((keyCode == -3) || (keyCode == 52))) {
                            player.inputMask ^= 2;

                            turned = 1;
                        }
                        if (((player.inputMask & 0x4) == 4) && ((keyCode == -4) || (keyCode == 54))) {
                            player.inputMask ^= 4;

                            turned = 1;
                        }

                        if (!player.dying) {
                            switch (player.state2) {
                                // If exactly one direction is still held after the release, the
                                // player faces it and becomeAirborne is called. Example: holding
                                // both and releasing left leaves bit 4, so facing becomes 1.
                                case 1:
                                    if (turned != 0) {
                                        if ((player.inputMask & 0x6) != 6) {
                                            if ((player.inputMask & 0x2) == 2) {
                                                player.facing = 0;

                                                player.becomeAirborne();
                                                return;
                                            }
                                            if ((player.inputMask & 0x4) == 4) {
                                                player.facing = 1;

                                                player.becomeAirborne();
                                                return;
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    // A released direction re-faces the player toward any single
                                    // direction still held, then calls land with that facing.
                                    if (turned != 0) {
                                        if ((player.inputMask & 0x6) != 6) {
                                            if ((player.inputMask & 0x2) == 2) {
                                                player.facing = 0;

                                            } else if ((player.inputMask & 0x4) == 4) {
                                                player.facing = 1;
                                            }
                                        }
                                        player.land(player.facing);
                                    }
                                    break;
                                case 4:
                                    // Same re-facing as state 2, followed by startJump in that
                                    // direction.
                                    if (turned != 0) {
                                        if ((player.inputMask & 0x6) != 6) {
                                            if ((player.inputMask & 0x2) == 2) {
                                                player.facing = 0;

                                            } else if ((player.inputMask & 0x4) == 4) {
                                                player.facing = 1;
                                            }
                                        }
                                        player.startJump(player.facing);
                                    }
                                    break;
                            }
                        } else if ((keyCode == -1) || (keyCode == 50)) {
                            player.inputMask ^= 8;
                        } else if ((keyCode == -2) || (keyCode == 56)) {
                            player.inputMask ^= 16;
                        }
                    }
                }
        }
    }

    /**
     * Turns a touch on the pad images into a key code and feeds it to keyPressed. Touches are
     * ignored on a 240x320 screen, when the pads are disabled, and on square screens. The entry
     * that was hit gets element 5 set to 1 and element 6 set to 0; element 4 is its key code.
     */
    protected final void pointerPressed(int x, int y) {
        int keyCode = 0;
        TouchControls layout = this.screenLayout;
        if (layout.enabled && ((TouchControls.screenWidth != 240) || (TouchControls.screenHeight != 320))) {
            int found = 0;
            if (TouchControls.screenWidth < TouchControls.screenHeight) {
                int localX = x - layout.bottomX;
                int localY = y - layout.bottomY;
                int keyOffset = 0;
                // keyColumns holds groups, and keyLayout holds the keys of all groups in one
                // row. Element 4 of a group is its key count, so keyOffset is the sum of earlier
                // counts. Example: groups of 3 and 4 keys put the second group at keyLayout[3] to
                // [6].
                search:
                for (int i = 0; i < layout.keyColumns.length; i++) {
                    if (TouchControls.pointInRect(localX, localY, layout.keyColumns[i])) {
                        for (int j = 0; j < layout.keyColumns[i][4]; j++) {
                            if (TouchControls.pointInRect(localX, localY, layout.keyLayout[(j + keyOffset)])) {
                                layout.pressed = layout.keyLayout[(j + keyOffset)];

                                layout.pressed[5] = 1;
                                layout.pressed[6] = 0;
                                found = layout.keyLayout[(j + keyOffset)][4];
                                break search;
                            }
                        }
                    }

                    keyOffset += layout.keyColumns[i][4];
                }

            } else if (TouchControls.screenWidth > TouchControls.screenHeight) {
                // In landscape, the left pad's hit rectangles are relative to its top-left corner
                // at x 0, y leftY.
                if (TouchControls.pointInArea(x, y, 0, layout.leftY, layout.leftImage.getWidth(), layout.leftImage.getHeight())) {
                    int localX = x;
                    int localY = y - layout.leftY;
                    for (int i = 0; i < layout.dpadLayout.length; i++) {
                        if (TouchControls.pointInRect(localX, localY, layout.dpadLayout[i])) {
                            layout.pressed = layout.dpadLayout[i];

                            layout.pressed[5] = 1;
                            layout.pressed[6] = 0;

                            // pressedPadX and pressedPadY record the origin of the hit pad.
                            layout.pressedPadX = 0;

                            layout.pressedPadY = layout.leftY;
                            found = layout.dpadLayout[i][4];
                            break;
                        }
                    }
                } else if (TouchControls.pointInArea(x, y, layout.rightX, layout.rightY, layout.rightImage.getWidth(), layout.rightImage.getHeight())) {
                    int localX = x - layout.rightX;
                    int localY = y - layout.rightY;
                    for (int i = 0; i < layout.digitLayout.length; i++) {
                        if (TouchControls.pointInRect(localX, localY, layout.digitLayout[i])) {
                            layout.pressed = layout.digitLayout[i];

                            layout.pressed[5] = 1;
                            layout.pressed[6] = 0;

                            layout.pressedPadX = layout.rightX;

                            layout.pressedPadY = layout.rightY;
                            found = layout.digitLayout[i][4];
                            break;
                        }
                    }
                }
            }

            keyCode = found;
        }
        // lastKey is recorded even if keyPressed drops the press because a key is already queued.
        if (keyCode != 0) {
            keyPressed(keyCode);
            this.lastKey = keyCode;
        }
    }

    /**
     * Clears the pressed mark and sends the release of the touched key to keyReleased.
     */
    protected final void pointerReleased(int x, int y) {
        TouchControls layout = this.screenLayout;
        if (layout.pressed != null) {
            layout.pressed[5] = 0;
        }

        keyReleased(this.lastKey);

        this.lastKey = 0;
    }

    public final void showNotify() {
    }

    /**
     * Called when the canvas is hidden. Besides pausing, it moves active play to the pause
     * overlay, so resuming needs -5 and then -7.
     */
    public final void hideNotify() {
        this.paused = true;

        if (phase == 1) {
            phase = 82;
        }
    }

    /**
     * The game loop. Each pass either draws and updates one frame and sleeps, or handles one
     * queued key without drawing or sleeping. Frames are drawn only while no key is queued, so a
     * key is handled before the next frame.
     */
    public final void run() {
        while (true) {
            if (!this.running) {
                try {
                    ((MIDlet) SnowMidlet.instance).platformRequest("http://g.10086.cn/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                } catch (Exception e) {
                }
                this.running = true;
                SnowMidlet.instance.destroyApp(true);
                SnowMidlet.instance.notifyDestroyed();
                return;
            }

            // Until paint() has stored a Graphics, a pass does nothing but check running.
            if (graphics != null) {
                if (GraphicsUtil.pendingKeyCode == 0) {

                    // The pending flags are refreshed from the cleared flags on every drawn frame,
                    // so a clear saved during phase 84 shows on the map right away.
                    if (!this.stage1Cleared) {
                        this.stage1Pending = true;
                    } else {
                        this.stage1Pending = false;
                    }

                    if (!this.stage2Cleared) {
                        this.stage2Pending = true;
                    } else {
                        this.stage2Pending = false;
                    }
                    if (!this.stage3Cleared) {
                        this.stage3Pending = true;
                    } else {
                        this.stage3Pending = false;
                    }
                    if (!this.stage4Cleared) {
                        this.stage4Pending = true;
                    } else {
                        this.stage4Pending = false;
                    }

                    renderFrame();
                    // The back-buffer blit runs only in states other than these eight, which in
                    // this class leaves state 3.
                    if ((this.state != 0) && (this.state != 1) && (this.state != 2) && (this.state != 6) && (this.state != 7) && (this.state != 8) && (this.state != 88) && (this.state != 99)) {
                        if (graphics != null) {
                            // Ending sequence drawn over the play field
                            if (this.endingActive) {
                                // Frames 0 to 59: the figure images 9 and 10 are drawn into the
                                // back buffer, which is blitted at (-8, 48); stageScene.bossY
                                // drops by one each frame.
                                if (this.animTick < 60) {
                                    this.stageScene.bossY -= 1;

                                    GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[10], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[10].getHeight() + 75, 17);

                                    GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[9], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[9].getHeight() + 75, 17);

                                    graphics.drawImage(SnowMidlet.instance.canvas.backBuffer, -8, 48, 20);

                                    this.animTick += 1;
                                } else if (this.animTick < 90) {
                                    // Frames 60 to 89: alpha falls by 8 per frame, from 255 to 255
                                    // - 30 * 8 = 15 at frame 89. The faded copy of the back buffer
                                    // goes into the cleared second buffer, which is shown. Two
                                    // figures move down one pixel per frame, switching between
                                    // images 6 and 7 every 8 frames.
                                    this.fadeAlpha -= 8;

                                    Image image;

                                    image = GraphicsUtil.applyAlpha(SnowMidlet.instance.canvas.backBuffer, this.fadeAlpha);

                                    GraphicsUtil.bufferGraphics.fillRect(0, 0, GraphicsUtil.originX, GraphicsUtil.originY);

                                    GraphicsUtil.bufferGraphics.drawImage(image, 0, 0, 0);

                                    graphics.drawImage(SnowMidlet.instance.canvas.secondBuffer, -8, 48, 20);

                                    if (this.animTick % 16 < 8) {
                                        graphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);

                                        graphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);
                                    } else {
                                        graphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);

                                        graphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);
                                    }

                                    this.animTick += 1;
                                } else if (this.animTick < 120) {
                                    // Frames 90 to 119: alpha climbs by 8 from 15 and reaches
                                    // exactly 255 at frame 119. Image 13 and a 108x20 window of
                                    // text image 12 are drawn into the back buffer before it is
                                    // faded.
                                    if (this.fadeAlpha < 255) {
                                        this.fadeAlpha += 8;
                                    } else {
                                        this.fadeAlpha = 255;
                                    }

                                    GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[13], 0, 16, 0);

                                    GraphicsUtil.screenGraphics.setClip((GraphicsUtil.originX - this.stageScene.raniFrames[12].getWidth()) / 2, (GraphicsUtil.originY - this.stageScene.raniFrames[12].getHeight()) / 2 + 43, 108, 20);

                                    GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[12], (GraphicsUtil.originX - this.stageScene.raniFrames[12].getWidth()) / 2, (GraphicsUtil.originY - this.stageScene.raniFrames[12].getHeight()) / 2 + 43, 0);

                                    GraphicsUtil.screenGraphics.setClip(0, 0, GraphicsUtil.originX, GraphicsUtil.originY);

                                    Image image = GraphicsUtil.applyAlpha(SnowMidlet.instance.canvas.backBuffer, this.fadeAlpha);

                                    GraphicsUtil.bufferGraphics.fillRect(0, 0, GraphicsUtil.originX, GraphicsUtil.originY);

                                    GraphicsUtil.bufferGraphics.drawImage(image, 0, 0, 0);

                                    graphics.drawImage(SnowMidlet.instance.canvas.secondBuffer, -8, 48, 20);

                                    if (this.animTick % 16 < 8) {
                                        graphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);

                                        graphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);
                                    } else {
                                        graphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);

                                        graphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);
                                    }

                                    this.animTick += 1;
                                } else {
                                    // From frame 120 the back buffer is shown unfaded. It holds
                                    // image 13 and the text image, clipped to a window that grows
                                    // as scrollOffset rises.
                                    GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[13], 0, 16, 0);

                                    // Once the scrolled text position drops below 150, image 14 is
                                    // drawn in place of the text, and the ending returns to the
                                    // menu at frame 2000.
                                    if (GraphicsUtil.originY - this.stageScene.raniFrames[12].getHeight() / 2 + 43 - this.scrollOffset < 150) {
                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[14], (GraphicsUtil.originX - this.stageScene.raniFrames[14].getWidth()) / 2, (GraphicsUtil.originY - this.stageScene.raniFrames[14].getHeight()) / 2 + 43 - this.scrollOffset, 0);

                                        if (this.animTick == 2000) {
                                            this.state = 2;
                                            this.endingActive = false;
                                            // Set to -1 so that the increment at the end of this
                                            // branch leaves animTick at 0.
                                            this.animTick = -1;
                                            this.scrollOffset = 0;
                                        }
                                    } else {
                                        // The text scrolls one pixel every 16 frames, starting at
                                        // frame 198.
                                        if ((this.animTick % 16 == 0) && (this.animTick >= 198)) {
                                            this.scrollOffset += 1;
                                        }

                                        GraphicsUtil.screenGraphics.setClip((GraphicsUtil.originX - this.stageScene.raniFrames[12].getWidth()) / 2, (GraphicsUtil.originY - this.stageScene.raniFrames[12].getHeight()) / 2 + 43 - this.scrollOffset, 108, 20 + this.scrollOffset);

                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[12], (GraphicsUtil.originX - this.stageScene.raniFrames[12].getWidth()) / 2, (GraphicsUtil.originY - this.stageScene.raniFrames[12].getHeight()) / 2 + 43 - this.scrollOffset, 0);

                                        GraphicsUtil.screenGraphics.setClip(0, 0, GraphicsUtil.originX, GraphicsUtil.originY);
                                    }

                                    // The hero cycles through images 14 to 16 on every second
                                    // GraphicsUtil frame.
                                    if (GraphicsUtil.frameCount % 2 == 0) {
                                        this.flapFrame += 1;
                                        this.flapFrame %= 3;
                                    }
                                    // The hero sways between offsets -20 and 20, one pixel per
                                    // frame, and swayDirection flips at each end.
                                    if (this.swayDirection == 0) {
                                        if (GraphicsUtil.width / 2 + this.swayOffsetX > GraphicsUtil.width / 2 - 20) {
                                            this.swayOffsetX -= 1;
                                        } else {
                                            this.swayDirection = (1 - this.swayDirection);
                                        }
                                    } else if (GraphicsUtil.width / 2 + this.swayOffsetX < GraphicsUtil.width / 2 + 20) {
                                        this.swayOffsetX += 1;
                                    } else {
                                        this.swayDirection = (1 - this.swayDirection);
                                    }

                                    GraphicsUtil.drawImageTransformed(this.world.player.heroImages[(this.flapFrame + 14)], GraphicsUtil.width / 2 + this.swayOffsetX, -this.stageScene.raniFrames[8].getHeight() + 95 + 120, this.swayDirection == 0 ? 0 : 2, 3, 255);

                                    // The two figures keep descending with images 6 and 7 until y
                                    // reaches 136, then use image 11 until 165, then rest on image
                                    // 8 until frame 198.
                                    if (-this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60 < 136) {
                                        if (this.animTick % 16 < 8) {
                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);

                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60, 17);
                                        } else {
                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);

                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + this.animTick - 60, 17);
                                        }

                                    } else if (-this.stageScene.raniFrames[6].getHeight() + 75 + this.animTick - 60 < 165) {
                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[11], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[11].getHeight() + 75 + this.animTick - 60, 17);

                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[11], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[11].getHeight() + 75 + this.animTick - 60, 17);

                                    } else if (this.animTick < 198) {
                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);

                                        GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);

                                    } else {
                                        // From frame 198 the figures take turns hopping. In phases
                                        // 2 to 16 the right figure rises 2 pixels per frame (15
                                        // frames, -30), and in phases 18 to 47 it sinks 1 pixel
                                        // per frame (30 frames, +30), so swayOffsetY returns to 0.
                                        // Phases 66 to 111 do the same for the left figure.
                                        if (this.swayPhase < 64) {
                                            if (this.swayPhase <= 0) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);
                                            }

                                            if (this.swayPhase < 2) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120, 17);
                                            } else if (this.swayPhase < 9) {
                                                this.swayOffsetY -= 2;

                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 17) {
                                                this.swayOffsetY -= 2;

                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 18) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 25) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 33) {
                                                this.swayOffsetY += 1;

                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 40) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 48) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase >= 48) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            }

                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);
                                        } else {
                                            if (this.swayPhase < 65) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);
                                            }

                                            if (this.swayPhase < 66) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120, 17);
                                            } else if (this.swayPhase < 73) {
                                                this.swayOffsetY -= 2;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 81) {
                                                this.swayOffsetY -= 2;

                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 82) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 89) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 97) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 104) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[7], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[7].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase < 112) {
                                                this.swayOffsetY += 1;
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[6], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[6].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                            } else if (this.swayPhase >= 112) {
                                                GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 - 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120 + this.swayOffsetY, 17);
                                                // At 128 the phase is set to -1, and the increment
                                                // below makes it 0, so one cycle is 129 frames.
                                                if (this.swayPhase == 128) {
                                                    this.swayPhase = -1;
                                                }
                                            }

                                            GraphicsUtil.screenGraphics.drawImage(this.stageScene.raniFrames[8], GraphicsUtil.width / 2 + 60, -this.stageScene.raniFrames[8].getHeight() + 75 + 120, 17);
                                        }

                                        this.swayPhase += 1;
                                    }

                                    graphics.drawImage(SnowMidlet.instance.canvas.backBuffer, -8, 48, 20);

                                    this.animTick += 1;
                                }
                            }

                            // After any ending drawing, the back buffer is drawn again at a
                            // position set by screen width: 200,70 for width 640, 60,78 for width
                            // 360, otherwise 0,48.
                            if (TouchControls.screenWidth == 640) {
                                graphics.drawImage(SnowMidlet.instance.canvas.backBuffer, 200, 70, 20);
                            } else if (TouchControls.screenWidth == 360) {
                                graphics.drawImage(SnowMidlet.instance.canvas.backBuffer, 60, 78, 20);
                            } else {
                                graphics.drawImage(SnowMidlet.instance.canvas.backBuffer, 0, 48, 20);
                            }
                        }
                    }

                    // GraphicsUtil.frameCount wraps to 0 after 999999. The screen frameCount is
                    // set to 10000 in place of 0.
                    if (++GraphicsUtil.frameCount > 999999) {
                        GraphicsUtil.frameCount = 0;
                    }
                    if (frameCount > 999999) {
                        frameCount = 10000;
                    }

                    if (this.idleTimerEnabled) {
                        this.idleCounter += 1;
                        // onGameOver runs once per enabled period, because the timer is turned off
                        // first.
                        if ((this.idleCounter >= 1000) && (this.idleCounter == 1000)) {
                            this.idleTimerEnabled = false;
                            this.onGameOver();
                        }
                    }

                    // One logic step for the current state. The title counts frames for its
                    // animation, and play advances according to phase.
                    switch (this.state) {
                        case 1:
                            frameCount += 1;
                            break;
                        case 3:
                            // Before a level: 65 frames for levels below 10, otherwise 160. Then
                            // the level starts and frameCount is set to -1, which the increment
                            // below turns into 0.
                            if (phase == 0) {
                                if (this.level < 10) {
                                    if (frameCount == 65) {
                                        this.world.startLevel();

                                        phase = 1;
                                        frameCount = -1;
                                    }
                                } else if (frameCount == 160) {
                                    this.world.startLevel();

                                    phase = 1;
                                    frameCount = -1;
                                }
                                frameCount += 1;
                            } else if (phase == 1) {
                                this.world.update();

                                frameCount += 1;
                                // On level 40, past frame 21130 of play, initLevel loads the next
                                // level (41) directly.
                                if ((this.level == 40) && (frameCount > 21130)) {
                                    System.out.println("hhhhhhhhhhhhhhhhhhhhhh888888888888hhhhhhhhhhhhhhhhhhhhhh");
                                    this.initLevel();
                                }
                            } else if (phase == 2) {
                                // Scroll into the next level. onLevelClear sets scrollOffset to
                                // -224, and +2 per frame reaches exactly 0 after 112 frames; the
                                // even start value is what makes the == 0 test below hit. The
                                // player moves 4 pixels up each frame.
                                this.world.player.update();

                                this.stageScene.scrollOffset += 2;
                                if (frameCount == 30) {
                                    SoundPlayer.playSound(29, 0);
                                }
                                // On levels 4 and 7, once the scroll passes halfway (scrollOffset
                                // above -112), the tileset is loaded a single time.
                                if ((this.mapImagePending) && (this.stageScene.scrollOffset > -(GraphicsUtil.height >> 1)) && ((this.level == 4) || (this.level == 7))) {
                                    String mapName = "";
                                    if (this.level == 4) {
                                        mapName = "DataMap/1";
                                    } else if (this.level == 7) {
                                        mapName = "DataMap/1";
                                    }
                                    this.stageScene.tileset = GraphicsUtil.loadImage(mapName);

                                    this.mapImagePending = false;
                                }
                                this.world.player.move(0, -4);

                                frameCount += 1;
                                // Scrolling into the next level has finished: swap in its layers
                                if (this.stageScene.scrollOffset == 0) {
                                    // The incoming layers (3 and 4) become the current ones (1 and
                                    // 2), and the slots they came from are emptied.
                                    this.stageScene.layer1 = null;

                                    this.stageScene.layer1 = this.stageScene.layer3;

                                    this.stageScene.layer3 = null;

                                    this.stageScene.layer2 = null;

                                    this.stageScene.layer2 = this.stageScene.layer4;

                                    this.stageScene.layer4 = null;

                                    if (this.stageScene.background != null) {
                                        this.stageScene.background = null;
                                    }

                                    if (this.stageScene.backgroundAlt != null) {
                                        this.stageScene.backgroundAlt = null;
                                    }

                                    System.out.println("@@@@-------1111111111111111------@@@@");
                                    // Both backgrounds are reloaded for the new level. Levels 10,
                                    // 20, 30, 40 and 50 have their own image; other levels use the
                                    // image of their stage (1, 11, 21, 31 or 41). Level 50 uses a
                                    // second image for backgroundAlt.
                                    if (this.level < 10) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/1bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/1bg");
                                    } else if (this.level == 10) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/10bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/10bg");
                                    } else if (this.level < 20) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/11bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/11bg");
                                    } else if (this.level == 20) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/20bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/20bg");
                                    } else if (this.level < 30) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/21bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/21bg");
                                    } else if (this.level == 30) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/30bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/30bg");
                                    } else if (this.level < 40) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/31bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/31bg");
                                    } else if (this.level == 40) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/40bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/40bg");
                                    } else if (this.level < 50) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/41bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/41bg");
                                    } else if (this.level == 50) {
                                        this.stageScene.background = GraphicsUtil.loadImage("DataMap/50bg");

                                        this.stageScene.backgroundAlt = GraphicsUtil.loadImage("DataMap/50bg_1");
                                    }

                                    this.world.startLevel();

                                    phase = 1;
                                    frameCount = 0;
                                }
                            } else if (phase == 4) {
                                // Phase 4 updates the world but does not count frames.
                                this.world.update();

                            } else if (phase == 5) {
                                frameCount += 1;
                            } else if (phase == 6) {
                                frameCount += 1;
                            } else if (phase == 7) {
                            } else if (phase == 84) {
                                frameCount += 1;
                            }
                            break;
                    }
                    repaint();
                    try {
                        // A frame waits 30 ms plus optionSpeed, so 30, 70 or 110 ms.
                        Thread.sleep(this.optionSpeed + 30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // A queued key costs one pass of the loop: no frame is drawn and there is no
                // sleep.
                handleKeyPress();

                // Emptying the slot lets keyPressed queue the next key.
                GraphicsUtil.pendingKeyCode = 0;
            }
        }
    }

    /**
     * Loads the next level for a fresh start. It increments level, creates the player on first
     * use, resets the 20 actors' frameDelay, loads sprites and hero frames once, and puts the
     * player on the ground facing 0. It then loads the map and level data and resets the world.
     */
    private void loadLevelAssets() {
        this.level += 1;

        if (this.world.player == null) {
            this.world.player = new Player2(this, 1);
        }
        Player2 player = this.world.player;
        for (int i = 0; i < 20; i++) {
            if (player.actors[i] == null) {
                player.actors[i] = new FrameRect();
            } else {
                player.actors[i].frameDelay = 0;
            }
        }

        for (int i = 0; i < 8; i++) {
            if (player.sprites[i] == null) {
                player.sprites[i] = GraphicsUtil.loadImage(new StringBuffer().append("Other/Other").append(i).toString());
            }
        }
        if (player.heroImages == null) {
            player.heroImages = GraphicsUtil.loadImageSequence("Hero/Hero.png", player.spriteSetId);
        }

        player.moveSpeed = 2;

        player.fallStartY = -1;
        player.land(0);

        // loadMap gets mode 0 here and mode 1 from onLevelClear.
        this.stageScene.loadMap(this.level, 0);

        this.stageScene.loadLevel(this.level);

        this.world.resetLevel();
    }

    /**
     * Starts play at level + 1. It loads the shared HUD images once, calls loadLevelAssets, loads
     * the stage's start banner, starts the world, and sets phase 1 with frameCount 0. Callers set
     * level to one less than the level wanted.
     */
    public final void initLevel() {
        if (this.uiImages == null) {
            this.uiImages = new Image[17];

            // The condition passes only for slots 0 to 3 here. renderFrame loads slots 13 to 16
            // itself when they are first needed.
            for (int i = 0; i < 13; i++) {
                if ((i <= 3) || (i >= 13)) {
                    this.uiImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("UI/UI_").append(i).toString());
                }
            }
        }
        if (this.yellowNumbers == null) {
            this.yellowNumbers = new Image[10];

            for (int i = 0; i < 10; i++) {
                this.yellowNumbers[i] = GraphicsUtil.loadImage(new StringBuffer().append("Num/YellBlue_").append(i).toString());
            }
        }
        if (this.pinkNumbers == null) {
            this.pinkNumbers = new Image[10];

            for (int i = 0; i < 10; i++) {
                this.pinkNumbers[i] = GraphicsUtil.loadImage(new StringBuffer().append("Num/Pink_").append(i).toString());
            }
        }

        loadLevelAssets();
        String startImageName = "";
        if (this.startLevelImages == null) {
            this.startLevelImages = new Image[3];
        }

        // Stage banner by level: 1-10 uses Start_1, 11-20 Start_2, and so on up to 41-50 with
        // Start_5.
        if (this.level < 11) {
            startImageName = "ChangLevel/Start_1";
        } else if (this.level < 21) {
            startImageName = "ChangLevel/Start_2";
        } else if (this.level < 31) {
            startImageName = "ChangLevel/Start_3";
        } else if (this.level < 41) {
            startImageName = "ChangLevel/Start_4";
        } else if (this.level < 51) {
            startImageName = "ChangLevel/Start_5";
        }

        System.out.println(new StringBuffer().append("name==========================").append(startImageName).toString());
        this.startLevelImages[2] = GraphicsUtil.loadImage(startImageName);

        this.world.startLevel();

        phase = 1;
        frameCount = -1;
        frameCount = 0;

        // Only the constructor's call runs with state 0. It resets the title animation, places the
        // snowflakes and loads the GameOver frames that the title screen draws.
        if (this.state == 0) {
            this.titleFrame = 0;
            for (int i = 0; i < 50; i++) {
                this.snowflakes[i].posX = 0;

                this.snowflakes[i].posY = 0;
            }
            for (int i = 0; i < 50; i++) {
                this.snowflakes[i].posX = ((short) (GraphicsUtil.randomBelow(240) - 30));
                GraphicsUtil.randomBelow(300);

                GraphicsUtil.randomBelow(2);

                this.snowflakes[i].posY = ((short) GraphicsUtil.randomBelow(3));
                GraphicsUtil.randomBelow(3);

                GraphicsUtil.randomBelow(3);

                GraphicsUtil.randomBelow(7);
            }

            this.titleBlinkTimer = 0;

            frameCount = 0;
            if (this.gameOverImages == null) {
                this.gameOverImages = new Image[14];
                for (int i = 0; i < 14; i++) {
                    this.gameOverImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("GameOver/GameOver_").append(i).toString());
                }
            }
        }

        System.out.println("rrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrRRRRRRRRRRRRRRRRRRR");
    }

    /**
     * Advances to the next level without leaving play. It loads the map in mode 1 (level data only
     * on level 50), resets the world, clears the player's grab, dying and input state, and starts
     * phase 2. In phase 2, run() scrolls the new level in from above and then starts it.
     */
    public final void onLevelClear() {
        this.level += 1;

        System.out.println("@@@@@@@@@@@@@@@@@@-------过关升级加载--------###################" + this.level);
        this.stageScene.loadMap(this.level, 1);
        if (this.level == 50) {
            this.stageScene.loadLevel(this.level);
        }
        this.world.resetLevel();

        Player2 player = this.world.player;

        player.introPlaying = true;

        player.hurtTimer = 0;

        player.dying = false;

        player.grabbing = false;

        player.inputMask = 0;
        phase = 2;
        frameCount = 0;

        // The next level scrolls in from above
        this.stageScene.scrollOffset = (-GraphicsUtil.height);

        for (int i = 0; i < 20; i++) {
            this.world.player.actors[i].frameDelay = 0;
        }

        this.mapImagePending = true;
    }

    /**
     * Switches to the game-over phase from frame 0, and resets the idle counter.
     */
    public final void onGameOver() {
        phase = 5;
        this.idleCounter = 0;
        frameCount = 0;
        // The frames are loaded only if the array was never created. Frames freed one by one are
        // reloaded by renderFrame.
        if (this.gameOverImages == null) {
            this.gameOverImages = new Image[14];
            for (int i = 0; i < 14; i++) {
                this.gameOverImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("GameOver/GameOver_").append(i).toString());
            }
        }
    }

    /**
     * Stage map. It draws the map picture, a lock icon on each slot not yet open, the highlight
     * picture for the selected slot (images 8 down to 4 for slots 0 to 4) and a mirrored marker
     * (TRANS_MIRROR) at the slot's position. Slot 5 shows only the marker at the start spot.
     */
    private void drawMap() {
        graphics.setColor(4619007);
        graphics.fillRect(0, 0, 240, 320);

        if (this.titleImages[8] == null) {
            this.titleImages[8] = GraphicsUtil.loadImage("Title/8");
        }
        graphics.drawImage(this.titleImages[8], 0, 0, 0);

        for (int i = 0; i < 11; i++) {
            if (this.mapIcons[i] == null) {
                this.mapIcons[i] = GraphicsUtil.loadImage(new StringBuffer().append("MenuSmallMap/").append(i).toString());
            }
        }

        graphics.drawImage(this.mapIcons[0], screenWidth / 2, 70, 17);
        graphics.drawImage(this.mapIcons[2], screenWidth / 2, 15, 17);

        if (this.stage1Pending) {
            graphics.drawImage(this.mapIcons[1], screenWidth / 2 - 7, 219, 17);
        }

        if (this.stage2Pending) {
            graphics.drawImage(this.mapIcons[1], screenWidth / 2 + 50, 188, 17);
        }

        if (this.stage3Pending) {
            graphics.drawImage(this.mapIcons[1], screenWidth / 2 - 30, 164, 17);
        }

        if (this.stage4Pending) {
            graphics.drawImage(this.mapIcons[1], screenWidth / 2 + 18, 124, 17);
        }

        if (this.mapCursor == 0) {
            graphics.drawImage(this.mapIcons[8], screenWidth / 2, 73, 17);

            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2 + 45, 250, 17);
        } else if (this.mapCursor == 1) {
            graphics.drawImage(this.mapIcons[7], screenWidth / 2, 73, 17);

            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2, 215, 17);
        } else if (this.mapCursor == 2) {
            graphics.drawImage(this.mapIcons[6], screenWidth / 2, 73, 17);

            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2 + 47, 188, 17);
        } else if (this.mapCursor == 3) {
            graphics.drawImage(this.mapIcons[5], screenWidth / 2, 73, 17);

            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2 - 20, 156, 17);
        } else if (this.mapCursor == 4) {
            graphics.drawImage(this.mapIcons[4], screenWidth / 2, 73, 17);

            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2 - 12, 120, 17);
        } else if (this.mapCursor == 5) {
            graphics.drawRegion(this.mapIcons[9], 0, 0, this.mapIcons[9].getWidth(), this.mapIcons[9].getHeight(), 2, screenWidth / 2 - 80, 240, 17);
        }

        graphics.drawImage(this.mapIcons[10], screenWidth, screenHeight, 40);
    }

    /**
     * Options screen. It loads the option images on first use, draws the cursor at y 108 + row *
     * 44 (row 2 gives 196) and the value mark for the selected row. When exitDialogOpen is 1, it
     * draws the reset dialog on top.
     */
    private void drawOptions() {
        for (int i = 1; i < 10; i++) {
            if (this.optionImages[i] == null) {
                this.optionImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("Option/").append(i).toString());
            }
        }
        if (this.optionImages[0] == null) {
            this.optionImages[0] = GraphicsUtil.loadImage("Option/BIG_Option");
        }
        graphics.drawImage(this.optionImages[0], 0, 0, 0);

        graphics.drawImage(this.optionImages[1], 120, 108 + this.optionCursor * 44, 17);

        if (this.optionCursor == 0) {
            graphics.drawImage(this.optionImages[2], screenWidth / 2 - 44, screenHeight / 2 - 51, 17);
        } else if (this.optionCursor == 1) {
            graphics.drawImage(this.optionImages[6], screenWidth / 2 - 54, screenHeight / 2 - 5, 17);
        } else if (this.optionCursor == 2) {
            graphics.drawImage(this.optionImages[9], screenWidth / 2 - 3, screenHeight / 2 + 40, 17);
        }
        System.out.println(new StringBuffer().append("g_option_speed=============").append(this.optionSpeed).toString());
        if ((this.soundMuted == 1) && (this.optionCursor == 0)) {
            graphics.drawImage(this.optionImages[5], screenWidth / 2 + 56, screenHeight / 2 - 50, 17);
        } else if ((this.soundMuted == 0) && (this.optionCursor == 0)) {
            graphics.drawImage(this.optionImages[3], screenWidth / 2 + 20, screenHeight / 2 - 50, 17);
        }
        if ((this.optionSpeed == 0) && (this.optionCursor == 1)) {
            graphics.drawImage(this.optionImages[7], screenWidth / 2 - 5, screenHeight / 2 - 5, 17);
        } else if ((this.optionSpeed == 40) && (this.optionCursor == 1)) {
            graphics.drawImage(this.optionImages[4], screenWidth / 2 + 32, screenHeight / 2 - 5, 17);
        } else if ((this.optionSpeed == 80) && (this.optionCursor == 1)) {
            graphics.drawImage(this.optionImages[8], screenWidth / 2 + 64, screenHeight / 2 - 5, 17);
        }

        if (this.exitDialogOpen == 1) {
            graphics.setColor(16777215);
            graphics.fillRoundRect(58, 75, 130, 153, 22, 22);
            graphics.setColor(8507961);
            graphics.fillRoundRect(60, 77, 126, 149, 20, 20);
            graphics.setColor(0);

            graphics.drawString(" 要进行初 ", screenWidth / 2 + 8, 90, 17);
            graphics.drawString(" 始化所有数 ", screenWidth / 2 + 8, 120, 17);
            graphics.drawString(" 据都会消失. ", screenWidth / 2 + 8, 150, 17);
            graphics.drawString(" 确认 ", screenWidth / 2 - 40, 195, 17);
            graphics.drawString(" 返回 ", screenWidth / 2 + 50, 195, 17);
        }
    }

    /**
     * Reads the four ints written by the in-game save, in the same order: lives into startLives,
     * then the three prop counts. With an empty store, or on any exception, the fields keep their
     * values.
     */
    private void loadSavedGame() {
        System.out.println("-----------------------读档-------------------");
        try {
            RecordStore store = RecordStore.openRecordStore("option_fjx", true);

            if (store.getNumRecords() > 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataStream = new DataInputStream(byteStream);

                this.startLives = dataStream.readInt();

                this.savedProp1 = dataStream.readInt();

                this.savedProp2 = dataStream.readInt();

                this.savedProp3 = dataStream.readInt();

                dataStream.close();
                byteStream.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Moves and draws the 36 flakes once per call, so the title and menu call it on every frame.
     * Flakes leaving the left side reappear at x 240, those past the right edge at x 0, and those
     * below 320 at y 0.
     */
    private void updateSnow() {
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 6; col++) {

                Rect flake = this.snowGrid[row][col];
                flake.left += flake.width;

                flake.top += flake.height;
                if (flake.left < this.gridX) {
                    flake.left = this.gridWidth;
                }
                if (flake.left > this.gridX + this.gridWidth) {
                    flake.left = this.gridX;
                }
                if (flake.top > this.gridY + this.gridHeight) {
                    flake.top = this.gridY;
                }

                if (this.snowImages[this.snowGrid[row][col].type] != null) {
                    graphics.drawImage(this.snowImages[this.snowGrid[row][col].type], this.snowGrid[row][col].left, this.snowGrid[row][col].top, 3);
                }
            }
        }
    }

    /**
     * Fills the 6x6 grid with flakes, one per cell, each placed at a random point in its cell.
     * Example for row 2, column 3: x = 3 * 40 + randomUpTo(40), from 120 to 160, and y = 2 * (320
     * / 7) + randomUpTo(53), from 90 to 143. Every flake falls 3 pixels per frame and drifts left
     * by -(randomUpTo(3) + 1).
     */
    private void initSnowGrid(int left, int top, int width, int height, int minDrift, int maxDrift) {
        this.gridX = 0;
        this.gridY = 0;
        this.gridWidth = 240;
        this.gridHeight = 320;
        for (int row = 0; row < this.gridRows; row++) {
            for (int col = 0; col < this.gridCols; col++) {

                int flakeX = this.gridX + col * (this.gridWidth / this.gridCols) + randomUpTo(this.gridWidth / this.gridCols);
                int flakeY = this.gridY + row * (this.gridHeight / (this.gridRows + 1)) + randomUpTo(this.gridHeight / this.gridRows);
                int flakeType = randomUpTo(3) + 1;
                int driftX = -(randomUpTo(3) + 1);
                Rect[] rowFlakes = this.snowGrid[row];
                int fallSpeed = 3;
                Rect flake;
                (flake = new Rect(this)).left = flakeX;
                flake.top = flakeY;
                flake.width = driftX;
                flake.height = fallSpeed;
                flake.type = flakeType;
                rowFlakes[col] = flake;
            }
        }

        for (int i = 0; i < this.snowImages.length; i++) {
            if (this.snowImages[i] == null) {
                this.snowImages[i] = GraphicsUtil.loadImage(new StringBuffer().append("snow").append(i).toString());
            }
        }
    }

    /**
     * Scales the top 16 bits of a random int by 65535 / range, and a range of 0 is treated as 1.
     * For range 40 the divisor is 1638, so results run from 0 to 40, with 40 only for the top
     * value 65535.
     */
    private static int randomUpTo(int range) {
        int value = random.nextInt();

        int result = (value >>> 16 & 0xFFFF) / (65535 / (range == 0 ? 1 : range));

        return result;
    }

    /**
     * Writes the four stage-cleared flags as the single record of "guanqia", in the order the
     * constructor reads them. DataOutputStream stores each boolean as one byte, 4 bytes in all.
     * Failures are printed and the stored record is left as it was.
     */
    private void saveProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore("guanqia", true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            System.out.println("-----存关卡------11111111-----open_a----" + this.stage1Cleared);

            System.out.println("-----存关卡------22222222-----open_b----" + this.stage2Cleared);

            System.out.println("-----存关卡------33333333-----open_c----" + this.stage3Cleared);

            System.out.println("-----存关卡------44444444-----open_d----" + this.stage4Cleared);

            dataStream.writeBoolean(this.stage1Cleared);

            dataStream.writeBoolean(this.stage2Cleared);

            dataStream.writeBoolean(this.stage3Cleared);

            dataStream.writeBoolean(this.stage4Cleared);

            byte[] data = byteStream.toByteArray();

            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            dataStream.close();
            byteStream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
