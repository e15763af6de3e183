package com.welronix.ui.control;

import java.util.Vector;

/**
 * An SelectorWidget is derived from Button and provides a clickable
 * button that allows the user to step through a sequence of options
 * for the states associated with button. SelectorWidget automatically
 * cycles the states of the button each time it is clicked.
 */
public class SelectorWidget extends Button {
	/**
	 * Told after each click, with the index that click selected.
	 */
	public interface Listener {
		void valueChanged(SelectorWidget widget, int index);
	}
	
	private Vector listeners = new Vector();
	private Vector items;
	private int selectedItem;
	
	public SelectorWidget(Vector items) {
		this(items, null);
	}
	public SelectorWidget(Vector items, String command) {
		this(items, command, 0);
	}
	
	/**
	 * initialState must be a valid index, and items must hold Strings. The vector is stored as
	 * given, so later changes to it show up here.
	 */
	public SelectorWidget(Vector items, String command, int initialState) {
		super((String)items.elementAt(initialState), command);
		this.items = items;
		selectedItem = initialState;
	}
	
	/** 
	 * Registers an object as a listener for value changed messages, so
	 * that its valueChanged() method will be called whenever this SelectorWidget
	 * changes its value.
	 * 
	 *  @param listener a listener for this object's value changed events
	 */
	public void addChangeListener(Listener listener) {
		// Null listeners are ignored. Adding one twice means it is notified twice.
		if(listener != null)
			listeners.addElement(listener);
	}
	
	public boolean click() {
		// Wraps to 0 after the last item. An empty item list makes % throw. The title is updated
		// before super.click, and listeners run after it.
		setSelectedItemIndex((selectedItem + 1) % getItemCount());
		super.click();
		for(int i = 0, size = listeners.size(); i < size; i++)
			((SelectorWidget.Listener)listeners.elementAt(i)).valueChanged(this, selectedItem);
		return true;
	}
	
	/** Gets the n-th item from the collection of possible selections
	 */
	public String getItem(int n) {
		return (String)items.elementAt(n);
	}
	
	/** Gets the number of possible selections
	 */
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Returns the item that is currently selected. The selection is automatically updated
	 * when the button is clicked, but can also be changed via setSelectedItemIndex().
	 * 
	 * @return the currently selected item
	 */
	public String getSelectedItem() {
		return getItem(selectedItem);
	}
	
	public int getSelectedItemIndex() {
		return selectedItem;
	}
		
	/** 
	 * Removes an object from the list of listeners, so that it will no longer be sent value
	 * changed events if this SelectorWidget changes its value. If the listener is not
	 * currently in the listener list, then this method does nothing.
	 * 
	 * @param listener a listener for this object's value changed events
	 */
	public void removeChangeListener(Listener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * Listeners are not notified here. An out-of-range index throws from elementAt.
	 */
	public void setSelectedItemIndex(int selectedItem) {
		this.selectedItem = selectedItem;
		setTitle(getItem(this.selectedItem));
	}
}
