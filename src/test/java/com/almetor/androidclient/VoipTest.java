package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.service.MyAppService;
import com.almetor.androidclient.ui.call.CallDialActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privirix.master.CallState;
import com.privirix.master.CalloutNewActivity;
import com.privirix.master.Config;
import com.privirix.master.Constant;
import com.privirix.master.DialogActivity;
import com.privirix.master.EternalService;
import com.privirix.master.IncomingNewActivity;
import com.privirix.master.IncomingScreenLockedActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import stubserver.VoipServer;

public class VoipTest extends AppTest {
	/** The other phone: a socket client speaking the signalling protocol to the stand-in server. */
	static class Peer {
		final String itel;
		final Socket s;
		final List<JsonObject> got = new CopyOnWriteArrayList<>();

		Peer(String itel) throws Exception {
			this.itel = itel;
			s = new Socket("127.0.0.1", VoipServer.TCP_PORT);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			Thread t = new Thread(() -> {
				try {
					while (true) got.add(JsonParser.parseString(VoipServer.Conn.read(in)).getAsJsonObject());
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
			send("{\"head\":{\"seq\":1,\"type\":2,\"status\":0},\"body\":{\"srcaccount\":\"" + itel + "\"}}");
		}

		void send(String json) throws Exception {
			s.getOutputStream().write(VoipServer.Conn.frame(json));
		}

		/** Sends a flat call message with these fields to dest, wrapped in a type-4 request. */
		void to(String dest, String fields) throws Exception {
			JsonObject b = new JsonObject();
			b.addProperty("data", "{" + fields + ",\"destaccount\":\"" + itel + "\",\"srcaccount\":\"" + dest + "\",\"relayip\":\"127.0.0.1\",\"relayport\":9002,"
					+ "\"bakport\":9003,\"peerInterIP\":\"127.0.0.1\",\"peerInterPort\":40000,\"peerLocalIP\":\"127.0.0.1\",\"peerLocalPort\":40000,\"destssid\":1001,\"srcssid\":1000}");
			b.addProperty("destaccount", dest);
			send("{\"head\":{\"seq\":2,\"type\":4,\"status\":0},\"body\":" + b + "}");
		}

		/** The last message of this (flat or head) type received, or null. */
		JsonObject last(int type) {
			for (int i = got.size() - 1; i >= 0; i--) {
				JsonObject m = got.get(i), h = m.has("head") ? m.getAsJsonObject("head") : m;
				if (h.has("type") && h.get("type").getAsInt() == type) return m;
			}
			return null;
		}
	}

	private String a;

	/** Runs the main looper's clock on by ms (the call screens' delayed messages). */
	private void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A logs in through the app; the other phone B is online. */
	private Peer loggedInWithPeer() throws Exception {
		a = newUser("secret1");
		Peer b = new Peer(newUser("secret1"));
		login(a, "secret1");
		assertTrue(app.run(15000, () -> VoipServer.online(a) && VoipServer.online(b.itel) && Config.is_lib_init_finish));
		return b;
	}

	/** Dials from the dial pad tab (built here with the tab host as its parent, as LocalActivityManager would). */
	private void dial(String number) throws Exception {
		dial(number, R.id.calldial_call);
	}

	private void dial(String number, int button) throws Exception {
		if (!(app.current instanceof MainTabActivity)) app.start(new Intent(AppDriver.app(), MainTabActivity.class));
		app.click(R.id.main_call);
		app.runUntil(CallTabActivity.class, 5000);
		Activity tab = app.current;
		app.current = Robolectric.buildActivity(CallDialActivity.class, new Intent(tab, CallDialActivity.class)).setup().get();
		shadowOf(app.current).setParent(tab);
		app.type(R.id.calldial_itelnum, number);
		app.click(button);
		assertTrue(app.runUntil(CalloutNewActivity.class, 5000));
	}

	/** A voice call from A's dial pad that reaches B. */
	private void call(Peer b) throws Exception {
		b.got.clear();
		dial(b.itel);
		assertTrue(app.run(10000, () -> b.last(1024) != null));
	}

	/** The resource the view's background was last set from. */
	private int bg(int id) {
		return shadowOf(app.view(id).getBackground()).getCreatedFromResId();
	}

	/** Whether the app has asked for a service with this action or class (since the last call). */
	private boolean started(String name) throws Exception {
		app.run(50, null);
		boolean found = app.startedServices.stream().anyMatch(i -> name.equals(i.getAction()) || name.equals(i.getComponent().getClassName()));
		app.startedServices.clear();
		return found;
	}

	/** The call screen closes 2 s after its end tips, the engine idle. */
	private boolean ended() {
		later(2000);
		return app.current.isFinishing() && Constant.getSTATE() == CallState.IDLE;
	}

	@Test
	public void outgoingVoiceCallConnectsAndEndsOnBothSides() throws Exception {
		Peer b = loggedInWithPeer();
		Robolectric.buildService(MyAppService.class).create(); // started by the main screen
		call(b);
		assertFalse(b.last(1024).get("useVideo").getAsBoolean());
		b.to(a, "\"type\":4096,\"useVideo\":false");
		assertTrue(app.run(10000, () -> app.texts().contains("00:02")));
		app.click(R.id.callout_after_answer_endcall_btn);
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(ended());
		assertTrue(app.run(5000, () -> CallLogDB.getInstance(app.current).GetItelCallLog(b.itel) != null));
		call(b); // now the callee hangs up
		b.to(a, "\"type\":4096,\"useVideo\":false");
		assertTrue(app.run(10000, () -> app.texts().contains("00:01")));
		b.to(a, "\"type\":2048");
		assertTrue(app.run(5000, () -> app.texts().contains("通话结束...")));
		assertTrue(ended());
	}

	@Test
	public void outgoingCallRefusedOrUnansweredEnds() throws Exception {
		Peer b = loggedInWithPeer();
		call(b);
		b.to(a, "\"type\":2048");
		assertTrue(app.run(5000, () -> app.texts().contains("您拨打的电话正在通话中")));
		assertTrue(ended());
		call(b);
		Activity call = app.current;
		TimerTask timeout = ReflectionHelpers.getField(call, "taskCallTimeout");
		timeout.run(); // 45 s without an answer
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		app.current = call; // the SIM dial-out offer opened over it
		assertTrue(app.texts().contains("正在挂断..."));
		assertTrue(ended());
		call(b); // answered, but the answer offers no route to the peer
		JsonObject answer = JsonParser.parseString("{\"type\":4096,\"useVideo\":false,\"relayip\":\"\",\"peerInterIP\":\"\",\"peerLocalIP\":\"\"}").getAsJsonObject();
		answer.addProperty("destaccount", b.itel);
		answer.addProperty("srcaccount", a);
		JsonObject body = new JsonObject();
		body.addProperty("data", answer.toString());
		body.addProperty("destaccount", a);
		b.send("{\"head\":{\"seq\":2,\"type\":4,\"status\":0},\"body\":" + body + "}");
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(ended());
	}

	@Test
	public void outgoingVideoCallAnsweredWhileOnTheDesktop() throws Exception {
		Peer b = loggedInWithPeer();
		b.got.clear();
		dial(b.itel, R.id.calldial_camera);
		assertTrue(app.run(10000, () -> b.last(1024) != null));
		assertTrue(b.last(1024).get("useVideo").getAsBoolean());
		app.home();
		b.to(a, "\"type\":4096,\"useVideo\":true");
		assertTrue(app.run(10000, () -> Constant.getSTATE() == CallState.DIALED_CALLOUT_BUSY));
		ViewGroup remote = app.view(R.id.video_remote);
		for (int i = 0; i < 2; i++) { // the remote view comes once, however often the user comes back
			app.backFromHome();
			app.run(1000, null);
			assertEquals(1, remote.getChildCount());
			app.home();
		}
		app.backFromHome();
		app.click(R.id.callout_after_answer_endcall_btn);
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(ended());
	}

	@Test
	public void callToOfflineOrUnknownNumber() throws Exception {
		loggedInWithPeer();
		dial("79999999");
		assertTrue(app.run(10000, () -> "您拨打的电话不存在!".equals(toast()) && app.current.isFinishing()));
		app.run(100, null);
		SensorManager sensors = ReflectionHelpers.getField(app.current, "sensorManager");
		assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(app.current, "sensorEventListener")));
		dial(newUser("secret1")); // offline, no push binding
		assertTrue(app.run(10000, () -> "您拨打的云电话当前不在线".equals(toast()) && app.current.isFinishing()));
		String b = newUser("secret1");
		Store.pushBindings.put(b, new JsonObject());
		dial(b);
		assertTrue(app.run(10000, () -> Store.pushes.containsKey(b) && !Store.pushes.get(b).isEmpty()));
		assertEquals(a, Store.pushes.get(b).get(0).get("targetitel").getAsString());
		assertEquals("来电提醒：" + a + "，请回拨", Store.pushes.get(b).get(0).get("content").getAsString());
		Peer woken = new Peer(b); // woken by the push, it calls back
		woken.to(a, "\"type\":1024,\"useVideo\":false,\"isPush\":true");
		assertTrue(app.run(10000, () -> woken.last(4096) != null && app.texts().contains("00:01")));
		app.click(R.id.callout_after_answer_endcall_btn);
		assertTrue(ended());
	}

