import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the game to the main menu once per class and puts the stored high scores and unlocked
 * levels back afterwards (the record store is shared by every run); the steps the flows of a game
 * share: pause, quit, the level list, a held key, a hidden screen.
 */
abstract class GameFlowSupport extends GameTestSupport {
    static String[] names;
    static int[] scores;
    static int unlocked;
    static byte started;

    @BeforeClass
    public static void toTheMainMenu() {
        toTitle(false);
        names = GameScreen.playerNames.clone();
        scores = GameScreen.highScores.clone();
        unlocked = GameScreen.unlockedLevel;
        started = GameScreen.canContinue;
        toMainMenu();
    }

    @AfterClass
    public static void restoreSettings() throws Exception {
        System.arraycopy(names, 0, GameScreen.playerNames, 0, 5);
        System.arraycopy(scores, 0, GameScreen.highScores, 0, 5);
        GameScreen.unlockedLevel = unlocked;
        GameScreen.canContinue = started;
        call("saveSettings");
    }

    /** Runs one of GameScreen's private static methods without arguments. */
    static void call(String method) throws Exception {
        java.lang.reflect.Method m = GameScreen.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(null);
    }

    /** -7 in the level: the pause menu, taking keys. */
    static void pauseGame() {
        press(-7);
        waitFor("the pause menu", 2000, () -> GameScreen.state == 12 && !midlet.screen.keyLocked);
    }

    /** From the pause menu: quit, yes, the main menu taking keys. */
    static void quitToMainMenu() {
        while (GameScreen.menuIndex != 2) {
            press(-2);
        }
        press(-5);
        waitFor("the quit question", 3000, () -> GameScreen.state == 16 && !midlet.screen.slidingBack);
        press(-5);
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
    }

    /** Holds a key down until the condition holds. */
    static void holdUntil(int key, long ms, Condition c) {
        display().keyPressed(key);
        try {
            waitFor("the key's effect", ms, c);
        } finally {
            display().keyReleased(key);
        }
    }

    /** Another screen (a call) covers the game for a moment. */
    static void hideAndShow() {
        Display d = Display.getDisplay(midlet);
        d.setCurrent(new Form("call"));
        pause(300);
        d.setCurrent(midlet.screen);
        pause(300);
    }

    static void waitForMainMenu() {
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
    }
}
