package com.welronix.ui.control;

import android.graphics.Bitmap;

import com.welronix.system.ImageManager;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * Control is a base class for new controls that support any number standard states. The current state determines what
 * image to use along with any other possible state specific info. States can be specified programmatically via
 * setImageForState() or via the layout system using setupStateFromLayout().
 * <p>
 * Old style layouts, where the image is given directly in the state dictionary, are still supported but print a
 * deprecation warning.
 */
public abstract class Control extends View {
    /**
     * Set up the control's initial state based on the contents of the layout dictionary passed in.
     * 
     * @param layoutDictionary The LayoutDictionary to get info from.
     * @param stateNames an array of the state names to check within the layout dictionary
     * @param stateValues an array of the state values (i.e. STATE_NORMAL, etc.) that the state names should map to
     */
    protected void setupStateFromLayout(LayoutDictionary layoutDictionary, String[] stateNames, int[] stateValues) {
        // A length mismatch only logs and returns, leaving alterImageOnDisabled and every state
        // image unchanged. The two arrays are read in parallel by index.
        if (stateNames.length != stateValues.length) {
            System.out.println("State names and states must be the same length");
        } else {
            // With a null layoutDictionary no state is loaded, so this stays false and disabled
            // dimming is turned on.
            boolean disabledImageFound = false;
            if (layoutDictionary != null) {
                // load state infos from layout
                for (int i = 0; i < stateValues.length; i++) {
                    LayoutDictionary normalStateDictionary;
                    normalStateDictionary = layoutDictionary.getDictionary(stateNames[i]);
                    // The subclass hook runs only when the named sub-dictionary exists. Its state
                    // value is normalized first, so an out-of-range value loads into the normal
                    // slot.
                    boolean loaded = (normalStateDictionary != null && loadStateDictionary(layoutDictionary,
                            normalStateDictionary, normalizeState(stateValues[i])));
                    // Only an entry equal to STATE_DISABLED (3) decides dimming. DISABLED|SELECTED
                    // (7) does not count. If several entries are disabled, the last one wins.
                    if (stateValues[i] == STATE_DISABLED) {
                        disabledImageFound = loaded;
                    }
                }
            }
            // If the image for disabled state is not found, set alterImageOnDisabled to be true
            // so that any give image will be dimmed when disabled
            alterImageOnDisabled = !disabledImageFound;
        }
    }

    /**
     * Set up the control's initial state based on the contents of the layout dictionary passed in.
     * 
     * @param layoutDictionary The LayoutDictionary to get info from.
     * @param stateNames The state names to check within the layout dictionary
     * @param stateValues The values (i.e. STATE_NORMAL, etc.) that the state names should map to
     */
    protected void setupStateImagesFromLayout(LayoutDictionary layoutDictionary, String imageKey, String[] stateNames,
            int[] stateValues, int index) {
        if (stateNames.length != stateValues.length) {
            System.out.println("State names and states must be the same length");
        } else {
            // Lazily allocates one image slot per state. Every index passed later must be below
            // the slot count, so only 0 works after this default.
            if (stateImages == null) {
                initializeStateImages(1);
            }

            String imagePath = null;
            if (imageKey != null) {
                // The path comes from the outer dictionary and is shared by all states. It is only
                // used together with a rect found under the same key. layoutDictionary must be
                // non-null on this path.
                imagePath = layoutDictionary.getString(imageKey);
            }

            boolean disabledImageFound = false;
            for (int i = 0; i < stateValues.length; i++) {
                boolean loaded = loadStateDictionary(layoutDictionary, stateNames[i], imagePath, imageKey,
                        stateValues[i], index);

                if (stateValues[i] == STATE_DISABLED) {
                    disabledImageFound = loaded;
                }
            }
            // If the image for disabled state is not found, set alterImageOnDisabled to be true
            // so that any give image will be dimmed when disabled
            alterImageOnDisabled = !disabledImageFound;
        }
    }

    /**
     * The subclass hook gets first chance, even with a null sub-dictionary. The image lookups
     * below run only when the hook reports nothing loaded.
     */
    private boolean loadStateDictionary(LayoutDictionary layoutDictionary, String stateName, String path, String key,
            int state, int index) {
        LayoutDictionary dictionary = layoutDictionary.getDictionary(stateName);
        if (!loadStateDictionary(layoutDictionary, dictionary, state)) {
            // if loading from state dictionary fails, this is an old style layout
            return setImageRectFromLayout(layoutDictionary, stateName, path, key, state, index);

        } else {
            return true;
        }
    }

