/*
 * Receives a ScoreList's outcome after a refresh: its data was refreshed, or the refresh failed.
 */
package com.welronix.highscores;

public interface ScoreListListener
{
	void dataRefreshed(ScoreList list);

	void refreshFailed(ScoreList list);
}
