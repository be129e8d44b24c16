/*
 * Drives the exit question from the main menu: the right soft key opens it as dialog state 2, a
 * second press closes it on state 5, and UP then SELECT must open it again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** Exit from the menus asks first; NO (right soft key) closes the question, YES ends the program. */
public class CardExitTest {
    @Test
    public void exitAsksNoStaysYesQuits() {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(g.dialogOpen);
        assertEquals(2, g.dialogState);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        assertEquals(5, GameUtil.GameScreen.currentState);
        assertEquals(2, UnoGame.softKeyRight);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        assertTrue(g.dialogOpen);
        Phone.press(Phone.LEFT_SOFT);
        // YES (left soft key) passes only if the game canvas leaves the display within 5 s.
        Phone.waitFor(() -> !(Phone.display().getCurrent() instanceof UnoGame), 5000);
    }
}
