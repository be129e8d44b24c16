/*
 * Keeps the ten best games in descending score order, plus a best row of per-statistic records,
 * and reports what a finished game achieved as a series of messages. createEntry copies a
 * GameState's statistics into a ScoreEntry. A submit without commit asks whether the entry earns
 * anything; a commit then enters it, and each further call returns one message until null ends the
 * series.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The ten best games by score, and best, which holds the best value of each statistic and the
 * last name entered. Column 4 is better when lower.
 */
public final class HighScoreTable {

    public static String defaultName = "Player";
    public ScoreEntry[] entries = new ScoreEntry[10];
    public int count;
    public ScoreEntry best = new ScoreEntry();
    private Vector messages;

    public HighScoreTable() {
        // GameState reports 10100 when no level was cleared, and otherwise at most 10000 (100
        // blocks times 100), so only a game that clears a level can beat this.
        this.best.stats[4] = 10100;
    }

    public static ScoreEntry createEntry(GameState game) {
        ScoreEntry e = new ScoreEntry();
        e.nameChars = e.displayName = defaultName;
        int[] s = e.stats;
        s[0] = game.score;
        s[1] = game.stage + 1;
        s[2] = game.biggestChain;
        s[3] = game.levelsCleared;
        s[4] = game.avgBlocksLeft;
        s[5] = game.goldCreated;
        s[6] = game.bestLevelScore;
        return e;
    }

    private int rank(ScoreEntry e) {
        int r = this.count;
        // Moves up past each entry with a strictly lower score, so ties stay below earlier
        // entries: with scores 900, 500, 500, a new 500 gets index 3 and a 600 gets index 1.
        while (r > 0 && this.entries[r - 1].stats[0] < e.stats[0]) {
            r--;
        }
        return r;
    }

    private boolean beats(ScoreEntry e, int i) {
        return i == 4 ? e.stats[i] < this.best.stats[i] : e.stats[i] > this.best.stats[i];
    }

    /**
     * Without commit, returns non-null when the entry makes the table or beats a best value. The
     * first commit enters it and returns its first message; each later call returns the next
     * one, then null.
     */
    public String submit(ScoreEntry e, boolean commit) {
        // After a call without commit, messages stays null, so such a call changes nothing and can
        // be repeated.
        if (this.messages == null) {
            Vector m = new Vector();
            int r = rank(e);
            if (r < 10) {
                m.addElement(FreeFallCanvas.currentGameLabel + ": #" + (r + 1));
            }
            for (int i = 0; i < 7; i++) {
                if (beats(e, i)) {
                    m.addElement(FreeFallCanvas.newRecordMessage + "\n" + ScoreEntry.statLabels[i].replace('\n', ' '));
                    if (commit) {
                        this.best.stats[i] = e.stats[i];
                    }
                }
            }
            if (!commit) {
                return m.isEmpty() ? null : "";
            }
            this.best.nameChars = e.displayName = e.nameChars;
            if (r < 10) {
                if (this.count < 10) {
                    this.count++;
                }
                // Shifts entries r to count - 2 down one place, so a full table loses its last
                // entry: r = 3 moves indices 3 to 8 into 4 to 9.
                System.arraycopy(this.entries, r, this.entries, r + 1, this.count - 1 - r);
                this.entries[r] = e;
            }
            this.messages = m;
        }
        if (this.messages.isEmpty()) {
            this.messages = null;
            return null;
        }
        String s = (String) this.messages.firstElement();
        this.messages.removeElementAt(0);
        return s;
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeInt(this.count);
        // Index -1 stands for best, so the best row is written before the count ranked entries.
        for (int i = -1; i < this.count; i++) {
            ScoreEntry e = i < 0 ? this.best : this.entries[i];
            // A null name is written as an empty string, and load turns that back into null for
            // best only.
            out.writeUTF(e.nameChars == null ? "" : e.nameChars);
            for (int j = 0; j < 7; j++) {
                out.writeInt(e.stats[j]);
            }
        }
    }

    public void load(DataInputStream in) throws IOException {
        this.count = in.readInt();
        for (int i = -1; i < this.count; i++) {
            ScoreEntry e = i < 0 ? this.best : (this.entries[i] = new ScoreEntry());
            e.nameChars = in.readUTF();
            for (int j = 0; j < 7; j++) {
                e.stats[j] = in.readInt();
            }
        }
        if (this.best.nameChars.length() == 0) {
            this.best.nameChars = null;
        }
    }
}
