/*
 * Lists the stored friend-request messages, lets the user answer one through a bottom popup, and
 * keeps the list in step with the server. initWidget shows what MessageDB already holds, builds
 * the popup and posts a list request. Tapping an item records its targetItel and opens the popup,
 * whose two answer buttons each post a submit request carrying that number. Every request goes
 * through BaseDao on the serial executor, and every reply comes back to onComplete, which uses the
 * listLoading and type flags to tell a list reply from a submit reply.
 */
package com.almetor.androidclient.ui.message;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.MessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.MessageBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.LoadDataUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity {
    private List<MessageBean> list;
    private MyAdapter myAdapter;
    /**
     * Set by an item tap and sent as the target of the next answer; the popup only opens from a
     * tap, so it is set before either answer button can be pressed.
     */
    private String targetItel;
    /**
     * 1 while a submit reply is awaited; onComplete puts it back to 0 once it handles that reply.
     */
    private int type;
    private PopupWindow pop;
    /**
     * True from the list request until its reply or a no-network callback arrives.
     */
    private boolean listLoading;

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_left:
	    animFinish();
	    break;
	case R.id.pop_close_btn:
	    if (pop != null) {
		pop.dismiss();
	    }
	    break;
	// Posts to Constant.submitApply with status "1"; the pop_nook_btn case below builds the same
	// body except for status "3".
	case R.id.pop_ok_btn:

	    JSONObject jo = new JSONObject();

	    try {
		jo.put("userId", UserInfoUtil.getUserInfo(this).getUserId());
		if (UserInfoUtil.getUserInfo(this).getSessiontoken() != null) {
		    jo.put("token", UserInfoUtil.getUserInfo(this).getSessiontoken());
		}
		jo.put("hostItel", UserInfoUtil.getUserInfo(this).getItel());
		jo.put("targetItel", targetItel);
		jo.put("status", "1");
		// Marks the submit's reply, so it is not parsed as a message list. A list reply still
		// pending comes first and is read as the list.
		type = 1;
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    // Runs on the serial executor, so this request starts only after a queued list request
	    // finishes; the reply order in onComplete depends on that.
	    BaseDao dao = new BaseDao(AddFriendsActivity.this, null, c, jo);
	    dao.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR, new String[] { Constant.submitApply, "post", "true" });
	    if (pop != null) {
		pop.dismiss();
	    }
	    break;
	case R.id.pop_nook_btn:

	    JSONObject jo1 = new JSONObject();

	    try {
		jo1.put("userId", UserInfoUtil.getUserInfo(this).getUserId());
		if (UserInfoUtil.getUserInfo(this).getSessiontoken() != null) {
		    jo1.put("token", UserInfoUtil.getUserInfo(this).getSessiontoken());
		}
		jo1.put("hostItel", UserInfoUtil.getUserInfo(this).getItel());
		jo1.put("targetItel", targetItel);
		jo1.put("status", "3");
		type = 1;
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    BaseDao dao1 = new BaseDao(AddFriendsActivity.this, null, c, jo1);
	    dao1.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR, new String[] { Constant.submitApply, "post", "true" });
	    if (pop != null) {
		pop.dismiss();
	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onBegin() {
    }

    @SuppressWarnings("resource")
    @Override
    public void onComplete(BaseEntity result) {
	// The list and submit requests run one after another, so the list's reply comes first.
	boolean listReply = listLoading;
	// Cleared here so any later reply is not also read as the list.
	listLoading = false;
	if (result != null) {
	    if (result.getRet() == 0) {
		// A submit reply that arrives when no list reply is due: clear the flag and call
		// LoadDataUtil.load(1) instead of parsing the message.
		if (type == 1 && !listReply) {
		    type = 0;
		    new LoadDataUtil(c).load(1);
		} else {
		    try {
			// Every other successful reply is read as a message list; each entry's "contact" field
			// is a nested JSON string that supplies nickname, photo and itel.
			JSONObject obj = new JSONObject(result.getMessage());
			// "[]" means there is nothing new to store
			if (obj.getString("data").length() != 2) {
			    JSONArray jsonArray = obj.getJSONArray("data");
			    if (list == null) {
				list = new ArrayList<MessageBean>();
			    }
			    for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJson = jsonArray.optJSONObject(i);
				MessageBean meb = new MessageBean();
				meb.setData(tempJson.getString("date"));
				meb.setHostUserItel(tempJson.getString("hostUserItel"));
				meb.setMsg(tempJson.getString("msg"));
				JSONObject jsonob = new JSONObject(tempJson.getString("contact"));
				meb.setNickname(jsonob.getString("nickname"));
				meb.setPhoto_file_name(jsonob.getString("photo_file_name"));
				meb.setTargetItel(jsonob.getString("itel"));
				// Entries are written to MessageDB, and the list is then reread from it, so the
				// view shows the database contents rather than only this reply.
				MessageDB.getInstance(c).add(meb);
			    }
			}
			list = MessageDB.getInstance(c).getList();
			// The adapter reads the list field on each call, so replacing the reference and
			// notifying is enough to redraw.
			myAdapter.notifyDataSetChanged();
		    } catch (JSONException e) {
			e.printStackTrace();
		    }
		}
	    } else {
		// Code "499" opens the re-login dialog; any other failure is logged and its message
		// toasted when it has one.
		if (result.getCode().equals("499")) {
		    new LoginDialogUtil().showResetLoginDialoghandler();
		} else {
		    Log.i("AddContactsItelActivity", "查找失败，错误代码：" + result.getCode() + result.getMsg());
		    if (null != result.getMsg()) {
			T.s(c, result.getMsg());
		    }
		}
	    }
	} else {
	    // A null result means no usable reply arrived.
	    serverError();
	}
    }

    @Override
    public void onNetworkNotConnection() {
	// Cleared so that a later reply is not read as the list.
	listLoading = false;
	notnet();
    }

    @Override
    public void onChange(String type) {
    }

    @Override
    public void setContentView() {
	setContentView(R.layout.activity_message);
    }

    @Override
    public void initWidget() {
	findViewById(R.id.title_left).setOnClickListener(this);

	ListView listview = (ListView) findViewById(R.id.message_list);

	// Starts from the locally stored messages, so the list has content before the server answers.
	list = MessageDB.getInstance(c).getList();
	myAdapter = new MyAdapter();
	listview.setAdapter(myAdapter);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MessageBean mb = (MessageBean) parent.getAdapter().getItem(position);
		targetItel = mb.getTargetItel();
		// pop is created further down in this same method, so it exists by the time a tap can
		// arrive.
		if (pop != null) {
		    pop.showAtLocation((View) findViewById(R.id.lin), Gravity.BOTTOM, 0, 0);
		}
	    }
	});

	View popView = LayoutInflater.from(this).inflate(R.layout.pop_set_message, null);
	pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
	popView.findViewById(R.id.pop_ok_btn).setOnClickListener(this);
	popView.findViewById(R.id.pop_nook_btn).setOnClickListener(this);
	pop.setOutsideTouchable(true);
	pop.setAnimationStyle(R.style.pop_anim);
	// The background drawable lets touches outside the popup dismiss it.
	pop.setBackgroundDrawable(new BitmapDrawable());

	JSONObject jo = new JSONObject();
	try {
	    jo.put("itel", UserInfoUtil.getUserInfo(this).getItel());
	    if (UserInfoUtil.getUserInfo(this).getSessiontoken() != null) {

		jo.put("token", UserInfoUtil.getUserInfo(this).getSessiontoken());
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	BaseDao dao = new BaseDao(this, null, c, jo);
	// Set before queuing, so the reply is treated as the list.
	listLoading = true;
	dao.executeOnExecutor(MyAsyncTask.SERIAL_EXECUTOR, new String[] { Constant.getApplyMsg, "post", "true" });
    }

    @Override
    public void getData() {
    }

    private class MyAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;

	public MyAdapter() {
	    mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    // Shows an empty list while no data has been loaded.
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
	    // Rows are recycled; the holder keeps the looked-up child views in the row's tag so
	    // findViewById runs once per row.
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.listview_message, null);
		holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.data = (TextView) convertView.findViewById(R.id.data);
		holder.msg = (TextView) convertView.findViewById(R.id.msg);
		holder.iv = (ImageView) convertView.findViewById(R.id.iv);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    if (list.get(position).getNickname() != null) {
		holder.name.setText(list.get(position).getNickname());// 姓名
	    }
	    holder.data.setText(list.get(position).getData());
	    holder.msg.setText(list.get(position).getMsg());// 信息
	    ImageLoader.getInstance().displayImage(list.get(position).getPhoto_file_name(), holder.iv, new ImageManager().options);
	    return convertView;
	}
    }

    private class ViewHolder {

	TextView name, data, msg;
	ImageView iv;
    }

}
