import javax.microedition.lcdui.Image;

/**
 * Base of the monsters and bosses in GameLevel.sprites. A subclass draws itself in render() and
 * runs its own AI in tick(); once kicked (flag bit 1) the sprite is a rolling snowball that
 * updateRolling() moves and drawRolling() shows.
 */
public abstract class Actor {
    /** Global y offset of the level intro; GameLevel raises it to 0. */
    static int resetY;
    static int counterI;
    static int counterH;

    /** Per-tick dy of the knocked-away arc: rising below 71, falling above it. */
    static int[] directionTable = new int[142];

    SnowGameCanvas stage;
    Image[] frames;
    int index;
    int itemType;
    int posX;
    int posY;
    int facing;
    int progress;
    int state;
    int speed;
    int fallTicks;
    int walkDir;
    int catches;
    int kind;
    int category;
    int variant;
    int jumpCount = -1;
    int maxY;
    int rowIndex;
    int hopCount;
    int waitTicks;
    int offsetY;
    int imageIndex;
    int frameOffsetX;
    int frameOffsetY;
    int transform;
    int frameExtra;
    int drawAnchor;
    int drawAlpha;
    int nextState = -1;
    int pendingState = -1;
    int fallStartY = -1;
    int landState;
    int frameCount;
    int targetY;
    int mode;
    int driftDir;
    int offsetX;
    int offsetY2;
    int weight;
    int spinCounter;
    int extraCount;
    int mark;
    int spare;
    int[] tmpBuffer = new int[1];
    boolean visible = true;
    boolean visibleOnly;
    boolean blocked;
    boolean paused;
    boolean grounded;
    boolean exited;
    boolean blinking;
    boolean hidden;
    boolean finished;
    boolean dirty;

    private int flags;
    private int boundsLeft;
    private int boundsTop;
    private int boundsWidth;
    private int boundsHeight;

    abstract void placeAt(int x, int y, int direction);

    abstract void launchAt(int x, int y, int direction);

    abstract void render();

    abstract int tick();

    abstract int collideWithPlayer();

    abstract void knockAway(int cause, int spriteIndex);

    abstract void checkHitBy(int spriteIndex);

    abstract int getCenterX();

    abstract int getCenterY();

    abstract int getWidth();

    abstract int getHeight();

    abstract boolean addSnow(int amount);

    abstract boolean isSnowed();

    static int getHitboxWidth() {
        return 24;
    }

    static int getHitboxHeight() {
        return 24;
    }

