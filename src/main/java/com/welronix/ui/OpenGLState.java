package com.welronix.ui;

import com.welronix.util.Rect;

import javax.microedition.khronos.opengles.GL10;

/**
 * A set of GL state changes, at most one per name. Pushed on an {@link OpenGLStateStack}, each
 * change is applied; popping the state applies again the change it replaced.
 */
public class OpenGLState {
	// The names; the order is that of Director's base state.
	static final int VIEWPORT = 0, PROJECTION = 1, SCISSOR = 2, BLENDING = 3, BLENDING_MODE = 4, CULL_FACES = 5,
			CULL_FACE_MODE = 6, LIGHTING = 7, DEPTH_MASK = 8, DEPTH_TEST = 9, DEPTH_FUNC = 10, NAME_COUNT = 11;

	final Changer[] changers = new Changer[NAME_COUNT];

	public OpenGLState() {
	}

	public OpenGLState(Changer[] changes) {
		for (int i = 0; i < changes.length; i++) {
			addStateChange(changes[i]);
		}
	}

	/**
	 * Replaces any change of the same name.
	 */
	public void addStateChange(Changer changer) {
		changers[changer.name] = changer;
	}

	public Changer getStateChangeForName(int name) {
		return changers[name];
	}

	public void removeStateChangeNamed(int name) {
		changers[name] = null;
	}

	/**
	 * One piece of GL state; the name says which.
	 */
	public static abstract class Changer {
		final int name;

		protected Changer(int name) {
			this.name = name;
		}

		public int getName() {
			return name;
		}

		protected abstract void apply(GL10 gl);
	}

	public static class ViewportChanger extends Changer {
		private int x, y, width, height;

		public ViewportChanger(int x, int y, int width, int height) {
			super(VIEWPORT);
			set(x, y, width, height);
		}

		public void set(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		protected void apply(GL10 gl) {
			gl.glViewport(x, y, width, height);
		}
	}

	/**
	 * Sets up the projection matrix; the matrix mode is GL_PROJECTION during setProjection and
	 * GL_MODELVIEW afterwards.
	 */
	public static abstract class ProjectionChanger extends Changer {
		public ProjectionChanger() {
			super(PROJECTION);
		}

		public abstract void setProjection(GL10 gl);

		protected void apply(GL10 gl) {
			gl.glMatrixMode(GL10.GL_PROJECTION);
			setProjection(gl);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	/**
	 * Clips drawing to a rect in screen coordinates with the origin at the top left. The rect is
	 * copied, so callers may reuse theirs. With convert set, the rect is first passed through
	 * Director.convertRect for a rotated screen.
	 */
	public static class ScissorChanger extends Changer {
		private final Rect.Int rect = new Rect.Int();
		private final boolean enabled;
		private final boolean convert;

		public ScissorChanger(Rect rect, boolean enabled, boolean convert) {
			super(SCISSOR);
			this.enabled = enabled;
			this.convert = convert;
			if (rect != null) {
				setRect(rect);
			}
		}

		public void setRect(Rect r) {
			rect.set(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}

		protected void apply(GL10 gl) {
			if (enabled) {
				Rect r = convert ? Director.convertRect(new Rect.Int(rect)) : rect;
				gl.glEnable(GL10.GL_SCISSOR_TEST);
				// GL counts y from the bottom of the screen.
				gl.glScissor(r.getX(), Director.screenSize.height - r.getY() - r.getHeight(), r.getWidth(), r.getHeight());
			} else {
				gl.glDisable(GL10.GL_SCISSOR_TEST);
			}
		}
	}

	/**
	 * Turns one GL capability on or off.
	 */
	static class CapabilityChanger extends Changer {
		private final int capability;
		private final boolean enabled;

		CapabilityChanger(int name, int capability, boolean enabled) {
			super(name);
			this.capability = capability;
			this.enabled = enabled;
		}

		protected void apply(GL10 gl) {
			if (enabled) {
				gl.glEnable(capability);
			} else {
				gl.glDisable(capability);
			}
		}
	}

	public static class BlendingChanger extends CapabilityChanger {
		public BlendingChanger(boolean enabled) {
			super(BLENDING, GL10.GL_BLEND, enabled);
		}
	}

	public static class CullFacesChanger extends CapabilityChanger {
		public CullFacesChanger(boolean enabled) {
			super(CULL_FACES, GL10.GL_CULL_FACE, enabled);
		}
	}

	public static class LightingChanger extends CapabilityChanger {
		public LightingChanger(boolean enabled) {
			super(LIGHTING, GL10.GL_LIGHTING, enabled);
		}
	}

	public static class DepthTestChanger extends CapabilityChanger {
		public DepthTestChanger(boolean enabled) {
			super(DEPTH_TEST, GL10.GL_DEPTH_TEST, enabled);
		}
	}

	public static class BlendingModeChanger extends Changer {
		private final int source, destination;

		public BlendingModeChanger(int source, int destination) {
			super(BLENDING_MODE);
			this.source = source;
			this.destination = destination;
		}

		protected void apply(GL10 gl) {
			gl.glBlendFunc(source, destination);
		}
	}

	public static class CullFaceModeChanger extends Changer {
		private final int mode;

		public CullFaceModeChanger(int mode) {
			super(CULL_FACE_MODE);
			this.mode = mode;
		}

		protected void apply(GL10 gl) {
			gl.glCullFace(mode);
		}
	}

	public static class DepthMaskChanger extends Changer {
		private final boolean writable;

		public DepthMaskChanger(boolean writable) {
			super(DEPTH_MASK);
			this.writable = writable;
		}

		protected void apply(GL10 gl) {
			gl.glDepthMask(writable);
		}
	}

	public static class DepthFuncChanger extends Changer {
		private final int function;

		public DepthFuncChanger(int function) {
			super(DEPTH_FUNC);
			this.function = function;
		}

		protected void apply(GL10 gl) {
			gl.glDepthFunc(function);
		}
	}
}
