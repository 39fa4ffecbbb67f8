/*
 * Downloads an APK over HTTP with the FinalHttp library, mirrors the progress in a status-bar
 * notification and opens the package installer when the file arrives. loadFile drives the
 * sequence: init posts a ticker notification, start builds the shared loadBuilder that onLoading
 * keeps updating, and the download callback then calls success or failure. Constant.isDownServer
 * is set true for the run and cleared in either of those callbacks. The instance is a lazily
 * created singleton, and handler keeps the current request so that pause can stop it. For that
 * reason pause requires that loadFile has already run.
 */
package com.almetor.androidclient.util.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.almetor.androidclient.constant.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * apk文件下载
 *
 */
public class APKDownloadUtil {
	private static APKDownloadUtil instance;
	private static String broadaction="com.almetor.androidclient.logic.util.download.DownloadUtil.action";
	private Notification notification = null;
	private NotificationManager notificationManager;
	private Notification.Builder loadBuilder;
	private HttpHandler handler;
	/**
	 * These are three fixed notification ids: one for the start ticker, one shared by the failure
	 * and paused messages, and one for the progress bar. A notify with the same id replaces the
	 * earlier notification.
	 */
	private int startNotifyId=0xff;
	private int onFailureId=0xffe;
	private int ondownload=0xffea;
	
	public static APKDownloadUtil getInstance(){
		if(instance==null){
			instance=new APKDownloadUtil();
		}
		return instance;
	}
	/**
	 * 下载方法
	 * @param context 上下文context
	 * @param filename 下载文件名
	 * @param fileUrl 下载地址
	 * @param iconid 通知的图标
	 */
	public  void loadFile(final Context context,final String filename,String fileUrl,final int iconid){
		// The manager is kept in a field because init, start, the callbacks and pause all use it.
		// It must therefore be set before any of them runs.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				init(context,filename,iconid);
				start(context,filename,iconid,0,"0%");
				FinalHttp fh=new FinalHttp();
				// The target file is named by the current time to the second as a 14-digit string,
				// so downloads started in different seconds get different files in the
				// app-specific external files directory.
				SimpleDateFormat s=new SimpleDateFormat("yyyyMMddHHmmss");
				String uristr=s.format(new Date());
				Constant.isDownServer=true;
				handler=fh.download(fileUrl, context.getExternalFilesDir(null)+"/"+uristr+".apk", new AjaxCallBack<File>() {
					@SuppressLint("NewApi")
					@Override
					public void onLoading(long count, long current) {
						// The ratio is computed in float to avoid integer division, which would
						// give 0 until the download is complete. For example, current 512 of count
						// 2048 gives 0.25, then 25 after truncation.
						int i=(int) (((float)current/(float)count)*100);
						loadBuilder.setContentText(new StringBuilder(String.valueOf(i)).append("%").toString());
						loadBuilder.setProgress(100, i, false);
						// This reuses the builder made in start under the ondownload id, so the
						// same progress notification is updated in place.
						notificationManager.notify(ondownload, loadBuilder.getNotification());
					}
					@Override
					public void onSuccess(File t) {
						String url=t.getAbsoluteFile().toString();
						Log.i("test", t==null?"null":url);
						// The installer is launched before isDownServer is cleared.
						success(context,filename,iconid,url);
						Constant.isDownServer=false;
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.i("test", "下载失败"+errorNo+"___"+strMsg);
						failure(context,filename,iconid);
						Constant.isDownServer=false;
						super.onFailure(t, errorNo, strMsg);
					}
					@Override
					public void onStart() {
						Log.i("test", "onStart");
						super.onStart();
					}
				});
	}
	
	@SuppressLint("NewApi")
	private void failure(Context context,String fileName,int iconId) {
		// cancelAll removes the progress and start notifications, along with any other
		// notification this app has posted.
		notificationManager.cancelAll();
		Notification noti = new Notification.Builder(context).setContentTitle(fileName)
				.setSmallIcon(iconId).setContentText("下载失败，请检查网络或重新下载").build();
		notificationManager.notify(onFailureId, noti);
	}
	/**
	 * 成功回调
	 * @param context
	 * @param fileName
	 * @param iconId
	 * @param url
	 */
	@SuppressLint("NewApi")
	private void success(Context context, String fileName,
			int iconId, String url) {
		// The progress notification is removed first. Then an ACTION_VIEW intent with the
		// package-archive MIME type hands the downloaded file to the installer.
		notificationManager.cancelAll();
		Uri uri = Uri.fromFile(new File(url));
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}
	
	@SuppressLint("NewApi")
	public void pause(Context context,String fileName,int iconId) {
		// handler is null until loadFile has been called.
		handler.stop();
		notificationManager.cancelAll();

		Notification noti = new Notification.Builder(context).setContentTitle(fileName)
				.setSmallIcon(iconId).setContentText("已暂停，点击继续").build();
		notificationManager.notify(onFailureId, noti);
	}

	/**
	 * 初始化通知栏
	 */
	@SuppressLint("NewApi")
	private void init(Context context,String filename,int iconid) {
		notificationManager.cancelAll();
		Notification noti = new Notification.Builder(context)
		.setContentTitle("下载"+filename)
		.setTicker("开始下载"+filename).setSmallIcon(
				iconid).build();
		notificationManager.notify(startNotifyId,noti);
	}

	/**
	 * 开始下载进度通知栏
	 * 
	 * @param progress
	 */
	@SuppressLint("NewApi")
	private void start(Context context,String filename,int iconid,int progress,String contentText) {
		notificationManager.cancelAll();
		loadBuilder = new Notification.Builder(context);
		loadBuilder.setContentTitle("下载"+filename);
		loadBuilder.setContentText(contentText);
		loadBuilder.setTicker("开始下载"+filename);
		loadBuilder.setSmallIcon(iconid);
		loadBuilder.setOngoing(true);
		// The progress bar is indeterminate until the first onLoading call switches it to
		// determinate with a real percentage.
		loadBuilder.setProgress(100, progress, true);
		loadBuilder.build();
		notificationManager.notify(ondownload, loadBuilder.getNotification());
	}

}
