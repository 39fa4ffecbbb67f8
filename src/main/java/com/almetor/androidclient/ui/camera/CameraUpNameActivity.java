/*
 * Edits a camera's name and saves it to the server. initWidget fills the field from the CameraBean
 * extra and attaches the save listener only when that extra exists. Save posts {cameraId, key 0,
 * value name} to the same update endpoint that CameraManageActivity uses for its switches. On a
 * zero ret, onComplete writes the name into the bean and returns it with its list position under
 * result code 3; the title's back button finishes with no result.
 */
package com.almetor.androidclient.ui.camera;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.privirix.master.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示：摄像头名称修改
 */
public class CameraUpNameActivity extends BaseActivity{
	
	private EditText et_name;
	
	private BaseDao baseDao;
	
	private CameraBean cameraBean;
	
	private int listposition;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_cameraup);
	}

	@Override
	public void initWidget() {
		((TextView)findViewById(R.id.title_name)).setText("修改摄像头名称");
		findViewById(R.id.title_left).setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		
		Intent intent = getIntent();
		cameraBean = (CameraBean) intent.getSerializableExtra("cameraBean");
		listposition = intent.getIntExtra("listposition", 0);
		// Without a bean the save button gets no listener, so no request can be sent without a
		// camera id.
		if (cameraBean != null) {
			if (!TextUtils.isEmpty(cameraBean.getCamera_name())) {
				et_name.setText(cameraBean.getCamera_name());
			}
			findViewById(R.id.btn_save).setOnClickListener(this);
		}
	}

	@Override
	public void getData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.btn_save:
			String etname = et_name.getText().toString();
			// Only an empty name is refused locally; a name made of spaces has non-zero length and
			// is sent.
			if (TextUtils.isEmpty(etname)) {
				T.s(c, "对不起，摄像头名称不能够为空！");
			}else {
				JSONObject json = new JSONObject();
				try {
					json.put("cameraId", cameraBean.getId());
					// Key 0 selects the name setting, in the same request shape that
					// CameraManageActivity uses with other keys for its switches.
					json.put("key", 0);
					json.put("value", etname);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.i("test","组装登录数据 异常");
				}
				// The reply comes back through onComplete or onNetworkNotConnection, both of which
				// close the loading dialog shown next.
				baseDao = new BaseDao(this,null, c,json);
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.UPDATECAMERA,"post","true"});
				MasterApplication.getInstanse().showLoadDataDialogUtil(this,"正在保存...",baseDao);
			}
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
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			// On a refusal the screen stays open with the typed name, so the user can retry.
			if (result.getRet() != 0) {
				if (result.getMsg() != null) {
					T.s(c, result.getMsg());
				}
			}else {
				Intent intent = new Intent(this, CameraHomeActivity.class);
				// The name is read from the field at reply time and stored in the bean before the
				// bean is handed back.
				cameraBean.setCamera_name(et_name.getText().toString());
				intent.putExtra("cameraBean", cameraBean);
				intent.putExtra("listposition", listposition);
				setResult(3, intent);
				finish();
			}
		}else {
			// A null result shows a server error and keeps the activity open.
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
}
