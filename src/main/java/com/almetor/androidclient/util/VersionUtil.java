/*
 * Checks a server for a newer app build and drives the update flow that follows. checkVersionNo
 * sends the installed versionName through BaseDao, which reports back through the RequestListener
 * callbacks onComplete or onNetworkNotConnection. onComplete parses the reply and stores a
 * VersionBean in MasterApplication. Depending on the update_level flag and the calling page, it
 * then shows a forced-update dialog, shows the optional showDailog, or only signals the handler.
 * Downloads are handed to APKDownloadUtil, or run through downloadAPKFile, which streams the APK
 * to external storage, refreshes a progress notification and then launches the installer; user
 * choices persist in the "VERSION" preferences under isIgnore and versionnumber.
 */
package com.almetor.androidclient.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.VersionBean;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.welcome.WelcomeActivity;
import com.almetor.androidclient.util.download.APKDownloadUtil;
import com.privirix.master.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 版本检查更新工具类
 * 
 */
public class VersionUtil implements RequestListener<BaseEntity> {

	/**
	 * Needed by getVersionNo, which the constructors call at once, and by the preference, dialog
	 * and notification code.
	 */
	private Context context;
	/**
	 * Installed versionName; onComplete compares it as a string with the server's trimmed version.
	 */
	private String version;
	/**
	 * Set only through the two-argument constructor; receives 10000001 when a check ends without
	 * showing the optional dialog, on network failure, and after the forced-update button is
	 * pressed.
	 */
	private Handler handler;
	/**
	 * Supplied per call to checkVersionNo; receives 100000001 from onComplete's error paths and is
	 * passed to showDailog, whose buttons send the same code.
	 */
	private Handler MyOuthandler;
	/**
	 * Simple class name of the calling screen, compared with WelcomeActivity and MainTabActivity
	 * to choose how an optional update is handled.
	 */
	private String pageName;
	/**
	 * Snapshot of the isIgnore preference taken on each check; onComplete does not read it.
	 */
	private String isIgnoreSpf;
	
	/**
	 * The version is read here, so onComplete always has something to compare against the server
	 * reply.
	 */
	public VersionUtil(Context context, Handler handler) {
		this.context = context;
		this.version = getVersionNo();
		this.handler=handler;
	}
	
	public VersionUtil( ) {
		this.version = getVersionNo();
	}

