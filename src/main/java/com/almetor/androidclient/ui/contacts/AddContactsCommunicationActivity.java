/*
 * Lists the phone's contacts and lets the user add or invite each one. Setup starts an
 * asynchronous contacts query, and its cursor goes to a main-thread Handler. That Handler fills
 * liststr and sends all the numbers to the server in one request. The reply fills listContactUser.
 * MyAdapter then shows a contact as addable when its number matches a returned user, and as
 * invitable by SMS otherwise. Adding posts a second request, and the shared type field tells
 * onComplete which reply it is handling, while MyAdapterItel backs a popup for choosing among
 * several accounts tied to one number.
 */
package com.almetor.androidclient.ui.contacts;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.db.ContactUserInfoDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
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

public class AddContactsCommunicationActivity extends BaseActivity {

	/**
	 * Set to this activity in initWidget; addLoad passes it to BaseDao so the add reply also
	 * arrives in onComplete.
	 */
	private RequestListener<BaseEntity> listener;
	/**
	 * Local contacts in the query's sort order; it backs MyAdapter's rows and is the source of the
	 * numbers sent for matching.
	 */
	private List<localContact> liststr;

	private BaseDao dao;
	private MyAdapter myAdapter;
	private AsyncQueryHandler asyncQuery;
	Handler handler;

	private PopupWindow pop;
	private MyAdapterItel myAdapterItel;
	/**
	 * itel values of the server users whose phone equals the tapped number; rebuilt on each add
	 * click and read by MyAdapterItel.
	 */
	private List<String> listnum;
	/**
	 * Server users whose phone matched a local number; a row shows the add state only if its
	 * number equals one of these phones.
	 */
	private List<ContactUserInfo> listContactUser;
	
