/*
 * Stores an API key and per-platform access tokens in the private shared preferences file
 * "baidu_share_sdk" and answers whether a saved token is still fresh. Each token is kept as a
 * small JSON string under the platform name taken from the saved bundle's "media_type" and holds
 * the token plus the time it was saved, in milliseconds. The validity check and the comma-joined
 * token list both read tokens back through getAccessToken.
 */
package com.baidu.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public  class AccessTokenHelper {

	/**
	 * These are static, so each new instance replaces the preferences and editor seen by every
	 * other instance.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	public AccessTokenHelper(Context context){
		sp = context.getSharedPreferences("baidu_share_sdk",Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 保存 Baidu app api key
	 * @param apikey
	 */
	public void putApi_Key(String apikey) {
		editor = sp.edit();
		editor.putString("apikey", apikey);
		editor.commit();
	}

	/**
	 * 获取 app key
	 * @return
	 */
	public String getApi_key() {
		return sp.getString("apikey", null);
	}
	
	/**
	 * 保存 access_token
	 * @param values
	 */
	public void saveToken(Bundle values) {
		if (values == null || values.isEmpty()) {
			return;
		}
		
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("access_token", values.getString("access_token"));
			// The value under "expires_in" is the save time in epoch milliseconds, not a lifetime;
			// isAccessTokenValid measures the token's age from it.
			jsonObject.put("expires_in", System.currentTimeMillis());
		}catch(JSONException e){	
			
		}
		editor = sp.edit();
		editor.putString(values.getString("media_type"), jsonObject.toString());
		editor.commit();
	}

	/**
	 * 获取access_token
	 * @return
	 */
	public Access2Token getAccessToken(String shareType) {
		if (sp.getString(shareType, null) == null) {
			return null;
		}
		Access2Token mToken = new Access2Token();
		try {
			JSONObject jsonObject = new JSONObject(sp.getString(shareType, null));
			mToken.setAccess_token(jsonObject.getString("access_token"));
			mToken.setExpires_time(jsonObject.getLong("expires_in"));
		} catch (JSONException e) {
		
		}
		
		return mToken;
	}

	/**
	 *清空access_token
	 * 
	 */
	public void cleanAccessToken(String shareType) {		
		editor.remove(shareType);
		editor.commit();
	}

	/**
	 * 验证access_token是否有效
	 * @return
	 */
	public boolean isAccessTokenValid(String shareType) {
		Access2Token token = getAccessToken(shareType);
		if (token == null) {
			return false;
		}
		long now       = System.currentTimeMillis();		
		long savedTime = token.getExpires_time();
		// Age in whole seconds: a token saved 7,200,500 ms ago gives 7200, and it stays valid only
		// while this is not above SESSION_KEEP_TIME.
		long ageSeconds =  (now - savedTime)/1000;

		if (ageSeconds > BaiduSocialShare.SESSION_KEEP_TIME) {
			return false;
		}
		return true;
	}
	
	 /** 
	 * 返回access_token列表
	 * @return
	 */
	public String getTokenList(String[] shareTypeList){
		String accessList = "";
		if(shareTypeList.length > 0){
			for(String shareType : shareTypeList){
				Access2Token token = getAccessToken(shareType);
				if(null != token){
					accessList = accessList.concat(token.getAccess_token()).concat(",");
				}
			}
			// Drops the trailing comma, so tokens a and b give "a,b"; with no saved tokens, or an
			// empty array, the result is an empty string.
			if(!"".equals(accessList)){
				accessList = accessList.substring(0, accessList.length() - 1);
			}
		}
		return accessList;
	}
}
