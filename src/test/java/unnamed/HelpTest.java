/*
 * Walks the help menu's three text topics and then plays the tutorial through each of its steps.
 * The tutorial runs inside the normal game state, and waitForKeys gates every press until the
 * model is idle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** Help (state 16): rules, tips and controls pages (state 17) and the tutorial played in state 4. */
public class HelpTest {
    static FreeFallCanvas c;

    @Test
    public void helpPagesAndTutorialToItsEnd() {
        c = FreeFallPlay.toMainMenu();
        FreeFallPlay.pick(2);
        FreeFallPlay.waitState(16);
        // Rows follow help items 1 to 3, so pages[item - 1] is the body that item should open.
        String[][] pages = {MenuStrings.ruleBodies, MenuStrings.tipBodies, MenuStrings.controlBodies};
        for (int item = 1; item <= 3; item++) {
            FreeFallPlay.pick(item);
            FreeFallPlay.waitState(17);
            // assertSame checks that the shown body is the same string object as the table's first
            // page, not an equal copy.
            assertSame(pages[item - 1][0], c.textBody);
            FreeFallPlay.key(Phone.SELECT);
            FreeFallPlay.waitState(16);
        }
        FreeFallPlay.pick(0);
        FreeFallPlay.waitState(4);
        GameState g = c.gameState;
        assertTrue(g.tutorialMode);
        String hint = g.hintText;
        assertNotNull(hint);
        waitForKeys();
        FreeFallPlay.key(Phone.DOWN);
        assertEquals(1, g.tutorialStep);
        assertNotEquals(hint, g.hintText);
        // Walk the cursor over the blocks until it lights a chain, then clear it.
        for (int i = 0; i < 50 && (g.boardCells[g.cursorX + 10 * g.cursorY] & GameState.LIT) == 0; i++) {
            FreeFallPlay.key(i % 10 == 9 ? Phone.DOWN : (i / 10) % 2 == 0 ? Phone.LEFT : Phone.RIGHT);
        }
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(2, g.tutorialStep);
        waitForKeys();
        // Key '0' is the action this tutorial step waits for, and only it advances the step to 3.
        FreeFallPlay.key('0');
        assertEquals(3, g.tutorialStep);
        waitForKeys();
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(16);
        // Finishing the tutorial returns to the help menu without writing a saved game.
        assertFalse(BaseCanvas.storeExists("FreeFallGame"));
    }

    private static void waitForKeys() {
        Phone.waitFor(() -> c.gameState.mode == 0 && c.gameState.subMode == 0, 10000);
    }
}
