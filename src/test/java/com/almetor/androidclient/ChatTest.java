package com.almetor.androidclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.call.CallDialActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.contacts.ContactsDetailActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.message.MessageMainActivity;
import com.almetor.androidclient.ui.more.MoreActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.im.IMConfig;
import com.im.util.AudioRecorder;
import com.im.ui.ChatActivity;
import com.im.ui.ImageOneActivity;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatServer;
import stubserver.VoipServer.Conn;

public class ChatTest extends AppTest {
	/** A second party speaking the chat protocol over its own socket. */
	static class Peer {
		final Socket s;
		final List<JsonObject> got = new CopyOnWriteArrayList<>();

		Peer(String itel) throws Exception {
			s = new Socket(IMConfig.SOCKET_IP, IMConfig.SOCKET_PORT);
			DataInputStream in = new DataInputStream(s.getInputStream());
			Thread t = new Thread(() -> {
				try {
					while (true) got.add(JsonParser.parseString(Conn.read(in)).getAsJsonObject());
				} catch (Exception closed) {
				}
			});
			t.setDaemon(true);
			t.start();
			send(4097, "account", itel);
		}

		void send(int type, String... kv) throws Exception {
			JsonObject m = new JsonObject(), h = new JsonObject(), b = new JsonObject();
			h.addProperty("seq", 1);
			h.addProperty("type", type);
			for (int i = 0; i < kv.length; i += 2) b.addProperty(kv[i], kv[i + 1]);
			m.add("head", h);
			m.add("body", b);
			s.getOutputStream().write(Conn.frame(m.toString()));
		}

		/** Bodies received of this type. */
		List<JsonObject> bodies(int type) {
			List<JsonObject> l = new CopyOnWriteArrayList<>();
			for (JsonObject m : got) if (m.getAsJsonObject("head").get("type").getAsInt() == type) l.add(m.getAsJsonObject("body"));
			return l;
		}
	}

	/** Me and the peer. */
	String a, b;

	/** Logs in as a and opens the chat with b from the contact detail's message button. */
	void chatFromContact() throws Exception {
		login(a, "secret1");
		assertTrue(app.run(10000, () -> ChatServer.online(a)));
		ContactUserInfo c = new ContactUserInfo();
		c.setItel(b);
		c.setFriend(true);
		app.start(new Intent(app.current, ContactsDetailActivity.class).putExtra("conuserinfo", c).putExtra("jumptype", 1));
		app.click(R.id.message);
		assertTrue(app.runUntil(ChatActivity.class, 5000));
		app.run(500, null); // its history reply reloads the list from the DB off the UI thread: let it land first
	}

