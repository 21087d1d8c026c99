// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The WeChat API the project calls. Obtained from {@link WXAPIFactory}; the Intent extras it writes and
 * reads are listed at the top of {@link WXAPIImpl}. */
public interface IWXAPI {
    /** Remembers the app id; it is sent with every request. Always true. */
    boolean registerApp(String appId);

    /** True when the package manager knows the WeChat app (package "com.tencent.mm"). */
    boolean isWXAppInstalled();

    /** True when WeChat is installed and its versionCode >= {@link WXAPIImpl#TIMELINE_SUPPORTED_VERSION}. */
    boolean isWXAppSupportAPI();

    /** Starts the WeChat app with the request in the Intent's extras; false if it could not be started. */
    boolean sendReq(BaseReq req);

    /** Reads a response from the Intent's extras and passes it to handler.onResp; false if there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
