package unnamed;

import harness.Phone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.microedition.lcdui.Display;

/** Plays Uno.FreeFall headless from its start to the main menu (shared by the falling-block tests). */
final class FreeFallPlay {
    static FreeFallCanvas canvas;

    private FreeFallPlay() {
    }

    /** Title, English, sounds on and never ask again: the main menu (state 0). */
    static FreeFallCanvas toMainMenu() {
        Phone.start("Uno.FreeFall");
        canvas = (FreeFallCanvas) Phone.display().getCurrent();
        // The title leaves on select; the dialog panel exists once loading has finished.
        Phone.waitFor(() -> BaseCanvas.state == 3 && canvas.messagePanel != null, 30000);
        key(Phone.SELECT);
        waitState(19);
        key(Phone.SELECT);
        key(Phone.LEFT_SOFT);
        key(Phone.RIGHT_SOFT);
        waitState(0);
        return canvas;
    }

    /** Presses a raw key and waits until the event thread has handled it. */
    static void key(int rawKey) {
        Phone.press(rawKey);
        AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(Phone.midlet()).callSerially(() -> done.set(true));
        Phone.waitFor(done::get, 5000);
    }

    static void key(int rawKey, int times) {
        for (int i = 0; i < times; i++) {
            key(rawKey);
        }
    }

    static void waitState(int state) {
        Phone.waitFor(() -> BaseCanvas.state == state, 10000);
    }

    /** A private field of a widget, e.g. the text a panel shows. */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Moves the current menu's highlight down to the item with this id and selects it. */
    static void pick(int id) {
        for (int i = 0; i < 12 && canvas.currentMenu.getSelected() != id; i++) {
            key(Phone.DOWN);
        }
        key(Phone.SELECT);
    }
}
