package com.welronix.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.Event;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.objects.Model;
import com.welronix.ui.transition.Transition;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Set;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * Manages Scenes and the render thread.
 * 
 */
public class Director implements GLView.EventTarget {
	public final static int ORIENTATION_PORTRAIT = 32;
	public final static int ORIENTATION_LANDSCAPE = 16;
	public final static int ORIENTATION_UP = 0x01;
	public final static int ORIENTATION_RIGHT = 0x02;
	public final static int ORIENTATION_LEFT = 0x08;

	private static final float FPS_CALCULATION_INTERVAL = 1.0f;
	private static final int MAX_QUEUE_SIZE = 4;

	/**
	 * Holds the scenes beneath the current one. The current scene itself is never on this stack.
	 */
	private static Stack<Scene> sceneStack = new Stack<Scene>();
	private static GLConfiguration chooser;

	/*
	 * Tracks the number of frames between the last time the frame rate was recalculated.
	 */
	private static int frameCount;
	private static float timeSinceFrameCountStart;

	/*
	 * The last calculated frame rate, so if we happen to switch to another thread or do some long computation, we will still get an (out-of-date) frame
	 * rate.
	 */
	private static float lastFPS;

	private static boolean running;
	private static Thread directorThread;
	private static Thread rendererThread;
	private static Director sharedInstance;

	private static boolean pausedDueToInactivity;
	private static boolean pausedDueToNoSurface;
	private static boolean pausedDueToOSRequest;
	private static boolean paused;

	private static Vector<Runnable> scheduledRunnables = new Vector<Runnable>();
	private static Vector<Runnable> newScheduledRunnables = new Vector<Runnable>();
	private static Vector<Runnable> renderResumeListeners = new Vector<Runnable>();
	private static Vector<Runnable> renderPauseListeners = new Vector<Runnable>();
	private static Vector<Event> eventQueue = new Vector<Event>();
	private static Vector<Event> eventQueueSwap = new Vector<Event>();

	private static Set discardedTouches = new Set();
	private static boolean discardedTrackballClick;

	private static Scene scene;
	private static DialogView dialog;

	private static Transition currentTransition;

	private static long lastFrameStart = 0;
	/**
	 * The default cap is about 66.7 ms.
	 */
	private static float maximumDT = 1.0f / 15.0f;
	private static float targetFrameRate;

	static GL10 gl;
	private static boolean reinitializeGLDefaults = false;

	public static final int SCENE_240X160 = makeScreenSize(240, 160);
	public static final int SCENE_240X240 = makeScreenSize(240, 240);
	public static final int SCENE_240X260 = makeScreenSize(240, 260);
	public static final int SCENE_320X240 = makeScreenSize(320, 240);
	public static final int SCENE_480X320 = makeScreenSize(480, 320);
	public static final int SCENE_240X320 = makeScreenSize(240, 320);
	public static final int SCENE_480X360 = makeScreenSize(480, 360);

	public static final int ROTATED_COUNTER_CLOCKWISE = 2;
	public static final int ROTATED_UPSIDE_DOWN = 3;
	public static final int ROTATED_CLOCKWISE = 1;
	public static final int NOT_ROTATED = 0;

	public static Size.Int screenSize;
	private static int desiredOrientation = -1;
	private static int currentOrientation = -1;
	private static int previousOrientation = -1;
	private static int rotatedValue = 0;
	private static int restrictToOrientation = ORIENTATION_LANDSCAPE;
	private static boolean useClicks = false;
	private static boolean useTrackpad = true;
	private static DirectorRenderer renderer;
	private static boolean showFPS = false;
	private static Label fpsLabel;
	private static View fadeView;
	private static boolean fadeInProgress;

	private static OpenGLStateStack openGLStateStack = new OpenGLStateStack();
	private static GLView glView;

	private static boolean preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive;

	private Director() {

	}

	public static void clearSceneStack() {
		sceneStack.removeAllElements();
	}

	public static boolean containsScene(Scene scene) {
		return (sceneStack.search(scene) != -1);
	}

	public static Rect convertRect(Rect rect) {
		int newWidth, newHeight;
		int newX, newY;

		int x = rect.getX(), y = rect.getY(), width = rect.getWidth(), height = rect.getHeight();

		// The rect is modified in place and returned. An unknown rotation value is treated as not
		// rotated. Example for upside down on a 480x320 screen: (10, 20, 100, 50) becomes (370,
		// 250, 100, 50).
		switch (getRadiansAsOrientation()) {
		default:
		case Director.NOT_ROTATED:
			newWidth = width;
			newHeight = height;
			newX = x;
			newY = y;
			break;
		case Director.ROTATED_CLOCKWISE:
			newWidth = height;
			newHeight = width;
			newX = y;
			newY = x;
			break;
		case Director.ROTATED_UPSIDE_DOWN:
			newWidth = width;
			newHeight = height;
			newX = screenSize.width - x - width;
			newY = screenSize.height - y - height;
			break;
		case Director.ROTATED_COUNTER_CLOCKWISE:
			newWidth = height;
			newHeight = width;
			newX = screenSize.height - y - height;
			newY = screenSize.width - x - width;
			break;
		}

		rect.set(newX, newY, newWidth, newHeight);

		return rect;
	}

	public static Texture2D createTextureFromScreenshot() {
		return createTextureFromScreenshot(0, 0, screenSize.width, screenSize.height);
	}

