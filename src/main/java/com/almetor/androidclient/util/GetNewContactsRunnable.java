/*
 * Polls the server for pending contact-application messages. run loops while
 * MasterApplication.isloadfriend stays true; while user info exists, it waits 20 seconds and then
 * posts the user's itel and session token to Constant.ISAPPLYMSG. The reply comes back in
 * onComplete, which sends its ret code in an isApplyMsg broadcast. The connection-change, begin
 * and no-network callbacks do nothing.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.content.Intent;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.service.ConnectionBroadcast;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.privirix.master.L;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewContactsRunnable implements Runnable,RequestListener<BaseEntity>,ConnectionBroadcast.OnConnectionChangeListener{   
    private Context context; 
    
    public GetNewContactsRunnable(Context context) {
        this.context = context;  
    }  
      
    @Override
    public void run() {
        // The loop ends only when isloadfriend is cleared elsewhere; an interrupt during the sleep
        // is printed and the loop goes on.
        while (MasterApplication.isloadfriend) {   
            if (UserInfoUtil.getUserInfo(this.context)!=null) {
              try {
                  Thread.sleep(20000);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
              // User info is checked again after the sleep, because the user may have logged out
              // during those 20 seconds.
              if (UserInfoUtil.getUserInfo(this.context) != null) {
                  // 传给服务器数据
                  JSONObject itel = new JSONObject();
                  try {
                      itel.put("itel", UserInfoUtil.getUserInfo(this.context).getItel());
                      itel.put("token", UserInfoUtil.getUserInfo(this.context).getSessiontoken());
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  // If building the JSON throws, the request is still sent with whatever fields
                  // were added before the error.
                  BaseDao dao= new BaseDao(this, null, context, itel);
                  dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.ISAPPLYMSG,
                          "post","true"});
              }
            }
        }
    }

    @Override
    public void onChange(String type) {
        
        
    }

    @Override
    public void onBegin() {
        
        
    }
    @Override
    public void onComplete(BaseEntity result) {
        if (result != null) {
            Intent intent = new Intent();
            intent.putExtra("ret", result.getRet());
            intent.setAction("isApplyMsg");
            // Receivers of isApplyMsg get only the ret extra; a null result is logged and nothing
            // is broadcast.
            context.sendBroadcast(intent);
        }else{
            L.i("网络出错！");
        }
        
        
         
    }

    @Override
    public void onNetworkNotConnection() {
        
        
    }
    

}
