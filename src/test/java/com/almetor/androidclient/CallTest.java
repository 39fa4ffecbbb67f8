package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.ui.call.CallLogDetailActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.google.gson.JsonParser;
import com.privirix.delegate.ICallLogStateDelegate;
import com.privirix.master.CalloutNewActivity;
import com.privirix.master.Config;
import com.privirix.master.MasterApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import stubserver.Store;

@org.robolectric.annotation.Config(shadows = CallTest.Tones.class)
public class CallTest extends AppTest {
	/** Records which tone file (known by its length) each key plays. */
	@Implements(SoundPool.class)
	public static class Tones extends ShadowSoundPool {
		static final List<Long> loaded = new CopyOnWriteArrayList<>(), played = new CopyOnWriteArrayList<>();

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			loaded.add(afd.getLength());
			return loaded.size();
		}

		@Implementation
		protected int play(int id, float left, float right, int priority, int loop, float rate) {
			played.add(loaded.get(id - 1));
			return 1;
		}
	}

	/** Logs in and waits for the call engine to be ready for calls. */
	private void login(String me) throws Exception {
		login(me, "secret1");
		assertTrue(app.run(15000, () -> Config.is_lib_init_finish && MasterApplication.getInstanse().hasSocketConn()));
	}

	/** The number the call screen was just opened for. */
	private static String callScreen() {
		Intent call = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(CalloutNewActivity.class.getName(), call.getComponent().getClassName());
		return call.getStringExtra("phoneNum");
	}

	private Activity openTab(int tile) throws Exception {
		app.click(tile);
		assertTrue(app.runUntil(CallTabActivity.class, 5000));
		int tones = Tones.loaded.size();
		Activity tab = app.tab();
		if (tile == R.id.main_call_icon) app.run(5000, () -> Tones.loaded.size() == tones + 12);
		return tab;
	}

	/** Taps the dial pad's keys; each must play its own tone. */
	private void press(String keys) throws Exception {
		for (char k : keys.toCharArray()) {
			Tones.played.clear();
			View key = app.view(k == '*' ? R.id.numx : k == '#' ? R.id.numj
					: app.current.getResources().getIdentifier("num" + k, "id", app.current.getPackageName()));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			long tone = new File("src/main/assets/dtmf-" + (k == '*' ? "star" : k == '#' ? "pound" : k) + ".ogg").length();
			assertTrue("tone of " + k, app.run(3000, () -> Tones.played.equals(List.of(tone))));
		}
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private static String day(int ago) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -ago);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** A call-log row as shown: its header (if any), then the number. */
	private static String row(View v) {
		String h = v.findViewById(R.id.timeshow).getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(R.id.re_data)).getText() + " " : "";
		return h + ((TextView) v.findViewById(R.id.itelnum)).getText();
	}

	private static Dialog dialog(int withView) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(withView) != null ? d : null;
	}

	@Test
	public void dialPadPlaysTonesMatchesContactsAndOpensCallScreen() throws Exception {
		String me = newUser("secret1"), friend = newUser("secret1");
		Store.friends.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).put(friend, "");
		login(me);
		app.run(5000, () -> ContactUserInfoDB.getInstance(app.current).getContactUrerInfo(friend, app.current) != null);
		openTab(R.id.main_call_icon);
		press(friend.substring(0, 5));
		assertTrue(app.run(5000, () -> app.view(R.id.call_dial_itelmate).isShown()));
		assertEquals(friend, text(R.id.itel_number));
		app.click(R.id.number_delete);
		assertEquals(friend.substring(0, 4), text(R.id.calldial_itelnum));
		app.click(R.id.calldial_matching);
		assertEquals(friend, text(R.id.calldial_itelnum));
		app.click(R.id.calldial_call);
		assertEquals(friend, callScreen());
		assertFalse(Config.CAN_VIDEO);
		app.click(R.id.calldial_camera);
		assertEquals(friend, callScreen());
		assertTrue(Config.CAN_VIDEO);
	}

	@Test
	public void dialPadRules() throws Exception {
		String me = newUser("secret1");
		login(me);
		openTab(R.id.main_call_icon);
		app.click(R.id.calldial_call);
		assertEquals("请输入号码", toast());
		press(me);
		app.click(R.id.calldial_camera);
		assertEquals("不能拨打本机号码", toast());
		app.view(R.id.number_delete).performLongClick();
		press("*#0123456789*#");
		press("5");
		assertEquals("*#0123456789*#", text(R.id.calldial_itelnum));
		app.view(R.id.number_delete).performLongClick();
		press("09");
		app.click(R.id.calldial_call);
		assertEquals("09", callScreen());
		press("8");
		app.click(R.id.calldial_call);
		assertTrue(app.run(5000, () -> "摄像头不存在".equals(toast())));
	}

	@Test
	public void numberStartingWith09OpensCameraMonitorAfterItsPassword() throws Exception {
		String me = newUser("secret1");
		Store.cameras.add(JsonParser.parseString("{id:1,user_id:" + Store.user(me).get("userId") + ",itel:'0912345',account:'cam-sn',"
				+ "password:'pw',ispassword:'1',accesspwd:'42',istalk:'1',istakepic:'1',isreplay:'1'}").getAsJsonObject());
		ComponentName viewer = new ComponentName("com.itelland.itelcameraa", Activity.class.getName());
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(viewer, launcher);
		login(me);
		openTab(R.id.main_call_icon);
		press("0912345");
		for (String pass : new String[] { "", "41", "42" }) {
			if (!pass.equals("41")) app.click(R.id.calldial_call);
			assertTrue(app.run(5000, () -> dialog(R.id.et_password) != null));
			Dialog d = dialog(R.id.et_password);
			((TextView) d.findViewById(R.id.et_password)).setText(pass);
			d.findViewById(R.id.dialog_camer_ok).performClick();
			if (pass.isEmpty()) assertEquals("请输入密码", toast());
		}
		assertTrue(app.run(5000, () -> app.others.stream().anyMatch(i -> "cam-sn".equals(i.getStringExtra("sn")))));
	}

	@Test
	public void finishedCallShowsUnderTodayAndDetailCallsBackAndDeletesUsersCalls() throws Exception {
		String me = newUser("secret1"), friend = newUser("secret1"), other = newUser("secret1");
		Store.friends.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).put(friend, "");
		login(me);
		ICallLogStateDelegate engine = MasterApplication.getInstanse().getCallDelegate();
		CallLogDB.getInstance(app.current).add(null); // a failed add leaves no transaction open
		engine.callout(friend, day(0), 1, 5);
		engine.incoming(other, day(1), 0, 0, false);
		assertTrue(app.run(5000, () -> CallLogDB.getInstance(app.current).getOneList(me, 1).size() == 2));
		Activity log = openTab(R.id.main_re_calllog);
		ListView list = app.view(R.id.call_communication_list);
		shadowOf(list).populateItems();
		assertEquals(Arrays.asList("今天 " + friend, "昨天 " + other + " ( 陌生人 ) "), Arrays.asList(row(list.getChildAt(0)), row(list.getChildAt(1))));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(app.runUntil(CallLogDetailActivity.class, 5000));
		app.click(R.id.call);
		assertEquals(friend, callScreen());
		app.click(R.id.title_right);
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_deleLog_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertTrue(app.current.isFinishing());
		app.returnTo(log);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals("昨天 " + other + " ( 陌生人 ) ", row(list.getChildAt(0)));
	}

	@Test
	public void logHeadersStayWithTheirDaysWhenRowsAreRecycledAndMenuClearsLog() throws Exception {
		String me = newUser("secret1"), a = newUser("secret1"), b = newUser("secret1"), c = newUser("secret1");
		login(me);
		ICallLogStateDelegate engine = MasterApplication.getInstanse().getCallDelegate();
		engine.callout(a, day(1), 0, 3);
		engine.callout(b, day(1), 0, 0);
		engine.incoming(c, day(3), 2, 0, false);
		assertTrue(app.run(5000, () -> CallLogDB.getInstance(app.current).getOneList(me, 1).size() == 3));
		Activity log = openTab(R.id.main_re_calllog);
		ListAdapter rows = ((ListView) app.view(R.id.call_communication_list)).getAdapter();
		List<String> headers = new ArrayList<>();
		View v = null;
		for (int p : new int[] { 0, 1, 2, 0 })
			headers.add(row(v = rows.getView(p, v, null)).replaceAll(" ?\\d{8}.*", ""));
		assertEquals(Arrays.asList("昨天", "", day(3).substring(0, 10), "昨天"), headers);
		log.openOptionsMenu();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_deleLog_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertEquals(0, ((ListView) app.view(R.id.call_communication_list)).getAdapter().getCount());
		assertTrue(CallLogDB.getInstance(log).getOneList(me, 1).isEmpty());
	}
}
