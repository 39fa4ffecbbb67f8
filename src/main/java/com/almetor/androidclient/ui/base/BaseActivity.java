/*
 * Common base for the app's screens: it fixes the creation order, keeps a static context for
 * toasts, registers each instance with AppManager and offers animated start and finish helpers.
 * onCreate removes the title bar, records the activity as current, registers it and prepares the
 * inflater. It then calls the subclass hooks setContentView, initWidget and getData in that order,
 * so initWidget can look up views and getData can fill them. onDestroy hands the instance to
 * AppManager.finishActivity.
 */
package com.almetor.androidclient.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.service.ConnectionBroadcast;
import com.almetor.androidclient.ui.view.ExpandAnimation;
import com.privirix.master.T;

public abstract class BaseActivity extends Activity implements View.OnClickListener,RequestListener<BaseEntity>,ConnectionBroadcast.OnConnectionChangeListener {
	
	/**
	 * Static, so it holds whichever activity last ran onCreate; the toast helpers below show their
	 * messages through it.
	 */
	public static Context c;
	public static final int TITLE_LEFT = 0xff01,TITLE_RIGHT=0xff02,TITLE_TEXT=0xff03,TITLE_PROG=0xff04,TITLE_T_TXT=0xff05;
	protected LayoutInflater inflater;
	public Button leftBtn,rightBtn;
	public TextView titleTxt,tipsTxt;
	public MasterApplication app;
	public Animation anim;
	private RelativeLayout tipsLayout;
	private ExpandAnimation startAnim,stopAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CurrentActivityContext.getInstance().setCurrentContext(this);
		AppManager.getAppManager().addActivity(this);
		init();
		setContentView();
		c = this;
		initWidget();
		getData();
	}

	/** 带动画的startActivity */
	public void animStartActivity(Intent i) {
		startActivity(i);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}
	
	/** 带动画的 双向 startActivity */
	public void animStartActivityForResult(Intent i,int req) {
		startActivityForResult(i, req);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/** 带动画的finish */
	public void animFinish() {
		// Closes the application's loading dialog first, then finishes and plays the roll_down
		// exit animation.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		finish();
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	/** 隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on touches that reach the activity itself. Any failure is
		// swallowed, such as a null getCurrentFocus() when no view has focus, so the event still
		// goes to super.
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean ae = inputMethodManager.isActive();
			if (ae) {
				InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}
	
	/** 错误 */
	public void serverError() {
		T.s(c, "连接失败, 请稍后再试");
	}
	
	/** 无网 */
	public void notnet(){
		T.s(c,R.string.notnet);
	}
	
	/** 服务器获取数据失败 */
	public void getDataError() {
		T.s(c, "获取数据失败, 请稍后重试");
	}
	
	/** 服务器获取数据失败 */
	public void getDataError(String txt) {
		T.s(c, txt);
	}
	
	private void init() {
		c = this;
		inflater = LayoutInflater.from(this);
	}

	public void initEditTextErrorAnim(){
		// Loads the shake animation once and reuses it on later calls.
		if(anim==null){
			anim=AnimationUtils.loadAnimation(c, R.anim.shake);
		}
	}
	
	public abstract void initWidget();

	public abstract void getData();

	public abstract void setContentView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Counterpart of the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	
}
