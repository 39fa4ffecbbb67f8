/*
 * Runs the screen for one incoming voice or video call, from ringing through NAT hole punching and
 * media to hang-up. getData starts the camera, shows the caller and arms a 46-second no-answer
 * timeout. Answering runs through answerCall, a 100 ms delay, checkAnswer, a background GetP2PPeer
 * thread and then switchCall, which starts video or voice media and the per-second timers. Timer
 * tasks and worker threads post numbered messages to one Handler, which does the screen work and
 * most of the teardown on the main thread. Each end path leads to stopCallCommonOperation, which
 * logs the call, cancels the timers, shows an end text and finishes the screen two seconds later.
 */
package com.privirix.master;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderex.AVInterfaceAPI;
import com.cyderex.P2PPeerParameters;
import com.cyderex.TVideoConfigInfo;
import com.cyderex.TVoeConfigInfo;
import com.cyderex.VoEControlParameters;
import com.privirix.delegate.ICallLogStateDelegate;
import com.privirix.delegate.ICallback;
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
 * Receives remote hang-up and other-login notices through finish(String). As a touch listener, it
 * disables the other pre-answer buttons while one of them is held down.
 */
@SuppressLint("NewApi")
public class IncomingNewActivity extends BaseActivity implements ICallback, View.OnTouchListener {

    /**
     * localSurface is the local camera preview. It is removed and recreated each time the camera
     * restarts. Both surfaces are detached from their layouts and nulled when media stops.
     */
    private SurfaceView localSurface, remoteSurface;
    /**
     * Set only when the screen is opened by the locked-answer action. stopCallCommonOperation
     * re-enables the keyguard from a background thread one second after the call ends.
     */
    private KeyguardManager.KeyguardLock kl;
    private RelativeLayout localLayout, remoteLayout;
    /**
     * Taken from the application in initWidget. It stays null if the screen finishes at once
     * because no action number is set.
     */
    public AVInterfaceAPI mMultimediaHelper;
    private ICallLogStateDelegate callDelegate;// 通话历史记录数据回调代理
    /**
     * Built on the hole-punching thread in checkAnswer and passed to GetP2PPeer. startVideoCall
     * and startVoiceCall read its address flags only after message 35 has arrived on the main
     * thread.
     */
    private P2PPeerParameters p2pParm;
    private IntentFilter filter;
    private InnerReceiver innerReceiver;
    /**
     * Acquired in initWidget and released in onDestroy, so the screen wakes and stays bright for
     * the whole life of the screen.
     */
    private PowerManager.WakeLock wl;
    /**
     * Message codes for handler. The switch also uses the bare literals 34, 35, 36, 37 and 112, so
     * a new code must not reuse any of these values.
     */
    private final int END_CALL = 0xa2;// 结束通话
    private final int TIMER_START = 0xfa02;// 一切就绪，计时开始
    private final int CHANGE_TIME_SHOW = 0xfa01;// 显示通话时间
    private final int FIRST_HIDE = 0xfa04;// 3秒后隐藏控制界面
    private final int CLICK_ACTION = 0xfa05;// 点击屏幕，显示或隐藏控制界面
    private final int OTHER_LOGIN = 0xA6;// 异地登录
    private final int LOAD_HEAD_FINISH = 0xA7;// 加载头像完成
    private final int Q_U_COMPLETE = 0xA8;// 查询用户完成
    private final int DELAY_DONE = 0xA9;// 延时结束
    private final int CALL_TIME_OUT = 0x0a10;// 呼叫超时：46秒未接听
    private final int TIPS_END_SHOW = 0xfa09;// 提示消息显示后，延时2秒结束界面
    private final int NET_LOWER = 0xfa13;// 网络过慢
    private final int NET_NORMAL = 0xfa14;// 网络恢复正常

    // p2p穿透期间定时发送心跳数据
    private Timer p2pTimer = new Timer();
    /**
     * Keeps the relay path open while hole punching runs. Message 34 schedules it every 10 s after
     * a 10 s delay, and message 35 or destroyTimers stops it. data.length() equals the byte count
     * here because the string is ASCII.
     */
    private TimerTask p2pTask = new TimerTask() {
        @Override
        public void run() {
            S.oo("p2p穿透之前的心跳信息");
            String data = "0xff";
            // The state is read on each tick, so the target relay follows the current call
            // direction. In any state other than the two busy ones, nothing is sent.
            if (Constant.getSTATE() == CallState.DIALED_CALLOUT_BUSY) {
                MasterApplication.getInstanse().getmMultimediaHelper()
                        .SendUserData(data.getBytes(), data.length(), Constant.calloutResponse.getRelayip(),
                                Constant.calloutResponse.getRelayport());
            } else if (Constant.getSTATE() == CallState.DIALED_INCOMING_BUSY) {
                MasterApplication.getInstanse().getmMultimediaHelper()
                        .SendUserData(data.getBytes(), data.length(), Constant.incomingResponse.getRelayip(),
                                Constant.incomingResponse.getRelayport());
            }
        }
    };

    // view
    private RelativeLayout afterAnswerLayout;
    private LinearLayout localLeftLayout;// 左边的TextView
    private RelativeLayout videoLocalLayout;
    private ImageView centerImg;
    private RelativeLayout centerLayout;
    private RelativeLayout headerLayout;
    private TextView topTxt, centerTxt, centerNetTipsTxt, netLowerTxt;
    private ImageButton changeCamBtn;
    private TextView closeCameraTxt, hideLocalTxt, loudSpeakerTxt, muteTxt;// 关闭视频，隐藏本地,免提,声音开关
    private TextView voiceLoudSpeakerTxt;// 语音通话的免提,声音开关
    private TextView voiceMuteTxt;

    private ExpandAnimation afterAnswerCloseAnim, afterAnswerShowAnim, headerCloseAnim, headerShowAnim;

    /**
     * Read from the launching intent in getData, where it decides whether the call is answered
     * straight from the lock screen.
     */
    private String action;// 启动界面的action
    /**
     * Camera 1 is tried first. getData falls back to 0 when 1 fails, and the switch button toggles
     * between the two values.
     */
    private int cameraId = 1;// 当前摄像头
    /**
     * minute and second are advanced only by task on the timer thread. The handler shows them each
     * second, and stopCallCommonOperation reports them as the call length.
     */
    private int minute = 0;
    private int second = 0;
    /**
     * Set to true by the hole-punching thread just before it posts message 35. The stop routines
     * read it to decide whether StopDetect must abort a punch still in progress, and the home-key
     * receiver reads it to choose the notification form.
     */
    private AtomicBoolean p2pIsFinish = new AtomicBoolean();
    /**
     * A sliding window of the last five one-second samples of incoming media data size. taskData
     * uses it to judge network speed.
     */
    private LinkedList<Integer> netSpeed = new LinkedList<Integer>();
    private int custom_close = -1; // 主动挂断(1) 对方挂断(0)
    /**
     * 0 means the local side refused before answering, 1 the peer ended before answering, 2 the
     * local side hung up during the call, and 3 the peer hung up during the call. At -1,
     * showEndTips leaves the top text unchanged.
     */
    private int tag_end_type = -1; // 结束的类型，见showEndTips
    /**
     * Moves from "normal" to "start" when hole punching begins, and to "end" once GetP2PPeer
     * returns without a nonzero result. onDestroy uses "start" to stop the punching sound.
     */
    private String TAG_P2P_STATUS = "normal";

    // 计时器
    Timer timer = new Timer();
    /**
     * Counts call time once a second from TIMER_START. For example, with minute 1 and second 59,
     * the next tick makes second 60, which rolls over to minute 2 and second 0.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            second++;
            if (second >= 60) {
                minute++;
                second = 0;
            }
            String time = TimeUtil.fillBit(minute) + ":" + TimeUtil.fillBit(second);
            // arg1 and arg2 carry the raw counters for the desktop notification, and obj carries
            // the text for topTxt.
            handler.sendMessage(handler.obtainMessage(CHANGE_TIME_SHOW, minute, second, time));
        }
    };

    /**
     * Scheduled for 46000 ms in getData. answerCall cancels and nulls it, so the timeout only
     * fires while the call is still ringing.
     */
    private Timer timerCallTimeout = new Timer();
    private TimerTask taskCallTimeout = new TimerTask() {
        public void run() {
            S.o("呼出超时");
            handler.sendEmptyMessage(CALL_TIME_OUT);
        }
    };

