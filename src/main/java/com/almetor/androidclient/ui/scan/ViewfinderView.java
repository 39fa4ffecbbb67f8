package com.almetor.androidclient.ui.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Darkens the preview outside a centred square and moves a laser line through it. */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint();
	private int laser;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), size = Math.min(w, h) * 2 / 3;
		Rect f = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, f.top, paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, w, f.bottom, paint);
		canvas.drawRect(0, f.bottom, w, h, paint);
		paint.setColor(0xFFFF0000);
		laser = (laser + 8) % size;
		canvas.drawRect(f.left, f.top + laser, f.right, f.top + laser + 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(f, paint);
		postInvalidateDelayed(50, f.left, f.top, f.right, f.bottom);
	}
}
