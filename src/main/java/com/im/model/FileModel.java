/*
 * Uploads one file at a time as a multipart "file" field to one of three server endpoints, and
 * separately turns an upload response's JSON into a FileUtilBean. Each upload method builds its
 * RequestParams, wraps them with the context and the construction-time listener in an
 * IGetBaseRequest, and starts the task. The voice upload also sends a "parameter" text field.
 * analyzeJson is applied by the caller to the response text.
 */
package com.im.model;

import android.content.Context;

import com.im.entity.FileUtilBean;
import com.im.http.IGetBaseRequest;
import com.im.http.IRequestBasetListener;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileModel {
	private Context context;
	/**
	 * Holds the task from the most recent upload; each upload call replaces it.
	 */
	private HttpHandler httpHandler;
	private IRequestBasetListener irequestBasetListener;
	
	public FileModel(Context context,IRequestBasetListener irequestBasetListener) {
		this.context = context;
		this.irequestBasetListener = irequestBasetListener;
	}
	
	/**
	 * Leaves the listener null, so uploads from this instance pass a null listener to
	 * IGetBaseRequest.
	 */
	public FileModel(Context context) {
		this.context = context;
	}
	
	/**
	 * 上传图片
	 * @param file
	 */
	public void uploadSupplyImg(File file){
		String strUrl = "http://account.example/Platform-ecommerce/commonUploadMultiplePictures.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		IGetBaseRequest baseRequest = new IGetBaseRequest(context,irequestBasetListener, strUrl, params);
		httpHandler = baseRequest.createHttpTask();
	}
	public void uploadVoiceFile(File file,String parameter){
		String strUrl = "http://account.example/Platform-ecommerce/uploadMutipleFileWithSuffix.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		params.addBodyParameter("parameter", parameter);
		IGetBaseRequest baseRequest = new IGetBaseRequest(context,irequestBasetListener, strUrl, params);
		httpHandler = baseRequest.createHttpTask();
	}
	/**
	 * 上传文件
	 * @param file
	 */
	public void commonUploadMultipleFiles(File file){
		String strUrl = "http://account.example/Platform-ecommerce/commonUploadMultipleFiles.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		IGetBaseRequest baseRequest = new IGetBaseRequest(context, irequestBasetListener, strUrl, params);
		httpHandler = baseRequest.createHttpTask();
	}

	public void stopSend(){
	}
	
	/**
	 * Copies origin, thumb and the element's full JSON text from each entry of "data" into one
	 * bean. Later entries overwrite earlier ones, so with two entries the bean holds the second's
	 * values. An empty array yields a bean with nothing set.
	 */
	public FileUtilBean analyzeJson(String jsonstr){
			FileUtilBean fileUtilBean=new FileUtilBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for(int i = 0 ; i < jsonArray.length() ; i ++){
				JSONObject tempJson = jsonArray.optJSONObject(i);
				String imgUrl = tempJson.getString("thumb");
				String dataStr = tempJson.toString();
				fileUtilBean.setOrigin(tempJson.getString("origin"));
				fileUtilBean.setThumb(imgUrl);
				fileUtilBean.setDataStr(dataStr);
			}
		} catch (JSONException e) {
			// Any JSONException, such as a missing "data", "thumb" or "origin" key or malformed
			// text, makes the method return null instead of a partly filled bean.
			e.printStackTrace();
			fileUtilBean=null;
		}
		return fileUtilBean;
	}
	
	
}
