/*
 * Shows the app version, places a voice call and checks for an update. The update check shows a
 * loading dialog and runs VersionUtil.checkVersionNo with this activity's handler. The result is
 * not carried in the message: the handler reacts to what 10000001 and reads the shared
 * MasterApplication.versionBean. A non-null bean opens the update dialog with its URL, APK name
 * and description; null shows a toast that the app is current.
 */
package com.almetor.androidclient.ui.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.VersionBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.VersionUtil;
import com.privirix.master.ItelPhone;
import com.privirix.master.T;

import java.io.IOException;

/**
 * about
 * @see #onClick(View)
 * */
public class AboutActivity extends BaseActivity {
	
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so handleMessage runs on the
	 * thread that built the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10000001){
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
				VersionBean versionBean = MasterApplication.versionBean;
				if (versionBean != null) {
					// The null passed as the VersionUtil handler means this dialog posts nothing
					// back here.
					new VersionUtil(AboutActivity.this, null).showDailog(versionBean.getUpdateUrl(), versionBean.getApkName(),
							versionBean.getUpdate_description(),
							null);
				} else {
					T.s(c, "已经是最新版本");
				}
				
			}
			
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.isupdate).setOnClickListener(this);
		findViewById(R.id.about_fuwu).setOnClickListener(this);
		TextView tvVersionNo = (TextView) findViewById(R.id.tvVersionNo);
		// The version text comes from VersionUtil at setup and is not refreshed later.
		tvVersionNo.setText(new VersionUtil(this,null).getVersionNo());




	}

	@Override
	public void getData() {

	}
	@Override
	public void onBegin() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.about_fuwu:
			ItelPhone.callVoice("800", c);


			break;
		// The loading dialog is shown before the check starts, and the handler closes it when the
		// matching message arrives.
		case R.id.isupdate:
			MasterApplication.getInstanse().showLoadDataDialogUtil(this
					, "正在检查更新...", null);

			try {
				new VersionUtil(this, handler).checkVersionNo(AboutActivity.class.getSimpleName(), null);
			} catch (IOException e) {
				e.printStackTrace();
			}



			break;
		default:
			break;
		}
		
	}
	@Override
	public void onComplete(BaseEntity result) {
		
	}
	@Override
	public void onNetworkNotConnection() {
		notnet();
	}
	@Override
	public void onChange(String flag) {
		
	}
	





}
