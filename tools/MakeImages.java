/*
 * Reads a spec file of image lines and writes one PNG per image into the output folder, which
 * defaults to res/drawable. Each line gives a name, a WxH size, a shape, a hex colour and an
 * optional word. main parses each line and expands any {first-last} range in the name. draw then
 * fills the shape in the shaded colour, can add a white ring, and centres the word in black or
 * white.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder images of res/drawable listed in tools/images.txt (see its header for the
 * line format). Run from the repository root: java -Djava.awt.headless=true tools/MakeImages.java
 */
public class MakeImages {
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String spec = args.length > 0 ? args[0] : "tools/images.txt";
		File out = new File(args.length > 1 ? args[1] : "res/drawable");
		// Splits a name such as "ant{1-4}.x" into its prefix, first number, last number and
		// suffix.
		Pattern range = Pattern.compile("(.*)\\{(\\d+)-(\\d+)\\}(.*)");
		int count = 0;
		for (String line : Files.readAllLines(new File(spec).toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// A limit of 5 keeps everything after the colour, spaces included, as the word.
			String[] f = line.split("\\s+", 5);
			String[] size = f[1].split("x");
			// The colour is read after its '#'. Seven characters mean no alpha was given, so 0xff
			// is added: "#FF0000" becomes 0xFF0000FF.
			long rgba = Long.parseLong(f[3].substring(1), 16);
			if (f[3].length() == 7) {
				rgba = (rgba << 8) | 0xff;
			}
			String word = f.length > 4 ? f[4] : null;
			Matcher m = range.matcher(f[0]);
			int first = m.matches() ? Integer.parseInt(m.group(2)) : 1, last = m.matches() ? Integer.parseInt(m.group(3)) : 1;
			for (int i = first; i <= last; i++) {
				String name = m.matches() ? m.group(1) + i + m.group(4) : f[0];
				// Shades rise evenly from 0.6 to 1: a {1-3} range gives 0.6, 0.8 and 1.0.
				float shade = last == first ? 1f : 0.6f + 0.4f * (i - first) / (last - first);
				BufferedImage image = draw(Integer.parseInt(size[0]), Integer.parseInt(size[1]), f[2], rgba, shade, word);
				ImageIO.write(image, "png", new File(out, name + ".png"));
				count++;
			}
		}
		System.out.println(count + " images written to " + out);
	}

	static BufferedImage draw(int w, int h, String shape, long rgba, float shade, String word) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The shade scales only red, green and blue, so alpha stays as given.
		Color c = new Color(Math.round(((rgba >> 24) & 0xff) * shade), Math.round(((rgba >> 16) & 0xff) * shade),
				Math.round(((rgba >> 8) & 0xff) * shade), (int) (rgba & 0xff));
		g.setColor(c);
		String base = shape.replace("+ring", "");
		int arc = Math.min(w, h) / 4;
		switch (base) {
		case "rect": g.fillRect(0, 0, w, h); break;
		case "round": g.fillRoundRect(0, 0, w, h, arc, arc); break;
		case "oval": g.fillOval(0, 0, w, h); break;
		case "left": g.fillPolygon(new Polygon(new int[] { w, 0, w }, new int[] { 0, h / 2, h }, 3)); break;
		case "right": g.fillPolygon(new Polygon(new int[] { 0, w, 0 }, new int[] { 0, h / 2, h }, 3)); break;
		case "up": g.fillPolygon(new Polygon(new int[] { 0, w / 2, w }, new int[] { h, 0, h }, 3)); break;
		case "down": g.fillPolygon(new Polygon(new int[] { 0, w / 2, w }, new int[] { 0, h, 0 }, 3)); break;
		case "splash":
			// the logo above three wave blocks of one width each (SplashScene crops them side by side)
			g.fillRect(0, 0, w, h * 3 / 4);
			for (int i = 0; i < 3; i++) {
				g.setColor(new Color(0x40 + 0x30 * i, 0x90 + 0x20 * i, 0xff));
				g.fillRoundRect(i * w / 3 + 4, h * 3 / 4 + 4, w / 3 - 8, h / 4 - 8, arc / 2, arc / 2);
			}
			g.setColor(c);
			// Shrinking h puts any ring and word on the logo area, not the wave blocks.
			h = h * 3 / 4;
			break;
		default: throw new IllegalArgumentException("unknown shape " + shape);
		}
		if (shape.endsWith("+ring")) {
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(3));
			if (base.equals("oval")) g.drawOval(1, 1, w - 3, h - 3); else g.drawRoundRect(1, 1, w - 3, h - 3, arc, arc);
		}
		if (word != null) {
			// The weighted sum runs from 0 to 2550, and above 1500 it picks black text.
			boolean light = (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) > 1500;
			g.setColor(light ? Color.BLACK : Color.WHITE);
			int px = Math.min(h * 2 / 3, 28);
			FontMetrics fm;
			// The size drops one pixel at a time until the word fits within w - 6 or reaches the
			// floor.
			do {
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, px--));
				fm = g.getFontMetrics();
			} while (fm.stringWidth(word) > w - 6 && px > 6);
			// Centres the text line box vertically, then adds the ascent to get the baseline.
			g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
		return image;
	}
}
