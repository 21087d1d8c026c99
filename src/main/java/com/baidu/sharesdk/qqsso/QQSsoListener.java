package com.baidu.sharesdk.qqsso;

import org.json.JSONObject;

/**
 * Outcome of a QQ single sign-on started by QQSsoHandler.
 */
public interface QQSsoListener {

    /** Object holds "access_token", "openid" and "expires_in". */
    void onComplete(JSONObject obj);

    void onError(UiError e);

    void onCancel();
}
