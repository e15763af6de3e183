package com.welronix.anthill_full.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that represents either a sound effect or a music track, or interface to a currently playing sound.
 * When we say "Sound object" below, it could refer to any of those.
 *
 */
public abstract class Sound {
    public static interface Listener {
        void soundStopped(Sound sound);
    }
    
    /**
     * Tracks all of the Sound objects that have been loaded, keyed by name.
     * 
     */
    private static Hashtable soundTable;
    
    /**
     * Are sounds played at all? This saves and restores status from the shared preferences.
     */
    private static boolean masterSoundsEnabled;
    
    /**
     * Whether vibration is turned on. The value is saved and restored as the "vibrateDisabled" shared preference.
     */
    private static boolean vibrateEnabled;
    
    /**
     * Whether music is enabled right now.
     */
    private static boolean musicEnabled;
    
    /**
     * The volume for all of the sound effects. 
     */
    private static float masterVolume;
    
    /**
     * The volume of music relative to everything else. This is a multiplier
     * which is used in addition to masterVolume and the volume of the music itself (like all other sounds).
     */
    private static float musicVolume;
    
    /**
     * This is the Sound Object that is currently used as the background music.
     */
    private static Sound music;
    
    /**
     * This is true if music is supposed to be playing. It will be set to false
     * when stopMusic() is called and then back to true when playMusic() is called.
     */
    private static boolean playingMusic;
    
    /**
     * A vector of Sound objects that were playing right before rendering paused,
     * and need to be resumed when rendering resumes.
     */
    private static Vector resumeOnResume;
    
    private static Vibrator vibrator;
    
    static {
        soundTable = new Hashtable();
        masterSoundsEnabled = false;
        vibrateEnabled = true;
        musicEnabled = true;
        
        // Defaults are set before reading, so an unset "soundVolume" reads as 0.8 and an unset
        // "musicVolume" as 1. The on/off switches are stored as "...Disabled" flags and inverted
        // on load.
        Preferences prefs = Preferences.getSharedPreferences();
        prefs.setDefault("soundVolume", 0.8);
        prefs.setDefault("musicVolume", 1);
        masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
        vibrateEnabled = !prefs.getBoolean("vibrateDisabled");
        masterVolume = (float)prefs.getDouble("soundVolume");
        musicEnabled = !prefs.getBoolean("musicDisabled");
        musicVolume = (float)prefs.getDouble("musicVolume");
        
        // The snapshot must be taken before any sound is paused, because a paused SoundEffect
        // reports isPlaying() as false and would drop out of the list.
        Director.runBeforeRenderPause(new Runnable()
        {

            public void run()
            {
                resumeOnResume = getPlayingSounds();
                if (resumeOnResume != null)
                {
                    for (int i = 0, count = resumeOnResume.size(); i < count; i++)
                    {
                        Sound sound = (Sound)resumeOnResume.elementAt(i);
                        sound.pause();
                    }
                }                
            } 
        });
        
        // Only the sounds snapshotted at pause time are resumed. Sounds that were already paused
        // by the game stay paused.
        Director.runBeforeRenderResume(new Runnable()
        {

            public void run()
            {
                if (resumeOnResume != null)
                {
                    for (int i = 0, count = resumeOnResume.size(); i < count; i++)
                    {
                        Sound sound = (Sound)resumeOnResume.elementAt(i);
                        sound.resume();
                    }                    
                }
                // Cleared so a second resume without a pause in between resumes nothing.
                resumeOnResume = null;
            } 
        });


    }
    
    /**
     * This class' implementation of the Sound interface that uses the MediaPlayer
     * class. This is used for longer sounds like back ground music.
     * 
     */
    private static class LongSound extends Sound
    {
        private MediaPlayer player;
        private boolean paused;
        
        /**
         * The player comes from MediaPlayer.create in getSoundNamed and is kept for the life of
         * this sound.
         */
        protected LongSound(String name, MediaPlayer player)
        {
            super(name);
            this.player = player;
        }
        
        /**
         * Reports milliseconds, as MediaPlayer gives them, unlike SoundEffect, which converts to
         * seconds.
         */
        public float getDuration()
        {
            return player.getDuration();
        }
        
        public boolean isPaused()
        {
            return paused;
        }
        
