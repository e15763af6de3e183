import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the two dialog fonts as binary BMFont files (res/raw/NAME.bfnt) with their glyph pages
 * (res/drawable/NAME.png, white glyphs on transparent), printable ASCII 32..126, rendered from
 * Liberation Sans Bold Italic (Debian fonts-liberation), else DejaVu Sans Bold Oblique.
 *
 * Run from the repository root: java tools/MakeFont.java [resDir]
 *
 * Layout, little-endian, as com.welronix.system.ConcreteFont reads it: "BMF", version 3, then
 * blocks {u8 type, s32 size, payload}:
 *   1 info   (skipped by the reader): s16 fontSize, u8 flags, u8 charset, u16 stretchH, u8 aa,
 *            4 x u8 padding, 2 x u8 spacing, u8 outline, font name + NUL.
 *   2 common 16 bytes: u16 lineHeight, u16 base, u16 capHeight, u16 scaleW, u16 scaleH,
 *            u16 pages, 4 x u8 channels. A block over 15 bytes makes ConcreteFont read the third
 *            u16 as the cap height (used to centre text vertically).
 *   3 pages  exactly the page image key + NUL ("NAME.png", which ImageManager turns into drawable
 *            NAME); the reader does not skip the rest of this block.
 *   4 chars  20 bytes each: u32 id, u16 x, y, w, h, s16 xoffset, yoffset, xadvance, u8 page, u8 chnl.
 *   5 kerning 10 bytes each: u32 first, u32 second, s16 amount.
 */
