/*
 * Saves the game reached at seat 0's first turn, spoils seats, deck and settings in memory, then
 * loads it back and checks that each value returns. The tests run in name order on that one
 * canvas. With a guest name, saveGame returns false. Clearing the save leaves a one-byte record,
 * which savedGameExists and loadGame both treat as no save.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rules under continuing a game and the record stores: a game saved to and loaded from its record store; a guest saves none; the one-byte mark is no save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    static UnoGame g;

    @BeforeClass
    public static void start() {
        g = UnoPlay.toMainMenu();
        UnoPlay.toHumanTurn();
    }

    @Test
    public void a_roundTrip() throws Exception {
        assertEquals(Boolean.TRUE, UnoPlay.call(g, "saveGame"));
        byte[] hand = Arrays.copyOf(g.tableSeats[2].cards, g.tableSeats[2].cardCount);
        byte[] deck = g.deck.clone();
        int pos = g.deckPos;
        byte top = g.discardCard;
        String name = g.tableSeats[1].name;
        // Each field is changed so that only the load can restore it.
        g.tableSeats[1].name = "x";
        g.tableSeats[2].cardCount = 0;
        g.tableSeats[3].totalScore = 77;
        g.deck[0]++;
        g.deckPos = 0;
        g.discardCard = 0;
        g.targetIndex = 6;
        assertEquals(Boolean.TRUE, UnoPlay.call(g, "loadGame"));
        assertEquals(name, g.tableSeats[1].name);
        assertArrayEquals(hand, Arrays.copyOf(g.tableSeats[2].cards, g.tableSeats[2].cardCount));
        // The load gives seat 3 a total of 0, the value at save time, not the 77 set later.
        assertEquals(0, g.tableSeats[3].totalScore);
        assertArrayEquals(deck, g.deck);
        assertEquals(pos, g.deckPos);
        assertEquals(top, g.discardCard);
        // The load sets targetScore to 500 whatever targetIndex was changed to.
        assertEquals(500, g.targetScore);
    }

    @Test
    public void b_guestSavesNothing() throws Exception {
        g.guestNamed = true;
        assertEquals(Boolean.FALSE, UnoPlay.call(g, "saveGame"));
        // Reset before c, which runs next on the same canvas.
        g.guestNamed = false;
    }

    @Test
    public void c_markIsNoSavedGame() throws Exception {
        // The save from a is still in the store here.
        assertTrue((Boolean) UnoPlay.call(g, "savedGameExists"));
        UnoPlay.call(g, "clearSavedGame");
        assertEquals(1, UnoPlay.record("SaveGame").length);
        assertFalse((Boolean) UnoPlay.call(g, "savedGameExists"));
        assertEquals(Boolean.FALSE, UnoPlay.call(g, "loadGame"));
    }
}
