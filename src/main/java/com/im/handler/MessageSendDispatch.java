/*
 * Builds outgoing IM packets and hands them to the MessageManager singleton: login, logout, chat
 * messages, the offline-message request, marking a peer as read, and requesting the history with a
 * peer. Each packet comes from a builder's buildHeader and buildBody, is joined by merge and is
 * sent as a string. sendLogin stores the account in IMConfig before building, and
 * MessageReceiveDispatch.route calls sendGetoffTimeMessage when the login response arrives.
 * sendMessage also writes the message to the local database and tracks its delivery by seq.
 */
package com.im.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.im.IMConfig;
import com.im.builder.BuildLogin;
import com.im.builder.BuildLogout;
import com.im.builder.BuildMessage;
import com.im.builder.BuildMyItelMessageListMessage;
import com.im.builder.BuildOfftiomMessage;
import com.im.builder.BuildReanMessage;
import com.im.builder.HeartbeatTimerTask;
import com.im.db.MessageUserInfoDB;
import com.im.entity.MessageUserInfo;
import com.im.manager.MessageManager;
import com.im.onlisten.ChatListen;
import com.im.onlisten.MessageListen;

/**
 * IM发送消息中心
 */
public class MessageSendDispatch {

    private final static String TAG = "MessageSendDispatch";


    /**
     * 登录校验
     *
     * @param context
     * @param itel
     */
    public final static void sendLogin(Context context, String itel) {
        // An empty or null account is logged, and nothing is sent.
        if (TextUtils.isEmpty(itel)) {
            Log.d(TAG, "sendLogin->>itel is null");
            return;
        }

        Log.d(TAG, itel + " 账号登录");
        // The account is stored in IMConfig before the login packet is built.
        IMConfig.setItel(itel);
        // 开始登陆连接
        BuildLogin buildLogin = new BuildLogin(context);
        String messageContent = buildLogin.merge(buildLogin.buildHeader(), buildLogin.buildBody()).toString();
        // 发送
        MessageManager.getInstance().sendMessage(messageContent);
    }

    /**
     * 退出状态
     *
     * @param context
     */
    public final static void logout(Context context) {

        BuildLogout buildLogout = new BuildLogout(context);
        String logoutInfo = buildLogout.merge(buildLogout.buildHeader(), buildLogout.buildBody()).toString();
        // 发送
        MessageManager.getInstance().sendMessage(logoutInfo);
    }

    /**
     * 发送心跳
     *
     * @param messageListen
     */
    public final static void sendHeartbeat(MessageListen messageListen, Context context) {
        Log.d(TAG, "开始发送心跳");
        // Heartbeat sending is delegated to the HeartbeatTimerTask singleton, and shopHeartbeat
        // stops that same instance.
        HeartbeatTimerTask.getInstance().start(messageListen, context);
    }

    public final static void shopHeartbeat() {
        HeartbeatTimerTask.getInstance().stop();
    }

