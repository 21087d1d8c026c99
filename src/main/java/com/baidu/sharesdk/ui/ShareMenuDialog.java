/*
 * Shows a popup that slides up from the bottom with a grid of share platforms and a cancel button.
 * Tapping a grid cell turns its position into a platform type with Utility.getTypeByPos. Types
 * that Utility.isBaiduPlatformSupport accepts go through startShare, which checks the network and
 * the stored access token. It then either opens a ShareDialog or runs startAuth, which calls
 * startShare again once authorization completes. Other types go straight to
 * BaiduSocialShare.sendShareContent, and the popup is dismissed after any item click.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 多选项平台菜单窗口定义
 * 
 */
@SuppressLint("ViewConstructor") 
public class ShareMenuDialog extends PopupWindow implements View.OnClickListener {

	/**
	 * Built by initAnim, which the constructor calls first because it starts animShow on the
	 * layout before returning.
	 */
	private Animation animShow, animHide;
	protected LinearLayout layout;
	protected GridView gridview;
	protected Button button_cancel;
	/**
	 * Fixed id given to the grid view when it is added to the layout.
	 */
	private static final int ID_GRIDVIEW = 4;
	
	private BaiduSocialShare mSocialShare = null;

	/**
	 * Created anew by startShare whenever the network is up; startAuth reads its API key, so
	 * startAuth depends on startShare having set it.
	 */
	private AccessTokenHelper tokenHelper;
	/**
	 * Rebuilt on each authorization attempt with a title-less window and a fixed "Loading..."
	 * message.
	 */
	protected ProgressDialog progress;
	protected  ImageView buttonimg;
	protected  TextView textview;

	public ShareMenuDialog(BaiduSocialShare socialShare, Activity context, final ShareContent shareContent,
			final ShareListener listener) {
		super(context);
		mSocialShare = socialShare;
		initAnim();
		// 创建menu窗口内部布局
		layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(DrawableUtils.getDrawable(context, "tray_background"));
		// The dp sizes are converted to pixels once, so the margins, the 46 dp button height and
		// the 74 dp column width scale with screen density.
		int dp_5 = Utility.dip2px(context, 5);
		int dp_10 = Utility.dip2px(context, 10);
		int dp_46 = Utility.dip2px(context, 46);
		int dp_74 = Utility.dip2px(context, 74);

		// 第一个元素布局
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gridParams.setMargins(0, dp_5, 0, 0);	

		// 添加gridview布局
		gridview = new GridView(context);
		// With AUTO_FIT columns and STRETCH_SPACING_UNIFORM, the grid fits as many 74 dp columns
		// as the width allows and spreads the leftover width into the gaps.
		gridview.setColumnWidth(dp_74);	
		gridview.setGravity(Gravity.CENTER);
		gridview.setHorizontalSpacing(dp_10);
		gridview.setVerticalSpacing(dp_10);
		gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setId(ID_GRIDVIEW);
		layout.addView(gridview, gridParams);

		// 取消按钮布局
		button_cancel = new Button(context);
		button_cancel.setTextColor(Color.WHITE);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button_cancel.setText(DrawableUtils.getString(context, "cancel"));
		button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(context, "cancel_btn"));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_46);
		// Side margins are 20 dp (twice dp_10), with 5 dp above and 10 dp below.
		cancelParams.setMargins(dp_10 * 2, dp_5, dp_10*2, dp_10);
		
		layout.addView(button_cancel, cancelParams);
		button_cancel.setOnClickListener(this);

		// Replaces the plain background set just above with one that changes when pressed.
		addCancelButtonBackground(context, button_cancel);

		// A focusable PopupWindow needs a non-null background to close on outside touches and the
		// back key, so an empty BitmapDrawable is enough here.
		setBackgroundDrawable(new BitmapDrawable());

		setContentView(layout);
		// 设置窗体布局
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		layout.clearAnimation();
		// Any pending animation is cleared first, so the slide-in always starts from one full
		// height below.
		layout.startAnimation(animShow);

		// 绑定事件
		gridview.setAdapter(new MenuImageAdapter(context));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position picks both the platform and whether it goes through this
				// class's token and auth flow or straight to sendShareContent.
				String type = Utility.getTypeByPos(position);
				
				if (Utility.isBaiduPlatformSupport(type)) {
					startShare(context, shareContent, listener, type);	
				} else {
					socialShare.sendShareContent(type, shareContent, listener);
				}
				
				// Closes at once and skips the slide-out animation that finish plays.
				dismiss();
			}
		});
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so pressed must come before
	 * enabled; otherwise an enabled button being pressed would still show the normal image.
	 */
	private void addCancelButtonBackground(Activity context, Button button) {
		Drawable norDrawable = DrawableUtils.getDrawable(context, "cancel_btn");
		Drawable selDrawable = DrawableUtils.getDrawable(context, "share_btn_click");
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selDrawable);
		stateDrawable.addState(new int[]{android.R.attr.state_enabled}, norDrawable);
		button.setBackgroundDrawable(stateDrawable);	
	}
	
	/**
	 * With no network it only shows an alert. With a network it checks the token for this type: a
	 * valid token opens ShareDialog with the content, and an invalid one goes to startAuth, whose
	 * callback returns here so the token is checked again.
	 */
	private void startShare(Activity context, final ShareContent shareContent, 
			final ShareListener listener, final String type) {
		if (!Utility.isNetworkConnected(context)) {
			Utility.showAlert(context, DrawableUtils.getString(context, "tishi"),
					DrawableUtils.getString(context, "Error_No_Network_Support"));
		} else {
			tokenHelper = new AccessTokenHelper(context);
			if (tokenHelper.isAccessTokenValid(type)) {
				ShareDialog shareDialog = new ShareDialog(this.mSocialShare);
				shareDialog.startDialog(context, shareContent, type, listener);
			} else {
				progress = new ProgressDialog(context);
				progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
				String loadingMessage = "Loading...";
				progress.setMessage(loadingMessage);
				startAuth(context, type, shareContent,listener);
			}
		} 
	}
	
	/**
	 * Builds the auth URL from the helper's API key and the platform type, then opens AuthDialog.
	 * The caller's listener goes to AuthDialog's constructor, while the inline listener only acts
	 * on onAuthComplete, by restarting startShare.
	 */
	private void startAuth(final Activity context, final String type, final ShareContent shareContent, final ShareListener listener) {
		progress = new ProgressDialog(context);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String loadingMessage = "Loading...";
		progress.setMessage(loadingMessage);
		
		String url = Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(), type);
		AuthDialog authDialog = new AuthDialog(this.mSocialShare.getApp_key(), listener);
		authDialog.startAuthDialog(context, url, type, new ShareListener() {
			public void onApiComplete(String response) {
			}
			
			public void onAuthComplete(Bundle values) {
				startShare(context, shareContent, listener, type);
			}
			
			public void onError(BaiduShareException e) {
			}
		});
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {
		// The slide-in moves Y from 1.0 to 0.0 of the view's own height, so the layout starts
		// fully below its place and rises into it over 300 ms.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animShow.setDuration(300);

		// The slide-out is the reverse, from 0.0 to 1.0 of its own height, also over 300 ms.
		animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animHide.setDuration(300);
	}

	/**
	 * 关闭菜单窗口
	 */
	public void finish() {
		// The listener is set again on each call, replacing the earlier one. dismiss runs only in
		// onAnimationEnd, so the popup stays on screen until the slide-out ends.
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
		// Only the cancel button is registered with this listener, and this check keeps any other
		// view from closing the menu.
		if (v.equals(button_cancel)) {
			finish();
		}
	}
}
