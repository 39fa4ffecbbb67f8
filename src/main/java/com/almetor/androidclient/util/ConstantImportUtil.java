/*
 * Imports the phone's contacts through AddPoneItelUtil behind a modal loading dialog. On
 * completion it records the import in the constantisload preferences, sets Constant.ISLOADOVER,
 * broadcasts the contasts action and can notify a caller's Handler. A prompt lets the user import
 * or skip, storing the choice under ISADDCONTACTS. Either way the version check runs afterwards:
 * directly on skip, after the import on accept. The loading dialog is kept in a field so only one
 * is shown at a time.
 */
package com.almetor.androidclient.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.VersionBean;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;

import java.io.IOException;

public class ConstantImportUtil {
	private Context activity;
	private Dialog dialog;

	public ConstantImportUtil(Context contex) {
		this.activity = contex;
	}

	/**
	 * Runs the same import without a dialog or preference write; on completion it only broadcasts
	 * and sets ISLOADOVER.
	 */
	public void impor(Handler myHandler) {
		Handler newsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only message code 123456789 is acted on; any other what value is ignored.
				case 123456789:
					// 加载联系人完成后发送广播
					Log.i("test", "匹配完成");
					Intent intent = new Intent();
					intent.setAction("com.almetor.androidclient.contasts");
					activity.sendBroadcast(intent);
					Constant.ISLOADOVER = true;
					break;
				}
			}
		};
		AddPoneItelUtil addPone = new AddPoneItelUtil(activity);
		addPone.add(newsHandler);

	}

	private void init() {
		// 检查当前版本是否要更新
		version();

	}

	public void showStartContentDiolog() {
		// 显示导入通信录对话框
		final DialogUtil dialog = new DialogUtil.Builder(activity)
				.setMessage("是否导入手机通信录？").setTitle("清空记录")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Declining still records the choice and goes straight to the version
						// check, since no import will trigger it.
						SharedPreferences spf = activity.getSharedPreferences(
								"ISADDCONTACTS", Context.MODE_PRIVATE);
						android.content.SharedPreferences.Editor edtFirst = spf
								.edit();
						edtFirst.putBoolean("ISADDCONTACTS", false);
						edtFirst.commit();
						init();

					}
				})
				.setPositiveButton("导入", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SharedPreferences spf = activity.getSharedPreferences(
								"ISADDCONTACTS", Context.MODE_PRIVATE);

						android.content.SharedPreferences.Editor edt = spf
								.edit();
						edt.putBoolean("ISADDCONTACTS", true);
						edt.commit();

						// Type 0 makes the import's completion handler run the version check, so
						// accepting and declining both end in init().
						importConstant(null, 0);

					}
				}).create();

		// Not cancelable, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * When WELCOMEISUPDATE is false, the check runs on a pool thread. Otherwise the version
	 * already held in MasterApplication.versionBean is shown at once, and nothing happens if it is
	 * null.
	 */
	private void version() {
		// 版本检测
		if (!MasterApplication.getInstanse().WELCOMEISUPDATE) {

			ThreadPool.executeTask(new BaseTask("loadversion") {

				@Override
				public void onStart() {
					try {
						VersionUtil vu = new VersionUtil(activity, null);
						vu.checkVersionNo(
								MainTabActivity.class.getSimpleName(), null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			});

		} else {
			VersionBean versionBean = MasterApplication.versionBean;
			if (versionBean != null) {
				VersionUtil vu = new VersionUtil(activity, null);
				vu.showDailog(versionBean.getUpdateUrl(),
						versionBean.getApkName(),
						versionBean.getUpdate_description(), null);
			}
		}
	}

	/**
	 * 
	 * 描述：导入通讯录
	 * 
	 * @param myHandler
	 *            导入完成后通知，可为null
	 * @param type
	 *            0 导入完成后检查版本
	 */
	public void importConstant(final Handler myHandler, final int type) {
		// 导入对话框
		showLoadDataDialogUtil(activity, "请稍后，正在导入通信录..", null);
		// Bound to the main looper, so the dialog and preference work run on the UI thread
		// whichever thread posts the completion message.
		Handler newsHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 123456789:
					closeLoadDataDialogUtil();
					// 将已加载标志位置为true
					SharedPreferences spf = activity.getSharedPreferences(
							"constantisload", Context.MODE_PRIVATE);

					android.content.SharedPreferences.Editor edtFirst = spf
							.edit();
					edtFirst.putBoolean("isload", true);
					edtFirst.commit();
					// The caller is notified with message 7654321 before the broadcast goes out.
					if (myHandler != null) {
						// 通知调用方加载完毕
						myHandler.sendEmptyMessage(7654321);
					}

					Constant.ISLOADOVER = true;
					Intent intent = new Intent();
					intent.setAction("com.almetor.androidclient.contasts");
					activity.sendBroadcast(intent);
					// Any type other than 0 finishes the import without a version check.
					if (type == 0) {
						// 版本检测
						ConstantImportUtil.this.init();
					}
					break;
				}
			}
		};
		AddPoneItelUtil addPone = new AddPoneItelUtil(activity);
		addPone.add(newsHandler);

	}

	private void showLoadDataDialogUtil(Context context, String content,
			BaseDao dao) {
		// A dialog still showing is dismissed first, so repeated calls leave a single dialog on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		dialog = new Dialog(context, R.style.MDialog_load);
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_loaddata, null);
		TextView tv = (TextView) view.findViewById(R.id.load_tv);
		tv.setText(content);
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	private void closeLoadDataDialogUtil() {
		// Does nothing if no dialog was created or it is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
