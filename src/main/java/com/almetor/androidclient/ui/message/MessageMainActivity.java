package com.almetor.androidclient.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.PushMessageBean;
import com.almetor.androidclient.push.MyNotification;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.ui.login.LoginActivity;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.TimeUtil;
import com.im.adapter.MessageListAdapter;
import com.im.db.MessageUserInfoDB;
import com.im.entity.MessageListBean;
import com.im.entity.MessageUserInfo;
import com.im.handler.MessageReceiveDispatch;
import com.im.onlisten.InGetListLinsten;
import com.im.onlisten.IncomingLinsten;
import com.im.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen showing the latest push message per category and the latest chat message per peer.
 * Each row carries a red mark while it has unread messages.
 */
public class MessageMainActivity extends BaseActivity implements IncomingLinsten, InGetListLinsten {
    private List<PushMessageBean> list;

    private MessageListAdapter myAdapter;
    private boolean isreadItel, isreadKuaiyu, isreadAddFriend;
    private NotificationTCPReceiver receiver;

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_left:
	    animFinish();
	    break;
	case R.id.btnUpdate:
	    DialogUtil dialog = new DialogUtil.Builder(this).setMessage("是否清空所有记录?").setTitle("清空记录").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		    dialog.dismiss();
		    PushMessageDB.getInstance(MessageMainActivity.this).empty();
		    // A null list is shown as empty by getCount.
		    list = null;
		    relist();
		}
	    }).create();
	    // Only the two buttons can close this dialog.
	    dialog.setCancelable(false);
	    dialog.show();

	    break;

	default:
	    break;
	}
    }

    @Override
    public void onBegin() {
    }

    /**
     * Maps a push type string to a row category. Examples: "10" to "99" give 1; "01" gives 3; "02"
     * to "09", "-1", null, "" or any length other than 2 give 2. Two non-digit characters make
     * parseInt throw NumberFormatException.
     */
    public int isFriends(String type) {
	int typeFlag = 2;
	if ((!TextUtils.isEmpty(type))) {
	    if (type.length() == 2) {
		if (Integer.parseInt(type) >= 10) {
		    typeFlag = 1;
		} else if (type.equals("01")) {
		    typeFlag = 3;
		}
	    }
	}
	return typeFlag;
    }

    @Override
    public void onComplete(BaseEntity result) {

    }

    @Override
    public void onNetworkNotConnection() {
	notnet();
    }

    @Override
    public void onChange(String type) {
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Without a started session the screen goes to login and closes itself.
	if (Constant.isstart) {
	    String itel = UserInfoUtil.getUserInfo(this).getItel();
	    // The isRead category numbers match the "type" extra sent in onItemClick: 3 for category
	    // 1, 1 for category 2, 2 for category 3.
	    isreadKuaiyu = PushMessageDB.getInstance(MessageMainActivity.this).isRead(3, itel);
	    isreadAddFriend = PushMessageDB.getInstance(MessageMainActivity.this).isRead(2, itel);
	    isreadItel = PushMessageDB.getInstance(MessageMainActivity.this).isRead(1, itel);
	    list = PushMessageDB.getInstance(MessageMainActivity.this).getOneList(UserInfoUtil.getUserInfo(this).getItel());
	    new MyNotification(c);
	    relist();
	    // Registered here and unregistered in onPause, so updates arrive only while the screen is
	    // in front.
	    receiver = new NotificationTCPReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("isnewdata");
	    registerReceiver(receiver, filter);
	    MessageReceiveDispatch.setAincomingLinsten(this);
	    MessageReceiveDispatch.setInGetListLinsten(this);
	} else {
	    startActivity(new Intent(this, LoginActivity.class));
	    finish();
	}
    }

    @Override
    protected void onPause() {
	if (receiver != null) {
	    unregisterReceiver(receiver);
	}
	super.onPause();
    }

    @Override
    public void setContentView() {
	setContentView(R.layout.activity_message_main);
    }

    @Override
    public void initWidget() {
	findViewById(R.id.title_left).setOnClickListener(this);
	findViewById(R.id.btnUpdate).setOnClickListener(this);

	ListView listview = (ListView) findViewById(R.id.message_main_list);
	myAdapter = new MessageListAdapter(c);
	listview.setAdapter(myAdapter);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageListBean bean = (MessageListBean) parent.getAdapter().getItem(position);
		if (bean.getPushMessageBean() == null) {
		    animStartActivity(new Intent(c, ChatActivity.class).putExtra("destItel", bean.getMessageUserInfo().getDeItel()));
		    return;
		}
		PushMessageBean pmb = bean.getPushMessageBean();
		String type = pmb.getType();
		// The "type" extra passed on is the isRead category, not the isFriends value.
		switch (isFriends(type)) {
		case 1:
		    Intent intent = new Intent(MessageMainActivity.this, PushMessageListActivity.class);
		    intent.putExtra("type", 3);
		    animStartActivity(intent);
		    break;
		case 2:
		    Intent intent2 = new Intent(MessageMainActivity.this, PushMessageListActivity.class);
		    intent2.putExtra("type", 1);
		    animStartActivity(intent2);
		    break;
		case 3:
		    Intent intent3 = new Intent(MessageMainActivity.this, PushMessageListActivity.class);
		    intent3.putExtra("type", 2);
		    animStartActivity(intent3);
		    break;
		default:
		    break;
		}
	    }
	});
    }

    @Override
    public void getData() {
    }

    @Override
    public void outMessage() {
	relist();
    }

    /** Push categories, then the last chat message of each peer; the chat socket calls it off the UI thread. */
    @Override
    public void relist() {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		ArrayList<MessageListBean> beans = new ArrayList<MessageListBean>();
		for (int i = 0; list != null && i < list.size(); i++) {
		    beans.add(new MessageListBean());
		    beans.get(i).setPushMessageBean(list.get(i));
		}
		for (MessageUserInfo info : MessageUserInfoDB.getInstance(c).getMyItelLastList(UserInfoUtil.getUserInfo(c).getItel())) {
		    MessageListBean bean = new MessageListBean();
		    bean.setMessageUserInfo(info);
		    beans.add(bean);
		}
		myAdapter.refreshList(beans, isreadKuaiyu, isreadItel, isreadAddFriend);
	    }
	});
    }

    private class MyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;

	public MyAdapter() {
	    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    return (list == null) ? 0 : list.size();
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
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.listview_message_main, null);
		holder = new ViewHolder();
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.iv = (ImageView) convertView.findViewById(R.id.list_img);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    PushMessageBean pushMessageBean = list.get(position);
	    holder.content.setText(pushMessageBean.getContent());
	    String type = pushMessageBean.getType();
	    // The title, icon and red mark come from the same isFriends mapping used for clicks.
	    switch (isFriends(type)) {
	    case 1:
		holder.title.setText("快鱼消息");
		holder.iv.setImageResource(R.drawable.icon_notification_kuaiyu);
		if (isreadKuaiyu) {
		    holder.iv_red.setVisibility(View.INVISIBLE);
		} else {
		    holder.iv_red.setVisibility(View.VISIBLE);
		}
		break;
	    case 2:
		holder.title.setText("系统消息");
		holder.iv.setImageResource(R.drawable.icon_notification);
		if (isreadItel) {
		    holder.iv_red.setVisibility(View.INVISIBLE);
		} else {
		    holder.iv_red.setVisibility(View.VISIBLE);
		}
		break;
	    case 3:
		holder.title.setText("好友消息");
		holder.iv.setImageResource(R.drawable.icon_notification_addfriend);
		if (isreadAddFriend) {
		    holder.iv_red.setVisibility(View.INVISIBLE);
		} else {
		    holder.iv_red.setVisibility(View.VISIBLE);
		}
		break;
	    default:
		break;
	    }
	    holder.time.setText(TimeUtil.showPushList(pushMessageBean.getTime()));

	    return convertView;
	}
    }

    class ViewHolder {
	TextView content;
	TextView title;
	TextView time;
	ImageView iv, iv_red;
    }

    /**
     * On an "isnewdata" broadcast, re-reads the read flags and the list the same way onResume
     * does.
     */
    class NotificationTCPReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals("isnewdata")) {
		String itel = UserInfoUtil.getUserInfo(MessageMainActivity.this).getItel();
		isreadKuaiyu = PushMessageDB.getInstance(MessageMainActivity.this).isRead(3, itel);
		isreadAddFriend = PushMessageDB.getInstance(MessageMainActivity.this).isRead(2, itel);
		isreadItel = PushMessageDB.getInstance(MessageMainActivity.this).isRead(1, itel);
		list = PushMessageDB.getInstance(MessageMainActivity.this).getOneList(UserInfoUtil.getUserInfo(MessageMainActivity.this).getItel());
		new MyNotification(c);
		relist();
	    }
	}
    }
}
