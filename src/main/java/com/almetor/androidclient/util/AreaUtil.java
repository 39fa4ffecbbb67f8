/*
 * Opens the bundled area2.sqlite database, copying it from assets to the app's database path when
 * missing there; a failed copy is only printed, and the open still proceeds at that path.
 */
package com.almetor.androidclient.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * 数据库工具类
 * 从assets文件夹中加载area2.sqlite文件
 */
public class AreaUtil
{
	public static SQLiteDatabase initDB(Context context)
	{

		File sysDBPath = new File(context.getDatabasePath("area2.sqlite").toString());
		if (!sysDBPath.exists())
		{
			try
			{
				FileUtils.copyFile(context.getAssets().open("area2.sqlite"), sysDBPath);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return context.openOrCreateDatabase("area2.sqlite", Context.MODE_PRIVATE, null);
	}
}
