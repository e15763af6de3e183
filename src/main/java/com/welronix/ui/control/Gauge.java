/*
 * Gauge is a horizontal slider drawn with three child sprites: a full track, a filled "active"
 * track, and a thumb. The position is held in value as a fraction from 0 to 1, and getValue maps
 * it back into min..max. setupNode loads per-state images from the default layout properties
 * ("ui.Gauge" merged with the style dictionary), sizes the control, and then calls setThumb.
 * setThumb places the thumb and crops the two tracks around it. Touch and trackball input move the
 * value, and the listener is told on each change if continuous is set, otherwise on touch release
 * or when trackball editing ends.
 */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

/**
 * Gauge is a class used to display and take input from a slider.
 */
public class Gauge extends Control {

    /**
     * Called with the gauge itself; read getValue for the new user value.
     */
    public static interface Listener {
        public void gaugeChanged(Gauge gauge);
    }

    protected double min, max;
    /**
     * Normalized fraction 0..1 of the way from min to max, not the user value.
     */
    protected double value;
    protected Listener listener;
    /**
     * When true, setValue(Point) and trackballMove notify the listener on every change; touchUp
     * and deselecting notify regardless.
     */
    protected boolean continuous;
    /**
     * Name of a child dictionary of the default layout properties, merged over "ui.Gauge" in
     * setupNode; may be null.
     */
    protected final String style;

    protected Sprite backgroundImage;
    protected Sprite activeBackgroundImage;
    protected Sprite thumbImage;

    /**
     * Images for the current state; setThumb crops copies of their rects, so both must be set
     * before it runs.
     */
    protected ImageRect currentBackground;
    protected ImageRect currentActiveBackground;

    /**
     * Indexed by normalized state 0..STATE_COUNT-1; entries stay null until loadStateDictionary
     * fills them.
     */
    protected StateInfo[] states;

    /**
     * Width of the background sprite measured right after its full image is set and before
     * setThumb crops it; this is the track length that value maps onto.
     */
    protected int sliderWidth;

    /**
     * Current state's thumb insets: left and right shrink the thumb's travel, and top sets the
     * thumb's y.
     */
    protected int thumbInsetTop;
    protected int thumbInsetLeft;
    protected int thumbInsetBottom;
    protected int thumbInsetRight;

    /**
     * Range defaults to 0..1 and style to null.
     */
    public Gauge(Point location, double size) {
        this(location, size, (String) null);
    }

    public Gauge(Point location, double size, double min, double max) {
        this(location, size, min, max, (String) null);
    }

    public Gauge(Point location, double size, String style) {
        this(location, size, 0, 1, style);
    }

