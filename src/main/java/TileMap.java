/*
 * Loads and draws a level's tile backdrop. loadLevel picks the tileset and background images by
 * level number. loadMap reads a .kad grid file into a pair of tile and attribute layers. render
 * and renderScrolling paint a background image and then the tile grid over it. loadLevel and
 * loadMap must both run before drawing, because drawing needs the images, layer1 or layer3, and
 * the tileWidth, tileHeight, rows and columns read from the file. getTile answers lookups from
 * layer2, and on level 50 a boss image slides down into view.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    int bossY;
    int columns;
    int frameCounter;
    /**
     * Tile numbers from the last loadMap with layerType 0; 0 means an empty cell, and n draws
     * tileset cell n - 1.
     */
    short[][] layer1;
    /**
     * Attribute grid from the same file as layer1; getTile reads it, so it must be loaded before
     * any lookup.
     */
    short[][] layer2;
    /**
     * layer3 and layer4 are the tile and attribute grids from a loadMap with layerType 1;
     * renderScrolling draws layer3.
     */
    short[][] layer3;
    short[][] layer4;
    int rows;
    /**
     * Vertical shift used by renderScrolling; nothing in this class changes it.
     */
    int scrollOffset;
    int tileHeight;
    /**
     * A sheet of tileWidth by tileHeight cells, numbered left to right and then top to bottom.
     */
    Image tileset;
    /**
     * Sheet used instead of tileset when render decides the level is frozen.
     */
    Image tilesetAlt;
    int tileWidth;
    SnowGameCanvas game;
    Image background;
    Image backgroundAlt;
    private Image bossImage;
    Image[] raniFrames;
    int mode;
    boolean loaded;
    int lastLevel;

    /**
     * bossY starts at -72 and render steps it toward 10 on the boss level. mode starts at -2.
     */
    public TileMap(final SnowGameCanvas game) {
        this.tileset = null;
        this.background = null;
        this.tilesetAlt = null;
        this.backgroundAlt = null;
        this.raniFrames = null;
        this.bossImage = null;
        this.mode = -2;
        this.loaded = false;
        this.frameCounter = 0;
        this.lastLevel = 0;
        this.bossY = -72;
        this.game = game;
    }

    /**
     * Drops the old images first, so they can be reclaimed before the new ones load. Level 50
     * loads 15 Rani frames, the boss image and the 5_boss sheet. Other levels use sheet (level -
     * 1) / 10 + 1: levels 1 to 10 get sheet 1 and level 23 gets sheet 3. Backgrounds follow
     * different cutoffs: 1bg below 10, 11bg for 10 to 19, and so on up to 41bg.
     */
    public final void loadLevel(final int level) {
        if (this.tileset != null) {
            this.tileset = null;
        }
        if (this.tilesetAlt != null) {
            this.tilesetAlt = null;
        }
        if (this.background != null) {
            this.background = null;
        }
        if (this.backgroundAlt != null) {
            this.backgroundAlt = null;
        }
        System.out.println("***=----******---------lv---------########### " + level);
        if (level == 50) {
            System.out.println("ASDGASDGASDGASDGASDGASDGASDGASDGASDGASDGASDGASDGASDG");
            this.raniFrames = new Image[15];
            for (int i = 0; i < this.raniFrames.length; ++i) {
                this.raniFrames[i] = GraphicsUtil.loadImage("Rani/" + i);
            }
            this.bossImage = GraphicsUtil.loadImage("FloorBoss/" + "FloorBoss5_3");
            this.tileset = GraphicsUtil.loadImage("DataMap/5_boss");
            this.tilesetAlt = GraphicsUtil.loadImage("DataMap/5_boss");
            System.out.println("@@@@-------2222222222222222222------@@@@");
            // Inside this branch the level is 50, so the chain always ends on the last case, which
            // loads 50bg and 50bg_1.
            if (level < 10) {
                this.background = GraphicsUtil.loadImage("DataMap/1bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/1bg");
            } else if (level < 20) {
                this.background = GraphicsUtil.loadImage("DataMap/11bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/11bg");
            } else if (level < 30) {
                this.background = GraphicsUtil.loadImage("DataMap/21bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/21bg");
            } else if (level < 40) {
                this.background = GraphicsUtil.loadImage("DataMap/31bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/31bg");
            } else if (level < 50) {
                this.background = GraphicsUtil.loadImage("DataMap/41bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/41bg");
            }
            else if (level == 50) {
                this.background = GraphicsUtil.loadImage("DataMap/50bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/50bg_1");
            }
        }
        else {
            System.out.println("aasaPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
            this.tileset = GraphicsUtil.loadImage("DataMap/" + ((level - 1) / 10 + 1));
            this.tilesetAlt = GraphicsUtil.loadImage("DataMap/" + ((level - 1) / 10 + 1));
            if (level < 10) {
                this.background = GraphicsUtil.loadImage("DataMap/1bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/1bg");
            } else if (level < 20) {
                this.background = GraphicsUtil.loadImage("DataMap/11bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/11bg");
            } else if (level < 30) {
                this.background = GraphicsUtil.loadImage("DataMap/21bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/21bg");
            } else if (level < 40) {
                this.background = GraphicsUtil.loadImage("DataMap/31bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/31bg");
            } else if (level < 50) {
                this.background = GraphicsUtil.loadImage("DataMap/41bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/41bg");
            } else if (level == 50) {
                this.background = GraphicsUtil.loadImage("DataMap/50bg");
                this.backgroundAlt = GraphicsUtil.loadImage("DataMap/50bg_1");
            }
        }
    }

    /**
     * Reads /DataMap/<level>.kad from the classpath. It returns 1 when the resource is missing, 2
     * when it reports no bytes available, and 0 otherwise, including after an IOException, which
     * is only printed. The file holds five header bytes, then rows times columns tile shorts row
     * by row, then the same number of attribute shorts.
     */
    public final int loadMap(final int level, final int layerType) {
        try {
            final InputStream inputStream;
            if ((inputStream = getClass().getResourceAsStream("/DataMap/" + level + ".kad")) == null) {
                return 1;
            }
            final int available;
            // available() is taken as the whole file size. readFully then throws if the stream
            // ends early, and that lands in the catch.
            if ((available = inputStream.available()) == 0) {
                inputStream.close();
                return 2;
            }
            final byte[] buffer = new byte[available];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            final int[] off = new int[1];
            this.tileWidth = Resources.readByte(buffer, off);
            this.tileHeight = Resources.readByte(buffer, off);
            this.rows = Resources.readByte(buffer, off);
            this.columns = Resources.readByte(buffer, off);
            // header value that is read but not used
            Resources.readByte(buffer, off);
            final short[][] tiles = new short[this.rows][this.columns];
            final short[][] attributes = new short[this.rows][this.columns];
            for (int row = 0; row < this.rows; ++row) {
                for (int col = 0; col < this.columns; ++col) {
                    tiles[row][col] = Resources.readShort(buffer, off);
                }
            }
            for (int row = 0; row < this.rows; ++row) {
                for (int col = 0; col < this.columns; ++col) {
                    attributes[row][col] = Resources.readShort(buffer, off);
                }
            }
            // layerType 0 fills layer1 and layer2. layerType 1 fills layer3 and layer4 and reloads
            // backgroundAlt. Any other value still overwrites tileWidth, tileHeight, rows and
            // columns but stores no grid.
            if (layerType == 0) {
                if (this.layer1 != null) {
                    this.layer1 = null;
                }
                if (this.layer2 != null) {
                    this.layer2 = null;
                }
                this.layer1 = new short[this.rows][this.columns];
                this.layer2 = new short[this.rows][this.columns];
                // arraycopy copies row references, so each layer ends up holding the parsed row
                // arrays; the empty rows allocated just above are replaced.
                System.arraycopy(tiles, 0, this.layer1, 0, this.rows);
                System.arraycopy(attributes, 0, this.layer2, 0, this.rows);
                return 0;
            }
            if (layerType == 1) {
                if (this.layer3 != null) {
                    this.layer3 = null;
                }
                if (this.layer4 != null) {
                    this.layer4 = null;
                }
                this.layer3 = new short[this.rows][this.columns];
                this.layer4 = new short[this.rows][this.columns];
                System.arraycopy(tiles, 0, this.layer3, 0, this.rows);
                System.arraycopy(attributes, 0, this.layer4, 0, this.rows);
                System.out.println("@@@@-------33333333333333333333-----@@@@");
                // The same cutoffs as loadLevel apply here, but level 50 and above leave
                // backgroundAlt unchanged.
                if (level < 10) {
                    this.backgroundAlt = GraphicsUtil.loadImage("DataMap/1bg");
                } else if (level < 20) {
                    this.backgroundAlt = GraphicsUtil.loadImage("DataMap/11bg");
                } else if (level < 30) {
                    this.backgroundAlt = GraphicsUtil.loadImage("DataMap/21bg");
                } else if (level < 40) {
                    this.backgroundAlt = GraphicsUtil.loadImage("DataMap/31bg");
                } else if (level < 50) {
                    this.backgroundAlt = GraphicsUtil.loadImage("DataMap/41bg");
                }
            }
            return 0;
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Level 50 shows background for the first 182 frames of SnowGameCanvas.frameCount, then
     * backgroundAlt with the boss image at bossY. Both phases draw layer1 with the main tileset.
     */
    public final void render() {
        boolean frozen = false;
        if (this.game.level == 50) {
            if (SnowGameCanvas.frameCount <= 182) {
                // Anchor 20 is Graphics.TOP | LEFT. The background is placed 16 pixels down, while
                // the tiles start at y 0.
                GraphicsUtil.drawImageAlpha(this.background, 0, 16, 20, 255);
                this.drawTiles(GraphicsUtil.screenGraphics, 0, 0, this.layer1, this.tileset);
            } else {
                GraphicsUtil.drawImageAlpha(this.backgroundAlt, 0, 16, 20, 255);
                this.drawTiles(GraphicsUtil.screenGraphics, 0, 0, this.layer1, this.tileset);
                // One step every 100 frames until bossY reaches 10. From -72 that takes 82 steps,
                // or 8200 frames.
                if (GraphicsUtil.frameCount % 100 == 0 && this.bossY < 10) {
                    ++this.bossY;
                }
                GraphicsUtil.drawImageAlpha(this.bossImage, 0, this.bossY, 20, 255);
            }
        } else {
            // Other multiples of 10 ignore the world's frozen flag and use their own timer. After
            // frame 222 they always use the alternate images. From 177 to 222 they alternate in
            // blocks of four frames: 180 to 183 are frozen (180 / 4 = 45, odd) and 184 to 187 are
            // not.
            if (this.game.level != 0 && this.game.level % 10 == 0) {
                if (SnowGameCanvas.frameCount > 222 || (SnowGameCanvas.frameCount > 176 && SnowGameCanvas.frameCount / 4 % 2 == 1)) {
                    frozen = true;
                }
            } else if (this.game.world.frozen) {
                frozen = true;
            }
            if (frozen) {
                GraphicsUtil.drawImageAlpha(this.backgroundAlt, 0, 16, 20, 255);
                this.drawTiles(GraphicsUtil.screenGraphics, 0, 0, this.layer1, this.tilesetAlt);
            } else {
                GraphicsUtil.drawImageAlpha(this.background, 0, 16, 20, 255);
                this.drawTiles(GraphicsUtil.screenGraphics, 0, 0, this.layer1, this.tileset);
            }
        }
    }

    /**
     * Draws two screens stacked vertically: layer3 over backgroundAlt at scrollOffset, and layer1
     * over background one screen height lower. With scrollOffset 0 the layer3 screen fills the
     * view; with scrollOffset equal to minus the height, the layer1 screen does.
     */
    public final void renderScrolling() {
        GraphicsUtil.drawImageAlpha(this.background, 0, GraphicsUtil.height + this.scrollOffset + 16, 20, 255);
        this.drawTiles(GraphicsUtil.screenGraphics, 0, GraphicsUtil.height + this.scrollOffset + 0, this.layer1, this.tileset);
        GraphicsUtil.drawImageAlpha(this.backgroundAlt, 0, this.scrollOffset + 16, 20, 255);
        this.drawTiles(GraphicsUtil.screenGraphics, 0, this.scrollOffset + 0, this.layer3, this.tileset);
    }

    /**
     * For each non-zero cell it clips to that cell and draws the whole sheet shifted so that cell
     * n - 1 lands under the clip. For example, with 16-pixel tiles on a 128-wide sheet there are 8
     * cells per row, so value 11 is index 10, at column 2 and row 1, and the sheet is drawn 32
     * pixels left and 16 up of the cell. The clip is then reset to originX by height.
     */
    private void drawTiles(final Graphics graphics, final int x, final int y, final short[][] grid, final Image image) {
        for (int row = 0; row < this.rows; ++row) {
            for (int col = 0; col < this.columns; ++col) {
                if (grid[row][col] != 0) {
                    graphics.setClip(x + col * this.tileWidth, y + row * this.tileHeight, this.tileWidth, this.tileHeight);
                    final int tileIndex = grid[row][col] - 1;
                    final int tilesPerRow = image.getWidth() / this.tileWidth;
                    graphics.drawImage(image, x + col * this.tileWidth - tileIndex % tilesPerRow * this.tileWidth, y + row * this.tileHeight - tileIndex / tilesPerRow * this.tileHeight, 20);
                    graphics.setClip(0, 0, GraphicsUtil.originX, GraphicsUtil.height);
                }
            }
        }
    }

    /**
     * Takes tile coordinates and returns layer2[y][x]. Out of range gives -1 for x < 0, -2 for y <
     * 0, -3 for x past the width of row 0 and -4 for y past the row count, checked in that order.
     * layer2 is only filled by a loadMap with layerType 0.
     */
    public final int getTile(final int x, final int y) {
        if (x < 0) {
            return -1;
        }
        if (y < 0) {
            return -2;
        }
        if (x >= this.layer2[0].length) {
            return -3;
        }
        if (y >= this.layer2.length) {
            return -4;
        }
        return this.layer2[y][x];
    }
}
