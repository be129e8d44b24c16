/*
 * Edits the options screen and checks the stored record, the Back undo, and the notice shown when
 * the difficulty changes while a game is saved. The tests run in name order on one canvas started
 * once, and each reads the options left by the one before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The options (state 7), their record store, and the difficulty notice when a game is saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
    static FreeFallCanvas c;

    @BeforeClass
    public static void start() {
        c = FreeFallPlay.toMainMenu();
    }

    @Test
    public void a_optionsChangeAndOkStoresThem() throws Exception {
        FreeFallPlay.pick(4);
        FreeFallPlay.waitState(7);
        // The sound level starts at 5; the LEFT press below lowers it to 4.
        assertEquals(5, SoundCanvas.soundLevel);
        FreeFallPlay.key(Phone.LEFT);
        // Each DOWN goes one row further. Rows 1, 2 (auto resume) and 3 (difficulty) each take one
        // step right before OK on the left soft key.
        FreeFallPlay.key(Phone.DOWN);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.DOWN);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.DOWN);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        FreeFallPlay.waitState(0);
        assertEquals(-1, c.dialogKind);
        RecordStore rs = RecordStore.openRecordStore("FreeFallOptions", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Reads are in the record's write order: the sound level 4, then a boolean, an int and a
        // byte as the edits left them.
        assertEquals(4, in.readInt());
        assertTrue(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals(1, in.readByte());
    }

    /** Back undoes the edits: the stored options are read again. */
    @Test
    public void b_backRestoresStoredOptions() {
        FreeFallPlay.pick(4);
        FreeFallPlay.waitState(7);
        // Sound drops to 3 and auto resume is turned off only on screen, since Back must discard
        // both.
        FreeFallPlay.key(Phone.LEFT);
        FreeFallPlay.key(Phone.DOWN, 2);
        FreeFallPlay.key(Phone.RIGHT);
        FreeFallPlay.key(Phone.DOWN);
        FreeFallPlay.key(Phone.RIGHT);
        assertEquals(3, SoundCanvas.soundLevel);
        assertFalse(c.resumeGameEnabled);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(0);
        // Back reloads the stored record, so the values from a_ return: sound 4, auto resume on
        // and difficulty 1.
        assertEquals(4, SoundCanvas.soundLevel);
        assertTrue(c.resumeGameEnabled);
        assertEquals(1, c.difficultyIndex);
    }

    /** A new difficulty while a game is saved brings notice 15, which only OK closes. */
    @Test
    public void c_difficultyNoticeWhenGameSaved() {
        // The game saved here makes the difficulty change below raise notice 15.
        FreeFallPlay.newGamePaused();
        FreeFallPlay.pauseToMainMenu();
        FreeFallPlay.stepOption(3);
        assertEquals(15, c.dialogKind);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        // The right soft key leaves the notice open; only the left soft key closes it, and the new
        // difficulty 2 stays.
        assertEquals(15, c.dialogKind);
        FreeFallPlay.key(Phone.LEFT_SOFT);
        assertEquals(-1, c.dialogKind);
        assertEquals(2, c.difficultyIndex);
    }
}