    /**
     * size is the starting value in user units and must lie in [min, max] with min < max, or an
     * IllegalArgumentException is thrown. For example, min 0, max 10, size 2.5 gives value 0.25.
     * states is allocated first because setupNode reaches loadStateDictionary, which writes into
     * it.
     */
    public Gauge(Point location, double size, double min, double max, String style) {
        this.states = new StateInfo[STATE_COUNT];

        this.style = style;
        setFocusable(true);
        if (min >= max)
            throw new IllegalArgumentException("Gauge minimum must be less than maximum");
        this.min = min;
        this.max = max;
        if (size < min || size > max)
            throw new IllegalArgumentException("Gauge value is out of the provided range");
        if (location != null) {
            setPosition(location);
        }
        this.value = (size - min) / (max - min);

        backgroundImage = new Sprite();
        activeBackgroundImage = new Sprite();
        thumbImage = new Sprite();
        addChild(backgroundImage);
        addChild(activeBackgroundImage);
        addChild(thumbImage);

        setupNode();
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    /**
     * Example: value 0.25 with min 0 and max 10 returns 2.5.
     */
    public double getValue() {
        return (value * (max - min) + min);
    }

    public boolean isContinuous() {
        return continuous;
    }

    /**
     * Each layout pass reruns setupNode, so images, control size and thumb position are all
     * rebuilt.
     */
    @Override
    protected void layout() {
        super.layout();
        setupNode();
    }

    /**
     * The top-level "background", "activeBackground" and "thumb" strings of the states dictionary
     * go with each key into the state dictionary's getImageRect. This always returns true, so a
     * present "disabled" dictionary counts as loaded and Control turns off alterImageOnDisabled.
     */
    @Override
    protected boolean loadStateDictionary(LayoutDictionary layoutDictionary, LayoutDictionary dictionary, int state) {
        String backgroundPath = layoutDictionary.getString("background");
        String activeBackgroundPath = layoutDictionary.getString("activeBackground");
        String thumbPath = layoutDictionary.getString("thumb");

        if (states[state] == null) {
            states[state] = createStateInfo();
        }

        states[state].backgroundImage = dictionary.getImageRect("background", backgroundPath);
        states[state].activeBackgroundImage = dictionary.getImageRect("activeBackground", activeBackgroundPath);
        states[state].thumb = dictionary.getImageRect("thumb", thumbPath);
        states[state].thumbInsets = Insets.toInt(dictionary.getInsets("thumbInsets"));

        return true;
    }

    /**
     * Called the first time a state is loaded; an override can return a StateInfo subclass holding
     * extra per-state data.
     */
    protected StateInfo createStateInfo() {
        return new StateInfo();
    }

    /**
     * Fields the layout leaves out stay null, and the getters below then fall back to a broader
     * state.
     */
    protected class StateInfo {
        public ImageRect backgroundImage;
        public ImageRect activeBackgroundImage;
        public ImageRect thumb;
        public Insets.Int thumbInsets;
    }

    /**
     * Walks getSuperState until some state has a thumb, and returns null only after STATE_NORMAL
     * also lacks one. Example: clicked|selected (6) tries 6, then focused|selected (5), then
     * selected (4), then normal (0).
     */
    protected ImageRect getThumbForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo == null || stateInfo.thumb == null) {
            if (state != STATE_NORMAL) {
                return getThumbForState(getSuperState(state));
            }
            return null;
        } else {
            return stateInfo.thumb;
        }
    }

    /**
     * Same fallback chain; a null result is treated as all-zero insets by setupNode and
     * stateChanged.
     */
    protected Insets.Int getThumbInsetForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo == null || stateInfo.thumbInsets == null) {
            if (state != STATE_NORMAL) {
                return getThumbInsetForState(getSuperState(state));
            }
            return null;
        } else {
            return stateInfo.thumbInsets;
        }
    }

    protected ImageRect getBackgroundForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo == null || stateInfo.backgroundImage == null) {
            if (state != STATE_NORMAL) {
                return getBackgroundForState(getSuperState(state));
            }
            return null;
        } else {
            return stateInfo.backgroundImage;
        }
    }

    protected ImageRect getActiveBackgroundForStateOrNull(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo == null || stateInfo.activeBackgroundImage == null) {
            if (state != STATE_NORMAL) {
                return getActiveBackgroundForStateOrNull(getSuperState(state));
            }
            return null;
        } else {
            return stateInfo.activeBackgroundImage;
        }
    }

    /**
     * When no state along the chain has an active background, the plain background is used, so
     * both tracks can show the same image.
     */
    protected ImageRect getActiveBackgroundForState(int state) {
        ImageRect image = getActiveBackgroundForStateOrNull(state);
        if (image == null) {
            image = getBackgroundForState(state);
        }
        return image;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the user value, clamping it into the new range; if min ends up above max it is lowered
     * to max, and a zero-width range gives value 0. Example: range 0..10 at 8, then setMax(5)
     * gives user value 5 and value 1.0. The listener is not notified.
     */
    public void setMax(double gaugeSize) {
        double userValue = getValue();
        max = gaugeSize;
        if (min > max) {
            min = max;
        }
        if (userValue > max) {
            userValue = max;
        }
        value = (max > min) ? (userValue - min) / (max - min) : 0;
        setThumb();
    }

    /**
     * Mirror of setMax. Example: range 0..10 at 2, then setMin(4) gives user value 4 and value 0.
     */
    public void setMin(double min) {
        double userValue = getValue();
        this.min = min;
        if (max < min) {
            max = min;
        }
        if (userValue < min) {
            userValue = min;
        }
        value = (max > min) ? (userValue - min) / (max - min) : 0;
        setThumb();
    }

    /**
     * Example: track at x 5, sliderWidth 200, insets 10/10 give travel 180, so value 0.5 puts
     * thumbX at 10 + 5 + 90 = 105, with the thumb centered there. The active track is cut to width
     * 100, and the background keeps the rest of its source rect, shifted 100 in and drawn from
     * thumbX.
     */
    protected void setThumb() {
        int x = activeBackgroundImage.getX();
        int xScale = sliderWidth;
        int adjWidth = xScale - thumbInsetLeft - thumbInsetRight;
        int thumbX = (int) (thumbInsetLeft + x + (float) adjWidth * (float) value);
        thumbImage.setPosition(thumbX - thumbImage.getWidth() / 2, thumbImage.getY());

        tempRect.set(currentActiveBackground.rect);
        tempRect.setWidth(thumbX - x);
        activeBackgroundImage.setImageRect(tempRect);

        tempRect.set(currentBackground.rect);
        tempRect.setWidth(tempRect.w - (thumbX - x));
        tempRect.x += thumbX - x;
        backgroundImage.setImageRect(tempRect);
        backgroundImage.setX(thumbX);
    }

    /**
     * Throws outside [min, max] and does not notify the listener.
     */
    public void setValue(double value) {
        if (value < min || value > max)
            throw new IllegalArgumentException("New gauge value is out of the set range");
        this.value = (value - min) / (max - min);
        setThumb();
    }

    /**
     * setThumb and the listener run only if the clamped value differs from the old one; the
     * listener also needs continuous.
     */
    protected void setValue(Point location) {
        double oldValue = value;
        // Maps touch x to 0..1 and clamps it. Example: track at x 5, width 200, insets 10/10, touch
        // x 105 gives (105 - 10 - 5) / 180 = 0.5.
        value = (double) (location.getXf() - thumbInsetLeft - activeBackgroundImage.getX())
                / (sliderWidth - thumbInsetLeft - thumbInsetRight);
        // Touches past either end pin the value to 0 or 1.
        if (value < 0)
            value = 0;
        if (value > 1)
            value = 1;
        if (oldValue != value) {
            setThumb();
            if (continuous && listener != null) {
                listener.gaugeChanged(this);
            }
        }
    }

    /**
     * Throws RuntimeException unless some state along the normal chain defines a background and a
     * thumb. If "states" is missing, Control loads nothing, so the background check throws.
     */
    protected void setupNode() {
        LayoutDictionary styleDict = Layout.getDefaultProperties().getChildDictionary(style, false);
        LayoutDictionary layoutDict = Layout.getDefaultProperties().getChildDictionary("ui.Gauge", true);
        layoutDict = layoutDict.getMergedDictionary(styleDict);
        LayoutDictionary states = layoutDict.getDictionary("states");
        setupStateFromLayout(states);

        // Initialize the background image for rendering all additional elements
        currentBackground = getBackgroundForState(0);
        if (currentBackground == null) {
            throw new RuntimeException("Invalid Guage layout: you MUST define a background for the normal state. Layout dictionary dump: "
                    + states);
        }
        backgroundImage.setImageRect(currentBackground);
        // Read before setThumb crops the background sprite, so it holds the full track width.
        sliderWidth = backgroundImage.getWidth();

        currentActiveBackground = getActiveBackgroundForState(0);
        activeBackgroundImage.setImageRect(currentActiveBackground);

        ImageRect thumbImageRect = getThumbForState(0);
        if (thumbImageRect == null) {
            throw new RuntimeException("Invalid Guage layout: you MUST define a background for the thumb. Layout dictionary dump: "
                    + states);
        }
        thumbImage.setImageRect(thumbImageRect);

        Insets.Int thumbInset = getThumbInsetForState(0);
        if (thumbInset == null) {
            thumbInsetTop = 0;
            thumbInsetLeft = 0;
            thumbInsetBottom = 0;
            thumbInsetRight = 0;
        } else {
            thumbInsetTop = thumbInset.top;
            thumbInsetLeft = thumbInset.left;
            thumbInsetBottom = thumbInset.bottom;
            thumbInsetRight = thumbInset.right;
        }

        // Padding so a thumb overhanging the track still fits inside the control. Example: thumb
        // 30 wide with right inset 5 gives 10 on the right, and thumb 40 high on a 20-high track
        // gives 10 on top and bottom. Negative results are clamped to 0.
        int sizeOffsetRight = (thumbImage.getWidth() / 2) - thumbInsetRight;
        int sizeOffsetLeft = (thumbImage.getWidth() / 2) - thumbInsetLeft;
        int sizeOffsetBottom = ((thumbImage.getHeight() - backgroundImage.getHeight()) / 2) + thumbInsetBottom;
        int sizeOffsetTop = ((thumbImage.getHeight() - backgroundImage.getHeight()) / 2) + thumbInsetTop;
        if (sizeOffsetRight < 0) {
            sizeOffsetRight = 0;
        }
        if (sizeOffsetLeft < 0) {
            sizeOffsetLeft = 0;
        }
        if (sizeOffsetBottom < 0) {
            sizeOffsetBottom = 0;
        }
        if (sizeOffsetTop < 0) {
            sizeOffsetTop = 0;
        }

        // Control size is the track plus all four offsets; the tracks are shifted by the left and
        // bottom offsets.
        Rect.Float backgroundRect = new Rect.Float(getX(), getY(), backgroundImage.getWidth() + sizeOffsetLeft
                + sizeOffsetRight, backgroundImage.getHeight() + sizeOffsetTop + sizeOffsetBottom);
        backgroundImage.setPosition(sizeOffsetLeft, sizeOffsetBottom);
        activeBackgroundImage.setPosition(sizeOffsetLeft, sizeOffsetBottom);

        thumbImage.setY(thumbInsetTop);
        setRect(backgroundRect);

        Insets.Int touchArea = Insets.toInt(layoutDict.getInsets("clickAreaPadding"));
        if (touchArea != null) {
            setClickAreaPadding(touchArea.top, touchArea.bottom, touchArea.left, touchArea.right);
        }

        setThumb();
    }

    /**
     * Replaces Control's image-array path: it swaps all three images and the insets from the
     * StateInfo chain, re-measures sliderWidth from the full background, then recrops with
     * setThumb. The control rect keeps the size from setupNode.
     */
    @Override
    protected void stateChanged(int state) {
        currentBackground = getBackgroundForState(state);
        currentActiveBackground = getActiveBackgroundForState(state);
        backgroundImage.setImageRect(currentBackground);
        activeBackgroundImage.setImageRect(currentActiveBackground);
        thumbImage.setImageRect(getThumbForState(state));

        Insets.Int thumbInset = getThumbInsetForState(state);
        if (thumbInset == null) {
            thumbInsetTop = 0;
            thumbInsetLeft = 0;
            thumbInsetBottom = 0;
            thumbInsetRight = 0;
        } else {
            thumbInsetTop = thumbInset.top;
            thumbInsetLeft = thumbInset.left;
            thumbInsetBottom = thumbInset.bottom;
            thumbInsetRight = thumbInset.right;
        }

        sliderWidth = backgroundImage.getWidth();
        setThumb();
    }

    @Override
    public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) {
        // Jumps straight to the touch point; unlike Control, no clicked state is set.
        setValue(touch.getLocationInView(this));
        return true;
    }

    @Override
    public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) {
        // No bounds check, so dragging outside the control just pins the value at an end.
        setValue(touch.getLocationInView(this));
        return true;
    }

    @Override
    public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) {
        // Notifies on every release even when the value did not change, and never calls click, so
        // touch does not toggle selection.
        if (listener != null) {
            listener.gaugeChanged(this);
        }
        return true;
    }

    /**
     * Units of trackball dx for a full sweep. Example: value 0.5 plus dx 1 gives 0.55.
     */
    public static final double SEGMENTS_FOR_TRACKBALL = 20;

    @Override
    public boolean trackballMove(TrackballEvent event) {
        // Trackball moves change the value only while selected, which click toggles. A mostly
        // vertical move (|dy| > |dx|) calls click to end editing and returns false.
        if (isSelected()) {
            float distance = event.getDX();
            boolean diagonal = Math.abs(event.getDY()) > Math.abs(distance);
            if (diagonal) {
                click();
            } else {
                value += distance / SEGMENTS_FOR_TRACKBALL;
                if (value < 0) {
                    value = 0;
                } else if (value > 1) {
                    value = 1;
                }
                setThumb();

                if (continuous && listener != null) {
                    listener.gaugeChanged(this);
                }
            }

            return !diagonal;
        } else {
            return super.trackballMove(event);
        }
    }

    @Override
    public boolean click() {
        // setSelected triggers refreshState and stateChanged, swapping the images; the thumb is
        // dimmed to half opacity while editing, and the listener is told when editing ends.
        setSelected(!isSelected());
        thumbImage.setOpacity(isSelected() ? 0.5f : 1);

        if (!isSelected() && listener != null) {
            listener.gaugeChanged(this);
        }

        return true;
    }

    /**
     * Scratch rect shared by all gauges; setThumb resets it from a source rect before each use.
     */
    protected static Rect.Int tempRect = new Rect.Int();
}
