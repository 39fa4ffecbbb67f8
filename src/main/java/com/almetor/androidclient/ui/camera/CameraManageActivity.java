/*
 * Lets the user change a camera's sharing and permission switches, and each change is sent to the
 * server straight away. initWidget reads the CameraBean from the launching intent and sets each
 * slip button from its "1"/"0" field. A toggle arrives in OnChanged, which records the switch tag
 * and new state in strName and checkState and then posts an update through BaseDao. When the reply
 * comes, onComplete copies the accepted state into cameraBean, or errorNotDate flips the switch
 * back. Because strName and checkState are shared, a reply is matched to the most recent toggle.
 * Leaving the screen returns the edited bean with result code 3.
 */
package com.almetor.androidclient.ui.camera;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.CameraSlipButton;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.OnChangedListener;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示：摄像头管理
 */
public class CameraManageActivity extends BaseActivity implements OnChangedListener {

	/**
	 * Slip buttons, one per camera setting. Each is registered with the matching tag string below,
	 * so OnChanged can tell which one moved.
	 */
	private CameraSlipButton public_SlipButton;//公开
	private CameraSlipButton istalkSlipButton;//是否允许对讲
	private CameraSlipButton istakepicButton;//是否允许拍照
	private CameraSlipButton isreplaySlipButton;//是否允许录像
	private CameraSlipButton iscontrolSlipButton;//是否允许遥控
	private CameraSlipButton ispasswordSlipButton;//是否设置密码
	
	private BaseDao dao;
	private CameraBean cameraBean;
	private String strName;
	
	private int listposition;
	
	/**
	 * Tags passed to SetOnChangedListener and echoed back in OnChanged. They are local
	 * identifiers, not the server's key numbers, which setData maps separately; for example,
	 * istalk "2" is sent as key 3.
	 */
	private final String ispublic = "1";//是否公开
	private final String istalk = "2";// 是否允许对讲
	private final String istakepic = "3";//是否允许拍照
	private final String isreplay = "4";//是否允许录像
	private final String iscontrol = "5";//是否允许遥控
	private final String ispassword = "6";// 是否设置密码
	/**
	 * Together with strName, holds the last toggled switch and its new state. Both are set before
	 * a request and read by onComplete and errorNotDate to choose which field to update or which
	 * switch to roll back.
	 */
	private boolean checkState;
	
	private LinearLayout lin_openpublic;
	
	private TextView et_password_show;
	private EditText et_password;
	private String passwordSTR;
	private LinearLayout showpass;
	
	/**
	 * Set to 1 when the password dialog was opened by tapping the shown password, and to 0 when it
	 * was opened by switching the password on. It decides whether a cancel or a failure turns the
	 * switch back off.
	 */
	private int isshouwpass;

	@Override
	public void setContentView() {
		Log.i("CameraManageActivity", "oncreate");
		setContentView(R.layout.activity_camermanage);
	}

