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

    static boolean shown() {
        return Display.getDisplay(midlet).getCurrent() == midlet.screen;
    }
}
