/*
 * Starts a game at a raised difficulty, plays keys until a chain scores, then saves by pausing and
 * covers the overwrite dialog for a new game. The tests run in name order on one shared canvas and
 * model, and b_ continues a_'s game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game at the difficulty's level, played by keys, and the overwrite dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    static FreeFallCanvas c;
    static GameState g;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
        g = c.gameState;
    }

    /**
     * The model takes keys only when both mode and subMode are 0 in state 4.
     */
    static void waitPlay() {
        Phone.waitFor(() -> BaseCanvas.state == 4 && g.mode == 0 && g.subMode == 0, 10000);
    }

    @Test
    public void a_newGameAtDifficultyLevelScoresAChain() {
        // One step on the difficulty row makes a new game start at stage 3.
        FreeFallPlay.stepOption(3);
        FreeFallPlay.pick(0);
        waitPlay();
        assertEquals(3, g.stage);
        assertEquals(0, g.score);
        // The cursor scans right along a row and drops down at column 9, selecting as soon as its
        // cell is lit, for at most 60 presses.
        for (int i = 0; i < 60 && g.score == 0; i++) {
            waitPlay();
            boolean lit = (g.boardCells[g.cursorX + g.cursorY * 10] & GameState.LIT) != 0;
            FreeFallPlay.key(lit ? Phone.SELECT : g.cursorX < 9 ? Phone.RIGHT : Phone.DOWN);
            if (lit) {
                Phone.waitFor(() -> g.score > 0, 5000);
            }
        }
        assertTrue(g.score > 0);
    }

    @Test
    public void b_overwriteDialog() {
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> BaseCanvas.state == 5 && BaseCanvas.storeExists("FreeFallGame"), 5000);
        FreeFallPlay.pauseToMainMenu();
        FreeFallPlay.pick(0);
        assertEquals(2, c.dialogKind);
        // Declining keeps the saved game and the main menu; accepting below replaces it with a
        // fresh game at score 0, still stage 3.
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        assertEquals(0, BaseCanvas.state);
        assertTrue(BaseCanvas.storeExists("FreeFallGame"));
        FreeFallPlay.pick(0);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        waitPlay();
        assertEquals(0, g.score);
        assertEquals(3, g.stage);
    }
}
