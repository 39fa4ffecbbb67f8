/*
 * Builds Universal Image Loader display options and picks the placeholder drawables and caching by
 * which constructor is called. It also supplies a load listener that fades each image in only the
 * first time its URI finishes loading. Callers pass `options` and `animateFirstListener` to the
 * loader themselves. Each instance holds its own options and its own listener.
 */
package com.almetor.androidclient.util.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.almetor.androidclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageManager {
	 /**
	  * Each ImageManager gets its own listener, so the record of which URIs have already faded in
	  * is kept per manager, not shared across managers.
	  */
	 public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 public DisplayImageOptions options;
	 public ImageManager(){
		 if(options==null){
			 // Default overload: one drawable covers loading, empty URI and failure. Corners are
			 // rounded with radius 20, and images are cached on disc but not in memory.
			 options = new DisplayImageOptions.Builder()
			        .showImageOnLoading(R.drawable.icon_default_img)          // 设置图片在下载期间显示的图片
			        .showImageForEmptyUri(R.drawable.icon_default_img)  // 设置图片Uri为空或是错误的时候显示的图片
			        .showImageOnFail(R.drawable.icon_default_img)      // 设置图片加载或解码过程中发生错误显示的图片     
			        .resetViewBeforeLoading(false)
			        .cacheOnDisc(true)
					 .displayer(new RoundedBitmapDisplayer(20))
			        .build();
		}
	 }

	 /*广告图*/
	 public ImageManager(int ii){
		 if(options==null){
			 // Ad-image overload: the int argument is never read and only selects this set of
			 // options, which uses its own placeholder and caches in memory only.
			 options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.guanggao)          // 设置图片在下载期间显示的图片
	        .showImageForEmptyUri(R.drawable.guanggao)  // 设置图片Uri为空或是错误的时候显示的图片
	        .showImageOnFail(R.drawable.guanggao)      // 设置图片加载或解码过程中发生错误显示的图片     
	        .cacheInMemory(true)
	        .build();
		}
	 }
	 
	 public ImageManager(String ii){
		 if(options==null){
			 // The String argument is never read and only selects this overload, which caches both
			 // in memory and on disc.
			 options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.de_icon)          // 设置图片在下载期间显示的图片
	        .showImageForEmptyUri(R.drawable.de_icon)  // 设置图片Uri为空或是错误的时候显示的图片
	        .showImageOnFail(R.drawable.de_icon)      // 设置图片加载或解码过程中发生错误显示的图片     
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
	        .build();
		}
	 }
	 
	 /**
	  * A non-static inner class, so it can only be created through an ImageManager instance, as
	  * the field above does.
	  */
	 public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			/**
			 * Holds every URI that has faded in once. The list is wrapped by synchronizedList, so
			 * each single contains or add call runs under the list's lock.
			 */
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Example: the first completion for URI "a" runs a 500 ms fade and records
					// "a", and later completions for "a" show with no animation. A null bitmap
					// skips both steps, so a failed load leaves the URI unrecorded.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		}
}
