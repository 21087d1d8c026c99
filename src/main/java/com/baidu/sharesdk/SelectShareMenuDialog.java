/*
 * Builds a bottom share-picker popup in code: a title bar with an icon and text, a four-column
 * grid of targets below it, and a cancel strip below the grid, all inside one RelativeLayout that
 * slides up when the popup is constructed. A grid tap maps its position to a share type string and
 * calls startShareOrAuth. That method checks connectivity, then opens ShareDialog if
 * AccessTokenHelper reports a valid token for that type, or otherwise opens AuthDialog with a URL
 * built from the API key. A grid tap dismisses the popup at once, while the cancel button plays
 * the slide-down animation and dismisses only when it ends.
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

/**
 * 分享到弹出窗口
 *
 */
@SuppressLint("ViewConstructor")
public class SelectShareMenuDialog extends PopupWindow implements View.OnClickListener {
	protected RelativeLayout layout;
	protected GridView gridview;
	protected RelativeLayout titleLayout;
	protected RelativeLayout cancelLayout;
	protected TextView textview;
	protected ProgressDialog progress;
	protected Button button_cancel;
	protected ImageView buttonimg;
	/**
	 * Recreated on each startShareOrAuth call, so it holds the helper for the most recent tap.
	 */
	private AccessTokenHelper tokenHelper = null;
	private Animation animShow;
	private Animation animHide;

	/**
	 * IDs used by the RelativeLayout rules: the text sits RIGHT_OF the title image, the grid BELOW
	 * the title layout, and the cancel strip BELOW the grid; they only need to be unique within
	 * this layout.
	 */
	private static final int ID_TITLELAYOUT = 1;
	private static final int ID_TITLEIMAGE = 2;
	private static final int ID_TEXTVIEW = 3;
	private static final int ID_GRIDVIEW = 4;

