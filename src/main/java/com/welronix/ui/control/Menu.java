/*
 * Keeps an ordered list of views shown by a MenuView and stacks them vertically as they are added.
 * Each new item goes below the previous one, spaced by margins and padding read from the layout
 * properties in setupMenu and shifted by the scrollable insets when switching between fixed and
 * scrolling items. Each view is wrapped in an Item that pairs it with an ActionGenerator and a
 * fixed flag. animateOut saves each item's state and attaches out actions, and animateIn restores
 * that state and attaches in actions; both return the longest action duration so the caller can
 * wait. Buttons created here report clicks to clickedMenuButton with their tag, which, like the
 * menu* hooks, is empty here.
 */
package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

public class Menu
{
    private Vector items = new Vector();

    /**
     * One menu entry. fixed means the entry does not scroll, and inFront only has effect while
     * fixed is set.
     */
    private static class Item
    {
        public View item;
        public ActionGenerator generator;
        public boolean fixed;
        public Object savedState;
        private boolean inFront;

        public Item(View item, ActionGenerator generator, boolean fixed)
        {
            this.item = item;
            this.generator = generator;
            this.fixed = fixed;
            // inFront starts as the view's interaction flag at construction.
            this.inFront = this.item.isInteractionEnabled();
        }

        @Override
        public boolean equals(Object o)
        {
            // Lets an Item compare equal to its own View; indexOfItem uses identity instead.
            if (o instanceof View)
            {
                return item.equals(o);
            }
            else
            {
                return super.equals(o);
            }
        }

        public boolean fixed()
        {
            return fixed;
        }

        public boolean isInFront()
        {
            // Unfixed items are never in front, whatever inFront holds.
            return fixed && inFront;
        }

        public void setFixed(boolean fixed)
        {
            this.fixed = fixed;
            // Becoming fixed re-reads the interaction flag. Becoming unfixed leaves inFront as it
            // is, but isInFront masks it.
            if (this.fixed)
            {
                inFront = item.isInteractionEnabled();
            }
        }

        public void setInFront(boolean inFront)
        {
            // On an unfixed item this always stores false.
            this.inFront = fixed && inFront;
        }
    }

    public interface ActionGenerator
    {

        /**
         * Called on save state
         * 
         * @param item
         * @return the object that will represent the saved state. This state
         *         will be passed to
         *         {@link ActionGenerator#loadState(View, Object)} for this Item
         *         before getInAction is called if needed.
         */
        public Object saveState(View item);

        /**
         * Called on load state
         * 
         * @param item
         * @param savedState
         *            the object representing the saved state of the item
         */
        public void loadState(View item, Object savedState);

        /**
         * @return An action to perform on item. May be null.
         */
        public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean animated, float delay);

