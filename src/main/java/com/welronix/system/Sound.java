package com.welronix.system;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Sound class is used for playing short sounds (explosions, footsteps, etc.).
 * <p/>
 * To use a Sound, simply call Sound.getSoundNamed(fileName) to get a
 * Sound object. Then call play() on the object to play the sound.
 * <p/>
 * The file extension is stripped from the name and the rest is looked up as a
 * "raw" resource. Therefore, each sound needs to have a unique filename without
 * the extension.
 * <p/>
 * <h3>Usage Example</h3>
 * <b><tt>
 * Sound sound = Sound.getSoundNamed("turret_upgraded.ogg");<br>
 * sound.play();<br>
 * </tt></b>
 */
public class Sound
{
	private static Hashtable<String, Sound> soundTable;
	private static float masterVolume;
	private static boolean masterSoundsEnabled = false;
	private static boolean vibrateEnabled = true;
	private static Sound lastSound;

	private float volume;
	private String soundName;
	private Vector<Listener> listeners;
	private MediaPlayer player;
	private boolean loaded;
	
	/**
	 * Tells the listeners registered through play when playback completes. Each listener is
	 * notified at most once.
	 */
	private class SoundPlayerListener implements MediaPlayer.OnCompletionListener
	{
		public void onCompletion( MediaPlayer p )
		{
			if(listeners == null)
			{
				player.setOnCompletionListener(null);
			}
			else
			{
				// The list is detached before notifying, so a listener can call play with a new
				// listener and start a fresh list.
				Vector<Listener> tmpList = listeners;
				
				listeners = null;
				
				int len = tmpList.size();
				
				for(int i = 0; i < len; i++)
				{
					Listener l = tmpList.elementAt(i);
					l.soundStopped(Sound.this);
				}
			}
		}
	};

	/**
	 * an interface you can implement if you want to know when a Sound finishes
	 * playing. To get these events, create an object that implements this
	 * interface and pass it as the listener to a call to Sound's play method.
	 */
	public interface Listener
	{
		public void soundStopped(Sound sound);
	}

	protected Sound(String name)
	{
		volume = 1.0f;
		soundName = name;
	}

	/**
	 * @return the sound volume, which is used when a Sound is played
	 */
	public static float getMasterVolume()
	{
		return masterVolume;
	}

	/**
	 * Get a specific sound with the given name. The Sound object is created on
	 * the first request and reused afterwards; its resource is loaded when it
	 * is first played.
	 * @param name Name of the sound to load
	 * @return Sound object for the given name
	 */
	public static Sound getSoundNamed(String name)
	{
		// initStatics must run first; until then soundTable is null and this line throws.
		synchronized(soundTable)
		{
			Sound ret = (Sound)soundTable.get(name);
			if(ret == null)
			{
				ret = new Sound(name);
				soundTable.put(name, ret);
			}
			
			return ret;
		}
	}

	/**
	 * If true, all sounds are enabled. If false no sounds will be started, and
	 * all sounds will stop.
	 * @return true if all sounds are enabled.
	 */
	public static boolean getSoundsEnabled()
	{
		return masterSoundsEnabled;
	}

	/**
	 * Whether vibration is enabled (enabled by default).
	 * 
	 * @return true if vibrations are enabled.
	 */
	public static boolean getVibrateEnabled()
	{
		return vibrateEnabled;
	}

	/**
	 * Initializes static variables/state relating to sound playback from the
	 * shared preferences. For internal use only.
	 */
	public static void initStatics()
	{
		// Clears the cache and playback state, then reloads the flags from the shared preferences.
		soundTable = new Hashtable<String, Sound>();
		masterSoundsEnabled = false;
		vibrateEnabled = true;
		masterVolume = 0.0f;
		lastSound = null;

		Preferences pref = Preferences.getSharedPreferences();
		// This is a default, so 0.8 applies until setMasterVolume stores a value.
		pref.setDefault("soundVolume", 0.8);
		// The stored flags are inverted so that a missing key, which reads as false, means
		// enabled.
		masterSoundsEnabled = !pref.getBoolean("soundDisabled");
		vibrateEnabled = !pref.getBoolean("vibrateDisabled");
		masterVolume = (float)pref.getDouble("soundVolume");
		
		ConcreteApplication concreteApplication = ConcreteApplication.getConcreteApplication();
		if(concreteApplication == null)
		{
			throw new RuntimeException("Must initialize ConcreteApplication instance prior to use of Sound class.");
		}
	}
	
	public static boolean isSoundPlaying()
	{
		return lastSound == null ? false : lastSound.isPlaying();
	}
	
	private boolean loadSound()
	{
		synchronized(this)
		{
			if(!loaded)
			{
				// The name must contain a '.'. This line runs outside the try, so a name without
				// one throws. For example, "turret_upgraded.ogg" looks up the raw resource
				// "turret_upgraded".
				String soundString = soundName.substring(0, soundName.lastIndexOf('.'));
				
				int soundID = ConcreteApplication.getConcreteApplication().getApplicationContext().getResources().getIdentifier(
						soundString, "raw",ConcreteApplication.getConcreteApplication().getPackage());
				
				try
				{
					// If creation fails, loaded stays false and the next play tries the load
					// again.
					player = MediaPlayer.create(ConcreteApplication.getConcreteApplication().getApplicationContext(), soundID);
					// MediaPlayer.create returns null when the resource can't be loaded
					loaded = player != null;
				}
				catch(Exception e)
				{
					System.err.println("Error loading sound " + soundName);
					e.printStackTrace();
				}
			}
		}
		
		return loaded;
	}

