/*
 * Shows a bottom tray popup with a three-column grid of share targets above a cancel button; the
 * tray slides up when built and slides down before closing. Tapping a grid cell maps its position
 * to a share type string and passes it to startShareOrAuth. That method checks connectivity, then
 * opens the share dialog straight away when a stored token for that type is valid, or starts the
 * authorization dialog otherwise. A grid tap dismisses the menu at once, while cancel goes through
 * onClick and finish and dismisses only after the hide animation ends.
 */
package com.baidu.sharesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

/**
 * 分享菜单
 */
@SuppressLint("ViewConstructor")
public class ShareMenuDialog extends PopupWindow implements OnClickListener{
	
	/**
	 * Recreated on each startShareOrAuth call, so it only holds the helper for the latest share
	 * attempt.
	 */
	private AccessTokenHelper tokenHelper = null;
	
	/** 用于布局 */
	protected LinearLayout layout ;
	
	protected TextView textview;
	
	/**  "取消" 按鈕  */
	protected Button button_cancel;
	
	protected GridView gridview;
	
	protected ImageView buttonimg;
	
	protected ProgressDialog progress;
	
	private Animation animShow;
	private Animation animHide;
	
	/**
	 * Fixed view id that the constructor assigns to the grid.
	 */
	private static final int ID_GRIDVIEW = 4;
	
	public ShareMenuDialog () {
		
	}
	
	/**
	 * Builds a vertical tray with the share grid above a cancel button and slides it up into view.
	 * The views are this menu's own, so finish() and onClick() act on it alone.
	 */
	public ShareMenuDialog(Activity mContext,final ShareContent content,final ShareListener listener) {
		super(mContext);
		
		initAnim();
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "tray_background"));
        // Base spacing unit, the value Utility.dip2px returns for 10: the grid's top margin is one
        // unit, and the cancel button gets one unit on each side and two at the bottom.
        final int dp_10 = Utility.dip2px(mContext, 10); 
        RelativeLayout.LayoutParams gridviewlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        gridviewlp.setMargins(0, dp_10, 0, 0);
        gridview = new GridView(mContext);
        // GridView takes column width and spacings in pixels, so unlike the margins they do not
        // scale with screen density.
        gridview.setColumnWidth(90);
        gridview.setGravity(Gravity.CENTER);
        gridview.setHorizontalSpacing(10);
        gridview.setVerticalSpacing(15);
        gridview.setNumColumns(3);
        gridview.setId(ID_GRIDVIEW);
        layout.addView(gridview, gridviewlp);
        
		button_cancel = new Button(mContext);
		button_cancel.setTextColor(Color.WHITE);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button_cancel.setText(DrawableUtils.getString(mContext, "cancel"));
		button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "cancel_btn"));
		LayoutParams layoutParamsButtonCancel = new LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.WRAP_CONTENT);
		layoutParamsButtonCancel.setMargins(dp_10, 0, dp_10, dp_10*2);
        layout.addView(button_cancel,layoutParamsButtonCancel);
		button_cancel.setOnClickListener(this);
		
        // On older platform versions, PopupWindow needs a non-null background to close on outside
        // touches and the back key; setFocusable(true) below also lets the popup take key input.
        setBackgroundDrawable(new BitmapDrawable());
		setContentView (layout);
        setWidth (LayoutParams.FILL_PARENT);
        setHeight (LayoutParams.WRAP_CONTENT);
		setFocusable (true);
		// Clearing first cancels any running animation so animShow plays from its start; the
		// constructor never shows the window, so the caller must display it.
		layout.clearAnimation();
        layout.startAnimation(animShow);
		
        gridview.setAdapter(new MenuImageAdapter(mContext));
        gridview.setOnItemClickListener(new OnItemClickListener() {
        	
        	@SuppressLint("SetJavaScriptEnabled")
			@Override
        	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		// Positions must match the item order MenuImageAdapter supplies; any position past
        		// 3 starts nothing and only closes the menu.
        		if(position==0){// 新浪
        			startShareOrAuth (mContext,content,listener, "sinaweibo");
        		}else if(position==1){// 腾讯微博
        			startShareOrAuth (mContext,content,listener, "qqweibo");
				}else if(position==2){// qq空间
					startShareOrAuth (mContext,content,listener, "qqdenglu");
				}else if(position==3){// 开心网
					startShareOrAuth (mContext,content,listener, "kaixin");
				}
        		// Runs after every tap, even when startShareOrAuth returned early with the
        		// no-network alert, and closes without the hide animation.
        		dismiss();
        	}
        	});
	}
	
	private void startShareOrAuth (Activity activity,final ShareContent content,final ShareListener listener,String shareType) {
		
		// With no connection only an alert is shown; no token helper or dialog is created.
		if(!Utility.isNetworkConnected (activity)){
			Utility.showAlert (activity, 
					DrawableUtils.getString(activity, "tishi"), 
					DrawableUtils.getString(activity, "error_msg_10002"));
			return ;
		}
		
		tokenHelper = new AccessTokenHelper(activity);
		
        // A valid stored token skips authorization and goes straight to ShareDialog; otherwise
        // AuthDialog opens with a URL built from the helper's API key and the share type, carrying
        // content and listener along.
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
	}
	
	private void initAnim() {
		// Y moves from one full height of the tray below its place (1.0 of its own height) to 0
		// over 300 ms, so the tray slides up from the bottom; animHide runs the reverse path.
		animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animShow.setDuration(300);
		
        animHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
        animHide.setDuration(300);
        
	}
	
	public void finish() {
		// The listener is replaced on each call, and dismiss waits until the slide-down has ended
		// so the tray is seen leaving before the window closes.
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
}
