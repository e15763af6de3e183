package com.welronix.ui;

import com.welronix.system.ConcreteFont;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A font's bitmap as a texture atlas, with one subtexture per character of the font.
 */
public class FontTextureAtlas extends TextureAtlas {
	private Hashtable<Character, SubtextureInfo> characters = new Hashtable<Character, SubtextureInfo>();

	private FontTextureAtlas(ConcreteFont font) {
		texture = Texture2D.createTextureFromBitmap(font.getBitmap());
		float textureWidth = texture.getWidth();
		float textureHeight = texture.getHeight();
		for (Enumeration<Character> e = font.getFontCharacters(); e.hasMoreElements();) {
			ConcreteFont.CharacterInfo character = font.getCharacterInfo(e.nextElement().charValue());
			SubtextureInfo info = new SubtextureInfo();
			info.name = String.valueOf(character.character);
			info.x = character.x;
			info.y = character.y;
			info.width = character.width;
			info.height = character.height;
			// The glyph's top edge (y in the bitmap) goes to the sprite's top vertex.
			info.texMinX = info.x / textureWidth;
			info.texMaxX = (info.x + info.width) / textureWidth;
			info.texMinY = info.y / textureHeight;
			info.texMaxY = (info.y + info.height) / textureHeight;
			characters.put(Character.valueOf(character.character), info);
		}
	}

	/**
	 * One atlas per font face and size; copies of a font share their glyphs and bitmap.
	 */
	public static FontTextureAtlas getAtlasForFont(ConcreteFont font) {
		String key = "font:" + font.getName() + "_" + font.getSize();
		synchronized (cache) {
			FontTextureAtlas atlas = (FontTextureAtlas) cache.get(key);
			if (atlas == null) {
				atlas = new FontTextureAtlas(font);
				cache.put(key, atlas);
			}
			return atlas;
		}
	}

	public SubtextureInfo getInfoForCharacter(char c) {
		return characters.get(Character.valueOf(c));
	}
}
