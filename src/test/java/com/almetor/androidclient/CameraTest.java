package com.almetor.androidclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.camera.CameraAddActivity;
import com.almetor.androidclient.ui.camera.CameraHomeActivity;
import com.almetor.androidclient.ui.camera.CameraManageActivity;
import com.almetor.androidclient.ui.camera.CameraUpNameActivity;
import com.almetor.androidclient.ui.camera.InterfaceActivity;
import com.almetor.androidclient.ui.scan.CaptureActivity;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.listview.PullDownView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class CameraTest extends AppTest {
	private JsonObject me;
	private String my;

	@Before
	public void noCameras() {
		Store.cameras.clear();
		Store.latestCameraVersion = null;
	}

	/** A new user on the main screen. */
	private void loggedIn() throws Exception {
		String itel = newUser("secret1");
		me = Store.user(itel);
		my = "09" + itel;
		login(itel, "secret1");
	}

	/** Taps the main screen's cameras tile; waits for the public list. */
	private Activity cameras() throws Exception {
		ArrayList<View> tile = new ArrayList<>();
		app.current.getWindow().getDecorView().findViewsWithText(tile, "Cameras", View.FIND_VIEWS_WITH_TEXT);
		tile.get(0).performClick();
		assertTrue(app.runUntil(CameraHomeActivity.class, 5000));
		shadowOf(list(R.id.camera_list)).populateItems();
		TextView footer = app.view(R.id.pulldown_footer_text);
		assertTrue(app.run(5000, () -> !"More".equals(footer.getText().toString())));
		return app.current;
	}

	/** Another user's camera, as that user added it. */
	private static JsonObject othersCamera(String itel, String name, String isPublic) {
		JsonObject c = Store.newCamera(Store.user(newUser("pw")), itel, name, Md5Util.MD5("cam" + itel));
		c.addProperty("ispublic", isPublic);
		return c;
	}

	private ListView list(int id) {
		return ((PullDownView) app.view(id)).getListView();
	}

	/** The row of list R.id.camera_list or my_camera_list at position. */
	private View row(int id, int position) {
		ListView lv = list(id);
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	private List<String> names(int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list(id).getCount() - 2; i++) out.add(((TextView) row(id, i).findViewById(R.id.camera_name)).getText().toString());
		return out;
	}

	/** Long-presses my camera at position and taps the popup's item. */
	private void menu(int position, int item) {
		ListView lv = list(R.id.my_camera_list);
		shadowOf(lv).populateItems();
		lv.getChildAt(position + lv.getHeaderViewsCount()).performLongClick();
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static String field(String itel, String key) {
		for (JsonObject c : Store.cameras) if (c.get("itel").getAsString().equals(itel)) return c.get(key).getAsString();
		return null;
	}

	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = "1.0";
		shadowOf(AppDriver.app().getPackageManager()).installPackage(p);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
	}

	/** Waits for the intent the app sends to package pkg (null: to no component) and takes it. */
	private Intent sent(String pkg) throws Exception {
		Intent[] found = new Intent[1];
		app.run(10000, () -> {
			for (Intent i : app.others)
				if (i.getComponent() == null ? pkg == null : i.getComponent().getPackageName().equals(pkg)) found[0] = i;
			return found[0] != null;
		});
		app.others.remove(found[0]);
		return found[0];
	}

	private static void touch(View v, int action, float y) {
		v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void addCameraShowsInMyList() throws Exception {
		loggedIn();
		Activity home = cameras();
		AppDriver.app().getSharedPreferences("isnewdata", 0).edit().putInt("isnewdata", 1).commit();
		app.click(R.id.re_my);
		app.click(R.id.btn_add_camera);
		assertTrue(app.runUntil(CameraAddActivity.class, 5000));
		app.type(R.id.ed_itel, my);
		app.type(R.id.et_password, "campw");
		app.click(R.id.btn_save);
		assertEquals("摄像头别名不能够为空！", toast());
		app.type(R.id.et_name, "Shop door");
		app.click(R.id.btn_save);
		assertTrue(app.run(10000, () -> app.current.isFinishing()));
		app.returnTo(home);
		assertEquals(List.of("Shop door"), names(R.id.my_camera_list));
		assertEquals(Md5Util.MD5("campw"), field(my, "password"));
	}

	@Test
	public void cameraAddedFromPublicTabJoinsTheOthersInMyList() throws Exception {
		loggedIn();
		Activity home = cameras();
		Store.newCamera(me, my + "1", "Gate", Md5Util.MD5("pw"));
		app.click(R.id.btn_add_camera);
		assertTrue(app.runUntil(CameraAddActivity.class, 5000));
		app.type(R.id.ed_itel, my);
		app.type(R.id.et_password, "campw");
		app.type(R.id.et_name, "Shop door");
		app.click(R.id.btn_save);
		assertTrue(app.run(10000, () -> app.current.isFinishing()));
		app.returnTo(home);
		app.click(R.id.re_my);
		assertTrue(app.run(5000, () -> names(R.id.my_camera_list).size() == 2));
	}

	/** Starts the scanner from the add screen and shows it a QR code of text; back on the add screen. */
	private void scan(String text) throws Exception {
		Activity add = app.current;
		app.click(R.id.iv_erweima);
		assertTrue(app.runUntil(CaptureActivity.class, 5000));
		SurfaceView preview = app.view(R.id.preview_view);
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		app.run(300, null);
		Camera cam = ReflectionHelpers.getField(app.current, "camera");
		Camera.Size size = cam.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		shadowOf(cam).invokePreviewCallback(frame);
		assertTrue(app.run(10000, () -> app.current.isFinishing()));
		app.returnTo(add);
	}

	@Test
	public void qrCodeFillsAddFormAndMalformedIsRefused() throws Exception {
		loggedIn();
		cameras();
		app.click(R.id.btn_add_camera);
		assertTrue(app.runUntil(CameraAddActivity.class, 5000));
		scan("iTc,0955502,pw9");
		assertEquals("0955502", app.<TextView>view(R.id.ed_itel).getText().toString());
		assertEquals("pw9", app.<TextView>view(R.id.et_password).getText().toString());
		scan("iTx,0955503,pw8");
		assertEquals("二维码格式有误！", toast());
		assertEquals("0955502", app.<TextView>view(R.id.ed_itel).getText().toString());
	}

	@Test
	public void publicListPagesAndWatchingHandsOverToCameraApp() throws Exception {
		for (int i = 0; i < 12; i++) othersCamera("0931" + i, "P" + i, "1");
		install("com.itelland.itelcameraa");
		loggedIn();
		cameras();
		assertEquals(10, names(R.id.camera_list).size());
		ListView pub = list(R.id.camera_list);
		pub.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pub.layout(0, 0, 480, 800);
		for (int i = 0; i < 9; i++) pub.scrollListBy(700);
		assertTrue(app.run(10000, () -> names(R.id.camera_list).size() >= 12));
		assertEquals(12, new java.util.HashSet<>(names(R.id.camera_list)).size());
		assertEquals(12, names(R.id.camera_list).size());
		row(R.id.camera_list, 3).performClick();
		Intent watch = sent("com.itelland.itelcameraa");
		assertEquals("09313", watch.getStringExtra("sn"));
		assertEquals(Md5Util.MD5("cam09313"), watch.getStringExtra("pass"));
	}

	@Test
	public void renameAndSwitchesPersistOnServer() throws Exception {
		loggedIn();
		Activity home = cameras();
		Store.newCamera(me, my, "Gate", Md5Util.MD5("pw"));
		app.click(R.id.re_my);
		assertTrue(app.run(5000, () -> names(R.id.my_camera_list).equals(List.of("Gate"))));
		menu(0, R.id.up_camera);
		assertTrue(app.runUntil(CameraUpNameActivity.class, 5000));
		app.type(R.id.et_name, "");
		app.click(R.id.btn_save);
		assertEquals("对不起，摄像头名称不能够为空！", toast());
		app.type(R.id.et_name, "Back gate");
		app.click(R.id.btn_save);
		assertTrue(app.run(10000, () -> app.current.isFinishing()));
		app.returnTo(home);
		assertEquals(List.of("Back gate"), names(R.id.my_camera_list));
		assertEquals("Back gate", field(my, "camera_name"));

		menu(0, R.id.camera_manage);
		assertTrue(app.runUntil(CameraManageActivity.class, 5000));
		touch(app.view(R.id.istalkSlipButton), MotionEvent.ACTION_UP, 5);
		assertTrue(app.run(10000, () -> "0".equals(field(my, "istalk"))));
		touch(app.view(R.id.ispasswordSlipButton), MotionEvent.ACTION_UP, 5);
		((TextView) dialog().findViewById(R.id.et_password)).setText("4321");
		dialog().findViewById(R.id.dialog_camer_ok).performClick();
		assertTrue(app.run(10000, () -> "4321".equals(field(my, "accesspwd")) && "1".equals(field(my, "ispassword"))));
	}

	@Test
	public void pictureIsUploadedForCamera() throws Exception {
		loggedIn();
		Activity home = cameras();
		Store.newCamera(me, my, "Hall", Md5Util.MD5("pw"));
		app.click(R.id.re_my);
		assertTrue(app.run(5000, () -> names(R.id.my_camera_list).size() == 1));
		menu(0, R.id.more_set);
		assertTrue(app.runUntil(InterfaceActivity.class, 5000));
		app.click(R.id.iv_icon);
		shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_camera_btn).performClick();
		Intent take = sent(null);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		shadowOf(app.current).receiveResult(take, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertTrue(app.run(10000, () -> !((CameraBean) ReflectionHelpers.getField(app.current, "cameraBean")).getPicpath().isEmpty()));
		app.current.onBackPressed();
		app.returnTo(home);
		assertEquals(field(my, "picpath"), ((CameraBean) list(R.id.my_camera_list).getItemAtPosition(1)).getPicpath());
	}

	@Test
	public void deleteRemovesCameraAndLaterListsKeepTheRest() throws Exception {
		loggedIn();
		cameras();
		Store.newCamera(me, my + "1", "Attic", Md5Util.MD5("pw"));
		Store.newCamera(me, my + "2", "Barn", Md5Util.MD5("pw"));
		app.click(R.id.re_my);
		assertTrue(app.run(5000, () -> names(R.id.my_camera_list).size() == 2));
		menu(0, R.id.camera_del);
		dialog().findViewById(R.id.dialog_camer_ok).performClick();
		assertTrue(app.run(10000, () -> field(my + "1", "itel") == null));
		assertEquals(List.of("Barn"), names(R.id.my_camera_list));
		othersCamera(my + "3", "Cellar", "1");
		app.click(R.id.re_public);
		ListView pub = list(R.id.camera_list);
		touch(pub, MotionEvent.ACTION_DOWN, 10);
		touch(pub, MotionEvent.ACTION_MOVE, 400);
		touch(pub, MotionEvent.ACTION_UP, 400);
		assertTrue(app.run(10000, () -> names(R.id.camera_list).equals(List.of("Cellar"))));
		app.click(R.id.re_my);
		assertEquals(List.of("Barn"), names(R.id.my_camera_list));
	}

	@Test
	public void shopTileHandsOverANewSession() throws Exception {
		install("com.almetor.platform");
		loggedIn();
		app.click(R.id.re_kuaiyu);
		Intent shop = sent("com.almetor.platform");
		assertEquals("com.almetor.platform.ui.StartActivity", shop.getComponent().getClassName());
		assertEquals(me.get("itel").getAsString(), shop.getStringExtra("itel"));
		assertEquals(me.get("itel").getAsString(), Store.sessions.get(shop.getStringExtra("sessiontoken")));
	}

	/** Opens the dial pad from the main screen and keys in number. */
	private void dial(String number) throws Exception {
		app.click(R.id.main_call);
		assertTrue(app.runUntil(CallTabActivity.class, 5000));
		app.start(shadowOf(shadowOf(((CallTabActivity) app.current).getTabHost()).getSpecByTag("ONE")).getContentAsIntent());
		key(number);
	}

	private void key(String digits) {
		int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
		for (char d : digits.toCharArray()) app.click(keys[d - '0']);
	}

	@Test
	public void dialledCameraNumberLeadsToItsOwnersShopAndUnknownItelIsRefused() throws Exception {
		install("com.almetor.platform");
		String owner = othersCamera("0961", "Till", "0").get("shopitel").getAsString();
		loggedIn();
		dial("0961");
		app.click(R.id.calldial_internet);
		assertEquals(owner, sent("com.almetor.platform").getStringExtra("shopitel"));
		key("2");
		app.click(R.id.calldial_internet);
		assertTrue(app.run(10000, () -> "摄像头不存在".equals(toast())));
		app.view(R.id.number_delete).performLongClick();
		key("123");
		app.click(R.id.calldial_internet);
		assertTrue(app.run(10000, () -> "对不起 此itel号码不存在".equals(toast())));
	}

	/** Confirms the download dialog; the placeholder file the installer is handed. */
	private String download() throws Exception {
		dialog().findViewById(R.id.dialog_confirm_txt).performClick();
		Intent install = sent(null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		return new String(Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void appsNotInstalledAreOfferedForDownload() throws Exception {
		othersCamera("0941", "Dock", "1");
		loggedIn();
		app.click(R.id.re_kuaiyu);
		assertEquals("placeholder apk /download/app/zhuanqianbao.apk", download());
		cameras();
		row(R.id.camera_list, 0).performClick();
		assertEquals("placeholder apk /download/camera/camera.apk", download());
		install("com.itelland.itelcameraa"); // 1.0, older than the server's newest
		JsonObject v = new JsonObject();
		for (String[] kv : new String[][] {{"ver_num", "1.10"}, {"upd_lev", "0"}, {"down_add", "http://files.example/download/camera/camera-1.10.apk"}, {"upd_desc", "New"}})
			v.addProperty(kv[0], kv[1]);
		Store.latestCameraVersion = v;
		Dialog before = dialog();
		row(R.id.camera_list, 0).performClick();
		assertTrue(app.run(10000, () -> dialog() != before && dialog().findViewById(R.id.dialog_confirm_txt) != null)); // not the loading dialog
		dialog().findViewById(R.id.dialog_cancel_txt).performClick(); // not a forced update: the camera opens
		assertEquals("0941", sent("com.itelland.itelcameraa").getStringExtra("sn"));
		Dialog offered = dialog();
		row(R.id.camera_list, 0).performClick();
		assertTrue(app.run(10000, () -> dialog() != offered && dialog().findViewById(R.id.dialog_confirm_txt) != null));
		assertEquals("placeholder apk /download/camera/camera-1.10.apk", download());
	}

	@Test
	public void dialledCameraNumberAsksForItsAccessPassword() throws Exception {
		JsonObject c = othersCamera("0951", "Yard", "0");
		c.addProperty("ispassword", "1");
		c.addProperty("accesspwd", "4321");
		install("com.itelland.itelcameraa");
		loggedIn();
		dial("0951");
		for (String pwd : new String[]{"1111", "4321"}) {
			app.click(R.id.calldial_camera);
			assertTrue(app.run(10000, () -> dialog().isShowing() && dialog().findViewById(R.id.setpass_title) != null));
			((TextView) dialog().findViewById(R.id.et_password)).setText(pwd);
			dialog().findViewById(R.id.dialog_camer_ok).performClick();
			assertTrue(pwd.equals("4321") || app.run(10000, () -> "访问密码错误".equals(toast())));
		}
		Intent watch = sent("com.itelland.itelcameraa");
		assertEquals("0951", watch.getStringExtra("sn"));
	}
}
