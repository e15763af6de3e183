package com.welronix.ui;

import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.interfaces.Movable;
import com.welronix.ui.interfaces.Rotatable;
import com.welronix.ui.interfaces.Scalable;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base view class; it is not android.view.View.
 */
public class View extends AbstractRenderableNode implements Movable, Scalable, Rotatable
{
	private OpenGLState stateChange;
	private Rect.Int clipRect;
	private boolean clippingEnabled;
	protected RGBAColor backgroundColor;
	private float width, height;
	private float x, y;
	private Insets.Int clickInsets;
	private Point.Float anchorPoint = TOP_LEFT_ANCHOR;
	private static final Point.Float TOP_LEFT_ANCHOR = new Point.Float();
	private Point myTempPoint;
	private float rotation, scaleX =1,scaleY=1;
	private boolean focusable;
	private boolean focused;
	private View[] overrideFocus=new View[4];
	public int tag;
	private static Rect tmpRect = new Rect.Int(0,0,0,0);

	public View() {
		this((Rect) null);
	}

	public View(Point point) {
		this((Rect) null);
		setPosition(point);
	}

	/**
	 * @param rect
	 *            the frame of the view, or null to fill the screen
	 */
	public View(Rect rect) {
		// A null rect gives a frame filling the screen.
		if (rect == null) {
			setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		} else {
			setRect(rect);
		}
	}

	public void addChild(View view) {
		addChildNode(view);
	}
	public boolean bringChildToFront(View view) {
		return super.bringChildToFront(view);
	}
	private static Point tempPoint = new Point.Float();
	private final static Rect.Int tempRect = new Rect.Int();

	/**
	 * Convert point from a view's local coordinates to a target view's
	 * coordinates.
	 * 
	 * @param from
	 *            The original view
	 * @param to
	 *            The view to which to convert
	 * @param point
	 *            The point to convert. This point is not modified; a new point
	 *            is created for the converted position.
	 * @return the converted point, or null if either view is null or the
	 *         views share no common ancestor
	 */
	public static Point convertPoint(View from, View to, Point point) {
		// Works on a clone, so the caller's point is never changed.
		return internalConvertPoint(from, to, (Point)point.clone());
	}

	/**
	 * Convert point from a view's local coordinates to a target view's
	 * coordinates.
	 * 
	 * @param from
	 *            The original view
	 * @param to
	 *            The view to which to convert
	 * @param point
	 *            The point to convert. This point is not modified.
	 * @param result
	 *            The point which will be set to the converted position. This
	 *            point may be the same point as the point parameter.
	 * @return the converted point, or null if either view is null or the
	 *         views share no common ancestor
	 */
	public static Point convertPoint(View from, View to, Point point, Point result) {
		// result may be the same object as point, so it is copied before conversion.
		result.set(point);
		return internalConvertPoint(from, to, result);
	}

	/**
	 * Convert a Rect from a View's local coordinates to a target view coordinates
	 * @param from
	 * @param to
	 * @param rect
	 * @return a new Rect in the to coordinate space that matches the rect that was passed in,
	 *         or null if the conversion is not possible
	 */
	public static Rect convertRect(View from, View to, Rect rect) {
	    return convertRect(from, to, rect, new Rect.Float());
	}

	/**
	 * Convert a Rect coordinates from a View's local coordinates to a target view coordinates.
	 * The result is stored in the result parameter and returned from this function
	 * @param from
	 * @param to
	 * @param rect
	 * @param result
	 * @return the result parameter, or null if the conversion is not possible
	 */
	public static Rect convertRect(View from, View to, Rect rect, Rect result) {
		// Only the origin is converted; width and height are copied unchanged, so rotation and
		// scale are not applied. Uses the static tempPoint.
		tempPoint.set(rect.getXf(), rect.getYf());
		Point spot = internalConvertPoint(from, to, tempPoint);
		if ( spot != null ) {
			result.setPosition(spot);
			result.setWidth(rect.getWidthf());
			result.setHeight(rect.getHeightf());
			return result;
		}
		return null;
	}

