package com.almetor.androidclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would: starts each activity the app asks for and runs the main looper. */
public class AppDriver {
	public Activity current;
	private final Map<Class<?>, Service> services = new HashMap<>();

	/** Starts the stand-in server in-process unless one already answers on port 80. */
	public static void startServer() throws Exception {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return;
		} catch (Exception notRunning) {
			stubserver.Main.start();
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity with these extras. */
	public Activity launch(Intent extras) throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (extras != null) launch.putExtras(extras);
		return start(launch);
	}

	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		current = Robolectric.buildActivity(cls, intent).setup().get();
		return current;
	}

	/** Runs the looper and follows started activities for up to ms, until done is true. */
	public boolean run(long ms, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			Intent svc = shadowOf(app()).getNextStartedService(), stop = shadowOf(app()).getNextStoppedService();
			Service stopped = stop == null ? null : services.remove(Class.forName(stop.getComponent().getClassName()));
			if (stopped != null) stopped.onDestroy();
			if (svc != null) startService(svc);
			if (next != null && next.getComponent() != null) start(next);
			else if (done != null && done.getAsBoolean()) return true;
			else Thread.sleep(20);
		}
		return done != null && done.getAsBoolean();
	}

	/** Creates a started service once, as Android does, and hands it each start. */
	private void startService(Intent i) throws Exception {
		Class<?> cls = Class.forName(i.getComponent().getClassName());
		if (!Service.class.isAssignableFrom(cls)) return;
		Service s = services.get(cls);
		if (s == null) services.put(cls, s = Robolectric.buildService(cls.asSubclass(Service.class), i).create().get());
		s.onStartCommand(i, 0, 1);
	}

	/** Starts the current tab's screen of a TabActivity, which Robolectric does not launch. */
	public Activity tab() throws Exception {
		return start(shadowOf(shadowOf(((TabActivity) current).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	public <T extends Activity> boolean runUntil(Class<T> screen, long ms) throws Exception {
		return run(ms, () -> screen.isInstance(current));
	}

	public <V extends View> V view(int id) {
		return current.findViewById(id);
	}

	public void click(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	/** The texts of the visible TextViews of the current screen. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(current.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public void screenshot(String file) throws Exception {
		View root = current.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
