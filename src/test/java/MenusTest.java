import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start-up with sound, the title, and every main-menu screen,
 * one game started once; the tests run in name order, each from the main menu the one before
 * left, and the exit comes last since it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends MenuSupport {
    static final String[] DEFAULT_SCORES = {"Paula:10000", "Bryan:7500", "Tanya:5000", "Aaron:2500", "Kevin:1000"};

    /** Splash, language list, sound prompt, loading, credits, title with its tune. */
    @Test
    public void a1_startUpRunsItsScreensInOrderAndSoundYesPlaysTheTitleTune() {
        List<Integer> seen = new ArrayList<>();
        Thread watcher = new Thread(() -> {
            int last = Integer.MIN_VALUE;
            while (last != 3) {
                int s = GameScreen.state;
                if (s != last) {
                    synchronized (seen) {
                        seen.add(s);
                    }
                    last = s;
                }
                pause(1);
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        startGame();
        waitFor("the language list", 10000, () -> GameScreen.state == -99);
        assertNotNull("splash picture", midlet.screen.javaPoweredLogo);
        press(-5);
        waitFor("the sound prompt", 5000, () -> GameScreen.state == -97);
        // Keys other than -5, -6 and -7 leave the prompt waiting.
        press(-1);
        press(-4);
        press(53);
        pause(300);
        assertEquals("prompt still waiting", -97, GameScreen.state);
        press(-6);
        waitFor("the title", 30000, () -> GameScreen.state == 3);
        pause(200);
        List<Integer> order = new ArrayList<>();
        synchronized (seen) {
            for (int s : seen) {
                if (s == -98 || s == -99 || s == -97 || s == 1 || s == 2 || s == 3) {
                    order.add(s);
                }
            }
        }
        assertEquals("splash, languages, sound prompt, loading, credits, title",
                Arrays.asList(-98, -99, -97, 1, 2, 3), order);
        assertEquals(1, GameScreen.soundOn);
        assertTrue("title tune playing", musicPlaying());
        assertTrue("credit lines loaded", GameScreen.credits.length > 0);
        assertEquals("pause/options label says sound on", GameScreen.strings[4][1], GameScreen.strings[3][1]);
    }

    /** Any key on the title slides the panel away into the main menu; -3/-4 wrap over seven entries. */
    @Test
    public void a2_titleKeyOpensMainMenuWhoseSevenEntriesWrapBothWays() {
        assertEquals(3, GameScreen.state);
        press(-2);
        assertTrue("panel slides away", midlet.screen.titleSliding);
        assertFalse("title tune stopped", musicPlaying());
        waitFor("the main menu", 10000, () -> GameScreen.state == 4 && menuFree());
        assertEquals(0, GameScreen.menuIndex);
        assertEquals(0, GameScreen.menuScrollX);
        assertEquals("seven entries", 7, GameScreen.strings[0].length);
        press(-3);
        assertEquals("left wraps to the last entry", 6, GameScreen.menuIndex);
        press(-4);
        assertEquals("right wraps to the first entry", 0, GameScreen.menuIndex);
        for (int i = 1; i <= 7; i++) {
            press(-4);
            assertEquals(i % 7, GameScreen.menuIndex);
        }
        press(-1);
        press(-2);
        assertEquals("up/down do not move the main menu", 0, GameScreen.menuIndex);
        assertEquals(4, GameScreen.state);
    }

    /** Entry 1, credit lines scroll with -1/-2 and stop at both ends; -7 back. */
    @Test
    public void b_creditsScrollBetweenTheirEndsAndGoBack() {
        choose(1, 14);
        assertEquals("credits panel slid in", -midlet.screen.getWidth(), GameScreen.menuScrollX);
        int last = GameScreen.creditLines.length - 9;
        assertTrue("more credit lines than one page", last > 0);
        assertEquals(0, GameScreen.menuIndex);
        for (int i = 0; i < last + 2; i++) {
            press(-2);
        }
        assertEquals("stops at the last page", last, GameScreen.menuIndex);
        for (int i = 0; i < last + 2; i++) {
            press(-1);
        }
        assertEquals("stops at the top", 0, GameScreen.menuIndex);
        backTo(1);
    }

    /** Entry 2 chosen with the left soft key shows the hints; -7 back. */
    @Test
    public void c_hintsOpenWithLeftSoftKeyAndGoBack() {
        press(-4);
        assertEquals(2, GameScreen.menuIndex);
        press(-6);
        waitFor("the hints", 5000, () -> GameScreen.state == 6 && menuFree());
        assertTrue("hint lines", GameScreen.hints.length > 0);
        backTo(2);
    }

    /** Entry 5 shows the about lines with the descriptor's MIDlet-Version; -7 back. */
    @Test
    public void d_aboutShowsTheDescriptorVersionAndGoesBack() {
        choose(5, 9);
        assertEquals("1.0.0", midlet.getAppProperty("MIDlet-Version"));
        String line = GameScreen.aboutLines[1];
        assertTrue("version line: " + line, line.endsWith("1.0.0") && line.length() > 5);
        backTo(5);
    }

    /** Entry 3 lists five names and scores in the panel that slid on screen; -7 back. */
    @Test
    public void e_highScoresListFiveNamesAndScoresAndGoBack() {
        choose(3, 7);
        assertEquals("list panel in view", -midlet.screen.getWidth(), GameScreen.menuScrollX);
        assertArrayEquals(DEFAULT_SCORES, shownScores());
        backTo(3);
    }

    /** The sound entry toggles its label; reset asks, -7 keeps the scores, -5 restores and saves the defaults. */
    @Test
    public void f_optionsToggleSoundLabelAndResetScoresAfterAsking() throws Exception {
        choose(4, 8);
        assertEquals(0, GameScreen.menuIndex);
        press(-5);
        assertEquals(0, GameScreen.soundOn);
        assertEquals("label: sound off", GameScreen.strings[4][0], GameScreen.strings[3][1]);
        press(-5);
        assertEquals(1, GameScreen.soundOn);
        assertEquals("label: sound on", GameScreen.strings[4][1], GameScreen.strings[3][1]);
        // Two entries: down and up both wrap, stepping over the volume entry.
        press(-2);
        assertEquals(1, GameScreen.menuIndex);
        press(-2);
        assertEquals(0, GameScreen.menuIndex);
        press(-1);
        assertEquals(1, GameScreen.menuIndex);

        // Scores from earlier play.
        GameScreen.playerNames[0] = "Zoe";
        GameScreen.highScores[0] = 20000;
        press(-5);
        assertEquals("reset asks first", 15, GameScreen.state);
        press(-7);
        assertEquals("no: back to the options", 8, GameScreen.state);
        assertEquals(1, GameScreen.menuIndex);
        assertEquals("Zoe:20000", shownScores()[0]);
        press(-5);
        assertEquals(15, GameScreen.state);
        press(-5);
        assertEquals("yes: the high-score list", 7, GameScreen.state);
        assertArrayEquals(DEFAULT_SCORES, shownScores());
        assertArrayEquals("saved", DEFAULT_SCORES, savedScores());
        backTo(3);
    }

    /** Music follows the sound setting, keys are free after pause, quit, yes: with sound off a level stays silent. */
    @Test
    public void g_soundOffKeepsLevelSilentAndQuittingLeavesMenuKeysFree() {
        choose(4, 8);
        press(-5);
        assertEquals(0, GameScreen.soundOn);
        backTo(4);
        playLevel(1);
        pause(300);
        assertFalse("no music with sound off", musicPlaying());
        press(-7);
        waitFor("the pause menu", 5000, () -> GameScreen.state == 12);
        press(-2);
        press(-2);
        assertEquals(2, GameScreen.menuIndex);
        press(-5);
        waitFor("the quit question", 5000, () -> GameScreen.state == 16 && menuFree());
        press(-5);
        assertEquals(4, GameScreen.state);
        assertTrue("main menu keys free", menuFree());
        choose(1, 14);
        backTo(1);
    }

    /** Music follows the sound setting, keys are free after game over: with sound on the level plays its tune. */
    @Test
    public void h_soundOnPlaysLevelTuneAndGameOverLeavesMenuKeysFree() {
        choose(4, 8);
        press(-5);
        assertEquals(1, GameScreen.soundOn);
        backTo(4);
        playLevel(1);
        assertTrue("level tune with sound on", musicPlaying());
        // The player has fallen below the bottom of the map.
        GameScreen.playerY = midlet.screen.mapPixelHeight + 48;
        waitFor("the continue question", 10000, () -> GameScreen.state == 111);
        press(-7);
        assertEquals("no high score: the main menu", 4, GameScreen.state);
        choose(0, 5);
        backTo(0);
    }

    /** Keys pressed while a panel slides are dropped, and the locks end with the slide. */
    @Test
    public void i_keysDuringASlideAreDroppedAndLocksEndWithIt() {
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && menuFree());
        while (GameScreen.menuIndex != 1) {
            press(-4);
        }
        display().keyPressed(-5);
        waitFor("the credits", 2000, () -> GameScreen.state == 14);
        display().keyPressed(-7);
        pause(60);
        assertTrue("still sliding when -7 came", midlet.screen.keyLocked);
        assertEquals("-7 dropped", 14, GameScreen.state);
        waitFor("credits taking keys", 5000, MenuSupport::menuFree);
        assertEquals(14, GameScreen.state);
        display().keyPressed(-7);
        waitFor("the main menu", 2000, () -> GameScreen.state == 4);
        display().keyPressed(-5);
        pause(60);
        assertTrue("still sliding when -5 came", midlet.screen.slidingBack);
        assertEquals("-5 dropped", 4, GameScreen.state);
        waitFor("main menu taking keys", 5000, MenuSupport::menuFree);
        assertEquals(4, GameScreen.state);
        assertEquals(0, GameScreen.menuScrollX);
    }

    /** Entry 6 asks; -7 goes back; -5 ends the MIDlet through GameMIDlet.exit(). */
    @Test
    public void z_exitAsksAndEndsTheMidlet() {
        choose(6, 13);
        backTo(6);
        choose(6, 13);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        display().keyPressed(-5);
        waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The host (without --quit) keeps running: it shows its launcher and drops the game's context.
        assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
        assertNull("game's context destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
