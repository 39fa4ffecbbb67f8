/*
 * Shows a grid of candidate numbers fetched from the server and hands the chosen one back to the
 * caller. initWidget builds the grid and its adapter, then calls loadData, which starts a GET
 * through a BaseDao behind a loading dialog. The "change" button runs the same load again.
 * onComplete reads the "data" array of the reply into liststr, which the adapter reads on every
 * refresh. Tapping a cell sets result code 1 with an "itel" extra and finishes, and
 * RegisterActivity.onActivityResult reads that extra.
 */
package com.almetor.androidclient.ui.register;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSelectNumber extends BaseActivity {
	private GridView gridview;
	private BaseDao dao;
	/**
	 * Null until the first successful reply; the adapter treats null as an empty grid.
	 */
	private List<String> liststr;
	private MyAdapter myAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.select_change_id:
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		if (result != null) {
			if (result.getRet() == 0) {
				try {
					// The reply's message string is parsed as a JSON object whose "data" field
					// holds a JSON array of strings.
					JSONObject jo = new JSONObject(result.getMessage());
					if (liststr == null) {
						liststr = new ArrayList<String>();
					} else {
						liststr.clear();
					}

					Gson gs = new Gson();
					Type type = new TypeToken<List<String>>() {
					}.getType();
					// Gson returns a new list, which replaces liststr. If "data" is missing,
					// getString throws after the clear above, and the grid is then refreshed
					// empty.
					liststr = gs.fromJson(jo.getString("data"), type);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when parsing failed, so after any success code the grid shows whatever
				// liststr now holds.
				myAdapter.notifyDataSetChanged();
				MasterApplication.getInstanse().closeLoadDataDialogUtil();
			} else {
				// For "499" the re-login dialog is opened; only the other branches in this method
				// close the loading dialog.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					MasterApplication.getInstanse().closeLoadDataDialogUtil();
					T.s(c, result.getMsg());
				}
			}
		}else{
			MasterApplication.getInstanse().closeLoadDataDialogUtil();
			serverError();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_registerselect_number);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		final TextView select_change_id = (TextView)findViewById(R.id.select_change_id);
		select_change_id.setOnClickListener(this);
		select_change_id.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing or dragging shows the change_select color, and release or cancel
				// restores white; returning false lets the click listener still call loadData.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					select_change_id.setTextColor(getResources().getColor(R.color.change_select));
				} else {
					select_change_id.setTextColor(getResources().getColor(android.R.color.white));
				}
				return false;
			}
		});
		
		gridview = (GridView) findViewById(R.id.gridview);
		myAdapter = new MyAdapter();
		gridview.setAdapter(myAdapter);
		loadData();
	}

	private void loadData() {
		// Each load creates a new BaseDao with no request body.
		dao = new BaseDao(this, null, c, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] { Constant.GETITELLIST, "get", "false" });
		MasterApplication.getInstanse().showLoadDataDialogUtil(RegisterSelectNumber.this, "加载中", dao);
	}

	@Override
	public void getData() {
	}

	private class MyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return liststr == null ? 0 : liststr.size();
		}

		@Override
		public Object getItem(int position) {
			return liststr.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each view is inflated once and then reused through the ViewHolder tag; only the text
			// and the click listener are set again for each position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_registerselect, null);

				holder = new ViewHolder();
				holder.re = (RelativeLayout) convertView.findViewById(R.id.re);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(liststr.get(position));
			// A new listener is set on every bind, so a recycled view returns the item at its
			// current position.
			holder.re.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RegisterSelectNumber.this,RegisterActivity.class);
					intent.putExtra("itel", liststr.get(position).toString());
					// The intent's target class is never started here; the intent only carries the
					// "itel" extra back with result code 1.
					RegisterSelectNumber.this.setResult(1, intent);
					finish();
				}
			});

			return convertView;
		}

	}

	private class ViewHolder {
		RelativeLayout re;
		TextView tv;
	}

}
