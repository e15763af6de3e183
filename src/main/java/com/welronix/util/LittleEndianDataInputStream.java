package com.welronix.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian numbers and NUL-ended UTF-8 strings. Every read that runs out of data
 * throws EOFException.
 */
public class LittleEndianDataInputStream extends FilterInputStream
{
	public LittleEndianDataInputStream(InputStream in) {
		super(in);
	}

	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException {
		return readUnsignedByte() | (readUnsignedByte() << 8);
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readInt() throws IOException {
		return readUnsignedShort() | (readUnsignedShort() << 16);
	}

	public float readFloat() throws IOException {
		return java.lang.Float.intBitsToFloat(readInt());
	}

	/**
	 * Reads a UTF-8 string up to and including its NUL terminator.
	 */
	public String readUTF8() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = readUnsignedByte()) != 0) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * Fills b unless the data ends first.
	 * @return the number of bytes read, -1 when none were left
	 */
	public int read(byte[] b) throws IOException {
		int total = 0;
		while (total < b.length) {
			int n = in.read(b, total, b.length - total);
			if (n < 0) {
				return total == 0 && b.length > 0 ? -1 : total;
			}
			total += n;
		}
		return total;
	}

	/**
	 * Skips exactly n bytes, or throws EOFException when fewer are left.
	 */
	public long skip(long n) throws IOException {
		long left = n;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped > 0) {
				left -= skipped;
			} else {
				readUnsignedByte();
				left--;
			}
		}
		return n;
	}
}
