/*
 * Records a polyline of points and draws it as an OpenGL line strip with one color per vertex. The
 * vertices live in two direct native-order float buffers, indexed by each point's place in path:
 * two floats per point in pointData and four (RGBA) in colorData. addPoint appends to all three
 * and doubles both buffers when they fill, and startLine empties the path to begin again. After
 * disappear() is called, each update fades one random point through fadeLineAway until every point
 * is transparent.
 */
package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.utility.Util;
import com.welronix.util.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class DrawnPath extends Item {
	public boolean red;
	public Vector path = new Vector();
	
	private int dataSize;
	private FloatBuffer pointData;
	private FloatBuffer colorData;
	private boolean gone;
	private boolean disappear;
	
	public DrawnPath(Point location, Anthill a) {
		super(location, a);
		
		setAnchorPoint(0f, 0f);
        setPosition(0, 0);
        zPosition = 24;
        
        // dataSize counts points, so the buffers start with room for 16 points: 4 bytes per float,
        // times 2 or 4 floats per point.
        dataSize = 16;
        pointData = ByteBuffer.allocateDirect(4*2*dataSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorData = ByteBuffer.allocateDirect(4*4*dataSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gone = false;
        disappear = false;
	}

	// Dims one random visible point; returns true once every point is transparent.
	private boolean fadeLineAway() {
        int i;
        
        // Alpha is every fourth float, starting at index 3, and the loop stops at the first point
        // that still has some alpha.
        for (i = 3; i < path.size()*4; i += 4)
        	if (colorData.get(i) != 0)
        		break;
        // With no visible point the loop ends at exactly path.size()*4+3; for an empty path that
        // is 3 at once, so the fade reports done.
        if (i == path.size()*4+3)
        	return true;
        do {
        	i = Util.rnd(0,path.size())*4+3;
        } while (colorData.get(i)==0);
	        
        // All four channels are divided, not just alpha, so the color darkens as it fades.
        colorData.put(i-3, colorData.get(i-3)/1.5f);
        colorData.put(i-2, colorData.get(i-2)/1.5f);
        colorData.put(i-1, colorData.get(i-1)/1.5f);
        colorData.put(i, colorData.get(i)/1.5f);	


        
        // From the starting alpha of 0.75 the values run 0.5, 0.333, 0.222, 0.148, 0.099, so a
        // point is zeroed on its fifth dimming, and the zero lets both search loops skip it.
        if (colorData.get(i) < 0.125) {
        	colorData.put(i-3, 0f);
        	colorData.put(i-2, 0f);
        	colorData.put(i-1, 0f);
        	colorData.put(i, 0f);
        }
        
		return false;
	}
	
	public static DrawnPath makeDrawnPathAt(Point where, Anthill parent) {
		DrawnPath thePath = new DrawnPath(where, parent);
		thePath.enabled = true;
		parent.addItem(thePath);
		
		return thePath;
	}
	
	public void addPoint(Point p) {
		path.addElement(p);
		// Growth happens when the point just added takes the last slot, before its floats are
		// written; rewind then put copies the whole old buffer, because its limit is still its
		// capacity.
		if (path.size() >= dataSize) {
			dataSize *= 2;
			FloatBuffer newPointData = ByteBuffer.allocateDirect(4*2*dataSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
			pointData.rewind();
			newPointData.put(pointData);
			pointData = newPointData;

			FloatBuffer newColorData = ByteBuffer.allocateDirect(4*4*dataSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorData.rewind();
			newColorData.put(colorData);
			colorData = newColorData;			
		}
		// Each write is positioned by the point's index, so after startLine clears path, new
		// points overwrite the old data from the start.
		pointData.position(2*(path.size()-1));
		pointData.put(p.getXf());
		pointData.put(p.getYf());
		colorData.position(4*(path.size()-1));
		// Every new vertex gets the same RGBA color, with alpha 0.75.
		colorData.put(0.75f);
		colorData.put(0f);
		colorData.put(0.375f);
		colorData.put(0.75f);
	}
	
	public void disappear() {
		disappear = true;
	}
	
	public void doRender(GL10 gl) {
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // addPoint leaves the positions just past the last point, so rewinding makes GL read from
        // the first vertex.
        pointData.rewind();
        colorData.rewind();
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorData);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, pointData);
        // Only path.size() vertices are drawn, so buffer slots beyond it, including stale ones
        // from an earlier line, are ignored.
        gl.glDrawArrays (GL10.GL_LINE_STRIP, 0, path.size());
        gl.glColor4f(1, 1, 1, 1);
        
        // Undoes the two client-state changes made at the top.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	protected boolean needsUpdates() {
        return true;
    }
	
	public void startLine(Point p) {
		path.removeAllElements();
		pointData.rewind();
		colorData.rewind();
		addPoint(p);
	}
	
	public void update(float dt) {
		super.update(dt);
		// gone stops further calls once fadeLineAway reports every point transparent.
		if (disappear && !gone) {
			gone = fadeLineAway();
		}
	}

	
}
