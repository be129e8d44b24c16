/*
 * Fills the table with six scores and opens the high-score screen, then checks scrolling within
 * the four-row window and column selection. The screen draws the table into the game model's board
 * cells, so the test reads those cells to see what shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** The high-score table (state 9) scrolls its four-row window and steps through the statistics. */
public class HighScoresTest {

    @Test
    public void tableScrollsAndShowsEachStatistic() {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        for (int i = 1; i <= 6; i++) {
            ScoreEntry e = new ScoreEntry();
            e.nameChars = "Name" + i;
            e.stats[0] = 100 * i;
            // The empty loop body only drains submit's messages so that each entry is stored.
            while (c.highScoreTable.submit(e, true) != null) {
            }
        }
        FreeFallPlay.pick(3);
        FreeFallPlay.waitState(9);
        int[] cells = c.gameState.boardCells;
        assertEquals(6, c.entryCount);
        assertEquals("Name6", c.highScoreTable.entries[0].displayName);
        // The low five bits of cell 71 change with the scroll, 2 at offset 0 and 3 at offset 1.
        assertEquals(2, cells[71] & 0x1F);
        FreeFallPlay.key(Phone.DOWN);
        assertEquals(1, c.scrollOffset);
        assertEquals(3, cells[71] & 0x1F);
        // Six entries in a four-row window allow offsets 0 to 2, so four more presses stop at 2.
        FreeFallPlay.key(Phone.DOWN, 4);
        assertEquals(2, c.scrollOffset);
        assertEquals(7, cells[41] & 0x1F);
        FreeFallPlay.key(Phone.UP);
        assertEquals(1, c.scrollOffset);
        // Nine presses right stop at column 6, the last one.
        FreeFallPlay.key(Phone.RIGHT, 9);
        assertEquals(6, c.selectedColumn);
        FreeFallPlay.key(Phone.LEFT);
        assertEquals(5, c.selectedColumn);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(0);
    }
}
