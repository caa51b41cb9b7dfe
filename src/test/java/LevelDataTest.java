/*
 * Checks, on a game that GameFlowSupport's class setup has already brought to the main menu, that
 * the loaded data tables have their expected sizes and that each of the six levels starts with the
 * player on solid ground. The tests run in name order. The second test opens each level through
 * the level list, checks isOnGoal(), then pauses and quits back to the main menu, so the next pass
 * starts where toLevelList expects.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The data files: initialize() reads them all, and every level of the list starts on solid ground. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelDataTest extends GameFlowSupport {
    @Test
    public void a_initializeFillsStringsImagesSpritesAndTables() {
        assertTrue(GameScreen.state != -101);
        assertEquals(8, GameScreen.strings.length);
        assertTrue(GameScreen.dialogues.length >= 35 && GameScreen.helpTexts.length >= 6);
        assertTrue(GameScreen.keyMap.length() >= 26);
        assertNotNull("tile sheet", GameScreen.tileSheet);
        for (int i = 0; i < 14; i++) {
            assertNotNull("image " + i, GameScreen.images[i]);
        }
        assertNotNull("player sprite", midlet.screen.sprites[0][0]);
        assertNotNull("enemy sprite", midlet.screen.sprites[1][51]);
        assertEquals(177, GameScreen.spriteInfo.length);
        assertTrue(GameScreen.animFrames.length >= 34 && GameScreen.shapeLines.length >= 43);
        assertTrue(EntityManager.frames.length >= 45 && GameScreen.shapeData.length >= 26);
    }

    @Test
    public void b_everyLevelOfTheListStartsWithThePlayerOnTheGround() {
        // As the level-list test shows, unlockedLevel 2 makes rows 0 to 2 selectable, so 5 opens
        // all six rows; restoreSettings puts the stored value back after the class.
        GameScreen.unlockedLevel = 5;
        for (int n = 1; n <= 6; n++) {
            // The lambda below may only capture an effectively final variable, so n is copied into
            // level.
            final int level = n;
            toLevelList();
            // The list opens on row 0, so n - 1 presses of -2 reach level n; for n = 4, three
            // presses reach row 3.
            for (int i = 1; i < n; i++) {
                press(-2);
            }
            press(-5);
            waitFor("level " + n + "'s start picture", 10000, () -> GameScreen.state == 50);
            assertNotNull("the intro backdrop /7", GameScreen.tileMap);
            press(-7);
            waitFor("level " + n, 10000, () -> GameScreen.state == 0 && GameScreen.level == level);
            assertEquals("level " + n + ": feet on solid ground", 1, GameScreen.isOnGoal());
            // Leaving through the pause menu ends each pass on the main menu, where the next
            // toLevelList starts.
            pauseGame();
            quitToMainMenu();
        }
    }
}
