/*
 * Runs a full-screen MIDP canvas as a state machine keyed on the static byte state. paint draws
 * the screen for the current state and often moves it on: logo, sound prompt, language menu,
 * loading bar, credits, cutscenes, level view and score tally. keyPressed, keyRepeated and
 * keyReleased read the same state to decide how input changes it. Nearly all fields are static and
 * shared with other methods. Counters such as animStep and frameCounter2 are reused by several
 * states, so every transition resets the ones the next state expects. Other states are drawn by
 * drawScreenState, and some input is passed to handleKey, handleKey2 or handleKey3.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

  GameMIDlet midlet;
  public static int screenWidth, screenHeight;
  static int frameCounter = 0;
  DirectGraphics directGraphics;
  static Sound sound;
  public static byte[] buffer = new byte[1000];

  /**
   * Current screen. Negative values are startup and cutscene screens and 0 is the level view. Any
   * value from 1 to 20 without its own case sends key presses to handleKey.
   */
  public static byte state = 0;
  /**
   * Holds the screen that was showing when the level is paused into state 12.
   */
  public static byte lastStatus = 0;
  public static int menuIndex;
  public static byte flagByte = 0;
  public static short bgOffset;
  public static short cutX;
  /**
   * Number of frames a dialog page stays up before it scrolls one line; it is copied into originY
   * each time the page advances.
   */
  public static short originX = 50;
  public static short originY = 50;
  /**
   * Index of the first dialogue line shown; linesPerPage lines are drawn starting here.
   */
  public static byte pad = 0;
  public static byte linesPerPage = 3;

  String message;
  public static boolean flagged2;
  Thread gameThread;
  public static byte inputMode = 6;

  static int frameCounter2 = 0;
  static Image[] images;

  /**
   * Index i matches menuIndex in the language menu. The array is set to null once loading starts,
   * so state -99 must not be drawn after state 1.
   */
  static String[] languageNames =                   {"ENGLISH", "GERMAN", "FRENCH", "ITALIAN", "SPANISH"};

  static int currentLanguage;
  static String[][] strings;
  static String[][] dialogues;
  static String[] credits;
  static String playerName = "";
  char currentChar = ' ';
  long lastTime;
  boolean ready;

  static int multiplier;
  static int animStep;
  static byte subState;
  static int offsetX;
  static int offsetY;
  static int blinkTimer;
  /**
   * In the level, any value of 0 or more makes movement keys do nothing.
   */
  static byte lastDir = -1;
  static int imageIndex;
  static int currentObject;
  static boolean dirty;
  static int playerX;
  static int playerY;
  static int actorState;
  static byte choice;
  static byte cursor;
  static byte fallTimer;
  static int countK;
  static int lives;
  static int cutsceneCounter;
  static boolean altLayout = false;
  static int cutsceneIndex;

  static byte charIndex = 0;
  static byte fireState = 0;
  public static byte soundOn = 1;
  public static int bonus2;
  public static int bonusCount2;
  private Image backImage;
  public Image[][] sprites;
  public Image javaPoweredLogo;

  static int currentScore;
  static int hitCount;
  static int combo;
  static long lastTick;
  static boolean showDialog;
  static int deathCount;
  boolean cursorBlink = false;
  boolean pauseRequested = false;
  boolean flagged = false;
  /**
   * Set to 1 by a press in the level view; keyReleased does nothing unless it is 1, and a second
   * press while it is 1 goes to handleKey2.
   */
  int keyHeld = 0;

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
          // The logo stays up for 36 paints, after which the sound prompt follows.
          animStep++;
          if (animStep > 35) {
            animStep = 0;
            state = -97;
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
          // frameCounter2, so it is 120 px tall at 0 and has no height at 120, which reveals the
          // image from the bottom up.
          int[] xPoint = {23, 151, 151, 23};
          int[] yPoint = {43, 43, 163 - frameCounter2, 163 - frameCounter2};
          directGraphics.fillPolygon(xPoint, 0, yPoint, 0, 4, 0x88000000);
          animStep++;
          // (animStep & 6) == 0 only when animStep mod 8 is 0 or 1. For example, animStep 8 and 9
          // each add one, so frameCounter2 grows on 2 of every 8 paints.
          if ((animStep & 6) == 0) {
            frameCounter2++;
          }
          // The prompt text is drawn only on even paints, so it blinks.
          if ((animStep & 1) == 0) {
            graphics.setColor(0xff0000);
            graphics.drawString(strings[6][14], screenWidth >> 1, screenHeight - 30, 17);
          }

          // The game starts only once flagged2 is set and the overlay is fully gone. It then
          // enters state 3, starts music, drops the midlet.thread reference and gives gameThread
          // top priority.
          if (flagged2) {
            if (frameCounter2 >= 120) {
              state = 3;
              playMusic();
              midlet.thread = null;
              gameThread.setPriority(Thread.MAX_PRIORITY);
            }
          }
          return;
        // State 20 falls through to 100, which draws the same picture. frameCounter2 is never
        // advanced here, so the overlay stays at its current height, and animStep wraps after 100.
        case 20:

        case 100:
          graphics.setColor(0, 0, 0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.drawImage(images[1], screenWidth >> 1, screenHeight >> 1, 3);
          xPoint = new int[]{23, 151, 151, 23};
          yPoint = new int[]{43, 43, 163 - frameCounter2, 163 - frameCounter2};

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
          int s2 = (screenWidth >> 1) - 40;

          // The key handlers set frameCounter2 to -6 when entering state 1. The first paint draws
          // the loading picture and the bar outline. The next paint, at -4, starts midlet.thread
          // at top priority, lowers this canvas's thread and begins counting from 0.
          if (frameCounter2 == -6) {

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(Image.createImage("/il"), screenWidth >> 1, (screenHeight >> 1) - 5, 3);
            graphics.setColor(0xffff00);

            graphics.drawRect(s2 - 1, 220, 82, 5);
            frameCounter2 = -4;

          } else if (frameCounter2 == -4) {

            languageNames = null;


            midlet.thread.setPriority(Thread.MAX_PRIORITY);
            gameThread.setPriority(Thread.MIN_PRIORITY);
            midlet.thread.start();
            frameCounter2 = 0;
          }

          // Adds 4 at most once per 100 ms of wall time, so the bar fills its 80 px in no fewer
          // than 20 ticks, about two seconds.
          if ((System.currentTimeMillis() - lastTick) / 100 >= 1) {
            lastTick = System.currentTimeMillis();

            if (frameCounter2 >= 0) {
              frameCounter2 += 4;
            }
          }


          animStep++;
          if ((animStep & 1) == 0) {
            graphics.setColor(0xff0000);
            if (strings[6][14] != null) {
              graphics.drawString(strings[6][14], screenWidth >> 1, screenHeight - 30, 17);
            }
          }

          // When the bar is full, frameCounter2 is clamped at 80 and the sound label strings[3][1]
          // is copied from strings[4]. Index 1 is used when sound is on and index 0 when it is
          // off.
          if (frameCounter2 >= 80) {
            state = -124;
            animStep = 0;
            frameCounter2 = 80;
            if (soundOn == 1) {
              strings[3][1] = strings[4][1];
            } else {
              strings[3][1] = strings[4][0];
            }
          }

          graphics.setColor(0xff0000);
          graphics.fillRect(screenWidth / 2 - 40, 221, frameCounter2, 4);


          graphics.setColor(0, 0, 0);
          for (int i = 0; i <= 25; i++) {
            graphics.drawLine(s2 + (i << 2), 221, s2 + (i << 2), 224);
          }

          break;

        case -124:
          // One paint passes before the credits. frameCounter2 is still 80 here, which the credits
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
          if (frameCounter2 >= 30) {
            frameCounter2 = 0;
          }

          // Counts whole seconds. After 8 of them, the game starts if flagged2 is set; otherwise
          // it moves to the reveal screen with frameCounter2 at 10 and waits there for flagged2.
          if ((System.currentTimeMillis() - lastTick) / 1000 >= 1) {
            lastTick = System.currentTimeMillis();
            frameCounter2++;
          }

          if (frameCounter2 >= 8) {
            if (flagged2) {
              state = 3;
              playMusic();
              midlet.thread = null;

              gameThread.setPriority(Thread.MAX_PRIORITY);
            } else {
              frameCounter2 = 10;
              animStep = 0;
              state = -123;
            }
          }

          break;


        // cutscene
        case 44:
          drawCutscene(graphics);
          break;

        case 50:
          if (altLayout) {
            paintMenu(graphics);
          } else {
            drawCutscene2(graphics);
          }
          break;


        case 51:
          // The tally is drawn once, because animStep is set to 2 at the end and later paints
          // return early, leaving the last image on screen.
          if( animStep> 1)return;

          int initiallyEnemies=0;
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);

          // Counts how many of the first countK enemies have -1000 in column 1.
          for(int i=0;i<countK;i++)
            if(EntityManager.enemies[i][1]==(short)-1000)initiallyEnemies++;

          drawText(graphics, strings[7][0], (screenWidth / 2 + 40), 40, 17, 3);
          drawText(graphics, strings[7][1] + message, (screenWidth / 2 + 40), 60, 17, 1);

          drawText(graphics, strings[7][2] + Integer.toString(initiallyEnemies), (screenWidth / 2 + 40), 75, 17, 1);

          drawText(graphics, strings[7][3] + Integer.toString(EntityManager.bonusCount), (screenWidth / 2 + 40), 90, 17, 1);

          drawText(graphics, strings[7][4] + Integer.toString(multiplier * 10), (screenWidth / 2 + 40), 105, 17, 1);


          drawText(graphics, strings[7][5] + Integer.toString(deathCount), (screenWidth / 2 + 40), 120, 17, 1);
          int bonus=0;

          // Bonus by combo: 0 or 1 gives 500, 2 gives 400, 3 gives 200, 4 gives 100, and 5 or more
          // gives 0.
          if (combo < 6)
           {
            if (combo < 2)
              bonus = 500;
            else if (combo < 3)
              bonus = 400;
            else if (combo < 4)
              bonus = 200;
            else if (combo < 5)
              bonus = 100;
          }

          drawText(graphics, strings[7][6] + Integer.toString(bonus), (screenWidth / 2 + 40), 135, 17, 1);

          // lives is a one-shot flag, set to 1 by whoever enters this screen, so the score is
          // added only once. For example, multiplier 110, deathCount 2 and combo 1 add 1100 - 200
          // + 500 = 1400.
          if (lives > 0) {
            currentScore += (multiplier * 10);            currentScore -= (deathCount * 100);    currentScore += (bonus);
            hitCount += currentScore;
            lives=0;
          }

          drawText(graphics, strings[7][7] + Integer.toString(hitCount), (screenWidth / 2), 150, 17, 1);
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
                int l = 0;
                if (cutsceneIndex > 2) {
                  l = cutsceneIndex - 2;
                }

                for (fireState = 0; fireState < cutsceneIndex && fireState < 2; fireState++) {
                  drawText(graphics, dialogues[14][l], 22, 175 + fireState * 9, 2);
                  l++;
                }

                drawText(graphics, dialogues[14][cutsceneIndex].substring(0, charIndex), 22, 175 + fireState * 9, 2);

                Thread.sleep(100);
              } catch (Exception e) {
                System.out.println("Exception in last cutScene:" + e.toString());
              }

              charIndex++;
              // When a line is complete, the next one starts. After the last line, animStep moves
              // past 40 so the slide resumes.
              if (charIndex > dialogues[14][cutsceneIndex].length()) {
                if (cutsceneIndex < dialogues[14].length - 1) {
                  charIndex = 0;
                  cutsceneIndex++;
                  fireState++;
                } else {
                  cutsceneIndex = 0;
                  fireState = 0;
                  charIndex = 0;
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
            // The final frame is held for 50 paints, then the tally screen opens with lives set to
            // 1 so it adds the score once.
            if (animStep < 1050) {
              animStep++;
            } else {

              state = 51;
              animStep = 0;
              menuIndex = 0;
              lives = 1;
            }
          }
          break;

        // level rendering
        case 0:

          // The background is shifted left by blinkTimer.
          graphics.drawImage(backImage, 0-blinkTimer, 0, 20);
          
          try {

            // The dialog or HUD strip is redrawn only when dirty is set, and dirty is cleared
            // afterwards.
            if (dirty) {
              int yOffset = 38;

              // A dialog box appears only when bgOffset points to an item whose column 0 is 16 and
              // column 5 is 1. Otherwise the HUD is drawn, but only on screens wider than 128 px.
              if (bgOffset < 0 || EntityManager.items[bgOffset][0] != 16 || EntityManager.items[bgOffset][5] != 1) {
                if (screenWidth > 128) {
                  drawHud(graphics);
                  showDialog = true;
                }
              } else {
                byte l = 0;

                graphics.setColor(0);
                graphics.fillRect(0, screenHeight - 55 - 0, screenWidth, 79);
                graphics.setColor(0xd27b4e);
                graphics.drawRect(1, screenHeight - 55 - 0, screenWidth - 3, 77);

                // Dialogs of one or two lines sit lower, 25 or 30 px from the bottom instead of
                // 38.
                if (dialogues[EntityManager.items[bgOffset][4]].length <= 2) {
                  yOffset = dialogues[EntityManager.items[bgOffset][4]].length == 1 ? 25 : 30;
                }

                // Draws at most linesPerPage lines from pad, 9 px apart.
                for (int i = pad; i < dialogues[EntityManager.items[bgOffset][4]].length && i < pad + linesPerPage; i++) {
                  drawText(graphics, dialogues[EntityManager.items[bgOffset][4]][i], screenWidth >> 1, screenHeight - yOffset + l * 9, 17, 3);

                  l++;
                }

                showDialog = false;
              }
              dirty = false;
            }

            // dialog longer than one page scrolls to the next lines after a delay
            if (bgOffset >= 0 && EntityManager.items[bgOffset][0] == 16
                && EntityManager.items[bgOffset][5] == 1 && dialogues[EntityManager.items[bgOffset][4]].length > linesPerPage) {

              // originY counts down frames. At 0 the page advances one line and wraps to the start
              // when the last line would pass the end. For example, with 5 lines and 3 per page,
              // pad goes 0, 1, 2, then 3 needs 6 > 5 so it returns to 0.
              if (originY > 0) {
                originY--;
              } else {

                pad++;

                if ((pad + linesPerPage) > dialogues[EntityManager.items[bgOffset][4]].length) {
                  pad = 0;
                }

                dirty = true;
                originY = originX;
              }
            }

            // message is drawn only while the HUD path is active and combo is below 60.
            if (showDialog && combo < 60) {
              graphics.setColor(0);
              graphics.fillRect(5, screenHeight - 8, 40, 8);
              drawText(graphics, message, 5, screenHeight - 8, 20, 1);

            }
            drawLabeledText(graphics, "", "");
          } catch (Exception e) {
            // Any exception while drawing clears bgOffset, so later frames take the HUD path
            // instead of the dialog.
            bgOffset = -1;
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
          frameCounter2 = -6;
          state = 1;
          if (menuIndex != currentLanguage) {
            currentLanguage = menuIndex;
            saveLanguage();
          }
        }



        break;

      case -97:
        // -5 and -6 choose Yes (sound on) and -7 chooses No; other keys are ignored. Both choices
        // load with language 0 and then call initResources and initSettings.
        if (keyCode == -5 || keyCode == -6) {
          animStep = 0;
          soundOn = 1;
        } else if (keyCode == -7) {
          animStep = 0;
          soundOn = 0;
        } else {
          return;
        }
        frameCounter2 = -6;
        state = 1;
        currentLanguage = 0;
        initResources();
        initSettings();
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
            pauseRequested = false;
            flagged = false;
            break;
          case -6:
            frameCounter = 0;
            return;

          default:
            // Keys are ignored while lastDir is 0 or more, or during the first 13 steps of
            // actorState 4.
            if (lastDir >= 0 || (actorState == 4 && animStep < 13)) {
              frameCounter = 0;
              return;
            }
        }

        // A press while another key is held goes to handleKey2 instead.
        if (keyHeld != 0) {
          handleKey2(keyCode);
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
            frameCounter = 0;
            return;

          // States -1 and 24 accept only keypad 5 or FIRE, then fall through to the walking
          // states.
          case -1:
          case 24:
            if (keyCode != 53 && getGameAction(keyCode) != Canvas.FIRE) {
              frameCounter = 0;
              return;
            }
          case 0:
          case 1:
          case 2:
            // Keypad 4 and 6, or codes -3 and -4, start movement by setting actorState to 1 with
            // its counters at 0.
            if (keyCode == 52 || keyCode == 54 || keyCode == -3 || keyCode == -4) {
              choice = 0;
              actorState = 1;
              animStep = 0;
              subState = 0;
            }

          default:

        }

        // Soft keys and keypad codes are stored raw, and all other keys as game actions. MIDP game
        // actions are small positive values, so the two kinds never overlap.
        switch (keyCode) {
          case -7:
          case -6:
          case 35:
          case 42:
          case 48:
          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 56:
          case 57:
            frameCounter = keyCode;
            break;

          default:
            frameCounter = getGameAction(keyCode);
        }
        imageIndex = frameCounter;
        break;

      case 3:
        // Any key here sets the sound label, stops music and switches inputMode to 0.
        strings[3][1] = strings[4][soundOn];
        stopMusic();

        inputMode = 0;
        cursorBlink = true;
        frameCounter = 0;
        break;

      // These screens ignore keys apart from clearing frameCounter.
      case -2:
      case 2:

      case 20:
      case 100:
        frameCounter = 0;
        break;

      case 21:
        handleKey2(keyCode);
        break;
      case 50:
      case 51:

        handleKey3(keyCode);
        break;


      case 44:
        // -7 skips the cutscene, with lives set to 1 so the next tally adds the score once.
        if (keyCode == -7) {
          state = 50;
          cutsceneCounter = 10;
          lives = 1;
          cursor = 0;
        }
        break;


      case 111:

        animStep = 0;
        menuIndex = 0;

        // Continue: clears the level markers, rebuilds the map and round, centres the view on the
        // player, restarts music and sets multiplier to 110.
        if (keyCode == -6 || keyCode == -5) {
          lastDir = -1;
          currentObject = -1;
          bgOffset = -1;
          fallTimer = 0;
          bonusCount2 = 1;
          bonus2 = 1;
          loadMapLayout();
          resetRound();
          bonusCount2 = 1;
          bonus2 = 1;
          placeTiles();
          setViewPosition(playerX, playerY);
          state = 0;
          playMusic();
          multiplier = 110;
          dirty = true;
          EntityManager.animating = true;

          if (offsetY == -96) {
            offsetX = screenWidth >> 1;
            offsetY = screenHeight >> 1;
          }
        } else if (keyCode == -7) {
          currentScore -= (deathCount * 100);
          hitCount += currentScore;

          if (makeRoomForScore()) {
            playerName = "";
            currentChar = ' ';
            state = 21;
            frameCounter = 0;
          } else {
            state = 4;
          }
        }
        break;


      default:

        if (state >= 1 && state <= 20) {
          handleKey(keyCode);
        }
    }

  }

  protected final void keyRepeated(int keyCode) {
    // Repeats are sent to handleKey for states 1 to 25, a wider range than keyPressed uses, so
    // held keys in state 21 reach handleKey rather than handleKey2.
    if (state >= 1 && state <= 25) {
      handleKey(keyCode);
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
      subState = 0;
    }

    // Clears the recorded key, so the level stops acting on it.
    choice = 0;
    frameCounter = 0;
    imageIndex = 0;
  }
}
