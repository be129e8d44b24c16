/*
 * Base for the game's full-screen canvas: subclasses supply loading, per-state entry and exit,
 * drawing, key handling, game loops, persistence and exit, and this class calls them. changeState
 * runs leaveState for the old state and then enterState for the new one, and it shares a lock with
 * paint so a frame never runs in between. keyPressed turns device key codes into the game's own
 * codes before handleKey sees them, and it repaints only when handleKey returns true. saveStore
 * and loadStore keep each id as a one-record store that saveState fills and loadState reads back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BaseCanvas extends SoundCanvas {

    /**
     * Static, so every instance shares one current state, which keyPressed reads.
     */
    public static int state = 0;
    public static boolean paused = false;
    public static int loadProgress = 0;

    public MIDlet midlet;
    /**
     * Set by paint just before renderFrame, so it is only meant for drawing during a frame.
     */
    public Graphics graphics;
    public int canvasWidth;
    public int canvasHeight;
    public BitmapFont[] fonts;
    public TextRenderer textRenderer;
    public int loadSteps;
    public int ticks;
    public int leftSoftKey = -1;
    public int rightSoftKey = -1;
    public Thread loaderThread;
    public boolean stopped = false;

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
    }

    public abstract void loadResources() throws Throwable;

    public abstract void enterState(int stateVal);

    public abstract void leaveState(int stateVal);

    public abstract void renderFrame();

    public abstract boolean handleKey(int key);

    public abstract void runGameLoop(int loopType);

    public abstract boolean saveState(String id, DataOutputStream output) throws Exception;

    public abstract boolean loadState(String id, DataInputStream input) throws Exception;

    public abstract void exitApplication();

    public synchronized void changeState(int newState, boolean remember) {
        // The old state is left before state changes, so leaveState is given the outgoing value
        // and enterState the new one.
        leaveState(state);
        state = newState;
        enterState(newState);
        repaint();
    }

    public final void setSoftKeys(int left, int right) {
        this.leftSoftKey = left;
        this.rightSoftKey = right;
    }

    /**
     * Paints the frame now; with wait the caller returns once it is on screen.
     */
    public final void flush(boolean wait) {
        repaint();
        if (wait) {
            serviceRepaints();
        }
    }

    // renderFrame translates the Graphics; paint's own one starts each frame at the origin.
    // Synchronized like changeState, so that no frame draws what leaveState has just released.
    protected synchronized void paint(Graphics g) {
        this.graphics = g;
        renderFrame();
    }

    /**
     * Type 3 loads the resources, types 4 to 6 run runGameLoop(type).
     */
    public final Thread startThread(final int type) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    if (type == 3) {
                        loadResources();
                    } else {
                        runGameLoop(type);
                    }
                } catch (Throwable t) {}
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Replaces record store id by the single record saveState writes, if it writes one.
     */
    public final void saveStore(String id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The old store is removed only when saveState returns true, so a false return leaves
            // it as it was; any exception is ignored.
            if (saveState(id, new DataOutputStream(bytes))) {
                deleteStore(id);
                RecordStore store = RecordStore.openRecordStore(id, true);
                // As the only record of a newly created store, it gets ID 1, the ID loadStore
                // reads.
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
                store.closeRecordStore();
            }
        } catch (Exception e) {}
    }

    // A missing store loads nothing.
    public final void loadStore(String id) {
        try {
            RecordStore store = RecordStore.openRecordStore(id, false);
            byte[] data = store.getRecord(1);
            // Closed before loadState runs, because the bytes are already in memory.
            store.closeRecordStore();
            loadState(id, new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {}
    }

    public static boolean storeExists(String id) {
        try {
            // Opening without create fails for a missing store, and that gives false.
            RecordStore.openRecordStore(id, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void deleteStore(String id) {
        try {
            RecordStore.deleteRecordStore(id);
        } catch (Exception e) {}
    }

    public final void shutDown(boolean exit) {
        this.stopped = true;
        // stopped already reads true while exitApplication runs.
        exitApplication();
    }

    public static String charCode(String s) {
        // The decimal code of the first character: "A" gives "65".
        return Integer.toString(s.charAt(0));
    }

    public static void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {}
    }

    /**
     * Turns the device codes into those handleKey reads: soft keys -1 and -2, clear -3, up -23,
     * down -20, left -21, right -22, select -24 (-5 in states 3 and 20), digit d 32 + d, '*' 30
     * and '#' 31.
     */
    protected void keyPressed(int key) {
        switch (key) {
            case -6: key = -1; break;
            case -7: key = -2; break;
            case -8: key = -3; break;
            case -1: key = -23; break;
            case -2: key = -20; break;
            case -3: key = -21; break;
            case -4: key = -22; break;
            // In states 3 and 20, -5 passes through unchanged, so those states get -5 instead of
            // -24.
            case -5: if (state != 3 && state != 20) key = -24; break;
            case 42: key = 30; break;
            case 35: key = 31; break;
            default:
                if (key < 48 || key > 57) {
                    // Any other code is dropped and never reaches handleKey.
                    return;
                }
                // Digits '0' to '9' (48 to 57) become 32 to 41: '5' (53) becomes 37.
                key -= 16;
        }
        if (handleKey(key)) {
            repaint();
        }
    }

    protected void hideNotify() {
        // Set while the canvas is hidden and cleared by showNotify; it is static, so any code can
        // read it without an instance.
        paused = true;
    }

    protected void showNotify() {
        paused = false;
    }
}
