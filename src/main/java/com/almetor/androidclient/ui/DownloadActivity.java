/*
 * Shows the progress of a download run by DownloadService and lets the user stop it, close the
 * screen or install the finished package. initWidget registers the activity as the service's
 * callback. The service's onDownloading and onSuccess calls become handler messages 110 and 111,
 * and the handler updates the wheel and labels on its own thread. The tag_stop flag, set by the
 * stop button, decides whether message 111 shows a stopped or a completed state. On resume the
 * screen closes itself when the app named by DownloadService.downloadName is already installed.
 */
package com.almetor.androidclient.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.util.download.DownloadService;
import com.privirix.download.IDownloadService;
import com.privirix.master.BaseActivity;
import com.privirix.master.ProgressWheel;
import com.privirix.master.T;

import java.util.List;

public class DownloadActivity extends BaseActivity implements IDownloadService {
	
	/**
	 * Progress is set in degrees, 0 to 360, not in percent; the handler converts it.
	 */
	private ProgressWheel progressbar;
	private TextView closeTxt,kbsTxt,stopTxt,installTxt,titleTxt,percentTxt;
	private NotificationManager updateNotificationManager = null;
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_close_txt:
			AnimFinish();
			break;
		case R.id.download_stop_txt:
			T.s(c, "已停止下载.");
			// Set before stopping the service so that a later message 111 is shown as a user stop
			// rather than a completed download.
			tag_stop=true;
			DownloadService.stopDownload();
			AnimFinish();
			break;
		case R.id.download_install_txt:
			// 安装文件
			updateNotificationManager.cancel(121905204); // 删除通知栏提示
			// Hands the downloaded file to the system installer as an APK through an ACTION_VIEW
			// intent; updateNotificationManager must already have been set in initWidget.
			Uri uri = Uri.fromFile(DownloadService.updateFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(installIntent);
			AnimFinish();
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_download);
	}

	@Override
	public void initWidget() {
		// Registered first so that progress and success callbacks reach this activity's handler.
		DownloadService.setDownloadService(this);
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		progressbar=(ProgressWheel) findViewById(R.id.download_progressbar);
		closeTxt=(TextView) findViewById(R.id.download_close_txt);
		percentTxt=(TextView)findViewById(R.id.download_percent_txt);
		kbsTxt=(TextView) findViewById(R.id.download_kbs_txt);
		stopTxt=(TextView) findViewById(R.id.download_stop_txt);
		installTxt=(TextView) findViewById(R.id.download_install_txt);
		titleTxt=(TextView) findViewById(R.id.download_title_txt);
		
		closeTxt.setOnClickListener(this);
		stopTxt.setOnClickListener(this);
		installTxt.setOnClickListener(this);
		titleTxt.setText(DownloadService.downloadName+" 正在下载...");
	}
	
	@Override
	public void getData(Bundle b) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 监控安装完毕跳转 关闭页面
		if(DownloadService.downloadName.equals("手机网店")){
			if(isMobile_kuaiyucameraExist()){
				AnimFinish();
			}
		}else if(DownloadService.downloadName.equals("监控")){
			if(isMobile_jiankongcameraExist()){
				AnimFinish();
			}
		}
	}
	
	/** 监控是否安装 获取 true or false*/
	public boolean isMobile_jiankongcameraExist() {
		boolean installed = false;
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		// Stops at the first package whose name matches ignoring case; an empty list leaves the
		// result false.
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if ("com.mining.app.mipca"
					.equalsIgnoreCase(pI.packageName))
				installed = true;
			else
				continue;
			break;
		}
		return installed;
	}
	
	/** 手机网店 是否安装 */
	public boolean isMobile_kuaiyucameraExist() {
		boolean installed = false;
		PackageManager manager = getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if ("com.hctforkf.kf".equalsIgnoreCase(pI.packageName))
				installed = true;
			else
				continue;
			break;
		}
		return installed;
	}
	
	/** 3.6 = 360/100, 百分比换算为一圈360 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				// obj is the "percent@kbs" string built in onDownloading; for example "50@120"
				// gives p = 50, a wheel at 180 degrees, and "120 kb/s".
				String txt[]=msg.obj.toString().split("@");
				int p=Integer.parseInt(txt[0]);
				p=(int) (p*3.6);
				progressbar.setProgress(p);
				percentTxt.setText(txt[0]);
				kbsTxt.setText(txt[1]+" kb/s");
				break;
				
			case 111:
				// Only the completed branch fills the wheel to 360 and enables the install button;
				// the stopped branch just greys out the stop button.
				if(tag_stop){
					kbsTxt.setText("0 kb/s");
					stopTxt.setTextColor(getResources().getColor(R.color.gray1));
					stopTxt.setEnabled(false);
					titleTxt.setText("停止下载.");
				}else{
					progressbar.setProgress(360);
					percentTxt.setText("100");
					kbsTxt.setText("0 kb/s");
					stopTxt.setTextColor(getResources().getColor(R.color.gray1));
					stopTxt.setEnabled(false);
					titleTxt.setText("下载完成.");
					installTxt.setTextColor(getResources().getColor(R.color.dialog_blue_color));
					installTxt.setEnabled(true);
				}
				break;
	
			}
		}
	};
	
	private boolean tag_stop=false;
	@Override
	public void onDownloading(int percent, String kbs) {
		// Both values travel in one message as a single string, which the handler splits on '@'.
		handler.sendMessage(handler.obtainMessage(110,percent+"@"+kbs));
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onSuccess() {
		handler.sendEmptyMessage(111);
	}

}
