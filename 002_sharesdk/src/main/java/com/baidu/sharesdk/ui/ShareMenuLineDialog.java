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
 * 多选项平台-Line菜单窗口定义
 * 
 */
@SuppressLint("ViewConstructor") 
public class ShareMenuLineDialog extends PopupWindow implements View.OnClickListener {

	private Animation animShow, animHide;
	protected GridView gridview;
	protected Button button_cancel;
	protected LinearLayout layout;
	protected LinearLayout shareLayout;
	private BaiduSocialShare mSocialShare = null;
	private AccessTokenHelper tokenHelper;
	protected ProgressDialog progress;
	protected  ImageView buttonimg;
	protected  TextView textview;
	
	private int dp_21;
	private int dp_7;
	private int dp_46;

	/**
	 * Builds a scrollable vertical list with one full-width button per supported platform,
	 * followed by a cancel button.
	 */
	public ShareMenuLineDialog(BaiduSocialShare socialShare, final Activity context, final ShareContent shareContent,
			final ShareListener msl) {
		super(context);
		mSocialShare = socialShare;
		initAnim();
		
		// The scroll view lets a long platform list fit on small screens.
		ScrollView scrollview = new ScrollView(context);
		
		// 创建menu窗口内部布局
		layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(DrawableUtils.getDrawable(context, "tray_background"));
		// These must be set before the button loop, because addButtonBytype reads them for its
		// margins.
		dp_21 = Utility.dip2px(context, 21);
		dp_7 = Utility.dip2px(context, 4);
		dp_46 = Utility.dip2px(context, 46);

		// 添加分享按钮布局
		shareLayout = new LinearLayout(context);
		shareLayout.setOrientation(LinearLayout.VERTICAL);
		// Buttons follow the order of getSupportPlatforms. An empty list leaves only the cancel
		// button.
		for (String type : Utility.getSupportPlatforms()) {
			addButtonBytype(context, shareContent, msl, type);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin is twice dp_7, separating the list from the cancel button.
		params.setMargins(0, 0, 0, dp_7 * 2);
		layout.addView(shareLayout, params);// 初始化分享布局


		// 取消按钮布局
		button_cancel = new Button(context);
		button_cancel.setTextColor(Color.WHITE);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button_cancel.setText(DrawableUtils.getString(context, "cancel"));
		addCancelButtonBackground(context, button_cancel);
		
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_46);
		params5.setMargins(dp_21, 0, dp_21, dp_7 * 2);
		layout.addView(button_cancel, params5);
		button_cancel.setOnClickListener(this);
		// A non-null background lets the popup close on an outside touch or the back key.
		setBackgroundDrawable(new BitmapDrawable());

		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The animations are applied to layout, not to the scroll view that wraps it.
		scrollview.addView(layout, params10);
		setContentView(scrollview);
		
		// 设置窗体布局
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		layout.clearAnimation();
		layout.startAnimation(animShow);
	}
	
	/**
	 * Adds one button for a platform type; clicking it starts the share for that type.
	 */
	private void addButtonBytype(final Activity context, final ShareContent shareContent, final ShareListener msl, final String type) {
		
		Button button = new Button(context);
		button.setTextColor(Color.BLACK);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		
		// A type starting with "weixin_" uses the string key type + "_fullname". Any other type
		// uses the type itself as the key.
		if (type.startsWith("weixin_")) {
			button.setText(DrawableUtils.getString(context, type + "_fullname"));
		} else {
			button.setText(DrawableUtils.getString(context, type));	
		}

		addShareButtonBackgroud(context, button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShare(context, shareContent, msl, type);
			}
		});
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_46);
		// Each button gets dp_7 above it and dp_21 on both sides.
		params.setMargins(dp_21, dp_7, dp_21, 0);
		shareLayout.addView(button, params);
	}
	
	/**
	 * Pressed is added before enabled because the first matching state wins.
	 */
	private void addShareButtonBackgroud(Activity context, Button button) {
		Drawable norDrawable = DrawableUtils.getDrawable(context, "share_btn");
		Drawable selDrawable = DrawableUtils.getDrawable(context, "share_btn_click");
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selDrawable);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
		button.setBackgroundDrawable(stateDrawable);
	}
	
	private void addCancelButtonBackground(Activity context, Button button) {
		Drawable norDrawable = DrawableUtils.getDrawable(context, "cancel_btn");
		Drawable selDrawable = DrawableUtils.getDrawable(context, "share_btn_click");
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selDrawable);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
		button.setBackgroundDrawable(stateDrawable);	
	}
	
	/**
	 * Checks run in order: network first; then types Baidu does not support go straight to
	 * sendShareContent with no token check; only Baidu types reach the token and auth flow.
	 */
	private void startShare(final Activity context, final ShareContent shareContent, 
			final ShareListener msl, final String type) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showAlert(context, DrawableUtils.getString(context, "tishi"),
					DrawableUtils.getString(context, "Error_No_Network_Support"));
		} else if (!Utility.isBaiduPlatformSupport(type)) {
			mSocialShare.sendShareContent(type, shareContent, msl);
		} else {
			// Kept in a field because startAuth reads the api key from it.
			tokenHelper = new AccessTokenHelper(context);
			if (tokenHelper.isAccessTokenValid(type)) {
				ShareDialog shareDialog = new ShareDialog(this.mSocialShare);
				shareDialog.startDialog(context, shareContent, type, msl);
			} else {
				progress = new ProgressDialog(context);
				progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				String loadingMessage = "Loading...";
				progress.setMessage(loadingMessage);
				startAuth(context, type, shareContent,msl);
			}
		} 
	}
	
	/**
	 * Relies on tokenHelper having been set by startShare. Once auth completes, startShare runs
	 * again so the token is checked anew; auth errors are ignored here.
	 */
	private void startAuth(final Activity context, final String type, final ShareContent shareContent, final ShareListener msl) {
		progress = new ProgressDialog(context);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String loadingMessage = "Loading...";
		progress.setMessage(loadingMessage); 
		
		String url = Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), type);
		AuthDialog authDialog = new AuthDialog(this.mSocialShare.getApp_key(), msl);
		authDialog.startAuthDialog(context, url, type, new ShareListener() {
			public void onApiComplete(String response) {
			}
			
			public void onAuthComplete(Bundle values) {
				startShare(context, shareContent, msl, type);
			}
			
			public void onError(BaiduShareException e) {
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {
		// Slides in from one full height below over 300 ms; animHide reverses the motion.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);

		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300);
	}

	/**
	 * 关闭菜单窗口
	 */
	public void finish() {
		// dismiss waits until the slide-out ends so it stays visible.
		animHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				dismiss(); // 当Anim完全结束后退出.
			}
		});
		layout.clearAnimation();
		layout.startAnimation(animHide);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(button_cancel)) {
			finish();
		}
	}
}
