/*
 * Button draws a stretchable background image, an optional title label and an optional icon sprite
 * as child nodes, and stores every visual property per state in StateInfo slots. Lookups fall back
 * through getSuperState until state 0 answers or a default is returned. Each constructor and each
 * layout pass run setupNode, which reads the layout dictionary, loads sound, scale mode, padding
 * and state entries, resizes the button, and only then applies the current state through
 * stateChanged. The per-state setters write one slot and redraw only when the value resolved for
 * the active state changes.
 */
package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.IterableVector;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * The Button class is a subclass of Control that displays a title and/or an icon over an expandable background
 * image, each configurable per state.
 *
 */
public class Button extends Control
{
	/**
	 * Key of the child dictionary read from the default layout properties; constructors given no
	 * style store null here.
	 */
	protected final String style;
	/**
	 * Read by setupNode to choose between merging the style over "ui.Button" or reading the style
	 * dictionary on its own.
	 */
	private boolean extendsStyle;
	/**
	 * True when the dictionary's backgroundScaleMode is nonzero. It makes sizeToFit measure text
	 * as well, and makes stateChanged stretch the background over the button instead of using the
	 * image's own size.
	 */
	private boolean scaleBackgroundImage;
	/**
	 * Created and added in every constructor, so stateChanged can use it without a null check.
	 */
	protected ExpandingImageView buttonImage;
	/**
	 * Null while the button has no title; setTitle creates and removes it.
	 */
	protected Label titleLabel;
	/**
	 * Created by stateChanged the first time a state resolves an icon; later states without an
	 * icon hide it rather than remove it.
	 */
	protected Sprite icon;

	public static final int PUSH_BUTTON = 0;
	public static final int SWITCH_BUTTON = 1;
	public static final int RADIO_BUTTON = 2;
	/**
	 * The field default 0 makes a new button a PUSH_BUTTON; click treats values other than the
	 * three constants as a push.
	 */
	protected int behavior;

	/**
	 * Null makes click silent.
	 */
	private Sound clickSound;
	/**
	 * Shared by every Button; stateChanged overwrites it through AnchorAlignment.align immediately
	 * before passing it to setPosition.
	 */
	private static final Point.Int tmpPoint=new Point.Int(0,0); // use to avoid allocations

	/**
	 * Per-state display info, indexed by normalized state
	 */
	protected StateInfo states[] = new StateInfo[8];

	/**
	 * Create a new button with no title and no layout style.
	 */
	public Button() {
		this(null, null);
	}
	
	/**
	 * Create a new button with a title and no layout style.
	 * 
	 * @param title the button's new title
	 */
	public Button(String title) {
		this(title, null);
	}
	
	/**
	 * Create a new button with a title and layout style that extends the default button style.
	 * 
	 * @param title the button's new title
	 * @param theStyle the button's new layout style
	 */
	public Button(String title, String theStyle)
	{
		this(title, theStyle, true);
	}

	/**
	 * Create a new button with a title and layout style.  If extendStyles is true, the style is merged over
	 * the default button style.
	 * 
	 * @param title the button's new title
	 * @param theStyle the button's new layout style
	 * @param extendStyles whether the style extends the default button style
	 */
	public Button(String title, String theStyle, boolean extendStyles)
	{
		super();
		style = theStyle;
		setFocusable(true);
		// Assigned here because the field is declared at the end of the class and has no
		// initializer.
		listeners=new Vector();

		buttonImage=new ExpandingImageView();
		addChild(buttonImage);

		if (title != null)
		{
			titleLabel=new Label(title);
			// Same value 34 that the alignment getters return when no slot on the chain exists.
			titleLabel.setAlignment(34);
			addChild(titleLabel);
		}
		// Must be set before setupNode, which reads it to pick the dictionary.
		extendsStyle = extendStyles;
		setupNode();
	}

	/**
	 * Create a new button without a title, using the given layout style.
	 * 
	 * @param theStyle the button's new layout style
	 * @param extendStyles whether the style extends the default button style
	 */
	public Button(String theStyle, boolean extendStyles) {
		this(null, theStyle, extendStyles);
	}

