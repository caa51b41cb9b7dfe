import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The pause menu, death and the continue question, game over and name entry; and the
 * rule that a score too low for the list skips name entry.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndGameOverTest extends GameFlowSupport {
    @Test
    public void a_pauseMenuResumesTogglesSoundAndQuits() throws Exception {
        playLevel(1);
        pauseGame();
        assertEquals(0, GameScreen.lastStatus);

        byte sound = GameScreen.soundOn;
        press(-2);
        press(-5);
        assertEquals(sound ^ 1, GameScreen.soundOn);
        assertEquals(GameScreen.strings[4][GameScreen.soundOn], GameScreen.strings[3][1]);
        press(-5);
        assertEquals(sound, GameScreen.soundOn);

        // quit, then "no": back in the pause menu, which takes keys again
        press(-2);
        press(-5);
        waitFor("the quit question", 3000, () -> GameScreen.state == 16 && !midlet.screen.slidingBack);
        press(-7);
        waitFor("the pause menu", 3000, () -> GameScreen.state == 12 && !midlet.screen.keyLocked);
        press(-1);
        press(-1);
        assertEquals(0, GameScreen.menuIndex);
        press(-5);
        waitFor("the level", 2000, () -> GameScreen.state == 0);

        // a call: another screen hides the game, the host pauses the MIDlet and resumes it after
        GameScreen screen = midlet.screen;
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        pause(300);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        pause(300);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        pause(300);
        assertSame(screen, midlet.screen);
        assertTrue(shown());
        assertEquals(12, GameScreen.state);
        assertEquals(0, GameScreen.lastStatus);
        press(-5);
        waitFor("the level", 2000, () -> GameScreen.state == 0);
        String clock = midlet.screen.clockText;
        pause(2100);
        assertNotEquals("the clock runs again", clock, midlet.screen.clockText);

        pauseGame();
        quitToMainMenu();
    }

    @Test
    public void b_deathAsksToContinueAndRestartsAtTheSavePoint() {
        playLevel(1);
        int x = GameScreen.playerX;
        int y = GameScreen.playerY;
        dieByEnemy();
        press(-5);
        waitFor("the level", 5000, () -> GameScreen.state == 0);
        assertEquals(1, GameScreen.level);
        assertEquals(110, GameScreen.health);
        assertEquals(x, GameScreen.playerX);
        assertEquals(y, GameScreen.playerY);

        // a deadly tile: fixture, the player has jumped short into the spike pit (cols 166..173,
        // spikes on row 33), below the platform that crosses it
        pauseGame();
        GameScreen.playerX = 1360 - GameScreen.offsetX;
        GameScreen.playerY = 236 - GameScreen.offsetY;
        press(-5);
        waitFor("the continue question", 10000, () -> GameScreen.state == 111);
        assertEquals("killed by the spikes", 25, GameScreen.actorState);
        press(-5);
        waitFor("the level", 5000, () -> GameScreen.state == 0);
        assertEquals(110, GameScreen.health);
        assertEquals(x, GameScreen.playerX);

        pauseGame();
        quitToMainMenu();
    }

    @Test
    public void c_gameOverWithTooLowAScoreGoesToTheMenu() {
        playLevel(1);
        dieByEnemy();
        press(-7);
        waitForMainMenu();
        assertArrayEquals(scores, GameScreen.highScores);
        press(-5);
        waitFor("the start menu, taking keys", 5000, () -> GameScreen.state == 5 && !midlet.screen.keyLocked);
        press(-7);
        waitForMainMenu();
    }

    @Test
    public void d_gameOverWithAHighScoreEntersANameByMultiTap() {
        playLevel(1);
        GameScreen.currentScore = 50000; // fixture: points earned in the level
        dieByEnemy();
        press(-7);
        waitFor("name entry", 3000, () -> GameScreen.state == 21);
        String map = GameScreen.keyMap;

        press(50);
        press(50); // 2, 2: the second letter of key 2
        waitFor("the letter committed", 5000, () -> GameScreen.playerName.length() == 1);
        press(52); // 4: the first letter of key 4
        waitFor("the letter committed", 5000, () -> GameScreen.playerName.length() == 2);
        press(-7); // deletes it
        assertEquals("" + map.charAt(1), GameScreen.playerName);
        press(53); // 3: its first letter, kept when another key follows at once
        press(55); // 7: its first letter, saved with -6 at once
        press(-6);
        waitFor("the high-score list", 3000, () -> GameScreen.state == 7);

        String name = "" + map.charAt(1) + map.charAt(9) + map.charAt(15);
        assertEquals(name, GameScreen.playerNames[0]);
        assertEquals(GameScreen.totalScore, GameScreen.highScores[0]);
        press(-7);
        waitForMainMenu();

        // the next name entry starts afresh: one press of 2 is its first letter
        playLevel(1);
        GameScreen.currentScore = 60000;
        dieByEnemy();
        press(-7);
        waitFor("name entry", 3000, () -> GameScreen.state == 21);
        press(50);
        press(-6);
        waitFor("the high-score list", 3000, () -> GameScreen.state == 7);
        assertEquals("" + map.charAt(0), GameScreen.playerNames[0]);
        assertEquals(name, GameScreen.playerNames[1]);
        press(-7);
        waitForMainMenu();
    }

    /** Fixture: almost no health left; the player walks into the first enemy until beaten. */
    static void dieByEnemy() {
        GameScreen.health = 1;
        holdUntil(-4, 20000, () -> GameScreen.state == 111 || GameScreen.actorState == 9);
        waitFor("the continue question", 10000, () -> GameScreen.state == 111);
    }
}
