package com.welronix.anthill_full;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.utility.Achievements;
import com.welronix.anthill_full.views.AboutMenu;
import com.welronix.anthill_full.views.AboutScene;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.MenuView;

/**
 * Counters restored from the stored settings grow with play (a rock dropped, ants burned under the
 * glass), and About → Dead Ants tells the overall and this session's deaths.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {
	@Test
	public void countersGrowWithPlayAndDeadAntsTellsOverallAndSession() throws Exception {
		Game.seedPreferences("antsDied", 1234, "rocks", 7, "antsBurned", 40, "firstLaunch", 1, "isFastDevice", 1);
		Game g = Game.started();
		Anthill a = g.anthill();

		// the magnifying glass (the default tool) held on ants until one burns up
		g.burnAnts(300, 400, () -> Game.counter("antsBurned") > 40, 60);
		int burned = Game.counter("antsBurned");

		g.tap((View) Game.get(Anthill.class, a, "rockButton"));
		g.tap(300, 600);
		g.waitFor(() -> Game.counter("rocks") == 8, 10);

		AboutScene about = g.openAbout();
		AboutMenu menu = g.onGame(() -> (AboutMenu) ((Vector<?>) Game.get(MenuView.class, about.getMenuView(), "menus")).firstElement());
		g.tap((View) Game.get(AboutMenu.class, menu, "deadAntButton"));
		g.waitFor(() -> Director.getDialog() != null, 5);
		int[] session = new int[1];
		String text = g.onGame(() -> {
			session[0] = Achievements.sessionAntsKilled();
			return Director.getDialog().getMessage();
		});
		assertTrue(session[0] >= burned - 40);
		assertEquals("Do you have any idea how many ants you've killed?  I do.  " + (1234 + session[0]) + " overall, and " + session[0]
				+ " just now.  A good start.", text);
	}
}
