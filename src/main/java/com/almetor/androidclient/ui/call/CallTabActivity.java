/*
 * Hosts three tabs in a TabHost and drives them from a three-button RadioGroup: tab ONE runs
 * CallDialActivity with the caller's "itelnum" extra forwarded, TWO runs CallLogActivity and THREE
 * runs ContactsActivity. Checking a button hides the soft keyboard, switches to the matching tab
 * and repaints the background, top icon and text colour of all three buttons so that only the
 * chosen one looks focused. Touch listeners add a pressed background to buttons whose tab is not
 * current. The "item" extra chooses the starting button in initWidget, and onResume applies it
 * again and then removes it.
 */
package com.almetor.androidclient.ui.call;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.almetor.androidclient.R;
import com.almetor.androidclient.ui.base.BaseTabActivity;
import com.almetor.androidclient.ui.contacts.ContactsActivity;

public class CallTabActivity extends BaseTabActivity {
	/**
	 * Assigned in initWidget and read by the touch listeners and onCheckedChanged, so initWidget
	 * must run before either of them.
	 */
	private TabHost mHost;
	private RadioButton rbRecord, rbMgr, rbRegul;
	private RadioGroup radioGroup;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_tab_call);
	}

	@Override
	public void initWidget() {
		mHost = getTabHost();
		Intent intent = new Intent(this, CallDialActivity.class);
		// Passed on unchanged to the dial tab, and null when the caller set no such extra.
		String itelnum = getIntent().getStringExtra("itelnum");
		intent.putExtra("itelnum", itelnum);
		mHost.addTab(mHost
				.newTabSpec("ONE")
				.setIndicator("ONE")
				.setContent(
						intent));
		Intent intent2 = new Intent(this, CallLogActivity.class);
		mHost.addTab(mHost
				.newTabSpec("TWO")
				.setIndicator("TWO")
				.setContent(intent2));
		mHost.addTab(mHost
				.newTabSpec("THREE")
				.setIndicator("THREE")
				.setContent(new Intent(this, ContactsActivity.class)));
		// The listener is registered before the initial setChecked further down, so that selection
		// runs onCheckedChanged and switches the tab.
		radioGroup = (RadioGroup) findViewById(R.id.p_rg);
		radioGroup.setOnCheckedChangeListener(this);
		// Buttons are taken by position: children 0, 1 and 2 must be p_rb_1, p_rb_2 and p_rb_3 and
		// pair with tabs ONE, TWO and THREE, so reordering the layout breaks the mapping.
		rbRecord = (RadioButton) radioGroup.getChildAt(0);
		rbMgr = (RadioButton) radioGroup.getChildAt(1);
		rbRegul = (RadioButton) radioGroup.getChildAt(2);
		rbRecord.setText("\u62e8\u53f7\u76d8");
		rbMgr.setText("\u901a\u8bdd\u8bb0\u5f55");
		rbRegul.setText("\u901a\u4fe1\u5f55");
		// The default styling marks the first button as focused, which matches tab ONE because it
		// was added first.
		rbRecord.setBackgroundResource(R.drawable.home_btn_bg_focus);
		rbMgr.setBackgroundResource(R.drawable.home_btn_bg_normal);
		rbRegul.setBackgroundResource(R.drawable.home_btn_bg_normal);
		rbRecord.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.call_dial_focusl, 0, 0);
		rbMgr.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.call_log_normal, 0, 0);
		rbRegul.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.call_communicationlog_normal, 0, 0);
		// For example, item 1 checks the second child, which fires onCheckedChanged with p_rb_2
		// and shows tab TWO; any value outside 0–2 makes getChildAt return null.
		int item = getIntent().getIntExtra("item", 0);
		((RadioButton) radioGroup.getChildAt(item)).setChecked(true);
		setActionDown();
	}

	/**
	 * Gives each button a pressed background while a finger is down, but only when its tab is not
	 * the current one.
	 */
	private void setActionDown()

	{
		rbRecord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The current tab's button is skipped so that its focus background is not replaced
				// by the pressed or normal one.
				if (!mHost.getCurrentTabTag().equals("ONE")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rbRecord.setBackgroundResource(R.drawable.home_btn_bg_press);
					} else {
						// Every action other than down, including move and up, restores the normal
						// background; after an up the click checks the button and onCheckedChanged
						// paints it focused.
						rbRecord.setBackgroundResource(R.drawable.home_btn_bg_normal);
					}
				}
				// Returning false leaves the event unconsumed, so the RadioButton still handles it
				// and becomes checked on a click.
				return false;
			}
		});
		rbMgr.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mHost.getCurrentTabTag().equals("TWO")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rbMgr.setBackgroundResource(R.drawable.home_btn_bg_press);
					} else {
						rbMgr.setBackgroundResource(R.drawable.home_btn_bg_normal);
					}
				}

				return false;
			}
		});
		rbRegul.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mHost.getCurrentTabTag().equals("THREE")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						rbRegul.setBackgroundResource(R.drawable.home_btn_bg_press);
					} else {
						rbRegul.setBackgroundResource(R.drawable.home_btn_bg_normal);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void getData() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case repaints all three buttons, so the previously focused one is reset whichever
		// tab it was.
		switch (checkedId) {
		case R.id.p_rb_1:
			// The keyboard is hidden before the tab changes, for example when the dial tab's input
			// still has it open.
			closeinput();
			mHost.setCurrentTabByTag("ONE");
			rbRecord.setBackgroundResource(R.drawable.home_btn_bg_focus);
			rbMgr.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbRegul.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbRecord.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_dial_focusl, 0, 0);
			rbMgr.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_log_normal, 0, 0);
			rbRegul.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_communicationlog_normal, 0, 0);
			rbRecord.setTextColor(getResources().getColor(android.R.color.white));
			rbMgr.setTextColor(getResources().getColor(R.color.call_bay));
			rbRegul.setTextColor(getResources().getColor(R.color.call_bay));
			break;

		case R.id.p_rb_2:
			closeinput();
			if (mHost != null) {
				mHost.setCurrentTabByTag("TWO");
			}
			rbRecord.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbMgr.setBackgroundResource(R.drawable.home_btn_bg_focus);
			rbRegul.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbRecord.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_dial_normal, 0, 0);
			rbMgr.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_log_focus, 0, 0);
			rbRegul.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_communicationlog_normal, 0, 0);
			rbRecord.setTextColor(getResources().getColor(R.color.call_bay));
			rbMgr.setTextColor(getResources().getColor(android.R.color.white));
			rbRegul.setTextColor(getResources().getColor(R.color.call_bay));
			break;
		case R.id.p_rb_3:
			closeinput();
			mHost.setCurrentTabByTag("THREE");
			rbRecord.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbMgr.setBackgroundResource(R.drawable.home_btn_bg_normal);
			rbRegul.setBackgroundResource(R.drawable.home_btn_bg_focus);
			rbRecord.setTextColor(getResources().getColor(R.color.call_bay));
			rbRecord.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_dial_normal, 0, 0);
			rbMgr.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_log_normal, 0, 0);
			rbRegul.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.call_communicationlog_focus, 0, 0);
			rbRecord.setTextColor(getResources().getColor(R.color.call_bay));
			rbMgr.setTextColor(getResources().getColor(R.color.call_bay));
			rbRegul.setTextColor(getResources().getColor(android.R.color.white));
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -1 means the extra is absent, so a plain resume keeps the tab the user is on.
		int item = getIntent().getIntExtra("item", -1);
		if (item != -1)
			((RadioButton) radioGroup.getChildAt(item)).setChecked(true);
		// Removing the extra makes it apply once; later resumes with the same intent find -1.
		getIntent().removeExtra("item");
	}

	private void closeinput() {
		// 关闭软键盘
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any exception, such as getCurrentFocus returning null when no view has focus, is
			// swallowed, so switching tabs goes on even if the keyboard cannot be hidden.
			boolean isOpen = imm.isActive();
			if (isOpen) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

			}
		} catch (Exception e) {
		}
	}
}