	public static Texture2D createTextureFromScreenshot(final int x, final int y, final int width, final int height) {
		synchronized (renderer) {
			int[] glValues = new int[1];
			gl.glGetIntegerv(GL10.GL_IMPLEMENTATION_COLOR_READ_FORMAT_OES, glValues, 0);
			int format = glValues[0];
			gl.glGetIntegerv(GL10.GL_IMPLEMENTATION_COLOR_READ_TYPE_OES, glValues, 0);
			int type = glValues[0];

			int pixelLength = 4;
			switch (type) {
			case GL10.GL_UNSIGNED_BYTE:
				switch (format) {
				case GL10.GL_RGB:
					pixelLength = 3;
					break;
				case GL10.GL_RGBA:
					pixelLength = 4;
					break;
				default:
					System.err.println("Unexpected format for GL_UNSIGNED_BYTE: " + format);
					pixelLength = 4;
					format = GL10.GL_RGBA;
					break;
				}
				break;
			case GL10.GL_UNSIGNED_SHORT_4_4_4_4:
			case GL10.GL_UNSIGNED_SHORT_5_5_5_1:
			case GL10.GL_UNSIGNED_SHORT_5_6_5:
				pixelLength = 2;
				break;
			default:
				pixelLength = 4;
				type = GL10.GL_UNSIGNED_BYTE;
				format = GL10.GL_RGBA;
				break;
			}

			// With an alignment of 1, rows are packed tightly, which keeps 3-byte RGB rows at
			// exactly width * 3 bytes. The default of 4 is restored after the read.
			gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);
			byte[] byteBuffer = new byte[width * height * pixelLength];
			final ByteBuffer buffer = ByteBuffer.wrap(byteBuffer);
			final int formatToUse = format;
			final int typeToUse = type;

			// The renderer runs this in place of swapBuffers, so the captured frame is never
			// shown. It reads while the back buffer still holds the frame.
			renderer.setRunPostRender(new Runnable() {

				public void run() {
					gl.glFinish();
					// GL rows start at the bottom, so the top edge y is converted to a bottom-left
					// origin.
					gl.glReadPixels(x, screenSize.height - height - y, width, height, formatToUse, typeToUse, buffer);
				}
			});

			// The draw is repeated until it has actually happened. The wait is retried on a
			// spurious wake-up or a failed draw.
			do {
				renderer.setReadyToDraw(true);
				try {
					renderer.wait();
				} catch (InterruptedException e) {
				}
			} while (renderer.readyToDraw || renderer.failedToDraw);

			// The texture is padded up to power-of-two sides. Example: a 300x200 capture becomes a
			// 512x256 buffer, and the padding stays zero.
			int newWidth = nextPowerOfTwo(width);
			int newHeight = nextPowerOfTwo(height);

			// The screenshot is upside down, so we catch that here
			int byteWidth = width * pixelLength;
			int newByteWidth = newWidth * pixelLength;
			byte[] newByteBuffer = new byte[newHeight * newByteWidth];
			// Row i is copied to row height - 1 - i, which flips the image vertically.
			for (int i = 0; i < height; i++) {
				System.arraycopy(byteBuffer, i * byteWidth, newByteBuffer, (height - i - 1) * newByteWidth, byteWidth);
			}

			gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 4);

