package com.welronix.ui;

import com.welronix.ui.action.Action;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.IterableVector;

import java.util.Vector;

/**
 * This is the base class of the elements that make up a scene tree.
 * It handles heart beat updating, actions, events related to this node
 * (which may be handled by this node directly) and can contain other nodes.
 *
 */
public abstract class Node {

	/**
	 * The NodeIterator interface is used for iterating over the entire tree that this
	 * node is in.  See iterateNodes
	 *
	 */
	public interface NodeIterator {
		public static final int CONTINUE = 0;
		public static final int SKIP_CHILDREN = 1;
		public static final int STOP = -1;
		/**
		 * As iterateNodes is iterating across the node tree, this method is called
		 * once for every node that it encounters.  The value that this method 
		 * returns alters the way that iterateNodes works.  
		 * If you return NodeIterator.CONTINUE, then the iteration continues 
		 * into this node's children.  If you return NodeIterator.SKIP_CHILDREN
		 * the children for this node are skipped.  If you return
		 * NodeIterator.STOP, the iteration stops and iterateNodes returns.
		 * @param n The node that is being iterated.
		 * @return One of NodeIterator.CONTINUE, NodeIterator.SKIP_CHILDREN,
		 *         or NodeIterator.STOP
		 */
		public int iterateNode(Node n);
	}


	private IterableVector updatableChildren = ZERO_VECTOR;
	private Vector animations = ZERO_VECTOR;
	private Vector addedAnimations = null;
	private Vector removedAnimations = null;

	private boolean animating;


	private TouchEvent.Touch singleTouch;

	protected IterableVector children;
	protected Node parent;
	protected boolean interactionEnabled=true;
	protected void setNeedsUpdates(boolean needsUpdates) {
		Node parent = getParentNode();
		if (parent != null) {
			parent.setChildNeedsUpdates(this, needsUpdates);
		}
	}

	protected boolean needsUpdates() {
		return updatableChildren != ZERO_VECTOR || animations != ZERO_VECTOR;
	}

	private void setupChild(Node child) {
		if (child == null) {
			throw new IllegalArgumentException("Child must NOT be null.");
		}
		if (child.parent != null) {
			child.removeFromParent();
		}
		if (children == null) {
			children = new IterableVector();
		}
		child.parent = this;
	}

	protected void setChildNeedsUpdates(Node child, boolean needsUpdates) {
		if (needsUpdates) {
			if (updatableChildren == ZERO_VECTOR) {
				boolean needsUpdatesBeforeAdding = needsUpdates();
				updatableChildren = new IterableVector();
				if (!needsUpdatesBeforeAdding) {
					setNeedsUpdates(true);
				}
			}
			updatableChildren.addElement(child);
		} else {
			updatableChildren.removeElement(child);
			if (updatableChildren.size() == 0) {
				updatableChildren = ZERO_VECTOR;
				if (!needsUpdates()) {
					setNeedsUpdates(false);
				}
			}
		}
	}

