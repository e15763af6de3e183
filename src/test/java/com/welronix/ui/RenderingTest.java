/*
 * Records every call the engine makes on a proxy GL10/GL11 and checks the arguments. The checks
 * cover texture sizes and scale for a sprite, glyph quad corners for a label, line breaks at a
 * tiny width, scissor rects for nested clipping views, and buffer uploads, bounds and matrices for
 * a model and billboard in a View3D. setUp resets the statics and the texture context before each
 * test, so every upload is seen again.
 */
package com.welronix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.system.ConcreteFont;
import com.welronix.system.ImageManager;
import com.welronix.ui.action.Move3DAction;
import com.welronix.ui.action.MoveCameraAction;
import com.welronix.ui.action.Rotation3DAction;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.objects.Billboard;
import com.welronix.ui.objects.Model;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the engine hands to GL: texture sizes, glyph quads, scissor rects, model buffers and 3-D
 * transforms, recorded from a GL that draws nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderingTest
{
	/**
	 * Each entry holds the GL method name and its argument array, in call order; tests read it
	 * through argsOf and clear it before the part they check.
	 */
	private final Vector<Object[]> calls = new Vector<Object[]>();
	/**
	 * This is the last name handed out by any glGen call; names start at 1 and one counter serves
	 * buffers and textures alike.
	 */
	private int lastName;
	private final GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
			(proxy, method, args) -> {
				// glGen arguments are (n, array, offset); only the slot at offset gets the next
				// name, so each call yields one name.
				if (method.getName().startsWith("glGen")) {
					((int[]) args[1])[(Integer) args[2]] = ++lastName;
				}
				// The matrix array is cloned before recording, so later writes into the same array
				// cannot change what the test reads.
				if (method.getName().equals("glMultMatrixf")) {
					args[0] = ((float[]) args[0]).clone();
				}
				calls.addElement(new Object[] { method.getName(), args });
				Class<?> type = method.getReturnType();
				// Boolean returns get false, int returns get 0 and anything else gets null; a
				// proxy returning null for any other primitive type throws on unboxing.
				return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : null;
			});

	/** The arguments of each recorded call to the named GL function, in order. */
	private Vector<Object[]> argsOf(String name)
	{
		Vector<Object[]> found = new Vector<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) {
				found.addElement((Object[]) call[1]);
			}
		}
		return found;
	}

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(AnthillApp.class).get();
		ImageManager.initStatics();
		ConcreteFont.initStatics();
		// The screen is 1024 high, and the scissor test below converts y against that height.
		Director.screenSize = new Size.Int(600, 1024);
		// a fresh context: every texture is uploaded and bound again
		Texture2D.initializeWithGL(gl);
		Texture2D.contextLost();
	}

	@Test
	public void spriteTakesItsImagesPixelSizeInAPowerOfTwoTexture()
	{
		// "hud_stick.png" is drawable tools_large_hud_stick, 1200x16
		Sprite sprite = new Sprite("hud_stick.png");
		// The sprite reports the image's pixel size, not the padded texture's size.
		assertEquals(1200, sprite.getWidth());
		assertEquals(16, sprite.getHeight());

		sprite.render(gl);
		Object[] upload = argsOf("glTexImage2D").lastElement();
		// 2048 is the smallest power of two not below 1200, and 16 is already a power of two, so
		// the height stays 16.
		assertEquals(2048, upload[3]);
		assertEquals(16, upload[4]);
		// texture coordinates 0..1 cover the image, not the padding
		assertArrayEquals(new Object[] { 1200f / 2048, 1f, 1f }, argsOf("glScalef").lastElement());
	}

	@Test
	public void labelDrawsOneGlyphQuadPerCharacterWithTheFontsWidths()
	{
		// The glyph checks below measure this label against the dialog font at size 13.
		Label label = new Label("Ant");
		label.render(gl);

		assertEquals(3, label.getChildAt(0).getNumberOfChildren());
		// Each glyph quad is drawn as two triangles with 6 indices, so 3 characters give 18.
		assertEquals(3 * 6, argsOf("glDrawElements").lastElement()[1]);
		// Argument 3 of glVertexPointer (size, type, stride, pointer) is the vertex buffer.
		FloatBuffer quads = (FloatBuffer) argsOf("glVertexPointer").lastElement()[3];
		ConcreteFont font = ConcreteFont.getFont("dialog", 13);
		int x = 0;
		char previous = 0;
		// Each quad has 4 vertices of 2 floats, 8 floats per glyph: floats 0-1 are its first
		// corner and 4-5 its third.
		for (int i = 0; i < 3; i++) {
			char c = "Ant".charAt(i);
			ConcreteFont.CharacterInfo glyph = font.getCharacterInfo(c);
			// The pen x moves by the kerning from the previous character before the glyph is
			// placed and by xadvance after it; previous is 0 for the first character.
			x += font.getKerning(previous, c);
			// top-left and bottom-right corners of the glyph's quad
			assertEquals(x + glyph.xoffset, quads.get(i * 8), 0);
			assertEquals(glyph.yoffset, quads.get(i * 8 + 1), 0);
			assertEquals(x + glyph.xoffset + glyph.width, quads.get(i * 8 + 4), 0);
			assertEquals(glyph.yoffset + glyph.height, quads.get(i * 8 + 5), 0);
			x += glyph.xadvance;
			previous = c;
		}
	}

	/**
	 * The 20 s timeout turns a run that never returns into a failure.
	 */
	@Test(timeout = 20000)
	public void textNarrowerThanAGlyphBreaksAfterEachCharacter()
	{
		Vector breaks = new Vector();
		ConcreteFont.formatString("Ant", 1, ConcreteFont.getFont("dialog", 13), breaks, 0);
		// A width of 1 is narrower than any glyph, so a line ends after each character of "Ant",
		// at positions 1, 2 and 3.
		assertEquals("[1, 2, 3]", breaks.toString());
	}

	@Test
	public void poppingANestedClipRestoresTheOuterScissor()
	{
		Scene scene = new Scene();
		View outer = new View(new Rect.Int(10, 20, 300, 400));
		View inner = new View(new Rect.Int(5, 5, 50, 60));
		outer.setClippingEnabled(true);
		inner.setClippingEnabled(true);
		outer.addChild(inner);
		scene.addChild(outer);
		OpenGLStateStack stack = Director.getStateStack();
		stack.removeAllStates();
		// A single base state holding a ScissorChanger is pushed for the clips to return to, and
		// the calls from this setup are cleared.
		stack.push(gl, new OpenGLState(new OpenGLState.Changer[] { new OpenGLState.ScissorChanger(null, false, false) }));
		calls.clear();

		scene.render(gl);

		// GL's scissor y counts from the bottom of the 1024-high screen
		Vector<Object[]> scissors = argsOf("glScissor");
		assertEquals(3, scissors.size());
		// For the outer view, y = 1024 - 20 - 400 = 604.
		assertArrayEquals(new Object[] { 10, 604, 300, 400 }, scissors.elementAt(0));
		// The inner view sits at 10+5 = 15 and 20+5 = 25 on screen, so y = 1024 - 25 - 60 = 939.
		assertArrayEquals(new Object[] { 15, 939, 50, 60 }, scissors.elementAt(1));
		// Popping the inner clip sends the outer rect again.
		assertArrayEquals(scissors.elementAt(0), scissors.elementAt(2));
		// Popping the outer clip returns to the base state, which turns the scissor test off.
		assertArrayEquals(new Object[] { GL10.GL_SCISSOR_TEST }, argsOf("glDisable").lastElement());
	}

	/** An AnthillApp whose raw resources also hold the model "testcube". */
	public static class ModelHost extends AnthillApp
	{
		/**
		 * This id is returned for "testcube" and recognised by openRawResource; every other name
		 * or id goes to the real resources.
		 */
		static final int MODEL_ID = 0x7f0fff00;
		/**
		 * The test sets these bytes before building the activity, and each openRawResource call
		 * for MODEL_ID gets a fresh stream over them.
		 */
		static byte[] model;

		public String getPackage()
		{
			return "com.welronix.anthill_full";
		}

		/**
		 * Each call wraps the real application context in a new ContextWrapper whose Resources
		 * answer only the "testcube" lookups themselves.
		 */
		public Context getApplicationContext()
		{
			final Resources real = super.getApplicationContext().getResources();
			final Resources withModel = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration())
			{
				public int getIdentifier(String name, String type, String pkg)
				{
					return name.equals("testcube") ? MODEL_ID : real.getIdentifier(name, type, pkg);
				}

				public InputStream openRawResource(int id)
				{
					return id == MODEL_ID ? new ByteArrayInputStream(model) : real.openRawResource(id);
				}
			};
			return new ContextWrapper(super.getApplicationContext())
			{
				public Resources getResources()
				{
					return withModel;
				}
			};
		}
	}

	@Test
	public void modelAndBillboardRenderWhereThe3DActionsPutThem()
	{
		// a model file: 4 vertices with positions and normals, 6 byte indices, scale factor 0.5
		ByteBuffer file = ByteBuffer.allocate(6 + 2 + 2 + 4 + 4 + 2 + 4 + 4 * 12 + 6).order(ByteOrder.LITTLE_ENDIAN);
		file.put("CMdliP".getBytes()).putShort((short) 1).putShort((short) Model.VERTEX_TYPE_POSITION_NORMAL).putFloat(0.5f)
				.putFloat(1 / 4096f).putShort((short) 4).putInt(6);
		short[] positions = { -2, -4, 0, 6, -4, 0, -2, 8, 2, 6, 8, 2 };
		// Each vertex is three position shorts followed by the normal (0, 0, 100).
		for (int i = 0; i < 12; i += 3) {
			file.putShort(positions[i]).putShort(positions[i + 1]).putShort(positions[i + 2]).putShort((short) 0).putShort((short) 0)
					.putShort((short) 100);
		}
		// These six byte indices form two triangles over the four vertices.
		file.put(new byte[] { 0, 1, 2, 2, 1, 3 });
		ModelHost.model = file.array();
		Robolectric.buildActivity(ModelHost.class).get();
		// With VBOs on, uploads go to the recording GL, but only once realizeDeferredLoadVBOs runs
		// after the model is loaded.
		VertexBufferObject.setVBOEnabled(true);
		VertexBufferObject.setGL(gl);

		Model model = Model.getModelNamed("testcube.mdl");
		VertexBufferObject.realizeDeferredLoadVBOs();
		Vector<Object[]> uploads = argsOf("glBufferData");
		// The first upload is the vertex array, 4 vertices x 12 bytes = 48; the second is the
		// 6-byte index array.
		assertArrayEquals(new Object[] { GL11.GL_ARRAY_BUFFER, 4 * 12 }, new Object[] { uploads.elementAt(0)[0], uploads.elementAt(0)[1] });
		assertArrayEquals(new Object[] { GL11.GL_ELEMENT_ARRAY_BUFFER, 6 }, new Object[] { uploads.elementAt(1)[0], uploads.elementAt(1)[1] });
		// Raw x -2..6, y -4..8 and z 0..2, halved by the 0.5 scale, give the bounds -1..3, -2..4
		// and 0..1.
		assertArrayEquals(new float[] { -1, 3, -2, 4, 0, 1 },
				new float[] { model.getMinX(), model.getMaxX(), model.getMinY(), model.getMaxY(), model.getMinZ(), model.getMaxZ() }, 0);

		View3D view = new View3D(new Rect.Int(0, 0, 600, 1024));
		Billboard billboard = new Billboard(2, 2, false);
		view.addChild(billboard);
		view.addChild(model);
		view.setCameraTarget(0, 0, 0, false);
		billboard.addAction(new Move3DAction(billboard, 1, 1, 2, 3));
		model.addAction(new Rotation3DAction(model, (float) (Math.PI / 2), 0, 1, 0, 1));
		view.addAction(new MoveCameraAction(view, 1, 0, 0, 20));
		// Two updates of 0.5 s bring each 1 s action to its end, and the assertions read those end
		// values.
		view.update(0.5f);
		view.update(0.5f);
		calls.clear();

		view.render(gl);

		// the view's own transform, the camera, then each child's transform
		Vector<Object[]> matrices = argsOf("glMultMatrixf");
		float[] camera = (float[]) matrices.elementAt(1)[0];
		float[] billboardT = (float[]) matrices.elementAt(2)[0];
		float[] modelT = (float[]) matrices.elementAt(3)[0];
		// The matrix is column-major, so index 14 is z translation, and the camera at z 20 appears
		// as -20.
		assertEquals(-20, camera[14], 1e-5);
		// Indices 12 to 14 hold the billboard's translation, the (1, 2, 3) the Move3DAction
		// targeted.
		assertArrayEquals(new float[] { 1, 2, 3 }, new float[] { billboardT[12], billboardT[13], billboardT[14] }, 1e-5f);
		// a quarter turn about y, at the file's scale 0.5: x goes to -z and z to x
		assertArrayEquals(new float[] { 0, -0.5f, 0.5f, 0 }, new float[] { modelT[0], modelT[2], modelT[8], modelT[10] }, 1e-5f);
		// The model draws its 6 byte indices as triangles from the bound element buffer, starting
		// at offset 0.
		assertArrayEquals(new Object[] { GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, 0 }, argsOf("glDrawElements").lastElement());
	}
}
