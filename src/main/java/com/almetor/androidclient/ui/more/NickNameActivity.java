/*
 * Single-field editor for either the nickname (intent extra "type" 1) or the QQ number (type 2).
 * initWidget picks the title, input type and initial text from saved user info, and a text watcher
 * hides the clear icon while the field is empty. update validates the text and sends it through
 * JSONUtil.updateUserInfoById, with field id 1 for the nickname or 7 for the QQ number. Both the
 * title button and the system back key start MoreMyInfoActivity before closing.
 */
package com.almetor.androidclient.ui.more;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class NickNameActivity extends BaseActivity {
	private EditText content;
	/**
	 * 1 means nickname, 2 means QQ number, and 0 means the extra was absent; set once in
	 * initWidget.
	 */
	private int type;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_nickname);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left: {
			Intent intent = new Intent(c, MoreMyInfoActivity.class);
			animStartActivity(intent);
			animFinish();
			finish();
		}
			break;
		case R.id.contentxx: {
			content.setText("");

		}
			break;
		case R.id.btnUpdate: {
	      update();
		}
			break;
		}
	}

	/**
	 * 判断是否只含字母、数字和汉字
	 * 
	 * @param str
	 * @return 全部为合法字符时返回true
	 */
	private boolean isRegex(String str) {
		// Allows only letters, digits and CJK ideographs U+4E00–U+9FA5, at least one of them:
		// "Tom1" passes, while "Tom_1" and "Tom 1" fail.
		String regex = "^[A-Za-z\\d\\u4E00-\\u9FA5]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public void update() {
		String context = content.getText().toString();
		if (TextUtils.isEmpty(context)) {
			T.s(c, "内容不能够为空！");
		} else if (context.substring(0, 1).equals(" ")) {
			T.s(c, "内容不能够含有空格！");
		}else if(type!=2)
		{
			if (!isRegex(context)) {
				T.s(c, "不能包含特殊符号！");
			} else {
				// Type 0 passes validation but sends nothing, since neither branch below matches.
				JSONUtil util = new JSONUtil(this);
				try {
					if (type == 1) {
						util.updateUserInfoById(1, content.getText().toString(),
								Constant.UPDATE_USERINFO);
					} else if (2 == type) {
						util.updateUserInfoById(7, content.getText().toString(),
								Constant.UPDATE_USERINFO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			JSONUtil util = new JSONUtil(this);
			try {
				if (type == 1) {
					util.updateUserInfoById(1, content.getText().toString(),
							Constant.UPDATE_USERINFO);
				} else if (2 == type) {
					util.updateUserInfoById(7, content.getText().toString(),
							Constant.UPDATE_USERINFO);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		final ImageView iv = (ImageView) findViewById(R.id.contentxx);
		iv.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		// Any other type keeps the layout's title and starts with an empty field.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			title_tv.setText("编辑昵称");
			if (UserInfoUtil.getUserInfo(this).getNick_name() != null) {
				content.setText(UserInfoUtil.getUserInfo(this).getNick_name());
			} else {
				content.setText("");
			}
		
		}
		else if (type == 2) {
			title_tv.setText("QQ号码");
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (UserInfoUtil.getUserInfo(this).getQq_num() != null) {
				content.setText(UserInfoUtil.getUserInfo(this).getQq_num());
			} else {
				content.setText("");
			}
		}
		// Added after the initial text is set, so the clear icon's visibility only changes on the
		// first edit.
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String value = content.getText().toString();
				int length = value.length();
				if (length == 0) {
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			}
		});

		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(this);
	}

	@Override
	public void getData() {

	}
   @Override
public void onBackPressed() {
	 // Starts a new MoreMyInfoActivity before finishing, the same as the title button.
	 Intent intent = new Intent(c, MoreMyInfoActivity.class);
		animStartActivity(intent);
		animFinish();
	super.onBackPressed();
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
