package com.welronix.anthill_full;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.AboutMenu;
import com.welronix.anthill_full.views.AboutScene;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.MenuView;

/**
 * Info button → About: a tool button in the list opens its text, Feedback & More → About Us tells
 * of the studio, OK closes a text, and Back returns to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void infoOpensAboutWhoseButtonsShowTheirTextsAndBackReturns() {
		Game g = Game.started();
		AboutScene about = g.openAbout();
		AboutMenu menu = g.onGame(() -> (AboutMenu) ((Vector<?>) Game.get(MenuView.class, about.getMenuView(), "menus")).firstElement());

		g.tap((View) Game.get(AboutMenu.class, menu, "spiderButton"));
		g.waitFor(() -> Director.getDialog() != null, 5);
		assertTrue(g.onGame(() -> Director.getDialog().getMessage()).contains("Spider Ant, Spider Ant"));
		g.press("OK");
		g.waitFor(() -> Director.getDialog() == null, 5);

		g.tap((View) Game.get(AboutScene.class, about, "feedbackButton"));
		g.press("About Us");
		assertTrue(g.onGame(() -> Director.getDialog().getMessage()).contains("was started in 2003"));
		g.press("OK");
		g.waitFor(() -> Director.getDialog() == null, 5);

		g.key(KeyEvent.KEYCODE_BACK);
		g.waitFor(() -> g.scene() instanceof Anthill, 10);
	}
}
