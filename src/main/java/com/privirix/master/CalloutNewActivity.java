/*
 * Runs an outgoing audio or video call from dialing to hang-up, and every step goes through one
 * main-thread Handler keyed by the message codes below. initWidget claims the global call state
 * and broadcasts a user-info query. The reply leads to doGetData, whose number lookup either sends
 * a push request or reaches doGet, which opens the network, starts the camera and sends the dial
 * message. Peer events arrive through finish(String); an answer runs P2P traversal on a worker
 * thread, then switchCall starts media and the timers. All hang-up paths meet in
 * stopCallCommonOperation, and two seconds later doEndCall closes the screen and sets the state
 * back to IDLE.
 */
package com.privirix.master;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyderex.AVInterfaceAPI;
import com.cyderex.P2PPeerParameters;
import com.cyderex.TVideoConfigInfo;
import com.cyderex.TVoeConfigInfo;
import com.cyderex.VoEControlParameters;
import com.privirix.delegate.ICallLogStateDelegate;
import com.privirix.delegate.ICallback;
import com.privirix.entity.PushRequestParams;
import com.privirix.push.PushReceiver;
import com.message.build.MessageBuilderAPI;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.videoengine.ViERenderer;

/**
 * Implements ICallback so MessageDispatch can pass peer signalling strings to finish(String). The
 * timers and helper threads below never touch views themselves; they post codes to handler so that
 * all view and call-flow work runs on the main thread.
 */
@SuppressLint("NewApi")
public class CalloutNewActivity extends BaseActivity implements ICallback {
	
	/**
	 * 查询失败(不存在)
	 */
	private final int NO_QUERY_NUM = 2561;
	/**
	 * Posted when the lookup reports the number as missing. It only shows a toast; NO_QUERY_NUM
	 * follows 1.5 seconds later to write the call log and close the screen.
	 */
	private final int NOT_EXISTS = 1;
	/**
	 * 结束通话
	 */
	private final int END_CALL = 2562;
	/**
	 * 接听
	 */
	private final int ANSWER = 2563;
	/**
	 * 提示
	 */
	private final int SHOW_TIPS = 2564;
	/**
	 * 呼叫超时
	 */
	private final int TIME_OUT = 2565;
	/**
	 * 其他设备登录
	 */
	private final int OTHER_LOGIN = 2566;
	/**
	 * 查询成功
	 */
	private final int Q_U_COMPLETE = 2567;
	/**
	 * 头像加载完成
	 */
	private final int LOAD_HEAD_FINISH = 2568;
	/**
	 * 拨打的电话号码不存在
	 */
	private final int NOT_FOUND = 2569;
	/**
	 * 对方在线
	 */
	private final int QUERY_NUM_ONLINE = 2576;
	/**
	 * 开始计时 
	 */
	private final int TIMER_START = 64002;
	/**
	 * 改变时间显示
	 */
	private final int CHANGE_TIME_SHOW = 64001;
	/**
	 * 首次进入三秒后隐藏功能布局
	 */
	private final int FIRST_HIDE = 64004;
	/**
	 * 点击屏幕
	 */
	private final int CLICK_ACTION = 64005;
	/***
	 * 从桌面回到接听界面remote view destroy恢复
	 */
	private final int RESUME_DESTORE = 64006;
	/**
	 * 呼叫超时,45秒没返回结果
	 */
	private final int CALL_TIME_OUT = 64007;
	/**
	 * 延迟结束通话（通知对方）
	 */
	private final int DELAY_END_CALL = 64008;
	/**
	 * 挂断提示显示完毕后的处理
	 */
	private final int TIPS_END_SHOW = 64009;
	/**
	 * 对方不在线时发送推送请求
	 */
	private final int OFFLINE_WHEN_HAS_P = 64016;
	/**
	 * 设定显示可点击事件
	 */
	private final int DESIGNATION_SHOW = 64017;
	/**
	 * 查询异常
	 */
	private final int QUERY_EXCEPTION = 64018;
	/**
	 * 网速过慢
	 */
	private final int NET_LOWER = 64019;
	/**
	 * 网络正常
	 */
	private final int NET_NORMAL= 64020;
	/**
	 * 自动接听
	 */
	private final int AUTO_ANSWER = 64021;
	/**
	 * 推送离线处理,结束通话(对方离线)
	 */
	private final int PUSH_OFFLINE_END = 64022;
	
	
	
	/**
	 * 标识结束类型：0为本地挂断(未接通)，1为对方挂断(未接通)，2为本地挂断(通话中)，3为对方挂断(通话中)
	 */
	private int tag_end_type=-1;
	/**
	 * Sliding window of the last five per-second readings from GetTopMediaDataSize. taskData
	 * averages it to choose between NET_LOWER and NET_NORMAL.
	 */
	private LinkedList<Integer> netSpeed = new LinkedList<Integer>();
	/**
	 * 0为后置；1为前置
	 */
	private int cameraId=1;
	/**
	 * Set to "start" just before GetP2PPeer and to "end" once it returns. onDestroy sends the
	 * p2pstop broadcast only while it still reads "start", so a screen closed during traversal
	 * still sends the stop that message 35 would have sent.
	 */
	private String TAG_P2P_STATUS = "normal";
	/**
	 * 是否在通话中
	 */
	private boolean tag_is_calling=false;
	/**
	 * 功能布局是否显示
	 */
	private boolean is_function_layout_show = true;
	/**
	 * 本地是否挂机
	 */
	private boolean tag_me_is_finish = false;
	/**
	 * 是否可以改变摄像头
	 */
	private boolean tag_can_change_camera = true;
	/**
	 * 摄像机是否打开或者是否有摄像头
	 */
	private boolean tag_local_can_video=false;
	/**
	 * 首次进入界面状态
	 */
	private boolean tag_is_first_in = true;
	/**
	 * 标识是否在通话过程中回到桌面
	 */
	private boolean tag_is_calling_to_desk = false;
	/**
	 * 是否查询完成 为了做挂断区分
	 */
	private boolean tag_is_query_complete = false;
	/**
	 * 视频语音通话
	 */
	private boolean tag_out_type=false;
	
	/**
	 * 未穿透完成前点击home键
	 */
	private boolean tag_tap_home_key_in_no_p2p_finish = false;
	
	private LinearLayout afterAnswerLayout;
	private RelativeLayout headerLayout;
	private ImageView headImg;
	private TextView nameText;
	private Button changeCamBtn;
	private TextView timerText;
	//接通后的功能按钮布局
	private LinearLayout localLeftLayout;
	/**
	 * Holds the local camera preview SurfaceView. startVideoCall later moves it into a small
	 * window at the bottom right, above the full-size remote view.
	 */
	private RelativeLayout localLayout;
	private RelativeLayout videoLocalLayout;
	/**
	 * Holds the remote renderer. initWidget sizes it to the screen width and keeps it invisible
	 * until message 35 reports that traversal has finished.
	 */
	private RelativeLayout remoteLayout;
	private SurfaceView localSurface;
	private SurfaceView remoteSurface;
	private TextView topTxt;
	private ImageView centerImg;
	private TextView centerTxt;
	private TextView centerNumTxt;
	private RelativeLayout centerLayout;
	private TextView closeCameraTxt;
	private TextView hideLocalTxt;
	private TextView loudSpeakerTxt;
	private TextView muteTxt;
	
	// 语音通话后的前两个按钮
	private TextView voiceMuteTxt;
	private TextView voiceLoudSpeakerTxt;
	private TextView netLowerTxt;
	/**
	 * Filled from the '@'-separated user-info reply only when all three fields are present;
	 * queryPhone is read only by CALL_TIME_OUT to open the timeout dialog.
	 */
	private String queryName =null;
	private String queryHeadImg=null;
	private String queryPhone = null;
	/**
	 * Passed to the desktop notification on each timer tick while the app is in the background,
	 * and recycled in stopCallCommonOperation.
	 */
	private Bitmap userHeadBmp = null;
	/**
	 * Receives the call-log entry: the dialed number, the hang-up time formatted to the minute,
	 * and the elapsed minutes and seconds. It may be null, and each use checks for that.
	 */
	private ICallLogStateDelegate callDelegate;

	/**
	 * Assigned in doGet, or in the push-result and auto-answer paths. The button handlers call it
	 * without null checks, so they depend on one of those paths having run first.
	 */
	public AVInterfaceAPI mMultimediaHelper;

	/**********************P2P打洞**********************/
	private P2PPeerParameters p2pParm;
	/**
	 * Set once by the traversal thread after GetP2PPeer and read on the main thread, hence atomic.
	 * It decides whether a hang-up must call StopDetect and which notification the Home key posts.
	 */
	private AtomicBoolean p2pIsFinish = new AtomicBoolean(false);
	private Timer p2pTimer = new Timer();
	private TimerTask p2pTask = new TimerTask() {
		
		@Override
		public void run() {
			S.oo("p2p穿透之前的心跳信息");
			String data  = "0xff";
			// Picks the relay from the callout response when this device placed the call and from
			// the incoming response when it answered one; in any other state a tick sends nothing.
			if(Constant.getSTATE()==CallState.DIALED_CALLOUT_BUSY){
				MasterApplication.getInstanse().getmMultimediaHelper().SendUserData(data.getBytes(),
						data.length(),
						Constant.calloutResponse.getRelayip(),
						Constant.calloutResponse.getRelayport());
			}else if(Constant.getSTATE()==CallState.DIALED_INCOMING_BUSY){
				MasterApplication.getInstanse().getmMultimediaHelper().SendUserData(data.getBytes(),
						data.length(),
						Constant.incomingResponse.getRelayip(),
						Constant.incomingResponse.getRelayport());
			}
		}
	};
	
	/**
	 * One-shot timer. Three seconds after the remote view is added, FIRST_HIDE calls changeShow,
	 * which slides the header and bottom bar out of view.
	 */
	private  Timer firstHideTimer = new Timer();
	private TimerTask firstHideTask = new TimerTask() {

		@Override
		public void run() {
			handler.sendEmptyMessage(FIRST_HIDE);
		}
	};

	/**********************通话时长计算**********************/
	private int minute = 0;
	private int second = 0;
	private  Timer timer = new Timer();
	/**
	 * Runs once a second on the Timer thread. second rolls into minute at 60, so 0:59 becomes
	 * 1:00, and the view update goes through CHANGE_TIME_SHOW with minute and second as arg1 and
	 * arg2 and the padded text as obj.
	 */
	private TimerTask task = new TimerTask() {

		public void run() {
			second = second + 1;
			if (second >= 60) {
				minute = minute + 1;
				second = 0;
			}
			String timerStr = TimeUtil.fillBit(minute) + ":"
					+ TimeUtil.fillBit(second);
			handler.sendMessage(handler.obtainMessage(CHANGE_TIME_SHOW,
					minute, second, timerStr));
		}
	};
	