        /**
         * @return An action to perform on item. May be null.
         */
        public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean animated);

        /**
         * Called to determine if an item should be animated
         * 
         * @param animateIn
         *            true if animating in.
         */
        public boolean shouldAnimate(MenuView menuView, View item, Menu menu, boolean animateIn, boolean animated);
    }

    public static class ActionGeneratorAdapter implements ActionGenerator
    {
        /**
         * One scratch rectangle shared by every adapter instance; each shouldAnimate call
         * overwrites it.
         */
        private static Rect tmpRect = new Rect.Int();

        public Object saveState(View item)
        {
            return null;
        }

        public void loadState(View item, Object savedState)
        {
        }

        public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean animated, float delay)
        {
            return null;
        }

        public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean animated)
        {
            return null;
        }

        public boolean shouldAnimate(MenuView menuView, View item, Menu menu, boolean animateIn, boolean animated)
        {
            // Hidden items are never animated.
            if (!item.isVisible())
            {
                return false;
            }
            // Converts the item's frame from its superview into the menu view's superview, the
            // space that menuView.getRect() uses. Items are animated only if they overlap the menu
            // on screen.
            tmpRect.set(item.getRect());
            View.convertRect(item.getSuperView(), menuView.getSuperView(), tmpRect, tmpRect);
            return tmpRect.doesIntersect(menuView.getRect());
        }
    }

    private String titleText;
    private int generatedButtonCount = 0;
    /**
     * Alignment code passed to AnchorAlignment.align when a caller gives none.
     */
    private int defaultAlignment = 2;
    /**
     * Read by each Menu's field initializer, so setting it affects only menus created afterwards.
     */
    public static ActionGenerator standardActionGenerator = null;

    // Fallback generator that never animates anything.
    private ActionGenerator defaultActionGenerator = standardActionGenerator != null ? standardActionGenerator
            : new ActionGenerator()
            {
                public Object saveState(View item)
                {
                    return null;
                }

                public void loadState(View item, Object savedState)
                {
                }

                public Action getInAction(MenuView menuView, View item, int index, Menu menu, boolean animated,
                        float delay)
                {
                    return null;
                }

                public Action getOutAction(MenuView menuView, View item, int index, Menu menu, boolean animated)
                {
                    return null;
                }

                public boolean shouldAnimate(MenuView menuView, View item, Menu menu, boolean animateIn,
                        boolean animated)
                {
                    return false;
                }
            };

    /**
     * Shared by every button this menu creates; it forwards the button's tag.
     */
    private Button.Listener defaultListener = new Button.Listener()
            {
                public void buttonClicked(Button button)
                {
                    clickedMenuButton(button.tag, button);
                }
            };
    /**
     * Zero by default; setupMenu may replace or change it from the layout properties.
     */
    private Insets margins = Insets.makeInsets(0, 0, 0, 0);
    /**
     * Null until setScrollableInsets is called; addMenuItem only applies the top inset when this
     * is non-null.
     */
    private Insets insets;

    private Rect lastScrollPosition;

    /**
     * Vertical gap placed between consecutive items.
     */
    private int paddingY;

    public final MenuView parent;

    public Menu(MenuView parent)
    {
        this(parent, null);
    }

    public Menu(MenuView parent, String title)
    {
        this(parent, title, true);
    }

    /**
     * Field initializers have already run, so the default generator exists when the title is
     * added. The title becomes item 0 and is not positioned.
     */
    public Menu(MenuView parent, String title, boolean includeTitle)
    {
        this.parent = parent;
        if (title != null)
        {
            addTitleNode(title, includeTitle);
        }

        setupMenu();
    }

    /**
     * The delay is passed to the generator. The return value is the action's duration, or 0 when
     * there is no action.
     */
    private float setupInAction(Item item, int index, boolean animated, float parentDuration)
    {
        View item2 = item.item;
        Action action = item.generator.getInAction(parent, item2, index, this, animated, parentDuration);
        float actionDuration = 0;
        if (action != null)
        {
            item2.addAction(action);
            actionDuration = action.getDuration();
        }
        return actionDuration;
    }

    private void setupMenu()
    {
        // The deprecated Size key "margin" wins if both keys are present. It sets left and right
        // to its width and top to its height.
        LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("ui.Menu", true);
        Size margin = dict.getSize("margin");
        Insets margins = dict.getInsets("margins");
        if (margin != null)
        {
            System.out
                    .println("Warning: Using deprecated method for setting margins by specifying margins as Size with key 'margin'.");
            System.out
                    .println("Warning: Specify your margins as an Insets with the key 'margins' to be compatible with future framework versions.");
            setMargin(margin);
        }
        else if (margins != null)
        {
            setMargins(margins);
        }
        setPadding(dict.getInt("padding"));
    }

    private float setupOutAction(Item item, int index, boolean animated)
    {
        View item2 = item.item;
        // State is saved only when none is stored yet. animateIn and loadItemStates do not clear
        // it, so the first snapshot persists unless saveState returned null.
        if (item.savedState == null)
        {
            item.savedState = item.generator.saveState(item2);
        }
        Action action = item.generator.getOutAction(parent, item2, index, this, animated);
        float actionDuration = 0;
        if (action != null)
        {
            item2.addAction(action);
            actionDuration = action.getDuration();
        }
        return actionDuration;
    }

    public Button addButton(String title)
    {
        // Auto tags count up from 0 and are shared with addButton(title, styleName). Explicit tags
        // do not advance the counter, so they can collide with auto tags.
        return addButton(title, generatedButtonCount++);
    }

    public Button addButton(String title, int tag)
    {
        return addButton(title, tag, defaultAlignment);
    }

    public Button addButton(String title, int tag, int alignment)
    {
        Button button = new Button(title);
        button.addListener(defaultListener);
        button.tag = tag;
        addMenuItem(button, alignment);
        return button;
    }

    public Button addButton(String title, int tag, int alignment, String styleName)
    {
        Button button = new Button(title, styleName);
        button.addListener(defaultListener);
        button.tag = tag;
        addMenuItem(button, alignment);
        return button;
    }

    public Button addButton(String title, int tag, String styleName)
    {
        return addButton(title, tag, defaultAlignment, styleName);
    }

    public Button addButton(String title, String styleName)
    {
        return addButton(title, generatedButtonCount++, styleName);
    }

    public Label addLabel(String title)
    {
        return addLabel(title, defaultAlignment);
    }

    /**
     * Labels keep their natural width unless they are wider than the content area. In that case
     * they are clamped to it and their text alignment is set as well.
     */
    public Label addLabel(String title, int alignment)
    {
        Label label = new Label(title);
        label.sizeToFit();
        if (label.getWidth() > getWidth())
        {
            label.setWidth(getWidth());
            label.setAlignment(alignment);
        }
        addMenuItem(label, alignment);
        return label;
    }

    public Label addLabel(String title, int alignment, String styleName)
    {
        Label label = new Label(title, styleName);
        label.sizeToFit();
        if (label.getWidth() > getWidth())
        {
            label.setWidth(getWidth());
            label.setAlignment(alignment);
        }
        addMenuItem(label, alignment);
        return label;
    }

    public Label addLabel(String title, String styleName)
    {
        return addLabel(title, defaultAlignment, styleName);
    }

    public void addMenuItem(View item)
    {
        addMenuItem(item, null);
    }

    /**
     * Positioned, not fixed, and using the default generator.
     */
    public void addMenuItem(View item, int alignment)
    {
        addMenuItem(item, null, true, false, alignment);
    }

    public void addMenuItem(View item, ActionGenerator generator)
    {
        addMenuItem(item, generator, true);
    }

    public void addMenuItem(View item, ActionGenerator generator, boolean setPosition)
    {
        addMenuItem(item, generator, setPosition, false, defaultAlignment);
    }

    /**
     * Horizontal placement aligns within the parent width minus the side margins and then shifts
     * right by the left margin. For example, a parent width of 320 with margins of 10 aligns
     * within 300 and adds 10 to x. The first item sits at the top margin. Each later item sits at
     * the previous item's bottom plus padding, adjusted by the inset top when fixedness changes.
     * For example, a bottom of 50, padding 5 and inset top 20 give y = 35 for an unfixed item
     * after a fixed one. A negative y is clamped to 0.
     */
    public void addMenuItem(View item, ActionGenerator generator, boolean setPosition, boolean fixed, int alignment)
    {
        if (setPosition)
        {
            Size parentSize = parent.getSize();
            parentSize.resizeBy(-margins.getLeftf() - margins.getRightf(), 0);
            Point p = AnchorAlignment.align(item.getSize(), parentSize, alignment);
            p.offset(margins.getLeft(), 0);
            if (items.size() > 0)
            {
                Item last = (Item) items.elementAt(items.size() - 1);
                int offset = 0;
                if (insets != null)
                {
                    if (last.fixed && !fixed)
                    {
                        offset = -insets.getTop();
                    }
                    else if (!last.fixed && fixed)
                    {
                        offset = insets.getTop();
                    }
                }
                int yPos = last.item.getRect().bottomEdge() + paddingY + offset;
                p.setY((yPos < 0) ? 0 : yPos);
            }
            else
            {
                p.setY(margins.getTopf());
            }
            item.setPosition(p);
        }
        // A null generator becomes the current default, which setDefaultActionGenerator later
        // matches by identity.
        if (generator == null)
        {
            generator = defaultActionGenerator;
        }
        items.addElement(new Item(item, generator, fixed));
    }

    public Label addTextArea(String text)
    {
        return addTextArea(text, defaultAlignment);
    }

    /**
     * The width is set before sizeToFit so the text wraps at the content width and the height then
     * fits the wrapped lines.
     */
    public Label addTextArea(String text, int alignment)
    {
        Label label = new Label(text);
        label.setWraps(true);
        label.setWidth(getWidth());
        label.sizeToFit();
        addMenuItem(label, alignment);
        return label;
    }

    public Label addTextArea(String text, int alignment, String styleName)
    {
        Label label = new Label(text, styleName);
        label.setWraps(true);
        label.setWidth(getWidth());
        label.sizeToFit();
        addMenuItem(label, alignment);
        return label;
    }

    public Label addTextArea(String text, String styleName)
    {
        return addTextArea(text, defaultAlignment, styleName);
    }

    /**
     * The title text is stored even when no label is added. The label is added as fixed and is not
     * positioned, so its alignment argument is unused.
     */
    public Label addTitleNode(String theTitleString, boolean includeTitle)
    {
        titleText = theTitleString;
        Label titleLabel = null;
        if (includeTitle)
        {
            titleLabel = new Label(titleText, "ui.Label.Title");
            titleLabel.sizeToFit();
            addMenuItem(titleLabel, null, false, true, 0);
        }
        return titleLabel;
    }

    /**
     * Running actions are finished and saved state is restored before the generator decides. The
     * index passed to the generator counts only animated items; for example, if items 0 and 2
     * animate, they get 0 and 1.
     */
    public float animateIn(boolean animated, float delay)
    {
        float maxDuration = 0, actionDuration;
        int count = getItemCount();
        int animatedCount = 0;
        for (int i = 0; i < count; i++)
        {
            Item item = (Item) items.elementAt(i);
            View item2 = item.item;
            item2.finishAllActions(); // might have to revisit this
            if (item.savedState != null)
            {
                item.generator.loadState(item2, item.savedState);
            }
            if (!item.generator.shouldAnimate(parent, item.item, this, true, animated))
            {
                continue;
            }
            actionDuration = setupInAction(item, animatedCount, animated, delay);
            animatedCount++; // only count if we're doing an animation
            if (actionDuration > maxDuration)
            {
                maxDuration = actionDuration;
            }
        }
        return maxDuration;
    }

    /**
     * Unlike animateIn, this does not finish running actions first.
     */
    public float animateOut(boolean animated)
    {
        float maxDuration = 0, actionDuration;
        int count = getItemCount();
        int animatedCount = 0;
        for (int i = 0; i < count; i++)
        {
            Item item = (Item) items.elementAt(i);
            if (!item.generator.shouldAnimate(parent, item.item, this, false, animated))
            {
                continue;
            }
            actionDuration = setupOutAction(item, animatedCount, animated);
            animatedCount++; // only count if we're doing an animation
            if (actionDuration > maxDuration)
            {
                maxDuration = actionDuration;
            }
        }
        return maxDuration;
    }

    protected void clickedMenuButton(int tag, Button button)
    {
    }

    public ActionGenerator getDefaultActionGenerator()
    {
        return defaultActionGenerator;
    }

    public int getDefaultAlignment()
    {
        return defaultAlignment;
    }

    public View getItem(int x)
    {
        return ((Item) items.elementAt(x)).item;
    }

    public int getItemCount()
    {
        return items.size();
    }

    Rect getLastScrollPosition()
    {
        return lastScrollPosition;
    }

    /**
     * Reports the left and top margins as width and height.
     */
    public Size getMargin()
    {
        return new Size.Int(margins.getLeft(), margins.getTop());
    }

    public Insets getMargins()
    {
        return margins;
    }

    public int getPadding()
    {
        return paddingY;
    }

    public Insets getScrollableInsets()
    {
        return insets;
    }

    public String getTitleText()
    {
        return titleText;
    }

    /**
     * Returns the views, not the Item wrappers, in menu order.
     */
    public Vector getUnfixedItems()
    {
        Vector vec = new Vector();
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            Item item = (Item) items.elementAt(i);
            if (!item.fixed)
            {
                vec.addElement(item.item);
            }
        }
        return vec;
    }

    /**
     * Content width: the parent width minus the left and right margins.
     */
    public int getWidth()
    {
        return parent.getWidth() - margins.getLeft() - margins.getRight();
    }

    /**
     * Matches by reference, and returns -1 when the view is absent.
     */
    public int indexOfItem(View item)
    {
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            Item mirror = (Item) items.elementAt(i);
            if (mirror.item == item)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts only when the menu holds exactly one item and that item is fixed, such as a lone title.
     * The scrollable insets are then built from that item's bottom edge.
     */
    public void insetTopBelowTitle()
    {
        if (getItemCount() == 1)
        {
            if (!scrolls(0))
            {
                View topNode = getItem(0);
                int itemBottomEdge = topNode.getRect().bottomEdge();
                setScrollableInsets(new Insets.Int(0, 0, itemBottomEdge, 0));
            }
        }
    }

    public boolean isInFront(int index)
    {
        return ((Item) items.elementAt(index)).isInFront();
    }

    public void loadItemStates()
    {
        int count = getItemCount();
        for (int i = 0; i < count; i++)
        {
            Item item = (Item) items.elementAt(i);
            View item2 = item.item;
            item2.finishAllActions(); // might have to revisit this
            if (item.savedState != null)
            {
                item.generator.loadState(item2, item.savedState);
            }
        }
    }

    public void menuDidAppear(boolean animated)
    {
    }

    public void menuDidDisappear(boolean animated)
    {
    }

    public void menuWillAppear(boolean animated)
    {
    }

    public void menuWillDisappear(boolean animated)
    {
    }

    public boolean scrolls(int index)
    {
        return !((Item) items.elementAt(index)).fixed();
    }

    /**
     * Unlike addMenuItem, a null generator is rejected here rather than replaced by the default.
     */
    public void setActionGenerator(int index, ActionGenerator generator)
    {
        if (generator == null)
        {
            throw new IllegalArgumentException("generator must not be null.");
        }
        ((Item) items.elementAt(index)).generator = generator;
    }

    /**
     * Items whose generator is the old default, by identity, switch to g; items with their own
     * generator are left alone.
     */
    public void setDefaultActionGenerator(ActionGenerator g)
    {
        int count = items.size();
        for (int i = 0; i < count; i++)
        {
            Item item = (Item) items.elementAt(i);
            if (item.generator == defaultActionGenerator)
            {
                item.generator = g;
            }
        }
        defaultActionGenerator = g;
    }

    public void setDefaultAlignment(int alignment)
    {
        defaultAlignment = alignment;
    }

    public void setInFront(int index, boolean inFront)
    {
        ((Item) items.elementAt(index)).setInFront(inFront);
    }

    void setLastScrollPosition(Rect r)
    {
        lastScrollPosition = r;
    }

    /**
     * Changes the current Insets object in place: the width goes to the left and right, the height
     * to the top, and the bottom is kept.
     */
    public void setMargin(Size m)
    {
        margins.set(m.getWidth(), m.getWidth(), m.getHeight(), margins.getBottom());
    }

    public void setMargins(Insets margins)
    {
        // Stores the given object itself, so a later setMargin changes it.
        this.margins = margins;
    }

    public void setPadding(int padding)
    {
        paddingY = padding;
    }

    public void setScrollableInsets(Insets insets)
    {
        this.insets = insets;
    }

    public void setScrolls(int index, boolean scrolls)
    {
        ((Item) items.elementAt(index)).setFixed(!scrolls);
    }

    /**
     * Out-of-range indices are silently ignored, and item positions are not recomputed after the
     * swap.
     */
    public void switchItems(int index1, int index2)
    {
        if (index1 < items.size() && index2 < items.size() && index1 >= 0 && index2 >= 0)
        {
            Item obj = (Item) items.elementAt(index1);
            Item obj2 = (Item) items.elementAt(index2);
            items.setElementAt(obj2, index1);
            items.setElementAt(obj, index2);
        }
    }
}
