/*
 * Tracks a two-finger gesture from raw MotionEvents and reports begin, update and end to a
 * GestureListener, exposing the midpoint focus, the vector between the fingers, both spans and the
 * scale factor. handleTouchEvent is the only entry point: it picks two pointer ids, swaps in
 * another finger when a tracked one lifts while three or more are down, and calls updateState to
 * measure a copy of the current event against previousEvent. previousEvent moves forward only when
 * the listener's update returns true. reset runs on every ACTION_DOWN and recycles both held
 * events.
 */
package com.telrono.skineditorcreatorminecraft.util;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchGestureDetector {
	public interface GestureListener {
		public boolean onGestureBegin(View view,
				MultiTouchGestureDetector detector);

		public boolean onGestureUpdate(View view,
				MultiTouchGestureDetector detector);

		public void onGestureEnd(View view, MultiTouchGestureDetector detector);
	}

	/**
	 * Accepts every gesture begin and returns false from update, so previousEvent stays at the
	 * event the gesture began with and every measurement is taken from that point.
	 */
	public static class GestureListenerAdapter implements GestureListener {
		@Override
		public boolean onGestureBegin(View view,
				MultiTouchGestureDetector detector) {
			return true;
		}

		@Override
		public boolean onGestureUpdate(View view,
				MultiTouchGestureDetector detector) {
			return false;
		}

		@Override
		public void onGestureEnd(View view, MultiTouchGestureDetector detector) {
		}
	}

	private final GestureListener listener;

	private boolean inProgress;
	private float focusX;
	private float focusY;
	/**
	 * Set by updateState when either tracked pointer is missing from the current or the previous
	 * event; from then on events are unhandled until the next ACTION_DOWN resets it.
	 */
	private boolean ignoreUntilReset;

	private int pointer1Id;
	private int pointer2Id;
	/**
	 * Tells which of the two ids holds the primary finger; when a new finger lands mid-gesture it
	 * decides whether pointer1Id or pointer2Id is kept.
	 */
	private boolean primaryIsFirst;

	/**
	 * The three cached values use -1 to mean not computed; updateState sets them back to -1 for
	 * each event and the getters fill them lazily.
	 */
	private float cachedSpan;
	private Vector2D pointerDelta;
	private float cachedPrevSpan;
	private float cachedScaleFactor;

	/**
	 * Both are copies made with MotionEvent.obtain, and this class recycles them before replacing
	 * them or in reset.
	 */
	private MotionEvent currentEvent;
	private MotionEvent previousEvent;

	private float deltaX;
	private float deltaY;
	private float prevSpanX;
	private float prevSpanY;
	private float pressureSum;
	private float prevPressureSum;
	private long timeDelta;

	public MultiTouchGestureDetector(GestureListener listener) {
		this.listener = listener;
		this.pointerDelta = new Vector2D(0, 0);
	}

	public boolean handleTouchEvent(View view, MotionEvent event) {
		final int actionCode = event.getActionMasked();
		boolean handled;

		// A new touch sequence clears all state left from the last one, ignoreUntilReset included.
		if (actionCode == MotionEvent.ACTION_DOWN) {
			reset();
		}

		if (ignoreUntilReset) {
			handled = false;
		} else if (inProgress) {
			switch (actionCode) {
			// A further finger lands during a gesture: the gesture ends, state is reset, the
			// primary id is kept and the new finger becomes the second pointer before a new begin.
			case MotionEvent.ACTION_POINTER_DOWN: {
				listener.onGestureEnd(view, this);

				final int optr1Id = pointer1Id;
				final int optr2Id = pointer2Id;
				reset();

				previousEvent = MotionEvent.obtain(event);
				pointer1Id = primaryIsFirst ? optr1Id : optr2Id;
				pointer2Id = event.getPointerId(event.getActionIndex());
				primaryIsFirst = false;

				// If the kept id is absent from this event or equals the new one, the first other
				// pointer takes its place.
				if (event.findPointerIndex(pointer1Id) < 0
						|| pointer1Id == pointer2Id) {
					final int newPtr1Index = findNewPointerIndex(event,
							pointer2Id, -1);
					pointer1Id = event.getPointerId(newPtr1Index);
				}

				updateState(view, event);
				inProgress = listener.onGestureBegin(view, this);
			}
				break;

			case MotionEvent.ACTION_POINTER_UP: {
				boolean primaryPointerUp = true;
				final int pointerCount = event.getPointerCount();
				final int actionIndex = event.getActionIndex();
				final int actionId = event.getPointerId(actionIndex);

				// With three or more fingers down, lifting a tracked finger swaps in another
				// finger that is still down and restarts the gesture; lifting an untracked finger
				// keeps both ids and only refreshes the measurements.
				if (pointerCount > 2) {
					primaryPointerUp = false;

					if (actionId == pointer1Id) {
						final int newPtr2Index = findNewPointerIndex(event,
								pointer2Id, actionIndex);

						if (newPtr2Index >= 0) {
							listener.onGestureEnd(view, this);

							pointer1Id = event.getPointerId(newPtr2Index);
							primaryIsFirst = true;
							previousEvent = MotionEvent.obtain(event);
							updateState(view, event);
							inProgress = listener.onGestureBegin(view, this);
							primaryPointerUp = false;
						} else {
							primaryPointerUp = true;
						}
					} else {
						if (actionId == pointer2Id) {
							final int newPtr1Index = findNewPointerIndex(event,
									pointer1Id, actionIndex);

							if (newPtr1Index >= 0) {
								listener.onGestureEnd(view, this);

								pointer2Id = event.getPointerId(newPtr1Index);
								primaryIsFirst = false;
								previousEvent = MotionEvent.obtain(event);
								updateState(view, event);
								inProgress = listener.onGestureBegin(view, this);
								primaryPointerUp = false;
							} else {
								primaryPointerUp = true;
							}
						}
					}

					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(event);
					updateState(view, event);
				}

				// Reached when only two fingers were down or no finger was left to swap in: the
				// focus moves onto the finger that stays, the gesture ends, and that finger
				// becomes pointer1Id so a later second finger can start a new gesture.
				if (primaryPointerUp) {
					updateState(view, event);

					final int remainingId = (actionId == pointer1Id) ? pointer2Id
							: pointer1Id;
					final int remainingIndex = event.findPointerIndex(remainingId);
					focusX = event.getX(remainingIndex);
					focusY = event.getY(remainingIndex);
					listener.onGestureEnd(view, this);
					reset();

					pointer1Id = remainingId;
					primaryIsFirst = true;
				}
			}
				break;

			case MotionEvent.ACTION_MOVE: {
				updateState(view, event);
				// Example: pressures summing to 1.0 in previousEvent and 0.6 now give 0.6 <= 0.67,
				// so no update is sent and previousEvent is kept for the next comparison.
				if (pressureSum / prevPressureSum <= .67f) {
					break;
				}

				if (listener.onGestureUpdate(view, this)) {
					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(event);
				}
			}
				break;

			case MotionEvent.ACTION_CANCEL: {
				listener.onGestureEnd(view, this);
				reset();
			}
				break;

			case MotionEvent.ACTION_UP:
				reset();
				break;
			}

			handled = true;
		} else {
			// Outside a gesture, the first finger's id is remembered on ACTION_DOWN and a second
			// finger starts the gesture.
			switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				pointer1Id = event.getPointerId(0);
				primaryIsFirst = true;
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				if (previousEvent != null) {
					previousEvent.recycle();
				}

				previousEvent = MotionEvent.obtain(event);
				timeDelta = 0;

				final int actionIndex = event.getActionIndex();
				final int ptr1Index = event.findPointerIndex(pointer1Id);
				pointer2Id = event.getPointerId(actionIndex);

				// If the remembered pointer is gone or is the one that just landed, another
				// pointer is picked as the first.
				if (ptr1Index < 0 || ptr1Index == actionIndex) {
					final int newPtr1Index = findNewPointerIndex(event,
							pointer2Id, -1);
					pointer1Id = event.getPointerId(newPtr1Index);
				}

				primaryIsFirst = false;

				updateState(view, event);
				inProgress = listener.onGestureBegin(view, this);
			}
				break;

			case MotionEvent.ACTION_UP:
				reset();
				break;
			}

			handled = true;
		}

		return handled;
	}

	/**
	 * Returns the lowest index that is neither skipIndex nor the index of knownPtrId, or -1 if
	 * there is none. Example: three pointers with the known one at index 0 and skipIndex 1 give 2;
	 * with two pointers and both indexes excluded the result is -1.
	 */
	private int findNewPointerIndex(MotionEvent event, int knownPtrId,
			int skipIndex) {
		final int pointerCount = event.getPointerCount();
		final int knownPtrIndex = event.findPointerIndex(knownPtrId);
		int newPtrIndex = 0;
		for (; newPtrIndex < pointerCount; ++newPtrIndex) {
			if (newPtrIndex != skipIndex && newPtrIndex != knownPtrIndex) {
				break;
			}
		}

		if (newPtrIndex >= pointerCount) {
			newPtrIndex = -1;
		}

		return newPtrIndex;
	}

	/**
	 * Needs previousEvent to be set, and every caller sets it first; the event is copied into
	 * currentEvent, and both tracked pointers are then measured in the old and the new event.
	 */
	private void updateState(View view, MotionEvent event) {
		if (currentEvent != null) {
			currentEvent.recycle();
		}
		currentEvent = MotionEvent.obtain(event);

		cachedSpan = -1.0f;
		cachedPrevSpan = -1.0f;
		cachedScaleFactor = -1.0f;

		pointerDelta.set(0.0f, 0.0f);

		final MotionEvent prevEv = previousEvent;
		final int prevPtr1Index = prevEv.findPointerIndex(pointer1Id);
		final int prevPtr2Index = prevEv.findPointerIndex(pointer2Id);

		final int currPtr1Index = event.findPointerIndex(pointer1Id);
		final int currPtr2Index = event.findPointerIndex(pointer2Id);

		if (prevPtr1Index < 0 || prevPtr2Index < 0 || currPtr1Index < 0
				|| currPtr2Index < 0) {
			ignoreUntilReset = true;

			if (inProgress) {
				listener.onGestureEnd(view, this);
			}
		} else {
			final float px0 = prevEv.getX(prevPtr1Index);
			final float py0 = prevEv.getY(prevPtr1Index);

			final float px1 = prevEv.getX(prevPtr2Index);
			final float py1 = prevEv.getY(prevPtr2Index);

			final float cx0 = event.getX(currPtr1Index);
			final float cy0 = event.getY(currPtr1Index);

			final float cx1 = event.getX(currPtr2Index);
			final float cy1 = event.getY(currPtr2Index);

			// Example: pointers at (100,100) and (300,200) give a delta of (200,100), a focus at
			// the midpoint (200,150) and a current span of about 223.6.
			final float pvx = cx1 - cx0;
			final float pvy = cy1 - cy0;

			pointerDelta.set(pvx, pvy);

			prevSpanX = px1 - px0;
			prevSpanY = py1 - py0;

			deltaX = pvx;
			deltaY = pvy;

			focusX = cx0 + pvx * 0.5f;
			focusY = cy0 + pvy * 0.5f;

			timeDelta = event.getEventTime() - prevEv.getEventTime();

			pressureSum = event.getPressure(currPtr1Index)
					+ event.getPressure(currPtr2Index);
			prevPressureSum = prevEv.getPressure(prevPtr1Index)
					+ prevEv.getPressure(prevPtr2Index);
		}
	}

	/**
	 * Leaves focusX, focusY and primaryIsFirst alone, so a focus set just before the reset at the
	 * end of a gesture can still be read.
	 */
	private void reset() {
		if (previousEvent != null) {
			previousEvent.recycle();
			previousEvent = null;
		}

		if (currentEvent != null) {
			currentEvent.recycle();
			currentEvent = null;
		}

		inProgress = false;
		pointer1Id = -1;
		pointer2Id = -1;
		ignoreUntilReset = false;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	public float getCurrentSpan() {
		if (cachedSpan == -1) {
			cachedSpan = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		}
		return cachedSpan;
	}

	public Vector2D getPointerDelta() {
		return pointerDelta;
	}

	public float getPreviousSpan() {
		if (cachedPrevSpan == -1) {
			cachedPrevSpan = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY
					* prevSpanY);
		}
		return cachedPrevSpan;
	}

	/**
	 * Example: a current span of 300 over a previous span of 200 gives 1.5; reading both spans
	 * through their getters fills all three caches.
	 */
	public float getScaleFactor() {
		if (cachedScaleFactor == -1) {
			cachedScaleFactor = getCurrentSpan() / getPreviousSpan();
		}

		return cachedScaleFactor;
	}
}
