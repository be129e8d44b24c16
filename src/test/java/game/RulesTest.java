/*
 * Calls the host's private card rules through reflection on a canvas left at the language list
 * (state 26). Before each call, hands, deck, turn and action fields are set directly. The tests
 * cover which card fits the top card, round-end scoring, the shuffle and reshuffle, the computer
 * seat's choice, penalty and direction effects, messages from host to client, the last-card
 * challenge and an effect notice closing.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Builds.CardTable;
import harness.Phone;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/** The host's card rules, called on the canvas while it waits on the language list. */
public class RulesTest {
    /**
     * One canvas, started once, serves every test here.
     */
    static UnoGame g;

    @BeforeClass
    public static void start() {
        g = (UnoGame) Phone.start("game.UnoBase");
        UnoPlay.waitState(26);
    }

    /**
     * Arguments go to the private method matched by name and count. The (byte) casts at the call
     * sites matter, because invoke will not narrow an Integer into a byte parameter.
     */
    static Object call(String name, Object... args) throws Exception {
        return UnoPlay.call(g, name, args);
    }

    /** The first coloured card id of a type (0-12) and colour (0-3). */
    static byte id(int type, int colour) {
        // Only ids 1 to 100 are searched. For example, id(5, 0) is the lowest id with value 5 and
        // colour 0; no match throws.
        for (int i = 1; i <= 100; i++) {
            if (CardTable.values[i] == type && CardTable.colors[i] == colour) {
                return (byte) i;
            }
        }
        throw new AssertionError();
    }

    static void hand(int seat, int... cards) {
        // Clearing the whole array first leaves zeros past the new count, not cards from an
        // earlier hand.
        Arrays.fill(g.tableSeats[seat].cards, (byte) 0);
        for (int i = 0; i < cards.length; i++) {
            g.tableSeats[seat].cards[i] = (byte) cards[i];
        }
        g.tableSeats[seat].cardCount = cards.length;
    }

    static int playable(int seat, int card) throws Exception {
        // Returns 1 when the card may be played and 0 when not.
        return (Integer) call("canPlayCard", (byte) seat, (byte) card);
    }

    @Test
    public void whichCardOnWhich() throws Exception {
        call("setTableTop", id(5, 0));
        hand(0, id(7, 0), id(5, 1));
        // On the type 5, colour 0 top, the same type in another colour fits, and so does the same
        // colour; a different type and colour does not.
        assertEquals(1, playable(0, id(5, 1)));
        assertEquals(1, playable(0, id(7, 0)));
        assertEquals(0, playable(0, id(7, 1)));
        assertEquals(1, playable(0, 105));
        assertEquals("+4 while holding the colour", 0, playable(0, 101));
        // With no colour 0 card left in the hand, 101 becomes playable.
        hand(0, id(7, 1));
        assertEquals(1, playable(0, 101));
        // 111 is the top that penaltyCards sees after 101 is played with colour 2, and here a
        // colour 2 card fits on it.
        call("setTableTop", (byte) 111);
        assertEquals("chosen colour of a wild", 1, playable(0, id(3, 2)));
        // Id 0 is the empty-slot value that hand() fills with, and it is refused.
        assertEquals(0, playable(0, 0));
    }

    @Test
    public void roundScoreCountsEveryHandAfterPenalties() throws Exception {
        hand(0, id(5, 0), id(12, 1));
        hand(1);
        hand(2, 105);
        hand(3, id(9, 3));
        g.tableSeats[1].totalScore = 10;
        Arrays.fill(g.pendingEffects, 0);
        // Pending effect 2 is drawn at seat 2 before scoring: deck[100] and deck[101] join its
        // hand, giving the 3 cards asserted below.
        g.pendingEffects[2] = 2;
        g.deckPos = 100;
        g.deck[100] = id(0, 0);
        g.deck[101] = id(1, 0);
        assertTrue((Boolean) call("checkRoundEnd"));
        assertEquals(3, g.tableSeats[2].cardCount);
        // The points are 5 and 20 from seat 0, 50, 0 and 1 from seat 2, and 9 from seat 3: 85 in
        // all, added to the earlier 10 for 95.
        assertEquals(5 + 20 + 50 + 0 + 1 + 9, g.tableSeats[1].roundScore);
        assertEquals(95, g.tableSeats[1].totalScore);
    }

