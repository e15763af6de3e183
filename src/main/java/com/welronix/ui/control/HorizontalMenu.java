/*
 * A horizontally paged scroll view whose pages are views supplied by a delegate. reloadData reads
 * the page count and page width from the delegate, configures the scroller, and detaches the old
 * page views. layoutSubviews then fetches every page view, places it on its page and widens this
 * view to span all pages. activePage tracks the focused page, and on touch screens only that
 * page's view accepts interaction. pageChanged moves focus when the scroller reports a page, and
 * touchEvent scrolls to a neighbouring page when a press lands on it.
 */
package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

public class HorizontalMenu extends ScrollView
{
    public interface HorizontalMenuDelegate
    {
        int numberOfItems();

        View viewForIndex(int i);

        int pageWidth();
    }

    private HorizontalMenuDelegate delegate;

    /**
     * Set once from the constructor frame. Pages are aligned within this size rather than the
     * current size, because layoutSubviews widens this view to cover every page.
     */
    private Size displaySize;

    private View[] views;
    private int activePage;

    public HorizontalMenu(Rect frame, HorizontalMenuDelegate delegate)
    {
        this.displaySize = frame.getSize();
        setRect(frame);
        this.delegate = delegate;
        // The delegate must be assigned first, because reloadData queries it straight away.
        reloadData();
    }

    private void layoutSubviews()
    {
        // All pages are laid out side by side, then this view is resized to
        // span them.
        int pageWidth = getPageWidth();
        // The array is rebuilt on every layout. With zero items it stays empty, the loop below is
        // skipped, and the width is left unchanged.
        views = new View[delegate.numberOfItems()];
        int lastIndex = views.length - 1;
        if (lastIndex >= 0)
        {
            // The result of this call is discarded; each view is fetched again inside the loop.
            delegate.viewForIndex(0); // load this view up to
                                      // calculate size

            for (int i = 0; i <= lastIndex; i++)
            {
                views[i] = delegate.viewForIndex(i);
                View view = views[i];

                Point p = AnchorAlignment.align(view.getSize(), displaySize, 34);
                // Shifts the aligned position by whole pages; for example, with a page width of
                // 320, page 2 starts 640 to the right of where it would align alone.
                p.setX(p.getX() + pageWidth * i);
                view.setPosition(p);
                // Skips re-adding a view that the delegate returns while it is still attached
                // here.
                if (view.getParentNode() != this)
                {
                    addChild(view);
                }
                if (Director.isTouchScreen())
                {
                    // Only enable the active page's buttons
                    view.setInteractionEnabled(i == activePage);
                }
            }
            // The total width ends at the right edge of the last page.
            setWidth(views[lastIndex].getRect().rightEdge());
            // Keeps activePage valid when the item count has shrunk.
            activePage = Math.min(activePage, lastIndex);
        }
    }

    @Override
    protected void pageChanged(int x, int y)
    {
        // Clamps the reported page into range; for example, x = 5 with 3 views gives page 2.
        int newPage = Math.max(0, Math.min(x, views.length - 1));
        if (Director.isTouchScreen())
        {
            views[activePage].setInteractionEnabled(false);
            views[newPage].setInteractionEnabled(true);
        }
        getScene().setFocusedView(views[newPage]);
        activePage = newPage;
    }

    public void reloadData()
    {
        // Clamps the current page before the page count changes; for example, page 4 with 3 items
        // becomes 2, and 0 items gives 0.
        int page = Math.max(0, Math.min(delegate.numberOfItems() - 1, getCurrentPageX()));
        setPageCountX(delegate.numberOfItems());
        setPageCountY(1);
        setPageWidth(delegate.pageWidth());
        scrollToPage(page, 0, true);
        // views is null only on the first call, which comes from the constructor.
        if (views != null)
        {
            for (int i = 0; i < views.length; i++)
            {
                views[i].removeFromParent();
            }
        }
        activePage = page;
        layoutSubviews();
    }

    @Override
    public boolean touchEvent(TouchEvent.Touch[] touchList, TouchEvent src)
    {
        super.touchEvent(touchList, src);
        TouchEvent.Touch touch = touchList[0]; // no multitouch stuff

        // Only presses that hit this view itself count here, not presses that hit a page's child.
        if (src.getType() == TouchEvent.DOWN && touch.getTouchedNode() == this)
        {
            if (activePage < views.length - 1)
            {
                View view = views[activePage + 1];
                Point p = touch.getLocationInView(view);
                // Hit-tests the next page in its own coordinates, with strict bounds so the edges
                // do not count. The next page is tried before the previous one, and the early
                // return stops both from firing.
                if (p.getX() > 0 && p.getX() < view.getWidth() && p.getY() > 0 && p.getY() < view.getHeight())
                {
                    scrollToPage(activePage + 1, 0, true);
                    if (Director.isTouchScreen())
                    {
                        // Within this class, activePage is reassigned only in pageChanged and
                        // reloadData.
                        views[activePage].setInteractionEnabled(false);
                    }
                    return true;
                }
            }
            if (activePage > 0)
            {
                View view = views[activePage - 1];
                Point p = touch.getLocationInView(view);
                if (p.getX() > 0 && p.getX() < view.getWidth() && p.getY() > 0 && p.getY() < view.getHeight())
                {
                    scrollToPage(activePage - 1, 0, true);
                    if (Director.isTouchScreen())
                    {
                        views[activePage].setInteractionEnabled(false);
                    }
                }
            }
        }
        // Every touch is reported as handled.
        return true;
    }

}
