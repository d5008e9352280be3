/*
 * Keeps downloaded image bytes as one file per url in the app's cache directory, so a caller can
 * skip a download: it checks isExist, then decodes with get, or stores fresh bytes with put. The
 * file name is the url form-encoded in UTF-8, or the hex of the url's hash code if encoding
 * throws.
 */
package com.mivizo.gamecenter.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * Downloaded images as files in the app's cache folder, one a url.
 */
public class ImageCache {

	private final File dir;

	private ImageCache(Context context) {
		dir = context.getCacheDir();
	}

	public static ImageCache getInstance(Context context) {
		return new ImageCache(context);
	}

	private File file(String url) {
		try {
			return new File(dir, URLEncoder.encode(url, "UTF-8"));
		} catch (Exception e) {
			return new File(dir, Integer.toHexString(url.hashCode()));
		}
	}

	public boolean isExist(String url) {
		return file(url).isFile();
	}

	public Bitmap get(String url) {
		// Returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(file(url).getPath());
	}

	public void put(String url, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file(url));
			out.write(data);
			out.close();
		} catch (Exception e) {
			Log.e("ImageCache", "put " + url + " failed: " + e);
		}
	}
}
