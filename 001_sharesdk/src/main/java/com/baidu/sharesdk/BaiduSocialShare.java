package com.baidu.sharesdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.baidu.sharesdk.R.DrawableUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享SDK入口：授权、分享及获取用户信息。
 *
 */
public class BaiduSocialShare {
		
	/**
	 * Token lifetime in seconds: 60*60*24*7 = 604800, seven days, compared with the age from
	 * AccessTokenHelper.
	 */
	public static final long SESSION_KEEP_TIME = 60 * 60 * 24 *7;
	
	private static BaiduSocialShare mShareInstance = null;
	
	private static String app_key;
	
	private static AccessTokenHelper tokenHelper = null;
	
	/**
	 * Shared two-thread pool for requestSocialApi, so listener callbacks from it run on a worker
	 * thread, not the UI thread.
	 */
	private static Executor pool = Executors.newFixedThreadPool(2);
	
	
    /**
     * 分享SDK客户端实例，初始化函数，全局单例
     * @param context
     * @param apikey
     * @return
     */
    public synchronized static BaiduSocialShare getInstance(Activity context,String apikey) {
        if (null == apikey || "".equals(apikey)) {
        	try {
				throw new BaiduShareException(10004,DrawableUtils.getString(context,"error_msg_10004"));
			} catch (BaiduShareException ex) {
				ex.printStackTrace();
			}
        }
        
        // The token helper is bound to the first context only; later calls keep the instance and
        // helper but overwrite the static key.
        if (mShareInstance == null) {
            mShareInstance  =    new BaiduSocialShare();
            tokenHelper     =    new AccessTokenHelper(context);
        }
        app_key = apikey;
        
        return mShareInstance;
        
    }
    
    /**
	 * 获取Token
	 * @param shareType
	 * @return
	 */
    public  static String getAccessToken(String shareType){
    	// A missing token gives "" rather than null.
    	if(tokenHelper.getAccessToken(shareType) != null){
    	return tokenHelper.getAccessToken(shareType).getAccess_token();
    	}else{
    		return "";
    	}
    }
    
    /**
	 * 判断access_toke是否 过期
	 * @param shareType
	 * @return
	 */
    public boolean isAccessTokenValid(String shareType){
    	// Unknown share types count as invalid without touching storage.
    	if(!Utility.isCheckMediaType(shareType)){return false;}
    	return tokenHelper.isAccessTokenValid(shareType);
    }
    
    /**
     * 切换账号时，清除access_token
     * @param context
     */
    public void cleanAccessToken(Activity context,String shareType){
    	if(!Utility.isCheckMediaType(shareType)){return;}
    	tokenHelper.cleanAccessToken(shareType);
    }

    
	/**
	 * 单一平台授权
	 * @param context
	 * @param shareType 当前平台code
	 * @param listener
	 */
	
