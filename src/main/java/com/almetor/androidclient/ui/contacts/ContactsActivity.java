/*
 * Shows the user's contacts from the local ContactUserInfoDB in a list grouped under first-letter
 * headers, with a side letter bar for jumping and a search box for filtering. Loads run as
 * ThreadPool tasks that fill listLoad and post to newsHandler, which runs on the main looper,
 * copies listLoad into newsList, rebuilds the letter index with initPingying and refreshes the
 * adapter. Search text goes to a background query whose result comes back as message 3 and is
 * dropped if the box has changed since. A row's delete button posts a removal request whose answer
 * reaches onComplete, which deletes the local row and reloads. newsHandler is created in
 * setContentView, so it must exist before any load posts to it.
 */
package com.almetor.androidclient.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.message.AddFriendsActivity;
import com.almetor.androidclient.ui.view.MyLetterListView;
import com.almetor.androidclient.util.AddPoneItelUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.task.BaseTask;
import com.almetor.androidclient.util.task.ThreadPool;
import com.privirix.master.NetworkUtil;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity {

	private ListView listview;
	/**
	 * Rebuilt from newsList by initPingying on every refresh and read by LetterListViewListener
	 * with a lowercased letter.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置  
	/**
	 * Sized to newsList; only positions where a new letter group starts get a value, the rest stay
	 * null.
	 */
	private String[] sections;//存放存在的汉语拼音首字符  
	/**
	 * The list the adapter shows; it is replaced either with listLoad or with search results,
	 * always on the main looper.
	 */
	private ArrayList<ContactUserInfo> newsList;
	/**
	 * Full contact list as last read from the database; resets and reloads copy from it.
	 */
	private ArrayList<ContactUserInfo> listLoad;
	private LayoutInflater inflater;
	private MyLetterListView myLetterListView;
	private TextView overlay;
	private Handler newsHandler;
    private ImageView iv;
	/**
	 * Views stored by row position; it is cleared whenever newsList is reloaded so old rows are
	 * not shown for new data.
	 */
	private ArrayList<View> viewCache;
	private EditText content;
	private RequestListener<BaseEntity> listener;
	/**
	 * Set to 1 by a row's delete button; onComplete then treats a successful result as a removal.
	 */
	private int type;
	/**
	 * The row whose delete was requested; its itel names the local record removed in onComplete.
	 */
	private ContactUserInfo contactUserInfo;
	/**
	 * The last delete request; back() cancels it if it is still pending.
	 */
	private BaseDao dao;
	/**
	 * Latest search text; search results carry the query they were made for and are dropped when
	 * it no longer equals this value.
	 */
	private String contentvalue ="";
	/**
	 * Chooses in message 4 whether listLoad replaces newsList or is appended to it.
	 */
	private boolean isRefresh = true;
	private int pageNum =1;
	private boolean mListViewClick = false;//判断是否是点击事件
	private LinearLayout lin;
	private PopupWindow pop;
	private View popView;
	private boolean isfirststart = true;
	private ReceiveBroadCast receiveBroadCast;//定义广播接受者
	private LinearLayout contacts_lin;
	/**
	 * Every message lands in default and is ignored, so the 64001 and 6789 sent to it change
	 * nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				break;
			}

		};
	};
	/**
	 * Handles clicks from the title bar, the clear icon, the add button, the invite dialog and the
	 * settings popup, all of which register this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			back();
			animFinish();
			break;
		case R.id.contentxx:
			content.setText("");
			break;
		case R.id.add_search:
			animStartActivity(new Intent(this, AddSearchContactsActivity.class));
			break;
		case R.id.dialog_cancel_txt:
			if(dia!=null){
				dia.cancel();
			}
			break;
		case R.id.dialog_sim_txt:
			if(dia!=null){
				dia.cancel();
			}
			// itemiphoneNum holds the phone of the last tapped row, set in the item click
			// listener.
			if(TextUtils.isEmpty(itemiphoneNum)){
				T.s(c, "号码未设置");
			}else{
				DialogUtil dialog = new DialogUtil.Builder(this)
					.setMessage("是否呼叫："+itemiphoneNum +" ?")
					.setTitle("呼叫")
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+itemiphoneNum));   
							animStartActivity(intent);
						}
					})
					.create();
				// Not cancelable, so only its buttons close it; the positive one starts
				// ACTION_CALL with a tel: URI.
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
		case R.id.dialog_sendmess_txt:
			if(dia!=null){
				dia.cancel();
			}
			
			String sms ="我注册了云电话,可以视频 可以聊天 还能开店铺呢 都是免费得 快来试试吧！！  http://downloads.example/app/" ;
			// An smsto: URI with ACTION_SENDTO opens a messaging app with the number filled in and
			// the sms_body extra as the draft text.
			Uri smsToUri = Uri.parse("smsto:"+itemiphoneNum);     
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);     
			mIntent.putExtra("sms_body", sms);     
			animStartActivity(mIntent);     
			break;
			
		case R.id.pop_close_btn:
			if(pop != null){
				pop.dismiss();
			}
			
			break;
			
		// The all-contacts button stores true and the other stores false, then the popup closes.
		case R.id.pop_alllist_btn:
			
			isShowItelList(true);
			
			if(pop != null){
				pop.dismiss();
			}
			break;
		case R.id.pop_itellist_btn:
			
			isShowItelList(false);
			
			if(pop != null){
				pop.dismiss();
			}
			break;
			
		default:
			break;
		}
	
	}
	/**
	 * 提取显示有itel好友还是全部（包含sim卡好友）
	 * @param log
	 */
	private void isShowItelList(boolean log){
		content.setText("");//重置内容
		SharedPreferences spf = getSharedPreferences("ISADDCONTACTS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean("ISADDCONTACTS", log);
		editor.commit();
		
		// Unlike reDate, this read runs on the calling thread, which for a popup click is the main
		// thread.
		listLoad = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getList(c);
		
		if(newsList != null){
			newsList.clear();
		}
		if(viewCache != null){
			viewCache.clear();
		}
		// If newsList was never created the reloaded data is kept in listLoad but not shown.
		if(newsList != null){
			newsList.addAll(listLoad);
			adapter.initPingying();
			adapter.refresh();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(popView == null){
			popView = LayoutInflater.from(this).inflate(R.layout.pop_set_contacts, null);
		}
		
		if(pop == null){
			
			pop = new PopupWindow(popView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
			
			popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
			popView.findViewById(R.id.pop_alllist_btn).setOnClickListener(this);
			popView.findViewById(R.id.pop_itellist_btn).setOnClickListener(this);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(R.style.pop_anim);
			// A PopupWindow needs a background drawable for setOutsideTouchable to dismiss it on a
			// touch outside.
			pop.setBackgroundDrawable(new BitmapDrawable());  
		}
		if(pop != null){
			pop.showAtLocation(lin, Gravity.BOTTOM,0, 0);
		}
		pop.update();  
		return false;
		
	};
	
	/**
	 * Cancels the pending delete request, if any, so its result does not arrive after leaving.
	 */
	public void back(){
		if(dao !=null&&!dao.isCancelled()){
			dao.cancel(true); // If the task hasn't already started, it won't run
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("test", "ContactsActivity-->>onDestroy()");
		// Pairs with the registerReceiver call in setContentView.
		if (receiveBroadCast != null){
			unregisterReceiver(receiveBroadCast);
		}
	}
	
	@Override
	public void setContentView() {
		Log.i("test", "ContactsActivity-->> setContentView()");
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.activity_contacts, null));//主布局文件
		
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.almetor.androidclient.contasts");
		filter.addAction("isApplyMsg");
		// Two actions arrive here: isApplyMsg and the contacts-loaded broadcast that triggers a
		// reload.
		registerReceiver(receiveBroadCast, filter);
		
		if (newsList == null) {
			newsList = new ArrayList<ContactUserInfo>();
		}

		initNewsHandler();
		// The activity itself is the RequestListener handed to each BaseDao, so delete results
		// come back to onBegin and onComplete.
		listener = this;
	}
	
	private class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("isApplyMsg")) {
				// Only an explicit ret of 0 opens AddFriendsActivity; a missing extra defaults to
				// 1 and does nothing.
				if (intent.getIntExtra("ret", 1) == 0) {
					animStartActivity(new Intent(ContactsActivity.this, AddFriendsActivity.class));
				}
				return;
			}
			//接收广播，刷新页面
			Log.i("test", "通信录 加载完毕--刷新数据");
			reDate();
		}
		 
	 }

	@Override
	public void initWidget() {
		
		// Created before the adapter is attached because getView reads its size on the first
		// layout.
		viewCache = new ArrayList<View>();
		
		listview = (ListView) findViewById(R.id.call_communication_list);
		lin = (LinearLayout) findViewById(R.id.lin);
		
		contacts_lin = (LinearLayout)findViewById(R.id.contacts_lin);
		
		adapter = new MyAdapter();

		// A transparent selector hides the list's press highlight.
		listview.setSelector(new ColorDrawable(0));
		listview.setAdapter(adapter);
		listview.setFadingEdgeLength(0);
		listview.setDividerHeight(0);
		myLetterListView = (MyLetterListView) findViewById(R.id.myLetterListView);
		myLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		iv = (ImageView) findViewById(R.id.contentxx);
		iv.setOnClickListener(this);

		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The text takes one of three paths: literal "null" and empty both restore the
				// full list, anything else starts a background search.
				contentvalue = content.getText().toString();
				System.out.println(contentvalue==null);
				System.out.println(TextUtils.isGraphic(contentvalue));
				
				Log.e("test", "<<<" + contentvalue+">>>");
				if(contentvalue.equals("null")){
					iv.setVisibility(View.INVISIBLE);
					if(newsList !=null){
						newsList.clear();
					}else{
						newsList = new ArrayList<ContactUserInfo>();
					}
					if(listLoad !=null){
						newsList.addAll(listLoad);
					}
					contentvalue="";
					// Message 3 without an obj skips the stale check and only rebuilds the index
					// and refreshes.
					newsHandler.sendEmptyMessage(3);
					
				}else if(!TextUtils.isEmpty(contentvalue)){
					
					// Runs off the main thread. The query is taken now, and results for an
					// older query are dropped when they arrive.
					final String query = contentvalue;
					// The query is copied into a final local so the background search and the
					// later stale check use the same string.
					ThreadPool.executeTask(new BaseTask("loadcontentvalue") {
						@Override
						public void onStart() {
							loadafterTextChanged(query);
						}
					});
					
					
				}else{
					iv.setVisibility(View.INVISIBLE);
					if(newsList !=null){
						newsList.clear();
					}else{
						newsList = new ArrayList<ContactUserInfo>();
					}
					if(listLoad !=null){
						newsList.addAll(listLoad);
					}
					contentvalue="";
					newsHandler.sendEmptyMessage(3);
					
				}	
			}
		});
		findViewById(R.id.add_search).setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 通信录条目单击事件
				ContactUserInfo cui = (ContactUserInfo) parent.getAdapter().getItem(position);
				// Kept so the invite dialog's call and SMS buttons act on this contact.
				itemiphoneNum = cui.getPhone();
				
				String userinfo = cui.getUser_type();
				if(TextUtils.isEmpty(userinfo)){
					userinfo = "";
				}
				
				// user_type "2" opens the call/SMS invite dialog, "3" opens ItelPhoneActivity, and
				// anything else, including empty, opens the detail page with jumptype 1 and
				// request code 1.
				if(userinfo.equals("2")){//sim卡用户
					
					showdialog_isinvite();
					
				}else if(userinfo.equals("3")){//sim卡认证用户
					
					Intent intent = new Intent(ContactsActivity.this, ItelPhoneActivity.class);
					intent.putExtra("cui", cui);
					startActivity(intent);
					
				}else{
					
					ContactUserInfo conuserInfo = (ContactUserInfo) parent.getAdapter().getItem(position);
					Intent intent = new Intent(c, ContactsDetailActivity.class);
					conuserInfo.setFriend(true);
					intent.putExtra("conuserinfo", conuserInfo);
					intent.putExtra("jumptype",1);
					animStartActivityForResult(intent, 1);
				}
				
				
				
			}
	    });
		
		// Loads the list the first time the widgets are ready.
		reDate();
	}
	/**
	 * 搜索过滤功能
	 * @param contentvalue
	 */
	private void loadafterTextChanged(String contentvalue){
		
		ArrayList<ContactUserInfo> listNew = new ArrayList<ContactUserInfo>();
		
		if (listLoad == null) {
			listLoad = new ArrayList<ContactUserInfo>();
		}
		
		if(isNumeric(contentvalue.trim())){//电话号码搜索
			 listNew = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getLikeList(contentvalue.trim(),c);
		}else if(isChineseChar(contentvalue.trim())){//名称搜索
			listNew = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getLikeListNickName(contentvalue.trim(),c);
		}else{
			listNew = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getLikeListCon(contentvalue.trim(),c);
		}
		
		// The adapter's list is changed on the main looper, together with message 3.
		Message msg = newsHandler.obtainMessage(3, listNew);
		msg.getData().putString("query", contentvalue);
		msg.sendToTarget();
	}
	
	/**
	   * 判断字符串中是否有中文
	   * @param text
	   */
	  public static boolean isChineseChar(String text){
	   // Returns true if any character lies in U+4E00 to U+9FA5; "abc张" is true and "abc" is
	   // false.
	   boolean temp = false;
	   Pattern p=Pattern.compile("[\u4e00-\u9fa5]");
	   Matcher m=p.matcher(text);
	   if(m.find()){
	    temp =  true;
	   }
	   return temp;
	  }
	
	private Dialog dia;
	private String itemiphoneNum ;
	/**
	 * sim卡用户的呼叫/短信邀请弹窗
	 */
	private void showdialog_isinvite() {
		
		// Kept in a field so onClick can cancel it when one of its three buttons is pressed.
		dia = new Dialog(this, R.style.versinonDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_isinvite_layout, null);
		dia.addContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.dialog_cancel_txt).setOnClickListener(this);
		view.findViewById(R.id.dialog_sim_txt).setOnClickListener(this);
		view.findViewById(R.id.dialog_sendmess_txt).setOnClickListener(this);
		dia.show();
	}
	
	/**
	 * Adds a translucent TextView as a separate window that takes neither focus nor touches, so it
	 * can float over the list without blocking it; it starts invisible.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.char_position, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/**
	 * 处理联系人列表数据的刷新
	 */
	private void initNewsHandler() {
		// Bound to the main looper so its cases may change views and newsList even when posted
		// from pool threads.
		newsHandler = new Handler(getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					break;
				// Result of reDate: shows the contacts layout and replaces newsList with the fresh
				// listLoad.
				case 123:
					contacts_lin.setVisibility(View.VISIBLE);
					newsList.clear();
					viewCache.clear();
					newsList.addAll(listLoad);
					adapter.initPingying();
					adapter.refresh();
					break;
					
				// Reads the list on a pool thread, then chains 1099921492, which bumps pageNum and
				// sends 4 to merge listLoad according to isRefresh.
				case 123456789:
					ThreadPool.executeTask(new BaseTask("loadfo2222") {
						@Override
						public void onStart() {
							listLoad = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getList(c);
							newsHandler.sendEmptyMessage(1099921492);
						}
					});
					
					break;
					
				case 2:
					break;
				// Message 3, from the search and reset paths, lands here. A search's results come as
				// its obj and replace newsList and show the clear icon, unless the query has since
				// changed; then it rebuilds the letter index.
				default:
					if (msg.obj != null) {
						// Example: typing "13" and then "138" starts two searches; when the "13"
						// results arrive contentvalue is "138", so they are dropped and only the
						// "138" results are shown.
						if (!TextUtils.equals(msg.getData().getString("query"), contentvalue)) {
							break;
						}
						newsList.clear();
						newsList.addAll((ArrayList<ContactUserInfo>) msg.obj);
						iv.setVisibility(View.VISIBLE);
					}
					adapter.initPingying();
					adapter.refresh();
					break;
				// Java matches case labels by value wherever they sit, so 4 and the cases below it
				// are still reached even though they come after default.
				case 4:
					if (isRefresh) {
						newsList.clear();
						viewCache.clear();
						newsList.addAll(listLoad);
						adapter.initPingying();
						adapter.refresh();
					} else {
						newsList.addAll(listLoad);
						adapter.initPingying();
						adapter.refresh();
					}
					break;
				case 1099921492:
					
					if (newsList == null) {
						newsList = new ArrayList<ContactUserInfo>();
					}
					
					pageNum++;
					newsHandler.sendEmptyMessage(4);
					break;
					
				case 123456:
				case 0:
					break;
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads only when the search box is empty, so returning to the screen does not overwrite
		// an active filter; online it also waits for Constant.ISLOADOVER, offline it always
		// reloads.
		if(TextUtils.isEmpty(content.getText().toString())){
			
			if (NetworkUtil.hasConnection(this)) {// 网络监听
				if (Constant.ISLOADOVER) {
					reDate();
				}
			
			} else {
				reDate();
			}
		}
		
	}
	
	/**
	 * 当刷新时，取得最新数据，并刷新联系人列表
	 */
	private void reDate() {
		ThreadPool.executeTask(new BaseTask("loadfo2222") {
			@Override
			public void onStart() {
				listLoad = (ArrayList<ContactUserInfo>) ContactUserInfoDB.getInstance(c).getList(c);
				newsHandler.sendEmptyMessage(123);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getData() {
	}

	@Override
	public void onBegin() {
		handler.sendEmptyMessage(64001);
	}

	@Override
	public void onComplete(final BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() == 0) {
				if (type == 1) {
					ContactUserInfoDB.getInstance(c).delete(contactUserInfo.getItel(), c);
					reDate();
					return;
				}
				ThreadPool.executeTask(new BaseTask("loadContactUserInfo") {
					@Override
					public void onStart() {
						loadContactUserInfo(result.getMessage());
					}
				});
			
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
			} else {
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					Log.i("AddContactsItelActivity", "查找失败，错误代码：" + result.getCode()
							+ "message" + result.getMsg());
					if (result.getMsg() != null) {
						T.s(c, result.getMsg());
					}
					Message msg = newsHandler.obtainMessage(1);
					newsHandler.sendMessage(msg);
				}
			}
		} else {
			MasterApplication.getInstanse().closeLoadDataDialogUtil();
			serverError();
			Message msg = newsHandler.obtainMessage(2);
			newsHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Parses the message text as JSON, reads its data string as a second JSON object and stores
	 * each element of its list into the database through Gson. An empty array's text is "[]", two
	 * characters long, so it skips the loop. AddPoneItelUtil.add is called with newsHandler in
	 * every case, including after a parse error.
	 */
	private void loadContactUserInfo(String Message) {
		try {
			String data = new JSONObject(Message).getString("data");
			JSONObject jo = new JSONObject(data);
			if (jo.getString("list").length() !=2) {
				JSONArray jsonArray = null;
				try {
					jsonArray = jo.getJSONArray("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJson = jsonArray.optJSONObject(i);
					ContactUserInfo cuinfo = new Gson().fromJson(
							tempJson.toString(),
							new TypeToken<ContactUserInfo>() {
							}.getType());
					
					ContactUserInfoDB.getInstance(c).add(cuinfo,c);
				}
				
			}else{
				handler.sendEmptyMessage(6789);
				Log.i("test", "联系人changd为空");
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new AddPoneItelUtil(this).add(newsHandler);
		
	}
	
	@Override
	public void onNetworkNotConnection() {
		T.s(c, "当前无网络连接");
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
		Message msg = newsHandler.obtainMessage(1);
		if (newsHandler != null) {
			newsHandler.sendMessage(msg);
		}
	}
	

	@Override
	public void onChange(String type) {

	}

	private MyAdapter adapter;

	/**
	 * Binds newsList rows, with a letter header above each row that starts a new group.
	 */
	private class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private HashMap<String, String> map = new HashMap<String, String>();

		public MyAdapter() {
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * 按首字母建立列表位置索引
		 */
		public void initPingying(){
			alphaIndexer = new HashMap<String, Integer>();
			if(newsList == null){
				newsList = new ArrayList<ContactUserInfo>();
			}
			sections = new String[newsList.size()];
			for (int i = 0; i < newsList.size(); i++) {
				String currentStr = newsList.get(i).getFirstletters();
				 // 上个首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? newsList.get(i- 1).getFirstletters() : " ";
                if(TextUtils.isEmpty(previewStr)){
                	previewStr = "#";
                }
				
                if(TextUtils.isEmpty(currentStr)){
                	currentStr = "#";
                }
                
                if (!previewStr.equals (currentStr)) {//把不同字母存入MAP
                       String name =currentStr;
                       alphaIndexer.put(name, i);//存入map中，key为首字母字符串，value为首字母在listview中位置
                       sections[i] = name; //存入数组中，应该是和上面代码相同的作用

                }
			}
		}

		
		/**
		 * 刷新数据
		 */
		public void refresh() {
			if (map != null) {
				map.clear();
			}
			// The map cleared above is not read by getView, so the refresh only matters through
			// notifyDataSetChanged.
			notifyDataSetChanged();
		}

		
		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return newsList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {

			View view = null;
			// Positions below the cache size return the stored view as is, skipping all binding
			// below.
			if (position < viewCache.size()) {
				//利用条目缓存集合进行处理（减少IO操作）
				view = viewCache.get(position);
				
			} else {
			
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_callcommunication, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.name);
				holder.itelnum = (TextView) convertView.findViewById(R.id.itelnum);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				holder.list_img = (ImageView) convertView.findViewById(R.id.list_img);
				holder.first_char = (TextView) convertView.findViewById(R.id.first_char);
				holder.re = (RelativeLayout) convertView.findViewById(R.id.re);
				holder.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
				holder.mianfei_icon = (TextView) convertView.findViewById(R.id.mianfei_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ContactUserInfo conusertInfo = newsList.get(position);
			// No alias shows the nickname; an alias with a nickname shows "Alias(Nickname)"; an
			// alias alone shows the alias.
			if(conusertInfo.getAlias() ==null||conusertInfo.getAlias().equals("")){
				
				holder.tvname.setText(conusertInfo.getNickname());
				
			}else{
				if(!TextUtils.isEmpty(conusertInfo.getNickname())){
					holder.tvname.setText(conusertInfo.getAlias()+"("+conusertInfo.getNickname()+")");
				}else{
					holder.tvname.setText(conusertInfo.getAlias());
				}
				
			}
			
			String user_type = "";
			if(!TextUtils.isEmpty(conusertInfo.getUser_type())){
				user_type = conusertInfo.getUser_type();
			}
			
			String number;
			// SIM types 2 and 3 cancel any image load on the recycled ImageView, show the SIM icon
			// and use the phone; only type 3 shows the mianfei badge. Other types show the itel
			// and load the photo.
			if(user_type.equals("2")){
				holder.mianfei_icon.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(null,
						holder.list_img, new ImageManager().options);
				number = conusertInfo.getPhone();
				holder.list_img.setImageResource(R.drawable.ioc_sim);
				holder.tv_icon.setText("SIM");
				holder.tv_icon.setBackgroundResource(R.drawable.con_sim);
			
				
			}else if(user_type.equals("3")){
				holder.mianfei_icon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(null,
						holder.list_img, new ImageManager().options);
				number = conusertInfo.getPhone();
				holder.list_img.setImageResource(R.drawable.ioc_sim);
				holder.tv_icon.setText("SIM");
				holder.tv_icon.setBackgroundResource(R.drawable.con_sim);
				
			}else{
				holder.mianfei_icon.setVisibility(View.GONE);
				holder.tv_icon.setText("iTel");
				holder.tv_icon.setBackgroundResource(R.drawable.con_itel);
				number = conusertInfo.getItel();
				ImageLoader
						.getInstance()
						.displayImage(
								newsList.get(position)
										.getPhoto_file_name(),// 调用图片下载
								holder.list_img,
								new ImageManager().options);
			}
			
			String firstletters = conusertInfo.getFirstletters();
			if(TextUtils.isEmpty(firstletters)){
				Log.e("test", conusertInfo.getAlias()+"拼音为空");
				firstletters = "#";
			}
			// Uses the same "#" and " " rules as initPingying, so headers appear at the positions
			// the letter bar jumps to.
			String previewStr;
			if((position - 1) >= 0){
				previewStr =  newsList.get(position -1).getFirstletters();
				if(TextUtils.isEmpty(previewStr)){
					previewStr = "#";
				}
			}else{
				previewStr =  " ";
			}
			
			if (!previewStr.equals (firstletters)) {//首字母变化时显示分组标题
				holder.first_char.setText(firstletters.toUpperCase());
				holder.re.setVisibility(View.VISIBLE);
			}else{
				holder.re.setVisibility(View.GONE);
			}
			
			String conStr = content.getText().toString();
			if(TextUtils.isEmpty(conStr)){
				conStr ="";
			}
			
			// Highlights the first match of the search text in blue: number "13812345678" with
			// search "123" gives index 3, so "138" plus blue "123" plus "45678". An empty search
			// matches at 0 and leaves the number's text unchanged.
			int leng = number.indexOf(conStr);
			if(leng == -1){
				holder.itelnum.setText(number);
			}else{
				String strStrat = number.substring(0, leng);
				String strEnd = number.substring(number.indexOf(conStr) + conStr.length(), number.length());
				holder.itelnum.setText(Html
						.fromHtml(strStrat
								+ "<font color=#0066ff>"
								+ conStr + "</font>"
								+ strEnd));
			}
			
			// position is captured per bound row; the click records type 1 and the contact so
			// onComplete can delete the local copy once the server confirms.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					type =1;
					JSONObject jo = new JSONObject();
					try {
						UserInfo myuserinfo  = UserInfoUtil.getUserInfo(ContactsActivity.this);
						jo.put("userId", myuserinfo.getUserId());
						jo.put("hostItel", myuserinfo.getItel());
						jo.put("targetItel", newsList.get(position).getItel());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					contactUserInfo =newsList.get(position);
					dao = new BaseDao(listener, null, c, jo);
					// Runs the removal request on MyAsyncTask's pool; its result is delivered to
					// the listener set in setContentView.
					dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,Constant.removeItelFriend,"post","true");
				}
			});
			
			view = convertView;
			}
			return view;
		}
	}
	/**
	 * Uses matches with "[0-9]*", so the whole string must be digits and "" also counts; "138" is
	 * true, "13a" is false.
	 */
	private static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
		}
	}

	/**
	 * Looks up the lowercased touched letter, so only lowercase keys in alphaIndexer can match; a
	 * letter with no contacts leaves the list where it is.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			String lowerLetter =  s.toLowerCase();//转换小写
			//该字母首次出现的位置
			if(alphaIndexer!=null&&alphaIndexer.get(lowerLetter) != null){
			
				int position = alphaIndexer.get(lowerLetter);
				listview.setSelection(position);
				String section = sections[position];
			}
		}
		
	}
	
	
	/**
	 * Holds a row's child views, found once per inflated row and stored as its tag so recycled
	 * rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tvname;
		TextView itelnum;
		Button delete;
		ImageView list_img;
		TextView first_char;
		TextView tv_icon;
		TextView re_data;
		RelativeLayout re;
		RelativeLayout timeshow;
		TextView mianfei_icon;
	}
}
