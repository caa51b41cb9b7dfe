import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import static org.junit.Assert.assertEquals;

/**
 * Main-menu steps shared by the menu tests: pick an entry with the arrow keys and -5, go back with
 * -7, and read what the game saved in its record stores.
 */
abstract class MenuSupport extends GameTestSupport {

    /** The slide between the two menu panels has ended and both menu locks are free. */
    static boolean menuFree() {
        return !midlet.screen.keyLocked && !midlet.screen.slidingBack;
    }

    /** On the main menu, steps right to entry n and chooses it; waits until the new screen takes keys. */
    static void choose(int entry, int expectedState) {
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && menuFree());
        for (int i = 0; i < 7 && GameScreen.menuIndex != entry; i++) {
            press(-4);
        }
        assertEquals("main menu entry", entry, GameScreen.menuIndex);
        press(-5);
        waitFor("state " + expectedState, 5000, () -> GameScreen.state == expectedState && menuFree());
    }

    /** -7 from a main-menu screen: back on the main menu at the same entry, keys free again. */
    static void backTo(int entry) {
        press(-7);
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && menuFree());
        assertEquals("entry kept on return", entry, GameScreen.menuIndex);
        assertEquals("main panel back in place", 0, GameScreen.menuScrollX);
    }

    /** The first record of a record store, as a stream; null when the store has no record yet. */
    static DataInputStream record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    static int savedLanguage() throws Exception {
        DataInputStream in = record("languageData");
        return in == null ? -1 : in.readInt();
    }

    /** The five name/score pairs of "settingData", as "NAME:score" strings. */
    static String[] savedScores() throws Exception {
        DataInputStream in = record("settingData");
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = in.readUTF() + ":" + in.readInt();
        }
        return rows;
    }

    static String[] shownScores() {
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = GameScreen.playerNames[i] + ":" + GameScreen.highScores[i];
        }
        return rows;
    }

    static boolean musicPlaying() {
        return GameScreen.sound != null && GameScreen.sound.getState() == com.nokia.mid.sound.Sound.SOUND_PLAYING;
    }
}
