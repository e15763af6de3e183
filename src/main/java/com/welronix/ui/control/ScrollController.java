package com.welronix.ui.control;

import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TouchEvent.Touch;
import com.welronix.ui.event.TrackballEvent;

/**
 * Scrolls a Scrollable in page units. A drag moves the location with the touch; on release the
 * location flings on and settles on a whole page, and update() eases it toward the target page.
 * With a page size of 1 every pixel is a page. Locations stay within 0..pageCount-1.
 */
public class ScrollController {
	public interface Scrollable {
		void setScrollLocation(float x, float y);
	}

	/** Pixels a touch must travel along an allowed axis before it becomes a drag. */
	private static final int DRAG_SLOP = 10;
	/** Seconds of the release velocity that a fling carries on for. */
	private static final float FLING_TIME = 0.25f;
	/** A release this many milliseconds after the last move is not a fling. */
	private static final long FLING_TIMEOUT = 100;
	/** Share per second of the remaining distance covered while easing to the target. */
	private static final float EASE_RATE = 10;

	private final Scrollable scrollable;
	private int pageCountX = 1, pageCountY = 1;
	private int pageWidth = 1, pageHeight = 1;
	private boolean allowsHorizontal, allowsVertical;
	private float x, y;
	private int targetX, targetY;

	private Touch touch;
	private boolean dragging, started;
	private int startTouchX, startTouchY, lastTouchX, lastTouchY;
	private float startX, startY, velocityX, velocityY;
	private long lastTime;
	// ScrollView and its scene delegate may both pass on the same event.
	private TouchEvent lastEvent;
	private boolean lastResult;

	public ScrollController(Scrollable scrollable) {
		this.scrollable = scrollable;
	}

	private static int clamp(int page, int count) {
		return Math.max(0, Math.min(page, count - 1));
	}

	private static float clamp(float location, int count) {
		return Math.max(0, Math.min(location, count - 1));
	}

	public int getCurrentPageIndexX() {
		return Math.round(x);
	}

	public int getCurrentPageIndexY() {
		return Math.round(y);
	}

	public int getPageCountX() {
		return pageCountX;
	}

	public int getPageCountY() {
		return pageCountY;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getTargetPageX() {
		return targetX;
	}

	public int getTargetPageY() {
		return targetY;
	}

	public void setAllowsHorizontalScrolling(boolean allows) {
		allowsHorizontal = allows;
	}

	public void setAllowsVerticalScrolling(boolean allows) {
		allowsVertical = allows;
	}

	public void setPageCountX(int count) {
		pageCountX = count;
		if (targetX > count - 1) setTargetPageX(targetX, true);
	}

	public void setPageCountY(int count) {
		pageCountY = count;
		if (targetY > count - 1) setTargetPageY(targetY, true);
	}

	public void setPageHeight(int height) {
		pageHeight = height;
	}

	public void setPageWidth(int width) {
		pageWidth = width;
	}

	public void setTargetPageX(int page, boolean animated) {
		targetX = clamp(page, pageCountX);
		if (!animated) {
			x = targetX;
			scrollable.setScrollLocation(x, y);
		}
	}

	public void setTargetPageY(int page, boolean animated) {
		targetY = clamp(page, pageCountY);
		if (!animated) {
			y = targetY;
			scrollable.setScrollLocation(x, y);
		}
	}

	/**
	 * True once for each drag, the first time it is asked after the drag began.
	 */
	public boolean startedScrolling() {
		boolean result = started;
		started = false;
		return result;
	}

	/**
	 * Follows the first touch. Returns true from the move that starts a drag through the touch's
	 * end, so the caller can take the touch away from its subviews.
	 */
	public boolean touchEvent(Touch[] touches, TouchEvent event) {
		if (event == lastEvent) return lastResult;
		lastEvent = event;
		lastResult = false;
		if (touches.length == 0) return false;
		Touch t = touches[0];
		int tx = t.getLocation().getX();
		int ty = t.getLocation().getY();
		switch (event.getType()) {
		case TouchEvent.DOWN:
			touch = t;
			dragging = false;
			startTouchX = lastTouchX = tx;
			startTouchY = lastTouchY = ty;
			lastTime = event.getTimestamp();
			break;
		case TouchEvent.MOVE:
			if (t != touch) break;
			if (!dragging) {
				if (!(allowsHorizontal && Math.abs(tx - startTouchX) > DRAG_SLOP)
						&& !(allowsVertical && Math.abs(ty - startTouchY) > DRAG_SLOP)) {
					break;
				}
				// The drag starts here, so the content does not jump by the slop.
				dragging = started = true;
				startTouchX = lastTouchX = tx;
				startTouchY = lastTouchY = ty;
				startX = x;
				startY = y;
				velocityX = velocityY = 0;
				lastTime = event.getTimestamp();
			}
			long dt = event.getTimestamp() - lastTime;
			if (dt > 0) {
				velocityX = (tx - lastTouchX) * 1000f / dt;
				velocityY = (ty - lastTouchY) * 1000f / dt;
				lastTouchX = tx;
				lastTouchY = ty;
				lastTime = event.getTimestamp();
			}
			if (allowsHorizontal) x = clamp(startX - (tx - startTouchX) / (float) pageWidth, pageCountX);
			if (allowsVertical) y = clamp(startY - (ty - startTouchY) / (float) pageHeight, pageCountY);
			targetX = Math.round(x);
			targetY = Math.round(y);
			scrollable.setScrollLocation(x, y);
			lastResult = true;
			break;
		case TouchEvent.UP:
		case TouchEvent.CANCEL:
			if (t != touch) break;
			touch = null;
			if (!dragging) break;
			dragging = false;
			if (event.getTimestamp() - lastTime > FLING_TIMEOUT) {
				velocityX = velocityY = 0;
			}
			setTargetPageX(Math.round(x - velocityX * FLING_TIME / pageWidth), true);
			setTargetPageY(Math.round(y - velocityY * FLING_TIME / pageHeight), true);
			lastResult = true;
			break;
		}
		return lastResult;
	}

	/**
	 * A move steps the target page by one along its main axis when that page exists.
	 */
	public boolean trackballEvent(TrackballEvent event) {
		if (event.getType() != 3) return false;
		int dx = event.getDX();
		int dy = event.getDY();
		if (Math.abs(dx) > Math.abs(dy)) {
			int page = targetX + (dx > 0 ? 1 : -1);
			if (!allowsHorizontal || page != clamp(page, pageCountX)) return false;
			setTargetPageX(page, true);
		} else {
			int page = targetY + (dy > 0 ? 1 : -1);
			if (!allowsVertical || dy == 0 || page != clamp(page, pageCountY)) return false;
			setTargetPageY(page, true);
		}
		return true;
	}

	public void update(float dt) {
		if (dragging || (x == targetX && y == targetY)) return;
		float share = Math.min(1, dt * EASE_RATE);
		x += (targetX - x) * share;
		y += (targetY - y) * share;
		// Within half a pixel the location lands on the page.
		if (Math.abs(targetX - x) * pageWidth < 0.5f) x = targetX;
		if (Math.abs(targetY - y) * pageHeight < 0.5f) y = targetY;
		scrollable.setScrollLocation(x, y);
	}
}
