package com.welronix.system.layout;

import java.util.Enumeration;

/**
 * A dictionary holding the entries of base with those of overrides merged over them: a key in
 * both gives the overrides' value, except that two dictionaries under the same key are merged
 * the same way. Neither source is changed (base may be the shared, unchangeable empty dictionary).
 */
@SuppressWarnings("unchecked")
public class InheritanceLayoutDictionary extends LayoutDictionary {

    public InheritanceLayoutDictionary(LayoutDictionary base, LayoutDictionary overrides) {
        super(base.size() + overrides.size());
        putAll(base);
        for (Enumeration<?> keys = overrides.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            Object value = overrides.get(key);
            Object inherited = get(key);
            if (value instanceof LayoutDictionary && inherited instanceof LayoutDictionary) {
                value = new InheritanceLayoutDictionary((LayoutDictionary) inherited, (LayoutDictionary) value);
            }
            put(key, value);
        }
    }
}
