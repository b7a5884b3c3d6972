/*
 * Records finger strokes into one Path and draws it on screen. When SignatureActivity saves, it
 * renders the same path again onto a fresh bitmap. The empty flag tracks whether any line has been
 * drawn since creation or the last clear.
 */
package com.dorderel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the signer draws on with a finger; the strokes are kept as one path.
 */
public class SignatureView extends View {
	private final Path path = new Path();
	private final Paint paint = new Paint();
	/**
	 * Only a move or a lift sets this to false, and clear resets it, so a bare touch-down leaves
	 * it true.
	 */
	private boolean empty = true;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4f);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starting a new contour here keeps a new stroke from being joined to the previous
			// one.
			path.moveTo(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			empty = false;
			invalidate();
			return true;
		}
		return false;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void clear() {
		path.reset();
		empty = true;
		invalidate();
	}

	/**
	 * The strokes in black on white, at the pad's size.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A new ARGB_8888 bitmap starts transparent and the view's white background is not part of
		// this canvas, so white is painted first.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
