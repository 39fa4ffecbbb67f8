/*
 * Shows one directory entry received as the "userinfo" extra and lets the user call it. initWidget
 * fills the text fields and photo from that object, and the call button passes its itel to
 * ItelPhone.callVoice.
 */
package com.almetor.androidclient.ui.yellowpages115;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.UserInfo;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.privirix.master.ItelPhone;

import net.tsz.afinal.FinalBitmap;

public class YellowPagesDetailActivity extends BaseActivity {

    private FinalBitmap fb;

    private UserInfo userInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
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
        setContentView(R.layout.activity_yellowpages_detail);
    }

    @Override
    public void initWidget() {

        // This screen requires the extra: every field below is read from it, so a missing extra
        // fails at the first getter.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");

        findViewById(R.id.title_left).setOnClickListener(this);

        TextView tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        tvCompanyName.setText(userInfo.getNick_name());

        TextView tvItelNo = (TextView) findViewById(R.id.tvItelNo);
        tvItelNo.setText(userInfo.getItel());

        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvEmail.setText(userInfo.getMail());

        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPhone.setText(userInfo.getPhone());

        TextView tvHomePage = (TextView) findViewById(R.id.tvHomePage);
        tvHomePage.setText(userInfo.getHome_page());

        TextView tvSummary = (TextView) findViewById(R.id.tvSummary);

        // The summary is left blank when recommend is null or the literal text "null".
        if (userInfo.getRecommend() != null && !("null".equals(userInfo.getRecommend()))) {
            tvSummary.setText(userInfo.getRecommend());
        } else {
            tvSummary.setText("");
        }

        ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        fb = FinalBitmap.create(this);

        // With a null photo name no image or placeholder is set, so the view keeps whatever the
        // layout provides.
        if (userInfo.getPhoto_file_name() != null) {
            fb.display(ivPhoto, userInfo.getPhoto_file_name());
            fb.configLoadingImage(R.drawable.ic_def_log);
        }
        findViewById(R.id.btnConnectionItel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItelPhone.callVoice(userInfo.getItel(), c);
            }
        });

        findViewById(R.id.btnHomePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void getData() {

    }
}
