/*
 * Runs a dial-pad screen: keypad buttons build up numString, which is copied into the number field
 * after each click. Each key also plays its tone from a SoundPool that is loaded on a pool thread.
 * Every non-empty text change starts a background contact lookup, and the Handler shows the result
 * as a best-match row or an add-contact row. The call and video buttons reject an empty number or
 * the login account, send numbers starting "09" through a camera lookup, and pass all other
 * numbers to ItelPhone. Network requests share the dao field, and onComplete reads jumptype and
 * type to decide how to handle each reply.
 */
package com.almetor.androidclient.ui.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.service.MyAppService;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.main.MainTabActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.jump.JumpUtil;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.privirix.master.ItelPhone;
import com.privirix.master.MasterApplication;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨号界面
 */
public class CallDialActivity extends BaseActivity implements OnTouchListener{
	
	/**
	 * Number field. The shared tail of onClick rewrites it from numString after most clicks, so
	 * numString holds the state that the keypad edits build up.
	 */
	private EditText itelnum;
	private TextView itel_number;
	/**
	 * Working copy of the dialed number, edited by the keypad, delete, best-match and contact-pick
	 * actions. It is also the itel sent by jumpCamera and by the password check, and the trimmed
	 * key for contact lookups.
	 */
	private String numString;
	private RelativeLayout call_notfinalitel;
	private RelativeLayout call_addcontacts;
	private BaseDao dao;
	private TextView call_dial_notcall_tv;
	private RelativeLayout call_dial_notcall;
	
