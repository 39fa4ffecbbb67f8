package com.almetor.androidclient.ui.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CheckPhoneCodeBean;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.getpassword.GetBack_question_PasswordActivity;
import com.almetor.androidclient.util.ConstantImportUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.OnChangedListener;
import com.almetor.androidclient.util.SlipButton;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.Config;
import com.privirix.master.T;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAndSecurityActivity extends BaseActivity implements
		OnChangedListener {

	private SlipButton slipButton, blackSlipButton2, conSlipButton;
	LinearLayout passwopro, up_passwrod;
	BaseDao dao;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			back();
			animFinish();
			break;
		case R.id.passwopro:
			passwopro.setEnabled(false);
			type = 0;
			checkProtectioned();
			break;
		case R.id.up_passwrod:
			up_passwrod.setEnabled(false);
			animStartActivity(new Intent(c, UpPasswordActivty.class));
			up_passwrod.setEnabled(true);
			break;

		case R.id.blacklist:
			animStartActivity(new Intent(c, BlacklistActivity.class));
			break;
		}
	}

	public void back() {
		if (dao != null && !dao.isCancelled()) {
			dao.cancel(true);
		}
	}

	private void checkProtectioned() {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", Integer
				.toString(UserInfoUtil.getUserInfo(PrivacyAndSecurityActivity.this)
						.getUserId())));

		dao = new BaseDao(PrivacyAndSecurityActivity.this, params, c, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				Constant.GETPASSWORDPROTECTION, "get", "false" });
		MasterApplication.getInstanse().showLoadDataDialogUtil(
				PrivacyAndSecurityActivity.this, "正在检查是否设置密保", dao);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_privacy_and_security);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.blacklist).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		passwopro = (LinearLayout) this.findViewById(R.id.passwopro);
		passwopro.setOnClickListener(this);
		up_passwrod = (LinearLayout) this.findViewById(R.id.up_passwrod);
		up_passwrod.setOnClickListener(this);
		slipButton = (SlipButton) findViewById(R.id.blackSlipButton);
		slipButton.SetOnChangedListener("one", this);

		slipButton.setChecked(false);
		blackSlipButton2 = (SlipButton) findViewById(R.id.blackSlipButton2);
		blackSlipButton2.SetOnChangedListener("two", this);
		blackSlipButton2.setChecked(false);

		UserInfo userInfo = UserInfoUtil
				.getUserInfo(PrivacyAndSecurityActivity.this);
		if (userInfo != null) {
			if (!TextUtils.isEmpty(userInfo.getIs_search())) {
				if (userInfo.getIs_search().equals("1")) {
					slipButton.setChecked(true);
				} else {
					slipButton.setChecked(false);
				}
			}

			if (!TextUtils.isEmpty(userInfo.getIs_scall())) {
				if (userInfo.getIs_scall().equals("1")) {
					blackSlipButton2.setChecked(true);
				} else {
					blackSlipButton2.setChecked(false);
				}
			}
		}

		conSlipButton = (SlipButton) findViewById(R.id.conSlipButton);
		conSlipButton.SetOnChangedListener("three",
				PrivacyAndSecurityActivity.this);

		conSlipButton.setChecked(true);
		SharedPreferences spf = this.getSharedPreferences("ISADDCONTACTS", 3);
		boolean ISADDCONTACTS = spf.getBoolean("ISADDCONTACTS", false);
		if (ISADDCONTACTS) {
			conSlipButton.setChecked(true);
		} else {
			conSlipButton.setChecked(false);
		}

	}

	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	@Override
	public void getData() {

	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(final BaseEntity result) {
		passwopro.setEnabled(true);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (type == 1) {
				if (result.getRet() == 0) {
					T.s(this, "设置成功！");
					if ("one".equals(strName)) {
						if (checkState) {
							UserInfo userinfo = new UserInfo();
							userinfo.setIs_search("1");
							UserInfoUtil.setUserInfo(
									PrivacyAndSecurityActivity.this, userinfo);
						} else {
							UserInfo userinfo = new UserInfo();
							userinfo.setIs_search("0");
							UserInfoUtil.setUserInfo(
									PrivacyAndSecurityActivity.this, userinfo);
						}
					}
					if ("two".equals(strName)) {
						if (checkState) {
							Config.setting_enabale_stranger = false;
							UserInfo userinfo = new UserInfo();
							userinfo.setIs_scall("1");
							UserInfoUtil.setUserInfo(
									PrivacyAndSecurityActivity.this, userinfo);
						} else {
							UserInfo userinfo = new UserInfo();
							userinfo.setIs_scall("0");
							UserInfoUtil.setUserInfo(
									PrivacyAndSecurityActivity.this, userinfo);
							Config.setting_enabale_stranger = true;
		
						}
					}

					type = 0;

				} else {
					if (result.getCode().equals("499")) {
						new LoginDialogUtil().showResetLoginDialoghandler();
					} else {
						T.s(c, result.getMsg());
					}
				}

			} else {
				if ("200".equals(result.getCode()) && result.getRet() == 0) {
					try {
						String data = new JSONObject(result.getMessage())
								.getString("data");
						Gson gson = new Gson();
						CheckPhoneCodeBean checkPhoneCodeBean = gson.fromJson(
								data, CheckPhoneCodeBean.class);
						Intent intent = new Intent(c,
								GetBack_question_PasswordActivity.class);
						intent.putExtra("checkType", 1);
						intent.putExtra("checkPhoneCodeBean", checkPhoneCodeBean);
						animStartActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					animStartActivity(new Intent(c, PasswordProActivity.class));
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

	private String strName;
	private boolean checkState;
	private int type;

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		this.strName = strName;
		this.checkState = CheckState;
		type = 1;

		if ("one".equals(strName)) {
			setData("is_search", CheckState);

		}
		if ("two".equals(strName)) {
			setData("is_scall", CheckState);

		} else if ("three".equals(strName)) {
			SharedPreferences spf = this.getSharedPreferences(
					"ISADDCONTACTS", 3);
			SharedPreferences.Editor editor = spf.edit();
			editor.putBoolean("ISADDCONTACTS", CheckState);
			editor.commit();

			// 开启导入联系人线程
			if (CheckState) {
				SharedPreferences spf1 = this.getSharedPreferences(
						"constantisload", 3);
				boolean islod = spf1.getBoolean("isload", false);
				if (!islod) {
					ConstantImportUtil constantImportUtil = new ConstantImportUtil(
							this);
					constantImportUtil.importConstant(null, 1);
				}
			}
		}
	}

	/*
	 * strName:开关字段名 CheckState:开启或关闭
	 */
	private void setData(String strName, boolean CheckState) {
		JSONObject json2 = new JSONObject();
		try {
			json2.put("userId", UserInfoUtil.getUserInfo(this).getUserId());
			json2.put("itel", UserInfoUtil.getUserInfo(this).getItel() + "");
			json2.put("key", strName);
			if (CheckState) {
				json2.put("value", "1");

			} else {
				json2.put("value", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dao = new BaseDao(PrivacyAndSecurityActivity.this, null, c, json2);

		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				Constant.TURNONOFF, "post", "true" });
		MasterApplication.getInstanse().showLoadDataDialogUtil(
				PrivacyAndSecurityActivity.this, "正在保存数据", dao);
	}

}
