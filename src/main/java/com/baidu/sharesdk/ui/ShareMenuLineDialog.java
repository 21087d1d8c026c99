/*
 * Shows a popup that slides up from the bottom of the screen. It lists one share button per
 * supported platform type and a cancel button below them. A click on a platform button goes to
 * startShare, which picks one of three paths by the type. For the tieba type it opens a web share
 * dialog. For types that Utility.isBaiduPlatformSupport accepts, it opens the share dialog if the
 * token is valid, and otherwise authorizes first and then retries through startAuth. Every other
 * type is handed to the shared BaiduSocialShare. The cancel button plays the hide animation and
 * dismisses the popup only when that animation ends.
 */
package com.baidu.sharesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
 * 类名称：ShareMenuLineDialog
 * 中文类名：分享菜单对话框，按支持的平台逐行列出分享按钮，并提供取消按钮
 */

@SuppressLint("ViewConstructor")
public class ShareMenuLineDialog extends PopupWindow implements
        View.OnClickListener {

    // 主布局
    protected LinearLayout layout;

    // 读取进度框
    protected ProgressDialog progress;

    // 提示文本
    protected TextView textview;

    // 布局线性布局
    protected LinearLayout shareLayout;

    protected GridView gridview;

    // 取消按钮
    protected Button button_cancel;

    protected ImageView buttonimg;

    /**
     * Slide-in animation, started at the end of the constructor, so initAnim must run before that
     * line.
     */
    private Animation animShow;

    /**
     * Slide-out animation used only by finish; the popup is dismissed when it ends.
     */
    private Animation animHide;

    // 间距,单位dp
    private int dp_21;

    // 间距,单位dp
    private int dp_4;

    /**
     * Height in pixels of every share button and of the cancel button.
     */
    private int dp_46;

    /**
     * Set by startShare in the token-checking branch and read by startAuth for the API key, so
     * startAuth depends on startShare having run that branch first.
     */
    private AccessTokenHelper tokenHelper;

    /**
     * Supplies the app key for links and authorization, and receives the share directly for
     * platform types with no token handling.
     */
    private BaiduSocialShare mSocialShare;

    /**
     * 构造函数，用于创建一个本类实例
     *
     * @param context  上下文Context实例
     * @param content  分享内容对象
     * @param listener 分享接口实例，监听分享事件的回掉通知
     */
    public ShareMenuLineDialog(BaiduSocialShare socialShare, final Activity context,
                               final ShareContent content, final ShareListener listener) {
        super(context);
        this.mSocialShare = socialShare;

        initAnim();
        // Wrapping the whole layout in a ScrollView keeps every button reachable when the list is
        // taller than the screen.
        ScrollView view = new ScrollView(context);
        // 定义主布局
        layout = new LinearLayout(context);

        layout.setOrientation(LinearLayout.VERTICAL);

        // 设置背景
        layout.setBackgroundDrawable(DrawableUtils.getDrawable(context,
                "tray_background"));

        // Pixel sizes are computed here, before the share buttons are built, because
        // addButtonBytype reads dp_21, dp_4 and dp_46.
        dp_21 = Utility.dip2px(context, 21);
        // Wherever it is doubled below, the gap is 8dp.
        dp_4 = Utility.dip2px(context, 4);
        dp_46 = Utility.dip2px(context, 46);

        // 创建按钮
        shareLayout = new LinearLayout(context);
        shareLayout.setOrientation(LinearLayout.VERTICAL);

        //创建分享的按钮
        for (String shareType : Utility.getSupportPlatforms()) {
            addButtonBytype(context, content, listener, shareType);
        }
        LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This 8dp gap under the share list separates the last share button from the cancel
        // button.
        shareParams.setMargins(0, 0, 0, dp_4 * 2);
        layout.addView(shareLayout, shareParams);

        //创建取消按钮
        button_cancel = new Button(context);
        button_cancel.setTextColor(Color.WHITE);
        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        button_cancel.setText(DrawableUtils.getString(context, "cancel"));
        addCancelButtonBackground(context, button_cancel);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dp_46);
        // The 21dp side margins match those of the share buttons, so all buttons line up in one
        // column.
        cancelParams.setMargins(dp_21, 0, dp_21, dp_4 * 2);
        layout.addView(button_cancel, cancelParams);
        button_cancel.setOnClickListener(this);
        // 设置背景为透明
        setBackgroundDrawable(new BitmapDrawable());

        // 物件添加到主布局中
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.addView(layout, viewParams);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events such as Back, not only touches.
        this.setFocusable(true);
        // 显示动画
        layout.clearAnimation();
        layout.startAnimation(animShow);
    }

    private void addButtonBytype(final Activity context, final ShareContent content,
                                 final ShareListener listener, final String shareType) {
        // 创建平台对应的按钮
        Button button = new Button(context);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        // Types with the weixin_ prefix look up the string key "<type>_fullname"; for example, a
        // type "weixin_x" reads "weixin_x_fullname". Every other type uses the type itself as its
        // string key.
        if (shareType.startsWith("weixin_")) {
            button.setText(DrawableUtils.getString(context, shareType + "_fullname"));
        } else {
            button.setText(DrawableUtils.getString(context, shareType));
        }
        addShareButtonBackgroud(context, button);

        // The anonymous listener captures context, content, listener and shareType, so each button
        // re-enters startShare with its own platform type.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startShare(context, content, listener, shareType);
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dp_46);
        // Each button gets only a 4dp top margin, which spaces the stacked buttons; the space
        // under the last button comes from the list's own bottom margin.
        params.setMargins(dp_21, dp_4, dp_21, 0);
        shareLayout.addView(button, params);

    }

    private void addShareButtonBackgroud(Activity context, Button button) {
        //apply the background
        Drawable drawableNormal = DrawableUtils.getDrawable(context,
                "share_btn");
        Drawable drawableClick = DrawableUtils.getDrawable(context,
                "share_btn_click");

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, and a pressed button is also
        // enabled, so the pressed state must be added before the enabled one or the click image
        // would never show.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableClick);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);

        button.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Works like addShareButtonBackgroud, but uses the cancel_btn image for the normal state while
     * keeping the same pressed image.
     */
    private void addCancelButtonBackground(Activity context, Button button) {
        //apply the background
        Drawable drawableNormal = DrawableUtils.getDrawable(context,
                "cancel_btn");
        Drawable drawableClick = DrawableUtils.getDrawable(context,
                "share_btn_click");

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableClick);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);

        button.setBackgroundDrawable(stateListDrawable);
    }

    private void startShare(Activity context, ShareContent content, ShareListener listener, String shareType) {
        // The network check comes first and ends the call with only an alert, so the ShareListener
        // gets no callback when offline.
        if (!Utility.isNetworkConnected(context)) {
            Utility.showAlert(context, DrawableUtils.getString(context, "tishi"),
                    DrawableUtils.getString(context, "Error_No_Network_Support"));
            return;
        }

        if (shareType.equals("tieba")) {
            // The tieba parameters are title (ti), text (tx), back link (url) and image (imgurl).
            // They are URL-encoded into the query string of the share page opened in a web dialog.
            Bundle data = new Bundle();
            data.putString("ti", content.getTitle());// 标题
            data.putString("tx", content.getContent());// 内容
            data.putString("url", Utility.getBackUrl(context, content.getUrl(), mSocialShare.getApp_key()));// 原文链接
            data.putString("imgurl", content.getImageUrl());// 图片地址
            String query = "http://tieba.baidu.com/mo/q/openshare" + "?" + Utility.encodeUrl(data);
            new TiebaShareDialog().startTiebaDialog(context, query);
        } else if (Utility.isBaiduPlatformSupport(shareType)) {
            tokenHelper = new AccessTokenHelper(context);
            // With a valid stored token the share dialog opens at once; otherwise authorization
            // runs first.
            if (tokenHelper.isAccessTokenValid(shareType)) {
                new ShareDialog(mSocialShare).startDialog(context, content, shareType, listener);
            } else {
                progress = new ProgressDialog(context);
                progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progress.setMessage("Loading...");
                // When authorization completes, startShare runs again with the same arguments and
                // repeats both the network check and the token check.
                startAuth(context, shareType, content, listener);
            }
        } else {
            // Platform types with no token handling here are delegated entirely to the shared
            // social-share object.
            mSocialShare.sendShareContent(shareType, content, listener);
        }
    }

    private void startAuth(final Activity context, final String shareType, final ShareContent content,
                           final ShareListener listener) {
        progress = new ProgressDialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setMessage("Loading...");
        // The caller's listener goes to AuthDialog itself, while the inner listener below only
        // chains back into startShare after authorization completes.
        AuthDialog authDialog = new AuthDialog(mSocialShare.getApp_key(), listener);
        // The authorization URL is built from the API key of the tokenHelper that startShare
        // created just before.
        String url = Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), shareType);
        authDialog.startAuthDialog(context, url, shareType, new ShareListener() {

            @Override
            public void onAuthComplete(Bundle values) {
                startShare(context, content, listener, shareType);
            }

            @Override
            public void onApiComplete(String response) {

            }

            @Override
            public void onError(BaiduShareException e) {

            }

        });
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // 定义动画1
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        // 300 ms slide; the Y offset goes from 1.0 to 0.0 of the layout's own height, so it rises
        // from one full height below into place.
        animShow.setDuration(300);
        // 定义动画2
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        // Mirror of the show animation: the Y offset goes from 0.0 to 1.0 of its own height in 300
        // ms, moving the layout down out of view.
        animHide.setDuration(300);
    }

    /*
    * 对话框销毁动画
    */
    public void finish() {
        // Setting the listener on each call replaces any earlier one, and the popup stays visible
        // until the slide-out ends.
        animHide.setAnimationListener(new Animation.AnimationListener() {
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
        // Only the cancel button uses this listener; each share button has its own anonymous
        // listener.
        if (v.equals(button_cancel)) {
            finish();
        }
    }
}
