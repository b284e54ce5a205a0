/*
 * Static helpers that read and write boolean, int, long and String values in one private
 * SharedPreferences file named by ShareName. Each call fetches the preferences again, so the class
 * keeps no state of its own. Writes use commit(), which saves to storage before it returns. Every
 * method catches any exception, prints it and carries on. A failed write then does nothing, and a
 * failed read returns a fixed fallback value instead of the caller's default.
 */
package com.fz.ilucky.Image;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SaveData {
	private static final String ShareName = "KJokeConfig";
	/**
	 * Returns def when the key is absent. If an exception is thrown, for example a
	 * ClassCastException because the key holds a non-boolean, the result is false whatever def
	 * was.
	 */
	public static boolean Read(Context context,String key,boolean def){
		boolean show = false;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			show = sharedPreferences.getBoolean(key, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	public static void Write(Context context,String key,long cval){
		try {
			SharedPreferences passfile = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			Editor passfileEditor = passfile.edit();
			passfileEditor.putLong(key, cval);
			// commit() writes synchronously on the calling thread, so a value read right after
			// this call sees the new value.
			passfileEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Write(Context context,String key,int cval){
		try {
			SharedPreferences passfile = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			Editor passfileEditor = passfile.edit();
			passfileEditor.putInt(key, cval);
			passfileEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Write(Context context,String key,boolean cval){
		try {
			SharedPreferences passfile = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			Editor passfileEditor = passfile.edit();
			passfileEditor.putBoolean(key, cval);
			passfileEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Write(Context context,String key,String cval){
		try {
			SharedPreferences passfile = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			Editor passfileEditor = passfile.edit();
			passfileEditor.putString(key, cval);
			passfileEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * def is a boxed Long that is unboxed when passed to getLong, so a null def throws, is caught,
	 * and -1 is returned. An int argument selects the int overload instead of this one.
	 */
	public static long Read(Context context,String key,Long def){
		long show = -1l;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			show = sharedPreferences.getLong(key, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}
	
	/**
	 * Any exception, including a key stored as a different type, yields -1 rather than def.
	 */
	public static int Read(Context context,String key,int def){
		int show = -1;
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			show = sharedPreferences.getInt(key, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	/**
	 * On an exception the empty string is returned rather than def; an absent key returns def,
	 * which may itself be null.
	 */
	public static String Read(Context context,String key,String def){
		String show = "";
		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			show = sharedPreferences.getString(key, def);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}
}
