package com.welronix.anthill_full;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.net.StudioServer;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;
import com.welronix.util.Point;

/**
 * The start example: runs the game as Android would, with Robolectric as the host, and lets a user
 * play it from the command line (see README). The licence stand-in refuses the licence as the real
 * store library would on a device without one: the refusal dialog shows and the activity finishes,
 * and the game runs on behind that check.
 *
 * -Dplay.touches="tap:300,500 down:100,900 move:120,700 up:120,700 wait:2 type:Ann_Smith back"
 *                     (screen points; type: replaces the open dialog's text, _ types a space)
 * -Dplay.seconds=10   how long the game runs after the touches
 * -Dplay.device=zoom2 the device name (Build.DEVICE) the game sees
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		StudioServer server = new StudioServer("player", "secret");
		server.use();
		if (System.getProperty("play.device") != null)
			ShadowBuild.setDevice(System.getProperty("play.device"));
		Game g = Game.started();
		System.out.println("licence: " + (g.app.isFinishing() ? "refused, activity finishing" : "accepted"));
		shadowOf(g.app).resetIsFinishing(); // so that the report shows a later finish (Back or Exit on the game scene)
		report(g, "game started");
		if (g.app.demoMode) {
			com.welronix.ui.View buy = (com.welronix.ui.View) Game.get(Anthill.class, g.anthill(), "buyNowButton");
			if (buy == null)
				System.out.println("ad: \"" + g.app.adView.getText() + "\", " + g.app.adView.getHeight() + " high");
			else {
				Point p = g.center(buy);
				System.out.println("no ad; Buy Now button at " + p.getX() + "," + p.getY());
			}
		}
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
			case "type": g.type(step.substring(5).replace('_', ' ')); break;
			default: throw new IllegalArgumentException("unknown step " + step);
			}
			g.run(0.05);
			dialog(g);
			opened(g);
		}
		g.run(Double.parseDouble(System.getProperty("play.seconds", "5")));
		report(g, "after play");
		opened(g);
		System.out.println("server received: feedback " + server.feedback + ", newsletter " + server.subscribers);
		g.controller.pause();
		System.out.println("preferences saved: " + Game.get(Preferences.class, Preferences.getSharedPreferences(), "customized"));
		server.stop();
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static String shown;

	/** Prints the open dialog, its message, its buttons' screen points and its text, when it changes. */
	private static void dialog(Game g) {
		String d = g.onGame(() -> {
			DialogView v = Director.getDialog();
			if (v == null)
				return null;
			StringBuilder b = new StringBuilder("dialog: " + Game.get(DialogView.class, v, "message") + "\nbuttons:");
			for (Map.Entry<String, Point> e : Game.buttons().entrySet())
				b.append(" [").append(e.getKey()).append("] ").append(e.getValue().getX()).append(',').append(e.getValue().getY());
			if (v.getResponseString() != null && !v.getResponseString().isEmpty())
				b.append("\ntext: ").append(v.getResponseString());
			return b.toString();
		});
		if (d != null && !d.equals(shown))
			System.out.println(d);
		shown = d;
	}

	/** Prints each activity the game started (a page opened in the browser, say). */
	private static void opened(Game g) {
		for (Intent i; (i = shadowOf(g.app).getNextStartedActivity()) != null;)
			System.out.println("activity started: " + i.getAction() + " " + i.getData());
	}

	private static void report(Game g, String when) {
		Anthill a = g.anthill();
		String state = g.onGame(() -> {
			StringBuilder b = new StringBuilder("== " + when + "\nscenes: ");
			for (Object s : (Vector<?>) Game.get(Director.class, null, "sceneStack"))
				b.append(s.getClass().getSimpleName()).append(' ');
			b.append(Director.getCurrentScene() == null ? "(none)" : Director.getCurrentScene().getClass().getSimpleName());
			if (g.app.isFinishing())
				b.append("\nactivity finishing");
			if (a != null) {
				int red = 0;
				for (Object ant : a.ants)
					if (((Ant) ant).red())
						red++;
				b.append("\ntool: ").append(Game.get(Anthill.class, a, "currentAction"));
				b.append("\nants: ").append(red).append(" red, ").append(a.ants.size() - red).append(" black");
				Map<String, Integer> kinds = new TreeMap<String, Integer>();
				for (Object o : a.items)
					kinds.merge(o.getClass().getSimpleName(), 1, Integer::sum);
				b.append("\nhills: ").append(a.hills.size()).append(", items: ").append(kinds);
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
