package com.welronix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's settings survive a save and a fresh load through Store, the record store file,
 * StateSaver and the property list reader and writer.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	/** An activity with none of the game: the record store needs only its files folder. */
	public static class Host extends ConcreteApplication
	{
	}

	private static Preferences load() throws Exception
	{
		// what Preferences' static block does at a start
		return (Preferences) StateSaver.decodeObjectWithData(Store.readData("Preferences"));
	}

	@Test
	public void savedPreferencesComeBackOnAFreshLoad() throws Exception
	{
		Robolectric.buildActivity(Host.class).get();
		Preferences prefs = Preferences.getSharedPreferences();
		prefs.removeAll();
		prefs.set("maxAnts", 120);
		prefs.set("antsDied", 70000);
		prefs.set("explosions", -3);
		prefs.set("redAggressiveness", 0.75);
		prefs.set("savedEmail", "player@mail.example");
		prefs.set("musicDisabled", true);
		Date when = new Date(1262304000000L);
		prefs.set("lastPlayed", when);
		prefs.savePreferences();

		Preferences loaded = load();
		assertEquals(120, loaded.getInt("maxAnts"));
		assertEquals(70000, loaded.getInt("antsDied"));
		assertEquals(-3, loaded.getInt("explosions"));
		assertEquals(0.75, loaded.getDouble("redAggressiveness"), 0);
		assertEquals("player@mail.example", loaded.getString("savedEmail"));
		assertTrue(loaded.getBoolean("musicDisabled"));
		assertEquals(when, loaded.getDate("lastPlayed"));
		assertNull(loaded.getString("savedName"));

		// a second save replaces the stored record
		prefs.set("maxAnts", 40);
		prefs.remove("savedEmail");
		prefs.savePreferences();
		loaded = load();
		assertEquals(40, loaded.getInt("maxAnts"));
		assertNull(loaded.getString("savedEmail"));
		assertEquals(0.75, loaded.getDouble("redAggressiveness"), 0);
	}
}
