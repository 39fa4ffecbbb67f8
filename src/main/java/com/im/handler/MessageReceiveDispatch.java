/*
 * Parses each raw IM packet received as JSON, reads the type from its "head" object and dispatches
 * on it. Login, logout and kick-out packets start or stop the IM session, and send
 * acknowledgements record the server message id. Incoming messages are saved to the local message
 * database with an unread count, and history list responses are turned into message records and
 * stored in bulk. Screens register through the static listener setters, and the shared main-thread
 * handler relays some events so that those callbacks run on the UI thread. All state here is
 * static, so every instance shares the same listeners and handler.
 */
package com.im.handler;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.im.IMConfig;
import com.im.db.MessageUserInfoDB;
import com.im.entity.HeaderEntity;
import com.im.entity.MessageReadInfo;
import com.im.entity.MessageUserInfo;
import com.im.model.MessageModel;
import com.im.onlisten.ChatListen;
import com.im.onlisten.InGetListLinsten;
import com.im.onlisten.IncomingLinsten;
import com.im.onlisten.LinstenManage;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分发中心：按报文头类型分发收到的 IM 报文
 */
public class MessageReceiveDispatch {
    private final static String TAG = "MessageDispatch";

    /**
     * Context from the most recent route call, kept in a static field shared by all instances.
     */
    private static Context context2;
    /**
     * Global new-message listener; when set, an incoming message that arrives while no chat screen
     * is listening triggers its outMessage callback through the handler.
     */
    public static IncomingLinsten aincomingLinsten;
    /**
     * Listener of the open chat screen. Null means no chat screen is listening, which route and
     * parsingReadJson treat as the user being away from the chat, so incoming messages are counted
     * as unread.
     */
    public static ChatListen chatListen;
    /**
     * Listener told to refresh after a conversation list response has been stored.
     */
    public static InGetListLinsten inGetListLinsten;

    /**
     * 设置聊天界面的监听
     *
     * @param listen
     */
    public static void setChatListen(ChatListen listen) {
        chatListen = listen;
    }

    /**
     * 设置新消息到达的全局监听
     *
     * @param listen
     */
    public static void setAincomingLinsten(IncomingLinsten listen) {
        aincomingLinsten = listen;
    }

    public static void setInGetListLinsten(InGetListLinsten listen) {
        inGetListLinsten = listen;
    }

    public MessageReceiveDispatch() {

    }

