package com.fz.ilucky.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}

	/**
	 * Creates the file and its missing folders; an existing file is kept. Null on failure.
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			file.createNewFile();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when the file is gone afterwards; a null path does nothing.
	 */
	public static boolean delete(String path) {
		if (path == null)
			return false;
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	public static boolean delFile(String path) {
		return delete(path);
	}
}
