/*
 * Searches a directory by itel number and shows the matches as a paged list. A search click resets
 * the paging state and requests the first page through selectByItel; onComplete parses each page's
 * "data" array into userInfoList, refreshes MyAdapter and, when a page comes back shorter than
 * limit, shows the footer as finished. The scroll listener requests the next page once the last
 * row is visible and the previous page was full, so start, limit, newSize, itel and userInfoList
 * form shared paging state. Tapping a row opens YellowPagesDetailActivity with that entry, and a
 * separate button places a voice call.
 */
package com.almetor.androidclient.ui.yellowpages115;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.data.BaseDao;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.util.MyAsyncTask;
import com.privirix.master.ItelPhone;
import com.privirix.master.T;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPagesActivity extends BaseActivity {

    /**
     * Image loader for row photos, created once in initWidget.
     */
    private FinalBitmap fb;

    EditText EtYellowpages;

    LinearLayout llInitialization;
    LinearLayout llisEmpty;

    ListView listView;
    MyAdapter myAdapter;
    /**
     * Rows gathered across pages; a new search replaces it with an empty list, each page appends
     * to it, and MyAdapter reads it directly.
     */
    List<UserInfo> userInfoList;

    /**
     * Text of the last search; reused for next-page requests and compared so that a finished
     * search is not sent again.
     */
    String itel;
    /**
     * True once a reply for the current search has been parsed; cleared on each new search, so
     * clicking again while a search is pending sends it again.
     */
    boolean itelSearched;
    /**
     * Row count of the last page; only a value equal to limit lets the scroll listener fetch
     * another page.
     */
    int newSize;

    // 列表底部 加载提示
    private View view_footer;
    private TextView foot_more;
    private ProgressBar foot_progress;

    /**
     * Offset of the last requested page; each scroll-triggered load adds limit, e.g. 0, then 10,
     * then 20.
     */
    int start = 0;
    int limit = 10;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.yellowpages_find:
                // After trim an all-space entry is empty and is rejected by the check below with a
                // toast.
                String itelNo = EtYellowpages.getText().toString().trim();

                // 判断itelno不能为空
                if (itelNo == null || "".equals(itelNo)) {

                    T.s(c, "请输入查询内容");
                    return;
                }
                // 与上次成功搜索的itel相同时不再搜索
                if (itelNo.equals(itel) && itelSearched) {
                    // Skips only when the same text has already produced a parsed reply.
                    return;
                }

                // The dialog is reused across searches and cannot be dismissed with back; its
                // button only closes the dialog and does not stop the request.
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("正在搜索中,请耐心等待....");
                progressDialog.setCancelable(false);
                progressDialog.setButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                progressDialog.show();

                // List, offset and flag are reset before sending so the first page replaces the
                // old results.
                userInfoList = new ArrayList<UserInfo>();

                start = 0;
                itelSearched = false;

                selectByItel(itelNo, start, limit);

                // Stored after the request goes out; later page requests reuse this value.
                itel = itelNo;
                break;

            default:
                break;
        }
    }

    private ProgressDialog progressDialog;

    @Override
    public void onBegin() {

    }

    @Override
    public void onComplete(BaseEntity result) {
        // The footer is hidden first and shown again below only when the results have run out.
        view_footer.setVisibility(View.GONE);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result != null) {
            // 解析 返回的信息 ，

            String code = result.getCode();
            String mess = result.getMsg();

            // Any code other than "200" shows the server message and leaves the list unchanged.
            if (!"200".equals(code)) {
                T.s(c, mess);
                return;
            }

            List<UserInfo> users = new ArrayList<UserInfo>();

            // 返回的 数据
            try {
                JSONObject jo = new JSONObject(result.getMessage());
                String data = jo.getString("data");
                if (userInfoList == null) {
                    userInfoList = new ArrayList<UserInfo>();
                }
                // A literal "[]" sets newSize to 0, which also blocks further paging; otherwise
                // each element is converted with Gson and appended, and the list views are
                // refreshed.
                if (!"[]".equals(data)) {
                    JSONArray jsonArray = jo.getJSONArray("data");
                    newSize = jsonArray.length();// 记录新加载出来的数量
                    if (newSize > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject tempJson = jsonArray.optJSONObject(i);
                            UserInfo userInfo = new Gson().fromJson(tempJson.toString(), new TypeToken<UserInfo>() {
                            }.getType());

                            userInfoList.add(userInfo);
                        }
                        userInfoList.addAll(users);
                        listView.setVisibility(View.VISIBLE);
                        llInitialization.setVisibility(View.GONE);
                        llisEmpty.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();

                    }
                } else {
                    newSize = 0;
                }
                itelSearched = true;
                // An empty list after parsing shows the empty-state view; a non-empty list with a
                // short page, e.g. 7 rows for limit 10, shows the footer as fully loaded.
                if (userInfoList.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    llInitialization.setVisibility(View.GONE);
                    llisEmpty.setVisibility(View.VISIBLE);
                } else {
                    if (newSize < limit) {
                        view_footer.setVisibility(View.VISIBLE);
                        foot_progress.setVisibility(View.GONE);
                        foot_more.setText("已加载完毕");
                    }

                }

            } catch (Exception e) {
                // Any parse failure ends here with a generic toast, and rows already appended stay
                // in the list.
                e.printStackTrace();
                T.s(c, "获取数据出错");
            }

        } else {
            serverError();
        }
    }

    @Override
    public void onNetworkNotConnection() {
        notnet();
    }

    @Override
    public void onChange(String type) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_yellowpages);
    }

    @Override
    public void initWidget() {
        findViewById(R.id.yellowpages_find).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        EtYellowpages = (EditText) findViewById(R.id.yellowpages_et);

        llisEmpty = (LinearLayout) findViewById(R.id.llisEmpty);
        llInitialization = (LinearLayout) findViewById(R.id.llInitialization);
        listView = (ListView) findViewById(R.id.listview);
        myAdapter = new MyAdapter();
        fb = FinalBitmap.create(this);
        view_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
        foot_more = (TextView) view_footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) view_footer.findViewById(R.id.listview_foot_progress);
        listView.addFooterView(view_footer);
        listView.setAdapter(myAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean flag;

            // Loads the next page only when the previous page was full, rows exist, scrolling has
            // stopped and the last visible position is the last one, which is the footer because
            // getCount includes footer views; e.g. after a first page of 10 rows start becomes 10.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滚动到底部时加载下一页
                if (newSize == limit && userInfoList != null && userInfoList.size() != 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    view_footer.setVisibility(View.VISIBLE);
                    foot_progress.setVisibility(View.VISIBLE);
                    foot_more.setText("加载中···");

                    start = start + limit;

                    selectByItel(itel, start, limit);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && !flag) {
                    flag = true;
                } else {
                    flag = false;
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, // The
                    // AdapterView
                    // where
                    // the
                    // click
                    // happened.
                                    View view, // The view within the
                    // adapter that
                    // was clicked (this
                    // will be a view
                    // provided by the
                    // adapter)
                                    int position, // The position of the view
                    // in the adapter.
                                    long id // The row id of the item that was
                    // clicked.
            ) {

                try {
                    // 根据选中的项
                    if (userInfoList != null) {
                        // Positions at or past the list size, such as the footer row, are ignored;
                        // the chosen UserInfo is sent whole and read back with
                        // getSerializableExtra in the detail screen.
                        if (position < userInfoList.size()) {
                            UserInfo userinfo = (UserInfo) userInfoList.get(position);
                            Intent intent = new Intent(c, YellowPagesDetailActivity.class);
                            intent.putExtra("userinfo", userinfo);
                            animStartActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.e("<<<<<<<<<<<<<<<<", "查看企业详情出错" + e.getMessage());
                }

            }
        });

        findViewById(R.id.btnManualService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Places a voice call through ItelPhone to the fixed number 115.
                ItelPhone.callVoice(Integer.toString(115), c);
            }
        });

    }

    /**
     * Sends {itel, start, limit} as a POST to SEARCHITEL, and the reply is parsed by onComplete;
     * if the JSON body cannot be built, the empty-state view is shown instead.
     */
    public void selectByItel(String itel, int start, int limit) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("itel", itel);
            jsonObj.put("start", start);
            jsonObj.put("limit", limit);
            BaseDao dao = new BaseDao(this, null, c, jsonObj);
            dao.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, Constant.SEARCHITEL, "post", "true");
        } catch (JSONException e) {
            e.printStackTrace();

            listView.setVisibility(View.GONE);
            llInitialization.setVisibility(View.GONE);
            llisEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getData() {

    }

    /**
     * getCount follows userInfoList and is 0 while it is null; getItem and getItemId return
     * placeholders, so the click handler reads userInfoList by position.
     */
    @SuppressWarnings("deprecation")
    public class MyAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public MyAdapter() {
            super();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return userInfoList == null ? 0 : userInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated only when there is no recycled view; a recycled view brings its
            // ViewHolder back through the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_yellowpages, null);
                holder = new ViewHolder();
                holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
                holder.tvItelNo = (TextView) convertView.findViewById(R.id.tvItelNo);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserInfo userInfo = userInfoList.get(position);
            holder.tvCompanyName.setText(userInfo.getNick_name());
            holder.tvItelNo.setText(userInfo.getItel());

            // A null photo name shows the default icon; otherwise the loader fetches the image,
            // and the default icon is set as the loading image after display is called.
            if (userInfo.getPhoto_file_name() != null) {
                fb.display(holder.ivPhoto, userInfo.getPhoto_file_name());
                fb.configLoadingImage(R.drawable.ic_def_log);
            } else {
                holder.ivPhoto.setImageResource(R.drawable.ic_def_log);
            }

            return convertView;
        }

    }

    private class ViewHolder {
        TextView tvCompanyName;// 公司名块
        TextView tvItelNo;// 电话号块
        ImageView ivPhoto;// 展示用户头像信息
    }

}
