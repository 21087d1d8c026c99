/*
 * Holds the text and link to share, at most one image source, and a WeiXinShareType flag that
 * defaults to WEB_PAGE. The three image setters each clear the other sources first, so only the
 * latest non-empty image source remains. needUploadPic then tells whether that source is local
 * bytes or a local path rather than a remote URL.
 */
package com.baidu.sharesdk;

import android.text.TextUtils;

import com.baidu.sharesdk.weixin.Constants;

public class ShareContent {

    private String title = "";

    private String description = "";

    private byte[] image;

    private String url;

    private String picUrl;

    private String localUri;
    
    private Constants.WeiXinShareType wxShareFlag = Constants.WeiXinShareType.WEB_PAGE;

    public ShareContent() {
    }

    /**
     * title and description take whatever is passed here, null included, replacing their ""
     * defaults.
     */
    public ShareContent(String title, String text, String url) {
        this.title = title;
        this.description = text;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;

    }

    public String getContent() {
        return description;
    }

    public void setContent(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;

    }

    public String getImageUrl() {
        return picUrl;
    }

    public void setImageUrl(String imageurl) {
        // Null or empty input is ignored and keeps the image set before, rather than clearing it.
        if (!TextUtils.isEmpty(imageurl)) {
            clearImage();
            picUrl = imageurl;
        }
    }

    public void addImageByContent(byte[] data) {
        if (data != null && data.length > 0) {
            clearImage();
            image = data;
        }
    }

    public void addImageByLocalUrl(String localurl) {
        if (!TextUtils.isEmpty(localurl)) {
            clearImage();
            localUri = localurl;
        }
    }

    public void addImageByRemoteUrl(String remoteUrl) {
        setImageUrl(remoteUrl);
    }

    public void clearImage() {
        localUri = null;
        image = null;
        picUrl = null;
    }

    public byte[] getImageData() {
        byte[] data = null;

        // Returns null for both a missing and an empty array, so callers need only a null check.
        if (image != null && image.length > 0)
            data = image;

        return data;
    }

    public String getLocalUri() {
        return localUri;
    }

    public boolean needUploadPic() {
        // True only with no remote URL and either bytes or a local path. For example, it is true
        // after addImageByLocalUrl("a.jpg"), and a later setImageUrl with any non-empty string
        // makes it false.
        return TextUtils.isEmpty(picUrl)
                && (((image != null && image.length > 0) || !TextUtils
                        .isEmpty(localUri)));
    }
    
    public Constants.WeiXinShareType getWxShareFlag()
    {
        return wxShareFlag;
    }

    public void setWxShareFlag(Constants.WeiXinShareType flag)
    {
        wxShareFlag = flag;
    }

}
