package com.welronix.system.saving;

/**
 * Saving or loading a state failed.
 */
public class StateSaverException extends Exception
{
	public StateSaverException(String message) {
		super(message);
	}

	public StateSaverException(Throwable cause) {
		super(cause);
	}
}