	/**
	 * Private helper method for convertPoint()
	 */
	private static Point internalConvertPoint(View from, View to, Point point) {
		if (from == null || to == null) {
			return null;
		}
		if (from == to) {
			return point;
		}

		point.offset(from.getRectX(), from.getRectY());
		if (internalConvertPoint(from.getSuperView(), to, point) != null) {
			return point;
		}
		point.offset(-from.getRectX(), -from.getRectY());

		point.offset(-to.getRectX(), -to.getRectY());
		if (internalConvertPoint(from, to.getSuperView(), point) != null) {
			return point;
		}
		point.offset(to.getRectX(), to.getRectY());

		return null;
	}
	
    /**
     * Returns whether or not a test node (possible result of focus move) is in
     * the correct direction of a require node (candidate to focus to).
     * The centers of both rectangles are compared along the direction of the
     * move; overlap on the other axis decides between horizontal and vertical
     * neighbours.
     *
     * @param requireNode
     * @param testNode
     * @param dx
     * @param dy
     * @return whether or not the test node is in the correct direction of the require node
     */
    protected static boolean isNodeInDirectionOfTestNode(View requireNode, View testNode, int dx, int dy)
    {
    	// Writes into the shared static tmpRect, which resetClipRect also uses. Both compared
    	// rects end up in testNode's superview coordinates. Centers use integer halves.
    	convertRect(requireNode.getSuperView(), testNode.getSuperView(), requireNode.getRect(), tmpRect);
		Rect fromRect = testNode.getRect();

		int deltaX = tmpRect.getX() + tmpRect.getWidth()/2 - (fromRect.getX() + fromRect.getWidth()/2);
		int deltaY = tmpRect.getY() + tmpRect.getHeight()/2 - (fromRect.getY() + fromRect.getHeight()/2);

		boolean widthOverlap = Math.min(fromRect.rightEdge(), tmpRect.rightEdge()) - Math.max(fromRect.getX(), tmpRect.getX()) > 0;
		boolean heightOverlap = Math.min(fromRect.bottomEdge(), tmpRect.bottomEdge()) - Math.max(fromRect.getY(), tmpRect.getY()) > 0;

		// A horizontal move accepts a candidate on the right side if it shares rows with the
		// origin. Otherwise it needs no shared columns and must be farther off in x than in y.
		// Vertical moves mirror this. With dx = 1, a candidate 50 right and 10 down with
		// overlapping rows passes; one 10 right and 50 down with no overlap fails.
		if (Math.abs(dx) > Math.abs(dy)) {
			return (deltaX != 0) && (deltaX > 0) == (dx > 0) && (heightOverlap || (!widthOverlap && Math.abs(deltaX) > Math.abs(deltaY)));
		} else {
			return (deltaY != 0) && (deltaY > 0) == (dy > 0) && (widthOverlap || (!heightOverlap && Math.abs(deltaX) < Math.abs(deltaY)));
		}
    }

	/**
	 * The clip rect is converted to scene coordinates each frame. When the view has no scene, the
	 * previous scissor rect is kept. Name 2 must match the one removed in setClippingEnabled.
	 */
	private void resetClipRect() {
		Rect r = convertRect(this, getScene(), clipRect, tmpRect);
		if ( r != null ) {
			if ( stateChange == null ) {
				stateChange = new OpenGLState();
			}
			// 2 names the scissor state change
			OpenGLState.ScissorChanger changer = (OpenGLState.ScissorChanger)stateChange.getStateChangeForName(2); 
			if ( changer == null ) {
				changer = new OpenGLState.ScissorChanger(r,true,false);
				stateChange.addStateChange(changer);
			} else {
				changer.setRect(r);
			}
		}
	}

	/**
	 * Indices 0, 1, 4 and 5 of t receive the scale and rotation terms; 12 and 13 receive the
	 * offset that keeps the anchor point at (x, y). With no rotation, width 100, anchor x 0.5, x
	 * 200 and scaleX 2, t[12] = 200 - 50*2 = 100, so local x 50 lands at 100 + 50*2 = 200.
	 */
	private void resetRotationAndScaling() {
		if ( rotation == 0 ) {
			t[0] = this.scaleX;
			t[1] = 0;
			t[4] = 0;
			t[5] = this.scaleY;
			float oldx = this.width*this.anchorPoint.x;
			float oldy = this.height*this.anchorPoint.y;
			t[12] = this.x - oldx*this.scaleX;
			t[13] = this.y - oldy*this.scaleY;
		} else {
			float cost = (float)Math.cos(this.rotation);
			float sint = (float)Math.sin(this.rotation);
			float oldx = this.width*this.anchorPoint.x;
			float oldy = this.height*this.anchorPoint.y;
			t[0] = cost*this.scaleX;
			t[1] = sint*this.scaleX;
			t[4] = -sint*this.scaleY;
			t[5] = cost*this.scaleY;
			t[12] = this.x + oldy*sint*this.scaleY - oldx*cost*this.scaleX;
			t[13] = this.y - oldx*sint*this.scaleX - oldy*cost*this.scaleY;
		}
	}

