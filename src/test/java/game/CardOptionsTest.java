/*
 * Steps each of four option rows right once, saves with OK and checks the volume and the
 * SaveOptions record; then opens the avatar chooser from the fifth row, moves right twice and
 * checks seat 0 and byte 5 of SavePlayer.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Devices.DeviceState;
import harness.Phone;
import java.util.Arrays;
import org.junit.Test;

/** Options (state 9): sound level, vibration, animation speed, play-as mode, saved on OK; the avatar chooser (23). */
public class CardOptionsTest {
    @Test
    public void optionsAndAvatarSaved() throws Exception {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(9);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(5);
        assertEquals(2, DeviceState.volume);
        // Only the first four bytes are compared, so later bytes of the record may hold anything.
        assertArrayEquals(new byte[] {2, 1, 1, 2}, Arrays.copyOf(UnoPlay.record("SaveOptions"), 4));
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(9);
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(23);
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(9);
        assertEquals(2, g.seatAvatars[0]);
        assertEquals(2, UnoPlay.record("SavePlayer")[5]);
    }
}
