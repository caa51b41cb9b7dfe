/*
 * A full-screen Nokia canvas that runs its own thread and drives the game from the static byte
 * state. run() loops forever, switching on state: some states only repaint, one eases the camera
 * and steps the world, state 0 runs the gameplay tick chosen by actorState, and others load a level
 * or reset. The title and menu drawing methods are called once per paint and advance their own
 * frame counters, so animation speed follows the paint rate. Their images are loaded lazily into
 * instance fields by loadTitleImages and loadMenuImages. Much of the game state is static and
 * shared with EntityManager, for example the events table, gaugeFrame and animating.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    // Screen dimensions
    /**
     * Screen size in pixels; every full-screen fill, the OK label position and the final
     * recentring are derived from these.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pending code that updatePlayer acts on, with 0 meaning none. Handlers reset it to 0 once a
     * code is consumed, and a code left nonzero is handled again on the next call. The case pairs
     * used (1/50, 2/52, 5/54, 6/56, 8/53) equal the MIDP Canvas game actions UP, LEFT, RIGHT, DOWN
     * and FIRE and the key codes KEY_NUM2, KEY_NUM4, KEY_NUM6, KEY_NUM8 and KEY_NUM5.
     */
    static int pendingKey = 0;
    DirectGraphics directGraphics;
    static Sound sound;
    /**
     * Fixed 1000-byte scratch area shared through a public static reference.
     *
     * Scratch buffer of 1000 bytes handed to `loadSound` when the title tune is first loaded.
     *
     * Static byte buffer of fixed size 1000, shared by every instance of the class.
     *
     * Not read or written by any method shown here.
     */
    public static byte[] buffer = new byte[1000];
    // Current game state
    /**
     * Selects the branch run() takes on every pass. The constructor sets -98, which falls to the
     * default branch and repaints every 15 ms.
     *
     * Current screen. Negative values are startup and cutscene screens and 0 is the level view. Any
     * value from 1 to 20 without its own case sends key presses to handleMenuKey.
     *
     * Set to -101 when resource loading fails, set to 0 at the end of reset, and a value of 20
     * makes loadMapLayout read resource "/7" whatever the level.
     *
     * updatePlayer writes 111 here on its end paths: state 25 reaching step 30, a death at step 20
     * while level is below 7, and the out-of-range catch passing mapPixelHeight.
     *
     * Current screen, read by `handleMenuKey` and by the drawing helpers to choose their behaviour.
     *
     * The scripted scene writes 51 or 100 here when its last paragraph ends.
     *
     * startLevel sets 50, which handleCutsceneKey handles; handleCutsceneKey moves on to 51, 100, 20, 21 or 4.
     *
     * game state
     */
    public static byte state = 0;
    /**
     * Holds the screen that was showing when the level is paused into state 12.
     *
     * The state that choosing the first entry of the in-game menu (state 12) returns to.
     */
    public static byte lastStatus = 0;
    /**
     * Passed to loadStrings as the id of the string block, then set to 0 once initialize is done
     * with it.
     *
     * Index of the selected entry in the current menu; on scrolling screens it is the first text
     * line shown.
     *
     * drawTextBox starts drawing at this line, and handleCutsceneKey keeps it between 0 and the page
     * length minus 3.
     */
    public static int menuIndex;
    /**
     * When zero or below, entry 0 of the start menu cannot be selected or drawn.
     */
    public static byte canContinue = 0;
    public static short hintIndex;
    public static short walkX;
    /**
     * Number of frames a dialog page stays up before it scrolls one line; it is copied into pageTimer
     * each time the page advances.
     */
    public static short pageDelay = 50;
    public static short pageTimer = 50;
    /**
     * Index of the first dialogue line shown; linesPerPage lines are drawn starting here.
     *
     * which part of a multi screen message will be displayed
     */
    public static byte dialogLine = 0;
    public static byte linesPerPage = 3;
    String clockText;
    public static boolean resourcesLoaded;
    Thread gameThread;
    /**
     * Passed to setVolumeLevel during initialize.
     *
     * Starts at 5 and is never changed by the code shown here.
     *
     * Volume level from 1 to 10, changed by keys in state 18, drawn as filled bars and passed to
     * `setVolumeLevel`.
     */
    static byte volumeLevel = 5;
    /**
     * Copy of `volumeLevel` taken when the volume screen opens, so that the -7 code can undo the changes.
     */
    static byte savedVolume;
    /**
     * Set to 0 by most menu actions, and to 6 when play resumes or when some screens are left.
     */
    public static byte inputMode = 6;
    /**
     * Loading progress counter: raised by 20 or 10 before each forced repaint during loading, and
     * set back to 0 when reset finishes.
     */
    static int progress = 0;
    /**
     * Sprite table: entries 6, 7 and 9 are the glyph sheets for the three text colour modes, and
     * entry 10 is the scroll arrow.
     */
    static Image[] images;
    // Language names
    /**
     * The five labels shown for the languages. The constructor copies currentLanguage into
     * menuIndex once loadLanguage has run.
     *
     * Index i matches menuIndex in the language menu. The array is set to null once loading starts,
     * so state -99 must not be drawn after state 1.
     */
    static String[] languageNames = new String[]{"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    /**
     * Persisted by saveLanguage, and used by loadStringTable to pick the resource named "/cs"
     * followed by this number.
     */
    static int currentLanguage;
    static String[] aboutLines;
    static String[] creditLines;
    static String[] hints;
    // Current language : Default English
    static String[][] strings;
    static String[][] dialogues;
    static String[][] helpTexts;
    static String[] credits;
    // Master string data
    /**
     * Five names and five descending values from 10000 down to 1000, kept at matching indices.
     */
    static String[] playerNames = new String[]{"Paula", "Bryan", "Tanya", "Aaron", "Kevin"};
    /**
     * Initial table of five scores, highest first.
     *
     * Default score table, kept in descending order.
     *
     * Parallel to `playerNames` by index and held in descending order.
     *
     * Kept parallel to playerNames, highest first; makeRoomForScore shifts both arrays together so
     * each name stays with its score.
     */
    static int[] highScores = new int[]{10000, 7500, 5000, 2500, 1000};
    /**
     * Name being typed on the high-score screen, capped at five characters by handleNameEntryKey and
     * drawNameEntry.
     */
    static String playerName = "";
    /**
     * Multi-tap letter not yet added to playerName; a space means no pending letter.
     */
    char currentChar = ' ';
    long lastTime;
    /**
     * Holds the key code of the last digit key pressed, with 999 meaning no digit key since the
     * last commit; handleNameEntryKey compares it to tell a repeat press from a new key.
     */
    int lastDigitKey = 999;
    int keyRepeatCount = 0;
    boolean cursorBlink;
    /**
     * Multi-tap letter table read by handleNameEntryKey; the indexes it computes run from 0 to 25.
     */
    static String keyMap;
    /**
     * Any value <= 0 forces actorState 9. Landing in state -11 takes 5, the state 9 death path
     * refills it to 110, and tile ids 478/479 set it to 1.
     *
     * Ranges up to 110: drawHud covers 110 minus this many pixels of the gauge, and each finished
     * outro adds 16 up to that cap.
     */
    static int health;
    /**
     * Animation step index.
     */
    static int animStep;
    /**
     * counter for animation
     */
    static byte frameIndex;
    /**
     * Sprite id passed to drawSprite for the actor body, and the key that drawLineSegment and
     * drawOutline use to pick their shape rows.
     */
    static int actorFrame;
    /**
     * These three tables are read from "/ossb" by loadMapTables as length-prefixed byte records.
     *
     * this holds the framenumbers for animation
     */
    static byte[][] animFrames;
    /**
     * Rows of four bytes (x1, y1, x2, y2), with x measured from 24 so that it can be mirrored
     * around the actor.
     */
    static byte[][] shapeLines;
    /**
     * Rows of 24 to 32 bytes, read as groups of four line coordinates by drawOutline, again with x
     * measured from 24.
     */
    static byte[][] shapeData;
    /**
     * Starts at the screen centre; reset moves it back to the centre when offsetY holds -96.
     *
     * Added to playerX and playerY wherever the actor and its overlays are drawn.
     */
    static int offsetX;
    static int offsetY;
    /**
     * nextWeaponType, nextWeaponWear and nextWeaponItem are moved into weaponType, weaponWear and weaponItem on a fresh level
     * start and are then cleared, so each value is used once.
     */
    static int nextWeaponType;
    static int nextWeaponWear;
    static int nextWeaponItem;
    /**
     * 0 means none; 1 and 2 choose different state chains under codes 8/53 (17/18 versus
     * 30/31/32). Code 48 resets it to 0 after writing the item row.
     *
     * Overlay drawn with the action sprite:
     * 1 = line segment
     * 2 = outline
     */
    static int weaponType;
    /**
     * Width in pixels of the filled part of the 12-pixel HUD bar, so it should stay between 0 and
     * 12.
     */
    static int weaponWear = 0;
    /**
     * Row index into EntityManager.items, or -1 when none. Code 48 writes the player's position,
     * weaponWear and facing into that row, then sets this back to -1.
     *
     * Row of EntityManager.items read by playPickupStep to choose weaponType; -1 until one is set.
     */
    static int weaponItem = -1;
    /**
     * Effect sprite to draw next; reset to 0 once drawn.
     */
    static byte effectId = 0;
    /**
     * Set to 20 or 8 by codes 8/53 and 49. State 29 also reuses it as a 0/1 flag recording whether
     * a probed tile ahead is below 416.
     */
    static byte attackMove;
    static int shakeOffset;
    static int prevSprite;
    /**
     * In the level, any value of 0 or more makes movement keys do nothing.
     */
    static byte inputLock = -1;
    static byte tokenCount;
    static int boxStrike;
    /**
     * Base-2 log of the map row width: tile (x, y) in pixels is at tileMap[((y >> 3) << mapShift)
     * + (x >> 3)].
     *
     * Row shift used by `tileAt`, so a map row is 2 to the power `mapShift` tiles wide.
     */
    static byte mapShift;
    byte prevFacing;
    int pendingX;
    EntityManager entityManager;
    static int lastAction;
    static int currentObject;
    static byte debugMode = 0;
    /**
     * Count of 8-degree wedges filled on the countdown gauge; -1 means none yet, and the first
     * tick brings it to 0.
     */
    static byte arcStep = -1;
    /**
     * Phase counter for the countdown gauge: negative means inactive, 0 to 19 slides it in, 20 to
     * 7999 counts down, and 8000 upward slides it out.
     */
    static int gaugeFrame = -1;
    /**
     * Frames per countdown wedge; reset to 15 when the gauge leaves the screen.
     */
    static int tickInterval = 15;
    /**
     * Set whenever item or stage state changes here, so that other code can react on its next
     * pass.
     */
    static boolean dirty;
    /**
     * True while the player walks in through a door (state 23), false once state 24 takes over.
     */
    static boolean entering;
    /**
     * Player position relative to offsetX/offsetY. The world pixel position is playerX + offsetX,
     * playerY + offsetY, and the tile column is that world x divided by 8.
     *
     * the player x position
     */
    static int playerX;
    /**
     * player y position
     */
    static int playerY;
    /**
     * Levels 1 to 7 have their own start data in reset; 7 is the default.
     *
     * Starts at 7; the death path in state 9 only sets state 111 when level is below 7.
     *
     * Starts at 7; updateViewAndEntities runs the item countdown logic only for levels below 6.
     *
     * Starts at 7, so until it is changed drawStoryScreen takes the still-screen path chosen by
     * cutscenePhase.
     *
     * holds the current level
     */
    static int level = 7;
    /**
     * Main player state, read by both the code cases and the per-state switch. Negative values are
     * states too, but only values >= 0 get the trailing advanceAnim when their case breaks.
     *
     * holds the animation state of the player
     */
    static int actorState;
    /**
     * Only 0 or 4 is assigned in this code. Every direction sign is computed as 1 - (facing >> 1),
     * which gives +1 for 0 and -1 for 4.
     *
     * Player's facing direction: 0 = right, 4 = left
     *
     * holds the facing direction
     */
    static byte facing;
    /**
     * Counts repeated horizontal updates in states 1 and 33. Reaching 18 in state 1 promotes to
     * state 2, and reaching 6 in state 33 promotes to state 5. Dropping back to state 0 resets it.
     */
    static byte moveCount;
    /**
     * Horizontal camera lead, changed in steps of 4 by the state -2 branch. Starting from a
     * multiple of 4, it stops exactly at -32 or 32.
     *
     * Horizontal look-ahead added to the view position.
     */
    static byte viewLeadX;
    /**
     * Raised by 4 per code 6/56 while actorState is 3 and the value is below 50, so it stops
     * somewhere from 50 to 53.
     *
     * Vertical offset added to the view target; it decays by 4 each frame in updateViewAndEntities.
     */
    static byte viewLeadY;
    static byte fallTimer;
    /**
     * Highest level index that can be chosen in the level list; lower entries are drawn in colour
     * mode 3.
     */
    static int unlockedLevel;
    /**
     * Milliseconds the gameplay and camera branches sleep after each frame.
     *
     * Lowered in steps of 5 by the down keys in state 16, with a floor of 1.
     */
    static byte frameDelay = 30;
    /**
     * Record counts for the items, enemies, boxes, moving objects and front elements tables, as
     * read by loadLevelArrays.
     */
    static int itemCount;
    /**
     * movingObjectCount, itemCount, enemyCount and boxCount are the row counts written and read for movingObjects,
     * items, enemies and boxes in the save-point record.
     */
    static int enemyCount;
    static int movingObjectCount;
    static int boxCount;
    static int frontElementCount;
    static int variant;
    static int paragraphRow;
    int walkFrame;
    /**
     * The actorState restored when a -12 event sequence finishes. In state -2, a value below 1 lets
     * the camera lead build up; any other value eases it back toward 0.
     *
     * Clock of the scripted scene: the value 10 shows the intro page, and values above 10 advance
     * once per call (sometimes jumping forward) and select every animation window and dialogue
     * paragraph.
     *
     * In paintMenu's demos, 40 means the demo is playing and 41 to 58 is a pause that wraps back
     * to 40 at 59; values below 40 count up each paint. startLevel sets 10 for handleCutsceneKey.
     *
     * used as counter in cutscenes
     */
    static int cutsceneCounter;
    static boolean helpMode = false;
    /**
     * Set once six completed lines fill the dialogue panel; from then on only the latest five
     * lines are drawn and the window scrolls.
     */
    static boolean pageFull = false;
    /**
     * Loop index of the completed-line pass; once the panel is full it also marks where the
     * scrolling window starts, at lineIndex - 5.
     */
    static int lineIndex;
    /**
     * 0 makes paintMenu initialise the demo actor; 1 to 6 select the demo and the helpTexts page.
     *
     * holds the ingame help/menu state
     */
    static byte helpPage = 1;
    /**
     * Scene script, one row per paragraph: [0] is a speaker code, [1] and [2] are start and end
     * values of cutsceneCounter as decimal strings, and [3] onward are text lines; row 0 is drawn
     * whole as the intro page.
     */
    String[][] sceneScript = null;
    /**
     * Number of paragraph rows in use; paragraphRow is never advanced past paragraphCount - 1.
     */
    int paragraphCount;
    /**
     * Sixteen entries, so a string-table block may hold at most sixteen paragraphs.
     *
     * Entry count of each sceneScript row, including the three header entries; the typing cursor
     * typingPos stops at lineCounts[row] - 1.
     */
    int[] lineCounts = new int[16];
    /**
     * Index, within the current row, of the line being typed; reset to 3, the first text entry.
     */
    static byte typingPos = 0;
    /**
     * Number of characters of line typingPos revealed so far.
     */
    static byte charsTyped = 0;
    static byte textRow = 0;
    /**
     * Together with ey, gives four points that trace the corners of a 176 by 208 rectangle,
     * clockwise from the origin.
     *
     * Corners of a 176×208 rectangle from (0,0), passed as one polygon to fillPolygon for the
     * full-area fade in runLastLevelCutScene.
     */
    static int[] quadX = new int[]{0, 176, 176, 0};
    static int[] quadY = new int[]{0, 0, 208, 208};
    /**
     * Either 0 or 1. It is also used as an index into `strings[4]` to pick the sound on/off label.
     */
    public static byte soundOn = 1;
    private static VolumeControl volumeControl;
    /**
     * Saved player position: both zero means no level is in progress, so reset builds the level
     * from scratch.
     */
    public static int savedX;
    public static int savedY;
    //tileEngine variables
    private Image bufferImage;
    /**
     * Draws on the ring buffer. drawMapRegion narrows its clip to one tile row per pass and leaves
     * it narrowed.
     */
    private Graphics bufferGraphics;
    private Image backImage;
    /**
     * Targets backImage, not the screen: drawBackground and the cutscene fade draw here.
     */
    public Graphics backGraphics;
    private DirectGraphics backDirectGraphics;
    /**
     * Buffer size in tiles, one tile larger than the requested area on each side; also the period
     * used to wrap map columns and rows into buffer slots.
     */
    private int tileCountX;
    private int tileCountY;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Map pixel where the buffer content starts, normally one tile before viewX/viewY. Its
     * whole-tile part picks the base column and row, and its low three bits say how much of the
     * seam column or row has been rewritten.
     */
    private int mapOffsetX;
    private int mapOffsetY;
    public static int viewX;
    public static int viewY;
    public static Image tileSheet;
    /**
     * 177 sprite records, each holding width, rows and then pixel data; the pixel data is released
     * after the sprites are built.
     *
     * Per-sprite records: bytes 0 to 3 serve as size and anchor values, and the bytes from 4 on
     * are PNG content, kept only until releaseSpriteData.
     */
    public static byte[][] spriteInfo;
    public byte[][] palette;
    /**
     * One 32768-entry buffer is allocated once and reused by every level, so mapStride * mapRows
     * must not go above 32768.
     *
     * Map cells indexed x + y * mapStride. The low 15 bits give the tile's place in the
     * 8-pixel-wide tile sheet, and bit 15 selects the mirrored sheet.
     */
    public static short[] tileMap;
    /**
     * Tiles per row (1 << mapShift); mapRows is the row count, and the two pixel sizes are these
     * counts times 8.
     *
     * Map row width in tiles. Tile indexes are row * mapStride + column, and index % mapStride
     * recovers the column.
     *
     * Row width in tiles used by the ledge-grab snap; it must equal 1 << `mapShift` for both index
     * forms to agree.
     *
     * mapStride is the map width in tiles; mapPixelWidth and mapPixelHeight bound the view clamping
     * horizontally and vertically.
     */
    public int mapStride;
    public int mapRows;
    public int mapPixelWidth;
    /**
     * World y bound, checked only in the out-of-range catch of updatePlayer. Once playerY +
     * offsetY - 48 reaches it, state becomes 111.
     */
    public int mapPixelHeight;
    private Image flippedTileSheet;
    /**
     * Reference to images
     *
     * Allocated empty in initBuffers, with one slot per palette row and spriteInfo entry.
     */
    public Image[][] sprites;
    public Image javaPoweredLogo;
    private static final byte[] pngSignature = new byte[]{(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
    private static final byte[] pngHeader = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte) 0, (byte) 64, (byte) 230, (byte) 216, (byte) 102};
    private static final byte[] pngTrailer = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130};
    static int currentScore;
    static int totalScore;
    /**
     * Slot opened by makeRoomForScore and filled by setScoreEntry; only valid between those two
     * calls.
     */
    static int insertIndex;
    /**
     * Seconds part of the clock kept by updateClock, wrapped back to 0 at 60.
     */
    static int clockSeconds;
    /**
     * Minutes part of the clock kept by updateClock.
     */
    static int clockMinutes;
    /**
     * Time in milliseconds of the last counted second.
     */
    static long lastTick;
    static int lastScore;
    /**
     * Frame counter shared by the blink and the score popup; -1 means idle and lets a new score
     * change restart the popup at 0.
     */
    static int flashFrame;
    static boolean flashing;
    static boolean hudShown;
    static int deathCount;
    Image cut1 = null;
    Image cut2 = null;
    Image cut3 = null;
    Image cut4 = null;
    Image logo = null;
    Image footerImage = null;
    Image bottomStrip = null;
    Image menuBanner = null;
    Image bat = null;
    Image woodBoard = null;
    Image background = null;
    Image treeM = null;
    Image topiStrip = null;
    Image boss = null;
    Image goblin = null;
    Image risingBoard = null;
    Image igLogo = null;
    /**
     * Title intro step from 0 to 5. It rises once every 11 calls of drawTitleScreen and is capped
     * at 5.
     */
    int titleStep = 0;
    /**
     * Counts title paints from 0 to 10 and then wraps. The value 9 is also the moment the menuGF
     * strip frame advances.
     */
    int titleTick = 0;
    /**
     * Static x offset of the first title panel. The second panel is drawn at titleScrollX plus the
     * screen width, so moving titleScrollX toward minus the width slides the second panel in.
     */
    static int titleScrollX = 0;
    /**
     * Shared y of the orc, spider and boss row. It starts at the canvas height, drawTitleScreen
     * lowers it to 160, and drawMenuFooter overwrites it with 237.
     */
    int bannerY = 0;
    /**
     * While true, drawTitleScreen scrolls the title panel left and switches state to 4 once it is
     * fully off screen.
     */
    boolean titleSliding = false;
    /**
     * Static x offset of the two panels in drawMenuBackground. It is kept between minus the screen
     * width and 0.
     */
    static int menuScrollX = 0;
    /**
     * Requests a left slide of 8 px per paint. It is cleared once menuScrollX reaches minus the
     * width.
     *
     * While either `keyLocked` or `slidingBack` is true, `handleMenuKey` ignores every key.
     */
    boolean keyLocked = false;
    /**
     * Requests a right slide of 20 px per paint back to 0. It is cleared on arrival.
     */
    boolean slidingBack = false;
    int menuFrame = 0;
    /**
     * Set to 1 by a press in the level view; keyReleased does nothing unless it is 1, and a second
     * press while it is 1 goes to handleNameEntryKey.
     */
    int keyHeld = 0;
    /**
     * introSeen toggles the level 1 and level 5 cutscene phases between a first and a second visit;
     * cutscenePhase holds the phase loadMapLayout selects.
     *
     * Set when phase 1 or phase 6 is drawn.
     */
    boolean introSeen = false;
    /**
     * Pictures are loaded lazily and cleared right after drawing, so each becomes unreachable
     * before System.gc() and is loaded again on the next call; l6Image serves both phase 7 and
     * phase 8, which load different files into it.
     */
    Image endImage = null;
    Image l2Image = null;
    Image l3Image = null;
    Image l4Image = null;
    Image l5Image = null;
    Image l6Image = null;
    /**
     * Selects which still screen is painted when level is at least 1; values outside 1..8 draw
     * nothing.
     */
    int cutscenePhase = 1;

    /**
     * The image load failure is swallowed, which leaves javaPoweredLogo null. The thread is started last
     * because run() reads state at once and needs the -98 value set here.
     */
    public GameScreen(GameMIDlet gm) {
        this.midlet = gm;
        try {
            this.javaPoweredLogo = Image.createImage("/JavaPowered.png");
        } catch (Exception e) {
        }
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.bannerY = this.screenHeight;
        loadLanguage();
        this.animStep = 0;
        this.menuIndex = this.currentLanguage;
        this.state = -98;
        this.resourcesLoaded = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Uses level to pick the end-of-level screen. Cases 2 to 4 load their picture, draw it, then
     * null the field and call gc, so the picture is loaded again on every paint rather than kept.
     * Case 1 sets state 50, after which run() only repaints every 50 ms. Any exception, such as a
     * missing resource, is swallowed, leaving whatever was drawn before it.
     */
    private void drawLevelEndCutscene(Graphics g) {
        try {
            switch (level) {
                case 1:
                    state = 50;
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    break;
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("after level 1 cutscene ", 0, 0, 20);


                    if (this.cut1 == null) {
                        this.cut1 = Image.createImage("/cs/level-1-end.png");
                    }

                    g.drawImage(this.cut1, 0, 0, 20);
                    drawText(g, "A Hero has risen ", 10, 140, 17, 3);
                    drawText(g, "to fight tyranny.", 10, 150, 17, 3);
                    this.cut1 = null;
                    System.gc();
                    break;

                case 3:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);

                    if (this.cut2 == null) {
                        this.cut2 = Image.createImage("/cs/Level-2-End.png");
                    }
                    g.drawImage(this.cut2, 0, 0, 20);
                    drawText(g, "But you bashed up ", 10, 140, 17, 3);
                    drawText(g, "Frankie & all ", 10, 150, 17, 3);
                    drawText(g, "his goons.. Well Done!", 10, 160, 17, 3);
                    this.cut2 = null;
                    System.gc();
                    break;

                case 4:
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (this.cut3 == null) {
                        this.cut3 = Image.createImage("/cs/Level-3-End.png");
                    }
                    g.drawImage(this.cut3, 0, 0, 20);
                    drawText(g, "That was wonderful. ", 10, 140, 17, 3);
                    drawText(g, "But now you have to focus more. ", 10, 150, 17, 3);
                    drawText(g, "This fight is going ", 10, 160, 17, 3);
                    drawText(g, "to get tougher.", 10, 170, 17, 3);
                    this.cut3 = null;
                    System.gc();
                    break;

                case 5:
                    // Unlike cases 2 to 4, this case draws the picture without first filling the
                    // screen.
                    g.setColor(0);
                    if (this.cut4 == null) {
                        this.cut4 = Image.createImage("/cs/Level-4-End.png");
                    }
                    g.drawImage(this.cut4, 0, 0, 20);
                    drawText(g, "have reached your destination.  ", 10, 140, 17, 3);
                    drawText(g, "There is no turning back now. ", 10, 150, 17, 3);
                    this.cut4 = null;
                    System.gc();
                    break;
                case 6:

                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("after level 5 cutscene ", 0, 0, 20);

                    return;
                default:
                    return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Draws one rectangle of a larger image. The clip is set to the destination, and the whole
     * image is shifted so that the source point (clipX, clipY) lands on (hintIndex, walkX). For
     * example, clipX 166 with width 83 draws the image at hintIndex - 166, so only its third 83-px
     * frame shows. Afterwards the clip is reset to the full canvas, so any clip the caller had set
     * is lost.
     */
    private void drawImageClipped(Graphics g, int startX, int startY, Image inputImage, int clipX, int clipY, int clipWidth, int clipHeight) {
        try {
            g.setClip(startX, startY, clipWidth, clipHeight);
            // The anchor 20 is TOP combined with LEFT, so the coordinates name the image's
            // top-left corner.
            g.drawImage(inputImage, startX - clipX, startY - clipY, 20);
            g.setClip(0, 0, getWidth(), getHeight());
        } catch (Exception e) {
        }
    }

    /**
     * A single try covers every load, so the first failing resource stops the loads after it and
     * leaves those fields null. The null checks make repeated calls load nothing twice.
     */
    private void loadTitleImages() {
        try {

            if (this.logo == null) {
                this.logo = Image.createImage("/t/a1.png");
            }
            if (this.woodBoard == null) {
                this.woodBoard = Image.createImage("/t/a6.png");
            }
            if (this.treeM == null) {
                this.treeM = Image.createImage("/t/a7.png");
            }
            if (this.topiStrip == null) {
                this.topiStrip = Image.createImage("/t/topi.png");
            }
            if (this.risingBoard == null) {
                this.risingBoard = Image.createImage("/t/a10.png");
            }

            if (this.background == null) {
                this.background = Image.createImage("/t/tbg.png");
            }
            if (this.bottomStrip == null) {
                this.bottomStrip = Image.createImage("/t/a3.png");
            }

            if (this.igLogo == null) {
                this.igLogo = Image.createImage("/t/iglogo.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the bat, orc, spider, boss and goblin images. drawTitleScreen needs all of these
     * except goblin, so it depends on this method having run as well as loadTitleImages.
     */
    private void loadMenuImages() {
        try {
            // bottomStrip and menu are also loaded by loadTitleImages. The null checks mean whichever
            // loader runs first is the only one that creates them.
            if (this.footerImage == null) {
                this.footerImage = Image.createImage("/t/a2.png");
            }
            if (this.bottomStrip == null) {
                this.bottomStrip = Image.createImage("/t/a3.png");
            }
            if (this.menuBanner == null) {
                this.menuBanner = Image.createImage("/t/a4.png");
            }
            if (this.bat == null) {
                this.bat = Image.createImage("/t/a5.png");
            }
            if (this.boss == null) {
                this.boss = Image.createImage("/t/a8.png");
            }

            if (this.goblin == null) {
                this.goblin = Image.createImage("/t/a9.png");
            }
            if (this.background == null) {
                this.background = Image.createImage("/t/tbg.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws one frame of the title scene and advances its counters as a side effect. If any image
     * it uses is still null, the exception ends the frame early, and the counter updates at the
     * end of the method are skipped for that frame.
     */
    private void drawTitleScreen(Graphics g) {
        try {

            g.drawImage(this.background, this.titleScrollX, 0, 20);

            g.drawImage(this.woodBoard, this.titleScrollX + ((getWidth() - this.woodBoard.getWidth()) / 2), 35, 20);

            // Once the intro reaches step 5, the 83 by 42 strip frames play forward and then back.
            // menuGF 0 to 4 selects frames 0 to 4, and menuGF 5 to 9 selects 9 - menuGF, giving
            // frames 4, 3, 2, 1, 0, so the end frames each show twice per cycle.
            if (this.titleStep > 4) {
                if (this.menuGF <= 4) {
                    drawImageClipped(g, this.titleScrollX + 54 + 20, 42, this.topiStrip, this.menuGF * 83, 0, 83, 42);
                } else {
                    drawImageClipped(g, this.titleScrollX + 54 + 20, 42, this.topiStrip, (9 - this.menuGF) * 83, 0, 83, 42);
                }
                if (this.titleTick == 9) {
                    this.menuGF++;
                }

                if (this.menuGF > 9) {
                    this.menuGF = 0;
                }
            }

            // In steps 0 to 3 the panel rises 30 px per step from 20 px above the bottom, step 4
            // uses 40 px, and step 5 shows the logo in its place.
            switch (this.titleStep) {
                case 0:
                    g.drawImage(this.risingBoard, this.titleScrollX + ((getWidth() - this.risingBoard.getWidth()) / 2), (getHeight() - (this.titleStep * 30)) - 20, 20);
                    break;
                case 1:
                    g.drawImage(this.risingBoard, this.titleScrollX + ((getWidth() - this.risingBoard.getWidth()) / 2), (getHeight() - (this.titleStep * 30)) - 20, 20);
                    break;
                case 2:
                    g.drawImage(this.risingBoard, this.titleScrollX + ((getWidth() - this.risingBoard.getWidth()) / 2), (getHeight() - (this.titleStep * 30)) - 20, 20);
                    break;
                case 3:
                    g.drawImage(this.risingBoard, this.titleScrollX + ((getWidth() - this.risingBoard.getWidth()) / 2), (getHeight() - (this.titleStep * 30)) - 20, 20);
                    break;
                case 4:
                    g.drawImage(this.risingBoard, this.titleScrollX + ((getWidth() - this.risingBoard.getWidth()) / 2), (getHeight() - (this.titleStep * 40)) - 20, 20);
                    break;
                case 5:
                    g.drawImage(this.logo, (this.titleScrollX + ((getWidth() - this.logo.getWidth()) / 2)) - 10, 30, 20);
                    break;
            }

            g.drawImage(this.background, this.titleScrollX + getWidth(), 0, 20);

            g.drawImage(this.bat, this.titleScrollX + getWidth() + 6,
                    getHeight() - this.bat.getHeight() - 75, 20);
            g.drawImage(this.bottomStrip, 0, getHeight() -
                    this.bottomStrip.getHeight(), 20);
            g.drawImage(this.treeM, this.titleScrollX + ((getWidth() - this.treeM.getWidth()) / 2), getHeight() -
                    this.treeM.getHeight() - 10, 20);
            g.drawImage(this.igLogo, getWidth() - this.igLogo.getWidth() - 15, 4, 20);


            // titleTick goes through 0 to 10, so titleStep advances once every 11 calls. The check
            // above sees 9 only once in that span.
            this.titleTick++;

            if (this.titleTick > 10) {
                this.titleStep++;
                this.titleTick = 0;

            }



            if (this.titleStep > 5) {
                this.titleStep = 5;
            }
            if (this.titleSliding) {
                // Moves 8 px per frame until within 20 px of minus the width, then 1 px per frame
                // to land exactly on it. With a width of 176, fast steps stop once titleScrollX is no
                // longer above -156.
                if (this.titleScrollX > ((-getWidth()) + 20)) {
                    this.titleScrollX -= 8;
                } else if (this.titleScrollX > (-getWidth())) {
                    this.titleScrollX--;
                }
                if (this.titleScrollX <= (-getWidth())) {
                    this.state = 4;

                }
            }

            // The monster row rises 1 px per frame, but only after the second panel is more than
            // two thirds on screen, and stops at 160.
            if ((this.titleScrollX + getWidth()) < (getWidth() / 3) &&
                    this.bannerY > 160) {
                this.bannerY--;
            }
            g.drawImage(this.menuBanner, (getWidth() - this.menuBanner.getWidth()) / 2, this.bannerY, 20);

            g.drawImage(this.footerImage, 0, this.bannerY + this.menuBanner.getHeight(), 20);
            // Source offset 0 with a 32 by 29 size always shows the first boss frame here.
            drawImageClipped(g, 20, this.bannerY - 5, this.boss, 0, 0, 32, 29);
            drawImageClipped(g, getWidth() - 50, this.bannerY - 5, this.boss, 0, 0, 32, 29);


        } catch (Exception e) {
        }
    }

    /**
     * Draws the two sliding menu panels at menuScrollX and menuScrollX plus the width, then applies
     * any pending slide. If both flags are set, both slides apply in the same call.
     */
    private void drawMenuBackground(Graphics g) {
        try {

            g.drawImage(this.background, this.menuScrollX, 0, 20);
            g.drawImage(this.bat, this.menuScrollX + 6, getHeight() - this.bat.getHeight() - 75, 20);
            g.drawImage(this.background, this.menuScrollX + getWidth(), 0, 20);
            g.drawImage(this.bottomStrip, 0, getHeight() - this.bottomStrip.getHeight(), 20);
            if (this.keyLocked && this.menuScrollX > (-getWidth())) {
                this.menuScrollX -= 8;
                // The clamp stops the 8 px steps from overshooting when the width is not a
                // multiple of 8.
                if (this.menuScrollX <= (-getWidth())) {
                    this.menuScrollX = -getWidth();
                    this.keyLocked = false;
                }
            }

            if (this.slidingBack && this.menuScrollX < 0) {
                this.menuScrollX += 20;
                if (this.menuScrollX >= 0) {
                    this.menuScrollX = 0;
                    this.slidingBack = false;
                }
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERROR AT drawAnimatedMenu(g); ").append(e.toString()).toString());
        }
    }
    int kMenu2Count = 0;
    int menuGF = 0;

    /**
     * Draws the monster row at fixed positions and plays the boss strip. kMenu2Count advances once
     * every 3 calls and runs from 0 to 20, so the cycle lasts 63 calls. The first 24 calls show
     * frames 0 to 7, and the remaining 39 hold frame 0.
     */
    private void drawMenuFooter(Graphics g) {
        try {
            // Overwrites the shared field, so drawTitleScreen later continues from 237 rather than
            // from its own value.
            this.bannerY = 237;
            g.drawImage(this.footerImage, 0, this.bannerY + this.menuBanner.getHeight() + 10, 20);
            g.drawImage(this.menuBanner, (getWidth() - this.menuBanner.getWidth()) / 2, 252, 20);

            if (this.kMenu2Count > 7) {
                drawImageClipped(g, 10, (this.bannerY - 5) + 47, this.boss, 0, 0, 32, 29);
                drawImageClipped(g, getWidth() - 35, (this.bannerY - 5) + 47, this.boss, 0, 0, 32, 29);
            } else {
                drawImageClipped(g, 10, (this.bannerY - 5) + 47, this.boss, this.kMenu2Count * 32, 0, 32, 29);
                drawImageClipped(g, getWidth() - 35, (this.bannerY - 5) + 47, this.boss, this.kMenu2Count * 32, 0, 32, 29);
            }
            this.menuFrame++;

            if (this.menuFrame > 2) {
                this.menuFrame = 0;

                this.kMenu2Count++;


            }

            if (this.kMenu2Count > 20) {
                this.kMenu2Count = 0;
            }

        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" ERROR AT drawAllWoodenMenu() ").append(e.toString()).toString());
        }
    }

    /**
     * The thread body never returns. Each branch ends with continue, so state is read again on
     * every pass, and other code changes behaviour only by writing state.
     */
    public final void run() {
        int cullCounter = 0;
        while (true) {
            switch (this.state) {
                case -123:
                case 1:
                case 2:
                    // These states repaint back to back with no sleep. When resourcesLoaded is set, each
                    // pass also requests garbage collection.
                    if (this.resourcesLoaded) {
                        System.gc();
                    }
                    repaint();
                    serviceRepaints();
                    continue;
                case -122:
                    // Two repaints 15 ms apart. progress is then cleared for the next -12
                    // sequence, and play moves to state 1.
                    for (int repaintPass = 0; repaintPass < 2; repaintPass++) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(15L);
                        } catch (Exception e) {
                        }
                    }
                    this.progress = 0;
                    this.state = 1;
                    continue;
                case -2:
                    {
                        // ease the camera towards the facing side
                        if (this.cutsceneCounter < 1) {
                            if (this.facing != 0) {
                                if (this.facing == 4 &&
                                        this.viewLeadX > -32) {
                                    this.viewLeadX = (byte) (this.viewLeadX - 4);
                                }
                            } else if (this.viewLeadX < 32) {
                                this.viewLeadX = (byte) (this.viewLeadX + 4);
                            }
                        } else if (this.facing == 0) {
                            if (this.viewLeadX > 0) {
                                this.viewLeadX = (byte) (this.viewLeadX - 4);
                            }
                        } else if (this.facing == 4 &&
                                this.viewLeadX < 0) {
                            this.viewLeadX = (byte) (this.viewLeadX + 4);
                        }


                        // The view is centred on the cursor plus the lead, and the y is raised by
                        // 20 px.
                        scrollView(this.playerX + this.viewLeadX, this.playerY - 20 + this.viewLeadY);
                        runLastLevelCutScene();
                        paintSprites();
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(this.frameDelay);
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                case 0:
                    try {
                        // cullCounter is reset to 0 and then raised to 1, and 1 & 2 is 0, so processInput
                        // runs on every tick.
                        if ((cullCounter & 2) == 0) {
                            buildVisibleLists();
                            cullCounter = 0;
                        }
                        cullCounter++;
                        switch (this.actorState) {
                            case -12:
                                // XOR with 3 switches shakeOffset between 0 and 3 when it starts at
                                // either value.
                                this.shakeOffset ^= 3;
                                updateAndPaint();
                                // A pending event whose second entry is -1000 starts the count.
                                // After 20 such ticks the saved mode is restored and EntityManager
                                // animation resumes. progress is only cleared by the -122
                                // branch.
                                if (EntityManager.enemies[EntityManager.whackedIndex][1] == -1000) {
                                    this.progress++;
                                    if (this.progress >= 20) {
                                        this.shakeOffset = 0;
                                        this.actorState = this.cutsceneCounter;
                                        EntityManager.animating = true;
                                    }
                                }
                                break;
                            case -7:
                                updateViewAndEntities();
                                playHealStep();
                                // The overlays are drawn straight onto the backGraphics field from
                                // this thread, not inside paint.
                                if (this.weaponType == 1) {
                                    drawLineSegment(this.backGraphics);
                                    break;
                                }
                                if (this.weaponType == 2) {
                                    drawOutline(this.backGraphics);
                                }
                                break;
                            case -6:
                                updateViewAndEntities();
                                playPickupStep();
                                break;
                            case -4:
                                updateViewAndEntities();
                                break;
                            // The entity manager is stepped around the cursor with no player
                            // update.
                            case -3:
                                scrollView(this.playerX, this.playerY);
                                this.entityManager.updateItems();
                                this.entityManager.drawMovingObjects();
                                this.entityManager.drawEnemies();
                                this.entityManager.updateBreakableBoxes();
                                break;
                            case 4:
                                updateViewAndEntities();
                                updatePlayer();
                                paintSprites();
                                updateClock();
                                drawScoreFlash();
                                // While animStep is at least 13 and actorFrame is 174, menuIndex counts
                                // up every tick. Values 12 to 14 draw sprite 176, and 15 wraps to
                                // 0, so the sprite shows on 3 ticks out of 15. The x shift 1 -
                                // (facing >> 1) is 1 for facing 0 and -1 for facing 4, so
                                // x moves left by 1 or right by 1. menuIndex also holds the language
                                // index copied by the constructor.
                                if (this.animStep >= 13 &&
                                        this.actorFrame == 174) {
                                    this.menuIndex++;
                                    if (this.menuIndex >= 12 &&
                                            this.menuIndex < 15) {
                                        drawSprite(this.playerX + this.offsetX - (1 - (this.facing >> 1)), this.playerY + this.offsetY, 176, 0, this.facing);
                                        break;
                                    }
                                    if (this.menuIndex >= 15) {
                                        this.menuIndex = 0;
                                    }
                                }
                                break;
                            default:
                                updateViewAndEntities();
                                updatePlayer();
                                paintSprites();
                                updateClock();
                                drawScoreFlash();
                                break;
                        }
                        if (this.level == 2) {
                            this.entityManager.drawFrontElements();
                        }
                        repaint();
                        serviceRepaints();
                        // An exception anywhere in this frame skips the rest of it, including this
                        // sleep, so the next tick starts at once.
                        Thread.sleep(this.frameDelay);
                        continue;
                    } catch (Exception e) {
                        continue;
                    }
                case 20:
                    // The pair is repeated on every pass for as long as state stays 20.
                    loadMapLayout();
                    startLevel();
                    continue;
                case 50:
                    // Reached after drawLevelEndCutscene case 1. It repaints without serviceRepaints and
                    // waits 50 ms between requests.
                    repaint();
                    try {
                        Thread.sleep(50L);
                        continue;
                    } catch (Exception e) {
                        continue;
                    }
                case 100:
                    reset();
                    continue;
                default:
                    // Covers -98 from the constructor and any value not listed: a repaint every 15
                    // ms.
                    repaint();
                    try {
                        Thread.sleep(15L);
                        continue;
                    } catch (Exception e) {
                        continue;
                    }
            }
        }
    }

    /*
     * Runs a full-screen MIDP canvas as a state machine keyed on the static byte state. paint draws
     * the screen for the current state and often moves it on: logo, sound prompt, language menu,
     * loading bar, credits, cutscenes, level view and score tally. keyPressed, keyRepeated and
     * keyReleased read the same state to decide how input changes it. Nearly all fields are static and
     * shared with other methods. Counters such as animStep and progress are reused by several
     * states, so every transition resets the ones the next state expects. Other states are drawn by
     * drawScreenState, and some input is passed to handleMenuKey, handleNameEntryKey or handleCutsceneKey.
     */

  public final void paint(Graphics graphics) {
    try {

      // DirectGraphics is fetched from the first Graphics and cached, and its translucent fills
      // use ARGB colours.
      if (directGraphics == null) {
        directGraphics = DirectUtils.getDirectGraphics(graphics);
      }


      switch (state) {

        // Draws nothing, so the previous frame stays on screen.
        case -101:
          return;


        case -98:

          graphics.setColor(0xffffff);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(javaPoweredLogo, screenWidth >> 1, screenHeight >> 1, 3);
          // The logo stays up for 36 paints, after which the language list follows.
          animStep++;
          if (animStep > 35) {
            animStep = 0;
            state = -99;
          }
          break;

        case -97:

          graphics.setColor(0x0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.setColor(0x980000);
          graphics.drawRect(4, 30, 232, 270);
          graphics.drawRect(6, 32, 228, 266);


          graphics.setColor(0xff0000);
          graphics.drawString("Do you want to", screenWidth >> 1, screenHeight >> 1, 17);
          graphics.drawString("enable sound?", screenWidth >> 1, (screenHeight >> 1) + 20, 17);

          graphics.drawString("Yes", 10, 298, 20);
          // Right-aligns "No" by assuming 7 px per character: x = screenWidth - 10 - 14.
          graphics.drawString("No", screenWidth - 10 - 7 * "No".length(), 298, 20);

          break;

        case -123:
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, 3);
          // A translucent black polygon covers part of images[1]. Its bottom edge is 163 -
          // progress, so it is 120 px tall at 0 and has no height at 120, which reveals the
          // image from the bottom up.
          int[] xPoint = {23, 151, 151, 23};
          int[] yPoint = {43, 43, 163 - progress, 163 - progress};
          directGraphics.fillPolygon(xPoint, 0, yPoint, 0, 4, 0x88000000);
          animStep++;
          // (animStep & 6) == 0 only when animStep mod 8 is 0 or 1. For example, animStep 8 and 9
          // each add one, so progress grows on 2 of every 8 paints.
          if ((animStep & 6) == 0) {
            progress++;
          }
          // The prompt text is drawn only on even paints, so it blinks.
          if ((animStep & 1) == 0) {
            graphics.setColor(0xff0000);
            graphics.drawString(strings[6][14], screenWidth >> 1, screenHeight - 30, 17);
          }

          // The game starts only once resourcesLoaded is set and the overlay is fully gone. It then
          // enters state 3, starts music, drops the midlet.thread reference and gives gameThread
          // top priority.
          if (resourcesLoaded) {
            if (progress >= 120) {
              state = 3;
              playMusic();
              midlet.thread = null;
              gameThread.setPriority(Thread.MAX_PRIORITY);
            }
          }
          return;
        // State 20 falls through to 100, which draws the same picture. progress is never
        // advanced here, so the overlay stays at its current height, and animStep wraps after 100.
        case 20:

        case 100:
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, 3);
          xPoint = new int[]{23, 151, 151, 23};
          yPoint = new int[]{43, 43, 163 - progress, 163 - progress};

          DirectUtils.getDirectGraphics(graphics).fillPolygon(xPoint, 0, yPoint, 0, 4, 0x88000000);
          animStep++;
          if ((animStep & 1) == 0) {
            graphics.setColor(0xff0000);
            graphics.drawString(strings[6][14], screenWidth >> 1, screenHeight - 30, 17);
          }
          if (animStep > 100) {
            animStep = 0;
          }
          break;

        case -99:

          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);

          graphics.setColor(0xffffff);
           // i runs from -2 to 2, placing the five names 20 px apart around the vertical centre; i
           // + 2 is the array index.
           for (int i = -2; i < languageNames.length - 2; i++) {
                        graphics.drawString(languageNames[i + 2], screenWidth >> 1,
                            (screenHeight >> 1) + i * 20, 17);
           }

          graphics.setColor(0xff0000);

          // Draws the selected name again in red at the same y, because (menuIndex - 2) * 20
          // matches the loop's i * 20.
          graphics.drawString(languageNames[menuIndex], screenWidth >> 1, (screenHeight >> 1) + (menuIndex - 2) * 20,
              17);


          graphics.setColor(0x980000);
          graphics.drawRect(4, 30, 168, 158);
          graphics.drawRect(6, 32, 164, 154);


          graphics.setColor(0x00ff00);
          // A small green arrow moves down 0 to 5 px and then jumps back, since animStep wraps
          // above 5.
          graphics.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animStep, (screenWidth >> 1) + 5, screenHeight - 18 + animStep);
          graphics.drawLine((screenWidth >> 1) - 5, screenHeight - 18 + animStep, screenWidth >> 1, screenHeight - 8 + animStep);
          graphics.drawLine((screenWidth >> 1) + 5, screenHeight - 18 + animStep, screenWidth >> 1, screenHeight - 8 + animStep);
          animStep++;
          if (animStep > 5) {
            animStep = 0;
          }


          break;

        case 1:
          // Left edge of an 80 px loading bar centred on the screen.
          int barLeft = (screenWidth >> 1) - 40;

          // The key handlers set progress to -6 when entering state 1. The first paint draws
          // the loading picture and the bar outline. The next paint, at -4, starts midlet.thread
          // at top priority, lowers this canvas's thread and begins counting from 0.
          if (progress == -6) {

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(Image.createImage("/il"), screenWidth >> 1, (screenHeight >> 1) - 5, 3);
            graphics.setColor(0xffff00);

            graphics.drawRect(barLeft - 1, 220, 82, 5);
            progress = -4;

          } else if (progress == -4) {

            languageNames = null;


            midlet.thread.setPriority(Thread.MAX_PRIORITY);
            gameThread.setPriority(Thread.MIN_PRIORITY);
            midlet.thread.start();
            progress = 0;
          }

          // Adds 4 at most once per 100 ms of wall time, so the bar fills its 80 px in no fewer
          // than 20 ticks, about two seconds.
          if ((System.currentTimeMillis() - lastTick) / 100 >= 1) {
            lastTick = System.currentTimeMillis();

            if (progress >= 0) {
              progress += 4;
            }
          }


          animStep++;
          if ((animStep & 1) == 0) {
            graphics.setColor(0xff0000);
            if (strings[6][14] != null) {
              graphics.drawString(strings[6][14], screenWidth >> 1, screenHeight - 30, 17);
            }
          }

          // When the bar is full, progress is clamped at 80 and the sound label strings[3][1]
          // is copied from strings[4]. Index 1 is used when sound is on and index 0 when it is
          // off.
          if (progress >= 80) {
            state = -124;
            animStep = 0;
            progress = 80;
            if (soundOn == 1) {
              strings[3][1] = strings[4][1];
            } else {
              strings[3][1] = strings[4][0];
            }
          }

          graphics.setColor(0xff0000);
          graphics.fillRect(screenWidth / 2 - 40, 221, progress, 4);


          graphics.setColor(0, 0, 0);
          for (int i = 0; i <= 25; i++) {
            graphics.drawLine(barLeft + (i << 2), 221, barLeft + (i << 2), 224);
          }

          break;

        case -124:
          // One paint passes before the credits. progress is still 80 here, which the credits
          // case resets because it is at least 30.
          state = 2;

          break;

        case 2:
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);

          graphics.setColor(0xffffff);
          graphics.setFont(Font.getFont(0, 1, 8));

          for (int i = 0; i < credits.length; i++) {
            graphics.drawString(credits[i], screenWidth >> 1, 50 + (i * 15), 17);
          }
          if (progress >= 30) {
            progress = 0;
          }

          // Counts whole seconds. After 8 of them, the game starts if resourcesLoaded is set; otherwise
          // it moves to the reveal screen with progress at 10 and waits there for resourcesLoaded.
          if ((System.currentTimeMillis() - lastTick) / 1000 >= 1) {
            lastTick = System.currentTimeMillis();
            progress++;
          }

          if (progress >= 8) {
            if (resourcesLoaded) {
              state = 3;
              playMusic();
              midlet.thread = null;

              gameThread.setPriority(Thread.MAX_PRIORITY);
            } else {
              progress = 10;
              animStep = 0;
              state = -123;
            }
          }

          break;


        // cutscene
        case 44:
          drawLevelEndCutscene(graphics);
          break;

        case 50:
          if (helpMode) {
            paintMenu(graphics);
          } else {
            drawStoryScreen(graphics);
          }
          break;


        case 51:
          // The tally is drawn once, because animStep is set to 2 at the end and later paints
          // return early, leaving the last image on screen.
          if( animStep> 1)return;

          int defeatedEnemies=0;
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);

          // Counts how many of the first enemyCount enemies have -1000 in column 1.
          for(int i=0;i<enemyCount;i++)
            if(EntityManager.enemies[i][1]==-1000)defeatedEnemies++;

          drawText(graphics, strings[7][0], (screenWidth / 2 + 40), 40, 17, 3);
          drawText(graphics, strings[7][1] + clockText, (screenWidth / 2 + 40), 60, 17, 1);

          drawText(graphics, strings[7][2] + Integer.toString(defeatedEnemies), (screenWidth / 2 + 40), 75, 17, 1);

          drawText(graphics, strings[7][3] + Integer.toString(EntityManager.pickupCount), (screenWidth / 2 + 40), 90, 17, 1);

          drawText(graphics, strings[7][4] + Integer.toString(health * 10), (screenWidth / 2 + 40), 105, 17, 1);


          drawText(graphics, strings[7][5] + Integer.toString(deathCount), (screenWidth / 2 + 40), 120, 17, 1);
          int bonus=0;

          // Bonus by clockMinutes: 0 or 1 gives 500, 2 gives 400, 3 gives 200, 4 gives 100, and 5 or more
          // gives 0.
          if (clockMinutes < 6)
           {
            if (clockMinutes < 2)
              bonus = 500;
            else if (clockMinutes < 3)
              bonus = 400;
            else if (clockMinutes < 4)
              bonus = 200;
            else if (clockMinutes < 5)
              bonus = 100;
          }

          drawText(graphics, strings[7][6] + Integer.toString(bonus), (screenWidth / 2 + 40), 135, 17, 1);

          // paragraphRow is a one-shot flag, set to 1 by whoever enters this screen, so the score is
          // added only once. For example, health 110, deathCount 2 and clockMinutes 1 add 1100 - 200
          // + 500 = 1400.
          if (paragraphRow > 0) {
            currentScore += (health * 10);            currentScore -= (deathCount * 100);    currentScore += (bonus);
            totalScore += currentScore;
            paragraphRow=0;
          }

          drawText(graphics, strings[7][7] + Integer.toString(totalScore), (screenWidth / 2), 150, 17, 1);
          drawText(graphics, strings[7][8], 5, screenHeight-10, 20, 1);
          animStep = 2;

          break;



        case -2:

          graphics.drawImage(backImage, 0, 0, 20);


          // While cutsceneCounter is from 1 to 14, the bottom 40 px strip darkens in steps of
          // increasing alpha.
          if (cutsceneCounter >= 1 && cutsceneCounter < 15) {
            int[] xPoints = {0, screenWidth, screenWidth, 0};
            int[] yPoints = {screenHeight - 40, screenHeight - 40, screenHeight, screenHeight};
            int intensity = 0;
            if (cutsceneCounter < 3) {
              intensity = 0x22000000;
            } else if (cutsceneCounter < 6) {
              intensity = 0x40000000;
            } else if (cutsceneCounter < 9) {
              intensity = 0x88000000;
            } else if (cutsceneCounter < 12) {
              intensity = 0xbb000000;
            } else if (cutsceneCounter < 16) {
              intensity = 0xff000000;
            }
            directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, intensity);
            animStep = 0;
            graphics.setColor(0);
            graphics.fillRect(0, screenHeight - 2, screenWidth, 4);
          } else if (cutsceneCounter >= 15 && animStep < 1000) {
            graphics.drawImage(images[13], screenWidth >> 1, animStep - 40, 17);

            graphics.setColor(216, 152, 53);

            if (animStep < 40) {
              graphics.fillRect(0, 0, screenWidth, animStep);
              graphics.fillRect(0, screenHeight - animStep, screenWidth, animStep);
            } else {
              graphics.fillRect(0, 0, screenWidth, 40);
            }

            // When animStep is exactly 40, the slide pauses while dialogues[14] is typed out one
            // character per paint, with a 100 ms sleep per step.
            if (animStep == 40) {
              graphics.setColor(216, 152, 53);

              graphics.fillRect(0, screenHeight - 35, screenWidth, 40);
              graphics.drawImage(sprites[1][138], 2, 175, 20);

              try {
                int firstLine = 0;
                if (lineIndex > 2) {
                  firstLine = lineIndex - 2;
                }

                for (textRow = 0; textRow < lineIndex && textRow < 2; textRow++) {
                  drawText(graphics, dialogues[14][firstLine], 22, 175 + textRow * 9, 2);
                  firstLine++;
                }

                drawText(graphics, dialogues[14][lineIndex].substring(0, typingPos), 22, 175 + textRow * 9, 2);

                Thread.sleep(100);
              } catch (Exception e) {
                System.out.println("Exception in last cutScene:" + e.toString());
              }

              typingPos++;
              // When a line is complete, the next one starts. After the last line, animStep moves
              // past 40 so the slide resumes.
              if (typingPos > dialogues[14][lineIndex].length()) {
                if (lineIndex < dialogues[14].length - 1) {
                  typingPos = 0;
                  lineIndex++;
                  textRow++;
                } else {
                  lineIndex = 0;
                  textRow = 0;
                  typingPos = 0;
                  animStep += 4;
                }
              }
            } else if (animStep < 120) {
              animStep += 4;
            } else {
              animStep = 1000;
            }
          } else if (animStep >= 1000) {

            int midX = screenWidth >> 1;
            graphics.drawImage(images[13], midX, 80, 17);
            graphics.setColor(132 << 16);
            graphics.fillRect(0, 0, screenWidth, 40);
            graphics.fillRect(0, screenHeight - 40, screenWidth, 40);
            // The final frame is held for 50 paints, then the tally screen opens with paragraphRow set to
            // 1 so it adds the score once.
            if (animStep < 1050) {
              animStep++;
            } else {

              state = 51;
              animStep = 0;
              menuIndex = 0;
              paragraphRow = 1;
            }
          }
          break;

        // level rendering
        case 0:

          // The background is shifted left by shakeOffset.
          graphics.drawImage(backImage, 0-shakeOffset, 0, 20);
          
          try {

            // The dialog or HUD strip is redrawn only when dirty is set, and dirty is cleared
            // afterwards.
            if (dirty) {
              int yOffset = 38;

              // A dialog box appears only when hintIndex points to an item whose column 0 is 16 and
              // column 5 is 1. Otherwise the HUD is drawn, but only on screens wider than 128 px.
              if (hintIndex < 0 || EntityManager.items[hintIndex][0] != 16 || EntityManager.items[hintIndex][5] != 1) {
                if (screenWidth > 128) {
                  drawHud(graphics);
                  hudShown = true;
                }
              } else {
                byte lineRow = 0;

                graphics.setColor(0);
                graphics.fillRect(0, screenHeight - 55 - 0, screenWidth, 79);
                graphics.setColor(0xd27b4e);
                graphics.drawRect(1, screenHeight - 55 - 0, screenWidth - 3, 77);

                // Dialogs of one or two lines sit lower, 25 or 30 px from the bottom instead of
                // 38.
                if (dialogues[EntityManager.items[hintIndex][4]].length <= 2) {
                  yOffset = dialogues[EntityManager.items[hintIndex][4]].length == 1 ? 25 : 30;
                }

                // Draws at most linesPerPage lines from dialogLine, 9 px apart.
                for (int i = dialogLine; i < dialogues[EntityManager.items[hintIndex][4]].length && i < dialogLine + linesPerPage; i++) {
                  drawText(graphics, dialogues[EntityManager.items[hintIndex][4]][i], screenWidth >> 1, screenHeight - yOffset + lineRow * 9, 17, 3);

                  lineRow++;
                }

                hudShown = false;
              }
              dirty = false;
            }

            // dialog longer than one page scrolls to the next lines after a delay
            if (hintIndex >= 0 && EntityManager.items[hintIndex][0] == 16
                && EntityManager.items[hintIndex][5] == 1 && dialogues[EntityManager.items[hintIndex][4]].length > linesPerPage) {

              // pageTimer counts down frames. At 0 the page advances one line and wraps to the start
              // when the last line would pass the end. For example, with 5 lines and 3 per page,
              // dialogLine goes 0, 1, 2, then 3 needs 6 > 5 so it returns to 0.
              if (pageTimer > 0) {
                pageTimer--;
              } else {

                dialogLine++;

                if ((dialogLine + linesPerPage) > dialogues[EntityManager.items[hintIndex][4]].length) {
                  dialogLine = 0;
                }

                dirty = true;
                pageTimer = pageDelay;
              }
            }

            // clockText is drawn only while the HUD path is active and clockMinutes is below 60.
            if (hudShown && clockMinutes < 60) {
              graphics.setColor(0);
              graphics.fillRect(5, screenHeight - 8, 40, 8);
              drawText(graphics, clockText, 5, screenHeight - 8, 20, 1);

            }
            drawLabeledText(graphics, "", "");
          } catch (Exception e) {
            // Any exception while drawing clears hintIndex, so later frames take the HUD path
            // instead of the dialog.
            hintIndex = -1;
          }
          break;



        case 111:
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);

          // Shows the lines of dialogues[32] and the question strings[3][0] below them, 20 px
          // apart, with soft-key labels from strings[6].
          for (int k = 0; k < dialogues[32].length; k++) {
            drawText(graphics, dialogues[32][k], (screenWidth / 2), (screenHeight / 2 - 20) + k * 20, 17, 1);
          }

          drawText(graphics, strings[3][0] + " ?", (screenWidth / 2), (screenHeight / 2 - 20)
              + dialogues[32].length * 20, 17, 1);

          drawLabeledText(graphics, strings[6][7], strings[6][8]);
          break;

        default:
          drawScreenState(graphics);
          break;
      }

      return;

    } catch (Exception e) {
      // Exceptions are caught and only logged, so a failed frame just stops drawing part-way.
      System.out.println("paint Exception " + state);
    }

  }

  protected final void keyPressed(int keyCode) {

    switch (state) {

      case -99:
        // Up and down wrap around the five languages.
        if (keyCode == getKeyCode(Canvas.UP)) {
          if (menuIndex > 0) {
            menuIndex--;
          } else {
            menuIndex = 4;
          }
        } else if (keyCode == getKeyCode(Canvas.DOWN)) {
          if (menuIndex < languageNames.length - 1) {
            menuIndex++;
          } else {
            menuIndex = 0;
          }
        } else if (keyCode == -5) {
          progress = -6;
          state = -97;
          if (menuIndex != currentLanguage) {
            currentLanguage = menuIndex;
            saveLanguage();
          }
        }



        break;

      case -97:
        // -5 and -6 choose Yes (sound on) and -7 chooses No; other keys are ignored. Both choices
        // load with the language chosen on the list and then load the title and menu images.
        if (keyCode == -5 || keyCode == -6) {
          animStep = 0;
          soundOn = 1;
        } else if (keyCode == -7) {
          animStep = 0;
          soundOn = 0;
        } else {
          return;
        }
        progress = -6;
        state = 1;
        loadTitleImages();
        loadMenuImages();
        break;

      case 0:

        switch (keyCode) {
          // Pauses into state 12. This leaves only the inner switch, so the code continues through
          // the checks below and may also record the key.
          case -7:
            inputMode = 6;
            lastStatus = state;
            state = 12;
            menuIndex = 0;
            keyLocked = false;
            slidingBack = false;
            break;
          case -6:
            pendingKey = 0;
            return;

          default:
            // Keys are ignored while inputLock is 0 or more, or during the first 13 steps of
            // actorState 4.
            if (inputLock >= 0 || (actorState == 4 && animStep < 13)) {
              pendingKey = 0;
              return;
            }
        }

        // A press while another key is held goes to handleNameEntryKey instead.
        if (keyHeld != 0) {
          handleNameEntryKey(keyCode);
          return;
        }
        keyHeld = 1;

        // In these actor states, keys are dropped.
        switch (actorState) {
          case -9:
          case -8:
          case -7:
          case -6:
          case -4:
          case -3:
          case -2:
          case 9:
          case 13:
          case 14:
          case 21:
          case 23:
          case 25:
          case 26:
          case 27:
          case 28:
          case 29:
            pendingKey = 0;
            return;

          // States -1 and 24 accept only keypad 5 or FIRE, then fall through to the walking
          // states.
          case -1:
          case 24:
            if (keyCode != KEY_NUM5 && getGameAction(keyCode) != Canvas.FIRE) {
              pendingKey = 0;
              return;
            }
          case 0:
          case 1:
          case 2:
            // Keypad 4 and 6, or codes -3 and -4, start movement by setting actorState to 1 with
            // its counters at 0.
            if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == -3 || keyCode == -4) {
              moveCount = 0;
              actorState = 1;
              animStep = 0;
              frameIndex = 0;
            }

          default:

        }

        // Soft keys and keypad codes are stored raw, and all other keys as game actions. MIDP game
        // actions are small positive values, so the two kinds never overlap.
        switch (keyCode) {
          case -7:
          case -6:
          case KEY_POUND:
          case KEY_STAR:
          case KEY_NUM0:
          case KEY_NUM1:
          case KEY_NUM2:
          case KEY_NUM3:
          case KEY_NUM4:
          case KEY_NUM5:
          case KEY_NUM6:
          case KEY_NUM7:
          case KEY_NUM8:
          case KEY_NUM9:
            pendingKey = keyCode;
            break;

          default:
            pendingKey = getGameAction(keyCode);
        }
        lastAction = pendingKey;
        break;

      case 3:
        // Any key here sets the sound label, stops music and switches inputMode to 0.
        strings[3][1] = strings[4][soundOn];
        stopMusic();

        inputMode = 0;
        titleSliding = true;
        pendingKey = 0;
        break;

      // These screens ignore keys apart from clearing pendingKey.
      case -2:
      case 2:

      case 20:
      case 100:
        pendingKey = 0;
        break;

      case 21:
        handleNameEntryKey(keyCode);
        break;
      case 50:
      case 51:

        handleCutsceneKey(keyCode);
        break;


      case 44:
        // -7 skips the cutscene, with paragraphRow set to 1 so the next tally adds the score once.
        if (keyCode == -7) {
          state = 50;
          cutsceneCounter = 10;
          paragraphRow = 1;
          viewLeadY = 0;
        }
        break;


      case 111:

        animStep = 0;
        menuIndex = 0;

        // Continue: clears the level markers, rebuilds the map and round, centres the view on the
        // player, restarts music and sets health to 110.
        if (keyCode == -6 || keyCode == -5) {
          inputLock = -1;
          currentObject = -1;
          hintIndex = -1;
          fallTimer = 0;
          savedY = 1;
          savedX = 1;
          loadMapLayout();
          loadSavePoint();
          savedY = 1;
          savedX = 1;
          placeTiles();
          setViewPosition(playerX, playerY);
          state = 0;
          playMusic();
          health = 110;
          dirty = true;
          EntityManager.animating = true;

          if (offsetY == -96) {
            offsetX = screenWidth >> 1;
            offsetY = screenHeight >> 1;
          }
        } else if (keyCode == -7) {
          currentScore -= (deathCount * 100);
          totalScore += currentScore;

          if (makeRoomForScore()) {
            playerName = "";
            currentChar = ' ';
            state = 21;
            pendingKey = 0;
          } else {
            state = 4;
            slidingBack = true;
          }
        }
        break;


      default:

        if (state >= 1 && state <= 20) {
          handleMenuKey(keyCode);
        }
    }

  }

  protected final void keyRepeated(int keyCode) {
    // Repeats are sent to handleMenuKey for states 1 to 25, a wider range than keyPressed uses, so
    // held keys in state 21 reach handleMenuKey rather than handleNameEntryKey.
    if (state >= 1 && state <= 25) {
      handleMenuKey(keyCode);
    }
  }

  protected final void keyReleased(int keyCode) {
    // Only a release that follows a level-view press is handled; keyHeld then returns to 0.
    if (keyHeld != 1) {
      return;
    }
    keyHeld = 0;

    // The walking states 0 to 2 fall back to state 0 with their counters reset, while other actor
    // states keep running.
    if (actorState >= 0 && actorState < 3) {
      actorState = 0;
      animStep = 0;
      frameIndex = 0;
    }

    // Clears the recorded key, so the level stops acting on it.
    moveCount = 0;
    pendingKey = 0;
    lastAction = 0;
  }

    /*
     * Loads the game's packed resources and builds or rebuilds the current level on a full-screen
     * canvas. initialize runs once and reads strings, images, sprites and the entity table sizes, then
     * creates the EntityManager. reset then loads the level's tile map and either fills the entity
     * tables and places the player at the level start, or re-applies saved item and box changes onto
     * the fresh map. Almost all state is held in static fields shared with EntityManager. The call
     * order matters: loadMapTables must size the EntityManager tables before loadLevelArrays fills
     * them, and loadMapLayout must set mapShift before placeTiles or setViewPosition index tileMap.
     */
    /**
     * The map is loaded first because both branches below and setViewPosition depend on mapShift
     * and tileMap.
     */
    private void reset() {
        System.out.println("sssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
        loadMapLayout();
        hintIndex = -1;
        currentObject = -1;
        EntityManager.whackedIndex = -1;
        flashing = false;
        dirty = true;
        EntityManager.animating = true;
        health = 110;
        animStep = 0;
        frameIndex = 0;
        actorFrame = 0;
        actorState = 0;
        inputLock = -1;
        resourcesLoaded = true;
        EntityManager.pickupCount = 0;
        // No saved position means a fresh start: entity tables are reloaded and all counters
        // cleared. A saved position of exactly (0, 0) is also handled this way.
        if (savedX == 0 && savedY == 0) {
            loadLevelArrays();
        currentScore = 0;
        clockSeconds = 0;
        clockMinutes = 0;
        lastScore = 0;
        flashFrame = -1;
        deathCount = 0;
        tokenCount = 0;
        weaponType = 0;
        weaponItem = -1;
        weaponWear = 0;
        EntityManager.collectedKeys[0] = 0;
        EntityManager.collectedKeys[1] = 0;

        // Start coordinates for each level. Any other level value leaves playerX and playerY
        // unchanged.
        if (level ==1 )
        {
           playerX = -64;
           playerY = 59;
        }
        else if (level ==2) {
            playerX = 0;
            playerY = 227;
        }
                else if (level ==3) {
            playerX = 120;
            playerY = 52;
        }
              else if (level ==4) {
            playerX = -66;
            playerY = 64;
        }
              else if (level ==5) {
            playerX = 300;
            playerY = 194;
        }
              else if (level ==6) {
            playerX = 198;
            playerY = 24;
            facing=4;
              }
              else if (level ==7) {
            playerX = 0;
            playerY = -156;
              }
        canContinue = 1;
        // Records the start as the saved position, so the next reset takes the restore branch
        // below.
        savedX = playerX;
        savedY = playerY;
        weaponType = nextWeaponType;
        weaponWear = nextWeaponWear;
        weaponItem = nextWeaponItem;
        nextWeaponType = 0;
        nextWeaponWear = 0;
        nextWeaponItem = -1;
        // The item slot is derived from weaponType. For example, weaponType 2 on level 3 gives 9
        // + 2 = 11 and on level 6 gives 2. On level 7 the value copied from nextWeaponItem is kept.
        if (weaponType > 0) {
            if (level < 6) {
                weaponItem = 9+weaponType;
            }
            else if (level ==6) {
               weaponItem = weaponType;
            }
        }

        } else {
            // Restore path: after state is cleared, placeTiles re-applies the recorded item and
            // box changes onto the freshly loaded tileMap. The level's own tables come first, as
            // the record does not hold the front elements; the saved rows then replace the rest.
            loadLevelArrays();
            loadSavePoint();
            placeTiles();
            playerX = savedX;
            playerY = savedY;
            // -96 acts as a marker that puts the offset back at the screen centre, for example 64,
            // 64 on a 128x128 screen.
            if(offsetY==-96)
            {
            offsetX = screenWidth >> 1;
            offsetY = screenHeight >> 1;
            }
        }
        // Level 6 uses a 30-point health bar shown at double width; every other level uses 10
        // points.
        if (level == 6) {
            EntityManager.maxHealth = 30;
            EntityManager.healthBarWidth = 30;
            EntityManager.healthBarShift = 1;
            EntityManager.healthColor = 0x66FF;
        } else {
            EntityManager.maxHealth = 10;
            EntityManager.healthBarWidth = 20;
            EntityManager.healthBarShift = 0;
            EntityManager.healthColor = 0xFF0000;
        }
        setViewPosition(playerX, playerY);
        canContinue = 1;
        // Level 7 never writes a save point, but settings are always saved.
        if(level !=7)
        saveSavePoint();
        saveSettings();
        // Shows one more loading step before the long list-building and sprite work below.
        progress+=20;
        repaint();
        serviceRepaints();
        buildVisibleLists();

        updateViewAndEntities();
        paintSprites();

        playMusic();
        // Clearing the counter ends the loading display before the final repaint.
        progress = 0;
        repaint();
        serviceRepaints();
        state = 0;
        helpMode  = false;
    }

    /**
     * Runs the one-time load sequence. An exception stops the remaining steps and is only logged,
     * together with the progress counter.
     */
    final void initialize() {
        try {
            offsetX = screenWidth  >> 1;
            offsetY = screenHeight >> 1;
            // Strings must be loaded first because strings[3] and strings[4] are read further
            // down.
            loadStrings(menuIndex);
            loadImages();
            idleUpdate();
            loadSprites();
            // Sizes the EntityManager tables before the EntityManager is built and before any
            // reset fills them.
            loadMapTables();
            entityManager = new EntityManager( this);
            loadSettings();
            // The sound menu label is taken from strings[4], index 1 when soundOn is 1 and index 0
            // otherwise.
            strings[3][1] = ( soundOn == 1 ) ? strings[4][1] : strings[4][0];
            setVolumeLevel( volumeLevel );
            menuIndex = 0;
        } catch( Exception e ) {
            System.out.println( "Exception while loading onetimedate " + e + " load counter = " + progress );
        }
    }

    private void loadMapTables() {
        try {
            DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/ossb" ) );
            // These 28 bytes are the per-level int offset table that loadLevelArrays reads one
            // entry of.
            dis.skipBytes( 28 );

            // Each table size is two unsigned bytes, rows then columns; Java evaluates the
            // dimension expressions from left to right, so the order matches the file.
            EntityManager.enemies = new short[dis.read()][dis.read()];
            EntityManager.boxes = new short[dis.read()][dis.read()];
            EntityManager.items = new short[dis.read()][dis.read()];
            EntityManager.movingObjects = new short[dis.read()][dis.read()];
            EntityManager.frontElements = new short[dis.read()][dis.read()];
            // A count byte, then for each entry a length byte and that many bytes, so no entry can
            // be longer than 255 bytes.
            animFrames = new byte[dis.read()][];

            for( int i = 0; i < animFrames.length; i++ ) {
                animFrames[i] = new byte[dis.read()];
                dis.readFully( animFrames[i] );
            }

            shapeLines = new byte[dis.read()][];

            for( int i = 0; i < shapeLines.length; i++ ) {
                shapeLines[i] = new byte[dis.read()];
                dis.readFully( shapeLines[i] );
            }

            EntityManager.frames = new byte[dis.read()][];

            for( int i = 0; i < EntityManager.frames.length; i++ ) {
                EntityManager.frames[i] = new byte[dis.read()];
                dis.readFully( EntityManager.frames[i] );
            }

            shapeData = new byte[dis.read()][];

            for( int i = 0; i < shapeData.length; i++ ) {
                shapeData[i] = new byte[dis.read()];
                dis.readFully( shapeData[i] );
            }

            dis.close();
        } catch( Exception e ) {
            clockText = "";
            // Any read failure here marks loading as failed with state -101.
            state = -101;
            System.out.println( "Error loading bruceLee data " + e );
        }
    }

    private void loadStrings( int languageIndex ) {
        try {
            DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/st" ) );
            // Skips the leading string and the shorts in front of this block's offset entry, so
            // the offset short can be read next.
            dis.readUTF();
            dis.skipBytes( languageIndex << 1 );
            // The offset is measured from just after the first string. The bytes already used (2
            // for the short plus languageIndex * 2) are taken off. For languageIndex 1 and offset 40: 2 + 2
            // bytes are used, then 36 more are skipped, which lands at 40.
            dis.skipBytes( dis.readShort()- (2+(languageIndex << 1)) );
            dis.readUTF();

            credits = new String[dis.readByte()];
            for( int i = 0; i < credits.length; i++ )
                credits[i] = dis.readUTF();

            aboutLines = new String[dis.readByte()];
            for( int i = 0; i < aboutLines.length; i++ )
                aboutLines[i] = ( i == 1 ) ? dis.readUTF() + midlet.getAppProperty( "MIDlet-Version" ) : dis.readUTF();

            creditLines = new String[dis.readByte()];
            for( int i = 0; i < creditLines.length; i++ )
                creditLines[i] = dis.readUTF();
           
            hints = new String[dis.readByte()];
            for( int i = 0; i < hints.length; i++ )
                hints[i] = dis.readUTF();

            // Two-level tables: a row count byte, then for each row a string count byte followed
            // by that many strings.
            strings = new String[dis.readByte()][];
            for( int i = 0, j; i < strings.length; i++ ) {
                strings[i] = new String[dis.readByte()];

                for( j = 0; j < strings[i].length; j++ )
                    strings[i][j] = dis.readUTF();
            }

            dialogues=new String[dis.readByte()][];
            for( int i = 0; i < dialogues.length; i++ ){
             dialogues[i]=new String[dis.readByte()];
             for( int j = 0; j < dialogues[i].length; j++ )
                dialogues[i][j] = dis.readUTF();
            }

            helpTexts = new String[dis.readByte()][];
            for( int i = 0, j; i < helpTexts.length; i++ ) {
                helpTexts[i] = new String[dis.readByte()];

                for( j = 0; j < helpTexts[i].length; j++ )
                    helpTexts[i][j] = dis.readUTF();
            }
            // One string is skipped before the key map string is read.
            dis.readUTF();
            keyMap = dis.readUTF();
            sceneScript=new String[8][16];
            dis.close();
        } catch( Exception e ) {
            System.out.println( "string exception " + e );
        }
    }
    private void loadImages() {
        try {
            Image.createImage( "/b" );
            Image.createImage( "/a" );
            images = new Image[14];
            DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/i" ) );
            dis.readUTF();
        // the first packed image is the logo, the rest fill the images array
        for (int i = 0; i < images.length+1; i++) {
            // Each image is a signed short length followed by that many encoded bytes. The loop
            // runs images.length + 1 times, so 15 images are read.
            byte imageBytes[] = new byte[dis.readShort()];
            dis.readFully(imageBytes);
           if(i==0)
            tileSheet= Image.createImage(imageBytes, 0, imageBytes.length);
            else images[i - 1] = Image.createImage(imageBytes, 0, imageBytes.length);
            }
            dis.close();
            } catch (Exception e) {
                // image loading failures are ignored
                        }

    }
    private void loadMapLayout() {
        try {
            switch(level){
                // Levels 1 and 5 select phase 1 or 6 on the first load and 2 or 7 while introSeen is
                // set. Level 2 clears introSeen, so the next visit to level 1 or 5 counts as a first
                // load again.
                case 1:
                    if(!introSeen){
                        cutscenePhase=1;
                         introSeen=true;
                    }else
                        cutscenePhase=2;
                        break;
                  case 2:
                      cutscenePhase=3;
                      introSeen=false;
                        break;
                  case 3:
                      cutscenePhase=4;
                        break;
                  case 4:
                      cutscenePhase=5;
                        break;
                  case 5:
                      if(!introSeen){
                        cutscenePhase=6;
                         introSeen=true;
                    }else
                        cutscenePhase=7;
                        break;
                    case 6:
                      cutscenePhase=8;
                        break;
                        default: break;
            }
            DataInputStream mapInput = null;
            // State 20 always loads the map resource "/7", whatever the level.
            if(state==20)
            mapInput = new DataInputStream( getClass().getResourceAsStream( "/"+"7") );
            else
            mapInput = new DataInputStream( getClass().getResourceAsStream( "/"+level ) );
            progress+=20;
            repaint();
            serviceRepaints();
            // The map header is two bytes holding base-2 logs. For example, 6 and 5 give 64 tiles
            // by 32 tiles, which is 512 by 256 pixels.
            mapShift = ( byte )mapInput.readUnsignedByte();
            mapStride = ( short )( 1 << mapShift );
            mapRows = ( short )( 1 << mapInput.readUnsignedByte() );
            mapPixelWidth = mapStride << 3;
            mapPixelHeight = mapRows << 3;

            if( tileMap == null )
                    tileMap = new short[32768];

            // Tiles are stored row by row as signed shorts, stride * mapRows of them.
            for( int i = 0, tileCount = mapStride * mapRows; i < tileCount; i++ ) {
                tileMap[i] = mapInput.readShort();

                // advance the loading progress every quarter of the map
                if( i % ( tileCount >> 2 ) == 0 ){
                    progress += 10;
                    repaint();serviceRepaints();}
            }
            mapInput.close();
        } catch( Exception tileCount ) {
            System.out.println( "Map exception " + tileCount );
        }
    }

    private void loadLevelArrays() {
        try {
            int i, j, n;
            DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/ossb" ) );
            // Example for level 3: 8 bytes are skipped, the int is read (position 12) and holds
            // 500, then 500 - 8 + 24 = 516 bytes are skipped, which lands at 528.
            dis.skipBytes( 4 * ( level - 1 ) );
            // the level's offset is counted from the end of the 28-byte header
            dis.skipBytes( dis.readInt() - 4 * ( level - 1 ) + 24 );
            // Each table is a record count byte, then for each record a length byte and that many
            // shorts. The rows were sized by loadMapTables, so these counts must fit inside them.
            enemyCount = dis.readByte();
            for( i = 0; i < enemyCount; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.enemies[i][j] = dis.readShort();
            }
            boxCount = dis.readByte();
            for( i = 0; i < boxCount; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.boxes[i][j] = dis.readShort();
            }
            itemCount = dis.readByte();
            for( i = 0; i < itemCount; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.items[i][j] = dis.readShort();
            }
            movingObjectCount = dis.readByte();
            for( i = 0; i < movingObjectCount; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.movingObjects[i][j] = dis.readShort();
            }
            // Only level 2 stores front elements.
            if( level == 2 ) {
                frontElementCount = dis.readByte();
                for( i = 0; i < frontElementCount; i++ ) {
                    for( j = 0 , n = dis.readByte(); j < n; j++ )
                        EntityManager.frontElements[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch( Exception e ) {
            System.out.println( "Error loading arrays " + e );
        }
    }
  
    /**
     * Re-applies saved item and box changes onto tileMap through the index formula ((y >> 3) <<
     * mapShift) + (x >> 3), using anItem[1] as x and anItem[2] as y.
     */
    private void placeTiles() {
        int i = 0, j = 0;

        try {
            // Every branch advances i itself, so the loop has no update clause.
            for( ; i < itemCount;  ) {
                short anItem[];
                // Items of type 10 fall through to the block further down. Type 13 with field 3
                // equal to 6 writes one column of five tiles for k = -2 to 2, meaning rows from
                // two above to two below the item.
                if( ( anItem = EntityManager.items[i])[0] != 10 ) {
                    if( anItem[0] == 13 ) {
                        if( anItem[3] == 6 ){
                            for( int k = -2; k < 3; k++ )
                                tileMap[ ( ( ( anItem[2] + k*8) >> 3 ) << mapShift ) + ( anItem[1] >> 3 ) ] = 154;

                        }                    }
                    else if( anItem[0] == 3 && anItem[6] == 3 ) {
                        // Writes a column three tiles wide with (anItem[3] >> 2) + 1 rows. For
                        // example, anItem[3] = 8 gives rows k = 0, 1 and 2.
                        for( int k = 0; k <= ( anItem[3] >> 2 ); k++ ) {
                            if( k == 0 ) {
                                tileMap[ ( ( ( anItem[2] + k*8) >> 3 ) << mapShift ) + ( ( anItem[1] - 8 ) >> 3 ) ] = 474;
                                tileMap[ ( ( ( anItem[2] + k*8) >> 3 ) << mapShift ) + ( ( anItem[1] ) >> 3 ) ] = 475;
                                tileMap[ ( ( ( anItem[2] +k*8)>> 3 ) << mapShift ) + ( ( anItem[1] + 8 ) >> 3 ) ] = 16621;
                            } else {
                                tileMap[ ( ( ( anItem[2] + k*8 ) >> 3 ) << mapShift ) + ( ( anItem[1] - 8 ) >> 3 ) ] = 414;
                                tileMap[ ( ( ( anItem[2] + k*8 ) >> 3 ) << mapShift ) + ( ( anItem[1] ) >> 3 ) ] = 415;
                                tileMap[ ( ( ( anItem[2] + k*8 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 ) >> 3 ) ] = 16591;
                            }

                            // The right-hand tile is written first and then shifted left one bit.
                            // This doubles it, and values above 16383 wrap into the short's sign
                            // bit.
                            tileMap[ ( ( ( anItem[2] + k*8 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 ) >> 3 ) ] <<= 1;
                        }
                        (GameScreen.this).repaintArea( anItem[1] - 16, anItem[2] - 8, 24, anItem[4] * 8 );
                    }
                    i++;
                    continue;
                }
                // Only type 10 items whose field 3 is 2 change tiles: a block 3 tiles wide and 5
                // tall, moved sideways by anItem[4] pixels.
                if( anItem[3] != 2 ) {
                    i++;
                    continue;
                }
                tileMap[ ( ( anItem[2] >> 3 ) << mapShift ) + ( ( anItem[1] - 8 + anItem[4] )>> 3 ) ] = 384;
                tileMap[ ( ( anItem[2] >> 3 ) << mapShift ) + ( ( anItem[1] + anItem[4] ) >> 3 ) ] = 385;
                tileMap[ ( ( anItem[2] >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] = 16576;
                tileMap[ ( ( anItem[2] >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] <<= 1;

                for( int k = 1; k <= 3; k++ ) {
                    // In the middle row (k == 2) the left tile differs when anItem[4] is negative
                    // and the right tile differs when it is positive.
                    tileMap[ ( ( ( anItem[2]  + k * 8) >> 3 ) << mapShift ) + ( ( anItem[1] - 8 + anItem[4] ) >> 3 ) ] = ( short )( ( ( k == 2 ) && ( anItem[4] < 0 ) ) ? 362 : 386 );
                    tileMap[ ( ( ( anItem[2]  + k * 8)>> 3 ) << mapShift ) + ( ( anItem[1] + anItem[4] ) >> 3 ) ] = 387;

                    tileMap[ ( ( ( anItem[2] + k * 8 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] = ( short )( ( ( k == 2 ) && ( anItem[4] > 0 ) )? 16565 : 16577 );
                    tileMap[ ( ( ( anItem[2] + k * 8 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] <<= 1;
                }

                tileMap[ ( ( ( anItem[2] + 8 * 4 ) >> 3 ) << mapShift ) + ( ( anItem[1] - 8 + anItem[4] ) >> 3 ) ] = 388;
                tileMap[ ( ( ( anItem[2] + 8 * 4 ) >> 3 ) << mapShift ) + ( ( anItem[1] + anItem[4] ) >> 3 ) ] = 389;
                tileMap[ ( ( ( anItem[2] + 8 * 4 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] = 16578;
                tileMap[ ( ( ( anItem[2] + 8 * 4 ) >> 3 ) << mapShift ) + ( ( anItem[1] + 8 + anItem[4] ) >> 3 ) ] <<= 1;
                (GameScreen.this).repaintArea( anItem[1] - 8 + anItem[4],anItem[2],  24,40  );
                i++;
            }

            // boxes marked with a negative x get their tiles restored
            for( j = 0; j < boxCount; j++ ) {
                if( EntityManager.boxes[j][1] < 0 ) {
                    EntityManager.boxes[j][1] = ( short )( -EntityManager.boxes[j][1] - 1000 );
                    // Seven stored tiles from fields 7 to 11, 13 and 14 go back into the 3x3 block
                    // around (x, field 15). The centre tiles of the second and third rows are not
                    // written.
                    tileMap[ ( ( EntityManager.boxes[j][15] >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] - 8 ) >> 3 ) ] = EntityManager.boxes[j][7];
                    tileMap[ ( ( EntityManager.boxes[j][15] >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] ) >> 3 ) ] = EntityManager.boxes[j][8];
                    tileMap[ ( ( EntityManager.boxes[j][15] >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] + 8 ) >> 3 ) ] = EntityManager.boxes[j][9];
                    tileMap[ ( ( ( EntityManager.boxes[j][15] + 8 ) >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] - 8 ) >> 3 ) ] = EntityManager.boxes[j][10];
                    tileMap[ ( ( ( EntityManager.boxes[j][15] + 8 ) >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] + 8 ) >> 3 ) ] = EntityManager.boxes[j][11];
                    tileMap[ ( ( ( EntityManager.boxes[j][15] + 16 ) >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] - 8 ) >> 3 ) ] = EntityManager.boxes[j][13];
                    tileMap[ ( ( ( EntityManager.boxes[j][15] + 16 ) >> 3 ) << mapShift ) + ( ( EntityManager.boxes[j][1] + 8 ) >> 3 ) ] = EntityManager.boxes[j][14];
                    repaintArea( EntityManager.boxes[j][1] - spriteInfo[94][2], EntityManager.boxes[j][2] - spriteInfo[94][3], spriteInfo[94][0], 24 );
                    EntityManager.boxes[j][1] = ( short )( -1000 - EntityManager.boxes[j][1] );
                }
            }
        } catch( Exception e ) {
            // An out-of-range index stops every remaining placement.
            System.out.println( "Exception " + e.toString() );
        }
    }

  private void loadSprites() {
      try {
          DataInputStream dis =null;
          // spriteInfo is static, so the sprite data is read and built only once.
          if (spriteInfo == null) {
             dis = new DataInputStream( getClass().getResourceAsStream( "/spr" ) );
              spriteInfo = new byte[177][];

              // Indices 0 to 50 and 168 to 176 come from "/spr", and 51 to 167 come from "/enemy".
              // Each record is width and rows, then (width + 1) * rows + 50 bytes stored after
              // those two. For example, width 7 and rows 10 read 130 bytes into an array of 132.
              for( int i = 0, width, rows; i < 51; i++ ) {
                  width = dis.readUnsignedByte();
                  rows = dis.readUnsignedByte();
                  spriteInfo[i] = new byte[( width + 1 ) * rows + 52];
                  spriteInfo[i][0] = ( byte )width;
                  spriteInfo[i][1] = ( byte )rows;
                  dis.readFully( spriteInfo[i], 2, ( width + 1 ) * rows + 50 );
              }

              for( int i = 168, width, rows; i < 177; i++ ) {
                  width = dis.readUnsignedByte();
                  rows = dis.readUnsignedByte();
                  spriteInfo[i] = new byte[( width + 1 ) * rows + 52];
                  spriteInfo[i][0] = ( byte )width;
                  spriteInfo[i][1] = ( byte )rows;
                  dis.readFully( spriteInfo[i], 2, ( width + 1 ) * rows + 50 );
              }
              dis.close();
              dis = new DataInputStream( getClass().getResourceAsStream( "/enemy" ) );

              for( int i = 51, width, rows; i < ( 168 ); i++ ) {
                  width = dis.readUnsignedByte();
                  rows = dis.readUnsignedByte();
                  spriteInfo[i] = new byte[( width + 1 ) * rows + 52];
                  spriteInfo[i][0] = ( byte )width;
                  spriteInfo[i][1] = ( byte )rows;
                  dis.readFully( spriteInfo[i], 2, ( width + 1 ) * rows + 50 );
              }
              dis.close();
              dis = new DataInputStream( getClass().getResourceAsStream( "/p" ) );
              dis.readUTF();
              // A row count byte and a row length short come first. Only three rows are read, so
              // the count must be at least 3.
              palette = new byte[dis.readByte()][dis.readShort()];
              dis.readFully( palette[0] );
              dis.readFully( palette[1] );
              dis.readFully( palette[2] );
              dis.close();
              dis = null;
              // Buffer sizes depend on screen width: 16 by 16 on a 128-pixel-wide screen, 30 by 32
              // otherwise.
              this.initBuffers( ( screenWidth == 128 ) ? 16 : 30, ( screenWidth == 128 ) ? 16 : 32 );

              // Enemy sprites (51 to 167) are built with variant 1 and the rest with 0. Then
              // sprites 51 to 68 are built again with variant 2 before the raw data is released.
              for( int i = 0; i < 177; i++ )
                  buildSprite( i, ( i >= 51 && i < 168 ) ? 1 : 0 );
              
              for( int i = 51; i <= 68; i++ )
                  buildSprite( i, ( byte )2 );

              for( int i = 0; i < spriteInfo.length; i++ )
                  releaseSpriteData( i );
              System.gc();
          }
      } catch( Exception e ) {
          System.out.println( "Error in loading engine data " + e );
          // A failure here marks loading as failed with state -101.
          state = -101;
         
      }
  }

    /*
     * Advances the player character by one update on a full-screen Nokia canvas, with all state kept
     * in static fields next to the EntityManager tables that it reads and writes. updatePlayer first
     * turns the pending code in pendingKey into changes of actorState, position and counters. It
     * then forces state 9 when health runs out and switches to state -2 (handled by updateFalling)
     * when nothing supports the player. Finally it runs the handler for the current actorState, which
     * usually ends in advanceAnim. Positions are playerX/playerY plus offsetX/offsetY; tiles are 8
     * pixels square and tile indexes are row * mapStride + column. findClearance, hasActiveTrigger and
     * checkTileEvents are helpers that probe tiles through tileAt and the EntityManager tables, and
     * they change the same static state.
     */

    /**
     * Works in two phases: the switch on pendingKey applies the pending code, then the common
     * checks and the switch on actorState run the current state. Because of this order, a state
     * set by a code is already handled in the same call. Most state handlers return directly.
     * Cases that break fall to the final advanceAnim, which runs only for actorState >= 0.
     */
    private void updatePlayer() {
        try {
            if (pendingKey != 0) {
                switch (pendingKey) {
                    case UP:
                    case KEY_NUM2:
                        // For codes 1/50, every state except 3, 5 and 33 tries to enter or
                        // continue state 15 on certain tile ids. States 3, 5 and 33 go to the
                        // isGroundBelow check further down.
                        if (actorState != 3 && actorState != 5 && actorState != 33) {
                            int facingDir = 1 - (facing >> 1); // facing sign
                            boolean flag = false;
                            // Probes 6, 4, 2 and 0 pixels ahead at 6 pixels up, checked farthest
                            // first. The first match breaks out and snaps playerX to that tile's
                            // column.
                            for (int probeDistance = 6; probeDistance >= 0; probeDistance -= 2) {
                                short probeTile;
                                if ((probeTile = tileAt(facingDir * probeDistance, -6)) == 411 || probeTile == 413
                                        || probeTile == 415 || probeTile == 405 || probeTile == 409
                                        || probeTile == 408 || probeTile == 407) {
                                    flag = true;
                                }
                                if (flag) {
                                    // Example: mapStride 40, offsetX 0, playerX 21, facingDir 1,
                                    // distance 6 gives column (21 + 6) / 8 = 3, so playerX becomes
                                    // 3 * 8 + 4 = 28. The row part drops out under % mapStride.
                                    int i = (offsetY + playerY) / 8 * this.mapStride + (offsetX + playerX + facingDir * probeDistance) / 8;
                                    // snap to the middle of the tile column
                                    playerX = i % this.mapStride * 8 - offsetX + 4;
                                    break;
                                }
                            }
                            // When already in state 15, each such code moves the player 6 pixels
                            // up. Any other state starts state 15 from animation step 0.
                            if (flag) {
                                if (actorState == 15) {
                                    playerY -= 6;
                                    break;
                                }
                                if (actorState != 15) {
                                    actorState = 15;
                                    animStep = 0;
                                    frameIndex = 0;
                                }
                                break;
                            }
                            // Reached only when no listed tile was found. State 4 may start a
                            // follow-up move here; the other states set step 6 and go to state -1
                            // when isGroundBelow returns 0.
                            if (actorState >= 0 && actorState <= 4 || actorState == 15) {
                                boolean blockedAhead = false;
                                // Late in state 4, actorFrame 46 chooses between aborting to
                                // state -1 and starting state 21, and any other timer value gives
                                // state -9. On abort, pendingKey is not cleared, so the code is
                                // seen again next update.
                                if (actorState == 4 && animStep >= 13) {
                                    if (actorFrame == 46) {
                                        for (int b = 0; b <= 6; b++) {
                                            // Shift binds looser than multiply, so the x offset is
                                            // facingDir * b * 8 for b = 0..6, up to 48 pixels
                                            // ahead. With actorFrame 46, actorFrame >> 7 is 0,
                                            // so the probe sits 15 pixels up. A tile id >= 416, or
                                            // isGroundBelow() == 1, aborts.
                                            if (tileAt(facingDir * b << 3, -(15 + (actorFrame >> 7) * 15)) >= 416 || isGroundBelow() == 1) {
                                                blockedAhead = true;
                                                actorState = -1;
                                                animStep = 6;
                                                break;
                                            }
                                        }
                                        if (!blockedAhead) {
                                            actorState = 21;
                                        }
                                    } else {
                                        actorState = -9;
                                    }
                                    if (!blockedAhead) {
                                        animStep = 0;
                                        frameIndex = 0;
                                        pendingKey = 0;
                                    }
                                    break;
                                }
                                if (actorState != 21 && actorState != -9) {
                                    // In these states the step becomes 6, and state -1 starts from
                                    // there when isGroundBelow returns 0.
                                    animStep = actorState == -1 ? 0 : 6;
                                    if (isGroundBelow() == 0) {
                                        actorState = -1;
                                    }
                                }
                            }
                            break;
                        }
                        // States 3, 5 and 33 come here. Without ground below, state 3 returns to 0
                        // with actorFrame 9 and state 5 steps back to 3, both consuming the code;
                        // state 33 is left unchanged.
                        if (isGroundBelow() == 0) {
                            if (actorState == 3) {
                                actorState = 0;
                                actorFrame = 9;
                                animStep = 0;
                                pendingKey = 0;
                                break;
                            }
                            if (actorState == 5) {
                                actorState = 3;
                                pendingKey = 0;
                            }
                        }
                        break;
                    case LEFT:
                    case KEY_NUM4:
                        // Codes 2/52 face left (facing 4, direction -1). States 4, -5, -8 and 29
                        // ignore them, and the code is then consumed below.
                        if (actorState != 4 && actorState != -5 && actorState != -8 && actorState != 29) {
                            facing = 4;
                            // Movement needs isBlockedAt(6) == 0 and no active trigger.
                            // hasActiveTrigger also clears pendingKey when it returns true.
                            if (isBlockedAt(6) == 0 && !hasActiveTrigger()) {
                                if (actorState == 1) {
                                    if (animStep >= 2) {
                                        playerX -= 2;
                                    }
                                } else if (actorState == 2) {
                                    playerX -= 6;
                                } else if (actorState == 3) {
                                    // In state 3 the first code only turns the player. A second
                                    // code while prevFacing still equals facing starts state 33.
                                    if (prevFacing == 4) {
                                        animStep = 0;
                                        frameIndex = 0;
                                        actorState = 33;
                                    } else {
                                        pendingKey = 0;
                                    }
                                } else if (actorState == 15) {
                                    actorState = -2;
                                    animStep = 0;
                                }
                                // Example: starting in state 1 with moveCount 0, eighteen updates
                                // raise moveCount to 18, and the nineteenth promotes the player to
                                // state 2, which moves 6 pixels instead of 2.
                                if (moveCount >= (actorState == 33 ? 6 : 18)) {
                                    if (actorState == 33) {
                                        actorState = 5;
                                        animStep = 0;
                                        frameIndex = 0;
                                    } else if (actorState == 1) {
                                        actorState = 2;
                                        animStep = 0;
                                        frameIndex = 0;
                                    }
                                } else if (actorState == 1 || actorState == 33) {
                                    moveCount++;
                                }
                            } else if (actorState != -1 && actorState != 4 && actorState != 3 && actorState != 33
                                    && actorState != 5 && actorState != 15 && isBlockedAt(0) == 0) {
                                // This runs when blocked or a trigger is active. Plain movement
                                // states drop to 0 with moveCount and the code cleared, but only if
                                // isBlockedAt(0) also returns 0.
                                actorState = 0;
                                animStep = 0;
                                frameIndex = 0;
                                moveCount = 0;
                                pendingKey = 0;
                            }
                            prevFacing = facing;
                            break;
                        }
                        if (actorState != -1) {
                            pendingKey = 0;
                        }
                        break;
                    case RIGHT:
                    case KEY_NUM6:
                        // Codes 5/54 mirror the left case with facing 0 (direction +1). One
                        // difference: state 15 goes to 0 here instead of -2.
                        if (actorState != 4 && actorState != -5 && actorState != -8 && actorState != 29) {
                            facing = 0;
                            if (isBlockedAt(6) == 0 && !hasActiveTrigger()) {
                                if (actorState == 1) {
                                    if (animStep >= 2) {
                                        playerX += 2;
                                    } else if (findWallSide() < 0) {
                                        int wallGap = -findWallSide();
                                        playerX += (1 - (facing >> 1)) * (18 - wallGap);
                                    }
                                } else if (actorState == 2) {
                                    playerX += 6;
                                } else if (actorState == 3) {
                                    if (prevFacing == 0) {
                                        animStep = 0;
                                        frameIndex = 0;
                                        actorState = 33;
                                    } else {
                                        pendingKey = 0;
                                    }
                                } else if (actorState == 15) {
                                    actorState = 0;
                                    animStep = 0;
                                }
                                if (moveCount >= (actorState == 33 ? 6 : 18)) {
                                    if (actorState == 33) {
                                        actorState = 5;
                                        animStep = 0;
                                        frameIndex = 0;
                                    } else if (actorState == 1) {
                                        actorState = 2;
                                        animStep = 0;
                                        frameIndex = 0;
                                    }
                                } else if (actorState == 1 || actorState == 33) {
                                    moveCount++;
                                }
                            } else if (actorState != -1 && actorState != 4 && actorState != 3 && actorState != 33
                                    && actorState != 5 && actorState != 15 && isBlockedAt(0) == 0) {
                                actorState = 0;
                                animStep = 0;
                                frameIndex = 0;
                                moveCount = 0;
                                pendingKey = 0;
                            }
                            prevFacing = facing;
                            break;
                        }
                        if (actorState != -1) {
                            pendingKey = 0;
                        }
                        break;
                    case DOWN:
                    case KEY_NUM8:
                        {
                            // In states other than 0 and 3, codes 6/56 do different things. Late
                            // state 4 steps back, state 15 moves down or leaves, and other states
                            // may enter state 15 from the tile 20 pixels below.
                            if (actorState != 0 && actorState != 3) {
                                if (actorState == 4 && animStep >= 13) {
                                    // Moves 4 pixels against facing, so facing 0 gives playerX -
                                    // 4.
                                    playerX += (1 - (facing >> 1)) * -4;
                                    actorState = -2;
                                    animStep = 0;
                                    frameIndex = 0;
                                    break;
                                }
                                if (actorState == 15) {
                                    if (isOnGoal() == 1) {
                                        actorState = 0;
                                        animStep = 0;
                                        frameIndex = 0;
                                        break;
                                    }
                                    short climbTileBelow;
                                    // If the tile 28 pixels below has an id from 405 to 415, state
                                    // 15 stays and the player moves 8 pixels down. Otherwise state
                                    // -2 starts.
                                    if ((climbTileBelow = tileAt(0, 28)) >= 405 && climbTileBelow < 416) {
                                        actorFrame = 9;
                                        playerY += 8;
                                        break;
                                    }
                                    actorState = -2;
                                    animStep = 0;
                                    break;
                                }
                                if (actorState != 3 && actorState != 5 && actorState != -2
                                        && actorState != 19 && actorState != 20 && actorState != 22) {
                                    // The tile is read before the isOnGoal test, and it is only
                                    // used when isOnGoal does not return 1.
                                    short tileBelow = tileAt(0, 20);
                                    if (isOnGoal() == 1) {
                                        actorState = 0;
                                        animStep = 0;
                                        frameIndex = 0;
                                        break;
                                    }
                                    if (tileBelow >= 405 && tileBelow < 416) {
                                        actorState = 15;
                                    }
                                }
                                break;
                            }
                            short tile = 0;
                            int facingDir = 1 - (facing >> 1);
                            // States 0 and 3 probe 24 pixels below, at 6, 4, 2 and 0 pixels ahead,
                            // for tile id 475 or 477. tile keeps the last probed value, so after
                            // the loop it shows whether any probe matched.
                            for (int b = 6; b >= 0; b -= 2) {
                                if ((tile = tileAt(facingDir * b, 24)) == 475 || tile == 477) {
                                    // Stores a horizontal distance: the matched column's left
                                    // edge, plus 5 when facing 0 or 4 when facing 4, minus
                                    // playerX. Example: column 3, offsetX 0, facing 0 and playerX
                                    // 21 give 24 + 5 - 21 = 8.
                                    pendingX = ((offsetY + playerY) / 8 * this.mapStride + (offsetX + playerX + facingDir * b) / 8) % this.mapStride
                                            * 8 - offsetX + (5 - (facing >> 2)) - playerX;
                                    pendingKey = 0;
                                    break;
                                }
                            }
                            if (tile != 475 && tile != 477) {
                                if (actorState == 3) {
                                    // With no match, state 3 raises viewLeadY; for example 48 becomes
                                    // 52 and then stops.
                                    if (viewLeadY < 50) {
                                        viewLeadY += 4;
                                    }
                                    break;
                                }
                                actorState = 3;
                                break;
                            }
                            // A match enters state 14 with a fresh animation, unless the player is
                            // already in it.
                            if (actorState != 14) {
                                animStep = 0;
                                frameIndex = 0;
                                actorState = 14;
                                pendingKey = 0;
                            }
                            break;
                        }
                    case FIRE:
                    case KEY_NUM5:
                        // For codes 8/53, the inner switch picks an action state from the current
                        // one, and the code is cleared after it. In states -4, 5 and 33 the code
                        // is left set.
                        if (actorState != -4 && actorState != 5 && actorState != 33) {
                            switch (actorState) {
                                case -8:
                                case 5:
                                case 7:
                                case 8:
                                case 10:
                                case 11:
                                case 12:
                                case 18:
                                case 19:
                                case 20:
                                case 32:
                                case 33:
                                    break;
                                case -1:
                                    if (attackMove == 0) {
                                        attackMove = 20;
                                    }
                                    break;
                                case 3:
                                    // With an attack selected, state 3 goes to 19. Otherwise the
                                    // lowest random bit picks 19 or 20.
                                    actorState = 19 + (weaponType > 0 ? 0 : EntityManager.random.nextInt() & 0xff & 1);
                                    break;
                                case 6:
                                case 30:
                                    // Each code advances one link while weaponType > 0: 6/30 go
                                    // to 17 or 31, then 17/31 go to 18 or 32. weaponType 1
                                    // selects the 17/18 chain.
                                    if (weaponType > 0) {
                                        actorState = weaponType == 1 ? 17 : 31;
                                    }
                                    break;
                                case 17:
                                case 31:
                                    if (weaponType > 0) {
                                        actorState = weaponType == 1 ? 18 : 32;
                                    }
                                    break;
                                case 24:
                                    {
                                        short floorTile;
                                        if ((floorTile = tileAt(0, 26)) >= 486 && floorTile <= 493) {
                                            actorState = -8;
                                            animStep = 0;
                                        }
                                        break;
                                    }
                                default:
                                    // When isBlockedAt(4) is 0, weaponType 1 enters state 17
                                    // directly at step 9 and weaponType 2 gives state 30.
                                    // Otherwise a random byte picks 6..8 or 10..12.
                                    if (isBlockedAt(4) == 0) {
                                        if (weaponType == 1) {
                                            actorState = 17;
                                            animStep = 9;
                                            frameIndex = 3;
                                        } else {
                                            int roll;
                                            actorState = weaponType == 2 ? 30
                                                    : (roll = EntityManager.random.nextInt() & 0xff) % 3 + 6 + (roll & 1) * 4;
                                            animStep = 0;
                                            frameIndex = 0;
                                        }
                                    }
                                    break;
                            }
                            pendingKey = 0;
                        }
                        break;
                    case KEY_NUM0:
                        // Code 48 works only in states 0..2 with a slot held and an attack
                        // selected. It writes world position and facing into the item row, marks
                        // column 3 with 1, then releases the slot and sets dirty.
                        if (actorState >= 0 && actorState <= 2 && weaponItem >= 0 && weaponType != 0) {
                            // World coordinates are cast to short, so values outside the short
                            // range wrap.
                            EntityManager.items[weaponItem][1] = (short) (playerX + offsetX);
                            EntityManager.items[weaponItem][2] = (short) (playerY + offsetY);
                            EntityManager.items[weaponItem][3] = 1;
                            EntityManager.items[weaponItem][4] = (short) weaponWear;
                            EntityManager.items[weaponItem][5] = 0;
                            EntityManager.items[weaponItem][6] = facing;
                            weaponType = 0;
                            weaponItem = -1;
                            pendingKey = 0;
                            dirty = true;
                        }
                        break;
                    case KEY_NUM1:
                        // For code 49 in states 0..2: with no tokenCount left the player goes to
                        // state -1 with attackMove 8. Otherwise the player enters state 28, which
                        // later spends one tokenCount.
                        if (actorState >= 0 && actorState <= 2) {
                            if (tokenCount == 0) {
                                actorState = -1;
                                attackMove = 8;
                            } else if (actorState < 26 || actorState > 28) {
                                actorState = 28;
                            }
                            animStep = 0;
                            frameIndex = 0;
                            pendingKey = 0;
                        }
                        break;
                    case KEY_NUM3:
                        // Code 51 starts state 29 from states 0..2 when isBlockedAt(10) is 0. The
                        // code is consumed even when the state does not start.
                        if (actorState >= 0 && actorState <= 2 && isBlockedAt(10) == 0) {
                            actorState = 29;
                            animStep = 0;
                            frameIndex = 0;
                        }
                        pendingKey = 0;
                        break;
                    default:
                        break;
                }
            }
            // Runs after the code handling, so death overrides any state chosen above. Excluding 9
            // keeps the animation from restarting on every update.
            if (health <= 0 && actorState != 9) {
                actorState = 9;
                animStep = 0;
                frameIndex = 0;
            }
            // Support check. When isOnGoal returns 0, the player switches to state -2, unless
            // standing on a moving object whose column 6 is 1 or already in one of the listed
            // states. When it returns nonzero and resourcesLoaded is set, tile events are checked.
            if (actorState != 15 && actorState != 21 && actorState != 26
                    && actorState != -9 && actorState != -11 && actorState != 29) {
                if (isOnGoal() == 0) {
                    boolean onPlatform = false;
                    if (currentObject >= 0) {
                        onPlatform = EntityManager.movingObjects[currentObject][6] == 1;
                    }
                    if (!onPlatform && actorState != -1 && actorState != 4 && actorState != 14 && actorState != 16
                            && actorState != -2) {
                        actorState = -2;
                        animStep = 0;
                        frameIndex = 0;
                    }
                } else if (resourcesLoaded) {
                    checkTileEvents();
                }
            }
            // Cases that return skip the final advanceAnim. State 12 and unlisted states break to
            // it.
            switch (actorState) {
                // While isOnGoal returns 0, the player moves 6 pixels down per update. On contact
                // health drops by 5 and state 9 resumes at step 6.
                case -11:
                    if (isOnGoal() == 0) {
                        actorFrame = 39;
                        playerY += 6;
                        return;
                    }
                    health -= 5;
                    dirty = true;
                    actorState = 9;
                    animStep = 6;
                    frameIndex = 2;
                    return;
                case -9:
                    // State -9 works in phases by animStep. Steps 0..2 set actorFrame 28, steps
                    // 3..5 set 46, and from step 6 on it probes ahead to pick the next state. The
                    // animStep++ at the end runs in every phase.
                    if (animStep < 3) {
                        actorFrame = 28;
                    } else if (animStep < 6) {
                        if (animStep == 3) {
                            int facingDir = 1 - (facing >> 1);
                            // Applied once, at step 3. Facing 0 gives offsetX -12 then +4, a net
                            // -8; facing 4 gives +10 then -4, a net +6. offsetY always drops by
                            // 12.
                            offsetX -= facingDir * (12 - (facing >> 1));
                            offsetX += facingDir << 2;
                            offsetY -= 12;
                        }
                        actorFrame = 46;
                    } else if (animStep >= 6) {
                        int facingDir = 1 - (facing >> 1);
                        boolean blockedAhead = false;
                        for (int b = 0; b <= 6; b++) {
                            if (tileAt(facingDir * b << 3, -(15 + (actorFrame >> 7) * 15)) >= 416) {
                                blockedAhead = true;
                                break;
                            }
                        }
                        // The values 5 and -1 are one below the targets because animStep++ still
                        // runs afterwards. This gives step 6 in state -1 or step 0 in state 21.
                        if (blockedAhead) {
                            actorState = -1;
                            animStep = 5;
                        } else {
                            actorState = 21;
                            animStep = -1;
                            frameIndex = 0;
                        }
                    }
                    animStep++;
                    return;
                case -8:
                    // State -8 phases: steps 0..1 use actorFrame 15. Steps 2..5 move 8 pixels
                    // forward per update while the tile 26 pixels below is 486..493. Steps 6..7
                    // use 12, steps 8..9 use 4, and step 10 returns to state 0.
                    if (animStep < 2) {
                        actorFrame = 15;
                        animStep++;
                        return;
                    }
                    if (animStep < 6) {
                        short floorTile;
                        if ((floorTile = tileAt(0, 26)) >= 486 && floorTile <= 493) {
                            actorFrame = 27;
                            playerX += (1 - (facing >> 1)) * 8;
                            // While the player is on those tiles, animStep alternates between 3
                            // and 4, with effectId 7 and 0. Leaving the tiles jumps to step 6.
                            if (animStep == 3) {
                                animStep = 4;
                                effectId = 7;
                                return;
                            }
                            animStep = 3;
                            effectId = 0;
                            return;
                        }
                        animStep = 6;
                        return;
                    }
                    if (animStep < 8) {
                        actorFrame = 12;
                        animStep++;
                        return;
                    }
                    if (animStep < 10) {
                        actorFrame = 4;
                        animStep++;
                        return;
                    }
                    if (animStep >= 10) {
                        animStep = 0;
                        frameIndex = 0;
                        actorFrame = 0;
                        actorState = 0;
                    }
                    return;
                case -7:
                case -6:
                    return;
                case -4:
                case -3:
                    return;
                case -2:
                    updateFalling();
                    return;
                case -1:
                    updatePlayerState();
                    return;
                case 4:
                    updateLanding();
                    return;
                case 5:
                    updateWalk();
                    return;
                case 9:
                    // At step 20 with no health left, the death is counted, health refills to 110
                    // and the animation restarts. State 111 is set only when level is below 7.
                    if (animStep == 6) {
                        if (health <= 0) {
                        }
                    } else if (animStep == 20 && health <= 0) {
                        deathCount++;
                        if (level < 7) {
                            state = 111;
                        }
                        health = 110;
                        animStep = 0;
                        actorFrame = 0;
                    }
                    if (resourcesLoaded) {
                        checkTileEvents();
                    }
                    advanceAnim();
                    return;
                // At steps 9 and 12, state 12 moves 4 pixels forward when isBlockedAt(4) is 0. It
                // then breaks to the common advanceAnim.
                case 12:
                    {
                        if (animStep != 9 && animStep != 12 || isBlockedAt(4) != 0) {
                            break;
                        }
                        int facingDir = 1 - (facing >> 1);
                        playerX += facingDir << 2;
                        break;
                    }
                case 14:
                case 16:
                    updateSpecialAnim();
                    return;
                case 15:
                    // State 15 only animates on updates where pendingKey still holds 1 or 50.
                    if (pendingKey != UP && pendingKey != KEY_NUM2) {
                        return;
                    }
                    advanceAnim();
                    return;
                case 17:
                case 18:
                    // With boxStrike 1, step 21 ends the action in state 0. The advanceAnim call
                    // below then runs for state 0.
                    if (boxStrike == 1 && animStep == 21) {
                        actorState = 0;
                        animStep = 0;
                        frameIndex = 0;
                        boxStrike = 0;
                    }
                    advanceAnim();
                    return;
                case 21:
                    updateJump();
                    return;
                case 25:
                    if (animStep == 30) {
                        state = 111;
                    }
                    advanceAnim();
                    return;
                case 26:
                    // With actorFrame 34, steps 16, 17 and 18 shift offsetY by -10, -2 and +12, a
                    // net change of 0.
                    if (actorFrame == 34) {
                        if (animStep == 16) {
                            offsetY -= 10;
                        } else if (animStep == 17) {
                            offsetY -= 2;
                        } else if (animStep == 18) {
                            offsetY += 12;
                        }
                    }
                    // At step 36 the pending enemy row is reset: column 11 gets maxHealth, its
                    // last column gets 0, and the pending index is cleared.
                    if (EntityManager.whackedIndex >= 0 && animStep == 36) {
                        EntityManager.enemies[EntityManager.whackedIndex][11] = EntityManager.maxHealth;
                        EntityManager.enemies[EntityManager.whackedIndex][EntityManager.enemies[EntityManager.whackedIndex].length - 1] = 0;
                        progress = 0;
                        EntityManager.whackedIndex = -1;
                        prevSprite = 0;
                    }
                    // prevSprite holds the previous update's actorFrame, so the drawn sprite lags
                    // one update behind. A value of 0 skips drawing.
                    if (prevSprite != 0) {
                        drawSprite(playerX + offsetX, playerY + offsetY, prevSprite, 0, facing);
                    }
                    prevSprite = actorFrame;
                    advanceAnim();
                    return;
                case 27:
                    // Works like state 26 but without the offsetY shifts, and the reset comes at
                    // step 56.
                    if (EntityManager.whackedIndex >= 0 && animStep == 56) {
                        EntityManager.enemies[EntityManager.whackedIndex][11] = EntityManager.maxHealth;
                        EntityManager.enemies[EntityManager.whackedIndex][EntityManager.enemies[EntityManager.whackedIndex].length - 1] = 0;
                        progress = 0;
                        EntityManager.whackedIndex = -1;
                        prevSprite = 0;
                    }
                    if (prevSprite != 0) {
                        drawSprite(playerX + offsetX, playerY + offsetY, prevSprite, 0, facing);
                    }
                    prevSprite = actorFrame;
                    advanceAnim();
                    return;
                case 28:
                    // State 28 draws sprite 0 on every update. At step 9 it randomly moves to
                    // state 26 or 27 and spends one tokenCount if any is left.
                    drawSprite(playerX + offsetX, playerY + offsetY, 0, 0, facing);
                    if (animStep == 9 && actorState != 26 && actorState != 27) {
                        actorState = (EntityManager.random.nextInt() & 1) + 26;
                        animStep = 0;
                        frameIndex = 0;
                        pendingKey = 0;
                        if (tokenCount > 0) {
                            tokenCount--;
                        }
                        dirty = true;
                    }
                    advanceAnim();
                    return;
                case 29:
                    {
                        // At step 0 with weaponType 1, attackMove becomes a flag. It is 1 if any
                        // tile 26 pixels down at 2, 4, 8, 16, 32 or 64 pixels ahead is below 416.
                        // The shift applies to the direction sign, so facing 4 probes -2 to -64.
                        if (weaponType == 1 && animStep == 0) {
                            attackMove = 0;
                            for (int b = 1; b < 7; b++) {
                                if (tileAt(1 - (facing >> 1) << b, 26) < 416) {
                                    attackMove = 1;
                                    break;
                                }
                            }
                        }
                        // findClearance(-6) returns -6 because its loop never runs, so steps 4..7
                        // lift the player 6 pixels per update. Steps 8..13 descend up to 8 pixels,
                        // stopping at a solid tile or platform.
                        if (animStep > 3 && animStep < 6) {
                            playerY += findClearance(-6);
                        } else if (animStep >= 6 && animStep < 8) {
                            playerY += findClearance(-6);
                        } else if (animStep >= 8 && animStep <= 13 && isOnGoal() == 0) {
                            playerY += findClearance(8);
                        }
                        // Steps 3..11 move 8 pixels forward when isBlockedAt(8) is 0 and no
                        // trigger is active.
                        if (isBlockedAt(8) == 0 && !hasActiveTrigger() && animStep >= 3 && animStep < 12) {
                            playerX += 1 - (facing >> 1) << 3;
                        }
                        // Without helpMode, steps 6..9 animate normally only when weaponType is
                        // 1 and attackMove is 0. Otherwise the step is advanced by hand with
                        // actorFrame 27, and step 9 ends in state -2.
                        if (animStep >= 6 && animStep <= 9 && !helpMode) {
                            if (weaponType == 1 && attackMove == 0) {
                                advanceAnim();
                                return;
                            }
                            actorFrame = 27;
                            if (animStep == 9) {
                                actorState = -2;
                                animStep = 0;
                                frameIndex = 0;
                                attackMove = 0;
                                return;
                            }
                            animStep++;
                            return;
                        }
                        advanceAnim();
                        if (animStep == 12) {
                            attackMove = 0;
                        }
                        return;
                    }
                case 33:
                    {
                        int facingDir = 1 - (facing >> 1);
                        advanceAnim();
                        // Runs after advanceAnim, so the step test sees the new step. The first
                        // steps move 4 pixels forward.
                        if (animStep < 3 && isBlockedAt(4) == 0) {
                            playerX += facingDir << 2;
                        }
                        return;
                    }
                default:
                    break;
            }
            // Common tail for cases that break: only non-negative states animate.
            if (actorState >= 0) {
                advanceAnim();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-range index anywhere above moves the player 8 pixels down, and past
            // mapPixelHeight state 111 is set. Other exceptions are only printed.
            System.out.println("Array Exception in update " + e);
            playerY += 8;
            if ((playerY + offsetY - 48) >= mapPixelHeight) {
                state = 111;
            }
        } catch (Exception e) {
            System.out.println("Exception in update " + e);
            e.printStackTrace();
        }
    }

    /**
     * Returns how far, from 1 to maxStep, the player can move down before meeting something. That
     * is a tile id >= 416 at 22 + i pixels below, or the top band of the current moving object
     * when its column 6 is 1 or 2. It returns maxStep when nothing is hit, and a maxStep below 1
     * comes back unchanged without probing.
     */
    private static int findClearance(int maxStep) {
        short[] plat = null;
        if (currentObject >= 0) {
            plat = EntityManager.movingObjects[currentObject];
        }
        for (int i = 1; i <= maxStep; i++) {
            if (tileAt(0, 0x16 + i) >= 416) return i;
            if (plat != null && (plat[6] == 2 || plat[6] == 1)) {
                int feetY = playerY + offsetY + i;
                // The top is column 2 plus |column 5| minus 4, and a hit needs feetY strictly
                // inside the next 10 pixels. Example: column 2 = 100 and column 5 = -3 give top
                // 99; with playerY + offsetY = 95, i = 5 gives 100 and returns 5.
                int platTopY = plat[2] + Math.abs(plat[5]) - 4;
                if (feetY > platTopY && feetY < platTopY + 10) {
                    return i;
                }
            }
        }

        return maxStep;
    }

    /**
     * Returns true when, outside helpMode, any enemy listed in EntityManager.enemyIds has column
     * 13 equal to 1. The list is read up to a -1 entry. A hit also clears pendingKey, which
     * consumes the caller's pending code.
     */
    private static boolean hasActiveTrigger() {
        int i = 0;
        if (!helpMode) {
            while (EntityManager.enemyIds[i] != -1) {
                byte idx = EntityManager.enemyIds[i];
                i++;
                if (EntityManager.enemies[idx][13] == 1) {
                    pendingKey = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reacts to the tile 26 pixels below the player. Ids 478/479 start state 25 with health 1. Ids
     * 486..493 enter state 24 (or -8 from -12) and push 2 pixels per call while in 24. Leaving
     * that range while in 24 resumes state 9 at step 6.
     */
    private static void checkTileEvents() {
        short t;
        if ((t = tileAt(0, 26)) != 478 && t != 479) {
            if (t >= 486 && t <= 493) {
                if (actorState != -8) {
                    if (actorState == -12) {
                        actorState = -8;
                    } else if (actorState != 24) {
                        actorState = 24;
                        animStep = 0;
                        frameIndex = 0;
                    }
                    if (actorState == 24) {
                        playerX += 1 - (facing >> 1) << 1;
                    }
                }
                pendingKey = 0;
                return;
            }
            if (actorState == 24) {
                actorState = 9;
                animStep = 6;
                frameIndex = 2;
                pendingKey = 0;
                return;
            }
            return;
        }
        // The guard stops repeated calls on the tile from restarting state 25, which later sets
        // state 111 at step 30.
        if (actorState != 25) {
            health = 1;
            dirty = true;
            actorState = 25;
            animStep = 0;
            frameIndex = 0;
            pendingKey = 0;
        }
    }

    /*
     * Runs the per-frame view update and drawing for a full-screen canvas, with almost all game state
     * held in static fields that other classes such as EntityManager read and write. Each frame the
     * horizontal look-ahead is eased toward the facing direction, the view is scrolled to the player
     * plus that look-ahead, and EntityManager is asked to prepare, draw and update objects before overlays
     * are drawn on top. Scripted intro and outro sequences advance one step per call through animStep
     * and hand control back by resetting state. HUD, countdown gauge, visibility culling and an
     * elapsed-time clock draw from the same shared fields.
     */
    
    /**
     * Eases the look-ahead, scrolls, runs EntityManager's frame in prepare, draw, update and
     * draw-actors order, then drives the countdown on item row itemCount-2 for levels below 6; any
     * exception prints the current clock text instead.
     */
    private void updateViewAndEntities() {
        try {
            // When facing right, the look-ahead jumps up by 4 toward 32, or above 32 drifts down
            // by 1; in actorState 4 it creeps up to 40. Facing left mirrors this with negative
            // values, so turning from -32 to the right takes 16 frames to reach 32.
            if (facing == 0) {
                if (actorState != 4) {
                    if (viewLeadX < 32) {
                        viewLeadX += 4;
                    } else if (viewLeadX > 32) {
                        viewLeadX--;
                    }
                } else if (viewLeadX < 40) {
                    viewLeadX++;
                }
            } else if (facing == 4) {
                if (actorState == 4) {
                    if (viewLeadX > -40) {
                        viewLeadX--;
                    }
                } else if (viewLeadX > -32) {
                    viewLeadX -= 4;
                } else if (viewLeadX < -32) {
                    viewLeadX++;
                }
            }
            // The offset is held rather than decayed on frames 56 and 6 of pendingKey.
            if (pendingKey != KEY_NUM8 && pendingKey != DOWN) {
                viewLeadY = viewLeadY <= 0 ? 0 : (byte) (viewLeadY - 4);
            }
            // The target sits 20 pixels above playerY, plus any remaining vertical offset.
            scrollView((playerX + viewLeadX), playerY - 20 + viewLeadY);
            entityManager.updateItems();
            entityManager.drawMovingObjects();
            entityManager.drawEnemies();
            entityManager.updateBreakableBoxes();
            if (level < 6) {
                if (gaugeFrame >= 0) {
                    // While the countdown runs, the item's column 5 is raised once, with hintIndex
                    // pointing at the row, and column 8 is counted down each frame; when it
                    // reaches 0, column 5 drops back to 0.
                    drawTimerGauge();
                    if (EntityManager.items[itemCount - 2][5] == 0) {
                        hintIndex = (short) (itemCount - 2);
                        EntityManager.items[itemCount - 2][5] = 1;
                        dirty = true;
                    }
                    if (EntityManager.items[itemCount - 2][8] > 0) {
                        EntityManager.items[itemCount - 2][8]--;
                    } else {
                        EntityManager.items[itemCount - 2][5] = 0;
                        dirty = true;
                    }
                } else if (EntityManager.items[itemCount - 2][5] == 1) {
                    EntityManager.items[itemCount - 2][5] = 0;
                    dirty = true;
                }
            }
        } catch (Exception e) {
            System.out.println(clockText);
        }
    }
    
    /**
     * Updates the view offset and the game data, then paints the sprites.
     */
    private void updateAndPaint() {
        // Same look-ahead easing as in updateViewAndEntities, but the vertical offset is not decayed here.
        if (facing == 0) {
            if (actorState != 4) {
                if (viewLeadX < 32) {
                    viewLeadX += 4;
                } else if (viewLeadX > 32) {
                    viewLeadX--;
                }
            } else if (viewLeadX < 40) {
                viewLeadX++;
            }
        } else if (facing == 4) {
            if (actorState == 4) {
                if (viewLeadX > -40) {
                    viewLeadX--;
                }
            } else if (viewLeadX > -32) {
                viewLeadX -= 4;
            } else if (viewLeadX < -32) {
                viewLeadX++;
            }
        }
        scrollView((playerX + viewLeadX), playerY - 20 + viewLeadY);
        entityManager.drawEnemiesStatic();
        entityManager.updateBreakableBoxes();
        // Cleared between drawActors and drawObjects, so only the later EntityManager calls see it as
        // false.
        EntityManager.animating = false;
        entityManager.drawMovingObjects();
        entityManager.updateItems();
        paintSprites();
    }

    /**
     * Paints the current action sprite, its line overlay and any pending effect.
     */
    private void paintSprites() {
        drawSprite(playerX + offsetX, playerY + offsetY, actorFrame, 0, facing);
        // Only values 1 and 2 draw an overlay; 0 and any other value draw the sprite alone.
        if (weaponType == 1) {
            drawLineSegment(backGraphics);
        } else if (weaponType == 2) {
            drawOutline(backGraphics);
        }
        if (effectId > 0) {
            drawEffect();
        }
    }
    
    /**
     * Culls EntityManager's enemies, boxes, moving objects and items to those near the view, storing
     * their row indices in fresh lists that replace EntityManager's lists only after the whole scan
     * succeeds.
     */
    private static void buildVisibleLists() {
        try {
            short enemies[][] = EntityManager.enemies;
            short items[][] = EntityManager.items;
            short chests[][] = EntityManager.movingObjects;
            short boxes[][] = EntityManager.boxes;
            // The window reaches half a screen past each edge; with screenWidth 176 and viewX 100,
            // x from 12 to 364 is kept. Column 1 of each row is x and column 2 is y.
            int skip = viewY - (screenHeight >> 1);
            int stop = viewY + screenHeight + (screenHeight >> 1);
            int from = viewX - (screenWidth >> 1);
            int to = viewX + screenWidth + (screenWidth >> 1);
            // Fixed capacities of 10, 10, 15 and 10 entries; -1 marks an unused slot, and ids are
            // bytes.
            byte visibleEnemyIds[] = new byte[10];
            byte visibleBoxIds[] = new byte[10];
            byte visibleItemIds[] = new byte[15];
            byte visibleChestIds[] = new byte[10];
            int enemyFound = 0;
            int boxFound = 0;
            int chestFound = 0;
            int itemFound = 0;
            // The scan runs over itemCount rows, and the other kinds are tested only while i is
            // below their own counts.
            for (byte i = 0; i < itemCount; i++) {
                if (i < 10) {
                    visibleEnemyIds[i] = -1;
                    visibleBoxIds[i] = -1;
                    visibleItemIds[i] = -1;
                    visibleChestIds[i] = -1;
                } else if (i < 15) {
                    visibleItemIds[i] = -1;
                }
                if (i < enemyCount && enemies[i][1] >= from
                        && enemies[i][1] <= to && enemies[i][2] >= skip
                        && enemies[i][2] <= stop) {
                    visibleEnemyIds[enemyFound] = i;
                    enemyFound++;
                }
                if (i < boxCount && boxes[i][1] >= from
                        && boxes[i][1] <= to && boxes[i][2] >= skip
                        && boxes[i][2] <= stop) {
                    visibleBoxIds[boxFound] = i;
                    boxFound++;
                }
                // Moving objects are tested on x only, so any height passes.
                if (i < movingObjectCount && chests[i][1] >= from
                        && chests[i][1] <= to) {
                    visibleChestIds[chestFound] = i;
                    chestFound++;
                }
                // A failure on one item row is reported and the scan goes on with the next row.
                try {
                    if (items[i][1] >= from && items[i][1] <= to
                            && items[i][2] >= skip && items[i][2] <= stop) {
                        visibleItemIds[itemFound] = i;
                        itemFound++;
                    }
                } catch (Exception e) {
                    System.out.println("error " + i + " count " + itemFound);
                }
            }
            EntityManager.enemyIds = visibleEnemyIds;
            EntityManager.boxIds = visibleBoxIds;
            EntityManager.movingIds = visibleChestIds;
            EntityManager.itemIds = visibleItemIds;
            return;
        } catch (Exception e) {
            System.out.println("prepare error " + e);
        }
    }
    
    /**
     * Plays one frame of a scripted sequence, drawing a back sprite, the actor and a front sprite,
     * whose offsets change every three steps; any exception is swallowed and the frame is skipped.
     */
    private void playPickupStep() {
        try {
            int frontId = 0;
            int backId = 0;
            int frontDx = 0;
            int frontDy = 0;
            int backDx = 0;
            int backDy = 0;
            int drawFlip = facing;
            if (animStep < 3) {
                actorFrame = 29;
                backId = 133;
                frontId = 132;
                // Offsets depend on facing (0 or 4), for example -10 to the right and +10 to the
                // left for the back sprite.
                backDx = -10 + facing * 5;
                backDy = 15;
                frontDx = 4 - (facing << 1);
                frontDy = 15;
            } else if (animStep < 6) {
                // The actor sprite switches to id 0 only when isGroundBelow returns 0.
                if (isGroundBelow() == 0) {
                    actorFrame = 0;
                }
                backId = 139;
                frontId = 134;
                backDx = 0;
                backDy = 2;
                frontDx = -6 + facing * 3;
                frontDy = 10;
            } else if (animStep < 9) {
                backId = 133;
                frontId = 132;
                backDx = -10 + facing * 5;
                backDy = -10;
                frontDx = 4 - (facing << 1);
                frontDy = -2;
            } else if (animStep < 11) {
                backId = 139;
                frontId = 134;
                backDx = 0 + facing;
                backDy = -20;
                frontDx = -2 + facing;
                frontDy = -16;
                // For facing 0 this gives flip 2, and for facing 4 it gives 1 + 4 = 5.
                drawFlip = 1 + (1 << (facing >> 1));
            } else if (animStep >= 11) {
                backId = 139;
                frontId = 134;
                backDx = 0 + facing;
                backDy = -20;
                frontDx = -2 + facing;
                frontDy = -16;
                drawFlip = 1 + (1 << (facing >> 1));
                // Ends the sequence: weaponType becomes 1 or 2 from the low bit of the selected
                // item's column 0, and actorState becomes 19 on ground, otherwise 17 for
                // weaponType 1 and 34 - 3 = 31 for weaponType 2.
                state = 0;
                animStep = 0;
                frameIndex = 0;
                weaponType = 1 + (EntityManager.items[weaponItem][0] & 1);
                if (weaponType > 2) {
                    weaponType = 1;
                }
                actorState = isGroundBelow() == 1 ? 19 : weaponType * 17 - (weaponType ^ 1);
                dirty = true;
            }
            // After the reset this leaves animStep at 1, not 0.
            animStep++;
            drawSprite(playerX + offsetX + backDx, playerY + offsetY + backDy, backId, 1, drawFlip);
            drawSprite(playerX + offsetX, playerY + offsetY, actorFrame, 0, facing);
            drawSprite(playerX + offsetX + frontDx, playerY + offsetY + frontDy, frontId, 1, facing);
            return;
        } catch (Exception e) {
        }
    }
    
    /**
     * Plays one frame of a closing sequence, drawing back and front sprites for the first 12 steps
     * and a widening then shrinking fan of sprite 49 copies; at step 26, or on any exception, it
     * returns control and raises the gauge.
     */
    private void playHealStep() {
        try {
            int frontId = -1;
            int backId = -1;
            int frontDx = 0;
            int frontDy = 0;
            int backDx = 0;
            int backDy = 0;
            int firstWaveSize = -1;
            int drawFlip = facing;
            if (animStep < 3) {
                backId = 139;
                frontId = 134;
                backDx = 0;
                backDy = -16;
                frontDx = -2;
                frontDy = -16;
                // Using facing ^ 4 gives the reverse of the intro's flip: 5 when facing 0 and 2
                // when facing 4.
                drawFlip = 1 + (1 << ((facing ^ 4) >> 1));
            } else if (animStep < 6) {
                backId = 133;
                frontId = 132;
                backDx = -10 + facing * 5;
                backDy = -4;
                frontDx = 4 - (facing << 1);
                frontDy = -6;
                firstWaveSize = 0;
                drawFlip = 1 + (1 << ((facing ^ 4) >> 1));
            } else if (animStep < 9) {
                backId = 139;
                frontId = 134;
                backDx = 4 - (facing << 1);
                backDy = 2;
                frontDx = -6 + facing * 3;
                frontDy = 0;
                firstWaveSize = 1;
                drawFlip = 1 + (1 << ((facing ^ 4) >> 1));
            } else if (animStep < 12) {
                backId = 133;
                frontId = 132;
                backDx = -12 + facing * 6;
                backDy = 12;
                frontDx = 6 - facing * 3;
                frontDy = 10;
                firstWaveSize = 2;
                drawFlip = 1 + (1 << ((facing ^ 4) >> 1));
            } else if (animStep < 18) {
                // With a size of 3, the loop draws four pairs at offsets of 0, 2, 4 and 6 pixels
                // on each side; -1 draws none.
                firstWaveSize = 3;
            } else if (animStep < 21) {
                firstWaveSize = 2;
            } else if (animStep < 24) {
                firstWaveSize = 1;
            } else if (animStep < 26) {
                firstWaveSize = 0;
            } else {
                firstWaveSize = 0;
                state = 0;
                pendingKey = 0;
                // Set to -1 so that the increment below leaves it at 0 for the next sequence.
                animStep = -1;
                // For example, 50 becomes 66, while 94 and above are clamped to 110.
                health = health <= 94 ? health + 16 : 110;
                dirty = true;
                actorState = 0;
            }
            animStep++;
            if (backId != -1) {
                drawSprite(playerX + offsetX + backDx, playerY + offsetY + backDy, backId, 1, drawFlip);
            }
            for (int i = 0; i <= firstWaveSize; i++) {
                drawSprite(playerX + offsetX - i * 2, playerY + offsetY, 49, 0, facing);
                drawSprite(playerX + offsetX + i * 2, playerY + offsetY, 49, 0, facing);
            }
            drawSprite(playerX + offsetX, playerY + offsetY, 1, 0, facing);
            if (frontId != -1) {
                drawSprite(playerX + offsetX + frontDx, playerY + offsetY + frontDy, frontId, 1, drawFlip);
            }
            return;
        } catch (Exception e) {
            state = 0;
            pendingKey = 0;
            animStep = -1;
            health = health <= 94 ? health + 16 : 110;
            dirty = true;
            actorState = 0;
        }
    }
    
    /**
     * Draws the one-shot effect chosen by effectId at an offset from the actor, mirrored by
     * facing, and then clears effectId so that it is drawn only once.
     */
    private void drawEffect() {
        int drawFlip = facing;
        int id = 153;
        int dx = 0;
        int dy = 0;
        switch (effectId) {
            case 1:
                id = 153;
                dx = 16;
                dy = -4;
                // Phases 1 to 4 draw with the opposite facing, while phases 5 and 6 keep the
                // actor's own.
                drawFlip = facing ^ 4;
                break;

            case 2:
                id = 153;
                dx = 14;
                dy = 12;
                drawFlip = facing ^ 4;
                break;

            case 3:
                id = 153;
                dx = 16;
                dy = 2;
                drawFlip = facing ^ 4;
                break;

            case 4:
                id = 153;
                dx = 16;
                dy = 16;
                drawFlip = facing ^ 4;
                break;

            case 5:
                id = 153;
                dx = 4;
                dy = -8;
                break;

            case 6:
                id = 153;
                dx = 0;
                dy = 16;
                break;

            case 7:
                id = 166;
                dx = 6;
                dy = 12;
                // Gives facing + 3, which is 3 when facing right and 7 when facing left.
                drawFlip = 1 + drawFlip + 2;
                // The factor 1 - (facing >> 1) is 1 for facing 0 and -1 for facing 4, so dx 6
                // becomes -6 when facing left.
                drawSprite(playerX + offsetX + dx * (1 - (facing >> 1)), playerY + offsetY + dy, id, 1, drawFlip);
                effectId = 0;
                return;
        }
        drawSprite(playerX + offsetX + (1 - (facing >> 1)) * dx, playerY + offsetY + dy, id, 1, drawFlip);
        effectId = 0;
    }
    
    /**
     * Draws one line, or four for some actions, from shapeLines for the current actorFrame,
     * positioned at the actor on screen 23 pixels up and mirrored horizontally when facing left;
     * actions with no mapping draw nothing.
     */
    private static void drawLineSegment(Graphics g) {
        int color = 11569152;
        g.setColor(color);
        // Shape x values are relative to 24, so x 30 lands 6 pixels right of center when facing
        // right and 6 pixels left when facing left.
        int flip = 1 - (facing >> 1);
        int id = 0;
        int centerX = (playerX - viewX) + offsetX;
        int centerY = (playerY - viewY) + offsetY - 23;
        
        switch (actorFrame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                id = actorFrame;
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                id = actorFrame + 24;
                break;

            case 10:
            case 11:
            case 12:
                id = actorFrame + 16;
                break;

            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                id = actorFrame - 9;
                break;

            // These states draw four consecutive lines starting at the chosen row.
            case 19:
                id = 10;
            // Falls through from case 19 with id already 10, so the id == 0 tests keep it;
            // entering at 31 yields 16, and entering at 45 yields 22.
            case 31:
                if (id == 0) {
                    id = 16;
                }
            case 45:
                if (id == 0) {
                    id = 22;
                }
                for (int i = 0; i < 4; i++) {
                    g.drawLine(centerX + flip * (shapeLines[id + i][0] - 24), centerY + shapeLines[id + i][1], centerX + flip * (shapeLines[id + i][2] - 24), centerY + shapeLines[id + i][3]);
                }
                return;

            case 22:
                id = 33;
                break;

            case 24:
                id = 36;
                break;

            case 25:
                id = 37;
                break;

            case 29:
            case 30:
                id = actorFrame - 15;
                break;

            case 32:
                id = 20;
                break;

            case 33:
                id = 34;
                break;

            case 34:
                id = 35;
                break;

            case 38:
                id = 38;
                break;

            case 39:
                id = 39;
                break;

            case 44:
                id = 21;
                break;

            case 55:
                id = 40;
                break;

            case 56:
                id = 41;
                break;

            case 58:
                id = 42;
                break;

            default:
                return;
        }
        byte shapeLineData[] = shapeLines[id];
        g.drawLine(centerX + flip * (shapeLineData[0] - 24), centerY + shapeLineData[1], centerX + flip * (shapeLineData[2] - 24), centerY + shapeLineData[3]);

    }

    /**
     * Draws the outline for the current actorFrame from a shapeData row in three passes of color,
     * all mirrored like drawLineSegment; an out-of-range row only prints its index.
     */
    private static void drawOutline(Graphics g) {
        boolean hasShape = true;
        int id = 0;
        int dx = (playerX - viewX) + offsetX;
        int dy = (playerY - viewY) + offsetY - 23;
        int flip = 1 - (facing >> 1);
        try {
            g.setStrokeStyle(0);
            // Timers up to 19, except 9 and 13, use their own value as the row; 29 to 32 map to 20
            // to 23, and 44 to 45 map to 24 to 25. Any other value draws nothing.
            if (actorFrame > 19 || actorFrame == 13 || actorFrame == 9) {
                switch (actorFrame) {
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                        id = actorFrame - 9;
                        break;

                    case 44:
                    case 45:
                        id = actorFrame - 20;
                        break;

                    default:
                        hasShape = false;
                        break;
                }
            } else {
                id = actorFrame;
            }
            byte shapeData[] = GameScreen.shapeData[id];
            if (hasShape) {
                g.setColor(177, 137, 2);
                g.drawLine(dx + flip * (shapeData[0] - 24), dy + shapeData[1], dx + flip * (shapeData[2] - 24), dy + shapeData[3]);
                g.drawLine(dx + flip * (shapeData[12] - 24), dy + shapeData[13], dx + flip * (shapeData[14] - 24), dy + shapeData[15]);
                // Shorter rows stop after their first five segments; rows of 24, 28 and 32 entries
                // add one, two or three more in the first color.
                if (shapeData.length > 21) {
                    g.drawLine(dx + flip * (shapeData[20] - 24), dy + shapeData[21], dx + flip * (shapeData[22] - 24), dy + shapeData[23]);
                    if (shapeData.length > 25) {
                        g.drawLine(dx + flip * (shapeData[24] - 24), dy + shapeData[25], dx + flip * (shapeData[26] - 24), dy + shapeData[27]);
                    }
                    if (shapeData.length > 29) {
                        g.drawLine(dx + flip * (shapeData[28] - 24), dy + shapeData[29], dx + flip * (shapeData[30] - 24), dy + shapeData[31]);
                    }
                }
                g.setColor(125, 97, 0);
                g.drawLine(dx + flip * (shapeData[4] - 24), dy + shapeData[5], dx + flip * (shapeData[6] - 24), dy + shapeData[7]);
                g.drawLine(dx + flip * (shapeData[16] - 24), dy + shapeData[17], dx + flip * (shapeData[18] - 24), dy + shapeData[19]);
                g.setColor(0);
                g.drawLine(dx + flip * (shapeData[8] - 24), dy + shapeData[9], dx + flip * (shapeData[10] - 24), dy + shapeData[11]);
            }
            return;
        } catch (Exception e) {
            System.out.println("Array " + id);
        }
    }
    
    /**
     * Draws the HUD strip along the bottom with a gauge that is covered from the right in
     * proportion to the missing health, plus the attack bar and icon, collected keys and the
     * bonus count.
     */
    private void drawHud(Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(images[12], 0, screenHeight - 55, 20);
        g.setColor(0);
        // At health 110 the width is 0 and nothing is covered; at 60 a 50-pixel block covers x
        // 118 to 168.
        int missingHealth = 110 - health;
        g.fillRect(168 - missingHealth, screenHeight - 34, missingHealth, 6);
        if (weaponType != 0) {
            g.setColor(13408512);
            g.fillRect(screenWidth - 25, screenHeight - 17, 12, 5);
            g.setColor(0xff0000);
            g.fillRect(screenWidth - 25, screenHeight - 17, weaponWear, 5);
            g.setColor(7010774);
            g.drawRect(screenWidth - 25, screenHeight - 17, 12, 5);
            int id = 89 + weaponType;
            g.drawImage(sprites[1][id], 150, screenHeight - 28, 20);
        }
        for (int i = 0; i < 2; i++) {
            if (EntityManager.collectedKeys[i] > 0) {
                // Each of the two key slots shows sprite 101 plus its stored value, 11 pixels
                // apart, and an empty slot (0 or less) is skipped.
                int id = EntityManager.collectedKeys[i] + 101;
                g.drawImage(sprites[1][id], 58 + i * 11, screenHeight - 12, 20);
            }
        }
        if (tokenCount > 0) {
            g.setColor(16777215);
            g.drawString(Integer.toString(tokenCount), 100, screenHeight - 12, 20);
            g.drawImage(sprites[1][131], 80, screenHeight - 16, 20);
        }
    }
    
    /**
     * Advances the countdown gauge by one frame: it slides in from the right, fills a wedge every
     * tickInterval frames, runs applyStageState once the circle is full, then slides out and
     * deactivates.
     */
    private void drawTimerGauge() {
        if (gaugeFrame < 20) {
            backGraphics.setColor(0xf8f800);
            // At gaugeFrame 0 the disc starts at screenWidth + 8, off-screen, and moves left 2
            // pixels a frame, nearly reaching the resting x of screenWidth - 32 at index 19.
            backGraphics.fillArc(screenWidth + 8 - (gaugeFrame << 1), 9, 23, 23, 0, 360);
            // The sprite is positioned with viewX and viewY added, while the arcs use screen
            // coordinates directly.
            drawSprite(viewX + screenWidth + 20 - (gaugeFrame << 1), viewY + 20, 161, 1, 0);
        } else if (gaugeFrame < 8000) {
            // With interval 15 the first tick lands at index 30, which brings arcStep from -1 to
            // 0, so it reaches 45 at index 705.
            if (gaugeFrame % tickInterval == 0) {
                arcStep++;
            }
            backGraphics.setColor(0xf8f800);
            backGraphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
            backGraphics.setColor(0xf85040);
            if (arcStep != 3) {
                // A negative arc fills clockwise from the top, 8 degrees per step; step 3 is drawn
                // as 32 degrees instead of 24.
                backGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90,
                        -(arcStep << 3));
            } else {
                backGraphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -32);
            }
            drawSprite(viewX + screenWidth - 20, viewY + 20, 161, 1, 0);
            // At 45 steps the wedge covers 360 degrees, so the stage change fires and the
            // slide-out phase begins.
            if (arcStep == 45) {
                applyStageState();
                arcStep = -1;
                gaugeFrame = 8000;
            }
        } else if (gaugeFrame >= 8000) {
            int slideStep = gaugeFrame - 8000;
            backGraphics.setColor(0xf85040);
            backGraphics.fillArc((screenWidth - 32) + (slideStep << 1), 9, 23, 23, 0, 360);
            drawSprite(viewX + screenWidth - 20 + (slideStep << 1), viewY + 20, 161, 1, 0);
            if (slideStep >= 20) {
                tickInterval = 15;
                // Set to -2 so that the increment below leaves -1, which marks the gauge inactive.
                gaugeFrame = -2;
            }
        }
        gaugeFrame++;
    }
    
    /**
     * Applies the change tied to the current level when the countdown completes, setting fixed
     * columns of fixed EntityManager rows; levels other than 2 to 5 are left alone.
     */
    private static void applyStageState() {
        // The early return means the moving object is changed only on the same call that clears
        // item 0.
        if (level == 2) {
            if (EntityManager.items[0][3] == 0) {
                return;
            }
            EntityManager.items[0][3] = 0;
            if (EntityManager.movingObjects[0][3] == 24) {
                return;
            }
            EntityManager.movingObjects[0][3] = 24;
        } else if (level == 3) {
            // Processes item 19 and then item 22; each one not in state 6 has column 4 cleared
            // unless its state is 4, and clears the state of its paired item, 0 for 19 and 21 for
            // 22.
            int stageItem = 19;
            for (int j = 0; j < 2; j++) {
                if (EntityManager.items[stageItem][3] != 6) {
                    if (EntityManager.items[stageItem][3] != 4) {
                        EntityManager.items[stageItem][4] = 0;
                    } else {
                        EntityManager.items[stageItem][3] = 4;
                    }
                    byte pairedItem = (byte) (stageItem != 19 ? 21 : 0);
                    if (EntityManager.items[pairedItem][3] != 0) {
                        EntityManager.items[pairedItem][3] = 0;
                    }
                }
                stageItem = 22;
            }
        } else if (level == 4) {
            if (EntityManager.items[0][3] != 0) {
                EntityManager.items[0][3] = 0;
            }
            if (EntityManager.items[2][6] == 2) {
                return;
            }
            EntityManager.items[2][6] = 2;
        } else if (level == 5) {
            if (EntityManager.items[15][3] == 0) {
                return;
            }
            EntityManager.items[15][3] = 0;
            if (EntityManager.items[16][3] != 4) {
                EntityManager.items[16][4] = 0;
            } else {
                EntityManager.items[16][3] = 4;
            }
        }
    }
    
    /**
     * Counts elapsed seconds into clockSeconds and minutes into clockMinutes, and formats them as zero-padded
     * minutes:seconds in clockText, for example clockMinutes 3 and clockSeconds 7 give 03:07.
     */
    private void updateClock() {
        // At most one second is added per call, however long the gap since lastTick.
        if ((System.currentTimeMillis() - lastTick) / 1000L >= 1L) {
            lastTick = System.currentTimeMillis();
            clockSeconds++;
            // Wraps at 60 seconds, so clockSeconds stays between 0 and 59 and each wrap adds one to clockMinutes.
            if (clockSeconds % 60 == 0) {
                clockSeconds = 0;
                clockMinutes++;
            }
        }
        StringBuffer sb = new StringBuffer();
        if (clockMinutes < 10) {
            sb.append(Integer.toString(0));
        }
        sb.append(Integer.toString(clockMinutes));
        sb.append(":");
        if (clockSeconds < 10) {
            sb.append(Integer.toString(0));
        }
        sb.append(Integer.toString(clockSeconds));
        clockText = sb.toString();
    }

    /*
     * Drives the player character through a frame-stepped movement state machine and draws the menu
     * screens, all on one full-screen canvas whose screen is picked by the shared `state` byte. The
     * movement code works on static fields: `actorState` selects a row of `animFrames`, `animStep`
     * counts frames within the current phase, `frameIndex` indexes the frame, and `actorFrame` receives
     * the frame value to show. Every collision probe reads `tileMap` through `tileAt`, and any masked
     * tile value of 416 or more counts as solid. Falling past `mapPixelHeight` sets `state` to 111, and
     * `drawScreenState` switches on `state` to pick each menu layout.
     */

  /**
   * The blink branch draws the sprite only on even counts, so counts 0 to 16 give nine visible
   * frames. At 18 the count is set to -2, which draws once more and then steps to -1, leaving the
   * popup idle.
   */
  private void drawScoreFlash() {
    if (flashing) {
      if (flashFrame >= 18) {
        flashing = false;
        flashFrame = -2;
      } 
      if ((flashFrame & 0x1) == 0)
        backGraphics.drawImage(sprites[1][89], screenWidth >> 1, (screenHeight >> 1) - 30, 17); 
      flashFrame++;
    } else {
      if (currentScore != lastScore && flashFrame < 0) {
        flashFrame = 0;
      } 
      if (flashFrame >= 0 && flashFrame < 10) {
        flashFrame++;
        // The popup shows only the points gained since `lastScore`, so it disappears once
        // `lastScore` catches up after ten frames.
        String str = Integer.toString(currentScore - lastScore);
        // The text is centred using 7 px per character and rises 2 px per frame above the player's
        // screen position.
        drawText(backGraphics, str, playerX + offsetX - viewX - (str.length() * 7 >> 1), playerY + offsetY - 24 - viewY - (flashFrame << 1), 30, 3);
      } else if (flashFrame >= 10) {
        flashFrame = -1;
        lastScore = currentScore;
      } 
    } 
  }

  // The last entry of each animation row holds the frame duration.
  private static void advanceAnim() {
    // Example: a row {a, b, c, 3} gives frameCount 3 and dur 9. Frames a, b, c load at steps 0, 3 and 6,
    // and the row ends at step 9.
    byte frameCount = (byte)(animFrames[actorState].length - 1);
    byte dur = (byte)(frameCount * animFrames[actorState][frameCount]);
    if (frameIndex < frameCount) {
      if (animStep % animFrames[actorState][frameCount] == 0) {
        // Masking with 0xFF reads the signed byte as 0 to 255, so frame values above 127 survive.
        actorFrame = animFrames[actorState][frameIndex] & 0xFF;
        frameIndex++;
      } 
    } else if (animStep >= dur) {
      // States 0 to 4, 15 and 24 loop in place. States 5, 19, 20, 22 and 33 return to state 3, and
      // every other state returns to state 0.
      switch (actorState) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 15:
        case 24:
          break;
        case 5:
        case 19:
        case 20:
        case 22:
        case 33:
          actorState = 3;
          break;
        default:
          actorState = 0;
          break;
      } 
      frameIndex = 0;
      actorFrame = animFrames[actorState][frameIndex] & 0xFF;
      // Set to -1 so the increment below restarts the row at step 0.
      animStep = -1;
    } 
    animStep++;
  }

  /**
   * `animStep` walks phases three frames wide: 0 to 11 rise, 12 to 20 top out, 21 to 26 fall, and
   * 30 to 32 land. A solid tile above the head jumps the step to 21, so the player drops at once.
   */
  private void updatePlayerState() {
    if (animStep >= 0 && animStep < 3) {
      actorFrame = 1;
      animStep++;
    } else if (animStep >= 3 && animStep < 6) {
      actorFrame = 10;
      animStep++;
    } else if (animStep >= 6 && animStep < 9) {
      fallTimer = 0;
      actorFrame = 11;
      if (animStep >= 7 && attackMove == 8) {
        actorFrame = 172;
      }
      if (isGroundBelow() == 1) {
        animStep = 21;
      } else {
        playerY += findClearance(-8);
      } 
      animStep++;
    } else if (animStep >= 9 && animStep < 12) {
      // In this phase the climb slows: at step 9 the amount is 9 - 1*3 = 6, at step 10 it is 10 -
      // 2*3 = 4, and at step 11 it is 11 - 3*3 = 2.
      fallTimer = 0;
      actorFrame = 11;
      if (isGroundBelow() == 1) {
        animStep = 21;
      } else {
        playerY += findClearance(-(animStep - (animStep & 0x3) * 3));
      } 
      actorFrame = 11;
      if (animStep == 9 && attackMove == 8) {
        actorFrame = 172;
        animStep = 12;
      } 
      animStep++;
    } else if (animStep >= 12 && animStep < 15) {
      actorFrame = 12;
      if (animStep == 12) {
        // Snaps `playerY` down to a multiple of 8 so the later tile probes line up with the grid.
        playerY = playerY >> 3 << 3;
        fallTimer = 0;
      } 
      if (isGroundBelow() == 1) {
        animStep = 21;
      } else {
        animStep += 3;
      } 
    } else if (animStep >= 15 && animStep < 21) {
      actorFrame = 12;
      animStep += 3;
    } else if (animStep >= 24 && animStep < 27) {
      if (isOnGoal() == 1) {
        animStep = 30;
      } else {
        fallTimer++;
        // A fall of 18 or more frames shows frame 39. That frame also blocks the ledge hang
        // further down and leads to damage on landing.
        actorFrame = (fallTimer >= 18) ? 39 : 12;
        playerY += findClearance(6);
        if (playerY + offsetY - 48 >= mapPixelHeight)
          state = 111; 
      } 
      if (findWallSide() < 0)
        playerX += 1 - (facing >> 1) << 2; 
    } else if (animStep >= 33) {
      if (isOnGoal() == 1) {
        actorFrame = 1;
        animStep = 0;
        actorState = 0;
        if (findWallSide() < 0) {
          int dist = -findWallSide();
          playerX += (1 - (facing >> 1)) * (18 - dist);
        } 
      } else {
        actorFrame = 12;
        playerY += findClearance(6);
      } 
    } 
    if (animStep >= 21 && animStep < 24) {
      if (isOnGoal() == 1) {
        animStep = 30;
      } else {
        actorFrame = 12;
        playerY += findClearance(6);
        if (playerY + offsetY - 48 >= mapPixelHeight)
          state = 111; 
      } 
      animStep++;
    } 
    if (animStep >= 30 && animStep < 33) {
      // A hard landing costs health equal to the frames fallen, clamped at 0. It switches to state
      // 9 and returns early so none of the grab or push checks run.
      if (fallTimer >= 18) {
        actorState = 9;
        animStep = 6;
        frameIndex = 2;
        actorFrame = animFrames[actorState][frameIndex];
        health -= fallTimer;
        if (health < 0)
          health = 0; 
        dirty = true;
        fallTimer = 0;
        return;
      } 
      actorFrame = 10;
      animStep++;
      fallTimer = 0;
      attackMove = 0;
    } 
    if (attackMove >= 20) {
      // Counts 20 to 22 show frame 27. Past that the count drops to 18 and steps to 19, which
      // leaves this branch on the next frame.
      if (attackMove >= 20 && attackMove < 23) {
        actorFrame = 27;
      } else {
        attackMove = 18;
      } 
      attackMove++;
    } else if (animStep >= 12 && animStep < 30) {
      int hang;
      if ((hang = findPlatform()) > 0 && actorFrame != 39) {
        fallTimer = 0;
        // `findPlatform` returns 1 or 2, giving frame 46 or 46 + 128 = 174. `updateLanding` checks
        // for 174 to choose the larger climb offset.
        actorFrame = 46 + ((hang >> 1) << 7);
        animStep = 0;
        actorState = 4;
        pendingKey = 0;
        attackMove = 0;
      } else {
        boolean grab = false;
        int dir = 1 - (facing >> 1);
        // Probes 6, 4, 2 and then 0 px ahead at head height, so the farthest grabbable tile wins.
        for (int i = 6; i >= 0; i -= 2) {
          short tile = tileAt(dir * i, -6);
          if (tile == 411 || tile == 413 || tile == 415 || tile == 405 || tile == 409 || tile == 408)
            grab = true; 
          if (grab) {
            // Snap the player to the column of the grabbed tile.
            playerX = ((offsetY + playerY) / 8 * mapStride + (offsetX + playerX + dir * i) / 8) % mapStride * 8 - offsetX + (6 - (facing >> 1));
            if (actorState != 15) {
              attackMove = 0;
              actorState = 15;
              animStep = 0;
              frameIndex = 0;
              actorFrame = animFrames[actorState][frameIndex];
            } 
            return;
          } 
        } 
      } 
    } 
    if (isBlockedAt(4) == 1)
      playerX -= 1 - (facing >> 1) << 1; 
    if (attackMove == 0 && fallTimer <= 10 && animStep >= 12 && animStep < 30 && 
      isBlockedAt(6) == 0 && !hasActiveTrigger() && actorState == -1)
      playerX += 1 - (facing >> 1) << 2; 
  }

  private void updateSpecialAnim() {
    if (actorState == 14) {
      if (animStep <= 6) {
        advanceAnim();
      } else if (animStep <= 9) {
        if (pendingX != 0) {
          playerX += (pendingX > 0) ? (pendingX / 3 + 1) : (pendingX / 3 - 1);
          pendingX += -((pendingX > 0) ? (pendingX / 3 + 1) : (pendingX / 3 - 1));
        } 
        playerY -= 4;
        actorFrame = animFrames[actorState][frameIndex];
        animStep++;
      } else if (animStep <= 12) {
        if (pendingX != 0) {
          playerX += (pendingX > 0) ? (pendingX / 3 + 1) : (pendingX / 3 - 1);
          pendingX += -((pendingX > 0) ? (pendingX / 3 + 1) : (pendingX / 3 - 1));
        } 
        frameIndex = 4;
        playerY += 16;
        actorFrame = animFrames[actorState][frameIndex];
        animStep++;
      } else {
        actorFrame = animFrames[actorState][frameIndex];
        if (animStep == 15) {
          actorState = 15;
          animStep = -1;
          frameIndex = 0;
        } 
        animStep++;
      } 
    } else if (actorState == 16) {
      if (animStep <= 3) {
        frameIndex = 0;
      } else if (animStep <= 6) {
        frameIndex = 1;
        playerY--;
      } else if (animStep <= 9) {
        frameIndex = 2;
        playerY--;
      } else if (animStep <= 12) {
        frameIndex = 3;
        playerY -= 8;
      } else if (animStep > 12) {
        animStep = 30;
        actorState = -2;
        return;
      } 
      animStep++;
      actorFrame = animFrames[actorState][frameIndex];
    } 
  }

  /**
   * Side effect: when solid ground lies 24 px below, `playerY` is snapped to 3 px past an 8-px
   * line. Otherwise the result comes from column 6 of the moving object the player stands on, if
   * any.
   */
  static int isOnGoal() {
    if (tileAt(0, 24) >= 416) {
      playerY = (playerY >> 3 << 3) + 3;
      return 1;
    } 
    if (currentObject >= 0)
      return EntityManager.movingObjects[currentObject][6]; 
    return 0;
  }

  // Map tile at an offset from the player, with the top bit masked off.
  static short tileAt(int dx, int dy) {
    // Coordinates are added before shifting. For example, a total y of 100 gives row 12, which
    // shifts to 1536 when `mapShift` is 7, and a total x of 50 adds column 6 for index 1542.
    return (short)(tileMap[(playerY + dy + offsetY >> 3 << mapShift) + (offsetX + playerX + dx >> 3)] & 0x7FFF);
  }

  private void updateFalling() {
    if (isOnGoal() == 1) {
      // Landing after 12 or more falling frames costs health and switches to state 9. A shorter
      // fall moves straight into the landing phase at step 30.
      if (fallTimer >= 12) {
        health -= fallTimer;
        if (health < 0)
          health = 0; 
        dirty = true;
        actorState = 9;
        animStep = 6;
        frameIndex = 2;
      } else {
        actorState = -1;
        animStep = 30;
      } 
      fallTimer = 0;
      return;
    } 
    fallTimer++;
    if (fallTimer >= 12) {
      actorFrame = 39;
    } else if (actorFrame != 12) {
      actorFrame = 12;
      fallTimer = 0;
    } 
    playerY += findClearance(6);
    if (playerY + offsetY - 48 >= mapPixelHeight)
      state = 111; 
    if (isBlockedAt(2) == 1) {
      int dir = 1 - (facing >> 1);
      playerX -= dir << 1;
    } 
    if (findWallSide() < 0) {
      int dir = 1 - (facing >> 1);
      playerX += dir << 2;
    } 
    int hang;
    // A ledge can be caught only once the fall has reached step 21 and not after the long-fall
    // frame 39.
    if ((hang = findPlatform()) > 0 && animStep >= 21 && actorFrame != 39) {
      fallTimer = 0;
      actorFrame = 46 + ((hang >> 1) << 7);
      animStep = 0;
      actorState = 4;
    } 
  }

  /**
   * The jump shifts the view offsets rather than `playerX`/`playerY` for most of its arc. From
   * step 12 the offsets are handed back into the player position 8 px vertically and 9 px
   * horizontally per frame.
   */
  private void updateJump() {
    pendingKey = 0;
    if (animStep < 3) {
      frameIndex = 0;
      if (animStep == 0) {
        offsetX += 1 - (facing >> 1) << 3;
        offsetY -= 32;
      } 
    } else if (animStep < 6) {
      frameIndex = 1;
      if (animStep == 3)
        offsetX += 1 - (facing >> 1) << 3; 
    } else if (animStep < 9) {
      if (animStep == 6)
        offsetX += 1 - (facing >> 1) << 3; 
      frameIndex = 2;
    } else if (animStep < 12) {
      frameIndex = 3;
      offsetX += 1 - (facing >> 1);
    } 
    if (animStep == 9) {
      playerY = (playerY >> 3 << 3) + 3;
      // When not standing on ground, `isOnGoal` returns 0, so this adds 4 to the vertical offset.
      offsetY += (isOnGoal() ^ 1) << 2;
    } 
    if (animStep >= 12 && animStep < 16) {
      // A solid tile above the head picks frame 3 instead of frame 4.
      frameIndex = (byte)(4 - isGroundBelow());
      offsetY += 8;
      playerY -= 8;
      if (animStep > 12) {
        int dir = (1 - (facing >> 1)) * 9;
        playerX += dir;
        offsetX -= dir;
      } 
    } 
    actorFrame = animFrames[actorState][frameIndex];
    if (animStep >= 16) {
      frameIndex = 4;
      animStep = 0;
      actorState = 3;
      if (isGroundBelow() == 0)
        actorState = 0; 
    } 
    animStep++;
  }

  /**
   * Step 0 applies the climb displacement. A 174 hang lifts the player onto the ledge with a
   * larger diagonal move, and any other hang moves only 4 px forward.
   */
  private static void updateLanding() {
    if (animStep == 0) {
      pendingKey = 0;
      int dir = 1 - (facing >> 1);
      playerY = (playerY >> 3 << 3) + 2;
      if (actorFrame == 174) {
        offsetX += dir * (12 - (facing >> 1));
        offsetY += 12;
      } else {
        offsetX += dir << 2;
      } 
      animStep++;
      // Only state 4 lowers viewLeadX, and only while it is above `dir * 40`.
      if (actorState == 4 && viewLeadX > dir * 40)
        viewLeadX = (byte)(viewLeadX - dir); 
      advanceAnim();
      return;
    } 
    pendingKey = 0;
    if ((actorFrame == 174 || actorFrame == 28) && animStep < 12) {
      if (animStep >= 4) {
        if (animStep < 7) {
          actorFrame = 28;
        } else if (animStep < 10) {
          actorFrame = 174;
        } 
      } else {
        actorFrame = 174;
      } 
    } 
    if (animStep <= 10)
      animStep++; 
    // Slide the view offset back towards its resting position.
    if (offsetY != 104) {
      pendingKey = 0;
      // The view offset and the player position move in opposite directions, so their sum stays
      // fixed. The player does not move on screen while the offsets return to 104 and 88.
      if (offsetY > 104) {
        offsetY -= 2;
        playerY += 2;
      } else {
        offsetY += 2;
        playerY -= 2;
      } 
    } else if (animStep > 10) {
      // Step 12 means the vertical offset has settled, and step 13 means both offsets have
      // settled, which ends the landing.
      animStep = 12;
    } 
    if (offsetX != 88) {
      pendingKey = 0;
      if (offsetX > 88) {
        offsetX--;
        playerX++;
      } else {
        offsetX++;
        playerX--;
      } 
    } else if (animStep == 12) {
      animStep = 13;
    } 
  }

  private void updateWalk() {
    // The walk advances 6 px per frame only in steps 3 to 8. A blocking tile or a hazard together
    // with an active trigger stops the walk in state 3.
    if (animStep >= 3 && animStep < 9)
      if (isBlockedAt(6) == 0 && (hasHazardAhead(6) == 0 || !hasActiveTrigger())) {
        int dir = 1 - (facing >> 1);
        playerX += dir * 6;
      } else {
        actorState = 3;
      }  
    advanceAnim();
  }

  static int isBlockedAt(int reach) {
    // States 3, 5 and 33 skip the top 16 px of the body when probing.
    int startY = (actorState == 3 || actorState == 5 || actorState == 33) ? 0 : -16;
    int dir = 1 - (facing >> 1);
    for (int dy = startY; dy <= 20; dy += 4) {
      // `dir = 1 - (facing >> 1)` gives +1 for facing 0 and -1 for facing 4. With reach 6 the
      // probe column is 14 px ahead of the player.
      if (tileAt(dir * (8 + reach), dy) >= 416)
        return 1; 
    } 
    return 0;
  }

  private static byte hasHazardAhead(int reach) {
    int dir = 1 - (facing >> 1);
    for (byte dy = -16; dy <= 20; dy = (byte)(dy + 1)) {
      // Checks columns from 12 px ahead up to, but not including, 12 + reach in 2-px steps, across
      // rows -16 to 20.
      for (byte dx = 12; dx < 12 + reach; dx = (byte)(dx + 2)) {
        short tile = tileAt(dir * dx, dy);
        if (tile == 156 || tile == 157 || tile == 189 || tile == 188)
          return 1; 
      } 
    } 
    return 0;
  }

  /**
   * Scans behind the player and returns the first solid offset found, such as -6, or 0 if there is
   * none. Callers test for a negative result and push the player forward.
   */
  private static byte findWallSide() {
    int dir = 1 - (facing >> 1);
    for (int dy = -16; dy <= 18; dy += 4) {
      for (int dx = -2; dx > -18; dx -= 2) {
        if (tileAt(dir * dx, dy) >= 416)
          return (byte)dx; 
      } 
    } 
    return 0;
  }

  private static int findPlatform() {
    for (int dist = 12; dist <= 14; dist++) {
      int dir = 1 - (facing >> 1);
      // Needs solid at head height 12 to 14 px ahead, with open space just ahead and one tile
      // above. The result is 1 when the tile at foot level is also solid and 2 when it is open.
      if (tileAt(dist * dir, -8) >= 416) {
        if (tileAt(8 * dir, -8) < 416 && tileAt(dist * dir, -16) < 416 && 
          isOnGoal() == 0) {
          if (tileAt(dist * dir, 0) >= 416)
            return 1; 
          return 2;
        } 
      } 
    } 
    return 0;
  }

  /**
   * All probes use negative dy, so this reports a solid tile above the player. Which band of rows
   * is checked depends on `actorState`.
   */
  private static byte isGroundBelow() {
    if (actorState == 3 || actorState == 5 || actorState == 21 || actorState == -6) {
      for (int dy = -15; dy < 0; dy += 4) {
        for (int dx = -6; dx <= 6; dx += 6) {
          if (tileAt(dx, dy) >= 416)
            return 1; 
        } 
      } 
    } else if (actorState == 0 || actorState == 4) {
      for (int i = 0; i <= 10; i += 2) {
        if (tileAt(0, -24 - i) >= 416)
          return 1; 
      } 
    } else if (tileAt(0, -24) >= 416) {
      return 1;
    } 
    return 0;
  }

  private void idleUpdate() {}

  private static void stopMusic() {
    try {
      if (sound != null) {
        // Clearing `sound` makes the next `playMusic` load the tune again.
        sound.stop();
        sound = null;
      } 
    } catch (Exception e) {}
  }

  private void playMusic() {
    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa");
    try {
      if (soundOn == 1) {
        try {
            if (sound == null) {
                sound = loadSound(midlet, "/title.ott", buffer);
            }
        } catch (Exception e) {}

        if (sound.getState() != 0) {
          sound.play(1);
        }
      }  
      System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaa");
    } catch (Exception e) {
      System.out.println(">**>:" + e);
    } 
  }

  private static void setVolumeLevel(int volume) {
    try {
      for (int i = 0; i < EntityManager.sounds.length; i++) {
        // Gain rises 25 per level from a base of 5. Level 2 gives gain 55 and volume level 20.
        EntityManager.sounds[i].setGain(volume * 25 + 5);
        volumeControl.setLevel(volume * 10);
      } 
    } catch (Exception e) {}
  }

  private void drawLabeledText(Graphics g, String left, String right) {
    if (state == 0) {
      drawText(g, left, 10, getHeight() - 10, 30, 3);
      g.setColor(0);
    } else if (helpMode) {
      drawText(g, left, 10, getHeight() - 10, 30, 1);
      // The right label is right-aligned at 7 px per character. For example, a 4-character label
      // starts at `screenWidth - 38`.
      drawText(g, right, screenWidth - 10 - 7 * right.length(), getHeight() - 10, 30, 1);
    } else {
      drawText(g, left, 10, getHeight() - 10, 30, 3);
      drawText(g, right, screenWidth - 10 - 7 * right.length(), getHeight() - 10, 30, 3);
    } 
  }

  /**
   * The animated background is drawn for every state except the title screen, 3. States 17 and
   * above draw only their own content, if any.
   */
  private void drawScreenState(Graphics g) {
    if (state != 3)
      drawMenuBackground(g); 
    if (state == 3) {
      drawTitleScreen(g);
      g.setColor(-1);
      g.drawString("Press any Key", 60, getHeight() - 20, 20);
    } else if (state == 4) {
      drawMenuFooter(g);
      drawMenuColumn(g, 0, "", 0);
      g.setColor(255, 255, 255);
      drawLabeledText(g, strings[5][3], "");
      this.introSeen = false;
    } else if (state == 5) {
      drawMenuFooter(g);
      drawMenuColumn(g, 1, strings[0][0], 15);
      drawLabeledText(g, strings[5][3], strings[5][0]);
    } else if (state == 6) {
      drawScrollList(g, hints);
      drawMenuFooter(g);
      drawText(g, strings[0][2], screenWidth / 2 + 100, 258, 44, 3);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 7) {
      drawMenuFooter(g);
      drawHighScores(g);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 8) {
      drawMenuFooter(g);
      drawMenuColumn(g, 4, strings[0][4], 15);
      drawLabeledText(g, strings[5][3], strings[5][0]);
    } else if (state == 9) {
      drawScrollList(g, aboutLines);
      drawMenuFooter(g);
      drawText(g, strings[0][5], screenWidth / 2 + 100, 258, 17, 3);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 11) {
      drawMenuColumn(g, 2, "", 0);
      drawLabeledText(g, strings[5][3], strings[5][4]);
    } else if (state == 12) {
      drawMenuColumn(g, 3, "", 15);
      drawLabeledText(g, strings[5][3], "");
    } else if (state == 13) {
      g.drawImage(this.footerImage, 0, this.bannerY + this.menuBanner.getHeight() + 10, 20);
      drawText(g, strings[6][5], screenWidth / 2 + menuScrollX + getWidth(), 110, 17, 1);
      drawLabeledText(g, strings[6][7], strings[6][8]);
    } else if (state == 14) {
      drawMenuFooter(g);
      drawText(g, strings[0][1], screenWidth / 2 + 100, 258, 17, 3);
      drawScrollList(g, creditLines);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 15) {
      drawText(g, strings[4][2], screenWidth / 2, 110, 17, 1);
      drawText(g, strings[6][4], screenWidth / 2, 130, 17, 1);
      drawLabeledText(g, strings[6][7], strings[6][8]);
    } else if (state == 16) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      drawText(g, strings[6][5], screenWidth / 2, 110, 17, 1);
      drawText(g, strings[6][6], screenWidth / 2, 130, 17, 1);
      drawLabeledText(g, strings[6][7], strings[6][8]);
    } else if (state != 17) {
      if (state == 18) {
        drawSoundSettings(g);
      } else if (state == 20) {
        // State 20 draws nothing. It sets paragraphRow to 10 and moves straight on to
        // state 50.
        state = 50;
        paragraphRow = 10;
        cutsceneCounter = 1;
        viewLeadY = 0;
        System.out.println(" level is now " + level);
      } else if (state == 21) {
        drawNameEntry(g);
        drawLabeledText(g, strings[5][5], strings[6][0]);
      } 
    } 
  }

    /*
     * A Nokia full-screen canvas that drives the game's menus. A single byte `state` selects the
     * current screen, and `handleMenuKey` moves between screens by changing `state`, `menuIndex`,
     * `inputMode` and the lock flags. The drawing helpers read the same static fields to render the
     * screen that matches the current state. All text goes through `drawText`, which cuts each
     * character out of a 7x12 glyph sheet by clipping, so every helper depends on `images` and the
     * `strings` tables being loaded first.
     */

    /**
     * Draws a column of menu items with selection highlighting.
     *
     * @param g       the graphics context to draw into
     * @param column  the string table to draw: 0=main menu, 1=start menu, 2=level list,
     *                3=in-game menu, 4=options
     * @param header  the header text displayed at the bottom of the screen
     * @param yOffset the starting Y offset for the first menu item
     */
    private void drawMenuColumn(Graphics g, int column, String header, int yOffset)
    {
        // middle of screen
        int y = (screenHeight / 2) - 22;
        DirectUtils.getDirectGraphics(g);
        // draw header at bottom
        drawText(g, header, 88, getHeight() - 55 - 6, 17, 3);

        // `yOffset` moves the whole column, but only for the non-main rows; main-menu text uses a
        // fixed position.
        y += yOffset;

        if (column < 4)
        {
            int shownRows = 0;
            // Matches the rule in `handleMenuKey`: entry 0 of the start menu is skipped while
            // `canContinue` is not positive.
            int startIndex = (column == 1 && canContinue <= 0) ? 1 : 0;
            // At most 7 rows are shown. Once `menuIndex` reaches 7, the window starts at
            // `menuIndex - 8`.
            int visibleStartIndex = (menuIndex < 7) ? startIndex : (menuIndex - 7 - 1);
            for (int menuRow = visibleStartIndex; menuRow < strings[column].length && shownRows < 7; menuRow++, shownRows++)
            {
                if (menuRow == menuIndex)
                {
                    // Only the selected main-menu entry is drawn, at a fixed spot; unselected
                    // main-menu entries are not drawn at all.
                    if (column == 0)
                    {
                        drawText(g, strings[column][menuRow], (screenWidth / 2) + 100, 258, 17, 3);
                    }
                    else
                    {
                        drawText(g, strings[column][menuRow], 88, y - 2, 17, 1);
                    }
                }
                else if (column == 2 && menuRow <= unlockedLevel)
                {
                    drawText(g, strings[column][menuRow], 88, y, 17, 3);
                }
                else if (column == 1 || column == 3 || column == 2)
                {
                    drawText(g, strings[column][menuRow], 88, y, 17, 0);
                }
                y += 15;
            }
            return;
        }

        if (column == 4)
        {
            // Draws `length - 2` rows. Row 0 shows `strings[4][soundOn]`, so the first two strings
            // are the off/on labels, and row j shows `strings[4][j + 1]`. For example, with 4
            // strings this draws the sound label and `strings[4][2]`.
            for (int optionRow = 0; optionRow < strings[column].length - 2; optionRow++)
            {
                if (optionRow == 0)
                {
                    if (menuIndex == 0)
                    {
                        drawText(g, strings[column][soundOn], 88, y - 45, 17, 1);
                    }
                    else
                    {
                        drawText(g, strings[column][soundOn], 88, y - 45, 17, 0);
                    }
                }
                else if (menuIndex == optionRow)
                {
                    drawText(g, strings[column][optionRow + 1], 88, y - 45, 17, 1);
                }
                else
                {
                    drawText(g, strings[column][optionRow + 1], 88, y - 45, 17, 0);
                }
                y += 15;
            }
        }
    }

    /**
     * Draws the volume settings screen, or a notice when sound is off.
     */
    private void drawSoundSettings(Graphics g) {
        int xPos = 40;
        short yPos = (short) (45 + (screenHeight / 2));
        String currentText = "";
        g.drawImage(background, 0, 0, 20);

        if (soundOn == 1) //is on
        {
            g.setColor(255, 0, 0);
            g.drawRect(10, yPos - 12, screenWidth - 20, 28);
            // Ten bars, with bar i being 2*i pixels tall and 10 pixels to the right of the
            // previous one. Bars up to `volumeLevel` are filled red, so `volumeLevel` = 5 fills the first five.
            for (int i = 1; i <= 10; i++) {
                int h = i;
                if (i <= volumeLevel) {
                    g.setColor(255, 0, 0);
                    g.fillRect(xPos, yPos + 13 - h * 2, 5, h * 2);
                }
                g.setColor(255, 255, 255);
                g.drawRect(xPos, yPos + 13 - h * 2, 5, h * 2);
                xPos += 10;
            }
            drawText(g, strings[5][1], 15, yPos + 5, 30, 1);
            drawText(g, strings[5][2], 140, yPos + 5, 30, 1);
            currentText = strings[5][5];
        } else {
            // With sound off, the notice lines in `dialogues[34]` are stacked 20 pixels apart in
            // place of the bars.
            for (int t = 0; t < dialogues[34].length; t++)
                drawText(g, dialogues[34][t], screenWidth >> 1, (yPos - 60) + (t * 20), 17, 1);
            currentText = "";
        }
        drawLabeledText(g, currentText, strings[5][4]);
    }

	/**
	 * Draws a list of text lines starting at the current menu index,
	 * with arrows when more lines lie above or below.
	 */
	private void drawScrollList(Graphics g, String[] text)
	{
		// Lines start at y 12 and advance 12 each, and the loop stops at 120, so at most 9 lines
		// are shown; this matches `visibleLines` = 9 in the arrow tests.
		short yPos = 12;
		int visibleLines = 9;
		int lastLineY = 0;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		try
		{
			int rowY;
			// State 14 scrolls the text. `handleMenuKey` stops `menuIndex` once `menuIndex + 9` would
			// pass the length of `creditLines`.
			if (state == 14)
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					drawText(g, text[i],(screenWidth / 2) + menuScrollX + getWidth(),
							40 + yPos - 15, 44, 1);
					yPos += 12;
				}
				rowY = (screenHeight - images[10].getHeight()) - 10;
				if (menuIndex > 0)
				{
					// The arrow image is drawn with the DirectGraphics 90-degree rotation (0x5a)
					// as the "more above" mark and with 270 as the "more below" mark.
					dg.drawImage(images[10], (screenWidth / 2) + menuScrollX + getWidth(),
							rowY - 10, 17, 0x5a);
				}
				rowY = (screenHeight - images[10].getHeight()) - 10;
				// Returns early when the last line is already visible, so no downward arrow is
				// drawn.
				if ((menuIndex + visibleLines) >= text.length)
				{
					return;
				}
				
				dg.drawImage(images[10], (screenWidth / 2) + menuScrollX + getWidth(), rowY, 17, 270
						);
				
			}
			else if (state == 6 || state == 9)
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					rowY = 40 + yPos - 5;
					lastLineY = rowY;
					drawText(g, text[i], 76, rowY, 44, 1);
					yPos += 12;
				}
				if (state == 9)
				{
					drawText(g, "www.studio.example", 76, lastLineY + 12, 44, 1);
				}
				// For state 6 no arrows are ever drawn, because its key handler never changes
				// `menuIndex`.
				if ((menuIndex > 0) && (state != 6))
				{
					dg.drawImage(images[10],(screenWidth / 2) + menuScrollX + getWidth(), screenHeight - 47, 17, 90);
					if (menuIndex + visibleLines < text.length)
					{
						dg.drawImage(images[10], (screenWidth / 2) + menuScrollX + getWidth(), screenHeight - 37, 17,270);
					}
				}
			}
			else
			{
				for (int i = menuIndex; (i < text.length) && (yPos < 120); i++)
				{
					drawText(g, text[i], 76, 40 + yPos - 5, 17, 1);
					yPos += 12;
				}
				if (menuIndex > 0)
				{
					dg.drawImage(images[10], screenWidth / 2, screenHeight - 47, 17, 90);
				}
				
				if (menuIndex + visibleLines < text.length)
				{
					dg.drawImage(images[10], screenWidth / 2, screenHeight - 37,
							17, 270);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception " + e.toString());
		}
	}

    /**
     * Draws the high scores list (leaderboard) including player names and scores,
     * with the header at a fixed location.
     *
     * @param g the graphics context to draw into
     */
    private void drawHighScores(Graphics g)
    {
        // Each row adds 15 before drawing and then subtracts 20, so the first entry sits at
        // `screenHeight/2 - 80`.
        short yPos = (short) ((screenHeight / 2) - 75);

        drawText(g, strings[0][3], (screenWidth / 2) + 100, 258, 44, 3);

        // iterate over player entries
        byte currentRow = 0;
        while (currentRow < playerNames.length)
        {
            yPos += 15;
            // draw player name
            drawText(g, playerNames[currentRow], 20 + menuScrollX + getWidth() + 20, yPos - 20, 30, 1);
            // draw high score value
            drawText(g, highScores[currentRow] + "", 120 + menuScrollX + getWidth() + 20, yPos - 20, 30, 1);
            currentRow++;
        }
    }

	private void handleMenuKey(int keyCode)
	{
		
		System.out.println("keyCode "+keyCode + "gameState "+ state);
		// Input is dropped while a transition holds a lock. `keyLocked` and `slidingBack` are set by
		// the menu actions below.
		if ((keyLocked || slidingBack))
		{
			return;

		}
		
		System.out.println("keyCode 222222 "+keyCode + "gameState 222222"+ state);
		// Codes -6 and -5 confirm the current entry. Each state either moves to another state or
		// acts on the selected `menuIndex`.
		if (keyCode == -6 || keyCode == -5)
		{
			if (state == 4)
			{
				System.out.println(" ITS IN PROCESS MENU keyCode is  "+keyCode);
				System.out.println(" currentOption is  "+menuIndex);
				if (menuIndex == 0)
				{
					keyLocked = true;
					inputMode = 0;
					state = 5;
					// Starts the start menu on the first entry that can be selected, which is 1
					// when entry 0 is hidden.
					if (canContinue > 0)
					{
						menuIndex = 0;
					}
					else
					{
						menuIndex = 1;
					}
				}
				else if (menuIndex == 1)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 14;
				}
				else if (menuIndex == 2)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 6;
				}
				else if (menuIndex == 3)
				{
					keyLocked = true;
					inputMode = 0;
					state = 7;
				}
				else if (menuIndex == 4) // options
				{
					keyLocked = true;
					inputMode = 0;
					state = 8;
					menuIndex = 0;
				}
				else if (menuIndex == 5)
				{
					keyLocked = true;
					inputMode = 0;
					menuIndex = 0;
					state = 9;
				}
				else if (menuIndex == 6)
				{
					keyLocked = true;
					inputMode = 0;
					state = 13;
				}
			}
			else if (state == 5)
			{
				if (menuIndex == 0)
				{
					// Starting a run sets `slidingBack`, which blocks further keys until another part
					// of the program clears it.
					slidingBack = true;
					deathCount = 0;
					inputMode = 0;
					savedX = 1;
					savedX = 1;
					loadSavePoint();
					
					
					state = 100;
					dirty = true;
					resourcesLoaded = true;
					hintIndex = -1;
				}
				else if (menuIndex == 1)
				{
					inputMode = 0;
					state = 11;
					menuIndex = 0;
				}
				else if (menuIndex == 2)
				{
					inputMode = 0;
					menuIndex = 0;
					helpMode = true;
					helpPage = 0;
					variant = 1;
					cutsceneCounter = 0;
					state = 20;
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8) // options
			{
				inputMode = 0;
				if (menuIndex == 0) // sound on/off
				{
					// Toggles between 0 and 1. Entry 1 of the in-game menu table takes the
					// matching label from `strings[4]`, and the setting is saved right away.
					soundOn ^= 1;
					if (soundOn == 1)
					{
						strings[3][1] = strings[4][1];
					}
					else
					{
						strings[3][1] = strings[4][0];
					}
					saveSettings();
				}
				else if (menuIndex == 1)// reset high score
				{
					state = 15;
				}
				else if (menuIndex == 2)// volume
				{
					state = 18;
					// Saves the current volume so that leaving with -7 can put it back.
					savedVolume = volumeLevel;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11) // start the selected level
			{
				variant = 1;
				cutsceneCounter = 10;
				helpMode = false;
				paragraphRow = 1;
				viewLeadY = 0;
				totalScore = 0;
				progress = 0;
				inputMode = 0;
				state = 20;
				// The level list is zero-based and `level` is one-based: entry 0 starts level 1.
				level = menuIndex + 1;

				savedX = 0;
				savedY = 0;
			}
			else if (state == 12) // in-game menu
			{
				if (menuIndex == 0)// resume the previous state
				{
					inputMode = 6;
					// Returns to the screen that was running before the in-game menu. State 51
					// also has its `animStep` reset.
					state = lastStatus;
					if (state == 51)
					{
						animStep = 0;
					}
					
					dirty = true;
				}
				else if (menuIndex == 1)// sound on/off
				{
					inputMode = 0;
					soundOn ^= 1;
					if (soundOn == 1)
					{
						strings[3][1] = strings[4][1];
					}
					else
					{
						strings[3][1] = strings[4][0];
					}
					saveSettings();
				}
				else if (menuIndex == 2)
				{
					inputMode = 0;
					state = 16;
					slidingBack = true;
				}
			}
			else if (state == 13)
			{
				inputMode = 0;
				midlet.exit();
			}
			else if (state == 14)
			{

			}
			else if (state == 15) // reset high scores
			{
				inputMode = 0;
				state = 7;
				resetHighScores();
			}
			else if (state == 16) // back to the main menu
			{
				inputMode = 0;
				menuIndex = 0;
				state = 4;
				// Leaving for the main menu clears both locks, so keys are handled again at once.
				slidingBack = false;
				keyLocked = false; 
			}
			else if (state == 17)
			{

			}
			else if (state == 18) // apply the volume
			{
				// The volume is only applied while sound is on; otherwise confirming does nothing.
				if (soundOn == 1)
				{
					inputMode = 0;

					setVolumeLevel(volumeLevel);
					saveSettings();

					state = 8;
					menuIndex = 2;
				}
			}
			else if (state == 21)
			{

			}
		}
		else if (keyCode == -1 || keyCode == KEY_NUM2 || keyCode == -3)
		{
			if (state == 4 && keyCode == -3)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					menuIndex = strings[0].length - 1;
				}
			}
			else if (state == 5 && keyCode == -1)
			{
				menuIndex--;
				// The lower bound is `canContinue ^ 1`: 1 when `canContinue` is 0, so a hidden entry 0
				// is skipped when wrapping.
				if (menuIndex < (canContinue ^ 1))
				{
					menuIndex = strings[1].length - 1;
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8 && keyCode == -1)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Wraps to `length - 2`, and index 2 is then stepped over. Key navigation in
					// the options list therefore never lands on entry 2; it is only set when
					// returning from the volume screen.
					menuIndex = strings[4].length - 2;

				}

				if (menuIndex == 2)
				{
					menuIndex--;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Wraps to the highest unlocked level, capped at index 5.
					menuIndex = unlockedLevel;
				}
				if (menuIndex > 5)
				{
					menuIndex = 5;
				}
			}
			else if (state == 12) // Game Menu
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					menuIndex = strings[3].length - 1;
				}
			}
			else if (state == 13)
			{
			}
			else if (state == 14 && keyCode == -1)
			{
				menuIndex--;
				if (menuIndex < 0)
				{
					// Clamps at the top instead of wrapping.
					menuIndex = 0;
				}
			}
			else if (state == 16)
			{
			}
			else if (state == 17)
			{
			}
			else if (state == 18)
			{
				// On the volume screen -3 lowers and the other two codes raise, keeping `volumeLevel`
				// within 1..10.
				if (keyCode == -3)
				{
					if (volumeLevel > 1)
					{
						volumeLevel--;
					}
				}
				else if (volumeLevel < 10)
				{
					volumeLevel++;
				}

			}
		}
		else if (keyCode == -2 || keyCode == KEY_NUM8 || keyCode == -4)
		{
			if (state == 4 && keyCode == -4)
			{
				menuIndex++;
				if (menuIndex >= strings[0].length)
				{
					menuIndex = 0;
				}
			}
			else if (state == 5 && keyCode == -2)
			{
				menuIndex++;
				if (menuIndex >= strings[1].length)
				{
					// Wraps to the first entry that can be selected, matching the hidden-entry
					// rule.
					if (canContinue > 0)
					{
						menuIndex = 0;
					}
					else
					{
						menuIndex = 1;
					}
				}
			}
			else if (state == 6)
			{
			}
			else if (state == 7)
			{
			}
			else if (state == 8 && keyCode == -2)
			{
				menuIndex++;
				if (menuIndex == 2)
				{
					menuIndex = 0;
				}

				if (menuIndex >= strings[4].length - 1)
				{
					menuIndex = 0;
				}
			}
			else if (state == 9)
			{
			}
			else if (state == 10)
			{
			}
			else if (state == 11)
			{
				menuIndex++;
				// The selection wraps after the highest unlocked level or after index 5, whichever
				// comes first.
				if (menuIndex >= unlockedLevel + 1)
				{
					menuIndex = 0;
				}
				if (menuIndex > 5)
				{
					menuIndex = 0;
				}

			}
			else if (state == 12 || state == 21)
			{
				menuIndex++;
				if (menuIndex >= strings[3].length)
				{
					menuIndex = 0;
				}

			}
			else if (state == 13)
			{
			}
			else if (state == 14 && keyCode == -2)
			{
				menuIndex++;
				// Stops scrolling once the 9-line window would pass the end of the text.
				if (menuIndex + 9 > creditLines.length)
				{
					menuIndex--;
				}
			}
			else if (state == 16)
			{
				if (frameDelay > 5)
				{
					// Steps of 5 down to a minimum of 1; for example 30 gives 25, 20, 15, 10, 5,
					// then 1.
					frameDelay -= 5;
				}
				else
				{
					frameDelay = 1;
				}
			}
			else if (state == 18)
			{
				if (keyCode == -4)
				{
					if (volumeLevel < 10)
					{
						volumeLevel++;
					}
				}
				else if (volumeLevel > 1)
				{
					volumeLevel--;
				}

			}
		}
		else if (keyCode == -7)
		{
			if (state == 4)
			{
			}
			else if (state == 5)
			{
				inputMode = 0;
				menuIndex = 0;
				state = 4;
				slidingBack = true;
			}
			else if (state == 6)
			{
			    inputMode = 6;
				state = 4;
				menuIndex = 2;
				slidingBack = true;
			}
			else if (state == 7)
			{
				inputMode = 0;
				state = 4;
				menuIndex = 3;
				slidingBack = true;

			}
			else if (state == 8) // options screen exit to main menu
			{
				inputMode = 0;
				state = 4;
				menuIndex = 4;
				slidingBack = true;
			}
			else if (state == 9)
			{
				inputMode = 6;
				menuIndex = 5;
				state = 4;
				slidingBack = true;
			}
			else if (state == 10)
			{
			}
			else if (state == 11) // back to the start menu
			{
				inputMode = 0;
				menuIndex = 1;
				state = 5;

			}
			else if (state == 12)
			{
			}
			else if (state == 13)
			{
				inputMode = 0;
				state = 4;
				slidingBack = true;
			}
			else if (state == 14)
			{
				menuIndex = 1;
				state = 4;
				slidingBack = true;
			}
			else if (state == 15)// reset high score back to the options menu
			{
				inputMode = 0;

				state = 8;
				menuIndex = 1;
			}
			else if (state == 16)// back to the in-game menu
			{
				keyLocked = true;
				state = 12;
				inputMode = 0;
			}
			else if (state == 17)
			{
			}
			else if (state == 18) // volume back to the options menu, restoring the old volume
			{
				inputMode = 0;
				state = 8;
				menuIndex = 2;
				// Restores the volume saved on entry, discarding the changes made with the arrow
				// keys.
				volumeLevel = savedVolume;
			}
			else if (state == 21)
			{
			}
		}
		else if (state == 21)
		{
			handleNameEntryKey(keyCode);
		}

	}

	private static void drawText(Graphics g, String s, int x, int y, int anchor, int colorMode)
	{
		// Accented letters are matched by their upper case. The k-th match is drawn as glyph `'a'
		// + k`, so these characters take the sheet slots from 'a' onwards.
		char[] chars = { 'ä', 'ü', 'ö', 'ß', 'é', 'î', 'ê', 'ì', 'è', 'à',
				'û', 'ù', 'ô', 'ï', 'ç', 'â', 'ò', '¿', '¡', 'í', 'á', 'ó' };
		int slen = s.length();
		int topY = y - 2;

		// print text
		if (anchor == 44)
			x = 120 - (slen * 7 >> 1);
		if (anchor == 17 || anchor == 1)
			x = 120 - (slen * 7 >> 1);

		char[] textChars = s.toCharArray();

		int k;
		for (int j = 0; j < slen; j++)
		{
			char ch = textChars[j];
			ch = Character.toUpperCase(ch);
			// Only characters at or above 'z' after upper-casing are looked up. Plain letters
			// become upper case and use their own code.
			if (ch >= 'z')
			{
				for (k = 0; k < chars.length; k++)
				{
					if (Character.toUpperCase(chars[k]) == ch)
					{
						ch = (char) ('a' + k);
						break;
					}
				}
			}

			if (ch < 32)
			{
				// control characters are not drawn
			}
			else
			{
				// clip the image to the character we are over
				g.setClip(x + (j * 7), topY, 7, 12);

				// draw the image at an offset from 0,0 so that it appears
				// the image begins at x,y
				if (colorMode == 1)
					g.drawImage(images[6], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), topY - (12 * ((ch - 32) / 13)), 20);
				else if (colorMode == 3)
					g.drawImage(images[9], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), topY - (12 * ((ch - 32) / 13)), 20);
				else
					g.drawImage(images[7], (x + (j * 7)) - (((13 * 7) % (13 * 7)) + (((ch - 32) % 13) * 7)), topY - (12 * ((ch - 32) / 13)), 20);
			}
		}

		// remove the clip
		g.setClip(0, 0, screenWidth, screenHeight);

	}

    /*
     * Keeps high scores, settings, the chosen language and a save point in MIDP record stores, and
     * runs the high-score name entry on a Nokia full-screen canvas. Each store holds a single record
     * with id 1: the saver builds it with a DataOutputStream, adds it when the store is empty and
     * overwrites record 1 afterwards. Each loader must read fields in exactly the order its saver
     * wrote them. For a new high score, makeRoomForScore opens a slot, handleNameEntryKey builds the name by
     * multi-tap while drawNameEntry paints it, and the left soft key stores it with setScoreEntry and
     * saveSettings. Most state is held in static fields shared by these methods.
     */

    private static void saveSettings() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            // Record layout: five pairs of UTF name and int score, then unlockedLevel, canContinue and
            // volumeLevel as single bytes; loadSettings depends on this order.
            for (byte i = 0; i < 5; i++) {
                dataOut.writeUTF(playerNames[i]);
                dataOut.writeInt(highScores[i]);
            }
            // Written as one byte, so unlockedLevel only round-trips for values from -128 to 127.
            dataOut.writeByte(unlockedLevel);
            dataOut.writeByte(canContinue);
            dataOut.writeByte(volumeLevel);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("settingData", true);
            // The first save adds the record, which becomes id 1; later saves overwrite that same
            // id.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save Settings in Record source: " + ex.toString());
        }
    }

    private static void loadSettings() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("settingData", true);
            // With an empty store nothing is assigned, so the static defaults (unlockedLevel 0 and
            // volumeLevel 5 at class load) stay in effect.
            if (store.getNumRecords() > 0) {
                data = store.getRecord(1);
                if (data != null) {
                    ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                    DataInputStream dataInput = new DataInputStream(bytesInput);
                    // Closing the store here is safe because getRecord has already copied the
                    // bytes into data.
                    store.closeRecordStore();
                    for (byte i = 0; i < 5; i++) {
                        playerNames[i] = dataInput.readUTF();
                        highScores[i] = dataInput.readInt();
                    }
                    unlockedLevel = dataInput.readByte();
                    canContinue = dataInput.readByte();
                    volumeLevel = dataInput.readByte();
                    dataInput.close();
                    bytesInput.close();
                } else {
                    store.closeRecordStore();
                    unlockedLevel = 1;
                    volumeLevel = 5;
                }
            } else {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    private static void saveLanguage() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            dataOut.writeInt(currentLanguage);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("languageData", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save languaeg in Record source: " + ex.toString());
        }
    }

    private static void loadLanguage() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("languageData", true);
            // No record yet leaves currentLanguage unchanged, so the static default of 0 still
            // applies.
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            data = store.getRecord(1);
            if (data != null) {
                ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(bytesInput);
                store.closeRecordStore();
                currentLanguage = dataInput.readInt();
                dataInput.close();
                bytesInput.close();
            } else {
                store.closeRecordStore();
                currentLanguage = 0;
            }
        } catch (Exception ex) {
            // Any read failure falls back to language 0 so later string lookups still have a valid
            // index.
            currentLanguage = 0;
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    private static void loadSavePoint() {
        RecordStore store = null;
        byte[] data;
        try {
            store = RecordStore.openRecordStore("SavePointSlot", true);
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return;
            }
            data = store.getRecord(1);
            if (data != null) {
                ByteArrayInputStream bytesInput = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(bytesInput);
                store.closeRecordStore();
                // Coordinates are stored as ints but cut to short here, and the same values are
                // copied into savedX and savedY.
                savedX = playerX = (short) dataInput.readInt();
                savedY = playerY = (short) dataInput.readInt();
                level = dataInput.readByte();
                health = dataInput.readByte();
                weaponType = dataInput.readByte();
                weaponItem = dataInput.readByte();
                weaponWear = dataInput.readByte();
                offsetX = dataInput.readByte();
                offsetY = dataInput.readByte();
                facing = dataInput.readByte();
                tokenCount = dataInput.readByte();
                viewLeadX = dataInput.readByte();
                currentScore = dataInput.readInt();
                totalScore = dataInput.readInt();
                EntityManager.pickupCount = dataInput.readInt();
                clockSeconds = dataInput.readInt();
                clockMinutes = dataInput.readInt();
                // This slot holds the deathCount that saveSavePoint wrote; it is read into
                // animStep only to keep the larger of the saved and current values, and animStep
                // is then cleared below.
                animStep = dataInput.readInt();
                if (animStep > deathCount) {
                    deathCount = animStep;
                }
                // Transient action state is not stored in the record, so it is reset to idle
                // values after a load.
                actorState = 0;
                animStep = 0;
                actorFrame = 0;
                frameIndex = 0;
                arcStep = -1;
                gaugeFrame = -1;
                short movingLen = 0;
                movingObjectCount = dataInput.readByte();
                // Each row is stored as a one-byte length followed by that many shorts; rows are
                // written into the existing EntityManager arrays, which must already have enough
                // rows and columns.
                for (byte movingRow = 0; movingRow < movingObjectCount; ++movingRow) {
                    movingLen = (short) dataInput.readByte();
                    for (byte movingCol = 0; movingCol < movingLen; ++movingCol) {
                        EntityManager.movingObjects[movingRow][movingCol] = dataInput.readShort();
                    }
                }
                short itemLen = 0;
                itemCount = dataInput.readByte();
                for (byte itemRow = 0; itemRow < itemCount; ++itemRow) {
                    itemLen = (short) dataInput.readByte();
                    for (byte itemCol = 0; itemCol < itemLen; ++itemCol) {
                        EntityManager.items[itemRow][itemCol] = dataInput.readShort();
                    }
                }
                short enemyLen = 0;
                enemyCount = dataInput.readByte();
                for (byte enemyRow = 0; enemyRow < enemyCount; ++enemyRow) {
                    enemyLen = (short) dataInput.readByte();
                    for (byte enemyCol = 0; enemyCol < enemyLen; ++enemyCol) {
                        EntityManager.enemies[enemyRow][enemyCol] = dataInput.readShort();
                    }
                }
                short boxLen = 0;
                boxCount = dataInput.readByte();
                for (byte boxRow = 0; boxRow < boxCount; ++boxRow) {
                    boxLen = (short) dataInput.readByte();
                    for (byte boxCol = 0; boxCol < boxLen; ++boxCol) {
                        EntityManager.boxes[boxRow][boxCol] = dataInput.readShort();
                    }
                }
                // The two collectedKeys bytes close the record, matching the last writes in
                // saveSavePoint.
                EntityManager.collectedKeys[0] = dataInput.readByte();
                EntityManager.collectedKeys[1] = dataInput.readByte();
                dataInput.close();
                bytesInput.close();
            }
        } catch (Exception ex) {
            System.out.println("Exception in Read Settings in Record source: " + ex.toString());
        }
    }

    public static void saveSavePoint() {
        DataOutputStream dataOut = null;
        ByteArrayOutputStream bytesOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bytesOut);
            dataOut.writeInt(playerX);
            // The Y written can differ from playerY: when tileAt(0, 24) is below 416, the loop
            // probes tileAt(0, 24 + n) for n = 8, 12, 16 and so on, stops at the first value of
            // 416 or more, and adds that n to playerY. For example, if the probes at 32 and 36
            // give 300 and then 420, the loop stops at n = 12 and playerY + 12 is saved.
            int groundGap;
            if (tileAt(0, 24) < 416) {
                for (groundGap = 8; tileAt(0, 24 + groundGap) < 416; groundGap += 4) {
                }
                dataOut.writeInt(playerY + groundGap);
            } else {
                dataOut.writeInt(playerY);
            }
            dataOut.writeByte(level);
            dataOut.writeByte(health);
            dataOut.writeByte(weaponType);
            dataOut.writeByte(weaponItem);
            dataOut.writeByte(weaponWear);
            dataOut.writeByte(offsetX);
            dataOut.writeByte(offsetY);
            dataOut.writeByte(facing);
            dataOut.writeByte(tokenCount);
            dataOut.writeByte(viewLeadX);
            dataOut.writeInt(currentScore);
            dataOut.writeInt(totalScore);
            dataOut.writeInt(EntityManager.pickupCount);
            dataOut.writeInt(clockSeconds);
            dataOut.writeInt(clockMinutes);
            // Written into the slot that loadSavePoint reads into animStep, which is how
            // deathCount survives a reload.
            dataOut.writeInt(deathCount);
            // applyStageState runs before the row counts and entity arrays are written, so any
            // change it makes to them is captured in this record.
            if (arcStep >= 0) {
                applyStageState();
            }
            // Counts and row lengths are written as single bytes and read back as signed bytes, so
            // they only round-trip for values from 0 to 127.
            dataOut.writeByte(movingObjectCount);
            for (byte movingRow = 0; movingRow < movingObjectCount; ++movingRow) {
                dataOut.writeByte(EntityManager.movingObjects[movingRow].length);
                for (byte movingCol = 0; movingCol < EntityManager.movingObjects[movingRow].length; ++movingCol) {
                    dataOut.writeShort(EntityManager.movingObjects[movingRow][movingCol]);
                }
            }
            dataOut.writeByte(itemCount);
            for (byte itemRow = 0; itemRow < itemCount; ++itemRow) {
                dataOut.writeByte(EntityManager.items[itemRow].length);
                for (byte itemCol = 0; itemCol < EntityManager.items[itemRow].length; ++itemCol) {
                    dataOut.writeShort(EntityManager.items[itemRow][itemCol]);
                }
            }
            dataOut.writeByte(enemyCount);
            for (byte enemyRow = 0; enemyRow < enemyCount; ++enemyRow) {
                dataOut.writeByte(EntityManager.enemies[enemyRow].length);
                for (byte enemyCol = 0; enemyCol < EntityManager.enemies[enemyRow].length; ++enemyCol) {
                    dataOut.writeShort(EntityManager.enemies[enemyRow][enemyCol]);
                }
            }
            dataOut.writeByte(boxCount);
            for (byte boxRow = 0; boxRow < boxCount; ++boxRow) {
                dataOut.writeByte(EntityManager.boxes[boxRow].length);
                for (byte boxCol = 0; boxCol < EntityManager.boxes[boxRow].length; ++boxCol) {
                    dataOut.writeShort(EntityManager.boxes[boxRow][boxCol]);
                }
            }
            dataOut.writeByte(EntityManager.collectedKeys[0]);
            dataOut.writeByte(EntityManager.collectedKeys[1]);
            dataOut.flush();
            byte[] data = bytesOut.toByteArray();
            RecordStore store = null;
            store = RecordStore.openRecordStore("SavePointSlot", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataOut.close();
            bytesOut.close();
        } catch (Exception ex) {
            System.out.println("Exception in save Settings in Record source: " + ex.toString());
        }
    }

    /**
     * Restores the built-in table and writes it at once, so the defaults replace any stored
     * scores.
     */
    private void resetHighScores() {
        playerNames[0] = "Paula";
        playerNames[1] = "Bryan";
        playerNames[2] = "Tanya";
        playerNames[3] = "Aaron";
        playerNames[4] = "Kevin";
        highScores[0] = 10000;
        highScores[1] = 7500;
        highScores[2] = 5000;
        highScores[3] = 2500;
        highScores[4] = 1000;
        saveSettings();
    }

    /**
     * Ranks by totalScore. The method finds the first entry strictly below it, shifts that entry and
     * the ones after it down one place, drops the last, and records the slot in insertIndex. For
     * example, with scores 10000, 7500, 5000, 2500 and 1000 and a totalScore of 6000, slot 2 opens,
     * 5000 and 2500 move to slots 3 and 4, and 1000 is lost. A totalScore of 0, or one equal to an
     * existing score, never takes that score's slot.
     */
    private static boolean makeRoomForScore() {
        for (byte i = 0; i < 5; i++) {
            if (highScores[i] < totalScore && totalScore != 0) {
                for (byte j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    playerNames[j] = playerNames[j - 1];
                }
                insertIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Must follow a true result from makeRoomForScore; until then, the opened slot still holds a
     * copy of the entry below it.
     */
    private static void setScoreEntry(String name) {
        playerNames[insertIndex] = name;
        highScores[insertIndex] = totalScore;
    }

    private void drawNameEntry(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Clears a fixed 240 by 320 area, then draws the background and footer with anchor 20,
        // which is TOP|LEFT, the footer sitting flush with the bottom edge.
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(background, 0, 0, 20);
        graphics.drawImage(footerImage, 0, getHeight() - footerImage.getHeight(), 20);
        drawText(graphics, strings[6][9], screenWidth / 2, 40, 17, 1);
        drawText(graphics, strings[6][10], screenWidth / 2, screenHeight / 2 - 40 + 40, 17, 1);
        drawText(graphics, strings[6][11], screenWidth / 2, screenHeight / 2 - 20 + 40 + 40, 17, 1);
        // Toggled on every paint, so the underline cursor blinks at the repaint rate.
        cursorBlink = !cursorBlink;
        // Shows the pending letter after the typed name until the name is full.
        if (playerName.length() < 5) {
            drawText(graphics, playerName + currentChar, 99, 112, 30, 1);
        } else {
            drawText(graphics, playerName, 99, 112, 30, 1);
        }
        // Each character is counted as 7 pixels wide, so with three characters the underline
        // starts at x = 99 + 21 = 120.
        int textWidth = playerName.length() * 8 - playerName.length();
        if (playerName.length() == 0 && cursorBlink) {
            graphics.fillRect(99, 120, 8, 2);
        } else if (playerName.length() < 5 && cursorBlink) {
            graphics.fillRect(99 + textWidth, 120, 8, 2);
        }
        graphics.setColor(50, 72, 184);
        graphics.drawRect(89, 105, 60, 20);
        // Time is compared in whole seconds, so the gap can be anything from about one to three
        // seconds: for example, lastTime at 4.9 s and now at 6.0 s gives 6 - 4 = 2 and commits the
        // letter.
        long currentTime = System.currentTimeMillis();
        // A pending character is committed after about two seconds without a key press
        if (currentTime / 1000L - lastTime / 1000L == 2L
                && currentChar != ' '
                && playerName.length() < 5) {
            playerName = playerName + currentChar;
            lastDigitKey = 999;
            currentChar = ' ';
            lastTime = System.currentTimeMillis();
            keyRepeatCount = 0;
        }
    }

    private void handleNameEntryKey(int key) {
        // -6 and -7 are the Nokia left and right soft key codes. The left key commits any pending
        // letter, stores the entry, saves it and switches to state 7 with the input cleared.
        if (key == -6) {
            if (currentChar != ' ' && playerName.length() < 5) {
                playerName = playerName + currentChar;
            }
            setScoreEntry(playerName);
            saveSettings();
            menuScrollX = -getWidth();
            keyLocked = false;
            slidingBack = false;
            state = 7;
            playerName = "";
            currentChar = ' ';
            keyRepeatCount = 0;
        } else if (key == -7) {
            // With an empty name the right soft key only drops the pending letter; otherwise it
            // removes the last typed character.
            if (playerName.length() <= 0) {
                playerName = "";
                currentChar = ' ';
                return;
            }
            if (playerName.length() <= 5) {
                playerName = new String(playerName.substring(0, playerName.length() - 1));
            }
            keyRepeatCount = 0;
        } else if (key >= KEY_NUM2 && key <= KEY_NUM9) {
            // A different key commits the pending letter, stores its code in lastDigitKey and restarts
            // the count at 0.
            if (lastDigitKey != key) {
                if (currentChar != ' ' && playerName.length() < 5) {
                    playerName = playerName + currentChar;
                }
                currentChar = ' ';
                lastDigitKey = key;
                keyRepeatCount = 0;
            }
            if (playerName.length() >= 5) {
                return;
            }
            // Keys '2' to '6' and '8' cycle through three letters at 3 * (key - KEY_NUM2) + repeat. Key
            // '8' adds one because key '7' takes four letters, so key '8' with repeat 0 reads
            // index 19.
            if (key != KEY_NUM7 && key != KEY_NUM9) {
                if (keyRepeatCount > 2) {
                    keyRepeatCount = 0;
                }
                if (key == KEY_NUM8) {
                    currentChar = keyMap.charAt(3 * (key - KEY_NUM2) + keyRepeatCount + 1);
                } else {
                    currentChar = keyMap.charAt(3 * (key - KEY_NUM2) + keyRepeatCount);
                }
            }
            // Keys '7' and '9' cycle through four letters: key '7' reads indexes 15 to 18, and key
            // '9' reads 22 to 25 because of the extra letter on key '7'.
            if (key == KEY_NUM7 || key == KEY_NUM9) {
                if (keyRepeatCount > 3) {
                    keyRepeatCount = 0;
                }
                if (key == KEY_NUM9) {
                    currentChar = keyMap.charAt(3 * (key - KEY_NUM2) + keyRepeatCount + 1);
                } else {
                    currentChar = keyMap.charAt(3 * (key - KEY_NUM2) + keyRepeatCount);
                }
            }
            // The count goes up after the letter is chosen, so pressing '2' three times shows
            // indexes 0, 1 and then 2; every press restarts the commit timer.
            ++keyRepeatCount;
            lastTime = System.currentTimeMillis();
        } else {
            return;
        }
    }

    private void loadStringTable() {
        try {
            // Table index is level - 1, except that variant 2 of levels 1 and 5 uses the extra
            // entries 6 and 7.
            int targetLevel = level - 1;
            if (level == 1 && variant == 2) {
                targetLevel = 6;
            } else if (level == 5 && variant == 2) {
                targetLevel = 7;
            }
            // Each table entry is a two-byte short, so an entry's byte offset is twice its index.
            int offset = targetLevel << 1;
            DataInputStream dataInput = new DataInputStream(this.getClass().getResourceAsStream(
                    "/cs" + currentLanguage));
            // The leading UTF string is skipped. The short read next gives the block's start,
            // counted from the first byte after that string.
            dataInput.readUTF();
            dataInput.skipBytes(offset);
            short blockOffset = dataInput.readShort();
            // Adjusts for the offset + 2 bytes of the table already read. For index 3, offset is
            // 6: the short at table bytes 6 and 7 might say 40, and skipping 40 - 8 = 32 bytes
            // lands on the block.
            dataInput.skipBytes(blockOffset - (offset + 2));
            // Block layout: a paragraph count byte, then for each paragraph a line count byte
            // followed by that many UTF lines, stored in sceneScript[paragraph][line].
            paragraphCount = dataInput.readByte();
            for (byte para = 0; para < paragraphCount; ++para) {
                lineCounts[para] = dataInput.readByte();
                for (byte line = 0; line < lineCounts[para]; ++line) {
                    sceneScript[para][line] = dataInput.readUTF();
                }
            }
            dataInput.close();
        } catch (Exception e) {
            // Any failure, including a missing resource, is only printed, so lines already filled
            // stay as they are.
            System.out.println(" exception xxxxxxxxxxx e " + e);
        }
    }

    /*
     * Draws the story screens shown between levels on a full-screen canvas. drawStoryScreen does one of
     * two things. It can paint one of eight fixed still screens picked by cutscenePhase, each a
     * picture centred at the top with captions and an OK label. When level is below 1, it instead runs
     * a counter-driven scene in which cutsceneCounter is the clock: each call draws the background
     * through drawOverlay and scrollView, animates sprites by counter windows, types the current
     * paragraph of sceneScript into a bordered panel one character per call, and then advances the
     * counter. The static fields paragraphRow, cnt, charsTyped, lineIndex, pageFull and viewLeadY carry the typing
     * position from one call to the next, and when the last paragraph's window ends, state is switched
     * and the offsets are recentred.
     */

	/**
	 * Each call paints one frame and, on the scripted path, advances the clock, so scene speed
	 * follows the repaint rate; any exception is caught at the end and only logged.
	 */
	private void drawStoryScreen(Graphics g)
	{
		System.out.println(" cutsceneCtr " + cutsceneCounter);
		System.out.println(" level " + level);

		// Small monospace font for every caption and dialogue line below.
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		try
		{

			System.out.println(" level111111 " + level);

			// Levels 1 and up take the still-screen path; lower values run the counter-driven
			// scene in the else branch.
			if (level >= 1)
			{

				switch (cutscenePhase)
				{

					// Every case clears to black, centres its picture horizontally 5 px from the
					// top, writes captions every 10 px from y 145 and puts OK 30 px in from the
					// right edge and 20 px up from the bottom.
					case 1:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (endImage == null)
						{

							// createImage throws if the resource is absent; the outer catch then
							// logs it and the frame is left black.
							endImage = Image.createImage("/cs/Level-2-End.png");
						}

						g.drawImage(endImage, (screenWidth - endImage.getWidth())
								/ 2, 5, Graphics.TOP | Graphics.LEFT);

						// level 2-end
						drawText(g, "Joey has infiltrated the ", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "tea House! Hojo has", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, " ordered them to kill", 10, 165,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "Master! Hurry we", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "gotta get to him!", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 30, screenHeight - 20,
								Graphics.TOP | Graphics.LEFT);

						introSeen = true;
						endImage = null;
						break;

					case 2:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (endImage == null)
						{

							endImage = Image.createImage("/cs/level-1-end.png");
						}
						g.drawImage(endImage, (screenWidth - endImage.getWidth())
								/ 2, 5, Graphics.TOP | Graphics.LEFT);

						// level 1-end
						drawText(g, "A Hero has risen ", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "to fight tyranny.", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						// screenWidth - 15 - 15 and screenHeight - 15 - 5 give the same spot as
						// phase 1; on a 176 px wide screen OK starts at x 146.
						g.drawString("OK", screenWidth - 15 - 15, screenHeight
								- 15 - 5, Graphics.TOP | Graphics.LEFT);
						endImage = null;
						break;
					case 3:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l2Image == null)
						{

							l2Image = Image.createImage("/cs/Level-2_Start.png");
						}

						g.drawImage(l2Image,
								(screenWidth - l2Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						// startL-2
						drawText(g, "Hojo's shipment", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "of diamonds has", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "arrived. Get to it!", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 15 - 15, screenHeight
								- 15 - 5, Graphics.TOP | Graphics.LEFT);
						l2Image = null;
						break;

					case 4:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l3Image == null)
						{

							l3Image = Image.createImage("/cs/Level-3_start.png");
						}

						g.drawImage(l3Image,
								(screenWidth - l3Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//startL-3

						drawText(g, "Face off with  ", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Meow Meow at ", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Dockyard Alley.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l3Image = null;
						break;

					case 5:

						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l4Image == null)
						{

							l4Image = Image.createImage("/cs/Level-4_start.png");
						}

						g.drawImage(l4Image,
								(screenWidth - l4Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//startL-4

						drawText(g, "On your way to", 10, 145, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "the village where", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Hojo is hiding.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l4Image = null;
						break;

					case 6:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l5Image == null)
						{
							l5Image = Image.createImage("/cs/Level-5_start.png");
						}
						g.drawImage(l5Image,
								(screenWidth - l5Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);
						//startL-5
						drawText(g, "This is your destiny.", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "Fight! Fight with ", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "the fire of", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "revenge. Fight", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "your way to glory!", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);

						introSeen = true;
						l5Image = null;
						break;
					case 7:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l6Image == null)
						{

							l6Image = Image.createImage("/cs/Level-5-End.png");
						}

						g.drawImage(l6Image,
								(screenWidth - l6Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						//"L5-end"
						drawText(g, ": Find Hojo before  ", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "he gets away!", 10, 155, Graphics.TOP
								| Graphics.HCENTER, 3);
						g.setColor(0xffffff);

						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l6Image = null;

						break;

					// Phase 7 clears l6Image, so this phase always loads its own file into the
					// same field.
					case 8:
						g.setColor(0, 0, 0);
						g.fillRect(0, 0, screenWidth, screenHeight);
						if (l6Image == null)
						{
							l6Image = Image.createImage("/cs/Level-6_start.png");
						}

						g.drawImage(l6Image,
								(screenWidth - l6Image.getWidth()) / 2, 5,
								Graphics.TOP | Graphics.LEFT);

						drawText(g, "This is your moment", 10, 145,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "of truth.This is why you", 10, 155,
								Graphics.TOP | Graphics.HCENTER, 3);
						drawText(g, "were born.", 10, 165, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "This is the final", 10, 175, Graphics.TOP
								| Graphics.HCENTER, 3);
						drawText(g, "Showdown.", 10, 185, Graphics.TOP
								| Graphics.HCENTER, 3);

						g.setColor(0xffffff);
						g.drawString("OK", screenWidth - 15 - 15, screenHeight - 15
								- 5, Graphics.TOP | Graphics.LEFT);
						l6Image = null;

						break;

					// Unknown phases return before System.gc(), leaving the canvas untouched.
					default:
						return;
				}
				// Runs after the picture field was cleared, so the decoded image can be collected
				// between calls.
				System.gc();

			}
			else
			{
				// Intro page: this branch never changes cutsceneCounter, so the same page is
				// redrawn on each call while the counter stays at 10.
				if (cutsceneCounter == 10)
				{
					g.setColor(0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					// Level 1 variant 2 and level 5 variant 1 skip the intro. The counter moves to
					// 11, typing resets to the first text entry, and paragraphRow becomes 1, so dialogue
					// starts at row 1.
					if (level == 1 && variant == 2 || level == 5
							&& variant == 1)
					{
						cutsceneCounter = 11;
						typingPos = 3;
						charsTyped = 0;
						paragraphRow = 1;

						return;
					}

					byte index = 0;
					// Draws every entry of row 0, header entries included, 10 px apart from y 40.
					while (index < lineCounts[0])
					{
						drawText(g, "" + sceneScript[0][index], 13,
								40 + index * 10, 30, 1);
						index++;
					}
					drawLabeledText(g, strings[7][8], strings[7][9]);

				}
				else
				{
					// The running scene draws the background, then sprites, then the dialogue
					// panel, and then advances the clock.
					if (cutsceneCounter > 10)
					{
						System.out.println(" ITS IN 300 ");
						// The y offset passed to drawOverlay depends on the level: 50 on a black
						// screen for level 5 variant 2, -30 for level 3 and level 5 variant 1, 0
						// for level 4, and -20 otherwise.
						if (level == 5 && variant == 2)
						{
							System.out.println(" ITS IN 301 ");
							g.setColor(0);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawOverlay(g, 0, 50);

						}
						else
						{
							if (level == 5 && variant == 1 || level == 3)
							{
								System.out.println(" ITS IN 299 ");
								drawOverlay(g, 0, -30);
							}
							else if (level != 4)
							{
								System.out.println(" ITS IN 302 ");
								drawOverlay(g, 0, -20);
							}
							else if (level == 4)
							{
								System.out.println(" ITS IN 303 ");
								drawOverlay(g, 0, 0);

							}
						}

						// Centres the view on the player, 20 px above its y.
						scrollView(playerX, playerY - 20);
						// The player is drawn at playerX + offsetX, so the walking steps below
						// that add to offsetX move it on screen.
						if (level == 1 && variant == 1 || level == 5)
						{
							System.out.println(" ITS IN 304 ");
							advanceAnim();
							drawSprite(playerX + offsetX, playerY + offsetY,
									actorFrame, 0, 0);
						}

						// Dialogue panel: black from y 135 to the bottom, with a red 1 px outline
						// inset one pixel from the sides.
						g.setColor(0, 0, 0);
						g.fillRect(0, 135, screenWidth, screenHeight);

						g.setColor(255, 0, 0);
						g.drawRect(1, 135, screenWidth - 2, screenHeight - 136);
						g.setColor(0xFFFFF);
						if (level == 1 && variant == 1)
						{
							System.out.println(" ITS IN 305 ");
							g.setColor(210, 123, 78);
							// Before counter 21 only the upright bar is drawn; from 21 up to row
							// 2's start the bar sways and actorState steps through 6, 7 and 0.
							if (cutsceneCounter < 21)
							{
								g.fillRect(65, 80, 2, 45);
							}
							else if (cutsceneCounter > 20
									&& cutsceneCounter < Integer
											.parseInt(sceneScript[2][1]))
							{
								g.setColor(210, 123, 78);
								if (cutsceneCounter < 38)
								{
									actorState = 6;
								}
								else if (cutsceneCounter > 46
										&& cutsceneCounter < 50)
								{
									actorState = 7;
									drawSprite(playerX + offsetX, playerY
											+ offsetY, 16, 0, 0);
								}
								else if (cutsceneCounter >= 54)
								{
									actorState = 0;
								}
								// Bar shape by window: upright, then slanted line pairs for 28 to
								// 30 and again from 51 to 87, and upright again from 88.
								if (cutsceneCounter < 28)
								{
									g.fillRect(65, 80, 2, 45);
								}
								else if (cutsceneCounter < 31)
								{
									g.drawLine(67, 80, 66, 125);
									g.drawLine(66, 80, 65, 125);
								}
								else if (cutsceneCounter < 51)
								{
									g.fillRect(65, 80, 2, 45);
								}
								else if (cutsceneCounter < 53)
								{
									g.drawLine(72, 80, 65, 125);
									g.drawLine(73, 80, 66, 125);
								}
								else if (cutsceneCounter < 60)
								{
									g.drawLine(63, 80, 65, 125);
									g.drawLine(62, 80, 64, 125);
								}
								else if (cutsceneCounter < 67)
								{
									g.drawLine(70, 80, 65, 125);
									g.drawLine(71, 80, 66, 125);
								}
								else if (cutsceneCounter < 74)
								{
									g.drawLine(63, 80, 65, 125);
									g.drawLine(62, 80, 64, 125);
								}
								else if (cutsceneCounter < 81)
								{
									g.drawLine(69, 80, 65, 125);
									g.drawLine(68, 80, 66, 125);
								}
								else if (cutsceneCounter < 88)
								{
									g.drawLine(67, 80, 65, 125);
									g.drawLine(66, 80, 66, 125);
								}
								else
								{
									g.fillRect(65, 80, 2, 45);
								}
								// Second actor: frame 142 at x 174 after row 1's start until 74,
								// then at x 160 frame 142 until 214, frame 143 until row 1's end,
								// and frame 144 once the end is reached. Reaching the end also
								// jumps the counter to row 2's start.
								if (cutsceneCounter < Integer
										.parseInt(sceneScript[2][1]))
								{

									if (cutsceneCounter > Integer
											.parseInt(sceneScript[1][1])
											&& cutsceneCounter < 74)
									{
										drawSprite(174, 211, 142, 1, 0);
									}
									else if (cutsceneCounter >= 74
											&& cutsceneCounter < 214)
									{
										drawSprite(160, 211, 142, 1, 0);
									}
									else if (cutsceneCounter >= 214
											&& cutsceneCounter < Integer
													.parseInt(sceneScript[1][2]))
									{
										drawSprite(160, 211, 143, 1, 0);
									}
									else if (cutsceneCounter >= Integer
											.parseInt(sceneScript[1][2]))
									{
										drawSprite(160, 211, 144, 1, 0);
										cutsceneCounter = Integer
												.parseInt(sceneScript[2][1]);
									}
								}

							}
							else if (cutsceneCounter >= Integer
									.parseInt(sceneScript[2][1]))
							{
								g.setColor(210, 123, 78);
								g.fillRect(65, 80, 2, 45);
								drawSprite(playerX + offsetX, playerY + offsetY,
										actorFrame, 0, 0);
								drawSprite(160, 211, 144, 1, 0);
								if (cutsceneCounter >= Integer
										.parseInt(sceneScript[2][1])
										&& cutsceneCounter < Integer
												.parseInt(sceneScript[2][1])
												+ 50)
								{
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
								else if (cutsceneCounter >= Integer
										.parseInt(sceneScript[2][1]) + 50)
								{
									if (cutsceneCounter > Integer
											.parseInt(sceneScript[2][1]) + 50
											&& cutsceneCounter < Integer
													.parseInt(sceneScript[2][2]) - 50)
									{
										actorState = 0;
										actorFrame = 0;
									}
									else
									{

										actorState = 2;
										if ((cutsceneCounter & 1) == 0)
										{
											offsetX += 4;
										}
									}
								}
							}
						}
						else if (level == 1 && variant == 2)
						{
							System.out.println(" ITS IN 306 ");
							g.setColor(0, 0, 255);
							g.fillRect(0, 0, screenWidth, screenHeight);
						}
						else if (level == 2)
						{

							System.out.println(" ITS IN 307 ");
							if (animStep < 6)
							{
								drawSprite(540, 211, 51, 1, 4);
								drawSprite(440, 208, 73, 1, 0);
							}
							else
							{
								drawSprite(540, 211, 52, 1, 4);
								drawSprite(440, 208, 74, 1, 0);
							}
							animStep++;
							if (animStep >= 12)
							{
								animStep = 0;

							}
							drawSprite(620 - cutsceneCounter, 128, 92, 1, 0);
							drawSprite(740 - cutsceneCounter, 128, 92, 1, 0);
						}
						else if (level == 3)
						{
							System.out.println(" ITS IN 308 ");

							drawSprite(725, 136, 146, 1, 0);
							try
							{
								if (cutsceneCounter < Integer
										.parseInt(sceneScript[5][1]))
								{
									if (animStep < 6)
									{
										drawSprite(770, 146, 51, 1, 4);
										drawSprite(670, 146, 73, 1, 0);
									}
									else
									{
										drawSprite(770, 146, 52, 1, 4);
										drawSprite(670, 146, 74, 1, 0);
									}
									animStep++;
									if (animStep >= 12)
									{
										animStep = 0;

									}
									// While the counter is past row 4's end, each call adds an
									// extra counter step and re-seeds animStep and both x
									// positions, so the walk that starts at row 5 begins from x
									// 770 and 670.
									if (cutsceneCounter > Integer
											.parseInt(sceneScript[4][2]))
									{
										cutsceneCounter++;
										animStep = 53;
										offsetX = 770;
										offsetY = 670;
									}
								}
								else
								{
									// On every third counter value the sprite drawn at offsetY
									// moves 3 px left and the one at offsetX moves 3 px right,
									// cycling frames 53, 54 and 55.
									if (cutsceneCounter % 3 == 0)
									{
										offsetY -= 3;

										offsetX += 3;
										animStep = animStep < 55 ? animStep + 1
												: 53;
									}
									drawSprite(offsetY, 146, animStep + 17, 1, 4);
									drawSprite(offsetX, 146, animStep, 1, 0);
								}
							}
							catch (Exception e)
							{
								System.out.println("Exception e");
							}

						}
						else if (level == 4)
						{
							System.out.println(" ITS IN 309 ");
							drawSprite(880, 168, 15, 0, 0);
							drawSprite(875, 168, 136, 1, 0);
						}
						else if (level == 5 && variant == 1)
						{
							System.out.println(" ITS IN 310 ");
							try
							{
								drawSprite(798, 148, 100, 1, 0);
								if (cutsceneCounter < 150)
								{
									drawSprite(750, 148, 51, 2, 0);
									drawSprite(790, 148, 73, 1, 4);
									// Counter 131 jumps straight to 150, which starts the walk at
									// walkX 750 with frame 53.
									if (cutsceneCounter > 130)
									{
										cutsceneCounter = 150;
										walkFrame = 53;
										walkX = 750;
									}
								}
								else if (cutsceneCounter < 194)
								{
									// walkX grows by 6 px on every fourth value: 150 to 193 holds
									// 11 multiples of 4, so it ends at 816 with the second sprite
									// 40 px ahead.
									if (cutsceneCounter % 4 == 0)
									{
										walkX += 6;

										walkFrame = walkFrame < 55 ? walkFrame + 1
												: 53;
									}
									drawSprite(walkX + 40, 146, walkFrame + 17, 1, 0);
									drawSprite(walkX, 146, walkFrame, 2, 0);
								}
								else if (cutsceneCounter < 264)
								{
									// After that the player walks from 194 to 263, idles from 264
									// to 343 and then walks on, with offsetY fixed at 115.
									offsetY = 115;
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
								else if (cutsceneCounter < 344)
								{
									actorState = 0;
								}
								else
								{
									drawSprite(playerX + offsetX, playerY + offsetY,
											actorFrame, 0, 0);
									actorState = 2;
									if ((cutsceneCounter & 1) == 0)
									{
										offsetX += 4;
									}
								}
							}

							catch (Exception e)
							{
								System.out.println("Exception " + e.toString()
										+ "counter " + cutsceneCounter);
							}

						}
						else if (level == 5 && variant == 2)
						{
							System.out.println(" ITS IN 311 ");
							if (cutsceneCounter < 20)
							{
								// drawTileBlock is called in 10-step windows, first at x 920 and
								// then at 870, with codes 0x81 and 0x82, before the player starts
								// walking at 60.
								drawTileBlock(920, 50, 0x81);

							}
							else if (cutsceneCounter < 30)
							{
								drawTileBlock(920, 30, 0x81);
								drawTileBlock(920, 34, 0x81);
							}
							else if (cutsceneCounter < 40)
							{
								drawTileBlock(920, 30, 0x82);
								drawTileBlock(920, 34, 0x82);
								drawTileBlock(870, 50, 0x81);
							}
							else if (cutsceneCounter < 50)
							{
								drawTileBlock(870, 30, 0x81);
								drawTileBlock(870, 34, 0x81);
							}
							else if (cutsceneCounter < 60)
							{
								drawTileBlock(870, 30, 0x82);
								drawTileBlock(870, 34, 0x82);
							}
							else if (cutsceneCounter < 124)
							{
								actorState = 2;
								if ((cutsceneCounter & 1) == 0)
								{
									offsetX += 4;
								}
							}
							else if (cutsceneCounter < 144)
							{
								if (cutsceneCounter == 124)
								{
									// actorFrame is reset only on entering the idle window at
									// 124, not on every idle call.
									actorFrame = 0;
								}
								actorState = 0;
							}
							else
							{
								drawSprite(playerX + offsetX, playerY + offsetY,
										actorFrame, 0, 0);
								actorState = 2;
								if ((cutsceneCounter & 1) == 0)
								{
									offsetX += 4;
								}
							}
						}
						else if (level == 6)
						{
							System.out.println(" ITS IN 312 ");
							// The player uses frame 145 before 52 and frame 0 after. From 41 a
							// second sprite follows a fixed path, x from 210 to 270 and y from
							// playerY + 52 to playerY + 96, changing frames and resting on 51 from
							// 76.
							if (cutsceneCounter < 52)
							{
								drawSprite(playerX + offsetX + 10, playerY
										+ offsetY, 145, 1, 0);
							}
							else
							{
								drawSprite(playerX + offsetX + 10, playerY
										+ offsetY, 0, 0, 4);
							}
							if (cutsceneCounter > 40)
							{
								if (cutsceneCounter < 43)
								{
									drawSprite(210, playerY + 56, 66, 2, 0);
								}
								else if (cutsceneCounter < 45)
								{
									drawSprite(215, playerY + 54, 66, 2, 0);
								}
								else if (cutsceneCounter < 48)
								{
									drawSprite(220, playerY + 52, 66, 2, 0);
								}
								else if (cutsceneCounter < 52)
								{
									drawSprite(230, playerY + 54, 66, 2, 0);
								}
								else if (cutsceneCounter < 56)
								{
									drawSprite(240, playerY + 60, 68, 2, 0);
								}
								else if (cutsceneCounter < 60)
								{
									drawSprite(245, playerY + 66, 68, 2, 0);
								}
								else if (cutsceneCounter < 64)
								{
									drawSprite(255, playerY + 80, 68, 2, 0);
								}
								else if (cutsceneCounter < 68)
								{
									drawSprite(260, playerY + 86, 65, 2, 0);
								}
								else if (cutsceneCounter < 72)
								{
									drawSprite(265, playerY + 94, 65, 2, 0);
								}
								else if (cutsceneCounter < 76)
								{
									drawSprite(270, playerY + 96, 52, 2, 0);
								}
								else
								{
									drawSprite(270, playerY + 96, 51, 2, 0);
								}
							}
						}

						// Dialogue for paragraph row paragraphRow; a row without a speaker code draws
						// "Nothing :" and the row index on backGraphics instead.
						if (sceneScript[paragraphRow][0] != null)
						{
							System.out.println(" ITS IN 313 level" + level);

							// A paragraph is shown only while the counter is strictly between its
							// start and end values; viewLeadY records that it was shown, so the row
							// can be advanced once the window closes.
							if (cutsceneCounter > Integer
									.parseInt(sceneScript[paragraphRow][1])
									&& cutsceneCounter < Integer
											.parseInt(sceneScript[paragraphRow][2]))
							{
								viewLeadY = 1;
								// The speaker code picks the portrait drawn at (5, 138); S and G
								// map to the same image, and an unmatched code keeps the previous
								// lastAction.
								if (sceneScript[paragraphRow][0].equals("B"))
								{
									lastAction = 137;

								}
								else if (sceneScript[paragraphRow][0].equals("S"))
								{
									lastAction = 141;
								}
								else if (sceneScript[paragraphRow][0].equals("M"))
								{
									lastAction = 138;
								}
								else if (sceneScript[paragraphRow][0].equals("F"))
								{
									lastAction = 140;
								}
								else if (sceneScript[paragraphRow][0].equals("G"))
								{
									lastAction = 141;
								}

								g.drawImage(sprites[1][lastAction], 5, 138,
										Graphics.TOP | Graphics.LEFT);
								if (!pageFull)
								{
									for (lineIndex = 3; lineIndex < typingPos; lineIndex++)
									{
										drawText(g, ""
												+ sceneScript[paragraphRow][lineIndex],
												25, 138 + (lineIndex - 3) * 9,
												25);

									}
									if (lineIndex == 9)
									{
										pageFull = true;
									}
								}
								else
								{

									// Full panel: five lines from lineIndex - 5 to cnt - 1;
									// for example, lineIndex 10 and cnt 10 draw entries 5 to 9
									// at y 138 to 174.
									for (byte j = (byte) (lineIndex - 5), k = 0; j < typingPos; j++, k++)
									{
										drawText(g, ""
												+ sceneScript[paragraphRow][j], 25,
												138 + k * 9, 25);
									}
								}

								// reveal the current line one character per frame
								if (sceneScript[paragraphRow][typingPos] != null)
								{
									// The partial line goes at y 182 below the scrolled window, or
									// directly under the completed lines before the panel fills.
									if (pageFull)
									{
										drawText(g, ""
												+ sceneScript[paragraphRow][typingPos].substring(0,
														charsTyped), 25, 182, 25);
									}
									else
									{
										drawText(g, ""
												+ sceneScript[paragraphRow][typingPos].substring(0,
														charsTyped), 25, 138 + (typingPos - 3)
												* 9, 25);
									}

									// Sleeping 50 ms blocks the calling thread and spaces each
									// revealed character at least 50 ms apart.
									try
									{
										Thread.sleep(50);
									}
									catch (Exception e)
									{
									}
								}

								// Once a line is complete, typing moves to the next entry until
								// lineCounts[paragraphRow] - 1, after which the last line stays complete;
								// with a full panel, each new line also shifts the window by one.
								if (charsTyped < sceneScript[paragraphRow][typingPos].length())
								{
									charsTyped++;
								}
								else if (typingPos < lineCounts[paragraphRow] - 1)
								{
									typingPos++;
									charsTyped = 0;
									if (pageFull)
									{
										lineIndex++;
									}
								}

								// The window's last value is end - 1, where the call sleeps 2 s to
								// hold the finished page.
								if (cutsceneCounter >= Integer
										.parseInt(sceneScript[paragraphRow][2]) - 1)
								{
									try
									{
										Thread.sleep(2000);
									}
									catch (Exception e)
									{
									}
								}
							}
							else if (viewLeadY == 1)
							{
								// First call after the window closes: move to the next row unless
								// already on the last, and reset typing to entry 3 with an empty
								// panel.
								viewLeadY = 0;
								if (paragraphRow < paragraphCount - 1)
								{
									paragraphRow++;
								}
								typingPos = 3;
								charsTyped = 0;
								lineIndex = 0;
								pageFull = false;
							}
						}
						else
						{
							this.backGraphics.setColor(255, 255, 255);
							this.backGraphics.drawString("Nothing : " + paragraphRow, 10, 10, 20);
						}

						// The scene ends once the last row is current and the counter reaches its
						// end - 1. Then state is set, and offsets go to the screen centre (88 on a
						// 176 px wide screen), and the counter stops advancing.
						if (cutsceneCounter >= Integer
								.parseInt(sceneScript[paragraphRow][2]) - 1
								&& paragraphRow >= paragraphCount - 1)
						{
							state = (level == 1 || level == 5)
									&& variant == 2 ? (byte) 51
									: (byte) 100;
							offsetX = screenWidth >> 1;
							offsetY = screenHeight >> 1;
							animStep = 0;
							progress = 0;

						}
						else
						{
							// Normal one-step advance per call; level 3 adds an extra step earlier
							// in the frame.
							cutsceneCounter++;
						}
						drawLabeledText(g, "", strings[7][9]);
					}
				}

			}
		}
		catch (Exception e)
		{
			// Any failure in the frame, such as an absent picture, a malformed number in
			// sceneScript or an index past a row, ends the frame here and is only logged.
			this.backGraphics.setColor(255, 255, 255);
			System.out.println("Execption in cutScene " + e.toString());
		}
	}

    /*
     * Runs a Nokia full-screen canvas game: a tile engine keeps the visible part of a tile map in a
     * wrapping off-screen buffer, and the screen logic around it sets up levels, plays the animated
     * help-page demos, runs the final-level cutscene and reacts to keys after a level. Almost all game
     * state is static and shared, with cutsceneCounter, animStep, frameIndex and actorState acting as
     * the clocks and modes that paintMenu, runLastLevelCutScene and handleCutsceneKey read and rewrite.
     * initBuffers must run once palette, spriteInfo and tileSheet exist, and before setViewPosition,
     * which redraws the whole buffer. scrollView then updates the buffer a slice at a time, and
     * drawBackground copies it into the back image behind backGraphics. Text comes from bitmap font sheets
     * through drawText and drawTextBox.
     */


    /**
     * Runs the final cutscene while the player is between x 108 and 234: a walk, then state 29
     * with an upward lift, then a darkening fill drawn into backGraphics. Outside that range it turns
     * the player toward the range and keeps updating them in state -1.
     */
    private void runLastLevelCutScene(){   //............CUTSCENE LAST LEVEL....................................................................
    System.out.println(" ITS A LAST LEVEL CUT SCENE ");

        if(playerX >= 108 && playerX <= 234){
            // State -1 with isOnGoal() returning 0 puts the sequence back to -1 and keeps normal
            // movement. The first call that sees the other case turns -1 into 0 and starts the
            // scripted part.
            if( actorState == -1 && isOnGoal() == 0){
                cutsceneCounter = -1;
                updatePlayerState();
                fallTimer = 0;
            }
            else{
                if( cutsceneCounter == -1){
                    cutsceneCounter = 0;
                    lineIndex = 0;
                    textRow = 0;
                }
            }
            if(cutsceneCounter == 0){
                if(actorState != 2 && actorState != 29){
                    actorState = 2;
                    animStep = 0;
                    frameIndex = 0;
                }
                if(actorState == 2){
                    // facing >> 1 turns facing 0 into +4 px per frame and facing 4 into -4 px, so
                    // the walk goes the way the player faces.
                    playerX += ((1 - (facing >> 1)) << 2);  //move for animation
                    // When animStep reaches 6, the animation switches to state 29 from its first
                    // frame.
                    if(animStep == 6 && actorState !=  29){
                        actorState = 29;
                        animStep = 0;
                        frameIndex = 0;
                    }
               }

                advanceAnim();

                if(actorState ==  29){
                    // The lift applies while animStep is 4 to 7. The phase ends in the same call
                    // that first sees animStep 6 or more, after the lift has been applied.
                    if(animStep > 3 && animStep < 8){
                        playerY -= 10;
                    }
                    if(animStep >= 6){
                        actorFrame = 27;
                        cutsceneCounter = 1;
                        return;
                    }
                }
            }    //cutsceneCounter == 0
            else if( cutsceneCounter >= 1){//= 1 or more than 1
                int fillColor;
                DirectGraphics g = DirectUtils.getDirectGraphics(backGraphics);

                // Alpha in the top byte grows with the counter over black: 1–2 give 0x22, 3–5 give
                // 0x40, 6–8 give 0x88, 9–11 give 0xBB, and 12 onward give 0xFF.
                if( cutsceneCounter < 3){
                    fillColor = (0x22 << 24) | 0x000000;   //mix of background and black
                }else if( cutsceneCounter < 6){
                    fillColor = (0x40 << 24) | 0x000000;   //mix of background and black
                }else if( cutsceneCounter < 9){
                    fillColor = (0x88 << 24) | 0x000000;   //mix of background and black
                }else if( cutsceneCounter < 12){
                    fillColor = (0xBB << 24) | 0x000000;   //mix of background and black
                }else if( cutsceneCounter < 16){
                    fillColor = (0xff << 24) | 0x000000;   //mix of background and black
                }else{
                    fillColor = (0xff << 24) | 0x000000;
                }
                // The counter stops at 15, so the opaque fill is redrawn on every later call.
                if( cutsceneCounter < 15){
                    cutsceneCounter++;
                }
                g.fillPolygon(quadX, 0, quadY, 0, 4, fillColor);
            }
        }
        else{
            // Left of 108 faces 0 and right of 234 faces 4, the values the walk step maps to +4
            // and -4.
            facing = playerX < 108 ? (byte)0 : (byte)4;
            if(actorState != -1){
                actorState = -1;
                animStep = 0;
            }
            updatePlayerState();
            fallTimer = 0;
        }
    }

    /**
     * Reloads strings, resets per-life counters and player state, places the player and offsets
     * for the current level and variant, puts the view just above the player and enters state 50.
     */
    private void startLevel() {   //.........................STARTLEVEL..................................................
        loadStringTable();
        // Each progress += 20 followed by repaint and serviceRepaints forces one immediate
        // paint with a larger progress, so paint runs three times during setup before the
        // counter is reset to 0.
        progress += 20;
        repaint();
        serviceRepaints();
    

        paragraphRow = 1;
        viewLeadY = 0;
        actorFrame = 0;

        facing = 0;
        actorState = 0;
        currentObject = -1;
        animStep = 0;

        typingPos = 0;
        charsTyped= 0;


        // Level/variant pairs without a branch, such as level 0 or level 5 with variant 0, keep
        // the previous positions.
        if(level == 1 &&variant ==1){
            playerX = -64;
            playerY = 59;
            offsetY = 94;
            offsetX = 108;
        } else if (level ==1 && variant ==2 || level ==6) {
            // level is 1 or 6 in this branch, so the conditional always subtracts 610 and playerX
            // becomes 210.
            playerX = 820 - ((level ==0)?0:610);
            playerY = 59;
            offsetX = 92;
            offsetY = 94;
        }else if ( level ==2 ){
            // The same holds here: the result is always 1030 - 610 = 420.
            playerX = 1030 - ((level ==0)?0:610);
            playerY = 59;
            offsetY = 94;
            offsetX = -15;
        }else if(level == 3){
            // Level 3 leaves offsetX and offsetY at their previous values.
            playerX = 619;
            playerY = -26;
        } else if ( level ==4 ){
            playerX = 820;
            playerY = 59;
            offsetY = 56;
            offsetX = 92;
        }else if(level == 5 && variant ==1){
            playerX = 629;
            playerY = -26;
            offsetY = 115;
            offsetX = -15;
        }else if(level == 5 && variant ==2){
            playerX = 840;
            playerY = -156;
            offsetY = 147;
            offsetX = -15;


        }else if ( level ==7 ){
            playerX = -64;
            playerY = 59;
            offsetY = 94;
            offsetX = 138;
        }

        progress += 20;
        repaint();
        serviceRepaints();

        // The view sits 20 px above the player. setViewPosition clamps both values to the map and
        // rebuilds the whole tile buffer.
        setViewPosition(playerX,playerY - 20);
        progress += 20;
        repaint();
        serviceRepaints();

            state = 50;
        
            // handleCutsceneKey waits for the value 10 before accepting keys in state 50.
            cutsceneCounter = 10;
            progress = 0;
            repaint();
            serviceRepaints();


    }


    /**
     * Draws str with a fixed 7-pixel advance from a font sheet holding 13 glyphs per row in 7×11
     * cells, starting at the space character. Each glyph is drawn by clipping to its cell and
     * offsetting the whole sheet.
     */
    private static void drawText(Graphics g, String str, int x, int y, int fontMode) {
        // Accented letters map, in table order, onto the codes 'a' to 'w', which the uppercase
        // conversion leaves free in the font sheet.
        char[] special = new char [] {'ä','ü','ö','ß','é','î','ê','ì','è','à','û','ù','ô','ï','ç','â','ò','¿','¡','í','á','ó','ú'};
        int ch;
        int i;
        int len = str.length();
        char[] text = str.toCharArray();
        y -= 2;
        for (i = 0; i < len; i++) {
            // Letters are upper-cased first, so codes from 'z' upward can only be symbols or
            // accented letters; those not in the table keep their code.
            ch = Character.toUpperCase(text[i]);
            if (ch >= (int) 'z') {
                for (int j = 0; j < special.length; j++) {
                    if (Character.toUpperCase(special[j]) == ch) {
                        ch = (int) 'a' + j;
                        break;
                    }
                }
            }
            // Codes below space draw nothing but still take a 7-pixel slot, because the position
            // is derived from i.
            if (ch >= (int) ' ') {
                if (ch == (int) '&') {
                    // '&' gets a 7-pixel clip instead of 6, so its glyph can fill the whole cell.
                    g.setClip(x + (i * 7), y, 7, 11);
                } else {
                    g.setClip(x + (i * 7), y, 6, 11);
                }
                if (fontMode == 99) {
                    // For example, 'A' is code 65, giving index 33, column 33 % 13 = 7 and row 33
                    // / 13 = 2, so the sheet is placed 49 px left and 22 px up. fontMode 99
                    // selects images[7] one pixel higher; any other value uses images[8].
                    g.drawImage(images[7], (x + (i * 7)) - (((ch - 32) % 13) * 7), y - ((((ch - 32) / 13) * 11) + 1), Graphics.LEFT | Graphics.TOP);
                }
                else {
                    g.drawImage(images[8], (x + (i * 7)) - (((ch - 32) % 13) * 7), y - (((ch - 32) / 13) * 11), Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
    }




    /**
     * Paints one frame of the help screen: the overlay, a fixed bottom panel, the label, the
     * current page's text and a looping actor demo chosen by helpPage. Exceptions are caught and
     * printed, so a failing frame does not escape paint.
     */
    private void paintMenu(Graphics g) {
       // ..........MENU screen paint....................................................................
        try {
            // helpPage 0 only places the demo actor and the view, then returns; drawing starts on
            // the next paint with helpPage 1.
            if(helpPage == 0) {
                helpPage += 1;
                weaponType = 0;
                facing = 0;
                playerX= -64  ;
                playerY = 59;
                offsetY = 152;
                offsetX = 138;
                animStep = 0;
                frameIndex = 0;
                actorState = 6;
                setViewPosition(playerX,playerY);
                return;
            }

            drawOverlay(g, 0, 0);
            // scrollView clamps x -64 to 0, so the view is pulled to the left map edge.
            scrollView(-64,95);


            g.setColor(216, 152, 53);
            g.fillRect(0, 255, screenWidth, screenHeight);
            g.setColor(255, 0, 0);
            g.drawRect(1, 255, (screenWidth - 2), (screenHeight - 156));
            
            drawLabeledText(g, strings[5][6], strings[5][0]);
            if(helpPage < 3) {
                    if(actorState >= 0) {
                        // When the animation sits on its last frame, phase 1 cycles 7, 8, 10, 11,
                        // 12, 6 and back to 7 (any other state goes to 7), and phase 2 swaps 19
                        // and 20.
                        if((frameIndex == animFrames[actorState].length - 1) && cutsceneCounter == 40) {
                            if (helpPage == 1) {
                                actorState = (actorState == 7)?8:((actorState == 8)? 10 : (actorState == 10) ? 11 : (actorState == 11) ? 12 : (actorState == 12) ? 6 : 7);
                            } else if(helpPage == 2) {
                                actorState = (actorState == 19)?20:19;
                            }
                            animStep = 0;
                            frameIndex = 0;
                            }
                    }
                    drawTextBox(g, helpTexts[helpPage - 1]);
                    advanceAnim();

            }
            else if(helpPage == 3) {
                    drawTextBox(g, helpTexts[2]);
                    // At 40 the demo plays state 29 through updatePlayer until animStep reaches
                    // 12. 41 then counts up in the else branch until 59 resets the counter and the
                    // actor, which replays the demo.
                    if(cutsceneCounter == 40) {
                        health = 110;
                        currentObject = -1;
                        actorState =  29;

                        updatePlayer();
                        if(animStep >= 12)
                        {cutsceneCounter = 41;
                            actorState = 0;
                            frameIndex = 0;
                            actorFrame = 0;
                            animStep = 0;
                        }
                    }
                    else
                    {
                        cutsceneCounter ++;
                        actorState = 0;
                        advanceAnim();
                        if(cutsceneCounter == 59){
                            cutsceneCounter = 40;
                            playerX=-64;
                            playerY = 59;
                            offsetY = 152;
                            offsetX = 138;
                            animStep = 0;
                            frameIndex = 0;

                        }
                    }
                }
                else if(helpPage == 4) {
                    currentObject = -1;
                    drawTextBox(g, helpTexts[3]);
                        if(cutsceneCounter == 40) {
                            actorState = -1;

                            updatePlayerState();
                            // attackMove is held at 20 during animStep 15 to 19, and animStep 33
                            // ends the take.
                            if((animStep >= 15 && animStep < 20)) { attackMove = 20;}
                            if(animStep == 33) {
                                cutsceneCounter = 41;
                                animStep = 0;
                                frameIndex = 0;
                            }
                        }
                        else {
                        cutsceneCounter ++;
                                   actorState = 0;
                                   advanceAnim();
                                   if(cutsceneCounter == 59){
                                       cutsceneCounter = 40;
                                       animStep = 0;
                                       frameIndex = 0;
                                       playerX = -64;
                                       playerY = 59;
                                   }
                    }
                }
                else
                if(helpPage == 5) {
                    currentObject = -1;
                    if(helpPage == 5) {
                    drawTextBox(g, helpTexts[4]);

                        // Writes tile 486 into map cells 3722 to 3729, then repaints the 64×8
                        // map-pixel area at (80,232) so the buffer shows the change.
                        for(int i = 3722; i <= 3729; i++){
                            tileMap[i] = 486;
                        }
                        repaintArea(80,232,64,8);
                    }
                    try{
                        // For the first 55 counts the actor walks in state 2, and offsetX moves 6
                        // px on even counts while actorFrame is above 1. At 55, state -8 starts
                        // from frame 0 and updatePlayer takes over.
                        if(cutsceneCounter < 55) {
                            actorState = 2;
                            if(cutsceneCounter % 2 == 0 && actorFrame > 1) {
                                offsetX += 6;
                            }
                            advanceAnim();
                            cutsceneCounter ++;
                            if(cutsceneCounter == 55){ animStep = 0;  frameIndex = 0; actorState = -8;}
                        }
                        else{
                            pendingKey = 0;
                            updatePlayer();
                            if(cutsceneCounter < 60) {cutsceneCounter ++;}
                            // Once updatePlayer has brought the actor back to state 0 past
                            // animStep 15, the demo resets with animStep 17 and actorFrame 1.
                            if(actorState == 0 && animStep > 15){
                                variant = 0;
                                cutsceneCounter = 40;
                                frameIndex = 0;
                                playerX = -64;
                                playerY = 59;
                                offsetX = 105;
                                offsetY = 152;
                                animStep = 17;
                                actorFrame = 1;
                                actorState = 0;
                            }
                        }
                    } catch(Exception e) {
                        System.out.println(" exp i jump");
                    }
                }
                else if(helpPage == 6) {
                    drawTextBox(g, helpTexts[5]);

                    // Phase 6 writes 448 into the same cells phase 5 changed.
                    for(int i = 3722; i <= 3729; i++){
                        tileMap[i] = 448;
                    }
                    repaintArea(80,232,64,8);
                    if(cutsceneCounter == 40) {
                        actorState = -1;
                        updatePlayerState();
                        // attackMove is held at 8 for animStep 6 to 8.
                        if((animStep >= 6 && animStep < 9)) {attackMove = 8;}
                        if(animStep == 33) {
                            cutsceneCounter = 41;
                            animStep = 0;
                            frameIndex = 0;
                        }
                    }
                    else {
                        cutsceneCounter++;
                        actorState = 0;
                                   advanceAnim();
                                   if(cutsceneCounter == 59){
                                       cutsceneCounter = 40;
                                       animStep = 0;
                                       frameIndex = 0;
                    }
                }
            }
            // Counters below 40 climb by one each paint toward 40, where the demos play.
            if((cutsceneCounter < 40)) { cutsceneCounter++;}
            paintSprites();
        } catch(Exception e)
        {
            System.out.println("Exception e" + e.toString());
        }
    }

    /**
     * Handles keys in state 50, the screen after startLevel, and in state 51. In state 50,
     * helpMode chooses between the level intro and the paged help screen.
     */
    private void handleCutsceneKey(int keyCode) {
        //..........key3....................
        if(state == 50) {             
            if(!helpMode) {
                // Keys -6 or -5 at counter 10 set typingPos to 3 and move the counter to 11, after
                // which only -7 leaves this screen.
                if((keyCode == -6 || keyCode == -5) && cutsceneCounter == 10){
                    typingPos = 3;
                    charsTyped = 0;
                    cutsceneCounter =  11;
                }
                else if(keyCode == -7 && cutsceneCounter == 10){
                    cutscenePhase++;
                    // The next state is 51 when the level is 1 or 5 with variant 2, otherwise 100.
                    // The offsets move to the screen centre.
                    state = (((level == 1 || level == 5) && variant == 2) ? (byte)51 : (byte)100);
                    offsetX = (screenWidth >> 1);
                    offsetY = (screenHeight >> 1);
                    progress = 0;
                    animStep = 0;
                }
                else if(keyCode == -7 && cutsceneCounter > 10) {
                    state = (((level == 1 || level == 5) && variant == 2) ? (byte)51 : (byte)100);
                    offsetX = (screenWidth >> 1);
                    offsetY = (screenHeight >> 1);
                    progress = 0;
                    animStep = 0;
                }
                
            } else {
                if(keyCode == -2 || keyCode == KEY_NUM8) {
                    menuIndex++;
                    // Three lines show at once, so menuIndex stops at the page length minus 3.
                    if(menuIndex + 3 > helpTexts[helpPage - 1].length) {
                        menuIndex--;
                    }
                }
                else if(keyCode == -1 || keyCode == KEY_NUM2) {
                    menuIndex--;
                    if(menuIndex < 0) { menuIndex = 0;}
                }
                else if(keyCode == -6 || keyCode == -5) {
                    // Turns to the next help page, wrapping from 6 to 1, and resets the demo actor
                    // to the same start values as paintMenu's helpPage 0.
                    variant = 0;
                    weaponType = 0;
                    cutsceneCounter = 40;
                    menuIndex = 0;
                    playerX = -64;
                    playerY = 59;
                    offsetY = 152;
                    offsetX = 138;
                    if(helpPage < 6) { helpPage++;
                    } else { helpPage = 1; actorState = 6;}
                    frameIndex = 0;
                    animStep = 0;
                    cutsceneCounter = 40;
                    frameIndex = 0;
                    // Page 5 starts the actor at offsetX 105 with animStep 17, actorFrame 1 and
                    // state 29.
                    if(helpPage == 5|| helpPage == 11 || helpPage == 9) {
                        offsetX = 105;
                        animStep = 17;
                        actorFrame = 1;
                        actorState = 29;
                    }
                    if(helpPage == 9) { weaponType = 1; }
                 } else if(keyCode == -7) {
                    // -7 leaves help for state 4 and clears helpMode, so a later state 50 shows
                    // the intro branch.
                    slidingBack = true;
                    inputMode = 6;
                    
                    state = 4;
                    helpMode = false;
                    menuIndex = 0;
                }

            }           
        } else if(state == 51){
                if(keyCode == -6 || keyCode == -5) {

                    // Levels below 6 advance to the next level's variant 1 in state 20, with
                    // counter 10 and one life.
                    if(level < 6) {
                        level = level + 1;
                        variant = 1;
                        state = 20;
                        menuIndex = 0;
                        cutsceneCounter = 10;
                        paragraphRow = 1;
                        return;
                    }
                    canContinue = 0;
                    inputMode = 6;
                    
                    // After the last level, a true makeRoomForScore starts name entry in state 21
                    // with an empty name; otherwise state 4 opens with menuIndex 1.
                    if(makeRoomForScore())
                    {
                        playerName = "";
                        currentChar = ' '; 
                        state = 21;
                        pendingKey = 0;

                    } else {
                        menuIndex = 1; state = 4; slidingBack = true;}
                }
            } 
        
    }




    /**
     * Draws up to three lines of str starting at menuIndex, 12, 24 and 36 px below screenHeight -
     * 60, then the scroll arrows.
     */
    private static void drawTextBox(Graphics g, String[] str) {
        short y = 12;
        short textPosY = (short)(screenHeight - 60);
        int i = menuIndex;

      DirectGraphics directG = DirectUtils.getDirectGraphics(g);
      try {
            while(i < str.length && y < 48)
            {
                   drawText(g, str[i], 5 ,  textPosY + y, 25);
                   i++;
                   y += 12;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            if(menuIndex > 0){
                // images[10] rotated 90 marks text above the first line, and rotated 270 at +7 px
                // marks more than three lines still below.
                directG.drawImage(images[10], ((screenWidth / 2) - 7), 304, Graphics.LEFT | Graphics.TOP , 90);
            }
            if(menuIndex + 3 < str.length) {
                directG.drawImage(images[10], ((screenWidth / 2) + 7), 304, Graphics.LEFT | Graphics.TOP , 270);
            }
        } catch(Exception e) {
            System.out.println("Exception " +  e.toString());
        }
    }


    /**
     * Draws one image four times at offsets (0,0), (12,0), (12,8) and (0,8), passing 0, 4, 2 and 3
     * as drawSprite's last argument.
     */
    private void drawTileBlock(int x, int y, int img){
            drawSprite(x,y,img,1,0);
            drawSprite(x + 12,y,img,1,4);
            drawSprite(x + 12,y + 8,img,1,2);
            drawSprite(x,y + 8,img,1,3);
    }


    /**
     * width and height are in tiles. The ring buffer gets a one-tile margin on each side, and the
     * back image is the buffer minus those 16 pixels. For example, width 20 and height 24 give a
     * 176×208 buffer and a 160×192 back image.
     */
    private void initBuffers(int width, int height) {
        // Calculate sizes
        tileCountX = width + 2;
        tileCountY = height + 2;

        bufferWidth = (width + 2) << 3;
        bufferHeight = (height + 2) << 3;

        // Create double buffer images
        bufferImage = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();

        backImage = Image.createImage(bufferWidth - 16, bufferHeight - 16);
        backGraphics = backImage.getGraphics();
        backDirectGraphics = DirectUtils.getDirectGraphics(backGraphics);

        // Create flipped tile sheet
        Image tempTileSheet = Image.createImage(8, tileSheet.getHeight());
        {
            Graphics g = tempTileSheet.getGraphics();
            DirectGraphics direct = DirectUtils.getDirectGraphics(g);
            direct.drawImage(
                tileSheet, 0, 0,
                Graphics.LEFT | Graphics.TOP,
                DirectGraphics.FLIP_HORIZONTAL);
        }
        // createImage(Image) gives drawMapRegion an immutable copy of the flipped column.
        flippedTileSheet = Image.createImage(tempTileSheet);

        // Create sprite cache
        sprites = new Image[palette.length][spriteInfo.length];

      
    }

    /**
     * Redraws a rectangle of the ring buffer from tileMap; the rectangle is given in buffer pixels
     * and may wrap. Each buffer slot shows the map tile whose coordinate equals it modulo the tile
     * count, relative to mapOffsetX and mapOffsetY.
     */
    private void drawMapRegion(
        int bufferX, int bufferY, int width, int height, int indexOffset) {

        // The seam column is partly updated: after f pixels into a tile, the first (f *
        // tileCountY) >> 3 tiles of buffer column tileIntX already hold the next map column. For
        // example, tileCountX 22, tileCountY 26 and mapOffsetX 83 give tileIntX 10 and tileFracX
        // (3 * 26) >> 3 = 9.
        int tileIntX = (mapOffsetX >> 3) % tileCountX;
        int tileIntY = (mapOffsetY >> 3) % tileCountY;
        int tileFracX = ((mapOffsetX & 7) * tileCountY) >> 3;
        int tileFracY = ((mapOffsetY & 7) * tileCountX) >> 3;
        int baseX = (mapOffsetX >> 3) - tileIntX;
        int baseY = (mapOffsetY >> 3) - tileIntY;

        int y = bufferY;
        while (height > 0) {
            // Calculate height for this row.
            int h = 8 - (y & 7);
            if (h > height) h = height;

            // The clip spans the full width and the whole sheet is drawn each time; only this clip
            // and the sheet's 8-pixel width confine each draw to one tile.
            bufferGraphics.setClip(0, y, bufferWidth, h);

            // Draw tiles for this row.
            int x = bufferX;
            int remainingWidth = width;
            while (remainingWidth > 0) {
                // Calculate width for this tile.
                int w = 8 - (x & 7);
                if (w > remainingWidth) w = remainingWidth;

                // Calculate tile coordinates.
                int tileX = baseX + (x >> 3);
                int tileY = baseY + (y >> 3);
                // Slots left of the seam, and seam slots already rewritten, show the tile one full
                // buffer width further on; the row test below does the same vertically.
                if (x >> 3 < tileIntX
                    || ((x >> 3) == tileIntX && y >> 3 < tileFracX)) {
                    tileX += tileCountX;
                }
                if (y >> 3 < tileIntY
                    || ((y >> 3) == tileIntY && x >> 3 < tileFracY)) {
                    tileY += tileCountY;
                }

                // Draw tile to buffer.
                int mapIndex = tileX + (tileY * mapStride);
                short tileValue = tileMap[mapIndex];
                // A nonzero indexOffset points at the tile that slot showed before the scroll, and
                // identical tiles are not redrawn.
                if (indexOffset == 0 || tileValue != tileMap[mapIndex + indexOffset]) {
                    Image src =
                        (tileValue & 0x8000) != 0
                            ? flippedTileSheet
                            : tileSheet;
                    int dstX = x & ~7;
                    // The short is shifted left by 3 and masked, which drops bit 15 and the sign,
                    // so tile n sits 8n pixels down the sheet.
                    int dstY = (y & ~7) - ((tileValue << 3) & 0x3FFF8);
                    bufferGraphics.drawImage(
                        src, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                }

                x += w;
                // Positions wrap at the buffer edges, so one request can cover both ends.
                if (x >= bufferWidth) x -= bufferWidth;
                remainingWidth -= w;
            }

            y += h;
            if (y >= bufferHeight) y -= bufferHeight;
            height -= h;
        }
    }

    /**
     * Redraws a map-pixel rectangle into the buffer after tileMap changes. It first cuts the
     * rectangle to the span the buffer holds around the view, and returns without drawing when
     * nothing is left.
     */
    public final void repaintArea(int x, int y, int w, int h) {
        int overhang;
        if (x < viewX - 16) {
            overhang = (viewX - 16) - x;
            w -= overhang;
            x = viewX - 16;
        }
        if (x + w > viewX + bufferWidth) {
            w = (viewX + bufferWidth) - x;
        }
        if (w <= 0) return;
        if (y < viewY - 16) {
            overhang = (viewY - 16) - y;
            h -= overhang;
            y = viewY - 16;
        }
        if (y + h > viewY + bufferHeight) {
            h = (viewY + bufferHeight) - y;
        }
        if (h <= 0) return;
        // Map coordinates become buffer coordinates by modulo, matching the wrap in drawMapRegion
        // and drawBackground.
        drawMapRegion(x % bufferWidth, y % bufferHeight, w, h, 0);
    }


    /**
     * Limits value to min..max. If max is below min, values at or above min give max.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Copies the ring buffer into the back image so that map pixel viewX lands at x 0. For
     * example, bufferWidth 176 and viewX 50 give copies at x -50 and 126, putting buffer pixel 0,
     * which holds map x 176, at 126.
     */
    private void drawBackground() {
        int y = -viewY % bufferHeight;
        while (y < bufferHeight - 16) {
            int x = -viewX % bufferWidth;
            while (x < bufferWidth - 16) {
                backGraphics.drawImage(bufferImage, x, y,
                    Graphics.LEFT | Graphics.TOP);
                x += bufferWidth;
            }
            y += bufferHeight;
        }
    }

    /**
     * Moves the view at once and redraws the entire buffer. The view is clamped so the back image
     * stays inside the map, and the buffer starts one tile earlier to fill the margin. For
     * example, mapPixelWidth 640 and bufferWidth 176 clamp viewX to 0..480 and mapOffsetX to
     * 0..464.
     */
    public final void setViewPosition(int x, int y) {
       
        viewX = (short)this.clamp(
            x, 0, mapPixelWidth - bufferWidth + 16);
        viewY = (short)this.clamp(
            y, 0, mapPixelHeight - bufferHeight + 16);

        mapOffsetX = (short)this.clamp(
            x - 8, 0, mapPixelWidth - bufferWidth);
        mapOffsetY = (short)this.clamp(
            y - 8, 0, mapPixelHeight - bufferHeight);

        drawMapRegion(0, 0, bufferWidth, bufferHeight, 0);
        drawBackground();
    }

    /**
     * @param x new x-coordinate of view
     * @param y new y-coordinate of view
     **/
    private void scrollView(int x, int y) {
        // Moves the view to (x, y) in steps that never cross an 8-pixel boundary, rewriting only
        // the slice of the seam column or row each step uncovers. x is finished before y, and the
        // back image is refreshed once at the end.
        int start;
        int end;
        int oldOffset;
        int step;

        x = this.clamp(x, 0, mapPixelWidth - bufferWidth + 16);
        while (viewX > x) {
            // For example, viewX 13 moving left takes a 5-px step to 8, then 8-px steps.
            step = viewX - ((viewX - 1) & ~7);
            if (step > viewX - x) {
                step = viewX - x;
            }
            viewX -= step;
            // mapOffsetX only follows the view while it is a tile away from both map edges, where
            // setViewPosition pins it; elsewhere only viewX moves and drawBackground shifts the
            // copy.
            if (viewX >= 8 && viewX < mapPixelWidth - bufferWidth + 8) {
                mapOffsetX -= step;
                // start and end are buffer y pixels of the seam column. Moving left from fraction
                // 3 to 2 with tileCountY 26 gives 52 & ~7 = 48 and 78 & ~7 = 72, so tiles 6 to 8
                // return to the nearer map column. +tileCountX is each slot's previous tile for
                // the skip test.
                start = ((mapOffsetX & 7) * tileCountY) & ~7;
                end = (((mapOffsetX & 7) + step) * tileCountY) & ~7;
                this.drawMapRegion(
                    (mapOffsetX & ~7) % bufferWidth, start, 8, end - start,
                    tileCountX);
            }
        }
        while (viewX < x) {
            step = ((viewX + 8) & ~7) - viewX;
            if (step > x - viewX) {
                step = x - viewX;
            }
            viewX += step;
            if (viewX > 8 && viewX <= mapPixelWidth - bufferWidth + 8) {
                // Moving right, the slice is taken from the old fraction and drawn after the
                // offset grows, so those seam tiles take the map column tileCountX further on.
                start = ((mapOffsetX & 7) * tileCountY) & ~7;
                end = (((mapOffsetX & 7) + step) * tileCountY) & ~7;
                oldOffset = mapOffsetX;
                mapOffsetX += step;
                this.drawMapRegion(
                    (oldOffset & ~7) % bufferWidth, start, 8, end - start,
                    -tileCountX);
            }
        }

        y = this.clamp(y, 0, mapPixelHeight - bufferHeight + 16);
        while (viewY > y) {
            step = viewY - ((viewY - 1) & ~7);
            if (step > viewY - y) {
                step = viewY - y;
            }
            viewY -= step;
            if (viewY >= 8 && viewY < mapPixelHeight - bufferHeight + 8) {
                mapOffsetY -= step;
                // Vertical steps repeat this for the seam row, spreading its tileCountX tiles over
                // eight pixel steps; mapStride * tileCountY is one buffer height of map cells.
                start = ((mapOffsetY & 7) * tileCountX) & ~7;
                end = (((mapOffsetY & 7) + step) * tileCountX) & ~7;
                this.drawMapRegion(
                    start, (mapOffsetY & ~7) % bufferHeight, end - start, 8,
                    mapStride * tileCountY);
            }
        }
        while (viewY < y) {
            step = ((viewY + 8) & ~7) - viewY;
            if (step > y - viewY) {
                step = y - viewY;
            }
            viewY += step;
            if (viewY > 8 && viewY <= mapPixelHeight - bufferHeight + 8) {
                start = ((mapOffsetY & 7) * tileCountX) & ~7;
                end = (((mapOffsetY & 7) + step) * tileCountX) & ~7;
                oldOffset = mapOffsetY;
                mapOffsetY += step;
                this.drawMapRegion(
                    start, (oldOffset & ~7) % bufferHeight, end - start, 8,
                    -mapStride * tileCountY);
            }
        }

        this.drawBackground();
    }

    /*
     * Turns packed sprite records into images and draws them on the canvas relative to a shared view
     * origin, and also loads sound resources and reacts to the canvas being hidden. buildSprite
     * splices one sprite record with one palette row into an in-memory PNG that is cached in
     * sprites[palette][sprite]. releaseSpriteData then drops the data only that step needs, so it must
     * run after every buildSprite call that uses it. drawSprite reads only the first four record bytes
     * and applies flips or rotations through DirectGraphics. The static state fields are shared with
     * whatever code reads the game state.
     */

    // Assembles a PNG in memory from the sprite's header and pixel data and the chosen palette.
    private void buildSprite(int spriteIndex, int paletteIndex) {
        byte[] info = spriteInfo[spriteIndex];
        byte[] paletteData = this.palette[paletteIndex];
        // Byte count taken from the record, e.g. info[0]=15 and info[1]=10 give 16*10+23=183. The
        // array adds 838 fixed bytes (8+25+780+13+12), for 1021 in total.
        int dataLength = (info[0] + 1) * info[1] + 23;
        byte[] png = new byte[dataLength + 838];

        int i;
        for (i = 0; i < 8; ++i) {
            png[i] = pngSignature[i];
        }

        for (i = 0; i < 25; ++i) {
            png[i + 8] = info[i + 4];
        }

        for (i = 0; i < 780; ++i) {
            png[i + 33] = paletteData[i];
        }

        for (i = 0; i < 13; ++i) {
            png[i + 813] = pngHeader[i];
        }

        // Record bytes from index 29 go at offset 826, so the record must hold at least
        // 29+dataLength bytes.
        for (i = 0; i < dataLength; ++i) {
            png[i + 826] = info[i + 29];
        }

        for (i = 0; i < 12; ++i) {
            png[i + 826 + dataLength] = pngTrailer[i];
        }

        this.sprites[paletteIndex][spriteIndex] =
                Image.createImage(png, 0, png.length);
    }

    // Keeps only the first four bytes of the sprite's info and drops the palette data.
    private void releaseSpriteData(int spriteIndex) {
        byte[] shortInfo = new byte[4];

        for (int i = 0; i < 4; ++i) {
            shortInfo[i] = spriteInfo[spriteIndex][i];
        }

        // After this, only drawSprite can use the record; calling buildSprite for this sprite
        // again would index past the four bytes.
        spriteInfo[spriteIndex] = shortInfo;
        // Clears every palette row, not just one, so no later buildSprite call for any sprite can
        // run.
        this.palette = (byte[][]) null;
        System.gc();
    }

    public final void drawSprite(int x, int y, int spriteIndex, int paletteIndex, int transform) {
        byte[] info = spriteInfo[spriteIndex];
        if (transform == 0) {
            // Anchor 20 is top-left. The anchor bytes shift the image, e.g. x=100, viewX=40 and
            // info[2]=5 place its left edge at 55.
            this.backGraphics.drawImage(this.sprites[paletteIndex][spriteIndex],
                    x - viewX - info[2], y - viewY - info[3], 20);
            return;
        }
        int anchorX = 0;
        int anchorY = 0;
        int manipulation = 0;
        // DirectGraphics rotation and flip flags for each transform
        switch (transform) {
            case 1:
                // Rotated and flipped images swap or mirror the anchor, so each case recomputes
                // both offsets from the first four record bytes. Unknown transforms fall to
                // default and draw unshifted with no manipulation.
                anchorX = info[1] - info[3];
                anchorY = info[2];
                manipulation = 270;
                break;
            case 2:
                anchorX = info[0] - info[2];
                anchorY = info[1] - info[3];
                manipulation = 180;
                break;
            case 3:
                anchorX = info[3];
                anchorY = info[0] - info[2];
                manipulation = 90;
                break;
            case 4:
                anchorX = info[0] - info[2];
                anchorY = info[3];
                manipulation = 8192;
                break;
            case 5:
                anchorX = info[2];
                anchorY = info[1] - info[3];
                manipulation = 16384;
                break;
            case 6:
                anchorX = info[3];
                anchorY = info[2];
                manipulation = 16474;
                break;
            case 7:
                anchorX = info[1] - info[3];
                anchorY = info[0] - info[2];
                manipulation = 8282;
                break;
            default:
                break;
        }

        this.backDirectGraphics.drawImage(this.sprites[paletteIndex][spriteIndex],
                x - viewX - anchorX, y - viewY - anchorY, 20, manipulation);
    }

    private void drawOverlay(Graphics g, int x, int y) {
        g.drawImage(this.backImage, x, y, 20);
    }

    protected final void hideNotify() {
        // Only these states are paused. The current state is saved in lastStatus before switching
        // to state 12 with the menu index reset.
        if (state == 0 || state == 50 || state == 51 || state == -2) {
            inputMode = 6;
            lastStatus = state;
            state = 12;
            menuIndex = 0;
        }

    }

    private static Sound loadSound(GameMIDlet owner, String resource, byte[] buffer) throws Exception {
        DataInputStream stream = new DataInputStream(owner.getClass().getResourceAsStream(resource));
        // Reads until the buffer is full or the stream ends. Only the bytes actually read are
        // copied into the sound data.
        int read = 0;
        int n;
        while (read < buffer.length && (n = stream.read(buffer, read, buffer.length - read)) > 0) {
            read += n;
        }
        byte[] data = new byte[read];
        System.arraycopy(buffer, 0, data, 0, data.length);
        Sound sound = new Sound(data, 1);
        stream.close();
        return sound;
    }

    /**
     * A random number from 0 to n - 1.
     */
    static int random(int n) {
        return (EntityManager.random.nextInt() & 0x7fffffff) % n;
    }

    /**
     * The player ran into a live laser (item type 15), which is then gone: a hit like any other.
     */
    static void onItemCollected() {
        actorState = 9;
        health -= 8;
        if (health <= 0) {
            health = 0;
        }
        dirty = true;
        pendingKey = 0;
        animStep = 0;
        frameIndex = 0;
    }
}
