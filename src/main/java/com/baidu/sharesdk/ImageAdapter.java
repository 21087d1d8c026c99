/*
 * Supplies the cells of a four-entry platform grid, each an icon above its localized site name.
 * Icon resource names are fixed in mIconNames, while the labels in mShareSite are loaded from
 * string resources in the constructor; getView pairs the two by position.
 */
package com.baidu.sharesdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sharesdk.R.DrawableUtils;

public class ImageAdapter extends BaseAdapter {
	
	  private Context mContext;
	  final class ViewHolder {   
		  public ImageView imageView;   
		  public TextView textView;   
	  }   
	    
	    public ImageAdapter(Context context) {   
	        mContext = context;   
	        // 需在mContext赋值后再读取字符串资源
	        mShareSite = new String[]
		        {   
		               DrawableUtils.getString(mContext,"sinaweibo"),  
		               DrawableUtils.getString(mContext,"tencentweibo"),
		               DrawableUtils.getString(mContext,"qzone"),   
		               DrawableUtils.getString(mContext,"kaixin")    
		        }; 
	    }   
	    
	    /**
	     * The count follows mIconNames. mShareSite is read at the same position, so both arrays
	     * must keep the same length and order.
	     */
	    @Override  
	    public int getCount() {   
	        return  mIconNames.length;   
	    }

	    @Override  
	    public Object getItem(int position) {  
	        // No item object or id is exposed, so a click handler has to work from the position
	        // alone.
	        return null;  
	    }  
	    
	    @Override  
	    public long getItemId(int  position) {  
	        return 0;  
	    }  

	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {    
	        // Each call builds a new vertical cell; convertView is not used.
	        LinearLayout gridLayout = new LinearLayout(mContext);
	        gridLayout.setOrientation(LinearLayout.VERTICAL);
	        
	        // Padding is 5 dp on the sides and 10 dp above and below, converted to pixels for this
	        // display.
	        int dp_5  = Utility.dip2px(mContext, 5);
	        int dp_10 = Utility.dip2px(mContext, 10); 
	        gridLayout.setPadding(dp_5, dp_10, dp_5, dp_10);
	        
	        ImageView iv = new ImageView(mContext);
	        iv.setAdjustViewBounds(true);
	        // With CENTER_INSIDE and adjusted bounds, the icon is shown no larger than its bitmap
	        // and keeps its aspect ratio.
	        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
	        LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT);
	        lpIv.gravity = Gravity.CENTER_HORIZONTAL;
	        iv.setLayoutParams(lpIv);
	        
	        iv.setImageBitmap(DrawableUtils.getOriBitmap(mContext,mIconNames[position]));
	        gridLayout.addView(iv);
	        
	        TextView siteView = new TextView(mContext);
	        siteView.setTextColor(android.graphics.Color.BLACK);
	        siteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	        // Long site names stay on one line under the icon, centered across the full cell
	        // width.
	        siteView.setSingleLine();
	        siteView.setGravity(Gravity.CENTER_HORIZONTAL);
	        LinearLayout.LayoutParams lpTview = new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lpTview.setMargins(0, dp_5, 0, 0);
	        lpTview.weight = 1;
	        siteView.setLayoutParams(lpTview);
	        siteView.setText(mShareSite[position]);
	        
	        gridLayout.addView(siteView);
	        return gridLayout;
	    }   
	    
	    /**
	     * Initialized before the constructor body runs, so it is set even though it is declared
	     * below getView; its length fixes the cell count.
	     */
	    private String[] mIconNames = 
	        {   
	    		   "icon_sina",
	   	           "icon_tencent",	
	   	           "icon_qzone",
	  	           "icon_kaixin"	   	
	        }; 
	    
	    private String[] mShareSite;
	   
	
}
