/*
 * Simulates and draws one player character. update runs once per tick: it reads inputMask, the
 * tiles in world2.stageScene and the sprites and effects in world2.world, then moves posX/posY,
 * switches state2 among airborne, ground, jump, death and intro, and picks an animation frame.
 * draw renders that frame along with any active projectiles in the 20-slot actors array. setFrame
 * and setFrameFromCycle map a group and a position through frameIndexTable to a frameTable row,
 * and copy its columns into the frame fields that draw reads. Throws run on the four-tick
 * throwTimer that startThrow begins. A death started by startDeath ends in respawn, which puts the
 * hero back in intro state 100.
 */
import javax.microedition.lcdui.Image;

public final class Player2 {
    public int state2; // 状态: 1=空中, 2=地面, 3=失败动画, 4=跳跃, 100=出场
    /**
     * Bit 0x2 steers toward smaller x and 0x4 toward larger x. In flight, 0x8 moves up and 0x10
     * moves down. Holding both 0x2 and 0x4 counts as no horizontal input everywhere in update.
     */
    int inputMask;
    /**
     * Read only when a projectile is launched: true gives it height 2, which selects images 2 and
     * 3 in draw, the 12x14 hit box and an addSnow amount of 96.
     */
    public boolean ducking;
    /**
     * Copied into a launched projectile's state as 2 when true and 1 when false.
     */
    public boolean aiming;
    public int stance;
    /**
     * Horizontal pixels per tick for walking, air steering and jumping. The crouched variants
     * shift it left by one, so they move twice as far.
     */
    public int moveSpeed;
    /**
     * While a jump is running, a value of 4 shows the plain airborne pose (group 2/3) instead of
     * the jump cycle. It is reset to -1 when the jump ends.
     */
    public int pendingState = -1;
    public int hurtTimer; // 无敌闪烁计数器
    public int facing; // 0=左, 1=右
    public int fallStartY; // 下落起始Y
    /**
     * While set, update pins the player to world2.world.effects[currentLevelIndex], 5 px below
     * that effect's position. Left and right input then move the effect, not the player, and the
     * tile and gravity code is skipped.
     */
    public boolean onVehicle;
    /**
     * While set, update skips gravity and tiles and runs a free four-way flying mode timed by
     * flightTimer. The flag clears itself once flightTimer reaches 496.
     */
    public boolean dying;
    /**
     * Counts ticks of the flying mode. Ticks 0-31 play the entry frames, 348-463 blink in draw,
     * 464-495 play the entry frames in reverse, and 496 ends the mode. Nothing in this class
     * resets it to 0.
     */
    public int flightTimer;
    /**
     * Reference point at the bottom of the character. Tile probes sit 3 to 7 px above posY, and
     * frame offsets such as (-16, -29) draw the image above it and to the left.
     */
    public int posX, posY;
    private int frameIndex; // 当前图像ID
    private int frameOffX, frameOffY; // 绘制偏移
    private int frameTransform, frameAnchor; // 变换, 锚点
    private int frameAlpha; // 透明度
    private int frameFlag; // 未使用
    private short[][] frameTable; // {图像ID, dx, dy, 变换, 标志, 锚点, 透明度}
    private byte[][] frameIndexTable; // 动画组 -> 帧在frameTable中的索引
    /**
     * Holds 8 images, indexed 0 to 7 by draw through effectFrameTable.
     */
    Image[] sprites; // 投射物图片
    /**
     * Indexed by frameIndex, which takes frameTable column 0 values from 0 to 67, so at least 68
     * images are needed.
     */
    Image[] heroImages;
    /**
     * Slot in world2.world.sprites that the player follows while grabbing. When that slot becomes
     * null, the grab ends with a jump.
     */
    public int grabIndex;
    public boolean grabbing;
    /**
     * Row 0 has 36 entries and row 1 has 7. FrameRect.frameIdx indexes them, so it must stay below
     * the length of the row that its frameDelay selects.
     */
    private byte[][] effectFrameTable;
    /**
     * Slots with frameDelay 0 are free. A value of 1 marks a thrown projectile. A value of 2 uses
     * effectFrameTable row 1 and a 16x16 hit box. All 20 entries must be non-null before draw or
     * launchProjectile runs.
     */
    public FrameRect[] actors;
    int spriteSetId;
    /**
     * Result of world2.world.attackNearby on the first throw tick. When true, no projectile is
     * launched and groups 19/20 are shown instead of the throw frames. startThrow clears it.
     */
    private boolean kicked;
    /**
     * Thirty-two rows of two signed values. This class fills animHeavy and animLight but never
     * reads them.
     */
    public byte[][] animHeavy;
    public byte[][] animLight;
    public int swingPhase;
    public int swingTick;
    public int jumpPhase;
    /**
     * Crouching changes several things: the walk cycle advances every 2 frames instead of every 8,
     * walking and air steering use doubled speed, and the jump takes the shorter, steeper arc.
     */
    public boolean crouching;
    /**
     * Index into world2.world.effects that is used while onVehicle is set. It starts at -1, so it
     * must be assigned before onVehicle is turned on.
     */
    public int currentLevelIndex;
    /**
     * Byte counter that advances every second orbit tick and wraps from 100 back to 0. Each of the
     * four orbit images is offset from it by 0 to 3 modulo 4, so the images rotate among
     * positions.
     */
    private byte animCounter;
    private int contactMode; // 0=无斜坡, 1=右脚下斜坡, 2=左脚下斜坡
    /**
     * Set to 1 after a snap onto a steep tile, which makes the next slope contact snap at once
     * instead of sinking 1 px per tick. Set to 2 while falling and to 0 after landing on a slope.
     */
    private int landMode;
    /**
     * 0 and 1 choose the lead-in animation of the death sequence. Both switch to 2, the shrinking
     * four-image orbit that ends in a respawn or game over.
     */
    private int deathKind;
    /**
     * Orbit radius in pixels for the death orbit. It grows by 1 every 4 ticks up to 18, then
     * shrinks back to 0.
     */
    private int attackPhase;
    /**
     * Base angle of the orbit. It grows by 16 every orbit tick and is never wrapped, so
     * GraphicsUtil.cos and sin receive an ever larger value.
     */
    private int attackAngle;
    private int attackStage; // 0=展开阶段, 1=收缩阶段
    /**
     * One-element array so that setFrameFromCycle can wrap the shared walk and crouch cycle
     * position in place.
     */
    private int[] cycleCounter;
    /**
     * One-element jump frame position. update advances it and ends the jump once it passes 7.
     */
    private int[] jumpFrame;
    /**
     * Ticks since the jump started. It selects how many pixels the jump rises on each tick.
     */
    private int jumpTicks;
    /**
     * Position within the 100-entry intro group 10 while state2 is 100.
     */
    private int introFrame;
    /**
     * -1 means no throw is running. startThrow sets it to 3, and update counts it down 3, 2, 1, 0,
     * showing frame 3 - throwTimer of the throw group each tick.
     */
    private int throwTimer;
    /**
     * Ticks since the current death phase began. It is set to -1 when the orbit starts, so the
     * increment at the end of that tick brings it to 0.
     */
    private int actionTick;
    private int age;
    /**
     * Set to 2 on each tick that a push target is found, then decremented at the end of update.
     * Normal walking resumes only once it reaches 0, so the push pose holds for one more tick
     * after contact ends.
     */
    private int cooldown;
    SnowGameCanvas world2;
    /**
     * While set, update only alternates the two frames of group 30 every 4 frames. Position and
     * state stay frozen until respawn clears the flag.
     */
    boolean introPlaying;

