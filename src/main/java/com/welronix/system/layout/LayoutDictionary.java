package com.welronix.system.layout;

import android.graphics.Bitmap;

import com.welronix.system.ConcreteFont;
import com.welronix.system.ImageManager;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a Hashtable with lots of convenience methods for parsing different kinds of values out of it.
 * Values may be objects of type String, Integer, Double, nested LayoutDictionaries, etc, and the
 * convenience methods convert them. For example, you can get a value by calling dict.getString("foo").
 * Use getDictionary or getChildDictionary to return LayoutDictionaries. If the value does not exist,
 * or it is not a LayoutDictionary, then null will be returned.  The getChildDictionary version allows you
 * to specify a key with a "." in it, and a dictionary will be looked up for each element, split by
 * the ".".
 */
@SuppressWarnings("unchecked")
public class LayoutDictionary extends Hashtable {
    
    /**
     * Returned for lookup failures when an empty result is requested, and shared by all callers.
     * Its put throws, so callers must not write into it.
     */
    private static final LayoutDictionary SHARED_EMPTY_DICTIONARY = new LayoutDictionary() {
        @Override
        public Object put(Object arg0, Object arg1) {
            throw new UnsupportedOperationException("This layout dictionary is immutable.");
        }
    };
    
    public LayoutDictionary() {
        super();
    }
    
    public LayoutDictionary(int capacity) {
        super(capacity);
    }
    
    // horizontal values use the low two bits, vertical values use bits 0x30
    private int getAlignmentValue(String alignmentString) {
        // The upper-cased name is interned so the == comparisons below match the interned string
        // literals. Unknown names give 0.
        alignmentString = alignmentString.toUpperCase().intern();
        return alignmentString == "LEFT" ? 0 : alignmentString == "RIGHT" ? 1 : alignmentString == "HCENTER" ? 2 : alignmentString == "TOP" ? 0 : alignmentString == "BOTTOM" ? 16 : alignmentString == "VCENTER" ? 32 : 0;
    }
    
