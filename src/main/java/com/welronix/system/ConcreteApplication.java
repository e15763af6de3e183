/*
 * An Android Activity that makes itself the process-wide instance returned by
 * getConcreteApplication, after running the initStatics hook. Other code registers Runnables for
 * start, resume, pause, stop and shutdown, and each lifecycle override runs its list before
 * calling the superclass. On destroy, the shutdown runnables run only if no unhandled throwable
 * was reported, and then the process exits.
 */
package com.welronix.system;

import android.app.Activity;
import android.os.Bundle;

import java.util.Vector;

public class ConcreteApplication extends Activity
{
    private static ConcreteApplication instance = null;
    private boolean exception = false;
    private Vector<Runnable> shutdownListeners = new Vector<Runnable>();
    private Vector<Runnable> resumeListeners = new Vector<Runnable>();
    private Vector<Runnable> pauseListeners = new Vector<Runnable>();
    private Vector<Runnable> stopListeners = new Vector<Runnable>();
    private Vector<Runnable> startListeners = new Vector<Runnable>();
    
    protected ConcreteApplication()
    {
        // This runs before instance is assigned, so a subclass hook that calls
        // getConcreteApplication here still sees the previously set value.
        initStatics();
        instance = this;
    }
    public static ConcreteApplication getConcreteApplication()
    {
        return instance;
    }
    
    private void onShutdown()
    {
        // The size is read once, so runnables added while this loop runs are not run in this pass.
        int c = shutdownListeners.size();
        int i;
        for (i = 0; i < c; i++)
        {
            shutdownListeners.elementAt(i).run();
        }
    }
    
    public String getPackage()
    {
        // The name comes from the runtime class, so a subclass in another package reports that
        // subclass's package; ImageManager passes this to getIdentifier for drawables.
        return getClass().getPackage().getName();
    }
    
    protected void initAllStatics()
    {
        ImageManager.initStatics();
        ConcreteFont.initStatics();
        Sound.initStatics();
    }
    
    protected void initStatics()
    {
        
    }
    
    @Override
    protected void onDestroy()
    {
        if (!exception)
        {
            onShutdown(); /* notify exit */
        }
        super.onDestroy();
        // Exiting the process after teardown means static state is rebuilt on the next launch
        // rather than reused.
        System.exit(0);
    }
    
    @Override
    protected void onPause()
    {
        for (Runnable r : pauseListeners)
            r.run();
        
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        for (Runnable r : resumeListeners)
            r.run();

        super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Intentionally saves no state.
    }

    @Override
    protected void onStart()
    {
        for (Runnable r : startListeners)
            r.run();
        
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        for (Runnable r : stopListeners)
            r.run();
        
        super.onStop();
    }

    public void runBeforePause(Runnable r)
    {
        pauseListeners.addElement(r);
    }

    public void runBeforeResume(Runnable r)
    {
        resumeListeners.addElement(r);
    }
    
    public void runBeforeShutdown(Runnable r)
    {
        shutdownListeners.addElement(r);
    }
    
    public void runBeforeStart(Runnable r)
    {
        startListeners.addElement(r);
    }
    
    public void runBeforeStop(Runnable r)
    {
        stopListeners.addElement(r);
    }
    
    public boolean shouldContinueAfterUnhandledException(Throwable t)
    {
        System.err.println("Application terminating due to unhandled throwable: " + t);
        t.printStackTrace();
        // Setting the flag makes onDestroy skip the shutdown runnables. finish() then starts the
        // activity's teardown, and the method always returns false.
        exception = true;
        finish();
        return false;
    }
    public boolean wasUnhandledException()
    {
        return exception;
    }
}
