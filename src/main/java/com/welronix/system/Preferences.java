package com.welronix.system;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.StateSaverException;
import com.welronix.system.saving.Store;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Preferences class allows you to store miscellaneous preferences that
 * are persistent. There are two types of preferences, default and
 * customized:
 * <ul>
 * <li>default preferences are ephemeral; they are only set at runtime and
 * not saved. They are meant to be set at startup and are lost afterwards
 * unless put into the preferences again. See setDefault...
 * <li>customized preferences is where saved preferences go. When an item
 * is set in a preferences object, it stays persistent. See set...
 * </ul>
 * There is a global, shared preference store containing all preferences.
 */
public class Preferences implements Savable
{
	private Hashtable defaults = new Hashtable();
	private Hashtable customized = new Hashtable();
	private boolean dirty;
	
	private static final String SHARED_PREFERENCES_STORE_NAME = "Preferences";
	
	private static Preferences sharedPreferences = null;
	
	/**
	 * Runs once when the class is first used. It loads the saved preferences, or starts empty when
	 * nothing is stored or decoding fails, so getSharedPreferences never returns null.
	 */
	static
	{
		byte data[] = Store.readData(SHARED_PREFERENCES_STORE_NAME);
		if (data != null)
		{
			try
			{
				sharedPreferences = (Preferences)StateSaver.decodeObjectWithData(data);
			}
			catch (StateSaverException sse)
			{
				System.out.println("Error loading preferences: "+sse);
			}
		}
		// Null here means there was no stored data or decoding threw.
		if (sharedPreferences == null)
		{
			sharedPreferences = new Preferences();
		}
		
		// Saving before a pause is the only automatic save. savePreferences writes only when
		// something has changed since the last save.
		ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable()
		{
			public void run()
			{
				sharedPreferences.savePreferences();
			}
		});
	}
	
	/**
	 * A customized value always hides the default for the same key, whatever its type. Removing
	 * the customized value makes the default visible again.
	 */
	private Object getObject(String key)
	{
		Object o = customized.get(key);
		if (o != null)
		{
			return o;
		}
		else
		{
			return defaults.get(key);
		}
	}
	
	/**
	 * @return The globally shared Preferences instance
	 */
	public static Preferences getSharedPreferences()
	{
		return sharedPreferences;
	}
	
	/**
	 * Picks the smallest of Byte, Integer or Long that holds n exactly. For example, 100 becomes a
	 * Byte, 300 an Integer and 5000000000 a Long. A restored boolean therefore comes back as the
	 * same Byte 0 or 1 that set(boolean) stores.
	 */
	private Object makeIntegralNumberOfAppropriateSize(long n)
	{
		Object ret;
		if ((byte)n == n)
		{
			ret = new Byte((byte)n);
		}
		else if ((int)n == n)
		{
			ret = new Integer((int)n);
		}
		else
		{
			ret = new Long(n);
		}
		
		return ret;
	}
	
	// Access methods
	/**
	 * Get a stored boolean. If no preference is stored for this key then the default
	 * value is returned. If no default value is set (see setDefault...) then false
	 * is returned.
	 * @param key Preferences key to search for
	 * @return A boolean value, if it can be found. If no value can be found then 
	 * false is returned.
	 */
	public boolean getBoolean(String key)
	{
		// Any type that getInt maps to 0 reads as false. This includes a String, a Date, a Double
		// of 0.5, and a Long whose low 32 bits are zero, such as 4294967296.
		return getInt(key) != 0;
	}
	/**
	 * Get a stored Date. If no preference is stored for this key then the default
	 * value is returned. If no default value is set (see setDefault...) then null
	 * is returned.
	 * @param key Preferences key to search for
	 * @return A Date value, if it can be found. If no value can be found then 
	 * null is returned.
	 */
	public Date getDate(String key)
	{
		Object o = getObject(key);
		// A key holding any other type yields null, not a conversion.
		return (o instanceof Date) ? (Date)o : null;
	}
	/**
	 * Get a stored double. If no preference is stored for this key then the default
	 * value is returned. If no default value is set (see setDefault...) then 0
	 * is returned.
	 * @param key Preferences key to search for
	 * @return A double value, if it can be found. If no value can be found then 
	 * 0 is returned.
	 */
	public double getDouble(String key)
	{
		// Strings and Dates are not parsed; they give 0.
		double ret = 0;
		Object o = getObject(key);
		if (o != null)
		{
			if (o instanceof Byte)
			{
				ret = ((Byte)o).byteValue();
			}
			else if (o instanceof Integer)
			{
				ret = ((Integer)o).doubleValue();
			}
			else if (o instanceof Long)
			{
				ret = ((Long)o).doubleValue();
			}
			else if (o instanceof Double)
			{
				ret = ((Double)o).doubleValue();
			}
		}
		return ret;
	}
	/**
	 * Get a stored int. If no preference is stored for this key then the default
	 * value is returned. If no default value is set (see setDefault...) then 0
	 * is returned.
	 * @param key Preferences key to search for
	 * @return An int value, if it can be found. If no value can be found then 
	 * 0 is returned.
	 */
	public int getInt(String key)
	{
		int ret = 0;
		Object o = getObject(key);
		
		if (o != null)
		{
			if (o instanceof Byte)
			{
				ret = ((Byte)o).byteValue();
			}
			else if (o instanceof Integer)
			{
				ret = ((Integer)o).intValue();
			}
			else if (o instanceof Long)
			{
				// Keeps only the low 32 bits, so large longs can change sign.
				ret = (int)((Long)o).longValue();
			}
			else if (o instanceof Double)
			{
				// Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. NaN gives 0, and
				// out-of-range values clamp to the int limits.
				ret = ((Double)o).intValue();
			}
		}
		
		return ret;
	}
	/**
	 * Get a stored long. If no preference is stored for this key then the default
	 * value is returned. If no default value is set (see setDefault...) then 0
	 * is returned.
	 * @param key Preferences key to search for
	 * @return A long value, if it can be found. If no value can be found then 
	 * 0 is returned.
	 */
	public long getLong(String key)
	{
		long ret = 0;
		Object o = getObject(key);
		if (o != null)
		{
			if (o instanceof Byte)
			{
				ret = ((Byte)o).byteValue();
			}
			else if (o instanceof Integer)
			{
				ret = ((Integer)o).longValue();
			}
			else if (o instanceof Long)
			{
				ret = ((Long)o).longValue();
			}
			else if (o instanceof Double)
			{
				ret = ((Double)o).longValue();
			}
		}
		
		return ret;
	}
	/**
	 * Get a stored String. If no preference is stored for this key then the default
	 * value is returned.
	 * @param key Preferences key to search for
	 * @return A String value, if it can be found. If no value can be found then 
	 * null is returned.
	 */
	public String getString(String key)
	{
		Object o = getObject(key);
		// Non-string values come back as text, so a boolean reads as "1" or "0".
		return (o == null) ? null : o.toString();
	}
	/**
	 * Implementation of Savable. for internal use only.
	 */
	public void initWithStateSaver(StateSaver saver)
	{
		// Only keys the saver reports as integer, float, string or date are kept; other types are
		// skipped. All loaded values go into customized, because defaults are never saved.
		Vector allKeys = saver.getAllKeys();
		int len = allKeys.size();
		for (int i = 0; i<len; i++)
		{
			String key = (String)allKeys.elementAt(i);
			if (saver.isInteger(key))
			{
				customized.put(key, makeIntegralNumberOfAppropriateSize(saver.getLong(key)));
			}
			else if (saver.isFloat(key))
			{
				customized.put(key, new Double(saver.getDouble(key)));
			}
			else if (saver.isString(key))
			{
				customized.put(key, saver.getString(key));
			}
			else if (saver.isDate(key))
			{
				customized.put(key, saver.getDate(key));
			}
		}
	}
	/**
	 * removes any custom value for the given key
	 * @param key The key of the value to remove
	 */
	public void remove(String key)
	{
		customized.remove(key);
		// Marks the table dirty even when the key was absent, which forces the next save.
		dirty = true;
	}
	/**
	 * Remove all custom preference values
	 */
	public void removeAll()
	{
		customized.clear();
		dirty = true;
	}
	/**
	 * Remove a default value. If no custom value is set for the key, this will
	 * cause getX to return 0 or null. See Preferences class comments
	 * @param key The key whose default value you'd like to remove
	 */
	public void removeDefault(String key)
	{
		// Defaults are never saved, so this does not set dirty.
		defaults.remove(key);
	}
	/**
	 * save the preferences to the store if they are dirty. This happens automatically
	 * before the app gets paused, so you shouldn't worry about calling it yourself
	 */
	public void savePreferences()
	{
		// dirty is cleared only after writeData returns. If encoding or writing throws, the next
		// call tries again.
		if (dirty)
		{
			byte data[] = StateSaver.encodeDataWithRootObject(this).toByteArray();
			// Every instance writes under the shared store name, the same one the static block
			// reads.
			Store.writeData(SHARED_PREFERENCES_STORE_NAME, data);
			dirty = false;
		}
	}
	/**
	 * Implementation of Savable. for internal use only.
	 */
	public void saveState(StateSaver saver)
	{
		// Only customized values are written; defaults are left out by design.
		Enumeration e = customized.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			Object o = customized.get(key);
			
			// The set methods only store these six types, so each stored value matches one branch.
			// Hashtable cannot hold null values, so o is never null here.
			if (o instanceof Byte)
			{
				saver.set(key, ((Byte)o).byteValue());
			}
			else if (o instanceof Integer)
			{
				saver.set(key, ((Integer)o).intValue());
			}
			else if (o instanceof Long)
			{
				saver.set(key, ((Long)o).longValue());
			}
			else if (o instanceof Double)
			{
				saver.set(key, ((Double)o).doubleValue());
			}
			else if (o instanceof String)
			{
				saver.set(key, (String)o);
			}
			else if (o instanceof Date)
			{
				saver.set(key, (Date)o);
			}
			else
			{
				// in theory, we should never get here
				throw new RuntimeException("Somehow, an object of type "+o.getClass()+" made it into the customization table...");
			}
		}
	}
	/**
	 * Set a double value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be a double.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, double value)
	{
		// A Hashtable rejects null values, so the String and Date overloads need a non-null value.
		customized.put(key, new Double(value));
		dirty = true;
	}
	/**
	 * Set an integer value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be an integer.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, int value)
	{
		customized.put(key, new Integer(value));
		dirty = true;
	}
	/**
	 * Set a long value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be a long.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, long value)
	{
		customized.put(key, new Long(value));
		dirty = true;
	}
	/**
	 * Set a String value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be a String.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, String value)
	{
		customized.put(key, value);
		dirty = true;
	}
	/**
	 * Set a Date value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be a Date.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, Date value)
	{
		customized.put(key, value);
		dirty = true;
	}
	/**
	 * Set a boolean value for the specified key. This is a persistent preference (see Preferences
	 * class comments). If this key was previously set with another type, the type will be changed
	 * to be a boolean.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void set(String key, boolean value)
	{
		// Booleans are stored as Byte 1 or 0. This way getInt, getBoolean and a reload after
		// saving all agree.
		customized.put(key, new Byte(value ? (byte)1 : (byte)0));
		dirty = true;
	}
	
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be a double.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, double value)
	{
		// setDefault never sets dirty, since defaults are rebuilt at each startup.
		defaults.put(key, new Double(value));
	}
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be an int.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, int value)
	{
		defaults.put(key, new Integer(value));
	}
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be a long.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, long value)
	{
		defaults.put(key, new Long(value));
	}
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be a String.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, String value)
	{
		defaults.put(key, value);
	}
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be a Date.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, Date value)
	{
		defaults.put(key, value);
	}
	/**
	 * Set a default (non-persistent) value for the specified key. If this key was previously
	 * set with another type, the type will be changed
	 * to be a boolean.
	 * @param key Preferences key to store
	 * @param value Preferences value to store
	 */
	public void setDefault(String key, boolean value)
	{
		defaults.put(key, new Byte(value ? (byte)1 : (byte)0));
	}
}
