package com.almetor.androidclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privirix.master.LoadImage;

public class LoadImageUtil {

	/** Blocking GET of an image; null on failure. Call off the main thread. */
	public static Bitmap getImageGet(String url) {
		return new LoadImage(null, -1).load(url);
	}

	/** Loads url (http or file://) into the view; the placeholder shows while loading, when empty or on failure. */
	public void loadImgNew(Context context, ImageView imageView, String url, Drawable placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
