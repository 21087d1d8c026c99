/*
 * Receives WeChat's reply for a share by handing this activity's intent to the stored API object,
 * with a handler that reports the share. It needs the API object, app key and report URL all set
 * earlier in the process, and it only logs when any of them is missing. The activity shows nothing
 * and finishes at once.
 */
package com.baidu.sharesdk.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXEventHandlerActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxapi = WXAPIWrapper.getIWXAPI();
        String appKey = WXAPIWrapper.getAppKey();
        String reportUrl = WXSendReq.getUrl();
        // Missing values mean the intent is dropped; the event handler is only built when all
        // three are present.
        if (null != wxapi && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(reportUrl)) {
            wxapi.handleIntent(getIntent(), new WXEventHanlder(this, appKey, reportUrl));
        } else {
            Log.e("WX_SHARE", "the weixin api is null ,the previous activity is killed appKey=" + appKey + " url="
                    + reportUrl);
        }
        // Nothing is shown here: the activity only hands the answer on, then closes.
        finish();
    }
}
