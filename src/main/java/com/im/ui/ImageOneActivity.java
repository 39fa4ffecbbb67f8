/*
 * Shows one image, whose URL comes from the "phoneurl" intent extra, in a zoomable PhotoView
 * loaded through LoadImageUtil. Tapping the photo closes the screen.
 */
package com.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.almetor.androidclient.R;
import com.almetor.androidclient.util.LoadImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageOneActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one);
		String phoneurl = getIntent().getStringExtra("phoneurl");
		PhotoView pw = (PhotoView) findViewById(R.id.iv_photo);
		LoadImageUtil loadImageUtil = new LoadImageUtil();
		loadImageUtil.loadImgNew(this, pw, phoneurl, null);
		// Any tap on the photo finishes the activity, returning to the previous screen.
		pw.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}