    final void translate(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    final void setY(int y) {
        posY = y;
    }

    final void setBounds(int left, int top, int width, int height) {
        boundsLeft = left;
        boundsTop = top;
        boundsWidth = width;
        boundsHeight = height;
    }

    int getBoxLeft() {
        return boundsLeft;
    }

    int getBoxTop() {
        return boundsTop;
    }

    int getBoxWidth() {
        return boundsWidth;
    }

    int getBoxHeight() {
        return boundsHeight;
    }

    /** Bit 1: kicked and rolling in a slot of GameLevel.spriteSlots. */
    final int getFlags() {
        return flags;
    }

    final void markFinished() {
        finished = true;
    }

    void checkCatch() {
    }

    /** Push states: 1 and 2 move left, 3 and 4 move right, 0 stops. */
    final void setState(int pushState) {
        state = pushState;
        if (pushState == 1 || pushState == 2) {
            walkDir = 0;
        } else if (pushState == 3 || pushState == 4) {
            walkDir = 1;
        }
    }

    /** Landable tiles, as MovableEntity.canTrigger: 1, 7, 41, 51 and half of 42 and 52. */
    final boolean isBlockedTile(int tile, int x) {
        int tileWidth = stage.stageScene.tileWidth;
        int tileStart = x / tileWidth * tileWidth;
        switch (tile) {
            case 1:
            case 7:
            case 41:
            case 51:
                return true;
            case 42:
                return x > tileStart + tileWidth / 2 && x <= tileStart + tileWidth;
            case 52:
                return x >= tileStart && x < tileStart + tileWidth / 2;
        }
        return false;
    }

    /** 2 when the player stands on a higher row, 1 on the same row, 0 lower. */
    final int compareRowToPlayer() {
        int tileHeight = stage.stageScene.tileHeight;
        int row = (posY - 1) / tileHeight;
        int playerRow = (stage.world.player.posY - 3) / tileHeight;
        if (playerRow < row) {
            return 2;
        }
        return playerRow == row ? 1 : 0;
    }

    /** One step of a snowball: a push in the current state, then gravity. */
    final void updateRiding() {
        if (state >= 1 && state <= 4) {
            int dx = state <= 2 ? -2 : 2;
            if (!isWallAhead(dx)) {
                translate(dx, 0);
                hopCount++;
            }
            state = 0;
        } else if (state == 5) {
            fallTicks++;
        }
        if (isOnGround()) {
            land();
        } else {
            fall();
        }
        if (posY >= GraphicsUtil.height + 32) {
            posY = -32;
        }
    }

    /** A snowball that lands after a long fall stays unpushable in state 5 for a while. */
    final void startFall() {
        state = 5;
        fallTicks = 0;
    }

    /** Kicked by the player: the snowball starts rolling in the given direction. */
    final void spawn(int direction) {
        flags |= 1;
        facing = direction;
        state = 0;
        hopCount = 0;
        fallStartY = -1;
    }

    /** The snowball bursts: it drops an item and leaves the level. */
    final void startDeath() {
        SoundPlayer.playSound(12, 0);
        stage.world.addEvent(GraphicsUtil.randomBelow(15), posX, posY - 12);
        visible = false;
        exited = true;
    }

    /**
     * A tick of a kicked snowball. It rolls 4 px a tick, falls off ledges, turns at walls and
     * bursts at a wall of the bottom floor or below the screen. It knocks away the sprites and
     * bursts the effects it meets, and carries the player when it rolls into him.
     */
    final void updateRolling() {
        GameLevel world = stage.world;
        hopCount++;
        if (!isOnGround()) {
            fall();
        } else {
            land();
            int dx = facing == 0 ? -4 : 4;
            if (!isWallAhead(dx)) {
                translate(dx, 0);
            } else if (posY >= GraphicsUtil.height - stage.stageScene.tileHeight) {
                startDeath();
                return;
            } else {
                facing = 1 - facing;
            }
        }
        if (posY >= GraphicsUtil.height + 32) {
            startDeath();
            return;
        }
        for (int i = 0; i < 20; i++) {
            if (i != index && world.sprites[i] != null && (world.sprites[i].getFlags() & 1) == 0
                    && world.sprites[i].speed != 4) {
                world.sprites[i].checkHitBy(index);
                if (exited) {
                    return;
                }
            }
        }
        for (int i = 0; i < 20; i++) {
            if (world.effects[i] != null && !world.effects[i].finished) {
                world.effects[i].onDamaged(index);
            }
        }
        Player2 player = world.player;
        if (!player.grabbing && !player.dying && player.hurtTimer == 0 && player.state2 != 3
                && player.state2 != 100 && (facing == 0 ? player.posX < posX : player.posX > posX)
                && GraphicsUtil.rectsOverlap(player.posX - 8, player.posY - 19, 16, 19, posX - 12, posY - 24, 24, 24)) {
            player.grabbing = true;
            player.grabIndex = index;
        }
    }

    final void drawRolling() {
        GraphicsUtil.drawImageAlpha(stage.world.bonusImages[3 + hopCount / 4 % 4], posX, posY + 6, 33, 255);
    }

    private boolean isWallAhead(int dx) {
        TileMap map = stage.stageScene;
        int x = posX + (dx < 0 ? -8 : 8);
        if (x < 0 || x >= map.columns * map.tileWidth) {
            return true;
        }
        int tile = map.getTile(x / map.tileWidth, (posY - 8) / map.tileHeight);
        return tile == 6 || stage.world.isBlockingTile(tile, x);
    }

    /** On a landable tile at most 4 px deep, which puts the feet back on the tile's top. */
    private boolean isOnGround() {
        TileMap map = stage.stageScene;
        int row = posY / map.tileHeight;
        if (posY < 0 || posY - row * map.tileHeight > 4
                || !isBlockedTile(map.getTile((posX - 7) / map.tileWidth, row), posX - 7)
                && !isBlockedTile(map.getTile((posX + 7) / map.tileWidth, row), posX + 7)) {
            return false;
        }
        posY = row * map.tileHeight;
        return true;
    }

    private void land() {
        if (fallStartY != -1 && posY - fallStartY > 48 && (flags & 1) == 0) {
            startFall();
        }
        fallStartY = -1;
    }

    /** Falls faster the longer the fall, up to 4 px a tick, stopping on the first floor met. */
    private void fall() {
        if (fallStartY == -1) {
            fallStartY = posY;
        }
        int distance = posY - fallStartY;
        int dy = distance < 6 ? 1 : distance < 30 ? 2 : distance < 48 ? 3 : 4;
        for (int i = 0; i < dy; i++) {
            posY++;
            if (isOnGround()) {
                land();
                return;
            }
        }
    }

    static {
        for (int i = 0; i < 142; i++) {
            directionTable[i] = (i - 71) / 12;
        }
    }
}
