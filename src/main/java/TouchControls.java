/*
 * Draws an on-screen keypad around a 240x320 game panel and holds the tables that map screen
 * rectangles to key codes. The static screen size and panel origin must be set before paint. paint
 * first blacks out everything outside the panel. In portrait it then draws the bottom keypad; in
 * landscape it draws the left and right pads. A key held in pressed is lit by clipping to its
 * rectangle and drawing the matching "down" image. pointInArea and pointInRect are the hit tests
 * for these rectangles.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TouchControls {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Top-left corner of the 240x320 game panel in screen coordinates.
     */
    public static int panelX;
    public static int panelY;
    Image bottomImage;
    private Image bottomDownImage;
    Image leftImage;
    private Image leftDownImage;
    Image rightImage;
    private Image rightDownImage;
    private Image windowsImage;
    int bottomX;
    int bottomY;
    int padX;
    int leftY;
    int rightX;
    int rightY;
    private boolean showWindows;
    boolean enabled;
    /**
     * Portrait keypad rectangles, relative to bottomX and bottomY, because paint adds those to a
     * pressed key's x and y.
     */
    int[][] keyLayout;
    int[][] keyColumns;
    int[][] dpadLayout;
    int[][] digitLayout;
    /**
     * The layout row being highlighted: index 5 is its state and index 6 counts paints. It is null
     * when no key is lit.
     */
    int[] pressed;
    /**
     * Origin of the pad that holds pressed. paint adds it to the key's x and y, and a value of 0
     * selects the left pad image.
     */
    int pressedPadX;
    int pressedPadY;
    private int pad;

    public TouchControls() {
        this.showWindows = true;
        this.enabled = true;
        // The columns hold 5, 5, 5 and 4 keys, matching keyColumns. The last column's first key
        // is 98 tall and spans two rows. Codes 48 to 57, 42 and 35 are the MIDP digit, star and
        // pound key codes.
        this.keyLayout = new int[][]{
            // [x, y, w, h, keyCode, state, counter]
            {0, 0, 78, 44, -6, 0, 0}, {0, 54, 78, 44, -3, 0, 0},
            {0, 108, 78, 44, 49, 0, 0}, {0, 162, 78, 44, 52, 0, 0},
            {0, 212, 78, 44, 55, 0, 0},
            {86, 0, 78, 44, -1, 0, 0}, {86, 54, 78, 44, -2, 0, 0},
            {86, 108, 78, 44, 50, 0, 0}, {86, 162, 78, 44, 53, 0, 0},
            {86, 212, 78, 44, 56, 0, 0},
            {172, 0, 78, 44, -7, 0, 0}, {172, 54, 78, 44, -4, 0, 0},
            {172, 108, 78, 44, 51, 0, 0}, {172, 162, 78, 44, 54, 0, 0},
            {172, 212, 78, 44, 57, 0, 0},
            {258, 0, 78, 98, -5, 0, 0}, {258, 108, 78, 44, 42, 0, 0},
            {258, 162, 78, 44, 48, 0, 0}, {258, 212, 78, 44, 35, 0, 0},
        };

        this.keyColumns = new int[][]{
            // [x, y, w, h, key count] for each column of keyLayout
            {0, 0, 81, 260, 5},
            {84, 0, 83, 260, 5},
            {170, 0, 83, 260, 5},
            {256, 0, 80, 260, 4},
        };

        this.dpadLayout = new int[][]{
            // [x, y, w, h, keyCode, state, counter]
            {10, 10, 150, 44, -6, 0, 0},
            {48, 61, 76, 46, -1, 0, 0},
            {4, 113, 78, 45, -3, 0, 0},
            {90, 113, 78, 45, -4, 0, 0},
            {45, 163, 78, 45, -2, 0, 0},
            {24, 228, 120, 65, -5, 0, 0},
        };

        this.digitLayout = new int[][]{
            // [x, y, w, h, keyCode, state, counter]
            {13, 10, 146, 42, -7, 0, 0},
            {7, 56, 43, 55, 49, 0, 0},    // '1'
            {63, 55, 43, 55, 50, 0, 0},   // '2'
            {120, 55, 43, 55, 51, 0, 0},  // '3'
            {7, 128, 43, 55, 52, 0, 0},   // '4'
            {56, 115, 59, 81, 53, 0, 0},  // '5'
            {120, 128, 43, 55, 54, 0, 0}, // '6'
            {7, 202, 43, 55, 55, 0, 0},   // '7'
            {63, 202, 43, 55, 56, 0, 0},  // '8'
            {120, 202, 43, 55, 57, 0, 0}, // '9'
            {7, 261, 43, 55, 42, 0, 0},   // '*'
            {63, 261, 43, 55, 48, 0, 0},  // '0'
            {120, 261, 43, 55, 35, 0, 0}, // '#'
        };

        this.pad = 0;
        // An IOException leaves the image that failed, and every image after it, null. The windows
        // image loads only when showWindows is set.
        try {
            this.bottomImage = Image.createImage("/n97_touch/Touch_Bottom.png");
            this.bottomDownImage = Image.createImage("/n97_touch/Touch_Bottom_Down.png");
            this.leftImage = Image.createImage("/n97_touch/Touch_Left.png");
            this.leftDownImage = Image.createImage("/n97_touch/Touch_Left_Down.png");
            this.rightImage = Image.createImage("/n97_touch/Touch_Right.png");
            this.rightDownImage = Image.createImage("/n97_touch/Touch_Right_Down.png");
            if (!this.showWindows) {
                return;
            }
            windowsImage = Image.createImage("/n97_touch/Touch_windows.png");
        } catch (IOException _ex) {
        }
    }

    public final void paint(Graphics graphics) {
        // The four fills cover the area left of the panel, above it, right of it and below it. For
        // a 360x640 screen with the panel at (60, 160), that is x < 60, y < 160, x >= 300 and y >=
        // 480.
        graphics.setClip(0, 0, panelX, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, panelX, screenHeight);
        graphics.setClip(panelX, 0, screenWidth - panelX, panelY);
        graphics.setColor(0);
        graphics.fillRect(panelX, 0, screenWidth - panelX, panelY);
        graphics.setClip(panelX + 240, panelY, screenWidth - (panelX + 240), screenHeight - panelY);
        graphics.setColor(0);
        graphics.fillRect(panelX + 240, panelY, screenWidth - (panelX + 240), screenHeight - panelY);
        graphics.setClip(panelX, panelY + 320, 240, screenHeight - (panelY + 320));
        graphics.setColor(0);
        graphics.fillRect(panelX, panelY + 320, 240, screenHeight - (panelY + 320));
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (showWindows) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the panel's middle point.
            graphics.drawImage(windowsImage, panelX + 120, panelY + 160, 3);
        }
        if (!enabled) {
            return;
        }
        // A screen of exactly 240x320 is filled by the panel and gets no keypad.
        if (screenWidth == 240 && screenHeight == 320) {
            return;
        }
        if (screenWidth < screenHeight) {
            // Anchor 20 is TOP | LEFT.
            graphics.drawImage(bottomImage, bottomX, bottomY, 20);
            if (pressed != null) {
                // The clip limits the down image to the pressed key's rectangle, so only that key
                // looks pressed.
                graphics.setClip(bottomX + pressed[0], bottomY + pressed[1], pressed[2], pressed[3]);
                graphics.drawImage(bottomDownImage, bottomX, bottomY, 20);
                pressed[6]++;
                // A key stays lit for at least four paints and is cleared only after its state has
                // returned to 0.
                if (pressed[6] > 3 && pressed[5] == 0) {
                    pressed = null;
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
        // A square screen matches neither branch and only gets the black border.
        if (screenWidth > screenHeight) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(leftImage, 0, leftY, 20);
            graphics.drawImage(rightImage, rightX, rightY, 20);
            if (pressed != null) {
                graphics.setClip(pressedPadX + pressed[0], pressedPadY + pressed[1], pressed[2], pressed[3]);
                // A pressedPadX of 0 means the pressed key is on the left panel.
                if (pressedPadX == 0) {
                    graphics.drawImage(leftDownImage, 0, leftY, 20);
                } else {
                    graphics.drawImage(rightDownImage, rightX, rightY, 20);
                }
                pressed[6]++;
                if (pressed[6] > 3 && pressed[5] == 0) {
                    pressed = null;
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * The test is strict, so a point on any edge, such as x equal to left, counts as outside.
     */
    static boolean pointInArea(int x, int y, int left, int top, int w, int h) {
        if (left < x && left + w > x && top < y && top + h > y) {
            return true;
        }
        return false;
    }

    /**
     * Same strict test, with rect read as x, y, width and height like the layout rows.
     */
    static boolean pointInRect(int x, int y, int[] rect) {
        if (rect[0] < x && rect[0] + rect[2] > x && rect[1] < y && rect[1] + rect[3] > y) {
            return true;
        }
        return false;
    }
}
