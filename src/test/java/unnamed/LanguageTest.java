/*
 * Switches the language from the language list and checks that menus, labels, statistics names and
 * the prebuilt paused caption follow it. The methods run in name order and share the static
 * canvas, so b_ relies on a_ having started the game and come back to English.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The language list (main menu item 8, state 19) switches the texts, menus and captions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
    static FreeFallCanvas c;

    @Test
    public void a_germanThenBackToEnglish() throws Exception {
        c = FreeFallPlay.toMainMenu();
        // Captions are images built per language, so object identity shows whether one was
        // rebuilt.
        Image englishPaused = c.pausedTitle;
        FreeFallPlay.pick(8);
        FreeFallPlay.waitState(19);
        // Item 3 of the language list is German, and languageIndex takes the same value.
        FreeFallPlay.pick(3);
        FreeFallPlay.waitState(0);
        assertEquals(3, FreeFallCanvas.languageIndex);
        assertEquals("Fortsetzen", label(c.pauseMenu, 0));
        assertSame(FreeFallCanvas.statLabelsDe, ScoreEntry.statLabels);
        assertSame(FreeFallCanvas.helpTopicNamesDe, FreeFallCanvas.helpTopicNames);
        assertEquals("ENDE", c.exitLabel);
        assertEquals("Spieler", HighScoreTable.defaultName);
        Image germanPaused = c.pausedTitle;
        assertNotSame(englishPaused, germanPaused);
        FreeFallPlay.pick(8);
        FreeFallPlay.waitState(19);
        FreeFallPlay.pick(0);
        FreeFallPlay.waitState(0);
        assertEquals(0, FreeFallCanvas.languageIndex);
        assertEquals("EXIT", c.exitLabel);
        // Returning to English builds another image rather than reusing the first English one.
        assertNotSame(germanPaused, c.pausedTitle);
    }

    /** With auto resume on but no saved game, a language leads to the main menu. */
    @Test
    public void b_autoResumeNeedsASavedGame() {
        // Row 2 of the options is auto resume, and one step turns it on.
        FreeFallPlay.stepOption(2);
        assertEquals(true, c.resumeGameEnabled);
        FreeFallPlay.pick(8);
        FreeFallPlay.pick(0);
        assertEquals(0, BaseCanvas.state);
    }

    /**
     * Reads the private labels table through reflection and returns the first string of the given
     * item.
     */
    private static String label(MenuList menu, int item) throws Exception {
        return ((String[][]) FreeFallPlay.field(menu, "labels"))[item][0];
    }
}
