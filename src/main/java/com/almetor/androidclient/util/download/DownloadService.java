/*
 * A service that downloads an update APK from the url extra to a file named after the app. It
 * shows percent and speed in an ongoing notification and turns that into a tap-to-install
 * notification when the download finishes. onStart prepares the target file and the notification,
 * starts the download thread, and starts a polling thread. Every 200 ms that thread posts the byte
 * count to updateHandler until is_end becomes false. The download thread adds each chunk to
 * showPercent and ends by posting DOWNLOAD_COMPLETE or DOWNLOAD_FAIL. The handler converts bytes
 * to a percent against totalSize and reports to an optional IDownloadService listener. A timer
 * task samples device-wide received bytes every 300 ms to derive kbs.
 */
package com.almetor.androidclient.util.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.ui.DownloadActivity;
import com.privirix.download.IDownloadService;
import com.privirix.master.S;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新版本下载服务
 *
 */
public class DownloadService extends Service {
	/**
	 * These are the message codes handled by updateHandler. SCHEDULE_BEGIN arrives once before
	 * copying starts, CHANGE_SHOW_PERCENT arrives repeatedly from the polling thread, and
	 * DOWNLOAD_COMPLETE or DOWNLOAD_FAIL arrives at the end.
	 */
	private final int DOWNLOAD_COMPLETE = 200;// 下载完成
	private final int DOWNLOAD_FAIL = 201;// 下载失败
	private final int CHANGE_SHOW_PERCENT = 202;// 改变加载百分比
	private final int SCHEDULE_BEGIN = 203;// 加载开始,设置定时器
	/**
	 * This field is static and set from the intent extra, and it is used in the notification
	 * titles.
	 */
	public static String downloadName;
	public static File updateFile = null; // 下载后的apk文件
	// 为false时中止下载
	public static boolean force_close = true;
	private int titleId = 0;
	private long totalSize = 0;
	public Context c;
	private File updateDir = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	/**
	 * Holds the received-bytes total from the previous timer tick. The value -1 means no sample
	 * has been taken yet, so the first tick reports 0.
	 */
	private long tempL = -1;
	private String kbs = "0";
	private Timer timer;
	private TimerTask task;
	/**
	 * Set in onStart; getInstance returns null before the service has started.
	 */
	private static DownloadService instance;

	public static void setDownloadService(IDownloadService downloadService) {
		DownloadService.downloadService = downloadService;
	}

	public static void stopDownload() {
		force_close = false;
	}

	/**
	 * This listener is optional, and every call on it is guarded by a null check, so the download
	 * also runs without one.
	 */
	private static IDownloadService downloadService;

	public static DownloadService getInstance() {
		return instance;
	}

	/**
	 * 暂停下载
	 */
	private void pause() {
		state = PAUSE;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		c = this.getApplicationContext();
		Constant.isDownServer = true;
		// Both flags are reset on each start: is_end keeps the polling thread alive, and
		// force_close lets the copy loop run.
		is_end = true;
		force_close = true;
		if (intent != null)
			downloadName = intent.getStringExtra("downloadName");
		// Only init reads localStrFile, and it presizes a file at this path.
		localStrFile = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ "/"
				+ this.getResources().getString(R.string.app_name)
				+ ".apk";
		instance = this;
		// 判断SD卡是否存在，并且是否具有读写权限
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory()
					.toString());
			updateFile = new File(updateDir.getPath(), this.getResources()
					.getString(R.string.app_name) + ".apk");

			// The file is created empty if it is missing. An IOException here is only printed.
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Without mounted external storage, the code falls back to the /data/apk directory.
			// mkdir creates only that last directory level.
			updateDir = new File("/data/apk");
			if (!updateDir.exists()) {
				updateDir.mkdir();
			}

