/*
 * Shows the current user's pending friend-request messages and lets the user accept or reject one.
 * initWidget builds the list and a bottom popup, then posts a request for the messages. Tapping a
 * row stores that row's targetItel and opens the popup, whose buttons post an accept (status 1) or
 * reject (status 3) request the same way. onComplete reads the type field to tell an accept/reject
 * answer from the message list, and stores parsed messages in MessageDB. Except on code 499, it
 * then reloads the list from that database and refreshes the adapter.
 */
package com.almetor.androidclient.ui.message;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.MessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.MessageBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.privirix.master.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
	private MyAdapter myAdapter;
	/**
	 * Set to 1 just before an accept/reject request, and reset to 0 in onComplete after a
	 * successful one.
	 */
	private int type;//1:表示点击接受或拒绝申请调用的接口，0:表示获取申请信息
	/**
	 * Rows shown by the adapter. It is null until the first onComplete, which the adapter reports
	 * as zero rows, and it is replaced from MessageDB after each result.
	 */
	private List<MessageBean>list;
	private PopupWindow pop;
	/**
	 * Itel of the row last tapped, sent as targetItel by both popup buttons, so a row tap must
	 * come before accept or reject.
	 */
	private String targetItel;
	
	private class MyAdapter extends BaseAdapter{
		private final LayoutInflater mInflater;
		
		public MyAdapter() {
			mInflater = (LayoutInflater) c
					.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {//返回list的长度
			
			return list==null?0:list.size();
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
			if (convertView == null){
				convertView = mInflater.inflate(
						R.layout.listview_message, null);

				holder = new ViewHolder();
				holder.name =  (TextView)convertView.
						findViewById(R.id.name);

				holder.data = 
						(TextView)convertView.findViewById(R.id.data);
				holder.msg =  (TextView)convertView.
						findViewById(R.id.msg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(list.get(position).getNickname()!=null){
				holder.name.
				setText(list.get(position).getNickname());
				
			}
			
			holder.data.
			setText(list.get(position).getData());
			holder.msg.
					setText(list.get(position).getMsg());
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView name;//联系人
		TextView data;//时间日期
		TextView msg;//附加信息
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message);
	}

	@Override
	public void initWidget() {
		ListView listview = (ListView) findViewById(R.id.message_list);//获取listview
		myAdapter = new MyAdapter();//创建适配器
		listview.setAdapter(myAdapter);//为listview设置适配器
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				// The item comes from the adapter's list, so the tapped row's targetItel is what
				// the popup buttons will send.
				MessageBean namedata = (MessageBean) listView.
						getAdapter().getItem(position);
				targetItel=namedata.getTargetItel();
				if (pop != null) {
					pop.showAtLocation(findViewById(R.id.lin), Gravity.BOTTOM, 0, 0);
				}
			}
		});
		
		
		View popView = LayoutInflater.from(this).
				inflate(R.layout.pop_set_message, null);
		// Full-width, content-height popup; the last argument makes it focusable so it takes input
		// while shown.
		pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// All three buttons route to this activity's onClick, which tells them apart by view id.
		popView.findViewById(R.id.pop_close_btn).
				setOnClickListener(this);
		//同意来自某人的添加好友申请
		popView.findViewById(R.id.pop_ok_btn).
		setOnClickListener(this);
		//拒绝来自某人的添加好友申请
		popView.findViewById(R.id.pop_nook_btn).
		setOnClickListener(this);
		pop.setOutsideTouchable(true);//设置点击pop窗口外部时pop消失
		pop.setAnimationStyle(R.style.pop_anim);//指定出现和消失时的动画
		
		
		//获取申请信息的列表
		JSONObject jo=new JSONObject();
		try {
			// Only itel is always sent; token is added only when the user has one.
			jo.put("itel", MasterApplication.userInfo.getItel());
			if(MasterApplication.userInfo.getToken()!=null){
				jo.put("token",MasterApplication.userInfo.getToken());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseDao dao = new BaseDao(this, null, c,jo);
		// type is still 0 here, so onComplete treats this result as the message list.
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				Constant.getApplyMsg, "post", "true" });
		
	
	}

	@Override
	public void getData() {
		
	}

	@Override
	public void onClick(View v) {
		// One JSON body is built per click; accept and reject differ only in the status value, 1
		// or 3.
		JSONObject jo = new JSONObject();
		switch (v.getId()) {
		case R.id.pop_close_btn:// 关闭
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.pop_ok_btn:// 同意添加好友申请
			try {
				jo.put("userId", MasterApplication.userInfo.getUserId());
				if(MasterApplication.userInfo.getToken()!=null){
					jo.put("token", MasterApplication.userInfo.getToken());
				}
				jo.put("hostItel", MasterApplication.userInfo.getItel());
				jo.put("targetItel", targetItel);
				jo.put("status", "1");
				// Marks the pending result as an accept/reject answer so onComplete does not parse
				// it as the message list.
				type=1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			BaseDao dao = new BaseDao(this, null, c, jo);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					Constant.submitApply, "post", "true" });
			// The popup closes as soon as the request is started, without waiting for the result.
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.pop_nook_btn:// 拒绝添加好友申请
			try {
				jo.put("userId", MasterApplication.userInfo.getUserId());
				if(MasterApplication.userInfo.getToken()!=null){
					jo.put("token", MasterApplication.userInfo.getToken());
				}
				jo.put("hostItel", MasterApplication.userInfo.getItel());
				jo.put("targetItel", targetItel);
				jo.put("status", "3");
				type=1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseDao dao2 = new BaseDao(this, null, c, jo);
			dao2.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					Constant.submitApply, "post", "true" });
			if (pop != null) {
				pop.dismiss();
			}
			break;
		}
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onChange(String type) {

	}

	@Override
	public void onComplete(BaseEntity result) {
		// ret 0 is success; any other ret is handled as an error below, and a null result is
		// handled as a server error.
		if (result != null) {
			if (result.getRet() == 0) {
				if(type==1){//点击接受或拒绝申请调用接口
					type=0;
					
				}else{//type==0,表示获取到申请信息
					try {
						JSONObject obj = new JSONObject(result.getMessage());
						// An empty data array serialises as "[]", two characters, so this skips
						// parsing when there are no requests.
						if(obj.getString("data").length()!=2){//说明有申请信息
							JSONArray jsonArray=obj.getJSONArray("data");//获取申请信息集合
							if(list==null){
								list=new ArrayList<MessageBean>();
							}
							//将申请信息添加到数据库
							for(int i=0;i<jsonArray.length();i++){
								// Each entry gives date, hostUserItel and msg directly, and
								// nickname, photo and itel from a contact object held as a string.
								// A missing key throws JSONException, which stops the loop with
								// earlier entries already added.
								JSONObject tempJson=jsonArray.optJSONObject(i);
								MessageBean meb=new MessageBean();
								meb.setData(tempJson.getString("date"));
								meb.setHostUserItel(tempJson.getString("hostUserItel"));
								meb.setMsg(tempJson.getString("msg"));
								//获取联系人信息
								JSONObject contactJson=new JSONObject(tempJson.getString("contact"));
								meb.setNickname(contactJson.getString("nickname"));
								meb.setPhoto_file_name(contactJson.getString("photo_file_name"));
								meb.setTargetItel(contactJson.getString("itel"));
								// Rows go to the database rather than to list; list is refilled
								// from MessageDB at the end of this method.
								MessageDB db=new MessageDB(c);
								db.add(meb);
								
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			} else {
				// Code 499 shows the re-login dialog and returns before the list reload below.
				if (result.getCode().equals("499")) {
					new LoginDialogUtil().showResetLoginDialoghandler();
					return;
				}
				Log.i("AddContactsItelActivity", "查找失败，错误代码：" + result.getCode()
						+ result.getMsg());
				if (result.getMsg() != null) {
					T.s(c, result.getMsg());
				}
			}
		} else {
			serverError();
			
		}
		
		// Runs after success, error messages and null results alike, so except for code 499 the
		// screen shows what MessageDB holds.
		list = new MessageDB(c).getList();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNetworkNotConnection() {
		notnet();
	}

}
