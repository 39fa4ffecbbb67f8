/*
 * Saves a ResponseBean into the preferences file named by TAG_USER_INFO, reads it back, and erases
 * it. All three methods share that one file. keepLocal writes twelve keys, and read rebuilds a
 * bean only when the relayip key holds a non-empty string. clear removes every key, so read
 * returns null after clear.
 */
package com.privirix.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地持久化管理
 */

public class ResponserKeeper {
    /**登录用户信息SP名称**/
    public final static String TAG_USER_INFO = "icloud_phone_user";

    public static void keepLocal(Context c, ResponseBean info) {
        // A null bean writes nothing and leaves earlier stored values in place.
        if (info != null) {
            SharedPreferences pref = c.getSharedPreferences(TAG_USER_INFO,
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            // Android treats putString with a null value as remove, so a bean whose relayip is
            // null deletes that key and makes a later read return null.
            editor.putString("relayip", info.getRelayip());
            editor.putString("srcaccount", info.getSrcaccount());
            editor.putInt("type", info.getType());
            editor.putInt("relayport", info.getRelayport());
            editor.putInt("destssid", info.getDestssid());
            editor.putInt("peerInterPort", info.getPeerInterPort());
            editor.putInt("peerLocalPort", info.getPeerLocalPort());
            editor.putString("peerLocalIP", info.getPeerLocalIP());
            editor.putInt("srcssid", info.getSrcssid());
            editor.putInt("peerNATType", info.getPeerNATType());
            editor.putString("destaccount", info.getDestaccount());
           editor.putString("peerInterIP", info.getPeerInterIP());
            // commit writes synchronously and returns only after the preferences file is updated.
            editor.commit();
        }

    }

    /**
     * 清空
     *
     * @param c
     */
    public static void clear(Context c) {
        SharedPreferences pref = c.getSharedPreferences(TAG_USER_INFO,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 读取
     *
     * @param c
     * @return
     */
    public static ResponseBean read(Context c) {
        ResponseBean info = null;
        SharedPreferences pref = c.getSharedPreferences(TAG_USER_INFO,
                Context.MODE_APPEND);
        // relayip acts as the presence marker: if it is absent or empty, the method returns null
        // even when other keys exist, for example after saving a bean whose relayip was an empty
        // string.
        if (!TextUtils.isEmpty(pref.getString("relayip", ""))) {
            info = new ResponseBean();
        } else {
            return info;
        }

        info.setRelayip(pref.getString("relayip", ""));
        info.setSrcaccount(pref.getString("srcaccount", ""));
        info.setType(pref.getInt("type", 0));
        info.setRelayport(pref.getInt("relayport", 0));
        info.setDestssid(pref.getInt("destssid", 0));
        info.setPeerInterPort(pref.getInt("peerInterPort", 0));
        info.setPeerLocalPort(pref.getInt("peerLocalPort", 0));
        info.setPeerLocalIP(pref.getString("peerLocalIP", ""));
        info.setSrcssid(pref.getInt("srcssid", 0));
        info.setPeerNATType(pref.getInt("peerNATType", 0));
        info.setDestaccount(pref.getString("destaccount", ""));
        info.setPeerInterIP(pref.getString("peerInterIP", ""));
        return info;
    }

}
