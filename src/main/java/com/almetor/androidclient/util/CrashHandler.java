/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it writes a
 * report file with app version, Build fields, the cause chain, messages and stack frames, runs a
 * notice through T.s on a pool thread, then kills the process. Reports go to iTel/crash under
 * external storage when it is mounted. mFileName and mOutFile are shared between the report steps:
 * the name is set first, the stream is opened by the first writeMsg and closed once the report is
 * done.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.privirix.master.Config;
import com.privirix.master.T;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * 
 * <p>
 * 描述：日志类，崩溃时将错误写入到文件
 * </p>
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static CrashHandler INSTANCE;

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (INSTANCE == null)
			INSTANCE = new CrashHandler();
		return INSTANCE;
	}

	private Context mContext;

	/**
	 * Must run with a Context before any crash, since the report and the notice both use mContext.
	 * The previous default handler is kept so it can still be called.
	 */
	public void init(Context ctx) {
		mContext = ctx;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// handleException returns false only for a null exception, so the previous handler is
		// called only in that case.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}

		try {
			// The 2000 ms pause lets the pool-thread task started in handleException run before
			// the process is killed.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			Log.w(TAG, "handleException --- ex==null");
			return false;
		}
		// 提示用户程序即将退出
		ThreadPool.executeTask(new BaseTask("CrashHandler_handleException()") {
			@Override
			public void onStart() {
				// Prepares a Looper on the pool thread before calling T.s, then loops, so the
				// thread keeps handling messages until the process is killed.
				Looper.prepare();
				Config.background_can_reconnection=false;
				T.s(
						mContext,
						"很抱歉, 由于您的一些不当操作, 程序即将退出. 建议您重新登录, 再使用,谢谢您的支持。");
				Looper.loop();
			}
		});
		Time t = new Time("GMT+8");
		t.setToNow(); // 取得系统时间。
		// Time.month counts from 0, hence the +1, and the parts pack into a yyyymmdd integer. The
		// time packs as hhmmss, so 9:05:07 becomes 90507 with no leading zero.
		int date = t.year * 10000 + (t.month + 1) * 100 + t.monthDay;
		int time = t.hour * 10000 + t.minute * 100 + t.second;

		// Must be set before the writes below, because writeMsg builds the file path from it when
		// it first opens the stream.
		mFileName = "crash-" + date + "-" + time + ".cr";

		collectCrashDeviceInfo(mContext);
		saveCrashInfoToFile(ex);

		try {
			// Closing and clearing the stream means any later report opens a new file named from
			// the new mFileName.
			if (mOutFile != null) {
				mOutFile.close();
				mOutFile = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "保存错误报告文件 :" + mFileName);
		return true;
	}

	String mFileName;

	private String getSDPath() {
		String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();

		}
		// Null when external storage is not mounted.
		return sdDir;
	}


	public void writeMsg(String message) {
		Log.e(TAG, "错误信息：" + message.toString());
		// The stream is opened on the first call of a report; without external storage the bare
		// file name is used as the path. If opening fails, messages still reach the log but not
		// the file.
		if (mOutFile == null) {
			try {
				String fileDir = getSDPath();
				if (fileDir != null) {
					fileDir = fileDir + CRASH_SUB_DIR;
					tryCreateDir(fileDir);
				}
				String fName = null;
				if (fileDir == null)
					fName = mFileName;
				else
					fName = fileDir + File.separator + mFileName;
				mOutFile = new FileOutputStream(new File(fName));
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "创建文件失败：" + e.getMessage());
			}
		}
		if (mOutFile != null) {
			try {
				// Each message becomes one CRLF-terminated line, encoded with the platform default
				// charset.
				byte[] bytes = (message + "\r\n").getBytes();
				mOutFile.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "写文件失败：" + e.getMessage());
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 */
	private void saveCrashInfoToFile(Throwable ex) {
		// Causes are written first, numbered from 1, then the localized and plain messages, then
		// the top-level stack frames numbered from 0.
		Throwable cause = ex.getCause();
		int iCount = 0;
		while (cause != null) {
			iCount++;
			writeMsg("getCause:" + iCount + "\t" + cause.toString());
			cause = cause.getCause();
		}

		String msg = ex.getLocalizedMessage();
		if (msg != null)
			writeMsg("EXEPTION:" + msg);

		msg = ex.getMessage();
		if (msg != null)
			writeMsg("getMessage:" + msg);
		StackTraceElement[] e = ex.getStackTrace();
		if (e != null) {
			for (int i = 0; i < e.length; i++) {
				writeMsg("getStackTrace:" + i + "\t" + e[i].toString());
			}
		}
	}

	public void collectCrashDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				writeMsg(VERSION_NAME
						+ (pi.versionName == null ? "not set" : pi.versionName));
				writeMsg(VERSION_CODE + pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Error while collect package info", e);
		}

		// Build's fields are static, so get(null) reads them. Name and value are joined with no
		// separator: a field MODEL with value X is written as "MODELX".
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				writeMsg(field.getName() + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "Error while collect crash info", e);
			}
		}
	}

	private static final String VERSION_NAME = "versionName:";
	private static final String VERSION_CODE = "versionCode:";
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private static final String CRASH_SUB_DIR = "/iTel/crash";
	FileOutputStream mOutFile;

	/**
	 * Returns true when the directory already exists or mkdirs creates it, and false for an empty
	 * path or when creation fails.
	 */
	public boolean tryCreateDir(String destDirPath) {
		if (TextUtils.isEmpty(destDirPath))
			return false;

		boolean isSucess = false;
		try {
			File destDir = new File(destDirPath);
			if (!destDir.exists()) {
				if (destDir.mkdirs()) {
					Log.i("woodge", "创建目录成功：" + destDirPath);
					isSucess = true;
				} else
					Log.i("woodge", "创建目录失败：" + destDirPath);
			} else {
				Log.i("woodge", "目录已经存在：" + destDirPath);
				isSucess = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucess;
	}

}
