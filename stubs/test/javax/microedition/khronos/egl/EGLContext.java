// Stand-in for the device's renderer, on the test class path only (see the class comment).
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's renderer, on the test class path only: under Robolectric the real
 * EGLContext.getEGL() dies in native code. This one gives an EGL whose calls succeed: a display,
 * one config (5/6/5 colour bits, 16 depth bits), a context whose GL (see EGLContextImpl) draws
 * nothing, and a window surface.
 */
public abstract class EGLContext {
	private static final EGLConfig CONFIG = new EGLConfig() {
	};

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL11.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return new EGLDisplayImpl(1);
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
				case "eglCreatePbufferSurface":
				case "eglCreatePixmapSurface":
					return new EGLSurfaceImpl(1);
				case "eglChooseConfig":
					if (args[2] != null && ((EGLConfig[]) args[2]).length > 0) {
						((EGLConfig[]) args[2])[0] = CONFIG;
					}
					((int[]) args[4])[0] = 1;
					return true;
				case "eglGetConfigAttrib":
					int attribute = (Integer) args[2];
					((int[]) args[3])[0] = attribute == EGL10.EGL_GREEN_SIZE ? 6
							: attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_BLUE_SIZE ? 5
							: attribute == EGL10.EGL_DEPTH_SIZE ? 16 : attribute == EGL10.EGL_CONFIG_CAVEAT ? EGL10.EGL_NONE : 0;
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				case "toString":
					return "stand-in EGL";
				}
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
