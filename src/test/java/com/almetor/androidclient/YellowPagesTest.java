package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.ui.yellowpages115.YellowPagesActivity;
import com.almetor.androidclient.ui.yellowpages115.YellowPagesDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.VoipServer;

public class YellowPagesTest extends AppTest {
	/** Searches and waits for the reply; returns the rows listed (the footer aside). */
	private int search(String text) throws Exception {
		app.type(R.id.yellowpages_et, text);
		app.click(R.id.yellowpages_find);
		assertTrue(app.run(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		return ((ListView) app.view(R.id.listview)).getAdapter().getCount() - 1;
	}

	private String calledNumber() {
		return shadowOf(AppDriver.app()).getNextStartedActivity().getStringExtra("phoneNum");
	}

	@Test
	public void searchListsEntriesOpensOneAndCallsIt() throws Exception {
		String me = newUser("secret1");
		login(me, "secret1");
		assertTrue(app.run(15000, () -> VoipServer.online(me)));
		app.click(R.id.yellow_pages_main);
		assertTrue(app.runUntil(YellowPagesActivity.class, 5000));
		Activity pages = app.current;
		assertEquals(1, search("Cinema"));
		ListView list = app.view(R.id.listview);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertTrue(app.runUntil(YellowPagesDetailActivity.class, 5000));
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Cinema", "11500012", "info12@yellow.example", "Cinema, open daily")));
		app.click(R.id.btnConnectionItel);
		assertEquals("11500012", calledNumber());
		app.current = pages;
		app.click(R.id.btnManualService);
		assertEquals("115", calledNumber());
	}

	@Test
	public void emptySearchRefusedNoMatchShownAndPagingStopsAtTheEnd() throws Exception {
		app.start(new Intent(AppDriver.app(), YellowPagesActivity.class));
		app.click(R.id.yellowpages_find);
		assertEquals("请输入查询内容", toast());
		assertEquals(0, search("nothing like it"));
		assertEquals(View.VISIBLE, app.view(R.id.llisEmpty).getVisibility());
		assertEquals(10, search("115"));
		ListView list = app.view(R.id.listview);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		shadowOf(list).populateItems();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(app.run(10000, () -> list.getAdapter().getCount() == 13));
		TextView more = app.view(R.id.listview_foot_more);
		assertEquals("已加载完毕", more.getText().toString());
		shadowOf(list).populateItems();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("已加载完毕", more.getText().toString());
	}
}
