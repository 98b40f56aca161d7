/*
 * Lets the user drag, pinch-zoom and, if enabled, rotate a View by changing its pivot,
 * translation, scale and rotation. onTouch passes each event first to a MultiTouchGestureDetector,
 * whose listener turns a two-finger gesture into a TransformParams that applyTransform applies.
 * onTouch handles a one-finger drag itself, and only while no two-finger gesture is in progress.
 * Scale stays within minScale to maxScale, and rotation is off by default.
 */
package com.telrono.skineditorcreatorminecraft.util;

import android.view.MotionEvent;
import android.view.View;

public class TransformTouchListener implements View.OnTouchListener {
	public boolean rotationEnabled = false;
	public boolean translationEnabled = true;
	public boolean scalingEnabled = true;

	public float minScale = 1.0f;
	public float maxScale = 20.0f;

	private float lastTouchX;
	private float lastTouchY;

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;

	private MultiTouchGestureDetector gestureDetector = new MultiTouchGestureDetector(
			new TransformGestureListener());

	/**
	 * onGestureUpdate returns false and lastFocus is set only at begin, so the detector keeps
	 * measuring from the event where the gesture began, and so do the scale, angle and translation
	 * of each update.
	 */
	private class TransformGestureListener extends MultiTouchGestureDetector.GestureListenerAdapter {

		private float lastFocusX;
		private float lastFocusY;
		private Vector2D spanVector = new Vector2D(lastFocusX, lastFocusY);

		@Override
		public boolean onGestureBegin(View view,
				MultiTouchGestureDetector detector) {
			lastFocusX = detector.getFocusX();
			lastFocusY = detector.getFocusY();
			// Stores the finger vector at the start as the reference for the rotation angle.
			spanVector.set(detector.getPointerDelta());
			return true;
		}

		@Override
		public boolean onGestureUpdate(View view,
				MultiTouchGestureDetector detector) {
			TransformParams params = new TransformParams();

			params.scale = scalingEnabled ? detector.getScaleFactor() : 1.0f;

			params.rotation = rotationEnabled ? Vector2D.getAngle(spanVector,
					detector.getPointerDelta()) : 0.0f;

			params.translateX = translationEnabled ? detector.getFocusX()
					- lastFocusX : 0.0f;

			params.translateY = translationEnabled ? detector.getFocusY()
					- lastFocusY : 0.0f;

			params.pivotX = lastFocusX;
			params.pivotY = lastFocusY;

			params.minScale = minScale;
			params.maxScale = maxScale;

			applyTransform(view, params);

			return false;
		}
	}

	/**
	 * Moves the angle back into -180 to 180 by at most one turn: 190 becomes -170 and -200 becomes
	 * 160.
	 */
	private static float normalizeAngle(float degrees) {
		if (degrees > 180.0f) {
			degrees -= 360.0f;
		} else if (degrees < -180.0f) {
			degrees += 360.0f;
		}

		return degrees;
	}

	/**
	 * The pivot moves first, then the translation is added, and the scale is clamped after that.
	 * Example: a scale of 2.0 times a factor of 1.5 gives 3.0, while a factor of 15 gives 30,
	 * which is clamped to 20.
	 */
	private static void applyTransform(View view, TransformParams params) {
		movePivot(view, params.pivotX, params.pivotY);
		translateView(view, params.translateX, params.translateY);

		float newScale = view.getScaleX() * params.scale;
		newScale = Math.max(params.minScale, Math.min(params.maxScale, newScale));
		view.setScaleX(newScale);
		view.setScaleY(newScale);

		float newRotation = view.getRotation() + params.rotation;
		newRotation = normalizeAngle(newRotation);
		view.setRotation(newRotation);
	}

	/**
	 * The delta is passed through the view's current matrix with mapVectors, which applies scale
	 * and rotation but not translation, before it is added to the translation.
	 */
	private static void translateView(View view, float dx, float dy) {
		float[] dv = { dx, dy };
		view.getMatrix().mapVectors(dv);

		view.setTranslationX(view.getTranslationX() + dv[0]);
		view.setTranslationY(view.getTranslationY() + dv[1]);
	}

	/**
	 * Changing only the pivot would make a scaled or rotated view jump, so the shift of the local
	 * origin (0,0) in the matrix before and after the change is taken off the translation and the
	 * content stays in place.
	 */
	private static void movePivot(View view, float px, float py) {
		float ox = view.getPivotX();
		float oy = view.getPivotY();

		if (ox != px || oy != py) {
			float[] p1 = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(p1);

			view.setPivotX(px);
			view.setPivotY(py);

			float[] p2 = { 0.0f, 0.0f };
			view.getMatrix().mapPoints(p2);

			float dx = p2[0] - p1[0];
			float dy = p2[1] - p1[1];

			view.setTranslationX(view.getTranslationX() - dx);
			view.setTranslationY(view.getTranslationY() - dy);
		}
	}

	public void setMinScale(float minscale) {
		this.minScale = minscale;
	}

	private class TransformParams {
		public float rotation;
		public float translateX;
		public float translateY;
		public float scale;
		public float pivotX;
		public float pivotY;
		public float minScale;
		public float maxScale;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		gestureDetector.handleTouchEvent(view, event);

		if (translationEnabled) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				activePointerId = event.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				int pointerIndex = event.findPointerIndex(activePointerId);

				if (pointerIndex != -1) {
					float currentX = event.getX(pointerIndex);
					float currentY = event.getY(pointerIndex);

					if (!gestureDetector.isInProgress()) {
						translateView(view, currentX - lastTouchX, currentY
								- lastTouchY);
					}
				}

				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = event.getPointerId(pointerIndex);

				if (pointerId == activePointerId) {
					// The other of the first two pointers takes over the drag, so the next move is
					// measured from its position and not from the lifted finger.
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;

					lastTouchX = event.getX(newPointerIndex);
					lastTouchY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}
		}

		// Always returns true, so the view keeps receiving the rest of the touch sequence.
		return true;
	}
}
