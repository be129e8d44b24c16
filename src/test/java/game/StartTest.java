/*
 * Starts at the language list and opens its exit dialog with the right soft key, then cancels it
 * with the same key. It picks the second language, which sets the default name, and waits through
 * states 0 and 1. The left soft key then answers the sound question, leaving the volume at 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GameUtil.GameScreen;
import harness.Phone;
import org.junit.Test;

/** The language list with its exit dialog, loading a language, the splash and the sound question. */
public class StartTest {
    @Test
    public void languageSplashAndSoundQuestion() {
        UnoGame g = (UnoGame) Phone.start("game.UnoBase");
        UnoPlay.waitState(26);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(g.dialogOpen);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(g.dialogOpen);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(0);
        assertEquals("Invit\u00e9", TextBundle.defaultName);
        UnoPlay.waitState(1);
        assertTrue(GameScreen.loadingStep > 0);
        Phone.press(Phone.LEFT_SOFT);
        UnoPlay.waitState(2);
        assertEquals(1, Devices.DeviceState.volume);
    }
}
