package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.welcome.ImageActicity;
import com.almetor.androidclient.ui.welcome.NewFunctionIntroductionAct;

import org.junit.Test;

import stubserver.VoipServer;

public class StartLoginTest extends AppTest {
	@Test
	public void firstStartShowsIntroThenReturningUserGetsLogin() throws Exception {
		app.launch(null);
		assertTrue(app.runUntil(NewFunctionIntroductionAct.class, 10000));
		seenIntro();
		app.launch(null);
		assertTrue(app.runUntil(LoginActivity.class, 10000));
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
	public void anotherAppLogsInBySessionTokenAndOpensDialTab() throws Exception {
		String itel = newUser("secret1");
		stubserver.Store.sessions.put("tok-" + itel, itel);
		seenIntro();
		Intent extras = new Intent().putExtra("itel", itel).putExtra("sessiontoken", "tok-" + itel).putExtra("targetItel", "80000001");
		app.launch(extras);
		assertTrue(app.runUntil(CallTabActivity.class, 15000));
		assertEquals("80000001", app.current.getIntent().getStringExtra("itelnum"));
	}
}
