package com.baidu.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 可在内容之上显示进度圈的对话框
 */
public class BaiduCommonProgressDialog extends Dialog {

	private FrameLayout frame = null;
	private ProgressBar progressBar = null;
	private View contentView = null;

	public BaiduCommonProgressDialog(Context context) {
		super(context);
	}

	public BaiduCommonProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置内容，进度圈盖在内容之上
	 */
	@Override
	public void setContentView(View view) {
		initFrame();
		if (null != contentView) {
			frame.removeView(contentView);
		}
		contentView = view;
		frame.addView(view, 0, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * 显示进度圈
	 */
	public void startShowingProgress() {
		initFrame();
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度圈
	 */
	public void stopShowingProgress() {
		initFrame();
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 首次调用时建立外层FrameLayout和居中的进度圈
	 */
	private void initFrame() {
		if (null != frame) {
			return;
		}
		frame = new FrameLayout(getContext());
		progressBar = new ProgressBar(getContext());
		progressBar.setVisibility(View.GONE);
		frame.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		super.setContentView(frame);
	}
}
