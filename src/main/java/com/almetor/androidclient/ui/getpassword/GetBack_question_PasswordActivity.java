/*
 * Asks one randomly chosen security question from the CheckPhoneCodeBean and posts the question
 * text, the trimmed answer and the userId for checking. On success the screen closes. Depending on
 * the checkType extra, it then opens either the security-question setup screen (1) or the
 * new-password screen with the username as iTel (any other value, 0 by default). initWidget fixes
 * the question once, so the same question is sent on every retry.
 */
package com.almetor.androidclient.ui.getpassword;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CheckPhoneCodeBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.more.PasswordProActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证密保
 */
public class GetBack_question_PasswordActivity extends BaseActivity {
	private EditText answer1;
	private TextView question1;
	private CheckPhoneCodeBean checkPhoneCodeBean;
	/**
	 * 1 leads to PasswordProActivity after success; any other value leads to
	 * GetBack_PasswordActivity.
	 */
	private int checkType;
	/**
	 * Question text that is shown and sent, chosen once in initWidget.
	 */
	private String question;

	/**
	 * Hides the soft keyboard if the input method is active; any exception, such as from having no
	 * focused view, is ignored.
	 */
	public void closeKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left: // 返回
			closeKeyBoard();
			animFinish();
			break;
		case R.id.getback_next:// 下一步

			// Emptiness is checked on the raw text while the trimmed answer is sent, so an answer
			// of only spaces goes out as "".
			if (answer1.getText().toString().equals("")) {
				T.s(c, "请输入答案！");
				return;
			}
			JSONObject jo = new JSONObject();
			try {
				jo.put("question", question);
				jo.put("answer", answer1.getText().toString().trim());
				jo.put("userId", checkPhoneCodeBean.getUserId());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseDao dao = new BaseDao(this, null, c, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { Constant.checkPasswordProtection, "post",
							"true" });
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在验证",
					dao);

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
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {
				// Finished before the next screen starts, so going back from there skips this
				// screen.
				animFinish();
				if (checkType == 1) {// 密保验证成功后，跳转到设置密保界面
					animStartActivity(new Intent(c,
							PasswordProActivity.class));
				} else {// 密保验证成功后，跳转到输入密码界面
					Intent intent = new Intent(c,
							GetBack_PasswordActivity.class);
					intent.putExtra("itel", checkPhoneCodeBean.getUsername());
					animStartActivity(intent);
				}

			} else {
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					T.s(c, result.getMsg());
				}
			}
		} else {
			// A null result is reported as a server error rather than a network failure.
			serverError();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 // The keyboard is hidden after the default back handling.
		 closeKeyBoard();
	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_getback_question_password);
	}

	@Override
	public void getData() {
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.getback_next).setOnClickListener(this);
		checkPhoneCodeBean = (CheckPhoneCodeBean) getIntent()
				.getSerializableExtra("checkPhoneCodeBean");
		question1 = (TextView) findViewById(R.id.question1);
		answer1 = (EditText) findViewById(R.id.answer1);
		// Picks question 1, 2 or 3; the label shows it after "Q:".
		switch (getReturnNumber()) {
		case 1:
			question = checkPhoneCodeBean.getQuestion1();
			question1.setText("Q:"+ checkPhoneCodeBean.getQuestion1());
			break;
		case 2:
			question = checkPhoneCodeBean.getQuestion2();
			question1.setText(  "Q:"+checkPhoneCodeBean.getQuestion2());
			break;
		case 3:
			question = checkPhoneCodeBean.getQuestion3();
			question1.setText("Q:"+ checkPhoneCodeBean.getQuestion3());
			break;
		default:
			break;
		}
		// Defaults to 0 when the extra is absent.
		checkType = Integer.valueOf(getIntent().getIntExtra("checkType", 0));
	}
	
	/**
	 * 1-3中随机一个数
	 */
	private int getReturnNumber() {
		int max = 3;
		int min = 1;
		Random random = new Random(); 
		// nextInt(3) gives 0 to 2, % 3 leaves it unchanged and + 1 maps it to 1 to 3; for example
		// 2 becomes 3 and selects question3.
		return random.nextInt(max)%3+min;
	}
}
