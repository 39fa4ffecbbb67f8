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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app as Android would: starts each activity the app asks for and runs the main looper. */
public class AppDriver {
	public Activity current;
	/** Services the app started, running as Android keeps them: created once. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
	/** Every service start the app asked for, in order. */
	public final List<Intent> startedServices = new ArrayList<>();
	/** Intents the app sent to other apps (or to no component), which run does not start. */
	public final List<Intent> others = new ArrayList<>();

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
		current = screen(Robolectric.buildActivity(cls, intent)).setup().get();
		return current;
	}

	/** Runs the looper and follows started activities for up to ms, until done is true. */
	public boolean run(long ms, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent svc = shadowOf(app()).getNextStartedService();
			if (svc != null) startedServices.add(svc);
			Class<?> sc = svc == null ? null : ReflectionHelpers.loadClass(getClass().getClassLoader(), svc.getComponent().getClassName());
			if (sc != null && Service.class.isAssignableFrom(sc))
				services.computeIfAbsent(sc.getName(), n -> Robolectric.buildService(sc.asSubclass(Service.class), svc).create()).startCommand(0, 0);
			for (ActivityController<? extends Activity> c : screens.values()) // finished screens are destroyed
				if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
			Intent next = shadowOf(app()).getNextStartedActivity();
			Intent stop = shadowOf(app()).getNextStoppedService();
			ServiceController<? extends Service> stopped = stop == null ? null : services.remove(stop.getComponent().getClassName());
			if (stopped != null) stopped.destroy();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) start(next);
			else if (next != null) others.add(next);
			else if (done != null && done.getAsBoolean()) return true;
			else Thread.sleep(20);
		}
		return done != null && done.getAsBoolean();
	}

	private ActivityController<? extends Activity> screen(ActivityController<? extends Activity> c) {
		screens.put(c.get(), c);
		return c;
	}

	/** Starts the current tab's activity as the child of the current TabActivity, as LocalActivityManager does. */
	public Activity tab() {
		TabActivity host = (TabActivity) current;
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		ActivityController<? extends Activity> child = screen(Robolectric.buildActivity(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
		shadowOf(child.get()).setParent(host);
		((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(child.setup().get());
		return current = child.get();
	}

	/** Back to an earlier screen after the current one finished: it gets the result it asked for, then resumes. */
	public void returnTo(Activity to) {
		shadowOf(to).receiveResult(current.getIntent(), shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
		screens.get(to).pause().resume();
		current = to;
	}

	/** Home: the system closes its dialogs for "homekey", and the current screen stops. */
	public void home() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		run(100, null);
		screens.get(current).pause().stop();
	}

	/** Back from the desktop to the current screen. */
	public void backFromHome() {
		screens.get(current).restart().resume();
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
