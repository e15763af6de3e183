package com.welronix.anthill_full;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.utility.Achievements;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;

/**
 * Each race, started with the race button of its tool: the field is cleared, the teams are set up
 * (seen by a listener added after the game's own, so in the frame the race starts), the result
 * dialog names the winner, and the races counter goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	@Test
	public void eachRaceClearsSetsUpAndReports() {
		Game g = Game.started();
		Director.setMaxFrameRate(0); // races go frame by frame: no display pacing, so they end in seconds
		Anthill a = g.anthill();
		Button race = (Button) Game.get(Anthill.class, a, "raceButton");
		String[] setup = new String[1];
		List<?>[] old = new List<?>[1];
		g.onGame(() -> {
			race.addListener(b -> {
				if (setup[0] == null)
					setup[0] = setup(a, old[0]);
			});
			return null;
		});
		String timed = "The (Red|Black) Team Wins!\n\nTime: \\d\\d:\\d\\d\\.\\d\\d";
		String killing = "((The (Red|Black) Team Wins!|It's a Tie!)\n\nYou got \\d+ black and \\d+ red ants|They're Dead!.*)";
		String[][] races = { { "rockButton", "Rock Rock 5/5", timed }, { "feedButton", "Food Food 5/5", timed },
				{ "mineButton", "Ant Ant 1/1 mines8", timed }, { "laserButton", "- - 5/5 killing lasers4", killing },
				{ "freezeButton", "AntArray AntArray 5/5 war11", timed }, { "flamethrowerButton", "- - 5/5 war9 killing", killing } };
		int n = 0;
		for (String[] r : races) {
			g.tap((Button) Game.get(Anthill.class, a, r[0]));
			g.waitFor(() -> race.isVisible(), 10);
			g.run(2); // a race starts at most every 2 s
			old[0] = g.onGame(() -> {
				List<Object> l = new ArrayList<Object>(a.items);
				l.addAll(a.ants);
				return l;
			});
			setup[0] = null;
			g.tap(race);
			if (n == 1) { // a tap within 2 s of the last start is ignored
				long began = g.onGame(() -> (Long) Game.get(Anthill.class, a, "gameBegan"));
				g.tap(race);
				assertEquals(began, (long) g.onGame(() -> (Long) Game.get(Anthill.class, a, "gameBegan")));
			}
			g.waitFor(() -> Director.getDialog() != null, 60);
			assertEquals(r[0], r[1], setup[0]);
			String msg = g.onGame(() -> Director.getDialog().getMessage());
			assertTrue(msg, msg.matches(r[2]));
			assertEquals(++n, (int) g.onGame(() -> (Integer) Game.get(Achievements.class, null, "races")));
			g.key(KeyEvent.KEYCODE_BACK);
			g.waitFor(() -> Director.getDialog() == null, 10);
		}
	}

	/** The teams, the new live ants (red/black), the tool war, new mines and lasers, and whether the old ants were all shaken off. */
	private static String setup(Anthill a, List<?> old) {
		int red = 0, black = 0, mines = 0, lasers = 0;
		boolean cleared = true;
		for (Object o : a.mines)
			mines += old.contains(o) ? 0 : 1;
		for (Object o : a.lasers)
			lasers += old.contains(o) ? 0 : 1;
		for (Object o : a.ants) {
			Ant t = (Ant) o;
			if (old.contains(t))
				cleared &= t.state() >= 16;
			else if (t.state() < 16 && t.red())
				red++;
			else if (t.state() < 16)
				black++;
		}
		int war = (Integer) Game.get(Anthill.class, a, "persistentToolWar");
		return name(Game.get(Anthill.class, a, "redTeam")) + " " + name(Game.get(Anthill.class, a, "blackTeam")) + " " + red + "/" + black
				+ (war == 0 ? "" : " war" + war) + ((Boolean) Game.get(Anthill.class, a, "inKillingRace") ? " killing" : "")
				+ (mines == 0 ? "" : " mines" + mines) + (lasers == 0 ? "" : " lasers" + lasers) + (cleared ? "" : " NOT CLEARED");
	}

	private static String name(Object o) {
		return o == null ? "-" : o.getClass().getSimpleName();
	}
}