    @Test
    public void deckShuffleDrawAndReshuffle() throws Exception {
        // After prepareDeck, the sorted deck must hold each id from 1 to 108 exactly once.
        call("prepareDeck");
        byte[] sorted = g.deck.clone();
        Arrays.sort(sorted);
        byte[] all = new byte[108];
        for (int i = 0; i < 108; i++) {
            all[i] = (byte) (i + 1);
        }
        assertArrayEquals(all, sorted);
        // drawCard returns deck[deckPos] and advances deckPos by one.
        assertEquals(g.deck[0], call("drawCard"));
        assertEquals(1, g.deckPos);
        for (int s = 0; s < 4; s++) {
            hand(s, 1 + s, 5 + s);
        }
        // With deckPos at the end, the next draw rebuilds the deck from cards not held and not on
        // the pile.
        g.discardCard = 111;
        g.deckPos = 108;
        byte card = (Byte) call("drawCard");
        // 108 - 8 held - 1 top leaves 99 cards, one of them drawn, so deckPos must end at 10.
        assertEquals(108 - 8 - 1, 108 - g.deckPos + 1);
        // The drawn card and every card from deckPos onward must appear at most once.
        boolean[] seen = new boolean[109];
        seen[card] = true;
        for (int i = g.deckPos; i < 108; i++) {
            assertFalse(seen[g.deck[i]]);
            seen[g.deck[i]] = true;
        }
        for (int i = 1; i <= 8; i++) {
            assertFalse("held card back in the deck", seen[i]);
        }
        // With 111 on the pile, id 103 is expected to stay out of the rebuilt deck.
        assertFalse("top card back in the deck", seen[103]);
    }

    @Test
    public void computerSeatPlaysAPlayableCardElseDraws() throws Exception {
        call("setTableTop", id(5, 0));
        g.turnSeat = 1;
        g.challengeEnabled = false;
        hand(1, id(7, 1), id(5, 2), id(8, 3));
        // Of 7/1, 5/2 and 8/3, only 5/2 fits the 5/0 top, so it is chosen with action kind 4, the
        // kind play() resolves.
        call("decideTurn");
        assertEquals(4, g.actionKind);
        assertEquals(id(5, 2), g.actionCard);
        hand(1, id(7, 1));
        g.turnActions[0] = 5;
        call("decideTurn");
        // With only 7/1 in hand nothing fits, so the seat gets card 0 and action kind 5.
        assertEquals(0, g.actionCard);
        assertEquals(5, g.actionKind);
        hand(1, 101);
        hand(2, id(1, 0), id(2, 0));
        // With direction 0 the seat after 1 is 2, just as play() passes the turn from seat 0 to
        // seat 1.
        g.playDirection = 0;
        call("decideTurn");
        assertEquals("a lone +4 against a seat on two cards", 101, g.actionCard);
        assertTrue("its colour is 0-3", g.actionColor >= 0 && g.actionColor <= 3);
    }

    /** Seat 0 plays a card on a red 5; returns the seat that then has the turn. */
    static int play(int card, int colour) throws Exception {
        call("setTableTop", id(5, 0));
        Arrays.fill(g.pendingEffects, 0);
        g.turnSeat = 0;
        g.playDirection = 0;
        hand(0, card, id(9, 3));
        // These are the fields decideTurn fills for a played card: kind 4, the card, its colour
        // and the last-card flag.
        g.actionKind = 4;
        g.actionCard = (byte) card;
        g.actionColor = (byte) colour;
        g.actionLastCardCall = g.lastCardCallPressed;
        call("stageResolve");
        // Seat 0 starts with two cards, so one is left after any play.
        assertEquals(1, g.tableSeats[0].cardCount);
        return g.turnSeat;
    }

