/*
 * Goes four rows down from the main menu to About, checks the label is "v" plus the MIDlet-Version
 * property, and leaves with the right soft key back to state 5.
 */
package game;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** About (state 10) shows the version from the descriptor. */
public class CardAboutTest {
    @Test
    public void aboutShowsDescriptorVersion() {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(10);
        assertEquals("v" + Phone.midlet().getAppProperty("MIDlet-Version"), g.versionLabel);
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(5);
    }
}
