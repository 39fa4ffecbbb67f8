/*
 * Runs the client's startup and connection lifecycle, keeping shared state in the static Config
 * and Constant fields and in default SharedPreferences. initializeLibrary saves the login
 * settings, broadcasts progress steps and calls sendUDP, which makes a two-step UDP exchange to
 * learn the server address. On success the handler's UDP_DONE case opens a NonBlockingConnection
 * through initlizationConnection. INIT_XSOCKET_DONE then sends the login message, starts the
 * heartbeat and initializes the media library on a worker thread. INIT_MEDIA_DONE starts a daemon
 * timer that calls reConnected whenever the socket is down, and reConnected picks its action from
 * Config.net_state.
 */
package com.privirix.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.cyderex.AVInterfaceAPI;
import com.cyderex.InterAddr;
import com.google.gson.Gson;
import com.privirix.delegate.ICallLogStateDelegate;
import com.privirix.delegate.ICallback;
import com.privirix.entity.NetType;
import com.privirix.message.IMessageBuilder;
import com.privirix.util.PreferenceUtil;
import com.message.build.MessageBuilderAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.NonBlockingConnection;
import org.xsocket.datagram.Endpoint;
import org.xsocket.datagram.IEndpoint;
import org.xsocket.datagram.UserDatagram;

/**
 * Global initialization and launch of the application, provides the
 * foundation "Application".
 */
public class MasterApplication extends Application {
	/**
	 * Codes for mHandler's what field, posted from worker threads; UDP_DONE, INIT_XSOCKET_DONE,
	 * INIT_MEDIA_DONE and CLOSE_FLOAT_VIEW do work, and the other codes fall into empty cases.
	 */
	private final int UDP_START = 16;
	private final int UDP_DONE = 17;

	private final int INIT_XSOCKET_START = 18;
	private final int INIT_XSOCKET_DONE = 19;

	private final int TIPS_OTHER_LOGIN = 20;

	private final int VERSION_LOWOVER = 21;

	private final int INIT_MEDIA_DONE = 22;

	private final int CLOSE_FLOAT_VIEW = 23;

	private final int CHECK_NET_TYPE = 24;

	private ICallLogStateDelegate callDelegate; // global callback for call status

	private int req = 0;// request sequence number

	// heart beat packets
	private ArrayList<JSONObject> heartbeatList = new ArrayList<JSONObject>();

	// current login account
	private String login_account = "";
	private String action_number = null; // wait for the phone number

	/**
	 * Socket to the server; null until initlizationConnection builds it, and connect() and
	 * stopConnection() close it and set it back to null; hasSocketConn and sendMessage check it
	 * before use.
	 */
	private NonBlockingConnection bc = null;
	private boolean socketInitFinish = false;
	/**
	 * Guards startHeartbeat so the heartbeat task is scheduled only once; stopHeartbeat clears it.
	 */
	private boolean heartbeatIsStart = false;

	/**
	 * Told "other_login" by reConnected when Config.net_state is OTHER_LOGIN.
	 */
	private ICallback callingOtherLogin;
	/**
	 * Fired by initlizationConnection after the socket opens; UDP_DONE sets it to post
	 * INIT_XSOCKET_DONE, and connect() clears it.
	 */
	private ICallback initCalllback;
	/**
	 * Fired after initlizationConnection opens the socket; connect() installs one that posts
	 * INIT_XSOCKET_DONE and clears the reconnect flags.
	 */
	private ICallback reconnectListener;

	private Timer socketDaemonTimer;

	/**
	 * Shared instance handed out by getInstanse, created there on first use.
	 */
	private static MasterApplication instanse;
	public AVInterfaceAPI mMultimediaHelper;

	private Context context;

	public MediaPlayer mediaPlayer;

	private Typeface tff = null;

	public ICallLogStateDelegate getCallDelegate() {
		return callDelegate;
	}

	public void setCallDelegate(final ICallLogStateDelegate callDelegate) {
		this.callDelegate = callDelegate;
	}

	public String getLogin_account() {
		return login_account;
	}

	public void setLogin_account(final String login_account) {
		this.login_account = login_account;
	}

	public String getAction_number() {
		return action_number;
	}

	public void setAction_number(final String action_number) {
		this.action_number = action_number;
	}

	public ICallback getReconnectListener() {
		return reconnectListener;
	}

	public void setReconnectListener(final ICallback reconnectListener) {
		this.reconnectListener = reconnectListener;
	}

	public void setCallingOtherLogin(final ICallback callingOtherLogin) {
		this.callingOtherLogin = callingOtherLogin;
	}

	public Typeface getTff() {
		return tff;
	}

	public void setTff(final Typeface tff) {
		this.tff = tff;
	}

	// UDP resend attempts
	private int re_send_udp_count = 0;

