/*
 * Changes or binds the user's phone number through an SMS code, reconfiguring the screen through
 * messages posted to one shared Handler. Pressing receivecode validates the number and posts
 * message 2, which sends the SMS through PhoneSendMessageUtil with that same handler. Message 3
 * switches the field to code entry and starts a one-second Timer whose ticks post message 1 to
 * redraw the countdown. The ok button submits the code through ModifyPhoneUtil, and message 4
 * stores the new phone and returns to MoreMyInfoActivity. The type extra picks the ok label and
 * where back navigation goes.
 */
package com.almetor.androidclient.ui.more;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.CheckPhoneUtil;
import com.almetor.androidclient.util.ModifyPhoneUtil;
import com.almetor.androidclient.util.PhoneSendMessageUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 修改手机号、自己的信息点击修改进入 type=0
 * 绑定手机号having type=1
 * 绑定手机号nohaving type=2
 */
public class UpIphoneActivity extends BaseActivity {
	private EditText content;
	private Button receivecode;//获取短信验证码
	private Button ok;//完成
	private Button timeOut;//重新发送等待
	private Button resetOut;
	private TextView tv_iphone_show;
	private int type;
	/**
	 * Seconds left before resend is offered; update resets it to 60, and the timer thread
	 * decrements it before each message 1.
	 */
	private int startTime;
	private TimerTask task;
	private Timer timer;
	/**
	 * Number captured at the send step; code submission and resend use this value rather than the
	 * field, which by then holds the code.
	 */
	private String phoneStr;
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 60s后重新发送
				if (startTime == 0) {
					timeOut.setText("( 60 秒后)重新发送");
				} else {
					timeOut.setText("(" + startTime
							+ "秒后)重新发送");
				}
				// When the count reaches zero both the task and the timer stop, and resetOut
				// replaces the countdown so the user can ask again.
				if (startTime <= 0) {
					task.cancel();
					if (timer != null) {
						timer.cancel();
					}
					
					resetOut.setVisibility(View.VISIBLE);
					timeOut.setVisibility(View.GONE);
				}
				break;
			case 2:
				receivecode.setVisibility(View.VISIBLE);
				resetOut.setVisibility(View.GONE);
				
				// Hides resetOut and sends the SMS with the same handler passed on; a
				// JSONException from the send is only printed.
				PhoneSendMessageUtil sendUtil = new PhoneSendMessageUtil(
						UpIphoneActivity.this);
				try {
					sendUtil.sendMessage(1, phoneStr, Constant.SENDMASSAGE,
							handler);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				if (task != null) {
					task.cancel();
				}

				// A cancelled TimerTask cannot be scheduled again, so a new one is built for each
				// start; it runs off the main thread and only posts message 1, leaving view
				// changes to the handler.
				task = new TimerTask() {
					public void run() {
						startTime--;

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};

				content.setHint("请输入验证码");
				content.setText("");
				content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});//设置验证码长度
				
