package com.welronix.highscores;

import com.welronix.util.IterableVector;

/**
 * A "list" of scores - really, some collection that can be reordered.
 */
public abstract class ScoreList
{
	/**
	 * Shared by every list in every ScoreTables, so changing it moves the cut-off for placing and
	 * trimming everywhere at once.
	 */
	private static int maximumScoresPerList = 10;
	
	protected String listName;
	protected int importance;
	private IterableVector listeners = new IterableVector();
	
	/**
	 * Set the maximum number of scores per list. This is global across all ScoreTables.
	 * @param count Max number of scores.
	 */
	public static void setMaxScoreCount(int count)
	{
		maximumScoresPerList = count;
	}
	
	protected ScoreList(String listName, int importance)
	{
		this.listName = listName;
		this.importance = importance;
	}
	
	public void addListener(ScoreListListener listener)
	{
		synchronized (listeners)
		{
			listeners.addElement(listener);
		}
	}
	/**
	 * Listener exceptions are logged and skipped so the remaining listeners are still notified.
	 * The listeners lock is held for all callbacks, so adding or removing listeners from another
	 * thread waits until they finish.
	 */
	protected void fireDataRefreshed()
	{
		synchronized (listeners)
		{
			IterableVector.Enumerator e = listeners.objectEnumerator();
			while (e.hasMoreElements())
			{
				try
				{
					ScoreListListener listener = (ScoreListListener)e.nextElement();
					listener.dataRefreshed(this);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					System.err.println("Exception (" + t + ") thrown during dataRefreshed callback. Ignoring.");
				}
			}
			e.finishEnumeration();
		}
	}
	protected void fireRefreshFailed()
	{
		synchronized (listeners)
		{
			IterableVector.Enumerator e = listeners.objectEnumerator();
			while (e.hasMoreElements())
			{
				try
				{
					ScoreListListener listener = (ScoreListListener)e.nextElement();
					listener.refreshFailed(this);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
					System.err.println("Exception (" + t + ") thrown during dataRefreshed callback. Ignoring.");
				}
			}
			e.finishEnumeration();
		}
	}
	public int getImportance()
	{
		return importance;
	}
	public String getListName()
	{
		return listName;
	}
	public int getMaxScoreCount()
	{
		return maximumScoresPerList;
	}
	/**
	 * Returns the place at which the specified score would be put. If the place would be
	 * at or past {@link #getMaxScoreCount()}, then -1 is returned.
	 * 
	 * @param score The score to look for
	 * @return The index in which score would be placed, or -1 if it wouldn't make the list.
	 */
	public int getPlaceForScore(Score score)
	{
		int i;
		int c = getScoreCount();
		// Assumes the list is sorted highest first. Walks up from the lowest entry past entries
		// that score lower or equal this one, stopping at the first that beats or ties it. With
		// 500, 300, 100 and a new 300 of another date it stops at index 1, so ties rank after
		// existing scores.
		for (i = c - 1; i >= 0; i--)
		{
			Score oldScore = getScoreAt(i);
			if (oldScore.getScore() < score.getScore() || oldScore.equals(score))
				continue;
			break;
		}
		// One past the entry that held its ground; 0 when nothing did, including on an empty list.
		// With a maximum of 10, place 10 gives -1.
		i++;
		if (i >= getMaxScoreCount())
			return -1;
		return i;
	}
	
	/**
	 * Returns the number of scores in the list.
	 * 
	 * @return The number of scores in the list.
	 */
	public abstract int getScoreCount();
	/**
	 * Returns the score at the specified place.
	 * 
	 * @param place Place to get score from
	 * @return The score at place
	 */
	public abstract Score getScoreAt(int place);
	
	/**
	 * Determines whether this list is considered stale, i.e. whether it should be updated.
	 * 
	 * @return true if the list is stale
	 */
	public abstract boolean isStale();
	/**
	 * Puts the score on the list, returning its place. If the score is already on the list (i.e.
	 * the score exists and its date is equal), then it should return the appropriate place.
	 * 
	 * If, after inserting the score, the size of the list would be greater than max score count,
	 * then the score should <i>not</i> be inserted (or it should be bumped off the end).
	 * 
	 * The returned place indicates where this score actually ends up, but if the score is off the
	 * end, or if the list is full and the score wouldn't make it to the end, this must return -1.
	 *  
	 * @param score Score to put
	 * @return The place of the score, or -1 if it was pushed off the end.
	 */
	protected abstract int putScore(Score score);
	public void removeListener(Object listener)
	{
		synchronized (listeners)
		{
			listeners.removeElement(listener);
		}
	}
	
}