    // Converts numbers, booleans, dates and parsable strings; anything else gives the default value.
    private static double getDoubleValue(Object obj, double defaultValue) {
        if (obj instanceof Long)
            return ((Long) obj).longValue();
        else if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        else if (obj instanceof Short)
            return ((Short) obj).shortValue();
        else if (obj instanceof Byte)
            return ((Byte) obj).byteValue();
        else if (obj instanceof Float)
            return ((Float) obj).floatValue();
        else if (obj instanceof Double)
            return ((Double) obj).doubleValue();
        else if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        else if (obj instanceof Date) {
            // A Date converts to its milliseconds since the epoch. The float variant loses
            // precision for such large values.
            return ((Date) obj).getTime();
        } else if (obj != null) {
            String s = obj.toString();
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    private static float getFloatValue(Object obj, float defaultValue) {
        if (obj instanceof Long)
            return ((Long) obj).longValue();
        else if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        else if (obj instanceof Short)
            return ((Short) obj).shortValue();
        else if (obj instanceof Byte)
            return ((Byte) obj).byteValue();
        else if (obj instanceof Float)
            return ((Float) obj).floatValue();
        else if (obj instanceof Double)
            return (float) ((Double) obj).doubleValue();
        else if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        else if (obj instanceof Date) {
            return ((Date) obj).getTime();
        } else if (obj != null) {
            String s = obj.toString();
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    private Insets getInsetValue(String key) {
        Insets result = null;
        Object o = this.get(key);
        if (o instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) o;
            Object left = dictionary.get("left");
            Object right = dictionary.get("right");
            Object top = dictionary.get("top");
            Object bottom = dictionary.get("bottom");
            // Any Float or Double among the four edges makes the result Insets.Float. Missing
            // edges read as 0, and integer-typed or string values give Insets.Int.
            boolean hasFloats = isFloat(left) || isFloat(right) || isFloat(top) || isFloat(bottom);
            boolean hasDoubles = isDouble(left) || isDouble(right) || isDouble(top) || isDouble(bottom);
            if (hasFloats || hasDoubles) {
                // When both Float and Double edges appear, the Float path is used. Either way
                // every edge ends up as a float.
                if (hasFloats) {
                    float finalLeft = getFloatValue(left, 0);
                    float finalRight = getFloatValue(right, 0);
                    float finalTop = getFloatValue(top, 0);
                    float finalBottom = getFloatValue(bottom, 0);
                    result = new Insets.Float(finalLeft, finalRight, finalTop, finalBottom);
                } else {
                    float finalLeft = (float) getDoubleValue(left, 0);
                    float finalRight = (float) getDoubleValue(right, 0);
                    float finalTop = (float) getDoubleValue(top, 0);
                    float finalBottom = (float) getDoubleValue(bottom, 0);
                    result = new Insets.Float(finalLeft, finalRight, finalTop, finalBottom);
                }
            } else {
                int finalLeft = getIntValue(left, 0);
                int finalRight = getIntValue(right, 0);
                int finalTop = getIntValue(top, 0);
                int finalBottom = getIntValue(bottom, 0);
                result = new Insets.Int(finalLeft, finalRight, finalTop, finalBottom);
            }
        } else if (o instanceof String) {
            // Strings follow top, right, bottom, left order. With one number all four edges are
            // equal. With two, the first is top and bottom and the second is left and right. With
            // three, left copies right. For example "4 8" gives left 8, right 8, top 4 and bottom
            // 4.
            int numParsed = parseNumbersFromString((String)o);
            if (numParsed >= 1) {
                float v0 = PARSE_RESULTS[0];
                float v1 = PARSE_RESULTS[1];
                float v2 = PARSE_RESULTS[2];
                float v3 = PARSE_RESULTS[3];
                if (numParsed == 1) {
                    v1 = v0;
                }
                if (numParsed < 3) {
                    v2 = v0;
                }
                if (numParsed < 4) {
                    v3 = v1;
                }
                // The integer form is chosen only when every edge is a whole number. "2 3" gives
                // Insets.Int, while "2 1.5" gives Insets.Float.
                if ((int) v0 == v0 && (int) v1 == v1 && (int) v2 == v2 && (int) v3 == v3) {
                    // Arguments are left, right, top, bottom, matching the dictionary branch. v3
                    // is left, v1 right, v0 top and v2 bottom.
                    result = new Insets.Int((int)v3, (int)v1, (int)v0, (int)v2);
                } else {
                    result = new Insets.Float(v3, v1, v0, v2);
                }
            }
        }

        return result;
    }

    private static int getIntValue(Object object, int defaultValue) {
        if (object instanceof Integer)
            return ((Integer) object).intValue();
        if (object instanceof Long)
            return (int) ((Long) object).longValue();
        else if (object instanceof Short)
            return ((Short) object).shortValue();
        else if (object instanceof Byte)
            return ((Byte) object).byteValue();
        else if (object instanceof Float)
            return (int) ((Float) object).floatValue();
        else if (object instanceof Double)
            return (int) ((Double) object).doubleValue();
        else if (object instanceof Boolean)
            return ((Boolean) object).booleanValue() ? 1 : 0;
        else if (object instanceof Date) {
            // Long and Date values keep only their low 32 bits here.
            return (int) ((Date) object).getTime();
        } else if (object != null) {
            String s = object.toString();
            try {
                // Strings must be whole integers, so "1.5" gives the default even though a Double
                // 1.5 becomes 1.
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    private static long getLongValue(Object obj, long defaultValue) {
        if (obj instanceof Long) 
            return ((Long)obj).longValue();
        else if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        else if (obj instanceof Short)
            return ((Short) obj).shortValue();
        else if (obj instanceof Byte)
            return ((Byte) obj).byteValue();
        else if (obj instanceof Float)
            return (long) ((Float) obj).floatValue();
        else if (obj instanceof Double)
            return (long) ((Double) obj).doubleValue();
        else if (obj instanceof Boolean)
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        else if (obj instanceof Date) {
            return ((Date) obj).getTime();
        } else if (obj != null) {
            String s = obj.toString();
            try {
                // Strings must be whole integers, so "1.5" or a formatted date text gives the
                // default. Float and Double values are truncated toward zero.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    private Point getPointValue(String key) {
        Object value = this.get(key);
        Point result = null;
        if (value instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) value;
            Object x = dictionary.get("x");
            Object y = dictionary.get("y");
            boolean hasFloats = isFloat(x) || isFloat(y);
            boolean hasDoubles = isDouble(x) || isDouble(y);
            if (hasFloats || hasDoubles) {
                // Unlike insets, rects and sizes, points prefer the Double path when both kinds
                // appear. Each coordinate is narrowed to float either way.
                if (hasDoubles) {
                    float finalX = (float) getDoubleValue(x, 0);
                    float finalY = (float) getDoubleValue(y, 0);
                    result = new Point.Float(finalX, finalY);
                } else {
                    float finalX = getFloatValue(x, 0);
                    float finalY = getFloatValue(y, 0);
                    result = new Point.Float(finalX, finalY);
                }
            } else {
                int finalX = getIntValue(x, 0);
                int finalY = getIntValue(y, 0);
                result = new Point.Int(finalX, finalY);
            }
        } else if (value instanceof String) {
            // A point string needs at least two numbers, otherwise no point is read. Numbers after
            // the second are ignored.
            if (parseNumbersFromString((String) value) >= 2) {
                float x = PARSE_RESULTS[0];
                float y = PARSE_RESULTS[1];
                if ((int) x == x && (int) y == y) {
                    result = new Point.Int((int)x, (int)y);
                } else {
                    result = new Point.Float(x, y);
                }
            }
        }

        return result;
    }
    
    private Rect getRectValue(String key) {
        Object o = this.get(key);
        Rect result = null;
        if (o instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) o;
            Object x = dictionary.get("x");
            Object y = dictionary.get("y");
            Object w = dictionary.get("w");
            Object h = dictionary.get("h");
            boolean hasFloats = isFloat(x) || isFloat(y) || isFloat(w) || isFloat(h);
            boolean hasDoubles = isDouble(x) || isDouble(y) || isDouble(w) || isDouble(h);
            if (hasFloats || hasDoubles) {
                if (hasFloats) {
                    float finalX = getFloatValue(x, 0);
                    float finalY = getFloatValue(y, 0);
                    float finalW = getFloatValue(w, 0);
                    float finalH = getFloatValue(h, 0);
                    result = new Rect.Float(finalX, finalY, finalW, finalH);
                } else {
                    float finalX = (float) getDoubleValue(x, 0);
                    float finalY = (float) getDoubleValue(y, 0);
                    float finalW = (float) getDoubleValue(w, 0);
                    float finalH = (float) getDoubleValue(h, 0);
                    result = new Rect.Float(finalX, finalY, finalW, finalH);
                }
            } else {
                int finalX = getIntValue(x, 0);
                int finalY = getIntValue(y, 0);
                int finalW = getIntValue(w, 0);
                int finalH = getIntValue(h, 0);
                result = new Rect.Int(finalX, finalY, finalW, finalH);
            }
        } else if (o instanceof String) {
            // A rect string needs all four numbers in x, y, w, h order. Fewer gives no rect.
            if (parseNumbersFromString((String) o) >= 4) {
                float x = PARSE_RESULTS[0];
                float y = PARSE_RESULTS[1];
                float w = PARSE_RESULTS[2];
                float h = PARSE_RESULTS[3];
                if ((int) x == x && (int) y == y && (int) w == w && (int) h == h) {
                    result = new Rect.Int((int)x, (int)y, (int)w, (int)h);
                } else {
                    result = new Rect.Float(x, y, w, h);
                }
            }
        }
        return result;
    }

    private Size getSizeValue(String key) {
        Object o = this.get(key);
        Size result = null;
        if (o instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) o;
            Object w = dictionary.get("w");
            Object h = dictionary.get("h");
            boolean hasFloats = isFloat(w) || isFloat(h);
            boolean hasDoubles = isDouble(w) || isDouble(h);
            if (hasFloats || hasDoubles) {
                if (hasFloats) {
                    float finalW = getFloatValue(w, 0);
                    float finalH = getFloatValue(h, 0);
                    result = new Size.Float(finalW, finalH);
                } else {
                    float finalW =  (float) getDoubleValue(w, 0);
                    float finalH = (float) getDoubleValue(h, 0);
                    result = new Size.Float(finalW, finalH);
                }
            } else {
                int finalW = getIntValue(w, 0);
                int finalH = getIntValue(h, 0);
                result = new Size.Int(finalW, finalH);
            }
        } else if (o instanceof String) {
            // A size string needs at least two numbers, width then height. The integer form is
            // used only when both are whole.
            if (parseNumbersFromString((String) o) >= 2) {
                float w = PARSE_RESULTS[0];
                float h = PARSE_RESULTS[1];
                if ((int) w == w && (int) h == h) {
                    result = new Size.Int((int)w, (int)h);
                } else {
                    result = new Size.Float(w, h);
                }
            }
        }
        return result;
    }

    private boolean isDouble(Object object) {
        return object != null && object instanceof Double;
    }

    private boolean isFloat(Object object) {
        return object != null && object instanceof Float;
    }

    private boolean isHorizontalAlignment(String s) {
        // This comparison ignores case on the stored string, matching getAlignmentValue.
        return s != null && s.equalsIgnoreCase("LEFT") ? true : (s != null && s.equalsIgnoreCase("RIGHT") ? true : s != null && s.equalsIgnoreCase("HCENTER"));
    }

    private static final boolean isNumeric(char c) {
        return (c >= '0' && c <= '9') || c == '.' || c == '-';
    }
    
    private boolean isVerticalAlignment(String s) {
        return s != null && s.equalsIgnoreCase("TOP") ? true : (s != null && s.equalsIgnoreCase("BOTTOM") ? true : s != null && s.equalsIgnoreCase("VCENTER"));
    }

    /**
     * Shared by every instance and every caller. A parse overwrites only the slots it fills, so
     * higher slots keep numbers from an earlier string. Callers must copy out what they need
     * before the next parse, and may trust only the first "count" slots.
     */
    private static final float[] PARSE_RESULTS = new float[4];
    
    // Parses up to four numbers out of the string into PARSE_RESULTS and returns how many were found.
    private static int parseNumbersFromString(String s) {
        int i = 0;
        int length = s.length();

        // Stops after four numbers, so any further numbers in the string are ignored and the
        // return value is never above four.
        for (int numResults = 0; numResults < 4; ++numResults) {
            int startIndex = -1;
            int j;
            for (j = i; j < length; ++j) {
                // Anything that is not a digit, '.' or '-' acts as a separator. So "10, -5" gives
                // 10 and -5, while "1e5" gives 1 and 5 and a leading '+' is dropped.
                if (isNumeric(s.charAt(j))) {
                    startIndex = j;
                    break;
                }
            }

            if (startIndex == -1) {
                return numResults;
            }

            for (j = startIndex; j < length && isNumeric(s.charAt(j)); ++j) {
            }

            try {
                PARSE_RESULTS[numResults] = Float.parseFloat(s.substring(startIndex, j));
            } catch (NumberFormatException e) {
                // A token made only of number characters can still fail to parse, such as "-",
                // "1.2.3" or "3-4". Stepping the count back lets the next token reuse the same
                // slot, so bad tokens are skipped rather than counted.
                --numResults;
            }
            // Scanning resumes after the whole token, whether or not it parsed, so a bad token is
            // never rescanned.
            i = j;
        }

        return 4;
    }

    //// Public API methods  /////////////////////////////////////////
    
    public int getAlignment(String key) {
        // A default of 0 is LEFT and TOP, since both have the value 0.
        return this.getAlignment(key, 0);
    }

    public int getAlignment(String key, int defaultValue) {
        Object value = this.get(key);
        if (value instanceof String) {
            String s = (String) value;
            int alignment = getAlignmentValue(s);

            if (isHorizontalAlignment(s)) {
                // Only the two horizontal bits are replaced, and any vertical bits in the default
                // are kept. With a default of 0x21, "RIGHT" gives (0x21 & ~3) | 1 = 0x21.
                defaultValue = defaultValue & ~3 | alignment;
            } else if (isVerticalAlignment(s)) {
                defaultValue = defaultValue & ~0x30 | alignment;
            }
        } else if ( value instanceof Vector) {
            Vector v = (Vector) value;
            int size = v.size();
            // Names are applied in order, so a later name for the same axis overrides an earlier
            // one. ["HCENTER", "BOTTOM"] from 0 gives 2 | 16 = 18. Non-string elements are
            // skipped.
            for (int i = 0; i < size; ++i) {
                Object obj = v.elementAt(i);
                if (obj instanceof String) {
                    // Each string is handled exactly as a single alignment string would be.
                    String s = (String) obj;
                    int alignment = getAlignmentValue(s);
                    if (isHorizontalAlignment(s)) {
                        defaultValue = defaultValue & ~3 | alignment;
                    } else if (isVerticalAlignment(s)) {
                        defaultValue = defaultValue & ~0x30 | alignment;
                    }
                }
            }
        }
        return defaultValue;
    }

    /**
     * Same as calling getBoolean(key, false)
     * @param key the key for the value in this LayoutDictionary
     * @return the boolean returned by getBoolean(key, false)
     */
    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    /**
     * This function returns the value for the given key in this LayoutDictionary as a boolean.
     * The value is converted to an integer (strings are parsed as integers); any non-zero
     * value is true. A string that cannot be parsed gives the defaultValue.
     * @param key            the key for the value in this LayoutDictionary
     * @param defaultValue   the value to be returned if no value for the key exists in this LayoutDictionary.
     * @return               the boolean value corresponding to the provided key, or the defaultValue if no value
     *                       exists in this LayoutDictionary for the given key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object obj = this.get(key);
        if (obj != null) {
            // Strings go through Integer.parseInt, so "1" is true and "0" is false. "true" and
            // "yes" fail to parse and yield the default.
            return getIntValue(obj, defaultValue ? 1 : 0) != 0;
        }
        return defaultValue;
    }
    
    /**
     * This returns whatever dictionary is specified by key, where multiple dictionaries are separated by a "."
     * You can use this instead of chaining getDictionary calls together like this:  ld.getDictionary("foo").getDictionary("bar").getDictionary("baz")
     * You can just do this: ld.getChildDictionary("foo.bar.baz")
     */
    public LayoutDictionary getChildDictionary(String parentName, boolean returnEmptyForFailure) {
        if (parentName == null) {
            return returnEmptyForFailure ? SHARED_EMPTY_DICTIONARY : null;
        }
        // The whole name is tried as a literal key first, so a key that itself contains "." wins
        // over walking a path.
        LayoutDictionary result = getDictionary(parentName, false);
        if (result != null) {
            return result;
        }
        int index = parentName.indexOf('.');
        if (index < 0) {
            return returnEmptyForFailure ? SHARED_EMPTY_DICTIONARY : null;
        }
        // Splits at the first dot only. "a.b.c" looks up "a" here, then resolves "b.c" inside it
        // the same way.
        LayoutDictionary child = getDictionary(parentName.substring(0, index).intern(), false);

        if (child == null) {
            return returnEmptyForFailure ? SHARED_EMPTY_DICTIONARY : null;
        }

        // Each level uses getDictionary, so a non-dictionary value part way along ends the walk
        // with failure.
        return child.getChildDictionary(parentName.substring(index + 1).intern(), returnEmptyForFailure);
    }

    /**
     * Same as getColor(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the color returned by calling getColor(key, null).
     */
    public RGBAColor getColor(String key) {
        return this.getColor(key, null);
    }
    
    /**
     * This function returns the value for the given key in this LayoutDictionary as a RGBAColor.
     * A dictionary is read either as h/s/v/a or as r/g/b/a components. A String is parsed as a list of
     * three or four numbers. Any other value is converted to an integer and passed to the RGBAColor constructor.
     * @param key            the key for the value in this LayoutDictionary
     * @param defaultValue   the value to be returned if no value for the key exists in this LayoutDictionary.
     * @return               the RGBAColor corresponding to the provided key, or the defaultValue if no value
     *                       exists in this LayoutDictionary for the given key.
     */
    public RGBAColor getColor(String key, RGBAColor defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }
        
        RGBAColor result = null;
        if (obj instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) obj;
            if (dictionary.containsKey("h")) {
                float h = dictionary.getFloat("h");
                float s = dictionary.getFloat("s");
                float v = dictionary.getFloat("v");
                // Alpha is read as an int, so a fractional alpha such as 0.5 becomes 0, and a
                // missing "a" gives 0.
                float alpha = dictionary.getInt("a");
                if (alpha > 255) {
                    alpha = alpha / 255;
                }
                result = RGBAColor.createRGBAColorFromHSV(h, s, v, alpha);
            } else {
                float r = dictionary.getFloat("r", 0);
                float g = dictionary.getFloat("g", 0);
                float b = dictionary.getFloat("b", 0);
                // A missing color channel reads as 0, and a dictionary without "a" yields full alpha.
                boolean hasAlpha = dictionary.get("a") != null;
                float a = dictionary.getFloat("a", 0);
                // Either all four channels are taken as 0..1 or all four as 0..255. {r:255, g:128,
                // b:0, a:255} gives about 1, 0.502, 0, 1. A mixed {r:255, a:1} makes alpha 1/255.
                if (!(r > 1.0f) && !(g > 1.0f) && !(b > 1.0f) && !(a > 1.0f)) {
                    result = new RGBAColor(r, g, b, hasAlpha ? a : 1.0f);
                } else {
                    // some value is greater than one, so this must be expecting values from 0 to 255
                    r /= 255;
                    g /= 255;
                    b /= 255;
                    a /= 255;
                    result = new RGBAColor(r, g, b, hasAlpha ? a : 1.0f);
                }
            }
        } else if (obj instanceof String) {
            String s = (String) obj;
            int numParsed = parseNumbersFromString(s);
            // Fewer than three numbers in a color string returns the default rather than null.
            if (numParsed < 3) {
                return defaultValue;
            }
            if (numParsed < 4) {
                if (PARSE_RESULTS[0] > 1 || PARSE_RESULTS[1] > 1 || PARSE_RESULTS[2] > 1) {
                    PARSE_RESULTS[0] /= 255;
                    PARSE_RESULTS[1] /= 255;
                    PARSE_RESULTS[2] /= 255;
                }
                // With three numbers, alpha is never scaled. It comes from the default color, or
                // 1.0 without one, so "255 0 0" gives red at full alpha.
                PARSE_RESULTS[3] = defaultValue == null ? 1.0f : defaultValue.getAlpha();
            } else {
                // 4 values parsed.  If any are greater than one, then they are expecting values from 0 to 255
                if (PARSE_RESULTS[0] > 1 || PARSE_RESULTS[1] > 1 || PARSE_RESULTS[2] > 1 || PARSE_RESULTS[3] > 1) {
                    PARSE_RESULTS[0] /= 255;
                    PARSE_RESULTS[1] /= 255;
                    PARSE_RESULTS[2] /= 255;
                    PARSE_RESULTS[3] /= 255;
                }
            }
            result = new RGBAColor(PARSE_RESULTS[0], PARSE_RESULTS[1], PARSE_RESULTS[2], PARSE_RESULTS[3]);
        } else {
            // Numbers and other non-string values become one int passed to the packed-int
            // RGBAColor constructor. Unparsable values give 0.
            int value = getIntValue(obj, 0);
            result = new RGBAColor(value);
        }
        return result;
    }
    
    /**
     * This is the same as calling getDate(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the result of calling getDate(key, null);
     */
    public Date getDate(String key) {
        return this.getDate(key, null);
    }

    /**
     * Gets the value as a date.  Calls get(key), then tries to convert it to a date as follows:
     * <ul>
     *   <li> If the object is null, return default date.
     *   <li> If the object is a Date, return the object cast to (Date).
     *   <li> Call getLongValue(object, Long.MIN_VALUE).  If that value is Long.MIN_VALUE, return the default date.
     *   <li> Otherwise, return a new Date created from the result of getLongValue.
     * </ul>
     * @param key the key for the value in this LayoutDictionary
     * @param defaultDate The default Date for this key
     * @return the Date corresponding to the provided key, or defaultDate if no value exists in this LayoutDictionary for the given key or the the value could not be converted to a date.
     */
    public Date getDate(String key, Date defaultDate) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultDate;
        }
        if (obj instanceof Date) {
            return (Date) obj;
        }
        // Long.MIN_VALUE marks a failed conversion. A stored value equal to it therefore also
        // yields the default date.
        long longValue = getLongValue(obj, Long.MIN_VALUE);
        if (longValue == Long.MIN_VALUE) {
            return defaultDate;
        }
        return new Date(longValue);
    }

    /**
     * Calls getDictionary(key, false)
     * @param key the key for the value in this LayoutDictionary
     * @return the result of calling getDictionary(key, false)
     */
    public LayoutDictionary getDictionary(String key) {
        return getDictionary(key, false);
    }

    /**
     * This function returns the value for the given key in this LayoutDictionary as a LayoutDictionary.
     * @param key            the key for the value in this LayoutDictionary
     * @param returnEmptyForFailure return an empty dictionary if the key is not found, instead of null.
     * @return               the LayoutDictionary corresponding to the provided key, a shared empty LayoutDictionary if
     *                       returnEmptyForFailure is true and no value exists in this LayoutDictionary for the given key. 
     *                       null otherwise.
     */
    public LayoutDictionary getDictionary(String key, boolean returnEmptyForFailure) {
        Object obj = this.get(key);
        if (obj == null) {
            return returnEmptyForFailure ? SHARED_EMPTY_DICTIONARY : null;
        }
        if (obj instanceof LayoutDictionary) {
            return (LayoutDictionary) obj;
        }
        // A value that exists but is not a dictionary gives null even when returnEmptyForFailure
        // is true.
        return null;
    }

    public double getDouble(String key) {
        return this.getDouble(key, 0.0d);
    }

    public double getDouble(String key, double defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }
        // The default covers both a missing key and a value that cannot be converted.
        return getDoubleValue(obj, defaultValue);
    }
    
