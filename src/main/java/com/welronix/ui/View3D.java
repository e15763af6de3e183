package com.welronix.ui;

import android.opengl.GLU;

import com.welronix.util.Rect;

import javax.microedition.khronos.opengles.GL10;

/**
 * A view showing its Object3D children through a perspective camera. The camera sits at its
 * location and looks at its target; a relative target is an offset from the location. The depth
 * buffer needs Director.setNeeds3D(true).
 */
public class View3D extends View {
	private static final float FIELD_OF_VIEW = 45, NEAR = 1, FAR = 1000;

	private float cameraX, cameraY, cameraZ = 10;
	private float targetX, targetY, targetZ;
	private boolean targetRelative;
	private boolean statePushed;
	private final Rect.Int screenRect = new Rect.Int();
	private final OpenGLState.ViewportChanger viewport = new OpenGLState.ViewportChanger(0, 0, 0, 0);
	private final OpenGLState state = new OpenGLState(new OpenGLState.Changer[] { viewport, new OpenGLState.ProjectionChanger() {
		public void setProjection(GL10 gl) {
			gl.glLoadIdentity();
			GLU.gluPerspective(gl, FIELD_OF_VIEW, (float) screenRect.w / screenRect.h, NEAR, FAR);
		}
	}, new OpenGLState.DepthTestChanger(true), new OpenGLState.DepthMaskChanger(true), new OpenGLState.CullFacesChanger(true),
			new OpenGLState.LightingChanger(true) });

	public View3D(Rect rect) {
		super(rect);
	}

	public void addChild(Object3D object) {
		addChildNode(object);
	}

	public float getCameraLocationX() {
		return cameraX;
	}

	public float getCameraLocationY() {
		return cameraY;
	}

	public float getCameraLocationZ() {
		return cameraZ;
	}

	public void setCameraLocation(float x, float y, float z) {
		cameraX = x;
		cameraY = y;
		cameraZ = z;
	}

	/**
	 * Places the camera around the target: at distance r, turned by theta about the vertical axis
	 * (0 is toward +z) and by phi up from the horizontal plane.
	 */
	public void setCameraLocationSpherical(float r, float theta, float phi) {
		float horizontal = r * (float) Math.cos(phi);
		setCameraLocation(getLookAtX() + horizontal * (float) Math.sin(theta), getLookAtY() + r * (float) Math.sin(phi),
				getLookAtZ() + horizontal * (float) Math.cos(theta));
	}

	public float getCameraTargetX() {
		return targetX;
	}

	public float getCameraTargetY() {
		return targetY;
	}

	public float getCameraTargetZ() {
		return targetZ;
	}

	public void setCameraTarget(float x, float y, float z, boolean relative) {
		targetX = x;
		targetY = y;
		targetZ = z;
		targetRelative = relative;
	}

	private float getLookAtX() {
		return targetRelative ? cameraX + targetX : targetX;
	}

	private float getLookAtY() {
		return targetRelative ? cameraY + targetY : targetY;
	}

	private float getLookAtZ() {
		return targetRelative ? cameraZ + targetZ : targetZ;
	}

	public void render(GL10 gl) {
		super.render(gl);
		if (statePushed) {
			statePushed = false;
			Director.getStateStack().popState(gl);
		}
	}

	/**
	 * Sets up the viewport over the view, the projection and the camera; the children are then
	 * drawn in that space, and render restores the state.
	 */
	protected void doRender(GL10 gl) {
		screenRect.set(0, 0, getWidth(), getHeight());
		if (getScene() != null) {
			convertRect(this, getScene(), screenRect, screenRect);
		}
		viewport.set(screenRect.x, Director.screenSize.height - screenRect.y - screenRect.h, screenRect.w, screenRect.h);
		Director.getStateStack().push(gl, state);
		statePushed = true;
		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, cameraX, cameraY, cameraZ, getLookAtX(), getLookAtY(), getLookAtZ(), 0, 1, 0);
	}

	/**
	 * The children are 3-D objects, not views: touches and focus stop at this view.
	 */
	public View hitTest(float x, float y) {
		return (isInteractionEnabled() && getRect().contains(x, y)) ? this : null;
	}

	public View findFocusableChild() {
		return (isInteractionEnabled() && isFocusable()) ? this : null;
	}

	public View findClosest(View origin, int dx, int dy, boolean forceAdjacent) {
		return findFocusableChild();
	}
}
