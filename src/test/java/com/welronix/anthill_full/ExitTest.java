package com.welronix.anthill_full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;
import com.welronix.ui.Director;

/**
 * Back on the game scene pops the (empty) scene stack, which finishes the activity; its destruction
 * runs the shutdown listeners (the game's settings saved, the analytics session ended) and then
 * exits the process, which a security manager turns into an exception here.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void backFinishesAndDestroySavesThenExits() throws Exception {
		Game g = Game.started();
		Anthill a = g.anthill();
		int maxAnts = g.onGame(() -> a.maxAnts());
		assertEquals(0, saved().getDouble("redAggressiveness"), 0);
		shadowOf(g.app).resetIsFinishing(); // the licence refusal finished it already

		g.key(KeyEvent.KEYCODE_BACK);
		g.waitFor(() -> g.app.isFinishing(), 10);
		assertTrue(g.onGame(() -> g.scene() == a));

		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			g.controller.pause().stop().destroy();
		} catch (RuntimeException e) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		Preferences p = saved();
		assertEquals(maxAnts, p.getInt("maxAnts"));
		assertEquals(1 / 3.0, p.getDouble("redAggressiveness"), 1e-6);
		assertTrue(ShadowLog.getLogsForTag("FlurryInterface").stream().anyMatch(l -> l.msg.equals("session end")));
		assertFalse((Boolean) Game.get(Director.class, null, "running"));
	}

	private static Preferences saved() throws Exception {
		return (Preferences) StateSaver.decodeObjectWithData(Store.readData("Preferences"));
	}
}