	/**
	 * Counts consecutive resend requests: calls 1 to 3 each start sendUDP again; the fourth call
	 * resends nothing and resets the count to 0, so a later failure begins a new round of three.
	 * The count is reset only there, not after a success.
	 */
	private void reSendUDPifError() {
		re_send_udp_count++;
		if (re_send_udp_count <= 3) {
			S.o("UDP重新连接>>>>" + "[第" + re_send_udp_count + "次]");
			sendUDP();
		}

		if (re_send_udp_count > 3) {
			re_send_udp_count = 0;
		}
	}

	/**
	 * send UDP message
	 */
	public void sendUDP() {
		// Network I/O runs on its own thread; the result reaches the main flow only through
		// mHandler, via UDP_DONE.
		new Thread() {
			@Override
			public void run() {
				MessageBuilderAPI builder = new MessageBuilderAPI();
				mHandler.sendEmptyMessage(UDP_START);
				IEndpoint serverEndpoint = null;
				UDPBean bean = null;
				try {
					S.o("Constant.myPhoneNum=" + Constant.myPhoneNum);
					// reload the saved login settings if the phone number is missing
					if (TextUtils.isEmpty(Constant.myPhoneNum)) {
						// Falls back to the itel, domain and port values written by
						// saveCurrentState; a missing port reads as 0.
						Constant.myPhoneNum = PreferenceManager
								.getDefaultSharedPreferences(context).getString(
										"itel", null);
						Config.L_DOMAIN = PreferenceManager.getDefaultSharedPreferences(
								context).getString("domain", null);
						Config.L_PORT = PreferenceManager
								.getDefaultSharedPreferences(context).getInt(
										"port", 0);
					}

					// The first request is built with type 0 and the phone number, then trimmed
					// before sending.
					String udpMsgFirst = builder.buildUDPMessage(0,
							Constant.myPhoneNum);
					udpMsgFirst = builder.trim(udpMsgFirst);
					S.o("udpMsgFirst:" + udpMsgFirst);
					S.o("Start sending the first data:" + udpMsgFirst);
					// Without a domain or port, the method returns without resending and without
					// posting UDP_DONE, so no socket is opened.
					if (TextUtils.isEmpty(Config.L_DOMAIN) || Config.L_PORT == 0) {
						S.o(">>>登录成功过后设置的域名或端口为空>>");
						return;
					}

					// The endpoint is created with a 2048-byte packet size for received datagrams.
					serverEndpoint = new Endpoint(2048);
					UserDatagram dgramFirst = new UserDatagram(Config.L_DOMAIN,
							Config.L_PORT, udpMsgFirst.getBytes());

					// start sending the first data
					serverEndpoint.send(dgramFirst);

					int index = 0;
					// Polls for a reply up to five times, sleeping one second after each empty
					// receive, so about five seconds pass before giving up; if the loop runs out,
					// index ends at 5.
					for (; index < 5; index++) {
						// If no response is received,
						// retry up to 5 times, 1 second apart
						UserDatagram response = serverEndpoint.receive();
						if (response != null) {
							String str = response.readString();
							// The last character of the reply is dropped before JSON parsing. An
							// empty or malformed reply throws a runtime exception, which the
							// catch below turns into a resend.
							bean = new Gson().fromJson(
									str.substring(0, str.length() - 1),
									UDPBean.class);
							S.o("The first request was successful [data:" + str
									+ "]");
							break;
						}
						Thread.sleep(1000);
					}

					// A reply that parses to null counts as a failure, just like no reply at all.
					if (index >= 5 || bean == null) {
						S.o("The first request fails!");
						reSendUDPifError();
						return;
					}

					// The second request (type 1) goes to the IP and port taken from the first
					// reply, not to Config.L_DOMAIN.
					String udpMsgSecond = builder.buildUDPMessage(1,
							Constant.myPhoneNum);
					udpMsgSecond = builder.trim(udpMsgSecond);
					S.o("Start sending the second data:" + udpMsgFirst);
					// start sending the second data
					dgramFirst = new UserDatagram(bean.getBody().getIp(), bean
							.getBody().getPort(), udpMsgSecond.getBytes());
					serverEndpoint.send(dgramFirst);
					index = 0;
					for (; index < 5; index++) {
						// If no response is received,
						// retry up to 5 times, 1 second apart
						UserDatagram response = serverEndpoint.receive();
						if (response == null) {
							Thread.sleep(1000);
							continue;
						}

						String str = response.readString();
						// The parsed address is persisted as udp_ip and udp_port so
						// initlizationConnection can still connect when Constant.udpBean is null.
						Constant.udpBean = new Gson().fromJson(
								str.substring(0, str.length() - 1),
								UDPBean.class);
						if (Constant.udpBean != null) {
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
							editor.putString("udp_ip", Constant.udpBean.getBody().getIp());
							editor.putInt("udp_port", Constant.udpBean.getBody().getPort());
							editor.commit();
						}
						// UDP_INIT_FINISH is set on any reply, even one that parsed to null.
						Config.UDP_INIT_FINISH = true;
						S.o("The second request was successful [data:" + str
								+ "]");
						break;

					}
					// Only when both exchanges succeed does the run reach UDP_DONE, which starts
					// the socket connection.
					if (index >= 5) {
						S.o("The second request fails");
						reSendUDPifError();
						return;
					}

					mHandler.sendEmptyMessage(UDP_DONE);
				} catch (BufferUnderflowException e) {
					S.o("+++++++++++error BufferUnderflowException");
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					S.o("+++++++++++error UnsupportedEncodingException");
					e.printStackTrace();
				} catch (IOException e) {
					S.o("+++++++++++error IOException");
					e.printStackTrace();
				} catch (InterruptedException e) {
					S.o("+++++++++++error InterruptedException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					S.o("+++++++++++error RuntimeException");
					e.printStackTrace();
					reSendUDPifError();
				} finally {
					// Runs on every exit path, including the early returns, so the endpoint is
					// always closed once created.
					if (serverEndpoint != null) {
						try {
							serverEndpoint.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}.start();
	}

	/**
	 * Whether locked
	 * 
	 * @param c
	 * @return whether the keyguard is locked
	 */
	@SuppressLint("NewApi")
	public boolean screenIsLocked(final Context c) {
		// Reads the context field, so setNotifiContext must have run before this is called.
		final KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag = mKeyguardManager.isKeyguardLocked();
		return flag;
	}

	/**
	 * acquire an external network address
	 */
	public boolean getInterIp(String probeIP, final int probePort) {
		// Creates the media helper on demand and fills a new Constant.mInterAddr on each call; an
		// empty probeIP is replaced by a fixed fallback address, and a non-zero result from
		// GetSelfInterAddr means failure.
		if (mMultimediaHelper == null) {
			mMultimediaHelper = new AVInterfaceAPI();
		}
		Constant.mInterAddr = new InterAddr();
		if (TextUtils.isEmpty(probeIP)) {
			probeIP = "203.0.113.10";
		}
		int result = mMultimediaHelper.GetSelfInterAddr(probeIP, probePort,
				Constant.mInterAddr);
		if (result != 0) {
			S.o("获取外网地址失败");
			return false;

		} else {
			S.o("获取外网地址>>:" + Constant.mInterAddr.getInterIP() + ">>端口:"
					+ Constant.mInterAddr.getInterport());
			return true;
		}
	}

	public void setInitCalllback(final ICallback initCalllback) {
		this.initCalllback = initCalllback;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public AVInterfaceAPI getmMultimediaHelper() {
		// Created lazily; Terminate sets it back to null, so the next call builds a fresh helper.
		if (mMultimediaHelper == null) {
			mMultimediaHelper = new AVInterfaceAPI();
		}
		return mMultimediaHelper;
	}
	

	/**
	 * destroy the assertive voice library
	 */
	public void Terminate() {
		// Does nothing when no helper exists; otherwise it shuts the helper down and clears
		// Config.LOCAL_PORT so a new port is generated later.
		if (mMultimediaHelper != null) {
			mMultimediaHelper.Terminate();
			mMultimediaHelper = null;
			Config.LOCAL_PORT = 0; // reset the local port
			S.o(">>>>>>>>>>>>>>>Terminate engine<<<<<<<<<<<<"
					+ (mMultimediaHelper == null));
		}
	}

	/**
	 * initializing the connection
	 */
	public void initlizationConnection() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Builds a connection only when none exists, which is why connect() sets bc to
					// null first.
					if (bc == null) {
						S.o("<<<Constant.udpBean is null ?"
								+ (Constant.udpBean == null) + "<<");
						String ip = "";
						int port = 0;
						// With no address from the UDP exchange, uses the persisted udp_ip and
						// udp_port; if no IP is stored it returns, leaving bc null and firing no
						// callback.
						if (Constant.udpBean == null) {
							SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
							ip = pre.getString("udp_ip", null);
							port = pre.getInt("udp_port", 0);
							if (TextUtils.isEmpty(ip)) {
								S.o("<<<无法获取IP<<");
								return;
							}
						} else {
							ip = Constant.udpBean.getBody().getIp();
							port = Constant.udpBean.getBody().getPort();
						}

						// The handler is normally created by setNotifiContext; this covers a call
						// made before it.
						if (client == null) {
							S.o("client is null , init client.");
							client = new ClientHandler(context);
						}
						// [init connection]
						bc = new NonBlockingConnection(ip, port, client);
						// Long.MAX_VALUE stops the connection from timing out, and autoflush sends
						// each write immediately.
						bc.setConnectionTimeoutMillis(Long.MAX_VALUE);
						bc.setEncoding("UTF-8");
						bc.setAutoflush(true);

						// Both listeners are called when set; because connect() clears
						// initCalllback, a reconnect runs only reconnectListener.
						if (initCalllback != null) {
							// [login]
							initCalllback.finish(null);
						}

						if (reconnectListener != null) {
							reconnectListener.finish(null);
						}

						socketInitFinish = true;
						// Clearing is_loginout lets reConnected and the daemon timer act again
						// after a login.
						Config.is_loginout = false;
					}
				} catch (final IOException e) {
					e.printStackTrace();
					socketInitFinish = false;
				}
			}
		}.start();
	}

	/**
	 * stop heart beat
	 */
	public void stopHeartbeat(final String where) {
		S.o(">>>>>>>>>>>停止心跳数据发送");

		// Timer and task are both discarded because a cancelled Timer or TimerTask cannot be
		// scheduled again; startHeartbeat creates new ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}

		heartbeatIsStart = false;
	}

	/**
	 * start heart beat
	 */
	public void startHeartbeat() {
		// The first heartbeat goes out after 1 second, then one every 30 seconds; each tick builds
		// a header plus an empty-parameter body and sends it through sendMessage.
		if (heartbeatIsStart) {
			return;
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					IMessageBuilder messageBuilder = new HeartbeatMessageBuilder();
					final String avali = messageBuilder.merge(
							messageBuilder.buildHeaderMessage(),
							messageBuilder.buildBodyMessageWithParams(""))
							.toString();
					sendMessage(avali);
				}
			};
		}

		timer.schedule(task, 1000, 30000);
		heartbeatIsStart = true;
	}

