package com.privirix.master;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * @Description 通知的响应事件
 *
 */
public class NotifycationActivity extends BaseActivity {

	/**
	 * Shows only a text view; the other hooks do nothing.
	 */
	@Override
	public void setContentView() {
		TextView textView = new TextView(c);
		textView.setText("通知");
		setContentView(textView);
	}
	
	@Override
	public void getData(Bundle savedInstanceState) {
		
	}

	@Override
	public void initWidget() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
