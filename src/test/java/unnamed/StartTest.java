/*
 * Starts the program from launch and steps it through the splash screens, title, language choice
 * and sound dialogs to the main menu, checking that the options get saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Splash 2, publisher 20, title 3 (select waits for loading), language 19, the two sound dialogs, menu 0. */
public class StartTest {

    @Test
    public void startToMainMenu() {
        Phone.start("Uno.FreeFall");
        FreeFallCanvas c = (FreeFallCanvas) Phone.display().getCurrent();
        Set<Integer> seen = new HashSet<>();
        // seen.add runs on every check, so seen collects each state observed until the title,
        // state 3, appears.
        Phone.waitFor(() -> seen.add(BaseCanvas.state) && BaseCanvas.state == 3, 30000);
        assertTrue(seen.contains(20));
        // Select before loading has finished keeps the title.
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(3, BaseCanvas.state);
        Phone.waitFor(() -> c.messagePanel != null, 30000);
        // With the panel shown, load progress must have reached loadSteps.
        assertEquals(c.loadSteps, BaseCanvas.loadProgress);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(19);
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(0, c.dialogKind);
        // LEFT_SOFT on the first sound dialog picks level 5 and opens dialog 3.
        FreeFallPlay.key(Phone.LEFT_SOFT);
        assertEquals(5, SoundCanvas.soundLevel);
        assertEquals(3, c.dialogKind);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(0);
        assertEquals(-1, c.dialogKind);
        assertTrue(BaseCanvas.storeExists("FreeFallOptions"));
    }
}
