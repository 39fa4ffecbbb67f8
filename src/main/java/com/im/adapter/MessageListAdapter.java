/*
 * Feeds a list view with conversation rows, each either a push notification or a chat with another
 * user. refreshList stores three read flags and replaces the row list, then getView inflates or
 * reuses a row and branches on whether the item carries a push message. Push rows get a fixed
 * title, icon and red-dot state chosen through isFriends; chat rows show the peer's nickname,
 * photo, a placeholder for image or voice content, and a red dot driven by the unread count.
 * getCount reports zero until refreshList has been called once.
 */
package com.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.entity.MessageListBean;
import com.im.entity.MessageUserInfo;
import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.PushMessageBean;
import com.almetor.androidclient.util.LoadImageUtil;
import com.almetor.androidclient.util.TimeUtil;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageListBean> arrayList;
	private final LayoutInflater mInflater;
	/**
	 * Default image handed to the image loader for every chat row, fetched once in the constructor
	 * instead of per row.
	 */
	private Drawable drawable2;
	/**
	 * Read flags set only by refreshList; true hides the red dot on the matching push category
	 * row.
	 */
	private boolean isreadKuaiyu;
	private boolean isreadItel;
	private boolean isreadAddFriend;

	public MessageListAdapter(Context context) {
		this.context = context;
		this.drawable2 = context.getResources().getDrawable(
				R.drawable.icon_default_img);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	/**
	 * Copies the items into the adapter's own list, so later changes to arrayListnew do not reach
	 * the rows until the next refresh; a null arrayListnew makes addAll throw.
	 */
	public void refreshList(ArrayList<MessageListBean> arrayListnew,
			boolean isreadKuaiyu, boolean isreadItel, boolean isreadAddFriend) {
		this.isreadAddFriend = isreadAddFriend;
		this.isreadKuaiyu = isreadKuaiyu;
		this.isreadItel = isreadItel;
		if (arrayList == null) {
			arrayList = new ArrayList<MessageListBean>();
		} else {
			arrayList.clear();
		}
		arrayList.addAll(arrayListnew);
		notifyDataSetChanged();

	}

	@Override
	public Object getItem(int position) {
		// The list asks only for positions below getCount, so arrayList is non-null whenever this
		// runs.
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_message_main, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
			holder.list_img = (ImageView) convertView
					.findViewById(R.id.list_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every view in the holder is set in both branches below, so a recycled row keeps nothing
		// from its previous item.
		MessageListBean messageListBean = arrayList.get(position);
		PushMessageBean pushMessageBean = messageListBean.getPushMessageBean();
		MessageUserInfo messageUserInfo = messageListBean.getMessageUserInfo();
		String type;
		// A push message takes precedence; otherwise messageUserInfo must be non-null or the else
		// branch throws.
		if (pushMessageBean != null) {
			holder.content.setText(pushMessageBean.getContent());
			type = pushMessageBean.getType();
			// isFriends returns only 1, 2 or 3, so one of the three cases always runs.
			switch (isFriends(type)) {
			case 1:
				holder.title.setText("快鱼消息");
				holder.list_img
						.setImageResource(R.drawable.icon_notification_kuaiyu);
				if (isreadKuaiyu) {
					holder.iv_red.setVisibility(View.INVISIBLE);
				} else {
					holder.iv_red.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				holder.title.setText("系统消息");
				holder.list_img
						.setImageResource(R.drawable.icon_notification);
				if (isreadItel) {
					holder.iv_red.setVisibility(View.INVISIBLE);
				} else {
					holder.iv_red.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				holder.title.setText("好友消息");
				holder.list_img
						.setImageResource(R.drawable.icon_notification_addfriend);
				if (isreadAddFriend) {
					holder.iv_red.setVisibility(View.INVISIBLE);
				} else {
					holder.iv_red.setVisibility(View.VISIBLE);
				}
				break;
			}
			holder.time.setText(TimeUtil.showPushList(pushMessageBean.getTime()));
		} else {
			String content = messageUserInfo.getContent();
			String nickname = messageUserInfo.getDenickname();
			// Falls back to deItel when the nickname is null or empty.
			if (TextUtils.isEmpty(nickname)) {
				nickname = messageUserInfo.getDeItel();
			}
			holder.title.setText(nickname);
			LoadImageUtil load = new LoadImageUtil();
			load.loadImgNew(context, holder.list_img, messageUserInfo.getDephotopic(),drawable2);
			// Image markers are checked before voice markers, so content holding both shows the
			// image placeholder.
			if (isIMG(content)) {
				content = "[图片]";
			} else if (isvoice(content)) {
				content = "[语音]";
			}
			holder.content.setText(content);
			holder.time.setText(messageUserInfo.getTime());
			int bumbersize = messageUserInfo.getUnread();
			// Only an unread count of exactly zero hides the dot; any other value, negative
			// included, shows it.
			if (bumbersize == 0) {
				holder.iv_red.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_red.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * True when either marker appears anywhere in content; content must not be null.
	 */
	private boolean isIMG(String content) {
		boolean isimg = true;
		int index = content.indexOf("[image_platform]");
		if (index == -1) {
			int index2 = content.indexOf("[pic_msg_local]");
			if (index2 == -1) {
				isimg = false;
			}
		}
		return isimg;
	}

	private boolean isvoice(String content) {
		boolean isimg = true;
		int index = content.indexOf("[voice_platform]");
		if (index == -1) {
			int index2 = content.indexOf("[voice_local]");
			if (index2 == -1) {
				isimg = false;
			}
		}
		return isimg;
	}

	/**
	 * Maps a push type code to a row category: a two-character code with value 10 or more gives 1,
	 * exactly "01" gives 3, and everything else gives 2, for example null, "", "5", "123" or "05".
	 * A two-character code that is not numeric makes parseInt throw NumberFormatException.
	 */
	public int isFriends(String type) {
		int i = 2;
		if (!TextUtils.isEmpty(type)) {
			if (type.length() == 2) {
				if (Integer.parseInt(type) >= 10) {
					i = 1;
				} else if(type.equals("01")) {
					i = 3;
				}
			}
		}
		return i;
	}

	/**
	 * Caches the row's views so findViewById runs once per inflated row rather than on every bind.
	 */
	private class ViewHolder {
		TextView content;
		TextView time;
		TextView title;
		ImageView list_img;
		ImageView iv_red;
	}
}
