/*
 * Sends shares to WeChat through its SDK as image, text or web-page messages, choosing the kind of
 * message from a ShareContent in sendShareContent. Images given as URLs or storage paths are
 * loaded on AsyncTasks or a plain Thread and downscaled by power-of-two sampling before a request
 * is built. Every send first calls checkSupport, which uses the install and version flags fixed in
 * the constructors, and getRequest chooses the timeline or the default scene. Web-page sends first
 * swap the link for one fetched over the network, and they record the latest link in a static
 * field that getUrl exposes.
 */
package com.baidu.sharesdk.weixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.baidu.sharesdk.R.ImageTool;
import com.baidu.sharesdk.ShareContent;
import com.baidu.sharesdk.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 发送微信请求的类
 * 支持发送网络图片、本地图片、字节流图片、纯文本、WebPage页面
 */
public class WXSendReq {
    /**
     * Prefix used to tell local files from remote addresses; any path outside the external storage
     * root is fetched as a remote image.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    
    /**
     * Longest allowed side, in pixels, for thumbnails; revisionImageSize keeps halving until both
     * sides fit.
     */
    private static final int THUMB_SIZE = 100;
    
    /**
     * Longest allowed side for full images loaded from a remote address; local files are not
     * downscaled.
     */
    private static final int IMAGE_SIZE = 3000;
    
    private Context context = null;
    
    private IWXAPI api = null;
    
    /**
     * Set once in the constructors and read only by checkSupport; for the default scene it equals
     * isInstalled.
     */
    private boolean isSupport = true;
    
    private boolean isInstalled = true;
    
    /**
     * When true, getRequest targets the timeline scene and the constructor also requires
     * isWXAppSupportAPI.
     */
    private boolean isTimeline = false;
    
    /**
     * Dialog for sendWebPageWithOnlineImage; it is created only when null and set back to null
     * once the download finishes.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * 
     * @param api 微信专用的接口，微信SDK返回来的，不能为空
     * @param context
     */
    public WXSendReq(IWXAPI api, Context context) {
        // Both arguments are required because every send path calls into api or shows dialogs and
        // toasts on context.
        if (null == api || null == context) {
            throw new IllegalArgumentException(
                    "the argument IWXAPI/Context can not be null!");
        }
        this.api = api;
        this.context = context;
        isInstalled = this.api.isWXAppInstalled();
        //发送到朋友圈时才另外检查版本，普通状态下安装即视为支持
        isSupport = isInstalled;
    }
    
    /**
     * Runs the two-argument constructor first, then for the timeline adds the API-support check to
     * the install check, so isSupport can be false while isInstalled is true.
     */
    public WXSendReq(IWXAPI api, Context context, boolean isTimeline) {
        this(api, context);
        // isTimeline belongs to this sender, so each sender keeps its own scene.
        this.isTimeline = isTimeline;
        if (this.isTimeline) {
            isInstalled = this.api.isWXAppInstalled();
            isSupport = isInstalled && this.api.isWXAppSupportAPI();
        }
    }
    
    public boolean IsSupport() {
        return isSupport;
    }
    
    /**
     * 发送微信图片消息
     */
    public void sendImageMessage(String picUri) {
        if (null == picUri || picUri.length() == 0) {
            throw new IllegalArgumentException(
                    "the argument picUri can not be null!");
        }
        // Loading happens off the UI thread; the task's constructor builds a ProgressDialog, so
        // this must be called on the UI thread.
        new LoadImageTask().execute(picUri);
    }
    public void sendImageMessage(byte[] img){
    	if (img == null || img.length == 0) {
            throw new IllegalArgumentException(
                    "the share argument image bytes can not be null");
        }
    	// decodeByteArray returns null for bytes it cannot decode, and the Bitmap overload then
    	// sends nothing.
    	Bitmap bitmap =BitmapFactory.decodeByteArray(img, 0, img.length);
    	sendImageMessage(bitmap);
    }
    
    /**
     * 采用异步的方式来下载网络图片或者加载本地的图片，然后发送给微信
     */
    private class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {
        
        /**
         * Created in the task's constructor, shown before the background work and dismissed when
         * it ends.
         */
        private ProgressDialog mLoadingDialog;
        
