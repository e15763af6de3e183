package com.welronix.anthill_full.items.tool;

import com.welronix.anthill_full.Anthill;
import com.welronix.anthill_full.items.Item;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.MathUtilities;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Beam tool. It is aimed while inactive and drifts by perTickOffset each tick. Power drains one
 * per tick, and the beam dies once power drops below zero.
 */
public class Laser extends Item {

	public static final int MAX_POWER = 1000;
	public static final int LASER_WIDTH = 10;
	public static final float LINE_WIDTH = LASER_WIDTH / 2f;
	
	private boolean active;
	private Point.Float[] line;
	private float glowPhase;
	private Point start, end;
	private int power;
	private Size pathOffset = new Size.Float(0, 0);
	public Size perTickOffset = new Size.Float(0, 0);
	
	// Rectangle coordinates
	ByteBuffer byteBuf = ByteBuffer.allocateDirect(4*8).order(ByteOrder.nativeOrder());
	private FloatBuffer vertexBuffer = byteBuf.asFloatBuffer();
	private float vertices[] = new float[8];
	
	// Corner order for outlining the beam rectangle
	private static final ByteBuffer indexBuffer = ByteBuffer.allocateDirect(1 * 4).order(ByteOrder.nativeOrder());
	static {
		// Corners are stored as start-left, start-right, end-left, end-right, which is the order
		// GL_TRIANGLE_STRIP needs. The outline loop visits them 0,1,3,2 so that it walks the
		// perimeter instead of crossing the diagonal.
		indexBuffer.put((byte)0);
		indexBuffer.put((byte)1);
		indexBuffer.put((byte)3);
		indexBuffer.put((byte)2);
		indexBuffer.rewind();
	}
	
	public Laser(Point point, Anthill game) {
		super(point, game);
		line = new Point.Float[2];
		setAnchorPoint(0, 0);
		setPosition(Point.makePoint(0, 0));
		zPosition = 13;
		end = Point.clone(point);
		start = Point.clone(point);
		// Start and end begin at the same point. calculateLine then sees slope 0/0 and falls back
		// to a vertical line.
		start.setY(end.getYf());
		end.setY(end.getYf());
		power = 1000;
		calculateLine();
	}
	
	public static Laser makeLaserAt(Point p, Anthill game) {
		Laser laser = new Laser(p, game);
		laser.enabled = true;
		game.addItem(laser);
		return laser;
	}
	
	public void activate() {
		active = true;
		
		anthill.playSound(Anthill.AnthillSoundLaserStart);
		Sprite glow = new Sprite("laser_bulb.png");
		glow.setAnchorPoint(0.5f, 0.5f);
		glow.setPosition(line[0]);
		// The two bulbs face opposite ways, one at each screen-edge end of the beam.
		float angle = (float) (Math.PI * 2.0 - MathUtilities.atan2(line[0].getYf() - line[1].getYf(), line[0].getXf() - line[1].getXf()));
		glow.setRotation(-angle);
		addChild(glow);
		
		glow = new Sprite("laser_bulb.png");
		glow.setAnchorPoint(0.5f, 0.5f);
		glow.setPosition(line[1]);
		glow.setRotation(-angle+(float)Math.PI);
		addChild(glow);
	}
	
	public void calculateLine() {
		// find the line between where the cursor is, and the edges of the screen
		Point left;
		Point right;
		if (end.getXf() < start.getXf()) {
			left = end;
			right = start;
		} else {
			left = start;
			right = end;
		}
		
		// NaN only when both points coincide. An infinite slope then makes the line vertical: for
		// x > 0, getYForX returns NaN x at both edges, giving (left.x, 0) to (left.x, screen
		// height).
		float slope = (right.getYf()-left.getYf())/(right.getXf()-left.getXf());
		if (Float.isNaN(slope)) {
			if (end.getXf() > start.getXf()) {
				slope = Float.POSITIVE_INFINITY;
			} else {
				slope = Float.NEGATIVE_INFINITY;
			}
		}
		
		float yOff = left.getYf() - (left.getXf() * slope);
		
		// Get the end of the line at the left edge of the screen
		float[] lineBit = getYForX(0, yOff, slope);
		float xCoord = lineBit[0];
		float yCoord = lineBit[1];
		if (Float.isNaN(xCoord)) {
			// The line is vertical, so we just pick the appropriate X for the Y we got
			xCoord = left.getXf();
		} 
		if (line[0] == null) {
			line[0] = new Point.Float(0, 0);
		}	
		line[0].setX(xCoord);
		line[0].setY(yCoord);
		
		lineBit = getYForX(Director.screenSize.width, yOff, slope);
		xCoord = lineBit[0];
		yCoord = lineBit[1];
		if (Float.isNaN(xCoord)) {
			xCoord = right.getXf();
		}
		if (line[1] == null) {
			line[1] = new Point.Float(0, 0);
		}
		
		line[1].setX(xCoord);
		line[1].setY(yCoord);
		
		float x1 = line[0].x;
		float x2 = line[1].x;
		float y1 = line[0].y;
		float y2 = line[1].y;
		
		// Rectangle from the line
		float dx = x1 - x2;
		float dy = y1 - y2;
		float invlen = 1.0f/(float)Math.sqrt(dx*dx + dy*dy);
		dx *= invlen;
		dy *= invlen;
		
		vertices[0] = x1 - (dy * LINE_WIDTH);
		vertices[1] = y1 + (dx * LINE_WIDTH);
		vertices[2] = x1 + (dy * LINE_WIDTH);
		vertices[3] = y1 - (dx * LINE_WIDTH);
		vertices[4] = x2 - (dy * LINE_WIDTH);
		vertices[5] = y2 + (dx * LINE_WIDTH);
		vertices[6] = x2 + (dy * LINE_WIDTH);
		vertices[7] = y2 - (dx * LINE_WIDTH);
		vertexBuffer.put(vertices);
		// put advanced the position to 8. Rewinding lets GL read from the first corner and lets
		// the next put start at 0 instead of overflowing.
		vertexBuffer.rewind();
	}
	
