package com.fz.ilucky.utils;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class SDCardUtils {

	public static boolean isSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The mounted external storage root, or an empty list.
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		if (isSdCard()) {
			paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return paths;
	}
}
