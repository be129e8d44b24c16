/*
 * Drives a first start to a new player name. SELECT leaves the language list, the right soft key
 * leaves state 1, and the name is entered in state 3. A two-letter name opens an error dialog with
 * only an OK key and stays in state 3. Four letters lead to state 4, whose left soft key sets
 * play-as mode 1 and writes the name into SavePlayer.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GameUtil.GameScreen;
import harness.Phone;
import org.junit.Test;

/** The player menu, a new name (3 to 12 letters, the error dialog) and "always play as". */
public class PlayerTest {
    @Test
    public void shortNameRefusedThenNameTaken() throws Exception {
        Phone.start("game.UnoBase");
        UnoPlay.waitState(26);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(1);
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(2);
        UnoGame g = UnoPlay.game();
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(3);
        Phone.digit(2);
        Phone.digit(3);
        Phone.press(Phone.SELECT);
        assertTrue("error dialog", g.dialogOpen);
        assertEquals(3, GameScreen.currentState);
        assertEquals("no right soft key", "OK", g.labelText);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        assertEquals(3, GameScreen.currentState);
        // Three presses of 4, 600 ms apart, still cycle one letter up to I, and 5 adds J; with the
        // A and D kept from before, the name is ADIJ.
        for (int i = 0; i < 3; i++) {
            Phone.digit(4);
            Phone.sleep(600);
        }
        Phone.digit(5);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(4);
        assertEquals("ADIJ", g.playerNames[0]);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(5);
        assertEquals(1, g.playAsMode);
        assertTrue(new String(UnoPlay.record("SavePlayer"), "ISO-8859-1").indexOf("ADIJ") >= 0);
    }
}
