// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /** checkSignature is accepted and ignored. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
        return new WXAPIImpl(context, appId);
    }
}