	/**********************网速检测**********************/
	private int nodata_count = 0;
	private Timer timerData = new Timer();
	/**
	 * Once a second it counts consecutive empty readings and updates the five-sample window. With
	 * samples 12000, 9000, 8000, 11000 and 9000 the total is 49000 and the integer average is
	 * 9800, below 10000, so NET_LOWER is posted.
	 */
	private TimerTask taskData = new TimerTask() {

		public void run() {
			
			// A reading of zero or less counts as no data; any positive reading resets the streak
			// to zero.
			int dataSize = mMultimediaHelper.GetTopMediaDataSize();
			if (dataSize <= 0)
				nodata_count++;
			else
				nodata_count = 0;
			
			// Ticks one to five only fill the window. From the sixth tick on, each tick drops the
			// oldest sample, adds the new one and posts a verdict, so no speed message appears in
			// the first five seconds.
			if(netSpeed.size()>=5){
				netSpeed.removeFirst();
				netSpeed.add(dataSize);
				int total = 0;
				for(Integer temp:netSpeed){
					total += temp;
				}
				if(total/5<10000){
					S.o(">>>网络过慢>>");
					handler.sendEmptyMessage(NET_LOWER);
				}else{
					S.o(">>>网络恢复正常>>");
					handler.sendEmptyMessage(NET_NORMAL);
				}
			}else{
				netSpeed.add(dataSize);
			}

			// The equality check posts the short-outage warning 37 once per streak, at exactly 10
			// empty seconds. Code 36 is posted on every tick from the 15th on; it ends the call
			// through stopCallWithNoDataChange, whose destroyTimers stops this task.
			if (nodata_count == 10) {
				S.o(">>>10秒无数据>>");
				handler.sendEmptyMessage(37);
			}
			if (nodata_count >= 15)
				handler.sendEmptyMessage(36);

			S.o("timerData接收的数据大小 >>>>>>>>>>>>>>"+ dataSize);

		}
	};
	
	/**********************呼叫超时**********************/
	private Timer timerCallTimeout = new Timer();
	/**
	 * getData schedules it once for 45 seconds. Unless an answer, auto-answer or destroyTimers
	 * cancels it first, CALL_TIME_OUT hangs up as a local hang-up.
	 */
	private TimerTask taskCallTimeout = new TimerTask() {

		public void run() {
			S.o("呼出超时");
			handler.sendEmptyMessage(CALL_TIME_OUT);
		}
	};
	
	/**********************推送**********************/
	private Timer timerNotifi = new Timer();
	
	
	/**********************传感器**********************/
	private ExpandAnimation afterAnswerCloseAnim;
	/**
	 * These animations are built only after a layout pass has measured the header or the bottom
	 * bar. Until then the close animations are null, which is why changeShow and showEndTips check
	 * them before use.
	 */
	private ExpandAnimation afterAnswerShowAnim;
	private ExpandAnimation headerCloseAnim;
	private ExpandAnimation headerShowAnim;
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * Tracks the proximity sensor so the controls of a connected call can be hidden while the
	 * phone is held to the face.
	 */
	private MasterSensorEventListener sensorEventListener = new MasterSensorEventListener();
	
	/**********************唤醒锁**********************/
	private PowerManager.WakeLock mWakeLock;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	
	private IntentFilter filter;

	/**
	 * Registered in initWidget for ACTION_CLOSE_SYSTEM_DIALOGS to detect the Home key. It is
	 * unregistered in stopCallCommonOperation, or in onDestroy if it is still set.
	 */
	private InnerReceiver innerReceiver;
	
