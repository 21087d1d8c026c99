package com.baidu.sharesdk.qqsso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.sharesdk.OssUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ single sign-on through the installed QQ client, reached by Intent.
 *
 * Intent contract:
 * - Request: explicit component com.tencent.mobileqq / com.tencent.open.agent.AgentActivity,
 *   started with startActivityForResult(intent, 5657). String extras: "app_id" (the app id),
 *   "scope" (comma separated; OssUtility.QQ_SCOPE when null), "package_name" (caller's package).
 * - Success: RESULT_OK with extras "access_token", "openid", "expires_in" (strings or numbers)
 *   -> onComplete(JSONObject of those three as strings).
 * - Failure: RESULT_OK with extra "error_code" (int or numeric string), "error_msg",
 *   optional "error_detail" -> onError(new UiError(code, msg, detail)); without "access_token"
 *   or without data -> onError(UiError(-1, ...)).
 * - Cancel: any other result code (RESULT_CANCELED) -> onCancel().
 * - Client not installed (nothing resolves the Intent) -> onError(UiError(-1, ...)).
 */
public class QQSsoHandler {

    public static final int REQUEST_CODE = 5657;
    public static final String CLIENT_PACKAGE = "com.tencent.mobileqq";
    public static final String CLIENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";

    private final Activity mActivity;
    private final String mAppId;
    private QQSsoListener mListener;

    public QQSsoHandler(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
    }

    public void getAuthToken(QQSsoListener listener, String scope) {
        mListener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CLIENT_PACKAGE, CLIENT_ACTIVITY));
        intent.putExtra("app_id", mAppId);
        intent.putExtra("scope", scope == null ? OssUtility.QQ_SCOPE : scope);
        intent.putExtra("package_name", mActivity.getPackageName());
        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-1, "QQ client is not installed", null));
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
            mListener.onError(new UiError(-1, "no result from QQ client", null));
            return;
        }
        String code = extraAsString(extras, "error_code");
        if (code != null) {
            int errorCode;
            try {
                errorCode = Integer.parseInt(code.trim());
            } catch (NumberFormatException e) {
                errorCode = -1;
            }
            mListener.onError(new UiError(errorCode, extraAsString(extras, "error_msg"), extraAsString(extras, "error_detail")));
            return;
        }
        String token = extraAsString(extras, "access_token");
        if (token == null || token.length() == 0) {
            mListener.onError(new UiError(-1, "no access_token", null));
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("access_token", token);
            obj.put("openid", emptyIfNull(extraAsString(extras, "openid")));
            obj.put("expires_in", emptyIfNull(extraAsString(extras, "expires_in")));
        } catch (JSONException e) {
            mListener.onError(new UiError(-1, e.getMessage(), null));
            return;
        }
        mListener.onComplete(obj);
    }

    // Extra as a string whatever type the client put; null when absent.
    private static String extraAsString(Bundle b, String key) {
        Object v = b.get(key);
        return v == null ? null : v.toString();
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
