package com.almetor.androidclient.ui.more;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.PhotoUtil;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.main.LoadCityActivity;
import com.almetor.androidclient.util.AreaUtil;
import com.almetor.androidclient.util.JSONUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.master.T;

import org.json.JSONException;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The logged-in user's profile. Editors restart this screen when they close, so it finishes on opening one. */
public class MoreMyInfoActivity extends BaseActivity {
	private UserInfo userInfo;
	private TextView upSex, tvBirthday;
	private Dialog sexDialog;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				T.s(c, "头像上传失败");
				return;
			}
			UserInfo u = new UserInfo();
			u.setPhoto_file_name((String) msg.obj);
			UserInfoUtil.setUserInfo(MoreMyInfoActivity.this, u);
			ImageLoader.getInstance().displayImage((String) msg.obj, (ImageView) findViewById(R.id.myPhoto),
					new ImageManager().options);
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_more_myinfo);
	}

	@Override
	public void initWidget() {
		userInfo = UserInfoUtil.getUserInfo(this);
		int[] ids = { R.id.title_left, R.id.up_head, R.id.signature, R.id.upnickname, R.id.up_sex, R.id.se_birthday,
				R.id.tvAreaAddress, R.id.up_iphone, R.id.up_email, R.id.up_qq };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		ImageLoader.getInstance().displayImage(userInfo.getPhoto_file_name(), (ImageView) findViewById(R.id.myPhoto),
				new ImageManager().options);
		((TextView) findViewById(R.id.tvItel)).setText(userInfo.getItel());
		((TextView) findViewById(R.id.tvNick_name)).setText(userInfo.getNick_name());
		((TextView) findViewById(R.id.tvRecommend)).setText(userInfo.getRecommend());
		((TextView) findViewById(R.id.tvPhone)).setText(userInfo.getPhone());
		((TextView) findViewById(R.id.tvMail)).setText(userInfo.getMail());
		((TextView) findViewById(R.id.tvQQ_num)).setText(userInfo.getQq_num());
		((TextView) findViewById(R.id.tvAreaAddress)).setText(areaName(userInfo.getArea_code()));
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvBirthday.setText(userInfo.getBirthday());
		upSex = (TextView) findViewById(R.id.up_sex);
		upSex.setText(userInfo.getSex() == 1 ? "男" : "女");
	}

	/** area_code is an id of the area table; the names from the top level down, joined with "-". */
	private String areaName(String id) {
		String name = "";
		if (TextUtils.isEmpty(id)) {
			return name;
		}
		SQLiteDatabase db = AreaUtil.initDB(this);
		try {
			while (!"0".equals(id) && !"1".equals(id)) {
				Cursor cursor = db.rawQuery("select name, parent_id from area where id=?", new String[] { id });
				if (!cursor.moveToFirst()) {
					cursor.close();
					break;
				}
				name = name.length() == 0 ? cursor.getString(0) : cursor.getString(0) + "-" + name;
				id = cursor.getString(1);
				cursor.close();
			}
		} catch (Exception e) {
		}
		db.close();
		return name;
	}

	private void edit(Class<?> cls, int type) {
		Intent intent = new Intent(c, cls);
		intent.putExtra("type", type);
		animStartActivity(intent);
		finish();
	}

	private void update(int when, String value) {
		try {
			new JSONUtil(this).updateUserInfoById(when, value, Constant.UPDATE_USERINFO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.up_head:
			PhotoUtil.showPop(this, R.layout.pop_set_head);
			break;
		case R.id.signature:
			edit(SignatureActivity.class, 0);
			break;
		case R.id.upnickname:
			edit(NickNameActivity.class, 1);
			break;
		case R.id.up_qq:
			edit(NickNameActivity.class, 2);
			break;
		case R.id.tvAreaAddress:
			edit(LoadCityActivity.class, 0);
			break;
		case R.id.up_iphone:
			edit(UpIphoneActivity.class, TextUtils.isEmpty(userInfo.getPhone()) ? 2 : 0);
			break;
		case R.id.up_email:
			edit(UpEmailActivity.class, 0);
			break;
		case R.id.se_birthday:
			Calendar cal = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int day) {
					String date = String.format("%d-%02d-%02d", year, month + 1, day);
					update(3, date);
					tvBirthday.setText(date);
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.up_sex:
			sexDialog = new Dialog(this, R.style.versinonDialog);
			sexDialog.setContentView(R.layout.dialog_select_sex);
			sexDialog.findViewById(userInfo.getSex() == 1 ? R.id.iv_wuman : R.id.ivman).setVisibility(View.INVISIBLE);
			sexDialog.findViewById(R.id.se_man).setOnClickListener(this);
			sexDialog.findViewById(R.id.se_wuman).setOnClickListener(this);
			sexDialog.show();
			break;
		case R.id.se_man:
		case R.id.se_wuman:
			sexDialog.dismiss();
			int sex = v.getId() == R.id.se_man ? 1 : 0;
			userInfo.setSex(sex);
			update(2, "" + sex);
			upSex.setText(sex == 1 ? "男" : "女");
			break;
		}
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
		ThreadPool.executeTask(new BaseTask("uploadhead") {
			public void onStart() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", "" + userInfo.getUserId());
				params.put("itel", userInfo.getItel());
				handler.obtainMessage(0, PhotoUtil.upload(f, params, Constant.UPLOADIMG)).sendToTarget();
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
