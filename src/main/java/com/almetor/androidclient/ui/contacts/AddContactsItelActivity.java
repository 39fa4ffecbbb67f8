/*
 * Searches for contacts by keyword and shows the matches in a paged list. The search button checks
 * the input, resets paging, saves the keyword and calls load, which sends the request through
 * BaseDao and shows a loading dialog. The reply comes back in onComplete, which parses the JSON
 * list into ContactUserInfo entries, appends them and refreshes MyAdapter. The scroll listener
 * asks for the next page when the list rests at its last row and the previous page came back full.
 * The fields list, start, limit, newsize and keyWord are shared by the click handler, the scroll
 * listener and the callbacks, and tapping a row opens ContactsDetailActivity with that entry.
 */
package com.almetor.androidclient.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索并添加itel联系人
 */
public class AddContactsItelActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Offset of the next page to request. Scrolling to the end adds limit to it, and a new search,
	 * the clear button or an emptied search box puts it back to 0.
	 */
	private int start = 0;
	private int limit = 10;
	/**
	 * Size of the last page received, compared with limit to decide whether another page may
	 * exist: with limit 10, a reply of 10 lets the next load use start 10, while a reply of 7 (or
	 * an empty one, which sets 0) stops paging.
	 */
	private int newsize;// 配合加载更多
	private View view_footer;
	/**
	 * Stays null until the first non-empty reply, and the clear button sets it back to null;
	 * MyAdapter treats null as zero rows.
	 */
	private ArrayList<ContactUserInfo> list;
	private MyAdapter myAdapter;
	private EditText content;
	private String keyWord;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_left:
			animFinish();
			break;
		// 清空搜索框的数据
		case R.id.contentxx:
			content.setText("");
			// 清空list
			list = null;
			myAdapter.notifyDataSetChanged();
			start = 0;
			limit = 10;
			break;
		// 点击 搜索按钮
		case R.id.add_search:
			String contentStr = content.getText().toString();
			// Empty input is rejected first; after that, an all-digit entry shorter than 3
			// characters such as "12" is rejected, while "ab" passes because it is not all digits.
			if (TextUtils.isEmpty(contentStr)) {
				T.s(c, "搜索内容不能够为空！");
			} else if (TextUtils.isDigitsOnly(contentStr)
					&& contentStr.length() < 3) {
				T.s(c, "搜索itel号码必须大于3位！");
			} else {
				// Old results are removed before the first page, because onComplete appends to the
				// list and would otherwise mix two searches.
				if (list != null) {
					list.clear();
					myAdapter.notifyDataSetChanged();
				}
				start = 0;
				limit = 10;
				keyWord = contentStr;
				load(start, limit);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request from the user id, the saved keyword and the paging window, then runs
	 * BaseDao on the thread pool. The reply arrives in onComplete or onNetworkNotConnection of
	 * this activity.
	 */
	private void load(int start, int limit) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("hostUserId", UserInfoUtil
				.getUserInfo(this).getUserId()
				+ ""));
		// The keyword is the one saved when the search started, so a later page uses the same
		// keyword as the first page.
		String con = keyWord;
		params.add(new BasicNameValuePair("keyWord", con));
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));
		BaseDao dao = new BaseDao(this, params, c, null);
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { Constant.ADD_SEARCH, "get", "false" });
		MasterApplication.getInstanse().showLoadDataDialogUtil(this,
				"正在搜索中,请耐心等待", dao);
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onComplete(BaseEntity result) {
		// The loading dialog is closed first, so it goes away on every kind of reply, including a
		// null one.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		handler.sendEmptyMessage(3843);
		if (result != null) {
			if (result.getRet() == 0) {
				try {
					String data = new JSONObject(result.getMessage())
							.getString("data");
					JSONObject dataObject = new JSONObject(data);
					// A list whose JSON text has length 2 is the empty array "[]", so it is
					// treated as no match, and newsize 0 keeps the scroll listener from asking for
					// more.
					if (dataObject.getString("list").length() == 2) {
						T.s(c, "没有匹配到相应的数据");
						newsize = 0;
					} else {
						JSONArray jsonArray = dataObject.getJSONArray("list");
						// The list can be null on the first reply or after the clear button, so it
						// is created here before appending.
						if (list == null) {
							list = new ArrayList<>();
						}
						newsize = jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempJson = jsonArray.optJSONObject(i);
							Gson gson = new Gson();
							// Each array element is turned back into text and mapped onto
							// ContactUserInfo by Gson.
							ContactUserInfo cuinfo = gson.fromJson(
									tempJson.toString(),
									new TypeToken<ContactUserInfo>() {
									}.getType());
							list.add(cuinfo);
						}
					}
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Code "499" shows the re-login dialog. Any other failure is logged with its code,
				// and the server's message is shown if there is one.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					Log.i("AddContactsItelActivity",
							"查找失败，错误代码：" + result.getCode());
					if (result.getMsg() != null) {
						T.s(c, result.getMsg());
					}
				}
			}
		} else {
			// A null result means no usable reply came back, so the generic server error is shown.
			serverError();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		handler.sendEmptyMessage(3843);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}

	@Override
	public void onChange(String type) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addcontactsitel);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		final ImageView iv = (ImageView) findViewById(R.id.contentxx);
		iv.setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		// 根据输入内容显示或隐藏清空按钮
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = content.getText().toString();
				int length = value.length();
				// Emptying the box resets paging and hides the clear icon, but it leaves the shown
				// results in place.
				if (length == 0) {
					start = 0;
					limit = 10;
					iv.setVisibility(View.INVISIBLE);
				} else {
					iv.setVisibility(View.VISIBLE);
				}
			}
		});

		final ListView listView = (ListView) findViewById(R.id.call_addcontactsitel_list);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		findViewById(R.id.add_search).setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean flag;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With nothing loaded there is no page to extend.
				if (list == null || list.size() == 0) {
					return;
				}
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (listView.getLastVisiblePosition() == listView
							.getCount() - 1) {
						// 加载更多功能的代码
						if (newsize == limit) {
							start += limit;
							load(start, limit);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& !flag) {
					flag = true;
				} else {
					flag = false;
				}
			}
		});

		// 设置listview监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactUserInfo conuserinfo = (ContactUserInfo) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(c,
						ContactsDetailActivity.class);
				intent.putExtra("conuserinfo", conuserinfo);
				animStartActivity(intent);
			}
		});
	}

	// 配置listView中的Adapter
	private class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		{
			// The inflater is fetched in an instance initializer from the enclosing activity, so
			// it is ready before the empty constructor body runs.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return (list == null ? 0 : list.size());
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their views are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listview_addcontactsitel, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.name);
				holder.itelnum = (TextView) convertView
						.findViewById(R.id.itelnum);
				holder.list_img = (ImageView) convertView
						.findViewById(R.id.list_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactUserInfo conuserinfo = list.get(position);
			holder.tvname.setText(conuserinfo.getNickname());
			String itel = conuserinfo.getItel();
			// The highlight uses the current text of the search box, not keyWord. With itel
			// "12345" and box "23", prefix "1" and suffix "45" surround a blue "23". An empty box
			// matches at index 0 and shows the whole number as suffix.
			String conStr = content.getText().toString();
			int index = itel.indexOf(conStr);
			if (index == -1) {
				holder.itelnum.setText(itel);
			} else {
				String prefix = itel.substring(0, index);
				String suffix = itel.substring(itel.indexOf(conStr)
						+ conStr.length(), itel.length());
				holder.itelnum.setText(Html.fromHtml(prefix
						+ "<font color=#0066ff>" + conStr + "</font>" + suffix));
			}
			// The photo is loaded asynchronously into the row's image view, with options and
			// listener taken from a fresh ImageManager on each call.
			ImageLoader.getInstance().displayImage(
					conuserinfo.getPhoto_file_name(), holder.list_img,
					new ImageManager().options,
					new ImageManager().animateFirstListener);
			return convertView;
		}

	}

	/**
	 * Holds one row's views; getView fills only tvname, itelnum and list_img.
	 */
	private class ViewHolder {
		TextView tvname;
		TextView itelnum;
		ImageView list_img;
		TextView re_data;
		RelativeLayout timeshow;
	}

	@Override
	public void getData() {
	}
}
