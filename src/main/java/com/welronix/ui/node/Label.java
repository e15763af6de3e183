/*
 * Draws a text string as one atlas sprite per glyph, with font and colour taken from the layout
 * defaults for "ui.Label" merged with an optional style. Setters only raise needsLayout. render
 * then calls updateLayout, which fills croppedText, displayFont, textHeight and the per-line end
 * offsets in textOffsets. It next calls rearrangeCharacterSprites, which aligns each line and
 * rebuilds the glyph sprites. Single-line text is fitted to the width by squishing, then a smaller
 * font, then an ellipsis; wrapping text is split into lines by ConcreteFont.formatString.
 * indexPositions lazily caches per-character rectangles for converting between character indices
 * and points.
 */
package com.welronix.ui.node;

import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.FontTextureAtlas;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Label extends View{
    private String text;
    private String style;
    /**
     * One rect per character of text plus a trailing zero-size rect for the end position; null
     * means it is rebuilt on next use.
     */
    private Vector indexPositions;

    private ConcreteFont font;
    private ConcreteFont displayFont;
    private String croppedText;
    /**
     * Bit flags tried in order by updateDisplayString: SQUISH first, then SHRINK, then TRUNCATE.
     */
    private int displayMode = SQUISH | SHRINK | TRUNCATE;
    
    static private final int SQUISH = 0x04;
    static private final int TRUNCATE = 0x01;
    
    static private final int SHRINK = 0x02;

    private boolean wraps;
    private boolean needsLayout;
    private boolean charactersNeedReplace;

    /**
     * Exclusive end index of each line in croppedText; line i runs from the previous entry (or 0)
     * to entry i.
     */
    private Vector textOffsets = new Vector();

    private AtlasSpriteGroup atlasGroup;

    /**
     * Pool of glyph sprites indexed by character position, reused across rebuilds instead of
     * reallocating.
     */
    private Vector letters;

    /**
     * Low two bits are horizontal (0 no offset, 1 flush to the far edge, 2 or 3 centred); bits
     * 0x30 are vertical (0x10 full spare height, 0x20 half, 0 none).
     */
    private int alignment;
    private int textHeight;
    
    
    /**
     * Scratch rect reused by hitTest to avoid allocating per call; being static, every Label
     * shares it.
     */
    private static final Rect.Int tempRect = new Rect.Int();

    /**
     * Minimum ratio of available width to text width at which text is scaled horizontally instead
     * of resized or truncated, e.g. 90/100 = 0.9 squishes.
     */
    private static final float SQUISH_THRESHOLD = 0.85f;

	public Label() {
        this("");
    }

	public Label(String string) {
		this(string, null);
	}

    public Label(String string, String style) {
        // Created with no atlas; rearrangeCharacterSprites assigns the atlas matching displayFont.
        atlasGroup = new AtlasSpriteGroup((TextureAtlas) null);
        needsLayout = true;
        addChild(atlasGroup);
        setInteractionEnabled(false);
        text = string;
        this.style = style;
        letters = new Vector();
        setupNode();
    }
    
    public Label(String string, String style, int flags) {
    	this(string,style);
    }

    protected void layout() {
        super.layout();
        // Re-applies style defaults; setFont only forces relayout when the font object actually
        // changes.
        setupNode();
    }

    /**
     * Returns the top-left of the character's rect; index equal to text length gives the end
     * position from the trailing rect, larger indices make Vector.elementAt throw.
     */
    public Point getPositionForIndex(int index){
        if(indexPositions == null){
            createIndexPositions();
        }
        Rect r = (Rect) indexPositions.elementAt(index);
        return new Point.Int(r.getX(),r.getY());
    }
    
    public int getIndexForPoint(Point point){
        if(indexPositions == null){
            createIndexPositions();
        }
        for(int i = 0; i < indexPositions.size(); i++){
            Rect r = (Rect) indexPositions.elementAt(i);
            if(r.contains(point)){
                return i;
            }
        }
        // No rect contains the point, so it maps to the end of the text.
        return text.length();
    }

    /**
     * Right edges come from cumulative prefix widths, e.g. prefixes measuring 7 and 15 give rects
     * [0,7) and [7,15). When wrapping, widths restart at each line start and y grows by the font
     * height.
     */
    private void createIndexPositions(){
        indexPositions = new Vector();
        if(displayFont == null) {
            displayFont = this.font;
        }
        if(displayFont != null){
            int height = displayFont.getHeight();
            int x = 0;
            int y = 0;

            if(text.length() > 0){
                if(wraps){
                    int startIndex = 0;
                    for(int i = 0; i < textOffsets.size(); i++){
                        int endIndex = ((Integer)textOffsets.elementAt(i)).intValue();
                        for(int c = startIndex +1; c <= endIndex; c++){
                            int width = displayFont.charWidthOnly(text, startIndex, c - startIndex);
                            Rect r = new Rect.Int(x, y, width - x, height);
                            indexPositions.addElement(r);
                            x = width;
                        }
                        // After the last line y is not advanced, so the trailing rect sits just
                        // after the last character.
                        if(i != textOffsets.size() - 1){
                            x = 0;
                            y += height;
                        }
                        startIndex = endIndex;
                    }
                }else{
                    for(int i = 0; i < text.length(); i++){
                        int width = displayFont.charWidthOnly(text, 0, i + 1);
                        Rect r = new Rect.Int(x, 0, width - x, height);
                        indexPositions.addElement(r);
                        x = width;
                    }
                }
            }
            // This zero-size rect makes index text.length() a valid position; empty text yields
            // only this rect at (0,0).
            indexPositions.addElement(new Rect.Int(x, y, 0, 0));
        }
    }

    public int getHorizontalAlignment() {
        return getAlignment() & 3;
    }

    public int getVerticalAlignment() {
        return getAlignment() & 0x30;
    }

    public void setHorizontalAlignment(int alignment) {
        // Replaces only the horizontal bits, keeping the vertical ones.
        setAlignment((this.alignment & ~3) | (alignment & 3));
    }

    public void setVerticalAlignment(int alignment) {
        setAlignment((this.alignment & ~0x30) | (alignment & 0x30));
    }

    /**
     * A changed alignment sets needsLayout, so the sprites are rearranged on the next render.
     */
    public void setAlignment(int alignment) {
        if(this.alignment != alignment) {
            this.alignment = alignment;
            needsLayout = true;
        }
    }

    public int getAlignment() {
        return alignment;
    }

    public boolean getWraps() {
        return wraps;
    }

    public String getText() {
        return text;
    }

    /**
     * Widest line in textOffsets, measured with font rather than displayFont over croppedText.
     */
    public float getTextWidth () {
        if( needsLayout ) {
            updateLayout ();
        }
        
        int maxWidth = 0;
        int startIndex = 0;
        int numLines = textOffsets.size();
        
        for ( int i = 0; i < numLines; i++ ) {
            int endIndex = ((Integer) textOffsets.elementAt(i)).intValue();
            int width = font.stringWidth( croppedText, startIndex, endIndex - startIndex );
            if ( width > maxWidth ) {
                maxWidth = width;
            }
            startIndex = endIndex;
        }
        
        return maxWidth;
    }

	public ConcreteFont getFont() {
    	return font;
	}

    public RGBAColor getFontColor() {
        return atlasGroup.getColor();
    }

    public void render (GL10 gl) {
        if( needsLayout ) {
            updateLayout ();
        }
        // Runs after updateLayout so sprites are built from the fresh offsets before the children
        // draw.
        if( charactersNeedReplace ) {
            rearrangeCharacterSprites();
        }
        super.render( gl );
    }
    
    public View hitTest( float x, float y ) {
    	getRect(tempRect);
    	// Grows the label's rect outward by the padding on each side before testing the point.
    	Insets.Int clickAreaPadding = getClickAreaPadding();
    	if (clickAreaPadding != null) {
    		tempRect.y -= clickAreaPadding.top;
    		tempRect.h += clickAreaPadding.top + clickAreaPadding.bottom;
    		tempRect.x -= clickAreaPadding.left;
    		tempRect.w += clickAreaPadding.left + clickAreaPadding.right;
    	}
    	
    	// The constructor disables interaction, so a label returns null here until it is
    	// re-enabled.
    	if (isInteractionEnabled() && tempRect.contains(x, y)) {
    		return this;
    	}
    	return null;
	}
    
    public void setRect(float x, float y, float w, float h) {
        // Only a size change forces relayout; moving the label does not.
        if (getWidth() != w || getHeight() != h) {
            needsLayout = true;
        }
        super.setRect(x, y, w, h);
    }

    public void setRect(Rect frame) {
        if (getWidth() != frame.getWidth() || getHeight() != frame.getHeight()) {
            needsLayout = true;
        }
        super.setRect(frame);
    }

    public void setWidth(float width) {
        needsLayout = true;
        super.setWidth(width);
    }

    public void setHeight(float height) {
        needsLayout = true;
        super.setHeight(height);
    }

    public void setSize(float width, float height) {
        needsLayout = true;
        super.setSize(width, height);
    }

    public void setSize(Size size) {
        needsLayout = true;
        super.setSize(size);
    }

    public void setText(String text) {
        // A null argument throws NullPointerException from equals.
        if(!text.equals(this.text)){
            this.text = text;
            needsLayout = true;
            indexPositions = null;
        }
    }

    public void setWraps(boolean wraps) {
        if(wraps != this.wraps) {
            this.wraps = wraps;
            needsLayout = true;
        }
    }

    public void setFont(ConcreteFont font) {
        // A null font re-applies the style's default font instead of clearing it.
        if(font == null){
            setupNode();
        } else if(this.font != font) {
            this.font = font;
            needsLayout = true;
        }
    }

    public void sizeToFit() {
        if (!wraps) {
            // Measures the full text rather than croppedText and goes straight to super.setSize.
            super.setSize(font.stringWidth(text), font.getHeight());
        } else {
            if (needsLayout) {
                updateLayout();
            }
            // Keeps the width and sets the height to the line count times the font height, so
            // layout must be current for the count.
            int h = textOffsets.size() * font.getHeight();
            setHeight(h);
        }
    }

    public void setTextWithResize(String text, int size) {
        setText(text);
        // Width is set first so wrapping lines are computed against it before sizeToFit measures
        // the height.
        setWidth(size);
        sizeToFit();
    }

    public void setTextWithResize(String text, int maxWidth, int maxHeight) {

    }

    public void setFontColor(RGBAColor color) {
        atlasGroup.setColor(color);
    }

    public void setFontColor(float red, float green, float blue, float alpha) {
        atlasGroup.setColor(red, green, blue, alpha);
    }

    public void setFontRed(float red) {
        atlasGroup.setRed(red);
    }

    public void setFontGreen(float green) {
        atlasGroup.setGreen(green);
    }

    public void setFontBlue(float blue) {
        atlasGroup.setBlue(blue);
    }

    public void setFontAlpha(float alpha) {
        atlasGroup.setOpacity(alpha);
    }

    private void setupNode () {
        // The style lookup passes false while "ui.Label" passes true; the two are merged. The
        // colour is applied only when present, so layout() can overwrite a colour set through
        // setFontColor.
        LayoutDictionary styleDictionary = Layout.getDefaultProperties().getChildDictionary (style, false);
        LayoutDictionary dictionary = Layout.getDefaultProperties().getChildDictionary("ui.Label", true).getMergedDictionary (styleDictionary);
        setFont (dictionary.getFont("font"));
        RGBAColor color = dictionary.getColor("color");
        if (color != null) {
            setFontColor (color);
        }
    }

    private void updateDisplayString() {
        // Only text before the first '\n' is considered for the single-line display.
        int maxWidth = getWidth();
        String string = text;
        int newlineIndex = string.indexOf('\n');
        if (newlineIndex != -1) {
            string = text.substring(0, newlineIndex);
        }
        croppedText = string;
        displayFont = this.font;
        
        // if the string exceeds the maxwidth then we need to try to truncate it.
        if ((displayMode & SQUISH) != 0) {
            // Empty text gives infinity or NaN here; both fall to the final branch, which sets
            // scale 1 and returns.
            float ratio = ((float) maxWidth) / font.stringWidth(croppedText);
            // too narrow to squish; fall through to shrinking or truncating
            if (ratio < SQUISH_THRESHOLD) {
                // don't truncate at all, just don't allow it to squish
                atlasGroup.setScaleX(1);
            } else if (ratio < 1) {
                // squish horizontally to minimize clipping
                atlasGroup.setScaleX(ratio);
                return;
            } else {
                atlasGroup.setScaleX(1);
                return;
            }
        }
        
        if ((displayMode & SHRINK) != 0) {
            
            // Requests a same-named font sized against maxWidth for this string; the next check
            // caps its size at the label's font.
            displayFont = ConcreteFont.getFont (font.getName(), maxWidth, string);
            // never use a font larger than the label's own font
            if (displayFont.getSize() > font.getSize()) {
                displayFont = font;
            }
        }
        
        if (displayFont.stringWidth (string) <= maxWidth) {
            croppedText = string;
            return;
        }

        // we couldn't fix the string up enough, so just truncate it.
        if ((displayMode & TRUNCATE) == 0) {
            return;
        }
        // truncate the string
        int minLength = 0;
        int maxLength = string.length();
        while (maxLength > minLength + 1) {
            int midLength = (maxLength + minLength) / 2;
            String test = string.substring(0, midLength) + "...";
            if (displayFont.stringWidth (test) > maxWidth) {
                maxLength = midLength;
            } else {
                minLength = midLength;
            }
        }
        // When minLength ends at 0 the result is just "...", whether or not that fits.
        croppedText = string.substring(0, minLength) + "...";
        
    }
    
    private void updateLayout() {
    	textOffsets.removeAllElements();
    	if (!wraps) {
            updateDisplayString();
            if (displayFont == null) {
                displayFont = this.font;
            }
            textHeight = displayFont.getHeight();
            // A single offset covering all of croppedText makes it one line.
            textOffsets.addElement(new Integer(croppedText.length()));
        } else {
            // formatString fills textOffsets with line ends and returns the height used for
            // vertical alignment.
            textHeight = ConcreteFont.formatString(text, getWidth(), font, textOffsets, 0);
            croppedText = text;
            displayFont = font;
        }
    	
        charactersNeedReplace = true;
        needsLayout = false;
    }

    private void rearrangeCharacterSprites() {
        // Children are removed, but the sprites stay in the letters pool for reuse.
        atlasGroup.setAtlas (FontTextureAtlas.getAtlasForFont (displayFont));
        atlasGroup.removeAllChildren();
        charactersNeedReplace = false;
        
        int numLines = textOffsets.size();
        if (!wraps) {
            numLines = Math.min(1, numLines);
        }
        
        // E.g. height 40 and textHeight 16 give 12 for 0x20 and 24 for 0x10.
        int yOffset = ((alignment & 0x30) == 0x20 ) ? ( getHeight() - textHeight ) / 2 : 
            ( ( alignment & 0x30) == 0x10 ) ? ( getHeight() - textHeight ) : 0;
        // Glyphs sit inside the scaled group, so the available width is divided by scaleX, e.g. 90
        // / 0.9 = 100 units.
        float scaleX = atlasGroup.getScaleX();
        int startIndex = 0;
        for (int i = 0; i < numLines ; i++) {
            int endIndex = ((Integer) textOffsets.elementAt(i)).intValue();
            int xOffset = 0;
            if ((alignment & 3) != 0 ){
                // do end trimming here.
                int trimmedEnd = endIndex;
                // Trailing characters at or below ' ' are left out of the measured width so they
                // don't shift aligned text.
                while (trimmedEnd - 1 >= startIndex && croppedText.charAt(trimmedEnd - 1) <= ' ') {
                    trimmedEnd--;
                }
                int strWidth = displayFont.stringWidth(croppedText, startIndex, trimmedEnd - startIndex);
                if ((alignment & 3) == 1 ) {
                    xOffset = ( int ) ( getWidth() / scaleX ) - strWidth;
                } else {
                    xOffset = ( (int ) ( getWidth() / scaleX ) - strWidth) / 2;
                }
            }
            recreateCharacters(startIndex, endIndex, xOffset, yOffset);
            yOffset += displayFont.getHeight();
            startIndex = endIndex;
        }
    }

    private void recreateCharacters(int startIndex, int endIndex, int xOffset, int yOffset) {
        char prev = 0;
        // Characters without glyph info are skipped and leave prev unchanged, so kerning pairs
        // across them.
        for (int n = startIndex; n < endIndex; n++) {
            char c = croppedText.charAt(n);
            ConcreteFont.CharacterInfo ci = displayFont.getCharacterInfo(c);
            
            if (ci != null) {
                xOffset += displayFont.getKerning (prev, c);
                createCharacter(ci, n, xOffset, yOffset);
                xOffset += ci.xadvance;
                prev = c;
            }
        }
    }

    /**
     * Reuses the pooled sprite for index n, or appends a new one when the pool is shorter.
     */
    private void createCharacter(ConcreteFont.CharacterInfo ci, int n, int xOffset, int yOffset) {
        AtlasSprite letter;
        if (letters.size() <= n) {
            letter = new AtlasSprite();
            letters.addElement(letter);
        } else {
            letter = (AtlasSprite) letters.elementAt(n);
        }
        // A zero character gets no sprite, though the caller still advances the pen by its
        // xadvance.
        if (ci == null || ci.character == 0) {
            return;
        }
        atlasGroup.addChild(letter);
        letter.setCharacter (ci.character);
        letter.setPosition(ci.xoffset + xOffset, ci.yoffset + yOffset);
    }

    public String toString () {
        return super.toString() + "{\"" + getText() + "\"}";
	}
}