    /**
     * Only the fixed animation tables and a few counters are set here. Position, state2,
     * heroImages, the sprites images and the 20 actors entries are left for the caller, so draw
     * and update need them filled first.
     */
    public Player2(SnowGameCanvas canvas, int index) {
        this.spriteSetId = 68;
        this.inputMask = 0;
        this.cycleCounter = new int[1];
        this.jumpFrame = new int[1];
        this.introFrame = 0;
        this.throwTimer = -1;
        this.currentLevelIndex = -1;
        this.sprites = new Image[8];
        this.actors = new FrameRect[20];
        this.world2 = canvas; // 绑定角色所属的世界渲染场景
        this.stance = 1; // 初始动作标记
        // Each row holds image id, x offset, y offset, transform, flag, anchor and alpha. Rows
        // come in pairs that share an image, with transform 0 for facing 0 and transform 2 for
        // facing 1. For example, rows 0 and 1 both use image 0.
        this.frameTable = new short[][]{{0, -16, -29, 0, 0, 0, 255}, // = 0
            {0, -16, -29, 2, 0, 0, 255}, // = 1
            {7, -16, -29, 0, 0, 0, 255}, // = 2
            {7, -16, -29, 2, 0, 0, 255}, // = 3
            {1, -16, -29, 0, 0, 0, 255}, // = 4
            {2, -16, -29, 0, 0, 0, 255}, // = 5
            {3, -16, -29, 0, 0, 0, 255}, // = 6
            {1, -16, -29, 2, 0, 0, 255}, // = 7
            {2, -16, -29, 2, 0, 0, 255}, // = 8
            {3, -16, -29, 2, 0, 0, 255}, // = 9
            {14, -16, -29, 0, 0, 0, 255}, // = 10
            {15, -16, -29, 0, 0, 0, 255}, // = 11
            {16, -16, -29, 0, 0, 0, 255}, // = 12
            {14, -16, -29, 2, 0, 0, 255}, // = 13
            {15, -16, -29, 2, 0, 0, 255}, // = 14
            {16, -16, -29, 2, 0, 0, 255}, // = 15
            {8, -16, -29, 0, 0, 0, 255}, // = 16
            {9, -16, -29, 0, 0, 0, 255}, // = 17
            {10, -16, -29, 0, 0, 0, 255}, // = 18
            {11, -16, -29, 0, 0, 0, 255}, // = 19
            {12, -16, -29, 0, 0, 0, 255}, // = 20
            {13, -16, -29, 0, 0, 0, 255}, // = 21
            {8, -16, -29, 2, 0, 0, 255}, // = 22
            {9, -16, -29, 2, 0, 0, 255}, // = 23
            {10, -16, -29, 2, 0, 0, 255}, // = 24
            {11, -16, -29, 2, 0, 0, 255}, // = 25
            {12, -16, -29, 2, 0, 0, 255}, // = 26
            {13, -16, -29, 2, 0, 0, 255}, // = 27
            {56, -24, -44, 0, 0, 0, 255}, // = 28
            {57, -24, -44, 0, 0, 0, 255}, // = 29
            {58, -24, -44, 0, 0, 0, 255}, // = 30
            {59, -24, -44, 0, 0, 0, 255}, // = 31
            {60, -24, -44, 0, 0, 0, 255}, // = 32
            {61, -24, -44, 0, 0, 0, 255}, // = 33
            {62, -24, -44, 0, 0, 0, 255}, // = 34
            {59, -24, -44, 0, 0, 0, 255}, // = 35
            {60, -24, -44, 0, 0, 0, 255}, // = 36
            {61, -24, -44, 0, 0, 0, 255}, // = 37
            {62, -24, -44, 0, 0, 0, 255}, // = 38
            {52, -16, -29, 0, 0, 0, 255}, // = 39
            {53, -16, -29, 0, 0, 0, 255}, // = 40
            {54, -16, -29, 0, 0, 0, 255}, // = 41
            {55, -16, -29, 0, 0, 0, 255}, // = 42
            {20, -16, -29, 0, 0, 0, 255}, // = 43
            {21, -16, -29, 0, 0, 0, 255}, // = 44
            {22, -16, -29, 0, 0, 0, 255}, // = 45
            {23, -16, -29, 0, 0, 0, 255}, // = 46
            {20, -16, -29, 2, 0, 0, 255}, // = 47
            {21, -16, -29, 2, 0, 0, 255}, // = 48
            {22, -16, -29, 2, 0, 0, 255}, // = 49
            {23, -16, -29, 2, 0, 0, 255}, // = 50
            {20, -16, -29, 0, 0, 0, 255}, // = 51
            {24, -16, -29, 0, 0, 0, 255}, // = 52
            {25, -16, -29, 0, 0, 0, 255}, // = 53
            {26, -16, -29, 0, 0, 0, 255}, // = 54
            {27, -16, -29, 0, 0, 0, 255}, // = 55
            {24, -16, -29, 2, 0, 0, 255}, // = 56
            {25, -16, -29, 2, 0, 0, 255}, // = 57
            {26, -16, -29, 2, 0, 0, 255}, // = 58
            {27, -16, -29, 2, 0, 0, 255}, // = 59
            {4, -16, -29, 0, 0, 0, 255}, // = 60
            {5, -16, -29, 0, 0, 0, 255}, // = 61
            {6, -16, -29, 0, 0, 0, 255}, // = 62
            {4, -16, -29, 2, 0, 0, 255}, // = 63
            {5, -16, -29, 2, 0, 0, 255}, // = 64
            {6, -16, -29, 2, 0, 0, 255}, // = 65
            {17, -16, -29, 0, 0, 0, 255}, // = 66
            {18, -16, -29, 0, 0, 0, 255}, // = 67
            {19, -16, -29, 0, 0, 0, 255}, // = 68
            {17, -16, -29, 2, 0, 0, 255}, // = 69
            {18, -16, -29, 2, 0, 0, 255}, // = 70
            {19, -16, -29, 2, 0, 0, 255}, // = 71
            {31, -16, -29, 0, 0, 0, 255}, // = 72
            {28, -16, -29, 0, 0, 0, 255}, // = 73
            {29, -16, -29, 0, 0, 0, 255}, // = 74
            {31, -16, -29, 2, 0, 0, 255}, // = 75
            {28, -16, -29, 2, 0, 0, 255}, // = 76
            {29, -16, -29, 2, 0, 0, 255}, // = 77
            {65, -16, -29, 0, 0, 0, 255}, // = 78
            {66, -16, -29, 0, 0, 0, 255}, // = 79
            {63, -24, -35, 0, 0, 0, 255}, // = 80
            {64, -24, -35, 0, 0, 0, 255}, // = 81
            {65, -16, -29, 2, 0, 0, 255}, // = 82
            {66, -16, -29, 2, 0, 0, 255}, // = 83
            {63, -24, -35, 2, 0, 0, 255}, // = 84
            {64, -24, -35, 2, 0, 0, 255}, // = 85
            {48, -24, -35, 0, 0, 0, 255}, // = 86
            {49, -24, -35, 0, 0, 0, 255}, // = 87
            {50, -24, -35, 0, 0, 0, 255}, // = 88
            {51, -24, -35, 0, 0, 0, 255}, // = 89
            {50, -24, -35, 2, 0, 0, 255}, // = 90
            {51, -24, -35, 2, 0, 0, 255}, // = 91
            {67, -16, -29, 0, 0, 0, 255}, // = 92
            {67, -16, -29, 2, 0, 0, 255}, // = 93
            {44, -16, -27, 0, 0, 0, 255}, // = 94
            {45, -16, -27, 0, 0, 0, 255}, // = 95
            {44, -16, -27, 2, 0, 0, 255}, // = 96
            {45, -16, -27, 2, 0, 0, 255}, // = 97
            {46, -16, -29, 0, 0, 0, 255}, // = 98
            {47, -16, -29, 0, 0, 0, 255}, // = 99
            {32, -16, -29, 0, 0, 0, 255}, // = 100
            {33, -16, -29, 0, 0, 0, 255}, // = 101
            {34, -16, -37, 0, 0, 0, 255}, // = 102
            {35, -16, -37, 0, 0, 0, 255}, // = 103
            {36, -16, -37, 0, 0, 0, 255}, // = 104
            {37, -16, -37, 0, 0, 0, 255}, // = 105
            {38, -16, -37, 0, 0, 0, 255}, // = 106
            {39, -16, -29, 0, 0, 0, 255}, // = 107
            {40, -16, -29, 0, 0, 0, 255}, // = 108
            {41, -16, -29, 0, 0, 0, 255}, // = 109
            {42, -16, -29, 0, 0, 0, 255}, // = 110
            {43, -16, -29, 0, 0, 0, 255}, // = 111
            {39, -16, -29, 2, 0, 0, 255}, // = 112
            {40, -16, -29, 2, 0, 0, 255}, // = 113
            {41, -16, -29, 2, 0, 0, 255}, // = 114
            {42, -16, -29, 2, 0, 0, 255}, // = 115
            {43, -16, -29, 2, 0, 0, 255} // = 116
        };
        // Groups come in even/odd pairs chosen by facing 0/1: 0/1 standing, 2/3 airborne, 4/5
        // walking, 6/7 crouching, 8/9 jumping. Group 10 is the single 100-entry intro: 44 entries
        // climb through rows 28 to 38, then 56 entries alternate rows 39 to 42 with row 0.
        this.frameIndexTable = new byte[][]{{0}, // = 0
            {1}, // = 1
            {2}, // = 2
            {3}, // = 3
            {4, 5, 4, 6}, // = 4
            {7, 8, 7, 9}, // = 5
            {10, 11, 12, 11}, // = 6
            {13, 14, 15, 14}, // = 7
            {2, 2, 16, 17, 18, 19, 20, 21}, // = 8
            {3, 3, 22, 23, 24, 25, 26, 27}, // = 9
            {30, 28, 28, 28, 29, 29, 29, 29, 30, 30, 30, 30, 31, 31, 31, 31,
            32, 32, 32, 32, 33, 33, 33, 33, 34, 34, 34, 34, 35, 35, 35, 35,
            36, 36, 36, 36, 37, 37, 37, 37, 38, 38, 38, 38,
            39, 0, 40, 0, 41, 0, 42, 39, 0, 40, 0, 41, 0, 42,
            39, 0, 40, 0, 41, 0, 42, 39, 0, 40, 0, 41, 0, 42,
            39, 0, 40, 0, 41, 0, 42, 39, 0, 40, 0, 41, 0, 42,
            39, 0, 40, 0, 41, 0, 42, 39, 0, 40, 0, 41, 0, 42},// = 10
            {43, 44, 45, 46}, // = 11
            {47, 48, 49, 50}, // = 12
            {52, 53, 54, 55}, // = 13
            {56, 57, 58, 59}, // = 14
            {60, 61, 60, 62}, // = 15
            {63, 64, 63, 65}, // = 16
            {66, 67, 68, 67}, // = 17
            {69, 70, 71, 70}, // = 18
            {43, 72, 73, 74}, // = 19
            {47, 75, 76, 77}, // = 20
            {78, 78, 79, 79, 80, 80, 81, 81}, // = 21
            {82, 82, 83, 83, 84, 84, 85, 85}, // = 22
            {86, 87}, // = 23
            {88, 89}, // = 24
            {90, 91}, // = 25
            {92}, // = 26
            {93}, // = 27
            {94, 95}, // = 28
            {96, 97}, // = 29
            {98, 99}, // = 30
            {100, 101}, // = 31
            {102, 103, 104, 105, 106, 106}, // = 32
            {107, 107, 108, 108, 108, 109, 109, 109, 110, 110, 111, 111}}; // = 33
        // Row 0 alternates 0 and 1 in pairs, which is the two-image spin of a projectile. draw
        // adds 2 to that value for the larger projectile.
        this.effectFrameTable = new byte[][]{{0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1},
            {4, 5, 6, 7, 4, 5, 6}};
        byte[][] spriteBoxes = {{-5, -5, 7, 11}, {-2, -5, 7, 11}, {-4, -5, 14, 16}};
        this.animHeavy = new byte[][]{{8, 0}, // = 0
            {4, -1}, // = 1
            {5, -2}, // = 2
            {4, -1}, // = 3
            {3, -1}, // = 4
            {4, 0}, // = 5
            {3, 0}, // = 6
            {4, 0}, // = 7
            {2, 0}, // = 8
            {2, 0}, // = 9
            {2, 1}, // = 10
            {2, 2}, // = 11
            {1, 1}, // = 12
            {2, 1}, // = 13
            {1, 1}, // = 14
            {2, 1}, // = 15
            {1, 1}, // = 16
            {1, 1}, // = 17
            {1, 2}, // = 18
            {1, 2}, // = 19
            {1, 2}, // = 20
            {1, 2}, // = 21
            {1, 2}, // = 22
            {1, 2}, // = 23
            {0, 2}, // = 24
            {0, 3}, // = 25
            {0, 2}, // = 26
            {0, 3}, // = 27
            {0, 3}, // = 28
            {0, 3}, // = 29
            {0, 3}, // = 30
            {0, 0}}; // = 31
        this.animLight = new byte[][]{{8, 0}, // = 0
            {8, -1}, // = 1
            {8, -1}, // = 2
            {8, -1}, // = 3
            {8, -1}, // = 4
            {8, 0}, // = 5
            {8, 0}, // = 6
            {8, 0}, // = 7
            {3, 1}, // = 8
            {3, 2}, // = 9
            {3, 1}, // = 10
            {3, 2}, // = 11
            {1, 1}, // = 12
            {2, 1}, // = 13
            {1, 1}, // = 14
            {2, 1}, // = 15
            {1, 1}, // = 16
            {1, 2}, // = 17
            {1, 1}, // = 18
            {1, 2}, // = 19
            {1, 2}, // = 20
            {1, 2}, // = 21
            {1, 2}, // = 22
            {1, 2}, // = 23
            {0, 2}, // = 24
            {1, 3}, // = 25
            {0, 2}, // = 26
            {1, 3}, // = 27
            {0, 3}, // = 28
            {0, 3}, // = 29
            {0, 3}, // = 30
            {0, 0}}; // = 31
    }

