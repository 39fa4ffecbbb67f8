/*
 * Bridges a push-request broadcast to a server call and reports the result in a second broadcast.
 * onReceive reads a PushRequestParams extra, packs its itel, pushtype, targetitel and isvid values
 * into name-value pairs and runs a BaseDao on the thread pool, with this receiver as its listener.
 * onComplete then broadcasts the receive action with a code and, for 200, the server time, using
 * the Context saved in onReceive, so it relies on onReceive having run first.
 */
package com.almetor.androidclient.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.privirix.entity.PushRequestParams;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver implements RequestListener<BaseEntity>{

    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
       // Stored because onComplete runs later, outside onReceive, and needs a Context for
       // sendBroadcast.
       mContext =  context ;
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)){
            if("com.privirix.push.request.send".equals(action)){
                //收到广播   发送数据到服务器 ，执行
                
                PushRequestParams params = (PushRequestParams) intent.getSerializableExtra("params");
                
                ArrayList<BasicNameValuePair> param = new  ArrayList<BasicNameValuePair>();
                param.add(new BasicNameValuePair("itel", params.getItel()));
                param.add(new BasicNameValuePair("pushtype", params.getPushtype()));
                param.add(new BasicNameValuePair("targetitel", params.getTargetitel()));
                // isvid is turned into text with String.valueOf, since every pair value is a
                // String.
                param.add(new BasicNameValuePair("isvid", String.valueOf(params.getIsvid())));
               
                BaseDao dao = new BaseDao(this,param,context,null);
                dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,Constant.PUTH,"get","false");
                
            }
        }
        
    }
    @Override
    public void onBegin() {
        
    }
    @Override
    public void onComplete(BaseEntity result) {
        if(result!=null){
            System.out.println("----------->"+result.getMessage());

            Intent i = new Intent("com.privirix.push.request.receive");
            // For 200 the time is read from data.datetime in the raw response; if that path is
            // missing, the JSONException is logged and the broadcast still goes out without code
            // or svrTime. Codes other than 200 and 408 produce a broadcast with no extras.
            if(result.getCode().equals("200")){
                try {
                    String time = new JSONObject(result.getMessage()).getJSONObject("data").getString("datetime");
                    i.putExtra("svrTime", time);
                    i.putExtra("code", "200");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else  if(result.getCode().equals("408")){
                i.putExtra("code", "408");
            }
            mContext.sendBroadcast(i);
        }
        
    }
    @Override
    public void onNetworkNotConnection() {
        
    }
  

}
