/*
 * Parses a binary property list held fully in memory. Each constructor ends in init with a byte
 * array and its length. init checks the header, reads the 32-byte trailer at the end, then reads
 * the offset table the trailer points to, and loads the object graph from the top object. The
 * offset field is a cursor shared by every read method, and loadObject resets it from the offset
 * table for each object it parses. Parsed objects are cached by index, so shared references
 * resolve to the same Java object, and the byte array is dropped once parsing succeeds.
 */
package com.welronix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads binary property lists ("bplist00"). Dates become java.util.Date objects, data becomes byte arrays, arrays and sets become Vectors and
 * dictionaries become Hashtables with String keys.
 */
public class PropertyList
{
	// milliseconds between the Unix epoch and January 1, 2001 00:00:00 GMT, the property list epoch
	private static final long DATE_OFFSET = 978307200000L;

	/**
	 * Holds the whole file during parsing and is set to null after a successful parse.
	 */
	private byte[] data;

	/**
	 * Read cursor into data; every read helper advances it by the bytes it consumed.
	 */
	private int offset;

	private Object root;

	public PropertyList(InputStream in) throws IOException
	{
		int bufSize = 16384;
		byte[] buf = new byte[bufSize];
		int total = 0;
		int read;
		try
		{
			do
			{
				// allocate bigger buffer if required
				if (buf.length == total)
				{
					// Growing before the read keeps the requested length above zero, so read
					// returns -1 only at end of stream and never 0 on a full buffer. Starting from
					// 16384, the first growth to 32768 happens once 16384 bytes are in.
					bufSize *= 2;
					byte[] temp = new byte[bufSize];
					System.arraycopy(buf, 0, temp, 0, total);
					buf = temp;
				}

				// read from stream
				read = in.read(buf, total, buf.length - total);

				// increase offset counters
				if (read >= 0)
				{
					total += read;
				}
			}
			while (read >= 0);
		}
		finally
		{
			// Closes the stream in every case, including when reading fails.
			in.close();
		}

		// Parse the file once we have it
		init(buf, total);
	}

	public PropertyList(InputStream in, long len) throws IOException
	{
		byte[] buf = new byte[(int) len];
		int total = 0;
		int read;
		try
		{
			do
			{
				// Loops because read may return fewer bytes than asked; it stops at end of stream
				// or once len bytes are in.
				read = in.read(buf, total, (int) (len - total));
				if (read >= 0)
				{
					total += read;
				}
			}
			while (read >= 0 && total < len);
		}
		finally
		{
			in.close();
		}

		// A stream that ends early leaves total below len and is rejected here.
		if (len != total)
		{
			throw new IOException("InputStream ended sooner than expected!");
		}

		init(buf, len);
	}

	public PropertyList(byte[] buf) throws IOException
	{
		init(buf, buf.length);
	}

	public PropertyList(byte[] buf, long len) throws IOException
	{
		init(buf, len);
	}

	private void init(byte[] buf, long len) throws IOException
	{
		try
		{
			this.data = buf;
			if (buf[0] != 'b' || buf[1] != 'p' || buf[2] != 'l' || buf[3] != 'i' || buf[4] != 's' || buf[5] != 't' || buf[6] != '0' || buf[7] != '0')
			{
				throw new IOException("Unsupported file format.");
			}

			// The trailer is the last 32 bytes, and its offset-size byte lies 26 bytes from the
			// end. For len = 200 the cursor lands at 174, the two size bytes are 174 and 175, and
			// the three 8-byte fields fill 176 to 199.
			offset = (int) (8 + len - 32 - 2); // trailer: offset size and reference size

			int offsetSize = (int) (data[offset++]);
			int refSize = (int) (data[offset++]);

			long objectCount = readLong(8);
			if (objectCount > Integer.MAX_VALUE)
			{
				throw new IOException("Property lists with more than 2 billion objects are not supported.");
			}

			long topObject = readLong(8);
			long tableOffset = readLong(8);
			// The offset table sits where the trailer says, with one entry of offsetSize bytes per
			// object.
			offset = (int) tableOffset;

			checkAvailable(objectCount, offsetSize);
			long[] table = readOffsetTable(offsetSize, (int) objectCount);
			Object[] objs = new Object[(int) objectCount];
			this.root = loadObject((int) topObject, objs, table, refSize);
			this.data = null;
		}
		catch (IOException ex)
		{
			// IOExceptions pass through unchanged. Any other failure, such as an index past the
			// array end or an unsupported read size, becomes a generic IOException.
			throw ex;
		}
		catch (Throwable t)
		{
			// ArrayIndexOutOfBounds, generally
			throw new IOException("Unexpected exception while reading property list. File is most likely corrupt.");
		}
	}

