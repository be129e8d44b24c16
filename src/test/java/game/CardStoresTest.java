/*
 * Shares one game reached once in start; name order runs b after a, starting on the main menu a
 * leaves. Test a saves, clears the in-memory values, then restarts through state 26; test b hides
 * the canvas with a Form mid-game and checks the loop stops and later resumes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Devices.DeviceState;
import GameUtil.GameScreen;
import harness.Phone;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options, player and statistics kept in record stores across restarts; hide and show pause and resume the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardStoresTest {
    static UnoGame g;

    @BeforeClass
    public static void start() {
        g = UnoPlay.toMainMenu();
    }

    /** A restart's path (language, loading) reads them back and goes straight to the main menu. */
    @Test
    public void a_storesReadBackOnRestart() throws Exception {
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(9);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(5);
        g.roundsWon = 3;
        UnoPlay.call(g, "savePlayers");
        // Clearing the live values means the asserted ones after the restart can only come from
        // the record stores.
        DeviceState.volume = 0;
        g.roundsWon = 0;
        g.playerNames[0] = null;
        g.goToState(26, false);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(5);
        assertEquals(2, DeviceState.volume);
        assertEquals("ADG", g.playerNames[0]);
        assertEquals(3, g.roundsWon);
    }

    @Test
    public void b_hidePausesShowResumes() {
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(12);
        Phone.display().setCurrent(new Form("call"));
        Phone.waitFor(() -> !g.loopActive, 5000);
        int round = g.loopStage;
        // Three seconds with no change in loopStage shows the hidden game is not advancing.
        Phone.sleep(3000);
        assertEquals(round, g.loopStage);
        assertTrue(g.loopStage < 3);
        Phone.display().setCurrent(g);
        Phone.waitFor(() -> g.loopActive && g.loopStage >= 3, 10000);
        assertEquals(12, GameScreen.currentState);
        assertFalse(g.isHidden);
    }
}
