package com.welronix.ui;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.welronix.system.ImageManager;
import com.welronix.system.layout.LayoutDictionary;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image in GL texture memory. The image (the content) fills the top left of a texture whose
 * sides are powers of two, and bind() scales the texture matrix so that texture coordinates 0..1
 * cover the content. Textures are made on any thread; their pixels go to GL on the render thread,
 * in realizeDeferredLoadTextures or at the first bind.
 */
public class Texture2D {
	// Formats, as the atlas metadata names them, and what each one uploads as.
	private static final int FORMAT_RGBA8888 = 0, FORMAT_RGBA4444 = 1, FORMAT_RGB565 = 2, FORMAT_A8 = 3;
	private static final Bitmap.Config[] CONFIGS = { Bitmap.Config.ARGB_8888, Bitmap.Config.ARGB_4444, Bitmap.Config.RGB_565,
			Bitmap.Config.ALPHA_8 };
	private static final int[] GL_FORMATS = { GL10.GL_RGBA, GL10.GL_RGBA, GL10.GL_RGB, GL10.GL_ALPHA };
	private static final int[] GL_TYPES = { GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_SHORT_4_4_4_4, GL10.GL_UNSIGNED_SHORT_5_6_5,
			GL10.GL_UNSIGNED_BYTE };
	private static final int[] BYTES_PER_PIXEL = { 4, 2, 2, 1 };

	private static GL10 gl;
	private static int filter = GL10.GL_LINEAR;
	private static int autoDeleteByteLimit = Integer.MAX_VALUE;
	private static int autoGCByteLimit = Integer.MAX_VALUE;
	private static boolean dumpRequested;
	private static Texture2D lastBound;

	/**
	 * Textures loaded by name, keyed by name and format. The entries are weak, so a texture no
	 * longer used can be collected; its GL texture stays until the byte limits delete it.
	 */
	private static Hashtable<String, Reference> cache = new Hashtable<String, Reference>();
	private static Vector<Reference> resident = new Vector<Reference>();
	private static ReferenceQueue<Texture2D> collected = new ReferenceQueue<Texture2D>();
	private static Vector<Texture2D> pending = new Vector<Texture2D>();
	private static int residentBytes;

	private final String name;
	private final int format;
	private final Reference reference;
	private Bitmap bitmap;
	private ByteBuffer data;
	private int glFormat, glType;
	private int width, height, potWidth = 1, potHeight = 1;

	/**
	 * Outlives its texture, so the GL texture can be deleted after the texture is collected.
	 */
	private static class Reference extends WeakReference<Texture2D> {
		final String key;
		int textureName;
		int bytes;

		Reference(Texture2D texture, String key) {
			super(texture, collected);
			this.key = key;
		}
	}

	/**
	 * A width and a height, for packing textures.
	 */
	static class Pair {
		int width, height;

