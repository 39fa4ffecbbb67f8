package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.getpassword.GetBack_question_PasswordActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.LoadCityActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.more.*;
import com.almetor.androidclient.ui.push.PushSetActivity;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.VersionUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.Store;

public class MoreTest extends AppTest {
	private String itel;

	/** Logs a new user in and opens More from the main screen (guide seen). */
	private Activity more() throws Exception {
		return more(newUser("secret1"));
	}

	private Activity more(String user) throws Exception {
		itel = user;
		AppDriver.app().getSharedPreferences("moreisstart", 0).edit().putInt("type", 1).commit();
		login(itel, "secret1");
		app.click(R.id.main_more);
		assertTrue(app.runUntil(MoreActivity.class, 5000));
		return app.current;
	}

	/** Clicks id on from and runs until screen shows. */
	private void open(Activity from, int id, Class<? extends Activity> screen) throws Exception {
		app.current = from;
		app.click(id);
		assertTrue(screen.getSimpleName(), app.run(10000, () -> screen.isInstance(app.current) && app.current != from));
	}

	private String server(String key) {
		return Store.user(itel).get(key).getAsString();
	}

	private void until(BooleanSupplier done) throws Exception {
		assertTrue(app.run(10000, done));
	}

	/** Flips a switch and waits until the server and the stored profile hold value for key. */
	private void toggle(int id, String key, String value) throws Exception {
		app.view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		if (key != null) until(() -> value.equals(server(key)) && value.equals(AppDriver.app().getSharedPreferences("AUTOLOGIN", 0).getString(key, "")));
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private void edit(int row, Class<? extends Activity> editor, String value) throws Exception {
		open(app.current, row, editor);
		app.type(R.id.content, value);
		app.click(R.id.btnUpdate);
		assertTrue(app.runUntil(MoreMyInfoActivity.class, 10000));
	}

	private static void clickRow(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tvAreaName);
			if (text.equals(t.getText().toString())) t.performClick();
		}
	}

	@Test
	public void nicknameQqAndSignatureShowOnProfile() throws Exception {
		open(more(), R.id.personalMessage, MoreMyInfoActivity.class);
		open(app.current, R.id.upnickname, NickNameActivity.class);
		app.type(R.id.content, "");
		app.click(R.id.btnUpdate);
		assertEquals("内容不能够为空！", toast());
		app.type(R.id.content, "Tom");
		app.click(R.id.btnUpdate);
		assertTrue(app.runUntil(MoreMyInfoActivity.class, 10000));
		edit(R.id.up_qq, NickNameActivity.class, "12345");
		edit(R.id.signature, SignatureActivity.class, "Hello");
		assertEquals("Tom|12345|Hello", text(R.id.tvNick_name) + "|" + text(R.id.tvQQ_num) + "|" + text(R.id.tvRecommend));
		assertEquals("Tom|12345|Hello", server("nick_name") + "|" + server("qq_num") + "|" + server("recommend"));
	}

	@Test
	public void sexBirthdayAndAreaShowOnProfile() throws Exception {
		open(more(), R.id.personalMessage, MoreMyInfoActivity.class);
		app.click(R.id.up_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.se_man).performClick();
		until(() -> "1".equals(server("sex")));
		app.click(R.id.se_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "1990-05-06".equals(server("birthday")));
		open(app.current, R.id.tvAreaAddress, LoadCityActivity.class);
		for (String name : new String[] {"Beijing", "Beijing City", "Dongcheng"}) clickRow(app.view(R.id.loadcity_list), name);
		assertTrue(app.runUntil(MoreMyInfoActivity.class, 10000));
		assertEquals("男|1990-05-06|Beijing-Beijing City-Dongcheng", text(R.id.up_sex) + "|" + text(R.id.tv_birthday) + "|" + text(R.id.tvAreaAddress));
	}

	@Test
	public void phoneAndMailVerifiedByCodeShowOnProfile() throws Exception {
		open(more(), R.id.personalMessage, MoreMyInfoActivity.class);
		open(app.current, R.id.up_iphone, UpIphoneActivity.class);
		String phone = "17700001111";
		app.type(R.id.content, phone);
		app.click(R.id.receivecode);
		until(() -> Store.smsCodes.containsKey(phone));
		Store.smsCodes.remove(phone);
		app.click(R.id.resetOut); // the resend goes to the same phone, not to the code field
		until(() -> Store.smsCodes.containsKey(phone));
		assertFalse(phone.equals(UserInfoUtil.getUserInfo(app.current).getPhone())); // not before the code is checked
		app.type(R.id.content, Store.smsCodes.get(phone));
		app.click(R.id.ok);
		assertTrue(app.runUntil(MoreMyInfoActivity.class, 10000));
		assertEquals(phone, text(R.id.tvPhone));
		open(app.current, R.id.up_email, UpEmailActivity.class);
		app.type(R.id.content, "tom@x");
		app.click(R.id.receivecode);
		assertEquals("邮箱格式不正确!", toast());
		app.type(R.id.content, "tom@qq.com");
		app.click(R.id.receivecode);
		until(() -> Store.emailCodes.containsKey(itel));
		app.type(R.id.content, Store.emailCodes.get(itel));
		app.click(R.id.receivecode);
		assertTrue(app.runUntil(MoreMyInfoActivity.class, 10000));
		assertEquals(phone + "|tom@qq.com", text(R.id.tvPhone) + "|" + text(R.id.tvMail));
		assertEquals(phone + "|tom@qq.com", server("phone") + "|" + server("mail"));
	}

	@Test
	public void takenPhotoIsUploadedAndKept() throws Exception {
		open(more(), R.id.personalMessage, MoreMyInfoActivity.class);
		app.click(R.id.up_head);
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_camera_btn).performClick();
		Intent take = shadowOf(app.current).getNextStartedActivityForResult().intent;
		shadowOf(app.current).receiveResult(take, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		until(() -> !server("photo_file_name").isEmpty() && server("photo_file_name").equals(UserInfoUtil.getUserInfo(app.current).getPhoto_file_name()));
		assertTrue(Store.files.containsKey(java.net.URI.create(server("photo_file_name")).getPath()));
	}

	@Test
	public void generalAndPushSwitchesAndRingtoneAreSaved() throws Exception {
		Activity more = more();
		open(more, R.id.tongyongset, GeneralActivity.class);
		toggle(R.id.greenSlipButton, "is_voi", "0");
		toggle(R.id.blackSlipButton, "is_shake", "0");
		toggle(R.id.slipButton, "is_harry", "1");
		assertFalse(com.privirix.master.Config.setting_enabale_ringing);
		app.click(R.id.setThebell);
		Intent pick = shadowOf(app.current).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		shadowOf(app.current).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("静音", text(R.id.thetv));
		assertEquals("mute", com.privirix.master.Constant.ringing_path);
		open(more, R.id.tongzhituisong, PushSetActivity.class);
		toggle(R.id.slipButton, "is_harry", "0");
	}

	@Test
	public void privacySwitchesAndPasswordProtection() throws Exception {
		open(more(), R.id.yinsi, PrivacyAndSecurityActivity.class);
		Activity privacy = app.current;
		toggle(R.id.blackSlipButton, "is_search", "0");
		toggle(R.id.blackSlipButton2, "is_scall", "1");
		assertFalse(com.privirix.master.Config.setting_enabale_stranger);
		toggle(R.id.conSlipButton, null, null);
		until(() -> privacy.getSharedPreferences("ISADDCONTACTS", 0).getBoolean("ISADDCONTACTS", false));
		open(privacy, R.id.passwopro, PasswordProActivity.class); // none set yet; the import switch sent no request
		for (int id : new int[] {R.id.etQuestion1, R.id.etQuestion2, R.id.etQuestion3}) app.type(id, "q" + id);
		for (int id : new int[] {R.id.etAnswer1, R.id.etAnswer2, R.id.etAnswer3}) app.type(id, "blue");
		app.click(R.id.btnPwdProtect);
		until(() -> Store.protection.containsKey(itel));
		open(privacy, R.id.passwopro, GetBack_question_PasswordActivity.class);
		app.type(R.id.answer1, "blue");
		app.click(R.id.getback_next);
		assertTrue(app.runUntil(PasswordProActivity.class, 10000));
	}

	@Test
	public void passwordChangeIsKeptForTheNextLogin() throws Exception {
		open(more(), R.id.yinsi, PrivacyAndSecurityActivity.class);
		open(app.current, R.id.up_passwrod, UpPasswordActivty.class);
		app.type(R.id.etOldPassword, "secret1");
		app.type(R.id.etNewPassword, "secret2");
		app.type(R.id.etReNewPassword, "secret3");
		app.click(R.id.btnUpPassword);
		assertEquals("两次密码不一致", toast());
		app.type(R.id.etReNewPassword, "secret2");
		app.click(R.id.btnUpPassword);
		until(() -> "修改成功!".equals(toast()));
		assertEquals(Md5Util.MD5("secret2"), server("password"));
		assertEquals("secret2", UserInfoUtil.getUserInfo(app.current).getPassword());
	}

	@Test
	public void blacklistListsAndRemovesBlockedUser() throws Exception {
		String other = newUser("x12345");
		Store.user(other).addProperty("nick_name", "Blocked Bob");
		String host = newUser("secret1");
		Store.blacklist.put(host, new java.util.HashSet<>(Set.of(other)));
		open(more(host), R.id.yinsi, PrivacyAndSecurityActivity.class);
		until(() -> MasterApplication.LISTITELBLACK != null);
		open(app.current, R.id.blacklist, BlacklistActivity.class);
		ListView list = app.view(R.id.black_list);
		shadowOf(list).populateItems();
		assertTrue(app.texts().contains("Blocked Bob"));
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		until(() -> list.getAdapter().getCount() == 0);
		assertTrue(Store.blacklist.get(itel).isEmpty());
	}

	@Test
	public void aboutChecksForUpdateAndDownloadsIt() throws Exception {
		open(more(), R.id.aboutiTel, AboutActivity.class);
		assertEquals("1.0", text(R.id.tvVersionNo));
		app.click(R.id.isupdate);
		until(() -> "已经是最新版本".equals(toast()));
		JsonObject v = new JsonObject();
		v.addProperty("version", "2.0");
		v.addProperty("update_url", "http://files.example/download/itel-2.0.apk");
		v.addProperty("name", "itel");
		v.addProperty("update_level", "false");
		v.addProperty("update_description", "Faster calls");
		Store.latestVersion = v;
		try {
			app.click(R.id.isupdate);
			until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdate_content) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("Faster calls", ((TextView) d.findViewById(R.id.tvUpdate_content)).getText().toString());
			d.findViewById(R.id.update_id_ok).performClick();
			File dir = app.current.getExternalFilesDir(null);
			until(() -> {
				File[] apks = dir.listFiles((f, n) -> n.endsWith(".apk"));
				try {
					return apks != null && apks.length == 1 && new String(Files.readAllBytes(apks[0].toPath())).endsWith("itel-2.0.apk");
				} catch (Exception e) {
					return false;
				}
			});
		} finally {
			Store.latestVersion = null;
		}
	}

	@Test
	public void mainPageOffersNewVersionUnlessIgnored() throws Exception {
		JsonObject v = new JsonObject();
		for (String k : new String[] {"version", "update_url", "name", "update_level", "update_description"}) v.addProperty(k, "3.0");
		Store.latestVersion = v;
		try {
			Activity a = more();
			Dialog before = ShadowDialog.getLatestDialog();
			new VersionUtil(a, null).checkVersionNo(MainTabActivity.class.getSimpleName(), null);
			until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdate_content) != null);
			Dialog offered = ShadowDialog.getLatestDialog();
			a.getSharedPreferences("VERSION", 0).edit().putString("versionnumber", "3.0").commit();
			new VersionUtil(a, null).checkVersionNo(MainTabActivity.class.getSimpleName(), null);
			app.run(2000, null);
			assertTrue(ShadowDialog.getLatestDialog() == offered);
		} finally {
			Store.latestVersion = null;
		}
	}

	@Test
	public void expiredSessionLeadsBackToLogin() throws Exception {
		open(more(), R.id.tongyongset, GeneralActivity.class);
		Store.sessions.values().remove(itel);
		toggle(R.id.greenSlipButton, null, null);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt) != null);
		assertEquals("登陆过期，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_txt)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		// the login screen opens (and then signs in again with the kept password)
		assertEquals(LoginActivity.class.getName(), shadowOf(AppDriver.app()).peekNextStartedActivity().getComponent().getClassName());
		assertEquals("1", server("is_voi"));
	}
}
