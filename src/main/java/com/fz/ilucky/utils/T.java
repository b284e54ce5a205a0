package com.fz.ilucky.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

/**
 * Device ids, the soft keyboard, and the parsing of request answers.
 */
public class T {

	/**
	 * Same rules as JsonToMap, but a body that is not JSON throws, and one that is not a JSON
	 * object gives null.
	 */
	public static Map<String, Object> parseJSON2Map(String json) throws JsonSyntaxException {
		JsonElement element = JsonParser.parseString(json);
		return element.isJsonObject() ? (Map<String, Object>) JsonToMap.toObject(element) : null;
	}

	/**
	 * The device ids below answer "" where the system refuses them.
	 */
	public static String GetIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetSimSerialNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String sn = tm.getSimSerialNumber();
			return sn == null ? "" : sn;
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetWifiMac(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String GetVersionName(Context context) {
		return UpdateUtil.getVersionName(context);
	}

	public static void hideInputPad(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInputpad(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
