/*
 * Drives the player character through a frame-stepped movement state machine and draws the menu
 * screens, all on one full-screen canvas whose screen is picked by the shared `state` byte. The
 * movement code works on static fields: `actorState` selects a row of `animFrames`, `animStep`
 * counts frames within the current phase, `subState` indexes the frame, and `actionTimer` receives
 * the frame value to show. Every collision probe reads `tileMap` through `tileAt`, and any masked
 * tile value of 416 or more counts as solid. Falling past `deathLimit` sets `state` to 111, and
 * `drawScreenState` switches on `state` to pick each menu layout.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends FullCanvas implements Runnable {
  GameMIDlet midlet;

  public static int screenWidth;
  public static int screenHeight;

  static int frameCounter = 0;

  DirectGraphics directGraphics;
  static Sound sound;
  /**
   * Scratch buffer of 1000 bytes handed to `loadSound` when the title tune is first loaded.
   */
  public static byte[] buffer = new byte[1000];
  public static byte state = 0;
  public static byte lastStatus = 0;

  public static int menuIndex;
  public static byte flagByte = 0;

  public static short originX = 50;

  static byte itemCursor;

  static String[] languageNames = {
      "ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH" 
    };

  static int currentLanguage;

  static String[] helpLines;

  static String[] creditLines;

  static String[] hints;

  static String[][] strings;

  static String[][] dialogues;
  static String[][] menuTexts;
  static String[] credits;
  static String[] playerNames = {
      "Alder", "Birch", "Cedar", "Hazel", "Rowan"
    };
  /**
   * Parallel to `playerNames` by index and held in descending order.
   */
  static int[] highScores = {
      10000, 7500, 5000, 2500, 1000
    };
  static String playerName = "";
  char currentChar = ' ';

  long lastTime;

  static int health;

  static int animStep;

  static byte subState;

  static int actionTimer;

  static byte[][] animFrames;

  static int offsetX;

  static int offsetY;

  static byte hurtTimer;

  /**
   * Row shift used by `tileAt`, so a map row is 2 to the power `mapShift` tiles wide.
   */
  static byte mapShift;

  int pendingY;

  static int currentObject;

  static boolean dirty;

  static int playerX;

  static int playerY;

  static int level = 7;

  static int actorState;

  static byte facing;

  static byte energy;

  static byte cursor;

  static byte fallTimer;
  static int cutsceneCounter;
  static int lives;
  static boolean altLayout = false;

  public static byte soundOn = 1;

  private static VolumeControl volumeControl;

  public Graphics graphics;

  public static int viewX;

  public static int viewY;

  public static short[] tileMap;

  /**
   * Row width in tiles used by the ledge-grab snap; it must equal 1 << `mapShift` for both index
   * forms to agree.
   */
  public int mapStride;

  public int deathLimit;

  public Image[][] sprites;

  static int currentScore;

  static int lastScore;

  /**
   * Frame counter shared by the blink and the score popup; -1 means idle and lets a new score
   * change restart the popup at 0.
   */
  static int bonus;

  static boolean flashing;

  Image footerImage = null;

  Image menuBanner = null;

  int logoY = 0;

  static int scrollOffset2 = 0;
  boolean flagCi = false;

  /**
   * The blink branch draws the sprite only on even counts, so counts 0 to 16 give nine visible
   * frames. At 18 the count is set to -2, which draws once more and then steps to -1, leaving the
   * popup idle.
   */
  private void drawScoreFlash() {
    if (flashing) {
      if (bonus >= 18) {
        flashing = false;
        bonus = -2;
      } 
      if ((bonus & 0x1) == 0)
        graphics.drawImage(sprites[1][89], screenWidth >> 1, (screenHeight >> 1) - 30, 17); 
      bonus++;
    } else {
      if (currentScore != lastScore && bonus < 0) {
        bonus = 0;
      } 
      if (bonus >= 0 && bonus < 10) {
        bonus++;
        // The popup shows only the points gained since `lastScore`, so it disappears once
        // `lastScore` catches up after ten frames.
        String str = Integer.toString(currentScore - lastScore);
        // The text is centred using 7 px per character and rises 2 px per frame above the player's
        // screen position.
        drawText(graphics, str, playerX + offsetX - viewX - (str.length() * 7 >> 1), playerY + offsetY - 24 - viewY - (bonus << 1), 30, 3);
      } else if (bonus >= 10) {
        bonus = -1;
        lastScore = currentScore;
      } 
    } 
  }

  // The last entry of each animation row holds the frame duration.
  private static void advanceAnim() {
    // Example: a row {a, b, c, 3} gives idx 3 and dur 9. Frames a, b, c load at steps 0, 3 and 6,
    // and the row ends at step 9.
    byte idx = (byte)(animFrames[actorState].length - 1);
    byte dur = (byte)(idx * animFrames[actorState][idx]);
    if (subState < idx) {
      if (animStep % animFrames[actorState][idx] == 0) {
        // Masking with 0xFF reads the signed byte as 0 to 255, so frame values above 127 survive.
        actionTimer = animFrames[actorState][subState] & 0xFF;
        subState++;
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
      subState = 0;
      actionTimer = animFrames[actorState][subState] & 0xFF;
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
      actionTimer = 1;
      animStep++;
    } else if (animStep >= 3 && animStep < 6) {
      actionTimer = 10;
      animStep++;
    } else if (animStep >= 6 && animStep < 9) {
      fallTimer = 0;
      actionTimer = 11;
      if (animStep >= 7 && hurtTimer == 8) {
        actionTimer = 172;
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
      actionTimer = 11;
      if (isGroundBelow() == 1) {
        animStep = 21;
      } else {
        playerY += findClearance(-(animStep - (animStep & 0x3) * 3));
      } 
      actionTimer = 11;
      if (animStep == 9 && hurtTimer == 8) {
        actionTimer = 172;
        animStep = 12;
      } 
      animStep++;
    } else if (animStep >= 12 && animStep < 15) {
      actionTimer = 12;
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
      actionTimer = 12;
      animStep += 3;
    } else if (animStep >= 24 && animStep < 27) {
      if (isOnGoal() == 1) {
        animStep = 30;
      } else {
        fallTimer++;
        // A fall of 18 or more frames shows frame 39. That frame also blocks the ledge hang
        // further down and leads to damage on landing.
        actionTimer = (fallTimer >= 18) ? 39 : 12;
        playerY += findClearance(6);
        if (playerY + offsetY - 48 >= deathLimit)
          state = 111; 
      } 
      if (findWallSide() < 0)
        playerX += 1 - (facing >> 1) << 2; 
    } else if (animStep >= 33) {
      if (isOnGoal() == 1) {
        actionTimer = 1;
        animStep = 0;
        actorState = 0;
        if (findWallSide() < 0) {
          int dist = -findWallSide();
          playerX += (1 - (facing >> 1)) * (18 - dist);
        } 
      } else {
        actionTimer = 12;
        playerY += findClearance(6);
      } 
    } 
    if (animStep >= 21 && animStep < 24) {
      if (isOnGoal() == 1) {
        animStep = 30;
      } else {
        actionTimer = 12;
        playerY += findClearance(6);
        if (playerY + offsetY - 48 >= deathLimit)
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
        subState = 2;
        actionTimer = animFrames[actorState][subState];
        health -= fallTimer;
        if (health < 0)
          health = 0; 
        dirty = true;
        fallTimer = 0;
        return;
      } 
      actionTimer = 10;
      animStep++;
      fallTimer = 0;
      hurtTimer = 0;
    } 
    if (hurtTimer >= 20) {
      // Counts 20 to 22 show frame 27. Past that the count drops to 18 and steps to 19, which
      // leaves this branch on the next frame.
      if (hurtTimer >= 20 && hurtTimer < 23) {
        actionTimer = 27;
      } else {
        hurtTimer = 18;
      } 
      hurtTimer++;
    } else if (animStep >= 12 && animStep < 30) {
      int hang;
      if ((hang = findPlatform()) > 0 && actionTimer != 39) {
        fallTimer = 0;
        // `findPlatform` returns 1 or 2, giving frame 46 or 46 + 128 = 174. `updateLanding` checks
        // for 174 to choose the larger climb offset.
        actionTimer = 46 + ((hang >> 1) << 7);
        animStep = 0;
        actorState = 4;
        frameCounter = 0;
        hurtTimer = 0;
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
              hurtTimer = 0;
              actorState = 15;
              animStep = 0;
              subState = 0;
              actionTimer = animFrames[actorState][subState];
            } 
            return;
          } 
        } 
      } 
    } 
    if (isBlockedAt(4) == 1)
      playerX -= 1 - (facing >> 1) << 1; 
    if (hurtTimer == 0 && fallTimer <= 10 && animStep >= 12 && animStep < 30 && 
      isBlockedAt(6) == 0 && !hasActiveTrigger() && actorState == -1)
      playerX += 1 - (facing >> 1) << 2; 
  }

  private void updateSpecialAnim() {
    if (actorState == 14) {
      if (animStep <= 6) {
        advanceAnim();
      } else if (animStep <= 9) {
        if (pendingY != 0) {
          playerX += (pendingY > 0) ? (pendingY / 3 + 1) : (pendingY / 3 - 1);
          pendingY += -((pendingY > 0) ? (pendingY / 3 + 1) : (pendingY / 3 - 1));
        } 
        playerY -= 4;
        actionTimer = animFrames[actorState][subState];
        animStep++;
      } else if (animStep <= 12) {
        if (pendingY != 0) {
          playerX += (pendingY > 0) ? (pendingY / 3 + 1) : (pendingY / 3 - 1);
          pendingY += -((pendingY > 0) ? (pendingY / 3 + 1) : (pendingY / 3 - 1));
        } 
        subState = 4;
        playerY += 16;
        actionTimer = animFrames[actorState][subState];
        animStep++;
      } else {
        actionTimer = animFrames[actorState][subState];
        if (animStep == 15) {
          actorState = 15;
          animStep = -1;
          subState = 0;
        } 
        animStep++;
      } 
    } else if (actorState == 16) {
      if (animStep <= 3) {
        subState = 0;
      } else if (animStep <= 6) {
        subState = 1;
        playerY--;
      } else if (animStep <= 9) {
        subState = 2;
        playerY--;
      } else if (animStep <= 12) {
        subState = 3;
        playerY -= 8;
      } else if (animStep > 12) {
        animStep = 29;
        actorState = -2;
      } 
      animStep++;
      actionTimer = animFrames[actorState][subState];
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
      return GameData.movingObjects[currentObject][6]; 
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
        subState = 2;
      } else {
        actorState = -1;
        animStep = 30;
      } 
      fallTimer = 0;
      return;
    } 
    fallTimer++;
    if (fallTimer >= 12) {
      actionTimer = 39;
    } else if (actionTimer != 12) {
      actionTimer = 12;
      fallTimer = 0;
    } 
    playerY += findClearance(6);
    if (playerY + offsetY - 48 >= deathLimit)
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
    if ((hang = findPlatform()) > 0 && animStep >= 21 && actionTimer != 39) {
      fallTimer = 0;
      actionTimer = 46 + ((hang >> 1) << 7);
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
    frameCounter = 0;
    if (animStep < 3) {
      subState = 0;
      if (animStep == 0) {
        offsetX += 1 - (facing >> 1) << 3;
        offsetY -= 32;
      } 
    } else if (animStep < 6) {
      subState = 1;
      if (animStep == 3)
        offsetX += 1 - (facing >> 1) << 3; 
    } else if (animStep < 9) {
      if (animStep == 6)
        offsetX += 1 - (facing >> 1) << 3; 
      subState = 2;
    } else if (animStep < 12) {
      subState = 3;
      offsetX += 1 - (facing >> 1);
    } 
    if (animStep == 9) {
      playerY = (playerY >> 3 << 3) + 3;
      // When not standing on ground, `isOnGoal` returns 0, so this adds 4 to the vertical offset.
      offsetY += (isOnGoal() ^ 1) << 2;
    } 
    if (animStep >= 12 && animStep < 16) {
      // A solid tile above the head picks frame 3 instead of frame 4.
      subState = (byte)(4 - isGroundBelow());
      offsetY += 8;
      playerY -= 8;
      if (animStep > 12) {
        int dir = (1 - (facing >> 1)) * 9;
        playerX += dir;
        offsetX -= dir;
      } 
    } 
    actionTimer = animFrames[actorState][subState];
    if (animStep >= 16) {
      subState = 4;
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
      frameCounter = 0;
      int dir = 1 - (facing >> 1);
      playerY = (playerY >> 3 << 3) + 2;
      if (actionTimer == 174) {
        offsetX += dir * (12 - (facing >> 1));
        offsetY += 12;
      } else {
        offsetX += dir << 2;
      } 
      animStep++;
      // Only state 4 spends energy, and only while the energy is above `dir * 40`.
      if (actorState == 4 && energy > dir * 40)
        energy = (byte)(energy - dir); 
      advanceAnim();
      return;
    } 
    frameCounter = 0;
    if ((actionTimer == 174 || actionTimer == 28) && animStep < 12) {
      if (animStep >= 4) {
        if (animStep < 7) {
          actionTimer = 28;
        } else if (animStep < 10) {
          actionTimer = 174;
        } 
      } else {
        actionTimer = 174;
      } 
    } 
    if (animStep <= 10)
      animStep++; 
    // Slide the view offset back towards its resting position.
    if (offsetY != 104) {
      frameCounter = 0;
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
      frameCounter = 0;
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

  private static void setVolumeLevel(int lev) {
    try {
      for (int i = 0; i < GameData.sounds.length; i++) {
        // Gain rises 25 per level from a base of 5. Level 2 gives gain 55 and volume level 20.
        GameData.sounds[i].setGain(lev * 25 + 5);
        volumeControl.setLevel(lev * 10);
      } 
    } catch (Exception e) {}
  }

  private void drawLabeledText(Graphics g, String left, String right) {
    if (state == 0) {
      drawText(g, left, 10, getHeight() - 10, 30, 3);
      g.setColor(0);
    } else if (altLayout) {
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
      drawAnimatedMenu2(g); 
    if (state == 3) {
      drawTitleScreen(g);
      g.setColor(-1);
      g.drawString("Press any Key", 60, getHeight() - 20, 20);
    } else if (state == 4) {
      drawAllWoodenMenu2(g);
      drawMenuColumn(g, 0, "", 0);
      g.setColor(255, 255, 255);
      drawLabeledText(g, strings[5][3], "");
      this.flagCi = false;
    } else if (state == 5) {
      drawAllWoodenMenu2(g);
      drawMenuColumn(g, 1, strings[0][0], 15);
      drawLabeledText(g, strings[5][3], strings[5][0]);
    } else if (state == 6) {
      drawScrollList(g, hints);
      drawAllWoodenMenu2(g);
      drawText(g, strings[0][2], screenWidth / 2 + 100, 258, 44, 3);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 7) {
      drawAllWoodenMenu2(g);
      drawHighScores(g);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 8) {
      drawAllWoodenMenu2(g);
      drawMenuColumn(g, 4, strings[0][4], 15);
      drawLabeledText(g, strings[5][3], strings[5][0]);
    } else if (state == 9) {
      drawScrollList(g, helpLines);
      drawAllWoodenMenu2(g);
      drawText(g, strings[0][5], screenWidth / 2 + 100, 258, 17, 3);
      drawLabeledText(g, "", strings[5][0]);
    } else if (state == 11) {
      drawMenuColumn(g, 2, "", 0);
      drawLabeledText(g, strings[5][3], strings[5][4]);
    } else if (state == 12) {
      drawMenuColumn(g, 3, "", 15);
      drawLabeledText(g, strings[5][3], "");
    } else if (state == 13) {
      g.drawImage(this.footerImage, 0, this.logoY + this.menuBanner.getHeight() + 10, 20);
      drawText(g, strings[6][5], screenWidth / 2 + scrollOffset2 + getWidth(), 110, 17, 1);
      drawLabeledText(g, strings[6][7], strings[6][8]);
    } else if (state == 14) {
      drawAllWoodenMenu2(g);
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
        // State 20 draws nothing. It starts a new game with 10 lives and moves straight on to
        // state 50.
        state = 50;
        lives = 10;
        cutsceneCounter = 1;
        cursor = 0;
        System.out.println(" level is now " + level);
      } else if (state == 21) {
        drawNameEntry(g);
        drawLabeledText(g, strings[5][5], strings[6][0]);
      } 
    } 
  }
}
