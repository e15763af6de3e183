package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.Game;
import com.welronix.system.ConcreteFont;
import com.welronix.system.ImageManager;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.scene.MenuScene;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drags, flings and taps through ScrollController, ScrollView, MenuView and the controls a
 * caller places in a scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollAndMenuTest
{
	private final Vector received = new Vector();

	@Before
	public void setUp()
	{
		// Layout, which the menus and controls read, needs the application's resources.
		Robolectric.buildActivity(AnthillApp.class).get();
		ImageManager.initStatics();
		ConcreteFont.initStatics();
		Sound.initStatics();
		Director.screenSize = new Size.Int(480, 320);
	}

	private static boolean send(View target, int action, Point p, long time)
	{
		MotionEvent motion = MotionEvent.obtain(0, time, action, p.getX(), p.getY(), 0);
		TouchEvent event = new TouchEvent(motion);
		motion.recycle();
		return event.dispatch(target);
	}

	private static void tap(Scene scene, View v)
	{
		Point p = View.convertPoint(v, scene, new Point.Int(v.getWidth() / 2, v.getHeight() / 2));
		send(scene, MotionEvent.ACTION_DOWN, p, 0);
		send(scene, MotionEvent.ACTION_UP, p, 50);
	}

	private static int screenY(View v, Scene scene)
	{
		return View.convertPoint(v, scene, Point.POINT_ZERO).getY();
	}

	@Test
	public void scrollControllerFollowsADragThenSettlesOnAPage()
	{
		final float[] at = new float[1];
		final ScrollController c = new ScrollController(new ScrollController.Scrollable()
		{
			public void setScrollLocation(float x, float y)
			{
				at[0] = x;
			}
		});
		c.setPageWidth(100);
		c.setPageCountX(5);
		c.setAllowsHorizontalScrolling(true);
		View pad = new View(new Rect.Int(0, 0, 480, 320))
		{
			public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event)
			{
				return c.touchEvent(touches, event);
			}
		};

		assertFalse(send(pad, MotionEvent.ACTION_DOWN, new Point.Int(400, 10), 0));
		// within the slop the touch stays with whatever it landed on
		assertFalse(send(pad, MotionEvent.ACTION_MOVE, new Point.Int(395, 10), 50));
		assertTrue(send(pad, MotionEvent.ACTION_MOVE, new Point.Int(380, 10), 100));
		send(pad, MotionEvent.ACTION_MOVE, new Point.Int(300, 10), 200);
		assertEquals(0.8f, at[0], 0.001f);
		// released while moving at 800 px/s: flung on to 0.8 + 2 pages, then eased onto page 3
		assertTrue(send(pad, MotionEvent.ACTION_UP, new Point.Int(300, 10), 210));
		for (int i = 0; i < 60; i++) c.update(1 / 30f);
		assertEquals(3f, at[0], 0f);

		// held still before release: no fling, the nearest page wins
		send(pad, MotionEvent.ACTION_DOWN, new Point.Int(300, 10), 1000);
		send(pad, MotionEvent.ACTION_MOVE, new Point.Int(320, 10), 1100);
		send(pad, MotionEvent.ACTION_MOVE, new Point.Int(380, 10), 1200);
		send(pad, MotionEvent.ACTION_UP, new Point.Int(380, 10), 1500);
		for (int i = 0; i < 60; i++) c.update(1 / 30f);
		assertEquals(2f, at[0], 0f);
		assertEquals(2, c.getCurrentPageIndexX());
	}

	@Test
	public void dragScrollsMenuListAndBackRestoresItAfterASubmenu()
	{
		MenuScene scene = new MenuScene();
		MenuView menuView = scene.getMenuView();
		menuView.setRect(0, 20, 480, 200);
		Menu menu = new Menu(menuView);
		for (int i = 0; i < 6; i++)
		{
			final String name = "item" + i;
			menu.addMenuItem(new View(new Rect.Int(0, 0, 100, 100))
			{
				public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
				{
					received.addElement(name + " down");
					return true;
				}

				public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event)
				{
					received.addElement(name + " cancel");
					return true;
				}

				public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
				{
					received.addElement(name + " up");
					return true;
				}
			});
		}
		scene.pushMenu(menu, false);
		View item1 = menu.getItem(1);
		int before = screenY(item1, scene);

		Point p = View.convertPoint(item1, scene, new Point.Int(10, 10));
		send(scene, MotionEvent.ACTION_DOWN, p, 0);
		send(scene, MotionEvent.ACTION_MOVE, new Point.Int(p.getX(), p.getY() - 20), 100);
		send(scene, MotionEvent.ACTION_MOVE, new Point.Int(p.getX(), p.getY() - 120), 200);
		send(scene, MotionEvent.ACTION_UP, new Point.Int(p.getX(), p.getY() - 120), 500);
		assertEquals(before - 100, screenY(item1, scene));
		// the drag took the touch from the item it began on, so the item was not tapped
		Vector expected = new Vector();
		expected.addElement("item1 down");
		expected.addElement("item1 cancel");
		assertEquals(expected, received);

		Menu submenu = new Menu(menuView);
		submenu.addMenuItem(new View(new Rect.Int(0, 0, 100, 100)));
		scene.pushMenu(submenu, false);
		assertTrue(item1.getScene() == null);
		assertTrue(scene.keyEvent(new KeyEvent('\u0004', '\u0004', 0)));
		assertTrue(submenu.getItem(0).getScene() == null);
		assertEquals(before - 100, screenY(item1, scene));
	}

	@Test
	public void aLayoutPassKeepsTheSelectedButtonsLook()
	{
		Button spider = new Button(null, "ui.Button.spider");
		spider.setSelected(true);
		spider.relayout();
		assertSame(com.welronix.ui.Texture2D.createTextureFromFile("icon_spider_on.png"),
				Game.get(com.welronix.ui.AbstractRenderableNode.class, spider.buttonImage, "texture"));
	}

	@Test
	public void switchSelectorAndHorizontalMenuTakeTheTappedChoice()
	{
		LayoutDictionary props = Layout.getDefaultProperties();
		if (props.getChildDictionary("ui.Switch", false) == null)
		{
			LayoutDictionary switchStyle = new LayoutDictionary();
			switchStyle.put("states", new LayoutDictionary());
			props.put("ui.Switch", switchStyle);
		}
		Scene scene = new Scene();
		Switch sw = new Switch(new Point.Int(10, 10), false);
		sw.setSize(60, 30);
		scene.addChild(sw);
		tap(scene, sw);
		assertTrue(sw.isOn());
		tap(scene, sw);
		assertFalse(sw.isOn());

		Vector items = new Vector();
		items.addElement("easy");
		items.addElement("hard");
		SelectorWidget selector = new SelectorWidget(items);
		selector.setRect(100, 10, 80, 30);
		scene.addChild(selector);
		tap(scene, selector);
		assertEquals("hard", selector.getSelectedItem());
		tap(scene, selector);
		assertEquals(0, selector.getSelectedItemIndex());

		final View[] pages = new View[3];
		for (int i = 0; i < pages.length; i++)
		{
			pages[i] = new View(new Rect.Int(0, 0, 100, 50));
			pages[i].setFocusable(true);
		}
		HorizontalMenu carousel = new HorizontalMenu(new Rect.Int(0, 0, 200, 100), new HorizontalMenu.HorizontalMenuDelegate()
		{
			public int numberOfItems()
			{
				return pages.length;
			}

			public View viewForIndex(int i)
			{
				return pages[i];
			}

			public int pageWidth()
			{
				return 200;
			}
		});
		scene.addChild(carousel);
		// the next page shows beside the first; a tap on it scrolls there and makes it the choice
		tap(scene, pages[1]);
		for (int i = 0; i < 60; i++) carousel.update(1 / 30f);
		assertEquals(1, carousel.getCurrentPageX());
		assertTrue(pages[1].isInteractionEnabled());
		assertFalse(pages[0].isInteractionEnabled());
		assertSame(pages[1], scene.getFocusedView());
		// reloading keeps the page that shows, and its buttons, active
		carousel.reloadData();
		assertTrue(pages[1].isInteractionEnabled());
		assertFalse(pages[0].isInteractionEnabled());
	}
}