    /**
     * Lookup order inside the state dictionary: a rect cut from the shared path, then an
     * ImageRect, then a path to a whole bitmap. If all of these miss, the old flat layout is
     * tried.
     */
    private boolean setImageRectFromLayout(LayoutDictionary layoutDictionary, String stateName, String fullPath,
            String key, int state, int index) {
        ImageRect imageRect;
        Rect rect = null;
        LayoutDictionary stateLayoutDictionary = layoutDictionary.getDictionary(stateName);
        if (stateLayoutDictionary == null) {
            return tryOldSetImageRectFromLayout(layoutDictionary, stateName, fullPath, state, index);
        }
        if (fullPath != null) {
            rect = stateLayoutDictionary.getRect(key);
        }
        if (rect != null) {
            imageRect = new ImageRect(rect, fullPath);
            setImageForState(imageRect, state, index);
        } else {
            imageRect = stateLayoutDictionary.getImageRect(key);
            if (imageRect != null) {
                setImageForState(imageRect, state, index);
            } else {
                String path = stateLayoutDictionary.getString(key);
                if (path == null) {
                    return tryOldSetImageRectFromLayout(layoutDictionary, stateName, fullPath, state, index);
                }
                Bitmap bitmap = ImageManager.getImage(path);
                if (bitmap == null) {
                    return tryOldSetImageRectFromLayout(layoutDictionary, stateName, fullPath, state, index);
                }
                // Uses the whole bitmap, e.g. a 64x32 image gives rect (0, 0, 64, 32).
                imageRect = new ImageRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), path);
                setImageForState(imageRect, state, index);
            }
        }

        return true;
    }

    /**
     * Old layouts put the image straight under the state name in the outer dictionary. Lookup
     * order is the same as above. Returns false only when no image is found.
     */
    private boolean tryOldSetImageRectFromLayout(LayoutDictionary layoutDictionary, String stateName, String fullPath,
            int state, int index) {
        ImageRect imageRect;
        Rect rect = null;
        if (fullPath != null) {
            rect = layoutDictionary.getRect(stateName);
        }
        if (rect != null) {
            imageRect = new ImageRect(rect, fullPath);
            setImageForState(imageRect, state, index);
        } else {
            imageRect = layoutDictionary.getImageRect(stateName);
            if (imageRect != null) {
                setImageForState(imageRect, state, index);
            } else {
                String path = layoutDictionary.getString(stateName);
                if (path == null) {
                    return false;
                }
                Bitmap bitmap = ImageManager.getImage(path);
                if (bitmap == null) {
                    return false;
                }
                imageRect = new ImageRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), path);
                setImageForState(imageRect, state, index);
            }
        }

        // The warnings print only after an old-style image was actually set.
        System.out
                .println("Warning: using deprecated layout method by specifying the image directly in the state dictionary itself.");
        System.out.println("Warning: support for this will be removed in a future version. Check the documentation "
                + "for the class you are trying to lay out to see how the layout dictionary should be structured.");

        return true;
    }

    /**
     * Derived classes can override this to load special information from a state dictionary, such as info for the color
     * or font. Derived classes should call setImageForState or other code to store the information once it has been
     * loaded. These should be in the derived class's own state class.
     * @param layoutDictionary The LayoutDictionary to get info from.
     * @param dictionary the dictionary for the state being loaded
     * @param state the state being loaded
     * @return true if any important information was loaded from the dictionary (such as an image rather than color or
     *         other optional information)
     */
    protected boolean loadStateDictionary(LayoutDictionary layoutDictionary, LayoutDictionary dictionary, int state) {
        return loadStateDictionary(dictionary, state);
    }

    protected boolean loadStateDictionary(LayoutDictionary dictionary, int state) {
        return false;
    }

    /**
     * The low two bits hold one exclusive mode: 0 normal, 1 focused, 2 clicked, 3 disabled.
     * STATE_SELECTED is an independent bit on top, so every state fits 0..7, matching STATE_COUNT.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUSED = 1;
    public static final int STATE_CLICKED = 1 << 1;
    public static final int STATE_DISABLED = 3;
    public static final int STATE_SELECTED = 4;
    public static final int STATE_COUNT = 8;

    /**
     * Must stay parallel to STANDARD_STATES, entry for entry.
     */
    private static final String[] STANDARD_STATE_NAMES = { "normal", "selected", "focused", "focusedSelected",
            "clicked", "clickedSelected", "disabled", "disabledSelected" };
    private static final int[] STANDARD_STATES = { STATE_NORMAL, STATE_SELECTED, STATE_FOCUSED,
            STATE_FOCUSED | STATE_SELECTED, STATE_CLICKED, STATE_CLICKED | STATE_SELECTED, STATE_DISABLED,
            STATE_DISABLED | STATE_SELECTED };

    private boolean selected = false;

    private ImageRect[][] stateImages;
    private boolean alterImageOnDisabled = false;

    private boolean clicked;
    private float setOpacity = 1.0f;
    /**
     * In click mode the clicked look is shown before click() runs. It is cleared later by
     * touchUnclick or trackballUnclick refreshing the state.
     */
    private boolean clickInternal() {

        if (Director.usingClicks()) {
            stateChanged(STATE_CLICKED | (selected ? STATE_SELECTED : 0));
        }
        return click();
    }

    /**
     * Returns null before initializeStateImages. state indexes the array directly here, so it must
     * be within 0..STATE_COUNT-1.
     */
    private ImageRect[] imageSetForState(int state) {
        ImageRect[] states = null;
        if (stateImages != null) {
            int count = stateImages[state].length;
            states = new ImageRect[count];
            for (int idx = 0; idx < count; idx++) {
                states[idx] = imageForState(state, idx);
            }
        }
        return states;
    }

    @Override
    protected void focusChanged(boolean focus) {
        super.focusChanged(focus);
        refreshState();
    }

    /**
     * A missing image falls back toward simpler states. Focused- or disabled-selected tries plain
     * selected. Clicked-selected tries focused-selected. After that the selected bit is dropped.
     * Unselected clicked tries focused, and everything else uses normal. Each step reaches a lower
     * state, so recursion ends. The result is null only if normal has no image.
     */
    protected ImageRect imageForState(int state, int index) {
        state = normalizeState(state);
        ImageRect imageRect = stateImages[state][index];

        if (imageRect == null) {
            if ((state & STATE_SELECTED) != 0) {
                state = (state & (~STATE_SELECTED));
                switch (state) {
                    case STATE_FOCUSED:
                    case STATE_DISABLED:
                        imageRect = stateImages[STATE_SELECTED][index];
                        break;
                    case STATE_CLICKED:
                        imageRect = imageForState(STATE_SELECTED | STATE_FOCUSED, index);
                        break;
                    default:
                        break;
                }
                // Example: clicked|selected (6) with only a normal image: 6 tries 5, 5 tries 4 and
                // then 1, 1 ends at normal, and that image is returned.
                imageRect = (imageRect != null) ? imageRect : imageForState(state, index);
            } else {
                imageRect = (state == STATE_CLICKED ? imageForState(STATE_FOCUSED, index) : stateImages[0][index]);
            }
        }
        return imageRect;
    }

    /**
     * Sets the image to be used when this control is in the provided state. Note: Subclasses should NOT normally use
     * this but should store info in their own state info classes and manage things themselves.
     */
    protected void setImageForState(ImageRect image, int state, int index) {
        // Requires initializeStateImages to have run. Out-of-range states write the normal slot.
        stateImages[normalizeState(state)][index] = image;
    }

    protected ImageRect getImageForState(int state, int index) {
        return stateImages[normalizeState(state)][index];
    }

    /**
     * Disabled overrides clicked and focused, and clicked overrides focused. Selected is added
     * independently.
     */
    public int getState() {
        int state = STATE_NORMAL;
        if (isInteractionEnabled()) {
            if (clicked)
                state |= STATE_CLICKED;
            else if (isFocused())
                state |= STATE_FOCUSED;
        } else {
            state |= STATE_DISABLED;
        }

        if (selected)
            state |= STATE_SELECTED;
        return state;
    }

    protected int normalizeState(int state) {
        // Example: 9 or -1 become STATE_NORMAL (0).
        return (state >= 0 && state <= (STATE_COUNT - 1)) ? state : STATE_NORMAL;
    }

    /**
     * STATE_DISABLED (binary 11) is used here as the mask for the low two mode bits. Each call
     * removes one level: 6 -> 5 -> 4 -> 0, and 3 -> 0. Every chain ends at 0, which the gauge's
     * fallback lookups rely on to stop.
     */
    protected int getSuperState(int state) {
        state = normalizeState(state);
        if ((state & STATE_DISABLED) == STATE_CLICKED) {
            return (state & ~STATE_CLICKED) | STATE_FOCUSED;
        } else if ((state & STATE_DISABLED) == STATE_FOCUSED) {
            return (state & ~STATE_FOCUSED);
        } else if ((state & STATE_DISABLED) == STATE_DISABLED) {
            return (state & ~STATE_DISABLED);
        } else if ((state & STATE_SELECTED) != 0) {
            return (state & ~STATE_SELECTED);
        } else {
            return 0;
        }
    }

    protected void refreshState() {
        stateChanged(getState());
    }

    /**
     * Derived classes should override this if they wish to know when their state has changed, but keep in mind that
     * this will be called with the new state AFTER the state has changed. It is up to the derived class to cache any
     * info it needs from the old state before this happens.
     * @param state the new state being changed to
     * @param images the images for the new state
     */
    protected void stateChanged(int state, ImageRect[] images) {
    }

    /**
     * Images are resolved before the hook is called, so the hook sees them with all fallbacks
     * applied.
     */
    protected void stateChanged(int state) {
        ImageRect[] images = imageSetForState(state);
        stateChanged(state, images);
    }

    protected void setupStateFromLayout(LayoutDictionary layoutDictionary) {
        setupStateFromLayout(layoutDictionary, STANDARD_STATE_NAMES, STANDARD_STATES);
    }

    protected void initializeStateImages(int count) {
        // Replaces any images already set.
        stateImages = new ImageRect[STATE_COUNT][count];
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        refreshState();
    }

    public boolean alterImageOnDisabled() {
        return alterImageOnDisabled;
    }

    public boolean getAlterImageOnDisabled() {
        return alterImageOnDisabled;
    }

    public void setAlterImageOnDisabled(boolean alterImageOnDisabled) {
        this.alterImageOnDisabled = alterImageOnDisabled;
        // Takes effect immediately only while disabled. When enabled, setInteractionEnabled
        // applies it later.
        if (!isInteractionEnabled()) {
            if (this.alterImageOnDisabled) {
                super.setOpacity(setOpacity * 0.5F);
            } else {
                super.setOpacity(setOpacity);
            }
        }
    }
    
    @Override
    public float getOpacity() {
        // Returns the requested opacity, not the halved one applied while dimmed.
        return setOpacity;
    }
    
    @Override
    public void setInteractionEnabled(boolean enabled) {
        super.setInteractionEnabled(enabled);
        // Without dimming, opacity is left as it is across enable changes.
        if (alterImageOnDisabled) {
            super.setOpacity(setOpacity * (enabled ? 1.0F : 0.5F));
        }
        refreshState();
    }
    
    @Override
    public void setOpacity(float opacity) {
        this.setOpacity = opacity;
        // Keeps the requested value and applies half of it while dimmed, e.g. 0.8 shows as 0.4.
        super.setOpacity(alterImageOnDisabled && !isInteractionEnabled() ? opacity / 2 : opacity);
    }

    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        // In click mode the pressed look comes from touchClick instead.
        if (!Director.usingClicks()) {
            clicked = true;
            refreshState();
        }
        return true;
    }

    @Override
    public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
        Point location = touch.getLocationInView(this);
        Insets.Int padding = getClickAreaPadding();
        // A point passes if it is inside the padded area or inside the plain bounds. Example:
        // width 100 with left padding 10 accepts x from -10 to 100, or to 100 plus the right
        // padding.
        if ((padding != null && location.getX() >= -padding.left && location.getY() >= -padding.top
                && location.getX() <= getWidth() + padding.right && location.getY() <= getHeight() + padding.bottom)
                || (location.getX() >= 0 && location.getY() >= 0 && location.getX() <= getWidth() && location.getY() <= getHeight())) {
            // Refreshes only on a change, so moving inside the control does not re-render each
            // event.
            if (clicked != true && !Director.usingClicks()) {
                clicked = true;
                refreshState();
            }
        } else {
            if (clicked != false) {
                clicked = false;
                refreshState();
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        if (!Director.usingClicks()) {
            // The pressed state is cleared before click() runs, so handlers see the released
            // state. Release outside the area goes to the superclass instead.
            clicked = false;
            refreshState();
            Point location = touch.getLocationInView(this);
            Insets.Int padding = getClickAreaPadding();
            if ((padding != null && location.getX() >= -padding.left && location.getY() >= -padding.top
                    && location.getX() <= getWidth() + padding.right && location.getY() <= getHeight() + padding.bottom)
                    || (location.getX() >= 0 && location.getY() >= 0 && location.getX() <= getWidth() && location
                            .getY() <= getHeight()))
                return clickInternal();
        }
        return super.touchUp(touch, event);
    }

    @Override
    public boolean touchClick(TouchEvent event) {
        if (Director.usingClicks()) {
            return clickInternal();
        }
        return false;

    }

    @Override
    public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event) {
        clicked = false;
        refreshState();
        return true;
    }

    @Override
    public boolean touchUnclick(TouchEvent event) {
        if (Director.usingClicks()) {
            refreshState();
        }
        return true;
    }

    /**
     * By default this does nothing and reports the click as unhandled.
     */
    public boolean click() {
        return false;
    }

    @Override
    public boolean trackballClick(TrackballEvent event) {
        return clickInternal();
    }

    @Override
    public boolean trackballUnclick(TrackballEvent event) {
        refreshState();
        return true;
    }
}
