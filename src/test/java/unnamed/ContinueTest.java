package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** Main menu item 1 continues the saved game; with auto resume the start path opens the pause menu. */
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
    }
}
