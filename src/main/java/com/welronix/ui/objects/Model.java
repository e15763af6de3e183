/*
 * Loads a binary mesh from a raw Android resource into vertex and index buffer objects and draws
 * it as indexed triangles. getModelNamed resolves a name through the models.filemap dictionary,
 * builds the model once per resolved name and caches it; later requests get copies that share its
 * buffers, extents and uid. Positions are stored as 16-bit integers, so scaleFactor is folded into
 * the Object3D scale by setScale and divided back out by the scale getters, keeping callers in
 * world units. doRender sets up and tears down GL client state around each draw.
 */
package com.welronix.ui.objects;

import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Object3D;
import com.welronix.ui.VertexBufferObject;
import com.welronix.util.LittleEndianDataInputStream;
import com.welronix.util.WeakHashtable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Model extends Object3D {
	/**
	 * Vertex format flags combined by OR: three position shorts, plus three normal shorts with
	 * NORMAL and two texture shorts with TEXTURE, giving 6, 12, 10 or 16 bytes per vertex.
	 */
	public static final int VERTEX_TYPE_POSITION = 1;

	public static final int VERTEX_TYPE_NORMAL = 2;

	public static final int VERTEX_TYPE_POSITION_NORMAL = VERTEX_TYPE_POSITION|VERTEX_TYPE_NORMAL;

	public static final int VERTEX_TYPE_TEXTURE = 4;

	public static final int VERTEX_TYPE_POSITION_TEXTURE = VERTEX_TYPE_POSITION|VERTEX_TYPE_TEXTURE;

	public static final int VERTEX_TYPE_POSITION_NORMAL_TEXTURE = VERTEX_TYPE_POSITION_NORMAL|VERTEX_TYPE_TEXTURE;

	/**
	 * Keyed by the resolved file name and used only under the Model.class lock in getModelNamed.
	 */
	private static WeakHashtable cache = new WeakHashtable();
	private static LayoutDictionary nameMap = Layout.getDefaultResources().getChildDictionary("models.filemap",
			false );
	private static Class resourceLoader = Model.class;
	private VertexBufferObject vertexBuffer;
	private VertexBufferObject indexBuffer;
	private int type;
	private int indexCount;
	private int indexType;
	private float textureScaleFactor;
	private float scaleFactor;
	private float minX, maxX, minY, maxY, minZ, maxZ;
	private Model originalModel;
	private String name;

	public Model(Model model) {
		type = model.type;
		vertexBuffer = model.vertexBuffer;
		indexBuffer = model.indexBuffer;
		indexCount = model.indexCount;
		scaleFactor = model.scaleFactor;
		textureScaleFactor = model.textureScaleFactor;
		indexType = model.indexType;
		minX = model.minX;
		maxX = model.maxX;
		minY = model.minY;
		maxY = model.maxY;
		minZ = model.minZ;
		maxZ = model.maxZ;
		originalModel = model;
		name = model.name;
		// Copies share the uid, which doRender compares with lastUID and nextUID to skip state
		// setup and teardown.
		uid = model.uid;
		// Resets the copy to unit logical scale, which stores scaleFactor as the base scale.
		setScale(1.f, 1.f, 1.f);
	}

	/**
	 * True when a short read in native order from bytes 0 then 1 comes out as 256 rather than 1,
	 * that is when the low byte comes first.
	 */
	private static final boolean IS_LITTLE_ENDIAN;
	static {
		ByteBuffer testBuffer = ByteBuffer.allocateDirect(Short.SIZE/Byte.SIZE);
		testBuffer.order(ByteOrder.nativeOrder());
		testBuffer.put((byte)0);
		testBuffer.put((byte)1);
		testBuffer.rewind();
		IS_LITTLE_ENDIAN = (testBuffer.asShortBuffer().get() != 1);
	}

	/**
	 * Read both while loading and in doRender to choose strides, so it must have the same value
	 * when a model is loaded and when it is drawn.
	 */
	public static boolean USE_FLOAT_VERTICES_AND_BYTE_NORMALS = false;

	/**
	 * name keeps the extension while the resource lookup uses the base name, e.g. "ship.mdl"
	 * becomes "ship"; a dot at position 0 is not treated as an extension. Each early return below
	 * leaves the buffers unset, and because it happens inside the try the finally still closes the
	 * stream.
	 */
	private Model(String fileName) {
		this.name = fileName;
		int dotLocation = fileName.lastIndexOf('.');
		if (dotLocation > 0) {
			fileName = fileName.substring(0, dotLocation); 
		}
		ConcreteApplication application = ConcreteApplication.getConcreteApplication();
		
			Resources resources = application.getApplicationContext().getResources();
			InputStream file = resources.openRawResource(resources.getIdentifier(fileName, "raw", application.getPackage()));
			LittleEndianDataInputStream input = new LittleEndianDataInputStream(file);

			try {
				if (input.readByte() == 'C' && input.readByte() == 'M'
						&& input.readByte() == 'd' && input.readByte() == 'l'
						&& input.readByte() == 'i' && input.readByte() == 'P') {
					// After the six signature bytes the little-endian header holds version, vertex
					// format, position scale, texture scale (version 1 only; version 0 uses
					// 1/4096), vertex count and index count.
					short version = input.readShort();
					if (version > 1) {
						System.out.println(fileName + ": Unsupported model version " + version);
						return;
					}

					type = input.readShort();
					scaleFactor = input.readFloat();
					if (version > 0) {
						textureScaleFactor = input.readFloat();
					} else {
						textureScaleFactor = 1.0f/4096.0f;
					}
					short vertexCount = input.readShort();
					indexCount = input.readInt();
					int vertexSize;
					switch (type) {
					case VERTEX_TYPE_POSITION:
						vertexSize = vertexCount * 6;
						break;
					case VERTEX_TYPE_POSITION_NORMAL:
						vertexSize = vertexCount * 12;
						break;
					case VERTEX_TYPE_POSITION_TEXTURE:
						vertexSize = vertexCount * 10;
						break;
					case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
						vertexSize = vertexCount * 16;
						break;
					default:
						System.out.println(fileName + ": Unsupported vertex format: " + type);
						return;
					}

					// More than 256 vertices need 16-bit indices, while up to 256 fit in unsigned
					// bytes; e.g. 300 indices take 300 bytes over 100 vertices and 600 bytes over
					// 1000.
					indexType = (vertexCount > 256) ? GL10.GL_UNSIGNED_SHORT : GL10.GL_UNSIGNED_BYTE;
					int indexSize = (vertexCount > 256) ? Short.SIZE/Byte.SIZE : Byte.SIZE/Byte.SIZE;
					int indexBytes = indexCount * indexSize;
					byte rawVertexData[] = new byte[vertexSize];
					if (input.read(rawVertexData) != vertexSize) {
						System.out.println(fileName + ": Unable to read all vertices");
						return;
					} else {
						byte[] vertexData;
						// Runs on the raw little-endian bytes before any swap or float conversion
						// and before scaleFactor is reset to 1 below, so the extents come out
						// scaled.
						calculateExtents(rawVertexData);
						if (USE_FLOAT_VERTICES_AND_BYTE_NORMALS && (type ==
							VERTEX_TYPE_POSITION_NORMAL_TEXTURE || type == VERTEX_TYPE_POSITION_NORMAL)) {
							// positions become floats, normals bytes, texture coordinates stay shorts
							final int FULL_VIRTUAL_VERTEX_SIZE = (type == VERTEX_TYPE_POSITION_NORMAL) ? 4 * (Float.SIZE / Byte.SIZE) : (3 * (Float.SIZE / Byte.SIZE) + 2 * (Float.SIZE / Byte.SIZE));
							// 20 bytes per vertex (16 without texture): float position at 0, the high
							// byte of each normal at 12, one unused byte at 15, the texture shorts at 16.
							vertexData = new byte[vertexCount * FULL_VIRTUAL_VERTEX_SIZE];
							if (IS_LITTLE_ENDIAN) {
								for (int i = 0; i < vertexCount; i++) {
									final int oldVertexStride = i * (type == VERTEX_TYPE_POSITION_NORMAL ? 12 : 16);
									final int newVertexStride = i * FULL_VIRTUAL_VERTEX_SIZE;
									final short x = (short)(((rawVertexData[oldVertexStride] & 255) | rawVertexData[oldVertexStride + 1] << 8));
									final short y = (short)(((rawVertexData[oldVertexStride + 2 ] & 255) | rawVertexData[oldVertexStride + 3] << 8));
									final short z = (short)(((rawVertexData[oldVertexStride + 4 ] & 255) | rawVertexData[oldVertexStride + 5] << 8));
									// Positions are multiplied by scaleFactor here and stored as
									// little-endian float bits, which is why scaleFactor becomes 1
									// afterwards and setScale no longer applies it.
									final int floatVertexArray[] = { Float.floatToIntBits(x * scaleFactor),
										Float.floatToIntBits(y * scaleFactor), Float.floatToIntBits(z * scaleFactor) };
									for (int ib = 0; ib < 3; ib++) {
										vertexData[newVertexStride + ib * 4 ] = (byte) floatVertexArray[ib];
										vertexData[newVertexStride + ib * 4 + 1 ] = (byte)(floatVertexArray[ib] >>> 8);
										vertexData[newVertexStride + ib * 4 + 2 ] = (byte)(floatVertexArray[ib] >>> 16);
										vertexData[newVertexStride + ib * 4 + 3 ] = (byte)(floatVertexArray[ib] >>> 24);
									}
									// Bytes 7, 9 and 11 are the high bytes of the little-endian
									// normal shorts at offsets 6, 8 and 10, keeping the sign and
									// top eight bits of each.
									vertexData[newVertexStride + 12 ] = rawVertexData[oldVertexStride + 7 ];
									vertexData[newVertexStride + 13 ] = rawVertexData[oldVertexStride + 9 ];
									vertexData[newVertexStride + 14 ] = rawVertexData[oldVertexStride + 11 ];
									// For the textured format the two texture shorts move from
									// offset 12 to offset 16.
									for (int it = 0; type != VERTEX_TYPE_POSITION_NORMAL && it < 4; it++) {
										vertexData[newVertexStride + 16 + it] = rawVertexData[oldVertexStride + 12 + it];
									}
								}
								scaleFactor = 1.0f;
							} else {
								throw new UnsupportedOperationException("Big endian not supported on old devices that force me to rescale vertices " +
										"since all the current known ones are little endian!");
							}
						} else {
							// Every field in the unconverted formats is a 16-bit short, so
							// swapping each byte pair turns the little-endian file data into
							// native order.
							if (!IS_LITTLE_ENDIAN) {
								for (int i = 0; i < vertexSize; i += 2) {
									byte b = rawVertexData[i];
									rawVertexData[i] = rawVertexData[i + 1];
									rawVertexData[i + 1] = b;
								}
							}
							vertexData = rawVertexData;
						}
						vertexBuffer = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(vertexData,
								GL11.GL_STATIC_DRAW), GL11.GL_ARRAY_BUFFER, "Model("+this.name+"):v");
					}
					byte rawIndexData[] = new byte[indexBytes];
					if (input.read(rawIndexData) != indexBytes) {
						System.out.println(fileName + ": Unable to read all indices");
						return;
					}
					// Only 16-bit indices (indexSize 2) need swapping; single-byte indices have no
					// byte order.
					if ((!IS_LITTLE_ENDIAN) && indexSize - 2 == 0) {
						for (int i = 0; i < indexBytes; i += 2) {
							byte b = rawIndexData[i];
							rawIndexData[i] = rawIndexData[i + 1];
							rawIndexData[i + 1] = b;
						}	
					}
					indexBuffer = VertexBufferObject.createBuffer(new VertexBufferObject.BufferDataProvider(rawIndexData,
							GL11.GL_STATIC_DRAW), GL11.GL_ELEMENT_ARRAY_BUFFER, "Model("+this.name+"):i");
					// Stores scaleFactor as the base scale, after any float conversion has already
					// reset it to 1.
					setScale(1.f, 1.f, 1.f);
				} else {
					System.out.println(fileName+" is not a model file.");
					return;
				}
			} catch (IOException ex) {
				System.err.println("Error reading file: "+ex);
			} finally {
				try {
					file.close();
				} catch (IOException ex) {
				}
			}
	}

	/**
	 * Reads the first six bytes of each vertex as little-endian signed shorts whatever the
	 * platform order, then scales the per-axis minimum and maximum by scaleFactor. vertexDataLimit
	 * stops the loop at the last full vertex; with no vertices the minima stay at Short.MAX_VALUE
	 * and the maxima at Short.MIN_VALUE before scaling.
	 */
	private void calculateExtents(byte[] vertexData) {
		final int vertexSize;
		switch (type) {
		case VERTEX_TYPE_POSITION:
			vertexSize = 6;
			break;
		case VERTEX_TYPE_POSITION_NORMAL:
			vertexSize = 12;
			break;
		case VERTEX_TYPE_POSITION_TEXTURE:
			vertexSize = 10;
			break;
		case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
			vertexSize = 16;
			break;
		default:
			throw new IllegalArgumentException("Unsupported model format");
		}
		final int vertexDataLimit = vertexData.length - vertexSize;
		short minxs = Short.MAX_VALUE;
		short minys = Short.MAX_VALUE;
		short minzs = Short.MAX_VALUE;
		short maxxs = Short.MIN_VALUE;
		short maxys = Short.MIN_VALUE;
		short maxzs = Short.MIN_VALUE;
		for (int i = 0; i <= vertexDataLimit; i += vertexSize) {
			final short x = (short)(((vertexData[i] & 255) | vertexData[i + 1] << 8));
			final short y = (short)(((vertexData[i + 2] & 255) | vertexData[i + 3] << 8));
			final short z = (short)(((vertexData[i + 4] & 255) | vertexData[i + 5] << 8));
			if (x < minxs) {
				minxs = x;
			}
			if (x > maxxs) {
				maxxs = x;
			}
			if (y < minys) {
				minys = y;
			}
			if (y > maxys) {
				maxys = y;
			}
			if (z < minzs) {
				minzs = z;
			}
			if (z > maxzs) {
				maxzs = z;
			}
		}
		minX = minxs * scaleFactor;
		maxX = maxxs * scaleFactor;
		minY = minys * scaleFactor;
		maxY = maxys * scaleFactor;
		minZ = minzs * scaleFactor;
		maxZ = maxzs * scaleFactor;
	}

	/**
	 * The first request for a resolved name returns the cached instance itself and each later one
	 * a new copy of it. A name absent from the dictionary, or a null dictionary, is used as given.
	 */
	public static Model getModelNamed(String name) {
		synchronized (Model.class) {
			String newName = null;
			if (nameMap != null) {
				newName = nameMap.getString(name);
			}
			if (newName == null) {
				newName = name;
			}
			Model model = null;

			model = (Model)cache.get(newName);
			if (model == null) {
				model = new Model(newName);
				cache.put(newName, model);
			} else {
				model = new Model(model);
			}
			return model;
		}
	}

	public static void setResourceLoader(Class aResourceLoader) {
		if (aResourceLoader == null) {
			throw new NullPointerException("Resource Loader Cannot be Null");
		}
		resourceLoader = aResourceLoader;
	}


	/**
	 * Setup is skipped when uid equals lastUID and teardown when it equals nextUID, so consecutive
	 * draws sharing a uid keep the bound buffer and client state between them.
	 */
	protected void doRender(GL10 gl) {
		if (uid != lastUID) {
			switch (type) {
			case VERTEX_TYPE_POSITION:
				// Position-only vertices carry no texture coordinates, so the array is disabled
				// here and enabled again in teardown.
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				vertexBuffer.bind();
				vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 6, 0);
				break;
			case VERTEX_TYPE_POSITION_TEXTURE:
				// Scales the texture matrix so integer texture coordinates map to the usual range;
				// with the default 1/4096 a stored 4096 becomes 1.0. The matrix mode stays
				// GL_TEXTURE until teardown.
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glScalef(textureScaleFactor, textureScaleFactor, textureScaleFactor);
				vertexBuffer.bind();
				vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, 10, 6);
				vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 10, 0);
				break;
			case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glScalef(textureScaleFactor, textureScaleFactor, textureScaleFactor);
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				vertexBuffer.bind();
				if (USE_FLOAT_VERTICES_AND_BYTE_NORMALS) {
					// 20-byte stride of the converted textured layout; without texture it is 16.
					final int singleVertexStride = (3 * (Float.SIZE / Byte.SIZE) + 2 * (Float.SIZE / Byte.SIZE));
					vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, singleVertexStride, 16 );
					vertexBuffer.glNormalPointer(GL10.GL_BYTE, singleVertexStride, 12);
					vertexBuffer.glVertexPointer(3, GL10.GL_FLOAT, singleVertexStride, 0);
				} else {
					vertexBuffer.glTexCoordPointer(2, GL10.GL_SHORT, 16, 12);
					vertexBuffer.glNormalPointer(GL10.GL_SHORT, 16, 6);
					vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 16, 0);
				}
				break;
			case VERTEX_TYPE_POSITION_NORMAL:
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				vertexBuffer.bind();
				if (USE_FLOAT_VERTICES_AND_BYTE_NORMALS) {
					vertexBuffer.glNormalPointer(GL10.GL_BYTE, 16, 12);
					vertexBuffer.glVertexPointer(3, GL10.GL_FLOAT, 16, 0);
				} else {
					vertexBuffer.glNormalPointer(GL10.GL_SHORT, 12, 6);
					vertexBuffer.glVertexPointer(3, GL10.GL_SHORT, 12, 0);
				}
				break;
			default:
				System.out.println("-[CSModel doRender]: Unsupported format");
			}
		}
		indexBuffer.glDrawElements(GL10.GL_TRIANGLES, indexCount, indexType, 0);
		if (uid != nextUID) {
			switch (type) {
			case VERTEX_TYPE_POSITION:
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				vertexBuffer.unbind();
				break;
			case VERTEX_TYPE_POSITION_NORMAL:
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				vertexBuffer.unbind();
				break;
			case VERTEX_TYPE_POSITION_NORMAL_TEXTURE:
				gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				// falls through
			case VERTEX_TYPE_POSITION_TEXTURE:
				// When setup was skipped the mode is still GL_MODELVIEW, so it is switched before
				// the reciprocal scale undoes the texture scale applied by this or an earlier
				// draw.
				if (uid == lastUID) {
					gl.glMatrixMode(GL10.GL_TEXTURE);
				}
				gl.glScalef(1/textureScaleFactor, 1/textureScaleFactor, 1/textureScaleFactor);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				vertexBuffer.unbind();
			}
		} else if ((type & VERTEX_TYPE_TEXTURE) != 0) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
	}
	public VertexBufferObject getIndexBuffer() {
		return indexBuffer;
	}
	public float getMaxX() {
		return maxX;
	}
	public float getMaxY() {
		return maxY;
	}
	public float getMaxZ() {
		return maxZ;
	}
	public float getMinX() {
		return minX;
	}
	public float getMinY() {
		return minY;
	}
	public float getMinZ() {
		return minZ;
	}
	/**
	 * Returns the logical scale given to setScale, without the scaleFactor folded into the base
	 * scale.
	 */
	public float getScaleX() {
		return super.getScaleX()/scaleFactor;
	}
	public float getScaleY() {
		return super.getScaleY()/scaleFactor;
	}
	public float getScaleZ() {
		return super.getScaleZ()/scaleFactor;
	}
	public int getType() {
		return type;
	}
	public VertexBufferObject getVertexBuffer() {
		return vertexBuffer;
	}
	/**
	 * Divided by scaleFactor, the inverse of what setScale multiplies in.
	 */
	public void setAnchorPoint(float x, float y, float z) {
		super.setAnchorPoint(x/scaleFactor, y/scaleFactor, z/scaleFactor);
	}
	public void setScale(float x, float y, float z) {
		super.setScale(x*scaleFactor, y*scaleFactor, z*scaleFactor);
	}
	/**
	 * Takes the 3x3 matrix in row-major argument order (m11 m12 m13 is the first row) and writes
	 * it into the column-major t with scaleFactor folded into every entry; translation entries are
	 * left alone.
	 */
	public void setTransformArbitrarily(float m11, float m12, float m13, float m21,
			float m22, float m23, float m31, float m32, float m33) {
		t[0] = m11*scaleFactor;
		t[1] = m21*scaleFactor;
		t[2] = m31*scaleFactor;
		t[4] = m12*scaleFactor;
		t[5] = m22*scaleFactor;
		t[6] = m32*scaleFactor;
		t[8] = m13*scaleFactor;
		t[9] = m23*scaleFactor;
		t[10] = m33*scaleFactor;
	}
	/**
	 * Moves the object along its own axes. The base scale is set to the logical scale for the
	 * recompute, so t holds rotation times logical scale and the offset is in world units; e.g.
	 * with no rotation and unit scale, (1, 0, 0) moves X by exactly 1 whatever scaleFactor is.
	 * setScale then folds scaleFactor back in.
	 */
	public void translateObject(float x, float y, float z) {
		final float scaleX = getScaleX();
		final float scaleY = getScaleY();
		final float scaleZ = getScaleZ();
		super.setScale(scaleX, scaleY, scaleZ);
		recomputeTransformation();
		setPosition(getX() + t[0] * x + t[4] * y + t[8] * z, getY() + t[1] * x + t[5] * y + t[9] * z,
				getZ() + t[2] * x + t[6] * y + t[10] * z);
		setScale(scaleX, scaleY, scaleZ);
	}
}
