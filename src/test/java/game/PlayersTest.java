/*
 * Edits seats on the players screen, which is reached once through the new-game menu. The tests
 * run in name order and share that canvas, so each starts where the last one left the screen. Seat
 * names are checked in memory and in the SavePlayer record, a short name is refused, and a timer
 * tick between two presses of one key is checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Players (states 13 and 14): a seat's name, human or computer, avatar; seat names need 3 to 8 characters. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest {
    static UnoGame g;

    @BeforeClass
    public static void start() {
        g = UnoPlay.toMainMenu();
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(15);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(13);
    }

    @Test
    public void a_seatEditedAndSaved() throws Exception {
        // Digit 2 opens seat 2's editor, RIGHT makes it human, DOWN moves to the name, and 7, 8
        // and 9 type P, T and W. The 1.2 s pause lets the last letter settle, and then DOWN and
        // RIGHT change the avatar, checked below as 3.
        Phone.digit(2);
        UnoPlay.waitState(14);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.digit(7);
        Phone.digit(8);
        Phone.digit(9);
        Phone.sleep(1200);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(13);
        assertEquals("PTW", g.playerNames[2]);
        assertTrue(g.humanSeats[2]);
        assertEquals(3, g.seatAvatars[2]);
        // SavePlayer holds a UTF name and an avatar byte per seat, in seat order. Seat 0 is the
        // ADG made by toMainMenu, and seat 1 is read past.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(UnoPlay.record("SavePlayer")));
        assertEquals("ADG", in.readUTF());
        in.readByte();
        in.readUTF();
        in.readByte();
        assertEquals("PTW", in.readUTF());
        assertEquals(3, in.readByte());
    }

    @Test
    public void b_shortSeatNameRefused() {
        Phone.digit(3);
        UnoPlay.waitState(14);
        Phone.press(Phone.DOWN);
        Phone.digit(2);
        Phone.digit(3);
        Phone.press(Phone.LEFT_SOFT);
        // The too-short name keeps the editor open at step 1 and leaves seat 3's previous name in
        // place.
        assertEquals(14, GameUtil.GameScreen.currentState);
        assertEquals(1, g.slotStep);
        assertEquals("Helen", g.playerNames[3]);
        // A third letter makes A D G, which is long enough to be saved.
        Phone.digit(4);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(13);
        assertEquals("ADG", g.playerNames[3]);
    }

    /** Timer 2 ticks every second here; a tick between two presses of 2 leaves "B", not "AA". */
    @Test
    public void c_multiTapAcrossATick() {
        Phone.digit(1);
        UnoPlay.waitState(14);
        Phone.press(Phone.DOWN);
        // nextTick clears timerId and waits for timer 2, so each wait ends just after a tick: the
        // first 2 comes 300 ms after one tick and the second right after the next.
        UnoPlay.nextTick(g, 2);
        Phone.sleep(300);
        Phone.digit(2);
        UnoPlay.nextTick(g, 2);
        Phone.digit(2);
        assertEquals("B", g.nameInput.text);
    }
}
