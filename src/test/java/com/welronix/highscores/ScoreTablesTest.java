package com.welronix.highscores;

import static org.junit.Assert.assertEquals;

import com.welronix.system.saving.StateSaver;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The personal list keeps the highest scores first, at most the maximum count, and survives a
 * save and load through StateSaver.
 */
public class ScoreTablesTest
{
	/** The game-side part the engine leaves abstract: no remote lists here. */
	public static class LocalTables extends ScoreTables
	{
		protected void doRemoteCheckForScore(Score score, double timeout, ScoreResultListener proxyListener) { }
		protected void doRemotePutScore(Score score, ScoreResultListener listener) { }
		public int getCategory() { return 0; }
		public int getSubcategory() { return 0; }
		public void refresh() { }
	}

	private final Vector results = new Vector();
	private final ScoreResultListener recorder = new ScoreResultListener()
	{
		public void resultsReturned(String listName, int place, int error)
		{
			results.addElement(listName + " " + place + " " + error);
		}
	};

	@After
	public void restoreMaximum()
	{
		ScoreList.setMaxScoreCount(10);
	}

	private static String names(ScoreList list)
	{
		String s = "";
		for (int i = 0; i < list.getScoreCount(); i++)
			s += list.getScoreAt(i).getName() + list.getScoreAt(i).getScore() + " ";
		return s.trim();
	}

	@Test
	public void personalScoresStayHighestFirstWithinTheMaximum() throws Exception
	{
		ScoreList.setMaxScoreCount(3);
		ScoreTables tables = new LocalTables();
		long t = 1300000000L;
		tables.putScoreOffline(new Score("a", 100, t), recorder);
		tables.putScoreOffline(new Score("b", 300, t + 1), recorder);
		tables.putScoreOffline(new Score("c", 200, t + 2), recorder);
		tables.putScoreOffline(new Score("d", 50, t + 3), recorder);
		tables.putScoreOffline(new Score("e", 250, t + 4), recorder);
		assertEquals("[personal 0 0, personal 0 0, personal 1 0, null -1 0, personal 1 0]", results.toString());
		assertEquals("b300 e250 c200", names(tables.getScoreList(ScoreTables.SCORE_LIST_PERSONAL)));

		// a new player's table is built from the saved state through the game's subclass
		byte[] saved = StateSaver.encodedDataWithRootObject(tables);
		ScoreTables loaded = (ScoreTables) StateSaver.decodeObjectWithData(saved);
		ScoreList list = loaded.getScoreList(ScoreTables.SCORE_LIST_PERSONAL);
		assertEquals("b300 e250 c200", names(list));
		assertEquals(new Score("e", 250, t + 4), list.getScoreAt(1));

		// with no time for a remote check, the local place comes without a timeout error
		results.removeAllElements();
		loaded.checkPlaceForScoreSync(new Score("f", 260, t + 5), 0, recorder);
		assertEquals("[personal 1 0]", results.toString());
	}
}
