import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing, random and trig helpers shared by the game; all state is static, so one set
 * exists per application.
 */
public final class GraphicsUtil {
    public static int frameCount = 0;
    
    /** Log loading errors */
    private static boolean logErrors = true;
    
    /** Graphics context used for drawing */
    static Graphics screenGraphics;
    
    static Graphics bufferGraphics;
    
    static int pendingKeyCode;
    
    public static int originX;
    
    public static int originY;
    
    public static int width;
    
    public static int height;
    
    public static int offset;
    
    /** Random seed */
    private static int seed = 0x12345678;
    
    /** Linear congruential random state */
    private static long randomState;
    
    /** Sine lookup table for 0-90 degrees, scaled by 1000 */
    private static short[] sineTable = {
        0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 173, 190, 207, 
        224, 241, 258, 275, 292, 309, 325, 342, 358, 374, 390, 
        406, 422, 438, 453, 469, 484, 499, 515, 529, 544, 559, 
        573, 587, 601, 615, 629, 642, 656, 669, 681, 694, 707, 
        719, 731, 743, 754, 766, 777, 788, 798, 809, 819, 829, 
        838, 848, 857, 866, 874, 882, 891, 898, 906, 913, 920, 
        927, 933, 939, 945, 951, 956, 961, 965, 970, 974, 978, 
        981, 984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 1000
    };

    /**
     * Load an image from resources
     * @param name Resource name
     * @return Loaded image
     */
    public static Image loadImage(String name) {
        Image image = null;
        try {
            // The path is rooted at the resource top level and always gets a .png suffix, so name
            // is passed without an extension.
            image = Image.createImage("/" + name + ".png");
        } catch (IOException error) {
            error.printStackTrace();
            String message = "警告:不能加载" + name + ".png图片,请确认图片是否存在";
            if (logErrors) {
                System.out.println(message);
            }
        }
        // Returns null when loading fails, so callers must cope with a missing image.
        return image;
    }

    /**
     * Draw a region from a source image
     * @param x Destination X
     * @param y Destination Y
     * @param image Source image
     * @param sourceX Source X
     * @param sourceY Source Y
     * @param width Width to draw
     * @param height Height to draw
     */
    public static void drawImageRegion(int x, int y, Image image, int sourceX, int sourceY, int width, int height) {
        // Trims the source rectangle to the image so drawRegion gets valid bounds. With sourceX -5
        // and width 20 the draw becomes sourceX 0 and width 15; with a 30-wide image, sourceX 20
        // and width 20 draws 10 columns.
        int drawWidth = width;
        int drawHeight = height;
        int srcX = sourceX;
        int srcY = sourceY;
        int destX = x;
        int destY = y;
        Image sourceImage = image;

        // Clip to image boundaries
        if (srcX < 0) {
            drawWidth += srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            drawHeight += srcY;
            srcY = 0;
        }
        // Nothing is drawn when trimming leaves a zero or negative size.
        if (drawWidth > 0 && drawHeight > 0) {
            if (srcX + drawWidth > sourceImage.getWidth()) {
                drawWidth -= (srcX + drawWidth - sourceImage.getWidth());
            }
            if (srcY + drawHeight > sourceImage.getHeight()) {
                drawHeight -= (srcY + drawHeight - sourceImage.getHeight());
            }
            // Draws on the canvas graphics rather than screenGraphics, untransformed, and anchor 0
            // places it top-left.
            SnowGameCanvas.graphics.drawRegion(sourceImage, srcX, srcY, drawWidth, drawHeight, 
                                              0, destX, destY, 0);
        }
    }

    /**
     * Generate a pseudo-random number with seed
     * @param max Maximum value (exclusive)
     * @return Random number
     */
    public static int nextSeededInt(int max) {
        // The clock is mixed in on every call, so the sequence cannot be replayed from the seed.
        // max must be positive; zero throws ArithmeticException.
        seed = seed * 63641 + (int)System.currentTimeMillis();
        if (seed < 0) {
            seed = -seed;
        }
        return seed % max;
    }

