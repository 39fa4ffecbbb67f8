/*
 * A small floating view placed through WindowManager that the user can drag, and that shows the
 * title, message, colours and background it is given. The caller must pass the window's
 * LayoutParams through setParams before any drag, since ACTION_MOVE writes their x and y and
 * pushes them with updateViewLayout. The text views and close button are held in static fields, so
 * the getters and setters act on the views of the most recently constructed instance. The close
 * button sends a broadcast and sets Config.is_custom_close. LaunchTask slides the window upward
 * and then puts it back where the last press started.
 */
package com.privirix.floatv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirix.master.Config;
import com.privirix.master.R;

import java.lang.reflect.Field;

/**
 * 浮动窗口小部件
 */
public class FloatWindowSmallView extends LinearLayout {
	
	/** 
	 * 记录小悬浮窗的宽度 
	 */  
	public static int windowViewWidth;
	/** 
	 * 记录小悬浮窗的高度 
	 */  
	public static int windowViewHeight;
	/** 
	 * 记录系统状态栏的高度 
	 */  
	private static int statusBarHeight;

	/** 
	 * 用于更新小悬浮窗的位置 
	 */  
	private WindowManager windowManager;
	/** 
	 * 小悬浮窗的参数 
	 */  
	private WindowManager.LayoutParams mParams;
	/** 
	 * 记录当前手指位置在屏幕上的横坐标值 
	 */  
	private float xInScreen;
	/** 
	 * 记录当前手指位置在屏幕上的纵坐标值 
	 */  
	private float yInScreen;
	/** 
	 * 记录手指按下时在屏幕上的横坐标的值 
	 */  
	private float xDownInScreen;
	/** 
	 * 记录手指按下时在屏幕上的纵坐标的值 
	 */  
	private float yDownInScreen; 
	/** 
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值 
	 */  
	private float xInView; 
	/** 
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值 
	 */  
	private float yInView;
	/** 
	 * 记录小悬浮窗当前是否处于按下状态 
	 */  
	private boolean isPressed;
	
	/** 
	 * 小悬浮窗的View 
	 */  
	private LinearLayout smallWindowLayout;
	/**
	 * Static, so it is shared by all instances and overwritten by each constructor.
	 */
	private static ImageButton floatCloseBtn;//关闭悬浮窗按钮
	private static TextView floatTitleTxt;//标题
	private static TextView floatMessageTxt;//通话信息
	
	/**
	 * Kept for resolving the warning and restore colours.
	 */
	private Context context;
	
	
	public TextView getFloatTitleTxt() {
		return floatTitleTxt;
	}


	public TextView getFloatMessageTxt() {
		return floatMessageTxt;
	}


	/**
	  * 设置标题
	  */
	public void setTitle(String title){
		if(floatTitleTxt!=null){
			floatTitleTxt.setText(title);
		}
	}
	
	/**
	  * 设置msg
	  */
	public void setMessage(String msg){
		if(floatMessageTxt!=null){
			floatMessageTxt.setText(msg);
		}
	}
	
	
	
	/**
	  * 标题显示为红色警告色
	  */
	public void titleErrorWarning() {
		// The null check makes these colour methods do nothing until a view has been constructed.
		if(floatTitleTxt!=null){
			floatTitleTxt.setTextColor(context.getResources().getColor(R.color.end_call_red_nor_color));
		}
	}
	
	/**
	  * 标题恢复为白色
	  */
	public void titleRestore() {
		if(floatTitleTxt!=null){
			floatTitleTxt.setTextColor(context.getResources().getColor(android.R.color.white));
		}
	}
	
	/**
	  * 信息显示为红色警告色
	  */
	public void messageErrorWarning() {
		if(floatMessageTxt!=null){
			floatMessageTxt.setTextColor(context.getResources().getColor(R.color.end_call_red_nor_color));
		}
	}
	
	/**
	  * 信息恢复为白色
	  */
	public void messageRestore() {
		if(floatMessageTxt!=null){
			floatMessageTxt.setTextColor(context.getResources().getColor(android.R.color.white));
		}
	}
	
	
	/**
	  * 设置黄色背景
	  */
	public void setYellowBg(){
		smallWindowLayout.setBackgroundResource(R.drawable.float_window_yellow_bg);
	}
	
	public void setGreenBg(){
		smallWindowLayout.setBackgroundResource(R.drawable.float_window_green_bg);
	}
	
	public void setRedBg(){
		smallWindowLayout.setBackgroundResource(R.drawable.float_window_red_bg);
	}
	
	public FloatWindowSmallView(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		LayoutInflater.from(context).inflate(R.layout.float_window_layout, this);
		smallWindowLayout = (LinearLayout) findViewById(R.id.float_layout);

		// Copied from float_layout's XML layout params, so it holds the declared value, which may
		// be a MATCH_PARENT or WRAP_CONTENT constant rather than pixels.
		windowViewWidth = smallWindowLayout.getLayoutParams().width;
		windowViewHeight = smallWindowLayout.getLayoutParams().height;
		
		floatTitleTxt = (TextView) findViewById(R.id.float_title_txt);//标题
		floatMessageTxt = (TextView) findViewById(R.id.float_message_txt);//通话信息
		floatCloseBtn = (ImageButton) findViewById(R.id.float_close_btn); //关闭悬浮窗按钮
		
		
		
		floatCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is left to whatever receives this action; the view does not detach
				// itself here.
				context.sendBroadcast(new Intent("com.privirix.remove.float"));
				
				Config.is_custom_close=true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every event, so the view receives the whole down, move and up
		// sequence.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPressed = true;
			// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Example: a raw y of 500 with a 50 px status bar is stored as 450.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// 手指移动的时候更新小悬浮窗的位置
			updateViewStatus();
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			isPressed = false;
			/// 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
			updateViewStatus();
			// Exact float equality means any movement between down and up, however small, counts
			// as a drag rather than a tap.
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				openBigWindow();
			}
			
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Keeps the finger at the same spot inside the view. For example, a finger at raw (300,
		// 500) with a 50 px bar, pressed at (20, 30) inside the view, gives x 280 and y 420.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	private void updateViewStatus() {
	}
	
	private void openBigWindow() {
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The height is cached in a static field; if the lookup fails it stays 0 and is tried
		// again on the next call.
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal status_bar_height resource id by reflection, then
				// converts it to pixels through this view's resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
	

	class LaunchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Steps y down by 10 every 8 ms until it is 0 or less, so y 25 goes to 15, 5, then -5.
			// Each step is applied to the window through publishProgress and onProgressUpdate.
			while (mParams.y > 0) {
				mParams.y = mParams.y - 10;
				publishProgress();
				try {
					Thread.sleep(8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			windowManager.updateViewLayout(FloatWindowSmallView.this, mParams);
		}

		@Override
		protected void onPostExecute(Void result) {
			updateViewStatus();
			// Puts the window back where the last press started, using the same offset formula as
			// a drag.
			mParams.x = (int) (xDownInScreen - xInView);
			mParams.y = (int) (yDownInScreen - yInView);
			windowManager.updateViewLayout(FloatWindowSmallView.this, mParams);
		}

	}
}
