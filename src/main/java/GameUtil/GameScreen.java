package GameUtil;

import Devices.DeviceState;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the game screen: states, soft keys, timers, worker threads and the key queue. Keys
 * and timer ticks are handled one at a time on an own thread, as entering a state may sleep;
 * the screen is painted after each.
 */
public abstract class GameScreen extends DeviceState implements Runnable {
    public Graphics graphics;
    public int screenWidth;
    public int screenHeight;
    public BitmapFont[] fonts;
    public TextRenderer textRenderer;
    public static int currentState;
    public int previousState;
    /** Id of the timer whose tick (key -4) is being handled. */
    public int timerId;
    /** Animation speed, 0 is no animation. */
    public int animationSpeed;
    public int loadingTotal;
    public static int loadingStep;
    /** "null" when the descriptor has no link. */
    public static String moreGamesUrl;
    public static String moreGamesLabel;
    public static String moreGamesImagePath;
    /** Keys and ticks waiting: {code, timer id, code to try when code is not used}. */
    private final Vector events = new Vector();
    private final Object keyLock = new Object();
    private final Object paintLock = new Object();
    private final Timer timer = new Timer();
    private final TimerTask[] timers = new TimerTask[8];
    /** Digit d moves like the arrow or fire key on the same key when the screen does not use it. */
    private static final int[] DIGIT_MOVES = {0, 0, -23, 0, -21, -24, -22, 0, -20, 0};

    public GameScreen(MIDlet m) {
        super(m);
        screenWidth = getWidth();
        screenHeight = getHeight();
        moreGamesUrl = "" + m.getAppProperty("More-Games-Url");
        moreGamesLabel = m.getAppProperty("More-Games-Label");
        moreGamesImagePath = m.getAppProperty("More-Games-Image");
        new Thread(this).start();
    }

    public abstract void enterState(int state);

    public abstract void leaveState(int state);

    /** Gets every key and event; true when it was used. */
    public abstract boolean handleKeyPress(int code);

    public abstract void paintState();

    public abstract void loadAssets() throws Throwable;

    public abstract void handleCommand(int id);

    public abstract void finishGame();

    public void goToState(int state, boolean remember) {
        synchronized (keyLock) {
            leaveState(currentState);
            if (remember) {
                previousState = currentState;
            }
            currentState = state;
            enterState(state);
        }
    }

    /** Sets the label ids of the left and right soft keys, -1 for none. */
    public void setSoftKeys(int left, int right) {
    }

    /** Starts or restarts a timer that sends key -4 every periodMs. */
    public void startTimer(final int id, int periodMs) {
        synchronized (timers) {
            stopTimer(id);
            timer.schedule(timers[id] = new TimerTask() {
                // A stopped task whose cancel did not take keeps running: only the task that
                // timers[id] holds now ticks.
                public void run() {
                    if (isShown() && timers[id] == this) {
                        queue(-4, id, 0);
                    }
                }
            }, periodMs, periodMs);
        }
    }

    public void stopTimer(int id) {
        synchronized (timers) {
            if (timers[id] != null) {
                timers[id].cancel();
                timers[id] = null;
            }
        }
    }

    /** Runs handleCommand(id) on a new thread; id 3 loads the assets, then sends -5. */
    public Thread startThread(final int id) {
        Thread t = new Thread() {
            public void run() {
                try {
                    if (id != 3) {
                        handleCommand(id);
                        return;
                    }
                    loadAssets();
                } catch (Throwable e) {
                }
                postEvent(-5);
            }
        };
        t.start();
        return t;
    }

    /** Hands code to handleKeyPress before returning, in turn with the keys. */
    public void postEvent(int code) {
        deliver(code, 0, 0);
    }

    public void refresh() {
        synchronized (paintLock) {
            paintState();
            flushGraphics();
        }
    }

    /** Drops the keys not handled yet. */
    public void dropPendingKeys() {
        events.removeAllElements();
    }

    /** Stops every timer and drops the keys not handled yet. */
    public void reset() {
        for (int i = 0; i < timers.length; i++) {
            stopTimer(i);
        }
        dropPendingKeys();
    }

    /** Ends the program; with stop, the timers are stopped first. */
    public void quit(boolean stop) {
        if (stop) {
            reset();
        }
        finishGame();
    }

    /** Graphics.drawRegion with the source area cut to the image. */
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        if (sx < 0) {
            w += sx;
            x -= sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            y -= sy;
            sy = 0;
        }
        w = Math.min(w, img.getWidth() - sx);
        h = Math.min(h, img.getHeight() - sy);
        if (w > 0 && h > 0) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    /**
     * Turns the phone's key into the game's: -1 left and -2 right soft key, -3 clear, -23 up,
     * -20 down, -21 left, -22 right, -24 fire, 32 to 41 the digits, 30 '*' and 31 '#'.
     */
    protected void keyPressed(int key) {
        if (key >= 48 && key <= 57) {
            queue(key - 16, 0, DIGIT_MOVES[key - 48]);
            return;
        }
        int code = key == -6 ? -1 : key == -7 ? -2 : key == -8 ? -3 : key == 42 ? 30 : key == 35 ? 31 : 0;
        if (code == 0) {
            switch (getGameAction(key)) {
                case UP:
                    code = -23;
                    break;
                case DOWN:
                    code = -20;
                    break;
                case LEFT:
                    code = -21;
                    break;
                case RIGHT:
                    code = -22;
                    break;
                case FIRE:
                    code = -24;
                    break;
                default:
                    return;
            }
        }
        queue(code, 0, 0);
    }

    private void queue(int code, int id, int other) {
        synchronized (events) {
            events.addElement(new int[] {code, id, other});
            events.notify();
        }
    }

    private void deliver(int code, int id, int other) {
        synchronized (keyLock) {
            if (code == -4) {
                timerId = id;
            }
            if (!handleKeyPress(code) && other != 0) {
                handleKeyPress(other);
            }
        }
        refresh();
    }

    /** The key thread: handles the queued keys and ticks in order. */
    public void run() {
        for (;;) {
            int[] e;
            synchronized (events) {
                while (events.isEmpty()) {
                    try {
                        events.wait();
                    } catch (InterruptedException x) {
                    }
                }
                e = (int[]) events.elementAt(0);
                events.removeElementAt(0);
            }
            try {
                if (e[0] != -4 || timers[e[1]] != null) {
                    deliver(e[0], e[1], e[2]);
                }
            } catch (Throwable x) {
            }
        }
    }
}