	@Override
	public void initWidget() {
		Intent intent = getIntent();
		// cameraBean is dereferenced below without a null check, so the caller must supply the
		// "cameraBean" extra.
		cameraBean = (CameraBean) intent.getSerializableExtra("cameraBean");
		listposition = intent.getIntExtra("listposition", 0);
		
		lin_openpublic = (LinearLayout) findViewById(R.id.lin_openpublic);
		findViewById(R.id.title_left).setOnClickListener(this);
		((TextView)findViewById(R.id.title_name)).setText("公开摄像头");
		
		showpass = (LinearLayout) findViewById(R.id.showpass);
		
		//是否公开
		public_SlipButton = (CameraSlipButton) findViewById(R.id.public_SlipButton);
		public_SlipButton.SetOnChangedListener(ispublic, this);
		//是否允许密码看到密码
		et_password_show = (TextView) findViewById(R.id.et_password);
		et_password_show.setOnClickListener(this);
		// Each flag is compared with "1", so any other value, including "0", shows the switch off.
		if (cameraBean.getIspublic().equals("1")) {
			public_SlipButton.setChecked(true);
			lin_openpublic.setVisibility(View.VISIBLE);
		}else {
			public_SlipButton.setChecked(false);
			lin_openpublic.setVisibility(View.GONE);
		}
		//是否允许对讲
		istalkSlipButton = (CameraSlipButton) findViewById(R.id.istalkSlipButton);
		istalkSlipButton.SetOnChangedListener(istalk, this);
		if (cameraBean.getIstalk().equals("1")) {
			istalkSlipButton.setChecked(true);
		}else {
			istalkSlipButton.setChecked(false);
		}
		//是否允许拍照
		istakepicButton = (CameraSlipButton) findViewById(R.id.istakepicButton);
		istakepicButton.SetOnChangedListener(istakepic, this);
		if (cameraBean.getIstakepic().equals("1")) {
			istakepicButton.setChecked(true);
		}else {
			istakepicButton.setChecked(false);
		}
		//是否允许录像
		isreplaySlipButton = (CameraSlipButton) findViewById(R.id.isreplaySlipButton);
		isreplaySlipButton.SetOnChangedListener(isreplay, this);
		if (cameraBean.getIsreplay().equals("1")) {
			isreplaySlipButton.setChecked(true);
		}else {
			isreplaySlipButton.setChecked(false);
		}
		//是否允许遥控
		iscontrolSlipButton = (CameraSlipButton) findViewById(R.id.iscontrolSlipButton);
		iscontrolSlipButton.SetOnChangedListener(iscontrol, this);
		if (cameraBean.getIscontrol().equals("1")) {
			iscontrolSlipButton.setChecked(true);
		}else {
			iscontrolSlipButton.setChecked(false);
		}
		//是否设置密码
		ispasswordSlipButton = (CameraSlipButton) findViewById(R.id.ispasswordSlipButton);
		ispasswordSlipButton.SetOnChangedListener(ispassword, this);
		if (cameraBean.getIspassword().equals("1")) {
			ispasswordSlipButton.setChecked(true);
			showpass.setVisibility(View.VISIBLE);
			// The stored access password is shown only when it is non-empty; otherwise the field
			// keeps its layout text.
			if (!TextUtils.isEmpty(cameraBean.getAccesspwd())) {
				et_password_show.setText(cameraBean.getAccesspwd());
			}
		}else {
			ispasswordSlipButton.setChecked(false);
			showpass.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// Stored before dispatch so that the asynchronous reply can be matched to this toggle.
		this.strName = strName;
		this.checkState = CheckState;
		if (ispublic.equals(strName)) {
			setData(strName, CheckState);
		}else if (istalk.equals(strName)) {
			setData(strName, CheckState);
		}else if (istakepic.equals(strName)) {
			setData(strName, CheckState);
		}else if (isreplay.equals(strName)) {
			setData(strName, CheckState);
		}else if (iscontrol.equals(strName)) {
			setData(strName, CheckState);
		}else if (ispassword.equals(strName)) {
			// Turning the password on sends nothing yet. The dialog first collects a password, and
			// setPasswordData then sends the switch and the password together.
			if (CheckState) {
				isshouwpass = 0;
				showpasswordDiolog();//显示密码的Dialog
			}else {
				setData(strName, CheckState);
			}
		}
	}

	@Override
	public void getData() {
	}
	
	/**
	 * 参数设置
	 * */
	private void setData(String strName,boolean CheckState){
		// The body is {cameraId, key, value}. The key maps the tag to the server's setting number
		// (public 1, password 2, talk 3, picture 4, replay 5, control 6), and the value is "1" or
		// "0"; for example, switching talk off sends key 3 with value "0".
		JSONObject json2 = new JSONObject();
		try {
			json2.put("cameraId", cameraBean.getId());
			if (ispublic.equals(strName)) {
				json2.put("key", 1);
			}else if (istalk.equals(strName)) {
				json2.put("key", 3);
			}else if (istakepic.equals(strName)) {
				json2.put("key", 4);
			}else if (isreplay.equals(strName)) {
				json2.put("key", 5);
			}else if (iscontrol.equals(strName)) {
				json2.put("key", 6);
			}else if (ispassword.equals(strName)) {
				json2.put("key", 2);
			}
			if (CheckState) {
				json2.put("value", "1");
			}else {
				json2.put("value", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dao = new BaseDao(this, null, c, json2);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.UPDATECAMERA,"post","true"});
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在保存数据", dao);
	} 
	/**
	 * 参数设置
	 * */
	private void setPasswordData(String passwordOn,String password){
		// Sets two settings in one request by pairing key "2,7" with value "1,<password>", so
		// password-on and the password text travel together; for example, password abc gives value
		// "1,abc".
		JSONObject json2 = new JSONObject();
		try {
			json2.put("cameraId", cameraBean.getId());
			json2.put("key","2,7");
			json2.put("value",passwordOn+","+password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dao = new BaseDao(this,null, c, json2);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.UPDATECAMERA,"post","true"});
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在保存数据", dao);
	}  
	
	
	/**
	 * 设置密码弹出框
	 * */
	private void showpasswordDiolog(){
		// The dialog is made non-cancellable, so it closes only through its OK or cancel button.
		final Dialog dia = new Dialog(this,R.style.versinonDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dilog_camerade_setpassword,null);
		dia.setCancelable(false);
		dia.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		et_password = (EditText) view.findViewById(R.id.et_password);
		// Prefills the last saved password so that editing starts from it.
		if (!TextUtils.isEmpty(cameraBean.getAccesspwd())) {
			et_password.setText(cameraBean.getAccesspwd());
		}
		view.findViewById(R.id.dialog_camer_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 passwordSTR = et_password.getText().toString();
				// An empty input keeps the dialog open with a toast, and no request is sent.
				if (TextUtils.isEmpty(passwordSTR)) {
					T.s(c, "对不起密码不能够为空！");
				}else {
					dia.dismiss();
					// The shared state is set here by hand because an edit started from the shown
					// password never passes through OnChanged. This lets onComplete and
					// errorNotDate treat it as a password-on change.
					strName = ispassword;
					checkState = true;
					setPasswordData("1", passwordSTR);
				}
			}
		});
		view.findViewById(R.id.dialog_camer_nook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dia.dismiss();
				// Cancelling after switching the password on turns the switch back off, since
				// nothing was saved. Cancelling a password edit leaves the switch on.
				if (isshouwpass !=1) {
					ispasswordSlipButton.setChecked(false);
					ispasswordSlipButton.invalidate();
				}
			}
		});
		dia.show();
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			myback();
			break;
		case R.id.et_password:
			//显示密码的Dialog
			isshouwpass = 1;
			showpasswordDiolog();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		myback();
		super.onBackPressed();
	}
	
	private void myback() {
		Intent intent = new Intent(this,CameraHomeActivity.class);
		intent.putExtra("cameraBean", cameraBean);
		intent.putExtra("listposition", listposition);
		// Result code 3 carries the possibly updated bean and its list position back to
		// CameraHomeActivity's caller flow.
		setResult(3, intent);
		finish();
		finish();
	}

	@Override
	public void onBegin() {
		
	}

	@Override
	public void onComplete(BaseEntity result) {
		// The loading dialog is closed first, whatever the outcome.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			// A non-zero ret is a refusal from the server. The switch is rolled back only when a
			// message came with it.
			if (result.getRet() != 0) {
				if (result.getMsg() != null) {
					T.s(c, result.getMsg());
					errorNotDate();
				}
			}else {
				// On success the bean takes the new state, so the bean returned by myback reflects
				// what the server accepted.
				if (ispublic.equals(strName)) {
					if (checkState) {
						cameraBean.setIspublic("1");
						lin_openpublic.setVisibility(View.VISIBLE);
					}else {
						cameraBean.setIspublic("0");
						lin_openpublic.setVisibility(View.GONE);
					}
				}else if (istalk.equals(strName)) {
					if (checkState) {
						cameraBean.setIstalk("1");
					}else {
						cameraBean.setIstalk("0");
					}
				}else if (istakepic.equals(strName)) {
					if (checkState) {
						cameraBean.setIstakepic("1");
					}else {
						cameraBean.setIstakepic("0");
					}
				}else if (isreplay.equals(strName)) {
					if (checkState) {
						cameraBean.setIsreplay("1");
					}else {
						cameraBean.setIsreplay("0");
					}
				}else if (iscontrol.equals(strName)) {
					if (checkState) {
						cameraBean.setIscontrol("1");
					}else {
						cameraBean.setIscontrol("0");
					}
				}else if (ispassword.equals(strName)) {
					if (checkState) {
						// The password row is shown and filled with the text typed in the dialog,
						// which also becomes the bean's access password.
						showpass.setVisibility(View.VISIBLE);
						
						if (!TextUtils.isEmpty(passwordSTR)) {
							et_password_show.setText(passwordSTR);
						}
						cameraBean.setAccesspwd(passwordSTR);
						cameraBean.setIspassword("1");
					}else {
						// Switching the password off keeps the stored access password in the bean
						// and only hides the row.
						cameraBean.setIspassword("0");
						showpass.setVisibility(View.GONE);
					}
				}
			}
		}else {
			// A null result counts as a server error and also rolls the switch back.
			serverError();
			errorNotDate();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		// With no network the switch is rolled back as well, so its position keeps matching the
		// last saved state.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
		errorNotDate();
	}
	// 请求失败时把开关恢复到修改前的状态
	private void errorNotDate() {
		// Rolls back by setting the opposite of checkState; for example, a failed attempt to make
		// the camera public (checkState true) turns the switch off again. Each branch then calls
		// invalidate to redraw the switch.
		if (ispublic.equals(strName)) {
			if (checkState) {
				public_SlipButton.setChecked(false);
			}else{
				public_SlipButton.setChecked(true);
			}
			public_SlipButton.invalidate();
		}else if (istalk.equals(strName)) {
			if (checkState) {
				istalkSlipButton.setChecked(false);
			}else{
				istalkSlipButton.setChecked(true);
			}
			istalkSlipButton.invalidate();
		}else if (istakepic.equals(strName)) {
			if (checkState) {
				istakepicButton.setChecked(false);
			}else {
				istakepicButton.setChecked(true);
			}
			istakepicButton.invalidate();
		}else if (isreplay.equals(strName)) {
			if (checkState) {
				isreplaySlipButton.setChecked(false);
			}else {
				isreplaySlipButton.setChecked(true);
			}
			isreplaySlipButton.invalidate();
		}else if (iscontrol.equals(strName)) {
			if (checkState) {
				iscontrolSlipButton.setChecked(false);
			}else {
				iscontrolSlipButton.setChecked(true);
			}
			iscontrolSlipButton.invalidate();
		}else if (ispassword.equals(strName)) {
			if (checkState) {
				// When the password was being edited from the shown field, the switch and the
				// password row are left as they were.
				if (isshouwpass != 1) {
					ispasswordSlipButton.setChecked(false);
				}
			}else {
				ispasswordSlipButton.setChecked(true);
			}
			ispasswordSlipButton.invalidate();
		}
	}
}
