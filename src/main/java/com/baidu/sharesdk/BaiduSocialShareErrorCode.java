/*
 * Integer result codes for the share SDK. Zero means success and -1 a general failure. The low
 * numbers cover service and third-party platform failures, the 100s cover request, token and
 * session problems, and the 10000s cover local network and app configuration problems.
 */
package com.baidu.sharesdk;

/**
 * The codes are plain int constants rather than an enum, so callers compare them with == and
 * switch on them. This class provides no mapping from a code back to its meaning.
 */
public class BaiduSocialShareErrorCode{

	/**
	 * No Error
	 */
	public static final int No_Error = 0;
	/**
	 * Default Error
	 */
	public static final int Error_DefaultError = -1;
	/**
	 * Service Temporarily Not Available
	 */
	public static final int Error_Service_Not_Available = 2;
	/**
	 * More Frequent Invoke API
	 */
	public static final int Error_More_Frequent_Invoke_API = 3;
	/**
	 * Thirdparty Share Platform Error (like sina weibo, qq weibo,etc)
	 */
	public static final int Error_Thirdparty_Platform_Error = 4;
	/**
	 * There is miss invoke parameter.
	 */
	public static final int Error_Miss_Parameter = 100;
	/**
	 * The access token does not exist.
	 */
	public static final int Error_No_Access_Token = 110;
	/**
	 * The session has expired.
	 */
	public static final int Error_Session_Experid = 111;
	/**
	 * No activelized platform for the current application.
	 */
	public static final int Error_No_Active_Platform = 112;
	/**
	 * Exceed maximun upload file size. Max file size 4M
	 */
	public static final int Error_Exceed_Maximun_Upload_File_Size = 113;
	/**
	 * Application doesn't have the priviledge to access the network.
	 */
	public static final int Error_No_Access_Network_Priviledge = 10001;
	/**
	 * There is no network support,please check if there is network available
	 * in current.
	 */
	public static final int Error_No_Network_Support = 10002;
	/**
	 * Invaild Platform Type!
	 */
	public static final int Error_Invalid_Platform_Type = 10003;
	/**
	 * The App Key is invalid.
	 */
	public static final int Error_Invalid_App_Key = 10004;
}
