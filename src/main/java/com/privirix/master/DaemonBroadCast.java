package com.privirix.master;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.privirix.delegate.ICallback;
import com.message.build.MessageBuilderAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Description ：守护进程广播接受
 */
public class DaemonBroadCast extends BroadcastReceiver implements ICallback {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (Config.ACTION_RECONNECT.equals(intent.getAction())) {
			final MasterDialog dialog = new MasterDialog.Builder(context)
					.setTitle("提示")
					.setMessage("您当前的账号在其它设备上登录, 如非本人操作,可能密码已泄露.请修改密码或联系工作人员.")
					.setNegativeButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 跳转到登录界面
							Intent loginoutIntent = new Intent(
									Config.ACTION_LOGINOUT);
							context.sendBroadcast(loginoutIntent);
						}
					}).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent loginoutIntent = new Intent(
									Config.ACTION_RE_LOGIN);
							context.sendBroadcast(loginoutIntent);
						}
					}).create();
			// The dialog cannot be dismissed with back or by touching outside. The user must pick
			// exit (ACTION_LOGINOUT) or re-login (ACTION_RE_LOGIN).
			dialog.setCancelable(false);
			dialog.show();

		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			
			// 如果应用程序已经退出,不能再做处理
			boolean exit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("itel_master_exit", false);
			// The "itel_master_exit" preference marks that the app has exited. Connectivity
			// changes are ignored after that.
			if(exit){
				S.o("<<<云电话已经退出,网络改变不再处理<<");
				return;
			}
			
			// is_change is static, so all receiver instances share it. It suppresses repeated
			// connectivity broadcasts until the handler clears it.
			if (!is_change) {
				is_change = true;

				if (!NetworkUtil.isWifiOr3G(context)) {
					S.o(">>>你当前的网络不稳定>>");
					handler.sendEmptyMessageDelayed(NET_CHANGE_RESTORE, 2000);
				} else {
					boolean is_connect = NetworkUtil
							.hasConnection(context);

					S.o("网络改变，是否有网络》" + is_connect + ">>只有一次+++++++++++++++++++");

					// After two seconds this clears is_change, so later connectivity broadcasts
					// are handled again.
					handler.sendEmptyMessageDelayed(NET_CHANGE_RESTORE, 2000);
					
					//有网连接只是网络改变 先自动重新连接
					if (is_connect) {
						// Network still present: record CHANGE and reconnect before anything else.
						Config.net_state = PrevNetState.CHANGE;
						S.o("有網絡連接，只是網絡改變");
						//重新初始化服务 确保首先做任何处理之前
						MasterApplication.getInstanse().reConnected(context,"DaemonBroadCast");
					} else {
						// No network: record OFFLINE, allow a new connection and mark the socket
						// as not initialised.
						Config.net_state = PrevNetState.OFFLINE;
						Config.can_connect = true;  
						Config.is_socket_init = false;
						
						S.o("网络改变,当前无网络+++++++++++");
						
					}
				}
			}

		} else if (Config.ACTION_CREATE_FLOAT.equals(intent.getAction())) {
			// 浮动窗口相关广播不做处理
		}else if(Config.ACTION_REMOVE_FLOAT.equals(intent.getAction())){
		}else if(Config.ACTION_UPDATE_FLOAT.equals(intent.getAction())){
		}
	}

	private boolean isWorked(Context ctx) {
	       ActivityManager myManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);  
	       // Only the first 30 running services are searched.
	       ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);  
	       for (int i = 0; i < runningService.size(); i++) {  
	      if (runningService.get(i).service.getClassName().toString().equals("com.privirix.master.FloatWindowService")) {  
	           return true;  
	       }  
	       }  
	       return false;  
	   } 
	
	/**
	 * 判断当前顶层Activity类名是否包含指定字符串
	 * @param topClass
	 * @return
	 */
	public boolean isItelOpen(String topClass,Context mActivity)
	{
		String pkg=getTopActivityName(mActivity);
		
		S.o("topClass>>>:"+pkg);
		
		return pkg.contains(topClass);
		    
	}

	public String getTopActivityName(Context mActivity) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (mActivity.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	
	/**
	 * 判断当前界面是否是桌面
	 */
	private boolean isHome(Context ctx) {

		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		// True when the top task's package belongs to any activity that answers the HOME intent.
		return getHomes(ctx).contains(rti.get(0).topActivity.getPackageName());
		 
	}
	
	private List<String> getHomes(Context ctx) {
		List<String> names = new ArrayList<String>();

		PackageManager packageManager = ctx.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY keeps only activities that also declare CATEGORY_DEFAULT.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	//是否需要做网络改变处理
	private static boolean is_change=false;
	private final int NET_CHANGE_RESTORE = 5;
	private boolean can_connect=true;
	/**
	 * Created as a field, this Handler uses the Looper of the thread that constructs the receiver.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==NET_CHANGE_RESTORE){
				is_change=false;
				S.o("++++++++++++++恢复网络改变标识");
			}
		}
		
	};

	/***
	 * 发送登录帐号密码
	 */
	@Override
	public void finish(String result) {
		MessageBuilderAPI builder=new MessageBuilderAPI();
		// Builds the login message from the stored account, trims it and sends it over the master
		// connection.
		String loginInfo = builder.trim(builder.buildLoginMessage(MasterApplication.getInstanse().getLogin_account()));
	
		S.o(">>>IM重新连接登录信息:"+loginInfo+">>");
		MasterApplication.getInstanse().sendMessage(loginInfo);
	}
	
	
	
	

}