    public float getFloat(String key) {
        return this.getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }
        return getFloatValue(obj, defaultValue);
    }

    public ConcreteFont getFont(String key) {
        return getFont(key, null);
    }
    
    public ConcreteFont getFont(String key, ConcreteFont defaultFont) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultFont;
        }

        ConcreteFont result = null;
        if (obj instanceof String) {
            // A string value returns whatever ConcreteFont.getFont gives, with no fall back to
            // defaultFont.
            return ConcreteFont.getFont((String) obj);
        } else if (obj instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) obj;
            // A dictionary needs "face" and "size". A missing size is passed as 0.
            result = ConcreteFont.getFont(dictionary.getString("face"), dictionary.getInt("size"));
        }

        return result == null ? defaultFont : result;
    }
    
    public ImageRect getImageRect(String key) {
        return getImageRect(key, (ImageRect)null);
    }

    public ImageRect getImageRect(String key, ImageRect defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }

        ImageRect result = null;
        String imageName = null;
        if (obj instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) obj;
            // The rect comes from the same dictionary's x, y, w and h, and the image name from its
            // "image" entry.
            Rect rect = getRect(key);
            if (rect != null) {
                imageName = dictionary.getString("image");
                // Width and height both 0 means "use the image's own size" when the image loads. A
                // rect with only one of them 0 is kept as given.
                if (rect.getWidth() == 0 && rect.getHeight() == 0) {
                    // if the rect is empty, then set it to the size of the image
                    Bitmap image = ImageManager.getImage(imageName);
                    if (image != null) {
                        rect.setSize(image.getWidth(), image.getHeight());
                    }
                }
                return new ImageRect(rect, imageName);
            }
            result = defaultValue;
        } else if (obj instanceof String) {
            imageName = (String) obj;
            result = new ImageRect(imageName);
            Bitmap image = ImageManager.getImage(imageName);
            if (image == null) {
                // A string value must name a loadable image, otherwise this throws rather than
                // returning the default.
                throw new RuntimeException("Image named "+imageName+" could not be found.");
            }
            result.rect.setSize(image.getWidth(), image.getHeight());
        } else {
            result = defaultValue;
        }
        return result;
    }

    public ImageRect getImageRect(String key, String defaultImageName) {
        ImageRect result = getImageRect(key);
        if (result == null) {
            // Reached when the value is neither a dictionary nor a string. Its text form is then
            // used as an image name.
            String imageName = getString(key);
            if (imageName != null && imageName.length() > 0) {
                result = new ImageRect(imageName);
                Bitmap image = ImageManager.getImage(imageName);
                result.rect.setSize(image.getWidth(), image.getHeight());
            }
        } else {
            // defaultImageName fills in only when a rect was found without an image name. When
            // nothing is found for the key it is not used.
            if (result.imageName == null || result.imageName.length() == 0) {
                result.imageName = defaultImageName;
            }
            if (result.rect.getWidth() == 0 && result.rect.getHeight() == 0) {
                Bitmap image = ImageManager.getImage(result.imageName);
                result.rect.setSize(image.getWidth(), image.getHeight());
            }
        }
        return result;
    }

    /**
     * Same as getInsets(key, (Insets) null);
     * @param key the key for the value in this LayoutDictionary
     * @return the Insets returned by calling getInsets(key, (Insets) null);
     */
    public Insets getInsets(String key) {
        // No value, or one that cannot be read as insets, gives null.
        return getInsetValue(key);
    }
    
    /**
     * Same as calling:
     *     <code>Insets insets = getInsets(key);
     *     return insets == null ? new Insets.Float(defaultLeft, defaultRight, defaultTop, defaultBottom) : insets;</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultLeft     the value to use for the left inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultRight    the value to use for the right inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultTop      the value to use for the top inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultBottom   the value to use for the bottom inset if the insets provided by the object for this key
     *                        are null.
     * @return                the Insets corresponding to the provided key, or an Insets with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Insets getInsets(String key, float defaultLeft, float defaultRight, float defaultTop, float defaultBottom) {
        Insets insets = getInsetValue(key);
        return insets == null ? new Insets.Float(defaultLeft, defaultRight, defaultTop, defaultBottom) : insets;
    }
    
    /**
     * Same as calling:
     *     <code>Insets insets = getInsets(key);
     *     return insets == null ? new Insets.Int(defaultLeft, defaultRight, defaultTop, defaultBottom) : insets;</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultLeft     the value to use for the left inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultRight    the value to use for the right inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultTop      the value to use for the top inset if the insets provided by the object for this key
     *                        are null.
     * @param defaultBottom   the value to use for the bottom inset if the insets provided by the object for this key
     *                        are null.
     * @return                the Insets corresponding to the provided key, or an Insets with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Insets getInsets(String key, int defaultLeft, int defaultRight, int defaultTop, int defaultBottom) {
        Insets insets = getInsetValue(key);
        return insets == null ? new Insets.Int(defaultLeft, defaultRight, defaultTop, defaultBottom) : insets;
    }

    /**
     * This function returns the value for the given key in this LayoutDictionary as an Insets.  If there is no such
     * value, the provided default insets value is returned.
     * @param key            the key for the value in this LayoutDictionary
     * @param defaultValue   the Insets object to use for the Insets if the insets provided by the object for this key
     *                       are null.
     * @return               the Insets corresponding to the provided key, or the provided default value if no value
     *                       exists in this LayoutDictionary for the given key.
     */
    public Insets getInsets(String key, Insets defaultValue) {
        Insets insets = getInsetValue(key);
        return insets == null ? defaultValue : insets;
    }

    public int getInt(String key) {
        return this.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }
        // Float and Double values are truncated toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return getIntValue(obj, defaultValue);
    }

    public long getLong(String key) {
        return this.getLong(key, 0);
    }
    
    public long getLong(String key, long defaultValue) {
        Object obj = this.get(key);
        if (obj == null) {
            return defaultValue;
        }
        return getLongValue(obj, defaultValue);
    }

    public LayoutDictionary getMergedDictionary(LayoutDictionary mergeWith) {
        // With no dictionary to merge, this instance itself is returned, not a copy.
        if (mergeWith == null)
            return this;
        return new InheritanceLayoutDictionary(this, mergeWith);
    }

    /**
     * Same as calling:
     *     <code>Point p = getPoint(key);
     *     return p == null ? new Point.Float(defaultX, defaultY) : p.</code>
     * @param key          the key for the value in this LayoutDictionary
     * @param defaultX     the value to use for the x coordinate if Point provided by the object for this key is null.
     * @param defaultY     the value to use for the y coordinate if Point provided by the object for this key is null.
     * @return             the Point corresponding to the provided key, or an Point with the provided default values
     *                     if no value exists in this LayoutDictionary for the given key.
     */
    public Point getPoint(String key, float defaultX, float defaultY) {
        Point point = getPointValue(key);
        return point == null ? new Point.Float(defaultX, defaultY) : point;
    }

    /**
     * Same as calling:
     *     <code>Point p = getPoint(key);
     *     return p == null ? new Point.Int(defaultX, defaultY) : p.</code>
     * @param key          the key for the value in this LayoutDictionary
     * @param defaultX     the value to use for the x coordinate if Point provided by the object for this key is null.
     * @param defaultY     the value to use for the y coordinate if Point provided by the object for this key is null.
     * @return             the Point corresponding to the provided key, or an Point with the provided default values
     *                     if no value exists in this LayoutDictionary for the given key.
     */
    public Point getPoint(String key, int defaultX, int defaultY) {
        Point point = getPointValue(key);
        return point == null ? new Point.Int(defaultX, defaultY) : point;
    }
    
    /**
     * Same as calling getPoint(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the Point returned by calling getPoint(key, null);
     */
    public Point getPoint(String key) {
        // Resolves to the Point overload, so the result is null when no point can be read.
        return getPoint(key, null);
    }
    
    /**
     * This function returns the value for the given key in this LayoutDictionary as a Point.
     * If the object at the key is a LayoutDictionary, its "x" and "y" values are used. If it is a String,
     * then it is parsed for the coordinates to make the point. Otherwise the defaultPoint parameter is used.
     * @param key            the key for the value in this LayoutDictionary
     * @param defaultPoint   the Point object to use if Point provided by the object for this key is null.
     * @return               the Point corresponding to the provided key, or the provided default point if
     *                       no point could be read for the given key.
     */
    public Point getPoint(String key, Point defaultPoint) {
        Point result = getPointValue(key);
        return result == null ? defaultPoint : result;
    }
    
    /**
     * Same as calling getRect(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the Rect returned by calling getRect(key, null);
     */
    public Rect getRect(String key) {
        return getRect(key, null);
    }

    /**
     * Same as calling:
     *     <code>Rect r = getRect(key);
     *     return r == null ? new Rect.Float(defaultX, defaultY, defaultWidth, defaultHeight) : r.</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultX        the value to use for the x corrdinate of the Rect if the Rect provided
     *                        by the object for this key is null.
     * @param defaultY        the value to use for the y corrdinate of the Rect if the Rect provided
     *                        by the object for this key is null.
     * @param defaultWidth    the value to use for the width of the Rect if the Rect provided by the
     *                        object for this key is null.
     * @param defaultHeight   the value to use for the height of the Rect if the Rect provided by the
     *                        object for this key is null.
     * @return                the Rect corresponding to the provided key, or a Rect with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Rect getRect(String key, float defaultX, float defaultY, float defaultWidth, float defaultHeight) {
        Rect rect = getRectValue(key);
        return rect == null ? new Rect.Float(defaultX, defaultY, defaultWidth, defaultHeight) : rect;
    }
    
    /**
     * Same as calling:
     *     <code>Rect r = getRect(key);
     *     return r == null ? new Rect.Int(defaultX, defaultY, defaultWidth, defaultHeight) : r.</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultX        the value to use for the x corrdinate of the Rect if the Rect provided
     *                        by the object for this key is null.
     * @param defaultY        the value to use for the y corrdinate of the Rect if the Rect provided
     *                        by the object for this key is null.
     * @param defaultWidth    the value to use for the width of the Rect if the Rect provided by the
     *                        object for this key is null.
     * @param defaultHeight   the value to use for the height of the Rect if the Rect provided by the
     *                        object for this key is null.
     * @return                the Rect corresponding to the provided key, or a Rect with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Rect getRect(String key, int defaultX, int defaultY, int defaultWidth, int defaultHeight) {
        Rect rect = getRectValue(key);
        return rect == null ? new Rect.Int(defaultX, defaultY, defaultWidth, defaultHeight) : rect;
    }

    /**
     * This function returns the value for the given key in this LayoutDictionary as a Rect.  If there is no such
     * value, the provided default rect value is returned.
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultValue    the Rect object to use if the Rect provided by the object for this key is null.
     * @return                the Rect corresponding to the provided key, or the provided default value if
     *                        no value exists in this LayoutDictionary for the given key.
     */
    public Rect getRect(String key, Rect defaultValue) {
        Rect rect = getRectValue(key);
        return rect == null ? defaultValue : rect;
    }

    /**
     * Same as calling getSize(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the Size returned by calling getSize(key, null);
     */
    public Size getSize(String key) {
        return getSize(key, null);
    }
    
    /**
     * Same as calling:
     *     <code>Size s = getSize(key);
     *     return s == null ? new Size.Float(defaultWidth, defaultHeight) : s.</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultWidth    the value to use for the width if the Size provided by the object for this key is null.
     * @param defaultHeight   the value to use for the height if the Size provided by the object for this key is null.
     * @return                the Size corresponding to the provided key, or a Size with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Size getSize(String key, float defaultWidth, float defaultHeight) {
        Size size = getSizeValue(key);
        return size == null ? new Size.Float(defaultWidth, defaultHeight) : size;
    }

    /**
     * Same as calling:
     *     <code>Size s = getSize(key);
     *     return s == null ? new Size.Int(defaultWidth, defaultHeight) : s.</code>
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultWidth    the value to use for the width if the Size provided by the object for this key is null.
     * @param defaultHeight   the value to use for the height if the Size provided by the object for this key is null.
     * @return                the Size corresponding to the provided key, or a Size with the provided default values
     *                        if no value exists in this LayoutDictionary for the given key.
     */
    public Size getSize(String key, int defaultWidth, int defaultHeight) {
        Size size = getSizeValue(key);
        return size == null ? new Size.Int(defaultWidth, defaultHeight) : size;
    }

    /**
     * This function returns the value for the given key in this LayoutDictionary as a Size.  If there is no such
     * value, the provided default size value is returned.
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultValue    the Size object to use if the Size provided by the object for this key is null.
     * @return                the Size corresponding to the provided key, or the provided default value if
     *                        no value exists in this LayoutDictionary for the given key.
     */
    public Size getSize(String key, Size defaultValue) {
        Size size = getSizeValue(key);
        return size == null ? defaultValue : size;
    }

    public String getString(String key) {
        return this.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object obj = this.get(key);
        // An empty string counts as missing. Non-string values are returned in their toString
        // form.
        if (obj instanceof String && ((String) obj).length() == 0) {
            obj = null;
        }
        if (obj == null) {
            return defaultValue;
        }
        return obj.toString();
    }

    /**
     * Calls getVector(key, null);
     * @param key the key for the value in this LayoutDictionary
     * @return the Vector returned by calling getVector(key, null);
     */
    public Vector getVector(String key) {
        return getVector(key, null);
    }
    
    /**
     * Returns the value for the given key as a Vector. If the value is a non-empty Vector it is returned;
     * an empty Vector gives the default value. Any other value is wrapped in a new single-element Vector.
     * @param key             the key for the value in this LayoutDictionary
     * @param defaultValue    the Vector object to use if the key is null or the stored Vector is empty.
     * @return                the Vector corresponding to the provided key, or the provided default value if the
     *                        key is null or the stored Vector is empty.
     */
    public Vector getVector(String key, Vector defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        
        Object obj = this.get(key);
        if (obj instanceof Vector) {
            Vector vector = (Vector)obj;
            if (vector.size() == 0) {
                return defaultValue;
            }
            // The stored Vector itself is returned, so changes to it change this dictionary's
            // contents.
            return vector;
        }

        // A missing key gives the default.
        if (obj == null) {
            return defaultValue;
        }
        Vector vector = new Vector();
        vector.addElement(obj);
        return vector;
    }

    public boolean isNumber(String key) {
        // A value that converts gives the same result regardless of the default. A missing or
        // unparsable one returns each default, so the two differ. "NaN" parses, but NaN never
        // equals itself, so it also yields false.
        double value1 = getDouble(key, 1d);
        double value0 = getDouble(key, 0d);
        return value1 == value0;
    }
}
