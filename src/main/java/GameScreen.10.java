/*
 * Runs a Nokia full-screen canvas game: a tile engine keeps the visible part of a tile map in a
 * wrapping off-screen buffer, and the screen logic around it sets up levels, plays the animated
 * help-page demos, runs the final-level cutscene and reacts to keys after a level. Almost all game
 * state is static and shared, with cutsceneCounter, animStep, subState and actorState acting as
 * the clocks and modes that paintMenu, runLastLevelCutScene and handleKey3 read and rewrite.
 * initBuffers must run once palette, spriteInfo and logoImage exist, and before setViewPosition,
 * which redraws the whole buffer. scrollView then updates the buffer a slice at a time, and
 * drawBackground copies it into the back image behind graphics. Text comes from bitmap font sheets
 * through drawText and drawTextBox.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas  implements Runnable
{
    GameMIDlet midlet;

    public static int screenWidth, screenHeight;
    static int frameCounter = 0;
    DirectGraphics directGraphics;

    /**
     * startLevel sets 50, which handleKey3 handles; handleKey3 moves on to 51, 100, 20, 21 or 4.
     */
    public static byte state = 0;                                   /** game state */
    /**
     * drawTextBox starts drawing at this line, and handleKey3 keeps it between 0 and the page
     * length minus 3.
     */
    public static int menuIndex;                                    /** which part of a multi screen message will be displayed */

    public static byte flagByte = 0;
    public static short cutX;


    String message;
    public static byte inputMode = 6;
    static int frameCounter2 = 0;

    static Image[] images;
    static int currentLanguage;
    static String[] helpLines;
    static String[][] strings;
    static String[][] menuTexts;

    static String playerName = "";
    char currentChar = ' ';


    static int scrollTarget;
    static int animStep;                            /** counter for animation */
    static byte subState;
    static int actionTimer;

    static byte[][] animFrames;                     /** this holds the framenumbers for animation */
    static byte[][] shapeLines;
    static byte[][] shapeData;


    static int offsetX;
    static int offsetY;
    static int attackState;

    static byte hurtTimer;
    static int currentObject;

    static int playerX;                             /** the player x position */
    static int playerY;                             /** player y position */
    static int level = 7;                             /** holds the current level */
    static int actorState;                          /** holds the animation state of the player */
    static byte facing;                             /** holds the facing direction */


    static byte cursor;
    static byte fallTimer;

    static int variant;
    static int lives;
    /**
     * In paintMenu's demos, 40 means the demo is playing and 41 to 58 is a pause that wraps back
     * to 40 at 59; values below 40 count up each paint. startLevel sets 10 for handleKey3.
     */
    static int cutsceneCounter;                     /** used as counter in cutscenes */



    static boolean altLayout = false;
    static int cutsceneIndex;
    /**
     * 0 makes paintMenu initialise the demo actor; 1 to 6 select the demo and the menuTexts page.
     */
    static byte menuPhase = 1;                      /** holds the ingame help/menu state*/


    static byte charIndex = 0;
    static byte charIndex2 = 0;
    static byte fireState = 0;

    /**
     * Corners of a 176×208 rectangle from (0,0), passed as one polygon to fillPolygon for the
     * full-area fade in runLastLevelCutScene.
     */
    static int[] quadX = new int[] {0, 176, 176, 0};
    static int[] quadY = new int[] {0, 0, 208, 208};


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
    public Graphics graphics;
    private DirectGraphics backDirectGraphics;
    /**
     * Buffer size in tiles, one tile larger than the requested area on each side; also the period
     * used to wrap map columns and rows into buffer slots.
     */
    private int tileCountX, tileCountY;
    private int bufferWidth, bufferHeight;
    /**
     * Map pixel where the buffer content starts, normally one tile before viewX/viewY. Its
     * whole-tile part picks the base column and row, and its low three bits say how much of the
     * seam column or row has been rewritten.
     */
    private int mapOffsetX, mapOffsetY;
    
    public static int viewX, viewY;

    public static Image logoImage;
    public static byte[][] spriteInfo;
    public byte[][] palette;
    /**
     * Map cells indexed x + y * mapStride. The low 15 bits give the tile's place in the
     * 8-pixel-wide tile sheet, and bit 15 selects the mirrored sheet.
     */
    public static short[] tileMap;
    /**
     * mapStride is the map width in tiles; mapPixelWidth and deathLimit bound the view clamping
     * horizontally and vertically.
     */
    public int mapStride, mapPixelWidth, deathLimit;
   
    private Image flippedTileSheet;
    /**
     * Allocated empty in initBuffers, with one slot per palette row and spriteInfo entry.
     */
    public Image[][] sprites;


    
    boolean flagged = false;

    int cutscenePhase = 1;


    /**
     * Runs the final cutscene while the player is between x 108 and 234: a walk, then state 29
     * with an upward lift, then a darkening fill drawn into graphics. Outside that range it turns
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
                    cutsceneIndex = 0;
                    fireState = 0;
                }
            }
            if(cutsceneCounter == 0){
                if(actorState != 2 && actorState != 29){
                    actorState = 2;
                    animStep = 0;
                    subState = 0;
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
                        subState = 0;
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
                        actionTimer = 27;
                        cutsceneCounter = 1;
                        return;
                    }
                }
            }    //cutsceneCounter == 0
            else if( cutsceneCounter >= 1){//= 1 or more than 1
                int fillColor;
                DirectGraphics g = DirectUtils.getDirectGraphics(graphics);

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
            fallTimer = (byte)0;
        }
    }

    /**
     * Reloads strings, resets per-life counters and player state, places the player and offsets
     * for the current level and variant, puts the view just above the player and enters state 50.
     */
    private void startLevel() {   //.........................STARTLEVEL..................................................
        loadStringTable();
        // Each frameCounter2 += 20 followed by repaint and serviceRepaints forces one immediate
        // paint with a larger frameCounter2, so paint runs three times during setup before the
        // counter is reset to 0.
        frameCounter2 += 20;
        repaint();
        serviceRepaints();
    

        lives = 1;
        cursor = 0;
        actionTimer = 0;

        facing = (byte)0;
        actorState = 0;
        currentObject = (int)-1;
        animStep = 0;

        charIndex = (byte)0;
        charIndex2= (byte)0;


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

        frameCounter2 += 20;
        repaint();
        serviceRepaints();

        // The view sits 20 px above the player. setViewPosition clamps both values to the map and
        // rebuilds the whole tile buffer.
        setViewPosition(playerX,playerY - 20);
        frameCounter2 += 20;
        repaint();
        serviceRepaints();

            state = 50;
        
            // handleKey3 waits for the value 10 before accepting keys in state 50.
            cutsceneCounter = 10;
            frameCounter2 = 0;
            repaint();
            serviceRepaints();


    }


    /**
     * Draws str with a fixed 7-pixel advance from a font sheet holding 13 glyphs per row in 7×11
     * cells, starting at the space character. Each glyph is drawn by clipping to its cell and
     * offsetting the whole sheet.
     */
    private static void drawText(Graphics g, String str, int x, int y, int scrollOfset) {
        // Accented letters map, in table order, onto the codes 'a' to 'w', which the uppercase
        // conversion leaves free in the font sheet.
        char[] special = new char [] {'ä','ü','ö','ß','é','î','ê','ì','è','à','û','ù','ô','ï','ç','â','ò','¿','¡','í','á','ó','ú'};
        int ch;
        int i;
        int len = str.length();
        int ord = 0;
        char[] text = str.toCharArray();
        y -= 2;
        for (i = 0; i < len; i++) {
            // Letters are upper-cased first, so codes from 'z' upward can only be symbols or
            // accented letters; those not in the table keep their code.
            ch = (int) Character.toUpperCase(text[i]);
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
                if (scrollOfset == 99) {
                    // For example, 'A' is code 65, giving index 33, column 33 % 13 = 7 and row 33
                    // / 13 = 2, so the sheet is placed 49 px left and 22 px up. scrollOfset 99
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
     * current page's text and a looping actor demo chosen by menuPhase. Exceptions are caught and
     * printed, so a failing frame does not escape paint.
     */
    private void paintMenu(Graphics g) {
       // ..........MENU screen paint....................................................................
        try {
            // menuPhase 0 only places the demo actor and the view, then returns; drawing starts on
            // the next paint with menuPhase 1.
            if(menuPhase == 0) {
                menuPhase += 1;
                attackState = 0;
                facing = 0;
                playerX= -64  ;
                playerY = 59;
                offsetY = 152;
                offsetX = 138;
                animStep = 0;
                subState = 0;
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
            if(menuPhase < 3) {
                    if(actorState >= 0) {
                        // When the animation sits on its last frame, phase 1 cycles 7, 8, 10, 11,
                        // 12, 6 and back to 7 (any other state goes to 7), and phase 2 swaps 19
                        // and 20.
                        if((subState == animFrames[actorState].length - 1) && cutsceneCounter == 40) {
                            if (menuPhase == 1) {
                                actorState = (actorState == 7)?8:((actorState == 8)? 10 : (actorState == 10) ? 11 : (actorState == 11) ? 12 : (actorState == 12) ? 6 : 7);
                            } else if(menuPhase == 2) {
                                actorState = (actorState == 19)?20:19;
                            }
                            animStep = 0;
                            subState = 0;
                            }
                    }
                    drawTextBox(g, menuTexts[menuPhase - 1]);
                    advanceAnim();

            }
            else if(menuPhase == 3) {
                    drawTextBox(g, menuTexts[2]);
                    // At 40 the demo plays state 29 through updatePlayer until animStep reaches
                    // 12. 41 then counts up in the else branch until 59 resets the counter and the
                    // actor, which replays the demo.
                    if(cutsceneCounter == 40) {
                        scrollTarget = 110;
                        currentObject = -1;
                        actorState =  29;

                        updatePlayer();
                        if(animStep >= 12)
                        {cutsceneCounter = 41;
                            actorState = 0;
                            subState = 0;
                            actionTimer = 0;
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
                            subState = 0;

                        }
                    }
                }
                else if(menuPhase == 4) {
                    currentObject = -1;
                    drawTextBox(g, menuTexts[3]);
                        if(cutsceneCounter == 40) {
                            actorState = -1;

                            updatePlayerState();
                            // hurtTimer is held at 20 during animStep 15 to 19, and animStep 33
                            // ends the take.
                            if((animStep >= 15 && animStep < 20)) { hurtTimer = 20;}
                            if(animStep == 33) {
                                cutsceneCounter = 41;
                                animStep = 0;
                                subState = 0;
                            }
                        }
                        else {
                        cutsceneCounter ++;
                                   actorState = 0;
                                   advanceAnim();
                                   if(cutsceneCounter == 59){
                                       cutsceneCounter = 40;
                                       animStep = 0;
                                       subState = 0;
                                       playerX = -64;
                                       playerY = 59;
                                   }
                    }
                }
                else
                if(menuPhase == 5) {
                    currentObject = -1;
                    if(menuPhase == 5) {
                    drawTextBox(g, menuTexts[4]);

                        // Writes tile 486 into map cells 3722 to 3729, then repaints the 64×8
                        // map-pixel area at (80,232) so the buffer shows the change.
                        for(int i = 3722; i <= 3729; i++){
                            tileMap[i] = 486;
                        }
                        repaintArea(80,232,64,8);
                    }
                    try{
                        // For the first 55 counts the actor walks in state 2, and offsetX moves 6
                        // px on even counts while actionTimer is above 1. At 55, state -8 starts
                        // from frame 0 and updatePlayer takes over.
                        if(cutsceneCounter < 55) {
                            actorState = 2;
                            if(cutsceneCounter % 2 == 0 && actionTimer > 1) {
                                offsetX += 6;
                            }
                            advanceAnim();
                            cutsceneCounter ++;
                            if(cutsceneCounter == 55){ animStep = 0;  subState = 0; actorState = -8;}
                        }
                        else{
                            frameCounter = 0;
                            updatePlayer();
                            if(cutsceneCounter < 60) {cutsceneCounter ++;}
                            // Once updatePlayer has brought the actor back to state 0 past
                            // animStep 15, the demo resets with animStep 17 and actionTimer 1.
                            if(actorState == 0 && animStep > 15){
                                variant = 0;
                                cutsceneCounter = 40;
                                subState = 0;
                                playerX = -64;
                                playerY = 59;
                                offsetX = 105;
                                offsetY = 152;
                                animStep = 17;
                                actionTimer = 1;
                                actorState = 0;
                            }
                        }
                    } catch(Exception e) {
                        System.out.println(" exp i jump");
                    }
                }
                else if(menuPhase == 6) {
                    drawTextBox(g, menuTexts[5]);

                    // Phase 6 writes 448 into the same cells phase 5 changed.
                    for(int i = 3722; i <= 3729; i++){
                        tileMap[i] = 448;
                    }
                    repaintArea(80,232,64,8);
                    if(cutsceneCounter == 40) {
                        actorState = -1;
                        updatePlayerState();
                        // hurtTimer is held at 8 for animStep 6 to 8.
                        if((animStep >= 6 && animStep < 9)) {hurtTimer = 8;}
                        if(animStep == 33) {
                            cutsceneCounter = 41;
                            animStep = 0;
                            subState = 0;
                        }
                    }
                    else {
                        cutsceneCounter++;
                        actorState = 0;
                                   advanceAnim();
                                   if(cutsceneCounter == 59){
                                       cutsceneCounter = 40;
                                       animStep = 0;
                                       subState = 0;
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
     * altLayout chooses between the level intro and the paged help screen.
     */
    private void handleKey3(int keyCode) {
        //..........key3....................
        if(state == 50) {             
            if(!altLayout) {
                // Keys -6 or -5 at counter 10 set charIndex to 3 and move the counter to 11, after
                // which only -7 leaves this screen.
                if((keyCode == -6 || keyCode == -5) && cutsceneCounter == 10){
                    charIndex = (byte)3;
                    charIndex2 = (byte)0 ;
                    cutsceneCounter =  11;
                }
                else if(keyCode == -7 && cutsceneCounter == 10){
                    cutscenePhase++;
                    // The next state is 51 when the level is 1 or 5 with variant 2, otherwise 100.
                    // The offsets move to the screen centre.
                    state = (((level == 1 || level == 5) && variant == 2) ? (byte)51 : (byte)100);
                    offsetX = (screenWidth >> 1);
                    offsetY = (screenHeight >> 1);
                    frameCounter2 = 0;
                    animStep = 0;
                }
                else if(keyCode == -7 && cutsceneCounter > 10) {
                    state = (((level == 1 || level == 5) && variant == 2) ? (byte)51 : (byte)100);
                    offsetX = (screenWidth >> 1);
                    offsetY = (screenHeight >> 1);
                    frameCounter2 = 0;
                    animStep = 0;
                }
                
            } else {
                if(keyCode == -2 || keyCode == KEY_NUM8) {
                    menuIndex++;
                    // Three lines show at once, so menuIndex stops at the page length minus 3.
                    if(menuIndex + 3 > menuTexts[menuPhase - 1].length) {
                        menuIndex--;
                    }
                }
                else if(keyCode == -1 || keyCode == KEY_NUM2) {
                    menuIndex--;
                    if(menuIndex < 0) { menuIndex = 0;}
                }
                else if(keyCode == -6 || keyCode == -5) {
                    // Turns to the next help page, wrapping from 6 to 1, and resets the demo actor
                    // to the same start values as paintMenu's menuPhase 0.
                    variant = 0;
                    attackState = 0;
                    cutsceneCounter = 40;
                    menuIndex = 0;
                    playerX = -64;
                    playerY = 59;
                    offsetY = 152;
                    offsetX = 138;
                    if(menuPhase < 6) { menuPhase++;
                    } else { menuPhase = 1; actorState = 6;}
                    subState = 0;
                    animStep = 0;
                    cutsceneCounter = 40;
                    subState = 0;
                    // Page 5 starts the actor at offsetX 105 with animStep 17, actionTimer 1 and
                    // state 29.
                    if(menuPhase == 5|| menuPhase == 11 || menuPhase == 9) {
                        offsetX = 105;
                        animStep = 17;
                        actionTimer = 1;
                        actorState = 29;
                    }
                    if(menuPhase == 9) { attackState = 1; }
                 } else if(keyCode == -7) {
                    // -7 leaves help for state 4 and clears altLayout, so a later state 50 shows
                    // the intro branch.
                    flagged = true;
                    inputMode = 6;
                    
                    state = 4;
                    altLayout = false;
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
                        state = (byte)20;
                        menuIndex = 0;
                        cutsceneCounter = 10;
                        lives = 1;
                        return;
                    }
                    flagByte = (byte)0;
                    inputMode = (byte)6;
                    
                    // After the last level, a true makeRoomForScore starts name entry in state 21
                    // with an empty name; otherwise state 4 opens with menuIndex 1.
                    if(makeRoomForScore())
                    {
                        playerName = "";
                        currentChar = ' '; 
                        state = (byte)21;
                        frameCounter = 0;

                    } else {
                        menuIndex = 1; state = (byte)4;}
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

      DirectGraphics g2 = DirectUtils.getDirectGraphics(g);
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
                g2.drawImage(images[10], ((screenWidth / 2) - 7), 304, Graphics.LEFT | Graphics.TOP , 90);
            }
            if(menuIndex + 3 < str.length) {
                g2.drawImage(images[10], ((screenWidth / 2) + 7), 304, Graphics.LEFT | Graphics.TOP , 270);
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
        graphics = backImage.getGraphics();
        backDirectGraphics = DirectUtils.getDirectGraphics(graphics);

        // Create flipped tile sheet
        Image tempTileSheet = Image.createImage(8, logoImage.getHeight());
        {
            Graphics g = tempTileSheet.getGraphics();
            DirectGraphics direct = DirectUtils.getDirectGraphics(g);
            direct.drawImage(
                logoImage, 0, 0,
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
            int width2 = width;
            while (width2 > 0) {
                // Calculate width for this tile.
                int w = 8 - (x & 7);
                if (w > width2) w = width2;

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
                int info = tileX + (tileY * mapStride);
                short data = tileMap[info];
                // A nonzero indexOffset points at the tile that slot showed before the scroll, and
                // identical tiles are not redrawn.
                if (indexOffset == 0 || data != tileMap[info + indexOffset]) {
                    Image src =
                        (data & 0x8000) != 0
                            ? flippedTileSheet
                            : logoImage;
                    int dstX = x & ~7;
                    // The short is shifted left by 3 and masked, which drops bit 15 and the sign,
                    // so tile n sits 8n pixels down the sheet.
                    int dstY = (y & ~7) - ((data << 3) & 0x3FFF8);
                    bufferGraphics.drawImage(
                        src, dstX, dstY, Graphics.LEFT | Graphics.TOP);
                }

                x += w;
                // Positions wrap at the buffer edges, so one request can cover both ends.
                if (x >= bufferWidth) x -= bufferWidth;
                width2 -= w;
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
        int r;
        if (x < viewX - 16) {
            r = (viewX - 16) - x;
            w -= r;
            x = viewX - 16;
        }
        if (x + w > viewX + bufferWidth) {
            w = (viewX + bufferWidth) - x;
        }
        if (w <= 0) return;
        if (y < viewY - 16) {
            r = (viewY - 16) - y;
            h -= r;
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
                graphics.drawImage(bufferImage, x, y,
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
            y, 0, deathLimit - bufferHeight + 16);

        mapOffsetX = (short)this.clamp(
            x - 8, 0, mapPixelWidth - bufferWidth);
        mapOffsetY = (short)this.clamp(
            y - 8, 0, deathLimit - bufferHeight);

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

        y = this.clamp(y, 0, deathLimit - bufferHeight + 16);
        while (viewY > y) {
            step = viewY - ((viewY - 1) & ~7);
            if (step > viewY - y) {
                step = viewY - y;
            }
            viewY -= step;
            if (viewY >= 8 && viewY < deathLimit - bufferHeight + 8) {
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
            if (viewY > 8 && viewY <= deathLimit - bufferHeight + 8) {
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


}
