package com.welronix.ui.transition;

import com.welronix.ui.Scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * Animates the change from one scene to another. While it runs, the Director draws the transition
 * instead of the scene and updates the scenes the transition asks for; once isDone() the new
 * scene takes over. The out scene is null when there was no scene before.
 */
public abstract class Transition
{
	private Scene inScene;
	private Scene outScene;

	public Scene getInScene()
	{
		return inScene;
	}

	public Scene getOutScene()
	{
		return outScene;
	}

	public void setInScene(Scene scene)
	{
		inScene = scene;
	}

	public void setOutScene(Scene scene)
	{
		outScene = scene;
	}

	public abstract boolean shouldUpdateInScene();

	/**
	 * Must be false while the out scene is null.
	 */
	public abstract boolean shouldUpdateOutScene();

	public abstract void update(float dt);

	public abstract boolean isDone();

	public abstract void render(GL10 gl);
}
