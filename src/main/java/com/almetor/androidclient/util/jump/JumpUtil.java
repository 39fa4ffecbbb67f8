/*
 * Launches two external apps from this client: a shop app through an explicit intent carrying a
 * fresh session token, and a camera app through MipcCtrl. Before launching, it checks that the
 * package is installed, that the user is logged in, that the target itel exists, and for the
 * camera whether the installed version is the latest. It offers a download when the app is missing
 * or outdated. Each server step runs asynchronously through BaseDao, and every reply comes back to
 * the single onComplete. That method tells replies apart only through the shared fields
 * `loadtype`, `type` and `SWTCHINGTYPE`, so one instance should have one request in flight at a
 * time.
 */
package com.almetor.androidclient.util.jump;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.download.APKDownloadUtil;
import com.almetor.androidclient.util.download.DownloadService;
import com.mining.app.mipca.MipcCtrl;
import com.mining.app.mipca.MipcCtrlCtx;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the RequestListener for every BaseDao it starts, so every server reply for this
 * instance lands in onComplete.
 */
public class JumpUtil implements RequestListener<BaseEntity> {
	private Context context;
	private String otheritel,SWTCHINGTYPE;
	private UserInfo myuserinfo;
	private Boolean isNontFoundItel;
	private BaseDao dao;
	private boolean isJumpMain;
	/**
	 * Selects how onComplete reads a successful reply: 1 means a shop-app download address, 2
	 * means a camera-app download address, and 0 means everything else. Nothing sets it back to 0
	 * after a download query.
	 */
	private int loadtype=0;
	private CameraBean ca;
	/**
	 * When non-null, marks the pending reply as the itel-existence lookup started by
	 * isNontFoundItel.
	 */
	private String type;
	private boolean disableSettings;
	/**
	 * This overload leaves `SWTCHINGTYPE`, `otheritel` and `myuserinfo` null, so goJump needs the
	 * three-argument constructor. Only goJumpmonitor and isjumpXiancy work with an instance made
	 * here.
	 */
	public JumpUtil(Context c) {
		this.context = c;
	}
	public JumpUtil(Context c,String type,String otheritel){
		this.context = c;
		this.SWTCHINGTYPE = type;
		this.otheritel = otheritel;
		isNontFoundItel = false;
		loadtype=0;
		myuserinfo = UserInfoUtil.getUserInfo(context);
	}
	