	/**
	 * Only one sound plays at a time. A different sound that is still current is stopped and
	 * prepared again, so it can be restarted later.
	 */
	private static void playSound(Sound sound)
	{
		synchronized(Sound.class)
		{
			try
			{
				if(lastSound != null && lastSound != sound)
				{
					lastSound.player.stop();
					lastSound.player.prepare();
				}

				lastSound = sound;

				sound.resetVolume();
				// Each play starts from the beginning, even on a sound that is already current.
				sound.player.seekTo(0);
				sound.player.start();
			}
			catch(Exception ex)
			{
				System.err.println("Error starting sound (" + sound + "): " + ex);
			}
		}
	}
	
	private void resetVolume()
	{
		if (player != null)
		{
			player.setVolume(masterVolume * volume, masterVolume * volume);
		}
	}

	/**
	 * Set the master sound volume. This will affect all Sounds played.
	 * @param val float between 0 and 1
	 */
	public static void setMasterVolume(float val)
	{
		masterVolume = val;
		// Stored through the double overload. The value is not clamped, and only the current sound
		// is adjusted.
		Preferences.getSharedPreferences().set("soundVolume", val);
		if (lastSound != null)
		{
			lastSound.resetVolume();
		}
	}

	/**
	 * Set whether all sounds are enabled.
	 * @param enabled if false all sounds are disabled. Sounds that are started
	 *            while disabled will not begin playing, and any sounds playing
	 *            when this is set to false will be stopped.
	 */
	public static void setSoundsEnabled(boolean enabled)
	{
		// Only a change is applied and saved. Disabling stops every cached sound, not just the
		// current one.
		if(enabled != masterSoundsEnabled)
		{
			synchronized(soundTable)
			{
				masterSoundsEnabled = enabled;

				if(!enabled)
				{
					// Disabling sounds. Need to stop any that are playing.

					for(Enumeration<Sound> e = soundTable.elements(); e.hasMoreElements();)
					{
						Sound s = e.nextElement();
						s.stop();
					}
				}
			}

			Preferences.getSharedPreferences().set("soundDisabled", !enabled);
		}
	}

	/**
	 * Set a flag that indicates whether vibration is enabled (enabled by
	 * default). If it is enabled then vibrate() will cause the device to
	 * vibrate, otherwise nothing happens. You should enable it if your app's
	 * options menu has a checkbox to enable/disable it, and have the state of
	 * your menu item be reflected in the state of this flag.
	 * 
	 * @param enabled whether vibration is enabled
	 */
	public static void setVibrateEnabled(boolean enabled)
	{
		vibrateEnabled = enabled;
		Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
	}

	/**
	 * If vibration is enabled, then calling this will cause the device to vibrate
	 * as an alert for 400 milliseconds.
	 */
	public static void vibrate()
	{
		vibrate(400);
	}
	
	/**
	 * If vibration is enabled, then calling this method will cause the device to vibrate for the requested number of milliseconds.
	 * @param length vibration length in milliseconds
	 */
	public static void vibrate(int length)
	{
		if(vibrateEnabled)
		{
			Vibrator vibrator = (Vibrator)ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Activity.VIBRATOR_SERVICE);
			vibrator.vibrate(length);
		}
	}
	
	public float getVolume()
	{
		return volume;
	}

	public boolean isPlaying()
	{
		return player == null ? false : player.isPlaying();
	}
	
	/**
	 * Play the sound with default argument values.
	 */
	public void play()
	{
		play(false, null);
	}

	/**
	 * Play the sound with default argument values.
	 * @param listener Listener to notify when the sound has finished
	 */
	public void play(Listener listener)
	{
		play(false, listener);
	}

	/**
	 * Play the sound.
	 * @param repeatForever if true, play repeatedly.
	 */
	public void play(boolean repeatForever)
	{
		play(repeatForever, null);
	}
	
	/**
	 * Play the sound.
	 * 
	 * @param repeatForever
	 *            whether the sound should repeat forever.
	 * @param listener
	 *            the Listener of the sound (may be null).
	 */
	public void play(boolean repeatForever, Listener listener)
	{
		// The sound is loaded lazily on its first play. A call while it is already playing is
		// ignored, and its listener is not added.
		if(masterSoundsEnabled && (loaded || loadSound()) && !player.isPlaying())
		{
			if(listener != null)
			{
				if(listeners == null)
				{
					listeners = new Vector<Listener>();
					// The completion handler is installed only when a new list is created, so
					// repeated listeners share one handler.
					player.setOnCompletionListener(new SoundPlayerListener());
				}
				listeners.addElement(listener);
			}
			
			player.setLooping(repeatForever);

			resetVolume();
			playSound(this);
		}
	}

	/**
	 * Set the relative volume of the sound. This is used when multiplied with
	 * the master sound volume to get the actual sound volume. The value is
	 * clamped to a value between 0 and 1. 
	 * @param len Value between 0 and 1 for the relative volume to play the sound.
	 */
	public void setVolume(float len)
	{
		// Out-of-range values are clamped, so 1.5 becomes 1 and -0.2 becomes 0.
		if(len > 1.0f)
		{
			len = 1.0f;
		}
		else if(len < 0.0f)
		{
			len = 0.0f;
		}
		if(volume != len)
		{
			volume = len;
			// A sound that is not playing picks up the new volume on its next play.
			if (isPlaying())
			{
				resetVolume();
			}
		}
	}
	
	/**
	 * Stop the sound from playing.
	 */
	public void stop()
	{
		try
		{
			if(player != null)
			{
				player.stop();
				// A stopped MediaPlayer must be prepared again before it can start, so the sound
				// stays playable.
				player.prepare();
			}
		}
		catch(Exception e)
		{
			System.err.println("Error stopping sound " + this + ": " + e);
		}
	}

	// Useful for debugging
	public String toString()
	{
		return soundName;
	}
}
