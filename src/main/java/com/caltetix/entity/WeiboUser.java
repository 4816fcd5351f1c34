package com.caltetix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Sina Weibo user as the users/show answer gives it.
 */
public class WeiboUser {
	public String screen_name;
	public String profile_image_url;

	/**
	 * Null when the text is not a JSON object.
	 */
	public static WeiboUser parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			WeiboUser user = new WeiboUser();
			user.screen_name = object.optString("screen_name", "");
			user.profile_image_url = object.optString("profile_image_url", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