	@Test
	public void incomingVideoCallRingsIsAnsweredWithToggles() throws Exception {
		Peer b = loggedInWithPeer();
		b.to(a, "\"type\":1024,\"useVideo\":true");
		assertTrue(app.runUntil(IncomingNewActivity.class, 10000));
		assertTrue(app.texts().contains("iTel 视频来电."));
		assertTrue(started("com.almetor.playmusic")); // rings
		app.click(R.id.incoming_answer_btn);
		assertTrue(app.run(10000, () -> b.last(4096) != null && app.texts().contains("00:02")));
		assertTrue(b.last(4096).get("useVideo").getAsBoolean());
		Activity incoming = app.current;
		CallState state = Constant.getSTATE();
		app.start(new Intent(AppDriver.app(), CalloutNewActivity.class)); // say, from a stale call-out notification
		assertTrue(app.run(1000, () -> app.current.isDestroyed()));
		assertEquals(state, Constant.getSTATE()); // this call goes on
		app.current = incoming;
		for (int id : new int[] { R.id.incoming_mute_layout, R.id.incoming_loudspeaker_layout, R.id.incoming_close_camera_layout,
				R.id.incoming_hide_layout, R.id.incoming_new_head_camera_change_imgbtn })
			app.click(id);
		assertEquals(R.drawable.ic_mute_sel, bg(R.id.incoming_mute_txt));
		assertEquals(R.drawable.ic_loudspeaker_nor, bg(R.id.incoming_loudspeaker_txt));
		assertEquals(R.drawable.ic_close_camera_sel, bg(R.id.incoming_close_camera_txt));
		assertEquals(R.drawable.ic_hide_sel, bg(R.id.incoming_hide_txt));
		assertEquals(View.GONE, app.view(R.id.video_local).getVisibility());
		assertEquals(0, (int) ReflectionHelpers.getField(app.current, "cameraId"));
		b.to(a, "\"type\":2048");
		assertTrue(app.run(5000, () -> app.texts().contains("通话结束...")));
		assertTrue(ended());
	}

