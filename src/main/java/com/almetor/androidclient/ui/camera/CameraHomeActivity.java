/*
 * Shows two camera lists in one screen, a paged public list and the user's own list, and switches
 * between them with two bottom tabs. Both adapters read the shared newsList, which reData and
 * onComplete refill from publicList or myCamerList depending on catype (0 public, 1 mine).
 * Requests go out through BaseDao, and onComplete interprets the returned BaseEntity, using type
 * to tell a list fetch (0) from a removal (1). Long-pressing a camera in the own list opens a
 * popup whose actions start other screens with request code 1 or delete the camera.
 * onActivityResult then patches the cached own list.
 */
package com.almetor.androidclient.ui.camera;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CameraBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.almetor.androidclient.util.jump.JumpUtil;
import com.almetor.androidclient.util.listview.PullDownView;
import com.almetor.androidclient.util.listview.ScrollOverListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraHomeActivity extends BaseActivity{

	private PullDownView pullDownView;
	private PullDownView my_camera_list;
	private PopupWindow pop;
	private TextView tv_bottom_mycamer;
	private TextView tv_bottom_pucamer;
	private LayoutInflater inflater2;
	private TextView title_name;
	/**
	 * True when the last public page came back shorter than limit; onComplete reuses it to end a
	 * failed refresh or load-more with the matching end state.
	 */
	private boolean isloadend;
	private ScrollOverListView listView;
	private Handler newsHandler;
	/**
	 * 0 while a list fetch is pending and 1 while a removal is pending; onComplete branches on it,
	 * and getNewsList resets it to 0.
	 */
	private int type=0;
	private BaseDao baseDao;
	/**
	 * Chooses between replacing the list (pull to refresh) and appending to it (load more) when
	 * the response arrives.
	 */
	private boolean isRefresh = true;
	private boolean isfirststart=true;
	/**
	 * Per-position row views that getView returns before inflating; a refresh clears it so rows
	 * are rebuilt from the new data.
	 */
	private ArrayList<View> viewCache;
	/**
	 * 1-based public page; getNewsList derives start from it, and each successful public response
	 * advances it.
	 */
	private int pageNum = 1;
	/**
	 * Selected tab: 0 for public cameras, 1 for the user's cameras; it picks the request, the
	 * PullDownView to notify and the list to fill.
	 */
	private int catype = 0;
	private int limit = 10;
	/**
	 * Offset sent to the server: (pageNum - 1) * limit, so page 3 with limit 10 starts at 20.
	 */
	private int start = 0;
	/**
	 * Cached own cameras, kept across tab switches so returning to the tab needs no request while
	 * it is non-empty.
	 */
	private ArrayList<CameraBean> myCamerList;
	/**
	 * The list both adapters display; it is rebuilt from publicList or myCamerList whenever the
	 * tab changes or a response replaces it.
	 */
	private ArrayList<CameraBean> newsList;
	/**
	 * Beans parsed from the latest response, cleared before each parse and then merged into the
	 * cached and displayed lists.
	 */
	private ArrayList<CameraBean> listLoad;
	private MyAdapter myAdapter;
	private MyAdapter myAdapter2;
	/**
	 * Camera last long-pressed in the own list; the popup, the edit screens and the delete request
	 * all read it.
	 */
	private CameraBean CAMERABEAN_SE;
	/**
	 * Position of that camera in the own list, used by removal and passed to edit screens so
	 * result code 3 can replace the same entry.
	 */
	private int listposition;
	/**
	 * Cached public cameras across all loaded pages, copied into newsList when the public tab is
	 * shown again.
	 */
	private ArrayList<CameraBean> publicList;

	@Override
	public void setContentView() {
		inflater2 = LayoutInflater.from(this);
		// The handler is created here, before initWidget triggers the first request, so failure
		// paths that post to it find it set.
		setContentView(inflater2.inflate(R.layout.activity_camerahome, null));
		initNewsHandler();
	}
	
	/**
	 * Message 1 shows the current tab's empty state and ends its refresh and data-load indicators
	 * with true; message 2 shows the empty state and ends refresh with false.
	 */
	private void initNewsHandler() {// 展示加载失败异常
		newsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// catype is read when the message is handled, so the tab selected at that
					// moment is the one updated.
					if(catype == 1){
						my_camera_list.setEmpty(true);
						my_camera_list.notifyDidRefresh(true);
						my_camera_list.notifyDidDataLoad(true);
					}else{
						pullDownView.setEmpty(true);
						pullDownView.notifyDidRefresh(true);
						pullDownView.notifyDidDataLoad(true);
					}
					break;
				case 2:
					if(catype == 1){
						my_camera_list.setEmpty(true);
						my_camera_list.notifyDidRefresh(false);
					}else{
						pullDownView.setEmpty(true);
						pullDownView.notifyDidRefresh(false);
					}
					break;
				}

			}
		};
	}

	@Override
	public void initWidget() {
		// Both PullDownViews live in the same layout; reData shows one and hides the other.
		pullDownView = (PullDownView) findViewById(R.id.camera_list);
		my_camera_list = (PullDownView) findViewById(R.id.my_camera_list);
		findViewById(R.id.btn_add_camera).setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.re_public).setOnClickListener(this);
		findViewById(R.id.re_my).setOnClickListener(this);
		tv_bottom_mycamer = (TextView) findViewById(R.id.tv_bottom_mycamer);
		tv_bottom_pucamer = (TextView) findViewById(R.id.tv_bottom_pucamer);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("第一现场");
		// initpucamer creates viewCache, which getView reads, so it must run before getNewsList
		// fills the list; catype is still 0, so the first request fetches public cameras.
		initpucamer();
		initmycamer();
		getNewsList();
	}

	// 公共摄像头
	private void initpucamer() {
		listView = pullDownView.getListView();
		// Only the public list is set up for automatic fetching of more pages; the own list
		// arrives in one response.
		pullDownView.enableAutoFetchMore(true, 0);
		listView.setSelector(new ColorDrawable(0));
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		LinearLayout lin = (LinearLayout) inflater2.inflate(
				R.layout.default_list_header, null);
		listView.addHeaderView(lin);
		// Both callbacks share isRefresh with the own list's listener, so the flag must be set
		// before getNewsList reads it.
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				isRefresh = true;
				getNewsList();
			}

			public void onLoadMore() {
				isRefresh = false;
				getNewsList();
			}
		});
		viewCache = new ArrayList<View>();
	}

	// 我的摄像头
	private void initmycamer() {
		ListView listView2 = my_camera_list.getListView();
		my_camera_list.enableAutoFetchMore(false, 0);
		listView2.setSelector(new ColorDrawable(0));
		myAdapter2 = new MyAdapter();
		listView2.setAdapter(myAdapter2);
		listView2.setFadingEdgeLength(0);
		listView2.setDividerHeight(0);
		LinearLayout lin = (LinearLayout) inflater2.inflate(
				R.layout.default_list_header, null);
		listView2.addHeaderView(lin);
		my_camera_list.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				isRefresh = true;
				// Forces the own-list request and a fetch-type response even if a removal was the
				// last request.
				catype = 1;
				type = 0;
				getNewsList();
			}

			public void onLoadMore() {
				isRefresh = false;
				getNewsList();
			}
		});
	}
	
	private void setBottomButton(boolean ispublic){
		if(ispublic){
			// The selected tab gets the camer_per color and icon, the other camer_nor.
			tv_bottom_mycamer.setTextColor(getResources().getColor(R.color.camer_nor));
			tv_bottom_pucamer.setTextColor(getResources().getColor(R.color.camer_per));
			Drawable drawable1 = getResources().getDrawable(R.drawable.icon_pu_per);
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// the minimum size first or the icon would not appear.
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			Drawable drawable2 = getResources().getDrawable(R.drawable.icon_my_nor);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			
			tv_bottom_pucamer.setCompoundDrawables(drawable1, null, null, null); // 设置左图标
			tv_bottom_mycamer.setCompoundDrawables(drawable2, null, null, null); // 设置左图标
		}else{
			tv_bottom_mycamer.setTextColor(getResources().getColor(R.color.camer_per));
			tv_bottom_pucamer.setTextColor(getResources().getColor(R.color.camer_nor));
			Drawable drawable1 = getResources().getDrawable(R.drawable.icon_pu_nor);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
			Drawable drawable2 = getResources().getDrawable(R.drawable.icon_my_per);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			
			tv_bottom_pucamer.setCompoundDrawables(drawable1, null, null, null); // 设置左图标
			tv_bottom_mycamer.setCompoundDrawables(drawable2, null, null, null); // 设置左图标
		}
	}

	private void getNewsList() {
		Log.i("test", "getNewsList()");
		type = 0;
		// Public branch: a refresh resets to page 1, then start is recomputed from pageNum.
		// Example: after one full page pageNum is 2, so load more sends start 10 and limit 20.
		pullDownView.setEmpty(false);
		if (catype == 0) {
			if (isRefresh) {
				pageNum = 1;
				start = 0;
			}
			start = (pageNum - 1) * limit;
			JSONObject json = new JSONObject();
			try {
				json.put("start", start);
				// The value sent as limit is the page size plus start, not the page size alone.
				json.put("limit", limit+start);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			baseDao = new BaseDao(this, null, c,json);
			// StringUtil.isnewdata(c) selects which of two endpoint constants serves the list; the
			// same choice is made for the own list.
			if (StringUtil.isnewdata(c)) {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,new String[] { Constant.getpubliccameralist, "post", "true" });
			} else {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,new String[] { Constant.GETALLCAMERALIST, "post", "true" });
			}
		} else{
			JSONObject json = new JSONObject();
			try {
				// The own list is requested by the current user's id with no paging fields.
				json.put("userId", UserInfoUtil.getUserInfo(c).getUserId()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			baseDao = new BaseDao(this, null, c,json);
			if (StringUtil.isnewdata(c)) {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,new String[] { Constant.getmyameralist, "post", "true" });
			} else {
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,new String[] { Constant.GETCAMERALIST, "post", "true" });
			}
		}
	}
	
	private void showpop(){
		View pop_view=LayoutInflater.from(this).inflate(R.layout.pop_set_camera, null);
		TextView tv_itel=(TextView) pop_view.findViewById(R.id.itel);
		TextView tv_name=(TextView) pop_view.findViewById(R.id.tv_name);
		TextView tv_ispublic=(TextView) pop_view.findViewById(R.id.tv_ispublic);
		// The popup is built only when a camera has been long-pressed; otherwise the method
		// returns before creating or showing anything.
		if(CAMERABEAN_SE==null){
			return;
		}
		if(!TextUtils.isEmpty(CAMERABEAN_SE.getItel())){
			tv_itel.setText(CAMERABEAN_SE.getItel());
		}
		if(!TextUtils.isEmpty(CAMERABEAN_SE.getCamera_name())){
			tv_name.setText(CAMERABEAN_SE.getCamera_name());
		}if(!TextUtils.isEmpty(CAMERABEAN_SE.getIspublic())){
			// Ispublic "0" shows the not-public label and any other non-empty value the public
			// label; an empty value leaves the layout's text.
			if(CAMERABEAN_SE.getIspublic().equals("0")){
				tv_ispublic.setText("未公开");
			}else{
				tv_ispublic.setText("已公开");
			}
		}
		// Full-screen and focusable, so the translucent backdrop view covers the list and a tap on
		// it dismisses the popup.
		pop = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop_view.findViewById(R.id.pop_cancel).setOnClickListener(this);
		pop_view.findViewById(R.id.camera_del).setOnClickListener(this);
		pop_view.findViewById(R.id.camera_manage).setOnClickListener(this);
		pop_view.findViewById(R.id.up_camera).setOnClickListener(this);
		View vid=(View) pop_view.findViewById(R.id.view);
		vid.setAlpha(0.5f);
		vid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop_view.findViewById(R.id.more_set).setOnClickListener(this);
		pop.setOutsideTouchable(true);
		// Anchored at the bottom of the layout's R.id.lin view.
		pop.showAtLocation((View) findViewById(R.id.lin), Gravity.BOTTOM, 0, 0);
		pop.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.re_public:
			// Switching tabs sets catype before reData, which reads it to decide which list to
			// show and whether to fetch.
			catype = 0;
			setBottomButton(true);
			reData();
			break;
		case R.id.btn_add_camera:
			// Every screen started here uses request code 1; onActivityResult ignores the request
			// code and acts only on result codes 2 and 3.
			startActivityForResult(new Intent(CameraHomeActivity.this,CameraAddActivity.class), 1);
			break;
		case R.id.re_my:
			catype = 1;
			setBottomButton(false);
			reData();
			break;
		case R.id.up_camera:
			closePOp();
			Intent intent=new Intent(CameraHomeActivity.this,CameraUpNameActivity.class);
			// Edit screens receive the selected bean and its position so a result code 3 can say
			// which entry to replace.
			intent.putExtra("cameraBean", CAMERABEAN_SE);
			intent.putExtra("listposition", listposition);
			startActivityForResult(intent, 1);
			break;
		case R.id.camera_manage:
			closePOp();
			Intent intent2=new Intent(CameraHomeActivity.this,CameraManageActivity.class);
			intent2.putExtra("cameraBean", CAMERABEAN_SE);
			intent2.putExtra("listposition", listposition);
			startActivityForResult(intent2, 1);
			break;
		case R.id.more_set:
			closePOp();
			Intent intent3=new Intent(CameraHomeActivity.this,InterfaceActivity.class);
			intent3.putExtra("cameraBean", CAMERABEAN_SE);
			intent3.putExtra("listposition", listposition);
			startActivityForResult(intent3, 1);
			break;
		case R.id.camera_del:
			closePOp();
			showcameradalDiolog();
			break;
		case R.id.pop_cancel:
			closePOp();
			break;

		default:
			break;
		}
	}

	private void showcameradalDiolog(){
		final Dialog dia=new Dialog(this, R.style.versinonDialog);
		View view=LayoutInflater.from(this).inflate(R.layout.dilog_camerade, null);
		dia.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.dialog_camer_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dia.dismiss();
				// type is set to 1 before the request so onComplete takes the removal branch for
				// its response.
				type=1;
				JSONObject json = new JSONObject();
				try {
					json.put("userId", UserInfoUtil.getUserInfo(c).getUserId()+"");
					json.put("cameraId", CAMERABEAN_SE.getId());
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				baseDao = new BaseDao(CameraHomeActivity.this, null, c,json);
				baseDao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,new String[] { Constant.REMOVECAMERA, "post", "true" });		
				// A loading dialog is shown with the request; onComplete and
				// onNetworkNotConnection close it.
				MasterApplication.getInstanse().showLoadDataDialogUtil(CameraHomeActivity.this,"正在获取列表..",baseDao);
			}
		});
		view.findViewById(R.id.dialog_camer_nook).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dia.dismiss();
			}
		});
		dia.show();
	}
	
	
	private void closePOp(){
		// Dismisses only a popup that exists and is showing, so it is harmless when no popup was
		// opened.
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}
	}

	public void onBegin() {

	}

	/**
	 * A non-zero ret shows the server message, ends the pending refresh or load-more and leaves
	 * the lists as they are.
	 */
	public void onComplete(BaseEntity result) {
		// The loading dialog is closed first on every outcome, including a null result.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			if (result.getRet() != 0) {
				if(result.getMsg()!=null){
					com.privirix.master.T.s(c, result.getMsg());
				}
				if (type != 1) {
					if(catype == 1){
						my_camera_list.notifyDidRefresh(true);
						my_camera_list.notifyDidLoadMore(true);
					}else{
						pullDownView.notifyDidRefresh(isloadend);
						pullDownView.notifyDidLoadMore(isloadend);
					}
				}
			} else {
				if (type != 1) {
					// Lists are created lazily so the parse and merge below never add to null.
					if (newsList == null) {
						newsList = new ArrayList<CameraBean>();
					}
					if (myCamerList == null) {
						myCamerList = new ArrayList<CameraBean>();
					}
					try {
						JSONObject obj = new JSONObject(result.getMessage());
						// A null "data" field empties the display: newsList becomes null, which
						// getCount reports as 0 rows, and message 1 shows the empty state.
						if(obj.isNull("data")){
							newsList=null;
							myAdapter.notifyDataSetChanged();
							myAdapter2.notifyDataSetChanged();
							newsHandler.sendEmptyMessage(1);
							return;
						}
						if(listLoad==null){
							listLoad=new ArrayList<CameraBean>();
						}
						if(publicList==null){
							publicList=new ArrayList<CameraBean>();
						}
						listLoad.clear();
						JSONArray jsonArray = obj.getJSONArray("data");
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject tempJson =jsonArray.optJSONObject(i);
							// Each entry is mapped to a CameraBean by Gson, then the nested "user"
							// field is parsed to copy its "itel" into shopitel.
							CameraBean cameraBean =new Gson().fromJson(tempJson.toString(), new TypeToken<CameraBean>(){}.getType());
							String shopItel = new JSONObject(tempJson.getString("user")).getString("itel");
							cameraBean.setShopitel(shopItel);
							listLoad.add(cameraBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (isRefresh) {
						newsList.clear();
						viewCache.clear();
						if(catype == 1){
							// On refresh of the own list the response replaces both myCamerList
							// and newsList and the list is marked fully loaded, since it comes in
							// one response.
							my_camera_list.notifyDidDataLoad(false);
							myCamerList.clear();
							myCamerList.addAll(listLoad);
							newsList.addAll(listLoad);
							myAdapter2.notifyDataSetChanged();
							my_camera_list.notifyDidLoadMore(true);
							my_camera_list.notifyDidRefresh(true);
							my_camera_list.setBottomText("已加载完全部");
						}else{
							pullDownView.notifyDidDataLoad(false);
							publicList.clear();
							publicList.addAll(listLoad);
							newsList.addAll(listLoad);
							// After the first public page pageNum becomes 2 so the next load more
							// asks for offset 10.
							pageNum++;
							pullDownView.setEmpty(false);
							myAdapter.notifyDataSetChanged();
							// A full page (10 of 10) leaves load more open; a shorter page, for
							// example 4, marks the end and sets isloadend.
							if (listLoad.size() == limit) {
								isloadend = false;
								pullDownView.notifyDidLoadMore(false);
								pullDownView.notifyDidRefresh(false);
							} else {
								isloadend = true;
								pullDownView.notifyDidLoadMore(true);
								pullDownView.notifyDidRefresh(true);
							}						
						}
					} else {
						if(catype == 1){
							// A load more on the own list appends to myCamerList only; newsList is
							// left as it was.
							myCamerList.addAll(listLoad);
							my_camera_list.notifyDidLoadMore(true);
							myAdapter2.notifyDataSetChanged();
						}else{
							if (listLoad.size() == limit) {
								isloadend = false;
								newsList.addAll(listLoad);
								publicList.addAll(listLoad);
								myAdapter.notifyDataSetChanged();
								pullDownView.notifyDidLoadMore(false);
							} else {
								isloadend = true;
								newsList.addAll(listLoad);
								publicList.addAll(listLoad);
								myAdapter.notifyDataSetChanged();
								pullDownView.notifyDidLoadMore(true);
								pullDownView.notifyDidRefresh(true);
								// After the last public page the empty state is shown only if
								// nothing was loaded at all.
								pullDownView.setEmpty(newsList.isEmpty());
							}		
							// pageNum advances after each public page.
							pageNum++;
						}					
					}
				}else{
					// A successful removal drops the entry at listposition from the own cache, and
					// from newsList only when the own tab is showing.
					myCamerList.remove(listposition);
					if(catype == 1){
						newsList.remove(listposition);
						myAdapter2.notifyDataSetChanged();
					}
				}
			}
		} else {
			// 加载失败信息处理
			if (type != 1) {
				// A null result for a list fetch shows the empty state through the handler; for a
				// removal serverError is called.
				newsHandler.sendEmptyMessage(1);
			} else {
				serverError();
			}
		}
	}

	private void reData() {
		// Own tab: an empty cache triggers a fresh fetch with the empty state shown meanwhile; a
		// filled cache is copied into newsList with no request.
		if(catype==1){
			title_name.setText("我的摄像头");
			my_camera_list.setVisibility(View.VISIBLE);
			pullDownView.setVisibility(View.GONE);
			if(newsList==null){
				newsList=new ArrayList<CameraBean>();
			}
			if(myCamerList==null){
				myCamerList=new ArrayList<CameraBean>();
			}
			newsList.clear();
			if(myCamerList.size()==0){
				myAdapter2.notifyDataSetChanged();
				my_camera_list.setEmpty(true);
				my_camera_list.notifyDidRefresh(true);
				isRefresh=true;
				getNewsList();
			}else{
				newsList.addAll(myCamerList);
				myAdapter2.notifyDataSetChanged();
				my_camera_list.setBottomText("已加载完全部");
			}	
		}else{
			// Public tab: newsList is refilled from publicList without a request; pull to refresh
			// or load more fetches again.
			title_name.setText("第一现场");
			my_camera_list.setVisibility(View.GONE);
			pullDownView.setVisibility(View.VISIBLE);
			if(publicList==null){
				publicList=new ArrayList<CameraBean>();
			}
			if(newsList==null){
				newsList=new ArrayList<CameraBean>();
			}
			newsList.clear();
			newsList.addAll(publicList);
			myAdapter.notifyDataSetChanged();
		}
	}

	public void getData() {
	}

	@Override
	public void onChange(String type) {

	}

	// 展示加载失败异常
	@Override
	public void onNetworkNotConnection() {
		// Ends the pending list state through the handler and closes any loading dialog.
		newsHandler.sendEmptyMessage(1);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}
	
	/**
	 * resultCode 2 appends a camera that was added, unless the "my" cache is empty and not shown
	 * (it is then fetched on the next switch). resultCode 3 replaces the one at the returned
	 * listposition, which defaults to 0. Either way newsList is updated only when it mirrors
	 * myCamerList.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==2){
			if(data!=null){
				CameraBean ca=(CameraBean) data.getSerializableExtra("cameraBean");
				// An add is recorded in the own cache when that tab is showing or the cache
				// already holds entries; an empty hidden cache stays empty so reData fetches it.
				if(catype==1||(myCamerList!=null&&!myCamerList.isEmpty())){
					myCamerList.add(ca);
				}
				if(catype==1){
					if(newsList==null){
						// When newsList is null it is built from myCamerList, which already holds
						// ca from the line above, so ca is not added twice.
						newsList=new ArrayList<CameraBean>(myCamerList);
					}else{
						newsList.add(ca);
					}
					myAdapter2.notifyDataSetChanged();
				}			
			}
		}else if(resultCode==3){
			if(data!=null){
				CameraBean ca=(CameraBean) data.getSerializableExtra("cameraBean");
				int listposition=data.getIntExtra("listposition", 0);
				// The position comes from the result intent, which edit screens get from the
				// listposition extra set in onClick.
				myCamerList.set(listposition, ca);
				if(catype==1){
					newsList.set(listposition, ca);
					myAdapter2.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Both tab lists use this adapter, and both read newsList, so only the adapter of the visible
	 * list is notified after changes.
	 */
	private class MyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);

		public MyAdapter() {
		}

		public int getCount() {
			// Null-safe because onComplete sets newsList to null when the response has no data.
			return newsList == null ? 0 : newsList.size();
		}

		public Object getItem(int position) {
			return newsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// A cached view for this position is returned as it is, without rebinding.
			if (position < viewCache.size()) {
				view = viewCache.get(position);
			} else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listview_camerahome, null);
					holder = new ViewHolder();
					holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
					holder.name = (TextView) convertView.findViewById(R.id.camera_name);
					holder.rl_img = (RelativeLayout) convertView.findViewById(R.id.rl_img);
					holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final CameraBean ca = (CameraBean)newsList.get(position);
				// A null entry returns the row without filling its views or setting listeners.
				if (ca == null) {
					return convertView;
				} else {
					holder.name.setText(ca.getCamera_name());
					String picpath=ca.getPicpath();
					// With no picture path the placeholder layout is shown instead of the image;
					// otherwise ImageLoader loads picpath into the icon.
					if(TextUtils.isEmpty(picpath)){
						holder.iv_icon.setVisibility(View.GONE);
						holder.rl_img.setVisibility(View.VISIBLE);;
					}else{
						holder.iv_icon.setVisibility(View.VISIBLE);
						holder.rl_img.setVisibility(View.GONE);;
						ImageLoader.getInstance().displayImage(picpath, holder.iv_icon, new ImageManager(null).options);
					}
					
					// The long-press popup is attached only while the own tab is selected, because
					// its actions edit or delete the user's cameras.
					if(catype==1){
						
						holder.lin.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								CAMERABEAN_SE=newsList.get(position);
								// Stored for the popup actions and for the position returned by
								// edit screens.
								listposition=position;
								showpop();
								// Returning true consumes the long press.
								return true;
							}
						});
					}
					holder.lin.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// catype is read at click time, so the flag passed to JumpUtil follows
							// the tab selected when the row is tapped: true for public, false for
							// own.
							if(catype==1){
								new JumpUtil(CameraHomeActivity.this, "monitor", UserInfoUtil.getUserInfo(CameraHomeActivity.this).getItel()).goJumpmonitor(newsList.get(position),false);
							}else{
								new JumpUtil(CameraHomeActivity.this, "monitor", UserInfoUtil.getUserInfo(CameraHomeActivity.this).getItel()).goJumpmonitor(newsList.get(position),true);
							}												
						}
					});
					view = convertView;
				}
			}
			return view;
		}
	}

	
	/**
	 * Row views found once per inflated row and kept as the row's tag, so recycled rows skip the
	 * lookups.
	 */
	private class ViewHolder {
		ImageView iv_icon;
		TextView name;
		TextView itel;
		RelativeLayout rl_img;
		LinearLayout lin;
		ImageView iv;
	}
	
	
}
