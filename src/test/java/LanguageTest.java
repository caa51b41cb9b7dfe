import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A first start: nothing saved yet, the player picks a language, then says no
 * to sound. The tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest extends MenuSupport {

    /** The list starts on the first name, wraps both ways over five names, and -5 saves the choice. */
    @Test
    public void a_languageListWrapsBothWaysAndSelectSavesTheChoice() throws Exception {
        startGame();
        waitFor("the language list", 10000, () -> GameScreen.state == -99);
        assertEquals("nothing saved yet", -1, savedLanguage());
        assertEquals("first start: the first name chosen", 0, GameScreen.menuIndex);
        assertEquals(5, GameScreen.languageNames.length);
        press(-1);
        assertEquals("up wraps to the last name", 4, GameScreen.menuIndex);
        press(-2);
        assertEquals("down wraps to the first name", 0, GameScreen.menuIndex);
        press(-2);
        press(-2);
        assertEquals("FRENCH", GameScreen.languageNames[GameScreen.menuIndex]);
        press(-5);
        waitFor("the sound prompt", 5000, () -> GameScreen.state == -97);
        assertEquals("saved", 2, savedLanguage());
    }

    /** No sound: other keys leave the prompt waiting; -7 loads silently, the chosen language stays in use. */
    @Test
    public void b_soundNoStartsSilentlyWithSoundOffLabelAndKeepsTheLanguage() {
        press(50);
        press(-2);
        press(-3);
        pause(300);
        assertEquals("prompt still waiting", -97, GameScreen.state);
        press(-7);
        waitFor("the title", 30000, () -> GameScreen.state == 3);
        pause(300);
        assertEquals(0, GameScreen.soundOn);
        assertFalse("no title tune", musicPlaying());
        assertEquals("language of the loaded texts", 2, GameScreen.currentLanguage);
        toMainMenu();
        choose(4, 8);
        assertEquals("options: sound off", GameScreen.strings[4][0], GameScreen.strings[3][1]);
        press(-5);
        assertEquals("options: sound on", GameScreen.strings[4][1], GameScreen.strings[3][1]);
        backTo(4);
    }
}
