/*
 * Edits the alias for one contact whose itel and current name come in as extras. Save checks the
 * text is non-empty and free of the listed punctuation, then posts userId, hostItel, targetItel
 * and alias; on success onComplete writes the alias to the local contact table and returns
 * RESULT_OK with the new name in the "name" extra. A clear icon empties the box and is visible
 * only while it has text.
 */
package com.almetor.androidclient.ui.contacts;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UPremarksActivity extends BaseActivity{
	private String itel;
	private EditText content;
	private BaseDao dao;
	/**
	 * The whole text must match one or more characters from outside the bracketed set, so "Tom"
	 * passes while "Tom." or "a-b" fails; an empty string also fails, though onClick rejects it
	 * earlier.
	 */
	private boolean isRegex(String text){
		String regex = "[^%$&,.。，?!~……？/\\-_|@‘’“”]{1,}";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(text);
		return m.matches();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.contentxx:
			content.setText("");
			break;
		case R.id.btn_save:
			String context = content.getText().toString();
			if(TextUtils.isEmpty(context)){
				T.s(c, "备注名不能为空！");
			}else if (!isRegex(context)){
				T.s(c, "备注名不能包含特殊符号！");
			}else {
				JSONObject jo = new JSONObject();
				try {
					UserInfo myuserinfo = UserInfoUtil.getUserInfo(this);
					jo.put("userId", myuserinfo.getUserId());
					jo.put("hostItel", myuserinfo.getItel());
					jo.put("targetItel", itel);
					jo.put("alias", content.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dao is kept in a field and handed to the loading dialog, which onComplete or
				// onNetworkNotConnection closes.
				dao =new BaseDao(this, null, c, jo);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.updateItelFriend,"post","true"});
				MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在保存数据", dao);
				
			}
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
				T.s(c, "修改成功！");
				// The intent only carries the saved alias back to the caller as result data; it
				// does not start ContactsDetailActivity.
				Intent aintent = new Intent(c,ContactsDetailActivity.class);
				aintent.putExtra("name", content.getText().toString());
				// The local table is updated only after the server confirms, keyed by itel and
				// using the current box text.
				ContactUserInfoDB.getInstance(c).upAlias(itel, content.getText().toString(), c);
				setResult(RESULT_OK, aintent);
				animFinish();
			}else if(result.getCode().equals("499")){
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
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}
	@Override
	public void onChange(String type) {
		
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_upremarks);
	}
	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		final ImageView iv = (ImageView) findViewById(R.id.contentxx);
		iv.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String value = content.getText().toString();
				int length = value.length();
				if (length == 0) {
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			}
		});
		// The watcher is added before this setText, so the prefilled name already sets the clear
		// icon's visibility.
		String name = getIntent().getStringExtra("name");
		content.setText(name);
		// itel is needed as targetItel when saving and as the key for the local alias update.
		itel = getIntent().getStringExtra("itel");
	}
	@Override
	public void getData() {
		
	}
}
