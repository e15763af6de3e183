package com.welronix.highscores;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.StateSaverException;

import java.util.Vector;

/**
 * Represents a single category of scores. This will contain some {@link ScoreList}s that
 * represent the various categories of scores, such as daily, weekly or all-time.
 */
public abstract class ScoreTables implements Savable
{
	/**
	 * The key used to store local scores. All ScoreTables will have this
	 * list.
	 */
	public static final String SCORE_LIST_PERSONAL = "personal";
	public static final String SCORE_LIST_DAILY = "daily";
	public static final String SCORE_LIST_WEEKLY = "weekly";
	public static final String SCORE_LIST_ALL_TIME = "overall";
	
	/**
	 * ScoreList objects, at most one per name; every access synchronizes on this vector.
	 */
	private Vector scoreLists;
	protected ScoreTables()
	{
		scoreLists = new Vector();
	}
	
	/**
	 * Puts the score on every known list and reports the highest-importance list it made; on equal
	 * importance the earlier list wins. If it placed nowhere, the listener gets a null name and
	 * place 0.
	 */
	private void doManualPlace(Score score, ScoreResultListener listener)
	{
		// makes sure the personal list exists
		getScoreList(SCORE_LIST_PERSONAL);
		String bestListName = null;
		// Any real importance, including the personal list's 0, beats this; the comparison is
		// strict, so MIN_VALUE itself never wins.
		int maxImportance = Integer.MIN_VALUE;
		int bestListRanking = 0;
		synchronized (scoreLists)
		{
			int c = scoreLists.size();
			ScoreList list;
			for (int i = 0; i < c; i++)
			{
				list = (ScoreList)scoreLists.elementAt(i);
				int place = list.putScore(score);
				int importance = list.getImportance();
				if (place == -1 || importance <= maxImportance)
					continue;
				bestListName = list.getListName();
				bestListRanking = place;
				maxImportance = importance;
			}
		}
		if (listener != null)
			listener.resultsReturned(bestListName, bestListRanking, 0);
	}
	/**
	 * Determines whether this score would place on any list. Runs on a new
	 * thread if the timeout is positive.
	 * 
	 * @param score
	 *            Score to check
	 * @param timeout
	 *            timeout, in seconds
	 * @param listener
	 *            Listener that will receive the results
	 */
	public void checkPlaceForScore(final Score score, final double timeout,
			final ScoreResultListener listener)
	{
		// With a positive timeout the listener is called on a new thread; otherwise on the
		// caller's thread before this returns.
		if (timeout > 0)
			new Thread(new Runnable()
					{
						public void run()
						{
							checkPlaceForScoreSync(score, timeout, listener);
						}
					}).start();
		else
			checkPlaceForScoreSync(score, timeout, listener);
	}
	
	/**
	 * Checks the score synchronously. It will return the best choice list name
	 * and the place for the score. If the timeout is positive, a remote check is
	 * done first; if it returns no list, a local check is done. The error is -1
	 * if the remote check timed out.
	 * 
	 * @param score Score to check
	 * @param timeout Timeout, in seconds
	 * @param listener Listener that will be called when the results have been found.
	 */
	public void checkPlaceForScoreSync(Score score, double timeout, ScoreResultListener listener)
	{
		ProxyListener proxyListener = new ProxyListener();
		// The lock is taken before the remote check starts, so a reply from another thread blocks
		// in resultsReturned until wait releases the lock and cannot notify before the wait
		// begins.
		synchronized (proxyListener)
		{
			if (timeout > 0)
			{
				doRemoteCheckForScore(score, timeout, proxyListener);
				
				// Seconds to milliseconds, e.g. 2.5 becomes 2500.
				long timeoutMillis = (long) (timeout * 1000);
				try
				{
					proxyListener.wait(timeoutMillis);
				}
				catch (InterruptedException e)
				{
					// Simply fall through.
				}
			}
			// wait can also end on timeout or interrupt; only finished tells whether a remote
			// reply came.
			boolean timedOut = timeout > 0 && !proxyListener.finished;
			// Falls back to the personal list when the remote check named no list or never
			// answered. The proxy takes the local result because its listName is still null; a
			// timeout still reports error -1.
			if (proxyListener.listName == null)
				doLocalCheckPlaceForScore(score, proxyListener);
			listener.resultsReturned(proxyListener.listName, proxyListener.place, timedOut ? -1 : proxyListener.error);
		}
	}
	/**
	 * Only the personal list is built here; other names give null and getScoreList then stores
	 * nothing.
	 */
	protected ScoreList createScoreList(String listName)
	{
		if (listName.equals(SCORE_LIST_PERSONAL))
			return new PersonalScoreList();
		return null;
	}
	
