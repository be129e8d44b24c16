/*
 * Opens the in-game menu with '*' during seat 0's turn and walks its items in order. RIGHT on the
 * first raises the device volume by one, and RIGHT on the second sets animation speed 1. The third
 * opens the help page, which the right soft key closes. The fourth asks before leaving: the right
 * soft key stays in state 12, and the left soft key leaves to state 5.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Devices.DeviceState;
import GameUtil.GameScreen;
import harness.Phone;
import org.junit.Test;

/** The in-game menu ('*'): sound level, animation speed, its help page, leaving the game. */
public class InGameMenuTest {
    @Test
    public void menuChangesOptionsShowsHelpAndLeaves() {
        UnoGame g = UnoPlay.toMainMenu();
        UnoPlay.toHumanTurn();
        Phone.press('*');
        Phone.waitFor(() -> g.gameMenuOpen && g.menu.visible, 5000);
        int volume = DeviceState.volume;
        Phone.press(Phone.RIGHT);
        assertEquals(volume + 1, DeviceState.volume);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(1, g.animationSpeed);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue("help page", g.keysPageOpen);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.keysPageOpen);
        assertTrue(g.menu.visible);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue("leave-game question", g.exitMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.exitMode);
        assertEquals(12, GameScreen.currentState);
        Phone.press('*');
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(5);
    }
}
