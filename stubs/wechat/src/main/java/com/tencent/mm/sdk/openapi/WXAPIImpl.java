// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
//
// Contract with the WeChat app (played by tests/runs as an installed package "com.tencent.mm"):
// Version rule: installed = PackageManager.getPackageInfo("com.tencent.mm", 0) succeeds; supported
//   (timeline) = installed and PackageInfo.versionCode >= TIMELINE_SUPPORTED_VERSION (0x21020001).
// Request: sendReq starts Intent(ACTION_SEND "com.tencent.mm.sdk.openapi.SEND"), package "com.tencent.mm",
//   FLAG_ACTIVITY_NEW_TASK, extras (absent values are put as null):
//   _wxapi_appid (String, from registerApp)       _wxapi_caller_package (String, sender's package)
//   _wxapi_basereq_type ("SendMessageToWX.Req")    _wxapi_basereq_transaction (String)
//   _wxapi_sendmessagetowx_req_scene (int: 0 session, 1 timeline)
//   _wxobject_title, _wxobject_description (String)  _wxobject_thumbdata (byte[])
//   _wxobject_type ("webpage" | "image" | "text"), then by type:
//   _wxwebpageobject_webpageUrl (String); _wximageobject_imageData (byte[], PNG),
//   _wximageobject_imagePath, _wximageobject_imageUrl (String); _wxtextobject_text (String).
//   Returns false (nothing started) when WeChat is not installed or startActivity throws.
// Response: handleIntent reads _wxapi_baseresp_errcode (int, required; 0 = ERR_OK),
//   _wxapi_baseresp_errstr (String), _wxapi_baseresp_transaction (String) and calls handler.onResp;
//   returns false when the Intent, its extras or the errcode key is missing, or handler is null.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class WXAPIImpl implements IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND";
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static final String KEY_APPID = "_wxapi_appid";
    public static final String KEY_CALLER_PACKAGE = "_wxapi_caller_package";

    private final Context context;
    private volatile String appId;

    WXAPIImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    private PackageInfo wechatInfo() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isWXAppInstalled() {
        return wechatInfo() != null;
    }

    @SuppressWarnings("deprecation")
    public boolean isWXAppSupportAPI() {
        PackageInfo info = wechatInfo();
        return info != null && info.versionCode >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * Sends without validating the request at all, unlike the SDK, whose sendReq returns false
     * when the request's checkArgs fails.
     */
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) return false;
        Bundle extras = new Bundle();
        extras.putString(KEY_APPID, appId);
        extras.putString(KEY_CALLER_PACKAGE, context.getPackageName());
        req.toBundle(extras);
        Intent intent = new Intent(ACTION_SEND);
        intent.setPackage(WECHAT_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) return false;
        BaseResp resp = BaseResp.fromBundle(intent.getExtras());
        if (resp == null) return false;
        handler.onResp(resp);
        return true;
    }
}
