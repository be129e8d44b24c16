/*
 * Walks the main menu from its first item. Ids 0, 2, 3, 4 and 5 each open their own state, and the
 * right soft key returns to state 5 with the same id still highlighted. Items 6 and the one after
 * it open dialogs with dialogState 10 and 2, which the right soft key closes without leaving the
 * menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GameUtil.GameScreen;
import harness.Phone;
import org.junit.Test;

/** Each main menu item leads where the code sends it; back returns with the item still highlighted. */
public class MainMenuTest {
    @Test
    public void everyItemOpensItsScreenAndBackComesHome() {
        UnoGame g = UnoPlay.toMainMenu();
        // Id 1 is absent: on this fresh start, DOWN from id 0 lands on id 2.
        int[] ids = {0, 2, 3, 4, 5};
        int[] states = {15, 8, 9, 7, 10};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], g.menu.selectedId());
            Phone.press(Phone.SELECT);
            UnoPlay.waitState(states[i]);
            Phone.press(Phone.RIGHT_SOFT);
            UnoPlay.waitState(5);
            // The canvas is read again after each return in case the displayed one changed.
            g = UnoPlay.game();
            assertEquals("highlight kept", ids[i], g.menu.selectedId());
            Phone.press(Phone.DOWN);
        }
        assertEquals(6, g.menu.selectedId());
        Phone.press(Phone.SELECT);
        assertTrue(g.dialogOpen);
        assertEquals(10, g.dialogState);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals(2, g.dialogState);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        assertEquals(5, GameScreen.currentState);
    }
}
