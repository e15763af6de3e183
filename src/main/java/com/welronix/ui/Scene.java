package com.welronix.ui;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.scene.SceneDelegate;
import com.welronix.util.IterableVector;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * An {@link com.welronix.ui.View} used to provide input handling and to contain other views. You must create a Scene to handle input events.
 */
public class Scene extends View {
	private IterableVector delegates = new IterableVector();
	protected int clearBits = GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT;
	
	protected String backgroundImageName;
	protected Point backgroundImageOffset;
	protected int backgroundImageAnchor;
	private Sprite bgSprite;
	private View focusedView;
	
	protected final String style;
	
	/**
	 * Creates a Scene using the default style ({@code ui.Scene})
	 */
	public Scene(){
		this(null);
	}
	
	/**
	 * Creates a Scene using the specified style
	 * @param style the style name to use
	 */
	public Scene(String style) {
		super();

		this.style = style;
		setupNode();
	}

	/**
	 * Adds a {@link SceneDelegate} to this Scene. Events will be sent to the delegate in the opposite order
	 * from which delegates were added; they will pass through the children of the Scene before being sent to delegates.
	 * 
	 * @param delegate the {@link SceneDelegate} to add to this Scene
	 */
	public void addDelegate(SceneDelegate delegate) {
		delegates.addElement(delegate);
	}
	
	/**
	 * Called when this Scene becomes the key Scene.
	 */
	protected void becomeKey(){}
	
	/**
	 * Moves the specified delegate to the front of the list of delegates (which means it will receive events first)
	 * @param delegate the {@link SceneDelegate} to move to the front
	 */
	public void bringDelegateToTop(SceneDelegate delegate) {
		if (delegates.removeElement(delegate)) {
			delegates.addElement(delegate);
		}
	}
	
	
	/**
	 * Gets the background color of the scene; defaults to black
	 */
	public RGBAColor getBackgroundColor() {
		RGBAColor color = super.getBackgroundColor();
		if (color == null) {
			color = RGBAColor.getBlackColor();
		}
		return color;
	}
	
	/**
	 * Gets all of the delegates.
	 * @return the delegates
	 */
	public Vector getDelegates() {
		return delegates;
	}
	
	/**
	 * Gets the view that currently has focus
	 * @return the view with focus
	 */
	public View getFocusedNode() {
		return getFocusedView();
	}
	
	/**
	 * Gets the view that currently has focus
	 * @return the view with focus
	 */
	public View getFocusedView() {
		return focusedView;
	}
	
	/**
	 * A key event has happened. Send it to the scene graph, then to delegates.
	 * @see com.welronix.ui.View#keyEvent(com.welronix.ui.event.KeyEvent)
	 */
	public boolean keyEvent(KeyEvent event) {
		if (!isInteractionEnabled()) return false;
		
		if (super.keyEvent(event)) return true;
		
		IterableVector.Enumerator enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (delegate.keyEvent(this, event)) {
				enumerator.finishEnumeration();
				return true;
			}
		}
		enumerator.finishEnumeration();
		
		//send the event to the focused view
		if (focusedView != null) {
			if (focusedView.isInteractionEnabled()) {
				if (focusedView.keyEvent(event)) return true;
			}
		}
		enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (!delegate.unhandledKeyEvent(this, event)) continue;
			
