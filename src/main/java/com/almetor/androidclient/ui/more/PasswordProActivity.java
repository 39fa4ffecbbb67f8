/*
 * Collects three question and answer pairs and saves them for the signed-in user. setPwdProtext
 * reads the fields bound in initWidget, so initWidget must run first. It checks each field in
 * order. When all are filled, it puts them and the user id into a JSON body and starts a BaseDao
 * task on a thread pool, then shows a loading dialog tied to that task. The result arrives in
 * onComplete, which closes the dialog and then finishes the screen, opens a login dialog, or
 * passes the server message to T.s. Touches on the layout containers hide the soft keyboard.
 */
package com.almetor.androidclient.ui.more;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码保护
 */
public class PasswordProActivity extends BaseActivity implements
		View.OnTouchListener {

	EditText etQuestion1, etAnswer1, etQuestion2, etAnswer2, etQuestion3,
			etAnswer3;
	// 关闭键盘
	public void closeKeyBoard() {

		// getCurrentFocus returns null when no view holds focus, and the catch absorbs the
		// exception that this causes.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The no-argument isActive reports whether any view is active in the input method, so
			// hiding is tried only then.
			boolean isOpen = inputMethodManager.isActive();
			if (isOpen) {
				((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The keyboard is hidden before the finish animation starts, so it does not stay over
			// the previous screen.
			closeKeyBoard();
			animFinish();
			break;
		case R.id.btnPwdProtect:
			setPwdProtext();
			break;
		}

	}

	private BaseDao dao;

	public void setPwdProtext() {
		JSONObject jsonObj = new JSONObject();
		String question1 = etQuestion1.getText().toString().trim();
		String answer1 = etAnswer1.getText().toString().trim();
		String question2 = etQuestion2.getText().toString().trim();
		String answer2 = etAnswer2.getText().toString().trim();
		String question3 = etQuestion3.getText().toString().trim();
		String answer3 = etAnswer3.getText().toString().trim();

		// The checks run in this order and stop at the first empty field. For example, if
		// question1 is filled and answer1 is blank, only the answer1 prompt appears and no request
		// is sent. Values are trimmed first, so a field holding only spaces counts as empty.
		if (question1 == null || "".equals(question1)) {
			T.s(c, "请输入问题1");
		} else if (answer1 == null || "".equals(answer1)) {
			T.s(c, "请输入答案1");
		} else if (question2 == null || "".equals(question2)) {
			T.s(c, "请输入问题2");
		} else if (answer2 == null || "".equals(answer2)) {
			T.s(c, "请输入答案2");
		} else if (question3 == null || "".equals(question3)) {
			T.s(c, "请输入问题3");
		} else if (answer3 == null || "".equals(answer3)) {
			T.s(c, "请输入答案3");
		} else {
			try {
				jsonObj.put("question1", question1);
				jsonObj.put("answer1", answer1);
				jsonObj.put("question2", question2);
				jsonObj.put("answer2", answer2);
				jsonObj.put("question3", question3);
				jsonObj.put("answer3", answer3);
				// The numeric user id is sent as a string.
				jsonObj.put("userId", Integer.toString(UserInfoUtil.getUserInfo(
						PasswordProActivity.this).getUserId()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The task is kept in a field so the same instance can be handed to the loading dialog
			// below.
			dao = new BaseDao(PasswordProActivity.this, null, c, jsonObj);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					Constant.SAVEORUPDATEPASSWORDPROTECTION, "post", "true" });
			// The dialog is shown after the task is queued and is closed in onComplete or
			// onNetworkNotConnection.
			MasterApplication.getInstanse().showLoadDataDialogUtil(
					PasswordProActivity.this, "正在保存", dao);
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_passwordpro);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btnPwdProtect).setOnClickListener(this);

		etQuestion1 = (EditText) this.findViewById(R.id.etQuestion1);
		etAnswer1 = (EditText) this.findViewById(R.id.etAnswer1);
		etQuestion2 = (EditText) this.findViewById(R.id.etQuestion2);
		etAnswer2 = (EditText) this.findViewById(R.id.etAnswer2);
		etQuestion3 = (EditText) this.findViewById(R.id.etQuestion3);
		etAnswer3 = (EditText) this.findViewById(R.id.etAnswer3);

		findViewById(R.id.lin).setOnTouchListener(this);
		findViewById(R.id.re1).setOnTouchListener(this);
		findViewById(R.id.re2).setOnTouchListener(this);
		findViewById(R.id.re3).setOnTouchListener(this);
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
		// A null result means no usable response, so the generic server error path is taken.
		if (result != null) {
			String code = result.getCode();
			// Only the string "200" counts as success. It finishes the screen and leaves the
			// entered answers unsaved locally.
			if ("200".equals(code)) {
				T.s(c, "成功设置密保");
				animFinish();
			} else {
				// Code "499" opens the login dialog. Any other code shows the message returned
				// with the result.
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
		// When there is no connection, the keyboard and the loading dialog are both closed so the
		// screen is usable again.
		closeKeyBoard();
		notnet();
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = inputMethodManager.isActive();
			if (isOpen) {
				((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
		// Returning false leaves the touch unconsumed, so the views underneath still receive it.
		return false;
	}
}
