package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The card game's MIDlet. It shows the game and starts it in the language list (state 26).
 */
public final class UnoBase extends MIDlet implements Runnable {
    UnoGame game;

    public void startApp() {
        if (game == null) {
            game = new UnoGame(this);
            Display.getDisplay(this).setCurrent(game);
            new Thread(this).start();
        }
    }

    /** Enters state 26 away from the event thread, as entering a state may sleep. */
    public void run() {
        game.goToState(26, false);
        game.refresh();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quitApp() {
        notifyDestroyed();
    }
}
