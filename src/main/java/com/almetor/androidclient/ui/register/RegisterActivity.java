/*
 * Collects a registration number, a password and a mobile number, checks them locally and posts
 * them to the server. The number can be typed in or picked in RegisterSelectNumber, which returns
 * it through onActivityResult. onClick runs the checks in order and stops at the first one that
 * fails. When all pass, it builds JSON with the hashed password and the type extra read in
 * initWidget, then starts a BaseDao. onComplete then opens RegisterUpIphoneActivity with the same
 * values, so the password hashing there must match the hashing in onClick.
 */
package com.almetor.androidclient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.privirix.master.T;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText et_itel;
	private EditText password;
	private EditText passwordnext;
	private EditText phone;
	/**
	 * Kept in a field so that back() can cancel a request that is still running when the user
	 * leaves.
	 */
	BaseDao dao;
	/**
	 * Read from the launching intent's "type" extra, 0 if absent, and passed on both in the
	 * request and to the next screen.
	 */
	private int type;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.rigister_next:
			if (et_itel.getText().toString().equals("")) {
				T.s(c, "itel号码不能为空！");
				return;
			} else {
				int itellength = et_itel.getText().toString().length();
				// Accepts 7 to 11 characters, so a length of 6 or 12 is rejected; the length
				// counts the raw text, without trimming.
				if (itellength <= 6 || itellength > 11) {
					T.s(c, "itel号码长度为7-11位！");
					return;
				}
			}

			if (password.getText().toString().trim().equals("")) {
				T.s(c, "密码不能为空！");
				return;
			}

			if (password.getText().toString().trim().length() < 6) {
				T.s(c, "密码不能小于6位！");
				return;
			}

			if (passwordnext.getText().toString().trim().equals("")) {
				T.s(c, "请再次输入密码！");
				return;
			}

			if(TextUtils.isEmpty(passwordnext.getText().toString())){
				T.s(c, "请再次输入密码！");
				return;
			}
			
			// The two fields are compared as typed, without trimming, so "abc123 " and "abc123"
			// count as different.
			if (!passwordnext.getText().toString().equals(password.getText().toString())) {
				T.s(c, "两次密码输入不一致！");
				return;
			}

			if (phone.getText().toString().equals("")) {
				T.s(c, "请输入您的手机号码！");
				return;
			} else {
				if (!RegisterActivity.isPhoneNO(phone.getText().toString())) {
					T.s(c, "请输入正确的手机号码");
					return;
				}
			}
			JSONObject jo = new JSONObject();
			try {
				String pwd = "";
				// The hash sent depends on StringUtil.isnewdata: either MD5 followed by MD5New
				// over its result, or MD5 alone; onComplete repeats the same choice.
				if (StringUtil.isnewdata(c)) {
					pwd = Md5Util.MD5New(Md5Util.MD5(password.getText().toString().trim()));
				} else {
					pwd = Md5Util.MD5(password.getText().toString().trim());
				}
				jo.put("itelCode", et_itel.getText().toString());
				jo.put("type", type + "");
				jo.put("phone", phone.getText().toString());
				jo.put("password", pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dao = new BaseDao(this, null, c, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					com.almetor.androidclient.constant.Constant.registerSubmitByJson, "post", "true" });
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "加载中", dao);
			break;
		case R.id.register_selectnum:
			Intent intent = new Intent(this, RegisterSelectNumber.class);
			// Request code 1 is the code that onActivityResult checks for the picked number.
			animStartActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked: any returned intent with a non-empty "itel" extra fills
		// the field, and a pick that returns no data changes nothing.
		if(requestCode == 1){
			if(data != null){
				String itel = data.getStringExtra("itel");
				if(! TextUtils.isEmpty(itel)){
					et_itel.setText(itel);
				}
			}
		}
	}

	// 验证手机格式：第一位为1，第二位为3、4、5、7、8、9，后面9位为0-9的数字
	private static boolean isPhoneNO(String phone) {
		// Requires exactly 11 digits: a two-digit prefix from 13-15 or 17-19, then eight more
		// digits. So "13812345678" matches, while "16812345678" or any 10-digit number fails.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public void back() {
		// The request is cancelled only if it exists and is not already cancelled; onBackPressed
		// calls this before the activity is closed.
		if (dao != null && !dao.isCancelled()) {
			dao.cancel(true);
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
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {
				Intent intent = new Intent(c, RegisterUpIphoneActivity.class);
				intent.putExtra("itelCode", et_itel.getText().toString());
				intent.putExtra("type", type);
				intent.putExtra("phone", phone.getText().toString());
				// The hash is recomputed from the field instead of reusing the value that was
				// sent, so the password field must not change between submitting and the reply.
				if (StringUtil.isnewdata(c)) {
					intent.putExtra("password", Md5Util.MD5New(Md5Util.MD5(password.getText().toString().trim())));
				} else {
					intent.putExtra("password", Md5Util.MD5(password.getText().toString().trim()));
				}
				animStartActivity(intent);
			} else {
				T.s(c, result.getMsg());
			}
		} else {
			T.s(c, "网络连接失败！");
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
		// Registers this activity with AppManager before the layout is set.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_register);
	}

	@Override
	public void initWidget() {
		type = getIntent().getIntExtra("type", 0);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.rigister_next).setOnClickListener(this);
		findViewById(R.id.register_selectnum).setOnClickListener(this);
		et_itel = (EditText) findViewById(R.id.et_itel);
		password = (EditText) findViewById(R.id.password);
		passwordnext = (EditText) findViewById(R.id.passwordnext);
		phone = (EditText) findViewById(R.id.phone);
		findViewById(R.id.tv_showIphone).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only when the input method is active and some view has
				// focus, since getCurrentFocus can return null.
				boolean isOpen = imm.isActive();
				View focus = RegisterActivity.this.getCurrentFocus();
				if (isOpen && focus != null) { // 隐藏软键盘
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs after the keyboard is hidden.
				return false;
			}
		}); 
	}
}
