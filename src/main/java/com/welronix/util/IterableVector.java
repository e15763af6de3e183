package com.welronix.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Vector whose enumerators stay valid while the vector changes during the walk: an element
 * removed before it is reached is skipped, and elements shift under a live enumerator without
 * being visited twice. Enumerations may nest. finishEnumeration() releases an enumerator; one
 * that has reported no more elements is released already. It is a raw Vector, so callers can
 * assign it to a Vector of their element type.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class IterableVector extends Vector
{
	private final ArrayList<Enumerator> enumerators = new ArrayList<Enumerator>();

	public synchronized Enumerator objectEnumerator() {
		return register(new Enumerator(0, true));
	}

	/**
	 * Walks from the last element to the first.
	 */
	public synchronized Enumerator reverseObjectEnumerator() {
		return register(new Enumerator(size() - 1, false));
	}

	private Enumerator register(Enumerator e) {
		enumerators.add(e);
		return e;
	}

	// Vector.removeElement removes through removeElementAt, so it is covered here as well.
	public synchronized void removeElementAt(int index) {
		super.removeElementAt(index);
		for (int i = 0; i < enumerators.size(); i++) {
			Enumerator e = enumerators.get(i);
			if (e.forward ? index < e.index : index <= e.index) {
				e.index--;
			}
		}
	}

	public synchronized void insertElementAt(Object element, int index) {
		super.insertElementAt(element, index);
		for (int i = 0; i < enumerators.size(); i++) {
			Enumerator e = enumerators.get(i);
			if (e.forward ? index < e.index : index <= e.index) {
				e.index++;
			}
		}
	}

	public synchronized void removeAllElements() {
		super.removeAllElements();
		for (int i = 0; i < enumerators.size(); i++) {
			Enumerator e = enumerators.get(i);
			e.index = e.forward ? 0 : -1;
		}
	}

	public class Enumerator implements Enumeration<Object>
	{
		/** The index of the next element to return. */
		int index;
		final boolean forward;

		Enumerator(int index, boolean forward) {
			this.index = index;
			this.forward = forward;
		}

		public boolean hasMoreElements() {
			synchronized (IterableVector.this) {
				boolean more = forward ? index < size() : index >= 0;
				if (!more) {
					finishEnumeration();
				}
				return more;
			}
		}

		public Object nextElement() {
			synchronized (IterableVector.this) {
				Object element = elementAt(index);
				index += forward ? 1 : -1;
				return element;
			}
		}

		public void finishEnumeration() {
			synchronized (IterableVector.this) {
				enumerators.remove(this);
			}
		}
	}
}
