package com.baidu.sharesdk.sinasso;

import android.os.Bundle;

/**
 * Outcome of a Sina Weibo single sign-on started by WeiboSsoHandler.
 */
public interface WeiboSsoListener {

    /** Bundle holds "access_token", "uid" and "expires_in" as strings. */
    void onComplete(Bundle values);

    void onException(String message);

    void onError(String message);

    void onCancel();
}
