package com.privirix.master;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Circular progress: a rim and a bar swept over progress degrees (0..360), with optional centre text. */
public class ProgressWheel extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth, rimWidth, progress;
	private String text;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, 20);
		rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, 20);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xAA000000));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0xAADDDDDD));
		circlePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, 0x00000000));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, 0xFF000000));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 20));
		text = a.getString(R.styleable.ProgressWheel_text);
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = Math.max(barWidth, rimWidth);
		bounds.set(getPaddingLeft() + w / 2f, getPaddingTop() + w / 2f,
				getWidth() - getPaddingRight() - w / 2f, getHeight() - getPaddingBottom() - w / 2f);
		canvas.drawArc(bounds, 360, 360, false, circlePaint);
		canvas.drawArc(bounds, 360, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		if (text != null) {
			canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2,
					(getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
		}
	}
}
