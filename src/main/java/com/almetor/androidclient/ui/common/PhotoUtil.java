package com.almetor.androidclient.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almetor.androidclient.R;
import com.almetor.androidclient.entity.BaseEntity;
import com.almetor.androidclient.json.JSON_Parse;
import com.almetor.androidclient.util.UploadPictureUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

/** Picture from the camera or the gallery, saved as a JPEG and uploaded (MoreMyInfoActivity, InterfaceActivity). */
public class PhotoUtil {
	public static final int TAKE = 11, PICK = 12;

	/** Shows the popup layout whose pop_camera_btn takes a photo and btnSelectPhoto picks one. */
	public static void showPop(final Activity a, int layout) {
		View view = LayoutInflater.from(a).inflate(layout, null);
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				if (v.getId() == R.id.pop_camera_btn) {
					a.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE);
				} else if (v.getId() == R.id.btnSelectPhoto) {
					a.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
				}
			}
		};
		view.findViewById(R.id.pop_camera_btn).setOnClickListener(l);
		view.findViewById(R.id.btnSelectPhoto).setOnClickListener(l);
		view.findViewById(R.id.pop_close_btn).setOnClickListener(l);
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.pop_anim);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/** The picture a TAKE or PICK result carries, saved to a JPEG file; null if there is none. */
	public static File save(Activity a, int requestCode, Intent data) {
		try {
			Bitmap bm;
			if (requestCode == TAKE) {
				bm = (Bitmap) data.getExtras().get("data");
			} else {
				InputStream in = a.getContentResolver().openInputStream(data.getData());
				try {
					bm = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			File f = new File(a.getCacheDir(), "upload.jpg");
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return f;
		} catch (Exception e) {
			return null;
		}
	}

	/** Uploads the file; the address of the stored picture (reply field "data.url"), or null. Blocking. */
	public static String upload(File f, Map<String, String> params, String url) {
		try {
			BaseEntity result = JSON_Parse.parse(new UploadPictureUtil().uploadFile(f, params, url));
			return result.getRet() == 0 ? new JSONObject(result.getMessage()).getJSONObject("data").getString("url") : null;
		} catch (Exception e) {
			return null;
		}
	}
}
