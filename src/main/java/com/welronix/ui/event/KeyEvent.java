/*
 * Carries a typed character, its alternate character and a timestamp, and delivers itself to a
 * view by calling its keyEvent method; the constants name key codes.
 */
package com.welronix.ui.event;

import com.welronix.ui.View;

public class KeyEvent extends Event
{
	private char character;
	private char altedChar;

	/**
	 * Delete and backspace share the code 127, so comparing against either constant matches both.
	 */
	public static final int KEY_DELETE = 127;
	public static final int KEY_BACKSPACE = 127;
	public static final int KEY_ENTER = 10;
	public static final int KEY_ESCAPE = 4;
	public static final int KEY_UP = 19;
	public static final int KEY_DOWN = 20;
	public static final int KEY_LEFT = 21;
	public static final int KEY_RIGHT = 22;
	public static final int KEY_FIRE = 23;
	public static final int KEY_VOLUME_UP = 24;
	public static final int KEY_VOLUME_DOWN = 25;
	public static final int KEY_MENU = 149;

	public KeyEvent(char character, char altedChar, long timestamp)
	{
		super(timestamp);
		System.out.println("KeyEvent: "+character);
		this.character = character;
		this.altedChar = altedChar;
	}
	
	/**
	 * Returns whatever the view's handler returns.
	 */
	public boolean dispatch(View view)
	{
		return view.keyEvent(this);
	}

	public char getAltedChar()
	{
		return altedChar;
	}

	public char getCharacter()
	{
		return character;
	}
}
