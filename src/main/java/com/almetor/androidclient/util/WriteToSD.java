package com.almetor.androidclient.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WriteToSD {

	public WriteToSD(Context context) {
		super();
		this.context = context;
		if (ExistSDCard()&& !isExist()) {
			write();
		}
	}

	private Context context;
	String filePath = Environment.getExternalStorageDirectory() + "/itel";

	private void write() {

		try {
			InputStream inputStream = context.getResources().getAssets()
					.open("incoming.aac");
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(filePath
					+ "/incoming.aac");
			byte[] buffer = new byte[512];
			int count = 0;
			while ((count = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, count);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private boolean isExist() {
		File file = new File(filePath + "/incoming.aac");
		return file.exists();
	}

	private boolean ExistSDCard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