	public void die() {
		// Children are only the two bulbs added in activate. Each flies 50 units along its facing
		// over the same 0.25s that the wait below lasts.
		for (int i = 0; i < getChildrenNodes().size(); i++) {
			Sprite child = (Sprite) getChildrenNodes().elementAt(i);
			float dirRadians = -child.getRotation();
			float m = 50;
			float dx = (float) m * (float) Math.cos(dirRadians);
			float dy = (float) -m * (float) Math.sin(dirRadians);
			MoveAction mover = new MoveAction(0.25f, child, Point.makePoint(dx, dy), true);
			child.addAction(mover);
		}
		
		Vector actions = new Vector();
		actions.addElement(new WaitAction(0.25f));
		actions.addElement(new CallFunctionAction(new Runnable() {
			public void run() {
				remove();
			}
		}));
		addAction(new SequenceAction(actions));
	}
	
	@Override
	public void doRender(GL10 drawable) {
		float alpha;
		if (active) {
			// Brightness falls from 1 at full power to 0 after 1000 ticks. An unfired beam is
			// drawn as a faint 0.25 preview.
			alpha = (float)power / MAX_POWER;
		} else {
			alpha = 0.25f;
		}
		
		drawable.glColor4f(alpha, 0, 0, alpha);
		// Draw the beam itself
		drawable.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		drawable.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		// Outline the beam with a pulsing red glow
		drawable.glColor4f(alpha * ((float)Math.sin(glowPhase)/4+.75f), 0, 0, alpha);
		drawable.glDrawElements(GL10.GL_LINE_LOOP, 4, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		
		// Reset to white so later drawing is not tinted red.
		drawable.glColor4f(1, 1, 1, 1);
	}
	
	/**
	 * Gives the point where the line crosses the given X, kept within the screen's height.
	 * If the Y value would be outside the screen, it is clamped and the matching X is calculated instead.
	 * 
	 * @param theX The X value you're starting at
	 * @param yOff The Y intercept of the line
	 * @param slope The slope of the line
	 * @return The {x, y} pair; x is NaN if it can't be calculated from the slope
	 */
	public float[] getYForX(float theX, float yOff, float slope) {
		// Example: yOff -50, slope 1, theX 0 gives y -50, which is clamped to 0, so x becomes 50.
		float yPos = yOff + slope*theX;
		float sh = Director.screenSize.height;
		if (yPos < 0 || yPos > sh || Float.isNaN(yPos)) {

			if (yPos < 0) {
				yPos = 0;
			} else if (yPos > sh) {
				yPos = sh;
			} else {
				// Reached only for a NaN y. The left edge maps to y 0 and the right edge to the
				// screen height, and the caller supplies x.
				return new float[]{Float.NaN, theX == 0?0:sh};
			}
			// Calculate new X based on our new y value
			theX = (yPos - yOff)/slope;
		}
		return new float[]{theX, yPos};
	}
	
	public boolean isTouching(Point location) {
		// The beam's vertices never move, only the node does. Subtracting the accumulated drift
		// maps the touch into line coordinates. This changes the caller's Point.
		location.offset(-pathOffset.getWidth(), -pathOffset.getHeight());
        float x1, x2, y1, y2, x3, y3;
        x1 = line[0].x;
        x2 = line[1].x;
        y1 = line[0].y;
        y2 = line[1].y;
        float dx = x2 - x1;
        float dy = y2 - y1;
        float invlen = 1.0f/(float)Math.sqrt(dx*dx + dy*dy);
        dx *= invlen;
        dy *= invlen;
        
        x3 = location.getXf();
        y3 = location.getY();
        float px = x3 - x1;
        float py = y3 - y1;
        float dotprod = px * dx + py * dy;
        // Foot of the perpendicular on the infinite line. Touches count within LASER_WIDTH (10),
        // twice the drawn half-width.
        px = x1 + dotprod * dx;
        py = y1 + dotprod * dy;
        // Squared distance from the point to the beam's line
        return ((x3 - px) * (x3 - px) + (y3 - py) * (y3 - py) < LASER_WIDTH * LASER_WIDTH);
         
	}
	
	public void losePower(int powerToLose) {
		power -= powerToLose;
		if (power < 0 && power + powerToLose >= 0) {
			die();
		}
	}
	
	public void moveIn(Size p) {
		setPosition(getXf() + p.getWidthf(), getYf() + p.getHeightf());
		
		// Kept in step with the position so that isTouching can undo the drift.
		pathOffset.setWidth(pathOffset.getWidthf() + p.getWidthf());
		pathOffset.setHeight(pathOffset.getHeightf() + p.getHeightf());
	}
	
	public void moveToPoint(Point location) {
		// Aim is frozen once fired; the bulbs were placed at the line ends in activate.
		if (!active) {
			end.set(location);
			calculateLine();
		}
	}
	
	@Override
	protected boolean needsUpdates() {
		return true;
	}
	
	@Override
	public void remove() {
		if (active) {
			anthill.playSound(Anthill.AnthillSoundLaserDie);
		}
		super.remove();
	}
	
	@Override
	public void shake() {
		// Stop drifting while the death animation plays.
		perTickOffset = new Size.Float(0f, 0f);
		die();
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		losePower(1);
		// About 25 ticks per glow pulse (2π / 0.25).
		glowPhase += 0.25;
		moveIn(perTickOffset);
	}
}
