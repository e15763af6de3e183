/*
 * Checks PropertyList against two sources of binary property lists: bytes made by an outside
 * standard writer, given as hex, and bytes PropertyListWriter writes from a Hashtable shaped like
 * saved preferences. Each test reads the root with getRootObject and compares value by value,
 * expecting dictionaries as Hashtable, arrays as Vector, data as byte[] and dates as Date counted
 * from EPOCH.
 */
package com.welronix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * PropertyList reads the binary property lists the raw resources and the saved state use, and
 * PropertyListWriter writes what it reads back.
 */
public class PropertyListTest
{
	// 2001-01-01T00:00:00Z, the property list epoch, in Java milliseconds
	private static final long EPOCH = 978307200000L;

	/**
	 * Made by a standard writer (Python's plistlib, FMT_BINARY) from
	 * {buildname: "full", buildversion: "1.2", maxAnts: 300, big: 5000000000, ratio: 0.5, on: true,
	 * groups: [{w: 480, h: 320}, "x"], blob: <01 02>, when: 2001-01-02T00:00:00Z}.
	 */
	private static final String STANDARD_PLIST = "62706c6973743030d90102030405060708090a0b0c0d0e151617185362696754626c6f62"
			+ "596275696c646e616d655c6275696c6476657273696f6e5667726f757073576d6178416e7473526f6e55726174696f547768656e"
			+ "13000000012a05f2004201025466756c6c53312e32a20f14d210111213516851771101401101e0517811012c09233fe000000000"
			+ "00003340f5180000000000081b1f242e3b424a4d53586164696d707577797c7f8184858e0000000000000101000000000000001900"
			+ "000000000000000000000000000097";

	private static byte[] hex(String s)
	{
		// A leading 01 byte stops BigInteger from dropping leading zero bytes or adding a sign
		// byte; for "00ff" the array becomes 01 00 ff.
		byte[] bytes = new BigInteger("01" + s, 16).toByteArray();
		// Dropping that first byte leaves exactly the bytes the hex spells, 00 ff in that example.
		byte[] result = new byte[bytes.length - 1];
		System.arraycopy(bytes, 1, result, 0, result.length);
		return result;
	}

	@Test
	public void readsAStandardBinaryPlistValueByValue() throws Exception
	{
		Hashtable root = (Hashtable) new PropertyList(hex(STANDARD_PLIST)).getRootObject();
		// Nine keys, one for each entry of the source dictionary in STANDARD_PLIST's comment.
		assertEquals(9, root.size());
		assertEquals("full", root.get("buildname"));
		assertEquals("1.2", root.get("buildversion"));
		// Small integers are expected as Integer, and only the one beyond the int range comes back
		// as Long.
		assertEquals(Integer.valueOf(300), root.get("maxAnts"));
		assertEquals(Long.valueOf(5000000000L), root.get("big"));
		assertEquals(Double.valueOf(0.5), root.get("ratio"));
		assertEquals(Boolean.TRUE, root.get("on"));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) root.get("blob"));
		// The source date is one day, 86400000 ms, past the epoch.
		assertEquals(new Date(EPOCH + 86400000L), root.get("when"));
		Vector groups = (Vector) root.get("groups");
		assertEquals(2, groups.size());
		Hashtable group = (Hashtable) groups.elementAt(0);
		assertEquals(Integer.valueOf(480), group.get("w"));
		assertEquals(Integer.valueOf(320), group.get("h"));
		assertEquals("x", groups.elementAt(1));
	}

	@Test
	public void writerRoundTripsAPreferencesShapedTable() throws Exception
	{
		Hashtable values = new Hashtable();
		// Stored as a Byte, but expected back below as an Integer, as is the Short in the nested
		// list.
		values.put("maxAnts", Byte.valueOf((byte) 120));
		values.put("antsDied", Integer.valueOf(70000));
		values.put("offset", Integer.valueOf(-5));
		values.put("huge", Long.valueOf(-5000000000L));
		values.put("redAggressiveness", Double.valueOf(0.75));
		// Unlike the narrower integer types, a Float is expected back as a Float, not widened to a
		// Double.
		values.put("scale", Float.valueOf(1.5f));
		values.put("musicDisabled", Boolean.TRUE);
		values.put("savedEmail", "player@mail.example");
		values.put("savedName", "Zoë");
		values.put("saved", new Date(EPOCH + 3600000L * 24 * 365));
		values.put("data", new byte[] { -1, 0, 7 });
		Vector list = new Vector();
		// A null element has to survive the trip as null, which keeps the read list three long.
		list.addElement(null);
		list.addElement(Short.valueOf((short) 300));
		list.addElement(new Hashtable());
		Hashtable nested = new Hashtable();
		nested.put("list", list);
		values.put("objects", nested);
		// Over 15 entries, so the table's count goes out as a separate integer.
		for (int i = 0; i < 20; i++)
			values.put("key" + i, Integer.valueOf(i * 1000));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PropertyListWriter.writeObjectToStream(values, out);
		Hashtable read = (Hashtable) new PropertyList(out.toByteArray()).getRootObject();

		// An equal count means no key was dropped or merged, the twenty filler keys included.
		assertEquals(values.size(), read.size());
		assertEquals(Integer.valueOf(120), read.get("maxAnts"));
		assertEquals(Integer.valueOf(70000), read.get("antsDied"));
		assertEquals(Integer.valueOf(-5), read.get("offset"));
		assertEquals(Long.valueOf(-5000000000L), read.get("huge"));
		assertEquals(Double.valueOf(0.75), read.get("redAggressiveness"));
		assertEquals(Float.valueOf(1.5f), read.get("scale"));
		assertEquals(Boolean.TRUE, read.get("musicDisabled"));
		assertEquals("player@mail.example", read.get("savedEmail"));
		assertEquals("Zoë", read.get("savedName"));
		// Compared with the written Date itself, one 365-day year of milliseconds past the epoch.
		assertEquals(values.get("saved"), read.get("saved"));
		assertArrayEquals(new byte[] { -1, 0, 7 }, (byte[]) read.get("data"));
		Vector readList = (Vector) ((Hashtable) read.get("objects")).get("list");
		assertEquals(3, readList.size());
		assertNull(readList.elementAt(0));
		assertEquals(Integer.valueOf(300), readList.elementAt(1));
		assertEquals(new Hashtable(), readList.elementAt(2));
		for (int i = 0; i < 20; i++)
			assertEquals(Integer.valueOf(i * 1000), read.get("key" + i));
	}
}
