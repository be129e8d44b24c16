/*
 * Opens the target score screen from the new-game menu's third item. Two RIGHT presses and the
 * left soft key keep 1000 and store index 4 at byte 4 of SaveOptions. Six LEFT presses stop at 100
 * without wrapping, and the right soft key restores 1000.
 */
package game;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** The target score (state 16): confirm keeps and saves it, back drops the change, no wrap at the ends. */
public class TargetScoreTest {
    @Test
    public void targetChosenSavedOrDropped() throws Exception {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(16);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(15);
        assertEquals(1000, g.targetScore);
        assertEquals(4, UnoPlay.record("SaveOptions")[4]);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(16);
        Phone.press(Phone.LEFT, 6);
        assertEquals(100, g.targetScore);
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(15);
        assertEquals(1000, g.targetScore);
    }
}
