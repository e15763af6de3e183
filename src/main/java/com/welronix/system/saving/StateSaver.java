/*
 * Serializes a graph of Savable objects into nested Hashtables and Vectors written as a property
 * list, and rebuilds the graph from such data. Encoding starts in RootStateSaver, which gives each
 * distinct object an integer uid and a ChildStateSaver whose table the object fills through
 * saveState and the set methods. Later references to an already saved object are stored as tables
 * holding only a negative uid. Decoding first indexes every full object table by uid, then creates
 * objects on demand through loadObjectForID, registering each before initWithStateSaver so that
 * cycles resolve to one instance. A Delegate on the root can supply substitute classes or objects
 * and replace objects after decoding.
 */
package com.welronix.system.saving;

import com.welronix.util.IntHashtable;
import com.welronix.util.PropertyList;
import com.welronix.util.PropertyListWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class StateSaver
{
  /**
   * Key-value map for one saver. User keys go in escaped; the reserved keys _uid, _class, _parent
   * and, on the root, _ver go in unescaped. Values are wrappers, Strings, Dates, byte arrays,
   * encoded object tables or Vectors of these.
   */
  Hashtable table;

  /**
   * Being private, this constructor limits subclasses to the nested ChildStateSaver and
   * RootStateSaver.
   */
  private StateSaver()
  {
  }

  /**
   * Turns a stored Vector back into caller values. Each Hashtable is an encoded object resolved
   * through loadObject, nested Vectors recurse with the same flag, and other elements pass
   * through. With convertToArray true every level becomes an Object[], so a stored [[1, table]]
   * comes back as Object[]{Object[]{1, savable}}.
   */
  private Object cleanUpVector(Vector v, boolean convertToArray) throws StateSaverException
  {
    int size = v.size();
    Vector vOut = new Vector(size);
    for (int i = 0; i < size; i++)
    {
      Object o = v.elementAt(i);
      if (o instanceof Hashtable)
      {
        o = loadObject((Hashtable) o);
        vOut.addElement(o);
      }
      else if (o instanceof Vector)
        vOut.addElement(cleanUpVector((Vector) o, convertToArray));
      else
        vOut.addElement(o);
    }
    if (convertToArray)
    {
      Object result[] = new Object[size];
      vOut.copyInto(result);
      return result;
    }
    else
    {
      return vOut;
    }
  }

  /**
   * Decodes with no delegate, so a class that cannot be created ends decoding with a
   * StateSaverException.
   */
  public static Object decodeObjectFromStream(InputStream inStream) throws IOException, StateSaverException
  {
    return decodeObjectFromStream(inStream, null);
  }

  public static Object decodeObjectFromStream(InputStream inStream, Delegate delegate) throws IOException, StateSaverException
  {
    // The constructor parses and decodes the whole stream, so the root object is ready when it
    // returns.
    RootStateSaver rootStateSaver = new RootStateSaver(inStream, delegate);

    return rootStateSaver.getRootObject();
  }

  public static Object decodeObjectWithData(byte data[]) throws StateSaverException
  {
    return decodeObjectWithData(data, 0, data.length, null);
  }

  /**
   * Only data[offset, offset + length) is read. An IOException from parsing is rethrown wrapped,
   * so this method declares only StateSaverException.
   */
  public static Object decodeObjectWithData(byte data[], int offset, int length, Delegate delegate) throws StateSaverException
  {
    ByteArrayInputStream inputStream = new ByteArrayInputStream(data, offset, length);
    try
    {
      return decodeObjectFromStream(inputStream, delegate);
    }
    catch (IOException ioe)
    {
      throw new StateSaverException(ioe);
    }
  }

  /**
   * Encoding happens entirely in the constructor; the returned saver holds the finished root table
   * for write or toByteArray.
   */
  public static StateSaver encodeDataWithRootObject(Savable rootObject)
  {
    return new RootStateSaver(rootObject);
  }

  /**
   * Builds the stored form of an array. Savables become encoded tables via the root (full or
   * uid-only reference), the listed scalar types stay as they are, nested Vectors and arrays
   * recurse, and nulls are kept as null elements. Anything else, such as a byte[] or Character
   * element, raises IllegalArgumentException naming the index. The result is always a Vector, so
   * arrays and vectors share one stored form.
   */
  private Vector encodeObjectArray(Object objects[])
  {
    int size = objects.length;
    Vector vOut = new Vector(size);

    RootStateSaver rootSaver = getRootStateSaver();

    for (int i = 0; i < size; i++)
    {
      Object o = objects[i];
      if (o instanceof Savable)
        o = rootSaver.encodeObject((Savable) o);
      else if (o instanceof Boolean || o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long || o instanceof Float || o instanceof Double || o instanceof String || o instanceof Date)
      {
        // nothing to do
      }
      else if (o instanceof Vector)
        o = encodeVector((Vector) o);
      else if (o instanceof Object[])
        o = encodeObjectArray((Object[]) o);
      else if (o != null)
        throw new IllegalArgumentException("You cannot save objects that are not primitive type wrappers, Strings, Dates, or Savables, but element " + i + " of this array is " + o);

      vOut.addElement(o);
    }

    return vOut;
  }

  /**
   * Writes the property-list form of the whole graph rooted at rootObject to outStream.
   */
  public static void encodeRootObjectToStream(Savable rootObject, OutputStream outStream) throws IOException
  {
    RootStateSaver saver = new RootStateSaver(rootObject);
    saver.write(outStream);
  }

  /**
   * Same element rules as encodeObjectArray, applied to a Vector; element order and null elements
   * are kept.
   */
  private Vector encodeVector(Vector v)
  {
    int size = v.size();

    Vector vOut = new Vector(size);

    RootStateSaver rootSaver = getRootStateSaver();

    for (int i = 0; i < size; i++)
    {
      Object o = v.elementAt(i);
      Object newObj = null;
      if (o instanceof Savable)
      {
        newObj = rootSaver.encodeObject((Savable) o);
      }
      else if (o instanceof Boolean || o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long || o instanceof Float || o instanceof Double || o instanceof String || o instanceof Date)
      {
        newObj = o;
      }
      else if (o instanceof Vector)
      {
        newObj = encodeVector((Vector) o);
      }
      else if (o instanceof Object[])
      {
        newObj = encodeObjectArray((Object[]) o);
      }
      else if (o != null)
      {
        throw new IllegalArgumentException("You cannot save objects that are not primitive type wrappers, Strings, Dates, or Savables, but element " + i + " of this vector is " + o);
      }
      vOut.addElement(newObj);
    }
    return vOut;
  }

  /**
   * Returns null if writing to memory fails, because toByteArray reports the IOException and
   * returns null.
   */
  public static byte[] encodedDataWithRootObject(Savable rootObject)
  {
    RootStateSaver rootSaver = new RootStateSaver(rootObject);
    return rootSaver.toByteArray();
  }

  /**
   * Doubles a leading underscore so user keys cannot collide with reserved keys that begin with a
   * single one: "_uid" becomes "__uid", while "name" and "" stay unchanged.
   */
  private String escapeKey(String key)
  {
    if (key.length() > 0 && key.charAt(0) == '_')
      return "_" + key;
    else
      return key;
  }

  /**
   * Inverse of escapeKey. It returns null for a key with exactly one leading underscore, which
   * marks a reserved key: "__x" gives "_x", "_class" gives null, "x" gives "x".
   */
  private String unescapeKey(String key)
  {
    if (key.length() > 0 && key.charAt(0) == '_')
    {
      if (key.length() > 1 && key.charAt(1) == '_')
      {
        return key.substring(1);
      }
      else
      {
        return null;
      }
    }
    else
    {
      return key;
    }
  }

  /**
   * A key holding a value of any type counts as present.
   */
  public boolean containsKey(String key)
  {
    return table.get(escapeKey(key)) != null;
  }

  /**
   * Lists user keys in Hashtable enumeration order, leaving out reserved keys because unescapeKey
   * returns null for them.
   */
  public Vector getAllKeys()
  {
    Vector allKeys = new Vector(table.size());
    Enumeration enm = table.keys();
    while (enm.hasMoreElements())
    {
      String k = unescapeKey((String) enm.nextElement());
      if (k != null)
        allKeys.addElement(k);
    }
    return allKeys;
  }

  public Object[] getArray(String key) throws StateSaverException
  {
    return getArray(key, false);
  }

  /**
   * Swaps the given delegate into the root for this one read and restores the previous one in
   * finally, even if decoding throws. Objects already in the root's loaded cache are returned
   * without consulting the delegate.
   */
  public Object[] getArray(String key, Delegate delegate) throws StateSaverException
  {
    RootStateSaver rootStateSaver = getRootStateSaver();
    Delegate oldDelegate = rootStateSaver.delegate;
    rootStateSaver.delegate = delegate;
    try
    {
      return getArray(key, false);
    }
    finally
    {
      rootStateSaver.delegate = oldDelegate;
    }
  }

  /**
   * Reads a value written by either set(Vector) or set(Object[]), since both are stored as
   * Vectors; nested Vectors come back as nested Object[]. A value of any other type counts as
   * absent.
   */
  public Object[] getArray(String key, boolean isRequired) throws StateSaverException
  {
    Object o = table.get(escapeKey(key));
    if (o instanceof Vector)
    {
      return (Object[]) cleanUpVector((Vector) o, true);
    }
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  /**
   * True for any stored value that is non-zero after conversion to int, so a Boolean, a number or
   * a numeric String all work; a missing key gives false.
   */
  public boolean getBoolean(String key)
  {
    return getInt(key) != 0;
  }

  public boolean getBoolean(String key, boolean isRequired) throws StateSaverException
  {
    return getInt(key, isRequired) != 0;
  }

  /**
   * Reads through getLong and narrows: a stored 300 becomes (byte) 300, which is 44.
   */
  public byte getByte(String key)
  {
    return (byte) getLong(key);
  }

  public byte getByte(String key, boolean isRequired) throws StateSaverException
  {
    return (byte) getLong(key, isRequired);
  }

  /**
   * Only a byte[] value is returned; a value of another type under the key gives null.
   */
  public byte[] getData(String key)
  {
    Object value = table.get(escapeKey(key));
    if (value instanceof byte[])
      return (byte[]) value;
    else
      return null;
  }

  public byte[] getData(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (value instanceof byte[])
      return (byte[]) value;
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  public Date getDate(String key)
  {
    Object value = table.get(escapeKey(key));
    if (value instanceof Date)
      return (Date) value;
    else
      return null;
  }

  public Date getDate(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (value instanceof Date)
      return (Date) value;
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  /**
   * With isRequired false, getDouble cannot throw StateSaverException, so this catch only
   * satisfies the throws clause.
   */
  public double getDouble(String key)
  {
    try
    {
      return getDouble(key, false);
    }
    catch (StateSaverException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Converts any stored numeric wrapper or numeric String to double. A Boolean, Date or other
   * value, or a missing key when not required, gives 0. Double.parseDouble throws
   * NumberFormatException for a non-numeric String.
   */
  public double getDouble(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (isRequired && value == null)
      throw new StateSaverException("Required key (" + key + ") not present.");
    return value instanceof Byte ? ((Byte) value).byteValue() : value instanceof Short ? ((Short) value).shortValue() : value instanceof Integer ? ((Integer) value).intValue() : value instanceof Long ? ((Long) value).longValue()
        : value instanceof Float ? ((Float) value).floatValue() : value instanceof Double ? ((Double) value).doubleValue() : value instanceof String ? Double.parseDouble((String) value) : 0;
  }

  public float getFloat(String key)
  {
    try
    {
      return getFloat(key, false);
    }
    catch (StateSaverException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Same conversions as getDouble narrowed to float, so a stored Double of 1e300 reads back as
   * Infinity.
   */
  public float getFloat(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (isRequired && value == null)
      throw new StateSaverException("Required key (" + key + ") not present.");
    return value instanceof Byte ? ((Byte) value).byteValue() : value instanceof Short ? ((Short) value).shortValue() : value instanceof Integer ? ((Integer) value).intValue() : value instanceof Long ? ((Long) value).longValue()
        : value instanceof Float ? ((Float) value).floatValue() : value instanceof Double ? ((Double) value).floatValue() : value instanceof String ? Float.parseFloat((String) value) : 0;
  }

  /**
   * Narrows the long result: a stored 5000000000L gives (int) 705032704.
   */
  public int getInt(String key)
  {
    return (int) getLong(key);
  }

  public int getInt(String key, boolean isRequired) throws StateSaverException
  {
    return (int) getLong(key, isRequired);
  }

  public long getLong(String key)
  {
    try
    {
      return getLong(key, false);
    }
    catch (StateSaverException e)
    {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Central reader for all integer getters. Boolean gives 1 or 0, Float and Double are truncated
   * toward zero (2.9 gives 2), a String must be an integer literal for Long.parseLong, and any
   * other type or a missing, not required key gives 0.
   */
  public long getLong(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (isRequired && value == null)
      throw new StateSaverException("Required key (" + key + ") not present.");
    return value instanceof Boolean ? ((Boolean) value).booleanValue() ? 1 : 0 : value instanceof Byte ? ((Byte) value).byteValue() : value instanceof Short ? ((Short) value).shortValue() : value instanceof Integer ? ((Integer) value).intValue()
        : value instanceof Long ? ((Long) value).longValue() : value instanceof Float ? ((Float) value).longValue() : value instanceof Double ? ((Double) value).longValue() : value instanceof String ? Long.parseLong((String) value) : 0;
  }

  public Object getObject(String key) throws StateSaverException
  {
    return getObject(key, false);
  }

  /**
   * Installs the given delegate on the root just for this read, then puts the previous delegate
   * back.
   */
  public Object getObject(String key, Delegate delegate) throws StateSaverException
  {
    RootStateSaver rootStateSaver = getRootStateSaver();
    Delegate oldDelegate = rootStateSaver.delegate;
    rootStateSaver.delegate = delegate;
    Object object = getObject(key, false);
    rootStateSaver.delegate = oldDelegate;
    return object;
  }

  /**
   * Only an encoded object table is accepted. It is resolved by uid, so one object reached through
   * several keys or reads is the same instance.
   */
  public Object getObject(String key, boolean isRequired) throws StateSaverException
  {
    Object value = table.get(escapeKey(key));
    if (value instanceof Hashtable)
    {
      return loadObject((Hashtable) value);
    }
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  abstract RootStateSaver getRootStateSaver();

  public short getShort(String key)
  {
    return (short) getLong(key);
  }

  public short getShort(String key, boolean isRequired) throws StateSaverException
  {
    return (short) getLong(key, isRequired);
  }

  /**
   * Returns toString of whatever is stored, so a value written with set(key, 5) reads back as "5".
   */
  public String getString(String key)
  {
    Object o = table.get(escapeKey(key));
    return o != null ? o.toString() : null;
  }

  public String getString(String key, boolean isRequired) throws StateSaverException
  {
    Object o = table.get(escapeKey(key));
    if (o != null)
      return o.toString();
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  public Vector getVector(String key) throws StateSaverException
  {
    return getVector(key, false);
  }

  /**
   * Like the getObject overload, swaps the root's delegate around a single getVector read.
   */
  public Vector getVector(String key, Delegate delegate) throws StateSaverException
  {
    RootStateSaver rootStateSaver = getRootStateSaver();
    Delegate oldDelegate = rootStateSaver.delegate;
    rootStateSaver.delegate = delegate;
    Vector vector = getVector(key, false);
    rootStateSaver.delegate = oldDelegate;
    return vector;
  }

  /**
   * Returns a Vector with encoded objects resolved; nested Vectors stay Vectors, and an array
   * written by set(Object[]) can also be read here.
   */
  public Vector getVector(String key, boolean isRequired) throws StateSaverException
  {
    Object o = table.get(escapeKey(key));
    if (o instanceof Vector)
      return (Vector) cleanUpVector((Vector) o, false);
    else if (isRequired)
      throw new StateSaverException("Required key (" + key + ") not present.");
    else
      return null;
  }

  /**
   * True for values written by set(Vector) or set(Object[]), which share the Vector form.
   */
  public boolean isArray(String key)
  {
    Object o = table.get(escapeKey(key));
    if (o == null)
      return false;
    return o instanceof Vector;
  }

  public boolean isDate(String key)
  {
    Object o = table.get(escapeKey(key));
    if (o == null)
      return false;
    return o instanceof Date;
  }

  public boolean isFloat(String key)
  {
    Object o = table.get(escapeKey(key));
    if (o == null)
      return false;
    return o instanceof Float || o instanceof Double;
  }

  /**
   * Tests the stored wrapper type; a long written with set that fit in int range was stored as
   * Integer and still counts here.
   */
  public boolean isInteger(String key)
  {
    Object o = table.get(escapeKey(key));
    if (o == null)
      return false;
    return o instanceof Byte || o instanceof Short || o instanceof Integer || o instanceof Long;
  }

  public boolean isString(String key)
  {
    Object o = table.get(escapeKey(key));
    if (o == null)
      return false;
    return o instanceof String;
  }

  /**
   * Resolves an encoded object table, full or reference-only, to its instance through the root's
   * uid cache; the full table's fields are read only when that uid is first loaded.
   */
  Savable loadObject(Hashtable table) throws StateSaverException
  {
    Object o = table.get("_uid");
    if (!(o instanceof Integer))
      throw new StateSaverException("Invalid archive: missing or malformed object uid");
    return (Savable) getRootStateSaver().loadObjectForID(((Integer) o).intValue());
  }

  /**
   * byte, short and int are all stored as Integer, so the original width is not kept.
   */
  public void set(String key, byte v)
  {
    table.put(escapeKey(key), new Integer(v));
  }

  public void set(String key, double v)
  {
    table.put(escapeKey(key), new Double(v));
  }

  public void set(String key, float v)
  {
    table.put(escapeKey(key), new Float(v));
  }

  public void set(String key, int v)
  {
    table.put(escapeKey(key), new Integer(v));
  }

  /**
   * Stores an Integer when the value fits, e.g. 3L, and a Long only beyond int range, e.g. 1L <<
   * 40.
   */
  public void set(String key, long v)
  {
    if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
      table.put(escapeKey(key), new Integer((int) v));
    else
      table.put(escapeKey(key), new Long(v));
  }

  /**
   * A null object is skipped, leaving any earlier value for the key in place; the other
   * reference-typed set methods behave the same.
   */
  public void set(String key, Savable object)
  {
    if (object != null)
    {
      // Encoding an object that was already saved yields a reference table with a negative uid
      // instead of a second copy.
      Hashtable encodedObject = getRootStateSaver().encodeObject(object);
      table.put(escapeKey(key), encodedObject);
    }
  }

  public void set(String key, String s)
  {
    if (s != null)
      table.put(escapeKey(key), s);
  }

  public void set(String key, Date d)
  {
    if (d != null)
      table.put(escapeKey(key), d);
  }

  public void set(String key, Vector v)
  {
    if (v != null)
    {
      Vector v2 = encodeVector(v);
      table.put(escapeKey(key), v2);
    }
  }

  public void set(String key, short v)
  {
    table.put(escapeKey(key), new Integer(v));
  }

  public void set(String key, boolean v)
  {
    table.put(escapeKey(key), v ? Boolean.TRUE : Boolean.FALSE);
  }

  public void set(String key, byte data[])
  {
    if (data != null)
      table.put(escapeKey(key), data);
  }

  public void set(String key, Object objects[])
  {
    if (objects != null)
    {
      Vector vector = encodeObjectArray(objects);
      table.put(escapeKey(key), vector);
    }
  }

  /**
   * Stores the loader's encoding under the reserved key _parent, unescaped. On decode the loader
   * is restored first and its createInternalObject builds this object instead of reflection.
   */
  public void setParent(InternalClassLoader loader)
  {
    RootStateSaver rootSaver = getRootStateSaver();
    Hashtable ht = rootSaver.encodeObject(loader);
    table.put("_parent", ht);
  }

  /**
   * Returns null after printing to System.err if writing fails.
   */
  public byte[] toByteArray()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      write(out);
    }
    catch (IOException e)
    {
      System.err.println("Got an IOException while writing to a byte array: " + e);
      return null;
    }
    return out.toByteArray();
  }

  /**
   * Serializes this saver's table, with all nested object tables and vectors, through
   * PropertyListWriter.
   */
  void write(OutputStream outStream) throws IOException
  {
    PropertyListWriter.writeObjectToStream(table, outStream);
  }

  /**
   * Saver for a single object. When encoding it holds the table the object fills in saveState;
   * when decoding it creates the object described by a full table, registers it with the root and
   * lets it read its fields.
   */
  private static class ChildStateSaver extends StateSaver
  {
    private RootStateSaver root;
    private Savable decodedObject;

    /**
     * The table must exist before saveState runs, because saveState writes into it through the set
     * methods; _uid and _class are added afterwards by RootStateSaver.encodeObject.
     */
    public ChildStateSaver(Savable object, RootStateSaver root)
    {
      table = new Hashtable();
      this.root = root;
      object.saveState(this);
    }

    /**
     * Tries creation in order: parent loader or reflection, then a delegate substitute class, then
     * a delegate substitute instance, and throws if all of them give nothing.
     */
    public ChildStateSaver(Hashtable table, RootStateSaver root) throws StateSaverException
    {
      this.table = table;
      this.root = root;

      Object cnv = table.get("_class");
      Object uidv = table.get("_uid");
      Object parentV = table.get("_parent");

      if (!(cnv instanceof String) || !(uidv instanceof Integer))
        throw new StateSaverException("Malformed data: _class = " + cnv + "; _uid = " + uidv);

      String className = (String) cnv;
      int uid = ((Integer) uidv).intValue();
      // Uids are handed out from 1 upward, so a full table with uid 0 or below is malformed;
      // reference tables with negative uids are never indexed into objectTables and so never reach
      // this constructor.
      if (uid <= 0)
        throw new StateSaverException("Illegal uid: " + uid);
      
      Savable object = null;
      Class substituteClass = null;
      Exception createException = null;
      Exception substituteCreateException = null;
      if (parentV != null)
      {
        Hashtable parent = (Hashtable) parentV;
        // The parent is decoded first; loadObject returns the cached instance if it is already
        // built.
        Object obj = root.loadObject(parent);
        InternalClassLoader loader = (InternalClassLoader) obj;
        object = loader.createInternalObject(className);
        if (object == null)
        {
          substituteClass = getRootStateSaver().cannotDecodeObject(this, className);
          if (substituteClass != null)
          {
            object = loader.createInternalObject(substituteClass.getName());
          }
          if (object == null)
          {
            createException = new StateSaverException("The parent's createInternalObject method returned null");
          }
        }
      }
      else
      {
        try
        {
          // Passing false delays static initialisation of the class until newInstance, which needs
          // an accessible no-argument constructor.
          Class c = Class.forName(className, false, StateSaver.class.getClassLoader());
          if (!Savable.class.isAssignableFrom(c))
            throw new StateSaverException("Class " + className + " is not Savable");
          object = (Savable) c.newInstance();
        }
        catch (Exception e)
        {
          createException = e;
          // Any reflective failure, including the Savable check, lets the delegate name a
          // substitute class.
          substituteClass = getRootStateSaver().cannotDecodeObject(this, className);
        }
      }
      // Also reached when a parent loader could not create the substitute by name, so the
      // substitute is then tried reflectively.
      if ((object == null) & (substituteClass != null))
      {
        try
        {
          object = (Savable) substituteClass.newInstance();
        }
        catch (Exception e)
        {
          substituteCreateException = e;
        }
      }
      
      if (object == null)
      {
        object = getRootStateSaver().cannotInstantiateObject(this, className);
      }
      
      if (object == null)
      {
        if (substituteClass == null)
          throw new StateSaverException("Unable to instantiate class of name: " + className + " (" + createException + ") and no substitute class provided.");
        else
          throw new StateSaverException("Unable to instantiate class of name: " + className + " (" + createException + "). Substitute class, " + substituteClass + " could additionally not be instantiated due to " + substituteCreateException);
      }
      // Registered before initWithStateSaver so that a cycle leading back to this uid during
      // initialisation gets this instance instead of decoding the table again.
      getRootStateSaver().setLoadedObjectForID(object, uid);
      object.initWithStateSaver(this);

      // A replacement is registered under the same uid for later lookups; objects that picked up
      // the original during initialisation keep the original.
      Savable replacement = getRootStateSaver().didDecodeObject(this, object);
      if (object != replacement)
      {
        getRootStateSaver().setLoadedObjectForID(replacement, uid);
        decodedObject = replacement;
      }
      else
      {      
        decodedObject = object;
      }
    }

    public Savable getObject()
    {
      return decodedObject;
    }

    public RootStateSaver getRootStateSaver()
    {
      return root;
    }
  }

  /**
   * Owns the uid bookkeeping for one encode or decode pass, plus the delegate; every
   * ChildStateSaver reaches it through getRootStateSaver.
   */
  private static class RootStateSaver extends StateSaver
  {
    /**
     * Maps uid to the decoded instance.
     */
    private IntHashtable loadedObjects;
    /**
     * Maps uid to its full object table, filled by loadObjectLocations before any object is built.
     */
    private IntHashtable objectTables;
    /**
     * Maps each saved Savable to its uid during encoding; the value turns negative once a
     * reference to the object has been written.
     */
    private Hashtable savedObjects;
    /**
     * Next uid to hand out; starting at 1 keeps 0 and negative values free of full objects.
     */
    private int objectIDCounter;
    private Object rootObject;
    private Delegate delegate;

    public RootStateSaver(Savable object)
    {
      loadedObjects = new IntHashtable();
      objectTables = new IntHashtable();
      savedObjects = new Hashtable();
      objectIDCounter = 1;
      // The root object's own table becomes this saver's table, so the root gets uid 1 and _ver
      // sits beside its fields.
      table = encodeObject(object);
      table.put("_ver", new Integer(0));
    }

    public RootStateSaver(InputStream inStream, Delegate delegate) throws StateSaverException, IOException
    {
      loadedObjects = new IntHashtable();
      objectTables = new IntHashtable();
      savedObjects = new Hashtable();
      objectIDCounter = 1;
      this.delegate = delegate;
      // PropertyList parses the stream into Hashtables and Vectors; the top-level value must be a
      // table.
      PropertyList propertyList = new PropertyList(inStream);
      Object root = propertyList.getRootObject();
      if (!(root instanceof Hashtable))
        throw new StateSaverException("Invalid root object: " + root);
      Hashtable table = (Hashtable) root;

      // Every full table is indexed first because a reference table can be met before, or nested
      // inside, the table it points to.
      loadObjectLocations(table);
      this.rootObject = loadObject(table);
    }

    /**
     * Records each table with a positive uid and descends into its values; a reference table with
     * a negative uid is not recorded, and any nested Hashtable without an Integer _uid makes the
     * archive invalid.
     */
    private void loadObjectLocations(Hashtable table) throws StateSaverException
    {
      Object v = table.get("_uid");
      if (!(v instanceof Integer))
        throw new StateSaverException("Illegal uid: " + v);
      int uid = ((Integer) v).intValue();
      if (uid > 0)
      {
        objectTables.put(uid, table);
        for (Enumeration e = table.elements(); e.hasMoreElements();)
        {
          Object object = e.nextElement();
          if (object instanceof Hashtable)
          {
            table = (Hashtable) object;
            loadObjectLocations(table);
          }
          else if (object instanceof Vector)
          {
            loadObjectLocations((Vector) object);
          }
        }
      }
    }
    
    private void loadObjectLocations(Vector v) throws StateSaverException
    {
      int size = v.size();
      for (int i = 0; i < size; i++)
      {
        Object object = v.elementAt(i);
        if (object instanceof Hashtable)
        {
          Hashtable table = (Hashtable) object;
          loadObjectLocations(table);
        }
        else if (object instanceof Vector)
        {
          loadObjectLocations((Vector) object);
        }
      }
    }

    public Class cannotDecodeObject(StateSaver stateSaver, String className) throws StateSaverException
    {
      return delegate != null ? delegate.cannotDecodeObject(stateSaver, className) : null;
    }

    public Savable cannotInstantiateObject(StateSaver stateSaver, String className) throws StateSaverException
    {
      return delegate != null ? delegate.cannotInstantiateObject(stateSaver, className) : null;
    }

    /**
     * A null or identical result from the delegate keeps the decoded object; only a different
     * object triggers willReplaceObject before it is returned.
     */
    public Savable didDecodeObject(StateSaver stateSaver, Savable object) throws StateSaverException
    {
      if (delegate != null)
      {
        Savable replacement = delegate.didDecodeObject(stateSaver, object);
        if (replacement != null && replacement != object)
        {
          delegate.willReplaceObject(stateSaver, object, replacement);
          return replacement;
        }
      }
      return object;
    }

    /**
     * On first sight assigns the next uid and records it before saveState, so a cycle back to this
     * object during its own save already gets a reference table. Later sights return a fresh table
     * holding only the negated uid, e.g. _uid -3 for uid 3. Sameness follows the objects' equals
     * and hashCode, since savedObjects is a Hashtable.
     */
    public Hashtable encodeObject(Savable object)
    {
      Object uid = savedObjects.get(object);
      Hashtable result;
      if (uid == null)
      {
        uid = new Integer(objectIDCounter++);
        savedObjects.put(object, uid);
        StateSaver objectSaver = new ChildStateSaver(object, getRootStateSaver());
        result = objectSaver.table;
        result.put("_uid", uid);
        result.put("_class", object.getClass().getName());
      }
      else
      {
        result = new Hashtable();
        int uidInt = ((Integer) uid).intValue();
        if (uidInt > 0)
        {
          // Mark this as a repeated object
          uid = new Integer(-uidInt);
          savedObjects.put(object, uid);
        }
        result.put("_uid", uid);
      }
      return result;
    }

    public Object getRootObject()
    {
      return rootObject;
    }

    public RootStateSaver getRootStateSaver()
    {
      return this;
    }

    /**
     * A negative uid from a reference table is flipped to its full table's positive uid. With a
     * _parent, the parent is loaded first and the cache is checked again, because loading the
     * parent may already have built this object. Otherwise a ChildStateSaver builds it and the
     * result, after any delegate replacement, is cached.
     */
    public Savable loadObjectForID(int uid) throws StateSaverException
    {
      if (uid < 0)
        uid = -uid;
      Savable result = (Savable) loadedObjects.get(uid);
      if (result == null)
      {
        Hashtable table = (Hashtable) objectTables.get(uid);
        if (table == null)
          throw new StateSaverException("Invalid archive: no object table for uid " + uid);
        Object parentObj = table.get("_parent");
        if (parentObj != null)
        {
          if (!(parentObj instanceof Hashtable))
            throw new StateSaverException("Invalid object (" + uid + "): _parent = " + parentObj);
          loadObject((Hashtable) parentObj);
          result = (Savable) loadedObjects.get(uid);
        }
        if (result == null)
        {
          ChildStateSaver objectLoader = new ChildStateSaver(table, this);
          result = objectLoader.getObject();
          loadedObjects.put(uid, result);
        }
      }
      return result;
    }

    public void setLoadedObjectForID(Savable object, int uid)
    {
      loadedObjects.put(uid, object);
    }
  }

  /**
   * Hooks consulted by RootStateSaver while decoding; a null return keeps the default behaviour.
   */
  public static interface Delegate
  {
    /**
     * Called when the named class cannot be created; a returned class is tried by name through the
     * parent loader when there is one, and through its no-argument constructor.
     */
    public Class cannotDecodeObject(StateSaver stateSaver, String className) throws StateSaverException;

    /**
     * This is called when a Savable object cannot be instantiated by the
     * StateSaver subsystem. It may return a substitute object.
     * 
     * You may return null if you choose to not modify the behavior of the
     * StateSaver system.
     */
    public Savable cannotInstantiateObject(StateSaver stateSaver, String className) throws StateSaverException;

    /**
     * This is called after an object has been decoded. It may return a
     * substitute Savable to use instead of the decoded object.
     * 
     * You may return null if you choose to not modify the behavior of the
     * StateSaver system.
     */
    public Savable didDecodeObject(StateSaver stateSaver, Savable savable) throws StateSaverException;

    /**
     * This is called when a decoded object is being replaced by the
     * substitute returned from didDecodeObject.
     */
    public void willReplaceObject(StateSaver stateSaver, Savable original, Savable replacement) throws StateSaverException;

    public void willFinishDecoding(StateSaver stateSaver) throws StateSaverException;
    
    public void didFinishDecoding(StateSaver stateSaver) throws StateSaverException;
  }

  /**
   * A basic implementation of StateSaver.Delegate. All of the methods
   * do nothing or return null.
   */
  public static class DelegateAdapter implements Delegate
  {
    public Class cannotDecodeObject(StateSaver stateSaver, String className) throws StateSaverException
    {
      return null;
    }

    public Savable cannotInstantiateObject(StateSaver stateSaver, String className) throws StateSaverException
    {
      return null;
    }

    public Savable didDecodeObject(StateSaver stateSaver, Savable savable) throws StateSaverException
    {
      // Returning null keeps the decoded object, because RootStateSaver.didDecodeObject ignores a
      // null replacement.
      return null;
    }

    public void willReplaceObject(StateSaver stateSaver, Savable original, Savable replacement) throws StateSaverException
    {
    }
    
    public void willFinishDecoding(StateSaver stateSaver) throws StateSaverException
    {
    }
    
    public void didFinishDecoding(StateSaver stateSaver) throws StateSaverException
    {
    }
  }
}
