package com.welronix.util;

/**
 * A width and height held either as ints (Size.Int) or floats (Size.Float). Sizes are equal by
 * value, whatever their kind.
 */
public abstract class Size
{
	public static final Size SIZE_ZERO = new Int(0, 0);

	public abstract int getWidth();
	public abstract int getHeight();
	public abstract float getWidthf();
	public abstract float getHeightf();
	public abstract void setWidth(float width);
	public abstract void setHeight(float height);

	public void resizeBy(float dw, float dh) {
		setWidth(getWidthf() + dw);
		setHeight(getHeightf() + dh);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Size)) {
			return false;
		}
		Size s = (Size) o;
		return getWidthf() == s.getWidthf() && getHeightf() == s.getHeightf();
	}

	public int hashCode() {
		return 31 * java.lang.Float.floatToIntBits(getWidthf() + 0.0f) + java.lang.Float.floatToIntBits(getHeightf() + 0.0f);
	}

	public String toString() {
		return getWidthf() + "x" + getHeightf();
	}

	public static class Int extends Size
	{
		public int width, height;

		public Int(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public float getWidthf() { return width; }
		public float getHeightf() { return height; }
		public void setWidth(float width) { this.width = (int) width; }
		public void setHeight(float height) { this.height = (int) height; }
	}

	public static class Float extends Size
	{
		public float width, height;

		public Float(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() { return (int) width; }
		public int getHeight() { return (int) height; }
		public float getWidthf() { return width; }
		public float getHeightf() { return height; }
		public void setWidth(float width) { this.width = width; }
		public void setHeight(float height) { this.height = height; }
	}
}