	private boolean tryMultiTouchEvent(TouchEvent.Touch touches[], TouchEvent event) {
		boolean result;
		switch(event.getType()){
		case TouchEvent.DOWN:
			result = touchDown(touches,event);
			break;
		case TouchEvent.UP:
			result = touchUp(touches, event);
			break;
		case TouchEvent.MOVE:
			result = touchMove(touches, event);
			break;
		case TouchEvent.CANCEL:
			result = touchCancel(touches,event);
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * Add an {@link Action} to this node.  Actions allow an objects properties to be 
	 * changed over time.  
	 * @param action
	 */
	public void addAction(Action action) {
		if (!animating) {
			if (animations == ZERO_VECTOR) {
				boolean needsUpdatesBeforeAdding = needsUpdates();
				animations = new Vector();
				if (!needsUpdatesBeforeAdding) {
					setNeedsUpdates(true);
				}
			}
			animations.addElement(action);
		} else {
			if (addedAnimations == null) {
				addedAnimations = new Vector();
			}
			addedAnimations.addElement(action);
		}
	}

	/**
	 * Adds a child node at the end of the array.
	 * The child is removed from its previous parent and its parent is set to this node. 
	 * If this node is already the child's parent, the node is moved to the end of this node's child array.
	 * @param child the child node we want to add.
	 */
	protected void addChildNode(Node child) {
		setupChild(child);

		children.addElement(child);

		if (child.needsUpdates()) {
			setChildNeedsUpdates(child, true);
		}
	}

	/**
	 * Moves a child object to the end of the child array. 
	 * @param child
	 * @return true if the child was found in this node.
	 */
	public boolean bringChildToFront(Object child) {
		if (children == null) {
			return false;
		}

		int childIndex = children.indexOf(child);
		if (childIndex >= 0) {
			children.removeElementAt(childIndex);
			children.addElement(child);
			return true;
		}

		return false;
	}

	/** 
	 * Cancels all actions on this node and all child nodes.
	 */
	public void cancelAllActions() {
		for (int i = 0; i < animations.size(); i++) {
			((Action)animations.elementAt(i)).cancel();
		}
		animations.removeAllElements();

		int numChildren = getChildrenNodes().size();
		for (int i = 0; i < numChildren; i++) {
			((Node)children.elementAt(i)).cancelAllActions();
		}
		if (!needsUpdates()) {
			setNeedsUpdates(false);
		}
	}

	/**
	 * This method simply returns false.  This allows subclasses to respond
	 * to key events without basing the object off of a View.
	 */
	public boolean enterPressed(KeyEvent event) {
		return false;
	}

	public boolean escapePressed(KeyEvent event) {
		return false;
	}

	/**
	 * Finish the current actions of this node.
	 */
	public void finishActions() {
		for (int i = 0; i <animations.size(); i++){
			((Action)animations.elementAt(i)).finish();
		}
		animations.removeAllElements();
	}

	/**
	 * Will finish all the actions of this node and all its children.
	 * It's a recursive method.
	 */
	public void finishAllActions(){
		int i;
		for (i = 0; i <animations.size(); i++){
			((Action)animations.elementAt(i)).finish();
		}
		animations.removeAllElements();

		IterableVector.Enumerator enumerator = getChildrenNodes().objectEnumerator();
		Node currentChild = null;
		while(enumerator.hasMoreElements()){
			currentChild = (Node) enumerator.nextElement();
			currentChild.finishAllActions();
		}
		enumerator.finishEnumeration();
		if (!needsUpdates()) {
			setNeedsUpdates(false);
		}
	}

	/**
	 * Returns the children of this node.
	 * @return this node's vector of children.
	 */
	public IterableVector getChildrenNodes() {
		return children != null ? children : ZERO_VECTOR;
	}

	/**
	 * This method can be used by subclasses to access child nodes.
	 * @param index the index of the node.
	 * @return the node at the specified index. Will return null if the index 
	 *			is out of bounds.
	 */
	protected Node getNodeAt(int index){
		if ((index >= 0) && (children != null) && (children.size() > index)){
			return (Node)children.elementAt(index);
		}
		else{
			return null;
		}
	}

	/**
	 * @return the number of children owned by this node.
	 */
	public int getNumberOfChildren() {
		return children == null ? 0 : children.size();
	}

	/**
	 * This returns the {@link Node} parent to this node.
	 * @return the {@link Node} parent to this node.
	 */
	public Node getParentNode() {
		return parent;
	}

	/**
	 * Returns the index of the child.
	 * @param child the child node.
	 * @return if the node is found in the array then it returns the index. 
	 *			It returns -1 otherwise.
	 */
	protected int indexOfChild(Object child) {
		return children == null ? -1 : children.indexOf(child);

	}

	/**
	 * This method can be used by subclasses to insert an element into the
	 * array without having direct access to the array.
	 * @param child The child node that is to be placed in the array.
	 * @param index The index in which to place the node in the children array
	 */
	protected void insertChildNode(Node child, int index) {
		setupChild(child);

		children.insertElementAt(child, index);

		if (child.needsUpdates()) {
			setChildNeedsUpdates(child, true);
		}

	}

	/** Returns true if ancestor is found among this node's parent, its parent,
	 * and so on up to the root.
	 * @param ancestor - the node that is searched for
	 * @return true if this node is a descendent of ancestor
	 */
	public boolean isDescendentOf(Node ancestor){
		if(parent == ancestor){
			return true;
		}
		else if(parent != null){
			return parent.isDescendentOf(ancestor);
		}
		else{
			return false;
		}
	}
    
    /** Returns true if interaction is enabled for this Node and all it's ancestors,
     * false otherwise.
     * @return true if interaction is enabled for this Node and all it's ancestors.
     */
    public boolean isInteractionEnabled(){
    	if(parent != null){
    		return (parent.isInteractionEnabled() && interactionEnabled);
    	}
    	else{
    		return interactionEnabled;
    	}
    }

	/**
	 * Iterates through every node in this node tree and calls the iterateNode
	 * method of the passed in <code>iterator</code>.  See NodeIterator
	 * 
	 * @param iterator A NodeIterator implementation to use for the iteration.
	 * @return  0 to continue, 1 to skip children, -1 to stop the search.
	 *          The int that is returned is the decreased by one for each 
	 *          level the iteration backtracks.
	 */
	public int iterateNodes(NodeIterator iterator) {
		int result = iterator.iterateNode(this);
		if (result != NodeIterator.CONTINUE) {
			// backup up one level on the tree if we skipped children
			return result >= NodeIterator.SKIP_CHILDREN ? result - 1 : result;
		}
		if (getChildrenNodes().size() > 0) {
			IterableVector.Enumerator childEnum = children.objectEnumerator();
			while (childEnum.hasMoreElements()) {
				result = ((Node)childEnum.nextElement()).iterateNodes(iterator);
				if (result != NodeIterator.CONTINUE) {
					childEnum.finishEnumeration();
					return result >= NodeIterator.SKIP_CHILDREN ? result - 1 : result;
				}
			}
			childEnum.finishEnumeration();
		}
		return 0;
	}

	public boolean keyEvent(KeyEvent event) {
		char keyCode = event.getCharacter();
		switch (keyCode) {
			case '\n':
				return enterPressed(event);
			case '\u0004':
				return escapePressed(event);
			case '\u0095':
				return menuPressed(event);
		}
		return false;
	}

	/**
	 * Layout method of the node (override in subclasses).
	 */
	protected void layout(){

	}

	public boolean menuPressed(KeyEvent event) {
		return false;
	}

	public void relayout() {
		layout();
		relayoutChildren();
	}

	/**
	 * Convenience method that relayouts all child nodes.
	 */
	protected void relayoutChildren() {
		if(children != null){
			int size = children.size();
			Node currentChild = null;
			for (int i=0; i<size; i++){
				currentChild = (Node)children.elementAt(i);
				currentChild.relayout();
			}
		}
	}

	/**
	 * Removes action from this node.
	 * @param action
	 */
	public void removeAction(Action action) {
		action.doFinalize();
		if (!animating) {
			if (animations.removeElement(action) && animations.size() == 0) {
				animations = ZERO_VECTOR;
				if (!needsUpdates()) {
					setNeedsUpdates(false);
				}
			}
		} else {
			if (removedAnimations == null) {
				removedAnimations = new Vector();
			}
			removedAnimations.addElement(action);
		}
	}

	/**
	 * Removes all actions from this Node
	 */
	public void removeAllActions(){
		if(!animating){
			for (int i = 0; i < animations.size(); i++) {
				((Action)animations.elementAt(i)).doFinalize();
			}
			animations = ZERO_VECTOR;
			if (!needsUpdates()) {
				setNeedsUpdates(false);
			}
		}else{
			int size = animations.size();
			if(removedAnimations == null && size > 0){
				removedAnimations = new Vector(size);
			}
			int i;
			for(i = 0; i < size; i++){
				removedAnimations.addElement(animations.elementAt(i));
				((Action)animations.elementAt(i)).doFinalize();
			}
		}
	}

	/**
	 * Removes all the children under this node. It goes through the array and sets all
	 * the parent variables (of the children nodes) to null, to prevent any further references.
	 */
	public void removeAllChildren(){
		if (children != null) {
			int childrenSize = children.size();

			for(int i = 0; i<childrenSize; i++){
				((Node)children.elementAt(i)).parent = null;
			}

			children.removeAllElements();
			if (updatableChildren != null && updatableChildren.size() != 0) { 
				updatableChildren.removeAllElements();
				if (!needsUpdates()) {
					setNeedsUpdates(false);
				}
			}
		}
	}

	/**
	 * Removes the given child from this node's array.
	 * Sets the child's parent to null and removes it from the update queue.
	 * @param child
	 * @return True if child was found in this node's array; false otherwise.
	 */
	public boolean removeChild(Node child) {
		if (children != null && children.removeElement(child)) {
			child.parent = null;
			setChildNeedsUpdates(child, false);
			return true;
		}
		else{
			return false;
		}
	}


	/**
	 * Removes the node at the specified index.
	 * @param index
	 */
	public void removeChildAt(int index) {
		if (children == null) {
			throw new IndexOutOfBoundsException("Index ("+index+") exceeds bounds (0)");
		}

		Node child = (Node) children.elementAt(index);

		children.removeElementAt(index);
		child.parent = null;

		setChildNeedsUpdates(child, false);

	}

	/**
	 * Removes the reference to this node from its parent node.
	 */
	public void removeFromParent(){
		if(parent != null){
			parent.removeChild(this);
		}
	}
	/**
	 * Move a child object in this view hierarchy to the back of the display order. 
	 * @param child
	 * @return true if the child was found in this node
	 */
	public boolean sendChildToBack(Object child) {
		if (children == null) {
			return false;
		}

		int childIndex = children.indexOf(child);
		if (childIndex >= 0) {
			children.removeElementAt(childIndex);
			children.insertElementAt(child, 0);
			return true;
		}

		return false;
	}

	/**
	 * Sets the focused node. The request is passed up to the parent node.
	 * @param focusedNode
	 * @param animated
	 */
	protected void setFocusedNode(Node focusedNode, boolean animated) {
		if(parent != null) {
			parent.setFocusedNode(focusedNode, animated);
		}
	}

	public void setInteractionEnabled(boolean enabled){
		interactionEnabled = enabled;
		if(!enabled && this instanceof View){
			if(((View)this).isFocused()){
				((View)this).getScene().setFocusedView(null);
			}
			if(((View)this).isFocused()){

			}

		}
	}


	/*
	 *  Single-touch handling
	 */
	public boolean touchCancel(TouchEvent.Touch touch, TouchEvent event) { return false; }
	public boolean touchClick(TouchEvent event) { return false; }
	public boolean touchDown(TouchEvent.Touch touch, TouchEvent event) { return false; }
	public boolean touchMove(TouchEvent.Touch touch, TouchEvent event) { return false; }
	public boolean touchUnclick(TouchEvent event) { return false; }
	public boolean touchUp(TouchEvent.Touch touch, TouchEvent event) { return false; }

	/*
	 *  Multi-touch handling
	 */
	public boolean touchCancel(TouchEvent.Touch[] touches, TouchEvent event) { return false; }
	public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent event) { return false; }
	public boolean touchMove(TouchEvent.Touch[] touches, TouchEvent event) { return false; }
	public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event) { return false; }

