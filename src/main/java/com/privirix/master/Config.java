package com.privirix.master;

import android.annotation.SuppressLint;

/**
 * Description ：配置常量类
 */
public class Config {

	/** 通用状态码 **/
	public static final String NOT_FOUND = "__not_found__";
	public static final String QUERY_EXCEPTION = "_query_exception_";

	/**
	 * This is a final constant, so switching auto-login on takes a rebuild. The account and
	 * password below belong with it.
	 */
	public static final boolean AUTO_LOGIN = false;
	public static final String AUTO_LOGIN_ACCOUNT = "YOUR_ACCOUNT";
	public static final String AUTO_LOGIN_PASSWORD = "YOUR_PASSWORD";

	/** 服务器IP */
	public static String SERVER_IP = "203.0.113.15";
	/** 服务器端口 */
	public static int SERVER_PORT = 9000;
	
	/** 对方服务器IP信息*/
	public static int PEER_PORT = 0;
	public static String PEER_IP = "";

	// 15秒发一次心跳以保证连接
	public static final int TIMESHEARTBEAT = 15 * 1000;
	/**
	 * Heartbeat request type. The server's reply is HEART_BEAT_SERVER_BACK, 0x00010000, which is
	 * this value with the 0x00010000 bit set.
	 */
	public static final int HEART_BEAT_REQ_TYPE = 0;

	/** SDK 最低限制版本 */
	public static final int MIN_SURPORT_SDK = 14;
	/** 当前客户端支持 SDK 版本 */
	@SuppressLint("NewApi")
	public static final int CURRENT_SDK_VERSION = android.os.Build.VERSION.SDK_INT;

	// TCP 服务返回超时时间
	public static final int TCP_RESPONSE_TIMEOUT = 10 * 1000;
	// 打洞UDP返回最大次数
	public static final int MAX_UDP_CONNECT_COUNT = 3;
	/**TCP 服务器 0x03：会话请求(呼出请求)**/
	public static final int SESSION_INIT_REQ_TYPE = 0x00000003;
	/**
	 * A response type is its request type with the 0x00010000 bit set: 0x00000003 | 0x00010000.
	 */
	public static final int SESSION_INIT_RES_TYPE = 0x00010003;

	/**TCP 服务器 0x04：会话通信，FILED内根据动作具体区分**/
	public static final int SESSION_PERIOD_REQ_TYPE = 0x00000004;
	/**
	 * Here the response uses the same value as the request, 0x00000004, so the type alone does not
	 * tell direction.
	 */
	public static final int SESSION_PERIOD_RES_TYPE = 0x00000004;

	/**TCP 服务器 呼叫通信呼叫流程 会话进行交互动作**/
	public static final int SESSION_OPERATION = 5 * 1024;

	/**呼叫阶段 服务器消息对应个阶段的定义*/
	public static final int SESSION_PERIOD_PROCEED_TYPE = 1024;

	// 呼叫停止
	public static final int SESSION_PERIOD_HALT_TYPE = 2048;

	/** 呼叫停止，FILED提示类型说明，BUSY忙，EndSession结束通话,RefuseSession拒接通话  */
	public static final String SESSION_HALT_FILED_ACTION_BUSY = "busy";
	/**
	 * Halt action values are all lowercase, like SESSION_HALT_FILED_ACTION_BUSY.
	 */
	public static final String SESSION_HALT_FILED_ACTION_END = "endsession";
	public static final String SESSION_HALT_FILED_ACTION_REFUSE = "refusesession";

	// 抽象打通过程
	public static final int SESSION_PERIOD_ANSWER = 4096;

	/**  登录错误或则其他原因登出刷新处理  **/
	// 登录状态检查 SDK是否有效
	public static final int CHECK_SDK_VERSION_LOW = -1;
	/**
	 * Zero means the check passed. Failures are negative: -1 means the SDK is too low, -2 means
	 * there is no connection.
	 */
	public static final int CHECK_OK = 0;
	public static final int CHECK_NO_CONNECT = -2;