	@Test
	public void incomingCallCancelledByCallerOrRefused() throws Exception {
		Peer b = loggedInWithPeer();
		b.to(a, "\"type\":1024,\"useVideo\":false");
		assertTrue(app.runUntil(IncomingNewActivity.class, 10000));
		b.to(a, "\"type\":2048");
		assertTrue(app.run(5000, () -> app.texts().contains("通话结束...")));
		assertTrue(ended());
		b.to(a, "\"type\":1024,\"useVideo\":false");
		assertTrue(app.run(10000, () -> app.current instanceof IncomingNewActivity && !app.current.isFinishing()));
		app.click(R.id.incoming_endcall_btn);
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(ended());
	}

	@Test
	public void incomingCallOnLockedScreenAnsweredOrRefused() throws Exception {
		Peer b = loggedInWithPeer();
		shadowOf((KeyguardManager) AppDriver.app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		b.to(a, "\"type\":1024,\"useVideo\":false");
		assertTrue(app.runUntil(IncomingScreenLockedActivity.class, 10000));
		assertTrue(app.texts().contains("iTel语音来电"));
		app.click(R.id.locked_answer_btn);
		assertTrue(app.runUntil(IncomingNewActivity.class, 5000));
		assertTrue(app.run(10000, () -> b.last(4096) != null && app.texts().contains("00:01")));
		app.click(R.id.incoming_after_answer_endcall_btn);
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(ended());
		b.got.clear();
		b.to(a, "\"type\":1024,\"useVideo\":false");
		assertTrue(app.runUntil(IncomingScreenLockedActivity.class, 10000));
		app.click(R.id.locked_endcall_btn);
		assertTrue(app.run(5000, () -> b.last(2048) != null && app.current.isFinishing()));
		assertEquals(CallState.IDLE, Constant.getSTATE());
	}

	private void refused(Peer b) throws Exception {
		b.got.clear();
		b.to(a, "\"type\":1024,\"useVideo\":false");
		assertTrue(app.run(5000, () -> b.last(2048) != null));
		assertTrue(app.current instanceof MainTabActivity);
		assertEquals(CallState.IDLE, Constant.getSTATE());
	}

	@Test
	public void doNotDisturbBlacklistAndStrangerCallsAreRefused() throws Exception {
		Peer b = loggedInWithPeer();
		Config.setting_enabale_harry = true;
		refused(b);
		Config.setting_enabale_harry = false;
		ContactUserInfo black = new ContactUserInfo();
		black.setItel(b.itel);
		MasterApplication.LISTITELBLACK = new ArrayList<>(List.of(black));
		refused(b);
		MasterApplication.LISTITELBLACK = null;
		Config.setting_enabale_stranger = false;
		refused(b);
		Config.setting_enabale_stranger = true;
	}

	@Test
	public void engineLogsInAgainAfterDropAndNetworkLoss() throws Exception {
		loggedInWithPeer();
		VoipServer.drop(a);
		assertTrue(app.run(10000, () -> VoipServer.online(a)));
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		VoipServer.drop(a);
		app.run(3000, null);
		assertFalse(VoipServer.online(a));
		later(2000);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(app.run(10000, () -> VoipServer.online(a)));
	}

	@Test
	public void loginElsewhereShowsDialogAndLogsInAgain() throws Exception {
		loggedInWithPeer();
		Peer other = new Peer(a);
		assertTrue(app.runUntil(DialogActivity.class, 10000));
		assertTrue(app.texts().contains("您的账号已在其他设备登录"));
		app.click(R.id.dialog_confirm_txt); // log in again: the other device is logged out
		assertTrue(app.run(15000, () -> app.current instanceof MainTabActivity && other.last(6) != null));
	}

	@Test
	public void eternalServiceRestartsEngine() throws Exception {
		loggedInWithPeer();
		AppDriver.app().sendBroadcast(new Intent("com.privirix.loginout"));
		assertTrue(app.runUntil(LoginActivity.class, 5000));
		assertTrue(app.run(5000, () -> !VoipServer.online(a)));
		login(a, "secret1");
		assertTrue(app.run(15000, () -> VoipServer.online(a)));
		started("");
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		app.run(500, null);
		assertTrue(started(EternalService.class.getName()));
		newEngine(); // the process dies; the system starts the sticky service in a new one
		assertTrue(app.run(5000, () -> !VoipServer.online(a)));
		Constant.mtype = -2;
		Config.background_can_reconnection = true;
		Robolectric.buildService(EternalService.class).create().startCommand(0, 1);
		assertTrue(app.run(15000, () -> VoipServer.online(a)));
	}
}