        public boolean isPlaying()
        {
            return player.isPlaying();
        }
        
        public void pause()
        {
            try
            {
                player.pause();
                // Set only after pause() succeeds, so a failed pause leaves resume() with nothing
                // to restart.
                paused = true;
            }
            catch (IllegalStateException ise)
            {
                System.out.println("Failed to pause sound: " + soundName);
                ise.printStackTrace();
            }            
        }
        
        public void play()
        {
            if (!masterSoundsEnabled)
                return;
            
            float volume = getPlayVolume();
            if (this == music)
                volume *= musicVolume;
            try
            {
                player.setVolume(volume, volume);
                // Each play restarts from the beginning. The loop flag is read now, so setLoops
                // must come first.
                player.seekTo(0);
                player.setLooping(getLoops());
                player.start();
            }
            catch (IllegalStateException ise)
            {
                System.out.println("Failed to play sound: " + soundName);
                ise.printStackTrace();
            }
        }
        
        protected void resetVolume()
        {
            float volume = getPlayVolume();
            // The background music gets the extra musicVolume factor. For example, master 0.8 ×
            // own 1 × music 0.5 gives 0.4.
            if (this == music)
                volume *= musicVolume;
            player.setVolume(volume, volume);            
        }
        
        public void resume()
        {
            if (masterSoundsEnabled)
            {
                try
                {
                    if (paused)
                        player.start();
                }
                catch (IllegalStateException ise)
                {
                    System.out.println("Failed to resume sound: " + soundName);
                    ise.printStackTrace();
                }
            }
            // Cleared even when sounds are disabled, so a later resume() will not restart a sound
            // paused before then.
            paused = false;
        }
        
