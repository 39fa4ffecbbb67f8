package com.almetor.androidclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.almetor.androidclient.R;

/** On/off switch. Only a touch reports to the listener; setChecked does not. */
public class SlipButton extends View {
	protected Bitmap bgOn, bgOff, slip;
	private boolean checked;
	private String name;
	private OnChangedListener listener;
	private final Paint paint = new Paint();

	public SlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.drawable.slip_bg);
	}

	protected SlipButton(Context context, AttributeSet attrs, int offRes) {
		super(context, attrs);
		bgOn = BitmapFactory.decodeResource(getResources(), R.drawable.green_slip_bg);
		bgOff = BitmapFactory.decodeResource(getResources(), offRes);
		slip = BitmapFactory.decodeResource(getResources(), R.drawable.white_slip);
	}

	public void SetOnChangedListener(String name, OnChangedListener l) {
		this.name = name;
		this.listener = l;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bgOn.getWidth(), bgOn.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(checked ? bgOn : bgOff, 0, 0, paint);
		float x = checked ? getWidth() - slip.getWidth() : 0;
		canvas.drawBitmap(slip, x, (getHeight() - slip.getHeight()) / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			checked = !checked;
			invalidate();
			if (listener != null) {
				listener.OnChanged(name, checked);
			}
		}
		return true;
	}
}
