/*
 * Serves as a single shared entry point that shares content to social platforms and manages their
 * access tokens. The first getInstance call fixes the context and api key used by every later
 * call. Share requests are checked for network permission, connectivity, platform type and upload
 * size. They then go one of two ways: to Weixin, SMS or email through local intents, or as HTTP
 * requests to the openapi.baidu.com social endpoints, run on a thread pool. Types without a valid
 * token first open an AuthDialog login, which can continue into the share once a token arrives.
 * Results and errors reach the caller's ShareListener, often from a worker thread.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ui.BaiduSocialShareUserInterface;
import com.baidu.sharesdk.weixin.WXAPIWrapper;
import com.baidu.sharesdk.weixin.WXSendReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSocialShare {
	// The static instance
	private static BaiduSocialShare mShareInstance = null;
	// to control all requests' thread execution 
	private Executor pool = Executors
			.newFixedThreadPool(Runtime.getRuntime().availableProcessors()); 
	// access token helper to get access token
	private AccessTokenHelper tokenHelper = null;
	// wx app id
	private String wxAppId = null;
	// application's api key
	private String app_key;

	/**
	 * Context from the first getInstance call, used for every later intent launch, resource string
	 * and private file in this class; contexts passed to later getInstance calls are ignored.
	 */
	private Context contextHolder = null;

	// session keep time in seconds (7 days)
	public static final long SESSION_KEEP_TIME = 60 * 60 * 24 * 7;

	/**
	 * The api key is stored both here and in the token helper, so token lookups and the auth URL
	 * use the same key.
	 */
	private BaiduSocialShare(Context context, String api_key) {
		contextHolder = context;
		app_key = api_key;
		tokenHelper = new AccessTokenHelper(contextHolder);
		tokenHelper.putApi_Key(app_key);
	}

	/**
	 * An empty key throws even when an instance already exists, but once the singleton is built a
	 * different key or context passed later has no effect.
	 */
	public synchronized static BaiduSocialShare getInstance(Context context,
			String api_key) {
		if (TextUtils.isEmpty(api_key)) {
			throw new IllegalArgumentException(
					"appKey parameter can not be empty!");
		}
		// Platform configuration is loaded by Utility only when the singleton is first created, so
		// later calls cannot reload it.
		if (mShareInstance == null) {
			mShareInstance = new BaiduSocialShare(context, api_key);
			// add some init work
			Utility.initPlatformsConfig(context);
		}
		return mShareInstance;
	}

	/**
	 * auth weixin supports
	 * @param weixinAppId
	 */
	public void supportWeixin(String weixinAppId) {
		if (TextUtils.isEmpty(weixinAppId)) {
			throw new IllegalArgumentException("");
		}
		// Must be set before any weixin_session or weixin_timeline share, or sendShareContent
		// throws IllegalArgumentException.
		wxAppId = weixinAppId;
	}
	
	/**
	 * support weibo sso (single sign on)
	 * @param weiboKey
	 */
	public void supportWeiBoSso(String weiboKey){
		if (TextUtils.isEmpty(weiboKey)) {
			throw new IllegalArgumentException("");
		}
		// Turns on Weibo single sign-on in Utility and stores the key in OssUtility; the setting
		// does not live on this instance.
		Utility.setWeiboSsoEnable(true);
		OssUtility.setWeiboSsoAppKey(weiboKey);
	}
	
	/**
	 * support Tencent QQ sso (single sign on)
	 * @param qqKey
	 */
	public void supportQQSso(String qqKey){
		if (TextUtils.isEmpty(qqKey)) {
			throw new IllegalArgumentException("");
		}
		Utility.setQQSsoEnable(true);
		OssUtility.setQQSsoAppKey(qqKey);
	}

	/**
	 * The app key is set statically on WXAPIWrapper before the request object is built. bTimeline
	 * chooses timeline over session posting in WXSendReq.
	 */
	private WXSendReq getWXInstance(Context context, String appId,
			String apiKey, boolean bTimeline) {
		if (null == context || TextUtils.isEmpty(appId)
				|| TextUtils.isEmpty(apiKey)) {
			throw new IllegalArgumentException(
					"the parameter can not be null or empty！");
		}
		IWXAPI wxapi = WXAPIWrapper.getInstance(context, appId);
		WXAPIWrapper.setAppKey(apiKey);
		return new WXSendReq(wxapi, context, bTimeline);
	}

	/**
	 * get share ui object which can show share panel
	 * @return
	 */
	public BaiduSocialShareUserInterface getSocialShareUserInterfaceInstance() {
		return BaiduSocialShareUserInterface.getInstance(this);
	}

	/**
	 * private method,should not exposed to users
	 * @param media_type
	 * @return
	 */
	private String getAccessToken(String media_type) {
		// Returns "" rather than null when no token is stored, which requestSocialApi treats as
		// missing through TextUtils.isEmpty.
		return tokenHelper.getAccessToken(media_type) != null ? tokenHelper
				.getAccessToken(media_type).getAccess_token() : "";
	}

	/**
	 * check whether the auth accessToken is valid
	 * @param media_type
	 * @return
	 */
	public boolean isAccessTokenValid(String media_type) {
		// An unrecognised type answers false without asking the token helper.
		if (!Utility.isCheckMediaType(media_type)) {
			return false;
		}
		return tokenHelper.isAccessTokenValid(media_type);
	}

	/**
	 * clean one's access token
	 * @param media_type
	 */
	public void cleanAccessToken(String media_type) {
		if (!Utility.isCheckMediaType(media_type)) {
			return;
		}
		tokenHelper.cleanAccessToken(media_type);
	}
	
	/**
	 * 清除所有平台的access token
	 */
	public void cleanAllAccessToken(){		
		// Only types from Utility.getSupportPlatforms are cleared, so tokens stored under other
		// names stay.
		ArrayList<String> types = Utility.getSupportPlatforms();
		for(String type : types){
			tokenHelper.cleanAccessToken(type); 
		}
	}

	/**
	 * key api for authorize,all SDK API invoke should call this first
	 * @param activity
	 * @param media_type
	 * @param listener
	 */
	public void authorize(Activity activity, String media_type,
			final ShareListener listener) {

		// On a missing permission or no connection, checkNetworkSetting has already reported the
		// error to the listener.
		if (!checkNetworkSetting(activity, listener)) {
			return;
		}

		// A still-valid token completes at once with a Bundle holding only "access_token", and no
		// dialog is shown. The platform type is checked only when the token is not valid.
		if (tokenHelper.isAccessTokenValid(media_type)) {
			Bundle params = new Bundle();
			params.putString("access_token", getAccessToken(media_type));
			listener.onAuthComplete(params);
		} else {
			if (!Utility.isCheckMediaType(media_type)) {
				listener.onError(new BaiduShareException(
						BaiduSocialShareErrorCode.Error_Invalid_Platform_Type,
						DrawableUtils.getString(activity,
								"Error_Invalid_Platform_Type")));
				return;
			}

			// Implicit grant (token)，（获取access token）
			startAuthDialog(activity, media_type, listener, null);
		}
	}

	/**
	 * show http auth in this method
	 * @param activity
	 * @param media_type
	 * @param listener
	 * @param shareContent
	 */
	private void startAuthDialog(Activity activity, final String media_type,
			final ShareListener listener, final ShareContent shareContent) {
		// Builds the implicit-grant authorize URL. With response_type "token" and redirect_uri
		// "oob", the token comes back to AuthDialog rather than to a server callback.
		Bundle params = new Bundle(); 
		params.putString("client_id", app_key);
		params.putString("media_type", media_type);
		params.putString("redirect_uri", "oob");
		params.putString("response_type", "token");
		params.putString("display", "mobile");
		params.putString("client_type", "android");

		final String url = "https://openapi.baidu.com/social/oauth/2.0/authorize" + "?" + Utility.encodeUrl(params);

		// The wrapper first tells the caller of the grant, then shares only when content was
		// passed in, as from share(); authorize passes null. The share result reaches the caller
		// straight from sendShareContent, so this wrapper ignores onApiComplete.
		new AuthDialog(app_key, listener).startAuthDialog(
				activity, url, media_type, new ShareListener() {
					@Override
					public void onAuthComplete(Bundle values) {
						listener.onAuthComplete(values);
						if (shareContent != null) {
							sendShareContent(media_type, shareContent, listener);
						}
					}

					@Override
					public void onApiComplete(String results) {
						// Do nothing
					}

					@Override
					public void onError(BaiduShareException e) {
						listener.onError(e);
					}
				});
	}

	/**
	 * share ...
	 * @param activity
	 * @param share_type
	 * @param shareContent
	 * @param listener
	 */
	public void share(Activity activity, final String share_type,
			final ShareContent shareContent, final ShareListener listener) {
		// A null activity, content or type is reported as Error_Miss_Parameter through the
		// listener.
		if (null == activity || null == shareContent || null == share_type
				|| null == listener) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Miss_Parameter, DrawableUtils.getString(activity, "Error_Miss_Parameter")));
			return;
		}

		if (!checkNetworkSetting(activity, listener)) {
			return;
		}

		if (!Utility.isCheckMediaType(share_type)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Invalid_Platform_Type,
					DrawableUtils.getString(activity,
							"Error_Invalid_Platform_Type")));
			return;
		}

		// Types that Utility.isBaiduPlatformSupport rejects skip token handling and go directly to
		// sendShareContent.
		if (!Utility.isBaiduPlatformSupport(share_type)) {
			sendShareContent(share_type, shareContent, listener);
			return;
		}

		// A missing or expired token opens the login dialog with the content attached, and sharing
		// resumes after authorization; otherwise the content is sent at once.
		if (!isAccessTokenValid(share_type)) {
			startAuthDialog(activity, share_type, listener, shareContent);
		} else if (tokenHelper.getAccessToken(share_type) != null) {
			sendShareContent(share_type, shareContent, listener);
		}
	}

	/**
	 * send to many chanels
	 * @param mContext
	 * @param shareTypeList
	 * @param shareContent
	 * @param listener
	 * @param dialog
	 */
	public void shareToCommunities(final Context mContext,
			final String[] shareTypeList, final ShareContent shareContent,
			final ShareListener listener, final Dialog dialog) {
		
		// Runs the same share as the four-argument overload, which queues the network work and
		// returns. It then closes the given dialog half a second later on a separate thread. An
		// interrupt during the wait skips the dismiss.
		shareToCommunities(mContext, shareTypeList, shareContent, listener);
		
		// try to delay dismiss progressDialog, waiting for the pop window show up
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					dialog.dismiss();
				} catch (InterruptedException e) {
				}

			}
		}.start();
	}

	/**
	 * send content to communities
	 * @param mContext
	 * @param shareTypeList
	 * @param shareContent
	 * @param listener
	 */
	public void shareToCommunities(final Context mContext,
			final String[] shareTypeList, final ShareContent shareContent,
			final ShareListener listener) {

		if (null == mContext || null == shareContent || null == shareTypeList
				|| null == listener) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Miss_Parameter,DrawableUtils.getString(mContext, "Error_Miss_Parameter")));
			return;
		}

		// An empty list only shows an alert; the listener hears nothing.
		if (shareTypeList.length <= 0) {
			Utility.showAlert(mContext, DrawableUtils.getString(mContext, "tishi"),
					DrawableUtils.getString(mContext, "choose_plateform"));
			return;
		}

		if (!checkNetworkSetting(mContext, listener)) {
			return;
		}

		// Files or image bytes over the 4 MiB limit are refused before any request is queued.
		if (!checkUploadFileSize(shareContent)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Exceed_Maximun_Upload_File_Size, DrawableUtils.getString(contextHolder,"Error_Exceed_Maximun_Upload_File_Size")));
			return;
		}

		// The batch request and response parsing run on the shared pool, so every listener
		// callback here comes from a pool thread.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String url = "https://openapi.baidu.com/social/api/2.0/share_batch";
				String response = "";
				int error_code = 0;
				String error_msg = "";
				Bundle params = new Bundle();

				// Stored tokens for all selected types go in one field built by
				// Utility.getTokenList.
				params.putString("access_tokens",
						Utility.getTokenList(mContext, shareTypeList));
				params.putString("content", shareContent.getContent());
				params.putString("url", shareContent.getUrl());

				if (shareContent.getImageUrl() != null) {
					params.putString("pic_url", shareContent.getImageUrl());
				}

				params.putString("client_type", "android");
				try {
					// When an image must be uploaded, the call goes to share_batch/upload through
					// Utility.uploadPic with the raw bytes and local_uri. Otherwise it is a plain
					// POST.
					if (shareContent.needUploadPic()) {
						url += "/upload";
						params.putByteArray("pic", shareContent.getImageData());
						// to check whether it's a local image
						params.putString("local_uri", shareContent.getLocalUri());
						response = Utility.uploadPic(url, params);
					} else {
						response = Utility.openUrl(url, "POST", params);
					}

					try {
						// A reply counts as failed only when it has both error_code and error_msg.
						// A reply that is not JSON is reported with code 0, since error_code has
						// not been set yet.
						JSONObject jsonResult = new JSONObject(response);
						if(jsonResult.has("error_code") && jsonResult.has("error_msg")){
							error_code = Integer.parseInt(jsonResult.getString("error_code"));
							error_msg = jsonResult.getString("error_msg");
						}
					} catch (JSONException e) {
						listener.onError(new BaiduShareException(error_code, e.getMessage()));
						return;
					}
					if (error_code == 0 && "".equals(error_msg)) {
						try {
							JSONObject jsonResult = new JSONObject(response);
							// A reply with no "success" field throws JSONException here; the trace
							// is printed and the unmodified response still goes to onApiComplete.
							String success = jsonResult.get("success")
									.toString();
							if (null != success && !"".equals(success)) {
								// the types in shareTypeList that are not in the success list
								String[] failedTypes = Utility.minus(
										shareTypeList, success.split(","));
								String failed = "";
								// remove the fail types' access token
								for (String type : failedTypes) {
									cleanAccessToken(type); 
									failed = failed.concat(type).concat(",");
								}
								// Drops the trailing comma, turning "b," into "b"; when nothing
								// failed, "fail" stays "".
								if(!"".equals(failed)){
									failed = failed.substring(0, failed.length()-1);
								}
								
								// "fail" is added to the reply only when the success list is
								// non-empty.
								jsonResult.put("fail", failed);
								response = jsonResult.toString();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						listener.onApiComplete(response);

					} else {
						listener.onError(new BaiduShareException(error_code,
								error_msg));
					}

				} catch (BaiduShareException e) {
					listener.onError(e);
				}
			}
		});
	}

	/**
	 * send share content to one platform
	 * @param media_type
	 * @param shareContent
	 * @param listener
	 */
	public void sendShareContent(String media_type,
			final ShareContent shareContent, final ShareListener listener) {
		if (null == media_type || null == shareContent || null == listener) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Miss_Parameter, DrawableUtils.getString(contextHolder, "Error_Miss_Parameter")));
			return;
		}

		// Unlike share, this path does not check network first; Weixin, SMS and email do not use
		// it, and the HTTP branch reports network errors through BaiduShareException.
		if (!Utility.isCheckMediaType(media_type)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Invalid_Platform_Type,
					DrawableUtils.getString(contextHolder,
							"Error_Invalid_Platform_Type")));
			return;
		}

		if (!checkUploadFileSize(shareContent)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Exceed_Maximun_Upload_File_Size,DrawableUtils.getString(contextHolder, "Error_Exceed_Maximun_Upload_File_Size")));
			return;
		}

		// Platform names are matched ignoring case. Only the two Weixin types use the Weixin SDK,
		// and the timeline flag tells them apart.
		boolean bTimeline = "weixin_timeline"
				.equalsIgnoreCase(media_type);
		if ("weixin_session".equalsIgnoreCase(media_type) || bTimeline) {
			if (TextUtils.isEmpty(wxAppId)) {
				throw new IllegalArgumentException(
						"the wxAppId is empty,please invoke supportWeixin() method first");
			}
			// Weixin, SMS and email hand off to other apps and never call the listener, so the
			// caller gets no completion callback for them.
			getWXInstance(contextHolder, wxAppId, app_key, bTimeline)
					.sendShareContent(shareContent);
		} else if (media_type.equalsIgnoreCase("sms")) {
			// "smsto:" with no number lets the user choose recipients; the body is the content and
			// URL joined by a space.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", shareContent.getContent() + " "
					+ shareContent.getUrl());
			contextHolder.startActivity(intent);
		} else if (media_type.equalsIgnoreCase("email")) {
			sendEmail(shareContent);
		} else {
			// All other types post to the Baidu share endpoint; needUploadPic chooses the /upload
			// variant inside requestSocialApi.
			String url = "https://openapi.baidu.com/social/api/2.0/share";
			requestSocialApi(url, media_type, shareContent,
					"POST", shareContent.needUploadPic(),
					new ShareListener() {
						@Override
						public void onAuthComplete(Bundle values) {
							// do nothing
						}

						@Override
						public void onApiComplete(String response) {
							listener.onApiComplete(response);
						}

						@Override
						public void onError(BaiduShareException e) {
							listener.onError(e);
						}
					});
		}
	}

	/**
	 * get user's info ...
	 * @param mContext
	 * @param share_type
	 * @param listener
	 */
	public void getUserInfoWithShareType(final Context mContext,
			final String share_type, final ShareListener listener) {
		if (null == share_type || null == mContext || null == listener) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Miss_Parameter, DrawableUtils.getString(contextHolder, "Error_Miss_Parameter")));
			return;
		}

		if (!checkNetworkSetting(mContext, listener)) {
			return;
		}

		if (!Utility.isCheckMediaType(share_type)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_Invalid_Platform_Type,
					DrawableUtils.getString(mContext, "Error_Invalid_Platform_Type")));
			return;
		}

		String url = "https://openapi.baidu.com/social/api/2.0/user/info";
		// An empty ShareContent fills the content fields, and false keeps the call on the plain
		// request path.
		requestSocialApi(url, share_type, new ShareContent(),
				"POST", false, new ShareListener() {

					@Override
					public void onAuthComplete(Bundle values) {
						// do nothing
					}

					@Override
					public void onApiComplete(String response) {
						listener.onApiComplete(response);
					}

					@Override
					public void onError(BaiduShareException e) {
						listener.onError(e);
					}
				});
	}

	/**
	 * request social api
	 * @param url
	 * @param media_type
	 * @param shareContent
	 * @param httpMethod
	 * @param bUploadPic
	 * @param listener
	 */
	private void requestSocialApi(final String url, String media_type,
			final ShareContent shareContent, final String httpMethod,
			final boolean bUploadPic, final ShareListener listener) {
		// Looks up the stored token on the calling thread; with none, the error is reported at
		// once and nothing is queued.
		String accessToken = getAccessToken(media_type);
		if (TextUtils.isEmpty(accessToken)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_No_Access_Token,
					"Access Token not exist"));
			return;
		}

		// Parameters are copied from the ShareContent before the work is queued, so the background
		// task uses them as they were at call time.
		final Bundle parameters = new Bundle();
		parameters.putString("access_token", accessToken);
		parameters.putString("client_type", "android");
		parameters.putString("title", shareContent.getTitle());
		parameters.putString("content", shareContent.getContent());
		parameters.putString("url", shareContent.getUrl());
		parameters.putString("pic_url", shareContent.getImageUrl());
		parameters.putByteArray("pic", shareContent.getImageData());
		// to check whether it's a local image
		parameters.putString("local_uri", shareContent.getLocalUri());	

		pool.execute(new Runnable() {
			@Override
			public void run() {
				String response = "";
				int error_code = 0;
				String error_msg = "";
				try {
					// Upload requests go to the given URL with "/upload" appended and carry the
					// raw "pic" bytes; plain requests use httpMethod.
					if (bUploadPic) {
						response = Utility.uploadPic(url + "/upload",
								parameters);
					} else {
						response = Utility.openUrl(url, httpMethod, parameters);
					}

					try {
						JSONObject jsonResult = new JSONObject(response);
						if(jsonResult.has("error_code") && jsonResult.has("error_msg")){
							error_code = Integer.parseInt(jsonResult.getString("error_code"));
							error_msg = jsonResult.getString("error_msg");
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed as JSON is reported with code 0.
						listener.onError(new BaiduShareException(error_code, e.getMessage()));
						return;
					}
					if (error_code == 0 && "".equals(error_msg)) {
						listener.onApiComplete(response);
					} else {
						listener.onError(new BaiduShareException(error_code,
								error_msg));
					}

				} catch (BaiduShareException e) {
					listener.onError(e);
				}
			}
		});
	}

    /**
     * 切换账号时，清除access_token
     * @param context
     */
    public void cleanAccessToken(Activity context,String shareType){
    	// The Activity argument is not used; only the type check and the token helper take part.
    	if(!Utility.isCheckMediaType(shareType)){return;}
    	tokenHelper.cleanAccessToken(shareType);
    }


	/**
	 *  授权认证对话框
	 * @param mContext
	 * @param shareType
	 * @param listener
	 * @param content
	 */
	public void startDialog(final Activity mContext,final String shareType, final ShareListener listener ,final ShareContent content) {
		
		// response_type "token" returns the token in the redirect URL, which AuthDialog parses.
		Bundle params = new Bundle();
        // Builds the same implicit-grant authorize URL as startAuthDialog, with the api key as
        // client_id.
        params.putString("client_id",app_key);
        params.putString("media_type",shareType);       
        params.putString("redirect_uri","oob");
        params.putString("response_type","token");
        params.putString("display","mobile");
        params.putString("client_type","android");
        String url = "https://openapi.baidu.com/social/oauth/2.0/authorize" + "?" + Utility.encodeUrl(params);
        
        // "0" makes AuthDialog call onAuthComplete, so the wrapper below can share afterwards.
        AuthDialog auth = new AuthDialog(listener,"0");
		// This AuthDialog overload also receives the content and type, and the wrapper below adds
		// the share step after authorization.
		auth.startAuthDialog(mContext,url,content,shareType,new ShareListener(){
			    //授权成功后，如果有分享内容，则自动调用分享接口
				@Override
				public void onAuthComplete(Bundle values) {
					
					// The caller hears of the grant before sharing starts. With null content, as
					// from authorize, nothing is sent.
					listener.onAuthComplete(values);
					
					if(null != content){
						// Shares with the token string from the auth result through the
						// Bundle-based overload, which issues a GET to the share endpoint.
						sendShareContent(mContext,values.getString("access_token"),content,listener);
					}
				}

				@Override
				public void onApiComplete(String responses){	
				}	
				
				@Override
				public void onError(BaiduShareException e) {
					listener.onError(e);
				}
				
		});	
		
	}
	
	/**
	 * 为用户指定的 单一平台发送微博
	 * @param mContext   上下文
	 * @param shareType  微博类型
	 * @param content    发送内容 {@link ShareContent}
	 * @param listener   发送结果回调接口 {@link ShareListener}
	 */
	public  void singlePlatformShareWithShareType(
			final Activity mContext, 
			final String shareType,
			final ShareContent content, 
			final ShareListener listener) {
		
		// Checks network access first, so the platform type is checked only when a connection
		// exists.
		if(!checkNetworkSetting(mContext, listener )){return;}
		
		if (!Utility.isCheckMediaType(shareType)) {
			listener.onError(new BaiduShareException(BaiduSocialShareErrorCode.Error_Invalid_Platform_Type,DrawableUtils.getString(mContext,"error_msg_10003")));
			return;
		}
		
	    //验证access_token是否有效
		if (!isAccessTokenValid(shareType)) {
			// An expired or missing token opens the login dialog with the content attached, and
			// the content is shared once the token arrives.
			startDialog(mContext,shareType,listener,content);
		} else {
			//有效
			if(tokenHelper.getAccessToken(shareType) != null){
			// The token is read again here so that its raw string can be passed to the token-based
			// sendShareContent.
			Access2Token token = null;
			token   = tokenHelper.getAccessToken(shareType);
				if (token != null) {
					String accessToken = token.getAccess_token();
					
					sendShareContent(mContext,accessToken, content, listener);
					
				}
			}
		}
	}
	
	/**
	 * 为用户指定的平台列表发送微博
	 * @param mContext          上下文
	 * @param shareTypeList     选定的分享平台列表
	 * @param content    发送内容{@link ShareContent}
	 * @param listener   发送结果回调接口 {@link ShareListener}
	 */
	public  static void multiplePlatformShareWithShareType(
			final Activity mContext, 
			final String[] shareTypeList,
			final ShareContent content, 
			final ShareListener listener) {
		
		//有没有选定分享平台
        // An empty list only shows an alert and the listener is not called.
        if (shareTypeList.length <= 0) {
        	Utility.showAlert(mContext, DrawableUtils.getString(mContext, "tishi"), DrawableUtils.getString(mContext, "choone_plateform"));
			return;
        }
        
        // Declared static, so it uses neither the singleton nor its pool, only static helpers.
        if(!checkNetworkSetting(mContext,listener)){return;}
        
        // A new two-thread pool on each call, separate from the shared pool. It is shut down once
        // the share is handed to it, so its thread ends when the share is done.
        ExecutorService mPool = Executors.newFixedThreadPool(2);
        
        mPool.execute(new Runnable(){
        
        	@Override
			public void run() {
				
				String resp = "";
				int err = 0;
				String errorMsg = "";
				
				Bundle shareParams = new Bundle();
				// Tokens for all chosen types go in one comma-joined field. Types with no stored
				// token are left out, and expiry is not checked.
				shareParams.putString("access_tokens",Utility.getTokenList(mContext, shareTypeList));
				shareParams.putString("content",      content.getContent());
				shareParams.putString("url",          content.getUrl());
				
				if(content.getImageUrl()!=null){
				shareParams.putString("pic_url",      content.getImageUrl());
				}
				shareParams.putString("client_type",  "android");
				try {
					// Sends the batch as a request with method "get" to share_batch; there is no
					// upload branch, so an image can only go by pic_url.
					resp = Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share_batch","get",shareParams);
                    JSONObject json = null;
					try {
						json = new JSONObject(resp);
						// Failure needs both error_code and error_msg. A reply that is not JSON
						// is reported as an error.
						if (json.has("error_code") && json.has("error_msg")) {
							err = Integer.parseInt(json.getString("error_code"));
							errorMsg = json.getString("error_msg");
						} 
					} catch (JSONException ex) {
						// A reply that is not JSON is reported with code 0, the initial value of
						// err.
						listener.onError(new BaiduShareException(err, ex.getMessage()));
						return;
					}
                    if(err==0 && "".equals(errorMsg)){
                    	listener.onApiComplete(resp);
                    }else{
                    	listener.onError(new BaiduShareException(err,errorMsg));
                    }  
				} catch (BaiduShareException e) {
					listener.onError(e);
				}

			}  	
        });
        mPool.shutdown();
	}
	
	/**
	 * 分享
	 * @param mContext
	 * @param token
	 * @param content
	 * @param listener
	 */
	public void sendShareContent(final Activity mContext,String token,final ShareContent content, final ShareListener listener){
		
		// Builds only access_token, content, url and client_type, plus pic_url when set. No title
		// or image bytes are sent, and the Activity is not used.
		Bundle shareParams = new Bundle();
		shareParams.putString("access_token", token);
		shareParams.putString("content",      content.getContent());
		shareParams.putString("url",          content.getUrl());
		shareParams.putString("client_type",  "android");
		
		// pic_url is sent only when an image URL is set.
		if(content.getImageUrl()!=null){
		shareParams.putString("pic_url",      content.getImageUrl());
		}

		// Hands the request to the public requestSocialApi overload, whose reply the wrapper
		// passes straight to the caller.
		requestSocialApi("https://openapi.baidu.com/social/api/2.0/share", shareParams , "GET", new ShareListener() {

			@Override
			public void onAuthComplete(Bundle values) {
              //nothing
			}

			@Override
			public void onApiComplete(String responses) {
                  listener.onApiComplete(responses);
			}

			@Override
			public void onError(BaiduShareException e) {
				listener.onError(e);
			}
			
		});
	
			 
	}
	
	/**
	 * 显示分享通知菜单
	 * @param aContext     上下文
	 * @param content      {@link ShareContent}
	 * @param menuStyle    通知菜单样式
	 * @param listener     ShareListener发送通知回调接口 {@link ShareListener}
	 */
	
	public void showShareMenu(Activity aContext,ShareContent content,String menuStyle,ShareListener listener){
		
		// An unknown style shows no menu, but the api key is still saved below in every case.
		if (menuStyle.equals("theme_style")) {
			 
			 // Each known style builds its own popup menu and shows it at the bottom centre of the
			 // activity's decor view.
			 SelectShareMenuDialog shareMenuDialog = new SelectShareMenuDialog(aContext,content,listener);	
			 Window w =  aContext.getWindow();		 
			 //显示在底部居中
			 shareMenuDialog.showAtLocation(w.getDecorView(), 
					 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
					 0, 
					 0);
			 
		} else if (menuStyle.equals("simple_style")) {
			
			//平铺
			ShareMenuLineDialog shareMenuDialog = new ShareMenuLineDialog(aContext,content,listener);
			
			Window w = aContext.getWindow();
			shareMenuDialog.showAtLocation(w.getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			
		} else  if (menuStyle.equals("box_style")) {
			
			ShareMenuDialog shareMenuDialog = new ShareMenuDialog(aContext,content,listener);
			
			Window w = aContext.getWindow();
			shareMenuDialog.showAtLocation(w.getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			
		}
		
		// Stores the api key in the token helper again after the menu is shown.
		tokenHelper.putApi_Key(app_key);   
	}

	/**
	 * 微博分享开放接口
	 * @param url    请求URL
	 * @param parameters  请求参数 {@link Bundle}
	 * @param httpMethod  请求方式
	 * @param listener    ShareListener请求回调接口 {@link ShareListener}
	 */
	
	public void requestSocialApi(final String url, 
			final Bundle parameters, 
			final String httpMethod, 
			final ShareListener listener){
		
		// Sends the given parameters unchanged and adds no token check, so the caller must include
		// any access_token the endpoint needs.
		pool.execute(new Runnable(){
			@Override
			public void run() {
				String resp = "";
				int err = 0;
				String errorMsg = "";
				try {
                    resp = Utility.openUrl(url, httpMethod, parameters);
                    JSONObject json = null;
					try {
						json = new JSONObject(resp);
						// Both error fields mark failure; a non-JSON reply goes to onApiComplete.
						if (json.has("error_code") && json.has("error_msg")) {
							err = Integer.parseInt(json.getString("error_code"));
							errorMsg = json.getString("error_msg");
						} 
					} catch (JSONException ex) {
					}
                    // Success needs err still 0 and errorMsg still "", which holds for a reply
                    // lacking either error field.
                    if(err ==0 && "".equals(errorMsg)){
                    	listener.onApiComplete(resp);
                    }else{
                    	listener.onError(new BaiduShareException(err,errorMsg));
                    }   
				} catch (BaiduShareException e) {
					listener.onError(e);
				}
				
			}
			
		});

	}
	
	/**
	 * 检查网络权限，是否接通网络
	 * 
	 * @param context
	 *            ，上下文
	 * @param listener
	 *            ，监听器
	 * @return
	 */
	private static boolean checkNetworkSetting(Context context, ShareListener listener) {
		// Checks the INTERNET permission first, then connectivity. Each failure is reported to the
		// listener with its own error code, and false tells callers to stop. It is static so the
		// static batch method can use it.
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_No_Access_Network_Priviledge,DrawableUtils.getString(context, "Error_No_Access_Network_Priviledge")));
			return false;
		}

		if (!Utility.isNetworkConnected(context)) {
			listener.onError(new BaiduShareException(
					BaiduSocialShareErrorCode.Error_No_Network_Support,DrawableUtils.getString(context, "Error_No_Network_Support")));
			return false;
		}

		return true;
	}

	/**
	 * The limit applies only when an image will be uploaded. A local file fails when it exists and
	 * is larger than the limit, and an absent file passes. Image bytes fail on their own length;
	 * 5,000,000 bytes against 4,194,304 gives false.
	 */
	private boolean checkUploadFileSize(ShareContent shareContent) {
		boolean result = true;
		if (shareContent.needUploadPic()) {
			if (shareContent.getLocalUri() != null) {
				File sharePic = new File(shareContent.getLocalUri());
				if (sharePic.exists()
						&& sharePic.length() > MAXMIUM_UPLOAD_FILE_SIZE) {
					result = false;
				}
			}
			if (shareContent.getImageData() != null
					&& shareContent.getImageData().length > MAXMIUM_UPLOAD_FILE_SIZE) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 最大上传文件4M，Byte为单位 4 * 1024 * 1024 = 4194304
	 */
	private static final long MAXMIUM_UPLOAD_FILE_SIZE = 4194304;

	/**
	 * 通过email分享，有图片时附带一张图片
	 * 
	 * @param shareContent
	 */
	private void sendEmail(final ShareContent shareContent) {
		// 分享到email的文本内容
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// The body is the content, a blank line, then the URL; the subject is the title.
		intent.putExtra(Intent.EXTRA_TEXT, shareContent.getContent() + "\r\n"
				+ "\n" + shareContent.getUrl());
		intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
		// message/rfc822 limits the chooser to apps that handle mail.
		intent.setType("message/rfc822");

		String imageUrl = shareContent.getImageUrl();

		// A remote image URL takes precedence over a local file, and a local file over raw bytes;
		// only one attachment is ever added.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			// Files from earlier email shares are removed before a new attachment may be written.
			clearTempAttachFile();
			// The image is downloaded in doInBackground, and the attachment and launch happen in
			// onPostExecute on the thread that owns the task.
			new AsyncTask<String, Object, byte[]>() {

				@Override
				protected byte[] doInBackground(String... params) {
					byte[] data = null;
					if (null != params && params.length > 0) {
						String url = params[0];
						if (null != url && url.length() > 0) {
							data = ImageTool.decodeRemoteImage(contextHolder, url);
						}
					}
					return data;
				}

				@Override
				protected void onPostExecute(byte[] imageData) {
					if (null != imageData) {
						String fileName = "sharePic.png";
						// The file name is the last path segment, so ".../pics/a.png" gives
						// "a.png". A URL with no slash or ending in one keeps "sharePic.png".
						if (imageUrl.lastIndexOf("/") > -1
								&& !imageUrl.endsWith("/")) {
							fileName = imageUrl
									.substring(imageUrl.lastIndexOf("/") + 1);
						}

						addImageData(imageData, fileName, intent);
					}
					// The mail intent launches even when the download returned nothing; the mail
					// then simply has no attachment.
					contextHolder.startActivity(intent);
				}

			}.execute(imageUrl);
		} else {
			String localUri = shareContent.getLocalUri();

			if (localUri != null && !localUri.isEmpty()) {
				// A local file is attached by its file URI with no copy into private storage.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localUri)));
				contextHolder.startActivity(intent);
			} else {
				byte[] imageData = shareContent.getImageData();

				if (null != imageData && imageData.length > 0) {
					addImageData(imageData, "sharePic.png", intent);
				}
				contextHolder.startActivity(intent);
			}
		}
	}

	/**
	 * Writes the bytes to a file named fileName in the app's private files directory, replacing
	 * any file of that name. It then attaches the file by content URI with read permission
	 * granted. Any exception is printed and the intent goes on without an attachment.
	 */
	private void addImageData(byte[] image, String fileName, Intent intent) {
		if (null != image && image.length > 0) {
			FileOutputStream os = null;
			try {
				// The file stays private; the mail app reads it through ShareFileProvider.
				os = contextHolder.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				os.write(image);
				intent.putExtra(
						Intent.EXTRA_STREAM,
						ShareFileProvider.getUri(contextHolder, fileName));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The name is recorded only after the write succeeds, so clearTempAttachFile
				// deletes only files this class created.
				tempFileNames.add(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
						os = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** The address whose picture "tempfile" holds, so another address is fetched again. */
	private String imageUriPath = null;

	/**
	 * Reuses "tempfile" when it exists and path matches the last download. Otherwise it GETs the
	 * URL with a 5-second connect timeout and copies the body in 1024-byte chunks. Network I/O
	 * blocks the calling thread. A non-200 reply returns null and leaves the cached path as it
	 * was.
	 */
	public Uri getImageURI(String path) throws Exception {
		File tempFile = new File("tempfile");
		if (tempFile.exists() && path.equals(imageUriPath)) {
			return Uri.fromFile(tempFile);
		} else {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// 如果连接成功
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					inputStream.close();
					if (fos != null) {
						fos.close();
					}
					conn.disconnect();
				}
				// The path is recorded only after the copy completes, so an exception during
				// download leaves it unchanged.
				imageUriPath = path;
				return Uri.fromFile(tempFile);

			} else {
				return null;
			}
		}

	}

	public String getApp_key() {
		return app_key;
	}
	
	/**
	 * Static, so the list of temporary attachment names is shared by every instance and outlives a
	 * single share.
	 */
	private static ArrayList<String> tempFileNames = new ArrayList<String>();
	/**
	 * 清除保存在app files 目录下的临时文件
	 */
    private void clearTempAttachFile() {
        // Deletes only regular files whose names addImageData recorded, then empties the list so
        // those names are not deleted twice.
        File[]  tempFiles = contextHolder.getFilesDir().listFiles();
        for (File file: tempFiles) {
			if (file.isFile() && tempFileNames.contains(file.getName())) {
				file.delete();
			}
		}
        tempFileNames.clear();
    }
}
