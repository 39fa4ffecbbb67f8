package com.almetor.androidclient.ui.push;

import android.view.View;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.SlipButton;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.Config;
import com.privirix.master.T;

import java.text.SimpleDateFormat;
import java.util.Date;

/**  
 * 类描述：推送与消息设置  
 */
public class PushSetActivity extends BaseActivity{
	private BaseDao dao;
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

	}

	@Override
	public void getData() {
		
	}

}
