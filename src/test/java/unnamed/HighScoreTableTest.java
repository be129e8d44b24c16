/*
 * Exercises HighScoreTable directly, without the running game. The helper entry builds a
 * ScoreEntry, and the helper enter submits it repeatedly until submit returns null, joining every
 * returned message with '|'. The tests cover ordering, the ten-entry limit, which statistics raise
 * record messages, the per-statistic best entry, and a save and load round trip through data
 * streams.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** The high-score table's ranking, its messages and its record. */
public class HighScoreTableTest {
    private final HighScoreTable table = new HighScoreTable();

    /**
     * Only the given stats are copied into the front of e.stats; the remaining slots keep the
     * values of a new ScoreEntry.
     */
    private static ScoreEntry entry(String name, int... stats) {
        ScoreEntry e = new ScoreEntry();
        e.nameChars = name;
        System.arraycopy(stats, 0, e.stats, 0, stats.length);
        return e;
    }

    private String enter(ScoreEntry e) {
        StringBuilder all = new StringBuilder();
        // submit yields one message per call, so it is called until null to drain every message
        // for a single entry.
        for (String m = table.submit(e, true); m != null; m = table.submit(e, true)) {
            all.append(m).append('|');
        }
        return all.toString();
    }

    @Test
    public void ranksByScoreTiesBelowAndKeepsTen() {
        enter(entry("mid", 200));
        enter(entry("low", 100));
        enter(entry("top", 300));
        // "tie" has the same 200 as "mid" but was entered later, so it ranks below it.
        enter(entry("tie", 200));
        assertEquals(4, table.count);
        String[] order = {"top", "mid", "tie", "low"};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], table.entries[i].nameChars);
        }
        for (int i = 0; i < 6; i++) {
            enter(entry("x" + i, 150));
        }
        // With ten entries the lowest is 100, so 50 with false gets no message at all.
        assertNull(table.submit(entry("none", 50), false));
        // Entering "best" at 400 keeps the count at ten. The order becomes best, top, mid, tie, x0
        // to x5, and "low" at 100 drops off the bottom.
        assertEquals("This Game: #1|You have a new record!\nHigh Score|", enter(entry("best", 400)));
        assertEquals(10, table.count);
        assertEquals("best", table.entries[0].nameChars);
        assertEquals("x5", table.entries[9].nameChars);
    }

    @Test
    public void messagesNameEachBeatenStatisticAndFewerBlocksIsBetter() {
        // Only the nonzero stats 0, 1 and 4 are beaten, so three record messages follow the rank.
        assertEquals("This Game: #1|You have a new record!\nHigh Score|You have a new record!\nLevel Reached|"
                + "You have a new record!\nAverage Blocks Remaining|", enter(entry("first", 500, 2, 0, 0, 400)));
        assertEquals("first", table.best.nameChars);
        // 300 against 400 is a record for statistic 4, where fewer is better, so best takes 300
        // there while keeping 500 for statistic 0. Each statistic's best is held apart from whole
        // entries.
        assertEquals("This Game: #2|You have a new record!\nAverage Blocks Remaining|",
                enter(entry("second", 100, 1, 0, 0, 300)));
        assertEquals(300, table.best.stats[4]);
        assertEquals(500, table.best.stats[0]);
        // Even an entry that beats nothing returns a first message while the table has room.
        assertNotNull(table.submit(entry("third", 0, 0, 0, 0, 10100), false));
    }

    @Test
    public void recordReadsBackTheSameTable() throws Exception {
        enter(entry("alpha", 300, 4, 9));
        enter(entry("beta", 100, 2, 3));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.save(new DataOutputStream(bytes));
        HighScoreTable read = new HighScoreTable();
        read.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, read.count);
        assertEquals("beta", read.entries[1].nameChars);
        assertEquals(3, read.entries[1].stats[2]);
        assertEquals("beta", read.best.nameChars);
        assertEquals(9, read.best.stats[2]);
    }
}
