/*
 * Keeps the chosen colour as an HSV triple. onSizeChanged builds the wheel shader for the current
 * size, and onDraw paints the wheel plus a ring marker at the chosen hue and saturation.
 * onTouchEvent turns a touch position back into hue and saturation at full brightness, and
 * setColor and getColor convert between the triple and an ARGB int.
 */
package com.telrono.skineditorcreatorminecraft.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle picks the hue, the distance from the centre the saturation, at full
 * brightness. A touch on the wheel picks its colour.
 */
public class ColorPicker extends View {

	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] hsv = new float[] { 0f, 0f, 1f };

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3f);
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Thirteen stops at 30-degree steps. For i = 12 the hue is 360 % 360 = 0, so the last stop
		// repeats red and the sweep closes without a seam.
		int[] hues = new int[13];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
		}
		Shader hue = new SweepGradient(w / 2f, h / 2f, hues, null);
		// White at the centre fading to transparent at the rim lies over the hue sweep, so the
		// centre reads as saturation 0. max(1, radius) keeps the gradient's radius positive before
		// the view has a size.
		Shader saturation = new RadialGradient(w / 2f, h / 2f, Math.max(1f, radius()), Color.WHITE, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		wheelPaint.setShader(new ComposeShader(hue, saturation, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, radius(), wheelPaint);
		double angle = Math.toRadians(hsv[0]);
		float distance = hsv[1] * radius();
		markerPaint.setColor(Color.BLACK);
		canvas.drawCircle(cx + (float) (Math.cos(angle) * distance), cy + (float) (Math.sin(angle) * distance), 8f,
				markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		double distance = Math.hypot(dx, dy);
		// Only a press that starts outside the circle is refused. A move that leaves the circle
		// keeps picking, with saturation capped at 1.
		if (event.getAction() == MotionEvent.ACTION_DOWN && distance > radius()) {
			return false;
		}
		// atan2 gives -180..180 degrees with y pointing down. Adding 360 and taking % 360 maps
		// this to 0..360; for example, -90 becomes 270, which onDraw's cos and sin place back at
		// the same spot.
		hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
		hsv[1] = (float) Math.min(1.0, distance / radius());
		hsv[2] = 1f;
		invalidate();
		return true;
	}
}
