/*
 * Callback contract for authorization success, share responses and share errors.
 */
package com.baidu.sharesdk;

import android.os.Bundle;

public interface ShareListener {
    void onAuthComplete(Bundle values);
    void onApiComplete(String response);
    void onError(BaiduShareException e);

}
