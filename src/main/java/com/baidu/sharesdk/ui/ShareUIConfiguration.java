/*
 * Holds one shared set of UI page configurations, with one array slot for each ShareUIPage index,
 * created lazily by getInstance. The constructor fills every slot with an empty page, so the
 * lookups can loop over the array and call getPageIndex on each entry. addConfigPage replaces a
 * slot. The getters find a page by its index, then an element on it by type or by type plus
 * resource id.
 */
package com.baidu.sharesdk.ui;

import java.util.ArrayList;

public class ShareUIConfiguration {

	private static ShareUIConfiguration mUIConfiguration = null;
	private ShareUIPage[] mConfigPages = null;
	
	public static ShareUIConfiguration getInstance() {
		
		// Locking on the class means only one instance is created even when threads race on the
		// first call; every later call also takes the lock.
		synchronized (ShareUIConfiguration.class) {
			if (mUIConfiguration == null) {
				mUIConfiguration = new ShareUIConfiguration();
			}
		}
		
		return mUIConfiguration;
	}
	
	private ShareUIConfiguration() {
		// init page configs

		mConfigPages = new ShareUIPage[ShareUIPage.PAGE_INDEX_TOTAL_PAGES];
		// The array size is PAGE_INDEX_TOTAL_PAGES (5), and each slot from 0 to 4 gets a page
		// whose own index equals its slot.
		mConfigPages[ShareUIPage.PAGE_INDEX_MENU_DIALOG] = new ShareUIPage(ShareUIPage.PAGE_INDEX_MENU_DIALOG);
		mConfigPages[ShareUIPage.PAGE_INDEX_MENU_IMAGE_DIALOG] = new ShareUIPage(ShareUIPage.PAGE_INDEX_MENU_IMAGE_DIALOG);
		mConfigPages[ShareUIPage.PAGE_INDEX_MENU_LINE_DIALOG] = new ShareUIPage(ShareUIPage.PAGE_INDEX_MENU_LINE_DIALOG);
		mConfigPages[ShareUIPage.PAGE_INDEX_SHARE_DIALOG] = new ShareUIPage(ShareUIPage.PAGE_INDEX_SHARE_DIALOG);
		mConfigPages[ShareUIPage.PAGE_INDEX_AUTH_DIALOG] = new ShareUIPage(ShareUIPage.PAGE_INDEX_AUTH_DIALOG);
	}
	
	public void initUIPage(String configfile) {
		
	}
	
	/**
	 * Empties the element list of every page but keeps the pages and their background colours.
	 */
	public void clearPages() {
		for (ShareUIPage page : mConfigPages) {
			page.clearUIElements();
		}
	}
	
	public void addConfigPage(ShareUIPage configPage) {
		int index = configPage.getPageIndex();
		
		// Out-of-range indexes are ignored without notice, so a page with index 5 or -1 is not
		// stored. A page with a valid index replaces whatever held that slot.
		if (index < ShareUIPage.PAGE_INDEX_TOTAL_PAGES && index >= 0) {
			mConfigPages[index] = configPage;
		}
	}
	
	/**
	 * Scans the slots instead of indexing directly and returns the first page whose index matches,
	 * or null if none does.
	 */
	public ShareUIPage getPageConfigByIndex(int index) {
		ShareUIPage configPage = null;
		
		for (ShareUIPage page : mConfigPages) {
			if (page.getPageIndex() == index) {
				configPage = page;
				break;
			}
		}
		
		return configPage;
	}
	
	/**
	 * Returns the first element of this type on the first page with a matching index. The outer
	 * break stops after that page even when nothing matched, which gives null.
	 */
	public ShareUIElement getElementConfigByElementType(int index, int type) {
		
		ShareUIElement element = null;
		for (ShareUIPage page : mConfigPages) {
			if (page.getPageIndex() == index) {
				ArrayList<ShareUIElement> elemArray = page.getUIElements();
				if (elemArray != null) {
					for (ShareUIElement elem : elemArray) {
						if (elem.getElementType() == type) {
							element = elem;
							break;
						}
					}
				}
				break;
			}
		}
		
		return element;
		
	}

	/**
	 * Same search, but the resource id must also match; elements never given one through
	 * setResourceId hold 0.
	 */
	public ShareUIElement getElementConfigByElementId(int pageIndex, int type, int id) {
		
		ShareUIElement element = null;
		for (ShareUIPage page : mConfigPages) {
			if (page.getPageIndex() == pageIndex) {
				ArrayList<ShareUIElement> elemArray = page.getUIElements();
				if (elemArray != null) {
					for (ShareUIElement elem : elemArray) {
						if (elem.getElementType() == type
								&& elem.getResourceId() == id) {
							element = elem;
							break;
						}
					}
				}
				break;
			}
		}
		
		return element;
	}
}