	// makes sure that count items of unitSize bytes each can still be read from the data
	private void checkAvailable(long count, long unitSize) throws IOException
	{
		// A unit size of 0 is counted as 1. With offset 90 in a 100-byte array, 6 units of 2 bytes
		// need 12 but only 10 remain, so this throws.
		if (count < 0 || offset < 0 || count * Math.max(unitSize, 1) > data.length - offset)
		{
			throw new IOException("Length or count exceeds the size of the property list.");
		}
	}

	private int intPow(int base, int pow)
	{
		// Exponentiation by squaring. For intPow(2, 3), result becomes 2, base is squared to 4,
		// then result becomes 8.
		int result = 1;
		while (pow != 0)
		{
			if ((pow % 2) == 0)
			{
				base *= base;
				pow /= 2;
			}
			else
			{
				result *= base;
				pow--;
			}
		}
		return result;
	}

	private Object loadObject(int obj, Object[] table, long[] offsets, int refSizeIn) throws IOException
	{
		// Returns the cached object for an index already loaded; entries that loaded as null are
		// parsed again on each reference.
		if (table[obj] != null)
		{
			return table[obj];
		}

		offset = (int) offsets[obj];
		// The byte widens with its sign, but masking with 0xF0 below still yields the high nibble,
		// so markers from 0x80 up reach their cases.
		int marker = (int) data[offset++];

		// The high nibble picks the type and the low nibble carries a size or count.
		switch (marker & 0xF0)
		{
			case 0: // 0000 TTTT
				switch (marker)
				{
					case 0x00:
					{
						table[obj] = null;
						break;
					}
					case 0x08:
					{
						table[obj] = Boolean.FALSE;
						break;
					}
					case 0x09:
					{
						table[obj] = Boolean.TRUE;
						break;
					}
					case 0x0F:
					{
						// Filler byte; ignored.
						break;
					}
					default:
					{
						System.err.println("Unknown marker code in plist: " + marker + ". Ignoring.");
					}
				}
				break;

			case 0x10:
			{
				// The low nibble is a power of two, so marker 0x13 means an 8-byte integer.
				int n = intPow(2, (marker & 0xF));
				if (n > 8)
				{
					System.err.println("Integer of size " + n + " are not supported. Treating as 0.");
					table[obj] = new Integer(0);
				}
				else
				{
					long v = readLong(n);
					// Sizes 1 to 4 are read unsigned, so a 4-byte 0xFFFFFFFF becomes the Long
					// 4294967295; only 8-byte values can be negative.
					if (v <= Integer.MAX_VALUE && v >= Integer.MIN_VALUE)
					{
						table[obj] = new Integer((int) v);
					}
					else
					{
						table[obj] = new Long(v);
					}
				}
				break;
			}

			case 0x20:
			{
				// Marker 0x22 reads a 4-byte float and 0x23 an 8-byte double.
				int num = intPow(2, (marker & 0x0F));
				switch (num)
				{
					case 4:
					{
						int v = readInt();
						table[obj] = new Float(Float.intBitsToFloat(v));
						break;
					}
					case 8:
					{
						long v = readLong(8);
						table[obj] = new Double(Double.longBitsToDouble(v));
						break;
					}
					default:
					{
						// Only 4- and 8-byte reals are supported; others are treated as 0.0.
						System.err.println("Reals of length " + num + " are not supported. Treating as 0.0f");
						table[obj] = new Float(0.0f);
					}
				}
				break;
			}

			case 0x30:
			{
				if (marker != 0x33)
				{
					// Only 8-byte dates are supported.
					System.err.println("Unsupported date length " + (marker & 0x0F) + "; treating as if January 1, 2001 00:00:00 GMT");
					table[obj] = new Date(DATE_OFFSET);
				}
				else
				{
					double seconds = Double.longBitsToDouble(readLong(8));
					// The stored value is seconds, as a double, from the property-list epoch. A
					// value of 1.5 becomes 1500 ms plus DATE_OFFSET, and fractions of a
					// millisecond are truncated.
					long javaDate = (long) (seconds * 1000) + DATE_OFFSET;
					table[obj] = new Date(javaDate);
				}
				break;
			}

			case 0x40:
			{
				int len = (marker & 0x0F);
				// A low nibble of 0xF means the length follows as its own integer object, read by
				// readVariableLengthLong. Otherwise the nibble is the length, so marker 0x43 means
				// 3 bytes.
				if (len == 0x0F)
				{
					len = (int) readVariableLengthLong();
				}
				checkAvailable(len, 1);
				byte[] bytes = new byte[len];
				System.arraycopy(data, offset, bytes, 0, len);
				offset += len;
				table[obj] = bytes;
				break;
			}

			case 0x50:
			{
				int len = (marker & 0x0F);
				if (len == 0x0F)
				{
					len = (int) readVariableLengthLong();
				}
				checkAvailable(len, 1);
				table[obj] = new String(data, offset, len, "US-ASCII");
				offset += len;
				break;
			}

			case 0x60:
			{
				int len = (marker & 0x0F);
				if (len == 0x0F)
				{
					len = (int) readVariableLengthLong();
				}
				checkAvailable(len, 2);
				// The length counts 2-byte units, so marker 0x62 takes 4 bytes.
				table[obj] = new String(data, offset, len * 2, "UTF-16BE");
				offset += len * 2;
				break;
			}

			case 0x80:
			{
				// UIDs are not supported and are treated as 0.
				System.err.println("UID in file - UIDs are not supported. Treating as 0");
				table[obj] = new Integer(0);
				break;
			}

			// Arrays and sets both become a Vector that holds the children in file order.
			case 0xA0:
			case 0xC0:
			{
				int cnt = (marker & 0xF); // count of object references
				if (cnt == 0x0F)
				{
					cnt = (int) readVariableLengthLong();
				}
				checkAvailable(cnt, refSizeIn);
				// All child references are read before any child is loaded, because loading resets
				// the shared offset cursor.
				int[] childRefs = new int[cnt];
				for (int i = 0; i < cnt; i++)
				{
					childRefs[i] = (int) readLong(refSizeIn);
				}
				Vector<Object> children = new Vector<Object>(cnt);
				// The Vector is cached before its children load. A child that refers back to this
				// object then gets the same, partly filled Vector instead of recursing again.
				table[obj] = children;
				for (int i = 0; i < cnt; i++)
				{
					children.addElement(loadObject(childRefs[i], table, offsets, refSizeIn));
				}
				break;
			}

			case 0xD0:
			{
				int cnt = (marker & 0xF); // count of object references
				if (cnt == 0x0F)
				{
					cnt = (int) readVariableLengthLong();
				}
				// Each entry has one key reference and one value reference, hence twice refSizeIn
				// per entry.
				checkAvailable(cnt, 2L * Math.max(refSizeIn, 1));
				// The layout is all key references first, then all value references.
				int[] keyRefs = new int[cnt];
				for (int i = 0; i < cnt; i++)
				{
					keyRefs[i] = (int) readLong(refSizeIn);
				}
				int[] valRefs = new int[cnt];
				for (int i = 0; i < cnt; i++)
				{
					valRefs[i] = (int) readLong(refSizeIn);
				}
				Hashtable<String, Object> children = makeHashtableOfCapacity(cnt);
				table[obj] = children;
				for (int i = 0; i < cnt; i++)
				{
					loadObject(keyRefs[i], table, offsets, refSizeIn);
				}
				for (int i = 0; i < cnt; i++)
				{
					loadObject(valRefs[i], table, offsets, refSizeIn);
				}
				// Entries are built from the cache after everything has loaded. Keys that are not
				// Strings are dropped, and a repeated key keeps the later value.
				for (int i = 0; i < cnt; i++)
				{
					Object key = table[keyRefs[i]];
					if (key instanceof String)
					{
						children.put((String) key, table[valRefs[i]]);
					}
				}
				break;
			}
			default:
			{
				System.err.println("Unsupported marker byte: " + marker + ". Ignoring.");
			}
		}
		return table[obj];
	}

