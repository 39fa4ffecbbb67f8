/*
 * Receives push broadcasts and passes their result to one static callback. Only the action
 * com.privirix.push.request.receive is handled. Code 408 calls finish with "408", code 200 calls
 * finish with the svrTime extra, and other codes are ignored.
 */
package com.privirix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.privirix.delegate.ICallback;
import com.privirix.master.S;

/**
 * Description: 自定义推送, 这里会接受到需要显示到通知栏中的推送消息
 */

public class PushReceiver extends BroadcastReceiver{

	/**
	 * 收到自定义推送消息回调
	 */
	private static ICallback pushCallback;

	/**
	 * 设置推送消息回调
	 * @param callback
	 */
	public static void setPushCallback(ICallback callback) {
		// One callback serves all receiver instances; a new call replaces the previous one, and
		// null stops delivery.
		PushReceiver.pushCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!TextUtils.isEmpty(action)){
			if(action.equals("com.privirix.push.request.receive")){
				String code = intent.getStringExtra("code");
				if (code.equals("408")) {
					if (pushCallback != null) {
						pushCallback.finish("408");
						S.o(">>推送:账号服务器没有登录账号>>>");
					}else {
						S.o(">>推送:offlineCallback回调接口没有初始化>>>");
					}

				} else if (code.equals("200")) {
					String svrTime = intent.getStringExtra("svrTime");
					S.o("svrTime:" + svrTime);
					if (pushCallback != null) {
						// svrTime is null if the broadcast lacks that extra, and it is passed to
						// finish unchanged.
						pushCallback.finish(svrTime);
					}
				}
			}
		}

	}

}
