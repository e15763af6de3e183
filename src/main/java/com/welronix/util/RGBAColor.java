package com.welronix.util;

/**
 * An unchangeable color with red, green, blue and alpha channels from 0 to 1.
 */
public class RGBAColor
{
	private final float red, green, blue, alpha;

	public RGBAColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	/**
	 * A color packed as 0xRRGGBBAA, the channel order of the class name; 0xFF0000FF is opaque red.
	 */
	public RGBAColor(int packed) {
		this(((packed >>> 24) & 0xFF) / 255f, ((packed >>> 16) & 0xFF) / 255f, ((packed >>> 8) & 0xFF) / 255f, (packed & 0xFF) / 255f);
	}

	public static RGBAColor getWhiteColor() {
		return new RGBAColor(1f, 1f, 1f, 1f);
	}

	public static RGBAColor getBlackColor() {
		return new RGBAColor(0f, 0f, 0f, 1f);
	}

	/**
	 * The hue h is in degrees (0 red, 120 green, 240 blue, wrapping around 360); saturation s,
	 * value v and alpha a are 0 to 1.
	 */
	public static RGBAColor createRGBAColorFromHSV(float h, float s, float v, float a) {
		float hue = ((h % 360f) + 360f) % 360f / 60f;
		int sector = (int) hue;
		float f = hue - sector;
		float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
		switch (sector) {
		case 0: return new RGBAColor(v, t, p, a);
		case 1: return new RGBAColor(q, v, p, a);
		case 2: return new RGBAColor(p, v, t, a);
		case 3: return new RGBAColor(p, q, v, a);
		case 4: return new RGBAColor(t, p, v, a);
		default: return new RGBAColor(v, p, q, a);
		}
	}

	public float getRed() { return red; }
	public float getGreen() { return green; }
	public float getBlue() { return blue; }
	public float getAlpha() { return alpha; }

	public boolean equals(Object o) {
		if (!(o instanceof RGBAColor)) {
			return false;
		}
		RGBAColor c = (RGBAColor) o;
		return red == c.red && green == c.green && blue == c.blue && alpha == c.alpha;
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(new float[] { red, green, blue, alpha });
	}
}
