package com.telrono.skineditorcreatorminecraft.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the editor's enlarged face bitmap with a grid over it, one cell per skin pixel.
 */
public class Gridimageview extends ImageView {

	/**
	 * Preview pixels per skin pixel: EditorActivity's pixelSize.
	 */
	static final int CELL_SIZE = 6;

	private final Paint gridPaint = new Paint();

	public Gridimageview(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridPaint.setColor(Color.GRAY);
	}

	/**
	 * The grid lines' colour; Color.TRANSPARENT hides the grid.
	 */
	public void setColor(int color) {
		gridPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int x = 0; x <= getWidth(); x += CELL_SIZE) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (int y = 0; y <= getHeight(); y += CELL_SIZE) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
	}
}