    /**
     * Draw image at a fixed x of 60, anchored top-left
     * @param image Image to draw
     * @param x Position X (not used)
     * @param y Position Y
     */
    public static void drawImageAt(Image image, int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        SnowGameCanvas.graphics.drawImage(image, 60, y, 20);
    }

    /**
     * Draw image with transformation and alpha
     * @param image Image to draw
     * @param x Position X
     * @param y Position Y
     * @param transform 0 draws untransformed, 1 mirrors vertically, 2 mirrors horizontally
     * @param anchor Anchor point
     * @param alpha Alpha value (0-255)
     */
    public static void drawImageTransformed(Image image, int x, int y, int transform, int anchor, int alpha) {
        // Transform 0 takes the plain alpha path instead of drawRegion.
        if (transform == 0) {
            drawImageAlpha(image, x, y, anchor, alpha);
            return;
        }
        // The region always starts at 0,0 and covers the whole image.
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int drawHeight = imageHeight;
        int drawWidth = imageWidth;
        int flipMode = 0;
        Image sourceImage = image;
        
        if (drawWidth > 0 && drawHeight > 0) {
            if (0 < sourceImage.getWidth() && 0 < sourceImage.getHeight()) {
                if (transform == 0) {
                    flipMode = 0; // TRANS_NONE
                } else if (transform == 1) {
                    flipMode = 1; // TRANS_MIRROR_ROT180
                } else if (transform == 2) {
                    flipMode = 2; // TRANS_MIRROR
                }
                
                if (drawWidth >= sourceImage.getWidth()) {
                    drawWidth = sourceImage.getWidth();
                }
                if (drawHeight >= sourceImage.getHeight()) {
                    drawHeight = sourceImage.getHeight();
                }
                
                // Full alpha - simple draw
                if (alpha == 255) {
                    screenGraphics.drawRegion(sourceImage, 0, 0, drawWidth, drawHeight, 
                                            flipMode, x, y, anchor);
                    return;
                }
                
                // Process alpha
                int[] pixels = new int[drawWidth * drawHeight];
                // The image is first filled with the magenta key, so pixels the source leaves
                // transparent read back as the key and are cleared below.
                Image tempImage = Image.createImage(drawWidth, drawHeight);
                Graphics tempGraphics = tempImage.getGraphics();
                tempGraphics.setColor(16711935); // Magenta transparent key
                tempGraphics.fillRect(0, 0, drawWidth, drawHeight);
                tempGraphics.drawImage(sourceImage, 0, 0, 0);
                
                // Extract pixels
                tempImage.getRGB(pixels, 0, drawWidth, 0, 0, drawWidth, drawHeight);
                
                // Apply alpha channel
                for (int i = 0; i < pixels.length; i++) {
                    // The key colour, the other listed colours and pixels equal to 0 become fully
                    // transparent; every other pixel keeps its RGB with the given alpha.
                    if ((pixels[i] & 0xFFFFFF) != 16711935 && // Magenta still transparent
                        (pixels[i] & 0xFFFFFF) != 16515324 &&
                        (pixels[i] & 0xFFFFFF) != 16253176 && 
                        pixels[i] != 0) {
                        // Add alpha channel
                        pixels[i] = ((alpha & 0xFF) << 24 | 
                                    (((pixels[i] >> 16) & 255) << 16 | 
                                     ((pixels[i] >> 8) & 255) << 8 | 
                                     pixels[i] & 255));
                    } else {
                        pixels[i] = 0; // Transparent
                    }
                }
                
                // If building the blended image fails, the error is printed and nothing is drawn.
                try {
                    // processAlpha true makes the per-pixel alpha set above take effect.
                    Image processedImage = Image.createRGBImage(pixels, drawWidth, drawHeight, true);
                    screenGraphics.drawRegion(processedImage, 0, 0, drawWidth, drawHeight,
                                            flipMode, x, y, anchor);
                } catch (Exception error) {
                    error.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Draw image with alpha blending
     * @param image Image to draw
     * @param x Position X
     * @param y Position Y
     * @param anchor Anchor point
     * @param alpha Alpha value (0-255)
     */
    public static void drawImageAlpha(Image image, int x, int y, int anchor, int alpha) {
        if (screenGraphics == null) {
            screenGraphics.setColor(0);
        }
        
        // Full alpha - simple draw
        if (alpha == 255) {
            screenGraphics.drawImage(image, x, y, anchor);
            return;
        }
        
        int width = image.getWidth();
        int height = image.getHeight();
        // Each non-opaque draw allocates width*height ints and a temporary image; a 64x64 image
        // needs 4096 ints per call.
        int[] pixels = new int[width * height];
        Image tempImage = Image.createImage(width, height);
        Graphics tempGraphics = tempImage.getGraphics();
        tempGraphics.setColor(16711935); // Magenta transparent key
        tempGraphics.fillRect(0, 0, width, height);
        tempGraphics.drawImage(image, 0, 0, 0);
        
        // Extract pixels
        tempImage.getRGB(pixels, 0, width, 0, 0, width, height);
        
        // Apply alpha channel
        for (int i = 0; i < pixels.length; i++) {
            // Same keying as drawImageTransformed: the listed colours and 0 become transparent,
            // and everything else gets the new alpha.
            if ((pixels[i] & 0xFFFFFF) != 16711935 && // Magenta still transparent
                (pixels[i] & 0xFFFFFF) != 16515324 &&
                (pixels[i] & 0xFFFFFF) != 16253176 && 
                pixels[i] != 0) {
                // Add alpha channel
                pixels[i] = ((alpha & 0xFF) << 24 | 
                            (((pixels[i] >> 16) & 255) << 16 | 
                             ((pixels[i] >> 8) & 255) << 8 | 
                             pixels[i] & 255));
            } else {
                pixels[i] = 0; // Transparent
            }
        }
        
        try {
            Image processedImage = Image.createRGBImage(pixels, width, height, true);
            screenGraphics.drawImage(processedImage, x, y, anchor);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Set drawing color
     * @param color RGB color
     */
    public static void setScreenColor(int color) {
        screenGraphics.setColor(color);
    }

    /**
     * Check if two rectangles overlap
     * @return true if rectangles intersect
     */
    public static boolean rectsOverlap(int rect1X, int rect1Y, int rect1Width, int rect1Height, 
                                      int rect2X, int rect2Y, int rect2Width, int rect2Height) {
        // The comparisons are strict, so rectangles that only share an edge do not overlap.
        if (rect1X + rect1Width > rect2X && rect1Y + rect1Height > rect2Y &&
            rect2X + rect2Width > rect1X && rect2Y + rect2Height > rect1Y) {
            return true;
        }
        return false;
    }

    /**
     * Check if point is in a box
     * @return true if point is inside box
     */
    public static boolean isPointInBox(int pointX, int pointY, int boxX, int boxY, 
                                      int boxWidth, int boxHeight) {
        // Simplified - ignores width and height, uses a fixed 4x24 box
        if (pointX > boxX && pointX < boxX + 4 && 
            pointY > boxY && pointY < boxY + 24) {
            // Edges are exclusive, so a point exactly on boxX or boxY counts as outside.
            return true;
        }
        return false;
    }

    /**
     * Check if two rectangles intersect (bounds arrays)
     * @param bounds1 First rectangle [x, y, width, height]
     * @param bounds2 Second rectangle [x, y, width, height]
     * @return true if rectangles intersect
     */
    public static boolean rectsIntersect(int[] bounds1, int[] bounds2) {
        // Same strict test as rectsOverlap, with each array in x, y, width, height order.
        if (bounds1[0] + bounds1[2] > bounds2[0] && bounds1[1] + bounds1[3] > bounds2[1] &&
            bounds2[0] + bounds2[2] > bounds1[0] && bounds2[1] + bounds2[3] > bounds1[1]) {
            return true;
        }
        return false;
    }

    /**
     * Generate a random number below max
     * @param max Maximum value (exclusive)
     * @return Random number
     */
    public static int randomBelow(int max) {
        // randomState starts at 0, so the sequence is the same on every run. A max of 1 or less
        // returns 0 without advancing the state.
        if (max <= 1) {
            return 0;
        } else {
            // Linear congruential step. Bits 16-30 give 0..32767, so a max above 32768 never
            // yields the values at its top end.
            randomState = randomState * 0x343fdL + 0x269ec3L;
            return (int)((randomState >> 16) & 0x7fffL) % max;
        }
    }

    /**
     * Generate a random number in range
     * @param min Minimum value (inclusive)
     * @param max Maximum value (inclusive)
     * @return Random number between min and max
     */
    public static int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        // Both ends are inclusive: randomRange(3, 5) returns randomBelow(3) + 3, giving 3, 4 or 5.
        return randomBelow(max + 1 - min) + min;
    }

    /**
     * Get absolute value
     * @param value Input value
     * @return Absolute value
     */
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Draw string at anchor
     * @param text String to draw
     * @param x Position X
     * @param y Position Y
     * @param anchor Anchor point
     */
    public static void drawString(String text, int x, int y, int anchor) {
        screenGraphics.drawString(text, x, y, anchor);
    }

    /**
     * Replace the alpha of all non-transparent pixels
     * @param image Source image
     * @param alpha Alpha value (0-255)
     * @return Processed image
     */
    public static Image applyAlpha(Image image, int alpha) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        
        for (int i = 0; i < pixels.length; i++) {
            // Only process non-transparent pixels
            if (((pixels[i] >> 24) & 255) != 0) {
                // The byte cast sign-extends, but the shift drops the upper bits. Alpha 200
                // becomes byte -56, and shifting it left by 24 still leaves 0xC8 in the top byte.
                pixels[i] = ((byte)alpha << 24 | 
                            ((pixels[i] >> 16) & 255) << 16 | 
                            ((pixels[i] >> 8) & 255) << 8 | 
                            pixels[i] & 255);
            }
        }
        
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /**
     * Fill a black rectangle starting at the top edge (y = 0)
     * @param x Position X
     * @param y not used
     * @param width Width
     * @param height Height
     * @param reserved not used
     */
    public static void clearRect(int x, int y, int width, int height, int reserved) {
        screenGraphics.setColor(0);
        // Leaves the colour set to black for later draws on screenGraphics.
        screenGraphics.fillRect(x, 0, width, height);
    }

    /**
     * Fill rounded rectangle
     * @param x Position X
     * @param y Position Y
     * @param width Width
     * @param height Height
     * @param arcWidth Arc width
     * @param arcHeight Arc height
     * @param color Fill color
     */
    public static void fillRoundedRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
        screenGraphics.setColor(color);
        // Leaves the fill colour set on screenGraphics.
        screenGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * Load image sequence from naming pattern
     * @param baseName Base filename
     * @param count Number of frames
     * @return Array of images
     */
    public static Image[] loadImageSequence(String baseName, int count) {
        // Frames are named prefix + index + extension, splitting at the last dot. "snow.png" with
        // count 3 loads /snow0.png, /snow1.png and /snow2.png; a name with no dot gets the index
        // appended to the whole name.
        String prefix = null;
        String suffix = null;
        int length = baseName.length();

        // Find file extension
        for (int i = length - 1; i >= 0; i--) {
            char ch = baseName.charAt(i);
            if (ch == '.') {
                suffix = baseName.substring(i);
                prefix = baseName.substring(0, i);
                break;
            }
        }
        
        if (suffix == null) {
            prefix = baseName;
            suffix = "";
        }

        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            String filename = prefix + i + suffix;
            Image image = null;
            try {
                image = Image.createImage("/" + filename);
            } catch (IOException e) {
                System.out.println("can't load spx image Name " + filename + "\n");
            }
            // A frame that fails to load is left null rather than stopping the sequence.
            images[i] = image;
        }
        return images;
    }

    /**
     * Calculate sine using lookup table
     * @param degrees Angle in degrees
     * @return Sine value * 1000
     */
    public static int sin(int degrees) {
        // Maps any int, negatives included, into 0-359. For -30, Java's % gives -30, and (360 -
        // 30) % 360 is 330.
        int normalizedDegrees = (360 + degrees % 360) % 360;
        int result = 0;
        
        // The table has 91 entries for 0-90 degrees, and the other quadrants mirror into it.
        if (normalizedDegrees >= 0 && normalizedDegrees <= 90) {
            result = sineTable[normalizedDegrees];
        } else if (normalizedDegrees > 90 && normalizedDegrees <= 180) {
            result = sineTable[180 - normalizedDegrees];
        } else if (normalizedDegrees > 180 && normalizedDegrees <= 270) {
            result = -sineTable[normalizedDegrees - 180];
        } else if (normalizedDegrees > 270) {
            // sin(330) reads sineTable[30] and negates it, giving -499.
            result = -sineTable[360 - normalizedDegrees];
        }
        
        return result;
    }

    /**
     * Calculate cosine using lookup table
     * @param degrees Angle in degrees
     * @return Cosine value * 1000
     */
    public static int cos(int degrees) {
        // Same normalisation as sin. cos(120) reads sineTable[30] and negates it, giving -499.
        int normalizedDegrees = (360 + degrees % 360) % 360;
        int result = 0;
        
        if (normalizedDegrees >= 0 && normalizedDegrees <= 90) {
            result = sineTable[90 - normalizedDegrees];
        } else if (normalizedDegrees > 90 && normalizedDegrees <= 180) {
            result = -sineTable[normalizedDegrees - 90];
        } else if (normalizedDegrees > 180 && normalizedDegrees <= 270) {
            result = -sineTable[270 - normalizedDegrees];
        } else if (normalizedDegrees > 270) {
            result = sineTable[normalizedDegrees - 270];
        }
        
        return result;
    }

    /**
     * Draw number with font sprites (digits are 8 pixels wide)
     * @param value Number value
     * @param x Position X
     * @param y Position Y
     * @param anchor Anchor point
     * @param extraArg not used
     * @param spacing Character spacing
     * @param extraArg2 not used
     * @param fontImages Array of font digit images
     */
    public static void drawNumber(long value, int x, int y, int anchor, int extraArg, int spacing, int extraArg2, Image[] fontImages) {
        // Calculate number of digits
        int digitCount = 1;
        // After the loop, divisor is 10^digitCount: 345 gives 3 digits and divisor 1000. value
        // must be non-negative, and fontImages needs an image for each digit 0-9.
        long divisor = 10L;
        while (value > (divisor - 1L)) {
            digitCount++;
            divisor *= 10L;
        }
        
        // Calculate starting position
        int startX = 0;
        // The anchor bits follow Graphics: 8 RIGHT, 1 HCENTER, 32 BOTTOM, 2 VCENTER. Three digits
        // with spacing 2 are 24 + 4 = 28 pixels wide, so right alignment starts at x - 28.
        if ((anchor & 8) == 8) {
            // Right aligned
            startX = -((digitCount << 3) + (digitCount - 1) * spacing);
        } else if ((anchor & 1) == 1) {
            // Center aligned
            startX = -(((digitCount << 3) + (digitCount - 1) * spacing) / 2);
        }
        
        // Determine draw anchor
        int drawAnchor;
        if ((anchor & 32) == 32) {
            drawAnchor = 36; // BOTTOM | LEFT
        } else if ((anchor & 2) == 2) {
            drawAnchor = 6; // VCENTER | LEFT
        } else {
            drawAnchor = 20; // TOP | LEFT
        }

        // Draw digits starting with the most significant one
        while (divisor != 1L) {
            divisor /= 10L;
            drawImageAlpha(fontImages[(int)(value / divisor)], startX + x, y, drawAnchor, 255);
            // Drops the digit just drawn, leaving the remainder below divisor.
            value = (int)(value % divisor);
            startX += 8 + spacing;
        }
    }
}
