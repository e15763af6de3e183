package com.welronix.util;

import java.util.HashMap;

/**
 * A table keyed by int.
 */
public class IntHashtable
{
	private final HashMap<Integer, Object> table = new HashMap<Integer, Object>();

	public synchronized Object get(int key) {
		return table.get(key);
	}

	/**
	 * @return the previous value for key, or null
	 */
	public synchronized Object put(int key, Object value) {
		return table.put(key, value);
	}
}
