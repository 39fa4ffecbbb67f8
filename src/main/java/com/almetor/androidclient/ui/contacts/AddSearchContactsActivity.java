package com.almetor.androidclient.ui.contacts;

import android.content.Intent;
import android.view.View;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;

/** Chooses between adding an iTel user and adding from the phone book. */
public class AddSearchContactsActivity extends BaseActivity {

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addsearchselect);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.add_itel).setOnClickListener(this);
		findViewById(R.id.add_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.add_itel:
			animStartActivity(new Intent(c, AddContactsItelActivity.class));
			break;
		case R.id.add_phone:
			animStartActivity(new Intent(c, AddContactsCommunicationActivity.class));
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
