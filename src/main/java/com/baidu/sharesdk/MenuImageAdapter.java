/*
 * Supplies the share menu grid with one cell per entry of mLogoNames, each a vertical LinearLayout
 * with a logo drawable above a single-line white label. Drawables and label strings are looked up
 * by name through DrawableUtils, so the adapter needs its Context before anything is read. getView
 * builds a new cell on every call and ignores convertView. getItem and getItemId return fixed
 * values, so callers can rely only on the position.
 */
package com.baidu.sharesdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

/**
 * 分享弹出窗中间gridview的视图适配器
 * 
 */
public class MenuImageAdapter extends BaseAdapter {
    private Context mContext;

    final class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    /**
     * mLogoNames and mShareSite are parallel by index. getCount uses only mLogoNames' length, so
     * both arrays must keep the same length and order, or getView throws or shows the wrong label.
     */
    private String[] mLogoNames = { "logo_sinaweibo", "logo_tencentweibo",
            "logo_qzone", "logo_kaixin" };

    /**
     * Labels are resolved once in the constructor and stay index-aligned with mLogoNames.
     */
    private String[] mShareSite;

    public MenuImageAdapter(Context context) {
        mContext = context;
        // 需在mContext赋值后再读取字符串资源
        mShareSite = new String[] { DrawableUtils.getString(mContext, "sinaweibo"),
                DrawableUtils.getString(mContext, "tencentweibo"),
                DrawableUtils.getString(mContext, "qzone"),
                DrawableUtils.getString(mContext, "kaixin") };
    }

    @Override
    public int getCount() {
        return mLogoNames.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Spacing is converted from dp to pixels so cell padding scales with screen density; the
    	// top padding of 2 * dp_10 gives 20 dp of space above each logo.
    	int dp_5 = Utility.dip2px(mContext, 5);
    	int dp_10 = Utility.dip2px(mContext, 10);
        LinearLayout gridLayout = new LinearLayout(mContext);
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        gridLayout.setPadding(dp_5, 2 * dp_10, dp_5, dp_5);
        ImageView iv = new ImageView(mContext);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpIv.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setLayoutParams(lpIv);
        // position indexes both arrays directly, so any position of 4 or more throws
        // ArrayIndexOutOfBoundsException.
        iv.setImageDrawable(DrawableUtils.getDrawable(mContext, mLogoNames[position]));
        gridLayout.addView(iv);
        TextView tView = new TextView(mContext);
        tView.setTextColor(Color.WHITE);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tView.setSingleLine();
        tView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpTview = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpTview.setMargins(0, dp_5, 0, 0);
        // A weight of 1 in this vertical layout lets the label take any height left in the cell
        // below the logo.
        lpTview.weight = 1.0f;
        tView.setLayoutParams(lpTview);
        tView.setText(mShareSite[position]);
        gridLayout.addView(tView);
        return gridLayout;
    }

}
