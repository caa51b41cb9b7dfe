/*
 * Runs the per-frame view update and drawing for a full-screen canvas, with almost all game state
 * held in static fields that other classes such as GameData read and write. Each frame the
 * horizontal look-ahead is eased toward the facing direction, the view is scrolled to the player
 * plus that look-ahead, and GameData is asked to prepare, draw and update objects before overlays
 * are drawn on top. Scripted intro and outro sequences advance one step per call through animStep
 * and hand control back by resetting state. HUD, countdown gauge, visibility culling and an
 * elapsed-time clock draw from the same shared fields.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    GameMIDlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    static int frameCounter = 0;
    DirectGraphics directGraphics;
    static Sound sound;
    /**
     * Fixed 1000-byte scratch area shared through a public static reference.
     */
    public static byte buffer[] = new byte[1000];
    public static byte state = 0;
    public static short bgOffset;
    public static byte pad = 0;
    public static byte linesPerPage = 3;
    String message;
    public static boolean flagged2;
    Thread gameThread;
    /**
     * Starts at 5 and is never changed by the code shown here.
     */
    static byte fps = 5;
    static byte cursor2;
    public static byte inputMode = 6;
    static int frameCounter2 = 0;
    static Image images[];
    /**
     * Default score table, kept in descending order.
     */
    static int highScores[] = {
        10000, 7500, 5000, 2500, 1000
    };
    /**
     * Ranges up to 110: drawHud covers 110 minus this many pixels of the gauge, and each finished
     * outro adds 16 up to that cap.
     */
    static int gaugeLevel;
    
    /**
     * Animation step index.
     */
    static int animStep;
    static byte subState;
    /**
     * Sprite id passed to drawSprite for the actor body, and the key that drawLineSegment and
     * drawOutline use to pick their shape rows.
     */
    static int actionTimer;
    /**
     * Rows of four bytes (x1, y1, x2, y2), with x measured from 24 so that it can be mirrored
     * around the actor.
     */
    static byte shapeLines[][];
    /**
     * Rows of 24 to 32 bytes, read as groups of four line coordinates by drawOutline, again with x
     * measured from 24.
     */
    static byte shapeData[][];
    /**
     * Added to playerX and playerY wherever the actor and its overlays are drawn.
     */
    static int offsetX;
    static int offsetY;
    /**
     * Overlay drawn with the action sprite:
     * 1 = line segment
     * 2 = outline
     */
    static int attackState;
    /**
     * Width in pixels of the filled part of the 12-pixel HUD bar, so it should stay between 0 and
     * 12.
     */
    static int barFill = 0;
    /**
     * Row of GameData.items read by playIntroStep to choose attackState; -1 until one is set.
     */
    static int itemSlot = -1;
    
    /**
     * Effect sprite to draw next; reset to 0 once drawn.
     */
    static byte animPhase = 0;
    static byte bonusCount;
    GameData gameData;
    /**
     * Count of 8-degree wedges filled on the countdown gauge; -1 means none yet, and the first
     * tick brings it to 0.
     */
    static byte arcStep = -1;
    /**
     * Phase counter for the countdown gauge: negative means inactive, 0 to 19 slides it in, 20 to
     * 7999 counts down, and 8000 upward slides it out.
     */
    static int pendingIndex = -1;
    /**
     * Frames per countdown wedge; reset to 15 when the gauge leaves the screen.
     */
    static int tickInterval = 15;
    /**
     * Set whenever item or stage state changes here, so that other code can react on its next
     * pass.
     */
    static boolean dirty;
    static int playerX;
    static int playerY;
    /**
     * Starts at 7; updatePlayer2 runs the item countdown logic only for levels below 6.
     */
    static int level = 7;
    
    static int actorState;
    
    /**
     * Player's facing direction: 0 = right, 4 = left
     */
    static byte facing;
    
    /**
     * Horizontal look-ahead added to the view position.
     */
    static byte energy;
    /**
     * Vertical offset added to the view target; it decays by 4 each frame in updatePlayer2.
     */
    static byte cursor;
    static int itemCount;
    static int enemyCount;
    
    static int chestCount;
    static int boxCount;
    public Graphics graphics;
    public static int viewX;
    public static int viewY;
    public Image sprites[][];
    
    /**
     * Seconds part of the clock kept by updateClock, wrapped back to 0 at 60.
     */
    static int keys;
    /**
     * Minutes part of the clock kept by updateClock.
     */
    static int combo;
    /**
     * Time in milliseconds of the last counted second.
     */
    static long lastTick;
    
    /**
     * Eases the look-ahead, scrolls, runs GameData's frame in prepare, draw, update and
     * draw-actors order, then drives the countdown on item row itemCount-2 for levels below 6; any
     * exception prints the current clock text instead.
     */
    private void updatePlayer2() {
        try {
            // When facing right, the look-ahead jumps up by 4 toward 32, or above 32 drifts down
            // by 1; in actorState 4 it creeps up to 40. Facing left mirrors this with negative
            // values, so turning from -32 to the right takes 16 frames to reach 32.
            if (facing == 0) {
                if (actorState != 4) {
                    if (energy < 32) {
                        energy += 4;
                    } else if (energy > 32) {
                        energy--;
                    }
                } else if (energy < 40) {
                    energy++;
                }
            } else if (facing == 4) {
                if (actorState == 4) {
                    if (energy > -40) {
                        energy--;
                    }
                } else if (energy > -32) {
                    energy -= 4;
                } else if (energy < -32) {
                    energy++;
                }
            }
            // The offset is held rather than decayed on frames 56 and 6 of frameCounter.
            if (frameCounter != 56 && frameCounter != 6) {
                cursor = cursor <= 0 ? 0 : (byte) (cursor - 4);
            }
            // The target sits 20 pixels above playerY, plus any remaining vertical offset.
            scrollView((playerX + energy), playerY - 20 + cursor);
            gameData.prepareFrame();
            gameData.drawObjects();
            gameData.updateObjects();
            gameData.drawActors();
            if (level < 6) {
                if (pendingIndex >= 0) {
                    // While the countdown runs, the item's column 5 is raised once, with bgOffset
                    // pointing at the row, and column 8 is counted down each frame; when it
                    // reaches 0, column 5 drops back to 0.
                    drawTimerGauge();
                    if (GameData.items[itemCount - 2][5] == 0) {
                        bgOffset = (short) (itemCount - 2);
                        GameData.items[itemCount - 2][5] = 1;
                        dirty = true;
                    }
                    if (GameData.items[itemCount - 2][8] > 0) {
                        GameData.items[itemCount - 2][8]--;
                    } else {
                        GameData.items[itemCount - 2][5] = 0;
                        dirty = true;
                    }
                } else if (GameData.items[itemCount - 2][5] == 1) {
                    GameData.items[itemCount - 2][5] = 0;
                    dirty = true;
                }
            }
        } catch (Exception e) {
            System.out.println(message);
        }
    }
    
    /**
     * Updates the view offset and the game data, then paints the sprites.
     */
    private void updateAndPaint() {
        // Same look-ahead easing as in updatePlayer2, but the vertical offset is not decayed here.
        if (facing == 0) {
            if (actorState != 4) {
                if (energy < 32) {
                    energy += 4;
                } else if (energy > 32) {
                    energy--;
                }
            } else if (energy < 40) {
                energy++;
            }
        } else if (facing == 4) {
            if (actorState == 4) {
                if (energy > -40) {
                    energy--;
                }
            } else if (energy > -32) {
                energy -= 4;
            } else if (energy < -32) {
                energy++;
            }
        }
        scrollView((playerX + energy), playerY - 20 + cursor);
        gameData.refreshObjects();
        gameData.drawActors();
        // Cleared between drawActors and drawObjects, so only the later GameData calls see it as
        // false.
        GameData.animating = false;
        gameData.drawObjects();
        gameData.prepareFrame();
        paintSprites();
    }

    /**
     * Paints the current action sprite, its line overlay and any pending effect.
     */
    private void paintSprites() {
        drawSprite(playerX + offsetX, playerY + offsetY, actionTimer, 0, facing);
        // Only values 1 and 2 draw an overlay; 0 and any other value draw the sprite alone.
        if (attackState == 1) {
            drawLineSegment(graphics);
        } else if (attackState == 2) {
            drawOutline(graphics);
        }
        if (animPhase > 0) {
            drawEffect();
        }
    }
    
    /**
     * Culls GameData's enemies, boxes, moving objects and items to those near the view, storing
     * their row indices in fresh lists that replace GameData's lists only after the whole scan
     * succeeds.
     */
    private static void buildVisibleLists() {
        try {
            short enemies[][] = GameData.enemies;
            short items[][] = GameData.items;
            short chests[][] = GameData.movingObjects;
            short boxes[][] = GameData.boxes;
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
                if (i < chestCount && chests[i][1] >= from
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
            GameData.enemyIds = visibleEnemyIds;
            GameData.boxIds = visibleBoxIds;
            GameData.movingIds = visibleChestIds;
            GameData.itemIds = visibleItemIds;
            return;
        } catch (Exception e) {
            System.out.println("prepare error " + e);
        }
    }
    
    /**
     * Plays one frame of a scripted sequence, drawing a back sprite, the actor and a front sprite,
     * whose offsets change every three steps; any exception is swallowed and the frame is skipped.
     */
    private void playIntroStep() {
        try {
            int frontId = 0;
            int backId = 0;
            int frontDx = 0;
            int frontDy = 0;
            int backDx = 0;
            int backDy = 0;
            int drawFlip = facing;
            if (animStep < 3) {
                actionTimer = 29;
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
                    actionTimer = 0;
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
                // Ends the sequence: attackState becomes 1 or 2 from the low bit of the selected
                // item's column 0, and actorState becomes 19 on ground, otherwise 17 for
                // attackState 1 and 34 - 3 = 31 for attackState 2.
                state = 0;
                animStep = 0;
                subState = 0;
                attackState = 1 + (GameData.items[itemSlot][0] & 1);
                if (attackState > 2) {
                    attackState = 1;
                }
                actorState = isGroundBelow() == 1 ? 19 : attackState * 17 - (attackState ^ 1);
                dirty = true;
            }
            // After the reset this leaves animStep at 1, not 0.
            animStep++;
            drawSprite(playerX + offsetX + backDx, playerY + offsetY + backDy, backId, 1, drawFlip);
            drawSprite(playerX + offsetX, playerY + offsetY, actionTimer, 0, facing);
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
    private void playOutroStep() {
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
                frameCounter = 0;
                // Set to -1 so that the increment below leaves it at 0 for the next sequence.
                animStep = -1;
                // For example, 50 becomes 66, while 94 and above are clamped to 110.
                gaugeLevel = gaugeLevel <= 94 ? gaugeLevel + 16 : 110;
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
            frameCounter = 0;
            animStep = -1;
            gaugeLevel = gaugeLevel <= 94 ? gaugeLevel + 16 : 110;
            dirty = true;
            actorState = 0;
        }
    }
    
    /**
     * Draws the one-shot effect chosen by animPhase at an offset from the actor, mirrored by
     * facing, and then clears animPhase so that it is drawn only once.
     */
    private void drawEffect() {
        int drawFlip = facing;
        int id = 153;
        int dx = 0;
        int dy = 0;
        switch (animPhase) {
            case 1: // '\001'
                id = 153;
                dx = 16;
                dy = -4;
                // Phases 1 to 4 draw with the opposite facing, while phases 5 and 6 keep the
                // actor's own.
                drawFlip = facing ^ 4;
                break;

            case 2: // '\002'
                id = 153;
                dx = 14;
                dy = 12;
                drawFlip = facing ^ 4;
                break;

            case 3: // '\003'
                id = 153;
                dx = 16;
                dy = 2;
                drawFlip = facing ^ 4;
                break;

            case 4: // '\004'
                id = 153;
                dx = 16;
                dy = 16;
                drawFlip = facing ^ 4;
                break;

            case 5: // '\005'
                id = 153;
                dx = 4;
                dy = -8;
                break;

            case 6: // '\006'
                id = 153;
                dx = 0;
                dy = 16;
                break;

            case 7: // '\007'
                id = 166;
                dx = 6;
                dy = 12;
                // Gives facing + 3, which is 3 when facing right and 7 when facing left.
                drawFlip = 1 + drawFlip + 2;
                // The factor 1 - (facing >> 1) is 1 for facing 0 and -1 for facing 4, so dx 6
                // becomes -6 when facing left.
                drawSprite(playerX + offsetX + dx * (1 - (facing >> 1)), playerY + offsetY + dy, id, 1, drawFlip);
                animPhase = 0;
                return;
        }
        drawSprite(playerX + offsetX + (1 - (facing >> 1)) * dx, playerY + offsetY + dy, id, 1, drawFlip);
        animPhase = 0;
    }
    
    /**
     * Draws one line, or four for some actions, from shapeLines for the current actionTimer,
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
        
        switch (actionTimer) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                id = actionTimer;
                break;

            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
                id = actionTimer + 24;
                break;

            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
                id = actionTimer + 16;
                break;

            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
                id = actionTimer - 9;
                break;

            // These states draw four consecutive lines starting at the chosen row.
            case 19: // '\023'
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

            case 22: // '\026'
                id = 33;
                break;

            case 24: // '\030'
                id = 36;
                break;

            case 25: // '\031'
                id = 37;
                break;

            case 29: // '\035'
            case 30: // '\036'
                id = actionTimer - 15;
                break;

            case 32: // ' '
                id = 20;
                break;

            case 33: // '!'
                id = 34;
                break;

            case 34: // '"'
                id = 35;
                break;

            case 38: // '&'
                id = 38;
                break;

            case 39: // '\''
                id = 39;
                break;

            case 44: // ','
                id = 21;
                break;

            case 55: // '7'
                id = 40;
                break;

            case 56: // '8'
                id = 41;
                break;

            case 58: // ':'
                id = 42;
                break;

            default:
                return;
        }
        byte shapeLineData[] = shapeLines[id];
        g.drawLine(centerX + flip * (shapeLineData[0] - 24), centerY + shapeLineData[1], centerX + flip * (shapeLineData[2] - 24), centerY + shapeLineData[3]);

    }

    /**
     * Draws the outline for the current actionTimer from a shapeData row in three passes of color,
     * all mirrored like drawLineSegment; an out-of-range row only prints its index.
     */
    private static void drawOutline(Graphics g) {
        boolean flag = true;
        int id = 0;
        int dx = (playerX - viewX) + offsetX;
        int dy = (playerY - viewY) + offsetY - 23;
        int flip = 1 - (facing >> 1);
        try {
            g.setStrokeStyle(0);
            // Timers up to 19, except 9 and 13, use their own value as the row; 29 to 32 map to 20
            // to 23, and 44 to 45 map to 24 to 25. Any other value draws nothing.
            if (actionTimer > 19 || actionTimer == 13 || actionTimer == 9) {
                switch (actionTimer) {
                    case 29: // '\035'
                    case 30: // '\036'
                    case 31: // '\037'
                    case 32: // ' '
                        id = actionTimer - 9;
                        break;

                    case 44: // ','
                    case 45: // '-'
                        id = actionTimer - 20;
                        break;

                    default:
                        flag = false;
                        break;
                }
            } else {
                id = actionTimer;
            }
            byte shapeData[] = GameScreen.shapeData[id];
            if (flag) {
                g.setColor(177, 137, 2);
                g.drawLine(dx + flip * (shapeData[0] - 24), dy + shapeData[1], dx + flip * (shapeData[2] - 24), dy + shapeData[3]);
                g.drawLine(dx + flip * (shapeData[12] - 24), dy + shapeData[13], dx + flip * (shapeData[14] - 24), dy + shapeData[15]);
                // Shorter rows stop after their first four segments, and rows longer than 29
                // entries add a fifth segment in the first color.
                if (shapeData.length > 21) {
                    g.drawLine(dx + flip * (shapeData[20] - 24), dy + shapeData[21], dx + flip * (shapeData[22] - 24), dy + shapeData[23]);
                    g.drawLine(dx + flip * (shapeData[24] - 24), dy + shapeData[25], dx + flip * (shapeData[26] - 24), dy + shapeData[27]);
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
     * proportion to the missing gaugeLevel, plus the attack bar and icon, collected keys and the
     * bonus count.
     */
    private void drawHud(Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(images[12], 0, screenHeight - 55, 20);
        g.setColor(0);
        // At gaugeLevel 110 the width is 0 and nothing is covered; at 60 a 50-pixel block covers x
        // 118 to 168.
        int d = 110 - gaugeLevel;
        g.fillRect(168 - d, screenHeight - 34, d, 6);
        if (attackState != 0) {
            g.setColor(13408512);
            g.fillRect(screenWidth - 25, screenHeight - 17, 12, 5);
            g.setColor(0xff0000);
            g.fillRect(screenWidth - 25, screenHeight - 17, barFill, 5);
            g.setColor(7010774);
            g.drawRect(screenWidth - 25, screenHeight - 17, 12, 5);
            int id = 89 + attackState;
            g.drawImage(sprites[1][id], 150, screenHeight - 28, 20);
        }
        for (int i = 0; i < 2; i++) {
            if (GameData.collectedKeys[i] > 0) {
                // Each of the two key slots shows sprite 101 plus its stored value, 11 pixels
                // apart, and an empty slot (0 or less) is skipped.
                int id = GameData.collectedKeys[i] + 101;
                g.drawImage(sprites[1][id], 58 + i * 11, screenHeight - 12, 20);
            }
        }
        if (bonusCount > 0) {
            g.setColor(16777215);
            g.drawString(Integer.toString(bonusCount), 100, screenHeight - 12, 20);
            g.drawImage(sprites[1][131], 80, screenHeight - 16, 20);
        }
    }
    
    /**
     * Advances the countdown gauge by one frame: it slides in from the right, fills a wedge every
     * tickInterval frames, runs applyStageState once the circle is full, then slides out and
     * deactivates.
     */
    private void drawTimerGauge() {
        if (pendingIndex < 20) {
            graphics.setColor(0xf8f800);
            // At pendingIndex 0 the disc starts at screenWidth + 8, off-screen, and moves left 2
            // pixels a frame, nearly reaching the resting x of screenWidth - 32 at index 19.
            graphics.fillArc(screenWidth + 8 - (pendingIndex << 1), 9, 23, 23, 0, 360);
            // The sprite is positioned with viewX and viewY added, while the arcs use screen
            // coordinates directly.
            drawSprite(viewX + screenWidth + 20 - (pendingIndex << 1), viewY + 20, 161, 1, 0);
        } else if (pendingIndex < 8000) {
            // With interval 15 the first tick lands at index 30, which brings arcStep from -1 to
            // 0, so it reaches 45 at index 705.
            if (pendingIndex % tickInterval == 0) {
                arcStep++;
            }
            graphics.setColor(0xf8f800);
            graphics.fillArc(screenWidth - 32, 9, 23, 23, 0, 360);
            graphics.setColor(0xf85040);
            if (arcStep != 3) {
                // A negative arc fills clockwise from the top, 8 degrees per step; step 3 is drawn
                // as 32 degrees instead of 24.
                graphics.fillArc(screenWidth - 32, 9, 23, 23, 90,
                        -(arcStep << 3));
            } else {
                graphics.fillArc(screenWidth - 32, 9, 23, 23, 90, -32);
            }
            drawSprite(viewX + screenWidth - 20, viewY + 20, 161, 1, 0);
            // At 45 steps the wedge covers 360 degrees, so the stage change fires and the
            // slide-out phase begins.
            if (arcStep == 45) {
                applyStageState();
                arcStep = -1;
                pendingIndex = 8000;
            }
        } else if (pendingIndex >= 8000) {
            int t = pendingIndex - 8000;
            graphics.setColor(0xf85040);
            graphics.fillArc((screenWidth - 32) + (t << 1), 9, 23, 23, 0, 360);
            drawSprite(viewX + screenWidth - 20 + (t << 1), viewY + 20, 161, 1, 0);
            if (t >= 20) {
                tickInterval = 15;
                // Set to -2 so that the increment below leaves -1, which marks the gauge inactive.
                pendingIndex = -2;
            }
        }
        pendingIndex++;
    }
    
    /**
     * Applies the change tied to the current level when the countdown completes, setting fixed
     * columns of fixed GameData rows; levels other than 2 to 5 are left alone.
     */
    private static void applyStageState() {
        // The early return means the moving object is changed only on the same call that clears
        // item 0.
        if (level == 2) {
            if (GameData.items[0][3] == 0) {
                return;
            }
            GameData.items[0][3] = 0;
            if (GameData.movingObjects[0][3] == 24) {
                return;
            }
            GameData.movingObjects[0][3] = 24;
        } else if (level == 3) {
            // Processes item 19 and then item 22; each one not in state 6 has column 4 cleared
            // unless its state is 4, and clears the state of its paired item, 0 for 19 and 21 for
            // 22.
            int i = 19;
            for (int j = 0; j < 2; j++) {
                if (GameData.items[i][3] != 6) {
                    if (GameData.items[i][3] != 4) {
                        GameData.items[i][4] = 0;
                    } else {
                        GameData.items[i][3] = 4;
                    }
                    byte num = (byte) (i != 19 ? 21 : 0);
                    if (GameData.items[num][3] != 0) {
                        GameData.items[num][3] = 0;
                    }
                }
                i = 22;
            }
        } else if (level == 4) {
            if (GameData.items[0][3] != 0) {
                GameData.items[0][3] = 0;
            }
            if (GameData.items[2][6] == 2) {
                return;
            }
            GameData.items[2][6] = 2;
        } else if (level == 5) {
            if (GameData.items[15][3] == 0) {
                return;
            }
            GameData.items[15][3] = 0;
            if (GameData.items[16][3] != 4) {
                GameData.items[16][4] = 0;
            } else {
                GameData.items[16][3] = 4;
            }
        }
    }
    
    /**
     * Counts elapsed seconds into keys and minutes into combo, and formats them as zero-padded
     * minutes:seconds in message, for example combo 3 and keys 7 give 03:07.
     */
    private void updateClock() {
        // At most one second is added per call, however long the gap since lastTick.
        if ((System.currentTimeMillis() - lastTick) / 1000L >= 1L) {
            lastTick = System.currentTimeMillis();
            keys++;
            // Wraps at 60 seconds, so keys stays between 0 and 59 and each wrap adds one to combo.
            if (keys % 60 == 0) {
                keys = 0;
                combo++;
            }
        }
        StringBuffer sb = new StringBuffer();
        if (combo < 10) {
            sb.append(Integer.toString(0));
        }
        sb.append(Integer.toString(combo));
        sb.append(":");
        if (keys < 10) {
            sb.append(Integer.toString(0));
        }
        sb.append(Integer.toString(keys));
        message = sb.toString();
    }
    
}
