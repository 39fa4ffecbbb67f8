/*
 * Background service tied to call logging and contact loading. On creation it registers itself as
 * the call-log delegate with the imported MasterApplication singleton, raises the isloadfriend
 * flag, and starts both a local data load and a contact-fetching thread. On destruction it clears
 * the flag and the delegate. Call events arrive through callout and incoming, and each one becomes
 * a single AddCallLog entry.
 */
package com.almetor.androidclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.almetor.androidclient.util.AddCallLogUtil;
import com.almetor.androidclient.util.BroadcastUtil;
import com.almetor.androidclient.util.GetNewContactsRunnable;
import com.almetor.androidclient.util.LoadDataUtil;
import com.privirix.delegate.ICallLogStateDelegate;
import com.privirix.master.MasterApplication;

import java.util.Timer;
import java.util.TimerTask;

public class MyAppService extends Service implements ICallLogStateDelegate {
    private Thread thread;
    private Timer timer;
    // 广播工具类
    private BroadcastUtil bcutil;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("test", "MyAppService-->>onCreate()");
        // 注册通话记录回调
        MasterApplication.getInstanse().setCallDelegate(this);

        // 加载本地好友
        com.almetor.androidclient.MasterApplication.isloadfriend = true;
        // The isloadfriend flag above is set on the app's own MasterApplication, spelled out in
        // full because the imported class shares the same simple name.
        new LoadDataUtil(this).load(1);
        thread = new Thread(new GetNewContactsRunnable(this));
        thread.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.almetor.androidclient.MasterApplication.isloadfriend = false;
        // 注销通话记录回调
        MasterApplication.getInstanse().setCallDelegate(null);
        if (task != null) {
            task.cancel();
        }
        Log.i("broadcastutil", "注销SErvice");
        
    }

    @Override
    public void callout(String itelNumber, String date, int minute, int second) {
        Log.i("test", "callout   " + itelNumber + " itelNumber " +minute+ " minute "+second);
        // Outgoing calls are logged with type 1 and the last flag always true, while incoming
        // calls below use type 2 and pass next through unchanged.
        new AddCallLogUtil(getApplicationContext()).AddCallLog(itelNumber, 1, date, minute, second, true);
    }

    @Override
    public void incoming(String itelNumber, String dat, int minute, int second, boolean next) {
        Log.i("test", "incoming   " + itelNumber+ " itelNumber "  +minute+ " minute "+second);
        new AddCallLogUtil(getApplicationContext()).AddCallLog(itelNumber, 2, dat, minute, second, next);
    }

    private TimerTask task;
}
