package com.welronix.highscores;

public interface ScoreResultListener
{
	/**
	 * @param listName the list the score was placed in; null when it was not placed or on failure
	 * @param place the place in that list, -1 when not placed
	 * @param error 0 when all went well, -1 on a timeout or a remote failure
	 */
	void resultsReturned(String listName, int place, int error);
}
