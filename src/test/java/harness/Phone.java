package harness;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts one MIDlet in MicroEmulator's headless host and plays it by raw key codes. */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            SELECT = -5, CLEAR = -8;

    private Phone() {
    }

    /** Starts the MIDlet with the suite descriptor and waits until it shows a screen. */
    public static Displayable start(final String midletClass) {
        System.setProperty("java.awt.headless", "true");
        Thread host = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--propertiesjad", "games.jad", "--device", "org/microemu/device/resizable/device.xml",
                        "--resizableDevice", "240", "320", midletClass});
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletAccess() != null && display() != null && display().getCurrent() != null;
            }
        }, 20000);
        return display().getCurrent();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a raw key, then lets the game answer it. */
    public static void press(int rawKey) {
        display().keyPressed(rawKey);
        display().keyReleased(rawKey);
        sleep(150);
    }

    public static void press(int rawKey, int times) {
        for (int i = 0; i < times; i++) {
            press(rawKey);
        }
    }

    /** Types a digit key: '0'..'9' are the raw codes 48..57. */
    public static void digit(int d) {
        press('0' + d);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails the test after the time-out. */
    public static void waitFor(Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Throwable e) {
                last = e;
            }
            sleep(50);
        }
        throw new AssertionError("condition not reached in " + millis + " ms", last);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
