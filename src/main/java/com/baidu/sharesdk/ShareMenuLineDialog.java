/*
 * Shows a bottom tray popup with four stacked full-width share buttons above a cancel button; the
 * tray slides up when built and slides down before closing through cancel. Each share button
 * passes its own fixed share type string to startShareOrAuth. That method checks connectivity,
 * then opens the share dialog when a stored token for that type is valid, or the authorization
 * dialog otherwise. A share button closes the menu only when the network check passes. With no
 * connection the alert appears over the still-open menu, so the user can retry or cancel.
 */
package com.baidu.sharesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

/**
 * 分享菜单
 */
@SuppressLint("ViewConstructor")
public class ShareMenuLineDialog extends PopupWindow implements OnClickListener{
	
	/**
	 * Recreated on every startShareOrAuth call, so it only refers to the helper from the most
	 * recent tap.
	 */
	private AccessTokenHelper tokenHelper = null;

	/** 用于布局 */
	protected LinearLayout layout ;
	
	/** 用于布局 分享选项 的区域 */
	protected LinearLayout shareLayout;
	
	protected TextView textview;
	
	/**  "取消" 按鈕  */
	protected Button button_cancel;
	
	protected GridView gridview;
	
	protected ImageView buttonimg;
	
	protected ProgressDialog progress;
	
	private Animation animShow;
	private Animation animHide;
	
	/**
	 * Each share button gets its own anonymous click listener, so the class-level onClick never
	 * receives their clicks.
	 */
	private Button sinaWeibo_button;
	
	private Button qqWeibo_button;
	
	private Button kaixin_button;
	
	private Button qzone_button;
	
	public ShareMenuLineDialog () {
		
	}
	