        public void stop()
        {
            try
            {
                paused = false;
                player.stop();
                // A stopped MediaPlayer has to be prepared again before start() works. This keeps
                // the player ready for the next play(). Exception is caught because prepare() can
                // also throw IOException.
                player.prepare();
            }
            catch (Exception e)
            {
                System.out.println("Failed to stop sound: " + soundName);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The base class's implementation of the Sound interface that uses the SoundPool class.
     * This is more suitable for short sounds like punching sounds than the MediaPlayer based
     * LongSound version.
     * 
     */
    static class SoundEffect extends Sound 
    {
        /**
         * Created on the first load() of any effect and shared by all effects, with at most 5
         * simultaneous streams.
         */
        private static SoundPool pool;
        
        /**
         * Keeps track of which sound is on which stream.
         */
        private static Hashtable<Integer, SoundEffect> streamAssignments;
        
        /**
         * Allows the sound id to be retrieved from the sound. This is so
         * the LoadCompleteListener can notify sounds that they are loaded.
         */
        private static Hashtable<Integer, SoundEffect> soundAssignments;

        /**
         * Stays null when the listener API is missing. That null selects the polling path in
         * play() instead of waiting in load().
         */
        private static Method setOnLoadCompleteListener;
        static
        {        
            // The load-complete listener only exists on newer Android versions, so look it up
            // at runtime. If it is there, it will be used, otherwise, we poll until the sound
            // can be played.
            try 
            {
                setOnLoadCompleteListener = 
                    (SoundPool.class).getMethod("setOnLoadCompleteListener",
                            Class.forName("android.media.SoundPool$OnLoadCompleteListener"));        
            }
            catch(Throwable t)
            {
                System.err.println("Sound: On load complete listener not available (expected on < 2.2). " +
                                "Using wait workaround.");
            }
            
        }
        /** The sound ID assigned by the SoundPool. */
        int soundID;
        
        /** The audio stream being used to play the sound. */
        int playingStream;
        
        private boolean paused;
        
        /** The duration of this sound in milliseconds.  */
        int duration;
        
        /** 
         * The time, in milliseconds, when the most recent sound played started. This is set
         * right after the SoundPool play call.
         */
        long startTime;
        
        long pauseTime;
        
        /**
         * Whether the sound has been loaded.
         */
        boolean loaded;
        
        /**
         * -1 in soundID means not yet loaded. -1 in playingStream means no live stream.
         */
        protected SoundEffect(String name, int duration)
        {
            super(name);
            playingStream = -1;
            soundID = -1;
            this.duration = duration;
        }

        public float getDuration()
        {
            // Milliseconds to seconds, for example 1500 becomes 1.5.
            return duration * 0.001f;
        }
        
        public boolean isPaused()
        {
            if (paused)
            {
                // A sound whose stream has been released is no longer paused.
                if (playingStream == -1)
                    paused = false;
                else
                    return true;                    
            }
            return false;
        }
        
        public boolean isPlaying()
        {
            if (paused || (playingStream == -1))
                return false;
            // A non-looping sound counts as finished once its duration has passed since startTime.
            // For example, a sound started at t with a duration of 1200 stops counting at t+1200.
            // This check also clears playingStream as a side effect.
            if (!loops && (System.currentTimeMillis() >= startTime + duration))
            {
                // The SoundPool class doesn't actually notify us when the sound is finished,
                //  so we have to keep track of that.
                playingStream = -1;
                return false;
            }

            return true;            
        }
        
        /**
         * Synchronized because wait() needs this object's monitor, and SoundLoadListener notifies
         * on the same object.
         */
        public synchronized void load()
        {
            if (soundID == -1)
            {
                ConcreteApplication app = ConcreteApplication.getConcreteApplication();
                Context context = app.getApplicationContext();
                if (pool == null)
                {
                    pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
                    soundAssignments = new Hashtable<Integer, SoundEffect>();
                    streamAssignments = new Hashtable<Integer, SoundEffect>();
                    if(setOnLoadCompleteListener != null)
                    {
                        try
                        {
                            // The listener class is loaded by name so that the class referring to
                            // OnLoadCompleteListener is only touched when that API exists.
                            SoundLoadListenerInterface slli = 
                                (SoundLoadListenerInterface)
                                Class.forName("com.welronix.anthill_full.utility.SoundLoadListener").newInstance();
                            slli.setSoundAssignments(soundAssignments);
                            setOnLoadCompleteListener.invoke(pool, slli);
                        }
                        catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InstantiationException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (InvocationTargetException e)
                        {
                            e.printStackTrace();
                        }
                    }
    
                }
                // Strips the extension, so "drum.ogg" becomes the raw resource "drum". A name with
                // no '.' throws StringIndexOutOfBoundsException.
                String name = soundName.substring(0, soundName.lastIndexOf('.'));
                
                // Loading and registering happen under the same lock the listener uses for lookup.
                // A load-complete callback therefore cannot look the ID up before it is in the
                // map.
                synchronized(soundAssignments)
                {
                    soundID = pool.load(context, context.getResources().getIdentifier(name, "raw", app.getPackage()), 1);
                    soundAssignments.put(soundID, this);
                }

                if(setOnLoadCompleteListener != null)
                {
                    // Wait until the load listener marks this sound as loaded.
                    while(!loaded)
                    {
                        try
                        {
                            // wait() releases this object's monitor, letting the listener enter
                            // synchronized(sound) and set loaded.
                            wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                else
                    loaded = true;
            }
        }
        
        public void pause()
        {
            if(isPlaying())
            {
                pool.pause(playingStream);
                // Recorded so resume() can push startTime forward by the time spent paused.
                pauseTime = System.currentTimeMillis();
                paused = true;
            }
        }

        public void play()
        {
            if (!masterSoundsEnabled)
                return;   

            if (!loaded)
                load();
            
            // Map the sound's priority onto a SoundPool stream priority: lower values
            // are more important, and a negative priority gets the highest stream priority.
            float volume = getPlayVolume();
            int streamPriority;
            
            // Worked example: priority 3 becomes Integer.MAX_VALUE - 3, and both 0 and -5 become
            // Integer.MAX_VALUE.
            if (priority < 0)
                streamPriority = Integer.MAX_VALUE;
            else
                streamPriority = Integer.MAX_VALUE - priority;
                
            // A loop count of -1 repeats forever and 0 plays once, at rate 1. SoundPool returns 0
            // when it could not start a stream.
            playingStream = pool.play(soundID, volume, volume, streamPriority, (loops ? -1 : 0), 1);
            
            if(setOnLoadCompleteListener == null)
            {
                // Without a load listener, retry until the sound is ready to play.
                while(playingStream == 0)
                {
                    try
                    {
                        Thread.sleep(15);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    
                    playingStream = pool.play(soundID, volume, volume, streamPriority, (loops ? -1 : 0), 1);
                }
            }
            // Taken after the play call. isPlaying() measures the sound's end from this time.
            startTime = System.currentTimeMillis();
            
            // If another effect was recorded on this stream ID, it is detached so it stops
            // reporting as playing.
            SoundEffect oldSound = streamAssignments.get(playingStream);
            if (oldSound != this && oldSound != null)
                oldSound.playingStream = -1;
            streamAssignments.put(playingStream, this);        
            
        }
        
        protected void resetVolume()
        {
            // Only acts when there is a stream to adjust. A silent effect picks up the new volume
            // on its next play().
            if (isPlaying() || isPaused())
            {
                float volume = getPlayVolume();
                if (this == music)
                    volume *= musicVolume;
                pool.setVolume(playingStream, volume, volume);
            }
        }
        
        public void resume()
        {
            if (paused && (playingStream != -1))
            {
                paused = false;
                pool.resume(playingStream);
                // Shifts the expected end by the pause length. For example, a 300 ms pause moves
                // the end 300 ms later.
                startTime += System.currentTimeMillis()-pauseTime;
            }
        }
        
        public void stop()
        {
            // isPlaying() may itself clear an expired stream, in which case nothing is sent to the
            // pool.
            if (isPlaying() || isPaused())
            {
                 pool.stop(playingStream);
                 playingStream = -1; 
            }
        }
        
        // Lets SoundLoadListener, which implements a listener interface only present on
        // newer Android versions, be created through reflection.
        static interface SoundLoadListenerInterface
        {
            public abstract void setSoundAssignments(Hashtable<Integer, SoundEffect> soundAssignments);
        }

    }

    protected Sound(String name)
    {
        // New sounds start at full volume, scaled later by masterVolume.
        volume = 1;
        soundName = name;
    }

    /**
     * Play the music sound, if it isn't already playing.
     */
    public static void ensureMusicPlaying()
    {
        // Music starts only when a track is set, playMusic() was requested and music is enabled.
        // The master sound switch is enforced inside play().
        if( music == null
                || !playingMusic
                || !musicEnabled)
            return;
        
        if (!music.isPlaying())
        {
            // Background music is always forced to loop.
            music.setLoops(true);
            music.play();
        }
    }
    
    /**
     * @return  The first playing sound that's not the background music track.
     */
    public static Sound getCurrentlyPlayingSound(){
        // Hashtable enumeration order is unspecified, so "first" means any non-music sound that is
        // playing.
        for( Object soundObj : Sound.getPlayingSounds() ){
            Sound aSound = (Sound)soundObj;
            if( aSound != Sound.music )
                return aSound;
        }
        return null;
    }

    public static float getMasterVolume()
    {
        return masterVolume;
    }
    
    /**
     * @return true if the background music is enabled.
     */
    public static boolean getMusicEnabled()
    {
        return musicEnabled;
    }
    
    public static float getMusicVolume()
    {
        return musicVolume;
    }
    
    /**
     * Never returns null, though the result may be empty. Calling isPlaying() can clear expired
     * effect streams.
     */
    public static Vector getPlayingSounds()
    {
        Vector sounds = new Vector();
        
        for (Enumeration e = soundTable.elements(); e.hasMoreElements(); /**/ ){
            Sound s = (Sound) e.nextElement();
            if( s.isPlaying() )
                sounds.addElement( s );
        }

        return sounds;
    }
    
    /**
     * Returns the Sound object for the passed in name. The name will be used
     * as a resource id minus the last part of the extention.
     */
    public static Sound getSoundNamed(String soundName)
    {
        synchronized(soundTable)
        {
            Sound sound = (Sound)soundTable.get(soundName);
            if (sound == null)
            {
                // The name must contain a '.'. Everything before the last '.' is looked up as a
                // raw resource. A missing resource throws before anything is cached.
                String name = soundName.substring(0, soundName.lastIndexOf('.'));
                ConcreteApplication app = ConcreteApplication.getConcreteApplication();
                Context context = app.getApplicationContext();
                int id = context.getResources().getIdentifier(name, "raw", app.getPackage());
                if(id == 0)
                    throw new RuntimeException("Couldn't find sound file named " + soundName);

                try
                {
                    MediaPlayer mp = MediaPlayer.create(context, id);
                    int duration = mp.getDuration();
                    // The decision is made once per name. For example, 3200 ms becomes a SoundPool
                    // effect and 60000 ms stays on its MediaPlayer as a LongSound.
                    if (duration < 5000)
                    {
                        mp.release();
                        sound = new SoundEffect(soundName, duration);                
                    }
                    else
                    {
                        sound = new LongSound(soundName, mp);
                    }
                    soundTable.put(soundName, sound);                    
                }
                catch (Exception ise)
                {
                    // On failure, null is returned and nothing is cached, so a later call tries
                    // again.
                    System.err.println("Error loading sound " + soundName);
                    ise.printStackTrace();
                }
            }

            return sound;
        }
    }

    /**
     * @return true if sounds are enabled in general.
     */
    public static boolean getSoundsEnabled()
    {   
        return masterSoundsEnabled;         
    }
    
    /**
     * @return true if vibration is enabled.
     */
    public static boolean getVibrateEnabled()
    {
        return vibrateEnabled;        
    }
    
    public static boolean isSoundPlaying()
    {
        return false;        
    }
    
    /**
     * Start the background music sound playing, if it is available.
     */
    public static void playMusic()
    {
        // The flag is kept even with no track set, so a later setMusic() starts the new track.
        playingMusic = true;
        ensureMusicPlaying();
    }
    
    /**
     * Set the master volume. This is used as a global scalar for the volume of all
     * sounds. It is an additional scalar, the sound's own volume, set with setVolume()
     * is used too.
     */
    public static void setMasterVolume(float volume)
    {
        // Not clamped. The value is persisted, then pushed to every loaded sound through
        // resetVolume().
        masterVolume = volume;
        Preferences prefs = Preferences.getSharedPreferences();
        prefs.set("soundVolume", volume);
    
        for (Enumeration e = soundTable.elements(); e.hasMoreElements(); /**/ ){
            Sound s = (Sound) e.nextElement();
            s.resetVolume();
        }

    }
    
    /**
     * Sets the background music track to be the sound with the passed in name,
     * or, if the soundName is null, to be no sound.
     */
    public static void setMusic(String soundName)
    {
        if (soundName != null)
        {
            Sound newMusic = Sound.getSoundNamed(soundName);
            if(newMusic != music)
            {
                // The old track, if any, is stopped before it is replaced, including when the new
                // track failed to load.
                if(music != null)
                {               
                    music.stop();
                    music = null;
                }
                
                // Requesting the current track again does nothing, because of the check above.
                music = newMusic;
                ensureMusicPlaying();
            }
        }
        else if(music != null)
        {
            music.stop();
            music = null;
        }
    }
    
    /**
     * Sets whether music is turned on. This value will be saved and restored
     * with the shared preferences.
     */
    public static void setMusicEnabled(boolean enabled)
    {
        // Only a real change stops or starts music and writes the preference. The preference is
        // stored inverted as "musicDisabled".
        if(enabled != musicEnabled)
        {
            synchronized(soundTable)
            {
                musicEnabled = enabled;
                if(enabled)
                    ensureMusicPlaying();
                else if (music != null)
                    music.stop();
            }
            Preferences.getSharedPreferences().set("musicDisabled", !musicEnabled);
        }
    }
    
    /**
     * Set how loud the music is.  This is used as a global scalar for the music
     * volume specifically. It is used in addition to masterVolume and the music's
     * volume member. The end result is that, if one wants to change the proportion
     * of music volume to everything else, that proportion should be adjusted
     * through this method and not by modifying masterVolume or music.volume.
     * <p>
     * The value will be persisted with the shared preferences.
     */
    public static void setMusicVolume(float volume)
    {
        // Not clamped, and only the current music track is updated immediately.
        musicVolume = volume;
        Preferences.getSharedPreferences().set("musicVolume", volume);
        if(music != null)
            music.resetVolume();
    }
        
    /**
     * Set whether sounds should be enabled in general. This value will be
     * persisted with the shared preferences.
     */
    public static void setSoundsEnabled(boolean enabled)
    {
        if (enabled != masterSoundsEnabled)
        {
            synchronized (soundTable)
            {
                masterSoundsEnabled = enabled;
                // Disabling stops every loaded sound. Enabling restarts only the background music;
                // effects resume on their next play().
                if (!masterSoundsEnabled)
                {
                    for (Enumeration e = soundTable.elements(); e.hasMoreElements(); /**/ ){
                        Sound s = (Sound) e.nextElement();
                        s.stop();
                    }
                }
                else
                    ensureMusicPlaying();
            }
            Preferences.getSharedPreferences().set("soundDisabled", !masterSoundsEnabled);
        }
        // Forwarded on every call, even when the value did not change.
        com.welronix.system.Sound.setSoundsEnabled(enabled);        
    }

    /**
     * Set whether vibration is enabled.
     * This value will be persisted with the shared preferences.
     */
    public static void setVibrateEnabled(boolean enabled)
    {
        vibrateEnabled = enabled;
        Preferences.getSharedPreferences().set("vibrateDisabled", !vibrateEnabled);
    }
    
    /**
     * Stop the background music sound, if it available.
     */
    public static void stopMusic()
    {
        // Clearing the flag keeps ensureMusicPlaying() from restarting the music.
        playingMusic = false;
        if (music != null)
            music.stop();
    }

    /**
     * If the vibrate option is enabled, the device will vibrate for a default period.
     */
    public static void vibrate()
    {
        // 400 ms.
        vibrate(400);
    }

    /**
     * If the vibrate option is enabled, the device will vibrate for the passed duration.
     */
    public static void vibrate(int duration)
    {
        if (vibrateEnabled)
        {
            // The system Vibrator is looked up once and reused.
            if (vibrator == null)
            {
                vibrator = (Vibrator)ConcreteApplication.getConcreteApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(duration);
        }
    }

    /**
     * This is the volume of the sound. This is in addition to the
     * masterVolume.
     */
    protected float volume;
    protected String soundName;

    protected int priority;
    protected boolean loops;

    public abstract float getDuration();
    
    public boolean getLoops()
    {
        return loops;
    }

    /**
     * Get the volume that the sound should play at.
     */
    protected float getPlayVolume()
    {
        // For example, master 0.8 × own volume 0.5 gives 0.4. The music factor is applied
        // separately in resetVolume().
        return masterVolume * volume;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    public float getVolume()
    {
        return volume;
    }
    
    /**
     * Load the sound so that it is ready to play.
     */
    public void load()
    {
    }

    public abstract boolean isPaused();
    public abstract boolean isPlaying();
    public abstract void pause();

    /**
     * This plays a sound. This will have no affect if sounds are disabled.
     */
    public abstract void play();

    /**
     * This plays a sound. The passed priority is ignored.
     */
    public void play(int priority)
    {
        // priority is ignored; the sound's own priority field set by setPriority() is what play()
        // uses.
        play();
    }
    
    /**
     * Play a sound with the given loop state. The priority and listener are ignored.
     */
    public void play(int priority, boolean loops, Sound.Listener listener)
    {
        // Set before play(), since play() reads loops when starting. The listener is never stored.
        setLoops(loops);
        play();
    }

    /**
     * Called after the volume changes (due to the master volume changing or the volume being changed for this sound)
     */
    protected abstract void resetVolume();

    public abstract void resume();
    
    /**
     * Set whether the sound should loop. This must be called before play() is called to be effective.
     */
    public void setLoops(boolean loops)
    {
        this.loops = loops;
    }

    /**
     * Sets the priority of the sound. Lower values are more important; a negative
     * value gives the highest stream priority.
     *
     */
    public void setPriority(int priority)
    {
        this.priority = priority;   
    }
    
    /**
     * Set the volume of the sound. It will be scaled in addition to
     * the game's masterVolume and the musicVolume if the sound is the background music
     */
    public void setVolume(float volume)
    {
        // Clamped to 0–1, so 1.3 becomes 1 and -0.2 becomes 0. Nothing is updated when the clamped
        // value is unchanged.
        if (volume > 1)
            volume = 1;
        else if (volume < 0)
            volume = 0;
        
        if (this.volume != volume)
        {
            this.volume = volume;
            resetVolume();
        }
    }
    
    public abstract void stop();

    @Override
    public String toString()
    {
        return soundName;
    }
    

}