	private int readInt() throws IOException
	{
		// Big-endian, with the first byte most significant; it is used only for 4-byte reals.
		int ret = ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
		offset += 4;
		return ret;
	}

	private long readLong(int size) throws IOException
	{
		// Big-endian over size bytes: bytes 0x01 0x02 with size 2 give 258. Only size 8 can yield
		// a negative result.
		long ret;
		switch (size)
		{
			case 1:
				ret = (data[offset] & 0xFFL);
				break;
			case 2:
				ret = ((data[offset] & 0xFFL) << 8) | (data[offset + 1] & 0xFFL);
				break;
			case 3:
				ret = ((data[offset] & 0xFFL) << 16) | ((data[offset + 1] & 0xFFL) << 8) | (data[offset + 2] & 0xFFL);
				break;
			case 4:
				ret = ((data[offset] & 0xFFL) << 24) | ((data[offset + 1] & 0xFFL) << 16) | ((data[offset + 2] & 0xFFL) << 8) | (data[offset + 3] & 0xFFL);
				break;
			case 5:
				ret = ((data[offset] & 0xFFL) << 32) | ((data[offset + 1] & 0xFFL) << 24) | ((data[offset + 2] & 0xFFL) << 16) | ((data[offset + 3] & 0xFFL) << 8)
						| (data[offset + 4] & 0xFFL);
				break;
			case 6:
				ret = ((data[offset] & 0xFFL) << 40) | ((data[offset + 1] & 0xFFL) << 32) | ((data[offset + 2] & 0xFFL) << 24) | ((data[offset + 3] & 0xFFL) << 16)
						| ((data[offset + 4] & 0xFFL) << 8) | (data[offset + 5] & 0xFFL);
				break;
			case 7:
				ret = ((data[offset] & 0xFFL) << 48) | ((data[offset + 1] & 0xFFL) << 40) | ((data[offset + 2] & 0xFFL) << 32) | ((data[offset + 3] & 0xFFL) << 24)
						| ((data[offset + 4] & 0xFFL) << 16) | ((data[offset + 5] & 0xFFL) << 8) | (data[offset + 6] & 0xFFL);
				break;
			case 8:
				ret = ((data[offset] & 0xFFL) << 56) | ((data[offset + 1] & 0xFFL) << 48) | ((data[offset + 2] & 0xFFL) << 40) | ((data[offset + 3] & 0xFFL) << 32)
						| ((data[offset + 4] & 0xFFL) << 24) | ((data[offset + 5] & 0xFFL) << 16) | ((data[offset + 6] & 0xFFL) << 8) | (data[offset + 7] & 0xFFL);
				break;
			default:
				// Sizes outside 1 to 8 throw, and inside init this becomes an IOException.
				throw new IllegalArgumentException("readInteger: Unsupported length: " + size);
		}
		offset += size;
		return ret;
	}

