/*
 * Checks the share arguments and shows one of three share-menu popups, chosen by a style string,
 * along the bottom of the given activity's window. getInstance builds the single instance on its
 * first call, under a class lock, and keeps that call's BaiduSocialShare. Later calls return the
 * same instance and ignore their argument. showShareMenu hands the stored BaiduSocialShare, the
 * content and the listener to whichever popup it builds.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.view.Gravity;

import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.BaiduSocialShareErrorCode;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;

public class BaiduSocialShareUserInterface {

    private static BaiduSocialShareUserInterface mShareUI = null;

    private BaiduSocialShare mSocialShare = null;


    public static BaiduSocialShareUserInterface getInstance(BaiduSocialShare socialShare) {
        // Locking makes the null check and the creation one step, so two threads making the first
        // call at once cannot build two instances.
        synchronized (BaiduSocialShareUserInterface.class) {
            if(mShareUI == null) {
                mShareUI = new BaiduSocialShareUserInterface(socialShare);
            }
        }
        return mShareUI;
    }
    /**
     * 构造函数
     * @param socialShare 分享配置类
     */
    private BaiduSocialShareUserInterface(BaiduSocialShare socialShare) {
        mSocialShare = socialShare;
    }

    public void showShareMenu(Activity activity, final ShareContent dcShareContent, String strMenuStyle,
            final ShareListener listener) {
        // Any null argument stops here; when a listener exists it gets an Error_Miss_Parameter
        // error with the localised message.
        if (null == activity || null == dcShareContent || null == strMenuStyle || null == listener) {
            if (null != listener) listener
                    .onError(new BaiduShareException(BaiduSocialShareErrorCode.Error_Miss_Parameter, DrawableUtils.getString(
                            activity, "Error_Miss_Parameter")));
            return;
        }

        // Matching is exact and case-sensitive; any other style string shows nothing and reports
        // nothing to the listener.
        if (strMenuStyle.equals("theme_style")) {
            SelectShareMenuDialog shareMenu = new SelectShareMenuDialog(mSocialShare, activity, dcShareContent,
                    listener);
            // Anchoring to the decor view with bottom and center-horizontal gravity and zero
            // offsets puts the popup flush against the bottom edge of the window.
            shareMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (strMenuStyle.equals("simple_style")) {
            ShareMenuLineDialog iviewShareMenuByLine = new ShareMenuLineDialog(mSocialShare, activity, dcShareContent,
                    listener);
            iviewShareMenuByLine.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (strMenuStyle.equals("box_style")) {
            ShareMenuDialog iviewShareMenu = new ShareMenuDialog(mSocialShare, activity, dcShareContent, listener);
            iviewShareMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

}
