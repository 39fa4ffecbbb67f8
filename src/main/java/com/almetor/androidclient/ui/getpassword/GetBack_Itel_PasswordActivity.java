/*
 * Collects an iTel number and an image captcha, then posts both with a server-issued token to
 * check the account before a recovery method is chosen. A token request (requestType 1) comes
 * first. Its answer in onComplete starts a background thread that polls the ISLOADVERIFY flag
 * every 100 ms and downloads the captcha image for the current token, handing the bitmap to the
 * main-thread handler. The verify request (requestType 0) either opens the selection screen with
 * the returned CheckPhoneCodeBean or, on failure, fetches a fresh token and, through the type
 * flag, a fresh image. requestType is shared, so whichever request was sent last decides how
 * onComplete reads a result.
 */
package com.almetor.androidclient.ui.getpassword;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CheckPhoneCodeBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.LoadImageUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.NetUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入itel号
 */
public class GetBack_Itel_PasswordActivity extends BaseActivity {
	private EditText itel, printnum;
	private BaseDao dao;
	/**
	 * Server-issued token that ties the captcha image to the verify request; set on each token
	 * answer and cleared after a successful check.
	 */
	private String token;
	private FinalBitmap fb;
	/**
	 * Last downloaded captcha, written by the polling thread and read by the handler on the main
	 * thread.
	 */
	private Bitmap bit;
	/**
	 * Set to ask the polling thread for one captcha download; the thread clears it before
	 * downloading, so one set yields one download.
	 */
	private volatile boolean ISLOADVERIFY;
	private volatile boolean destroyed;
	private ImageView printImage;
	/**
	 * requestType is 1 for a token request and 0 for the verify request; type becomes 1 after a
	 * failed verify so the next token answer also reloads the image.
	 */
	private int requestType, type=0;
	private RequestListener<BaseEntity> listener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			back();
			animFinish();
			break;
		case R.id.printImage:// 验证码
			// Without a token, message 8 runs reset() on the main thread to fetch one.
			if (token == null) {
				handler.sendEmptyMessage(8);
				ISLOADVERIFY = false;
			}
			MasterApplication.getInstanse().showLoadDataDialogUtil(this,
					"正在加载验证码", null);
			// When offline, message 2 routes to onNetworkNotConnection; otherwise setting the flag
			// lets the polling thread fetch a new image within about 100 ms.
			if (!NetUtil.isConnect(c)) {
				handler.sendEmptyMessage(2);
			} else {
				ISLOADVERIFY = true;
			}
			break;
		case R.id.getbackitelpassword_next:// 下一步
			// Emptiness and the 3 to 11 length are checked on the untrimmed text, while the value
			// sent is trimmed.
			if (itel.getText().toString().equals("")) {
				T.s(c, "iTel号码不能为空！");
				return;
			} else {
				int itellength = itel.getText().toString().length();
				if (itellength < 3 || itellength > 11) {
					T.s(c, "itel号码长度为3-11位！");
					return;
				}
			}
			if (printnum.getText().toString().equals("")) {
				T.s(c, "请输入验证码！");
				return;
			}
			JSONObject jo = new JSONObject();
			try {
				jo.put("itel", itel.getText().toString().trim());
				jo.put("verifycode", printnum.getText().toString().trim());
				jo.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Marks this as the verify request so onComplete takes the navigation branch; this
			// BaseDao is a local variable, so back() does not cancel it.
			requestType = 0;
			BaseDao dao = new BaseDao(this, null, c, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { Constant.checkImgCodeItel, "post", "true" });
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "加载中",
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

		if (result != null) {
			if (result.getRet() == 0) {
				try {
					String data = new JSONObject(result.getMessage())
							.getString("data");
					// For a token answer the token is stored and, if it follows a failed verify, a
					// new image is queued. The first token answer starts the polling thread, and
					// since setContentView left the flag set, the first image loads at once.
					if (requestType == 1) {
						token = new JSONObject(data).getString("token");
						Log.i("test", "刷新 token" + token);
						if(type==1){
							ISLOADVERIFY = true;
							type=0;
						}
						if (!thread.isAlive()) {
							thread.start();
						}
					} else {// 校验成功
						MasterApplication.getInstanse().closeLoadDataDialogUtil();
						Gson gson = new Gson();
						CheckPhoneCodeBean checkPhoneCodeBean = gson.fromJson(
								data, CheckPhoneCodeBean.class);
						Intent intent = new Intent(c,
								GetBack_Select_PasswordActivity.class);
						intent.putExtra("checkPhoneCodeBean", checkPhoneCodeBean);
						// The token has served a successful check, so it is dropped before
						// leaving.
						token = null;
						animStartActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Code 499 opens the re-login dialog instead of showing the server message.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					// Trace of a wrong captcha: type becomes 1, message 9 runs reloadset() for a
					// new token, its onComplete sees type 1, sets the flag and resets type to 0,
					// and the thread downloads the image for the new token.
					if(requestType==0){//验证码出错
						type=1;
						handler.sendEmptyMessage(9);
					}
					MasterApplication.getInstanse().closeLoadDataDialogUtil();
					T.s(c, result.getMsg());
				}
			}
		} else {
			MasterApplication.getInstanse().closeLoadDataDialogUtil();
			// A failed token request leaves the default captcha image; a failed verify shows a
			// network error.
			if (requestType == 1) {
				printImage.setImageResource(R.drawable.code_deft);
			} else {
				T.s(c, "网络连接失败！");
			}
		}

	}

	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (requestType == 1) {
			printImage.setImageResource(R.drawable.code_deft);
		} else {
			notnet();
		}
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_getbackitel_password);
		listener = this;
		// Preset so the image loads as soon as the first token arrives and starts the thread.
		ISLOADVERIFY = true;
	}

	@Override
	public void getData() {
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.getbackitelpassword_next).setOnClickListener(this);// 下一步
		printImage = (ImageView) findViewById(R.id.printImage);
		printImage.setOnClickListener(this);
		itel = (EditText) findViewById(R.id.itel);
		printnum = (EditText) findViewById(R.id.printnum);
		// Fetches the first token; the polling thread is started only from a successful token
		// answer.
		reset();
	}

	Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Loops until the activity finishes or onDestroy sets destroyed; the 100 ms sleep
			// bounds how long a set flag waits.
			while (!isFinishing() && !destroyed) {
				SystemClock.sleep(100);
				if (ISLOADVERIFY) {
					ISLOADVERIFY=false;
					// Without a token, message 8 asks for one, but this download still goes ahead
					// with the current value in the URL.
					if(token==null){
						handler.sendEmptyMessage(8);
					}
					bit = LoadImageUtil.getImageGet(Constant.printImage+ "?token=" + token);
					if (bit != null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	});

	/**
	 * Created on the main thread, so it updates views there: 1 shows the downloaded bitmap, 0 the
	 * default image, 9 and 8 request a token, 2 handles no network.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
				if (bit != null) {
					// 更新图片
					printImage.setImageBitmap(bit);
				} else {
					printImage.setImageResource(R.drawable.code_deft);
					T.s(c, "网络连接失败！");
				}
				break;
			case 0:
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
				printImage.setImageResource(R.drawable.code_deft);
				break;
			case 9:
				reloadset();
				break;
			case 8:
				reset();
				break;
			case 2:
				onNetworkNotConnection();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 刷新验证码
	 */
	private void reset() {
		// Shows a loading dialog tied to this dao, unlike reloadset(), which refreshes quietly
		// after a failed verify.
		requestType = 1;
		dao = new BaseDao(this, null, c, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				Constant.initToken, "get", "false" });
		MasterApplication.getInstanse().showLoadDataDialogUtil(this,
				"正在加载验证码", dao);
	}
	
	/**
	 * 校验失败后重新刷新验证码
	 */
	private void reloadset(){
		requestType = 1;
		dao = new BaseDao(this, null, c, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				Constant.initToken, "get", "false" });
	}

	public void back() {
		// Only the dao field, which holds token requests, is cancelled.
		if (dao != null)
			if (!dao.isCancelled())
				dao.cancel(true);
	}

	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Lets the polling loop stop.
		destroyed = true;
		super.onDestroy();
	}
}
