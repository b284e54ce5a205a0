package com.fz.ilucky.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.fz.ilucky.Image.SaveData;
import com.fz.ilucky.community.TaskBaseActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers every screen uses: toasts, starting screens, the key-value cache (kept by SaveData)
 * and a few checks and conversions.
 */
public class Common {

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static void ShowInfo(Context context, CharSequence info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the first text, or the second when the first is empty.
	 */
	public static void ShowInfo(Context context, String info, String other) {
		ShowInfo(context, TextUtils.isEmpty(info) ? other : info);
	}

	public static void finish(Activity activity) {
		activity.finish();
	}

	public static void toActivity(Context context, Class<?> cls) {
		toActivity(context, cls, null);
	}

	/**
	 * A bundle with NEW_TASK=true, or a context that is not an Activity, starts the screen in a
	 * new task.
	 */
	public static void toActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity) || (bundle != null && bundle.getBoolean("NEW_TASK"))) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity; the result comes to its onActivityResult.
	 */
	public static void toActivityForResult(Context context, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * "" for a missing key.
	 */
	public static String GetCache(Context context, String key) {
		return GetCache(context, key, "");
	}

	public static String GetCache(Context context, String key, String def) {
		return SaveData.Read(context, key, def);
	}

	public static int GetCacheInt(Context context, String key) {
		return GetCacheInt(context, key, 0);
	}

	public static int GetCacheInt(Context context, String key, int def) {
		return SaveData.Read(context, key, def);
	}

	public static long GetCacheLong(Context context, String key) {
		return GetCacheLong(context, key, 0);
	}

	public static long GetCacheLong(Context context, String key, long def) {
		return SaveData.Read(context, key, Long.valueOf(def));
	}

	public static void SetCache(Context context, String key, String value) {
		SaveData.Write(context, key, value);
	}

	public static void SetCache(Context context, String key, int value) {
		SaveData.Write(context, key, value);
	}

	public static void SetCache(Context context, String key, long value) {
		SaveData.Write(context, key, value);
	}

	/**
	 * Writing null removes the key.
	 */
	public static void RemoveCache(Context context, String key) {
		SaveData.Write(context, key, (String) null);
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isMDN(String mdn) {
		return mdn != null && mdn.matches("1\\d{10}");
	}

	public static boolean mailAddressVerify(String mail) {
		return mail != null && mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * True while the app's process is in the foreground.
	 */
	public static boolean appIsTop(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The whole number typed, 0 when empty or not a number.
	 */
	public static int getNumber(TextView textView) {
		return TaskBaseActivity.getNumber(textView);
	}

	/**
	 * Shows the text with each face name, e.g. "[微笑]", drawn as its 20dp image.
	 */
	public static void setFaceText(Context context, TextView textView, String text) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		int size = dip2px(context, 20);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			int resId = FaceUtil.getfaceResIdByFullName(matcher.group());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(span);
	}
}