    /**
     * Counts consecutive one-second samples with no media data. Any sample with data resets it to
     * zero.
     */
    private int nodata_count = 0;// 无数据计数器
    Timer timerData = new Timer();
    /**
     * Runs once a second after TIMER_START. It samples GetTopMediaDataSize, updates the
     * five-sample speed window, and escalates a long run of empty samples into a warning and then
     * a hang-up.
     */
    TimerTask taskData = new TimerTask() {
        public void run() {
            int count = mMultimediaHelper.GetTopMediaDataSize();
            if (count <= 0) {
                nodata_count++;
            } else {
                nodata_count = 0;
            }
            // The first five ticks only fill the window, so the first speed verdict comes on the
            // sixth tick. From then on, each tick drops the oldest sample, adds the newest and
            // judges the sum of all five.
            if (netSpeed.size() >= 5) {
                netSpeed.removeFirst();
                netSpeed.add(count);
                int sum = 0;
                for (Integer temp : netSpeed) {
                    sum += temp;
                }
                // Integer average of the five samples. For example, 8000, 12000, 9000, 7000 and
                // 11000 sum to 47000, and 47000 / 5 = 9400, which is below 10000, so NET_LOWER is
                // posted.
                if ((sum / 5) < 10000) {
                    S.o(">>>网络过慢>>");
                    handler.sendEmptyMessage(NET_LOWER);
                } else {
                    S.o(">>>网络恢复正常>>");
                    handler.sendEmptyMessage(NET_NORMAL);
                }
            } else {
                netSpeed.add(count);
            }

            // An equality test, so the unstable-network notice (37) fires once per run of empty
            // samples. The hang-up message 36 below is sent again on every tick from the fifteenth
            // on, until teardown cancels timerData.
            if (nodata_count == 10) {
                S.o(">>>10秒无数据>>");
                handler.sendEmptyMessage(37);
            }

            if (nodata_count >= 15) {
                S.o(">>>15秒无数据,挂电话>>");
                handler.sendEmptyMessage(36);
            }
            S.o("Incoming接收数据>>>>>>>>>>>>>>>>>>>>>>" + count);
        }
    };

    /**
     * Created with the no-argument constructor during construction of the screen, so it runs on
     * the main looper. It handles messages one at a time in posting order, which serializes UI
     * updates coming from the timer and worker threads.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by stopCallCommonOperation just before TIPS_END_SHOW is posted with a
                // 2000 ms delay. The end text is therefore visible for about two seconds.
                case 112:
                    // 显示结束的提示信息
                    showEndTips();
                    break;
                case TIPS_END_SHOW:
                    // 提示信息显示完毕，结束界面
                    doEndCall();
                    break;
                case Q_U_COMPLETE:
                    // The query callback delivers '@'-separated text whose first field is handed
                    // to ImageLoader as the image source. For example, "a.png@Ann" loads "a.png".
                    // A first field of the literal string "null" leaves the default image in
                    // place.
                    String[] temp = msg.obj.toString().split("@");
                    if (temp != null && !"null".equals(temp[0])) {
                        ImageLoader loader = ImageLoader.getInstance();
                        loader.displayImage(temp[0], centerImg);
                    }
                    break;
                case CLICK_ACTION:
                    // 点击视频区域，显示或者隐藏控制界面
                    changeShow();
                    break;
                case NET_LOWER:
                    // Constant.mtype is set to 1 by switchCall only for video calls, so voice
                    // calls never show the slow-network label.
                    if (Constant.mtype == 1) {
                        netLowerTxt.setVisibility(View.VISIBLE);
                    }
                    break;
                case NET_NORMAL:
                    if (Constant.mtype == 1) {
                        netLowerTxt.setVisibility(View.INVISIBLE);
                    }
                    break;
                case CALL_TIME_OUT:
                    // 呼叫超时，46秒未接听
                    Intent i = new Intent("com.almetor.stopmusic");
                    sendBroadcast(i);
                    handler.sendEmptyMessage(END_CALL);
                    break;
                case END_CALL:
                    // 对方挂断或呼叫超时
                    if (tag_is_calling) {
                        stopCallForPeerWithIncomingCalling();
                    } else {
                        stopCallForPeerWithIncoming();
                    }
                    // With tag_is_first_in true again, a later onResume skips the camera restart,
                    // and the proximity listener ignores events.
                    tag_is_first_in = true;
                    if (tag_is_calling_to_desk) {
                        MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
                        tag_is_calling_to_desk = false;
                    }
                    break;
                case 36:    // 长时间无数据，挂断电话
                    // Ends the call locally after 15 seconds without data. No hang-up message is
                    // sent to the peer on this path.
                    stopCallWithNoDataChange();
                    break;
                case 37:    //网络不是很稳定
                    T.s(c, "网络不是很稳定");
                    break;
                // Message 34 is posted from the p2p thread in checkAnswer. If either side has already
                // hung up, neither the heartbeat nor the p2pstart broadcast starts.
                case 34:
                    // 开始穿透，启动心跳
                    if (!tag_peer_end_call && !tag_me_finish) {
                        // p2pTimer is null once message 35 or destroyTimers has run. The null
                        // check keeps a late message 34 from scheduling on a discarded timer.
                        if (p2pTimer != null) {
                            p2pTimer.schedule(p2pTask, 10000, 10000);
                        }
                        Intent startIntent = new Intent("com.almetor.play.p2pstart");
                        sendBroadcast(startIntent);
                    }
                    break;
                // Message 35 is posted only after GetP2PPeer returns and p2pIsFinish is set. It is
                // ignored when either side has already ended the call, so switchCall never runs for
                // a finished call.
                case 35:
                    // 穿透结束，开始通话
                    if (!tag_peer_end_call && !tag_me_finish) {
                        // answerCall hid this end-call button. It comes back only when the media
                        // path is ready.
                        findViewById(R.id.incoming_after_answer_endcall_btn).setVisibility(View.VISIBLE);
                        Intent stopIntent = new Intent("com.almetor.play.p2pstop");
                        sendBroadcast(stopIntent);
                        S.o("结束p2pTimer");
                        if (p2pTimer != null) {
                            // Cancelling and nulling the timer here stops the heartbeat.
                            // destroyTimers then skips it, because it only touches p2pTimer when
                            // the field is non-null.
                            p2pTimer.cancel();
                            p2pTimer = null;
                        }
                        switchCall();
                    }
                    break;
                case FIRST_HIDE:
                    // 3秒后隐藏控制界面
                    changeShow();
                    break;
                case CHANGE_TIME_SHOW:
                    // 显示通话时间
                    if (tag_is_calling_to_desk) {
                        MasterApplication.getInstanse()
                                .sendNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID, tag_is_calling,
                                        Constant.incomingResponse.getCanVideo() && tag_local_can_video,
                                        Config.incoming_user_name, Constant.incomingResponse.getDestaccount(), true,
                                        msg.arg1, msg.arg2, userHeadBmp);
                    } else {
                        topTxt.setText(msg.obj.toString());
                    }
                    break;
                case TIMER_START:
                    // Both start paths post this message. Teardown nulls the timers, so a
                    // TIMER_START handled after the call has ended schedules nothing.
                    if (timer != null) {
                        timer.schedule(task, 1000, 1000);
                    }
                    if (timerData != null) {
                        timerData.schedule(taskData, 1000, 1000);
                    }
                    break;
                // A login elsewhere, or a failed GetP2PPeer, ends the call as if the local side had
                // hung up, so the end message is sent to the peer.
                case OTHER_LOGIN:
                    // finish("other_login") does not set tag_me_finish itself, so it is set here.
                    // That makes later end notices from the peer see the call as already ended by
                    // the local side.
                    tag_me_finish = true;
                    if (tag_is_calling) {
                        stopCallForMeWithIncomingCalling();
                    } else {
                        stopCallForMeWithIncoming();
                    }
                    tag_is_first_in = true;
                    if (tag_is_calling_to_desk) {
                        MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
                        tag_is_calling_to_desk = false;
                    }
                    break;
                case DELAY_DONE:
                    // 延时结束，发送接听消息并开始穿透
                    checkAnswer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Becomes true in answerCall and is never reset. It selects the answered-call stop routines
     * and gates the sensor and camera work in onPause and onResume.
     */
    private boolean tag_is_calling = false; // 是否已接听
    /**
     * Starts false. getData sets it to whether a camera opened, and answerCall then overwrites it
     * with whether the call is answered with video.
     */
    private boolean tag_local_can_video = false; //本地摄像头是否可用
    private boolean tag_is_function_show = true;// 控制界面是否显示,接听后才有用
    /**
     * Set by the home-key receiver. While true, call time goes to the notification instead of the
     * screen, and each end path cancels that notification.
     */
    private boolean tag_is_calling_to_desk = false; // 界面是否隐藏
    private boolean tag_can_change_camera = true; //是否可以切换摄像头
    /**
     * True until the first onResume. It is set back to true when a call ends, which stops camera
     * restarts and proximity handling after teardown.
     */
    private boolean tag_is_first_in = true; // 判断第一次进入，还是回到前台.
    private boolean tag_is_locked_to_answer = false;// 是否是锁屏接听
    /**
     * tag_me_finish marks that the local side has started ending the call, and tag_peer_end_call
     * marks that the peer's end notice arrived. Checking them keeps both sides from running
     * teardown for the same call twice.
     */
    private boolean tag_me_finish = false;
    private boolean tag_peer_end_call = false;
    private Bitmap userHeadBmp = null;
    private boolean tag_is_locked_2_answer = false; // 从锁屏界面接听
    private Sensor proximitySensor;// 传感器
    private SensorManager sensorManager;
    private MasterSensorEventListener sensorEventListener = new MasterSensorEventListener();

