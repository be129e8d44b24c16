/*
 * Drives the running game from the main menu to the about page, checks its title and its closing
 * version line, then returns to the main menu on select.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** The about page (state 18) shows the MIDlet-Version of the descriptor. */
public class AboutTest {

    @Test
    public void aboutShowsDescriptorVersion() throws Exception {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        FreeFallPlay.pick(5);
        FreeFallPlay.waitState(18);
        assertEquals("About", c.pageTitle);
        assertTrue(((String) FreeFallPlay.field(c.textPanel, "text")).endsWith("\nV: 1.0.0"));
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(0);
    }
}
