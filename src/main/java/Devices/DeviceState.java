package Devices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas with what the phone offers: the sound effects with their level, and the
 * vibration.
 */
public abstract class DeviceState extends GameCanvas {
    public MIDlet midlet;
    /** Sound level, 0 is off. */
    public static int volume;
    public static boolean soundAvailable;
    /** Sound ids that loadSounds loads; null means all of them. */
    public static int[] soundIds;
    public boolean vibrationEnabled;
    static byte[][] sounds = new byte[18][];
    static Player player;

    public DeviceState(MIDlet m) {
        super(false);
        midlet = m;
        setFullScreenMode(true);
    }

    /**
     * Reads the sounds /sounds/<id>.wav of pack 3; each one read counts one loading step.
     */
    public void loadSounds(int pack, int count) {
        for (int i = 0; i < (soundIds == null ? count : soundIds.length); i++) {
            int id = soundIds == null ? i : soundIds[i];
            try {
                InputStream in = getClass().getResourceAsStream("/sounds/" + id + ".wav");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b; (b = in.read()) >= 0;) {
                    out.write(b);
                }
                in.close();
                sounds[id] = out.toByteArray();
                soundAvailable = true;
            } catch (Exception e) {
            }
            ++GameUtil.GameScreen.loadingStep;
        }
    }

    /**
     * Plays sound id unless the level is 0. A sound that is missing or cannot be played is
     * skipped.
     */
    public void playSound(int id, int loops) {
        try {
            if (player != null) {
                player.close();
            }
            player = null;
            if (volume > 0 && sounds[id] != null) {
                player = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/x-wav");
                player.realize();
                applyVolume();
                player.setLoopCount(loops);
                player.start();
            }
        } catch (Throwable e) {
        }
    }

    /** Sets the playing sound to the level; each step is a third of the full volume. */
    public static void applyVolume() {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume * 33);
        } catch (Throwable e) {
        }
    }

    public void vibrate() {
        Display.getDisplay(midlet).vibrate(300);
    }

    /** True when the phone can vibrate, as the phone of this build can. */
    public boolean canVibrate() {
        return true;
    }
}
