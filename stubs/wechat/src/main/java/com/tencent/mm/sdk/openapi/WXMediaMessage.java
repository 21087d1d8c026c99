// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** The message of a {@link SendMessageToWX.Req}: title, description, thumbnail and one media object. */
public class WXMediaMessage {
    public static final String KEY_TITLE = "_wxobject_title";
    public static final String KEY_DESCRIPTION = "_wxobject_description";
    public static final String KEY_THUMBDATA = "_wxobject_thumbdata";
    public static final String KEY_OBJECT_TYPE = "_wxobject_type";

    /** What a message carries; writes its own fields into the request's extras. */
    public interface IMediaObject {
        /** "webpage", "image" or "text", written as {@link #KEY_OBJECT_TYPE}. */
        String typeName();

        void toBundle(Bundle b);
    }

    public String title;
    public String description;
    /**
     * Any length is accepted here, while the SDK's message check fails for a thumbnail larger than
     * 32 KB, so that request is never sent.
     */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void toBundle(Bundle b) {
        b.putString(KEY_TITLE, title);
        b.putString(KEY_DESCRIPTION, description);
        b.putByteArray(KEY_THUMBDATA, thumbData);
        if (mediaObject != null) {
            b.putString(KEY_OBJECT_TYPE, mediaObject.typeName());
            mediaObject.toBundle(b);
        }
    }
}