	/**
	 * compare heart beat information
	 */
	public void checkHeartBeat(final JSONObject serverBack) {
		S.o(">>>比对心跳信息>>");
		try {
			// Looks for a sent heartbeat with the reply's seq; on the first match it clears the
			// whole list, and a missing seq field ends in a logged JSONException.
			final int size = heartbeatList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (heartbeatList.get(i).getInt("seq") == serverBack
							.getInt("seq")) {
						S.o(">>>服务器返回的数据和发送的心跳比对成功 (seq="
								+ serverBack.getInt("seq") + ")" + ">>");
						heartbeatList.clear();
						return;
					}
				}
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * acquiring screen resolution DPI
	 */
	@SuppressLint("NewApi")
	public void getDensityDPI(final Context context) {
		// Maps the screen density to the local preview window size; for example 240 dpi matches
		// DENSITY_HIGH and gives 150x200, while a density not listed, such as 400 dpi, falls to
		// 400x540.
		int density = 0;
		final DisplayMetrics metric = new DisplayMetrics();
		final WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metric);
		density = metric.densityDpi;
		S.o("屏幕密度>>>>>>>>>>>>>" + density);
		Config.SCREEN_HEIGHT = metric.heightPixels;
		Config.SCREEN_WIDTH = metric.widthPixels;
		if (density == DisplayMetrics.DENSITY_MEDIUM// 160
				|| density == DisplayMetrics.DENSITY_DEFAULT) {
			Config.LOCAL_WINDOW_WIDTH = 100;
			Config.LOCAL_WINDOW_HEIGHT = 150;
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			Config.LOCAL_WINDOW_WIDTH = 75;
			Config.LOCAL_WINDOW_HEIGHT = 100;
		} else if (density == DisplayMetrics.DENSITY_TV) {
			Config.LOCAL_WINDOW_WIDTH = 85;
			Config.LOCAL_WINDOW_HEIGHT = 120;
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			Config.LOCAL_WINDOW_WIDTH = 150;
			Config.LOCAL_WINDOW_HEIGHT = 200;
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			Config.LOCAL_WINDOW_WIDTH = 200;
			Config.LOCAL_WINDOW_HEIGHT = 350;
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			Config.LOCAL_WINDOW_WIDTH = 350;
			Config.LOCAL_WINDOW_HEIGHT = 480;
		} else {
			Config.LOCAL_WINDOW_WIDTH = 400;
			Config.LOCAL_WINDOW_HEIGHT = 540;
		}
	}

