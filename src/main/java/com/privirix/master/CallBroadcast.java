/*
 * Routes call-related broadcasts to CallService and screens incoming calls. An incoming-ring
 * broadcast first triggers a blacklist query. When that query completes, a blacklisted caller, or
 * a non-friend when strangers are disallowed, is refused with a message and the call state is
 * reset to IDLE; otherwise an incoming screen opens and the ringtone starts. Other actions are
 * forwarded to CallService under the same action name, and two static callbacks report music stops
 * and queried callee details.
 */
package com.privirix.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privirix.delegate.ICallback;
import com.message.build.MessageBuilderAPI;

public class CallBroadcast extends BroadcastReceiver {

    /**
     * Static, so a callback set by one screen is seen by every receiver instance until it is
     * replaced.
     */
    private static ICallback callback;
    private static ICallback calloutQueryUserinfoCallback;

    public static void setCallback(ICallback call) {
        callback = call;
    }
    
    public static void setCalloutQueryUserinfoCallback(ICallback calloutQueryUserinfoCallback) {
        CallBroadcast.calloutQueryUserinfoCallback = calloutQueryUserinfoCallback;
    }
    
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        
        // Built up front and started at the end of the else branch; when no action gets set,
        // CallService receives an empty action and ignores it.
        Intent itent = new Intent(context, CallService.class);
        // The playmusic broadcast does not ring yet: it only asks for the caller's blacklist
        // status, and the service is not started on this path.
        if (intent.getAction().equals("com.almetor.playmusic")) {
            Intent itentQuery = new Intent("com.privirix.querybacklist.start");
            itentQuery.putExtra("itel", Constant.incomingResponse.getDestaccount());
            context.sendBroadcast(itentQuery);
        } else {
            if (intent.getAction().equals("com.almetor.stopmusic")) {
                if (callback != null) {
                    callback.finish(null);
                }
                itent.setAction("com.almetor.stopmusic");
            } else if (intent.getAction().equals("com.almetor.stopmusic.callout")) {
                itent.setAction("com.almetor.stopmusic.callout");
            } else if (intent.getAction().equals("com.almetor.playmusic.callout")) {
                itent.setAction("com.almetor.playmusic.callout");
            } else if (intent.getAction().equals("com.almetor.play.p2pstart")) {
                itent.setAction("com.almetor.play.p2pstart");
            } else if (intent.getAction().equals("com.almetor.play.p2pstop")) {
                itent.setAction("com.almetor.play.p2pstop");
            }  else if (intent.getAction().equals("com.privirix.querybacklist.complete")) {
                // A blacklisted caller is refused before the stranger check, and the early return
                // skips starting the service, so no ringtone plays.
                boolean isBackList = intent.getBooleanExtra("is_blacklist", false);
                if(isBackList){
                    MessageBuilderAPI builder = new MessageBuilderAPI();
                    // The refusal is built in two steps, with the second wrapping the first
                    // together with the destination account, and each result is trimmed.
                    String msg = builder.trim(builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, Constant.incomingResponse.getDestaccount(), Constant.incomingResponse.getSrcaccount()));
                    msg = builder.trim(builder.buildRefuseMessageWithData(msg, Constant.incomingResponse.getDestaccount()));
                    MasterApplication.getInstanse().sendMessage(msg);
                    Constant.isCalling = false;
                    Constant.setSTATE(CallState.IDLE, "CallBroadcast》在黑名单中");
                    MasterApplication.getInstanse().setAction_number(null);
                    S.o("有黑名单来电, 拒绝操作");
                    return;
                }
                
                if(!Config.setting_enabale_stranger){
                    boolean isFriend = intent.getBooleanExtra("is_friend", false);
                    if(!isFriend){
                        S.o("陌生人，拒绝电话");
                        MessageBuilderAPI builder = new MessageBuilderAPI();
                        String msg = builder.trim(builder.buildRefuseMessage(Config.SESSION_HALT_FILED_ACTION_END, Constant.incomingResponse.getDestaccount(), Constant.incomingResponse.getSrcaccount()));
                        msg = builder.trim(builder.buildRefuseMessageWithData(msg, Constant.incomingResponse.getDestaccount()));
                        MasterApplication.getInstanse().sendMessage(msg);
                        Constant.isCalling = false;
                        Constant.setSTATE(CallState.IDLE, "CallBroadcast》开启了拒绝陌生人电话");
                        MasterApplication.getInstanse().setAction_number(null);
                        return;
                    }
                }
                
                Intent startIntent = null;
                // A locked screen gets a separate incoming activity from an unlocked one.
                if(ScreenUtil.isScreenLocked(context)){
                    startIntent = new Intent(context, IncomingScreenLockedActivity.class);
                }else{
                    startIntent  = new Intent(context, IncomingNewActivity.class);
                }
                // Needed because this starts an activity from a receiver context, which has no
                // task of its own.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
                Config.incoming_head_img = intent.getStringExtra("head_url");
                Config.incoming_user_name = intent.getStringExtra("user_name");
                // Only now is CallService told to play the ringtone, after the caller has passed
                // both checks.
                itent.setAction("com.almetor.playmusic");
            } else if (intent.getAction().equals("com.privirix.queryuser.complete")) {
                if (calloutQueryUserinfoCallback != null) {
                    // Joins the three extras with '@', so head url h, name n and phone p give
                    // "h@n@p"; a missing extra appears as "null".
                    calloutQueryUserinfoCallback.finish(intent.getStringExtra("head_url") + "@" + intent.getStringExtra("user_name") + "@" + intent.getStringExtra("phone"));
                }
            }
            context.startService(itent);
        }
    }

}
