// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    /** Sends {@link #message} to a chat (the default scene) or to the timeline. */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final String TYPE = "SendMessageToWX.Req";
        public static final String KEY_SCENE = "_wxapi_sendmessagetowx_req_scene";

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public String typeName() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putInt(KEY_SCENE, scene);
            if (message != null) message.toBundle(b);
        }
    }
}
