package game;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** More games (main menu item 6, the descriptor has a link): its dialog, YES opens the link and closes. */
public class MoreGamesTest {
    @Test
    public void dialogThenLink() {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.DOWN, 5);
        Phone.press(Phone.SELECT);
        assertEquals(10, g.dialogState);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> !(Phone.display().getCurrent() instanceof UnoGame), 5000);
    }
}