	/**
	 * 检查版本号
	 * 
	 * @throws IOException
	 */
	public void checkVersionNo(String pageName, Handler handler)
			throws IOException {
		this.pageName = pageName;
		this.MyOuthandler = handler;
		// isIgnore is written as "1" by the later button in updateDailog and as "0" by its update
		// button and by clearNotification.
		SharedPreferences sperVersion = context.getSharedPreferences("VERSION",
				Activity.MODE_WORLD_READABLE);
		isIgnoreSpf = sperVersion.getString("isIgnore", "");

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("type", "phone-android"));
		// BaseDao runs on the shared pool executor and reports to this object, so the result
		// arrives in onComplete.
		BaseDao dao = new BaseDao(this, params, context, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { Constant.CHECKVERSION, "get", "false" });
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersionNo() {
		// Returns null if the package lookup fails; onComplete's version.equals then throws into
		// its catch block, which signals both handlers.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	//唯一号
	public String getMachineCode(){
		// Builds a UUID whose high 64 bits are the Android ID's hash and whose low 64 bits are the
		// device ID hash shifted into the upper half, ORed with the sign-extended SIM serial hash.
		// Any exception, such as a SecurityException from the telephony calls, leaves the result
		// null.
		String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
			    Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE); 

		String m_szUniqueID = null;
		
		try {
			// Prefixing "" turns a null value into the text "null", so hashCode below does not
			// throw.
			String m_szDevIDShort = "" + tm.getDeviceId();
	
			String m_szSIM = "" + tm.getSimSerialNumber();
	
		    m_szAndroidID =  ""
			       + Settings.Secure.getString(context.getContentResolver(),
			       Settings.Secure.ANDROID_ID);
		   UUID deviceUuid = new UUID(m_szAndroidID.hashCode(),
				   ((long)m_szDevIDShort.hashCode() << 32) | m_szSIM.hashCode());
		   m_szUniqueID  = deviceUuid.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m_szUniqueID;
		
	}

	/**
	 * 安装APK
	 * @param path  APK存放的地址
	 */
	private void installApk(String path) {
		// Hands the file Uri to the package installer. NEW_TASK is required because the context
		// may not be an Activity. The progress notification is then removed and isIgnore is reset.
		File file = new File(path);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
		clearNotification();
	}
	/**
	 * 
	 * @param downLoadSize
	 *            本地文件的大小
	 * @param fileLength
	 *            下载的APK大小
	 */
	public void titlePrompt(int downLoadSize, int fileLength) {
		// Builds a new notification on each call and posts it under id 0, replacing the previous
		// one. This lets the download loop refresh the percentage after each chunk.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				R.drawable.icon_itel_title, "更新云电话",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		// The bar is indeterminate (max 100, current 0), so only the text shows the real
		// percentage.
		notification.contentView.setProgressBar(R.id.pb, 100, 0, true);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		// Long arithmetic avoids int overflow. For example, 3,000,000 of 6,000,000 bytes gives
		// 300,000,000 / 6,000,000 = 50. An unknown length (0 or -1) shows 0.
		int progress = fileLength > 0 ? (int) ((downLoadSize * 100L) / fileLength) : 0;

		notification.contentView.setImageViewResource(R.id.ivTitle,
				R.drawable.itel_icon);
		notification.contentView.setTextViewText(R.id.down_tv, "进度" + progress + "%");
		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		{
			// Tapping the notification opens MainTabActivity; the id 0 passed to notify is the one
			// clearNotification cancels.
			PendingIntent contentItent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.contentIntent = contentItent;
			notificationManager.notify(0, notification);
		}

	}

	/**
	 * 取消通知 清除保存在本地的忽略的忽略信息
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted by titlePrompt, then writes isIgnore "0", the same value
		// updateDailog's update button writes.
		notificationManager.cancel(0);
		SharedPreferences spf = context.getSharedPreferences("VERSION",
				Activity.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("isIgnore", "0");
		editor.commit();
	}

	/**
	 * 弹出对话框
	 * 
	 * @param updateUrl
	 *            要下载的apk地址
	 * @param apkName
	 *            要下载的apk的名字
	 * @param update_description
	 * @param myhandler
	 */
	@Deprecated
	public void showDailog(final String updateUrl, final String apkName,
			 String update_description, final Handler myhandler) {
		// Optional-update dialog shown by onComplete for MainTabActivity. Cancelling with the box
		// checked saves the fetched version as versionnumber, which later suppresses this dialog
		// for that version and clears versionBean on the welcome path.
		final Dialog dia = new Dialog(context, R.style.versinonDialog);
		View view = LayoutInflater.from(context).inflate(
				R.layout.update_dialog, null);
		dia.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		dia.show();
		TextView tvupdate_content = (TextView) view.findViewById(R.id.tvUpdate_content);
		tvupdate_content.setText(update_description);
		final CheckBox cbUpdate_id_check = (CheckBox) view
				.findViewById(R.id.cbUpdate_id_check);
		SharedPreferences versionsperference = context.getSharedPreferences(
				"VERSION", Activity.MODE_WORLD_READABLE);
		String versionnumber = versionsperference.getString("versionnumber", "");
		// NEWVERSIONNUMBER is set by onComplete before this dialog appears, so the box starts
		// checked only when the user already chose to skip this exact version.
		if (!TextUtils.isEmpty(versionnumber) && MasterApplication.getInstanse().NEWVERSIONNUMBER.equals(versionnumber)) {
			cbUpdate_id_check.setChecked(true);
		}
		view.findViewById(R.id.update_id_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						SharedPreferences spf = context.getSharedPreferences(
								"VERSION",
								Activity.MODE_WORLD_READABLE
										| Activity.MODE_WORLD_WRITEABLE);
						SharedPreferences.Editor editor = spf.edit();
						if (cbUpdate_id_check.isChecked()) {
							editor.putString("versionnumber",
									MasterApplication.getInstanse().NEWVERSIONNUMBER);
						} else {
							// A null value removes the key, so later reads fall back to "" and the
							// dialog appears again.
							editor.putString("versionnumber", null);
						}
						editor.commit();
						dia.dismiss();
						// Both buttons send 100000001 when a handler was given, whatever the user
						// chooses.
						if (myhandler != null) {
							myhandler.sendEmptyMessage(100000001);
						}
					}
				});
		view.findViewById(R.id.update_id_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (myhandler != null) {
							myhandler.sendEmptyMessage(100000001);
						}
						Log.e("<<<<<<<<<<<<<<<<<<<<", "开始下载.........");
						dia.dismiss();
						// Dismisses first, then starts the download through APKDownloadUtil with
						// its own notification icon.
						APKDownloadUtil.getInstance().loadFile(context, "云电话",
								updateUrl, R.drawable.icon_notification);
					}
				});

	}

	/**
	 * 下载APK
	 * 
	 * @param updateUrl
	 *            服务器上apk地址
	 * @param apkName
	 *            apk的名字
	 * @param update_description
	 *            更新的内容
	 * @return
	 */
	public Runnable downloadAPKFile(final String updateUrl,
			final String apkName, final String update_description) {
		// Returns a Runnable rather than starting work, so the caller chooses the thread.
		// updateDailog starts it on a new Thread because the network and file I/O block.
		Runnable downloadRun = new Runnable() {
			public void run() {
				// The target folder is created with mkdir if absent, which needs its parent
				// directory to exist.
				String downloadPath = Environment.getExternalStorageDirectory()
						.getPath() + "/itel";

				File file = new File(downloadPath);
				if (!file.exists()) {
					file.mkdir();
				}

				String url = updateUrl.trim();
				HttpGet httpGet = new HttpGet(url);
				try {
					// Rejects an apkName whose canonical path leaves the download folder. For
					// example, "../x" resolves to a file beside the folder and fails the prefix
					// test. Appending the separator also fails sibling folders whose names merely
					// start with the same text.
					File apkFile = new File(downloadPath, apkName + ".apk");
					if (!apkFile.getCanonicalPath().startsWith(
							file.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid apk name: " + apkName);
					}
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpGet);
					// Only status 200 is saved; any other status writes nothing and posts an error
					// message.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获得响应消息中的实体
						InputStream is = httpResponse.getEntity().getContent();
						try {
							// 获得文件的大小
							int fileLength = (int) httpResponse.getEntity()
									.getContentLength();
							int downLoadFileSize = 0;
							FileOutputStream fos = new FileOutputStream(apkFile);
							try {
								byte[] buffer = new byte[1024 * 8];
								int count = 0;
								// Copies in 8 KB chunks until read returns -1, updating the
								// notification after every chunk. The nested finally blocks close
								// the file and then the network stream, even when a write fails.
								while (true) {
									count = is.read(buffer);
									if (count == -1) {
										break;
									}
									downLoadFileSize += count;
									fos.write(buffer, 0, count);
									titlePrompt(downLoadFileSize, fileLength);
								}
							} finally {
								fos.close();
							}
						} finally {
							is.close();
						}
						// Runs only after both streams are closed, so the installer sees the
						// complete file.
						installApk(apkFile.getPath());
					} else {
						showToast("服务器更新地址出错!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("下载更新失败!");
				}
			}

		};

		return downloadRun;
	}

	/**
	 * The caller may be the download thread, so the T.s call is posted to the main looper.
	 */
	private void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				T.s(context, msg);
			}
		});
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(BaseEntity result) {
		// Cleared first so that a failed, empty or skipped check leaves no VersionBean behind.
		MasterApplication.versionBean =null;
		if (result != null) {
			// Only code "200" is parsed. The message must be JSON whose "data" is either "[]" or
			// an object with version, update_url, name, update_level and update_description; a
			// missing field throws into the catch below.
			if ("200".equals(result.getCode())) {
				// 获取到最新的版本号
				MasterApplication.getInstanse().WELCOMEISUPDATE = true;
				JSONObject jo;
				try {
					String data = new JSONObject(result.getMessage()).getString("data");
					if ("[]".equals(data)) {
						handler.sendEmptyMessage(10000001);
						return;
					}
					jo = new JSONObject(data.toString());
					String versionstr = jo.getString("version").trim();
					
					MasterApplication.getInstanse().NEWVERSIONNUMBER = versionstr;

					// Any string difference counts as new, so a server version lower than the
					// installed one also starts the update flow.
					if (!version.equals(versionstr)) {

						// 发现新版本
						String updateUrl = jo.getString("update_url");
						String apkName = jo.getString("name");
						String update_level = jo.getString("update_level");

						String update_description = jo.getString("update_description");
						
						// An update_level of "true" forces the update: that dialog cannot be
						// cancelled and has only the update button.
						if ("true".equals(update_level)) {  //如果为强制更新
							VersionBean versionBean = new VersionBean(updateUrl, apkName, update_description);
							MasterApplication.versionBean = versionBean;
							compulsoryUpdateDailog(updateUrl, apkName,update_description);
							
						}else {
							
							VersionBean versionBean = new VersionBean(updateUrl, apkName, update_description);
							MasterApplication.versionBean = versionBean;  //保存当前数据到全局变量
							SharedPreferences spf = context.getSharedPreferences(
									"VERSION", Activity.MODE_WORLD_READABLE);
							String versionnumber = spf.getString("versionnumber", "");
							// The welcome screen never shows a dialog here. It keeps versionBean
							// unless versionnumber matches the fetched version, then signals
							// handler.
							if (pageName.equals(WelcomeActivity.class
									.getSimpleName())) {
								if (!TextUtils.isEmpty(versionnumber) && MasterApplication.getInstanse().NEWVERSIONNUMBER.equals(versionnumber)) {
									MasterApplication.versionBean =null;	
								
								}
								handler.sendEmptyMessage(10000001);
							} else if (pageName.equals(MainTabActivity.class
									.getSimpleName())) {
								// MainTabActivity shows the dialog unless the user skipped this
								// version, using a new VersionUtil with no handler; if the version
								// was skipped, nothing is sent to either handler.
								if (TextUtils.isEmpty(versionnumber) || !MasterApplication.getInstanse().NEWVERSIONNUMBER
										.equals(versionnumber)) {
								
									new VersionUtil(context, null).showDailog(
											versionBean.getUpdateUrl(),
											versionBean.getApkName(),
											versionBean.getUpdate_description(),
											MyOuthandler);
								}

							} else {
								handler.sendEmptyMessage(10000001);
							}
						}

					} else {
						handler.sendEmptyMessage(10000001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.sendEmptyMessage(10000001);
					}
					if (MyOuthandler != null) {
						MyOuthandler.sendEmptyMessage(100000001);
					}
				}
			} else {
				// A non-200 reply marks no update and signals both handlers.
				MasterApplication.getInstanse().WELCOMEISUPDATE = false;
				if (handler != null) {
					handler.sendEmptyMessage(10000001);
				}
				if (MyOuthandler != null) {
					MyOuthandler.sendEmptyMessage(100000001);
				}
			}

		} else {
			// A null result notifies only handler; MyOuthandler gets nothing.
			MasterApplication.getInstanse().WELCOMEISUPDATE = false;
			if (handler != null) {
				handler.sendEmptyMessage(10000001);
			}

		}

	}

	/**
	 * Non-cancellable dialog. The later button writes isIgnore "1", while the update button runs
	 * downloadAPKFile on a new thread and writes isIgnore "0".
	 */
	public void updateDailog(final String updateUrl, final String apkName,
			final String update_description) {
		DialogUtil dialog = new DialogUtil.Builder(context)
				.setMessage(update_description).setTitle("发现新版本")
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								SharedPreferences spf = context.getSharedPreferences(
										"VERSION",Activity.MODE_WORLD_READABLE);
								SharedPreferences.Editor editor = spf.edit();
								editor.putString("isIgnore", "1");
								editor.commit();
							}
						})
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								Runnable downloadRun = downloadAPKFile(
										updateUrl, apkName, update_description);
								new Thread(downloadRun).start();
								SharedPreferences spf = context.getSharedPreferences("VERSION",
												Activity.MODE_WORLD_READABLE);
								SharedPreferences.Editor editor = spf.edit();
								editor.putString("isIgnore", "0");
								editor.commit();
								
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Has only the update button; its listener starts the APKDownloadUtil download and signals
	 * handler without dismissing the dialog itself.
	 */
	private void compulsoryUpdateDailog(final String updateUrl,
			final String apkName, final String update_description) {
		DialogUtil dialog = new DialogUtil.Builder(context)
				.setMessage(update_description)
				.setTitle("发现新版本")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								APKDownloadUtil.getInstance().loadFile(context, "云电话",
										updateUrl, R.drawable.icon_notification);
								if (handler!=null) {
									handler.sendEmptyMessage(10000001);
								}
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	public void onNetworkNotConnection() {
		
		// A missing network is treated like a finished check with no update: handler gets
		// 10000001, while MyOuthandler is not signalled.
		if (handler!=null) {
			handler.sendEmptyMessage(10000001);
		}
	}

}
