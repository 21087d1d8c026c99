/*
 * Runs the authorization step for a sharing platform. It hands the step to
 * PlatformSsoCallBackActivity when single sign-on is enabled for "sinaweibo" or "qqdenglu";
 * otherwise it shows a full-screen dialog with a title bar and a WebView that loads the
 * authorization URL. The WebView client checks each page start. An error redirect becomes a
 * BaiduShareException for the listener. A login_success redirect carrying access_token= is parsed
 * and saved through AccessTokenHelper, and then, depending on orisrc, it is either reported
 * through onAuthComplete or followed by a ShareDialog. In each intercepted case the dialog is
 * dismissed and loading is stopped.
 */
package com.baidu.sharesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

@SuppressLint("SetJavaScriptEnabled") 
public class  AuthDialog implements View.OnClickListener {
    
    protected Dialog                   authDialog;
    protected LinearLayout             layout,webLayout;
    protected WebView                  mWebView;
    private ScrollView                 scrView;
    protected RelativeLayout           titleLayout;
    protected TextView                 textview;
    protected ProgressDialog           progress;
    /**
     * Mode string read after a successful login: "0" or "1" reports onAuthComplete, "2" opens a
     * ShareDialog with the pending content, and any other value only closes the dialog.
     */
    protected String                   orisrc;
    protected ImageView                cancelimg;
    protected ShareListener            mListener;
    protected AccessTokenHelper	       tokenHelper = null;
    /**
     * Passed to the SSO activity as client_id; it stays null when the constructor without appKey
     * is used.
     */
    protected String                   appKey;
    
    private final static int ID_TITLELAYOUT  = 1;
    private final static int ID_CANCELIMAGE  = 2;
    private  Animation animShow;
    
    public AuthDialog(ShareListener listener,String src) {
        mListener     = listener;
        orisrc        = src;
    }
    
    /**
     * 带appKey的调用形式：授权成功后回调onAuthComplete
     */
    public AuthDialog(String appKey, ShareListener listener) {
        // Mode "0" means a successful login ends in onAuthComplete.
        this(listener, "0");
        this.appKey = appKey;
    }

    /**
     * 开启了该平台的SSO时由PlatformSsoCallBackActivity授权，否则打开网页授权对话框
     */
    public void startAuthDialog(Activity mContext, String url, String shareType, ShareListener listener) {
        // shareType is compared ignoring case; for every other platform, or when SSO is off, the
        // web dialog opens with no share content.
        if (("sinaweibo".equalsIgnoreCase(shareType) && Utility.isWeiboSsoEnable())
                || ("qqdenglu".equalsIgnoreCase(shareType) && Utility.isQQSsoEnable())) {
            // The listener is handed over through a static field, so the latest caller replaces
            // any earlier one before the activity starts.
            PlatformSsoCallBackActivity.authLisenter = listener;
            Intent intent = new Intent(mContext, PlatformSsoCallBackActivity.class);
            intent.putExtra("platform", shareType);
            intent.putExtra("client_id", appKey);
            mContext.startActivity(intent);
            return;
        }
        startAuthDialog(mContext, url, null, shareType, listener);
    }

	/**
	 * 创建认证对话框
	 * @param mContext
	 * @param url
	 * @param content
	 * @param shareType
	 * @param listener
	 */
    
