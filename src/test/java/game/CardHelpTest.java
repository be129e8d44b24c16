/*
 * Opens each help topic in turn from state 7 and returns; after back the menu must still select
 * that topic's id, so topic ids equal row positions and DOWN moves to the next topic.
 */
package game;

import static org.junit.Assert.assertEquals;

import harness.Phone;
import org.junit.Test;

/** Help (state 7): each topic opens its text (state 11); back returns to the topic. */
public class CardHelpTest {
    @Test
    public void everyTopicOpensItsText() {
        UnoGame g = UnoPlay.toMainMenu();
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        UnoPlay.waitState(7);
        for (int topic = 0; topic < TextBundle.helpTopics.length; topic++) {
            Phone.press(Phone.SELECT);
            UnoPlay.waitState(11);
            assertEquals(topic, g.helpTopic);
            Phone.press(Phone.RIGHT_SOFT);
            UnoPlay.waitState(7);
            assertEquals(topic, g.menu.selectedId());
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT_SOFT);
        UnoPlay.waitState(5);
    }
}
