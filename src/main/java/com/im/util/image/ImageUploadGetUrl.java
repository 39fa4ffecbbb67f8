package com.im.util.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the album, saves it as a file in the cache
 * and hands its path to GetPictureBack. The activity passes its onActivityResult on.
 */
public class ImageUploadGetUrl {
	private static final int REQUEST_CAMERA = 3021;
	private static final int REQUEST_ALBUM = 3022;
	private Activity activity;
	private GetPictureBack getPictureBack;

	public ImageUploadGetUrl(Activity activity) {
		this.activity = activity;
	}

	public void showCameraAction(GetPictureBack getPictureBack) {
		this.getPictureBack = getPictureBack;
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void showSelectAction(GetPictureBack getPictureBack) {
		this.getPictureBack = getPictureBack;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || getPictureBack == null
				|| (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM)) {
			return;
		}
		File file = new File(activity.getCacheDir(), "img-" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				if (requestCode == REQUEST_CAMERA) {
					((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} else {
					InputStream in = activity.getContentResolver().openInputStream(data.getData());
					try {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			getPictureBack.getBack(file.getPath());
		} catch (IOException e) {
			Log.e("ImageUploadGetUrl", "保存图片失败", e);
		}
	}
}
