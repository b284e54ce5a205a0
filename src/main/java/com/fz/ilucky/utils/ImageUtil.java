package com.fz.ilucky.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images; all methods block and must run off the main thread.
 */
public class ImageUtil {

	/**
	 * Saves the image into the app's image folder, named after the URL's MD5.
	 */
	public static String saveImageFromUrl(String url) {
		return saveImageFromUrl(url, Constants.Path.getImgPath(), EncryptUtil.Md5(url) + ".jpg");
	}

	/**
	 * Returns the saved file's path, or "" when the download fails.
	 */
	public static String saveImageFromUrl(String url, String dir, String fileName) {
		InputStream in = null;
		OutputStream out = null;
		File file = new File(dir, fileName);
		try {
			new File(dir).mkdirs();
			in = open(url);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Null when the download or decoding fails.
	 */
	public static Bitmap getResource(String url) {
		InputStream in = null;
		try {
			in = open(url);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static InputStream open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("http " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}
}