	/** 登出loginoutbean 标识type **/
	public static final int LOGIN_OUT_TYPE = 5;
	
	//UDP打洞已经完成  用于登录提示
	public static boolean UDP_INIT_FINISH = false;
	
	public static boolean is_custom_close = false;
	
	// 统一IM登录返回类型
	public static final int CMID_APP_LOGIN_SSS_REQ_TYPE = 2;
	/**
	 * Follows the response-bit rule: request type 2 | 0x00010000 gives 0x00010002.
	 */
	public static final int CMID_APP_LOGIN_SSS_RESP_TYPE = 0x00010002;

	/** 心跳返回标识 **/
	public static final int HEART_BEAT_SERVER_BACK = 0x00010000;
	public static final int SAME_NUMBER_OTHER_LOGIN = 6;

	// 静态变量或常量
	// 服务运行后用于通信处理类型
	public static final boolean DEBUGER = true;

	/** 广播TO UI 登录过程中各种状态 **/
	// 登出
	public static final String ACTION_LOGINOUT = "com.privirix.loginout";
	public static final String ACTION_PULL_RECEIVE = "com.privirix.pull.receive";
	/**
	 * DialogActivity treats this action differently: cancel only closes the dialog, and confirm
	 * offers a SIM call instead of logging in again.
	 */
	public static final String ACTION_TIME_OUT = "com.privirix.time.out";
	// 重新登录
	public static final String ACTION_RE_LOGIN = "com.privirix.relogin";
	// 创建浮动窗口
	public static final String ACTION_CREATE_FLOAT = "com.privirix.create.float";
	// 删除浮动窗口
	public static final String ACTION_REMOVE_FLOAT = "com.privirix.remove.float";
	/**
	 * DaemonBroadCast matches this action and does nothing with it, the same as for the create and
	 * remove float actions.
	 */
	public static final String ACTION_UPDATE_FLOAT = "com.privirix.update.float";
	// Push接受
	public static final String ACTION_PUSH_REQUEST_RECEIVE = "com.privirix.push.request.receive";
	public static final String ACTION_PUSH_REQUEST_SEND = "com.privirix.push.request.send";
	// 本地摄像头是否会使用
	public static boolean local_camera_can_use = false;
	// 重新连接
	public static final String ACTION_RECONNECT = "com.privirix.reconnect";
	// 加载联系人
	public static final String ACTION_QUERY_USER_INFO = "com.privirix.queryuser.info";
	// 加载联系完毕
	public static final String ACTION_QUERY_USER_COMPLETE = "com.privirix.queryuser.complete";
	// 加载黑名单
	public static final String ACTION_QUERY_BACKLIST_START = "com.privirix.querybacklist.start";
	// 加载黑名单完毕
	public static final String ACTION_QUERY_BACKLIST_COMPLETE = "com.privirix.querybacklist.complete";
	// 进入后台设置用户信息
	public static final String ACTION_BACKGROUND_SET_USER = "com.privirix.background.set.userinfo";
	// 解锁广播
	public static final String ACTION_LOCKED_ANSWER = "com.privirix.locked.answer";
	// 呼叫超时
	public static final long CALL_OUT_TIMEOUT = 30 * 1000;
	// 本机状态栏图标操作
	public static final int NOTIFY_INCOMING_TO_DESKTOP_ID = 0xff01;
	/**
	 * Must differ from NOTIFY_INCOMING_TO_DESKTOP_ID. A notification posted with an ID already in
	 * use replaces the earlier one.
	 */
	public static final int NOTIFY_CALLOUT_TO_DESKTOP_ID = 0xff02;
	// 当前的应用包名
	public static final String PACKAGE = "com.almetor.androidclient";

