/*
 * Shows the supported share platforms as a paged grid of icon-and-label tiles, with dots under it
 * that mark the current page. The constructor turns each platform id into a display name and sizes
 * the grid from the screen. It then posts itself to its own handler, so run() builds the adapter
 * and dots once construction is done. WeiboAdapter cuts the names into pages of PAGE_SIZE, and
 * each page is a GridView of rows. PAGE_SIZE and columns are static, so every instance shares
 * them, and onConfigurationChanged recomputes them and swaps in the adapter for the new
 * orientation.
 */
package com.baidu.sharesdk.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.Utility;

import java.util.ArrayList;

public class WeiboGridView extends LinearLayout implements Runnable, ViewPager.OnPageChangeListener, android.view.View.OnClickListener, Handler.Callback {

    /**
     * Tiles per page, set to columns * rows by calculatePageSize; the adapters and the dot logic
     * divide by it to count pages.
     */
    private static int PAGE_SIZE = 9;

    /**
     * Fixed set of totalPageIndicator dots; unused ones are set GONE rather than removed.
     */
    private ImageView[] points;
    private ViewPager pager;
    private WeiboAdapter portraitAdapter;
    private WeiboAdapter landscapeAdapter;
    private String[] mShareSite;
    /**
     * Height in pixels taken by other content, subtracted from the screen height when fitting
     * rows.
     */
    private int overheadHeight;
    private LinearLayout llPoints;
    private Bitmap grayPoint;
    private Bitmap whitePoint;
    private Handler handler;
    /**
     * Most pages that get dots; with more pages than this the dot row is hidden.
     */
    private int totalPageIndicator = 5;
    /**
     * Tile size in dp: width decides the column count, and height plus two paddings is one row.
     */
    private static final int SuggestWidth = 80;
    private static final int SuggestHeight = 74;
    /**
     * Height in pixels the grid may use, derived from the screen and overheadHeight.
     */
    private int totalHeight;
    private OnClickListener lisenter;

    /**
     * Shared by every instance and read by the nested adapter and grid to split names into rows.
     */
    private static int columns;
    private int rows;

    /**
     * height is the space other content already uses, and lisenter gets every tile click through
     * onClick.
     */
    public WeiboGridView(Context context, int height,OnClickListener lisenter) {
        super(context);
        this.lisenter = lisenter;
        init(context, height);
    }

    /**
     * Order matters: overheadHeight and mShareSite must be set before calculatePageSize, which reads
     * both.
     */
    private void init(Context context, int height) {
        handler = new Handler(this);
        setOrientation(VERTICAL);
        overheadHeight = height;
        // Display names keep the order of getSupportPlatforms, and that order decides tile
        // placement.
        ArrayList<String> supportPlatforms = Utility.getSupportPlatforms();
        ArrayList<String> list = new ArrayList<String>();
        for (String supportPlatform : supportPlatforms) {
            list.add(DrawableUtils.getString(context, supportPlatform));
        }
        this.mShareSite = new String[supportPlatforms.size()];
        this.mShareSite = list.toArray(mShareSite);

        calculatePageSize(context);

        pager = new ViewPager(context);
        // The 1 px height is a placeholder; updatePageHeight sets the real height once run()
        // executes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        pager.setLayoutParams(params);
        pager.setOnPageChangeListener(this);
        this.addView(pager);

        // The thread only posts back, so run() executes on the thread whose looper the handler
        // took, after the constructor has returned.
        new Thread() {

            @Override
            public void run() {
                WeiboGridView.this.handler.post(WeiboGridView.this);
            }

        }.start();
    }

