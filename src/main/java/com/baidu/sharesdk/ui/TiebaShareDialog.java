/*
 * Shows a full-screen dialog that holds a web view for sharing to tieba. startTiebaDialog shows
 * the dialog with a progress indicator right away. It then posts setupAuthDialog 100 ms later on a
 * Handler. That method clears session cookies, builds a title bar with a cancel button and a
 * title, and loads the URL in a web view. Each page start and finish turns the progress on and
 * off. When the dialog stops, TiebaDialog stops loading and removes the pending setup callback, so
 * closing within the delay keeps the UI from being built.
 */
package com.baidu.sharesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.BaiduCommonProgressDialog;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

/**
 * 类名称：TiebaShareDialog
 * 中文类名：贴吧分享对话框，其中提供一个浏览器窗口，供贴吧分享使用
 */
@SuppressLint("SetJavaScriptEnabled")
public class TiebaShareDialog implements View.OnClickListener {

    /** ID_TITLELAYOUT 标题VIEW的ID*/
    private static final int ID_TITLELAYOUT = 1;

    /** ID_CANCELIMAGE 关闭按钮VIEW的ID*/
    private static final int ID_CANCELIMAGE = 2;

    /** 按钮的高度（dp） */
    private static final int BUTTON_DP_HEIGHT = 32;

    /** 按钮的宽度（dp） */
    private static final int BUTTON_DP_WIDTH = 61;

    /** 标题的高度（dp） **/
    private static final int TITLEBAR_HEIGHT = 47;

    /**
     * Delay in milliseconds between showing the progress dialog and building the web UI.
     */
    private static final int INTERVAL_TO_SETUPUI = 100;

    protected LinearLayout layout;
    protected LinearLayout webLayout;
    private ScrollView scrView;
    protected RelativeLayout titleLayout;
    protected TextView textview;
    protected Button cancelimg;
    protected WebView mWebView;

    /** 动画View */
    private Animation animShow;

    protected ShareListener mListener;

    /**
     * Created in the constructor with the no-argument Handler, which binds to the current thread's
     * Looper, so the object must be constructed on a thread that has one, such as the UI thread.
     */
    private Handler mHandler = null;

    /**
     * Kept as a field so TiebaDialog.onStop can remove it if the dialog stops before it runs.
     */
    private Runnable mSetupListener = null;

    protected Button cancelView = null;

    protected AccessTokenHelper tokenHelper = null;

    /**
     * Shared by the setup code, the web view client, the cancel click and onStop; it is null until
     * startTiebaDialog runs.
     */
    protected BaiduCommonProgressDialog tiebaDialog;

    /**
     * Constructor
     */
    public TiebaShareDialog() {
        mHandler = new Handler();
    }

    public void startTiebaDialog(Activity mContext, String url) {
        tiebaDialog = new TiebaDialog(mContext, android.R.style.Theme_Light_NoTitleBar);
        tiebaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tiebaDialog.show();
        // Progress shows during the setup delay, before any content view is set.
        tiebaDialog.startShowingProgress();

        //初始化对话框UI界面
        mSetupListener = new Runnable() {
            @Override
            public void run() {
                setupAuthDialog(mContext, url);
            }
        };
        //延迟指定的时间再进行Ui界面的显示
        mHandler.postDelayed(mSetupListener, INTERVAL_TO_SETUPUI);
    }

    /**
     * CookieSyncManager.createInstance must be called before getInstance. Only session cookies are
     * removed; persistent cookies stay, and sync writes the change out.
     */
    private void cleanCookies(Activity mContext) {
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void setupAuthDialog (Activity mContext, String url) {
        //清除会话Cookie
        cleanCookies(mContext);
        tokenHelper = new AccessTokenHelper(mContext);

        // 生成整体布局
        layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        scrView = new ScrollView(mContext);

        // 定义标题布局
        titleLayout = new RelativeLayout(mContext);
        titleLayout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext,
                "title_background"));
        titleLayout.setId(ID_TITLELAYOUT);

