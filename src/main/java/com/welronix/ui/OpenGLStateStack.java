package com.welronix.ui;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL state in effect, as a stack of {@link OpenGLState}s. Pushing applies a state's changes;
 * popping applies again, for each name it changed, the change that was in effect before.
 */
public class OpenGLStateStack {
	private final OpenGLState.Changer[] current = new OpenGLState.Changer[OpenGLState.NAME_COUNT];
	/**
	 * Per pushed state: the changes it made, then the changes they replaced.
	 */
	private final Stack<OpenGLState.Changer[][]> frames = new Stack<OpenGLState.Changer[][]>();

	/**
	 * A null state changes nothing but still takes a popState.
	 */
	public void push(GL10 gl, OpenGLState state) {
		OpenGLState.Changer[] pushed = new OpenGLState.Changer[OpenGLState.NAME_COUNT];
		OpenGLState.Changer[] replaced = new OpenGLState.Changer[OpenGLState.NAME_COUNT];
		for (int i = 0; state != null && i < OpenGLState.NAME_COUNT; i++) {
			OpenGLState.Changer changer = state.changers[i];
			if (changer != null) {
				pushed[i] = changer;
				replaced[i] = current[i];
				current[i] = changer;
				changer.apply(gl);
			}
		}
		frames.push(new OpenGLState.Changer[][] { pushed, replaced });
	}

	public void popState(GL10 gl) {
		OpenGLState.Changer[][] frame = frames.pop();
		for (int i = 0; i < OpenGLState.NAME_COUNT; i++) {
			if (frame[0][i] != null) {
				current[i] = frame[1][i];
				if (current[i] != null) {
					current[i].apply(gl);
				}
			}
		}
	}

	public void removeAllStates() {
		frames.clear();
		for (int i = 0; i < OpenGLState.NAME_COUNT; i++) {
			current[i] = null;
		}
	}
}
