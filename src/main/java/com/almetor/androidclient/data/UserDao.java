/*
 * Hands a listener for BaseEntity results, name-value parameters, a context and a JSON object
 * unchanged to BaseDao, adding no behaviour of its own.
 */
package com.almetor.androidclient.data;

import android.content.Context;

import com.almetor.androidclient.entity.BaseEntity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserDao extends BaseDao {

	public UserDao(RequestListener<BaseEntity> requestListener,
			ArrayList<BasicNameValuePair> nameValuePairs, Context context,
			JSONObject json) {
		super(requestListener, nameValuePairs, context, json);
	}
}
