import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartUpTest extends GameTestSupport {
    @Test
    public void midletShowsGameScreenAndRunsItsFirstScreen() {
        startGame();
        waitFor("the game screen", 5000, GameTestSupport::shown);
        assertTrue(midlet.screen.gameThread.isAlive());
        toTitle(true);
        toMainMenu();
        playLevel(1);
    }
}