    /**
     * 发送消息
     * 离线时把消息记为发送失败存到本地，并在允许时重新连接 socket；
     * 在线时存到本地后发送，5 秒后仍未确认则记为发送失败
     */
    public final static void sendMessage(Context context, String content,
                                         String destItel, MessageUserInfo MessageUserInfo,
                                         final ChatListen chatListen, boolean isagain) {
        BuildMessage buildMessage = new BuildMessage(context);
        // Before this call, the record's seq is that of an earlier attempt, or 0 if there was
        // none. The record then takes a fresh seq from the builder.
        long shereseq = MessageUserInfo.getSeq();
        long seq = buildMessage.getSeqs();
        // 为本次发送取新的seq
        MessageUserInfo.setSeq(seq);
        boolean isopen = MessageManager.getInstance().isOpenSocket();
        // Offline path: the record is marked mesType 2, saved or updated, and the chat screen is
        // told. A reconnect starts only when IMConfig.ISOPENSOCKET is true.
        if (!isopen) {
            MessageUserInfo.setMesType(2);
            // A resend updates the existing row instead of adding a new one. With no earlier seq
            // the row is found by its time; otherwise it is found by the old seq. In both cases
            // the new seq is passed along.
            if (isagain) {
                if (shereseq == 0) {
                    MessageUserInfoDB.getInstance(context).setMSgTimeType(IMConfig.getItel(context),
                            MessageUserInfo.getTime(), 2, seq);//seq
                } else {
                    MessageUserInfoDB.getInstance(context).setMSsgType(IMConfig.getItel(context), seq, shereseq, 2);
                }

            } else {
                MessageUserInfoDB.getInstance(context).add(MessageUserInfo);
            }
           if (chatListen != null) {
                chatListen.onSendBack();
            }

            Log.e(TAG, "发送的消息时------》>> 当前用户已经离线 --  准备 重新连接");
            // 重新登录消息
            if(IMConfig.ISOPENSOCKET)
            {
                MessageManager.getInstance().initSocket(context, IMConfig.getItel(context));
            }else
            {
                Log.e(TAG, "发送的消息时-->> 用户正常退出");
            }


        } else {
            // Online path: the row is stored with its current mesType before the packet is sent,
            // so it exists when the five-second check below looks it up by seq.
            if (isagain) {
                if (shereseq == 0) {
                    MessageUserInfoDB.getInstance(context).setMSgTimeType(IMConfig.getItel(context),
                            MessageUserInfo.getTime(),
                            MessageUserInfo.getMesType(),
                            seq);//seq
                } else {
                    MessageUserInfoDB.getInstance(context).setMSsgType(IMConfig.getItel(context),
                            seq, shereseq
                            , MessageUserInfo.getMesType());
                }
            } else {

                MessageUserInfoDB.getInstance(context).add(MessageUserInfo);
            }


            // Handler() with no Looper binds to the calling thread's looper, so this method must
            // run on a thread that has one, such as the main thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // 5秒后检查服务器是否已确认该消息
                    boolean SendMsg = MessageUserInfoDB.getInstance(context).isSendOK(IMConfig.getItel(context), seq + "");
                    // After 5000 ms, if isSendOK still reports false for this seq, the row is set
                    // to mesType 2 and the chat screen redraws. A message confirmed in time is
                    // left as it is.
                    if (!SendMsg) {
                        // 标记为发送失败
                        MessageUserInfoDB.getInstance(context).setMSsgType(IMConfig.getItel(context), seq, 2);
                        if (chatListen != null) {
                            chatListen.onSendBack();
                        }
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 5000);

            String messageContent = buildMessage.merge(
                    buildMessage.buildHeader(),
                    buildMessage.buildBody(IMConfig.getItel(context), destItel, content)).toString();

            MessageManager.getInstance().sendMessage(messageContent);
        }


    }

    /**
     * 获取离线信息
     */
    public final static void sendGetoffTimeMessage(Context context) {
        BuildOfftiomMessage buildOfftiomMessage = new BuildOfftiomMessage(context);
        String messageContent = buildOfftiomMessage.merge(buildOfftiomMessage.buildHeader(), buildOfftiomMessage.buildBody()).toString();
        // 发送
        MessageManager.getInstance().sendMessage(messageContent);
    }

    /**
     * 改变目标账号状态
     */
    public final static void setDeAccountRead(Context context, String deaccount) {
        BuildReanMessage buildOfftiomMessage = new BuildReanMessage(context);
        String messageContent = buildOfftiomMessage.merge(buildOfftiomMessage.buildHeader(), buildOfftiomMessage.buildBody(deaccount)).toString();
        // 发送
        MessageManager.getInstance().sendMessage(messageContent);
    }

    /**
     * 拉取与对方的消息记录
     *
     * @param context
     * @param deaccount
     * @param start
     * @param limit
     */
    public final static void getMyItelMessageList(Context context, String deaccount, int start, int limit) {
        BuildMyItelMessageListMessage buildOfftiomMessage = new BuildMyItelMessageListMessage(context);
        // start and limit are sent as decimal strings; for example, 0 and 20 become "0" and "20".
        String messageContent = buildOfftiomMessage.merge(buildOfftiomMessage.buildHeader(),
                buildOfftiomMessage.buildBody(
                        deaccount, start + "", limit + "")).toString();
        // 发送
        MessageManager.getInstance().sendMessage(messageContent);
    }
}
