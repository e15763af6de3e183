package com.welronix.ui;

import com.welronix.ui.interfaces.Colorable;
import com.welronix.util.RGBAColor;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node that draws itself with OpenGL: it has a transform, a color and opacity, an optional
 * texture and a visibility flag. render() sets these up around doRender(), which subclasses
 * override to draw, and then renders the children.
 */
public abstract class AbstractRenderableNode extends Node implements Colorable
{
	public boolean visible = true;

	/**
	 * The 4x4 transform, column-major as glMultMatrixf reads it.
	 */
	protected float[] t = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	protected Texture2D texture;

	protected float r = 1, g = 1, b = 1;
	private float opacity = 1;

	/**
	 * The color as drawn: opacity times the parent's premultipliedA, and r, g, b times that.
	 */
	protected float premultipliedR, premultipliedG, premultipliedB, premultipliedA;
	/**
	 * Set while rendering when the drawn color is not opaque white, i.e. render() set glColor.
	 */
	protected boolean colored;

	/**
	 * Nodes sharing drawing setup may compare uids: lastUID is the node drawn last, nextUID the
	 * node drawn next (-1 when unknown).
	 */
	protected int uid = ++uidCounter;
	protected static int lastUID = -1, nextUID = -1;
	private static int uidCounter;

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public float getOpacity()
	{
		return opacity;
	}

	public void setOpacity(float opacity)
	{
		this.opacity = opacity;
	}

	public float getRed()
	{
		return r;
	}

	public float getGreen()
	{
		return g;
	}

	public float getBlue()
	{
		return b;
	}

	public void setRed(float r)
	{
		this.r = r;
	}

	public void setGreen(float g)
	{
		this.g = g;
	}

	public void setBlue(float b)
	{
		this.b = b;
	}

	public void setColor(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		setOpacity(a);
	}

	public void setColor(RGBAColor color)
	{
		setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}

	public RGBAColor getColor()
	{
		return new RGBAColor(r, g, b, getOpacity());
	}

	public abstract void setX(float x);

	public abstract void setY(float y);

	public void render(GL10 gl)
	{
		if (!visible)
			return;
		gl.glPushMatrix();
		gl.glMultMatrixf(t, 0);

		Node parent = getParentNode();
		premultipliedA = opacity * (parent instanceof AbstractRenderableNode ? ((AbstractRenderableNode) parent).premultipliedA : 1);
		premultipliedR = r * premultipliedA;
		premultipliedG = g * premultipliedA;
		premultipliedB = b * premultipliedA;
		colored = premultipliedR != 1 || premultipliedG != 1 || premultipliedB != 1 || premultipliedA != 1;
		if (colored)
		{
			gl.glColor4f(premultipliedR, premultipliedG, premultipliedB, premultipliedA);
		}
		if (texture != null)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			texture.bind(gl);
		}

		// The node drawn after this one is its first child, or else whatever follows this node.
		int followingUID = nextUID;
		if (getNumberOfChildren() > 0)
		{
			nextUID = uidOf(getNodeAt(0));
		}
		doRender(gl);
		lastUID = uid;
		nextUID = followingUID;

		if (texture != null)
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (colored)
		{
			// The color is not inherited (only opacity is), so children start from white.
			gl.glColor4f(1, 1, 1, 1);
		}
		renderChildren(gl);
		nextUID = followingUID;
		gl.glPopMatrix();
	}

	/**
	 * Draws this node; the transform, color and texture are already set.
	 */
	protected void doRender(GL10 gl)
	{
	}

	protected void renderChildren(GL10 gl)
	{
		int followingUID = nextUID;
		int n = getNumberOfChildren();
		for (int i = 0; i < n; i++)
		{
			Node child = getNodeAt(i);
			if (child instanceof AbstractRenderableNode)
			{
				nextUID = i + 1 < n ? uidOf(getNodeAt(i + 1)) : followingUID;
				((AbstractRenderableNode) child).render(gl);
			}
		}
		nextUID = followingUID;
	}

	private static int uidOf(Node node)
	{
		return node instanceof AbstractRenderableNode ? ((AbstractRenderableNode) node).uid : -1;
	}
}