	protected void focusChanged(boolean focused) {
		setFocusedNode(this, focused);
	}

	public Point.Float getAnchorPoint() {
		// Copy on first access so the shared static default is never mutated. The returned point
		// is live; changing it does not update x, y or t.
		if ( this.anchorPoint == TOP_LEFT_ANCHOR ) {
			// Don't allow changes to TOP_LEFT_ANCHOR
			this.anchorPoint = new Point.Float();
		}
		return this.anchorPoint;
	}

	public float getAnchorX() {
		return this.anchorPoint.x;
	}

	public float getAnchorY() {
		return this.anchorPoint.y;
	}

	/**
	 * @return the backgroundColor
	 */
	public RGBAColor getBackgroundColor() {
		return backgroundColor;
	}

	public View getChildAt(int index) {
		return (View)getNodeAt(index);
	}

	/**
	 * @return the clickAreaPadding
	 */
	public Insets.Int getClickAreaPadding() {
		return clickInsets;
	}

	/**
	 * @return the clipRect
	 */
	public Rect getClipRect() {
		return clipRect;
	}

	public int getHeight() {
		return (int)height;
	}

	public float getHeightf() {
		return this.height;
	}

	/**
	 * Get the override focus view for a given direction
	 *
	 * @param dx
	 *            Amount of X change. either this or dy must be non-zero
	 * @param dy
	 *            Amount of Y change. either this or dx must be non-zero
	 * @return The next focus view for a given direction, if there's no
	 *         override, return null
	 */
	public View getNextFocusOverride(int dx, int dy) {
		if ( dy > 0 ) {
			return overrideFocus[0];
		} else if ( dy < 0 ) {
			return overrideFocus[1];
		} else if ( dx < 0 ) {
			return overrideFocus[2];
		} else if ( dx > 0 ) {
			return overrideFocus[3];
		}
		return null;
	}

	@Override
	public Point getPosition() {
		return new Point.Float(this.x, this.y);
	}

	public Rect getRect() {
		return new Rect.Float(this.x - this.anchorPoint.x * this.width,
				this.y - this.anchorPoint.y * this.height, this.width, this.height);
	}