			return Texture2D.createThrowawayTextureFromData(newByteBuffer, width, height, newWidth, newHeight, format, type);
		}
	}

	private static void dispatchEvents() {
		// Any accumulated trackball motion is queued first so it is dispatched in this frame.
		sharedInstance.queueEvent(TrackballEvent.dispatchAppendedMove());
		Vector<Event> newQueue;
		// Swapping the queues under the lock lets queueEvent keep filling a fresh queue while this
		// one is dispatched without the lock.
		synchronized (sharedInstance) {
			newQueue = eventQueue;
			eventQueue = eventQueueSwap;
			eventQueueSwap = newQueue;
		}

		int length = eventQueue.size();
		// An open dialog receives every event instead of the scene.
		View target = (dialog != null) ? dialog : scene;
		for (int i = 0; i < length; i++) {
			Event e = (Event) eventQueue.elementAt(i);
			e.dispatch(target);
		}
		eventQueue.removeAllElements();
		// Discard tracking lasts only until the next dispatch.
		discardedTouches.clear();
		discardedTrackballClick = false;
	}

	public static void fadeIn(float duration) {
		// Any running fade is finished before the new one starts.
		fadeView.finishAllActions();
		if (duration > 0) {
			fadeInProgress = true;
			fadeView.visible = true;
			fadeView.setOpacity(1);
			fadeView.addAction(new SequenceAction(new FadeToAction(duration, fadeView, 0), new CallFunctionAction(new Runnable() {

				public void run() {
					fadeInProgress = false;
					fadeView.visible = false;
					Director.scene.setInteractionEnabled(true);
				}
			})));

		} else {
			fadeView.removeAllActions();
			fadeView.visible = false;
			fadeInProgress = false;
			Director.scene.setInteractionEnabled(true);
		}
	}

	public static void fadeOut(float duration, RGBAColor color, final Runnable runWhenDone) {
		fadeView.finishAllActions();
		fadeView.visible = true;
		fadeView.setBackgroundColor(color);
		if (duration > 0) {
			fadeInProgress = true;
			fadeView.setOpacity(0);
			FadeToAction fadeAction = new FadeToAction(duration, fadeView, 1.0f);
			// Interaction stays disabled for the whole fade. The earlier state is restored only
			// while runWhenDone runs.
			final boolean interactionWasEnabled = Director.scene.isInteractionEnabled();
			Director.scene.setInteractionEnabled(false);
			CallFunctionAction doneAction = new CallFunctionAction(new Runnable() {

				public void run() {
					Director.scene.setInteractionEnabled(interactionWasEnabled);
					if (runWhenDone != null) {
						runWhenDone.run();
					}
					// This reads Director.scene after runWhenDone has run. If the callback
					// replaced the scene, the new scene is the one disabled.
					Director.scene.setInteractionEnabled(false);
				}
			});

			fadeView.addAction(new SequenceAction(fadeAction, doneAction));

		} else {
			// A zero duration does not change interaction or fadeInProgress. The overlay becomes
			// opaque and the callback runs at once.
			fadeView.removeAllActions();
			fadeView.setOpacity(1);
			if (runWhenDone != null) {
				runWhenDone.run();
			}
		}
	}

	public static float getActualFramerate() {
		return lastFPS;
	}

	public static int getActualStencilBits() {
		return chooser.getActualValue(EGL10.EGL_STENCIL_SIZE);
	}

	public static Scene getCurrentScene() {
		return Director.scene;
	}

	public static DialogView getDialog() {
		return dialog;
	}

	public static Director getDirector() {
		return Director.sharedInstance;
	}

	public static float getMaxFrameRate() {
		return targetFrameRate;
	}

	private static OpenGLState.ProjectionChanger getProjectionChanger() {
		// When rotated by a quarter turn, width and height are swapped.
		if (getRadiansAsOrientation() != NOT_ROTATED && getRadiansAsOrientation() != ROTATED_UPSIDE_DOWN) {
			return new OpenGLState.ProjectionChanger() {

				public void setProjection(GL10 gl10) {
					gl10.glLoadIdentity();
					// top = 0 and bottom = the screen size, so y grows downward.
					gl10.glOrthof(0, screenSize.height, screenSize.width, 0, -1, 1);
				}

			};
		} else {
			return new OpenGLState.ProjectionChanger() {

				public void setProjection(GL10 gl10) {
					gl10.glLoadIdentity();
					gl10.glOrthof(0, screenSize.width, screenSize.height, 0, -1, 1);
				}

			};
		}
	}

	private static float getRadiansAsFloat() {
		if (rotatedValue == ROTATED_CLOCKWISE) {
			return -(float) Math.PI / 2.0f;
		} else if (rotatedValue == ROTATED_COUNTER_CLOCKWISE) {
			return (float) Math.PI / 2.0f;
		} else if (rotatedValue == ROTATED_UPSIDE_DOWN) {
			return (float) Math.PI;
		} else {
			return 0;
		}
	}

	public static int getRadiansAsOrientation() {
		return rotatedValue;
	}

	public static int getRendererClass() {
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		return chooser.rendererClass;
	}

	public static int getScreenSize() {
		Director dir = Director.getDirector();
		return makeScreenSize(dir.getScreenWidth(), dir.getScreenHeight());
	}

	public static OpenGLStateStack getStateStack() {
		return openGLStateStack;
	}

	public static Scene getTopScene() {
		return getCurrentScene();
	}

	/*
	 * Returns a ViewportChanger which always sets up the viewport for the full screen
	 */
	private static OpenGLState.ViewportChanger getViewPortChanger() {
		return new OpenGLState.ViewportChanger(0, 0, screenSize.width, screenSize.height);
	}

	protected static void handleError(String value) {
		throw new RuntimeException(value);
	}

	public static boolean hasPhysicalKeyboard() {
		return (ConcreteApplication.getConcreteApplication().getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
	}

	public static void hideDialog() {
		dialog = null;
	}

	public static void hideKeyboard() {
		if (glView != null) {
			glView.hideKeyboard();
		}
	}

	private static void initStatics() {
		sharedInstance = new Director();
		preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive = Preferences.getSharedPreferences().getBoolean(
				"destroyContextOnDeactivate");
	}

	private static void initializeGLDefaults() {
		// The flag is cleared first, so a surface change during setup schedules another reset.
		reinitializeGLDefaults = false;

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		openGLStateStack.removeAllStates();
		// Replaces every saved state with one base state: a full-screen viewport, a top-left
		// origin, and blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA.
		openGLStateStack.push(gl, new OpenGLState(new OpenGLState.Changer[] {
				new OpenGLState.ViewportChanger(0, 0, screenSize.width, screenSize.height), new OpenGLState.ProjectionChanger() {

					public void setProjection(GL10 gl10) {
						gl10.glLoadIdentity();
						gl10.glOrthof(0, screenSize.width, screenSize.height, 0, -1, 1);
					}
				}, new OpenGLState.ScissorChanger(null, false, false), new OpenGLState.BlendingChanger(true),
				new OpenGLState.BlendingModeChanger(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA), new OpenGLState.CullFacesChanger(false),
				new OpenGLState.CullFaceModeChanger(GL10.GL_BACK), new OpenGLState.LightingChanger(false), new OpenGLState.DepthMaskChanger(true),
				new OpenGLState.DepthTestChanger(false), new OpenGLState.DepthFuncChanger(GL10.GL_LESS) }));

		// Without a known renderer class or a depth buffer, dithering is turned off
		if (chooser.rendererClass == 0 || !chooser.needDepthBuffer) {
			gl.glDisable(GL10.GL_DITHER);
		}

		gl.glEnable(GL10.GL_LIGHT0);

		float[] ambient = { 0.5f, 0.5f, 0.5f, 1.0f };
		float[] diffuse = { 0.5f, 0.5f, 0.5f, 1.0f };

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambient, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuse, 0);

		gl.glEnable(GL10.GL_RESCALE_NORMAL);
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public static void initializeWithApplication(ConcreteApplication app) {
		initializeWithApplication(app, 0, 0);
	}

	public static void initializeWithApplication(ConcreteApplication app, int initialWidth, int initialHeight) {
		initStatics();

		glView = GLView.createAndInstallView(initialWidth, initialHeight);
		glView.setRenderer(renderer);
		glView.setEventTarget(sharedInstance);

		// Set up things so that the keyboard isn't shown initially
		hideKeyboard();

		screenSize = glView.getScreenSize();
		// Screens up to 480 on both sides get texture cache limits of 11,000,000 and 13,000,000
		// bytes. Larger screens get 19,000,000 and 21,000,000.
		if (screenSize.width <= 480 && screenSize.height <= 480) {
			Texture2D.setAutoDeleteUnusedTexturesByteLimit(11000000);
			Texture2D.setAutoGCAndDeleteUnusedTexturesByteLimit(13000000);
		} else {
			Texture2D.setAutoDeleteUnusedTexturesByteLimit(19000000);
			Texture2D.setAutoGCAndDeleteUnusedTexturesByteLimit(21000000);
		}

		// The chooser may already exist if setNeeds3D or setRequiredStencilBits ran earlier, and
		// those settings are kept.
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		glView.setConfigChooser(chooser);
		Texture2D.setFilter(chooser.textureFilter);
		VertexBufferObject.setVBOEnabled(chooser.vbosEnabled);
		Model.USE_FLOAT_VERTICES_AND_BYTE_NORMALS = chooser.useFloatVerticesAndByteNormals;

		fadeView = new View();
		validateWidthAndHeight();

		// Set up startup/shutdown behavior
		app.runBeforePause(new Runnable() {

			public void run() {
				pausedDueToOSRequest = true;
				// With the hack active, this blocks until the render thread is parked in
				// waitUntilReadyToDraw. That thread then destroys the surface and context itself.
				if (preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
					renderer.waitUntilWaiting();
					synchronized (renderer) {
						renderer.killContext = true;
						renderer.notifyAll();
					}
				} else {
					synchronized (renderer) {
						renderer.notifyAll();
					}
				}
				glView.resetRecreateContextDelay = false;
			}
		});
		app.runBeforeResume(new Runnable() {

			public void run() {
				// Clearing the flag under sharedInstance and notifying wakes the paused main loop.
				synchronized (sharedInstance) {
					pausedDueToOSRequest = false;
					sharedInstance.notifyAll();
				}
			}
		});
		app.runBeforeShutdown(new Runnable() {

			public void run() {
				// The main loop exits at its next check.
				running = false;
			}
		});
	}

	public static boolean isFadeInProgress() {
		return fadeInProgress;
	}

	public static boolean isLandscape() {
		return screenSize.width > screenSize.height;
	}

	public static boolean isMainThread() {
		Thread t = Thread.currentThread();
		return (t == directorThread || t == rendererThread);
	}

	public static boolean isOpenGLVersion() {
		return true;
	}

	public static boolean isOpenVGVersion() {
		return false;
	}

	public static boolean isOrientationUpPortrait() {
		return isTouchScreen();
	}

	/**
	 * Prints the reasons on every call, including each wake-up while paused.
	 */
	private static boolean isPaused() {
		boolean result = paused || pausedDueToNoSurface || pausedDueToInactivity || pausedDueToOSRequest;
		if (result) {
			String s = "pausing because: ";
			if (paused) {
				s += "manually paused, ";
			}
			if (pausedDueToNoSurface) {
				s += "no surface, ";
			}
			if (pausedDueToInactivity) {
				s += "app not in foreground, ";
			}
			if (pausedDueToOSRequest) {
				s += "OS requested activity pause";
			}
			if (s.length() > "pausing because: ".length()) {
				System.out.println(s);
			}
		}
		return result;
	}

	public static boolean isPortrait() {
		return screenSize.height > screenSize.width;
	}

	public static boolean isQwerty() {
		return true;
	}

	public static boolean isRendererThread() {
		return Thread.currentThread() == rendererThread;
	}

	private static boolean isScreenRotatedBack() {
		return false;
	}

	public static boolean isTouchScreen() {
		return true;
	}

	public static boolean isTrackpadEnabled() {
		return useTrackpad;
	}

	/**
	 * Packs the width into the high 16 bits and the height into the low 16 bits. Example: 480x320
	 * becomes 0x01E00140. Sides above 65535 wrap.
	 */
	private static int makeScreenSize(int width, int height) {
		return ((width & 0xFFFF) << 16) | (height & 0xFFFF);
	}

	/**
	 * Returns the smallest power of two that is at least n. Examples: 5 gives 8, 8 gives 8, and
	 * any n below 2 gives 1.
	 */
	private static int nextPowerOfTwo(int n) {
		if (n < 2) {
			return 1;
		}
		n--;
		for (int i = 0; i < 32; i++) {
			if ((n >> i) == 0) {
				return 1 << i;
			}
		}

		return 1;
	}

	private static void onRenderPause() {
		// This could cause a collision if the Runnables modify the listeners Vector
		for (Runnable runnable : renderPauseListeners) {
			runnable.run();
		}
	}

	private static void onRenderResume() {
		// This could cause a collision if the Runnables modify the listeners Vector
		for (Runnable runnable : renderResumeListeners) {
			runnable.run();
		}
	}

	public static Scene popScene() {
		return popScene(null);
	}

	public static Scene popScene(Transition transition) {
		// Popping with no scene underneath finishes the application.
		if (sceneStack.size() == 0) {
			ConcreteApplication.getConcreteApplication().finish();
			return null;
		} else {
			Scene oldScene = sceneStack.pop();
			Scene topScene = Director.scene;
			replaceScene(oldScene, transition);
			return topScene;
		}
	}

	public static Scene popScenes(final int sceneCount) {
		return popScenes(sceneCount, null);
	}

	/**
	 * Removes the top sceneCount scenes from the stack. sceneCount = 1 is the same as popScene. Returns the topmost scene that was removed.
	 * 
	 * @param sceneCount
	 * @return
	 */
	public static Scene popScenes(final int sceneCount, Transition transition) {
		if (sceneCount == 0) {
			return Director.scene;
		} else if (sceneStack.size() <= sceneCount - 1) {
			ConcreteApplication.getConcreteApplication().finish();
			return null;
		} else {
			// We want to pop sceneCount - 1, then do a normal pop
			for (int i = 0; i < sceneCount - 1; i++) {
				sceneStack.pop();
			}
			return popScene(transition);
		}
	}

	public static Scene popToRootScene() {
		return popToRootScene(null);
	}

	public static Scene popToRootScene(Transition transition) {
		// Unlike popScene, an empty stack leaves the current scene in place and returns null.
		if (sceneStack.empty()) {
			return null;
		} else {
			Scene rootScene = sceneStack.elementAt(0);
			sceneStack.removeAllElements();
			Scene topScene = Director.scene;
			replaceScene(rootScene, transition);
			return topScene;
		}
	}

	public static Scene popToScene(Scene finalScene) {
		return popToScene(finalScene, null);
	}

	/**
	 * Pops scenes until the specified scene is on top. If the scene is not found, this does nothing.
	 * 
	 * @param scene
	 * @return
	 */
	public static Scene popToScene(Scene scene, Transition transition) {
		int position = sceneStack.indexOf(scene);
		if (position < 0) {
			return Director.scene;
		} else {
			// Example: with stack [A, B, C] under current D, popToScene(B) gives position 1 and
			// count 2. C is dropped, and B becomes current.
			return popScenes(sceneStack.size() - position, transition);
		}
	}

	/*
	 * Returns number of frames per sec for the given number of frames
	 */
	public static float profile(int frames) {
		final long[] endTime = new long[1];
		final boolean[] finish = new boolean[1];
		Runnable startRunnable = new Runnable() {

			public void run() {
				if (finish[0]) {
					gl.glFinish();
					endTime[0] = System.currentTimeMillis();
				}
			}
		};

		// Holding the renderer lock keeps the main loop from updating, so only rendering is timed.
		// These frames are never swapped onto the screen.
		synchronized (renderer) {
			// Render two frames first before measuring
			for (int j = 0; j < 2; j++) {
				finish[0] = true;
				do {
					// The runnable is set again on every attempt because render() clears it after
					// it runs.
					renderer.setRunPostRender(startRunnable);
					renderer.setReadyToDraw(true);
					try {
						renderer.wait();
					} catch (InterruptedException e) {
					}
				} while (renderer.readyToDraw || renderer.failedToDraw);
			}

			// Now start actually doing frames
			finish[0] = false;
			long startMillis = System.currentTimeMillis();

			for (int i = 0; i < frames; i++) {
				final boolean isLast = (i == frames - 1);
				finish[0] = isLast;
				do {
					renderer.setRunPostRender(startRunnable);
					renderer.setReadyToDraw(true);
					try {
						renderer.wait();
					} catch (InterruptedException e) {
					}
				} while (renderer.readyToDraw || renderer.failedToDraw);
			}

			float timeInMillis = endTime[0] - startMillis;
			// Example: 60 frames in 2000 ms gives 30 fps. An elapsed time of zero reports 1000.
			if (timeInMillis > 0) {
				return 1000.0f * frames / timeInMillis;
			} else {
				return 1000f;
			}
		}
	}

	public static void pushScene(Scene newScene) {
		pushScene(newScene, null);
	}

	/**
	 * Pushes a new scene onto the stack, along with the specified transition.
	 * 
	 * @param newScene
	 * @param transition
	 */
	public static void pushScene(Scene newScene, Transition transition) {
		if (Director.scene != null) {
			sceneStack.addElement(Director.scene);
		}
		replaceScene(newScene, transition);
	}

	public static void replaceScene(Scene newScene) {
		replaceScene(newScene, null);
	}

	/**
	 * Replaces the current scene with a new one, performing the specified transition.
	 * 
	 * @param newScene
	 * @param transition
	 */
	public static void replaceScene(Scene newScene, Transition transition) {
		// Replacing a scene with itself does nothing, not even cancelling touches.
		if (newScene != Director.scene) {
			// Cancel all touches from the current scene
			sharedInstance.queueEvent(TouchEvent.cancelAllTouches());
			boolean animated = transition != null;
			Director.currentTransition = transition;

			if (Director.scene != null) {
				Director.scene.sceneWillDisappear(animated);
				Director.scene.resignKey();
				// Without a transition, both disappear and appear are completed immediately. With
				// one, they are completed in the main loop when the transition is done.
				if (!animated) {
					Director.scene.sceneDidDisappear(false);
				} else {
					transition.setOutScene(Director.scene);
				}
			}
			Director.scene = newScene;

			if (Director.scene != null) {
				Director.scene.sceneWillAppear(animated);
				scene.becomeKey();
				if (!animated) {
					Director.scene.sceneDidAppear(false);
				} else {
					transition.setInScene(Director.scene);
				}
			}
		}
	}

	public static void runBeforeRenderPause(Runnable r) {
		renderPauseListeners.addElement(r);
	}

	public static void runBeforeRenderResume(Runnable r) {
		renderResumeListeners.addElement(r);
	}

	public static void runOnMainThread(Runnable r) {
		synchronized (scheduledRunnables) {
			scheduledRunnables.addElement(r);
		}
	}

	private static void runRenderThread() {
		synchronized (Director.sharedInstance) {
			if (Director.renderer == null) {
				Director.renderer = new DirectorRenderer();
				glView.setRenderer(Director.renderer);
			}
			if (rendererThread == null) {
				rendererThread = new Thread(Director.renderer, "Render Thread");
				rendererThread.start();
			}
		}

	}

	private static void runScheduledRunnables() {
		synchronized (scheduledRunnables) {
			// The lists are swapped and run while the lock is held. A runnable posted from this
			// thread during the run lands in the new list and runs on the next frame.
			Vector<Runnable> temp = scheduledRunnables;
			scheduledRunnables = newScheduledRunnables;
			newScheduledRunnables = temp;

			int length = newScheduledRunnables.size();
			for (int i = 0; i < length; i++) {
				Runnable r = newScheduledRunnables.elementAt(i);
				r.run();
			}
			newScheduledRunnables.removeAllElements();
		}
	}

	public static void setDialog(DialogView dialog) {
		Director.dialog = dialog;
	}

	public static void setInitialScreenImage(Bitmap image) {
		glView.setInitialScreenImage(image);
	}

	/**
	 * Changes the maximum frame rate that should be attempted. The default value is 0, which means there is no maximum. If this value is larger than 0, the
	 * engine will attempt to ensure that it never does more frames per second than this.
	 * 
	 * @param maxFrameRate
	 */
	public static void setMaxFrameRate(float maxFrameRate) {
		Director.targetFrameRate = maxFrameRate;
		timeSinceFrameCountStart = 0;
		frameCount = 0;
	}

	/**
	 * The maximum time step passed to updates. If a frame takes longer than this, the update uses this value instead.
	 * 
	 * @param maximumDT
	 */
	public static void setMaximumDT(float maximumDT) {
		Director.maximumDT = maximumDT;
	}

	/*
	 * Sets whether this OpenGL configuration needs to have a depth buffer
	 */
	public static void setNeeds3D(boolean needs3D) {
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		chooser.needDepthBuffer = needs3D;
	}

	/*
	 * Turns on a hack to avoid the context leaking in devices where a lost context can not be reacquired. This destroys the EGL surface/context when the
	 * application pauses. The setting is saved in the shared preferences.
	 */
	private static void setPreventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive(
			boolean preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
		if (preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive != Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
			if (preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
				System.out
						.println("Activating hack to always destroy context on pausing to prevent lost contexts from leaking.");
			}
			Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive = preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive;
			Preferences.getSharedPreferences().set("destroyContextOnDeactivate",
					preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive);
			Preferences.getSharedPreferences().savePreferences();
		}
	}

	public static void setRequiredStencilBits(int numberOfBits) {
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		chooser.needStencilBits = numberOfBits;

	}

	public static void setScreenOrientation(int orientation) {
		// 0 sets no bits and is rejected.
		if (orientation == 0) {
			throw new IllegalArgumentException("Invalid orientation specified.");
		}
		Director.restrictToOrientation = orientation;
		validateWidthAndHeight();
	}

	@SuppressWarnings("unused")
	private static void setScreenPseudoRotated() {
	}

	public static void setShowFPS(boolean on) {
		showFPS = on;
	}

	public static void setTrackpadEnabled(boolean trackpadEnabled) {
		Director.useTrackpad = trackpadEnabled;
	}

	public static void setUseClicks(boolean useClicks) {
		Director.useClicks = useClicks;
	}

	public static void showKeyboard() {
		if (glView != null) {
			glView.showKeyboard();
		}
	}

	/*
	 * Starts the Director. This will cause the main thread and the renderer thread to be run, and cause scenes and dialogs to be updated and viewed. This
	 * should only be called once.
	 */
	public static void start() {
		// Starts the director thread at most once while running is set. That thread creates the
		// render thread, waits for the first surface, then loops: update the scene under the
		// renderer lock, hand the frame to the render thread, wait for it to finish, then pace the
		// frame rate.
		if (!running) {
			running = true;
			directorThread = new Thread(new Runnable() {

				public void run() {
					runRenderThread();
					synchronized (renderer) {
						// surfaceCreated sets initialized, so no update runs before a GL surface
						// exists.
						while (!renderer.initialized) {
							try {
								renderer.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (running) {
						try {
							// Any of the four pause flags stops the loop. Pause listeners and the
							// scene are told once, before the thread blocks on sharedInstance. The
							// flags' setters call notifyAll on sharedInstance to wake it.
							if (isPaused()) {
								System.out.println("paused!");
								onRenderPause();

								if (Director.scene != null) {
									Director.scene.pause();
								}
								synchronized (sharedInstance) {
									while (isPaused()) {
										try {
											sharedInstance.wait();
										} catch (InterruptedException e) {
										}
									}
								}
								// Resetting lastFrameStart makes the first frame after a resume
								// use dt = 0, so the time spent paused is never fed to an update.
								// The GL defaults are reapplied on the next render.
								lastFrameStart = 0;
								reinitializeGLDefaults = true;

								onRenderResume();

								if (Director.scene != null) {
									Director.scene.resume();
								}
								System.out.println("resuming...");
							}
							// Unclamped time since the last frame, used for the FPS measurement
							float elapsed = 0;
							// Holding the renderer lock keeps the render thread, screenshots and
							// profile() from drawing while the scene is being updated.
							synchronized (renderer) {
								// When the last draw failed, runnables, events and updates are
								// skipped, but a draw is still requested so the render thread can
								// retry.
								if (!renderer.failedToDraw) {
									runScheduledRunnables();
									dispatchEvents();

									// Calculate the time to do the update
									long lastFrameTime = System.currentTimeMillis();
									float dt;
									if (lastFrameStart > 0) {
										elapsed = (lastFrameTime - lastFrameStart) / 1000.0f;
										dt = elapsed;
										// dt is capped at maximumDT, but elapsed keeps the real
										// value for the FPS count. With the default cap, a 200 ms
										// stall updates by about 66.7 ms.
										if (dt > maximumDT) {
											dt = maximumDT;
										}
									} else {
										dt = 0.0f;
									}
									// A clock that moved backwards would give a negative dt, so it
									// is treated as 0.
									if (dt < 0) {
										dt = 0.0f;
									}
									lastFrameStart = lastFrameTime;

									// Do the update

									if (scene != null) {
										// During a transition, only the transition decides which
										// scenes update, and dialogs are not updated.
										if (currentTransition != null) {
											currentTransition.update(dt);
											if (currentTransition.shouldUpdateInScene()) {
												currentTransition.getInScene().update(dt);
											}
											if (currentTransition.shouldUpdateOutScene()) {
												currentTransition.getOutScene().update(dt);
											}
											// An animated replaceScene defers sceneDidAppear and
											// sceneDidDisappear to this point.
											if (currentTransition.isDone()) {
												Scene oldScene = currentTransition.getOutScene();
												if (oldScene != null) {
													oldScene.sceneDidDisappear(true);
												}
												scene.sceneDidAppear(true);
												currentTransition = null;
											}
										} else {
											// A modal dialog freezes the scene underneath it. A
											// non-modal one lets both update.
											if (dialog == null || !dialog.isModal()) {
												scene.update(dt);
											}
											if (dialog != null) {
												dialog.update(dt);
											}
										}

										fadeView.update(dt);
									}
								}

								// Let the render thread draw the frame right after the update and wait for it
								renderer.setReadyToDraw(true);
								// wait() releases the renderer lock so the render thread can draw.
								// The loop ends when setReadyToDraw(false) is called or a pause
								// begins.
								while (renderer.readyToDraw && !isPaused()) {
									try {
										renderer.wait();
									} catch (InterruptedException e) {
									}
								}
								// A frame cut short by a pause is not counted toward the FPS.
								if (isPaused()) {
									continue;
								}
							}

							// Tick off the frames for our FPS measurement
							frameCount++;
							timeSinceFrameCountStart += elapsed;
							// The FPS is recalculated about once a second. Example: 62 frames over
							// 1.02 s gives 60.78, which is shown as "60.8 fps".
							if (timeSinceFrameCountStart > FPS_CALCULATION_INTERVAL) {
								lastFPS = frameCount / timeSinceFrameCountStart;
								frameCount = 0;
								timeSinceFrameCountStart = 0.0f;
								if (showFPS) {
									if (fpsLabel != null) {
										fpsLabel.setText(((int) (lastFPS * 10 + 0.5f) / 10.0f) + " fps");
									}
								}
							}

							if (targetFrameRate > 0) {
								// This is the time the frames counted so far should have taken at
								// targetFrameRate. Example: at 30 fps after 10 frames it is 0.333
								// s. If 0.25 s has elapsed, the thread sleeps about 83 ms. The 1
								// ms margin avoids sleeping for nothing.
								float timeSinceStart = (float) frameCount / (float) targetFrameRate;

								if (timeSinceFrameCountStart < timeSinceStart - 0.001) {
									try {
										Thread.sleep((int) (1000 * (timeSinceStart - timeSinceFrameCountStart)));
									} catch (InterruptedException e) {
									}
								}

							}

						} catch (Throwable t) {
							if (t instanceof OutOfMemoryError) {
								System.err.println("Application out of memory. Dumping texture cache.");
								Texture2D.dumpCacheContents();
							}
							// The application decides whether an exception ends the loop. If it
							// says stop, the application finishes and this thread exits.
							if (!ConcreteApplication.getConcreteApplication().shouldContinueAfterUnhandledException(t)) {
								ConcreteApplication.getConcreteApplication().finish();
								return;
							}
						}
					}
				}
			}, "Director Main Thread");
			directorThread.start();
		}
	}

	/**
	 * This is not currently supported, so this will always return null.
	 * 
	 * @return null
	 */
	public static Bitmap takeScreenshot() {
		return null;
	}

	public static boolean usingClicks() {
		return useClicks || !isTouchScreen();
	}

	private static void validateWidthAndHeight() {
		// Keeps only the direction bits of restrictToOrientation. With the default
		// ORIENTATION_LANDSCAPE this is 0.
		int rotating = (restrictToOrientation & (~(ORIENTATION_LANDSCAPE | ORIENTATION_PORTRAIT)));
		// isOrientationUpPortrait() is always true here. If the portrait and UP bits are both
		// clear, width becomes the larger side, so 320x480 turns into 480x320. If the landscape
		// bit is clear and the direction is exactly UP, height becomes the larger side.
		if ((restrictToOrientation & ORIENTATION_PORTRAIT) == 0
				&& (rotating == ORIENTATION_UP && !isOrientationUpPortrait() || (rotating & ORIENTATION_UP) == 0 && isOrientationUpPortrait())) {
			// Need portrait and we're landscape
			if (screenSize.width < screenSize.height) {
				int temp = screenSize.width;
				screenSize.width = screenSize.height;
				screenSize.height = temp;
			}
		} else if ((restrictToOrientation & ORIENTATION_LANDSCAPE) == 0
				&& (rotating == ORIENTATION_UP && isOrientationUpPortrait() || (rotating & ORIENTATION_UP) == 0 && !isOrientationUpPortrait())) {
			// Need landscape and we're portrait
			if (screenSize.height < screenSize.width) {
				int temp = screenSize.width;
				screenSize.width = screenSize.height;
				screenSize.height = temp;
			}
		}
	}

	public int getScreenHeight() {
		return screenSize.height;
	}

	public int getScreenWidth() {
		return screenSize.width;
	}

	public boolean isScreenInPortrait() {
		return false;
	}

	public void queueEvent(Event event) {
		if (event != null) {
			synchronized (sharedInstance) {
				// If we're running too far behind, we start discarding events and/or whole gestures
				boolean discard = eventQueueSwap.size() > MAX_QUEUE_SIZE;
				if (discard) {
					if (event instanceof TouchEvent) {
						TouchEvent touchEvent = (TouchEvent) event;
						switch (touchEvent.getType()) {
						// A DOWN event is dropped, and its touches are remembered so their later
						// events can be dropped too.
						case TouchEvent.DOWN: {
							// Start discarding these touches
							TouchEvent.Touch[] touches = touchEvent.getTouches();
							for (int i = 0; i < touches.length; i++) {
								discardedTouches.add(touches[i]);
							}
							break;
						}

						// An UP or CANCEL event is kept if any of its touches was not discarded.
						// Other touch types are dropped while the queue is full.
						case TouchEvent.UP:
						case TouchEvent.CANCEL: {
							// Keep the event unless all of its touches are being discarded
							TouchEvent.Touch[] touches = touchEvent.getTouches();
							for (int i = 0; i < touches.length; i++) {
								if (!discardedTouches.contains(touches[i])) {
									discard = false;
									break;
								}
							}
							break;
						}
						}
					} else if (event instanceof TrackballEvent) {
						TrackballEvent trackballEvent = (TrackballEvent) event;
						switch (trackballEvent.getType()) {
						// A type 2 event is dropped only if a type 1 event was dropped since the
						// last dispatch. Other non-touch events are dropped while the queue is
						// full.
						case 2: {
							// Only discard this if the matching click was discarded
							discard = discardedTrackballClick;
							break;

						}
						case 1: {
							// Start discarding the click
							discardedTrackballClick = true;

							break;
						}
						}
					}
				}

				if (!discard) {
					eventQueueSwap.addElement(event);
				}
			}
		}

	}

	public void skipNextUpdate(boolean clearAnimations) {
		// The next update receives dt = 0.
		lastFrameStart = 0;
	}

	private static class DirectorRenderer implements GLView.Renderer, Runnable {
		private boolean waiting;
		private boolean readyToDraw;
		private Runnable postRenderRunnable;
		private boolean initialized;
		private boolean failedToDraw;
		private boolean needsReloadResources;
		protected boolean killContext;

		public DirectorRenderer() {
		}

		/**
		 * Perform a render call without updating the game simulation state.
		 * 
		 * @param gl2
		 */
		private void render(GL10 gl2) {
			// An active transition draws in place of the scene. The dialog, the fade overlay and
			// the FPS label are drawn above it in that order.
			if (currentTransition != null) {
				currentTransition.render(gl2);
			} else {
				scene.render(gl2);
			}

			if (dialog != null) {
				dialog.render(gl2);
			}
			fadeView.render(gl2);

			if (showFPS) {
				if (fpsLabel == null) {
					fpsLabel = new Label("--.- fps");
				}
				fpsLabel.render(gl2);
			}

		}

		/**
		 * The flag waiting tells waitUntilWaiting callers that this thread is parked. A context
		 * kill requested while parked runs here on the render thread. The result of
		 * validateContext decides whether the frame is drawn.
		 */
		private boolean waitUntilReadyToDraw() {
			boolean didJustBecomeReady = !readyToDraw;
			synchronized (this) {
				waiting = true;
				notifyAll();
				while (didJustBecomeReady) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
					didJustBecomeReady = !readyToDraw;
					if (killContext) {
						// Tear down the surface and context on the render thread
						glView.destroySurface();
						glView.terminate();
						killContext = false;
					}
				}
				boolean definitelySet = glView.validateContext();
				waiting = false;
				notifyAll();
				return definitelySet;
			}
		}

		/**
		 * Blocks the caller until the render thread is parked and not inside a draw.
		 */
		private synchronized void waitUntilWaiting() {
			while (!waiting) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}

		}

		public void contextLost(GLView glView) {
			needsReloadResources = true;
		}

		public void focusChanged(boolean hasFocus) {
			synchronized (sharedInstance) {
				boolean newInactivityValue = !hasFocus;
				if (pausedDueToInactivity != newInactivityValue) {
					pausedDueToInactivity = newInactivityValue;
					sharedInstance.notifyAll();
				}

			}
		}

		public void gainedNativeSurface(GLView glView) {
			synchronized (sharedInstance) {
				if (pausedDueToNoSurface) {
					pausedDueToNoSurface = false;
					sharedInstance.notifyAll();
				}
			}

		}

		public void render(GLView glView) {
			GL10 surfaceGL = glView.getGL();
			// A new GL object means a new context, so Texture2D, the VBOs and the GL defaults are
			// reinitialized.
			if (gl != surfaceGL) {
				// The GL context has changed, we need to per-GL initialize Texture2D, VertexBufferObject, and the defaults
				gl = surfaceGL;
				Texture2D.initializeWithGL(gl);
				VertexBufferObject.setGL(gl);
				reinitializeGLDefaults = true;
			}
			if (reinitializeGLDefaults) {
				initializeGLDefaults();
			}
			Texture2D.realizeDeferredLoadTextures();
			VertexBufferObject.realizeDeferredLoadVBOs();

			render(glView.getGL());
			// A post-render runnable runs once and replaces the buffer swap for that frame.
			if (postRenderRunnable != null) {
				postRenderRunnable.run();
				postRenderRunnable = null;
			} else {
				// A failed swap is treated as a lost context.
				if (!glView.swapBuffers()) {
					System.out.println("detected context loss when swapping buffers");
					glView.cleanUpAfterLostContext();
				}
			}
		}

		public void run() {
			glView.validateContext();

			while (true) {
				try {
					// The lock is held through the draw, so a main-thread wait sees the frame
					// finished when setReadyToDraw(false) wakes it.
					synchronized (this) {
						if (waitUntilReadyToDraw()) {
							failedToDraw = false;
							glView.render();
						} else {
							failedToDraw = true;
						}
						setReadyToDraw(false);
					}
				} catch (Throwable t) {
					if (t instanceof OutOfMemoryError) {
						System.err.println("Application out of memory. Dumping texture cache.");
						Texture2D.dumpCacheContents();
					}
					if (!ConcreteApplication.getConcreteApplication().shouldContinueAfterUnhandledException(t)) {
						ConcreteApplication.getConcreteApplication().finish();
						return;
					}
				}
			}
		}

		public void setReadyToDraw(boolean readyToDraw) {
			synchronized (this) {
				if (this.readyToDraw != readyToDraw) {
					this.readyToDraw = readyToDraw;
					notifyAll();
				}
			}
		}

		public void setRunPostRender(Runnable postRenderRunnable) {
			this.postRenderRunnable = postRenderRunnable;
		}

		public void surfaceChanged(int width, int height) {
			reinitializeGLDefaults = true;
		}

		public void surfaceCreated(GLView inView) {
			synchronized (this) {
				initialized = true;
				notifyAll();
			}

			// A context lost earlier turns on the destroy-on-pause setting. It is saved in
			// preferences and read by initStatics on later launches.
			if (needsReloadResources) {
				setPreventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive(true);
				Texture2D.contextLost();

				needsReloadResources = false;
			}

		}

		public void willLoseNativeSurface(GLView glView) {
			synchronized (sharedInstance) {
				pausedDueToNoSurface = true;
			}
			// The pause flag is set first, so after this returns the main loop will not request
			// another frame.
			waitUntilWaiting();
		}
	}

}
