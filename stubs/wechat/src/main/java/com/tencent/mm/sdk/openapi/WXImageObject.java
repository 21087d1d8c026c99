// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), written from this project's callers only;
// it is not the SDK.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public static final String KEY_IMAGE_DATA = "_wximageobject_imageData";
    public static final String KEY_IMAGE_PATH = "_wximageobject_imagePath";
    public static final String KEY_IMAGE_URL = "_wximageobject_imageUrl";

    public byte[] imageData;
    public String imagePath;
    public String imageUrl;

    /** Encodes the bitmap as PNG at once (callers may recycle it right after). */
    public WXImageObject(Bitmap bmp) {
        if (bmp == null) return;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    public String typeName() {
        return "image";
    }

    public void toBundle(Bundle b) {
        b.putByteArray(KEY_IMAGE_DATA, imageData);
        b.putString(KEY_IMAGE_PATH, imagePath);
        b.putString(KEY_IMAGE_URL, imageUrl);
    }
}
