// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public static final String KEY_URL = "_wxwebpageobject_webpageUrl";

    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }

    public String typeName() {
        return "webpage";
    }

    public void toBundle(Bundle b) {
        b.putString(KEY_URL, webpageUrl);
    }
}
