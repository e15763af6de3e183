package com.welronix.ui.control;

import com.welronix.ui.View;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.util.Insets;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * Shows the top of a stack of Menus. The current menu's scrolling items sit in a ScrollView
 * inside a clipped page, inset by the menu's scrollable insets; its fixed items are children of
 * this view, behind the page or, when in front, above it. Each menu's scroll position is kept
 * while it is covered and restored when it shows again.
 */
public class MenuView extends View {
	private Vector menus = new Vector();
	private View page;
	private ScrollView scrollView;

	public void pushMenu(Menu menu, boolean animated) {
		Menu out = menus.isEmpty() ? null : (Menu) menus.lastElement();
		menus.addElement(menu);
		showMenu(out, menu, animated);
	}

	/**
	 * The root menu is never popped: with one menu or none this does nothing and returns null.
	 */
	public Menu popMenu(boolean animated) {
		if (menus.size() < 2) return null;
		Menu out = (Menu) menus.lastElement();
		menus.removeElementAt(menus.size() - 1);
		showMenu(out, (Menu) menus.lastElement(), animated);
		return out;
	}

	/**
	 * The outgoing menu animates out while the incoming one is put in place; the incoming items'
	 * in-actions are told the out duration as their delay. The outgoing items leave once their
	 * out-actions are done.
	 */
	private void showMenu(final Menu out, final Menu in, final boolean animated) {
		float delay = 0;
		final View outPage = page;
		if (out != null) {
			out.setLastScrollPosition(Rect.clone(scrollView.getVisibleRect()));
			out.menuWillDisappear(animated);
			delay = out.animateOut(animated);
		}
		in.menuWillAppear(animated);
		install(in);
		float duration = Math.max(delay, in.animateIn(animated, delay));
		if (out != null) {
			after(delay, new Runnable() {
				public void run() {
					outPage.removeFromParent();
					// The menu may have been shown again meanwhile, with its items back in place.
					if (out != menus.lastElement()) {
						for (int i = 0; i < out.getItemCount(); i++) {
							if (!out.scrolls(i)) removeChild(out.getItem(i));
						}
					}
					out.menuDidDisappear(animated);
				}
			});
		}
		after(duration, new Runnable() {
			public void run() {
				in.menuDidAppear(animated);
			}
		});
	}

	private void after(float delay, Runnable r) {
		if (delay > 0) {
			addAction(new SequenceAction(new WaitAction(delay), new CallFunctionAction(r)));
		} else {
			r.run();
		}
	}

	private void install(Menu menu) {
		Insets insets = menu.getScrollableInsets();
		page = new View(new Rect.Int(0, 0, getWidth(), getHeight()));
		if (insets != null) {
			page.setRect(insets.getLeft(), insets.getTop(), getWidth() - insets.getLeft() - insets.getRight(),
					getHeight() - insets.getTop() - insets.getBottom());
		}
		page.setClippingEnabled(true);
		scrollView = new ScrollView();
		page.addChild(scrollView);
		int count = menu.getItemCount();
		for (int i = 0; i < count; i++) {
			if (menu.scrolls(i)) scrollView.addChild(menu.getItem(i));
			else if (!menu.isInFront(i)) addChild(menu.getItem(i));
		}
		addChild(page);
		for (int i = 0; i < count; i++) {
			if (!menu.scrolls(i) && menu.isInFront(i)) addChild(menu.getItem(i));
		}
		scrollView.sizeToFit();
		Rect last = menu.getLastScrollPosition();
		if (last != null) {
			scrollView.scrollToPage(last.getX() / scrollView.getPageWidth(), last.getY() / scrollView.getPageHeight(), false);
		}
	}
}