	private ImageButton re_num1;
	/**匹配到的联系人*/
	private List<ContactUserInfo> listconuserinfomate;
	private LinearLayout call_dial_itelmate;
	private TextView tv_mate_itel;
	private TextView itel_username;
	private String itelnumStr;
	private ImageView iv_calldial_log;
	/**
	 * Created and filled on a pool thread in initWidget and released in onDestroy. playSound
	 * returns without playing while this or soundMap is null.
	 */
	SoundPool soundPool;
	/**
	 * Maps a key code to its SoundPool sound id: 0–9 for the digits, 10 for pound and 11 for star.
	 * These are the same codes onTouch passes to PlaySound.
	 */
	private SparseIntArray soundMap;
	private int windowWidth;
	private int textSize=40;
	private int sizeleng2=0;
	private int sizeleng3=0;
	int sizeleng=0;
	/** 
     *        优先级,没什么作用，可传入1
     *        循环播放 -1为一直播放,0不循环播放, n(n>0)则循环n次
     *        回放速度, 0.5~2.0之间。1为正常速度，0.5最慢，2最快
     * */
	int priority = 1;
	int loop = 0;
	float rate = 1.02f;
	/**
	 * Serialises the background lookups started by the TextWatcher, so two queued tasks never
	 * query and assign listconuserinfomate at the same time.
	 */
	private ReentrantLock locks=new ReentrantLock();
	/**
	 * Tells onComplete which request the shared dao answered: 10 for a camera lookup or password
	 * check, 0 for adding a contact.
	 */
	private int jumptype=0;
	/**
	 * Camera request mode, sent to the server and read again in onComplete. The call buttons set 0
	 * and calldial_internet sets 1. With 1, a successful reply jumps to the returned itel instead
	 * of opening a monitor.
	 */
	private int type=0;
	/**
	 * Set when onResume prefilled the number from the application target. onBackPressed then
	 * finishes all activities instead of opening MainTabActivity.
	 */
	private boolean isJump=false;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_call_dial);
	
	}

	@Override
	public void initWidget() {		
		// Starts from an empty, non-null number, because appendNum, delete and the field mirror
		// all build on it.
		numString = "";
		
		//号码输入错误显示布局
		call_notfinalitel=(RelativeLayout) findViewById(R.id.call_notfinalitel);
		///添加联系人
		call_dial_notcall=(RelativeLayout) findViewById(R.id.call_dial_notcall);
		call_dial_notcall_tv=(TextView) findViewById(R.id.call_dial_notcall_tv);
	//布局点击时间
		findViewById(R.id.calldial_camera).setOnClickListener(this);//摄像监控
		findViewById(R.id.calldial_call).setOnClickListener(this);//电话拨打
		
	//初始化声音播放器
		
		ThreadPool.executeTask(new BaseTask("load1") {
			
			@Override
			public void onStart() {
				// The pool allows up to 10 streams at once on the music stream. Keys tapped before
				// both fields are assigned play nothing, because playSound checks for null first.
				soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
				soundMap=new SparseIntArray();
				AssetManager assetManager = c.getAssets();
				try {
					// All twelve asset descriptors are opened before any load. If one openFd
					// throws, the catch skips every load, so no key tone is loaded.
					AssetFileDescriptor fd=assetManager.openFd("dtmf-1.ogg");
					AssetFileDescriptor fd2=assetManager.openFd("dtmf-2.ogg");
					AssetFileDescriptor fd3=assetManager.openFd("dtmf-3.ogg");
					AssetFileDescriptor fd4=assetManager.openFd("dtmf-4.ogg");
					AssetFileDescriptor fd5=assetManager.openFd("dtmf-5.ogg");
					AssetFileDescriptor fd6=assetManager.openFd("dtmf-6.ogg");
					AssetFileDescriptor fd7=assetManager.openFd("dtmf-7.ogg");
					AssetFileDescriptor fd8=assetManager.openFd("dtmf-8.ogg");
					AssetFileDescriptor fd9=assetManager.openFd("dtmf-9.ogg");
					AssetFileDescriptor fd10=assetManager.openFd("dtmf-0.ogg");
					AssetFileDescriptor fd11=assetManager.openFd("dtmf-pound.ogg");
					AssetFileDescriptor fd12=assetManager.openFd("dtmf-star.ogg");
					
					// load returns a sound id, which is stored under its key code: digits 0–9,
					// then 10 for pound and 11 for star.
					soundMap.put(1, soundPool.load(fd, 1));
					soundMap.put(2, soundPool.load(fd2, 1));
					soundMap.put(3, soundPool.load(fd3, 1));
					soundMap.put(4, soundPool.load(fd4, 1));
					soundMap.put(5, soundPool.load(fd5, 1));
					soundMap.put(6, soundPool.load(fd6, 1));
					soundMap.put(7, soundPool.load(fd7, 1));
					soundMap.put(8, soundPool.load(fd8, 1));
					soundMap.put(9, soundPool.load(fd9, 1));
					soundMap.put(0, soundPool.load(fd10, 1));
					soundMap.put(10, soundPool.load(fd11, 1));
					soundMap.put(11, soundPool.load(fd12, 1));
					fd.close(); fd2.close(); fd3.close(); fd4.close();
					fd5.close(); fd6.close(); fd7.close(); fd8.close();
					fd9.close(); fd10.close(); fd11.close(); fd12.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		

		call_addcontacts = (RelativeLayout) findViewById(R.id.call_addcontacts);
		call_addcontacts.setOnClickListener(this);
		itelnum = (EditText) findViewById(R.id.calldial_itelnum);
		iv_calldial_log=(ImageView) findViewById(R.id.iv_calldial_log);
		itelnum.setTypeface(MasterApplication.getInstanse().getTff());
		
		// 拨号键盘
		re_num1 = (ImageButton) findViewById(R.id.num1);
		
		// 普通按键
		re_num1.setOnClickListener(this);
		// Each key has two listeners: a click listener, where onClick appends its character, and a
		// touch listener, where onTouch plays its tone on ACTION_DOWN.
		findViewById(R.id.num2).setOnClickListener(this);
		findViewById(R.id.num3).setOnClickListener(this);
		findViewById(R.id.num4).setOnClickListener(this);
		findViewById(R.id.num5).setOnClickListener(this);
		findViewById(R.id.num6).setOnClickListener(this);
		findViewById(R.id.num7).setOnClickListener(this);
		findViewById(R.id.num8).setOnClickListener(this);
		findViewById(R.id.num9).setOnClickListener(this);
		findViewById(R.id.numx).setOnClickListener(this);
		findViewById(R.id.num0).setOnClickListener(this);
		findViewById(R.id.numj).setOnClickListener(this);
		//拨号键盘声音
		re_num1.setOnTouchListener(this);
		findViewById(R.id.num2).setOnTouchListener(this);
		findViewById(R.id.num3).setOnTouchListener(this);
		findViewById(R.id.num4).setOnTouchListener(this);
		findViewById(R.id.num5).setOnTouchListener(this);
		findViewById(R.id.num6).setOnTouchListener(this);
		findViewById(R.id.num7).setOnTouchListener(this);
		findViewById(R.id.num8).setOnTouchListener(this);
		findViewById(R.id.num9).setOnTouchListener(this);
		findViewById(R.id.numx).setOnTouchListener(this);
		findViewById(R.id.num0).setOnTouchListener(this);
		findViewById(R.id.numj).setOnTouchListener(this);
		
		
		
		tv_mate_itel=(TextView) findViewById(R.id.tv_mate_itel);
		itel_username=(TextView) findViewById(R.id.itel_username);
		itel_number=(TextView) findViewById(R.id.itel_number);
		

		ImageButton numberDeleteButton = (ImageButton) findViewById(R.id.number_delete);
		numberDeleteButton.setOnClickListener(this);
		// A long press clears the whole number and resets the size values. Setting empty text
		// makes the watcher hide the match and add-contact rows. Returning false lets the normal
		// click still fire afterwards; it finds numString empty and only rewrites the empty field.
		numberDeleteButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				numString = "";
				itelnum.setText(numString);
				sizeleng=0;
				textSize=40;
				call_notfinalitel.setVisibility(View.GONE);
				return false;
			}
		});
		//短信
		findViewById(R.id.calldial_message).setOnClickListener(this);
		//我的互联
		findViewById(R.id.calldial_internet).setOnClickListener(this);
		//从电话本获取
		findViewById(R.id.caldial_dialcontactsnum).setOnClickListener(this);
		//匹配拨号
		final RelativeLayout calldial_matching=(RelativeLayout) findViewById(R.id.calldial_matching);
		calldial_matching.setOnClickListener(this);
		// Only swaps the pressed background: ACTION_DOWN shows it and any other action (move, up,
		// cancel) clears it. Returning false lets the click still reach onClick.
		calldial_matching.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					calldial_matching.setBackgroundResource(R.drawable.calldial_press);
				}else{
					calldial_matching.setBackgroundResource(0);
				}
				return false;
			}
		});
		
	call_dial_itelmate=(LinearLayout) findViewById(R.id.call_dial_itelmate);

	//给拨号添加输入追加监听
	itelnum.addTextChangedListener(twc);
		
	}

	/**
	 * Appends only while the length is at most 13, so the number can reach 14 characters. For
	 * example, length 13 grows to 14, while at length 14 the key is ignored but the field is still
	 * rewritten.
	 */
	private void appendNum(String strNum) {
		if (numString.length() <= 13) {
			numString += strNum;
		}
	}
	
	/***
	 * 判断字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume and set again only when a pending target is taken below.
		isJump=false;
		String itelnumStr=com.almetor.androidclient.MasterApplication.getInstanse().targetItel;
		// An empty target or "-1" means nothing is pending.
		if(!TextUtils.isEmpty(itelnumStr)&&!itelnumStr.equals("-1")){
			isJump=true;
			numString=itelnumStr;
			// Setting the text fires the TextWatcher, so matching contacts are looked up for the
			// prefilled number.
			itelnum.setText(itelnumStr);
			///防止一直被拨打
			com.almetor.androidclient.MasterApplication.getInstanse().targetItel="-1";
		}
	
		// The import prompt shows while the stored itelnumber is empty. Before the prompt, the
		// current user's itel is written there, so later resumes skip it once a non-empty value is
		// stored.
		SharedPreferences sp=getSharedPreferences("FIRSTSTARTSPF", Activity.MODE_PRIVATE);
		String itelSpf=sp.getString("itelnumber", "");
		final String itel = UserInfoUtil.getUserInfo(this).getItel();
		 
		if(TextUtils.isEmpty(itelSpf)){
			Editor et=sp.edit();
			et.putString("itelnumber",itel);
			et.commit();
			showStartContentDiolog();
		}
	}
	
	/**
	 * 是否导入联系人弹出框
	 */
	private void showStartContentDiolog() {
		// Non-cancelable prompt. Either button dismisses it and saves the choice as the
		// ISADDCONTACTS boolean. Import also sets the application's ISINITITEL flag before
		// starting MyAppService.
		DialogUtil dialog = new DialogUtil.Builder(this)
				.setMessage("是否导入手机通信录？").setTitle("清空记录")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SharedPreferences spf = CallDialActivity.this.getSharedPreferences(
										"ISADDCONTACTS",
										Activity.MODE_PRIVATE);
								Editor edt = spf.edit();
								edt.putBoolean("ISADDCONTACTS", false);
								edt.commit();
							}
						})
				.setPositiveButton("导入",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								 SharedPreferences spf = CallDialActivity.this.getSharedPreferences("ISADDCONTACTS",
					             Activity.MODE_PRIVATE);
					                Editor edt=spf.edit();
					             edt.putBoolean("ISADDCONTACTS", true);
					             edt.commit();
								Intent in = new Intent(c,MyAppService.class);
								com.almetor.androidclient.MasterApplication.ISINITITEL = true;
								CallDialActivity.this.startService(in);
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Runs the default back handling first. It then reopens MainTabActivity after a normal entry,
	 * or finishes all activities through AppManager when the screen was opened with a pending
	 * target. finish() runs in both cases.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isJump==false)
			startActivity(new Intent(CallDialActivity.this, MainTabActivity.class));
		else 
			AppManager.getAppManager().finishAllActivity();
		finish();
	}
	@Override
	public void getData() {
		
	}
	
	/**
	 * 获取音量
	 * @return
	 */
	private float getVolume(){
		// Returns the ring-stream volume as a fraction of its maximum, for example level 5 of 7
		// gives about 0.71. playSound uses it for both the left and right channel.
		AudioManager am=(AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		float v=am.getStreamVolume(AudioManager.STREAM_RING);
		float m=am.getStreamMaxVolume(AudioManager.STREAM_RING);
		return v/m;
	}
	private void playSound(int id){
		// Copies both fields to locals so the null check and the play call see the same
		// references. A key never loaded reads as 0 from the SparseIntArray.
		SoundPool pool=soundPool;
		SparseIntArray map=soundMap;
		if(pool==null||map==null){
			return;
		}
		float itmp=getVolume();
		pool.play(map.get(id),itmp, itmp, priority, loop, rate);
	}

	@Override
	protected void onDestroy() {
		// Nulls the field after release, so PlaySound tasks that run later return early in
		// playSound.
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Cases that end with break fall into the shared tail, which writes numString into the
		// field and moves the cursor to its end. Cases that return skip that tail.
		switch (v.getId()) {
		// 摄像监控
		case R.id.calldial_camera:
			String num=itelnum.getText().toString();
			if(TextUtils.isEmpty(num)){
				T.s(c, "请输入号码");
				return;
			}
			if(num.equals(MasterApplication.getInstanse().getLogin_account())){
				T.s(c, "不能拨打本机号码");
				break;
			}
			///如果是摄像头人
			if(num.length()>2&&num.substring(0, 2).equals("09")){
				type=0;
				jumpCamera();
				return;
			}
			ItelPhone.callVideo(num,getParent());
			break;
		//电话拨打
		case R.id.calldial_call:
			// Same guards as the video button. A number that passes them goes to
			// ItelPhone.callVoice, while "09…" numbers still take the camera lookup instead of a
			// voice call.
			String num1=itelnum.getText().toString();
			if(TextUtils.isEmpty(num1)){
				T.s(c, "请输入号码");
				return;
			}
			if(num1.equals(MasterApplication.getInstanse().getLogin_account())){
				T.s(c, "不能拨打本机号码");
				break;
			}
			if(num1.length()>2&&num1.substring(0, 2).equals("09")){
				type=0;
				jumpCamera();
				return;
			}
			ItelPhone.callVoice(num1,getParent());
			break;
		// Adds the typed number as a contact. It refuses the user's own itel, then posts userId,
		// hostItel and targetItel. jumptype 0 sends the reply to the add-contact branch of
		// onComplete.
		case R.id.call_addcontacts:
			jumptype=0;
			 String num2=itelnum.getText().toString();
				UserInfo myuserinfo=UserInfoUtil.getUserInfo(CallDialActivity.this);
				String itelStr= myuserinfo.getItel();
				if(num2.equals(itelStr)){
					T.s(c, "对不起，不能添加自己！");
					return;
				}
			
				JSONObject json=new JSONObject();
				try {
					json.put("userId", myuserinfo.getUserId());
					// Concatenating with "" means the value is always put as a String.
					json.put("hostItel",myuserinfo.getItel()+"");
					json.put("targetItel", num2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao=new BaseDao(CallDialActivity.this, null, c, json);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, 
						Constant.ADD_APPLYITELFRIEND,"post","true");
				// The loading dialog is given the dao. onComplete or onNetworkNotConnection closes
				// it.
				com.almetor.androidclient.MasterApplication.getInstanse().showLoadDataDialogUtil(CallDialActivity.this, "正在添加通信录", dao);
			break;
		// Keypad cases only append. The tail then copies numString into the field, which fires the
		// TextWatcher lookup.
		case R.id.num1:
			appendNum("1");
			break;
		case R.id.num2:
			appendNum("2");
			break;
		case R.id.num3:
			appendNum("3");
			break;
		case R.id.num4:
			appendNum("4");
			break;
		case R.id.num5:
			appendNum("5");
			break;
		case R.id.num6:
			appendNum("6");
			break;
		case R.id.num7:
			appendNum("7");
			break;
		case R.id.num8:
			appendNum("8");
			break;
		case R.id.num9:
			appendNum("9");
			break;
		// numx is the star key and numj the pound key, matching soundMap codes 11 and 10 in
		// onTouch.
		case R.id.numx:
			appendNum("*");
			break;
		case R.id.num0:
			appendNum("0");
			break;
		case R.id.numj:
			appendNum("#");
			break;
		case R.id.calldial_message:
			// Opens ChatActivity with the field text as destItel, even when that text is empty.
			startActivity(new Intent(c, com.im.ui.ChatActivity.class).putExtra("destItel", itelnum.getText().toString()));
			break;
		case R.id.calldial_matching:
			// Takes the itel shown in the best-match row as the number. The tail writes it into
			// the field, which starts a new lookup.
			numString =itel_number.getText().toString();
			break;
		case R.id.calldial_internet:
			
			// Numbers longer than two characters that start with "09" take the camera lookup with
			// type 1, so onComplete jumps to the itel returned by the server. All other numbers go
			// straight to JumpUtil with the typed text.
			String numStrint=itelnum.getText().toString();
			if(numStrint.length()>2&&numStrint.substring(0, 2).equals("09")){
				type=1;
				jumpCamera();
				return;
			}else{
				JumpUtil ju=new JumpUtil(CallDialActivity.this, "kuaiyu", numStrint);
				ju.goJump(false);
			}
			break;
		case R.id.caldial_dialcontactsnum:
			showDialog();
			break;
		case R.id.number_delete:
			// Drops the last character and does nothing when the number is empty. For example
			// "1234" becomes "123".
			if (!TextUtils.isEmpty(numString)) {
				numString = numString.substring(0, numString.length() - 1);
			}
			break;
		default:
			break;
		}
		itelnum.setText(numString);
		itelnum.setSelection(numString.length());
	}
	// 跳转方法
	private void jumpCamera() {
		// Posts the current numString as itel together with type. StringUtil.isnewdata chooses
		// which of the two endpoint constants is used. jumptype 10 sends the reply to the camera
		// branch of onComplete.
		jumptype=10;
		JSONObject json=new JSONObject();
		try {
			json.put("itel",numString);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
			dao=new BaseDao(CallDialActivity.this, null, c, json);
			if(StringUtil.isnewdata(c))
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, 
					Constant.getcamerainfo,"post","true");
			else
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, 
					Constant.GETCAMERA,"post","true");
			com.almetor.androidclient.MasterApplication.getInstanse().showLoadDataDialogUtil(
					CallDialActivity.this, "正在跳转，请稍等", dao);

	}
	
	
	/**
	 * 匹配到的联系人选择框
	 */
	private void showDialog(){
		// Lists the contacts from the latest lookup in a full-size dialog. Picking one replaces
		// numString and the field with its itel, which starts a new lookup, and closes the dialog.
		final Dialog dia = new Dialog(this, R.style.MDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_dialcontactsnum,null);
		dia.addContentView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
		ListView listview=(ListView) view.findViewById(R.id.dialogdialcontactsnum_list);
		listview.setAdapter(new MyAdapter());
		dia.show();
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactUserInfo cuin=(ContactUserInfo) ((Adapter) parent.getAdapter()).getItem(position);
				String itel=cuin.getItel();
				numString = itel;
				itelnum.setText(itel);
				dia.cancel();
			}
			
		});
	}
	/**
	 * Builds list rows from listconuserinfomate, read live, so the list shows whatever the newest
	 * lookup stored. The count is zero when no lookup has run yet.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * LayoutInflater 范例可以让我们实例化一个定义在 xml 里的 layout。也是一种有效率的方式， 当我们需要动态生成
		 * view 的时候
		 */
		private final LayoutInflater mInflater;

		public MyAdapter() {
			// 得到 LayoutInflater 实例
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listconuserinfomate == null ? 0 : listconuserinfomate.size();
		}

		@Override
		public Object getItem(int position) {
			return listconuserinfomate.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取列表项View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 如果不存在，实例化 一个列表项View
				convertView = mInflater.inflate(R.layout.listview_dialog_dialcontactsnum,
						null);
				// 实例化一个 ViewHolder
				holder = new ViewHolder();
				// 根据指定的 ID，找到 TextView
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				// 根据指定的 ID，找到 TextView
				holder.itel = (TextView) convertView
						.findViewById(R.id.itel);
				holder.list_img = (ImageView) convertView
						.findViewById(R.id.list_img);
				// 标记 convertView view 的 ViewHolder
				convertView.setTag(holder);
			} else {
				// 存在则复用
				// 取出已经标记过的 view 的 ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}
			ContactUserInfo cuinfo = listconuserinfomate.get(position);
			// A non-empty alias is shown first, otherwise a non-null nickname. When both are
			// missing, the name is not set here.
			if (cuinfo.getAlias() != null && !cuinfo.getAlias().equals("")) {
				holder.username.setText(cuinfo.getAlias());
			} else {
				if (cuinfo.getNickname() != null) {
					holder.username.setText(cuinfo.getNickname());
				}
			}
			String userItel = cuinfo.getItel();
			String conStr = itelnum.getText().toString();
			// Highlights the first occurrence of the field text in blue through Html.fromHtml. For
			// example, itel "123456" with typed "34" shows "12", then a blue "34", then "56". With
			// no occurrence, the plain itel is shown.
			int index = userItel.indexOf(conStr);
			if (index == -1) {
				holder.itel.setText(userItel);
			} else {
			String strStrat = userItel.substring(0, index);
			String strEnd = userItel.substring(userItel.indexOf(conStr)
					+ conStr.length(), userItel.length());     
			holder.itel.setText(Html.fromHtml(strStrat
					+ "<font color=#0066ff>" + conStr + "</font>" + strEnd));
			}
			// 加载头像
			ImageLoader.getInstance().displayImage(cuinfo.getPhoto_file_name(),
					holder.list_img, new ImageManager().options);
			return convertView;
		}
	}
	
	/**
	 * For each non-empty change, runs a pool-thread lookup keyed by numString, not by the changed
	 * text. Empty text hides both the best-match row and the add-contact row at once.
	 */
	TextWatcher twc=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(!TextUtils.isEmpty(s.toString())){
				ThreadPool.executeTask(new BaseTask("load"){
					@Override
					public void onStart() {
						
						 try {
								locks.lock();
								// The trimmed numString is passed to getLikeList. Its result
								// replaces the shared list that the Handler and MyAdapter read.
								listconuserinfomate=ContactUserInfoDB.getInstance(c).getLikeList(numString.trim(),c);
							} finally {
								locks.unlock();
							}
						 
						// Posted after the lock is released. The Handler was created on the main
						// thread with the activity, so message 1 is handled there.
						handler.sendEmptyMessage(1);
						
						
					}
				});
				
				
			}else{
				call_dial_itelmate.setVisibility(View.GONE);
				call_addcontacts.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Message 1 first hides the invalid-number layout. With at least one match, it shows the match
	 * count and the first contact's name, avatar and highlighted itel; with none, it shows the
	 * add-contact row.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (call_notfinalitel.isShown()) {
					call_notfinalitel.setVisibility(View.GONE);
				}
				List<ContactUserInfo> mates = listconuserinfomate; // a later lookup may replace the list meanwhile
				int listsize = mates.size();
				if (listsize > 0) {
					String conStr = itelnum.getText().toString();
					call_addcontacts.setVisibility(View.GONE);
					call_dial_itelmate.setVisibility(View.VISIBLE);

					tv_mate_itel.setText(listsize + "");

					ContactUserInfo cuinfo = mates.get(0);

					if (cuinfo.getAlias() != null
							&& !cuinfo.getAlias().equals("")) {
						itel_username.setText(cuinfo.getAlias());
					} else {
						if (cuinfo.getNickname() != null) {
							itel_username.setText(cuinfo.getNickname());
						}
					}

					ImageLoader.getInstance().displayImage(
							cuinfo.getPhoto_file_name(), iv_calldial_log,
							new ImageManager().options);

					String userItel = cuinfo.getItel();

					// Same highlight as MyAdapter: the text before the first occurrence, the
					// occurrence in blue, then the rest.
					int index=userItel.indexOf(conStr);
					if(index==-1){
						itel_number.setText(userItel);
						
					}else{
					String strStrat = userItel.substring(0,index);
					String strEnd = userItel.substring(
							userItel.indexOf(conStr) + conStr.length(),
							userItel.length());
					itel_number.setText(Html.fromHtml(strStrat
							+ "<font color=#0066ff>" + conStr + "</font>"
							+ strEnd));
					}
				} else {
					call_dial_itelmate.setVisibility(View.GONE);
					call_addcontacts.setVisibility(View.VISIBLE);

				}
				break;
			}
		}
	};
	
	@Override
	public void onBegin() {
		
	}
	// 联系人添加后返回的结果
	@Override
	public void onComplete(BaseEntity result) {
		com.almetor.androidclient.MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			// Camera branch: ret 0 is success, code "202" asks for the access password through
			// showCamerPassword, and any other code shows the server message.
			if(jumptype==10){
				if (result.getRet() == 0) {
				
					if(type==1){
						try {
							// data is read as a string and parsed again as an object, and its itel
							// becomes the JumpUtil target.
							JSONObject obj=new JSONObject(result.getMessage());
							String itelJSon=new JSONObject(obj.getString("data")).getString("itel");
							
							JumpUtil ju=new JumpUtil(CallDialActivity.this, "kuaiyu", itelJSon);
							ju.goJump(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							JSONObject obj=new JSONObject(result.getMessage());
							
								// For type 0, a CameraBean is built from data with Gson,
								// data.user.itel is copied in as the shop itel, and the monitor
								// opens. A null data does nothing.
								if(!obj.isNull("data")){
									JSONObject dataObj=new JSONObject(obj.getString("data"));
									
									CameraBean cameraBean = (CameraBean) new Gson()
						            .fromJson(dataObj.toString(),new TypeToken<CameraBean>() {}.getType());
									//摄像机摄像头跳转
									String shopItel =new JSONObject(dataObj.getString("user")).getString("itel");
									cameraBean.setShopitel(shopItel);
								 JumpUtil ju=new JumpUtil(CallDialActivity.this);
					   			 ju.goJumpmonitor(cameraBean, true);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else if(result.getCode().equals("202")){
					showCamerPassword();
				}else{
					T.s(c, result.getMsg());
				}
				
			}else{
			
			// Add-contact branch. Success shows a confirmation dialog and stores the returned data
			// object as a ContactUserInfo in the local contact DB. Code "413" swaps the
			// add-contact row for the invalid-number layout, and other failures show the message.
			if (result.getRet() == 0) {
				DialogUtil dialog = new DialogUtil.Builder(CallDialActivity.this)
						.setMessage("您已成功添加该用户到通信录").setTitle("邀请")
						.setPositiveButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				dialog.setCancelable(false);
				dialog.show();
				//插入到数据库
				try {
					JSONObject joo2 = new JSONObject(result.getMessage())
							.getJSONObject("data");

					ContactUserInfo contactUserInfo = (ContactUserInfo) new Gson()
					.fromJson(joo2.toString(),
							new TypeToken<ContactUserInfo>() {
							}.getType());
					
					ContactUserInfoDB.getInstance(c).add(contactUserInfo,c);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.i("Cont", result.getMsg() + "联系人添加失败，错误代码：" + result.getCode());
				if(result.getCode().equals("413")){
					call_addcontacts.setVisibility(View.GONE);
					call_notfinalitel.setVisibility(View.VISIBLE);
					
				}else{
					T.s(c, result.getMsg());
				}
			}
			}
		} else {
			T.s(c, "网络异常！");
		}
	}
	/**
	 * Non-cancelable password prompt; OK with an empty password keeps it open. Otherwise it posts
	 * itel, accessPasspwd and type (this time as a string) to a check endpoint picked by
	 * StringUtil.isnewdata. jumptype stays 10, so the reply goes through the same camera branch of
	 * onComplete.
	 */
	private void showCamerPassword(){
		final Dialog dia=new Dialog(CallDialActivity.this, R.style.versinonDialog);
		LayoutInflater inflater = LayoutInflater.from(CallDialActivity.this);
		View view = inflater.inflate(R.layout.dilog_camerade_setpassword,null);
		dia.setCancelable(false);
		dia.addContentView(view, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final EditText et_password=(EditText) view.findViewById(R.id.et_password);
		final TextView setpass_title=(TextView) view.findViewById(R.id.setpass_title);
		setpass_title.setText("请输入密码");
		view.findViewById(R.id.dialog_camer_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass=et_password.getText().toString();
				if(TextUtils.isEmpty(pass)){
					T.s(c, "请输入密码");
				}else{
					dia.dismiss();
					jumptype=10;
					JSONObject json=new JSONObject();
					try {
						json.put("itel",numString);
						json.put("accessPasspwd",pass);
						json.put("type", type+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
						dao=new BaseDao(CallDialActivity.this, null, c, json);
						if(StringUtil.isnewdata(c))
						dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, 
								Constant.accesscheckpassword,"post","true");
						else
							dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, 
									Constant.CHECKACESSPWD,"post","true");
						com.almetor.androidclient.MasterApplication.getInstanse().showLoadDataDialogUtil(
								CallDialActivity.this, "正在验证密码", dao);
				}
				
			}
		});
		view.findViewById(R.id.dialog_camer_nook).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
		dia.show();
		
	}
	@Override
	public void onNetworkNotConnection() {
		Log.i("html", "拨号界面  网络判断为null");
		// Closes the loading dialog that a request opened before calling notnet.
		com.almetor.androidclient.MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}
	@Override
	public void onChange(String type) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Plays a tone on ACTION_DOWN only, on a pool thread, using soundMap codes (star 11, pound
		// 10). Returning false leaves the event to the button, so its click still reaches onClick.
		switch (v.getId()) {
		case R.id.num1:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(1));
			}
			break;
		case R.id.num2:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(2));
			}
			break;
		case R.id.num3:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(3));
			}
			break;
		case R.id.num4:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(4));
			}
			break;
		case R.id.num5:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(5));
			}
			break;
		case R.id.num6:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(6));
			}
			break;
		case R.id.num7:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(7));
			}
			break;
		case R.id.num8:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(8));
			}
			break;
		case R.id.num9:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(9));
			}
			break;
		case R.id.numx:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(11));
			}
			break;
		case R.id.num0:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(0));
			}
			break;
		case R.id.numj:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				ThreadPool.executeTask(new PlaySound(10));
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Pool task carrying one soundMap key. onStart passes it to playSound, so the SoundPool call
	 * runs off the UI thread.
	 */
	private class PlaySound extends BaseTask{
		private int id;
		
		public PlaySound(int id){
			super("PlaySound");
			this.id=id;
		}

		@Override
		public void onStart() {
			playSound(id);
		}
		
	}

	/**
	 * Cache of one row's three child views, kept by MyAdapter as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		TextView username;
		TextView itel;
		ImageView list_img;
	}
}