	public void doLocalCheckPlaceForScore(Score score, ScoreResultListener listener)
	{
		ScoreList localScoreList = getScoreList(SCORE_LIST_PERSONAL);
		int localPlace = localScoreList.getPlaceForScore(score);
		// Below the cut-off the result is a null name with place -1; the error is always 0.
		String localListName = localPlace < 0 ? null : SCORE_LIST_PERSONAL;
		listener.resultsReturned(localListName, localPlace, 0);
	}
	
	protected abstract void doRemoteCheckForScore(Score score, double timeout,
			ScoreResultListener proxyListener);
	
	protected abstract void doRemotePutScore(Score score, ScoreResultListener listener);
	
	protected void fireRefreshFailed()
	{
		synchronized (scoreLists)
		{
			ScoreList list;
			int c = scoreLists.size();
			for (int i = 0; i < c; i++)
			{
				list = (ScoreList)scoreLists.elementAt(i);
				list.fireRefreshFailed();
			}
		}
	}
	
	public abstract int getCategory();
	
	public ScoreList getScoreList(String listName)
	{
		// Lookup and creation run under one lock so two threads cannot create two lists of the
		// same name.
		synchronized (scoreLists)
		{
			int c = scoreLists.size();
			ScoreList list;
			for (int i = 0; i < c; i++)
			{
				list = (ScoreList)scoreLists.elementAt(i);
				if (list.getListName().equals(listName))
					return list;
			}
			list = createScoreList(listName);
			if (list != null)
				scoreLists.addElement(list);
			return list;
		}
	}
	
	public abstract int getSubcategory();
	
	public void initWithStateSaver(StateSaver saver) throws StateSaverException
	{
		// Expects a fresh instance: the restored list is appended, and getScoreList returns the
		// first list matching a name.
		PersonalScoreList personalList = (PersonalScoreList)saver
				.getObject("personalScores");
		scoreLists.addElement(personalList);
	}
	
	/**
	 * This indicates whether this score would show up on the local high
	 * score list.
	 * 
	 * @param score
	 *            Score to check
	 * @return true if this is a local score.
	 */
	public boolean isLocalHighScore(Score score)
	{
		ScoreList list = getScoreList(SCORE_LIST_PERSONAL);
		return list.getPlaceForScore(score) >= 0;
	}
	
