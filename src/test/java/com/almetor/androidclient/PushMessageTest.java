package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.message.MessageMainActivity;
import com.almetor.androidclient.ui.message.PushMessageDetails;
import com.almetor.androidclient.ui.message.PushMessageListActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PushMessageTest extends AppTest {
	/** Logs in and waits for the device's push binding; returns the itel. */
	private String loginAndBind() throws Exception {
		String me = newUser("secret1");
		login(me, "secret1");
		assertTrue(app.run(10000, () -> stubserver.Store.pushBindings.containsKey(me)));
		return me;
	}

	/** 80000001 pushes these types to me through the server. */
	private static void push(String me, String... types) throws Exception {
		for (String t : types)
			new URL("http://account.server.example/CloudCommunity/push/push.json?itel=80000001&pushtype=" + t + "&targetitel=" + me).openStream().close();
	}

	private View row(int i) {
		ListView list = app.view(R.id.message_main_list);
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private String title(int i) {
		return ((TextView) row(i).findViewById(R.id.title)).getText().toString();
	}

	private List<String> titles() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(); i++) out.add(title(i));
		Collections.sort(out);
		return out;
	}

	private void open(int i, Class<? extends Activity> next) throws Exception {
		row(i);
		shadowOf((ListView) app.view(R.id.message_main_list)).performItemClick(i);
		assertTrue(app.runUntil(next, 5000));
	}

	private int count() {
		return ((ListView) app.view(R.id.message_main_list)).getAdapter().getCount();
	}

	@Test
	public void deliveredPushIsListedReadDialledAndDeleted() throws Exception {
		push(loginAndBind(), "03");
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(app.run(10000, () -> shadowOf(nm).getAllNotifications().size() == 1));
		app.click(R.id.maintab_message);
		assertTrue(app.runUntil(MessageMainActivity.class, 5000));
		assertEquals("系统消息", title(0));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_red).getVisibility());
		open(0, PushMessageListActivity.class);
		assertEquals("未接来电", title(0));
		open(0, PushMessageDetails.class);
		Activity details = app.current;
		assertTrue(app.texts().contains("未接来电：80000001，请回拨"));
		app.start(new Intent(AppDriver.app(), MessageMainActivity.class));
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_red).getVisibility());
		app.current = details;
		app.click(R.id.content);
		Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(CallTabActivity.class.getName(), dial.getComponent().getClassName());
		assertEquals("80000001", dial.getStringExtra("itelnum"));
		app.view(R.id.content).performLongClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_deleLog_btn).performClick();
		assertTrue(details.isFinishing());
		app.start(new Intent(AppDriver.app(), MessageMainActivity.class));
		assertEquals(0, count());
	}

	@Test
	public void categoriesClearOneByOneThenAll() throws Exception {
		String me = loginAndBind();
		app.click(R.id.maintab_message);
		assertTrue(app.runUntil(MessageMainActivity.class, 5000));
		push(me, "01", "12", "03");
		assertTrue(app.run(10000, () -> count() == 3));
		int sys = 0;
		while (!title(sys).equals("系统消息")) sys++;
		open(sys, PushMessageListActivity.class);
		assertEquals("系统消息", ((TextView) app.view(R.id.title_id)).getText().toString());
		app.click(R.id.btnUpdate);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertTrue(app.current.isFinishing());
		app.start(new Intent(AppDriver.app(), MessageMainActivity.class));
		assertEquals(2, count());
		assertEquals(Arrays.asList("好友消息", "快鱼消息"), titles());
		app.click(R.id.btnUpdate);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertEquals(0, count());
	}
}