	/***
	 * 判断输入itel 是否存在该用户
	 */
	private boolean isNontFoundItel(){
		// Returns true when the jump may go ahead now. It returns false when a server lookup has
		// been started, because that reply re-enters goJump from onComplete.
		boolean isdo = true;
		// Cleared on every call, so the second pass after a successful lookup sends its
		// session-token reply down the launch branch of onComplete rather than the lookup branch.
		type = null;//初始化
		// The server lookup is skipped when the target is the user's own itel, when a lookup
		// already ran, or when the itel is in the local contact DB.
		if(!isNontFoundItel&&!otheritel.equals(myuserinfo.getItel())){//判断itel 是否已检查过
			ContactUserInfoDB db = ContactUserInfoDB.getInstance(context);
			ContactUserInfo ui = db.getContactUrerInfo(otheritel,context);
			if(ui==null){
				ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair param = new BasicNameValuePair("itel", otheritel);		
				params.add(param);
				BasicNameValuePair param2 = new BasicNameValuePair("hostUserId", myuserinfo.getUserId()+"");		
				params.add(param2);
				type = "isnontfounditel";
				dao = new BaseDao(this, params,context,null);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.searchAccurUser,"get","false"});
				MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在检查itel是否存在，请稍等",dao);
				// Setting this before the reply arrives is what lets the re-entered goJump pass
				// straight through on its second call.
				isNontFoundItel = true;
				isdo =  false;
			}
		}
			
			
		return isdo;
	}
	/***
	 * isJumpMain :退出后是否到main页面 true：是 false：否 
	 */
	public void goJump(boolean isJumpMain){
		this.isJumpMain = isJumpMain;
		// Only "kuaiyu" does anything here; the camera path is entered through goJumpmonitor
		// instead.
		if(SWTCHINGTYPE.equals("kuaiyu")){
			goJumpKuaiyu();
		}else if(SWTCHINGTYPE.equals("monitor")){
			
		}
	}
	/**
	 * 快娱call
	 */
	private void goJumpKuaiyu(){//跳转快娱
		// Order matters: install check, then login check, then itel check. Each earlier failure
		// stops the flow before any request is sent.
		if(isMobile_kuaiyucameraExist()){
			if (UserInfoUtil.getSessionToken(MasterApplication.c) == null) {// 判断是否登录
				new LoginDialogUtil().showResetLoginDialoghandler();
				return;
			}
			if(isNontFoundItel()){
				JSONObject json = new JSONObject();
				try {
					json.put("sessiontoken", UserInfoUtil.getSessionToken(MasterApplication.c));
					json.put("type", "ecommerce-android");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The reply carries `sessiontoken` in `data`, which onComplete puts into the
				// launch intent. Which endpoint is used depends only on StringUtil.isnewdata.
				dao = new BaseDao(this, null,context,json);
				if(StringUtil.isnewdata(context)){
					dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.SWTCHINGAPPTOANOTHER,"post","true"});
				}else{
					dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.APPSWTCHING,"post","true"});
				}
				MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在跳转，请稍等",dao);
			}
		}else{//未安装快娱
			DialogUtil dialog = new DialogUtil.Builder(context)
			.setMessage("你没有安装iTel赚钱宝客户端，点击确定下载安装！").setTitle("下载iTel赚钱宝客户端").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  // Confirming always sets `force_close`, even when the busy toast is shown
					  // instead of starting a query.
					  DownloadService.force_close = true;
					  if (Constant.isDownServer) {
						  com.privirix.master.T.s(context, "对不起，当前有下载任务，请稍后再试");
					  } else {
						  dialog.dismiss();
						  // Routes the coming reply to the shop-app download branch of onComplete.
						  // `app_type` "01" identifies the shop app in that query.
						  loadtype = 1;
						  JSONObject json2 = new JSONObject();
						  try {
							  json2.put("app_type", "01");
							  json2.put("oper_sys", "android");
						 } catch (JSONException e) {
							 e.printStackTrace();
						  }
						  dao = new BaseDao(JumpUtil.this, null,context,json2);
						  dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.queryLatestVersion,"post","true"});
						  MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在查询下载地址",dao);
					  }
				  }
			}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	
	/**
	 * Hashes the ISO-8859-1 bytes of `pass` with MD5 and returns null if any exception occurs.
	 */
	private String passMD5(String pass) {
		String password = null;
		try {
			byte[] btInput = pass.getBytes("ISO-8859-1");
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			password = ByteToString(md);
		} catch (Exception e) {
		}
		return password;
	}

	/**
	 * ISO-8859-1 maps each byte 0..255 to exactly one char, so a 16-byte digest becomes a 16-char
	 * string with nothing lost.
	 */
	private String ByteToString(byte[] passMd5Byte) {
		String mPass = null;
		try {
			mPass = new String(passMd5Byte, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mPass.replaceAll("", "");
	}
	
	/*****************************跳转摄像头*******************************/
	
	public void goJumpmonitor(CameraBean b,boolean disableSettings){
		// Stored in fields because jumpX may run later, after the asynchronous version reply or
		// from the update dialog. If the app is installed but `b` is null, nothing happens.
		this.ca = b;
		this.disableSettings = disableSettings;
		if(isMobile_jiankongcameraExist()){//jiankong
			if(this.ca!=null){
				String vername = checkupVersionName();
				// Must be set before chackoutVersion so that onComplete reads the reply as a
				// version check.
				SWTCHINGTYPE ="monitor";
				if(vername==null){
					Log.e("text", "获取摄像头 版本 失败！");
					// If the installed version name can't be read, the version check is skipped
					// and the camera opens directly.
					jumpX();
					
				}else{
					chackoutVersion(vername);//获取服务器版本新
				}
			}
		}else{//没有安装客户端
			DialogUtil dialog = new DialogUtil.Builder(context).setMessage("你还没有安装实体店，点击确定下载安装！！").setTitle("下载实体店客户端").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();
				  DownloadService.force_close = true;
				  if (Constant.isDownServer) {
					  com.privirix.master.T.s(context, "对不起，当前有下载任务，请稍后再试");
				  } else {
					  // Routes the reply to the camera-app download branch. `app_type` "03" is the
					  // same value chackoutVersion sends for the camera app.
					  loadtype = 2;
					  JSONObject json2 = new JSONObject();
					  try {
						  json2.put("app_type", "03");
						  json2.put("oper_sys", "android");
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
					 dao = new BaseDao(JumpUtil.this, null,context,json2);
					 dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.queryLatestVersion,"post","true"});
					 MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在查询下载地址",dao);
				  }
			  }
		}).create();
		dialog.setCancelable(false);
		dialog.show();
		}
	}
	
	
	private String checkupVersionName(){
		 // Returns the camera package's versionName, or null when the package is not installed or
		 // has no version name.
		 String vername =null;
		 PackageManager pm=context.getPackageManager(); 
         PackageInfo pakinfo = null; 
         try { 
                 pakinfo=pm.getPackageInfo("com.itelland.itelcameraa",PackageManager.GET_ACTIVITIES); 
         } catch (PackageManager.NameNotFoundException e) { 
                          e.printStackTrace(); 
         } 
         if(pakinfo!=null){ 
        	vername = pakinfo.versionName;
         } 
		return vername;
	}
	/***向服务器获取版本信息*/
	private void chackoutVersion(String nowversionname){
		// Sends the installed version so the reply's `is_latest`, `upd_lev`, `down_add` and
		// `upd_desc` can be read in onComplete.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair param = new BasicNameValuePair("ver_num", nowversionname);		
		params.add(param);
		BasicNameValuePair param2 = new BasicNameValuePair("app_type", "03");		
		params.add(param2);
		BasicNameValuePair param3 = new BasicNameValuePair("oper_sys", "android");		
		params.add(param3);
		dao = new BaseDao(this, params,context,null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.getLatestVersion,"post","false"});
		MasterApplication.getInstanse().showLoadDataDialogUtil(context, "正在检查摄像头是否为最新版本",dao);
	}
	
	/**
	 * 摄像头 跳转X
	 */
	private void jumpX(){
		System.out.println("shopitel;>>>>>>>>>>>>>>>>>>"+this.ca.getShopitel());
		// Copies the stored camera's account, password and shop itel into the context. MipcCtrl is
		// built from it at the end, and no reference to it is kept here.
		MipcCtrlCtx mcc = new MipcCtrlCtx();
	    mcc.context = context;
	    mcc.user = "";
	    mcc.sn = ca.getAccount();
	    mcc.pass = ca.getPassword();
	    mcc.target = "itellanditelcamera";
	    mcc.shopitel = ca.getShopitel();
	    mcc.keepLogin = true;
	    mcc.disableAll = false;
	    mcc.disableVoice = false;
	    mcc.disableSettingsNick = false;
	    mcc.shopDownloadAddress = "http://files.example/download/app/zhuanqianbao.apk";
	    mcc.shopPackageName = "com.almetor.platform";
	    mcc.shopStartActivity = "com.almetor.platform.ui.StartActivity";
	    // With `disableSettings`, each permission string "1" enables the feature and any other
	    // non-empty value disables it. For example, `istalk` "0" gives `disableMicrophone` true.
	    // An empty string leaves that flag untouched.
	    if(disableSettings){
	    	if(!TextUtils.isEmpty(ca.getIstalk())){
		    	if(ca.getIstalk().equals("1")){// 不能对讲 0  能1
		    		mcc.disableMicrophone = false;
		    	}else{
		    		mcc.disableMicrophone = true;
		    	}
		    }
	    	if(!TextUtils.isEmpty(ca.getIstakepic())){
		    	if(ca.getIstakepic().equals("1")){//不能拍照 0  能拍照1
		    		mcc.disableSnapshot = false;
		    	}else{
		    		mcc.disableSnapshot = true;
		    	}
	    	}
	    	if(!TextUtils.isEmpty(ca.getIsreplay())){
		    	if(ca.getIsreplay().equals("1")){//不能回放 0  能回放1
		    		mcc.disableVideoRecord = false;
		    	}else{
		    		mcc.disableVideoRecord = true;
		    	}
	    	}
	    }else{
	    	mcc.disableMicrophone = false;
	    	mcc.disableSnapshot = false;
	    	mcc.disableSnapshot = false;
	    	mcc.disableVideoRecord = false;
	    }
	    
	    // The other-settings, history and basic-settings sections follow `disableSettings`, while
	    // video calls stay enabled.
	    mcc.disableOtherSetting = disableSettings;//"其它设置";
	    mcc.disableOtherSettingCam = false;
	    mcc.disableVideo = false;//"视频通话;
	    mcc.disableHistory = disableSettings;//历史消息;
	    mcc.disableSettings = disableSettings;//基本设置;
	    
	    // These five flags take the same values whatever the camera data says.
	    mcc.disableSettingsPassword = true;//"修改密码";   屏蔽修改密码
	    mcc.disableSettingsNetwork = false;//"网络配置"; 解除屏蔽网络配置
	    mcc.disableSettingsUpgrate = false;//"系统升级"; 解除屏蔽系统升级
	    mcc.disableSettingsReboot = true;//"系统重启";  屏蔽系统重启
	    mcc.disableSettingsReset = true;//"系统复位";屏蔽系统复位
	    MipcCtrl mipc=new MipcCtrl(mcc);
	}
	
	/**
	 * Returns true only when the camera app is installed. Otherwise it shows the dialog and
	 * returns false at once, since the dialog does not block.
	 */
	public boolean isjumpXiancy(){
		boolean is = false;
		if(isMobile_jiankongcameraExist()){//jiankong
			is = true;
		}else{//没有安装客户端
			DialogUtil dialog = new DialogUtil.Builder(context).setMessage("你还没有安装实体店，点击确定下载安装！！").setTitle("下载实体店客户端").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();
				  DownloadService.force_close = true;
				  if (Constant.isDownServer) {
					  com.privirix.master.T.s(context, "对不起，当前有下载任务，请稍后再试");
				  } else {
					  // Unlike the other download paths, this one downloads from a fixed address
					  // with no server query, and marks the download as busy before starting it.
					  Constant.isDownServer = true;
					  String url = "http://files.example/download/camera/camera.apk";
					  APKDownloadUtil.getInstance().loadFile(context, "实体店", url, R.drawable.icon_notification);
				  }
			  }
		}).create();
		dialog.setCancelable(false);
		dialog.show();
		}
		return is;
	}
	/**
	 *是否安装快娱
	 */
	public boolean isMobile_kuaiyucameraExist() {
		// Scans every installed package (flags 0) for a case-insensitive name match and stops at
		// the first hit.
		boolean bIsExist = false;
		PackageManager localPackageManager = context.getPackageManager();
		int aryo = 0;
		List<PackageInfo> pkgList = localPackageManager.getInstalledPackages(aryo);
		for (int i = 0; i < pkgList.size(); i++) {

			PackageInfo pI = pkgList.get(i);
			if ("com.almetor.platform"
					.equalsIgnoreCase(pI.packageName)) {
				bIsExist = true;
				break;
			}
		}
		return bIsExist;
	}
	
	/**
	 *是否安装实体店
	 */
	public boolean isMobile_jiankongcameraExist() {
		// Same scan as above, for the camera package.
		boolean bIsExist = false;
		PackageManager localPackageManager = context.getPackageManager();
		int aryo = 0;
		List<PackageInfo> pkgList = localPackageManager
				.getInstalledPackages(aryo);
		for (int i = 0; i < pkgList.size(); i++) {

			PackageInfo pI = pkgList.get(i);
			if ("com.itelland.itelcameraa"
					.equalsIgnoreCase(pI.packageName)) {
				bIsExist = true;
				break;
			}
		}
		return bIsExist;
	}

	@Override
	public void onBegin() {
		
	}
	@Override
	public void onComplete(BaseEntity result) {
		// Every reply first closes the loading dialog that was opened when its request started.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if(result!=null){
			if(result.getRet()!=0){
				// Code "499" prompts a fresh login; any other failure shows the server's message.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					com.privirix.master.T.s(context, result.getMsg());
				}
			}else{
				if(loadtype==1){//快娱下载地址
					try {
						JSONObject joo = new JSONObject(result.getMessage()).getJSONObject("data");
						String down_add = joo.getString("down_add");
						if (!TextUtils.isEmpty(down_add)) {
							// The busy flag is set only when a non-empty address arrives, so an
							// empty address leaves new downloads possible.
							Constant.isDownServer = true;
							APKDownloadUtil.getInstance().loadFile(context, "iTel赚钱宝", down_add, R.drawable.icon_notification_zhuanqianbao);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						com.privirix.master.T.s(context, "获取下载地址失败，请稍后再试");
					}
				}else if(loadtype==2){//监控下载地址
					try {
						JSONObject joo = new JSONObject(result.getMessage()).getJSONObject("data");
						String down_add = joo.getString("down_add");
						if (!TextUtils.isEmpty(down_add)) {
							Constant.isDownServer = true;
							APKDownloadUtil.getInstance().loadFile(context, "实体店", down_add, R.drawable.icon_notification);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						com.privirix.master.T.s(context, "获取下载地址失败，请稍后再试");
					}
				}else{//0
					// A camera version reply is matched before the `type` check, so it never
					// reaches the intent-building block below.
					if(SWTCHINGTYPE.equals("monitor")){//跳转摄像头检查是否为最新版本
						try {
							JSONObject joo = new JSONObject(result.getMessage()).getJSONObject("data");
							int islastest = joo.getInt("is_latest");// 1 最新版本 0 不是最新版本
				            int leve = joo.getInt("upd_lev");// 1 强制更新 0 不是强制更新
				            String down_add = joo.getString("down_add");
				            String upd_desc = joo.getString("upd_desc");
				            if (TextUtils.isEmpty(upd_desc)) {
				            	upd_desc = "";
				            }
				            // `is_latest` 1 opens the camera at once. Otherwise the update dialog
				            // is shown, and it is forced when `upd_lev` is 1.
				            if (islastest == 1) {
				              jumpX();
				            } else {
				            	cameraUpdateDailog(down_add, upd_desc, leve == 1);
				            }
						} catch (JSONException e) {
							e.printStackTrace();
							com.privirix.master.T.s(context, "检查摄像头版本失败，请稍后再试");
						}
					}else{
						try {
							JSONObject joo = new JSONObject(result.getMessage()).getJSONObject("data");
							if(type!=null){
								// A null `contact` means the itel does not exist. Otherwise goJump
								// runs again; isNontFoundItel now returns true and clears `type`,
								// so the session-token request goes out.
								if(joo.isNull("contact")){
									com.privirix.master.T.s(context, "对不起 此itel号码不存在");
								}else{
									goJump(isJumpMain);//检查itel有效之后 执行跳转
								}
							}else{
								Intent intent = new Intent();
								ComponentName componetName = null;
								if(SWTCHINGTYPE.equals("monitor")){
									componetName = new ComponentName("com.mining.app.mipca", "com.mining.app.mipca.MipcaActivitySignin");
									intent.putExtra("destItel", otheritel);
								}else if(SWTCHINGTYPE.equals("kuaiyu")){
									componetName = new ComponentName("com.almetor.platform", "com.almetor.platform.ui.StartActivity");
									intent.putExtra("shopitel", otheritel);
								}
								intent.putExtra("itel", myuserinfo.getItel());
								intent.putExtra("sessiontoken", joo.getString("sessiontoken"));
								intent.putExtra("isJumpMain", isJumpMain);
								Log.i("test", "跳转监控  otheritel= "+otheritel);
								Log.i("test", "跳转监控  itel="+myuserinfo.getItel());
								// NEW_TASK lets startActivity work when `context` is not an
								// Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if(componetName!=null){
									context.startActivity(intent.setComponent(componetName));
								}
							}
						} catch (Exception e) {
							com.privirix.master.T.s(context, "跳转失败，请确定是否安装相应的客户端");
						}
					}
					
				}
				
			}
		}else{
			// A null result is treated like a lost connection.
			serverError();
		}
	}
	
	private void cameraUpdateDailog(final String updateUrl,
		      final String update_description, boolean forced) {
		// When forced, the negative label is null and the dialog is not cancelable. When not
		// forced, "暂不更新" opens the camera with the version already installed.
		DialogUtil dialog1 = new DialogUtil.Builder(context).setMessage(update_description).setTitle("发现新版本").setNegativeButton(forced ? null : "暂不更新", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				 jumpX();
			  }
		    }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				 DownloadService.force_close = true;
				 if (Constant.isDownServer) {
					 com.privirix.master.T.s(context, "对不起，当前有下载任务，请稍后再试");
				 } else {
					 // The busy flag is set before the download starts, so another download
					 // attempt shows the busy toast.
					 Constant.isDownServer = true;
					 APKDownloadUtil.getInstance().loadFile(context, "实体店", updateUrl, R.drawable.camer_icon);
				}
		      }
		    }).create();
		    dialog1.setCancelable(!forced);
		    dialog1.show();
		  }

	@Override
	public void onNetworkNotConnection() {
		// Closes the loading dialog that every request opens, then shows the no-network message.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		serverError();
	}

	public void serverError(){
		com.privirix.master.T.s(context, R.string.notnet);
	}

}
