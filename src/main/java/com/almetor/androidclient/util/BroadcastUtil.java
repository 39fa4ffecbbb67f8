/*
 * Handles the app's broadcasts by action. It answers number lookups (blacklist, friend, call log)
 * by sending a reply broadcast with name, avatar and phone extras. It exits the session on relogin
 * or logout, and restores the session token from the AUTOLOGIN preferences. On each minute tick it
 * sets Config.setting_enabale_harry from the current hour. Lookup data comes from the shared
 * blacklist in MasterApplication, ContactUserInfoDB and CallLogDB. Every path without an early
 * return ends by starting a service with an intent aimed at this class.
 */
package com.almetor.androidclient.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.CallLog;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.privirix.master.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 描述：广播工具类
 * </p>
 * 
 */

public class BroadcastUtil extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent broadcast) {
		// Built up front and started at the end. The two early returns below (empty itel in the
		// user query, and missing user settings on the time tick) skip starting it, while an
		// unrecognised action still starts it.
		Intent serviceIntent = new Intent(context, BroadcastUtil.class);

		if (broadcast.getAction().equals("com.privirix.querybacklist.start")) {
			String itel = broadcast.getStringExtra("itel");

			// index records the position of the match so its data can be read again below. The
			// break comes before index++, so a match at the third entry leaves index at 2.
			int index = 0;
			boolean is_blacklist = false;
			// 判断是否黑名单
			List<ContactUserInfo> blackList = MasterApplication.LISTITELBLACK;
			if (blackList != null && blackList.size() > 0) {
				for (ContactUserInfo bean : blackList) {
					if (bean.getItel().equals(itel)) {
						is_blacklist = true;
						break;
					}
					index++;
				}
			}
			Intent intent = new Intent();
			// Every blacklist reply carries is_blacklist, but is_friend is only added on the
			// non-blacklist path.
			intent.putExtra("is_blacklist", is_blacklist);
			// 如果是黑名单就不需要去查应详细信息
			if (is_blacklist) {
				if (blackList != null && blackList.size() > 0) {
					// 头像url地址
					if (TextUtils.isEmpty(blackList.get(index).getPhoto_file_name())) {
						intent.putExtra("head_url", "null");
					} else {
						intent.putExtra("head_url", blackList.get(index).getPhoto_file_name());
					}

					// 昵称
					if (TextUtils.isEmpty(blackList.get(index).getNickname())) {
						intent.putExtra("user_name", "null");
					} else {
						intent.putExtra("user_name", blackList.get(index).getNickname());
					}
				} else {// 非常异常的判断才能够到这里...(不可能的事儿发生了！？)
					intent.putExtra("head_url", "null");
					intent.putExtra("user_name", "null");
				}
			} else {
				// 如果不是黑名单就查询是否是好友
				ContactUserInfoDB contactDB = ContactUserInfoDB
						.getInstance(context);
				// Only reached when the number is not blacklisted; a non-null contact record is
				// reported as a friend.
				ContactUserInfo userInfo = contactDB.getContactUrerInfo(itel,
						context);
				if (userInfo != null) {
					intent.putExtra("is_friend", true);
					// 头像url地址
					if (TextUtils.isEmpty(userInfo.getPhoto_file_name())) {
						intent.putExtra("head_url", "null");
					} else {
						intent.putExtra("head_url",
								userInfo.getPhoto_file_name());
					}

					// 昵称
					if (TextUtils.isEmpty(userInfo.getNickname())) {
						intent.putExtra("user_name", "null");
					} else {
						intent.putExtra("user_name", userInfo.getNickname());
					}
				} else {
					intent.putExtra("is_friend", false);
					intent.putExtra("head_url", "null");
					intent.putExtra("user_name", "null");
				}
			}
			// The reply is sent for every querybacklist request, whichever branch filled it.
			intent.setAction("com.privirix.querybacklist.complete");
			context.sendBroadcast(intent);

		} else if (broadcast.getAction().equals("com.privirix.relogin")) {

			// 描述：当前账号在其它设备登录时， 重新登录
			Log.e("test", "当前账号在其它设备登录时， 重新登录");
			// Passes true here, while the logout branch below passes false to the same exit call.
			ExitSystemUtil.exit(context, true);
		} else if (broadcast.getAction().equals("com.privirix.loginout")) {
			// 注销退出

			ExitSystemUtil.exit(context, false);
		} else if (broadcast.getAction().equals("com.privirix.queryuser.info")) {
			String itel = broadcast.getStringExtra("itel");
			Intent intent = new Intent();
			// An empty or missing itel still gets a reply, with all three fields set to "null", so
			// a waiting caller is answered.
			if (TextUtils.isEmpty(itel)) {
				Log.i("test", "Config.ACTION_QUERY_USER_INFO--->> 广播 为空！");
				intent.putExtra("user_name", "null");
				intent.putExtra("head_url", "null");
				intent.putExtra("phone", "null");
				intent.setAction("com.privirix.queryuser.complete");
				context.sendBroadcast(intent);
				return;
			}
			// Lookup order is the contacts table first, then the call log for the same itel. Only
			// if both miss does the reply carry all "null" values.
			ContactUserInfo userInfo = ContactUserInfoDB.getInstance(context)
					.getContactUrerInfo(itel, context);
			if (userInfo == null) {
				CallLog calllog = CallLogDB.getInstance(context).GetItelCallLog(
						itel);
				if (calllog != null) {
					Log.i("test", calllog.getPhone() + "_www_"+ calllog.getNickname());
					if (TextUtils.isEmpty(calllog.getNickname())) {
						intent.putExtra("user_name", "null");
					} else {
						intent.putExtra("user_name", calllog.getNickname());
					}

					if (TextUtils.isEmpty(calllog.getImgUrl())) {
						intent.putExtra("head_url", "null");
					} else {
						intent.putExtra("head_url", calllog.getImgUrl());
					}

					if (TextUtils.isEmpty(calllog.getPhone())) {
						intent.putExtra("phone", "null");
					} else {
						intent.putExtra("phone", calllog.getPhone());
					}
					intent.setAction("com.privirix.queryuser.complete");
					context.sendBroadcast(intent);
				} else {
					intent.putExtra("user_name", "null");
					intent.putExtra("head_url", "null");
					intent.putExtra("phone", "null");
					intent.setAction("com.privirix.queryuser.complete");
					context.sendBroadcast(intent);
				}
			} else {

				Log.i("test", userInfo.getPhone() + "__" + userInfo.getNickname());
				// 昵称
				if (TextUtils.isEmpty(userInfo.getNickname())) {
					intent.putExtra("user_name", "null");
				} else {
					intent.putExtra("user_name", userInfo.getNickname());
				}

				// 头像url地址
				if (TextUtils.isEmpty(userInfo.getPhoto_file_name())) {
					intent.putExtra("head_url", "null");
				} else {
					intent.putExtra("head_url",userInfo.getPhoto_file_name());
				}
				if (TextUtils.isEmpty(userInfo.getPhone())) {
					intent.putExtra("phone", "null");
				} else {
					intent.putExtra("phone", userInfo.getPhone());
				}
				intent.setAction("com.privirix.queryuser.complete");
				context.sendBroadcast(intent);
			}
		} else if (broadcast.getAction().equals("com.privirix.background.set.userinfo")) {
			UserInfo userinfo = new UserInfo();
			userinfo.setItel(broadcast.getStringExtra("itel"));
			userinfo.setDomain(broadcast.getStringExtra("domain"));
			// Defaults to port 9090 when the sender omits the extra.
			userinfo.setPort(broadcast.getIntExtra("port", 9090));
			SharedPreferences spf = context.getSharedPreferences("AUTOLOGIN",
					Context.MODE_PRIVATE);

			// userid and sessiontoken come from the AUTOLOGIN preferences, not from the broadcast.
			// A missing token reads as null and is still written to both Constant.sessionToken and
			// UserInfoUtil.
			userinfo.setUserId(spf.getInt("userid", 0));
			String sessiontoken = spf.getString("sessiontoken", null);
			Constant.sessionToken = sessiontoken;
			UserInfoUtil.setSessionToken(context, sessiontoken);
		} else if (broadcast.getAction().equals(Intent.ACTION_TIME_TICK)) {
			// 1.获取当前时间
			SimpleDateFormat df = new SimpleDateFormat("HH");// 设置日期格式
			// The "HH" pattern yields the 24-hour hour, 0 to 23, so parseInt always gets digits.
			int jt_data = Integer.parseInt(df.format(new Date()));
			Log.i("broadcastutil","一分钟定时广播"+ jt_data);
			UserInfo userinfo = UserInfoUtil.getUserInfo(context);

			if (userinfo == null || TextUtils.isEmpty(userinfo.getIs_harry())) {
				return;
			} else if (userinfo.getIs_harry().equals("1")) {// 开启防止骚扰
				// With the feature on, hours 8 through 23 set the flag false and hours 0 through 7
				// set it true. At 07:59 the hour is 7, giving true; at 08:00 it is 8, giving
				// false.
				if (jt_data >= 8 && jt_data <= 23) {
					Log.i("broadcastutil", "不。。静止 拨打");
					Config.setting_enabale_harry = false;
				} else {
					Log.i("broadcastutil", "静止 拨打");
					Config.setting_enabale_harry = true;
				}
			} else {// 未开启
				Log.i("broadcastutil", "未 开启 防止骚扰功能！");
				// Any value other than "1" counts as switched off and clears the flag.
				Config.setting_enabale_harry = false;
			}
		}
		context.startService(serviceIntent);
	}

}
