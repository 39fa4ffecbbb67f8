/*
 * Base for tab screens that mirrors BaseActivity on top of TabActivity. onCreate removes the title
 * bar, records the current context, sets the content, registers with AppManager and then calls
 * initWidget and getData, and onDestroy hands the instance to AppManager.finishActivity. Unlike
 * BaseActivity it keeps no static context, and it sets the content before registering.
 */
package com.almetor.androidclient.ui.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

public abstract class BaseTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CurrentActivityContext.getInstance().setCurrentContext(this);
		setContentView();
		AppManager.getAppManager().addActivity(this);
		initWidget();
		getData();
	}
	
	/** 隐藏键盘 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same keyboard hiding as BaseActivity; exceptions, for example from a null focused view,
		// are ignored so the event still reaches super.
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
	
	public abstract void setContentView();
	public abstract void initWidget();
	public abstract void getData();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);	
	}
}
