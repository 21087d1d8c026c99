/*
 * Groups the elements and background colour of one dialog, named by a PAGE_INDEX constant.
 * PAGE_INDEX_TOTAL_PAGES is the count that sizes the configuration's page array.
 */
package com.baidu.sharesdk.ui;

import java.util.ArrayList;

public class ShareUIPage {

	public static final int PAGE_INDEX_MENU_DIALOG 			= 0;
	public static final int PAGE_INDEX_MENU_IMAGE_DIALOG 	= 1;
	public static final int PAGE_INDEX_MENU_LINE_DIALOG 	= 2;
	public static final int PAGE_INDEX_SHARE_DIALOG 		= 3;
	public static final int PAGE_INDEX_AUTH_DIALOG 			= 4;
	
	/**
	 * Must stay one more than the highest page index, because it sizes the page array and bounds
	 * the index check in addConfigPage.
	 */
	public static final int PAGE_INDEX_TOTAL_PAGES 			= 5;
	
	private int mPageIndex = 0;
	private int mBackgroundColor = 0;
	
	private ArrayList<ShareUIElement> mElementArray = null;
	
	/**
	 * The background colour stays 0 with this constructor.
	 */
	public ShareUIPage(int pageIndex) {
		mPageIndex = pageIndex;
		
		mElementArray = new ArrayList<ShareUIElement>();
	}
	
	public ShareUIPage(int pageIndex, int color) {
		mPageIndex = pageIndex;
		mBackgroundColor = color;
		
		mElementArray = new ArrayList<ShareUIElement>();
	}
	
	public void clearUIElements() {
		mElementArray.clear();
	}
	
	public int getPageIndex() {
		return mPageIndex;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}
	
	/**
	 * Replaces the whole list with the caller's own list object, not a copy, so later changes to
	 * that list show up here. A null argument makes later add and clear calls throw.
	 */
	public void addUIElements(ArrayList<ShareUIElement> elementArray) {
		mElementArray = elementArray;
	}
	
	public void addUIElement(ShareUIElement element) {
		mElementArray.add(element);
	}
	
	/**
	 * Returns the live list, so changes made by callers affect the page directly.
	 */
	public ArrayList<ShareUIElement> getUIElements() {
		return mElementArray;
	}
}
