/*
 * Draws a screen-wide water band, or a ripple band, whose texture scrolls by offsetSpeed.
 * makeWaterLayerAt sets the static createRipple flag before it constructs, and the constructor
 * reads that flag to pick the image, fadeOut and zPosition. The flag must therefore be set before
 * each construction. update moves the offset, and doRender turns offset, height and texture size
 * into texture coordinates for a six-vertex strip drawn with a color array.
 */
package com.welronix.anthill_full.items.nontool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.items.Item;
import com.welronix.ui.Director;
import com.welronix.ui.Texture2D;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class WaterLayer extends Item {
    private static final String water = "texture_water.png";
    private static final String ripple = "texture_ripple.png";
    /**
     * Carries the ripple choice from makeWaterLayerAt into the constructor; a direct constructor
     * call reuses whatever value the last factory call left here.
     */
    private static boolean createRipple;
    
    private Point offset = Point.makePoint(0, 0);
    public Point offsetSpeed = Point.makePoint(0, 0);
    /**
     * Height in pixels of the band drawn from y = 0; doRender reads it each frame.
     */
    public float height;
    
    public WaterLayer(Point position, Anthill anthill) {
        super(position, anthill);
        setAnchorPoint(0, 0);
        setPosition(position);
        
        setImageName(createRipple ? ripple : water);
        fadeOut = createRipple;
        
        zPosition = createRipple ? 1 : 0;
    }
    
    @Override
    public void setImage(Texture2D value) {
        // Only keeps the texture; doRender divides by its width and height, so it must be set
        // before the first render.
        texture = value;
    }

    public static void doPreloadImages() {
        if (!AnthillApp.getAnthillApp().demoMode) {}
    }

    @Override
    protected boolean needsUpdates() {
        return true;
    }

    public static WaterLayer makeWaterLayerAt(Point position, Anthill anthill, boolean isWater) {
        createRipple = !isWater;
        WaterLayer water = new WaterLayer(position, anthill);
        water.enabled = true;
        anthill.addItem(water);
        return water;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // The offset moves by offsetSpeed once per update, not scaled by dt, and % keeps it within
        // one item size: width 64, x 60 and speed 10 give 6. A negative speed gives a negative
        // remainder.
        offset.setX((offset.getX()  + offsetSpeed.getX()) % getWidth());
        offset.setY((offset.getY()  + offsetSpeed.getY()) % getHeight());
    }
    
    Rect _rect = Rect.makeRect(0, 0, 0, 0);
    private float[] coords = new float[12];
    private float[] vertices = new float[12];
    ByteBuffer vtxBuf = ByteBuffer.allocateDirect(vertices.length * 4)
    .order(ByteOrder.nativeOrder());
    private FloatBuffer vertexBuffer = vtxBuf.asFloatBuffer();
    ByteBuffer txtBuf = ByteBuffer.allocateDirect(coords.length * 4)
    .order(ByteOrder.nativeOrder());
    private FloatBuffer textureBuffer = txtBuf.asFloatBuffer();
    private ByteBuffer colorBuffer =  ByteBuffer.allocateDirect(4 * 6).order(ByteOrder.nativeOrder());
    private byte[] colors = new byte[4 * 4];
    private boolean fadeOut;

    @Override
    public void doRender(GL10 gl) {
        gl.glEnableClientState (gl.GL_COLOR_ARRAY);

        gl.glEnable(gl.GL_TEXTURE_2D);
        
        _rect.set(0, 0, Director.screenSize.width, height);
        
        // Offsets and sizes become fractions of the texture, so a 512 px band over a 256 px
        // texture gives dw = 2.
        float dx = offset.getXf() / texture.getWidth();
        float dy = offset.getYf() / texture.getHeight();
        float dw = _rect.getWidthf() / texture.getWidth();
        float dh = _rect.getHeightf() / texture.getHeight();
        
        // A ripple layer splits the band 10 px before its far edge: height 100 and a 256 px
        // texture give rippleRatio 0.1, vertH 90 and dvh about 0.039. Plain water uses 0, which
        // puts the middle row on the last row.
        float rippleOff = fadeOut ? 10 : 0;
        float rippleRatio = rippleOff / _rect.getHeightf();
        float dvh = dh * rippleRatio;
        
        float vertH = _rect.getHeightf() * (1-rippleRatio);

        // Rows go left then right for the triangle strip; v runs from dy + dh at y = 0 down to dy
        // at y = height.
        coords[0] = dx; coords[1] = dy + dh;
        coords[2] = dx + dw; coords[3] = dy + dh;
        coords[4] = dx; coords[5] =  dy + dvh;
        coords[6] = dx + dw; coords[7] =  dy + dvh;
        coords[8] = dx; coords[9] = dy;
        coords[10] = dx + dw; coords[11] = dy;

        vertices[0] = _rect.getXf(); vertices[1] =_rect.getYf();
        vertices[2] =_rect.getXf() + _rect.getWidthf(); vertices[3] =_rect.getYf(); 
        vertices[4] =_rect.getXf(); vertices[5] =_rect.getYf() + vertH; 
        vertices[6] =_rect.getXf() + _rect.getWidthf(); vertices[7] =_rect.getYf() + vertH; 
        vertices[8] =_rect.getXf(); vertices[9] =_rect.getYf() + _rect.getHeightf(); 
        vertices[10] =_rect.getXf() + _rect.getWidthf(); vertices[11] =_rect.getYf() + _rect.getHeightf();

        
        // Color is premultiplied by opacity; the byte cast turns values above 127 negative, which
        // GL_UNSIGNED_BYTE reads back as 128 to 255.
        float alpha = getOpacity();

        // Set the colors
        colors[0] = colors[4] = colors[8] = colors[12] = (byte) (255.0f * r * alpha);
        colors[1] = colors[5] = colors[9] = colors[13] = (byte) (255.0f * g * alpha);
        colors[2] = colors[6] = colors[10] = colors[14] =  (byte) (255.0f * b * alpha);
        colors[3] = colors[7] = colors[11] = colors[15] = (byte) (255.0f * alpha);
        
        
        // Set the colors buffer
        colorBuffer.put(colors);
        // put moves each buffer's position, so rewind sets it back to 0; GL then reads from the
        // start, and the next frame's put writes over the old data instead of running past the
        // end.
        colorBuffer.rewind();
        
        // Set the vertex data for this draw
        vertexBuffer.put(vertices);
        vertexBuffer.rewind();
        
        // Set the texture coordinates
        textureBuffer.put(coords);
        textureBuffer.rewind();
        
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        
        gl.glDrawArrays(gl.GL_TRIANGLE_STRIP, 0, 6);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        
        gl.glDisableClientState (gl.GL_COLOR_ARRAY);

    }

}
