/*
 * Static entry points for placing calls. callVoice and callVideo set the global video flag and
 * Constant.mtype (0 for voice, 1 for video), then call runs its checks. Only when every check
 * passes does it start CalloutNewActivity with the number. canCall gives a numeric verdict without
 * starting anything.
 */
package com.privirix.master;

import android.content.Context;
import android.content.Intent;

/**
 * 呼叫中心接口
 */
public class ItelPhone {
	/**
	 * 呼叫语音
	 * @param phoneNum 交户分机号
	 * @param context 当前上下文对象
	 */
	public static void callVoice(String phoneNum, Context context){
		Config.CAN_VIDEO = false;
		Constant.mtype = 0;
		call(phoneNum, context);
	}
	/**
	 * 呼叫视频
	 * @param phoneNum 交户分机号
	 * @param context 当前上下文对象
	 */
	public static void callVideo(String phoneNum, Context context){
		Config.CAN_VIDEO = true;
		Constant.mtype = 1;
		call(phoneNum, context);
	}
	/**
	 * 呼叫
	 * @param phoneNum 交户分机号
	 * @param context 当前上下文对象
	 */
	private static void call(String phoneNum, Context context){
		
		
		// Checks run in a fixed order: idle state, library init, connectivity, WAP, 2G, socket,
		// then SDK 14 or higher. Only the first failure produces output. For example, on 2G with
		// no socket, only the 2G text is passed to T.s.
		if(Constant.getSTATE() != CallState.IDLE)//当前不能处用拨打电话状态
		{
			S.o("不能拨打电话==>当前状态:"+Constant.getSTATE()+"<<<<<<<<<<<<<<");
		}else
			if(!Config.is_lib_init_finish){//当前初始化未完成
			T.s(context, "云电话还没有初始化完成, 请稍后再试,或重新登录.");
		}else{
			NetworkInfo info = NetworkUtil.getNetworkInfo(context);
			if(!info.isConn()){//当然无可用网络
				T.s(context, "您当前没有可用网络,请连接网络后再试");
			}else
				if(info.isWap()){
				T.s(context, "您当前在wap网络,为确保通话质量,请切换到3G或wifi后再试.");
			}else
				if(info.isG2()){
				T.s(context, "您当前在2G网络,为确保通话质量,请切换到3G或wifi后再试.");
			}else
				if(!MasterApplication.getInstanse().hasSocketConn()){//当前没有socket连接
				T.s(context, "网络初始化未完成.请稍后再打");
			}else
				if(Config.CURRENT_SDK_VERSION < 14){
				T.s(context, "当前系统版本号过低, 请升级系统后再试吧.");
			}else{
				Intent i = new Intent(context, CalloutNewActivity.class);
				i.putExtra("phoneNum", phoneNum);
				context.startActivity(i);
			}
		}
	}
	
	/**
	 * Returns 0 when calling is possible, -1 when the SDK is below 14, and -2 when there is no
	 * connection. The SDK check comes first, so an old SDK gives -1 even when offline.
	 */
	public static int canCall(Context context){
		int result = 0;//没有问题，可以呼叫
		
		if(Config.CURRENT_SDK_VERSION < 14){//Android 4.0 (API 14)
			return -1;//Android版本号过低，最好升到4.0以上
		}
		if(!NetworkUtil.hasConnection(context)){
			result = -2;
		}
		return result;
	}
	
}