        private LoadImageTask() {
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setMessage("Loading...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            String picUri = params[0];
            Bitmap bitmap = null;
            if (null != picUri) {
                // Passing true caps remote images at IMAGE_SIZE instead of THUMB_SIZE.
                bitmap = buildBitmapFromPicUri(picUri, true);//用于异步加载高清预览的图片
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The bitmap is passed on even when loading failed; the Bitmap overload then drops it
            // after its support check.
            mLoadingDialog.dismiss();
            //下载完成后，发送给微信
            sendImageMessage(bitmap);
        }
    }
    
    /**
     * 采用异步的方式来下载图标 
     */
    public class LoadThumbnailTask extends AsyncTask<String, Integer, Bitmap> {
        private int mRequiredWidth = 0;
        
        private int mRequiredHeight = 0;
        
        public LoadThumbnailTask(String url, int rWidth, int rHeight) {
            mRequiredWidth = rWidth;
            mRequiredHeight = rHeight;
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (null != params && params.length > 0) {
                String url = params[0];
                if (null != url && url.length() > 0) {
                    // Uses the four-argument decodeRemoteImage, which returns a Bitmap sized from
                    // the requested width and height.
                    bitmap = ImageTool.decodeRemoteImage(context, url, 
                            mRequiredWidth, mRequiredHeight);
                }
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }
    
    /**
     * 
     * 直接通过传入的图片字节流发送给微信
     */
    public void sendImageMessage(Bitmap bitmap) {
        // Runs before the null check, so a missing install still shows its toast even when there
        // is no bitmap.
        if (!checkSupport()) {//判断微信版本是否支持
            return;
        }
        if (bitmap == null) {
            return;
        }

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(); 
        msg.mediaObject = imgObj;
        
        try {
            // The bitmap is compressed to PNG and recycled, then decoded again at THUMB_SIZE and
            // compressed once more for the thumbnail; if that fails the message is sent without a
            // thumbnail.
            msg.thumbData = bmpToByteArray(revisionImageSize(bmpToByteArray(bitmap, true), THUMB_SIZE), true);
        } catch (IOException e) {
            Log.e("WX_SHARE", "revision image data failed ", e);
        }

        SendMessageToWX.Req req = getRequest();
        req.message = msg;
        api.sendReq(req);
    }
    
    private SendMessageToWX.Req getRequest() {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Without the timeline flag, scene keeps the Req default.
        if (isTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        return req;
    }

    /**
     * 图片Bitmap转换成字节数组
     * @param bitmap
     * @return
     */
    private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compresses to PNG; recycling only after this keeps the pixels readable while the bytes
        // are written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
            output = null;
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * 通过图片的uri来获取图片的二进制流
     * @param picUri 图片的uri，支持http、sd本地图片
     * @return 返回图片的二进制流数据
     */
    private Bitmap buildBitmapFromPicUri(String picUri, boolean useBigSize) {
        // A path counts as local only if it starts with the external storage root; anything else
        // goes to the remote decoder.
        boolean isLocalFile = picUri.startsWith(SDCARD_ROOT);
        if (picUri.startsWith("http://") && !Utility.isNetworkConnected(context)) {
            return null;
        }
        
        Bitmap bitmap = null;
        int size = useBigSize ? IMAGE_SIZE : THUMB_SIZE;
        try {
            // Any exception during decoding is logged, and null is returned.
            if (isLocalFile) {
                bitmap = ImageTool.decodeFromFile(picUri);
            } else {
                // Remote images arrive as raw bytes, so they can be measured and sampled down to
                // size.
                byte[] imgData = ImageTool.decodeRemoteImage(context, picUri);
                bitmap = revisionImageSize(imgData, size);
            }
        } catch (Exception e){
            Log.e("WX_SHARE", "get bitmap failed from uri " + picUri + e.getMessage());
        }
        return bitmap;
    }

    /**
     * 重新计算图片大小
     * @param data 图片数据
     * @param limitSize 限制的大小
     * @return 重新计算后的图片
     * @throws IOException 
     */
    private Bitmap revisionImageSize(byte[] data, int limitSize) throws IOException {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, opts);
        input.close();
        int scale = 0;
        // Finds the smallest shift that fits both sides within limitSize, e.g. 1200x800 with limit
        // 100 needs 1200>>4=75 and 800>>4=50, so scale is 4.
        while (true) {
            if ((opts.outWidth >> scale <= limitSize) 
                    && (opts.outHeight >> scale <= limitSize)) {
                break;
            }
            scale += 1;
        }
        input = new ByteArrayInputStream(data);
        // Turns the shift into a power-of-two sample size, e.g. scale 4 becomes 16, so the decoder
        // keeps one pixel in 16 along each side.
        opts.inSampleSize = (int) Math.pow(2, scale);
        opts.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeStream(input, null, opts);
        input.close();
        
        return bmp;
    }

    /**
     * 发送文本消息给微信
     * @param text 发送的文本内容
     */
    public void sendTextMessage(String text) {
        if (!checkSupport()) {//判断微信版本是否支持
            return;
        }
        
        // The support check runs first, so an empty text after a failed check shows a toast but
        // logs nothing.
        if (null == text || 0 == text.length()) {
            Log.e("WX_SHARE", "send weixin test message failed for text is empty");
            return;
        }
        WXTextObject textObj = new WXTextObject(text);
        WXMediaMessage msg = new WXMediaMessage(textObj);
        // The same text fills both the text object and the description.
        msg.description = text;
        
        SendMessageToWX.Req req = getRequest();
        req.message = msg;
        api.sendReq(req);
    }
    
    /**
     * 发送网页消息给微信
     * @param thumbUri 网页缩略图的地址，支持网络地址和SD卡本地地址
     * @param title 消息的描述的名称
     * @param content 消息的内容
     * @param realUrl 分享的网页地址
     */
    public void sendWebPageMessage(String thumbUri, String title, 
            String content, String realUrl) {
        Bitmap bitmap = null;
        // The thumbnail is loaded on the calling thread; for a remote address this means a network
        // fetch there.
        if (null != thumbUri && 0 != thumbUri.length()) {
            bitmap = buildBitmapFromPicUri(thumbUri, false);
        }
        sendWebPageMessage(bitmap, title, content, realUrl);
    }
    
    /**
     * 发送网页消息给微信，缩略图从网络异步下载，需在UI线程调用
     * @param imageUrl
     * @param title
     * @param description
     * @param webUrl
     */
    public void sendWebPageWithOnlineImage(String imageUrl,final String title,final String description,final String webUrl) {
        // With an empty or null imageUrl nothing is sent at all.
        if (null != imageUrl && imageUrl.length() > 0) {
            // One dialog is reused across calls. When the download ends it is dismissed and cleared,
            // and the page is sent, without a thumbnail if none arrived.
            if(null ==mProgressDialog){
            	mProgressDialog = new ProgressDialog(context);
            	mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	mProgressDialog.setMessage("Loading...");
            }
        	// A failure to show the dialog is only logged; the download and send still go ahead.
        	try{
        		mProgressDialog.show();
        	}catch(Exception e){
        		Log.e("WX_SHARE", "share weixin process dialog exception",e);
        	}
            new AsyncTask<String, Integer, Bitmap>(){
				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
		            if (null != params && params.length > 0) {
		                String url = params[0];
		                if (null != url && url.length() > 0) {
		                    // Requests the thumbnail at THUMB_SIZE by THUMB_SIZE.
		                    bitmap = ImageTool.decodeRemoteImage(context, url, THUMB_SIZE , THUMB_SIZE);
		                }
		            }
		            return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap bmp) {
					// Sends even when bmp is null, giving a page message without a thumbnail.
					sendWebPageMessage(bmp, title, description, webUrl);
					if(null !=mProgressDialog){
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}            	
            }.execute(imageUrl);
        }
    }

    /**
     * 发送网页消息给微信
     * @param thumbBytes 缩略图数据，要求：小于32K
     * @param title 消息的描述的名称
     * @param content 消息的内容
     * @param realUrl 分享的网页地址
     */
    public void sendWebPageMessage(byte[] thumbBytes, String title, 
            String content, String realUrl) {
        Bitmap bitmap = null;
        try {
            // A null array makes the stream constructor throw NullPointerException, which this
            // catch does not handle.
            bitmap = revisionImageSize(thumbBytes, THUMB_SIZE);
        } catch (IOException e) {
            Log.e("WX_SHARE", "get image falild from byte array!");
        }
        
        sendWebPageMessage(bitmap, title, content, realUrl);
    }

    /**
     * 发送网页消息给微信
     * @param bitmap 网页缩略图，要求：小于32K
     * @param title 消息的描述的名称
     * @param content 消息的内容
     * @param realUrl 分享的网页地址
     */
    public void sendWebPageMessage(final Bitmap bitmap, final String title, 
            final String content, final String realUrl) {
        if (!checkSupport()) {//判断微信版本是否支持
            return;
        }
        
        // Empty strings pass this check; only null stops the send, and it does so without a
        // message.
        if (null == title || null == realUrl || null == content) {
            return;
        }
        // Stored in a static field before the worker starts, so it holds the last requested link
        // across all instances even if the send later stops.
        url = realUrl;
        // The network call in getBackUrl must run off the UI thread, so the whole build and send
        // runs on a new thread.
        Thread loadThread = new Thread(new Runnable() {
            // The send below goes through the instance from WXAPIWrapper, not the one passed to
            // the constructor.
            IWXAPI wrapperApi = WXAPIWrapper.getIWXAPI();
            
            @Override
            public void run() {
                // Returns realUrl when offline, when no app key is set or on any error.
                String backUrl = getBackUrl(realUrl);
                if(backUrl == null){//没有获得backurl之前不进行分享
                	return;
                }
                WXWebpageObject webpage = new WXWebpageObject(backUrl); 
                WXMediaMessage msg = new WXMediaMessage(webpage); 
                // Compressing also recycles the bitmap, so it cannot be used again after this
                // send.
                if(null != bitmap){
                	 byte[] thumbData = bmpToByteArray(bitmap, true);
                	 bitmap.recycle();
                     //微信限制，当缩略图太大的时候，会不让分享
                     if (thumbData.length > 32 * 1024) {
                         // Anything over 32768 bytes is dropped, and the page is still sent,
                         // without a thumbnail.
                         Log.e("WX_SHARE", "thumbData is too large! weixin limit 32KB!");
                         thumbData = null;
                     }
                     msg.thumbData = thumbData;
                }
                // Empty title or content leave the message fields unset instead of setting them to
                // empty strings.
                if (0 != title.length()) {
                    msg.title = title;
                }
                if (0 != content.length()) {
                    msg.description = content;
                }
                SendMessageToWX.Req req = getRequest();
                req.message = msg;
                wrapperApi.sendReq(req);
            }
        });

        loadThread.start();
    }
    /**
     * 发送具体的内容到微信,根据content内容进行场景选择，如果有网页则按网页发送，其他的按图片或者文本进行发送
     * @param content
     */
    public void sendShareContent(ShareContent content) {
        if(content==null){
            return;
        }
        String title =content.getTitle();
        String description = content.getContent();
        String url = content.getUrl();
        String imageUrl =content.getImageUrl();
        String localPic =content.getLocalUri();
        byte[] imageData = content.getImageData();
        // The web-page type picks a thumbnail source in the order remote URL, local path, raw
        // bytes, none; with none a page without a thumbnail is still sent.
        if(content.getWxShareFlag() == Constants.WeiXinShareType.WEB_PAGE){//如果指定的分享的类型是网页分享，优先级最高，可以分享url、title、description、
            if(!TextUtils.isEmpty(imageUrl)){//网络地址的图片
                sendWebPageWithOnlineImage(imageUrl, title, description, url);
            }else if(!TextUtils.isEmpty(localPic)){//本地图片数据
                // Despite the name, localPic goes through buildBitmapFromPicUri, which fetches it
                // remotely unless it lies under the storage root.
                sendWebPageMessage(localPic, title, description, url);
            }else if(null != imageData && imageData.length > 0){//指定图片的二进制流
                sendWebPageMessage(imageData, title, description, url);
            }else{
                sendWebPageMessage((Bitmap)null, title, description, url);//只发文本
            }
        }else{//发送的类型是图片的形式
            // Other types send an image from the first source present, in the same order; with no
            // image nothing is sent and the text fields are ignored.
            if(!TextUtils.isEmpty(imageUrl)){
                sendImageMessage(imageUrl);
            }else if(!TextUtils.isEmpty(localPic)){
                sendImageMessage(localPic);
            }else if(null != imageData && imageData.length > 0){
                sendImageMessage(imageData);
            }
        }
        
    }
    /**
     * 请求网络获取微信分享用的回流网址
     * @param realUrl
     * @return
     */
    private String getBackUrl(String realUrl) {
        // Each early return falls back to the original link so that a share still goes out.
        if (!Utility.isNetworkConnected(context)) {
            return realUrl;
        }
        String appKey = WXAPIWrapper.getAppKey();
        if (null == appKey || 0 == appKey.length()) {
            return realUrl;
        }

        // Sends the app key, client type, media type and link as GET parameters and expects JSON
        // with a url field.
        String result = null;
        Bundle params = new Bundle();
        params.putString("client_id", appKey);
        params.putString("client_type", "android");
        params.putString("media_type", "weixin");
        params.putString("url", realUrl);
        try {
            result = Utility.openUrl("https://openapi.baidu.com/social/api/2.0/share/back/url", "GET", 
                    params);
            // A reply that is not JSON or that lacks url throws here and falls through to realUrl.
            JSONObject json = new JSONObject(result);
            return json.getString("url");
        } catch (Exception e) {
            Log.e("WX_SHARE", e.getMessage());
            return realUrl;//如果出现异常，则返回真正的网页地址
        }
        
    }
    
    /**
     * Shared by all instances and written from whichever thread calls sendWebPageMessage.
     */
    private static String url;//当前需要分享的网页的url
    
    /**
     * Package-private accessor returning the link of the most recent web-page send, or null before
     * any.
     */
    static String getUrl() {
        return url;
    }

    /**
     * 
     * @return 返回false代表weixin不支持，true则代表支持
     */
    private boolean checkSupport() {
        // Returning early here keeps the install toast from being followed by the version toast.
        if (!isInstalled) {
            Toast.makeText(context, "该手机还没有安装微信，请您进行确认", Toast.LENGTH_LONG).show();
            return isInstalled;
        }
        
        // The version toast shows only for the timeline; otherwise the call returns false without
        // a message.
        if (!isSupport) {
            if (isTimeline){
                Toast.makeText(context, "微信版本过低，无法分享到朋友圈，请您进行确认", Toast.LENGTH_LONG).show();
            }
            return isSupport;
        }
        return true;
    }
}