    public final void draw() {
        // Drawing happens only while GameLevel.playerActive is set, the same gate the per-tick
        // update uses.
        if (!GameLevel.playerActive) {
            return;
        }
        // The orbit draws four images around (posX, posY - 16), each at attackPhase times the
        // cos/sin result divided by 1000. The angles are attackAngle plus 0, 90, 180 and 270. The
        // hero image itself is not drawn during the orbit.
        if (this.state2 == 3 && this.deathKind == 2) {
            // Worked example: if attackPhase is 18 and cos returns 1000 for the angle, the image
            // sits 18 * 1000 / 1000 = 18 px to the right of posX.
            int n = this.posX + this.attackPhase * GraphicsUtil.cos(this.attackAngle) / 1000;
            int n2 = this.posY - 16 + this.attackPhase * GraphicsUtil.sin(this.attackAngle) / 1000;
            GraphicsUtil.drawImageAlpha(world2.world.extraImages[this.animCounter % 4], n, n2, 3, 255);
            n = this.posX + this.attackPhase * GraphicsUtil.cos(this.attackAngle + 90) / 1000;
            n2 = this.posY - 16 + this.attackPhase * GraphicsUtil.sin(this.attackAngle + 90) / 1000;
            GraphicsUtil.drawImageAlpha(world2.world.extraImages[(this.animCounter + 1) % 4], n, n2, 3, 255);
            n = this.posX + this.attackPhase * GraphicsUtil.cos(this.attackAngle + 180) / 1000;
            n2 = this.posY - 16 + this.attackPhase * GraphicsUtil.sin(this.attackAngle + 180) / 1000;
            GraphicsUtil.drawImageAlpha(world2.world.extraImages[(this.animCounter + 2) % 4], n, n2, 3, 255);
            n = this.posX + this.attackPhase * GraphicsUtil.cos(this.attackAngle + 270) / 1000;
            n2 = this.posY - 16 + this.attackPhase * GraphicsUtil.sin(this.attackAngle + 270) / 1000;
            GraphicsUtil.drawImageAlpha(world2.world.extraImages[(this.animCounter + 3) % 4], n, n2, 3, 255);
        } else {
            // Each active actor is drawn at its own x and y with anchor 3 and full alpha, before
            // the hero, so the hero is painted over them.
            for (int i = 0; i < 20; ++i) {
                if (this.actors[i].frameDelay != 0) {
                    // Row 0 of effectFrameTable gives 0 or 1, and height other than 1 adds 2, so images
                    // 0 to 3 are used. Row 1 gives 4 to 7. Together they fill the 8-entry sprites
                    // array.
                    int n3 = this.effectFrameTable[0][this.actors[i].frameIdx] + ((this.actors[i].height == 1) ? 0 : 2);
                    // frameDelay 2 overrides the row-0 choice with row 1, so those actors ignore
                    // height.
                    if (this.actors[i].frameDelay == 2) {
                        n3 = this.effectFrameTable[1][this.actors[i].frameIdx];
                    }
                    // A width of 0 draws untransformed, and any other value passes transform 2.
                    GraphicsUtil.drawImageTransformed(this.sprites[n3], this.actors[i].x, this.actors[i].y, (this.actors[i].width == 0) ? 0 : 2, 3, 255);
                }
            }
            // Two blinks share this test. While dying, the sprite shows only on odd flightTimer
            // values from 348 to 463. While hurtTimer is nonzero, it shows only on odd hurtTimer
            // values, so the 96 set after a respawn gives 48 visible ticks.
            if ((!this.dying || this.flightTimer < 348 || this.flightTimer >= 464 || this.flightTimer % 2 != 0) && (this.hurtTimer == 0 || this.hurtTimer % 2 != 0)) {
                // The offsets, transform, anchor and alpha come from the frameTable row last
                // selected by setFrame or setFrameFromCycle.
                GraphicsUtil.drawImageTransformed(this.heroImages[this.frameIndex], this.posX + this.frameOffX, this.posY + this.frameOffY, this.frameTransform, this.frameAnchor, this.frameAlpha);
            }
        }
    }

