/*
 * Drives a paused game through its pause menu and checks the saved game in record store
 * FreeFallGame. The save written on pausing is read back from record 1 and compared with the live
 * board. The pause menu then changes the sound level, resumes play, leaves for the main menu and
 * continues. Finally the game exits, which writes the save again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Phone;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** PAUSE saves the game; the pause menu's sound level, resume, main menu and exit. */
public class PauseTest {

    @Test
    public void pauseMenu() throws Exception {
        FreeFallCanvas c = FreeFallPlay.toMainMenu();
        GameState g = FreeFallPlay.newGamePaused();
        // Opened with create false, so this fails unless pausing has already written the store.
        RecordStore rs = RecordStore.openRecordStore("FreeFallGame", false);
        GameState saved = new GameState(c);
        saved.load(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));
        rs.closeRecordStore();
        assertArrayEquals(g.boardCells, saved.boardCells);
        assertArrayEquals(g.pendingRow, saved.pendingRow);
        FreeFallPlay.key(Phone.DOWN);
        // After DOWN moves to the sound row, two LEFT presses must leave the level at 3.
        FreeFallPlay.key(Phone.LEFT, 2);
        assertEquals(3, SoundCanvas.soundLevel);
        FreeFallPlay.key(Phone.UP);
        FreeFallPlay.key(Phone.SELECT);
        FreeFallPlay.waitState(4);
        assertTrue(c.gameRunning);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.pauseToMainMenu();
        assertTrue(BaseCanvas.storeExists("FreeFallGame"));
        FreeFallPlay.pick(1);
        Phone.waitFor(() -> BaseCanvas.state == 4 && g.mode == 0 && g.subMode == 0, 10000);
        FreeFallPlay.key(Phone.RIGHT_SOFT);
        FreeFallPlay.waitState(5);
        FreeFallPlay.key(Phone.DOWN, 3);
        FreeFallPlay.key(Phone.SELECT);
        assertEquals(1, c.dialogKind);
        // Removed here so the assertion below proves that exiting itself writes the store.
        BaseCanvas.deleteStore("FreeFallGame");
        Phone.display().keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor(() -> c.stopped, 5000);
        assertTrue(BaseCanvas.storeExists("FreeFallGame"));
    }
}
