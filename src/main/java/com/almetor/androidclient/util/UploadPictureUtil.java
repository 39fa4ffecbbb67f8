/*
 * Reads a file into memory and posts it with HttpFormUtil as a form file named "image" of type
 * image/jpeg, together with the given parameters. It returns the server's response text, or null
 * if any step throws.
 */
package com.almetor.androidclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class UploadPictureUtil {
	public String uploadFile(File f,Map<String, String> param, String urlStr) {
        FileInputStream mFileInputStream = null;
        try {
            mFileInputStream = new FileInputStream(f);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[mFileInputStream.available()];
            mFileInputStream.read(buffer);
            FormFile mFormFile = new FormFile(f.getName(), buffer, "image", "image/jpeg");// jpg类型
            String result = HttpFormUtil.post(urlStr,param, new FormFile[] { mFormFile });
            // The stream is closed here and again in finally; closing an already closed
            // FileInputStream has no effect.
            mFileInputStream.close();
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (mFileInputStream != null) {
                try {
                    mFileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