	/**
	 * Handles a touch event for this node.  The multi-touch handlers are tried
	 * first; if they don't consume the event, the single-touch handlers are called
	 * for the touch this node tracks.
	 * @param touches An array of Touch objects that represent the touches that
	 *                are relevant to this node.
	 * @param event   The event that happened on this node.
	 * @return boolean true if the event was consumed by this node.
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (tryMultiTouchEvent(touches, event))
			return true;

		touches = event.getTouchesForNode(this);
		if ((touches.length > 0 && touches[0] == singleTouch) || (touches.length == 1 && event.getType() == TouchEvent.DOWN)) {
			switch (event.getType()) {
			case TouchEvent.DOWN:
				singleTouch = touches[0];
				return touchDown(singleTouch, event);
			case TouchEvent.UP:
				boolean consumed = touchUp(singleTouch, event);
				singleTouch = null;
				return consumed;
			case TouchEvent.MOVE:
				return touchMove(singleTouch, event);
			case TouchEvent.CANCEL:
				consumed = touchCancel(singleTouch, event);
				singleTouch = null;
				return consumed;
			}
		}
		return false;
	}

	public boolean trackballClick(TrackballEvent event) { return false; }
	public boolean trackballMove(TrackballEvent event) { return false; }
	public boolean trackballUnclick(TrackballEvent event) { return false; }

	public boolean trackballEvent(TrackballEvent event) {
		// event types: 1 click, 2 unclick, 3 move
		switch (event.getType()) {
		case 3:
			return trackballMove(event);
		case 1:
			return trackballClick(event);
		case 2:
			return trackballUnclick(event);
		}

		return false;
	}

	/**
	 * Updates this node and all it's child nodes.
	 */
	protected void update(float updateTime){
		updateActions(updateTime);
		updateChildren(updateTime);
	}

