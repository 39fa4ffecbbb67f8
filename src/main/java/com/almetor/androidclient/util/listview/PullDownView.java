package com.almetor.androidclient.util.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.androidclient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Pull down to refresh, automatic load-more at the bottom, and an empty view. */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener, AbsListView.OnScrollListener {
	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int PULL_REFRESH = 120;
	private final ScrollOverListView listView;
	private final View header, headerProgress, headerArrow, footerLoading, emptyContainer;
	private final TextView headerText, headerLastUpdate, footerText;
	private OnPullDownListener listener;
	private boolean autoFetchMore, loading, end, pulling;
	private int fetchIndex, pulled;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_list_header, this, false);
		headerProgress = header.findViewById(R.id.refresh_list_header_progressbar);
		headerArrow = header.findViewById(R.id.refresh_list_header_pull_down);
		headerText = (TextView) header.findViewById(R.id.refresh_list_header_text);
		headerLastUpdate = (TextView) header.findViewById(R.id.refresh_list_header_last_update);
		header.setVisibility(GONE);
		addView(header);
		listView = new ScrollOverListView(context);
		listView.scrollOverListener = this;
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		emptyContainer = footer.findViewById(R.id.pulldown_empty_container);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		emptyContainer.setVisibility(GONE);
		footerLoading.setVisibility(GONE);
		listView.addFooterView(footer, null, false);
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		fetchIndex = index;
	}

	public void setOnPullDownListener(OnPullDownListener l) {
		listener = l;
	}

	public void notifyDidRefresh(boolean isEnd) {
		header.setVisibility(GONE);
		headerLastUpdate.setText("最后更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		notifyDidLoadMore(isEnd);
	}

	public void notifyDidDataLoad(boolean isEnd) {
		notifyDidLoadMore(isEnd);
	}

	public void notifyDidLoadMore(boolean isEnd) {
		loading = false;
		end = isEnd;
		footerLoading.setVisibility(GONE);
		footerText.setText(isEnd ? "已加载完全部" : "加载更多");
	}

	public void setEmpty(boolean empty) {
		emptyContainer.setVisibility(empty ? VISIBLE : GONE);
	}

	public void setBottomText(String text) {
		footerText.setText(text);
	}

	@Override
	public boolean onPull(int dy) {
		if (loading) {
			return false;
		}
		pulling = true;
		pulled = dy;
		header.setVisibility(VISIBLE);
		headerProgress.setVisibility(GONE);
		headerArrow.setVisibility(VISIBLE);
		headerText.setText(dy > PULL_REFRESH ? "松开刷新" : "下拉刷新");
		return true;
	}

	@Override
	public void onRelease() {
		if (!pulling) {
			return;
		}
		pulling = false;
		if (pulled > PULL_REFRESH && listener != null) {
			loading = true;
			headerArrow.setVisibility(GONE);
			headerProgress.setVisibility(VISIBLE);
			headerText.setText("正在刷新...");
			listener.onRefresh();
		} else {
			header.setVisibility(GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (autoFetchMore && !loading && !end && listener != null && visibleItemCount < totalItemCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount - fetchIndex) {
			loading = true;
			footerLoading.setVisibility(VISIBLE);
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}
}
