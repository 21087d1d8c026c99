/*
 * Handles WeChat's share results: an OK response triggers a share statistics report, and any other
 * code is only logged. The report is a GET request to the statistics endpoint with the app key,
 * client type, media type and shared URL. It runs on a new thread, and failures are logged only.
 * Incoming requests are ignored.
 */
package com.baidu.sharesdk.weixin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.sharesdk.Utility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEventHanlder implements IWXAPIEventHandler {

    private String appKey;
    private Context context;
    private String url;

    public WXEventHanlder(Context context, String appKey, String url) {
        this.appKey = appKey;
        this.context = context;
        this.url = url;
    }

    /**
     * Requests from WeChat are not handled; only responses matter here.
     */
    public void onReq(BaseReq req) {
    }
    public void onResp(BaseResp resp) {
        Log.d("WXCallBack", "call back" + resp.errCode + resp.errStr);
        // Only ERR_OK counts as a completed share; cancels and errors fall to the log line.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            onComplete();
            break;

        default:
            Log.e("WX_SHARE", "send to wx msg failed!");
            break;
        }
    }

    public void onComplete() {
        // The report is skipped, with nothing logged, if the key or URL is empty, there is no
        // context, or the network is down.
        if (0 == appKey.length() || 0 == url.length()) { return; }
        if (context == null || !Utility.isNetworkConnected(context)) return;
        final Bundle params = new Bundle();
        params.putString("client_id", appKey);
        params.putString("client_type", "android");
        params.putString("media_type", "weixin");
        params.putString("url", url);
        // The request runs off the calling thread, and the bundle is final so the runnable can
        // read it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share/statistics", "GET", params);
                } catch (Exception e) {
                    Log.e("WX_SHARE", "share statistics failed", e);
                }
            }
        }).start();
    }
}