	// 保存当前背景状态
	public static int state_current_bg = -1;
	// 高版本下获得状态栏下显示title
	public static String state_title_text = null;
	public static String state_message_text = null;
	// 背景服务器[统一的]是否可以重新连接
	public static boolean background_can_reconnection = true;
	/** UDP 服务打洞开始 **/
	public static final int UDP_START = 0x10;
	/** UDP 服务打洞结束 **/
	public static final int UDP_DONE = 0x11;
	/** UDP 打洞完成后连接XSocket服务器 TCP **/
	public static final int XSOCKET_INIT_START = 0x12;
	/**
	 * Codes 0x10 to 0x13 form one sequence of UDP and socket setup steps. New codes should not
	 * reuse them.
	 */
	public static final int XSOCKET_INIT_DONE = 0x13;
	/** 当前网络连接类型 u3G*/
	public static String connection_type = null;
	/** 耗时操作结果监听 **/
	public static final int GET_DATA_START=0x0F01;
	public static final int GET_DATA_ERROR=0x0F02;
	/**
	 * Codes 0x0F01 to 0x0F03 mark the start, error and end of a long-running operation.
	 */
	public static final int GET_DATA_END=0x0F03;
	/**C需求 通话处理洞相关**/
	public static final boolean CALLING_DEBUG = true;
	/**
	 * Codes 0x022 to 0x025 report call setup progress and the bad-network outcomes.
	 */
	public static final int CALLING_INIT_P2P_START =0x022;
	public static final int CALLING_INIT_P2P_END = 0x023;
	public static final int CALLING_NODATA_END = 0x024;
	public static final int CALLING_TIPS_BAD_NET = 0x025;
	/** 呼入的对象相关信息 **/
	public static String incoming_head_img = null;
	public static String incoming_user_name = null;
	//头像宽度
	public static final int HEAD_IMG_WIDTH = 100;
	//头像高度
	public static final int HEAD_IMG_HEIGHT = 100;
	
	//接听后无数据是否提示(10秒)
	public static final int NO_DATA_TIPS_NET_BAD_COUNT = 10;
	
	//接听后无数据达到15次自动挂断
	public static final int NO_DATA_2_ENDCALL_COUNT = 15;
	
	//库服务器IP地
	public static String L_DOMAIN = "";
	
	//库端口
	public static int L_PORT = 0;
	
	// 视频开关
	public static boolean CAN_VIDEO = true;
	
	public static boolean mediaInitFinish = false;
	
	//是否开启ANR解决操作
	public static boolean ENABLE_CATCH_ANR = false;
	
	//是否登出（注销）
	public static boolean is_loginout = false;
	//网络变化是否再次获取domain处理
	public static PrevNetState net_state = PrevNetState.NONE;
	
	//当前是否是锁屏界面
	public static boolean TAG_CURRENBT_IS_LOCKED = false;
	//库本地UDP端口
	public static int LOCAL_PORT=0;
	/** 小服务响应请求操作或者界面用 **/
	// 该宽度是本地视频默认宽度-类似VSS功能(用于接听时动画)
	public static int LOCAL_WINDOW_WIDTH=0;
	public static int LOCAL_WINDOW_HEIGHT=0;
	//当前分辨率屏幕信息
	public static int SCREEN_WIDTH=0;
	public static int SCREEN_HEIGHT=0;
	//当前状态栏高度
	public static int STATUS_BAR_HEIGHT=20;
	
	//当前库是否已经初始化完成
	public static boolean is_lib_init_finish = false;
	
	//以下是设置项相关
	public static boolean setting_enabale_ringing = true;
	public static boolean setting_enabale_vibrate = true;
	public static boolean setting_enabale_stranger = true;
	public static boolean setting_enabale_harry = false;
	
	//相同账号在其他设备登录（关闭绘画）
	public static boolean other_login = false;
	
	//服务第一次初始化操作
	public static boolean is_socket_init = false;
	
	/**
	 * When the network drops, DaemonBroadCast sets this to true and resets is_socket_init to
	 * false.
	 */
	public static boolean can_connect = true;
	
	
	
}
