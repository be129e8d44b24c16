/*
 * Plays one turn of a dealt game by keys, then forces the round and the game to end. Seat 0 plays
 * the first playable card it finds, or draws. With the target lowered to 1 and seat 2's hand
 * emptied, seat 2 takes the round, and its round and total score must equal the points left in
 * every hand. The game count then shows one played and none won, and the right soft key returns to
 * state 5.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Builds.CardTable;
import GameUtil.GameScreen;
import harness.Phone;
import org.junit.Test;

/** A game against the computer seats: deal, play or draw by keys, the scoreboard, the end at the target score. */
public class GameTest {
    static void until(Phone.Condition c) {
        Phone.waitFor(c, 20000);
    }

    @Test
    public void playRoundToTheEndOfTheGame() throws Exception {
        UnoPlay.toMainMenu();
        final UnoGame g = UnoPlay.toHumanTurn();
        assertTrue(g.players[0].cardCount >= 7);
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return UnoGame.softKeyRight == 8;
            }
        }, 5000);
        assertEquals("DRAW", TextBundle.drawLabel);
        // At most 8 RIGHT presses look for a card with cursorPlayable 1; if none turns up, the
        // else branch draws instead.
        for (int i = 0; i < 8 && g.cursorPlayable != 1; i++) {
            Phone.press(Phone.RIGHT);
        }
        // Both are set before the move, so the end check that follows it sees an empty seat 2 and
        // a target of 1.
        g.targetScore = 1;
        g.tableSeats[2].cardCount = 0;
        if (g.cursorPlayable == 1) {
            final byte card = g.players[0].cards[g.cursorIndex];
            Phone.press(Phone.LEFT_SOFT);
            // Ids from 101 take an extra UP press and change on the pile, as the condition below
            // expects: 103 becomes 109 and 106 becomes 113.
            if (card >= 101) {
                Phone.press(Phone.UP);
            }
            until(new Phone.Condition() {
                public boolean holds() {
                    return g.discardCard == (card < 101 ? card : card < 105 ? 109 : 113);
                }
            });
        } else {
            final int n = g.tableSeats[0].cardCount;
            Phone.press(Phone.RIGHT_SOFT);
            until(new Phone.Condition() {
                public boolean holds() {
                    return g.tableSeats[0].cardCount == n + 1;
                }
            });
        }
        until(new Phone.Condition() {
            public boolean holds() {
                return g.lastMessage == 10 && g.loopStage == 2;
            }
        });
        int points = 0;
        for (int s = 0; s < 4; s++) {
            for (int i = 0; i < g.tableSeats[s].cardCount; i++) {
                points += CardTable.cardPoints[CardTable.values[g.tableSeats[s].cards[i]]];
            }
        }
        assertEquals(points, g.players[2].roundScore);
        assertEquals(points, g.players[2].totalScore);
        assertEquals(1, g.roundsPlayed);
        Phone.press(Phone.LEFT_SOFT);
        until(new Phone.Condition() {
            public boolean holds() {
                return g.lastMessage == 11;
            }
        });
        assertEquals(1, g.gamesPlayed);
        assertEquals(0, g.gamesWon);
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(5);
    }
}
