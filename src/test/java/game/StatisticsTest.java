/*
 * Sets two counters, then opens statistics (state 8) from the main menu's second item. The right
 * soft key closes the reset question and keeps the counters. Two left soft key presses open the
 * question and confirm it, which zeroes the counters and rewrites SavePlayer.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Statistics (state 8); their reset asks first, NO keeps them, YES clears and saves them. */
public class StatisticsTest {
    @Test
    public void resetAsksThenClearsAndSaves() throws Exception {
        UnoGame g = UnoPlay.toMainMenu();
        g.roundsWon = 5;
        g.gamesPlayed = 2;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(8);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(g.dialogOpen);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        assertEquals(5, g.roundsWon);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(g.dialogOpen);
        assertEquals(0, g.roundsWon);
        assertEquals(0, g.gamesPlayed);
        // Past the four seats' name and avatar come ints; the first and fourth must read 0 after
        // the reset.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(UnoPlay.record("SavePlayer")));
        for (int i = 0; i < 4; i++) {
            in.readUTF();
            in.readByte();
        }
        assertEquals(0, in.readInt());
        in.readInt();
        in.readInt();
        assertEquals(0, in.readInt());
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(5);
    }
}
