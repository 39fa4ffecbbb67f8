package com.almetor.androidclient.ui.camera;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.PhotoUtil;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.master.T;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A camera's picture (extras cameraBean, listposition); a new one is taken or picked and uploaded. */
public class InterfaceActivity extends BaseActivity {
	private CameraBean cameraBean;
	private ImageView ivIcon;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				T.s(c, "图片上传失败");
				return;
			}
			cameraBean.setPicpath((String) msg.obj);
			show();
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_interface);
	}

	@Override
	public void initWidget() {
		cameraBean = (CameraBean) getIntent().getSerializableExtra("cameraBean");
		findViewById(R.id.title_left).setOnClickListener(this);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		ivIcon.setOnClickListener(this);
		show();
	}

	private void show() {
		ImageLoader.getInstance().displayImage(cameraBean.getPicpath(), ivIcon, new ImageManager(null).options);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_icon) {
			PhotoUtil.showPop(this, R.layout.pop_set_interface);
		} else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("cameraBean", cameraBean);
		intent.putExtra("listposition", getIntent().getIntExtra("listposition", 0));
		setResult(3, intent);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		final File f = PhotoUtil.save(this, requestCode, data);
		if (f == null) {
			return;
		}
		ThreadPool.executeTask(new BaseTask("uploadpic") {
			public void onStart() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", "" + UserInfoUtil.getUserInfo(c).getUserId());
				params.put("cameraId", "" + cameraBean.getId());
				handler.obtainMessage(0, PhotoUtil.upload(f, params, Constant.UPLOADPIC)).sendToTarget();
			}
		});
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