	public boolean isStale()
	{
		synchronized (scoreLists)
		{
			int c = scoreLists.size();
			// Tables holding only the personal list, or none, always report stale.
			if (c <= 1)
				return true;
			
			for (int i = 0; i < c; i++)
			{
				ScoreList list = (ScoreList)scoreLists.elementAt(i);
				if (list.isStale())
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Nothing is placed when listener is null. With a remote list name the score is still placed
	 * locally, but the listener hears the remote result; otherwise it hears the local placement.
	 */
	protected void putScoreCompleted(Score score, String listName, int place,
			ScoreResultListener listener)
	{
		if (listener != null)
		{
			if (listName != null)
			{
				doManualPlace(score, null);
				listener.resultsReturned(listName, place, 0);
			}
			else
				doManualPlace(score, listener);
		}
	}
	
	protected void putScoreFailed(Score score, ScoreResultListener listener,
			int error)
	{
		listener.resultsReturned(null, -1, error);
	}
	
	/**
	 * Puts a score on the local list. It will indicate the new place, or -1 and
	 * no list name if the score didn't make the list.
	 * 
	 * @param score Score to put
	 * @param listener Listener that will receive place data.
	 */
	public void putScoreOffline(Score score, ScoreResultListener listener)
	{
		ScoreList localScoreList = getScoreList(SCORE_LIST_PERSONAL);
		int place = localScoreList.putScore(score);
		if (place >= 0)
			listener.resultsReturned(SCORE_LIST_PERSONAL, place, 0);
		else
			// Indicate a score too low.
			listener.resultsReturned(null, -1, 0);
	}
	
	/**
	 * Puts a score online, as a non-blocking call if the timeout is positive.
	 * Returns the best list and place. If the best list is null, then a failure
	 * resulted.
	 * 
	 * @param score Score to post
	 * @param timeout Timeout, in seconds
	 * @param listener Listener to receive place data.
	 */
	public void putScoreOnline(final Score score, final double timeout,
			final ScoreResultListener listener)
	{
		if (timeout > 0)
			new Thread(new Runnable()
					{
						public void run()
						{
							putScoreOnlineSync(score, timeout, listener);
						}
					}).start();
		else
			putScoreOnlineSync(score, timeout, listener);
	}
	
	/**
	 * Puts a score online, and waits for the results. This will return a
	 * listName and a place. If listName is null, this indicates a failure.
	 * 
	 * @param score Score to post
	 * @param timeout Timeout, in seconds
	 * @param listener ScoreResultListener that will be called with new place information
	 */
	public void putScoreOnlineSync(Score score, double timeout, ScoreResultListener listener)
	{
		// The reply can arrive before the lock is taken, so finished is checked first; otherwise
		// the wait would run the full timeout. Holding the lock across the check and the wait
		// keeps a reply from slipping between them.
		if (timeout > 0.0)
		{
			ProxyListener proxyListener = new ProxyListener();
			doRemotePutScore(score, proxyListener);
			synchronized (proxyListener)
			{
				try
				{
					if (!proxyListener.finished)
					{
						proxyListener.wait((long) (timeout * 1000));
					}
				}
				catch (InterruptedException e)
				{
					// Don't care, just go on with life
				}
				
				if (proxyListener.finished == false)
				{
					proxyListener.finished = true;
					putScoreFailed(score, listener, -1);
				}
				else
				{
					listener.resultsReturned(proxyListener.listName, proxyListener.place, proxyListener.error);
				}
			}
		}
		else
		{
			// Without a positive timeout the remote put runs with no listener, and the caller
			// hears failure -1 at once.
			doRemotePutScore(score, null);
			putScoreFailed(score, listener, -1);
		}
	}
	
	public abstract void refresh();
	
	public void saveState(StateSaver saver)
	{
		// Only the personal list is saved.
		saver.set("personalScores", (PersonalScoreList)getScoreList(SCORE_LIST_PERSONAL));
	}
	
	/**
	* Use this to wrap a score result listener until we hit the point that the
	* specified timeout occurs.
	*/
	private static class ProxyListener implements ScoreResultListener
	{
		public boolean finished;
		public String listName;
		public int place;
	    public int error;
		
		/**
		 * Accepts results while listName is null: a result with a null name can be replaced by a
		 * later one, but the first named result sticks. notify wakes the thread waiting on this
		 * proxy.
		 */
		public void resultsReturned(String listName, int place, int error)
		{
			synchronized (this)
			{
				if (this.listName == null)
				{
					this.listName = listName;
					this.place = place;
					this.error = error;
					this.finished = true;
					notify();
				}
			}
		}
		
	}
	
	protected static class PersonalScoreList
		extends
			ScoreList
		implements
			Savable
	{
		
		private Vector scores;
		public PersonalScoreList()
		{
			super(SCORE_LIST_PERSONAL, 0);
			scores = new Vector();
		}
		public Score getScoreAt(int place)
		{
			return (Score) scores.elementAt(place);
		}
		public int getScoreCount()
		{
			return scores.size();
		}
		
		public void initWithStateSaver(StateSaver saver) throws StateSaverException
		{
			// Replaces the scores wholesale; the saved vector must already be sorted highest
			// first.
			scores = saver.getVector("scores");
		}
		
		public boolean isStale()
		{
			return false;
		}
		/**
		 * With a maximum of 10, a full list and place 3, the score is inserted, the list grows to
		 * 11 and is cut back to 10, and 3 is returned. A place equal to the size appends. An equal
		 * score already at that place is not added twice.
		 */
		protected int putScore(Score score)
		{
			int place = getPlaceForScore(score);
			if (place < 0 || place >= scores.size())
			{
				if (place >= 0)
					scores.addElement(score);
			}
			else
			{
				Score s = (Score) scores.elementAt(place);
				if (!s.equals(score))
					scores.insertElementAt(score, place);
			}
			if (scores.size() > getMaxScoreCount())
				scores.setSize(getMaxScoreCount());
			
			return place;
		}
		public void saveState(StateSaver saver)
		{
			saver.set("scores", scores);
		}
	}
}
