package com.welronix.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.LittleEndianDataInputStream;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bitmap font to draw text with. The available fonts are described in the layout resources. Use
 * {@link #getFont(String,int)} or {@link #getFont(String)} to get a font of a given family.
 */
public class ConcreteFont {
	/**
	 * Block type bytes of the binary format, dispatched in readBinaryFile.
	 */
	private static final int INFO_CODE = 1;
    private static final int COMMON_CODE = 2;
    private static final int PAGES_CODE = 3;
    private static final int CHARS_CODE = 4;
    private static final int KERNINGS_CODE = 5;
    
    private static final int LINE_TYPE_INFO = 0;
    private static final int LINE_TYPE_COMMON = 1;
    private static final int LINE_TYPE_PAGE = 2;
    private static final int LINE_TYPE_CHARS = 3;
    private static final int LINE_TYPE_CHAR = 4;
    private static final int LINE_TYPE_KERNINGS = 5;
    private static final int LINE_TYPE_KERNING = 6;
    private static final int LINE_TYPE_UNKNOWN = 7;
    
    private static final String DOTS = "...";

    /**
     * These rectangles are reused by every drawChar call on this instance instead of being
     * allocated per glyph.
     */
    private Paint paint = new Paint();
    private Rect globalRect = new Rect(0, 0, 0, 0);
    private Rect localRect = new Rect(0, 0, 0, 0);
    
	private static class KerningInfo {
		public char first;
		public char second;
		public int amount;
	}
	
	/**
	 * A utility class used to hold information about a specific character.
	 */
	public static class CharacterInfo {
		/** The character this structure holds information about. */
		public char character;
		
		/** The x position of this character inside of the {@link ConcreteFont#getBitmap() font bitmap}. */
		public int x;
		/** The y position of this character inside of the {@link ConcreteFont#getBitmap() font bitmap}. */
		public int y;
		/** The width of this character inside of the {@link ConcreteFont#getBitmap() font bitmap}. */
		public int width;
		/** The height of this character inside of the {@link ConcreteFont#getBitmap() font bitmap}. */
		public int height;
		
		/** The xoffset from the current cursor position where this character's bitmap should be rendered. */
		public int xoffset;
		/** The yoffset from the current cursor position where this character's bitmap should be rendered. */
		public int yoffset;
		
		/** The amount that the cursor should be advanced after this character is drawn. */
		public int xadvance;
		
		@Override
		/**
		 * This is mainly for debugging purposes.
		 */
		public String toString() {
			return "character=" + character + ";" +
				"\tx=" + x + ";" +
				"\ty=" + y + ";" +
				"\twidth=" + width + ";" +
				"\theight=" + height + ";" +
				"\txoffset=" + xoffset + ";" +
				"\tyoffset=" + yoffset + ";" +
				"\txadvance=" + xadvance;
		}
	}	

	private Hashtable<Character, CharacterInfo> charToCharacterInfoMap = new Hashtable<Character, CharacterInfo>();
	private Hashtable<Character, Hashtable<Character, KerningInfo>> charToKerningTable = new Hashtable<Character, Hashtable<Character, KerningInfo>>();
	private boolean kerningEnabled = true;
	
	protected static Hashtable fontFamilies;
	protected static Hashtable fonts;

	private static LayoutDictionary filemap;
	
	protected Bitmap image;
	private int lineHeight;
	private int baseline;
	private int capHeight;
	
	private CharacterInfo nonDisplayableCharacterInfo;

	private int size;

	private String name;

	private String path;

	/**
	 * The copy shares the glyph table, kerning table and bitmap with the source. Only
	 * kerningEnabled is held separately per instance.
	 */
	protected ConcreteFont(ConcreteFont font) {
		charToCharacterInfoMap = font.charToCharacterInfoMap;
		charToKerningTable = font.charToKerningTable;
		kerningEnabled = font.kerningEnabled;
		image = font.image;
		lineHeight = font.lineHeight;
		baseline = font.baseline;
		name = font.name;
		size = font.size;
		capHeight = font.capHeight;
		nonDisplayableCharacterInfo = font.nonDisplayableCharacterInfo;
	}
	
	/**
	 * Loads the font specified by <code>faceName</code> and <code>size</code>. Simply calls <code>ConcreteFont(faceName, size, "/fonts/" + faceName + "_" + size + ".bfnt")</code>.
	 * @param faceName the name of the face (family) of the font to load.
	 * @param size the size of the font to load.
	 * @throws IOException if there is any problem loading the font resource, such as a missing file.
	 */
	public ConcreteFont(String faceName, int size) throws IOException {
		// Example: face "big" at size 12 loads "/fonts/big_12.bfnt".
		this(faceName, size, "/fonts/" + faceName + "_" + size + ".bfnt");
	}
	
	/**
	 * Loads the font {@link #getName() named name} of {@link #getSize() size} from the raw resource named by fileName.
	 * This method will detect if the resource is in text or binary format and parse it appropriately.
	 * @param name the name of the font face.
	 * @param size the size of the font to load.
	 * @param fileName the name of the file to load. 
	 * @throws IOException if there is any problem loading the font resource, such as a missing file.
	 */
	public ConcreteFont(String name, int size, String fileName) throws IOException {
		this.name = name;
		this.size = size;
				
		// Strip the leading slash and the extension to get the raw resource name.
		path = fileName.substring(1, fileName.lastIndexOf('.'));

		ConcreteApplication concreteApplication = ConcreteApplication.getConcreteApplication();
		Resources resources = concreteApplication.getApplicationContext().getResources();
		
		InputStream bufferedReader = resources.openRawResource( resources.getIdentifier(path, "raw", concreteApplication.getPackage()));

		if (bufferedReader == null) {
			throw new IllegalArgumentException("Specified file name doesn't exist: " + fileName);
		}

		try {
			if (!readBinaryFile(bufferedReader)) {
				// Rewinds past the bytes readBinaryFile consumed, so the text parser starts at the
				// beginning. This relies on the resource stream supporting reset.
				bufferedReader.reset();
				parseTextFile(bufferedReader);
			}
		} finally {
			bufferedReader.close();
		}

		// getCharacterInfo falls back to this glyph for missing characters. It is the '?' glyph,
		// else the space glyph, else null.
		nonDisplayableCharacterInfo = charToCharacterInfoMap.get(Character.valueOf('?'));
		if (nonDisplayableCharacterInfo == null) {
			nonDisplayableCharacterInfo = charToCharacterInfoMap.get(Character.valueOf(' '));
		}
	}
	
	/**
	 * Draws the requested character at the specified location.
	 * 
	 * @param canvas the canvas able to perform the rendering.
	 * @param c the character to draw.
	 * @param lastChar the previous character in the string (for kerning). Can be '\0'.
	 * @param where where to start drawing the character; its x value is moved by the kerning.
	 * @return the x value for the next character.
	 */
	private int drawChar(Canvas canvas, char c, char lastChar, final Point where) {
		// A character absent from the map draws nothing, adds no kerning and leaves the cursor
		// where it was.
		CharacterInfo cInfo = charToCharacterInfoMap.get(Character.valueOf(c));
		if( null == cInfo )
		{
			return where.getX();
		}
		
		// On return, where holds the kerned position, so the caller's point moves too.
		int xPos = where.getX() + getKerning(lastChar, c);
		where.setX(xPos);

		// Source rectangle in the font bitmap.
		localRect.set(cInfo.x, cInfo.y, cInfo.x + cInfo.width, cInfo.y + cInfo.height);
		// Destination rectangle on the canvas.
		globalRect.set(where.getX() + cInfo.xoffset, ( where.getY() + cInfo.yoffset ), ( where.getX() + cInfo.xoffset + cInfo.width ), ( where.getY() + cInfo.yoffset + cInfo.height ) );
        
		canvas.drawBitmap( image, localRect, globalRect, paint );
		
		// The advance uses xadvance only. The drawn glyph may extend past it.
		return where.getX() + charWidth(c);
	}
	
	/**
	 *  Draws a string with the largest font of the named family.
	 *  
	 * @param canvas The canvas to use for printing 
	 * @param s The string to print 
	 * @param where The location (based on anchor) to print to 
	 * @param anchor The justification and baseline value of the string 
	 * @param faceName The name of the font 
	 * @return The X location of the next point 
	 */
	public static int drawString(Canvas canvas, String s, Point where, int anchor, String faceName)  {
		return getFont(faceName).drawString(canvas, s, where, anchor);
	}
	
	/**
	 * Draws text using the font family faceName in the given size.
	 * @param canvas the Canvas to render the text upon
	 * @param s the text to draw.
	 * @param where the location to draw the text. The location will depend on the anchor.
	 * @param anchor the point of the text to use as the drawing origin.
	 * @param faceName the name (family) of the font to use for this text.
	 * @param size the size of the font.
	 * @return the xposition for the string.
	 * */
	public static int drawString(Canvas canvas, String s, Point where, int anchor, String faceName, int size) {
		return getFont(faceName, size).drawString(canvas, s, where, anchor);
	}

	/**
	 * Draws a string at an x and y location with an anchor point using a font specified by a face name.
	 * 
	 * @param g the canvas to draw with.
	 * @param stringData an array of objects used to hold string data and parameters.
	 * <ol>
	 *   <li>stringData[0] is an Integer representing the <i>x</i> position of the string.</li>
	 *   <li>stringData[1] is an Integer representing the <i>y</i> position of the string.</li>
	 *   <li>stringData[2] is an Integer containing flags defining the anchor reference.</li>
	 *   <li>stringData[3] is a String holding the name of the font to use.</li>
	 * </ol>
	 * @return the x position where the string was drawn.
	 */
	public static int drawString(Canvas g, String s, Object[] stringData) {
		// stringData must hold Integers at indices 0 to 2 and a String at index 3; any other type
		// throws ClassCastException.
		return drawString(g, 
						s, 
						new Point.Int(((Integer)stringData[0]).intValue(), ((Integer)stringData[1]).intValue()),  
						((Integer)stringData[2]).intValue(), 
						(String)stringData[3]);
	}
	
	/**
	 * Draws a string in a rectangle specified by the named font. This simply translates the coordinates to
	 * point and calls {@link #drawString(Canvas, String, Point, int, String)}. The location of the text will depend on the 
	 * anchor.
	 * @param g
	 * @param s
	 * @param where
	 * @param bounds
	 * @param anchor The anchor point of the text
	 * @param fontName
	 * @return the x position where the text was drawn.
	 */
	public static int drawStringInRect(Canvas g,  String s, Point where, com.welronix.util.Rect bounds, int anchor, String fontName) {
		// Move the x position based on the bounds of the drawing area and the anchor of the drawing point.
		switch( anchor & 3 ) {
			// For right alignment, where.x is an inset from the right edge of bounds. For center
			// it is ignored, and otherwise it is an offset from the left edge. where.y is treated
			// the same way vertically. where is changed in place.
			case 1: // right
				where.setX(bounds.getX() + bounds.getWidth() - where.getX());
				break;
			case 2: // horizontal center
				where.setX(bounds.getX() + bounds.getWidth()/2);
				break;
			default:
				where.setX(bounds.getX() + where.getX());
				break;
		}
		
		// Move the Y position based on the bounds of the drawing area and the anchor of the drawing point.
		switch (anchor & 0x30) {
			case 16: // bottom
				where.setY(bounds.getY() + bounds.getHeight() - where.getY());
				break;
			case 32: // vertical center
				where.setY(bounds.getY() + bounds.getHeight()/2);
				break;
			default:
				where.setY(bounds.getY() + where.getY());
				break;
		}
		
		return drawString(g, s, where, anchor, fontName);
	}
	
	public static int drawStringInRect(Canvas g,  String s, Point where, int[] bounds, int anchor, String fontName) {
		return drawStringInRect(g, s, where, new com.welronix.util.Rect.Int(bounds[0], bounds[1], bounds[2], bounds[3]), anchor, fontName);
	}
	

	/**
	 * Draws the lines of a string, broken at the given indices, aligned within the given bounds. Lines outside of the
	 * canvas clip area are skipped.
	 * @param g the Canvas able to do the drawing.
	 * @param s the string to print.
	 * @param where the location to draw the text.
	 * @param bounds the size of the area the text is aligned in.
	 * @param font the font to be used for this string.
	 * @param justify the horizontal and vertical alignment of the text
	 * @param indicies a vector containing the end index in the string for each line of the string.  Pass null to draw
	 *		the whole string as one line.
	 * @param leading spacing between the lines (in pixels)
	 */
	public static void drawStringInRect(Canvas g, String s, Point where, Size bounds, ConcreteFont font, int justify, Vector<Integer> indicies,int leading) {
		// Vertical alignment moves the whole block. Only the horizontal alignment is applied to
		// each line. Each end index in indicies must be at least 1, because the character before
		// it is examined.
		int start=0;
		int end=s.length();

		int height = fontHeight(font)+leading;
		int maxI;
		if( null == indicies ) {
			maxI=1;
		} else {
			maxI=indicies.size();
		}
		
		// This is the height from the top of the first line to the baseline of the last. Example:
		// 3 lines with lineHeight 20, leading 2 and baseline 16 give 16 + 2*22 = 60.
		int totalHeight = fontAscent(font) + (maxI-1)*height;
		
		int clipBottom, clipRight, endX;
		int sx, sy;
		
		sy = where.getY();
		sx = where.getX();
		switch( justify&0x30 ) {
			case 16: // bottom
				sy += ( bounds.getHeight() - totalHeight);
				break;
			
			case 32: // vertical center
				sy += ( bounds.getHeight() - totalHeight )/2;
				break;			
		}
		
		// Only the horizontal alignment is passed on to each line.
		int lineJustify = justify & 3;
		
		switch( justify&3 ) {
			case 1: // right
				// For right and center alignment, sx is the anchor point handed to each line's
				// drawString, not the left edge.
				sx += bounds.getWidth();
				break;

			case 2: // horizontal center
				sx += bounds.getWidth()/2;
				break;

			default:
				break;
			
		}

		clipBottom = g.getClipBounds().bottom;
		clipRight = g.getClipBounds().right;
		endX = sx + bounds.getWidth();
		
		if( start > 0 ) {
			if( null == indicies ) {
				end = s.length();
			} else {
				end = indicies.elementAt(start-1).intValue();
			}
		} else {
			end = start;
		}
		
		for( int i=start; i<maxI; ++i ) {
			if( null == indicies ) {
				end = s.length();
			} else {
				end = indicies.elementAt(i).intValue();
			}
			// Each product is positive only when both ends of the line's span lie outside the clip
			// on the same side. That means the line starts below the clip bottom or ends above its
			// top, and likewise horizontally. Partly visible lines are still drawn.
			if( ( sy - clipBottom )*(sy+height-g.getClipBounds().top)>0 || ( sx-clipRight )*(endX-g.getClipBounds().left)>0 ) {
				// The line is outside the clip area, so skip it.
				sy+=height;
				start = end;
				continue;
			}
			// A trailing space or newline, as formatString leaves them, is not drawn, so right and
			// center alignment ignore it.
			if( s.charAt(end-1) == ' ' || s.charAt(end-1) == '\n' ) {
				font.drawString(g, s.substring(start,end-1), new Point.Int(sx, sy), lineJustify);
			} else {
				font.drawString(g, s.substring(start,end), new Point.Int(sx, sy), lineJustify);
			}
			sy+=height;
			start = end;
		}	
	}
	
	/**
	 * Draws the lines of a string, broken at the given indices, aligned within the given bounds.
	 * @param g the Canvas able to do the drawing.
	 * @param s the string to print.
	 * @param where the location to draw the text.
	 * @param bounds the size of the area the text is aligned in.
	 * @param fontName the name of the font for this string.
	 * @param size the size of the font (for fonts in multiple sizes)
	 * @param justify the horizontal and vertical alignment of the text
	 * @param resultantStringBreaks a vector containing the end index in the string for each line of the string.  Pass null to draw
	 *		the whole string as one line.
	 * @param lineSpacing spacing between the lines (in pixels)
	 */
	
	public static void drawStringInRect(Canvas g, String s, Point where, Size bounds, String fontName, int size, int justify, Vector resultantStringBreaks, int lineSpacing) {
		drawStringInRect(g, s, where, bounds, getFont(fontName, size), justify, resultantStringBreaks,lineSpacing);
	}
		
	/**
	 * Draws the lines of a string, broken at the given indices, aligned within the given bounds.
	 * @param g the Canvas able to do the drawing.
	 * @param s the string to print.
	 * @param where the location to draw the text.
	 * @param bounds the size of the area the text is aligned in.
	 * @param fontName the name of the font for this string.
	 * @param anchor the horizontal and vertical alignment of the text
	 * @param indicies a vector containing the end index in the string for each line of the string.  Pass null to draw
	 *		the whole string as one line.
	 * @param leading spacing between the lines (in pixels)
	 */
	 
	public static void drawStringInRect(Canvas g, String s, Point where, Size bounds, String fontName, int anchor, Vector indicies, int leading) {
		drawStringInRect(g, s, where, bounds, getFont(fontName), anchor, indicies, leading);
	}
	
	/**
	 * The ascent of the font, used to position the text vertically.
	 * @param font the font to determine the ascent of.
	 * @return the baseline position of the font.
	 */
	private static int fontAscent(ConcreteFont font) {
		return font.getBaselinePosition();
	}
	
	/**
	 * The size of a baseline to baseline (line height) of the specified font.
	 * @param font
	 * @return lineheight
	 */	
	private static int fontHeight(ConcreteFont font) {
		return font.getHeight();
	}

	/**
	 * Returns the largest size of a font family in which the specified string is no wider than the window width,
	 * or the smallest size if none fits.
	 * @param fontName the name of the family of fonts to use.
	 * @param windowWidth the width of the rendering window.
	 * @param s the string to use to determine the font size.
	 * @return the size of the font.
	 */
	public static int fontSize(String fontName, int windowWidth, String s) {
		Vector sizes = (Vector) fontFamilies.get(fontName);
		int count = sizes.size() - 1;
		for (int i = count; i > 0 ; --i) {
			if (getFont(fontName, ((Integer) sizes.elementAt(i)).intValue()).stringWidth(s) <= windowWidth) {
				return ( (Integer) sizes.elementAt(i)).intValue();
			}
		}
		return ((Integer) sizes.elementAt(0)).intValue();
	}
	
	/**
	 * Breaks s into lines no wider than width and stores each line's exclusive end index in
	 * indicies, which is cleared first. Returns the total height, lineHeight plus leading per
	 * line. A null or empty s, or a width of 0, returns 0 and leaves indicies unchanged.
	 */
	public static int formatString(String s, int width, ConcreteFont font, Vector indicies, int leading) {
		if( null != s && s.length() > 0 && width != 0 ) {
			int height = 0;
			int start=0,end=s.length();
			int lastPos;
			int lastSpace;
			int lastSpaceWidth;
			int tw;
			int charWidth;
			char aChar;
			boolean newline;
			CharacterInfo charInfo;
	
			indicies.removeAllElements();
						
			while( start < end ) {
				tw = 0;
				lastSpace = 0;
				lastSpaceWidth = 0;
				newline = false;
				// lastPos is one past the character being tested, so the candidate line is
				// s[start, lastPos).
				lastPos = start+1;
	
				while( lastPos <= end ) {
					// A '\n' ends the line and stays in it. drawStringInRect drops it when
					// drawing.
					if( s.charAt(lastPos-1) == '\n' ) {
						indicies.addElement( Integer.valueOf(lastPos) );
						height += fontHeight(font)+leading;
						newline = true;
						break;
					}
					aChar = s.charAt(lastPos-1);
					charInfo = font.getCharacterInfo(aChar);

					// Only characters after the first are kerned. The first adds its xoffset
					// instead, as stringWidth does.
					if( lastPos-1 > start ) {
						charWidth = charInfo.xadvance + font.getKerning(s.charAt(lastPos-2), aChar);
					} else {
						charWidth = charInfo.xadvance + charInfo.xoffset;
					}

					// The glyph's own width counts when it exceeds its advance. Spaces never force
					// a break, so they may run past width at the end of a line.
					if( (tw + Math.max(charWidth,charInfo.width) > width) && ( aChar != ' ') ) {
						if( lastSpaceWidth != 0 ) {
							// Breaks just after the last space or '/', which stays on the current
							// line. Example: if "hello world" overflows at 'w', lastSpace is 6 and
							// the line is "hello ".
							lastPos = lastSpace;
						} else if (lastPos-1 > start) {
							//No spaces, so break before the character that doesn't fit.
							lastPos--;
						}
						break;
					} else {
						tw += charWidth;
					}
					if( aChar == ' ' || aChar == '/' ) {
						lastSpace = lastPos;
						lastSpaceWidth = tw;
					}
					lastPos++;
				}

				// Running off the end of the string leaves lastPos at end + 1.
				if( lastPos > end ) {
					lastPos = end;
				}
				// A line ended by '\n' has already recorded its index and height.
				if( !newline ) {
					indicies.addElement( Integer.valueOf(lastPos) );
					height += fontHeight(font)+leading;
				}
				start=lastPos;
			}	
			return height;
		}
		
		return 0;
	}
	
	public static int formatString(String s, int width, String fontName, int size, Vector resultantStringBreaks, int lineSpacing) {
		return formatString(s, width, getFont(fontName, size), resultantStringBreaks, lineSpacing);
	}
	
	public static int formatString(String s, int width, String fontName, Vector resultantStringBreaks, int lineSpacing) {
		return formatString(s, width, getFont(fontName), resultantStringBreaks, lineSpacing);
	}

	public static String fullFontName(String face, int size) {
		return face + "_" + size;
	}
	
	private static String getAttributeName(String attributeValueLine){
		// Splits at the first '='. Without '=', both name and value are "", and parsing "" as a
		// number throws NumberFormatException.
		int index = attributeValueLine.indexOf('=');
		if (index == -1) {
			return "";
		}
		return attributeValueLine.substring(0, index);
	}
	
	private static String getAttributeValue(String attributeValueLine) {
		int index = attributeValueLine.indexOf('=');
		if (index == -1) {
			return "";
		}
		return attributeValueLine.substring(index + 1);
	}
	
	/**
	 * Finds a string that will fit within the desired size, and returns it.  <i>If the specified string does fit, nothing is done to the string</i>.  Otherwise, the string is shortened at its end until it fits the desired size, and "..." is appended.
	 * @param maxWidth the maximum width to which the string may print, in pixels.
	 * @param s the String to fit into the maxWidth allowance
	 * @param fontName the name of the font to check width for.
	 * @return a string that will fit into the specified bounds.  Will end with "..." if truncated.
	 */		
	public static String getDisplayString(String s,int maxWidth,String fontName) {
		// A string narrower than maxWidth is returned unchanged; a width equal to maxWidth counts
		// as too wide. The font used is the largest of the family that fits, else the smallest.
		if (s == null) {
			return "";
		}
		ConcreteFont font = getFont(fontName, maxWidth, s);
		if (stringWidth(s, font) < maxWidth) {
			return s;
		}
		
		int dotsWidth = stringWidth(DOTS, font);
		// Leaves room for the dots. Example: with maxWidth 100 and dots 12 wide, the kept prefix
		// is narrower than 88.
		StringBuffer shortString = getSubStringForWidth(maxWidth-dotsWidth, s, font);
		
		if (shortString.length()<s.length()) {
			// One more character, if any, is dropped before the dots are added.
			if (shortString.length() > 0) {
				shortString.deleteCharAt(shortString.length()-1);
			}
			shortString.append(DOTS);
		}
		
		return shortString.toString();
	}

	/**
	 * Returns the largest font of the named family.
	 * @return a font for the given name.
	 */
	public static ConcreteFont getFont(String name) {
		// Sizes are kept ascending, so the last entry is the largest. An unknown family leaves
		// sizes null, and the call throws.
		Vector sizes = (Vector) fontFamilies.get(name);
		int	   size = ((Integer) sizes.elementAt(sizes.size() - 1)).intValue();
		return getFont(name, size);
	}

	/**
	 * Finds a font matching definitions in the underlying layout file; the font is loaded the first time it is requested.
	 * @param name the name of the requested font family
	 * @param size the size of the requested font
	 * @return the loaded font, or null if the requested font was not found or could not be loaded.
	 */
	public static ConcreteFont getFont(String name, int size) {
		ConcreteFont cFont;
		
		name = fullFontName(name, size);
		// Returns null for any face and size not listed in the layout. The lock is per font entry,
		// so concurrent first requests for the same font load it once without blocking other
		// fonts.
		Hashtable fontData = (Hashtable) fonts.get(name);
		
		if (fontData == null) {
			return null;
		}
		
		// check to see if we have gone to the trouble of loading this,yet.
		synchronized (fontData) {
			cFont = (ConcreteFont) fontData.get("loadedFont");
			if (cFont == null) {
				try {
					cFont = new ConcreteFont((String)fontData.get("face"), ((Integer) fontData.get("size")).intValue(), "/" + (String) fontData.get("file"));
				} catch (IOException ex) {
					System.err.println("Error loading font (" + fontData.get("file") + "): " + ex);
				}
				if (cFont != null) {
					fontData.put("loadedFont", cFont);
				}
			}
		}
		
		return cFont;
	}

	/**
	 * Tries sizes from the largest down to the second smallest and returns the first one the
	 * string fits. The smallest size is returned without being measured. fontSize follows the same
	 * rule.
	 */
	public static ConcreteFont getFont(String faceName, int width, String aString) { 
		ConcreteFont font;
		Vector sizes = (Vector) fontFamilies.get(faceName);
		int count = sizes.size() - 1;
		for (int i = count; i > 0; --i) {
			font = ConcreteFont.getFont(faceName, ((Integer) sizes.elementAt(i)).intValue());
			if (font.stringWidth(aString) <= width) {
				return font;
			}
		}
		font = ConcreteFont.getFont(faceName, ((Integer) sizes.elementAt(0)).intValue());
		return font;
	}

	/**
	 * When two neighbouring sizes bracket height, returns the lower of them. Example: sizes 12, 16
	 * and 24 with height 20 give 16. Otherwise the largest size is returned.
	 */
	public static ConcreteFont getFontForHeight(String faceName, int height) {
		Vector sizes = (Vector) fontFamilies.get(faceName); 
		int count = sizes.size();
		int previousSize, currentSize;
		for (int i = 0; i < count-1 ; ++i) { 
			previousSize = ((Integer)sizes.elementAt(i)).intValue();
			currentSize  = ((Integer)sizes.elementAt(i + 1)).intValue();
			if ((previousSize <= height) && (currentSize > height))
				return ConcreteFont.getFont(faceName, previousSize);
		} 
		return ConcreteFont.getFont(faceName, ((Integer)sizes.elementAt(count-1)).intValue());  
	}
	
	public static int getFontHeight(String fontName) {
		return fontHeight(getFont(fontName));
	}

	public static int getFontHeight(String fontName, int size) {
		return fontHeight(getFont(fontName, size));
	}

	private static int getLineType(String lineTypeString) {
		int lineType;

		if (lineTypeString.equals("info")) {
			lineType = LINE_TYPE_INFO;
		} else if (lineTypeString.equals("common")) {
			lineType = LINE_TYPE_COMMON;
		} else if (lineTypeString.equals("page")) {
			lineType = LINE_TYPE_PAGE;
		} else if (lineTypeString.equals("chars")) {
			lineType = LINE_TYPE_CHARS;
		} else if (lineTypeString.equals("char")){
			lineType = LINE_TYPE_CHAR;
		} else if(lineTypeString.equals("kernings")) {
			lineType = LINE_TYPE_KERNINGS;
		} else if(lineTypeString.equals("kerning")) {
			lineType = LINE_TYPE_KERNING;
		} else {
			lineType = LINE_TYPE_UNKNOWN;
		}

		return lineType;
	}

	private static StringBuffer getSubStringForWidth(int allowedWidth, String s, ConcreteFont font) {
		int end = s.length();
		for (int i = end; i > 0; --i) {
			if (stringWidth(s.substring(0, i), font) < allowedWidth) {
				return new StringBuffer(s.substring(0, i));
			}
		}
		return new StringBuffer();
	}

	/**
	 * Must run before any static lookup, because fontFamilies and fonts start null. The listener
	 * rebuilds the tables on every layout change.
	 */
	public static void initStatics() {
		fontFamilies = new Hashtable<String, Vector>();
		fonts = new Hashtable();
		filemap = null;
				
		relayout();

		Layout.getDefaultLayout().addLayoutListener(new Layout.LayoutListener() {
			@Override
			public void layoutChanged(LayoutDictionary resources) {
				relayout();
			}
		});
	}

	/**
	 * Returns the smallest number of pixels the first character of each line has as an X starting value.
	 * 
	 * @param s the entire string to be printed.
	 * @param f the font to use for extents.
	 * @param offsets a vector of line offsets in the string s.
	 * @return the number of pixels not used at the beginning of the lines.
	 */
	public static int leftOffset(String s, ConcreteFont f, Vector offsets) {
		int mi=Integer.MAX_VALUE;
		int t;
		char c;
		CharacterInfo info;

		if (s.length() > 0) {
			info = f.getCharacterInfo(s.charAt(0));

			if (info != null) {
				mi = info.xoffset;
			} else {
				mi = 0;
			}

			// Each entry before the last is the start of the next line. The last entry marks the
			// end of the final line, so it is skipped.
			t = offsets.size() - 1;
			for(int i=0; i<t; i++) {
				c = s.charAt( ((Integer)offsets.elementAt(i)).intValue() );
				info = f.getCharacterInfo(c);

				if (info != null && info.xoffset < mi) {
					mi = info.xoffset;
				}
			}

			if( mi != Integer.MAX_VALUE ) {
				return mi;
			}
		}

		return 0;
	}
	
	/**
	 * Throws when no page was named or the bitmap cannot be loaded, so construction fails instead
	 * of leaving image null.
	 */
	private void loadImage(String fileName) {
		if (fileName == null) {
			throw new IllegalArgumentException("No page (bitmap) found in font file");
		}

		image = ImageManager.getImage(fileName);
		if (image == null) {
			throw new IllegalArgumentException("Unable to load bitmap specified in font file");
		}
	}
	
	/**
	 * Skips the info block of a binary font file; its contents are not used.
	 */	
	private void readInfo(LittleEndianDataInputStream is, int blockSize) throws IOException {
		is.skip(blockSize);
	}
	
    /**
     * Reads the common block of a binary font file: the line height, the baseline and, if the block is large enough,
     * the cap height. Otherwise the cap height is the baseline.
	 * */
	private void readCommon(LittleEndianDataInputStream is, int blockSize) throws IOException {
		
		// Reads 4 or 6 bytes and skips the rest of the block, so the next block header is read in
		// place. Example: a 15-byte block reads 4 and skips 11; a 16-byte block reads 6 and skips
		// 10.
		lineHeight = is.readUnsignedShort();
		baseline = is.readUnsignedShort();
		
		if(blockSize > 15){
			capHeight = is.readUnsignedShort();
			is.skip(blockSize - 6);
		}else{
			capHeight = baseline;
			is.skip(blockSize - 4);
		}
	}
	
	/**
	 * Reads the name of the font bitmap and loads it.
	 * */
	private void readPages(LittleEndianDataInputStream is, int blockSize) throws IOException {
		String line = is.readUTF8();
		loadImage(line);
	}
	
	/**
	 * Reads the character records of a binary font file, 20 bytes each.
	 * */ 				
	
	private void readChars(LittleEndianDataInputStream is, int blockSizeInBytes) throws IOException {
		// Each record is 20 bytes: a 4-byte id; x, y, width and height as unsigned shorts;
		// xoffset, yoffset and xadvance as signed shorts; then 2 more bytes. A 200-byte block
		// holds 10 characters. The id is cut to a 16-bit char, and a later record with the same
		// char replaces the earlier one.
		int numberOfchars = blockSizeInBytes / 20;
		for(int i = 0; i < numberOfchars; i++){
			CharacterInfo info = new CharacterInfo();
			info.character = (char)is.readInt();
			info.x = is.readUnsignedShort();
			info.y = is.readUnsignedShort();
			info.width = is.readUnsignedShort();
			info.height = is.readUnsignedShort();
			info.xoffset = is.readShort();
			info.yoffset = is.readShort();
			info.xadvance = is.readShort();
			// Skip the remaining two bytes of the record.
			is.skip(2);
			charToCharacterInfoMap.put(info.character, info);
		}
	}
	
	/**
	 * Reads the kerning pair records of a binary font file, 10 bytes each.
	 * 
	 * @param is
	 * @param blockSizeInBytes
	 * @throws IOException
	 */
	private void readKernings(LittleEndianDataInputStream is, int blockSizeInBytes) throws IOException {
		// Each pair is 10 bytes: two 4-byte ids cut to char, then a signed 2-byte amount. A
		// repeated pair replaces the earlier one.
		int numKernings = blockSizeInBytes / 10;
		for (int i = 0; i < numKernings; i++) {
			KerningInfo info = new KerningInfo();

			info.first = (char)is.readInt();
			info.second = (char)is.readInt();
			info.amount = is.readShort();

			Hashtable<Character, KerningInfo> secondCharToInfo = charToKerningTable.get(info.first);
			if (secondCharToInfo == null) {
				secondCharToInfo = new Hashtable<Character, KerningInfo>();
				charToKerningTable.put(info.first, secondCharToInfo);
			}

			secondCharToInfo.put(info.second, info);
		}
	}
	
	
	/**
	 * Returns false if the stream does not start with "BMF" followed by version 3 or 4, or if
	 * reading fails. The caller then parses the same stream as text. Each block is a type byte, a
	 * 4-byte little-endian size and then the payload.
	 */
	private boolean readBinaryFile(InputStream bufferedReader) {
		LittleEndianDataInputStream stream = new LittleEndianDataInputStream(bufferedReader);

		try {
			// These header bytes are consumed even when the check fails.
			if (stream.readByte() != 'B' || stream.readByte() != 'M' || stream.readByte() != 'F') {
				return false;
			}
			
			byte version = stream.readByte();
			if (version != 3 && version != 4) {
				System.err.println("Unsupported file version: " + version);
				return false;
			}

			int blockType;
			int blockSizeInBytes;
			// The loop ends only through an exception. Running out of data is the normal end.
			while (true) {
				blockType = stream.readUnsignedByte();
				blockSizeInBytes = stream.readInt();

				switch (blockType) {
					case INFO_CODE: // Ignored. 
						readInfo(stream, blockSizeInBytes);
						break;
					case COMMON_CODE: // Line height, baseline and cap height.
						readCommon(stream, blockSizeInBytes);
						break;
					case PAGES_CODE: // Name of the font bitmap.
						readPages(stream, blockSizeInBytes);
						break;
					case CHARS_CODE:
						readChars(stream, blockSizeInBytes);
						break;
					case KERNINGS_CODE:
						readKernings(stream, blockSizeInBytes);
						break;
					default:
						break;
				}
			}
		} catch (EOFException e) {
			// The end of the file was reached after reading all blocks.
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Loads a font file in text form. This reads information about the font and each character in this font,
	 * then loads the font bitmap.
	 * @param bufferedReader the stream to read the font from
	 * @throws IOException if reading the stream fails.
	 */
	private void parseTextFile(InputStream bufferedReader) throws IOException {
		// Lines may come in any order. The bitmap named by the page line is loaded only after the
		// whole stream is read, and a missing page line throws. This format sets only the line
		// height and the baseline, so capHeight stays 0.
		String fontFileName = null;

		InputStreamReader inputStreamReader = new InputStreamReader(bufferedReader);
		StreamTokenizer st = new StreamTokenizer(inputStreamReader);
		st.resetSyntax();
		st.wordChars('!', '~');
		st.whitespaceChars(0, ' ');
		st.eolIsSignificant(true);

		int type;

		while (st.ttype != StreamTokenizer.TT_EOF) {
			type = st.nextToken();
			if (type == StreamTokenizer.TT_EOF)
				break;

			if (type != StreamTokenizer.TT_WORD) {
				System.err.println("Unexpected token type at start of line. " + type);
				break;
			}
			// The first word of the line selects how the rest of the line is read.
			switch (getLineType(st.sval)) {
				case LINE_TYPE_COMMON:
					while(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF){
						type = st.nextToken();
						if(type == StreamTokenizer.TT_WORD){
							String attributeName = getAttributeName(st.sval);
							int value = Integer.parseInt(getAttributeValue(st.sval));
							if(attributeName.equals("lineHeight")){
								lineHeight = value;
							}else if(attributeName.equals("base")){
								baseline = value;
							}
						}
					}
					break;

				case LINE_TYPE_PAGE:
					while(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF){
						type = st.nextToken();
						if(type == StreamTokenizer.TT_WORD){
							String attributeName = getAttributeName(st.sval);
							String value = getAttributeValue(st.sval);
							if(attributeName.equals("id")){
								// Only page 0 is accepted.
								if(Integer.parseInt(value) != 0){
									throw new IllegalArgumentException("Multi-page fonts are not supported.");
								}
							}else if(attributeName.equals("file")){
								fontFileName = removeQuotes(value);
							}
						}
					}		
					break;

				case LINE_TYPE_CHAR:
					CharacterInfo info = new CharacterInfo();
					while(st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF){
						type = st.nextToken();
						if(type == StreamTokenizer.TT_WORD){
							String attributeName = getAttributeName(st.sval);
							int value = Integer.parseInt(getAttributeValue(st.sval));
							if (attributeName.equals("id")) {
								info.character = (char) value;
							} else if (attributeName.equals("x")) {
								info.x = value;
							} else if (attributeName.equals("y")) {
								info.y = value;
							} else if (attributeName.equals("width")) {
								info.width = value;
							} else if (attributeName.equals("height")) {
								info.height = value;
							} else if (attributeName.equals("xoffset")) {
								info.xoffset = value;
							} else if (attributeName.equals("yoffset")) {
								info.yoffset = value;
							} else if (attributeName.equals("xadvance")) {
								info.xadvance = value;
							}
						}
					}
					charToCharacterInfoMap.put(Character.valueOf(info.character), info);
					break;

				case LINE_TYPE_KERNING:
					KerningInfo kagInfo = new KerningInfo();
					while (st.ttype != StreamTokenizer.TT_EOL && st.ttype != StreamTokenizer.TT_EOF) {
						type = st.nextToken();
						if (type == StreamTokenizer.TT_WORD) {
							String attributeName = getAttributeName(st.sval);
							int value = Integer.parseInt(getAttributeValue(st.sval));

							if (attributeName.equals("first")) {
								kagInfo.first = (char) value;
							} else if (attributeName.equals("second")) {
								kagInfo.second = (char) value;
							} else if (attributeName.equals("amount")) {
								kagInfo.amount = value;
							}
						}
					}
					Hashtable<Character, KerningInfo> secondCharToInfo = charToKerningTable.get(kagInfo.first);
					if (secondCharToInfo == null) {
						secondCharToInfo = new Hashtable<Character, KerningInfo>();
						charToKerningTable.put(kagInfo.first, secondCharToInfo);
					}
					secondCharToInfo.put(Character.valueOf(kagInfo.second), kagInfo);
					break;

				case LINE_TYPE_INFO:
				case LINE_TYPE_CHARS:
				case LINE_TYPE_KERNINGS:
					break;

				default:
				case LINE_TYPE_UNKNOWN:
					System.err.println("unrecognized line type: " + st.sval);
					break;
			}
			skipLine(st);
		} // End the line parsing. 
		loadImage(fontFileName);
	}

	/**
	 * Rebuilds both tables from the "fonts" layout dictionary, which drops every font loaded so
	 * far. If that dictionary is missing, the previous tables stay as they were.
	 */
	private static void relayout() {
		LayoutDictionary fontmap = Layout.getDefaultResources().getDictionary("fonts", false);
		if (fontmap == null) {
			System.err.println("*** No font resource information available. No text will be displayed. Did you include font information in the layout for this screen size? Is layout.plist included?");
			return;
		}

		fonts.clear();
		fontFamilies.clear();

		filemap = fontmap.getDictionary("filemap");
		
		LayoutDictionary metadatamap = fontmap.getDictionary("metadatamap");
		Enumeration e = metadatamap.keys();
		String font;
		LayoutDictionary info;
		while (e.hasMoreElements()) {
			font = (String) e.nextElement();
			info = metadatamap.getDictionary(font);
			String face = info.getString("face");
			if (face == null) {
				throw new IllegalStateException("No face specified for " + font);
			}
			int size = info.getInt("size");
			
			// Keep the sizes of each family sorted ascending.
			Vector sizes = (Vector) fontFamilies.get(face);
			if (sizes == null) {
				sizes = new Vector<Integer>();
				fontFamilies.put(face, sizes);
			}
			int i;
			// Finds the last size not above the new one, so each family stays ascending and an
			// equal size goes after the existing one. Example: adding 16 to [12, 24] stops at
			// index 0 and inserts at 1, giving [12, 16, 24].
			for(i = sizes.size() - 1; i >= 0; --i){
				if(((Integer)sizes.elementAt(i)).intValue() <= size){
					break;
				}
			}
			sizes.insertElementAt(Integer.valueOf(size), i + 1);
			Hashtable fontData = new Hashtable();
			Object fileName = filemap.get(font);

			if (fileName == null) {
				throw new IllegalStateException("Bad configuration - font meta data is specified for " + font + " but the file doesn't actually exist.");
			}

			fontData.put("file", fileName);
			fontData.put("face", face);
			fontData.put("size", Integer.valueOf(size));
			
			// Uses the same key format as fullFontName, which getFont uses for lookups.
			fonts.put(face + "_" + size, fontData);
		}		
	}
	
	private static String removeQuotes(String stringWithQuotes) {
		String modifiableStringWithQuotes = stringWithQuotes;
		
		// Strings of 2 characters or fewer are returned unchanged, including a bare pair of
		// quotes. At most one quote is stripped from each end.
		if (modifiableStringWithQuotes.length() > 2) {
			int start = 0;
			int end = stringWithQuotes.length();
			
			if (stringWithQuotes.charAt(0) == '"') {
				start++;
			} 
			if (stringWithQuotes.charAt(end - 1) == '"') {
				end--;
			}
			modifiableStringWithQuotes = stringWithQuotes.substring(start, end);
		}
		return modifiableStringWithQuotes;
	}

	private static void skipLine(StreamTokenizer st) throws IOException {
		int type = st.ttype;
		while (type != StreamTokenizer.TT_EOL && type != StreamTokenizer.TT_EOF) {
			type = st.nextToken();
		}
	}

	/**
	 * Measures the length of a specified string printed with the specified font.
	 * @param string the string to measure
	 * @param font its font
	 * @return the width in pixels of the string.
	 */
	public static int stringWidth(String string, ConcreteFont font) {
		return font.stringWidth(string);
	}

	public static int stringWidth(String str, String fontName) {
		ConcreteFont font = ConcreteFont.getFont(fontName);
		return ConcreteFont.stringWidth(str, font);
	}

	public static int stringWidth(String str, String fontName, int size) {
		ConcreteFont font = ConcreteFont.getFont(fontName, size);
		return ConcreteFont.stringWidth(str, font);
	}
	
	/**
	 * Return the width of the specified character in this font.
	 * @param ch the character to measure the width for.
	 * @return the width of the specified character.
	 */
	public int charWidth(char ch) {
		CharacterInfo charInfo = getCharacterInfo(ch);
		return charInfo == null ? 0 : charInfo.xadvance;
	}
	
	/**
	 * Measures the sum of the advances and kernings of a substring of the specified string.
	 * @param string
	 * @param firstCharIndex the index of the first character
	 * @param lastCharIndex the number of characters to measure
	 * @return the width in pixels of the string.
	 */
	public int charWidthOnly(String string, int firstCharIndex, int lastCharIndex) {
		return charWidthOnly(string, firstCharIndex, lastCharIndex, (char)0);
	}

	/**
	 * Measures the sum of the advances and kernings of a substring of the specified string.
	 * @param string
	 * @param firstCharIndex the index of the first character
	 * @param lastCharIndex the number of characters to measure
	 * @param lastChar the character before the substring, or '\0'
	 * @return the width in pixels of the string.
	 */
	public int charWidthOnly(String string, int firstCharIndex, int lastCharIndex, char lastChar) {
		// lastCharIndex is a count. Unlike stringWidth, this sums advances and kerning and ignores
		// the offsets and glyph widths of the measured characters.
		if (lastCharIndex == 0) {
			return 0;
		}
		int width = 0;
		CharacterInfo charInfo;
		if(lastChar != '\0'){
			charInfo = getCharacterInfo(lastChar);
			if(charInfo != null){
				width -= charInfo.width;
				width += charWidth(lastChar);
			}
		}
		for (int i = firstCharIndex; i < firstCharIndex + lastCharIndex; ++i) {
			width += getKerning(lastChar, string.charAt(i));
			width += charWidth(string.charAt(i));
			lastChar = string.charAt(i);
		}
		return width;
	}
	
	/**
	 * Draws the requested character at the specified location.
	 * 
	 * @param canvas the canvas able to perform the rendering.
	 * @param c the character to draw.
	 * @param where where to start drawing the character.
	 * @return the x position for the next character.
	 */
	public int drawChar(Canvas canvas, char c, Point where) {
        return drawChar(canvas, c, (char)0, where);
    }
	
	/**
	 * Draws text using the font. The location of the text will depend on the anchor.
	 * 
	 * @param canvas the Canvas to render the text upon
	 * @param text the text to draw.
	 * @param where the location to draw the text. The location will depend on the anchor.
	 * @param anchor the point of the text to use as the drawing origin.
	 * @return the x position after the last character that was drawn.
	 */
	public int drawString(Canvas canvas, String text, Point where, int anchor) {
		return drawSubstring(canvas, text, 0, text.length(), where, anchor);
	}
	
	/**
	 * Draws a substring using the font. The location of the text will depend on the anchor.
	 * 
	 * @param canvas the Canvas to render the text upon
	 * @param text the text to draw.
	 * @param first the index of the first character to draw.
	 * @param last the index at which drawing stops.
	 * @param where the location to draw the text. The location will depend on the anchor.
	 * @param anchor the point of the text to use as the drawing origin.
	 * @return the x position after the last character that was drawn.
	 */
	public int drawSubstring(Canvas canvas, String text, int first, int last, Point where, int anchor) {
		return drawSubstring(canvas, text, first, last, where, anchor, (char)0);
	}
	
	/**
	 * lastChar carries kerning across calls: pass the character drawn just before first, or '\0'.
	 * last is an exclusive end index.
	 */
	public int drawSubstring(Canvas canvas, String text, int first, int last, Point where, int anchor, char lastChar) {
		where = Point.clone(where);
		int textX = where.getX();
		int textY = where.getY();

		// Adjust the origin for the anchor.
		textX = getX(text, first, last, textX, anchor);
		textY = getY(textY, anchor);
		where.setX(textX);
		where.setY(textY);
		// The anchor adjustment happens once before the loop. Each character then starts where the
		// previous one's advance ended.
		for (int i = first; i < last; i++) {
			textX = drawChar(canvas, text.charAt(i), lastChar, where);
			lastChar = text.charAt(i);
			where.setX(textX);			
		}

		return where.getX();
	}
	
	public int getBaselinePosition() {
		return baseline;
	}

    public Bitmap getBitmap() {
        return image;
    }
    
    public int getCapHeight() {
    	return capHeight;
    }
    
    /**
     * Returns the number of characters stored in this Font.
     * @return The number of characters stored in this Font.
     */
    public int getCharacterCount(){
    	return charToCharacterInfoMap.size();
    }
    
    /**
     * Returns the character information for specified character.
     * 
     * @param c the requested character.
     * @return the {@link ConcreteFont.CharacterInfo} for this character if it exists in the font; otherwise the nondisplayable
     * character information, or null for a newline.
     */    
    public CharacterInfo getCharacterInfo(char c) {
    	// A missing '\n' returns null rather than the fallback glyph.
    	CharacterInfo info = (CharacterInfo) charToCharacterInfoMap.get(Character.valueOf(c));
    	if (info == null && c != '\n'){
    		return nonDisplayableCharacterInfo;
    	}
    	return info;
    }
    
	public Enumeration<Character> getFontCharacters(){
    	return charToCharacterInfoMap.keys();
    }

    public RGBAColor getFontColor() {
        return RGBAColor.getWhiteColor();
    }

    /**
     * Gets the font of this family in the given size.
     * @param size The size of the font to get.
     * @return A font of the specified size, or null if there is none.
     */
    public ConcreteFont getFontOfSize(int size) {
    	return ConcreteFont.getFont(name, size);
    }


    public int getHeight() {
        return lineHeight;
    }
    
    /**
     * Returns the kerning between firstChar and secondChar.
     * @param firstChar the first character from the font.
     * @param secondChar the second character from the font.
     * @return the kerning value between these two, or 0 if kerning is disabled.
     */
    public int getKerning(char firstChar, char secondChar) {

		if (!kerningEnabled) {
			return 0;
		}
		// The table is keyed by the first character, then by the second.
		Hashtable<Character, KerningInfo> secondCharToInfo = charToKerningTable.get(firstChar);
		if (secondCharToInfo != null) {
			KerningInfo info = secondCharToInfo.get(secondChar);
			if (info != null) {
				return info.amount;
			}
		}
		return 0;
	}

	/**
	 * Returns the face name of the font.
	 * @return the face name of this font 
	 */
    public String getName() {
    	return name;
    }
    
    /**
     * Returns the size of the font.
     * @return size of this font
     */
    public int getSize() {
    	return size;
    }
    
	/**
	 * Returns the xposition of a string based on the alignment and the starting offset.
	 * @param s 	the string to print
	 * @param first 	the index of the first char to display.
	 * @param last 	the index at which the string ends.
	 * @param x the initial starting x point.
	 * @param alignment alignment
	 * @return the new x position of the string based on the alignment.
     */
	protected int getX(String s, int first, int last, int x, int alignment) {
		// Example: a 40-pixel string at x 100 starts at 60 when right aligned and at 80 when
		// centered.
		switch (alignment&3) {
			case 1: // right
				x -= stringWidth(s, first, last - first);
				break;
			case 2: // horizontal center
				x -= stringWidth(s, first, last - first)/2;
				break;
			default:
				break;
		}
		
		return x;
	}
	

	/**
	 * Returns the yposition of a string based on the alignment and the starting offset.
	 * @param y the initial starting y point.
	 * @param alignment the alignment of the text. 
	 * @return the new y position of the string based on the alignment.
	 */
	protected int getY(int y, int alignment) {
		// For the default top alignment, y is the top of the line. Bottom alignment moves y up a
		// full line height. Vertical center puts the middle of the cap height at y: with baseline
		// 20 and cap height 14, y moves up 7 + 6 = 13.
		switch (alignment & 0x30) {
			case 16: // bottom
				y -= lineHeight;
				break;
			case 32: // vertical center
				y = y - getCapHeight() / 2 - (getBaselinePosition() - getCapHeight());
				break;
			default:
				break;
		}
		return y;
	}

	/**
	 * Is kerning enabled.
	 * @return true if kerning is enabled.
	 */
	public boolean isKerningEnabled() {
		return kerningEnabled;
	}

    /**
     * Returns the number of pixels a given string has as an X starting value.
     * 
     * @param str the string to be printed.
     * @return the xoffset of the first character, or 0 if there is none.
     */
    public int leftOffset(String str) {
	  if (str.length() > 0) {
		  CharacterInfo info = getCharacterInfo(str.charAt(0));
		  if (info != null) {
			  return info.xoffset;
		  }
	  } 
		return 0;
    }
    
    /**
     * Sets whether or not kerning is enabled.
     * @param enable true to enable kerning, false to disable it.
     */
    public void setKerningEnabled(boolean enable) {
    	this.kerningEnabled = enable;
    }

	/**
	 * Measures the length of a specified string printed with the specified font.
	 * @param string the string to measure
	 * @return the width in pixels of the text string.
	 */
	public int stringWidth(String string) {
		return stringWidth(string, 0, string.length());
	}
	
	/**
	 * Measures the length of a substring in a specified string printed with this font.
	 * @param str the string to measure
	 * @param first the first character to measure
	 * @param last the number of characters to measure
	 * @return the width in pixels of the substring.
	 */
	public int stringWidth(String str, int first, int last) {
		return stringWidth(str, first, last, (char)0);
	}
	
	/**
	 * Returns the right-most pixel reached, not the sum of advances, so a last glyph wider than
	 * its advance is fully counted. last is a count of characters starting at first. Example: 'a'
	 * with xoffset 1, xadvance 10 and width 9, then 'b' with xadvance 10 and width 12, gives
	 * 1+10=11 and then 11+12=23, while the cursor ends at 21.
	 */
	public int stringWidth(String str, int first, int last, char lastChar) {
		
		// This check comes before str.charAt(first), so an empty string measures 0 instead of
		// throwing.
		if (last == 0) {
			return 0;
		}
		
		int w=0, mw=0;
		char ch1;

		// Account for the character before the substring, if any.
		if(lastChar != '\0'){
			CharacterInfo charInfo = getCharacterInfo(lastChar);
			if(charInfo != null){
				// When there is a preceding character, the measure starts at its xadvance minus
				// its glyph width. For advance 10 and width 8 that is 2.
				w -= charInfo.width;
				w += charWidth(lastChar);
			}
		}

		// Apply the left offset of the first character.
		CharacterInfo charInfo = getCharacterInfo(str.charAt(first));
		if(charInfo != null){
			w += charInfo.xoffset;
		}
		mw=w;
		
		for (int i = first; i < first + last; i++) {
			ch1 = str.charAt(i);
			// Kerning pairs each character with the one before it, so the first character is
			// kerned against lastChar.
			w += getKerning(lastChar, ch1);
			charInfo = getCharacterInfo(ch1);
			// A character with no info and no fallback glyph adds no width.
			if( charInfo != null) {
				mw = Math.max(mw, w + Math.max( charInfo.xadvance, charInfo.width ) );
				w += charInfo.xadvance;
			}
			lastChar = str.charAt(i);
		}
		return mw;
	}
	
	@Override
	public String toString( ) {
		return super.toString() + " {" + getName() + " " + getSize() + "}";
	}
 }