    @SuppressLint("SetJavaScriptEnabled")
    public void startAuthDialog(final Activity mContext,
    		                    String url,
    		                     final ShareContent content,
                                 final String shareType,
    		                    final ShareListener listener) {
    	
    	authDialog = new Dialog(mContext, 2131099650);
    	authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	//初始化progress
    	progress = new ProgressDialog(mContext);
    	progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	progress.setMessage("Loading...");
            	
    	// Created on each call from the activity context; the redirect handler below uses it to
    	// store the token.
    	tokenHelper = new AccessTokenHelper(mContext);
    	
    	layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        scrView = new ScrollView(mContext);
         
        //创建认证对话框标题栏
        titleLayout = new RelativeLayout(mContext);
        
        titleLayout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext,"title_background"));
        titleLayout.setId(ID_TITLELAYOUT); 
        
        RelativeLayout.LayoutParams cancellp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancellp.addRule(RelativeLayout.ALIGN_LEFT);
        cancellp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cancellp.leftMargin = Utility.dip2px(mContext, 20);
         
        cancelimg = new ImageView(mContext);
        cancelimg.setId(ID_CANCELIMAGE);
       
        // The back image is scaled to 26 by 26 before use; tapping it only dismisses the dialog,
        // as handled in onClick.
        cancelimg.setBackgroundDrawable(DrawableUtils.resizeImage(mContext,"returnbutton",26,26));       
        
        titleLayout.addView(cancelimg, cancellp);

        cancelimg.setOnClickListener(this);
        
        // ****************** 标题 *******************
    	RelativeLayout.LayoutParams textlp =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	textlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	textlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        textview = new TextView(mContext); 

        textview.setText(DrawableUtils.getString(mContext,"auth_account"));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        titleLayout.addView(textview, textlp);

        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utility.dip2px(mContext, 47));
        titleLayout.setLayoutParams(titleLp);
        
        
        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, so every navigation, redirects included, stays inside
                // this WebView and reaches onPageStarted.
                return super.shouldOverrideUrlLoading(view, url);
                
            }   	
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	
            	//weibo authorize error forward to url.
            	if(url.startsWith("http://openapi.baidu.com/social/oauth/2.0/error")){
            		Bundle values = Utility.parseUrl (url);
            		listener.onError(getErrorException(mContext,Integer.valueOf(values.getString("error_code"))));
            		authDialog.dismiss();
            		
            		view.stopLoading();
            		
            		return ;
            	}
            	
            	//response access_token
            	if(url.indexOf("login_success") >= 0 && url.indexOf("access_token=") >= 0) {
            		Bundle  values = Utility.parseUrl (url);
            		tokenHelper.saveToken(values);
            		
            		// The token is saved before the listener runs, so the listener can already
            		// read it through AccessTokenHelper.
            		if (orisrc.equals("1") || orisrc.equals("0")) {
            			listener.onAuthComplete(values);
            		} else if(orisrc.equals("2")){
            			new ShareDialog().startDialog(mContext, content, shareType,listener);
            		} 
            		
            		// Returning here skips the progress dialog, which is shown only for pages that
            		// actually load.
            		authDialog.dismiss();
            		view.stopLoading();
            		
            		return ;
            	}
            	
                super.onPageStarted(view, url, favicon);
                // Shown on each page start and hidden, not dismissed, on each finish, so one
                // ProgressDialog is reused across redirects.
                progress.show();
            }       	  	 	
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.hide();
            }
            @Override
            public void onReceivedSslError(WebView view,
        			SslErrorHandler handler, SslError error) {
        		// Any certificate error cancels the load, and no error is passed to the listener
        		// here.
        		handler.cancel();
        	}
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		super.onReceivedError(view, errorCode, description, failingUrl);

        	}
        });
        mWebView.loadUrl(url);
        mWebView.requestFocus();
        
        DisplayMetrics dm = new DisplayMetrics();
	    mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    
	    // The WebView is made 110 dp taller than the screen and wrapped in a ScrollView, so the
	    // page area scrolls beneath the 47 dp title bar.
	    LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(width,height + Utility.dip2px(mContext, 110));  
	    webParams.gravity = Gravity.CENTER_VERTICAL;
	    mWebView.setLayoutParams(webParams);
	    
        webLayout = new LinearLayout(mContext);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        
        webLayout.addView(mWebView);
        
        scrView.addView(webLayout);
           
        layout.addView(titleLayout);
        
    	layout.addView(scrView);
    	
    	// Must run before startAnimation below, which uses animShow.
    	initAnim();
    	
    	authDialog.setContentView(layout);
    	
    	layout.clearAnimation();
		layout.startAnimation(animShow);
				
    	//对话框高度为屏幕高度减去状态栏高度，宽度为屏幕宽度
		WindowManager.LayoutParams lay = authDialog.getWindow().getAttributes();
		
		// Example: on a 1920 px tall screen whose visible frame starts at 75 px, the dialog
		// becomes 1845 px tall.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Rect rect = new Rect();
	    View view = mContext.getWindow().getDecorView();
	    view.getWindowVisibleDisplayFrame(rect);
	    lay.height = dm.heightPixels - rect.top;
	    lay.width  = dm.widthPixels;
    	authDialog.show();
    	
    }
    private void initAnim() {    	
    	
		// Slides the layout up into place from one full height of itself below, over 300 ms.
		animShow = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
			Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF, 0);
		animShow.setDuration(300);	
    }
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener; dismissing sends no callback to
		// mListener.
		if(v.equals(cancelimg)){
			
			authDialog.dismiss();
			
		}
		
	}
	
	/**
	 * 获取onError异常信息
	 * 
	 * @param errorCode
	 * @return
	 */	
	public BaiduShareException getErrorException(Activity mContext,int errorCode){
		String errorMsg = "";
		// Six known codes get a message from string resources; any other code keeps an empty
		// message but still carries its number.
		switch(errorCode){
		case BaiduSocialShareErrorCode.Error_Service_Not_Available:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_2");
			break;
		case BaiduSocialShareErrorCode.Error_More_Frequent_Invoke_API:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_3");
			break;
		case BaiduSocialShareErrorCode.Error_Thirdparty_Platform_Error:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_4");
			break;
		case BaiduSocialShareErrorCode.Error_Miss_Parameter:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_100");
			break;
		case BaiduSocialShareErrorCode.Error_Session_Experid:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_111");
			break;
		case BaiduSocialShareErrorCode.Error_No_Active_Platform:
			errorMsg = DrawableUtils.getString(mContext,"error_msg_112");
			break;
		}
		return new BaiduShareException(errorCode,errorMsg);
	}

}
