/*
 * Drives whole level flows on the running game and checks the state they leave behind: finishing
 * level 1, continuing a saved level 2, beating level 6's boss, and a save-and-load round trip. The
 * tests run in name order, and each one ends back on the main menu, where the next begins.
 * Fixtures write GameScreen and EntityManager statics directly and then let the game loop act on
 * them. The record read in the last test is written back in its finally block, and GameFlowSupport
 * restores the scores and unlocks after the class.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finishing a level, continuing a saved game, the last level and its final scene; and
 * the rules they rest on: the save record and the tally.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest extends GameFlowSupport {
    @Test
    public void a_reachingTheExitShowsEndPictureTallyAndNextLevel() {
        playLevel(1);
        pauseGame();
        // Columns 1 and 2 of an item row are taken as its world x and y; the player position is a
        // screen position, so the level's offsets are subtracted.
        short[] exit = item(9);
        // fixture: the player has made his way down to the lower floor, a few steps right of the exit
        GameScreen.playerX = exit[1] + 40 - GameScreen.offsetX;
        GameScreen.playerY = exit[2] + 40 - 21 - GameScreen.offsetY;
        GameScreen.facing = 4;
        press(-5); // resume
        waitFor("the level", 2000, () -> GameScreen.state == 0);
        // The key is released in holdUntil's finally block even when the wait times out, so no
        // held key leaks into later steps.
        holdUntil(-3, 5000, () -> GameScreen.state != 0);
        waitFor("level 1's end picture", 10000, () -> GameScreen.state == 50);
        assertEquals(1, GameScreen.level);
        assertTrue("the level is unlocked", GameScreen.unlockedLevel >= 1);
        press(-7);
        // The total is read only once the tally has reached animStep 2, the same point waited for
        // after the screen comes back, so the two reads can be compared.
        waitFor("the tally", 5000, () -> GameScreen.state == 51 && GameScreen.animStep == 2);
        int total = GameScreen.totalScore;
        assertEquals(GameScreen.currentScore, total);

        // the tally adds its score once, also when it is hidden and shown again
        hideAndShow();
        waitFor("the pause menu", 2000, () -> GameScreen.state == 12);
        press(-5);
        waitFor("the tally again", 2000, () -> GameScreen.state == 51 && GameScreen.animStep == 2);
        assertEquals(total, GameScreen.totalScore);

        press(-5);
        waitFor("level 2's start picture", 10000, () -> GameScreen.state == 50 && GameScreen.level == 2);
        press(-7);
        waitFor("level 2", 15000, () -> GameScreen.state == 0 && GameScreen.level == 2);
        // The total carries into level 2 unchanged: nothing is added between the tally and the new
        // level's start.
        assertEquals(total, GameScreen.totalScore);

        // level 2 is now in the level list
        pauseGame();
        quitToMainMenu();
        toLevelList();
        // Down moves over unlocked rows only and wraps, so with just level 1 unlocked it would
        // stay on row 0; reaching row 1 proves level 2 was unlocked.
        press(-2);
        assertEquals("level 2 can be chosen", 1, GameScreen.menuIndex);
        // Two presses of -7 step back through the start menu to the main menu, leaving the next
        // test its starting point.
        press(-7);
        waitFor("the start menu", 2000, () -> GameScreen.state == 5);
        press(-7);
        waitForMainMenu();
    }

    @Test
    public void b_continueResumesTheSavedLevelAtItsSavePoint() {
        GameScreen.unlockedLevel = 5; // fixture: all levels unlocked
        playLevel(2);
        // These snapshots are taken right at the level's start. copy() makes the table snapshots
        // deep, so later play does not change them.
        int x = GameScreen.savedX;
        int y = GameScreen.savedY;
        int stride = midlet.screen.mapStride;
        short[][] front = copy(EntityManager.frontElements);
        short[][] enemies = copy(EntityManager.enemies);
        // Walking more than 40 px past the save point means the 8 px check after Continue can only
        // pass if the load moved the player back.
        holdUntil(-4, 3000, () -> GameScreen.playerX > x + 40);
        pauseGame();
        quitToMainMenu();

        // the player looks at level 1's start picture, leaves it and continues the saved game
        toLevelList();
        press(-5);
        waitFor("level 1's start picture", 10000, () -> GameScreen.state == 50 && GameScreen.level == 1);
        hideAndShow();
        waitFor("the pause menu", 2000, () -> GameScreen.state == 12);
        quitToMainMenu();
        // fixture: as after a new start of the program, no level's tables are in memory
        for (short[][] t : new short[][][]{EntityManager.enemies, EntityManager.items, EntityManager.boxes,
                EntityManager.movingObjects, EntityManager.frontElements}) {
            for (short[] row : t) {
                java.util.Arrays.fill(row, (short) 0);
            }
        }
        press(-5);
        waitFor("the start menu", 5000, () -> GameScreen.state == 5 && !midlet.screen.keyLocked);
        // The start menu opens on entry 0, which must be Continue.
        assertEquals("Continue is shown and chosen", 0, GameScreen.menuIndex);
        press(-5);
        waitFor("the saved level", 15000, () -> GameScreen.state == 0);
        assertEquals(2, GameScreen.level);
        assertEquals(stride, midlet.screen.mapStride);
        assertEquals("the save point", x, GameScreen.savedX);
        assertEquals("the save point", y, GameScreen.savedY);
        assertTrue("the player stands at it", Math.abs(GameScreen.playerX - x) < 8 && Math.abs(GameScreen.playerY - y) < 8);
        // Continue resets score and deaths to 0 and health to 110, rather than keeping the values
        // from the earlier play.
        assertEquals(0, GameScreen.currentScore);
        assertEquals(0, GameScreen.deathCount);
        assertEquals(110, GameScreen.health);
        // Only column 0 of the enemy rows below enemyCount is compared; the front elements are
        // compared in full.
        for (int i = 0; i < GameScreen.enemyCount; i++) {
            assertEquals("enemy " + i, enemies[i][0], EntityManager.enemies[i][0]);
        }
        for (int i = 0; i < front.length; i++) {
            assertArrayEquals("front element " + i, front[i], EntityManager.frontElements[i]);
        }
        pauseGame();
        quitToMainMenu();
    }

    @Test
    public void c_defeatingTheBossPlaysTheFinalSceneThenTheTally() {
        GameScreen.unlockedLevel = 5;
        playLevel(6);
        // fixture: the boss is worn down to his last point of health
        EntityManager.enemies[0][11] = (short) (EntityManager.maxHealth - 1);
        // highScores[4] is the fifth and lowest entry; a total above it is expected to lead to
        // name entry.
        int lowest = GameScreen.highScores[4];
        boolean[] seen = new boolean[4];
        long end = System.currentTimeMillis() + 30000;
        // Each pass resets health, then takes dx as the boss's x plus abs(boss[10]) minus the
        // player's world x. If the gap is more than 30 px, a 150 ms tap moves toward the boss (dx
        // = -50 gives -3); otherwise key 53 is pressed.
        while (GameScreen.state == 0) {
            assertTrue("the boss falls", System.currentTimeMillis() < end);
            GameScreen.health = 110; // fixture: the player holds out
            short[] boss = EntityManager.enemies[0];
            int dx = boss[1] + Math.abs(boss[10]) - (GameScreen.playerX + GameScreen.offsetX);
            if (Math.abs(dx) > 30) {
                int key = dx < 0 ? -3 : -4;
                display().keyPressed(key);
                pause(150);
                display().keyReleased(key);
            } else {
                press(53);
            }
        }
        waitFor("the final scene", 2000, () -> GameScreen.state == -2);
        // The stage flags are set inside the wait condition, which is checked every 10 ms, because
        // each stage can be over before the tally appears.
        waitFor("the tally", 90000, () -> {
            seen[0] |= GameScreen.actorState == 29;                            // the lift
            seen[1] |= GameScreen.cutsceneCounter >= 15;                       // the fade
            seen[2] |= GameScreen.animStep == 40 && GameScreen.typingPos > 3;  // the typed lines
            seen[3] |= GameScreen.animStep >= 1000;                            // the picture held
            return GameScreen.state == 51 && GameScreen.animStep == 2;
        });
        assertTrue("walk and lift", seen[0]);
        assertTrue("fade", seen[1]);
        assertTrue("typed lines", seen[2]);
        assertTrue("the picture", seen[3]);
        assertEquals(GameScreen.currentScore, GameScreen.totalScore);

        // Whether the score qualifies is decided before -5, because the next screen depends on it:
        // name entry then the list, or the main menu directly.
        boolean high = GameScreen.totalScore > lowest;
        press(-5);
        if (high) {
            waitFor("name entry", 3000, () -> GameScreen.state == 21);
            press(-6);
            waitFor("the high-score list", 3000, () -> GameScreen.state == 7);
            press(-7);
        }
        waitForMainMenu();
        assertEquals("the game is over: no Continue", 0, GameScreen.canContinue);
    }

    @Test
    public void d_saveRecordReadsBackFieldForField() throws Exception {
        playLevel(1);
        pauseGame();
        // Record 1 as it stands before this test is kept and written back in the finally block, so
        // the test leaves the stored save as it found it.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("SavePointSlot", true);
        byte[] before = store.getRecord(1);
        store.closeRecordStore();
        try {
            assertTrue("standing on the ground", GameScreen.tileAt(0, 24) >= 416);
            // the offsets stay as the level set them (the ground probe reads them); they are kept
            // as bytes, so 160 comes back as -96, the mark the loaders turn into the screen centre
            int[] v = {GameScreen.playerX, GameScreen.playerY, 2, 77, 2, 11, 9, (byte) GameScreen.offsetX, (byte) GameScreen.offsetY,
                    4, 3, 16, 4321, 98765, 7, 42, 3, 5, 1, 2};
            GameScreen.level = v[2];
            GameScreen.health = v[3];
            GameScreen.weaponType = v[4];
            GameScreen.weaponItem = v[5];
            GameScreen.weaponWear = v[6];
            GameScreen.facing = (byte) v[9];
            GameScreen.tokenCount = (byte) v[10];
            GameScreen.viewLeadX = (byte) v[11];
            GameScreen.currentScore = v[12];
            GameScreen.totalScore = v[13];
            EntityManager.pickupCount = v[14];
            GameScreen.clockSeconds = v[15];
            GameScreen.clockMinutes = v[16];
            GameScreen.deathCount = v[17];
            EntityManager.collectedKeys[0] = (byte) v[18];
            EntityManager.collectedKeys[1] = (byte) v[19];
            // the level's changes: an enemy killed, an item moved, a box broken, a platform moved
            EntityManager.enemies[0][1] = -1000;
            EntityManager.items[3][1] = 1234;
            EntityManager.boxes[0][1] = -1420;
            EntityManager.movingObjects[0][1] = 1111;
            // The tables are copied after the changes and before the save, so they hold exactly
            // what saveSavePoint should write.
            short[][][] tables = {copy(EntityManager.enemies), copy(EntityManager.items), copy(EntityManager.boxes), copy(EntityManager.movingObjects)};
            int[] counts = {GameScreen.enemyCount, GameScreen.itemCount, GameScreen.boxCount, GameScreen.movingObjectCount};

            GameScreen.saveSavePoint();
            // everything changes before the load
            GameScreen.playerX = GameScreen.playerY = 0;
            GameScreen.level = GameScreen.health = GameScreen.weaponType = GameScreen.weaponItem = GameScreen.weaponWear = 0;
            GameScreen.offsetX = GameScreen.offsetY = 0;
            GameScreen.facing = GameScreen.tokenCount = GameScreen.viewLeadX = 0;
            GameScreen.currentScore = GameScreen.totalScore = EntityManager.pickupCount = GameScreen.clockSeconds = GameScreen.clockMinutes = 0;
            GameScreen.deathCount = 0;
            EntityManager.collectedKeys[0] = EntityManager.collectedKeys[1] = 0;
            GameScreen.enemyCount = GameScreen.itemCount = GameScreen.boxCount = GameScreen.movingObjectCount = 0;
            for (short[][] t : new short[][][]{EntityManager.enemies, EntityManager.items, EntityManager.boxes, EntityManager.movingObjects}) {
                for (short[] row : t) {
                    java.util.Arrays.fill(row, (short) 0);
                }
            }
            // loadSavePoint is private, so it is run through reflection.
            call("loadSavePoint");

            int[] got = {GameScreen.playerX, GameScreen.playerY, GameScreen.level, GameScreen.health, GameScreen.weaponType,
                    GameScreen.weaponItem, GameScreen.weaponWear, GameScreen.offsetX, GameScreen.offsetY, GameScreen.facing,
                    GameScreen.tokenCount, GameScreen.viewLeadX, GameScreen.currentScore, GameScreen.totalScore,
                    EntityManager.pickupCount, GameScreen.clockSeconds, GameScreen.clockMinutes, GameScreen.deathCount,
                    EntityManager.collectedKeys[0], EntityManager.collectedKeys[1]};
            assertArrayEquals(v, got);
            // The load also sets the save point from the stored position.
            assertEquals(v[0], GameScreen.savedX);
            assertEquals(v[1], GameScreen.savedY);
            assertArrayEquals(counts, new int[]{GameScreen.enemyCount, GameScreen.itemCount, GameScreen.boxCount, GameScreen.movingObjectCount});
            short[][][] now = {EntityManager.enemies, EntityManager.items, EntityManager.boxes, EntityManager.movingObjects};
            for (int t = 0; t < 4; t++) {
                // Only rows below each restored count are compared; rows past it are not checked.
                for (int r = 0; r < counts[t]; r++) {
                    assertArrayEquals("table " + t + " row " + r, tables[t][r], now[t][r]);
                }
            }
        } finally {
            store = javax.microedition.rms.RecordStore.openRecordStore("SavePointSlot", true);
            store.setRecord(1, before, 0, before.length);
            store.closeRecordStore();
        }
    }

    /**
     * Scans the first itemCount rows and returns the live row, not a copy, so reads see its
     * current values. A missing type fails the test with an AssertionError.
     */
    static short[] item(int type) {
        for (int i = 0; i < GameScreen.itemCount; i++) {
            if (EntityManager.items[i][0] == type) {
                return EntityManager.items[i];
            }
        }
        throw new AssertionError("no item of type " + type);
    }

    /**
     * Clones each row, so the snapshot stays fixed while the game keeps writing the live tables;
     * the rows hold shorts, so one clone per row copies all the values.
     */
    static short[][] copy(short[][] t) {
        short[][] c = new short[t.length][];
        for (int i = 0; i < t.length; i++) {
            c[i] = t[i].clone();
        }
        return c;
    }
}
