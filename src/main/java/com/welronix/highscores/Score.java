/*
 * Holds one high-score entry (a name, a score and a date) and compares entries by all three
 * fields. It reads and writes them through a StateSaver under the keys "name", "score" and "date".
 */
package com.welronix.highscores;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Date;

/**
 * Represents a single score.
 */
public class Score implements Savable
{
	private String name;
	private long score;
	private Date date;
	public Score()
	{
	}
	
	public Score(String name, long score)
	{
		this.name = name;
		this.score = score;
		this.date = new Date();
		// Drops the sub-second part of the current time, e.g. 1234567 ms becomes 1234000 ms. This
		// lets the entry equal one built from the same second through the seconds-based
		// constructor.
		this.date.setTime(this.date.getTime() / 1000 * 1000);
	}

	public Score(String name, long score, long timeMillis)
	{
		this.name = name;
		this.score = score;
		// the time is given in seconds
		this.date = new Date(timeMillis * 1000);
	}

	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof Score))
			return false;
		Score score = (Score)o;
		// Compares all three fields. A Score made with the no-argument constructor has a null name
		// and date until initWithStateSaver or the setters fill them.
		return this.score == score.score && this.date.equals(score.date) && this.name.equals(score.name);
	}
	
	/**
	 * @return Returns the date.
	 */
	public Date getDate()
	{
		return date;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * @return Returns the score.
	 */
	public long getScore()
	{
		return score;
	}
	
	public int hashCode()
	{
		// XORs the high and low 32 bits of the score with the name and date hashes. It uses the
		// same fields as equals, so equal scores hash alike.
		return (int)(score >>> 32) ^ (int)score ^ name.hashCode() ^ date.hashCode();
	}

	public void initWithStateSaver(StateSaver saver)
	{
		name = saver.getString("name");
		score = saver.getLong("score");
		date = saver.getDate("date");
	}
	
	public void saveState(StateSaver saver)
	{
		saver.set("name", name);
		saver.set("score", score);
		saver.set("date", date);
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
}
