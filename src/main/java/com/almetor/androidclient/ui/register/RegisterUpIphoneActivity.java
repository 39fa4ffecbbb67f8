/*
 * Drives an SMS verification screen for two flows, chosen by the "typeJump" extra: 1 is password
 * recovery and any other value is registration. The user first requests a code, which posts the
 * phone and itelCode through BaseDao. When onComplete sees success, it turns the page into
 * code-entry mode and starts a 60-second countdown. Submitting the code posts again; a later
 * success either shows the iTel number and goes to login, or opens the password-reset screen.
 */
package com.almetor.androidclient.ui.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.getpassword.GetBack_PasswordActivity;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUpIphoneActivity extends BaseActivity{
	private Timer timer;
	private TimerTask task;
	private TextView tv_iphone_show;
	private EditText content;//输入验证码
	private Button receivecode;//查询短信验证码
	private Button ok;//确定
	private Button resetOut;//重新发送
	private Button timeOut;//计时器
	private String phone;//手机号码
	private String password;//密码
	private int type;
	private int usertype;//注册用户的类型
	private int typeJump;//根据跳转方式不同来分辨状态
	/**
	 * Seconds left before resend is offered: sendOut sets it to 60, the timer task takes one off
	 * each second, and handler reads it.
	 */
	private int startTime;
	/**
	 * Set to 0 before a code request and 1 before a code submission, because onComplete uses it to
	 * tell which request answered.
	 */
	private int loadtype;
	private String itelCode;
	BaseDao dao;
	@Override
	public void onBegin() {}
	@Override
	public void onChange(String type) {}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.receivecode:
			/*获取短信验证码*/
			if(isPhoneNO(phone)){
				sendOut(phone);
			}else{
				com.privirix.master.T.s(c,"请输入正确的手机号码");
			}
			break;
		case R.id.ok:
			loadtype=1;
			if(content.getText().toString().equals("")){
				com.privirix.master.T.s(c, "请输入验证码！");
			}else{
			JSONObject jo=new JSONObject();
				try {
					jo.put("itelCode", itelCode);
					jo.put("phone", phone);
					// Recovery sends only itelCode, phone and captcha; registration also sends the
					// user type as a string and the password.
					if(typeJump!=1){
						jo.put("type", usertype+"");
						jo.put("password", password);
					}
					jo.put("captcha", content.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if(typeJump==1){
				//找回密码时不传递密码
				dao=new BaseDao(this, null, c,jo);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.checkPhoneCode,"post","true");
			}else{
				dao=new BaseDao(this, null, c,jo);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.submitPhoneOkByJson,"post","true");
			}
			// The loading dialog stays up until onComplete or onNetworkNotConnection closes it.
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在加载", dao);
			}
			break;
		case R.id.resetOut:
			// Resend repeats the code request; sendOut refills startTime to 60 and a successful
			// reply restarts the countdown.
			sendOut(phone);
			break;
		case R.id.title_left:
			this.animFinish();
			break;
		}
	}
	/*验证手机号码*/
	private static boolean isPhoneNO(String phone){
		// Accepts exactly 11 digits starting with 13, 14, 15, 17, 18 or 19, e.g. 13812345678. A
		// number starting with 16 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	/*发送出去*/
	private void sendOut(String phone) {
			loadtype=0;
			startTime=60;
			if(phone.equals("")){
				com.privirix.master.T.s(c, "请输入手机号码！");
			}else{
			JSONObject jo=new JSONObject();
				try {
					jo.put("itelCode", itelCode);
					jo.put("phone", phone);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao=new BaseDao(this, null, c,jo);
			// Recovery and registration request the code from different endpoints with the same
			// itelCode and phone body.
			if(typeJump==1){
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.sendMassageByPhone,"post","true");//点击获取短信验证码，无需传递密码
			}else{
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.checkPhoneByJson,"post","true");//点击获取短信验证码，无需传递密码
			}
				MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在发送验证码", dao);
			}
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_registerupiphone);
	}
	
	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		receivecode=(Button) findViewById(R.id.receivecode);
		receivecode.setOnClickListener(this);
		ok=(Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		timeOut=(Button) findViewById(R.id.timeOut);
		resetOut=(Button) findViewById(R.id.resetOut);
		resetOut.setOnClickListener(this);
		content=(EditText) findViewById(R.id.etPhone);
		usertype = getIntent().getIntExtra("type", 0);
		typeJump=getIntent().getIntExtra("typeJump", 0);
		tv_iphone_show=(TextView) findViewById(R.id.tv_iphone_show);
		phone=getIntent().getStringExtra("phone");
		password=getIntent().getStringExtra("password");
		// Before a code is sent, the input field shows the phone number. For recovery, an
		// 11-character number is masked to its first and last three characters, so 13812345678
		// becomes 138....678. For typeJump 1, phone must be non-null because its length is read.
		if(typeJump==1){
			content.setEnabled(false);
			if(phone.length()==11){
				content.setText(phone.substring(0, 3)+"...."+phone.substring(phone.length()-3, phone.length()));
			}else{
				content.setText(phone);
			}
		}else{
			content.setText(phone);
		}
		if(typeJump==0){	
			//注册过来的当前编辑框的内容不可编辑
			content.setEnabled(false);
		}
		itelCode=getIntent().getStringExtra("itelCode");
	}
	
	@Override
	public void getData() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if(result!=null){
			// A ret of 0 is success; any other value only shows the server's message and leaves
			// the screen as it was.
			if(result.getRet()==0){
				// A successful submission either shows a non-cancelable dialog leading to login
				// with the iTel number, or opens GetBack_PasswordActivity. Both branches return,
				// so the countdown setup below is skipped.
				if(loadtype==1){
					if(typeJump==0){
						DialogUtil dialog=new DialogUtil.Builder(this).setMessage("恭喜，注册成功，iTel号码为："+itelCode+"请牢记您的iTel号码！").setTitle("注册")
							.setPositiveButton("返回登录",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
										Intent intent=new Intent(c,LoginActivity.class);
										intent.putExtra("itel", itelCode);
										RegisterUpIphoneActivity.this.animFinish();
										RegisterUpIphoneActivity.this.animStartActivity(intent);
									}
								}).create();
						dialog.setCancelable(false);
						dialog.show();
						return;
					}else if(typeJump==1){
						Intent intent=new Intent(c,GetBack_PasswordActivity.class);
						intent.putExtra("itel", itelCode);
						animStartActivity(intent);
						this.animFinish();
						return;
					}
				}
				// A successful code request turns the phone field into the code field: cleared,
				// enabled, and limited to six characters.
				resetOut.setVisibility(View.GONE);
				if(phone.length()==11){
					tv_iphone_show.setText("请输入收"+phone.substring(0, 3)+"...."+phone.substring(phone.length()-3, phone.length())+"收到的短信校验码");
				}else{
					tv_iphone_show.setText("请输入收"+phone+"收到的短信校验码");
				}
				content.setText("");
				content.setEnabled(true);
				content.setHint("请输入验证码");
				InputFilter[] filters = {new InputFilter.LengthFilter(6)};
				content.setFilters(filters);
				receivecode.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);
				timeOut.setVisibility(View.VISIBLE);
				tv_iphone_show.setVisibility(View.VISIBLE);
				/*计时器代码开始*/
				if(timer==null){
					timer=new Timer();
				}
				if(task!=null){
					task.cancel();
				}
				task=new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer thread, so it only lowers the counter and posts
						// message 1; the views are changed in handler.
						startTime=startTime-1;
						Message message=new Message();
						message.what=1;
						handler.sendMessage(message);
					}
				};
				timer.schedule(task, 1000,1000);
				/*计时器代码结束*/
			}else{
				com.privirix.master.T.s(c,result.getMsg());
			}}else{
			com.privirix.master.T.s(c,"网络连接失败！");
		}
	}

	//接收时间，从一分钟不断的按下一秒
	final Handler handler=new Handler(){
		// The handler is created during construction on the main thread, so view updates happen
		// there. When startTime reaches 0, the label reads 60 again, the task is cancelled and the
		// resend button replaces the countdown.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(startTime==0){
					timeOut.setText("( 60 秒后)重新发送");
				}else{
					timeOut.setText("("+startTime+"秒后)重新发送");
				}
				if(startTime<=0){
					task.cancel();
					resetOut.setVisibility(View.VISIBLE);
					timeOut.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops further ticks from being posted after the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}
}
