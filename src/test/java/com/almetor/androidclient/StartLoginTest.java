package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.db.UserInfoDB;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.camera.CameraHomeActivity;
import com.almetor.androidclient.ui.message.MessageMainActivity;
import com.almetor.androidclient.ui.yellowpages115.YellowPagesActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.welcome.ImageActicity;
import com.almetor.androidclient.ui.welcome.NewFunctionIntroductionAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.VoipServer;

public class StartLoginTest extends AppTest {
	@Test
	public void firstStartSwipesThroughIntroToLogin() throws Exception {
		app.launch(null);
		assertTrue(app.runUntil(NewFunctionIntroductionAct.class, 10000));
		NewFunctionIntroductionAct intro = (NewFunctionIntroductionAct) app.current;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0);
		for (int page = 0; page < 3; page++) intro.onFling(down, up, -500, 0);
		assertTrue(app.runUntil(LoginActivity.class, 5000));
	}

	@Test
	public void savedAccountLogsInAutomaticallyAndCanBeDeleted() throws Exception {
		String itel = newUser("secret1");
		login(itel, "secret1");
		Constant.isstart = false; // the app is started again
		app.launch(null);
		assertTrue(app.runUntil(MainTabActivity.class, 15000));
		AppDriver.app().getSharedPreferences("AUTOLOGIN", 0).edit().putBoolean("isauto", false).commit();
		Constant.isstart = false;
		app.launch(null);
		app.runUntil(LoginActivity.class, 10000);
		app.click(R.id.login_iv);
		app.run(2000, () -> shadowOf(AppDriver.app()).getLatestPopupWindow() != null);
		ListView accounts = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_login_userinfo);
		app.run(3000, () -> accounts.getCount() == 1);
		shadowOf(accounts).populateItems();
		accounts.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		app.run(2000, () -> accounts.getCount() == 0);
		assertEquals(0, accounts.getCount());
		assertEquals(0, UserInfoDB.getInstance(app.current).getList().size());
	}

	@Test
	public void loginChecksFieldsAndShowsServerMessage() throws Exception {
		String itel = newUser("secret1");
		seenIntro();
		app.launch(null);
		app.runUntil(LoginActivity.class, 10000);
		app.click(R.id.login_out);
		assertEquals("您还没有输入iTel号码", toast());
		app.type(R.id.username, "0123");
		app.type(R.id.password, "x");
		app.click(R.id.login_out);
		assertEquals("itel号码第一个不能为0", toast());
		app.type(R.id.username, itel);
		app.type(R.id.password, "");
		app.click(R.id.login_out);
		assertEquals("您还没有输入密码", toast());
		app.type(R.id.password, "wrong");
		app.click(R.id.login_out);
		assertTrue(app.run(10000, () -> "密码错误".equals(toast())));
		assertTrue(app.current instanceof LoginActivity);
	}

	@Test
	public void loginReachesMainScreenAndStartsCallEngine() throws Exception {
		String itel = newUser("secret1");
		AppDriver.app().getSharedPreferences("isnewxml", 0).edit().putBoolean("isnew", true).commit();
		app.launch(null);
		app.runUntil(LoginActivity.class, 10000);
		app.type(R.id.username, itel);
		app.run(1000, null); // the saved-account lookup answers
		app.type(R.id.password, "secret1");
		app.click(R.id.login_out);
		assertTrue(app.runUntil(ImageActicity.class, 15000));
		app.current.findViewById(R.id.lin).performClick();
		app.current.findViewById(R.id.lin).performClick();
		assertTrue(app.runUntil(MainTabActivity.class, 5000));
		assertTrue(Constant.isstart);
		assertTrue(app.run(15000, () -> VoipServer.online(itel)));
	}

	@Test
	public void mainScreenTilesOpenTheirScreens() throws Exception {
		login(newUser("secret1"), "secret1");
		int[] tiles = { R.id.main_call, R.id.main_re_calllog, R.id.main_contact, R.id.main_message, R.id.yellow_pages_main, R.id.main_more };
		Class<?>[] screens = { CallTabActivity.class, CallTabActivity.class, CallTabActivity.class, MessageMainActivity.class,
				YellowPagesActivity.class, ImageActicity.class }; // More shows its guide first
		for (int i = 0; i < tiles.length; i++) {
			app.click(tiles[i]);
			assertEquals(screens[i].getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
		}
		((MainTabActivity) app.current).openCameras(null);
		assertEquals(CameraHomeActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherAppLogsInBySessionTokenAndOpensDialTab() throws Exception {
		login(newUser("secret1"), "secret1"); // the app runs with another account
		String itel = newUser("secret1");
		stubserver.Store.sessions.put("tok-" + itel, itel);
		Intent extras = new Intent().putExtra("itel", itel).putExtra("sessiontoken", "tok-" + itel).putExtra("targetItel", "80000001");
		app.launch(extras);
		assertTrue(app.runUntil(CallTabActivity.class, 15000));
		assertEquals("80000001", app.current.getIntent().getStringExtra("itelnum"));
		assertTrue(app.run(15000, () -> VoipServer.online(itel)));
	}
}
