package com.almetor.androidclient.ui.main;

import android.content.Intent;
import android.view.View;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.service.MyAppService;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.camera.CameraHomeActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.message.MessageMainActivity;
import com.almetor.androidclient.ui.more.MoreActivity;
import com.almetor.androidclient.ui.welcome.ImageActicity;
import com.almetor.androidclient.ui.yellowpages115.YellowPagesActivity;
import com.almetor.androidclient.util.jump.JumpUtil;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/** Home screen after login: tiles to the call tabs, messages, yellow pages, cameras and More. */
public class MainTabActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initWidget() {
		int[] ids = { R.id.main_call_icon, R.id.main_re_calllog, R.id.main_con, R.id.maintab_message,
				R.id.yellow_pages_main, R.id.re_kuaiyu, R.id.main_call, R.id.main_contact, R.id.main_message,
				R.id.main_more };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		Constant.isstart = true;
		if (!MasterApplication.ISINITITEL) {
			UserInfo userInfo = UserInfoUtil.getUserInfo(this);
			MasterApplication.ISINITITEL = true;
			com.privirix.master.MasterApplication.getInstanse().initializeLibrary(userInfo.getItel(),
					userInfo.getDomain(), userInfo.getPort(), getApplicationContext(), this);
			com.privirix.master.Constant.myPhoneNum = userInfo.getItel();
			PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, "");
		}
		startService(new Intent(this, MyAppService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean read = PushMessageDB.getInstance(this).isReadIntact(UserInfoUtil.getUserInfo(this).getItel(), this);
		findViewById(R.id.iv_message).setVisibility(read ? View.GONE : View.VISIBLE);
	}

	private void callTab(int item) {
		Intent intent = new Intent(c, CallTabActivity.class);
		intent.putExtra("item", item);
		animStartActivity(intent);
	}

	/** The cameras tile (android:onClick in activity_main). */
	public void openCameras(View v) {
		animStartActivity(new Intent(c, CameraHomeActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_call_icon:
		case R.id.main_call:
			callTab(0);
			break;
		case R.id.main_re_calllog:
			callTab(1);
			break;
		case R.id.main_con:
		case R.id.main_contact:
			callTab(2);
			break;
		case R.id.maintab_message:
		case R.id.main_message:
			animStartActivity(new Intent(c, MessageMainActivity.class));
			break;
		case R.id.yellow_pages_main:
			animStartActivity(new Intent(c, YellowPagesActivity.class));
			break;
		case R.id.re_kuaiyu:
			new JumpUtil(this, "kuaiyu", UserInfoUtil.getUserInfo(this).getItel()).goJump(true);
			break;
		case R.id.main_more:
			if (getSharedPreferences(Constant.MOREISSTART, 3).getInt("type", 0) == 0) {
				Intent intent = new Intent(c, ImageActicity.class);
				intent.putExtra("type", 1);
				animStartActivity(intent);
			} else {
				animStartActivity(new Intent(c, MoreActivity.class));
			}
			break;
		}
	}

	@Override
	public void getData() {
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
