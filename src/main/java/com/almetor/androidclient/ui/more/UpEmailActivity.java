/*
 * Drives a two-step screen that either changes the signed-in user's email or, when opened from
 * password recovery with type 1, verifies the recovery email. The same button and text field serve
 * both steps: receivecode_type 0 means the field holds an address and a press requests a code, and
 * 1 means it holds the code and a press checks it. Each press builds a BaseDao request whose
 * answer arrives in onComplete. On code 200, onComplete either switches the field into code entry
 * or leaves for the next screen. The email field must be set in step 0 before onComplete can save
 * it.
 */
package com.almetor.androidclient.ui.more;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CheckPhoneCodeBean;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.getpassword.GetBack_PasswordActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改邮箱
 */
public class UpEmailActivity extends BaseActivity {
	private EditText content;// 邮箱、验证码
	private Button receivecode;// 进入验证码状态、完成
	/**
	 * Stays 0 until the server accepts the send-code request in onComplete; only then does the
	 * button act as the code check.
	 */
	private int receivecode_type;// 0 邮箱 1 验证码
	/**
	 * Read from the "type" extra, defaulting to 0; any value other than 0 takes the recovery
	 * branches, which need checkPhoneCodeBean.
	 */
	private int type;// 0 自己的信息修改进入 1 找回密码的流程进入
	/**
	 * Holds the address accepted in step 0; onComplete stores this value, not the field text,
	 * because by then the field holds the code.
	 */
	private String email;
	private BaseDao dao;
	private CheckPhoneCodeBean checkPhoneCodeBean;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_upemail);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		receivecode = (Button) findViewById(R.id.receivecode);
		receivecode.setOnClickListener(this);
		type = this.getIntent().getIntExtra("type", 0);
		
		// In recovery the address comes from the serialized CheckPhoneCodeBean extra and the field
		// is locked, so the user can only request a code for that address.
		if(type == 1){
			checkPhoneCodeBean = (CheckPhoneCodeBean) getIntent().getSerializableExtra("checkPhoneCodeBean");
			email = checkPhoneCodeBean.getMail();
			content.setEnabled(false);
			content.setText(email);
		}else{
			if (UserInfoUtil.getUserInfo(this).getMail() != null) {
				content.setText(UserInfoUtil.getUserInfo(this).getMail());
			} else {
				content.setText("");
			}
		}
	}

	@Override
	public void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			back();
			break;
		case R.id.receivecode:
			// This local shadows the field; in step 1 it carries the typed code, not an address.
			String email = content.getText().toString().trim();
			if(receivecode_type == 0){
				this.email = email;
				if (TextUtils.isEmpty(email)) {
					T.s(c, "邮箱不能够为空!");
					// Breaking out of the switch here also skips the loading dialog at the end, so
					// nothing is sent.
					break;
				}else{
					if(!emailFormat(email)){
						T.s(c, "邮箱格式不正确!");
						break;
					}
				}
				
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// The profile flow sends the new address as toEmail; recovery sends only the
				// account name from the bean, with no address parameter.
				if(type == 0){
					params.add(new BasicNameValuePair("itel", UserInfoUtil.getUserInfo(this).getItel()));
					params.add(new BasicNameValuePair("toEmail", email));
				}else{
					params.add(new BasicNameValuePair("itel", checkPhoneCodeBean.getUsername()));
				}
				dao = new BaseDao(this, params, c, null);
				// The string array gives the endpoint, the HTTP method and a flag that BaseDao
				// interprets.
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { Constant.SENDEMAILCODE, "get", "false" });
			}else{
				receivecode_type = 1;
				
				if (TextUtils.isEmpty(email)) {
					T.s(c, "验证码不能够为空!");
					break;
				}
				
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("code", email));
				// Profile verification goes to CHECKEDEMAILCODE and recovery to PASSWORDEMAILCODE;
				// both send the code together with the account.
				if(type == 0){
					params.add(new BasicNameValuePair("itel", UserInfoUtil.getUserInfo(this).getItel()));
					dao = new BaseDao(this, params, c, null);
					dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { Constant.CHECKEDEMAILCODE, "get", "false" });
				}else{
					params.add(new BasicNameValuePair("itel", checkPhoneCodeBean.getUsername()));
					dao = new BaseDao(this, params, c, null);
					dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
							new String[] { Constant.PASSWORDEMAILCODE, "get", "false" });
				}
			}
			// Reached only when a request was started, and the dialog is handed that dao.
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在加载", dao);
			break;
		}
	}

	public static boolean emailFormat(String email) {
		String emailPattern = "[a-zA-Z0-9][a-zA-Z0-9._%+-]*@[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?([.][a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)+";
        boolean result = Pattern.matches(emailPattern, email);
        return result;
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
			if ("200".equals(code)) {
				// A 200 while still in step 0 means the code was sent: the field is cleared,
				// limited to six digits and unlocked, even in recovery.
				if(receivecode_type == 0){
					receivecode_type = 1;
					receivecode.setText("完成");
					content.setText("");
					content.setHint("请输入邮箱验证码");
					content.setInputType(InputType.TYPE_CLASS_NUMBER);
					content.setEnabled(true);
					content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//设置验证码长度
				}else{
					if(type == 0){
						// The saved UserInfo carries only the new mail, taken from the email
						// field.
						UserInfo us = new UserInfo();
						us.setMail(email);
						UserInfoUtil.setUserInfo(this, us);
						Intent intent = new Intent(c, MoreMyInfoActivity.class);
						animStartActivity(intent);
						animFinish();
					}else{
						Intent intent = new Intent(c, GetBack_PasswordActivity.class);
						intent.putExtra("itel",checkPhoneCodeBean.getUsername());
						animStartActivity(intent);
						animFinish();
					}
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			} else {
				T.s(c, result.getMsg());
			}
		} else {
			serverError();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}
	
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}
	
	public void back(){
		// Cancels a request still in flight before leaving the screen.
		if (dao != null && !dao.isCancelled()) {
			dao.cancel(true);
		}
		// Only the profile flow reopens MoreMyInfoActivity; recovery just finishes.
		if(type==0){
			Intent intent = new Intent(c, MoreMyInfoActivity.class);
			animStartActivity(intent);
		}
		animFinish();
	}
}
