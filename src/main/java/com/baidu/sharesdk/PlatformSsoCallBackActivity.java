/*
 * Runs a single-sign-on login for Sina Weibo or QQ and turns the platform's token into a server
 * access token. onCreate shows a centered progress spinner, reads the "platform" and "client_id"
 * extras and starts the matching handler. The platform's login screen returns through
 * onActivityResult to that handler, whose listener passes the token and user id to getToken.
 * getToken POSTs them on a background AsyncTask, then saves and reports the server token through
 * the static authLisenter on the main thread. Each login outcome (success, error or cancel)
 * finishes the activity, so one instance serves one login.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.qqsso.QQSsoHandler;
import com.baidu.sharesdk.qqsso.QQSsoListener;
import com.baidu.sharesdk.qqsso.UiError;
import com.baidu.sharesdk.sinasso.WeiboSsoHandler;
import com.baidu.sharesdk.sinasso.WeiboSsoListener;

import java.util.Iterator;

import org.json.JSONObject;

public class PlatformSsoCallBackActivity extends Activity{
    
    private WeiboSsoHandler mWeiboSsoHandler = null;
    
    private QQSsoHandler mQQSsoHandler = null;
    
    /**
     * Receives the results of the login. It is static, so the caller must set it before this
     * activity starts, and it is read without a null check on each error and success path. A
     * cancel only finishes the activity and never calls it.
     */
    public static ShareListener authLisenter = null;
    
    /**
     * Forwarded as "client_id" in the server request; it stays null if the launching intent omits
     * that extra.
     */
    private String mClientId;
    
    /**
     * onActivityResult routes results only by these codes, which are the request codes the
     * handlers use to launch the platform login screen.
     */
    private final int weiboAuthActivityCode = WeiboSsoHandler.REQUEST_CODE;
    private final int QQAuthActivityCode = QQSsoHandler.REQUEST_CODE;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout rootLayout = new RelativeLayout(this);

        rootLayout.setBackgroundDrawable(DrawableUtils.getDrawable(this, "tray_background")); 
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar, progressParams);
        setContentView(rootLayout);
        
        // The intent must carry extras with a "platform" string, matched ignoring case; any other
        // value starts no login and leaves the spinner showing without finishing.
        Bundle extras = this.getIntent().getExtras();
        String type = extras.getString("platform");
        mClientId = extras.getString("client_id");
        
        if(type.equalsIgnoreCase("sinaweibo")){
            startSinaWeiboSSO(OssUtility.getWeiboSsoAppKey());
        }else if(type.equalsIgnoreCase("qqdenglu")){
            startQQSSO(OssUtility.getQQSsoAppKey());
        }
    }
    
    private void startSinaWeiboSSO(String key){
        
        // An existing handler is reused, so the instance that started the login is the one
        // onActivityResult later forwards to.
        if (null == mWeiboSsoHandler) {
            mWeiboSsoHandler = new WeiboSsoHandler(this,key);
        }
        mWeiboSsoHandler.getAuthToken(new WeiboSsoListener() {

            @Override
            public void onComplete(Bundle bundle) {
                SocialShareLogger.debug("onComplete:" + bundle.keySet());
                
                dogetTokenFromServer(bundle);
            }

            // Only "access_token" and "uid" are read from the callback bundle; a missing one comes
            // back as null, and getToken turns it into a missing-parameter error.
            protected void dogetTokenFromServer(Bundle bundle) {
                String token = bundle.getString("access_token");
                String uid = bundle.getString("uid");
                
                getToken(token, uid, "sinaweibo");
            }

            @Override
            public void onException(String message) {
                // Exception and error end the same way: code 100 with the platform's message, then
                // the activity closes.
                authLisenter.onError(new BaiduShareException(100, message));
                finish();
            }

            @Override
            public void onError(String message) {
                authLisenter.onError(new BaiduShareException(100, message));
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        }, null);
    }
    
    private void startQQSSO(String key) {
        if (null == mQQSsoHandler) {
            mQQSsoHandler = new QQSsoHandler(this, key);
        }
        mQQSsoHandler.getAuthToken(new QQSsoListener() {

            @Override
            public void onComplete(JSONObject obj) {
                SocialShareLogger.debug("onComplete:" + obj.names());

                dogetTokenFromServer(obj);
            }

            protected void dogetTokenFromServer(JSONObject obj) {

                // Keys are matched case-insensitively and values are converted with toString(). A
                // missing key leaves the value "", which getToken then reports as an error.
                Iterator<String> iterator = obj.keys();

                String token = "";
                String openid = "";

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.equalsIgnoreCase("access_token")) {
                        token = obj.opt(key).toString();
                    }

                    if (key.equalsIgnoreCase("openid")) {
                        openid = obj.opt(key).toString();
                    }
                }
                getToken(token, openid, "qqdenglu");
            }

            @Override
            public void onError(UiError e) {
                SocialShareLogger
                        .d("onError:", "code:" + e.errorCode + ", msg:"
                                + e.errorMessage + ", detail:"
                                + e.errorDetail);
                authLisenter.onError(new BaiduShareException(100, e.errorMessage));
                PlatformSsoCallBackActivity.this.finish();
            }

            @Override
            public void onCancel() {
                SocialShareLogger.d("onCancel", "Cancel from user");
                PlatformSsoCallBackActivity.this.finish();
            }
        }, null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result whose request code matches neither handler, or that arrives before its handler
        // exists, is ignored here.
        if (weiboAuthActivityCode == requestCode && mWeiboSsoHandler != null) {
            mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (QQAuthActivityCode == requestCode && mQQSsoHandler != null) {
            mQQSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    
    /**
     * Exchanges the platform token and user id for a server token by POSTing a "media_token"
     * grant. A missing or empty argument is reported as code 100 before a request is sent.
     */
    private void getToken(String token, String uid, String mediatype){

        // For example, a QQ response without "openid" leaves uid as "" and stops here, so no
        // network request is made.
        if(TextUtils.isEmpty(token) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(mediatype)) {
            authLisenter.onError(new BaiduShareException(BaiduSocialShareErrorCode.Error_Miss_Parameter, DrawableUtils.getString(this, "Error_Miss_Parameter")));
            finish();
            return;
        }
        
        // client_id may be null if the intent lacked it; token, uid and type were checked
        // non-empty above, and the other two values are fixed.
        Bundle params = new Bundle();
        params.putString("grant_type", "media_token");
        params.putString("media_token", token);
        params.putString("media_uid", uid);
        params.putString("media_type", mediatype);
        params.putString("client_id", mClientId);
        params.putString("client_type", "android");
        
        new AsyncTask<Bundle, Object, String>(){

            @Override
            protected String doInBackground(Bundle... params) {
                // An exception from the request is printed and yields null, which onPostExecute
                // cannot parse, so it is reported as code 100.
                if(null == params || params.length <= 0)
                    return null;
                Bundle bundle = params[0];
                String result = null;
                try {
                    result = Utility.openUrl("https://openapi.baidu.com/social/oauth/2.0/token", "POST", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    int error_code = 0;
                    String error_msg = "";
                    JSONObject jsonTokenResult = new JSONObject(result);
                    if (jsonTokenResult.has("error_code") && jsonTokenResult.has("error_msg")) {
                        // A non-numeric error_code throws here and ends in the catch as code 100.
                        error_code = Integer.parseInt(jsonTokenResult.getString("error_code"));
                        error_msg = jsonTokenResult.getString("error_msg");
                    }
                    if (0 == error_code && "".equals(error_msg)) {

                        // Each top-level field is stored as a string, nested objects through
                        // toString, and the token is saved before the listener sees it.
                        Bundle tokenValues = new Bundle();
                        Iterator<String> iterator = jsonTokenResult.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            tokenValues.putString(key, jsonTokenResult.opt(key).toString());
                        }
                        AccessTokenHelper oauthHelper = new AccessTokenHelper(PlatformSsoCallBackActivity.this);
                        oauthHelper.saveToken(tokenValues);
                        authLisenter.onAuthComplete(tokenValues);
                    }else{
                        authLisenter.onError(new BaiduShareException(error_code, error_msg));
                    }
                }
                catch(Exception e){
                    authLisenter.onError(new BaiduShareException(100, e.getMessage()));
                }
                finally{
                    // Runs after success, server error and parse failure alike, so the activity
                    // closes after every exchange.
                    PlatformSsoCallBackActivity.this.finish();
                }
            }

        }.execute(params);

    }
}
