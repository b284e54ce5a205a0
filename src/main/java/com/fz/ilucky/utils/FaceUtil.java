/*
 * Maps a fixed set of emoticon codes to drawable resource ids. Each Face constant stores a display
 * name, that name in square brackets as its text token, and a resource id found by reflection on
 * the generated R.drawable class when the enum is initialised. The two static helpers look up an
 * id by bracketed token or return all constants in declaration order.
 */
package com.fz.ilucky.utils;

import android.content.Context;

import com.fz.ilucky.R;

import java.util.ArrayList;
import java.util.List;

public class FaceUtil {

	/**
	 * Scans every constant and returns the id of the last one whose bracketed name equals the
	 * argument. An unknown token, a name without brackets or null returns 0.
	 */
	public static int getfaceResIdByFullName(String fullName) {
		int resId = 0;
		Face[] faces = Face.values();
		for (Face face : faces) {
			if (face.fullName.equals(fullName)) {
				resId = face.resId;
			}
		}
		return resId;
	}

	/**
	 * Builds a new mutable list on each call; the context argument is unused.
	 */
	public static List<Face> getFaceList(Context _context) {
		List<Face> tempList = new ArrayList<Face>();
		Face[] faces = Face.values();
		for (final Face f : faces) {
			tempList.add(f);
		}
		return tempList;
	}

	public enum Face {
		face001("微笑"), face002("撇嘴"), face003("财迷"), face004("发呆"), face005("得意"), face006(
				"大哭"), face007("羞涩"), face008("闭嘴"), face009("傲慢"), face010("白眼"), face011(
				"鄙视"), face012("呲牙"), face013("大笑"), face014("发怒"), face015("奋斗"), face016(
				"鼓掌"), face017("流汗"), face018("饥饿"), face019("奸笑"), face020("惊讶"), face021(
				"可爱"), face022("可怜"), face023("抠鼻"), face024("酷"), face025("困"), face026(
				"冷汗"), face027("难过"), face028("亲亲"), face029("糗大了"), face030("衰"), face031(
				"睡觉"), face032("调皮"), face033("偷笑"), face034("吐"), face035("委屈"), face036(
				"无语"), face037("吓"), face038("笑哭"), face039("疑问"), face040("晕"), face041(
				"再见"), face042("抓狂"), face043("鲜花"), face044("心");

		/**
		 * Set from the constant's name before the constructor body runs, so the reflection below
		 * can use it.
		 */
		public String faceId = this.toString();
		public String name;
		public String fullName;
		public int resId;

		Face(String _name) {
			this.name = _name;
			this.fullName = "[" + name + "]";
			try {
				// The drawable resource is named after the enum constant
				resId = Integer.parseInt(R.drawable.class
						.getDeclaredField(faceId).get(null).toString());
			} catch (Exception e) {
				// A missing or unreadable field leaves resId at 0, the same value the lookup
				// returns for unknown tokens.
				e.printStackTrace();
				resId = 0;
			}
		}
	}

}
