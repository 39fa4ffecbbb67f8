/*
 * Shows the signed-in user's call history as a list grouped under "today", "yesterday" and
 * per-date headers, with a bottom popup to switch between all and missed calls or to wipe the log.
 * onResume calls loadData, which reads rows from CallLogDB, reorders them into the three groups
 * and records each group's size; MyAdapter.getView relies on that order and those sizes to decide
 * where date headers appear. Tapping a row opens CallLogDetailActivity for that number. If no user
 * info is found, loadData sends a logout request and closes the screen.
 */
package com.almetor.androidclient.ui.call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.CallLogDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.CallLog;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.ExitSystemUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.StringUtil;
import com.almetor.androidclient.util.VersionUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CallLogActivity extends BaseActivity {

	private static final String TAG = "CallLogActivity";

	// 用于判断当前显示的是全部的记录还是未接的
	private int logstatus = 1;
	private ListView listview;
	private MyAdapter myAdapter;

	// 储存数据日期的集合
	private List<String> listdata;

	// 存放所有的数据，按今天、昨天、更早的顺序排列
	private List<CallLog> listCallAll;
	// 用于计算日期数目的
	private int listdataSize;
	/**
	 * The group sizes are recomputed on every loadData and must match the current order of
	 * listCallAll, because getView finds group boundaries by position alone.
	 */
	private int listTodaySize;
	private int listYesterdaySize;

	private PopupWindow pop;
	private View popView;

	@Override
	public void getData() {

	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onNetworkNotConnection() {
		// Delegates to the base class's no-network handling.
		notnet();
	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public void onComplete(BaseEntity result) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清空全部记录
		case R.id.pop_deleLog_btn:
			// Every popup button dismisses the popup first, so the menu closes whatever action
			// follows.
			if (pop != null){
				pop.dismiss();
			}
			DialogUtil dialog = new DialogUtil.Builder(this).setMessage("确定要删除该用户所有通话记录吗？").setTitle("清空记录")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The in-memory list is cleared and the adapter refreshed before the
							// database is emptied, so the screen empties at once; the group sizes
							// are left unchanged, but getCount then returns 0.
							if (listCallAll != null){
								listCallAll.clear();
							}
							myAdapter.notifyDataSetChanged();
							CallLogDB.getInstance(c).empty();
						}
					}).create();
			dialog.setCancelable(false);
			dialog.show();
			break;
		case R.id.pop_close_btn:
			if (pop != null){
				pop.dismiss();
			}
			
			break;
		// 展示全部通话记录
		case R.id.pop_alllist_btn:
			if (pop != null){
				pop.dismiss();
			}
			// The list is reloaded only when the filter actually changes, so tapping the active
			// filter again does nothing.
			if (logstatus != 1) {
				logstatus = 1;
				loadData();
			}
			break;
		// 展示未接通话记录
		case R.id.pop_weijie_btn:
			if (pop != null){
				pop.dismiss();
			}
			if (logstatus != 2) {
				logstatus = 2;
				loadData();
			}
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_call_log);
		Log.i(TAG, "setContentView()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");

		loadData();
	}

	/**
	 * 加载通话记录，按今天、昨天、更早分组排序；没有用户信息时退出登录
	 */
	private void loadData() {
		// Clearing first keeps the old rows from showing if the user lookup fails and the screen
		// is closed.
		if (listdata != null){
			listdata.clear();
		}
		if (listCallAll != null){
			listCallAll.clear();
		}
		
		UserInfo myuserinfo = UserInfoUtil.getUserInfo(this);
		if (myuserinfo != null){

			// The stored rows for this user's itel number under the current filter replace the
			// list object held by the field.
			listCallAll = CallLogDB.getInstance(c).getOneList(myuserinfo.getItel(), logstatus);


			List<CallLog> listToday = new ArrayList<CallLog>();
			List<CallLog> listYesterday = new ArrayList<CallLog>();
			List<CallLog> listdata = new ArrayList<CallLog>();
	
			for (CallLog callLog : listCallAll) {
				
				// StringUtil.changeData turns the stored timestamp into a day label; only the
				// exact labels "今天" and "昨天" select the first two groups, and every other value
				// goes to the earlier group.
				String day = StringUtil.changeData(callLog.getCalldata());
				if (day.equals("今天")) {
					listToday.add(callLog);
				}else if(day.equals("昨天")){
					listYesterday.add(callLog);
				}else {
					listdata.add(callLog);
				}
				
			}
			// The same list object is refilled in group order, so listCallAll ends up as today,
			// then yesterday, then earlier rows, each keeping the order the database returned.
			listCallAll.clear();
			
			for (CallLog callLog : listToday) {
				listCallAll.add(callLog);
			}
			for (CallLog callLog : listYesterday) {
				listCallAll.add(callLog);
			}
			for (CallLog callLog : listdata) {
				listCallAll.add(callLog);
			}
			
			listTodaySize = listToday.size();
			listYesterdaySize = listYesterday.size();
			listdataSize = listdata.size();
			
			// A fresh adapter is set on every load instead of notifying the old one, so the list
			// is rebuilt from position 0.
			myAdapter = new MyAdapter();
			listview.setAdapter(myAdapter);
		} else {
			Log.e("test", "获取数据失败,重新登录!!>>CallLogActivity");
			// With no user info there is no itel number, so the logout request sends an empty one
			// along with the device's machine code.
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("type", "phone-android"));
			param.add(new BasicNameValuePair("onlymark", new VersionUtil(c, null).getMachineCode()));
			// 没有用户信息，无法取得 itel 号码
			param.add(new BasicNameValuePair("itel", ""));
			BaseDao dao = new BaseDao(CallLogActivity.this, param, c, null);
			// StringUtil.isnewdata picks which of the two logout endpoints is called; either way
			// the request is fired without waiting for its result.
			if (StringUtil.isnewdata(c)) {
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGINOUT, "get", "false");
			} else {
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.LOGOUTSUCCESS, "get", "false");
			}
			// The activity finishes and the app exits right after the request is started.
			finish();
			ExitSystemUtil.exit(c, false);
		}
		
	}

	private class MyAdapter extends BaseAdapter {

		int spare = 0;//占位数字
		
		
		private final LayoutInflater mInflater; // 动态布局映射

		public MyAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the adapter is safe to attach before any data is
			// loaded.
			return listCallAll == null ? 0 : listCallAll.size();
		}

		@Override
		public Object getItem(int position) {

			return listCallAll.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Row views are inflated once and reused; the holder caches their child views, so
			// every field set below must be set for every row, or a reused view keeps the previous
			// row's values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_calllog, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.name);
				holder.itelnum = (TextView) convertView.findViewById(R.id.itelnum);
				holder.timeshow = (RelativeLayout) convertView.findViewById(R.id.timeshow);
				holder.re_data = (TextView) convertView.findViewById(R.id.re_data);
				holder.call_log = (ImageView) convertView.findViewById(R.id.call_log);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.list_img = (ImageView) convertView.findViewById(R.id.list_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CallLog calllog = listCallAll.get(position);
			String time = calllog.getCalldata();
			Log.i("test", time);
			
			
			// A stored value in yyyy-MM-dd HH:mm form is shown as its HH:mm part; if parsing fails
			// the exception is only printed and the time view keeps whatever it showed before.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat f1 = new SimpleDateFormat("HH:mm");
			try {
				holder.time.setText(f1.format(f.parse(time)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Header rule, traced with listTodaySize 2 and listYesterdaySize 3: position 0 shows
			// "今天", 1 hides it, 2 shows "昨天", 3 and 4 hide it, and from position 5 on a header
			// appears only where the date differs from the row above.
			if (position < listTodaySize){
				if (position == 0){
					holder.timeshow.setVisibility(View.VISIBLE);
					holder.re_data.setText("今天");
				} else {
					holder.timeshow.setVisibility(View.GONE);
				}
			} else if (position < listTodaySize + listYesterdaySize) {
				if (position == listTodaySize) {
					holder.timeshow.setVisibility(View.VISIBLE);
					holder.re_data.setText("昨天");
				} else {
					holder.timeshow.setVisibility(View.GONE);
				}
			} else {
				
				//只取到天日期
				String data = calllog.getCalldata().substring(0, 10);
				// 该日期已经显示过时隐藏日期栏
				// Only the first row of a date shows the date bar.
				boolean isdata = position > listTodaySize + listYesterdaySize
						&& data.equals(listCallAll.get(position - 1).getCalldata().substring(0, 10));
				
				if (isdata == true) {
					holder.timeshow.setVisibility(View.GONE);
				} else {
					holder.timeshow.setVisibility(View.VISIBLE);
					holder.re_data.setText(data);
				}
			}
			// A non-empty note name is shown first, with the nickname in brackets; otherwise only
			// the nickname is shown.
			if (calllog.getNotename() != null && !calllog.getNotename().equals("")) {
				holder.tvname.setText(calllog.getNotename() + " ( " + calllog.getNickname() + " )");
			} else {
				holder.tvname.setText(calllog.getNickname());
			}
			int type = calllog.getType();
			// Type 0 is a missed call and the only one drawn with a red name; a type outside 0 to
			// 3 leaves the color and icon from the reused view.
			switch (type) {
			case 0:
				// 未接来电
				holder.tvname.setTextColor(getResources().getColor(R.color.calllog_name_red));
				holder.call_log.setImageResource(R.drawable.weijie_little);
				break;
			case 1:
				// 已接来电
				holder.tvname.setTextColor(getResources().getColor(R.color.white));
				holder.call_log.setImageResource(R.drawable.yijie_little);
				break;
			case 2:
				// 呼出电话
				holder.tvname.setTextColor(getResources().getColor(R.color.white));
				holder.call_log.setImageResource(R.drawable.yibo_little);
				break;
			case 3:
				// 拒绝来电
				holder.tvname.setTextColor(getResources().getColor(R.color.white));
				holder.call_log.setImageResource(R.drawable.jujie_little);
				break;
			default:
				break;
			}
			// A stranger flag of 1 adds a stranger tag after the number.
			if (calllog.getIsstranger() == 1) {// 陌生人
				holder.itelnum.setText(calllog.getItelnumber() + " ( 陌生人 ) ");
			} else {
				holder.itelnum.setText(calllog.getItelnumber());
			}
			// The avatar is loaded asynchronously by Universal Image Loader into the reused image
			// view, using the options from ImageManager.
			ImageLoader.getInstance().displayImage(calllog.getImgUrl(), holder.list_img, new ImageManager().options);

			return convertView;
		}

	}

	private class ViewHolder {
		TextView re_data;
		TextView tvname;
		TextView itelnum;
		TextView time;
		ImageView call_log;
		RelativeLayout timeshow;
		ImageView list_img;
	}

	@Override
	public void initWidget() {

		listview = (ListView) findViewById(R.id.call_communication_list);
		// listView 的点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row is taken from the adapter, so the position matches the grouped order
				// built in loadData.
				CallLog clickCallLog = (CallLog) parent.getAdapter().getItem(position);
				String itel = clickCallLog.getItelnumber();
				Intent intent = new Intent(CallLogActivity.this, CallLogDetailActivity.class);
				intent.putExtra("itel", itel);
				// Request code 1 is used here; the result is handled in onActivityResult by result
				// code, not by request code.
				animStartActivityForResult(intent, 1);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The popup view and window are built only on the first menu press and reused afterwards,
		// so listeners and styling are set once.
		if (popView == null){
			popView = LayoutInflater.from(this).inflate(R.layout.pop_set_calllog, null);
		}
		
		if (pop == null) {

			pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		

			popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
			popView.findViewById(R.id.pop_alllist_btn).setOnClickListener(this);
			popView.findViewById(R.id.pop_weijie_btn).setOnClickListener(this);
			popView.findViewById(R.id.pop_deleLog_btn).setOnClickListener(this);
			pop.setOutsideTouchable(true);

			// A background drawable is set so that outside touches can dismiss the popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setAnimationStyle(R.style.pop_anim);
		}

		if (pop != null)
			pop.showAtLocation((View) findViewById(R.id.re), Gravity.BOTTOM, 0, 0);
		pop.update();

		// Returning false keeps the system options menu from showing; the popup replaces it.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case 1:
			// Result code 1 only redraws the current rows from memory, while onResume still
			// reloads from the database when the activity comes back.
			myAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
}
