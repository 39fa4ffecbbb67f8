/*
 * Entry screen that either logs in automatically with a session token passed by another app, dials
 * straight away when that account is already running, or sends the user on to login or the feature
 * intro. initWidget reads the intent extras and checks the static Constant.isstart flag; start()
 * then posts message 10_000_001 when an itel was given, or runs a version check otherwise.
 * handleMessage builds the login request with BaseDao, and onComplete stores the returned user,
 * sets call preferences, starts the calling library and message socket, then opens
 * CallTabActivity. Every failure path ends in isnewAc, which picks LoginActivity or
 * NewFunctionIntroductionAct from a saved preference.
 */
package com.almetor.androidclient.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.util.ExitSystemUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.VersionUtil;
import com.privirix.master.Config;
import com.privirix.master.L;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面：带 itel 参数启动时自动登录，否则检查版本后进入登录界面或新功能介绍界面。
 *
 * 云电话 登陆后，获取到 云电话用户权限，
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * 注册跳转过来的 传值
     */
    private String itel; // 自己的itel
    private String typeUrl;
    private String targetItel;// 对方的 itel，只有从其他应用启动时才有，本地启动时该参数为空

    /**
     * Session token from the "sessiontoken" extra; it is saved through UserInfoUtil and sent with
     * the itel in the login request body.
     */
    private String token;

    /**
     * Holds the latest login request task; a new one is created each time handleMessage takes the
     * login branch.
     */
    private BaseDao dao;

    @Override
    public void animFinish() {
        // Finishes with no enter animation (0) and plays roll_down as the exit animation.
        finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void animStartActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_welcome);
        // Cleared on every new welcome screen and set back to true only after a successful login
        // response in onComplete.
        MasterApplication.ISINITITEL = false;
        Constant.ISMASTERAPPLICATION = true;
        Log.i("html", "WelcomeActivity-->>OnCreate()");
    }

    @Override
    public void initWidget() {
        // Each extra is null when the intent lacks it; a null itel marks a local launch and sends
        // start() to the version check instead of auto-login.
        itel = getIntent().getStringExtra("itel");
        typeUrl = getIntent().getStringExtra("typeUrl");
        token = getIntent().getStringExtra("sessiontoken");
        targetItel = getIntent().getStringExtra("targetItel");
        // Published on the application object so the dial target is reachable outside this
        // activity.
        MasterApplication.getInstanse().targetItel = targetItel;

        Log.i("html", "外部应用传过来的参数：  myPhoneNum: " + itel + "  targetItel :  " + targetItel);

        // 如果已经启动过了，就不走自动登录，直接打电话
        if (Constant.isstart) {
            // isstart true means a session is already live, so the branch below either reuses it
            // or replaces it.
            L.i("云电话 已经 启动了");
            if (null != itel) {
                L.i(" 表示  是 从其他应用 启动 过来");
                // 如果 从其他 APP 启动的电话 itel号码 和 当前登录的 itel号码 不一样，退出已经登录的，然后走自动登录，也就是 强制手机下线， 从新登录 这个itel 号码
                if (!UserInfoUtil.getUserInfo(this).getItel().equals(itel)) {
                    // A mismatch between the stored user's itel and the incoming one logs out
                    // through ExitSystemUtil and clears isstart so the guard in handleMessage
                    // passes; start() then posts the auto-login message because itel is non-null.
                    // getUserInfo(...).getItel() must be non-null here, since equals is called on
                    // it.
                    L.i(" 当启动过来的 itel 号码 和 当前启动 的 不一样的时候，需要强制 吧自己提出来");
                    ExitSystemUtil.exit(this);
                    Constant.isstart = false; // 已经退出，按未启动 走 token 登录
                    start();
                } else {
                    L.i(" 表示：云电话登录的账户 和我的一致，可以 直接拨号");
                    // Same account: refresh the stored token and open the call tab directly,
                    // passing targetItel as "itelnum" and tab index 0 both as an extra and on the
                    // application object.
                    UserInfoUtil.setSessionToken(this, token);
                    Intent intent = new Intent(this, CallTabActivity.class);
                    intent.putExtra("itelnum", targetItel);
                    MasterApplication.getInstanse().item = 0;
                    intent.putExtra("item", 0);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Already started with no itel: handleMessage receives this, its guard fails
                // because isstart is true, so control falls through to isnewAc.
                handler.sendEmptyMessage(10_000_001);
            }
        } else {
            start();
        }
    }

    /**
     * Chooses between auto-login and version check only on whether itel is null; an IOException
     * from the check is just printed, and this method then navigates nowhere.
     */
    private void start() {
        if (null != itel) { // 1. 如果检测到有itel参数，就走自动登录
            handler.sendEmptyMessage(10_000_001);
        } else { // 否则是本应用启动 走 正常退出， 需要 从新登录 ，不在进行 自动登录
            // 获取最新版本
            try {
                new VersionUtil(this, this.handler).checkVersionNo(WelcomeActivity.class.getSimpleName(), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void getData() {

    }

    /**
     * Built with the no-arg Handler constructor during activity construction, so messages are
     * handled on the main thread; 10_000_001 is the only code acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10_000_001:  // 解决登陆 走的地点
                    // Login only when no session is live and an itel was supplied, e.g.
                    // isstart=false and itel="X" sends {itel:"X", sessiontoken,
                    // type:"phone-android"}. A JSONException just stops adding keys and the
                    // request is still sent.
                    if (false == Constant.isstart && null != itel) {
                        UserInfoUtil.setSessionToken(WelcomeActivity.this, token);

                        JSONObject json = new JSONObject();
                        try {
                            json.put("itel", itel);
                            json.put("sessiontoken", token);
                            json.put("type", "phone-android");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dao = new BaseDao(WelcomeActivity.this, null, c, json);
                        // StringUtil.isnewdata(c) selects between two login endpoints; both are
                        // POSTed with the same body and the same trailing "true" argument.
                        if (StringUtil.isnewdata(c)) {
                            dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGINBYSESSIONTOKENANDTYPE, "post", "true");

                        } else {
                            dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGINBYSESSIONTOKEN, "post", "true");
                        }
                    } else {
                        // 已经启动过或没有itel号码，就判断是否启动 新功能
                        isnewAc();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        Log.i("test", "WelcomeActivity->>onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBegin() {

    }

    /**
     * Handles the login reply: a null result, a non-zero ret or a body without a "data" object all
     * end in isnewAc, and only a parsed user goes on to the call tab.
     */
    @Override
    public void onComplete(BaseEntity result) {
        if (result != null) {

            // 验证 返回码
            int ret = result.getRet();
            // Any ret other than 0 is a failure; the log line prints getCode, not ret.
            if (ret != 0) {
                MasterApplication.getInstanse().closeLoadDataDialogUtil();
                Log.i("LoginActivity", "登录失败，错误代码：" + result.getCode());
                isnewAc();
                return;
            }
            try {
                // 将json 转换成 user 对象
                JSONObject jo = new JSONObject(result.getMessage());
                // getJSONObject throws JSONException when "data" is missing, which the catch below
                // turns into closing the dialog and calling isnewAc.
                JSONObject joo = jo.getJSONObject("data");
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(joo.toString(), new TypeToken<UserInfo>() {
                }.getType());

                // 登陆成功， 权限信息 存用户 信息 库
                UserInfoUtil.setLoginUserInfo(WelcomeActivity.this, userInfo);
                // 铃声
                if (userInfo.getIs_voi().equals("1")) {
                    // Each preference is on only for the exact string "1"; these fields must be
                    // non-null here because equals is called on them.
                    Config.setting_enabale_ringing = true; // 启动铃声
                } else {
                    Config.setting_enabale_ringing = false;
                }

                // 震动
                if (userInfo.getIs_shake().equals("1")) {
                    Config.setting_enabale_vibrate = true;// 震动
                } else {
                    Config.setting_enabale_vibrate = false;
                }
                // 陌生人来电
                if (userInfo.getIs_scall().equals("1")) {
                    // The mapping is inverted here: is_scall "1" sets the stranger flag false, any
                    // other value sets it true.
                    Config.setting_enabale_stranger = false;
                } else {
                    Config.setting_enabale_stranger = true;
                }
                // 免打扰
                if (userInfo.getIs_harry().equals("1")) {
                    //时间判断：9~22 点之间关闭免打扰，其余时间开启
                    SimpleDateFormat df = new SimpleDateFormat("HH");
                    String Time=df.format(new Date());
                    // "HH" yields 00 to 23 in the device's default time zone; e.g. 08 gives 8,
                    // which fails >8, so do-not-disturb turns on, 22 passes <23 so it stays off,
                    // and 23 turns it on.
                    int jtData=Integer.parseInt(Time);
                    if (jtData>8 && jtData<23) {
                        Config.setting_enabale_harry=false;
                    }else {
                        Config.setting_enabale_harry=true;
                    }
                } else {
                    //免打扰关闭
                    Config.setting_enabale_harry = false;
                }

                // 铃声 初始化
                SharedPreferences theBellSpf = this.getSharedPreferences("thebellspf", Context.MODE_PRIVATE);

                // Falls back to "default" when no ringtone has been saved under "thebell".
                String mi = theBellSpf.getString("thebell", "default");
                com.privirix.master.Constant.ringing_path = mi;

                MasterApplication.ISINITITEL = true;
                // The calling library is started with the itel, domain and port returned by the
                // server, not with the itel from the intent.
                com.privirix.master.MasterApplication.getInstanse().initializeLibrary(userInfo.getItel(), userInfo.getDomain(), userInfo.getPort(), getApplicationContext(), this);// 自动登陆启动

                com.privirix.master.Constant.myPhoneNum = userInfo.getItel();
                com.im.manager.MessageManager.getInstance().initSocket(this, userInfo.getItel());

                MasterApplication.getInstanse().closeLoadDataDialogUtil();


                // 启动 另外一个 Activity
                Intent intent = new Intent(WelcomeActivity.this, CallTabActivity.class);
                intent.putExtra("itelnum", targetItel);
                MasterApplication.getInstanse().item = 0;
                intent.putExtra("item", 0);
                startActivity(intent);
                AppManager.getAppManager().finishActivity(this);

            } catch (JSONException e) {
                e.printStackTrace();
                MasterApplication.getInstanse().closeLoadDataDialogUtil();
                isnewAc();
            }

        } else {
            // A null result means no reply arrived; after the error notice the user is still moved
            // on by isnewAc.
            serverError();
            isnewAc(); // 判断是否开启 新功能页面
        }

    }

    private void MSendUploadBroad(String title, String msg) {
        Intent intent = new Intent("com.privirix.update.float");
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    @Override
    public void onNetworkNotConnection() {
        // Without a network the user is still sent on to login or the intro screen.
        notnet();
        isnewAc();
    }

    @Override
    public void onChange(String type) {

    }

    /**
     * 用于判断是否需要 启动 新功能
     **/
    private void isnewAc() {

        // "isnew" defaults to false when absent, so the intro screen opens until a true value has
        // been stored, after which LoginActivity opens.
        SharedPreferences sp = getSharedPreferences("isnewxml", Context.MODE_PRIVATE);

        boolean isnew = sp.getBoolean("isnew", false);

        // finish() only marks the activity as finishing, so the startActivity call after it still
        // runs.
        finish();
        if (isnew) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, NewFunctionIntroductionAct.class));
        }

    }
}
