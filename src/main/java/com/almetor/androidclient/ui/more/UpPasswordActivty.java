/*
 * Changes the signed-in user's password. The three fields are checked, then the old and new
 * passwords are hashed and posted as JSON with the user id through BaseDao. onComplete receives
 * the answer. On success it writes the new password into the locally stored UserInfo row found by
 * itel and into the user info kept by UserInfoUtil, then closes the screen.
 */
package com.almetor.androidclient.ui.more;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.UserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

public class UpPasswordActivty extends BaseActivity {
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etReNewPassword;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_uppassword);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etReNewPassword = (EditText) findViewById(R.id.etReNewPassword);

		findViewById(R.id.btnUpPassword).setOnClickListener(this);
	}

	@Override
	public void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			closeKeyBoard();
			animFinish();
			break;
		case R.id.btnUpPassword:
			// 修改密码
			updatePasswordByUserId();
			break;
		}
	}

	/**
	 * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; any exception, including the one thrown when
	 * getCurrentFocus returns null, is swallowed so closing the screen continues.
	 */
	public void closeKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 2);
			}
		} catch (Exception e) {

		}
	}

	private void updatePasswordByUserId() {
		JSONObject jsonObj = new JSONObject();
		String oldPassword = etOldPassword.getText().toString().trim();
		String newPassword = etNewPassword.getText().toString().trim();
		String reNewPassword = etReNewPassword.getText().toString().trim();
		// The checks run in order, and the first failure shows its toast and stops.
		if (oldPassword == null || "".equals(oldPassword)) {
			T.s(c, "请输入旧密码");
		} else {
			if (newPassword == null || "".equals(newPassword)) {
				T.s(c, "请输入新密码");
			} else {
				// The length is measured after trimming, so "  abc12  " counts as five characters
				// and is rejected.
				if(newPassword.length()<6||newPassword.length()>20){
					T.s(c, "新密码必须是6到20位！");
				} else {
					if (!newPassword.equals(reNewPassword)) {
						T.s(c, "两次密码不一致");
					} else {
						
						try {

							// When StringUtil.isnewdata is true each password is hashed as MD5New
							// over MD5, otherwise with plain MD5; only these hashes go into the
							// request.
							if (StringUtil.isnewdata(c)) {
								oldPassword = Md5Util
										.MD5New(Md5Util.MD5(oldPassword));
							} else {
								oldPassword = Md5Util.MD5(oldPassword);
							}
							if (StringUtil.isnewdata(c)) {
								newPassword = Md5Util
										.MD5New(Md5Util.MD5(newPassword));
							} else {
								newPassword = Md5Util.MD5(newPassword);
							}
							if (StringUtil.isnewdata(c)) {
								Md5Util.MD5New(Md5Util.MD5(reNewPassword));
							} else {
								Md5Util.MD5(reNewPassword);
							}
							// userId is sent as a decimal string; a JSONException here is only
							// printed, and the request is still sent with whatever fields were
							// added.
							jsonObj.put("userId", Integer
									.toString(UserInfoUtil.getUserInfo(this)
											.getUserId()));
							jsonObj.put("oldPassword", oldPassword);
							jsonObj.put("newPassword", newPassword);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// No name-value params are passed; the body is the JSON object, sent with
						// the "post" method and the "true" flag that BaseDao reads.
						BaseDao dao = new BaseDao(this, null, c, jsonObj);
						dao.executeOnExecutor(
								MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
										Constant.UPDATEPASSWORD, "post", "true" });
						MasterApplication.getInstanse().showLoadDataDialogUtil(
								this, "正在修改密码", dao);
					}
				}
			}
		}
	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			String code = result.getCode();
			String message = result.getMsg();
			if (!"200".equals(code)) {
				if ("499".equals(code)) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					T.s(c, message);
				}
			} else {
				T.s(c, "修改成功!");
				// The stored row is looked up by the current user's itel, and its password is
				// replaced with the trimmed new text read again from the field, not with the hash.
				UserInfo saved = UserInfoDB.getInstance(c).getUserInfo(UserInfoUtil.getUserInfo(this).getItel());
				saved.setPassword(etNewPassword.getText().toString().trim());
				UserInfoDB.getInstance(c).update(saved, saved.getId() + "");
				// UserInfoUtil receives a UserInfo holding only the new password.
				UserInfo u = new UserInfo();
				u.setPassword(saved.getPassword());
				UserInfoUtil.setUserInfo(this, u);
				animFinish();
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
}