				receivecode.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);

				timeOut.setVisibility(View.VISIBLE);
				tv_iphone_show.setVisibility(View.VISIBLE);
				
				// Cancelling the old timer before creating a new one keeps two countdowns from
				// decrementing startTime together.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// The first tick comes after one second, then one every second, so starting from
				// 60 the resend button appears after 60 ticks.
				timer.schedule(task, 1000, 1000);
				break;
			case 4:
				UserInfo u = new UserInfo();
				u.setPhone(phoneStr);
				UserInfoUtil.setUserInfo(UpIphoneActivity.this, u);
				Intent intent = new Intent(c, MoreMyInfoActivity.class);
				animStartActivity(intent);
				animFinish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_upiphone);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		receivecode = (Button) findViewById(R.id.receivecode);
		receivecode.setOnClickListener(this);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		
		timeOut = (Button) findViewById(R.id.timeOut);
		
		resetOut = (Button) findViewById(R.id.resetOut);
		resetOut.setOnClickListener(this);
		
		content = (EditText) findViewById(R.id.content);
		
		if (UserInfoUtil.getUserInfo(this).getPhone() != null) {
			content.setText(UserInfoUtil.getUserInfo(this).getPhone());
		} else {
			content.setText("");
		}
		
		// Overwritten with 60 by every update call before a countdown starts.
		startTime = 59;
		type = this.getIntent().getIntExtra("type", 0);
		// Binding without an existing number (type 2) starts with an empty field instead of the
		// stored phone.
		if(type == 2){
			content.setText("");
		}
		
		if(type == 1){
			ok.setText("下一步");
		}else{
			ok.setText("完成");
		}
		tv_iphone_show = (TextView) findViewById(R.id.tv_iphone_show);
	}

	@Override
	public void getData() {

	}
	
	
	@Override
	public void onBackPressed() {
		closeKeyBoard();
		// For type 2, back goes explicitly to MoreMyInfoActivity; other types use the default back
		// behaviour.
		if (type == 2) {
			animFinish();
			Intent intent = new Intent(this, MoreMyInfoActivity.class);
			animStartActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			closeKeyBoard();
			if(type==2){
				animFinish();
				Intent intent = new Intent(this, MoreMyInfoActivity.class);
				animStartActivity(intent);
			}else{
				animFinish();
			}
			break;
		case R.id.receivecode:
			update(0);
			break;
		case R.id.ok:
			// Type 1 labels this button as the next step and simply finishes; types 0 and 2 submit
			// the code.
			if(type == 1){
				animFinish();
			}else if(type == 0){
				update(2);
			}else if(type == 2){
				update(2);
			}else{
				update(1);
			}
			break;
		case R.id.resetOut:
			update(3);
			break;
		}
	}

	public void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	/**
	 * 修改
	 */
	public void update(int param) {
		startTime = 60;
		try {
			CheckPhoneUtil checkPhoneUtil = new CheckPhoneUtil(this);
			if (param == 0) {
				String phone = content.getText().toString();
				phoneStr = phone;
				// The format check runs first, so the later empty check never rejects anything the
				// pattern accepted.
				if (isPhoneNO(phone)) {
					if (phone != null && !"".equals(phone)) {
						// Re-entering the number already stored for the user is refused before any
						// SMS is sent.
						if (phone.equals(UserInfoUtil.getUserInfo(this)
								.getPhone())) {
							T.s(c, "您输入手机号码已经绑定");
						} else {
							// 获取验证码
							handler.sendEmptyMessage(2);
							// For an 11-digit number such as 13812345678 this shows 1381****678:
							// the first four digits and the last three.
							String startPhone = phone.substring(0, 4);
							String endPhone = phone.substring(8);
							tv_iphone_show.setText("请输入" + startPhone + "****"
									+ endPhone + "收到的短信校验码");
						}
					} else {
						T.s(c, "请输入正确的手机号码");
					}
				} else {
					T.s(c, "请输入正确的手机号码");
				}
			} else if (param == 2) {
				// 修改
				String code = content.getText().toString();
				// Submits the stored phoneStr with the code; an empty field shows a toast and
				// sends nothing.
				if (code != null && !"".equals(code)) {
					ModifyPhoneUtil modifyPhoneutil = new ModifyPhoneUtil(this);
					modifyPhoneutil.updateIphoneById(5, phoneStr, code,
							Constant.MODIFYPHONE, handler);
				} else {
					T.s(c, "请输入正确的验证码!");
				}
			} else if (param == 3) {
				// Resend reuses phoneStr from the send step, so it relies on receivecode having
				// been pressed first.
				String phone = phoneStr;
				checkPhoneUtil.checkPhoneByUserId(0, phone,
						Constant.REPEATPHONE, handler);
				String startPhone = phone.substring(0, 4);
				String endPhone = phone.substring(8);
				tv_iphone_show.setText("请输入收" + startPhone + "****" + endPhone
						+ "收到的短信校验码");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isPhoneNO(String phone) {
		// Accepts 11 digits beginning 13, 14, 15, 17, 18 or 19, for example 15912345678; a leading
		// 16 or any space fails.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");

		Matcher m = p.matcher(phone);

		return m.matches();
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
			// Code 499 opens the re-login dialog; other non-200 codes log and show the server
			// message.
			if (!"200".equals(code)) {
				if(result.getCode().equals("499")){
					new LoginDialogUtil().showResetLoginDialoghandler();
				}else{
					Log.e("test", "修改失败 <<<<<<<<<"+result.getMsg());
					T.s(c, result.getMsg());
				}
			} else {
				Log.e("test", "修改成功 <<<<<<<<<"+result.getMsg());
				T.s(c, "修改成功!");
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
