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
		return start(null);
	}

	/** Starts the game as the named build (null: the packaged one) would start. */
	public static Game start(String build) {
		Game g = new Game();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		g.controller = Robolectric.buildActivity(AnthillApp.class);
		if (build != null)
			setBuild(build);
		g.controller.setup();
		g.app = g.controller.get();
		g.glView = get(Director.class, null, "glView");
		SurfaceHolder holder = ((android.view.SurfaceView) g.glView).getHolder();
		((android.view.View) g.glView).onWindowFocusChanged(true);
		((SurfaceHolder.Callback) g.glView).surfaceCreated(holder);
		((SurfaceHolder.Callback) g.glView).surfaceChanged(holder, 0, WIDTH, HEIGHT);
		// A device's display paces the frames at 60 a second; the renderer stand-in does not.
		Director.setMaxFrameRate(60);
		return g;
	}

	/** Stands in for another packaged raw "build": the build info Layout.getBuildName reads (the activity must exist). */
	public static void setBuild(String name) {
		com.welronix.system.layout.LayoutDictionary info = new com.welronix.system.layout.LayoutDictionary();
		info.put("buildname", name);
		try {
			Field f = com.welronix.system.layout.Layout.class.getDeclaredField("buildInfo");
			f.setAccessible(true);
			f.set(null, info);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the game and waits until the game scene has finished its intro. */
	public static Game started() {
		return started(null);
	}

	public static Game started(String build) {
		Game g = start(build);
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
		// Done only when every sound was told: one asked for after its turn in this loop waits for the next call.
		int told = 0;
		for (String name : Anthill.soundFiles)
			try {
				shadowOf(pool).notifyResourceLoaded(soundId(name), true);
				told++;
			} catch (IllegalArgumentException notAskedForYet) {
			}
		soundsLoaded = told == Anthill.soundFiles.length;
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

	/** Taps the middle of a view of the current scene (a HUD button, say). */
	public void tap(com.welronix.ui.View v) {
		com.welronix.util.Point p = center(v);
		tap(p.getX(), p.getY());
	}

	/** The screen point of the middle of a view of the current scene, found through its parents. */
	public com.welronix.util.Point center(com.welronix.ui.View v) {
		return onGame(() -> com.welronix.ui.View.convertPoint(v, scene(), com.welronix.util.Point.makePoint(v.getWidthf() / 2, v.getHeightf() / 2)));
	}

	/** A counter that Achievements keeps, e.g. "explosions" (read it inside onGame or waitFor). */
	public static int counter(String name) {
		return (Integer) get(com.welronix.anthill_full.utility.Achievements.class, null, name);
	}

	/**
	 * Presses at (x, y) and keeps moving the touch so that the middle of the game's burn area
	 * (glass, flamethrower, freeze ray) lies on the live ant nearest to it, until done holds; then lets go.
	 */
	public void burnAnts(int x, int y, Callable<Boolean> done, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		int[] at = { x, y };
		down(x, y);
		while (!onGame(done)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no ant was reached");
			int[] to = onGame(() -> {
				com.welronix.util.Rect r = anthill().burnRect;
				float cx = r.getXf() + r.getWidthf() / 2, cy = r.getYf() + r.getHeightf() / 2, best = Float.MAX_VALUE;
				int[] t = at.clone();
				for (Object o : anthill().ants) {
					com.welronix.anthill_full.items.nontool.Ant n = (com.welronix.anthill_full.items.nontool.Ant) o;
					float dx = n.getXf() - cx, dy = n.getYf() - cy, tx = at[0] + dx, ty = at[1] + dy;
					if (n.state() < 16 && tx >= 0 && tx < WIDTH && ty >= 0 && ty < 760 && dx * dx + dy * dy < best) {
						best = dx * dx + dy * dy;
						t = new int[] { (int) tx, (int) ty };
					}
				}
				return t;
			});
			move(to[0], to[1]);
			System.arraycopy(to, 0, at, 0, 2);
			run(0.1);
		}
		up(at[0], at[1]);
	}

	/** Taps the game's info button and waits for the About screen. */
	public com.welronix.anthill_full.views.AboutScene openAbout() {
		tap((com.welronix.ui.View) get(Anthill.class, anthill(), "aboutButton"));
		waitFor(() -> scene() instanceof com.welronix.anthill_full.views.AboutScene, 10);
		run(0.5);
		return (com.welronix.anthill_full.views.AboutScene) scene();
	}

	/** Taps the button of the open dialog (DialogView) that has this title. */
	public void press(String title) {
		waitFor(() -> buttons().containsKey(title), 10);
		com.welronix.util.Point p = onGame(() -> buttons().get(title));
		tap(p.getX(), p.getY());
	}

	/** The open dialog's buttons by title, each with the screen point of its middle (call inside onGame). */
	public static java.util.Map<String, com.welronix.util.Point> buttons() {
		java.util.Map<String, com.welronix.util.Point> found = new java.util.LinkedHashMap<String, com.welronix.util.Point>();
		com.welronix.ui.control.DialogView d = Director.getDialog();
		if (d != null)
			buttons(d, d, found);
		return found;
	}

	private static void buttons(com.welronix.ui.control.DialogView d, com.welronix.ui.Node node, java.util.Map<String, com.welronix.util.Point> found) {
		for (Object child : node.getChildrenNodes()) {
			if (child instanceof com.welronix.ui.control.Button && ((com.welronix.ui.control.Button) child).getTitle() != null) {
				com.welronix.ui.control.Button b = (com.welronix.ui.control.Button) child;
				com.welronix.util.Point c = com.welronix.ui.View.convertPoint(b, d, com.welronix.util.Point.makePoint(b.getWidthf() / 2, b.getHeightf() / 2));
				c.offset(d.getRectX(), d.getRectY());
				found.putIfAbsent(b.getTitle(), c);
			}
			buttons(d, (com.welronix.ui.Node) child, found);
		}
	}

	/** Replaces the text in the open dialog's input field, as typed on the keyboard. */
	public void type(String text) {
		onGame(() -> {
			com.welronix.ui.control.DialogView d = Director.getDialog();
			for (int i = d.getResponseString().length(); i > 0; i--)
				d.pressedKey('\u007f', '\u007f');
			for (char c : text.toCharArray())
				d.pressedKey(c, c);
			return true;
		});
	}

	/** Leaves the settings record a previous run would have left (RecordStore's file Preferences.rms); call before start(). */
	public static void seedPreferences(Object... keysAndValues) throws java.io.IOException {
		java.util.Hashtable<String, Object> t = new java.util.Hashtable<String, Object>();
		t.put("_uid", 1);
		t.put("_ver", 0);
		t.put("_class", "com.welronix.system.Preferences");
		for (int i = 0; i < keysAndValues.length; i += 2)
			t.put((String) keysAndValues[i], keysAndValues[i + 1]);
		java.io.ByteArrayOutputStream plist = new java.io.ByteArrayOutputStream();
		com.welronix.util.PropertyListWriter.writeObjectToStream(t, plist);
		java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "Preferences.rms");
		try (java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(file))) {
			out.writeInt(1);
			out.writeInt(plist.size());
			plist.writeTo(out);
		}
	}

	/** Waits for a live ant between the heights top and bottom, clear of the side edges (Antometer tab, info button), and returns it. */
	public com.welronix.anthill_full.items.nontool.Ant liveAnt(float top, float bottom, double seconds) {
		com.welronix.anthill_full.items.nontool.Ant[] ant = { null };
		waitFor(() -> {
			for (Object o : anthill().ants) {
				ant[0] = (com.welronix.anthill_full.items.nontool.Ant) o;
				if (ant[0].state() < 16 && ant[0].getYf() > top && ant[0].getYf() < bottom && ant[0].getXf() > 60 && ant[0].getXf() < WIDTH - 60)
					return true;
			}
			return false;
		}, seconds);
		return ant[0];
	}

	private void motion(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		((android.view.View) glView).onTouchEvent(e);
		e.recycle();
		// The Director hands queued events on at the start of its next frame, before the game updates.
		onGame(() -> null);
	}

	/** Presses, drags and releases the current tool so that its item lands at (x, y): the game moves it the tool's drag offset from the finger. */
	public void drop(float x, float y) {
		com.welronix.util.Point off = onGame(() -> ((com.welronix.util.Point[]) get(Anthill.class, null, "dragOffsets"))[(Integer) get(Anthill.class, anthill(), "currentAction")]);
		int fx = (int) (x - off.getX()), fy = (int) (y - off.getY());
		down(fx, fy);
		run(0.05);
		move(fx, fy);
		run(0.05);
		up(fx, fy);
		run(0.05);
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
