package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Rect;

import java.util.Vector;

/**
 * SpriteAnimation sequentially chooses and shows different frames from a list 
 * of possible frames over time. A sprite animation can take on images by name,
 * by rectangle, or using an image rectangle. The images are selected at
 * regular intervals during the specified time.
 * 
 */

public class SpriteAnimation extends Action {

	/**
	 * The time between frames is constant.
	 */
	private final float secondsBetweenFrames;

	/**
	 * This is a list of frames the animation should use. Each frame can be a
	 * String (the name of the image), a rect, or an image rect.
	 */
	private final Vector frames;

	/**
	 * The total number of seconds the animation will take.
	 */
	private final float duration;

	/**
	 * The node to hold the frames.
	 */
	private final Sprite sprite;

	private float elapsed;

	private boolean framesAreStrings;
	private boolean framesAreRects;
	private boolean framesAreImageRects;
	private int lastFrameNumber;

	/**
	 * Creates an animation out of a Vector of String objects, Rect objects, or
	 * ImageRect objects. Images are displayed once each, in the order they come
	 * from the Vector. The type of the first frame decides how all frames are
	 * treated.
	 * 
	 * @param secondsBetweenFrames the number of seconds between frames
	 * @param sprite the target node of the animation
	 * @param frames a Vector of frames that will be used for the animation. In
	 *            the order they come from the vector.
	 */
	public SpriteAnimation(float secondsBetweenFrames, Sprite sprite, Vector frames) {
		this.frames = frames;
		this.sprite = sprite;
		this.secondsBetweenFrames = secondsBetweenFrames;
		// Each frame gets equal time. For example, 4 frames at 0.25 s give 1 s.
		this.duration = frames.size() * secondsBetweenFrames;

		// -1 makes frame 0 count as new on the first update.
		lastFrameNumber = -1;

		if ((frames == null) || (frames.size() < 1)) {
			throw new RuntimeException("Sprite animation must have at least one frame");
		}

		Object firstFrame = frames.elementAt(0);
		// Only the first frame's type is checked. Later frames are cast to that type, so a frame
		// of another type throws ClassCastException when reached.
		if (firstFrame instanceof String) {
			framesAreStrings = true;
		} else if (firstFrame instanceof Rect) {
			framesAreRects = true;
		} else if (firstFrame instanceof ImageRect) {
			framesAreImageRects = true;
		} else {
			throw new RuntimeException("Sprite animation frames must be an image " + "name, a rect, or an image rect.");
		}
	}

	/**
	 * Marks the animation as done immediately.
	 */
	public void cancel() {
		isDone = true;
	}

	public Action deepCopy() {
		// The copy has a new Vector but shares the frame objects, and starts from a fresh,
		// unplayed state.
		Vector v = new Vector();
		int size = frames.size();
		for (int i = 0; i < size; i++)
			v.addElement(frames.elementAt(i));
		SpriteAnimation copy = new SpriteAnimation(secondsBetweenFrames, sprite, v);
		return copy;
	}

	/**
	 * Shows the last frame and marks the animation as done, unless it is
	 * already done.
	 */
	public void finish() {
		if (!isDone) {
			Object lastFrame = frames.elementAt(frames.size() - 1);

			if (framesAreStrings) {
				sprite.setImageName((String) lastFrame);
			} else if (framesAreImageRects) {
				sprite.setImageRect((ImageRect) lastFrame);
			} else {
				sprite.setImageRect((Rect) lastFrame);
			}
			// finish always calls sizeToFit, while update only does so for image-name frames.
			sprite.sizeToFit();
			isDone = true;
		}
	}

	public float getDuration() {
		return duration;
	}

	public float getElapsed() {
		return elapsed;
	}

	/**
	 * Restores the animation to its initial conditions.
	 */
	public void rewind() {
		elapsed = 0F;
		lastFrameNumber = -1;
		isDone = false;
	}

	public void stop() {
		super.stop();
	}

	public void update(float timeSinceLastCall) {
		elapsed += timeSinceLastCall;

		// Clamping stops elapsed from growing past the end. frameNumber can still equal
		// frames.size() (1.0 / 0.25 = 4 with 4 frames), which the index check below rejects.
		if (elapsed > duration)
			elapsed = duration;

		if (!isDone) {
			// For example, 0.6 s elapsed at 0.25 s per frame gives frame 2.
			int frameNumber = (int) (elapsed / secondsBetweenFrames);

			// If one update crosses several frames, only the latest is shown and the ones in
			// between are skipped.
			if ((frameNumber > lastFrameNumber) && (frameNumber < frames.size())) {
				// We've got a new frame to display
				Object frame = frames.elementAt(frameNumber);

				if (framesAreStrings) {
					sprite.setImageName((String) frame);
					sprite.sizeToFit();
				} else if (framesAreImageRects) {
					sprite.setImageRect((ImageRect) frame);
				} else if (framesAreRects) {
					sprite.setImageRect((Rect) frame);
				}

				lastFrameNumber = frameNumber;
				// The animation is done once the last frame is shown, not after that frame's
				// interval has passed.
				if (frameNumber == (frames.size() - 1)) {
					isDone = true;
				}
			} else if (frameNumber >= (frames.size() - 1)) {

				isDone = true;
			}
		}
	}
}
