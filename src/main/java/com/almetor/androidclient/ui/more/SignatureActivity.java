/*
 * Edits the text stored as the user's recommend value and shows a live character count beside it.
 * On save, the text must be non-empty and contain only letters, digits or CJK ideographs before it
 * is sent through JSONUtil.updateUserInfoById. Both the title button and the back key start
 * MoreMyInfoActivity and then finish this screen.
 */
package com.almetor.androidclient.ui.more;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.JSONUtil;
import com.privirix.master.T;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SignatureActivity extends BaseActivity {

	private EditText content;
	private TextView contentNum;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left:
			intent = new Intent(c, MoreMyInfoActivity.class);
			animStartActivity(intent);
			animFinish();
			break;
		case R.id.btnUpdate:
			update();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the title button: it opens the info screen, then finishes this one.
		Intent intent = new Intent(c, MoreMyInfoActivity.class);
		animStartActivity(intent);
		animFinish();
		super.onBackPressed();
	}

	private boolean isRegex(String text) {
		// 特殊字符验证
		String regex = "^[A-Za-z\\d\\u4E00-\\u9FA5]+$";
		// Allows one or more ASCII letters, digits or ideographs from U+4E00 to U+9FA5 across the
		// whole string. For example, "hello世界1" matches, while "hi there" fails because of the
		// space.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);
		return m.matches();
	}

	private void update() {
		if (TextUtils.isEmpty(content.getText().toString())) {
			T.s(c, "内容不能为空！");
		} else {
			// The empty check runs first, so isRegex never sees an empty string.
			if (!isRegex(content.getText().toString())) {
				T.s(c, "不能包含特殊符号！");
			} else {
				JSONUtil util = new JSONUtil(this);
				try {
					// The text is sent as typed, untrimmed. A JSONException here only prints a
					// stack trace.
					util.updateUserInfoById(
							0,
							content.getText().toString(),
							Constant.UPDATE_USERINFO);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_signature);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		content = (EditText) this.findViewById(R.id.content);
		contentNum = (TextView) this.findViewById(R.id.contentNum);

		// The counter is filled with the stored length so it is correct before any edit. When no
		// value is stored, the field is cleared and the counter is not set here.
		if (UserInfoUtil.getUserInfo(this).getRecommend() != null) {
			String value = UserInfoUtil.getUserInfo(this).getRecommend();
			int length = value.length();
			contentNum.setText(length + "");
			content.setText(UserInfoUtil.getUserInfo(this).getRecommend());
		} else {
			content.setText("");

		}

		content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// The count is recomputed after every change from the full text. It counts UTF-16
			// chars, so each ideograph counts as 1.
			public void afterTextChanged(Editable arg0) {
				String value = content.getText().toString();
				int length = value.length();
				contentNum.setText(length + "");
			}
		});
		findViewById(R.id.btnUpdate).setOnClickListener(this);
	}

	@Override
	public void getData() {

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

}
