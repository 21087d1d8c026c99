package com.baidu.sharesdk.weixin;

/**
 * 微信分享用到的常量
 */
public class Constants {

	/**
	 * 微信分享的类型：网页或图片
	 */
	public enum WeiXinShareType {
		WEB_PAGE, IMAGE
	}
}