public class MakeFont {
	static final String[] FONT_FILES = {
		"/usr/share/fonts/truetype/liberation/LiberationSans-BoldItalic.ttf",
		"/usr/share/fonts/truetype/dejavu/DejaVuSans-BoldOblique.ttf",
	};

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String res = args.length > 0 ? args[0] : "res";
		Font base = null;
		for (String f : FONT_FILES) {
			if (new File(f).exists()) {
				base = Font.createFont(Font.TRUETYPE_FONT, new File(f));
				System.out.println("font: " + f);
				break;
			}
		}
		if (base == null) {
			throw new IOException("no font found; apt-get install fonts-liberation");
		}
		make(base, 18, "dialoglarge_font_arial_bolditalic_18", res);
		make(base, 13, "dialogsmall_font_arial_bolditalic_13", res);
	}

	static void make(Font base, int size, String name, String res) throws IOException {
		Font font = base.deriveFont(Font.PLAIN, (float) size);
		BufferedImage scratch = new BufferedImage(size * 4, size * 4, BufferedImage.TYPE_INT_ARGB);
		Graphics2D sg = scratch.createGraphics();
		setHints(sg);
		sg.setFont(font);
		FontMetrics fm = sg.getFontMetrics();
		int ascent = fm.getAscent();
		int lineHeight = fm.getHeight();
		int ox = size, oy = size * 2; // pen origin (baseline) in the scratch image

		int n = 127 - 32;
		int[][] box = new int[n][]; // x, y, w, h in scratch; xoffset, yoffset, xadvance
		BufferedImage[] glyphs = new BufferedImage[n];
		int capHeight = ascent;
		for (int i = 0; i < n; i++) {
			char c = (char) (32 + i);
			sg.setComposite(java.awt.AlphaComposite.Clear);
			sg.fillRect(0, 0, scratch.getWidth(), scratch.getHeight());
			sg.setComposite(java.awt.AlphaComposite.SrcOver);
			sg.setColor(Color.WHITE);
			sg.drawString(String.valueOf(c), ox, oy);
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
			for (int y = 0; y < scratch.getHeight(); y++) {
				for (int x = 0; x < scratch.getWidth(); x++) {
					if ((scratch.getRGB(x, y) >>> 24) != 0) {
						minX = Math.min(minX, x); maxX = Math.max(maxX, x);
						minY = Math.min(minY, y); maxY = Math.max(maxY, y);
					}
				}
			}
			int adv = fm.charWidth(c);
			if (maxX < 0) {
				box[i] = new int[] {0, 0, 0, 0, 0, 0, adv};
			} else {
				int w = maxX - minX + 1, h = maxY - minY + 1;
				box[i] = new int[] {0, 0, w, h, minX - ox, minY - (oy - ascent), adv};
				glyphs[i] = scratch.getSubimage(minX, minY, w, h);
				glyphs[i] = copy(glyphs[i]);
				if (c == 'H') {
					capHeight = oy - minY;
				}
			}
		}
		sg.dispose();

		// Shelf packing into the smallest power-of-two page, 1 px apart.
		int pageW = 64, pageH;
		while (true) {
			int x = 1, y = 1, shelf = 0;
			for (int i = 0; i < n; i++) {
				if (glyphs[i] == null) {
					continue;
				}
				if (x + box[i][2] + 1 > pageW) {
					x = 1; y += shelf + 1; shelf = 0;
				}
				box[i][0] = x; box[i][1] = y;
				x += box[i][2] + 1;
				shelf = Math.max(shelf, box[i][3]);
			}
			int used = y + shelf + 1;
			pageH = 1;
			while (pageH < used) {
				pageH *= 2;
			}
			if (pageH <= pageW) {
				break;
			}
			pageW *= 2;
		}
		BufferedImage page = new BufferedImage(pageW, pageH, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < n; i++) {
			if (glyphs[i] != null) {
				page.setRGB(box[i][0], box[i][1], box[i][2], box[i][3],
					glyphs[i].getRGB(0, 0, box[i][2], box[i][3], null, 0, box[i][2]), 0, box[i][2]);
			}
		}

		// Kerning: the pair's laid-out advance minus the two single advances, where it rounds to
		// a whole pixel.
		Map<TextAttribute, Object> attrs = new HashMap<>();
		attrs.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
		Font kfont = font.deriveFont(attrs);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		ByteArrayOutputStream kern = new ByteArrayOutputStream();
		int kernCount = 0;
		for (int a = 33; a < 127; a++) {
			for (int b = 33; b < 127; b++) {
				double pair = kfont.getStringBounds(new char[] {(char) a, (char) b}, 0, 2, frc).getWidth();
				double single = font.getStringBounds(new char[] {(char) a}, 0, 1, frc).getWidth()
					+ font.getStringBounds(new char[] {(char) b}, 0, 1, frc).getWidth();
				int amount = (int) Math.round(pair - single);
				if (amount != 0) {
					u32(kern, a); u32(kern, b); u16(kern, amount);
					kernCount++;
				}
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {'B', 'M', 'F', 3});

		ByteArrayOutputStream info = new ByteArrayOutputStream();
		u16(info, size);
		info.write(0x01 | 0x04 | 0x08); // smooth, italic, bold
		info.write(0); // charset
		u16(info, 100); // stretchH
		info.write(1); // aa
		info.write(new byte[] {0, 0, 0, 0, 1, 1, 0}); // padding, spacing, outline
		info.write(font.getFamily().getBytes(StandardCharsets.UTF_8));
		info.write(0);
		block(out, 1, info);

		ByteArrayOutputStream common = new ByteArrayOutputStream();
		u16(common, lineHeight); u16(common, ascent); u16(common, capHeight);
		u16(common, pageW); u16(common, pageH); u16(common, 1);
		common.write(new byte[] {0, 4, 4, 4}); // channels: alpha glyph, white colour
		block(out, 2, common);

		ByteArrayOutputStream pages = new ByteArrayOutputStream();
		pages.write((name + ".png").getBytes(StandardCharsets.UTF_8));
		pages.write(0);
		block(out, 3, pages);

		ByteArrayOutputStream chars = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			int[] b = box[i];
			u32(chars, 32 + i);
			u16(chars, b[0]); u16(chars, b[1]); u16(chars, b[2]); u16(chars, b[3]);
			u16(chars, b[4]); u16(chars, b[5]); u16(chars, b[6]);
			chars.write(0); // page
			chars.write(15); // all channels
		}
		block(out, 4, chars);
		if (kernCount > 0) {
			block(out, 5, kern);
		}

		File raw = new File(res, "raw/" + name + ".bfnt");
		File png = new File(res, "drawable/" + name + ".png");
		raw.getParentFile().mkdirs();
		png.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(raw)) {
			out.writeTo(f);
		}
		ImageIO.write(page, "png", png);
		System.out.println(raw + ": lineHeight " + lineHeight + ", base " + ascent + ", capHeight " + capHeight
			+ ", " + n + " chars, " + kernCount + " kerning pairs; " + png + " " + pageW + "x" + pageH);
	}

	static void setHints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}

	static BufferedImage copy(BufferedImage src) {
		BufferedImage c = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		c.setRGB(0, 0, src.getWidth(), src.getHeight(), src.getRGB(0, 0, src.getWidth(), src.getHeight(), null, 0, src.getWidth()), 0, src.getWidth());
		return c;
	}

	static void block(ByteArrayOutputStream out, int type, ByteArrayOutputStream payload) throws IOException {
		out.write(type);
		u32(out, payload.size());
		payload.writeTo(out);
	}

	static void u16(ByteArrayOutputStream o, int v) {
		o.write(v & 0xff);
		o.write((v >> 8) & 0xff);
	}

	static void u32(ByteArrayOutputStream o, int v) {
		u16(o, v & 0xffff);
		u16(o, (v >>> 16) & 0xffff);
	}
}
