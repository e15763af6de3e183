/*
 * Scrolls a set of child views by moving the view itself inside its superview, which serves as the
 * fixed viewport, so the children's scroll offset is this view's negative position. A
 * ScrollController, built around this view, tracks page size, page counts and the target page.
 * setScrollLocation turns a fractional page location into that offset and tells listeners through
 * scrolled and pageChanged. Touches are offered to the controller first and otherwise routed to
 * the subview bound in touchToSubview. A scene delegate, installed by addDelegateToScene, chooses
 * between moving focus and scrolling on trackball moves. getVisibleRect and getScrollingRect
 * supply the viewport geometry for focus search, culling and scrollToRect; most of these methods
 * need a non-null superview.
 */
package com.welronix.ui.control;

import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TouchEvent.Touch;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.IterableVector;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class ScrollView extends View implements ScrollController.Scrollable, Node.NodeIterator {
	/**
	 * Scratch objects are static, so every ScrollView shares them; their contents hold only until
	 * the next method that writes them, and no caller may keep them.
	 */
	private static Rect tempRect = new Rect.Int();
	private static Point tempPoint = new Point.Int(0, 0);
	private static Rect tempRect2=new Rect.Int();
	
	public interface PageListener extends Listener {
		void setPage(ScrollController controller, int x, int y);
	}
	
	public interface Listener {
		void setScrollLocation(ScrollController controller, float x, float y);
	}
	
	private ScrollViewDelegate delegate;
	private ScrollController scrollController = new ScrollController(this);
	private Rect scrollRect;
	/**
	 * Set by setFocusedNode and read by the delegate's trackballMove, which does nothing while
	 * this is false.
	 */
	private boolean childHasFocus=false;
	private boolean cullRenderingOfOffScreenViews=true;
	private IterableVector listeners=new IterableVector();
	/**
	 * Reused by getVisibleRect on every call, so each caller sees the latest values rather than a
	 * private copy.
	 */
	private Rect tmpVisibleRect=new Rect.Int(0,0,0,0);

	
	public ScrollView() {
		setFocusable(true);
		touchToSubview=new Hashtable();
	}
	
	/**
	 * Binds each touch to the subview that received its DOWN, so later moves and ends reach the
	 * same view; bindings end on UP, CANCEL, a scroll takeover, or when the view leaves this
	 * hierarchy.
	 */
	private Hashtable touchToSubview;
	
	private void setViewForTouch(View v, Touch t) {
		if (v==null) {
			touchToSubview.remove(t);
		} else {
			touchToSubview.put(t,v);
		}
	}
	
	private View viewForTouch(Touch t) {
		return (View)touchToSubview.get(t);	
	}
	
	protected void setFocusedNode(Node widgetView,boolean mayUseCachedLayout) {
		// True only when the focus goes to a node other than this view and the flag argument is
		// set.
		childHasFocus=mayUseCachedLayout&&(widgetView!=this);
		
		super.setFocusedNode(widgetView,mayUseCachedLayout);
		
		if (childHasFocus&&(widgetView instanceof View)) {
			View focused=(View)widgetView;
			// Builds the focused view's rect in this view's coordinates: its size, and the
			// position of its origin after conversion, so scrollToRect can bring it fully into
			// view.
			tempRect.set(focused.getX(), focused.getY(), focused.getWidth(), focused.getHeight());
			View.convertPoint(focused, this, Point.POINT_ZERO,tempPoint);
			tempRect.setPosition(tempPoint.getX(), tempPoint.getY());

			scrollToRect(tempRect);
		}
	}
	
	private class ScrollViewDelegate extends SceneDelegateAdapter {
		private Scene myScene;
		
		/**
		 * Picks the dominant axis of the move, with ties going to vertical, and reports whether
		 * the target page can still step that way. Example: dx=3, dy=1, target page X 0 of 2 pages
		 * gives 0<1, so true.
		 */
		private boolean canScrollFromEvent(TrackballEvent event) {
			int dx = event.getDX();
			int dy = event.getDY();
			
			// we need to check if a particular scroll axis can scroll, not just dx or dy
			if (Math.abs(dx)>Math.abs(dy)) {
				return(dx>0?(scrollController.getTargetPageX()<scrollController.getPageCountX()-1):(scrollController.getTargetPageX()>0));
			} else {
				return(dy>0?(scrollController.getTargetPageY()<scrollController.getPageCountY()-1):(scrollController.getTargetPageY()>0));				
			}

		}
		
		public void removeFromScene() {
			myScene.removeDelegate(this);
		}
		
		public void setScene(Scene scene) {
			myScene=scene;
		}
		
		public boolean touchEvent(Scene scene,Touch[] touches, TouchEvent event) {
			if (isInteractionEnabled()) {
				// Events other than DOWN always reach the controller. DOWN reaches it only when the
				// first touch lands inside the viewport.
				if (event.getType()!=TouchEvent.DOWN) {
					scrollController.touchEvent(touches,event);
				} else {
					// Moves the viewport rect to the origin, putting it in the superview's own
					// coordinates to match getLocationInView(getSuperView()).
					Rect scrollRect=getSuperView().getRect();
					scrollRect.setPosition(0,0);
					if (scrollRect.contains(touches[0].getLocationInView(getSuperView()))) {
						scrollController.touchEvent(touches,event);
					}
				}
			}
			// Never reports the event as consumed, even when the controller received it.
			return false;
		}
		
		public boolean trackballMove(Scene scene,TrackballEvent event) {
			
			// Acts only while a child of this view holds focus; when this view has focus,
			// trackballEvent handles the move instead.
			if (!childHasFocus) return false;
			if (!isInteractionEnabled()) return false;
			
			View sceneFocused=scene.getFocusedView();

			
			// The focused view gets the first chance to use the move itself.
			if (sceneFocused.isInteractionEnabled()) {					
				if (sceneFocused.trackballEvent(event)) {
					return true;
				}
			}
				
			Rect scrollingRect=getScrollingRect();
			// get rect of sceneFocused view in our coordinate space
			convertRect(sceneFocused.getSuperView(), ScrollView.this, sceneFocused.getRect(), tempRect);
						
			if (!scrollingRect.doesIntersect(tempRect)) {
				// we've scrolled ourselves...hand focus to ourselves
				scene.setFocusedView(ScrollView.this);
				// and pass the trackball event along to crawl the hierarchy
				return false;
			} 
						
			View goal=sceneFocused.nextFocus(event);
			if (goal!=null) {
				
				// A goal outside this view only takes focus when this view cannot scroll further
				// that way; otherwise focus comes here so the next move scrolls.
				if (!goal.isDescendentOf(ScrollView.this)&&canScrollFromEvent(event)) {
					// if we have a scrollable content size in the direction of this event, then give focus to ourselves
					// to allow scrolling
					scene.setFocusedView(ScrollView.this);
				} else {
					// this isn't in the direction of a scrollable view
					
					convertRect(goal.getSuperView(), ScrollView.this, goal.getRect(), tempRect2);
					// tempRect still holds the focused view's rect from the intersection test
					// above.
					tempRect2.union(tempRect);
					
					// tempRect2 now covers both the focused view and the goal view.
					// if that doesn't fit on screen, we scroll instead of moving focus right away

					Size extents=tempRect2.getSize();
					Size visibleSize=getSuperView().getSize();
					if (extents.getWidth()>visibleSize.getWidth()||extents.getHeight()>visibleSize.getHeight()) {
						// When the focused and goal views can't both fit in the viewport, the move
						// scrolls instead; focus moves to the goal only on an axis with page size
						// over 1 and when the union already lies within the scrolling rect.
						if (!scrollController.trackballEvent(event)) {
							// if the scrollcontroller didn't handle this event, release the trackball so this propagates
							return false;
						}
					
						boolean isVertical=Math.abs(event.getDY())>Math.abs(event.getDX());

						if ((isVertical&&scrollController.getPageHeight()>1)||
								(!isVertical&&scrollController.getPageWidth()>1)) {
							if (getScrollingRect().contains(tempRect2)) {
								scene.setFocusedView(goal);
							}
						}
						return true;
					}
				scene.setFocusedView(goal);				
				}
			} else {
				
				// No next focus candidate, so the move goes to the controller as a scroll.
				scrollController.trackballEvent(event);
			}
			
			return true;
		}

	}
	
	/**
	 * Adds the delegate at most once and only while the view is in a scene; pair with
	 * removeDelegateFromScene before a new call can install a fresh one.
	 */
	public void addDelegateToScene() {
		Scene scene=getScene();
		if (scene!=null&&delegate==null) {
			delegate=new ScrollViewDelegate();
			delegate.setScene(scene);
			scene.getDelegates().addElement(delegate);
		}
	}
	
	public void addListener(Listener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Asks each child for its closest view, keeps only candidates wholly inside the viewport and,
	 * unless forceDirection is set, lying in the dx, dy direction, and picks the one whose
	 * midpoint is nearest the source's midpoint in source coordinates; falls back to this view
	 * when none qualify.
	 */
	public View findClosest(View source, int dx, int dy, boolean forceDirection) {
		Point sourceMidpoint = new Point.Float(source.getWidth()/2,
				source.getHeight()/2);
		View closest = null;
		float minDistance = Float.MAX_VALUE;
		Vector subviews = getChildrenNodes();
		int count = subviews.size();
		Rect visible=getVisibleRect();
		for (int i = 0; i < count; i++) {
			View subview = (View) subviews.elementAt(i);
			View candidate = subview.findClosest(source, dx, dy, forceDirection);
			if (candidate!=null&&
					visible.contains(candidate.getRect())&&
					(forceDirection||isNodeInDirectionOfTestNode(candidate,source,dx,dy))) {				
				Point midpoint = convertPoint(candidate, source, new Point.Int(candidate.getWidth()/2, candidate.getHeight()/2));
				float distance = midpoint.distance(sourceMidpoint);
				if (distance < minDistance) {
					closest = candidate;
					minDistance = distance;
				}
			}
		}
		
		if (closest==null&&isFocusable()&&isInteractionEnabled()) {
			closest=this;
		}
		
		return closest;
	}
	
	/**
	 * Returns the first focusable descendant, in child order, that lies fully inside the viewport,
	 * else this view when it is focusable.
	 */
	public View findFocusableChild() {
		if (!isInteractionEnabled()) return null;
		
		View child;
		View candidate;
		Vector subviews=getChildrenNodes();
		int count=subviews.size();
		Rect visible=getVisibleRect();
		for (int i=0;i<count;i++) {
			child=(View)subviews.elementAt(i);
			candidate=child.findFocusableChild();
			if (candidate!=null&&visible.contains(candidate.getRect())) {
				return candidate;
			}
		}
		
		// if our children aren't focusable then we are
		if (isFocusable()) {
			return this;
		} else {
			return null;
		}
	}
	
	public boolean getCullsRenderingOfOffScreenViews() {
		return cullRenderingOfOffScreenViews;
	}
	
	public int getCurrentPageX() {
		return scrollController.getCurrentPageIndexX();
	}

	public int getCurrentPageY() {
		return scrollController.getCurrentPageIndexY();
	}

	public int getPageCountX() {
		return scrollController.getPageCountX();
	}

	public int getPageCountY() {
		return scrollController.getPageCountY();
	}

	public int getPageHeight() {
		return scrollController.getPageHeight();
	}

	public int getPageWidth() {
		return scrollController.getPageWidth();
	}

	/**
	 * Returns, in child coordinates, the span covering both the current viewport and the viewport
	 * at the target page. Example: superview width 100, page width 100, x=-100, target page 2:
	 * scrollX=-200, dx=100, so w=200 and the rect spans 100 to 300. The returned rect is a reused
	 * field.
	 */
	public Rect getScrollingRect() {
		Rect superRect=getSuperView().getRect(); // get our contained size
		Rect ourRect=getRect();

		int x=ourRect.getX();
		int y=ourRect.getY();
		int w=superRect.getWidth();
		int h=superRect.getHeight();
		
		// x amount is controlled by the target page x and the page width
		int scrollX=-scrollController.getTargetPageX()*scrollController.getPageWidth();
		int dx=x-scrollX;
		if (dx>0) {
			w=w+dx;
		} else if (dx<0) {
			w=w-dx;
			x=scrollX;
		}
		
		// y amount is controlled by the target page y and the page height
		int scrollY=-scrollController.getTargetPageY()*scrollController.getPageHeight();
		int dy=y-scrollY;
		if (dy>0) {
			h=h+dy;
		} else if (dy<0) {
			h=h-dy;
			y=scrollY;
		}
				
		if (scrollRect==null) {
			scrollRect=new Rect.Int(-x,-y,w,h);
		} else {
			scrollRect.set(-x, -y, w, h);
		}
		return scrollRect;
	}

	public Rect getVisibleRect() {
		// This returns the rectangle, in our subview coordinate space, that we
		// can display. Things outside of this rectangle aren't visible.
		Rect superRect = getSuperView().getRect(); // get our contained size
		Rect ourRect = getRect();
		// we project superRect into our coordinate space here
		tmpVisibleRect.set(-ourRect.getX(), -ourRect.getY(), superRect.getWidth(), superRect
				.getHeight());
		return tmpVisibleRect;
	}

	public View hitTest(float x, float y) {
		float nx = x;
		float ny = y;
		
		// In click mode the normal hit test applies; otherwise any point in this view's rect hits
		// this view, so every touch comes here for routing in touchEvent.
		if (Director.usingClicks()) {
			return super.hitTest(nx,ny);
		}
		
		if (isInteractionEnabled() && isVisible()) {
			Rect rect = getRect();
			if (rect.contains(nx, ny)) {

				return this;
			}
		}

		return null;
	}

	/**
	 * Returns 0 for this view and for partly visible views, 1 for views wholly outside the
	 * viewport and for non-views, and -1 after giving focus to a focusable view that is fully
	 * visible.
	 */
	public int iterateNode(Node n) {
		if (n==this) return 0;

		if (n instanceof View) {
			View view=(View)n;
			// transform me from the view's coordinate space
			Point point=View.convertPoint(view, this, Point.POINT_ZERO);
			
			Rect viewRect=Rect.clone(view.getRect());
			viewRect.setPosition(point.getX(), point.getY());
			
			// now transform the visible rectangle to intersect in the same coordinate space.  
			Rect visibleRect=getVisibleRect();
			if (!visibleRect.doesIntersect(viewRect)) {
				return 1;
			}
			
			// if this view is focusable and completely visible, focus on it
			if (view.isFocusable()&&visibleRect.contains(viewRect)) {
				getScene().setFocusedView(view);
				return -1;				
			}
			
			return 0;
		}
		
		return 1;
	}
	
	
	protected boolean needsUpdates() {
		return true;
	}
	
	protected void pageChanged(int x,int y) {
		Object current;
		// Only PageListener entries get setPage; plain listeners are skipped. finishEnumeration
		// must follow every objectEnumerator call.
		IterableVector.Enumerator enumerator=listeners.objectEnumerator();
		while (enumerator.hasMoreElements()) {
			current=enumerator.nextElement();
			if (current instanceof PageListener) {
				((PageListener)current).setPage(scrollController, x, y);
			}
		}
		enumerator.finishEnumeration();
	}
		
	public void relayout() {
		super.relayout();
		// Recomputes size and page counts from the children after the base layout has placed them.
		sizeToFit();
	}
	
	public void removeDelegateFromScene() {
		if (delegate!=null) {
			delegate.removeFromScene();
			delegate=null;
		}
	}

	
	public void removeListener(Listener listener) {
		listeners.removeElement(listener);
	}
	
	protected void renderChildren(GL10 gl) {
		// Draws only subviews whose frames meet the viewport; culling works on direct children
		// only.
		if (cullRenderingOfOffScreenViews) {
			Rect visibleRect=getVisibleRect();
			View subview;
			Vector subviews=getChildrenNodes();
			int count=subviews.size();
			for (int i=0;i<count;i++) {
				subview = (View) subviews.elementAt(i);
				
				if (visibleRect.doesIntersect(subview.getX(),subview.getY(),subview.getWidth(),subview.getHeight())) {
					subview.render(gl);
				}
			}

		} else {
			super.renderChildren(gl);
		}	
	}
	
	public void scrollToPage(int x,int y, boolean animated) {
		scrollController.setTargetPageX(x,animated);
		scrollController.setTargetPageY(y,animated);
	}
	
	public void scrollToRect(Rect r) {
		scrollToRect(r,true);
	}
	
	public void scrollToRect(Rect r, boolean animated) {
		Rect visibleRect=getVisibleRect();
		
		if (visibleRect.bottomEdge()<r.bottomEdge()) {
			// Picks the page nearest the offset that puts r's bottom edge at the viewport bottom.
			// Example: page 100, viewport 300, bottom 450: (450-300+50+1)/100 = 2.
			int py=(r.bottomEdge()-visibleRect.getHeight()
					+scrollController.getPageHeight()/2+1)/scrollController.getPageHeight();
			scrollController.setTargetPageY(py,animated);
			// Re-reads the visible rect so the next test sees any position change made by the
			// controller.
			visibleRect=getVisibleRect();
		}
		if (visibleRect.getY()>r.getY()) {
			// Rounds r's top edge to its nearest page. Example: page 100, top 120: (120+50)/100 =
			// 1.
			int py=(r.getY()+scrollController.getPageHeight()/2)/scrollController.getPageHeight();
			scrollController.setTargetPageY(py,animated);
			visibleRect=getVisibleRect();
		}

		if (visibleRect.rightEdge()<r.rightEdge()) {
			int px=(r.rightEdge()-visibleRect.getWidth()
							+scrollController.getPageWidth()/2+1)/scrollController.getPageWidth();
			scrollController.setTargetPageX(px,animated);
			visibleRect=getVisibleRect();
		}

		if (visibleRect.getX()>r.getX()) {
			int px=(r.getX()+scrollController.getPageWidth()/2)/scrollController.getPageWidth();
			scrollController.setTargetPageX(px,animated);
		}
	}
	
	protected void scrolled(float x,float y) {
		IterableVector.Enumerator enumerator=listeners.objectEnumerator();
		while (enumerator.hasMoreElements()) {
			Listener listener=(Listener)enumerator.nextElement();
			listener.setScrollLocation(scrollController, x, y);
		}
		enumerator.finishEnumeration();
	}
	
	public void setContentSize(Size contentSize) {
		Rect rect = getSuperView().getRect();
		// Page counts come from how far the content extends past the viewport. Example: content
		// 500 high, viewport 300, page height 100: remainder 200, (200+1)/100 = 2 pages; with page
		// height 1, 201 positions.
		int remainderWidth = contentSize.getWidth()-rect.getWidth();
		int remainderHeight = contentSize.getHeight()-rect.getHeight();
		
		// An axis that fits keeps its old page count and is just disabled.
		if (remainderHeight<=0)
			scrollController.setAllowsVerticalScrolling(false);
		else {
			scrollController.setPageCountY((remainderHeight+1)/scrollController.getPageHeight());
			scrollController.setAllowsVerticalScrolling(true);
		}

		if (remainderWidth<=0)
			scrollController.setAllowsHorizontalScrolling(false);
		else {
			scrollController.setPageCountX((remainderWidth+1)/scrollController.getPageWidth());
			scrollController.setAllowsHorizontalScrolling(true);
		}
	}
	
	public void setCullsRenderingOfOffScreenViews(boolean doCulling) {
		cullRenderingOfOffScreenViews=doCulling;
	}

	public void setPageCountX(int pages) {
		// One page or fewer means nothing to scroll on that axis.
		scrollController.setAllowsHorizontalScrolling(pages>1);
		scrollController.setPageCountX(pages);
	}

	public void setPageCountY(int pages) {
		scrollController.setAllowsVerticalScrolling(pages>1);
		scrollController.setPageCountY(pages);
	}

	public void setPageHeight(int pageHeight) {
		scrollController.setPageHeight(pageHeight);
	}

	public void setPageWidth(int pageWidth) {
		scrollController.setPageWidth(pageWidth);
	}
	
	public void setScrollLocation(float x,float y) {
		int w=scrollController.getPageWidth();
		int h=scrollController.getPageHeight();
		// Converts a fractional page location to a pixel offset; the offset is negative because
		// this view moves opposite to the content.
		int nx=-MathUtilities.round(w*x);
		int ny=-MathUtilities.round(h*y);
		if (getX()==nx&&getY()==ny) return;
		
		// With page size 1 on both axes, pages are pixels, so page-change checks are skipped.
		if (w!=1||h!=1) {		
			int qx=w/2;
			int qy=h/2;
			
			// Compares the page indices of the old and new positions, each shifted by half a page
			// so an index changes at the midpoint between pages; a match on both axes means no
			// page change.
			if (w==1||(getX()-qx)/w==(nx-qx)/w) {
				if (h==1||(getY()-qy)/h==(ny-qy)/h) {
					setPosition(nx,ny);
					scrolled(x,y);
					return;
				}
			}
			
			// Reports the page nearest the new offset. Example: page width 100, x=1.5: nx=-150,
			// qx=50, -(-200)/100 = 2.
			pageChanged(-(nx-qx)/w,-(ny-qy)/h);
		}
		setPosition(nx,ny);
		scrolled(x,y);
	}
	
	public void sizeToFit() {
		// Unions the frames of visible children, starting from a zero rect at the origin; the
		// result becomes both this view's size and the content size.
		Rect bounds=new Rect.Int(0,0,0,0);
		Vector subviews=getChildrenNodes();
		int count=subviews.size();
		View subview;
		for (int i=0;i<count;i++) {
			subview=(View)subviews.elementAt(i);
			if (subview.isVisible()) {
				bounds.union(subview.getRect());
			}
		}
		Size newSize=bounds.getSize();

		setSize(newSize);
		setContentSize(newSize);

	}
	
	/**
	 * Returns true for every touch, whether a subview got it or not.
	 */
	public boolean touchEvent(Touch[] touches,TouchEvent event) {
		if (Director.usingClicks()) {
			return super.touchEvent(touches,event);
		}
		
		// When the controller claims the touches, each subview holding one gets a fake CANCEL event
		// and loses its binding, so it receives none of the later touches.
		if (scrollController.touchEvent(touches,event)) {
			// if we're scrolling, 
			getScene().setFocusedView(this);
			// we send a fake 'touch cancelled' event to the existing view
			if (touchToSubview.size()>0) {
				// Saves each bound touch's state, because the CANCEL state is set only while the
				// fake event is delivered and is restored afterwards.
				Hashtable oldState=new Hashtable();
				
				int oldState1;
				Touch touch;
				Enumeration enumeration;
				
				enumeration=touchToSubview.keys();
				while (enumeration.hasMoreElements()) {
					touch=(Touch)enumeration.nextElement();
					oldState1=touch.getState();
					oldState.put(touch,new Integer(oldState1));
					// States of all bound touches are saved and set to CANCEL only while the fake
					// event is delivered, then restored below.
					touch.setStateForScrolling(TouchEvent.CANCEL);
				}

				View view;
				
				TouchEvent cancelledEvent=TouchEvent.createFakeEvent(
						event.getTimestamp(), touches, TouchEvent.CANCEL);
				Hashtable sortedByView=new Hashtable();
				Vector tmpVector;
				Touch[] touchArray;
				
				// Only touches in this event are grouped and unbound; each subview then gets one
				// fake CANCEL with just its own touches.
				for (int i=0;i<touches.length;i++) {
					touch=touches[i];
					view=viewForTouch(touch);
					if (view==null) continue;
					tmpVector=(Vector)sortedByView.get(view);
					if (tmpVector==null) {
						tmpVector=new Vector();
						sortedByView.put(view,tmpVector);
					}
					tmpVector.addElement(touch);
					setViewForTouch(null,touch);
				}
				
				enumeration=sortedByView.keys();
				
				while (enumeration.hasMoreElements()) {
					view=(View)enumeration.nextElement();
					tmpVector=(Vector)sortedByView.get(view);
					touchArray=new Touch[tmpVector.size()];
					for (int i=0;i<touchArray.length;i++) {
						touchArray[i]=(Touch)tmpVector.elementAt(i);
					}
					view.touchEvent(touchArray,cancelledEvent);						
				}
				
				enumeration=oldState.keys();
				while (enumeration.hasMoreElements()) {
					touch=(Touch)enumeration.nextElement();
					touch.setStateForScrolling(((Integer)oldState.get(touch)).intValue());
				}
			}
			
		} else {
			View view;
			Hashtable sortedByView=new Hashtable();
			Vector tmpVector;
			Touch touch;
			
			for (int i=0;i<touches.length;i++) {
				touch=touches[i];
				view=viewForTouch(touch);
				// A bound view that has left this hierarchy loses its binding, and the touch may
				// bind again below.
				if (view!=null&&!view.isDescendentOf(this)) {
					// the view is no longer inside us, so drop the touch mapping
					setViewForTouch(view=null,touch);
				}
				// A touch gets a new binding only when it has none and its state is DOWN.
				if (view==null&&touch.getState()==TouchEvent.DOWN) {
					// Hit-tests in superview coordinates through the base class, because this
					// class's hitTest would always return this view.
					Point locationInView=touch.getLocationInView(getSuperView());
					view=super.hitTest(locationInView.getXf(), locationInView.getYf());
					// A hit on this view itself leaves the touch unbound, so only child views get
					// bindings and focus.
					if (view!=this) {
						setViewForTouch(view,touch);
						getScene().setFocusedView(view);
					} else {
						view=null;
					}
				}
				
				if (view!=null) {
					tmpVector=(Vector)sortedByView.get(view);
					if (tmpVector==null) {
						tmpVector=new Vector();
						sortedByView.put(view,tmpVector);
					}
					// The touched node points to the receiving subview during dispatch and is
					// reset to this view afterwards.
					touch.setTouchedNode(view);
					tmpVector.addElement(touch);
					
					// Ending a touch on the focused subview returns focus to the scroll view.
					if ((touch.getState()==TouchEvent.UP||touch.getState()==TouchEvent.CANCEL)
							&&view==getScene().getFocusedNode()) {
						// if our subview is focused move focus back to ourselves
						// on cancelled or ended touch.
						getScene().setFocusedView(this);
					}
				}
			}
			
			Touch[] touchArray;
			Enumeration enumeration=sortedByView.keys();

			while (enumeration.hasMoreElements()) {
				view=(View)enumeration.nextElement();
				tmpVector=(Vector)sortedByView.get(view);
				touchArray=new Touch[tmpVector.size()];
				for (int i=0;i<touchArray.length;i++) {
					touchArray[i]=(Touch)tmpVector.elementAt(i);
				}
				view.touchEvent(touchArray,event);						
			}
			
			for (int i=0;i<touches.length;i++) {
				touches[i].setTouchedNode(this);
			}
		}
		
		Enumeration enumeration=touchToSubview.keys();
		// Ended bindings are collected first and removed afterwards, so the table is not changed
		// while its keys are enumerated.
		Vector cancelled=null;
		Touch touch;
		while (enumeration.hasMoreElements()) {
			touch=(Touch)enumeration.nextElement();
			if (touch.getState()==TouchEvent.CANCEL||touch.getState()==TouchEvent.UP) {
				if (cancelled==null) cancelled=new Vector();
				cancelled.addElement(touch);
			}
		}
		
		if (cancelled!=null) {
			for (int i=0;i<cancelled.size();i++) {
				touch=(Touch)cancelled.elementAt(i);
				setViewForTouch(null,touch);
			}
		}

		return true;
	}
	
	public boolean trackballEvent(TrackballEvent event) {
		// Handled only when the controller accepts the move; otherwise returns false.
		if (!scrollController.trackballEvent(event)) {
			return false;			
		}
		int x=getX();
		int y=getY();
		// Moves briefly to the target page's position so the node walk sees the viewport of the
		// page being scrolled to and can focus a fully visible view there.
		setPosition(
				-scrollController.getTargetPageX()*scrollController.getPageWidth(),
				-scrollController.getTargetPageY()*scrollController.getPageHeight());
		iterateNodes(this);
		
		// Puts back the real position, so only the focus changes here.
		setPosition(x,y);

		return true;
	}

	
	public void update(float dt) {
		scrollController.update(dt);

		// Any scroll start takes focus away from children so trackball moves go to the scroll
		// view.
		if(scrollController.startedScrolling()) {
			// keep focus on ourselves while scrolling
			getScene().setFocusedView(this);
		}
		super.update(dt);
	}
}