	public SelectShareMenuDialog(final Activity mContext, final ShareContent content, final ShareListener listener) {
		super(mContext);
		// The animations must exist before layout.startAnimation(animShow) later in this
		// constructor.
		initAnim();
		layout = new RelativeLayout(mContext);
		layout.setBackgroundColor(Color.WHITE);
		titleLayout = new RelativeLayout(mContext);
		titleLayout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "title_background"));
		titleLayout.setId(ID_TITLELAYOUT);
		RelativeLayout.LayoutParams buttonimglp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    buttonimglp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		buttonimglp.leftMargin = Utility.dip2px(mContext, 20);
		buttonimg = new ImageView(mContext);
		buttonimg.setImageDrawable(DrawableUtils.getDrawable(mContext, "tishi"));
		buttonimg.setId(ID_TITLEIMAGE);
		titleLayout.addView(buttonimg,buttonimglp);
		RelativeLayout.LayoutParams textlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    textlp.addRule(RelativeLayout.RIGHT_OF, ID_TITLEIMAGE);
	    textlp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		textview = new TextView(mContext);
		textview.setText("  " + DrawableUtils.getString(mContext, "share_to"));
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textview.setId(ID_TEXTVIEW);
		titleLayout.addView(textview,textlp);
	    RelativeLayout.LayoutParams gridviewlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    // RelativeLayout resolves BELOW by ID, so the title layout can be added to layout after
	    // the grid and still sit above it.
	    gridviewlp.addRule(RelativeLayout.BELOW,ID_TITLELAYOUT);
	    gridviewlp.topMargin = 0;
	    gridview = new GridView(mContext);
		// Column width and spacings are given in raw pixels, unlike the dp-converted margins used
		// elsewhere.
		gridview.setColumnWidth(90);
		gridview.setGravity(Gravity.CENTER);
		gridview.setHorizontalSpacing(10);
		gridview.setVerticalSpacing(30);
		// Four columns let positions 0 to 3, handled in onItemClick, fill one row.
		gridview.setNumColumns(4);
		gridview.setBackgroundColor(Color.WHITE);
		gridview.setId(ID_GRIDVIEW);
	    layout.addView(gridview,gridviewlp);
	    //添加取消按钮布局
	    cancelLayout = new RelativeLayout(mContext);
	    // These params are replaced when cancelLayout is added to layout with cancellp, so its
	    // height ends up WRAP_CONTENT.
	    cancelLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
	    cancelLayout.setBackgroundColor(Color.argb(255, 240, 240, 240));
	    RelativeLayout.LayoutParams layoutParamsButtonCancel = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    layoutParamsButtonCancel.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    layoutParamsButtonCancel.addRule(RelativeLayout.CENTER_VERTICAL);
	    // With FILL_PARENT width, the 85 dp left margin shifts the button's left edge right and
	    // narrows it from that side.
	    layoutParamsButtonCancel.leftMargin = Utility.dip2px(mContext, 85);
	    layoutParamsButtonCancel.topMargin = Utility.dip2px(mContext, 15);
		button_cancel = new Button(mContext);
		button_cancel.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "button_cancel"));
		button_cancel.setText(DrawableUtils.getString(mContext, "cancel"));
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		cancelLayout.addView(button_cancel,layoutParamsButtonCancel);
	    button_cancel.setOnClickListener(this);
	    RelativeLayout.LayoutParams cancellp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    cancellp.addRule(RelativeLayout.BELOW,ID_GRIDVIEW);
	    layout.addView(cancelLayout,cancellp);
	    RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Utility.dip2px(mContext, 47));
	    titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    titleLp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
	    layout.addView(titleLayout,titleLp);
		
	    // A non-null background, together with setFocusable(true), lets this PopupWindow close on
	    // outside touches and the back key.
	    setBackgroundDrawable(new BitmapDrawable());
	    setContentView(layout);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Clears any running animation before the slide-up, which moves the layout from one full
		// height below to its place over 300 ms.
		layout.clearAnimation();
		layout.startAnimation(animShow);
		gridview.setAdapter(new ImageAdapter(mContext));
		// Positions map to types as follows: 0 "sinaweibo", 1 "qqweibo", 2 "qqdenglu", 3 "kaixin";
		// any other position starts nothing but still dismisses the popup.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("SetJavaScriptEnabled")
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				/**
				 * 授权或分享的流程 
				 * 1、查看网络是否连接，没有连接则提示用户手动去连接； 
				 * 2、判断Token是否有效，有效则进行分享对话框；没有执行3；
				 * 3、进行授权页面；
				 */
				if(position==0){
					startShareOrAuth(mContext, content, listener, "sinaweibo");
				}
				else if(position==1){
					startShareOrAuth(mContext, content, listener, "qqweibo");
				}
				else if(position==2){
					startShareOrAuth(mContext, content, listener, "qqdenglu");
				}
				else if(position==3){
					startShareOrAuth(mContext, content, listener, "kaixin");
				}
				// Dismisses without the hide animation, after startShareOrAuth has already opened
				// the alert or the next dialog.
				dismiss();
			}
		});
	}
	
	
	/**
	 * When there is no connection, it shows an alert and returns before any token check, so no
	 * share or auth dialog follows; the caller still dismisses the popup.
	 */
	private void startShareOrAuth(Activity activity,ShareContent content,ShareListener listener,String shareType){
		// 查看网络是否连接，没有连接则提示用户手动去连接
		if (!Utility.isNetworkConnected(activity)) {
			Utility.showAlert(activity, DrawableUtils.getString(activity, "tishi"), DrawableUtils.getString(activity, "error_msg_10002"));
			return;
		}
		tokenHelper = new AccessTokenHelper(activity);
		// 判断Token是否有效，有效则进行分享对话框,
		if (tokenHelper.isAccessTokenValid(shareType)) {
			new ShareDialog().startDialog(activity, content, shareType, listener);
		}
		// 没有则执行授权
		else {
			/**添加进度条**/
			progress = new ProgressDialog(activity);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setMessage("Loading...");
			// The auth URL combines the helper's API key with shareType; content and listener are
			// also handed to AuthDialog.
			AuthDialog auth = new AuthDialog(listener,"2");
			auth.startAuthDialog(activity, Utility.getAuthUrlWithShareType(
					tokenHelper.getApi_key(), shareType),content,shareType,listener);
		}
	}
	
	private void initAnim() {
		// animShow moves Y from 1 (one full height down) to 0, and animHide reverses this from 0
		// to 1; both last 300 ms.
		animShow = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0, 
											Animation.RELATIVE_TO_SELF, 0,
											Animation.RELATIVE_TO_SELF, 1,
				                             Animation.RELATIVE_TO_SELF,0);
		animShow.setDuration(300);
		animHide = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0,
											Animation.RELATIVE_TO_SELF, 0,
											Animation.RELATIVE_TO_SELF, 0,
											Animation.RELATIVE_TO_SELF, 1);
		animHide.setDuration(300);
	}
	
	public void finish(){
		// The listener is set before animHide starts, so dismiss runs only after the slide-down
		// ends; dismissing first would remove the popup before the animation could show.
		animHide.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
		layout.clearAnimation();
		layout.startAnimation(animHide);
	}

	public void onClick(View v) {
		// The cancel button is the only view given this listener, so this check selects its taps.
		if (v.equals(button_cancel)) {
			finish();
		}
	}
}
