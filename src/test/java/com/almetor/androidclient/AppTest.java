package com.almetor.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.db.DBOpenHelper;
import com.almetor.androidclient.db.DatabaseManager;
import com.almetor.androidclient.db.MessageDB;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.db.UserInfoDB;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.util.Md5Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.im.db.MessageDBOpenHelper;
import com.im.db.MessageUserInfoDB;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

/** Base of the app's tests: the stand-in server in-process, a Wi-Fi network, and the app driver. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger numbers = new AtomicInteger(70000000 + (int) (System.nanoTime() % 1000) * 1000);
	protected AppDriver app = new AppDriver();

	@Before
	public void setUpAppTest() throws Exception {
		AppDriver.startServer();
		com.almetor.androidclient.constant.Constant.isstart = false; // a new process
		MasterApplication.ISINITITEL = false;
		for (Class<?> c : new Class<?>[] { DatabaseManager.class, com.im.db.DatabaseManager.class, UserInfoDB.class, DBOpenHelper.class, MessageDBOpenHelper.class,
				CallLogDB.class, ContactUserInfoDB.class, PushMessageDB.class, MessageDB.class, MessageUserInfoDB.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
		ReflectionHelpers.setStaticField(com.im.onlisten.LinstenManage.class, "networkReceiver", null);
		newEngine();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** A new process: the call engine of an earlier test in this JVM is stopped and dropped. */
	protected static void newEngine() throws Exception {
		com.privirix.master.MasterApplication old = ReflectionHelpers.getStaticField(com.privirix.master.MasterApplication.class, "instanse");
		if (old != null) {
			com.privirix.master.Config.is_loginout = true;
			old.stopDaemonSocketConn();
			old.stopHeartbeat(null);
			org.xsocket.connection.NonBlockingConnection bc = ReflectionHelpers.getField(old, "bc");
			if (bc != null) bc.close();
			Thread.sleep(300);
			ReflectionHelpers.setStaticField(com.privirix.master.MasterApplication.class, "instanse", null);
			com.privirix.master.Config.is_loginout = false;
		}
		com.privirix.master.Config.is_socket_init = false;
		com.privirix.master.Config.net_state = com.privirix.master.PrevNetState.NONE;
		com.privirix.master.Constant.setSTATE(com.privirix.master.CallState.IDLE, "test");
	}

	/** The text of the latest toast (the app's toasts show a custom view). */
	protected static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.content)).getText().toString();
	}

	/** A new account on the server, as registering makes it; returns its itel. */
	protected static String newUser(String password) {
		String itel = String.valueOf(numbers.incrementAndGet());
		stubserver.Store.newUser(itel, Md5Util.MD5(password), "139" + itel, "0");
		return itel;
	}

	/** Marks the first-run intro and guides as seen, as a returning user has them. */
	protected static void seenIntro() {
		AppDriver.app().getSharedPreferences("isnewxml", 0).edit().putBoolean("isnew", true).commit();
		AppDriver.app().getSharedPreferences("mainisstart", 0).edit().putInt("type", 1).commit();
	}

	/** Starts the app and logs in through the login screen; ends on the main screen. */
	protected void login(String itel, String password) throws Exception {
		seenIntro();
		app.launch(null);
		app.runUntil(LoginActivity.class, 10000);
		app.type(R.id.username, itel);
		app.run(1000, null); // the saved-account lookup answers
		app.type(R.id.password, password);
		app.click(R.id.login_out);
		if (!app.runUntil(MainTabActivity.class, 15000)) throw new AssertionError("not logged in: " + toast());
	}
}
