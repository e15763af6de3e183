package com.welronix.util;

/**
 * A rectangle given by its origin (x, y) and its width and height, held either as ints
 * (Rect.Int) or floats (Rect.Float). Rects are equal by value, whatever their kind.
 */
public abstract class Rect
{
	public static final Rect RECT_ZERO = new Int(0, 0, 0, 0);

	public static Rect makeRect(int x, int y, int w, int h) {
		return new Int(x, y, w, h);
	}

	public static Rect makeRect(float x, float y, float w, float h) {
		return new Float(x, y, w, h);
	}

	/**
	 * A new rect of the same kind and value as r.
	 */
	public static Rect clone(Rect r) {
		return r instanceof Float ? (Rect) new Float(r.getXf(), r.getYf(), r.getWidthf(), r.getHeightf()) : new Int(r);
	}

	public abstract int getX();
	public abstract int getY();
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract float getXf();
	public abstract float getYf();
	public abstract float getWidthf();
	public abstract float getHeightf();
	public abstract void set(float x, float y, float w, float h);
	/** A new point at the origin. */
	public abstract Point getPosition();
	/** A new size. */
	public abstract Size getSize();

	public void set(int x, int y, int w, int h) {
		set((float) x, (float) y, (float) w, (float) h);
	}

	public void set(Rect r) {
		set(r.getXf(), r.getYf(), r.getWidthf(), r.getHeightf());
	}

	public void setPosition(Point p) {
		set(p.getXf(), p.getYf(), getWidthf(), getHeightf());
	}

	public void setPosition(int x, int y) {
		set(x, y, getWidthf(), getHeightf());
	}

	public void setSize(int w, int h) {
		set(getXf(), getYf(), w, h);
	}

	public void setX(int x) {
		set(x, getYf(), getWidthf(), getHeightf());
	}

	public void setWidth(int w) {
		setWidth((float) w);
	}

	public void setHeight(int h) {
		setHeight((float) h);
	}

	public void setWidth(float w) {
		set(getXf(), getYf(), w, getHeightf());
	}

	public void setHeight(float h) {
		set(getXf(), getYf(), getWidthf(), h);
	}

	public int rightEdge() {
		return getX() + getWidth();
	}

	public int bottomEdge() {
		return getY() + getHeight();
	}

	/**
	 * True when (x, y) lies inside; the left and top edges are inside, the right and bottom ones
	 * are not.
	 */
	public boolean contains(float x, float y) {
		return x >= getXf() && x < getXf() + getWidthf() && y >= getYf() && y < getYf() + getHeightf();
	}

	public boolean contains(Point p) {
		return contains(p.getXf(), p.getYf());
	}

	/**
	 * True when r lies fully inside this rect.
	 */
	public boolean contains(Rect r) {
		return r.getXf() >= getXf() && r.getYf() >= getYf()
				&& r.getXf() + r.getWidthf() <= getXf() + getWidthf()
				&& r.getYf() + r.getHeightf() <= getYf() + getHeightf();
	}

	/**
	 * True when the two areas overlap; rects that only touch at an edge don't.
	 */
	public boolean doesIntersect(Rect r) {
		return doesIntersect(r.getXf(), r.getYf(), r.getWidthf(), r.getHeightf());
	}

	public boolean doesIntersect(int x, int y, int w, int h) {
		return doesIntersect((float) x, (float) y, (float) w, (float) h);
	}

	private boolean doesIntersect(float x, float y, float w, float h) {
		return x < getXf() + getWidthf() && getXf() < x + w && y < getYf() + getHeightf() && getYf() < y + h;
	}

	/**
	 * Shrinks this rect to its overlap with r; with no overlap the width or height becomes 0.
	 */
	public void intersect(Rect r) {
		float left = Math.max(getXf(), r.getXf());
		float top = Math.max(getYf(), r.getYf());
		float right = Math.min(getXf() + getWidthf(), r.getXf() + r.getWidthf());
		float bottom = Math.min(getYf() + getHeightf(), r.getYf() + r.getHeightf());
		set(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	/**
	 * Grows this rect to the bounding box of itself and r. An empty rect counts with its origin.
	 */
	public void union(Rect r) {
		float left = Math.min(getXf(), r.getXf());
		float top = Math.min(getYf(), r.getYf());
		float right = Math.max(getXf() + getWidthf(), r.getXf() + r.getWidthf());
		float bottom = Math.max(getYf() + getHeightf(), r.getYf() + r.getHeightf());
		set(left, top, right - left, bottom - top);
	}

	/**
	 * Moves each edge inwards by the matching inset; negative insets grow the rect.
	 */
	public void inset(Insets i) {
		set(getXf() + i.getLeftf(), getYf() + i.getTopf(),
				getWidthf() - i.getLeftf() - i.getRightf(), getHeightf() - i.getTopf() - i.getBottomf());
	}

	public boolean equals(Object o) {
		if (!(o instanceof Rect)) {
			return false;
		}
		Rect r = (Rect) o;
		return getXf() == r.getXf() && getYf() == r.getYf() && getWidthf() == r.getWidthf() && getHeightf() == r.getHeightf();
	}

	public int hashCode() {
		return getSize().hashCode() * 31 + getPosition().hashCode();
	}

	public String toString() {
		return "[" + getXf() + ", " + getYf() + ", " + getWidthf() + "x" + getHeightf() + "]";
	}

	public static class Int extends Rect
	{
		public int x, y, w, h;

		public Int() {
		}

		public Int(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public Int(Rect r) {
			this(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public int getWidth() { return w; }
		public int getHeight() { return h; }
		public float getXf() { return x; }
		public float getYf() { return y; }
		public float getWidthf() { return w; }
		public float getHeightf() { return h; }
		public Point getPosition() { return new Point.Int(x, y); }
		public Size getSize() { return new Size.Int(w, h); }

		public void set(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public void set(float x, float y, float w, float h) {
			set((int) x, (int) y, (int) w, (int) h);
		}
	}

	public static class Float extends Rect
	{
		public float x, y, w, h;

		public Float() {
		}

		public Float(float x, float y, float w, float h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}

		public int getX() { return (int) x; }
		public int getY() { return (int) y; }
		public int getWidth() { return (int) w; }
		public int getHeight() { return (int) h; }
		public float getXf() { return x; }
		public float getYf() { return y; }
		public float getWidthf() { return w; }
		public float getHeightf() { return h; }
		public Point getPosition() { return new Point.Float(x, y); }
		public Size getSize() { return new Size.Float(w, h); }

		public void set(float x, float y, float w, float h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}
}
