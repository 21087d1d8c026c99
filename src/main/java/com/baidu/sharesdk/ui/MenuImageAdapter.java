/*
 * Builds the cells of the box-style share menu: a platform logo above the platform's name in
 * white, centred text. At construction, the platform list is read once into two same-order arrays,
 * logo resource names and display names, so one index picks one platform in both. A new cell is
 * created only when the list offers no view to reuse. Its image and label are kept in a ViewHolder
 * set as the tag, and each call fills them from the arrays by position.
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

public class MenuImageAdapter extends BaseAdapter {

    private Context mContext;

    private String[] mLogoNames;
    private String[] mShareSite;


    public MenuImageAdapter(Context c) {
        mContext = c;
        // Cell order follows this list, and each array below keeps that order.
        ArrayList<String> shareTypes = Utility.getSupportPlatforms();
        ArrayList<String> iconsNameList = new ArrayList<String>();
        for (String shareType : shareTypes) {
            iconsNameList.add(Utility.getPlatformLogoName(shareType));
        }

        mLogoNames = new String[shareTypes.size()];
        // The presized array matches the list's size, so toArray returns it filled with one logo
        // name per platform.
        mLogoNames = iconsNameList.toArray(mLogoNames);

        ArrayList<String> shareSite = new ArrayList<String>();
        for (String shareType : shareTypes) {
            // The platform type string doubles as the key of its localised name resource.
            shareSite.add(DrawableUtils.getString(mContext, shareType));
        }

        mShareSite = new String[shareTypes.size()];
        mShareSite = shareSite.toArray(mShareSite);
    }

    /**
     * Both arrays are filled once per platform, so they have the same length and either one gives
     * the count.
     */
    public int getCount() {
        return mLogoNames.length;
    }

    /**
     * No item object and no distinct id are provided, so cells are identified only by position.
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
            // 5dp is kept for the gap between logo and label; the cell itself gets 10dp padding on
            // every side, both converted to pixels by dip2px.
            final int nMargin = Utility.dip2px(mContext, 5);
            final int nPadding = Utility.dip2px(mContext, 10);
            ll.setPadding(nPadding, nPadding, nPadding, nPadding);

            ImageView img = new ImageView(mContext);
            img.setAdjustViewBounds(true);
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            img.setLayoutParams(imgParams);
            ll.addView(img);

            TextView text = new TextView(mContext);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setSingleLine();
            text.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, nMargin, 0, 0);
            // With weight 1 the label fills whatever vertical room the logo leaves.
            layoutParams.weight = 1.0f;
            text.setLayoutParams(layoutParams);
            ll.addView(text);

            shareMenuItemView = ll;

            holder = new ViewHolder();
            holder.imageView = img;
            holder.textView = text;
            // The holder rides on the view's tag, so a reused cell gets its children back without
            // looking them up.
            shareMenuItemView.setTag(holder);
        }
        else {
            // A reused view must be a cell made here; a tag of another type would make this cast
            // throw.
            holder = (ViewHolder)shareMenuItemView.getTag();
        }

        if (null != holder) {
            if (null != holder.imageView) {
                // An index outside the array is skipped rather than throwing, which leaves a
                // reused cell with its previous logo.
                if (position >= 0 && position < mLogoNames.length) {
                    holder.imageView.setImageBitmap(DrawableUtils.getOriBitmap(mContext, mLogoNames[position]));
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
     * Keeps one cell's logo and label views, for refilling when the cell is reused.
     */
    final class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }


}
