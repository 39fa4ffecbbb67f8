/*
 * Lets the user switch one setting on a SlipButton and saves it to the server. initWidget sets the
 * button from the stored user info, and each toggle goes to OnChanged. OnChanged records the
 * toggle's name and state in fields, posts a key/value JSON through a BaseDao and shows a loading
 * dialog. onComplete closes that dialog and, on success for the "one" toggle, writes the new flag
 * into local user info and sets Config.setting_enabale_harry from the state and the current hour.
 */
package com.almetor.androidclient.ui.push;

import android.view.View;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.OnChangedListener;
import com.almetor.androidclient.util.SlipButton;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.Config;
import com.privirix.master.T;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 类描述：推送与消息设置  
 */
public class PushSetActivity extends BaseActivity implements OnChangedListener{
	private BaseDao dao;
	/**
	 * checkState and strName hold the last toggle's state and name, so that onComplete, which runs
	 * after the server replies, knows what was saved.
	 */
	private boolean checkState;
	private SlipButton slipButton;
	private String strName;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		}
		
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {
				T.s(this, "设置成功！");
				// Only the button registered under "one" in initWidget updates local state; for
				// any other name, success only shows the message.
				if ("one".equals(strName)) {
					if (checkState) {
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_harry("1");
						UserInfoUtil.setUserInfo(this, userinfo);
					} else {
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_harry("0");
						UserInfoUtil.setUserInfo(this, userinfo);
					}
					if (checkState) {
						// When turned on, the flag is set only outside hours 9 to 22: "HH" gives
						// 0-23, so at 10 it is false and at 8 or 23 it is true; when turned off it
						// is always false.
						SimpleDateFormat df = new SimpleDateFormat("HH");// 设置日期格式
						int jtData = Integer.parseInt(df.format(new Date()));
						if (jtData > 8 && jtData < 23) {
							Config.setting_enabale_harry = false;
						} else {
							Config.setting_enabale_harry = true;
						}
					} else {
						Config.setting_enabale_harry = false;
					}
				}
			} else {
				// A "499" code opens the re-login dialog instead of showing the server's message.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					T.s(c, result.getMsg());
				}
			}
		} else {
			serverError();
		}
		
	}

	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
		
	}

	@Override
	public void onChange(String type) {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_pushset);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		slipButton = (SlipButton) findViewById(R.id.slipButton);
		slipButton.SetOnChangedListener("one", this);
		// The button starts checked only when the stored value is exactly "1"; null or any other
		// value leaves it off.
		slipButton.setChecked("1".equals(UserInfoUtil.getUserInfo(this).getIs_harry()));
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		this.strName = strName;
		checkState = CheckState;
		JSONObject json = new JSONObject();
		try {
			json.put("userId", UserInfoUtil.getUserInfo(this).getUserId());
			json.put("itel", UserInfoUtil.getUserInfo(this).getItel());
			json.put("key", "is_harry");
			// The boolean is sent as "1" or "0", the same encoding that onComplete stores locally
			// and initWidget reads back.
			json.put("value", CheckState ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dao = new BaseDao(this, null, c, json);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.TURNONOFF, "post", "true");
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在保存数据", dao);
	}

	@Override
	public void getData() {
		
	}

}
