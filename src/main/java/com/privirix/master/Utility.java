/*
 * Reads device state: the active network's type name, whether any network is active, and the
 * default display's width in pixels.
 */
package com.privirix.master;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class Utility {
    /**
     * 获取当前网络类型
     *
     * @param c
     * @return 网络类型名称，无网络时为null
     */
    public static String NetType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that null is passed on
        // to the caller.
        return info != null ? info.getTypeName() : null;
    }

    /**
     * 是否有网络，用于确认，是否可以进行视频
     *
     * @param c
     * @return
     */
    public static boolean canVideo(Context c) {
        String network = NetType(c);
        // True for any active network, since only a null or empty type name gives false.
        return TextUtils.isEmpty(network) ? false : true;
    }

    /**
     * 屏幕宽度
     */
    public static int screenWidth(Activity c) {
        DisplayMetrics metric = new DisplayMetrics();
        // getMetrics fills the passed object in place; widthPixels then holds the display width.
        c.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        return width;
    }
}
