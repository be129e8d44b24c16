/*
 * Forces a game over in a paused new game, then plays the name entry through its length error and
 * the high-score messages. It ends by checking the table that gets stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import org.junit.Test;

/** Game over, name entry (4 to 6 letters, the length error), the high-score messages, the table. */
public class GameOverTest {

    @Test
    public void gameOverNameEntryTable() throws Exception {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        GameState g = FreeFallPlay.newGamePaused();
        g.score = 4321;
        // A block in cell 92 (column 2, row 9 of the ten-wide board) with the clock at its
        // deadline is the full-column case, so the next tick ends the game.
        g.boardCells[92] = c.cellFlagMasks[2] | 4;
        g.clock = g.deadline;
        FreeFallPlay.key(Phone.SELECT);
        Phone.waitFor(() -> g.subMode == 3, 5000);
        assertEquals("Game Over\nScore: 4321", g.getMessage());
        FreeFallPlay.waitState(8);
        FreeFallPlay.key(Phone.SELECT);
        // The three clears leave three letters, below the minimum of four, so select brings the
        // error dialog instead of accepting. After key '2' the name is the four-letter "PlaA".
        FreeFallPlay.key(Phone.CLEAR, 3);
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(13, c.dialogKind);
        assertEquals(c.nameLengthError, FreeFallPlay.field(c.messagePanel, "text"));
        FreeFallPlay.key(Phone.LEFT_SOFT);
        assertEquals(-1, c.dialogKind);
        FreeFallPlay.key('2');
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(14, c.dialogKind);
        assertEquals("This Game: #1", FreeFallPlay.field(c.messagePanel, "text"));
        // Each high-score message waits for its own soft key, so the loop presses until the state
        // leaves 8, capped at ten presses.
        for (int i = 0; i < 10 && BaseCanvas.state == 8; i++) {
            FreeFallPlay.key(Phone.LEFT_SOFT);
        }
        FreeFallPlay.waitState(9);
        // Game over deletes the saved game, and only the high-score store remains.
        assertFalse(BaseCanvas.storeExists("FreeFallGame"));
        assertTrue(BaseCanvas.storeExists("FFHighScores"));
        assertEquals(1, c.highScoreTable.count);
        assertEquals("PlaA", c.highScoreTable.entries[0].nameChars);
        assertEquals(4321, c.highScoreTable.entries[0].stats[0]);
    }
}
