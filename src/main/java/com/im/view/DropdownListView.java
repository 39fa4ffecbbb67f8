package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header is pulled down from the top to load older entries. A touch on the list
 * calls OnViewDown.
 */
public class DropdownListView extends ListView {

	public interface OnViewDown {
		void ondown();
	}

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}

	private OnViewDown onViewDown;
	private OnRefreshListenerHeader onRefreshListenerHeader;
	private TextView header;
	private int headerHeight;
	private float startY;
	private boolean refreshing;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	public void setOnViewDown(OnViewDown onViewDown) {
		this.onViewDown = onViewDown;
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader onRefreshListenerHeader) {
		this.onRefreshListenerHeader = onRefreshListenerHeader;
	}

	public void onRefreshCompleteHeader() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.setText(refreshing ? "加载中..." : height >= headerHeight ? "松开加载更多" : "下拉加载更多");
		header.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			if (onViewDown != null) {
				onViewDown.ondown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			if (!refreshing && dy > 0 && getFirstVisiblePosition() == 0) {
				setHeaderHeight((int) (dy / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				if (header.getLayoutParams().height >= headerHeight && onRefreshListenerHeader != null) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					onRefreshListenerHeader.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
