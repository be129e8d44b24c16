package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** Job 4: main menu item 1 continues the saved game; with auto resume the start path opens the pause menu. */
public class ContinueTest {

    @Test
    public void continueThenAutoResume() {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        GameState g = c.gameState;
        FreeFallPlay.pick(0);
        Phone.waitFor(() -> BaseCanvas.state == 4 && g.mode == 0 && g.subMode == 0, 10000);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> BaseCanvas.state == 5 && BaseCanvas.storeExists("FreeFallGame"), 5000);
        g.next = 777;
        c.saveStore("FreeFallGame");
        FreeFallPlay.key(Phone.DOWN, 2);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(0);
        assertEquals(1, c.currentMenu.getSelected());
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertEquals(777, g.next);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.key(Phone.DOWN, 2);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(0);
        FreeFallPlay.pick(4);
        FreeFallPlay.key(Phone.DOWN, 2);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        FreeFallPlay.waitState(0);
        FreeFallPlay.pick(8);
        FreeFallPlay.waitState(19);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertEquals(777, g.next);
    }
}