    /**
     * The order of checks matters. Intro, death, vehicle, grab, intro-drop and flight each return
     * early, so only ordinary play reaches gravity, tile contact, the per-state movement, the
     * throw countdown, the cooldown and the screen wrap.
     */
    public final void update() {
        if (!GameLevel.playerActive) {
            return;
        }
        if (this.introPlaying) {
            this.setFrame(30, GraphicsUtil.frameCount / 4 % 2);
            return;
        }
        // Death timeline for deathKind 0: ticks 0-15 flash group 31, 16-29 keep flashing while
        // rising 2 px per tick (28 px in total), and 30-49 flash more slowly. Ticks 50-73 play
        // group 32 frames 0-5, and tick 74 starts the orbit 8 px higher. For deathKind 1, ticks
        // 16-63 play group 33 frames 0-11 and tick 64 starts the orbit 8 px lower.
        if (this.state2 == 3) {
            if (this.deathKind == 2) {
                this.attackAngle += 16;
                // Tick 0 is skipped so that animCounter does not jump as soon as the orbit begins.
                if (this.actionTick % 2 == 0 && this.actionTick != 0
                        && ++this.animCounter > 99) {
                    this.animCounter = 0;
                }
                // The radius changes every 4th tick, so it grows for 18 * 4 = 72 ticks and shrinks
                // for about another 72 before the collapse test fires.
                if (this.actionTick % 4 == 0 && this.actionTick != 0) {
                    if (this.attackStage == 0) {
                        ++this.attackPhase;
                        if (this.attackPhase >= 18) {
                            this.attackStage = 1;
                        }
                    } else {
                        --this.attackPhase;
                    }
                }
                // When the orbit collapses, one GameLevel.lives unit is spent to respawn. At
                // 0 or below, playerActive and the score are cleared and the level ends instead,
                // with level 50 handled separately.
                if (this.attackStage == 1 && this.attackPhase <= 0) {
                    // inputMask is cleared here so that keys held during death do not carry into
                    // the respawn or the next screen.
                    this.inputMask = 0;
                    if (GameLevel.lives <= 0) {
                        GameLevel.playerActive = false;
                        GameLevel.score = 0;
                        if (world2.level == 50) {
                            world2.idleTimerEnabled = true;
                            return;
                        }
                        world2.onGameOver();
                        return;
                    } else {
                        --GameLevel.lives;
                        // These pose flags are cleared so that the respawned hero starts its intro
                        // standing, with a plain projectile style.
                        this.crouching = false;
                        this.ducking = false;
                        this.aiming = false;
                        this.respawn();
                    }
                }
            } else if (this.actionTick < 16) {
                this.setFrame(31, this.actionTick / 2 % 2);
            } else if (this.deathKind == 0) {
                if (this.actionTick < 30) {
                    this.setFrame(31, this.actionTick / 2 % 2);
                    this.move(0, -2);
                } else if (this.actionTick < 50) {
                    this.setFrame(31, this.actionTick / 4 % 2);
                } else if (this.actionTick < 74) {
                    this.setFrame(32, (this.actionTick - 50) / 4);
                } else if (this.actionTick == 74) {
                    this.deathKind = 2;
                    this.actionTick = -1;
                    this.attackStage = 0;
                    this.posY -= 8;
                }
            } else if (this.deathKind == 1) {
                if (this.actionTick < 64) {
                    this.setFrame(33, (this.actionTick - 16) / 4);
                } else if (this.actionTick == 64) {
                    this.deathKind = 2;
                    this.actionTick = -1;
                    this.attackStage = 0;
                    this.posY += 8;
                }
            }
            ++this.actionTick;
            return;
        }
        // Counted down on every normal tick, including ticks on a vehicle or in a grab. draw shows
        // the hero only on odd values.
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }
        // The position is copied from the effect before input is applied. A move made this tick
        // therefore shows up in the player's position on the next tick.
        if (this.onVehicle) {
            this.posX = world2.world.effects[this.currentLevelIndex].posX;
            this.posY = world2.world.effects[this.currentLevelIndex].posY + 5;
            if (this.crouching) {
                if (GraphicsUtil.frameCount % 2 == 0) {
                    // The pre-increment writes back into cycleCounter[0] before the modulo, so the
                    // position runs 1, 2, 3, 0.
                    this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                }
                this.setFrameFromCycle((this.facing == 0) ? 6 : 7, this.cycleCounter);
            } else {
                if (GraphicsUtil.frameCount % 8 == 0) {
                    this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                }
                this.setFrameFromCycle((this.facing == 0) ? 4 : 5, this.cycleCounter);
            }
            // Turning writes the new facing, 0 or 1, into the effect's health field. The effect
            // moves 2 px when crouched and 1 px otherwise, and only on frames where frameCount % 3
            // is 1.
            if ((this.inputMask & 0x2) == 0x2) {
                if (this.facing != 0) {
                    this.facing = 0;
                    world2.world.effects[this.currentLevelIndex].health = 0;
                }
                if (this.crouching) {
                    if (GraphicsUtil.frameCount % 3 == 1) {
                        world2.world.effects[this.currentLevelIndex].posX -= 2;
                    }
                } else if (GraphicsUtil.frameCount % 3 == 1) {
                    --world2.world.effects[this.currentLevelIndex].posX;
                }
            } else if ((this.inputMask & 0x4) == 0x4) {
                if (this.facing != 1) {
                    this.facing = 1;
                    world2.world.effects[this.currentLevelIndex].health = 1;
                }
                if (this.crouching) {
                    if (GraphicsUtil.frameCount % 3 == 1) {
                        world2.world.effects[this.currentLevelIndex].posX += 2;
                    }
                } else if (GraphicsUtil.frameCount % 3 == 1) {
                    ++world2.world.effects[this.currentLevelIndex].posX;
                }
            } else if (GraphicsUtil.pendingKeyCode == 53 || GraphicsUtil.pendingKeyCode == -5) {
                // With no direction held, key 53 or -5 starts the four-tick throwTimer
                // sequence.
                this.startThrow();
            }
            // throwTimer runs 3, 2, 1, 0, then -1. On its first tick attackNearby decides the
            // branch, and a false result spawns a FrameRect.
            if (this.throwTimer != -1) {
                if (this.throwTimer == 3) {
                    this.kicked = world2.world.attackNearby();
                    if (!this.kicked) {
                        this.launchProjectile();
                    }
                }
                if (this.kicked) {
                    // 3 - throwTimer walks frames 0 to 3 of the chosen group as throwTimer counts
                    // 3 down to 0.
                    this.setFrame((this.facing == 0) ? 19 : 20, 3 - this.throwTimer);
                } else {
                    this.setFrame((this.facing == 0) ? 11 : 12, 3 - this.throwTimer);
                }
                --this.throwTimer;
            }
            return;
        }
        // While grabbing, the player rides 3 px to one side of the grabbed sprite, the side set by
        // that sprite's facing, and shows the two-frame group 28/29. When the slot empties, the
        // player is released with a jump and a 96-tick blink.
        if (this.grabbing) {
            if (world2.world.sprites[this.grabIndex] == null) {
                this.startJump(world2.world.player.facing);
                this.grabbing = false;
                this.hurtTimer = 96;
                return;
            }
            this.setPosition(world2.world.sprites[this.grabIndex].posX + ((world2.world.sprites[this.grabIndex].facing == 0) ? 3 : -3), world2.world.sprites[this.grabIndex].posY);
            this.setFrame((this.facing == 0) ? 28 : 29, GraphicsUtil.frameCount / 4 % 2);
            return;
        } else {
            if ((!this.dying)) {
                if(this.state2 == 100){
                    // introFrame is incremented before use, so renderFrame's frame 0 shows once.
                    // The 100 entries of group 10 then give 99 more ticks before landing with a
                    // 96-tick blink.
                    ++this.introFrame;
                    if (this.introFrame < this.frameIndexTable[10].length) {
                        this.setFrame(10, this.introFrame);
                    } else {
                        this.land(this.facing);
                        this.hurtTimer = 96;
                    }
                    return;
                }
            } else {
                // Flying mode: x is clamped to 24 .. width-24 and y to 32 .. height-16. The frame
                // group shows the heading: 23 for no horizontal input, 24 for left, 25 for right.
                if (this.inputMask == 0 || (this.inputMask & 0x6) == 0x6) {
                    this.setFrame(23, this.flightTimer / 4 % 2);
                } else if ((this.inputMask & 0x2) == 0x2) {
                    if (this.facing != 0) {
                        this.facing = 0;
                    }
                    this.move(-3, 0);
                    if (this.posX < 24) {
                        this.posX = 24;
                    }
                    this.setFrame(24, this.flightTimer / 4 % 2);
                } else if ((this.inputMask & 0x4) == 0x4) {
                    if (this.facing != 1) {
                        this.facing = 1;
                    }
                    this.move(3, 0);
                    if (this.posX > GraphicsUtil.width - 24) {
                        this.posX = GraphicsUtil.width - 24;
                    }
                    this.setFrame(25, this.flightTimer / 4 % 2);
                } else {
                    this.setFrame(23, this.flightTimer / 4 % 2);
                }
                if ((this.inputMask & 0x8) == 0x8) {
                    this.move(0, -3);
                    if (this.posY < 32) {
                        this.posY = 32;
                    }
                } else if ((this.inputMask & 0x10) == 0x10) {
                    this.move(0, 3);
                    if (this.posY > GraphicsUtil.height - 16) {
                        this.posY = GraphicsUtil.height - 16;
                    }
                }
                // These overrides come after the heading frames, so the entry and exit animations
                // win. For example, at flightTimer 464 the frame is (496 - 464) / 4 = 8, which
                // setFrame wraps to 0. At 468 it is 7, and it reaches 0 again at 493 to 495.
                if (this.flightTimer < 32) {
                    this.setFrame((this.facing == 0) ? 21 : 22, this.flightTimer / 4);
                }
                if (this.flightTimer >= 464) {
                    this.setFrame((this.facing == 0) ? 21 : 22, (496 - this.flightTimer) / 4);
                }
                if (this.flightTimer >= 496) {
                    this.dying = false;
                }
                ++this.flightTimer;
                return;
            }
        }
        // The jump state skips this block, so the jump's own rise table is its only vertical
        // motion. Every other state first sinks 1 px, then the checks below either hold it up or
        // let it fall.
        if (this.state2 != 4) {
            this.move(0, 1);
            this.contactMode = 0;
            boolean stopped = false;
            // A sprite with flags 0 and progress above 252 acts as a platform. The player stands
            // on it if posX is within 6 px of its center and posY lies in the 24 px above its
            // center. The 1 px rise cancels the sink, and only the lowest such slot is used.
            for (int i = 0; i < 20; ++i) {
                if ((world2.world.sprites[i] != null) && world2.world.sprites[i].getFlags() == 0 && world2.world.sprites[i].progress > 252) {
                    int centerX = world2.world.sprites[i].getCenterX();
                    int centerY = world2.world.sprites[i].getCenterY();
                    if (this.posX > centerX - 6 && this.posX < centerX + 6 && this.posY > centerY - 24 && this.posY < centerY) {
                        stopped = true;
                        --this.posY;
                        if (this.state2 == 1) {
                            this.land(this.facing);
                        }
                        break;
                    }
                }
            }
            if (!stopped) {
                int offset;
                int surfaceY;
                // Two probes, 4 px left and right of posX, sample the tile row 3 px above the
                // feet.
                int tx = (this.posX - 4) / world2.stageScene.tileWidth;
                int rightTx = (this.posX + 4) / world2.stageScene.tileWidth;
                int ty = (this.posY - 3) / world2.stageScene.tileHeight;
                final int leftTile = world2.stageScene.getTile(tx, ty);
                final int rightTile = world2.stageScene.getTile(rightTx, ty);
                // A left probe on tile 8 and a right probe on tile 9 count as a flat joint. The
                // feet snap to 3 px below the row top, with no slope contact.
                if (leftTile == 8 && rightTile == 9) {
                    if (this.state2 == 1) {
                        this.land(this.facing);
                    }
                    this.posY = ty * world2.stageScene.tileHeight + 3;
                }
                else if (rightTile == 8 || (leftTile == 8 && rightTile == 81) || ( rightTile == 82 ) && this.posY - 3 - ty * world2.stageScene.tileHeight <= 3) {
                    // Worked example with 16 px tiles: posX 40 gives rightTx 2 and offset 40 + 7 -
                    // 32 = 15, so surfaceY = ty*16 + 3 + 1. Each pixel further right lowers
                    // offset's complement, so the surface rises by one. With 81/82 the surface is
                    // one tile row higher.
                    offset = this.posX + 7 - rightTx * world2.stageScene.tileWidth;
                    if ((leftTile == 8 && rightTile == 81) || rightTile == 82) {
                        --ty;
                        this.move(0, -1);
                    }
                    surfaceY = ty * world2.stageScene.tileHeight + 3 + (world2.stageScene.tileWidth - offset);
                    // Above the surface, the player drops 1 px per tick, unless landMode is 1, in
                    // which case it snaps at once. contactMode 1 later makes a standing player
                    // creep down the slope.
                    if (this.posY < surfaceY && this.landMode != 1) {
                        ++this.posY;
                    }
                    else {
                        this.posY = surfaceY;
                        this.contactMode = 1;
                        if (this.state2 == 1) {
                            this.land(this.facing);
                        }
                        this.landMode = 0;
                    }
                }
                else if (leftTile == 9 || (rightTile == 9 && leftTile == 91) || ( leftTile == 92 ) && this.posY - 3 - ty * world2.stageScene.tileHeight <= 3) {
                    // Mirror of the slope above. For example, posX 40 with 16 px tiles gives tx 2,
                    // offset 40 - 7 - 32 = 1 and surfaceY = ty*16 + 3 + 1, so the surface rises
                    // toward smaller x.
                    offset = this.posX - 7 - tx * world2.stageScene.tileWidth;
                    if ((rightTile == 9 && leftTile == 91) || leftTile == 92) {
                        --ty;
                        this.move(0, -1);
                    }
                    surfaceY = ty * world2.stageScene.tileHeight + 3 + offset;
                    if (this.posY < surfaceY && this.landMode != 1) {
                        ++this.posY;
                    }
                    else {
                        this.posY = surfaceY;
                        this.contactMode = 2;
                        if (this.state2 == 1) {
                            this.land(this.facing);
                        }
                        this.landMode = 0;
                    }
                }
                else if ((this.isSteepTile(leftTile, this.posX - 7) || this.isSteepTile(rightTile, this.posX + 7)) && this.posY - 3 - ty * world2.stageScene.tileHeight <= 4) {
                    if (this.state2 == 1) {
                        this.land(this.facing);
                    }
                    this.posY = ty * world2.stageScene.tileHeight + 3;
                    --this.posY;
                    this.landMode = 1;
                    this.fallStartY = -1;
                } else {
                    move(0, -1);
                    becomeAirborne();
                    if (fallStartY == -1) {
                        fallStartY = posY;
                    }
                    landMode = 2;
                    if (fallStartY != -1) {
                        if ((posY - fallStartY) < 0) {
                            if ((posY - fallStartY) < -204) {
                                move(0, 1);
                            }
                            else if ((posY - fallStartY) < -192) {
                                move(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                            }
                            else if ((posY - fallStartY) < -180) {
                                move(0, 2);
                            }
                            else if ((posY - fallStartY) < -170) {
                                move(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                            }
                            else if ((posY - fallStartY) < -158) {
                                move(0, 3);
                            }
                            else {
                                move(0, 4);
                            }
                        }
                        else if ((posY - fallStartY) < 6) {
                            move(0, 1);
                        }
                        else if ((posY - fallStartY) < 18) {
                            move(0, GraphicsUtil.frameCount == 0 ? 1 : 2);
                        }
                        else if ((posY - fallStartY) < 30) {
                            move(0, 2);
                        }
                        else if ((posY - fallStartY) < 36) {
                            move(0, GraphicsUtil.frameCount == 0 ? 2 : 3);
                        }
                        else if ((posY - fallStartY) < 48) {
                            move(0, 3);
                        }
                        else {
                            move(0, 4);
                        }
                    }
                }
            }
        }
        if (this.state2 == 1) {
            // Air steering is blocked when checkPlayerCollision reports a hit or canStandAt
            // rejects the leading edge. Turning mid-air resets the pose to the airborne frame.
            if (this.inputMask != 0 && (this.inputMask & 0x6) != 0x6) {
                if ((this.inputMask & 0x2) == 0x2) {
                    if (this.facing != 0) {
                        this.facing = 0;
                        this.becomeAirborne();
                    }
                    if (!world2.world.checkPlayerCollision() && this.canStandAt(0)) {
                        this.move(-this.moveSpeed, 0);
                    }
                } else if ((this.inputMask & 0x4) == 0x4) {
                    if (this.facing != 1) {
                        this.facing = 1;
                        this.becomeAirborne();
                    }
                    if (!world2.world.checkPlayerCollision() && this.canStandAt(1)) {
                        this.move(this.moveSpeed, 0);
                    }
                }
            }
        } else if (this.state2 == 2) {
            // On a slope, every third frame slides the player 1 px down the slope: toward smaller
            // x for contactMode 1 and larger x for contactMode 2.
            if (this.contactMode == 1) {
                if (GraphicsUtil.frameCount % 3 == 1) {
                    this.move(-1, 1);
                }
            } else if (this.contactMode == 2 && GraphicsUtil.frameCount % 3 == 1) {
                this.move(1, 1);
            }
            if (this.inputMask == 0 || (this.inputMask & 0x6) == 0x6) {
                if (this.crouching) {
                    if (GraphicsUtil.frameCount % 2 == 0) {
                        this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                    }
                    this.setFrameFromCycle((this.facing == 0) ? 6 : 7, this.cycleCounter);
                } else {
                    this.setFrame((this.facing == 0) ? 0 : 1, 0);
                }
            } else if ((this.inputMask & 0x2) == 0x2) {
                if (this.facing != 0) {
                    this.facing = 0;
                }
                if (this.crouching) {
                    if (GraphicsUtil.frameCount % 2 == 0) {
                        this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                    }
                    // Pushing: the sprite ahead gets setState 2 here, 1 for walking left, 4 for
                    // crouched right and 3 for walking right. If tryMove moves it, the chain of
                    // sprites behind it is followed through findPushTarget, and updateRiding is
                    // called on the last one.
                    final int target;
                    if ((target = this.findTargetIndex(0)) != -1) {
                        world2.world.sprites[target].setState(2);
                        this.cooldown = 2;
                        this.setFrameFromCycle(17, this.cycleCounter);
                        if (world2.world.tryMove(target, 0, true) != 0) {
                            int next;
                            for (int current = target; current != -1; current = next) {
                                next = world2.world.findPushTarget(current, 0, true);
                                if(next == -1){
                                    world2.world.sprites[current].updateRiding();
                                }
                            }
                        } else {
                            // When tryMove returns 0, the sprite is flagged visibleOnly and
                            // updated. The player then steps one moveSpeed with a slope-matched y,
                            // if the edge tile allows.
                            world2.world.sprites[target].visibleOnly = true;
                            world2.world.sprites[target].updateRiding();
                            if (this.canStandAt(2)) {
                                this.move(-this.moveSpeed, this.contactMode == 1 ? this.moveSpeed : ((this.contactMode == 2) ? (-this.moveSpeed) : 0));
                            }
                        }
                    }
                    // cooldown 2 covers the push tick, 1 keeps the push pose one more tick, and
                    // only 0 lets the crouched walk move at double speed.
                    if (this.cooldown == 1) {
                        this.setFrameFromCycle(17, this.cycleCounter);
                    } else if (this.cooldown == 0) {
                        if (this.canStandAt(2)) {
                            this.move(-this.moveSpeed << 1, this.contactMode == 1 ? (this.moveSpeed << 1) : ((this.contactMode == 2) ? (-this.moveSpeed << 1) : 0));
                        }
                        this.setFrameFromCycle(6, this.cycleCounter);
                    }
                } else {
                    if (GraphicsUtil.frameCount % 8 == 0) {
                        this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                    }
                    final int target;
                    if ((target = this.findTargetIndex(0)) != -1) {
                        world2.world.sprites[target].setState(1);
                        this.cooldown = 2;
                        this.setFrameFromCycle(15, this.cycleCounter);
                        if (world2.world.tryMove(target, 0, true) != 0) {
                            int next;
                            for (int current = target; current != -1; current = next) {
                                next = world2.world.findPushTarget(current, 0, true);
                                if(next == -1){
                                    world2.world.sprites[current].updateRiding();
                                }
                            }
                        } else {
                            world2.world.sprites[target].visibleOnly = true;
                            world2.world.sprites[target].updateRiding();
                            // Walking, as opposed to crouching, guards the step with
                            // isProbeInsideSprite, so the player does not advance into the sprite
                            // it just failed to move.
                            if (!this.isProbeInsideSprite(0, target)) {
                                this.move(-this.moveSpeed, this.contactMode == 1 ? this.moveSpeed : ((this.contactMode == 2) ? (-this.moveSpeed) : 0));
                            }
                        }
                    }
                    if (this.cooldown == 1) {
                        this.setFrameFromCycle(15, this.cycleCounter);
                    } else if (this.cooldown == 0) {
                        if (this.canStandAt(0)) {
                            this.move(-this.moveSpeed, this.contactMode == 1 ? this.moveSpeed : ((this.contactMode == 2) ? (-this.moveSpeed) : 0));
                        }
                        this.setFrameFromCycle(4, this.cycleCounter);
                    }
                }
            } else if ((this.inputMask & 0x4) == 0x4) {
                if (this.facing != 1) {
                    this.facing = 1;
                }
                if (this.crouching) {
                    if (GraphicsUtil.frameCount % 2 == 0) {
                        this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                    }
                    final int target;
                    if ((target = this.findTargetIndex(1)) != -1) {
                        world2.world.sprites[target].setState(4);
                        this.cooldown = 2;
                        this.setFrameFromCycle(18, this.cycleCounter);
                        if (world2.world.tryMove(target, 1, true) != 0) {
                            int next;
                            for (int current = target; current != -1; current = next) {
                                next = world2.world.findPushTarget(current, 1, true);
                                if(next == -1){
                                    world2.world.sprites[current].updateRiding();
                                }
                            }
                        } else {
                            world2.world.sprites[target].visibleOnly = true;
                            world2.world.sprites[target].updateRiding();
                            if (this.canStandAt(3)) {
                                this.move(this.moveSpeed, this.contactMode == 1 ? (-this.moveSpeed) : ((this.contactMode == 2) ? this.moveSpeed : 0));
                            }
                        }
                    }
                    if (this.cooldown == 1) {
                        this.setFrameFromCycle(18, this.cycleCounter);
                    } else if (this.cooldown == 0) {
                        if (this.canStandAt(3)) {
                            this.move(this.moveSpeed << 1, this.contactMode == 1 ? (-this.moveSpeed << 1) : ((this.contactMode == 2) ? (this.moveSpeed << 1) : 0));
                        }
                        this.setFrameFromCycle(7, this.cycleCounter);
                    }
                } else {
                    if (GraphicsUtil.frameCount % 8 == 0) {
                        this.cycleCounter[0] = ++this.cycleCounter[0] % 4;
                    }
                    final int target;
                    if ((target = this.findTargetIndex(1)) != -1) {
                        world2.world.sprites[target].setState(3);
                        this.cooldown = 2;
                        this.setFrameFromCycle(16, this.cycleCounter);
                        if (world2.world.tryMove(target, 1, true) != 0) {
                            int next;
                            for (int current = target; current != -1; current = next) {
                                next = world2.world.findPushTarget(current, 1, true);
                                if(next == -1){
                                    world2.world.sprites[current].updateRiding();
                                }
                            }
                        } else {
                            world2.world.sprites[target].visibleOnly = true;
                            world2.world.sprites[target].updateRiding();
                            if (!this.isProbeInsideSprite(1, target)) {
                                this.move(this.moveSpeed, this.contactMode == 1 ? (-this.moveSpeed) : ((this.contactMode == 2) ? this.moveSpeed : 0));
                            }
                        }
                    }
                    if (this.cooldown == 1) {
                        this.setFrameFromCycle(16, this.cycleCounter);
                    } else if (this.cooldown == 0) {
                        if (this.canStandAt(1)) {
                            this.move(this.moveSpeed, this.contactMode == 1 ? (-this.moveSpeed) : ((this.contactMode == 2) ? this.moveSpeed : 0));
                        }
                        this.setFrameFromCycle(5, this.cycleCounter);
                    }
                }
            }
        } else if (this.state2 == 4) {
            // Jump steering uses the same edge checks as walking but does no pushing. The crouched
            // variant uses the wider probe directions 2/3 and doubled speed.
            if (this.inputMask != 0 && (this.inputMask & 0x6) != 0x6) {
                if ((this.inputMask & 0x2) == 0x2) {
                    if (this.crouching) {
                        if (this.canStandAt(2)) {
                            this.move(-this.moveSpeed << 1, 0);
                        }
                    } else if (this.canStandAt(0)) {
                        this.move(-this.moveSpeed, 0);
                    }
                } else if ((this.inputMask & 0x4) == 0x4) {
                    if (this.crouching) {
                        if (this.canStandAt(3)) {
                            this.move(this.moveSpeed << 1, 0);
                        }
                    } else if (this.canStandAt(1)) {
                        this.move(this.moveSpeed, 0);
                    }
                }
            }
            // Rise per tick by jumpTicks. Crouched: 4 px for 4 ticks, 3 px for 2, 2 px for 3 and 1
            // px for 6, which is 34 px by tick 15. Standing: 2 px for 9 ticks, 1 px for 11, then 1
            // px on odd ticks up to 31, which is 35 px. startJump adds another 4 px.
            if (this.crouching) {
                if (this.jumpTicks < 4) {
                    this.move(0, -4);
                } else if (this.jumpTicks < 6) {
                    this.move(0, -3);
                } else if (this.jumpTicks < 9) {
                    this.move(0, -2);
                } else if (this.jumpTicks < 15) {
                    this.move(0, -1);
                }
            } else if (this.jumpTicks < 9) {
                this.move(0, -2);
            } else if (this.jumpTicks < 20) {
                this.move(0, -1);
            } else if (this.jumpTicks < 32) {
                if (this.jumpTicks % 2 == 1) {
                    this.move(0, -1);
                }
            }
            // jumpFrame walks group 8/9's 8 frames every 4 frames, by 2 when crouched. After
            // about 16 or 32 frames it passes 7 and the jump ends in the airborne state.
            if (this.crouching) {
                if (GraphicsUtil.frameCount % 4 == 0) {
                    this.jumpFrame[0] += 2;
                }
            }
            else if (GraphicsUtil.frameCount % 4 == 0) {
                ++this.jumpFrame[0];
            }
            // Passing frame 7 hands the character to the airborne state, and gravity takes over on
            // the next tick.
            if (this.jumpFrame[0] > 7) {
                this.becomeAirborne();
                this.pendingState = -1;
            }
            else if (this.pendingState != 4) {
                this.setFrameFromCycle((this.facing == 0) ? 8 : 9, this.jumpFrame);
            }
            else {
                this.setFrame((this.facing == 0) ? 2 : 3, 0);
            }
            ++this.jumpTicks;
        }
        // The throw frames depend on state: 13/14 in the air, with the airborne pose restored on
        // the last tick of state 1, and 11/12 on the ground. The kick groups 19/20 override both.
        if (this.throwTimer != -1) {
            if (this.throwTimer == 3) {
                this.kicked = world2.world.attackNearby();
                if (!this.kicked) {
                    this.launchProjectile();
                }
            }
            if (this.kicked) {
                this.setFrame((this.facing == 0) ? 19 : 20, 3 - this.throwTimer);
            } else if((this.state2 == 4 || this.state2 == 1)){
                this.setFrame((this.facing == 0) ? 13 : 14, 3 - this.throwTimer);
                if(this.throwTimer == 0 && this.state2 == 1){
                    this.setFrame((this.facing == 0) ? 2 : 3, 0);
                }
            }else if(this.state2 == 2){
                this.setFrame((this.facing == 0) ? 11 : 12, 3 - this.throwTimer);
            }
            --this.throwTimer;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        // The player falls past the bottom once posY exceeds height + 32, and then reappears at
        // posY 0.
        if (this.posY - 16 > GraphicsUtil.height + 16) {
            this.posY = 0;
        }
        ++this.age;
    }

    private void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Adds the deltas without any tile or sprite check, so callers must test canStandAt or similar
     * first.
     */
    public final void move(final int n, final int n2) {
        this.posX += n;
        this.posY += n2;
    }

    /**
     * Only the frame and state change. fallStartY is left as it is, so the fall measurement starts
     * on the next unsupported tick.
     */
    public final void becomeAirborne() {
        this.setFrame((this.facing == 0) ? 2 : 3, 0);
        this.state2 = 1;
    }

    /**
     * The pose is chosen by priority: a crouching player gets crouch frame 0, a player with no
     * horizontal input stands, and any other player gets walk frame 0.
     */
    public final void land(final int facing) {
        this.facing = facing;
        if (!this.crouching && (this.inputMask == 0 || (this.inputMask & 0x6) == 0x6)) {
            this.setFrame((this.facing == 0) ? 0 : 1, 0);
        }
        else if (this.crouching) {
            this.setFrame((this.facing == 0) ? 6 : 7, 0);
        } else {
            this.setFrame((this.facing == 0) ? 4 : 5, 0);
        }
        this.state2 = 2;
    }

    /**
     * If a jump is already running, only the current jump frame is refreshed, and no new lift or
     * counter reset takes place.
     */
    public final void startJump(final int n) {
        if (this.state2 == 4) {
            this.setFrameFromCycle((this.facing == 0) ? 8 : 9, this.jumpFrame);
            return;
        }
        this.setFrame((this.facing == 0) ? 8 : 9, 0);
        this.move(0, -4);
        this.jumpFrame[0] = 0;
        this.jumpTicks = 0;
        this.state2 = 4;
    }

    /**
     * The player always respawns at (104, 208) and starts intro state 100 from frame 0. The intro
     * then runs in update until group 10 is exhausted.
     */
    public final void respawn() {
        this.introPlaying = false;
        this.setPosition(104, 208);
        this.introFrame = 0;
        this.setFrame(10, this.introFrame);
        this.state2 = 100;
        SoundPlayer.playSound(10, 0);
        this.animCounter = 0;
    }

    /**
     * A new sequence cannot start while throwTimer is running.
     */
    public final void startThrow() {
        if (this.throwTimer != -1) {
            return;
        }
        // Clearing kicked means a new throw starts on the projectile frames until attackNearby
        // decides again on the first tick.
        if (this.kicked) {
            this.kicked = false;
        }
        this.throwTimer = 3;
    }

    /**
     * The first FrameRect with frameDelay 0 is filled, 4 px ahead and 12 px above the feet. The method
     * returns 0 without spawning when all 20 are in use.
     */
    private int launchProjectile() {
        for (int i = 0; i < 20; ++i) {
            if (this.actors[i].frameDelay == 0) {
                this.actors[i].x = this.posX + ((this.facing == 0) ? -4 : 4);
                this.actors[i].y = this.posY - 12;
                // width stores facing, which draw reads as the mirror choice. The projectile
                // starts 4 px toward the facing side.
                this.actors[i].width = this.facing;
                this.actors[i].frameDelay = 1;
                this.actors[i].height = (this.ducking ? 2 : 1);
                this.actors[i].state = (this.aiming ? 2 : 1);
                this.actors[i].frameIdx = 0;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Works like setFrame, but a counter past the group length is wrapped in the caller's array.
     * For example, cycleCounter 5 on the 4-entry group 4 becomes 1. A negative counter leaves the
     * current frame as it is.
     */
    private void setFrameFromCycle(int n, final int[] counter) {
        if (counter[0] < 0) {
            return;
        }
        if (counter[0] >= frameIndexTable[n].length) {
            counter[0] %= frameIndexTable[n].length;
        }
        n = frameIndexTable[n][counter[0]];
        this.frameIndex = this.frameTable[n][0];
        this.frameOffX = this.frameTable[n][1];
        this.frameOffY = this.frameTable[n][2];
        this.frameTransform = this.frameTable[n][3];
        this.frameFlag = this.frameTable[n][4];
        this.frameAnchor = this.frameTable[n][5];
        this.frameAlpha = this.frameTable[n][6];
    }

    public final void setFrame(final int group, int frame) {
        if (frame < 0) {
            return;
        }
        // Only the local copy is wrapped. For example, frame 9 on the 8-entry group 21 shows entry
        // 1.
        if (frame >= this.frameIndexTable[group].length) {
            frame %= this.frameIndexTable[group].length;
        }
        final int entry = this.frameIndexTable[group][frame];
        this.frameIndex = this.frameTable[entry][0];
        this.frameOffX = this.frameTable[entry][1];
        this.frameOffY = this.frameTable[entry][2];
        this.frameTransform = this.frameTable[entry][3];
        this.frameFlag = this.frameTable[entry][4];
        this.frameAnchor = this.frameTable[entry][5];
        this.frameAlpha = this.frameTable[entry][6];
    }

    /**
     * The edge probe sits 7 px to one side of posX, at 7 px above the feet: directions 0 and 2
     * probe left, 1 and 3 probe right. Any other direction probes column 0.
     */
    private boolean canStandAt(final int direction) {
        int column = 0;
        int edgeX = 0;
        final int row = (this.posY - 7) / world2.stageScene.tileHeight;
        switch (direction) {
            case 0: {
                column = (edgeX = this.posX - 7) / world2.stageScene.tileWidth;
                break;
            }
            case 1: {
                column = (edgeX = this.posX + 7) / world2.stageScene.tileWidth;
                break;
            }
            case 2: {
                column = (edgeX = this.posX - 7) / world2.stageScene.tileWidth;
                break;
            }
            case 3: {
                column = (edgeX = this.posX + 7) / world2.stageScene.tileWidth;
                break;
            }
            default:
                break;
        }
        final int tile;
        // These tile ids block the edge outright.
        if (((tile = world2.stageScene.getTile(column, row)) == 3 || tile == 2 || tile == 7 || tile == 81 || tile == 83 || tile == 91)) {
            return false;
        }
        // Tiles 4 and 41-49 block only the left half of their cell, and 5 and 51-59 only the right
        // half. For example, with 16 px tiles, an edgeX of 37 in column 2 falls between 32 and 40,
        // so tile 4 blocks it.
        if (tile == 4 || (tile > 40 && tile < 50)) {
            if (edgeX > column * world2.stageScene.tileWidth && edgeX < column * world2.stageScene.tileWidth + world2.stageScene.tileWidth / 2) {
                return false;
            }
        }
        else if (tile == 5 || (tile > 50 && tile < 60)) {
            if (edgeX > column * world2.stageScene.tileWidth + world2.stageScene.tileWidth / 2 && edgeX < column * world2.stageScene.tileWidth + world2.stageScene.tileWidth) {
                return false;
            }
        }
        // During a jump, tile 8 also blocks leftward probes and tile 9 rightward probes.
        if (this.state2 == 4 && ((tile == 8 && (direction == 0 || direction == 2)) || (tile == 9 && (direction == 1 || direction == 3)))) {
            return false;
        }
        // The 20 px margin at each map edge is tested by facing, not by the probe direction.
        if ((this.facing == 0 && this.posX < 20) || (this.facing == 1 && this.posX > world2.stageScene.tileWidth * world2.stageScene.columns - 20)) {
            return false;
        }
        return true;
    }

    public final boolean collidesWith(final FrameRect frameRect) {
        boolean hit = false;
        int left;
        int top;
        int width;
        int height;
        // With a frameDelay of 2 the box is 16x16 around the point. Otherwise it is 8x12 when
        // height is 1 and 12x14 otherwise.
        if (frameRect.frameDelay == 2) {
            left = frameRect.x - 8;
            top = frameRect.y - 8;
            width = 16;
            height = 16;
        } else {
            left = frameRect.x + ((frameRect.height == 1) ? -4 : -6);
            top = frameRect.y + ((frameRect.height == 1) ? -5 : -7);
            width = ((frameRect.height == 1) ? 8 : 12);
            height = ((frameRect.height == 1) ? 12 : 14);
        }
        // The lowest slot whose box overlaps and whose addSnow returns true is the hit. addSnow
        // runs only after the overlap test passes, and a false result lets the scan continue.
        for (int i = 0; i < 20; ++i) {
            if ((world2.world.sprites[i] != null) && world2.world.sprites[i].getFlags() == 0) {
                int leftAbs;
                int topAbs;
                int otherWidth;
                int otherHeight;
                // A sprite with progress above 252 is tested with a flat 24x8 box. The hit also
                // needs addSnow, passing 36 when height is 1 and 96 otherwise.
                if (world2.world.sprites[i].progress > 252) {
                    leftAbs = world2.world.sprites[i].getCenterX() - 12;
                    // The flat 24x8 box starts 10 px above the sprite's posY.
                    topAbs = world2.world.sprites[i].posY + 2 - 12;
                    otherWidth = 24;
                    otherHeight = 8;
                } else {
                    leftAbs = world2.world.sprites[i].getCenterX() + world2.world.sprites[i].getBoxLeft();
                    topAbs = world2.world.sprites[i].posY + world2.world.sprites[i].getBoxTop();
                    otherWidth = world2.world.sprites[i].getBoxWidth();
                    otherHeight = world2.world.sprites[i].getBoxHeight();
                }
                if (GraphicsUtil.rectsOverlap(leftAbs, topAbs, otherWidth, otherHeight, left, top, width, height) && (hit = world2.world.sprites[i].addSnow(frameRect.height == 1 ? 36 : 96))) {
                    break;
                }
            }
        }
        // Effects are tested only when no sprite accepted the hit. Any overlapping effect then
        // counts as a hit.
        if (!hit) {
            for (int j = 0; j < 20; ++j) {
                if ((world2.world.effects[j] != null) && (hit = world2.world.effects[j].overlaps(left, top, width, height))) {
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * A 4x19 strip just ahead of the player, starting 19 px above the feet, is tested against a
     * 4x24 strip on the near side of each sprite. The lowest matching slot is returned, and -1
     * means no sprite is in reach.
     */
    private int findTargetIndex(final int n) {
        final int probeTop = this.posY - 19;
        int n2 = 0;
        if (n == 0) {
            n2 = this.posX - 8;
        }
        else if (n == 1) {
            n2 = this.posX + 4;
        }
        int n3 = 0;
        for (int i = 0; i < 20; ++i) {
            if ((world2.world.sprites[i] != null) && world2.world.sprites[i].getFlags() == 0) {
                // A sprite qualifies when progress is at least 252 and it is either not in state 5
                // or has been in it for at least 18 fallTicks.
                if (world2.world.sprites[i].progress >= 252 && (world2.world.sprites[i].state != 5 || world2.world.sprites[i].fallTicks >= 18)) {
                    if (n == 0) {
                        n3 = world2.world.sprites[i].posX + 6;
                    }
                    else if (n == 1) {
                        n3 = world2.world.sprites[i].posX - 6;
                    }
                    if (GraphicsUtil.rectsOverlap(n2, probeTop, 4, 19, n3, world2.world.sprites[i].posY - 24, 4, 24)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Tests a single point 4 px ahead of the player and 16 px above its feet against the target's
     * 4x24 side strip. The slot must be non-null. Callers pass the index that findTargetIndex
     * returned on the same tick.
     */
    private boolean isProbeInsideSprite(final int n, final int n2) {
        final int probeY = this.posY - 16;
        int n3 = 0;
        if (n == 0) {
            n3 = this.posX - 4;
        }
        else if (n == 1) {
            n3 = this.posX + 4;
        }
        int n4 = 0;
        if (world2.world.sprites[n2].getFlags() == 0 && world2.world.sprites[n2].progress >= 252) {
            if (n == 0) {
                n4 = world2.world.sprites[n2].posX + 6;
            }
            else if (n == 1) {
                n4 = world2.world.sprites[n2].posX - 6;
            }
            if (GraphicsUtil.isPointInBox(n3, probeY, n4, world2.world.sprites[n2].posY - 24, 4, 24)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status bits: 1 while hurtTimer runs, 2 while dying, 4 while grabbing. Bits set in the
     * argument are cleared from the result. For example, hurt and grabbing give 5, and an argument
     * of 4 yields 5 ^ (5 & 4) = 1.
     */
    public final int buildInputMask(final int n) {
        int n2 = 0;
        if (this.hurtTimer > 0) {
            n2 = 1;
        }
        if (this.dying) {
            n2 |= 2;
        }
        if (this.grabbing) {
            n2 |= 4;
        }
        if (n != 0) {
            n2 ^= n2 & n;
        }
        return n2;
    }

    /**
     * The action starts in state 3 at tick 0, and deathKind 0 or 1 picks the lead-in before the
     * orbit.
     */
    public final void startDeath(final int deathKind) {
        this.state2 = 3;
        SoundPlayer.playSound(8, 0);
        this.deathKind = deathKind;
        // Starting at tick 0 gives every death the shared 16-tick flash before the kind-specific
        // lead-in. attackPhase and attackStage are reset only when the orbit begins.
        this.actionTick = 0;
    }

    /**
     * Tiles 1, 7, 41, 51 and 83 are always steep. Tile 42 is steep only in the right half of its
     * cell and tile 52 only in the left half. For example, with 16 px tiles, x 45 lies past 32 +
     * 8, so tile 42 counts as steep.
     */
    private boolean isSteepTile(final int n, final int n2) {
        switch (n) {
            case 1:
            case 7:
            case 41:
            case 51:
            case 83: {
                return true;
            }
            case 42: {
                final int n3 = n2 / world2.stageScene.tileWidth * world2.stageScene.tileWidth;
                if (n2 > n3 + world2.stageScene.tileWidth / 2 && n2 <= n3 + world2.stageScene.tileWidth) {
                    return true;
                }
                break;
            }
            case 52: {
                final int n4 = n2 / world2.stageScene.tileWidth * world2.stageScene.tileWidth;
                if (n2 >= n4 && n2 < n4 + world2.stageScene.tileWidth / 2) {
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }
}