    // 功能按钮逻辑判断
    private boolean is_close_camera = false; // 关闭摄像头
    private boolean is_hide_local = false; // 隐藏本地界面
    private boolean is_loudspeaker = false; // 开启免提
    private boolean is_mute = false; // 开启声音
    private boolean is_change_camera = false; // 切换摄像头

    @Override
    public void initWidget() {
        // With no action number there is no call to show. The screen finishes before any field is
        // set, and getData repeats the same check so it also does nothing.
        if (MasterApplication.getInstanse().getAction_number() == null) {
            S.o("MasterApplication.getInstanse().getAction_number() is null");
            AnimFinish();
        } else {
            mMultimediaHelper = MasterApplication.getInstanse().getmMultimediaHelper();
            // 防止锁屏
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the call arrives, and
            // SCREEN_BRIGHT_WAKE_LOCK keeps it bright until onDestroy releases the lock.
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire();
            findViewById(R.id.incoming_voice_answer_btn).setOnClickListener(this);
            findViewById(R.id.incoming_answer_btn).setOnClickListener(this);
            findViewById(R.id.incoming_endcall_btn).setOnClickListener(this);
            localLayout = (RelativeLayout) findViewById(R.id.video_local);
            remoteLayout = (RelativeLayout) findViewById(R.id.video_remote);
            // 设置远程视频窗口大小，按比例缩放
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Config.SCREEN_WIDTH, Config.SCREEN_WIDTH * 176 / 144);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            remoteLayout.setLayoutParams(params);

            afterAnswerLayout = (RelativeLayout) findViewById(R.id.incoming_video_answer_layout);
            videoLocalLayout = (RelativeLayout) findViewById(R.id.video_local_layout);
            localLeftLayout = (LinearLayout) findViewById(R.id.incoming_local_left_layout);
            localLeftLayout.setVisibility(View.GONE);
            centerLayout = (RelativeLayout) findViewById(R.id.center_layout);
            headerLayout = (RelativeLayout) findViewById(R.id.incoming_new_head_layout);


            // 设置子布局动画效果
            ViewTreeObserver vtoHeader = headerLayout.getViewTreeObserver();
            // The header height is only known after layout. The listener builds the collapse and
            // expand animations from that height once, then removes itself so later layouts do not
            // rebuild them.
            vtoHeader.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int callingHeadHeight = headerLayout.getHeight();
                    headerCloseAnim = new ExpandAnimation(headerLayout, callingHeadHeight, 1);
                    headerShowAnim = new ExpandAnimation(headerLayout, 1, callingHeadHeight);
                    headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

            topTxt = (TextView) findViewById(R.id.top_txt);
            centerImg = (ImageView) findViewById(R.id.center_img);
            centerTxt = (TextView) findViewById(R.id.center_txt);
            centerNetTipsTxt = (TextView) findViewById(R.id.center_network_tips_txt); //GPRS网络提示
            netLowerTxt = (TextView) findViewById(R.id.net_lower_txt); // 网速过慢提示
            changeCamBtn = (ImageButton) findViewById(R.id.incoming_new_head_camera_change_imgbtn);
            changeCamBtn.setOnClickListener(this);


            // Handles a hang-up notice registered through MessageDispatch. It always takes the
            // not-answered stop route and is ignored once the local side has begun ending the
            // call.
            MessageDispatch.setIncomingCallback(new ICallback() {

                @Override
                public void finish(String msg) {// 对方挂断
                    if (!tag_me_finish) {
                        stopCallForPeerWithIncoming();
                    }
                }
            });
            findViewById(R.id.incoming_after_answer_endcall_btn).setOnClickListener(this);
            findViewById(R.id.incoming_close_camera_layout).setOnClickListener(this);
            findViewById(R.id.incoming_hide_layout).setOnClickListener(this);
            findViewById(R.id.incoming_loudspeaker_layout).setOnClickListener(this);
            findViewById(R.id.incoming_mute_layout).setOnClickListener(this);
            findViewById(R.id.endcall_btn).setOnClickListener(this);
            findViewById(R.id.incoming_voice_mute_layout).setOnClickListener(this);
            findViewById(R.id.incoming_voice_loudspeaker_layout).setOnClickListener(this);
            // 功能按钮
            closeCameraTxt = (TextView) findViewById(R.id.incoming_close_camera_txt);
            hideLocalTxt = (TextView) findViewById(R.id.incoming_hide_txt);
            loudSpeakerTxt = (TextView) findViewById(R.id.incoming_loudspeaker_txt);
            muteTxt = (TextView) findViewById(R.id.incoming_mute_txt);
            voiceMuteTxt = (TextView) findViewById(R.id.incoming_voice_mute_txt);
            voiceLoudSpeakerTxt = (TextView) findViewById(R.id.incoming_voice_loudspeaker_txt);

            innerReceiver = new InnerReceiver();
            // Listens for the system-dialog close broadcast, which carries the home-key reason
            // that InnerReceiver turns into the desktop notification.
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(innerReceiver, filter);

            // Registers this screen so that a login from elsewhere reaches finish("other_login").
            MasterApplication.getInstanse().setCallingOtherLogin(this);//异地登录刷新接口
            // Only the four answer and end buttons get the touch listener, so holding one of them
            // disables the others.
            findViewById(R.id.incoming_answer_btn).setOnTouchListener(this);
            findViewById(R.id.incoming_endcall_btn).setOnTouchListener(this);
            findViewById(R.id.incoming_voice_answer_btn).setOnTouchListener(this);
            findViewById(R.id.incoming_voiceincoming_answer_btn).setOnTouchListener(this);
            // Shows the mobile-data notice when the connection type string equals "mobile".
            if (NetworkUtil.getConnectType(this).equals("mobile")) {
                centerNetTipsTxt.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void getData(Bundle savedInstanceState) {
        if (MasterApplication.getInstanse().getAction_number() == null) {
            AnimFinish();
        } else {
            // 46秒未接听提示
            timerCallTimeout.schedule(taskCallTimeout, 46000);
            // 查询用户
            Intent queryIntent = new Intent("com.privirix.queryuser.info");
            queryIntent.putExtra("itel", Constant.incomingResponse.getDestaccount());
            sendBroadcast(queryIntent);
            CallBroadcast.setCalloutQueryUserinfoCallback(new ICallback() {
                public void finish(String loadimgPathAndNickName) {
                    handler.sendMessage(handler.obtainMessage(Q_U_COMPLETE, loadimgPathAndNickName));
                }
            });

            // The camera is opened while the call is still ringing, only when the caller offers
            // video. Failure decides tag_local_can_video and whether the camera may be switched
            // later.
            if (Constant.incomingResponse.getCanVideo()) {
                localSurface = ViERenderer.CreateLocalRenderer(this);
                localSurface.setZOrderOnTop(true);// 置顶显示视频
                localLayout.addView(localSurface);
                mMultimediaHelper.SwitchCamera(10);
                int camId = mMultimediaHelper.StartCamera(cameraId);
                // A negative result means the camera did not open. The code then falls back to
                // camera 0 and turns off switching, because only one camera is known to work.
                if (camId < 0) {
                    T.s(c, "打开前置摄像头失败");
                    tag_can_change_camera = false;// 不允许切换
                    cameraId = 0;
                    camId = mMultimediaHelper.StartCamera(cameraId);
                    if (camId < 0) {
                        T.s(c, "打开摄像头失败");
                        tag_local_can_video = false; // 本地视频服务不可用
                        // With no working camera the voice-answer button is hidden. The
                        // video-answer button remains, and its click then answers with
                        // tag_local_can_video false, which gives a voice call.
                        findViewById(R.id.incoming_voice_answer_btn).setVisibility(View.GONE);
                    } else {
                        tag_local_can_video = true;
                        int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
                        int neededRotation = getCameraOrientation(cameraOrientation);
                        mMultimediaHelper.VieSetRotation(neededRotation);
                    }
                } else {
                    tag_local_can_video = true;
                    int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
                    int neededRotation = getCameraOrientation(cameraOrientation);
                    mMultimediaHelper.VieSetRotation(neededRotation);
                }
            } else {
                // For a voice-only offer, the video controls are hidden and the separate
                // voice-incoming answer button is shown and wired to onClick.
                findViewById(R.id.incoming_after_answer_endcall_btn).setVisibility(View.GONE);
                findViewById(R.id.incoming_video_answer_head_layout).setVisibility(View.GONE);
                findViewById(R.id.incoming_voiceincoming_answer_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.incoming_voiceincoming_answer_btn).setOnClickListener(this);
            }
            String temp = "";
            if (Constant.incomingResponse.getCanVideo()) {
                temp = "视频";
            } else {
                temp = "语音";
            }
            topTxt.setText("iTel " + temp + "来电.");
            // 加载界面信息
            if (!(Config.incoming_user_name == null || "null".equals(Config.incoming_user_name))) {
                centerTxt.setText(Config.incoming_user_name);
            } else {
                centerTxt.setText(Constant.incomingResponse.getDestaccount());
            }
            action = getIntent().getAction();
            // When opened from the lock screen with the locked-answer action, the keyguard is
            // disabled and the call is answered at once. Video is used only if the intent's
            // can_video extra is true, a camera opened and the caller offers video.
            if (!TextUtils.isEmpty(action) && action.equals("com.privirix.locked.answer")) {
                tag_is_locked_2_answer = true;
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                kl = km.newKeyguardLock("unLock");
                kl.disableKeyguard(); // 解锁屏幕
            }
            if (tag_is_locked_2_answer) {
                boolean can_video = getIntent().getBooleanExtra("can_video", false);
                if (can_video) {
                    answerCall((tag_local_can_video && Constant.incomingResponse.getCanVideo()) ? true : false);
                } else {
                    answerCall(false);
                }
            }
        }
    }

    /**
     * tag_is_function_show starts true, so the first call, made by FIRST_HIDE 3 s into a video
     * call, collapses the controls. Each tap on the remote view then flips them.
     */
    private void changeShow() {
        tag_is_function_show = !tag_is_function_show;
        if (tag_is_function_show) {
            afterAnswerLayout.startAnimation(afterAnswerShowAnim);
            headerLayout.startAnimation(headerShowAnim);
        } else {
            afterAnswerLayout.startAnimation(afterAnswerCloseAnim);
            headerLayout.startAnimation(headerCloseAnim);
        }
    }

    // 穿透结束后注册距离感应器，开始视频或语音通话
    private void switchCall() {
        // The proximity sensor is registered only once media starts. onPause unregisters it and
        // onResume registers it again while the call lasts.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        topTxt.setText("");
        topTxt.setVisibility(View.VISIBLE);
        topTxt.setGravity(Gravity.LEFT);
        topTxt.setPadding(15, 0, 0, 0);
        topTxt.setTextSize(18);
        if (tag_local_can_video) { // 视频通话
            // Constant.mtype is global state that NET_LOWER and NET_NORMAL read to decide whether
            // to show the slow-network label.
            Constant.mtype = 1;
            S.o("视频通话 mtype=> " + Constant.mtype + "tag_local_can_video:" + tag_local_can_video);
            findViewById(R.id.incoming_after_answer_function_layout).setVisibility(View.VISIBLE);
            startVideoCall();
        } else { // 语音通话
            Constant.mtype = 0;
            S.o("语音通话 mtype=> " + Constant.mtype + "tag_local_can_video:" + tag_local_can_video);
            remoteLayout.setVisibility(View.GONE);
            localLayout.setVisibility(View.GONE);
            findViewById(R.id.incoming_voice_answer_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.incoming_video_answer_head_layout).setVisibility(View.GONE);
            findViewById(R.id.incoming_video_answer_layout).setVisibility(View.GONE);
            startVoiceCall();
        }

    }

    /**
     * Starts video media toward the first usable peer address, attaches the remote renderer, and
     * schedules the 3 s control hide and the call timers. It always returns 0.
     */
    public int startVideoCall() {
        // Video calls start on the loudspeaker. Setting is_loudspeaker first keeps the first
        // toggle in onClick in step with the button image.
        is_loudspeaker = true;
        loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
        setLoudSpeaker();
        centerLayout.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        // The bottom control height is only known after layout. The animations for changeShow are
        // built on the first layout pass, and the listener then removes itself.
        ViewTreeObserver vtoAfterAnswer = afterAnswerLayout.getViewTreeObserver();
        vtoAfterAnswer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int callingHeadHeight = afterAnswerLayout.getHeight();
                afterAnswerCloseAnim = new ExpandAnimation(afterAnswerLayout, callingHeadHeight, 1);
                afterAnswerShowAnim = new ExpandAnimation(afterAnswerLayout, 1, callingHeadHeight);
                afterAnswerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        videoLocalLayout.setVisibility(View.VISIBLE);
        TVideoConfigInfo pVieConfig = new TVideoConfigInfo();
        // 144 wide by 176 high matches the shape of the remote view set up in initWidget.
        pVieConfig.setHeight(176);
        pVieConfig.setWidth(144);
        pVieConfig.setStartBitrate(80);
        pVieConfig.setMaxBitrate(320);
        pVieConfig.setMaxFramerate(15);

        TVoeConfigInfo pVoeConfig = new TVoeConfigInfo();
        pVoeConfig.setPltype(1);
        pVoeConfig.setPacsize(480);
        // Addresses are tried in order: local network, then internet, then relay. If none of the
        // three flags is true, StartVieMedia is not called.
        if (p2pParm.getIslocal()) { // 内网可用
            S.o("------内网可用-----");
            mMultimediaHelper.StartVieMedia(p2pParm.getOtherLocalIP(), p2pParm.getOtherLocalPort(), pVieConfig, pVoeConfig);
        } else if (p2pParm.getIsInter()) { // 外网可用
            S.o("------外网可用-----");
            mMultimediaHelper.StartVieMedia(p2pParm.getOtherInterIP(), p2pParm.getOtherInterPort(), pVieConfig, pVoeConfig);
            S.o("StartVieMedia IP:===》" + p2pParm.getOtherInterIP() + "     端口：===>"
                    + p2pParm.getOtherInterPort());
        } else if (p2pParm.getIsforward()) { // 转发可用
            S.o("------转发可用-----");
            mMultimediaHelper.StartVieMedia(p2pParm.getOtherForwardIP(), p2pParm.getOtherForwardPort(), pVieConfig,
                    pVoeConfig);
        }
        remoteSurface = ViERenderer.CreateRenderer(this, true);
        // Only ACTION_DOWN posts CLICK_ACTION, so each tap toggles the controls once. Returning
        // true consumes the whole gesture.
        remoteSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handler.sendEmptyMessage(CLICK_ACTION);
                }
                return true;
            }
        });
        if (remoteSurface == null || localSurface == null) {
            S.o("remoteSurfaceView or svLocal is null");
        }
        remoteLayout.addView(remoteSurface);
        S.o("remoteLayout is visible " + (remoteLayout.getVisibility() == View.VISIBLE));
        S.o("remoteSurface is visible " + (remoteSurface.getVisibility() == View.VISIBLE));
        // 添加远程显示
        if (Constant.incomingResponse.isIOS()) {
            if (mMultimediaHelper.VieAddRemoteRender(remoteSurface, 0F, 0F, 0F, 1F, 1F) < 0) {
                S.o("添加远端显示失败");
            } else {
                S.o("添加远端显示成功");
            }
        } else {
            if (mMultimediaHelper.VieAddRemoteRender(remoteSurface, 0F, 0F, 0F, 1F, 1F) < 0) {
                S.o("添加远端显示失败");
            } else {
                S.o("添加远端显示成功");
            }
        }
        // The switch-camera button appears only if the front camera opened in getData.
        if (tag_can_change_camera) {
            changeCamBtn.setVisibility(View.VISIBLE);
        }
        // firstHideTimer is null after teardown, so a late start does not schedule the hide.
        if (firstHideTimer != null) {
            firstHideTimer.schedule(firstHideTask, 3000);
        }
        handler.sendEmptyMessage(TIMER_START);// 启动计时器
        return 0;
    }

    private Timer firstHideTimer = new Timer();
    private TimerTask firstHideTask = new TimerTask() {

        @Override
        public void run() {
            handler.sendEmptyMessage(FIRST_HIDE);
        }
    };

    /**
     * Starts voice media with the same address precedence as startVideoCall (local, then internet,
     * then relay), then starts the call timers. Unlike video, it leaves the speaker setting
     * unchanged.
     */
    private void startVoiceCall() {
        headerLayout.setVisibility(View.VISIBLE);
        TVoeConfigInfo pVoeConfig = new TVoeConfigInfo();
        pVoeConfig.setPltype(1);
        pVoeConfig.setPacsize(480);
        if (p2pParm.getIslocal()) { // 内网可用
            System.out.println("------内网可用-----");
            mMultimediaHelper.StartVoeMedia(p2pParm.getOtherLocalIP(), p2pParm.getOtherLocalPort(), pVoeConfig);
        } else if (p2pParm.getIsInter()) { // 外网可用
            System.out.println("------外网可用-----");
            mMultimediaHelper.StartVoeMedia(p2pParm.getOtherInterIP(), p2pParm.getOtherInterPort(), pVoeConfig);
        } else if (p2pParm.getIsforward()) { // 转发可用
            System.out.println("------转发可用-----");
            mMultimediaHelper.StartVoeMedia(p2pParm.getOtherForwardIP(), p2pParm.getOtherForwardPort(), pVoeConfig);
        }
        handler.sendEmptyMessage(TIMER_START);// 发送计时器启动消息
    }

    // 按钮点击
    @Override
    public void onClick(View v) {
        // Either voice-answer button forces a voice call, even if the caller and the camera both
        // support video.
        if (v.getId() == R.id.incoming_voice_answer_btn || v.getId() == R.id.incoming_voiceincoming_answer_btn) { // 语音接听
            tag_local_can_video = false;
            answerCall(tag_local_can_video);
        } else if (v.getId() == R.id.incoming_answer_btn) { // 视频接听
            // The video-answer button answers with video only when a camera opened and the caller
            // offers video. Otherwise it falls back to voice.
            answerCall((tag_local_can_video && Constant.incomingResponse.getCanVideo()) ? true : false);
        } else if (v.getId() == R.id.incoming_endcall_btn || v.getId() == R.id.incoming_after_answer_endcall_btn
                || v.getId() == R.id.endcall_btn) {
            // tag_me_finish is set before the check, so a peer end notice arriving later is
            // ignored by finish. When the peer has already ended the call, the peer path has done
            // the teardown and nothing more runs.
            tag_me_finish = true;
            if (!tag_peer_end_call) {
                if (tag_is_calling) {
                    stopCallForMeWithIncomingCalling();
                } else {
                    stopCallForMeWithIncoming();
                }
                tag_is_first_in = true;
                if (tag_is_calling_to_desk) {
                    MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
                    tag_is_calling_to_desk = false;
                }
            }
        } else if (v.getId() == R.id.incoming_close_camera_layout) {
            // Turning the camera back on recreates the preview surface before StartCamera. After a
            // successful start, the rotation is reapplied and ConnectCaptureDevice is called; on
            // failure, only a notice is shown and the button keeps its closed image.
            is_close_camera = is_close_camera ? false : true;
            if (is_close_camera) {// 关闭摄像头
                removeLocalSurfaceView();
                mMultimediaHelper.StopCamera();
                closeCameraTxt.setBackgroundResource(R.drawable.ic_close_camera_sel);
            } else {// 开启摄像头
                removeLocalSurfaceView();
                addLocalSurface();
                int iResult = mMultimediaHelper.StartCamera(cameraId);
                if (iResult < 0) {
                    T.s(c, "开启摄像头失败-->" + cameraId);
                } else {
                    int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
                    int neededRotation = getCameraOrientation(cameraOrientation);
                    mMultimediaHelper.VieSetRotation(neededRotation);
                    mMultimediaHelper.ConnectCaptureDevice();
                    closeCameraTxt.setBackgroundResource(R.drawable.ic_close_camera_nor);
                }
            }
        } else if (v.getId() == R.id.incoming_hide_layout) { // 隐藏本地界面
            // Hiding the local view also stops the camera. Showing it again repeats the same
            // restart sequence as reopening the camera.
            is_hide_local = is_hide_local ? false : true;
            if (is_hide_local) {
                removeLocalSurfaceView();
                localLayout.setVisibility(View.GONE);
                mMultimediaHelper.StopCamera();
                hideLocalTxt.setBackgroundResource(R.drawable.ic_hide_sel);
            } else {
                localLayout.setVisibility(View.VISIBLE);
                removeLocalSurfaceView();
                addLocalSurface();
                int iResult = mMultimediaHelper.StartCamera(cameraId);
                if (iResult < 0) {
                    T.s(c, "开启摄像头失败-->" + cameraId);
                } else {
                    int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
                    int neededRotation = getCameraOrientation(cameraOrientation);
                    mMultimediaHelper.VieSetRotation(neededRotation);
                    mMultimediaHelper.ConnectCaptureDevice();
                    hideLocalTxt.setBackgroundResource(R.drawable.ic_hide_nor);
                }
            }
        } else if (v.getId() == R.id.incoming_loudspeaker_layout ||
                v.getId() == R.id.incoming_voice_loudspeaker_layout) {
            // One flag drives both the video and the voice speaker buttons, and both images are
            // updated so either screen shows the current state.
            is_loudspeaker = is_loudspeaker ? false : true;
            if (is_loudspeaker) {
                setLoudSpeaker();
                loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
                voiceLoudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_sel);
            } else {
                restoreSound();
                loudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_nor);
                voiceLoudSpeakerTxt.setBackgroundResource(R.drawable.ic_loudspeaker_nor);
            }
        } else if (v.getId() == R.id.incoming_mute_layout ||
                v.getId() == R.id.incoming_voice_mute_layout) { // 静音
            // The second argument of SetMuteEnble is false when is_mute turns on and true when it
            // turns off. Both the video and the voice mute images follow the flag.
            is_mute = is_mute ? false : true;
            if (is_mute) {
                if (Constant.incomingResponse.getCanVideo()) {
                    mMultimediaHelper.SetMuteEnble(0, false);
                } else {
                    mMultimediaHelper.SetMuteEnble(0, false);
                }
                muteTxt.setBackgroundResource(R.drawable.ic_mute_sel);
                voiceMuteTxt.setBackgroundResource(R.drawable.ic_mute_sel);
            } else {
                if (Constant.incomingResponse.getCanVideo()) {
                    mMultimediaHelper.SetMuteEnble(0, true);
                } else {
                    mMultimediaHelper.SetMuteEnble(0, true);
                }
                muteTxt.setBackgroundResource(R.drawable.ic_mute_nor);
                voiceMuteTxt.setBackgroundResource(R.drawable.ic_mute_nor);
            }
        } else if (v.getId() == R.id.incoming_new_head_camera_change_imgbtn) {// 切换前置与后置
            // Each press alternates between camera 0 and camera 1, starting with 0 on the first
            // press. The preview surface is recreated before SwitchCamera.
            is_change_camera = !is_change_camera;
            if (is_change_camera) { // 后置摄像头
                cameraId = 0;
            } else {
                cameraId = 1;
            }
            removeLocalSurfaceView();
            addLocalSurface();
            changeCamera(cameraId);
        }
    }

    /**
     * Null-safe, and the field is nulled afterwards, so calling it twice in a row does nothing the
     * second time.
     */
    private void removeLocalSurfaceView() {
        if (localSurface != null) {
            localLayout.removeView(localSurface);
            localSurface = null;
        }
    }

    /**
     * setZOrderOnTop keeps the small local preview drawn above the remote video surface.
     */
    private void addLocalSurface() {
        localSurface = ViERenderer.CreateLocalRenderer(this);
        localSurface.setZOrderOnTop(true);
        localLayout.addView(localSurface);
    }

    /**
     * The rotation is updated only when SwitchCamera succeeds. On a negative result the previous
     * rotation stays and a notice is shown.
     */
    private void changeCamera(int camId) {
        int iResult = mMultimediaHelper.SwitchCamera(camId);
        if (iResult < 0) {
            T.s(c, "切换摄像头失败-->" + camId);
        } else {
            int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(camId);
            int neededRotation = getCameraOrientation(cameraOrientation);
            mMultimediaHelper.VieSetRotation(neededRotation);
        }
    }

    // 开启扬声器
    private void setLoudSpeaker() {
        // Operation type 0 is sent with enable true and volume 204. restoreSound sends the same
        // type with enable false.
        VoEControlParameters p = new VoEControlParameters();
        p.setOptype(0);
        p.setEnable(true);
        p.setiVolume(204);
        mMultimediaHelper.SetVoEControlParameters(p);
    }

    // 关闭扬声器，并重新设置其余声音参数
    private void restoreSound() {
        // One parameter object is reused. After type 0 is sent disabled, types 1, 2 and 3 are each
        // sent enabled, with volume 204 carried over from the first call.
        VoEControlParameters p = new VoEControlParameters();
        p.setOptype(0);
        p.setEnable(false);
        p.setiVolume(204);
        mMultimediaHelper.SetVoEControlParameters(p);
        p.setOptype(1);
        p.setEnable(true);
        mMultimediaHelper.SetVoEControlParameters(p);
        p.setOptype(2);
        mMultimediaHelper.SetVoEControlParameters(p);
        p.setOptype(3);
        mMultimediaHelper.SetVoEControlParameters(p);
    }

    /**
     * Sends the answer, including the local IP and port and whether local video is on, and then
     * starts hole punching on a separate thread. Nothing happens once either side has hung up.
     */
    private void checkAnswer() {
        // Running only when neither side has ended the call means a hang-up during answerCall's
        // 100 ms delay sends no answer and starts no hole punching.
        if (!tag_peer_end_call && !tag_me_finish) {
            String localIP = IPUtil.getLocalIP(c);
            int localPort = Config.LOCAL_PORT;
            MessageBuilderAPI builder = new MessageBuilderAPI();
            // The answer carries the relay address, this device's internet address from
            // Constant.mInterAddr, its local IP with Config.LOCAL_PORT, and whether local video
            // will be sent.
            String msg = builder.trim(builder.buildAnswerMessage(Constant.incomingResponse.getSrcaccount(),
                    Constant.incomingResponse.getDestaccount(), Constant.incomingResponse.getRelayip(),
                    Constant.incomingResponse.getRelayport(), Constant.mInterAddr.getInterIP(),
                    Constant.mInterAddr.getInterport(), localIP, localPort, tag_local_can_video,
                    Constant.incomingResponse.getSrcssid(), Constant.incomingResponse.getDestssid()));

            // The built answer is wrapped a second time with the peer account before being sent
            // through the application.
            msg = builder.trim(builder.buildAnswerMessageWithData(msg, Constant.incomingResponse.getDestaccount()));
            MasterApplication.getInstanse().sendMessage(msg);
            S.o("接收对方电话消息:" + msg);
            // GetP2PPeer blocks, so it runs on its own thread. The thread reports back only
            // through handler messages 34, 35 and OTHER_LOGIN.
            new Thread("incoming_thread_p2p_travel") {
                public void run() {
                    Constant.selfNATType = 0;
                    p2pParm = new P2PPeerParameters();
                    // The peer's internet, local and relay addresses all come from the stored
                    // incoming response. The NAT types of both sides are set to 0.
                    p2pParm.setSelfSsid(Constant.incomingResponse.getSrcssid());// source
                    p2pParm.setOtherSsid(Constant.incomingResponse.getDestssid());// dest
                    p2pParm.setSelfNATType(Constant.selfNATType);
                    p2pParm.setOtherNATType(0);
                    S.o("对方的外网地址<<<:" + Constant.incomingResponse.getPeerInterIP());
                    S.o("对方的外网端口<<<:" + Constant.incomingResponse.getPeerInterPort());
                    p2pParm.setOtherInterIP(Constant.incomingResponse.getPeerInterIP());
                    p2pParm.setOtherInterPort(Constant.incomingResponse.getPeerInterPort());
                    S.o("对方的内网地址<<<:" + Constant.incomingResponse.getPeerLocalIP());
                    S.o("对方的内网端口<<<:" + Constant.incomingResponse.getPeerLocalPort());
                    p2pParm.setOtherLocalIP(Constant.incomingResponse.getPeerLocalIP());
                    p2pParm.setOtherLocalPort(Constant.incomingResponse.getPeerLocalPort());
                    S.o("对方的转发地址<<<:" + Constant.incomingResponse.getRelayip());
                    S.o("对方的转发端口<<<:" + Constant.incomingResponse.getRelayport());
                    p2pParm.setOtherForwardIP(Constant.incomingResponse.getRelayip());
                    p2pParm.setOtherForwardPort(Constant.incomingResponse.getRelayport());
                    // The three reachability flags start false before GetP2PPeer. startVideoCall
                    // and startVoiceCall later choose the media address from them.
                    p2pParm.setlocalEnble(true);
                    p2pParm.setIslocal(false);
                    p2pParm.setIsforward(false);
                    p2pParm.setIsInter(false);
                    // Sends the same sequence of sound parameters as restoreSound before hole
                    // punching starts.
                    VoEControlParameters p = new VoEControlParameters();
                    p.setOptype(0);
                    p.setEnable(false);
                    p.setiVolume(204);
                    mMultimediaHelper.SetVoEControlParameters(p);
                    p.setOptype(1);
                    p.setEnable(true);
                    mMultimediaHelper.SetVoEControlParameters(p);
                    p.setOptype(2);
                    mMultimediaHelper.SetVoEControlParameters(p);
                    p.setOptype(3);
                    mMultimediaHelper.SetVoEControlParameters(p);
                    // 打洞开始，启动心跳计时器
                    handler.sendEmptyMessage(34);
                    TAG_P2P_STATUS = "start";
                    S.o("穿透之前的参数:=>" + p2pParm.toString());
                    try {
                        // On a nonzero result the thread returns with TAG_P2P_STATUS still "start"
                        // and p2pIsFinish still false. No message 35 is sent; OTHER_LOGIN hangs up
                        // unless either side already has, and onDestroy then broadcasts p2pstop and
                        // cancels the timers.
                        if (mMultimediaHelper.GetP2PPeer(p2pParm, true) != 0) {
                            S.o(">>>GetP2PPeer error>>");
                            if (!tag_me_finish && !tag_peer_end_call) {
                                tag_me_finish = true;
                                handler.sendEmptyMessage(OTHER_LOGIN);
                            }
                            return;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        S.o(" catch>>>GetP2PPeer error>>" + e1.getMessage());
                    }
                    // This point is also reached when GetP2PPeer throws, because the catch block
                    // only logs the exception and falls through to report completion.
                    TAG_P2P_STATUS = "end";
                    p2pIsFinish.compareAndSet(false, true);
                    handler.sendEmptyMessage(35);

                }
            }.start();
        }

    }

    /**
     * 接听电话，延时后向服务器发送接听消息
     *
     * @param isVideo
     */
    private void answerCall(final boolean isVideo) {
        // Answering cancels the 46 s timeout, so CALL_TIME_OUT cannot end an answered call. The
        // timer is nulled so destroyTimers skips it.
        if (timerCallTimeout != null) {
            timerCallTimeout.cancel();
            timerCallTimeout = null;
        }
        tag_is_calling = true;
        // Both end buttons are hidden until message 35 shows the after-answer one, so no end
        // button is shown while hole punching runs.
        findViewById(R.id.incoming_after_answer_endcall_btn).setVisibility(View.GONE);
        findViewById(R.id.incoming_endcall_btn).setVisibility(View.GONE);
        if (isVideo) {
            tag_local_can_video = true;
        } else {
            tag_local_can_video = false;
        }
        Intent i = new Intent("com.almetor.stopmusic");
        sendBroadcast(i);
        Constant.isCalling = true;
        // Marks the call busy in the incoming direction. That makes the p2p heartbeat target the
        // incoming relay.
        Constant.setSTATE(CallState.DIALED_INCOMING_BUSY, "IncomingNewActivity》answerCall");
        // From now on, peer hang-up notices go to finish, which routes them through END_CALL to
        // the answered-call stop routine.
        MessageDispatch.setCallingBack(this);
        findViewById(R.id.incoming_voice_answer_btn).setVisibility(View.GONE);
        findViewById(R.id.incoming_voice_answer_btn).setEnabled(false);
        findViewById(R.id.incoming_answer_btn).setVisibility(View.GONE);
        findViewById(R.id.incoming_answer_btn).setEnabled(false);
        afterAnswerLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.before_answer_layout).setVisibility(View.GONE);
        // checkAnswer runs about 100 ms after answering, by way of DELAY_DONE on the main thread.
        new Thread() {
            // 延迟100毫秒后处理接听
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(DELAY_DONE);
            }
        }.start();
    }

    /**
     * Shared last step of every end path. It reports the call, stops timers and the network,
     * clears caller data, and then shows the end text for two seconds before the screen closes.
     */
    private void stopCallCommonOperation() {
        if (MasterApplication.getInstanse().getCallDelegate() != null) {
            // The log entry gets the action number, the end time formatted as, for example,
            // "2024-01-31 14:05", the counted minute and second, and whether the local side
            // refused, which is true only after stopCallForMeWithIncoming.
            MasterApplication.getInstanse().getCallDelegate()
                    .incoming(MasterApplication.getInstanse().getAction_number(),
                            (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(Calendar.getInstance().getTime()),
                            minute, second, custom_close == 1);
        }
        // Stops the call timer, the data monitor, the heartbeat, the ring timeout and the control
        // hide, so no timer thread posts messages after teardown.
        destroyTimers();
        MasterApplication.getInstanse().resetLocalPort();
        if (mMultimediaHelper != null) {
            mMultimediaHelper.CloseNetWork();
        }
        // Wrapped in a try block because the receiver may already be unregistered. innerReceiver
        // is nulled only on success, which lets onDestroy skip it.
        try {
            unregisterReceiver(innerReceiver);
            innerReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tag_is_first_in = true;
        // These fields are reset to the literal string "null", which getData treats like a missing
        // name on the next call.
        Config.incoming_head_img = "null";
        Config.incoming_user_name = "null";
        if (userHeadBmp != null && !userHeadBmp.isRecycled()) {
            userHeadBmp.recycle();
            userHeadBmp = null;
        }
        // The keyguard is re-enabled on a separate thread after a one-second sleep, so the main
        // thread is not blocked.
        if (tag_is_locked_2_answer) {
            new Thread() {
                public void run() {
                    // 延迟1秒后恢复锁屏
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (kl != null) {
                        kl.reenableKeyguard();
                        kl = null;
                    }
                }
            }.start();
        }
        // Message 112 shows the end text at once, and TIPS_END_SHOW follows 2000 ms later to close
        // the screen through doEndCall.
        handler.sendEmptyMessage(112);
        handler.sendMessageDelayed(handler.obtainMessage(TIPS_END_SHOW), 2000);//挂断电话，为2秒，显示挂断中...
    }

    /**
     * Returns the global call state to idle and clears the action number, so a new screen opened
     * without a call finishes at once, before the screen animates away.
     */
    private void doEndCall() {
        Constant.setSTATE(CallState.IDLE, "IncomingNewAcitivty》stopCallCommonOperation()");
        MasterApplication.getInstanse().setAction_number(null);
        AnimFinish();
    }

    /**
     * 显示结束的提示信息
     */
    private void showEndTips() {
        S.o("tag_end_type==>:" + tag_end_type);
        // Text depends only on who ended the call: the local side ending it shows the hanging-up
        // text, and the peer ending it shows the call-ended text, both before and after answering.
        if (tag_end_type == 0) { // 接听前我拒接
            topTxt.setText("正在挂断...");
        } else if (tag_end_type == 1) {    // 接听前对方挂断
            topTxt.setText("通话结束...");
        } else if (tag_end_type == 2) {    // 通话中我挂断
            topTxt.setText("正在挂断...");
        } else if (tag_end_type == 3) {    // 通话中对方挂断
            topTxt.setText("通话结束...");
        }
        // The bottom buttons are hidden so nothing can be pressed during the two seconds before
        // the screen closes.
        findViewById(R.id.incoming_bottom_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * 通话中长时间无数据时挂断
     */
    private void stopCallWithNoDataChange() {
        // The media engine that is stopped is chosen by the same test used on every stop path.
        // Video media is stopped only when the caller offered video and the call was answered with
        // video.
        if (Constant.incomingResponse.getCanVideo() && tag_local_can_video) {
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
        if (tag_is_calling_to_desk) {
            MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
            tag_is_calling_to_desk = false;
        }
        stopCallCommonOperation();
    }

    /**
     * Peer ended an answered call. Media and renderers are stopped first, then StopDetect runs
     * only if GetP2PPeer has not yet completed, and the p2pstop broadcast silences the punching
     * sound.
     */
    private void stopCallForPeerWithIncomingCalling() {
        tag_end_type = 3;//结束类型----通话中对方挂断
        if (Constant.incomingResponse.getCanVideo() && tag_local_can_video) { // 视频通话挂断
            mMultimediaHelper.StopVieMedia();
        } else { // 语音通话挂断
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
        if (!p2pIsFinish.get()) {
            S.o("-->未穿透完成， 结束通话StopDetect()");
            if (mMultimediaHelper != null) {
                mMultimediaHelper.StopDetect();
            }
            Intent i = new Intent("com.almetor.play.p2pstop");
            sendBroadcast(i);
        } else {
            S.o("stopCallForPeerWithCalloutCalling,do not excute stopDetect.");
        }
        if (tag_is_calling_to_desk) {
            MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
            tag_is_calling_to_desk = false;
        }
        stopCallCommonOperation();
    }


    /**
     * Local side ended an answered call. An end message built with SESSION_HALT_FILED_ACTION_END
     * goes to the peer before media stops. custom_close is not changed here.
     */
    private void stopCallForMeWithIncomingCalling() {
        tag_end_type = 2;
        Constant.isCalling = false;
        MessageBuilderAPI builder = new MessageBuilderAPI();
        String msg = builder.trim((builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, Constant.incomingResponse.getDestaccount(),
                Constant.incomingResponse.getSrcaccount())));
        msg = builder.trim(builder.buildRefuseMessageWithData(msg, Constant.incomingResponse.getDestaccount()));
        MasterApplication.getInstanse().sendMessage(msg);// 发送挂断电话消息
        S.o("发送挂断电话消息:" + msg);
        if (Constant.incomingResponse.getCanVideo() && tag_local_can_video) {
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
        if (!p2pIsFinish.get()) {
            S.o("-->未穿透完成， 结束通话StopDetect()");
            mMultimediaHelper.StopDetect();
            Intent i = new Intent("com.almetor.play.p2pstop");
            sendBroadcast(i);
        }
        stopCallCommonOperation();
    }

    /**
     * Local side refused before answering. The refuse message is sent and the ringtone stopped,
     * then the peer path is reused. That path keeps tag_end_type at 0 and custom_close at 1
     * because both are set here first.
     */
    private void stopCallForMeWithIncoming() {
        tag_end_type = 0;
        custom_close = 1;
        MessageBuilderAPI builder = new MessageBuilderAPI();
        String msg = builder.trim(builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_REFUSE,
                Constant.incomingResponse.getDestaccount(), Constant.incomingResponse.getSrcaccount()));
        msg = builder.trim(builder.buildRefuseMessageWithData(msg,
                Constant.incomingResponse.getDestaccount()));
        S.o("发送拒绝接听电话消息:" + msg);
        MasterApplication.getInstanse().sendMessage(msg);// 发送拒绝接听
        Intent it = new Intent("com.almetor.stopmusic");
        sendBroadcast(it);
        stopCallForPeerWithIncoming();
    }

    /**
     * Ends a call that was never answered. The earlier values of custom_close and tag_end_type are
     * kept when they record a local refusal (1 and 0); otherwise they are set to 0 and 1.
     */
    private void stopCallForPeerWithIncoming() {
        if (custom_close != 1) {
            custom_close = 0;
        }
        if (tag_end_type != 0) {
            tag_end_type = 1;
        }
        if (Constant.incomingResponse.getCanVideo() && tag_local_can_video) {
            mMultimediaHelper.StopVieMedia();
        } else {
            mMultimediaHelper.StopVoeMedia();
        }
        stopCallCommonOperation();
    }

    /**
     * Each timer is cancelled and nulled only if still present, so repeated calls, as in
     * onDestroy, are harmless. p2pTask is cancelled only while p2pTimer is still set.
     */
    private void destroyTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerData != null) {
            timerData.cancel();
            timerData = null;
        }
        if (p2pTimer != null) {
            if (p2pTask != null) {
                p2pTask.cancel();
                p2pTask = null;
            }
            p2pTimer.cancel();
            p2pTimer = null;
        }
        if (timerCallTimeout != null) {
            timerCallTimeout.cancel();
            timerCallTimeout = null;
        }
        if (firstHideTimer != null) {
            firstHideTimer.cancel();
            firstHideTimer = null;
        }
    }

    /**
     * Converts the camera's mounting angle into the rotation the video engine needs for the
     * current display rotation. The display rotation constant is mapped to degrees first.
     */
    public int getCameraOrientation(int cameraOrientation) {
        Display display = getWindowManager().getDefaultDisplay();
        int displatyRotation = display.getRotation();
        int degrees = 0;
        switch (displatyRotation) {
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
        int result;
        // Angles above 180 add the display angle, and the rest subtract it. For example, camera
        // 270 on a display turned 90 gives (270 + 90) % 360 = 0, and camera 90 with a display
        // turned 90 gives (90 - 90 + 360) % 360 = 0.
        if (cameraOrientation > 180) {
            result = (cameraOrientation + degrees) % 360;
        } else {
            result = (cameraOrientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not leave the screen. A confirmation dialog ends the call only if neither side
        // has already ended it, and true is returned so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MasterDialog dialog = new MasterDialog.Builder(c).setMessage("确定结束通话?")
                    .setTitle("结束通话").setNegativeButton("取消", null)
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!tag_me_finish && !tag_peer_end_call) {
                                tag_me_finish = true;
                                if (tag_is_calling) {
                                    stopCallForMeWithIncomingCalling();
                                } else {
                                    stopCallForMeWithIncoming();
                                }
                            }
                        }
                    }).create();
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any message other than "other_login", including null, is treated as the peer ending the
     * call. tag_peer_end_call is set before the check, so a later local end button press does
     * nothing more.
     */
    @Override
    public void finish(String s) {
        if (s != null && s.equals("other_login")) {
            handler.sendEmptyMessage(OTHER_LOGIN);
        } else {
            tag_peer_end_call = true;
            if (!tag_me_finish) {// 防止重复调用
                handler.sendEmptyMessage(END_CALL);
            }
        }
    }

    @Override
    public void setContentView() {
        // requestWindowFeature must come before setContentView, or Android throws when the title
        // feature is changed after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incoming_new);
    }

    /**
     * 注销广播，释放唤醒锁，停止穿透并重置通话状态
     */
    protected void onDestroy() {
        // The receiver and wake lock are released only if still held, since a finished call may
        // already have unregistered the receiver.
        super.onDestroy();
        if (innerReceiver != null) {
            unregisterReceiver(innerReceiver);
            innerReceiver = null;
        }
        if (wl != null) {
            wl.release();
            wl = null;
        }
        // "start" means GetP2PPeer was still running or failed, so the p2p sound is stopped. The
        // timers are cancelled on every path.
        if (TAG_P2P_STATUS.equalsIgnoreCase("start")) {
            Intent i = new Intent("com.almetor.play.p2pstop");
            sendBroadcast(i);
            destroyTimers();
        }
        destroyTimers();
        // Leaves the global call state idle even when the screen closes without going through
        // doEndCall.
        if (Constant.getSTATE() != CallState.IDLE) {
            Constant.setSTATE(CallState.IDLE, "<<<来电界面销毁<<<");
        }
        Intent i = new Intent("com.almetor.stopmusic");
        sendBroadcast(i);
    }

    /**
     * The p2pstop broadcast is sent on every pause, so the punching sound stops whenever the
     * screen leaves the foreground. The proximity listener is dropped only during an answered
     * call.
     */
    protected void onPause() {
        super.onPause();
        Intent i = new Intent("com.almetor.play.p2pstop");
        sendBroadcast(i);
        if (tag_is_calling) {
            // 通话中
            if (sensorEventListener != null && sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListener);
            }
        }
    }

    /**
     * The first resume only clears tag_is_first_in, because getData has already opened the camera.
     * Later resumes during an answered video call rebuild the preview and restart the camera,
     * since the home-key receiver stops it.
     */
    protected void onResume() {
        super.onResume();
        if (tag_is_first_in) { // 防止第一次进入时，重复启动摄像头
            tag_is_first_in = false;
        } else {
            if (tag_local_can_video && tag_is_calling) { // 如果有视频服务且正在通话中
                // 重启摄像头设备
                removeLocalSurfaceView();
                addLocalSurface();
                int iResult = mMultimediaHelper.StartCamera(cameraId);
                if (iResult < 0) {
                    T.s(c, "开启摄像头失败-->" + cameraId);
                    return;
                }
                int cameraOrientation = mMultimediaHelper.VieGetCameraOrientation(cameraId);
                int neededRotation = getCameraOrientation(cameraOrientation);
                mMultimediaHelper.VieSetRotation(neededRotation);
                // This check is always true here, because the enclosing branch already requires
                // tag_is_calling.
                if (tag_is_calling) {
                    mMultimediaHelper.ConnectCaptureDevice();
                }
            }
        }
        // Coming back to the foreground removes the desktop notification and returns time display
        // to topTxt.
        if (tag_is_calling_to_desk) { // 如果隐藏至通知栏
            MasterApplication.getInstanse().cancelNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID);
            tag_is_calling_to_desk = false;
        }
        // 通话时注册距离感应器
        if (!tag_is_first_in && tag_is_calling && sensorManager != null) {
            // 第三个参数为频率
            sensorManager.registerListener(sensorEventListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // home键守护广播
    public class InnerReceiver extends BroadcastReceiver {
        /**
         * ACTION_CLOSE_SYSTEM_DIALOGS carries its cause in the "reason" extra. Only the home-key
         * value is acted on.
         */
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        /**
         * On the home key the screen is marked as hidden, the camera is stopped for an answered
         * video call, and a desktop notification is posted.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    Log.e("TAB", "action:" + action + ",reason:" + reason);
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        tag_is_calling_to_desk = true;
                        if (tag_is_calling && Constant.incomingResponse.getCanVideo() && tag_local_can_video) {
                            removeLocalSurfaceView();
                            mMultimediaHelper.StopCamera();
                        }
                        // Once hole punching has finished on an answered call, the notification is
                        // posted as in-call with time 0:0, which CHANGE_TIME_SHOW then updates
                        // every second. Otherwise the call flag sent is false.
                        if (p2pIsFinish.get() && tag_is_calling) {
                            MasterApplication.getInstanse()
                                    .sendNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID, tag_is_calling,
                                            Constant.incomingResponse.getCanVideo() && tag_local_can_video,
                                            null, Constant.incomingResponse.getDestaccount(), true, 0, 0, userHeadBmp);
                        } else {
                            MasterApplication.getInstanse()
                                    .sendNotify(Config.NOTIFY_INCOMING_TO_DESKTOP_ID, false,
                                            Constant.incomingResponse.getCanVideo() && tag_local_can_video,
                                            null, Constant.incomingResponse.getDestaccount(), true, 0, 0, userHeadBmp);
                        }
                    }
                }

            }
        }
    }

    /**
     * Hides the bottom buttons while the phone is near the head so the face cannot press them. It
     * is registered from switchCall and onResume only.
     */
    private class MasterSensorEventListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events are ignored while tag_is_first_in is true, which is the case again after a
            // call ends. A reading above 0 is treated as away from the head, and 0 as near.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && !tag_is_first_in) { // 开始靠近或者远离
                if (event.values[0] > 0) { // 离开头部，显示按钮
                    findViewById(R.id.incoming_bottom_layout).setVisibility(View.VISIBLE);
                    S.o("离开头部");
                } else { // 靠近头部，隐藏按钮
                    findViewById(R.id.incoming_bottom_layout).setVisibility(View.INVISIBLE);
                    S.o("靠近头部");
                }
            }
        }

    }

    /**
     * On press, the buttons that conflict with the one held are disabled. On release or cancel,
     * all four are enabled again.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.incoming_endcall_btn) {
                findViewById(R.id.incoming_voice_answer_btn).setEnabled(false);
                findViewById(R.id.incoming_answer_btn).setEnabled(false);
                findViewById(R.id.incoming_voiceincoming_answer_btn).setEnabled(false);
            } else if (v.getId() == R.id.incoming_voice_answer_btn) {
                findViewById(R.id.incoming_endcall_btn).setEnabled(false);
                findViewById(R.id.incoming_answer_btn).setEnabled(false);
            } else if (v.getId() == R.id.incoming_answer_btn) {
                findViewById(R.id.incoming_voice_answer_btn).setEnabled(false);
                findViewById(R.id.incoming_endcall_btn).setEnabled(false);
            } else if (v.getId() == R.id.incoming_voiceincoming_answer_btn) {
                findViewById(R.id.incoming_endcall_btn).setEnabled(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            findViewById(R.id.incoming_answer_btn).setEnabled(true);
            findViewById(R.id.incoming_endcall_btn).setEnabled(true);
            findViewById(R.id.incoming_voice_answer_btn).setEnabled(true);
            findViewById(R.id.incoming_voiceincoming_answer_btn).setEnabled(true);
        }
        // Returning false leaves the event unconsumed, so the button's click handler still runs
        // after release.
        return false;
    }
}
