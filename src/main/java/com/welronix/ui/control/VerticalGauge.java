/*
 * A gauge drawn vertically from three sprites: a background track, an "active" track for the part
 * above the thumb, and the thumb. Its images and thumb insets come from the "ui.VerticalGauge"
 * layout merged with an optional style. setupNode loads the state 0 images, sizes the node and
 * places the tracks. setThumb maps value, kept in 0 to 1, to a y coordinate and splits the two
 * track images at that point. Touch points (setValue) and trackball moves both clamp the value,
 * redraw, and notify the listener only when continuous is set.
 */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;

public class VerticalGauge extends Gauge
{
	/**
	 * Height of the background image, the full travel before the thumb insets are taken off.
	 */
	protected int sliderHeight;
	
	public VerticalGauge(Point position, double value)
	{
		this(position, value, null);
	}

	public VerticalGauge(Point position, double value, double minValue, double maxValue)
	{
		this(position, value, minValue, maxValue, null);
	}

	public VerticalGauge(Point position, double value, double minValue, double maxValue, String style) 
	{
		super(position, value, minValue, maxValue, style);
	}

	public VerticalGauge(Point position, double value, String style) 
	{
		// Without explicit bounds the gauge runs from 0.0 to 1.0.
		this(position, value, 0.0, 1.0, style);
	}

	@Override
	protected void setThumb()
	{
		int activeY = activeBackgroundImage.getY();
		// Example: activeY 10, top and bottom insets 5, sliderHeight 110, value 0.5 gives 5 + 10 +
		// 100 * 0.5 = 65.
		int thumbY = (int)(thumbInsetTop+activeY+(float)(sliderHeight - thumbInsetTop - thumbInsetBottom)*(float)value);
		// Centers the thumb vertically on thumbY.
		thumbImage.setPosition(thumbImage.getX(), thumbY - thumbImage.getHeight()/2);
		// The active image is cropped to the height from the track top down to thumbY, so it
		// covers only the part above the thumb.
		tempRect.set(currentActiveBackground.rect);
		tempRect.setHeight(thumbY-activeY);
		activeBackgroundImage.setImageRect(tempRect); 

		// The background is trimmed at its top by the same offset and moved to thumbY, so the two
		// pieces meet at the thumb; with offset 55 and height 110 it keeps the lower 55.
		tempRect.set(currentBackground.rect);
		tempRect.setHeight(tempRect.h-(thumbY - activeY));
		tempRect.y = tempRect.y+(thumbY - activeY);
		backgroundImage.setImageRect(tempRect);
		backgroundImage.setY(thumbY);
	}

	@Override
	protected void setValue(Point localPoint)
	{
		double oldValue = value;
		// Inverse of the setThumb mapping: with the numbers above, y 65 gives (65 - 5 - 10) / 100
		// = 0.5.
		value = (localPoint.getYf() - thumbInsetTop - activeBackgroundImage.getY())/(float)(sliderHeight - thumbInsetTop - thumbInsetBottom);

		if (value < 0)
			value = 0;
		if (value > 1)
			value = 1;

		// Redraws and notifies only when the clamped value really changed.
		if (oldValue != value) 
		{
			setThumb();
			if ((continuous) && (listener != null))
			{
				listener.gaugeChanged(this);
			}
		}
	}

	@Override
	protected void setupNode()
	{
		LayoutDictionary clientProperties = Layout.getDefaultProperties().getChildDictionary(style, false);
		LayoutDictionary myProperties = Layout.getDefaultProperties().getChildDictionary("ui.VerticalGauge", true);
		myProperties = myProperties.getMergedDictionary(clientProperties);

		LayoutDictionary stateProperties = myProperties.getDictionary("states");
		
		setupStateFromLayout(stateProperties);
		
		// The normal state must supply a background and a thumb, or setup throws.
		currentBackground = getBackgroundForState(0);
		if (currentBackground == null) {
			throw new RuntimeException("Invalid Guage layout: you MUST define a background for the normal state. Layout dictionary dump: "+stateProperties);
		}
		
		backgroundImage.setImageRect(currentBackground);
		sliderWidth = backgroundImage.getWidth();
		sliderHeight = backgroundImage.getHeight();
		
		currentActiveBackground = getActiveBackgroundForState(0);
		activeBackgroundImage.setImageRect(currentActiveBackground);

		ImageRect thumb = getThumbForState(0);

		if (thumb == null) {
			throw new RuntimeException("Invalid Guage layout: you MUST define a background for the thumb. Layout dictionary dump: "+stateProperties);
		}

		thumbImage.setImageRect(thumb);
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
		// Margins let the thumb overhang the track: half the thumb width less the opposite side
		// inset, and half the thumb's extra height over the track plus an inset, each clamped at
		// zero. A 20-wide thumb with no insets adds 10 on each side.
		int leftInset = thumbImage.getWidth()/2 - thumbInsetRight;
		int rightInset = thumbImage.getWidth()/2 - thumbInsetLeft;
		int topInset = (thumbImage.getHeight() - backgroundImage.getHeight())/2+thumbInsetBottom;
		int bottomInset = (thumbImage.getHeight() - backgroundImage.getHeight())/2+thumbInsetTop;
		if (leftInset < 0) leftInset = 0;
		if (rightInset < 0) rightInset = 0;
		if (topInset < 0) topInset = 0;
		if (bottomInset < 0) bottomInset = 0;
		Rect.Float newRect = new Rect.Float(getX(),
				getY(),
				backgroundImage.getWidth()+leftInset+rightInset,
				backgroundImage.getHeight()+topInset+bottomInset);
		backgroundImage.setPosition(rightInset, topInset);
		activeBackgroundImage.setPosition(rightInset, topInset);
		thumbImage.setX(thumbInsetLeft);
		this.setRect(newRect);
		setThumb();
	}
	
	/**
	 * Swaps images and insets for the new state and recomputes the slider size, but keeps the node
	 * rect that setupNode set.
	 */
	@Override
	protected void stateChanged(int state)
	{
		backgroundImage.setImageRect(getBackgroundForState(state));
		activeBackgroundImage.setImageRect(getActiveBackgroundForState(state));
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
		sliderHeight = backgroundImage.getHeight();
		setThumb();
	}

	@Override
	public boolean trackballMove(TrackballEvent event)
	{
		// Only a selected gauge takes trackball input itself; otherwise the parent handles the
		// event.
		if(isSelected())
		{
			if(Math.abs(event.getDX()) > Math.abs(event.getDY()))
			{
				// horizontal movement leaves the gauge
				click();
				return false;
			}
			// Each unit of vertical movement shifts the value by 0.05, so a dy of 2 adds 0.1
			// before clamping.
			value += event.getDY()/20.0;
			if(value < 0)
			{
				value = 0;
			}
			else if(value > 1)
			{
				value = 1;
			}
			setThumb();
			if(continuous && listener != null)
			{
				listener.gaugeChanged(this);
			}
			return true;
		}
		else return super.trackballMove(event);
	}

}
