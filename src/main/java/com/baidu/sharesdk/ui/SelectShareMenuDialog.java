/*
 * Shows a bottom popup with a title bar, a grid of share platforms and a cancel row, stacked by
 * ids inside one RelativeLayout and slid up when built. Tapping a grid cell maps its tag to a
 * platform type. Platforms for which isBaiduPlatformSupport is true go through startShare; others
 * are handed straight to BaiduSocialShare.sendShareContent. In both cases the popup is then
 * dismissed. startShare checks the network, then the access token: a valid token opens
 * ShareDialog, otherwise an AuthDialog opens, and when it completes startShare runs again.
 * startAuth reads the tokenHelper that startShare has just set, so it only works when called from
 * there. Cancel slides the content down and dismisses the popup when the animation ends.
 */
package com.baidu.sharesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.AuthDialog;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

/**
 * 主题风格分享菜单
 */
@SuppressLint("ViewConstructor")
public class SelectShareMenuDialog extends PopupWindow implements OnClickListener {

    /**
     * These ids are set on children so that RELATIVE_OF and BELOW rules can point at them; they
     * only need to differ within this layout.
     */
    private static final int ID_TITLELAYOUT = 0x00000001;
    private static final int ID_TITLEIMAGE = 0x00000002;
    private static final int ID_TEXTVIEW = 0x00000003;
    private static final int ID_GRIDVIEW = 0x00000004;

    /**
     * All size constants are in dp and are turned into pixels with dip2px at the point of use.
     */
    private static final int TITLE_ICON_LEFT_DP_MARGIN = 12;
    private static final int TITLE_ICON_TEXT_DP_MARGIN = 10;
    private static final int TITLE_DP_HEIGHT = 46;

    private static final int ICONS_DP_TOP_MARGIN = 14;
    private static final int ICONS_DP_BOTTOM_MARGIN = 16;

    private static final int CANCEL_BUTTON_DP_HEIGHT = 43;
    private static final int CANCEL_BUTTON_DP_TOP_MARGIN = 6;
    private static final int CANCEL_BUTTON_DP_LEFT_MARGIN = 12;
    private static final int CANCEL_BUTTON_DP_BOTTOM_MARGIN = 13;

    private BaiduSocialShare mSocialShare = null;
    /**
     * Root content view of the popup; the show and hide animations both run on it.
     */
    protected RelativeLayout layout;

    // 提供外面Activity的指针
    private Activity mContext;
    private RelativeLayout titleLayout;
    private RelativeLayout cancelLayout;

    private TextView textview;
    /**
     * Holds the platform cells; each cell's click goes to the listener built in the constructor.
     */
    private WeiboGridView gridview;
    private Button button_cancel;
    private ImageView buttonimg;

    // 显示和隐藏动画
    private Animation animShow;

    /**
     * Slides the content down; finish() dismisses the popup only when it ends.
     */
    private Animation animHide;

    /** access token辅助信息 */
    private AccessTokenHelper tokenHelper = null;