        RelativeLayout.LayoutParams titlebtnparams = new RelativeLayout.LayoutParams(
                Utility.dip2px(mContext, BUTTON_DP_WIDTH),
                Utility.dip2px(mContext, BUTTON_DP_HEIGHT));
        titlebtnparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        // Unlike the button size, these margins are raw pixels (20 left, 10 top) and are not
        // converted from dp.
        titlebtnparams.leftMargin = 20;
        titlebtnparams.topMargin = 10;

        cancelimg = new Button(mContext);
        cancelimg.setId(ID_CANCELIMAGE);
        // A configured button background takes priority; the built-in button_background is used
        // when there is no config or it has no drawable.
        ShareUIElement cancelBtnConfig = ShareUIConfiguration.getInstance()
                .getElementConfigByElementType(ShareUIPage.PAGE_INDEX_AUTH_DIALOG, ShareUIElement.ELEMENT_TYPE_BUTTON);
        if (cancelBtnConfig != null && cancelBtnConfig.getBackgroundDrawable() != null) {
            cancelimg.setBackgroundDrawable(cancelBtnConfig.getBackgroundDrawable());
        } else {
            cancelimg.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "button_background"));
        }
        cancelimg.setText(DrawableUtils.getString(mContext, "cancel"));
        cancelimg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleLayout.addView(cancelimg, titlebtnparams);
        cancelimg.setOnClickListener(this);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        textview = new TextView(mContext);
        textview.setText(DrawableUtils.getString(mContext, "tieba_share"));
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        ShareUIElement titleTextConfig = ShareUIConfiguration.getInstance()
                .getElementConfigByElementType(ShareUIPage.PAGE_INDEX_AUTH_DIALOG, ShareUIElement.ELEMENT_TYPE_HEADER);
        // A text color of 0 is treated as unset, so the default text color stays in that case.
        if (titleTextConfig != null
                && titleTextConfig.getTextColor() != 0) {
            textview.setTextColor(titleTextConfig.getTextColor());
        }
        if (titleTextConfig != null
                && titleTextConfig.getBackgroundDrawable() != null) {
            // A configured background replaces the title_background drawable that was set when the
            // title layout was created.
            titleLayout.setBackgroundDrawable(titleTextConfig.getBackgroundDrawable());
        }
        titleLayout.addView (textview, titleParams);

        //设置标题布局
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.dip2px(mContext, TITLEBAR_HEIGHT));
        titleLayout.setLayoutParams(layoutParams);

        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation, redirects included, turns the progress indicator back on until
                // its page finishes.
                tiebaDialog.startShowingProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tiebaDialog.stopShowingProgress();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Calling cancel stops the page load when there is a certificate error; nothing is
                // shown to the user here.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.loadUrl(url);
        mWebView.requestFocus();
        LinearLayout.LayoutParams weblayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        weblayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mWebView.setLayoutParams(weblayoutParams);

        webLayout = new LinearLayout(mContext);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        webLayout.addView(mWebView);

        // The web content sits inside a ScrollView below the title bar, in a vertical layout.
        scrView.addView(webLayout);

        layout.addView(titleLayout);
        layout.addView(scrView);

        initAnim();

        // Setting the content view replaces the bare progress dialog with the title bar and web
        // view built above.
        tiebaDialog.setContentView(layout);
        //开始显示动画
        layout.clearAnimation();
        layout.startAnimation(animShow);
        tiebaDialog.show();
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
        animShow.setDuration(300);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(cancelimg)){
            // Dismissing stops the dialog, which runs TiebaDialog.onStop.
            tiebaDialog.dismiss();
        }
    }

    /**
     * Binds the dialog's lifecycle to this object's state by reading mWebView, mHandler and
     * mSetupListener from the enclosing instance.
     */
    private class TiebaDialog extends BaiduCommonProgressDialog {

        public TiebaDialog(Context context) {
            super(context);
        }

        public TiebaDialog (Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onStop() {
            // mWebView is still null if the dialog stops before the delayed setup has run.
            if (null != mWebView) {
                mWebView.stopLoading();
            }

            if (null != mSetupListener) {
                // Removing the pending callback keeps setupAuthDialog from building UI for a
                // dialog that is already stopped.
                mHandler.removeCallbacks(mSetupListener);
            }

            super.onStop();
        }
    }

}
