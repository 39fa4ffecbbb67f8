package com.privirix.master;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class DialogActivity extends BaseActivity{

	private TextView contentTxt,confirmTxt,cancelTxt;
	private String action=null;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.dialog_cancel_txt){
			// On the timeout dialog, cancel only closes. For any other action it also broadcasts
			// logout.
			if(!action.equals(Config.ACTION_TIME_OUT)){
				Intent loginoutIntent = new Intent(Config.ACTION_LOGINOUT);
				sendBroadcast(loginoutIntent);
			}
			AnimFinish();
		}else if(v.getId()==R.id.dialog_confirm_txt){
			// On the timeout dialog, confirm dials the "phone" extra through the system CALL
			// intent. Otherwise it requests a new login.
			if(action.equals(Config.ACTION_TIME_OUT)){
				String phone = getIntent().getStringExtra("phone");
				// 跳转SIM 卡
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}else{
				Intent loginoutIntent = new Intent(Config.ACTION_RE_LOGIN);
				sendBroadcast(loginoutIntent);
			}
			AnimFinish();
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_dialog);
	}


	@Override
	public void initWidget() {
		// Every later branch compares against the launching intent's action. For actions other
		// than timeout, the layout's default texts stay.
		action=getIntent().getAction();
		findViewById(R.id.dialog_cancel_txt).setOnClickListener(this);
		findViewById(R.id.dialog_confirm_txt).setOnClickListener(this);
		contentTxt=(TextView) findViewById(R.id.dialog_message_txt);
		cancelTxt=(TextView) findViewById(R.id.dialog_cancel_txt);
		confirmTxt=(TextView) findViewById(R.id.dialog_confirm_txt);
		
		if(action.equals(Config.ACTION_TIME_OUT)){
			contentTxt.setText("你拨打的用户暂时无人接听，是否转SIM卡拨出？");
			cancelTxt.setText("取消");
			confirmTxt.setText("确定");
		}
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always broadcasts logout, even on the timeout dialog, where the cancel button would
		// not.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent loginoutIntent = new Intent(Config.ACTION_LOGINOUT);
			sendBroadcast(loginoutIntent);
			AnimFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