    /**
     * Decodes the packet as a JSONObject, then decodes its head string again with Gson into
     * HeaderEntity to get the type. A packet that is not valid JSON, or that lacks a field read
     * with getString, getLong or getInt, throws JSONException; the exception is logged and the
     * packet is dropped without any listener call.
     */
    public void route(String responseStr, Context context) {
        context2 = context;
        MessageUserInfo messageUserInfo;
        JSONObject json;
        try {
            json = new JSONObject(responseStr);
            String headerstr = json.getString("head");

            HeaderEntity header = new Gson().fromJson(headerstr, HeaderEntity.class);
            int headertype = header.getType();

            switch (headertype) {
                case IMConfig.CMID_HEART_BEAT_RSP:
                    Log.d(TAG, "IM心跳反馈");
                    break;
                case IMConfig.CMID_MSG_LOGIN_RSP:
                    Log.d(TAG, "IM登录反馈");
                    // After login succeeds, requests the messages missed while offline, then
                    // starts the IM session and posts 202 so that the chat screen's onLoginReq
                    // runs on the main thread.
                    MessageSendDispatch.sendGetoffTimeMessage(context);
                    LinstenManage.startIM(context);
                    handler.sendEmptyMessage(202);
                    break;
                case IMConfig.CMID_MSG_LOGOUT_RSP:
                    // A logout response only ends the IM session; no listener is told.
                    LinstenManage.ExitIM(context);
                    Log.d(TAG, "IM退出反馈");
                    break;
                case IMConfig.CMID_MSG_DROPUSER_REQ:
                    Log.d(TAG, "其它设备登录当前账号");
                    header.toString();
                    // Another device took the account, so the session is ended and 201 is posted.
                    // The handler below has no case for 201, so nothing more runs on the main
                    // thread.
                    LinstenManage.ExitIM(context);
                    handler.sendEmptyMessage(201);
                    break;
                case IMConfig.CMID_MSG_SEND_RSP:
                    Log.d(TAG, "发送消息的响应");
                    // Re-parses the packet to read seq and account from head and msgid from body.
                    // The database records the msgid against that seq, and the chat screen is then
                    // asked to redraw through onSendBack.
                    JSONObject js01 = new JSONObject(responseStr);
                    JSONObject js02 = js01.getJSONObject("head");
                    long seq = js02.getLong("seq");
                    String account = js02.getString("account");
                    JSONObject js03 = js01.getJSONObject("body");
                    int msgid = js03.getInt("msgid");
                    // 按 seq 记下服务器分配的消息ID
                    MessageUserInfoDB.getInstance(context).setSeqmsgId(account, seq, msgid);
                    if (chatListen != null) {
                        chatListen.onSendBack();
                    }
                    break;
                case IMConfig.CMID_MSG_SEND_REQ://收到消息
                    Log.d(TAG, "收到消息");
                    // 收到消息时点亮屏幕并解锁
                    wakeUpAndUnlock(context);
                    // parsingReadJson builds the record and sets unread to 1 when no chat screen
                    // is listening, or to 0 otherwise.
                    messageUserInfo = parsingReadJson(responseStr, context);
                    if (messageUserInfo == null) {
                        break;
                    }
                    // Three outcomes follow: no chat screen listening, a chat open with the
                    // sender, or a chat open with someone else. Only the first posts the global
                    // new-message notice.
                    if (chatListen == null || messageUserInfo == null) {
                        // 当前不在聊天界面：累加未读数
                        MessageUserInfo unMessageBean = MessageUserInfoDB.getInstance(context).getLastUnread(messageUserInfo.getMyItel(), messageUserInfo.getDeItel());

                        if (unMessageBean == null) {
                            messageUserInfo.setUnread(1);
                        } else {
                            messageUserInfo.setUnread(unMessageBean.getUnread() + 1);
                            messageUserInfo.setDenickname(unMessageBean.getDenickname());
                        }
                        // Saves only when isMesgIdExist reports false for the current account and
                        // this msgid, so a message id that is already reported as present is not
                        // added a second time.
                        boolean TrueMesg = MessageUserInfoDB.getInstance(context)
                                .isMesgIdExist(IMConfig.getItel(context), messageUserInfo.getMsgid());

                        // 是否存在
                        if (!TrueMesg) {
                            MessageUserInfoDB.getInstance(context).add(messageUserInfo);
                        }

                        if (aincomingLinsten != null) {
                            // Posted to the main-thread handler so that outMessage runs on the UI
                            // thread rather than on the thread that called route.
                            handler.sendEmptyMessage(200);
                        }
                        Log.d(TAG, "IMConfig.CMID_MSG_SEND_REQ://收到消息 ===   null");
                    } else {
                        // Reads through getDeitel the peer account that the database holds,
                        // turning a null or empty value into the empty string before the sender is
                        // compared with it.
                        String DePhone = MessageUserInfoDB.getInstance(context).getDeitel();
                        if (TextUtils.isEmpty(DePhone)) {
                            DePhone = "";
                        }
                        // The message belongs to the open chat, so it is stored with the unread
                        // value of 0 that parsingReadJson gave it and handed straight to the chat
                        // screen.
                        if (messageUserInfo.getDeItel().equals(DePhone)) {
                            // 正在和发送方聊天
                            boolean TrueMesg = MessageUserInfoDB.getInstance(context)
                                    .isMesgIdExist(IMConfig.getItel(context),
                                            messageUserInfo.getMsgid());
                            if (!TrueMesg) {
                                MessageUserInfoDB.getInstance(context).add(messageUserInfo);
                            }
                            chatListen.onReceiveMessage(messageUserInfo);

                        } else {
                            // 不是当前聊天的对象
                            MessageUserInfo unMessageBean = MessageUserInfoDB.getInstance(context)
                                    .getLastUnread(messageUserInfo.getMyItel(), messageUserInfo.getDeItel());

                            if (unMessageBean == null) {
                                messageUserInfo.setUnread(1);
                            } else {
                                messageUserInfo
                                        .setUnread(unMessageBean.getUnread() + 1);
                                messageUserInfo.setDenickname(unMessageBean.getDenickname());
                            }
                            boolean TrueMesg = MessageUserInfoDB.getInstance(context)
                                    .isMesgIdExist(IMConfig.getItel(context),
                                            messageUserInfo.getMsgid());
                            // 是否存在
                            if (!TrueMesg) {
                                MessageUserInfoDB.getInstance(context).add(messageUserInfo);
                            }
                        }
                    }
                    break;
                case IMConfig.CMID_MSG_MESSAGE_LIST_RSP://拉取 消息列表  返回
                    Log.d(TAG, "拉取 消息列表  返回");
                    // Stores the conversation list first and then asks the list screen to reload,
                    // so the reload sees the new rows.
                    getArraylistMessageUserInfo(responseStr, context);
                    if (inGetListLinsten != null) {
                        inGetListLinsten.relist();
                    }
                    break;
                case IMConfig.CMID_GET_SINGLE_RSP://拉取 我和对方的 消息列表
                    Log.d(TAG, "拉取 我和对方的 消息列表");
                    // Stores the history with one peer first and then tells the chat screen to
                    // reload it.
                    getArraylistMessageUserInfoItem(responseStr, context);
                    if (chatListen != null) {
                        chatListen.onGetMessageMyItelList();
                    }
                    break;
                case IMConfig.CMID_MSG_GET_USERSTATUS_RSP:
                    Log.d(TAG, "");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "IM数据处理--JSON接收异常");
        }

    }

