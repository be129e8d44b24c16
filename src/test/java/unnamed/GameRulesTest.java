package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The model's rules: chains and their points, gold, the bonus, the quarter turn, level end, game over, save/load. */
public class GameRulesTest {
    static FreeFallCanvas c;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
    }

    /** A block of colour k (0-3) showing number n. */
    static int b(int k, int n) {
        return c.cellFlagMasks[k] | n + 1;
    }

    static GameState board(int... cells) {
        GameState g = new GameState(c);
        g.boardCells = new int[100];
        for (int i = 0; i < cells.length; i += 2) {
            g.boardCells[cells[i]] = cells[i + 1];
        }
        g.rowsLeft = 3;
        g.deadline = 1000;
        g.cursorX = g.cursorY = 0;
        g.handleKey(-21);
        return g;
    }

    static void run(GameState g) {
        for (int i = 0; i < 200 && (g.mode != 0 || g.subMode != 0); i++) {
            g.update();
        }
    }

    /** Points are length times the sum of the numbers; blocks above fall, an empty column closes up. */
    @Test
    public void chainScoresThenBlocksFallAndColumnsClose() {
        GameState g = board(0, b(0, 3), 1, b(0, 4), 2, b(1, 5), 10, b(1, 2));
        assertTrue(g.handleKey(-24));
        run(g);
        assertEquals(14, g.score);
        assertEquals(2, g.biggestChain);
        assertEquals(b(1, 2), g.boardCells[0] & 0xFFFF);
        assertEquals(b(1, 5), g.boardCells[1] & 0xFFFF);
        assertEquals(0, g.boardCells[10] | g.boardCells[2]);
    }

    /** Eight blocks leave a gold piece whose blocks fly outward, that joins any colour and doubles; an emptied board gives 5000 and ends the level. */
    @Test
    public void goldPieceThenBonusEndsLevel() {
        int[] cells = new int[20];
        for (int i = 0; i < 8; i++) {
            cells[2 * i] = i;
            cells[2 * i + 1] = b(2, 1);
        }
        cells[16] = 8;
        cells[17] = b(3, 2);
        cells[18] = 9;
        cells[19] = b(3, 3);
        GameState g = board(cells);
        g.handleKey(-24);
        for (int i = 0; i < 200 && g.mode != 5; i++) {
            g.update();
        }
        g.update();
        Image shot = Image.createImage(240, 320);
        c.boardRenderer.paintGame(shot.getGraphics(), g, true);
        int[] pixel = new int[1];
        int x = 20 + g.goldCells[0] % 10 * 20, y = 247 - g.goldCells[0] / 10 * 22;
        shot.getRGB(pixel, 0, 1, x + 10, y - 6, 1, 1);
        assertTrue("its blocks fly out from its cell, one step up after one tick", (pixel[0] & 0xFFFFFF) != 0);
        run(g);
        assertEquals(64, g.score);
        assertEquals(1, g.goldCreated);
        assertEquals(GameState.GOLD | 17, g.boardCells[0] & 0xFFFF);
        g.handleKey(-22);
        g.handleKey(-24);
        for (int i = 0; i < 200 && g.mode != 8; i++) {
            g.update();
        }
        assertEquals(64 + 30 + 5000, g.score);
        assertEquals(5094, g.bestLevelScore);
        run(g);
        assertEquals(1, g.stage);
        assertEquals(1, g.levelsCleared);
        assertEquals(0, g.avgBlocksLeft);
    }

    /** Key 0 turns the board a quarter: the bottom row becomes the left column, then blocks settle. */
    @Test
    public void quarterTurn() {
        GameState g = board(0, b(0, 1), 1, b(1, 2));
        g.handleKey(32);
        assertEquals(4, g.mode);
        run(g);
        assertEquals(b(1, 2), g.boardCells[0] & 0xFFFF);
        assertEquals(b(0, 1), g.boardCells[10] & 0xFFFF);
    }

    /** No chain left: a row drops in while rows remain, the level ends at none; a full column ends the game. */
    @Test
    public void rowDropLevelEndGameOver() {
        GameState g = board(0, b(0, 1), 1, b(1, 2));
        int[] row = g.pendingRow.clone();
        g.update();
        run(g);
        assertEquals(2, g.rowsLeft);
        assertEquals(row[5] & 0xFFFF, g.boardCells[5] & 0xFFFF);
        g = board(0, b(0, 1), 1, b(1, 2));
        g.rowsLeft = 0;
        g.update();
        assertEquals(1, g.stage);
        assertEquals(200, g.avgBlocksLeft);
        assertEquals(9, g.mode);
        g = board(0, b(0, 1), 90, b(1, 2));
        g.clock = g.deadline;
        g.update();
        assertEquals(3, g.subMode);
        assertEquals(1, g.flags & 1);
        assertEquals(3, g.rowsLeft);
    }

    /** A saved game loads into a fresh model that saves the same bytes. */
    @Test
    public void saveLoadSymmetry() throws Exception {
        GameState g = new GameState(c);
        g.newGame = true;
        g.startLevel = 7;
        g.setupLevel();
        for (int i = 0; i < 15; i++) {
            g.update();
        }
        g.handleKey(-22);
        g.score = 1234;
        g.goldCreated = 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        g.save(new DataOutputStream(out));
        GameState h = new GameState(c);
        h.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        h.save(new DataOutputStream(again));
        assertArrayEquals(out.toByteArray(), again.toByteArray());
        assertArrayEquals(g.boardCells, h.boardCells);
        assertArrayEquals(g.pendingRow, h.pendingRow);
        assertEquals(7, h.stage);
        assertEquals(5, h.cursorX);
    }
}
