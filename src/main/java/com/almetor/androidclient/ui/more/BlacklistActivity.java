/*
 * Lists blocked contacts from the MasterApplication.LISTITELBLACK cache and removes one on
 * request. Each row's delete button confirms and posts a JSON body to Constant.removeItelBlack
 * through a BaseDao on the thread pool, with this activity as the listener. It also shows a
 * loading dialog tied to that task. onComplete closes the dialog and checks the result. A ret of 0
 * drops the remembered contact from the list and cache, code "499" asks the user to log in again,
 * other failures show the server message, and a null result calls serverError.
 */
package com.almetor.androidclient.ui.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.data.RequestListener;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.ContactUserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.common.UserInfoUtil;
import com.almetor.androidclient.util.DialogUtil;
import com.almetor.androidclient.util.MyAsyncTask;
import com.almetor.androidclient.util.dialog.LoginDialogUtil;
import com.almetor.androidclient.util.image.ImageManager;
import com.privirix.master.T;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * black list
 * 黑名单
 * @see #onClick(View)
 * */
public class BlacklistActivity extends BaseActivity {
	private List<ContactUserInfo> list;
	private MyAdapter myAdapter;
	/**
	 * The row whose delete was last confirmed, kept so onComplete knows which entry to remove.
	 * Only one pending entry is tracked.
	 */
	private ContactUserInfo contactUserInfo;
	private RequestListener<BaseEntity> requestListener;
	/**
	 * handleMessage only reads what and takes no action, so the message sent in onComplete has no
	 * visible effect.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	@Override
	public void onBegin() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			animFinish();
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onComplete(BaseEntity result) {
		handler.sendEmptyMessage(3843);
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		if(result!=null){
			// A ret of 0 means the removal succeeded. In that case the row is dropped locally
			// instead of reloading the list.
			if(result.getRet()==0 ){
				T.s(c, "删除成功！");
				list.remove(contactUserInfo);
				MasterApplication.LISTITELBLACK.remove(contactUserInfo);
				myAdapter.notifyDataSetChanged();
			}else if(result.getCode().equals("499")){
				/*
				 * 登录超时 重新登陆
				 * **/
				new LoginDialogUtil().showResetLoginDialoghandler();
			}else{
				// Any other failure is logged with its code, and the server message is shown only
				// when it is non-null.
				Log.i("BlacklistActivity", "删除失败，错误代码："+result.getCode());
				if(result.getMsg()!=null){
					T.s(c, result.getMsg());
				}
			}
		}
		else{
			serverError();
		}
		
	}

	@Override
	public void onNetworkNotConnection() {
		// Also closes the loading dialog, which would otherwise stay open when no request ran.
		MasterApplication.getInstanse().closeLoadDataDialogUtil();
		notnet();
	}

	@Override
	public void onChange(String flag) {
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_blacklist);	
		// Keeps a reference to the activity as the listener so the nested click handlers can pass
		// it to BaseDao. Inside those anonymous classes, this refers to the handler rather than
		// the activity.
		requestListener = this;
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_left).setOnClickListener(this);
		ListView listView=(ListView) findViewById(R.id.black_list);
		myAdapter = new MyAdapter();
		
		//黑名单值拿缓存LISTITELBLACK
		list = MasterApplication.LISTITELBLACK;
		listView.setAdapter(myAdapter);
	}

	@Override
	public void getData() {
		
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private final LayoutInflater mInflater;

		public MyAdapter() {
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list == null ?0:list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_black, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.itel = (TextView) convertView.findViewById(R.id.itel);
				holder.delete = (RelativeLayout) convertView.findViewById(R.id.delete);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getNickname());
			holder.itel.setText(list.get(position).getItel());
			// Loads the photo into the row image with the shared ImageManager options, replacing
			// whatever a recycled row showed.
			ImageLoader.getInstance().displayImage(list.get(position).getPhoto_file_name()
					, holder.iv, new ImageManager().options);
			// The listener is set again on every getView. This way a recycled row's delete button
			// acts on the final position captured for this call, not on an earlier row.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtil dialog = new DialogUtil.Builder(BlacklistActivity.this)
					.setMessage("是否删除？")
					.setTitle("删除")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A JSONException is only printed, and the request is still sent with
							// whatever fields were put.
							JSONObject jo = new JSONObject();
							try {
								jo.put("userId", UserInfoUtil.getUserInfo(BlacklistActivity.this).getUserId());
								jo.put("hostItel", UserInfoUtil.getUserInfo(BlacklistActivity.this).getItel());
								jo.put("targetItel", list.get(position).getItel());
								contactUserInfo = list.get(position);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

							final BaseDao dao = new BaseDao(requestListener, null,c,jo);
							// Runs on MyAsyncTask's pool, and onComplete receives the result
							// through requestListener.
							dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.removeItelBlack, "post","true");
							dialog.dismiss();
							
							// The loading dialog is shown after the task starts. onComplete and
							// onNetworkNotConnection both close it.
							MasterApplication.getInstanse().showLoadDataDialogUtil(BlacklistActivity.this, "正在删除...", dao);
						}
					}).create();
					dialog.setCancelable(false);
					dialog.show();
					
				}
				
			});
			return convertView;
		}
	}
	
	private class ViewHolder{
		TextView name;
		TextView itel;
		ImageView iv;
		RelativeLayout delete;
	}


	

}
