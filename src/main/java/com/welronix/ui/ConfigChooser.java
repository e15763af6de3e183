package com.welronix.ui;

import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Picks an RGB565 window config with the depth and stencil bits Director asks for.
 */
public class ConfigChooser extends GLConfiguration {
	private ConfigChooser() {
		textureFilter = GL10.GL_LINEAR;
		// The GL11 buffer-object calls work from Android 2.3 on.
		vbosEnabled = Build.VERSION.SDK_INT >= 9;
	}

	public static GLConfiguration create() {
		return new ConfigChooser();
	}

	/**
	 * Takes the first config with exactly 5/6/5 colour bits, else the first one offered. A
	 * config without the slow caveat counts as a known (hardware) renderer.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, needDepthBuffer ? 16 : 0, EGL10.EGL_STENCIL_SIZE, needStencilBits, EGL10.EGL_NONE };
		int[] count = new int[1];
		egl.eglChooseConfig(display, attributes, null, 0, count);
		if (count[0] <= 0) {
			throw new IllegalArgumentException("No EGL config has the required depth and stencil bits");
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attributes, configs, configs.length, count);
		this.egl = egl;
		this.display = display;
		config = configs[0];
		for (int i = 0; i < count[0]; i++) {
			if (getValue(configs[i], EGL10.EGL_RED_SIZE) == 5 && getValue(configs[i], EGL10.EGL_GREEN_SIZE) == 6
					&& getValue(configs[i], EGL10.EGL_BLUE_SIZE) == 5) {
				config = configs[i];
				break;
			}
		}
		rendererClass = getActualValue(EGL10.EGL_CONFIG_CAVEAT) == EGL10.EGL_SLOW_CONFIG ? 0 : 1;
		return config;
	}
}
