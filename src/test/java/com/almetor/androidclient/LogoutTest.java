package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.more.MoreActivity;
import com.almetor.androidclient.ui.welcome.ImageActicity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.VoipServer;

/** Its own class: the call engine of a login earlier in the same JVM would stay connected. */
public class LogoutTest extends AppTest {
	@Test
	public void logoutFromMoreEndsOnLoginWithEngineStopped() throws Exception {
		String itel = newUser("secret1");
		login(itel, "secret1");
		assertTrue(app.run(15000, () -> VoipServer.online(itel)));
		app.click(R.id.main_more);
		assertTrue(app.runUntil(ImageActicity.class, 5000)); // the More guide, shown once
		app.click(R.id.lin);
		app.click(R.id.lin);
		assertTrue(app.runUntil(MoreActivity.class, 5000));
		app.click(R.id.exitLogin);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		assertTrue(app.runUntil(LoginActivity.class, 10000));
		assertEquals(itel, ((TextView) app.view(R.id.username)).getText().toString());
		assertTrue(app.run(10000, () -> !VoipServer.online(itel) && !Store.sessions.containsValue(itel)));
	}
}
