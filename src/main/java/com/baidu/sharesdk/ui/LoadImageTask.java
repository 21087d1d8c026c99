/*
 * Decodes a remote image on a background thread and puts the result on the given ImageView. The
 * URL to load is the first argument passed to execute(). The URL argument of the constructor is
 * not stored. The required width and height are passed on to ImageTool.decodeRemoteImage.
 */
package com.baidu.sharesdk.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.baidu.sharesdk.R.ImageTool;

/**
 * 视图加载任务
 *
 */
public class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

    private ImageView imageView = null;
    private int mRequiredWidth = 0;
    private int mRequiredHeight = 0;

    public LoadImageTask(ImageView imageView, String URL, int nRequiredWidth, int nRequiredHeight) {
        this.imageView = imageView;// 存储当前Url对应的imageView
        mRequiredWidth = nRequiredWidth;
        mRequiredHeight = nRequiredHeight;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        if (null != params && params.length > 0) {
            String imageUrl = params[0];
            if (null != imageUrl && imageUrl.length() > 0) {
                // This runs on the background thread; the view is used here only for its Context.
                bitmap = ImageTool.decodeRemoteImage(imageView.getContext(), imageUrl, mRequiredWidth, mRequiredHeight);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // This runs on the UI thread; a null result, such as when no URL was given, is set as is
        // and leaves the view with no image.
        imageView.setImageBitmap(result);
        super.onPostExecute(result);
    }

}
