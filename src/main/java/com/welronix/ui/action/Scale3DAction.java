/*
 * Scales an Object3D with values sampled along a Bezier curve. The values are either absolute
 * scales or, when relative is set, multipliers of the scale the object had when
 * prepareForFirstUpdate ran. update applies a one-value sample as a uniform scale and a
 * three-value sample per axis; any other sample length leaves the object unchanged.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

/**
 * Scales some object in one or three dimensions.
 * 
 */
public class Scale3DAction extends BezierAction {
	private Object3D object;
	private float initialScaleX;
	private float initialScaleY;
	private float initialScaleZ;
	private boolean relative;
	
	/**
	 * Copies the target and the relative flag only; the initial scales stay at zero here and are
	 * set only by prepareForFirstUpdate.
	 */
	public Scale3DAction( Scale3DAction action ) {
		super( action );
		this.object = action.object;
		this.relative = action.relative;
	}

	public Scale3DAction( Object3D object, float duration, float scaleX, float scaleY ) {
		this( object, duration, new float[][] {{ scaleX, scaleY }} );
	}	

	public Scale3DAction( Object3D object, float duration, float scaleX, float scaleY, float scaleZ ) {
		this( object, duration, new float[][] {{ scaleX, scaleY, scaleZ }} );
	}

	public Scale3DAction( Object3D object, float duration, float scaleX, float scaleY, float scaleZ, float scaleW) {
		this( object, duration, new float[][] {{ scaleX, scaleY, scaleZ, scaleW }} );
	}

	public Scale3DAction( Object3D object, float duration, float scaleX, float scaleY, float scaleZ, float scaleW, boolean relative ) {
		this( object, duration, new float[][] {{ scaleX, scaleY, scaleZ, scaleW }}, relative );
	}
	
	/**
	 * Relative mode stays off, so samples are applied as absolute scales.
	 */
	public Scale3DAction( Object3D object, float duration, float[][] controlPoints) {
		super( duration, controlPoints );
		this.object = object;
	}
	
	public Scale3DAction( Object3D object, float duration, float[][] controlPoints, boolean relative) {
		super( duration, controlPoints );
		this.object = object;
		this.relative = relative;
	}
	
	
	public Action deepCopy() {
		return new Scale3DAction( this );
	}

	@Override
	protected void prepareForFirstUpdate() {
		// Takes a snapshot of the current scales so that relative samples multiply the starting
		// size and not the size already changed by this action.
		if (relative) {
			initialScaleX = object.getScaleX();
			initialScaleY = object.getScaleY();
			initialScaleZ = object.getScaleZ();
		}
	}

	protected void update(float[] data) {
		if (relative) {
			// With starting scales 2, 1, 4 and a one-value sample of 1.5, the object becomes 3,
			// 1.5, 6.
			if( data.length == 1 )
				object.setScale( data[0] * initialScaleX, data[0] * initialScaleY, data[0] * initialScaleZ );
			else if( data.length == 3 )
				object.setScale( data[0] * initialScaleX, data[1] * initialScaleY, data[2] * initialScaleZ );
		}
		else {
			if( data.length == 1 ) object.setScale( data[0], data[0], data[0] );
			else if( data.length == 3 ) object.setScale( data[0], data[1], data[2] );			
		}
	}
}