	private long[] readOffsetTable(int offsetIntSize, int tableLen) throws IOException
	{
		// Reads entries one after another from the current cursor, which init has placed at the
		// table offset.
		long[] offsets = new long[tableLen];
		for (int i = 0; i < tableLen; i++)
		{
			offsets[i] = readLong(offsetIntSize);
		}
		return offsets;
	}

	// reads an integer object (marker 0x1N) that holds a length
	private long readVariableLengthLong() throws IOException
	{
		// Bytes 0x10 0x14 are a 1-byte integer object with value 20. Any other type nibble yields
		// 0.
		int marker = data[offset++];
		long retval;
		if ((marker & 0xF0) != 0x10)
		{
			System.err.println("Got an int that's not an int - assuming it's 0");
			retval = 0;
		}
		else
		{
			int n = intPow(2, (marker & 0xF));
			if (n > 8)
			{
				System
						.err.println("Integer of size " + n
								+ " are not supported. Treating as 0.");
				retval = 0;
			}
			else
			{
				retval = readLong(n);
			}
		}
		return retval;
	}

	public Object getRootObject()
	{
		// Null when the top object is the 0x00 marker or a marker that loads no value.
		return root;
	}

	protected Hashtable<String, Object> makeHashtableOfCapacity(int capacity)
	{
		// Subclasses can override this to supply their own Hashtable for every dictionary.
		return new Hashtable<String, Object>(capacity);
	}

}
