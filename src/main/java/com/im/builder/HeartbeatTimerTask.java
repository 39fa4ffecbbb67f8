package com.im.builder;

import android.content.Context;

import com.im.IMConfig;
import com.im.manager.MessageManager;
import com.im.onlisten.MessageListen;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends {"body":"","head":{"seq":n,"type":0,"status":0}} every IMConfig.HEARTBEATTIMER ms.
 */
public class HeartbeatTimerTask {

	private static HeartbeatTimerTask instance;
	private Timer timer;

	public static synchronized HeartbeatTimerTask getInstance() {
		if (instance == null) {
			instance = new HeartbeatTimerTask();
		}
		return instance;
	}

	public synchronized void start(MessageListen messageListen, final Context context) {
		if (timer != null) {
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				BaseBuild heartbeat = new BaseBuild(context, IMConfig.CMID_HEART_BEAT_REQ) {
				};
				MessageManager.getInstance().sendMessage(heartbeat.merge(heartbeat.buildHeader(), "").toString());
			}
		}, IMConfig.HEARTBEATTIMER, IMConfig.HEARTBEATTIMER);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
