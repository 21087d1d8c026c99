/*
 * Keeps one process-wide WeChat API object, created and registered on the first getInstance call
 * under a lock. A separate app key is stored by setAppKey. Package-level getters let the callback
 * activity read both, and they return null or an empty key when nothing has been set.
 */
package com.baidu.sharesdk.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAPIWrapper {

    private static final Object syncObject = new Object();

    private static IWXAPI singleton = null;
    private static String appKey = null;

    /**
     * 用于其它地方获取IWXAPI单例
     * 
     * @param context
     *            上下文信息
     * @param shareKey
     *            要分享的key，就是一个唯一标识符
     * @return IWXAPI单例对象
     */
    public static IWXAPI getInstance(Context context, String shareKey) {
        // Rejects a null context or an empty shareKey alike.
        if (context == null || TextUtils.isEmpty(shareKey)) { throw new IllegalArgumentException(
                "the argument context can not be null!"); }

        // Only the first call creates and registers; later calls return that object whatever
        // shareKey they pass.
        synchronized (syncObject) {
            if (singleton == null) {
                singleton = WXAPIFactory.createWXAPI(context, shareKey, true);
                singleton.registerApp(shareKey);
            }
        }

        return singleton;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * Never returns null: an unset key comes back as an empty string.
     */
    static String getAppKey() {
        if (appKey == null) {
            return "";
        } else {
            return appKey;
        }
        
    }

    /**
     * Returns null until getInstance has run in this process.
     */
    static IWXAPI getIWXAPI() {
        return singleton;
    }
}
