/*
 * A SurfaceView that owns an EGL display, config, context and window surface, keeps them in step
 * with Android surface callbacks and window focus, and turns key, touch and trackball input into
 * events queued on an EventTarget. The thread that calls validateContext waits, holding the
 * renderer's monitor, until focus, a native surface and the proper orientation are all present,
 * then creates the context with initializeEGL and the surface with createSurface as needed. render
 * then calls Renderer.render with the rendering flag set, which is the only time getGL and
 * swapBuffers may be called. UI callbacks update the shared flags under the same monitor and call
 * notifyAll to wake that waiting thread. setRenderer must come before any callback can proceed,
 * and setConfigChooser before initializeEGL.
 */
package com.welronix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.Event;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Size;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

class GLView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Supplies the config used by initializeEGL; any exception it throws is logged and makes
	 * initializeEGL tear down the display and return without a context.
	 */
	interface EGLConfigChooser {
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}
	
	private static final boolean THROTTLE_SURFACE_RECREATION = true;
	
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLConfig eglConfig;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	
	/**
	 * Set by createSurface when GL_RENDERER starts with "Android PixelFlinger"; while true,
	 * tryMakeCurrent treats the context as current without calling eglMakeCurrent.
	 */
	private boolean isPixelFlinger;
	private EventTarget eventTarget;
	private Renderer renderer;
	private EGLConfigChooser configChooser;
	private GL10 gl;
	/**
	 * Time in milliseconds before which waitToRestoreContext keeps holding off recreation; it is
	 * set 5000 ms ahead when the delay is armed.
	 */
	private long readyToRecreateContextTime;
	
	/**
	 * These three flags are written by the UI callbacks and waited on by validateContext; every
	 * wait loop rechecks them after waking.
	 */
	private boolean hasFocus;
	private boolean hasProperOrientation;
	private boolean haveNativeSurface;
	
	/**
	 * -1 means no size has been accepted yet; surfaceChanged stores the first size whose shape
	 * matches Director.isLandscape and compares later sizes against it.
	 */
	private int lastWidth = -1;
	private int lastHeight;
	/**
	 * True only while render is inside Renderer.render; getGL and swapBuffers throw otherwise.
	 */
	private boolean rendering;
	
	/**
	 * When true, the next waitToRestoreContext that finds the context or surface missing restarts
	 * the 5 second delay; initializeEGL sets it and losing focus clears it.
	 */
	boolean resetRecreateContextDelay;
	
	/**
	 * Sticky modifier state: tapping shift once (down then up) makes the next typed character
	 * shifted, while tapping it twice in a row cancels that, and alt follows the same rules.
	 */
	private boolean leftShiftDown;
	private boolean rightShiftDown;
	private boolean leftAltDown;
	private boolean rightAltDown;
	private boolean canCancelStickyAlt;
	private boolean canCancelStickyShift;
	private boolean stickyAlt;
	private boolean stickyShift;
    
	/**
	 * Receives every input event this view produces; the input handlers call it directly, so it
	 * must be set before input arrives.
	 */
	public interface EventTarget
	{
		public void queueEvent(Event e);
	}
	
	/**
	 * The renderer object also serves as the lock shared by render, validateContext and the
	 * surface and focus callbacks.
	 */
	public interface Renderer
	{
		public void surfaceCreated(GLView view);
		public void surfaceChanged(int width, int height);
		public void contextLost(GLView view);
		public void render(GLView view);
		public void focusChanged(boolean hasFocus);
		public void gainedNativeSurface(GLView view);
		public void willLoseNativeSurface(GLView view);
	}
	
	public GLView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		doInit();
	}
	
	public GLView(Context context)
	{
		super(context);
		doInit();
	}

	/**
	 * The view must be focusable so key events are delivered to onKeyDown and onKeyUp.
	 */
	private void doInit()
	{
		this.setFocusable(true);
        this.setFocusableInTouchMode(true);
		this.requestFocus();
		
		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		
		isPixelFlinger = false;
	}
	
	public static GLView createAndInstallView(int viewLayout, int glViewId) {
		GLView glView;
		// With both ids zero a bare view becomes the content view; otherwise the layout is
		// inflated and the view is looked up by id, and the cast fails if that id is not a GLView.
		if (viewLayout == 0 && glViewId == 0) {
			glView = new GLView(ConcreteApplication.getConcreteApplication().getApplicationContext());
			ConcreteApplication.getConcreteApplication().setContentView(glView);
		} else {
			ConcreteApplication.getConcreteApplication().setContentView(viewLayout);
            glView = (GLView)ConcreteApplication.getConcreteApplication().findViewById(glViewId);
		}
		return glView;
	}
	
	// Returns true if the context is useable (i.e., all valid handles are bound)
	private boolean tryMakeCurrent()
	{
		// Without the proper orientation the context is reported unusable, so validateContext goes
		// back to waiting.
		if (!hasProperOrientation)
			return false;
		
		if (eglContext == null || eglSurface == null)
			return false;

		if (isPixelFlinger || egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
			return true;
		
		// Only a lost context is recovered here, by dropping the surface, context and display so
		// validateContext recreates them; any other error is thrown.
		int error = egl.eglGetError();
		if (error != EGL11.EGL_CONTEXT_LOST)
			throw new RuntimeException("Unexpected error in eglMakeCurrent: " + error);
		
		System.err.println("Context lost");
		destroySurface();
		terminate();
		return false;
	}
	
	/**
	 * Called with the renderer's monitor held, so wait releases it until onWindowFocusChanged
	 * calls notifyAll; interrupts are ignored and the loop checks again. Returning true tells
	 * validateContext it slept, which makes it recheck the delay and the other two conditions.
	 */
	private boolean waitForFocus()
	{
		boolean wait = false;
		
		while (hasFocus == false)
		{
			wait = true;
			try
			{
				renderer.wait();
			}
			catch (InterruptedException e)
			{
			
			}
		}
		return wait;
	}
	
	/**
	 * Same pattern as waitForFocus, woken by surfaceCreated.
	 */
	private boolean waitForNativeSurface()
	{
		boolean wait = false;
		
		while (haveNativeSurface == false)
		{
			wait = true;
			try
			{
				renderer.wait();
			}
			catch (InterruptedException e)
			{
			
			}
		}
		return wait;
	}

	/**
	 * Same pattern as waitForFocus, woken by surfaceChanged.
	 */
	private boolean waitForProperOrientation()
	{
		boolean wait = false;
		
		while (hasProperOrientation == false)
		{
			wait = true;
			try
			{
				renderer.wait();
			}
			catch (InterruptedException e)
			{
			
			}
		}
		return wait;
	}
	
	/**
	 * Blocks on this view's own monitor until setRenderer stores a renderer and calls notifyAll;
	 * the unsynchronized first check skips locking once a renderer exists.
	 */
	private final void waitForRenderer()
	{
		if (renderer == null) {
			synchronized (this)
			{
				while (renderer == null)
				{
					try
                    {
						this.wait();
                    }
                    catch (InterruptedException e) { }
				}
			}
		}
	}
	
	// Returns true while recreation of a missing context or surface should still be held off.
	private boolean waitToRestoreContext()
	{
		// With both context and surface present this returns false at once. Example: if the delay
		// is armed and the first check happens at time 1000, the deadline becomes 6000, and every
		// check before 6000 returns true, so validateContext returns false and rendering is
		// skipped.
		if (eglContext == null || 
			eglSurface == null)
		{
			{
				if (resetRecreateContextDelay)
				{
					readyToRecreateContextTime = System.currentTimeMillis() + 5000;
					resetRecreateContextDelay = false;
				}
				if (System.currentTimeMillis() < readyToRecreateContextTime)
					return true;
			}
		}
		return false;
	}
	
	// Call this if the context is known to be invalid. Destroys the surface and then the context and display.
	public void cleanUpAfterLostContext()
	{
		System.out.println("cleaning up after lost context");
		destroySurface();
		terminate();
	}

	// Create an EGLSurface for the native window (destroying any previous one) and make the
	// EGLContext current on it.
	public void createSurface()
	{
		System.out.println("creating eglsurface");

		// A previous surface is unbound and destroyed first, so only one window surface exists for
		// the holder.
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
		{
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
		}
		
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, this.getHolder(), null);
    	
    	// On failure eglSurface is left null, so the next pass of validateContext tries again.
    	if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
    	{
    		System.err.println("eglCreateWindowSurface failed:" + egl.eglGetError());
    		destroySurface();
    		eglSurface = null;
    	}
    	else
    	{
    		if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
    		{
    			int error = egl.eglGetError();
    			// A lost context tears down everything; any other make-current failure drops only
    			// the surface and keeps the context.
    			if (error == EGL11.EGL_CONTEXT_LOST)
    			{
    				System.err.println("Context lost (in createSurface)");
    				destroySurface();
    				terminate();
    			}
    			else
    			{
					System.err.println("eglMakeCurrent failed:" + error);
					destroySurface();
    			}
    		}
    		else
    		{
				gl = (GL10)eglContext.getGL();
				String rendererName = gl.glGetString(GL10.GL_RENDERER);
				// Detection depends only on the GL_RENDERER prefix, and the flag stays set until
				// the next successful createSurface.
				isPixelFlinger = rendererName.startsWith("Android PixelFlinger");
				if (isPixelFlinger)
				{
					String vendorName = gl.glGetString(GL10.GL_VENDOR);
					String version = gl.glGetString(GL10.GL_VERSION);
					System.out.println("GL_VENDOR = " + vendorName + "; GL_RENDERER = " + rendererName + "; GL_VERSION = " + version);
					System.err.println("PixelFlinger software renderer detected. Either this is a simulator, your hardware manufacturer couldn't be bothered to put in support for hardware accelerated graphics, or config selection couldn't find a compatible fast config. Whatever the reason, this is going to be slow and glitchy...");
				}

				// The renderer hears of the new surface only after the context has been made
				// current on it.
				this.waitForRenderer();
				renderer.surfaceCreated(this);
    		}
    	}
	}

	// Destroy the EGLSurface, if any. The context stays alive; call terminate() to destroy it as well.
	public void destroySurface()
	{	
		System.out.println("destroying eglsurface");
		// The surface is unbound before it is destroyed so it is no longer current on this thread.
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
		{
			// Unbind the surface before destroying it.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			
			egl.eglDestroySurface(eglDisplay, eglSurface);
			eglSurface = null;
		}
	}
	
	public EGLConfigChooser getConfigChooser()
	{
		return configChooser;
	}
	
	public EventTarget getEventTarget()
	{
		return eventTarget;
	}
	
	// These throw an exception if they are called outside of a call to Renderer.render. 
    public GL10 getGL()
    {
    	if (rendering == false)
    		throw new IllegalStateException("Must only call getGL inside render");
    	return gl;
    }
    
    public Renderer getRenderer()
    {
    	return renderer;
    }

    Size.Int getScreenSize() {
    	int screenWidth = ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getHeight();
    	return new Size.Int(screenWidth, screenHeight);
    }
    
    /**
     * Hides the software keyboard
     */
    public void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager)ConcreteApplication.getConcreteApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(this.getWindowToken(), 0); 
    }

    /**
     * Steps run in a fixed order: get the display, initialize it, choose a config, create the
     * context. Display failures throw, while a config or context failure calls terminate and
     * leaves eglContext null so validateContext can retry.
     */
    public void initializeEGL()
    {
    	// Arm the delay used by waitToRestoreContext.
    	resetRecreateContextDelay = true;
    	
		System.out.println("creating eglcontext");
		egl = (EGL10)EGLContext.getEGL();
    	eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    	if (eglDisplay == EGL10.EGL_NO_DISPLAY)
    	{
    		throw new RuntimeException("eglGetDisplay failed: " + egl.eglGetError());
    	}
    	
    	// eglInitialize writes the major and minor EGL version into this array.
    	int[] version = new int[2];
    	if (!egl.eglInitialize(eglDisplay, version))
    	{
    		throw new RuntimeException("Unbelievable! eglInitialize actually failed!");
    	}
    	
    	if (configChooser == null)
    		throw new NullPointerException("You must call setConfigChooser before initializeEGL");
    	
    	try
    	{
    		eglConfig = configChooser.chooseConfig(egl, eglDisplay);
    	}
    	catch (Exception e)
    	{
    		// No usable config: log it, tear down the display and give up.
    		System.err.println("Caught exception while choosing context: " + e + ". Dumping but ignoring:");
    		e.printStackTrace();
    		terminate();
    		
    		return;
    	}
		
    	
    	// The context shares no objects with another context and uses default attributes.
    	eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
    	
    	if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT)
    	{
    		System.err.println("Failed to create eglContext: " + egl.eglGetError());
    		terminate();
    	}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {		
    	char altChar = 0;
    	KeyCharacterMap.KeyData keyData = new KeyCharacterMap.KeyData();
    	
    	// KeyData.meta holds the key's character for no modifier, shift, alt and shift plus alt at
    	// indexes 0 to 3, so altChar is always the alt variant.
    	if (event.getKeyData(keyData)) altChar = keyData.meta[2];
    	
    	if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
    	{
    		// The OR keeps a flag set when the other shift key is pressed while this one is held.
    		rightShiftDown = rightShiftDown || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT;
        	leftShiftDown = leftShiftDown || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT;
        	
        	// If we can't cancel the sticky shift flag from a previous press, then it means we've done
        	// at least one full keystroke (up and down) since pressing shift. Therefore this press of
        	// shift should be sticky. It'll get cleared the next time shift is pressed.
        	if (canCancelStickyShift == false)
        		stickyShift = true;
        	else
        		stickyShift = false;
        	return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
    	{
    		rightAltDown = rightAltDown || keyCode == KeyEvent.KEYCODE_ALT_RIGHT;
        	leftAltDown = leftAltDown || keyCode == KeyEvent.KEYCODE_ALT_LEFT;
        	
        	// Same deal as with shift.
        	if (canCancelStickyAlt == false)
        		stickyAlt = true;
        	else
        		stickyAlt = false;
        	return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// The back key is sent as its key code cast to a char, not as a printable character.
    		eventTarget.queueEvent(new com.welronix.ui.event.KeyEvent((char)keyCode, altChar, event.getEventTime()));
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_ENTER)
    	{
    		eventTarget.queueEvent(new com.welronix.ui.event.KeyEvent('\n', altChar, event.getEventTime()));
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		eventTarget.queueEvent(new com.welronix.ui.event.KeyEvent('\u0095', altChar, event.getEventTime()));
    		return true;
    	}
		else if (keyCode == KeyEvent.KEYCODE_DEL) // delete/backspace
		{
			// Backspace is sent as the ASCII DEL character.
			eventTarget.queueEvent(new com.welronix.ui.event.KeyEvent('\u007F', altChar, event.getEventTime()));
			return true;
		}
    	else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
    	{
    		// Queues the same event onTrackballEvent queues for a trackball press.
    		if (Director.isTrackpadEnabled())
    			eventTarget.queueEvent(
    					new TrackballEvent(1,
    									   event.getEventTime(),
    									   0, 0, 0));
    		return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP ||
				 keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
    		if (Director.isTrackpadEnabled())
    		{
	    		// Each d-pad press becomes a one unit step; up gives y = -1 and right gives x = 1.
	    		float x = 0f, y = 0f;
	    		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
	    			y = -1f;
	    		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
	    			y = 1f;
	    
	    		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
	    			x = -1f;
	    		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
	    			x = 1f;
	    
	    		eventTarget.queueEvent(
	    				new TrackballEvent(3,
	    								   event.getEventTime(),
	    								   0,
	    								   x,
	    								   y));
    		}
    		return true;
		}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    	{
    		// Let the volume keys control the music stream.
    		ConcreteApplication.getConcreteApplication().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    		// Returning false lets the system still change the volume.
    		return false;
    	}
    	else if (event.getUnicodeChar() == 0)
    	{
    		return false;
    	}
    	else
    	{
	    	// Example: sticky shift with right alt held gives 1 + 2 = 3, the shift plus alt
	    	// character.
	    	int index = 0;
	    	if (stickyShift || leftShiftDown || rightShiftDown)
	    		index = 1;
	    	if (stickyAlt || leftAltDown || rightAltDown)
	    		index += 2;

	    	// Any typed character consumes pending sticky modifiers.
	    	canCancelStickyAlt = false;
	    	canCancelStickyShift = false;
	    	stickyAlt = false;
	    	stickyShift = false;
	    	
	    	char keyChar = keyData.meta[index];
	    	
	    	eventTarget.queueEvent(new com.welronix.ui.event.KeyEvent(keyChar, altChar, event.getEventTime()));
	    	return true;
    	}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
    	if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT || keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
    	{
        	if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
        		rightShiftDown = false;
        	if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT)
        		leftShiftDown = false;
        	
        	// See onKeyDown for how this works. 
        	if (stickyShift)
        		canCancelStickyShift = true;
        	else
        		canCancelStickyShift = false;
        	return true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
    	{
        	if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT)
        		rightAltDown = false;
        	if (keyCode == KeyEvent.KEYCODE_ALT_LEFT)
        		leftAltDown = false;
        	
        	if (stickyAlt)
        		canCancelStickyAlt = true;
        	else
        		canCancelStickyAlt = false;
        	return true;
    	}
    	return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// After queuing, the UI thread sleeps 750 / framerate ms, capped at 100: at 30 fps that is
		// 25 ms and at 5 fps it is 100. A framerate of 0 gives float infinity, which casts to
		// Integer.MAX_VALUE and is capped at 100.
		eventTarget.queueEvent(new TouchEvent(event));
		// Throttle the UI thread so touch events don't flood the event queue.
		try
		{
			Thread.sleep(Math.min((int)(750.0F / Director.getActualFramerate()), 100));
		}
		catch (InterruptedException e)
		{
			
		}
		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
    	if (Director.isTrackpadEnabled())
    	{
			int xDelta = 0, yDelta = 0;
			
			// Only the sign of each axis counts, so a motion of 0.3 in x becomes a step of 1.
			if (event.getX() < 0)
				xDelta = -1;
			else if (event.getX() > 0)
				xDelta = 1;
			
			if (event.getY() < 0)
				yDelta = -1;
			else if (event.getY() > 0)
				yDelta = 1;
			
			// Movement goes through the static TrackballEvent.appendTrackballEvent instead of the
			// event target; only a press with no movement queues an event here.
			if (xDelta != 0 || yDelta != 0)
				TrackballEvent.appendTrackballEvent(xDelta, yDelta);
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
		    	eventTarget.queueEvent(
		    			new TrackballEvent(1,
		    							   event.getEventTime(),
		    							   0, 0, 0));		
			}
    	}
    	return true;
	}

	@Override
	public void onWindowFocusChanged(boolean newHasFocus)
	{
		System.out.println("has focus: " + newHasFocus);
		
		// Repeated reports of the same focus state are ignored.
		if (hasFocus != newHasFocus)
		{
			hasFocus = newHasFocus;
			// Losing focus disarms the recreation delay; gaining focus leaves it as it was.
			resetRecreateContextDelay = resetRecreateContextDelay && hasFocus;
			this.waitForRenderer();
			renderer.focusChanged(hasFocus);
			
			synchronized (renderer)
			{
				renderer.notifyAll();
			}
		}
	}

	/**
	 * Holding the renderer's monitor makes surfaceDestroyed wait for the frame to finish before
	 * destroying the surface.
	 */
	public void render()
	{
		synchronized (renderer)
		{
			rendering = true;
			renderer.render(this);
			rendering = false;
		}
	}

	public void setConfigChooser(EGLConfigChooser chooser)
	{
		configChooser = chooser;
	}

	public void setEventTarget(EventTarget target)
	{
		eventTarget = target;
	}

	public void setInitialScreenImage(Bitmap image)
	{
	}

	/**
	 * Synchronized on this view so notifyAll can wake threads blocked in waitForRenderer.
	 */
	public synchronized void setRenderer(Renderer instance)
	{
		renderer = instance;
		notifyAll();
	}
 
    /**
     * Displays a software keyboard, allowing the user to enter text.
     */
    public void showKeyboard() {
        InputMethodManager mgr = (InputMethodManager)ConcreteApplication.getConcreteApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(this, InputMethodManager.SHOW_FORCED); 
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		System.out.println("native surface changed (" + width + ", " + height + ")");
		this.waitForRenderer();
		synchronized (renderer)
		{
			// Example: in landscape an 800x480 size is accepted but 480x800 is not, so lastWidth
			// stays -1 and validateContext keeps waiting.
			if (lastWidth == -1)
			{
				if ((Director.isLandscape() && width >= height) ||
					Director.isLandscape() == false && width <= height)
				{
					lastWidth = width;
					lastHeight = height;
					hasProperOrientation = true;
				}
			}
			else
			{
				// The renderer is told only when the size matches the first accepted size exactly;
				// a different size with the same orientation, such as 800x400, restores
				// hasProperOrientation but is not reported.
				if (hasProperOrientation && lastWidth == width && lastHeight == height)
					renderer.surfaceChanged(width, height);
				
				// The orientation is proper when it matches the first accepted size.
				hasProperOrientation = (lastWidth > lastHeight == width > height);
			}
			
			renderer.notifyAll();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		System.out.println("native surface created");
		
		// Set before taking the lock; the notifyAll below wakes waitForNativeSurface.
		haveNativeSurface = true;
		this.waitForRenderer();
		synchronized (renderer)
		{
			renderer.gainedNativeSurface(this);
			
			renderer.notifyAll();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		System.out.println("native surface destroyed");
		this.waitForRenderer();
		// The renderer is warned before the lock is taken; the flag change and surface destruction
		// happen under it, after any frame in progress.
		renderer.willLoseNativeSurface(this);
		synchronized (renderer)
		{
			haveNativeSurface = false;
			destroySurface();
		}
	}
	
	public boolean swapBuffers()
	{
    	if (rendering == false)
    		throw new IllegalStateException("Must only call swapBuffers inside render");
    	
		// No display means the context was torn down, so this reports failure; with no surface the
		// swap is skipped and reported as success.
		if (eglDisplay == null)
			return false;
		
		if (eglSurface == null)
			return true;
		
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		// Only EGL_CONTEXT_LOST is reported as failure; other errors still return true.
		return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
	}

	// Destroys the context (notifying the renderer) and terminates the display.
	// Call initializeEGL() again to recreate them.
	public void terminate()
	{
		System.out.println("destroying eglcontext");
		// contextLost is sent only when a context actually existed.
		if (eglContext != null)
		{
			egl.eglDestroyContext(eglDisplay, eglContext);
			eglContext = null;
			
			this.waitForRenderer();
			renderer.contextLost(this);
		}
		
		if (eglDisplay != null)
		{
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}
	
	// Ensure that the calling thread has a valid bound context, recreating the context and
	// surface if needed. Waits for focus, a native surface and the proper orientation first.
	// Returns false if recreation is still being held off; the caller should skip rendering
	// and try again later.
	public boolean validateContext()
	{
		// Each pass: if the context cannot be made current, wait out the delay or give up, then
		// sleep until focus, native surface and orientation are all present, recreate whatever is
		// missing, and try again.
		synchronized (renderer)
		{
			while (!tryMakeCurrent())
			{
				do
				{
					if (waitToRestoreContext())
						return false;
				}
				while (waitForFocus() || waitForNativeSurface() || waitForProperOrientation());
				
				if (eglContext == null)
					initializeEGL();
				
				if (eglSurface == null)
					createSurface();
			}
			return true;
		}
	}
}
