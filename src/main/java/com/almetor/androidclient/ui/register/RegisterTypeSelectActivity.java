package com.almetor.androidclient.ui.register;

import android.content.Intent;
import android.view.View;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;

/** Chooses a personal (type 0) or company (type 1) account before RegisterActivity. */
public class RegisterTypeSelectActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_registerselect);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.personal_register).setOnClickListener(this);
		findViewById(R.id.company_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.personal_register:
		case R.id.company_register:
			Intent intent = new Intent(c, RegisterActivity.class);
			intent.putExtra("type", v.getId() == R.id.company_register ? 1 : 0);
			animStartActivity(intent);
			break;
		}
	}

	@Override
	public void getData() {
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
	}

	@Override
	public void onChange(String type) {
	}
}