    /**
     * 构造函数
     *
     * @param socialShare 分享配置类
     * @param contextIn 外面Activity的指针
     */
    public SelectShareMenuDialog(BaiduSocialShare socialShare, final Activity contextIn, final ShareContent dcShareContent,
            final ShareListener IviewListener) {
        super(contextIn);
        this.mSocialShare = socialShare;
        // initAnim must come before the last step of the constructor, which starts animShow.
        this.mContext = contextIn;

        // /////////////////////////////////////////////
        // initAnim
        // /////////////////////////////////////////////
        initAnim();

        layout = new RelativeLayout(contextIn);
        layout.setBackgroundColor(Color.WHITE);

        // LayoutParams(width, height)
        // /////////////////////////////////////////////
        // titleLayout
        // /////////////////////////////////////////////
        titleLayout = new RelativeLayout(contextIn);
        // The menu dialog's header element supplies the title background and text colour. Without
        // it, the built-in "title_background" is used and the default text colour is kept.
        final ShareUIElement titleConfig = ShareUIConfiguration.getInstance().getElementConfigByElementType(
                ShareUIPage.PAGE_INDEX_MENU_DIALOG, ShareUIElement.ELEMENT_TYPE_HEADER);
        if (titleConfig != null && titleConfig.getBackgroundDrawable() != null) {
            titleLayout.setBackgroundDrawable(titleConfig.getBackgroundDrawable());
        }
        else {
            titleLayout.setBackgroundDrawable(DrawableUtils.getDrawable(contextIn, "title_background"));
        }

        titleLayout.setId(ID_TITLELAYOUT);
        RelativeLayout.LayoutParams buttonimgparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonimgparam.addRule(RelativeLayout.ALIGN_LEFT);
        buttonimgparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Indents the title icon 12dp from the bar's left edge and centres it vertically.
        buttonimgparam.leftMargin = Utility.dip2px(contextIn, TITLE_ICON_LEFT_DP_MARGIN);

        // ////////////////////////////////////////////////////////////
        // ImageView
        // ////////////////////////////////////////////////////////////
        buttonimg = new ImageView(contextIn);

        // The menu dialog's button element supplies the title icon, with "tishi" as the fallback.
        final ShareUIElement titleIconConfig = ShareUIConfiguration.getInstance()
                .getElementConfigByElementType(ShareUIPage.PAGE_INDEX_MENU_DIALOG, ShareUIElement.ELEMENT_TYPE_BUTTON);
        if (titleIconConfig != null && titleIconConfig.getBackgroundDrawable() != null) {
            buttonimg.setImageDrawable(titleIconConfig.getBackgroundDrawable());
        }
        else {
            buttonimg.setImageDrawable(DrawableUtils.getDrawable(contextIn, "tishi"));
        }

        buttonimg.setId(ID_TITLEIMAGE);
        titleLayout.addView(buttonimg, buttonimgparam);

        // ////////////////////////////////////////////////////////////
        // textview
        // ////////////////////////////////////////////////////////////

        RelativeLayout.LayoutParams textviewParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The label sits to the right of the icon, found by its id, with a 10dp gap and vertical
        // centring.
        textviewParam.addRule(RelativeLayout.RIGHT_OF, ID_TITLEIMAGE);
        textviewParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textviewParam.leftMargin = Utility.dip2px(contextIn, TITLE_ICON_TEXT_DP_MARGIN);

        textview = new TextView(contextIn);
        textview.setText(DrawableUtils.getString(contextIn, "share_to"));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // A text colour of 0 counts as unset, so an element with colour 0 keeps the TextView's
        // default.
        if (titleConfig != null && titleConfig.getTextColor() != 0) {
            textview.setTextColor(titleConfig.getTextColor());
        }
        textview.setId(ID_TEXTVIEW);
        titleLayout.addView(textview, textviewParam);

        // The title bar is a fixed 46dp high, and the same 46dp is part of the overhead given to
        // the grid.
        RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                Utility.dip2px(contextIn, TITLE_DP_HEIGHT));
        titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayoutParam.addRule(RelativeLayout.ALIGN_LEFT);

        layout.addView(titleLayout, titleLayoutParam);

