/*
 * Feeds raw key codes to a NameEntry and checks the typed name and the six-letter limit. Two
 * presses of the same key cycle one letter, and -22 between presses makes the next key start a new
 * letter, as "BG" shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The name rule of the high-score entry: 4 to 6 characters typed on the digit keys. */
public class NameEntryTest {
    private final NameEntry entry = new NameEntry(2, 4, 6, null, null, 80, 80, 80, 12);

    @Test
    public void keysTypeLettersUpToSix() {
        entry.nameChars = "";
        entry.editable = true;
        entry.handleKey(34);
        entry.handleKey(34);
        entry.handleKey(-22);
        entry.handleKey(36);
        assertEquals("BG", entry.nameChars);
        for (int d = 2; d <= 5; d++) {
            entry.handleKey(-22);
            entry.handleKey(32 + d);
        }
        assertEquals("BGADGJ", entry.nameChars);
        entry.handleKey(-22);
        // A seventh letter is refused: handleKey returns 0 and the name stays six long.
        assertEquals(0, entry.handleKey(38));
        assertEquals("BGADGJ", entry.nameChars);
    }
}
