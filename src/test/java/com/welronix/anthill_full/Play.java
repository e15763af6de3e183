package com.welronix.anthill_full;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.net.StudioServer;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;

/**
 * The start example: runs the game as Android would, with Robolectric as the host, and lets a user
 * play it from the command line (see README). The licence stand-in refuses the licence as the real
 * store library would on a device without one: the refusal dialog shows and the activity finishes,
 * and the game runs on behind that check.
 *
 * -Dplay.touches="tap:300,500 down:100,900 move:120,700 up:120,700 wait:2 back"   (screen points)
 * -Dplay.seconds=10   how long the game runs after the touches
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		StudioServer server = new StudioServer("player", "secret");
		server.use();
		Game g = Game.start();
		System.out.println("licence: " + (g.app.isFinishing() ? "refused, activity finishing" : "accepted"));
		g.waitFor(() -> g.anthill() != null, 60);
		report(g, "game started");
		for (String step : System.getProperty("play.touches", "").trim().split("\\s+")) {
			if (step.isEmpty())
				continue;
			String[] p = step.split("[:,]");
			switch (p[0]) {
			case "down": g.down(i(p[1]), i(p[2])); break;
			case "move": g.move(i(p[1]), i(p[2])); break;
			case "up": g.up(i(p[1]), i(p[2])); break;
			case "tap": g.tap(i(p[1]), i(p[2])); break;
			case "wait": g.run(Double.parseDouble(p[1])); break;
			case "back": g.key(KeyEvent.KEYCODE_BACK); break;
			default: throw new IllegalArgumentException("unknown step " + step);
			}
			g.run(0.05);
			dialog(g);
		}
		g.run(Double.parseDouble(System.getProperty("play.seconds", "5")));
		report(g, "after play");
		g.controller.pause();
		System.out.println("preferences saved: " + Game.get(Preferences.class, Preferences.getSharedPreferences(), "customized"));
		server.stop();
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static void dialog(Game g) {
		DialogView d = g.onGame(() -> Director.getDialog());
		if (d != null)
			System.out.println("dialog: " + Game.get(DialogView.class, d, "message"));
	}

	private static void report(Game g, String when) {
		Anthill a = g.anthill();
		String state = g.onGame(() -> {
			StringBuilder b = new StringBuilder("== " + when + "\nscenes: ");
			for (Object s : (Vector<?>) Game.get(Director.class, null, "sceneStack"))
				b.append(s.getClass().getSimpleName()).append(' ');
			b.append(Director.getCurrentScene() == null ? "(none)" : Director.getCurrentScene().getClass().getSimpleName());
			if (a != null) {
				int red = 0;
				for (Object ant : a.ants)
					if (((Ant) ant).red())
						red++;
				b.append("\ntool: ").append(Game.get(Anthill.class, a, "currentAction"));
				b.append("\nants: ").append(red).append(" red, ").append(a.ants.size() - red).append(" black");
				b.append("\nhills: ").append(a.hills.size()).append(", items: ").append(a.items.size());
			}
			return b.toString();
		});
		System.out.println(state);
		dialog(g);
		StringBuilder sounds = new StringBuilder("sounds started:");
		for (String s : Anthill.soundFiles)
			if (g.played(s) > 0)
				sounds.append(' ').append(s).append(" x").append(g.played(s));
		System.out.println(sounds);
	}
}
