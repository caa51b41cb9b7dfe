import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The build's start: the host starts GameMIDlet, which shows GameScreen, whose thread runs the splash. */
public class StartUpTest extends GameTestSupport {
    @Test
    public void midletShowsGameScreenAndItsThreadRunsTheFirstScreen() {
        startGame();
        waitFor("the game screen", 5000, GameTestSupport::shown);
        assertTrue(midlet.screen.gameThread.isAlive());
        waitFor("the splash to end", 5000, () -> GameScreen.state == -99);
    }
}
