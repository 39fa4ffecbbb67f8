package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.androidclient.ui.getpassword.GetBack_Itel_PasswordActivity;
import com.almetor.androidclient.ui.getpassword.GetBack_PasswordActivity;
import com.almetor.androidclient.ui.getpassword.GetBack_Select_PasswordActivity;
import com.almetor.androidclient.ui.getpassword.GetBack_question_PasswordActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.more.UpEmailActivity;
import com.almetor.androidclient.ui.register.RegisterActivity;
import com.almetor.androidclient.ui.register.RegisterSelectNumber;
import com.almetor.androidclient.ui.register.RegisterTypeSelectActivity;
import com.almetor.androidclient.ui.register.RegisterUpIphoneActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

public class RegisterTest extends AppTest {
	private static long phones = 13800000000L + System.nanoTime() % 10000000;

	private void toLogin() throws Exception {
		seenIntro();
		app.launch(null);
		app.runUntil(LoginActivity.class, 10000);
	}

	/** Login → register link → RegisterActivity of this type. */
	private void toForm(int type) throws Exception {
		toLogin();
		app.click(R.id.login_register);
		app.runUntil(RegisterTypeSelectActivity.class, 5000);
		app.click(type == 1 ? R.id.company_register : R.id.personal_register);
		app.runUntil(RegisterActivity.class, 5000);
	}

	/** Fills the form, sends it and asks for the SMS code; returns the phone. */
	private String toSms(String itel) throws Exception {
		String phone = String.valueOf(++phones);
		if (itel != null) app.type(R.id.et_itel, itel);
		app.type(R.id.password, "secret1");
		app.type(R.id.passwordnext, "secret1");
		app.type(R.id.phone, phone);
		app.click(R.id.rigister_next);
		assertTrue(app.runUntil(RegisterUpIphoneActivity.class, 10000));
		app.click(R.id.receivecode);
		assertTrue(app.run(10000, () -> app.view(R.id.ok).getVisibility() == View.VISIBLE));
		return phone;
	}

	private void assertToast(String text, int click) throws Exception {
		ShadowToast.reset();
		app.click(click);
		assertTrue(toast(), app.run(10000, () -> text.equals(toast())));
	}

