package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 2: a new game at the difficulty's level, played by keys, the overwrite dialog, levels, game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    static FreeFallCanvas c;
    static GameState g;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
        g = c.gameState;
    }

    static void waitPlay() {
        Phone.waitFor(() -> BaseCanvas.state == 4 && g.mode == 0 && g.subMode == 0, 10000);
    }

    @Test
    public void a_newGameAtDifficultyLevelScoresAChain() {
        FreeFallPlay.pick(4);
        FreeFallPlay.key(Phone.DOWN, 3);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        FreeFallPlay.waitState(0);
        FreeFallPlay.pick(0);
        waitPlay();
        assertEquals(3, g.stage);
        assertEquals(0, g.next);
        for (int i = 0; i < 60 && g.next == 0; i++) {
            waitPlay();
            boolean lit = (g.boardCells[g.cursorX + g.cursorY * 10] & 0x40000000) != 0;
            FreeFallPlay.key(lit ? Phone.SELECT : g.cursorX < 9 ? Phone.RIGHT : Phone.DOWN);
            if (lit) {
                Phone.waitFor(() -> g.next > 0, 5000);
            }
        }
        assertTrue(g.next > 0);
    }

    @Test
    public void b_overwriteDialog() {
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> BaseCanvas.state == 5 && BaseCanvas.storeExists("FreeFallGame"), 5000);
        FreeFallPlay.key(Phone.DOWN, 2);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(0);
        FreeFallPlay.pick(0);
        assertEquals(2, c.pendingMenuType);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        assertEquals(0, BaseCanvas.state);
        assertTrue(BaseCanvas.storeExists("FreeFallGame"));
        FreeFallPlay.pick(0);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        waitPlay();
        assertEquals(0, g.next);
        assertEquals(3, g.stage);
    }

    /** Level end (no rows left, no chain) brings the next level; a block in a full column ends the game. */
    @Test
    public void c_throughLevelsToGameOver() {
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        g.level = 0;
        g.boardCells = new int[100];
        g.boardCells[0] = c.cellFlagMasks[0] | 3;
        FreeFallPlay.key(Phone.SELECT);
        Phone.waitFor(() -> g.stage == 4 && g.levelsCleared == 1, 5000);
        assertEquals(100, g.avgBlocksLeft);
        waitPlay();
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        g.boardCells[95] = c.cellFlagMasks[1] | 2;
        g.scoreBase = g.scoreTotal;
        FreeFallPlay.key(Phone.SELECT);
        Phone.waitFor(() -> g.subMode == 3, 5000);
        FreeFallPlay.waitState(8);
    }
}