    private void calculatePageSize(Context context) {
        // 计算控件所有内容的padding值
        int padding = Utility.dip2px(context, 10);
        this.setPadding(padding, padding, padding, padding);

        // 获取屏幕信息，计算total区域大小
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        // Four paddings are removed: the view's own top and bottom padding plus room for the dot
        // row.
        totalHeight = heightPixels - overheadHeight - 4 * padding;

        // 计算默认的gridView的中的列数
        int suggestWidth = Utility.dip2px(context, SuggestWidth);
        // Example: 480 px wide at density 1.5 gives padding 15 and suggestWidth 120, so (480 - 30)
        // / 120 = 3 columns; at least one column is needed for the divisions below.
        columns = (widthPixels - 2 * padding) / suggestWidth;

        // Example: 10 names in 3 columns give 3 full rows plus 1 left over, so 4 rows.
        rows = mShareSite.length / columns;
        if (mShareSite.length % columns > 0) { // 列数不整除没放进去的，另开一行
            rows++;
        }

        // Same row height as updatePageHeight uses; at density 1.5 it is 30 + 111 = 141 px.
        int rowHeight = padding * 2 + Utility.dip2px(context, SuggestHeight);
        int pageHeight = rows * rowHeight;
        // When the rows don't all fit, rows is cut to what totalHeight holds (at least one), and
        // the remaining sites spill onto further pages.
        if (pageHeight > totalHeight) { // 只有此种同平台分享项数量过多的时候
            // Example: totalHeight 400 and rowHeight 141 give (400 - 30) / 141 = 2 rows.
            rows = Math.max(1, (totalHeight - padding * 2) / rowHeight);
            totalHeight = 4 * padding + rows * rowHeight; // totalHeight就是两个padding区域与行数
        }

        // Example: 3 columns by 2 rows gives 6 per page, so 10 names need 2 pages.
        PAGE_SIZE = columns * rows;
    }

    /**
     * Builds the pager content only for the current orientation; the other adapter is made lazily
     * in onConfigurationChanged.
     */
    public void run() {
        Context context = this.getContext();
        updatePageHeight(context);

        if (Utility.isPortraitOritation(context)) {
            this.portraitAdapter = new WeiboAdapter(mShareSite, this);
            pager.setAdapter(portraitAdapter);
        } else {
            this.landscapeAdapter = new WeiboAdapter(mShareSite,  this);
            pager.setAdapter(landscapeAdapter);
        }

        // add points
        llPoints = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        llPoints.setLayoutParams(params);
        addView(llPoints);
        // All five dots are created up front, and updatePageIndicator decides which are visible.
        points = new ImageView[totalPageIndicator];
        int pointSize = Utility.dip2px(context, 5);
        grayPoint = DrawableUtils.getBitmap(this.getContext(), "gray_point");
        whitePoint = DrawableUtils.getBitmap(this.getContext(), "white_point");
        for (int i = 0; i < totalPageIndicator; i++) {
            points[i] = new ImageView(context);
            points[i].setScaleType(ScaleType.CENTER_INSIDE);
            params = new LinearLayout.LayoutParams(pointSize, pointSize);
            params.setMargins(pointSize, pointSize, pointSize, 0);
            points[i].setLayoutParams(params);
            llPoints.addView(points[i]);
        }
        updatePageIndicator(context);
    }

    private void updatePageHeight(Context context) {
        // A single short page only needs its own rows. Example: 4 names in 3 columns give 2 rows
        // even if PAGE_SIZE allows more.
        int pageSize = mShareSite.length > PAGE_SIZE ? PAGE_SIZE : mShareSite.length;
        int rows = pageSize / WeiboGridView.columns;
        if (pageSize % WeiboGridView.columns > 0) rows++;

        ViewGroup.LayoutParams pagerParams = pager.getLayoutParams();
        int padding = Utility.dip2px(context, 10);
        int itemHeight = Utility.dip2px(context, SuggestHeight) + 2 * padding;
        // Each row is the tile height plus two 10 dp paddings, matching rowHeight in
        // calculatePageSize.
        pagerParams.height = rows * itemHeight;
        pager.setLayoutParams(pagerParams);
    }

