/*
 * Saves one edited profile field. updateUserInfoById maps a field code to a server key, posts
 * userId, itel, key and value to the given url, edits a local copy of the user info, and shows a
 * saving dialog tied to the request. onComplete closes that dialog and stores the copy when the
 * code is 200. For most field codes it then finishes the current screen and reopens
 * MoreMyInfoActivity with a roll animation. The context, the edited copy and the field code are
 * kept in fields between the two calls, so one instance should serve one request at a time.
 */
package com.almetor.androidclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.more.MoreMyInfoActivity;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil implements RequestListener<BaseEntity> {

	private Context context;
	private int sexFlag = -1;
	private UserInfo userInfo;
	private int when;

	public JSONUtil() {

	}

	public JSONUtil(Context context) {
		this.context = context;
	}

	/**
	 * 根据修改的项目的id，对其进行值截取到实体类中，并传给服务器
	 *
	 * @param when
	 * @param value
	 * @param url
	 * @throws JSONException
	 */
	public void updateUserInfoById(int when, String value, String url) throws JSONException {
		// The context must come from the one-argument constructor; the no-argument one leaves it
		// null.
		userInfo = UserInfoUtil.getUserInfo(context);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("userId", Integer.toString(userInfo.getUserId()));
		jsonObj.put("itel", userInfo.getItel());
		this.when = when;
		// Codes 0 to 4, 6 and 7 each choose a key; any other code sends the request with only
		// userId and itel.
		switch (when) {
		case 0:
			jsonObj.put("key", "recommend");
			jsonObj.put("value", value);
			userInfo.setRecommend(value);
			break;

		case 1:// 昵称
			jsonObj.put("key", "nick_name");
			jsonObj.put("value", value);
			userInfo.setNick_name(value);
			break;
		case 2:// 性别
			jsonObj.put("key", "sex");
			jsonObj.put("value", value);
			// For sex, the value must be an integer string, because parseInt runs outside any
			// catch, before the request is sent; the sex is written straight to storage instead of
			// onto userInfo.
			this.sexFlag = Integer.parseInt(value);
			UserInfoUtil.setUserInfoSex(context, Integer.parseInt(value));
			break;
		case 3:// 生日
			jsonObj.put("key", "birthday");
			jsonObj.put("value", value);
			userInfo.setBirthday(value);
			break;
		case 4:// 地区
			jsonObj.put("key", "area_code");
			jsonObj.put("value", value);
			userInfo.setArea_code(value);
			break;
		case 6:// 邮箱
			jsonObj.put("key", "mail");
			jsonObj.put("value", value);
			userInfo.setMail(value);
			break;
		case 7:// QQ号
			jsonObj.put("key", "qq_num");
			jsonObj.put("value", value);
			userInfo.setQq_num(value);
			break;
		default:
			break;
		}
		try {
			BaseDao dao = new BaseDao(this, null, context, jsonObj);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] { url,
					"post", "true" });
			// The dao is passed to the dialog helper with the message, linking the dialog to this
			// request.
			MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在保存", dao);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if ("200".equals(result.getCode())) {
				// 修改信息成功，保存到SP中
				if (userInfo != null) {
					UserInfoUtil.setUserInfo(this.context, userInfo);
				}
				// After saving, sex (2) and birthday (3) stay on the current screen; for the other
				// listed codes the context must be an Activity, because it is cast and finished.
				if (when == 0 || when == 1 || when == 4 || when == 5 || when == 6 || when == 7) {
					((Activity) context).finish();
					Intent intent = new Intent(this.context, MoreMyInfoActivity.class);
					animStartActivity(intent);
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			} else {
				com.privirix.master.T.s(context, result.getMsg());
			}
		} else {
			com.privirix.master.T.s(context, "网络连接失败, 请稍后再试");
		}

	}

	@Override
	public void onNetworkNotConnection() {
		com.privirix.master.T.s(context, R.string.notnet);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}

	/**
	 * 使用自定义动画进行页面跳转
	 *
	 * @param intent
	 */
	public void animStartActivity(Intent intent) {
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.roll_up, R.anim.roll);

	}
}
