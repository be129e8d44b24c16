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

    /** From the main menu: a new game, once it waits for keys, paused (state 5, the game saved). */
    static GameState newGamePaused() {
        GameState g = canvas.gameState;
        pick(0);
        Phone.waitFor(() -> BaseCanvas.state == 4 && g.mode == 0 && g.subMode == 0, 10000);
        key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> BaseCanvas.state == 5 && BaseCanvas.storeExists("FreeFallGame"), 5000);
        return g;
    }

    /** The pause menu's Main Menu item. */
    static void pauseToMainMenu() {
        key(Phone.DOWN, 2);
        key(Phone.SELECT);
        waitState(0);
    }

    /** Options (main menu item 4): one step right on this row, then OK back to the main menu. */
    static void stepOption(int row) {
        pick(4);
        key(Phone.DOWN, row);
        key(Phone.RIGHT);
        key(Phone.LEFT_SOFT);
        waitState(0);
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
        // changeState sets the state before enterState runs; its lock is free once that is done.
        synchronized (Phone.display().getCurrent()) {
        }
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
