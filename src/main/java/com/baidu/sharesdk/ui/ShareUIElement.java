/*
 * Describes one configurable UI element: a type code for header, button or editor, a resource id,
 * a text colour and a background drawable. Pages keep lists of these, and the configuration finds
 * them by type or by type and resource id.
 */
package com.baidu.sharesdk.ui;

import android.graphics.drawable.Drawable;

public class ShareUIElement {

	public static final int ELEMENT_TYPE_HEADER				= 1;
	public static final int ELEMENT_TYPE_BUTTON				= 2;
	public static final int ELEMENT_TYPE_EDITOR				= 3;
	
	/**
	 * The default 0 matches none of the three type constants.
	 */
	private int mElementType = 0;
	
	private int mResourceId = 0;
	private int mTextColor = 0;
	private Drawable mBackgroundDrawable = null;
	
	public ShareUIElement(int type) {
		mElementType = type;
		mResourceId = 0;
		mTextColor = 0;
		mBackgroundDrawable = null;
	}
	
	/**
	 * The resource id always starts at 0 and is changed only through setResourceId.
	 */
	public ShareUIElement(int type, int textColor, Drawable bkDrawable) {
		mElementType = type;
		mTextColor = textColor;
		mBackgroundDrawable = bkDrawable;
		mResourceId = 0;
	}
	
	public int getElementType() {
		return mElementType;
	}

	public int getResourceId() {
		return mResourceId;
	}

	public void setResourceId(int resourceId) {
		this.mResourceId = resourceId;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}

	public Drawable getBackgroundDrawable() {
		return mBackgroundDrawable;
	}

	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.mBackgroundDrawable = backgroundDrawable;
	}
}
