package com.welronix.system;

import com.welronix.util.Point;
import com.welronix.util.Size;

/**
 * Places an item by an alignment value, with the bits LayoutDictionary.getAlignmentValue gives:
 * (alignment &amp; 3) is 0 LEFT, 1 RIGHT, 2 HCENTER and (alignment &amp; 0x30) is 0 TOP, 16 BOTTOM,
 * 32 VCENTER; 34 centres on both axes.
 */
public class AnchorAlignment
{
	/**
	 * The left edge of an item of the given width anchored at x: x, x - width or x - width / 2.
	 */
	public static int alignX(int x, int width, int alignment) {
		switch (alignment & 3) {
		case 1: return x - width;
		case 2: return x - width / 2;
		default: return x;
		}
	}

	/**
	 * The top edge of an item of the given height anchored at y: y, y - height or y - height / 2.
	 */
	public static int alignY(int y, int height, int alignment) {
		switch (alignment & 0x30) {
		case 16: return y - height;
		case 32: return y - height / 2;
		default: return y;
		}
	}

	/**
	 * A new point: the top left of item placed inside container by alignment.
	 */
	public static Point align(Size item, Size container, int alignment) {
		return align(item.getWidth(), item.getHeight(), container.getWidth(), container.getHeight(), alignment, new Point.Int(0, 0));
	}

	/**
	 * Sets out to the top left of a width by height item placed inside a containerWidth by
	 * containerHeight area by alignment, and returns it.
	 */
	public static Point align(int width, int height, int containerWidth, int containerHeight, int alignment, Point out) {
		out.set(alignX(0, width - containerWidth, alignment), alignY(0, height - containerHeight, alignment));
		return out;
	}
}
