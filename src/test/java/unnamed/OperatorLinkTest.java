package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import harness.Phone;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The operator item (id 9) of the descriptor: logo screen 22 on MIDP 1, dialog 18 and the link on MIDP 2. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OperatorLinkTest {
    static FreeFallCanvas c;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
    }

    @Test
    public void a_midp1ShowsTheLogoScreen() throws Exception {
        FreeFallCanvas.midpVersion = 1;
        FreeFallCanvas.operatorLogo = Image.createImage(FreeFallCanvas.operatorLogoUrl);
        FreeFallPlay.pick(5);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(0);
        FreeFallPlay.pick(9);
        FreeFallPlay.waitState(22);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(0);
        FreeFallCanvas.midpVersion = 2;
    }

    @Test
    public void b_midp2AsksThenFollowsTheLinkAndQuits() {
        FreeFallPlay.pick(9);
        assertEquals(18, c.dialogKind);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        assertEquals(-1, c.dialogKind);
        assertFalse(c.stopped);
        FreeFallPlay.pick(9);
        // The MIDlet ends inside the key press, so there is no display left for the release.
        Phone.display().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(() -> c.stopped, 5000);
    }
}
