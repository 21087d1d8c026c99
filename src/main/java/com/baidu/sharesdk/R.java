package com.baidu.sharesdk;

import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 资源与图片工具：按名字取本库的资源，解码本地和远程图片
 */
public class R {

	/**
	 * 按名字取应用包中的字符串、图片资源
	 */
	public static class DrawableUtils {

		private static int getId(Context context, String name, String type) {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}

		/**
		 * 取名为name的字符串资源
		 */
		public static String getString(Context context, String name) {
			return context.getResources().getString(getId(context, name, "string"));
		}

		/**
		 * 取名为name的图片资源
		 */
		public static Drawable getDrawable(Context context, String name) {
			return context.getResources().getDrawable(getId(context, name, "drawable"));
		}

		/**
		 * 取名为name的图片，按屏幕密度缩放
		 */
		public static Bitmap getBitmap(Context context, String name) {
			return BitmapFactory.decodeResource(context.getResources(), getId(context, name, "drawable"));
		}

		/**
		 * 取名为name的原始大小图片（不按屏幕密度缩放）
		 */
		public static Bitmap getOriBitmap(Context context, String name) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			return BitmapFactory.decodeResource(context.getResources(), getId(context, name, "drawable"), opts);
		}

		/**
		 * 取名为name的图片，缩放为width x height像素
		 */
		public static Drawable resizeImage(Context context, String name, int width, int height) {
			Bitmap bitmap = Bitmap.createScaledBitmap(getOriBitmap(context, name), width, height, true);
			return new BitmapDrawable(context.getResources(), bitmap);
		}
	}

	/**
	 * 图片下载与按尺寸解码
	 */
	public static class ImageTool {

		/**
		 * 以HTTP GET下载url的全部内容，失败时返回null
		 */
		public static byte[] decodeRemoteImage(Context context, String url) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					return Utility.readAll(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * 下载url的图片，采样到不小于width x height，失败时返回null
		 */
		public static Bitmap decodeRemoteImage(Context context, String url, int width, int height) {
			byte[] data = decodeRemoteImage(context, url);
			return null == data ? null : decodeFromByteArray(data, width, height);
		}

		/**
		 * 解码本地图片文件
		 */
		public static Bitmap decodeFromFile(String path) {
			return BitmapFactory.decodeFile(path);
		}

		/**
		 * 解码本地图片文件，采样到不小于width x height
		 */
		public static Bitmap decodeFromFile(String path, int width, int height) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = sampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		}

		/**
		 * 解码图片数据，采样到不小于width x height
		 */
		public static Bitmap decodeFromByteArray(byte[] data, int width, int height) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = sampleSize(opts, width, height);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}

		/**
		 * 两边都不小于目标尺寸的最大2的幂；目标尺寸非正时不采样
		 */
		private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
			int size = 1;
			while (width > 0 && height > 0 && opts.outWidth / (size * 2) >= width
					&& opts.outHeight / (size * 2) >= height) {
				size *= 2;
			}
			return size;
		}
	}
}