	/**
	 * Returns the saved image view state of the same slot whose background getBackgroundForState
	 * would choose, so the restored state always belongs to the image being shown; null when no
	 * slot down to state 0 has a background.
	 */
	private Object getBackgroundInfoForState(int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];
		if (usedInfo != null && usedInfo.background != null) {
			return usedInfo.savedExpandingImageViewState;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getBackgroundInfoForState(superState);
		} else {
			return null;
		}
	}

	/**
	 * Stores into the slot that owns the resolved background, never into superstates beyond it;
	 * when state 0 has no background either, the value is dropped.
	 */
	private void setBackgroundInfoForState(final Object savedState, final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.background != null) {
			// Adjust the info that exists for this state only, don't change superstates.
			usedInfo.savedExpandingImageViewState = savedState;
		} else if (state != 0) {
			int superState = getSuperState(state);
			setBackgroundInfoForState(savedState, superState);
		}
	}

	/**
	 * Order matters: the scale mode and state slots must be loaded before sizeToFit measures them,
	 * and the size must be set before stateChanged positions children from getWidth and getHeight.
	 */
	private void setupNode() {
		String name;
		LayoutDictionary dict;

		if(extendsStyle) {
			LayoutDictionary specializedDict = Layout.getDefaultProperties().getChildDictionary(style, false);
			dict = Layout.getDefaultProperties().getChildDictionary("ui.Button", true).getMergedDictionary(specializedDict);
		} else {
			dict = Layout.getDefaultProperties().getChildDictionary(style, true);
		}

		// Runs on every layout pass, so a sound given to setClickSound is replaced by the
		// dictionary value, or by null, at the next layout.
		name=dict.getString("clickSound");
		if (name != null)
		{
			clickSound=Sound.getSoundNamed(name);
		}
		else
		{
			clickSound=null;
		}

		scaleBackgroundImage = dict.getInt("backgroundScaleMode", 0) != 0;

		// Padding is applied only when the converted insets are non-null.
		Insets.Int clickAreaPadding = Insets.toInt(dict.getInsets("clickAreaPadding"));
		if (null != clickAreaPadding)
			setClickAreaPadding(clickAreaPadding.top, clickAreaPadding.bottom, clickAreaPadding.left, clickAreaPadding.right);

		LayoutDictionary stateDict = dict.getDictionary("states");
		setupStateFromLayout(stateDict);

		sizeToFit();

		stateChanged(getState());
	}

	/**
	 * Sizes to the largest background of any populated slot plus its background insets. Example:
	 * slot 0 with a 40x20 image and insets 1,1,2,2 (top, bottom, left, right) gives 44x22; a
	 * second slot with a 48x18 image raises this to 48x22. A slot without its own background
	 * measures the inherited one.
	 */
	private void sizeToFitBackgroundImage()
	{
		// The floor of 1 keeps the size nonzero when no state resolves a background.
		int backgroundWidth = 1, backgroundHeight = 1; // minimum size of 1
		for (int i=0; i < states.length; i++)
		{
			if (states[i] != null)
			{
				ImageRect image = getBackgroundForState(i);
				if (image != null)
				{
					int imageWidth = image.rect.getWidth();
					int imageHeight = image.rect.getHeight();

					Insets.Int insets = getBackgroundInsetsForState(i);
					if (insets != null)
					{
						imageWidth += insets.left + insets.right;
						imageHeight += insets.top + insets.bottom;
					}

					if (imageWidth > backgroundWidth)
					{
						backgroundWidth = imageWidth;
					}

					if (imageHeight > backgroundHeight)
					{
						backgroundHeight = imageHeight;
					}
				}
			}
		}
		setSize(backgroundWidth, backgroundHeight);
	}

	/**
	 * Starts from the background size and, when a title exists, grows it to the largest text block
	 * of any populated slot, so the result is never smaller than the background.
	 */
	private void sizeToFitText()
	{
		sizeToFitBackgroundImage();

		// If we have a title, resize ourselves to fit it.
		if(titleLabel != null)
		{
			int maxWidth = getWidth();
			int maxHeight = getHeight();
			for (int j = 0; j < states.length; j++)
			{
				if (states[j] != null)
				{
					ConcreteFont font = getFontForState(j);
					if(font == null)
					{
						// A slot with no font on its chain is measured with the label's current
						// font.
						font = titleLabel.getFont();
					}

					if (font != null)
					{
						int textWidth = font.stringWidth(titleLabel.getText());
						int textHeight = font.getHeight();

						Insets.Int insets = getTitleInsetsForState(j);
						int alignment = getIconAlignmentForState(j);
						ImageRect iconRect = getIconForState(j);
						int padding = getIconPaddingForState(j);

						// When the alignment has bit 2 set, icon and text share width and the
						// larger wins; otherwise the icon width plus padding is added. Bit 0x20
						// does the same for height. Example: text 60x12, icon 16x16, padding 4 and
						// neither bit set give 80x32; both bits set give 60x16.
						if (iconRect != null) {
							if ((alignment & 2) != 0) {
								textWidth = Math.max(textWidth, iconRect.rect.getWidth());
							} else {
								textWidth += iconRect.rect.getWidth() + padding;
							}

							if ((alignment & 0x20) != 0) {
								textHeight = Math.max(textHeight, iconRect.rect.getHeight());
							} else {
								textHeight += iconRect.rect.getHeight() + padding;
							}
						}

						// Title insets are added after the icon so they surround the whole block.
						if (insets != null) {
							textWidth += insets.left + insets.right;
							textHeight += insets.top + insets.bottom;
						}

						if (textWidth > maxWidth)
						{
							maxWidth = textWidth;
						}

						if (textHeight > maxHeight)
						{
							maxHeight = textHeight;
						}
					}
				}
			}
			// Without a title the background size from sizeToFitBackgroundImage stands.
			setSize(maxWidth, maxHeight);
		}
	}

	public void addListener(Listener listener)
	{
		// Null is ignored; the same listener added twice is notified twice per click.
		if (listener != null)
		{
			listeners.addElement(listener);
		}
	}

	/**
	 * Applies the behavior's selection change, plays the sound, then notifies listeners in the
	 * order they were added; always returns true.
	 */
	public boolean click()
	{

		/**
		 * If the button's behavior is SWITCH_BUTTON or RADIO_BUTTON,
		 * selected state will be changed here.
		 */
		switch (behavior) 
		{
		case SWITCH_BUTTON:
			setSelected(!isSelected());
			break;
		case RADIO_BUTTON:
			// Every other Control child of the superview is deselected before this one is
			// selected; children that are not Controls are skipped.
			IterableVector.Enumerator siblings = this.getSuperView().getChildrenNodes().objectEnumerator();
			while (siblings.hasMoreElements()) 
			{
				Object next = siblings.nextElement();
				if (next == this || !(next instanceof Control)) 
				{
					continue;
				}
				Control sibling = (Control)next;
				sibling.setSelected(false);
			}
			setSelected(true);
			break;
		case PUSH_BUTTON:
		default:
			break;
		}
			
		// The sound is skipped while any sound is playing, not only this button's.
		if ( clickSound != null && !Sound.isSoundPlaying() )
				clickSound.play();
		
		// The count is read once, so listeners added during a callback are first notified on the
		// next click.
		int listenerCount=listeners.size();
		for (int i=0; i < listenerCount; i++)
		{
			Listener l=(Listener) listeners.elementAt(i);
			l.buttonClicked(this);
		}
		return true;
	}

	/**
	 * Every slot is created through this method, so a subclass can override it to return a
	 * StateInfo subclass with more fields.
	 */
	protected StateInfo createStateInfo() {
		return new StateInfo();
	}

	/**
	 * The slot picked by normalizeState answers when it has a background; otherwise the raw
	 * state's super state is tried recursively, and state 0 without a background yields null. The
	 * other object-valued getters below follow this same chain.
	 */
	public ImageRect getBackgroundForState(int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.background != null) {
			return usedInfo.background;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getBackgroundForState(superState);
		} else {
			return null;
		}
	}

	public Insets.Int getBackgroundInsetsForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.backgroundInsets != null) {
			return usedInfo.backgroundInsets;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getBackgroundInsetsForState(superState);
		} else {
			return null;
		}
	}
	
	public int getBehavior()
	{
		return (behavior);
	}

	public Sound getClickSound()
	{
		return (clickSound);
	}
	
	public Insets getExpandableInsetsForState(int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.expandableInsets != null) {
			return usedInfo.expandableInsets;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getExpandableInsetsForState(superState);
		} else {
			return null;
		}
	}
	
	public RGBAColor getFontColorForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.fontColor != null) {
			return usedInfo.fontColor;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getFontColorForState(superState);
		} else {
			return null;
		}
	}

	public ConcreteFont getFontForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.font != null) {
			return usedInfo.font;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getFontForState(superState);
		} else {
			return null;
		}
	}

	/**
	 * Unlike the object-valued getters, any existing slot answers, so a slot created by another
	 * setter reports its iconAlignment field as it stands, 0 unless set; 34 is returned only when
	 * no slot exists down to state 0.
	 */
	public int getIconAlignmentForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null) {
			return usedInfo.iconAlignment;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getIconAlignmentForState(superState);
		} else {
			return 34;
		}
	}

	public ImageRect getIconForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.icon != null) {
			return usedInfo.icon;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getIconForState(superState);
		} else {
			return null;
		}
	}

	/**
	 * Same slot rule as getIconAlignmentForState; the final default is 0.
	 */
	public int getIconPaddingForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null) {
			return usedInfo.iconPadding;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getIconPaddingForState(superState);
		} else {
			return 0;
		}
	}
	
	public ImageRect getNormalImageRect()
	{
		return getBackgroundForState(0);
	}

	public String getTitle()
	{
		return titleLabel != null ? titleLabel.getText() : null;
	}

	/**
	 * Same slot rule as getIconAlignmentForState, with the final default 34.
	 */
	public int getTitleAlignmentForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null) {
			return usedInfo.titleAlignment;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getTitleAlignmentForState(superState);
		} else {
			return 34;
		}
	}
	
	public Insets.Int getTitleInsetsForState(final int state) {
		int usedState = normalizeState(state);
		StateInfo usedInfo = states[usedState];

		if (usedInfo != null && usedInfo.titleInsets != null) {
			return usedInfo.titleInsets;
		} else if (state != 0) {
			int superState = getSuperState(state);
			return getTitleInsetsForState(superState);
		} else {
			return null;
		}
	}

	protected void layout()
	{
		super.layout();
		
		// Each layout pass reads the style again, resizes through sizeToFit and reapplies the
		// current state.
		setupNode();
	}

	/**
	 * Creates or reuses the slot at index state and overwrites every field from dict, so keys
	 * absent from dict become null rather than keeping older values. The background falls back to
	 * the parent dictionary's background name.
	 */
	protected boolean loadStateDictionary(final LayoutDictionary parentDict, final LayoutDictionary dict, final int state)
	{
		String parentBackground=parentDict.getString("background");
		if(states[state] == null) {
			states[state] = createStateInfo();
		}

		states[state].background = dict.getImageRect("background", parentBackground);
		states[state].icon = dict.getImageRect("icon");

		states[state].backgroundInsets = Insets.toInt(dict.getInsets("backgroundInsets"));
		states[state].font = dict.getFont("font");
		states[state].fontColor = dict.getColor("fontColor");

		// Icon alignment and padding default to the super state's resolved value at load time;
		// when getSuperState returns the state itself, the fixed defaults 34 and 0 are used
		// instead of reading the slot being filled.
		int superState = getSuperState(state);
		// Title alignment does not inherit; it defaults to 34 in every slot.
		states[state].titleAlignment = dict.getAlignment("titleAlignment", 34);
		states[state].iconAlignment = dict.getAlignment("iconAlignment",
				superState != state ? getIconAlignmentForState(superState) : 34);
		states[state].iconPadding = dict.getInt("iconPadding", superState != state ? getIconPaddingForState(superState) : 0);
		states[state].titleInsets = Insets.toInt(dict.getInsets("titleInsets"));
		states[state].expandableInsets = Insets.toInt(dict.getInsets("expandableInsets"));

		return true;
	}
	
	/**
	 * Setters share one pattern: resolve the value for the active state, write the normalized
	 * slot, creating it if needed, and call stateChanged only when the resolved value differs by
	 * reference. Setting a state outside the active state's fallback chain causes no redraw.
	 */
	public void setBackgroundForState(final int state, final ImageRect img) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final ImageRect oldState = getBackgroundForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.background = img;
		// Dropping the saved view state keeps stateChanged from restoring state recorded for the
		// previous image.
		usedInfo.savedExpandingImageViewState = null;

		if (getBackgroundForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void setBackgroundInsetsForState(final int state, final Insets tempInsets) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final Insets.Int oldState = getBackgroundInsetsForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.backgroundInsets = Insets.toInt(tempInsets);

		if (getBackgroundInsetsForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}
	
	/**
	 * Set the button's behavior to the specified mode
	 * 
	 * @param mode     one of PUSH_BUTTON, SWITCH_BUTTON or RADIO_BUTTON.
	 *
	 */
	public void setBehavior(int mode)
	{
		// Any int is stored; click treats unknown values as a push.
		behavior = mode;
	}

	/**
	 * Set the sound effect to play when the button is clicked.
	 * 
	 * @param sound    a sound effect
	 *
	 */
	public void setClickSound(Sound sound)
	{
		clickSound=sound;
	}
	
	public void setExpandableInsetsForState(final int state, final Insets insets) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final Insets oldState = getExpandableInsetsForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.expandableInsets = Insets.toInt(insets);

		if (getExpandableInsetsForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}
	/**
	 * Colors are compared with equals rather than by reference; a change from a non-null color to
	 * null also triggers a redraw.
	 */
	public void setFontColorForState(final int state, final RGBAColor color) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final RGBAColor oldState = getFontColorForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.fontColor = color;
		
		RGBAColor newState = getFontColorForState(activeState);
		if (newState == null ? oldState != null : ! newState.equals(oldState)) {
			stateChanged(activeState);
		}
	}
	
	public void setFontForState(final int state, final ConcreteFont font) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final ConcreteFont oldState = getFontForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.font = font;
		
		if (getFontForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void setIconAlignmentForState(final int state, final int alignment) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final int oldState = getIconAlignmentForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.iconAlignment = alignment;
		
		if (getIconAlignmentForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void setIconForState(final int state, final ImageRect icon) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final ImageRect oldState = getIconForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.icon = icon;
		// The saved image view state is cleared here too, so the next stateChanged does not
		// restore state recorded before the icon changed.
		usedInfo.savedExpandingImageViewState = null;

		if (getIconForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void setIconPaddingForState(final int state, final int padding) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final int oldState = getIconPaddingForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.iconPadding = padding;

		if (getIconPaddingForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}
	
	public void setRect(float x, float y, float width, float height) {
		// Computed before super.setRect, because afterwards getWidthf and getHeightf return the
		// new size and a change could not be detected.
		boolean refreshState = (titleLabel != null && (width != getWidthf() || height != getHeightf()));

		super.setRect(x, y, width, height);

		if (refreshState) {
			refreshState();
		}
	}
	
	public void setRect(int x, int y, int w, int h) {
		// Same check as the float overload, using the int size.
		boolean refreshState = (titleLabel != null && (w != getWidth() || h != getHeight()));

		super.setRect(x, y, w, h);

		if (refreshState) {
			refreshState();
		}
	}

	/**
	 * Null removes the label and a first non-null title creates one and refreshes; changing an
	 * existing title only sets the text, without resizing or refreshing. Null with no label does
	 * nothing.
	 */
	public void setTitle(String text)
	{
		if(text == null && titleLabel != null) {
			removeChild(titleLabel);
			titleLabel = null;
		} 
		else if(text != null && titleLabel == null) {
			titleLabel = new Label(text);
			titleLabel.setAlignment(34);
			addChild(titleLabel);
			
			refreshState();
		} else if (text != null) {
			titleLabel.setText(text);
		}
	}

	public void setTitleAlignmentForState(final int state, final int alignment) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final int oldState = getTitleAlignmentForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.titleAlignment = alignment;

		if (getTitleAlignmentForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void setTitleInsetsForState(final int state, final Insets insets) {
		int usedState = normalizeState(state);
		int activeState = getState();
		final Insets.Int oldState = getTitleInsetsForState(activeState);

		StateInfo usedInfo = states[usedState];
		if (usedInfo == null) {
			usedInfo = createStateInfo();
			states[usedState] = usedInfo;
		}
		usedInfo.titleInsets = Insets.toInt(insets);
		
		if (getTitleInsetsForState(activeState) != oldState) {
			stateChanged(activeState);
		}
	}

	public void sizeToFit() {
		// Scale mode also fits the title and icon; otherwise only the background images set the
		// size.
		if(scaleBackgroundImage) {
			sizeToFitText();
		} else {
			sizeToFitBackgroundImage();
		}
	}

	/**
	 * Applies the resolved values of newState to the child nodes. When the state resolves an icon,
	 * only the icon is placed and the title label keeps its previous layout, font and color;
	 * otherwise the icon is hidden and the label is laid out.
	 */
	protected void stateChanged(int newState) {
		ImageRect backgroundImageRect = getBackgroundForState(newState);
		Insets expandableInsets = getExpandableInsetsForState(newState);
		
		if (backgroundImageRect != null) {
			// Restored before the image and edge insets are set, so the view resumes what it
			// recorded the last time this background was shown.
			Object state = getBackgroundInfoForState(newState);
			if (state != null) {
				buttonImage.restoreFromState(state);
			}
			buttonImage.setImageRect(backgroundImageRect);
			buttonImage.setStaticEdgeInsets(expandableInsets);

			Insets.Int backgroundInsets = getBackgroundInsetsForState(newState);
			if (scaleBackgroundImage) {
				// Example: a 100x40 button with background insets of 4 on every side puts the
				// background at (4,4) with size 92x32.
				if (backgroundInsets != null) {
					int x = backgroundInsets.left;
					int y = backgroundInsets.top;
					int w = getWidth() - backgroundInsets.left - backgroundInsets.right;
					int h = getHeight() - backgroundInsets.top - backgroundInsets.bottom;

					buttonImage.setRect(x, y, w, h);
				} else {
					buttonImage.setRect(0, 0, getWidth(), getHeight());
				}
			} else {
				// Without scaling the background keeps its image size, only offset by the left and
				// top insets.
				if (backgroundInsets != null) {
					buttonImage.setRect(backgroundInsets.left, backgroundInsets.top, 
							backgroundImageRect.rect.getWidth(), backgroundImageRect.rect.getHeight());
				} else {
					buttonImage.setRect(0, 0, backgroundImageRect.rect.getWidth(), backgroundImageRect.rect.getHeight());
				}
			}

			// Recorded after setup so the next switch back to a state that uses this background
			// restores it.
			setBackgroundInfoForState(buttonImage.getState(), newState);
		}


		ImageRect iconRect = getIconForState(newState);
		if (iconRect != null) {

			if (icon == null) {
				icon = new Sprite();

				addChild(icon);
			}

			icon.setVisible(true);
			icon.setImageRect(iconRect);	
			
			Insets.Int insets = getTitleInsetsForState(newState);
			
			int alignment = getIconAlignmentForState(newState);
			if (insets != null) {

				// Aligns inside the area left after the title insets, then shifts by the left and
				// top insets. Example: on a 100x40 button with insets of 10 the icon is aligned
				// within 80x20 and moved 10 right and 10 down.
				AnchorAlignment.align(icon.getWidth(), icon.getHeight(),
						getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom, alignment, tmpPoint);
				
				tmpPoint.x += insets.left;
				tmpPoint.y += insets.top;
			} else {
				AnchorAlignment.align(icon.getWidth(), icon.getHeight(), getWidth(), getHeight(), alignment, tmpPoint);
			}
			
			icon.setPosition(tmpPoint);

		} else {
			if (icon != null) {
				icon.setVisible(false);
			}
			
			if(titleLabel != null) {
				Insets.Int insets = getTitleInsetsForState(newState);
				// Alignment is reapplied on every state change because each state may resolve a
				// different value.
				titleLabel.setAlignment(getTitleAlignmentForState(newState));

				if (insets != null) {
					titleLabel.setPosition(insets.left, insets.top);
					titleLabel.setSize(getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
				} else {
					titleLabel.setRect(0, 0, getWidth(), getHeight());
				}
				
				ConcreteFont stateFont = getFontForState(newState);
				// Font and color change only when the chain resolves one, so otherwise the label
				// keeps whatever it last had.
				if(stateFont != null) {
					titleLabel.setFont(stateFont);
				}
				RGBAColor stateColor = getFontColorForState(newState);
				if(stateColor != null) {
					titleLabel.setFontColor(stateColor);
				}
			}
			
		}
		
	}

	/**
	 * Object fields left null mean the state inherits from its super state; the int fields never
	 * inherit once the slot exists.
	 */
	protected static class StateInfo {
		public ImageRect background;
		/**
		 * Opaque value from buttonImage.getState(), only handed back to restoreFromState.
		 */
		public Object savedExpandingImageViewState;
		public Insets.Int backgroundInsets;

		public Insets.Int expandableInsets;

		public ConcreteFont font;
		public RGBAColor fontColor;

		public int titleAlignment;
		public int iconAlignment;
		public int iconPadding;

		public ImageRect icon;
		public Insets.Int titleInsets;
	}

	/**
	 * Called by click after any selection change and the click sound.
	 */
	public static interface Listener {
		public void buttonClicked(Button button);
	}

	/**
	 * Created in the constructors; elements are Listener objects, notified in the order they were
	 * added.
	 */
	private Vector listeners;
}
