/*
 * Keeps the signed-in user's profile and session token in the private SharedPreferences file
 * "AUTOLOGIN" and reads them back. setLoginUserInfo overwrites every stored key and sets the
 * isauto flag. setUserInfo merges in only the non-empty string fields, and setUserInfoSex and
 * setSessionToken each change a single key. getUserInfo rebuilds a UserInfo from the file, filling
 * in defaults for missing keys. The methods that write the token also copy it into
 * Constant.sessionToken.
 */
package com.almetor.androidclient.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.UserInfo;

/**
 * 身份信息管理选项
 * */
public class UserInfoUtil {

	/**
	 * 获取会话凭证
	 * */
	public static final String getSessionToken(Context context) {
		// Returns null until a non-empty token has been stored, because setSessionToken skips
		// empty values.
		SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
		return sp.getString("token", null);
	}

	/**
	 * 设置会话凭证
	 * */
	public static final void setSessionToken(Context context, final String sessionToken) {
		// A null or empty token is ignored, so both the stored token and Constant.sessionToken
		// keep their previous values.
		if (!TextUtils.isEmpty(sessionToken)) {
			SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
			Constant.sessionToken = sessionToken;
			Editor et = sp.edit();
			et.putString("token", sessionToken);
			// commit writes to disk synchronously on the calling thread, and its boolean result is
			// ignored.
			et.commit();
		}
	}

	/**
	 * 获取用户信息
	 * */
	public static final UserInfo getUserInfo(Context context) {
		// Missing keys fall back to defaults: 0 for ints, null for most strings, "0" for user_type
		// and "1" for every is_* flag. For example, before any login getSex() gives 0 and
		// getIs_sms() gives "1".
		UserInfo user = new UserInfo();
		SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
		// The key names must match those written by setLoginUserInfo; note that "username" holds
		// the Itel value and "userImageUrl" holds photo_file_name.
		user.setId(sp.getInt("id", 0));
		user.setUserId(sp.getInt("userid", 0));
		user.setItel(sp.getString("username", null));
		user.setNick_name(sp.getString("nick_name", null));
		user.setPhoto_file_name(sp.getString("userImageUrl", null));
		user.setRecommend(sp.getString("recommend", null));
		user.setSex(sp.getInt("sex", 0));
		user.setBirthday(sp.getString("birthday", null));
		user.setArea_code(sp.getString("area_code", null));
		user.setMail(sp.getString("mail", null));
		user.setQq_num(sp.getString("qq_num", null));
		user.setPhone(sp.getString("phone", null));
		user.setSessiontoken(sp.getString("token", null));
		user.setUser_type(sp.getString("user_type", "0"));

		// Of the writers here, only setLoginUserInfo stores port, domain and stun_server.
		user.setPort(sp.getInt("port", 0));
		user.setDomain(sp.getString("domain", null));
		user.setStun_server(sp.getString("stun_server", null));
		user.setPassword(sp.getString("password", null));
		user.setHome_page(sp.getString("home_page", null));
		user.setIs_voi(sp.getString("is_voi", "1"));
		user.setIs_shake(sp.getString("is_shake", "1"));
		user.setIs_sms(sp.getString("is_sms", "1"));
		user.setIs_call(sp.getString("is_call", "1"));
		user.setIs_search(sp.getString("is_search", "1"));
		user.setIs_scall(sp.getString("is_scall", "1"));
		user.setIs_harry(sp.getString("is_harry", "1"));
		return user;
	}

