/*
 * Loads the game's packed resources and builds or rebuilds the current level on a full-screen
 * canvas. initialize runs once and reads strings, images, sprites and the entity table sizes, then
 * creates the EntityManager. reset then loads the level's tile map and either fills the entity
 * tables and places the player at the level start, or re-applies saved item and box changes onto
 * the fresh map. Almost all state is held in static fields shared with EntityManager. The call
 * order matters: loadMapTables must size the EntityManager tables before loadLevelArrays fills
 * them, and loadMapLayout must set mapShift before placeTiles or setViewPosition index tileMap.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/*
 * Game canvas built on FullCanvas from com.nokia.mid.ui.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    public static int screenWidth, screenHeight;
    DirectGraphics directGraphics;
    static Sound sound;
    public static byte[] buffer = new byte[1000];
    /**
     * Set to -101 when resource loading fails, set to 0 at the end of reset, and a value of 20
     * makes loadMapLayout read resource "/7" whatever the level.
     */
    public static byte state = 0;
    public static byte lastStatus = 0;
    /**
     * Passed to loadStrings as the id of the string block, then set to 0 once initialize is done
     * with it.
     */
    public static int menuIndex;
    public static byte flagByte = 0;
    public static short bgOffset;
    public static byte pad = 0;

    String message;
    public static boolean flagged2 = false;
    Thread gameThread;
    /**
     * Passed to setVolumeLevel during initialize.
     */
    static byte fps = 5;
    /**
     * Loading progress counter: raised by 20 or 10 before each forced repaint during loading, and
     * set back to 0 when reset finishes.
     */
    static int frameCounter2 = 0;
    static Image[] images;
    static String[] helpLines,creditLines,hints;
    static String[][] strings;
    static String [][] dialogues;
    static String[][] menuTexts;
    static String[] credits;
    static String playerName = "";
    long lastTime;

    int delay = 999;
    int keyRepeatCount = 0;
    static String keyMap;
    static int spawnDelay;
    static int animStep;
    static byte subState;
    static int actionTimer;
    /**
     * These three tables are read from "/ossb" by loadMapTables as length-prefixed byte records.
     */
    static byte[][] animFrames;
    static byte[][] shapeLines;
    static byte[][] shapeData;
    /**
     * Starts at the screen centre; reset moves it back to the centre when offsetY holds -96.
     */
    static int offsetX;
    static int offsetY;
    /**
     * levelA, levelB and levelC are moved into attackState, barFill and itemSlot on a fresh level
     * start and are then cleared, so each value is used once.
     */
    static int levelA;
    static int levelB;
    static int levelC;
    static int attackState;
    static int barFill = 0;
    static int itemSlot = -1;
    static byte lastDir = -1;
    static byte bonusCount;
    /**
     * Base-2 log of the map row width: tile (x, y) in pixels is at tileMap[((y >> 3) << mapShift)
     * + (x >> 3)].
     */
    static byte mapShift;
    EntityManager gameData;
    static int currentObject;
    static boolean dirty = false;
    static int playerX;
    static int playerY;
    /**
     * Levels 1 to 7 have their own start data in reset; 7 is the default.
     */
    static int level = 7;
    static int actorState;
    static byte facing;
    /**
     * Record counts for the items, enemies, boxes, moving objects and front elements tables, as
     * read by loadLevelArrays.
     */
    static int countJ,countK,chestCount,countM,countN ;
    static boolean altLayout = false;
    String[][] levelNames = null;
    public static byte soundOn = 1;
    /**
     * Saved player position: both zero means no level is in progress, so reset builds the level
     * from scratch.
     */
    public static int bonus2,bonusCount2;
    public static Image logoImage;
    /**
     * 177 sprite records, each holding width, rows and then pixel data; the pixel data is released
     * after the sprites are built.
     */
    public static byte[][] spriteInfo;
    public byte[][] palette;
    /**
     * One 32768-entry buffer is allocated once and reused by every level, so mapStride * tileH
     * must not go above 32768.
     */
    public static short[] tileMap;
    /**
     * Tiles per row (1 << mapShift); tileH is the row count, and the two pixel sizes are these
     * counts times 8.
     */
    public int mapStride;
    public int tileH;
    public int mapPixelWidth;
    public int deathLimit;
    public Image[][] sprites;
    static int currentScore,keys,combo,lastScore,bonus;
    static boolean flashing;
    static int deathCount;
    /**
     * flagCi toggles the level 1 and level 5 cutscene phases between a first and a second visit;
     * cutscenePhase holds the phase loadMapLayout selects.
     */
    boolean flagCi=false;
    int cutscenePhase = 1;
    /**
     * The map is loaded first because both branches below and setViewPosition depend on mapShift
     * and tileMap.
     */
    private void reset() {
        System.out.println("sssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");
        loadMapLayout();
        bgOffset = -1;
        currentObject = -1;
        EntityManager.pendingIndex = -1;
        flashing = false;
        dirty = true;
        EntityManager.animating = true;
        spawnDelay = 110;
        animStep = 0;
        subState = 0;
        actionTimer = 0;
        actorState = 0;
        lastDir = -1;
        flagged2 = true;
        EntityManager.bonusCount = 0;
        // No saved position means a fresh start: entity tables are reloaded and all counters
        // cleared. A saved position of exactly (0, 0) is also handled this way.
        if (bonus2 == 0 && bonusCount2 == 0) {
            loadLevelArrays();
        currentScore = 0;
        keys = 0;
        combo = 0;
        lastScore = 0;
        bonus = -1;
        deathCount = 0;
        bonusCount = 0;
        attackState = 0;
        itemSlot = -1;
        barFill = 0;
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
        flagByte = 1;
        // Records the start as the saved position, so the next reset takes the restore branch
        // below.
        bonus2 = playerX;
        bonusCount2 = playerY;
        attackState = levelA;
        barFill = levelB;
        itemSlot = levelC;
        levelA = 0;
        levelB = 0;
        levelC = -1;
        // The item slot is derived from attackState. For example, attackState 2 on level 3 gives 9
        // + 2 = 11 and on level 6 gives 2. On level 7 the value copied from levelC is kept.
        if (attackState > 0) {
            if (level < 6) {
                itemSlot = 9+attackState;
            }
            else if (level ==6) {
               itemSlot = attackState;
            }
        }

        } else {
            // Restore path: after state is cleared, placeTiles re-applies the recorded item and
            // box changes onto the freshly loaded tileMap.
            clearLevelState();
            placeTiles();
            playerX = bonus2;
            playerY = bonusCount2;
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
        flagByte = 1;
        // Level 7 never writes a save point, but settings are always saved.
        if(level !=7)
        saveSavePoint();
        saveSettings();
        // Shows one more loading step before the long list-building and sprite work below.
        frameCounter2+=20;
        repaint();
        serviceRepaints();
        buildVisibleLists();

        updatePlayer2();
        paintSprites();

        playMusic();
        // Clearing the counter ends the loading display before the final repaint.
        frameCounter2 = 0;
        repaint();
        serviceRepaints();
        state = 0;
        altLayout  = false;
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
            gameData = new EntityManager( this);
            loadSettings();
            // The sound menu label is taken from strings[4], index 1 when soundOn is 1 and index 0
            // otherwise.
            strings[3][1] = ( soundOn == 1 ) ? strings[4][1] : strings[4][0];
            setVolumeLevel( fps );
            menuIndex = 0;
        } catch( Exception e ) {
            System.out.println( "Exception while loading onetimedate " + e + " load counter = " + frameCounter2 );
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
            message = "";
            // Any read failure here marks loading as failed with state -101.
            state = -101;
            System.out.println( "Error loading bruceLee data " + e );
        }
    }

    private void loadStrings( int gameId ) {
        try {
            DataInputStream dis = new DataInputStream( getClass().getResourceAsStream( "/st" ) );
            // Skips the leading string and the shorts in front of this block's offset entry, so
            // the offset short can be read next.
            dis.readUTF();
            dis.skipBytes( gameId << 1 );
            // The offset is measured from just after the first string. The bytes already used (2
            // for the short plus gameId * 2) are taken off. For gameId 1 and offset 40: 2 + 2
            // bytes are used, then 36 more are skipped, which lands at 40.
            dis.skipBytes( dis.readShort()- (2+(gameId << 1)) );
            dis.readUTF();

            credits = new String[dis.readByte()];
            for( int i = 0; i < credits.length; i++ )
                credits[i] = dis.readUTF();

            helpLines = new String[dis.readByte()];
            for( int i = 0; i < helpLines.length; i++ )
                helpLines[i] = ( i == 1 ) ? dis.readUTF() + midlet.getAppProperty( "MIDlet-Version" ) : dis.readUTF();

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

            menuTexts = new String[dis.readByte()][];
            for( int i = 0, j; i < menuTexts.length; i++ ) {
                menuTexts[i] = new String[dis.readByte()];

                for( j = 0; j < menuTexts[i].length; j++ )
                    menuTexts[i][j] = dis.readUTF();
            }
            // One string is skipped before the key map string is read.
            dis.readUTF();
            keyMap = dis.readUTF();
            levelNames=new String[8][16];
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
            byte imageBytes[] = new byte[(int) dis.readShort()];
            dis.readFully(imageBytes);
           if(i==0)
            logoImage= Image.createImage(imageBytes, 0, imageBytes.length);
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
                // Levels 1 and 5 select phase 1 or 6 on the first load and 2 or 7 while flagCi is
                // set. Level 2 clears flagCi, so the next visit to level 1 or 5 counts as a first
                // load again.
                case 1:
                    if(!flagCi){
                        cutscenePhase=1;
                         flagCi=true;
                    }else
                        cutscenePhase=2;
                        break;
                  case 2:
                      cutscenePhase=3;
                      flagCi=false;
                        break;
                  case 3:
                      cutscenePhase=4;
                        break;
                  case 4:
                      cutscenePhase=5;
                        break;
                  case 5:
                      if(!flagCi){
                        cutscenePhase=6;
                         flagCi=true;
                    }else
                        cutscenePhase=7;
                        break;
                    case 6:
                      cutscenePhase=8;
                        break;
                        default: break;
            }
            DataInputStream d = null;
            // State 20 always loads the map resource "/7", whatever the level.
            if(state==20)
            d = new DataInputStream( getClass().getResourceAsStream( "/"+"7") );
            else
            d = new DataInputStream( getClass().getResourceAsStream( "/"+level ) );
            frameCounter2+=20;
            repaint();
            serviceRepaints();
            // The map header is two bytes holding base-2 logs. For example, 6 and 5 give 64 tiles
            // by 32 tiles, which is 512 by 256 pixels.
            mapShift = ( byte )d.readUnsignedByte();
            mapStride = ( short )( 1 << mapShift );
            tileH = ( short )( 1 << d.readUnsignedByte() );
            mapPixelWidth = mapStride << 3;
            deathLimit = tileH << 3;

            if( tileMap == null )
                    tileMap = new short[32768];

            // Tiles are stored row by row as signed shorts, stride * tileH of them.
            for( int i = 0, e = mapStride * tileH; i < e; i++ ) {
                tileMap[i] = d.readShort();

                // advance the loading progress every quarter of the map
                if( i % ( e >> 2 ) == 0 ){
                    frameCounter2 += 10;
                    repaint();serviceRepaints();}
            }
            d.close();
        } catch( Exception e ) {
            System.out.println( "Map exception " + e );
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
            countK = dis.readByte();
            for( i = 0; i < countK; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.enemies[i][j] = dis.readShort();
            }
            countM = dis.readByte();
            for( i = 0; i < countM; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.boxes[i][j] = dis.readShort();
            }
            countJ = dis.readByte();
            for( i = 0; i < countJ; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.items[i][j] = dis.readShort();
            }
            chestCount = dis.readByte();
            for( i = 0; i < chestCount; i++ ) {
                for( j = 0 , n = dis.readByte(); j < n; j++ )
                    EntityManager.movingObjects[i][j] = dis.readShort();
            }
            // Only level 2 stores front elements.
            if( level == 2 ) {
                countN = dis.readByte();
                for( i = 0; i < countN; i++ ) {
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
            for( ; i < countJ;  ) {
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
            for( j = 0; j < countM; j++ ) {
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
}
