package com.almetor.androidclient.util.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** ListView that reports a pull past its top to its PullDownView. */
public class ScrollOverListView extends ListView {
	interface OnScrollOverListener {
		boolean onPull(int dy);

		void onRelease();
	}

	OnScrollOverListener scrollOverListener;
	private float downY;

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
			if (scrollOverListener != null && atTop && ev.getY() > downY
					&& scrollOverListener.onPull((int) (ev.getY() - downY))) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollOverListener != null) {
				scrollOverListener.onRelease();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