	 /**
	  * 0 while the match reply is expected and set to 1 by addLoad, so onComplete reads the reply
	  * either as a match list or as an add result.
	  */
	 private int type = 0; 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		}
	}

	@Override
	public void onBegin() {

	}

	/**
	 * Handles the replies to both requests; the loading dialog is closed first in every case, and
	 * a null result goes to serverError.
	 */
	@Override
	public void onComplete(BaseEntity result) {
		Log.i("html", "匹配手机号码：》》完成");
		Log.i("tag", String.valueOf(result));
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if (result != null) { 
		    if(type == 0) {
                if (result.getRet() == 0) {
                    try {
                        JSONObject obj = new JSONObject(result.getMessage());
                        // An empty JSON array is written as "[]", which is two characters long, so
                        // a data value of [] skips parsing and leaves a fresh empty list.
                        if (obj.getString("data").length() != 2) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            // Parsed matches are appended to any list already held, not swapped
                            // in.
                            if (listContactUser == null) {
                                listContactUser = new ArrayList<ContactUserInfo>();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tempJson = jsonArray.optJSONObject(i);
                                ContactUserInfo cuinfo = new Gson()
                                        .fromJson(
                                                tempJson.toString(),
                                                new TypeToken<ContactUserInfo>() {
                                                }.getType());
                                listContactUser.add(cuinfo);
                            }
                        } else {
                            listContactUser = new ArrayList<ContactUserInfo>();
                        }
                        // Redraws the rows so numbers that now match switch from the invite state
                        // to the add state.
                        myAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(result.getCode().equals("499")){
                    new LoginDialogUtil().showResetLoginDialoghandler();
                }else {
                    Log.i("AddContactsItelActivity", "查找失败，错误代码：" + result.getCode());
                    if (result.getMsg() != null)
                        T.s(c, result.getMsg());
                }
		    }else {
                // Add reply: on success the returned data object is stored in ContactUserInfoDB
                // before the confirmation dialog appears.
                if (result.getRet() == 0) {
                    try {
                        ContactUserInfoDB.getInstance(c).add(new Gson().fromJson(new JSONObject(result.getMessage()).getString("data"), ContactUserInfo.class), c);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogUtil dialog = new DialogUtil.Builder(this)
                            .setMessage("您已成功添加该用户到通信录")
                            .setTitle("邀请").setPositiveButton("完成", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();
                                }
                            }).create();
                    dialog.setCancelable(false);
                    dialog.show();

                } else if(result.getCode().equals("499")){
                    new LoginDialogUtil().showResetLoginDialoghandler();
                }else{
                    // Any failure other than 499 shows the same duplicate-contact dialog, whatever
                    // the code was.
                    Log.i("Cont", result.getMsg() + "   联系人添加失败，错误代码：" + result.getCode());
                    DialogUtil dialog = new DialogUtil.Builder(this)
                            .setMessage("对不起，联系人不能重复添加！").setTitle("添加")
                            .setPositiveButton("返回", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();
                                }
                            }).create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
		    }

		}else {
			serverError();
		}

	}

	@Override
	public void onNetworkNotConnection() { 
		// The loading dialog opened before either request is closed before the no-network notice,
		// the same cleanup onComplete does.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();

		notnet();
	}

	@Override
	public void onChange(String cmd) {

	}

	/**
	 * One phone contact, with its number and display name. On the query path the number is never
	 * null, since deletejiahao maps null to an empty string.
	 */
	private class localContact {
		private String iphoneNum;
		private String iphoneName;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_addcontactscommunication);
		// Built on the main looper, so the cursor is read and liststr changed on the UI thread.
		// MyAsyncQueryHandler posts what 1 here, with the cursor or with no object.
		handler = new Handler(c.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// Result of the contacts query started in init()
					Cursor cursor = (Cursor) msg.obj; 
					if (cursor != null) {
						// Zero rows and a missing cursor both only close the loading dialog, so no
						// match request is sent.
						if (cursor.getCount() == 0) {
							MasterApplication.getInstanse()
									.closeLoadDataDialogUtil();

						} else {

							for (int i = 0; i < cursor.getCount(); i++) {
								cursor.moveToPosition(i);
								// Columns 1 and 2 follow the projection in init: display name,
								// then number.
								String contactName = cursor.getString(1);
								String phoneNumber = cursor.getString(2);
								localContact lc = new localContact();
								lc.iphoneNum = deletejiahao(phoneNumber);
								lc.iphoneName = contactName;
								liststr.add(lc);
							}
							// Runs once after every row has been read, so the server receives all
							// numbers in a single request.
							MatchingData();
						}
						cursor.close();

					} else {
						MasterApplication.getInstanse()
								.closeLoadDataDialogUtil();
					}
					break;
				}
			}
		};
	}

	// Drops the first three characters (the "+86" prefix) of numbers that contain a plus sign
	private String deletejiahao(String iphone) {
		if (iphone == null) {
			return "";
		}
		// The three characters are dropped wherever the plus sign sits. For example, "+8612" becomes
		// "12", while "+12" is kept because it is not longer than three characters. Null becomes
		// "".
		if (iphone.indexOf("+") != -1 && iphone.length() > 3) {
			return iphone.substring(3, iphone.length());
		} else {
			return iphone;
		}
	}

	@Override
	public void initWidget() {

		listener = this;
		liststr = new ArrayList<localContact>(); 
		findViewById(R.id.title_left).setOnClickListener(this);

		ListView listview = (ListView) findViewById(R.id.call_AddContactsCommunication_list);
		myAdapter = new MyAdapter();
		if (listContactUser == null) {
			listContactUser = new ArrayList<ContactUserInfo>();
		}
		listview.setAdapter(myAdapter);
		MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在加载通讯录",
				dao); 
		init();
	} 

	private void init() {
		// The query runs off the main thread with token 0 and no cookie. Rows are sorted ascending
		// by the localized sort key, so liststr follows the locale's contact order.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY };
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * Joins every number with commas and trims the trailing comma: contacts "12" and "34" give
	 * "12,34". An empty liststr only closes the loading dialog.
	 */
	private void MatchingData() {
		if (liststr.size() != 0) {
			String strsb = "";
			StringBuilder sb = new StringBuilder();
			for (localContact l : liststr) {
				sb.append(l.iphoneNum).append(",");
			}
			if (sb.length() != 0) {
				strsb = sb.substring(0, sb.length() - 1);
			}
			Log.i("html", "匹配手机号码：》》开始");
			JSONObject json = new JSONObject();
			try {
				UserInfo myuserinfo = UserInfoUtil.getUserInfo(this);
				json.put("hostUserId", myuserinfo.getUserId() + "");
				json.put("numbers", strsb);
				json.put("token", myuserinfo.getSessiontoken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This activity is passed as the listener, so the match reply reaches onComplete and
			// is parsed there while type is 0.
			dao = new BaseDao(this, null, c, json);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					Constant.MATCHLOCALCONTACTSUSERJSon, "post", "true" });
		} else {
			MasterApplication.getInstanse().closeLoadDataDialogUtil();
		}

	}

	@Override
	public void getData() {

	}

	private class  MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			// Only a cursor with rows is forwarded as msg.obj; otherwise an empty what 1 message
			// lets the handler close the loading dialog.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Message msg = new Message();
				msg.obj = cursor;
				msg.what = 1;
				handler.sendMessage(msg); 
			} else {
				handler.sendEmptyMessage(1);
			}

		}

	}
	

	/**
	 * Reads names and numbers from the SIM's ADN table into a local list, skipping blank numbers;
	 * any exception is caught and ignored.
	 */
	private void getSIMContacts() {
		List<localContact> list = new ArrayList<localContact>();
		try {
			String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
					Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

			ContentResolver resolver = c.getContentResolver();
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					String phoneNumber = phoneCursor.getString(1);
					if (TextUtils.isEmpty(phoneNumber))
						continue;

					String contactName = phoneCursor.getString(0);
					localContact lc = new localContact();
					lc.iphoneNum = phoneNumber;
					lc.iphoneName = contactName;
					list.add(lc);

				}

				phoneCursor.close();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Synchronous read of the phone contacts. It appends to liststr directly, keeps the raw number
	 * without deletejiahao, skips blank numbers and ignores exceptions.
	 */
	private void getPhoneContacts() {
		try {
			String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
					Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
			ContentResolver resolver = this.getContentResolver();
			Cursor phoneCursor = resolver
					.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
							null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(1);
					if (TextUtils.isEmpty(phoneNumber))
						continue;
					String contactName = phoneCursor.getString(0);
					localContact lc = new localContact();
					lc.iphoneNum = phoneNumber;
					lc.iphoneName = contactName;
					liststr.add(lc);
				}
				phoneCursor.close();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Rows come from liststr, and each row's add or invite state is worked out from
	 * listContactUser when the row is bound. addLoad lives here so the popup adapter can call it
	 * too.
	 */
	private class MyAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return liststr == null ? 0 : liststr.size();
		}

		@Override
		public Object getItem(int i) {
			return liststr.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Row views are looked up once and kept in the tag, then reused when the ListView
			// recycles a row.
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.listview_addcontactscommunication, null);

				holder = new ViewHolder();

				holder.itel = (TextView) convertView
						.findViewById(R.id.itelnum);
				holder.btn = (Button) convertView.findViewById(R.id.btn_add);
				holder.username = (TextView) convertView.findViewById(R.id.name);
				holder.iv =(ImageView)convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder holder1 = holder;
			String iphone = liststr.get(position).iphoneNum;
			holder.itel.setText(iphone);
			if (liststr.get(position).iphoneName != null) {

				holder.username.setText(liststr.get(position).iphoneName);
			}  
			// Each branch sets the button text, colour, background and image, so a recycled row
			// does not keep another contact's button or avatar.
			if (listContactUser.size() != 0) {
				
				String filename ="";
				int i =0;
				String phone="";
				for (ContactUserInfo userinfo : listContactUser) {
					
					// Exact string comparison on the stripped number: "12" matches a server phone
					// "12" but not "+8612".
					if(iphone.equals(userinfo.getPhone())){
						i=1;
						filename = userinfo.getPhoto_file_name();
						phone = userinfo.getPhone();
						break;
					}
				}
				if(i==1){

					holder.btn.setText("添加");
					holder.btn.setTextColor(getResources().getColor(
							android.R.color.black));
					holder.btn.setBackgroundResource(R.drawable.white_button_bg);
					// A matched row loads the user's photo file name as its avatar; invite rows
					// pass null as the image source.
					ImageLoader.getInstance().displayImage(filename, holder.iv, new ImageManager().options, new ImageManager().animateFirstListener);
				}else{
					holder.btn.setText("邀请");
					holder.btn.setTextColor(getResources().getColor(
							android.R.color.white));
					holder.btn.setBackgroundResource(R.drawable.blue_button_bg);
					ImageLoader.getInstance().displayImage(null, holder.iv, new ImageManager().options, new ImageManager().animateFirstListener);	
				}
			

			} else {

				holder.btn.setText("邀请");
				holder.btn.setTextColor(getResources().getColor(
						android.R.color.white));
				holder.btn.setBackgroundResource(R.drawable.blue_button_bg);
				ImageLoader.getInstance().displayImage(null, holder.iv, new ImageManager().options, new ImageManager().animateFirstListener);

			} 

			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's label holds the row state: the invite label opens the SMS app,
					// and any other label starts the add flow.
					if (holder1.btn.getText().toString().equals("邀请")) {
						String sms = "我注册了云电话,可以视频 可以聊天 还能开店铺呢 都是免费得 快来试试吧！！  http://server.example/download/app/";

						String iphoneNum = liststr.get(position).iphoneNum;
						// Opens the SMS app addressed to the stripped number through an
						// ACTION_SENDTO smsto intent, with the invite text prefilled as sms_body.
						Uri smsToUri = Uri.parse("smsto:" + iphoneNum);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);
						mIntent.putExtra("sms_body", sms);
						animStartActivity(mIntent);
					} else {

						String iphone = liststr.get(position).iphoneNum;
						listnum = new ArrayList<String>();
						// One phone can belong to several server users, so all their itel values
						// are gathered for the user to choose from.
						for (ContactUserInfo userinfo : listContactUser) {

							if (iphone.equals(userinfo.getPhone())) {
								listnum.add(userinfo.getItel());
							}
						}
						// Exactly one match adds directly; zero or several matches take the popup
						// path, which lists whatever listnum holds.
						if (listnum.size() == 1) {
							addLoad(listnum.get(0));
						} else {
							View popView = LayoutInflater.from(
									AddContactsCommunicationActivity.this)
									.inflate(R.layout.pop_connynication, null);
							pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

							ListView listview = (ListView) popView
									.findViewById(R.id.listview_addcontacts);
							myAdapterItel = new MyAdapterItel();
							listview.setAdapter(myAdapterItel);

							pop.setOutsideTouchable(true);
							pop.setFocusable(true);
							// A background drawable is set together with setOutsideTouchable so
							// that taps outside the popup can dismiss it.
							pop.setBackgroundDrawable(new BitmapDrawable());
							pop.setAnimationStyle(R.style.pop_anim);
							pop.showAtLocation((View) findViewById(R.id.lin),
									Gravity.BOTTOM, 0, 0);
							pop.update();
						}

					}

				}
			});
			return convertView;
		}

		/**
		 * Sends the add-friend request for the chosen itel. The user's own itel is refused with a
		 * toast, and no request is sent.
		 */
		public void addLoad(String itel) {

			UserInfo myuserinfo = UserInfoUtil
					.getUserInfo(AddContactsCommunicationActivity.this);
			if (itel.equals(myuserinfo.getItel())) {
				T.s(c, "对不起，不能添加自己！");
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("userId", myuserinfo.getUserId());
					json.put("hostItel", myuserinfo.getItel() + "");
					json.put("targetItel", itel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set before the request starts so that onComplete treats the reply as an add
				// result.
				type = 1;
				BaseDao dao = new BaseDao(listener, null,
						AddContactsCommunicationActivity.this, json);
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { Constant.ADD_APPLYITELFRIEND, "post", "true" });
				MasterApplication.getInstanse().showLoadDataDialogUtil(
						AddContactsCommunicationActivity.this, "正在添加", dao);
			}
		}

	}

	/**
	 * Backs the popup list built from listnum. Tapping a row closes the popup and hands that itel
	 * to MyAdapter.addLoad.
	 */
	private class MyAdapterItel extends BaseAdapter {
		private final LayoutInflater mInflater;

		public MyAdapterItel() {
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listnum == null ? 0 : listnum.size();
		}

		@Override
		public Object getItem(int i) {
			return listnum.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolderItel holder;
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.listview_addcontacts_itel, null);
				holder = new ViewHolderItel();
				holder.itel = (TextView) convertView.findViewById(R.id.name);
				holder.re = (RelativeLayout) convertView.findViewById(R.id.re);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderItel) convertView.getTag();
			}

			// The row shows the itel itself, and the same position picks the value passed to
			// addLoad on click.
			holder.itel.setText(listnum.get(position));

			holder.re.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
					myAdapter.addLoad(listnum.get(position));
				}
			});
			return convertView;
		}
	}

	/**
	 * Row views of the popup list: the itel text and the clickable container.
	 */
	private class ViewHolderItel {
		public TextView itel;
		public RelativeLayout re;
	}

	/**
	 * Row views of the main list, filled from liststr and listContactUser in MyAdapter.getView.
	 */
	private class ViewHolder {
		public TextView itel;
		public Button btn;
		public TextView username;
		public ImageView iv;
	} 

}
