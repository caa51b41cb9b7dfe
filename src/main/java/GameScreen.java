/*
 * A full-screen Nokia canvas that runs its own thread and drives the game from the static byte
 * state. run() loops forever, switching on state: some states only repaint, one eases the camera
 * and steps the world, state 0 runs the gameplay tick chosen by gameMode, and others load a level
 * or reset. The title and menu drawing methods are called once per paint and advance their own
 * frame counters, so animation speed follows the paint rate. Their images are loaded lazily into
 * instance fields by loadTitleImages and loadMenuImages. Much of the game state is static and
 * shared with EntityManager, for example the events table, pendingIndex and animating.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    public static int canvasW;
    public static int canvasH;
    static int tickCount = 0;
    DirectGraphics dg;
    static Sound sound;
    public static byte[] file_data = new byte[1000];
    /**
     * Selects the branch run() takes on every pass. The constructor sets -98, which falls to the
     * default branch and repaints every 15 ms.
     */
    public static byte state = 0;
    public static byte lastStatus = 0;
    public static int index;
    public static byte do8888 = (byte) 0;
    public static short startX;
    public static short startY;
    public static short xp = (short) 50;
    public static short yp = (short) 50;
    public static byte accel = (byte) 0;
    public static byte lives = (byte) 3;
    String message;
    public static boolean dontClear;
    Thread gameThread;
    static byte fps = (byte) 5;
    static byte cursor2;
    public static byte waterRain = 6;
    static int drainCounter = 0;
    static Image[] images;
    /**
     * The five labels shown for the languages. The constructor copies lang into index once
     * loadLanguage has run.
     */
    static String[] langNames = new String[]{"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};
    static int lang;
    static String[] helpText;
    static String[] scoreText;
    static String[] sText;
    static String[][] sTexts;
    static String[][] itemNames;
    static String[][] levelText;
    static String[] menuText;
    /**
     * Five names and five descending values from 10000 down to 1000, kept at matching indices.
     */
    static String[] playerA = new String[]{"Paula", "Bryan", "Tanya", "Aaron", "Kevin"};
    static int[] playerB = new int[]{10000, 7500, 5000, 2500, 1000};
    static String playerName = "";
    char typedChar = ' ';
    long lastTime;
    int delay = 999;
    int charIndex = 0;
    boolean inputLocked;
    static String keys;
    static int fillBar1;
    static int fillBar2;
    static byte fillBar3;
    static int tileCode;
    static byte[][] events;
    static byte[][] enemies;
    static byte[][] curLevel;
    static int offsetX;
    static int offsetY;
    static int contextCount;
    static int maxContext;
    static int contextIndex;
    static int overlayType;
    static int eventCounter = 0;
    static int selectedEvent = -1;
    static byte cursorPos = 0;
    static byte level2;
    static int flashPhase;
    static int hp;
    static byte invFlag1 = -1;
    static byte boxCounter;
    static int breakCounter;
    static byte flipFlag;
    byte prevW;
    int moveTimer;
    EntityManager em;
    static int objBreakDir;
    static int animCounter;
    static byte invEnc2 = 0;
    static byte invEnc3 = -1;
    static int invEnc1 = -1;
    static int invEnc0 = 15;
    static boolean microAcc;
    static int cursXP;
    static int cursYP;
    static int level = 7;
    static int gameMode;
    static byte direction;
    static byte state2;
    /**
     * Horizontal camera lead, changed in steps of 4 by the state -2 branch. Starting from a
     * multiple of 4, it stops exactly at -32 or 32.
     */
    static byte cameraOffsetX;
    static byte cameraOffsetY;
    static byte choice;
    static int teleFlag;
    /**
     * Milliseconds the gameplay and camera branches sleep after each frame.
     */
    static byte frameDelay = 30;
    static int effectTimer;
    static int mouseX;
    static int mouseY;
    static int menuCount;
    static int mouseDown;
    static int mouseLast;
    static int fireCounter;
    int playerOffset;
    /**
     * The gameMode restored when a -12 event sequence finishes. In state -2, a value below 1 lets
     * the camera lead build up; any other value eases it back toward 0.
     */
    static int previousMode;
    static boolean isIntro = false;
    static boolean screenDone = false;
    static int cutsceneLoop;
    static byte menuOption2 = (byte) 1;
    String[][] levels = null;
    int currentLevel;
    int[] helpVisible = new int[16];
    static byte slot0 = (byte) 0;
    static byte slot1 = (byte) 0;
    static byte slot2 = (byte) 0;
    /**
     * Together with ey, gives four points that trace the corners of a 176 by 208 rectangle,
     * clockwise from the origin.
     */
    static int[] ex = new int[]{0, 176, 176, 0};
    static int[] ey = new int[]{0, 0, 208, 208};
    public static byte sound_status = (byte) 1;
    private static VolumeControl vc;
    public static int volumeLevel;
    public static int maxVolume;
    private Image flip_image;
    private Graphics flip_g;
    private Image map_image;
    public Graphics graphics;
    private DirectGraphics map_dg;
    private int mapTileWidth;
    private int mapTileHeight;
    private int mapWidth;
    private int mapHeight;
    private int mapX;
    private int mapY;
    public static int MapX;
    public static int MapY;
    public static Image imageLight;
    public static byte[][] sprites;
    public byte[][] pallet;
    public static short[] mapdata;
    public int width;
    public int height;
    public int pixW;
    public int pixH;
    private Image flip_map_image;
    public Image[][] walkSLEFT;
    public Image spriteS2;
    private static final byte[] PNG_SIGNATURE = new byte[]{(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
    private static final byte[] TRNS_CHUNK = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 116, (byte) 82, (byte) 78, (byte) 83, (byte) 0, (byte) 64, (byte) 230, (byte) 216, (byte) 102};
    private static final byte[] IEND_CHUNK = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130};
    static int score;
    static int combo;
    static int comboFlag;
    static int comboBonus;
    static int bonusCount;
    static long timeStamp;
    static int timeLeft;
    static int timerValue;
    static boolean mapBuff;
    static boolean mapDirty;
    static int cropT;
    Image cut1 = null;
    Image cut2 = null;
    Image cut3 = null;
    Image cut4 = null;
    Image logo = null;
    Image spider = null;
    Image lm1 = null;
    Image orc = null;
    Image bat = null;
    Image woodM1 = null;
    Image menu = null;
    Image treeM = null;
    Image woodM = null;
    Image boss = null;
    Image goblin = null;
    Image woodM3 = null;
    Image plyr = null;
    /**
     * Title intro step from 0 to 5. It rises once every 11 calls of drawTitleScreen and is capped
     * at 5.
     */
    int menuF = 0;
    /**
     * Counts title paints from 0 to 10 and then wraps. The value 9 is also the moment the menuGF
     * strip frame advances.
     */
    int menuTCounter = 0;
    /**
     * Static x offset of the first title panel. The second panel is drawn at menuCycle plus the
     * screen width, so moving menuCycle toward minus the width slides the second panel in.
     */
    static int menuCycle = 0;
    /**
     * Shared y of the orc, spider and boss row. It starts at the canvas height, drawTitleScreen
     * lowers it to 160, and drawAllWoodenMenu2 overwrites it with 237.
     */
    int menuYcount = 0;
    /**
     * While true, drawTitleScreen scrolls the title panel left and switches state to 4 once it is
     * fully off screen.
     */
    boolean pIsUp = false;
    /**
     * Static x offset of the two panels in drawAnimatedMenu2. It is kept between minus the screen
     * width and 0.
     */
    static int menuXcount = 0;
    /**
     * Requests a left slide of 8 px per paint. It is cleared once menuXcount reaches minus the
     * width.
     */
    boolean menuScroll = false;
    /**
     * Requests a right slide of 20 px per paint back to 0. It is cleared on arrival.
     */
    boolean kependet = false;
    int menuFrame = 0;
    int kMenuUnWrap2 = 0;
    boolean menuWrap = false;
    Image frameImage1 = null;
    Image frameImage2 = null;
    Image frameImage3 = null;
    Image frameImage4 = null;
    Image frameImage5 = null;
    Image frameImage6 = null;
    int menuStep = 1;

    /**
     * The image load failure is swallowed, which leaves spriteS2 null. The thread is started last
     * because run() reads state at once and needs the -98 value set here.
     */
    public GameScreen(GameMIDlet gm) {
        this.midlet = gm;
        try {
            this.spriteS2 = Image.createImage("/JavaPowered.png");
        } catch (Exception e) {
        }
        this.canvasW = getWidth();
        this.canvasH = getHeight();
        this.menuYcount = this.canvasH;
        loadLanguage();
        this.fillBar2 = 0;
        this.index = this.lang;
        this.state = (byte) -98;
        this.dontClear = false;
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Uses level to pick the end-of-level screen. Cases 2 to 4 load their picture, draw it, then
     * null the field and call gc, so the picture is loaded again on every paint rather than kept.
     * Case 1 sets state 50, after which run() only repaints every 50 ms. Any exception, such as a
     * missing resource, is swallowed, leaving whatever was drawn before it.
     */
    private void drawCutscene(Graphics g) {
        try {
            switch (level) {
                case 1:
                    state = (byte) 50;
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
                    g.setColor(0xffffff);
                    break;
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, canvasW, canvasH);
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
                    g.fillRect(0, 0, canvasW, canvasH);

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
                    g.fillRect(0, 0, canvasW, canvasH);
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
                    g.fillRect(0, 0, canvasW, canvasH);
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
     * image is shifted so that the source point (clipX, clipY) lands on (startX, startY). For
     * example, clipX 166 with width 83 draws the image at startX - 166, so only its third 83-px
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
            if (this.woodM1 == null) {
                this.woodM1 = Image.createImage("/t/a6.png");
            }
            if (this.treeM == null) {
                this.treeM = Image.createImage("/t/a7.png");
            }
            if (this.woodM == null) {
                this.woodM = Image.createImage("/t/topi.png");
            }
            if (this.woodM3 == null) {
                this.woodM3 = Image.createImage("/t/a10.png");
            }

            if (this.menu == null) {
                this.menu = Image.createImage("/t/tbg.png");
            }
            if (this.lm1 == null) {
                this.lm1 = Image.createImage("/t/a3.png");
            }

            if (this.plyr == null) {
                this.plyr = Image.createImage("/t/iglogo.png");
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
            // lm1 and menu are also loaded by loadTitleImages. The null checks mean whichever
            // loader runs first is the only one that creates them.
            if (this.spider == null) {
                this.spider = Image.createImage("/t/a2.png");
            }
            if (this.lm1 == null) {
                this.lm1 = Image.createImage("/t/a3.png");
            }
            if (this.orc == null) {
                this.orc = Image.createImage("/t/a4.png");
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
            if (this.menu == null) {
                this.menu = Image.createImage("/t/tbg.png");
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

            g.drawImage(this.menu, this.menuCycle, 0, 20);

            g.drawImage(this.woodM1, this.menuCycle + ((getWidth() - this.woodM1.getWidth()) / 2), 35, 20);

            // Once the intro reaches step 5, the 83 by 42 strip frames play forward and then back.
            // menuGF 0 to 4 selects frames 0 to 4, and menuGF 5 to 9 selects 9 - menuGF, giving
            // frames 4, 3, 2, 1, 0, so the end frames each show twice per cycle.
            if (this.menuF > 4) {
                if (this.menuGF <= 4) {
                    drawImageClipped(g, this.menuCycle + 54 + 20, 42, this.woodM, this.menuGF * 83, 0, 83, 42);
                } else {
                    drawImageClipped(g, this.menuCycle + 54 + 20, 42, this.woodM, (9 - this.menuGF) * 83, 0, 83, 42);
                }
                if (this.menuTCounter == 9) {
                    this.menuGF++;
                }

                if (this.menuGF > 9) {
                    this.menuGF = 0;
                }
            }

            // In steps 0 to 3 the panel rises 30 px per step from 20 px above the bottom, step 4
            // uses 40 px, and step 5 shows the logo in its place.
            switch (this.menuF) {
                case (byte) 0:
                    g.drawImage(this.woodM3, this.menuCycle + ((getWidth() - this.woodM3.getWidth()) / 2), (getHeight() - (this.menuF * 30)) - 20, 20);
                    break;
                case (byte) 1:
                    g.drawImage(this.woodM3, this.menuCycle + ((getWidth() - this.woodM3.getWidth()) / 2), (getHeight() - (this.menuF * 30)) - 20, 20);
                    break;
                case (byte) 2:
                    g.drawImage(this.woodM3, this.menuCycle + ((getWidth() - this.woodM3.getWidth()) / 2), (getHeight() - (this.menuF * 30)) - 20, 20);
                    break;
                case (byte) 3:
                    g.drawImage(this.woodM3, this.menuCycle + ((getWidth() - this.woodM3.getWidth()) / 2), (getHeight() - (this.menuF * 30)) - 20, 20);
                    break;
                case (byte) 4:
                    g.drawImage(this.woodM3, this.menuCycle + ((getWidth() - this.woodM3.getWidth()) / 2), (getHeight() - (this.menuF * 40)) - 20, 20);
                    break;
                case (byte) 5:
                    g.drawImage(this.logo, (this.menuCycle + ((getWidth() - this.logo.getWidth()) / 2)) - 10, 30, 20);
                    break;
            }

            g.drawImage(this.menu, this.menuCycle + getWidth(), 0, 20);

            g.drawImage(this.bat, this.menuCycle + getWidth() + 6,
                    getHeight() - this.bat.getHeight() - 75, 20);
            g.drawImage(this.lm1, 0, getHeight() -
                    this.lm1.getHeight(), 20);
            g.drawImage(this.treeM, this.menuCycle + ((getWidth() - this.treeM.getWidth()) / 2), getHeight() -
                    this.treeM.getHeight() - 10, 20);
            g.drawImage(this.plyr, getWidth() - this.plyr.getWidth() - 15, 4, 20);


            // menuTCounter goes through 0 to 10, so menuF advances once every 11 calls. The check
            // above sees 9 only once in that span.
            this.menuTCounter++;

            if (this.menuTCounter > 10) {
                this.menuF++;
                this.menuTCounter = 0;

            }



            if (this.menuF > 5) {
                this.menuF = 5;
            }
            if (this.pIsUp) {
                // Moves 8 px per frame until within 20 px of minus the width, then 1 px per frame
                // to land exactly on it. With a width of 176, fast steps stop once menuCycle is no
                // longer above -156.
                if (this.menuCycle > ((-getWidth()) + 20)) {
                    this.menuCycle -= 8;
                } else if (this.menuCycle > (-getWidth())) {
                    this.menuCycle--;
                }
                if (this.menuCycle <= (-getWidth())) {
                    this.state = (byte) 4;

                }
            }

            // The monster row rises 1 px per frame, but only after the second panel is more than
            // two thirds on screen, and stops at 160.
            if ((this.menuCycle + getWidth()) < (getWidth() / 3) &&
                    this.menuYcount > 160) {
                this.menuYcount--;
            }
            g.drawImage(this.orc, (getWidth() - this.orc.getWidth()) / 2, this.menuYcount, 20);

            g.drawImage(this.spider, 0, this.menuYcount + this.orc.getHeight(), 20);
            // Source offset 0 with a 32 by 29 size always shows the first boss frame here.
            drawImageClipped(g, 20, this.menuYcount - 5, this.boss, 0, 0, 32, 29);
            drawImageClipped(g, getWidth() - 50, this.menuYcount - 5, this.boss, 0, 0, 32, 29);


        } catch (Exception e) {
        }
    }

    /**
     * Draws the two sliding menu panels at menuXcount and menuXcount plus the width, then applies
     * any pending slide. If both flags are set, both slides apply in the same call.
     */
    private void drawAnimatedMenu2(Graphics g) {
        try {

            g.drawImage(this.menu, this.menuXcount, 0, 20);
            g.drawImage(this.bat, this.menuXcount + 6, getHeight() - this.bat.getHeight() - 75, 20);
            g.drawImage(this.menu, this.menuXcount + getWidth(), 0, 20);
            g.drawImage(this.lm1, 0, getHeight() - this.lm1.getHeight(), 20);
            if (this.menuScroll && this.menuXcount > (-getWidth())) {
                this.menuXcount -= 8;
                // The clamp stops the 8 px steps from overshooting when the width is not a
                // multiple of 8.
                if (this.menuXcount <= (-getWidth())) {
                    this.menuXcount = -getWidth();
                    this.menuScroll = false;
                }
            }

            if (this.kependet && this.menuXcount < 0) {
                this.menuXcount += 20;
                if (this.menuXcount >= 0) {
                    this.menuXcount = 0;
                    this.kependet = false;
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
    private void drawAllWoodenMenu2(Graphics g) {
        try {
            // Overwrites the shared field, so drawTitleScreen later continues from 237 rather than
            // from its own value.
            this.menuYcount = 237;
            g.drawImage(this.spider, 0, this.menuYcount + this.orc.getHeight() + 10, 20);
            g.drawImage(this.orc, (getWidth() - this.orc.getWidth()) / 2, 252, 20);

            if (this.kMenu2Count > 7) {
                drawImageClipped(g, 10, (this.menuYcount - 5) + 47, this.boss, 0, 0, 32, 29);
                drawImageClipped(g, getWidth() - 35, (this.menuYcount - 5) + 47, this.boss, 0, 0, 32, 29);
            } else {
                drawImageClipped(g, 10, (this.menuYcount - 5) + 47, this.boss, this.kMenu2Count * 32, 0, 32, 29);
                drawImageClipped(g, getWidth() - 35, (this.menuYcount - 5) + 47, this.boss, this.kMenu2Count * 32, 0, 32, 29);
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
        int cc = 0;
        while (true) {
            switch (this.state) {
                case (byte) -123:
                case (byte) 1:
                case (byte) 2:
                    // These states repaint back to back with no sleep. When dontClear is set, each
                    // pass also requests garbage collection.
                    if (this.dontClear) {
                        System.gc();
                    }
                    repaint();
                    serviceRepaints();
                    continue;
                case (byte) -122:
                    // Two repaints 15 ms apart. drainCounter is then cleared for the next -12
                    // sequence, and play moves to state 1.
                    for (int r1 = 0; r1 < 2; r1++) {
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(15L);
                        } catch (Exception e) {
                        }
                    }
                    this.drainCounter = 0;
                    this.state = (byte) 1;
                    continue;
                case (byte) -2:
                    {
                        int i;
                        // ease the camera towards the facing side
                        if (this.previousMode < 1) {
                            if (this.direction != 0) {
                                if (this.direction == 4 &&
                                        this.cameraOffsetX > -32) {
                                    i = this.cameraOffsetX - 4;
                                    this.cameraOffsetX = (byte) i;
                                }
                            } else if (this.cameraOffsetX < 32) {
                                i = this.cameraOffsetX + 4;
                                this.cameraOffsetX = (byte) i;
                            }
                        } else if (this.direction == 0) {
                            if (this.cameraOffsetX > 0) {
                                i = this.cameraOffsetX - 4;
                                this.cameraOffsetX = (byte) i;
                            }
                        } else if (this.direction == 4 &&
                                this.cameraOffsetX < 0) {
                            i = this.cameraOffsetX + 4;
                            this.cameraOffsetX = (byte) i;
                        }


                        // The view is centred on the cursor plus the lead, and the y is raised by
                        // 20 px.
                        scrollView(this.cursXP + this.cameraOffsetX, this.cursYP - 20 + this.cameraOffsetY);
                        updateWorld();
                        updateAndPaint();
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(this.frameDelay);
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                case (byte) 0:
                    try {
                        // cc is reset to 0 and then raised to 1, and 1 & 2 is 0, so processInput
                        // runs on every tick.
                        if ((cc & 2) == 0) {
                            processInput();
                            cc = 0;
                        }
                        cc++;
                        switch (this.gameMode) {
                            case -12:
                                // XOR with 3 switches flashPhase between 0 and 3 when it starts at
                                // either value.
                                this.flashPhase ^= 3;
                                updateCutsceneEvent();
                                // A pending event whose second entry is -1000 starts the count.
                                // After 20 such ticks the saved mode is restored and EntityManager
                                // animation resumes. drainCounter is only cleared by the -122
                                // branch.
                                if (EntityManager.events[EntityManager.pendingIndex][1] == -1000) {
                                    this.drainCounter++;
                                    if (this.drainCounter >= 20) {
                                        this.flashPhase = 0;
                                        this.gameMode = this.previousMode;
                                        EntityManager.animating = true;
                                    }
                                }
                                break;
                            case -7:
                                updatePlayer2();
                                updateOverlay();
                                // The overlays are drawn straight onto the graphics field from
                                // this thread, not inside paint.
                                if (this.overlayType == 1) {
                                    drawFirstOverlay(this.graphics);
                                    break;
                                }
                                if (this.overlayType == 2) {
                                    drawSecondOverlay(this.graphics);
                                }
                                break;
                            case -6:
                                updatePlayer2();
                                updateDialog();
                                break;
                            case -4:
                                updatePlayer2();
                                break;
                            // The entity manager is stepped around the cursor with no player
                            // update.
                            case -3:
                                scrollView(this.cursXP, this.cursYP);
                                this.em.updateItems();
                                this.em.drawMovingObjects();
                                this.em.drawEnemies();
                                this.em.updateBreakableBoxes();
                                break;
                            case 4:
                                updatePlayer2();
                                updatePlayer();
                                updateAndPaint();
                                updateClock();
                                drawScoreFlash();
                                // While fillBar2 is at least 13 and tileCode is 174, index counts
                                // up every tick. Values 12 to 14 draw sprite 176, and 15 wraps to
                                // 0, so the sprite shows on 3 ticks out of 15. The x shift 1 -
                                // (direction >> 1) is 1 for direction 0 and -1 for direction 4, so
                                // x moves left by 1 or right by 1. index also holds the language
                                // index copied by the constructor.
                                if (this.fillBar2 >= 13 &&
                                        this.tileCode == 174) {
                                    this.index++;
                                    if (this.index >= 12 &&
                                            this.index < 15) {
                                        drawSprite(this.cursXP + this.offsetX - (1 - (this.direction >> 1)), this.cursYP + this.offsetY, 176, 0, this.direction);
                                        break;
                                    }
                                    if (this.index >= 15) {
                                        this.index = 0;
                                    }
                                }
                                break;
                            default:
                                updatePlayer2();
                                updatePlayer();
                                updateAndPaint();
                                updateClock();
                                drawScoreFlash();
                                break;
                        }
                        if (this.level == 2) {
                            this.em.updateSpecialObjects();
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
                case (byte) 20:
                    // The pair is repeated on every pass for as long as state stays 20.
                    loadMapLayout();
                    startLevel();
                    continue;
                case (byte) 50:
                    // Reached after drawCutscene case 1. It repaints without serviceRepaints and
                    // waits 50 ms between requests.
                    repaint();
                    try {
                        Thread.sleep(50L);
                        continue;
                    } catch (Exception e) {
                        continue;
                    }
                case (byte) 100:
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

}
