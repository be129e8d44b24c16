package game;

import GameUtil.GameScreen;
import harness.Phone;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;

/** Shared steps of the card-game tests (not a test): reach the main menu, states, private members. */
final class UnoPlay {
    private UnoPlay() {
    }

    static UnoGame game() {
        return (UnoGame) Phone.display().getCurrent();
    }

    static void waitState(final int state) {
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return GameScreen.currentState == state;
            }
        }, 20000);
    }

    /** Starts game.UnoBase: English, sound yes, a new player "ADG", always play as ADG: the main menu (state 5). */
    static UnoGame toMainMenu() {
        Phone.start("game.UnoBase");
        waitState(26);
        Phone.press(Phone.SELECT);
        waitState(1);
        Phone.press(Phone.SELECT);
        waitState(2);
        Phone.press(Phone.SELECT);
        waitState(3);
        Phone.digit(2);
        Phone.digit(3);
        Phone.digit(4);
        Phone.sleep(1200);
        Phone.press(Phone.SELECT);
        waitState(4);
        Phone.press(Phone.SELECT);
        waitState(5);
        return game();
    }

    /** From the main menu: a new game dealt from a fixed seed (seat 0 starts), then waits until seat 0 may play. */
    static UnoGame toHumanTurn() {
        try {
            Field f = UnoGame.class.getDeclaredField("random");
            f.setAccessible(true);
            f.set(null, new java.util.Random(3));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Phone.press(Phone.SELECT);
        waitState(15);
        Phone.press(Phone.SELECT);
        waitState(12);
        humanTurn();
        return game();
    }

    static void humanTurn() {
        final UnoGame g = game();
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return g.loopStage == 4 && g.turnSeat == 0 && g.stageDelay > 19000 && !g.pauseRequested
                        && !g.cardMoving && g.turnPlayer == 0 && !g.inAction;
            }
        }, 40000);
    }

    /** Waits until the key thread has handled a fresh tick of this timer. */
    static void nextTick(final UnoGame g, final int timer) {
        g.timerId = -1;
        Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return g.timerId == timer;
            }
        }, 5000);
    }

    /** Leaves the game by the in-game menu's last item and its question: the main menu. */
    static void leaveGame() {
        Phone.press('*');
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        waitState(5);
    }

    /** Calls a private method of the canvas, found by its name and number of arguments. */
    static Object call(UnoGame g, String name, Object... args) throws Exception {
        for (Method m : UnoGame.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(g, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Record 1 of a record store, as the program left it. */
    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
