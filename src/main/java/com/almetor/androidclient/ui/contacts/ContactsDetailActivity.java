/*
 * Shows one contact's profile, passed in as a serialized ContactUserInfo, and offers calls, chat,
 * SMS and contact management for it. initWidget fills the header and detail fields from that
 * object and builds a bottom popup whose items depend on whether the contact is already a friend.
 * The add, blacklist and delete actions each set the shared type field and then run a BaseDao
 * request. onComplete reads type to pick the result dialog and the local store to update. Remarks
 * are edited in UPremarksActivity and come back through onActivityResult, which rewrites the
 * displayed names.
 */
package com.almetor.androidclient.ui.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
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
import com.almetor.androidclient.util.jump.JumpUtil;
import com.privirix.master.ItelPhone;
import com.privirix.master.L;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsDetailActivity extends BaseActivity {
	
	/**
	 * The last three buttons live in the popup layout, not in the activity layout, so they are
	 * found through popView.
	 */
	private Button btn_addContacts, pop_up_remarks, pop_de_contacts, btn_addItelBlack;
	private BaseDao dao;
	private LinearLayout lin_phone;
	/**
	 * Read once from the intent in initWidget and used by every click and result handler; its
	 * alias is updated in place when a remark comes back.
	 */
	private ContactUserInfo conuserinfo;
	private PopupWindow pop;
	/**
	 * type is set just before each BaseDao request (0 add, 1 blacklist, 2 delete) so that
	 * onComplete knows which request finished; a second request started before the first completes
	 * overwrites it.
	 */
	private int jumptype, type; //1 通讯录

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}
	};

	private TextView tv_username, tv_nickname;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_contacts_detail);

	}

	@Override
	public void initWidget() {
		// Every later step dereferences conuserinfo, so the caller must always supply this extra.
		conuserinfo = (ContactUserInfo) getIntent().getSerializableExtra("conuserinfo");
		// Callers that omit the extra get 2; only the value 1 changes behaviour, in the
		// delete-success dialog.
		jumptype = getIntent().getIntExtra("jumptype", 2);
		lin_phone = (LinearLayout) findViewById(R.id.lin_phone);
		btn_addContacts = (Button) findViewById(R.id.btn_addContacts);
		btn_addContacts.setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		TextView tv_contactsitel = (TextView) findViewById(R.id.tv_contactsitel);
		tv_contactsitel.setText(conuserinfo.getItel());
		// With an alias, it becomes the main name and the nickname is shown in brackets, e.g.
		// alias "Bob" and nickname "bobby" give "Bob" and "(bobby)". With a null or empty alias,
		// the nickname is the main name and the second line is cleared.
		if (conuserinfo.getAlias() != null && !conuserinfo.getAlias().equals("")) {
			tv_username.setText(conuserinfo.getAlias());
			tv_nickname.setText(conuserinfo.getNickname() != null ? "(" + conuserinfo.getNickname() + ")" : "");
		} else {
			tv_username.setText(conuserinfo.getNickname());
			tv_nickname.setText("");
		}
		ImageView iv = (ImageView) findViewById(R.id.detail_head_img);
		ImageLoader.getInstance().displayImage(conuserinfo.getPhoto_file_name(), iv,
				new ImageManager().options);
		TextView recommend = (TextView) findViewById(R.id.recommend);
		if (conuserinfo.getRecommend() != null) {
			recommend.setText(conuserinfo.getRecommend());
		}
		TextView nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		if (conuserinfo.getNickname() != null) {
			nickname_tv.setText(conuserinfo.getNickname());
		}
		ImageView iv_sex = (ImageView) findViewById(R.id.iv_sex);
		// "0" picks the woman icon and any other non-null value the man icon; a null sex leaves
		// the layout's default image.
		if (conuserinfo.getSex() != null) {
			if(conuserinfo.getSex().equals("0")){
				iv_sex.setImageResource(R.drawable.woman);
			} else {
				iv_sex.setImageResource(R.drawable.man);
			}
		}
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		if (conuserinfo.getMail() != null) {
			tv_email.setText(conuserinfo.getMail());
		}
		TextView tv_iphone = (TextView) findViewById(R.id.tv_iphone);
		if (conuserinfo.getPhone() != null) {
			tv_iphone.setText(conuserinfo.getPhone());
		}
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		findViewById(R.id.intetnet).setOnClickListener(this);

		// The popup view is inflated without a parent because PopupWindow supplies its own
		// container.
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_set_contactsdetail, null);
		pop_up_remarks = (Button) popView.findViewById(R.id.pop_up_remarks);
		pop_up_remarks.setOnClickListener(this);
		pop_de_contacts = (Button) popView.findViewById(R.id.pop_de_contacts);
		pop_de_contacts.setOnClickListener(this);
		btn_addItelBlack = (Button) popView.findViewById(R.id.btn_addItelBlack);
		btn_addItelBlack.setOnClickListener(this);
		findViewById(R.id.iphone_call).setOnClickListener(this);
		findViewById(R.id.iphone_message).setOnClickListener(this);
		// The true argument makes the popup focusable, so it takes touches and key events while
		// shown.
		pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.pop_anim);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Friends get the phone row and the remark and delete items, while the add button is
		// hidden; non-friends get only the add button. The blacklist item stays visible in both
		// cases.
		if (conuserinfo.isFriend()) {
			btn_addContacts.setVisibility(View.GONE);
			lin_phone.setVisibility(View.VISIBLE);
			pop_up_remarks.setVisibility(View.VISIBLE);
			pop_de_contacts.setVisibility(View.VISIBLE);
		}else {
			lin_phone.setVisibility(View.GONE);
			pop_up_remarks.setVisibility(View.GONE);
			pop_de_contacts.setVisibility(View.GONE);
			btn_addContacts.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.video).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;
		case R.id.title_right:
			if (pop != null) {
				pop.showAtLocation((View) findViewById(R.id.lin), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.call:
			// Calling one's own number is refused with a message. An empty number does nothing.
			String num = conuserinfo.getItel();
			if(num.equals(UserInfoUtil.getUserInfo(this).getItel())){
				T.s(c, R.string.notitel);
			} else if (!TextUtils.isEmpty(num)) {
                 ItelPhone.callVoice(num, c);
            }
			break;
		case R.id.video:
			String videoNum = conuserinfo.getItel();
			if(videoNum.equals(UserInfoUtil.getUserInfo(this).getItel())){
				T.s(c, R.string.notitel);
			} else if (!TextUtils.isEmpty(videoNum)) {
	              ItelPhone.callVideo(videoNum, c);
           }
			break;
		case R.id.message:
			// The chat screen receives only the contact's itel under "destItel".
			startActivity(new Intent(c, com.im.ui.ChatActivity.class).putExtra("destItel", conuserinfo.getItel()));
			break;
		case R.id.intetnet:
			JumpUtil jumpUtil = new JumpUtil(this,"kuaiyu",conuserinfo.getItel());
			jumpUtil.goJump(false);
			break;
		case R.id.btn_addContacts:
			// Adding oneself is rejected locally before any request is built.
			UserInfo myuserinfo = UserInfoUtil.getUserInfo(this);
			if(!conuserinfo.getItel().equals(myuserinfo.getItel())){
				JSONObject json = new JSONObject();
				try {
					json.put("userId", myuserinfo.getUserId());
					// Appending "" sends hostItel as a string whatever type getItel returns.
					json.put("hostItel", myuserinfo.getItel()+"");
					json.put("targetItel", conuserinfo.getItel());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Marks the pending request as an add; onComplete handles it in its final else
				// branch.
				type = 0;
				dao = new BaseDao(this, null, c, json);
				// The trailing "post" and "true" arguments are passed straight to BaseDao, and the
				// outcome is delivered to onComplete.
				dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR,Constant.ADD_APPLYITELFRIEND, "post",
						"true");
				MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在添加通信录", dao);
			}else{
				T.s(c, "对不起，不能添加自己！");
			}
			break;
		case R.id.iphone_call:
			if(TextUtils.isEmpty(conuserinfo.getPhone())){
				T.s(c, "号码未设置");
			} else {
				// The dialog cannot be cancelled, so the user must choose a button. Only the
				// positive button starts ACTION_CALL, e.g. phone 5551234 becomes the URI
				// tel:5551234.
				DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
						"是否呼叫：" + conuserinfo.getPhone() + " ?").setTitle("呼叫")
						.setNegativeButton("取消", null)
						.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + conuserinfo.getPhone()));
								animStartActivity(intent);
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
		case R.id.iphone_message:
			if(TextUtils.isEmpty(conuserinfo.getPhone())){
				T.s(c, "号码未设置");
			} else {
				// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the phone
				// number, with no body.
				Uri smsToUri = Uri.parse("smsto:" + conuserinfo.getPhone());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				animStartActivity(mIntent);
			}
			break;
		case R.id.pop_close_btn:
			if (pop != null) {
				pop.dismiss();
			}
			break;
		case R.id.pop_up_remarks:
			if (pop != null) {
				pop.dismiss();
			}
			// The current alias, or "" when it is null, is sent so the remark screen can prefill
			// it. Request code 1 routes the answer to onActivityResult.
			Intent intent = new Intent(c, UPremarksActivity.class);
			intent.putExtra("itel", conuserinfo.getItel());
			if (conuserinfo.getAlias() == null) {
				intent.putExtra("name", "");
			} else {
				intent.putExtra("name", conuserinfo.getAlias());
			}
			animStartActivityForResult(intent, 1);
			break;
		case R.id.btn_addItelBlack:
			// Declared final so the confirmation listener below can read it after this method
			// returns.
			final UserInfo blackUserInfo = UserInfoUtil.getUserInfo(this);
			if(!conuserinfo.getItel().equals(blackUserInfo.getItel())){
				if (pop != null) {
					pop.dismiss();
				}
				DialogUtil blackDialog = new DialogUtil.Builder(this).setMessage(
						"确定要将该用户加入黑名单吗？加入后将收不到该用户来电及消息").setTitle("清空记录")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								JSONObject blackJson = new JSONObject();
								try {
									blackJson.put("userId", blackUserInfo.getUserId());
									blackJson.put("hostItel", blackUserInfo.getItel()+"");
									blackJson.put("targetItel", conuserinfo.getItel());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// type is set only after the user confirms, so cancelling leaves
								// the previous value untouched.
								type = 1;
								dao = new BaseDao(ContactsDetailActivity.this,
										null, c, blackJson);
								MasterApplication.getInstanse().showLoadDataDialogUtil(ContactsDetailActivity.this, "正在添加黑名单", dao);
								dao.executeOnExecutor(
										MyAsyncTask.THREAD_POOL_EXECUTOR,
										Constant.addItelBlack, "post", "true");
							}
						}).create();
				blackDialog.setCancelable(false);
				blackDialog.show();
			}else{
				T.s(c, "对不起，不能添加自己！");
			}
			break;
		case R.id.pop_de_contacts:
			// Unlike blacklisting, deletion starts at once without a confirmation dialog.
			type = 2;
			JSONObject jo = new JSONObject();
			try {
				UserInfo deleteUserInfo = UserInfoUtil.getUserInfo(this);
				jo.put("userId", deleteUserInfo.getUserId());
				jo.put("hostItel", deleteUserInfo.getItel());
				jo.put("targetItel", conuserinfo.getItel());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dao = new BaseDao(this, null, c, jo);
			MasterApplication.getInstanse().showLoadDataDialogUtil(this, "正在删除联系人", dao);
			dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.removeItelFriend, "post", "true");
			if (pop != null) {
				pop.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void getData() {
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onComplete(final BaseEntity result) {
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		handler.sendEmptyMessage(3843);
		if (result != null) {
			if(type == 1){
				if (result.getRet() == 0) {
					// The shared blacklist is created lazily on the first successful add, and the
					// contact object is appended as it is.
					if (MasterApplication.LISTITELBLACK == null) {
						MasterApplication.LISTITELBLACK = new ArrayList<ContactUserInfo>();
					}
					MasterApplication.LISTITELBLACK.add(conuserinfo);//加入黑名单
					DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
							"已成功添加，如需取消可以在“更多-通用设置-黑名单” 中取消！").setTitle("添加").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// A failed request with code "499" opens the login dialog instead of the
					// failure message; the delete and add branches repeat this check.
					if(result.getCode().equals("499")){
						new LoginDialogUtil().showResetLoginDialoghandler();
					} else {
						DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
								"用户已在黑名单列表中！").setTitle("添加黑名单").setPositiveButton(
								"返回", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
						dialog.setCancelable(false);
						dialog.show();
					}
				}
			} else if (type == 2){
				if (result.getRet() == 0) {
					// The contact is removed from the local contacts table only after the server
					// reports success.
					ContactUserInfoDB.getInstance(c).delete(conuserinfo.getItel(), c);
					DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
							"联系人删除成功！").setTitle("删除").setPositiveButton(
							"返回", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// When opened with jumptype 1, the activity returns result
									// code 1 with a "type" extra of 1 to the caller before
									// finishing.
									if(jumptype == 1){
										Intent intent = new Intent(c, ContactsActivity.class);
										intent.putExtra("type", 1);
										setResult(1, intent);
									}
									animFinish();
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
				} else {
					if(result.getCode().equals("499")){
						new LoginDialogUtil().showResetLoginDialoghandler();
					} else {
						L.i("联系人删除失败！" + result.getMsg());
						DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
								"联系人删除失败！").setTitle("删除").setPositiveButton(
								"返回", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
						dialog.setCancelable(false);
						dialog.show();
					}
				}
			} else {
			if (result.getRet() == 0) {
				// Success stores the contact in the local table. The negative button then opens
				// the same remark editor used by the popup's remark item.
				ContactUserInfoDB.getInstance(c).add(conuserinfo, c);
				DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
						"您已成功添加该用户到通信录").setTitle("邀请").setPositiveButton(
						"完成", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setNegativeButton("立即添加备注", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(c, UPremarksActivity.class);
								intent.putExtra("itel", conuserinfo.getItel());
								if (conuserinfo.getAlias() == null) {
									intent.putExtra("name", "");
								} else {
									intent.putExtra("name", conuserinfo.getAlias());
								}
								animStartActivityForResult(intent, 1);
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				if(result.getCode().equals("499")){
					new LoginDialogUtil().showResetLoginDialoghandler();
				} else {
					Log.i("Cont", result.getMsg() + "   联系人添加失败，错误代码：" + result.getCode());
					DialogUtil dialog = new DialogUtil.Builder(this).setMessage(
							"对不起，联系人不能重复添加！").setTitle("添加").setPositiveButton(
							"返回", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
		} else {
			serverError();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String name = data.getStringExtra("name");
				conuserinfo.setAlias(name);
				tv_username.setText(name);
				if (conuserinfo.getNickname() != null) {
					tv_nickname.setText("(" + conuserinfo.getNickname() + ")");
				} else {
					tv_nickname.setText("");
				}
			}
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

}
