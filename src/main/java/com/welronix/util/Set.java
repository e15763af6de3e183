package com.welronix.util;

import java.util.HashSet;

/**
 * A set of objects, each held once by equals() (identity for classes that don't override it).
 */
public class Set
{
	private final HashSet<Object> items = new HashSet<Object>();

	public void add(Object o) {
		items.add(o);
	}

	public boolean contains(Object o) {
		return items.contains(o);
	}

	public void clear() {
		items.clear();
	}
}
