/*
 * Records one call in the local call-log table, taking caller details from the local contact store
 * or, when the number is not stored there, from a server lookup whose reply comes back through
 * onComplete. AddCallLog keeps its arguments in fields, and addDB reads them later, possibly after
 * the asynchronous lookup returns, so they always describe the most recent call passed in. A
 * zero-length call not closed by the user also triggers a server push request, whose reply lands
 * in the same onComplete.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CallLog;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.L;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCallLogUtil implements RequestListener<BaseEntity> {
	private int type;
	private boolean customClose;
	private int minute;
	private int second;
	private String data;
	private Context context;
	private String itel;
	private ContactUserInfo contact;
	/**
	 * Read once at construction and written into every row as the owner's own number and used as
	 * the sender of the push request.
	 */
	String itelStr = "";
	public AddCallLogUtil(Context context) {
		super();
		this.context = context;
		itelStr = UserInfoUtil.getUserInfo(context).getItel();
	}

	/**
	 * A null or empty itel records nothing. When user info is null, the host user id comes from
	 * the AUTOLOGIN preferences and is "0" if none was saved.
	 */
	public void AddCallLog(String itel, int type, String data, int minute, int second, boolean customClose) {
		this.type = type;
		this.itel = itel;
		this.minute = minute;
		this.second = second;
		this.data = data;
		this.customClose = customClose;
		if (!TextUtils.isEmpty(itel)) {
			contact = ContactUserInfoDB.getInstance(context).getContactUrerInfo(itel, context);
			if(contact==null){
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("itel", itel));
				String userId = "";
				if(UserInfoUtil.getUserInfo(context)==null){
					SharedPreferences spf = context.getSharedPreferences("AUTOLOGIN", Context.MODE_PRIVATE);
					int userid = spf.getInt("userid", 0);
					userId = userid + "";
				}else{
					userId = UserInfoUtil.getUserInfo(context).getUserId() + "";
				}
				params.add(new BasicNameValuePair("hostUserId", userId));
				BaseDao dao = new BaseDao(this, params, context, null);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.searchAccurUser, "get", "false");
			}else{
				addDB();
			}
			
			
		}

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		// Both the contact lookup and the push request from sendNotification report here; a reply
		// whose data field is null is only logged. A non-zero ret with code 499 opens the re-login
		// dialog and writes no row.
		if (result != null) {
			if (result.getRet() == 0) {
				try {
					JSONObject jo = new JSONObject(result.getMessage());
					if (jo.isNull("data")) {
						Log.i("html2", "如果是 未接  返回成功！！");
					} else {
						String data = jo.getString("data");
						JSONObject job = new JSONObject(data);
						String contactStr = job.get("contact").toString();
						// The row is written only when the server returns a contact object; if it
						// returns none, nothing is stored for this call.
						if(contactStr != null && !contactStr.equals("null")){
							JSONObject jsoncontact = new JSONObject(contactStr);
							Gson gson = new Gson();
							contact= gson.fromJson(jsoncontact.toString(), ContactUserInfo.class);
							addDB();
						}else{
							L.i(itel+"此号码不存在");
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			}

		}

	}

	@Override
	public void onNetworkNotConnection() {

	}

	/**
	 * Fills the row from the cached contact, or only the number when contact is null. The type
	 * mapping: type 1 gives 2; otherwise a 0:00 call gives 3 with customClose and 0 without, and
	 * any non-zero duration gives 1. For example type 0, 0:00 and customClose false store type 0
	 * and send the push.
	 */
	private void addDB() {
		CallLog calllog = new CallLog();
		if (contact != null) {
			calllog.setImgUrl(contact.getPhoto_file_name());
			// isstranger is 0 for a friend and 1 for anyone else.
			if (contact.isFriend()) {
				calllog.setIsstranger(0);
			} else {
				calllog.setIsstranger(1);
			}
			calllog.setItelnumber(contact.getItel());
			calllog.setNickname(contact.getNickname());
			calllog.setNotename(contact.getAlias());
			calllog.setItelId(contact.getUserId());
			calllog.setRecommend(contact.getRecommend());
			calllog.setSex(contact.getSex());
			calllog.setBirthday(contact.getBirthday());
			calllog.setArea_code(contact.getArea_code());
			calllog.setMail(contact.getMail());
			calllog.setQq_num(contact.getQq_num());
			calllog.setPhone(contact.getPhone());
			calllog.setUser_type(contact.getUser_type());
		} else {
			calllog.setItelnumber(itel);
		}
		if (type == 1) {
			calllog.setType(2);
		} else {
			if (second == 0 && minute == 0) {
				if(customClose){
					calllog.setType(3);
				}
				else{
					calllog.setType(0);
					sendNotification();
				}
			} else {
				calllog.setType(1);
			}
		}
		calllog.setCalltime(timeChange(minute, second));
		calllog.setMyItelNumber(itelStr);
		calllog.setCalldata(data);
		CallLogDB clldb = CallLogDB.getInstance(context);
		clldb.add(calllog);
	}

	/**
	 * Does nothing when no user is logged in; the target number comes from contact and the sender
	 * from itelStr.
	 */
	private void sendNotification() {
		if(UserInfoUtil.getUserInfo(context) != null){
			Log.i("html2", "如果是 未接 则需要将数据发送给 服务端");
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phonetype", "phone-android"));
			params.add(new BasicNameValuePair("pushtype", "03"));
			params.add(new BasicNameValuePair("targetitel", contact.getItel()));
			params.add(new BasicNameValuePair("itel", itelStr));
			BaseDao dao = new BaseDao(this, params, context, null);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.PUTH, "get", "false");
		}
		
	}

	/**
	 * Pads each part to two digits when below 10: (3, 7) gives "03:07" and (12, 45) gives "12:45";
	 * larger values keep all their digits, so (125, 5) gives "125:05".
	 */
	private static String timeChange(int minute, int second) {
		StringBuilder sb = new StringBuilder();;
		if (minute < 10) {
			sb.append("0"+minute);
		} else {
			sb.append(minute);
		}
		sb.append(":");
		if (second < 10) {
			sb.append("0"+second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}
}
