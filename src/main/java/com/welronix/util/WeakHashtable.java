package com.welronix.util;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * A cache table whose values are held weakly: a value nothing else refers to may be collected,
 * and get() then returns null for its key.
 */
public class WeakHashtable
{
	private final Hashtable<Object, WeakReference<Object>> table = new Hashtable<Object, WeakReference<Object>>();

	public synchronized Object get(Object key) {
		WeakReference<Object> ref = table.get(key);
		Object value = ref == null ? null : ref.get();
		if (ref != null && value == null) {
			table.remove(key);
		}
		return value;
	}

	/**
	 * @return the previous value for key, or null
	 */
	public synchronized Object put(Object key, Object value) {
		WeakReference<Object> old = table.put(key, new WeakReference<Object>(value));
		return old == null ? null : old.get();
	}
}
