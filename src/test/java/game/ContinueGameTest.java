package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** A game left by the in-game menu is continued from its record store (new game menu item 1). */
public class ContinueGameTest {
    @Test
    public void leftGameContinuesFromStore() {
        UnoGame g = UnoPlay.toMainMenu();
        UnoPlay.toHumanTurn();
        byte[][] hands = new byte[4][];
        for (int i = 0; i < 4; i++) {
            hands[i] = Arrays.copyOf(g.tableSeats[i].cards, g.tableSeats[i].cardCount);
        }
        UnoPlay.leaveGame();
        for (int i = 0; i < 4; i++) {
            g.tableSeats[i].cardCount = 0; // what a restart leaves: only the store knows the game
        }
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        assertTrue(g.menu.itemEnabled[g.menu.indexOfId(1)]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(12);
        UnoPlay.humanTurn();
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(hands[i], Arrays.copyOf(g.tableSeats[i].cards, g.tableSeats[i].cardCount));
            assertEquals("cards shown for seat " + i, hands[i].length, g.players[i].cardCount);
        }
    }
}
