package com.baidu.sharesdk.sinasso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sharesdk.OssUtility;

/**
 * Sina Weibo single sign-on through the installed Weibo client, reached by Intent.
 *
 * Intent contract:
 * - Request: explicit component com.sina.weibo / com.sina.weibo.SSOActivity, started with
 *   startActivityForResult(intent, 32973). String extras: "app_key" (the app key), "scope"
 *   (comma separated; OssUtility.SINA_SCOPE when null), "package_name" (the caller's package).
 * - Success: RESULT_OK with extras "access_token", "uid", "expires_in" (strings or numbers)
 *   -> onComplete(Bundle of those three as strings).
 * - Failure: RESULT_OK with extra "error" (optional "error_description"), or without
 *   "access_token", or without data -> onError(message).
 * - Cancel: any other result code (RESULT_CANCELED) -> onCancel().
 * - Client not installed (nothing resolves the Intent) -> onError(message), nothing started.
 */
public class WeiboSsoHandler {

    public static final int REQUEST_CODE = 32973;
    public static final String CLIENT_PACKAGE = "com.sina.weibo";
    public static final String CLIENT_ACTIVITY = "com.sina.weibo.SSOActivity";

    private final Activity mActivity;
    private final String mAppKey;
    private WeiboSsoListener mListener;

    public WeiboSsoHandler(Activity activity, String appKey) {
        mActivity = activity;
        mAppKey = appKey;
    }

    public void getAuthToken(WeiboSsoListener listener, String scope) {
        mListener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CLIENT_PACKAGE, CLIENT_ACTIVITY));
        intent.putExtra("app_key", mAppKey);
        intent.putExtra("scope", scope == null ? OssUtility.SINA_SCOPE : scope);
        intent.putExtra("package_name", mActivity.getPackageName());
        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError("Sina Weibo client is not installed");
            return;
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            mListener.onCancel();
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) {
            mListener.onError("no result from Sina Weibo client");
            return;
        }
        String error = extraAsString(extras, "error");
        String token = extraAsString(extras, "access_token");
        if (error != null || token == null || token.length() == 0) {
            String desc = extraAsString(extras, "error_description");
            mListener.onError(desc != null ? desc : error != null ? error : "no access_token");
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("uid", extraAsString(extras, "uid"));
        values.putString("expires_in", extraAsString(extras, "expires_in"));
        mListener.onComplete(values);
    }

    // Extra as a string whatever type the client put; null when absent.
    private static String extraAsString(Bundle b, String key) {
        Object v = b.get(key);
        return v == null ? null : v.toString();
    }
}