    /**
     * 点亮屏幕并解锁
     */
    public static void wakeUpAndUnlock(Context context) {
        // 解锁
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Disables the keyguard through the KeyguardLock API so that the screen can show without
        // the lock screen.
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();

        // 唤醒
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock is released
        // at once, so it is used only to wake the screen, not to keep it on.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        wl.acquire();
        wl.release();
    }

    /**
     * Turns the body.content array of a conversation list response into message records and stores
     * them with one add call. Every record gets mesType 1, the current account as myItel, the
     * local user's photo as myphotopic and a formatted time. Entries whose msgid the database
     * already reports are left out.
     */
    private static void getArraylistMessageUserInfo(String message,Context context) {
        ArrayList<MessageUserInfo> messageUserInfoList = null;
        // An empty or null response stores nothing.
        if (TextUtils.isEmpty(message)) {

        } else {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject jbbody = jsonObject.getJSONObject("body");

                JSONArray jsonArray = jbbody.getJSONArray("content");
                if (jsonArray == null) {
                    return;
                }
                messageUserInfoList = new ArrayList<MessageUserInfo>();
                // 生成用户集合
                UserInfo userInfo = UserInfoUtil.getUserInfo(context);
                // The user's own photo is read once before the loop and reused for every record.
                String myimgurl = userInfo.getPhoto_file_name();
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject json01 = jsonArray.getJSONObject(k);
                    MessageUserInfo messageUserInfo = new MessageUserInfo();
                    String content = json01.getString("content");
                    messageUserInfo.setContent(content);
                    String msgid = json01.getString("msgid");
                    messageUserInfo.setMsgid(Integer.parseInt(msgid));
                    String account = json01.getString("account");
                    String dephotopic = json01.getString("photopic");//对方图片
                    messageUserInfo.setDephotopic(dephotopic);
                    String unreadamount = json01.getString("unreadamount");//未读消息
                    int unread = 0;
                    if (!TextUtils.isEmpty(unreadamount)) {
                        unread = Integer.parseInt(unreadamount);
                    }
                    messageUserInfo.setUnread(unread);
                    String nickname = json01.getString("nickname");//昵称
                    messageUserInfo.setDenickname(nickname);//昵称
                    messageUserInfo.setMyphotopic(myimgurl);//我的头像
                    messageUserInfo.setMesType(1);
                    String uptime = json01.getString("time");//  时间
                    messageUserInfo.setTime(UpTime(uptime));

                    String fromitelnum = json01.getString("fromitelnum");//发的是你 还是我

                    messageUserInfo.setMyItel(IMConfig.getItel(context));
                    String toitelnum = json01.getString("toitelnum");//发的是你 还是我
                    // 我发出的消息
                    if (fromitelnum.equals(IMConfig.getItel(context))) {
                        messageUserInfo.setUnread(0);
                        messageUserInfo.setDeItel(toitelnum);
                        messageUserInfo.setType(2);
                    } else {
                        messageUserInfo.setDeItel(fromitelnum);
                        boolean peerread = json01.getBoolean("peerread");
                        if (peerread) {
                            messageUserInfo.setUnread(0);
                        } else {
                            messageUserInfo.setUnread(1);
                        }
                        messageUserInfo.setType(1);
                    }
                    // 本地已有该消息ID则不再添加
                    boolean TrueMesg = MessageUserInfoDB.getInstance(context)
                            .isMesgIdExist(IMConfig.getItel(context),
                                    messageUserInfo.getMsgid());
                    if (!TrueMesg) {
                        messageUserInfoList.add(messageUserInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The add call runs after the try block, so records built before a JSONException are
            // still stored.
            MessageUserInfoDB.getInstance(context).add(messageUserInfoList);
        }
    }

    /**
     * Converts a server timestamp string to "yyyy-MM-dd HH:mm:ss" text in the device's default
     * time zone. A string longer than 3 characters loses its last 3 digits and the rest is read as
     * seconds: for example, "1500000000123" becomes 1500000000 seconds, which is 1500000000000 ms
     * for Date. A string of 3 or fewer characters is read whole as seconds.
     */
    private static String UpTime(String entime) {
        int slen = entime.length();

        if (slen > 3) {
            entime = entime.substring(0, slen - 3);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = null;
        long longtime = Long.parseLong(entime);
        date = sdf.format(new java.util.Date(longtime * 1000));// 单位毫秒
        return date;
    }

    /**
     * Builds the message history with one peer, parsed like the conversation list, except that no
     * photo, nickname or unreadamount is read. The result is stored with one add call after the
     * loop.
     */
    private static void getArraylistMessageUserInfoItem(String message,Context context) {
        ArrayList<MessageUserInfo> messageUserInfoList = null;
        String deItel = "";
        if (TextUtils.isEmpty(message)) {

        } else {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject jbbody = jsonObject.getJSONObject("body");

                JSONArray jsonArray = jbbody.getJSONArray("content");
                if (jsonArray == null) {
                    return;
                }
                messageUserInfoList = new ArrayList<MessageUserInfo>();
                // 生成用户集合
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject json01 = jsonArray.getJSONObject(k);
                    MessageUserInfo messageUserInfo = new MessageUserInfo();
                    String content = json01.getString("content");
                    messageUserInfo.setContent(content);
                    String msgid = json01.getString("msgid");
                    messageUserInfo.setMsgid(Integer.parseInt(msgid));
                    String fromitelnum = json01.getString("fromitelnum");//发的是你 还是我
                    messageUserInfo.setMesType(1);
                    messageUserInfo.setMyItel(IMConfig.getItel(context));
                    String uptime = json01.getString("time");//  时间
                    messageUserInfo.setTime(UpTime(uptime));
                    // peerread is read before the direction check, so an entry that lacks it
                    // throws and ends parsing even when the current account sent it. Records built
                    // before that point are still stored.
                    boolean peerread = json01.getBoolean("peerread");
                    // 我发出的消息
                    if (fromitelnum.equals(IMConfig.getItel(context))) {
                        messageUserInfo.setType(2);
                        messageUserInfo.setUnread(0);
                        messageUserInfo.setDeItel(json01.getString("toitelnum"));
                        if (TextUtils.isEmpty(deItel)) {
                            deItel = json01.getString("toitelnum");
                        }
                    } else {
                        messageUserInfo.setType(1);
                        messageUserInfo.setDeItel(fromitelnum);
                        if (TextUtils.isEmpty(deItel)) {
                            deItel = fromitelnum;
                        }
                        if (peerread) {
                            messageUserInfo.setUnread(0);
                        } else {
                            messageUserInfo.setUnread(1);
                        }
                    }

                    // 本地已有该消息ID则不再添加
                    boolean TrueMesg = MessageUserInfoDB.getInstance(context)
                            .isMesgIdExist(IMConfig.getItel(context),
                                    messageUserInfo.getMsgid());
                    if (!TrueMesg) {
                        messageUserInfoList.add(messageUserInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MessageUserInfoDB.getInstance(context).add(messageUserInfoList);
        }
    }

    /**
     * 消息的实体解析
     */
    private static MessageUserInfo parsingReadJson(String jsonStr,Context context) {
        // Builds the record for an incoming packet from the body parsed by MessageModel. The peer
        // is the destination when the current account is the source, and the source otherwise.
        // Photo and nickname are copied from the latest stored row with that peer when they are
        // non-empty. The time is the local current time rather than a server time, and unread is 1
        // only when no chat screen is listening. Returns null only for an empty or null string.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            MessageReadInfo messageReadInfo = MessageModel.parsingReadJson(jsonStr);
            String srcaccount = messageReadInfo.getBody().getSrcaccount();
            String destaccount = messageReadInfo.getBody().getDestaccount();
            String content = messageReadInfo.getBody().getContent();
            int msgid = messageReadInfo.getBody().getMsgid();
            MessageUserInfo messageUserInfo = new MessageUserInfo();
            messageUserInfo.setMsgid(msgid);
            if (srcaccount.equals(IMConfig.getItel(context))) {
                // 我发出的消息
                messageUserInfo.setMyItel(IMConfig.getItel(context));
                messageUserInfo.setDeItel(destaccount);
                messageUserInfo.setType(2);
            } else {
                // 对方发来的消息
                messageUserInfo.setType(1);
                messageUserInfo.setDeItel(srcaccount);
                messageUserInfo.setMyItel(IMConfig.getItel(context));
            }
            // 沿用本地记录中对方的头像和昵称
            MessageUserInfo unMessageBean = MessageUserInfoDB.getInstance(context).getLastUnread(IMConfig.getItel(context), messageUserInfo.getDeItel());
            if (unMessageBean != null) {
                String Dephotopic = unMessageBean.getDephotopic();
                if (!TextUtils.isEmpty(Dephotopic)) {
                    messageUserInfo.setDephotopic(Dephotopic);
                }
                String Denickname = unMessageBean.getDenickname();
                if (!TextUtils.isEmpty(Denickname)) {
                    messageUserInfo.setDenickname(Denickname);
                }
            }

            messageUserInfo.setContent(content);
            messageUserInfo.setMesType(1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new java.util.Date());
            messageUserInfo.setTime(date);
            if (chatListen == null) {
                messageUserInfo.setUnread(1);
            } else {
                messageUserInfo.setUnread(0);
            }
            return messageUserInfo;
        }
    }

    /**
     * Bound to the main looper, so events posted from the receiving thread run on the UI thread.
     * Code 200 calls the global incoming listener, and 202 calls the chat screen's onLoginReq when
     * one is set; 201 and any other code are ignored.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 200:
                    aincomingLinsten.outMessage();
                    break;
                case 202:
                    if (chatListen != null) {
                        chatListen.onLoginReq();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
