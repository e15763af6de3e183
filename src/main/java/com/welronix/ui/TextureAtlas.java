/*
 * Loads a packed texture atlas from an Android raw resource and looks up named sub-images within
 * it. The constructor checks a four-byte header and a version of 1, then reads the atlas image
 * path. It resolves that path through the file map and loads the texture in the format given by
 * the metadata map. It then reads a count of entries, each a name plus a pixel rectangle, and
 * converts each rectangle to normalized texture coordinates. getAtlasNamed maps a requested name
 * through the same file map and reuses cached atlases, so a resolved name is parsed once while it
 * stays in the cache.
 */
package com.welronix.ui;

import android.content.Context;
import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.WeakHashtable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class TextureAtlas {
    protected Texture2D texture;
    private byte[] buffer;
    private static Class resourceLoader = TextureAtlas.class;
    private Hashtable textures;
    protected static WeakHashtable cache = new WeakHashtable();
    private static LayoutDictionary nameMap = Layout.getDefaultResources().getChildDictionary("atlases.filemap", true);
    private static LayoutDictionary metadataMap = Layout.getDefaultResources().getChildDictionary("atlases.metadatamap", true);

    protected TextureAtlas() {
    }
    
    /**
     * Reads a big-endian int length followed by that many UTF-8 bytes, growing the shared buffer
     * when needed; buffer is non-null only while the constructor runs.
     */
    private String readString(DataInputStream dis) throws IOException {
        int length = dis.readInt();
        if (buffer.length < length) {
            buffer = new byte[length];
        }
        dis.readFully(buffer, 0, length);
        return new String(buffer, 0, length, "UTF-8");
    }
    
    protected TextureAtlas(String filename) {
    	// Strips the extension to get the resource name, so "hud.atlas" becomes "hud"; a dot at
    	// index 0 keeps the whole name.
    	int extension = filename.lastIndexOf('.');
    	String resname;
    	
    	if (extension > 0) {
    		resname = filename.substring(0, extension);
    	} else {
    		resname = filename;
    	}
        ConcreteApplication concreteApp = ConcreteApplication.getConcreteApplication();
        Context context = concreteApp.getApplicationContext();
        Resources r = context.getResources();
        InputStream in = r.openRawResource(r.getIdentifier(resname, "raw", concreteApp.getPackage()));
   		
        if (in == null) {
        	throw new IllegalArgumentException("Specified file name doesn't exist: " + resname);
        }
        
        DataInputStream dis = new DataInputStream(in);
        try {
            // The first four bytes must spell ATLS; the same buffer then serves readString.
            buffer = new byte[4];
            dis.readFully(buffer);
            if (buffer[0] != 'A' || buffer[1] != 'T' || buffer[2] != 'L' || buffer[3] != 'S') {
                throw new IllegalArgumentException("Unrecognized file format");
            }
            int version = dis.readInt();
            if (version != 1) {
                throw new IllegalArgumentException("Unsupported archive version: " + version);
            }
            String texturepath = readString(dis);
            // The stored path is remapped through atlases.filemap when an entry exists and is
            // otherwise used as is; metadata is still looked up by the unmapped path.
            String resolvedname = nameMap.getString(texturepath);
            if (resolvedname == null) resolvedname = texturepath;
            LayoutDictionary texturemetadata = metadataMap.getChildDictionary(texturepath, true);
            String format = texturemetadata.getString("format");
            texture = Texture2D.createTextureFromFile(resolvedname, Texture2D.getFormatFromString(format));
            float texwidth = texture.getWidth();
            float texheight = texture.getHeight();
            
            // Each entry is a name followed by four ints: x, y, width and height in pixels.
            int count = dis.readInt();
            textures = new Hashtable(count);
            for (int i = 0; i < count; i++) {
                SubtextureInfo info = new SubtextureInfo();
                info.name = readString(dis);
                info.x = dis.readInt();
                info.y = dis.readInt();
                info.width = dis.readInt();
                info.height = dis.readInt();
                // Dividing by the texture size normalizes to the 0..1 range; for example, x 64 and
                // width 32 on a 256-wide texture give texMinX 0.25 and texMaxX 0.375.
                info.texMinX = info.x / texwidth;
                info.texMaxX = (info.x + info.width) / texwidth;
                info.texMaxY = info.y / texheight;
                info.texMinY = (info.y - info.height) / texheight;
                textures.put(info.name, info);
            }
            
        } catch (IOException e) {
            // Read failures, including a truncated file, surface as unchecked exceptions; the
            // stream is closed either way.
            throw new RuntimeException("Unexpected exception reading atlas file " + e);
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        
        buffer = null; // let it be garbage collected
    }
    
        
    /**
     * Returns null for a name that is not in the atlas.
     */
    public SubtextureInfo getInfoForSprite(String name) {
        return (SubtextureInfo) textures.get(name);
    }
    
    public static TextureAtlas getAtlasNamed(String name){
    	// Requested names are first mapped through the file map, so aliases of the same atlas
    	// share one cache entry.
    	String textureAtlasName = (String) nameMap.get(name);
    	if (textureAtlasName == null) textureAtlasName = name;
    	TextureAtlas result = (TextureAtlas) cache.get(textureAtlasName);
        if(result==null){
            result = new TextureAtlas(textureAtlasName);
            cache.put(textureAtlasName,result);
        }
        return result;
    }
    
    public TextureAtlas(Vector texArray, int numRows){
    	throw new UnsupportedOperationException("Implement this constructor!");
    }
    
    public Texture2D getTexture() {
        return texture;
    }

    public static class SubtextureInfo {
        public String name;
        public int x;
        public int y;
        public int width;
        public int height;
        public float texMinX;
        public float texMinY;
        public float texMaxX;
        public float texMaxY;
    }
}
