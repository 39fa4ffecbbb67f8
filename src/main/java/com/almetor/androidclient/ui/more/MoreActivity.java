/*
 * Hub screen listing the user's nickname, iTel number and photo, with each row tap routed to its
 * own screen. The personal-info screen is opened for result with request code 3, so
 * onActivityResult can reload the name and photo from saved user info when it returns. Logging out
 * asks for confirmation, sends a logout request without waiting for its reply, then finishes and
 * calls ExitSystemUtil.exit. The dao field holds that request so onBackPressed can cancel it.
 */
package com.almetor.androidclient.ui.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.push.PushSetActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.ExitSystemUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.VersionUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 更多：个人信息、通用设置、通知推送、隐私与安全、关于iTel、退出登录
 */
public class MoreActivity extends BaseActivity {

	/**
	 * Reloaded in onActivityResult after the personal-info screen returns.
	 */
	private ImageView imageView_touXinag;
	private TextView tvUserName;
	/**
	 * Set only by the logout request; null until then.
	 */
	private BaseDao dao;

	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_more);
	}

	@Override
	public void initWidget() {

		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.exitLogin).setOnClickListener(this); // 退出登录
		findViewById(R.id.aboutiTel).setOnClickListener(this); // 关于iTel
		findViewById(R.id.itelapply).setOnClickListener(this);
		findViewById(R.id.yinsi).setOnClickListener(this); // 隐私与安全
	
		findViewById(R.id.tongyongset).setOnClickListener(this);
		findViewById(R.id.personalMessage).setOnClickListener(this);
		findViewById(R.id.tongzhituisong).setOnClickListener(this);
		TextView tvItel = (TextView) findViewById(R.id.tvItel);
		tvUserName = (TextView) findViewById(R.id.tvUserName);

		UserInfo userInfo = UserInfoUtil.getUserInfo(this);
		// If user info or the nickname is missing, the name shows as empty text.
		if (userInfo != null) {
			String name = UserInfoUtil.getUserInfo(this).getNick_name();
			if (name != null) {
				tvUserName.setText(name);
			} else {
				tvUserName.setText("");
			}
		} else {
			tvUserName.setText("");
		}
		tvItel.setText("iTel号码：" + UserInfoUtil.getUserInfo(this).getItel());

		imageView_touXinag = (ImageView) findViewById(R.id.myPhoto);
		// The photo URL comes from saved user info; ImageLoader loads it into the view
		// asynchronously.
		ImageLoader.getInstance().displayImage(
				UserInfoUtil.getUserInfo(this).getPhoto_file_name(),
				imageView_touXinag, new ImageManager().options);
	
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
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.personalMessage: // 个人信息
		{
			Intent intent = new Intent(c, MoreMyInfoActivity.class);
			// Request code 3 is the one onActivityResult reacts to.
			animStartActivityForResult(intent, 3);
		}
			break;
		case R.id.tongyongset:
		{
			Intent intent = new Intent(c, GeneralActivity.class);
			animStartActivity(intent);
		}
			break;
		case R.id.tongzhituisong:
		{
			Intent intent = new Intent(c, PushSetActivity.class);
			animStartActivity(intent);
		}
			break;
		case R.id.yinsi:
		{
			animStartActivity(new Intent(c, PrivacyAndSecurityActivity.class));
		}
		break;
		case R.id.itelapply:

			// This row only shows the R.string.wait toast.
			T.s(c, R.string.wait);
			break;

		case R.id.aboutiTel: {// 关于iTel
			Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
			animStartActivity(intent);
		}
			break;
		case R.id.exitLogin: {
			DialogUtil dialog = new DialogUtil.Builder(this).setMessage("是否退出登录?").setTitle("退出登录")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							//注销
							 ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
							 param.add(new BasicNameValuePair("type","phone-android"));
							 param.add(new BasicNameValuePair("onlymark",new VersionUtil(MoreActivity.this, null).getMachineCode()));
							 param.add(new BasicNameValuePair("itel",UserInfoUtil.getUserInfo(MoreActivity.this).getItel()));
							 dao=new BaseDao(MoreActivity.this,param,c,null);
							 // StringUtil.isnewdata chooses between the LOGINOUT and LOGOUTSUCCESS
							 // endpoints.
							 if(StringUtil.isnewdata(c))
							 {
								 dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGINOUT,"get","false");
							 }
							 else{
								 dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGOUTSUCCESS,"get","false");
							 }
							// The screen finishes right after starting the request, so its reply
							// is not handled here; onComplete is empty.
							finish();
							ExitSystemUtil.exit(c, false);
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever the result code is, reloading the name and photo that the info screen may
		// have changed.
		if (requestCode == 3) {
			tvUserName.setText(UserInfoUtil.getUserInfo(this).getNick_name());
			imageView_touXinag = (ImageView) findViewById(R.id.myPhoto);
			ImageLoader.getInstance().displayImage(
					UserInfoUtil.getUserInfo(this).getPhoto_file_name(),
					imageView_touXinag, new ImageManager().options);

		}
	}

	@Override
	public void onChange(String type) {
	}

	/**
	 * Downloads and decodes an image synchronously on the calling thread; an IOException is
	 * printed and yields null.
	 */
	@Deprecated
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	@Override
	public void onBackPressed() {
		// Cancels a still-running logout request before leaving.
		if(dao!=null&&!dao.isCancelled())
		{
			dao.cancel(true);
		}
		super.onBackPressed();
	}
}