        // /////////////////////////////////////////////
        // gridview
        // /////////////////////////////////////////////
        int nOverheadHeight = Utility.dip2px(contextIn, TITLE_DP_HEIGHT)
                + Utility.dip2px(contextIn, CANCEL_BUTTON_DP_HEIGHT) + Utility.dip2px(contextIn, ICONS_DP_TOP_MARGIN)
                + Utility.dip2px(contextIn, ICONS_DP_BOTTOM_MARGIN) + Utility.dip2px(contextIn, CANCEL_BUTTON_DP_TOP_MARGIN)
                + Utility.dip2px(contextIn, CANCEL_BUTTON_DP_BOTTOM_MARGIN);
        // The overhead adds every fixed height outside the grid, converting each term separately:
        // title 46, cancel row 43, grid margins 14 and 16, cancel margins 6 and 13. That is 138dp
        // in all before pixel rounding.
        gridview = new WeiboGridView(contextIn, nOverheadHeight, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cell's tag is a String, and getTypeByDisplayName turns it back into the
                // platform type used below.
                String strShareType = Utility.getTypeByDisplayName((String)(v.getTag()));
                if (Utility.isBaiduPlatformSupport(strShareType)) {
                    startShare(contextIn, dcShareContent, IviewListener, strShareType);
                }
                else {
                    // This uses the socialShare argument directly, which is the same object stored
                    // in mSocialShare.
                    socialShare.sendShareContent(strShareType, dcShareContent, IviewListener);
                }

                // The popup closes at once, without the hide animation, on either path.
                dismiss();
            }
        });

        RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        gridParam.setMargins(0, 0, 0, 0);
        // The grid sits below the title by id, and the cancel row is later placed below the grid,
        // which gives the top-to-bottom order.
        gridParam.addRule(RelativeLayout.BELOW, ID_TITLELAYOUT);
        gridview.setLayoutParams(gridParam);
        gridview.setId(ID_GRIDVIEW);
        layout.addView(gridview);

        // /////////////////////////////////////////////
        // cancelLayout
        // /////////////////////////////////////////////

        cancelLayout = new RelativeLayout(contextIn);
        // An opaque light grey band behind the cancel button.
        cancelLayout.setBackgroundColor(Color.argb(255, 240, 240, 240));
        // LayoutParams(width, height)
        RelativeLayout.LayoutParams cancelLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                Utility.dip2px(contextIn, CANCEL_BUTTON_DP_HEIGHT));
        cancelLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // The margins inset the button inside the full-width row by 12dp left, 6dp top and 13dp
        // bottom; no right margin is set.
        cancelLayoutParam.leftMargin = Utility.dip2px(contextIn, CANCEL_BUTTON_DP_LEFT_MARGIN);
        cancelLayoutParam.topMargin = Utility.dip2px(contextIn, CANCEL_BUTTON_DP_TOP_MARGIN);
        cancelLayoutParam.bottomMargin = Utility.dip2px(contextIn, CANCEL_BUTTON_DP_BOTTOM_MARGIN);

        button_cancel = new Button(contextIn);
        button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(contextIn, "button_cancel"));
        button_cancel.setText(DrawableUtils.getString(contextIn, "cancel"));
        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cancelLayout.addView(button_cancel, cancelLayoutParam);
        // The popup itself handles this click, and onClick checks that the clicked view is the
        // cancel button.
        button_cancel.setOnClickListener(this);
        RelativeLayout.LayoutParams mainLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        mainLayoutParam.addRule(RelativeLayout.BELOW, ID_GRIDVIEW);
        layout.addView(cancelLayout, mainLayoutParam);
        // /////////////////////////////////////////////
        // setBackgroundDrawable
        // /////////////////////////////////////////////
        // 设置弹出窗体的背景和View
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(layout);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 启动动画
        layout.clearAnimation();
        // clearAnimation drops any animation still set on the view, so animShow starts from its
        // beginning: one full content height below, rising to rest.
        layout.startAnimation(animShow);
    }

    private void startShare(Activity activity, final ShareContent dcShareContent,
            final ShareListener IviewListener, String strShareType) {
        // With no network, an alert is shown and the listener is not told anything.
        if (!Utility.isNetworkConnected(activity)) {
            Utility.showAlert(activity, DrawableUtils.getString(activity, "tishi"),
                    DrawableUtils.getString(activity, "Error_No_Network_Support"));
            return;
        }

        // 判断access token是否过期
        tokenHelper = new AccessTokenHelper(activity);
        // Each call replaces tokenHelper, and startAuth reads its API key from this new instance.
        if (tokenHelper.isAccessTokenValid(strShareType)) {
            ShareDialog iviewShareDialog = new ShareDialog(mSocialShare);
            iviewShareDialog.startDialog(activity, dcShareContent, strShareType, IviewListener);
        }
        else {
            startAuth(activity, strShareType, dcShareContent, IviewListener);
        }
    }

    /**
     * 进行授权
     */
    private void startAuth(final Activity context, final String strShareType, final ShareContent dcContent,
            final ShareListener IviewListener) {
        // 注册回调
        ShareListener shareListener = new ShareListener() {

            // This listener acts only when auth completes; it ignores API results and errors.
            @Override
            public void onApiComplete(String jsonString) {
            }

            @Override
            public void onError(BaiduShareException e) {
            }

            @Override
            public void onAuthComplete(Bundle answer) {
                // After auth the whole check runs again, network first and then token. ShareDialog
                // opens if the token now checks out; otherwise auth is requested again.
                startShare(context, dcContent, IviewListener, strShareType);
            }
        };

        // The caller's listener goes to the AuthDialog constructor and shareListener goes with the
        // start call. The app key comes from mSocialShare, while the auth URL is built with
        // tokenHelper's API key.
        AuthDialog authDialog = new AuthDialog(mSocialShare.getApp_key(), IviewListener);
        String strAuthUrl = Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), strShareType);
        authDialog.startAuthDialog(context, strAuthUrl, strShareType, shareListener);
    }

    private void initAnim() {
        // 创建动画
        // 参数说明 fromXType fromXValue toXType toXValue fromYType fromYValue toYType toYValue
        // Type 有 ABSOLUTE、RELATIVE_TO_SELF、RELATIVE_TO_PARENT
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Show moves Y from 1.0 to 0.0 of the view's own height in 300 ms; hide moves it from 0.0
        // to 1.0 over the same 300 ms.
        animShow.setDuration(300);
        // 消失动画参数说明 同上
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animHide.setDuration(300);
    }

    public void finish() {
        // Each call sets a new listener, replacing any earlier one, so dismissal waits for the
        // slide-down to end.
        animHide.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
        });
        layout.clearAnimation();
        layout.startAnimation(animHide);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is given this listener; any other view that reached here would be
        // ignored.
        if (v.equals(button_cancel)) {
            finish();
        }
    }

}
