// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** A response from WeChat, read by {@link IWXAPI#handleIntent} from these Intent extras:
 * "_wxapi_baseresp_errcode" (int, required: without it there is no response),
 * "_wxapi_baseresp_errstr" (String, optional), "_wxapi_baseresp_transaction" (String, optional). */
public class BaseResp {
    public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
    public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
    public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    public interface ErrCode {
        /** Sent; any other code is a failure. */
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** Null when the bundle carries no {@link #KEY_ERRCODE}. */
    public static BaseResp fromBundle(Bundle b) {
        if (b == null || !b.containsKey(KEY_ERRCODE)) return null;
        BaseResp r = new BaseResp();
        r.errCode = b.getInt(KEY_ERRCODE);
        r.errStr = b.getString(KEY_ERRSTR);
        r.transaction = b.getString(KEY_TRANSACTION);
        return r;
    }

    public void toBundle(Bundle b) {
        b.putInt(KEY_ERRCODE, errCode);
        b.putString(KEY_ERRSTR, errStr);
        b.putString(KEY_TRANSACTION, transaction);
    }
}
