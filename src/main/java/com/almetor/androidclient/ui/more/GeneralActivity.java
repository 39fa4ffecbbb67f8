/*
 * Settings screen with three server-backed switches and a ringtone picker. Each switch flip
 * arrives in OnChanged, which stores the switch name and new state in fields and posts one
 * key/value request through setData. When the server replies, onComplete reads those fields to
 * update the matching Config flag and the locally saved user info, so each reply is applied to
 * whichever switch changed last. The ringtone row opens the system picker, and onActivityResult
 * turns the picked URI into "default", "mute" or a file path, saving it in the "thebellspf"
 * preferences and in Constant.ringing_path. initWidget restores the switch states from saved user
 * info and the ringtone label from those preferences.
 */
package com.almetor.androidclient.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.OnChangedListener;
import com.almetor.androidclient.util.SlipButton;
import com.almetor.androidclient.util.WriteToSD;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.Config;
import com.privirix.master.Constant;
import com.privirix.master.T;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralActivity extends BaseActivity implements OnChangedListener{
	private BaseDao dao;
	/**
	 * blackSlipButton reports as "two" (is_shake), greenSlipButton as "one" (is_voi) and
	 * slipbutton as "four" (is_harry); OnChanged and onComplete branch on these names.
	 */
	private SlipButton slipButton, greenSlipButton,slipbutton;
	/**
	 * Name and state of the last flipped switch, written by OnChanged and read by onComplete when
	 * the server replies.
	 */
	private boolean checkState;
	private String strName;
	private TextView thetv;
	String filePath;
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.setThebell:
		{
			
			new WriteToSD(c);
			// filePath is set here, and again in onActivityResult if it was lost. onActivityResult
			// compares the picked URI string against it to recognise the app's own default entry.
			filePath = Environment.getExternalStorageDirectory()+"/itel/incoming.aac";
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);  
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);  
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置来电铃声");  
			SharedPreferences spf=getSharedPreferences("thebellspf",Activity.MODE_PRIVATE);
			// The saved value is "default", "mute" or an absolute file path; when nothing has been
			// saved it reads as "default".
			String filepathStr=spf.getString("thebell", "default");
			// For "mute" no existing URI is passed, so the picker opens with nothing preselected;
			// any other saved value is parsed as a URI.
			if(filepathStr.equals("default"))
			{
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_RINGTONE_URI);
			}
			else if(filepathStr.equals("mute")){
				
			}else{
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(filepathStr));   // 选中默认为当前铃声
			}
			 // The picker's Default entry points at the app's incoming.aac file, so choosing it
			 // returns exactly this path string.
			 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(filePath));  
			startActivityForResult(intent, 0);  
		}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When data is null nothing is saved or relabelled; the result code itself is not checked.
		if (requestCode == 0 && data != null){  
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);  
			String str=null;
			SharedPreferences spf=getSharedPreferences("thebellspf",Activity.MODE_PRIVATE);
			Editor editor=spf.edit();
			// A null picked URI means the picker's Silent choice, which is stored as "mute".
			if(uri !=null)
			{
				if(filePath==null)
				{
					filePath = Environment.getExternalStorageDirectory()+"/itel/incoming.aac";
				}
				if(filePath!=null)
				{
					if(uri.toString().equals(filePath))
					{
						str="default";
						editor.putString("thebell", "default");
					}
					else{
						// Resolves a media content URI to its file path through the DATA column.
						// Any failure in the query, including a null cursor, lands in the catch
						// and leaves str null.
						String[] proj = { MediaStore.Images.Media.DATA };  
						Cursor cursor = null;
						try
						{
						cursor = this.getContentResolver().query(uri, proj, null, null, null);  
						if (cursor.moveToFirst())  
						{  
						int column_index = cursor  
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						str = cursor.getString(column_index);  
						}  
						cursor.close();
						}catch(Exception e)
						{
							if(cursor!=null)
							{
								cursor.close();
							}
							str=null;
						}
						// A pick whose path cannot be resolved is saved as "mute" rather than as
						// an empty path.
						if(TextUtils.isEmpty(str))
						{
							str="mute";
							editor.putString("thebell", "mute");
						}
						else
						{
							editor.putString("thebell", str);
						}
					}
				}
			}
			else
			{
				str="mute";
				editor.putString("thebell", "mute");
			}
		Log.i("html", "选择铃声为： "+ str);
		// str cannot be null here: each branch above sets "default", "mute" or a non-empty path,
		// so the equals calls below never see null.
		Constant.ringing_path = str;
		if(str.equals("mute"))
		{
			thetv.setText("静音");
		}
		else if(str.equals("default"))
		{
			thetv.setText("系统默认铃声");	
		}
		else
		{
			// For a path, the label is the bare file name; if getName returns null, the previous
			// label stays.
			String filepath=getName(str);
			if(filepath!=null)
			{
			  thetv.setText(filepath);
			}
		}
	  // Preferences are written only here, after the label update; commit writes them
	  // synchronously.
	  editor.commit();
		}
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_general);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.setThebell).setOnClickListener(this);
		slipButton = (SlipButton) findViewById(R.id.blackSlipButton);
		slipButton.SetOnChangedListener("two", GeneralActivity.this);
		slipButton.setChecked(true);
		greenSlipButton = (SlipButton) findViewById(R.id.greenSlipButton);
		greenSlipButton.SetOnChangedListener("one", GeneralActivity.this);
		greenSlipButton.setChecked(true);
		UserInfo userInfo = UserInfoUtil.getUserInfo(this);
		if(userInfo!=null)
		{
			if(!TextUtils.isEmpty(userInfo.getIs_voi()))
			{
				if(userInfo.getIs_voi().equals("1"))
				{
					greenSlipButton.setChecked(true);
				}else{
					greenSlipButton.setChecked(false);
				}
			}
		
			   if(!TextUtils.isEmpty(userInfo.getIs_shake()))
		        {
			   if(userInfo.getIs_shake().equals("1"))
				{
				slipButton.setChecked(true);
				}else{
					slipButton.setChecked(false);
				}
			}
		}
	
		thetv = (TextView)findViewById(R.id.thetv);
		SharedPreferences spf=getSharedPreferences("thebellspf",Activity.MODE_PRIVATE);
		String fpstr=spf.getString("thebell", "default");
		if(fpstr.equals("default"))
		{
			thetv.setText("系统默认铃声");
		}
		else if(fpstr.equals("mute"))
		{
			thetv.setText("静音");
		}
		else{
			String str=getName(fpstr);
			if(str!=null)
			{
			thetv.setText(str);
			}
		}
		
		
		// The "four" switch starts off and is turned on only when is_harry is exactly "1".
		slipbutton = (SlipButton) findViewById(R.id.slipButton);
		slipbutton.SetOnChangedListener("four", GeneralActivity.this);
		slipbutton.setChecked(false);
		if(UserInfoUtil.getUserInfo(this)!=null)
		{
			if(!TextUtils.isEmpty(UserInfoUtil.getUserInfo(this).getIs_harry()))
			{
				if(UserInfoUtil.getUserInfo(this).getIs_harry().equals("1"))
				{
					slipbutton.setChecked(true);
				}
			}
		}
	}
	/**
	 * Returns the text between the last '/' and the last '.'; for example, "/sdcard/ring.mp3"
	 * gives "ring". With no '.', or a '.' before the last '/', substring throws and null is
	 * returned.
	 */
	private String getName(String fpstr)
	{
		String str=null;
		try{
		str=fpstr.substring(fpstr.lastIndexOf("/")+1,fpstr.lastIndexOf("."));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return str;
	}
	@Override
	public void getData() {

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		// Closes the saving dialog opened by setData, whatever the outcome.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {// 如果没有错误相应码 设置成功
				T.s(this, "设置成功！");
				// Applies the confirmed state locally by setting a Config flag and passing a new
				// UserInfo, carrying only the changed field, to UserInfoUtil.setUserInfo.
				if ("one".equals(strName)) {
					if (checkState) {
						Config.setting_enabale_ringing = true;
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_voi("1");
						UserInfoUtil.setUserInfo(this, userinfo);
					} else {
						Config.setting_enabale_ringing = false;
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_voi("0");
						UserInfoUtil.setUserInfo(this, userinfo);
					}
				}
				if ("two".equals(strName)) {
					if (checkState) {
						Config.setting_enabale_vibrate = true;
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_shake("1");
						UserInfoUtil.setUserInfo(this, userinfo);
					} else {
						Config.setting_enabale_vibrate = false;
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_shake("0");
						UserInfoUtil.setUserInfo(this, userinfo);
					}
				}
				if ("four".equals(strName)) {
					if (checkState) {
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_harry("1");
						UserInfoUtil.setUserInfo(this, userinfo);
					} else {
						UserInfo userinfo = new UserInfo();
						userinfo.setIs_harry("0");
						UserInfoUtil.setUserInfo(this, userinfo);
					}
					// When the switch is on, the Config flag is true only outside 09:00–22:59. The
					// "HH" hour is 0–23, so at 14 the flag is false, and at 8 or 23 it is true.
					if (checkState) {
						SimpleDateFormat df = new SimpleDateFormat("HH"); // 设置日期格式
						int jtData = Integer.parseInt(df.format(new Date()));
						if (jtData > 8 && jtData < 23) {
							Config.setting_enabale_harry = false;
						}
						else{
							Config.setting_enabale_harry=true;
						}
					} else {
						Config.setting_enabale_harry = false;
					}
				}
			} else if (result.getCode().equals("499")) {
				new LoginDialogUtil().showResetLoginDialoghandler();
			}
			else {
				T.s(c,result.getMsg());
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
	public void OnChanged(String strName, boolean CheckState) {
		// Stored before the request is sent, so that onComplete knows which switch the reply
		// belongs to.
		this.strName = strName;
		checkState = CheckState;
		if ("one".equals(strName)) {
			setData("is_voi", CheckState);
		}
		if ("two".equals(strName)) {
			setData("is_shake", CheckState);
		} else if ("four".equals(strName)) {
			setData("is_harry", CheckState);
		}
	}

	/**
	 * Posts userId, itel, the key and "1"/"0" to TURNONOFF on the thread pool, and shows a
	 * progress dialog tied to the request. Results come back through onComplete or
	 * onNetworkNotConnection.
	 */
	private void setData(String strName, boolean CheckState) {
		JSONObject json2 = new JSONObject();
		try {
			json2.put("userId", UserInfoUtil.getUserInfo(this).getUserId());
			json2.put("itel", UserInfoUtil.getUserInfo(this).getItel() + "");
			json2.put("key", strName);
			if (CheckState) {
				json2.put("value", "1");
			} else {
				json2.put("value", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dao = new BaseDao(this, null, c, json2);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
				com.almetor.androidclient.constant.Constant.TURNONOFF, "post",
				"true");
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在保存数据",
				dao);
	}
}
