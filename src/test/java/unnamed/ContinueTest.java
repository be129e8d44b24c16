package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** Main menu item 1 continues the saved game; with auto resume the start path opens the pause menu,
 * and Exit there keeps the saved game. */
public class ContinueTest {

    @Test
    public void continueThenAutoResume() {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        GameState g = FreeFallPlay.newGamePaused();
        g.score = 777;
        c.saveStore("FreeFallGame");
        FreeFallPlay.pauseToMainMenu();
        assertEquals(1, c.currentMenu.getSelected());
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertEquals(777, g.score);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.pauseToMainMenu();
        FreeFallPlay.stepOption(2);
        FreeFallPlay.pick(8);
        FreeFallPlay.waitState(19);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertEquals(777, g.score);
        // Exit from the pause menu that auto resume opens at start keeps the saved game, though
        // another game (standing for a new start's empty one) is in memory.
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.pauseToMainMenu();
        FreeFallPlay.pick(8);
        FreeFallPlay.waitState(19);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(5);
        g.score = 5;
        FreeFallPlay.key(Phone.DOWN, 3);
        FreeFallPlay.key(Phone.SELECT);
        Phone.display().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(() -> c.stopped, 5000);
        c.loadStore("FreeFallGame");
        assertEquals(777, g.score);
    }
}
