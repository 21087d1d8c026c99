/*
 * Holds the OAuth scope lists requested from Sina Weibo and Tencent, and the app keys used for
 * their SSO authorization, as process-wide static state. A key's setter must run before its getter
 * to yield a configured key; otherwise the getter returns the field's initial value.
 */
package com.baidu.sharesdk;

/**
 * 授权相关，包括：默认移动网站授权，客户端SSO授权
 * 
 */
public class OssUtility {

	/**
	 * Default Mobile Web OAuth
	 */
	// 新浪微博需要申请的权限
	public static final String SINA_SCOPE = "email,"
			+ "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,"
			+ "statuses_to_me_read," + "follow_app_official_microblog";
	// Tencent需要申请的权限
	public static final String QQ_SCOPE = "get_user_info,get_simple_userinfo,"
			+ "get_user_profile,get_app_friends,add_share,"
			+ "add_topic,list_album,upload_pic,add_album,set_user_face,"
			+ "get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,"
			+ "match_nick_tips_weibo";

	/**
	 * SSO
	 */
	// 新浪SSO授权用的appkey
	private static String weiboSsoAppKey = "YOUR_WEIBO_SSO_APP_KEY";
	// Tencent SSO授权用的appkey
	private static String qqSsoAppKey = "YOUR_QQ_SSO_APP_KEY";

	/**
	 * 设置新浪SSO授权时使用的appkey
	 * 
	 * @param appkey
	 */
	public static void setWeiboSsoAppKey(String appkey) {
		// Stored without validation, so a null or empty key is kept as given and seen by every
		// later caller.
		weiboSsoAppKey = appkey;
	}

	/**
	 * 得到SSO授权时的appkey
	 * 
	 * @return
	 */
	public static String getWeiboSsoAppKey() {
		// Returns the key from the most recent setWeiboSsoAppKey call.
		return weiboSsoAppKey;
	}

	/**
	 * 设置Tencent SSO授权时使用的appkey
	 * 
	 * @param appkey
	 */
	public static void setQQSsoAppKey(String appkey) {
		// Works the same way as the Weibo setter, with no checks on the value.
		qqSsoAppKey = appkey;
	}

	/**
	 * 得到SSO授权时的appkey
	 * 
	 * @return
	 */
	public static String getQQSsoAppKey() {
		// Returns the key from the most recent setQQSsoAppKey call.
		return qqSsoAppKey;
	}
}
