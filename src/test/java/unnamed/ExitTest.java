package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** Exit asks first; "no" keeps the menu, "yes" saves the options and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitDialogThenQuit() {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        assertEquals(1, c.dialogKind);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        assertEquals(-1, c.dialogKind);
        assertFalse(c.stopped);
        BaseCanvas.deleteStore("FreeFallOptions");
        FreeFallPlay.pick(6);
        assertEquals(1, c.dialogKind);
        // The MIDlet ends inside the key press, so there is no display left for the release.
        Phone.display().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(() -> c.stopped, 5000);
        assertTrue(BaseCanvas.storeExists("FreeFallOptions"));
    }
}
