/*
 * Shows one phone contact passed in as the "cui" extra, lets the user dial its number after a
 * confirm dialog, and asks the server which app users match that number, listing them through an
 * inner adapter. Each list row can start an add-contact request or open the call screen for that
 * user's itel. The activity is handed to every BaseDao it starts, and onComplete tells the two
 * kinds of reply apart by the shared type field, which starts at 0 for the lookup started in
 * initWidget and is set to 1 by a row's add button. The matched rows live in listContactUser,
 * which the adapter reads and onComplete fills.
 */
package com.almetor.androidclient.ui.contacts;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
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

public class ItelPhoneActivity extends BaseActivity{
	MyAdapter myAdapter;
	int type;//查询标记，0代表根据手机号码查询，1代表添加联系人
	ArrayList<ContactUserInfo> listContactUser;
	/**
	 * Row whose add request was last started; set in the add click handler and read in onComplete
	 * to store it locally and to pass its itel and alias to the remarks screen.
	 */
	ContactUserInfo conuserinfo;
	/**
	 * Number from the incoming contact; null when there is no contact or it has no phone, which
	 * the call button treats like empty and which is still sent as the lookup's numbers value.
	 */
	String phone;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.call_phone:
			// An empty or unset number only shows a toast; otherwise a non-cancelable confirm
			// dialog must be accepted before the dial intent starts.
			if (TextUtils.isEmpty(phone)) {
				T.s(c, "号码未设置");
			} else {
				DialogUtil dialog = new DialogUtil.Builder(this)
				.setMessage("是否呼叫：" + phone + " ?")
				.setTitle("呼叫")
				.setNegativeButton("取消",null)
				.setPositiveButton("呼叫",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once rather than opening the dialer, using a tel:
						// URI built from phone.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
						animStartActivity(intent);
					}
				}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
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
		// The loading dialog opened with the request is closed first, for every outcome including
		// a null result.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) {
			// Once the add button has set type to 1 it stays 1, so every later reply is handled
			// here as an add result.
			if (type ==1) {
				if (result.getRet() == 0) {
					// Deleting by itel before adding replaces any row already stored for this user
					// instead of leaving two.
					ContactUserInfoDB.getInstance(c).delete(conuserinfo.getItel(), c);
					ContactUserInfoDB.getInstance(c).add(conuserinfo, c);
					DialogUtil dialog = new DialogUtil.Builder(this)
					.setMessage("您已成功添加该用户到通信录")
					.setTitle("邀请")
					.setPositiveButton("完成", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					})
					.setNegativeButton("立即添加备注",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(c,UPremarksActivity.class);
							intent.putExtra("itel", conuserinfo.getItel());
							// A null alias is sent as an empty string, so the remarks screen
							// starts with an empty box.
							if (conuserinfo.getAlias() == null) {
								intent.putExtra("name", "");
							} else {
								intent.putExtra("name", conuserinfo.getAlias());
							}
							
							// Request code 1; the remarks screen returns RESULT_OK with the new
							// alias in its "name" extra after saving.
							animStartActivityForResult(intent,1);
						}
					})
					.create();
					dialog.setCancelable(false);
					dialog.show();
					
				} else if(result.getCode().equals("499")){
					// Server code "499" opens the reset-login dialog rather than an error message,
					// here and in the lookup branch.
					new LoginDialogUtil().showResetLoginDialoghandler();
				}else {
					// Every other failed add is logged with its code and shown as the
					// duplicate-contact message, whatever the code was.
					Log.i("Cont", result.getMsg()+"   联系人添加失败，错误代码："+result.getCode());
					DialogUtil dialog = new DialogUtil.Builder(this)
					.setMessage("对不起，联系人不能重复添加！")
					.setTitle("添加").setPositiveButton("返回",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
					dialog.setCancelable(false);
					dialog.show();
				}
			}else {
				if (result.getRet() == 0) {
					try {
						JSONObject obj = new JSONObject(result.getMessage());
						// A "data" value whose string form is two characters long, such as an
						// empty array "[]", resets the list to empty; otherwise each element is
						// parsed by Gson into a ContactUserInfo and appended, so a second reply
						// adds to rows already shown.
						if (obj.getString("data").length() == 2) {
							listContactUser =  new ArrayList<ContactUserInfo>();
						} else {
							JSONArray jsonArray = obj.getJSONArray("data");
							if (listContactUser == null) {
								listContactUser = new ArrayList<ContactUserInfo>();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject tempJson = jsonArray.optJSONObject(i);
								ContactUserInfo cuinfo = (ContactUserInfo)new Gson()
								.fromJson(tempJson.toString(), new TypeToken<ContactUserInfo>(){}.getType());
								listContactUser.add(cuinfo);
							}
						}
						// Runs for both branches so the ListView redraws from listContactUser; a
						// JSONException skips it and leaves the list unchanged.
						myAdapter.notifyDataSetChanged();
					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {
					if (result.getCode().equals("499")) {
						new LoginDialogUtil().showResetLoginDialoghandler();
					} else {
						Log.i("AddContactsItelActivity", "查找失败，错误代码："+result.getCode());
						if (result.getMsg()!= null) {
							T.s(c, result.getMsg());
						}
					}
				}
			}
		} else {
			serverError();
		}
	}

	@Override
	public void onNetworkNotConnection() {
		// Closing the loading dialog here as well keeps the spinner from initWidget or an add
		// click from staying up without a network.
		notnet();
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
	}

	@Override
	public void onChange(String type) {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_itelphone);
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		Intent intent = getIntent();
		// Without this extra the header keeps its layout text and phone stays null.
		ContactUserInfo con = (ContactUserInfo) intent.getSerializableExtra("cui");
		TextView tv_phoneName = (TextView) findViewById(R.id.tv_phoneName);
		TextView name = (TextView)findViewById(R.id.name);
		TextView itelnum = (TextView)findViewById(R.id.itelnum);
		if (con != null) {
			String alias = con.getAlias();
			if (!TextUtils.isEmpty(alias)) {
				tv_phoneName.setText(alias);
				name.setText(alias);
			}
			phone = con.getPhone();
			if (!TextUtils.isEmpty(phone)) {
				itelnum.setText(phone);
			}
		}
		findViewById(R.id.call_phone).setOnClickListener(this);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The user id is turned into a string through StringBuilder because name-value pairs take
		// strings.
		params.add(new BasicNameValuePair("hostUserId", new StringBuilder().append(UserInfoUtil.getUserInfo(this).getUserId()).toString()));
		params.add(new BasicNameValuePair("numbers",phone));
		// The token is sent only when the stored user has one.
		if (UserInfoUtil.getUserInfo(this).getSessiontoken() != null) {
			params.add(new BasicNameValuePair("token",UserInfoUtil.getUserInfo(this).getSessiontoken()));
		}
		// The adapter is set before the request starts, so myAdapter is non-null by the time
		// onComplete calls notifyDataSetChanged.
		myAdapter = new MyAdapter();
		ListView listview = (ListView) findViewById(R.id.itelphone_list);
		listview.setAdapter(myAdapter);
		BaseDao dao = new BaseDao(this, params, c, null);
		// The three strings give the lookup endpoint, the GET method and a flag passed on to
		// BaseDao; the reply reaches onComplete with type still 0.
		dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.MATCHLOCALCONTACTSUSER,"get","false"});
		// The dao is handed to the loading dialog; onComplete or onNetworkNotConnection closes it.
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在加载数据", dao);
	}
	private class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		public MyAdapter() {
			mInflater = (LayoutInflater) c.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Zero rows until the first successful lookup creates the list.
			return listContactUser == null ? 0 : listContactUser.size();
		}

		@Override
		public Object getItem(int position) {
			return listContactUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Views are inflated once and their children cached in a ViewHolder tag; recycled rows
			// reuse them and only data and listeners are rebound.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_itelphone, null);
				holder = new ViewHolder();
				holder.iv = (ImageView)convertView.findViewById(R.id.list_img);
				holder.username = (TextView)convertView.findViewById(R.id.name);
				holder.itelnum = (TextView)convertView.findViewById(R.id.itelnum);
				holder.add_phone = (ImageView)convertView.findViewById(R.id.add_phone);
				holder.itel_call = (LinearLayout)convertView.findViewById(R.id.itel_call);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactUserInfo con = listContactUser.get(position);
			ImageLoader.getInstance().displayImage(con.getPhoto_file_name(), holder.iv, new ImageManager().options);
			// The alias is shown when set, otherwise the nickname.
			if (TextUtils.isEmpty(con.getAlias())) {
				holder.username.setText(con.getNickname());
			} else {
				holder.username.setText(con.getAlias());
			}
			holder.itelnum.setText(con.getItel());

			// Listeners are attached on every bind and capture this position, so a recycled view
			// acts on the row it now shows.
			holder.add_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String itel = listContactUser.get(position).getItel();
					// The row's itel is compared with the signed-in user's own itel so a user
					// cannot add themself.
					if(itel.equals(UserInfoUtil.getUserInfo(ItelPhoneActivity.this).getItel())){
						T.s(c, "对不起，不能添加自己！");
					}else{
						UserInfo myuserinfo=UserInfoUtil.getUserInfo(ItelPhoneActivity.this);
						JSONObject json = new JSONObject();
						try {
							json.put("userId", myuserinfo.getUserId());
							json.put("hostItel", new StringBuilder().append(myuserinfo.getItel()).toString());
							json.put("targetItel", itel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// type and conuserinfo are set before the request starts, so onComplete
						// reads the reply as an add of this row.
						type = 1;
						conuserinfo = listContactUser.get(position);
						BaseDao dao = new BaseDao(ItelPhoneActivity.this, null, c, json);
						// Unlike the lookup, the add is a POST whose body is the JSON built above,
						// with no name-value params.
						dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[]{Constant.ADD_APPLYITELFRIEND,"post","true"});
						MasterApplication.getInstanse().showLoadDataDialogUtil(ItelPhoneActivity.this, "正在添加通信录", dao);
					}
				}
			});
			holder.itel_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String itel = listContactUser.get(position).getItel();
					Intent intent = new Intent(ItelPhoneActivity.this, CallTabActivity.class);
					// The target itel and tab index 0 go both into the application object and into
					// the extras for CallTabActivity.
					MasterApplication.getInstanse().targetItel =  itel;
					intent.putExtra("itelnum", itel);
					MasterApplication.getInstanse().item = 0 ;
					intent.putExtra("item", 0);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	private class ViewHolder {
		TextView username;
		TextView itelnum;
		Button  btn;
		ImageView add_phone;
		ImageView iv;
		LinearLayout itel_call;
	}
	@Override
	public void getData() {
		
	}
}
