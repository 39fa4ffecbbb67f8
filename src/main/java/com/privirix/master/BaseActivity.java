/*
 * Base screen for activities: onCreate drops the window title, sets up the context and inflater,
 * then calls the subclass hooks setContentView, initWidget and getData in that order. initTitle
 * wires the shared title-bar views, and AnimStart and AnimFinish pair navigation with fixed
 * transition animations. Click events from the title buttons go to the subclass's onClick.
 */
package com.privirix.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    public Button leftBtn;
    public Button rightBtn;
    public TextView titleTxt;
    public Context c;
    protected LayoutInflater inflater;

    
    //Title bar 参数
    public final static int TITLE_LEFT = 0xff01;
    public final static int TITLE_RIGHT = 0xff02;
    public final static int TITLE_TEXT = 0xff03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, because Android rejects window features requested
        // after the content view exists, which is why it precedes the setContentView hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before the subclass hooks so c and inflater are ready when they inflate layouts.
        init();
        setContentView();
        initWidget();
        getData(savedInstanceState);
    }
    
    public void AnimFinish(){
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    public void AnimStart(Intent i){
        startActivity(i);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }
    
    /**
     * 导航栏方法
     * @param l 为bus值，都放在BaseActivity中。详细如下： 
     * <li>TITLE_LEFT</li>
     * <li>TITLE_RIGHT</li>
     * <li>TITLE_TEXT</li>
     */
    public void initTitle(int... l) {
        // Looks views up in the current layout, so call it after setContentView; values other than
        // the three constants are skipped, and a repeated constant simply repeats the lookup.
        for (int i = 0; i < l.length; i++) {
            switch (l[i]) {
                case BaseActivity.TITLE_LEFT:
                    leftBtn = (Button) findViewById(R.id.title_left_btn);
                    leftBtn.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.ic_back),
                            null, null, null);
                    leftBtn.setOnClickListener(this);
                    leftBtn.setVisibility(View.VISIBLE);
                    break;

                case BaseActivity.TITLE_RIGHT:
                    rightBtn = (Button) findViewById(R.id.title_right_btn);
                    rightBtn.setOnClickListener(this);
                    rightBtn.setVisibility(View.VISIBLE);
                    break;

                case BaseActivity.TITLE_TEXT:
                    titleTxt = (TextView) findViewById(R.id.title_text);
                    break;
            }
        }
    }

    /**
     * 初始化上下文与布局填充器
     */
    private void init() {
        c = this;
        inflater = LayoutInflater.from(this);
    }

    /**
     * 设置加载布局
     */
    public abstract void setContentView();

    /**
     * 初始化控件
     */
    public abstract void initWidget();

    /**
     * 获取数据
     */
    public abstract void getData(Bundle savedInstanceState);
}
