package com.welronix.util;

/**
 * Edge distances held either as ints (Insets.Int) or floats (Insets.Float). Every constructor
 * and setter takes them in the order left, right, top, bottom.
 */
public abstract class Insets
{
	public static Insets makeInsets(int left, int right, int top, int bottom) {
		return new Int(left, right, top, bottom);
	}

	public static Insets makeInsets(float left, float right, float top, float bottom) {
		return new Float(left, right, top, bottom);
	}

	/**
	 * A new Insets.Int with i's values (truncated), or null for null.
	 */
	public static Insets.Int toInt(Insets i) {
		return i == null ? null : new Int(i.getLeft(), i.getRight(), i.getTop(), i.getBottom());
	}

	public int getLeft() { return (int) getLeftf(); }
	public int getRight() { return (int) getRightf(); }
	public int getTop() { return (int) getTopf(); }
	public int getBottom() { return (int) getBottomf(); }
	public abstract float getLeftf();
	public abstract float getRightf();
	public abstract float getTopf();
	public abstract float getBottomf();
	public abstract void set(int left, int right, int top, int bottom);

	public static class Int extends Insets
	{
		public int left, right, top, bottom;

		public Int() {
		}

		public Int(int left, int right, int top, int bottom) {
			set(left, right, top, bottom);
		}

		public float getLeftf() { return left; }
		public float getRightf() { return right; }
		public float getTopf() { return top; }
		public float getBottomf() { return bottom; }

		public void set(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}

	public static class Float extends Insets
	{
		public float left, right, top, bottom;

		public Float(float left, float right, float top, float bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}

		public float getLeftf() { return left; }
		public float getRightf() { return right; }
		public float getTopf() { return top; }
		public float getBottomf() { return bottom; }

		public void set(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}
}
