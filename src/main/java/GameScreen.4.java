/*
 * Advances the player character by one update on a full-screen Nokia canvas, with all state kept
 * in static fields next to the EntityManager tables that it reads and writes. updatePlayer first
 * turns the pending code in frameCounter into changes of actorState, position and counters. It
 * then forces state 9 when health runs out and switches to state -2 (handled by updateFalling)
 * when nothing supports the player. Finally it runs the handler for the current actorState, which
 * usually ends in advanceAnim. Positions are playerX/playerY plus offsetX/offsetY; tiles are 8
 * pixels square and tile indexes are row * mapStride + column. findClearance, hasActiveTrigger and
 * checkTileEvents are helpers that probe tiles through tileAt and the EntityManager tables, and
 * they change the same static state.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

public final class GameScreen extends FullCanvas implements Runnable {

    GameMIDlet midlet;
    public static int screenWidth;
    /**
     * Pending code that updatePlayer acts on, with 0 meaning none. Handlers reset it to 0 once a
     * code is consumed, and a code left nonzero is handled again on the next call. The case pairs
     * used (1/50, 2/52, 5/54, 6/56, 8/53) equal the MIDP Canvas game actions UP, LEFT, RIGHT, DOWN
     * and FIRE and the key codes KEY_NUM2, KEY_NUM4, KEY_NUM6, KEY_NUM8 and KEY_NUM5.
     */
    static int frameCounter = 0;
    DirectGraphics directGraphics;
    public static byte[] buffer = new byte[1000];
    /**
     * updatePlayer writes 111 here on its end paths: state 25 reaching step 30, a death at step 20
     * while level is below 7, and the out-of-range catch passing deathLimit.
     */
    public static byte state = 0;
    public static int menuIndex;
    public static byte flagByte = 0;
    public static short cutX;
    public static short originX = 50;
    public static short originY = 50;
    public static boolean flagged2;
    Thread gameThread;
    static byte cursor2;
    static int frameCounter2 = 0;
    static int currentLanguage;
    static String[] helpLines;
    static String[] creditLines;
    static String[] hints;
    static String[][] strings;
    static String[][] dialogues;
    static String[][] menuTexts;
    static String[] credits;
    /**
     * Initial table of five scores, highest first.
     */
    static int[] highScores = {10000, 7500, 5000, 2500, 1000};
    /**
     * Any value <= 0 forces actorState 9. Landing in state -11 takes 5, the state 9 death path
     * refills it to 110, and tile ids 478/479 set it to 1.
     */
    static int health;
    static int animStep;
    static byte subState;
    static int actionTimer;
    static int offsetX;
    static int offsetY;
    /**
     * 0 means none; 1 and 2 choose different state chains under codes 8/53 (17/18 versus
     * 30/31/32). Code 48 resets it to 0 after writing the item row.
     */
    static int attackState;
    static int barFill = 0;
    /**
     * Row index into EntityManager.items, or -1 when none. Code 48 writes the player's position,
     * barFill and facing into that row, then sets this back to -1.
     */
    static int itemSlot = -1;
    static byte animPhase = 0;
    /**
     * Set to 20 or 8 by codes 8/53 and 49. State 29 also reuses it as a 0/1 flag recording whether
     * a probed tile ahead is below 416.
     */
    static byte hurtTimer;
    static int heldItem;
    static byte bonusCount;
    static int dropCounter;
    byte prevFacing;
    int pendingY;
    static int currentObject;
    static boolean dirty;
    /**
     * Player position relative to offsetX/offsetY. The world pixel position is playerX + offsetX,
     * playerY + offsetY, and the tile column is that world x divided by 8.
     */
    static int playerX;
    static int playerY;
    /**
     * Starts at 7; the death path in state 9 only sets state 111 when level is below 7.
     */
    static int level = 7;
    /**
     * Main player state, read by both the code cases and the per-state switch. Negative values are
     * states too, but only values >= 0 get the trailing advanceAnim when their case breaks.
     */
    static int actorState;
    /**
     * Only 0 or 4 is assigned in this code. Every direction sign is computed as 1 - (facing >> 1),
     * which gives +1 for 0 and -1 for 4.
     */
    static byte facing;
    /**
     * Counts repeated horizontal updates in states 1 and 33. Reaching 18 in state 1 promotes to
     * state 2, and reaching 6 in state 33 promotes to state 5. Dropping back to state 0 resets it.
     */
    static byte choice;
    /**
     * Raised by 4 per code 6/56 while actorState is 3 and the value is below 50, so it stops
     * somewhere from 50 to 53.
     */
    static byte cursor;
    static boolean altLayout = false;
    /**
     * Map row width in tiles. Tile indexes are row * mapStride + column, and index % mapStride
     * recovers the column.
     */
    public int mapStride;
    /**
     * World y bound, checked only in the out-of-range catch of updatePlayer. Once playerY +
     * offsetY - 48 reaches it, state becomes 111.
     */
    public int deathLimit;
    static int deathCount;

    /**
     * Works in two phases: the switch on frameCounter applies the pending code, then the common
     * checks and the switch on actorState run the current state. Because of this order, a state
     * set by a code is already handled in the same call. Most state handlers return directly.
     * Cases that break fall to the final advanceAnim, which runs only for actorState >= 0.
     */
    private void updatePlayer() {
        try {
            if (frameCounter != 0) {
                switch (frameCounter) {
                    case 1:
                    case 50:
                        // For codes 1/50, every state except 3, 5 and 33 tries to enter or
                        // continue state 15 on certain tile ids. States 3, 5 and 33 go to the
                        // isGroundBelow check further down.
                        if (actorState != 3 && actorState != 5 && actorState != 33) {
                            int facingDir = 1 - (facing >> 1); // 计算朝向符号
                            boolean flag = false;
                            // Probes 6, 4, 2 and 0 pixels ahead at 6 pixels up, checked farthest
                            // first. The first match breaks out and snaps playerX to that tile's
                            // column.
                            for (int wallCheckDistance = 6; wallCheckDistance >= 0; wallCheckDistance -= 2) {
                                short checkDistance;
                                if ((checkDistance = tileAt(facingDir * wallCheckDistance, -6)) == 411 || checkDistance == 413
                                        || checkDistance == 415 || checkDistance == 405 || checkDistance == 409
                                        || checkDistance == 408 || checkDistance == 407) {
                                    flag = true;
                                }
                                if (flag) {
                                    // Example: mapStride 40, offsetX 0, playerX 21, facingDir 1,
                                    // distance 6 gives column (21 + 6) / 8 = 3, so playerX becomes
                                    // 3 * 8 + 4 = 28. The row part drops out under % mapStride.
                                    int i = (offsetY + playerY) / 8 * this.mapStride + (offsetX + playerX + facingDir * wallCheckDistance) / 8;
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
                                    subState = 0;
                                }
                                break;
                            }
                            // Reached only when no listed tile was found. State 4 may start a
                            // follow-up move here; the other states set step 6 and go to state -1
                            // when isGroundBelow returns 0.
                            if (actorState >= 0 && actorState <= 4 || actorState == 15) {
                                boolean no = false;
                                // Late in state 4, actionTimer 46 chooses between aborting to
                                // state -1 and starting state 21, and any other timer value gives
                                // state -9. On abort, frameCounter is not cleared, so the code is
                                // seen again next update.
                                if (actorState == 4 && animStep >= 13) {
                                    if (actionTimer == 46) {
                                        for (int b = 0; b <= 6; b++) {
                                            // Shift binds looser than multiply, so the x offset is
                                            // facingDir * b * 8 for b = 0..6, up to 48 pixels
                                            // ahead. With actionTimer 46, actionTimer >> 7 is 0,
                                            // so the probe sits 15 pixels up. A tile id >= 416, or
                                            // isGroundBelow() == 1, aborts.
                                            if (tileAt(facingDir * b << 3, -(15 + (actionTimer >> 7) * 15)) >= 416 || isGroundBelow() == 1) {
                                                no = true;
                                                actorState = -1;
                                                animStep = 6;
                                                break;
                                            }
                                        }
                                        if (!no) {
                                            actorState = 21;
                                        }
                                    } else {
                                        actorState = -9;
                                    }
                                    if (!no) {
                                        animStep = 0;
                                        subState = 0;
                                        frameCounter = 0;
                                    }
                                    break;
                                }
                                if (actorState != 21 && actorState != -9) {
                                    // In these states the step becomes 6, and state -1 starts from
                                    // there when isGroundBelow returns 0.
                                    animStep = (byte) (actorState == -1 ? 0 : 6);
                                    if (isGroundBelow() == 0) {
                                        actorState = -1;
                                    }
                                }
                            }
                            break;
                        }
                        // States 3, 5 and 33 come here. Without ground below, state 3 returns to 0
                        // with actionTimer 9 and state 5 steps back to 3, both consuming the code;
                        // state 33 is left unchanged.
                        if (isGroundBelow() == 0) {
                            if (actorState == 3) {
                                actorState = 0;
                                actionTimer = 9;
                                animStep = 0;
                                frameCounter = 0;
                                break;
                            }
                            if (actorState == 5) {
                                actorState = 3;
                                frameCounter = 0;
                            }
                        }
                        break;
                    case 2:
                    case 52:
                        // Codes 2/52 face left (facing 4, direction -1). States 4, -5, -8 and 29
                        // ignore them, and the code is then consumed below.
                        if (actorState != 4 && actorState != -5 && actorState != -8 && actorState != 29) {
                            facing = 4;
                            // Movement needs isBlockedAt(6) == 0 and no active trigger.
                            // hasActiveTrigger also clears frameCounter when it returns true.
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
                                        subState = 0;
                                        actorState = 33;
                                    } else {
                                        frameCounter = 0;
                                    }
                                } else if (actorState == 15) {
                                    actorState = -2;
                                    animStep = 0;
                                }
                                // Example: starting in state 1 with choice 0, eighteen updates
                                // raise choice to 18, and the nineteenth promotes the player to
                                // state 2, which moves 6 pixels instead of 2.
                                if (choice >= (actorState == 33 ? 6 : 18)) {
                                    if (actorState == 33) {
                                        actorState = 5;
                                        animStep = 0;
                                        subState = 0;
                                    } else if (actorState == 1) {
                                        actorState = 2;
                                        animStep = 0;
                                        subState = 0;
                                    }
                                } else if (actorState == 1 || actorState == 33) {
                                    choice++;
                                }
                            } else if (actorState != -1 && actorState != 4 && actorState != 3 && actorState != 33
                                    && actorState != 5 && actorState != 15 && isBlockedAt(0) == 0) {
                                // This runs when blocked or a trigger is active. Plain movement
                                // states drop to 0 with choice and the code cleared, but only if
                                // isBlockedAt(0) also returns 0.
                                actorState = 0;
                                animStep = 0;
                                subState = 0;
                                choice = 0;
                                frameCounter = 0;
                            }
                            prevFacing = facing;
                            break;
                        }
                        if (actorState != -1) {
                            frameCounter = 0;
                        }
                        break;
                    case 5:
                    case 54:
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
                                        subState = 0;
                                        actorState = 33;
                                    } else {
                                        frameCounter = 0;
                                    }
                                } else if (actorState == 15) {
                                    actorState = 0;
                                    animStep = 0;
                                }
                                if (choice >= (actorState == 33 ? 6 : 18)) {
                                    if (actorState == 33) {
                                        actorState = 5;
                                        animStep = 0;
                                        subState = 0;
                                    } else if (actorState == 1) {
                                        actorState = 2;
                                        animStep = 0;
                                        subState = 0;
                                    }
                                } else if (actorState == 1 || actorState == 33) {
                                    choice++;
                                }
                            } else if (actorState != -1 && actorState != 4 && actorState != 3 && actorState != 33
                                    && actorState != 5 && actorState != 15 && isBlockedAt(0) == 0) {
                                actorState = 0;
                                animStep = 0;
                                subState = 0;
                                choice = 0;
                                frameCounter = 0;
                            }
                            prevFacing = facing;
                            break;
                        }
                        if (actorState != -1) {
                            frameCounter = 0;
                        }
                        break;
                    case 6:
                    case 56:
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
                                    subState = 0;
                                    break;
                                }
                                if (actorState == 15) {
                                    if (isOnGoal() == 1) {
                                        actorState = 0;
                                        animStep = 0;
                                        subState = 0;
                                        break;
                                    }
                                    short tid0f;
                                    // If the tile 28 pixels below has an id from 405 to 415, state
                                    // 15 stays and the player moves 8 pixels down. Otherwise state
                                    // -2 starts.
                                    if ((tid0f = tileAt(0, 28)) >= 405 && tid0f < 416) {
                                        actionTimer = 9;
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
                                    short nid = tileAt(0, 20);
                                    if (isOnGoal() == 1) {
                                        actorState = 0;
                                        animStep = 0;
                                        subState = 0;
                                        break;
                                    }
                                    if (nid >= 405 && nid < 416) {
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
                                    pendingY = ((offsetY + playerY) / 8 * this.mapStride + (offsetX + playerX + facingDir * b) / 8) % this.mapStride
                                            * 8 - offsetX + (5 - (facing >> 2)) - playerX;
                                    frameCounter = 0;
                                    break;
                                }
                            }
                            if (tile != 475 && tile != 477) {
                                if (actorState == 3) {
                                    // With no match, state 3 raises cursor; for example 48 becomes
                                    // 52 and then stops.
                                    if (cursor < 50) {
                                        cursor += 4;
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
                                subState = 0;
                                actorState = 14;
                                frameCounter = 0;
                            }
                            break;
                        }
                    case 8:
                    case 53:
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
                                    if (hurtTimer == 0) {
                                        hurtTimer = 20;
                                    }
                                    break;
                                case 3:
                                    // With an attack selected, state 3 goes to 19. Otherwise the
                                    // lowest random bit picks 19 or 20.
                                    actorState = 19 + (attackState > 0 ? 0 : EntityManager.random.nextInt() & 0xff & 1);
                                    break;
                                case 6:
                                case 30:
                                    // Each code advances one link while attackState > 0: 6/30 go
                                    // to 17 or 31, then 17/31 go to 18 or 32. attackState 1
                                    // selects the 17/18 chain.
                                    if (attackState > 0) {
                                        actorState = attackState == 1 ? 17 : 31;
                                    }
                                    break;
                                case 17:
                                case 31:
                                    if (attackState > 0) {
                                        actorState = attackState == 1 ? 18 : 32;
                                    }
                                    break;
                                case 24:
                                    {
                                        short a02;
                                        if ((a02 = tileAt(0, 26)) >= 486 && a02 <= 493) {
                                            actorState = -8;
                                            animStep = 0;
                                        }
                                        break;
                                    }
                                default:
                                    // When isBlockedAt(4) is 0, attackState 1 enters state 17
                                    // directly at step 9 and attackState 2 gives state 30.
                                    // Otherwise a random byte picks 6..8 or 10..12.
                                    if (isBlockedAt(4) == 0) {
                                        if (attackState == 1) {
                                            actorState = 17;
                                            animStep = 9;
                                            subState = 3;
                                        } else {
                                            int roll;
                                            actorState = attackState == 2 ? 30
                                                    : (roll = EntityManager.random.nextInt() & 0xff) % 3 + 6 + (roll & 1) * 4;
                                            animStep = 0;
                                            subState = 0;
                                        }
                                    }
                                    break;
                            }
                            frameCounter = 0;
                        }
                        break;
                    case 48:
                        // Code 48 works only in states 0..2 with a slot held and an attack
                        // selected. It writes world position and facing into the item row, marks
                        // column 3 with 1, then releases the slot and sets dirty.
                        if (actorState >= 0 && actorState <= 2 && itemSlot >= 0 && attackState != 0) {
                            // World coordinates are cast to short, so values outside the short
                            // range wrap.
                            EntityManager.items[itemSlot][1] = (short) (playerX + offsetX);
                            EntityManager.items[itemSlot][2] = (short) (playerY + offsetY);
                            EntityManager.items[itemSlot][3] = 1;
                            EntityManager.items[itemSlot][4] = (short) barFill;
                            EntityManager.items[itemSlot][5] = 0;
                            EntityManager.items[itemSlot][6] = (short) facing;
                            attackState = 0;
                            itemSlot = -1;
                            frameCounter = 0;
                            dirty = true;
                        }
                        break;
                    case 49:
                        // For code 49 in states 0..2: with no bonusCount left the player goes to
                        // state -1 with hurtTimer 8. Otherwise the player enters state 28, which
                        // later spends one bonusCount.
                        if (actorState >= 0 && actorState <= 2) {
                            if (bonusCount == 0) {
                                actorState = -1;
                                hurtTimer = 8;
                            } else if (actorState < 26 || actorState > 28) {
                                actorState = 28;
                            }
                            animStep = 0;
                            subState = 0;
                            frameCounter = 0;
                        }
                        break;
                    case 51:
                        // Code 51 starts state 29 from states 0..2 when isBlockedAt(10) is 0. The
                        // code is consumed even when the state does not start.
                        if (actorState >= 0 && actorState <= 2 && isBlockedAt(10) == 0) {
                            actorState = 29;
                            animStep = 0;
                            subState = 0;
                        }
                        frameCounter = 0;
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
                subState = 0;
            }
            // Support check. When isOnGoal returns 0, the player switches to state -2, unless
            // standing on a moving object whose column 6 is 1 or already in one of the listed
            // states. When it returns nonzero and flagged2 is set, tile events are checked.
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
                        subState = 0;
                    }
                } else if (flagged2) {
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
                        actionTimer = 39;
                        playerY += 6;
                        return;
                    }
                    health -= 5;
                    dirty = true;
                    actorState = 9;
                    animStep = 6;
                    subState = 2;
                    return;
                case -9:
                    // State -9 works in phases by animStep. Steps 0..2 set actionTimer 28, steps
                    // 3..5 set 46, and from step 6 on it probes ahead to pick the next state. The
                    // animStep++ at the end runs in every phase.
                    if (animStep < 3) {
                        actionTimer = 28;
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
                        actionTimer = 46;
                    } else if (animStep >= 6) {
                        int facingDir = 1 - (facing >> 1);
                        boolean no2 = false;
                        for (int b = 0; b <= 6; b++) {
                            if (tileAt(facingDir * b << 3, -(15 + (actionTimer >> 7) * 15)) >= 416) {
                                no2 = true;
                                break;
                            }
                        }
                        // The values 5 and -1 are one below the targets because animStep++ still
                        // runs afterwards. This gives step 6 in state -1 or step 0 in state 21.
                        if (no2) {
                            actorState = -1;
                            animStep = 5;
                        } else {
                            actorState = 21;
                            animStep = -1;
                            subState = 0;
                        }
                    }
                    animStep++;
                    return;
                case -8:
                    // State -8 phases: steps 0..1 use actionTimer 15. Steps 2..5 move 8 pixels
                    // forward per update while the tile 26 pixels below is 486..493. Steps 6..7
                    // use 12, steps 8..9 use 4, and step 10 returns to state 0.
                    if (animStep < 2) {
                        actionTimer = 15;
                        animStep++;
                        return;
                    }
                    if (animStep < 6) {
                        short a;
                        if ((a = tileAt(0, 26)) >= 486 && a <= 493) {
                            actionTimer = 27;
                            playerX += (1 - (facing >> 1)) * 8;
                            // While the player is on those tiles, animStep alternates between 3
                            // and 4, with animPhase 7 and 0. Leaving the tiles jumps to step 6.
                            if (animStep == 3) {
                                animStep = 4;
                                animPhase = 7;
                                return;
                            }
                            animStep = 3;
                            animPhase = 0;
                            return;
                        }
                        animStep = 6;
                        return;
                    }
                    if (animStep < 8) {
                        actionTimer = 12;
                        animStep++;
                        return;
                    }
                    if (animStep < 10) {
                        actionTimer = 4;
                        animStep++;
                        return;
                    }
                    if (animStep >= 10) {
                        animStep = 0;
                        subState = 0;
                        actionTimer = 0;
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
                        actionTimer = 0;
                    }
                    if (flagged2) {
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
                    // State 15 only animates on updates where frameCounter still holds 1 or 50.
                    if (frameCounter != 1 && frameCounter != 50) {
                        return;
                    }
                    advanceAnim();
                    return;
                case 17:
                case 18:
                    // With dropCounter 1, step 21 ends the action in state 0. The advanceAnim call
                    // below then runs for state 0.
                    if (dropCounter == 1 && animStep == 21) {
                        actorState = 0;
                        animStep = 0;
                        subState = 0;
                        dropCounter = 0;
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
                    // With actionTimer 34, steps 16, 17 and 18 shift offsetY by -10, -2 and +12, a
                    // net change of 0.
                    if (actionTimer == 34) {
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
                    if (EntityManager.pendingIndex >= 0 && animStep == 36) {
                        EntityManager.enemies[EntityManager.pendingIndex][11] = EntityManager.maxHealth;
                        EntityManager.enemies[EntityManager.pendingIndex][EntityManager.enemies[EntityManager.pendingIndex].length - 1] = 0;
                        frameCounter2 = 0;
                        EntityManager.pendingIndex = -1;
                        heldItem = 0;
                    }
                    // heldItem holds the previous update's actionTimer, so the drawn sprite lags
                    // one update behind. A value of 0 skips drawing.
                    if (heldItem != 0) {
                        drawSprite(playerX + offsetX, playerY + offsetY, heldItem, 0, facing);
                    }
                    heldItem = actionTimer;
                    advanceAnim();
                    return;
                case 27:
                    // Works like state 26 but without the offsetY shifts, and the reset comes at
                    // step 56.
                    if (EntityManager.pendingIndex >= 0 && animStep == 56) {
                        EntityManager.enemies[EntityManager.pendingIndex][11] = EntityManager.maxHealth;
                        EntityManager.enemies[EntityManager.pendingIndex][EntityManager.enemies[EntityManager.pendingIndex].length - 1] = 0;
                        frameCounter2 = 0;
                        EntityManager.pendingIndex = -1;
                        heldItem = 0;
                    }
                    if (heldItem != 0) {
                        drawSprite(playerX + offsetX, playerY + offsetY, heldItem, 0, facing);
                    }
                    heldItem = actionTimer;
                    advanceAnim();
                    return;
                case 28:
                    // State 28 draws sprite 0 on every update. At step 9 it randomly moves to
                    // state 26 or 27 and spends one bonusCount if any is left.
                    drawSprite(playerX + offsetX, playerY + offsetY, 0, 0, facing);
                    if (animStep == 9 && actorState != 26 && actorState != 27) {
                        actorState = (EntityManager.random.nextInt() & 1) + 26;
                        animStep = 0;
                        subState = 0;
                        frameCounter = 0;
                        if (bonusCount > 0) {
                            bonusCount--;
                        }
                        dirty = true;
                    }
                    advanceAnim();
                    return;
                case 29:
                    {
                        // At step 0 with attackState 1, hurtTimer becomes a flag. It is 1 if any
                        // tile 26 pixels down at 2, 4, 8, 16, 32 or 64 pixels ahead is below 416.
                        // The shift applies to the direction sign, so facing 4 probes -2 to -64.
                        if (attackState == 1 && animStep == 0) {
                            hurtTimer = 0;
                            for (int b = 1; b < 7; b++) {
                                if (tileAt(1 - (facing >> 1) << b, 26) < 416) {
                                    hurtTimer = 1;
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
                        // Without altLayout, steps 6..9 animate normally only when attackState is
                        // 1 and hurtTimer is 0. Otherwise the step is advanced by hand with
                        // actionTimer 27, and step 9 ends in state -2.
                        if (animStep >= 6 && animStep <= 9 && !altLayout) {
                            if (attackState == 1 && hurtTimer == 0) {
                                advanceAnim();
                                return;
                            }
                            actionTimer = 27;
                            if (animStep == 9) {
                                actorState = -2;
                                animStep = 0;
                                subState = 0;
                                hurtTimer = 0;
                                return;
                            }
                            animStep++;
                            return;
                        }
                        advanceAnim();
                        if (animStep == 12) {
                            hurtTimer = 0;
                        }
                        return;
                    }
                case 33:
                    {
                        int a = 1 - (facing >> 1);
                        advanceAnim();
                        // Runs after advanceAnim, so the step test sees the new step. The first
                        // steps move 4 pixels forward.
                        if (animStep < 3 && isBlockedAt(4) == 0) {
                            playerX += a << 2;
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
            // deathLimit state 111 is set. Other exceptions are only printed.
            System.out.println("Array Exception in update " + e);
            playerY += 8;
            if ((playerY + offsetY - 48) >= deathLimit) {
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
     * Returns true when, outside altLayout, any enemy listed in EntityManager.enemyIds has column
     * 13 equal to 1. The list is read up to a -1 entry. A hit also clears frameCounter, which
     * consumes the caller's pending code.
     */
    private static boolean hasActiveTrigger() {
        int i = 0;
        if (!altLayout) {
            while (EntityManager.enemyIds[i] != -1) {
                byte idx = EntityManager.enemyIds[i];
                i++;
                if (EntityManager.enemies[idx][13] == 1) {
                    frameCounter = 0;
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
                        subState = 0;
                    }
                    if (actorState == 24) {
                        playerX += 1 - (facing >> 1) << 1;
                    }
                }
                frameCounter = 0;
                return;
            }
            if (actorState == 24) {
                actorState = 9;
                animStep = 6;
                subState = 2;
                frameCounter = 0;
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
            subState = 0;
            frameCounter = 0;
        }
    }
}
