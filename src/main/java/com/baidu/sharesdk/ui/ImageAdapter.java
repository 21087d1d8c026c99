/*
 * Supplies grid cells for the supported share platforms, each a vertical layout with the platform
 * icon above its black name. The constructor reads the platform list once and fills two parallel
 * arrays in that list's order: icon resource names and display names. Index i in both arrays
 * therefore refers to the same platform. getView builds a cell only when no recycled view is
 * passed, keeps the cell's two children in a ViewHolder tag, and then fills them by position.
 */
package com.baidu.sharesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;
import com.baidu.sharesdk.Utility;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    private String[] mIconNames;
    private String[] mShareSite;

    public ImageAdapter(Context c) {
        mContext = c;
        // The order of this list fixes the order of the cells, and both arrays below follow it.
        ArrayList<String> shareTypes = Utility.getSupportPlatforms();

        ArrayList<String> iconsNameList = new ArrayList<String>();
        for (String shareType : shareTypes) {
            iconsNameList.add(Utility.getPlatformIconName(shareType));
        }

        mIconNames = new String[shareTypes.size()];
        // The presized array has exactly the list's length, so toArray fills it and the result
        // holds one icon name per platform.
        mIconNames = iconsNameList.toArray(mIconNames);

        ArrayList<String> shareSite = new ArrayList<String>();
        for (String shareType : shareTypes) {
            // Each display name is a string resource whose key is the platform type itself.
            shareSite.add(DrawableUtils.getString(mContext, shareType));
        }

        mShareSite = new String[shareTypes.size()];
        mShareSite = shareSite.toArray(mShareSite);
    }

    /**
     * Both arrays get one entry per platform, so counting the icon array gives the same result as
     * counting the names.
     */
    public int getCount() {
        return mIconNames.length;
    }

    /**
     * Items carry no data object and no stable id, so callers must work by position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        View shareMenuItemView = convertView;
        if (null == shareMenuItemView) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);
            // dip2px converts these sizes to pixels for the screen density: 5dp left and right,
            // 7dp top and bottom; the 5dp value is reused as the gap above the label.
            final int nMargin = Utility.dip2px(mContext, 5);
            final int nPadding = Utility.dip2px(mContext, 7);
            ll.setPadding(nMargin, nPadding, nMargin, nPadding);

            ImageView img = new ImageView(mContext);
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            img.setLayoutParams(imgParams);
            ll.addView(img);

            TextView text = new TextView(mContext);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setSingleLine();
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, nMargin, 0, 0);
            // Weight 1 lets the label take the vertical space left under the icon.
            layoutParams.weight = 1.0f;
            text.setLayoutParams(layoutParams);
            ll.addView(text);

            shareMenuItemView = ll;

            holder = new ViewHolder();
            holder.imageView = img;
            holder.textView = text;
            // Storing the holder as the tag lets a recycled cell reach its children without
            // searching the view tree.
            shareMenuItemView.setTag(holder);
        }
        else {
            // A recycled view is expected to be a cell this adapter built; a view with another tag
            // type would fail this cast.
            holder = (ViewHolder)shareMenuItemView.getTag();
        }

        if (null != holder) {
            if (null != holder.imageView) {
                // The bounds check skips an out-of-range position instead of throwing, so a
                // recycled cell then keeps its old icon.
                if (position >= 0 && position < mIconNames.length) {
                    holder.imageView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, mIconNames[position]));
                }
            }

            if (null != holder.textView) {
                if (position >= 0 && position < mShareSite.length) {
                    holder.textView.setText(mShareSite[position]);
                }
            }
        }

        return shareMenuItemView;
    }

    /**
     * Holds the image and label of one cell, so they can be filled again when the cell is reused.
     */
    final class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
