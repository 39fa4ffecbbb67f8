/*
 * Shows a two-image guide selected by the "type" extra: 0 is for the main screen and 1 for the
 * More screen. The first tap swaps in the second image and sets pagetype to 1. The second tap
 * records in shared preferences that the guide was seen, then opens the matching screen.
 */
package com.almetor.androidclient.ui.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.ui.more.MoreActivity;

//测试是否已经运行过APP
public class ImageActicity extends BaseActivity{
	int type;
	int pagetype=0;//默认界面
	@Override
	public void onClick(View arg0) {
		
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
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_image);
		type=getIntent().getIntExtra("type",0);
		final ImageView iv=(ImageView) findViewById(R.id.lin);
		// For type 0, the first image comes from the layout; type 1 replaces it with more_img2.
		if(type==1){//更多页的引导图
			iv.setBackgroundResource(R.drawable.more_img2);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(type==0){
					if(pagetype==0){
						iv.setBackgroundResource(R.drawable.main_img2);
						pagetype=1;
					}else{
						// Disabling clicks stops a third tap from writing the flag and starting
						// the next screen again.
						iv.setClickable(false);
						SharedPreferences spf=getSharedPreferences("mainisstart",3);
						SharedPreferences.Editor editor=spf.edit();
						// Stores 1 under "type" in "mainisstart"; the More flow writes the same
						// key to "moreisstart".
						editor.putInt("type", 1);
						editor.commit();
						AppManager.getAppManager().finishActivity();
						Intent intent=new Intent(ImageActicity.this,MainTabActivity.class);
						startActivity(intent);
					}
				}else{
					if(pagetype==0){
						iv.setBackgroundResource(R.drawable.more_img1);
						pagetype=1;
					}else{
						iv.setClickable(false);
						SharedPreferences spf=getSharedPreferences("moreisstart",3);
						SharedPreferences.Editor editor=spf.edit();
						editor.putInt("type", 1);
						editor.commit();
						AppManager.getAppManager().finishActivity();
						Intent intent=new Intent(ImageActicity.this,MoreActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void initWidget() {
		
	}
	@Override
	public void getData() {
		
	}
}