	// #start connecting####################################

	Timer timer;

	TimerTask task;

	/**
	 * Most methods here read this context (preferences, notifications, broadcasts), so it must be
	 * set first; it also replaces the socket's ClientHandler.
	 */
	public void setNotifiContext(final Context context) {
		this.context = context;
		S.o("setNotifiContext-->初始化ClientHandler");
		this.client = new ClientHandler(context);
	}

	public Context getNotifiContext() {
		return context;
	}

	private int count;

	/**
	 * check whether connected if do not reconnect
	 */
	public synchronized void reConnected(final Context reContext, final String where) {
		// [reconnect]
		if (Config.is_socket_init) {
			S.o(">>Socket正在初始化>>>连接类型Config.offline_state="
					+ Config.net_state);
			// While a connect is pending, each call returns early and counts: the third such call
			// (count 3) clears is_socket_init and the count, so the call after that can reconnect.
			count++;
			if (count > 2) {
				Config.is_socket_init = false;
				count = 0;
				S.o("两次没有连接上, 恢复Config.is_socket_init = false");
			}

			return;
		}

		S.o(">>>标识Config.is_socket_init = true;>>");

		// After loginOut, reconnect requests are ignored until a new connection clears
		// is_loginout.
		if (Config.is_loginout) {
			S.o("已经退出程序,不再初始化>>>");
			return;
		}

		// The heartbeat stops during reconnection; INIT_XSOCKET_DONE starts it again.
		stopHeartbeat("reConnected");

		new Thread() {
			@Override
			public void run() {
				S.o("MasterApplication.context is null ? "+(context == null));
				// Falls back to the caller's context if none was set; with neither, nothing is
				// done.
				if (context == null) {
					S.o("<<<context is null.<<");
					if (reContext == null) {
						S.o("<<<reContext is null ,abort!!!!!!!!!<<");
						return;
					} else {
						context = reContext;
					}
				}

				// [SOCKET to enable automatic connection]
				final boolean is_connect = NetworkUtil.hasConnection(context);
				if (is_connect) {

					// On OTHER_LOGIN it shows DialogActivity, stops the daemon timer and resets
					// the state to NONE, so the dialog is not shown again.
					if (Config.net_state == PrevNetState.OTHER_LOGIN) {
						if (callingOtherLogin != null) {
							callingOtherLogin.finish("other_login");
						}

						final Intent i = new Intent(context,
								DialogActivity.class);
						i.setAction("com.privirix.other.login");
						// FLAG_ACTIVITY_NEW_TASK is required because this context may not be an
						// Activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);

						stopDaemonSocketConn();
						// prevent repeated triggering
						Config.net_state = PrevNetState.NONE;
						Config.background_can_reconnection = false;
					} else if (Config.net_state == PrevNetState.CHANGE) {

						// [reconnect]
						Config.is_socket_init = true;
						S.o(">>>网络改变，重连>>");

						connect();
					} else if (Config.net_state == PrevNetState.OFFLINE) {
						// [reconnect]
						Config.is_socket_init = true;
						S.o(">>>之前断开，重连>>");
						connect();
					} else if (Config.net_state == PrevNetState.NONE) {
						// [reconnect]
						Config.is_socket_init = true;
						S.o(">>>之前断开，重连>>");
						connect();
					}

					S.o(">>>reConnected 连接类型Config.offline_state="
							+ Config.net_state);
				} else {
					// Recording OFFLINE makes the next call with a working network take the
					// OFFLINE branch and reconnect.
					Config.net_state = PrevNetState.OFFLINE;
					S.o(">>>网络断开连接, 请检查<<<");
				}
			}
		}.start();
	}

