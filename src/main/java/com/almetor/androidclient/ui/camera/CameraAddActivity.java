/*
 * Collects an itel number, a password and a camera name, typed in or filled from a QR code read by
 * CaptureActivity, and posts them to add a camera. On save every field must be non-empty; the
 * password is replaced by its Md5Util.MD5 value, the fields go into a JSON body, and a BaseDao
 * sends it on the thread pool while a loading dialog is shown. onComplete closes the dialog and,
 * on success, builds a CameraBean from the reply's "data" object and returns it to the caller with
 * result code 2.
 */
package com.almetor.androidclient.ui.camera;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.scan.CaptureActivity;
import com.almetor.androidclient.util.Md5Util;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAddActivity extends BaseActivity {
	/**
	 * A new instance is created for each save and handed to the loading dialog.
	 */
	private BaseDao baseDao;
	private EditText ed_itel;
	private EditText et_password;
	private EditText et_name;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cameraadd);
	}

	@Override
	public void initWidget() {
		ed_itel=(EditText)findViewById(R.id.ed_itel);
		et_password=(EditText)findViewById(R.id.et_password);
		et_name=(EditText)findViewById(R.id.et_name);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.iv_erweima).setOnClickListener(this);
	}

	@Override
	public void getData() {

	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.iv_erweima:
			Intent i = new Intent(CameraAddActivity.this,
					CaptureActivity.class);
			// Request code 1 is never checked; onActivityResult only tests for result code 3.
			startActivityForResult(i, 1);
			
			break;
		case R.id.btn_save:
			String etitel = ed_itel.getText().toString();
			String etpassword = et_password.getText().toString();
			String etname = et_name.getText().toString();
			// Fields are checked in order, and the first empty one shows a toast and stops the
			// save.
			if (TextUtils.isEmpty(etitel)) {
				T.s(this, "itel号码不能够为空！");
				return;
			}
			if (TextUtils.isEmpty(etpassword)) {
				T.s(this, "密码不能够为空！");
				return;
			}
			if (TextUtils.isEmpty(etname)) {
				T.s(this, "摄像头别名不能够为空！");
				return;
			}
		    // Only the hashed value is put into the request.
		    etpassword = Md5Util.MD5(etpassword);
			JSONObject json = new JSONObject();
			try {
				json.put("userId", UserInfoUtil.getUserInfo(c).getUserId());
				json.put("itel", etitel);
				json.put("password", etpassword);
				json.put("cameraName", etname);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("test", "组装登录数据 异常");
			}
			baseDao = new BaseDao(this, null, c, json);
			// StringUtil.isnewdata(c) decides which of the two endpoints receives the same body.
			if (StringUtil.isnewdata(c)) {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
						Constant.addmycamera, "post", "true");
			} else {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
						Constant.ADDCAMERA, "post", "true");
			}
			MasterApplication.getInstanse().showLoadDataDialogUtil(this,
					"正在保存...", baseDao);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode,resultCode,data);
	    
	    // Other result codes, including a cancelled scan, leave the fields unchanged.
	    if (resultCode==3) { 
	   
	    String capturestr=data.getStringExtra("captureStr");
	    if(!TextUtils.isEmpty(capturestr))
	    {
	    	try{
	    		// For example, "iTc,12345,abc" fills the number with 12345 and the password with
	    		// abc; the camera name is never set from the code.
	    		String[] captureStrs = capturestr.split(",");
	    		String iTc = captureStrs[0];
	    		String itel_name = captureStrs[1];
	    		String pass = captureStrs[2];
	    		if(TextUtils.isEmpty(iTc))
	    		{
	    			T.s(c,"二维码格式有误！");
	    			return;
	    		}
	    		// The first field must equal "iTc" exactly, with matching case.
	    		if(!iTc.equals("iTc"))
	    		{
	    			T.s(c,"二维码格式有误！");
	    			return ; 
	    		}
	    		ed_itel.setText(itel_name);
	    		et_password.setText(pass);
	    	}catch(Exception e)
	    	{
	    		// Reached when the text has fewer than three comma-separated fields, because the
	    		// array index is out of range.
	    		T.s(c,"二维码格式有误！");
	    		e.printStackTrace();
	    	}
	    	
	    }
	    }
    
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		// A null result is treated as a server error, and ret 0 as success.
		if (result != null) {
			if (result.getRet() == 0) {
				try {
					// The message is itself a JSON string; if it has no "data" object, nothing
					// happens and the screen stays open.
					JSONObject obj = new JSONObject(result.getMessage());
					if (!obj.isNull("data")) {
						JSONObject jo = obj.getJSONObject("data");
						Gson gson = new Gson();
						CameraBean cameraBean = gson.fromJson(
								jo.toString(),
								new TypeToken<CameraBean>() {
								}.getType());
						Intent intent = new Intent(
								CameraAddActivity.this,
								CameraHomeActivity.class);
						intent.putExtra("cameraBean", cameraBean);
						CameraAddActivity.this.setResult(2, intent);
						CameraAddActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failure without a message gives the user no feedback.
				if (result.getMsg() != null)
					T.s(c, result.getMsg());
			}
		} else {
			serverError();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		// The dialog is closed on both paths so it is not left spinning when there is no network.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}

}