	/** A new process (the chat's watchers unregistered), an SD card, two new accounts. */
	@Before
	public void newProcess() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = newUser("secret1");
		b = newUser("secret1");
	}

	ListView list() {
		return app.view(R.id.message_chat_listview);
	}

	int rows() {
		return list().getAdapter().getCount() - list().getHeaderViewsCount();
	}

	View row(int i) {
		return list().getAdapter().getView(list().getHeaderViewsCount() + i, null, list());
	}

	static boolean shows(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The last row is mine and sent (no spinner, no error mark). */
	boolean lastSent() {
		View r = rows() == 0 ? null : row(rows() - 1);
		return r != null && shows(r, R.id.chart_right) && !shows(r, R.id.loading) && !shows(r, R.id.iv_meserr);
	}

	@Test
	public void textBothWaysFromContactDetail() throws Exception {
		Peer pb = new Peer(b);
		chatFromContact();
		app.type(R.id.message_content_edit, "hello b");
		app.click(R.id.message_send_btn);
		assertTrue(app.run(10000, () -> lastSent() && pb.bodies(4100).size() == 1));
		JsonObject got = pb.bodies(4100).get(0);
		assertEquals(a, got.get("srcaccount").getAsString());
		assertEquals("hello b", got.get("content").getAsString());
		assertEquals("hello b", text(row(0), R.id.tv_right_content));
		pb.send(4100, "destaccount", a, "content", "hi a");
		assertTrue(app.run(10000, () -> rows() == 2));
		assertTrue(shows(row(1), R.id.chat_left));
		assertEquals("hi a", text(row(1), R.id.tv_left_content));
	}

	/** Picks a PNG from the album for the chat screen. */
	byte[] pickPicture() throws Exception {
		File png = new File(app.current.getCacheDir(), "pick.png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		app.click(R.id.message_add_btn);
		app.click(R.id.tv_xiangce);
		shadowOf(app.current).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		return Files.readAllBytes(png.toPath());
	}

	@Test
	public void pictureFromAlbumReachesPeerAndOpensInViewer() throws Exception {
		Peer pb = new Peer(b);
		chatFromContact();
		byte[] png = pickPicture();
		assertTrue(app.run(10000, () -> lastSent() && pb.bodies(4100).size() == 1));
		String content = pb.bodies(4100).get(0).get("content").getAsString();
		assertTrue(content, content.startsWith("[image_platform]http://"));
		String url = content.substring("[image_platform]".length());
		assertArrayEquals(png, new URL(url).openStream().readAllBytes());
		pb.send(4100, "destaccount", a, "content", content);
		assertTrue(app.run(10000, () -> rows() == 2));
		View left = row(1);
		assertTrue(shows(left, R.id.left_img_content));
		left.findViewById(R.id.left_img_content).performClick();
		assertTrue(app.runUntil(ImageOneActivity.class, 5000));
		assertEquals(url, app.current.getIntent().getStringExtra("phoneurl"));
		assertTrue(app.run(10000, () -> ((android.widget.ImageView) app.view(R.id.iv_photo)).getDrawable() != null));
	}

	@Test
	public void olderHistoryLoadsOnPullDown() throws Exception {
		Peer pb = new Peer(b);
		for (int i = 1; i <= 12; i++) pb.send(4100, "destaccount", a, "content", "m" + i);
		chatFromContact();
		assertTrue(app.run(10000, () -> rows() == 10));
		list().setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } };
		for (int[] e : pull) list().onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		assertTrue(app.run(10000, () -> rows() == 12));
		List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < 12; i++) texts.add(text(row(i), R.id.tv_left_content));
		assertTrue(texts.toString(), texts.contains("m1") && texts.contains("m2") && texts.contains("m12"));
	}

	/** Holds the talk button for ms (the microphone writes a file), slides by dy, releases. */
	byte[] record(long ms, float dy) throws Exception {
		View spk = app.view(R.id.tv_spk);
		spk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		byte[] voice = ("voice " + System.nanoTime()).getBytes();
		AudioRecorder r = ReflectionHelpers.getField(app.current, "audioRecorder");
		if (r != null) Files.write(Paths.get(r.getSanitizePath()), voice);
		Thread.sleep(ms);
		spk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, dy, 0));
		spk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return voice;
	}

	@Test
	public void voiceRoundTrips() throws Exception {
		Peer pb = new Peer(b);
		chatFromContact();
		app.click(R.id.message_yuyin);
		byte[] voice = record(1000, 0);
		assertTrue(app.run(10000, () -> lastSent() && pb.bodies(4100).size() == 1));
		String content = pb.bodies(4100).get(0).get("content").getAsString();
		assertTrue(content, content.matches("\\[voice_platform\\]http://[^\\]]+time1\\.\\d"));
		assertArrayEquals(voice, new URL(content.substring(16, content.indexOf("time"))).openStream().readAllBytes());
		pb.send(4100, "destaccount", a, "content", content);
		assertTrue(app.run(10000, () -> rows() == 2));
		assertEquals(content.substring(content.indexOf("time") + 4) + "\"", text(row(1), R.id.tv_left_voice));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(1).findViewById(R.id.left_img_voice).performClick();
		Object adapter = ((android.widget.HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
		assertTrue(app.run(10000, () -> ReflectionHelpers.getField(adapter, "mMediaPlayer") != null));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(adapter, "mMediaPlayer")).isPlaying());
		assertArrayEquals(voice, Files.readAllBytes(Paths.get((String) ReflectionHelpers.getField(adapter, "indexfileurl"))));
	}

	@Test
	public void offlinePeerFindsMessagesInListWithUnreadAndReadsThem() throws Exception {
		chatFromContact();
		pickPicture();
		assertTrue(app.run(10000, this::lastSent));
		app.type(R.id.message_content_edit, "while you were out");
		app.click(R.id.message_send_btn);
		assertTrue(app.run(10000, () -> rows() == 2 && lastSent()));
		app.start(new Intent(app.current, MoreActivity.class));
		app.click(R.id.exitLogin);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertTrue(app.runUntil(LoginActivity.class, 5000));
		assertTrue(app.run(5000, () -> !ChatServer.online(a)));
		app.type(R.id.username, b);
		app.type(R.id.password, "secret1");
		app.click(R.id.login_out);
		assertTrue(app.runUntil(MainTabActivity.class, 15000));
		app.click(R.id.main_message);
		assertTrue(app.runUntil(MessageMainActivity.class, 5000));
		ListView l = app.view(R.id.message_main_list);
		assertTrue(app.run(10000, () -> l.getAdapter().getCount() == 1));
		View r = l.getAdapter().getView(0, null, l);
		assertEquals(a, text(r, R.id.title));
		assertEquals("while you were out", text(r, R.id.content));
		assertTrue(shows(r, R.id.iv_red));
		l.performItemClick(r, 0, 0);
		assertTrue(app.runUntil(ChatActivity.class, 5000));
		assertTrue(app.run(10000, () -> rows() == 2));
		assertTrue(shows(row(0), R.id.chat_left) && shows(row(1), R.id.chat_left));
		assertTrue(shows(row(0), R.id.left_img_content) != shows(row(1), R.id.left_img_content));
		app.click(R.id.title_left);
		app.start(new Intent(app.current, MessageMainActivity.class));
		ListView l2 = app.view(R.id.message_main_list);
		assertTrue(!shows(l2.getAdapter().getView(0, null, l2), R.id.iv_red));
		Peer pa = new Peer(a);
		pa.send(4106, "destaccount", b, "start", "0", "limit", "10");
		assertTrue(app.run(10000, () -> pa.bodies(1052682).size() == 1));
		for (com.google.gson.JsonElement e : pa.bodies(1052682).get(0).getAsJsonArray("content"))
			assertTrue("read by b: " + e, e.getAsJsonObject().get("peerread").getAsBoolean());
	}

	@Test
	public void sendWhileServerDownIsMarkedFailedAndResends() throws Exception {
		chatFromContact();
		ChatServer.stop();
		app.type(R.id.message_content_edit, "are you there");
		app.click(R.id.message_send_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(app.run(10000, () -> rows() == 1 && shows(row(0), R.id.iv_meserr)));
		ChatServer.start();
		Peer pb = new Peer(b);
		app.current.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertTrue(app.run(10000, () -> ChatServer.online(a)));
		row(0).findViewById(R.id.iv_meserr).performClick();
		assertTrue(app.run(10000, () -> rows() == 1 && lastSent() && pb.bodies(4100).size() == 1));
		assertEquals("are you there", pb.bodies(4100).get(0).get("content").getAsString());
	}

	@Test
	public void failedUploadsAreMarkedAndResendOnTap() throws Exception {
		Peer pb = new Peer(b);
		chatFromContact();
		Map<String, Object> routes = ReflectionHelpers.getStaticField(Class.forName("stubserver.HttpServer"), "routes");
		Object pic = routes.remove("commonUploadMultiplePictures.do"), voc = routes.remove("uploadMutipleFileWithSuffix.json");
		pickPicture();
		assertTrue(app.run(10000, () -> rows() == 1 && shows(row(0), R.id.iv_meserr)));
		app.click(R.id.message_yuyin);
		record(1000, 0);
		assertTrue(app.run(10000, () -> rows() == 2 && shows(row(1), R.id.iv_meserr)));
		row(1).findViewById(R.id.iv_meserr).performClick();
		assertTrue(app.run(10000, () -> shows(row(1), R.id.iv_meserr)));
		routes.put("commonUploadMultiplePictures.do", pic);
		routes.put("uploadMutipleFileWithSuffix.json", voc);
		row(1).findViewById(R.id.iv_meserr).performClick();
		assertTrue(app.run(10000, () -> pb.bodies(4100).size() == 1));
		row(0).findViewById(R.id.iv_meserr).performClick();
		assertTrue(app.run(10000, () -> pb.bodies(4100).size() == 2 && !shows(row(0), R.id.iv_meserr) && lastSent()));
		assertTrue(pb.bodies(4100).get(0).get("content").getAsString().startsWith("[voice_platform]http://"));
		assertTrue(pb.bodies(4100).get(1).get("content").getAsString().startsWith("[image_platform]http://"));
	}

	@Test
	public void recordingCancelledBySlideTooShortOrWithoutStorageSendsNothing() throws Exception {
		chatFromContact();
		app.click(R.id.message_yuyin);
		record(1000, -200);
		record(300, 0);
		assertEquals("录音时间太短", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		record(0, -200);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		app.run(1000, null);
		assertEquals(0, rows());
	}

	@Test
	public void dialPadOpensChatAfterSessionLogin() throws Exception {
		stubserver.Store.sessions.put("tok-" + a, a);
		seenIntro();
		app.launch(new Intent().putExtra("itel", a).putExtra("sessiontoken", "tok-" + a));
		assertTrue(app.runUntil(CallTabActivity.class, 15000));
		assertTrue(app.run(10000, () -> ChatServer.online(a)));
		Activity dial = app.start(new Intent(app.current, CallDialActivity.class));
		((TextView) dial.findViewById(R.id.calldial_itelnum)).setText(a);
		dial.findViewById(R.id.calldial_message).performClick();
		assertTrue(app.runUntil(ChatActivity.class, 5000));
		app.click(R.id.tv_yuyincall);
		app.click(R.id.tv_shipin);
		assertEquals(AppDriver.app().getString(R.string.notitel), toast());
		app.run(500, null);
		assertTrue(app.current instanceof ChatActivity);
		((TextView) dial.findViewById(R.id.calldial_itelnum)).setText("");
		dial.findViewById(R.id.calldial_message).performClick();
		assertTrue(app.run(5000, () -> app.current instanceof ChatActivity && app.current.isFinishing()));
		assertEquals("对方未开通itel号码", toast());
	}
}
