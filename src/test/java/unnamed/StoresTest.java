/*
 * Checks that game saves, options and high scores survive in record stores. Both tests share one
 * canvas started at the main menu, and name ordering makes the second test continue the game the
 * first one resumed. The first hides and reshows the canvas mid-game. The second forces that game
 * to finish, saves options, then reloads both stores into cleared in-memory values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options and high scores kept in record stores; hiding the program pauses play, showing it resumes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoresTest {
    static FreeFallCanvas c;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
    }

    @Test
    public void a_hideSavesAndPausesShowResumes() {
        FreeFallPlay.pick(0);
        Phone.waitFor(() -> BaseCanvas.state == 4 && c.gameState.mode == 0, 10000);
        // Showing another screen hides the canvas, which must pause into state 5 and write the
        // save.
        Phone.display().setCurrent(new Form("call"));
        Phone.waitFor(() -> BaseCanvas.state == 5 && BaseCanvas.storeExists("FreeFallGame"), 5000);
        assertTrue(BaseCanvas.paused);
        Phone.display().setCurrent(c);
        Phone.waitFor(() -> !BaseCanvas.paused, 5000);
        assertEquals(5, BaseCanvas.state);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertTrue(c.gameRunning);
    }

    /** The finished game's score and the options are read back as a restart reads them. */
    @Test
    public void b_optionsAndHighScoresReadBack() {
        // A score and a one-tick timer in sub-mode 3 push the running game toward state 8.
        c.gameState.score = 1234;
        c.gameState.phaseTimer = 1;
        c.gameState.subMode = 3;
        FreeFallPlay.waitState(8);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.key(Phone.SELECT);
        for (int i = 0; i < 10 && BaseCanvas.state == 8; i++) {
            FreeFallPlay.key(Phone.LEFT_SOFT);
        }
        FreeFallPlay.waitState(9);
        assertFalse(BaseCanvas.storeExists("FreeFallGame"));
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.pick(4);
        FreeFallPlay.key(Phone.LEFT, 3);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        FreeFallPlay.waitState(0);
        // A fresh table and a changed sound level ensure the assertions below read only what the
        // stores hold.
        c.highScoreTable = new HighScoreTable();
        SoundCanvas.soundLevel = 5;
        c.loadStore("FFHighScores");
        c.loadStore("FreeFallOptions");
        assertEquals(2, SoundCanvas.soundLevel);
        assertEquals(1, c.highScoreTable.count);
        assertEquals(1234, c.highScoreTable.entries[0].stats[0]);
        assertEquals("Player", c.highScoreTable.entries[0].nameChars);
    }
}
