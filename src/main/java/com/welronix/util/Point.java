package com.welronix.util;

/**
 * A 2D point held either as ints (Point.Int) or floats (Point.Float). Every accessor and setter
 * works on both kinds; a float stored into a Point.Int is truncated with an (int) cast. Points
 * are equal by value, whatever their kind.
 */
public abstract class Point implements Cloneable
{
	/**
	 * The shared origin. It can't be changed: every setter throws.
	 */
	public static final Point POINT_ZERO = new Int(0, 0) {
		public void setX(int x) { throw new UnsupportedOperationException("POINT_ZERO is immutable"); }
		public void setY(int y) { throw new UnsupportedOperationException("POINT_ZERO is immutable"); }
		public void setX(float x) { throw new UnsupportedOperationException("POINT_ZERO is immutable"); }
		public void setY(float y) { throw new UnsupportedOperationException("POINT_ZERO is immutable"); }
	};

	public static Point makePoint(int x, int y) {
		return new Int(x, y);
	}

	public static Point makePoint(float x, float y) {
		return new Float(x, y);
	}

	/**
	 * A new point of the same kind and value as p.
	 */
	public static Point clone(Point p) {
		return (Point) p.clone();
	}

	public abstract Object clone();

	public abstract int getX();
	public abstract int getY();
	public abstract float getXf();
	public abstract float getYf();
	public abstract void setX(int x);
	public abstract void setY(int y);
	public abstract void setX(float x);
	public abstract void setY(float y);

	public void set(int x, int y) {
		setX(x);
		setY(y);
	}

	public void set(float x, float y) {
		setX(x);
		setY(y);
	}

	public void set(Point p) {
		set(p.getXf(), p.getYf());
	}

	public void offset(int dx, int dy) {
		set(getXf() + dx, getYf() + dy);
	}

	public void offset(float dx, float dy) {
		set(getXf() + dx, getYf() + dy);
	}

	public void offset(Point d) {
		offset(d.getXf(), d.getYf());
	}

	public float distance(Point p) {
		return (float) Math.hypot(p.getXf() - getXf(), p.getYf() - getYf());
	}

	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return getXf() == p.getXf() && getYf() == p.getYf();
	}

	public int hashCode() {
		// + 0.0f turns -0.0 into 0.0, which equals() treats as the same value.
		return 31 * java.lang.Float.floatToIntBits(getXf() + 0.0f) + java.lang.Float.floatToIntBits(getYf() + 0.0f);
	}

	public String toString() {
		return "(" + getXf() + ", " + getYf() + ")";
	}

	public static class Int extends Point
	{
		public int x, y;

		public Int(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public Int(Point p) {
			this(p.getX(), p.getY());
		}

		public Object clone() { return new Int(x, y); }
		public int getX() { return x; }
		public int getY() { return y; }
		public float getXf() { return x; }
		public float getYf() { return y; }
		public void setX(int x) { this.x = x; }
		public void setY(int y) { this.y = y; }
		public void setX(float x) { setX((int) x); }
		public void setY(float y) { setY((int) y); }
	}

	public static class Float extends Point
	{
		public float x, y;

		public Float() {
		}

		public Float(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public Float(Point p) {
			this(p.getXf(), p.getYf());
		}

		public Object clone() { return new Float(x, y); }
		public int getX() { return (int) x; }
		public int getY() { return (int) y; }
		public float getXf() { return x; }
		public float getYf() { return y; }
		public void setX(int x) { this.x = x; }
		public void setY(int y) { this.y = y; }
		public void setX(float x) { this.x = x; }
		public void setY(float y) { this.y = y; }
	}
}