	/**
	 * Builds four stacked share buttons inside shareLayout, with a cancel button below them, in a
	 * tray that slides up. The views are this menu's own, so finish() and onClick() act on it
	 * alone.
	 */
	public ShareMenuLineDialog(final Activity mContext,final ShareContent content,final ShareListener listener) {
		super(mContext);
		
		initAnim();
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "tray_background"));
        // Base margin unit, the value Utility.dip2px returns for 10: the first share button gets
        // two units of top margin and the others one, so the stack starts lower than the gaps
        // between buttons.
        final int dp_10 = Utility.dip2px(mContext, 10); 
        shareLayout = new LinearLayout(mContext);
        shareLayout.setOrientation(LinearLayout.VERTICAL);
		sinaWeibo_button = new Button(mContext);
        sinaWeibo_button.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams sinaButtonLp = new LinearLayout.LayoutParams(Utility.dip2px(mContext, 10),Utility.dip2px(mContext, 15));
		sinaWeibo_button.setLayoutParams(sinaButtonLp);
		sinaWeibo_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		sinaWeibo_button.setText(DrawableUtils.getString(mContext,"sinaweibo"));
		sinaWeibo_button.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "share_btn"));
		sinaWeibo_button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				startShareOrAuth (mContext,content,listener,"sinaweibo");
	   		}
		});
		LayoutParams layoutParamsButtonsina = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
		// 设定外边距
		layoutParamsButtonsina.setMargins(dp_10, dp_10*2, dp_10, 0);
        // 添加新浪微博按钮
		shareLayout.addView(sinaWeibo_button,layoutParamsButtonsina);
		qqWeibo_button = new Button(mContext);
		qqWeibo_button.setTextColor(Color.BLACK);
		qqWeibo_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		qqWeibo_button.setText(DrawableUtils.getString(mContext,"tencentweibo"));
		qqWeibo_button.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "share_btn"));
		qqWeibo_button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// The label key (tencentweibo) and the share type (qqweibo) are separate strings;
				// only the type reaches AccessTokenHelper and the authorization URL.
				startShareOrAuth (mContext,content,listener, "qqweibo");
	   		}
		});
        LayoutParams layoutParamsButtonqq = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
        layoutParamsButtonqq.setMargins(dp_10, dp_10, dp_10, 0);
        //添加腾讯微博按钮
		shareLayout.addView(qqWeibo_button,layoutParamsButtonqq);
		qzone_button = new Button(mContext);
		qzone_button.setTextColor(Color.BLACK);
		qzone_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		qzone_button.setText(DrawableUtils.getString(mContext,"qzone"));
		qzone_button.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "share_btn"));
		qzone_button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// QQ Zone is shared under type qqdenglu, the same string the grid menu uses for
				// its third cell.
				startShareOrAuth (mContext,content,listener, "qqdenglu");
	   		}
		});
		LayoutParams layoutParamsButtonqqTencent = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
        layoutParamsButtonqqTencent.setMargins(dp_10, dp_10, dp_10, 0);
        //添加qq空间按钮
		shareLayout.addView(qzone_button,layoutParamsButtonqqTencent);
		
		kaixin_button = new Button(mContext);
		kaixin_button.setTextColor(Color.BLACK);
		kaixin_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		kaixin_button.setText(DrawableUtils.getString(mContext,"kaixin"));
		kaixin_button.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "share_btn"));
		kaixin_button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				startShareOrAuth (mContext,content,listener, "kaixin");
	    
	   		}
		});
        LayoutParams layoutParamsButtonkaixin = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
        layoutParamsButtonkaixin.setMargins(dp_10, dp_10, dp_10, 0);
        //添加开心网按钮
		shareLayout.addView(kaixin_button,layoutParamsButtonkaixin);
		// shareLayout has one unit of side margin and its buttons one more, so each share button
		// sits two units in from the tray edges, while the cancel button sits one unit in; the
		// three-unit bottom margin separates the stack from cancel.
		LayoutParams layoutParamsShare = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
		layoutParamsShare.setMargins(dp_10, 0, dp_10, dp_10*3);
		layout.addView(shareLayout, layoutParamsShare);
		button_cancel = new Button(mContext);
		button_cancel.setTextColor(Color.WHITE);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button_cancel.setText(DrawableUtils.getString(mContext, "cancel"));
		button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "cancel_btn"));
		LayoutParams layoutParamsButtonCancel = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
		layoutParamsButtonCancel.setMargins(dp_10, 0, dp_10, dp_10*2);
        layout.addView(button_cancel,layoutParamsButtonCancel);
		button_cancel.setOnClickListener(this);
		
        // On older platform versions PopupWindow needs a non-null background to close on outside
        // touches and the back key; focusability below also lets it take key input.
        setBackgroundDrawable(new BitmapDrawable());
		setContentView (layout);
        setWidth (LayoutParams.FILL_PARENT);
        setHeight (LayoutParams.WRAP_CONTENT);
		setFocusable (true);
		// Clearing cancels any running animation so the slide-up starts fresh; the constructor
		// does not show the window, so the caller must display it.
		layout.clearAnimation();
        layout.startAnimation(animShow);
	}
	
	private void initAnim() {
		// Y moves from one full height of the tray below its place to 0 over 300 ms for the
		// slide-up, and animHide runs the same path in reverse.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animShow.setDuration(300);
		
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
        animHide.setDuration(300);
        
	}
	
	public void finish() {
		// The listener is replaced on each call, and dismiss is held back until the slide-down
		// ends so the tray visibly leaves first.
		animHide.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {				
				dismiss();
			}
		});
		layout.clearAnimation();
		layout.startAnimation(animHide);
	}
	
	/**
	 * Only the cancel button is handled: this menu's own.
	 */
	public void onClick (View v) {
		if(v.equals(button_cancel)) {
			finish();
		} 
	}

	private void startShareOrAuth (Activity activity,final ShareContent content,final ShareListener listener,String shareType) {
		
		// A failed check returns before the dismiss at the end, leaving this menu open under the
		// alert.
		if(!Utility.isNetworkConnected (activity)){
			Utility.showAlert (activity, 
					DrawableUtils.getString(activity, "tishi"), 
					DrawableUtils.getString(activity, "error_msg_10002"));
			return ;
		}
		
		tokenHelper = new AccessTokenHelper(activity);
        // A valid stored token skips authorization and opens ShareDialog; otherwise AuthDialog
        // receives an authorization URL built from the helper's API key and the share type, along
        // with content and listener.
        if(tokenHelper.isAccessTokenValid(shareType)){
    		final ShareDialog shareDialog = new ShareDialog();
    		shareDialog.startDialog(activity,content,shareType,listener);
        }else{
        	progress = new ProgressDialog(activity);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setMessage("Loading...");
			
			AuthDialog auth = new AuthDialog(listener,"2");
			auth.startAuthDialog(activity, Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(),shareType), content, shareType, listener);
        }
		// Closes the menu without the hide animation, right after the share or authorization
		// dialog has been started.
		dismiss();
	}
}