	public void getRect(Rect result) {
		result.set(this.x - this.anchorPoint.x * this.width, this.y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	public int getRectX() {
		return (int)(this.x - this.anchorPoint.x * this.width);
	}

	public float getRectXf() {
		return this.x - this.anchorPoint.x * this.width;
	}

	public int getRectY() {
		return (int)(this.y - this.anchorPoint.y * this.height);
	}

	public float getRectYf() {
		return this.y - this.anchorPoint.y * this.height;
	}

	@Override
	public float getRotation() {
		return this.rotation;
	}

	@Override
	public float getScaleX() {
		return this.scaleX;
	}

	@Override
	public float getScaleY() {
		return this.scaleY;
	}

	public Scene getScene() {
		// Starts with this view, so a Scene returns itself.
		Node scene = this;
		while (scene != null && !(scene instanceof Scene)) {
			scene = scene.getParentNode();
		}
		return (Scene)scene;
	}

	public Size getSize() {
		return new Size.Float(this.width, this.height);
	}
	public View getSuperView() {
		Node parent = this.getParentNode();
		if (parent instanceof View) {
			return (View)parent;
		} else
			return null;
	}

	public int getWidth() {
		return (int)width;
	}

	public float getWidthf() {
		return this.width;
	}

	@Override
	public int getX() {
		return (int) x;
	}

	public float getXf() {
		return this.x;
	}

	@Override
	public int getY() {
		return (int) y;
	}

	public float getYf() {
		return this.y;
	}

	/**
	 * x and y are in the superview's coordinates and are shifted to local ones before recursing.
	 * Later children are tested first, so the last matching child wins over earlier siblings.
	 * tempRect is read only before recursion, so children reusing it do no harm.
	 */
	public View hitTest(float x, float y) {
		getRect(tempRect);
		Insets.Int pad = getClickAreaPadding();
		if (pad != null) {
			tempRect.y -= pad.top;
			tempRect.h += pad.top + pad.bottom;
			tempRect.x -= pad.left;
			tempRect.w += pad.left + pad.right;
		}
		if (isInteractionEnabled() && tempRect.contains(x, y)) {
			x -= getRectXf();
			y -= getRectYf();
			Vector childNodes = getChildrenNodes();
			for (int i = childNodes.size() - 1; i >= 0; i--) {
				View child = (View) children.elementAt(i);
				View event = child.hitTest(x, y);
				if (event != null) {
					return event;
				}
			}
			return this;
		}
		return null;
	}

	public void insertChild(View view, int index) {
		insertChildNode(view, index);
	}

	/**
	 * Is any part of this View within its parents bounds?
	 * 
	 * @return true if * any* part of this View is inside its parent
	 */
	public boolean insideParent() {
		// A view with no superview is never inside. Only the frame's near edges are tested against
		// the parent's size.
		Rect frame = getRect();
		if (frame.bottomEdge() > 0 && frame.rightEdge() >= 0) {
			View parent = getSuperView();
			if (parent == null) {
				return false;
			} else {
				Size parentSize = parent.getSize();
				boolean insideParent = (frame.getX() < parentSize.getWidth()
						&& frame.getY() < parentSize.getHeight());
				return insideParent;
			}
		}
		return false;
	}

	protected void invalidate() {
		try {
			// Thrown and caught only to capture a stack trace for the log.
			throw new Throwable(); 
		} catch (Throwable e) {
			System.err.println("You have called \"invalidate()\" in the OpenGL/VG libraries.");
			System.err.println("You should never do that. Invalidate should not be called from shared classes.");
			e.printStackTrace();
		}
	}

	/**
	 * @return the clippingEnabled
	 */
	public boolean isClippingEnabled() {
		return clippingEnabled;
	}

	public boolean isFocusable() {
		// Views that are hidden or not interactive are never focusable.
		return focusable && isInteractionEnabled();
	}

	public boolean isFocused() {
		return focused;
	}

	@Override
	public boolean isInteractionEnabled() {
		return isVisible() && super.isInteractionEnabled();
	}

	public View nextFocus(TrackballEvent event) {
		if (parent == null)
			return null;
		View answer = null;
		int dx = event.getDX();
		int dy = event.getDY();
		View override = getNextFocusOverride(dx, dy);
		if (override != null) {
			answer = override.findClosest(this, dx, dy, false);
			if (answer != null) {
				return answer;
			}
		}

		// if there's no override, start from this

		return getSuperView().nextFocus(event, this, this);
	}

	/**
	 * Searches this view's children for the nearest candidate in the move direction, measuring
	 * between centers in this view's coordinates. It then climbs one level at a time, passing this
	 * as fromNode. The parent then skips the subtree already searched.
	 */
	protected View nextFocus(TrackballEvent event, View requiringView,
			Node fromNode) {
		View answer = null;
		boolean isDescendant = requiringView.isDescendentOf(this);
		// When the requiring view is outside this subtree, this view's override wins before its
		// children are searched. For a descendant, the override is tried only after the children
		// find nothing.
		if (!isDescendant) {
			answer = getNextFocusOverrideInternal(event, requiringView);
			if (answer != null) {
				return answer;
			}
		}

		int dx = event.getDX();
		int dy = event.getDY();
		Vector childNodes = getChildrenNodes();

		int n = childNodes.size();
		float dist = Float.MAX_VALUE;
		tempPoint.set(requiringView.getWidth() / 2, requiringView.getHeight() / 2);
		// Kept per instance because the findClosest calls below reuse the static tempPoint and
		// would overwrite a shared value.
		if (myTempPoint == null) {
			myTempPoint = new Point.Float();
		}
		convertPoint(requiringView, this, tempPoint, myTempPoint);

		for (int i = 0; i < n; i++) {
			View child = (View) childNodes.elementAt(i);
			boolean canCheck = child.isInteractionEnabled();
			if (canCheck) {
				if (child != fromNode) {
					if (isNodeInDirectionOfTestNode(child, requiringView, dx, dy)) {
						View iBest = child
								.findClosest(requiringView, dx, dy, false);
						if (iBest != null) {
							tempPoint.set(iBest.getWidth() / 2, iBest
									.getHeight() / 2);
							convertPoint(iBest, this, tempPoint, tempPoint);
							float iDist = tempPoint.distance(myTempPoint);
							if (iDist < dist) {
								dist = iDist;
								answer = iBest;
							}
						}
					}
				}
			}
		}
		if (answer == null && requiringView.isDescendentOf(this)) {
			answer = getNextFocusOverrideInternal(event, requiringView);
		}
		if (answer == null && this.getSuperView() != null) {
			answer = this.getSuperView().nextFocus(event, requiringView, this);
		}

		return answer;
	}

	/**
	 * Try to find a focus that we can move to from a particular view (child)
	 *
	 * @param event
	 *            The trackball event that triggered this focus.
	 * @param view
	 *            the view we're trying to move focus from, e.g. the currently
	 *            focused view
	 * @return the view we should move focus to, or null if none.
	 */
	private View getNextFocusOverrideInternal(TrackballEvent event, View view) {
		int dx = event.getDX();
		int dy = event.getDY();
		View override = getNextFocusOverride(dx, dy);
		if (override != null) {
			View answer = override.findClosest(view, dx, dy, false);
			if ( answer == null ) {
				answer = override.findClosest(view, dx, dy, true);
			}
			if (answer != null) {
				return answer;
			}
			return override.nextFocus(event, view, this);
		}
		return null;
	}

	/**
	 * @return the first focusable view in this view's subtree, children first,
	 *         or null if there is none
	 */
	public View findFocusableChild() {
		if (!isInteractionEnabled())
			return null;
		Vector childNodes = getChildrenNodes();
		int n = childNodes.size();
		for (int i = 0; i < n; i++) {
			View child = (View) childNodes.elementAt(i);
			View iBest = child.findFocusableChild();
			if (iBest != null) {
				return iBest;
			}
		}
		if (focusable) {
			return this;
		} else {
			return null;
		}

	}

	/**
	 * Using the closest and strongest matches, find a focus view that is most
	 * in the correct direction
	 * 
	 * @param origin
	 *            Origin View
	 * @param dx
	 *            Amount of X change. either this or dy must be non-zero
	 * @param dy
	 *            Amount of Y change. either this or dx must be non-zero
	 * @param forceAdjacent
	 *            Accept candidates regardless of their direction
	 * @return The best match
	 */
	public View findClosest(View origin, int dx, int dy, boolean forceAdjacent) {
		if ( !isInteractionEnabled() ) {
			return null;
		} else if ( isFocusable() ) {
			return this;
		}

		View answer = null;
		if (myTempPoint == null) {
			myTempPoint = new Point.Float();
		}
		myTempPoint.set(origin.getWidth() / 2, origin.getHeight() / 2);

		float dist = Float.MAX_VALUE;
		
		Vector childNodes = getChildrenNodes();
		int n = childNodes.size();
		for (int i = 0; i < n; i++) {
			View child = (View) childNodes.elementAt(i);
			View iBest = child.findClosest(origin, dx, dy, forceAdjacent);
			if ( iBest == null )
				continue;

			boolean hit = false;

			if(forceAdjacent) {
				hit = true;
			} else {
				// Only accept candidates that lie in the requested direction
				hit = isNodeInDirectionOfTestNode(iBest, origin, dx, dy);
			}

			if ( hit ) {
				tempPoint.set(iBest.getWidth() / 2, iBest.getHeight() / 2);
				convertPoint(iBest, origin, tempPoint, tempPoint);
				float iDist = tempPoint.distance(myTempPoint);
				if ( iDist < dist ) {
					dist = iDist;
					answer = iBest;
				}
			}
		}
		return answer;
	}

	/**
	 * Renders this view, applying its clip rect when clipping is enabled
	 */
	@Override
	public void render(GL10 gl) {
		if ( visible ) {
			// Captured once so the pop always matches the push, even if clipping is toggled during
			// super.render.
			boolean clipping = this.clippingEnabled;
			OpenGLStateStack stack = null;
			if ( clipping ) {
				resetClipRect();
				stack = Director.getStateStack();
				stack.push(gl, stateChange);
			}

			super.render(gl);

			if ( clipping ) {
				stack.popState(gl);
			}
		}
	}

	public boolean sendChildToBack(View view) {
		return super.sendChildToBack(view);
	}

	/**
	 * @param x
	 *            the point x where the view should rotate and scale around
	 * @param y
	 *            the point y where the view should rotate and scale around
	 */
	public void setAnchorPoint(float x, float y) {
		if ( this.anchorPoint == TOP_LEFT_ANCHOR ) {
			this.anchorPoint = new Point.Float(x, y);
		} else {
			this.anchorPoint.set(x, y);
		}
		float oldx = this.width*this.anchorPoint.x;
		float oldy = this.height*this.anchorPoint.y;
		// The rect stays put and only the stored anchor position moves. t still matches the
		// unchanged frame, so it is not rebuilt. With no rotation, scale 1, origin 0 and width
		// 100, anchor x 0.5 gives x = 50.
		this.x = t[0]*oldx + t[4]*oldy + t[12];
		this.y = t[1]*oldx + t[5]*oldy + t[13];
	}

	/**
	 * @param point
	 *            the point x and y where the view should rotate and scale
	 *            around
	 */
	public void setAnchorPoint(Point point) {
		this.setAnchorPoint(point.getXf(), point.getYf());
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	public void setBackgroundColor(RGBAColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Set clickable area padding
	 * @param right
	 * @param bottom
	 * @param left
	 * @param top
	 */
	public void setClickAreaPadding(int right, int bottom, int left, int top) {
		if (clickInsets == null) {
			if ((right == 0) && (bottom == 0) && (left == 0) && (top == 0))
				return;
			clickInsets = new Insets.Int();
		}
		clickInsets.set(left, top, right, bottom);
	}

	public void setClipRect(int x, int y, int w, int h) {
		if ( clipRect == null ) {
			clipRect = new Rect.Int();
		}
		clipRect.set(x, y, w, h);
	}

	public void setClipRect(Rect r) {
		if ( r != null ) {
			this.setClipRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		} else {
			// A null rect also turns clipping off.
			clipRect = null;
			this.setClippingEnabled(false);
		}
	}

	/**
	 * Sets the clip rect to be the size of its superview.
	 */
	public void setClipRectFillParent() {
		View parent = this.getSuperView();
		// Requires a superview; the clip size is the parent's size.
		this.setClipRect(-getRectX(), -getRectY(), parent.getWidth(), parent.getHeight());
	}

	/**
	 * @param clippingEnabled
	 *            the clippingEnabled to set
	 */
	public void setClippingEnabled(boolean clippingEnabled) {
		if ( this.clippingEnabled != clippingEnabled ) {
			this.clippingEnabled = clippingEnabled;
			if ( !clippingEnabled ) {
				if ( stateChange != null ) {
					stateChange.removeStateChangeNamed(2);
				}
			} else if ( clipRect == null ) {
				clipRect = new Rect.Int(0,0, this.getWidth(), this.getHeight());
			}
		}
	}

	/**
	 * @param focusable the focusable to set
	 */
	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	/**
	 * sets whether the view is focused or not.
	 * Does not do any relay, this view is definitely being set
	 */
	void setFocusedInternal(boolean focused) {
		this.focused = focused;
		focusChanged(focused);
	}

	/**
	 * @param height
	 *            the height to set this view's frame, this retains the anchor
	 *            point of the view and adjusts the origin as needed
	 */
	public void setHeight(float height) {
		// Keeps the anchor position fixed while the size changes. With anchor y 0.5, y 100 and
		// height 40, the origin becomes 100 - 20 = 80.
		this.setRect(this.x - this.anchorPoint.x * this.width, this.y - this.anchorPoint.y
				* height, this.width, height);
	}

	public void setHeight(int height) {
		this.setRect(this.x - this.anchorPoint.x * this.width, this.y - this.anchorPoint.y
				* height, this.width, height);
	}

	/**
	 * Sets the next focus override for a given direction
	 *
	 * @param dx
	 *            Amount of X change. exactly one of dx and dy must be non-zero
	 * @param dy
	 *            Amount of Y change. exactly one of dx and dy must be non-zero
	 * @param next
	 *            The next focus, null to remove override
	 */
	public void setNextFocusOverride(int dx, int dy, View next) {
		// Throws unless exactly one of dx and dy is non-zero.
		if ( (dx != 0 && dy != 0) || (dx == 0 && dy == 0) ) {
			throw new IllegalArgumentException("Exactly one of dx and dy must be non-zero");
		}
		if (dy > 0) {
			overrideFocus[0] = next;
		} else if (dy < 0) {
			overrideFocus[1] = next;
		} else if (dx < 0) {
			overrideFocus[2] = next;
		} else if (dx > 0) {
			overrideFocus[3] = next;
		}
	}

	@Override
	public void setPosition(float x, float y) {
		this.setRect(x - this.anchorPoint.x * this.width, y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	@Override
	public void setPosition(int x, int y) {
		this.setRect(x - this.anchorPoint.x * this.width, y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	@Override
	public void setPosition(Point p) {
		this.setRect(p.getXf() - this.anchorPoint.x * this.width,
				p.getYf() - this.anchorPoint.y * this.height, this.width,
				this.height);
	}

	/**
	 * x and y hold the anchor position, not the origin. With anchor x 0.5, origin 10 and width
	 * 100, x becomes 60.
	 */
	public void setRect(float x, float y, float width, float height) {
		this.x = x + this.anchorPoint.x * width;
		this.y = y + this.anchorPoint.y * height;

		this.width = width;
		this.height = height;
		resetRotationAndScaling();
	}

	public void setRect(int x, int y, int width, int height) {
		this.x = x + this.anchorPoint.x * width;
		this.y = y + this.anchorPoint.y * height;

		this.width = width;
		this.height = height;
		resetRotationAndScaling();
	}

	/**
	 * Width and height are read as ints, so a fractional size is truncated here.
	 */
	public void setRect(Rect theRect) {
		this.x = theRect.getXf() + this.anchorPoint.x * theRect.getWidth();
		this.y = theRect.getYf() + this.anchorPoint.y * theRect.getHeight();

		this.width = theRect.getWidth();
		this.height = theRect.getHeight();
		resetRotationAndScaling();
	}

	/**
	 * @param rotation
	 *            the rotation to set in radians
	 */
	@Override
	public void setRotation(float rotation) {
		// Rebuilds t only when the rotation actually changes.
		if ( this.rotation != rotation ) {
			this.rotation = rotation;
			resetRotationAndScaling();
		}
	}

	/**
	 * @param scale
	 *            the scaling factor for both x and y points
	 */
	@Override
	public void setScale(float scale) {
		this.scaleX = scale;
		this.scaleY = scale;
		resetRotationAndScaling();
	}

	/**
	 * @param scaleX the scaleX to set
	 * @param scaleY the scaleY to set
	 */
	@Override
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		resetRotationAndScaling();
	}
	
	/**
	 * @param scaleX the scaleX to set
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
		resetRotationAndScaling();
	}

	/**
	 * @param scaleY the scaleY to set
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
		resetRotationAndScaling();
	}
	
	public void setSize(Size s) {
		this.setRect(this.x - this.anchorPoint.x * s.getWidthf(),
				this.y - this.anchorPoint.y * s.getHeightf(), s.getWidthf(),
				s.getHeightf());
	}

	public void setSize(float width, float height) {
		this.setRect(this.x - this.anchorPoint.x * width, this.y - this.anchorPoint.y
				* height, width, height);
	}

	public void setSize(int width, int height) {
		this.setRect(this.x - this.anchorPoint.x * width, this.y - this.anchorPoint.y
				* height, width, height);
	}

	/**
	 * @param width
	 *            the width to set this view's frame, this retains the anchor
	 *            point of the view and adjusts the origin as needed
	 */
	public void setWidth(float width) {
		this.setRect(this.x - this.anchorPoint.x * width, this.y - this.anchorPoint.y
				* this.height, width, this.height);
	}

	public void setWidth(int width) {
		this.setRect(this.x - this.anchorPoint.x * width, this.y - this.anchorPoint.y
				* this.height, width, this.height);
	}

	/**
	 * @param x
	 *            the anchor x to set this view's frame to, this retains the
	 *            width and height and adjust the origin
	 */
	@Override
	public void setX(float x) {
		this.setRect(x - this.anchorPoint.x * this.width, this.y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	@Override
	public void setX(int x) {
		this.setRect(x - this.anchorPoint.x * this.width, this.y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	/**
	 * @param y
	 *            the anchor y to set this view's frame to, this retains the
	 *            width and height and adjust the origin
	 */
	@Override
	public void setY(float y) {
		this.setRect(this.x - this.anchorPoint.x * this.width, y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	@Override
	public void setY(int y) {
		this.setRect(this.x - this.anchorPoint.x * this.width, y - this.anchorPoint.y
				* this.height, this.width, this.height);
	}

	public void sizeToFit() {
		int n = getChildrenNodes().size();

		Rect unionRect = new Rect.Int(0, 0, 0, 0);
		Vector childNodes = getChildrenNodes();
		for (int i = 0; i < n; i++) {
			View child = (View) childNodes.elementAt(i);
			unionRect.union(child.getRect());
		}
		// A union starting left of 0 has its width cut to the part right of 0. Union x -20 and
		// width 100 give width 80.
		if (unionRect.getX() < 0) {
			unionRect.setWidth(unionRect.getWidth() + unionRect.getX());
		}
		if (unionRect.getY() < 0) {
			unionRect.setHeight(unionRect.getHeight() + unionRect.getY());
		}
		// setSize keeps the anchor position, so the origin may shift when the anchor is not
		// top-left.
		this.setSize(unionRect.getWidth(), unionRect.getHeight());
	}

	protected void viewSetFocusedInternal(View view, boolean focused) {
		view.setFocusedInternal(focused);
	}

	private static ShortBuffer UNIT_TEXTURE_COORDINATE_BUFFER;
	static {
		// 4 texture coordinates of 2 shorts each = 16 bytes. GL pointer calls need a direct buffer
		// in native order.
		ByteBuffer b = ByteBuffer.allocateDirect(8*2);
		b.order(ByteOrder.nativeOrder());
		UNIT_TEXTURE_COORDINATE_BUFFER = b.asShortBuffer();
		short t[] = { 0,0, 0,1, 1,0, 1,1 };
		UNIT_TEXTURE_COORDINATE_BUFFER.put(t);
		UNIT_TEXTURE_COORDINATE_BUFFER.rewind();
	}
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	@Override
	protected void doRender(GL10 gl) {
		if (backgroundColor != null || texture != null) {
			// The texture coordinate array is disabled only for color-only drawing and re-enabled
			// at the end, leaving it enabled for later drawing.
			if ( texture == null ) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			} else {
				gl.glTexCoordPointer(2, GL10.GL_SHORT, 0, UNIT_TEXTURE_COORDINATE_BUFFER);
			}

			if ( vertices == null ) {
		        vertices=new float[8];

		        ByteBuffer b = ByteBuffer.allocateDirect(vertices.length*4);
		        b.order(ByteOrder.nativeOrder());
		        vertexBuffer = b.asFloatBuffer();
			}
	        // Entries 0, 1, 2 and 5 stay 0 from allocation. That gives corners (0,0), (0,h),
	        // (w,0), (w,h), the order the triangle strip and the unit texture coordinates expect.
	        vertices[3]=height;
	        vertices[4]=width;
	        vertices[6]=width;
	        vertices[7]=height;
	        // put advances the buffer position, so it is rewound before GL reads it.
	        vertexBuffer.put(vertices);
	        vertexBuffer.rewind();
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	        
			if (backgroundColor != null) {
				// Color channels are multiplied by alpha, then by the premultiplied factors.
				float a = backgroundColor.getAlpha();
				gl.glColor4f(backgroundColor.getRed() * a * premultipliedR, backgroundColor.getGreen() *a
						* premultipliedG, backgroundColor.getBlue() * a * premultipliedB, a*premultipliedA);
			}
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			// Drawing color is reset to white afterwards unless colored is set.
			if (backgroundColor != null && !colored) {
				gl.glColor4f(1, 1, 1, 1);
			}
			if ( texture == null ) {
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}
}
