package com.welronix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rect rules sizeToFit, the burn area and image clipping rest on.
 */
public class RectTest
{
	@Test
	public void unionFromTheOriginCoversEveryChild()
	{
		// as View.sizeToFit: start from (0,0,0,0) and add each child's rect
		Rect r = new Rect.Int(0, 0, 0, 0);
		r.union(Rect.makeRect(-20, 10, 100, 30));
		r.union(Rect.makeRect(50.5f, 5, 10, 60));
		assertEquals(Rect.makeRect(-20, 0, 100, 65), r);
		assertEquals(80, r.rightEdge());
	}

	@Test
	public void negativeInsetGrowsAroundThePosition()
	{
		// as Anthill.burn: a zero rect moved to the touch and inset by -10 on each side
		Rect burn = new Rect.Int(Rect.RECT_ZERO);
		burn.setPosition(Point.makePoint(100, 50));
		burn.inset(Insets.makeInsets(-10, -10, -10, -10));
		assertEquals(Rect.makeRect(90, 40, 20, 20), burn);
		assertEquals(Rect.RECT_ZERO, Rect.makeRect(0, 0, 0, 0));

		Rect r = Rect.makeRect(0, 0, 100, 50);
		r.inset(Insets.makeInsets(1, 2, 3, 4)); // left, right, top, bottom
		assertEquals(Rect.makeRect(1, 3, 97, 43), r);
	}

	@Test
	public void intersectKeepsTheOverlap()
	{
		Rect clip = Rect.makeRect(0, 0, 100, 100);
		Rect image = Rect.makeRect(80, -10, 40, 40);
		assertTrue(clip.doesIntersect(image));
		image.intersect(clip);
		assertEquals(Rect.makeRect(80, 0, 20, 30), image);

		// edges that only touch don't overlap; a rect wholly inside does
		assertFalse(clip.doesIntersect(100, 0, 10, 10));
		assertTrue(clip.contains(Rect.makeRect(10, 10, 90, 90)));
		assertFalse(clip.contains(Rect.makeRect(10, 10, 91, 90)));
		assertTrue(clip.contains(Point.makePoint(0, 99.5f)));
		assertFalse(clip.contains(Point.makePoint(100, 0)));
	}
}
