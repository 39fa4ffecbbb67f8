/*
 * Application subclass that, at process start, loads two native libraries, registers receivers for
 * connectivity changes and the per-minute time tick, configures the shared image loader and
 * installs an app-wide uncaught exception handler. It keeps the running instance and context in
 * static fields. It owns one loading dialog at a time, which showLoadDataDialogUtil shows and
 * closeLoadDataDialogUtil closes through the shared dialog field.
 */
package com.almetor.androidclient;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.frontia.FrontiaApplication;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.VersionBean;
import com.almetor.androidclient.service.ConnectionBroadcast;
import com.almetor.androidclient.util.BroadcastUtil;
import com.almetor.androidclient.util.MyExceptionHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class MasterApplication extends Application
{
	private ConnectionBroadcast cbrod;
	private BroadcastUtil bcutil;
	public int item=-1;
	public String targetItel="-1";
	public boolean WELCOMEISUPDATE;
	public String NEWVERSIONNUMBER;
	public MediaPlayer mediaPlayer;
	// Native media and messaging libraries
	static {
		// Runs when the class loads, before onCreate; if a library is missing this throws
		// UnsatisfiedLinkError and the application class cannot be created.
		System.loadLibrary("AVInterface");
		System.loadLibrary("msg_build");
	}



	private static MasterApplication instanse;
	public static Context c;

	public static VersionBean versionBean;
	public static boolean ISINITITEL;
	public static boolean ISMYAPPSERVICE;
	public static List<ContactUserInfo> LISTITELBLACK;
	@Override
	public void onCreate() {
		super.onCreate();
		instanse = this;
		initOnCreate();
		// Installed only after initOnCreate returns, so exceptions thrown during initialization
		// are not routed to this handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(getApplicationContext()));
	}

	public static boolean isloadfriend;
	private void initOnCreate(){
		FrontiaApplication.initFrontiaApplication(this);
		Log.e("html","MasterApplication--->>onCreate()");
		ISMYAPPSERVICE=false;
		cbrod=new ConnectionBroadcast();
		IntentFilter it = new IntentFilter();
		it.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(cbrod, it);
		WELCOMEISUPDATE=false;
		c=this;
		isloadfriend=true;
		start();
		initImageLoader(getApplicationContext());
	}
	private void start() 
	{		
		IntentFilter filter = new IntentFilter();
		// TIME_TICK is delivered only to receivers registered at runtime, which is why this uses
		// registerReceiver instead of the manifest.
		filter.addAction("android.intent.action.TIME_TICK");
		bcutil=new BroadcastUtil();
		registerReceiver(bcutil, filter);
	}

	public static void initImageLoader(Context context) {
		// Thread priority is NORM_PRIORITY - 2, that is 5 - 2 = 3; LIFO loads the most recently
		// requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static MasterApplication getInstanse(){
		if(instanse == null)
			instanse = new MasterApplication();
		return instanse;
	}


	@Override
	public void onTerminate() {
		super.onTerminate();

	}

	
	private Dialog dialog;


	public void showLoadDataDialogUtil(Context context, String str , final BaseDao dao){
		// Dismissing any dialog still showing keeps at most one loading dialog from this object on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		dialog = new Dialog(context,R.style.MDialog_load);
		// Not cancelable, so Back alone does not close it; the key listener below closes it and
		// also cancels dao.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The listener sees both the press and the release of Back; the isCancelled
					// check avoids cancelling dao twice, and returning false leaves the event
					// unconsumed.
					if(dao!=null){
						if(!dao.isCancelled()){
							dao.cancel(true);
						}
					}
					dialog.cancel();
				}
				return false;
			}
		});

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_loaddata, null);
		((TextView) contentView
				.findViewById(R.id.load_tv)).setText(str);

		dialog.addContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.show();

	}

	public void closeLoadDataDialogUtil(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}



}