	public void authorize(final Activity context , String shareType , final ShareListener listener){
		// Network checks come first, so with no permission or connection the share type error is
		// never reported.
		if(!checkNetworkSetting(context, listener)){return;}	
		if (!Utility.isCheckMediaType(shareType)) {
			listener.onError(new BaiduShareException(10003,DrawableUtils.getString(context,"error_msg_10003")));
			return;
		}
		
		startDialog(context,shareType,listener,null);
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
        params.putString("client_id",app_key);
        params.putString("media_type",shareType);       
        params.putString("redirect_uri","oob");
        params.putString("response_type","token");
        params.putString("display","mobile");
        params.putString("client_type","android");
        String url = "https://openapi.baidu.com/social/oauth/2.0/authorize" + "?" + Utility.encodeUrl(params);
        
        // "0" makes AuthDialog call onAuthComplete, so the wrapper below can share afterwards.
        AuthDialog auth = new AuthDialog(listener,"0");
		auth.startAuthDialog(mContext,url,content,shareType,new ShareListener(){
			    //授权成功后，如果有分享内容，则自动调用分享接口
				@Override
				public void onAuthComplete(Bundle values) {
					
					// The caller hears of the grant before sharing starts. With null content, as
					// from authorize, nothing is sent.
					listener.onAuthComplete(values);
					
					if(null != content){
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
		
		if(!checkNetworkSetting(mContext, listener )){return;}
		
		if (!Utility.isCheckMediaType(shareType)) {
			listener.onError(new BaiduShareException(10003,DrawableUtils.getString(mContext,"error_msg_10003")));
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
        int modelCount = shareTypeList.length; 
        // An empty list only shows an alert and the listener is not called.
        if (modelCount <= 0) {
        	Utility.showAlert(mContext, DrawableUtils.getString(mContext, "tishi"), DrawableUtils.getString(mContext, "choone_plateform"));
			return;
        }
        
        if(!checkNetworkSetting(mContext,listener)){return;}
        
        // A new two-thread pool on each call, separate from the shared pool.
        Executor mPool = Executors.newFixedThreadPool(2);
        
        mPool.execute(new Runnable(){
        
        	@Override
			public void run() {
				
				String resp = "";
				int err = 0;
				String errmesr = "";
				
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
					resp = Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share_batch","get",shareParams);
                    JSONObject json = null;
					try {
						json = new JSONObject(resp);
						// Failure needs both error_code and error_msg. A reply that is not JSON
						// counts as success and is passed on unchanged.
						if (json.has("error_code") && json.has("error_msg")) {
							err = Integer.parseInt(json.getString("error_code"));
							errmesr = json.getString("error_msg");
						} 
					} catch (JSONException ex) {
					}
                    if(err==0 && "".equals(errmesr)){
                    	listener.onApiComplete(resp);
                    }else{
                    	listener.onError(new BaiduShareException(err,errmesr));
                    }  
				} catch (BaiduShareException e) {
					listener.onError(e);
				}

			}  	
        });
	}
	
	/**
	 * 分享
	 * @param mContext
	 * @param token
	 * @param content
	 * @param listener
	 */
	public void sendShareContent(final Activity mContext,String token,final ShareContent content, final ShareListener listener){
		
		Bundle shareParams = new Bundle();
		shareParams.putString("access_token", token);
		shareParams.putString("content",      content.getContent());
		shareParams.putString("url",          content.getUrl());
		shareParams.putString("client_type",  "android");
		
		// pic_url is sent only when an image URL is set.
		if(content.getImageUrl()!=null){
		shareParams.putString("pic_url",      content.getImageUrl());
		}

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
	 * 根据授权获取的Access Token获取用户信息
	 * @param mContext        上下文
	 * @param shareType       微博类型
	 * @param listener        ShareListener用户信息回调 {@link ShareListener} 
	 */
	public void getUserInfoWithShareType (
			Activity mContext, 
			String shareType,
			final ShareListener listener) {
		
		if(!checkNetworkSetting(mContext,listener)){return;}
		
		if (!Utility.isCheckMediaType(shareType)) {
			listener.onError(new BaiduShareException(10003,
					    DrawableUtils.getString(mContext,"error_msg_10003")));
			return;
		}
		
		Bundle shareParams = new Bundle();
		// A missing token is sent as "".
		shareParams.putString("access_token", getAccessToken(shareType));
		shareParams.putString("client_type",  "android");
		
		requestSocialApi("https://openapi.baidu.com/social/api/2.0/user/info", shareParams, "get",new ShareListener(){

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
		
		pool.execute(new Runnable(){
			@Override
			public void run() {
				String resp = "";
				int err = 0;
				String errmesr = "";
				try {
                    resp = Utility.openUrl(url, httpMethod, parameters);
                    JSONObject json = null;
					try {
						json = new JSONObject(resp);
						// Same rule as the batch share: both error fields mark failure, and a
						// non-JSON reply goes to onApiComplete.
						if (json.has("error_code") && json.has("error_msg")) {
							err = Integer.parseInt(json.getString("error_code"));
							errmesr = json.getString("error_msg");
						} 
					} catch (JSONException ex) {
					}
                    if(err ==0 && "".equals(errmesr)){
                    	listener.onApiComplete(resp);
                    }else{
                    	listener.onError(new BaiduShareException(err,errmesr));
                    }   
				} catch (BaiduShareException e) {
					listener.onError(e);
				}
				
			}
			
		});

	}
	
	/**
	 * 检查网络以及权限设置
	 * @param mContext
	 * @param listener
	 */
    private static boolean checkNetworkSetting(Activity mContext, ShareListener listener) {
    	
		// Permission is checked before connectivity. Each failure reports its own code (10001,
		// 10002) and makes the caller stop.
		if(mContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
				!= PackageManager.PERMISSION_GRANTED){
			
			listener.onError(new BaiduShareException(10001,DrawableUtils.getString(mContext,"error_mag_10001")));
			
			return false;
		}
		
		if(!Utility.isNetworkConnected(mContext)){
			
			listener.onError(new BaiduShareException(10002,DrawableUtils.getString(mContext,"error_mag_10002")));
			
			return false;
		}

		return true;
	}

	public String getApp_key() {
		return app_key;
	}
}