			enumerator.finishEnumeration();
			return true;
		}
		enumerator.finishEnumeration();
		
		if (event.getCharacter() == '\u0004') {
			Director.popScene();
			return true;
		} else if (event.getCharacter() == '\u0095') {
			return true;
		} else if (event.getCharacter() == '\n' && Director.isTrackpadEnabled()) {
			//report the key as a trackball press followed by a release
			TrackballEvent tevent = new TrackballEvent(1, event.getTimestamp(), 16384, 0.0F, 0.0F);
			boolean handled = trackballEvent(tevent);
			tevent = new TrackballEvent(2, event.getTimestamp(), 16384, 0.0F, 0.0F);
			handled |= trackballEvent(tevent);
			return handled;
		}
		return false;
	}
	
	protected void layout() {
		super.layout();
		setupNode();
	}
	
	/**
	 * Called when the Scene is paused.
	 */
	public void pause(){}
	
	/**
	 * Relayout this Scene and any of its children
	 */
	public void relayout() {
		super.relayout();
	}
	
	/**
	 * Removes the specified {@link SceneDelegate} from this Scene.
	 * @param delegate the {@link SceneDelegate} to be removed from this Scene
	 * @return <code>true</code> if the delegate was successfully removed from this Scene, otherwise <code>false</code>
	 */
	public boolean removeDelegate(SceneDelegate delegate) {
		return delegates.removeElement(delegate);
	}
	
	/**
	 * Renders the Scene using OpenGL commands, clearing the buffers selected by {@code clearBits} first.
	 */
	public void render(GL10 gl) {
		nextUID = -1;
		
		if ((clearBits & GL10.GL_COLOR_BUFFER_BIT) != 0) {
			RGBAColor bgColor = getBackgroundColor();
			gl.glClearColor(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 0);
		}
		if (clearBits != 0) {
			gl.glClear(clearBits);
		}

		super.render(gl);
	}
	
	protected void resignKey() {
		setFocusedView(null);
	}
	
	/**
	 * Called when the Scene is resumed.
	 */
	public void resume(){}

    /**
     * Called before the scene appears.
     * @param animated - true if the scene is animating, false if not
     */
	public void sceneWillAppear(boolean animated){}
	
    /**
     * Called after the scene has appeared.
     * @param animated - true if the scene was animating, false if not
     */
	public void sceneDidAppear(boolean animated){}
	
    /**
     * Called before the scene disappears.
     * @param animated - true if the scene is animating, false if not
     */
	public void sceneWillDisappear(boolean animated){}
	
    /**
     * Called after the scene has disappeared.
     * @param animated - true if the scene was animating, false if not
     */
	public void sceneDidDisappear(boolean animated){}
	
	/**
	 * Keeps the background sprite, if any, behind the child.
	 * @see com.welronix.ui.View#sendChildToBack(com.welronix.ui.View)
	 */
	public boolean sendChildToBack(View child) {
		if (children == null) return false;
		
		int i = children.indexOf(child);
		if (i > 0) { 
			children.removeElementAt(i);
			if (bgSprite != null) {
				children.insertElementAt(child, 1);
			} else {
				children.insertElementAt(child, 0);
			}
			return true;
		}
		return false;
	}
	
	public void sendDelegateToBottom(SceneDelegate delegate) {
		if (delegates.removeElement(delegate)) {
			delegates.insertElementAt(delegate, 0);
		}
	}
	
	public void setFocusedView(View focusedNode) {
		if (focusedNode == null || focusedNode.isFocusable()) {
			if (this.focusedView != null) {
				this.focusedView.setFocusedInternal(false);
			}
			this.focusedView = focusedNode;
			if (this.focusedView != null) {
				this.focusedView.setFocusedInternal(true);
			}
		}
	}
	
	/**
	 * Takes an existing {@link SceneDelegate} and replace it with another in the list of delegates.
	 * @param delegate the delegate already in the Scene
	 * @param newDelegate the delegate to replace {@code delegate}
	 * @return {@code true} if {@code delegate} was successfully removed from the Scene and {@code newDelegate} was successfully added.
	 */
	public boolean swapDelegate(SceneDelegate delegate, SceneDelegate newDelegate) {
		int i = delegates.indexOf(delegate);
		if (i == -1) {
			return false;
		} else {
			delegates.setElementAt(newDelegate, i);
			return true;
		}
	}
	
	/**
	 * A touch event has happened. 
	 * It is ignored if {@link View#isInteractionEnabled()} is false, unless it ends touches that already have a touched node.
	 * The event is offered to the Scene itself, then to each {@link SceneDelegate}, then to the children hit by the touches;
	 * touches that remain unhandled are sent to the delegates as unhandled touches.
	 * The order in which {@link SceneDelegate}s are notified is the opposite of the order in which they were added to the Scene.
	 * @see com.welronix.ui.View#touchEvent(com.welronix.ui.event.TouchEvent.Touch[], com.welronix.ui.event.TouchEvent)
	 */
	public boolean touchEvent(TouchEvent.Touch[] touches, TouchEvent event) {
		if (!shouldProcessTouchEvent(touches,event)) return false;
		
		if (super.touchEvent(touches, event)) return true;

		if (delegateTouchEvent(touches, event)) {
			return true;
		}
		
		processRemovedTouchedNodes(touches, event);
		
		int type = event.getType();
		
		Hashtable relevantTouches = new Hashtable();
		Vector assignedTouches = null;
		
		int offsetX = getX() - (int) (getAnchorPoint().getXf() * getWidth());
		int offsetY = getY() - (int) (getAnchorPoint().getYf() * getHeight());

		for (int i = 0; i < touches.length; i++) {
			View touchedView = (View) touches[i].getTouchedNode();
			if (type != 0 && touchedView != null) {
				queueTouch(relevantTouches,touches[i],touchedView);
				
				if ((type == 1 || type == 3) && touchedView == focusedView) {
					setFocusedView(null);
				}
				continue;
			}
			
			View hitNode = null;
			if(type != 1 && type != 3){
				Point touchLocation = touches[i].getLocation();
				hitNode = hitTest(touchLocation.getX() - offsetX, touchLocation.getY() - offsetY);
			}
			if (hitNode == null || hitNode == this) {
				if (assignedTouches == null) {
					assignedTouches = new Vector();
				}
				assignedTouches.addElement(touches[i]);
				continue;
			}
			
			if (i==0) {
				setFocusedView(hitNode);
			}
			
			touches[i].setTouchedNode(hitNode);
			queueTouch(relevantTouches,touches[i],hitNode);
		}
		
		Vector unhandledTouches = sendTouches(relevantTouches,event);
		if (assignedTouches != null) {
			if (unhandledTouches != null) {
				for (int j = 0, jlen = unhandledTouches.size(); j < jlen; j++) {
					assignedTouches.addElement(unhandledTouches.elementAt(j));
				}
			}
			unhandledTouches = assignedTouches;
		}
		
		if (unhandledTouches != null) {
			boolean handled;
			TouchEvent.Touch[] remainingTouches = new TouchEvent.Touch[unhandledTouches.size()];
			unhandledTouches.copyInto(remainingTouches);
			handled = delegateUnhandledTouchEvent(remainingTouches,event);
			if (!handled && remainingTouches.length < touches.length) {
				handled = true;
			}
			return handled;
		}
		return true;
	}
	
	/**
	 * A trackball event has happened. 
	 * It is ignored if {@link View#isInteractionEnabled()} is false, unless it is of type 2 and a view has focus.
	 * The event is offered to the Scene itself, then to each {@link SceneDelegate}, then to the focused view;
	 * if it is still unhandled it is sent to the delegates as an unhandled trackball event.
	 * The order in which {@link SceneDelegate}s are notified is the opposite of the order in which they were added to the Scene.
	 */
	public boolean trackballEvent(TrackballEvent event) {
		if (!isInteractionEnabled()) {
			if (event.getType() != 2 || focusedView == null) {
				return false;
			}
		}
		
		if (super.trackballEvent(event)) return true;
		
		IterableVector.Enumerator enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (delegate.trackballEvent(this, event)) {
				enumerator.finishEnumeration();
				return true;
			}
		}
		enumerator.finishEnumeration();
		
		if (focusedView != null && !focusedView.isDescendentOf(this)) {
			focusedView.setFocusedInternal(false);
			focusedView = null;
		}
		
		if (focusedView == null || !focusedView.isInteractionEnabled()) {
			View node = findFocusableChild();
			if (node != null) {
				Point origin = View.convertPoint(node, this, Point.POINT_ZERO);
				Rect frame = Rect.clone(node.getRect());
				frame.setPosition(origin);
				if (getRect().doesIntersect(frame)) {
					setFocusedView(node);
					return true;
				}
			}
		} else {
			if (focusedView.trackballEvent(event)) return true;
			if (event.getType() == 3) {
				View node = focusedView.nextFocus(event);
				if (node != null && node.isInteractionEnabled() && node.isDescendentOf(this)) {
					setFocusedView(node);
					return true;
				}
			}
		}
		
		return sendUnhandledTrackballEvent(event);
	}
	
	/**
	 * Updates the delegates, children and actions of the Scene.
	 */
	protected void update(float elapsedTime) {
		IterableVector.Enumerator enumerator = delegates.objectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			delegate.update(this, elapsedTime);
		}
		enumerator.finishEnumeration();
		updateChildren(elapsedTime);
		updateActions(elapsedTime);
	}
	
	
	private boolean delegateTouchEvent(TouchEvent.Touch[] touches,TouchEvent event) {
		IterableVector.Enumerator enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (!delegate.touchEvent(this, touches, event)) continue;
			
			enumerator.finishEnumeration();
			return true;
		}
		enumerator.finishEnumeration();
		return false;
	}
	
	private boolean delegateUnhandledTouchEvent(TouchEvent.Touch[] touches,TouchEvent event) {
		IterableVector.Enumerator enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (!delegate.unhandledTouchEvent(this, touches, event)) continue;
			
			enumerator.finishEnumeration();
			return true;
		}
		enumerator.finishEnumeration();
		return false;
	}
	
	private void processRemovedTouchedNodes(TouchEvent.Touch[] touches,TouchEvent event) {
		// Detach touches from nodes that are no longer part of this scene, dropping their focus.
		for (int i = 0; i < touches.length; i++) {
			Node touchedNode = touches[i].getTouchedNode();
			if (touchedNode != null && !touchedNode.isDescendentOf(this)) {
				View touchedView = (View) touchedNode;
				if (touchedView == focusedView || touchedView.isFocused()) {
					touchedView.setFocusedInternal(false);
					focusedView=null;
				}
				touches[i].setTouchedNode(null);
			}
		}
	}
	
	private void queueTouch(Hashtable relevantTouches,TouchEvent.Touch touch,View touched) {
		Vector touchesForNode = (Vector) relevantTouches.get(touched);
		if (touchesForNode == null) {
			touchesForNode = new Vector();
			relevantTouches.put(touched,touchesForNode);
		}
		touchesForNode.addElement(touch);
		
	}
	
	private Vector sendTouches(Hashtable relevantTouches, TouchEvent event) {
		Vector unhandledTouches = null;
		Enumeration kenum = relevantTouches.keys();
		while (kenum.hasMoreElements()) {
			View node = (View) kenum.nextElement();
			Vector touchesForNode = (Vector) relevantTouches.get(node);
			TouchEvent.Touch[] touchesArray = new TouchEvent.Touch[touchesForNode.size()];
			touchesForNode.copyInto(touchesArray);
			if (!node.touchEvent(touchesArray,event)) {
				if (unhandledTouches == null) {
					unhandledTouches = new Vector();
				}
				for (int i = 0; i < touchesArray.length; i++) {
					unhandledTouches.addElement(touchesArray[i]);
				}
			}
		}
		return unhandledTouches;
	}
	
	private boolean sendUnhandledTrackballEvent(TrackballEvent event) {
		IterableVector.Enumerator enumerator = delegates.reverseObjectEnumerator();
		while (enumerator.hasMoreElements()) {
			SceneDelegate delegate = (SceneDelegate) enumerator.nextElement();
			if (!delegate.unhandledTrackballEvent(this, event)) continue;
			
			enumerator.finishEnumeration();
			return true;
		}
		enumerator.finishEnumeration();
		return false;
	}
	private void setupNode(){
		LayoutDictionary styleDict = Layout.getDefaultProperties().getChildDictionary(style,false);
		LayoutDictionary defDict = Layout.getDefaultProperties().getChildDictionary("ui.Scene",true).getMergedDictionary(styleDict);
		backgroundImageName = defDict.getString("backgroundImageName");
		backgroundImageOffset = defDict.getPoint("backgroundImageOffset",0,0);
		backgroundImageAnchor = defDict.getAlignment("backgroundImageAnchor");
		if(backgroundImageName!=null){
			Texture2D bgImage = Texture2D.createTextureFromFile(backgroundImageName);
			Point position = AnchorAlignment.align(new Size.Int(bgImage.getWidth(),bgImage.getHeight()),getSize(),backgroundImageAnchor);
			position.offset(backgroundImageOffset);
			if (bgImage.getWidth() == getWidth() && bgImage.getHeight() == getHeight() && position.getX() == 0 && position.getY() == 0) {
				texture = bgImage;
				if (bgSprite != null) {
					removeChild(bgSprite);
					bgSprite = null;
				}
			} else {
				texture = null;
				if (bgSprite == null) {
					bgSprite = new Sprite();
					insertChild(bgSprite, 0);
				}
				bgSprite.setPosition(position);
				bgSprite.setImage(bgImage);
			}
		}else{
			if (bgSprite != null) {
				removeChild(bgSprite);
				bgSprite = null;
			}
		}
	}
	
	private boolean shouldProcessTouchEvent(TouchEvent.Touch[] touches,TouchEvent event){
		if(event.getType()==TouchEvent.UP){
			for(int i = 0;i<touches.length;i++){
				if(touches[i].getTouchedNode()!=null)return true;
			}
		}
		return isInteractionEnabled();
	}
}
