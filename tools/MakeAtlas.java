import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder texture atlases: res/raw/large_ants.atlas + res/drawable/large_ants.png
 * and res/raw/large_raindrop.atlas + res/drawable/large_raindrop.png. Each sprite is one solid
 * ellipse in its own cell; frames of one animation differ by shade only.
 *
 * Run from the repository root: java tools/MakeAtlas.java [resDir]
 *
 * Atlas layout, big-endian, as com.welronix.ui.TextureAtlas reads it: "ATLS", int32 version 1,
 * str texturePath, int32 count, count x {str name, int32 x, y, w, h}; str = int32 length + UTF-8.
 * TextureAtlas takes v from (y - h) / H to y / H, and the quad's top gets (y - h) / H, so with
 * bitmap row 0 at v 0 the cell spans rows y - h .. y: the file stores y = top row + h. The
 * sprites fill the upper half of the texture and the lower half is its upside-down mirror, so a
 * texture uploaded bottom row first shows the same cells the right way up.
 */
public class MakeAtlas {
	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String res = args.length > 0 ? args[0] : "res";

		String[] ants = new String[30];
		Color[] antColors = new Color[30];
		int n = 0;
		for (int i = 1; i <= 4; i++) {
			ants[n] = "ant" + i + ".png"; antColors[n++] = grey(0x10 + 8 * i);
			ants[n] = "redant" + i + ".png"; antColors[n++] = new Color(0xA0 + 0x10 * i, 0x10, 0x10);
			ants[n] = "ant_headshake" + i + ".png"; antColors[n++] = grey(0x30 + 8 * i);
			ants[n] = "redant_headshake" + i + ".png"; antColors[n++] = new Color(0xA0 + 0x10 * i, 0x30, 0x20);
		}
		for (int i = 1; i <= 11; i++) {
			ants[n] = "ant_burn" + i + ".png"; antColors[n++] = new Color(0xFF - 8 * i, 0xA0 - 8 * i, 0x10);
		}
		ants[n] = "ant_frozen_1.png"; antColors[n++] = new Color(0xA0, 0xD8, 0xFF);
		ants[n] = "ghostant.png"; antColors[n++] = grey(0xD8);
		ants[n] = "ant_shocked.png"; antColors[n++] = new Color(0xFF, 0xF0, 0x20);
		write(res, "large_ants", ants, antColors, 24, 24, 14, 22, 8, 256);

		write(res, "large_raindrop", new String[] {"raindrop.png"}, new Color[] {new Color(0x60, 0xA0, 0xFF)},
			16, 16, 8, 14, 1, 16);
	}

	static Color grey(int v) {
		return new Color(v, v, v);
	}

	/**
	 * cellW x cellH cells on a pitch of cell + 8 px (just the cell when there is one column), an
	 * ellipse shapeW x shapeH centred in each; texWidth is the texture width.
	 */
	static void write(String res, String name, String[] names, Color[] colors, int cellW, int cellH,
			int shapeW, int shapeH, int columns, int texWidth) throws IOException {
		int pad = columns > 1 ? 4 : 0;
		int pitchX = cellW + 2 * pad, pitchY = cellH + 2 * pad;
		int rows = (names.length + columns - 1) / columns;
		int half = 1;
		while (half < rows * pitchY) {
			half *= 2;
		}
		int texHeight = half * 2;
		BufferedImage img = new BufferedImage(texWidth, texHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		File atlas = new File(res, "raw/" + name + ".atlas");
		atlas.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(atlas))) {
			out.writeBytes("ATLS");
			out.writeInt(1);
			str(out, name + ".png");
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				int x = (i % columns) * pitchX + pad;
				int top = (i / columns) * pitchY + pad;
				g.setColor(colors[i]);
				g.fill(new Ellipse2D.Float(x + (cellW - shapeW) / 2f, top + (cellH - shapeH) / 2f, shapeW, shapeH));
				str(out, names[i]);
				out.writeInt(x);
				out.writeInt(top + cellH);
				out.writeInt(cellW);
				out.writeInt(cellH);
			}
		}
		g.dispose();
		for (int y = 0; y < half; y++) {
			for (int x = 0; x < texWidth; x++) {
				img.setRGB(x, texHeight - 1 - y, img.getRGB(x, y));
			}
		}
		File png = new File(res, "drawable/" + name + ".png");
		png.getParentFile().mkdirs();
		ImageIO.write(img, "png", png);
		System.out.println(atlas + ": " + names.length + " sprites; " + png + " " + texWidth + "x" + texHeight);
	}

	static void str(DataOutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}
}
