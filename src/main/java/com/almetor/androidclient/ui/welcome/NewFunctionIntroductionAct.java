/*
 * Shows swipeable introduction pages in a ViewFlipper, one ImageView per drawable id from the
 * NewFunctionIntroductionListInfo singleton. Touches on the flipper go to a GestureDetector, whose
 * onFling turns pages. It keeps currentLayoutState as the page index and highlights one of three
 * dots. A left swipe on the last page saves an "isnew" flag and replaces this screen with
 * LoginActivity, while a right swipe on the first page shows a toast.
 */
package com.almetor.androidclient.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.almetor.androidclient.R;
import com.almetor.androidclient.ui.login.LoginActivity;

public class NewFunctionIntroductionAct extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener,View.OnClickListener{
	
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	/**
	 * A fling needs more than this many pixels of horizontal travel and more than
	 * FLING_MIN_VELOCITY pixels per second of horizontal speed.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 100;
	
	//radiogroup开始
	private String tag;
	RadioButton r1,r2,r3;
	private RadioGroup rbg;
	//radiogruop结束
	
	private int currentLayoutState;
	private int introductionListCount=0; // 数组长度
	private int[] introductionList=null;
	
	private Button btnCancle;
	
	private Intent intent;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_function_introduction_act);
		initUI();
	
	};
	
	private void initUI(){
		
		intent = new Intent().setClass(this, WelcomeActivity.class);
		
		r1=(RadioButton)findViewById(R.id.introduction_rb_1);
		r2=(RadioButton)findViewById(R.id.introduction_rb_2);
		r3=(RadioButton)findViewById(R.id.introduction_rb_3);
		viewFlipper = (ViewFlipper)findViewById(R.id.new_function_introduction_viewflipper_introduct);
		gestureDetector = new GestureDetector(this);
		viewFlipper.setOnTouchListener(this);
		currentLayoutState = 0; // 第一个layout
		// onDown returns false, so the touch listener does not consume ACTION_DOWN. Because the
		// flipper is long-clickable, it consumes that event itself, so the rest of the gesture
		// still arrives and a fling can be detected.
		viewFlipper.setLongClickable(true);
		
		introductionList = NewFunctionIntroductionListInfo.getIntroductionListInfo().getIntroductionList();
		introductionListCount = NewFunctionIntroductionListInfo.getIntroductionListInfo().getIntroductionCount();
		// Pages are added in array order, so flipper child i shows introductionList[i].
		for(int i=0;i<introductionListCount;i++){
			addFlipperItem(introductionList[i]);	
		}
		
		rbg=(RadioGroup)findViewById(R.id.new_function_introduction_rbg);
		setRadioButtonChecked(0);
	}
	
	/**
	 * Gives the dot at index checked the per background and the others nor. There are exactly
	 * three dots, so any index outside 0 to 2 leaves all of them unhighlighted.
	 */
	private void setRadioButtonChecked(int checked){

		
		if(checked==0){
			r1.setBackgroundResource(R.drawable.per);
			r2.setBackgroundResource(R.drawable.nor);
			r3.setBackgroundResource(R.drawable.nor);
		}
		else if(checked==1){
			r1.setBackgroundResource(R.drawable.nor);
			r2.setBackgroundResource(R.drawable.per);
			r3.setBackgroundResource(R.drawable.nor);
		}
		else if(checked==2){
			r1.setBackgroundResource(R.drawable.nor);
			r2.setBackgroundResource(R.drawable.nor);
			r3.setBackgroundResource(R.drawable.per);
		}else{
			r1.setBackgroundResource(R.drawable.nor);
			r2.setBackgroundResource(R.drawable.nor);
			r3.setBackgroundResource(R.drawable.nor);
		}
	}
	
	/*
	 * @ add All Pointer to RadioGroup
	 */
	private void addAllPointer(RadioGroup rbg,int count){
		for(int i=0;i<count;i++){
			addOnePointer(rbg,i);
		}
	}
	
	/*
	 * @ add One Pointer to RadioGroup
	 */
	private void addOnePointer(RadioGroup rbg,int tag){
		RadioButton rb=new RadioButton(this);
		rb.setHeight(25);
		rb.setWidth(25);
		rb.setId(tag);
		rb.setEnabled(false);
		rbg.addView(rb);
	}
	
	
	private void addFlipperItem(int layoutId){
		
		ImageView image = new ImageView(this);
		image.setBackgroundDrawable(getResources().getDrawable(layoutId));
		viewFlipper.addView(image, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	}
	

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 
	 * @param e1 第1个ACTION_DOWN MotionEvent  
	 *
	 * @param e2 最后一个ACTION_MOVE MotionEvent  
	 *
	 * @param velocityX X轴上的移动速度，像素/秒  
	 *
	 * @param velocityY Y轴上的移动速度，像素/秒  
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The finger must end more than 50 px left of where it started and move faster than 100
		// px/s horizontally. For example, going from x 400 to 300 at -800 px/s passes both checks.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			
			if(currentLayoutState<introductionListCount-1)
			{
				// Reached only before the last page, which with three pages means index 0 or 1.
				// The new page slides in from the right as the old one leaves to the left.
				viewFlipper.setInAnimation(inFromRightAnimation());
				viewFlipper.setOutAnimation(outToLeftAnimation());
				viewFlipper.showNext();
				currentLayoutState++;
				setRadioButtonChecked(currentLayoutState);
				viewFlipper.getChildCount();
			}
			else{
				
				// A further left fling on the last page records the introduction as seen. It then
				// opens login and finishes this activity, so back does not return here.
				SharedPreferences spfthe=getSharedPreferences("isnewxml", 2);
				SharedPreferences.Editor e=spfthe.edit();
				e.putBoolean("isnew", true);
				e.commit();
				
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			
			if(currentLayoutState>0)
			{
				// The previous page slides in from the left while the current one leaves to the
				// right.
				viewFlipper.setInAnimation(inFromLeftAnimation());
				viewFlipper.setOutAnimation(outToRightAnimation());
				viewFlipper.showPrevious(); // 用于在切换view的过程中显示上一个
				currentLayoutState--;
				setRadioButtonChecked(currentLayoutState);
			}
			else
			{
				Toast.makeText(this, "已是第一页", Toast.LENGTH_SHORT).show();
			}
		}
		
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returns the detector's result as whether the touch was consumed.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 下一页动画
	 * RELATIVE_TO_PARENT ：以ViewGroup自身为模板  
     * RELATIVE_TO_SELF ：以动态自身为模板  
	 */
	protected Animation inFromRightAnimation() {
		// Each page animation lasts 500 ms, accelerates, and moves only along x by one parent
		// width. This one starts one width to the right and ends in place.
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * 上一页动画
	 * RELATIVE_TO_PARENT ：以ViewGroup自身为模板  
     * RELATIVE_TO_SELF ：以动态自身为模板  
	 */
	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
	    );
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  1.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
		);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
@Override
public void onClick(View v) {
}

public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	return super.onKeyDown(keyCode, event);
}
	
}
