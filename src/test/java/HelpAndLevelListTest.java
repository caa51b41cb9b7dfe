import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The help pages with their demos, and the level list with its start pictures.
 * One running game: the help test ends back on the main menu, where the level list test starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpAndLevelListTest extends GameTestSupport {

    /** The player state each help page's demo shows (paintMenu, helpPage 1 to 6). */
    private static final int[][] DEMO_MOVES = {
            {7, 8, 10, 11, 12, 6}, // attacks and combos
            {19, 20},              // crouched attacks
            {29},                  // flying kick
            {-1},                  // jump
            {-8},                  // slide
            {-1},                  // the move of keys 1 and 0
    };

    @Test
    public void a_helpShowsSixPagesEachWithItsDemoAndGoesBackToTheMenu() {
        toTitle(false);
        toMainMenu();
        toStartMenu();
        while (GameScreen.menuIndex != 2) {
            press(-2);
        }
        press(-5);
        waitFor("the help", 10000, () -> GameScreen.state == 50 && GameScreen.helpMode && GameScreen.helpPage == 1);

        for (int page = 1; page <= 6; page++) {
            assertEquals("page", page, GameScreen.helpPage);
            String[] text = GameScreen.helpTexts[page - 1];
            assertTrue("page " + page + " has its text", text.length >= 3 && text[0].length() > 0);
            assertEquals("a new page starts at its first line", 0, GameScreen.menuIndex);

            // -2 scrolls down one line at a time and stops with the last three lines shown; -1
            // scrolls back and stops at the first line.
            for (int i = 0; i < text.length; i++) {
                press(-2);
            }
            assertEquals("page " + page + " scrolled to its end", text.length - 3, GameScreen.menuIndex);
            for (int i = 0; i < text.length; i++) {
                press(-1);
            }
            assertEquals("page " + page + " scrolled back", 0, GameScreen.menuIndex);

            assertDemoKeepsPlaying(page);
            press(-5);
        }
        assertEquals("-5 on the last page wraps to the first", 1, GameScreen.helpPage);

        press(-7);
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
        assertFalse(GameScreen.helpMode);
    }

    /** The demo enters the page's move at least twice: it plays, and then plays again. */
    private static void assertDemoKeepsPlaying(int page) {
        Set<Integer> moves = new HashSet<>();
        for (int m : DEMO_MOVES[page - 1]) {
            moves.add(m);
        }
        int starts = 0;
        int last = GameScreen.actorState;
        long end = System.currentTimeMillis() + 7000;
        while (starts < 2 && System.currentTimeMillis() < end) {
            pause(10);
            int now = GameScreen.actorState;
            if (now != last && moves.contains(now)) {
                starts++;
            }
            last = now;
        }
        assertTrue("the demo of page " + page + " plays its move again and again (" + starts + " starts)", starts >= 2);
    }

    @Test
    public void b_levelListShowsUnlockedLevelsBrightAndStartsTheChosenLevel() {
        if (GameScreen.state == 50 && GameScreen.helpMode) {
            press(-7);
        }
        waitFor("the main menu", 5000, () -> GameScreen.state == 4 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
        // Fixture: levels 1 to 3 were finished or reached in earlier play.
        GameScreen.unlockedLevel = 2;
        toStartMenu();
        while (GameScreen.menuIndex != 1) {
            press(-2);
        }
        press(-5);
        waitFor("the level list", 5000, () -> GameScreen.state == 11);
        assertEquals(0, GameScreen.menuIndex);

        // Down and up move over the unlocked levels only, wrapping at both ends.
        press(-2);
        press(-2);
        assertEquals(2, GameScreen.menuIndex);
        press(-2);
        assertEquals("past the last unlocked level back to level 1", 0, GameScreen.menuIndex);
        press(-1);
        assertEquals("up from level 1 to the last unlocked level", 2, GameScreen.menuIndex);
        press(-1);
        press(-1);
        assertEquals(0, GameScreen.menuIndex);

        // Level 1 is selected; levels 2 and 3 are unlocked, 4 to 6 locked. The rows are drawn
        // 15 px apart from the middle of the screen.
        pause(300);
        int[] rowColour = new int[6];
        for (int row = 0; row < 6; row++) {
            rowColour[row] = textColour(GameScreen.screenHeight / 2 - 22 + row * 15);
        }
        assertEquals("unlocked levels share one colour", rowColour[1], rowColour[2]);
        assertEquals("locked levels share one colour", rowColour[3], rowColour[5]);
        assertNotEquals("unlocked levels stand out from locked ones", rowColour[2], rowColour[3]);

        // Level 2: its start picture, then -7 into the level.
        press(-2);
        press(-5);
        waitFor("level 2's start picture", 10000, () -> GameScreen.state == 50 && !GameScreen.helpMode);
        assertEquals(2, GameScreen.level);
        pause(300);
        assertTrue("the start picture is drawn", distinctColours(0, 0, GameScreen.screenWidth, GameScreen.screenHeight / 2) > 1);
        press(-7);
        waitFor("level 2", 10000, () -> GameScreen.state == 0);
        assertEquals(2, GameScreen.level);
        assertEquals("level 2's map is loaded (128 tiles wide)", 128, midlet.screen.mapStride);
    }

    /** Main menu entry 0, then the start menu once it takes keys. */
    private static void toStartMenu() {
        while (GameScreen.menuIndex != 0) {
            press(-3);
        }
        press(-5);
        waitFor("the start menu", 5000, () -> GameScreen.state == 5 && !midlet.screen.keyLocked && !midlet.screen.slidingBack);
    }

    /** The screen as the host last drew it. */
    private static BufferedImage screenImage() {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return (BufferedImage) image.getImage();
    }

    /** The most frequent non-background colour in a text row around y, in the level list's column. */
    private static int textColour(int y) {
        BufferedImage img = screenImage();
        Map<Integer, Integer> counts = new HashMap<>();
        int background = img.getRGB(5, y) & 0xffffff;
        for (int yy = y - 4; yy < y + 10; yy++) {
            for (int x = 60; x < 180; x++) {
                int c = img.getRGB(x, yy) & 0xffffff;
                if (c != background) {
                    counts.merge(c, 1, Integer::sum);
                }
            }
        }
        int best = -1;
        int bestCount = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (e.getValue() > bestCount) {
                best = e.getKey();
                bestCount = e.getValue();
            }
        }
        return best;
    }

    private static int distinctColours(int x0, int y0, int w, int h) {
        BufferedImage img = screenImage();
        Set<Integer> colours = new HashSet<>();
        for (int y = y0; y < y0 + h; y += 2) {
            for (int x = x0; x < x0 + w; x += 2) {
                colours.add(img.getRGB(x, y));
            }
        }
        return colours.size();
    }
}
