import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts GameMIDlet once per JVM in MicroEmulator's headless host, on a 240x320 screen with the
 * game's descriptor, and drives it through the host's key events.
 */
abstract class GameTestSupport {
    static GameMIDlet midlet;

    interface Condition {
        boolean holds();
    }

    static GameMIDlet startGame() {
        if (midlet == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320",
                    "GameMIDlet", "--propertiesjad", "src/main/resources/game.jad"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** One key stroke, as the host sends it: pressed, then released. */
    static void press(int key) {
        display().keyPressed(key);
        pause(60);
        display().keyReleased(key);
        pause(60);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, long ms, Condition c) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + GameScreen.state + ")");
            }
            pause(10);
        }
    }

    /** From the start of the program to the title scene, answering the sound prompt. */
    static void toTitle(boolean sound) {
        startGame();
        waitFor("the language list", 10000, () -> GameScreen.state == -99);
        press(-5);
        waitFor("the sound prompt", 5000, () -> GameScreen.state == -97);
        press(sound ? -5 : -7);
        waitFor("the title", 30000, () -> GameScreen.state == 3);
    }

    /** Any key on the title; waits until the main menu takes keys. */
    static void toMainMenu() {
        press(-5);
        waitFor("the main menu", 10000, () -> GameScreen.state == 4 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
    }

    /** From the main menu: Start, New game, the level list. */
    static void toLevelList() {
        while (GameScreen.menuIndex != 0) {
            press(-3);
        }
        press(-5);
        waitFor("the start menu", 5000, () -> GameScreen.state == 5 && !midlet.screen.keyLocked);
        while (GameScreen.menuIndex != 1) {
            press(-2);
        }
        press(-5);
        waitFor("the level list", 5000, () -> GameScreen.state == 11);
    }

    /** The level list, then level n's start picture, then -7 into the level. */
    static void playLevel(int n) {
        toLevelList();
        for (int i = 1; i < n; i++) {
            press(-2);
        }
        press(-5);
        waitFor("the level's start picture", 10000, () -> GameScreen.state == 50);
        press(-7);
        waitFor("the level", 10000, () -> GameScreen.state == 0 && GameScreen.level == n);
    }

    static boolean shown() {
        return Display.getDisplay(midlet).getCurrent() == midlet.screen;
    }
}
