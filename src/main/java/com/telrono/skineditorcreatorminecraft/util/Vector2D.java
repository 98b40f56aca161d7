package com.telrono.skineditorcreatorminecraft.util;

import android.graphics.PointF;

/**
 * A point used as a vector between two pointers.
 */
public class Vector2D extends PointF {

	public Vector2D(float x, float y) {
		super(x, y);
	}

	/**
	 * The angle in degrees that turns vector1 onto vector2, counter-clockwise positive in the
	 * screen's coordinates.
	 */
	public static float getAngle(Vector2D vector1, Vector2D vector2) {
		return (float) Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
	}
}