			updateFile = new File(updateDir.getAbsolutePath(),
					getResources().getString(R.string.app_name) + ".apk");

			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, DownloadActivity.class);
		// Tapping the ongoing notification opens DownloadActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		updateNotification.icon = R.drawable.icon_notification;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(this,
				downloadName + "  正在下载..", "已下载 0%      当前网速[0 kb/秒]",
				updatePendingIntent);
		// The same id is reused for every progress update and for the completion notification, so
		// each one replaces the previous one.
		updateNotificationManager.notify(121905204, updateNotification);

		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// getTotalRxBytes returns -1 when the device does not support the statistic, and
				// then the speed shows 0.
				long a = TrafficStats.getTotalRxBytes();
				if (a == -1) {
					kbs = "0";
				} else {
					long temp = TrafficStats.getTotalRxBytes();
					if (tempL == -1) {
						kbs = "0";
					} else {
						DecimalFormat df = new DecimalFormat(
								"#.00");
						// The byte difference over the 300 ms period is scaled to per second and
						// to KiB. For example, 30720 bytes gives 30720 * 1000 / 300 / 1024 =
						// 100.00.
						kbs = df.format((temp - tempL) * 1000d / 300d / 1024d) + "";
					}
					tempL = temp;
				}
			}
		};
		// The download starts only when an intent supplies the url, while the polling thread below
		// starts either way.
		if (intent != null) {
			downloadUrl = intent.getStringExtra("url");
			downloadApk(downloadUrl);
		}
		new Thread() {
			public void run() {

				S.o("+++++++++++百分比开始+++++++++");
				// The loop runs until is_end turns false, which both the end of the copy loop and
				// the caught exceptions cause. After that, the listener's onSuccess is called.
				while (is_end) {
					Message message = Message.obtain();
					message.what = CHANGE_SHOW_PERCENT;
					// arg1 carries the raw byte count, not a percent; the handler does the
					// division.
					message.arg1 = showPercent;
					updateHandler.sendMessage(message);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (downloadService != null)
					downloadService.onSuccess();
				S.o("------------百分比结束-----------");
			};
		}.start();
	}

	@Override
	public void onDestroy() {
		// Cancels every notification this app has posted and clears the shared download flag.
		pause();
		if (updateNotificationManager != null)
			updateNotificationManager.cancelAll();
		Constant.isDownServer = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadApk(final String url) {
		new Thread() {
			public void run() {
				Constant.isDownloading = true;
				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the server sends no length. totalSize is
					// then not positive, and the handler reports 0%.
					long length = entity.getContentLength();
					is = entity.getContent();

					if (is != null) {
						fos = new FileOutputStream(updateFile);
						totalSize = length;
						byte[] buf = new byte[4096];
						int ch = -1;
						// Asks the handler to start the 300 ms speed timer before any bytes are
						// copied.
						updateHandler.sendEmptyMessage(SCHEDULE_BEGIN);
						// force_close is checked before each read, so stopDownload ends the loop
						// after the current 4096-byte chunk at most. A read returning 0 or -1 also
						// ends the loop.
						while (force_close && (ch = is.read(buf)) > 0) {
							fos.write(buf, 0, ch);
							showPercent += ch;
						}
						Constant.isDownServer = false;
						// Clearing is_end stops the polling thread. If force_close is cleared, the
						// loop was stopped early, and that case is reported as DOWNLOAD_FAIL.
						is_end = false;
						if (!force_close)
							updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						else
							updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
					} else {
						throw new RuntimeException("InputStream is null");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					is_end = false;
					updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					if (downloadService != null)
						downloadService.onError(e);
				} catch (IOException e) {
					e.printStackTrace();
					is_end = false;
					updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					if (downloadService != null)
						downloadService.onError(e);
				} finally {
					// Each stream is closed in its own try block, so an error while closing one
					// still lets the other be closed.
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * 已下载的字节数
	 */
	private int showPercent = 0;

	/**
	 * The handler is created along with the service instance, so it delivers messages on the main
	 * looper. All notification and listener updates therefore happen there.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int percent = 0;// 进度
			switch (msg.what) {
			case SCHEDULE_BEGIN:
				timer.schedule(task, 0, 300);
				Constant.isDownloading = true;
				// 定时器
				break;
			case CHANGE_SHOW_PERCENT:
				if (totalSize > 0)
					percent = (int) (((float) msg.arg1 * 100) / (float) totalSize);
				if (downloadService != null)
					downloadService.onDownloading(percent, kbs);
				// 改变加载百分比
				updateNotification.setLatestEventInfo(DownloadService.this,
						downloadName + "正在下载", "已下载 " + percent + "%   " + "网速["
								+ kbs + " kb/秒]", updatePendingIntent);
				// 更新状态
				updateNotificationManager.notify(121905204, updateNotification);
				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotificationManager.cancel(121905204);
				showPercent = 0;
				Constant.isDownloading = false;
				timer.cancel();
				S.o("下载失败或取消下载");
				break;
			case DOWNLOAD_COMPLETE:
				// 下载完成
				Constant.isDownloading = false;
				showPercent = 0;

				// From this point, tapping the notification opens the package installer for the
				// downloaded file.
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						DownloadService.this, 0, installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_ALL;
				// Plain assignment drops FLAG_ONGOING_EVENT, so the notification can be dismissed
				// and it clears itself when tapped.
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(DownloadService.this,
						downloadName, "下载完成,点击安装。", updatePendingIntent);

				updateNotificationManager
						.notify(121905204, updateNotification);
				timer.cancel();
				break;
			default:
				stopService(updateIntent);
			}
		}
	};
	private final int DOWNLOADING = 2000;// 下载状态
	private final int PAUSE = 2001;// 暂停状态
	private int state = PAUSE;
	private int fileSize = 0;// 文件大小
	private int compeletesize = 0;
	private String downloadUrl = "";// 下载地址
	/** 本地存储路径 */
	private String localStrFile = null;

	/**
	 * Opens a connection to downloadUrl with a 5-second connect timeout and reads the content
	 * length. It then presizes the file at localStrFile to that length with RandomAccessFile, or
	 * shows a toast when the length is not positive. It relies on onStart having set c,
	 * downloadUrl and localStrFile.
	 */
	public void init() {
		try {
			URL url;
			url = new URL(downloadUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			fileSize = connection.getContentLength();
			File file = new File(localStrFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			if (fileSize > 0) {
				accessFile.setLength(fileSize);
				accessFile.close();
				connection.disconnect();
			} else {
				Toast.makeText(c, "暂时无法获取文件", 2000).show();
				accessFile.close();
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read by the polling loop in onStart; onStart sets it true, and the download thread sets it
	 * false when it finishes or fails.
	 */
	private boolean is_end = false;
}