    /**
     * Dots show only for 2 to totalPageIndicator pages; one page or too many pages hides the whole
     * row.
     */
    private void updatePageIndicator(Context context) {
        int pageCnt = 0;
        if (mShareSite != null) {
            int siteCnt = mShareSite.length;
            pageCnt = siteCnt / WeiboGridView.PAGE_SIZE;
            if (siteCnt % WeiboGridView.PAGE_SIZE > 0) pageCnt++;
        }
        if (pageCnt > 1 && pageCnt <= totalPageIndicator) {
            llPoints.setVisibility(View.VISIBLE);
            for (int i = 0; i < pageCnt; i++) {
                points[i].setImageBitmap(grayPoint);
                points[i].setVisibility(View.VISIBLE);
            }
            for (int i = pageCnt; i < totalPageIndicator; i++) {
                points[i].setVisibility(View.GONE);
            }
            // pageIndex is below pageCnt because the adapter counts pages with the same division.
            int pageIndex = pager.getCurrentItem();
            points[pageIndex].setImageBitmap(whitePoint);
        } else {
            llPoints.setVisibility(View.GONE);
        }
    }

    /**
     * Dots are redrawn only once scrolling settles: all gray first, then the current page white.
     */
    public void onPageScrollStateChanged(int state) {
        if (ViewPager.SCROLL_STATE_IDLE == state) {
            for (int i = 0; i < points.length; i++) {
                points[i].setImageBitmap(grayPoint);
            }
            // Past five pages the dots are hidden and the page has none of its own.
            int pageIndex = pager.getCurrentItem();
            if (pageIndex < points.length) {
                points[pageIndex].setImageBitmap(whitePoint);
            }
        }
    }

    /**
     * Dot updates live in onPageScrollStateChanged, so this callback and onPageSelected do
     * nothing.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {

    }

    /**
     * Pages are built lazily, one GridView per page, and cached in girds, so a page that comes
     * back into view reuses its views.
     */
    private static class WeiboAdapter extends PagerAdapter {

        private GridView[] girds;
        private OnClickListener clickLisenter;
        private String[] shareSites;
        private int lines;

        public WeiboAdapter(String[] shareSites, OnClickListener clickLisenter) {
            this.shareSites = shareSites;
            this.clickLisenter = clickLisenter;
            this.girds = null;
            if (shareSites != null) {
                int cnt = shareSites.length;
                // The page count is fixed when the adapter is made, from the PAGE_SIZE at that
                // moment.
                int pageCnt = cnt / WeiboGridView.PAGE_SIZE;
                if (cnt % WeiboGridView.PAGE_SIZE > 0) pageCnt++;
                girds = new GridView[pageCnt];
            }
        }

        public int getCount() {
            return girds == null ? 0 : girds.length;
        }

        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity is the match.
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            if (girds[position] == null) {
                int offset = position * WeiboGridView.PAGE_SIZE;
                int pageSize = WeiboGridView.PAGE_SIZE;
                int len = shareSites == null ? 0 : shareSites.length;
                // The last page may be short. Example: 10 names with PAGE_SIZE 6 give offset 6 and
                // pageSize 4 at position 1.
                if (offset + pageSize > len) pageSize = len - offset;
                String[] items = new String[pageSize];
                for (int i = 0; i < pageSize; i++) {
                    items[i] = shareSites[offset + i];
                }
                // lines is taken from page 0 and kept, so later, shorter pages get the same number
                // of row slots and equal row heights.
                if (position == 0) {
                    lines = items.length / WeiboGridView.columns;
                    if (items.length % WeiboGridView.columns > 0) lines++;
                }
                girds[position] = new GridView(container.getContext(), clickLisenter);
                girds[position].setData(lines, WeiboGridView.columns, items);
            }
            // The cached view is added again on each instantiate; destroyItem only detaches it
            // from the container.
            container.addView(girds[position]);
            return girds[position];
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One page: a vertical stack of lines horizontal rows, each with weight 1 so they share the
     * height evenly.
     */
    private static class GridView extends LinearLayout {

        private int lines;
        private int columns;
        private String[] mShareSite;
        /**
         * Sizes in dp, turned into pixels in getView.
         */
        private int iconHeight = 55; // icon的高度
        private int textHeight = 30;
        private View.OnClickListener callback;

        public GridView(Context context, OnClickListener callback) {
            super(context);
            this.callback = callback;
        }

