/*
 * Offers three recovery routes for the account described by the CheckPhoneCodeBean from the verify
 * screen: phone, email and security question. Each route starts its own activity with fields of
 * that bean. Email and question are offered only when the bean has a mail address or a first
 * question.
 */
package com.almetor.androidclient.ui.getpassword;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CheckPhoneCodeBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.more.UpEmailActivity;
import com.almetor.androidclient.ui.register.RegisterUpIphoneActivity;
import com.privirix.master.T;

/**
 * 选择找回密码
 */
public class GetBack_Select_PasswordActivity extends BaseActivity {
	/**
	 * Read from the intent in initWidget; supplies the username, phone, mail and questions used by
	 * the routes.
	 */
	private CheckPhoneCodeBean checkPhoneCodeBean;
	private String itel;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left: // 返回
			animFinish();
			break;
		case R.id.get_iphont:// 手机找回
			// Passes typeJump 1 with the username as itelCode and the bound phone.
			intent = new Intent(c, RegisterUpIphoneActivity.class);
			intent.putExtra("typeJump", 1);
			intent.putExtra("itelCode", checkPhoneCodeBean.getUsername());
			intent.putExtra("phone", checkPhoneCodeBean.getPhone());
		
			animStartActivity(intent);
			break;
		case R.id.get_email:// 邮箱找回
			// TextUtils.isEmpty treats null and "" alike, so either means no email and only a
			// notice is shown.
			if (TextUtils.isEmpty(checkPhoneCodeBean.getMail())) {
				T.s(c, "对不起，您还没保定邮箱！");
			} else {
				intent = new Intent(c, UpEmailActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("checkPhoneCodeBean", checkPhoneCodeBean);
				animStartActivity(intent);
			}
			break;
		case R.id.get_question:// 密保

			// A missing bean stops here with a notice.
			if (checkPhoneCodeBean == null) {
				T.s(c, "checkPhoneCodeBean==null！");
				return;
			}
			// Only question1 is checked, though the next screen may pick question 2 or 3 at
			// random.
			if (TextUtils.isEmpty(checkPhoneCodeBean.getQuestion1())) {
				T.s(c, "对不起，您还没设置密保问题！");
				return;
			}
			
			intent = new Intent(c, GetBack_question_PasswordActivity.class);
			intent.putExtra("checkPhoneCodeBean", checkPhoneCodeBean);
			animStartActivity(intent);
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

	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_getbackselect_password);
	}

	@Override
	public void getData() {
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.get_iphont).setOnClickListener(this);
		findViewById(R.id.get_email).setOnClickListener(this);
		findViewById(R.id.get_question).setOnClickListener(this);
		// The bean arrives as a Serializable extra and is cast back.
		checkPhoneCodeBean = (CheckPhoneCodeBean) getIntent()
				.getSerializableExtra("checkPhoneCodeBean");
	}
}
