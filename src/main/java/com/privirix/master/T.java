/*
 * Shows a long toast with a custom layout near the top of the screen, from either a string or a
 * string resource id. Both overloads share the static toast field. Each cancels the toast still
 * showing, inflates a new one from toast_background, puts the text into its content view and
 * stores it, so at most one toast from this class is visible at a time.
 */
package com.privirix.master;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Description:自定义Toast显示
 */
public class T {
	/**
	 * Holds the last toast shown so the next call can cancel it; only the two s overloads read or
	 * write it.
	 */
	static Toast toast;

	/**
	 * 显示内容，请首先保证content语言一致
	 * @param c
	 * @param content
	 */
	public static void s(Context c, String content){
		// A null string shows nothing and leaves the current toast on screen.
		if(content == null) return;
		if (toast != null) {
			toast.cancel();
		}
		toast = null;
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 得到LayoutInflater实例
        View toastRoot = inflater
                .inflate(R.layout.toast_background, null); // 引入toast_background布局
        
        toast = new Toast(c); // 创建Toast实例
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_LONG); // 设置显示时长
        TextView contentTv = (TextView) toastRoot.findViewById(R.id.content); // 得到Toast中显示文字的TextView
        contentTv.setText(content); // 设置需要显示的文字
        
        int paddingHor = DensityUtil.px2dip(c, 0);
        // The offsets passed to setGravity are what DensityUtil.px2dip returns for 0 (horizontal)
        // and 200 (vertical).
        int paddingVec = DensityUtil.px2dip(c, 200);
		toast.setGravity(Gravity.TOP, paddingHor, paddingVec); // 设置显示位置(参数一)，横向偏移(参数二)，纵向偏移(参数三)
		toast.show(); // 显示Toast
	}
	
	/**
	 * 显示内容，同上，请首先保证content在本地语言中存在
	 * @param c
	 * @param content
	 */
	public static void s(Context c, int content) {
		if (toast != null) {
			toast.cancel();
		}
		toast = null;
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 得到LayoutInflater实例
        View toastRoot = inflater
                .inflate(R.layout.toast_background, null); // 引入toast_background布局
        
        toast = new Toast(c); // 创建Toast实例
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_LONG); // 设置显示时长
        TextView contentTv = (TextView) toastRoot.findViewById(R.id.content); // 得到Toast中显示文字的TextView
        // Here content is a resource id, so setText(int) looks up the string in the current
        // resources.
        contentTv.setText(content); // 设置需要显示的文字
        
        int paddingHor = DensityUtil.px2dip(c, 0);
        int paddingVec = DensityUtil.px2dip(c, 200);
		toast.setGravity(Gravity.TOP, paddingHor, paddingVec); // 设置显示位置(参数一)，横向偏移(参数二)，纵向偏移(参数三)
		toast.show(); // 显示Toast
	}
}
