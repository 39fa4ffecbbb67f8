/*
 * Sets the new password at the end of recovery for the iTel passed in the intent. onClick checks
 * that the password is 6 to 20 characters after trimming and that the confirmation matches. It
 * then hashes the password and posts itel and hash to the reset endpoint. On success, a dialog
 * with no other way out sends the user to the login screen with the iTel passed along.
 */
package com.almetor.androidclient.ui.getpassword;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码
 */
public class GetBack_PasswordActivity extends BaseActivity {
	private EditText password, newpassword;
	/**
	 * iTel from the intent extra, read in initWidget and sent with the new password.
	 */
	private String itel;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 返回
			animFinish();
			break;
		case R.id.getback_ok:// 提交

			String passwordStr=	password.getText().toString().trim();

			if (TextUtils.isEmpty(passwordStr)) {
				T.s(c, "密码不能为空！");
				return;
			}
			// Length counts the trimmed text: "  abc123  " gives 6 and passes.
			int leng=passwordStr.length();
			if (leng< 6) {
				T.s(c, "密码必须大于等于6位！");
				return;
			}
			if (leng > 20) {
				T.s(c, "密码必须小于等于20位！");
				return;
			}
			// This emptiness check uses the untrimmed confirmation; one of only spaces passes it
			// but trims to "" and then fails the match below.
			if (newpassword.getText().toString().equals("")) {
				T.s(c, "请再次输入密码！");
				return;
			}
			String Strnewpassword = newpassword.getText().toString().trim();
			if (!Strnewpassword.equals(passwordStr)) {
				T.s(c, "两次密码不一致，请重新输入！");
				return;
			}
			JSONObject jo = new JSONObject();
			try {
				String pwd=passwordStr;
				// The hash form follows StringUtil.isnewdata: when it holds, the MD5 result is
				// passed through MD5New, otherwise plain MD5 is sent.
				if(StringUtil.isnewdata(c)){
					pwd=  Md5Util.MD5New(Md5Util.MD5(pwd)); // 新数据格式下对MD5结果再次加密
				}else{
					pwd=  Md5Util.MD5(pwd);
				}
				jo.put("itel", itel);
				jo.put("password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseDao dao = new BaseDao(this, null, c, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { Constant.resetPassword, "post", "true" });
			MasterApplication.getInstanse().showLoadDataDialogUtil(this,
					"正在修改密码", dao);

			break;

		default:
			break;

		}
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		// The loading dialog is closed first for every outcome.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {
				DialogUtil dialog = new DialogUtil.Builder(this)
						.setMessage("密码修改成功，您设置的新密码已经生效，请返回登录")
						.setTitle("修改密码")
						.setPositiveButton("返回登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(c,
												LoginActivity.class);
										// Passes the iTel on to the login screen.
										intent.putExtra("itel", itel);
										animStartActivity(intent);
										animFinish();
									}
								}).create();
				// Not cancelable, so the button is the way out.
				dialog.setCancelable(false);
				dialog.show();
	
			} else {
				// 499 shows the re-login dialog; other failures show the server message.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					T.s(c, result.getMsg());
				}
			}
		} else {
			T.s(c, "网络连接失败！");
		}
	}

	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		// The loading dialog is closed before the no-network handling.
		notnet();
		}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_getbakup_iphone);
	}

	@Override
	public void getData() {
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.getback_ok).setOnClickListener(this);
		itel = getIntent().getStringExtra("itel");
		password = (EditText) findViewById(R.id.password);
		newpassword = (EditText) findViewById(R.id.newpassword);
	}
}