	/**
	 * 用户个人信息
	 * */
	public static final void setUserInfo(Context context, UserInfo user) {
		// Either argument being null returns silently and writes nothing.
		if (context == null || user == null) {
			return;
		}
		// This is only a null check, unlike the stored copy below. A token of "" therefore
		// replaces Constant.sessionToken but leaves the stored "token" key unchanged.
		if(user.getSessiontoken() !=null){
			Constant.sessionToken = user.getSessiontoken();
		}
		
		SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
		Editor et = sp.edit();

		// Each string field is written only when it is non-empty, so a partial UserInfo updates
		// just the fields it carries and can never clear a stored value. id, userid, username,
		// sex, port, domain and stun_server are not touched here.
		if (!TextUtils.isEmpty(user.getNick_name())) {
			et.putString("nick_name", user.getNick_name());
		}
		if (!TextUtils.isEmpty(user.getPhoto_file_name())) {
			et.putString("userImageUrl", user.getPhoto_file_name());
		}
		if (!TextUtils.isEmpty(user.getRecommend())) {
			et.putString("recommend", user.getRecommend());
		}

		if (!TextUtils.isEmpty(user.getBirthday())) {
			et.putString("birthday", user.getBirthday());
		}
		if (!TextUtils.isEmpty(user.getArea_code())) {
			et.putString("area_code", user.getArea_code());
		}
		if (!TextUtils.isEmpty(user.getMail())) {
			et.putString("mail", user.getMail());
		}
		if (!TextUtils.isEmpty(user.getQq_num())) {
			et.putString("qq_num", user.getQq_num());
		}
		if (!TextUtils.isEmpty(user.getPhone())) {
			et.putString("phone", user.getPhone());
		}
		if (!TextUtils.isEmpty(user.getSessiontoken())) {
			et.putString("token", user.getSessiontoken());
		}
		if (!TextUtils.isEmpty(user.getUser_type())) {
			et.putString("user_type", user.getUser_type());
		}

		if (!TextUtils.isEmpty(user.getPassword())) {
			et.putString("password", user.getPassword());
		}
		if (!TextUtils.isEmpty(user.getHome_page())) {
			et.putString("home_page", user.getHome_page());
		}
		if (!TextUtils.isEmpty(user.getIs_voi())) {
			et.putString("is_voi", user.getIs_voi());
		}
		if (!TextUtils.isEmpty(user.getIs_shake())) {
			et.putString("is_shake", user.getIs_shake());
		}
		if (!TextUtils.isEmpty(user.getIs_sms())) {
			et.putString("is_sms", user.getIs_sms());
		}
		if (!TextUtils.isEmpty(user.getIs_call())) {
			et.putString("is_call", user.getIs_call());
		}
		if (!TextUtils.isEmpty(user.getIs_search())) {
			et.putString("is_search", user.getIs_search());
		}
		if (!TextUtils.isEmpty(user.getIs_scall())) {
			et.putString("is_scall", user.getIs_scall());
		}
		if (!TextUtils.isEmpty(user.getIs_harry())) {
			et.putString("is_harry", user.getIs_harry());
		}


		// All the puts above reach the file together in this single commit.
		et.commit();
	}

	/**
	 * 用户个人信息
	 * */
	public static final void setUserInfoSex(Context context, int sex) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
		Editor et = sp.edit();
		// Of the methods here, only this one and setLoginUserInfo write the "sex" key.
		et.putInt("sex", sex);
		et.commit();
	}

	/**
	 * 用户个人信息
	 * */
	public static final void setLoginUserInfo(Context context, UserInfo user) {
		if (context == null || user == null) {
			return;
		}
		
		// As in setUserInfo, only null is filtered here, so an empty token still updates
		// Constant.sessionToken.
		if(user.getSessiontoken() !=null){
			Constant.sessionToken = user.getSessiontoken();
		}
		
		SharedPreferences sp = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
		Editor et = sp.edit();
		// Every key is written unconditionally, so this replaces the whole stored profile. A null
		// string passed to putString removes that key, so a later getUserInfo returns the default;
		// for example, a null is_sms comes back as "1".
		et.putInt("id", user.getId());
		et.putInt("userid", user.getUserId());
		et.putString("username", user.getItel());
		et.putString("nick_name", user.getNick_name());
		et.putString("userImageUrl", user.getPhoto_file_name());
		et.putString("recommend", user.getRecommend());

		et.putInt("sex", user.getSex());
		et.putString("birthday", user.getBirthday());
		et.putString("area_code", user.getArea_code());
		et.putString("mail", user.getMail());
		et.putString("qq_num", user.getQq_num());
		et.putString("phone", user.getPhone());

		et.putString("token", user.getSessiontoken());
		et.putString("user_type", user.getUser_type());

		et.putInt("port", user.getPort());
		et.putString("domain", user.getDomain());
		et.putString("stun_server", user.getStun_server());
		et.putString("password", user.getPassword());
		et.putString("home_page", user.getHome_page());
		et.putString("is_voi", user.getIs_voi());
		et.putString("is_shake", user.getIs_shake());
		et.putString("is_sms", user.getIs_sms());
		et.putString("is_call", user.getIs_call());
		et.putString("is_search", user.getIs_search());
		et.putString("is_scall", user.getIs_scall());
		et.putString("is_harry", user.getIs_harry());

		// No method in this class reads isauto; it is only set here.
		et.putBoolean("isauto", true);
		et.commit();
	}

}