	/**
	 * has SOCKET connected to server
	 */
	public boolean hasSocketConn() {
		// False when no connection object exists; otherwise reports whether the connection is
		// still open.
		if (bc == null) {
			return false;
		} else {
			return bc.isOpen();
		}
	}

	/**
	 * Socket daemon thread, check Socket has been disconnected
	 */
	private boolean is_started_daemon_socket = false;

	/**
	 * The flag prevents duplicate schedules when INIT_MEDIA_DONE runs again after each reconnect;
	 * the first check comes after 45 seconds, then one every 15 seconds.
	 */
	public void startDaemonSocketConn() {
		if (is_started_daemon_socket) {
			return;
		}
		is_started_daemon_socket = true;
		if (socketDaemonTimer == null) {
			socketDaemonTimer = new Timer();
		}

		socketDaemonTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reconnects only when the socket is down, Wi-Fi or 3G is available, the account
				// has not been logged in elsewhere and the user has not logged out.
				if (!hasSocketConn()
						&& NetworkUtil.isWifiOr3G(context) // has opened 3G or
															// wifi
						&& Config.net_state != PrevNetState.OTHER_LOGIN
						&& !Config.is_loginout) {
					S.o(">>>startDaemonSocketConn>>socket没有连接, 并且当前在wifi或3G, 准备重连>>");

					reConnected(context, "startDaemonSocketConn()");
				} else {
					S.o(">>>扫描完毕,连接正常、或已退出、或在其它设备登录、或无网、或不是3g或wifi>>");
				}
			}
		}, 45 * 1000, 15 * 1000);
	}

	/**
	 * close Socket Daemon Thread
	 */
	public void stopDaemonSocketConn() {
		// Clears the flag and discards the cancelled Timer so startDaemonSocketConn can schedule a
		// new one.
		is_started_daemon_socket = false;
		if (socketDaemonTimer != null) {
			socketDaemonTimer.cancel();
			socketDaemonTimer = null;
		}
	}

	/**
	 * connection server
	 */
	private void connect() {
		// Closes any old socket and sets it to null so initlizationConnection's bc == null check
		// passes.
		if (bc != null) {
			try {
				bc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bc = null;
		}

		S.o(">>>>>>>>>>>>>>>>>>>重新连接初始化>>>>>>>>>>>>>>");
		Config.can_connect = false;
		// Clearing initCalllback leaves only the reconnect listener, which posts INIT_XSOCKET_DONE
		// to log in again, start the heartbeat and reinitialize media, then resets net_state and
		// is_socket_init.
		setInitCalllback(null);
		setReconnectListener(new ICallback() {
			@Override
			public void finish(final String result) {
				mHandler.sendEmptyMessage(INIT_XSOCKET_DONE);
				Config.net_state = PrevNetState.NONE;
				Config.is_socket_init = false;

				S.o("+++++++socket初始化完成>>>");
			}
		});

		initlizationConnection();
	}

	// #end connecting####################################

	// #start msg####################################
	/**
	 * send to the background display notifications
	 */
	public void sendNotify(final int notifiId, final boolean isCalling,
			final boolean callType, final String name, final String itel,
			final boolean inOrOut, final int minute, final int second,
			final Bitmap headImg) {
		// Builds a custom notification view: callType true means video and false means voice;
		// isCalling shows minute:second, otherwise inOrOut picks the incoming or outgoing text;
		// only a connected video call shows the head image.
		final Notification notifi = new Notification();

		final RemoteViews contentView = new RemoteViews("com.almetor.androidclient",
				R.layout.notifi_layout);
		// A name that is empty or the literal text "null" is replaced by the itel number.
		if ("null".equals(name) || TextUtils.isEmpty(name)) {

			contentView.setTextViewText(R.id.notify_name_txt, itel);
		} else {

			contentView.setTextViewText(R.id.notify_name_txt, name);
		}

		if (callType) {
			// set notify icon
			contentView.setImageViewResource(R.id.notify_type_img,
					R.drawable.ic_notify_video);
			notifi.icon = R.drawable.ic_notify_video;
			if (isCalling) {
				// call connected, show the elapsed time
				notifi.tickerText = "正在视频通话..";
				contentView.setTextViewText(R.id.notify_tips_txt, "正在视频通话");
				contentView.setTextViewText(
						R.id.notify_time_txt,
						TimeUtil.fillBit(minute) + ":"
								+ TimeUtil.fillBit(second));
				if (headImg != null && !headImg.isRecycled()) {
					contentView.setImageViewBitmap(R.id.notify_head_img, headImg);
				} else {
					contentView.setImageViewResource(R.id.notify_head_img,
							R.drawable.ic_head_default);
				}

			} else {
				if (inOrOut) {
					contentView.setTextViewText(R.id.notify_tips_txt,
							"正在呼叫你...");
					notifi.tickerText = "正在呼叫你...";
				} else {
					contentView.setTextViewText(R.id.notify_tips_txt, "正在呼叫...");
					notifi.tickerText = "正在呼叫...";
				}

			}
		} else {
			notifi.icon = R.drawable.ic_notify_voice;
			contentView.setImageViewResource(R.id.notify_type_img,
					R.drawable.ic_notify_voice);
			if (isCalling) {
				// call connected, show the elapsed time
				notifi.tickerText = "正在语音通话..";
				contentView.setTextViewText(R.id.notify_tips_txt, "正在语音通话");
				contentView
						.setTextViewText(
								R.id.notify_time_txt,
								TimeUtil.fillBit(minute) + ":"
										+ TimeUtil.fillBit(second));
			} else {
				if (inOrOut) {
					notifi.tickerText = "正在呼叫你...";
					contentView.setTextViewText(R.id.notify_tips_txt, "正在呼叫你...");
				} else {
					notifi.tickerText = "正在呼叫...";
					contentView.setTextViewText(R.id.notify_tips_txt, "正在呼叫...");
				}

			}
		}
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a push UI (View)
		notifi.contentView = contentView;
		Intent intent = null;
		// inOrOut also decides which screen opens when the notification is tapped: incoming or
		// outgoing.
		if (inOrOut) {
			intent = new Intent(context, IncomingNewActivity.class);
		} else {
			intent = new Intent(context, CalloutNewActivity.class);
		}
		// Intent launched when the notification is clicked
		final PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				0);

		notifi.contentIntent = pi;

		// FLAG_ONGOING_EVENT keeps the notification in place while the call lasts; posting again
		// with the same notifiId replaces it.
		notifi.flags = Notification.FLAG_ONGOING_EVENT;
		// Send inform
		nm.notify(notifiId, notifi);
	}

	/**
	 * cancel notify
	 */
	public void cancelNotify(final int notifiId) {
		// Removes the notification posted under the same notifiId by sendNotify.
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifiId);
	}

	/**
	 * send messages via socket
	 * 
	 * @param msg
	 *            Information transmission
	 */
	public void sendMessage(final String msg) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Each message is converted and written on a new thread; it is written only if
					// the socket exists and is open, and write errors are only logged.
					final ByteBuffer buffer = ConvertMessage.ConvertMessage2ByteBuffer(msg);
					if (bc != null) {
						if (bc.isOpen()) {
							bc.write(buffer);
						} else {
							S.o(">>>由于你之前已经断开，请重新登录.>>");
						}
					} else {
						S.o("bc==null不能发送消息");
					}
				} catch (final ClosedChannelException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void loginOut(final String accountNumber) {
		// is_loginout is set first so the daemon timer and reConnected stop reconnecting; the
		// socket itself is not closed here.
		Config.is_loginout = true;
		final MessageBuilderAPI builder = new MessageBuilderAPI();
		final String msg = builder.trim(builder.buildLoginoutMessage(accountNumber));
		S.o("发送注销登录消息:" + msg);
		this.sendMessage(msg);
		// stop heartbeat
		stopHeartbeat("reConnected");
		// stop Daemon Socket Conn Thread
		stopDaemonSocketConn();
		// if Currently Calling reset the call state
		if (Constant.getSTATE() != CallState.IDLE) {
			Constant.setSTATE(CallState.IDLE, "<<<来电界面销毁<<<");
		}
	}

	private ClientHandler client;

	/**
	 * Handler bound to the looper of the thread that builds this instance; worker threads post the
	 * step codes here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case UDP_START: {
				break;
			}
			case UDP_DONE: {

				// set CallBack Listener Do login, so that ensure server
				// connected successfully
				setInitCalllback(new ICallback() {
					@Override
					public void finish(final String result) {
						mHandler.sendEmptyMessage(INIT_XSOCKET_DONE);
					}
				});

				mHandler.sendEmptyMessage(INIT_XSOCKET_START);
				Config.can_connect = false;
				initlizationConnection();
				break;
			}

			case INIT_XSOCKET_START: {
				S.o(">>>>>>>>>>initialize xSocket<<<<<<<<<<<<<");
				break;
			}
			case INIT_XSOCKET_DONE: {
				S.o(">>>>>initialize xSocketp complete<<<<<<<<<");
				// send login information;
				final MessageBuilderAPI builder = new MessageBuilderAPI();
				// Falls back to the itel value saved by saveCurrentState.
				if (Constant.myPhoneNum == null) {
					Constant.myPhoneNum = PreferenceManager
							.getDefaultSharedPreferences(context).getString(
									"itel", null);
				}
				String login_msg = builder
						.buildLoginMessage(Constant.myPhoneNum);
				login_msg = builder.trim(login_msg);

				S.o("<<<发送IM登录信息<<");
				getInstanse().sendMessage(login_msg);
				Config.connection_type = NetworkUtil.getConnectType(context);
				startHeartbeat();

				// initialize the media library off the main thread
				new Thread() {
					@Override
					public void run() {
						// Below API 14 the media library is skipped, INIT_MEDIA_DONE is never
						// posted, and so the daemon timer is not started by this path.
						if (Config.CURRENT_SDK_VERSION < 14) {
							S.o(">>>当前的系统版本号过低, 无法初始化媒体.<<<");
							mHandler.sendEmptyMessage(VERSION_LOWOVER);
							return;
						}
						Constant.mtype = getmMultimediaHelper().MediaInit(context, -1);
						S.o("初始化媒体类型:" + Constant.mtype);
						mHandler.sendEmptyMessage(INIT_MEDIA_DONE);
					}
				}.start();
				break;
			}

			case VERSION_LOWOVER:

				break;
			case INIT_MEDIA_DONE:
				final int mediaType = Constant.mtype;

				// Marks the library as ready, ends the pending-connection state, saves the current
				// local IP and connection type, and restarts the daemon check.
				Config.is_lib_init_finish = true;

				Config.is_socket_init = false;

				PreferenceUtil.saveNet(context, new NetType(IPUtil
						.getLocalIP(context), NetworkUtil
						.getConnectType(context)));

				// Recover Auto Reconnect Timer Thread
				startDaemonSocketConn();

				break;
			case TIPS_OTHER_LOGIN:
				break;
			case CLOSE_FLOAT_VIEW:
				// Broadcast action used to remove the floating view.
				final Intent float_intent = new Intent("com.privirix.remove.float");
				context.sendBroadcast(float_intent);
				break;
			case CHECK_NET_TYPE:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * close the socket connection
	 */
	public void stopConnection() {
		// Closes the socket on a separate thread and then sets bc to null.
		new Thread() {
			public void run() {
				if (bc != null) {
					try {
						bc.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
					bc = null;
				}
			}

		}.start();
	}

	public int getReq() {
		// The first call returns 1; once req reaches 10001, the next call resets it to 1 and
		// returns 2, so values then cycle from 2 to 10001.
		if (req > 10000) {
			req = 1;
		}
		return ++req;
	}

	public static MasterApplication getInstanse() {
		// Creates an instance on first call if none has been set.
		if (instanse == null) {
			instanse = new MasterApplication();
		}

		return instanse;
	}

	/**
	 * generate a local port
	 */
	public void generateLocalPort() {
		// Takes the next local port from PortUtil; Terminate and resetLocalPort set it back to 0.
		Config.LOCAL_PORT = PortUtil.getNextPort();
	}

	/**
	 * reset local port
	 */
	public void resetLocalPort() {
		Config.LOCAL_PORT = 0;
	}

	/**
	 * receiver for the per-minute time tick broadcast
	 */
	private EternalBroadCast receiver = null;

	public void register1minBroadcast() {
		S.o(">>>>>>注册1分钟监听");
		// Registers only once; ACTION_TIME_TICK fires each minute and can only be received by a
		// receiver registered in code, which needs the context set.
		if (receiver == null) {
			final IntentFilter ff = new IntentFilter(Intent.ACTION_TIME_TICK);

			receiver = new EternalBroadCast();
			context.registerReceiver(receiver, ff);
			if (context == null) {
				S.o("register1minBroadcast() context is null");
			} else {
				S.o("register1minBroadcast() context is not null");
			}
		}
	}

	/**
	 * unregister 1minBroadcast
	 */
	public void unregister1minBroadcast() {
		if (receiver != null) {
			S.o(">>>>>>注销1分钟监听》》》");
			try {
				// Unregistration errors are ignored, and the receiver reference is cleared either
				// way so it can be registered again.
				context.unregisterReceiver(receiver);
			} catch (final Exception e) {
			}
			receiver = null;
		}
	}

	/**
	 * These keys are read back by sendUDP and INIT_XSOCKET_DONE when the in-memory values are
	 * missing.
	 */
	private void saveCurrentState(final String itel, final String domain,
			final int port, final Context context) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		editor.putString("itel", itel);
		editor.putString("domain", domain);
		editor.putInt("port", port);
		editor.commit();
	}

	/**
	 * Order matters: the settings are saved and setNotifiContext runs before the steps that use
	 * context, and Config.L_DOMAIN and Config.L_PORT are set before sendUDP starts the UDP, socket
	 * and media chain.
	 */
	public void initializeLibrary(final String itel, final String domain,
			final int port, final Context context, final Activity act) {

		saveCurrentState(itel, domain, port, context);
		final Intent i = new Intent("com.privirix.create.float");
		context.sendBroadcast(i);

		setNotifiContext(context);
		
		new Thread() {
			@Override
			public void run() {
				try {
					// CHECK_NET_TYPE is posted after a 300 ms pause and is handled as a no-op.
					Thread.sleep(300);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(CHECK_NET_TYPE);
			}
		}.start();

		register1minBroadcast();

		// [as the account set up role (global)]
		setLogin_account(itel);
		MSendUploadBroad("初始化云电话(1/5)", "1.设置登录的账号");

		// [UDP parameters] UDP server IP and port
		Config.L_DOMAIN = domain;
		Config.L_PORT = port;
		MSendUploadBroad("初始化云电话(2/5)", "2.设置UDP参数");

		// [set the text on Android]
		final Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"Roboto-Thin.ttf");
		setTff(tf);
		MSendUploadBroad("初始化云电话(3/5)", "3.获取字体");

		MSendUploadBroad("初始化云电话(4/5)", "4.设置库参数");

		getDensityDPI(context); // Set the screen resolution
		
		MSendUploadBroad("初始化云电话(5/5)", "5.设置屏幕宽高");
		
		// -aquisition local UDP address
		sendUDP();
		
	}
	
	/**
	 * Sends one progress step as a broadcast, with title and msg extras, to the floating view.
	 */
	private void MSendUploadBroad(String title,String msg){
		final Intent in1 = new Intent("com.privirix.update.float");
		in1.putExtra("title", title);
		in1.putExtra("msg",msg);
		context.sendBroadcast(in1);
		
	}

	// #end msg####################################
}
