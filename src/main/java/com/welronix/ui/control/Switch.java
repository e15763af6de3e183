/*
 * A toggle control built from three sprites: a switch graphic plus "on" and "off" images, all read
 * from the "ui.Switch" layout defaults merged with an optional client style dictionary. The
 * constructor adds the sprites, reads the layout, and only then sets the initial selected state. A
 * click flips the selected state and notifies the listener. The inherited state handling calls
 * stateChanged with three images in the order switch, on, off, and the on and off sprites are
 * detached whenever neither has an image.
 */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;

public class Switch extends Control
{
	/**
	 * Called only from click, after the selected state has flipped; setOn and setSelected do not
	 * call it.
	 */
	public interface Listener
	{
		void switchToggled(Switch theSwitch);
	}

	/**
	 * Name of a layout dictionary merged over the "ui.Switch" defaults; the two-argument
	 * constructor passes null.
	 */
	protected final String style;
	protected Sprite onImage;
	protected Sprite offImage;
	protected Sprite switchImage;
	protected Sprite labelImage;
	private Listener listener;

	public Switch(Point position, boolean isOn)
	{
		this(position, isOn, null);
	}

	public Switch(Point position, boolean isOn, String style)
	{
		this.style = style;
		setFocusable(true);
		if(position != null)
		{
			setPosition(position);
		}
		// The sprites must exist before setupNode, which positions them, and setSelected runs last
		// so the state images are already loaded.
		switchImage = new Sprite();
		onImage = new Sprite();
		offImage = new Sprite();
		addChild(switchImage);
		addChild(onImage);
		addChild(offImage);
		setupNode();
		setSelected(isOn);
	}

	private void setupNode()
	{
		LayoutDictionary clientProperties = Layout.getDefaultProperties().getChildDictionary(style, false);
		LayoutDictionary myProperties = Layout.getDefaultProperties().getChildDictionary("ui.Switch", true);
		myProperties = myProperties.getMergedDictionary(clientProperties);

		// Three image slots per state: 0 is the switch graphic, 1 the on image and 2 the off
		// image, the same order stateChanged reads.
		int numStates = 3;
		initializeStateImages(numStates);

		LayoutDictionary stateProperties = myProperties.getDictionary("states");
		
		// The four keys fill slot 0 for state indices 0, 1, 4 and 5 in that order, while the on
		// and off images below are set only for states 0 and 4.
		setupStateImagesFromLayout(stateProperties, "image", new String[] {
					"normal_switch",
					"focused_switch",
					"selected_switch",
					"focused_selected_switch"
				},
				new int[] { 0, 1, 4, 5 }, 0);
		int[] onOffIndices = new int[] { 0, 4 };
		setupStateImagesFromLayout(stateProperties, "image", new String[] {
					"normal_on",
					"selected_on"
				},
				onOffIndices, 1);
		setupStateImagesFromLayout(stateProperties, "image", new String[] {
					"normal_off",
					"selected_off"
				},
				onOffIndices, 2);
		// Runs before the positioning below, because the default positions are read from the
		// sprites' current rects.
		refreshState();

		switchImage.setPosition(myProperties.getPoint("switchPosition", Point.POINT_ZERO));
		
		// Without layout positions the images line up left to right: if the switch sprite is 40
		// wide at x 0, the on image starts at x 40 and the off image at the on image's right edge.
		onImage.setPosition(myProperties.getPoint("onPosition", new Point.Int(switchImage.getRect().rightEdge(), 0)));
		offImage.setPosition(myProperties.getPoint("offPosition", new Point.Int(onImage.getRect().rightEdge(), 0)));
		
		sizeToFit();
		
	}

	@Override
	public boolean click()
	{
		setSelected(!isSelected());
		if(listener != null)
		{
			listener.switchToggled(this);
		}
		return true;
	}

	public boolean isOn()
	{
		return isSelected();
	}

	/**
	 * Every layout pass reads the layout dictionaries again and repositions and resizes the
	 * control.
	 */
	@Override
	protected void layout()
	{
		super.layout();
		setupNode();
	}
	
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void setOn(boolean on)
	{
		setSelected(on);
	}

	/**
	 * The parent check keeps a sprite from being added twice when several states in a row have on
	 * or off images.
	 */
	@Override
	protected void stateChanged(int state, ImageRect[] backgroundImages)
	{
		switchImage.setImageRect(backgroundImages[0]);
		onImage.setImageRect(backgroundImages[1]);
		offImage.setImageRect(backgroundImages[2]);
		
		if(backgroundImages[1] == null && backgroundImages[2] == null) {
			removeChild(onImage);
			removeChild(offImage);
		} else {
			if(onImage.getParentNode() == null) {
				addChild(onImage);
			}
			if(offImage.getParentNode() == null) {
				addChild(offImage);
			}
		}
	}
}