		int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}
	}

	private Texture2D(String name, int format, Bitmap bitmap, String key) {
		this.name = name;
		this.format = format;
		this.bitmap = bitmap;
		reference = new Reference(this, key);
		if (bitmap != null) {
			setSizes(bitmap.getWidth(), bitmap.getHeight(), nextPowerOfTwo(bitmap.getWidth()), nextPowerOfTwo(bitmap.getHeight()));
			pending.addElement(this);
		}
	}

	private void setSizes(int width, int height, int potWidth, int potHeight) {
		this.width = width;
		this.height = height;
		this.potWidth = potWidth;
		this.potHeight = potHeight;
	}

	private static int nextPowerOfTwo(int n) {
		int pot = 1;
		while (pot < n) {
			pot <<= 1;
		}
		return pot;
	}

	/**
	 * The image named by a layout image key, in the format its metadata gives. A missing image
	 * gives a texture of size 0 that draws nothing.
	 */
	public static Texture2D createTextureFromFile(String name) {
		LayoutDictionary metadata = ImageManager.getImageMetadata(name);
		return createTextureFromFile(name, getFormatFromString(metadata == null ? null : metadata.getString("format")));
	}

	public static synchronized Texture2D createTextureFromFile(String name, int format) {
		String key = name + '#' + format;
		Reference reference = cache.get(key);
		Texture2D texture = (reference == null) ? null : reference.get();
		if (texture == null) {
			texture = new Texture2D(name, format, ImageManager.getImage(name), key);
			cache.put(key, texture.reference);
		}
		return texture;
	}

	/**
	 * A texture of a bitmap the caller keeps; it is uploaded again after a lost context.
	 */
	static synchronized Texture2D createTextureFromBitmap(Bitmap bitmap) {
		return new Texture2D(null, FORMAT_RGBA8888, bitmap, null);
	}

	/**
	 * A texture of raw pixels already padded to the power-of-two size. It is not cached and is
	 * lost with the context.
	 */
	public static synchronized Texture2D createThrowawayTextureFromData(byte[] data, int width, int height, int potWidth, int potHeight,
			int glFormat, int glType) {
		Texture2D texture = new Texture2D(null, FORMAT_RGBA8888, null, null);
		texture.data = ByteBuffer.wrap(data);
		texture.glFormat = glFormat;
		texture.glType = glType;
		texture.setSizes(width, height, potWidth, potHeight);
		pending.addElement(texture);
		return texture;
	}

	public static int getFormatFromString(String format) {
		if (format != null) {
			format = format.toUpperCase();
			if (format.indexOf("4444") >= 0) {
				return FORMAT_RGBA4444;
			} else if (format.indexOf("565") >= 0) {
				return FORMAT_RGB565;
			} else if (format.equals("A8") || format.indexOf("ALPHA") >= 0) {
				return FORMAT_A8;
			}
		}
		return FORMAT_RGBA8888;
	}

	public static void setFilter(int filter) {
		Texture2D.filter = filter;
	}

	public static void setAutoDeleteUnusedTexturesByteLimit(int limit) {
		autoDeleteByteLimit = limit;
	}

	public static void setAutoGCAndDeleteUnusedTexturesByteLimit(int limit) {
		autoGCByteLimit = limit;
	}

	/**
	 * A new context: textures are bound again at their next use.
	 */
	public static synchronized void initializeWithGL(GL10 newGL) {
		gl = newGL;
		lastBound = null;
	}

	/**
	 * The context's textures are gone: every texture that can be loaded again is queued for upload.
	 */
	public static synchronized void contextLost() {
		for (int i = 0; i < resident.size(); i++) {
			Reference reference = resident.elementAt(i);
			reference.textureName = 0;
			Texture2D texture = reference.get();
			if (texture != null && (texture.name != null || texture.bitmap != null) && !pending.contains(texture)) {
				pending.addElement(texture);
			}
		}
		resident.removeAllElements();
		residentBytes = 0;
		lastBound = null;
		while (collected.poll() != null) {
		}
	}

	/**
	 * After running out of memory: the next frame collects garbage and deletes every unused texture.
	 */
	public static synchronized void dumpCacheContents() {
		dumpRequested = true;
	}

	/**
	 * Render thread, each frame: uploads the textures made since the last frame. Over the first
	 * byte limit, textures that have been collected are deleted; over the second, garbage is
	 * collected first.
	 */
	public static synchronized void realizeDeferredLoadTextures() {
		while (!pending.isEmpty()) {
			Texture2D texture = pending.remove(pending.size() - 1);
			if (texture.reference.textureName == 0) {
				texture.upload(gl);
			}
		}
		if (residentBytes > autoDeleteByteLimit) {
			deleteCollected();
		}
		if (dumpRequested || residentBytes > autoGCByteLimit) {
			dumpRequested = false;
			System.gc();
			deleteCollected();
		}
	}

	private static void deleteCollected() {
		Reference reference;
		while ((reference = (Reference) collected.poll()) != null) {
			if (reference.textureName != 0) {
				gl.glDeleteTextures(1, new int[] { reference.textureName }, 0);
				resident.removeElement(reference);
				residentBytes -= reference.bytes;
			}
			if (reference.key != null && cache.get(reference.key) == reference) {
				cache.remove(reference.key);
			}
		}
	}

	private void upload(GL10 gl) {
		Bitmap image = (bitmap != null || data != null) ? bitmap : ImageManager.getImage(name);
		if (image == null && data == null) {
			return;
		}
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
		lastBound = null;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		if (data != null) {
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, glFormat, potWidth, potHeight, 0, glFormat, glType, data);
			reference.bytes = data.capacity();
			data = null;
		} else {
			if (image.getConfig() != CONFIGS[format]) {
				image = image.copy(CONFIGS[format], false);
			}
			// The whole power-of-two texture is allocated, then the image is put at its top left.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL_FORMATS[format], potWidth, potHeight, 0, GL_FORMATS[format], GL_TYPES[format], null);
			GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, image);
			reference.bytes = potWidth * potHeight * BYTES_PER_PIXEL[format];
			if (name != null) {
				bitmap = null;
			}
		}
		reference.textureName = names[0];
		resident.addElement(reference);
		residentBytes += reference.bytes;
	}

	/**
	 * Binds this texture, uploading it first if needed, and sets the texture matrix to cover its
	 * content.
	 */
	public void bind(GL10 gl) {
		if (reference.textureName == 0) {
			synchronized (Texture2D.class) {
				if (pending.removeElement(this)) {
					upload(gl);
				}
			}
		}
		if (lastBound != this) {
			lastBound = this;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, reference.textureName);
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glScalef((float) width / potWidth, (float) height / potHeight, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}

	/**
	 * The width of the image in pixels.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
