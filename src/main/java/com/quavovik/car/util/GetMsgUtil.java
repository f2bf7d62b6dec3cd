/*
 * Pulls the messages for the stored token from the server and saves them locally. getMessage reads
 * the token from SettingUtil and POSTs it through HttpClientUtil. It parses the JSON array data
 * into MessageListInfo objects and hands each one to SQLMessManagement.insertMessage. It then
 * broadcasts so that listeners can reload.
 */
package com.quavovik.car.util;

import android.content.Context;
import android.content.Intent;

import com.quavovik.car.HomeActivity;
import com.quavovik.car.info.MessageListInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the user's messages into SQLMessManagement. */
public class GetMsgUtil {
	private final Context context;

	public GetMsgUtil(Context context) {
		// Only the application context is kept, so holding this object does not keep an Activity
		// alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Blocking: call it on a worker thread. POSTs MessageLists with the token, stores messages not
	 * stored yet, then broadcasts HomeActivity.MESSAGE_RECEIVED_ACTION.
	 */
	public void getMessage() {
		String token = SettingUtil.getToken();
		if (token == null || token.equals("")) {
			return;
		}
		String result = HttpClientUtil.postData(HttpConnection.BaseUrl + HttpConnection.MessageLists, null, token);
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			// Only code 0 counts as success. A missing code reads as -1, and the method returns
			// without broadcasting.
			if (json.optInt("code", -1) != 0) {
				return;
			}
			JSONArray data = json.optJSONArray("data");
			if (data == null) {
				return;
			}
			SQLMessManagement management = new SQLMessManagement(context);
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.optJSONObject(i);
				if (object == null) {
					// Entries in data that are not objects are skipped rather than stopping the
					// loop.
					continue;
				}
				MessageListInfo info = new MessageListInfo();
				info.setMgid(object.optString("mgid"));
				info.setUid(object.optString("uid"));
				info.setType(object.optString("type"));
				info.setValue(object.optString("value"));
				info.setMessage(object.optString("message"));
				info.setDatetime(object.optInt("datetime"));
				info.setType_img(object.optString("type_img"));
				management.insertMessage(info);
			}
			// Sent once after the loop, even when data is an empty array.
			context.sendBroadcast(new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
