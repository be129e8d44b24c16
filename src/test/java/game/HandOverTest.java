/*
 * Sets up two human seats through the new-game and players screens, then checks the handover
 * between them. The hand stays hidden until SELECT is pressed. After the first human's turn ends,
 * the hand is hidden again for the other seat, whose shown card count must then match its table
 * seat.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import harness.Phone;
import org.junit.Test;

/** Two human seats on one phone: the hand is hidden until the next player takes the phone. */
public class HandOverTest {
    @Test
    public void handIsPassedBetweenHumanSeats() {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(13);
        // Digit 1 opens seat 1's editor, RIGHT makes it human as PlayersTest checks for seat 2,
        // and the left soft key saves it.
        Phone.digit(1);
        UnoPlay.waitState(14);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(13);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(12);
        g = UnoPlay.game();
        final UnoGame game = g;
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.handHidden && game.handOverEnabled;
            }
        }, 40000);
        final int first = g.activePlayer;
        Phone.press(Phone.SELECT);
        assertFalse(g.handHidden);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                // The right soft key is pressed only while the first player has the turn and the
                // key has a label, which moves the turn on.
                if (game.turnPlayer == first && UnoGame.softKeyRight > 0) {
                    Phone.press(Phone.RIGHT_SOFT);
                }
                // The other human seat is 1 - first, so the two humans sit at 0 and 1.
                return game.handHidden && game.activePlayer == 1 - first;
            }
        }, 40000);
        Phone.press(Phone.SELECT);
        assertFalse(g.handHidden);
        assertEquals(g.tableSeats[1 - first].cardCount, g.players[1 - first].cardCount);
    }
}
