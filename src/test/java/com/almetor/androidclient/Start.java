package com.almetor.androidclient;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (README "Start"): the manifest's Application, then its launcher
 * activity with the extras of -Dextras=key=value,key=value, runs it for -Dseconds (default 5),
 * then prints the screen shown and its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		Intent extras = new Intent();
		for (String kv : System.getProperty("extras", "").split(",")) {
			if (kv.contains("=")) extras.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		}
		AppDriver app = new AppDriver();
		app.launch(extras);
		app.run(Long.getLong("seconds", 5) * 1000, null);
		Activity shown = app.current;
		System.out.println("Screen: " + shown.getClass().getName());
		System.out.println("Texts: " + app.texts());
		app.screenshot("target/start.png");
		System.out.println("Screenshot: target/start.png");
	}
}