	private void dialogOk() throws Exception {
		assertTrue(app.run(10000, () -> ShadowDialog.getLatestDialog() instanceof DialogUtil));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_txt).performClick();
		ShadowDialog.reset();
	}

	/** Logs in on the login screen shown; true when the main screen opens. */
	private boolean logIn(String itel, String password) throws Exception {
		app.type(R.id.username, itel);
		app.type(R.id.password, password);
		ShadowToast.reset();
		app.click(R.id.login_out);
		return app.run(15000, () -> app.current instanceof MainTabActivity || "密码错误".equals(toast()))
				&& app.current instanceof MainTabActivity;
	}

	@Test
	public void registerPickedNumberAndLogIn() throws Exception {
		toForm(1);
		Activity form = app.current;
		app.click(R.id.register_selectnum);
		app.runUntil(RegisterSelectNumber.class, 5000);
		GridView grid = app.view(R.id.gridview);
		assertTrue(app.run(10000, () -> grid.getAdapter().getCount() > 0));
		String itel = (String) grid.getAdapter().getItem(0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.re).performClick();
		shadowOf(form).receiveResult(app.current.getIntent(), shadowOf(app.current).getResultCode(), shadowOf(app.current).getResultIntent());
		app.current = form;
		String phone = toSms(null);
		app.type(R.id.etPhone, Store.smsCodes.get(phone));
		app.click(R.id.ok);
		dialogOk();
		assertTrue(app.runUntil(LoginActivity.class, 5000));
		assertEquals(itel, ((TextView) app.view(R.id.username)).getText().toString());
		assertEquals("1", Store.user(itel).get("user_type").getAsString());
		assertTrue(logIn(itel, "secret1"));
	}

	@Test
	public void registerFormRefusesEmptyAndBadFields() throws Exception {
		toForm(0);
		assertToast("itel号码不能为空！", R.id.rigister_next);
		app.type(R.id.et_itel, "123456");
		assertToast("itel号码长度为7-11位！", R.id.rigister_next);
		app.type(R.id.et_itel, newUser("x"));
		assertToast("密码不能为空！", R.id.rigister_next);
		app.type(R.id.password, "12345");
		assertToast("密码不能小于6位！", R.id.rigister_next);
		app.type(R.id.password, "123456");
		assertToast("请再次输入密码！", R.id.rigister_next);
		app.type(R.id.passwordnext, "123457");
		assertToast("两次密码输入不一致！", R.id.rigister_next);
		app.type(R.id.passwordnext, "123456");
		assertToast("请输入您的手机号码！", R.id.rigister_next);
		app.type(R.id.phone, "12012345678");
		assertToast("请输入正确的手机号码", R.id.rigister_next);
		app.type(R.id.phone, "13912345678");
		assertToast("该iTel号码已被注册", R.id.rigister_next);
		assertTrue(app.current instanceof RegisterActivity);
	}

	@Test
	public void wrongSmsCodeIsRefusedAndResendSendsANewOne() throws Exception {
		toForm(0);
		String itel = String.valueOf(phones % 10000000 + 60000000), phone = toSms(itel), code = Store.smsCodes.get(phone);
		app.type(R.id.etPhone, code.equals("000000") ? "111111" : "000000");
		assertToast("验证码错误", R.id.ok);
		assertEquals(null, Store.user(itel));
		ReflectionHelpers.setField(app.current, "startTime", 1);
		assertTrue(app.run(5000, () -> app.view(R.id.resetOut).getVisibility() == View.VISIBLE));
		Store.smsCodes.remove(phone);
		app.click(R.id.resetOut);
		assertTrue(app.run(10000, () -> Store.smsCodes.containsKey(phone) && app.view(R.id.resetOut).getVisibility() == View.GONE));
		assertTrue(app.run(5000, () -> ((TextView) app.view(R.id.timeOut)).getText().toString().equals("(59秒后)重新发送")));
	}

	/** Login → forgot password → itel and the server's captcha → the choice of recovery method. */
	private void toRecovery(String itel) throws Exception {
		toLogin();
		app.click(R.id.login_getbackPassword);
		app.runUntil(GetBack_Itel_PasswordActivity.class, 5000);
		app.type(R.id.itel, itel);
		app.type(R.id.printnum, captcha(null));
		app.click(R.id.getbackitelpassword_next);
		assertTrue(toast(), app.runUntil(GetBack_Select_PasswordActivity.class, 10000));
	}

	/** Waits for a captcha image that the server drew (90 px wide) other than old; returns its text. */
	private String captcha(Bitmap old) throws Exception {
		ImageView image = app.view(R.id.printImage);
		assertTrue(app.run(10000, () -> image.getDrawable() instanceof BitmapDrawable && bitmap(image) != old && bitmap(image).getWidth() == 90));
		return Store.captchas.get((String) ReflectionHelpers.getField(app.current, "token"));
	}

	private static Bitmap bitmap(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** Sets the new password on GetBack_PasswordActivity and goes back to the login screen. */
	private void newPassword(String password) throws Exception {
		assertTrue(app.runUntil(GetBack_PasswordActivity.class, 10000));
		app.type(R.id.password, password);
		app.type(R.id.newpassword, password);
		app.click(R.id.getback_ok);
		dialogOk();
		assertTrue(app.runUntil(LoginActivity.class, 5000));
	}

	@Test
	public void recoverPasswordBySmsCodeAndLogInWithIt() throws Exception {
		String itel = newUser("secret1"), phone = Store.user(itel).get("phone").getAsString();
		toRecovery(itel);
		app.click(R.id.get_iphont);
		app.runUntil(RegisterUpIphoneActivity.class, 5000);
		app.click(R.id.receivecode);
		assertTrue(app.run(10000, () -> Store.smsCodes.containsKey(phone)));
		app.type(R.id.etPhone, Store.smsCodes.get(phone));
		app.click(R.id.ok);
		newPassword("newpass2 "); // the trailing space is trimmed, as the length check does
		assertTrue(!logIn(itel, "secret1") && logIn(itel, "newpass2"));
	}

	@Test
	public void recoverPasswordByEmailCodeAndBySecurityQuestion() throws Exception {
		String itel = newUser("secret1");
		Store.user(itel).addProperty("mail", "user" + itel + "@mail.example");
		JsonObject q = new JsonObject();
		for (int i = 1; i <= 3; i++) {
			q.addProperty("question" + i, "q" + i);
			q.addProperty("answer" + i, "a" + i);
		}
		Store.protection.put(itel, q);
		toRecovery(itel);
		app.click(R.id.get_email);
		app.runUntil(UpEmailActivity.class, 5000);
		app.click(R.id.receivecode);
		assertTrue(app.run(10000, () -> Store.emailCodes.containsKey(itel)));
		app.type(R.id.content, Store.emailCodes.get(itel));
		app.click(R.id.receivecode);
		newPassword("bymail1");
		toRecovery(itel);
		app.click(R.id.get_question);
		app.runUntil(GetBack_question_PasswordActivity.class, 5000);
		String question = ((TextView) app.view(R.id.question1)).getText().toString();
		app.type(R.id.answer1, "x");
		assertToast("答案错误", R.id.getback_next);
		app.type(R.id.answer1, "a" + question.charAt(question.length() - 1));
		app.click(R.id.getback_next);
		newPassword("byquestion1");
		assertTrue(logIn(itel, "byquestion1"));
	}

	@Test
	public void recoveryRefusesWrongCaptchaAndMissingMethods() throws Exception {
		String itel = newUser("secret1");
		toLogin();
		app.click(R.id.login_getbackPassword);
		app.runUntil(GetBack_Itel_PasswordActivity.class, 5000);
		assertToast("iTel号码不能为空！", R.id.getbackitelpassword_next);
		app.type(R.id.itel, itel);
		assertToast("请输入验证码！", R.id.getbackitelpassword_next);
		app.type(R.id.printnum, captcha(null) + "x");
		assertToast("验证码错误", R.id.getbackitelpassword_next);
		app.type(R.id.printnum, captcha(bitmap(app.view(R.id.printImage))));
		app.click(R.id.getbackitelpassword_next);
		assertTrue(app.runUntil(GetBack_Select_PasswordActivity.class, 10000));
		assertToast("对不起，您还没保定邮箱！", R.id.get_email);
		assertToast("对不起，您还没设置密保问题！", R.id.get_question);
	}
}
