package com.welronix.anthill_full;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.welronix.ui.Director;
import com.welronix.ui.Scene;

/**
 * The host's part of running the game under Robolectric (what Android does on a device): starts
 * AnthillApp through its activity controller, gives GLView its surface at the layout's screen size,
 * idles the main looper, gives the raw sounds media info, and queues touches and keys through GLView.
 * Tests and the start example (Play) drive the game through it.
 */
public class Game {
	public static final int WIDTH = 600, HEIGHT = 1024;

	public ActivityController<AnthillApp> controller;
	public AnthillApp app;
	public Object glView;
	private long downTime;

	public static Game start() {
		Game g = new Game();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		g.controller = Robolectric.buildActivity(AnthillApp.class).setup();
		g.app = g.controller.get();
		g.glView = get(Director.class, null, "glView");
		SurfaceHolder holder = ((android.view.SurfaceView) g.glView).getHolder();
		((android.view.View) g.glView).onWindowFocusChanged(true);
		((SurfaceHolder.Callback) g.glView).surfaceCreated(holder);
		((SurfaceHolder.Callback) g.glView).surfaceChanged(holder, 0, WIDTH, HEIGHT);
		return g;
	}

	/** Starts the game and waits until the game scene has finished its intro. */
	public static Game started() {
		Game g = start();
		g.waitFor(() -> g.anthill() != null && (Boolean) get(Anthill.class, g.anthill(), "splashComplete"), 60);
		return g;
	}

	public Anthill anthill() {
		return (Anthill) get(AnthillApp.class, app, "anthill");
	}

	public Scene scene() {
		return Director.getCurrentScene();
	}

	/** Runs the looper and the game until the condition holds; fails after the given seconds. */
	public void waitFor(Callable<Boolean> condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (true) {
			idle();
			try {
				if (onGame(condition))
					return;
			} catch (RuntimeException e) {
				// state not ready yet
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the game");
			sleep(20);
		}
	}

	/** Lets the game run for the given seconds. */
	public void run(double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			idle();
			sleep(20);
		}
	}

	/** Runs the call on the Director's main thread between frames and returns its result. */
	public <T> T onGame(Callable<T> call) {
		Object none = new Object();
		AtomicReference<Object> result = new AtomicReference<Object>(none);
		Director.runOnMainThread(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				result.set(t);
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (result.get() == none) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game's main thread did not answer" + threads());
			idle();
			sleep(5);
		}
		Object r = result.get();
		if (r instanceof RuntimeException)
			throw (RuntimeException) r;
		if (r instanceof Error)
			throw (Error) r;
		if (r instanceof Throwable)
			throw new RuntimeException((Throwable) r);
		@SuppressWarnings("unchecked")
		T t = (T) r;
		return t;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		loadSounds();
	}

	private boolean soundsLoaded;

	/** What the sound hardware does on a device: tells the SoundPool that each raw sound it was asked for has loaded. */
	private void loadSounds() {
		if (soundsLoaded)
			return;
		Class<?> effect = soundEffectClass();
		SoundPool pool = (SoundPool) get(effect, null, "pool");
		if (pool == null)
			return;
		for (String name : Anthill.soundFiles)
			try {
				shadowOf(pool).notifyResourceLoaded(soundId(name), true);
			} catch (IllegalArgumentException notAskedForYet) {
			}
		java.util.Hashtable<?, ?> loading = (java.util.Hashtable<?, ?>) get(effect, null, "soundAssignments");
		soundsLoaded = loading.size() == Anthill.soundFiles.length;
	}

	public static Class<?> soundEffectClass() {
		try {
			return Class.forName("com.welronix.anthill_full.utility.Sound$SoundEffect");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public int soundId(String file) {
		return app.getResources().getIdentifier(file.substring(0, file.lastIndexOf('.')), "raw", app.getPackageName());
	}

	/** How many times the game started the sound, e.g. "zap.ogg". */
	public int played(String file) {
		SoundPool pool = (SoundPool) get(soundEffectClass(), null, "pool");
		return pool == null ? 0 : shadowOf(pool).getResourcePlaybacks(soundId(file)).size();
	}

	public void down(int x, int y) {
		downTime = SystemClock.uptimeMillis();
		motion(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y) {
		motion(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(int x, int y) {
		motion(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap, with a frame or two between press and release. */
	public void tap(int x, int y) {
		down(x, y);
		run(0.1);
		up(x, y);
		run(0.1);
	}

	/** Taps the middle of a view of the current scene (a HUD button, say), found through its parents. */
	public void tap(com.welronix.ui.View v) {
		com.welronix.util.Point p = onGame(() -> com.welronix.ui.View.convertPoint(v, scene(),
				com.welronix.util.Point.makePoint(v.getWidthf() / 2, v.getHeightf() / 2)));
		tap(p.getX(), p.getY());
	}

	private void motion(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		((android.view.View) glView).onTouchEvent(e);
		e.recycle();
	}

	public void key(int keyCode) {
		((android.view.View) glView).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		((android.view.View) glView).onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Reads a field the game keeps to itself. */
	public static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object call(Class<?> c, Object o, String name, Object... args) {
		try {
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static String threads() {
		StringBuilder b = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			b.append("\n").append(e.getKey().getName());
			for (StackTraceElement s : e.getValue())
				b.append("\n\t").append(s);
		}
		return b.toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
