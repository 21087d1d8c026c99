// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A request sent to WeChat; see {@link WXAPIImpl} for the extras it writes. */
public abstract class BaseReq {
    public static final String KEY_TYPE = "_wxapi_basereq_type";
    public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

    public String transaction;

    /** The type name written as {@link #KEY_TYPE}. */
    public abstract String typeName();

    public void toBundle(Bundle b) {
        b.putString(KEY_TYPE, typeName());
        b.putString(KEY_TRANSACTION, transaction);
    }
}
