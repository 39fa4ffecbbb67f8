/*
 * Shows one push message passed in through the intent, marks it read in PushMessageDB, and offers
 * deletion through a popup that a long press opens. For messages of type "03", tapping the content
 * pulls a number out of the text and opens CallTabActivity with it. onClick serves the back button
 * and the popup's delete and close buttons; delete removes the stored row and closes the screen.
 */
package com.almetor.androidclient.ui.message;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetor.androidclient.MasterApplication;
import com.almetor.androidclient.R;
import com.almetor.androidclient.db.PushMessageDB;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.entity.PushMessageBean;
import com.almetor.androidclient.ui.base.BaseActivity;
import com.almetor.androidclient.ui.call.CallTabActivity;

public class PushMessageDetails extends BaseActivity {
    /**
     * Read from the "pushMessageBean" extra in initWidget; delete uses its id.
     */
    private PushMessageBean pmb;
    private PopupWindow pop;

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.title_left:
	    animFinish();
	    break;
	case R.id.pop_deleLog_btn:
	    // deleteOne takes the id as a string.
	    PushMessageDB.getInstance(c).deleteOne(pmb.getId() + "");
	    if (pop != null) {
		pop.dismiss();
	    }
	    animFinish();
	    break;
	case R.id.pop_close_btn:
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
	setContentView(R.layout.activity_pushmessage_details);
    }

    @Override
    public void initWidget() {
	findViewById(R.id.title_left).setOnClickListener(this);

	TextView tv = (TextView) findViewById(R.id.tv_title);
	TextView tv_time = (TextView) findViewById(R.id.time);
	ImageView iv = (ImageView) findViewById(R.id.list_img);
	TextView tv_content = (TextView) findViewById(R.id.content);

	pmb = (PushMessageBean) getIntent().getSerializableExtra("pushMessageBean");
	tv.setText(pmb.getTitle());
	tv_time.setText(pmb.getTime());
	tv_content.setText(pmb.getContent());
	// The "type" extra picks the icon and defaults to 1; any value other than 1 to 3 keeps the
	// layout's own image.
	switch (getIntent().getIntExtra("type", 1)) {
	case 1:
	    iv.setImageResource(R.drawable.icon_mes_txt);
	    break;
	case 2:
	    iv.setImageResource(R.drawable.icon_notification_addfriend);
	    break;
	case 3:
	    iv.setImageResource(R.drawable.icon_notification_kuaiyu);
	    break;
	default:
	    break;
	}

	// The message is marked read as soon as the screen opens.
	PushMessageDB.getInstance(PushMessageDetails.this).updatereadeType(pmb.getId());
	if (!TextUtils.isEmpty(pmb.getType())) {
	    if (pmb.getType().equals("03")) {
		tv_content.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			String itel = "";
			// If either mark is missing, the substring call throws, the exception is swallowed,
			// and the call screen still opens with an empty number; for example, content
			// "...：12345，..." yields "12345".
			try {
			    // the number sits between the last full-width colon and the last full-width comma
			    itel = pmb.getContent().substring(pmb.getContent().lastIndexOf("：") + 1, pmb.getContent().lastIndexOf("，"));
			} catch (Exception e) {

			}
			Intent intent = new Intent(PushMessageDetails.this, CallTabActivity.class);
			// The number and tab index are passed both as intent extras and as MasterApplication
			// fields.
			MasterApplication.getInstanse().targetItel = itel;
			intent.putExtra("itelnum", itel);
			MasterApplication.getInstanse().item = 0;
			intent.putExtra("item", 0);
			startActivity(intent);

		    }
		});
	    }
	}

	tv_content.setOnLongClickListener(new View.OnLongClickListener() {

	    @Override
	    public boolean onLongClick(View v) {
		if (pop != null) {
		    pop.showAtLocation((View) findViewById(R.id.lin), Gravity.BOTTOM, 0, 0);
		}

		// Returning true consumes the long press, so a tap listener set above does not fire on
		// release.
		return true;
	    }
	});
	// The popup is created here, before any long press can call the listener above.
	View popView = LayoutInflater.from(this).inflate(R.layout.pop_set_pushmessagedetail, null);
	pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	popView.findViewById(R.id.pop_close_btn).setOnClickListener(this);
	popView.findViewById(R.id.pop_deleLog_btn).setOnClickListener(this);
	pop.setBackgroundDrawable(new BitmapDrawable());
	pop.setOutsideTouchable(true);
	pop.setAnimationStyle(R.style.pop_anim);
    }

    @Override
    public void getData() {
    }

}
