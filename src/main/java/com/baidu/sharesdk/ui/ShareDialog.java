/*
 * Builds and runs a full-screen share composer dialog. It shows the dialog empty at once, then
 * builds the layout a moment later on a Handler: a header with cancel and send buttons, a text box
 * with a length counter, an optional preview image with a delete button, and a row of platform
 * icons. The chosen platforms live in chooseShareSite, which starts with the caller's share type;
 * the icons toggle entries and open an authorisation dialog when no valid token is held. hasImage
 * and isDelPic decide whether the image is shown and whether it is stripped from the content on
 * send. Sending checks the text and the selection, then passes the content, the chosen platforms
 * and the progress dialog to the share object; closing the dialog cancels pending setup.
 */
package com.baidu.sharesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.sharesdk.AccessTokenHelper;
import com.baidu.sharesdk.AuthDialog;
import com.baidu.sharesdk.BaiduCommonProgressDialog;
import com.baidu.sharesdk.BaiduShareException;
import com.baidu.sharesdk.BaiduSocialShare;
import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.ShareListener;
import com.baidu.sharesdk.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements View.OnClickListener {

	/**
	 * 标题
	 */
	private TextView titleView = null;
	/**
	 * 取消按钮
	 */
	private Button cancelView = null;
	/**
	 * 发送按钮
	 */
	private TextView shareView = null;

	/**
	 * 整个界面的布局
	 */
	private RelativeLayout allLayout = null;
	/**
	 * 输入分享信息的文本框
	 */
	private EditText contextEditText = null;
	/**
	 * 标题栏的布局
	 */
	private RelativeLayout textViewLayout = null;
	/**
	 * 选择分享平台的布局
	 */
	private RelativeLayout selectLayout = null;
	/**
	 * 显示输入分享信息和可以去除分享图片布局
	 */
	private RelativeLayout shareContextLayout = null;

	/**
	 * 分享图片指示标志
	 */
	private ImageView picIndicator = null;
	/**
	 * 分割线
	 */
	private ImageView backgroudlineView = null;
	/**
	 * 显示已输入字数
	 */
	private TextView countView = null;
	/**
	 * 分享地址
	 */
	private TextView urlView = null;
	/**
	 * 若图片存在的话，可删除图片的按钮
	 */
	private ImageButton delPicButton = null;
	/**
	 * 若图片存在的话，显示图片
	 */
	private ImageView shareImageView = null;

	/**
	 * Holds the progress bar as its first child and the preview image as its second, and flips to
	 * the image when a non-null bitmap is set on it.
	 */
	private ViewSwitcher shareImageViewSwitcher = null;

	/**
	 * The visible dialog, which also serves as the progress indicator passed to the share call in
	 * sendShareContent.
	 */
	private BaiduCommonProgressDialog shareDialog = null;
	/**
	 * True means the image must be left out of the shared content; it is also set true when no
	 * image was found at all.
	 */
	private boolean isDelPic = false;

	/**
	 * AccessTokenHelper
	 */
	private AccessTokenHelper tokenHelper = null;
	/**
	 * 分享的内容中是否存在图片
	 */
	private boolean hasImage = false;
	/**
	 * Platforms ticked for sending, compared by string equality; its size decides whether sending
	 * is allowed.
	 */
	protected ArrayList<String> chooseShareSite = new ArrayList<String>();

	/**
	 * 标题栏布局的id
	 */
	public static final int ID_TEXTVIEWLAYOUT = 1;
	/**
	 * 取消按钮的id
	 */
	public static final int ID_CANCEL_BUTTON = 2;
	/**
	 * 发送按钮的id
	 */
	public static final int ID_SEND_BUTTON = 4;

	private BaiduSocialShare mSocialShare = null;

	/**
	 * First platform icon id; each further icon takes the next id so it can be placed RIGHT_OF the
	 * one before it.
	 */
	private static final int BEGIN_CHOICE_VIEW_ID = 100;
	private static final int BUTTON_DP_HEIGHT = 32;
	private static final int BUTTON_DP_WIDTH = 61;
	private static final int HEADER_DP_HEIGHT = 43;
	private static final int CONTENT_DP_TOP_MARGIN = 12;
	private static final int BOTTOM_ICON_DP_HEIGHT = 43;

	private static final int BUTTON_DELETE_SIZE = 20;
	private static final int SHARING_IMAGE_WIDTH = 75;
	private static final int SHARING_IMAGE_HEIGHT = 95;
	private static final int SHARING_IMAGE_PADDING = 4;

	/**
	 * Delay in milliseconds between the first show() and building the layout.
	 */
	private static final int INTERVAL_TO_SETUPUI = 50;

	/**
	 * A remote image goes to this fixed file name inside this private app folder, so every remote
	 * load uses the same path.
	 */
	private static final String TEMP_CACHE_FOLDER = "tmp_cache";
	private static final String TEMP_SHARING_IMAGE = "remotesharingimage.jpg";

	private Handler mHandler = null;
	/**
	 * Kept in a field so SharingDialog.onStop can remove it from the Handler before it runs.
	 */
	private Runnable mSetupListener = null;

	/**
	 * The Handler binds to the calling thread's Looper, so this must be built on a thread that has
	 * one; the delayed setup runs on that thread.
	 */
	public ShareDialog(BaiduSocialShare socialShare) {
		mSocialShare = socialShare;
		mHandler = new Handler();
	}

	/**
	 * The arguments are captured by the runnable and used only when it fires, so the caller must
	 * not expect the layout to exist on return.
	 */
	public void startDialog(final Activity context, final ShareContent content,
			final String shareType, final ShareListener listener) {

		shareDialog = new SharingDialog(context, android.R.style.Theme_Light_NoTitleBar);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.show();

		mSetupListener = new Runnable() {

			@Override
			public void run() {
				initialize(context, content, shareType, listener);
			}

		};

		// The UI is built 50 ms after the dialog is first shown, on this Handler.
		// SharingDialog.onStop removes this runnable, so closing the dialog before then skips setup
		// entirely.
		mHandler.postDelayed(mSetupListener, INTERVAL_TO_SETUPUI);

	}

	/**
	 * Order matters here: shareContextLayout must exist before createSharingImageView adds the
	 * switcher to it, and selectLayout must exist before addCommunityView adds icons to it.
	 */
	private void initialize(final Activity context, final ShareContent content,
			final String shareType, final ShareListener listener) {
		tokenHelper = new AccessTokenHelper(context);
		chooseShareSite.add(shareType);
		allLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams allLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		allLayout.setLayoutParams(allLayoutParams);

		// 加载头部
		textViewLayout = new RelativeLayout(context);
		// headerConfig is reused further down for the title colour and the header background.
		ShareUIElement headerConfig = ShareUIConfiguration.getInstance()
				.getElementConfigByElementType(ShareUIPage.PAGE_INDEX_SHARE_DIALOG, ShareUIElement.ELEMENT_TYPE_HEADER);
		if (null != headerConfig && headerConfig.getBackgroundDrawable() != null) {
			textViewLayout.setBackgroundDrawable(headerConfig.getBackgroundDrawable());
		} else {
			textViewLayout.setBackgroundDrawable(DrawableUtils.getDrawable(
					context, "title_background"));
		}
		textViewLayout.setGravity(Gravity.CENTER);
		textViewLayout.setId(ID_TEXTVIEWLAYOUT);
		LayoutParams cancelParams = new RelativeLayout.LayoutParams(
				Utility.dip2px(context, BUTTON_DP_WIDTH),
				Utility.dip2px(context, BUTTON_DP_HEIGHT));
		// For a parent-alignment rule the id passed only acts as a non-zero flag, not as an
		// anchor.
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, ID_TEXTVIEWLAYOUT);
		cancelParams.leftMargin = 20;
		// 取消	
		cancelView = new Button(context);
		cancelView.setGravity(Gravity.CENTER);
		cancelView.setId(ID_CANCEL_BUTTON);
		ShareUIElement elementConfig = ShareUIConfiguration
				.getInstance()
				.getElementConfigByElementId(ShareUIPage.PAGE_INDEX_SHARE_DIALOG, ShareUIElement.ELEMENT_TYPE_BUTTON, ID_CANCEL_BUTTON);
		if (null != elementConfig && elementConfig.getBackgroundDrawable() != null) {
			cancelView.setBackgroundDrawable(elementConfig.getBackgroundDrawable());
		} else {
			cancelView.setBackgroundDrawable(DrawableUtils.getDrawable(context,
					"button_background"));
		}
		if (null != elementConfig && elementConfig.getTextColor() != 0) {
			cancelView.setTextColor(elementConfig.getTextColor());
		}
		cancelView.setText(DrawableUtils.getString(context, "cancel"));
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// The header text colour, when set, overrides the cancel button colour chosen just above
		// from the button config.
		elementConfig = ShareUIConfiguration.getInstance()
				.getElementConfigByElementType(ShareUIPage.PAGE_INDEX_SHARE_DIALOG, ShareUIElement.ELEMENT_TYPE_HEADER);
		if (null != elementConfig && 0 != elementConfig.getTextColor()) {
			cancelView.setTextColor(elementConfig.getTextColor());
		}
		textViewLayout.addView(cancelView, cancelParams);

		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing stops the dialog, which runs SharingDialog.onStop.
				shareDialog.dismiss();
			}
		});

		LayoutParams paramsforTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsforTitle.topMargin = Utility.dip2px(context, 3);
		paramsforTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// 标题
		titleView = new TextView(context);
		titleView
				.setLayoutParams(new WindowManager.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleView.setText(DrawableUtils.getString(context, "share_to_plateform"));
		if (null != headerConfig && headerConfig.getTextColor() != 0) {
			titleView.setTextColor(headerConfig.getTextColor());
		}
		textViewLayout.addView(titleView, paramsforTitle);

		LayoutParams paramsforShare = new RelativeLayout.LayoutParams(
				Utility.dip2px(context, BUTTON_DP_WIDTH),
				Utility.dip2px(context, BUTTON_DP_HEIGHT));
		paramsforShare.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ID_TEXTVIEWLAYOUT);
		paramsforShare.rightMargin = 20;
		// 发送
		shareView = new TextView(context);
		shareView.setGravity(Gravity.CENTER);
		shareView.setBackgroundDrawable(DrawableUtils.getDrawable(context,
				"button_background"));
		shareView.setText(DrawableUtils.getString(context, "share"));
		shareView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		elementConfig = ShareUIConfiguration
				.getInstance()
				.getElementConfigByElementId(ShareUIPage.PAGE_INDEX_SHARE_DIALOG, ShareUIElement.ELEMENT_TYPE_BUTTON, ID_SEND_BUTTON);
		// Button config wins over the default background; a text colour of 0 means no colour was
		// configured.
		if (null != elementConfig && elementConfig.getBackgroundDrawable() != null) {
			shareView.setBackgroundDrawable(elementConfig.getBackgroundDrawable());
		} else {
			shareView.setBackgroundDrawable(DrawableUtils.getDrawable(context,
					"button_background"));
		}
		if (null != elementConfig && elementConfig.getTextColor() != 0) {
			shareView.setTextColor(elementConfig.getTextColor());
		}
		shareView.setId(ID_SEND_BUTTON);
		textViewLayout.addView(shareView, paramsforShare);
		shareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendShareContent(context, content, listener);
			}
		});

		// Header takes the full width and a fixed height of HEADER_DP_HEIGHT dp.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				Utility.dip2px(context, HEADER_DP_HEIGHT));

		allLayout.addView(textViewLayout, lp);

		shareContextLayout = new RelativeLayout(context);
		shareContextLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// 输入内容的背景
		shareContextLayout.setBackgroundDrawable(DrawableUtils.getDrawable(
				context, "text_bg"));
		// Id 8 anchors the platform row, which is placed below this block.
		shareContextLayout.setId(8);
		shareContextLayout.setPadding(0, 0, 0, 0);
		LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, ID_TEXTVIEWLAYOUT);
		lp2.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXTVIEWLAYOUT);
		// 位于分享图片的左侧
		lp2.addRule(RelativeLayout.LEFT_OF, 16);
		// 输入内容的文本框
		contextEditText = new EditText(context);
		contextEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		contextEditText.setGravity(Gravity.TOP);
		// Five lines keep the text box at a fixed height whatever the content length.
		contextEditText.setLines(5);
		contextEditText.setText(content.getContent());
		// Id 5 anchors the URL line and the counter, both placed below the text box.
		contextEditText.setId(5);
		contextEditText.setBackgroundDrawable(null);
		contextEditText.addTextChangedListener(mTextWatcher);
		// Puts the caret after the preset text so typing appends.
		contextEditText.setSelection(contextEditText.length());
		shareContextLayout.addView(contextEditText, lp2);
		int sharingImageWidth = Utility.dip2px(context, SHARING_IMAGE_WIDTH);
		int sharingImageHeight = Utility
				.dip2px(context, SHARING_IMAGE_HEIGHT);

		// Image sources are tried in order: local file, then raw bytes, then remote URL; each
		// later source runs only while hasImage is still false.
		String sharingImageUrl = content.getLocalUri();
		if (null != sharingImageUrl && sharingImageUrl.length() > 0) {
			Bitmap bitmap = null;

			try {
				bitmap = ImageTool.decodeFromFile(sharingImageUrl,
						sharingImageWidth, sharingImageHeight);
			} catch (Exception e) {
				// A decode failure is only printed; bitmap stays null, hasImage stays false and
				// the next source is tried.
				e.printStackTrace();
			}

			if (null != bitmap) {
				createSharingImageView(context);
				hasImage = true;
				shareImageView.setImageBitmap(bitmap);
			}
		}

		if (false == hasImage) {
			byte[] sharingImageByte = content.getImageData();
			if (null != sharingImageByte && sharingImageByte.length > 0) {
				Bitmap bitmap = null;

				try {
					bitmap = ImageTool.decodeFromByteArray(sharingImageByte,
							sharingImageWidth, sharingImageHeight);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (null != bitmap) {
					createSharingImageView(context);
					hasImage = true;
					shareImageView.setImageBitmap(bitmap);
				}
			}
		}

		if (false == hasImage) {
			sharingImageUrl = content.getImageUrl();
			if (null != sharingImageUrl && sharingImageUrl.length() > 0) {
				// The switcher is created before the download, so the progress bar shows while the
				// task runs; hasImage is set true at once, even if the load later fails.
				createSharingImageView(context);

				File cacheFolder = context.getDir(TEMP_CACHE_FOLDER,
						Context.MODE_PRIVATE);
				String tmpFileLocation = cacheFolder.getAbsolutePath()
						+ File.separator + TEMP_SHARING_IMAGE;

				LoadImageTask loadImageTask = new LoadImageTask(shareImageView,
						tmpFileLocation, sharingImageWidth, sharingImageHeight);
				loadImageTask.execute(sharingImageUrl);

				hasImage = true;
			}
		}

		// The delete button exists only when an image is present; with no image isDelPic becomes
		// true, so sendShareContent clears any image data.
		if (hasImage) {
			delPicButton = new ImageButton(context);
			int imageButtonSize = Utility
					.dip2px(context, BUTTON_DELETE_SIZE);
			delPicButton.setImageDrawable(DrawableUtils.resizeImage(context,
					"icon_deletepic", imageButtonSize, imageButtonSize));
			LayoutParams delParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			delParams.addRule(RelativeLayout.ALIGN_TOP, 0);
			// The touch area grows by 30 dp on the left and bottom only, so the icon stays in the
			// top-right corner over the image.
			int imageButtonPadding = Utility.dip2px(context, 30);
			delParams.width = imageButtonSize + imageButtonPadding;
			delParams.height = imageButtonSize + imageButtonPadding;
			delPicButton.setPadding(imageButtonPadding, 5, 5, imageButtonPadding);
			delPicButton.setBackgroundColor(Color.TRANSPARENT);
			delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			shareContextLayout.addView(delPicButton, delParams);
			delPicButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideSharingImage();
					updatePicIndicator(context, isDelPic);
				}
			});
		} else {
			isDelPic = true;
		}

		urlView = new TextView(context);
		urlView.setText(content.getUrl());
		urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
		urlView.setSingleLine(true);
		urlView.setMaxWidth(Utility.dip2px(context, 220));
		urlView.setEllipsize(TruncateAt.END);
		urlView.setTextColor(Color.GRAY);

		LayoutParams urlParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		urlParams.addRule(RelativeLayout.BELOW, 5);
		urlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		urlParams.leftMargin = 8;
		urlParams.topMargin = 3;
		shareContextLayout.addView(urlView, urlParams);

		countView = new TextView(context);
		int initCount = 0;
		// The first count is the raw character length, for example "hello" gives "5/140"; later
		// updates use Utility.calculateLength through setLeftCount.
		if (content.getContent().length() > 0) {
			initCount = content.getContent().length();
		}
		countView.setText(initCount + "" + "/140");
		countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		LayoutParams countParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countParams.addRule(RelativeLayout.BELOW, 5);
		countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countParams.rightMargin = Utility.dip2px(context, 7);

		shareContextLayout.addView(countView, countParams);

		LayoutParams lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.BELOW, ID_TEXTVIEWLAYOUT);
		lp3.leftMargin = 20;
		lp3.rightMargin = 20;
		int contentTopMargin = Utility.dip2px(context, CONTENT_DP_TOP_MARGIN);
		// Content block sits CONTENT_DP_TOP_MARGIN dp below the header.
		lp3.topMargin = contentTopMargin;

		allLayout.addView(shareContextLayout, lp3);

		selectLayout = new RelativeLayout(context);
		selectLayout.setId(6);

		picIndicator = new ImageView(context);
		picIndicator.setId(12);
		LayoutParams picIndicatorParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		picIndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 6);
		picIndicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
		int verticalLineMargin = Utility.dip2px(context,
				SHARING_IMAGE_PADDING);
		picIndicatorParams.rightMargin = verticalLineMargin;
		int padding = Utility.dip2px(context, SHARING_IMAGE_PADDING);
		int iconSize = Utility.dip2px(context, BOTTOM_ICON_DP_HEIGHT);

		picIndicatorParams.height = iconSize;
		// The extra right margin is added to the width and to the left padding, so the icon keeps
		// its full size.
		picIndicatorParams.width = iconSize + verticalLineMargin;

		picIndicator.setPadding(padding + verticalLineMargin, padding, padding,
				padding);
		// The indicator starts gray whatever hasImage is, and turns to the normal icon only once
		// the image has been removed.
		updatePicIndicator(context, false);
		picIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restoring the image only applies when one exists and was removed; otherwise the
				// click does nothing.
				if (hasImage) {
					if (isDelPic) {
						showSharingImage();
						isDelPic = false;
						updatePicIndicator(context, isDelPic);
					}
				}
			}
		});

		selectLayout.addView(picIndicator, picIndicatorParams);

		List<String> supportPlatforms = Utility.getSupportPlatforms();

		int nextPlatformId = BEGIN_CHOICE_VIEW_ID;

		// Ids are taken only for supported entries, so they stay consecutive; three supported
		// platforms get 100, 101 and 102, and each RIGHT_OF rule names the icon before it.
		for (String aShareType : supportPlatforms) {
			if (Utility.isBaiduPlatformSupport(aShareType)) {
				addCommunityView(context, nextPlatformId++, aShareType, listener);
			}
		}

		LayoutParams lp4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The platform row sits under the content block (id 8) and has the same fixed height as
		// the icons.
		lp4.addRule(RelativeLayout.BELOW, 8);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 8);
		lp4.height = Utility.dip2px(context, BOTTOM_ICON_DP_HEIGHT);

		allLayout.addView(selectLayout, lp4);

		backgroudlineView = new ImageView(context);
		backgroudlineView.setBackgroundDrawable(DrawableUtils.getDrawable(
				context, "middle_shadow"));
		LayoutParams imgParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The shadow line sits directly under the platform row (id 6).
		imgParams.addRule(RelativeLayout.BELOW, 6);
		allLayout.addView(backgroudlineView, imgParams);

		shareDialog.setContentView(allLayout);

		WindowManager.LayoutParams wlp = shareDialog.getWindow()
				.getAttributes();

		DisplayMetrics outMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);

		Rect outRect = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);

		// The dialog height leaves out the area above the visible frame of the calling window; for
		// example a 1920-pixel-high display with a frame top of 75 gives 1845 pixels.
		wlp.height = (outMetrics.heightPixels - outRect.top);
		wlp.width = outMetrics.widthPixels;
		// show() is called a second time, now that the content view and window size are set.
		shareDialog.show();
	}

	/**
	 * The watcher unregisters itself while it edits and replaces the text, so its own setText does
	 * not re-enter it. It deletes the character before the caret until Utility.calculateLength is
	 * at most 140 or the caret reaches the start. For example, pasting past the limit trims the pasted tail just before the
	 * caret, and the caret then moves back by the number of characters removed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			editStart = contextEditText.getSelectionStart();
			editEnd = contextEditText.getSelectionEnd();
			contextEditText.removeTextChangedListener(mTextWatcher);
			// Each pass removes the character before the caret; the loop also stops at the start
			// of the text, so text that is still too long with the caret at 0 stays as it is.
			while (Utility.calculateLength(s.toString()) > 140 && editStart > 0) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Writing the edited text back with the listener removed keeps this from running
			// again.
			contextEditText.setText(s);
			contextEditText.setSelection(editStart);
			contextEditText.addTextChangedListener(mTextWatcher);
			// The counter is refreshed after trimming, so it never shows the length before the
			// cut.
			setLeftCount();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * The null check makes this run once, so whichever image source succeeds reuses the same
	 * switcher and image view.
	 */
	private void createSharingImageView(Activity context) {
		if (null == shareImageViewSwitcher) {
			shareImageViewSwitcher = new SharingImageSwitcher(context);
			shareImageViewSwitcher.setId(16);

			// Half the delete button size is used as top and right padding, so the delete button
			// overlaps the image's corner.
			int extraWidth = Utility
					.dip2px(context, BUTTON_DELETE_SIZE) / 2;
			ProgressBar pb = new ProgressBar(context);
			pb.setPadding(0, extraWidth, extraWidth, 0);
			int sharingImageWidth = Utility.dip2px(context,
					SHARING_IMAGE_WIDTH);
			int sharingImageHeight = Utility.dip2px(context,
					SHARING_IMAGE_HEIGHT);
			shareImageView = new SharingImageView(context);
			shareImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			shareImageView.setAdjustViewBounds(true);
			shareImageView.setMaxHeight(sharingImageHeight + extraWidth);
			shareImageView.setMaxWidth(sharingImageWidth + extraWidth);

			shareImageView.setPadding(0, extraWidth, extraWidth, 0);

			// The progress bar is added first, so it shows until SharingImageView.setImageBitmap
			// calls showNext.
			shareImageViewSwitcher.addView(pb);
			shareImageViewSwitcher.addView(shareImageView);

			LayoutParams switcherParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switcherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switcherParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			shareContextLayout.addView(shareImageViewSwitcher, switcherParams);
			shareImageViewSwitcher.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Hiding also hides the delete button and shrinks the switcher to zero size, through
	 * SharingImageSwitcher.onVisibilityChanged.
	 */
	private void hideSharingImage() {
		if (null != shareImageViewSwitcher) {
			shareImageViewSwitcher.setVisibility(View.INVISIBLE);
		}

		isDelPic = true;
	}

	private void showSharingImage() {
		if (null != shareImageViewSwitcher) {
			shareImageViewSwitcher.setVisibility(View.VISIBLE);
		}

		isDelPic = false;
	}

	/**
	 * Works out the chosen state from chooseShareSite, so it must be called after the list has
	 * changed.
	 */
	private void updateButtonIcon(final ImageView imageView,
			final Activity mContext, final String shareType) {
		boolean chose = chooseShareSite.contains(shareType);

		updateButtonIcon(imageView, mContext, shareType, chose);
	}

	/**
	 * The parameter hides the field of the same name; true (image removed) shows the normal icon
	 * and false shows the gray one.
	 */
	private void updatePicIndicator(Activity mContext, boolean isDelPic) {
		String picIconPath = null;
		if (isDelPic) {
			picIconPath = "icon_image";
		} else {
			picIconPath = "icon_image_gray";
		}

		Bitmap bitmap = DrawableUtils.getOriBitmap(mContext, picIconPath);

		if (null != bitmap && null != picIndicator) {
			picIndicator.setImageBitmap(bitmap);
		}
	}

	private void updateButtonIcon(final ImageView imageView,
			final Activity mContext, final String shareType, boolean isChosen) {
		// A missing bitmap leaves the current icon unchanged.
		Bitmap bitmap = DrawableUtils.getOriBitmap(mContext,
				Utility.getShareChoiceIconByType(shareType, isChosen));

		if (null != bitmap && null != imageView) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Adds one platform icon to selectLayout; its id sets its position, and its click toggles the
	 * platform in chooseShareSite.
	 */
	private void addCommunityView(final Activity mContext, int id,
			final String shareType, final ShareListener listener) {

		final ImageView imageView = new ImageView(mContext);
		int buttonSize = Utility.dip2px(mContext, BOTTOM_ICON_DP_HEIGHT);
		updateButtonIcon(imageView, mContext, shareType);
		imageView.setId(id);
		LayoutParams createParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		createParams.height = buttonSize;
		int padding = Utility.dip2px(mContext, SHARING_IMAGE_PADDING);
		int horizentalPdding = Utility.dip2px(mContext, 15);

		// The first icon gets 15 dp of left padding and sits at the row's left; later icons get 10
		// dp and sit right of id - 1.
		if (id == BEGIN_CHOICE_VIEW_ID) {
			createParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 8);
			createParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			createParams.addRule(RelativeLayout.RIGHT_OF, id - 1);
			createParams.addRule(RelativeLayout.CENTER_VERTICAL);
			horizentalPdding = Utility.dip2px(mContext, 10);
		}

		// The padding is added to the width, so the visible icon keeps buttonSize; in dp that is
		// 43 + 15 for the first icon and 43 + 10 for the rest.
		createParams.width = buttonSize + horizentalPdding;
		imageView.setPadding(padding + horizentalPdding, padding, padding,
				padding);

		selectLayout.addView(imageView, createParams);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A chosen platform is removed; an unchosen one is added at once only with a valid
				// token, otherwise only after authorisation succeeds.
				if (chooseShareSite.contains(shareType)) {
					chooseShareSite.remove(shareType);
					updateButtonIcon(imageView, mContext, shareType);
				} else if (tokenHelper.isAccessTokenValid(shareType)) {
					chooseShareSite.add(shareType);
					updateButtonIcon(imageView, mContext, shareType);
				} else {

					// The outer listener goes to the AuthDialog constructor, while the inline
					// listener only reacts to a finished authorisation by selecting this platform.
					AuthDialog authDilaog = new AuthDialog(
							mSocialShare.getApp_key(), listener);
					authDilaog.startAuthDialog(mContext, Utility
							.getAuthUrlWithShareType(
									tokenHelper.getApi_key(), shareType),
							shareType, new ShareListener() {

								@Override
								public void onApiComplete(String response) {

								}

								@Override
								public void onAuthComplete(Bundle platformToken) {
									chooseShareSite.add(shareType);
									updateButtonIcon(imageView, mContext,
											shareType);
								}

								// On an authorisation error the selection is left unchanged.
								@Override
								public void onError(BaiduShareException exception) {

								}
							});
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Needs initialize to have run, since it reads contextEditText and shareDialog.
	 */
	public void sendShareContent(final Activity mContext, ShareContent content,
			ShareListener listener) {
		String shareAlert = DrawableUtils.getString(mContext, "tishi");

		// Only a completely empty text is refused; text made only of spaces passes.
		if ("".equals(contextEditText.getText().toString())) {
			Utility.showAlert(mContext, shareAlert,
					DrawableUtils.getString(mContext, "content_null"));
			return;
		}

		if (chooseShareSite.size() == 0) {
			Utility.showAlert(mContext, shareAlert,
					DrawableUtils.getString(mContext, "choose_plateform"));
			return;
		}

		// Progress starts before the image is cleared and the text copied in, and the dialog is
		// passed on to the share call.
		shareDialog.startShowingProgress();

		// Clearing changes the caller's ShareContent object itself, not a copy.
		if (isDelPic) {
			content.clearImage();
		}

		// The edited text replaces the original content text before sending.
		content.setContent(contextEditText.getText().toString());

		// The array keeps the selection order, starting with the preset share type if it is still
		// selected.
		String[] choosedPlatform = new String[chooseShareSite.size()];
		chooseShareSite.toArray(choosedPlatform);

		mSocialShare.shareToCommunities(mContext, choosedPlatform, content,
				listener, shareDialog);
	}

	/**
	 * 显示已输入的字数
	 */
	private void setLeftCount() {
		// Shows the counted length over the fixed limit, for example "37/140".
		countView.setText(String.valueOf((getInputCount())) + "/"
				+ String.valueOf(140));
	}

	/**
	 * 获取用户输入的字数
	 */
	private long getInputCount() {
		// Uses the same length measure as the trimming loop in mTextWatcher, so the counter and
		// the limit agree.
		return Utility.calculateLength(contextEditText.getText().toString());
	}

	/**
	 * Switcher that collapses its layout and hides the delete button together with itself.
	 */
	private class SharingImageSwitcher extends ViewSwitcher {

		public SharingImageSwitcher(Context context) {
			super(context);
		}

		public SharingImageSwitcher(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);

			RelativeLayout.LayoutParams switcherParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			switcherParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			switcherParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			// When invisible it gets zero width and height, so the text box that sits LEFT_OF id
			// 16 can widen into the freed space.
			if (View.INVISIBLE == visibility) {
				switcherParams.width = 0;
				switcherParams.height = 0;
			}

			shareContextLayout.updateViewLayout(shareImageViewSwitcher,
					switcherParams);

			// The delete button always takes the same visibility value as the switcher.
			if (null != delPicButton) {
				delPicButton.setVisibility(visibility);
			}
		}

	}

	/**
	 * Image view that flips the switcher to itself when it first receives a bitmap.
	 */
	private class SharingImageView extends ImageView {

		public SharingImageView(Context context) {
			super(context);
		}

		public SharingImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SharingImageView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public void setImageBitmap(Bitmap bitmap) {
			// A null bitmap is ignored, so the switcher stays on the progress bar.
			if (null != bitmap) {
				super.setImageBitmap(bitmap);
				shareImageViewSwitcher.showNext();
			}
		}

	}

	/**
	 * Dialog that cancels the delayed layout setup and drops the share object when it stops.
	 */
	private class SharingDialog extends BaiduCommonProgressDialog {

		public SharingDialog(Context context, int theme) {
			super(context, theme);
		}

		public SharingDialog(Context context) {
			super(context);
		}

		@Override
		protected void onStop() {
			super.onStop();

			// Removing the runnable means a dialog closed within the 50 ms delay never builds its
			// layout.
			if (null != mSetupListener) {
				mHandler.removeCallbacks(mSetupListener);
			}

			mSocialShare = null;
		}
	}
}
