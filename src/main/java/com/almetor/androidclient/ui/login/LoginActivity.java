/*
 * Runs the login screen. It checks the typed iTel number and password, hashes the password and
 * posts a JSON login request through a BaseDao, whose onBegin, onComplete and
 * onNetworkNotConnection callbacks drive everything after that. Background tasks from ThreadPool
 * read and write saved accounts in UserInfoDB and hand their results to the shared handler, which
 * does the UI work: dialogs, the account popup and navigation. Saved credentials in the AUTOLOGIN
 * preferences prefill the fields and, when the isauto flag is set, start a login as soon as the
 * widgets exist. A successful login stores the returned profile, copies its settings into Config
 * and Constant, saves the account, opens the message socket and only then leaves for the next
 * screen.
 */
package com.almetor.androidclient.ui.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.UserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.getpassword.GetBack_Itel_PasswordActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.register.RegisterTypeSelectActivity;
import com.almetor.androidclient.ui.welcome.ImageActicity;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.VersionUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.privirix.master.Config;
import com.privirix.master.Constant;
import com.privirix.master.MasterDialog;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private BaseDao dao;
	private EditText username;
	private EditText password;
	private int isnewdataType;
	private ProgressDialog progressDialog;
	private ImageView login_iv, iv;
	private MyAdapter myAdapter;
	private List<UserInfo> listuserinfo;
	public static final int HANDLER_NO_ONCLICKEDITTEXTRIGHT = 102;
	public static final int HANDLER_YES_ONCLICKEDITTEXTRIGHT = 101;
	private PopupWindow popup;
	private View popupview;
	private final int UDP_START = 16;
	private final int UDP_DONE = 17;
	private int type = 0;

	/**
	 * Runs on the main thread and is how the background tasks below hand results to the UI; each
	 * message code selects one UI action.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10086:
				Log.i("test", "handler->>搜到验证码 10086");
				// Picks the next screen from the type in the mainisstart preferences: 0, the
				// default when unset, opens ImageActicity with type 0, and any other value opens
				// MainTabActivity; both paths finish this activity first.
				SharedPreferences mainisstart = getSharedPreferences("mainisstart", 3);
				int ss = mainisstart.getInt("type", 0);
				if (ss == 0) {
					finish();
					AppManager.getAppManager().finishActivity();
					Intent intent = new Intent(LoginActivity.this, ImageActicity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					finish();
					AppManager.getAppManager().finishActivity();
					Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					intent.putExtra("targetItel", targetItel);
					startActivity(intent);
				}
				break;

			case 1008612:
				// Sent after reghtOnclick reloads the saved accounts; the adapter does not exist
				// yet if the popup has never been shown.
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}

				break;
			case HANDLER_YES_ONCLICKEDITTEXTRIGHT:
				// The popup view and its adapter are built once and reused; only the PopupWindow
				// is recreated each time it is shown.
				if (popupview == null) {
					popupview = LayoutInflater.from(LoginActivity.this).inflate(R.layout.pop_login, null);
					ListView listview = (ListView) popupview.findViewById(R.id.listview_login_userinfo);
					myAdapter = new MyAdapter();
					listview.setAdapter(myAdapter);
				}
				popup = new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popup.showAsDropDown(username);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.update();
				break;
			case HANDLER_NO_ONCLICKEDITTEXTRIGHT:
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				break;

			case 3841:
				// Sent from onBegin; the loading dialog is given the running dao.
				MasterApplication.getInstanse().showLoadDataDialogUtil(LoginActivity.this, "正在登录...", dao);
				break;
			case 3843:
				// Closes the loading dialog; sent on failure, on network loss and after a
				// successful login has stored its data.
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
				break;
			case 1000001223:
				// Carries the saved account matching the typed number, or null when the field is
				// empty or nothing matched; null clears the password and shows the default avatar,
				// otherwise the stored password (or empty text) and the saved photo are shown.
				UserInfo userinfo = (UserInfo) msg.obj;
				if (userinfo == null) {
					password.setText("");
					iv.setImageResource(R.drawable.icon_default_img);
				} else {
					if (!TextUtils.isEmpty(userinfo.getPassword())) {
						password.setText(userinfo.getPassword());
					} else {
						password.setText("");
					}
					ImageLoader.getInstance().displayImage(userinfo.getPhoto_file_name(), iv, new ImageManager().options);
				}

				break;

			}
		};
	};
	/**
	 * Whether the account popup counts as open; reghtOnclick flips it and picks the show or hide
	 * message from it.
	 */
	private boolean isrightonclick = false;
	/**
	 * Loads the saved accounts from UserInfoDB on a pool thread only on the first call, while
	 * listuserinfo is still null, then asks the handler to refresh the adapter. Every call then
	 * toggles the popup through the handler and swaps the arrow icon, down for closed and up for
	 * open.
	 */
	public void reghtOnclick() {
		if (listuserinfo == null) {
			listuserinfo = new ArrayList<UserInfo>();
			if (!listuserinfo.isEmpty()) {
				return;
			}
			ThreadPool.executeTask(new BaseTask("loaduserinfo333") {
				@Override
				public void onStart() {
					listuserinfo.clear();
					// The list is replaced rather than filled, so the adapter reads the new list
					// on the refresh sent next.
					listuserinfo =  UserInfoDB.getInstance(c).getList();
					handler.sendEmptyMessage(1008612);
				}
			});
		}
		if (isrightonclick) {
			handler.sendEmptyMessage(HANDLER_NO_ONCLICKEDITTEXTRIGHT);
			isrightonclick = false;
			login_iv.setImageResource(R.drawable.login_textfidle_more_right_down);
		} else {
			handler.sendEmptyMessage(HANDLER_YES_ONCLICKEDITTEXTRIGHT);
			isrightonclick = true;
			login_iv.setImageResource(R.drawable.login_textfidle_more_right_up);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_iv:
			reghtOnclick();
			break;
		case R.id.login_out:
			// closePopup also resets the arrow icon and the popup flag; null arguments make
			// doLogin read and check the text fields.
			closePopup();
			doLogin(null, null);
			break;
		case R.id.login_getbackPassword:
			animStartActivity(new Intent(c, GetBack_Itel_PasswordActivity.class));
			closePopup();
			break;
		case R.id.login_register:
			animStartActivity(new Intent(c, RegisterTypeSelectActivity.class));
			closePopup();
			break;
		default:
			break;
		}
	}

	/**
	 * Logs in with the given credentials, or with the ones typed in when both are null.
	 */
	private void doLogin(String itel, String uPwd) {
		// Marks later onComplete and onNetworkNotConnection calls as answers to a login request,
		// not the other kind handled in their 0 branch.
		isnewdataType = 1;
		// Given credentials, as from auto-login, skip every field check, and that request carries
		// no auto_login field.
		if (itel != null && uPwd != null) {
			Constant.myPhoneNum = itel;
			JSONObject json = new JSONObject();
			try {
				String s;
				// The password is sent only as a hash: MD5New over MD5 when StringUtil.isnewdata
				// is true for this context, plain MD5 otherwise.
				if (StringUtil.isnewdata(c)) {
					s = Md5Util.MD5New(Md5Util.MD5(uPwd));
				} else {
					s = Md5Util.MD5(uPwd);
				}
				json.put("itel", itel);
				json.put("password", s);
				json.put("type", "phone-android");
				VersionUtil ver = new VersionUtil(this, null);
				// onlymark carries the machine code from VersionUtil.
				String onlymark = ver.getMachineCode();
				json.put("onlymark", onlymark);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request is kept in dao so the loading dialog and onPause can reach it.
			dao = new BaseDao(this, null, c, json);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
					com.almetor.androidclient.constant.Constant.USER_JSONLOGIN, "post", "true");
		} else {
			String usern = username.getText().toString();
			String pwd = password.getText().toString();

			// Checks run in order and stop at the first failure: an empty number shakes its field,
			// a number starting with 0 such as "0123" gets only a toast, and an empty password
			// shakes the password field; substring only runs on a non-empty number.
			if (TextUtils.isEmpty(usern)) {
				initEditTextErrorAnim();
				username.startAnimation(anim);
				T.s(c, "您还没有输入iTel号码");
			} else if (usern.substring(0, 1).equals("0")) {
				T.s(c, "itel号码第一个不能为0");
			} else if (TextUtils.isEmpty(pwd)) {
				initEditTextErrorAnim();
				password.startAnimation(anim);
				T.s(c, "您还没有输入密码");
			} else {
				Log.i("test", "组装数据发送");
				if (StringUtil.isnewdata(c)) {
					pwd = Md5Util.MD5New(Md5Util.MD5(pwd));
				} else {
					pwd = Md5Util.MD5(pwd);
				}
				Constant.myPhoneNum = usern;
				// A null hash is only logged; the request is still built and sent.
				if (pwd == null) {
					Log.i("test", "加密返回密码为空！");
				}
				JSONObject json = new JSONObject();
				try {
					json.put("itel", usern);
					json.put("password", pwd);
					// Only this typed-in path sends auto_login.
					json.put("auto_login", "true");
					json.put("type", "phone-android");
					VersionUtil ver = new VersionUtil(this, null);
					json.put("onlymark", ver.getMachineCode());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("test", "组装登录数据 异常");
				}
				dao = new BaseDao(this, null, c, json);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
						com.almetor.androidclient.constant.Constant.USER_JSONLOGIN, "post", "true");
			}
		}
	}

	// 关闭popunwondow
	private void closePopup() {
		// Going through reghtOnclick keeps isrightonclick and the arrow icon in step with the
		// popup; the hide message it posts finds the popup already dismissed by the next line.
		if (popup != null && popup.isShowing()) {
			reghtOnclick();
			popup.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Any touch that reaches the activity closes the account popup and hides the soft
			// keyboard; exceptions, such as from getCurrentFocus returning null, are ignored so
			// the event still goes to super.
			closePopup();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();// isOpen若返回true，则表示输入法打开
			if (isOpen) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void onPause() {
		// Closes the dialog and cancels an unfinished request, allowing its thread to be
		// interrupted.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (dao != null && !dao.isCancelled()) {
			dao.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void initWidget() {
		// Connects the views, prefills the number and password and may start auto-login;
		// Constant.isstart is cleared first.
		com.almetor.androidclient.constant.Constant.isstart = false;
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login_iv = (ImageView) findViewById(R.id.login_iv);
		login_iv.setOnClickListener(this);

		findViewById(R.id.login_out).setOnClickListener(this);
		final TextView login_register = (TextView) findViewById(R.id.login_register);
		login_register.setOnClickListener(this);
		final TextView login_getbackPassword = (TextView) findViewById(R.id.login_getbackPassword);
		login_getbackPassword.setOnClickListener(this);

		// Both links turn red while pressed or dragged and go back to the normal color on any
		// other action; returning false lets the click listener still fire.
		login_register.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					login_register.setTextColor(getResources().getColor(R.color.red));
				} else {
					login_register.setTextColor(getResources().getColor(R.color.call_out_in_bg));
				}
				return false;
			}
		});
		login_getbackPassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					login_getbackPassword.setTextColor(getResources().getColor(R.color.red));
				} else {
					login_getbackPassword.setTextColor(getResources().getColor(R.color.call_out_in_bg));
				}
				return false;
			}
		});

		// An itel extra wins over the saved number and leaves the password empty, because the
		// stored password is only filled when no extra came.
		String itel = getIntent().getStringExtra("itel");
		if (itel != null) {
			username.setText(itel);
		}
		SharedPreferences spf = getSharedPreferences("AUTOLOGIN",
				MODE_PRIVATE);
		String usernameSpf = spf.getString("username", "");
		String passwordSpf = spf.getString("password", "");
		String userImageUrl = spf.getString("userImageUrl", null);
		if (itel == null) {
			username.setText(usernameSpf);
			password.setText(passwordSpf);
		}
		iv = (ImageView) findViewById(R.id.login_img);
		ImageLoader.getInstance().displayImage(userImageUrl, iv, new ImageManager().options);

		// The watcher is added after the prefill, so the prefilled number triggers no lookup; only
		// later edits do.
		username.addTextChangedListener(textWatcher);

		// Auto-login needs the isauto flag and both stored values non-empty; doLogin hashes the
		// stored password as it would a typed one.
		boolean isauto = spf.getBoolean("isauto", false);
		if (isauto && !passwordSpf.equals("") && !usernameSpf.equals("")) {
			doLogin(usernameSpf, passwordSpf);
		}
	}
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each change looks up the typed number in UserInfoDB on a pool thread and posts the
			// match, or null, to the handler; an empty field posts null at once without a lookup.
			final String usernameString = username.getText().toString();
			if (TextUtils.isEmpty(usernameString)) {
				handler.sendEmptyMessage(1000001223);
			} else {
				ThreadPool.executeTask(new BaseTask("loadloginTE") {
					@Override
					public void onStart() {
						UserInfo userinfo = UserInfoDB.getInstance(c).getUserInfo(usernameString);
						Message mes = new Message();
						mes.obj = userinfo;
						mes.what = 1000001223;
						handler.sendMessage(mes);
					}
				});
			}
		}
	};

	/**
	 * Repeats the auto-login check from initWidget; called from the 0 branches of onComplete and
	 * onNetworkNotConnection.
	 */
	private void isAutoLogin() {
		SharedPreferences spf = getSharedPreferences("AUTOLOGIN",
				MODE_PRIVATE);
		String usernameSpf = spf.getString("username", "");
		String passwordSpf = spf.getString("password", "");
		boolean isauto = spf.getBoolean("isauto", false);
		if (isauto && !passwordSpf.equals("") && !usernameSpf.equals("")) {
			doLogin(usernameSpf, passwordSpf);
		}
	}

	private class ViewHolder {
		TextView re_data, tvname;
		RelativeLayout delete;
		ImageView iv;
		TextView itelnum;
		LinearLayout listview_login_re;
	}

	/**
	 * Lists listuserinfo in the account popup; getCount treats a null list as empty.
	 */
	private class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listuserinfo == null ? 0 : listuserinfo.size();
		}

		/**
		 * Items are identified by position alone; getView reads listuserinfo directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once and their views cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_login, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.name);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.listview_login_re = (LinearLayout) convertView.findViewById(R.id.listview_login_re);
				holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserInfo userinfo = listuserinfo.get(position);
			holder.tvname.setText(userinfo.getItel());
			ImageLoader.getInstance().displayImage(userinfo.getPhoto_file_name(), holder.iv, new ImageManager().options);
			holder.listview_login_re.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a row puts its number in the field, which fires the text watcher to
					// load that account's password and avatar, then closes the popup.
					UserInfo userInfo = listuserinfo.get(position);
					username.setText(userInfo.getItel());
					closePopup();
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final UserInfo userInfo = listuserinfo.get(position);
							MasterDialog dialog = new MasterDialog.Builder(LoginActivity.this).setMessage("是否删除itel账号" + userInfo.getItel() + " ?").setTitle("删除账号")
									.setNegativeButton("取消", null)
									.setPositiveButton("删除", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Deletes the database row by id, removes the same
													// object from the list, clears the field if it shows
													// the deleted number, then refreshes the list.
													UserInfoDB.getInstance(c).delete(userInfo.getId());
													listuserinfo.remove(userInfo);
													if(username.getText().toString().equals(userInfo.getItel())){
														username.setText("");
													}
													MyAdapter.this.notifyDataSetChanged();
													dialog.dismiss();
												}
											}).create();
							dialog.show();
						}
					});
			return convertView;
		}

	}

	@Override
	public void onBegin() {
		// Shows the loading dialog through the handler when the request starts.
		handler.sendEmptyMessage(3841);
	}

	@Override
	public void onComplete(BaseEntity result) {
		// isnewdataType selects how the result is read: 0 means a response whose JSON may hold an
		// integer data value, stored under isnewdata, after which the dialog closes and auto-login
		// is tried; any other value means a login response.
		if (isnewdataType == 0) {
			if (result != null) {
				if (result.getRet() == 0) {
					try {
						JSONObject obj = new JSONObject(result.getMessage());
						if (!obj.isNull("data")) {
							int data = obj.getInt("data");
							/************ SP ******************/
							SharedPreferences newDataSpf = getSharedPreferences("isnewdata", MODE_WORLD_READABLE);
							SharedPreferences.Editor newDataEditor = newDataSpf.edit();
							newDataEditor.putInt("isnewdata", data);
							// 提交
							newDataEditor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			handler.sendEmptyMessage(3843);
			isAutoLogin();
		} else {
			Log.i("test", "登录返回");
			if (result != null) {
				// ret 0 is success; any other ret closes the dialog and shows the server's msg
				// when there is one.
				if (result.getRet() == 0) {
					Log.i("test", "登录返回，解析数据说明 登录成功！");
					loginSuccess(result);

				} else {
					handler.sendEmptyMessage(3843);
					Log.i("LoginActivity", "登录失败，错误代码：" + result.getCode());
					if (result.getMsg() != null) {
						T.s(c, result.getMsg());
					}
				}
			} else {
				// A null result is reported as a server error and also turns auto-login off, so
				// the next start does not retry it.
				SharedPreferences spf = getSharedPreferences("AUTOLOGIN",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = spf.edit();
				editor.putBoolean("isauto", false);
				editor.commit();
				handler.sendEmptyMessage(3843);
				serverError();
			}
		}

	}


	private String targetItel;
	/**
	 * Runs on a pool thread. It parses data from the response into a UserInfo with Gson, keeps the
	 * typed password on it, stores it as the logged-in user and copies its server, phone and call
	 * settings into Config and Constant. It then saves the account in UserInfoDB, updating the row
	 * with the same number or adding a new one, so the popup can list it later. Only after the
	 * dialog is closed and the message socket is opened does it post the message that leaves this
	 * screen.
	 */
	private void loginSuccess(final BaseEntity result) {
		ThreadPool.executeTask(new BaseTask("loginsuccess") {
			@Override
			public void onStart() {
				String itel = username.getText().toString();
				try {
					JSONObject joo = new JSONObject(result.getMessage());
					JSONObject dataObject = joo.getJSONObject("data");
					UserInfo userInfo = new Gson().fromJson(dataObject.toString(), new TypeToken<UserInfo>() {
					}.getType());
					userInfo.setPassword(password.getText().toString());
					UserInfoUtil.setLoginUserInfo(LoginActivity.this, userInfo);
					Config.L_DOMAIN = userInfo.getDomain();
				    Config.L_PORT = userInfo.getPort();
					Constant.phone = userInfo.getPhone();
					// Each flag is "1" for on, except is_scall, where "1" turns stranger calls
					// off.
					if (userInfo.getIs_voi().equals("1")) {
						Config.setting_enabale_ringing = true;
					} else {
						Config.setting_enabale_ringing = false;
					}
					if (userInfo.getIs_shake().equals("1")) {
						Config.setting_enabale_vibrate = true;
					} else {
						Config.setting_enabale_vibrate = false;
					}
					if (userInfo.getIs_scall().equals("1")) {
						Config.setting_enabale_stranger = false;
					} else {
						Config.setting_enabale_stranger = true;
					}
					// When is_harry is "1", the harry setting is on only outside hours 9 to 22 by
					// the device clock: at 08 it is on because 8 is not above 8, at 14 it is off,
					// at 23 it is on.
					if (userInfo.getIs_harry().equals("1")) {
						SimpleDateFormat df = new SimpleDateFormat("HH");
						int jtData = Integer.parseInt(df.format(new Date()));
						if (jtData > 8 && jtData < 23) {
							Config.setting_enabale_harry = false;
						} else {
							Config.setting_enabale_harry = true;
						}
					} else {
						Config.setting_enabale_harry = false;
					}

				} catch (JSONException e) {
					Log.i("test", "登录 请求返回异常 json 异常");
					e.printStackTrace();
				}
				// The list is still null if the popup was never opened.
				if (listuserinfo == null) {
					listuserinfo = new ArrayList<UserInfo>();
				}
				UserInfo uuuu = UserInfoDB.getInstance(c).getUserInfo(itel);
				UserInfo userInfo = new UserInfo();
				userInfo.setItel(itel);
				userInfo.setPassword(password.getText().toString());
				// The photo comes from the user just stored by setLoginUserInfo.
				userInfo.setPhoto_file_name(UserInfoUtil.getUserInfo(LoginActivity.this).getPhoto_file_name());
				if(uuuu!=null&& !TextUtils.isEmpty(uuuu.getItel())){
					UserInfoDB.getInstance(c).update(userInfo,uuuu.getId()+"");
				}else{
					UserInfoDB.getInstance(c).add(userInfo);
				}
				/********************** 铃声列表 *********************/
				String thebell = getSharedPreferences("thebellspf",MODE_WORLD_WRITEABLE).getString("thebell", "default");
				// The ring path falls back to "default" when no bell has been chosen.
				Constant.ringing_path = thebell;
				Log.i("LoginActivity", "登录成功！");
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				SharedPreferences.Editor e = prefs.edit();
				e.putBoolean("itel_master_exit", false);
				e.commit();// 不要忘了提交
				handler.sendEmptyMessage(3843);
				MasterApplication.isloadfriend = true;
				// The socket is opened with the logged-in number before the navigation message is
				// sent.
				com.im.manager.MessageManager.getInstance().initSocket(LoginActivity.this, itel);
				handler.sendEmptyMessage(10086);
			}
		});
	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public void onNetworkNotConnection() {
		// Closes the dialog and reports no network; in the 0 branch auto-login is still tried,
		// while a failed login request turns auto-login off.
		handler.sendEmptyMessage(3843);
		notnet();
		if (isnewdataType == 0) {
			isAutoLogin();
		} else {
			SharedPreferences spf = getSharedPreferences("AUTOLOGIN",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putBoolean("isauto", false);
			editor.commit();
		}
	}

	@Override
	public void getData() {

	}

	@Override
	public void onBackPressed() {
		// Instead of going back to a previous screen, finishes this one, sends the user to the
		// home screen and exits the app through AppManager.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		AppManager.getAppManager().AppExit(c);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
