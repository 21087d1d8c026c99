// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public static final String KEY_TEXT = "_wxtextobject_text";

    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    public String typeName() {
        return "text";
    }

    public void toBundle(Bundle b) {
        b.putString(KEY_TEXT, text);
    }
}
