package com.fz.ilucky.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain collections: objects become HashMap, arrays ArrayList, and every
 * scalar the String it was written as ("0" stays "0", true becomes "true"); null stays null.
 */
public class JsonToMap {

	/**
	 * Null, bad or non-object input gives an empty map.
	 */
	public static Map<String, Object> toMap(String json) {
		try {
			Object value = toObject(JsonParser.parseString(json));
			if (value instanceof Map) {
				return (Map<String, Object>) value;
			}
		} catch (Exception e) {
		}
		return new HashMap<String, Object>();
	}

	/**
	 * Null, bad or non-array input gives an empty list.
	 */
	public static List<Object> toList(String json) {
		try {
			Object value = toObject(JsonParser.parseString(json));
			if (value instanceof List) {
				return (List<Object>) value;
			}
		} catch (Exception e) {
		}
		return new ArrayList<Object>();
	}

	static Object toObject(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
				map.put(entry.getKey(), toObject(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : element.getAsJsonArray()) {
				list.add(toObject(item));
			}
			return list;
		}
		return element.getAsString();
	}
}
