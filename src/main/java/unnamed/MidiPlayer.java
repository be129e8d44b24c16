/*
 * Loads each MIDI resource fully into memory, then plays one at a time through a single shared
 * static Player. The loading constructor must run before play, because play indexes the static
 * midiData array it fills. Each play call closes the current player, builds a new one from the
 * stored bytes, sets its volume and starts it, ignoring any failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
	public static String[] resourcePaths;
	public static byte[][] midiData;
	public static ByteArrayInputStream currentStream = null;
	public static Player player = null;
	private static VolumeControl volumeControl;

	public MidiPlayer()
	{
	}// end constructor

	public MidiPlayer(String[] _resourcePaths, int[] _sizes) throws Exception
	{
		resourcePaths = _resourcePaths;
		midiData = new byte[resourcePaths.length][];
		byte i = 0;
		while (i < midiData.length)
		{
			midiData[i] = readResource(resourcePaths[i], _sizes[i]);
			++i;
		}
	}// end constructor

	public static final void play(int id)
	{
		try
		{
			if (player != null)
			{
				// Stop failures are ignored so that close still runs and the old player is
				// released.
				if (player.getState() == Player.STARTED)
					try
					{
						player.stop();
					}
					catch (Exception _ex)
					{
					}
				player.close();
				player = null;
			}
			currentStream = new ByteArrayInputStream(midiData[id]);
			player = Manager.createPlayer(currentStream, "audio/midi");
			player.realize();
			if (player != null)
			{
				volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
				if (volumeControl != null)
				{
					// Level is soundLevel times 20, e.g. level 3 gives 60 on the 0 to 100 scale.
					volumeControl.setLevel((SoundCanvas.soundLevel * 20));
				}
			}			
			player.start();
			currentStream = null;
		}
		catch (Exception e)
		{
		}
	}// end method play

	public static final void stop()
	{
		// Only a started player is closed here; any other player stays open until the next play
		// closes it.
		if ((null != player) && (Player.STARTED == player.getState()))
		{
			player.close();
			player = null;
		}
	}// end method stop

	private byte[] readResource(String resourcePath, int size) throws Exception
	{
		byte[] midiData = new byte[size];
		InputStream resourceStream = this.getClass().getResourceAsStream(resourcePath);
		try
		{
			// readFully needs exactly size bytes and throws if the resource is shorter.
			new DataInputStream(resourceStream).readFully(midiData);
		}// end try
		finally
		{
			resourceStream.close();
		}// end finally
		return midiData;
	}// end method readResource
}// end class MidiPlayer
