/*
 * Lets the user pick an area in up to three steps from the local SQLite "area" table and sends the
 * final choice as a user-info update. parentAreas is the single list behind the ListView, and
 * every query clears and refills it before the adapter is set again to refresh the rows. Each tap
 * goes down one level and appends the name to myAddress. Back goes up one level, using parentId to
 * reload the siblings of the current level. clickType counts how deep the user is, and parentId
 * holds the id of the area whose children are on screen.
 */
package com.almetor.androidclient.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.constant.Constant;
import com.almetor.androidclient.db.DatabaseManager;
import com.almetor.androidclient.entity.Area;
import com.almetor.androidclient.ui.base.AppManager;
import com.almetor.androidclient.ui.base.CurrentActivityContext;
import com.almetor.androidclient.ui.more.MoreMyInfoActivity;
import com.almetor.androidclient.util.AreaUtil;
import com.almetor.androidclient.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

    public class LoadCityActivity extends Activity implements View.OnClickListener {
        private MyAdapter myAdapter;
        /**
         * Rows the adapter shows; init, onback, getAreaName and the row click handler all clear
         * and refill this same list in place.
         */
        private List<Area> parentAreas = new ArrayList<Area>();
        private ListView listview;
        private TextView tvTitleArea;
        /**
         * Names chosen so far, joined with "-", for example "A-B". It is null before the first tap
         * and after backing out of the top level.
         */
        private String myAddress;
        /**
         * Id, as a string, of the area whose children are listed now; it is set after each
         * drill-down and used by onback to climb one level.
         */
        private String parentId;
        /**
         * Depth from 0 to 2: 0 is the top-level list and each drill-down adds 1. A tap at depth 2
         * submits the choice and resets it to 0.
         */
        private int clickType;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_loadcity);
            // Registers with AppManager here; onDestroy removes it again.
            AppManager.getAppManager().addActivity(this);
            CurrentActivityContext.getInstance().setCurrentContext(this);
            init();
        }

        private void init() {
            listview = (ListView) findViewById(R.id.loadcity_list);
            tvTitleArea= (TextView) findViewById(R.id.tvTitleArea);
            myAdapter = new MyAdapter();
            findViewById(R.id.title_left).setOnClickListener(this);

            try {
                // Top-level areas are the rows with parent_id 0, leaving out the row whose id is
                // 1.
                String sql = "select * from area where parent_id=? and id!=?";
                // 打开数据库连接
                DatabaseManager.getInstance().openDatabase();
                SQLiteDatabase sysdb = AreaUtil.initDB(this);
                Cursor cursor = sysdb.rawQuery(sql, new String[]{"0", "1"});

                while (cursor.moveToNext()) {
                     Area area=new Area();
                    area.setId(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("id"))));
                    area.setCode(cursor.getString(cursor
                            .getColumnIndex("code")));
                    String capi = cursor.getString(cursor
                            .getColumnIndex("capital"));
                    // A null, empty or literal "null" capital value becomes 0, so parseInt only
                    // ever sees a non-empty string; the same rule is repeated in each loader
                    // below.
                    if (capi == null || "".equals(capi) || "null".equals(capi)) {
                        area.setCapital(0);
                    } else {
                        area.setCapital(Integer.parseInt(capi));
                    }
                    area.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    area.setParentId(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("parent_id"))));
                    area.setSequence(cursor.getString(cursor
                            .getColumnIndex("sequence")));
                   parentAreas.add(area);
                }
                cursor.close();
                sysdb.close();

            } catch (Exception e) {

            }
            // The adapter is attached after the try block, so the list shows whatever rows were
            // read before any exception.
            listview.setAdapter(myAdapter);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            AppManager.getAppManager().finishActivity(this);
        }

    /**
     * 切换activity动画
     */
    public void animFinish(){
        // Finishes with no enter animation and roll_down as the exit animation.
        this.finish();
        overridePendingTransition(0, R.anim.roll_down);
    }

    @Override
    public void onBackPressed() {
        onback();
    }
        /**
         * Goes up one level while clickType is 1 or 2; at depth 0 it closes this screen and opens
         * MoreMyInfoActivity.
         */
        public void onback() {
            if (clickType <= 2&&clickType>0) {
                clickType--;

                // 打开数据库连接
                DatabaseManager.getInstance().openDatabase();
                SQLiteDatabase sysdb = AreaUtil.initDB(this);

                String sql = "select * from area where id=?";
                // Loads the single row whose id is parentId, i.e. the area the user last drilled
                // into, in order to read its own parent_id.
                Cursor cursor = sysdb.rawQuery(sql, new String[]{parentId});
                Area area = null;
                if (parentAreas != null || parentAreas.size()>0){
                    parentAreas.clear();
                }
                while (cursor.moveToNext()){
                   area=new Area();

                    area.setId(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("id"))));
                    area.setCode(cursor.getString(cursor
                            .getColumnIndex("code")));
                    String capi = cursor.getString(cursor
                            .getColumnIndex("capital"));
                    if (capi == null||"".equals(capi)||"null".equals(capi)) {
                        area.setCapital(0);
                    } else {
                        area.setCapital(Integer.parseInt(capi));
                    }
                    area.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    area.setParentId(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("parent_id"))));
                    area.setSequence(cursor.getString(cursor
                            .getColumnIndex("sequence")));
                    parentAreas.add(area);
                }
                cursor.close();
                sysdb.close();
                // If that id matched no row, area stays null, so parentId, the title and the list
                // contents are left as they are.
                if (area != null){
                    parentId=Integer.toString(area.getParentId());
                    // Drops the last "-" segment of the address, so "A-B" becomes "A". A single
                    // name such as "A" has no "-", so it resets to null and the title goes back to
                    // the default text.
                    if (myAddress.lastIndexOf("-") < 0) {
                        myAddress = null;
                        tvTitleArea.setText("所在地");
                    } else {
                        myAddress = myAddress.substring(0,  myAddress.lastIndexOf("-"));
                        tvTitleArea.setText(myAddress);
                    }
                    // Refills parentAreas with the siblings under the new parentId and replaces
                    // the single row loaded above. For example, going back from depth 1 sets
                    // parentId to "0" and reloads the top-level list that init shows.
                    getAreaName(parentId);
                }
                listview.setAdapter(myAdapter);
            } else {
                   // At depth 0 the back action leaves this screen and opens MoreMyInfoActivity
                   // with the roll animations.
                   animFinish();
                    Intent intent = new Intent(LoadCityActivity.this,
                            MoreMyInfoActivity.class);
                    animStartActivity(intent);
            }
        }

    /**
     * 切换activity动画
     * @param intent
     */
    public void animStartActivity(Intent intent){
        startActivity(intent);
        // Starts the intent with roll_up as the enter animation and roll as the exit animation.
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

        /**
         * Fills the shared parentAreas with the children of parentId, excluding id 1, and returns
         * that same list. onback ignores the return value and relies on the list having been
         * refilled.
         */
        private List<Area> getAreaName(String parentId) {
            // 打开数据库连接
            DatabaseManager.getInstance().openDatabase();
            SQLiteDatabase sysdb = AreaUtil.initDB(this);

            String sql = "select * from area where parent_id=? and id!=1";
            Cursor cursor = sysdb.rawQuery(sql, new String[]{parentId});
            if (parentAreas != null || parentAreas.size()>0){
                parentAreas.clear();
            }
            while (cursor.moveToNext()) {
                Area area=new Area();
                area.setId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("id"))));
                area.setCode(cursor.getString(cursor
                        .getColumnIndex("code")));
                String capi = cursor.getString(cursor
                        .getColumnIndex("capital"));
                if (capi == null || "".equals(capi) || "null".equals(capi)) {
                    area.setCapital(0);
                } else {
                    area.setCapital(Integer.parseInt(capi));
                }
                area.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                area.setParentId(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("parent_id"))));
                area.setSequence(cursor.getString(cursor
                        .getColumnIndex("sequence")));
                parentAreas.add(area);
            }
            cursor.close();
            sysdb.close();
            return parentAreas;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    onback();
                    break;
            }
        }

        /**
         * Reads rows straight from the enclosing activity's parentAreas, so any reload is shown
         * once setAdapter is called again.
         */
        private class MyAdapter extends BaseAdapter {
            private final LayoutInflater mInflater;

            public MyAdapter() {
                mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public int getCount() {
                // An empty list gives zero rows and no getView calls.
                return parentAreas == null ? 0 : parentAreas.size();
            }

            @Override
            public Object getItem(int arg0) {
                // Returns the position itself rather than an Area; getView looks the row up in
                // parentAreas by position instead.
                return arg0;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup arg2) {

                ViewHolder holder;

                // A fresh row is inflated and gets a new holder; a recycled row reuses the holder
                // stored in its tag, which is set again below.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listview_loadcity, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) convertView.findViewById(R.id.tvAreaName);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.name.setText(parentAreas.get(position).getName());

                convertView.setTag(holder);

                // The listener is attached on every bind, so a recycled row always handles the tap
                // for its current position.
                holder.name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    // Depths 0 and 1 drill down one level; depth 2 means the user tapped a leaf
                    // and the choice is submitted.
                    if(clickType<2) {
                        clickType++;
                        // The tapped area's id becomes the parent_id filter for the next level.
                        int parendId = parentAreas.get(position).getId();
                        if (myAddress == null) {
                            myAddress = parentAreas.get(position).getName();
                        } else {
                            myAddress = myAddress + "-" + parentAreas.get(position).getName();
                        }
                        tvTitleArea.setText(myAddress);

                        // 打开数据库连接
                        DatabaseManager.getInstance().openDatabase();
                        SQLiteDatabase sysdb = AreaUtil.initDB(LoadCityActivity.this);

                        // Unlike the top-level and back queries, this one does not leave out id 1.
                        String sql = "select * from area where parent_id=?";
                        Cursor cursor = sysdb.rawQuery(sql, new String[]{Integer.toString(parendId)});
                        Area area = null;
                        if (parentAreas != null || parentAreas.size() > 0) {
                            parentAreas.clear();
                        }
                        while (cursor.moveToNext()) {
                            area = new Area();
                            area.setId(Integer.parseInt(cursor.getString(cursor
                                    .getColumnIndex("id"))));
                            area.setCode(cursor.getString(cursor
                                    .getColumnIndex("code")));
                            String capi = cursor.getString(cursor
                                    .getColumnIndex("capital"));
                            if (capi == null || "".equals(capi) || "null".equals(capi)) {
                                area.setCapital(0);
                            } else {
                                area.setCapital(Integer.parseInt(capi));
                            }
                            area.setName(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            area.setParentId(Integer.parseInt(cursor.getString(cursor
                                    .getColumnIndex("parent_id"))));
                            area.setSequence(cursor.getString(cursor
                                    .getColumnIndex("sequence")));
                            parentAreas.add(area);
                        }
                        cursor.close();
                        sysdb.close();
                        // Every loaded row has parent_id equal to the tapped id, so parentId
                        // becomes that id. If the tapped area has no children, the list turns
                        // empty and parentId keeps its old value while clickType has still gone
                        // up.
                        if (area != null) {
                            parentId = Integer.toString(area.getParentId());
                        }
                        listview.setAdapter(myAdapter);
                    }else if (clickType == 2){
                        myAddress = myAddress +"-"+ parentAreas.get(position).getName();

                        // Resets the depth so the next tap is handled as a top-level drill-down
                        // again.
                        clickType = 0;

                        JSONUtil jsonUtil=new JSONUtil(LoadCityActivity.this);
                        try {
                            // Sends 4 and the chosen area id as a string, with
                            // Constant.UPDATE_USERINFO, through JSONUtil. A JSONException is only
                            // printed, and this screen stays open.
                            jsonUtil.updateUserInfoById(4, parentAreas.get(position).getId()+"", Constant.UPDATE_USERINFO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    }
                });

                return convertView;
            }

        }

        /**
         * Per-row view cache kept in the row's tag; only name is filled in by getView.
         */
        private class ViewHolder {
            RelativeLayout delete;
            TextView name;
            TextView itel;
        }
    }
