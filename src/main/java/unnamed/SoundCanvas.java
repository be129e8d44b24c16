package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public abstract class SoundCanvas extends Canvas {

    /**
     * Set once loadMusic has loaded the music; the sound rows and the sound question need it.
     */
    public static boolean soundEnabled = false;
    /**
     * 0 (off) to 5; MidiPlayer sets the volume to soundLevel * 20.
     */
    public static int soundLevel = 0;

    /**
     * Loads count files "/group/index" + ext, e.g. /6/0.mid to /6/11.mid, into MidiPlayer; each
     * file read counts one loading step. A missing file leaves sound disabled.
     */
    public final void loadMusic(int group, int count, String ext) {
        try {
            String[] paths = new String[count];
            int[] sizes = new int[count];
            for (int i = 0; i < count; i++) {
                paths[i] = "/" + group + "/" + i + ext;
                InputStream in = getClass().getResourceAsStream(paths[i]);
                while (in.read() >= 0) {
                    sizes[i]++;
                }
                in.close();
                BaseCanvas.loadProgress++;
            }
            new MidiPlayer(paths, sizes);
            soundEnabled = true;
        } catch (Exception e) {}
    }

    /**
     * Plays tune id, e.g. 9 on the main menu and 1 at game over; level 0 keeps it silent.
     */
    public final void playTune(int id, int loops) {
        if (soundLevel > 0) {
            MidiPlayer.play(id);
        }
    }

    public static void stopMusic() {
        MidiPlayer.stop();
    }
}