        /**
         * init adds views without clearing old ones, so each call adds another set of rows.
         */
        public void setData(int lines, int columns, String[] mShareSite) {
            this.lines = lines;
            this.columns = columns;
            this.mShareSite = mShareSite;
            init();
        }

        private void init() {
            int padding = Utility.dip2px(this.getContext(), 2);
            this.setOrientation(VERTICAL);
            int cnt = mShareSite == null ? 0 : mShareSite.length;
            int rows = cnt / columns;
            if (cnt % columns > 0) rows++;
            // One params object is shared by rows, tiles and empty cells: weight 1 with 2 dp top
            // and bottom margins splits each row into equal cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            params.setMargins(0, padding, 0, padding);
            params.weight = 1;
            for (int i = 0; i < lines; i++) {
                LinearLayout ll = new LinearLayout(this.getContext());
                ll.setLayoutParams(params);
                this.addView(ll);
                // Rows past the last name stay empty so a short page keeps page 0's row layout.
                if (i < rows) {
                    for (int j = 0; j < columns; j++) {
                        int pos = i * columns + j;
                        if (pos < cnt) {
                            LinearLayout llItem = getView(pos, getContext());
                            // The tag carries the site's display name with the clicked view.
                            llItem.setTag(mShareSite[pos]);
                            llItem.setOnClickListener(callback);
                            llItem.setLayoutParams(params);
                            ll.addView(llItem);
                        } else { // 空的
                            LinearLayout empty = new LinearLayout(this.getContext());
                            empty.setLayoutParams(params);
                            ll.addView(empty);
                        }
                    }
                }
            }
        }

        /**
         * Builds one tile: a square icon found from the display name, with a single-line label
         * below it.
         */
        private LinearLayout getView(int pos, Context context) {
            LinearLayout llItem = new LinearLayout(context);
            llItem.setOrientation(VERTICAL);
            int padding = Utility.dip2px(context, 5);
            llItem.setPadding(0, padding, 0, padding);

            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            LayoutParams imageParams = new LayoutParams(Utility.dip2px(context, iconHeight), Utility
                    .dip2px(context, iconHeight));
            image.setScaleType(ScaleType.CENTER_INSIDE);
            imageParams.gravity = Gravity.CENTER_HORIZONTAL;
            image.setLayoutParams(imageParams);
            
            image.setImageBitmap(DrawableUtils.getOriBitmap(this.getContext(),
            		Utility.getIconNameByName(mShareSite[pos])));
            
            llItem.addView(image);

            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            
            text.setSingleLine();
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, Utility.dip2px(context, textHeight));
            textParams.weight = 1;

            textParams.setMargins(0, 0, 0, 0);
            text.setLayoutParams(textParams);
            text.setText(mShareSite[pos]);
            llItem.addView(text);

            // Only the pressed state has a drawable, so the tile turns light gray while pressed
            // and has no background otherwise.
            ColorDrawable clrSelected = new ColorDrawable(Color.LTGRAY);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[] { android.R.attr.state_pressed }, clrSelected);
            llItem.setBackgroundDrawable(selector);

            return llItem;
        }
    }

    /**
     * Every tile click goes straight to the listener passed to the constructor.
     */
    public void onClick(View v) {
        lisenter.onClick(v);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Page size is recomputed before an adapter is chosen so a newly made adapter counts pages
        // with the new PAGE_SIZE; a cached adapter keeps the page count it was built with.
        calculatePageSize(getContext());
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (null == portraitAdapter) {
                portraitAdapter = new WeiboAdapter(mShareSite,  this);
            }
            pager.setAdapter(portraitAdapter);
            
        }
        
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null == landscapeAdapter) {
                landscapeAdapter = new WeiboAdapter(mShareSite, this);
            }
            pager.setAdapter(landscapeAdapter);
        }
        // Height and dots are refreshed after the adapter swap so they match the new PAGE_SIZE and
        // current item.
        updatePageHeight(getContext());
        updatePageIndicator(getContext());
    }

    /**
     * No cases are handled, and returning false leaves messages unconsumed; the handler is only
     * used to post run().
     */
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
        
        }
        return false;
    }

}
