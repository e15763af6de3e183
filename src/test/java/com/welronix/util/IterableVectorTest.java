package com.welronix.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * Listeners remove themselves and others while a notification walks the vector.
 */
public class IterableVectorTest
{
	private static IterableVector of(String... items)
	{
		IterableVector v = new IterableVector();
		for (String s : items)
			v.addElement(s);
		return v;
	}

	@Test
	public void forwardWalkSeesChangesMadeDuringIt()
	{
		IterableVector v = of("a", "b", "c", "d");
		Vector seen = new Vector();
		IterableVector.Enumerator e = v.objectEnumerator();
		while (e.hasMoreElements())
		{
			Object item = e.nextElement();
			seen.addElement(item);
			if (item.equals("b"))
			{
				v.removeElement("b"); // the current one removes itself
				v.removeElement("c"); // and one not reached yet
				v.insertElementAt("z", 0); // before the cursor: not visited
				v.addElement("e"); // after it: visited
			}
			if (item.equals("d"))
			{
				// a nested walk over the same vector does not disturb the outer one
				IterableVector.Enumerator inner = v.objectEnumerator();
				while (inner.hasMoreElements())
					if (inner.nextElement().equals("z"))
						v.removeElementAt(0);
				inner.finishEnumeration();
			}
		}
		e.finishEnumeration();
		assertEquals(of("a", "b", "d", "e"), seen);
		assertEquals(of("a", "d", "e"), v);
	}

	@Test
	public void reverseWalkSkipsRemovedAndKeepsItsPlace()
	{
		IterableVector v = of("a", "b", "c", "d");
		Vector seen = new Vector();
		IterableVector.Enumerator e = v.reverseObjectEnumerator();
		while (e.hasMoreElements())
		{
			Object item = e.nextElement();
			seen.addElement(item);
			if (item.equals("c"))
			{
				v.removeElement("d"); // already visited
				v.removeElement("c"); // the current one
				v.removeElement("a"); // not reached yet
				v.insertElementAt("y", 0); // still ahead of the cursor
			}
		}
		e.finishEnumeration();
		assertEquals(of("d", "c", "b", "y"), seen);
	}
}
