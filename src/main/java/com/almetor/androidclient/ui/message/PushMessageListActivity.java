/*
 * Shows the signed-in user's stored push messages of one type as a list, and can clear them.
 * initWidget reads the "type" extra, sets the title and wires the list and buttons. onResume then
 * loads the list from PushMessageDB for that type and the user's itel, so each return to the
 * screen reads the database again. Tapping a row opens PushMessageDetails with that message and
 * the type. The clear button asks for confirmation, deletes that type's records for the user and
 * closes the screen.
 */
package com.almetor.androidclient.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.PushMessageBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.TimeUtil;

import java.util.List;

public class PushMessageListActivity extends BaseActivity {
	/**
	 * Message category from the intent. Only 1, 2 and 3 set a title and a row icon; any other
	 * value leaves the layout's title and sets no icon.
	 */
	private int type;
	private MyAdapter myAdapter;
	/**
	 * Replaced as a whole in onResume and read by MyAdapter. It is null before the first onResume,
	 * and getCount returns 0 in that case.
	 */
	private List<PushMessageBean> list;
	@Override
	public void onBegin() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();

			break;
		case R.id.btnUpdate:
			// Confirmation dialog with a null cancel listener. setCancelable(false) below means
			// only the two buttons can close it.
			DialogUtil dialog = new DialogUtil.Builder(
					PushMessageListActivity.this)
					.setMessage("是否清空所有记录?")
					.setTitle("清空记录")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Deletes the records of the current type for the current
									// user's itel. The screen then finishes instead of reloading
									// the list.
									PushMessageDB
											.getInstance(
													PushMessageListActivity.this)
											.deleteOneClear(
													type,
													UserInfoUtil
															.getUserInfo(
																	PushMessageListActivity.this)
															.getItel());
									animFinish();
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();




			break;
		}

	}

	@Override
	public void onComplete(BaseEntity result) {
	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
	}
	
	@Override
	public void onChange(String flag) {
		
	}
	@Override
	protected void onResume() {
		// Reloads on every resume and then notifies myAdapter, so this needs the adapter that
		// initWidget creates.
		list = PushMessageDB.getInstance(this).getTypeList(type,
				UserInfoUtil.getUserInfo(PushMessageListActivity.this).getItel());
		myAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_pushmessage_list);
	}

	@Override
	public void initWidget() {
		// A missing extra falls back to 1, which takes the type 1 title and icon branches.
		type = getIntent().getIntExtra("type", 1);
		findViewById(R.id.btnUpdate).setOnClickListener(this);
		TextView title_id = (TextView) findViewById(R.id.title_id);
		if (type == 3) {
			title_id.setText("快鱼消息");
		} else if (type == 1) {
			title_id.setText("系统消息");
		} else if (type == 2) {
			title_id.setText("好友添加消息");
		}
		findViewById(R.id.title_left).setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.message_main_list);
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the list element at that position. Putting it in the intent requires
				// PushMessageBean to be a Serializable or Parcelable extra.
				PushMessageBean pmb = (PushMessageBean) parent.getAdapter().getItem(
								position);
				Intent intent = new Intent(PushMessageListActivity.this,
						PushMessageDetails.class);
				intent.putExtra("pushMessageBean", pmb);
				intent.putExtra("type", type);
				animStartActivity(intent);

			}
		});

	}
	/*
	 * 使用内部类是为了使用 非static的外部类成员
	 * **/
	private class MyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			// Null-safe so the list can render empty before onResume has loaded data.
			return list == null ? 0: list.size();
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
			// Inflates a row only when none is recycled, and caches the row's views in a
			// ViewHolder kept in the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_message_main,
						null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.iv = (ImageView) convertView.findViewById(R.id.list_img);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.iv_red = (ImageView) convertView
						.findViewById(R.id.iv_red);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PushMessageBean pushMessageBean = list.get(position);
			holder.content.setText(pushMessageBean.getContent());
			holder.title.setText(pushMessageBean.getTitle());
			holder.time.setText(TimeUtil.showPushList(pushMessageBean.getTime()));
			// An isreadetype of 0 shows the red dot and a white title; any other value hides the
			// dot and greys the title. Both branches set both views because recycled rows keep the
			// previous row's state. INVISIBLE keeps the dot's layout space.
			if (pushMessageBean.getIsreadetype() == 0) {
				holder.iv_red.setVisibility(View.VISIBLE);
				holder.title.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				holder.iv_red.setVisibility(View.INVISIBLE);
				holder.title.setTextColor(getResources().getColor(
						R.color.push_hui));
			}
			// Picks the row icon by message type. The default case sets nothing, so the image
			// stays as inflated or as the recycled row left it.
			switch (type) {
			case 1:
				holder.iv.setImageResource(R.drawable.icon_mes_txt);
				break;
			case 2:
				holder.iv.setImageResource(R.drawable.icon_notification_addfriend);
				break;
			case 3:
				holder.iv.setImageResource(R.drawable.icon_notification_kuaiyu);
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	class ViewHolder {
		TextView title, content, time;
		ImageView iv, iv_red;
	}

	@Override
	public void getData() {
	}


}
