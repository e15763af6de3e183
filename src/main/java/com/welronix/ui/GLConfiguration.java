package com.welronix.ui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * What the game asks of the GL surface, and what the chosen EGL config gives. Director sets the
 * requirements before the context is made and reads the renderer settings.
 */
public abstract class GLConfiguration implements GLView.EGLConfigChooser {
	/**
	 * 0 when the renderer is not known to be a hardware one; dithering is then turned off.
	 */
	public int rendererClass;
	public boolean needDepthBuffer;
	public int needStencilBits;
	/**
	 * GL_LINEAR or GL_NEAREST, for Texture2D.
	 */
	public int textureFilter;
	public boolean vbosEnabled;
	public boolean useFloatVerticesAndByteNormals;

	protected EGL10 egl;
	protected EGLDisplay display;
	protected EGLConfig config;

	/**
	 * The chosen config's value of an EGL attribute, such as EGL_STENCIL_SIZE; 0 before a config
	 * is chosen.
	 */
	public int getActualValue(int attribute) {
		return getValue(config, attribute);
	}

	protected int getValue(EGLConfig config, int attribute) {
		int[] value = new int[1];
		if (config == null || !egl.eglGetConfigAttrib(display, config, attribute, value)) {
			return 0;
		}
		return value[0];
	}
}