	/**
	 * Updates all of this node's actions. If this node has no actions, this method does nothing
	 * @param updateTime
	 */
	protected void updateActions(float updateTime) {
		if (animations != ZERO_VECTOR) {
			int numAnimations = animations.size();
			animating = true;
			int firstFree = 0;
			for(int i = 0; i < numAnimations; i++){
				Action animation = (Action)animations.elementAt(i);
				animation.update(updateTime);
				if(!animation.isDone()){
					animations.setElementAt(animation, firstFree);
					firstFree++;
				} else {
					animation.doFinalize();
				}
			}

			animations.setSize(firstFree);

			if (removedAnimations != null) {
				for(int i = 0, n = removedAnimations.size(); i < n; i++) {
					animations.removeElement(removedAnimations.elementAt(i));
				}
				removedAnimations = null;
			}

			if (addedAnimations != null) {
				for(int i = 0, n = addedAnimations.size(); i < n; i++) {
					animations.addElement(addedAnimations.elementAt(i));
				}
				addedAnimations = null;
			}

			animating = false;

			if (animations.size() == 0) {
				animations = ZERO_VECTOR;
				if (!needsUpdates()) {
					setNeedsUpdates(false);
				}
			}
		}

	}

	/**
	 * Updates the child nodes of this node that need updates. It goes through the
	 * updatable children and calls update() on each of them.
	 * @param updateTime
	 */
	protected void updateChildren(float updateTime){
		IterableVector.Enumerator enumerator = updatableChildren.objectEnumerator();
		while(enumerator.hasMoreElements()){
			((Node)enumerator.nextElement()).update(updateTime);
		}
		enumerator.finishEnumeration();
	}

	private static IterableVector ZERO_VECTOR = new IterableVector() {
		public void addElement(Object element) {
			throw new UnsupportedOperationException("This vector must NOT be modified.");
		}
		public void insertElementAt(Object element, int index) {
			throw new UnsupportedOperationException("This vector must NOT be modified.");
		}
	};
}
