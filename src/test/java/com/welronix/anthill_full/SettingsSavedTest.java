package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.AboutScene;
import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;
import com.welronix.ui.View;

/**
 * Settings changed while playing (the e-mail and name typed for feedback) are written to the
 * "Preferences" record before the app pauses, next to the device speed measured at the first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSavedTest {
	@Test
	public void settingsAreWrittenToTheRecordStoreBeforeAPause() throws Exception {
		Game g = Game.started();
		AboutScene about = g.openAbout();
		g.tap((View) Game.get(AboutScene.class, about, "feedbackButton"));
		g.press("Send us Feedback");
		g.press("OK");
		g.type("ann@mail.example");
		g.press("OK");
		g.type("Ann");
		g.press("OK");
		assertNull(stored().getString("savedEmail"));

		g.controller.pause();
		Preferences p = stored();
		assertEquals("ann@mail.example", p.getString("savedEmail"));
		assertEquals("Ann", p.getString("savedName"));
		assertTrue(p.getBoolean("firstLaunch"));
		assertTrue(p.getBoolean("isFastDevice"));
	}

	/** What the next start reads. */
	private static Preferences stored() throws Exception {
		return (Preferences) StateSaver.decodeObjectWithData(Store.readData("Preferences"));
	}
}
