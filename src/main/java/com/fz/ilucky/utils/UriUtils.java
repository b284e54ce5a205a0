package com.fz.ilucky.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

	/**
	 * The file path behind a file: or media content: Uri; "" when it has none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return "";
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
			return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				return path == null ? "" : path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return "";
	}
}
