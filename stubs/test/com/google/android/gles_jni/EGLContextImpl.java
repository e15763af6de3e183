// Stand-in for the device's renderer, on the test class path only (see the class comment).
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for the device's renderer, on the test class path only (the real one needs native
 * code): the context's GL is a GL10/GL11 whose calls draw nothing and return 0, false or null,
 * except that glGenTextures and glGenBuffers hand out new names and glGetString names the renderer.
 */
public class EGLContextImpl extends EGLContext {
	private static int lastName;

	private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "glGenTextures":
				case "glGenBuffers":
					if (args[1] instanceof int[]) {
						for (int i = 0; i < (Integer) args[0]; i++) {
							((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
						}
					}
					return null;
				case "glGetString":
					return "Stand-in renderer";
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				case "toString":
					return "stand-in GL";
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
			});

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	public GL getGL() {
		return GL_INSTANCE;
	}
}
