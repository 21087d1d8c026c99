package com.baidu.sharesdk;

/**
 * 保存的access token及其保存时间（毫秒）
 */
public class Access2Token {

	private String access_token;

	private long expires_time;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getExpires_time() {
		return expires_time;
	}

	public void setExpires_time(long expires_time) {
		this.expires_time = expires_time;
	}
}
