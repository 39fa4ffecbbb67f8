/*
 * Full-screen incoming-call screen that can show over the lock screen. getData marks the call
 * state CALL_IN and records the caller's account as the action number. initWidget wakes the
 * screen, disables the keyguard and sends a broadcast query for the caller's avatar and name.
 * Answering closes this screen and hands over to IncomingNewActivity. Rejecting, or pressing home,
 * sends a refuse message. A finish(String) call from MessageDispatch runs
 * stopCallForPeerWithIncoming. Both ending paths reset the state to IDLE, report to the call
 * delegate, reset the local port and close the screen.
 */
package com.privirix.master;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.delegate.ICallback;
import com.message.build.MessageBuilderAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IncomingScreenLockedActivity extends BaseActivity implements ICallback {

	/**
	 * Handler message codes: the query result has arrived, or the avatar bitmap has finished
	 * loading.
	 */
	private final int Q_U_COMPLETE = 0xA7;
	private final int LOAD_HEAD_FINISH = 0xA8;

	private ImageView headImg;
	private TextView nameNumberTxt, tipsTxt, netTipsTxt;

	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock kl;
	private InnerReceiver innerReceiver;
	private IntentFilter filter;
	private String queryName = null, queryHeadImg = null;

	private Bitmap userHeadBmp;

	private boolean tag_can_locked = false;
	private boolean custom_colose = false;

	@Override
	public void onClick(View v) {
		// The voice button always answers with audio only. The main button answers with video only
		// when the incoming call allows video.
		if (v.getId() == R.id.locked_voice_answer_btn) {
			answerCall(false);
		} else if (v.getId() == R.id.locked_answer_btn) {
			if (Constant.incomingResponse.getCanVideo()) {
				answerCall(true);
			} else {
				answerCall(false);
			}
		} else if (v.getId() == R.id.locked_endcall_btn) {
			endCall();
		}
	}

	/**
	 * Rejects the call. The delegate is told with a final flag of true, while the peer-stop path
	 * passes false.
	 */
	private void endCall() {
		tag_can_locked = true;
		Constant.setSTATE(CallState.IDLE, "IncomingScreenLockedActivity》endCall");
		if (MasterApplication.getInstanse().getCallDelegate() != null) {
			MasterApplication.getInstanse().getCallDelegate()
					.incoming(MasterApplication.getInstanse().getAction_number(), new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(Calendar.getInstance().getTime()), 0, 0, true);
		}
		// The action number is cleared only after the delegate call, because that call reads it.
		MasterApplication.getInstanse().setAction_number(null);
		MessageBuilderAPI builder = new MessageBuilderAPI();
		String msg = builder.trim(builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_REFUSE, Constant.incomingResponse.getDestaccount(),
				Constant.incomingResponse.getSrcaccount()));
		// The refuse message is built in two steps. The first builds and trims a message from the
		// destination and source accounts. The second wraps that string with the destination
		// account and trims again.
		msg = builder.trim(builder.buildRefuseMessageWithData(msg, Constant.incomingResponse.getDestaccount()));
		S.o("发送拒绝接听电话消息:" + msg);
		MasterApplication.getInstanse().sendMessage(msg);
		sendBroadcast(new Intent("com.almetor.stopmusic"));
		MasterApplication.getInstanse().resetLocalPort();
		AnimFinish();
		Config.TAG_CURRENBT_IS_LOCKED = false;

	}

	/**
	 * This screen finishes before IncomingNewActivity starts. The action
	 * com.privirix.locked.answer and the can_video extra tell it the call came from the locked
	 * screen and which mode to use.
	 */
	private void answerCall(boolean isVideo) {
		finish();
		Intent i = new Intent(c, IncomingNewActivity.class);
		i.setAction("com.privirix.locked.answer");
		i.putExtra("can_video", isVideo);
		startActivity(i);
	}

	@Override
	public void setContentView() {

		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Window win = getWindow();
		// These flags let the window show over the keyguard and dismiss it, then turn the screen
		// on and keep it on.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_incoming_screen_locked);

	}

	@Override
	public void initWidget() {

		// 发查询交户头像广播
		Intent queryIntent = new Intent("com.privirix.queryuser.info");
		queryIntent.putExtra("itel", Constant.incomingResponse.getDestaccount());
		sendBroadcast(queryIntent);
		// The reply may not arrive on the main thread. Posting it to the handler moves the view
		// updates onto the thread that created the handler.
		CallBroadcast.setCalloutQueryUserinfoCallback(new ICallback() {
			@Override
			public void finish(String json) {
				handler.sendMessage(handler.obtainMessage(Q_U_COMPLETE, json));
			}
		});

		findViewById(R.id.locked_voice_answer_btn).setOnClickListener(this);
		findViewById(R.id.locked_answer_btn).setOnClickListener(this);
		findViewById(R.id.locked_endcall_btn).setOnClickListener(this);
		// Registers this activity so MessageDispatch can call finish(String), which ends the call
		// through stopCallForPeerWithIncoming.
		MessageDispatch.setIncomingCallback(this);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
		// released in onPause and onDestroy.
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP), "bright");
		mWakeLock.acquire();

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		// The keyguard stays disabled until onDestroy re-enables it.
		kl.disableKeyguard();

		innerReceiver = new InnerReceiver();
		filter = new IntentFilter();
		// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. InnerReceiver acts only on the
		// home-key reason.
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(innerReceiver, filter);

		nameNumberTxt = (TextView) findViewById(R.id.screen_locked_name_number_txt);
		tipsTxt = (TextView) findViewById(R.id.screen_locked_tips_txt);
		headImg = (ImageView) findViewById(R.id.screen_locked__head_img);
		netTipsTxt = (TextView) findViewById(R.id.screen_locked_net_tips_txt);

		if (Constant.incomingResponse.getCanVideo()) {
			tipsTxt.setText("iTel视频来电");
		} else {
			tipsTxt.setText("iTel语音来电");
		}

		// For a voice-only call, the separate voice button is hidden and the avatar is centred at
		// 200×200 with 5 px padding.
		if (!Constant.incomingResponse.getCanVideo()) {
			findViewById(R.id.locked_voice_answer_btn).setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			headImg.setLayoutParams(params);
			headImg.setPadding(5, 5, 5, 5);
		}

		if (NetworkUtil.getConnectType(this).equals("mobile")) {
			netTipsTxt.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Ends a call stopped by the other side. Unlike endCall, it sends no refuse message and passes
	 * false to the delegate.
	 */
	private void stopCallForPeerWithIncoming() {
		Constant.setSTATE(CallState.IDLE, "IncomingScreenLockedActivity》stopCallForPeerWithIncoming");
		if (MasterApplication.getInstanse().getCallDelegate() != null) {
			MasterApplication.getInstanse().getCallDelegate()
					.incoming(MasterApplication.getInstanse().getAction_number(), new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(Calendar.getInstance().getTime()), 0, 0, false);
		}
		MasterApplication.getInstanse().resetLocalPort();
		MasterApplication.getInstanse().setAction_number(null);
		AnimFinish();
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		Constant.setSTATE(CallState.CALL_IN, "IncomingScreenLockedActivity》getData");
		MasterApplication.getInstanse().setAction_number(Constant.incomingResponse.getDestaccount());
	}

	@Override
	public void finish(String json) {
		stopCallForPeerWithIncoming();
		tag_can_locked = true;
		Config.TAG_CURRENBT_IS_LOCKED = false;

	}

	/**
	 * A home-key press is treated as rejecting the call: endCall runs, then AnimFinish is called
	 * again.
	 */
	public class InnerReceiver extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					Log.e("TAB", "action:" + action + ",reason:" + reason);
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						endCall();
						AnimFinish();
					}
				}
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// The wake lock is released while paused. onResume makes a new one only when this field is
		// null, so the lock is never acquired twice.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock == null) {
			// On resume the lock lacks ACQUIRE_CAUSES_WAKEUP, so it keeps the screen bright but
			// does not force it on.
			mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered. Catching that lets the
		// wake lock and keyguard cleanup below still run.
		try {
			unregisterReceiver(innerReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (kl != null) {
			kl.reenableKeyguard();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Q_U_COMPLETE:
				// The reply is "avatar@name", split on "@". For example, "pic@Tom" gives avatar
				// "pic" and name "Tom". The literal "null" marks a missing part.
				final String[] temp = msg.obj.toString().split("@");
				queryHeadImg = temp[0];
				queryName = temp[1];
				if (temp != null && !"null".equals(temp[0])) {
					// The bitmap loads on a worker thread. LOAD_HEAD_FINISH then sets it on the
					// handler's thread, and is skipped when the load returned null.
					new Thread() {
						@Override
						public void run() {
							userHeadBmp = new LoadImage(null, -1).load(temp[0]);
							handler.sendEmptyMessage(LOAD_HEAD_FINISH);
						}
					}.start();
				}

				// Without a name, the caller's number is shown instead.
				if (temp[1] == null || "null".equals(temp[1])) {
					nameNumberTxt.setText(MasterApplication.getInstanse().getAction_number());
				} else {
					nameNumberTxt.setText(temp[1]);
				}
				break;
			case LOAD_HEAD_FINISH:
				if (userHeadBmp != null)
					headImg.setImageBitmap(userHeadBmp);
				break;
			}
		}
	};
}
