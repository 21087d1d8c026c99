/*
 * Builds and shows a share editor dialog entirely from code, then sends the edited text to the
 * platforms the user picked. startDialog lays out a title bar with cancel and share buttons, an
 * editor prefilled from ShareContent, an optional remote image with a delete button, the URL, a
 * counter and four platform toggles keyed "sinaweibo", "qqdenglu", "qqweibo" and "kaixin". The
 * toggles add and remove those keys in chooseShareSite, going through an authorization dialog
 * first when no valid token exists. The share button calls sendShareContent, which checks the text
 * and the selection, writes the edits into the ShareContent and hands the keys to
 * BaiduSocialShare. mTextWatcher keeps the text within 140 and refreshes the counter, and
 * startDialog must run before sendShareContent, which reads contextEditText and shareDialog.
 */
package com.baidu.sharesdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.ui.LoadImageTask;

import java.util.ArrayList;

/**
 * Builds the share screen entirely in code. The widget fields are this dialog's own; isDelPic is
 * static, so every instance shares it.
 */
public  class ShareDialog implements OnClickListener{
    protected TextView titleView;
    protected Button cancelView;
    protected TextView shareView;
    protected LinearLayout layout;
    protected RelativeLayout allLayout;
    protected EditText contextEditText;
    protected RelativeLayout textViewLayout;
    protected RelativeLayout selectLayout;
    protected RelativeLayout shareContextLayout;
    protected ImageView sinaView;
    protected ImageView tencentView;
    protected ImageView tencentWeiboView;
    protected ImageView kaxinView;
    protected ImageView photoView;
    protected ImageView aitaView;
    protected ImageView lineView;
    protected ImageView backgroudlineView;
    protected ImageButton delPicButton;
    protected TextView countView;
    protected TextView urlView;
    protected RelativeLayout countLayout;
    protected ImageView shareImageView;
    /**
     * Created in startDialog; the cancel button and a successful share both close it through this
     * field.
     */
    protected Dialog shareDialog;
    /**
     * Set when the user removes the picture; each new dialog starts with it cleared.
     */
    protected static boolean isDelPic = false;
    /**
     * Created per startDialog call; each toggle asks it whether a key already has a valid token
     * before it selects that key without authorization.
     */
    protected AccessTokenHelper tokenHelper = null;
    /**
     * Platform keys currently selected, in the order they were chosen; sendShareContent passes
     * them on in this order, and an empty list blocks sharing.
     */
    protected ArrayList<String> chooseShareSite = new ArrayList<String>();
    protected ShareListener mListener;
    /**
     * Must run on the UI thread, since it creates views. content.getContent() must not be null: it
     * is used for the editor text and the initial count. The shareType key starts out selected and
     * highlighted.
     */
    public void startDialog(final Activity mContext, final ShareContent content,String shareType,final ShareListener listener){
        // One AuthDialog serves the authorization flows of all four toggles.
        AuthDialog auth = new AuthDialog(listener,"1");
        tokenHelper = new AccessTokenHelper(mContext);
        // The key is added before the icons are built, so the matching icon starts highlighted by
        // the contains checks below. A key that matches none of the four icons is still sent, just
        // with no icon lit. The list is never cleared here, so calling startDialog again on the
        // same instance keeps earlier selections.
        chooseShareSite.add(shareType);
        isDelPic = false;
        shareDialog = new Dialog(mContext, 2131099650);

        allLayout = new RelativeLayout(mContext);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        allLayout.setLayoutParams(params1);

        textViewLayout = new RelativeLayout(mContext);
        textViewLayout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "title_background"));
        textViewLayout.setGravity(Gravity.CENTER);
        // Ids are set so RelativeLayout rules in this method can refer to the views; they come
        // from the constants at the end of the class.
        textViewLayout.setId(ID_TEXTVIEWLAYOUT);
        LayoutParams cancelbuttonimglp=new LayoutParams(Utility.dip2px(mContext, 68),Utility.dip2px(mContext, 32));
        // For ALIGN_PARENT_LEFT the second argument only has to be nonzero, so the id acts as TRUE
        // here. The 20 margin below is in raw pixels, unlike the dip-converted sizes.
        cancelbuttonimglp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ID_TEXTVIEWLAYOUT);
        cancelbuttonimglp.leftMargin = 20;
        cancelView = new Button(mContext);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "button_background"));
        cancelView.setText(DrawableUtils.getString(mContext, "cancel"));
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        cancelView.setId(ID_BUTTON_CENCEL);
        textViewLayout.addView(cancelView, cancelbuttonimglp);
        // Cancel only closes the dialog; nothing is reported to the caller's listener.
        cancelView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                shareDialog.dismiss();
            }
        });

        LayoutParams textlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textlp.topMargin = Utility.dip2px(mContext, 3);
        textlp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        titleView = new TextView(mContext);
        WindowManager.LayoutParams wclp=new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(wclp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        titleView.setText(DrawableUtils.getString(mContext, "share_to_plateform"));
        textViewLayout.addView(titleView, textlp);

        LayoutParams sharelp=new LayoutParams(Utility.dip2px(mContext, 68),Utility.dip2px(mContext, 32));
        sharelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ID_TEXTVIEWLAYOUT);
        sharelp.rightMargin = 20;
        shareView = new TextView(mContext);
        shareView.setGravity(Gravity.CENTER);
        shareView.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "button_background"));
        shareView.setText(DrawableUtils.getString(mContext, "share"));
        shareView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        shareView.setId(ID_BUTTON_SHARE);
        textViewLayout.addView(shareView, sharelp);
        // The editor text is read at click time, so edits made after the dialog opened are what
        // gets shared.
        shareView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendShareContent(mContext, content, listener);
            }
        });

        // The title bar is 47dp tall and spans the full width.
        LayoutParams titleLp=new LayoutParams(LayoutParams.FILL_PARENT,Utility.dip2px(mContext, 47));
        allLayout.addView(textViewLayout, titleLp);

        shareContextLayout = new RelativeLayout(mContext);
        shareContextLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        shareContextLayout.setBackgroundDrawable(DrawableUtils.getDrawable(mContext, "text_bg"));
        shareContextLayout.setId(ID_SHARECONTEXTLAYOUT);
        LayoutParams editTextlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        editTextlp.addRule(RelativeLayout.BELOW,ID_TEXTVIEWLAYOUT);
        editTextlp.addRule(RelativeLayout.ALIGN_LEFT,ID_SHARECONTEXTLAYOUT);
        // The 85dp right margin leaves room for the image on the right, which is at most 75dp wide
        // plus its 5dp margin, for 80dp in all. The delete-picture button later drops this margin.
        editTextlp.rightMargin= Utility.dip2px(mContext, 85);
        contextEditText = new EditText(mContext);
        contextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        contextEditText.setGravity(Gravity.TOP);
        contextEditText.setLines(5);
        contextEditText.setText(content.getContent());
        contextEditText.setId(ID_CONTEXTTEXT);
        contextEditText.setBackgroundDrawable(null);
        // The watcher is attached after setText, so the prefilled text is neither trimmed nor
        // counted by it; the counter gets its starting value separately below, and an initial text
        // over 140 stays until the first edit.
        contextEditText.addTextChangedListener(mTextWatcher);
        // Places the cursor at the end of the prefilled text.
        contextEditText.setSelection(contextEditText.length());
        shareContextLayout.addView(contextEditText, editTextlp);

        // The image is only shown when the content has an image URL; LoadImageTask fills the view
        // later, sized with the same 75dp by 95dp bounds as setMaxWidth and setMaxHeight.
        if(content.getImageUrl() != null){
            shareImageView = new ImageView(mContext);
            shareImageView.setScaleType(ScaleType.FIT_XY);
            LoadImageTask loadimage = new LoadImageTask(shareImageView, content.getImageUrl(),
                    Utility.dip2px(mContext, 75), Utility.dip2px(mContext, 95));
            loadimage.execute(content.getImageUrl());
            shareImageView.setId(ID_SHAREIMAGE);
            shareImageView.setAdjustViewBounds(true);
            shareImageView.setMaxHeight(Utility.dip2px(mContext, 95));
            shareImageView.setMaxWidth(Utility.dip2px(mContext, 75));
            LayoutParams shareImagelp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            shareImagelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareImagelp.addRule(RelativeLayout.ALIGN_TOP,ID_CONTEXTTEXT);
            shareImagelp.topMargin = 5;
            shareImagelp.rightMargin = Utility.dip2px(mContext, 5);
            shareContextLayout.addView(shareImageView, shareImagelp);
        }

        // The delete button is added whether or not an image exists, anchored to the image's top
        // and the parent's right edge.
        delPicButton = new ImageButton(mContext);
        delPicButton.setBackgroundDrawable(DrawableUtils.resizeImage(mContext, "icon_deletepic",20,20));
        LayoutParams delpiclp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        delpiclp.addRule(RelativeLayout.ALIGN_TOP,ID_SHAREIMAGE);
        delpiclp.rightMargin = Utility.dip2px(mContext, 7);
        delpiclp.topMargin = Utility.dip2px(mContext, 2);
        delpiclp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareContextLayout.addView(delPicButton,delpiclp);
        // Hides the button and image, gives the editor back its full width and records the removal
        // in isDelPic, which sendShareContent turns into content.clearImage().
        delPicButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                delPicButton.setVisibility(View.GONE);
                if(shareImageView != null){
                    shareImageView.setVisibility(View.GONE);
                }
                // updateViewLayout replaces the whole parameter set, so the BELOW and ALIGN_LEFT
                // rules are repeated; only the 85dp right margin is left out.
                LayoutParams editTextlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
                editTextlp.addRule(RelativeLayout.BELOW,ID_TEXTVIEWLAYOUT);
                editTextlp.addRule(RelativeLayout.ALIGN_LEFT,ID_SHARECONTEXTLAYOUT);
                shareContextLayout.updateViewLayout(contextEditText, editTextlp);
                isDelPic = true;
            }
        });

        // The URL shows as one grey 8dp line, cut with an ellipsis past 220dp.
        urlView = new TextView(mContext);
        urlView.setText(content.getUrl());
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        urlView.setSingleLine(true);
        urlView.setMaxWidth(Utility.dip2px(mContext, 220));
        urlView.setEllipsize(TextUtils.TruncateAt.END);
        urlView.setTextColor(Color.GRAY);

        LayoutParams urllp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        urllp.addRule(RelativeLayout.BELOW,ID_CONTEXTTEXT);
        urllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        urllp.leftMargin = 8;
        urllp.topMargin = 3;
        shareContextLayout.addView(urlView,urllp);

        countView = new TextView(mContext);
        // The starting count uses String.length(). After the first edit, setInputCount uses
        // Utility.calculateLength, the same measure the 140 limit checks. For example, "hello"
        // shows "5/140".
        int num = 0;
        if(content.getContent().length() > 0){
            num = content.getContent().length();
        }
        countView.setText(num + "/" + "140");
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

        LayoutParams countlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        countlp.addRule(RelativeLayout.BELOW,ID_CONTEXTTEXT);
        countlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countlp.rightMargin = Utility.dip2px(mContext, 7);
        shareContextLayout.addView(countView, countlp);

        LayoutParams shareContextlp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        shareContextlp.addRule(RelativeLayout.BELOW,ID_TEXTVIEWLAYOUT);
        shareContextlp.leftMargin = 20;
        shareContextlp.rightMargin = 20;
        shareContextlp.topMargin = Utility.dip2px(mContext, 10);
        allLayout.addView(shareContextLayout, shareContextlp);

        // Row of four platform icons; the other three are placed to the right of the first with
        // raw-pixel left margins of 11, 77 and 140.
        selectLayout = new RelativeLayout(mContext);
        selectLayout.setId(ID_SELECTLAYOUT);
        sinaView = new ImageView(mContext);
        // Each icon starts in its selected image if its key is already in chooseShareSite,
        // otherwise in its grey image.
        if(chooseShareSite.contains("sinaweibo")){
            sinaView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_sina"));
        }else{
            sinaView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_sina_gray"));
        }
        sinaView.setId(ID_SINA);
        LayoutParams sinalp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        sinalp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,ID_SHARECONTEXTLAYOUT);
        sinalp.leftMargin= Utility.dip2px(mContext, 20);
        selectLayout.addView(sinaView,sinalp);
        // A selected icon is turned grey and its key removed. An unselected one is lit and added
        // at once when its token is valid; otherwise the authorization dialog opens, and only
        // onAuthComplete adds the key. onApiComplete and onError do nothing there, so a failed
        // authorization leaves the icon grey and the key out of the list.
        sinaView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(chooseShareSite.contains("sinaweibo")){
                    sinaView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_sina_gray"));
                    chooseShareSite.remove("sinaweibo");
                }else{
                    if(tokenHelper.isAccessTokenValid("sinaweibo")){
                        sinaView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_sina"));
                        chooseShareSite.add("sinaweibo");
                    }else{
                        // The authorization URL is built from the helper's api key and this
                        // toggle's key.
                        auth.startAuthDialog(mContext,Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(),"sinaweibo"), content, "sinaweibo",new ShareListener(){
                            public void onAuthComplete(Bundle values) {
                                chooseShareSite.add("sinaweibo");
                                sinaView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_sina"));
                            }
                            public void onApiComplete(String responses) {
                            }
                            public void onError(BaiduShareException e) {
                            }

                        });
                    }
                }
            }
        });

        // Same toggle scheme for the "qqdenglu" key, placed 11 raw pixels right of the first icon.
        tencentView = new ImageView(mContext);
        if(chooseShareSite.contains("qqdenglu")){
            tencentView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_qzone"));
        }else{
            tencentView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_qzone_gray"));
        }
        tencentView.setId(ID_QZONE);

        LayoutParams tencentlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tencentlp.addRule(RelativeLayout.RIGHT_OF,ID_SINA);
        tencentlp.leftMargin = 11;
        selectLayout.addView(tencentView,tencentlp);
        tencentView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(chooseShareSite.contains("qqdenglu")){
                    tencentView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_qzone_gray"));
                    chooseShareSite.remove("qqdenglu");
                }else{
                    if(tokenHelper.isAccessTokenValid("qqdenglu")){
                        tencentView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_qzone"));
                        chooseShareSite.add("qqdenglu");
                    }else{
                        auth.startAuthDialog(mContext,Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(),"qqdenglu"), content, "qqdenglu",new ShareListener(){
                            public void onAuthComplete(Bundle values) {
                                chooseShareSite.add("qqdenglu");
                                tencentView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_qzone"));
                            }
                            public void onApiComplete(String responses) {
                            }
                            public void onError(BaiduShareException e) {
                            }

                        });
                    }
                }
            }
        });

        // Same toggle scheme for the "qqweibo" key, 77 raw pixels right of the first icon.
        tencentWeiboView = new ImageView(mContext);
        if(chooseShareSite.contains("qqweibo")){
            tencentWeiboView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_tencent"));
        }else{
            tencentWeiboView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_tencent_gray"));
        }
        tencentWeiboView.setId(ID_TENCENT_WEIBO);

        LayoutParams tencentweibolp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tencentweibolp.addRule(RelativeLayout.RIGHT_OF,ID_SINA);
        tencentweibolp.leftMargin = 77;
        selectLayout.addView(tencentWeiboView,tencentweibolp);
        tencentWeiboView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(chooseShareSite.contains("qqweibo")){
                    tencentWeiboView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_tencent_gray"));
                    chooseShareSite.remove("qqweibo");
                }else{
                    if(tokenHelper.isAccessTokenValid("qqweibo")){
                        tencentWeiboView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_tencent"));
                        chooseShareSite.add("qqweibo");
                    }else{
                        auth.startAuthDialog(mContext,Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(),"qqweibo"), content, "qqweibo",new ShareListener(){
                            public void onAuthComplete(Bundle values) {
                                chooseShareSite.add("qqweibo");
                                tencentWeiboView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_tencent"));
                            }
                            public void onApiComplete(String responses) {
                            }
                            public void onError(BaiduShareException e) {
                            }

                        });
                    }
                }
            }
        });

        // Same toggle scheme for the "kaixin" key, 140 raw pixels right of the first icon; only
        // this icon scales its bitmap with CENTER_INSIDE.
        kaxinView = new ImageView(mContext);
        kaxinView.setAdjustViewBounds(true);
        kaxinView.setScaleType(ScaleType.CENTER_INSIDE);
        if(chooseShareSite.contains("kaixin")){
            kaxinView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_kaixin"));
        }else{
            kaxinView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_kaixin_gray"));
        }
        kaxinView.setId(ID_KAIXIN);

        LayoutParams kaixinlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        kaixinlp.addRule(RelativeLayout.RIGHT_OF,ID_SINA);
        kaixinlp.leftMargin = 140;
        selectLayout.addView(kaxinView,kaixinlp);
        kaxinView.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(chooseShareSite.contains("kaixin")){
                    kaxinView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_share_kaixin_gray"));
                    chooseShareSite.remove("kaixin");
                }else{
                    if(tokenHelper.isAccessTokenValid("kaixin")){
                        kaxinView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_kaixin"));
                        chooseShareSite.add("kaixin");
                    }else{
                        auth.startAuthDialog(mContext,Utility.getAuthUrlWithShareType(tokenHelper.getApi_key(),"kaixin"), content, "kaixin",new ShareListener(){
                            public void onAuthComplete(Bundle values) {
                                chooseShareSite.add("kaixin");
                                kaxinView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, "icon_sharechoise_kaixin"));
                            }
                            public void onApiComplete(String responses) {
                            }
                            public void onError(BaiduShareException e) {
                            }

                        });
                    }
                }
            }
        });


        LayoutParams selectlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        selectlp.addRule(RelativeLayout.BELOW,ID_SHARECONTEXTLAYOUT);
        selectlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // As with the title buttons, the nonzero id serves as TRUE for ALIGN_PARENT_LEFT.
        selectlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,ID_SHARECONTEXTLAYOUT);
        selectlp.topMargin = 10;
        allLayout.addView(selectLayout, selectlp);



        backgroudlineView = new ImageView(mContext);
        backgroudlineView.setBackgroundDrawable(DrawableUtils.getDrawable(mContext,"middle_shadow"));
        LayoutParams backgroudlinelp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        backgroudlinelp.addRule(RelativeLayout.BELOW, ID_SELECTLAYOUT);
        allLayout.addView(backgroudlineView,backgroudlinelp);
        // The content view is set before the window is sized and shown.
        shareDialog.setContentView(allLayout);

         //根据屏幕尺寸动态设置对话框大小
         WindowManager.LayoutParams lay = shareDialog.getWindow().getAttributes();
         DisplayMetrics dm = new DisplayMetrics(); 
         mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
         //获取状态栏高度
         Rect rect= new Rect();
         View view = mContext.getWindow().getDecorView();
         view.getWindowVisibleDisplayFrame(rect);
         // The dialog fills the screen below the activity's visible-frame top; for example a
         // 1920-pixel-high display with rect.top at 75 gives a height of 1845.
         lay.height=dm.heightPixels-rect.top;
         lay.width=dm.widthPixels;
        // Shown only after the whole view tree and the window size are in place.
        shareDialog.show();
    }


    /**
     * Checks run in order: an empty editor alerts first, then an empty platform list, each with
     * the "tishi" title. Only when both pass is the caller's ShareContent changed and the share
     * started.
     */
    public void sendShareContent(Activity mContext, ShareContent content, ShareListener listener){
        String tishi = DrawableUtils.getString(mContext, "tishi");
        // Only an exactly empty text is refused; text of spaces alone passes.
        if("".equals(contextEditText.getText().toString())){
            Utility.showAlert(mContext, tishi, DrawableUtils.getString(mContext, "content_null"));
        }else if(chooseShareSite.size() == 0){
            Utility.showAlert(mContext, tishi, DrawableUtils.getString(mContext, "choone_plateform"));
        }else{
            // clearImage acts on the caller's ShareContent object, so the image stays dropped if
            // that object is reused.
            if(isDelPic){
            	content.clearImage();
            }
            // The edited text replaces the content's original text before sending.
            content.setContent(contextEditText.getText().toString());
            // toArray fills an array of exactly the list's size, keeping selection order.
            String shareTypes[] = new String[chooseShareSite.size()];
            chooseShareSite.toArray(shareTypes);
            BaiduSocialShare.multiplePlatformShareWithShareType(mContext, shareTypes, content, new ShareListener(){
            	// Posting to the main looper keeps the alert and the dismiss on the UI thread,
            	// whatever thread reports the result.
            	final Handler handler = new Handler(Looper.getMainLooper());
				// Authorization results from the share call are ignored.
				public void onAuthComplete(Bundle values) {
					
				}

				// Only success closes the dialog; a failure goes to the caller's listener and leaves
				// it open.
				public void onApiComplete(String responses) {
					 handler.post(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Utility.showAlert(mContext, DrawableUtils.getString(mContext, "tishi"), DrawableUtils.getString(mContext, "success"));
				            	shareDialog.dismiss();
		                    }
		                });
				}

				public void onError(BaiduShareException e) {
					// Errors are passed to the caller's listener on the reporting thread, without
					// going through the handler.
					listener.onError(e);
				}
            	
            	
            });
        	
        }
    }

    /**
     * Keeps the text within 140 as measured by Utility.calculateLength, trimming at the cursor
     * rather than the end, until the cursor reaches the start.
     */
    private TextWatcher mTextWatcher = new TextWatcher(){
        // Selection bounds read when the text changes; trimming works backwards from them.
        private int editStart;
        private int editEnd;
        public void afterTextChanged(Editable s) {
            editStart = contextEditText.getSelectionStart();
            editEnd = contextEditText.getSelectionEnd();
            // Removing the watcher keeps setText below from calling afterTextChanged again.
            contextEditText.removeTextChangedListener(mTextWatcher);

            // Each pass deletes the text just before the cursor and moves the cursor back by one.
            // For example, if a character typed at index 59 pushes the measure over 140, the first
            // pass removes it, and passes repeat until the measure is 140 or less or the cursor
            // reaches 0, in which case the text may stay over the limit.
            while (Utility.calculateLength(s.toString()) > 140 && editStart > 0) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;

            }
            // setText moves the cursor, so the trimmed position is restored right after.
            contextEditText.setText(s);
            contextEditText.setSelection(editStart);

            contextEditText.addTextChangedListener(mTextWatcher);
            // Refreshed after trimming, so the counter shows the final measure.
            setInputCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    /**
     * 显示已输入字数
     */
    private void setInputCount() {
        // For example, a text that calculateLength measures as 138 shows "138/140".
        countView.setText(String.valueOf((getInputCount())) + "/" + "140");
    }

    /**
     * Uses the same measure as the 140 limit in the watcher.
     */
    private long getInputCount() {
        return Utility.calculateLength(contextEditText.getText().toString());
    }

	/**
	 * No view in this class is given this listener; every view uses its own anonymous one, so this
	 * does nothing.
	 */
	public void onClick(View v) {
		
	}
	
	/**
	 * Local view ids; each must be distinct and nonzero, since RelativeLayout rules look views up
	 * by them and some are passed where a nonzero value means TRUE.
	 */
	private static final int ID_TEXTVIEWLAYOUT = 1;
	private static final int ID_SHARECONTEXTLAYOUT = 8;
	private static final int ID_SELECTLAYOUT = 6;
	private static final int ID_CONTEXTTEXT = 5;
	private static final int ID_SHAREIMAGE = 16;
	private static final int ID_SINA = 7;
	private static final int ID_QZONE = 11;
	private static final int ID_TENCENT_WEIBO = 12;
	private static final int ID_KAIXIN = 13;
	private static final int ID_BUTTON_CENCEL = 2;
	private static final int ID_BUTTON_SHARE = 4;
}