	/***init widget*/
	@Override
	public void initWidget() {	
		S.o("进入呼出界面，当前状态"+Constant.getSTATE()+"<<<<<<<<<<<<<<<<<<");
		// Another call already holds the global state, so this screen closes at once and does not
		// take the state. The timeout timer is dropped so that getData has nothing to schedule.
		if(Constant.getSTATE()!=CallState.IDLE){
			AnimFinish();
			if(timerCallTimeout!=null){
				timerCallTimeout.cancel();
				timerCallTimeout = null;
			}
			return;
		}
		// From here this screen owns the call. Each exit path must later set IDLE again:
		// doEndCall, NOT_FOUND, QUERY_EXCEPTION, the not-exists lookup and, as a final fallback,
		// onDestroy.
		Constant.setSTATE(CallState.CALL_OUT,"CalloutNewActivity》initWidget");
		callDelegate = MasterApplication.getInstanse().getCallDelegate();
		localLayout = (RelativeLayout)findViewById(R.id.video_local);

		// The height keeps the 144:176 frame ratio used by the video config. A 720-pixel-wide
		// screen, for example, gives 720 * 176 / 144 = 880 pixels.
		LayoutParams params = new LayoutParams(Config.SCREEN_WIDTH,
				Config.SCREEN_WIDTH * 176 / 144);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		remoteLayout = (RelativeLayout)findViewById(R.id.video_remote);
		remoteLayout.setLayoutParams(params);
		remoteLayout.setVisibility(View.INVISIBLE);
		
		// The listener is registered before the call connects, but onSensorChanged ignores events
		// until tag_is_calling is set and the first resume has passed.
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(sensorEventListener,proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		
		findViewById(R.id.endcall_btn).setOnClickListener(this);
		findViewById(R.id.callout_after_answer_endcall_btn).setOnClickListener(this);
		findViewById(R.id.callout_mute_layout).setOnClickListener(this);
		findViewById(R.id.callout_loudspeaker_layout).setOnClickListener(this);
		findViewById(R.id.callout_close_camera_layout).setOnClickListener(this);
		findViewById(R.id.callout_hide_layout).setOnClickListener(this);
		findViewById(R.id.callout_new_head_camera_change_imgbtn).setOnClickListener(this);
		
		findViewById(R.id.callout_voice_mute_layout).setOnClickListener(this);
		findViewById(R.id.callout_voice_loudspeaker_layout).setOnClickListener(this);
		nameText = (TextView)findViewById(R.id.callout_new_head_name_txt);
		timerText = (TextView)findViewById(R.id.callout_new_head_state_tips_and_timer_txt);
		headImg = (ImageView)findViewById(R.id.callout_new_head_img);
		changeCamBtn = (Button)findViewById(R.id.callout_new_head_camera_change_btn);
		changeCamBtn.setOnClickListener(this);
		// The dialed number is stored on the application so that the lookup, the notifications and
		// the call log can read it; doEndCall and the failed-lookup paths clear it.
		MasterApplication.getInstanse().setAction_number(getIntent().getStringExtra("phoneNum"));
		// Makes this activity the receiver of peer signalling strings delivered to finish(String).
		MessageDispatch.setCalloutBack(this);
		afterAnswerLayout = (LinearLayout)findViewById(R.id.callout_bottom_layout);
		videoLocalLayout = (RelativeLayout)findViewById(R.id.video_local_layout);
		localLeftLayout = (LinearLayout)findViewById(R.id.callout_local_left_layout);
		localLeftLayout.setVisibility(View.GONE);
		centerLayout = (RelativeLayout)findViewById(R.id.center_layout);
		headerLayout = (RelativeLayout)findViewById(R.id.callout_new_head_layout);
		
		//获取通话界面顶部布局的高度，用来做收缩动画
		ViewTreeObserver vtoHeader = headerLayout.getViewTreeObserver();
		// The header height is known only after layout, so the animations are built in the first
		// global-layout callback, which then removes itself so later layouts do not rebuild them.
		vtoHeader.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int callingHeadHeight = headerLayout.getHeight();
				headerCloseAnim = new ExpandAnimation(headerLayout, callingHeadHeight,1);
				headerShowAnim = new ExpandAnimation(headerLayout,1, callingHeadHeight);
				headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		topTxt = (TextView)findViewById(R.id.top_txt);
		topTxt.setText("正在查询...");
		centerImg = (ImageView)findViewById(R.id.center_img);
		centerTxt = (TextView)findViewById(R.id.center_txt);
		centerNumTxt = (TextView)findViewById(R.id.center_num_txt);
		
		closeCameraTxt = (TextView)findViewById(R.id.callout_close_camera_txt);
		hideLocalTxt = (TextView)findViewById(R.id.callout_hide_txt);
		loudSpeakerTxt = (TextView)findViewById(R.id.callout_loudspeaker_txt);
		muteTxt = (TextView)findViewById(R.id.callout_mute_txt);
		voiceMuteTxt = (TextView)findViewById(R.id.callout_voice_mute_txt);
		voiceLoudSpeakerTxt = (TextView)findViewById(R.id.callout_voice_loudspeaker_txt);
		netLowerTxt = (TextView)findViewById(R.id.net_lower_txt);
		innerReceiver = new InnerReceiver();
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(innerReceiver, filter);
		
		// Registers this screen for the application's other-login event; stopCallCommonOperation
		// clears the registration by passing null.
		MasterApplication.getInstanse().setCallingOtherLogin(this);
		
		// The user-info query is answered asynchronously through CallBroadcast. The callback posts
		// the reply as Q_U_COMPLETE so it is parsed on the main thread.
		Intent queryIntent = new Intent("com.privirix.queryuser.info");
		queryIntent.putExtra("itel", MasterApplication.getInstanse().getAction_number());
		sendBroadcast(queryIntent);
		CallBroadcast.setCalloutQueryUserinfoCallback(new ICallback() {
			@Override
			public void finish(String result) {
				handler.sendMessage(handler.obtainMessage(Q_U_COMPLETE, result));
			}
		});
		
		// Keeps the screen bright for the whole call. onDestroy releases the lock, and onResume
		// acquires a new one only when the field is null.
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Master");
		 mWakeLock.acquire();
		 
		 
		 // The after-answer hang-up button appears two seconds after entry, through
		 // DESIGNATION_SHOW.
		 new Thread(){
			 @Override
			public void run() {
				 try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(DESIGNATION_SHOW);
			 }
		 }.start();
		 
	}
	/**
	 * Reached only through QUERY_NUM_ONLINE, and only when the user has not already pressed
	 * hang-up.
	 */
	private void doGet(){
		// From now on a hang-up must notify the peer instead of only closing the screen; onClick
		// chooses its path from this flag.
		tag_is_query_complete = true;
		headerLayout.setVisibility(View.VISIBLE);
		mMultimediaHelper = MasterApplication.getInstanse().getmMultimediaHelper();
		nameText.setText(getIntent().getStringExtra("phoneNum"));
		// A fresh local port is generated and the media network is opened on it before the dial
		// message, which carries this port. stopCallCommonOperation later resets the port and
		// closes the network.
		MasterApplication.getInstanse().generateLocalPort();
		MasterApplication.getInstanse().getmMultimediaHelper().OpenNetWork(Config.LOCAL_PORT);
		// Constant.mtype set to -2 forces an audio call even when video is allowed.
		if (Config.CAN_VIDEO && Constant.mtype != -2) {
			S.o(">>>>>>>>>拨打视频");
			localSurface = ViERenderer.CreateLocalRenderer(this);
			mMultimediaHelper.SwitchCamera(10);
			// Tries camera 1 first. On failure it falls back to camera 0 and turns off camera
			// switching; if both fail, the call goes on without local video.
			int camId = mMultimediaHelper.StartCamera(cameraId);
			if (camId < 0) {
				T.s(c, "开启摄像头失败");
				tag_can_change_camera = false;
				cameraId = 0;
				if (mMultimediaHelper.StartCamera(cameraId) < 0) {
					T.s(c,"打开摄像头失败");
					tag_local_can_video = false;
				} else {
					tag_local_can_video = true;
					localLayout.addView(localSurface);
					
					int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
					// The capture rotation is derived from the camera's own orientation and the
					// current display rotation; see getCameraOrientation for worked values.
					int neededRotation = getCameraOrientation(cameraOrientation);
					mMultimediaHelper.VieSetRotation(neededRotation);
				}
			} else {
				tag_local_can_video = true;
				localLayout.addView(localSurface);
				int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
				int neededRotation = getCameraOrientation(cameraOrientation);
				mMultimediaHelper.VieSetRotation(neededRotation);
			}
		} else {
			S.o(">>>>>>>>>拨打语音");
			centerLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
		}
		if (Config.CAN_VIDEO) {
			videoLocalLayout.setVisibility(View.VISIBLE);
		}
		MasterApplication.getInstanse().getInterIp(Constant.calloutQueryBean
				.getBody().getRelayip(), Constant.calloutQueryBean.getBody()
				.getBakport());
		
		//成功，向对方发送拨号请求			
		if (MasterApplication.getInstanse().getInterIp(Constant.calloutQueryBean
				.getBody().getRelayip(), Constant.calloutQueryBean.getBody()
				.getRelayport())) {
			// The dial request goes out only when the external-address lookup on the relay port
			// succeeds. Otherwise the network is closed and the screen finishes, and onDestroy
			// resets the state.
			S.o("获取外网地址成功, 准备发送呼叫请求");
			// Config.CAN_VIDEO is global. From here it means the local side can really send video,
			// so a camera failure turns the whole call, and the dial message built below, into
			// audio.
			if (tag_local_can_video) {
				Config.CAN_VIDEO = true;
			} else {
				Config.CAN_VIDEO = false;
			}
			long temp1 = System.currentTimeMillis();
			final CalloutMessageBuilder javaBuilder = new CalloutMessageBuilder();
			String msg = javaBuilder.merge(javaBuilder.buildHeaderMessage(),
					javaBuilder.buildBodyMessageWithParams(Constant.myPhoneNum,
							IPUtil.getLocalIP(c), Constant.calloutQueryBean
									.getBody().getBakport() + ""))
					.toString();
			long temp2 = System.currentTimeMillis() - temp1;
			System.out.println("[+----+]java:" + temp2);
			
			
			String localIP = IPUtil.getLocalIP(c);
			int localPort = Config.LOCAL_PORT;
			
			long cTemp1 = System.currentTimeMillis();
			MessageBuilderAPI cBuilder  = new MessageBuilderAPI();
			// The message that is sent is built by MessageBuilderAPI. It carries the relay
			// address, the external and local addresses with the local port, the video flag, and
			// the session id together with session id + 1, and is then wrapped for the destination
			// account.
			msg = cBuilder.trim(cBuilder.buildCalloutMessage(Constant.myPhoneNum,Constant.calloutQueryBean
							.getBody().getDestaccount(),
					Constant.calloutQueryBean.getBody().getBakport(),
					Constant.calloutQueryBean.getBody().getRelayip(),
					Constant.calloutQueryBean.getBody().getRelayport(),
					Constant.mInterAddr.getInterIP(),
					Constant.mInterAddr.getInterport(), localIP, localPort,
					Config.CAN_VIDEO, Constant.calloutQueryBean.getBody()
							.getSessionid(), Constant.calloutQueryBean
							.getBody().getSessionid() + 1));
			msg = cBuilder.trim(cBuilder.buildCalloutMessageWithData(msg, Constant.calloutQueryBean.getBody().getDestaccount()));
			long cTemp2 = System.currentTimeMillis() - cTemp1;
			System.out.println("[+----+]cpp:" + cTemp2);
			S.o("发送拨号消息:"+msg);
			MasterApplication.getInstanse().sendMessage(msg);
			// Broadcasts the callout play-music action; sendStopMusic broadcasts the matching stop
			// when the call is answered or ended.
			sendPlayMusic();
		}else{
			T.s(c,"呼叫失败, 请稍后重试.");
			MasterApplication.getInstanse().getmMultimediaHelper().CloseNetWork();
			AnimFinish();
		}
	}
	/**
	 * Idempotent: after the first call both fields are null, so later calls do nothing. place only
	 * labels the log line.
	 */
	private void destroyCallTimeoutTimer(String place){
		if(timerCallTimeout!=null){
			S.o(place+":"+">>>>>>>>>>>>超时Timer被销毁<<<<<<<<<<<<<<");
			if(taskCallTimeout!=null){
				taskCallTimeout.cancel();
				taskCallTimeout = null;
			}
			timerCallTimeout.cancel();
			timerCallTimeout = null;
		}
	}
	
	
	public class InnerReceiver extends BroadcastReceiver{
		
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		/**
		 * Acts only when the close-system-dialogs broadcast gives the Home key as its reason; any
		 * other reason, or a missing one, is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				
				if(reason!=null){
					Log.e("TAB", "action:"+action+",reason:"+reason);
					if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
						// On Home the camera and local preview are released; onResume restarts
						// them because tag_is_calling_to_desk is set.
						tag_is_calling_to_desk = true;
						if (Config.CAN_VIDEO&&tag_local_can_video) {
							removeLocalSurfaceView();
							mMultimediaHelper.StopCamera();
						}
						//判断p2p是否完成
						if(Config.CAN_VIDEO&&tag_local_can_video&&!tag_is_calling){
							tag_tap_home_key_in_no_p2p_finish = true; 
						}
						//发送通知
						if(p2pIsFinish.get() && tag_is_calling){
							// The id must match the one passed to cancelNotify elsewhere in this
							// class, so the notification can be removed.
							MasterApplication.getInstanse().sendNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID, tag_is_calling, 
									Constant.calloutResponse.getCanVideo() && tag_local_can_video,
									null,
									Constant.calloutResponse.getSrcaccount(),false, 0,
									0, null);
						}else{
							// Before the call connects, the notification shows the dialed number
							// in the not-calling state.
							MasterApplication.getInstanse().sendNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID, false, 
									Config.CAN_VIDEO && tag_local_can_video,
									null,
									MasterApplication.getInstanse().getAction_number(),false, 0,
									0, null);
						}
					}
				}
			}
		}
	}
	/**
	 * Registers the lookup callback before sending the query so a fast reply is not lost. The
	 * result not_found triggers a push request, not_exists ends the attempt, any other non-empty
	 * text counts as online, and an empty result is ignored.
	 */
	public void doGetData(){
		MessageDispatch.setNoqueryNum(new ICallback() {
			@Override
			public void finish(String result) {
				if(!TextUtils.isEmpty(result)){
					if("not_found".equals(result)){
						handler.sendEmptyMessage(OFFLINE_WHEN_HAS_P);
					}else if("not_exists".equals(result)){
						// The state returns to IDLE at once. The screen itself closes 1.5 seconds
						// later through NO_QUERY_NUM, which leaves the not-exists toast on screen
						// in the meantime.
						Constant.setSTATE(CallState.IDLE,"CalloutNewActivity》doGetData》查询号码不存在");
						handler.sendEmptyMessage(NOT_EXISTS);
						new Thread(){
							public void run() {
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(NO_QUERY_NUM);
							};
						}.start();
					}else{
						handler.sendEmptyMessage(QUERY_NUM_ONLINE);
					}
				}
			}
		});
		MessageBuilderAPI builder = new MessageBuilderAPI();
		String msg = builder.trim(builder.buildQueryMessage(getIntent().getStringExtra("phoneNum")));
		MasterApplication.getInstanse().sendMessage(msg);
		S.o("发送号码查询消息:"+msg);
		// In audio mode the top text shows the calling status; in video mode it is replaced by the
		// video header layout.
		if(!Config.CAN_VIDEO){
			topTxt.setText("正在呼叫...");
		}else{
			topTxt.setVisibility(View.GONE);
			findViewById(R.id.callout_header_layout).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Starts the 45-second answer timeout. If initWidget has already dropped the timer because
	 * another call was active, nothing is scheduled.
	 */
	@Override
	public void getData(Bundle savedInstanceState) {
		if(topTxt!=null)
			topTxt.setText("正在查询...");
		if(timerCallTimeout!=null)
			timerCallTimeout.schedule(taskCallTimeout, 45000);
	}
	
	
	/**
	 * Re-enables the view carried in msg.obj one second after disableButton, so repeated taps
	 * within that second are ignored.
	 */
	Handler disableHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View v = (View)msg.obj;
			v.setEnabled(true);
		}
		
	};
	
	private void disableButton(View v){
		v.setEnabled(false);
		if(v!=null)
			disableHandler.sendMessageDelayed(disableHandler.obtainMessage(0, v), 1000);
	}
	
	//************************功能按钮(关闭摄像头，隐藏本地等)*************************
	private boolean is_close_camera = false;
	private boolean is_hide_local = false;
	private boolean is_loudspeaker = false;
	private boolean is_mute = false;
	private boolean is_change_camera = false;
	@Override
	public void onClick(View v) {
		// Both hang-up buttons come here. Before the lookup completes only the screen closes;
		// after it, the peer is notified through the calling path once answered, or through the
		// callout path while still ringing.
		if (v.getId() == R.id.endcall_btn || v.getId() == R.id.callout_after_answer_endcall_btn) {
			tag_me_is_finish = true;
			disableButton(v);
			v.setVisibility(View.INVISIBLE);
			if (tag_is_query_complete) {
				if (tag_is_calling) {
					stopCallForMeWithCalling();
				} else {
					stopCallForMeWithCallout();
				}
			} else {
				stopCallWithBeforeQuery();
			}
			// Setting tag_is_first_in again makes onResume skip its rebuild work and stops the
			// proximity handler and the remote-view rebuild from acting during the hang-up.
			tag_is_first_in = true;
		}else if(v.getId() == R.id.callout_close_camera_layout){
			/************************本地不显示视频功能*************************/
			is_close_camera = !is_close_camera;
			if(is_close_camera){
				//本地不显示图像
				removeLocalSurfaceView();
				mMultimediaHelper.StopCamera();
				closeCameraTxt.setBackgroundResource(R.drawable.ic_close_camera_sel);
			}else{
				//本地展示图像
				removeLocalSurfaceView();
				addLocalSurface();
				int iResult = mMultimediaHelper.StartCamera(cameraId);
				if (iResult < 0) {
					T.s(c, "开启摄像头失败-->"+cameraId);
				}else{
					int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
					int neededRotation = getCameraOrientation(cameraOrientation);
					mMultimediaHelper.VieSetRotation(neededRotation);
					mMultimediaHelper.ConnectCaptureDevice();
					closeCameraTxt.setBackgroundResource(R.drawable.ic_close_camera_nor);
				}
			}
		}else if(v.getId() == R.id.callout_hide_layout){
			/************************隐藏本地图像功能*************************/
			is_hide_local = !is_hide_local;
			if(is_hide_local){
				removeLocalSurfaceView();
				localLayout.setVisibility(View.GONE);
				mMultimediaHelper.StopCamera();
				hideLocalTxt.setBackgroundResource(R.drawable.ic_hide_sel);
			}else{
				localLayout.setVisibility(View.VISIBLE);
				removeLocalSurfaceView();
				addLocalSurface();
				int iResult = mMultimediaHelper.StartCamera(cameraId);
				if (iResult < 0) {
					T.s(c, "开启摄像头失败-->"+cameraId);
				}else{
					int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
					int neededRotation = getCameraOrientation(cameraOrientation);
					mMultimediaHelper.VieSetRotation(neededRotation);
					mMultimediaHelper.ConnectCaptureDevice();
					hideLocalTxt.setBackgroundResource(R.drawable.ic_hide_nor);
				}
			}
		}else if(v.getId() == R.id.callout_loudspeaker_layout || v.getId() == R.id.callout_voice_loudspeaker_layout){
			/************************改变扬声器功能*************************/
			is_loudspeaker = !is_loudspeaker;
			if(is_loudspeaker){
				setLoudSpeaker();
				loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
				voiceLoudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
			}else{
				restoreSound();
				loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_nor);
				voiceLoudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_nor);
			}
		}else if(v.getId() == R.id.callout_mute_layout || v.getId() == R.id.callout_voice_mute_layout){
			/************************静音功能*************************/
			is_mute = !is_mute;
			if(is_mute){
				//停止对方音频的发送
				if(Constant.calloutResponse.getCanVideo()){
					mMultimediaHelper.SetMuteEnble(0, false);
				}else{
					mMultimediaHelper.SetMuteEnble(0, false);
				}
				muteTxt.setBackgroundResource(R.drawable.ic_mute_sel);
				voiceMuteTxt.setBackgroundResource(R.drawable.ic_mute_sel);
			}else{
				if(Constant.calloutResponse.getCanVideo()){
					mMultimediaHelper.SetMuteEnble(0, true);
				}else{
					mMultimediaHelper.SetMuteEnble(0, true);
				}
				muteTxt.setBackgroundResource(R.drawable.ic_mute_nor);
				voiceMuteTxt.setBackgroundResource(R.drawable.ic_mute_nor);
			}
		}else if(v.getId() == R.id.callout_new_head_camera_change_imgbtn){
			// The first tap selects camera 0 and the next selects camera 1, matching the initial
			// cameraId of 1. The preview surface is recreated before SwitchCamera is called.
			is_change_camera = !is_change_camera;
			if(is_change_camera){
				cameraId = 0;
			}else{
				cameraId = 1;
			}
			removeLocalSurfaceView();
			addLocalSurface();
			changeCamera(cameraId);
		}
	}
	//移除本地图像显示层
	private void removeLocalSurfaceView(){
		// Does nothing when no surface exists, so callers can call it before every re-add.
		if(localSurface!=null){
			localLayout.removeView(localSurface);
			localSurface = null;
		}
	}
	//添加本地图像显示层
	private void addLocalSurface(){
		// Z-order on top keeps the small preview drawn above the full-size remote surface.
		localSurface = ViERenderer.CreateLocalRenderer(CalloutNewActivity.this);//本地图像
		localSurface.setZOrderOnTop(true);
		localLayout.addView(localSurface);		
	}
	//切换前后摄像头
	private void changeCamera(int camId){
		// On a negative result only a toast is shown and the rotation is left as it was.
		int iResult = mMultimediaHelper.SwitchCamera(camId);
		if (iResult < 0) {
			T.s(c, "切换摄像头失败-->"+camId);
		}else{
			int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(camId);
			int neededRotation = getCameraOrientation(cameraOrientation);
			mMultimediaHelper.VieSetRotation(neededRotation);
		}
	}
	//设置扬声器模式
	private void setLoudSpeaker(){
		// Uses the same volume as restoreSound with the speaker enabled. startVideoCall also calls
		// it, so video calls start on speaker.
		VoEControlParameters p = new VoEControlParameters();
		p.setOptype(0);
		p.setEnable(true);
		p.setiVolume(204);
		mMultimediaHelper.SetVoEControlParameters(p);
	}
	//恢复通话声音
	private void restoreSound(){
		//恢复通话音量自动调节和其他调节
		VoEControlParameters p = new VoEControlParameters();
		p.setOptype(0);//设置音量大小;
		p.setEnable(false);//是否打开扬声器;true表示打开;false表示关闭; 
		p.setiVolume(204);
		mMultimediaHelper.SetVoEControlParameters(p);
		
		p.setOptype(1);//设置扬声器的模式，可以选择模式主要是是模式的转换;
		p.setEnable(true);//只能选择为true,表示自动调节手机模式;
		mMultimediaHelper.SetVoEControlParameters(p);

		//下面两个控制噪音抑制控制
		p.setOptype(2);//设置噪音抑制控制;
		// The same parameter object is reused, so enable is still true for optypes 2 and 3, which
		// switches both of those modes on.
		mMultimediaHelper.SetVoEControlParameters(p);

		p.setOptype(3);//回音消除;
		mMultimediaHelper.SetVoEControlParameters(p);
	}
	//************************界面切换*************************
	/**
	 * 接听
	 */
	private void answerCall() {
		// tag_is_calling flips here, before traversal finishes. Hang-ups from now on take the
		// calling paths, which check p2pIsFinish to decide whether StopDetect is needed.
		tag_is_calling = true;
		sendStopMusic();
		// P2P traversal runs off the UI thread. Its UI effects go through handler messages 34
		// (start broadcast) and 35 (switch to the call screen), or OTHER_LOGIN when it fails.
		new Thread("callout_thread_p2p_travel") {
			@Override
			public void run() {
				// Built from the callout response: both session ids, both NAT types, and the
				// peer's external, local and relay endpoints. The three path flags start false;
				// startVideoCall and startVoiceCall later read them in the order local, external,
				// relay.
				p2pParm = new P2PPeerParameters();
				p2pParm.setSelfSsid(Constant.calloutResponse.getSrcssid());
				p2pParm.setOtherSsid(Constant.calloutResponse.getDestssid());
				p2pParm.setSelfNATType(Constant.selfNATType);
				p2pParm.setOtherNATType(Constant.calloutResponse.getPeerNATType());
				
				S.o(">>>对方的外网地址:"+Constant.calloutResponse.getPeerInterIP());
				S.o(">>>对方的外网端口:"+Constant.calloutResponse.getPeerInterPort());
				p2pParm.setOtherInterIP(Constant.calloutResponse.getPeerInterIP());
				p2pParm.setOtherInterPort(Constant.calloutResponse.getPeerInterPort());
				
				S.o(">>>对方的内网地址:"+Constant.calloutResponse.getPeerLocalIP());
				S.o(">>>对方的内网端口:"+Constant.calloutResponse.getPeerLocalPort());
				p2pParm.setOtherLocalIP(Constant.calloutResponse.getPeerLocalIP());
				p2pParm.setOtherLocalPort(Constant.calloutResponse.getPeerLocalPort());
				
				S.o(">>>对方的转发地址:"+Constant.calloutResponse.getRelayip());
				S.o(">>>对方的转发端口:"+Constant.calloutResponse.getRelayport());
				p2pParm.setOtherForwardIP(Constant.calloutResponse.getRelayip());
				p2pParm.setOtherForwardPort(Constant.calloutResponse.getRelayport());
				
				p2pParm.setlocalEnble(true);
				p2pParm.setIslocal(false);
				p2pParm.setIsforward(false);
				p2pParm.setIsInter(false);
				
				// Applies the same four audio settings as restoreSound before traversal, so the
				// call starts with the speaker off and the automatic adjustments on.
				VoEControlParameters p = new VoEControlParameters();
				p.setOptype(0);//设置音量大小;
				p.setEnable(false);//是否打开扬声器;true表示打开;false表示关闭; 
				p.setiVolume(204);
				mMultimediaHelper.SetVoEControlParameters(p);
				p.setOptype(1);//设置扬声器的模式，可以选择模式主要是是模式的转换;
				p.setEnable(true);//只能选择为true,表示自动调节手机模式;
				mMultimediaHelper.SetVoEControlParameters(p);

				//下面两个控制噪音抑制控制
				p.setOptype(2);//设置噪音抑制控制;
				mMultimediaHelper.SetVoEControlParameters(p);

				p.setOptype(3);//回音消除;
				mMultimediaHelper.SetVoEControlParameters(p);
				
				//穿透开始
				handler.sendEmptyMessage(34);
				// Set on the traversal thread just after message 34 is posted; onDestroy reads it
				// to decide whether a p2pstop broadcast is still owed.
				TAG_P2P_STATUS = "start";
				S.o("穿透之前的参数:=>"+p2pParm.toString());
				try {
					// A nonzero result ends this thread without message 35, so p2pIsFinish stays
					// false, and OTHER_LOGIN hangs up unless an end path already ran. An exception
					// is only logged, and execution falls through to the finished path.
					if(mMultimediaHelper.GetP2PPeer(p2pParm, true) != 0){
						S.o(">>>GetP2PPeer error>>");
						if(tag_end_type==-1&&!isFinishing())
							handler.sendEmptyMessage(OTHER_LOGIN);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					S.o("catch>>>GetP2PPeer error>>"+e.getMessage());
				}
				
				// Reached after a zero result, or after an exception that was only logged.
				TAG_P2P_STATUS = "end";
				p2pIsFinish.compareAndSet(false, true);
				//穿透结束，切换到通话界面
				handler.sendEmptyMessage(35);
			}

		}.start();
	}
	
	private void sendPlayMusic(){
		Intent i = new Intent("com.almetor.playmusic.callout");
		sendBroadcast(i);
	}
	
	private void sendStopMusic(){
		Intent ii = new Intent("com.almetor.stopmusic.callout");
		sendBroadcast(ii);
	}
	/**
	 * 查询前挂断
	 */
	private void stopCallWithBeforeQuery(){
		AnimFinish();
	}
	/**
	 * 通用挂断执行的操作
	 */
	@SuppressLint({"SimpleDateFormat", "NewApi"})
	private void stopCallCommonOperation(){
		// Shared tail of every post-query hang-up. The call log uses the current minute and
		// second, so an unanswered call is logged as 0 minutes 0 seconds.
		MasterApplication.getInstanse().setCallingOtherLogin(null);
		if(callDelegate!=null){
			callDelegate.callout(MasterApplication
					.getInstanse().getAction_number(), new SimpleDateFormat(
					"yyyy-MM-dd HH:mm").format(Calendar.getInstance()
					.getTime()), minute, second);
		}
		MasterApplication.getInstanse().resetLocalPort();
		destroyTimers();
		if (mMultimediaHelper != null) {
			mMultimediaHelper.CloseNetWork();
		}
		// Both this method and onDestroy can reach this receiver; nulling the field makes
		// onDestroy skip its own unregister, and an exception here is only logged.
		try {
			unregisterReceiver(innerReceiver);
			innerReceiver = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sensorEventListener!=null){
			try {
				sensorManager.unregisterListener(sensorEventListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(userHeadBmp!=null && !userHeadBmp.isRecycled()){
			userHeadBmp.recycle();
			userHeadBmp = null;
		}
		// The tip text depends on tag_end_type, which each caller sets before getting here. The
		// final teardown waits two seconds so the tip stays on screen.
		showEndTips();
		handler.sendMessageDelayed(handler.obtainMessage(TIPS_END_SHOW), 2000);
	}
	
	private void showEndTips(){
		// Types 0 and 1 occur before connection and 2 and 3 during a call, as described for
		// tag_end_type. For types 2 and 3 the layout follows Constant.mtype, which switchCall sets
		// to 1 for video or 0 for voice.
		S.o("tag_end_type==>:"+tag_end_type);
		if (tag_end_type == 0) {
			if (Config.CAN_VIDEO) {
				topTxt.setVisibility(View.VISIBLE);
				findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
			}
			topTxt.setText("正在挂断...");
			findViewById(R.id.callout_after_answer_endcall_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.callout_after_answer_endcall_btn).setEnabled(false);
		} else if (tag_end_type == 1) {
			if (Config.CAN_VIDEO) {
				topTxt.setVisibility(View.VISIBLE);
				findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
			}
			topTxt.setText("您拨打的电话正在通话中");
			findViewById(R.id.callout_after_answer_endcall_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.callout_after_answer_endcall_btn).setEnabled(false);
		} else if (tag_end_type == 2) {
			if (Constant.mtype == 1) {
				topTxt.setVisibility(View.VISIBLE);
				findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
				changeCamBtn.setVisibility(View.INVISIBLE);
				findViewById(R.id.callout_bottom_layout).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.callout_voice_answer_layout).setVisibility(View.INVISIBLE);
				topTxt.setVisibility(View.VISIBLE);
			}
			topTxt.setTextSize(25);
			topTxt.setText("正在挂断...");
		} else if (tag_end_type == 3) {
			if (Constant.mtype == 1) {
				topTxt.setVisibility(View.VISIBLE);
				findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
				changeCamBtn.setVisibility(View.INVISIBLE);
				findViewById(R.id.callout_bottom_layout).setVisibility(View.INVISIBLE);
				// If the header and bottom bar were slid away, they are animated back in before
				// the ending text is shown.
				if (!is_function_layout_show) {
					if (afterAnswerCloseAnim != null) {
						afterAnswerLayout.startAnimation(afterAnswerShowAnim);
					}
					if (headerCloseAnim != null) {
						headerLayout.startAnimation(headerShowAnim);
					}
				}
			} else {
				findViewById(R.id.callout_voice_answer_layout).setVisibility(View.INVISIBLE);
				topTxt.setVisibility(View.VISIBLE);
			}
			topTxt.setTextSize(25);
			topTxt.setText("通话结束...");
		}
	}
	/**
	 * 最终执行的操作
	 */
	private void doEndCall(){
		// Last step of each hang-up path, posted by stopCallCommonOperation two seconds after the
		// tip appears; it clears the dialed number and returns the state to IDLE.
		AnimFinish();
		tag_end_type = -1;
		MasterApplication.getInstanse().setAction_number(null);
		Constant.setSTATE(CallState.IDLE,"CalloutNewActivity》stopCallCommonOperation");
	}
	/**
	 * 通话过程挂断，但是并未通话(穿透完成)
	 */
	private void stopCallForPeerWithCalloutCalling(){
		// Keeps 2 when the local user started the hang-up, otherwise records a peer hang-up as 3.
		// Video media is stopped only when both sides agreed on video and the local camera worked,
		// matching the choice made in switchCall.
		if(tag_end_type!=2){
			tag_end_type = 3;
		}
		S.o("stopCallForPeerWithCalloutCalling<<<<<<<<<<<<<");
		Constant.isCalling = false;
		// Clears the callback that message 35 installed once traversal finished.
		MessageDispatch.setCalloutVFBack(null);
		if (Constant.calloutResponse.getCanVideo() && tag_local_can_video) {
			mMultimediaHelper.StopVieMedia();
		} else {
			mMultimediaHelper.StopVoeMedia();
		}
		if (remoteSurface != null) {
			remoteLayout.removeView(remoteSurface);
			remoteSurface = null;
		}
		if (localSurface != null) {
			localLayout.removeView(localSurface);
			localSurface = null;
		}
		// If traversal is still running, StopDetect ends it and the p2pstop broadcast is sent;
		// once traversal has finished, both are skipped.
		if(!p2pIsFinish.get()){
			S.o("未穿透完成， 结束通话StopDetect()");
			mMultimediaHelper.StopDetect();
			Intent i1 = new Intent("com.almetor.play.p2pstop");
			sendBroadcast(i1);
		}else{
			S.o("stopCallForPeerWithCalloutCalling,do not excute stopDetect.");
		}
		stopCallCommonOperation();	
	}
	/**
	 * 未穿透完成，未通话挂断并且对方挂断
	 */
	private void stopCallForPeerWithCallout(){
		// Keeps 0 for a local hang-up before connection, otherwise records the peer's hang-up as
		// 1.
		if(tag_end_type!=0){
			tag_end_type = 1;
		}
		S.o("stopCallForPeerWithCallout<<<<<<<<<<<<<");
		if (mMultimediaHelper != null) {
			if (Config.CAN_VIDEO) {
				mMultimediaHelper.StopVieMedia();
			} else {
				mMultimediaHelper.StopVoeMedia();
			}
		}
		
		// The call never connected, so the callout music may still be playing and is stopped here.
		sendStopMusic();
		stopCallCommonOperation();		
	}
	/**
	 * 未穿透完成，未通话挂断
	 */
	private void stopCallForMeWithCallout(){
		// The type is set first so the peer path keeps 0; refusePeer's delayed message then tells
		// the peer.
		tag_end_type = 0;
		refusePeer();
		stopCallForPeerWithCallout();
	}
	/**
	 * 通话过程中，完成穿透，但是并未开始通话挂断
	 */
	private void stopCallForMeWithCalling(){
		tag_end_type = 2;
		refusePeer();
		stopCallForPeerWithCalloutCalling();
	}
	/**
	 * 延迟一秒通知对方结束通话
	 */
	private void refusePeer(){
		// The refuse message is sent from DELAY_END_CALL one second after the hang-up begins,
		// before TIPS_END_SHOW closes the screen at two seconds.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(DELAY_END_CALL);
			}
		}.start();
	}

	@Override
	public void setContentView() {
		// requestWindowFeature has to come before the layout is set, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_callout_new);
	}
	/**
	 * 开始计时
	 */
	private void timeStart(){
		// The first call uses the tasks from the field initializers. The timers and tasks are
		// rebuilt only when they have been nulled. Both tasks tick once a second, starting one
		// second after TIMER_START.
		if(timer==null)
			timer = new Timer();
		if(task==null){
			task = new TimerTask() {

				public void run() {
					second = second + 1;
					if (second >= 60) {
						minute = minute + 1;
						second = 0;
					}
					String timerStr = TimeUtil.fillBit(minute) + ":"
							+ TimeUtil.fillBit(second);
					handler.sendMessage(handler.obtainMessage(CHANGE_TIME_SHOW,
							minute, second, timerStr));
				}
			};
		}
		if(timer!=null)
			timer.schedule(task, 1000, 1000);
		if(timerData==null)
			timerData = new Timer();
		if(taskData==null){
			taskData = new TimerTask() {

				public void run() {
					
					int dataSize = mMultimediaHelper.GetTopMediaDataSize();
					if (dataSize <= 0)
						nodata_count++;
					else
						nodata_count = 0;
					
					if(netSpeed.size()>=5){
						netSpeed.removeFirst();
						netSpeed.add(dataSize);
						int total = 0;
						for(Integer temp:netSpeed){
							total += temp;
						}
						if(total/5<10000){
							S.o(">>>网络过慢>>");
							handler.sendEmptyMessage(NET_LOWER);
						}else{
							S.o(">>>网络恢复正常>>");
							handler.sendEmptyMessage(NET_NORMAL);
						}
					}else{
						netSpeed.add(dataSize);
					}

					if (nodata_count == 10) {
						S.o(">>>10秒无数据>>");
						handler.sendEmptyMessage(37);
					}
					if (nodata_count >= 15)
						handler.sendEmptyMessage(36);

					S.o("timerData接收的数据大小 >>>>>>>>>>>>>>"+ dataSize);

				}
			};
		}
		if(timerData!=null)
			timerData.schedule(taskData, 1000, 1000);
	}
	/**
	 * 角度顺时针旋转角度计算，前置摄像头反转调整
	 * @param cameraOrientation
	 * @return
	 */
	public int getCameraOrientation(int cameraOrientation){
		//获取角度数
		Display display = getWindowManager().getDefaultDisplay();
		// Cameras reporting more than 180 degrees add the display rotation; the others subtract
		// it. For example, 270 at ROTATION_90 gives (270 + 90) % 360 = 0, 90 at ROTATION_90 gives
		// (90 - 90 + 360) % 360 = 0, and 90 at ROTATION_0 gives 90.
		int displatyRotation = display.getRotation();
		int degrees = 0;
		switch(displatyRotation){
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result ;
		if(cameraOrientation>180){
			result = (cameraOrientation + degrees) % 360;
		}else{
			result = (cameraOrientation - degrees + 360) % 360;
		}
		return result;
	}

	private void changeShow(){
		// Moves the header and bottom bar together. The flag starts true, so the first FIRST_HIDE
		// slides them away and each tap on the remote view then flips them back and forth.
		is_function_layout_show = !is_function_layout_show;
		if(is_function_layout_show){
			afterAnswerLayout.startAnimation(afterAnswerShowAnim);
			headerLayout.startAnimation(headerShowAnim);
		}else{
			if(afterAnswerCloseAnim!=null)
				afterAnswerLayout.startAnimation(afterAnswerCloseAnim);
			if(headerCloseAnim!=null)
				headerLayout.startAnimation(headerCloseAnim);
		}
	}
	/**
	 * 通话过程中无数据(p2p完成)
	 */
	private void stopCallWithNoDataChange(){
		// Ends the call after 15 seconds without media. tag_end_type is left as it stands, so
		// showEndTips shows whichever tip that value selects.
		S.o("stopCallWithNoDataChange<<<<<<<<<<<<<");
		if(Constant.calloutResponse.getCanVideo()&&tag_local_can_video){
			mMultimediaHelper.StopVieMedia();
		}else{
			mMultimediaHelper.StopVoeMedia();
		}					
		if (remoteSurface != null) {
			remoteLayout.removeView(remoteSurface);
			remoteSurface = null;
		}
		if(localSurface!=null){
			localLayout.removeView(localSurface);
			localSurface = null;
		}
		if(tag_is_calling_to_desk){
			MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID);
			tag_is_calling_to_desk = false;
		}
		stopCallCommonOperation();
	}
	//销毁计时器
	private void destroyTimers(){
		// Cancels and nulls every timer; each step is skipped when the timer is already null. It
		// is reached from stopCallCommonOperation, NOT_FOUND, QUERY_EXCEPTION and onDestroy.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(timerData!=null)
		{
			timerData.cancel();
			timerData = null;
		}
		if(p2pTimer!=null){
			if(p2pTask!=null){
				p2pTask.cancel();
				p2pTask=null;
			}
			p2pTimer.cancel();
			p2pTimer = null;
		}
		destroyCallTimeoutTimer("destroyTimers");
	}
	/**
	 * 穿透完成后切换到视频或语音通话界面
	 */
	private void switchCall(){
		afterAnswerLayout.setVisibility(View.VISIBLE);
		topTxt.setText("");
		topTxt.setVisibility(View.VISIBLE);
		topTxt.setGravity(Gravity.LEFT);
		topTxt.setTextSize(18);
		findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
		// Video requires both the peer's answer and the local flag. Constant.mtype records the
		// choice (1 for video, 0 for voice) for showEndTips and the network warnings.
		if(Constant.calloutResponse.getCanVideo() && Config.CAN_VIDEO){
			findViewById(R.id.callout_after_answer_function_layout).setVisibility(View.VISIBLE);
			Constant.mtype = 1;
			S.o("视频通话 mtype=> "+Constant.mtype);
			centerLayout.setVisibility(View.INVISIBLE);
			// Tells the proximity handler which answered-call layout to show or hide.
			tag_out_type = true;
			findViewById(R.id.callout_new_head_camera_change_imgbtn).setVisibility(View.VISIBLE);
			startVideoCall();
		}else{
			findViewById(R.id.callout_voice_answer_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.callout_video_answer_layout).setVisibility(View.GONE);
			Constant.mtype = 0;
			S.o("语音通话 mtype=> "+Constant.mtype);
			remoteLayout.setVisibility(View.GONE);
			localLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			headImg.setVisibility(View.INVISIBLE);
			nameText.setText("语音通话中.");
			startVoiceCall();
		}
	}
	/**
	 * 开始视频通话
	 */
	public int startVideoCall(){
		// Video calls start on speaker, so the loudspeaker toggle and its icon are set to match
		// before setLoudSpeaker runs.
		is_loudspeaker = true;
		loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
		// When Home came before traversal finished, the animations and the remote view are skipped
		// here and built later by onResumeDestoreRemoteView.
		if(!tag_tap_home_key_in_no_p2p_finish){
			//获取接通界面底部布局的高度，用来做收缩动画
			ViewTreeObserver vtoAfterAnswer = afterAnswerLayout.getViewTreeObserver();
			vtoAfterAnswer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int callingHeadHeight = afterAnswerLayout.getHeight();
					afterAnswerCloseAnim = new ExpandAnimation(afterAnswerLayout,callingHeadHeight,1);
					afterAnswerShowAnim = new ExpandAnimation(afterAnswerLayout,1, callingHeadHeight);
					afterAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			videoLocalLayout.setVisibility(View.VISIBLE);
		}
		setLoudSpeaker();
		// The 144 by 176 frame matches the 144:176 ratio used for the remote layout in initWidget.
		TVideoConfigInfo pVieConfig = new TVideoConfigInfo();
		pVieConfig.setHeight(176);
		pVieConfig.setWidth(144);
		pVieConfig.setStartBitrate(80);
		pVieConfig.setMaxBitrate(320);
		pVieConfig.setMaxFramerate(15);
		TVoeConfigInfo pVoeConfig = new TVoeConfigInfo();
		pVoeConfig.setPltype(1);
		pVoeConfig.setPacsize(480);
		// Uses the first path flag set after traversal, in the order local, external, relay. If
		// none is set, no media starts, although the timers still begin.
		if(p2pParm.getIslocal()){
			S.o("------内网可用-----");
			mMultimediaHelper.StartVieMedia(p2pParm.getOtherLocalIP(), p2pParm.getOtherLocalPort(), pVieConfig, pVoeConfig);
		}else if(p2pParm.getIsInter()){
			S.o("------外网可用-----");
			mMultimediaHelper.StartVieMedia(p2pParm.getOtherInterIP(), p2pParm.getOtherInterPort(), pVieConfig, pVoeConfig);
		}else if(p2pParm.getIsforward()){
			S.o("------转发可用-----");
			mMultimediaHelper.StartVieMedia(p2pParm.getOtherForwardIP(), p2pParm.getOtherForwardPort(), pVieConfig, pVoeConfig);
		}
		// Shrinks the local preview to a fixed window 10 pixels from the right edge, at the bottom
		// of its container, which sits between the header and the bottom bar.
		LayoutParams params = new LayoutParams(Config.LOCAL_WINDOW_WIDTH, Config.LOCAL_WINDOW_HEIGHT);
		params.setMargins(0, 0, 10, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		localLayout.setLayoutParams(params);
		LayoutParams paramsVLocal = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsVLocal.addRule(RelativeLayout.ABOVE, R.id.callout_bottom_layout);
		paramsVLocal.addRule(RelativeLayout.BELOW, R.id.callout_new_head_layout);
		videoLocalLayout.setLayoutParams(paramsVLocal);
		if(tag_can_change_camera){
			changeCamBtn.setVisibility(View.VISIBLE);
		}
		if(!tag_tap_home_key_in_no_p2p_finish){
			remoteSurface = ViERenderer.CreateRenderer(this, true);
			remoteSurface.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Action 1 is ACTION_UP, so a completed tap toggles the controls; returning
					// true consumes the whole gesture.
					if(1==event.getAction())
						handler.sendEmptyMessage(CLICK_ACTION);
					return true;
				}
			});
			if (remoteSurface != null && localSurface != null) {
				remoteLayout.addView(remoteSurface);
				int VieConnectStatus ;
				if(Constant.calloutResponse.isIOS()){
				VieConnectStatus = mMultimediaHelper.VieAddRemoteRender(remoteSurface, 0, 0, 0, 1, 1);
				if(VieConnectStatus<0){
					S.o("添加远端显示失败");
				}else{
					S.o("添加远端显示成功");
				}
				}else{
				VieConnectStatus = mMultimediaHelper.VieAddRemoteRender(remoteSurface, 0, 0, 0, 1, 1);
				if(VieConnectStatus<0){
					S.o("添加远端显示失败");
				}else{
					S.o("添加远端显示成功");
				}
				}
			}else {
				T.s(c, "创建远端图像失败");
			}
			// Slides the controls away three seconds after the remote view appears.
			firstHideTimer.schedule(firstHideTask, 3000);
		}
		// The duration and data-rate timers start through the handler, so timeStart always runs on
		// the main thread.
		handler.sendEmptyMessage(TIMER_START);
		return 0;
	}
	/**
	 * 开始语音通话
	 */
	public void startVoiceCall(){
		// Voice calls use the same path order as startVideoCall with only the audio config, and
		// also end by posting TIMER_START.
		localLeftLayout.setVisibility(View.GONE);
		TVoeConfigInfo pVoeConfig = new TVoeConfigInfo();
		pVoeConfig.setPltype(1);
		pVoeConfig.setPacsize(480);
		if(p2pParm.getIslocal()){
			S.o("------内网可用-----");
			mMultimediaHelper.StartVoeMedia(p2pParm.getOtherLocalIP(), p2pParm.getOtherLocalPort(), pVoeConfig);
		}else if(p2pParm.getIsInter()){
			S.o("------外网可用-----");
			mMultimediaHelper.StartVoeMedia(p2pParm.getOtherInterIP(), p2pParm.getOtherInterPort(), pVoeConfig);
		}else if(p2pParm.getIsforward()){
			S.o("------转发可用-----");
			mMultimediaHelper.StartVoeMedia(p2pParm.getOtherForwardIP(), p2pParm.getOtherForwardPort(), pVoeConfig);
		}
		handler.sendEmptyMessage(TIMER_START);
	}
	@Override
	public void finish(String result){
		// Each known signalling string is forwarded as a handler message, so the work runs on the
		// main thread; null and unknown strings are ignored.
		if(result!=null){
			if(result.equals("answer")){
				handler.sendEmptyMessage(ANSWER);
			}else if(result.equals("endcall")||result.equals("calling_end")){
				handler.sendEmptyMessage(END_CALL);
			}else if(result.equals("other_login")){
				handler.sendEmptyMessage(OTHER_LOGIN);
			}else if(result.equals("auto_answer")){
				handler.sendEmptyMessage(AUTO_ANSWER);
			}
		}
	}
	
	/**
	 * Runs all call-flow steps on the main thread. Besides the named constants it handles the bare
	 * codes 34 and 35 from the traversal thread and 36 and 37 from taskData, so new codes must not
	 * reuse those values.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_QUERY_NUM:
				// The lookup failed, so the call log gets the 0:00 duration that is still in
				// minute and second.
				if(callDelegate!=null)
					callDelegate.callout(MasterApplication
						.getInstanse().getAction_number(), new SimpleDateFormat(
						"yyyy-MM-dd HH:mm").format(Calendar.getInstance()
						.getTime()), minute, second);
				AnimFinish();
				break;
			case  NOT_EXISTS:
				T.s(c, "您拨打的电话不存在!");
				break;
			case QUERY_NUM_ONLINE:
				// A lookup that reports the number as online is ignored once the user has already
				// hung up.
				if (!tag_me_is_finish)
					doGet();
				break;
			case 34:
				//穿透开始
				Intent i1 = new Intent("com.almetor.play.p2pstart");
				sendBroadcast(i1);
				break;
			case 35:
				//穿透结束，切换到通话界面
				Constant.setSTATE(CallState.DIALED_CALLOUT_BUSY,"CalloutNewActivity》initWidget");
				MessageDispatch.setCalloutVFBack(CalloutNewActivity.this);
				Intent i2 = new Intent("com.almetor.play.p2pstop");
				sendBroadcast(i2);
				remoteLayout.setVisibility(View.VISIBLE);
				if(p2pTimer!=null){
					p2pTimer.cancel();
					p2pTimer = null;
				}
				switchCall();
				break;
			case END_CALL:
				// The peer ended the call: the calling path runs once the call is connected, the
				// callout path while it is still ringing. Any desktop notification is removed as
				// well.
				if(tag_is_calling){
					stopCallForPeerWithCalloutCalling();
				}else{
					stopCallForPeerWithCallout();
				}
				tag_is_first_in = true;
				if(tag_is_calling_to_desk){
					MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID);
					tag_is_calling_to_desk = false;
				}
				break;
			case ANSWER:
				// The timeout is cancelled before traversal starts, so it cannot hang up during a
				// slow traversal.
				destroyCallTimeoutTimer("对方接听电话");
				answerCall();
				break;
			case SHOW_TIPS:
				T.s(c, "对方不在线, 请稍后再拨...");
				break;
			case TIME_OUT:
				AnimFinish();
				break;
			case OTHER_LOGIN:
				// Another login, or a failed GetP2PPeer, ends the call as a local hang-up, including
				// notifying the peer.
				if(tag_is_calling){
					stopCallForMeWithCalling();
				}else{
					stopCallForMeWithCallout();
				}
				tag_is_first_in = true;
				if(tag_is_calling_to_desk){
					MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID);
					tag_is_calling_to_desk = false;
				}
				break;	
			case Q_U_COMPLETE:
				// The reply has the form image@name@phone, so "a@b@c" gives image a, name b and
				// phone c; the fields are stored only when all three are present. A name of
				// __not_found__ or _query_exception_ closes the screen two seconds later.
				final String result = msg.obj.toString();
				String[] temp = result.split("@");
				if(temp.length>2){
					queryHeadImg = temp[0];
					queryName = temp[1];
					queryPhone = temp[2];
				}
				
				if("__not_found__".equals(temp[1])){
					S.o("拨打的电话号不存在");
					T.s(c, "您拨打的号码不存在, 请检查!");
					new Thread(){
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(NOT_FOUND);
						};
					}.start();
				}else if("_query_exception_".equals(temp[1])){
					T.s(c, "呼叫异常!,请检查网络后重新登录!");
					new Thread(){
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(QUERY_EXCEPTION);
						};
					}.start();
				}else{
					S.o("拨打的电话号存在");
					if(tag_me_is_finish){
						S.o("拨打的电话号存在，但是已经挂断电话了，不做任何处理");
					}else{
						//首页的用户信息
						if(temp!=null&&!"null".equals(temp[0])){
							ImageLoader loader = ImageLoader.getInstance();  
							loader.displayImage(temp[0],centerImg);
							loader.displayImage(temp[0],headImg);	
						}
						if(temp[1]!=null&&!"null".equals(temp[1])){
							nameText.setText(temp[1]);
							centerTxt.setText(temp[1]);
							centerNumTxt.setVisibility(View.VISIBLE);
							centerNumTxt.setText(MasterApplication.getInstanse().getAction_number());
						}else{
							centerNumTxt.setVisibility(View.INVISIBLE);
							nameText.setText(MasterApplication.getInstanse().getAction_number());
							centerTxt.setText(MasterApplication.getInstanse().getAction_number());
						}
						// The number lookup is sent only after the user info has arrived, so the
						// dial flow starts from here.
						doGetData();
						
					}
				}
				// The user-info callback is cleared so later broadcasts of that reply are not
				// posted to this screen.
				CallBroadcast.setCalloutQueryUserinfoCallback(null);
				break;
			case 36:
				//长时间无数据
				T.s(c, "对方网络不是很好, 请稍后再拨!");
				// No media for 15 seconds ends the call through stopCallWithNoDataChange.
				stopCallWithNoDataChange();
				break;
			case 37:
				//短时间无数据
				T.s(c, "网络不是很稳定");
				break;
			case DELAY_END_CALL:
				MessageBuilderAPI builder2 = new MessageBuilderAPI();
				// Builds the end message for the dialed number from the logged-in account, wraps
				// it for that number and sends it.
				String msg2 = builder2.trim(builder2.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, getIntent().getStringExtra("phoneNum")
						, MasterApplication.getInstanse().getLogin_account()));
				msg2 = builder2.trim(builder2.buildRefuseMessageWithData(msg2, getIntent().getStringExtra("phoneNum")));
				MasterApplication.getInstanse().sendMessage(msg2);
				S.o("发送结束电话消息:"+msg2);
				break;
			case TIPS_END_SHOW:
				doEndCall();
				break;
			case NOT_FOUND:
				destroyTimers();
				AnimFinish();
				MasterApplication.getInstanse().setAction_number(null);
				Constant.setSTATE(CallState.IDLE,"CalloutNewActivity》Handler NOT_FOUND 号码不存在");
				break;
			case QUERY_EXCEPTION:
				destroyTimers();
				AnimFinish();
				MasterApplication.getInstanse().setAction_number(null);
				Constant.setSTATE(CallState.IDLE,"CalloutNewActivity》Handler QUERY_EXCEPTION 超时或查询失败");
				break;
			case CHANGE_TIME_SHOW:
				// While the app is on the desktop, each tick refreshes the notification with
				// minutes and seconds instead of the text view. During a hang-up the text shows
				// the ending message rather than the time.
				if (tag_is_calling_to_desk) {
					MasterApplication
							.getInstanse()
							.sendNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID,
									tag_is_calling,
									Constant.calloutResponse.getCanVideo()
											&& tag_local_can_video,
									null,
									Constant.calloutResponse.getDestaccount(),
									false, msg.arg1, msg.arg2, userHeadBmp);
				} else {
					if (tag_end_type == 2) {
						topTxt.setText("正在挂断...");
					} else if (tag_end_type == 3)
						topTxt.setText("通话结束.");
					else
						topTxt.setText(msg.obj.toString());
				}
				break;
			case TIMER_START:
				timeStart();
				break;
			case PUSH_OFFLINE_END:
				AnimFinish();
				break;
			case DESIGNATION_SHOW:
				findViewById(R.id.callout_after_answer_endcall_btn).setVisibility(View.VISIBLE);
				break;	
			case FIRST_HIDE:{
					changeShow();
				}
				break;
			case CLICK_ACTION:{
					changeShow();
				}
				break;
			case RESUME_DESTORE:{
					onResumeDestoreRemoteView();
				}
				break;
			case CALL_TIME_OUT:{
					// Opens the timeout dialog only when the lookup returned a real phone. It then
					// acts as a local hang-up before connection: the peer is told after one
					// second, the type is 0, and END_CALL takes the not-calling path.
					if(!TextUtils.isEmpty(queryPhone)&&!queryPhone.equals("null")){
						Intent dialogIntent = new Intent(c,DialogActivity.class);
						dialogIntent.putExtra("phone", queryPhone);
						dialogIntent.setAction("com.privirix.time.out");
						startActivity(dialogIntent);
					}
					destroyCallTimeoutTimer("CALL_TIME_OUT");
					refusePeer();
					tag_end_type = 0;
					handler.sendEmptyMessage(END_CALL);
				}
				break;
			case NET_LOWER:{
				// The slow-network label is shown or hidden only for video calls, where
				// Constant.mtype is 1.
				if(Constant.mtype == 1)
					netLowerTxt.setVisibility(View.VISIBLE);
				}
				break;
			case NET_NORMAL:
				if(Constant.mtype == 1)
					netLowerTxt.setVisibility(View.INVISIBLE);
				break;
			case OFFLINE_WHEN_HAS_P:{
					// The peer is offline, so a push request carrying the code "04", the dialed
					// number, this device's number and the video flag is broadcast, and
					// PushReceiver reports the result. A result of 408 closes the screen; any
					// other result prepares the camera the way doGet does, without sending a dial
					// message.
					Intent intentPush = new Intent("com.privirix.push.request.send");
					PushRequestParams params = new PushRequestParams("04",
							MasterApplication.getInstanse().getAction_number(),
							Constant.myPhoneNum,
							Config.CAN_VIDEO ? 1 : 0
							);
					intentPush.putExtra("params", params);
					sendBroadcast(intentPush);
					PushReceiver.setPushCallback(new ICallback() {
						@Override
						public void finish(String result) {
							if(result.equals("408")){//对方不在线
								T.s(c, "您拨打的云电话当前不在线");
								handler.sendEmptyMessage(PUSH_OFFLINE_END);
							}else{
								if(Config.CAN_VIDEO&&Constant.mtype!=-2){
									S.o(">>>>>>>>>拨打视频");
									localSurface = ViERenderer.CreateLocalRenderer(CalloutNewActivity.this);
									if(mMultimediaHelper==null){
										mMultimediaHelper = MasterApplication.getInstanse().getmMultimediaHelper();
									}
									mMultimediaHelper.SwitchCamera(10);
									int camId = mMultimediaHelper.StartCamera(cameraId);
									if(camId<0){
										T.s(c, "开启摄像头失败");
										tag_can_change_camera = false;
										cameraId = 0;
										if(mMultimediaHelper.StartCamera(cameraId)<0){
											T.s(c, "打开摄像头失败");
											tag_local_can_video=false;
										}else{
											tag_local_can_video = true;
											localLayout.addView(localSurface);
											int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
											int neededRotation = getCameraOrientation(cameraOrientation);
											mMultimediaHelper.VieSetRotation(neededRotation);
										}
									}else{
										tag_local_can_video = true;
										localLayout.addView(localSurface);
										int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
										int neededRotation = getCameraOrientation(cameraOrientation);
										mMultimediaHelper.VieSetRotation(neededRotation);
									}
								}else{
									S.o(">>>>>>>>>拨打语音");
									centerLayout.setVisibility(View.VISIBLE);
									findViewById(R.id.callout_header_layout).setVisibility(View.GONE);
								}
								if (Config.CAN_VIDEO) {
									videoLocalLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					});
				}
				break;
			case AUTO_ANSWER:{
					// The network is opened on a fresh port and the external address is fetched
					// first. This device then sends the answer message built from the callout
					// response, cancels the timeout, and continues as if answered.
					MasterApplication.getInstanse().generateLocalPort();
					MasterApplication.getInstanse().getmMultimediaHelper().OpenNetWork(Config.LOCAL_PORT);
					MasterApplication.getInstanse().getInterIp(Constant.calloutQueryBean.getBody().getRelayip(), Constant.calloutQueryBean.getBody().getBakport());
					if(!MasterApplication.getInstanse().getInterIp(Constant.calloutQueryBean.getBody().getRelayip(), Constant.calloutQueryBean.getBody().getRelayport())){
						S.o(">>>AUTO_ANSWER,获取外网地址失败!>>");
					}else{
						S.o(">>推送自动接听>>>");
						String localIP = IPUtil.getLocalIP(c);
						int localPort = Config.LOCAL_PORT;
						MessageBuilderAPI mBuilder = new MessageBuilderAPI();
						String m  = mBuilder.trim(mBuilder.buildAnswerMessage(Constant.calloutResponse.getSrcaccount(),
								Constant.calloutResponse.getDestaccount(), 
								Constant.calloutResponse.getRelayip(), Constant.calloutResponse.getRelayport(),
								Constant.mInterAddr.getInterIP(), Constant.mInterAddr.getInterport(), 
								localIP,localPort,tag_local_can_video,Constant.calloutResponse.getSrcssid(), Constant.calloutResponse.getDestssid()));
						m = mBuilder.trim(mBuilder.buildAnswerMessageWithData(m, Constant.calloutResponse.getDestaccount()));
						MasterApplication.getInstanse().sendMessage(m);
						destroyCallTimeoutTimer("推送自动接听");
						mMultimediaHelper = MasterApplication.getInstanse().getmMultimediaHelper();
						sendPlayMusic();
						Constant.setSTATE(CallState.DIALED_CALLOUT_BUSY,">>>自动接听>>");
						// Marks the lookup as done so that a hang-up from here on notifies the
						// peer.
						tag_is_query_complete = true;
						answerCall();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly. It asks for confirmation, and confirming hangs up as a local
		// hang-up. The dialog is not cancelable, so only its buttons close it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MasterDialog dialog = new MasterDialog.Builder(this)
					.setMessage(
							Config.CAN_VIDEO&&tag_local_can_video?"确定退出视频通话?":"确定退出语音通话?")
					.setTitle(Config.CAN_VIDEO&&tag_local_can_video?"退出视频通话":"退出语音通话")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (tag_is_calling) {
										stopCallForMeWithCalling();
									} else {
										stopCallForMeWithCallout();
									}
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		S.o("CalloutNewActivity onPause");
		super.onPause();
		// The sensor is stopped only during a connected call, and onResume registers it again
		// under the same condition.
		if(tag_is_calling)
			sensorManager.unregisterListener(sensorEventListener);
	}
	
	@Override
	protected void onResume() {
		S.o("CalloutNewActivity onResume");
		super.onResume();
		// The first resume after creation is skipped. Later resumes after Home restart the local
		// preview and camera, remove the desktop notification and, after 500 milliseconds, try to
		// rebuild the remote view.
		if(tag_is_first_in){
			tag_is_first_in=false;
		}else{
			 if(Config.CAN_VIDEO&&tag_local_can_video&&tag_is_calling_to_desk){
				 removeLocalSurfaceView();
				 localSurface = ViERenderer.CreateLocalRenderer(this);
				 // Only a connected call puts the preview on top and reconnects capture; while the
				 // call is still ringing, only the preview is restored.
				 if(tag_is_calling){
					 localSurface.setZOrderOnTop(true);
				 }
				 localLayout.addView(localSurface);
				 int iResult = mMultimediaHelper.StartCamera(cameraId);
				if(iResult<0){
					T.s(c, "onResume开启摄像头失败-->"+cameraId);
					return;
				}else{
					int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
					int neededRotation = getCameraOrientation(cameraOrientation);
					mMultimediaHelper.VieSetRotation(neededRotation);	
					if(tag_is_calling)
						mMultimediaHelper.ConnectCaptureDevice();
				}
			 }
			 if(tag_is_calling_to_desk){
				MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_CALLOUT_TO_DESKTOP_ID);
				tag_is_calling_to_desk=false;
			 }
			 // While the call is still ringing, the Home flag is cleared, since startVideoCall
			 // will now build the remote view itself.
			 if(!tag_is_calling){
				tag_tap_home_key_in_no_p2p_finish = false;
			 }
			 new Thread(){
				 public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(RESUME_DESTORE);
				};
			}.start();
			
		}
		 if(mWakeLock == null){
			 PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			 mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Master");
			 mWakeLock.acquire();
		 }
		if(!tag_is_first_in&&tag_is_calling&&sensorManager!=null){
			sensorManager.registerListener(sensorEventListener,proximitySensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	private class MasterSensorEventListener implements SensorEventListener{
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Values above 0 mean nothing is close, so the controls for the active call type are
			// shown; a reading of 0 hides them while the phone is at the head.
			if(event.sensor.getType()== Sensor.TYPE_PROXIMITY && !tag_is_first_in&&tag_is_calling){
				if(event.values[0]>0.0f){
					if(tag_out_type){
						findViewById(R.id.callout_video_answer_layout).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.callout_voice_answer_layout).setVisibility(View.VISIBLE);
					}
					S.o("离开头部");
				}else{
					if(tag_out_type){
						findViewById(R.id.callout_video_answer_layout).setVisibility(View.GONE);
					}else{
						findViewById(R.id.callout_voice_answer_layout).setVisibility(View.GONE);
					}
					S.o("靠近头部");
				}
			}			
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	/**
	 * Runs 500 ms after a later resume. It rebuilds the remote view only when Home was pressed
	 * before P2P finished and the call has since been answered, and only while no remote view exists
	 * and no hang-up has set tag_is_first_in again.
	 */
	private void onResumeDestoreRemoteView(){
		if(tag_tap_home_key_in_no_p2p_finish&&tag_is_calling&&remoteSurface==null&&!tag_is_first_in){
			//获取接通界面底部布局的高度，用来做收缩动画
			ViewTreeObserver vtoAfterAnswer = afterAnswerLayout.getViewTreeObserver();
			// Repeats the animation setup and remote renderer that startVideoCall skipped,
			// including the three-second FIRST_HIDE.
			vtoAfterAnswer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int callingHeadHeight = afterAnswerLayout.getHeight();
					afterAnswerCloseAnim = new ExpandAnimation(afterAnswerLayout,callingHeadHeight,1);
					afterAnswerShowAnim = new ExpandAnimation(afterAnswerLayout,1, callingHeadHeight);
					afterAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			
			videoLocalLayout.setVisibility(View.VISIBLE);
			
			 remoteSurface = ViERenderer.CreateRenderer(this, true);
			 remoteSurface.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(1==event.getAction())
							handler.sendEmptyMessage(CLICK_ACTION);
						return true;
					}
				});
			 if (remoteSurface == null || localSurface == null) {
				 T.s(c, "创建远端图像失败");
			 }
			 remoteLayout.addView(remoteSurface);
			 int VieConnectStatus = mMultimediaHelper.VieAddRemoteRender(remoteSurface, 0, 0, 0, 1, 1);
			 if(VieConnectStatus<0){
				 S.o("添加远端显示失败");
			 }else{
				 S.o("添加远端显示成功");
			 }
			firstHideTimer.schedule(firstHideTask, 3000);
		}
	}
	@Override
	protected void onDestroy() {
		S.o("CalloutNewActivity onDestroy");
		super.onDestroy();
		// Cancels any timer that is still running; after a normal hang-up destroyTimers has
		// already run and finds every timer null.
		destroyTimers();
		if(mWakeLock != null){
			// Releases the wake lock taken in initWidget or onResume.
			mWakeLock.release();
			mWakeLock = null;
		}
		if(TAG_P2P_STATUS.equalsIgnoreCase("start")){
			Intent i = new Intent("com.almetor.play.p2pstop");
			sendBroadcast(i);
		}
		// The receiver is unregistered here only when stopCallCommonOperation has not already done
		// it.
		if(innerReceiver!=null){
			unregisterReceiver(innerReceiver);
			innerReceiver = null;
		}
		// sensorManager is set only once initWidget has taken the call state. A screen that closed
		// at once because another call was active leaves that call's state and music alone.
		if(sensorManager!=null){
			sensorManager.unregisterListener(sensorEventListener);
			sendStopMusic();
			// Ends in IDLE, whichever path closed the screen.
			Constant.setSTATE(CallState.IDLE,"呼出界面销毁时设置为空闲");
		}
	}
	
}
