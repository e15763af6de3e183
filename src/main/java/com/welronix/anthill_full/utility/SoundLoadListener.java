/*
 * Wakes the SoundEffect waiting in load() once SoundPool reports its sample loaded. The effect is
 * found by sound ID in the table shared with SoundEffect, then marked loaded. setSoundAssignments
 * must run before the listener is registered with the pool.
 */
package com.welronix.anthill_full.utility;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, 
                                    Sound.SoundEffect.SoundLoadListenerInterface
{
    Hashtable<Integer, Sound.SoundEffect> soundAssignments; 
    
    public void onLoadComplete(SoundPool soundPool, int soundID, int status)
    {
        Sound.SoundEffect sound;
        // load() holds this same lock across pool.load and the put, so a callback cannot look up
        // the ID before it is recorded.
        synchronized(soundAssignments)
        {
            sound = soundAssignments.get(soundID);
        }
        
        if(sound == null)
        {
            System.err.println("Unable to get sound id: " + soundID);
        }
        else
        {        
            // Setting loaded and notifying under the sound's monitor, the one load() waits on,
            // keeps its wait loop from missing the wake-up.
            synchronized(sound)
            {
                sound.loaded = true;
                sound.notifyAll();
            }
        }
    }

    public void setSoundAssignments(Hashtable<Integer, Sound.SoundEffect> soundAssignments)
    {
        this.soundAssignments = soundAssignments;        
    }
}