    @Test
    public void penaltyCards() throws Exception {
        assertEquals(1, play(id(12, 0), 0));
        assertEquals(id(12, 0), g.discardCard);
        hand(1, id(4, 2));
        // prepareDeck refills the deck so the penalty has cards to draw: seat 1 goes from 1 to 3
        // and loses the turn to seat 2.
        call("prepareDeck");
        call("sendPenalty");
        assertEquals("+2", 3, g.tableSeats[1].cardCount);
        assertEquals("+2 loses the turn", 2, g.turnSeat);
        play(101, 2);
        assertEquals(111, g.discardCard);
        // Effect 3 at seat 1 becomes four cards in sendPenalty: 3 + 4 = 7.
        assertEquals(3, g.pendingEffects[1]);
        call("sendPenalty");
        assertEquals("+4", 7, g.tableSeats[1].cardCount);
        play(id(10, 0), 0);
        // Type 10 leaves effect 1, which draws nothing but moves the turn on to seat 2.
        assertEquals(1, g.pendingEffects[1]);
        call("sendPenalty");
        assertEquals("skip draws nothing", 7, g.tableSeats[1].cardCount);
        assertEquals(2, g.turnSeat);
        // Type 11 sets playDirection to 1, so the turn goes from seat 0 back to seat 3.
        assertEquals("reverse", 3, play(id(11, 0), 0));
        assertEquals(1, g.playDirection);
    }

    @Test
    public void hostMessageReachesTheClient() throws Exception {
        for (int s = 0; s < 4; s++) {
            g.tableSeats[s].name = "Seat" + s;
            g.tableSeats[s].avatarId = (byte) s;
            g.tableSeats[s].totalScore = 100 * s;
            hand(s, 10 + s, 20 + s, 30 + s);
        }
        g.handSeat = 2;
        g.discardCard = 44;
        g.inGame = true;
        call("sendState");
        // The cast makes varargs pass one null argument rather than a null array.
        call("readMessage", (Object) null);
        for (int s = 0; s < 4; s++) {
            assertEquals("Seat" + s, g.players[s].name);
            assertEquals(s, g.players[s].avatarId);
            assertEquals(100 * s, g.players[s].totalScore);
        }
        // handSeat 2 arrives as activePlayer 2, and seat 2's cards arrive in order, the third
        // being 30 + 2.
        assertEquals(2, g.activePlayer);
        assertEquals(44, g.discardTop);
        assertEquals(3, g.players[2].cardCount);
        assertEquals(32, g.players[2].cards[2]);
    }

    @Test
    public void lastCardCallAndChallenge() throws Exception {
        g.inGame = true;
        g.lastCardCallPressed = 0;
        play(id(7, 0), 0);
        call("readMessage", (Object) null);
        assertTrue("one card left, not called: challenge offered", g.challengeEnabled);
        // Action kind 13 resolves the challenge. The turn returns to seat 0, which draws two from
        // a fresh deck: 1 + 2 = 3.
        g.actionKind = 13;
        call("stageResolve");
        assertEquals(0, g.turnSeat);
        call("prepareDeck");
        call("sendPenalty");
        assertEquals("challenged seat draws two", 3, g.tableSeats[0].cardCount);
        g.lastCardCallPressed = 1;
        play(id(7, 0), 0);
        call("readMessage", (Object) null);
        assertFalse("last card called", g.challengeEnabled);
    }

    @Test
    public void effectNoticeClosesOnItsTimerAndLetsMessagesIn() throws Exception {
        g.inGame = true;
        g.handHidden = false;
        g.pauseRequested = false;
        g.drawFourNotice = true;
        // With one tick of delay left on timer 4, the call with key -4 closes the notice.
        g.delayTicks = 1;
        g.timerId = 4;
        call("handleGameKey", -4);
        assertFalse(g.drawFourNotice);
        g.drawFourNotice = true;
        g.tableSeats[1].name = "Late";
        call("sendState");
        // While the notice is open again, the call with -100 still reads the queued message, so
        // the new name reaches players[1].
        call("handleGameKey", -100);
        assertEquals("Late", g.players[1].name);
    }
}
